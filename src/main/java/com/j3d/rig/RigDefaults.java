/*
 * Holds the mechanical constants of one rig version and converts positions between millimetres and
 * motor increments per axis. Values come from the table switch in the version constructor, from a
 * copy of another instance, or from that table merged with travel and variable defaults read from
 * a RigInfo. The conversion methods use the speed fields, ioMult for the AR and CR axes, and
 * minimIO as the offset of absolute AR and CR positions. Equality depends only on the version.
 */
package com.j3d.rig;

import com.j3d.comm.defs.RigVersionEnum;

public class RigDefaults {

    public final RigVersionEnum ver; // version, e. g. TS2N
    /**
     * Numeric index 0 to 13 in table order for listed versions and -1 for the default branch. The
     * static range checks below take this number.
     */
    public final int model;      // number of model

    /**
     * distance per increment used for mm/increment conversion
     */
    public final double arSpeed;
    /**
     * arSpeed, crSpeed and clSpeed are thousandths of a mm per increment, since mmToIncRel divides
     * mm times 1000 by them.
     */
    public final double crSpeed;
    public final double clSpeed;

    /**
     * encoder resolution per increment
     */
    public final double arResUm;
    /**
     * The resolutions take part in conversions only through the RigInfo constructor, where each
     * scales the travel read from the rig to give a speed.
     */
    public final double crResUm;
    public final double clResUm;

    /**
     * multiplier applied to the AR and CR speed values
     */
    public final int ioMult;

    /**
     * IO values in mm
     */
    public final double calibIO;
    /**
     * It is subtracted before, and added after, converting AR or CR absolute positions. CL
     * absolute positions use no offset.
     */
    public final double minimIO; // offset of absolute AR/CR positions [mm]

    /**
     * Default values of variables
     */
    public final int varA;
    /**
     * The RigInfo constructor takes all four variables from the rig instead of from this table.
     */
    public final int varB;
    public final int varC;
    public final int varD;

    /**
     * null increments
     */
    public final int arNull;
    /**
     * The RigInfo constructor keeps the table's null increments unchanged.
     */
    public final int crNull;
    public final int clNull;

    /**
     * beamsplitter
     */
    public final boolean beamsplitter;

    /**
     * distance between rails (mm)
     */
    public final double raildistance;
    /**
     * Not final. The table sets it true only for some versions. It stays false for TS2N, TS2W, TS3
     * and the default branch, while raildistance still holds a number for them.
     */
    public boolean raildistance_valid = false; // true if raildistance is known for this rig

    /**
     * Null value for CVD sensor
     */
    public final double cvdNull;

    /**
     * Axis codes for the conversion methods. The deprecated code 1 matches no case there, so it
     * converts to 0 like any unknown code.
     */
    public static final int AXIS_AR = 0;
    @Deprecated
    public static final int AXIL_AL = 1;
    public static final int AXIS_CR = 2;
    public static final int AXIS_CL = 3;

    /**
     *
     * @param blueprint Defaults to create a copy of
     */
    public RigDefaults(RigDefaults blueprint) {
        // Copies every field, the mutable raildistance_valid too, so the copy starts equal to the
        // blueprint, but later flag changes on either stay separate.
        ver = blueprint.ver;
        model = blueprint.model;

        arSpeed = blueprint.arSpeed;
        crSpeed = blueprint.crSpeed;
        clSpeed = blueprint.clSpeed;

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
        raildistance_valid = blueprint.raildistance_valid;
        
        cvdNull = blueprint.cvdNull;
    }

