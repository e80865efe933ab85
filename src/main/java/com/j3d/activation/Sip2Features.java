/*
 * Defines single-bit masks, each tested with a bitwise AND against an integer flag value.
 */
package com.j3d.activation;

public interface Sip2Features
{
    /**
     * The LIC masks occupy bits 0 through 13, one bit each, so several can be OR-ed together into
     * one value.
     */
    public final static int LIC_MASK_TPG = 0x01;

    public final static int LIC_MASK_CCO = 0x02;

    public final static int LIC_MASK_C_SCOPES = 0x04;

    public final static int LIC_MASK_G_SCOPES = 0x08;

    public final static int LIC_MASK_MUX = 0x10;

    public final static int LIC_MASK_FRAMEGRABBER = 0x20;

    public final static int LIC_MASK_AUTO_ALIGNMENT = 0x40;

    public final static int LIC_MASK_RIG_CONTROL = 0x80;

    public final static int LIC_MASK_AUTO_CAM = 0x100;

    public final static int LIC_MASK_DEMO_MODE = 0x200;

    public final static int LIC_MASK_INTELLE_CAL = 0x400;

    public final static int LIC_MASK_INTELLE_MATTE = 0x800;

    public final static int LIC_MASK_GEO_CORRECT = 0x1000;

    public final static int LIC_MASK_AUTO_COLOR = 0x2000;
    
    /**
     * The AFP masks reuse bits 0 to 3, the same bits as LIC_MASK_TPG through LIC_MASK_G_SCOPES, so
     * the two groups cannot share one int.
     */
    public final static int AFP_MASK_INTELLEMATCH   = 0b00000001;
    public final static int AFP_MASK_SELTEVAN     = 0b00000010;
    public final static int AFP_MASK_INTELLECAL     = 0b00000100;
    public final static int AFP_MASK_INTELLEMATTE   = 0b00001000;
}
