package cylavel.controls;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFormattedTextField;

import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigGuiDefaults;

/**
 * Create a text field for user input that checks validity of entered data.
 */
public class WebConfigFormattedTextField extends JFormattedTextField implements WebConfigControl {

  // My mnemo (uniquely identifies me on the GUI)
  private String mnemo;
  // Value format: 0 int, 1 double, 2 string, 3 boolean
  private int format = 0;

  // Indicates that the current value change did come from outside
  private boolean setFromOutside = true;

  /**
   * Assign all defaults for this control.
   *
   * @param formatType type of content for this textfield, can be "int", "double", "bool" or anything else for string
   * @param mnemo Mnemo for this component
   */
  public WebConfigFormattedTextField(String formatType, String mnemo) {
    this.mnemo = mnemo;
    // The type must be set before the switch on format below, which picks the formatter and width.
    setValueType(formatType);
    setFont(WebConfigGuiDefaults.TEXT_FONT);
    this.setMargin(new java.awt.Insets(0, 2, 0, 2));
    // COMMIT keeps the value when focus leaves, so text that does not parse stays without being
    // reverted.
    setFocusLostBehavior(COMMIT);
    // Send an event to all listening objects if focus changes
    // Because the formatter has its own focus listener, the only way to get
    // notified is to listen myself, too.
    addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent fe) {
        try {
          if (isEnabled() && isEditable()) {
            // This compares references, not contents, so it is almost always true and commitEdit
            // runs on nearly every focus loss.
            if (getValue() != getText()) {
              commitEdit();
            }
            // An event is sent every time focus is lost, even when nothing was edited.
            deliverPropChange();
          }
        } catch (ParseException ex) {
          Logger.getLogger(WebConfigFormattedTextField.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          // Enter sends the current value, which may not be committed yet, since no commitEdit is
          // called here.
          deliverPropChange();
        }
      }
    });
    int height = 18, width;
    try {
      width = 0;
      // Int, double and boolean fields get a fixed width; string fields get a variable width.
      if (format != 2) {
        // Fixed width text box, depending on value format
        if (format == 0) {
          width = WebConfigFormattedTextField.STANDARD_WIDTH;
          this.setHorizontalAlignment(WebConfigFormattedTextField.RIGHT);
          this.setFormatterFactory(WebConfigGuiDefaults.INT_FORMATTER);
        } else if (format == 1) {
          width = WebConfigFormattedTextField.STANDARD_WIDTH;
          this.setHorizontalAlignment(WebConfigFormattedTextField.RIGHT);
          this.setFormatterFactory(WebConfigGuiDefaults.DOUBLE_FORMATTER);
        } else if (format == 3) {
          width = WebConfigFormattedTextField.STANDARD_WIDTH;
        }
        // 8 pixels per character
        this.setMinimumSize(new java.awt.Dimension(8 * width + 2, height));
        this.setPreferredSize(new java.awt.Dimension(8 * width + 2, height));
        this.setMaximumSize(new java.awt.Dimension(8 * width + 2, height));
      } else // Variable width box
      {
        this.setHorizontalAlignment(WebConfigFormattedTextField.RIGHT);
        this.setFormatterFactory(WebConfigGuiDefaults.TEXT_FORMATTER());
        // The width is always 0 here, so string fields always get 50 pixels.
        if (width < 10) {
          width = 50;
        }
        this.setMinimumSize(new java.awt.Dimension(width, height));
        this.setPreferredSize(new java.awt.Dimension(width, height));
      }
      this.setSize(this.getPreferredSize());
    } catch (ParseException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Determine the internal data type.
   * @param valTp A datatype specifier
   */
  private void setValueType(String valTp) {
    // A null specifier throws NullPointerException; anything not matching means string (2).
    if (valTp.equalsIgnoreCase("int")) {
      format = 0;
    } else if (valTp.equalsIgnoreCase("double")) {
      format = 1;
    } else if (valTp.equalsIgnoreCase("bool")) {
      format = 3;
    } else {
      format = 2;
    }
  }
  
  /**
   * Deliver value change event up the component chain.
   * If the value delivered did come from outside, use a different
   * notification event, "set outside", because this is checked by the
   * action listeners and used to tell apart set events from real value
   * changes.
   */
  private void deliverPropChange() {
    // The flag starts true, so events before the first setControlValue are sent as "uvalue". It is
    // false only after the first external set.
    if (!setFromOutside) {
      firePropertyChange("cvalue" + mnemo, null, getValue());
    } else {
      firePropertyChange("uvalue" + mnemo, null, getValue());
    }
  }

  /**
   * Set control value. This can be either integer or double.
   * The control absolutely must <b>NOT</b> have a value of different type than
   * the specified value type!
   *
   * @param value New control value
   */
  @Override
  public void setControlValue(Object value) {
    setFromOutside = true;
    // The value is stored as given; a value of the wrong type is not converted or checked.
    this.setValue(value);
    // Every external set sends a "uvalue" event, even when the value is the same.
    deliverPropChange();
    setFromOutside = false;
  }

  /**
   * Get control's value. 
   *
   * @return controls value
   */
  @Override
  public Object getControlValue() {
    return this.getValue();
  }

  /**
   * Get control's mnemo.
   * @return controls mnemo
   */
  @Override
  public String getMnemo() {
    return mnemo;
  }

  /**
   * Return internal value format.
   * @return one of 0 (int), 1 (double), 2 (string), 3 (boolean)
   */
  @Override
  public int getValueType() {
    return format;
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

  /**
   * Default only number of characters for integer and double values.
   */
  private static final int IP_WIDTH = 3;
  /**
   * One more character than IP_WIDTH; this sets the width of the int and double fields.
   */
  private static final int STANDARD_WIDTH = IP_WIDTH + 1;
  
}
