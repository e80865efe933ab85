/*
 * Renders a datagram as a hex dump string for display. It cannot parse text back.
 */
package wellerix.udpdebug.decoders;

import com.j3d.comm.daisy.level1.L1Utilities;

import wellerix.udpdebug.interfaces.UdpDebugDecoder;

public class HexDebugDecoder implements UdpDebugDecoder {

    String hex = "";

    @Override
    public boolean decode(byte[] data) {
        StringBuilder s = new StringBuilder();
        if (data != null) {
            for (int i = 0; i < data.length; ++i) {
                // Each byte becomes two uppercase hex digits and a space, e.g. bytes 0x0A and 0x1F
                // give "0A 1F ".
                s.append(String.format("%02X ", L1Utilities.uint8(data[i])));
            }
            hex = s.toString();
        } else {
            hex = "";
        }
        return isvalid();
    }

    @Override
    public boolean isvalid() {
        return hex != null && !hex.isEmpty();
    }

    @Override
    public String asString() {
        return hex;
    }

    @Override
    public boolean fromString(String data) {
        // Sets the dump to null, so isvalid() becomes false and asString() returns null.
        hex = null;
        return false;
    }

    @Override
    public boolean isFromStringSupported() {
        return false;
    }
}
