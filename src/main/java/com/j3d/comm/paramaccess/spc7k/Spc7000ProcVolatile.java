/*
 * Describes the fixed byte layout of a 0x200-byte volatile configuration page holding mode words
 * and velocity settings. The static block builds one field map when the class loads, and every
 * instance binds that shared map to a page number and a DaisyAddress. Field offsets are byte
 * offsets computed as 2 * i, where i counts 16-bit words.
 */
package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;

/**
 * The Spc7000 VOLATILE config section, holding variable configuration such
 * as modes and velocity settings.
 *
 */
public class Spc7000ProcVolatile extends DaisyFieldMap {

    private static final int ARRAY_SIZE = 0x200;

    /**
     * Constructor for the config page.
     */
    public Spc7000ProcVolatile() {
        // The default instance is page 5 at DaisyAddress(2, 1).
        this(5, new DaisyAddress(2, 1));
    }

    /**
     * Constructor that allows to define a different page address.
     */
    public Spc7000ProcVolatile(int page, DaisyAddress address) {
        super(fieldMap, page, address);
    }

    /**
     * Return the total number of bytes used for this config section.
     *
     * @return the number of bytes of this section
     */
    public static int getArraySize() {
        return ARRAY_SIZE;
    }

    @Override
    public boolean isValid(byte[] config) {
        if (config == null) {
            return false;
        }
        // Only a buffer whose length exactly equals getSize() is accepted, and null is rejected.
        return config.length == getSize();
    }

    private static class ActualFieldDefMap extends FieldDefMap {

        @Override
        public int getMaxSize() {
            // This caps the map at 0x200 bytes, which is 256 words.
            return Spc7000ProcVolatile.getArraySize();
        }
    }

    /**
     * Declared before the static block, so it already exists when the block fills it; static
     * initializers run in textual order.
     */
    private static final ActualFieldDefMap fieldMap = new ActualFieldDefMap();

    static {
        int i = 0;
        fieldMap.clear();
        assert (i == 0);


//<editor-fold defaultstate="collapsed" desc="field initialization: strictly regular code, nothing up to human">
        fieldMap.putField(FieldDef.createWord(Spc7000Config.CVDMODE, 2 * i++));
        // This skips three unused words, so METAMODE lands at word 4 (byte 8). The second skip
        // leaves i at 8.
        i += 3;
        fieldMap.putField(FieldDef.createWord(Spc7000Config.METAMODE, 2 * i++));
        i += 3;
        assert (i == 8);

        // There are ten V/A word pairs, taking words 8 to 27 (bytes 16 to 55).
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_FOCUS_V, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_FOCUS_A, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_IRIS_V, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_IRIS_A, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_ZOOM_V, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_ZOOM_A, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_IAX_V, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_IAX_A, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CVD_V, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CVD_A, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_AR_V, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_AR_A, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_AL_V, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_AL_A, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CR_V, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CR_A, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CL_V, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CL_A, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_HP_V, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_HP_A, 2 * i++));


        // This runs after the last putField call, so it sees the complete layout.
        fieldMap.updateUsedSize();
//</editor-fold>
    }
}
