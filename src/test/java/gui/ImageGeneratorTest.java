package gui;

import static org.junit.Assert.assertEquals;

import java.awt.Font;

import org.junit.Test;

public class ImageGeneratorTest {
	
	/** A vertical string's width and height are its horizontal height and width. */
	@Test
	public void verticalSwapsWidthAndHeight() {
		ImageGenerator ig = new ImageGenerator(new Settings());
		TSCFont font = new TSCFont("SansSerif", Font.PLAIN, 12, null);
		StringWrappingInfo h = ig.getSWIOneLine("Range label", font, 1, null);
		StringWrappingInfo v = ig.getSWIOneLine("Range label", font, 4, null);
		assertEquals(h.getHeight(), v.getWidth(), 1e-9);
		assertEquals(h.getWidth(), v.getHeight(), 1e-9);
	}
}
