/*
 * Adds linear scaling per field to the value list. Names come from the descriptors, and descriptor
 * i scales value i.
 */
package wellerix.udpdebug.decoders;

import java.util.ArrayList;
import java.util.List;

public class ScaledValueListDebugDecoder extends ValueListDebugDecoder {

    private final List<ScaledValueDescriptor> descriptors;

    public ScaledValueListDebugDecoder(List<ScaledValueDescriptor> descriptions) {
        super(extractNames(descriptions));
        descriptors = descriptions;
    }

    @Override
    public float getScaledValue(int idx) {
        // Out-of-range indices give 0 instead of throwing. The caller's descriptor list is kept as
        // is, so it must keep its size and order.
        if (idx >= 0 && idx < numValues) {
            return descriptors.get(idx).getScaledValue(values.get(idx));
        }
        return 0.0F;
    }

    private static List<String> extractNames(List<ScaledValueDescriptor> descriptions) {
        List<String> names = new ArrayList<>();
        for (ScaledValueDescriptor descriptor: descriptions) {
            names.add(descriptor.name);
        }
        return names;
    }


}
