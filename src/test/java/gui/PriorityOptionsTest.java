/*
 * Checks that a size set in one options form is stored in the shared PriorityFonts, so a later
 * form built on those fonts shows it.
 */
package gui;

import static org.junit.Assert.*;

import org.junit.Test;

public class PriorityOptionsTest {
	
	@Test
	public void aSizeChangedInARowLastsBetweenOpenings() {
		PriorityFonts fonts = new PriorityFonts();
		PriorityOptions first = new PriorityOptions(fonts);
		first.addOptions(true);
		first.sizeFields[2].setValue(14.0);
		assertEquals(14, fonts.getFont(2).getSize(), 0);
		
		PriorityOptions second = new PriorityOptions(fonts);
		second.addOptions(true);
		assertEquals(14.0, second.sizeFields[2].getValue());
	}
}
