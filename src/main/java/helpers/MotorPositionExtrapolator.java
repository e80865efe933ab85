package helpers;

/** Supplies converter methods to translate from human interpretable
 *  real world units to motor positions.
 *
 */
public class MotorPositionExtrapolator {
	private static final int XMAX = 65535;
	private static final int XMIN = 0;

	private int[] focusCurve;
	private int[] irisCurve;
	private int[] zoomCurve;

	private int minIoc = -1;
	private int maxIoc = -1;
	private int minCvd = -1;

	/**
	 * ya0/ya1 are curve indices bracketing the value; y0/y1 their curve values and x0/x1 their
	 * motor positions.
	 */
	private static class NearestNeigbors {
		int ya0 = -1;
		int ya1 = -1;
		int y0 = -1;
		int y1 = -1;
		int x0 = -1;
		int x1 = -1;
	}

	public MotorPositionExtrapolator() {
	}

	public MotorPositionExtrapolator(int[] focusCurve, int[] irisCurve, int[] zoomCurve, int minIax, int maxIax, int minCvd) {
		minIoc = minIax;
		maxIoc = maxIax;
		this.minCvd = minCvd;

		if ((focusCurve == null || focusCurve.length == 0) || (irisCurve == null || irisCurve.length == 0) || (zoomCurve == null || zoomCurve.length == 0)) {
			return;
		}

		this.focusCurve = new int[focusCurve.length];
		System.arraycopy(focusCurve, 0, this.focusCurve, 0, focusCurve.length);

		this.irisCurve = new int[irisCurve.length];
		System.arraycopy(irisCurve, 0, this.irisCurve, 0, irisCurve.length);

		this.zoomCurve = new int[zoomCurve.length];
		System.arraycopy(zoomCurve, 0, this.zoomCurve, 0, zoomCurve.length);
	}

	public void clearCurves() {
		this.focusCurve = null;
		this.irisCurve = null;
		this.zoomCurve = null;
	}

	private static int getMotorPosition(int[] src, int y) {
		int xPos = -1;

		if ( src == null || src.length == 0 ) {
			return -1;
		}

		// Values at or beyond the curve ends clamp to the motor range ends before any search.
		if ( y >= src[src.length-1] ) {
			return XMAX;
		}

		if ( y <= src[0] ) {
			return XMIN;
		}

		NearestNeigbors nn = new NearestNeigbors();
		final int samples = src.length;
		nn.ya1 = src.length - 1;
		nn.ya0 = 0;

		// find the two Y-values that surround our Y
		if ( binarySearch(src, y, nn)) {

			// interpolate the motor position
			nn.y0 = src[nn.ya0];
			nn.y1 = src[nn.ya1];

			nn.x0 = calcSampleX((double)XMIN, (double)XMAX, nn.ya0, samples);
			nn.x1 = calcSampleX((double)XMIN, (double)XMAX, nn.ya1, samples);

			// A bracket whose two curve values are equal takes the lower sample's position.
			xPos = (nn.y1 == nn.y0) ? nn.x0 : interpolateXLinear((double)y, nn);
		}

		// return the limited position
		return clipX(xPos);


	}

	/**
	 * Narrows ya0/ya1 toward the two samples around val. Always returns true for a non-empty
	 * array; the mCount guard forces index 0 once the midpoint reaches 1 and stops the loop on the
	 * next such hit.
	 */
	private static boolean binarySearch(int[] src, int val, NearestNeigbors nn) {
		boolean found = false;

		if ( src == null || src.length == 0 ) {
			return found;
		}

		int l = 0;
		int r = src.length - 1;
		int m = 0;
		int mCount = 0;

		while( l < r ){
			m = (r + l)/2;
			if(m == 1){
				mCount++;
			}

			if(mCount == 1){
				m = 0;
			}

			if(mCount > 1){
				break;
			}

			if( val < src[m] ){
				r = m - 1;

				if(nn.ya0 == r){
					nn.ya1 = m;
				}
				else if(nn.ya0 < r){
					nn.ya1 = r;
				}
			}
			else if( val > src[m] )
			{
				l = m + 1;

				if(l < nn.ya1){
					nn.ya0 = l;
				}
				else if(l == nn.ya1){
					nn.ya0 = m;
				}
			}
			else {
				// An exact hit brackets with the next sample, so interpolation returns the
				// sample's own position.
				nn.ya0 = m;
				nn.ya1 = m + 1;
				break;
			}
		}

		found = true;

		return found;
	}

