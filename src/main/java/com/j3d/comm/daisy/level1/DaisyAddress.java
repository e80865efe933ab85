package com.j3d.comm.daisy.level1;

/**
 * Class describing chip address in the chain.
 */
public class DaisyAddress {

    /**
     * Global and local parts are 4-bit fields; 0 is unspecified, 1 to 14 are addresses and 15 is
     * broadcast.
     */
    public static final int GLOBAL_ADDR_UNSPECIFIED = 0x00;
    public static final int GLOBAL_ADDR_FIRST		= 0x01;
    public static final int GLOBAL_ADDR_LAST		= 0x0E;
    public static final int GLOBAL_ADDR_BROADCAST	= 0x0F;
    // global addresses
    public static final int GLOBAL_ADDR_MRCU                  = 0x01;  // MCU addresses
    public static final int GLOBAL_ADDR_MOTOR_CONTROL_SPC     = 0x02; // SPC for Synchronous Motor drive control(CT mode)
    public static final int GLOBAL_ADDR_SIP                   = 0x0D; //SIP(In case of using SIP gate function, SIP has this Global Address)
    public static final int GLOBAL_ADDR_PC                    = 0x0E; // Special address for the PC program Global/Local= 14/1

    public static final int LOCAL_ADDR_UNSPECIFIED	= 0x00;
    public static final int LOCAL_ADDR_FIRST		= 0x01;
    public static final int LOCAL_ADDR_LAST		= 0x0E;
    public static final int LOCAL_ADDR_BROADCAST	= 0x0F;
    // MCU(MRCU) local addresses
    public static final int LOCAL_ADDR_MAIN_MCU       = 0x01;
    /**
     * Shares value 0x01 with LOCAL_ADDR_MAIN_MCU.
     */
    public static final int LOCAL_ADDR_EXTERNAL_UPDATE= 0x01;
    // SPC7K  local addresses
    public static final int LOCAL_ADDR_SPC7K_PROC	= 0x01;		// M3 LinX, base SPC local address
    public static final int LOCAL_ADDR_SPC7K_LCD	= 0x02;		// LCD
    public static final int LOCAL_ADDR_SPC7K_INP	= 0x03;		// Input

    public static final int LOCAL_ADDR_PC            = 0x01; // Special address for the PC program
    // MUX-DMUX
    public static final int LOCAL_ADDR_MUX_DEMUX 	= 0x01;

    // MDRs
    public static final int LOCAL_ADDR_MDR_1		= 0x02;
    public static final int LOCAL_ADDR_MDR_2		= 0x03;
    public static final int LOCAL_ADDR_MDR_3		= 0x04;
    public static final int LOCAL_ADDR_MDR_4		= 0x05;
    // QCs(SPC6000s)
    public static final int LOCAL_ADDR_QC_1		= 0x06;
    public static final int LOCAL_ADDR_QC_2		= 0x07;
    public static final int LOCAL_ADDR_QC_3		= 0x08;
    public static final int LOCAL_ADDR_QC_4		= 0x09;

    public static final int CONST_SINGLE_CHAIN = 0;
    public static final int CONST_FIRST_CHAIN  = 1;



    /**
     * Marks both parts of an invalid address; the chain part is then 0.
     */
    public static final int CONST_ILLEGAL	= -1;

    private final int globalPart;
    private final int localPart;
    private final int chainPart;


    /**
     * Constructs illegal Daisy address
     */
    public DaisyAddress() {
        globalPart = CONST_ILLEGAL;
        localPart  = CONST_ILLEGAL;
        chainPart  = 0;
    }

    /**
     * Copy constructor.
     * @param blueprint  Daisy address to copy.
     */
    public DaisyAddress(DaisyAddress blueprint) {
        globalPart = blueprint.globalPart;
        localPart  = blueprint.localPart;
        chainPart  = blueprint.chainPart;
    }

    /**
     * Daisy chip address; invalid parameters give an invalid address.
     * @param global
     * @param local
     */
    public DaisyAddress(int global, int local) {
        this(0, global, local);
    }

    /**
     * Daisy chip address on a chain; invalid parameters give an invalid address.
     * @param chain
     * @param global
     * @param local
     */
    public DaisyAddress(int chain, int global, int local) {
        // Both parts must lie in 1 to 15, broadcast included, and chain must be at least 0;
        // anything else yields the illegal address.
        if (  (  (GLOBAL_ADDR_FIRST <= global   ) && (   global <= GLOBAL_ADDR_BROADCAST)
              && (LOCAL_ADDR_FIRST  <= local    ) && (    local <= LOCAL_ADDR_BROADCAST) )
                && (chain >= 0)
                ){
            globalPart = global;
            localPart  = local;
            chainPart  = chain;
        }
        else {
            globalPart = CONST_ILLEGAL;
            localPart  = CONST_ILLEGAL;
            chainPart  = 0;
        }
    }

