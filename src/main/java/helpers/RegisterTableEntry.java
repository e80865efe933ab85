/*
 * Pairs a register value read from the device with the value being edited; a loadedvalue of -1
 * marks it as not loaded, and toString shows the edited value.
 */
package helpers;

/**
 * Register table entry holding the loaded and the edited value.
 *
 */
public class RegisterTableEntry {

    public int loadedvalue;
    public int editedvalue;

    public RegisterTableEntry() {
        loadedvalue=-1;
        editedvalue=0;
    }

    public RegisterTableEntry(int value) {
        loadedvalue=value;
        editedvalue=value;
    }

    public RegisterTableEntry(int loadedvalue, int editedvalue) {
        this.loadedvalue = loadedvalue;
        this.editedvalue = editedvalue;
    }

    /**
     * Only the loaded value is reset; the edited value is kept.
     */
    public void invalidate() {
        loadedvalue=-1;
    }

    @Override
    public String toString() {
        return String.valueOf(editedvalue);
    }
    
}
