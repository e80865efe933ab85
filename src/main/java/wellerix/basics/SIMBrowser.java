/*
 * Finds SIM devices through the native DLLReader calls and keeps a SIMComponent per device up to
 * date for Observable listeners. The constructor initialises the DLL and schedules a RefreshTask;
 * each run either empties the list while disabled or calls updateSimList, which adds new devices,
 * refreshes known ones through getSIMInfos and drops absent ones. Observers get NOTIFY_ERROR after
 * each query and NOTIFY_DEVICELIST when the list changes. deviceList is shared by the timer thread
 * and callers under devListLock, and quit stops the timer before closing the DLL.
 */
package wellerix.basics;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import norrelin.basics.DLLReader;

public class SIMBrowser extends Observable {
  public static final int NOTIFY_ERROR = 0;
  public static final int NOTIFY_DEVICELIST = 1;

  /**
   * Builds a new table on each call, mapping codes such as the value of getErrorCode to messages.
   */
  public static Hashtable<Integer, String> getErrorTable() {
    Hashtable<Integer, String> errorTable = new Hashtable<Integer, String>();
    errorTable.put(0, "OK.");
    errorTable.put(1, "XSVF data error.");
    errorTable.put(2, "Testerror 2");
    errorTable.put(3, "Testerror 3");
    errorTable.put(4, "Testerror 4");
    errorTable.put(5, "Testerror 5");
    errorTable.put(6, "Testerror 6");
    errorTable.put(7, "Transmission error.");
    errorTable.put(8, "Wrong value errror.");
    errorTable.put(9, "Initialization error.");
    errorTable.put(10, "Device open error.");
    errorTable.put(11, "Open file error.");
    errorTable.put(12, "Fileformat error.");
    errorTable.put(13, "Device busy.");
    errorTable.put(14, "Unknown error.");
    errorTable.put(15, "Could not detect if XSVF file was for PROM or FPGA");

    return errorTable;
  }
  private Vector<SIMComponent> deviceList = new Vector<SIMComponent>();
  private ReentrantLock devListLock = new ReentrantLock(true);
  private int dllVersion;
  int errCode;
  private Timer refreshTimer;
  private RefreshTask up;
  private boolean enabled = true;

  /**
   * When DLL initialisation returns non-zero, the constructor returns before creating the timer,
   * so refreshTimer stays null and the suspend, restart and quit methods skip the timer.
   */
  public SIMBrowser() {
    int dllInit = DLLReader.dllInitDLL();

    if (dllInit != 0) {
      System.err.println("Error occured while initializing SIM_DLL.\n"
                       + "No SIM functionality will be available.\n"
                       + "Either restart Control Center or if this happens continuously call your support"
                       + "please.");
      return;
    } else {
      this.dllVersion = DLLReader.dllGetDLLVersion();
    }

    this.refreshTimer = new Timer(
            "SIM Browser");
    this.up = new RefreshTask();
    // First refresh after 200 ms, then every 15 s.
    this.refreshTimer.schedule(this.up, 200, 15000);
  }

  /**
   * Only the task is cancelled; the Timer is kept so restartSIMBrowserTimer can schedule again,
   * and the null task is what lets it do so.
   */
  public void suspendSIMBrowserTimer() {
    if (refreshTimer == null) {
      //do nothing
    } else {
      if (this.up != null) {
        this.up.cancel();
      }
      this.up = null;

      System.out.println("\n<SIMBrowser suspended>\n");
    }
  }

  public void restartSIMBrowserTimer() {
    if (this.refreshTimer != null && this.up == null) {
      // A cancelled TimerTask cannot be scheduled again, so a new one is created; its first run
      // waits 10 s.
      this.up = new RefreshTask();
      this.refreshTimer.schedule(this.up, 10000, 15000);
      System.out.println("\n<SIMBrowser restarted>.\n");
    }
  }

  private void clearSimList() {
    this.devListLock.lock();
    this.deviceList.clear();
    this.devListLock.unlock();
  }