    /**
     * Fills every field from a per-version table. Versions not listed take the default branch,
     * with model -1 and unit speeds.
     */
    public RigDefaults(RigVersionEnum rig) {
        ver = rig;
        // Each final field must be assigned in every case, including default, or the class fails
        // to compile. A null rig makes this switch throw NullPointerException.
        switch (ver) {
            case TS2N:
                model = 0;

                arSpeed = 1.172580809;
                crSpeed = 1.326046703;
                clSpeed = 0.093922019;

                ioMult = 1;

                arResUm = 0.263224394;
                crResUm = 0.263224394;
                clResUm = 0.069754464;

                calibIO = 0.0;
                minimIO = -6.0;

                varA = 60020;
                varB = 53070;
                varC =  7950;
                varD = 51170;

                arNull = 6000;
                crNull = 6000;
                clNull = 12000;
                
                beamsplitter = true;

                raildistance = 111.0;
                
                // CVD
                cvdNull = 0.0;

                break;

            // Differs from TS2N only in model, the AR and CR speeds and the four variables.
            case TS2W:
                model = 1;

                arSpeed = 1.93202592;
                crSpeed = 2.056440574;
                clSpeed = 0.093922019;

                ioMult = 1;

                arResUm = 0.263224394;
                crResUm = 0.263224394;
                clResUm = 0.069754464;

                calibIO = 0.0;
                minimIO = -6.0;

                varA = 54580;
                varB = 54100;
                varC =  3960;
                varD = 44730;

                arNull = 6000;
                crNull = 6000;
                clNull = 12000;

                beamsplitter = true;
                
                raildistance = 111.0;
                
                // CVD
                cvdNull = 0.0;

                break;

            // With resolutions of 1, a travel read through RigInfo converts straight to a speed as
            // travel / 65536.
            case TS2Studio:
                model = 2;

                arSpeed = 2.400512695;
                crSpeed = 2.400512695;
                clSpeed = 0.549316406;

                ioMult = 1;

                arResUm = 1;
                crResUm = 1;
                clResUm = 1;

                calibIO = 0.0;
                minimIO = -6.0;

                varA = 52250;
                varB = 52250;
                varC =  7780;
                varD = 33999;

                arNull = 6000;
                crNull = 6000;
                clNull = 14000;

                beamsplitter = true;
                
                raildistance = 265.0;
                raildistance_valid = true;
                
                // CVD
                cvdNull = 0.0;

                break;

            // ioMult 2 doubles the distance per increment on AR and CR only. A minimIO of 62 makes
            // AR/CR increment 0 read as 62 mm absolute. CL keeps clSpeed 1.0, so 1 mm is 1000
            // increments.
            case TS3:
                model = 3;

                arSpeed = 0.542900312;
                crSpeed = 0.542900312;
                clSpeed = 1.0;

                ioMult = 2;

                arResUm = 0.131612197;
                crResUm = 0.131612197;
                clResUm = 0.131612197;

                calibIO = 66.0;
                minimIO = 62.0;

                varA = 53340;
                varB = 53340;
                varC = 10880;
                varD = 10880;

                arNull = 6000;
                crNull = 6000;
                // The only version whose CL null increment is 0.
                clNull = 0;

                beamsplitter = false;

                raildistance = 111.0;

                // CVD
                cvdNull = 0.0;

                break;

            case TS4N:
                model = 4;

                arSpeed = 2.941894531;
                crSpeed = 2.941894531;
                clSpeed = 0.624679565;

                ioMult = 1;

                arResUm = 1;
                crResUm = 1;
                clResUm = 1;

                calibIO = 160.0;
                minimIO = 143.0;

                varA = 50360;
                varB = 50360;
                varC = 11900;
                varD = 55940;

                arNull = 6000;
                crNull = 6000;
                clNull = 8000;

                beamsplitter = false;

                raildistance = 320.0;
                raildistance_valid = true;

                // CVD
                cvdNull = 0.0;

                break;

            // Same as TS4N except model, the AR and CR speeds, and varA, varB and varC.
            case TS4W:
                model = 5;

                arSpeed = 5.934143066;
                crSpeed = 5.934143066;
                clSpeed = 0.624679565;

                ioMult = 1;

                arResUm = 1;
                crResUm = 1;
                clResUm = 1;

                calibIO = 160.0;
                minimIO = 143.0;

                varA = 56470;
                varB = 56470;
                varC = 5790;
                varD = 55940;

                arNull = 6000;
                crNull = 6000;
                clNull = 8000;

                beamsplitter = false;

                raildistance = 320.0;
                raildistance_valid = true;

                // CVD
                cvdNull = 0.0;
                
                break;

            // Identical to HELIX apart from model, so both convert the same way and both pass
            // is3alityRig.
            case TS5:
                model = 6;

                arSpeed = 0.8203125;
                crSpeed = 0.8203125;
                clSpeed = 0.8203125;

                ioMult = 2;

                arResUm = 1;
                crResUm = 1;
                clResUm = 1;

                calibIO = 0.0;
                minimIO = -4.0;

                varA = 50000;
                varB = 50000;
                varC =  8000;
                varD =  8000;

                arNull = 4876;
                crNull = 4876;
                clNull = 4876;

                beamsplitter = true;

                raildistance = 118.5;
                raildistance_valid = true;

                // CVD
                cvdNull = 0.0;

                break;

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
                varC =  6143;
                varD =  6143;

                arNull = 4876;
                crNull = 4876;
                clNull = 4876;

                beamsplitter = false;

                raildistance = 152.39999999999998;
                raildistance_valid = true;

                // CVD
                cvdNull = 0.0;

                break;

            // Same as QUASAR_SS except calibIO and minimIO of 0, varC and varD, and beamsplitter
            // true. With minimIO 0, AR/CR absolute and relative conversions agree.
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
                varC =  8191;
                varD =  8191;

                arNull = 4876;
                crNull = 4876;
                clNull = 4876;

                beamsplitter = true;

                raildistance = 152.39999999999998;
                raildistance_valid = true;

                // CVD
                cvdNull = 0.0;

                break;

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
                varC =  2323;
                varD =  2323;

                arNull = 4876;
                crNull = 4876;
                clNull = 4876;

                beamsplitter = false;

                raildistance = 60.324999999999996;
                raildistance_valid = true;

                // CVD
                cvdNull = 0.0;

                break;

            // Differs from PULSAR_SS in the same fields that QUASAR_BS differs from QUASAR_SS.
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
                varC =  3242;
                varD =  3242;

                arNull = 4876;
                crNull = 4876;
                clNull = 4876;

                beamsplitter = true;

                raildistance = 60.324999999999996;
                raildistance_valid = true;

                // CVD
                cvdNull = 0.0;

                break;

            // Same as PULSAR_SS except model and resolutions, which matter only when RigInfo
            // travel replaces the speeds.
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
                varC =  2323;
                varD =  2323;

                arNull = 4876;
                crNull = 4876;
                clNull = 4876;

                beamsplitter = false;

                raildistance = 60.324999999999996;
                raildistance_valid = true;

                // CVD
                cvdNull = 0.0;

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
                varC =  3242;
                varD =  3242;

                arNull = 4876;
                crNull = 4876;
                clNull = 4876;

                beamsplitter = true;

                raildistance = 60.324999999999996;
                raildistance_valid = true;

                // CVD
                cvdNull = 0.0;

                break;

            case HELIX:
                model = 13;

                arSpeed = 0.8203125;
                crSpeed = 0.8203125;
                clSpeed = 0.8203125;

                ioMult = 2;

                arResUm = 1;
                crResUm = 1;
                clResUm = 1;

                calibIO = 0.0;
                minimIO = -4.0;

                varA = 50000;
                varB = 50000;
                varC =  8000;
                varD =  8000;

                arNull = 4876;
                crNull = 4876;
                clNull = 4876;

                beamsplitter = true;

                raildistance = 118.5;
                raildistance_valid = true;

                // CVD
                cvdNull = 0.0;

                break;

            // Reached for any version not listed. Model -1 fails both range checks, and speeds of
            // 1.0 give 1000 increments per mm on every axis.
            default:

                model = -1;

                arSpeed = 1.0;
                crSpeed = 1.0;
                clSpeed = 1.0;

                ioMult = 1;

                arResUm = 1.0;
                crResUm = 1.0;
                clResUm = 1.0;

                calibIO = 0.0;
                minimIO = -4.0;

                varA = 50000;
                varB = 50000;
                varC = 10000;
                varD = 10000;

                arNull = 6000;
                crNull = 6000;
                clNull = 12000;

                beamsplitter = true;

                raildistance = 111.0;
                
                // CVD
                cvdNull = 0.0;

                break;
        }
    }

