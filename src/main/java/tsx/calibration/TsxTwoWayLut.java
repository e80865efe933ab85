/*
 * Builds a two-way lookup table from a forward and a backward interpolator over the 0..65535
 * range. applyLut measures or takes a backlash, narrows the end points by a backoff, and stores
 * them both as absolute counts and as scaled values. It then fills 256-entry offset tables
 * relative to the straight line between those end points. The other methods read that shared state
 * to rebuild the raw tables or to map a single position, so applyLut must run first.
 */
package tsx.calibration;

import com.j3d.math.LutInterpolator;

import tsx.gui.components.TwoWayLutEditorGraph;
import tsx.luts.NodeTwoWay;

public class TsxTwoWayLut {
	
	/**
	 * After applyLut, each entry is an offset from the end-point line, not an absolute position.
	 */
	public int[] forw; // forward lut
	public int[] back; // backward lut

	/**
	 * m holds the rounded mean of the forward and backward offsets, and b holds their rounded
	 * half-difference.
	 */
	public int[] m;
	public int[] b;
	
	// end points in percent
	public double epLW, epLT, epRW, epRT;
	
	// end points in absolute values
	public int epabsLW, epabsLT, epabsRW, epabsRT;
	
	/**
	 * Its sign chooses which axis the offsets apply to, here and in applyLut(double, boolean).
	 */
	public double backlash;

	public final static double min=0.0;
	public final static double max=65535.0;

	/**
	 * These values match the literal cases 0, 1 and default in applyLut's backoff switch.
	 */
	public static final int BACKOFF_MODE_NONE = 0;
	public static final int BACKOFF_MODE_FIXED = 1;
	public static final int BACKOFF_MODE_AUTO = 2;
	
	/**
	 * Moves x by 1.2 times the remaining y error and keeps the best x seen. It stops after the
	 * given number of iterations or once within 1.0. For s(x) = x, xstart 0 and ytarget 10, x goes
	 * to 12, then 9.6, and the search stops.
	 */
	public static double splineFindNearest(LutInterpolator s, double xstart, double ytarget, int iterations) {
		double minDelta=1.0;
		double factor=1.2;
		
		double x=xstart;
		double y=s.value(x);
		double dy=Math.abs(y-ytarget);
		
		double xbest=xstart;
		double dybest=dy;

		for (int i=0; i<iterations && dybest>minDelta; i++) {
			x+=(ytarget-y)*factor;
			y=s.value(x);
			dy=Math.abs(y-ytarget);
			if (dy<dybest) {
				dybest=dy;
				xbest=x;
			}
		}
		
		return xbest;
	}

	/**
	 * Accepts only candidates whose y is at least ytarget - 1. If none is accepted, xmin is
	 * returned unchanged.
	 */
	public static double splineFindLarger(LutInterpolator s, double xmin, double ytarget, int iterations) {
		double minDelta=1.0;
		double factor=1.2;
		
		double x=xmin;
		double y=s.value(x);
		double dy=Math.abs(y-ytarget);
		
		double xbest=xmin;
		double dybest=dy;

		for (int i=0; i<iterations && dybest>minDelta; i++) {
			x+=(ytarget-y)*factor;
			y=s.value(x);
			dy=Math.abs(y-ytarget);
			if ((y>=ytarget-minDelta) && (dy<dybest)) {
				dybest=dy;
				xbest=x;
			}
		}
		
		return xbest;
	}

	/**
	 * Accepts only candidates whose y is at most ytarget + 1. If none is accepted, xmax is
	 * returned unchanged.
	 */
	public static double splineFindSmaller(LutInterpolator s, double xmax, double ytarget, int iterations) {
		double minDelta=1.0;
		double factor=1.2;
		
		double x=xmax;
		double y=s.value(x);
		double dy=Math.abs(y-ytarget);
		
		double xbest=x;
		double dybest=dy;

		for (int i=0; i<iterations && dybest>minDelta; i++) {
			x+=(ytarget-y)*factor;
			y=s.value(x);
			dy=Math.abs(y-ytarget);
			if ((y<=ytarget+minDelta) && (dy<dybest)) {
				dybest=dy;
				xbest=x;
			}
		}
		
		return xbest;
	}

