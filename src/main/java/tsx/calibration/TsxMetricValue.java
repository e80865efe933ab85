package tsx.calibration;

import com.j3d.generics.utils.MetricUnit;
import com.j3d.model.AbstractMetricModel;
import com.j3d.model.MetricModelListener;
import com.j3d.model.ModelListener;

import java.util.LinkedList;
import java.util.List;

import tsx.utility.FractionalIris;

/**
 * Metric value with a unit, optional display bounds and change listeners.
 */
public class TsxMetricValue extends AbstractMetricModel {
	double value;

	MetricBound upperBound, lowerBound;

	final List<ModelListener> listeners;

	public TsxMetricValue() {
		this(0.0, MetricUnit.mm);
	}

	public TsxMetricValue(TsxMetricValue metricValue) {
		// Goes through float, so the copy can lose precision compared with the source's double
		// value.
		this(metricValue.getValue().floatValue(), metricValue.getUnit());
		// Bound objects are shared with the source, not copied, so setLowerBound(double, String)
		// on one changes both.
		this.upperBound = metricValue.getUpperBound();
		this.lowerBound = metricValue.getLowerBound();
	}

	/**
	 * Creates an instance of TsxMetricValue class based on value constructors from
	 * units definitions <code> MetricUnit </code> and <code> TsxData </code>
	 *
	 * @param value
	 */
	public TsxMetricValue(String value) {
		this(TsxData.parseValue(value), TsxData.parseUnit(value));
	}

	/**
	 * Creates an instance of TsxMetricValue class using constructor from
	 * class <code> AbstractMetricModel </code> based on primitive datatypes.
	 *
	 * @param value
	 * @param unit
	 */
	public TsxMetricValue(double value, MetricUnit unit) {
		super(unit);
		this.value = value;
		this.listeners = new LinkedList<>();
	}

	/**
	 * Creates an instance of TsxMetricValue class using string as a parameter
	 * for metric unit.
	 *
	 * @param value
	 * @param unit string representation of a metric unit.
	 */
	public TsxMetricValue(double value, String unit) {
		this(value, MetricUnit.fromString(unit));
	}

	public TsxMetricValue add(TsxMetricValue md) {
		double result = this.getValue() + md.getValue(this.getUnit());
		return new TsxMetricValue(result, this.getUnit());
	}

	public void setBounds(double min, double max, String minTxt, String maxTxt) {
		upperBound = new MetricBound(max, maxTxt);
		lowerBound = new MetricBound(min, minTxt);
	}

	public void setBounds(MetricBound max, MetricBound min) {
		// Null clears that bound; a non-null bound is copied so the caller's object stays
		// separate.
		lowerBound = min == null ? min : new MetricBound(min);
		upperBound = max == null ? max : new MetricBound(max);
	}

	public MetricBound getLowerBound() {
		return lowerBound;
	}

	public MetricBound getUpperBound() {
		return upperBound;
	}

	public void setLowerBound(double min, String minTxt) {
		// Updates the existing bound in place when one exists, which also affects any value
		// sharing that bound.
		if (lowerBound == null) {
			lowerBound = new MetricBound(min, minTxt);
		} else {
			lowerBound.setBound(min);
			lowerBound.setBoundTxt(minTxt);
		}
	}

	public void setLowerBound(MetricBound mb) {
		lowerBound = new MetricBound(mb);
	}

	public void setUpperBound(double max, String maxTxt) {
		if (upperBound == null) {
			upperBound = new MetricBound(max, maxTxt);
		} else {
			upperBound.setBound(max);
			upperBound.setBoundTxt(maxTxt);
		}
	}

	public void setUpperBound(MetricBound mb) {
		upperBound = new MetricBound(mb);
	}

	public boolean hasLowerBound() {
		return lowerBound != null;
	}

	public boolean hasUpperBound() {
		return upperBound != null;
	}

	public void clearUpperBound() {
		upperBound = null;
	}

	public void clearLowerBound() {
		lowerBound = null;
	}

	public void clearBounds() {
		lowerBound = null;
		upperBound = null;
	}

