package gui;

/**
 * The label font of each priority, 1 (the most important) to 5. Sizes shrink by one point a
 * priority, starting from the event-label size.
 */
public class PriorityFonts extends FontSet {
	private static final long serialVersionUID = 1L;
	
	public static final int NUM_PRIORITIES = 5;
	
	public PriorityFonts() {
		super();
		for (int p = 1; p <= NUM_PRIORITIES; p++)
			getFont(p).setSize(EVENT_LABEL_SIZE - (p - 1));
	}
}
