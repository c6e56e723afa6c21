/*
 * Checks that an EventColumn's settings survive a round trip through XML setting elements. It also
 * checks the tab-separated text export with overlays, editing one series in a SpreadSheet, and how
 * each series stamps its name on the points it holds.
 */
package datastore;

import static org.junit.Assert.*;

import datastore.editor.DataSteward;
import gui.editor.SpreadSheet;

import java.io.StringWriter;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventColumnTest {
	EventColumn ec = new EventColumn("Events");
	
	@Test
	public void settingsSurviveWritingAndReading() throws Exception {
		ec.type = EventColumn.DRAW_RANGES;
		ec.rangeSort = EventColumn.RangeComparator.ALPHABETICAL;
		ec.drawAgeLabel = true;
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element e = doc.createElement("column");
		ec.writeSettings(e, doc);
		
		EventColumn read = new EventColumn("Read");
		read.readSettings(e, Recorder.view());
		assertEquals(EventColumn.DRAW_RANGES, read.type);
		assertEquals(EventColumn.RangeComparator.ALPHABETICAL, read.rangeSort);
		assertTrue(read.drawAgeLabel);
		
		NodeList settings = e.getElementsByTagName("setting");
		// The last setting element holds the range sort. An unknown value reads as OTHER and is
		// written back as "other".
		settings.item(settings.getLength() - 1).setTextContent("by colour");
		read.readSettings(e, Recorder.view());
		assertEquals(EventColumn.RangeComparator.OTHER, read.rangeSort);
		read.writeSettings(e = doc.createElement("column"), doc);
		assertTrue(e.getLastChild().getTextContent().equals("other"));
	}
	
	@Test
	public void dataTextHasOneBlockPerSeriesThenTheOverlays() throws Exception {
		Recorder.add(ec, "EVENT", "Gamma", 30);
		Recorder.add(ec, "FAD", "Alpha", 10);
		Datapoint gamma = (Datapoint)ec.data.get(0), alpha = (Datapoint)ec.data.get(1);
		gamma.lineType = 3;
		alpha.lineType = 2;
		alpha.popup = "line one\r\nline\ttwo";
		PointColumn pc = new PointColumn("Temp");
		Recorder.add(pc, null, "", 5);
		((Datapoint)pc.data.get(0)).value = 1.5;
		ec.addOverlay(pc);
		StringWriter w = new StringWriter();
		ec.write(w);
		// FAD comes before EVENT whatever order the points were added in. Line types 2 and 3 show
		// as dashed and dotted, the popup's CR LF becomes a br marker and its tab a space, and the
		// overlay's block follows with its own header line.
		assertEquals("Events\tevent\t250\t255/255/255\r\n"
				+ "FAD\r\n\tAlpha\t10.0\tdashed\tline one<br>line two\r\n"
				+ "EVENT\r\n\tGamma\t30.0\tdotted\t\r\n"
				+ "Temp\tpoint\t100\t255/255/255\r\n\t5.0\t1.5\r\n", w.toString());
	}
	
	@Test
	public void spreadSheetEditsOneSeries() {
		Recorder.add(ec, "FAD", "Alpha", 10, "Delta", 30);
		Recorder.add(ec, "LAD", "Beta", 20);
		DataSteward fads = ec.getSeriesModel(1).getSingle();
		SpreadSheet sheet = new SpreadSheet(fads);
		assertEquals(2, sheet.getRowCount());
		assertEquals("Delta", sheet.getValueAt(1, 0));
		
		Datapoint alpha = (Datapoint)ec.data.get(0);
		sheet.setValueAt("TOP", 0, 0);
		assertTrue(alpha.breaker);
		sheet.setValueAt("top", 0, 0);
		// The upper-case TOP marks a breaker, while the lower-case top clears it.
		assertFalse(alpha.breaker);
		sheet.setValueAt("ten", 0, 1);
		// Text that is not a number sets the age to 0.
		assertEquals(0, alpha.baseAge, 0);
		sheet.setValueAt("12.5", 0, 1);
		assertEquals(12.5, alpha.baseAge, 0);
		String[] lines = {"dashed", "dotted", "wavy"};
		for (int i = 0; i < lines.length; i++) {
			sheet.setValueAt(lines[i], 0, 2);
			// dashed gives 2, dotted gives 3, and an unknown name such as wavy falls back to 1.
			assertEquals(i == 2 ? 1 : i + 2, alpha.lineType);
		}
		
		fads.add(new Datapoint());
		assertEquals(3, sheet.getRowCount());
		// A point added through the steward is stamped FAD and shows up as a new row.
		assertEquals("FAD", ((Datapoint)ec.data.lastElement()).value);
	}
	
	@Test
	public void eachSeriesIsNamedByTheTypeItShowsAndStamps() {
		Recorder.add(ec, "FAD", "Alpha", 10);
		Recorder.add(ec, "LAD", "Beta", 20);
		Recorder.add(ec, "EVENT", "Gamma", 30);
		for (int i = 0; i < ec.getNumSeries(); i++) {
			DataSteward steward = ec.getSeriesModel(i).getSingle();
			String name = ec.getSeriesName(i);
			// Each series's steward holds just the one point whose value is the series name, and a
			// newly added point gets that name.
			assertEquals(1, steward.size());
			for (Iterator it = steward.iterator(); it.hasNext();)
				assertEquals(name, ((Datapoint)it.next()).value);
			Datapoint added = new Datapoint();
			steward.add(added);
			assertEquals(name, added.value);
		}
	}
}
