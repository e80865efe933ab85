/*
 * One-bit priority masks per axis, in an input set and a control set that are meant to be OR-ed
 * together, for example INP_PRIORITY_FOCUS | INP_PRIORITY_ZOOM = 0b101 = 5.
 */
package com.j3d.comm.defs;

/**
 * static variables for priority values
 */
public interface PriorityBits {
    /**
     * INPUT defines
     */
    int INP_PRIORITY_FOCUS        = 0b00000001;
    int INP_PRIORITY_IRIS1        = 0b00000010;
    int INP_PRIORITY_ZOOM         = 0b00000100;
    int INP_PRIORITY_IAX          = 0b00001000;
    int INP_PRIORITY_CVD          = 0b00010000;
    int INP_PRIORITY_IRIS2        = 0b00100000;

    /**
     * CONTROL defines
     */

    int CTL_PRIORITY_FOCUS        = 0b00000001;
    /**
     * The control set reuses the input set's bit positions, so values from the two sets collide
     * numerically (both focus masks equal 1) and must not be mixed in one mask.
     */
    int CTL_PRIORITY_IRIS         = 0b00000010;
    int CTL_PRIORITY_ZOOM         = 0b00000100;
    int CTL_PRIORITY_CVIAX        = 0b00001000;
    int CTL_PRIORITY_HP           = 0b00010000;
}
