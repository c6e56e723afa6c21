/*
 * Checks the label layout of CollisionAvoider through its public steps. The cases are crowded
 * labels shifted down until they no longer overlap, a crowded group kept inside the bottom bound,
 * and filter removing the less important of two colliding labels.
 */
package datastore;

import static org.junit.Assert.*;

import gui.StringWrappingInfo;
import gui.TSCFont;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CollisionAvoiderTest {
	static final TSCFont FONT = new TSCFont("SansSerif", 0, 10, Color.black);
	
	/** Adds a one-line label 12 high anchored at y. */
	static void add(CollisionAvoider ca, double y, int priority) {
		Datapoint dp = new Datapoint();
		dp.priority = priority;
		ca.add(dp, y, y, y, y, new StringWrappingInfo(new String[]{"a"}, FONT, 1, 40, 12, 9));
	}
	
	/** Lays out as the event column does and returns the labels, checking they do not overlap. */
	static List<CollisionAvoider.Node> layout(CollisionAvoider ca) {
		ca.fillHoles();
		ca.pack();
		List<CollisionAvoider.Node> labels = new ArrayList<CollisionAvoider.Node>();
		for (int i = 0; i < ca.getNumNodes(); i++)
			if (ca.getAt(i).dp != null)
				labels.add(ca.getAt(i));
		// Nodes without a datapoint were skipped, so each label is compared only with the next
		// real label.
		for (int i = 1; i < labels.size(); i++)
			assertTrue(labels.get(i - 1).calcBase <= labels.get(i).calcTop);
		return labels;
	}
	
	@Test
	public void crowdedLabelsOnTheLadSideMoveDown() {
		CollisionAvoider ca = new CollisionAvoider(0, 100, 0, 50, 50);
		ca.setPrefBorrowDir(CollisionAvoider.DOWN);
		add(ca, 20, 1);
		add(ca, 25, 1);
		List<CollisionAvoider.Node> l = layout(ca);
		assertTrue(l.get(0).calcTop == l.get(0).origTop);
		// The first label spans 20 to 32, so the second, anchored at 25, is pushed down to start
		// at 32.
		assertEquals(32, l.get(1).calcTop, 1e-9);
		assertTrue(l.get(1).calcTop > l.get(1).origTop);
	}
	
	@Test
	public void crowdedGroupNearTheBottomStaysInside() {
		CollisionAvoider ca = new CollisionAvoider(0, 100, 0, 50, 50);
		ca.setPrefBorrowDir(CollisionAvoider.DOWN);
		add(ca, 90, 1);
		add(ca, 92, 1);
		add(ca, 95, 1);
		List<CollisionAvoider.Node> l = layout(ca);
		assertEquals(100, l.get(2).calcBase, 1e-9);
		// Three labels 12 high need 36 units, so with the last one ending at 100 the first starts
		// at 64.
		assertEquals(64, l.get(0).calcTop, 1e-9);
	}
	
	@Test
	public void filterDropsTheLessImportantOfCollidingLabels() {
		CollisionAvoider ca = new CollisionAvoider(0, 100, 0, 50, 50);
		add(ca, 50, 2);
		add(ca, 55, 1);
		ca.filter();
		assertEquals(1, ca.getNumNodes());
		assertEquals(1, ca.getAt(0).dp.priority);
		
		ca = new CollisionAvoider(0, 100, 0, 50, 50);
		add(ca, 20, 2);
		add(ca, 55, 1);
		ca.filter();
		assertEquals(2, ca.getNumNodes());
	}
}
