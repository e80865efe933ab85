package tsx.gui.components;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.generics.utils.GuiUtils;
import com.j3d.generics.utils.Utils;

import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

/**
 * A component representing a single recalibration port on the Spc7000 scale
 * receiver.
 */
public abstract class AbstractRecalibrateComponent extends JPanel {

  // Constants:
  protected static final String PORT_ANALOG1_TITLE = "Analog Port 1";
  protected static final String PORT_ANALOG2_TITLE = "Analog Port 2";
  protected static final String PORT_ANALOG3_TITLE = "Analog Port 3";
  protected static final String PORT_ANALOG4_TITLE = "Analog Port 4";
  protected static final String PORT_ANALOG5_TITLE = "Analog Port 5";
  protected static final String PORT_ANALOG6_TITLE = "Analog Port 6";

  /**
   * One bit per analog port, so several ports can be combined in one byte mask; port 6 is 0x20.
   */
  protected static final byte PORT_ANALOG1_BIT = 1;
  protected static final byte PORT_ANALOG2_BIT = 1 << 1;
  protected static final byte PORT_ANALOG3_BIT = 1 << 2;
  protected static final byte PORT_ANALOG4_BIT = 1 << 3;
  protected static final byte PORT_ANALOG5_BIT = 1 << 4;
  protected static final byte PORT_ANALOG6_BIT = 1 << 5;

  protected static final int FIXED_COMPONENT_WIDTH = 65;

  protected AbstractScalePortEnum portType;

  /**
   * The name is set from the port before the subclass hook stores it, and widths are fixed last,
   * once the subclass has built its parts.
   */
  protected void initComponents(AbstractScalePortEnum portType) {
    setName(portType.toString());
    setPortType(portType);
    setFixedWidths(FIXED_COMPONENT_WIDTH);
  }

  /**
   * Sets up an empty group layout for this component.
   */
  private void initComponents() {
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
  } // End: initComponents() -----------------------------------

  // Public enum defs:

  /**
   * A common base to define the scale ports: holds the port name, the
   * recalibrate key and the port bit, and converts port keys to port
   * bits.
   */
  public static abstract class AbstractScalePortEnum {

    /**
     * Name of the scale port.
     */
    private String portName;
    private String recalibrate;

    /**
     * Bit of the scale port in the port bitmap.
     */
    private byte portBit;
    
    protected AbstractScalePortEnum(String portName,
        String recalibrate,
        byte portBit) {
      this.portName = portName;
      this.recalibrate = recalibrate;
      this.portBit = portBit;
    } // End: AbstractScalePortEnum() ----------------------

    /**
     * Returns the bitmap port of this scale port.
     * 
     * @return The port as a known bitmap for the scale port.
     */
    public byte getPortBit() {
      return portBit;
    } // End: getPortBit() ---------------------------------

    /**
     * Returns the bitmap port corresponding to a given Spc7000Config
     * analog port name.
     * 
     * @param recalibrate
     *          A valid port name.
     * @return The port as a known bitmap for the scale port, or 0
     *         if a
     *         valid port bitmap could not be found for the given port
     *         name.
     */
    public static byte getPortBit(String recalibrate) {
      // Zero means no port matched, including for a null key, because equalsIgnoreCase returns
      // false for null.
      byte result = 0;
      // Matching ignores case, so "analog1" and "ANALOG1" both give bit 1.
      if (Spc7000Config.ANALOG1.name().equalsIgnoreCase(recalibrate)) {
        result = PORT_ANALOG1_BIT;
      }
      else if (Spc7000Config.ANALOG2.name().equalsIgnoreCase(recalibrate)) {
        result = PORT_ANALOG2_BIT;
      }
      else if (Spc7000Config.ANALOG3.name().equalsIgnoreCase(recalibrate)) {
        result = PORT_ANALOG3_BIT;
      }
      else if (Spc7000Config.ANALOG4.name().equalsIgnoreCase(recalibrate)) {
        result = PORT_ANALOG4_BIT;
      }
      else if (Spc7000Config.ANALOG5.name().equalsIgnoreCase(recalibrate)) {
        result = PORT_ANALOG5_BIT;
      }
      else if (Spc7000Config.ANALOG6.name().equalsIgnoreCase(recalibrate)) {
        result = PORT_ANALOG6_BIT;
      }

      return result;
    } // End: getPortBit(String)

    /**
     * Returns the port name this bitmap represents.
     */
    public String getPortName() {
      return portName;
    } // End: getPortName() -------------------------------

    /**
     * Returns the recalibrate key of this port.
     * 
     * @return The recalibrate key.
     */
    public String getRecalibrate() {
      return recalibrate;
    } // End: getRecalibrate() -------------------

  } // End: AbstractScalePortEnum class --------------------------------

  /**
   * Getter for the AbstractScalePortEnum that indicates which port
   * this component is for.
   * 
   * @return AbstractScalePortEnum element associated with this
   *         AbstractRecalibrateComponent
   */
  public AbstractScalePortEnum getPortType() {
    return portType;
  }

  /**
   * Sets which port this component is for.
   * 
   * @param portType
   *          a known port to do a re-calibration.
   */
  public abstract void setPortType(AbstractScalePortEnum portType);

  /**
   * Sets component widths for one component and their sub components to
   * same value.
   * 
   * @param minimumWidth
   *          the width to use.
   */
  public abstract void setFixedWidths(int minimumWidth);

  public abstract void addJSpinnerChangeListener(
      ChangeListener changeListener);

  public abstract void removeJSpinnerChangeListener(
      ChangeListener changeListener);

  public abstract void addJButtonActionListener(
      ActionListener actionListener);

  public abstract void removeJButtonActionListener(
      ActionListener actionListener);

  // Utilities: ------------------------------------------------------

  /**
   * Makes the text field's font noticeable when its text equals the
   * integer spinner value, otherwise sets the font depending on whether
   * the text is a number.
   */
  protected static void checkEquityAndSetFontAppearance(
      JSpinner jSpinner, JTextField jTextField) {
    // Only integer spinner values are compared; any other value leaves the font as it is.
    if (!(jSpinner.getValue() instanceof Integer)) {
      return;
    }
    String valueSpinner = ((Integer) jSpinner.getValue()).toString();
    // The comparison is on exact text, so "5.0" or " 5" does not equal a spinner value of 5 and
    // falls through to the number check.
    if (valueSpinner.equals(jTextField.getText())) {
      // Text is the same as spinner value: make it noticeable.
      GuiUtils.setFontNoticeable(jTextField);
    }
    else {
      setFontType(jTextField);
    }
  } // End: checkEquityAndSetFontAppearance(JSpinner, JTextField)
  // ------------------
  private static void setFontType(JTextField jTextField) {
    // Text that is a number but differs from the spinner is shown normally; text that is not a
    // number is shown unnoticeably.
    if (Utils.isDouble(jTextField.getText())) {
      GuiUtils.setFontNormal(jTextField);
    }
    else {
      GuiUtils.setFontUnnoticable(jTextField);
    }
  } // End: setFontType() --------------------------

} // End: File: AbstractRecalibrateComponent.java ---------------------
