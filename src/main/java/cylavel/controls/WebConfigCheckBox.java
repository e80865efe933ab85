package cylavel.controls;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigGuiDefaults;

/**
 * Class that handles a JCheckBox and is capable of storing
 * a mnemo
 */
public class WebConfigCheckBox extends JCheckBox implements WebConfigControl {

  /**
   * The mnemo of this control
   */
  private String mnemo;
  
  /**
   * Internal only: A control is copying an external value, its value actually did not
   * change inside the GUI
   */
  private boolean selectedFromOutside = false;
  
  /**
   * Constructor: JCheckbox has no caption, set mnemo.
   *
   * @param nemo Associated controller mnemo
   */
  public WebConfigCheckBox(String nemo) {
    // The mnemo is appended to the property names, giving for example "cvalueX" for mnemo "X".
    mnemo = nemo;
    setHorizontalAlignment(SwingConstants.CENTER);
    setFont(WebConfigGuiDefaults.CHECKBOX_FONT);
    addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // A user click fires "cvalue"; a change made through setControlValue fires "uvalue", so
        // listeners can tell user edits from updates coming from outside.
        if (!selectedFromOutside) { 
          // The old value is the opposite of the new state, because an item event always means the
          // state flipped.
          firePropertyChange("cvalue" + mnemo, Boolean.valueOf(!isSelected()), Boolean.valueOf(isSelected())); 
        } else {
          firePropertyChange("uvalue" + mnemo, Boolean.valueOf(!isSelected()), Boolean.valueOf(isSelected())); 
        }
      }
    });
  }

  /**
   * Set checkbox value, this has no title.
   *
   * @param select Selection to set
   */
  @Override
  public void setControlValue(Object select) {
    // Values that are not Boolean, including null and the string "true", are ignored without
    // notice.
    if (select instanceof Boolean) {
      selectedFromOutside = true;
      // setSelected fires the item listener synchronously, so the flag must stay true until it
      // returns.
      setSelected((Boolean) select);
      selectedFromOutside = false;
    }

  }

  /**
   * Return checked status
   *
   * @return value in this checkbox
   */
  @Override
  public Boolean getControlValue() {
    return isSelected();
  }

  /**
   * Obtain the mnemo of this checkbox.
   *
   * @return The mnemo
   */
  @Override
  public String getMnemo() {
    return mnemo;
  }
  
  /**
   * Return the internal data type for this checkbox (3 = boolean).
   *
   * @return The data type
   */
  @Override
  public int getValueType() {
    return 3;
  }
  
  private String onChange = null;
  
  /**
   * Onchange Javascript event handler to attach.
   * @return Javascript code to put in the "onchange=".
   */
  @Override
  public String getOnChange() {
    return onChange;
  }
  
  /**
   * Onchange Javascript event handler to attach.
   * @param s Javascript code to put in the "onchange=".
   */
  @Override
  public void setOnChange(String s) {
    this.onChange = s;
  }
  
}
