/*
 * Draws an EventColumn through Recorder into a 250-wide image. It checks both the SVG text and the
 * recorded label boxes, arrow positions and range lines. JUnit makes a new instance for each test,
 * so each test starts from a fresh column and view. The tests cover label sides, side-by-side age
 * labels, stacking, priority filtering, range clipping and sizing, and how ranges are paired and
 * ordered.
 */
package datastore;

import static org.junit.Assert.*;

import gui.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class EventColumnDrawingTest {
	Settings s = Recorder.view();
	EventColumn ec = new EventColumn("Zone events");
	
	@Test
	public void eventsAreDrawnBesideTheirAges() {
		Recorder.add(ec, "FAD", "Alpha", 10, "Delta", 150);
		Recorder.add(ec, "LAD", "Beta", 40);
		Recorder.add(ec, "EVENT", "Gamma", 60);
		Datapoint alpha = (Datapoint)ec.data.get(0);
		alpha.lineType = 2;
		alpha.popup = "first seen";
		Recorder ig = Recorder.draw(ec, s);
		String svg = ig.getSVG(250, 600);
		
		assertTrue(svg.contains(">Zone events<"));
		assertEquals(3, ig.labels.size());
		assertFalse(svg.contains("Delta"));
		for (int i = 0; i < 3; i++) {
			double[] box = ig.boxes.get(i);
			// A box that ends by x 125, the middle of the 250 width, counts as left. Only the LAD
			// label Beta is expected on the right.
			boolean left = box[0] + box[2] <= 125;
			assertEquals(ig.label(i), !ig.label(i).equals("Beta"), left);
			assertTrue(box[0] >= 0 && box[0] + box[2] <= 250);
		}
		assertEquals(3, ig.arrowXs.size());
		assertTrue(svg.contains("stroke-dasharray"));
		assertTrue(svg.contains("<title>first seen</title>"));
	}
	
	@Test
	public void anEventsAgeAndUncertaintyLabelsSitSideBySide() {
		Recorder.add(ec, "EVENT", "Gamma", 60);
		ec.drawAgeLabel = ec.drawUncertaintyLabel = true;
		String svg = Recorder.draw(ec, s).getSVG(250, 600);
		assertTrue(textX(svg, "\u00b10") > textX(svg, "60") + 5);
	}
	
	double textX(String svg, String text) {
		// Captures the x of the translate that comes before a tspan holding exactly the given
		// text. The text goes into the pattern as it is.
		Matcher m = Pattern.compile("translate\\(([-\\d.]+),[^>]*><tspan[^>]*>" + text + "<").matcher(svg);
		assertTrue(text, m.find());
		return Double.parseDouble(m.group(1));
	}
	
	@Test
	public void fadOnlyTakesTheWholeWidthAndALoneLabelStaysOnItsAnchor() {
		Recorder.add(ec, "FAD", "Alpha", 40);
		Recorder ig = Recorder.draw(ec, s);
		assertEquals(70, ig.arrowXs.get(0)[0], 1e-9);
		assertEquals(250 - EventColumn.TEXT_MARGIN_WIDTH, ig.boxes.get(0)[2], 1e-9);
		for (double y : ig.tabYs.get(0))
			assertEquals(ig.headerHeight + 200, y, 1e-3);
	}
	
	@Test
	public void crowdedLabelsStackUpwardWithoutOverlap() {
		Recorder.add(ec, "FAD", "One", 50, "Two", 50.01, "Three", 50.02);
		Recorder ig = Recorder.draw(ec, s);
		assertEquals(3, ig.labels.size());
		double anchor = ig.headerHeight + 50.02 * 5;
		double[] lowest = ig.boxes.get(2);
		// The last of three near-equal labels keeps its anchor, 50.02 × 5 = 250.1 below the
		// header, as its base, and the other two stack above it.
		assertEquals(anchor, lowest[1] + lowest[3], 1e-3);
		for (int i = 1; i < 3; i++)
			assertTrue(ig.boxes.get(i - 1)[1] + ig.boxes.get(i - 1)[3] <= ig.boxes.get(i)[1] + 1e-9);
	}
	
	@Test
	public void priorityFilteringDrawsTheImportantLabelInItsFont() {
		Recorder.add(ec, "FAD", "Major", 50, "Minor", 50.5);
		((Datapoint)ec.data.get(1)).priority = 3;
		ec.pFonts.getFont(1).setSize(11);
		ec.EVENT_PRIORITY_SET = true;
		Recorder ig = Recorder.draw(ec, s);
		// Minor, priority 3 at age 50.5, collides with Major. With priority filtering on, only
		// Major is drawn, in the priority-1 font that was resized to 11 above.
		assertEquals(1, ig.labels.size());
		assertEquals("Major", ig.label(0));
		assertEquals(11, ig.labels.get(0).font.getSize(), 0);
		
		ec.EVENT_PRIORITY_SET = false;
		ig = Recorder.draw(ec, s);
		assertEquals(2, ig.labels.size());
		// Without filtering both labels are drawn, and the second one uses the size of fonts entry
		// 5.
		assertEquals(ec.fonts.getFont(5).getSize(), ig.labels.get(1).font.getSize(), 0);
	}
	
	@Test
	public void rangesAreClippedToTheViewAndSized() {
		Recorder.add(ec, "FAD", "A", 50, "B", 120, "C", 150, "D", 30);
		Recorder.add(ec, "LAD", "a", 20, "B", 80, "C", 130);
		ec.type = EventColumn.DRAW_RANGES;
		Recorder ig = Recorder.draw(ec, s);
		assertEquals(3, ec.ranges.size());
		assertEquals(2, ig.yearLines.size());
		// B, running from 120 to 80, is clipped to the view base of 100, and A pairs with the LAD
		// a at 20. C, from 150 to 130, lies wholly outside the view and gets no line.
		assertArrayEquals(new double[] {100, 80}, ig.yearLines.get(0), 1e-9);
		assertArrayEquals(new double[] {50, 20}, ig.yearLines.get(1), 1e-9);
		EventColumn.Range d = (EventColumn.Range)ec.ranges.last();
		assertEquals("D", d.name);
		assertTrue(Double.isNaN(d.top));
		// With three ranges the width is the larger of 20 and ceil(3 × rangeWidth), and
		// cleanupDrawing restores the 250 width.
		assertEquals(Math.max(20, Math.ceil(3 * ec.rangeWidth)), ec.myWidth, 1e-9);
		ec.cleanupDrawing();
		assertEquals(250, ec.myWidth, 0);
	}
	
	@Test
	public void anEndpointPairsOnlyOnce() {
		Recorder.add(ec, "LAD", "A", 10);
		Recorder.add(ec, "FAD", "A", 50, "A", 60);
		assertEquals("[A, A]", names(EventColumn.RangeComparator.FIRST_OCCURANCE));
		int oneEnded = 0;
		for (Object r : ec.ranges)
			oneEnded += Double.isNaN(((EventColumn.Range)r).top) ? 1 : 0;
		// With one LAD A and two FAD A, only one FAD takes the LAD, so exactly one range is left
		// with a NaN top.
		assertEquals(1, oneEnded);
	}
	
	@Test
	public void rangesSortByTheChosenOrder() {
		Recorder.add(ec, "FAD", "A", 50, "B", 90, "D", 30);
		Recorder.add(ec, "LAD", "A", 20, "B", 80);
		assertEquals("[B, A, D]", names(EventColumn.RangeComparator.FIRST_OCCURANCE));
		assertEquals("[D, A, B]", names(EventColumn.RangeComparator.LAST_OCCURANCE));
		assertEquals("[A, B, D]", names(EventColumn.RangeComparator.ALPHABETICAL));
	}
	
	String names(int sortBy) {
		ec.findRanges(sortBy, s.baseAge, s.topAge);
		List<String> names = new ArrayList<>();
		for (Iterator it = ec.ranges.iterator(); it.hasNext();)
			names.add(((EventColumn.Range)it.next()).name);
		return names.toString();
	}
}