	/**
	 * Gets value for metric class in unit representation of itself.
	 */
	@Override
	public Float getValue() {
		// Narrows the stored double to float on every read.
		return (float) value;
	}

	/**
	 * Gets the value of metric class in specified unit parameter
	 *
	 * @param unit specified unit for display
	 */
	public double getValue(MetricUnit unit) {
		return MetricUnit.convertUnit(this.getValue(), this.getUnit(), unit);
	}

	public TsxMetricValue convertTo(MetricUnit newUnit) {
		return new TsxMetricValue(this.getValue(newUnit), newUnit);
	}

	/**
	 * Sets the value of metric class in unit representation of itself.
	 *
	 * @param newValue
	 */
	@Override
	public void setValue(Float newValue) {
		setValue(newValue.doubleValue());
	}

	/**
	 * Listeners are only notified on a real change, and always with isNumberValid false.
	 */
	public void setValue(double newValue) {
		if (value != newValue) {
			value = newValue;
			notifyListeners(false);
		}
	}

	public void setValue(String newValue) {
		setValueInUnit((float) TsxData.parseValue(newValue),
			TsxData.parseUnit(newValue));
	}

	public void setValue(TsxMetricValue newValue) {
		// Reads the raw field in the other value's own unit, so setValueInUnit can convert it.
		setValueInUnit((float) newValue.value, newValue.getUnit());
	}

	/**
	 * Gets unit representation in string format.
	 */
	public String getUnitString() {
		return this.getUnit().toString();
	}

	/**
	 * Sets the value of metric class unit in unit representation in a string
	 *
	 * @param newUnit
	 */
	public void setUnit(String newUnit) {
		setUnit(MetricUnit.fromString(newUnit));
	}

	/**
	 * Returns the text to show instead of the number, or null to show the number itself. Negative
	 * values take priority as "--". When both bounds are exceeded, the lower bound text wins
	 * because it is checked last.
	 */
	private String checkForBounds() {
		String txt = null;

		// leave with "--" if value is < 0.0
		// This just allows us to send a text string "--"
		// to our meter instead of a number
		if (getValue() < 0) {
			return "--";
		}

		// check upper and lower bounds
		if (upperBound != null
			&& upperBound.getBound() < getValue()) {
			txt = upperBound.getBoundTxt();
		}
		if (lowerBound != null
			&& lowerBound.getBound() > getValue()) {
			txt = lowerBound.getBoundTxt();
		}

		return txt;
	}

	/**
	 * Converts the value to string format in a form of metric value and unit
	 * representation.
	 */
	@Override
	public String toString() {
		String txt = checkForBounds();
		// if text is still null use the value for text display
		if (txt == null) {
			txt = TsxData.makeMetricValue(getValue(), getUnit());
		}
		return txt;
	}
	
	public String toString(int intPlaces, int decPlaces) {
		String txt = checkForBounds();
		// if text is still null use the value for text display
		if (txt == null) {
			txt = TsxData.makeMetricValue(getValue(), getUnit(), intPlaces, decPlaces);
		}
		return txt;
	}

	public String toIrisString() {
		return FractionalIris.printFractionalIris(getValue());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TsxMetricValue) {
			TsxMetricValue m = (TsxMetricValue) obj;
			// Also compares the double field, so equal values must use the same unit as far as the
			// superclass checks.
			return super.equals(obj) && m.value == this.value;
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 83 * hash
			+ (int) (Double.doubleToLongBits(this.value)
			^ (Double.doubleToLongBits(this.value) >>> 32));
		hash = 83 * hash + super.hashCode();
		return hash;
	}

	private void notifyListeners(boolean isNumberValid) {
		for (ModelListener l : listeners) {
			l.valueChanged(this, isNumberValid);
		}
	}

	@Override
	public void addListener(ModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListener(ModelListener l) {
		listeners.remove(l);
	}

	/**
	 * Only listeners that are MetricModelListener get the unit change.
	 */
	public void notifyUnitListeners() {
		for (ModelListener l : listeners) {
			if (l instanceof MetricModelListener) {
				MetricModelListener ml = (MetricModelListener) l;
				ml.unitChanged(this, this.getUnit());
			}
		}
	}
}
