/*
 * Holds calibration constants for each rig version and converts axis positions between millimetres
 * and raw increments. The name constructor resolves a RigVersionEnum and fills every final field
 * from one switch branch of a fixed table. The RigInfo constructor starts from that entry and
 * replaces the three speeds and the a–d null positions with values read from the rig. The copy
 * constructor duplicates an instance field by field. Only raildistance_valid is non-final, so it
 * alone can change after construction. The conversion methods pick Ar, Cr or Cl by the index
 * constants 0, 2 and 3.
 */
package com.j3d.rig;

import com.j3d.comm.defs.RigVersionEnum;

/**
 * Default values for the supported rig versions
 */
public class RigDefaults {

  /**
   * RigVersionEnum
   */
  public final RigVersionEnum ver;
  /**
   * Rig Model
   * -1 = unknown
   * 0 = TS2N
   * 1 = TS2W
   * 2 = TS2Studio
   * 3 = TS3
   * 4 = TS4N
   * 5 = TS4W
   * 6 = TS5
   * 7 = QUASAR_SS
   * 8 = QUASAR_BS
   * 9 = PULSAR_SS
   * 10 = PULSAR_BS
   * 11 = NEUTRON_SS
   * 12 = NEUTRON_BS
   * 13 = HELIX
   */
  public final int model;
  /**
   * Resolution
   * <br> in mm/inc
   */
  public final double arSpeed;
  /**
   * cr speed
   */
  public final double crSpeed;
  /**
   * Resolution
   * <br> in mm/inc
   */
  public final double clSpeed;
  /**
   * Resolution
   * <br> in mm/inc
   */
  public final double arResUm;
  /**
   * Resolution
   * <br> in mm/inc
   */
  public final double crResUm;
  /**
   * Resolution
   * <br> in mm/inc in mm/cvd
   */
  public final double clResUm;
  
  /**
   * The conversion methods multiply this factor into the Ar and Cr speeds and ignore it for Cl.
   * The table sets it to 2 for TS3, TS5 and HELIX and to 1 for every other entry, the default
   * included.
   */
  public final int ioMult;
  /**
   * calibration value
   * <br> in io
   */
  public final double calibIO;
  /**
   * Minimum io
   * <br> in io
   */
  public final double minimIO;
  /**
   * Null position for a
   * <br> in inc
   */
  public final int varA;
  /**
   * Null position for b
   * <br> in inc
   */
  public final int varB;
  /**
   * Null position for c
   * <br> in inc
   */
  public final int varC;
  /**
   * Null position for d
   * <br> in inc
   */
  public final int varD;
  /**
   * ArNull
   * <br> in inc
   */
  public final int arNull;
  /**
   * CrNull
   * <br> in inc
   */
  public final int crNull;
  /**
   * ClNull
   * <br> in inc
   */
  public final int clNull;
  /**
   * Type of system 
   */
  public final boolean beamsplitter;
  /**
   * Distance to the rail
   */
  public final double raildistance;
  /**
   * True when a raildistance for this device is available 
   */
  public boolean raildistance_valid=false;
  /**
   * Null position for CVD
   * <br> in CVD
   */
  public final double cvdNull;
  /**
   * Array index value for Ar
   */
  public static final int AXIS_AR = 0;
  /**
   * Array index value for Al 
   */
  @Deprecated
  public static final int AXIL_AL = 1;
  /**
   * Array index value for Cr
   */
  public static final int AXIS_CR = 2;
  /**
   * Array index value for Cl
   */
  public static final int AXIS_CL = 3;

  /**
   * copy constructor
   * @param blueprint the blueprint
   */
  public RigDefaults(RigDefaults blueprint) {
    // Every final field must be assigned in each constructor, so a field added to the class needs
    // a line here, in every switch branch and in the RigInfo constructor.
    ver = blueprint.ver;
    model = blueprint.model;

    crSpeed = blueprint.crSpeed;
    clSpeed = blueprint.clSpeed;
    arSpeed = blueprint.arSpeed;
    ioMult = blueprint.ioMult;
    arResUm = blueprint.arResUm;
    crResUm = blueprint.crResUm;
    clResUm = blueprint.clResUm;
    calibIO = blueprint.calibIO;
    minimIO = blueprint.minimIO;
    varA = blueprint.varA;
    varB = blueprint.varB;
    varC = blueprint.varC;
    varD = blueprint.varD;
    arNull = blueprint.arNull;
    crNull = blueprint.crNull;
    clNull = blueprint.clNull;
    beamsplitter = blueprint.beamsplitter;
    raildistance = blueprint.raildistance;
    // Copies the flag's current value, which differs from the table value if it was changed after
    // construction.
    raildistance_valid = blueprint.raildistance_valid;
    cvdNull=blueprint.cvdNull;
  }

