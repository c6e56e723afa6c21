package datastore;

import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders columns as the chart does, and keeps the labels, arrows, tabs and year lines drawn.
 */
public class Recorder extends ImageGenerator {
	public List<StringWrappingInfo> labels = new ArrayList<>();
	/** Per label: x, y, width, height of its box. */
	public List<double[]> boxes = new ArrayList<>();
	public List<double[]> arrowXs = new ArrayList<>();
	public List<double[]> tabYs = new ArrayList<>();
	public List<double[]> yearLines = new ArrayList<>();
	public double headerHeight;
	
	public Recorder(Settings s) {
		super(s);
	}
	
	/** Points of value type ("FAD", "LAD", "EVENT") at the ages, labelled by the names. */
	public static void add(DataColumn c, String type, Object... namesAndAges) {
		for (int i = 0; i < namesAndAges.length; i += 2) {
			Datapoint p = new Datapoint();
			p.value = type;
			p.label = (String)namesAndAges[i];
			p.baseAge = ((Number)namesAndAges[i + 1]).doubleValue();
			c.data.add(p);
		}
	}
	
	/** The view: ages 0 to 100 at 5 units a million years. */
	public static Settings view() {
		Settings s = new Settings();
		s.topAge = 0;
		s.baseAge = 100;
		s.unitsPerMY = 5;
		return s;
	}
	
	public static Recorder draw(EventColumn ec, Settings s) {
		Recorder ig = new Recorder(s);
		double dataHeight = (s.baseAge - s.topAge) * s.unitsPerMY;
		double w = ec.getWidth(s, ig, dataHeight);
		ig.headerHeight = ec.getHeaderHeight(s, ig);
		ec.drawHeader(ig, 0, 0, w, ig.headerHeight, s);
		ec.drawData(ig, 0, ig.headerHeight, w, dataHeight, s);
		return ig;
	}
	
	public String label(int i) {
		return labels.get(i).lines[0];
	}
	
	@Override
	public void drawString(StringWrappingInfo swi, double x, double y, double w, double h, int align, double margin, int rounding, Color fill) {
		if (fill != null) { // the event labels; titles and age labels have no box
			labels.add(swi);
			boxes.add(new double[] {x, y, w, h});
		}
		super.drawString(swi, x, y, w, h, align, margin, rounding, fill);
	}
	
	@Override
	public void drawPolygon(double[] xs, double[] ys, String style) {
		arrowXs.add(xs);
		super.drawPolygon(xs, ys, style);
	}
	
	@Override
	public void drawPolyline(double[] xs, double[] ys, String style) {
		tabYs.add(ys);
		super.drawPolyline(xs, ys, style);
	}
	
	@Override
	public void drawLineYear(double x1, double age1, double x2, double age2, String style, double startY) {
		yearLines.add(new double[] {age1, age2});
		super.drawLineYear(x1, age1, x2, age2, style, startY);
	}
}
