package com.j3d.comm.paramaccess;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDefMap;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Abstract base class representing a set of parameters located on an electronics board.
 * Access to parameter fields is provided via the AbstractFieldMap methods.
 * A DaisyFieldMap is defined by a metadata container (FieldDefMap)
 * and a page/address reference that defines the board where parameter values are stored.
 * Two DaisyFieldMaps are equal if their address and page are equal.
 *
 * @see com.j3d.comm.daisy.level1.DaisyAddress
 */
public abstract class DaisyFieldMap extends AbstractFieldMap implements Comparable<DaisyFieldMap>
{
    /**
     * master page
     */
    private int page;

    /**
     *  arbitrary, aribtration-level-dependent address encapsulation
     */
    private DaisyAddress address;

    /**
     * Minimum content of the DaisyFieldMap that has to be applied to the hardware.
     */
    private Collection<AbstractKey> defaultApplyKeys;

    /**
     * constructor for an instance defined by a metadata container and a page/address reference.
     * @param fields Metadata container defining the structure of the field map.
     * @param page the page address part
     * @param address the physical address part
     */
    public DaisyFieldMap(FieldDefMap fields, int page, DaisyAddress address)
    {
        // The super constructor runs before page, address and defaultApplyKeys are set, so
        // overrides reached from it see them still unset.
        super(fields);

        this.page = page;
        this.address = address;

        defaultApplyKeys = new ArrayList<AbstractKey>();
        // Subclass overrides run here before the subclass's own fields are initialised.
        fillDefaultApplyKeys();
    }

    /**
     * Creation constructor.
     * Creates a DaisyFieldMap based on a blueprint and its members
     * (<code>blueprint.page, blueprint.address</code>).
     * @param fields Metadata container defining the field map.
     * @param blueprint Kind of a template including the page/physical address data.
     */
    public DaisyFieldMap(FieldDefMap fields, DaisyFieldMap blueprint) {
        super(fields, blueprint);
        this.page = blueprint.getPage();
        // The address is copied so that changing it later on either map does not affect the other.
        // This path sets defaultApplyKeys below, as the other constructor does.
        this.address = new DaisyAddress(blueprint.getAddress());

        defaultApplyKeys = new ArrayList<AbstractKey>();
        fillDefaultApplyKeys();
    }

    // ---- getters/setters ----

    /**
     * @return the page
     */
    public int getPage() {
        return page;
    }

    /**
     * @param page the page to set
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * @return the address
     */
    public DaisyAddress getAddress() {
        return address;
    }

    /**
     * @param address Target address
     */
    public void setAddress(DaisyAddress address) {
        this.address = address;
    }

    /**
     * Gets the minimum set of parameter values that shall be applied to every concrete subset of the
     * DaisyFieldMap instances.
     * @return the default apply keys
     */
    public Collection<AbstractKey> getDefaultApplyKeys()
    {
        return defaultApplyKeys;
    }

    /**
     * Override this method in any derived class to fill the default apply keys
     */
    protected void fillDefaultApplyKeys() {
    }



    @Override
    public int compareTo(DaisyFieldMap other)
    {
        // Throws for null instead of ordering it, so null may not go into a sorted collection
        // together with maps.
        if (null == other)
            throw new NullPointerException("Cannot compare <null> DaisyFieldMap.");

        DaisyAddress comparable_address = other.getAddress();
        DaisyAddress own_address = getAddress();

        // address part has priority
        int cmp = own_address.compareTo(comparable_address);
        if (cmp != 0)
            return cmp;

        // page part
        Integer comparable_page = other.getPage();
        Integer own_page = this.getPage();

        return own_page.compareTo(comparable_page);
    }

    @Override
    public boolean equals(Object other)
    {
        // Equality uses the same key as compareTo, so it agrees with hashCode, which uses only
        // page and address.
        if (other instanceof DaisyFieldMap)
            return compareTo((DaisyFieldMap)other) == 0;
        else
            return false;
    }



    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 89 * hash + this.page;
        hash = 89 * hash + (this.address != null ? this.address.hashCode() : 0);
        return hash;
    }
}
