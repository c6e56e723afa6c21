package datastore.editor;

import datastore.DataColumn;
import datastore.Datapoint;

import java.util.Iterator;
import java.util.Vector;

/**
 * The rows of one series of a column, and how rows are added to it. The base series holds all
 * of the column's data.
 */
public class DataSteward {
	
	protected Vector data;
	protected DataColumn.TableInterpreter interpreter;
	
	public DataSteward(Vector data, DataColumn.TableInterpreter interpreter) {
		this.data = data;
		this.interpreter = interpreter;
	}
	
	/**
	 * Appends the point to the column's data, then refreshes the series' rows.
	 */
	public void add(Datapoint o) {
		data.add(o);
		refreshVector();
	}
	
	/**
	 * Rebuilds the series' rows from the column's data; the base series needs nothing.
	 */
	protected void refreshVector() {
	}
	
	public Vector getVector() {
		return data;
	}
	
	public Iterator iterator() {
		return data.iterator();
	}
	
	public int size() {
		return data.size();
	}
	
	public DataColumn.TableInterpreter getInterpreter() {
		return interpreter;
	}
}
