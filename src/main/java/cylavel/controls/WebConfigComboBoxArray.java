package cylavel.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import cylavel.basics.WebConfigControl;

/**
 * Swing component that displays a string in a row of comboboxes.
 * 
 * Display the same set of options in each combobox.
 * Value is represented as: Sequence of one character per combobox.
 * e.g. 3 comboboxes (options are {a,b,c}) can display value "abc"
 */
public class WebConfigComboBoxArray extends JPanel implements WebConfigControl {

  // Options provided to all comboboxes in this array.
  private String options;

  // Value of the selected string
  private String value = "";

  // mnemo of this object.
  private String mnemo;

  // List of comboboxes
  private List<JComboBox> boxes;

  /**
   * Create a combobox array with given mnemo.
   *
   * @param mnemo Mnemo to set
   * @param options available set of options.
   */
  public WebConfigComboBoxArray(String mnemo, String options) {
    this.mnemo = mnemo;
    this.options = options;
    // Raw LinkedList holding the child combo boxes.
    boxes = new LinkedList();
    initComponents();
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
   *
   * @param o String of selected options
   */
  @Override
  public void setControlValue(Object o) {
    if (o instanceof String) {
      this.value = (String) o;
      applyValueToUI();
    }
  }

  /**
   * Return value of combo options
   *
   * @return String with characters of the selected options
   */
  @Override
  public Object getControlValue() {
    return value;
  }

  /**
   * Return mnemo of this object.
   *
   * @return Mnemo
   */
  @Override
  public String getMnemo() {
    return mnemo;
  }

  /**
   * Return type of data which this combobox array carries. Always string for this type of control.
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
   *
   * @return Javascript code to put in the "onchange=".
   */
  @Override
  public String getOnChange() {
    return onChange;
  }

  /**
   * Onchange Javascript event handler to attach.
   *
   * @param s Javascript code to put in the "onchange=".
   */
  @Override
  public void setOnChange(String s) {
    this.onChange = s;
  }

  // Action listener to receive events when single comboboxes change value
  private ActionListener boxActionListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      // This flag is set while applyValueToUI writes selections, so programmatic changes fire no
      // event.
      if (actionDisabled) {
        return;
      }
      String oldvalue = value.toString();
      getValueFromUI();
      // Unlike the other controls, the property name has no mnemo appended; listeners cannot tell
      // which array the event came from by its name.
      firePropertyChange("cvalue", oldvalue, value);
    }
  };

  // Create new model for the child comboboxes.
  private ComboBoxModel createBoxModel() {
    // Each character of the trimmed options string becomes one option; "abc" gives [a, b, c].
    String trimOptions = options.trim();
    int numOptions = trimOptions.length();
    String[] modeloptions = new String[numOptions];
    for (int i = 0; i < numOptions; i++) {
      modeloptions[i] = String.valueOf(trimOptions.charAt(i));
    }
    // Every box gets its own model, because a shared model would also share one selection.
    return new DefaultComboBoxModel(modeloptions);
}

  // Internal only: Copy value string into combobox array.
  // Sets as many boxes as are required to display the new value.
  // If too many boxes exist, delete superflous boxes.
  private synchronized void applyValueToUI() {
    int numBoxes = value.trim().length();
    int hasBoxes = boxes.size();
    // Boxes are rebuilt only when the length changes; listeners are removed first so discarded
    // boxes stop writing into value.
    if (numBoxes != hasBoxes) {
      for (JComboBox box : boxes) {
        box.removeActionListener(boxActionListener);
      }
      removeAll();
      boxes.clear();
      if (numBoxes == 0) {
        add(jLabel1);
      } else {
        for (int i = 0; i < numBoxes; i++) {
          JComboBox box = new JComboBox();
          // The options are read when the boxes are built, so a later change to options would only
          // reach boxes built after it.
          box.setModel(createBoxModel());
          box.addActionListener(boxActionListener);
          add(box);
          boxes.add(box);
        }
      }
    }
    // setSelectedItem fires action events; the flag keeps them from being reported as user
    // changes.
    actionDisabled = true;
    for (int i = 0; i < numBoxes; i++) {
      char c = value.trim().charAt(i);
      // A character that is not among the options leaves that box unchanged, since the model
      // rejects unknown items.
      boxes.get(i).setSelectedItem(String.valueOf(c));
    }
    actionDisabled = false;
    enableBoxes();
  }

  // Used to disable any action when modifying any UI values.
  private boolean actionDisabled = false;

  // Internal only: Copy combobox array into string.
  private synchronized void getValueFromUI() {
    StringBuilder result = new StringBuilder();
    for (JComboBox box : boxes) {
      // A null selected item appends "null", which makes the value longer than the number of
      // boxes.
      result.append((String)box.getSelectedItem());
    }
    value = result.toString();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // The panel's enabled state is passed on to the child boxes.
    enableBoxes();
  }

  // Internal only: Enable/disable boxes in display depending on the
  // enabled state of this panel
  private void enableBoxes() {
    for (JComboBox box : boxes) {
      box.setEnabled(isEnabled());
    }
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
