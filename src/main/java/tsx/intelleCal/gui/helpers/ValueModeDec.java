/*
 * Pairs a ValueMode with its string value, which starts empty and can be reassigned.
 */
package tsx.intelleCal.gui.helpers;

import tsx.intelleCal.gui.components.defs.ValueMode;

public class ValueModeDec {

    public ValueMode vm;
    public String val = "";

    public ValueModeDec(ValueMode vm, String val) {
        this.vm = vm;
        this.val = val;
    }
}
