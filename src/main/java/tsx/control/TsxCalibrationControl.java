/*
 * Keeps a metric control (raw lens and stereo settings) and a motor control (left and right motor
 * positions) in step, using rig, lens and motion-calibration data. It observes both controls and a
 * configuration control. When the metric control notifies with itself as the argument,
 * updateTsxMotorControlValues sets focus, iris and zoom motors, then the 3D and height/pitch
 * rails, and writes converted metric readouts back to the metric control. Setting new calibration,
 * lens or rig data raises the data change flags and notifies this object's own observers. A flag
 * in update stops the two-way observer links from re-entering.
 */
package tsx.control;

import com.j3d.generics.utils.MetricUnit;
import com.j3d.model.BoolModel;
import com.j3d.model.IntModel;
import com.j3d.model.simple.SimpleBoolModel;
import com.j3d.model.simple.SimpleIntModel;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import tsx.calibration.TsxCalibData;
import tsx.calibration.TsxData;
import tsx.calibration.TsxLensData;
import tsx.calibration.TsxLensDataCollection;
import tsx.calibration.TsxMetricValue;
import tsx.calibration.TsxRigData;
import tsx.calibration.TsxRigDataCollection;
import tsx.utility.StereoObjects;
import tsx.utility.StereoValues;

/**
 * Controller for TsxData, TsxMotorControl and TsxMetricControl
 */
public class TsxCalibrationControl extends Observable implements Observer
{

  private static final int DEFAULT_MINIMUM = 0;
  /**
   * Full scale of a control value; getConvergenceDelta divides by it, so a convergence value of
   * 65535 maps to the rig's minimum convergence distance.
   */
  private static final int DEFAULT_MAXIMUM = 65535;
  /**
   * A convergence value equal to this makes getConvergenceDelta return zero, which
   * updateMotor3dMetadata turns into an infinite convergence distance.
   */
  private static final int CONVERGE_INFINITY = 0;

  // Data classes
  private TsxRigDataCollection tsxRigDataCollection;

  private TsxLensDataCollection tsxLensDataCollection;

  private TsxCalibData tsxCalibData;

  /**
   * Selected rig. Its front 3D motor ranges, rail distance and minimum convergence feed the
   * interaxial and convergence geometry.
   */
  private TsxRigData tsxRigData;

  /**
   * Selected lens. Its focus, iris and zoom tables map raw control values to metric readouts.
   */
  private TsxLensData tsxLensData;

  // Control classes
  private TsxMotorControl tsxMotorControl;

  private TsxMetricControl tsxMetricControl;

  private TsxConfigControl tsxConfigControl;

  /**
   * The data flags are raised by the data setters and are only read back through the has methods.
   * The value flags are cleared while a sync runs and raised again when it finishes.
   */
  private boolean motorDataChanged;

  private boolean metricDataChanged;

  private boolean motorValueChanged;

  private boolean metricValueChanged;

  public TsxCalibrationControl()
  {
    this(null, null, null);
  }

  public TsxCalibrationControl(TsxCalibData tsxCalibData)
  {
    this(tsxCalibData, null, null);
  }

  public TsxCalibrationControl(TsxCalibrationControl tsxCalibrationControl)
  {
    // Shares the source's calibration and collection references. Rig and lens are looked up again
    // by the default keys, and no controls are attached, so the source's current selection is not
    // carried over.
    this(tsxCalibrationControl.getTsxCalibData(), tsxCalibrationControl
        .getTsxRigDataCollection(), tsxCalibrationControl
        .getTsxLensDataCollection());
  }

  public TsxCalibrationControl(TsxRigDataCollection tsxRigData,
                               TsxLensDataCollection tsxLensData)
  {
    this(null, tsxRigData, tsxLensData);
  }

