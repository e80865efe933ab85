/*
 * Holds the motor values of a two-eye rig, one left and one right motor per MotorEnum rail, stored
 * under the rail name joined to the eye string. The constructor builds every pair into allmotors.
 * In tweak mode all of them go live in motors; otherwise motors stays empty until applyRigData
 * copies settings onto the matching allmotors entries. Setters write raw values, optionally shift
 * the linked eye, and check limit pairs, while vergence, baseline, height and pitch are derived
 * from and written back onto the Back3D/Front3D and FrontHP/BackHP pairs. Observers of this object
 * get each change; per-motor updates are forwarded by motorObserver unless ignoreMotors is set by
 * a compound write holding the motorObserver monitor.
 */
package tsx.control;

import com.j3d.generics.utils.HeightPitch;
import com.j3d.generics.utils.Utils;
import com.j3d.model.BoolModel;
import com.j3d.model.IntModel;
import com.j3d.model.simple.SimpleBoolModel;
import com.j3d.model.simple.SimpleIntModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import tsx.calibration.TsxData;
import tsx.calibration.TsxData.MotorEnum;
import tsx.calibration.TsxData.MotorTypeEnum;
import tsx.calibration.TsxRigData;

/**
 * Observable whose observers are notified either with no argument or with the TsxMotorValue that
 * changed.
 */
public class TsxMotorControl extends Observable {

	/**
	 * Listeners are registered only under the PROP_MOTOR property name.
	 */
	PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	
	private TsxFlags tsxFlags;

	public final static String PROP_MOTOR = "motor";

	public static final String LEFT_EYE = TsxData.MotorTypeEnum.LEFT.toString();
	public static final String RIGHT_EYE = TsxData.MotorTypeEnum.RIGHT.toString();
	/**
	 * Returned by the int getters when a key has no motor in use.
	 */
	private static final int EMPTY_MOTOR_VAL = 0;
	private static final boolean EMPTY_MOTOR_INV = false;
	
	/**
	 * Return codes of tryToSetBaseline and tryToSetVergence.
	 */
	private static int BASEVERG_OK = 0;
	private static int BASEVERG_INVALID = 1;

	private static final int DEFAULT_TWEAK_OFFSET = 0;
	/**
	 * Tweak mode holds signed 16-bit offsets around 0; absolute mode holds 0..65535.
	 */
	private static final int MIN_TWEAK_OFFSET = -32768;
	private static final int MAX_TWEAK_OFFSET = 32767;
	private static final int DEFAULT_MOTOR_VAL = 0;
	private static final int MIN_MOTOR_VAL = 0;
	private static final int MAX_MOTOR_VAL = 65535;

	/** The map of all motors in use in the application. */
	private Map<String, TsxMotorValue> motors;
	/**
	 * The map of all motors. If tweaking is enabled, this is the same as
	 * motors, but will be different when rig data is applied.
	 */
	private Map<String, TsxMotorValue> allmotors;
	/** The list of motor limit pairs */
	private List<TsxMotorLimitPair> limits;

	/**
	 * Keyed by rail name; true makes setVal shift the other eye's motor by the same offset.
	 */
	private Map<String, Boolean> links;

	/**
	 * One model per rail, shared by the left and right TsxMotorValue of that rail.
	 */
	private Map<String, BoolModel> active;

	/**
	 * The IntModels backing each motor, keyed like motors and allmotors.
	 */
	private Map<String, IntModel> values;

	private static final double MAX_VERG_SCALER = 0.6;
	/**
	 * Counts of back-lens travel per vergence unit for each eye; 0 marks a side without a Back3D
	 * motor, which getVergence then skips.
	 */
	private double rVergScaler = MAX_VERG_SCALER;
	private double lVergScaler = MAX_VERG_SCALER;
	/**
	 * Ratio of front to back metric step per count for each eye; 1.0 when it cannot be computed.
	 */
	private double lBackScaler = 1.0;
	private double rBackScaler = 1.0;

