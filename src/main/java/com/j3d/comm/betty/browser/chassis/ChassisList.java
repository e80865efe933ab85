package com.j3d.comm.betty.browser.chassis;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * A list implementation for ChassisDeviceDescriptors. This class is sorted.
 *
 */
public class ChassisList extends LinkedList<ChassisDeviceDescriptor>
{
    /**
     * Creates an empty list
     */
    public ChassisList()
    {}
    
    /**
     * Constructor
     * 
     * @param c the collection to add 
     */
    public ChassisList(final Collection<? extends ChassisDeviceDescriptor> c)
    {
        // A LinkedList kept in compareTo order, re-sorted after every insertion.
        this();
        init(c);
    }

    /**
     * Initializes the list with the given collection
     *
     * @param c the collection to add
     */
    private void init(final Collection<? extends ChassisDeviceDescriptor> c)
    {
        // This goes through the overridden addAll, so the result is sorted.
        addAll(c);
    }

    /** Sorting method */
    private void sort()
    {
        Collections.sort(this);
    }

    /** {@inheritDoc} */
    @Override
    public boolean add(ChassisDeviceDescriptor e)
    {
        // An insertion-order add followed by a full re-sort costs O(n log n) per add.
        super.add(e); 
        
        sort(); 
        
        return true; 
    }

    /** {@inheritDoc} */
    @Override
    public void add(int index, ChassisDeviceDescriptor element)
    {
        // The index is ignored in effect, because the sort moves the element to its compareTo
        // position.
        super.add(index, element); 
        
        sort();
    }

    /** {@inheritDoc} */
    @Override
    public boolean addAll(Collection<? extends ChassisDeviceDescriptor> c)
    {
        if(super.addAll(c))
        {
            sort();
            
            return true;
        }
        
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean addAll(int index, Collection<? extends ChassisDeviceDescriptor> c)
    {
        if(super.addAll(index, c))
        {
            sort();
            
            return true;
        }
        
        return false;
    }

    /**
     * This method tries to find a chassis which is known to "own"
     * the blade.
     *
     * @param bdd A BettyDeviceDescriptor of a board
     *
     * @return true if the descriptor describes a blade which belongs
     *   to one of the chassis systems known so far. false otherwise.
     */
    public boolean containes(final BettyDeviceDescriptor bdd)
    {
        // A chassis only counts as owning the blade when the serial number matches and the blade
        // is registered in that chassis.
        for(ChassisDeviceDescriptor local : this)
            if(local.fitsToChassis(bdd))
                if(local.containsBlade(bdd))
                    return true;

        return false;
    }

    /**
     * Searches for a chassis in a list. The search does not
     * look for same blades but for a same chassis.
     *
     * @param cdd A ChassisDeviceDescriptor
     *
     * @return true if the descriptor already exists in some other form
     *  false otherwise.
     */
    public boolean containes(final ChassisDeviceDescriptor cdd)
    {
        // contains() goes through equals, so this matches any chassis with the same serial number
        // and name, not the same instance.
        return super.contains(cdd);
    }

    /**
     * Searches through the list to find a chassis device
     * which fits to a BettyDeviceDescriptor.
     *
     * @param bdd The BettyDeviceDescriptor of a blade
     *
     * @return the corresponding ChassisDeviceDescriptor if
     *  it's found, null otherwise.
     *
     * @see ChassisDeviceDescriptor#fitsToChassis
     */
    public ChassisDeviceDescriptor get(final BettyDeviceDescriptor bdd)
    {
        // The first chassis whose serial number matches the blade's chassis ID is returned.
        for(ChassisDeviceDescriptor local : this)
            if(local.fitsToChassis(bdd))
                return local;

        return null;
    }

    /**
     * Looks up the chassis list for a given cdd object.
     *
     * @param cdd the device to look up for
     *
     * @return the descriptor for the device or null if
     *   no equal one was found.
     */
    public ChassisDeviceDescriptor get(final ChassisDeviceDescriptor cdd)
    {
        for(ChassisDeviceDescriptor local : this)
            if(local.equals(cdd))
                return local;

        return null;
    }

    /**
     * Gets a chassis device descriptor from the list by
     * it's serial number.
     *
     * @param snr The serial number string the chassis should have
     *
     * @return the corresponding chassis descriptor if it's found, null otherwise.
     */
    public ChassisDeviceDescriptor getByChassisSnr(final String snr)
    {
        if(snr == null || snr.isEmpty())
            return null;

        for(ChassisDeviceDescriptor local : this)
        {
            String localSnr = local.getChassisSnr();

            // "N/A" placeholders are skipped so that unresolved chassis never match a query.
            if(localSnr != null && !localSnr.isEmpty() && !localSnr.equalsIgnoreCase("N/A"))
                if(localSnr.equalsIgnoreCase(snr))
                    return local;
        }


        return null;
    }

    /**
     * Gets a chassis device descriptor from the list by
     * it's name.
     *
     * @param name The chassis name string the chassis should have
     *
     * @return the corresponding chassis descriptor if it's found, null otherwise.
     */
    public ChassisDeviceDescriptor getByChassisName(final String name)
    {
        if(name == null || name.isEmpty())
            return null;

        for(ChassisDeviceDescriptor local : this)
        {
            String localName = local.getChassisName();

            // Same "N/A" guard as for serial numbers, since getChassisName returns "N/A" when it
            // has no data.
            if(localName != null && !localName.isEmpty() && !localName.equalsIgnoreCase("N/A"))
                if(localName.equalsIgnoreCase(name))
                    return local;
        }

        return null;
    }
}
