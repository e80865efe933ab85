package wellerix.basics;

import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;

import java.util.Observer;

/**
 * This interface represents a network device which has some network settings which can be
 * manipulated.
 * 
 */
public interface NetworkDevice {

  /**
   * Gets the name of the device.
   * 
   * @return name.
   */
  public String getDeviceName();

  /**
   * Sets the name of the device.
   * 
   * @param deviceName
   *          name
   */
  public void setDeviceName(String deviceName);

  /**
   * Gets the chassis name connected to the device.
   * 
   * @return chassis name.
   */
  public String getChassisName();

  /**
   * Gets the device number of the device.
   * 
   * @return device number.
   */
  public int getDeviceNumber();

  /**
   * Indicates, if the device reboot is required.
   * 
   * @return <code>true</code> if reboot is required.
   */
  public boolean isRebootRequired();

  /**
   * Indicates, if device is connected.
   * 
   * @return <code>true</code> if device is connected.
   */
  public boolean isConnected();

  /**
   * Gets the current IP string of the device.
   * 
   * @return IP string.
   */
  public String getCurrentIPString();

  /**
   * Gets the current mask string of the device.
   * 
   * @return Mask string.
   */
  public String getCurrentMaskString();

  /**
   * Gets the current gate string of the device.
   * 
   * @return Gate string.
   */
  public String getCurrentGateString();

  /**
   * Gets the manual IP string of the device.
   * 
   * @return IP string.
   */
  public String getManualIPString();

  /**
   * Gets the manual mask string of the device.
   * 
   * @return Mask string.
   */
  public String getManualMaskString();

  /**
   * Gets the manual gate string of the device.
   * 
   * @return Gate string.
   */
  public String getManualGateString();

  /**
   * Indicates, if DHCP is enabled.
   * 
   * @return <code>true</code> if DHCP is enabled.
   */
  public boolean isDhcpEnabled();

  /**
   * Sets the manual IP string.
   * 
   * @param ipString
   *          IP string.
   */
  public void setManualIPString(final String ipString);

  /**
   * Sets the manual mask string.
   * 
   * @param maskString
   *          Mask string.
   */
  public void setManualMaskString(final String maskString);

  /**
   * Sets the manual gate string.
   * 
   * @param gateString
   *          Gate string.
   */
  public void setManualGateString(final String gateString);

  /**
   * Sets the DHCP status.
   * 
   * @param dhcpEnabled
   *          <code>true</code> if DHCP is enabled.
   */
  public void setDhcpEnabled(final boolean dhcpEnabled);

  /**
   * Adds a observer to this network device.
   * 
   * @param observer
   *          Observer.
   */
  public void addObserver(final Observer observer);

  /**
   * Deletes a observer from this network device.
   * 
   * @param observer
   *          Observer.
   */
  public void deleteObserver(final Observer observer);

  /**
   * Indicates, that the browser has been closed.
   */
  public void quit();

  /**
   * Gets source broadcast device.
   * 
   * @return Source device.
   */
  public DeviceDescriptor getSourceDevice();

  /**
   * Gets chassis device object.
   * 
   * @return Chassis device.
   */
  public ChassisDeviceDescriptor getChassisDevice();
}
