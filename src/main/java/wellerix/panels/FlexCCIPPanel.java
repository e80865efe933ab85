/*
 * Single-line text field that checks its text as a dotted IPv4 address whenever a key is released
 * or the field gains focus, and shows an error border while the text is invalid. The result is
 * kept in an error flag that getControlValue reads, prefixing the text with "ERROR: " while the
 * flag is set; setControlValue runs the same check at once.
 */
package wellerix.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JFormattedTextField;
import javax.swing.border.Border;

import zennotra.tb2basics.FlexCCUtilities;

public class FlexCCIPPanel extends JFormattedTextField {

    private String mnemo;
    private Border defaultBorder;
    /**
     * Result of the last verify call; it starts false, so an empty field reads as valid until the
     * first check.
     */
    private boolean error= false;

    public FlexCCIPPanel() {
        this("");
    }

    public FlexCCIPPanel(String mnemo) {
        initComponents();
        initSpinners();// add listeners that validate the input
        this.mnemo= mnemo;
    }

    private void initSpinners() {
        KeyAdapter key= createKeyReleasedListener();
        FocusAdapter focus= createFocusGainedListener();
        this.addKeyListener(key);
        this.addFocusListener(focus);
        // Border captured here, before verify can replace it, so a valid address restores the
        // original look.
        defaultBorder= this.getBorder();
    }

    private void deliverPropChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().startsWith("valchange")) {
            firePropertyChange("valchange" + mnemo, null, getControlValue());// Event for change(stop release)
        } else if (evt.getPropertyName().startsWith("valupdate")) {
            firePropertyChange("valupdate" + mnemo, null, getControlValue());// Event of update(valuechange)
        }
    }

    private void handleKeyReleased(KeyEvent k) {
        verify();
    }

    private void handleFocusEvent(FocusEvent fe) {
        verify();
    }

    private KeyAdapter createKeyReleasedListener() {
        return new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                handleKeyReleased(e);
            }
        };
    }

    private FocusAdapter createFocusGainedListener() {
        return new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent fe) {
                handleFocusEvent(fe);
            }
        };
    }

    private void initComponents() {
        setMaximumSize(new java.awt.Dimension(215, 40));
        setMinimumSize(new java.awt.Dimension(190, 20));
        setPreferredSize(new java.awt.Dimension(190, 20));
        setLayout(new java.awt.GridLayout(1, 0));
    }

    public String getControlValue() {// NOPMD
        if (error) {
            return "ERROR: " + this.getText();
        }
        return this.getText();
    }

    public void setControlValue(Object address) {// NOPMD
        // Non-String values, null included, are ignored; verify runs explicitly because setText
        // fires no key or focus event.
        if (address instanceof String) {
            this.setText((String) address);
            verify();
        }
    }

    private boolean isIpAddress() {
        try {
            String[] parts= this.getText().split("\\.");
            if (parts.length != 4) { return false; }

            for (int i= 0; i < 4; ++i) {
                int p= Integer.parseInt(parts[i]);
                if (p < 0 || p > 255) return false;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;

    }

    private void verify() {
        // On error: change border to the error border.
        error= !isIpAddress();
        if (error) {
            this.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
        } else {
            this.setBorder(defaultBorder);
        }
    }

    // Tells which value-Type is represented by this component:
    public int getValueType() {
        return 2;
    }

    public String getMnemo() {
        return mnemo;
    }

    public void setMnemo(String mnemo) {
        this.mnemo= mnemo;
    }
}
