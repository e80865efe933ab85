package tsx.utility;

/**
 * Class for printing and managing stop values 
 * 
 *
 */
public class FractionalIris {
	/**
	 * Class for storage of fractional stops
	 * 
	 *
	 */
	public static class FractionalIrisValue {
		/**
		 * The whole-number stop value
		 */
		public double stop;
		/**
		 * Fractional part in range 0-1
		 */
		public double fract;
		
		/**
		 * CTor
		 * @param stopValue
		 * @param fractValue
		 */
		public FractionalIrisValue(double stopValue, double fractValue) {
			stop  = stopValue;
			fract = fractValue;
		}
	}
	
	/**
	 * The real world iris value
	 */
	private double value;
	
	/**
	 * List of string representation of all whole-number stops
	 */
	private final static String[] stopstrings = {
		"1",  "1.4", "2", "2.8", "4", 
		"5.6", "8",   "11", "16",  "22",
		"32"
	};
	
	/**
	 * Maximum stop value
	 */
	private final static double MAX_STOP = 32.0;
	
	/**
	 * Minimum stop value
	 */
	private final static double MIN_STOP = 1.0;
	
	/**
	 * C'Tor with real iris value.
	 * 
	 * @param realValue
	 */
	public FractionalIris(double realValue) {
		value = realValue;
	}
	
	/**
	 * C'Tor with expression as string.
	 * 
	 * @param iris
	 */
	public FractionalIris(final String iris) {
		this(parseFractionalIris(iris));
	}
	
	/**
	 * C'Tor with stop and fractional value
	 * @param fiValue
	 */
	public FractionalIris(FractionalIrisValue fiValue) {
		this(decimalIrisValue(fiValue));
	}

	/**
	 * Base c'tor T1.0
	 */
	public FractionalIris() {
		this(1.0);
	}

	/**
	 * @return the real iris value
	 */
	public double getValue() {
		return value;
	}
	
	/**
	 * Set the real iris value
	 * 
	 * @param value the value to set
	 */
	public void setValue(double value) {
		this.value = value;
	}

	/**
	 * Get the whole-number stop value
	 * 
	 * @return
	 */
	public double getStop() {
		return fractionalIrisValue(value).stop;
	}
	
	/**
	 * Get fractional part in range 0 to 1
	 * 
	 * @return
	 */
	public double getFract() {
		return fractionalIrisValue(value).fract;
	}
	
	/**
	 * 
	 * @return fractional representation with stop and fractional value
	 */
	public FractionalIrisValue getFractionalIrisValue() {
		return fractionalIrisValue(value);
	}
	
	@Override
	public String toString() {
	    return printFractionalIris(value);
	}

	private static double getStop(int stopnum) {
		return Math.sqrt(Math.pow(2, stopnum));
	}
	
	private static int getStopNum(double stop) {
		// Stop number n satisfies stop = sqrt(2^n), so n = log2(stop^2); for 2.8, log2(7.84) is
		// about 2.97, floored to 2, which here the rounding below does not apply to.
		return (int)Math.floor((Math.log(stop*stop)/Math.log(2)));
	}
	/**
	 * Converts a real iris value to stop and fractional representation
	 *  
	 * @param irisValue the iris value to convert
	 * @return the representation with stop and fractional part
	 */
	public static FractionalIrisValue fractionalIrisValue(double irisValue) {
	    FractionalIrisValue iris;
	    
        // Values at or below 1 and at or above 32 are clamped with no fraction.
        if (irisValue <= MIN_STOP) {
            iris = new FractionalIrisValue(MIN_STOP, 0.0);
        }
        else if (irisValue >= MAX_STOP) {
            iris = new FractionalIrisValue(MAX_STOP, 0.0);
        }
        else {            
            // Stops on a log2 scale of the squared value; 2.0 gives exactly 2.0, i.e. stop number
            // 2.
            double tL = ((Math.log(irisValue*irisValue)) / Math.log(2));

            int   stopnum = (int)Math.floor(tL);
            double fract    = tL - stopnum;
            // Fractions of 0.95 or more round up to the next whole stop, so 0.95 of a stop never
            // prints as "/9".
            if (fract >= 0.95) {
                ++stopnum;
                fract = 0;
            }
            iris =  new FractionalIrisValue(getStop(stopnum),  fract);  
        }
        return iris;
	}
	
	private static String getStopString(double stopnum) {
		int idx = getStopNum(stopnum);
		// Clamps the index into stopstrings, keeping results between "1" and "32".
		if (idx < 0) idx = 0;
		if (idx >= stopstrings.length) idx = stopstrings.length-1;
		return stopstrings[idx];
	}
	
	public static double decimalIrisValue(FractionalIrisValue irisValue) {
		int numstop = (int)Math.round(Math.log(irisValue.stop*irisValue.stop)/Math.log(2));
		// The inverse of fractionalIrisValue: stop 2.0 with fract 0.5 gives sqrt(2^1.5), about
		// 1.68.
		double stop = numstop + irisValue.fract;
		return Math.sqrt(Math.pow(2.0, stop));
	}
	
	public static double parseFractionalIris(String irisStr) throws NumberFormatException {
		double getal = 0.0;

        System.err.println("Not implemented: parseFractionalIris");
	    return getal;
	}
	
	/**
	 * Prints the real iris value as string representation with stop and fractional part in 1/10
	 * 
	 * @param irisValue the real iris value
	 * @return the string representation, e.g. "T2.8 /5"
	 */
	public static String printFractionalIris(double irisValue) {
		FractionalIrisValue fract =  fractionalIrisValue(irisValue); 
		// Tenths are truncated, so fract 0.57 prints as "/5".
		return String.format("T%s /%d", getStopString(fract.stop),(int)Math.floor(fract.fract*10));  
	}
}