  public TsxCalibrationControl(TsxCalibData tsxCalibData,
                               TsxRigDataCollection tsxRigDataCollection,
                               TsxLensDataCollection tsxLensDataCollection)
  {
    this.tsxCalibData = tsxCalibData;
    this.tsxRigDataCollection = tsxRigDataCollection;
    this.tsxLensDataCollection = tsxLensDataCollection;
    // Default selection: the TS2W rig version and the lens stored under "unknown", each only when
    // its collection is present.
    if (tsxRigDataCollection != null)
      tsxRigData = tsxRigDataCollection
          .getRigData(TsxData.RIG_VERSION_TS2W);
    if (tsxLensDataCollection != null)
      tsxLensData = tsxLensDataCollection.getLensData("unknown");

    // no controls attached yet
    tsxMotorControl = null;
    tsxMetricControl = null;

    // state booleans for data and value changes
    motorDataChanged = true;
    // All four flags start true, so a client's first check sees everything as changed.
    metricDataChanged = true;
    motorValueChanged = true;
    metricValueChanged = true;
  }

  /**
   * Update TsxMetricControl by TsxMotorControl
   * 
   * @param tsxMotorControl
   *          the updated Motor Control
   */
  private void updateTsxMetricControlValues(TsxMotorControl tsxMotorControl)
  {
    // The flag reads false while the metric control is being rewritten from the motors, and true
    // again afterwards.
    setMotorValueChanged(false);
    this.tsxMotorControl = tsxMotorControl;
    updateTsxMetricControl3dValues(tsxMotorControl);
    setMotorValueChanged(true);
  }

  /**
   * Update 3D values of TsxMetricControl by TsxMotorControl
   * 
   * @param tsxMotorControl
   *          the updated Motor Control
   */
  private void updateTsxMetricControl3dValues(TsxMotorControl tsxMotorControl)
  {
    // Straight copy with no calibration: motor baseline becomes the interaxial value and vergence
    // becomes the convergence value. It reads through the field, which the caller has just set to
    // the same object.
    getTsxMetricControl().setInteraxialValue(
        getTsxMotorControl().getBaseline());
    getTsxMetricControl().setConvergenceValue(
        getTsxMotorControl().getVergence());
  }

  /**
   * Update TsxMotorControl by TsxMetricControl
   * 
   * @param tsxMetricControl
   *          the updated metric control
   * @param arg
   *          the arguments
   */
  private void updateTsxMotorControlValues(TsxMetricControl tsxMetricControl,
                                           Object arg)
  {
    // An early return below leaves this flag false, because the closing set to true is then
    // skipped.
    setMetricValueChanged(false);
    this.tsxMetricControl = tsxMetricControl;
    // update if all values are present
    if (getTsxMotorControl() == null || tsxCalibData == null ||
        tsxLensData == null || arg == null)
    {
      return;
    }

    // Only a metric-control argument triggers the sync. Motor lens values are set first, then the
    // rails, then the metric readouts derived from the same control values.
    if (arg instanceof TsxMetricControl) // from metric control?
    {
      updateMotorLensParametersValues();
      updateMotorFloatingNullValues();
      updateMotorLensMetadata();
      updateMotor3dMetadata();
    }
    setMetricValueChanged(true);
  }

  /**
   * Write lens data from calibrations 
   */
  private void updateMotorLensMetadata()
  {
    // update Lens Meta Data
    TsxMetricValue focus =
      tsxLensData.getFocus()
        .getMetricValue(getTsxMetricControl().getFocusValue());
    TsxMetricValue iris =
      tsxLensData.getIris()
        .getMetricValue(getTsxMetricControl().getIrisValue());
    TsxMetricValue zoom =
      tsxLensData.getZoom()
        .getMetricValue(getTsxMetricControl().getZoomValue());

    // convert values and set them
    tsxMetricControl.setFocusMetric(focus.convertTo(MetricUnit.ft));
    // Focus is reported in feet and zoom in millimetres. Iris is passed on in whatever unit the
    // lens table returns.
    tsxMetricControl.setIrisMetric(iris);
    tsxMetricControl.setZoomMetric(zoom.convertTo(MetricUnit.mm));
  }

