/*
 * Describes a fixed 80-byte configuration block as named fields at byte offsets, using one static
 * field map that every instance shares. It also turns stored index fields into display strings by
 * looking them up in string lists from Spc5000Config. The rig list it uses depends on the
 * instance's version number. A byte array counts as valid only if it is non-null, matches the
 * map's size and starts with the two validity bytes. A convenience constructor sets the rig and
 * lens indexes by matching the names against those lists.
 */
package tsx.control;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.comm.paramaccess.spc5k.Spc5000Config;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.generics.utils.StringKey;

public class TsxConfigControl extends AbstractFieldMap {

   /**
    * Selects which rig list getRigList returns: below 120 gives the vintage list, and 120 or more
    * gives the V120 list.
    */
   private int version = 120;

   /**
    * Byte length of the configuration block, reported by ActualFieldDefMap.getMaxSize. The last
    * field, at offset 78, ends exactly at this length.
    */
   public static final int ARRAY_SIZE = 80;

   /**
    * Expected values of bytes 0 and 1, the VALIDITY1 and VALIDITY2 fields, that isValid(byte[])
    * checks before accepting an array.
    */
   public static final byte CONFIG_VALIDITY_BYTE_0 = (byte) 0x55;
   public static final byte CONFIG_VALIDITY_BYTE_1 = (byte) 0xAC;

   /**
    * Passes the shared static field map up to the base class. Static initialization has finished
    * by the time any instance is built, so the map already holds every field.
    */
   public TsxConfigControl() {
      super(fieldMap);
   }

   /**
    * @param rig rig string name
    * @param lens string name from same list of values
    */
   public TsxConfigControl(String rig, String lens) {
      // Field initializers run right after super, so version is 120 here and the rig names are
      // matched against the V120 list.
      super(fieldMap);
      // Initialize for specific rig and lens
      // Get lists of rigs and lenses
      String[] rigs = getRigList();
      // Stores the position of the first exact, case-sensitive match in RIG. If no name matches,
      // RIG keeps whatever value the base class gave it. For example, a rig that is third in the
      // list stores 2.
      for (int i = 0; i < rigs.length; i++) {
         if (rigs[i].equals(rig)) {
            setValue(Spc5000Config.RIG, i);
            break;
         }
      }
      // The lens is matched the same way against LENS_SELECTION and stored in LENS. An unknown
      // lens name leaves LENS unchanged.
      String[] lenses = getLensList();
      for (int i = 0; i < lenses.length; i++) {
         if (lenses[i].equals(lens)) {
            setValue(Spc5000Config.LENS, i);
            break;
         }
      }
   }

   /**
    * The null test comes first and the size test second, so a null or wrongly sized array is
    * rejected before bytes 0 and 1 are read.
    */
   public boolean isValid(byte[] config) {
      return (config != null) &&
              (config.length == getSize()) &&
              ((config[0] == CONFIG_VALIDITY_BYTE_0) &&
              (config[1] == CONFIG_VALIDITY_BYTE_1));
   }

   /**
    * The only behaviour added to FieldDefMap is a fixed maximum size of ARRAY_SIZE bytes.
    */
   private static class ActualFieldDefMap extends FieldDefMap {

      public ActualFieldDefMap() {
         super();
      }

      @Override
      public int getMaxSize() {
         return ARRAY_SIZE;
      }
   }

   /**
    * One map for the whole class. Every instance's layout comes from these definitions, so editing
    * an entry here changes all instances.
    */
   private static final ActualFieldDefMap fieldMap = new ActualFieldDefMap();

