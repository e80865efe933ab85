package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level2.L2ParamPacket;
import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.generics.utils.HeightPitch;
import com.j3d.generics.utils.StringKey;
import com.j3d.rig.RigDefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The ProcParams page definition for the SPC7000.
 */
public class Spc7000ProcParams extends DaisyFieldMap {

    /** array size for this page is fixed */
    private static final int ARRAY_SIZE = 512;
    
    /**
     * Major version of this class as tagged in ProcParams.
     */
    private static final int PROC_PARAM_PAGE_MAJOR_VERSION = 0;

    /**
     * Minor version of this class as tagged in ProcParams.
     */
    private static final int PROC_PARAM_PAGE_MINOR_VERSION = 5;

    /**
     * Minimum minor version number accepted as compatible with this page.
     */
    private static final int MIN_PROC_PARAM_PAGE_MINOR_VERSION = 4;

    /*
     * Motor invert flags
     */

    /** Const for the motor invert flags for lens drive LEFT */
    public static final int CONST_MOTOR_INVERT_FLAG_L = 0x1;

    /** Const for the motor invert flags for lens drive RIGHT */
    public static final int CONST_MOTOR_INVERT_FLAG_R = 0x2;

    /*
     * The lens-match features flags (in FEATURES field)
     */

    /** Const for the lens feature bit mask to enable focus matching. */
    public static final int CONST_FEAT_FLAG_FOCUSMATCH = 0x1;

    /** Const for the lens feature bit mask to enable iris matching. */
    public static final int CONST_FEAT_FLAG_IRISMATCH = 0x2;

    /** Const for the lens feature bit mask to enable zoom matching. */
    public static final int CONST_FEAT_FLAG_ZOOMMATCH = 0x4;

    /** Const for the lens feature bit mask to enable tracking. */
    public static final int CONST_FEAT_FLAG_TRACKING = 0x8;

    /** Const for the lens feature bit mask to enable flatness. */
    public static final int CONST_FEAT_FLAG_FLATNESS = 0x10;

    /** Const for the lens feature bit mask to enable tweaking. */
    public static final int CONST_FEAT_FLAG_TWEAKING = 0x20;

    /*
     * CONST_USE_LUT_PACKAGE_* set which LUT package to use
     */

    /** Const selecting LUT package A */
    public static final int CONST_USE_LUT_PACKAGE_A = 0;

    /** Const selecting LUT package B */
    public static final int CONST_USE_LUT_PACKAGE_B = 1;

    /** List of rig strings, indexed by rig index.  Populated statically */
    private static final List<String> rigs;

    static {
        // The position in this list is the rig index read from RIGINDEX. Entries must only be
        // appended, because reordering would change which rig every existing index names.
        List<String> l = new ArrayList<String>();
        l.add(RigVersionEnum.TS2N.getName());
        l.add(RigVersionEnum.TS2W.getName());
        l.add(RigVersionEnum.TS2Studio.getName());
        l.add(RigVersionEnum.TS3.getName());
        l.add(RigVersionEnum.TS4N.getName());
        l.add(RigVersionEnum.TS4W.getName());
        l.add(RigVersionEnum.TS5.getName());
        l.add(RigVersionEnum.QUASAR_SS.getName());
        l.add(RigVersionEnum.QUASAR_BS.getName());
        l.add(RigVersionEnum.PULSAR_SS.getName());
        l.add(RigVersionEnum.PULSAR_BS.getName());
        l.add(RigVersionEnum.NEUTRON_SS.getName());
        l.add(RigVersionEnum.NEUTRON_BS.getName());
        l.add(RigVersionEnum.HELIX.getName());
        // The list is exposed through getRigList, so it is wrapped to keep callers from changing
        // the index mapping.
        rigs = Collections.unmodifiableList(l);
    }
    
    /**
     * Constructs a local comm page for the SPC7000 with the default global
     * address 2.
     */
    public Spc7000ProcParams() {
        // Page 1 is used by both convenience constructors, and the DaisyAddress is built with 1 as
        // its second argument.
        this(1, new DaisyAddress(2, 1));
    }
    