    public RigDefaults(RigVersionEnum rig, RigInfo info) {
        // Builds the full table entry for the version first, then takes most fields from it and
        // only travel and variables from info. A null rig throws in that inner switch.
        RigDefaults tableDefaults = new RigDefaults(rig);  // fill from defaults

        ver = tableDefaults.ver;
        model = tableDefaults.model;

        // For example, arResUm 1 and a travel of 131072 give 131072 / 65536 = 2.0 as arSpeed; with
        // TS2N's 0.263224394 the same travel gives 0.526448788.
        double ar = tableDefaults.arResUm * info.getTravelAr() / 65536.0;   // travel read from the RIG is scaled by 65536
        double cr = tableDefaults.crResUm * info.getTravelCr() / 65536.0;
        double cl = tableDefaults.clResUm * info.getTravelCl() / 65536.0;

        // Only an exact 0, as from zero travel, keeps the table speed. For example, TS3 with no
        // travel keeps arSpeed 0.542900312.
        arSpeed = (ar == 0) ? tableDefaults.arSpeed : ar; // no travel reported => use defaults
        crSpeed = (cr == 0) ? tableDefaults.crSpeed : cr; // dtto
        clSpeed = (cl == 0) ? tableDefaults.clSpeed : cl; // dtto

        ioMult = tableDefaults.ioMult;

        arResUm = tableDefaults.arResUm;
        crResUm = tableDefaults.crResUm;
        clResUm = tableDefaults.clResUm;

        // Offsets are not read from info, so absolute conversions use the table's minimIO.
        calibIO = tableDefaults.calibIO;  // from defaults
        minimIO = tableDefaults.minimIO;

        // Unlike the speeds, no zero fallback applies here: a 0 from the rig is kept as is.
        varA = info.getDefaultA();  // read from the RIG
        varB = info.getDefaultB();
        varC = info.getDefaultC();
        varD = info.getDefaultD();

        // Each null value is taken from the table for this version.
        arNull = tableDefaults.arNull;
        crNull = tableDefaults.crNull;
        clNull = tableDefaults.clNull;

        beamsplitter = tableDefaults.beamsplitter;

        raildistance = tableDefaults.raildistance;
        raildistance_valid = tableDefaults.raildistance_valid;
        
        // CVD
        cvdNull = tableDefaults.cvdNull;
    }

