package datastore;

import datastore.editor.DataSeries;

import gui.FontSet;
import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.editor.SpreadSheet;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One column of a chart: its data points, fonts, colour and settings, how it draws its header
 * and data, and how it writes its settings (XML) and data (tab-separated text).
 */
public abstract class DataColumn implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String name;
	public String iconPath;
	public String popup;
	/** Where the data came from; null when it was made here. */
	public FileInfo fileInfo = null;
	public Coloring color = new Coloring(Color.white);
	public FontSet fonts = new FontSet();
	public Vector data = new Vector();
	
	public double myWidth = 100;
	/** Header sizes start negative, so drawHeader computes them. */
	public double myHeaderHeight = -1;
	public double myOwnHeaderHeight = -1;
	public StringWrappingInfo nameWrap;
	
	public boolean drawTitle = true;
	public boolean drawAgeLabel = false;
	public boolean drawUncertaintyLabel = false;
	public boolean keepCol = true;
	public boolean selected = false;
	
	/** The youngest and oldest ages of the data, set by updateMinMaxAges. */
	public double minAge = Double.NaN, maxAge = Double.NaN;
	
	public JPanel optionsPanel;
	
	// data-mining state, set by the options panel and read when drawing
	public int dataMiningFunction = -1;
	public boolean drawExtraColumn = false;
	public boolean dataMiningColumnDrawing = false;
	public boolean drawMyOverlay = false;
	public String extraColumnHeaderName;
	
	protected Vector<DataColumn> overlays = new Vector<DataColumn>();
	
	static final DecimalFormat AGE_FORMAT = new DecimalFormat("0.###");
	
	public DataColumn(String name) {
		this.name = name;
	}
	
	public void setWidth(double width) {
		myWidth = width;
	}
	
	public void setColor(Coloring color) {
		this.color = color;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public double getWidth(Settings settings, ImageGenerator ig, double height) {
		return myWidth;
	}
	
	/**
	 * Wraps the title to the column width; the header is as tall as the wrapped title.
	 */
	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		nameWrap = ig.wrapString(name, myWidth, fonts.getFont(0), fileInfo);
		myOwnHeaderHeight = (drawTitle && name.length() > 0) ? nameWrap.getHeight() : 0;
		myHeaderHeight = myOwnHeaderHeight;
		return myHeaderHeight;
	}
	
	/**
	 * Draws the title, centred in the header.
	 */
	public void drawHeader(ImageGenerator ig, double startX, double startY, double width, double height, Settings settings) {
		if (nameWrap == null)
			nameWrap = ig.wrapString(name, width, fonts.getFont(0), fileInfo);
		if (drawTitle && name.length() > 0)
			ig.drawString(nameWrap, startX, startY, width, height, 3);
	}
	
	/**
	 * Fills the data box with the column's background colour.
	 */
	public void drawData(ImageGenerator ig, double startX, double startY, double width, double dataHeight, Settings settings) {
		ig.drawRect(startX, startY, width, dataHeight, "stroke: none; fill: " + rgb(color.oneColor) + ";");
	}
	
	/** An SVG colour; null is black. */
	public static String rgb(Color c) {
		if (c == null)
			c = Color.black;
		return "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
	}
	
	/** The data in stored order. */
	public Iterator getData() {
		return data.iterator();
	}
	
	/** The data in increasing age. */
	public Iterator getDrawingData() {
		List<Datapoint> sorted = new ArrayList<Datapoint>(data);
		Collections.sort(sorted, new Comparator<Datapoint>() {
			@Override
			public int compare(Datapoint a, Datapoint b) {
				return Double.compare(a.baseAge, b.baseAge);
			}
		});
		return sorted.iterator();
	}
	
	public void updateMinMaxAges() {
		minAge = maxAge = Double.NaN;
		for (Object o : data) {
			double age = ((Datapoint)o).baseAge;
			if (Double.isNaN(minAge) || age < minAge)
				minAge = age;
			if (Double.isNaN(maxAge) || age > maxAge)
				maxAge = age;
		}
	}
	
	public String getAgeLabel(double age) {
		return AGE_FORMAT.format(age);
	}
	
	/** Plus or minus half the node's age span. */
	public String getUncertaintyLabel(CollisionAvoider.Node node) {
		return "\u00b1" + AGE_FORMAT.format((node.origBaseAge - node.origTopAge) / 2);
	}
	
	public void addOverlay(DataColumn overlay) {
		overlays.add(overlay);
	}
	
	/** Draws each overlay's data in the same box. */
	public void drawOverlays(ImageGenerator ig, double startX, double startY, double width, double dataHeight, Settings settings) {
		for (DataColumn overlay : overlays)
			overlay.drawData(ig, startX, startY, width, dataHeight, settings);
	}
	
	/** Draws each overlay's header in the same header box. */
	public void drawHeaderOverlays(ImageGenerator ig, double startX, double startY, double width, double height, Settings settings) {
		for (DataColumn overlay : overlays)
			overlay.drawHeader(ig, startX, startY, width, height, settings);
	}
	
	public JPanel getOptionsPanel() {
		return optionsPanel;
	}
	
	public int getNumSeries() {
		return 0;
	}
	
	public boolean canAlterSeries() {
		return false;
	}
	
	public DataSeries getSeriesModel(int which) {
		return null;
	}
	
	public String getSeriesName(int which) {
		return null;
	}
	
	/**
	 * How the series editor shows and sets a point: one table column per name.
	 */
	public abstract static class TableInterpreter implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public String[] names;
		public Class[] classes;
		public String[] toolTips;
		
		public void registerEditorsAndRenderers(SpreadSheet spread) {
		}
		
		public abstract Object getValue(Datapoint p, int col);
		
		public abstract void setValue(Datapoint p, Object value, int col);
	}
	
	/**
	 * Hands each &lt;setting&gt; child of the column's element to readOneSetting.
	 */
	public void readSettings(Element element, Settings settings) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof Element && ((Element)n).getTagName().equals("setting"))
				readOneSetting((Element)n, settings);
		}
	}
	
	public void readOneSetting(Element setting, Settings settings) {
		String name = setting.getAttribute("name");
		String text = Settings.getNodeTextContent(setting);
		if (name.compareToIgnoreCase("drawTitle") == 0)
			drawTitle = Boolean.parseBoolean(text);
		else if (name.compareToIgnoreCase("drawAgeLabel") == 0)
			drawAgeLabel = Boolean.parseBoolean(text);
		else if (name.compareToIgnoreCase("drawUncertaintyLabel") == 0)
			drawUncertaintyLabel = Boolean.parseBoolean(text);
		else if (name.compareToIgnoreCase("width") == 0)
			setWidth(Double.parseDouble(text));
	}
	
	public void writeSettings(Element element, Document doc) {
		element.appendChild(Settings.createSimpleSetting(doc, "drawTitle", Boolean.toString(drawTitle)));
		element.appendChild(Settings.createSimpleSetting(doc, "drawAgeLabel", Boolean.toString(drawAgeLabel)));
		element.appendChild(Settings.createSimpleSetting(doc, "drawUncertaintyLabel", Boolean.toString(drawUncertaintyLabel)));
		element.appendChild(Settings.createSimpleSetting(doc, "width", Double.toString(myWidth)));
	}
	
	/** Writes the column's data block. */
	public abstract void write(Writer w) throws IOException;
	
	/**
	 * One line: name, type, width and colour (r/g/b), tab-separated.
	 */
	public void writeHeader(Writer w, String type) throws IOException {
		Color c = color.oneColor;
		w.write(name + "\t" + type + "\t" + AGE_FORMAT.format(myWidth) + "\t"
				+ c.getRed() + "/" + c.getGreen() + "/" + c.getBlue() + "\r\n");
	}
	
	/**
	 * Writes the text on the current line: line breaks as &lt;br&gt;, tabs as spaces.
	 */
	public void writeRichText(Writer w, String text) throws IOException {
		w.write(text.replaceAll("\r\n|\r|\n", "<br>").replace('\t', ' '));
	}
	
	/** Writes each overlay's own block; nothing here adds underlays. */
	public void writeOverlaysAndUnderlays(Writer w) throws IOException {
		for (DataColumn overlay : overlays)
			overlay.write(w);
	}
}