  /**
   * constructor from RigVersion
   * @param rig the rig version name
   */
  public RigDefaults(String rig) {
    // Each switch branch assigns every final field exactly once, as the compiler requires;
    // versions without their own case fall to default.
    ver = RigVersionEnum.fromString(rig);
    switch (ver) {
      // TS2N and TS2W leave raildistance_valid at false, so their rail distance of 111 is marked
      // as not available.
      case TS2N:
        model = 0;

        arSpeed = 1.172580809;
        crSpeed = 1.326046703;
        clSpeed = 0.093922019;
        ioMult = 1;
        arResUm = 0.263224394;
        crResUm = 0.263224394;
        clResUm = 0.069754464;
        calibIO = 0;
        minimIO = -6;
        varA = 60020;
        varB = 53070;
        varC = 7950;
        varD = 51170;
        arNull=6000;
        crNull=6000;
        clNull=12000;
        beamsplitter=true;
        raildistance = 111;
        cvdNull=0;
        break;
      // Differs from TS2N only in model, the Ar and Cr speeds and the a–d null positions.
      case TS2W:
        model = 1;
        arSpeed = 1.93202592;
        crSpeed = 2.056440574;
        clSpeed = 0.093922019;
        ioMult = 1;
        arResUm = 0.263224394;
        crResUm = 0.263224394;
        clResUm = 0.069754464;
        calibIO = 0;
        minimIO = -6;
        varA = 54580;
        varB = 54100;
        varC = 3960;
        varD = 44730;
        arNull=6000;
        crNull=6000;
        clNull=12000;
        beamsplitter=true;
        raildistance = 111;
        cvdNull=0;
        break;
      // With unit resolutions, the RigInfo constructor computes each speed directly as travel
      // divided by 0x10000.
      case TS2Studio:
        model = 2;
        arSpeed = 2.400512695;
        crSpeed = 2.400512695;
        clSpeed = 0.549316406;
        ioMult = 1;
        arResUm = 1f;
        crResUm = 1f;
        clResUm = 1f;
        calibIO = 0;
        minimIO = -6;
        varA = 52250;
        varB = 52250;
        varC = 7780;
        varD = 33999;
        arNull=6000;
        crNull=6000;
        clNull=14000;
        beamsplitter=true;
        raildistance = 265;
        raildistance_valid = true;
        cvdNull=0;
        break;
      // ioMult 2 doubles the millimetres per increment on Ar and Cr; raildistance_valid is not
      // assigned here, so it stays false.
      case TS3:
        model = 3;
        arSpeed = 0.542900312;
        crSpeed = 0.542900312;
        clSpeed = 1f;
        ioMult = 2;
        arResUm = 0.131612197;
        crResUm = 0.131612197;
        clResUm = 0.131612197;
        calibIO = 66;
        minimIO = 62;
        varA = 53340;
        varB = 53340;
        varC = 10880;
        varD = 10880;

        arNull=6000;
        crNull=6000;
        clNull=0;
        beamsplitter=false;
        raildistance=111;
        cvdNull = 0d;
        break;
      // TS4W below differs from this entry only in model, the Ar and Cr speeds, and varA to varC.
      case TS4N:
        model = 4;
        arSpeed = 2.941894531;
        crSpeed = 2.941894531;
        clSpeed = 0.624679565;
        ioMult = 1;

        // TS4 entries have minimIO 143, so mmToIncAbs subtracts 143 from Ar and Cr inputs before
        // scaling.
        arResUm = 1f;
        crResUm = 1f;
        clResUm = 1f;
        calibIO = 160;
        minimIO = 143;
        varA = 50360;
        varB = 50360;
        varC = 11900;
        varD = 55940;
        arNull=6000;
        crNull=6000;
        clNull=8000;
        beamsplitter=false;
        raildistance=320;
        raildistance_valid = true;
        cvdNull=0;
        break;
      case TS4W:
        model = 5;
        arSpeed = 5.934143066;
        crSpeed = 5.934143066;
        clSpeed = 0.624679565;
        ioMult = 1;
        arResUm = 1f;
        crResUm = 1f;
        clResUm = 1f;
        calibIO = 160;
        minimIO = 143;
        varA = 56470;
        varB = 56470;
        varC = 5790;
        varD = 55940;
        arNull=6000;
        crNull=6000;
        clNull=8000;
        beamsplitter=false;
        raildistance=320;
        raildistance_valid = true;
        cvdNull=0;
        break;
      // HELIX uses exactly these values, apart from model 13.
      case TS5:
        model = 6;
        arSpeed = 0.8203125;
        crSpeed = 0.8203125;
        clSpeed = 0.8203125;
        ioMult = 2;
        arResUm = 1f;
        crResUm = 1f;
        clResUm = 1f;
        calibIO = 0;
        minimIO = -4;
        varA = 50000;
        varB = 50000;
        varC = 8000;
        varD = 8000;
        arNull=4876;
        crNull=4876;
        clNull=4876;
        beamsplitter=true;
        raildistance=118.5;
        raildistance_valid = true;
        cvdNull = 0d;
        break;
      // Each SS entry and its BS counterpart differ in model, calibIO, minimIO (both zero for BS),
      // varC, varD and beamsplitter.
      case QUASAR_SS:
        model = 7;
        arSpeed = 2.51922607421875;
        crSpeed = 2.51922607421875;
        clSpeed = 2.51922607421875;
        ioMult = 1;
        arResUm = 0.52916582;
        crResUm = 0.52916582;
        clResUm = 0.52916582;
        calibIO = 228.6;
        minimIO = 165.1;
        varA = 54000;
        varB = 54000;
        varC = 6143;
        varD = 6143;
        // The null position 4876 is shared by TS5, HELIX and every QUASAR, PULSAR and NEUTRON
        // entry.
        arNull=4876;
        crNull=4876;
        clNull=4876;
        beamsplitter = false;
        raildistance=152.39999999999998;
        raildistance_valid = true;
        cvdNull = 0d;
        break;
      case QUASAR_BS:
        model = 8;
        arSpeed = 2.51922607421875;
        crSpeed = 2.51922607421875;
        clSpeed = 2.51922607421875;
        ioMult = 1;
        arResUm = 0.52916582;
        crResUm = 0.52916582;
        clResUm = 0.52916582;
        calibIO = 0.0;
        minimIO = 0.0;
        varA = 54000;
        varB = 54000;
        varC = 8191;
        varD = 8191;
        arNull=4876;
        crNull=4876;
        clNull=4876;
        beamsplitter=true;
        raildistance=152.39999999999998;
        raildistance_valid = true;
        cvdNull = 0d;
        break;
      // The PULSAR and NEUTRON entries share every value except model and the three resolutions.
      case PULSAR_SS:
        model = 9;
        arSpeed = 1.453399658203125;
        crSpeed = 1.453399658203125;
        clSpeed = 1.453399658203125;
        ioMult = 1;
        arResUm = 0.176169574;
        crResUm = 0.176169574;
        clResUm = 0.176169574;
        calibIO = 152.39999999999998;
        minimIO = 88.89999999999999;
        varA = 58000;
        varB = 58000;
        varC = 2323;
        varD = 2323;
        arNull=4876;
        crNull=4876;
        clNull=4876;
        beamsplitter=false;
        raildistance=60.324999999999996;
        raildistance_valid = true;
        cvdNull = 0d;
        break;
      case PULSAR_BS:
        model = 10;
        arSpeed = 1.453399658203125;
        crSpeed = 1.453399658203125;
        clSpeed = 1.453399658203125;
        ioMult = 1;
        arResUm = 0.176169574;
        crResUm = 0.176169574;
        clResUm = 0.176169574;
        calibIO = 0.0;
        minimIO = 0.0;
        varA = 58000;
        varB = 58000;
        varC = 3242;
        varD = 3242;
        arNull=4876;
        crNull=4876;
        clNull=4876;
        beamsplitter=true;
        raildistance=60.324999999999996;
        raildistance_valid = true;
        cvdNull = 0d;
        break;
      case NEUTRON_SS:
        model = 11;
        arSpeed = 1.453399658203125;
        crSpeed = 1.453399658203125;
        clSpeed = 1.453399658203125;
        ioMult = 1;
        arResUm = 0.14354556;
        crResUm = 0.14354556;
        clResUm = 0.14354556;
        calibIO = 152.39999999999998;
        minimIO = 88.89999999999999;
        varA = 58000;
        varB = 58000;
        varC = 2323;
        varD = 2323;
        arNull=4876;
        crNull=4876;
        clNull=4876;
        beamsplitter=false;
        raildistance=60.324999999999996;
        raildistance_valid = true;
        cvdNull = 0d;
        break;
      case NEUTRON_BS:
        model = 12;
        arSpeed = 1.453399658203125;
        crSpeed = 1.453399658203125;
        clSpeed = 1.453399658203125;
        ioMult = 1;
        arResUm = 0.14354556;
        crResUm = 0.14354556;
        clResUm = 0.14354556;
        calibIO = 0.0;
        minimIO = 0.0;
        varA = 58000;
        varB = 58000;
        varC = 3242;
        varD = 3242;
        arNull=4876;
        crNull=4876;
        clNull=4876;
        beamsplitter=true;
        raildistance=60.324999999999996;
        raildistance_valid = true;
        cvdNull = 0d;
        break;
       case HELIX:
         model = 13;
         arSpeed = 0.8203125;
         crSpeed = 0.8203125;
         clSpeed = 0.8203125;
         ioMult = 2;
         arResUm = 1f;
         crResUm = 1f;
         clResUm = 1f;
         calibIO = 0;
         minimIO = -4;
         varA = 50000;
         varB = 50000;
         varC = 8000;
         varD = 8000;
         arNull=4876;
         crNull=4876;
         clNull=4876;
         beamsplitter=true;
         raildistance=118.5;
         raildistance_valid = true;
         cvdNull = 0d;
         break;
      // Fallback with model -1, unit speeds and resolutions, and raildistance_valid left false;
      // model -1 makes both family helpers return false.
      default:
        model = -1;
        arSpeed = 1f;
        crSpeed = 1f;
        clSpeed = 1f;
        ioMult = 1;
        arResUm = 1f;
        crResUm = 1f;
        clResUm = 1f;
        calibIO = 0;
        minimIO = -4;
        varA = 50000;
        varB = 50000;
        varC = 10000;
        varD = 10000;
        arNull=6000;
        crNull=6000;
        clNull=12000;
        beamsplitter=true;
        raildistance=111;
        cvdNull = 0d;
        break;
    }
  }