  private void updateSimList() {
    // The array holds device numbers followed by one error code as its last element, so a length
    // of 1 means no device was found.
    int[] devs = DLLReader.dllFindDevices();
    int len = devs.length;
    errCode = devs[len - 1];

    setChanged();
    notifyObservers(NOTIFY_ERROR);

    if (len == 1) {
      this.deviceList.clear();
      setChanged();
      notifyObservers(NOTIFY_DEVICELIST);
    } else {
      Vector<Integer> devices = new Vector<Integer>();
      for (int i = 0; i < len - 1; i++) {
        devices.add(devs[i]);
      }
      devices.trimToSize();

      // addRemove marks the current device as unmatched; it is set back to true after each match
      // so the next device starts unmatched.
      boolean addRemove = true;
      boolean isChanged = false;

      //Add new devices and refresh known ones, then remove one device no longer being present
      this.devListLock.lock();
      try {
      for (int newdev : devices) {
        for (SIMComponent oldev : this.deviceList) {
          if (newdev == oldev.getDeviceID()) {
            addRemove = false;
            getSIMInfos(oldev, newdev);
            break;
          }
        }
        if (addRemove) {
          isChanged = true;
          SIMComponent sc = new SIMComponent(newdev);
          sc.setDllVer(dllVersion);
          getSIMInfos(sc, newdev);
          this.deviceList.add(sc);
        } else {
          addRemove = true;
        }
      }

      // The break after remove is required: removing from the Vector inside its for-each loop
      // would make the next iteration step throw ConcurrentModificationException.
      addRemove = true;
      for (SIMComponent oldev : this.deviceList) {
        for (int newdev : devices) {
          if (newdev == oldev.getDeviceID()) {
            addRemove = false;
            break;
          }
        }
        if (addRemove) {
          isChanged = true;
          this.deviceList.remove(oldev);
          break;
        } else {
          addRemove = true;
        }
      }

      // NOTIFY_DEVICELIST is sent only when a device was added or removed, not when only states
      // changed.
      if (isChanged) {
        setChanged();
        notifyObservers(NOTIFY_DEVICELIST);
      }
      } finally {
       this.devListLock.unlock();
      }

    }
  }

  /**
   * Name and versions are queried only while they still hold the SIMComponent defaults, so one
   * good answer caches them. The six states are fetched on every call and refilled at indexes 0 to
   * 5.
   */
  private void getSIMInfos(SIMComponent sc, int devNum) {

    if (sc.getDeviceName().equalsIgnoreCase(SIMComponent.SIM_DEFAULT_NAME)) {
      sc.setDeviceName(parseAnswer(DLLReader.dllSendReceive(devNum, "[?dnm]")));
    }

    if (sc.getFPGAVer().equalsIgnoreCase(SIMComponent.SIM_DEFAULT_VERSION)
            || sc.getMCUVer().equalsIgnoreCase(SIMComponent.SIM_DEFAULT_VERSION)) {
      extractVersions(parseAnswer(DLLReader.dllSendReceive(devNum, "[?ver]")), sc);
    }

    sc.clearStates();
    sc.addState(0, parseAnswer(DLLReader.dllSendReceive(devNum, "[?ilf]")));
    sc.addState(1, parseAnswer(DLLReader.dllSendReceive(devNum, "[?irf]")));
    sc.addState(2, parseAnswer(DLLReader.dllSendReceive(devNum, "[?inm]")));
    sc.addState(3, parseAnswer(DLLReader.dllSendReceive(devNum, "[?hdm]")));
    sc.addState(4, parseAnswer(DLLReader.dllSendReceive(devNum, "[?dvi]")));
    sc.addState(5, parseAnswer(DLLReader.dllSendReceive(devNum, "[?out]")));

  }

  /**
   * Text before the first ':' becomes the MCU version and the rest the FPGA version; without a
   * colon both stay "0.0", so the next refresh asks again.
   */
  private void extractVersions(String verAns, SIMComponent sc) {

    if (verAns.contains(":")) {
      sc.setMCUVer(parseVersion(verAns.substring(0, verAns.indexOf(":"))));
      sc.setFPGAVer(parseVersion(verAns.substring(verAns.indexOf(":") + 1)));
    }
  }