	private static int interpolateXLinear(double y, NearestNeigbors nn) {

		double dst_y_y0 = y - (double)nn.y0;
		double dst_y1_y0 = (double)nn.y1 - (double)nn.y0;
		double dst_x1_x0 = (double)nn.x1 - (double)nn.x0;

		// Rounds up, so a value between samples maps to the next higher whole motor position.
		return (int)Math.ceil((dst_y_y0 * dst_x1_x0) / dst_y1_y0 + (double)nn.x0);
	}

	private static int clipX(int xPos) {
		if ( xPos > XMAX ) {
			return XMAX;
		}

		if ( xPos < XMIN ) {
			return XMIN;
		}

		return xPos;
	}

	private static int calcSampleX(double xMin, double xMax, int index, int samples) {
		// Index of n samples spread evenly: with 5 samples, index 1 gives round(65535/4) = 16384.
		return (int)Math.round(xMin + index * (xMax-xMin) / (double)(samples - 1));
	}

	/** Get the mapping of the specified lens value to the corresponding motor position.
	 *
	 * @param curve the lens parameter to find the motor position for
	 * @param val the value of the entity for the corresponding motor
	 * @return the motor position that corresponds to the specified lens property
	 */
	public int getMotorPosition(LensUtils.LensValsEnum curve, double val) {
		int src[];

		switch(curve) {
		case Focus: { src = focusCurve; } break;
		case Iris: { src = irisCurve; } break;
		case Zoom: { src = zoomCurve; } break;
		// Interaxial and convergence use the stored limits rather than curves; while a needed
		// limit is unset the result is -1.
		case Interaxial: { return (minIoc != -1 && maxIoc != -1)?LensUtils.convertIaxMetaToMotor(val, minIoc, maxIoc):minIoc; }
		case ConvDist: { return (minCvd != -1)?LensUtils.convertCvdMetaToMotor(val, minCvd):minCvd; }
		default: { src = null; }
		}

		if ( src == null || src.length == 0 ) {
			return -1;
		}

		// The value is truncated to an int before lookup, so fractional parts are lost.
		return getMotorPosition(src, (int)val);
	}

	/** Set the local lens parameter curves.
	 *
	 * @param focusCurve The current focus curve
	 * @param irisCurve The current iris curve
	 * @param zoomCurve The current zoom curve
	 */
	public void setCurves(int[] focusCurve, int[] irisCurve, int[] zoomCurve) {
		// Curves are cleared first, so passing any null or empty curve leaves all three unset and
		// later lookups return -1.
		clearCurves();

		if ( focusCurve == null || focusCurve.length == 0 || irisCurve == null || irisCurve.length == 0 || zoomCurve == null || zoomCurve.length == 0 ) {
			return;
		}

		this.focusCurve = new int[focusCurve.length];
		System.arraycopy(focusCurve, 0, this.focusCurve, 0, focusCurve.length);

		this.irisCurve = new int[irisCurve.length];
		System.arraycopy(irisCurve, 0, this.irisCurve, 0, irisCurve.length);

		this.zoomCurve = new int[zoomCurve.length];
		System.arraycopy(zoomCurve, 0, this.zoomCurve, 0, zoomCurve.length);

	}

	public void setMinInteraxial(int val) {
		minIoc = val;
	}

	public void setMaxInteraxial(int val) {
		maxIoc = val;
	}

	public void setMinConvergence(int val) {
		minCvd = val;
	}
}
