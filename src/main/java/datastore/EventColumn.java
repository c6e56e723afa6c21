/*
 * Draws a chart column of dated datapoints whose value is FAD, LAD or EVENT, either as labelled
 * arrows or as vertical bars that pair a FAD with a LAD of the same name. In ranges mode getWidth
 * runs findRanges to build the sorted range set, which getHeaderHeight, drawHeader and drawData
 * then read, and cleanupDrawing restores the width saved before that pass. In events mode drawData
 * splits the visible points between two CollisionAvoiders, one per half of the column, and hands
 * each to drawItems and drawItem. A Swing options panel, built once, lets listeners set the fields
 * read at draw time: type, rangeSort, the priority flag and the rolling-frequency settings that
 * RollApply turns into newX and newY. The nested steward and table classes expose one editable
 * series per value, and the settings and text writers save the mode, the sort order and the data.
 */
package datastore;

import datastore.editor.DataSeries;
import datastore.editor.DataSteward;

import gui.ImageGenerator;
import gui.Language;
import gui.LinkProcessor;
import gui.PriorityFonts;
import gui.PriorityOptions;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.TSCFont;
import gui.datamining.RollApply;
import gui.editor.SpreadSheet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import path.ResPath;

import util.FileUtils;

/**
 * Acts as its own ActionListener, but only for the Priority Settings and Choose Second Column
 * buttons; the other widgets get anonymous listeners in getOptionsPanel.
 */
public class EventColumn extends DataColumn implements ActionListener {
	
	/**
	 * Set from the priority checkbox. When true, drawData picks each label's font from pFonts by
	 * the point's priority and runs filter on both avoiders, and the Priority Settings button is
	 * enabled.
	 */
	public boolean EVENT_PRIORITY_SET = false;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Style strings are passed as-is to the ImageGenerator; drawItem appends the stroke for the
	 * point's line type to LINE_STYLE.
	 */
	public static String LINE_STYLE = "stroke-width: 0.5; stroke: black; fill: none;";
	public static String ARROW_STYLE = "stroke-width: 1; stroke: black; fill: black;";
	public static double LINE_WIDTH = 0.5;
	/**
	 * The arrow heights set the least room an event label gets in its avoider, unless the age
	 * label ascent is taller.
	 */
	public static int FAD_ARROW_HEIGHT = 5;
	public static int LAD_ARROW_HEIGHT = 5;
	public static double ARROW_FIRST_STEP = 6;
	public static double ARROW_SECOND_STEP = 12; 
	/**
	 * The arrow tab runs at most this far into the column and at most 30% of the half-width,
	 * whichever is smaller.
	 */
	public static double ARROW_EVENT_STEP = 70;
	public static double ARROW_WIDTH = 5;
	public static double ARROW_HEIGHT = 4;
	/**
	 * Labels start this far in from the column side, and every avoider width subtracts it from the
	 * width it is given.
	 */
	public static double TEXT_MARGIN_WIDTH = 18;
	
	/**
	 * Passed as the type argument of drawItems. drawItem tests only for FAD, so every other value
	 * is drawn on the right-hand side.
	 */
	public static int FAD = 1;
	public static int LAD = 2;
	public static int EVENT = 2;
	
	/**
	 * Values of the type field; readOneSetting and writeSettings store them as the words events
	 * and ranges.
	 */
	public static int DRAW_EVENTS = 1;
	public static int DRAW_RANGES = 2;
	
	/**
	 * Passed to getSWI as the orientation of every event label.
	 */
	public static int orientation = 1;
	
	
	/**
	 * Chosen by the data-mining checkboxes: 1 FAD, 2 LAD, 3 combined, 4 overlay. drawData uses the
	 * combined age list for any value other than 1 or 2, the initial -1 included.
	 */
	private int whichFrequency = -1;
	public int type = DRAW_EVENTS;
	
	/**
	 * Holds the event-mode width while getWidth replaces myWidth with the ranges width;
	 * cleanupDrawing puts it back.
	 */
	public double eventsWidthBackup;
	
	/**
	 * Rows 0 and 1 of the last RollApply.frequency result. Kept as public fields so they outlive
	 * the draw that computed them.
	 */
	public double[] newX;
	public double[] newY;
	
	/**
	 * Assigned in getOptionsPanel and null before it. The checkbox listeners and the overlay copy
	 * in actionPerformed both go through it.
	 */
	EventColumn ec;
	
	//Priority Options
	JButton prioritySettings;
	/**
	 * Rebuilt on each click of Priority Settings. pFonts persists across clicks, so the chosen
	 * fonts are kept and drawData reads them.
	 */
	PriorityOptions pOptions;
	PriorityFonts pFonts = new PriorityFonts();
	
	private JPanel eventFrequencyPanel;
	
	//checkboxes labels
	private JLabel bWindowSizeLabel;
	private JTextField bWindowSizeTextField;
	private JLabel bStepSizeLabel;
	private JTextField bStepSizeTextField;
	
	//checkboxes
	
	public JCheckBox bFADFreq;
	public JCheckBox bLADFreq;
	public JCheckBox bTurnoverFreq;
	
	private JLabel dualColComp;
	private JTextField myBaseColumn;
	private JTextField myOverlayColumn;
	private JButton secondChoose;
	public JCheckBox bOverlay;
	
	private JPanel settingsButtonPanel;
	private JLabel extendedSettingsText;
	private JButton bExtendedSettingsWindow;
	private JFrame extendedSettingsFrame;
	private JPanel extendedSettingsPanel;
	private JPanel settingsPanel;
	private JPanel dataMiningSettingsPanel;
	
	private JCheckBox bNumberOfEvents;
	
	private JLabel spacerLabel1;
	private JLabel spacerLabel2;
	private JLabel spacerLabel3;
	private JLabel spacerLabel4;
	private JLabel spacerLabel5;
	private JLabel extraRangeLabel;
	private JLabel dataMiningNote;
	
	
	/**
	 * Starts as a 250-unit-wide column with white fill, not selected.
	 */
	public EventColumn(String colName) {
		super(colName);
		iconPath = ResPath.getPath("icons.col_icon_event");
		setWidth(250.0);
		setColor(new Coloring(Color.white));
		setSelected(false);
	}
	
	/**
	 * Parses the window-size field on each call. It fails before getOptionsPanel has built the
	 * field, and it throws NumberFormatException for non-numeric text.
	 */
	public double getWindowSize()
	{
		return Double.parseDouble(bWindowSizeTextField.getText());
	}
	
	/**
	 * Same parsing and preconditions as getWindowSize, applied to the step-size field.
	 */
	public double getWindowSlide()
	{
		return Double.parseDouble(bStepSizeTextField.getText());
	}
	
