package datastore;

import java.awt.Color;
import java.io.Serializable;

/**
 * One row of a column: a label at an age, with its value (the series name in an event column,
 * a Double in a point column).
 */
public class Datapoint implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String label = "";
	public double baseAge;
	public Object value;
	public String popup;
	/** 1 solid, 2 dashed, 3 dotted. */
	public int lineType = 1;
	/** 1 is the most important. */
	public int priority = 1;
	public Color color = Color.black;
	/** A breaker row (label "TOP") is never drawn. */
	public boolean breaker = false;
}
