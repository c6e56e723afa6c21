/*
 * Holds one chart font as family, AWT style, point size and colour. The copy constructor takes the
 * same values and shares the same Color object, and getFont turns them into an AWT Font for
 * measuring.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * A chart font: family, AWT style, size in points and colour.
 */
public class TSCFont implements Serializable {
	private static final long serialVersionUID = 1L;
	
	String family;
	int style;
	double size;
	Color color;
	
	public TSCFont(String family, int style, double size, Color color) {
		this.family = family;
		this.style = style;
		this.size = size;
		this.color = color;
	}
	
	public TSCFont(TSCFont other) {
		this(other.family, other.style, other.size, other.color);
	}
	
	public String getFamily() { return family; }
	public int getStyle() { return style; }
	public double getSize() { return size; }
	public Color getColor() { return color; }
	
	public void setFamily(String family) { this.family = family; }
	public void setSize(double size) { this.size = size; }
	public void setColor(Color color) { this.color = color; }
	
	/**
	 * The AWT font used to measure this font.
	 */
	public Font getFont() {
		// The Font constructor only takes a whole point size, so the font is made at size 1 and
		// then derived to the float size, which keeps fractions such as 10.5.
		return new Font(family, style, 1).deriveFont((float)size);
	}
}
