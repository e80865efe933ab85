/*
 * Decodes 26 semicolon-separated values and maps each to a display value as offset + scale × raw.
 * The order of the addDescriptor calls fixes which field position each name is read from.
 */
package wellerix.udpdebug.decoders;

import java.util.ArrayList;
import java.util.List;

public class IpAssistDebugDecoder extends ScaledValueListDebugDecoder {

    private static void addDescriptor(List<ScaledValueDescriptor> list,
            String name, float offset, float scale) {
        list.add(new ScaledValueDescriptor(name, offset, scale));
    }

    static final List<ScaledValueDescriptor> ipdescriptions;
    static {
        List<ScaledValueDescriptor> tmp = new ArrayList<>();
        // Worked examples: davg_abs with raw 100 shows 50.0, and davg_rel with raw 150 shows -37.5
        // + 37.5 = 0.0.
        addDescriptor(tmp, "davg_abs.flt", 0.0f, 0.5f);
        addDescriptor(tmp, "davg_rel.flt", -37.5f, 0.25f);
        addDescriptor(tmp, "davg_spd.flt", -37.5f, 0.25f);
        addDescriptor(tmp, "davg_pos.flt", -37.5f, 0.25f);
        addDescriptor(tmp, "dnear_abs.flt", 0.0f, 0.5f);
        addDescriptor(tmp, "dnear_rel.flt", -37.5f, 0.25f);
        addDescriptor(tmp, "dfar_abs.flt", 0.0f, 0.5f);
        addDescriptor(tmp, "dfar_rel.flt", -37.5f, 0.25f);
        // These four use a coarser step: raw 20 gives -50 + 4 × 20 = 30.
        addDescriptor(tmp, "valid_range", -50.0f, 4f);
        addDescriptor(tmp, "valid_avg", -50.0f, 4f);
        addDescriptor(tmp, "wait_range", -50.0f, 4f);
        addDescriptor(tmp, "wait_avg", -50.0f, 4f);
        addDescriptor(tmp, "dnear_corr", -37.5f, 0.25f);
        addDescriptor(tmp, "dfar_corr", -37.5f, 0.25f);
        addDescriptor(tmp, "drange_timer", -50.0f, 0.25f);
        // The offset shifts upward here: raw 80 gives 25 + 0.125 × 80 = 35.
        addDescriptor(tmp, "cvd", 25f, 0.125f);
        // Scale 1 passes the raw value through with only the +25 shift.
        addDescriptor(tmp, "iax", 25f, 1f);
        addDescriptor(tmp, "focus", 25f, 0.125f);
        addDescriptor(tmp, "zoom", 25f, 0.1f);
        addDescriptor(tmp, "znear", 25f, 0.125f);
        addDescriptor(tmp, "zfar", 25f, 0.125f);
        addDescriptor(tmp, "dnear", 0.0f, 0.5f);
        addDescriptor(tmp, "dfar", 0.0f, 0.5f);
        addDescriptor(tmp, "dnearNice", 0.0f, 0.5f);
        addDescriptor(tmp, "dfarNice", 0.0f, 0.5f);
        addDescriptor(tmp, "davg_calc", 0.0f, 0.5f);
        ipdescriptions = tmp;
    }

    public IpAssistDebugDecoder() {
        super(ipdescriptions);
    }
}
