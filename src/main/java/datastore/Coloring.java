package datastore;

import java.awt.Color;
import java.io.Serializable;

/**
 * A column's colouring: its background colour.
 */
public class Coloring implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Color oneColor;
	
	public Coloring(Color oneColor) {
		this.oneColor = oneColor;
	}
}
