package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2SPCMetadataPacket;
import com.j3d.generics.utils.AbstractFieldMap;

/**
 * The Spc7000 establishes any filters and watchers necessary to report status.
 * <p>
 * Items that need updates and triggers can be added to this class.
 *
 */
public class Spc7000StatusWatcher implements L2Interpreter {

    private Spc7000ProcStatus statusPage;
    private PacketManager packetManager = null;

    /**
     * All instructions will be sent to this method after interpretation.
     * <p>
     * Examine packet type and payload to decide whether we care about this and
     * update state registers.
     * <p>
     * The rolling status registers are a bulk of sixteen registers. We
     * do not get a bulk update but need to assemble recurring rolling updates
     * on the register contents into a register file.
     *
     * @param l1packet The L1Packet received.
     */
    @Override
    public void incomingPacket(L1Packet l1packet) {
        // Every other payload type is ignored; only SPC metadata packets carry rolling status.
        if(l1packet.payload instanceof L2SPCMetadataPacket) {
            L2SPCMetadataPacket pkt = (L2SPCMetadataPacket) l1packet.payload;
            final int addr = pkt.getStatrollAddress();
            final int data = pkt.getStatrollData();
            // Packets that arrive before a status page is set, or that carry an address outside 0
            // to 15, are dropped.
            if(statusPage != null && addr >= 0 && addr < Spc7000ProcStatus.NUM_ROLLING_STATUS_REGS) {
                // Rolling index 0 to 15 maps onto registers 0xF0 to 0xFF of the status page, for
                // example addr 3 goes to 0xF3.
                statusPage.set16(Spc7000ProcStatus.FIRST_ROLLING_STATUS_REG + addr, data, AbstractFieldMap.FieldSetMode.BOTH);
                // Observers are notified only when register 0 arrives, once per rolling cycle
                // rather than once per register, so they may see a partly updated set.
                if(addr == 0) {
                    statusPage.setChanged();
                    statusPage.notifyObservers();
                }
            }
        }
    }

    /**
     * Returns the packet manager used by this class.
     *
     * @return The current packet manager for this class.
     */
    public PacketManager getPacketManager() {
        return packetManager;
    }

    /**
     * @param packetManager the packetManager to set
     */
    public void setPacketManager(PacketManager packetManager) {
        // The old manager is unsubscribed first so that this interpreter never receives packets
        // from two managers at once; passing null simply unsubscribes.
        unregister(this.packetManager);
        this.packetManager = packetManager;
        register(this.packetManager);
    }

    /**
     * @param statusPage the statusPage to set
     */
    public void setStatusPage(Spc7000ProcStatus statusPage) {
        this.statusPage = statusPage;
    }

    /**
     * @return the statusPage
     */
    public Spc7000ProcStatus getStatusPage() {
        return statusPage;
    }

    /**
     * Removes all subscriptions of this interpreter.
     *
     * @param packetManager The PacketManager to unregister.
     */
    private void unregister(PacketManager packetManager) {
        if(packetManager != null) {
            packetManager.subscriptionMemory.unsubscribe(this);
        }
    }

    /**
     * Subscribes this class to SPC metadata packets.
     *
     * @param packetManager The PacketManager to register.
     */
    private void register(PacketManager packetManager) {
        if(packetManager != null) {
            packetManager.subscriptionMemory.subscribe(this, L2SPCMetadataPacket.class);
        }
    }

    /**
     * Compose a key for a map from an address and a page number.
     *
     * @param address the packet's address
     * @param destProc the page number
     * @return a map key
     */
    private int getKey(DaisyAddress address, int destProc) {
        // The page number takes the low 8 bits; values above 255 would overlap with the address
        // bits.
        return (address.getPacked() << 8) | destProc;
    }
}