  /**
   * Write 3d data from calibrations 
   */
  private void updateMotor3dMetadata()
  {
    // The front rail readout is the summed left and right interaxial travel, shown in inches.
    StereoObjects<TsxMetricValue> interaxial = getInteraxial();
    TsxMetricValue convDelta = getConvergenceDelta(interaxial);
    TsxMetricValue frontrail = interaxial.l.add(interaxial.r);
    tsxMetricControl.setInteraxialMetric(frontrail.convertTo(MetricUnit.in));

    // Half the summed interaxial gives the per-eye base. With base 30 mm, rail 200 mm and delta 6
    // mm, conv = 30*200/6 = 1000 mm, the inverse of getConvergenceDelta.
    double base = frontrail.getValue(MetricUnit.mm) / 2;
    double delta = convDelta.getValue(MetricUnit.mm);
    double rail = tsxRigData.getRailDistance().getValue(MetricUnit.mm);
    double conv = Double.POSITIVE_INFINITY; // infinity
    // A zero delta, from convergence value 0, keeps the distance at positive infinity instead of
    // dividing by zero.
    if (delta > 0.0)
      conv = base * rail / delta;
    tsxMetricControl.setConvergenceMetric(new TsxMetricValue(conv,
        MetricUnit.mm).convertTo(MetricUnit.ft));
  }

  /**
   * Get stereo values from calibration data
   */
  private void updateMotorLensParametersValues()
  {
    // With motion calibration, each raw value is matched to separate left and right motor values.
    // Without it, both eyes get the raw control value unchanged.
    if (tsxCalibData.isLoaded()) // with motion calibration
    {
      // find matching values
      StereoValues svFocus =
        tsxCalibData.getLensMatchValue("Focus",
            getTsxMetricControl().getFocusValue());
      StereoValues svIris =
        tsxCalibData.getLensMatchValue("Iris",
            getTsxMetricControl().getIrisValue());
      StereoValues svZoom =
        tsxCalibData.getLensMatchValue("Zoom",
            getTsxMetricControl().getZoomValue());
      getTsxMotorControl().setValLeft(TsxData.MotorEnum.Focus, svFocus.l);
      getTsxMotorControl().setValRight(TsxData.MotorEnum.Focus, svFocus.r);
      getTsxMotorControl().setValLeft(TsxData.MotorEnum.Iris, svIris.l);
      getTsxMotorControl().setValRight(TsxData.MotorEnum.Iris, svIris.r);
      getTsxMotorControl().setValLeft(TsxData.MotorEnum.Zoom, svZoom.l);
      getTsxMotorControl().setValRight(TsxData.MotorEnum.Zoom, svZoom.r);
    }
    else
    // without motion calibration
    {
      // set linear values
      getTsxMotorControl().setValLeft(TsxData.MotorEnum.Focus,
          getTsxMetricControl().getFocusValue());
      getTsxMotorControl().setValRight(TsxData.MotorEnum.Focus,
          getTsxMetricControl().getFocusValue());
      getTsxMotorControl().setValLeft(TsxData.MotorEnum.Iris,
          getTsxMetricControl().getIrisValue());
      getTsxMotorControl().setValRight(TsxData.MotorEnum.Iris,
          getTsxMetricControl().getIrisValue());
      getTsxMotorControl().setValLeft(TsxData.MotorEnum.Zoom,
          getTsxMetricControl().getZoomValue());
      getTsxMotorControl().setValRight(TsxData.MotorEnum.Zoom,
          getTsxMetricControl().getZoomValue());
    }
  }

  /**
   * Set calibrated floating null values
   */
  private void updateMotorFloatingNullValues()
  {
    // Calibrated data drives each rail through floating-null offsets. Otherwise the raw interaxial
    // and convergence values are copied to baseline and vergence.
    if (tsxCalibData.isLoaded())
    {
      updateCalibratedMotorFloatingNullValues();
    }
    else
    {
      updateRawMotorFloatingNullValues();
    }
  }

