/*
 * Holds one lens's name, length and diameter and its focus, iris and zoom lookup tables. Every
 * constructor funnels into initialize, which assigns the six fields as given. Missing values start
 * as fresh empty TsxMetricValue or TsxMetricLookupTable objects. The getters and setters hand out
 * and replace these same references without copying.
 */
package tsx.calibration;

public class TsxLensData {
	private String name;
	private TsxMetricValue length;
	private TsxMetricValue diameter;

	private TsxMetricLookupTable focus;
	private TsxMetricLookupTable iris;
	private TsxMetricLookupTable zoom;

	/**
	 * Every part starts as a new empty object, so the getters return instances rather than null.
	 */
	public TsxLensData(String name) {
		this.initialize(name,
						new TsxMetricValue(),
						new TsxMetricValue(),
						new TsxMetricLookupTable(),
						new TsxMetricLookupTable(),
						new TsxMetricLookupTable());
	}

	/**
	 * Copies references only, so the new object shares its value and table instances with
	 * lensData. A change made to a table through one is seen by the other, and a null lensData
	 * throws NullPointerException.
	 */
	public TsxLensData(TsxLensData lensData) {
		this.initialize(lensData.getName(),
						lensData.getLength(),
						lensData.getDiameter(),
						lensData.getFocus(),
						lensData.getIris(),
						lensData.getZoom());
	}

	/**
	 * The length and diameter text is passed to the TsxMetricValue(String) constructor, and the
	 * three tables start empty.
	 */
	public TsxLensData(String name, String length, String diameter) {
		this.initialize(name,
						new TsxMetricValue(length),
						new TsxMetricValue(diameter),
						new TsxMetricLookupTable(),
						new TsxMetricLookupTable(),
						new TsxMetricLookupTable());
	}

	public TsxLensData(String name,
					   String length,
					   String diameter,
					   TsxMetricLookupTable focus,
					   TsxMetricLookupTable iris,
					   TsxMetricLookupTable zoom) {
		this.initialize(name, new TsxMetricValue(length), new TsxMetricValue(diameter), focus, iris, zoom);
	}

	public TsxLensData(String name, TsxMetricValue length, TsxMetricValue diameter) {
		this.initialize(name,
						length,
						diameter,
						new TsxMetricLookupTable(),
						new TsxMetricLookupTable(),
						new TsxMetricLookupTable());
	}

	/**
	 * Stores the given objects with no copying or null checks, so the caller keeps shared
	 * references to them.
	 */
	public TsxLensData(String name,
					   TsxMetricValue length,
					   TsxMetricValue diameter,
					   TsxMetricLookupTable focus,
					   TsxMetricLookupTable iris,
					   TsxMetricLookupTable zoom) {
		this.initialize(name, length, diameter, focus, iris, zoom);
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TsxMetricValue getLength() {
		return this.length;
	}

	public void setLength(TsxMetricValue length) {
		this.length = length;
	}

	public TsxMetricValue getDiameter() {
		return this.diameter;
	}

	public void setDiameter(TsxMetricValue diameter) {
		this.diameter = diameter;
	}

	public TsxMetricLookupTable getFocus() {
		return this.focus;
	}

	public void setFocus(TsxMetricLookupTable focus) {
		this.focus = focus;
	}

	public TsxMetricLookupTable getIris() {
		return this.iris;
	}

	public void setIris(TsxMetricLookupTable iris) {
		this.iris = iris;
	}

	public TsxMetricLookupTable getZoom() {
		return this.zoom;
	}

	public void setZoom(TsxMetricLookupTable zoom) {
		this.zoom = zoom;
	}

	/**
	 * This is the one place that assigns fields, so a new field must be set here and passed from
	 * each constructor.
	 */
	private void initialize(String name,
							TsxMetricValue length,
							TsxMetricValue diameter,
							TsxMetricLookupTable focus,
							TsxMetricLookupTable iris,
							TsxMetricLookupTable zoom) {
		this.name     = name;
		this.length   = length;
		this.diameter = diameter;
		this.focus    = focus;
		this.iris     = iris;
		this.zoom     = zoom;
	}
}
