package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDefMap;

import java.util.Map;

/**
 * The abstract input registers handles <i>both</i> live and snapshot
 * registers.
 *
 */
public abstract class AbstractInpRegisters
        extends DaisyFieldMap
{

    /**
     * Instantiates a new live registers without setting an initial
     * {@link Spc7000InpParams} registers settings.
     *
     * @param fieldMap
     * the fieldmap for which the getter/setter methods are needed
     *
     * @param page
     * the page
     *
     * @param address
     * the organ address
     */
    public AbstractInpRegisters(FieldDefMap fieldMap, int page,
            DaisyAddress address)
    {
        super(fieldMap, page, address);
    }
    /**
     * Instantiates a new live registers with the given parameters
     * (which can be included in a ParamChangeEvent).
     *
     * @param fieldMap
     * the fieldmap for which the getter/setter methods are needed
     *
     * @param blueprint
     * the InpParams object containing the actual parameters
     */
    public AbstractInpRegisters(FieldDefMap fieldMap, Spc7000InpParams blueprint)
    {
        super(fieldMap, blueprint);
    }


    /**
     * Returns all Input.Source objects.
     *
     * @return all Sources
     */
    public abstract Map<AbstractKey, InputSource> getInputSources();


    /**
     * Counts the number of of assigned ports. The number of sources
     * with PortEunm.NONE is &quot;size() - result&quot;
     *
     * @return the number of assigned ports
     */
    public int getAssignedPortsCount()
    {
        // The result plus the number of NONE sources equals the size of the map; an empty map
        // gives 0.
        int result = 0;
        Map<AbstractKey,InputSource> sources = getInputSources();
        for (InputSource is : sources.values())
        {
            if (!PortEnum.NONE.equals(is.getPort()))
            {
                result++;
            }
        }
        return result;
    }

    /**
     * Counts the number of assigned ports of analog type.
     *
     * @return the number of assigned analog ports
     */
    public int getAssignedAnalogPortsCount()
    {
        int result = 0;
        Map<AbstractKey,InputSource> sources = getInputSources();
        for (InputSource is : sources.values())
        {
            // The range test relies on ANA1 through ANA6 being declared consecutively in PortEnum;
            // reordering the constants or inserting one between them changes what counts as
            // analog.
            if (PortEnum.ANA1.compareTo(is.getPort()) <= 0 &&
                    PortEnum.ANA6.compareTo(is.getPort()) >= 0
                    )
            {
                result++;
            }
        }
        return result;
    }

    /**
     * Counts the number of assigned ports of analog type where the
     * isIncrement property of the InputSource is equal to the given
     * stepped parameter.
     *
     * @param stepped whether to filter for stepped sources or not.
     *
     * @return the number of assigned analog ports
     */
    public int getAssignedAnalogPortsCount(boolean stepped)
    {
        int result = 0;
        Map<AbstractKey,InputSource> sources = getInputSources();
        for (InputSource is : sources.values())
        {
            // The incremental filter is applied first, so a source with no port is never counted
            // even when its flag matches.
            if ( is.isIncremental() == stepped )
            {
                if (PortEnum.ANA1.compareTo(is.getPort()) <= 0 &&
                        PortEnum.ANA6.compareTo(is.getPort()) >= 0
                        )
                {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Counts the number of assigned ports of digital type (DIG1 and DIG2).
     *
     * @return the number of assigned digital ports
     */
    public int getAssignedDigitalPortsCount()
    {
        int result = 0;
        Map<AbstractKey,InputSource> sources = getInputSources();
        for (InputSource is : sources.values())
        {
            // DIG1 and DIG2 are adjacent in declaration order, so compareTo brackets exactly these
            // two; NONE, declared last, falls outside both ranges.
            if (PortEnum.DIG1.compareTo(is.getPort()) <= 0 &&
                    PortEnum.DIG2.compareTo(is.getPort()) >= 0
                    )
            {
                result++;
            }
        }
        return result;
    }

    /**
     * Quick test to see if a port has been assigned.
     *
     * @param inputSource the input source to test for assignment
     *
     * @return true is assigned or false when PortEnum.NONE
     */
    public static boolean isPortAssigned(InputSource inputSource)
    {
        // Only the port is checked, so a source with a port but a NONE controller still counts as
        // assigned.
        return !PortEnum.NONE.equals(inputSource.getPort());
    }

    /**
     * Converts any of the given Param keys to the related input.
     *
     * @param key the key of any of the status_src parameters.
     *
     * @return the input key at the same index
     * or null if none is found.
     */
    public static AbstractKey convertParamToStatusSrc(AbstractKey key)
    {
        // search for the given key among the input sources and return the
        // input at the same index
        for (int i = 0; i < Spc7000Config.INP_SOURCES_ARRAY.length; i++)
        {
            // Identity comparison is used, so the key must be the very instance held in
            // INP_SOURCES_ARRAY; an equal but distinct key returns null.
            if (Spc7000Config.INP_SOURCES_ARRAY[i] == key)
            {
                // INPUTS is indexed in parallel with INP_SOURCES_ARRAY and must be at least as
                // long.
                return Spc7000Config.INPUTS[i];
            }
        }
        return null;
    }



}