  /**
   * Adjust motors with calibrated floating null values 
   */
  private void updateCalibratedMotorFloatingNullValues()
  {
    // check for floating null
    Set<String> keys = tsxCalibData.getFloatingNull().get().keySet();
    // The 3D rails are handled before height/pitch. Each group is all-or-nothing on its own, so an
    // abort in height/pitch does not undo 3D positions already written.
    updateCalibrated3dMotors(keys);
    updateCalibratedHeightPitchMotors(keys);
  }

  /**
   * Adjust 3D motors with calibrated floating null values 
   * 
   * @param keys
   *          the floating null keys of the calibration data
   */
  private void updateCalibrated3dMotors(Set<String> keys)
  {
    TsxMotorValue motor3dFrontrailLeft =
      getTsxMotorControl().getMotorLeft(TsxData.MotorEnum.Front3D);
    TsxMotorValue motor3dFrontrailRight =
      getTsxMotorControl().getMotorRight(TsxData.MotorEnum.Front3D);
    TsxMotorValue motor3dBackrailLeft =
      getTsxMotorControl().getMotorLeft(TsxData.MotorEnum.Back3D);
    TsxMotorValue motor3dBackrailRight =
      getTsxMotorControl().getMotorRight(TsxData.MotorEnum.Back3D);

    // temps
    int zoom = tsxMetricControl.getZoomValue();
    int focus = tsxMetricControl.getFocusValue();
    StereoObjects<TsxMetricValue> interaxial = getInteraxial();
    TsxMetricValue convDelta = getConvergenceDelta(interaxial);

    // Each value is written later only under the same isExisting test that computed it, so these
    // zero defaults never reach a motor.
    int frl = 0, frr = 0, brl = 0, brr = 0;
    try
    {
      // do measurement
      if (tsxCalibData.isExisting(TsxData.MotorEnum.Front3D +
          TsxMotorControl.LEFT_EYE))
      {
        // Position = motor increment for this eye's interaxial share, plus the calibrated
        // floating-null offset at the current zoom and focus.
        frl = motor3dFrontrailLeft.getIncrementVal(interaxial.l);
        frl +=
            tsxCalibData.getFloatingNullValue(TsxData.MotorEnum.Front3D +
                TsxMotorControl.LEFT_EYE, zoom, focus);
        // One out-of-range result aborts before anything is written, so none of the four rails
        // moves.
        if (frl < motor3dFrontrailLeft.getMinValue() ||
            frl > motor3dFrontrailLeft.getMaxValue())
          return;
      }
      if (tsxCalibData.isExisting(TsxData.MotorEnum.Front3D +
          TsxMotorControl.RIGHT_EYE))
      {
        frr = motor3dFrontrailRight.getIncrementVal(interaxial.r);
        frr +=
            tsxCalibData.getFloatingNullValue(TsxData.MotorEnum.Front3D +
                TsxMotorControl.RIGHT_EYE, zoom, focus);
        if (frr < motor3dFrontrailRight.getMinValue() ||
            frr > motor3dFrontrailRight.getMaxValue())
          return;
      }
      if (tsxCalibData.isExisting(TsxData.MotorEnum.Back3D +
          TsxMotorControl.LEFT_EYE))
      {
        // The back rail targets the front rail's interaxial share plus the convergence delta, so
        // with delta zero front and back move alike.
        brl = motor3dBackrailLeft.getIncrementVal(interaxial.l.add(convDelta));
        brl +=
            tsxCalibData.getFloatingNullValue(TsxData.MotorEnum.Back3D +
                TsxMotorControl.LEFT_EYE, zoom, focus);
        if (brl < motor3dBackrailLeft.getMinValue() ||
            brl > motor3dBackrailLeft.getMaxValue())
          return;
      }
      if (tsxCalibData.isExisting(TsxData.MotorEnum.Back3D +
          TsxMotorControl.RIGHT_EYE))
      {
        brr =
            motor3dBackrailRight.getIncrementVal(interaxial.r.add(convDelta));
        brr +=
            tsxCalibData.getFloatingNullValue(TsxData.MotorEnum.Back3D +
                TsxMotorControl.RIGHT_EYE, zoom, focus);
        if (brr < motor3dBackrailRight.getMinValue() ||
            brr > motor3dBackrailRight.getMaxValue())
          return;
      }
    }
    catch (TsxData.WrongDataException wde)
    {
      // A calibration lookup failure is printed and leaves all four rails unchanged.
      System.err.println(wde.getMessage());
      return;
    }
    // set measurement
    if (tsxCalibData.isExisting(TsxData.MotorEnum.Front3D +
        TsxMotorControl.LEFT_EYE))
    {
      // Writes happen only after all present rails passed their range checks.
      tsxMotorControl.setValLeft(TsxData.MotorEnum.Front3D, frl);
    }
    if (tsxCalibData.isExisting(TsxData.MotorEnum.Front3D +
        TsxMotorControl.RIGHT_EYE))
    {
      tsxMotorControl.setValRight(TsxData.MotorEnum.Front3D, frr);
    }
    if (tsxCalibData.isExisting(TsxData.MotorEnum.Back3D +
        TsxMotorControl.LEFT_EYE))
    {
      tsxMotorControl.setValLeft(TsxData.MotorEnum.Back3D, brl);
    }
    if (tsxCalibData.isExisting(TsxData.MotorEnum.Back3D +
        TsxMotorControl.RIGHT_EYE))
    {
      tsxMotorControl.setValRight(TsxData.MotorEnum.Back3D, brr);
    }
  }

