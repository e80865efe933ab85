/*
 * Decodes semicolon-separated text into five named float values. Field i of the text fills the
 * value at position i of this list.
 */
package wellerix.udpdebug.decoders;

import java.util.ArrayList;
import java.util.List;

public class DaisyChainDebugDecoder extends ValueListDebugDecoder {

    static final List<String> dcdescriptions;
    static {
        List<String> tmp = new ArrayList<>();
        tmp.add("samples");
        tmp.add("min");
        tmp.add("max");
        tmp.add("average");
        tmp.add("lost");
        dcdescriptions = tmp;
    }

    public DaisyChainDebugDecoder() {
        super(dcdescriptions);
    }
}