    /**
     * Takes a model number as held in model: 0 to 6 and 13 are TS2N through TS5 and HELIX. The -1
     * from the default branch gives false.
     */
    public static boolean is3alityRig(int rigIndex) {
        return ((rigIndex >= 0) && (rigIndex <= 6)) || (rigIndex == 13);
    }

    /**
     * Model numbers 7 to 12 cover the QUASAR, PULSAR and NEUTRON versions. This check and the one
     * above never both hold for one number.
     */
    public static boolean isTechnicaRig(int rigIndex) {
        return (rigIndex >= 7) && (rigIndex <= 12);
    }

    /**
     * Use this (AR,CR,CL) for absolute pozition
     *
     * @param mm input distance
     * @param axis AR, CR or CL
     * @return distance in increments
     */
    public int mmToIncAbs(double mm, int axis) {
        switch (axis) {
            case AXIS_AR:
            case AXIS_CR:
                // AR and CR first move the origin by minimIO. For example, TS2N with minimIO -6
                // turns 10 mm into 16 mm, which mmToIncRel makes 13645 increments.
                return mmToIncRel(mm - minimIO, axis);
            case AXIS_CL:
                // CL has no offset, so absolute and relative conversion match.
                return mmToIncRel(mm, axis);
            default:
                // Unknown axes, including the deprecated code 1, give 0 rather than failing.
                return 0;
        }
    }