    public DaisyAddress(int packed) {
        // Takes the high nibble as global and the low nibble as local, for example 0xE1 gives
        // 14.1; a packed value of -1 comes out invalid because its global part is negative.
        this(0, packed >> 4, packed & 0x0F);
    }

    public DaisyAddress(String daisyAddressString) {
        // The chain part of a three-part string is kept; a two-part string gives chain 0.
        this(stringToChain(daisyAddressString),
             stringToPacked(daisyAddressString) >> 4,
             stringToPacked(daisyAddressString) & 0x0F);
    }

    private static int stringToChain(String daisyAddressString) {
        final String[] parts = daisyAddressString.split("\\.");
        if (parts.length != 3) {
            return 0;
        }
        try {
            return Integer.valueOf(parts[0]);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static DaisyAddress sipAddress() {
        return new DaisyAddress(GLOBAL_ADDR_SIP, LOCAL_ADDR_MAIN_MCU);
    }
    /**
     * Converts an MDR local address to its zero-based MDR index
     * @param localAddress
     * @return MDR index
     */
    public static int mdrLocalAddress2Index(int localAddress) {
        return localAddress - LOCAL_ADDR_MDR_1;
    }

    public static int stringToPacked(String daisyAddressString) {
        // "14.1" gives global 14 and local 1; in "2.14.1" the first field is skipped.
        final String[] parts = daisyAddressString.split("\\.");
        final String globalStr;
        final String localStr;

        switch (parts.length) {
            case 2:
                globalStr = parts[0];
                localStr  = parts[1];
                break;
            case 3:
                globalStr = parts[1];
                localStr  = parts[2];
                break;
            default:
                // Any other number of dot-separated fields returns -1.
                return -1;
        }

        try {
            final int global = Integer.valueOf(globalStr);
            final int local  = Integer.valueOf(localStr );
            // In-range numbers give the packed byte; out-of-range ones give -1 through getPacked()
            // of the invalid address.
            return new DaisyAddress(global, local).getPacked();
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    @Override
    public int hashCode() {
        // With parts under 256 each address maps to its own value, for example 1.2 on chain 0
        // gives 1 + 512 = 513.
        return globalPart + 256*localPart + 256*256*chainPart;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DaisyAddress)) {
            return false;
        }
        final DaisyAddress other = (DaisyAddress) obj;
        return (   (this.globalPart == other.globalPart)
                && (this.localPart == other.localPart)
                && (this.chainPart == other.chainPart));
    }



    /**
     *
     * @return true if this Daisy address is valid
     */
    public boolean isValid() {
        // Only global and local are checked; the chain part never makes an address invalid.
        return (CONST_ILLEGAL != globalPart) && (CONST_ILLEGAL != localPart);
    }

    /**
     * Gets requested address "global" part
     * @return "global" part
     */
    public int getGlobalPart()			{ return globalPart; }

    /**
     *  Gets requested address "local" part
     * @return  "local" part
     */
    public int getLocalPart()			{ return localPart; }

    public int getChainPart() { return chainPart; }

    /**
     * Gets packed Daisy address representation
     * that conforms to LINX Daisy level packet
     * @return 8bit packeted address
     */
    public int getPacked() {
        // The chain part is not packed, so the same global and local on different chains give the
        // same byte; for example 14.1 gives 0xE1 = 225.
        return isValid() ? ( (globalPart << 4) + localPart) : -1;
    }

    public String toString() {
        if (isValid()) {
            if(chainPart != 0){
            return chainPart+"."+globalPart+"."+localPart;
            }else{
             return globalPart+"."+localPart;
            }
        }
        else
            return "InvalidDaisyAddress";
    }

    /**
     * Compares this address with the specified one by chain, global and local part.
     *
     * @return a negative integer, zero, or a positive integer as this object is
     * less than, equal to, or greater than the specified object.
     * @throws NullPointerException if the specified address is null.
     */
    public int compareTo(DaisyAddress that) {
        if (that == null)
            throw new NullPointerException("Cannot compare <null> DaisyAddress.");

        int   thatChainAddress = that.getChainPart();
        int thisChainAddress = this.getChainPart();
        int   thatGlobalAddress = that.getGlobalPart();
        int thisGlobalAddress = this.getGlobalPart();
        int   thatLocalAddress = that.getLocalPart();
        int thisLocalAddress = this.getLocalPart();

        // Ordered by chain first, then global, then local.
        if      (thisChainAddress < thatChainAddress)      return -1;
        else if (thisChainAddress > thatChainAddress)      return  1;
        else if (thisGlobalAddress < thatGlobalAddress)    return -1;
        else if (thisGlobalAddress > thatGlobalAddress)    return  1;
        else if (thisLocalAddress < thatLocalAddress)      return -1;
        else if (thisLocalAddress > thatLocalAddress)      return  1;
        else                                               return  0;
    }




    // Predefined addresses


    /**
     * Predefined address invalid
     * @return invalid Daisy address
     */
    public static DaisyAddress invalidAddress() {
        return new DaisyAddress();
    }

    /**
     * Predefined address PC
     * @return special Daisy address
     */
    public static DaisyAddress pcAddress() {
        return new DaisyAddress(GLOBAL_ADDR_PC, 1);
    }

    /**
     * Predefined address of the main MRCU
     * @return special Daisy address
     */
    public static DaisyAddress mrcuAddress() {
        return new DaisyAddress(DaisyAddress.GLOBAL_ADDR_MRCU,
                                DaisyAddress.LOCAL_ADDR_MAIN_MCU);
    }

    /**
     * Predefined address of the main MRCU on the given chain
     * @return special Daisy address
     */
    public static DaisyAddress mrcuAddress(int chain) {
        return new DaisyAddress(chain,
                                DaisyAddress.GLOBAL_ADDR_MRCU,
                                DaisyAddress.LOCAL_ADDR_MAIN_MCU);
    }

    public static DaisyAddress mainMcuAddress(int global) {
        return new DaisyAddress(global,
                                DaisyAddress.LOCAL_ADDR_MAIN_MCU);
    }

    public static DaisyAddress mainMcuAddress(int chain, int global) {
        return new DaisyAddress(chain,
                                global,
                                DaisyAddress.LOCAL_ADDR_MAIN_MCU);
    }

    /**
     * Address of the MDR with the given zero-based index on the given chain
     * @param chain
     * @param mdr
     * @return MDR address, or an invalid address for an unknown index
     */
    public static DaisyAddress mdrAddress(int chain, int mdr) {
        switch (mdr) {
            case 0:  return new DaisyAddress(chain, GLOBAL_ADDR_MRCU, LOCAL_ADDR_MDR_1);
            case 1:  return new DaisyAddress(chain, GLOBAL_ADDR_MRCU, LOCAL_ADDR_MDR_2);
            case 2:  return new DaisyAddress(chain, GLOBAL_ADDR_MRCU, LOCAL_ADDR_MDR_3);
            case 3:  return new DaisyAddress(chain, GLOBAL_ADDR_MRCU, LOCAL_ADDR_MDR_4);
        }
        // Indices outside 0 to 3 give the invalid address.
        return invalidAddress();
    }

    /**
     * Address of the MDR with the given zero-based index on the single chain
     * @return MDR address
     */
    public static DaisyAddress mdrAddress(int mdr) {
        return mdrAddress(0, mdr);
    }

    public static DaisyAddress motorControlSPCAddress() {
        return new DaisyAddress(DaisyAddress.GLOBAL_ADDR_MOTOR_CONTROL_SPC,
                                DaisyAddress.LOCAL_ADDR_SPC7K_PROC);
    }

    public static DaisyAddress motorControlSPCAddress(int chain) {
        return new DaisyAddress(chain,
                                DaisyAddress.GLOBAL_ADDR_MOTOR_CONTROL_SPC,
                                DaisyAddress.LOCAL_ADDR_SPC7K_PROC);
    }

    /**
     * Predefined address for broadcast
     * @return special chain global address
     */
    public static DaisyAddress broadcastAddress() {
        return new DaisyAddress(GLOBAL_ADDR_BROADCAST,
                                LOCAL_ADDR_BROADCAST);
    }

    /**
     * Predefined address for broadcast, for given chain
     * @return special chain global address
     */
    public static DaisyAddress broadcastAddress(int chain) {
        return new DaisyAddress(chain, GLOBAL_ADDR_BROADCAST,
                                LOCAL_ADDR_BROADCAST);
    }
}
