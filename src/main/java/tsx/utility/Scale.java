package tsx.utility;

/**
 * Helper class for scale. Pass all three (zero, min and max) {@link Pair} for different units.
 */
public class Scale<T>
{
	private Pair<T>	zero;
	private Pair<T>	min;
	private Pair<T>	max;

	/**
	 * Default constructor for temporary objects.
	 */
	public Scale()
	{
		zero = null;
		min = null;
		max = null;
	}

	/**
	 * Copy constructor taking the values of the given parameter.
	 */
	public Scale(Scale<T> scale)
	{
		// Copies only the references; the Pair objects are shared with the source.
		this(scale.getZero(), scale.getMin(), scale.getMax());
	}

	/**
	 * @param zero
	 * @param min
	 * @param max
	 */
	public Scale(Pair<T> zero, Pair<T> min, Pair<T> max)
	{
		this.zero = zero;
		this.min = min;
		this.max = max;
	}

	/**
	 * @return the max
	 */
	public Pair<T> getMax()
	{
		return max;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(Pair<T> max)
	{
		this.max = max;
	}

	/**
	 * @return the min
	 */
	public Pair<T> getMin()
	{
		return min;
	}

	/**
	 * @param min
	 *            the min to set
	 */
	public void setMin(Pair<T> min)
	{
		this.min = min;
	}

	/**
	 * @return the zero
	 */
	public Pair<T> getZero()
	{
		return zero;
	}

	/**
	 * @param zero
	 *            the zero to set
	 */
	public void setZero(Pair<T> zero)
	{
		this.zero = zero;
	}
}