    /**
     * Constructs a local comm page for the SPC7000 with a specific global
     * address.
     *
     * @param globalAddr the global address of the board
     */
    public Spc7000ProcParams(int globalAddr) {
        this(1, new DaisyAddress(globalAddr, 1));
    }

    /**
     * Constructs a local comm page for the SPC7000 with a specific page and
     * address.
     *
     * @param page the number of the page to use when reading and writing
     * @param address the address of the connected board and map
     */
    public Spc7000ProcParams(int page, DaisyAddress address) {
        // All instances share the one static field layout, built once in the static block.
        super(fieldMap, page, address);
    }

    /**
     * Get the fixed array size of this page.
     *
     * @return the array size
     */
    public static int getArraySize() { return ARRAY_SIZE; }

    /**
     * Get the list of rig strings, indexed by rig index.
     *
     * @return the unmodifiable rig list
     */
    public static List<String> getRigList() {
        return rigs;
    }

    /**
     * Get the rig index (low byte of the RIGINDEX field).
     *
     * @return the rig index
     */
    public int getRigIndex() {
        // Only the low byte of RIGINDEX is the index, so any upper bits in that word are
        // discarded. The result is always between 0 and 255.
        return (int)getValue(Spc7000Config.RIGINDEX) & 0xff;
    }

    /**
     * Test if this is a 3ality rig.
     *
     * @return true if a 3ality rig is detected
     */
    public boolean is3alityRig() {
        return RigDefs.is3alityRig(getRigIndex());
    }

    /**
     * Test if the rig detected has absolute encoders.
     *
     * @return true if the rig has absolute encoders
     */
    public boolean hasRigAbsoluteEncoders() {
        return RigDefs.hasAbsoluteEncoders(getRigIndex());
    }

    /** Test whether this rig is any type of Technica */
    public boolean isTechnicaRig() {
        return RigDefs.isTechnicaRig(getRigIndex());
    }

    /**
     * Get the display string for the rig, if the page vars are valid.
     *
     * @return the human-presentable string for the rig
     * @see RigVersionEnum
     */
    public String getRigString() {
        int idx = getRigIndex();
        // The index is checked against the rig list so that a rig index from newer firmware, with
        // no entry here, falls back to UNKNOWN instead of throwing. The same fallback applies when
        // the page data is not valid.
        if(isValid() && idx>=0 && idx<rigs.size())
            return rigs.get(idx);
        return RigVersionEnum.UNKNOWN.getName();
    }

    public RigVersionEnum getRig() {
        int idx = getRigIndex();
        if(isValid() && idx>=0 && idx<rigs.size())
            return RigVersionEnum.fromString(rigs.get(idx));
        return RigVersionEnum.UNKNOWN;
    }

    /**
     * Get the display string for the lens, if the page vars are valid.
     *
     * @param lens the list of available lenses, indexed by lens index
     * @return the human-presentable string for the currently used lens
     * @see Spc7000Config#LENSINDEX
     */
    public String getLensString(List<String> lens) {
        // LENSINDEX is used whole, without the byte mask that RIGINDEX gets. A negative value or
        // one past the end of the caller's list yields "UNKNOWN".
        int idx = (int)getValue(Spc7000Config.LENSINDEX);
        if(isValid() && idx>=0 && idx<lens.size())
            return lens.get(idx);
        return "UNKNOWN";
    }

    /**
     * Clear all the fields related to tracking tweaking.
     */
    public void clearTrackingTweak() {
        // Every field in TWEAK_TRACKING_GROUP is reset to 0.0.
        for(StringKey k : Spc7000Config.TWEAK_TRACKING_GROUP)
            setValue(k, 0.0);
    }

