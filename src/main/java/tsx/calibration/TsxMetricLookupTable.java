/*
 * Maps integer increments to metric values and back by piecewise interpolation over two parallel
 * lists, and renders the results as text. Both directions share one private routine that swaps
 * which list is the reference axis: getMetric looks up in increments and reads metrics,
 * getIncrement does the reverse. The inf and closed thresholds only change how metric values are
 * printed, never how they are interpolated. The two lists must have the same length and sorted
 * reference values for the lookup to return values from the lists.
 */
package tsx.calibration;

import com.j3d.generics.utils.MetricUnit;
import com.j3d.generics.utils.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TsxMetricLookupTable {
	MetricUnit unit;
	double inf;
	double closed;
	List<Integer> increments;
	/**
	 * Parallel to increments: entry i is the metric for increment i.
	 */
	List<Double> metrics;

	public TsxMetricLookupTable() {
		this(MetricUnit.mm, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, new Vector<Integer>(), new Vector<Double>());
	}

	/**
	 * Copies both lists into new Vectors, so later edits to one table's lists do not show in the
	 * other.
	 */
	public TsxMetricLookupTable(TsxMetricLookupTable controller) {
		this(controller.getUnit(), controller.getInf(), controller.getClosed(), new Vector<>(controller.getIncrements()), new Vector<>(controller.getMetrics()));
	}

	/**
	 * With inf and closed both at positive infinity, only an infinite metric passes isClosed, and
	 * it prints as "closed".
	 */
	public TsxMetricLookupTable(MetricUnit unit, List<Integer> increments, List<Double> metrics) {
		this(unit, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, increments, metrics);
	}

	public TsxMetricLookupTable(String unit, List<Integer> increments, List<Double> metrics) {
		this(unit, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, increments, metrics);
	}

	/**
	 * Stores the given lists by reference, so later edits by the caller change this table.
	 */
	public TsxMetricLookupTable(MetricUnit unit, double inf, double closed, List<Integer> increments, List<Double> metrics) {
		this.unit = unit;
		this.inf = inf;
		this.closed = closed;
		this.increments = increments;
		this.metrics = metrics;
	}

	public TsxMetricLookupTable(String unit, double inf, double closed, List<Integer> increments, List<Double> metrics) {
		this.unit = MetricUnit.fromString(unit);
		this.inf = inf;
		this.closed = closed;
		this.increments = increments;
		this.metrics = metrics;
	}

	public MetricUnit getUnit() {
		return unit;
	}

	public String getUnitString() {
		return this.getUnit().toString();
	}

	public void setUnit(MetricUnit unit) {
		this.unit = unit;
	}

	public void setUnit(String unit)
	{
		setUnit(MetricUnit.fromString(unit));
	}

	public double getInf() {
		return inf;
	}

	public void setInf(double inf) {
		this.inf = inf;
	}

	/**
	 * Inclusive test: a value equal to the threshold counts as inf.
	 */
	public boolean isInf(double value)
	{
		return this.getInf() <= value;
	}

	public double getClosed() {
		return closed;
	}

	public void setClosed(double closed) {
		this.closed = closed;
	}

	public boolean isClosed(double value)
	{
		return this.getClosed() <= value;
	}

	/**
	 * Rounds the interpolated increment half-up before narrowing, so 12.5 becomes 13.
	 */
	public int getIncrement(double value) {
		return (int) Math.round(interpolate(value, this.getMetrics(), this.getIncrements()));
	}

	public String getIncrementString(double value)
	{
		return Integer.toString(getIncrement(value));
	}

	public List<Integer> getIncrements() {
		return increments;
	}

	public void setIncrements(List<Integer> increments) {
		this.increments = increments;
	}

	public String getIncrementsString()
	{
		return Utils.makeString(getIncrements());
	}

	public double getMetric(int value) {
		return interpolate(value, this.getIncrements(), this.getMetrics());
	}

	public TsxMetricValue getMetricValue(int value) {
		return new TsxMetricValue(this.getMetric(value), this.getUnit());
	}

	public String getMetricString(int value)
	{
		String result;
		double d = getMetric(value);
		// Checked before isInf, so a value that passes both thresholds prints as "closed".
		if(isClosed(d))
		{
			result = "closed";
		}
		else if(isInf(d))
		{
			result = "inf";
		}
		else
		{
			result = TsxData.makeMetricValue(d, this.getUnit());
		}

		return result;
	}

	public String getMetricString(int value, int intPlaces, int decPlaces)
	{
		String result;
		double d = getMetric(value);
		if(isClosed(d))
		{
			result = "closed";
		}
		else if(isInf(d))
		{
			result = "inf";
		}
		else
		{
			result = TsxData.makeMetricValue(d, this.getUnit(), intPlaces, decPlaces);
		}
		return result;
	}

	public List<Double> getMetrics() {
		return metrics;
	}

	public void setMetrics(List<Double> metrics) {
		this.metrics = metrics;
	}

	/**
	 * Joins the entries with single spaces; trim drops the trailing one, and an empty list gives
	 * "".
	 */
	public String getMetricsString()
	{
		String result = new String("");
		for(Iterator<Double> iter = this.getMetrics().iterator(); iter.hasNext();)
		{
			Double value = iter.next();
			if(isClosed(value))
			{
				result += "closed";
			}
			else if(isInf(value))
			{
				result += "inf";
			}
			else
			{
				result += Double.toString(value.doubleValue());
			}
			result += " ";
		}
		return result.trim();
	}

	/**
	 * Finds value on the refList axis and returns the matching point on the getList axis. Throws
	 * on an empty refList. The first and last entries are taken as the bounds, and values outside
	 * them clamp to the end entries of getList. For example, increments [0, 100] with metrics
	 * [1.0, 3.0] give getMetric(150) = 3.0.
	 */
	private double interpolate(double value, List<?> refList, List<?> getList) {
		double result = 0.0;
		double min = 0.0, max = 0.0;

		min = Utils.doubleValue(refList.get(0));
		max = Utils.doubleValue(refList.get(refList.size() - 1));

		if (value <= min) {
			result = Utils.doubleValue(getList.get(0));
		} else if (value >= max) {
			result = Utils.doubleValue(getList.get(getList.size() - 1));
		} else //regular function
		{
			Object[] refArray = refList.toArray();
			Object[] getArray = getList.toArray();
			 
			// Uses the first segment whose ends bracket value. If no segment matches, result stays
			// 0.0.
			for (int i = 0; i < refArray.length - 1; i++) {
				double fValRef = Utils.doubleValue(refArray[i + 0]);
				double cValRef = Utils.doubleValue(refArray[i + 1]);
				 
				double fValGet = Utils.doubleValue(getArray[i + 0]);
				double cValGet = Utils.doubleValue(getArray[i + 1]);
				 
				if (value >= fValRef && value <= cValRef) {
					result = Utils.interpolateLinear(value, fValRef, cValRef, fValGet, cValGet);
					break;
				}
			}
		}
	 
		return result;
	}
}
