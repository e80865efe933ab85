package com.j3d.comm.paramaccess;

import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2ParamSetPacket;
import com.j3d.comm.paramaccess.locker.DaisyParameterLocker;
import com.j3d.comm.paramaccess.locker.DaisyRegisterAddress;
import com.j3d.generics.utils.FieldMapModel;

import java.util.LinkedList;
import java.util.List;

/**
 * @param <T> Data type of the value represented by the model
 */
public class DaisyFieldMapModel<T> extends FieldMapModel<DaisyFieldMap, T> {
    
    /**
     * One entry per 16-bit register covered by the field, in ascending register order; the first
     * entry keys the pending job and supplies page and unit for the packet.
     */
    final List<DaisyRegisterAddress> addresses = new LinkedList();
    
    public DaisyFieldMapModel(DaisyFieldMap map, String name, boolean canWrite, T value) {
        super(map, name, canWrite, value);
        
        // Precalculate all to be modified register addresses
        int offset = map.getOffset(name);
        int size = map.getSize(name);
        
        // make size and offset always even
        if (offset % 2 != 0) {
            offset--;
            size++;
        }
        // An odd byte count would otherwise leave the last partial register out.
        if (size % 2 != 0) {
            size++;
        }
        
        // offset and size now are bytes but we need 16 bit registers
        offset >>= 1;
        size >>= 1;

        // All registers share the map's address and page, so one packet can carry them all.
        for (int i= offset; i<offset+size; i++)
            addresses.add(new DaisyRegisterAddress(map.getAddress(), map.getPage(), i));
    }
    
    /**
     * Convinience method: This will detect the type of parameter by reading the value
     * from the fieldmap and create the approriate typed DaisyFieldMapModel.
     */
    public static DaisyFieldMapModel create(DaisyFieldMap map, String name, boolean canWrite) {
        // Returns null for any value type other than Float, Integer or String, so callers must
        // check the result.
        Object val = getValueInternal(map, name);
        if (val instanceof Float) {     
            return new DaisyFieldMapModel<Float>(map, name, canWrite, (Float)val);
        } else if (val instanceof Integer) {     
            return new DaisyFieldMapModel<Integer>(map, name, canWrite, (Integer)val);
        } else if (val instanceof String) {     
            return new DaisyFieldMapModel<String>(map, name, canWrite, (String)val);
        } else {
            return null;
        }
    }
    
    public DaisyRegisterAddress getFirstAddress() {
        if (addresses.isEmpty())
            return null;
        return addresses.get(0);
    }
    
    public void lock(DaisyParameterLocker locker) {
        if (locker == null)
            return;
        for(DaisyRegisterAddress address : addresses)
            locker.lock(address);        
    }
        
    public void unlock(DaisyParameterLocker locker) {
        if (locker == null)
            return;
        for(DaisyRegisterAddress address : addresses)
            locker.unlock(address);              
    }

    /**
     * Returns null when the field covers no registers. Values are read from the map at call time,
     * so a resend carries the current contents, not those at the time of the change.
     */
    public L1Packet createParamSetPacket() {

        if (addresses.isEmpty())
            return null;
        
        // Construct a L2 ParamSetPacket
        L2ParamSetPacket l2pkt = new L2ParamSetPacket(true);
        
        // Set Page
        l2pkt.setPage(addresses.get(0).page);
        
        // Add all the addresses and coresponding values
        l2pkt.setNumParams(addresses.size());
        int i = 0;
        for(DaisyRegisterAddress address : addresses) {
            l2pkt.setAddress(i, address.addr);
            // Whole registers are sent, so bytes next to the field that share a register go out
            // too.
            l2pkt.setValue(i, getMap().get16(address.addr));
            i++;
        }
        
        // Construct the L1 Packet
        L1Packet l1pkt = new L1Packet();
        // The receiver is taken from the first address; all addresses share one unit by
        // construction.
        l1pkt.receiverAddress = addresses.get(0).unit; 
        l1pkt.payload = l2pkt;

        // Finally
        return l1pkt;
    } 
}