    /**
     * Precomputed endpoint keys for the fixed focus, iris and zoom accessors. W keys use the min
     * endpoints and T keys use the max endpoints, each in a left and a right form.
     */
    private final AbstractKey EPFWL, EPFWR, EPFTL, EPFTR;
    private final AbstractKey EPIWL, EPIWR, EPITL, EPITR;
    private final AbstractKey EPZWL, EPZWR, EPZTL, EPZTR;
    {
        EPFWL = Spc7000Config.LENS_GROUP_FOCUS.concat(Spc7000Config.LENSMATCH_ENDPMINL);
        EPFWR = Spc7000Config.LENS_GROUP_FOCUS.concat(Spc7000Config.LENSMATCH_ENDPMINR);
        EPFTL = Spc7000Config.LENS_GROUP_FOCUS.concat(Spc7000Config.LENSMATCH_ENDPMAXL);
        EPFTR = Spc7000Config.LENS_GROUP_FOCUS.concat(Spc7000Config.LENSMATCH_ENDPMAXR);

        EPIWL = Spc7000Config.LENS_GROUP_IRIS.concat(Spc7000Config.LENSMATCH_ENDPMINL);
        EPIWR = Spc7000Config.LENS_GROUP_IRIS.concat(Spc7000Config.LENSMATCH_ENDPMINR);
        EPITL = Spc7000Config.LENS_GROUP_IRIS.concat(Spc7000Config.LENSMATCH_ENDPMAXL);
        EPITR = Spc7000Config.LENS_GROUP_IRIS.concat(Spc7000Config.LENSMATCH_ENDPMAXR);

        EPZWL = Spc7000Config.LENS_GROUP_ZOOM.concat(Spc7000Config.LENSMATCH_ENDPMINL);
        EPZWR = Spc7000Config.LENS_GROUP_ZOOM.concat(Spc7000Config.LENSMATCH_ENDPMINR);
        EPZTL = Spc7000Config.LENS_GROUP_ZOOM.concat(Spc7000Config.LENSMATCH_ENDPMAXL);
        EPZTR = Spc7000Config.LENS_GROUP_ZOOM.concat(Spc7000Config.LENSMATCH_ENDPMAXR);
    }

    /*
     * Lens matching conversion
     *
     * Wide uses the min endpoints, tele uses the max endpoints.
     */

    /** Gets the endpoint-matching wide point for the focus lens */
    public int getFocusMatchWide() {
        // Keys are passed in right, left order to match the parameter order of getMatch and
        // setMatch.
        return getMatch(EPFWR, EPFWL);
    }

    /** Gets the endpoint-matching wide point for the iris lens */
    public int getIrisMatchWide() {
        return getMatch(EPIWR, EPIWL);
    }

    /** Gets the endpoint-matching wide point for the zoom lens */
    public int getZoomMatchWide() {
        return getMatch(EPZWR, EPZWL);
    }

    /** Gets the endpoint-matching tele point for the focus lens */
    public int getFocusMatchTele() {
        return getMatch(EPFTR, EPFTL);
    }

    /** Gets the endpoint-matching tele point for the iris lens */
    public int getIrisMatchTele() {
        return getMatch(EPITR, EPITL);
    }

    /** Gets the endpoint-matching tele point for the zoom lens */
    public int getZoomMatchTele() {
        return getMatch(EPZTR, EPZTL);
    }

    /** Sets the endpoint-matching wide point for the focus lens */
    public void setFocusMatchWide(int val) {
        // Wide points are stored as distances up from encoder zero, so no mirroring is done.
        setMatch(EPFWR, EPFWL, false, val);
    }

    /** Sets the endpoint-matching wide point for the iris lens */
    public void setIrisMatchWide(int val) {
        setMatch(EPIWR, EPIWL, false, val);
    }

    /** Sets the endpoint-matching wide point for the zoom lens */
    public void setZoomMatchWide(int val) {
        setMatch(EPZWR, EPZWL, false, val);
    }

    /** Sets the endpoint-matching tele point for the focus lens */
    public void setFocusMatchTele(int val) {
        // Tele points are stored as distances down from 0xFFFF, so setMatch mirrors them.
        setMatch(EPFTR, EPFTL, true, val);
    }

