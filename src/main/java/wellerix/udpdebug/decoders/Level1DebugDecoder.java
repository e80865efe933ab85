/*
 * Decodes a datagram as a level-1 packet through L1Packet.analyze and shows that packet's
 * toString(). Text input is not supported.
 */
package wellerix.udpdebug.decoders;

import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.utils.ChecksumErrorException;
import com.j3d.comm.utils.EmptyPayloadException;

import java.util.logging.Level;
import java.util.logging.Logger;

import wellerix.udpdebug.interfaces.UdpDebugDecoder;

public class Level1DebugDecoder implements UdpDebugDecoder {

    L1Packet lastPacket;

    @Override
    public boolean decode(byte[] data) {
        // Cleared first, so a failed analysis leaves the decoder invalid instead of showing the
        // previous packet.
        lastPacket = null;
        try {
            lastPacket = L1Packet.analyze(data);
        } catch (ChecksumErrorException ex) {
            // Checksum and empty-payload failures are logged at SEVERE and reported as a false
            // return. Other exceptions from analyze are not caught here.
            Logger.getLogger(Level1DebugDecoder.class.getName()).log(Level.SEVERE, null, ex);
        } catch (EmptyPayloadException ex) {
            Logger.getLogger(Level1DebugDecoder.class.getName()).log(Level.SEVERE, null, ex);
        }
        return lastPacket != null;
    }

    @Override
    public boolean isvalid() {
        return lastPacket != null;
    }

    @Override
    public String asString() {
        if (lastPacket != null) {
            return lastPacket.toString();
        }
        return "";
    }

    @Override
    public boolean fromString(String data) {
        lastPacket = null;
        return false;
    }

    @Override
    public boolean isFromStringSupported() {
        return false;
    }
}
