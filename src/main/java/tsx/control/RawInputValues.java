package tsx.control;

import com.j3d.comm.daisy.level2.L2SPCMetadataPacket;

/**
 * Simple container to hold the most recent
 * raw values of the SPC metadata, selected by the rolling address
 */
public class RawInputValues {

  public int i1 = 0;
  public int z = 0;
  public int f = 0;
  public int a = 0;
  public int c = 0;
  public int i2 = 0;
  
  public int ffu1 = 0;
  public int ffu2 = 0;

  public void update(L2SPCMetadataPacket data) {
    int roll = data.getRollingAddress() & 0x3;
    int version = data.getVersion();
    // Version 0 packets have no rolling address, so they always fill a and c.
    if (version == 0) {
      roll = 0;
    }
    switch (roll) {
      case 0:
        a = data.getRaw0();
        c = data.getRaw1();
        break;
      case 1:
        i2 = data.getRaw0();
        ffu1 = data.getRaw1();
        break;
      case 2:
        ffu2 = data.getRaw0();
        f = data.getRaw1();
        break;
      case 3:
        i1 = data.getRaw0();
        z = data.getRaw1();
        break;
    }
  }
}