    /** Sets the endpoint-matching tele point for the iris lens */
    public void setIrisMatchTele(int val) {
        setMatch(EPITR, EPITL, true, val);
    }

    /** Sets the endpoint-matching tele point for the zoom lens */
    public void setZoomMatchTele(int val) {
        setMatch(EPZTR, EPZTL, true, val);
    }

    /**
     * Utility function to get a key to the lens group given the specified FIZ
     * field index to target.
     *
     * @param groupIdx the index of the field to target, 0 for focus,
     *        1 for iris, 2 for zoom
     * @return the lens group key, or null if out of bounds of the specified
     *         field group
     */
    private StringKey getLensGroup(int groupIdx) {
        // The index order 0 focus, 1 iris, 2 zoom is the contract of getLensMatch and
        // setLensMatch. Any other value yields null.
        switch(groupIdx) {
            case 0 : return Spc7000Config.LENS_GROUP_FOCUS;
            case 1 : return Spc7000Config.LENS_GROUP_IRIS;
            case 2 : return Spc7000Config.LENS_GROUP_ZOOM;
        }
        return null;
    }

    /**
     * Gets an endpoint lens matching value given the selected FIZ and
     * optical endpoint desired.
     *
     * @param fiz the FIZ field to get the match for, 0 for focus 1 for iris
     *        2 for zoom
     * @param tele the desired optical endpoint to select
     * @return the endpoint-matching value for the specified field group
     */
    public int getLensMatch(int fiz, boolean tele) {
        StringKey group = getLensGroup(fiz);
        // An out-of-range FIZ index reads as a match of zero instead of throwing.
        if(group==null)
            return 0;

        if(tele)
            return getMatch(
                group.concat(Spc7000Config.LENSMATCH_ENDPMAXR),
                group.concat(Spc7000Config.LENSMATCH_ENDPMAXL)
            );
        else
            return getMatch(
                group.concat(Spc7000Config.LENSMATCH_ENDPMINR),
                group.concat(Spc7000Config.LENSMATCH_ENDPMINL)
            );
    }

    /**
     * Sets an endpoint lens matching value given the selected FIZ and
     * optical endpoint desired.
     *
     * @param fiz the FIZ field to set the match for, 0 for focus 1 for iris
     *        2 for zoom
     * @param tele the desired optical endpoint to select
     * @param val the new match value
     */
    public void setLensMatch(int fiz, boolean tele, int val) {
        StringKey group = getLensGroup(fiz);
        // An out-of-range FIZ index is silently ignored, and no field is written.
        if(group==null)
            return;

        if(tele)
            setMatch(
                group.concat(Spc7000Config.LENSMATCH_ENDPMAXR),
                group.concat(Spc7000Config.LENSMATCH_ENDPMAXL),
                tele,
                val
            );
        else
            setMatch(
                group.concat(Spc7000Config.LENSMATCH_ENDPMINR),
                group.concat(Spc7000Config.LENSMATCH_ENDPMINL),
                tele,
                val
            );
    }

