/*
 * Represents one motor position in increments, together with its range, its metric calibration and
 * its goto settings. The position and the active flag live in replaceable IntModel and BoolModel
 * objects. A single listener on both turns any change into an Observable notification. Conversion
 * to millimetres goes through the lookup table when one is set, and otherwise interpolates between
 * the increment range and the metric range. setValue bounds every write by the current range. The
 * tweak flag shifts the motor id and the normalized value, and forces the motor active.
 */
package tsx.control;

import com.j3d.generics.utils.MetricUnit;
import com.j3d.generics.utils.Utils;
import com.j3d.model.BoolModel;
import com.j3d.model.IntModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.model.motor.MotorModel;
import com.j3d.model.simple.SimpleBoolModel;
import com.j3d.model.simple.SimpleIntModel;

import java.util.Observable;

import tsx.calibration.TsxData;
import tsx.calibration.TsxMetricLookupTable;
import tsx.calibration.TsxMetricValue;

/**
 * Class representing a 16-bit motor value.  This can be a normal or tweaked value.
 */
public final class TsxMotorValue extends Observable implements MotorModel {

    private static final int DEFAULT_MINIMUM = 0;
    /**
     * Largest unsigned 16-bit value. setMinValue and setMaxValue clip into 0..65535.
     */
    private static final int DEFAULT_MAXIMUM = 65535;
    private static final int DEFAULT_VALUE = 0;
    private static final int DEFAULT_INT_PLACES = 1;
    private static final int DEFAULT_DEC_PLACES = 2;
    private static final int DEFAULT_PARAM = 64;

    private MotorIdentifier id;
    private boolean tweak;
    private IntModel value;
    private BoolModel active;
    private GotoSpeedEnum mode;

    @Override
    public String toString(){
        return id.getName() + ": " + value.getValue();
    }
    
    private int param = DEFAULT_PARAM;

    private int minValue = DEFAULT_MINIMUM;
    private int maxValue = DEFAULT_MAXIMUM;
    /**
     * Infinite defaults mean getIncrementVal rejects no metric value until real bounds are set.
     */
    private double minMetricValue = Double.NEGATIVE_INFINITY;
    private double maxMetricValue = Double.POSITIVE_INFINITY;
    private TsxMetricLookupTable metricLUT = null;

    /*-------------------- Constructors -----------------------------*/

    public TsxMotorValue() {
    // Default motor: inactive, range 0..65535, no lookup table.
    this(new MotorIdentifier(), DEFAULT_PARAM, new SimpleIntModel(DEFAULT_VALUE), new SimpleBoolModel(false),
         DEFAULT_MINIMUM, DEFAULT_MAXIMUM, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, null);
    }

    public TsxMotorValue(IntModel value, BoolModel active, int min, int max, boolean tweak) {
    this(new MotorIdentifier(), DEFAULT_PARAM, value, active, min, max, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, null);
    // Runs after the main constructor, so setting tweak to true writes true into the supplied
    // active model, which notifies observers.
    setTweak(tweak);
    }

    public TsxMotorValue(MotorIdentifier id, int velocity, IntModel value, BoolModel active,
               int minValue, int maxValue,
               double minMetricValue, double maxMetricValue,
               TsxMetricLookupTable metric) {
    this.id = new MotorIdentifier(id);
    this.param = velocity;
    // Called during construction while value and active are still null. The null checks in
    // removeListeners and addListeners cover that case, and modelListener is already initialized
    // by then.
    setValueModel(value);
    setActiveModel(active);

    // Assigned directly, so unlike setMinValue and setMaxValue these are not clipped to 0..65535.
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.minMetricValue = minMetricValue;
    this.maxMetricValue = maxMetricValue;
    this.metricLUT = metric;
    this.mode = GotoSpeedEnum.GOTO_VELOCITY;

    }

    public void setMode(GotoSpeedEnum mode) { this.mode = mode; }
    public GotoSpeedEnum getMode() { return mode; }

