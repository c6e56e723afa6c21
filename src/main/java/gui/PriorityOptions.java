/*
 * Builds a grid of font editors for the priority fonts. It holds a header row, then for each
 * priority from 1 to NUM_PRIORITIES a label, an editable family box and a size spinner. Each row's
 * listeners write straight into that priority's TSCFont from the shared PriorityFonts, so the
 * panel keeps no copy of the values. Each call to addOptions appends another header and another
 * set of rows to the same panel.
 */
package gui;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog panel for the priority fonts: one row per priority with its font's family and size.
 * Changes go straight into the PriorityFonts, so they last between openings.
 */
public class PriorityOptions {
	
	PriorityFonts pFonts;
	JPanel addPanel = new JPanel(new GridLayout(0, 3, 5, 2));
	/**
	 * Indexed by priority, so slot 0 stays null and slots 1 to NUM_PRIORITIES hold the fields of
	 * each row.
	 */
	public JComboBox[] familyFields = new JComboBox[PriorityFonts.NUM_PRIORITIES + 1];
	public JSpinner[] sizeFields = new JSpinner[PriorityFonts.NUM_PRIORITIES + 1];
	
	public PriorityOptions(PriorityFonts pFonts) {
		this.pFonts = pFonts;
	}
	
	/**
	 * Adds one row per priority; editable says whether its fields can be changed.
	 */
	public void addOptions(boolean editable) {
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		addPanel.add(new JLabel(Language.translate("Priority", true)));
		addPanel.add(new JLabel(Language.translate("Font", true)));
		addPanel.add(new JLabel(Language.translate("Size", true)));
		for (int p = 1; p <= PriorityFonts.NUM_PRIORITIES; p++) {
			final TSCFont font = pFonts.getFont(p);
			
			final JComboBox family = new JComboBox(families);
			family.setEditable(true);
			// The listener is added only after the initial selection, so selecting the current
			// family does not write back into the font.
			family.setSelectedItem(font.getFamily());
			family.setEnabled(editable);
			family.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					font.setFamily(family.getSelectedItem().toString());
				}
			});
			
			// SpinnerNumberModel throws IllegalArgumentException unless the font's current size
			// lies between 1 and 72.
			final JSpinner size = new JSpinner(new SpinnerNumberModel(font.getSize(), 1.0, 72.0, 1.0));
			size.setEnabled(editable);
			size.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					font.setSize(((Number)size.getValue()).doubleValue());
				}
			});
			
			familyFields[p] = family;
			sizeFields[p] = size;
			addPanel.add(new JLabel(Integer.toString(p)));
			addPanel.add(family);
			addPanel.add(size);
		}
	}
	
	public JPanel getAddPanel() {
		return addPanel;
	}
}
