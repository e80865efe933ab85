/*
 * Holds one metric control setting: a metric type, a goto mode, a velocity-style parameter, a
 * muted flag, and an observable integer value and active flag. Every constructor ends in the
 * five-argument one. That one wraps the value and the active flag in simple models and attaches
 * one shared listener to both. Changes made through setValue or setActive, or directly on the
 * exposed models, reach Observers. Changes to type, mode, muted and param are plain field writes
 * and notify no one.
 */
package tsx.control;

import com.j3d.model.BoolModel;
import com.j3d.model.IntModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.model.motor.MotorModel;
import com.j3d.model.simple.SimpleBoolModel;
import com.j3d.model.simple.SimpleIntModel;

import java.util.Observable;

import tsx.calibration.TsxData;

/**
 * Class for all the metric values
 * Implements MotorModel so it can be compared with other motor models
 */
public class TsxMetricControlValue extends Observable implements MotorModel  {
    private static final int DEFAULT_VALUE = 0;
    private static final boolean DEFAULT_ACTIVE = true;
    private static final int DEFAULT_VELOCITY = 0;

    private static final GotoSpeedEnum DEFAULT_MODE = GotoSpeedEnum.GOTO_VELOCITY;

    private GotoSpeedEnum mode;
    private TsxData.MetricEnum type;

    private final IntModel value;
    private final BoolModel active;
    /**
     * Not backed by a model, so toggling it sends no notification.
     */
    private boolean muted;
    private int param;

    public TsxMetricControlValue(TsxData.MetricEnum type) {
    this(type, DEFAULT_MODE, DEFAULT_VELOCITY, DEFAULT_VALUE, DEFAULT_ACTIVE);
    }

    public TsxMetricControlValue(TsxData.MetricEnum type, int value, boolean active) {
    this(type, DEFAULT_MODE, DEFAULT_VELOCITY, value, active);
    }

    /**
     * With a single int, that int is the parameter and the value stays at its default; use the
     * four-argument form to set both.
     */
    public TsxMetricControlValue(TsxData.MetricEnum type, int param) {
    this(type, DEFAULT_MODE, param, DEFAULT_VALUE, DEFAULT_ACTIVE);
    }

    public TsxMetricControlValue(TsxData.MetricEnum type, int param, int value, boolean active) {
    this(type, DEFAULT_MODE, param, value, active);
    }

    public TsxMetricControlValue(TsxData.MetricEnum type, GotoSpeedEnum mode, int param,
                               int value, boolean active) {
  this.type = type;
  this.mode = mode;
  this.param = param;
  this.value = new SimpleIntModel(value);
  this.active = new SimpleBoolModel(active);

  // modelListener is declared further down but is already set here, because field initializers run
  // before the constructor body.
  this.value.addListener(modelListener);
  this.active.addListener(modelListener);
    }

    public void setGotoMode(GotoSpeedEnum mode) {
  this.mode = mode;
    }

    /**
     * @return easy comparison value for overlapping metrics
     */
    public int getPriority() {
  // The weights are distinct powers of two, so a sum of weights from different types is unique
  // (Focus plus Zoom gives 5 and no other combination does). A null type makes the switch throw
  // NullPointerException before the default branch can run.
  int priority;
  switch(type) {
    case Focus: priority = 1; break;
    case Iris: priority = 2; break;
    case Zoom: priority = 4; break;
    case Convergence: priority = 16; break;
    case Interaxial: priority = 8; break;
    case Iris2: priority = 32; break;
    default: { priority = 0;
         System.err.println("Unknown Type in getPriority");
       }
  }
  return priority;
    }

    /*------------------- Public Access ---------------------------*/

    public TsxData.MetricEnum getType() { return type; }
    public void setType(TsxData.MetricEnum type) { this.type = type; }

    public int getMotorId() { return type.toInt(); }

    public boolean isActive() { return active.getValue().booleanValue(); }
    public void setActive(boolean active) { this.active.setValue(active); }
    public BoolModel getActiveModel() { return active; }

    public boolean isMuted() { return muted; }
    public void setMuted(boolean muted) { this.muted = muted; }

    public int getValue() { return value.getValue().intValue(); }
    public void setValue(int value) { this.value.setValue(value); }
    public IntModel getValueModel() { return value; }

    public int getParam() { return param; }
    public void setParam(int velocity) { this.param = velocity; }

    /*------------------- Listeners ---------------------------*/

    private final ModelListener modelListener = new ModelListener() {
  // setChanged must come first, since Observable ignores notifyObservers otherwise. Observers get
  // a null argument, so they cannot tell whether the value or the active flag changed.
  public void valueChanged(Model source, boolean updated) {
      setChanged();
      notifyObservers();
  }
    };
}
