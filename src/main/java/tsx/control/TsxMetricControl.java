/*
 * Acts as the central store for six motor control values (integer position plus active and muted
 * flags) and five measured metric values. This object is an Observable whose observers get the
 * changed motor object when a motor changes, and the METRIC_DATA string when metric values change.
 * Metric values arrive through the setters, a checked 16-byte binary packet or a level-2 metadata
 * packet. The packet path also updates the raw input readings and sends a second notification
 * carrying them. The SPC model, set directly or taken from a TsxInfoCollection, picks the upper
 * bounds used for focus, iris and convergence. Construction applies the SPC 5000 bounds until a
 * model is given.
 */
package tsx.control;

import com.j3d.comm.daisy.level2.L2SPCMetadataPacket;
import com.j3d.generics.utils.MetricUnit;
import com.j3d.generics.utils.Utils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import tsx.calibration.MetricBound;
import tsx.calibration.TsxData;
import tsx.calibration.TsxMetricValue;

/**
 * <pre>
 * 
 * Manages calibration and control values for all of the motors.
 * The raw controllable values of focus, iris, zoom, and metics of convergence
 * and interaxial are stored here and used or displayed by the calculated
 * metric values.
 * This class is intended to be the central repository for representing
 * the currently selected and calibration values.
 * The values stored here also represent a stable communication path for
 * reading and setting values for the various and changing motor
 * following routines of the TSX disp device.
 * 
 * </pre>
 * 
 */
public class TsxMetricControl extends Observable {

   /**
    * Property name under which all PropertyChangeListener registrations are filed, so only
    * listeners for this one property are kept.
    */
   public static final String PROP_METRIC = "metric";

   /**
    * Argument passed to notifyObservers whenever metric values change, so observers can tell a
    * metric update from a motor update.
    */
   public static final String METRIC_DATA = "Metric";

   /**
    * Upper bounds with their labels are applied to the focus, iris and convergence metrics by
    * applySPC5kModel. Zoom and interaxial get no bound from this class.
    */
   private static final double SPC5kFocus_MAX = 655.34;
   private static final double SPC5kIris_MAX = 655.35;
   private static final double SPC5kConvergence_MAX = 655.34;

   private static final double SPC7kFocus_MAX = 655.34;
   private static final double SPC7kIris_MAX = 655.35;
   /**
    * The SPC 7000 convergence bound is the only value that differs from the SPC 5000 set.
    */
   private static final double SPC7kConvergence_MAX = 8328.53;

   private static final String INFINITY_TXT = "Infinity";
   private static final String CLOSED_TXT = "Closed";

   /**
    * These control values hold raw integer motor positions and per-motor flags. The TsxMetricValue
    * fields below hold the displayed measurements, kept as separate objects.
    */
   private final TsxMetricControlValue focus;
   private final TsxMetricControlValue iris;
   private final TsxMetricControlValue zoom;
   private final TsxMetricControlValue interaxial;
   private final TsxMetricControlValue convergence;
   private final TsxMetricControlValue iris2;
   /**
    * The metric objects are final and are updated in place through setValue, so a reference
    * returned by a getter keeps showing current values.
    */
   private final TsxMetricValue focusMetric;
   private final TsxMetricValue irisMetric;
   private final TsxMetricValue zoomMetric;
   private final TsxMetricValue interaxialMetric;
   private final TsxMetricValue convergenceMetric;
   /**
    * Holds the most recent raw readings. Only setMetadata(L2SPCMetadataPacket) updates it, and the
    * getRaw methods read it.
    */
   private RawInputValues rawInputs;
   /**
    * Starts true. This class only stores and returns it.
    */
   private boolean limitOverride;
   private TsxInfoCollection tsxInfo;

   /**
    * Stays SPC_UNKNOWN until setSPCModel or setTsxInfo supplies a model.
    */
   private TsxData.SpcModelEnum spcModel = TsxData.SpcModelEnum.SPC_UNKNOWN;

   /**
    * All six control values, including iris2, in a fixed order. Observer registration and
    * getAllMotors use this list.
    */
   List<TsxMetricControlValue> motors = new ArrayList<TsxMetricControlValue>();
   /**
    * Registers property listeners against this object as the source.
    */
   PropertyChangeSupport pcs = new PropertyChangeSupport(this);

