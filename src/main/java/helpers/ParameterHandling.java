package helpers;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.daisy.level2.L2ParamSetPacket;

import java.io.IOException;

/**
 *
 * This is a general purpose class to manage scalar type parameter within a
 * L1/L2 infrastructure for Daisy communication.
 *
 * To facilitate the use of this class, the following functions are provided :
 *
 * <UL>
 * <LI> Single and multiple read() functions.
 * <LI> Single and multiple send() functions.
 * <LI> Response associated to the read() and send() function operation to
 * notify when the operation has been performed.
 *
 * <LI> Encapsulation of the parameters with the class {@code Parameter}
 *
 *
 */
public class ParameterHandling {

    /**
     * Global part of the micro controller address.
     */
    private int globalMcuAddress;

    /**
     * Local part of the micro controller address.
     */
    private int localMcuAddress;

    /**
     * The page number associated with the parameters.
     */
    private int pageNbr;

    private int numberOfParams;

    private Parameter[] parameters;

    /**
     * The packet manager associated with this parameter handling.
     */
    private PacketManager pm;

    public ParameterHandling(int pgNbr, int numParams, int globalAddr, int localAddr) {
        this.pageNbr = pgNbr;
        this.numberOfParams = numParams;
        this.globalMcuAddress = globalAddr;
        this.localMcuAddress = localAddr;

        // This array holds only nulls until a subclass supplies its own through
        // setParameterArrayReference. The send methods read values from it.
        parameters = new Parameter[numberOfParams];
    }

    /**
     * The packet manager is needed as the communication basic. If no packet
     * manager is set, no communication can be established.
     *
     * @return the current packet manager used by this parameter handling.
     */
    public PacketManager getPacketManager() {
        return pm;
    }

    /**
     * Set the packet manager for this parameter handling. If no packet manager
     * is set, no communication can be established.
     *
     * @param newPacketManager the packet manager to use.
     */
    public void setPacketManager(PacketManager newPacketManager) {
        this.pm = newPacketManager;
    }

    /**
     * The array is kept by reference, not copied. Its length should be at least numberOfParams.
     */
    protected void setParameterArrayReference(Parameter[] idxed) {
        parameters = idxed;
    }

    public Parameter getParameterByAddress(int address) {
        return parameters[address];
    }

    /**
     * Retrieve the {@code DaisyAddress} associated with this object.
     *
     * @return the destination micro controller address.
     */
    public DaisyAddress getDaisyAddress() {
        // A new address object is built on each call, so callers can hold it while the address
        // changes.
        return new DaisyAddress(globalMcuAddress, localMcuAddress);
    }

    /**
     * Set the {@code DaisyAddress} associated with this object.
     *
     * @param addr the destination micro controller address.
     */
    public void setDaisyAddress(DaisyAddress addr) {
        localMcuAddress = addr.getLocalPart();
        globalMcuAddress = addr.getGlobalPart();
    }

    /**
     * Send a parameter SET packet for all parameters and all addresses
     *
     * @param responseEnable the flag to enable the response bit
     */
    public void sendAllParams(boolean responseEnable) {
        L2ParamSetPacket l2packet;

        l2packet = new L2ParamSetPacket();
        l2packet.setRequestResponseFlag(responseEnable);
        l2packet.setPage(pageNbr);
        l2packet.setNumParams(numberOfParams);
        for (int idx = 0; idx < numberOfParams; idx++) {
            // Sends each parameter's own stored address. readAllParams instead uses the index as
            // the address.
            l2packet.setAddress(idx, parameters[idx].getAddress());
            l2packet.setValue(idx, parameters[idx].getValue());
        }

        sendParams(l2packet);
    }

