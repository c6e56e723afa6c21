package gui.datamining;

import java.util.ArrayList;

/**
 * Rolling-window counts of ages. Windows start at the youngest age and move by the step.
 */
public class RollApply {
	
	public static double[] listConversion(ArrayList<Double> ages) {
		double[] res = new double[ages.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = ages.get(i);
		return res;
	}
	
	/**
	 * floor((oldest - youngest) / step) + 1; 0 with no ages or a step that is not positive.
	 */
	public static int numWindows(double[] ages, double step) {
		if (ages.length == 0 || !(step > 0))
			return 0;
		return (int)Math.floor((max(ages) - min(ages)) / step) + 1;
	}
	
	/**
	 * Row 0 holds each window's centre age, row 1 how many ages fall in [start, start + windowSize).
	 */
	public static double[][] frequency(double[] ages, int numWindows, double windowSize, double step) {
		double[][] res = new double[2][numWindows];
		double youngest = min(ages);
		for (int i = 0; i < numWindows; i++) {
			double start = youngest + i * step;
			res[0][i] = start + windowSize / 2;
			for (double age : ages)
				if (age >= start && age < start + windowSize)
					res[1][i]++;
		}
		return res;
	}
	
	static double min(double[] ages) {
		double m = Double.POSITIVE_INFINITY;
		for (double a : ages)
			m = Math.min(m, a);
		return m;
	}
	
	static double max(double[] ages) {
		double m = Double.NEGATIVE_INFINITY;
		for (double a : ages)
			m = Math.max(m, a);
		return m;
	}
}
