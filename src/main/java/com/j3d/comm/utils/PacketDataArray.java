package com.j3d.comm.utils;

import com.j3d.comm.daisy.level1.L1Utilities;
import com.j3d.generics.utils.Utils;

import java.util.ArrayList;

/**
 * This class represents an Array List of integer extended giving some specific
 * handling for data payload.
 *
 * 
 */
public class PacketDataArray extends ArrayList<Integer> {
    
    /**
     * Class constructor
     */
    public PacketDataArray() {
        super();
    }

    /**
     * Class constructor
     *
     * @param data the byte array for this object representation
     */
    public PacketDataArray(byte[] data) {
        super(data.length);

        for (int i = 0; i < data.length; i++) {
            this.add(data[i]);
        }
    }

    @Override
    public synchronized void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
    }

    @Override
    public synchronized Integer set(int index, Integer element) {
        
        // Setting beyond the end pads the list with zeros first, so set never throws for an index
        // past the size; a negative index still fails.
        while (size() < index + 1) {
            super.add(0);
        }
        
        return super.set(index, element); 
    }

    /**
     * sets the value at the given index
     *
     * @param index the value index 
     * @param element the value to set
     * @return the value set
     */    
    public synchronized Integer set(int index, Byte element) {
           while (size() < index + 1) {
            super.add(0);
        }
        // Converts the signed byte to 0..255 before storing, e.g. byte -1 is stored as 255.
        return set(index, L1Utilities.uint8(element));  
    }
        
    @Override 
    public synchronized Integer get(int index){
        return super.get(index);   
    }
    
    /**
     * sets a 16bit value to the data payload at the given index
     *
     * @param index the value index
     * @param value the value to set
     */
    public synchronized void set16(int index, Integer value) {
        set(index,   (value >> 8) & 0xFF); 
        set(index+1,  value  & 0xFF); 
    }

    /**
     * gets a 16bit value from the data payload
     *
     * @param index the value index 
     * @return the value
     */
    public synchronized Integer get16(int index) {
        // Reads big-endian; each element is assumed to be 0..255, otherwise the sum spills across
        // byte positions.
        return (get(index) << 8) + get(index+1); 
    }

    /**
     * sets a 24bit value to the data payload at the given index
     *
     * @param index the value index
     * @param value  the value to set
     */    
    public synchronized void set24(int index, Integer value) {
        set(index,   (value >> 16) & 0xFF); 
        set(index+1, (value >> 8) & 0xFF); 
        set(index+2,  value  & 0xFF); 
    }
    
      /**
       * gets a 24bit value from the from the data payload
       *
       * @param index the value index
       * @return the value
       */
    public synchronized Integer get24(int index) {
        // Example: bytes 0x01 0x02 0x03 give 0x010203 = 66051.
        return (get(index) << 16) + (get(index+1)<<8) + get(index+2); 
    }

  
    /**
     * sets a 32bit value to the data payload at the given index
     *
     * @param index the value index
     * @param value the value to set
     */
    public synchronized void set32(int index, Integer value) {
        set(index,   (value >> 24) & 0xFF); 
        set(index+1, (value >> 16) & 0xFF);
        set(index+2, (value >> 8) & 0xFF); 
        set(index+3,  value  & 0xFF); 
    }
    
    /**
     * gets a 32bit value from the from the data payload
     *
     * @param index the value index
     * @return the value
     */
    public synchronized Integer get32(int index) {
        // When the first byte is 0x80 or more, the shift overflows int and the result is negative.
        return (get(index) << 24) + (get(index+1) << 16) + (get(index+2) << 8) + get(index+3); 
    }
    
   
   
    /**
     * sets a 24 bit value with 3 digits precision, regularized to 24 bits
     * (can hold max 16777.215 units)
     *
     * @param index the value index
     * @param value  the value to set
     */
    public synchronized void set24fract1000(int index, double value){
        // Scales by 1000 and clips to 0..0xFFFFFF, e.g. 12.3456 becomes 12346, and negatives
        // become 0.
        set24(index, Utils.clip((int) Math.round(value * 1000), 0, 0xFFFFFF));
    } 

    /**
     * gets an 24 bit fixed point value (3 digits precision)
     *
     * @param index the value index
     * @return the value
     */
    public synchronized double get24fract1000(int index){
        return ((double) get24(index)) / 1000;
    } 
    
    /**
     * sets a 16 bit value with 2 digits precision, regularized to 16 bits
     * (can hold max 655.35 units)
     *
     * @param index the value index
     * @param value  the value to set
     */
    public synchronized void set16fract100(int index, double value){
        // Scales by 100 and clips to 0..0xFFFF, e.g. 1.235 rounds to about 124; values above
        // 655.35 store 65535.
        set16(index, Utils.clip((int) Math.round(value * 100), 0, 0xFFFF));
    } 

    /**
     * gets an 16 bit fixed point value (2 digits precision)
     *
     * @param index the value index
     * @return the value
     */
    public synchronized double get16fract100(int index){
        return ((double) get16(index)) / 100;
    } 
    
    
     /**
     * gets the data payload as hexadecimal string
     *
     * @return the data payload as hexadecimal string
     */
    public synchronized String toHexString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            // byteValue keeps only the low eight bits, so each entry prints as two hex digits
            // followed by a space, leaving a trailing space.
            s.append(String.format("%02X ", L1Utilities.uint8(get(i).byteValue())));
        }

        return s.toString();
    }
    
    @Override
    public synchronized String toString(){
        // toString gives the hex dump, so logs show the payload bytes, not a list of integers.
        return toHexString();
    }
    
    /**
     * adds a value to the array list
     * 
     * @param data the data to add
     */
    public synchronized void add(byte data){
        // Stores the byte as 0..255, matching what the multi-byte getters expect.
        super.add(L1Utilities.uint8(data));
    }
    
}
