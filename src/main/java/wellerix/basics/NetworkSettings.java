package wellerix.basics;

import javax.swing.JLabel;

/**
 * This interface defines the capabilities of network settings object.
 * 
 */
public interface NetworkSettings {

  /**
   * Applies settings.
   */
  public void apply();

  /**
   * Reverts settings.
   */
  public void revert();

  /**
   * Sets chassis label to display the state of the current selected chassis.
   * 
   * @param jLabelChassisState
   *          JLabel instance.
   */
  public void setChassisLabel(JLabel jLabelChassisState);

  /**
   * Sets the network panel as connected (enabled) or disconnected (disabled).
   * 
   * @param paint
   *          <code>true</code> if connected.
   */
  public void setConnected(final boolean paint);

  /**
   * Returns the identifier.
   * 
   * @return Identifier.
   */
  public String getIdentifier();

  /**
   * Indicates, that the browser has been closed.
   */
  public void quit();

  /**
   * Enables/disables this network panel.
   * 
   * @param enabledVal
   *          <code>true</code> if enabled.
   */
  public void setEnabled(final boolean enabledVal);
}