   public TsxMetricControl() {
      // The defaults are, in order, focus in feet, iris in T, zoom in millimetres, convergence in
      // feet and interaxial in inches. The constructor takes convergence before interaxial.
      this(new TsxMetricValue(0.0, MetricUnit.ft), new TsxMetricValue(0.0, MetricUnit.T), new TsxMetricValue(0.0, MetricUnit.mm),
              new TsxMetricValue(0.0, MetricUnit.ft), new TsxMetricValue(0.0, MetricUnit.in));
   }

   /**
    * Keeps the five metric objects it is given rather than copying them, then sets the model
    * bounds on them.
    */
   public TsxMetricControl(TsxMetricValue focus, TsxMetricValue iris, TsxMetricValue zoom, TsxMetricValue convergence, TsxMetricValue interaxial) {
      this.focus = new TsxMetricControlValue(TsxData.MetricEnum.Focus);
      this.iris = new TsxMetricControlValue(TsxData.MetricEnum.Iris);
      this.zoom = new TsxMetricControlValue(TsxData.MetricEnum.Zoom);
      this.interaxial = new TsxMetricControlValue(TsxData.MetricEnum.Interaxial);
      this.convergence = new TsxMetricControlValue(TsxData.MetricEnum.Convergence);
      this.iris2 = new TsxMetricControlValue(TsxData.MetricEnum.Iris2);
      this.focusMetric = focus;
      this.irisMetric = iris;
      this.zoomMetric = zoom;
      this.convergenceMetric = convergence;
      this.interaxialMetric = interaxial;
      this.rawInputs = new RawInputValues();

      // Sets the SPC 5000 bounds on the metric objects given to this constructor, changing the
      // caller's objects as well.
      this.applySPC5kModel();

      this.limitOverride = true;

      // contains a list of all used motors for simple iteration.
      this.motors.add(this.focus);
      this.motors.add(this.iris);
      this.motors.add(this.zoom);
      this.motors.add(this.interaxial);
      this.motors.add(this.convergence);
      this.motors.add(this.iris2);

      // Must come after the motors list is filled, because registration walks that list. The
      // motorObserver field is already set here because instance field initializers run before the
      // constructor body, wherever they appear in the file.
      this.addListeners();
   }

   /**
    * Returns 0, not an error, for a selector that getControl does not handle.
    */
   public int getValue(TsxData.MetricEnum select) {
      TsxMetricControlValue metric = this.getControl(select);
      if (metric == null) {
         return 0;
      }
      return metric.getValue();
   }

   /**
    * Sets value but does NOT send it to the display.
    */
   public void setValue(TsxData.MetricEnum select, int value) {
      // Selectors that getControl does not handle are ignored after it prints its message.
      TsxMetricControlValue metric = this.getControl(select);
      if (metric == null) {
         return;
      }
      metric.setValue(value);
   }

   public int getFocusValue() {
      return this.focus.getValue();
   }

   /**
    * Sets value but does NOT send it to the display.
    */
   public void setFocusValue(int focus) {
      this.setValue(TsxData.MetricEnum.Focus, focus);
   }

   public boolean isActive(TsxData.MetricEnum select) {
      TsxMetricControlValue metric = this.getControl(select);
      if (metric == null) {
         return false;
      }
      return metric.isActive();
   }

   private TsxMetricControlValue getControl(TsxData.MetricEnum select) {
      // Handles all six motors, including Iris2. Any other selector prints a message to standard
      // error and gives null, which callers in this class check for.
      switch (select) {
         case Focus:
            return this.focus;
         case Iris:
            return this.iris;
         case Zoom:
            return this.zoom;
         case Interaxial:
            return this.interaxial;
         case Convergence:
            return this.convergence;
         case Iris2:
            return this.iris2;
         default:
            System.err.println("Unknown Motor: " + select);
      }
      return null;
   }

   public void setMuted(TsxData.MetricEnum select, boolean muted) {
      TsxMetricControlValue value = this.getControl(select);
      if (value == null) {
         return;
      }
      // Notifies only on an actual change, and passes the motor object, so observers get the same
      // argument as for forwarded motor updates.
      if (value.isMuted() != muted) {
         value.setMuted(muted);
         this.setChanged();
         this.notifyObservers(value);
      }
   }

   public boolean isMuted(TsxData.MetricEnum select) {
      TsxMetricControlValue value = this.getControl(select);
      if (value == null) {
         return false;
      }
      return value.isMuted();
   }

