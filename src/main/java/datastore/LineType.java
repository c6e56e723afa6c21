package datastore;

import javax.swing.JComboBox;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the Line column of the series editor, and gives the combo box that edits it.
 */
public class LineType extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	public static final String[] TYPES = {"solid", "dashed", "dotted"};
	
	public JComboBox getComboBox() {
		return new JComboBox(TYPES);
	}
}