  /**
   * Inserts a dot after the first character: "123" becomes "1.23".
   */
  private String parseVersion(String answer) {
    return answer.substring(0, 1) + "." + answer.substring(1);
  }

  /**
   * Characters 1 and 2 give the answer type. For "ok" with '?' at index 4, or for "pe", the value
   * runs from index 9 to the first ';' if there is one, else to the first '}'. An "se" answer goes
   * to stderr. Any other type, or an empty or one-space value, yields SIM_DEFAULT_NAME, for state
   * queries too.
   */
  private String parseAnswer(String answer) {
    //Answer Type
    String devName = "";
    String resulttype = answer.substring(1, 3);

    //Get Answer Infos
    if ((resulttype.equalsIgnoreCase("ok") && answer.charAt(4) == '?')
            || resulttype.equalsIgnoreCase("pe")) {
      int endIndex = answer.indexOf("}");
      if (answer.contains(";")) {
        endIndex = answer.indexOf(";");
      }

      devName = answer.substring(9, endIndex);
    } else if (resulttype.equalsIgnoreCase("se")) {
      System.err.println(answer);
    }

    if (devName == null || devName.equalsIgnoreCase("") || devName.equalsIgnoreCase(" ")) {
      devName = SIMComponent.SIM_DEFAULT_NAME;
    }
    return devName;
  }

  public synchronized void reloadEEPROM(int devNum) {
    try {
      Thread.sleep(2000);
      DLLReader.dllSendReceive(devNum, "[%rcl 1]");
    } catch (InterruptedException ex) {
      Logger.getLogger(SIMBrowser.class.
              getName()).log(Level.SEVERE, null, ex);
    }
  }

  public void showSIMNameOnDisplay() {
    this.devListLock.lock();
    for (SIMComponent s : this.deviceList) {
      DLLReader.dllSendReceive(s.getDeviceID(), "[%sdn]");
    }
    this.devListLock.unlock();
  }

  /**
   * Stops the refresh timer first so no new DLL query starts, then polls the DLL state every 500
   * ms, calling dllCloseDLL when the state is 0; the loop ends only when that call returns 1.
   */
  public void quit() {
    //Stop Refresh Timer
    if (refreshTimer == null) {
      //do nothing
    } else {
      if (this.up != null) {
        this.up.cancel();
      }
      this.refreshTimer.purge();
      this.up = null;
      if (refreshTimer != null) {

        this.refreshTimer.cancel();
      }
    }

    //Close DLL
    int canClose;
    int closed = -10;
    while (closed != 1) {
      try {
        canClose = DLLReader.dllGetDLLState();

        if (canClose == 0) {
          closed = DLLReader.dllCloseDLL();
        } else if (canClose == -2) {
          closed = 0;
        }
        Thread.sleep(500);
      } catch (InterruptedException ex) {
        Logger.getLogger(SIMBrowser.class.
                getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  /**
   * Returns the live Vector, not a copy, without taking devListLock.
   */
  public Vector<SIMComponent> getDeviceList() {
    return this.deviceList;
  }

  public int getDLLVersion() {
    return this.dllVersion;
  }

  public int getErrorCode() {
    return this.errCode;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Returns null when no listed device has that number.
   */
  public SIMComponent getSIMCompByID(int deviceID) {
    this.devListLock.lock();
    for (SIMComponent s : this.deviceList) {
      if (s.getDeviceID() == deviceID) {
        this.devListLock.unlock();
        return s;
      }
    }
    this.devListLock.unlock();
    return null;
  }

  /**
   * Runs on the timer thread; while disabled it empties the list without notifying observers.
   */
  private class RefreshTask extends TimerTask {

    @Override
    public void run() {
      if (enabled) {
        updateSimList();
      } else {
        clearSimList();
      }

    }
  }
}
