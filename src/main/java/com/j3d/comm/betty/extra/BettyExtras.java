/*
 * Key names for the extras that Betty devices announce. Each decoder returns one of these from
 * getExtraName to say which extra it consumes, for example EXTRA_CHASSIS for ChassisDecoder,
 * EXTRA_DEVICEHEALTH for DeviceHealthDecoder and EXTRA_STATUS for SipStatusDecoder. The interface
 * holds only constants, so implementing or importing it just brings the names into scope.
 */
package com.j3d.comm.betty.extra;

/**
 * Extras supported by various Betty devices.
 * 
 */
public interface BettyExtras {
    
    public static final String EXTRAS_COPIED = "extrasCopied";
    
    public static final String EXTRA_DEVICENAME = "devicename";
    public static final String EXTRA_DEVICEINFO = "deviceinfo";
    public static final String EXTRA_VERSION = "version";
    public static final String EXTRA_CHASSIS = "chassis";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_SYSFLAGS = "sysflags";
    public static final String EXTRA_SERIALNR = "serial";
    
    public static final String EXTRA_DAISY_CHAIN="daisyChain";
    public static final String EXTRA_DAISY_PREFIX="daisy";
    public static final String EXTRA_DAISY_GHOST="daisyGhost";
    public static final String EXTRA_DISPLAY_PREFIX="display";

    public static final String EXTRA_MAC = "macaddr";
    
    public static final String EXTRA_DEVICEHEALTH = "devicehealth";
    public static final String EXTRA_FUNCTIONSTATUS = "functionstatus";
    /**
     * Each version key joins the version prefix, a dot and a part name, so these keys differ from
     * the plain EXTRA_VERSION key.
     */
    public static final String EXTRA_VERSION_PPC = "version.ppc";
    public static final String EXTRA_VERSION_FPGA = "version.fpga";
    public static final String EXTRA_VERSION_GEO = "version.geo";
    public static final String EXTRA_VERSION_WEB = "version.web";
    public static final String EXTRA_VERSION_OP = "version.op";
    public static final String EXTRA_LICENSE = "license";
    
    public static final String EXTRA_RCCSTATUS = "rccstatus";
    
    public static final String EXTRA_GEO_CORRECTION_MODE = "geoinfo";
    
}
