/*
 * Edits a dotted four-part address with four WebConfigSpinner fields in a row, one field per
 * number. Each key release in a spinner's text field is checked: the number is trimmed to three
 * digits and clamped into 0..255, and a bad or empty entry gives that part an error border and
 * sets its error flag. Spinner property changes whose names start with "cvalue" or "uvalue" are
 * fired again under that prefix plus mnemo, carrying the joined address, but only while no part is
 * flagged. getControlValue joins the four values with dots, and setControlValue splits a dotted
 * string back into the four parts.
 */
package cylavel.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.Border;

import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigGuiDefaults;

/**
 * Displays and accepts IP addresses. format: 0.0.0.0 each number separeted by '.' can be
 * 0 to 255.
 * 
 */
public class WebConfigIPpanel extends JPanel implements WebConfigControl {
    /**
     * Appended to "cvalue" and "uvalue" to name the events this panel fires.
     */
    private String mnemo;
    private WebConfigSpinner part1, part2, part3, part4;
    /**
     * Text fields inside each spinner's NumberEditor; the key and focus listeners sit on these, so
     * the handlers compare event sources against them, not against the spinners.
     */
    private JFormattedTextField edit1, edit2, edit3, edit4;
    /**
     * Border of part1 as created, used to restore any part once its error border is cleared.
     */
    private Border defaultBorder;
    private boolean isEnabled = true;
    /**
     * One flag per spinner, set together with the error border; while any flag is true no property
     * change is relayed, so one bad part silences the whole panel until that part is cleared.
     */
    private boolean part1Error = false;
    private boolean part2Error = false;
    private boolean part3Error = false;
    private boolean part4Error = false;
    private boolean starting = true;
	
