/*
 * Turns semicolon-separated text into a fixed number of float values, one per description, for
 * plotting. Both decode and fromString store the text through the parent first and then parse it
 * by field position.
 */
package wellerix.udpdebug.decoders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wellerix.udpdebug.interfaces.FloatDataProvider;

public class ValueListDebugDecoder extends StringDebugDecoder implements FloatDataProvider {

    final List<String> descriptions;
    final List<Float> values;
    final int numValues;

    public ValueListDebugDecoder(List<String> descriptions) {
        // An unmodifiable view of the caller's list; numValues is fixed here from its current
        // size.
        this.descriptions = Collections.unmodifiableList(descriptions);
        numValues = this.descriptions.size();
        values = new ArrayList<>();
        // Pre-filled with zeros so that set(i) always has a slot and values not yet received read
        // as 0.
        for (int i = 0; i < numValues; ++i) {
            values.add(0F);
        }
    }

    @Override
    public List<String> getDataDescriptions() {
        return descriptions;
    }

    @Override
    public float getDataValue(int idx) {
        if (idx >= 0 && idx < numValues) {
            return values.get(idx);
        }
        return 0F;
    }

    @Override
    public float getScaledValue(int idx) {
        return getDataValue(idx);
    }

    @Override
    public int getNumberOfValues() {
        return numValues;
    }

    @Override
    public boolean decode(byte[] data) {
        boolean valid = super.decode(data);
        updateValues();
        return valid;
    }

    @Override
    public boolean fromString(String data) {
        super.fromString(data);
        updateValues();
        return isvalid();
    }

    private void updateValues() {
        String[] split = asString().split(";");
        // Extra fields are ignored and missing or unparsable ones keep their old value: with three
        // slots, "1.5;abc" sets slot 0 to 1.5 and leaves slots 1 and 2 unchanged.
        for (int i = 0; i < split.length && i < numValues; ++i) {
            try {
                values.set(i, Float.parseFloat(split[i]));
            } catch (NumberFormatException ex) {
                // unparsable entries keep their previous value
            }
        }
    }
}
