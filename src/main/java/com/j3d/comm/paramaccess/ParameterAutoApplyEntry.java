package com.j3d.comm.paramaccess;

import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;

import java.util.Map;

/**
 * Holds the specific data of an Item in the Autoapply collection
 * @see com.j3d.comm.paramaccess.ParameterAutoApply#getEntries()
 */
public class ParameterAutoApplyEntry implements Comparable<ParameterAutoApplyEntry>
{    
    private DaisyFieldMap daisyFieldMap;
    private AbstractKey abstractKey;
    
    public ParameterAutoApplyEntry(DaisyFieldMap daisyFieldMap, AbstractKey abstractKey)
    {
        this.daisyFieldMap = daisyFieldMap;
        this.abstractKey = abstractKey;
    }
    
    /**
     * gets the entry of the daisyfieldmap
     * @return AbstractKey of daisyfeldmap parameter
     */
    public AbstractKey getAbstractKey()
    {
        return abstractKey;
    }

    public void setAbstractKey(AbstractKey abstractKey)
    {
        this.abstractKey = abstractKey;
    }
    
    /**
     * Returns daisyfieldmap of entry
     * @return parameters to be checked
     */
    public DaisyFieldMap getDaisyFieldMap()
    {
        return daisyFieldMap;
    }
    
    public void setDaisyFieldMap(DaisyFieldMap daisyFieldMap)
    {
        this.daisyFieldMap = daisyFieldMap;
    }
    
    /**
     * Gives the parameter offset in fieldmap of entry
     * @return parameter offset linked to entry
     */
    public int getOffset()
    {
        // A key with no field definition for its name causes a NullPointerException here.
        FieldDefMap fieldDefMap = getDaisyFieldMap().getFields();
        Map<String, FieldDef> fieldMap =  fieldDefMap.getFields();
        FieldDef field = fieldMap.get(getAbstractKey().name());
        return field.getOffset();
    }
    
    @Override
    public int compareTo(ParameterAutoApplyEntry other)
    {
        if (null == other)
            throw new NullPointerException("Cannot compare <null> DaisyFieldMap.");
        
        DaisyFieldMap comparable_daisyFieldMap = other.getDaisyFieldMap();
        DaisyFieldMap own_daisyFieldMap = getDaisyFieldMap();
        
        // Entries of the same map sort next to each other, which the per-map walk in ApplyUpload
        // needs.
        int cmp = own_daisyFieldMap.compareTo(comparable_daisyFieldMap);
        if (cmp != 0)
            return cmp;
        
        // If either key is not Comparable, entries of the same map compare as equal, and a TreeSet
        // keeps only the first of them.
        if ((getAbstractKey() instanceof Comparable) && (other.getAbstractKey() instanceof Comparable))
        {
            Comparable comparable_abstractKey = (Comparable) other.getAbstractKey();
            Comparable own_abstractKey = (Comparable) getAbstractKey();

            return own_abstractKey.compareTo(comparable_abstractKey);
        }
        return cmp;
}
}
