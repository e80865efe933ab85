package com.j3d.comm.defs;

import com.j3d.rig.RigDefs;

/**
 * This enumeration contains the list of names that have been used for the RIG
 * over the different iterations of the hardware.
 *
 */
public enum RigVersionEnum {
    // unrecognised rig type, might be a name we have not encountered before
    UNKNOWN("UNKNOWN"),
    /**
     * Names not taken from RigDefs (TS-1, TS-3V, UNKNOWN) are fixed here; the others follow
     * whatever RigDefs defines.
     */
    TS1("TS-1"),
    TS2N(RigDefs.Rig.TS2_NARROW.name),
    TS2W(RigDefs.Rig.TS2_WIDE.name),
    TS2Studio(RigDefs.Rig.TS2_STUDIO.name),
    TS3(RigDefs.Rig.TS3.name),
    TS3V("TS-3V"),
    TS4N(RigDefs.Rig.TS4_NARROW.name),
    TS4W(RigDefs.Rig.TS4_WIDE.name),
    TS5(RigDefs.Rig.TS5.name),
    QUASAR_SS(RigDefs.Rig.QUASAR_SS.name),
    QUASAR_BS(RigDefs.Rig.QUASAR_BS.name),
    PULSAR_SS(RigDefs.Rig.PULSAR_SS.name),
    PULSAR_BS(RigDefs.Rig.PULSAR_BS.name),
    NEUTRON_SS(RigDefs.Rig.NEUTRON_SS.name),
    NEUTRON_BS(RigDefs.Rig.NEUTRON_BS.name),
    HELIX(RigDefs.Rig.HELIX.name);
 
    // the name of this enum entry
    private String name;

    /**
     * constructor for an entry - this allows to define the 
     * current version of the name for a RIG type
     */
    private RigVersionEnum(final String aName) {
        this.name = aName;
    }

    /**
     * getter method for the rig name of this entry
     */
    public String getName() {
        return name;
    }
      
    /**
     * converts the input RigVersionValue into the corresponding "RIG" name
     * @param rigVersion the version of the name to convert to a "generalised RIG" name
     * @return the name of the entry
     */
    public static String fromRigVersionEnum(final RigVersionEnum rigVersion) {
        return rigVersion.getName();
    }
    
    /**
     * removes characters not needed for comparison from the input string to normalise the comparison
     * 
     * @param dirty the String to "clean"
     * @return the upper-cased input string with dashes and spaces removed
     */
    private static String clean(final String dirty) {
        // "TS-2 N" and "ts2n" both clean to "TS2N". Tabs and other characters inside the string
        // are kept. Throws NullPointerException on null.
        return dirty.toUpperCase().replace("-","").replace(" ", "").trim();
    }
    
    /**
     * converts the input String value into the corresponding enum entry so 
     * names for "identical" devices can be compared regardless of version
     * 
     * @param rigVersion
     *            the String to convert to a RigVersionEnum Enum
     * @return an equivalent RigVersionEnum enum or the "UNKNOWN" 
     * RigVersionEnum entry if the value could not be converted
     */
    public static RigVersionEnum fromString(final String rigVersion) {
        // Throws NullPointerException for a null argument. An unmatched string yields UNKNOWN, and
        // the string "unknown" also matches the UNKNOWN entry itself.
        final String rigClean = clean(rigVersion);
        for (RigVersionEnum cmp : RigVersionEnum.values()) {
            final String cmpClean = clean(cmp.getName());
            // The first match in declaration order wins, so two names that clean to the same text
            // resolve to the earlier entry.
            if (cmpClean.equals(rigClean)) {
                return cmp;
            }
        }

        return UNKNOWN;
    }
}
