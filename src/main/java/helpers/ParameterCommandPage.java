/*
 * Sends command values on page 127 to a micro controller and waits for the controller to echo them
 * back. The eight command parameters sit at addresses 0 to 7 of the indexed array, which the base
 * class also uses for its send and read calls. performCommand sets a command's value, sends it to
 * a chosen address and blocks until incomingPacket sees a matching echo or one second passes.
 * incomingPacket receives these echoes because it is subscribed to parameter responses on the
 * packet manager.
 */
package helpers;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;

/**
 * The command page is page 127, holding the command parameters at addresses 0 to 7.
 */

public class ParameterCommandPage extends ParameterHandling implements L2Interpreter {

    public static final int PAGE_NBR = 127;
    public static final int NUMBER_OF_PARAMS = 8;
    public static final int GLOBAL_MCU_ADDRESS = 2;
    private static final int LOCAL_MCU_ADDRESS = 1;
    public Parameter paramCommandReboot;
    public Parameter paramCommandLoad;
    public Parameter paramCommandStore;
    public Parameter paramCommandReset;
    public Parameter paramCommandgetMrcuCtrl;
    public Parameter paramCommandSetSerial;
    public Parameter paramCommandVoltageStatus;
    public Parameter paramCommandSwitchDLutPage;
    public Parameter[] indexed;

    public ParameterCommandPage() {
        super(PAGE_NBR, NUMBER_OF_PARAMS, GLOBAL_MCU_ADDRESS, LOCAL_MCU_ADDRESS);
        indexed = new Parameter[NUMBER_OF_PARAMS];

        // createParameterInt takes the initial value first and the address second, and also stores
        // the parameter at that index of indexed.
        paramCommandReboot      = createParameterInt(0,0);
        paramCommandLoad        = createParameterInt(0,1);
        paramCommandStore       = createParameterInt(0,2);
        paramCommandReset       = createParameterInt(0,3);
        paramCommandgetMrcuCtrl = createParameterInt(0,4);
        paramCommandSetSerial   = createParameterInt(0,5);
        paramCommandVoltageStatus   = createParameterInt(0,6);
        paramCommandSwitchDLutPage  = createParameterInt(0,7);

        super.setParameterArrayReference(indexed);
    }

    public void clearArrivals() {
        for (int i = 0; i < indexed.length; i++) {
            indexed[i].clearArrived();
        }
    }

    private Parameter createParameterInt(int initialValue, int ind) {
        Parameter param = new Parameter(initialValue, ind, PAGE_NBR);
        indexed[ind] = param;

        return param;
    }

    /**
     * Both short overloads target the default address 2/1; this one sends the value 0.
     */
    public boolean performCommand(Parameter cmd, boolean requestResponse) throws InterruptedException {
        return performCommand(new DaisyAddress( GLOBAL_MCU_ADDRESS,
                                                LOCAL_MCU_ADDRESS),
                              cmd, 0, requestResponse);
    }

    public boolean performCommand(Parameter cmd, int val, boolean requestResponse) throws InterruptedException {
        return performCommand(new DaisyAddress( GLOBAL_MCU_ADDRESS,
                                                LOCAL_MCU_ADDRESS),
                              cmd, val, requestResponse);
    }

    /**
     * Returns true on timeout, and false when the echo arrived or no response was requested. The
     * base address is swapped for this call and restored afterwards, so incomingPacket, which
     * filters by the current address, accepts the reply from addr while waiting. Arrival is
     * cleared before sending so that an earlier echo cannot satisfy this wait.
     */
    public boolean performCommand(DaisyAddress addr, Parameter cmd, int val, boolean requestResponse) throws InterruptedException {

        boolean timeOut = false;

        DaisyAddress storeAddr = getDaisyAddress();

        setDaisyAddress(addr);
        cmd.clearArrived();
        cmd.setValue(val);
        sendParam(requestResponse, cmd);
        if (requestResponse) {
            timeOut = cmd.waitForArrival(1000);
        }
        setDaisyAddress(storeAddr);

        return timeOut;
    }

    public void incomingPacket(L1Packet l1packet) {

        if (!(l1packet.payload instanceof L2ParamResponsePacket)) {
            return;
        }

        // Only replies from the currently set address are considered.
        if (!l1packet.senderAddress.equals(getDaisyAddress()))
            return;

        L2ParamResponsePacket l2packet = (L2ParamResponsePacket) l1packet.payload;
        int page = l2packet.getPage();

        if (page == PAGE_NBR) {
            int num = l2packet.getNumParams();
            for (int i = 0; i < num; i++) {
                int addr = l2packet.getAddress(i);
                int val = l2packet.getValue(i);

                // An address beyond the eight commands stops the processing of the rest of the
                // packet.
                if (addr >= NUMBER_OF_PARAMS)
                    return;

                // Only an echo of the value last set counts as arrival; for example, a response of
                // 5 for a command set to 6 leaves its waiter to time out.
                if (val == indexed[addr].getValue()) {
                    indexed[addr].notifyArrival();
                }
            }
        }
    }

    /**
     * Unsubscribes from the old manager before replacing it, so responses are not delivered
     * through both managers; a null manager leaves this object unsubscribed.
     */
    public void setPacketManager(PacketManager newPacketManager) {
        if (null != getPacketManager())
            getPacketManager().subscriptionMemory.unsubscribe(this);
        super.setPacketManager(newPacketManager);
        if (null != getPacketManager())
            getPacketManager().subscriptionMemory.subscribe(this, L2ParamResponsePacket.class);
    }

}
