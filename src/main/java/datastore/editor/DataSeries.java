package datastore.editor;

/**
 * One series of a column as the editor sees it.
 */
public class DataSeries {
	
	DataSteward single;
	
	/**
	 * Makes this a series edited through the one steward.
	 */
	public void setSingle(DataSteward steward) {
		single = steward;
	}
	
	public DataSteward getSingle() {
		return single;
	}
}