	/**
	 * The tweak flag selects offset mode (range -32768..32767, start 0) or absolute mode (range
	 * 0..65535, rail-specific start).
	 */
	public TsxMotorControl(boolean tweak) {
		motors = new HashMap<String, TsxMotorValue>();
		allmotors = new HashMap<String, TsxMotorValue>();
		limits = new ArrayList<TsxMotorLimitPair>();

		links = new HashMap<String, Boolean>();
		active = new HashMap<String, BoolModel>();

		values = new HashMap<String, IntModel>();

		for (MotorEnum m : MotorEnum.values()) {
			int def;
			switch (m) {
			case BackHP:
			case FrontHP:
				// HP rails start at 32768, the middle of 0..65535; 3D rails start at 16384; the
				// rest at 0. These apply only in absolute mode.
				def = 1 << 15;
				break;
			case Back3D:
			case Front3D:
				def = 1 << 14;
				break;
			default:
				def = 0;
				break;
			}
			int val = tweak ? DEFAULT_TWEAK_OFFSET : def;
			int min = tweak ? MIN_TWEAK_OFFSET : MIN_MOTOR_VAL;
			int max = tweak ? MAX_TWEAK_OFFSET : MAX_MOTOR_VAL;
			BoolModel act = new SimpleBoolModel(false);
			// This key format is what every lookup in this class rebuilds from a rail and an eye.
			String ls = m + LEFT_EYE;
			String rs = m + RIGHT_EYE;
			IntModel lv = new SimpleIntModel(val);
			IntModel rv = new SimpleIntModel(val);
			TsxMotorValue lm = new TsxMotorValue(lv, act, min, max, tweak);
			TsxMotorValue rm = new TsxMotorValue(rv, act, min, max, tweak);
			lm.setId(m.leftId());
			rm.setId(m.rightId());
			links.put(m.toString(), false);
			active.put(m.toString(), act);

			values.put(ls, lv);
			values.put(rs, rv);

			allmotors.put(ls, lm);
			allmotors.put(rs, rm);
		}
		// Only in tweak mode are the motors live and observed from the start.
		if (tweak) {
			motors.putAll(allmotors);
			addListeners();
		}

		tsxFlags = new TsxFlags();
	}

	/**
	 * Maps a motor object from rig data to this object's instance with the same id, so limit pairs
	 * hold the instances that applyLimits compares by identity; null gives null, as does an
	 * unknown id.
	 */
	private TsxMotorValue findMotor(TsxMotorValue template) {
		if (template == null)
			return null;
		return allmotors.get(template.getId().toString());
	}

	public void applyRigData(TsxRigData data) {
		// The observer is detached from every motor while settings are copied, and attached again
		// only to the motors in use.
		removeListeners();
		// repeat, but set up new motors first
		List<TsxMotorLimitPair> newlimits = data.getLimits();
		limits.clear();
		// Limits are rebound and installed before the motors, so the applyLimits calls in the loop
		// below already see the new pairs.
		for (TsxMotorLimitPair limit : newlimits) {
			limit.setMotorA(findMotor(limit.getMotorA()));
			limit.setMotorB(findMotor(limit.getMotorB()));
		}
		limits.addAll(newlimits);

		Map<String, TsxMotorValue> newmotors = data.getMotors();
		motors.clear();
		for (Map.Entry<String, TsxMotorValue> newmotor : newmotors.entrySet()) {
			// Each rig-data key must be one the constructor built. The existing object is reused,
			// so IntModels and active models handed out earlier stay valid.
			TsxMotorValue oldmotor = allmotors.get(newmotor.getKey());
			oldmotor.copySettings(newmotor.getValue());
			motors.put(newmotor.getKey(), oldmotor);
			applyLimits(oldmotor);
		}

		// Must follow the motor loop because the scalers are computed from the ranges of the
		// motors now in use.
		recalcScaling();
		addListeners();

		setChanged();
		notifyObservers();
	}

	public void applyConfiguration(TsxConfigControl config) {
	}

