/*
 * Shows one series as a JTable whose model reads and writes through the DataSteward. Rows come
 * from the steward's vector of Datapoints, and the column names, classes, values and tooltips come
 * from its TableInterpreter.
 */
package gui.editor;

import datastore.DataColumn;
import datastore.Datapoint;
import datastore.editor.DataSteward;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * The table that edits one series: a row per point, a column per interpreter column.
 */
public class SpreadSheet extends JTable {
	private static final long serialVersionUID = 1L;
	
	final DataSteward steward;
	final DataColumn.TableInterpreter interp;
	
	public SpreadSheet(DataSteward s) {
		steward = s;
		interp = s.getInterpreter();
		setModel(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public int getRowCount() { return steward.size(); }
			@Override
			public int getColumnCount() { return interp.names.length; }
			@Override
			public String getColumnName(int col) { return interp.names[col]; }
			@Override
			public Class getColumnClass(int col) { return interp.classes[col]; }
			@Override
			public boolean isCellEditable(int row, int col) { return true; }
			@Override
			public Object getValueAt(int row, int col) {
				return interp.getValue((Datapoint)steward.getVector().get(row), col);
			}
			@Override
			public void setValueAt(Object value, int row, int col) {
				interp.setValue((Datapoint)steward.getVector().get(row), value, col);
				// The interpreter may store a converted value, so the row is redrawn from the
				// Datapoint rather than from the text that was typed.
				fireTableRowsUpdated(row, row);
			}
		});
		interp.registerEditorsAndRenderers(this);
	}
	
	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new JTableHeader(columnModel) {
			private static final long serialVersionUID = 1L;
			
			@Override
			public String getToolTipText(MouseEvent e) {
				// columnAtPoint gives -1 outside every column and a view index otherwise. The view
				// index is mapped to the model index so that tooltips follow columns the user has
				// dragged.
				int col = columnAtPoint(e.getPoint());
				if (col < 0 || interp.toolTips == null)
					return null;
				return interp.toolTips[convertColumnIndexToModel(col)];
			}
		};
	}
}
