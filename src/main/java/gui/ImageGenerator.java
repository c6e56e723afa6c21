package gui;

import datastore.FileInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Collects what a chart draws and gives it as an SVG document. AWT is used only to measure text.
 */
public class ImageGenerator {
	/** Resolves links in popups; set by the column being drawn, null for none. */
	public LinkProcessor linkProc;
	
	protected Settings settings;
	protected StringBuilder body = new StringBuilder();
	protected int openGroups = 0;
	protected Graphics2D measure;
	protected DecimalFormat numFormat = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
	
	public ImageGenerator(Settings settings) {
		this.settings = settings;
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		measure = img.createGraphics();
		measure.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		measure.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}
	
	/**
	 * The whole SVG document of all that was drawn, in order. Groups still open are closed.
	 */
	public String getSVG(double width, double height) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
		sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\"").append(num(width))
		  .append("\" height=\"").append(num(height)).append("\" viewBox=\"0 0 ").append(num(width)).append(' ')
		  .append(num(height)).append("\">\n");
		sb.append(body);
		for (int i = 0; i < openGroups; i++)
			sb.append("</g>\n");
		sb.append("</svg>\n");
		return sb.toString();
	}
	
	/* ---------- measuring ---------- */
	
	public FontMetrics getFontMetrics(TSCFont font) {
		return measure.getFontMetrics(font.getFont());
	}
	
	/** The width of one line of text in the font, measured horizontally. */
	protected double textWidth(String line, Font f) {
		if (line.length() == 0)
			return 0;
		return f.getStringBounds(line, measure.getFontRenderContext()).getWidth();
	}
	
	/** Measures the lines in the font. */
	protected StringWrappingInfo makeSWI(String[] lines, TSCFont font, int orientation) {
		Font f = font.getFont();
		FontRenderContext frc = measure.getFontRenderContext();
		LineMetrics lm = f.getLineMetrics("Xg", frc);
		double w = 0;
		for (String line : lines)
			w = Math.max(w, textWidth(line, f));
		return new StringWrappingInfo(lines, font, orientation, w, lm.getAscent() + lm.getDescent(), lm.getAscent());
	}
	
	/**
	 * The text split into lines at its line breaks (null counts as ""), measured in the font.
	 * fi is not needed for measuring.
	 */
	public StringWrappingInfo getSWI(String text, TSCFont font, int orientation, FileInfo fi) {
		if (text == null)
			text = "";
		return makeSWI(text.split("\r\n|\n|\r", -1), font, orientation);
	}
	
	/** The text as one line, its line breaks made spaces. */
	public StringWrappingInfo getSWIOneLine(String text, TSCFont font, int orientation, FileInfo fi) {
		if (text == null)
			text = "";
		return makeSWI(new String[] { text.replaceAll("\r\n|\n|\r", " ") }, font, orientation);
	}
	
	/**
	 * The words wrapped into lines no wider than width where a word allows (a too-long word gets its
	 * own line). Line breaks in the text are kept. Orientation 1.
	 */
	public StringWrappingInfo wrapString(String text, double width, TSCFont font, FileInfo fi) {
		if (text == null)
			text = "";
		Font f = font.getFont();
		List<String> lines = new ArrayList<String>();
		for (String para : text.split("\r\n|\n|\r", -1)) {
			String line = null;
			for (String word : para.trim().split("\\s+")) {
				if (word.length() == 0)
					continue;
				if (line == null)
					line = word;
				else if (textWidth(line + " " + word, f) <= width)
					line = line + " " + word;
				else {
					lines.add(line);
					line = word;
				}
			}
			lines.add(line == null ? "" : line);
		}
		return makeSWI(lines.toArray(new String[lines.size()]), font, 1);
	}
	
	/* ---------- text ---------- */
	
	/**
	 * Draws the lines in the box (x, y, w, h). Align: 3 centred; 1 left, top; 9 left, bottom;
	 * 8 right, top; others left, top. Vertical text is rotated -90 degrees, reading bottom to top.
	 */
	public void drawString(StringWrappingInfo swi, double x, double y, double w, double h, int align) {
		drawString(swi, x, y, w, h, align, 0, 0, null);
	}
	
	/**
	 * As above, over a box of the text's own extent grown by margin on each side, with corners
	 * rounded by rounding and filled with fill (null fill: no box).
	 */
	public void drawString(StringWrappingInfo swi, double x, double y, double w, double h, int align, double margin, int rounding, Color fill) {
		if (swi == null)
			return;
		int hAlign = (align == 3) ? 1 : (align == 8 ? 2 : 0); // 0 left, 1 centre, 2 right
		int vAlign = (align == 3) ? 1 : (align == 9 ? 2 : 0); // 0 top, 1 centre, 2 bottom
		double bw = swi.getWidth(), bh = swi.getHeight();
		double bx = x + (w - bw) * hAlign / 2.0;
		double by = y + (h - bh) * vAlign / 2.0;
		
		if (fill != null) {
			body.append("<rect x=\"").append(num(bx - margin)).append("\" y=\"").append(num(by - margin))
				.append("\" width=\"").append(num(bw + 2 * margin)).append("\" height=\"").append(num(bh + 2 * margin))
				.append("\" rx=\"").append(rounding).append("\" ry=\"").append(rounding)
				.append("\" style=\"stroke: none;\"").append(colorAttrs("fill", fill)).append("/>\n");
		}
		
		// Lines are laid out horizontally in a local frame; vertical text maps it onto the page
		// with its origin at the block's bottom left, reading upwards.
		int anchor = swi.isVertical() ? 2 - vAlign : hAlign;
		double lineX = swi.textWidth * anchor / 2.0;
		String transform = swi.isVertical()
			? "translate(" + num(bx) + "," + num(by + bh) + ") rotate(-90)"
			: "translate(" + num(bx) + "," + num(by) + ")";
		
		TSCFont font = swi.font;
		Font f = font.getFont();
		body.append("<text transform=\"").append(transform).append("\" xml:space=\"preserve\" font-family=\"")
			.append(esc(font.getFamily())).append("\" font-size=\"").append(num(font.getSize())).append('"');
		if (f.isBold())
			body.append(" font-weight=\"bold\"");
		if (f.isItalic())
			body.append(" font-style=\"italic\"");
		body.append(" text-anchor=\"").append(anchor == 0 ? "start" : (anchor == 1 ? "middle" : "end")).append('"');
		body.append(colorAttrs("fill", font.getColor() == null ? Color.BLACK : font.getColor())).append('>');
		for (int i = 0; i < swi.lines.length; i++) {
			body.append("<tspan x=\"").append(num(lineX)).append("\" y=\"").append(num(i * swi.lineHeight + swi.ascent))
				.append("\">").append(esc(swi.lines[i])).append("</tspan>");
		}
		body.append("</text>\n");
	}
	
	/* ---------- shapes ---------- */
	
	public void drawLine(double x1, double y1, double x2, double y2, String style) {
		body.append("<line x1=\"").append(num(x1)).append("\" y1=\"").append(num(y1)).append("\" x2=\"").append(num(x2))
			.append("\" y2=\"").append(num(y2)).append('"').append(styleAttr(style)).append("/>\n");
	}
	
	/** A line between two ages, at y = (age - topAge) * unitsPerMY + startY. */
	public void drawLineYear(double x1, double age1, double x2, double age2, String style, double startY) {
		drawLine(x1, ageY(age1, startY), x2, ageY(age2, startY), style);
	}
	
	protected double ageY(double age, double startY) {
		return (age - settings.topAge) * settings.unitsPerMY + startY;
	}
	
	public void drawRect(double x, double y, double w, double h, String style) {
		body.append("<rect x=\"").append(num(x)).append("\" y=\"").append(num(y)).append("\" width=\"").append(num(w))
			.append("\" height=\"").append(num(h)).append('"').append(styleAttr(style)).append("/>\n");
	}
	
	public void drawPolyline(double[] xs, double[] ys, String style) {
		body.append("<polyline points=\"").append(points(xs, ys)).append('"').append(styleAttr(style)).append("/>\n");
	}
	
	public void drawPolygon(double[] xs, double[] ys, String style) {
		body.append("<polygon points=\"").append(points(xs, ys)).append('"').append(styleAttr(style)).append("/>\n");
	}
	
	/* ---------- groups and popups ---------- */
	
	public void pushGrouping() {
		body.append("<g>\n");
		openGroups++;
	}
	
	public void popGrouping() {
		if (openGroups > 0) {
			body.append("</g>\n");
			openGroups--;
		}
	}
	
	/**
	 * Gives the open group the popup as a title, shown by viewers over its shapes. Its links are
	 * resolved by linkProc when set.
	 */
	public void doPopupThings(String popup, FileInfo fi) {
		if (popup == null)
			return;
		String text = (linkProc != null) ? linkProc.process(popup) : popup;
		body.append("<title>").append(esc(text)).append("</title>\n");
	}
	
	/* ---------- helpers ---------- */
	
	/** A number with at most 3 decimals and no exponent. */
	public String num(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d) || Math.abs(d) < 0.0005)
			return "0";
		return numFormat.format(d);
	}
	
	protected String points(double[] xs, double[] ys) {
		StringBuilder sb = new StringBuilder();
		int n = Math.min(xs.length, ys.length);
		for (int i = 0; i < n; i++) {
			if (i > 0)
				sb.append(' ');
			sb.append(num(xs[i])).append(',').append(num(ys[i]));
		}
		return sb.toString();
	}
	
	protected String styleAttr(String style) {
		return style == null ? "" : " style=\"" + esc(style) + "\"";
	}
	
	protected String colorAttrs(String name, Color c) {
		String s = String.format(" %s=\"#%02x%02x%02x\"", name, c.getRed(), c.getGreen(), c.getBlue());
		if (c.getAlpha() < 255)
			s += " " + name + "-opacity=\"" + num(c.getAlpha() / 255.0) + "\"";
		return s;
	}
	
	/** The text escaped for XML; characters XML does not allow are dropped. */
	public static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default:
					if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
						sb.append(c);
			}
		}
		return sb.toString();
	}
}