    /**
     * Send a parameter SET packet. Only parameters with addresses given by the
     * address array we will be set (and sent)
     *
     * @param responseEnable the flag to enable the response bit
     * @param addresses an integer array with the addresses of the parameters
     * that shall be set
     * @param numValues the number of values to send
     */
    public void sendParamsByAddress(boolean responseEnable, int[] addresses, int numValues) {
        L2ParamSetPacket l2packet;

        l2packet = new L2ParamSetPacket();
        l2packet.setRequestResponseFlag(responseEnable);
        l2packet.setPage(pageNbr);
        l2packet.setNumParams(numValues);
        // Each entry in addresses is used both as the wire address and as the index into the
        // parameter array. numValues must not exceed addresses.length.
        for (int idx = 0; idx < numValues; idx++) {
            int addr = addresses[idx];
            l2packet.setAddress(idx, addr);
            l2packet.setValue(idx, parameters[addr].getValue());
        }

        sendParams(l2packet);
    }

    public void sendParam(boolean responseEnable, Parameter param) {
        L2ParamSetPacket l2packet;

        l2packet = new L2ParamSetPacket();
        l2packet.setRequestResponseFlag(responseEnable);
        l2packet.setPage(pageNbr);
        l2packet.setNumParams(1);
        l2packet.setAddress(0, param.getAddress());
        l2packet.setValue(0, param.getValue());

        sendParams(l2packet);
    }

    /**
     * Build a L1 packet for the given L2 packet and send it.
     *
     * @param l2packet the packet to be sent.
     */
    private void sendParams(L2ParamSetPacket l2packet) {
        L1Packet l1packet = new L1Packet();

        // Packets always come from the PC address and go to the current target address.
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = new DaisyAddress(globalMcuAddress, localMcuAddress);
        l1packet.payload = l2packet;

        // Without a packet manager the packet is silently dropped. Send errors are only printed
        // and never reach the caller.
        if (pm != null) {
            try {
                pm.sendPacket(l1packet);
            } catch (IOException ex) {
                System.err.println("Can't send param set Packet");
            }
        }
    }

    /**
     * Send a parameter GET packet for all parameters and all addresses
     *
     */
    public void readAllParams() {
        L2ParamGetPacket l2packet;

        l2packet = new L2ParamGetPacket();
        l2packet.setPage(pageNbr);
        l2packet.setNumParams(numberOfParams);
        for (int idx = 0; idx < numberOfParams; idx++) {
            l2packet.setAddress(idx, idx);
        }

        readParams(l2packet);
    }

    /**
     * Send a parameter GET packet. Only parameters with addresses given by the
     * address array will be read from the board.
     *
     * @param addresses an integer array with the addresses of the parameters
     * that shall be read
     * @param numValues the number of values expecting to be read
     */
    public void readParamsByAddress(int[] addresses, int numValues) {
        L2ParamGetPacket l2packet;

        l2packet = new L2ParamGetPacket();
        l2packet.setPage(pageNbr);
        l2packet.setNumParams(numValues);
        for (int idx = 0; idx < numValues; idx++) {
            l2packet.setAddress(idx, addresses[idx]);
        }

        readParams(l2packet);
    }

    public void readParam(Parameter param) {
        L2ParamGetPacket l2packet;

        l2packet = new L2ParamGetPacket();
        l2packet.setPage(pageNbr);
        l2packet.setNumParams(1);
        l2packet.setAddress(0, param.getAddress());

        readParams(l2packet);
    }

    /**
     * Reads consecutive addresses. For example, start 4 with blockSize 3 asks for addresses 4, 5
     * and 6.
     */
    public void readParamsBlock(int start, int blockSize) {
        L2ParamGetPacket l2packet;

        l2packet = new L2ParamGetPacket();
        l2packet.setPage(pageNbr);
        l2packet.setNumParams(blockSize);
        for (int idx = start; idx < start + blockSize; idx++) {
            l2packet.setAddress(idx - start, idx);
        }

        readParams(l2packet);
    }

    /**
     * Build a Layer 1 packet for the given Layer2 message and send it. This one
     * is for parameter get packet.
     *
     * @param l2packet the Layer 2 packet to send.
     */
    private void readParams(L2ParamGetPacket l2packet) {
        L1Packet l1packet = new L1Packet();

        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = new DaisyAddress(globalMcuAddress, localMcuAddress);
        l1packet.payload = l2packet;

        if (pm != null) {
            try {
                pm.sendPacket(l1packet);
            } catch (IOException ex) {
                System.err.println("Can't send param set Packet");
            }
        }

    }

}
