package tsx.control;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * when priority is changed the priorized device gets the control
 *  and take the preference over the other;
 * if the lose priority it loses any control
 * - so disable the other device in this case
 */
public class PriorityManager {

  private final  TsxMotorControl    motors;
  private final  TsxMetricControl   metric;

  /**
   * Guards against re-entry. Deactivating one side notifies the other observer, which would
   * otherwise bounce back; only the call that took the lock releases it.
   */
  private final  AtomicBoolean      lock = new AtomicBoolean(false);

  public PriorityManager(TsxMotorControl  motors, TsxMetricControl metric) {
    this.motors = motors;
    this.metric = metric;
    
    motors.addObserver(motorsObserver);
    metric.addObserver(metricObserver);
  }

  public void quit() {
    
    motors.deleteObserver(motorsObserver);
    metric.deleteObserver(metricObserver);
  }

  
  private final Observer  motorsObserver = new Observer () {
    @Override
    public void update(Observable obs, Object o) {
      if (lock.compareAndSet(false, true)) {
        if (metric == null || motors == null) {
          return;
        }
        if (motors.isFocusActive()) {
          metric.setFocusActive(false);
        }
        if (motors.isIrisActive()) {
          metric.setIrisActive(false);
        }
        if (motors.isZoomActive()) {
          metric.setZoomActive(false);
        }
        // Convergence and interaxial are one motor group here, so either side claiming it clears
        // both on the other side.
        if (motors.isCvIoActive()) {
          metric.setConvergenceActive(false);
          metric.setInteraxialActive(false);
        }
        lock.set(false);
      }
    }
  };
  
  private final Observer  metricObserver = new Observer () {
    @Override
    public void update(Observable obs, Object o) {
      if (lock.compareAndSet(false, true)) {
        if (metric == null || motors == null) {
          return;
        }
        if (metric.isFocusActive()) {
          motors.setFocusActive(false);
        }
        if (metric.isIrisActive()) {
          motors.setIrisActive(false);
        }
        if (metric.isZoomActive()) {
          motors.setZoomActive(false);
        }
        if (metric.isConvergenceActive() || metric.isInteraxialActive()) {
          motors.setCvIoActive(false);
        }
        lock.set(false);
      }
    }
  };

}