  /**
   * Adjust height and pitch motors with calibrated floating null values 
   * 
   * @param keys
   *          the floating null keys of the calibration data
   */
  private void updateCalibratedHeightPitchMotors(Set<String> keys)
  {
    TsxMotorValue motorHeightPitchFrontrailLeft =
      getTsxMotorControl().getMotorLeft(TsxData.MotorEnum.FrontHP);
    TsxMotorValue motorHeightPitchFrontrailRight =
      getTsxMotorControl().getMotorRight(TsxData.MotorEnum.FrontHP);
    TsxMotorValue motorHeightPitchBackrailLeft =
      getTsxMotorControl().getMotorLeft(TsxData.MotorEnum.BackHP);
    TsxMotorValue motorHeightPitchBackrailRight =
      getTsxMotorControl().getMotorRight(TsxData.MotorEnum.BackHP);

    // temps
    int zoom = tsxMetricControl.getZoomValue();
    int focus = tsxMetricControl.getFocusValue();
    int frl = 0, frr = 0, brl = 0, brr = 0;
    try
    {
      // do measurement
      if (tsxCalibData.isExisting(TsxData.MotorEnum.FrontHP +
          TsxMotorControl.LEFT_EYE))
      {
        // Height/pitch positions come from the floating-null table alone at the current zoom and
        // focus, with no metric-derived increment.
        frl =
            tsxCalibData.getFloatingNullValue(TsxData.MotorEnum.FrontHP +
                TsxMotorControl.LEFT_EYE, zoom, focus);
        if (frl < motorHeightPitchFrontrailLeft.getMinValue() ||
            frl > motorHeightPitchFrontrailLeft.getMaxValue())
          return;
      }
      if (tsxCalibData.isExisting(TsxData.MotorEnum.FrontHP +
          TsxMotorControl.RIGHT_EYE))
      {
        frr =
            tsxCalibData.getFloatingNullValue(TsxData.MotorEnum.FrontHP +
                TsxMotorControl.RIGHT_EYE, zoom, focus);
        if (frr < motorHeightPitchFrontrailRight.getMinValue() ||
            frr > motorHeightPitchFrontrailRight.getMaxValue())
          return;
      }
      if (tsxCalibData.isExisting(TsxData.MotorEnum.BackHP +
          TsxMotorControl.LEFT_EYE))
      {
        brl =
            tsxCalibData.getFloatingNullValue(TsxData.MotorEnum.BackHP +
                TsxMotorControl.LEFT_EYE, zoom, focus);
        if (brl < motorHeightPitchBackrailLeft.getMinValue() ||
            brl > motorHeightPitchBackrailLeft.getMaxValue())
          return;
      }
      if (tsxCalibData.isExisting(TsxData.MotorEnum.BackHP +
          TsxMotorControl.RIGHT_EYE))
      {
        brr =
            tsxCalibData.getFloatingNullValue(TsxData.MotorEnum.BackHP +
                TsxMotorControl.RIGHT_EYE, zoom, focus);
        if (brr < motorHeightPitchBackrailRight.getMinValue() ||
            brr > motorHeightPitchBackrailRight.getMaxValue())
          return;
      }
    }
    catch (TsxData.WrongDataException wde)
    {
      System.err.println(wde.getMessage());
      return;
    }
    // set measurement
    if (tsxCalibData.isExisting(TsxData.MotorEnum.FrontHP +
        TsxMotorControl.LEFT_EYE))
    {
      tsxMotorControl.setValLeft(TsxData.MotorEnum.FrontHP, frl);
    }
    if (tsxCalibData.isExisting(TsxData.MotorEnum.FrontHP +
        TsxMotorControl.RIGHT_EYE))
    {
      tsxMotorControl.setValRight(TsxData.MotorEnum.FrontHP, frr);
    }
    if (tsxCalibData.isExisting(TsxData.MotorEnum.BackHP +
        TsxMotorControl.LEFT_EYE))
    {
      tsxMotorControl.setValLeft(TsxData.MotorEnum.BackHP, brl);
    }
    if (tsxCalibData.isExisting(TsxData.MotorEnum.BackHP +
        TsxMotorControl.RIGHT_EYE))
    {
      tsxMotorControl.setValRight(TsxData.MotorEnum.BackHP, brr);
    }
  }