    /**
     * Sets the actual match value for a set of two keys given, actual keys
     * assumed encoder positions. Keys given are in right,left order.
     *
     * @param keyR the right lens key
     * @param keyL the left lens key
     * @param tele true to measure the endpoints down from the maximum
     *        encoder value 0xFFFF
     * @param val the new value of the match
     */
    private void setMatch(AbstractKey keyR, AbstractKey keyL, boolean tele, int val) {
        // Values are cast to int and treated as 16-bit encoder positions, in the range 0 to
        // 0xFFFF.
        int epR = (int)getValue(keyR);
        int epL = (int)getValue(keyL);

        // Tele endpoints are measured down from 0xFFFF, so they are mirrored into the same
        // "distance from the end stop" space as wide endpoints before the shared arithmetic. The
        // value is negated so that getMatch, which always reads right minus left on the raw
        // encoder values, returns the value passed in.
        if(tele) {
            epR = 0xFFFF-epR;
            epL = 0xFFFF-epL;
            val = -val;
        }

        // The smaller endpoint is kept as the common base, so the lens that sits further in keeps
        // its position and only the other one moves by the match amount.
        int backoff = Math.min(epL, epR);

        // Exactly one side gets the offset and the other stays at the base. A positive value moves
        // right ahead of left, and zero or a negative value moves left. Wide example: epR=100,
        // epL=300, val=50 gives base 100, then epL=100 and epR=150, so getMatch reads 150-100=50.
        if(val>0) {
            epL = 0;
            epR = val;
        } else {
            epL = -val;
            epR = 0;
        }

        epL += backoff;
        epR += backoff;

        // Mirror back into raw encoder space. Tele example with val=50 and a base of b: left ends
        // at 0xFFFF-b-50 and right at 0xFFFF-b, so right minus left is again 50.
        if(tele) {
            epR = 0xFFFF-epR;
            epL = 0xFFFF-epL;
        }

        // Both endpoints are always rewritten, even when only one of them changed, because the
        // pair is rebuilt around the base.
        setValue(keyL, epL);
        setValue(keyR, epR);
    }

    /**
     * Gets the actual match value for a set of two keys given, actual keys
     * assumed encoder positions. Keys given are in right,left order.
     *
     * @param keyR the right lens key
     * @param keyL the left lens key
     * @return the difference between the two selected endpoints
     */
    private int getMatch(AbstractKey keyR, AbstractKey keyL) {
        // Reads the raw encoder positions with no mirroring for tele, so the sign convention is
        // right minus left at both ends. setMatch compensates for this on the tele side.
        int epR = (int)getValue(keyR);
        int epL = (int)getValue(keyL);

        return epR-epL;
    }

    /*
     * Tweak conversions to convert into height-pitch values.
     */

    /** 
     * Set the height tweak for an optical endpoint, keeping the pitch.
     *
     * @param tele true for teleside, false for wideside
     * @param height the desired height
     */
    public void setHeightTweak(boolean tele, int height) {
        // Height and pitch are not stored directly but are derived from the front and rear fields.
        // To change one, the other is read first and the pair is re-encoded, so it is preserved.
        int pitch = getPitchTweak(tele);
        setHeightPitchTweak(tele, height, pitch);
    }

    /** 
     * Get the height tweak for an optical endpoint.
     *
     * @param tele true for teleside, false for wideside
     * @return the height tweak
     */
    public int getHeightTweak(boolean tele) {
        // Height and pitch both come from the same right-side front and rear pair for the chosen
        // endpoint.
        int front = tele ?
            (int)getValue(Spc7000Config.TWEAK_TELE_HPFR) :
            (int)getValue(Spc7000Config.TWEAK_WIDE_HPFR);

        int back = tele ?
            (int)getValue(Spc7000Config.TWEAK_TELE_HPRR) :
            (int)getValue(Spc7000Config.TWEAK_WIDE_HPRR);

        return HeightPitch.fb2h(front, back);
    }

    /** 
     * Set the pitch tweak for an optical endpoint, keeping the height.
     *
     * @param tele true for teleside, false for wideside
     * @param pitch the desired pitch
     */
    public void setPitchTweak(boolean tele, int pitch) {
        // This has the same read-then-re-encode pattern as setHeightTweak, keeping the current
        // height.
        int height = getHeightTweak(tele);
        setHeightPitchTweak(tele, height, pitch);
    }

    /** 
     * Get the pitch tweak for an optical endpoint.
     *
     * @param tele true for teleside, false for wideside
     * @return the pitch tweak
     */
    public int getPitchTweak(boolean tele) {
        int front = tele ?
            (int)getValue(Spc7000Config.TWEAK_TELE_HPFR) :
            (int)getValue(Spc7000Config.TWEAK_WIDE_HPFR);

        int back = tele ?
            (int)getValue(Spc7000Config.TWEAK_TELE_HPRR) :
            (int)getValue(Spc7000Config.TWEAK_WIDE_HPRR);

        return HeightPitch.fb2p(front, back);
    }