    /**
     * Use this (AR,CR,CL) for relative pozition (movement to a new pozition
     * by difference)
     *
     * @param mm input distance
     * @param axis AR, CR or CL
     * @return distance in increments
     */
    public int mmToIncRel(double mm, int axis) {

        double val;

        switch (axis) {
            case AXIS_AR:
                // For example, TS3 with 1 mm: 1000 / (0.542900312 * 2) = 920.98, rounded to 921
                // increments.
                val = mm * 1000 / (arSpeed * ioMult);
                break;
            case AXIS_CR:
                val = mm * 1000 / (crSpeed * ioMult);
                break;
            case AXIS_CL:
                // ioMult is not applied to CL. TS3 with 1 mm on CL is 1000 / 1.0 = 1000
                // increments.
                val = mm * 1000 / clSpeed;
                break;
            default:
                val = 0.0;
                break;
        }

        // Math.round goes to the nearest whole number, with halves going upward: 8528.197 becomes
        // 8528 and -2.5 becomes -2. Each conversion can thus be off by up to half an increment.
        return (int) Math.round(val);
    }

    /**
     * Use this (AR,CR,CL) to translate from encoder ticks to absolute mm
     * (measured from 0)
     *
     * @param inc input distance
     * @param axis AR, CR or CL
     * @return distance in mm
     */
    public double incToMmAbs(int inc, int axis) {
        switch (axis) {
            case AXIS_AR:
            case AXIS_CR:
                // Adds minimIO back after the relative conversion, the inverse of mmToIncAbs. TS3
                // increment 0 reads as 62.0 mm.
                return incToMmRel(inc, axis) + minimIO;
            case AXIS_CL:
                return incToMmRel(inc, axis);
            default:
                return 0.0;
        }
    }

    /**
     * Use this (AR,CR,CL) to translate from encoder ticks to relative mm
     * (measured from 0 to 0, the absolute difference)
     *
     * @param inc input distance
     * @param axis AR, CR or CL
     * @return distance in mm
     */
    public double incToMmRel(int inc, int axis) {

        // Widened to double before multiplying, so the products below use double arithmetic, not
        // int.
        double val = inc;

        switch (axis) {
            case AXIS_AR:
                // For example, TS3 with 921 increments: 921 * 0.542900312 * 2 / 1000 = 1.0000224
                // mm, close to the 1 mm that produced 921.
                val = val * arSpeed * ioMult / 1000;
                break;
            case AXIS_CR:
                val = val * crSpeed * ioMult / 1000;
                break;
            case AXIS_CL:
                // CL again skips ioMult, matching mmToIncRel.
                val = val * clSpeed / 1000;
                break;
            default:
                // Unknown axes give 0.0.
                val = 0.0;
                break;
        }

        return val;
    }

    /**
     * Equal only when both objects have exactly this class and share a version. Speeds and
     * variables read from RigInfo are ignored, so a TS3 built from RigInfo equals the table TS3.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RigDefaults other = (RigDefaults) obj;
        // Enum constants are single instances, so != compares the versions directly.
        if (this.ver != other.ver) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes in only values that the rig version decides, so two objects that equals accepts
        // hash alike, also when one was built from RigInfo.
        int hash = 3;
        hash = 89 * hash + (this.ver != null ? this.ver.hashCode() : 0);
        hash = 89 * hash + this.model;
        // Folds the 64-bit pattern of the double into an int by XOR of its two halves, as
        // Double.hashCode does.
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