  /**
   * Use raw data without autoadjust 
   */
  private void updateRawMotorFloatingNullValues()
  {
    // The inverse of updateTsxMetricControl3dValues: interaxial becomes baseline and convergence
    // becomes vergence, without geometry.
    getTsxMotorControl().setBaseline(
        getTsxMetricControl().getInteraxialValue());
    getTsxMotorControl().setVergence(
        getTsxMetricControl().getConvergenceValue());
  }

  /**
   * Calculate interaxial with respect to RigData and TsxMetricControl.
   * It is matched in the range of the actual min/max values.
   * E.g. if these are different at left/right the matching is calculated
   * relative to their range.
   * 
   * @return calculated interaxial values
   */
  private StereoObjects<TsxMetricValue> getInteraxial()
  {
    MotorIdentifier lmi =
      new MotorIdentifier(TsxData.MotorEnum.Front3D,
          TsxData.MotorTypeEnum.LEFT);
    MotorIdentifier rmi =
      new MotorIdentifier(TsxData.MotorEnum.Front3D,
          TsxData.MotorTypeEnum.RIGHT);
    TsxMotorValue lm = getTsxRigData().get(lmi.getName());
    TsxMotorValue rm = getTsxRigData().get(rmi.getName());
    // get first active model
    BoolModel act;
    // The active model is taken from whichever side exists, so a placeholder built below shares it
    // with the real motor.
    if (lm != null)
      act = lm.getActiveModel();
    else if (rm != null)
      act = rm.getActiveModel();
    else
      act = new SimpleBoolModel(false);
    if (lm == null)
    {
      IntModel val = new SimpleIntModel(0);
      // A missing side is replaced by a zero-valued placeholder motor so the range sums below can
      // still be formed.
      lm = new TsxMotorValue(lmi, 0, val, act, 0, 0, 0.0, 0.0, null);
    }
    if (rm == null)
    {
      IntModel val = new SimpleIntModel(0);
      rm = new TsxMotorValue(rmi, 0, val, act, 0, 0, 0.0, 0.0, null);
    }

    double min =
      lm.getMinMetricValue() +
          rm.getMinMetricValue();
    double max =
      lm.getMaxMetricValue() +
          rm.getMaxMetricValue();
    // The interaxial value is scaled to 0..1 over the combined travel. With left 0..50 mm, right
    // 0..30 mm and value 65535: val = 80, l = 50/80*80 = 50, r = 30. At about half scale, val ≈
    // 40, l ≈ 25, r ≈ 15.
    double scl = getTsxMetricControl().getInteraxialValue() / 65535.0;
    double tvl =
      lm.getMaxMetricValue() -
          lm.getMinMetricValue();
    double tvr =
      rm.getMaxMetricValue() -
          rm.getMinMetricValue();
    double val = (scl * (max - min)) + min;
    // Each side gets a share of the total in proportion to its own travel range, so unequal motors
    // reach their limits together.
    double l = (tvl / (tvl + tvr)) * val;
    double r = (tvr / (tvl + tvr)) * val;
    return new StereoObjects<TsxMetricValue>(new TsxMetricValue(l,
        MetricUnit.mm), new TsxMetricValue(r, MetricUnit.mm));
  }