	/**
	 * Recomputes the four scalers from each motor's step, the metric range divided by the count
	 * range: for example 10.0 metric units over 0..65535 counts is about 0.000153 per count. Any
	 * exception, or an infinite metric limit, falls back to the default scaler.
	 */
	private void recalcScaling() {
		TsxMotorValue brl = motors.get(MotorEnum.Back3D + LEFT_EYE);
		TsxMotorValue brr = motors.get(MotorEnum.Back3D + RIGHT_EYE);
		TsxMotorValue frl = motors.get(MotorEnum.Front3D + LEFT_EYE);
		TsxMotorValue frr = motors.get(MotorEnum.Front3D + RIGHT_EYE);
		// A missing back motor gets a scaler of 0; the present one gets MAX_VERG_SCALER.
		if (brl == null) {
			lVergScaler = 0;
			if (brr != null)
				rVergScaler = MAX_VERG_SCALER;
		}
		// When both back motors are absent, both verg scalers end at 0.
		if (brr == null) {
			rVergScaler = 0;
			if (brl != null)
				lVergScaler = MAX_VERG_SCALER;
		}
		if ((brr != null) && (brl != null)) {
			/**
			 * For verg_scalerR/L. If both motors are present (and neither is
			 * EMPTY), define the working step such that the larger of L/R
			 * equals MAX_VERG_SCALER.
			 */
			try {
				if (Double.isInfinite(brr.getMaxMetricValue())
						|| Double.isInfinite(brr.getMinMetricValue())
						|| Double.isInfinite(brl.getMaxMetricValue())
						|| Double.isInfinite(brl.getMinMetricValue())) {
					lVergScaler = MAX_VERG_SCALER;
					rVergScaler = MAX_VERG_SCALER;
				} else {
					double trR = (brr.getMaxMetricValue() - brr
							.getMinMetricValue())
							/ ((double) (brr.getMaxValue() - brr.getMinValue()));
					double trL = (brl.getMaxMetricValue() - brl
							.getMinMetricValue())
							/ ((double) (brl.getMaxValue() - brl.getMinValue()));
					// The side with the larger step keeps 0.6 and the other is scaled up: trL
					// 0.002 and trR 0.001 give lVergScaler 0.6 and rVergScaler 1.2.
					if (trL > trR) {
						lVergScaler = MAX_VERG_SCALER;
						rVergScaler = MAX_VERG_SCALER * trL / trR;
					} else {
						rVergScaler = MAX_VERG_SCALER;
						lVergScaler = MAX_VERG_SCALER * trR / trL;
					}
				}
			} catch (Exception e) {
				lVergScaler = MAX_VERG_SCALER;
				rVergScaler = MAX_VERG_SCALER;
			}
		}

		// When a back or front 3D motor is absent, the back scaler for that eye keeps its previous
		// value.
		if ((brr != null) && (frr != null)) {
			/**
			 * For back/front scaler. If both Back3D and Front3D are present,
			 * the scaler is the ratio of the front metric step to the back
			 * metric step (right eye).
			 */
			try {
				if (Double.isInfinite(brr.getMaxMetricValue())
						|| Double.isInfinite(brr.getMinMetricValue())
						|| Double.isInfinite(frr.getMaxMetricValue())
						|| Double.isInfinite(frr.getMinMetricValue())) {
					rBackScaler = 1.0;
				} else {
					double trB = (brr.getMaxMetricValue() - brr
							.getMinMetricValue())
							/ ((double) (brr.getMaxValue() - brr.getMinValue()));
					double trF = (frr.getMaxMetricValue() - frr
							.getMinMetricValue())
							/ ((double) (frr.getMaxValue() - frr.getMinValue()));
					// For example trF 0.002 and trB 0.001 give rBackScaler 2.0.
					rBackScaler = trF / trB;
				}
			} catch (Exception e) {
				rBackScaler = 1.0;
			}

		}

		if ((brl != null) && (frl != null)) {
			/**
			 * For back/front scaler. If both Back3D and Front3D are present,
			 * the scaler is the ratio of the front metric step to the back
			 * metric step (left eye).
			 */
			try {
				if (Double.isInfinite(brl.getMaxMetricValue())
						|| Double.isInfinite(brl.getMinMetricValue())
						|| Double.isInfinite(frl.getMaxMetricValue())
						|| Double.isInfinite(frl.getMinMetricValue())) {
					lBackScaler = 1.0;
				} else {
					double trB = (brl.getMaxMetricValue() - brl
							.getMinMetricValue())
							/ ((double) (brl.getMaxValue() - brl.getMinValue()));
					double trF = (frl.getMaxMetricValue() - frl
							.getMinMetricValue())
							/ ((double) (frl.getMaxValue() - frl.getMinValue()));
					lBackScaler = trF / trB;
				}
			} catch (Exception e) {
				lBackScaler = 1.0;
			}
		}
	}

