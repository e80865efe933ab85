package tsx.intelleCal.gui.components.defs;

import tsx.intelleCal.gui.helpers.ValueModeDec;

/**
 * <p>
 * ValueMode </p>
 */
/*
 * Values parsed from XML to Map 
 * will be encoded with one of these 
 * definitions. 
 * 
 * (1) Value
 *      A value without mark is decoded as accepted.
 * (2) Value;changed
 * (3) Value;denied
 * (4) Value;locked
 * (5) Value;unchanged
 * 
 */
public enum ValueMode {

    // the value was not accepted.
    denied,
    // the value was changed.
    changed,
    // the value was not changed.
    unchanged,
    // the value is marked as locked.
    locked,
    // the value is accepted; this is the mode of values without mark.
    accepted;

    /**
     * This decodes the mark-Field of value, and returns the mode
     * together with a new value-String, that can be used for most
     * UI-Components as value.<br>
     * The old value in the map will not be touched.
     * The mark ";MODE" is removed from the value, an accepted
     * value is returned as it is.
     *
     * @param varName the name of the var, not used here.
     * @param mapVal the value, out of encoded map-val.
     * @param leastLegalVal not used here.
     * @return the decoded-map-val. clear text of value-mode
     */
    public static ValueModeDec cleanValueMode(final String varName, final String mapVal, String leastLegalVal) {
        // The lock only serializes calls to this method; getValueMode takes its own separate lock
        // inside it.
        final ValueModeDec dec;
        synchronized (cleanLock) {
            final ValueMode vm = getValueMode(mapVal);
            String cleanVal = "";
            switch (vm) {
                case accepted:
                    cleanVal = mapVal;
                    break;
                case locked:
                    // Only the first ";locked" is not the only match: replace removes every
                    // occurrence of the mark text, so "a;locked;locked" becomes "a".
                    cleanVal = mapVal.replace(";".concat(vm.name()), "");
                    break;
                case denied:
                    cleanVal = mapVal.replace(";".concat(vm.name()), "");
                    break;
                case changed:
                    cleanVal = mapVal.replace(";".concat(vm.name()), "");
                    break;
                case unchanged:
                    cleanVal = mapVal.replace(";".concat(vm.name()), "");
                    break;
            }
            // A bare "locked" value is decoded as locked but keeps "locked" as its clean value,
            // because no ";locked" mark is present to strip.
            dec = new ValueModeDec(vm, cleanVal);
        }
        return dec;
    }

    /**
     * This returns the value mode.
     * <p>
     */
    /* 
     values without mark are accepted, unless the value itself reads "locked".
     */
    public static ValueMode getValueMode(final String val) {
        synchronized (getLock) {
            // Only the text after the first ';' selects the mode; anything after a second ';' is
            // ignored here.
            final String[] split = val.split(";");
            if (split != null && split.length > 1) {
                // valueOf is case-sensitive and throws IllegalArgumentException for an unknown
                // mark such as "x;foo" or "x;Locked".
                return ValueMode.valueOf(split[1]);
            }
            // An unmarked value equal to "locked" in any case counts as locked, e.g. "LOCKED"
            // gives locked.
            if (split[0].equalsIgnoreCase(ValueMode.locked.name())) {
                return ValueMode.locked;
            }
            return ValueMode.accepted;
        }
    }
    private static final Object cleanLock = new Object(), getLock = new Object();

    /**
     * This decoder can be used to convert and change encoded 
     * XML-Value formate of the TreeModel.
     */
    public interface ValueModeDecoder {

        /**
         * This cleans a map val, passed as &lt;mapVal&gt; and returns the legal value as 
         * result.<br>
         *
         * @param name the key for the var.
         * @param mapVal the value, out of encoded map-val.
         * @return the decoded-map-val. filtered (unchanged, denied, changed, locked,accepted)
         */
        public ValueModeDec cleanValueMode(final String name, final String mapVal, String leastLegalVal);

        /**
         * This returns the value mode.
         */
        public ValueMode getValueMode(final String val);
    }
}
