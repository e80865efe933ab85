/*
 * Tracks the SIP boolean parameter "ace" and applies it to the rig. When it is on, Convergence and
 * Interaxial are muted and fed from the rig's raw CV/IO inputs. Each raw-input notification copies
 * those inputs across. The constructor registers both observers before its first updateAutoCam,
 * and quit removes them. Each change of the flag is reported to bean listeners under
 * PROP_AUTOCAMENABLED.
 */
package tsx.control;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Observable;
import java.util.Observer;

import zennotra.tb2basics.StateUpdate;

import tsx.calibration.TsxData;

public class AutoCamWatcher {

  // PROPERTY names
  public final static String PROP_AUTOCAMENABLED = "AutoCamEnabled";

  /**
   * @param tsxInfo the collection of information on the TsxRig
   */
  public AutoCamWatcher(final TsxInfoCollection tsxInfo) {
    // The field initializers for both observers and propertyChangeSupport run before this body, so
    // they already exist when they are registered and used below.
    this.tsxInfo = tsxInfo;

    StateUpdate sip = tsxInfo.getSipComm();
    sip.addObserver(sipObserver);
    // "ace" is registered and queued for update on the SIP channel; sipObserver then reacts when
    // that name is notified.
    sip.addParameter("ace", 3);
    sip.addToUpdate("ace");

    TsxMetricControl rig = tsxInfo.getTsxMetric();
    rig.addObserver(rigObserver);
    
    // This reads the initial state. No listener can be registered yet, so the property change
    // fired here reaches no one.
    updateAutoCam();
  }

  /**
   * Stop observing the SIP channel and the rig
   */
  public void quit() {
    tsxInfo.getSipComm().deleteObserver(sipObserver);
    tsxInfo.getTsxMetric().deleteObserver(rigObserver);
  }

  // NON-PUBLIC VARIABLES
  private TsxInfoCollection tsxInfo;

  // NON-PUBLIC METHODS
  private void updateAutoCam() {
    // The flag starts as false, its field default, so the first read fires a change only when
    // "ace" is true.
    boolean wasEnabled = autoCamEnabled;
    autoCamEnabled = tsxInfo.getSipComm()
            .getBoolParam("ace");
    if (autoCamEnabled) {
      disableCvIo();
    } else {
      reenableCvIo();
    }
    // PropertyChangeSupport skips the event when the old and new values are equal, so repeated
    // "ace" updates with the same value notify no listener.
    propertyChangeSupport.firePropertyChange(PROP_AUTOCAMENABLED,
            wasEnabled, autoCamEnabled);
  }

  private void disableCvIo() {
    TsxMetricControl rig = tsxInfo.getTsxMetric();
    rig.setMuted(TsxData.MetricEnum.Convergence, true);
    rig.setMuted(TsxData.MetricEnum.Interaxial, true);
  }

  private void reenableCvIo() {
    TsxMetricControl  rig = tsxInfo.getTsxMetric();
    rig.setMuted(TsxData.MetricEnum.Convergence, false);
    rig.setMuted(TsxData.MetricEnum.Interaxial, false);
  }

  // -------------- listener for rig --------------------------------------
  private Observer rigObserver = new Observer() {
    public void update(Observable o, Object arg) {
      // Only RawInputValues notifications matter here, and only while AUTOCAM is on. Other rig
      // updates are ignored.
      if (arg instanceof RawInputValues && autoCamEnabled) {
        // push through IO/CV value only
        TsxMetricControl rig = tsxInfo.getTsxMetric();
        rig.setValue(TsxData.MetricEnum.Convergence, rig.getRawCv());
        rig.setValue(TsxData.MetricEnum.Interaxial, rig.getRawIo());
      }
    }
  };

  // -------------- listener for SIP -------------------------------------
  private Observer sipObserver = new Observer() {
    public void update(Observable o, Object arg) {
      if ("ace".equals(arg)) {
        updateAutoCam();
      }
    }
  };

  // -------------- registered listeners ----------------------------------
  
  /**
   * @return <code>true</code> if AUTOCAM currently enabled
   */
  public boolean isAutoCamEnabled() {
    return autoCamEnabled;
  }

  /**
   * True if AUTOCAM is enabled
   */
  private boolean autoCamEnabled;


  /**
   * Conventional Java bean PropertyChangeSupport to indicate
   * changes in behavior.
   */
  private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  public void addPropertyChangeListener(PropertyChangeListener l) {
    propertyChangeSupport.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    propertyChangeSupport.removePropertyChangeListener(l);
  }
}
