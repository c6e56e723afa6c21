package gui;

import datastore.DataColumn;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The settings of one chart: the ages in view and how they map to drawing units.
 */
public class Settings {
	
	/** The column selected in the chart. */
	public static DataColumn mySelectDC = null;
	
	/** The youngest and oldest ages in view. */
	public double topAge = 0;
	public double baseAge = 100;
	public double unitsPerMY = 5;
	public boolean doPopups = true;
	
	/** True when the age is younger than the view. */
	public boolean isAbove(double age) {
		return age < topAge;
	}
	
	/** True when the age is older than the view. */
	public boolean isBelow(double age) {
		return age > baseAge;
	}
	
	/**
	 * The SVG style to append for a line type: 1 solid, 2 dashed, 3 dotted.
	 */
	public static String getStroke(int lineType) {
		switch (lineType) {
			case 2:
				return " stroke-dasharray: 5, 3;";
			case 3:
				return " stroke-dasharray: 1, 2;";
			default:
				return "";
		}
	}
	
	/**
	 * Gives &lt;setting name="name"&gt;value&lt;/setting&gt;; a null value leaves it empty.
	 */
	public static Element createSimpleSetting(Document doc, String name, String value) {
		Element e = doc.createElement("setting");
		e.setAttribute("name", name);
		if (value != null)
			setNodeTextContent(e, value, doc);
		return e;
	}
	
	public static String getNodeTextContent(Element e) {
		return e.getTextContent().trim();
	}
	
	public static void setNodeTextContent(Element e, String text, Document doc) {
		while (e.getFirstChild() != null)
			e.removeChild(e.getFirstChild());
		e.appendChild(doc.createTextNode(text));
	}
}
