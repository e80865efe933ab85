/*
 * Builds two 256-entry correction tables from a forward and a backward curve, then uses them to
 * map a position onto a corrected point. The first applyLut stores both curves and derives an
 * average backlash and a backoff margin. It shrinks the input and output end points by that
 * margin. It fills one table with the mean deviation of both curves from a straight line, and the
 * other with their half difference less the average. The second applyLut, and applyLutNEW which
 * wraps it, read those end points and tables back, so the table-building call must run first.
 */
package tsx.calibration;

import com.j3d.math.LutInterpolator;

import tsx.gui.components.TwoWayLutEditorGraph;
import tsx.luts.NodeTwoWay;

public class Spc7kTwoWayLut {

	/**
	 * Kept in fields so calcBacklash can sample both curves in auto mode.
	 */
	LutInterpolator fw;
	LutInterpolator bw;

	public int[] matchingLut;
	public int[] backlashLut;
	public int	epabsLW;
	public int	epabsLT;
	public int	epabsRW;
	public int epabsRT;
	public double	backlash;

	public static final int BACKOFF_MODE_NONE 	= 0;
	public static final int BACKOFF_MODE_FIXED 	= 1;
	public static final int BACKOFF_MODE_AUTO 	= 2;
	
	/**
	 * Span covered by the tables; with 256 entries, sample i sits at i*65535/255 = i*257.
	 */
	public static final double min = 0;
	public static final double max = 0xFFFF;

	public void applyLut(LutInterpolator fw,  LutInterpolator bw, double xmin, double xmax, double backoffValue, int backoffMode, int backlashValue, int backlashMode) {

		final int l = 0x100;
		this.fw = fw;
		this.bw = bw;

		// The tables are allocated before calcBacklash runs, because its auto mode reads
		// backlashLut.length.
		if (matchingLut == null || matchingLut.length != l) {
			matchingLut = new int[l];
			backlashLut = new int[l];
		}

		// calculate backlash
		double blavg = calcBacklash(backlashValue, backlashMode);

		// obtain amount of the value range to discard on both sides
		double backoff		= calcBackoff(backoffValue, backoffMode, blavg);


		// calculate ymin and ymax from given xmin/max values
		double ymin			= bw.value(xmin) + backoff;
		// Backoff trims both ends: with xmin 0, xmax 65535 and backoff 6554, the x span becomes
		// 6554..58981.
		double ymax			= fw.value(xmax) - backoff;
		xmin += backoff;
		xmax -= backoff;

		xmin = Math.round(xmin);
		xmax = Math.round(xmax);
		ymin = Math.round(ymin);		
		ymax = Math.round(ymax);		

		backlash	= blavg;
		epabsLW		= (int) xmin;
		epabsLT		= (int) xmax;
		epabsRW		= (int) ymin;
		epabsRT		= (int) ymax;


		// calculate reduced (backoff) forward and inverse TwoWay lut and add backlash of both directions
		for (int i=0; i<l; i++) {

			// linear transformation over the full range from xmin to xmax
			double x = min + (i*(max-min)/(l-1));
			// xrev spreads x over the full range relative to the trimmed span, so y runs linearly
			// from ymin at x = xmin to ymax at x = xmax.
			double xrev = (x - xmin)*(max - min)/(xmax - xmin);
			double y = (ymin + (xrev*(ymax - ymin)/(max - min)));

			double fwval = (fw.value(x) - y);
			double bwval = (bw.value(x) - y);
			// The mean of the two deviations is the shared offset. Half their difference, less the
			// global average, is the backlash left at this sample.
			double matchingval = (fwval+bwval)/2.0;
			double backlashval = ((fwval-bwval)/2.0) - blavg;
			backlashLut[i] = (int)Math.round(backlashval);
			matchingLut[i] = (int)Math.round(matchingval);

		}

	}

	private double calcBacklash(double backlashValue, int backlashMode) {

		double blavg = 0.0;

		switch (backlashMode) {
			case BACKOFF_MODE_NONE:
				blavg = 0.0;
				break;
			case BACKOFF_MODE_FIXED:
				blavg = backlashValue;
				break;
			default: // auto mode: average half difference of forward and backward values
				int l = backlashLut.length;
				for (int i=0; i<l; i++) {
					double x = min + (i*(max-min)/(l-1));
					blavg += (fw.value(x) - bw.value(x))/2.0;
				}
				// Auto mode averages (fw - bw)/2 over 256 samples and rounds; a constant gap of 40
				// between the curves gives 20.
				blavg = Math.round(blavg/l);
				break;
		}

		return blavg;
	}

	private double calcBackoff(double backoffValue, int backoffMode, double backlashValue) {

		double backoff = 0;

		// backoffValue is a percentage of the range: 10 gives round(6553.5) = 6554.
		double minBackoff = Math.round(min + ((backoffValue)*(max-min)/100.0));

		switch (backoffMode) {
			case BACKOFF_MODE_NONE:
				backoff = 0.0;
				break;
			case BACKOFF_MODE_FIXED:
				backoff = minBackoff;
				break;
			default: // auto mode
				// Auto mode widens the backoff to cover a negative backlash: blavg -8000 with
				// minBackoff 6554 gives 8000.
				backoff = Math.max(minBackoff, -backlashValue);
				break;
		}

		return backoff;

	}


	public static double interpolateLut(double x, int[] lut) {

		// x = 2698.5 gives index 10.5 and returns the mean of entries 10 and 11. A negative x
		// returns the first entry, and x = 65535 hits the upper clamp and returns the last.
		double index = (x-min) / (max-min) * (lut.length - 1);
		int i0 = (int)Math.floor(index);
		int i1 = i0+1;
		double w1 = index - i0;
		double w0 = 1.0-w1;

		if (i0 < 0) return lut[0];
		if (i1 > lut.length - 1) return lut[lut.length - 1];

		return lut[i0] * w0 + lut[i1] * w1;
	}

	/**
	 * Returns the same point as applyLut(z, forward), copied into a NodeTwoWay.
	 */
	public NodeTwoWay applyLutNEW(double z, boolean forward) {
		
		TwoWayLutEditorGraph.Node oldType = applyLut(z, forward);
		return new NodeTwoWay(oldType.x, oldType.y);		
		
	}
	
	/**
	 * The matching correction is read at the already scaled x. The backlash table value is added
	 * to the stored average before it shifts the point.
	 */
	public TwoWayLutEditorGraph.Node applyLut(double z, boolean forward) {

		TwoWayLutEditorGraph.Node n = new TwoWayLutEditorGraph.Node(0,0);

		// z is scaled from 0..65535 onto the stored end points, so z = 0 starts at (epabsLW,
		// epabsRW) before corrections.
		n.x = epabsLW + ((z-min) / (max-min)) * (epabsLT - epabsLW);
		n.y = epabsRW + ((z-min) / (max-min)) * (epabsRT - epabsRW);
		n.y += interpolateLut(n.x, matchingLut);

		// interpolate the already reduced backlash lut
		double backlashval = interpolateLut(n.x, backlashLut);
		// now add the calculated offset for backlash
		backlashval += backlash;

		// positive backlash shifts y, negative backlash shifts x
		if (backlashval >= 0) {
			if (forward)	n.y += backlashval;
			else			n.y -= backlashval;
		} else {
			// Here backlashval is negative, so forward raises x by its magnitude and backward
			// lowers it, mirroring the y shift above.
			if (forward) 	n.x -= backlashval;
			else 			n.x += backlashval;
		}

		return n;
	}
	


}