   /**
    * Sets if a motor is to be used. 
    * Typically used to indicate a motor active during a motor move.
    * This variable is NOT a persistent state.
    */
   public void setActive(TsxData.MetricEnum select, boolean active) {
      TsxMetricControlValue value = this.getControl(select);
      if (value == null) {
         return;
      }
      // No notification is sent from here. Any update comes from the motor's own observers.
      value.setActive(active);
   }

   public void deactivateAll() {
      // Runs over every enum value. Values outside the six handled motors print "Unknown Motor"
      // and are skipped.
      for (TsxData.MetricEnum m : TsxData.MetricEnum.values()) {
         this.setActive(m, false);
      }
   }

   public boolean isFocusActive() {
      return this.focus.isActive();
   }

   public void setFocusActive(boolean active) {
      this.setActive(TsxData.MetricEnum.Focus, active);
   }

   public int getIrisValue() {
      return this.iris.getValue();
   }

   /**
    * Sets value but does NOT send it to the display.
    */
   public void setIrisValue(int iris) {
      this.setValue(TsxData.MetricEnum.Iris, iris);
   }

   public boolean isIrisActive() {
      return this.iris.isActive();
   }

   public void setIrisActive(boolean active) {
      this.setActive(TsxData.MetricEnum.Iris, active);
   }

   public int getZoomValue() {
      return this.zoom.getValue();
   }

   /**
    * Sets value but does NOT send it to the display.
    */
   public void setZoomValue(int zoom) {
      this.setValue(TsxData.MetricEnum.Zoom, zoom);
   }

   public boolean isZoomActive() {
      return this.zoom.isActive();
   }

   public void setZoomActive(boolean active) {
      this.setActive(TsxData.MetricEnum.Zoom, active);
   }

   public int getConvergenceValue() {
      return this.convergence.getValue();
   }

   /**
    * Sets value but does NOT send it to the display.
    */
   public void setConvergenceValue(int convergence) {
      this.setValue(TsxData.MetricEnum.Convergence, convergence);
   }

   public boolean isConvergenceActive() {
      return this.convergence.isActive();
   }

   public void setConvergenceActive(boolean active) {
      this.setActive(TsxData.MetricEnum.Convergence, active);
   }

   public int getInteraxialValue() {
      return this.interaxial.getValue();
   }

   /**
    * Sets value but does NOT send it to the display.
    */
   public void setInteraxialValue(int interaxial) {
      this.setValue(TsxData.MetricEnum.Interaxial, interaxial);
   }

   public boolean isInteraxialActive() {
      return this.interaxial.isActive();
   }

   public void setInteraxialActive(boolean active) {
      this.setActive(TsxData.MetricEnum.Interaxial, active);
   }

   public TsxMetricControlValue getMotor(TsxData.MetricEnum select) {
      // Unlike getControl, this has no Iris2 case. Iris2 falls to the default branch, prints a
      // message and returns null.
      switch (select) {
         case Focus:
            return this.focus;
         case Iris:
            return this.iris;
         case Zoom:
            return this.zoom;
         case Interaxial:
            return this.interaxial;
         case Convergence:
            return this.convergence;
         default:
            System.err.println("Unknown Motor: " + select);
      }
      return null;
   }

   public TsxMetricValue getMetric(TsxData.MetricEnum select) {

      // Only the five metric objects exist. Iris2 and any other selector print a message and
      // return null.
      switch (select) {
         case Focus:
            return this.focusMetric;
         case Iris:
            return this.irisMetric;
         case Zoom:
            return this.zoomMetric;
         case Interaxial:
            return this.interaxialMetric;
         case Convergence:
            return this.convergenceMetric;
         default:
            System.err.println("Unknown Motor: " + select);
      }
      return null;
   }

   public void setMetric(TsxData.MetricEnum select, TsxMetricValue value) {

      // Sends each selector to its own setter, so observers are notified only when the new value
      // differs from the stored one.
      switch (select) {
         case Focus:
            this.setFocusMetric(value);
            break;
         case Iris:
            this.setIrisMetric(value);
            break;
         case Zoom:
            this.setZoomMetric(value);
            break;
         case Interaxial:
            this.setInteraxialMetric(value);
            break;
         case Convergence:
            this.setConvergenceMetric(value);
            break;
         default:
            System.err.println("Unknown Motor: " + select);
            break;
      }
   }

