/*
 * Builds the event column's options panel and drives its widgets directly. One test types a window
 * size and a step and then ticks a frequency box; the other clicks Choose Second Column with a
 * PointColumn selected. mySelectDC is set before getOptionsPanel runs, and the components are
 * collected from the parent of bFADFreq.
 */
package datastore;

import static org.junit.Assert.*;

import gui.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

public class EventColumnOptionsTest {
	Settings s = Recorder.view();
	EventColumn ec = new EventColumn("Events");
	
	/** The options panel's settings, as the Event Settings window shows them. */
	List<Component> settingsPanel() {
		Settings.mySelectDC = ec;
		ec.getOptionsPanel();
		List<Component> all = new ArrayList<>();
		for (Component c : ((Container)ec.bFADFreq.getParent()).getComponents())
			all.add(c);
		return all;
	}
	
	@Test
	public void frequencyCheckboxesCountTheirEventsInRollingWindows() {
		Recorder.add(ec, "FAD", "a", 10, "b", 11, "c", 13.5);
		Recorder.add(ec, "LAD", "d", 12, "e", 20);
		List<JTextField> fields = new ArrayList<>();
		for (Component c : settingsPanel())
			if (c instanceof JTextField)
				fields.add((JTextField)c);
		fields.get(0).setText("2");
		// The expected values fit a window size of 2 and a step of 1. FAD ages 10, 11 and 13.5
		// give floor(3.5 / 1) + 1 = 4 windows, starting at 10 to 13 and centred at 11 to 14,
		// holding 2, 1, 1 and 1 ages.
		fields.get(1).setText("1");
		
		ec.bFADFreq.setSelected(true);
		assertEquals("FAD_Frequency", ec.extraColumnHeaderName);
		Recorder.draw(ec, s);
		assertArrayEquals(new double[] {11, 12, 13, 14}, ec.newX, 1e-9);
		assertArrayEquals(new double[] {2, 1, 1, 1}, ec.newY, 1e-9);
		assertTrue(ec.dataMiningColumnDrawing);
		assertFalse(ec.drawExtraColumn);
		
		ec.bLADFreq.setSelected(true);
		// Ticking one frequency box clears the other.
		assertFalse(ec.bFADFreq.isSelected());
		Recorder.draw(ec, s);
		assertEquals("LAD_Frequency", ec.extraColumnHeaderName);
		// LAD ages 12 and 20 give floor(8 / 1) + 1 = 9 windows. The first is centred at 13 and the
		// last starts at 20, and each holds one age.
		assertEquals(9, ec.newX.length);
		assertEquals(13, ec.newX[0], 1e-9);
		assertEquals(1, ec.newY[0], 0);
		assertEquals(1, ec.newY[8], 0);
	}
	
	@Test
	public void chooseSecondColumnOverlaysACopyOfThePointColumn() {
		Recorder.add(ec, "FAD", "a", 10);
		PointColumn pc = new PointColumn("Temp");
		pc.lineColor = Color.red;
		pc.minWindow = 0;
		pc.maxWindow = 10;
		Recorder.add(pc, null, "", 5, "", 50);
		((Datapoint)pc.data.get(0)).value = 2.0;
		((Datapoint)pc.data.get(1)).value = 8.0;
		List<Component> panel = settingsPanel();
		// The selection is switched only after the panel exists, so the button picks up the point
		// column.
		Settings.mySelectDC = pc;
		for (Component c : panel)
			if (c instanceof JButton && ((JButton)c).getText().equals("Choose Second Column"))
				((JButton)c).doClick();
		
		assertEquals(1, ec.overlays.size());
		PointColumn copy = (PointColumn)ec.overlays.get(0);
		assertSame(pc.data, copy.data);
		assertEquals(Color.red, copy.fonts.getFont(8).getColor());
		assertFalse(copy.drawTitle);
		assertTrue(copy.drawScale);
		String svg = Recorder.draw(ec, s).getSVG(250, 600);
		assertTrue(svg.contains("<polyline points=\"50,"));
		assertTrue(svg.contains("stroke: rgb(255,0,0)"));
	}
}