  /**
   * Get the convergence delta as TsxMetricValue from geometry
   * 
   * @param so
   *          the interaxial stereo objects
   * @return
   *          the resulting convergence delta
   */
  private TsxMetricValue getConvergenceDelta(StereoObjects<TsxMetricValue> so)
  {
    // Example: minimum convergence 1000 mm, convergence value 65535 gives invconv 1/1000. With
    // base 30 mm and rail 200 mm, the result is 30*200/1000 = 6 mm.
    double convScaler =
      1.0 / (tsxRigData.getMinConvergence().getValue(MetricUnit.mm) * (DEFAULT_MAXIMUM));
    double base =
      (so.l.getValue(MetricUnit.mm) + so.r.getValue(MetricUnit.mm)) / 2;
    double invconv =
      getTsxMetricControl().getConvergenceValue() * convScaler;
    double rail =
      getTsxRigData().getRailDistance().getValue(MetricUnit.mm);
    double result = 0.0;
    // Convergence value 0 means infinity and leaves the delta at zero.
    if (getTsxMetricControl().getConvergenceValue() != CONVERGE_INFINITY)
    {
      result = base * rail * invconv;
    }

    return new TsxMetricValue(result, MetricUnit.mm);
  }

  public TsxLensDataCollection getTsxLensDataCollection()
  {
    return tsxLensDataCollection;
  }

  public void setTsxLensDataCollection(TsxLensDataCollection tsxLensDataCollection)
  {
    this.tsxLensDataCollection = tsxLensDataCollection;
  }

  public TsxRigDataCollection getTsxRigDataCollection()
  {
    return tsxRigDataCollection;
  }

  public void setTsxRigDataCollection(TsxRigDataCollection tsxRigDataCollection)
  {
    this.tsxRigDataCollection = tsxRigDataCollection;
  }

  public TsxCalibData getTsxCalibData()
  {
    return tsxCalibData;
  }

  public void setTsxCalibData(TsxCalibData tsxCalibData)
  {
    // An equal object is ignored. Otherwise, including null replacing null, the new value is
    // stored, the data flags are raised and observers are notified.
    if (this.tsxCalibData != null && this.tsxCalibData.equals(tsxCalibData))
      return;
    this.tsxCalibData = tsxCalibData;
    setMotorDataChanged(true);
    setMetricDataChanged(true);
    setChanged();
    notifyObservers();
  }

  public TsxLensData getTsxLensData()
  {
    return tsxLensData;
  }

  public void setTsxLensData(TsxLensData tsxLensData)
  {
    if (this.tsxLensData != null && this.tsxLensData.equals(tsxLensData))
      return;
    this.tsxLensData = tsxLensData;
    setMotorDataChanged(true);
    setMetricDataChanged(true);
    setChanged();
    notifyObservers();
  }

  public TsxRigData getTsxRigData()
  {
    return tsxRigData;
  }

