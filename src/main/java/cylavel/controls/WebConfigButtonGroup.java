package cylavel.controls;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import cylavel.basics.WebConfigControl;

/**
 * Multiple buttons, containing names, that return one out of several preset values
 * when one button is pressed
 */
public class WebConfigButtonGroup extends JPanel implements WebConfigControl {
  
  /**
   * The mnemo of this group and the currently selected value
   */
  private String mnemo, ctrlvalue;
  
  /**
   * The button values
   */
  private List<String> values;
  
  /**
   * List of all buttons in the group 
   */
  private List<JToggleButton> buttons;
  
  /**
   * Internal only: A control is copying an external value, its value actually did not
   * change inside the GUI
   */
  private boolean selectedFromOutside = false;

  /**
   * Optional data type specifier (0 int, 1 double, 2 string, 3 boolean)
   */
  private int valueType = 2;
  
  /**
   * Common button action listener
   */
  private ActionListener btnActionListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      // The cast assumes this listener is only attached to the toggle buttons created in the
      // constructor.
      JToggleButton b = (JToggleButton) e.getSource();
      // A second click on the selected button would deselect it; forcing it back on keeps exactly
      // one button selected, like a radio group.
      if (!b.isSelected()) { 
        b.setSelected(true); 
      }
      // Buttons and values are matched by position, so names and values must be given in the same
      // order and with at least as many values as names.
      int i = buttons.indexOf(b);
      String v = values.get(i);
      // The old value is passed as null so the event always fires, even when the same button is
      // clicked again. This event is always "cvalue", and ctrlvalue is updated before it fires.
      ctrlvalue = v;
      firePropertyChange("cvalue" + mnemo, null, v);
    }
  };
  
  /**
   * Constructor: Create toggle buttons bound to the given values and names.
   *
   * @param values List of button values
   * @param names List of button names
   * @param nemo Button group name
   */
  public WebConfigButtonGroup(List<String> values, List<String> names, String nemo) {
    mnemo = nemo;
    this.values = values;
    // Raw ArrayList; it only ever holds the toggle buttons added below.
    buttons = new ArrayList();
    setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
    for (String name : names) {
      JToggleButton b = new JToggleButton(name);
      b.setMargin(new Insets(0, 2, 0, 2));
      b.addActionListener(btnActionListener);
      buttons.add(b);
      add(b);
    }
    // The first value becomes the initial selection, so an empty values list throws
    // IndexOutOfBoundsException here.
    setControlValue(values.get(0));
  }
  
  /**
   * Determine the internal data type.
   * @param valTp A datatype specifier
   */
  public void setValueType(String valTp) {
    // A null specifier throws NullPointerException; any string not matching falls back to 2
    // (string).
    if (valTp.equalsIgnoreCase("int")) {
      valueType = 0;
    } else if (valTp.equalsIgnoreCase("double")) {
      valueType = 1;
    } else if (valTp.equalsIgnoreCase("bool")) {
      valueType = 3;
    } else {
      valueType = 2;
    }
  }
  
  /**
   * Return the internal data type for this button group.
   *
   * @return The data type
   */
  @Override
  public int getValueType() {
    return valueType;
  }
  
  /**
   * Obtain actual value.
   *
   * @return Actual button group value
   */
  @Override
  public Object getControlValue() {
    // A value that does not parse for the chosen type, for example "abc" with type int, returns
    // null instead of throwing.
    try {
      if (valueType == 0) {
        return Integer.parseInt(ctrlvalue);
      } else if (valueType == 1) {
        return Double.parseDouble(ctrlvalue);
      } else if (valueType == 3) {
        // Boolean.parseBoolean never throws; any text other than "true" (ignoring case) gives
        // false.
        return Boolean.parseBoolean(ctrlvalue);
      } else {
        return ctrlvalue;
      }
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Obtain the mnemo of this button group.
   *
   * @return The mnemo
   */
  @Override
  public String getMnemo() {
    return mnemo;
  }
  
  /**
   * Set one out of the button values.
   *
   * @param value Value to set
   */
  @Override
  public final void setControlValue(Object value) {
    // This flag is set and cleared here, but the button listener never reads it, so it has no
    // effect on the fired events.
    selectedFromOutside = true;
    // String.valueOf stores null as "null", and integer 5 as "5"; the lookup below then compares
    // by string, so a value of 5 matches the entry "5".
    ctrlvalue = String.valueOf(value);
    int i = values.indexOf(ctrlvalue);
    for (JToggleButton b : buttons) {
      b.setSelected(false);
    }
    // An unknown value leaves every button deselected while ctrlvalue still holds that value.
    if (i >= 0) {
      JToggleButton b = buttons.get(i);
      b.setSelected(true);
    }    
    selectedFromOutside = false;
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