	/**
	 * Built lazily on the first call and then reused. Only the small panel with the Event Settings
	 * button goes into optionsPanel. settingsPanel, which holds every other control, is shown only
	 * inside the frame that button opens.
	 */
	@Override
	public JPanel getOptionsPanel() {
		
		if (optionsPanel == null) {
			optionsPanel = new JPanel();
			
			// Must be set before any listener below can run, since they reach the column through
			// ec.
			ec = this;
			 
			 
			GridBagLayout optionsPanelLayout = new GridBagLayout();
			
			// Eight rows and five columns; the zero column weights keep the first four columns at
			// their fixed widths, and only the last column takes spare space.
			optionsPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
			optionsPanelLayout.rowHeights = new int[] {4, 4, 4, 10, 10, 10, 10, 10};
			optionsPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
			optionsPanelLayout.columnWidths = new int[] {45, 60, 30, 20, 17};
	
			optionsPanel.setPreferredSize(new Dimension(30, 30));
			
			final EventColumn thisEC = this;
			 
			settingsPanel = new JPanel();
			
			GridBagLayout settingsPanelLayout = new GridBagLayout();
			
			settingsPanelLayout.rowWeights = new double[] {0.01, 0.01};
			settingsPanelLayout.rowHeights = new int[] {9, 9};
			settingsPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.0, 1.0};
			settingsPanelLayout.columnWidths = new int[] {45, 45, 200, 45};
			
			settingsPanel.setLayout(settingsPanelLayout);
			
			
			// Holds no controls. It is added to settingsPanel near the end of this method without
			// constraints.
			JPanel priorityPanel = new JPanel();
			priorityPanel.setLayout(new BoxLayout(priorityPanel, BoxLayout.Y_AXIS));
			
			final JCheckBox priorityCB = new JCheckBox(Language.translate("Enable Priority Filtering", true));
			settingsPanel.add(priorityCB, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0)); 
			
			
			prioritySettings = new JButton(Language.translate("Priority Settings", true));
			prioritySettings.addActionListener(this);
			// The button starts enabled only if the flag was already true; the listener below
			// keeps the two in step afterwards.
			prioritySettings.setEnabled(EVENT_PRIORITY_SET);
			settingsPanel.add(prioritySettings, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		 
			
			extraRangeLabel = new JLabel();
			settingsPanel.add(extraRangeLabel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			extraRangeLabel.setText(Language.translate("Note: Ranges will set column width automatically.", true));
			extraRangeLabel.setLayout(null);
	
			settingsButtonPanel = new JPanel();
			
			GridBagLayout settingsButtonLayout = new GridBagLayout();
			settingsButtonLayout.rowWeights = new double[] {0.01, 0.01};
			settingsButtonLayout.rowHeights = new int[] {10, 10};
			settingsButtonLayout.columnWeights = new double[] {0.01, 0.01, 0.0, 1.0};
			settingsButtonLayout.columnWidths = new int[] {45, 45, 200, 45};
		
			settingsButtonPanel.setLayout(settingsButtonLayout);
			optionsPanel.add(settingsButtonPanel);
	
			extendedSettingsText = new JLabel();
			// A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so the caption
			// takes the rest of its row and column.
			settingsButtonPanel.add(extendedSettingsText, new GridBagConstraints(0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
			extendedSettingsText.setText("   Previous event settings and new data mining options");
			extendedSettingsText.setFont(new Font("Ariel",Font.BOLD,8));
			extendedSettingsText.setForeground(Color.GRAY);
	
			
			bExtendedSettingsWindow = new JButton("Event Settings");
			settingsButtonPanel.add(bExtendedSettingsWindow, new GridBagConstraints(2,2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
			bExtendedSettingsWindow.setBackground(Color.red);
			
			// Mirrors the checkbox into EVENT_PRIORITY_SET on both check and uncheck. drawData
			// reads the flag on the next draw.
			priorityCB.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent ie) { 
					if (((JCheckBox)ie.getItem()).isSelected()) EVENT_PRIORITY_SET = true;
					else EVENT_PRIORITY_SET = false;
					prioritySettings.setEnabled(EVENT_PRIORITY_SET);
				}
			});
			
			eventFrequencyPanel = new JPanel();
			GridBagLayout eventFrequencyPanelLayout = new GridBagLayout();
			eventFrequencyPanelLayout.rowWeights = new double[] {0.01, 0.01};
			eventFrequencyPanelLayout.rowHeights = new int[] {9, 9};
			eventFrequencyPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.0, 1.0};
			eventFrequencyPanelLayout.columnWidths = new int[] {45, 45, 200, 45};
			
			eventFrequencyPanel.setLayout(eventFrequencyPanelLayout);
			
			spacerLabel3 = new JLabel();
			settingsPanel.add(spacerLabel3, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			spacerLabel3.setText(Language.translate("   ", true));
			spacerLabel3.setLayout(null);
			
			spacerLabel1 = new JLabel();
			settingsPanel.add(spacerLabel1, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			spacerLabel1.setText(Language.translate(" Data Mining Settings", true));
			spacerLabel1.setLayout(null);
			
			spacerLabel2 = new JLabel();
			// Sits in the same grid cell, (0,6), as the Data Mining Settings heading, so the
			// underscores share that cell with the text.
			settingsPanel.add(spacerLabel2, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			spacerLabel2.setText(Language.translate(" _________________", true));
			spacerLabel2.setLayout(null);
			
			
			bWindowSizeLabel = new JLabel();
			settingsPanel.add(bWindowSizeLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			bWindowSizeLabel.setText(Language.translate(" Window Size :", true));
			bWindowSizeLabel.setLayout(null);
			
			bWindowSizeTextField = new JTextField();
			settingsPanel.add(bWindowSizeTextField, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			// The default text matches the windowSize field default of 2.0, so checking a box
			// without editing the field keeps that value.
			bWindowSizeTextField.setText("2");
			
			
			//Window Slide Field
			bStepSizeLabel = new JLabel();
			settingsPanel.add(bStepSizeLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			bStepSizeLabel.setText(Language.translate(" Step Size:", true));
			bStepSizeLabel.setLayout(null);
			
			bStepSizeTextField = new JTextField();
			settingsPanel.add(bStepSizeTextField, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			// Likewise matches the stepSize default of 1.0.
			bStepSizeTextField.setText("1");
			
			
			
			bFADFreq = new JCheckBox();
			settingsPanel.add(bFADFreq, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			bFADFreq.setText(Language.translate("Frequency of FAD", true));
			bFADFreq.setLayout(null);
			
			
			
			bLADFreq = new JCheckBox();
			settingsPanel.add(bLADFreq, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			bLADFreq.setText(Language.translate("Frequency of LAD", true));
			bLADFreq.setLayout(null);
			 
			
			 
			bTurnoverFreq = new JCheckBox();
			settingsPanel.add(bTurnoverFreq, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			bTurnoverFreq.setText(Language.translate("Combined Events", true));
			bTurnoverFreq.setLayout(null);
			
			
			dataMiningNote = new JLabel();
			settingsPanel.add(dataMiningNote, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			dataMiningNote.setText(Language.translate(" Note: Will add adjacent column", true));
			dataMiningNote.setFont(dataMiningNote.getFont().deriveFont(8f));
			dataMiningNote.setLayout(null);
			
			
			//Labels for Dual Col Comparison
			spacerLabel4 = new JLabel();
			settingsPanel.add(spacerLabel4, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			spacerLabel4.setText(Language.translate("   ", true));
			spacerLabel4.setLayout(null);
			
			dualColComp = new JLabel();
			settingsPanel.add(dualColComp, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			dualColComp.setText(Language.translate("Dual-Column Comparisons:", true));
			dualColComp.setLayout(null);
			
			spacerLabel5 = new JLabel();
			// Shares cell (0,14) with the Dual-Column Comparisons heading, as the earlier
			// underline does with its heading.
			settingsPanel.add(spacerLabel5, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			spacerLabel5.setText(Language.translate(" _________________", true));
			spacerLabel5.setLayout(null);
			
			
			myBaseColumn = new JTextField();
			settingsPanel.add(myBaseColumn, new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			// Filled once, from whatever Settings.mySelectDC holds when the panel is built; it
			// must be non-null then. The field is read-only.
			myBaseColumn.setText(Settings.mySelectDC.name);
			myBaseColumn.setEditable(false);
			
			myOverlayColumn = new JTextField();
			settingsPanel.add(myOverlayColumn, new GridBagConstraints(0, 16, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			// The placeholder is replaced with the chosen column's name when Choose Second Column
			// finds a PointColumn.
			myOverlayColumn.setText("Select column");
			myOverlayColumn.setEditable(false);
			
			
			secondChoose = new JButton();
			secondChoose.addActionListener(this);
			secondChoose.setText(Language.translate("Choose Second Column", true));
			settingsPanel.add(secondChoose, new GridBagConstraints(0, 17, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			secondChoose.setLayout(null);
			
			
			bOverlay = new JCheckBox();
			settingsPanel.add(bOverlay, new GridBagConstraints(0, 18, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			bOverlay.setText(Language.translate("Overlay", true));
			bOverlay.setLayout(null);
			
				
			// Acts only when the box becomes checked; unchecking leaves every field as it was.
			// Unchecking the other three boxes fires their listeners with a deselect, which they
			// ignore, so the four boxes behave as one exclusive group. The window and step text is
			// read at this moment, so later edits take effect only when a box is checked again.
			bFADFreq.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent ie) { 
					if (((JCheckBox)ie.getItem()).isSelected()) 
					{
						bFADFreq.setSelected(true);
						bLADFreq.setSelected(false);
						bTurnoverFreq.setSelected(false);
						bOverlay.setSelected(false);
						dataMiningFunction = 0; 
						// A one-shot request: drawData computes the frequency on its next pass and
						// then clears the flag.
						drawExtraColumn = true;
						whichFrequency = 1;
						windowSize = Double.parseDouble(bWindowSizeTextField.getText());
						stepSize = Double.parseDouble(bStepSizeTextField.getText());
						ec.extraColumnHeaderName = "FAD_Frequency";
					} 
				}
				
			});
			 
			 
			bLADFreq.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent ie) { 
					if (((JCheckBox)ie.getItem()).isSelected()) 
					{
						bLADFreq.setSelected(true);
						bFADFreq.setSelected(false);
						bTurnoverFreq.setSelected(false);
						bOverlay.setSelected(false);
						dataMiningFunction = 0; 
						drawExtraColumn = true;
						whichFrequency = 2;
						windowSize = Double.parseDouble(bWindowSizeTextField.getText());
						stepSize = Double.parseDouble(bStepSizeTextField.getText());
						ec.extraColumnHeaderName = "LAD_Frequency";
					}
					
				}
				
			});
			
			
			// Also sets drawMyOverlay, which FAD and LAD do not. That makes drawData draw the
			// overlays before the labels and makes drawHeader draw the overlay headers.
			bTurnoverFreq.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent ie) { 
					if (((JCheckBox)ie.getItem()).isSelected()) 
					{
						bTurnoverFreq.setSelected(true);
						bLADFreq.setSelected(false);
						bFADFreq.setSelected(false);
						bOverlay.setSelected(false);
						dataMiningFunction = 0; 
						drawMyOverlay = true;
						drawExtraColumn = true;
						whichFrequency = 3;
						windowSize = Double.parseDouble(bWindowSizeTextField.getText());
						stepSize = Double.parseDouble(bStepSizeTextField.getText());
						ec.extraColumnHeaderName = "Combined_Frequency";
					}
					
				}
				
			});
			
			// Same steps as the combined box with whichFrequency 4. drawData handles 4 through its
			// combined-list branch.
			bOverlay.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent ie) { 
					if (((JCheckBox)ie.getItem()).isSelected()) 
					{
						bOverlay.setSelected(true);
						bTurnoverFreq.setSelected(false);
						bLADFreq.setSelected(false);
						bFADFreq.setSelected(false);
						dataMiningFunction = 0; 
						drawMyOverlay = true;
						drawExtraColumn = true;
						whichFrequency = 4;
						windowSize = Double.parseDouble(bWindowSizeTextField.getText());
						stepSize = Double.parseDouble(bStepSizeTextField.getText());
						ec.extraColumnHeaderName = "OVERLAY";
					}
					
				}
				
			});
			
			
			// Puts settingsPanel into a new GridBagLayout panel inside the fresh frame. The frame
			// is made visible before its content is added.
			bExtendedSettingsWindow.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					 
						// Each click disposes of the last frame, opens a new one and moves
						// settingsPanel into it. A Swing component has only one parent.
						if (extendedSettingsFrame != null)
							extendedSettingsFrame.dispose();
						extendedSettingsFrame = new JFrame("Extended Settings Window");
						extendedSettingsFrame.setSize(500,700);
						extendedSettingsFrame.setVisible(true);
					
					extendedSettingsPanel = new JPanel();
					
					GridBagLayout extendedSettingsPanelLayout = new GridBagLayout();
					
					extendedSettingsPanelLayout.rowWeights = new double[] {0.01, 0.01};
					extendedSettingsPanelLayout.rowHeights = new int[] {10, 10};
					extendedSettingsPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.0, 1.0};
					extendedSettingsPanelLayout.columnWidths = new int[] {45, 45, 100, 45};
					
					extendedSettingsPanel.setLayout(extendedSettingsPanelLayout);
					// Zero width and height again mean REMAINDER, so settingsPanel fills the rest
					// of the extended panel from its top-left cell.
					extendedSettingsPanel.add(settingsPanel, new GridBagConstraints(0,0, 0, 0, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
					
					extendedSettingsFrame.add(extendedSettingsPanel);
				}

			}); 
			
			
			settingsPanel.add(priorityPanel);
				
			
			// The icon resource must resolve, since the URL is turned into text for the HTML label
			// without a null check.
			URL imgURL = FileUtils.getURL(ResPath.getPath("icons.events"));
			
			final JRadioButton eventsR = new JRadioButton("<html><table cellpadding=0><tr><td><img src=\""+ imgURL.toString()+ "\"></td><td width=5></td><td>Events</td></tr></table></html>");
			
			imgURL = FileUtils.getURL(ResPath.getPath("icons.ranges"));
			final JRadioButton rangesR = new JRadioButton("<html><table cellpadding=0><tr><td><img src=\""+ imgURL.toString()+ "\"></td><td width=5></td><td>Ranges</td></tr></table></html>");
			
			
			// Makes Events and Ranges mutually exclusive. The variable is reused below for a
			// second group holding the three sort choices.
			ButtonGroup group = new ButtonGroup();
			group.add(eventsR);
			group.add(rangesR);
			
			settingsPanel.add(eventsR, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			settingsPanel.add(rangesR, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					
			
			JPanel sortPanel = new JPanel();
			
			sortPanel.setLayout(new BoxLayout(sortPanel, BoxLayout.Y_AXIS));
			sortPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
			
			final JRadioButton firstR = new JRadioButton(Language.translate("First Occurrence", true));
			final JRadioButton lastR = new JRadioButton(Language.translate("Last Occurrence", true));
			final JRadioButton alphaR = new JRadioButton(Language.translate("Alphabetical", true));
			group = new ButtonGroup();
			group.add(firstR);
			group.add(lastR);
			group.add(alphaR);
			
			
			sortPanel.add(new JLabel("<html>" + Language.translate("sort by:", true) + "</html>"));
			sortPanel.add(firstR);
			sortPanel.add(lastR);
			sortPanel.add(alphaR);
			
			settingsPanel.add(sortPanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			
			
			// Disables the sort choices in events mode, since rangeSort is read only when ranges
			// are built.
			eventsR.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent ie) {
					if (((JRadioButton)ie.getItem()).isSelected()) {
						
						thisEC.type = DRAW_EVENTS;
						firstR.setEnabled(false);
						lastR.setEnabled(false);
						alphaR.setEnabled(false);
					}
				}
			});
			
			
			rangesR.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent ie) {
					if (((JRadioButton)ie.getItem()).isSelected()) {
						// Only the field changes here; getWidth rebuilds the ranges with the new
						// mode on the next draw.
						thisEC.type = DRAW_RANGES;
						firstR.setEnabled(true);
						lastR.setEnabled(true);
						alphaR.setEnabled(true);
					}
				}
			});
			
			// Each sort button stores its constant in rangeSort. getWidth passes that value to
			// findRanges, which builds a new TreeSet ordered by it.
			firstR.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent ie) {
					if (((JRadioButton)ie.getItem()).isSelected())
						thisEC.rangeSort = RangeComparator.FIRST_OCCURANCE;
				}
			});
		
			lastR.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent ie) {
					if (((JRadioButton)ie.getItem()).isSelected())
						thisEC.rangeSort = RangeComparator.LAST_OCCURANCE;
				}
			});
			