    /**
     * @return easy comparison value for overlapping metrics
     */
    public int getPriority() {
  // Front and back rails share a weight. The remaining weights are distinct powers of two, so sums
  // over different rails stay distinguishable.
  int priority;
  switch(getRail()) {
    case Focus: priority = 1; break;
    case Iris: priority = 2; break;
    case Zoom: priority = 4; break;
    case Front3D:
    case Back3D:
          priority = 8; break;
    case FrontHP:
    case BackHP:
          priority = 16; break;
    default: { priority = 0;
         System.err.println("Unknown Rail in getPriority");
       }
  }
  return priority;
    }

    /*-------------------- Normal / Tweak -----------------------------*/

    /**
     * Returns true if this motor is a tweak motor
     */
    public boolean isTweak() { return tweak; }

    /**
     * Sets this motor to be a normal or tweak motor
     * If this motor is a tweak motor, then it will always be active
     */
    public void setTweak(boolean tweak) {
    // Activates before storing the flag, so the active model is already true when tweak becomes
    // visible.
    if (tweak) setActive(true);
    this.tweak = tweak;
    }

    public String getName() { return id.getName(); }
    public void setName(String name) { id.setName(name); }

    public TsxData.MotorEnum getRail() { return id.getRail(); }
    public void setRail(TsxData.MotorEnum rail) { id.setRail(rail); }

    public TsxData.MotorTypeEnum getType() { return id.getEye(); }
    public String getTypeString() { return getType().toString(); }
    public void setType(TsxData.MotorTypeEnum type) { id.setEye(type); }
    public void setType(String type) { setType(TsxData.MotorTypeEnum.fromString(type)); }

    public int getGotoParam() { return param; }
    public void setParam(int param) { this.param = param; }

    public int getValue() { return value.getValue().intValue(); }
    
    /**
     * If we want to get 0xffff, then we need to check if it is tweak. Returns positive number anyway.
     * Needed to continue class being positive numbered values.
     */
    public int getNormalizedValue() {
        // Shifts tweak values up by 32768, so a stored 0 on a tweak motor reads as 32768. Normal
        // motors are returned unchanged.
        return value.getValue().intValue() + (tweak ? 32768 : 0);
    }

    /**
     * Normal and tweak motors with the same identifier get different ids. An identifier of 2 gives
     * 8 for a normal motor and 22 for a tweak motor.
     */
    public int getMotorId() { return id.toInt() + (tweak ? 20 : 6); }

    public MotorIdentifier getId() { return id; }
    public void setId(MotorIdentifier id) { this.id = id; }

    /*------------------- Metric Conversion ---------------------------*/

    /**
     * Convert this metric value to incs for this motor
     */
    public int getIncrementVal(TsxMetricValue metricValue) {
        // Always maps through the linear min and max, even when a lookup table is set.
        // Integer.MIN_VALUE marks a value outside the metric range, so callers must test for it
        // before using the result.
        double metricMM = metricValue.getValue(MetricUnit.mm);
        if (metricMM < getMinMetricValue() || metricMM > getMaxMetricValue()) {
            return Integer.MIN_VALUE;
        }

        // Rounds rather than truncates, so a result of 1234.6 becomes 1235.
        return (int) Math.round(Utils.interpolateLinear(metricMM,
                              getMinMetricValue(), getMaxMetricValue(),
                              getMinValue(), getMaxValue()));
    }

    /**
     * Get value in millimeters
     *      get inc value of this motor
     *      interpolate between min & max to find the corresponding metric value
     */
    public double getMetric() {
    double result = Double.NaN;
    // The lookup table takes precedence. Linear interpolation between the two ranges is used only
    // when no table is set.
    if (metricLUT != null) {
        result = metricLUT.getMetric(getValue());
    } else {
        result = Utils.interpolateLinear(getValue(),
                             getMinValue(), getMaxValue(),
                             getMinMetricValue(), getMaxMetricValue());
    }
    return result;
    }

    public TsxMetricValue getMetricValue() {
    if (metricLUT != null) return metricLUT.getMetricValue(getValue());

    // Same linear fallback as getMetric, wrapped as a value in millimetres.
    return new TsxMetricValue(Utils.interpolateLinear(getValue(),
                              getMinValue(), getMaxValue(),
                              getMinMetricValue(), getMaxMetricValue()),
                  MetricUnit.mm);
    }

