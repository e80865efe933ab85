package wellerix.controls;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Number spinner for one part of a dotted address. A change made by the user fires "valchange",
 * a value set through setControlValue fires "valupdate"; both carry the text of the field.
 * Format 0 is a byte from 0 to 255; any other format is an unbounded int.
 */
public class FlexCCSpinner extends JSpinner {

    private boolean setFromOutside = false;

    public FlexCCSpinner() {
        // Added before any editor, so the editor (notified first) has updated its text when
        // this listener reads it.
        addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // The old value is null so every change reaches listeners, even when the text
                // matches the last one sent.
                firePropertyChange(setFromOutside ? "valupdate" : "valchange", null, getControlValue());
            }
        });
        setFormat(0);
    }

    /**
     * Replaces the model, so the value goes back to 0.
     */
    public void setFormat(int format) {
        if (format == 0) {
            setModel(new SpinnerNumberModel(0, 0, 255, 1));
            setEditor(new JSpinner.NumberEditor(this, "###"));
        } else {
            setModel(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
            setEditor(new JSpinner.NumberEditor(this, "####"));
        }
    }

    /**
     * The text of the field, which is empty when the user has cleared it.
     */
    public Object getControlValue() {
        // The cast holds because setFormat always installs a NumberEditor.
        return ((JSpinner.DefaultEditor) getEditor()).getTextField().getText();
    }

    public void setControlValue(Object value) {
        // The flag only holds during setValue, whose change event arrives synchronously; setting
        // the current value again fires nothing.
        setFromOutside = true;
        setValue(value);
        setFromOutside = false;
    }
}
