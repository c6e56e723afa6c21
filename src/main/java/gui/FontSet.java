package gui;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * A column's fonts by number: 0 title, 1 age labels, 2 uncertainty labels, 5 event labels,
 * 8 a point column's scale, 9 range labels. getFont gives the stored object itself.
 */
public class FontSet implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final double EVENT_LABEL_SIZE = 9;
	
	TSCFont[] fonts = new TSCFont[10];
	
	public FontSet() {
		for (int i = 0; i < fonts.length; i++)
			fonts[i] = new TSCFont("Arial", Font.PLAIN, 8, Color.black);
		fonts[0] = new TSCFont("Arial", Font.BOLD, 12, Color.black);
		fonts[5].setSize(EVENT_LABEL_SIZE);
		fonts[1].setSize(7);
		fonts[2].setSize(7);
		fonts[8].setSize(7);
	}
	
	public TSCFont getFont(int i) {
		return fonts[i];
	}
	
	public void setFont(int i, TSCFont font) {
		fonts[i] = font;
	}
}