    public String getMetricValString() {
    return getMetricValString(DEFAULT_INT_PLACES, DEFAULT_DEC_PLACES);
    }

    public String getMetricValString(int intPlaces, int decPlaces) {
    String result = null;

    // The table formats its own value. Otherwise the linear result from getMetric is formatted in
    // millimetres.
    if (metricLUT != null) {
        result = metricLUT.getMetricString(getValue(), intPlaces, decPlaces);
    } else {
        result = TsxData.makeMetricValue(getMetric(), MetricUnit.mm, intPlaces, decPlaces);
    }
    return result;
    }

    /*-------------------- Merge Interface -----------------------------*/
    public void setValue(int val){
         // Every write, including corrections from TsxMotorLimitPair, passes through Utils.clip
         // against the current min and max. A later range change therefore affects only later
         // writes.
         value.setValue(Utils.clip(val, getMinValue(), getMaxValue()));
    }
    
    public int getMinValue() { return minValue; }
    /**
     * Clipped only to the 16-bit bounds, not checked against the current maximum.
     */
    public void setMinValue(int minValue) { this.minValue = Utils.clip(minValue, DEFAULT_MINIMUM, DEFAULT_MAXIMUM); }

    public int getMaxValue() { return maxValue; }
    public void setMaxValue(int maxValue) { this.maxValue = Utils.clip(maxValue, DEFAULT_MINIMUM, DEFAULT_MAXIMUM); }

    public double getMinMetricValue() { return minMetricValue; }
    public void setMinMetricValue(double minMetricValue) { this.minMetricValue = minMetricValue; }

    public double getMaxMetricValue() { return maxMetricValue; }
    public void setMaxMetricValue(double maxMetricValue) { this.maxMetricValue = maxMetricValue; }

    public double getIncToMmValue() {
        // Millimetres per increment from the linear calibration; the lookup table is not used. A
        // metric range of 0..500 over increments 0..50000 gives 0.01. A zero-width increment range
        // returns 0.0 instead of dividing by zero.
        double a = (getMaxMetricValue() - getMinMetricValue());
        double b = (getMaxValue() - getMinValue());
        return (b == 0) ? 0.0 : (a / b);
    }

    public TsxMetricLookupTable getMetricLUT() { return metricLUT; }
    public void setMetricLUT(TsxMetricLookupTable metric) { this.metricLUT = metric; }

    /*-------------------- Active State -----------------------------*/

    public boolean isActive() { return active.getValue().booleanValue(); }
    public void setActive(boolean active) { this.active.setValue(active); }

    public BoolModel getActiveModel() { return active; }
    public final void setActiveModel(BoolModel model) {
    // Detaches the listener from both current models before swapping, so the replaced model stops
    // notifying. It is then attached to both models again.
    removeListeners();
    active = model;
    addListeners();
    }

    /*------------------- Value Usage ---------------------------*/

    public IntModel getValueModel() { return value; }
    public final void setValueModel(IntModel model) {
    removeListeners();
    value = model;
    addListeners();
    }

    /*------------------- Listeners ---------------------------*/

    private void removeListeners() {
    if (value != null) value.removeListener(modelListener);
    if (active != null) active.removeListener(modelListener);
    }

    private void addListeners() {
    if (value != null) value.addListener(modelListener);
    if (active != null) active.addListener(modelListener);
    }

    private final ModelListener modelListener = new ModelListener() {
      // setChanged must precede notifyObservers, or Observable sends nothing. Value and active
      // changes arrive as the same argument-less notification.
      public void valueChanged(Model source, boolean updated) {
      setChanged();
      notifyObservers();
      }
    };

    void copySettings(TsxMotorValue value) {
        // Copies configuration only; the value and active models and their listener stay as they
        // are. The identifier and lookup table are assigned by reference, so both motors share
        // them.
        id = value.id;
        maxMetricValue = value.maxMetricValue;
        maxValue = value.maxValue;
        metricLUT = value.metricLUT;
        minMetricValue = value.minMetricValue;
        minValue = value.minValue;
        mode = value.mode;
        param = value.param;
        tweak = value.tweak;
    }
}