	/**
	 *  Constructor WebConfigIPpanel creates an edit
	 *  with an IP address inside
	 */
    public WebConfigIPpanel(String mnemo) {
        super();
        this.mnemo = mnemo;
        setLayout(new GridBagLayout());
		
        // Shared by all four spinners. A cvalue event first clears the flag of the spinner that
        // sent it, then relays only if all four flags are false; a uvalue event clears nothing.
        // Example: with part2 and part3 flagged, a cvalue from part2 clears part2, but part3 still
        // blocks the relay.
        PropertyChangeListener propChanger = new PropertyChangeListener() {
            // manages the propertychanges from the spinners
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().startsWith("cvalue")) {
                    if (evt.getSource().equals(part1)) {
                        if (part1Error) {
                            part1.setBorder(defaultBorder);
                            part1Error = false;
                        }						
                        if (!part1Error && !part2Error && !part3Error && !part4Error) {
                            deliverPropChange(evt);
                        }

                    } else if (evt.getSource().equals(part2)) {
                        if (part2Error) {
                            part2.setBorder(defaultBorder);
                            part2Error = false;
                        }						
                        if (!part1Error && !part2Error && !part3Error && !part4Error) {
                            deliverPropChange(evt);
                        }
                    } else if (evt.getSource().equals(part3)) {
                        if (part3Error) {
                            part3.setBorder(defaultBorder);
                            part3Error = false;
                        }						
                        if (!part1Error && !part2Error && !part3Error && !part4Error) {
                            deliverPropChange(evt);
                        }
                    } else if (evt.getSource().equals(part4)) {
                        if (part4Error) {
                            part4.setBorder(defaultBorder);
                            part4Error = false;
                        }						
                        if (!part1Error && !part2Error && !part3Error && !part4Error) {
                            deliverPropChange(evt);
                        }
                    }

                } else if (evt.getPropertyName().startsWith("uvalue")) {
                    if (!part1Error && !part2Error && !part3Error && !part4Error) {
                        deliverPropChange(evt);
                    }

                }
            }
        };
		
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent me) {
                // dont propagate!
                me.consume();
            }
        });

        // One key listener and one focus listener are shared by all four text fields; the handlers
        // tell the fields apart by event source.
        KeyAdapter key = new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                handleKeyReleased(e);
            }
        };
		
        FocusAdapter focus = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent fe) {
                handleFocusEvent(fe);
            }
        };
		
        // The four spinners are built the same way; the cast needs getEditor to return a
        // JSpinner.NumberEditor, and its text field is the component that gets the listeners.
        part1 = new WebConfigSpinner(4, "");
        part1.addPropertyChangeListener(propChanger);
        edit1 = ((JSpinner.NumberEditor) part1.getEditor()).getTextField();
        edit1.addKeyListener(key);
        edit1.addFocusListener(focus);
		
        part2 = new WebConfigSpinner(4, "");
        part2.addPropertyChangeListener(propChanger);
        edit2 = ((JSpinner.NumberEditor) part2.getEditor()).getTextField();
        edit2.addKeyListener(key);
        edit2.addFocusListener(focus);

        part3 = new WebConfigSpinner(4, "");
        part3.addPropertyChangeListener(propChanger);
        edit3 = ((JSpinner.NumberEditor) part3.getEditor()).getTextField();
        edit3.addKeyListener(key);
        edit3.addFocusListener(focus);
		
        part4 = new WebConfigSpinner(4, "");
        part4.addPropertyChangeListener(propChanger);
        edit4 = ((JSpinner.NumberEditor) part4.getEditor()).getTextField();
        edit4.addKeyListener(key);
        edit4.addFocusListener(focus);
    
        add(part1);
        add(part2);
        add(part3);
        add(part4);

        // Read after the spinners exist and before any error border is set, so it holds the
        // spinners' normal border.
        defaultBorder = part1.getBorder();

        // The panel's minimum, preferred and maximum sizes are all fixed at four times the first
        // spinner's width and at its height, as they stand at this point in construction.
        setMinimumSize(new Dimension(part1.getWidth() * 4, part1.getHeight()));
        setPreferredSize(new Dimension(part1.getWidth() * 4, part1.getHeight()));
        setMaximumSize(new Dimension(part1.getWidth() * 4, part1.getHeight()));
        setSize(getPreferredSize());		
        starting = false;

    }
	
    /**
     * Fires the panel's own event with a null old value and the joined address as the new value;
     * the prefix of the incoming event picks cvalue or uvalue. Because getControlValue runs here,
     * an empty part is flagged at this point and its errorPartN string is sent as the new value.
     */
    private void deliverPropChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().startsWith("cvalue")) {
            firePropertyChange("cvalue" + mnemo, null, getControlValue());
        } else if (evt.getPropertyName().startsWith("uvalue")) {
            firePropertyChange("uvalue" + mnemo, null, getControlValue());
        }
    }
	
    /**
     * Runs after each key release in any of the four fields. A key outside the allowed set (digits
     * on either keypad, period, tab, shift, the arrow keys, Home, End and the editing keys) resets
     * that field to 0 and flags it. An allowed key clears the field's flag, trims the text to
     * three characters and clamps the number into 0..255; an empty field is flagged instead.
     */
    private void handleKeyReleased(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() != KeyEvent.VK_0
                && keyEvent.getKeyCode() != KeyEvent.VK_NUMPAD0
                && keyEvent.getKeyCode() != KeyEvent.VK_1
                && keyEvent.getKeyCode() != KeyEvent.VK_NUMPAD1
                && keyEvent.getKeyCode() != KeyEvent.VK_2
                && keyEvent.getKeyCode() != KeyEvent.VK_NUMPAD2
                && keyEvent.getKeyCode() != KeyEvent.VK_3
                && keyEvent.getKeyCode() != KeyEvent.VK_NUMPAD3
                && keyEvent.getKeyCode() != KeyEvent.VK_4
                && keyEvent.getKeyCode() != KeyEvent.VK_NUMPAD4
                && keyEvent.getKeyCode() != KeyEvent.VK_5
                && keyEvent.getKeyCode() != KeyEvent.VK_NUMPAD5
                && keyEvent.getKeyCode() != KeyEvent.VK_6
                && keyEvent.getKeyCode() != KeyEvent.VK_NUMPAD6
                && keyEvent.getKeyCode() != KeyEvent.VK_7
                && keyEvent.getKeyCode() != KeyEvent.VK_NUMPAD7
                && keyEvent.getKeyCode() != KeyEvent.VK_8
                && keyEvent.getKeyCode() != KeyEvent.VK_NUMPAD8
                && keyEvent.getKeyCode() != KeyEvent.VK_9
                && keyEvent.getKeyCode() != KeyEvent.VK_NUMPAD9
                && keyEvent.getKeyCode() != KeyEvent.VK_CANCEL			
                && keyEvent.getKeyCode() != KeyEvent.VK_ESCAPE
                && keyEvent.getKeyCode() != KeyEvent.VK_DELETE
                && keyEvent.getKeyCode() != KeyEvent.VK_BACK_SPACE
                && keyEvent.getKeyCode() != KeyEvent.VK_CLEAR
                && keyEvent.getKeyCode() != KeyEvent.VK_ENTER
                && keyEvent.getKeyCode() != KeyEvent.VK_END
                && keyEvent.getKeyCode() != KeyEvent.VK_BEGIN
                && keyEvent.getKeyCode() != KeyEvent.VK_LEFT
                && keyEvent.getKeyCode() != KeyEvent.VK_RIGHT
                && keyEvent.getKeyCode() != KeyEvent.VK_UP
                && keyEvent.getKeyCode() != KeyEvent.VK_DOWN
                && keyEvent.getKeyCode() != KeyEvent.VK_TAB
                && keyEvent.getKeyCode() != KeyEvent.VK_SHIFT
                && keyEvent.getKeyCode() != KeyEvent.VK_HOME
                && keyEvent.getKeyCode() != KeyEvent.VK_PERIOD) {
				
			//revert input
            if (keyEvent.getSource().equals(edit1)) {
                // The field's text is selected and its value set to 0, and the part is flagged,
                // which stops relaying until the part is cleared again.
                edit1.selectAll();
                edit1.setValue(0);
                part1.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
                part1Error = true;
            } else if (keyEvent.getSource().equals(edit2)) {
                edit2.selectAll();
                edit2.setValue(0);
                part2.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
                part2Error = true;
            } else if (keyEvent.getSource().equals(edit3)) {
                edit3.selectAll();
                edit3.setValue(0);
                part3.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
                part3Error = true;
            } else if (keyEvent.getSource().equals(edit4)) {
                edit4.selectAll();
                edit4.setValue(0);
                part4.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
                part4Error = true;
            }
        } else if (keyEvent.getSource().equals(edit1)) {			
            // Clearing first means an allowed key always lifts an earlier error; only an empty
            // field sets it again below.
            if (part1Error) {
                part1.setBorder(defaultBorder);
                part1Error = false;
            }
             //allow max 3 digits
            if (edit1.getText().length() > 3) {
                // Example: typing a fourth digit after "123" gives "1234", which is cut back to
                // "123".
                edit1.setText(edit1.getText().substring(0, 3));
            
            }
            if (!edit1.getText().equalsIgnoreCase("")) {
                	try {
                        // Example: "300" decodes to 300, which is above 255, so the field is set
                        // to 255.
                        if (Integer.decode(edit1.getText()) > 255) {
                            edit1.selectAll();
                            edit1.setValue(255);
                        }
                        if (Integer.decode(edit1.getText()) < 0) {
                            edit1.selectAll();
                            edit1.setValue(0);
                        }
                    } catch (NumberFormatException nfe) {
                        // Text that does not parse, such as a lone ".", leaves the field as it is
                        // and unflagged.
                        return;
                    } 
            } else {
                // An empty field is flagged, which stops relaying until a later key, a focus gain
                // or a cvalue event from this spinner clears it.
                part1.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
                part1Error = true;
            }

        } else if (keyEvent.getSource().equals(edit2)) {
            // Same steps as for edit1: clear the flag, trim to three characters, clamp into 0..255
            // or flag an empty field.
            if (part2Error) {
                part2.setBorder(defaultBorder);
                part2Error = false;
            }
			
			//allow max 3 digits
            if (edit2.getText().length() > 3) {
                edit2.setText(edit2.getText().substring(0, 3));
            }

			//check format: number between 0 and 255
            if (!edit2.getText().equalsIgnoreCase("")) {
                	try {
                        if (Integer.decode(edit2.getText()) > 255) {
                            edit2.selectAll();
                            edit2.setValue(255);
                        }
                        if (Integer.decode(edit2.getText()) < 0) {
                            edit2.selectAll();
                            edit2.setValue(0);
                        }
                    } catch (NumberFormatException nfe) {
                        return;	
                   }
                
            } else {
                part2.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
                part2Error = true;
            }

        } else if (keyEvent.getSource().equals(edit3)) {
            // Same steps as for edit1, applied to the third part.
            if (part3Error) {
                part3.setBorder(defaultBorder);
                part3Error = false;
            }
			
			//allow max 3 digits
            if (edit3.getText().length() > 3) {
                edit3.setText(edit3.getText().substring(0, 3));
            }

			//check format: number between 0 and 255
            if (!edit3.getText().equalsIgnoreCase("")) {
                	try {
                        if (Integer.decode(edit3.getText()) > 255) {
                            edit3.selectAll();
                            edit3.setValue(255);
                        }
                        if (Integer.decode(edit3.getText()) < 0) {
                            edit3.selectAll();
                            edit3.setValue(0);
                        }
                    } catch (NumberFormatException nfe) {
                        return;
                    
                    }
            } else {
                part3.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
                part3Error = true;
            }

        } else if (keyEvent.getSource().equals(edit4)) {
            // Same steps as for edit1, applied to the fourth part.
            if (part4Error) {
                part4.setBorder(defaultBorder);
                part4Error = false;
            }
			
			//allow max 3 digits
            if (edit4.getText().length() > 3) {
                edit4.setText(edit4.getText().substring(0, 3));
            }

			//check format: number between 0 and 255
            if (!edit4.getText().equalsIgnoreCase("")) {
                	try {
                        if (Integer.decode(edit4.getText()) > 255) {
                            edit4.selectAll();
                            edit4.setValue(255);
                        }
                        if (Integer.decode(edit4.getText()) < 0) {
                            edit4.selectAll();
                            edit4.setValue(0);
                        }
                    } catch (NumberFormatException nfe) {
                        return;
                    
                    }
            } else {
                part4.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
                part4Error = true;
            }

        }
    }
	
    /**
     * Gaining focus clears that part's error and selects all of its text, so typing replaces the
     * whole number.
     */
    private void handleFocusEvent(FocusEvent fe) {
        //checkings are done in handleKeyReleased
        if (fe.getSource().equals(edit1)) {
            if (part1Error) {
                part1.setBorder(defaultBorder);
                part1Error = false;
            }
            edit1.selectAll();
        } else if (fe.getSource().equals(edit2)) {
            if (part2Error) {
                part2.setBorder(defaultBorder);
                part2Error = false;
            }
            edit2.selectAll();
        } else if (fe.getSource().equals(edit3)) {
            if (part3Error) {
                part3.setBorder(defaultBorder);
                part3Error = false;
            }
            edit3.selectAll();
        } else if (fe.getSource().equals(edit4)) {
            if (part4Error) {
                part4.setBorder(defaultBorder);
                part4Error = false;
            }
            edit4.selectAll();
        }
    }

    @Override
    public String getControlValue() {
		
		//error handling. spinner should never have empty value
        if (String.valueOf(part1.getControlValue()).isEmpty()) {
            part1Error = true;
            part1.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
            return "errorPart1";
        }
        if (String.valueOf(part2.getControlValue()).isEmpty()) {
            part2Error = true;
            part2.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
            return "errorPart2";
        }
        if (String.valueOf(part3.getControlValue()).isEmpty()) {
            part3Error = true;
            part3.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
            return "errorPart3";
        }
        if (String.valueOf(part4.getControlValue()).isEmpty()) {
            part4Error = true;
            part4.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
            return "errorPart4";
        }
        return String.valueOf(part1.getControlValue()) + "."
				+ String.valueOf(part2.getControlValue()) + "."
				+ String.valueOf(part3.getControlValue()) + "."
				+ String.valueOf(part4.getControlValue());

    }

    @Override
    public void setControlValue(Object address) {
        if (address instanceof String) {
            String ad = (String) address;
            StringTokenizer st = new StringTokenizer(ad, ".");
            if (ad.isEmpty() || ad.equalsIgnoreCase("") || st.countTokens()!=4) {
                part1.setControlValue(0);
                part2.setControlValue(0);
                part3.setControlValue(0);
                part4.setControlValue(0);
                return;
            }
            part1.setControlValue(Integer.decode(st.nextToken()));
            part2.setControlValue(Integer.decode(st.nextToken()));
            part3.setControlValue(Integer.decode(st.nextToken()));
            part4.setControlValue(Integer.decode(st.nextToken()));
        }
    }

    /**
     * Flags all four parts at once; relaying then stays off until each part has been cleared by
     * its own key, focus gain or cvalue event.
     */
    public void setTextFieldErrorBorder(){
        part1Error = true;
        part1.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
        part2Error = true;
        part2.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
        part3Error = true;
        part3.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
        part4Error = true;
        part4.setBorder(WebConfigGuiDefaults.ETCHED_ERROR_BORDER);
    }
    
    /**
     * Gives each spinner the same tooltip as the panel.
     */
    @Override
    public void setToolTipText(String text){
        super.setToolTipText(text);
        part1.setToolTipText(text);
        part2.setToolTipText(text);
        part3.setToolTipText(text);
        part4.setToolTipText(text);
    }
    
    @Override
    public String getMnemo() {
        return mnemo;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Stores the flag that isEnabled reports and passes it on to each WebConfigSpinner child of
     * the panel.
     */
    @Override
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
        for (Component c : this.getComponents()) {
            if (c instanceof WebConfigSpinner) {
                ((WebConfigSpinner) c).setEnabled(enabled);
            }
        }
    }

    /**
     * Returns type code 2, the same code WebConfigRadioBtn returns; the values here are dotted
     * strings.
     */
    @Override
    public int getValueType() {
        return 2; 
    }
    
   /**
    * Only stored and returned by the two methods below.
    */
   private String onChange = null;

    /**
     * @return the onChange
     */
    @Override
    public String getOnChange() {
        return onChange;
    }

    /**
     * @param change the onChange to set
     */
    @Override
    public void setOnChange(String change) {
        this.onChange = change;
    }
     
}
