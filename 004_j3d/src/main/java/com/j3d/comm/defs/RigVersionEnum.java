/*
 * Lists rig models with display labels; fromString matches loosely typed text to a model by
 * normalizing both sides and returns UNKNOWN when nothing matches.
 */
package com.j3d.comm.defs;

public enum RigVersionEnum {
    UNKNOWN("UNKNOWN"),
    TS1("TS-1"),
    TS2N("TS-2 Narrow"),
    TS2W("TS-2 Wide"),
    TS2Studio("TS-2 Studio"),
    TS3("TS-3"),
    TS3V("TS-3V"),
    TS4N("TS-4 Narrow"),
    TS4W("TS-4 Wide"),
    TS5("TS-5"),
    QUASAR_SS("Quasar Side-By-Side"),
    QUASAR_BS("Quasar Beam-Splitter"),
    PULSAR_SS("Pulsar/Atom Side-By-Side"),
    PULSAR_BS("Pulsar/Atom Beam-Splitter"),
    NEUTRON_SS("Neutron Side-By-Side"),
    NEUTRON_BS("Neutron Beam-Splitter"),
    HELIX("Helix");

    private String name;

    RigVersionEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static String fromRigVersionEnum(RigVersionEnum rigVersion) {
        return rigVersion.getName();
    }

    private static String clean(final String dirty) {
        // Upper-cases the text and drops hyphens and spaces, so "TS-2 Narrow" and "ts2narrow" both
        // become TS2NARROW; other characters such as "/" are kept.
        return dirty
                .toUpperCase()
                .replace("-", "")
                .replace(" ", "")
                .trim();
    }

    /**
     * Type string and find a matching rig enum
     */
    public static RigVersionEnum fromString(final String rigVersion) {
        final String rigClean = clean(rigVersion);
        // Each label is cleaned the same way as the input before comparing, and the first equal
        // label in declaration order wins.
        for (RigVersionEnum cmp: RigVersionEnum.values()) {
            final String cmpClean = clean(cmp.getName());
            if (cmpClean.equals(rigClean)) {
                return cmp;
            }
        }

        return UNKNOWN;
    }
}
