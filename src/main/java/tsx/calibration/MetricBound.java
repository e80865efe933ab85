/*
 * Holds a numeric bound together with a text label, defaulting to 0 and "--" when neither is
 * given. The copy constructor reads both values from another instance through its getters.
 */
package tsx.calibration;

public class MetricBound
{


	public static final String DEFAULT_BOUND_TXT = "--";

	private static final double DEFUALT_VAL = 0;

	private double bound;
	private String boundTxt;

	public MetricBound()
	{
		this(DEFUALT_VAL, DEFAULT_BOUND_TXT);
	}

	/**
	 * 
	 * @param val
	 *            the bound value; DEFAULT_BOUND_TXT is used as text
	 */
	public MetricBound(double val)
	{
		this(val, DEFAULT_BOUND_TXT);
	}

	/**
	 * 
	 * @param val
	 * @param valTxt
	 */
	public MetricBound(double val, String valTxt)
	{
		this.bound = val;
		this.boundTxt = valTxt;
	}

	public MetricBound(MetricBound bounds)
	{
		// A null source copies the defaults instead of throwing, giving a bound of 0 and the text
		// "--".
		if (bounds == null)
			bounds = new MetricBound();

		bound = bounds.getBound();
		boundTxt = bounds.getBoundTxt();

	}

	public double getBound()
	{
		return bound;
	}

	public void setBound(double upperBound)
	{
		this.bound = upperBound;
	}

	public String getBoundTxt()
	{
		return boundTxt;
	}

	public void setBoundTxt(String upperTxt)
	{
		this.boundTxt = upperTxt;
	}
}
