package gui;

/**
 * The measured lines of a text, with their font and orientation. Orientation 4 is vertical
 * text read bottom to top, so its width and height are the horizontal height and width.
 */
public class StringWrappingInfo {
	public String[] lines;
	public TSCFont font;
	public int orientation;
	/** The widest line, measured horizontally. */
	public double textWidth;
	/** The height of one line, and the ascent within it. */
	public double lineHeight;
	public double ascent;
	
	public StringWrappingInfo(String[] lines, TSCFont font, int orientation, double textWidth, double lineHeight, double ascent) {
		this.lines = lines;
		this.font = font;
		this.orientation = orientation;
		this.textWidth = textWidth;
		this.lineHeight = lineHeight;
		this.ascent = ascent;
	}
	
	public int getNumLines() {
		return lines.length;
	}
	
	public boolean isVertical() {
		return orientation == 4;
	}
	
	public double getWidth() {
		return isVertical() ? lineHeight * lines.length : textWidth;
	}
	
	public double getHeight() {
		return isVertical() ? textWidth : lineHeight * lines.length;
	}
}
