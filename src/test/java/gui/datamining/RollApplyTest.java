/*
 * Checks how RollApply splits ages into windows: how many windows it makes and which two rows of
 * values frequency returns.
 */
package gui.datamining;

import static org.junit.Assert.*;

import org.junit.Test;

public class RollApplyTest {
	
	@Test
	public void windowsCountAnAgeOnTheirStartButNotOnTheirEnd() {
		double[] ages = {1, 2, 3};
		assertEquals(3, RollApply.numWindows(ages, 1));
		double[][] res = RollApply.frequency(ages, 2, 1, 1);
		assertArrayEquals(new double[] {1.5, 2.5}, res[0], 1e-9);
		assertArrayEquals(new double[] {1, 1}, res[1], 1e-9);
	}
	
	@Test
	public void noAgesOrNoStepGiveNoWindows() {
		// Empty ages and a zero step both give zero windows, not an error.
		assertEquals(0, RollApply.numWindows(new double[0], 1));
		assertEquals(0, RollApply.numWindows(new double[] {1, 2}, 0));
	}
}
