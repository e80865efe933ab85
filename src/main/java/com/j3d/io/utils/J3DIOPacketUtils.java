/*
 * Byte helpers for the wire format: unsigned byte conversion, hex dumps, and wrapping a payload in
 * a level-1 frame with a trailing checksum.
 */
package com.j3d.io.utils;

public class J3DIOPacketUtils {

  /**
   * convert signed byte interval(-128 to 127) as unsigned byte interval (0 to 255)
   * @param b signed byte
   * @return unsigned integer
   */
  public static int uint8(byte b) {
    if (b < 0)
      return 256 + b;
    else
      return b;
  }
  public static String toHex(byte[] data) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < data.length; ++i)
      s.append(String.format("%02X ", uint8(data[i])));
    return s.toString();
  }

  public static byte[] createLvl1(byte[] lvl2, int target) {
    // The frame is start byte 0x87, payload length, target, payload, then a checksum over all the
    // preceding bytes.
    byte[] lvl1 = new byte[lvl2.length + 3 + 1];

    lvl1[0] = (byte) 0x87;
    lvl1[1] = (byte) lvl2.length;
    lvl1[2] = (byte) target;

    for (int i = 0; i < lvl2.length; ++i) {
      lvl1[3+i] = lvl2[i];
    }

    lvl1[3+lvl2.length] = calcChecksum(lvl1, 0, lvl2.length+3);

    return lvl1;
  }

  public static byte calcChecksum(byte[] data, int offset, int length) {
    int ck = 0;
    for (int i = offset; i < offset+length && i >= 0 && i < data.length; ++i) {
      ck += data[i];
    }
    // The checksum is 0xFF minus the low byte of the signed sum. A lone 0x87 sums to -121, whose
    // low byte is 0x87, giving 0x78.
    return (byte) (0xFF - (ck & 0xFF));
  }
}
