/*
 * Holds what SIMBrowser learns about one SIM device: its number, name, MCU and FPGA versions and a
 * list of state strings. The default name and "0.0" versions mark values not yet read, since
 * SIMBrowser queries those only while they still hold the defaults.
 */
package wellerix.basics;

import java.util.LinkedList;

public class SIMComponent {

  public static final String SIM_1100 = "3FLEX SIM1100";
  public static final String SIM_DEFAULT_NAME = "no name";
  public static final String SIM_DEFAULT_VERSION = "0.0";

  private int deviceID = 0;
  private int ver = 0;
  private int dllVer = 0;
  private String mcuVer = SIM_DEFAULT_VERSION;
  private String fpgaVer = SIM_DEFAULT_VERSION;
  private String deviceName = SIM_DEFAULT_NAME;
  private String deviceType = SIM_1100;
  /**
   * SIMBrowser clears this list and refills indexes 0 to 5 on each refresh; each addState index
   * must be at most the current size, or LinkedList.add throws.
   */
  private LinkedList<String> states = new LinkedList<String>();

  public SIMComponent(int devID) {
    this.deviceID = devID;
  }

  public synchronized void clearStates() {
    this.states.clear();
  }

  public synchronized void addState(int index, String states) {
    this.states.add(index, states);
  }

  public void setDeviceID(int deviceID) {
    this.deviceID = deviceID;
  }

  public int getDeviceID() {
    return deviceID;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  public String getDeviceType() {
    return deviceType;
  }

  public void setVer(int version) {
    this.ver = version;
  }

  public int getVer() {
    return ver;
  }

  public void setDllVer(int dllversion) {
    this.dllVer = dllversion;
  }

  public int getDllVer() {
    return this.dllVer;
  }

  public void setMCUVer(String mcuVer) {
    this.mcuVer = mcuVer;
  }

  public String getMCUVer() {
    return this.mcuVer;
  }

  public void setFPGAVer(String fpgaVer) {
    this.fpgaVer = fpgaVer;
  }

  public String getFPGAVer() {
    return this.fpgaVer;
  }

  /**
   * Returns the list itself, not a copy; the lock covers only the return.
   */
  public synchronized LinkedList<String> getStates() {
    return this.states;
  }
}
