package datastore;

import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A column of numeric values by age, drawn as a curve from minWindow at the left to maxWindow at
 * the right. It draws no background, so it can be drawn over another column.
 */
public class PointColumn extends DataColumn {
	private static final long serialVersionUID = 1L;
	
	public static final double TICK_LENGTH = 3;
	public static final double POINT_SIZE = 3;
	
	/** Held only; nothing here draws by pointType, drawSmooth or initStep. */
	public int pointType = 1;
	public boolean drawSmooth = false;
	public double initStep = 1;
	
	public boolean drawPoints = false;
	public boolean drawLine = true;
	public boolean drawFill = false;
	public boolean drawScale = true;
	public Color lineColor = Color.black;
	public double minWindow = 0, maxWindow = 1;
	public double scaleStep = 1;
	
	public PointColumn(String name) {
		super(name);
	}
	
	double scaleHeight(ImageGenerator ig) {
		return drawScale ? ig.getSWIOneLine("0", fonts.getFont(8), 1, fileInfo).getHeight() + TICK_LENGTH : 0;
	}
	
	double getX(double value, double startX, double width) {
		return startX + (value - minWindow) / (maxWindow - minWindow) * width;
	}
	
	@Override
	public double getHeaderHeight(Settings settings, ImageGenerator ig) {
		myOwnHeaderHeight = myHeaderHeight = super.getHeaderHeight(settings, ig) + scaleHeight(ig);
		return myHeaderHeight;
	}
	
	/**
	 * The title above, and the scale along the bottom of the header: a tick every scaleStep from
	 * minWindow to maxWindow, labelled in font 8.
	 */
	@Override
	public void drawHeader(ImageGenerator ig, double startX, double startY, double width, double height, Settings settings) {
		double scaleHeight = scaleHeight(ig);
		super.drawHeader(ig, startX, startY, width, height - scaleHeight, settings);
		if (!drawScale)
			return;
		double y = startY + height;
		String style = "stroke-width: 0.5; stroke: " + rgb(fonts.getFont(8).getColor()) + ";";
		ig.drawLine(getX(minWindow, startX, width), y, getX(maxWindow, startX, width), y, style);
		for (double v = minWindow; v <= maxWindow + 1E-9 && scaleStep > 0; v += scaleStep) {
			double x = getX(v, startX, width);
			ig.drawLine(x, y - TICK_LENGTH, x, y, style);
			StringWrappingInfo label = ig.getSWIOneLine(getAgeLabel(v), fonts.getFont(8), 1, fileInfo);
			ig.drawString(label, x - label.getWidth() / 2, startY, label.getWidth(), height - TICK_LENGTH, 9);
		}
	}
	
	/**
	 * The points in view: a line through them, a mark on each and the area to the left edge, as
	 * drawLine, drawPoints and drawFill say.
	 */
	@Override
	public void drawData(ImageGenerator ig, double startX, double startY, double width, double dataHeight, Settings settings) {
		List<double[]> pts = new ArrayList<double[]>();
		Iterator iter = getDrawingData();
		while (iter.hasNext()) {
			Datapoint p = (Datapoint)iter.next();
			if (settings.isAbove(p.baseAge) || settings.isBelow(p.baseAge) || !(p.value instanceof Number))
				continue;
			pts.add(new double[] {getX(((Number)p.value).doubleValue(), startX, width),
					startY + (p.baseAge - settings.topAge) * dataHeight / (settings.baseAge - settings.topAge)});
		}
		int n = pts.size();
		if (n == 0)
			return;
		double[] xs = new double[n + 2], ys = new double[n + 2];
		for (int i = 0; i < n; i++) {
			xs[i + 1] = pts.get(i)[0];
			ys[i + 1] = pts.get(i)[1];
		}
		xs[0] = xs[n + 1] = startX;
		ys[0] = ys[1];
		ys[n + 1] = ys[n];
		String c = rgb(lineColor);
		if (drawFill)
			ig.drawPolygon(xs, ys, "stroke: none; fill: " + c + "; fill-opacity: 0.3;");
		if (drawLine)
			ig.drawPolyline(Arrays.copyOfRange(xs, 1, n + 1), Arrays.copyOfRange(ys, 1, n + 1),
					"stroke-width: 1; stroke: " + c + "; fill: none;");
		if (drawPoints)
			for (int i = 1; i <= n; i++)
				ig.drawRect(xs[i] - POINT_SIZE / 2, ys[i] - POINT_SIZE / 2, POINT_SIZE, POINT_SIZE, "stroke: none; fill: " + c + ";");
	}
	
	@Override
	public void write(Writer w) throws IOException {
		writeHeader(w, "point");
		Iterator iter = getData();
		while (iter.hasNext()) {
			Datapoint dp = (Datapoint)iter.next();
			w.write("\t" + Double.toString(dp.baseAge) + "\t" + dp.value + "\r\n");
		}
	}
}