    /**
     * Set the tweak given an optical endpoint and tweak height/pitch values.
     *
     * @param tele true for teleside, false for wideside
     * @param height the desired height
     * @param pitch the desired pitch
     */
    private void setHeightPitchTweak(boolean tele, int height, int pitch) {
        // Only the right-side HP fields (HPFR and HPRR) are derived and written here. The
        // left-side HP fields are not touched by the height and pitch helpers.
        int front = HeightPitch.hp2f(height, pitch);
        int back = HeightPitch.hp2b(height, pitch);
        if(tele) {
            setValue(Spc7000Config.TWEAK_TELE_HPFR, front);
            setValue(Spc7000Config.TWEAK_TELE_HPRR, back);
        } else {
            setValue(Spc7000Config.TWEAK_WIDE_HPFR, front);
            setValue(Spc7000Config.TWEAK_WIDE_HPRR, back);
        }
    }

    /**
     * Checks whether the given byte array is valid data for this page: it
     * must have this page's size and a version field compatible with
     * version 0.MIN_PROC_PARAM_PAGE_MINOR_VERSION.
     */
    @Override
    public boolean isValid(byte[] config) {

        // check the size
        if(config==null || config.length!=getSize())
            return false;

        // then test the version

        int ver = (int)FieldDef.getValue(config, fieldMap.get(Spc7000Config.VERSION));

        // Only the minimum minor version 0.MIN_PROC_PARAM_PAGE_MINOR_VERSION is passed for the
        // comparison. Whether the board's version counts as compatible is decided by
        // L2ParamPacket.
        return L2ParamPacket.isBoardPageNewerCompatible(ver,
            L2ParamPacket.packRegisterPageVersion(0, MIN_PROC_PARAM_PAGE_MINOR_VERSION));
    }

    /**
     * This class implements the field fetching class with the array size of
     * the calling class.
     */
    private static class ActualFieldDefMap extends FieldDefMap {

        /** Constructs actual field map */
        public ActualFieldDefMap() {}

        /** {@inheritDoc} */
        @Override
        public int getMaxSize() { return Spc7000ProcParams.ARRAY_SIZE; }
    }

