/*
 * Parses semicolon-separated text into a list of floats of varying length, served as histogram
 * bins. The list is static, so every instance shares it. Every access synchronizes on the list, so
 * no read overlaps a rebuild.
 */
package wellerix.udpdebug.decoders;

import java.util.ArrayList;
import java.util.List;

import wellerix.udpdebug.interfaces.HistoDataProvider;

public class HistoDebugDecoder extends StringDebugDecoder implements HistoDataProvider {

    static final List<Float> values = new ArrayList<>();

    @Override
    public float getDataValue(int idx) {
        synchronized (values) {
            if (idx >= 0 && idx < values.size()) {
                return values.get(idx);
            }
        }
        return 0F;
    }

    @Override
    public int getNumberOfValues() {
        synchronized (values) {
            return values.size();
        }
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
        synchronized (values) {
            // Unparsable entries are dropped rather than kept, so later bins shift: "1;x;3" yields
            // [1.0, 3.0].
            values.clear();
            for (int i = 0; i < split.length; ++i) {
                try {
                    values.add(Float.parseFloat(split[i]));
                } catch (NumberFormatException ex) {
                    // unparsable entries are skipped
                }
            }
        }
    }
}
