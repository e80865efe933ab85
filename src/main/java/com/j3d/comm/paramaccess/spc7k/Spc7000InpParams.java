/*
 * Describes a 512-byte input-parameter register page by mapping each configuration key to a
 * two-byte word at a fixed byte offset, and exposes that layout through AbstractInpRegisters. A
 * static initializer builds one shared ActualFieldDefMap, and every constructor hands it to the
 * superclass, so all instances read and write the same offsets. getInputSources and getInputSource
 * read source words through getValue and decode them with InputSource.fromRegister. isValid
 * accepts a raw page only if its length and version word pass. fillDefaultApplyKeys extends the
 * superclass's apply keys with the filter, null point, dead band and scaling words.
 */
package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level2.L2ParamPacket;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.generics.utils.StringKey;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Spc7000InpParams extends AbstractInpRegisters {
    /**
     * Byte capacity of the page; ActualFieldDefMap.getMaxSize and getArraySize both report it.
     */
    private final static int ARRAY_SIZE = 512;
    /**
     * Minimum page version that isValid passes, with the version word read from the raw bytes, to
     * L2ParamPacket.isBoardPageNewerCompatible.
     */
    private int MIN_INP_PARAMS_PAGE_VERSION = 1;
    

    /**
     * Each constant sets the same bit in both bytes of a word; for example, 0x0404 sets bits 2 and
     * 10.
     */
    public final static int CONST_LMA_FOCUS_ENABLE = 0x0101;
    public final static int CONST_LMA_IRIS_ENABLE = 0x0202;
    public final static int CONST_LMA_ZOOM_ENABLE = 0x0404;
    public final static int CONST_LMA_VAP_ENABLE = 0x0808;
    public final static int CONST_LMA_IS_ENABLE = 0x1010;
    public final static int CONST_LMA_IRIS_QUERY = 0x4040;
    public final static int CONST_LMA_VAP_HORIZONTAL = 0x8080;


    /**
     * Uses page 1 and builds the address from globalAddr with a second argument of 3.
     */
    public Spc7000InpParams(int globalAddr) {
        this(1, new DaisyAddress(globalAddr, 3));
    }

    /**
     * The layout always comes from the static fieldMap; only the page number and address differ
     * between instances.
     */
    public Spc7000InpParams(int pageNo, DaisyAddress address) {
        super(fieldMap, pageNo, address);
    }


    /**
     * The copy keeps the shared fieldMap, and the superclass takes the rest of its state from
     * blueprint.
     */
    public Spc7000InpParams(Spc7000InpParams blueprint) {
        super(fieldMap, blueprint);
    }


    /**
     * Static, so callers can size buffers without an instance.
     */
    public static int getArraySize() {
        return ARRAY_SIZE;
    }

    /** Get the current input sources.
     *
     * @return a non-null map from the input source keys to their input sources
     */
    public @Override Map<AbstractKey, InputSource> getInputSources()
    {
        // A new synchronized map is built on each call, so callers may change it without touching
        // this object's registers. Iteration order follows HashMap and is not the order of
        // INP_SOURCES_ARRAY.
        Map<AbstractKey, InputSource> result = Collections.synchronizedMap(new HashMap<AbstractKey, InputSource>());

        // One entry per key in INP_SOURCES_ARRAY; a key listed twice yields a single entry.
        for (AbstractKey key : Spc7000Config.INP_SOURCES_ARRAY) {
            // getValue's result is cast to int before decoding, so the register value is used as a
            // plain integer.
            int value = (int) getValue(key);
            InputSource is = InputSource.fromRegister(value);
            result.put(key, is);
        }
        return result;
    }

    /** Get the current input source.
     *
     * @return the input source decoded from the register of the given key
     */
    public InputSource getInputSource(AbstractKey key)
    {
        // Decodes one key the same way getInputSources decodes each source key; the key is not
        // checked against INP_SOURCES_ARRAY.
        int value = (int) getValue(key);
        return InputSource.fromRegister(value);
    }

    @Override
    public boolean isValid(byte[]src) {
        // The checks short-circuit in order. The null test comes before reading length, and the
        // length test comes before the version word is read from src, so the read never runs on a
        // missing or wrongly sized buffer.
        if ((src == null)
                || (src.length != getSize())
                || !L2ParamPacket.isBoardPageNewerCompatible(
                                     (int)FieldDef.getValue(
                                     src, fieldMap.get(Spc7000Config.VERSION)),
                                     MIN_INP_PARAMS_PAGE_VERSION)) {
            return false;
        }
        return true;
    }

    

    //***** The FieldDefMap for Spc7000InpParams
    private static class ActualFieldDefMap extends FieldDefMap {
        public ActualFieldDefMap() {
            // Used for initialization
        };
        /**
         * Reports ARRAY_SIZE as the page's upper bound.
         */
        @Override
        public int getMaxSize() { return ARRAY_SIZE; }
    }

    /**
     * Shared by every instance and filled once in the static block below.
     */
    private static final ActualFieldDefMap fieldMap;
    static {
        fieldMap = new ActualFieldDefMap();
        // Clearing makes the map empty before the fields are placed, whatever the constructor set
        // up.
        fieldMap.clear();

        // Counts words. Each field's byte offset is index * 2: VERSION at word 0 sits at byte 0,
        // FOCUSSRC at word 1 at byte 2, and INP_INVERT at word 7 at byte 14.
        int index = 0; // Keep track of numbered word index into array

        // The asserts pin the word index at each block boundary, so a field added or removed above
        // shows up as a failed assert when assertions are enabled.
        assert(index == 0);
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VERSION, index++ * 2));

        assert(index == 1);
        fieldMap.putField(FieldDef.createWord(Spc7000Config.FOCUSSRC, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.IRIS1SRC, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ZOOMSRC, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.IAXSRC, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.CVDSRC, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.IRIS2SRC, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.INP_INVERT, index++ * 2));

        assert(index == 8);
        // Each analog input takes four words, three fields and one reserved word. ANA1 uses words
        // 8 to 10 with word 11 reserved, and ANA6 ends at word 31.
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA1_DEFNULP, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA1_DEFDEAD, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA1_USEDEAD, index++ * 2));
        // A bare increment reserves a word with no field so that later offsets keep their
        // positions.
        index++;
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA2_DEFNULP, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA2_DEFDEAD, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA2_USEDEAD, index++ * 2));
        index++;
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA3_DEFNULP, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA3_DEFDEAD, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA3_USEDEAD, index++ * 2));
        index++;
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA4_DEFNULP, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA4_DEFDEAD, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA4_USEDEAD, index++ * 2));
        index++;
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA5_DEFNULP, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA5_DEFDEAD, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA5_USEDEAD, index++ * 2));
        index++;
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA6_DEFNULP, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA6_DEFDEAD, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA6_USEDEAD, index++ * 2));
        index++;
        
        assert(index == 32);
        // Five filter blocks of four words each fill words 32 to 51. Each factor is created with
        // createWfix0_8u rather than createWord.
        fieldMap.putField(FieldDef.createWord(Spc7000Config.CAN_DIG_FIL_MEDENABLE, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.CAN_DIG_FIL_FLOORFLOAT, index++ * 2));
        fieldMap.putField(FieldDef.createWfix0_8u(Spc7000Config.CAN_DIG_FIL_FACTOR, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.CAN_DIG_FIL_FLOORMEDIAN, index++ * 2));

        fieldMap.putField(FieldDef.createWord(Spc7000Config.CAN_ANA_FIL_MEDENABLE, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.CAN_ANA_FIL_FLOORFLOAT, index++ * 2));
        fieldMap.putField(FieldDef.createWfix0_8u(Spc7000Config.CAN_ANA_FIL_FACTOR, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.CAN_ANA_FIL_FLOORMEDIAN, index++ * 2));

        fieldMap.putField(FieldDef.createWord(Spc7000Config.FUJ_DIG_FIL_MEDENABLE, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.FUJ_DIG_FIL_FLOORFLOAT, index++ * 2));
        fieldMap.putField(FieldDef.createWfix0_8u(Spc7000Config.FUJ_DIG_FIL_FACTOR, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.FUJ_DIG_FIL_FLOORMEDIAN, index++ * 2));

        fieldMap.putField(FieldDef.createWord(Spc7000Config.FUJ_ANA_FIL_MEDENABLE, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.FUJ_ANA_FIL_FLOORFLOAT, index++ * 2));
        fieldMap.putField(FieldDef.createWfix0_8u(Spc7000Config.FUJ_ANA_FIL_FACTOR, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.FUJ_ANA_FIL_FLOORMEDIAN, index++ * 2));

        fieldMap.putField(FieldDef.createWord(Spc7000Config.PRESTON_DIG_FIL_MEDENABLE, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.PRESTON_DIG_FIL_FLOORFLOAT, index++ * 2));
        fieldMap.putField(FieldDef.createWfix0_8u(Spc7000Config.PRESTON_DIG_FIL_FACTOR, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.PRESTON_DIG_FIL_FLOORMEDIAN, index++ * 2));
  
        // The button fields take words 52 to 54 and word 55 is reserved. LENS_MOTORS sits at word
        // 56, and the seven increments below reserve words 57 to 63.
        fieldMap.putField(FieldDef.createWord(Spc7000Config.SYS_BTN_PORT, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.SYS_BTN_MIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.SYS_BTN_MAX, index++ * 2));
        index++;
        fieldMap.putField(FieldDef.createWord(Spc7000Config.LENS_MOTORS, index++ * 2));
        index++;
        index++;
        index++;
        index++;
        index++;
        index++;
        index++;
        
        assert(index == 64);
        // Scaling limit pairs are stored in the order 3, 4, 2, 1, 5, 6, not in numeric order, in
        // words 64 to 75. The four increments after them reserve words 76 to 79.
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA3_SCLABS_MIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA3_SCLABS_MAX, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA4_SCLABS_MIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA4_SCLABS_MAX, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA2_SCLABS_MIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA2_SCLABS_MAX, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA1_SCLABS_MIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA1_SCLABS_MAX, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA5_SCLABS_MIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA5_SCLABS_MAX, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA6_SCLABS_MIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA6_SCLABS_MAX, index++ * 2));

        index++;
        index++;
        index++;
        index++;

        assert(index == 80);

        // CAN takes word 80 and FUJ word 81. Words 82 to 89 are reserved, then the analog gains
        // take words 90 to 95 in the same 3, 4, 2, 1, 5, 6 order as the limits.
        fieldMap.putField(FieldDef.createWord(Spc7000Config.CAN_DIG_SCLINC_GAIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.FUJ_DIG_SCLINC_GAIN, index++ * 2));
        index++;
        index++;
        index++;
        index++;
        index++;
        index++;
        index++;
        index++;
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA3_SCLINC_GAIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA4_SCLINC_GAIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA2_SCLINC_GAIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA1_SCLINC_GAIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA5_SCLINC_GAIN, index++ * 2));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ANA6_SCLINC_GAIN, index++ * 2));

        assert(index == 96);

        // From word 96 on, each port in INP_PORTS_ARRAY gets one word, keyed by the port key
        // concatenated with PORTASSIGN. ARRAY_SIZE holds 256 words, so up to 160 ports fit before
        // the page bound is reached.
        for (StringKey field : Spc7000Config.INP_PORTS_ARRAY) {
            fieldMap.putField(FieldDef.createWord(field.concat(Spc7000Config.PORTASSIGN), index++ * 2));
        }

        // Called after the last putField so the update takes in every field placed above.
        fieldMap.updateUsedSize();
    }


    /**
     * Adds the filter, null point, dead band and scaling keys to the default apply keys.
     */
    @Override
    protected void fillDefaultApplyKeys() {
        // The superclass fills its keys first, and this method then adds to the same collection in
        // place. Only the groups below are added; source, inversion, button, lens motor and port
        // assignment words get no entry here.
        super.fillDefaultApplyKeys();
        Collection<AbstractKey> c = getDefaultApplyKeys();

        c.add(Spc7000Config.CAN_DIG_FIL_MEDENABLE); c.add(Spc7000Config.CAN_DIG_FIL_FLOORFLOAT);
        c.add(Spc7000Config.CAN_DIG_FIL_FACTOR);    c.add(Spc7000Config.CAN_DIG_FIL_FLOORMEDIAN);
        c.add(Spc7000Config.CAN_ANA_FIL_MEDENABLE); c.add(Spc7000Config.CAN_ANA_FIL_FLOORFLOAT);
        c.add(Spc7000Config.CAN_ANA_FIL_FACTOR);    c.add(Spc7000Config.CAN_ANA_FIL_FLOORMEDIAN);

        c.add(Spc7000Config.FUJ_DIG_FIL_MEDENABLE); c.add(Spc7000Config.FUJ_DIG_FIL_FLOORFLOAT);
        c.add(Spc7000Config.FUJ_DIG_FIL_FACTOR);    c.add(Spc7000Config.FUJ_DIG_FIL_FLOORMEDIAN);
        c.add(Spc7000Config.FUJ_ANA_FIL_MEDENABLE); c.add(Spc7000Config.FUJ_ANA_FIL_FLOORFLOAT);
        c.add(Spc7000Config.FUJ_ANA_FIL_FACTOR);    c.add(Spc7000Config.FUJ_ANA_FIL_FLOORMEDIAN);

        c.add(Spc7000Config.PRESTON_DIG_FIL_MEDENABLE); c.add(Spc7000Config.PRESTON_DIG_FIL_FLOORFLOAT);
        c.add(Spc7000Config.PRESTON_DIG_FIL_FACTOR);    c.add(Spc7000Config.PRESTON_DIG_FIL_FLOORMEDIAN);

        c.add(Spc7000Config.ANA1_DEFNULP); c.add(Spc7000Config.ANA1_DEFDEAD); c.add(Spc7000Config.ANA1_USEDEAD);
        c.add(Spc7000Config.ANA2_DEFNULP); c.add(Spc7000Config.ANA2_DEFDEAD); c.add(Spc7000Config.ANA2_USEDEAD);
        c.add(Spc7000Config.ANA3_DEFNULP); c.add(Spc7000Config.ANA3_DEFDEAD); c.add(Spc7000Config.ANA3_USEDEAD);
        c.add(Spc7000Config.ANA4_DEFNULP); c.add(Spc7000Config.ANA4_DEFDEAD); c.add(Spc7000Config.ANA4_USEDEAD);
        c.add(Spc7000Config.ANA5_DEFNULP); c.add(Spc7000Config.ANA5_DEFDEAD); c.add(Spc7000Config.ANA5_USEDEAD);
        c.add(Spc7000Config.ANA6_DEFNULP); c.add(Spc7000Config.ANA6_DEFDEAD); c.add(Spc7000Config.ANA6_USEDEAD);

        c.add(Spc7000Config.ANA1_SCLABS_MIN); c.add(Spc7000Config.ANA1_SCLABS_MAX);
        c.add(Spc7000Config.ANA2_SCLABS_MIN); c.add(Spc7000Config.ANA2_SCLABS_MAX);
        c.add(Spc7000Config.ANA3_SCLABS_MIN); c.add(Spc7000Config.ANA3_SCLABS_MAX);
        c.add(Spc7000Config.ANA4_SCLABS_MIN); c.add(Spc7000Config.ANA4_SCLABS_MAX);
        c.add(Spc7000Config.ANA5_SCLABS_MIN); c.add(Spc7000Config.ANA5_SCLABS_MAX);
        c.add(Spc7000Config.ANA6_SCLABS_MIN); c.add(Spc7000Config.ANA6_SCLABS_MAX);

        c.add(Spc7000Config.CAN_DIG_SCLINC_GAIN);
        c.add(Spc7000Config.ANA1_SCLINC_GAIN);
        c.add(Spc7000Config.ANA2_SCLINC_GAIN);
        c.add(Spc7000Config.ANA3_SCLINC_GAIN);
        c.add(Spc7000Config.ANA4_SCLINC_GAIN);
        c.add(Spc7000Config.ANA5_SCLINC_GAIN);
        c.add(Spc7000Config.ANA6_SCLINC_GAIN);
    }

}