    /** {@inheritDoc} */
    @Override
    protected void fillDefaultApplyKeys() {
        // The base class keys are added first, then this page's keys are appended to the same
        // collection returned by getDefaultApplyKeys.
        super.fillDefaultApplyKeys();
        Collection<AbstractKey> keys = getDefaultApplyKeys();
        keys.add(Spc7000Config.LENSINDEX);
        keys.add(Spc7000Config.FEATURES);

        // Each lens group contributes the same ten per-lens fields that the layout below defines
        // for it.
        for(StringKey lens : Spc7000Config.LENS_GROUPS) {
            keys.add(lens.concat(Spc7000Config.LENSMATCH_RANGEMIN));
            keys.add(lens.concat(Spc7000Config.LENSMATCH_RANGEMAX));
            keys.add(lens.concat(Spc7000Config.LENSMATCH_ENDPMINL));
            keys.add(lens.concat(Spc7000Config.LENSMATCH_ENDPMAXL));
            keys.add(lens.concat(Spc7000Config.LENSMATCH_ENDPMINR));
            keys.add(lens.concat(Spc7000Config.LENSMATCH_ENDPMAXR));
            keys.add(lens.concat(Spc7000Config.LENSMATCH_BACKLASH));
            keys.add(lens.concat(Spc7000Config.LENSMATCH_MCOMPMIN));
            keys.add(lens.concat(Spc7000Config.LENSMATCH_MCOMPMAX));
            keys.add(lens.concat(Spc7000Config.LENSMATCH_FLAGS));
        }

        keys.add(Spc7000Config.TWEAK_TELE_AR);
        keys.add(Spc7000Config.TWEAK_TELE_AL);
        keys.add(Spc7000Config.TWEAK_TELE_CR);
        keys.add(Spc7000Config.TWEAK_TELE_CL);
        keys.add(Spc7000Config.TWEAK_TELE_HPFR);
        keys.add(Spc7000Config.TWEAK_TELE_HPFL);
        keys.add(Spc7000Config.TWEAK_TELE_HPRR);
        keys.add(Spc7000Config.TWEAK_TELE_HPRL);
        keys.add(Spc7000Config.TWEAK_WIDE_AR);
        keys.add(Spc7000Config.TWEAK_WIDE_AL);
        keys.add(Spc7000Config.TWEAK_WIDE_CR);
        keys.add(Spc7000Config.TWEAK_WIDE_CL);
        keys.add(Spc7000Config.TWEAK_WIDE_HPFR);
        keys.add(Spc7000Config.TWEAK_WIDE_HPFL);
        keys.add(Spc7000Config.TWEAK_WIDE_HPRR);
        keys.add(Spc7000Config.TWEAK_WIDE_HPRL);

        keys.add(Spc7000Config.VELO_FOCUS_V);
        keys.add(Spc7000Config.VELO_FOCUS_A);
        keys.add(Spc7000Config.VELO_IRIS_V);
        keys.add(Spc7000Config.VELO_IRIS_A);
        keys.add(Spc7000Config.VELO_ZOOM_V);
        keys.add(Spc7000Config.VELO_ZOOM_A);
        keys.add(Spc7000Config.VELO_IAX_V);
        keys.add(Spc7000Config.VELO_IAX_A);
        keys.add(Spc7000Config.VELO_CVD_V);
        keys.add(Spc7000Config.VELO_CVD_A);
        keys.add(Spc7000Config.VELO_AR_V);
        keys.add(Spc7000Config.VELO_AR_A);
        keys.add(Spc7000Config.VELO_AL_V);
        keys.add(Spc7000Config.VELO_AL_A);
        keys.add(Spc7000Config.VELO_CR_V);
        keys.add(Spc7000Config.VELO_CR_A);
        keys.add(Spc7000Config.VELO_CL_V);
        keys.add(Spc7000Config.VELO_CL_A);
        keys.add(Spc7000Config.VELO_HP_V);
        keys.add(Spc7000Config.VELO_HP_A);
    }

    /** Variable data (0 to ARRAY_SIZE-1). */
    private static final ActualFieldDefMap fieldMap = new ActualFieldDefMap();