  /**
   * Constructor from rig version and rig info
   * @param rig the rig version name
   * @param rigInfo the rig info
   */
  public RigDefaults(String rig, RigInfo rigInfo) {
    // The full table entry is built first and only selected values are copied, so every field not
    // taken from rigInfo matches the name constructor exactly.
    final  RigDefaults tableDefaults = new RigDefaults(rig);
    ver = tableDefaults.ver;
    model = tableDefaults.model;
    // Speed is resolution times travel divided by 65536. Resolution 1 with travel 0x8000 gives
    // 0.5; resolution 0.263224394 with travel 0x10000 keeps 0.263224394.
    double ar = tableDefaults.arResUm * rigInfo.getTravelAr() / 0x10000;
    double cr = tableDefaults.crResUm * rigInfo.getTravelCr() / 0x10000;
    double cl = tableDefaults.clResUm * rigInfo.getTravelCl() / 0x10000;
    /* avoids division by zero for invalid parameters */
    arSpeed = ar == 0 ? tableDefaults.arSpeed : ar;
    // A travel of 0 also lands here. With ParamPageRigInfo, each term is 0 when no motor of the
    // requested type is found, so 0 - 0 - 0 falls back to the table speed.
    crSpeed = cr == 0 ? tableDefaults.crSpeed : cr;
    clSpeed = cl == 0 ? tableDefaults.clSpeed : cl;
    ioMult = tableDefaults.ioMult;
    arResUm = tableDefaults.arResUm;
    crResUm = tableDefaults.crResUm;
    clResUm = tableDefaults.clResUm;
    calibIO = tableDefaults.calibIO;
    minimIO = tableDefaults.minimIO;
    // The a–d null positions come from rigInfo with no zero fallback, and the table values for
    // them are dropped.
    varA = rigInfo.getDefaultA();
    varB = rigInfo.getDefaultB();
    varC = rigInfo.getDefaultC();
    varD = rigInfo.getDefaultD();
    arNull=tableDefaults.arNull;
    crNull=tableDefaults.crNull;
    clNull=tableDefaults.clNull;
    beamsplitter = tableDefaults.beamsplitter;
    raildistance = tableDefaults.raildistance;
    // The flag keeps its table value; nothing read from rigInfo marks the rail distance as
    // available.
    raildistance_valid = tableDefaults.raildistance_valid;
    cvdNull = tableDefaults.cvdNull;
  }