	public void applyLut(LutInterpolator fw, LutInterpolator bw, double xmin, double xmax, double backoffValue, int backoffMode, int backlashValue, int backlashMode) {
		int l = 256;

		// The arrays are reused while they already have 256 entries, and their contents are
		// overwritten.
		if (forw==null || forw.length!=l) {
			forw=new int[l];
			back=new int[l];
			
			m=new int[l];
			b=new int[l];
		}
		
		double blavg=0.0;
		switch (backlashMode)
		{
		case 0:
			blavg = 0.0;
			break;
		case 1:
			blavg = backlashValue;
			break;
		// Averages half the gap between the forward and backward curves at 256 evenly spaced
		// points, then rounds the result.
		default:
			for (int i=0; i<l; i++) {
				double x=min+i*(max-min)/(l-1);
				blavg+=(fw.value(x)-bw.value(x))/2.0;
			}
			
			blavg=Math.round(blavg/l);
			break;
		}
		
		// backoffValue is a percentage of the full range, so a value of 1 gives round(655.35) =
		// 655 counts.
		double minBackoff = Math.round(min+backoffValue*(max-min)/100.0);
		double backoff;
		switch(backoffMode) {
		case 0:
			backoff = 0.0;
			break;
		case 1:
			backoff = minBackoff;
			break;
		default:
			// Takes the larger of the fixed backoff and the negated backlash.
			backoff = Math.max(minBackoff, -blavg);
			break;
		}

		xmin+=backoff;
		xmax-=backoff;
		double ymin, ymax;

		// A positive backlash is applied on the y axis. Out-of-range y end points are pulled back
		// in by searching the curve for a new x.
		if (blavg>0.0) {
			ymin=bw.value(xmin)+blavg;
			ymax=fw.value(xmax)-blavg;

			if (ymin<min) {
				xmin=splineFindLarger(bw, xmin, min-blavg, 10);
				ymin=bw.value(xmin)+blavg;
			}
			
			if (ymax>max) {
				xmax=splineFindSmaller(fw, xmax, max+blavg, 10);
				ymax=fw.value(xmax)-blavg;
			}
		} else {
			// A zero or negative backlash is applied on the x axis instead, shifting the point
			// where each curve is read.
			ymin=bw.value(xmin+blavg);
			ymax=fw.value(xmax-blavg);

			if (ymin<min) {
				xmin=splineFindLarger(bw, xmin+blavg, min, 10)-blavg;
				ymin=bw.value(xmin+blavg);
			}
			
			if (ymax>max) {
				xmax=splineFindSmaller(fw, xmax-blavg, max, 10)+blavg;
				ymax=fw.value(xmax-blavg);
			}
		}
		
		backlash=blavg;

		epabsLW=(int)xmin;
		epabsLT=(int)xmax;
		epabsRW=(int)ymin;
		epabsRT=(int)ymax;
		
		// Rounded to one decimal. For example, 1000 counts becomes 1.6.
		epLW=abs2percent1(xmin-min);
		epLT=abs2percent1(max-xmax);
		epRW=abs2percent1(ymin-min);
		epRT=abs2percent1(max-ymax);

		// Reads the end points back from the rounded values, so the table matches what
		// getRawForwardLut and applyLut(double, boolean) reconstruct later.
		xmin=getxmin();
		xmax=getxmax();
		ymin=getymin();
		ymax=getymax();

		for (int i=0; i<l; i++) {
			double xy=min+i*(max-min)/(l-1);
			double xep=xmin+i*(xmax-xmin)/(l-1);
			double yep=ymin+i*(ymax-ymin)/(l-1);

			double fval, bval;
			if (blavg>0.0) {
				fval=fw.value(xep)-blavg-yep;
				bval=bw.value(xep)+blavg-yep;
			} else {
				// Here the offset lies along x: the search finds where the curve reaches yep.
				fval=xep-blavg-splineFindNearest(fw, xep, yep, 20);
				bval=xep+blavg-splineFindNearest(bw, xep, yep, 20);
			}

			forw[i]=(int)Math.round(fval);
			back[i]=(int)Math.round(bval);

			b[i]=(int)Math.round((fval-bval)/2.0);
			m[i]=(int)Math.round((fval+bval)/2.0);
		}
	}
	