	// int
	// =============================================================================
	public int getVal(String key) {
		try {
			return motors.get(key).getValue();
		} catch (NullPointerException npe) {
			return EMPTY_MOTOR_VAL;
		}
	}

	public int getVal(MotorIdentifier id) {
		return getVal(id.getName());
	}

	public int getVal(MotorEnum rail, MotorTypeEnum eye) {
		return getVal(MotorIdentifier.getDefaultName(rail, eye));
	}

	public int getValLeft(MotorEnum m) {
		return getVal(m + LEFT_EYE);
	}

	public int getValRight(MotorEnum m) {
		return getVal(m + RIGHT_EYE);
	}

	// MotorValues
	// =============================================================================

	public TsxMotorValue getMotor(String key) {
		return motors.get(key);
	}

	public TsxMotorValue getMotorLeft(MotorEnum m) {
		return getMotor(m + LEFT_EYE);
	}

	public TsxMotorValue getMotorRight(MotorEnum m) {
		return getMotor(m + RIGHT_EYE);
	}

	/**
	 * Same lookup and fallback as getVal(String).
	 */
	public int getMotorVal(String key) {
		try {
			return motors.get(key).getValue();
		} catch (NullPointerException npe) {
			return EMPTY_MOTOR_VAL;
		}
	}

	public int getMotorValLeft(MotorEnum m) {
		return getMotorVal(m + LEFT_EYE);
	}

	public int getMotorValRight(MotorEnum m) {
		return getMotorVal(m + RIGHT_EYE);
	}

	// setVal
	// =============================================================================
	public void setVal(MotorIdentifier id, int val) {
		setVal(id.getRail(), id.getEye(), val);
	}

	public void setVal(String name, int val) {
		setVal(new MotorIdentifier(name), val);
	}

	public void setVal(MotorEnum m, MotorTypeEnum eye, int val) {
		setVal(m, eye, val, false);
	}

	/**
	 * Returns early when the motor is not in use, or when the value is unchanged unless
	 * forceChanged. With the rail linked, the other eye moves by the same offset: left 100 to 150
	 * moves a linked right motor from 200 to 250. Limits are checked for both motors, and
	 * applyLimits ignores a null pair.
	 */
	public void setVal(MotorEnum m, MotorTypeEnum eye, int val,
			boolean forceChanged) {

		TsxMotorValue mval = motors.get(m.toString() + eye.toString());
		TsxMotorValue pair = motors.get(m.toString() + eye.getOther().toString());

		if (mval == null)
			return;
		if (mval.getValue() == val && !forceChanged)
			return;

		int offset = val - mval.getValue();
		mval.setValue(val);
		if (links.get(m.toString()) && (pair != null))
			pair.setValue(pair.getValue() + offset);
		applyLimits(mval);
		applyLimits(pair);
	}

	public void setValLeft(MotorEnum m, int val) {
		setVal(m, MotorTypeEnum.LEFT, val, false);
	}

	public void setValLeft(MotorEnum m, int val, boolean forceChanged) {
		setVal(m, MotorTypeEnum.LEFT, val, forceChanged);
	}

	public void setValRight(MotorEnum m, int val) {
		setVal(m, MotorTypeEnum.RIGHT, val, false);
	}

	public void setValRight(MotorEnum m, int val, boolean forceChanged) {
		setVal(m, MotorTypeEnum.RIGHT, val, forceChanged);
	}

	// Flags
	// =============================================================================
	// boolean flag methods
	public boolean isLink(MotorEnum m) {
		// Every rail has an entry from the constructor, so unboxing sees no null for a MotorEnum.
		return links.get(m.toString());
	}

	/**
	 * Observers are notified only when the link state actually changes.
	 */
	public void setLink(MotorEnum m, boolean link) {
		if (links.get(m.toString()) != link) {
			links.put(m.toString(), link);
			setChanged();
			notifyObservers();
		}
	}

	public void deactivateAll() {
		for (MotorEnum m : MotorEnum.values())
			setActive(m, EMPTY_MOTOR_INV);
	}