  /**
   * True for model indexes 0 to 6 and 13, the TS2N to TS5 entries plus HELIX. It takes the model
   * field, not an axis index.
   */
  public static boolean is3alityRig(int rigIndex) {
    return (rigIndex >= 0 && rigIndex <= 6) || (rigIndex == 13);
  }

  /**
   * True for indexes 7 to 12, the QUASAR, PULSAR and NEUTRON entries; the two helpers never both
   * return true.
   */
  public static boolean isTechnicaRig(int rigIndex) {
    return rigIndex >= 7 && rigIndex <= 12;
  }


  //Conversion between between physical (mm) and raw values (inc)
  public int mmToIncAbs(double mm, int axis) {
    // Ar and Cr are shifted by minimIO before scaling, Cl is not, and axis 1 or any other index
    // gives 0. For example, TS5 Ar at 0 mm becomes mmToIncRel(4, 0) = round(4000 / (0.8203125 *
    // 2)) = 2438.
    switch (axis) {
      case 0:
      case 2:
        return mmToIncRel(mm - minimIO, axis);
      case 3:
        return mmToIncRel(mm, axis);
      default:
        return 0;
    }
  }

  /**
   * Increments are round(1000 * mm / (speed * ioMult)) for Ar and Cr and round(1000 * mm /
   * clSpeed) for Cl, so speed times ioMult is micrometres per increment. For example, TS5 Cl at 1
   * mm gives round(1219.05) = 1219.
   */
  public int mmToIncRel(double mm, int axis) {
   switch (axis) {
    case 0:return (int)Math.round(1000d * mm / (arSpeed * ioMult));
    case 2:return (int)Math.round(1000d * mm / (crSpeed * ioMult));
    case 3:return (int)Math.round(1000d * mm / clSpeed);
    default: return 0;
   }
  }
 
