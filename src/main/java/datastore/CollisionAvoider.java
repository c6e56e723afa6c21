package datastore;

import gui.StringWrappingInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lays out the labels of one side of an event column. Each label is anchored at the y of its age
 * and pack() moves crowded labels apart so that none overlap, each as near its anchor as the
 * crowding allows. On the FAD side (direction UP) a label stands above its anchor and is pushed up
 * first; on the LAD side (direction DOWN) it hangs below its anchor and is pushed down first.
 */
public class CollisionAvoider {
	public static final int UP = 2;
	public static final int DOWN = 3;
	
	/**
	 * One label, or a spacer (dp and swi null) over a free stretch of the area.
	 */
	public static class Node {
		public Datapoint dp;
		public StringWrappingInfo swi;
		/** The anchor span in y, and its ages. */
		public double origTop, origBase, origTopAge, origBaseAge;
		/** The box as laid out. */
		public double calcTop, calcBase;
		/** The height of a label's box. */
		double height;
		
		public double getCalcHeight() {
			return calcBase - calcTop;
		}
	}
	
	private double top, bottom, minHeight;
	/** Kept for the caller; the layout is vertical only. */
	private double width, maxWidth;
	private int prefBorrowDir = UP;
	/** The nodes from top to bottom, with spacers among them once fillHoles has run. */
	private List<Node> nodes = new ArrayList<Node>();
	private boolean filled = false;
	
	/**
	 * The labels lie between top and bottom in y; each takes at least minHeight.
	 */
	public CollisionAvoider(double top, double bottom, double minHeight, double width, double maxWidth) {
		this.top = top;
		this.bottom = bottom;
		this.minHeight = minHeight;
		setWidths(width, maxWidth);
	}
	
	public void setWidths(double width, double maxWidth) {
		this.width = width;
		this.maxWidth = maxWidth;
	}
	
	/**
	 * UP (the default): labels stand above their anchors and take room upward first. DOWN: they hang
	 * below their anchors and take room downward first. Puts every label back at its anchor.
	 */
	public void setPrefBorrowDir(int dir) {
		prefBorrowDir = dir;
		List<Node> labels = labels();
		for (Node n : labels)
			place(n);
		setLabels(labels);
	}
	
	/**
	 * Adds a label anchored at the span top..base (ages topAge..baseAge), unmoved for now.
	 */
	public void add(Datapoint dp, double top, double base, double topAge, double baseAge, StringWrappingInfo swi) {
		Node n = new Node();
		n.dp = dp;
		n.swi = swi;
		n.origTop = top;
		n.origBase = base;
		n.origTopAge = topAge;
		n.origBaseAge = baseAge;
		n.height = Math.max(swi.getHeight(), minHeight);
		place(n);
		List<Node> labels = filled ? labels() : nodes;
		int i = labels.size();
		while (i > 0 && labels.get(i - 1).origTop > top)
			i--;
		labels.add(i, n);
		if (filled)
			setLabels(labels);
	}
	
	public int getNumNodes() {
		return nodes.size();
	}
	
	public Node getAt(int i) {
		return nodes.get(i);
	}
	
	/**
	 * Drops labels whose unmoved boxes collide with a more important one (a smaller
	 * dp.priority); of equal priorities the upper one stays. Puts the others back at their
	 * anchors.
	 */
	public void filter() {
		List<Node> labels = labels();
		List<Node> ranked = new ArrayList<Node>(labels);
		// The sort is stable, so labels of equal priority stay in order from the top.
		Collections.sort(ranked, new Comparator<Node>() {
			public int compare(Node a, Node b) {
				return Integer.compare(a.dp.priority, b.dp.priority);
			}
		});
		List<Node> kept = new ArrayList<Node>();
		for (Node n : ranked) {
			place(n);
			boolean free = true;
			for (Node k : kept)
				free &= n.calcBase <= k.calcTop || k.calcBase <= n.calcTop;
			if (free)
				kept.add(n);
		}
		labels.retainAll(kept);
		setLabels(labels);
	}
	
	/**
	 * Puts a spacer over each free stretch between the labels and at both ends of the area.
	 */
	public void fillHoles() {
		filled = true;
		setLabels(labels());
	}
	
	/**
	 * Moves the labels apart so that none overlap, first in the preferred direction, then the
	 * other way where the edge of the area stops them. A group too tall for the area keeps its
	 * order and runs over the edge on the preferred side. Spacers shrink to the gaps left.
	 */
	public void pack() {
		List<Node> labels = labels();
		for (Node n : labels)
			place(n);
		if (prefBorrowDir == DOWN) {
			pushDown(labels); pushUp(labels); pushDown(labels);
		}
		else {
			pushUp(labels); pushDown(labels); pushUp(labels);
		}
		setLabels(labels);
	}
	
	/** Moves labels down, in order, below the top of the area and below the label before. */
	private void pushDown(List<Node> labels) {
		double y = top;
		for (Node n : labels) {
			if (n.calcTop < y) {
				n.calcTop = y;
				n.calcBase = y + n.height;
			}
			y = n.calcBase;
		}
	}
	
	/** Moves labels up, in reverse order, above the bottom of the area and above the label after. */
	private void pushUp(List<Node> labels) {
		double y = bottom;
		for (int i = labels.size() - 1; i >= 0; i--) {
			Node n = labels.get(i);
			if (n.calcBase > y) {
				n.calcBase = y;
				n.calcTop = y - n.height;
			}
			y = n.calcTop;
		}
	}
	
	/** Puts a label's box at its anchor, keeping the anchor value exactly. */
	private void place(Node n) {
		if (prefBorrowDir == DOWN) {
			n.calcTop = n.origTop;
			n.calcBase = n.origTop + n.height;
		}
		else {
			n.calcBase = n.origBase;
			n.calcTop = n.origBase - n.height;
		}
	}
	
	/** The labels, without spacers, from top to bottom. */
	private List<Node> labels() {
		List<Node> labels = new ArrayList<Node>();
		for (Node n : nodes)
			if (n.swi != null)
				labels.add(n);
		return labels;
	}
	
	/** Makes the labels the nodes, with spacers over the gaps (none where there is no gap) once fillHoles has run. */
	private void setLabels(List<Node> labels) {
		if (!filled) {
			nodes = labels;
			return;
		}
		nodes = new ArrayList<Node>();
		double y = top;
		for (Node n : labels) {
			addSpacer(y, n.calcTop);
			nodes.add(n);
			y = Math.max(y, n.calcBase);
		}
		addSpacer(y, bottom);
	}
	
	private void addSpacer(double from, double to) {
		if (to <= from)
			return;
		Node s = new Node();
		s.origTop = s.calcTop = from;
		s.origBase = s.calcBase = to;
		s.height = to - from;
		nodes.add(s);
	}
}
