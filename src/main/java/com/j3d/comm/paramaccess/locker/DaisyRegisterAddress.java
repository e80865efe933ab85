/*
 * Value key naming one 16-bit register by unit address, page and register number. Equality and
 * hash cover all three fields, so instances built separately for the same register find the same
 * entry in the auto-apply pending map and in GenericParameterLocker.
 */
package com.j3d.comm.paramaccess.locker;

import com.j3d.comm.daisy.level1.DaisyAddress;

public class DaisyRegisterAddress {

    /**
     * Unit's DaisyAddress
     */
    public final DaisyAddress unit;
    
    /**
     * The page to write to
     */
    public final int page;
    
    /**
     * The 16 bit register address to write to.
     */
    public final int addr;

    public DaisyRegisterAddress(DaisyAddress unit, int page, int addr) {
        this.unit = unit;
        this.page = page;
        this.addr = addr;
    }
    
    /**
     * Shortcut to access the Motor Control SPC address and page 1.
     */
    public static DaisyRegisterAddress procParam(int addr) {
        // Fixed to page 1 on the address returned by motorControlSPCAddress().
        return new DaisyRegisterAddress(DaisyAddress.motorControlSPCAddress(), 1, addr);
    }
    
    /**
     * Shortcut to access unit 3 of the given global address and page 1.
     */
    public static DaisyRegisterAddress inpParam(int global, int addr) {
        // Builds unit 3 under the given global address, on page 1.
        return new DaisyRegisterAddress(new DaisyAddress(global, 3), 1, addr);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing exact classes keeps subclass instances from ever equalling this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DaisyRegisterAddress other = (DaisyRegisterAddress) obj;
        // Same reference, including both null, passes; otherwise a null unit differs and non-null
        // units use DaisyAddress.equals.
        if (this.unit != other.unit && (this.unit == null || !this.unit.equals(other.unit))) {
            return false;
        }
        if (this.page != other.page) {
            return false;
        }
        if (this.addr != other.addr) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Combines unit, page and addr, so objects that are equal give the same hash.
        hash = 79 * hash + (this.unit != null ? this.unit.hashCode() : 0);
        hash = 79 * hash + this.page;
        hash = 79 * hash + this.addr;
        return hash;
    }
    
    @Override
    public String toString() {
        // Register is shown as hex with at least two digits, so addr 10 prints as 0x0A.
        return unit + "/" + page + "/" + String.format("0x%02X", addr);
    }
}
