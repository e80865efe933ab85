/*
 * Declares byte decoding, a validity check and an optional string round trip.
 */
package wellerix.udpdebug.interfaces;

public interface UdpDebugDecoder {	
	public boolean decode(byte[] data);
	public boolean isvalid();
	public String asString();
	public boolean fromString(String s);
	public boolean isFromStringSupported();
}