   static {
      // Each call registers a key, a field type and a starting byte offset. The offsets advance by
      // one after byte and Bfix1u fields and by two after word, fixed-point word and fact fields.
      // For example, VARE starts at 4 and PGMPR follows at 6.
      fieldMap.putField(FieldDef.createByte(Spc5000Config.VALIDITY1, 0));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.VALIDITY2, 1));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.VERSION_MAJ, 2));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.VERSION_MIN, 3));
      fieldMap.putField(FieldDef.createWord(Spc5000Config.VARE, 4));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.PGMPR, 6));
      fieldMap.putField(FieldDef.createWord(Spc5000Config.DATA, 7));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.INP_DIRNS, 9));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.LENSMO_DIRNS, 10));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.F_SOURCE, 11));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.FL_EP1, 12));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.FR_EP1, 13));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.FL_EP2, 14));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.FR_EP2, 15));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.I_SOURCE, 16));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.IL_EP1, 17));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.IR_EP1, 18));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.IL_EP2, 19));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.IR_EP2, 20));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.Z_SOURCE, 21));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.ZL_EP1, 22));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.ZR_EP1, 23));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.ZL_EP2, 24));
      fieldMap.putField(FieldDef.createBfix1u(Spc5000Config.ZR_EP2, 25));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.LENS, 26));
      fieldMap.putField(FieldDef.createWfix1u(Spc5000Config.Z_LIM_LO, 27));
      fieldMap.putField(FieldDef.createWfix1u(Spc5000Config.Z_LIM_HI, 29));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.LENSDRV, 31));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.IAR_TWK_W, 32));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.CVR_TWK_W, 34));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.CVL_TWK_W, 36));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.IAR_TWK_T, 38));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.CVR_TWK_T, 40));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.CVL_TWK_T, 42));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.HT_TWK_W, 44));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.PI_TWK_W, 46));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.HT_TWK_T, 48));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.PI_TWK_T, 50));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.RIG, 52));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.IAX_SOURCE, 53));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.CVD_SOURCE, 54));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.M3D_MODE, 55));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.DISP_FLAGS, 56));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.METACOMP_SIGNS, 57));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.FMC, 58));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.IMC, 60));
      fieldMap.putField(FieldDef.createWfix2o(Spc5000Config.ZMC, 62));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.LD_MEM, 64));
      fieldMap.putField(FieldDef.createByte(Spc5000Config.SV_MEM, 65));
      fieldMap.putField(FieldDef.createWfix2u(Spc5000Config.IAX_MIN, 66));
      fieldMap.putField(FieldDef.createWfix2u(Spc5000Config.IAX_MAX, 68));
      fieldMap.putField(FieldDef.createWfix2u(Spc5000Config.CV_MIN, 70));
      fieldMap.putField(FieldDef.createFact(Spc5000Config.VARA, 72));
      fieldMap.putField(FieldDef.createFact(Spc5000Config.VARB, 74));
      fieldMap.putField(FieldDef.createFact(Spc5000Config.VARC, 76));
      // VARD takes offsets 78 and 79, which fills the 80 bytes set by ARRAY_SIZE. A new field
      // would need a larger ARRAY_SIZE.
      fieldMap.putField(FieldDef.createFact(Spc5000Config.VARD, 78));
      fieldMap.updateUsedSize();
   }

   public RigVersionEnum getRig() {
      // Converts the display string from getRigString into the enum, so the same fallbacks to
      // entry 1 apply here.
      return RigVersionEnum.fromString(getRigString());
   }

   public String getRigString() {
      // Calls the inherited no-argument validity check. When it fails, the second rig name is
      // returned, not the stored index.
      if (!isValid()) {
         return getRigList()[1];
      }
      String[] rigs = getRigList();
      int rig = (int) (getValue(Spc5000Config.RIG));
      // An index past the end of the list also falls back to entry 1. For example, a stored value
      // of 9 with a five-entry list returns rigs[1].
      if (rig < rigs.length) {
         return rigs[rig];
      }
      return rigs[1];
   }

   public final String[] getRigList() {
      if (version < 120) {
         return Spc5000Config.RIG_MODEL_VINTAGE;
      }
      return Spc5000Config.RIG_MODEL_V120;
   }

   public String getLensString() {
      // When the block is invalid or the stored index is past the end of the list, the first lens
      // name is returned, not the second as for rigs.
      if (!isValid()) {
         return getLensList()[0];
      }
      String[] lenses = getLensList();
      int lens = (int) (getValue(Spc5000Config.LENS));
      if (lens < lenses.length) {
         return lenses[lens];
      }
      return lenses[0];
   }

   public final String[] getLensList() {
      return Spc5000Config.LENS_SELECTION;
   }

   public String[] getDisplayModeList() {
      return Spc5000Config.DISPLAY_MODE;
   }

   public String[] getInputSourceList() {
      return Spc5000Config.INPUT_SOURCE;
   }

   public String[] get3DModeList() {
      return Spc5000Config.M3D_MODE_SELECTION;
   }

   public String[] getLensMotorList() {
      return Spc5000Config.LENS_MOTORS;
   }

   public int getVersion() {
      return version;
   }

   public void setVersion(int version) {
      // setChanged is called only when the number actually differs, but notifyObservers is called
      // every time.
      if (this.version != version) {
         setChanged();
      }
      this.version = version;
      notifyObservers();
   }

   public void printFacts() {
      // Writes the current values of the limit and fact fields to standard error, one "key: value"
      // line per key.
      StringKey[] keys = {Spc5000Config.IAX_MIN, Spc5000Config.IAX_MAX, Spc5000Config.CV_MIN, Spc5000Config.VARA, Spc5000Config.VARB, Spc5000Config.VARC,
         Spc5000Config.VARD, Spc5000Config.VARE};
      for (StringKey key : keys) {
         System.err.println(key + ": " + getValue(key));
      }
   }

}
