package com.j3d.comm.paramaccess.mrcu;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;

/**
 *
 * Page Definition Fields
 */
public class MrcuMdrStatus extends DaisyFieldMap {
  
  private static final ActualFieldDefMap fieldMap = new ActualFieldDefMap();

  public static enum Fields implements AbstractKey {
    /** The errors bitmap */
    ERRORS,
    /** The status value */
    STATUS,
    /** The Rig model */
    RIG_MODEL,
  }
  
  private static class ActualFieldDefMap extends FieldDefMap
  {
    @Override
    public int getMaxSize() {
      return MrcuMdrStatus.ARRAY_SIZE;
    }
  }

  static {
    // Byte offset into the page. Each field takes a two-byte slot, so the offset always advances
    // by 2.
    int x = 0;

    fieldMap.clear();
    fieldMap.putField(FieldDef.createWord(Fields.ERRORS, x));
    x += 2;
    // The two bytes after ERRORS are shared. STATUS is the second byte (offset 3) and RIG_MODEL
    // the first (offset 2).
    fieldMap.putField(FieldDef.createByte(Fields.STATUS, x+1));
    fieldMap.putField(FieldDef.createByte(Fields.RIG_MODEL, x));
    x += 2;
    // The fields end at offset 4, inside the 6 bytes of ARRAY_SIZE.
    fieldMap.updateUsedSize();
  }
  
  private static final int ARRAY_SIZE = 6;
  
  public MrcuMdrStatus(int localAddr)
  {
    this(MrcuConstants.MDR_PAGE_STATUS, new DaisyAddress(MrcuConstants.DEVICE_KIND, localAddr));
  }
  
  /**
   * The utility constructor with the page & address args only
   * @param page the page no to access
   * @param address The daisy target address
   */
  public MrcuMdrStatus(int page, DaisyAddress address) {
    super(fieldMap, page, address);
  }
  
  public static int getArraySize() {
    return ARRAY_SIZE;
  }

  @Override
  public boolean isValid(byte[] config) {
    // A page is accepted only when its length matches the used size exactly. A null or short
    // buffer is rejected.
    return (config != null) && (config.length == getSize()); 
  }
}
