/*
 * Treats a datagram as UTF-8 text cut at the first NUL character and keeps it for display. Text
 * can also be set directly.
 */
package wellerix.udpdebug.decoders;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import wellerix.udpdebug.interfaces.UdpDebugDecoder;

public class StringDebugDecoder implements UdpDebugDecoder {

    String text = "";

    @Override
    public boolean decode(byte[] data) {
        // Reset first, so a failed conversion leaves the decoder invalid instead of holding the
        // previous text.
        text = "";
        try {
            String rcvStr = new String(data, 0, data.length, "UTF-8");         
            // Padding after a NUL is dropped: the bytes of "12;3" followed by two zero bytes
            // decode to "12;3".
            int end = rcvStr.indexOf((char)0);
            if (end >= 0) {
                rcvStr = rcvStr.substring(0, end);
            }
            text = rcvStr;
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(StringDebugDecoder.class.getName()).log(Level.SEVERE, null, ex);
        }
        return isvalid();
    }

    @Override
    public boolean isvalid() {
        return text != null && !text.isEmpty();
    }

    @Override
    public String asString() {
        return text;
    }

    @Override
    public boolean fromString(String data) {
        text = data;
        return isvalid();
    }

    @Override
    public boolean isFromStringSupported() {
        return true;
    }
}