			alphaR.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent ie) {
					if (((JRadioButton)ie.getItem()).isSelected())
						thisEC.rangeSort = RangeComparator.ALPHABETICAL;
				}
			});  
			
			
			// The listeners are registered before this point, so selecting the button here also
			// runs them. That sets type again and enables or disables the sort buttons to match
			// the stored mode.
			if (type == DRAW_EVENTS)
				eventsR.setSelected(true);
			else
				rangesR.setSelected(true);
			// A rangeSort of OTHER, which readOneSetting can produce, matches no case, so no sort
			// button starts selected.
			switch (rangeSort) {
				case RangeComparator.FIRST_OCCURANCE:
					firstR.setSelected(true);
					break;
				case RangeComparator.LAST_OCCURANCE:
					lastR.setSelected(true);
					break;
				case RangeComparator.ALPHABETICAL:
					alphaR.setSelected(true);
					break;
				default:
					break;
			}
		}
		
		return optionsPanel; 
		
	}
	
	/**
	 * Defaults used until a data-mining checkbox copies the text fields into them. drawData passes
	 * both to RollApply.
	 */
	public double windowSize = 2.0;
	public double stepSize = 1.0;
	public double[][] FADFrequencyResult;
	public double[][] LADFrequencyResult;
	public double[][] CombinedFrequencyResult;

	
	/**
	 * Priority Settings opens a dialog that edits pFonts. Choose Second Column copies the selected
	 * PointColumn into a new PointColumn and attaches it to this column as an overlay.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if (source == prioritySettings) {
			pOptions = new PriorityOptions(pFonts);
			pOptions.addOptions(true);
			// The dialog blocks until closed; its only option is Close, so the returned choice is
			// not used.
			JOptionPane.showOptionDialog(optionsPanel, pOptions.getAddPanel(), 
					 Language.translate("Set Priority Fonts", true), JOptionPane.OK_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {"Close"}, null);
		}
		 
		else if (source == secondChoose)
		{
			// If the selected column is not a PointColumn, nothing happens and the overlay field
			// keeps its text.
			if(Settings.mySelectDC instanceof PointColumn)
			{
				PointColumn pc_old = (PointColumn)Settings.mySelectDC;
				
				myOverlayColumn.setText(pc_old.name);
				
				PointColumn pc_new = new PointColumn(pc_old.name + " copy");
				
				pc_new.pointType = pc_old.pointType;
				pc_new.drawPoints = pc_old.drawPoints;
				pc_new.drawLine = pc_old.drawLine;
				pc_new.lineColor = pc_old.lineColor;
				pc_new.drawFill = pc_old.drawFill;
				pc_new.drawSmooth = pc_old.drawSmooth;
				pc_new.minWindow = pc_old.minWindow;
				pc_new.maxWindow = pc_old.maxWindow;
				
			 
				// Assigns the reference, so the overlay reads the same data object as the source
				// column.
				pc_new.data = pc_old.data;
				
				// Both initStep and scaleStep take the source's scaleStep, so the copy starts at
				// the source's current scale step.
				pc_new.initStep = pc_old.scaleStep;
				pc_new.scaleStep = pc_old.scaleStep;
				pc_new.fonts = pc_old.fonts;
				
				// Builds a new TSCFont from font slot 8 and gives it the source line colour, so
				// the overlay's scale text takes the colour of its line.
				TSCFont myChosenFont = new TSCFont(pc_new.fonts.getFont(8));
				myChosenFont.setColor(pc_old.lineColor);
				
				pc_new.fonts.setFont(8, myChosenFont);
				
				// The overlay draws a scale but no title, and keepCol is off.
				pc_new.drawScale = true;
				pc_new.drawTitle = false;
				pc_new.keepCol = false;
				
				ec.addOverlay(pc_new);
				
				
			}
		}
		 
	}
	
	
	/**
	 * In ranges mode the header grows by the tallest one-line range label plus the 1-unit bottom
	 * and 2-unit top margins. For example, labels of heights 10 and 14 add 14 + 3 = 17. The ranges
	 * set must already exist, which getWidth ensures. The super call's return value is discarded,
	 * and the total is built from myOwnHeaderHeight.
	 */
	@Override
	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		super.getHeaderHeight(settings, ig);
		
		// Reset on every call, so in events mode the value is 0 and drawHeader's title height is
		// not reduced.
		maxRangeLabelHeight = 0.0;
		if (type == DRAW_RANGES) {
			Iterator iter = ranges.iterator();
			while (iter.hasNext()) {
				Range r = (Range)iter.next();
				StringWrappingInfo testLabelSWI = ig.getSWIOneLine(r.name, fonts.getFont(9), 4, fileInfo);
				maxRangeLabelHeight = Math.max(maxRangeLabelHeight, testLabelSWI.getHeight());
			}
			myOwnHeaderHeight += maxRangeLabelHeight+ RANGE_LABEL_BOTTOM_MARGIN+ RANGE_LABEL_TOP_MARGIN;
		}
		myHeaderHeight = myOwnHeaderHeight;
		
		return myHeaderHeight;
	}
	
	/**
	 * Draws the column header.
	 * @param ig The object used to draw with.
	 * @param startX The x position to start drawing at.
	 * @param startY The y position to start drawing at.
	 * @param width The width of the header.
	 * @param height The height of the header.
	 * @param settings The settings for the diagram.
	 */
	@Override
	public void drawHeader(ImageGenerator ig, double startX, double startY, double width, double height, Settings settings) {
		// Width is computed before header height because, in ranges mode, getWidth builds the
		// ranges set that getHeaderHeight iterates.
		if (myWidth < 0)
			myWidth = getWidth(settings, ig, height);
		if (myHeaderHeight < 0)
			myHeaderHeight = getHeaderHeight(settings, ig);
		
		// A fresh link processor for the column's file info, or none, is set before any string is
		// drawn.
		if (fileInfo != null)
			ig.linkProc = new LinkProcessor(fileInfo);
		else
			ig.linkProc = null;
		
		if (name.length() > 0 && drawTitle) {
			
			// shrink the title font while it wraps to more than two lines or its longest word is too wide
			StringWrappingInfo myWrap = nameWrap;
			TSCFont myWrapHolder = fonts.getFont(0);
			
			double wrapSize = Math.floor(myWrapHolder.getSize());
			
			double wrapSize2 = wrapSize;
			
			// Splits the title on whitespace and measures each word in a fixed 14-point Arial.
			// marker keeps the index of the widest word, which the loop below re-measures at each
			// smaller size.
			String[] split = name.split("(\\s)+");
			int myLength = 0;
			
			AffineTransform affinetransform = new AffineTransform();     
			FontRenderContext frc = new FontRenderContext(affinetransform,true,true);      
			Font font = new Font("Arial", Font.PLAIN, 14);
			
			int marker = 0;
			
			for (int x=0; x < split.length;x++) {
				
				int textwidth = (int)(font.getStringBounds(split[x], frc).getWidth()); 
				if (textwidth > myLength) {
					myLength = textwidth;   
					marker = x;
				}
				
			}
			
			
			// Shrinks only when the wrapped title runs past two lines or the widest word is at
			// least as wide as nameWrap. nameWrap is not reassigned in the loop, so each pass
			// compares against the same width.
			if (myWrap.getNumLines() > 2 || myLength >= this.nameWrap.getWidth()) {
			
				// Each pass re-wraps the title at myWidth with the current size, then lowers the
				// size by one. The loop stops once wrapSize reaches 6, so the smallest size tried
				// is 7. For example, a starting size of 12 tries 12, 11 and so on down to 7,
				// stopping early as soon as both tests pass.
				while (wrapSize > 6 && (myWrap.getNumLines() > 2 || myLength >= this.nameWrap.getWidth())) {
		
					myWrapHolder.setSize(wrapSize);
					
					myWrap = ig.wrapString(name, myWidth, myWrapHolder, fileInfo);
					
					font = new Font("Arial", Font.PLAIN, (int) wrapSize);
					
					myLength = (int)(font.getStringBounds(split[marker], frc).getWidth()); 
					wrapSize--;
		
				}
			 
			}
			
			// the height is reduced by the range label height so the title
			// is not drawn over the range labels
			
			ig.drawString(myWrap, startX, startY, width, height - maxRangeLabelHeight, 3);
			// myWrapHolder's size was changed during shrinking. It is set back to the floored
			// starting size, and this runs even when no shrinking took place.
			wrapSize = wrapSize2;
			myWrapHolder.setSize(wrapSize);
			
		}
		
		// Range labels go side by side, one per range, each rangeWidth wide, in the order of the
		// sorted set. They are bottom-aligned just above the bottom margin. For example, the third
		// range, with rangeCount 2, starts at startX + 2 × rangeWidth.
		if (type == DRAW_RANGES) {
			Iterator iter = ranges.iterator();
			int rangeCount = 0;
			while (iter.hasNext()) {
				Range r = (Range)iter.next();
				
				StringWrappingInfo labelSWI = ig.getSWIOneLine(r.name, fonts.getFont(9), 4, fileInfo);
				ig.drawString(labelSWI, startX + (rangeCount*rangeWidth), 
									   startY+height-RANGE_LABEL_BOTTOM_MARGIN-maxRangeLabelHeight, 
									   rangeWidth, maxRangeLabelHeight, 3);
				
				// Each range with a popup gets its own grouped popup box over its label cell,
				// separate from the column-wide popup below.
				if (r.popup != null && settings.doPopups) {
					ig.pushGrouping();
					
					//info line for popup info box.
					ig.doPopupThings(r.popup, fileInfo);
					
					//draw an invisible box.
					ig.drawRect(startX + (rangeCount*rangeWidth), 
							   startY+height-RANGE_LABEL_BOTTOM_MARGIN-maxRangeLabelHeight, 
							   rangeWidth, maxRangeLabelHeight, "stroke-width: 0; opacity: 0.5; fill: red;");
					
					
					ig.popGrouping();
				}
				
				rangeCount++;
			}
		}
		
		// The column popup covers the whole header rectangle.
		if (popup != null && settings.doPopups) {
			ig.pushGrouping();
			
			//info line for popup info box.
			ig.doPopupThings(popup, fileInfo);
			
			//draw an invisible box.
			ig.drawRect(startX, 
					   startY, 
					   width, 
					   height, "stroke-width: 0; opacity: 0.5; fill: red;");
			
			
			
			ig.popGrouping();

		}
		
		// Overlay headers are drawn only when a combined or overlay checkbox has set
		// drawMyOverlay.
		if (drawMyOverlay) {
			
			this.drawHeaderOverlays(ig, startX, startY, width, height, settings);
			
		}
		
		
		
	}

	
	@Override
	public void drawData(ImageGenerator ig, double startX, double startY, double width, double dataHeight, Settings settings) {
		
		// The superclass draws first. In ranges mode drawRange then does all the drawing and the
		// event layout below is skipped.
		super.drawData(ig, startX, startY, width, dataHeight, settings);
		
		
		if (type == DRAW_RANGES) {
			drawRange(ig, startX, startY, width, dataHeight, settings);
			return;
		}
		
		// Visible points go to one of two avoiders: LAD to the right-hand one, and FAD, EVENT and
		// any other value to the left-hand one. The four lists collect ages for the
		// rolling-frequency step; unknown values are placed but not counted.
		Iterator iter = getDrawingData();
		
		ArrayList<Double> fadCount = new ArrayList<Double>();
		ArrayList<Double> ladCount = new ArrayList<Double>();
		ArrayList<Double> eventCount = new ArrayList<Double>();
		
		ArrayList<Double> combinedCount = new ArrayList<Double>();
		
		// Converts an age offset from topAge into vertical units. For example, a dataHeight of 500
		// over ages 50 to 100 gives 10 units per age unit, so age 62 lands at y 120.
		double ageToUnitFactor = dataHeight/(settings.baseAge - settings.topAge);
		
		// Gives each point a tiny span of 2E-6 so its top and base ages differ inside the avoider.
		double halfSpread = 1E-6;
		
		double ageLabelHeight = 0;
		
		// With age labels on, a node's least height is the larger of the arrow height and the age
		// font's ascent.
		if (this.drawAgeLabel) {
			FontMetrics fm = ig.getFontMetrics(fonts.getFont(1));
			ageLabelHeight = fm.getAscent();
		}
		
		// Both avoiders span the full data height, and each side starts at half the column width
		// less the margin. For example, a width of 250 gives 125 - 18 = 107.
		CollisionAvoider fad_ca = new CollisionAvoider(0,
										   		   	 dataHeight,
										   		     Math.max(FAD_ARROW_HEIGHT,ageLabelHeight),
									                 width/2 - TEXT_MARGIN_WIDTH,
									                 width/2 - TEXT_MARGIN_WIDTH);
		
		CollisionAvoider lad_ca = new CollisionAvoider(0,
				   		   	 dataHeight,
				   		     Math.max(LAD_ARROW_HEIGHT,ageLabelHeight),
			                 width/2 - TEXT_MARGIN_WIDTH,
			                 width/2 - TEXT_MARGIN_WIDTH);
		
		fad_ca.setPrefBorrowDir(CollisionAvoider.UP);
		lad_ca.setPrefBorrowDir(CollisionAvoider.DOWN);
		
		CollisionAvoider cur_ca = new CollisionAvoider(0,
		   		 dataHeight,
		   		 Math.max(FAD_ARROW_HEIGHT,ageLabelHeight),
	             width/2 - TEXT_MARGIN_WIDTH,
	             width/2 - TEXT_MARGIN_WIDTH);
		
		// The iterator must yield points by ascending base age. Points above the view are skipped,
		// and the loop stops at the first point below it, on the assumption that every later point
		// is lower too.
		while(iter.hasNext()){
			Datapoint p = (Datapoint)iter.next();
			
			System.out.println("priority of " + p.label + " : " + p.priority);
			
			if (settings.isAbove(p.baseAge)){ 
				continue;
			}
			if (settings.isBelow(p.baseAge)){
				break;
			}
			// p.value is cast to String and compared ignoring case, so "fad" and "FAD" match
			// alike; a non-String value would throw here.
			if(((String)p.value).compareToIgnoreCase("LAD") == 0) {
				cur_ca = lad_ca;
				ladCount.add(p.baseAge);
				combinedCount.add(p.baseAge);
			}
			else if(((String)p.value).compareToIgnoreCase("FAD") == 0){
				cur_ca = fad_ca;
				fadCount.add(p.baseAge);
				combinedCount.add(p.baseAge);
			}
			 
			else if(((String)p.value).compareToIgnoreCase("EVENT") == 0) {
				// EVENT points share the left-hand avoider with FADs. They count toward the
				// combined list but not toward the FAD list.
				cur_ca = fad_ca;
				eventCount.add(p.baseAge);
				combinedCount.add(p.baseAge);
			}  
			
			//this uses fad_ca for all events, not just the fads. 
			else
				cur_ca = fad_ca;
			
			
			// Priority mode takes the label font from pFonts by priority. Otherwise it uses font
			// slot 5 recoloured with the point's own colour.
			if (EVENT_PRIORITY_SET) {
				cur_ca.add(p, 
						   ageToUnitFactor*(p.baseAge - halfSpread - settings.topAge),
						   ageToUnitFactor*(p.baseAge + halfSpread - settings.topAge),
						   p.baseAge - halfSpread,
						   p.baseAge + halfSpread,
						   ig.getSWI(p.label, pFonts.getFont(p.priority), orientation, fileInfo));	
			}
			else {
				
				 
				cur_ca.add(p, 
						   ageToUnitFactor*(p.baseAge - halfSpread - settings.topAge),
						   ageToUnitFactor*(p.baseAge + halfSpread - settings.topAge),
						   p.baseAge - halfSpread,
						   p.baseAge + halfSpread,
						   ig.getSWI(p.label,new TSCFont(fonts.getFont(5).getFamily(), fonts.getFont(5).getStyle(), fonts.getFont(5).getSize(), p.color),orientation, fileInfo));
			}
		}
		
		// Overlays are drawn before the labels in this case; the last statement of the method
		// handles the other case.
		if (this.drawMyOverlay) {
			
			this.drawOverlays(ig, startX, startY, width, dataHeight, settings);
			
		}
		
		
		// Runs once per checkbox selection and then clears drawExtraColumn. The ages cover only
		// points inside the visible window, in iteration order. dataMiningColumnDrawing marks that
		// newX and newY now hold a result.
		if (this.drawExtraColumn) {
			
			double frequencyResult[];
			int numWindows;

			if (whichFrequency == 1)
			{
				frequencyResult = RollApply.listConversion(fadCount);
				numWindows = RollApply.numWindows(frequencyResult, stepSize);
				
			}
			else if (whichFrequency == 2)
			{
				frequencyResult = RollApply.listConversion(ladCount);
				numWindows = RollApply.numWindows(frequencyResult, stepSize);

			}
			else if (whichFrequency == 3)
			{
				frequencyResult = RollApply.listConversion(combinedCount);
				numWindows = RollApply.numWindows(frequencyResult, stepSize);
				
			}
				else
				{
					frequencyResult = RollApply.listConversion(combinedCount);
					numWindows = RollApply.numWindows(frequencyResult, stepSize);
					
				}
			 
			 
			// RollApply.frequency returns two rows, stored below as newX and newY.
			double[][] result = RollApply.frequency(frequencyResult, numWindows, windowSize, stepSize);
			 
			 
			newX = result[0];
			newY = result[1];
			
			dataMiningColumnDrawing = true;
			drawExtraColumn = false;
			
		}
		
		
		// When one side has no nodes, the other avoider is widened to the full width less the
		// margin and drawn across the whole column. For example, a width of 250 gives 232 instead
		// of 107. If both are empty, the first branch runs, and drawItems returns at once for the
		// empty avoider.
		boolean ladFull = false,fadFull = false;
		if (fad_ca.getNumNodes() == 0) {
			lad_ca.setWidths(width - TEXT_MARGIN_WIDTH, width - TEXT_MARGIN_WIDTH);
			ladFull = true;
			 
		}
		else if (lad_ca.getNumNodes() == 0) {
			fad_ca.setWidths(width - TEXT_MARGIN_WIDTH, width - TEXT_MARGIN_WIDTH);
			fadFull = true;
			 
		}
		
		
		
		// The filter runs only in priority mode, before the holes are filled and the layout is
		// packed.
		if(EVENT_PRIORITY_SET) {
			fad_ca.filter(); lad_ca.filter();
		}
		
		
		
		// fillHoles and pack run after setWidths, so the layout uses the final widths.
		fad_ca.fillHoles(); 
		fad_ca.pack();
		
		lad_ca.fillHoles(); 
		lad_ca.pack();

		
		// FAD labels take the left half, or the whole column when widened.
		if (!fadFull)
			drawItems(ig, startX,
						 startY,
						 width/2,
						 dataHeight, settings,
						 fad_ca,
						  FAD, ageLabelHeight);
		else
			drawItems(ig, startX,
					 startY,
					 width,
					 dataHeight, settings,
					 fad_ca,
					 FAD, ageLabelHeight);
		
		
		// LAD labels take the right half, starting at the midpoint, or the whole column when
		// widened.
		if (!ladFull)
			drawItems(ig, startX+width/2,
					 startY,
					 width/2,
					 dataHeight, settings,
					 lad_ca,
					 LAD, ageLabelHeight);
		else
			drawItems(ig, startX,
					 startY,
					 width,
					 dataHeight, settings,
					 lad_ca,
					 LAD, ageLabelHeight);
		
		
		if (!drawMyOverlay) // else drawn above, before the labels
			this.drawOverlays(ig, startX, startY, width, dataHeight, settings);

		
	}
	
	/**
	 * Draws each node in avoider order. Nodes with no datapoint, and points flagged as breakers
	 * (the setValue step flags label TOP), are skipped.
	 */
	public void drawItems(ImageGenerator ig, double startX, double startY, double width, double dataHeight, Settings settings, CollisionAvoider ca, int type, double ageLabelHeight) {
		if (ca.getNumNodes() < 1)
			return;
		for (int i = 0 ; i < ca.getNumNodes() ; i++) {
			CollisionAvoider.Node node = ca.getAt(i);
			if (node.dp == null || node.dp.breaker)
				continue; // it was a spacer
			drawItem(ig, startX, startY, width, dataHeight, settings, node, type, ageLabelHeight);
		}
	}
	
	/**
	 * Draws a four-point tab line from the column edge toward the label, a triangle arrowhead at
	 * its inner end, the optional age and uncertainty labels, the label itself and its popup box.
	 * EVENT points take the left side with a sideways arrow, FAD the left side with an upward
	 * arrow, and anything else the right side with a downward arrow.
	 */
	protected void drawItem(ImageGenerator ig, double startX, double startY, double width, double dataHeight, Settings settings, CollisionAvoider.Node node, int type, double ageLabelHeight) {
		
		double[] tabX = new double[4];
		double[] tabY = new double[4];
		double[] arrowX = new double[3];
		double[] arrowY = new double[3];
		int align; 
		double labelX;
		
		if (node.dp.value.toString().compareToIgnoreCase("EVENT") == 0) {
			
			tabX[0] = startX;
			tabX[1] = startX+ARROW_FIRST_STEP;
			tabX[2] = startX+ARROW_SECOND_STEP;
			// The tab's inner end is the smaller of 30% of the width and 70 units. For example, a
			// width of 107 gives 32.1, and a width of 300 gives 70.
			tabX[3] = Math.min(startX+width*0.3, startX+ARROW_EVENT_STEP);
			
			// An undisplaced node gets a flat tab at its own y. A displaced one stays at the
			// original y for the first two points and jogs to (calcBase + calcTop + label height)
			// / 2. For example, 100, 112 and 12 give startY + 112.
			if (node.calcBase == node.origBase){ tabY[3] = tabY[2] = tabY[1] = tabY[0] = startY+node.origBase;}
			else {
				tabY[0] = tabY[1] = startY+node.origBase;
				tabY[2] = tabY[3] = startY+(node.calcBase+node.calcTop+node.swi.getHeight())/2;
			}
			// The arrowhead has a vertical base 5 units tall at the tab end and an apex 4 units to
			// its right.
			arrowX[0] = arrowX[1] = tabX[3]; arrowX[2] = arrowX[0]+ARROW_HEIGHT;
			arrowY[0] = tabY[3]+ARROW_WIDTH/2;
			arrowY[1] = tabY[3]-ARROW_WIDTH/2;
			arrowY[2] = (arrowY[0]+arrowY[1])/2;
			align = 1;
			labelX = startX+TEXT_MARGIN_WIDTH;
			// draw the base years
			StringWrappingInfo ageLabel = ig.getSWIOneLine(getAgeLabel(node.origBaseAge),fonts.getFont(1),1, fileInfo);
			StringWrappingInfo uncertaintyLabel = ig.getSWIOneLine(getUncertaintyLabel(node),fonts.getFont(2),1, fileInfo);
			
			if (drawAgeLabel)
				ig.drawString(ageLabel, arrowX[2]+10.0, startY+node.calcBase-ageLabelHeight,20.0, ageLabelHeight, 3);
			// The uncertainty label moves right past the age label only when the age label is
			// drawn.
			if (drawUncertaintyLabel)
				ig.drawString(uncertaintyLabel, arrowX[2]+10.0+(drawAgeLabel ? ageLabel.getWidth() + 5 : 0), startY+node.calcBase-ageLabelHeight,20.0, ageLabelHeight, 3);
			
		} 
		
		else if(type == FAD) {
			
			tabX[0] = startX;
			tabX[1] = startX+ARROW_FIRST_STEP;
			tabX[2] = startX+ARROW_SECOND_STEP;
			tabX[3] = Math.min(startX+width*0.3, startX+ARROW_EVENT_STEP);
			
			if (node.calcBase == node.origBase){ tabY[3] = tabY[2] = tabY[1] = tabY[0] = startY+node.origBase;}
			else {
				tabY[0] = tabY[1] = startY+node.origBase;
				tabY[2] = tabY[3] = startY+(node.calcBase+node.calcTop+node.swi.getHeight())/2;
			}
			// The FAD arrowhead has its base from 5 units left of the tab end up to the tab end,
			// and its apex 4 units above the base midpoint. For example, a tab end at 32.1 gives a
			// base from 27.1 to 32.1 with the apex at x 29.6.
			arrowX[0] = tabX[3];
			arrowX[1] = arrowX[0] - ARROW_WIDTH;
			arrowX[2] = (arrowX[0]+arrowX[1])/ 2;
			arrowY[0] = arrowY[1] = tabY[3];
			arrowY[2] = arrowY[0]-ARROW_HEIGHT;
			align = 9;
			labelX = startX+TEXT_MARGIN_WIDTH;
			
			
			// draw the base years
			StringWrappingInfo ageLabel = ig.getSWIOneLine(getAgeLabel(node.origBaseAge),fonts.getFont(1),1, fileInfo);
			StringWrappingInfo uncertaintyLabel = ig.getSWIOneLine(getUncertaintyLabel(node),fonts.getFont(2),1, fileInfo);
			if (drawAgeLabel)
				ig.drawString(ageLabel, arrowX[1]+10.0, tabY[2]-ageLabelHeight,20.0, ageLabelHeight, 3);
			if (drawUncertaintyLabel)
				ig.drawString(uncertaintyLabel, arrowX[1]+10.0+ageLabel.getWidth() + 5, tabY[2]-ageLabelHeight,20.0, ageLabelHeight, 3);
		} 
		else {
			// Mirrors the FAD tab from the right edge inward, ending at the larger of 70% of the
			// width and width minus 70. For example, a width of 107 ends at 74.9, and a width of
			// 300 at 230.
			tabX[0] = startX+width;
			tabX[1] = startX+width-ARROW_FIRST_STEP;
			tabX[2] = startX+width-ARROW_SECOND_STEP;
			tabX[3] = Math.max(startX+width*0.7, startX+width-ARROW_EVENT_STEP);
			// Uses the node's top instead of its base. A displaced tab jogs to (calcBase + calcTop
			// - label height) / 2; for example, 100, 112 and 12 give startY + 100.
			if (node.calcTop == node.origTop){ tabY[3] = tabY[2] = tabY[1] = tabY[0] = startY+node.origTop;}
			else{
				tabY[0] = tabY[1] = startY+node.origTop;
				tabY[2] = tabY[3] = startY+(node.calcBase+node.calcTop-node.swi.getHeight())/2;
			}
			// The LAD arrowhead has a 5-unit base running right from the tab end, with its apex 4
			// units below.
			arrowX[0] = tabX[3];
			arrowX[1] = arrowX[0] + ARROW_WIDTH;
			arrowX[2] = (arrowX[0]+arrowX[1])/2;
			arrowY[0] = arrowY[1] = tabY[3];
			arrowY[2] = arrowY[0]+ARROW_HEIGHT;
			align = 8;
			labelX = startX;
			
			// draw the base years
			StringWrappingInfo ageLabel = ig.getSWIOneLine(getAgeLabel(node.origBaseAge),fonts.getFont(1),1, fileInfo);
			StringWrappingInfo uncertaintyLabel = ig.getSWIOneLine(getUncertaintyLabel(node),fonts.getFont(2),1, fileInfo);
			
			// Labels are laid out right to left. The uncertainty label ends 10 units left of the
			// arrow, and the age label sits a further 5 units plus the uncertainty width to the
			// left when both are shown.
			if (drawAgeLabel) {
				if(drawUncertaintyLabel)
					ig.drawString(ageLabel, arrowX[0] - ageLabel.getWidth() - uncertaintyLabel.getWidth() - 5.0 - 10.0, tabY[2]+LINE_WIDTH, ageLabel.getWidth(),ageLabelHeight, 1);
				else
					ig.drawString(ageLabel, arrowX[0] - ageLabel.getWidth() - 10.0, tabY[2]+LINE_WIDTH, ageLabel.getWidth(),ageLabelHeight, 1);
			}
			if (drawUncertaintyLabel) 
				ig.drawString(uncertaintyLabel, arrowX[0] - uncertaintyLabel.getWidth() - 10.0, tabY[2]+LINE_WIDTH, uncertaintyLabel.getWidth(),ageLabelHeight, 1);
		} 
		
		// drawItems skips nodes without a datapoint, so the stroke here comes from the point's
		// lineType.
		ig.drawPolyline(tabX, tabY, LINE_STYLE+Settings.getStroke(node.dp == null ? 1 : node.dp.lineType));
		ig.drawPolygon(arrowX, arrowY, ARROW_STYLE);
	
	
	// EVENT labels get their own measured width; the others get the side width less the margin.
	// Both use the column's single colour.
	if (node.dp.value.toString().compareToIgnoreCase("EVENT") == 0)
		ig.drawString(node.swi, labelX, node.calcTop+startY, node.swi.getWidth(), node.getCalcHeight(), align, 3.0, 10, color.oneColor);
	
	else
		ig.drawString(node.swi, labelX, node.calcTop+startY, width-TEXT_MARGIN_WIDTH, node.getCalcHeight(), align, 3.0, 10, color.oneColor);
	
	
		// The popup box matches the label rectangle just drawn, so it covers the same area.
		if (node.dp.popup != null && settings.doPopups) {
			ig.pushGrouping();
			
			//info line for popup info box.
			ig.doPopupThings(node.dp.popup, fileInfo);
			
			//semi-transparent box.
			if (node.dp.value.toString().compareToIgnoreCase("EVENT") == 0)
				ig.drawRect(labelX, 
						   node.calcTop+startY, 
						   node.swi.getWidth(), 
						   node.getCalcHeight(), "stroke-width: 0; opacity: 0.5; fill: red;");
			
			else
				ig.drawRect(labelX, 
						   node.calcTop+startY, 
						   width-TEXT_MARGIN_WIDTH, 
						   node.getCalcHeight(), "stroke-width: 0; opacity: 0.5; fill: red;");

			ig.popGrouping();
	
		}
	}
	
	
	//The width of one range; recalculated from the range label font in getWidth.
	
	double rangeWidth = 12.0;
	/**
	 * Set by getHeaderHeight; it stays 0 outside ranges mode.
	 */
	double maxRangeLabelHeight;
	
	//Ranges span two end-points (the FAD-LAD) and carry a name-label
	//and a popup window message.
	
	SortedSet ranges = null;
	
	/**
	 * Passed to findRanges as the comparator type; it is stored as words by writeSettings.
	 */
	public int rangeSort = RangeComparator.FIRST_OCCURANCE;
	
	
	
	/**
	 * One per comma-separated name in a FAD or LAD label. top is true for LAD. used marks an
	 * endpoint already paired or already emitted.
	 */
	public class RangeEndpoint {
		
		double age;
		String name;
		String popup;
		boolean top = false;
		boolean used = false;	
		
	}
	
	/**
	 * Only ever increments in the code here, so serials keep growing across rebuilds while still
	 * following creation order.
	 */
	protected int rangeSerial = 0;
	
	/**
	 * A NaN base or top marks a missing endpoint; findRanges sets at least one end of each range
	 * it creates.
	 */
	public class Range {
		
		double base = Double.NaN, top = Double.NaN;
		String name;
		String popup;
		int mySerial;
		
		/**
		 * Each range gets a distinct serial, the final tie-breaker of RangeComparator. Two
		 * distinct ranges therefore never compare equal, and the TreeSet keeps ranges that share a
		 * name and ages.
		 */
		public Range() {
			mySerial = rangeSerial;
			rangeSerial++;
		}
	}
	
	//This class determines the sort order. 
	
	public static class RangeComparator implements Comparator {
		
		//compare(left, right) returns:
		//1: if left > right.
		//-1: if left < right
		//0: if left == right.
		

		public static final int FIRST_OCCURANCE = 1;
		public static final int LAST_OCCURANCE = 2;
		public static final int ALPHABETICAL = 3;
		
		/**
		 * Selects creation order by serial. readOneSetting maps an unrecognised sort word to this
		 * value.
		 */
		public static final int OTHER = 0;
		int type;
		
		public RangeComparator(int type) {
			this.type = type;
		}
		
		@Override
		public int compare(Object arg0, Object arg1) {
			Range left = (Range)arg0;
			Range right = (Range)arg1;
			
			//Checking for rather strange cases.
			if (left == null || right == null)
				return 0;
			
			//The result starts at the primary sort type and falls back
			//through the other compare types on ties.
			int result = compareByType(left, right, type);
			
			// With equal bases, the reversed top comparison puts the larger top first. For
			// example, two ranges with base 20 and tops 5 and 8 order the top-8 range first.
			if(result == 0 && type == FIRST_OCCURANCE) 	 {
				result = -compareByType(left, right, LAST_OCCURANCE);
							
			}
			else if(result == 0 && type == LAST_OCCURANCE)
				result = -compareByType(left, right, FIRST_OCCURANCE);
					
			// ALPHABETICAL has no fallback other than creation order.
			if (result == 0 && type != ALPHABETICAL) 
				result = compareByType(left, right, ALPHABETICAL);
			
			if(result == 0) 
				result = compareByType(left, right, OTHER);
			
			return result;
		}
		
		/**
		 * Returns the comparison for one key only. A NaN end sorts before any number, and ends
		 * within 1E-6 of each other count as equal.
		 */
		public int compareByType(Range left, Range right, int type) {
			
			//By base age (first occurrence)
			if (type == FIRST_OCCURANCE) {
				
				//If both bases are NaN.
				if (Double.isNaN(left.base) && Double.isNaN(right.base))
					return 0;	
				
				//If left is NaN.
				else if (Double.isNaN(left.base))
					return -1;
				
				//If right is NaN.
				else if (Double.isNaN(right.base))
					return 1;
				
				//Result is the difference of the bases.
				double result = right.base - left.base;
				
				//Differences below 1E-6 count as equal.
				if (result > -1E-6 && result < 1E-6)
					return 0;
				
				else if (result > 0) 
					return 1;
				else
					return -1;
			
			}
			
			//By top age (last occurrence)
			else if (type == LAST_OCCURANCE) {
				
				
				//If both tops are NaN.  
				if (Double.isNaN(left.top) && Double.isNaN(right.top))
					return 0;	
				
				//If left is NaN.
				else if (Double.isNaN(left.top))
					return -1;
				//If right is NaN.
				else if (Double.isNaN(right.top))
					return 1;
			
				//Result is the difference of the range tops.
				double result = left.top - right.top;

				//Differences below 1E-6 count as equal.
				if (result > -1E-6 && result < 1E-6)
					return 0;
				
				else if (result > 0) 
					return 1;
				else {
					return -1;
				}
			}
			
			
			//By name (eg. alphabetical)
			else if (type == ALPHABETICAL ) { 
				
				//compare straight alphabetical.
				return left.name.compareToIgnoreCase(right.name);
			}
		
			else {
				//By OTHER: creation order
				return left.mySerial - right.mySerial;
			}
		}
	}
	
	/**
	 * Stroke, margin and endpoint sizes for range bars. The two label margins are added to the
	 * header height.
	 */
	public static final String RANGE_LINE_STYLE = "stroke-width: 2; stroke: black;";
	public static final double RANGE_LINE_THICKNESS = 2.0; 
	public static final double RANGE_LABEL_BOTTOM_MARGIN = 1.0;
	public static final double RANGE_LABEL_TOP_MARGIN = 2.0;
	public static final double RANGE_LABEL_PADDING = 2.0;
	public static final double RANGE_ENDPOINT_STALK_LENGTH = 10.0;
	public static final double RANGE_ENDPOINT_HEAD_WIDTH = 4.0;
	public static final String RANGE_ENDPOINT_STYLE = "stroke-width: 1; stroke: black;";
	
	/**
	 * Draws one vertical bar per range in its own slot, rangeWidth wide, at startX + index ×
	 * rangeWidth and centred in the slot. A range with both ends is drawn by drawLineYear from its
	 * ages. A one-ended range gets a crossbar at its known end and a 10-unit stalk clipped to the
	 * data area.
	 */
	public void drawRange(ImageGenerator ig, double startX, double startY, double width, double dataHeight, Settings settings) {
	
		Iterator iter = ranges.iterator();
		//Loops through each range in data. This is not done by age.
		
		int rangeCount = 0;
		while (iter.hasNext()) {
			Range r = (Range)iter.next();
			double rangeStart = startX + (rangeCount*rangeWidth);
			double rangeX = rangeStart+rangeWidth/2;
			// Converts ages to y with unitsPerMY. For example, age 60 with topAge 50, 2 units per
			// MY and startY 0 gives y 20. These values are used for the popup box of a complete
			// range.
			double top = (r.top-settings.topAge)*settings.unitsPerMY+startY;
			double base = (r.base-settings.topAge)*settings.unitsPerMY+startY;
			
			if (!Double.isNaN(r.base) && !Double.isNaN(r.top)) {
				ig.drawLineYear(rangeX, r.base, rangeX, r.top, RANGE_LINE_STYLE, startY);				
			}
			else if (Double.isNaN(r.base) && Double.isNaN(r.top)) {
				System.out.println("Error drawing range: How the heck! Both ends are NaN!");
				// The slot counter still advances, so a range with no ends leaves an empty slot.
				rangeCount++;
				continue;
			}
			else if (Double.isNaN(r.base)) {
				top = (r.top-settings.topAge)*settings.unitsPerMY+startY;
				// The stalk runs down from the top, stopping at the bottom of the data area. For
				// example, a top at y 20 gives a base at y 30 unless the data area ends sooner.
				base = Math.min(top+RANGE_ENDPOINT_STALK_LENGTH, startY+dataHeight);
				ig.drawLine(rangeX-RANGE_ENDPOINT_HEAD_WIDTH/2,top,
						rangeX+RANGE_ENDPOINT_HEAD_WIDTH/2,top,
						RANGE_ENDPOINT_STYLE);
				ig.drawLine(rangeX, base, rangeX, top, RANGE_ENDPOINT_STYLE);
			}
			else {
				base = (r.base-settings.topAge)*settings.unitsPerMY+startY;
				// The stalk runs up from the base, stopping at the top of the data area.
				top = Math.max(base-RANGE_ENDPOINT_STALK_LENGTH, startY);
				ig.drawLine(rangeX-RANGE_ENDPOINT_HEAD_WIDTH/2, base,
						rangeX+RANGE_ENDPOINT_HEAD_WIDTH/2, base, 
						RANGE_ENDPOINT_STYLE);
				ig.drawLine(rangeX, base, rangeX, top, RANGE_ENDPOINT_STYLE);
			} 
			
			if (r.popup != null && settings.doPopups) {
				ig.pushGrouping();
				//info line for popup info box.
				ig.doPopupThings(r.popup, fileInfo);
			
				//semi-transparent box.
				ig.drawRect(rangeStart, 
						   top, 
						   rangeWidth, 
						   base-top, "stroke-width: 0; opacity: 0.5; fill: red;");

				ig.popGrouping();
				
			}
		
			rangeCount++;
		}
		
		
	}
	
	/**
	 * Restores the event-mode width saved by getWidth, and only does so in ranges mode.
	 */
	public void cleanupDrawing() { 
		if (type == DRAW_RANGES)
			myWidth = eventsWidthBackup;
	}
	
	/**
	 * Rebuilds the ranges set in three passes. The first makes an endpoint for each trimmed,
	 * non-empty comma-separated name in FAD and LAD labels, so label "A, B" gives two endpoints.
	 * The second pairs a base with a top of the same name. The third turns each leftover endpoint
	 * inside the clip ages into a one-ended range.
	 */
	public void findRanges(int sortBy, double baseClip, double topClip) {
		List endpoints = new Vector(data.size());
		// A new synchronized set is created on every call, ordered by the sort type passed in.
		ranges = Collections.synchronizedSortedSet(new TreeSet(new RangeComparator(sortBy)));
		
		//Separates out the tops and the bottoms of the entire data set.
		Iterator iter = getDrawingData();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint)iter.next();
			StringTokenizer st = new StringTokenizer(p.label, ",");
			while (st.hasMoreTokens()) {
				String l = st.nextToken().trim();
			
				if (l.length() < 1)
					continue;
				
				RangeEndpoint re = new RangeEndpoint();
				
				re.age = p.baseAge;
				re.name = l;
				re.popup = p.popup;
				// Points whose value is neither LAD nor FAD, EVENT included, give no endpoints.
				String pType = (String)p.value;
				if (pType.compareToIgnoreCase("LAD") == 0)
					re.top = true;
				else if (pType.compareToIgnoreCase("FAD") == 0)
					re.top = false;
				else 
					continue;
					
				endpoints.add(re);
			}
		}
		
		// create the ranges
		iter = endpoints.iterator();
		while (iter.hasNext()) {
			
			RangeEndpoint re = (RangeEndpoint)iter.next();
			if (re.used)
				continue;
			// Matching scans the whole list, including earlier entries, and compares names
			// ignoring case. Only a base paired with a top yields a range; two endpoints of the
			// same kind are passed over. The scan stops once re is paired.
			Iterator matchIter = endpoints.iterator();
			while (!re.used && matchIter.hasNext()) {
				RangeEndpoint match = (RangeEndpoint)matchIter.next();
				// re meets itself in this scan, but since both share the same top flag it is
				// passed over like any other endpoint of its own kind.
				if (match.used || match.name.compareToIgnoreCase(re.name) != 0)
					continue;
				Range r = null;
				if (!re.top && match.top) {
					// re is bottom, match is top, re is base
					r = new Range();
					r.base = re.age;
					r.top = match.age;
					r.name = re.name;
					
					r.popup = getPopup(re, match);
				}
				if (re.top && !match.top) {
					// re is top, match is bottom, match is base
					r = new Range();
					r.base = match.age;
					r.top = re.age;
					r.name = re.name;
					
					r.popup = getPopup(re, match);

					
				}
				if (r != null) {
					// Both endpoints are marked used before the visibility test. A pair that is
					// discarded is therefore not later emitted as a one-ended range.
					re.used = true;
					match.used = true;
					
					// see if we are outside of the visible range
					if (r.base < topClip || r.top > baseClip)
						continue; // throw it out
					
					// clip the age if we are partially within the visible range
					if (r.base > baseClip)
						r.base = baseClip;
					if (r.top < topClip)
						r.top = topClip;
					
					ranges.add(r);
				}
			}
		}
		
		// go through and pick out endpoints that were not used
		iter = endpoints.iterator();
		// Leftover endpoints become one-ended ranges with NaN at the missing end; those outside
		// the clip ages are dropped.
		while (iter.hasNext()) {
			RangeEndpoint re = (RangeEndpoint)iter.next();
			if (re.used)
				continue;
			
			// throw it out if it's outside of the visible range
			if (re.age < topClip || re.age > baseClip)
				continue;
			
			Range r = new Range();
			if (re.top) {
				r.top = re.age;
				r.base = Double.NaN;
			} else {
				r.base = re.age;
				r.top = Double.NaN;
			}
			r.name = re.name;
			
			r.popup = getPopup(re, null);

			re.used = true;
			
			ranges.add(r);
		}
	}
	
	/**
	 * Builds the popup text from up to two endpoints, labelled First Occurrence for a FAD and Last
	 * Occurrence for a LAD. Blank or null popups are ignored. When both parts exist they are
	 * joined with a --- line; with neither, the result is null.
	 */
	protected String getPopup(RangeEndpoint endpoint1, RangeEndpoint endpoint2) {
		String first = null, last = null;
		if (endpoint1 != null && endpoint1.popup != null && endpoint1.popup.trim().length() > 0) {
			if (!endpoint1.top)
				first = "First Occurrence:\r\n" + endpoint1.popup;
			else
				last = "Last Occurrence:\r\n" + endpoint1.popup;
		}
		if (endpoint2 != null && endpoint2.popup != null && endpoint2.popup.trim().length() > 0) {
			if (!endpoint2.top)
				first = "First Occurrence:\r\n" + endpoint2.popup;
			else
				last = "Last Occurrence:\r\n" + endpoint2.popup;
		}
		
		if (first != null && last != null)
			return first + "\r\n---\r\n" + last;
		else if (first != null && last == null)
			return first;
		else if (first == null && last != null)
			return last;
		else
			return null;
	}
	
	@Override
	public int getNumSeries() {
		// Three series, with indices 0 LAD, 1 FAD and 2 EVENT, matching getSeriesModel and
		// getSeriesName.
		return 3;
	}
	
	@Override
	public boolean canAlterSeries() {
		return false;
	}
	
	@Override
	public DataSeries getSeriesModel(int which) {
		DataSeries series = new DataSeries();
		switch (which) {
		
			case 0:
				// Each series is a steward that filters the column data down to one value.
				series.setSingle(new EventDataSteward("LAD"));
				break;
		
		
			case 1:
				series.setSingle(new EventDataSteward("FAD"));
				break;
		
			case 2:
				series.setSingle(new EventDataSteward("EVENT"));
				break;
				
			default:
				return null;
		}
		
		return series;
	}
	
	@Override
	public String getSeriesName(int which) {
		switch (which) {
			case 0:
				return "LAD";
			case 1:
				return "FAD";
			case 2:
				return "EVENT";
				 
			default:
				return null;
			
		}
	}
	
	/**
	 * An editable view of the column's points whose value equals type, ignoring case. The view is
	 * a snapshot in v, rebuilt by refreshVector.
	 */
	protected class EventDataSteward extends DataSteward {
		String type;
		
		public static final int LAD = 1;
		public static final int FAD = 2;
		public static final int EVENT = 3;
		
		Vector v = new Vector();
	
		@Override
		public void add(Datapoint o) {
			if (o instanceof Datapoint)
				o.value = type;		
			super.add(o);
		}
		
		@Override
		public Vector getVector() { 
			return v;
		}
		
		@Override
		public Iterator iterator() {
			return v.iterator();
		}
		
		@Override
		public int size() {
			return v.size();
		}
		
		public EventDataSteward(String type) {
			super(EventColumn.this.data, new EventColumn.TableInterpreter());
			this.type = type;
			// Must run after type is set, since the filter compares each point against it.
			refreshVector();
		}
		
		protected void refreshVector() {
			
			v.removeAllElements();
			Iterator iter = EventColumn.this.data.iterator();
			while (iter.hasNext()) {
				Datapoint p = (Datapoint)iter.next();
								
				
				if (p.value.toString().compareToIgnoreCase(type) == 0){
					v.add(p);
					
				}
			}
			
		}
	}
	
	/**
	 * Maps a datapoint to four table columns: Label, Age, Line and Popup.
	 */
	public class TableInterpreter extends DataColumn.TableInterpreter {
		public String[] myNames = {"Label", "Age", "Line", "Popup"};
		public String[] myToolTips = {"Critter or event name", null, "Style of line", null};
		public Class[] myClasses = {String.class, Double.class, LineType.class, String.class};
		
		
		public TableInterpreter() {
			super();
			names = myNames;
			classes = myClasses;
			toolTips = myToolTips;
		}
		
		@Override
		public void registerEditorsAndRenderers(SpreadSheet spread) {
			spread.setDefaultEditor(LineType.class, 
		         new DefaultCellEditor(new LineType().getComboBox()));		
			spread.setDefaultRenderer(LineType.class, new LineType());
		}
		

		
		
		//getValue returns the table value of a data point for a column.
		@Override
		public Object getValue(Datapoint p, int col) {
			switch (col) {
				case 0:
					return p.label;
				case 1:
					return new Double(p.baseAge);
				case 2:
					// Line type 2 shows as dashed and 3 as dotted; solid (1) and any other value
					// show as an empty cell.
					switch (p.lineType) {
						case 2:
							return "dashed";
						case 3: 
							return "dotted";
						default:
							return "";
					}
				case 3:
					return p.popup;
			}
			return null;
		}
		
		//This is the method for setting the data from the table value.
		@Override
		public void setValue(Datapoint p, Object value, int col) {
			// A cleared cell arrives as null and is treated as empty text.
			if (value ==  null)
				value = "";
			
			switch (col) {
				case 0:
					p.label = value.toString();
					// A label of exactly TOP, with case counted, marks the point as a breaker,
					// which drawItems skips.
					if (p.label.compareTo("TOP") == 0) {
						p.breaker = true;
					} else {
						p.breaker = false;
					}
					break;
				case 1: {
					// A Double is used directly; other input is parsed as text. Unparsable text
					// leaves NaN, which becomes age 0, and the column's age bounds are then
					// recomputed.
					double age = Double.NaN;
					if (value instanceof Double)
						age = ((Double)value).doubleValue();
					else {
						try {
							age = (Double.parseDouble(value.toString()));
						} catch(Exception e) {
							age = Double.NaN;
						}
					}
					if (!Double.isNaN(age))
						p.baseAge = age;
					else {
						p.baseAge = 0;
					}
					//Fix the scale maxes and mins.
					EventColumn.this.updateMinMaxAges();

					break;
				}
				case 2: {
					// Anything other than dashed or dotted, ignoring case, becomes line type 1.
					String s = value.toString().trim();
					if (s.compareToIgnoreCase("dashed") == 0)
						p.lineType = 2;
					else if (s.compareToIgnoreCase("dotted") == 0)
						p.lineType = 3;
					else
						p.lineType = 1;
					break;
				}
				case 3:
					p.popup = value.toString();
					break;
			}
		}
	}
	
	/**
	 * In events mode this returns the stored width. In ranges mode it saves that width, rebuilds
	 * the ranges clipped to the diagram's top and base ages, and sets rangeWidth to the measured
	 * width of a fixed sample string plus 2. The column width is the range count times rangeWidth,
	 * rounded up, with a minimum of 20. For example, a measured width of 10 and 5 ranges gives 60,
	 * while 1 or no ranges gives 20.
	 */
	@Override
	public double getWidth(Settings settings, ImageGenerator ig, double height) {
		if (type != DRAW_RANGES)
			return myWidth;
		else {
			eventsWidthBackup = myWidth;
			findRanges(rangeSort, settings.baseAge, settings.topAge);
			
			StringWrappingInfo testLabelSWI = ig.getSWIOneLine( 
					"The quick brown fox jumped over the lazy dog.", fonts.getFont(9), 4, fileInfo);
			
			rangeWidth = testLabelSWI.getWidth() + 2;
			
			myWidth = Math.ceil(ranges.size()*rangeWidth);

			if (myWidth < 20)
				myWidth = 20;
			
			return myWidth;
		}
	}
	/**
	 * Reads the type and rangeSort settings case-insensitively. Any type other than ranges means
	 * events, and an unknown sort word means OTHER, matching the words writeSettings produces.
	 */
	@Override
	public void readOneSetting(Element setting, Settings settings) {
		super.readOneSetting(setting, settings);
		String name = setting.getAttribute("name");
		if (name == null)
			return;
		if (name.compareToIgnoreCase("type") == 0) {
			String t = Settings.getNodeTextContent(setting);
			if (t.compareToIgnoreCase("ranges") == 0) {
				type = DRAW_RANGES;
			} else {
				type = DRAW_EVENTS;
			}
		} else if (name.compareToIgnoreCase("rangeSort") == 0) {
			String t = Settings.getNodeTextContent(setting);
			if (t.compareToIgnoreCase("first occurrence") == 0) {
				rangeSort = RangeComparator.FIRST_OCCURANCE;
			} else if (t.compareToIgnoreCase("last occurrence") == 0) {
				rangeSort = RangeComparator.LAST_OCCURANCE;
			} else if (t.compareToIgnoreCase("alphabetical") == 0) {
				rangeSort = RangeComparator.ALPHABETICAL;
			} else {
				rangeSort = RangeComparator.OTHER;
			}
		} 
	}
	
	/**
	 * Writes the mode as events or ranges and the sort as its word. OTHER is written as other,
	 * which readOneSetting maps back to OTHER.
	 */
	@Override
	public void writeSettings(Element element, Document doc) {
		super.writeSettings(element, doc);
		Element typeE = Settings.createSimpleSetting(doc, "type", null);
		if (type == DRAW_EVENTS) {
			Settings.setNodeTextContent(typeE, "events", doc);
		} else {
			Settings.setNodeTextContent(typeE, "ranges", doc);
		}
		element.appendChild(typeE);
		
		Element rangeSortE = Settings.createSimpleSetting(doc, "rangeSort", null);
		switch (rangeSort) {
			case RangeComparator.FIRST_OCCURANCE:
				Settings.setNodeTextContent(rangeSortE, "first occurrence", doc);
				break;
			case RangeComparator.LAST_OCCURANCE:
				Settings.setNodeTextContent(rangeSortE, "last occurrence", doc);
				break;
			case RangeComparator.ALPHABETICAL:
				Settings.setNodeTextContent(rangeSortE, "alphabetical", doc);
				break;
			default:
				Settings.setNodeTextContent(rangeSortE, "other", doc);
				break;
		}
		element.appendChild(rangeSortE);
	}
	
	/**
	 * Writes one block for points whose value matches series, ignoring case. The header line
	 * appears only if at least one point matches. Each row is a tab, then label, age, line style
	 * word and optional rich-text popup, ending in CRLF, as in "\tA\t30.0\tsolid\t". A line type
	 * outside 1 to 3 writes an empty style field.
	 */
	public void writeSeries(Writer w, String series) throws IOException {
		boolean wroteHeader = false;
		Iterator iter = getData();
		while (iter.hasNext()) {
			Datapoint dp = (Datapoint)iter.next();
			if (((String)dp.value).compareToIgnoreCase(series) != 0)
				continue;
			if (!wroteHeader) {
				w.write(series+"\r\n");
				wroteHeader = true;
			}
			w.write("\t" + dp.label + "\t" + Double.toString(dp.baseAge) + "\t");
			switch(dp.lineType) {
				case 1: w.write("solid\t"); break;
				case 2: w.write("dashed\t"); break;
				case 3: w.write("dotted\t"); break;
				default: w.write('\t'); break;
			}
			if (dp.popup != null)
				writeRichText(w, dp.popup);
			w.write("\r\n");
		}
	}
	
	/**
	 * Writes the event header, then the FAD, LAD and EVENT blocks in that order, then overlays and
	 * underlays. Points with any other value are not written.
	 */
	@Override
	public void write(Writer w) throws IOException {
		writeHeader(w, "event");
		
		writeSeries(w, "FAD");
		writeSeries(w, "LAD");
		writeSeries(w, "EVENT");
		
		writeOverlaysAndUnderlays(w);
	}
	
	
}