	/**
	 * The model is shared by both eyes, so one write activates or deactivates the whole rail; it
	 * is written only when the state differs.
	 */
	public void setActive(MotorEnum m, boolean act) {
		BoolModel actModel = active.get(m.toString());
		if (actModel.getValue().booleanValue() != act) {
			TsxMotorValue mv = getMotor(m + LEFT_EYE);
			if (null == mv)
				mv = getMotor(m + RIGHT_EYE);
			actModel.setValue(act);
		}
	}

	public boolean isActive(MotorEnum m) {
		return (boolean) active.get(m.toString()).getValue();
	}

	public boolean isCvIoActive() {
		return isActive(MotorEnum.Front3D);
	}

	/**
	 * Sets both 3D rails, although isCvIoActive reads only Front3D.
	 */
	public void setCvIoActive(boolean cvioActive) {
		setActive(MotorEnum.Front3D, cvioActive);
		setActive(MotorEnum.Back3D, cvioActive);
	}

	public boolean isFocusActive() {
		return isActive(MotorEnum.Focus);
	}

	public void setFocusActive(boolean focusActive) {
		setActive(MotorEnum.Focus, focusActive);
	}

	/**
	 * True when either HP rail is active.
	 */
	public boolean isHpActive() {
		return isActive(MotorEnum.BackHP) || isActive(MotorEnum.FrontHP);
	}

	public void setHpActive(boolean hpbackActive) {
		setActive(MotorEnum.BackHP, hpbackActive);
		setActive(MotorEnum.FrontHP, hpbackActive);
	}

	public boolean isIrisActive() {
		return isActive(MotorEnum.Iris);
	}

	public void setIrisActive(boolean irisActive) {
		setActive(MotorEnum.Iris, irisActive);
	}

	public boolean isZoomActive() {
		return isActive(MotorEnum.Zoom);
	}

	public void setZoomActive(boolean zoomActive) {
		setActive(MotorEnum.Zoom, zoomActive);
	}

	// extras
	// =============================================================================
	/**
	 * Resets all motor values to 0.
	 */
	public void resetAll() {
		synchronized (motorObserver) {
			ignoreMotors = true;
			for (TsxMotorValue motor : motors.values()) {
				motor.setValue(0);
			}
			ignoreMotors = false;
		}
		setChanged();
		notifyObservers();
	}

	// TSX extras
	// =============================================================================
	public TsxFlags getTsxFlags() {
		return tsxFlags;
	}

