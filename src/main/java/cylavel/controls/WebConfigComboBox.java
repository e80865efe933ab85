package cylavel.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigGuiDefaults;

/**
 * Combo box carrying a mnemo, so that "value changed" messages
 * tell from which combobox they come. Capable of carrying double,
 * integer, string and boolean data.
 */
public class WebConfigComboBox extends JComboBox implements WebConfigControl {
  
  /**
   * When true, every fillEntries call is printed to standard output.
   */
  private static final boolean DEBUG = true;
    
  /**
   * The mnemo of this combobox
   */
  private String mnemo;
  
  /**
   * The list of values
   */
  private List<String> values;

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
   * Constructor: Set combobox data. Data can be either string, double, int or boolean.
   *
   * @param values Item values of the combo in internal form (e.g. solver name)
   * @param names Item names of the combo as seen in browser (e.g. "Solver XXX")
   * @param nemo Associated controller mnemo
   */
  public WebConfigComboBox(List<String> values, List<String> names, String nemo) {
    // Values and names are matched by index; the selected index picks the value, so both lists
    // need the same order and length.
    mnemo = nemo;
    this.values = values;
    initCombo();
    // The first name becomes selected by the model, which fires no "cvalue" event because the
    // listener is added afterwards.
    setModel(new DefaultComboBoxModel(names.toArray()));
    addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events are passed on; the DESELECTED event for the previous item is
        // dropped, so one selection change fires one event.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          if (!selectedFromOutside) {
            // The old value is null, so the event fires even if the value did not change.
            firePropertyChange("cvalue" + mnemo, null, getControlValue());
          } else {
            firePropertyChange("uvalue" + mnemo, null, getControlValue());
          }
        }
      }
    });
    setPreferredHeight();
  }
  
  /**
   * Set preferred size of the combo entries.
   */
  private void setPreferredHeight() {
    // Set a fixed height.
    setPreferredSize(null);
    Dimension pref = getPreferredSize();
    pref.height = 16;
    setPreferredSize(pref);
  }

  /**
   * Determine the internal data type.
   * @param valTp A datatype specifier
   */
  public void setValueType(String valTp) {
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
   * Return the internal data type for this combobox.
   *
   * @return The data type
   */
  @Override
  public int getValueType() {
    return valueType;
  }
  
  /**
   * Set (identical) parameters valid for all constructors.
   */
  private void initCombo() {
    setFont(WebConfigGuiDefaults.COMBO_FONT);
    setFocusable(true);
    setMaximumRowCount(30);
  }

  /**
   * Obtain actual value.
   *
   * @return Actual combobox value
   */
  @Override
  public Object getControlValue() {
    try {
      if (valueType == 0) {
        // If there is no selection, the index is -1 and get throws; this, like a parse failure,
        // returns null.
        return Integer.parseInt(values.get(getSelectedIndex()));
      } else if (valueType == 1) {
        return Double.parseDouble(values.get(getSelectedIndex()));
      } else if (valueType == 3) {
        return Boolean.parseBoolean(values.get(getSelectedIndex()));
      } else {
        return values.get(getSelectedIndex());
      }
    } catch (Exception e) {
      return null;
    }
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
   * Set new combo selection: By the value string.
   *
   * @param value Value to select in the combo
   */
  @Override
  public void setControlValue(Object value) {
    selectedFromOutside = true;
    // Selection is by value string, so Integer 3 finds "3" but Double 3.0 looks for "3.0"; an
    // unknown value keeps the current selection.
    int i = values.indexOf(String.valueOf(value));
    if (i >= 0) {
      // setSelectedIndex fires the item listener synchronously, so that event is reported as
      // "uvalue".
      setSelectedIndex(i);
    }
    selectedFromOutside = false;
  }
  
  public int getItemIndex() {
    return getSelectedIndex();
  }
  
  /**
   * This is the long form of working: Fill entries to the combobox
   * by parsing list strings. 
   * 
   * Operates differently dep. on which separator is used:
   * + Field separator is given: entries hold a value list and a name list,
   *   split accordingly.
   * + No field separator given; in the list, "value" = "name". 
   *
   * @param entries New entries of the combobox
   * @param fieldSeparator Separator between value list and name list, or null
   * @param listSeparator Separator between the single list items
   */
  public void fillEntries(
      String entries, String fieldSeparator, String listSeparator) 
  {
    if (DEBUG) { 
      System.out.println("fillEntries("+mnemo+", "+
         entries+", "+fieldSeparator+", "+listSeparator+")"); 
    }
    // An empty string keeps the current entries; a null string throws NullPointerException.
    if (entries.isEmpty()) {
      return;
    }  
    // No separator:
    //   Means that passed items and values are identical
    if (fieldSeparator == null) {
      // Pattern.quote makes separators such as "|" or "." match literally instead of as regular
      // expressions.
      String[] entrylist = entries.split(Pattern.quote(listSeparator));
      // Arrays.asList gives a fixed-size list backed by the array, so values can't grow
      // afterwards.
      values = Arrays.asList(entrylist);
      // Replacing the model selects its first entry, and that fires a "cvalue" event, because
      // selectedFromOutside is false here.
      setModel(new DefaultComboBoxModel(entrylist));
    
    } else {
      // For example "a,b;A,B" with ";" and "," gives the values [a, b] and the names [A, B].
      String[] fields = entries.split(Pattern.quote(fieldSeparator));
      // Any count other than exactly one field separator is rejected and the old entries stay in
      // place.
      if (fields.length != 2) {
        System.err.println("value/name list invalid");
        return;
      }
      String[] valuelist = fields[0].split(Pattern.quote(listSeparator));
      String[] namelist = fields[1].split(Pattern.quote(listSeparator));
      // String.split drops trailing empty strings, so "a,b," counts as two items; mismatched
      // counts keep the old entries.
      if (valuelist.length != namelist.length) {
    	  System.err.println("value/name list have different sizes");
        return;
      }
      values = Arrays.asList(valuelist);
      setModel(new DefaultComboBoxModel(namelist));
    }
    setPreferredHeight();
  }

  /**
   * Renderer allowing to display multicolored elements in JComboBox.
   */
  class ComboBoxRenderer extends JLabel implements ListCellRenderer {

    public ComboBoxRenderer() {
      setOpaque(true);
      setBackground(WebConfigGuiDefaults.BACKGROUND_COLOR);
      setForeground(WebConfigGuiDefaults.FOREGROUND_COLOR);
      setHorizontalAlignment(LEADING);
      setVerticalAlignment(CENTER);
      // The height is fixed at 18 pixels; the width is whatever the label has at construction
      // time.
      setPreferredSize(new java.awt.Dimension(super.getWidth(), 18));
    }

    /**
     * This method sets the text corresponding to the selected value and returns the label, set up to display the
     * text.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // Get the selected value
      String text = (String) value;
      setText(text);
      // Set the border
      Border light;
      if (isSelected) {
        light = WebConfigGuiDefaults.BEVEL_SELECT_BORDER;
      } else {
        light = WebConfigGuiDefaults.BEVEL_POPUP_BORDER;
      }
      // An index of -1 means the cell is drawn in the closed combo box itself, which is shown
      // without a border.
      if (index == -1) {
        light = null;
      }
      setBorder(light);
      return this;
    }
  }

  /**
   * Renderer allowing to display multicolored elements in JComboBox. Indents non-head entries
   * and shows head elements in different font
   */
  class ExtendedComboBoxRenderer extends JLabel implements ListCellRenderer {

    private final List<String> head;

    public ExtendedComboBoxRenderer(List<String> head) {
      this.head = head;
      setOpaque(true);
      setBackground(WebConfigGuiDefaults.BACKGROUND_COLOR);
      setForeground(WebConfigGuiDefaults.FOREGROUND_COLOR);
      setHorizontalAlignment(LEADING);
      setVerticalAlignment(CENTER);
      setPreferredSize(new java.awt.Dimension(super.getWidth(), 18));
    }

    /**
     * This method sets the text corresponding to the selected value and returns the label, set up to display the
     * text.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // Head entries get their own font, other entries are indented.
      if (head.contains((String) value)) {
        setFont(WebConfigGuiDefaults.COMBO_HEAD_FONT);
      } else {
        setFont(WebConfigGuiDefaults.COMBO_FONT);
        setEnabled(true);
        // The label is reused for every cell, so the 10-pixel shift is applied again on each call.
        super.setBounds(this.getX() + 10, this.getY(), this.getWidth(), this.getHeight());
      }
      String text = (String) value;
      setText(text);
      // Set the border
      Border light;
      if (isSelected) {
        light = WebConfigGuiDefaults.BEVEL_SELECT_BORDER;
      } else {
        light = WebConfigGuiDefaults.BEVEL_POPUP_BORDER;
      }
      if (index == -1) {
        light = null;
      }
      setBorder(light);
      return this;
    }
  }

  /**
   * Returns the live list, not a copy.
   */
  final List<String> getValues() {
    return values;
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