	// rebuilds the absolute forward lut from the stored offsets and end points
	public int[] getRawForwardLut() {
		// Adds back the end-point line and the backlash that applyLut subtracted. Throws if
		// applyLut has never run.
		int l=forw.length;
		int[] fw=new int[l];

		double blavg=backlash;

		double ymin=min+percent2abs(epRW);
		double ymax=max-percent2abs(epRT);

		for (int i=0; i<l; i++) {
			double y=ymin+i*(ymax-ymin)/(l-1);
			fw[i]=(int)Math.round(forw[i]+y+blavg);
		}
		
		return fw;
	}
	
	// rebuilds the absolute backward lut from the stored offsets and end points
	public int[] getRawBackwardLut() {
		int l=back.length;
		int[] fw=new int[l];

		double blavg=backlash;

		double ymin=min+percent2abs(epRW);
		double ymax=max-percent2abs(epRT);

		for (int i=0; i<l; i++) {
			double y=ymin+i*(ymax-ymin)/(l-1);
			// Reverses the backward entry, which had the backlash added.
			fw[i]=(int)Math.round(back[i]+y-blavg);
		}
		
		return fw;
	}
	
	// end points derived from the percentage values epLW, epLT, epRW, epRT
	public double getxmin() { return min+percent2abs(epLW); }
	public double getxmax() { return max-percent2abs(epLT); }
	public double getymin() { return min+percent2abs(epRW); }
	public double getymax() { return max-percent2abs(epRT); }

	public static double abs2percent(double val) {
		return val/640.0;
	}
	
	public static double abs2percent1(double val) {
		return Math.round(10*abs2percent(val))/10.0;
	}
	
	public static double abs2percent2(double val) {
		return Math.round(10000*abs2percent(val))/100.0;
	}
	
	public static double percent2abs(double val) {
		return 640.0*val;
	}

	public static double interpolateLut(double x, int[] lut) {
		// Maps x from 0..65535 to a fractional index. With 256 entries, x = 32767.5 gives index
		// 127.5, the mean of entries 127 and 128.
		double index=(x-min)/(max-min)*(lut.length-1);
		
		int i0=(int)Math.floor(index);
		int i1=i0+1;
		
		double w1=index-i0;
		double w0=1.0-w1;
		
		// Values past either end return the nearest end entry.
		if (i0<0) return lut[0];
		if (i1>(lut.length-1)) return lut[lut.length-1];
		
		return w0*lut[i0]+w1*lut[i1];
	}
	
	// converts the forward or backward LUT to a 2D node
	public NodeTwoWay applyLutNEW(double z, boolean forward) {
		TwoWayLutEditorGraph.Node node = applyLut(z, forward);
		return new NodeTwoWay(node.x, node.y);
	}
	
	public TwoWayLutEditorGraph.Node applyLut(double z, boolean forward) {
		double wx=min+percent2abs(epLW);
		double tx=max-percent2abs(epLT);
		double wy=min+percent2abs(epRW);
		double ty=max-percent2abs(epRT);
		
		// Places z on the straight line between the stored end points before the table offset is
		// added.
		double ex=wx+(z-min)/(max-min)*(tx-wx);
		double ey=wy+(z-min)/(max-min)*(ty-wy);
		
		double lut=forward?interpolateLut(z, forw):interpolateLut(z, back);

		TwoWayLutEditorGraph.Node n = new TwoWayLutEditorGraph.Node(0.0, 0.0);
		
		// Mirrors the applyLut branching: a positive backlash offsets y, a zero or negative one
		// offsets x.
		if (backlash>0.0) {
			n.x=ex;
			
			if (forward) {
				n.y=ey+lut+backlash;
			} else {
				n.y=ey+lut-backlash;
			}
		} else {
			n.y=ey;
			
			if (forward) {
				n.x=ex-lut-backlash;
			} else {
				n.x=ex-lut+backlash;
			}
		}
		
		return n;
	}
}
