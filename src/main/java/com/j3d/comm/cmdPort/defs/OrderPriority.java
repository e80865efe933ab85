/*
 * Priority levels declared from lowest to highest, so ordinal values rise with priority.
 */
package com.j3d.comm.cmdPort.defs;

public enum OrderPriority
{
    /**
     * Minimum
     */
    PrioMin,

    /**
     * Normal
     */
    PrioNormal,

    /**
     * Maximum
     */
    PrioMax
}
