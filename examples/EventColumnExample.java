/*
 * Plays the part of the chart program that hosts an event column: builds the column, renders it
 * to SVG in events and ranges mode, prints its data text and settings XML, and with --gui opens
 * its options panel and series editor.
 *
 *   java -cp target/classes examples/EventColumnExample.java OUT [--gui]
 */
import datastore.Datapoint;
import datastore.EventColumn;
import datastore.PointColumn;
import datastore.editor.DataSteward;
import gui.ImageGenerator;
import gui.Settings;
import gui.editor.SpreadSheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EventColumnExample {
	static final int LAD = 0, FAD = 1, EVENT = 2; // the column's series numbers
	
	static Settings settings = new Settings();
	static EventColumn events = new EventColumn("Events");
	static PointColumn temperature = new PointColumn("Temperature");
	static File out;
	
	public static void main(String[] args) throws Exception {
		// The first argument is the output directory unless it is --gui, so "--gui" alone writes
		// into "out"; a failed mkdirs only shows later, when Files.write throws.
		out = new File(args.length > 0 && !args[0].equals("--gui") ? args[0] : "out");
		out.mkdirs();
		// The view runs from age 0 to 30 at 20 units per age unit, which render turns into a data
		// area (30 - 0) * 20 = 600 tall.
		settings.topAge = 0;
		settings.baseAge = 30;
		settings.unitsPerMY = 20;
		settings.doPopups = true;
		
		// The four cells go to the series interpreter as columns 0 to 3, in the order label, age,
		// line, popup.
		add(FAD, "Orbulina universa, Praeorbulina glomerosa", "16.4", "", "Base of <a href=\"zones.html\">zone M5</a>");
		add(LAD, "Praeorbulina glomerosa", "14.8", "dotted", "");
		add(FAD, "Globorotalia menardii", "15.2", "dashed", "First common\noccurrence");
		add(LAD, "Globorotalia menardii", "5.6", "", "");
		add(EVENT, "Mid-Miocene Climatic Optimum", "15.9", "", "Warmest interval of the Neogene");
		add(FAD, "Hantkenina alabamensis", "45.0", "", ""); // older than the view
		
		// Each pair is {age, value}; with a 0 to 10 window, 7.5 at age 14 lands three quarters
		// across a 100-wide column.
		double[][] temps = {{2, 4.1}, {8, 5.0}, {14, 7.5}, {16, 8.2}, {22, 6.0}, {28, 6.8}};
		for (double[] t : temps) {
			Datapoint p = new Datapoint();
			p.baseAge = t[0];
			p.value = t[1];
			temperature.data.add(p);
		}
		temperature.minWindow = 0;
		temperature.maxWindow = 10;
		// PointColumn.drawHeader puts ticks at 0, 5 and 10 for this window and step.
		temperature.scaleStep = 5;
		temperature.lineColor = Color.red;
		
		render("events.svg");
		// The same column is rendered twice, once per drawing type, then set back to events so the
		// text, the XML and the window start from events mode.
		events.type = EventColumn.DRAW_RANGES;
		render("ranges.svg");
		events.type = EventColumn.DRAW_EVENTS;
		
		StringWriter text = new StringWriter();
		events.write(text);
		System.out.println(text);
		
		// A fresh DOM with a single column element gets the settings elements that writeSettings
		// appends, and the identity Transformer prints it indented to standard output.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element column = doc.createElement("column");
		doc.appendChild(column);
		events.writeSettings(column, doc);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(System.out));
		
		// The window is built later on the Swing event thread, after main has returned.
		if (Arrays.asList(args).contains("--gui"))
			SwingUtilities.invokeLater(EventColumnExample::showWindow);
	}
	
	/** Adds a point as the series editor does: a new row in the series, then its cells. */
	static void add(int series, String label, String age, String line, String popup) {
		// Each series is edited through its model's single steward.
		DataSteward steward = events.getSeriesModel(series).getSingle();
		Datapoint p = new Datapoint();
		// The row goes in empty first and is filled in afterwards, through the same object, so it
		// is already in the steward's data when its cells are set.
		steward.add(p);
		Object[] cells = {label, age, line, popup};
		for (int col = 0; col < cells.length; col++)
			steward.getInterpreter().setValue(p, cells[col], col);
	}
	
	/**
	 * Draws the column as the chart does, and beside it the frequency column that the options'
	 * data mining asks for.
	 */
	static void render(String file) throws IOException {
		// Each render uses a new ImageGenerator, so no SVG content carries over from an earlier
		// file.
		ImageGenerator ig = new ImageGenerator(settings);
		double dataHeight = (settings.baseAge - settings.topAge) * settings.unitsPerMY;
		double width = events.getWidth(settings, ig, dataHeight);
		// When there is a frequency column, the header band is as tall as the taller of the two
		// headers, so both data areas start at the same y.
		double height = events.getHeaderHeight(settings, ig);
		PointColumn extra = null;
		if (events.extraColumnHeaderName != null) {
			extra = new PointColumn(events.extraColumnHeaderName);
			height = Math.max(height, extra.getHeaderHeight(settings, ig));
		}
		events.drawHeader(ig, 0, 0, width, height, settings);
		events.drawData(ig, 0, height, width, dataHeight, settings);
		double total = width;
		// newX and newY are read only after events.drawData has run in this call.
		if (extra != null && events.dataMiningColumnDrawing) {
			for (int i = 0; i < events.newX.length; i++) {
				Datapoint p = new Datapoint();
				p.baseAge = events.newX[i];
				p.value = events.newY[i];
				extra.data.add(p);
				// The window grows to one above the largest count: counts {2, 4} give maxWindow 5,
				// so 4 plots four fifths across.
				extra.maxWindow = Math.max(extra.maxWindow, events.newY[i] + 1);
			}
			extra.drawPoints = true;
			// The frequency column is drawn just right of the event column, at x = width.
			extra.drawHeader(ig, total, 0, extra.myWidth, height, settings);
			extra.drawData(ig, total, height, extra.myWidth, dataHeight, settings);
			total += extra.myWidth;
		}
		// The page is the summed column widths by header plus data height, for example 600 of data
		// under the header.
		Files.write(new File(out, file).toPath(), ig.getSVG(total, height + dataHeight).getBytes(StandardCharsets.UTF_8));
		System.out.println("wrote " + new File(out, file));
		events.cleanupDrawing();
	}
	
	static void showWindow() {
		final JComboBox<String> selected = new JComboBox<String>(new String[] {"Events", "Temperature"});
		selected.addActionListener(e -> Settings.mySelectDC = selected.getSelectedIndex() == 0 ? events : temperature);
		Settings.mySelectDC = events;
		
		JTabbedPane tabs = new JTabbedPane();
		// There is one tab and one sheet per series, in series-number order, so a tab index is
		// also an index into stewards and sheets.
		DataSteward[] stewards = new DataSteward[events.getNumSeries()];
		SpreadSheet[] sheets = new SpreadSheet[stewards.length];
		for (int i = 0; i < stewards.length; i++) {
			stewards[i] = events.getSeriesModel(i).getSingle();
			sheets[i] = new SpreadSheet(stewards[i]);
			tabs.addTab(events.getSeriesName(i), new JScrollPane(sheets[i]));
		}
		
		JButton draw = new JButton("Draw");
		draw.addActionListener(e -> {
			try {
				// Draw overwrites events.svg with the column's current state and type; a write
				// failure is only printed.
				render("events.svg");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});
		JButton addRow = new JButton("Add Row");
		addRow.addActionListener(e -> {
			int i = tabs.getSelectedIndex();
			stewards[i].add(new Datapoint());
			// The new point is the steward's last element, so its row index is size - 1, and the
			// event lets the sheet show the added row.
			int row = stewards[i].size() - 1;
			((AbstractTableModel)sheets[i].getModel()).fireTableRowsInserted(row, row);
		});
		JPanel buttons = new JPanel();
		buttons.add(draw);
		buttons.add(addRow);
		
		JFrame frame = new JFrame("Event column");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(selected, BorderLayout.NORTH);
		// The options panel sits above the series tabs in one vertical split.
		frame.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, events.getOptionsPanel(), tabs), BorderLayout.CENTER);
		frame.add(buttons, BorderLayout.SOUTH);
		frame.setSize(900, 500);
		frame.setVisible(true);
	}
}
