package cylavel.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import cylavel.basics.WebConfigControl;

/**
 * Swing component that displays a string in a row of checkboxes.
 * 
 * Value is represented as: Sequence of one character per checkbox.
 *   e.g. with '1' as selected character, "10110101" displays as row of:
 *        [x], [ ], [x], [x], [ ], [x], [ ], [x].
 */
public class WebConfigCheckBoxArray extends JPanel implements WebConfigControl {
  
  // Checked and unchecked symbols
  private char selectedChar, unselectedChar;
  
  // Value of the checked string
  private String value = "";
  
  // mnemo of this checkbox array
  private String mnemo;
  
  // List of checkboxes per position
  private List<JCheckBox> boxes;
  
  /**
   * Create a checkbox array with given mnemo.
   *
   * @param mnemo Mnemo to set
   * @param selectedChar Character for selected checkbox
   * @param unselectedChar Character for unselected checkbox
   */
  public WebConfigCheckBoxArray(String mnemo, char selectedChar, char unselectedChar) {
    this.mnemo = mnemo;
    this.selectedChar = selectedChar;
    this.unselectedChar = unselectedChar;
    // Raw LinkedList; boxes are only accessed by iteration and get(i) on small lists.
    boxes = new LinkedList();
    initComponents();
    // The value starts empty, so the panel first shows the "---" placeholder label.
    applyValueToUI();
  }
  
  private void initComponents() {

    jLabel1 = new javax.swing.JLabel();

    setLayout(new java.awt.GridLayout());

    jLabel1.setText("---");
    add(jLabel1);
  }
  
  /**
   * Set value into UI.
   * @param o String of checked controls
   */
  @Override
  public void setControlValue(Object o) {
    // Values that are not a String, including null, leave the display unchanged.
    if (o instanceof String) {
      this.value = (String) o;
      applyValueToUI();
    }
  }
  
  /**
   * Return value of checked checkboxes
   * @return String with characters of checked checkboxes
   */
  @Override
  public Object getControlValue() {
    return value;
  }
  
  /**
   * Return mnemo of this object.
   * @return Mnemo
   */
  @Override
  public String getMnemo() {
    return mnemo;
  }
  
  /**
   * Return type of data which this checkbox array carries. Always string for this
   * type of control.
   *
   * @return 2, the string datatype identifier
   */
  @Override
  public int getValueType() {
    return 2;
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
  
  // Action listener to receive events when single checkboxes (de)select
  // This copies checkbox values back into the "value" string and send
  // a property change message further up the component hierarchy. 
  private ActionListener boxActionListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      // The old value must be copied before getValueFromUI replaces the field.
      String oldvalue = value.toString();
      getValueFromUI();
      // Here the old value is passed, so the event is suppressed when old and new strings are
      // equal.
      firePropertyChange("cvalue"+mnemo, oldvalue, value);
    }
  };
  
  // Internal only: Copy value string into checkbox array.
  // Sets as many boxes as are required to display the new value.
  // If too many boxes exist, delete superflous boxes.
  private synchronized void applyValueToUI() {
    System.err.println("val->ui "+mnemo+" "+value);
    // Leading and trailing blanks are ignored for the box count; " 101 " shows three boxes.
    int numBoxes = value.trim().length();
    int hasBoxes = boxes.size();
    // Boxes are rebuilt only when the length changes; the listener is removed first so discarded
    // boxes no longer write into value.
    if (numBoxes != hasBoxes) {
      for (JCheckBox box : boxes) {
        box.removeActionListener(boxActionListener);
      }
      removeAll();
      boxes.clear();
      if (numBoxes == 0) {
        // An empty or all-blank value shows the "---" label instead of boxes.
        add(jLabel1);
      } else {
        for (int i = 0; i < numBoxes; i++) {
          JCheckBox box = new JCheckBox();
          box.addActionListener(boxActionListener);
          add(box);
          boxes.add(box);
        }
      }
    }
    for (int i=0; i < numBoxes; i++) {
      char c = value.trim().charAt(i);
      // Any character other than selectedChar shows unchecked, so with '1' selected "1x0" gives
      // [x], [ ], [ ]. Reading back writes unselectedChar, so "x" turns into '0'.
      boxes.get(i).setSelected(c == selectedChar);
    }
    // New boxes start enabled, so they must be matched to the panel's enabled state after every
    // rebuild.
    enableBoxes();
  }
  
  // Internal only: Enable/disable boxes in display depending on the
  // enabled state of this panel
  private void enableBoxes() {
    for (JCheckBox box : boxes) {
      box.setEnabled(isEnabled());
    }
  }

  // Internal only: Copy checkbox array into string.
 private synchronized void getValueFromUI() {
    System.err.println("ui->val "+mnemo+" "+value);
    StringBuilder result = new StringBuilder();
    for (JCheckBox box : boxes) {
      result.append( box.isSelected() ? selectedChar : unselectedChar );
    } 
    // The stored value has no surrounding blanks after a user edit, even if the value that was set
    // had them.
    value = result.toString();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // The panel's enabled state is passed on to the child boxes, which would otherwise stay
    // clickable.
    enableBoxes();
  }

  @Override
  public boolean isShowing() {
    // treat as showing whenever visible
    return super.isShowing() || isVisible();
  }
  
  
  // Variables declaration - do not modify
  private javax.swing.JLabel jLabel1;
  // End of variables declaration
  
}