   public TsxMetricValue getFocusMetric() {
      return focusMetric;
   }

   public void setFocusMetric(TsxMetricValue focusMetric) {
      // Compares using TsxMetricValue.equals and then copies the value into the existing object,
      // so observers hear only about real changes.
      if (!this.focusMetric.equals(focusMetric)) {
         this.focusMetric.setValue(focusMetric);
         this.setChanged();
         this.notifyObservers(METRIC_DATA);
      }
   }

   public TsxMetricValue getIrisMetric() {
      return irisMetric;
   }

   public void setIrisMetric(TsxMetricValue irisMetric) {
      if (!this.irisMetric.equals(irisMetric)) {
         this.irisMetric.setValue(irisMetric);
         this.setChanged();
         this.notifyObservers(METRIC_DATA);
      }
   }

   public TsxMetricValue getZoomMetric() {
      return zoomMetric;
   }

   public void setZoomMetric(TsxMetricValue zoomMetric) {
      if (!this.zoomMetric.equals(zoomMetric)) {
         this.zoomMetric.setValue(zoomMetric);
         this.setChanged();
         this.notifyObservers(METRIC_DATA);
      }
   }

   public TsxMetricValue getConvergenceMetric() {
      return convergenceMetric;
   }

   public void setConvergenceMetric(TsxMetricValue convergenceMetric) {
      if (!this.convergenceMetric.equals(convergenceMetric)) {
         this.convergenceMetric.setValue(convergenceMetric);
         this.setChanged();
         this.notifyObservers(METRIC_DATA);
      }
   }

   public TsxMetricValue getInteraxialMetric() {
      return interaxialMetric;
   }

   public void setInteraxialMetric(TsxMetricValue interaxialMetric) {
      if (!this.interaxialMetric.equals(interaxialMetric)) {
         this.interaxialMetric.setValue(interaxialMetric);
         this.setChanged();
         this.notifyObservers(METRIC_DATA);
      }
   }

   public boolean isLimitOverride() {
      return limitOverride;
   }

   public void setLimitOverride(boolean limitOverride) {
      this.limitOverride = limitOverride;
   }

   public List<TsxMetricControlValue> getAllMotors() {
      return motors;
   }

   /**
    * Parses a 16 byte binary metadata packet into the metric values.
    * @param data
    */
   public void ParseBinaryMetadata(byte[] data) {
      // make sure we have a spc metadata packet;
      if (data.length != 16) {
         // Packets that are not exactly 16 bytes, do not start with 62, or fail the checksum are
         // ignored without changing anything or notifying.
         return;
      }
      if (data[0] != 62) {
         // Not a SS metadata
         return;
      }

      // Byte 15 must equal Utils.calcCheckSum(data, 0, 14) computed over the earlier bytes.
      if (data[15] != Utils.calcCheckSum(data, 0, 14)) {
         return;
      }

      // The five values are read two bytes each, starting at offsets 3, 5, 7, 9 and 11. The order
      // is focus, iris, zoom, interaxial, then convergence.
      this.focusMetric.setValue(Utils.getMdFloat16bit(data, 3));
      this.irisMetric.setValue(Utils.getMdFloat16bit(data, 5));
      this.zoomMetric.setValue(Utils.getMdFloat16bit(data, 7));
      this.interaxialMetric.setValue(Utils.getMdFloat16bit(data, 9));
      this.convergenceMetric.setValue(Utils.getMdFloat16bit(data, 11));

      // Unlike the individual setters, this always notifies once with METRIC_DATA, even if no
      // value changed.
      this.setChanged();
      this.notifyObservers(METRIC_DATA);
   }

   public void setTsxInfo(TsxInfoCollection tsxInfo) {
      // A null collection is stored, but the current model and bounds are left as they are.
      this.tsxInfo = tsxInfo;
      if (this.tsxInfo != null) {
         this.setSPCModel(this.tsxInfo.getSpcModel());
      }
   }

   public void setSPCModel(TsxData.SpcModelEnum model) {
      // The model is always stored. For SPC_UNKNOWN and other values, the bounds from the last
      // applied model stay. For example, going from SPC_7000 to SPC_UNKNOWN keeps the larger
      // convergence bound.
      this.spcModel = model;
      switch (this.spcModel) {
         case SPC_5000:
            this.applySPC5kModel();
            break;
         case SPC_7000:
            this.applySPC7kModel();
            break;
         default:
            break;
      }
   }

