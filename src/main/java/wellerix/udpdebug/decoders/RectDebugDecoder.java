/*
 * Decodes semicolon-separated text into fourteen named float values, read by field position in the
 * order listed below. Extra fields are ignored, missing ones keep their last value, and
 * getScaledValue returns the raw value.
 */
package wellerix.udpdebug.decoders;

import java.util.ArrayList;
import java.util.List;

public class RectDebugDecoder extends ValueListDebugDecoder {

    static final List<String> rectdescriptions;
    static {
        List<String> tmp = new ArrayList<>();
        tmp.add("disp_preshift_valid");
        tmp.add("curr_preshift_valid");
        tmp.add("preshift_hold");
        tmp.add("preshift_y_applied");
        tmp.add("preshift_y_hint");
        tmp.add("shifty_raw");
        tmp.add("shifty_frame");
        tmp.add("shifty_apply");
        tmp.add("confidence_raw");
        tmp.add("confidence_frame");
        tmp.add("confidence_apply");
        tmp.add("timestamp_FPGA");
        tmp.add("timedelta_Preshift");
        tmp.add("timedelta_Apply");
        rectdescriptions = tmp;
    }

    public RectDebugDecoder() {
        super(rectdescriptions);
    }
}