	public void setTsxFlags(TsxFlags val) {
		// Compares references, so an equal but distinct TsxFlags still counts as a change.
		if (tsxFlags != val) {
			tsxFlags = val;
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * Compares with the derived vergence first. tryToSetVergence may reject the value without
	 * writing anything, and observers are notified in either case.
	 */
	public void setVergence(int val) {
		// ignore set vergence set if the value is the same.
		if (val != getVergence()) {
			synchronized (motorObserver) {
				ignoreMotors = true;
				tryToSetVergence(val);
				ignoreMotors = false;
			}
			setChanged();
			notifyObservers();
		}
	}

	public int getVergence() {
		// Per eye this inverts tryToSetVergence: (back / backScaler - front) / vergScaler. Front
		// 16384, back 16684, scalers 1.0 and 0.6 give 500; two such eyes sum to 1000, truncated to
		// int.
		double vergL = (lVergScaler > 0)
				? ((double) motors.get(MotorEnum.Back3D + LEFT_EYE).getValue()
						/ lBackScaler - (double) motors.get(
						MotorEnum.Front3D + LEFT_EYE).getValue())
						/ lVergScaler : 0;
		double vergR = (rVergScaler > 0)
				? ((double) motors.get(MotorEnum.Back3D + RIGHT_EYE).getValue()
						/ rBackScaler - (double) motors.get(
						MotorEnum.Front3D + RIGHT_EYE).getValue())
						/ rVergScaler : 0;
		return (int) (vergL + vergR);
	}

	/**
	 * The baseline only affects front_lens, so only change back_lens if
	 * necessary to maintain vergence.
	 */
	public void setBaseline(int val) {
		// ignore set baseline if the value didn't change.
		if (val != getBaseline()) {
			synchronized (motorObserver) {
				ignoreMotors = true;
				// The vergence is captured before the front lenses move, so the back lenses can be
				// moved to keep it; a rejected baseline leaves both untouched.
				int verg = getVergence();
				if (BASEVERG_OK == tryToSetBaseline(val))
					tryToSetVergence(verg);
				ignoreMotors = false;
			}
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * Averages the two front 3D motors, truncating: 100 and 201 give 150. With one motor its value
	 * is used; with none, 0.
	 */
	public int getBaseline() {
		TsxMotorValue frr = motors.get(MotorEnum.Front3D + RIGHT_EYE);
		TsxMotorValue frl = motors.get(MotorEnum.Front3D + LEFT_EYE);

		if ((frr != null) && (frl != null))
			return (int) ((frr.getValue() + frl.getValue()) / 2.0);
		else if (frl != null)
			return frl.getValue();
		else if (frr != null)
			return frr.getValue();
		else
			return 0;
	}

	/**
	 * Does nothing when either HP motor of the eye is not in use.
	 */
	public void setHeightLeft(int val) {
		setHeight(val, motors.get(MotorEnum.FrontHP + LEFT_EYE),
				motors.get(MotorEnum.BackHP + LEFT_EYE), LEFT_EYE);
	}

	public void setHeightRight(int val) {
		setHeight(val, motors.get(MotorEnum.FrontHP + RIGHT_EYE),
				motors.get(MotorEnum.BackHP + RIGHT_EYE), RIGHT_EYE);
	}

	/**
	 * Absent motors read as 0 through getValLeft.
	 */
	public int getHeightLeft() {
		return HeightPitch.fb2h(getValLeft(MotorEnum.FrontHP),
				getValLeft(MotorEnum.BackHP));
	}

	public int getHeightRight() {
		return HeightPitch.fb2h(getValRight(MotorEnum.FrontHP),
				getValRight(MotorEnum.BackHP));
	}

	public void setPitchLeft(int val) {
		setPitch(val, motors.get(MotorEnum.FrontHP + LEFT_EYE),
				motors.get(MotorEnum.BackHP + LEFT_EYE), LEFT_EYE);
	}

	public void setPitchRight(int val) {
		setPitch(val, motors.get(MotorEnum.FrontHP + RIGHT_EYE),
				motors.get(MotorEnum.BackHP + RIGHT_EYE), RIGHT_EYE);
	}

	public int getPitchLeft() {
		return HeightPitch.fb2p(getValLeft(MotorEnum.FrontHP),
				getValLeft(MotorEnum.BackHP));
	}

	public int getPitchRight() {
		return HeightPitch.fb2p(getValRight(MotorEnum.FrontHP),
				getValRight(MotorEnum.BackHP));
	}

	// List
	// =============================================================================

	public List<TsxMotorValue> getMotors(MotorEnum motorPair) {
		// Left motor first, then right; absent motors are omitted. The list is new, so changing it
		// does not touch the maps.
		List<TsxMotorValue> result = new LinkedList<TsxMotorValue>();
		TsxMotorValue mvl = motors.get(motorPair + LEFT_EYE);
		TsxMotorValue mvr = motors.get(motorPair + RIGHT_EYE);
		if (mvl != null)
			result.add(mvl);
		if (mvr != null)
			result.add(mvr);
		return result;
	}

	/**
	 * Copies the motors in use, in HashMap iteration order.
	 */
	public List<TsxMotorValue> getMotors() {
		List<TsxMotorValue> result = new LinkedList<TsxMotorValue>();
		result.addAll(motors.values());
		return result;
	}

	/**
	 * Includes motors that the rig data left unused.
	 */
	public List<TsxMotorValue> getAllMotors() {
		List<TsxMotorValue> result = new LinkedList<TsxMotorValue>();
		result.addAll(allmotors.values());
		return result;
	}

	/**
	 * Inner class, so flag changes notify the enclosing control's observers, and only when the
	 * byte differs.
	 */
	public class TsxFlags {
		private byte Ctl_Flags1 = 0;

		public byte getCtl_Flags1() {
			return Ctl_Flags1;
		}

		public void setCtl_Flags1(byte val) {
			if (Ctl_Flags1 != val) {
				Ctl_Flags1 = val;
				setChanged();
				notifyObservers();
			}
		}
	}

	@Override
	public void setChanged() {
		super.setChanged();
	}

	private void addListeners() {
		// Only motors in use are observed.
		for (TsxMotorValue m : motors.values())
			m.addObserver(motorObserver);
	}

	private void removeListeners() {
		// Detaches from allmotors, which holds every object that motors can contain.
		for (TsxMotorValue m : allmotors.values())
			m.deleteObserver(motorObserver);
	}

	/**
	 * Set to true only inside blocks holding the motorObserver monitor, around writes that notify
	 * once afterwards.
	 */
	private boolean ignoreMotors = false;
	/**
	 * Forwards a motor update to this object's observers with the motor itself as the argument.
	 */
	private final Observer motorObserver = new Observer() {
		public void update(Observable o, Object arg) {
			// eat temporary motor updates
			if (ignoreMotors)
				return;
			setChanged();
			notifyObservers(o);
		}
	};

	/**
	 * Adds a property change listener for the motor property.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(PROP_MOTOR, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(PROP_MOTOR, listener);
	}

	public PropertyChangeListener[] getPropertyChangeListeners() {
		return pcs.getPropertyChangeListeners(PROP_MOTOR);
	}

	public boolean hasListeners() {
		return pcs.hasListeners(PROP_MOTOR);
	}

	// private
	// =============================================================================

	private void setHeight(int val, TsxMotorValue front, TsxMotorValue back, String eye) {
		if ((front == null) || (back == null)) {
			return;
		}
		int f = front.getValue();
		int b = back.getValue();
		int fmin = front.getMinValue();
		int fmax = front.getMaxValue();

		int h = HeightPitch.fb2h(f, b);
		int p = HeightPitch.fb2p(f, b);

		if (val == h) {
			return;
		}

		// Bounds come from HeightPitch for the current pitch and the front motor's range.
		h = Utils.clip(val, HeightPitch.hmin(p, fmin, fmax), HeightPitch.hmax(p, fmin, fmax));

		int newFront = HeightPitch.hp2f(h, p);
		int newBack = HeightPitch.hp2b(h, p);

		// A clipped request (val != h) notifies even when the motors do not move, so observers can
		// show the clamped value.
		if (val != h || f != newFront || b != newBack) {
			synchronized (motorObserver) {
				ignoreMotors = true;
				front.setValue(newFront);
				back.setValue(newBack);
				ignoreMotors = false;
			}
			setChanged();
			notifyObservers(front);
			setChanged();
			notifyObservers(back);
		}
	}

	/**
	 * Sets a HP motor pair to the given pitch.
	 * 
	 * @param val
	 *            The pitch.
	 * @param front
	 *            The front HP motor.
	 * @param back
	 *            The back HP motor.
	 * @param eye
	 *            The eye.
	 */
	private void setPitch(int val, TsxMotorValue front, TsxMotorValue back, String eye) {
		if ((front == null) || (back == null)) {
			return;
		}
		int f = front.getValue();
		int b = back.getValue();
		int fmin = front.getMinValue();
		int fmax = front.getMaxValue();

		int h = HeightPitch.fb2h(f, b);
		int p = HeightPitch.fb2p(f, b);

		if (val == p) {
			return;
		}

		// Height stays fixed while the pitch is clipped to the bounds HeightPitch gives for it.
		p = Utils.clip(val, HeightPitch.pmin(h, fmin, fmax), HeightPitch.pmax(h, fmin, fmax));

		int newFront = HeightPitch.hp2f(h, p);
		int newBack = HeightPitch.hp2b(h, p);

		// As in setHeight, a clipped request notifies even without motor movement.
		if (val != p || f != newFront || b != newBack) {
			synchronized (motorObserver) {
				ignoreMotors = true;
				front.setValue(newFront);
				back.setValue(newBack);
				ignoreMotors = false;
			}
			setChanged();
			notifyObservers(front);
			setChanged();
			notifyObservers(back);
		}
	}

	/**
	 * Tries to set the front lens motors to the given baseline value.
	 * 
	 * @param val
	 *            The baseline value.
	 * @return BASEVERG_OK, if succeed. Or, BASEVERG_INVALID, if the baseline
	 *         cannot be changed.
	 */
	private int tryToSetBaseline(int val) {
		TsxMotorValue frr = motors.get(MotorEnum.Front3D + RIGHT_EYE);
		TsxMotorValue frl = motors.get(MotorEnum.Front3D + LEFT_EYE);
		// An absent motor gets range 0..0, so the 0 written for its side passes the range check
		// below.
		int maxL = (frl != null) ? frl.getMaxValue() : 0;
		int minL = (frl != null) ? frl.getMinValue() : 0;
		int maxR = (frr != null) ? frr.getMaxValue() : 0;
		int minR = (frr != null) ? frr.getMinValue() : 0;

		// If both L/R are valid, set both to the value.
		// If only L or R is valid, use the one valid value to set baseline.
		int valL, valR;
		if ((frr != null) && (frl != null)) {
			valL = val;
			valR = val;
		} else if (frl != null) {
			valL = val;
			valR = 0;
		} else if (frr != null) {
			valR = val;
			valL = 0;
		} else
			return BASEVERG_INVALID;

		// Apply only if the values are within the motor ranges.
		if ((valL > maxL) || (valL < minL) || (valR > maxR) || (valR < minR)) {
			return BASEVERG_INVALID;
		} else {
			setBothEyes(frr, valR, frl, valL);
			return BASEVERG_OK;
		}
	}

	/**
	 * Tries to set the back lens vergence to the given value, given the front
	 * lens position.
	 * 
	 * @param val
	 *            The vergence value.
	 * @return BASEVERG_OK, if succeed. Or, BASEVERG_INVALID, if the vergence
	 *         cannot be set.
	 */
	private int tryToSetVergence(int val) {
		TsxMotorValue brl = motors.get(MotorEnum.Back3D + LEFT_EYE);
		TsxMotorValue brr = motors.get(MotorEnum.Back3D + RIGHT_EYE);
		int maxL = (brl != null) ? brl.getMaxValue() : 0;
		int minL = (brl != null) ? brl.getMinValue() : 0;
		int maxR = (brr != null) ? brr.getMaxValue() : 0;
		int minR = (brr != null) ? brr.getMinValue() : 0;

		// If both are valid, split the vergence evenly.
		// If only one is valid, use the one valid value.
		int valL, valR;
		if (brl != null && brr != null) {
			// Integer division drops an odd remainder: 1001 gives 500 to each eye.
			valL = val / 2;
			valR = val / 2;
		} else if (brl != null) {
			valL = val;
			valR = 0;
		} else if (brr != null) {
			valL = 0;
			valR = val;
		} else
			return BASEVERG_INVALID;

		// Apply only if the new back positions are within the motor ranges.
		int newL = brl != null
				? (int) ((motors.get(MotorEnum.Front3D + LEFT_EYE).getValue()
						+ valL * lVergScaler) * lBackScaler) : 0;
		int newR = brr != null
				? (int) ((motors.get(MotorEnum.Front3D + RIGHT_EYE).getValue()
						+ valR * rVergScaler) * rBackScaler) : 0;
		// As in tryToSetBaseline, an absent side computes 0 against range 0..0 and passes.
		if ((newL > maxL) || (newL < minL) || (newR > maxR) || (newR < minR))
			return BASEVERG_INVALID;
		else {

			setBothEyes(brl, newL, brr, newR);
			return BASEVERG_OK;
		}
	}

	/**
	 * Sets each present motor of a rail's two eyes to its own value, without the link's offset that
	 * setVal would add to the other eye, then applies the limits of both.
	 */
	private void setBothEyes(TsxMotorValue first, int firstVal, TsxMotorValue second, int secondVal) {
		if (first != null)
			first.setValue(firstVal);
		if (second != null)
			second.setValue(secondVal);
		applyLimits(first);
		applyLimits(second);
	}

	// limits
	// =============================================================================
	private void applyLimits(TsxMotorValue m) {
		if (m == null)
			return;
		for (TsxMotorLimitPair p : limits) {
			if (p.getMotorA() == m && p.limitB()) {
				setChanged();
				notifyObservers(p.getMotorB());
			}
			if (p.getMotorB() == m && p.limitA()) {
				setChanged();
				notifyObservers(p.getMotorA());
			}
		}
	}
}