    /**
     * Statically load all the field definitions.
     * 
     * <p>The running word index is asserted at checkpoints to catch layout
     * mistakes.
     */
    static {
        // i is a word index, and each field's byte offset is 2*i because every field here occupies
        // one 16-bit word. The asserts only check the running index when assertions are enabled.
        int i;

        // The map is cleared before filling, so the layout is built from an empty map.
        fieldMap.clear();
        i = 0;

        // version word
        assert i==0;
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VERSION, 2*i++));

        /*
         * General header
         */
        assert i==1;
        fieldMap.putField(FieldDef.createWord(Spc7000Config.LENSINDEX, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.LENSDRIVE, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.RIGINDEX, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.METAMODE, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.CALIBRIG, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.ZOOMCLEARMULT, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.HP3DCLEARMULT, 2*i++));

        assert i==8;
        fieldMap.putField(FieldDef.createWord(Spc7000Config.RIGSERIAL, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.FEATURES, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.LENSMETASRC, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.IRISMODE, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.LUTPACKAGE, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.REALTIMESKIP, 2*i++));
        // Two words are left unused so the lens block starts at word 16.
        i+=2; // adjust i counter for the next area

        /*
         * Lens matching parameters
         */

        assert i==16;
        // Each lens group occupies 16 words: 10 fields plus 6 reserved words. The check that the
        // tweak block starts at 64 expects exactly three groups after the 16-word header.
        for(StringKey l : Spc7000Config.LENS_GROUPS) {
            fieldMap.putField(FieldDef.createWord(l.concat(Spc7000Config.LENSMATCH_RANGEMIN), 2*i++));
            fieldMap.putField(FieldDef.createWord(l.concat(Spc7000Config.LENSMATCH_RANGEMAX), 2*i++));

            fieldMap.putField(FieldDef.createWord(l.concat(Spc7000Config.LENSMATCH_ENDPMINL), 2*i++));
            fieldMap.putField(FieldDef.createWord(l.concat(Spc7000Config.LENSMATCH_ENDPMAXL), 2*i++));
            fieldMap.putField(FieldDef.createWord(l.concat(Spc7000Config.LENSMATCH_ENDPMINR), 2*i++));
            fieldMap.putField(FieldDef.createWord(l.concat(Spc7000Config.LENSMATCH_ENDPMAXR), 2*i++));

            // Backlash is a signed 16-bit value, unlike the unsigned encoder endpoints around it.
            fieldMap.putField(FieldDef.createInt16(l.concat(Spc7000Config.LENSMATCH_BACKLASH), 2*i++));

            fieldMap.putField(FieldDef.createWfix2s(l.concat(Spc7000Config.LENSMATCH_MCOMPMIN), 2*i++));
            fieldMap.putField(FieldDef.createWfix2s(l.concat(Spc7000Config.LENSMATCH_MCOMPMAX), 2*i++));
            fieldMap.putField(FieldDef.createWord(l.concat(Spc7000Config.LENSMATCH_FLAGS), 2*i++));

            i+=6; // adjust i counter for the next area
        }

        /*
         * Tweaking parameters
         */
        assert i==64;
        // Tweak fields use the offset word encoding, not plain words. The tele block occupies
        // words 64 to 71.
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_TELE_AR, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_TELE_AL, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_TELE_CR, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_TELE_CL, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_TELE_HPFR, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_TELE_HPFL, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_TELE_HPRR, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_TELE_HPRL, 2*i++));

        assert i==72;
        // The wide block mirrors the tele block at words 72 to 79.
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_WIDE_AR, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_WIDE_AL, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_WIDE_CR, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_WIDE_CL, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_WIDE_HPFR, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_WIDE_HPFL, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_WIDE_HPRR, 2*i++));
        fieldMap.putField(FieldDef.createWoffset(Spc7000Config.TWEAK_WIDE_HPRL, 2*i++));

        /*
         * Rig control tuning constants
         */

        assert i==80;
        fieldMap.putField(FieldDef.createWfix2u(Spc7000Config.RIGCONST_IAXMIN, 2*i++));
        fieldMap.putField(FieldDef.createWfix2u(Spc7000Config.RIGCONST_IAXMAX, 2*i++));
        fieldMap.putField(FieldDef.createWfix2u(Spc7000Config.RIGCONST_CVDMIN, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.RIGCONST_VARA, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.RIGCONST_VARB, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.RIGCONST_VARC, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.RIGCONST_VARD, 2*i++));
        // This unused word keeps the default null fields aligned so that the velocity block starts
        // at word 96.
        i++; // skip one unused word

        fieldMap.putField(FieldDef.createWord(Spc7000Config.DEF_NULL_AR, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.DEF_NULL_AL, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.DEF_NULL_CR, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.DEF_NULL_CL, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.DEF_NULL_HPFR, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.DEF_NULL_HPFL, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.DEF_NULL_HPRR, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.DEF_NULL_HPRL, 2*i++));

        /*
         * Velocity profiles
         */

        assert i==96;
        // Velocity and acceleration pairs run from word 96 to word 115, all far below ARRAY_SIZE
        // of 512 bytes.
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_FOCUS_V, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_FOCUS_A, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_IRIS_V, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_IRIS_A, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_ZOOM_V, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_ZOOM_A, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_IAX_V, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_IAX_A, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CVD_V, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CVD_A, 2*i++));

        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_AR_V, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_AR_A, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_AL_V, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_AL_A, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CR_V, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CR_A, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CL_V, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_CL_A, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_HP_V, 2*i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VELO_HP_A, 2*i++));

        // This must run after the last putField so that the used size reflects the full layout.
        fieldMap.updateUsedSize();
    }
}