  /**
   * Inverse of mmToIncAbs, adding minimIO back for Ar and Cr. Rounding makes round trips inexact:
   * TS5 Ar 2438 increments return 2438 * 1.640625 / 1000 - 4 ≈ -0.00016 mm rather than 0.
   */
  public double incToMmAbs(int inc, int axis) {
    switch (axis) {
      case 0:
      case 2:
        return incToMmRel(inc, axis) + minimIO;
      case 3:
        return incToMmRel(inc, axis);
    }
    return 0;
  }

  /**
   * Plain linear scaling with no offset, so negative increments give negative millimetres; unused
   * axis indexes return 0.
   */
  public double incToMmRel(int inc, int axis) {
    double val = inc;
    switch (axis) {
      case 0:
        return val * arSpeed * ioMult / 1000;
      case 2:
        return val * crSpeed * ioMult / 1000;
      case 3:
        return val * clSpeed / 1000;
    }
    return 0;
  }

  /**
   * Compares ver only, so instances built from the same name but with different RigInfo, and so
   * different speeds and a–d values, are equal.
   */
  @Override
  public boolean equals(Object obj) {
    // Null, or an instance of any other class including a subclass, is unequal, since getClass
    // must match exactly.
    if (obj==null) return false;
    if (getClass()!=obj.getClass()) return false;
    final RigDefaults other = (RigDefaults) obj;
    if (this.ver!=other.ver) return false;
    return true;
  }

  /**
   * Hashes only fields that every constructor takes from the table entry of a given ver, so
   * instances that are equal by ver always hash alike. Each double is folded as its bits xor their
   * high 32 bits.
   */
  @Override
  public int hashCode() {
    int hash = 3;
    hash = 89 * hash + (this.ver != null ? this.ver.hashCode() : 0);
    hash = 89 * hash + this.model;
    hash = 89 * hash + (int) (Double.doubleToLongBits(this.arResUm) ^ (Double.doubleToLongBits(this.arResUm) >>> 32));
    hash = 89 * hash + (int) (Double.doubleToLongBits(this.crResUm) ^ (Double.doubleToLongBits(this.crResUm) >>> 32));
    hash = 89 * hash + (int) (Double.doubleToLongBits(this.clResUm) ^ (Double.doubleToLongBits(this.clResUm) >>> 32));
    hash = 89 * hash + this.ioMult;
    hash = 89 * hash + (int) (Double.doubleToLongBits(this.calibIO) ^ (Double.doubleToLongBits(this.calibIO) >>> 32));
    hash = 89 * hash + (int) (Double.doubleToLongBits(this.minimIO) ^ (Double.doubleToLongBits(this.minimIO) >>> 32));
    hash = 89 * hash + this.arNull;
    hash = 89 * hash + this.crNull;
    hash = 89 * hash + this.clNull;
    hash = 89 * hash + (this.beamsplitter ? 1 : 0);
    hash = 89 * hash + (int) (Double.doubleToLongBits(this.raildistance) ^ (Double.doubleToLongBits(this.raildistance) >>> 32));
    return hash;
  }
}
