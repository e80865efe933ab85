/*
 * Describes a 0x46-byte (70-byte) register block as named fields at fixed byte offsets, which
 * AbstractFieldMap uses for access. The static block registers every field once into a single map
 * shared by all instances. Offsets 0–5 hold three null words, 6–21 a meta block, 22–48 a control
 * block and 50–69 an input block; offset 49 is left unmapped. The final field at offset 69 ends
 * exactly at ARRAY_SIZE. isValid checks a raw array before it is used.
 */
package tsx.control;

import com.j3d.comm.paramaccess.spc5k.Spc5000Config;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;

public class TsxRegisterControl extends AbstractFieldMap {
    public static final int ARRAY_SIZE = 0x46;
    /**
     * Expected content of offset 6, the META_HDR byte.
     */
    public static final byte CONFIG_VALIDITY_BYTE_6 = 0x3e;

    /**
     * Its only change from the base map is to report ARRAY_SIZE as the maximum size.
     */
    private static class ActualFieldDefMap extends FieldDefMap {
        public ActualFieldDefMap() {}

        @Override
        public int getMaxSize() {
            return ARRAY_SIZE;
        }
    }

    /**
     * Static, so every instance shares the same layout. Adding a field here changes it for all of
     * them.
     */
    private static final ActualFieldDefMap fieldMap = new ActualFieldDefMap();

    static {                                   // offset
        // Word fields take two bytes each, as the spacing of 0, 2 and 4 shows. The byte and
        // one-byte fixed fields take one.
        fieldMap.putField(FieldDef.createWord(Spc5000Config.IO_NULL, 0));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CVR_NULL, 2));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CVL_NULL, 4));

        fieldMap.putField(FieldDef.createByte(Spc5000Config.META_HDR, 6));
        fieldMap.putField(FieldDef.createByte(Spc5000Config.META_FLAGS_1, 7));
        fieldMap.putField(FieldDef.createByte(Spc5000Config.META_FLAGS_0, 8));
        fieldMap.putField(FieldDef.createWfix2u(Spc5000Config.META_FOCUS, 9));
        fieldMap.putField(FieldDef.createWfix2u(Spc5000Config.META_IRIS, 11));
        fieldMap.putField(FieldDef.createWfix2u(Spc5000Config.META_ZOOM, 13));
        fieldMap.putField(FieldDef.createWfix2u(Spc5000Config.META_IAX, 15));
        fieldMap.putField(FieldDef.createWfix2u(Spc5000Config.META_CVD, 17));
        fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.META_BATTV, 19));
        fieldMap.putField(FieldDef.createByte(Spc5000Config.META_MISC, 20));
        fieldMap.putField(FieldDef.createByte(Spc5000Config.META_CK, 21));

        fieldMap.putField(FieldDef.createByte(Spc5000Config.CTL_HDR_1, 22));
        fieldMap.putField(FieldDef.createByte(Spc5000Config.CTL_HDR_2, 23));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CTL_FR, 24));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CTL_FL, 26));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CTL_IR, 28));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CTL_ZR, 30));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CTL_ZL, 32));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CTL_IL, 34));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CTL_CR, 36));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CTL_CL, 38));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CTL_AR, 40));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CTL_HPF, 42));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.CTL_HPR, 44));
        fieldMap.putField(FieldDef.createByte(Spc5000Config.CTL_FLAGS1, 46));
        fieldMap.putField(FieldDef.createByte(Spc5000Config.PRIORITY, 47));
        fieldMap.putField(FieldDef.createByte(Spc5000Config.CTL_CK, 48));

        fieldMap.putField(FieldDef.createWord(Spc5000Config.INP_Z_LOLIM, 50));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.INP_Z_HILIM, 52));
        fieldMap.putField(FieldDef.createByte(Spc5000Config.INP_HDR, 54));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.INP_FOCUS, 55));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.INP_IRIS, 57));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.INP_ZOOM, 59));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.INP_IAX, 61));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.INP_CVD, 63));
        fieldMap.putField(FieldDef.createWord(Spc5000Config.INP_QC, 65));
        fieldMap.putField(FieldDef.createByte(Spc5000Config.INP_FLAGS, 67));
        fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.INP_VOLTS, 68));
        fieldMap.putField(FieldDef.createByte(Spc5000Config.INP_CK, 69));

        // Runs after the last putField, so it sees every registered field.
        fieldMap.updateUsedSize();
    }

    public TsxRegisterControl() {
        super(fieldMap);
    }

    /**
     * Ensure that config info is valid: correct size, byte 6 is 0x3E and CTL_HDR_1 == CTL_HDR_2
     */
    public boolean isValid(byte[] config) {
        // A null or wrongly sized array fails before any index is read, which avoids an
        // out-of-bounds access. Offsets 0x16 and 0x17 are CTL_HDR_1 and CTL_HDR_2. For example, a
        // 70-byte array with 0x3e at offset 6 and the value 5 at both 22 and 23 passes, and the
        // same array at 69 bytes fails. The check reads only the argument, never this instance's
        // own data.
        return config != null && config.length == ARRAY_SIZE && config[6] == CONFIG_VALIDITY_BYTE_6 && config[0x16] == config[0x17];
    }
}