   public void setMetadata(double focus, double iris, double zoom, double iax, double cvd) {
      // Writes all five metrics without comparing, then notifies once with METRIC_DATA.
      this.focusMetric.setValue(focus);
      this.irisMetric.setValue(iris);
      this.zoomMetric.setValue(zoom);
      this.interaxialMetric.setValue(iax);
      this.convergenceMetric.setValue(cvd);

      this.setChanged();
      this.notifyObservers(METRIC_DATA);
   }

   public void setMetadata(L2SPCMetadataPacket data) {
      this.focusMetric.setValue(data.getFocus());
      this.irisMetric.setValue(data.getIris());
      this.zoomMetric.setValue(data.getZoom());
      this.interaxialMetric.setValue(data.getIax());
      this.convergenceMetric.setValue(data.getCvd());

      // Only this overload refreshes the raw readings.
      this.rawInputs.update(data);

      this.setChanged();
      this.notifyObservers(METRIC_DATA);

      // java.util.Observable clears its changed flag after notifying, so setChanged must be called
      // again for this second notification, which carries the raw input object.
      this.setChanged();
      this.notifyObservers(this.rawInputs);
   }

   public int getRawFocus() {
      // Each raw getter returns the matching reading from the last level-2 packet, or the starting
      // value of RawInputValues if no packet has arrived.
      return rawInputs.f;
   }

   public int getRawIris1() {
      return rawInputs.i1;
   }

   public int getRawZoom() {
      return rawInputs.z;
   }

   public int getRawIo() {
      return rawInputs.a;
   }

   public int getRawCv() {
      return rawInputs.c;
   }

   public int getRawIris2() {
      return rawInputs.i2;
   }
   
   // Made public so other classes can mark this observable as changed.
   @Override public void setChanged(){
      super.setChanged();
   }

   private void addListeners() {
      // Uses one shared observer for all six motors, so any motor change is passed on through this
      // object.
      for (TsxMetricControlValue m : this.motors) {
         m.addObserver(this.motorObserver);
      }
   }

   private void removeListeners() {
      for (TsxMetricControlValue m : this.motors) {
         m.deleteObserver(this.motorObserver);
      }
   }

   /**
    * When true, motor changes are not passed on to this object's observers.
    */
   private boolean ignoreMotors = false;
   private final Observer motorObserver = new Observer() {
      @Override
      public void update(Observable o, Object arg) {
         // The flag is checked on every update, so changing it takes effect without registering
         // observers again.
         if (ignoreMotors) {
            return;
         }
         // Passes the changed motor object, not METRIC_DATA, so observers can tell which motor
         // changed.
         TsxMetricControl.this.setChanged();
         TsxMetricControl.this.notifyObservers(o);
      }
   };

   private void applySPC5kModel() {
      // Only these three metrics get an upper bound with a label. The label is "Infinity" for
      // focus and convergence and "Closed" for iris.
      this.focusMetric.setUpperBound(SPC5kFocus_MAX, INFINITY_TXT);
      this.irisMetric.setUpperBound(SPC5kIris_MAX, CLOSED_TXT);
      this.convergenceMetric.setUpperBound(SPC5kConvergence_MAX, INFINITY_TXT);
   }

   private void applySPC7kModel() {
      this.focusMetric.setUpperBound(SPC7kFocus_MAX, INFINITY_TXT);
      this.irisMetric.setUpperBound(SPC7kIris_MAX, CLOSED_TXT);
      this.convergenceMetric.setUpperBound(SPC7kConvergence_MAX, INFINITY_TXT);
   }

   public static MetricBound createMetricBound(double val, String valTxt) {
      // Static factory that builds a new MetricBound from a value and its label text.
      return new MetricBound(val, valTxt);
   }

   public void addPropertyChangeListener(PropertyChangeListener listener) {
      // Listeners are registered only for PROP_METRIC. The removal, listing and hasListeners
      // methods below use the same property name.
      this.pcs.addPropertyChangeListener(PROP_METRIC, listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      this.pcs.removePropertyChangeListener(PROP_METRIC, listener);
   }

   public PropertyChangeListener[] getPropertyChangeListeners() {
      return this.pcs.getPropertyChangeListeners(PROP_METRIC);
   }

   public boolean hasListeners() {
      return this.pcs.hasListeners(PROP_METRIC);
   }
}
