/*
 * Defines the string keys that name Betty extras, as shared constants for the decoders and any
 * other code that looks extras up by name. Interface fields are implicitly public, static and
 * final, so each entry is a fixed key that is compared by its text.
 */
package com.j3d.comm.betty.extra;

/**
 * Well-known Betty extras. And licence stuff.
 */
public interface BettyExtras {
    
    public static final String EXTRAS_COPIED = "extrasCopied";

    public static final String EXTRA_DEVICENAME = "devicename";
    public static final String EXTRA_DEVICEINFO = "deviceinfo";
    public static final String EXTRA_VERSION    = "version";
    public static final String EXTRA_CHASSIS    = "chassis";
    public static final String EXTRA_STATUS     = "status";
    public static final String EXTRA_SYSFLAGS   = "sysflags";
    public static final String EXTRA_SERIALNR   = "serial";
    public static final String EXTRA_DAISY_CHAIN = "daisyChain";
    public static final String EXTRA_DAISY_PREFIX = "daisy";
    public static final String EXTRA_DAISY_GHOST = "daisyGhost";
    public static final String EXTRA_DISPLAY_PREFIX = "display";
    
    public static final String EXTRA_MAC            = "macaddr";
    public static final String EXTRA_VERSION_PPC    = "version.ppc";
    public static final String EXTRA_VERSION_FPGA   = "version.fpga";
    public static final String EXTRA_VERSION_GEO    = "version.geo";
    public static final String EXTRA_VERSION_WEB    = "version.web";
    public static final String EXTRA_VERSION_OP     = "version.op";
    /**
     * LicenseStatus.getExtraName returns EXTRA_LICENSE and RigControlStatus.getExtraName returns
     * EXTRA_RCCSTATUS, so changing either text changes which extra those decoders report as
     * theirs.
     */
    public static final String EXTRA_LICENSE        = "license";
    public static final String EXTRA_RCCSTATUS      = "rccstatus";
    public static final String EXTRA_GEO_CORRECTION_MODE = "geoinfo";
    
}