  public void setTsxRigData(TsxRigData tsxRigData)
  {
    // An equal rig is ignored. Null is stored silently, without flags or notification.
    if (this.tsxRigData != null && this.tsxRigData.equals(tsxRigData))
      return;
    // special case
    if (tsxRigData == null)
    {
      this.tsxRigData = tsxRigData;
      return;
    }
    // normal case
    if (this.tsxRigData == null ||
        !this.tsxRigData.getName().equals(tsxRigData.getName()))
    {
      this.tsxRigData = tsxRigData;
      // The motor control is reconfigured before observers are notified, so they see motors that
      // already match the new rig.
      if (this.tsxRigData != null && getTsxMotorControl() != null)
        getTsxMotorControl().applyRigData(this.tsxRigData);
      setMotorDataChanged(true);
      setMetricDataChanged(true);
      setChanged();
      notifyObservers();
    }
  }

  public TsxMotorControl getTsxMotorControl()
  {
    return tsxMotorControl;
  }

  public void setTsxMotorControl(TsxMotorControl tsxMotorControl)
  {
    this.tsxMotorControl = tsxMotorControl;
    // The argument must be non-null, since registering as its observer dereferences it. The same
    // holds for setTsxMetricControl.
    this.tsxMotorControl.addObserver(this);
  }

  public TsxMetricControl getTsxMetricControl()
  {
    return tsxMetricControl;
  }

  public void setTsxMetricControl(TsxMetricControl tsxMetricControl)
  {
    this.tsxMetricControl = tsxMetricControl;
    this.tsxMetricControl.addObserver(this);
  }

  public boolean hasMotorDataChanged()
  {
    return motorDataChanged;
  }

  public void setMotorDataChanged(boolean changed)
  {
    this.motorDataChanged = changed;
  }

  public boolean hasMetricDataChanged()
  {
    return metricDataChanged;
  }

  public void setMetricDataChanged(boolean changed)
  {
    this.metricDataChanged = changed;
  }

  public boolean hasMotorValueChanged()
  {
    return motorValueChanged;
  }

  public void setMotorValueChanged(boolean motorValueChanged)
  {
    this.motorValueChanged = motorValueChanged;
  }

  public boolean hasMetricValueChanged()
  {
    return metricValueChanged;
  }

  public void setMetricValueChanged(boolean metricValueChanged)
  {
    this.metricValueChanged = metricValueChanged;
  }

  public void applyConfiguration(TsxConfigControl cfg)
  {
    // Rig and lens are looked up by name from the configuration. Each setter announces only an
    // actual change.
    String name = cfg.getRigString();
    if (tsxRigDataCollection != null)
    {
      setTsxRigData(tsxRigDataCollection.getRigData(name));
    }
    name = cfg.getLensString();
    if (tsxLensDataCollection != null)
    {
      setTsxLensData(tsxLensDataCollection.getLensData(name));
    }
  }

  /**
   * Raised from protected to public so other classes can mark this observable as changed before
   * calling notifyObservers.
   */
  @Override
  public void setChanged()
  {
    super.setChanged();
  }

  // to avoid a recursion
  private boolean updateRunning = false;

  // Observer
  @Override
  public synchronized void update(Observable o, Object arg)
  {
    // Changes made during a sync make the controls notify back into this method. Those nested
    // calls return here at once instead of looping.
    if (updateRunning)
      return;
    updateRunning = true;
    try
    {
    // Observables
    if (o instanceof TsxMotorControl)
    {
      // changes from the motor control are ignored
    }
    else if (o instanceof TsxMetricControl)
    {
      // Metric changes are pushed to the motors; motor-control notifications fall through the
      // empty branch above.
      updateTsxMotorControlValues((TsxMetricControl) o, arg);
    }
    else if (o instanceof TsxConfigControl)
    {
      applyConfiguration((TsxConfigControl) o);
    }
    else
    {
      // Any other observable is rejected with an exception; the finally block still clears the
      // guard.
      throw new UnsupportedOperationException(
          "Class TsxMotorControl or TsxMetricControl needed!");
    }
    }
    finally
    {
      // The guard is reset even when a branch throws, so later updates are not blocked for good.
      updateRunning = false;
    }
  }

}
