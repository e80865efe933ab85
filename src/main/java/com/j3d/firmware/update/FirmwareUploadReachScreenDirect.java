package com.j3d.firmware.update;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.ReachScreenUnitDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.FWUUpdateKind;
import com.j3d.comm.daisy.level2.L2CommunicationControlPacket;
import com.j3d.comm.daisy.level2.L2FWUAckPacket;
import com.j3d.comm.daisy.level2.L2FWUClearRCCPagePacket;
import com.j3d.comm.daisy.level2.L2FWUEnterLeavePacket;
import com.j3d.comm.daisy.level2.L2FWUPacket;
import com.j3d.comm.daisy.level2.L2FWUWriteRCCPacket;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2TextClearPacket;
import com.j3d.comm.daisy.level2.L2TextDisplayPacket;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.IOException;

/**
 * The class is intended to control the upload process for REACH screen
 * units that are directly connected to the a port of the PC that runs
 * Reach Setup (packet manager part of that software).
 */
public class FirmwareUploadReachScreenDirect extends FirmwareUploadToUnit<ReachScreenUnitDescriptor> implements L2Interpreter {

    /**
     * Milliseconds. waitForUnitToReboot spends it in 250 ms steps, so 15000 gives 60 progress
     * ticks.
     */
    private final int TIME_FOR_UNIT_REBOOT = 15000;

    /**
     * Lower bound for the write payload. The chain-reported size is raised to it, and shrinking
     * after failed writes never goes below it.
     */
    private final int MIN_PAYLOAD_PER_PACKET = 16;


    /**
     * Address of the unit whose firmware needs to be updated.
     */
    private DaisyAddress addressToBeUpdated;


    /**
     * Packet manager that can talk to MCUs in the Daisy chain.
     */
    private PacketManager packetManager;


    /**
     * Address of the unit controlling the update process, which is the 
     * address of the unit where we modify the RCC.
     */
    private DaisyAddress addressControllingUpdate;
 

    /**
     * The key that identifies the connection
     * to which the intended unit is attached.
     */
    private String connectionKey;


    /**
     * A 8bit number that counts the packets sent from the
     * PC to the MCUs.
     *
     * It must be increased by one before each new packet is sent with a
     * maximum value of 0xFF. After that it wraps to 0x00.
     *
     * It is set to 0x00 at the beginning of an update process.
     */
    private int lastSequenceNumberSent;


    /**
     * The most recent packet that acknowledges reception of the last
     * packet sent to the MCUs via packet manager.
     */
    private L2FWUAckPacket lastAckPacket;


    /**
     * Where information about progress of the firmware update is given to
     * the user.
     */
    private FirmwareUpdateProcessDisplayer displayer;



    /**
     * 
     * @param logger
     * @param unitToBeUpdated
     * @param displayer Where information about the progress of the firmware
     *        update is given to the user.
     */
    public FirmwareUploadReachScreenDirect(TextLogger logger, ReachScreenUnitDescriptor unitToBeUpdated, FirmwareUpdateProcessDisplayer displayer) {
        super(logger, unitToBeUpdated);
        this.displayer = displayer;
        ReachScreenUnitDescriptor dud = unitToBeUpdated;
        addressToBeUpdated = dud.getDaisyAddress();
        packetManager = dud.getDaisyDevice().getPacketManager();
        addressControllingUpdate = dud.getDaisyAddress();
        // Key under which every progress update for this unit is reported to the displayer.
        connectionKey = this.unitToBeUpdated.getDevice().getConnectionKey();
    }


    @Override
    public boolean isOk() {
        if (!super.isOk())
            return false;

        if (!FirmwareUploadReach.isOk(unitToBeUpdated, fileFormat, rawFirmwareData))
            return false;

        if (null == packetManager)
            return false;

        // An empty key would leave progress reports without an owner, so the upload is refused.
        if (connectionKey.isEmpty())
            return false;

        return true;
    }


    @Override
    protected void setUploadRunnable() {
        uploadRunnable = new Runnable() {
            @Override
            public void run() {
                if (null == packetManager) {
                    System.err.println("Internal error: No packet manager");
                    return;
                }

                updateScreenViaDaisy();
            }
        };
    }


    @Override
    public void startUpload() {
        if (null == packetManager) {
            System.err.println("Internal error: No packet manager");
            return;
        }

        updateScreenViaDaisy();
    }


    private void updateScreenViaDaisy() {
        // Only reports the upload as finished to the observers.
        setChanged();
        notifyObservers(Integer.valueOf(4));
    }


    /**
     * Updates the RCC of the unit through the Daisy chain.
     */
    private void updateRCCViaDaisy() {
        setUploadState(UPLOAD_CONNECTING);
        try {
            packetManager.connect(PacketManager.OperationModeEnum.DAISY_MODE);
        } catch (IOException ex) {
            endUploadViaDaisy(UPLOAD_FAILURE_CONNECT);
            logger.addText("Packet manager can't connect to port");
            return;
        }
        // Receive the acknowledge packets of the MCUs.
        packetManager.subscriptionMemory.subscribe(this, L2FWUAckPacket.class);

        int maxPayloadPerPacket = MIN_PAYLOAD_PER_PACKET;
        ReachScreenUnitDescriptor dud = unitToBeUpdated;
        DaisyDeviceChain daisyChain = dud.getDaisyDevice().getChain();
        // The chain's own limit for this address replaces the default, then is clamped below by
        // MIN_PAYLOAD_PER_PACKET.
        maxPayloadPerPacket = daisyChain.getMaxPacketSize(dud.getDaisyAddress(), true);
        if (maxPayloadPerPacket < MIN_PAYLOAD_PER_PACKET) {
            maxPayloadPerPacket = MIN_PAYLOAD_PER_PACKET;
        }

        try {
            enterMaintenanceMode();
            enterMaintenanceMode();
        } catch (IOException ex) {
            endUploadViaDaisy(UPLOAD_FAILURE_CONNECT);
            logger.addText("Can't enter maintenance mode, packet cannot be transmitted.");
            return;
        }

        sleep(1000);

        displayTextOnLCDs("Controlling update (Screens) of " + unitToBeUpdated,
                  unitToBeUpdated + " is being updated (Screens)");

        // Reset so that the first packet of this update goes out with sequence number 0x01.
        lastSequenceNumberSent = 0x00;

        {
            // Enter update mode.
            L2FWUEnterLeavePacket felp = new L2FWUEnterLeavePacket();
            felp.setUpdateType(FWUUpdateKind.FWUSK_EnterRCCUpdate);
            felp.setAddressToUpdate(addressToBeUpdated);
            L1Packet l1packet = new L1Packet();
            l1packet.senderAddress = DaisyAddress.pcAddress();
            l1packet.receiverAddress = addressControllingUpdate;
            l1packet.isMaintenance = true;
            l1packet.payload = felp;
            // Without confirmed entry into update mode nothing is erased or written, and the upload
            // ends with UPLOAD_FAILURE_TRANSMIT.
            if (false == exchangePacket(l1packet, false)) {
                endUploadViaDaisy(UPLOAD_FAILURE_TRANSMIT);
                return;
            }
        }

        boolean startOver = false;
        int restartCount = 0;
        // Each pass erases, writes and finishes. A restart repeats the whole pass. On the eighth
        // restart request the upload is abandoned, so at most eight passes run.
        do {
            if (startOver) {
                ++restartCount;
                if (restartCount >= 8) {
                    logger.addText("Tried " + restartCount + " times to update unit " + addressToBeUpdated.toString() + ", giving up.");
                    endUploadViaDaisy(UPLOAD_FAILURE_TRANSMIT);
                    return;
                }
                startOver = false;
            }

            {
                // Erase flash, page size is 512 bytes.
                final int firstBlock = rawFirmwareData.getMinAddress() >> 9;
                // Both bounds are in 512-byte pages. For example, min 0x0200 gives page 1, and max
                // 0x0BFF gives (3071 + 511) >> 9 = 6. The loop includes lastBlock.
                final int lastBlock = (rawFirmwareData.getMaxAddress() + 511) >> 9;
                setUploadState(UPLOAD_ERASING);
                // Stops at the first page whose erase is not acknowledged, so no later page is
                // erased in a pass that will restart.
                for (int blockNr=firstBlock; blockNr<=lastBlock && false == startOver; ++blockNr) {
                    // Check if flash content needs to be modified at all.
                    boolean modified = false;
                    for (int offset=0; offset<512; ++offset) {
                        if (rawFirmwareData.hasAddress(512 * blockNr + offset)) {
                            modified = true;
                            break;
                        }
                    }
                    // Pages holding no firmware byte are left untouched and are not erased.
                    if (false == modified) {
                        continue;
                    }

                    // Actually erase.
                    L2FWUClearRCCPagePacket fcpp = new L2FWUClearRCCPagePacket();
                    fcpp.setAddressToUpdate(addressToBeUpdated);
                    fcpp.setPageNumber(blockNr);
                    L1Packet l1packet = new L1Packet();
                    l1packet.senderAddress = DaisyAddress.pcAddress();
                    l1packet.receiverAddress = addressControllingUpdate;
                    l1packet.isMaintenance = true;
                    l1packet.payload = fcpp;
                    if (false == exchangePacket(l1packet, false)) {
                        logger.addText("Timeout while erasing flash page. Starting over. Daisy unit is " + addressToBeUpdated.toString());
                        startOver = true;
                        displayer.applyProgress(connectionKey, 0, "Starting over");
                        continue;
                    }

                    // Show progress on internal progress monitor.
                    displayer.applyProgress(connectionKey, 10*(blockNr - firstBlock)/(lastBlock - firstBlock + 1), "Erasing");
                }
            }



            int bytesToBeWritten = 1;  // Makes sure we have non-zero value for division below.
            {
                // Compute total number of bytes that needs update.
                for (int byteCount = rawFirmwareData.getMinAddress(); byteCount < rawFirmwareData.getMaxAddress(); ++byteCount) {
                    if (rawFirmwareData.hasAddress(byteCount)) {
                        ++bytesToBeWritten;
                    }
                }
            }
            // Writing is skipped when erasing failed, and the loop restarts from the erase step.
            if (false == startOver) {
                // Write data.
                int currentAddress = rawFirmwareData.getMaxAddress();
                int bytesWrittenSoFar = 0;
                setUploadState(UPLOAD_RUNNING);
                // Data is written from the highest address downward. Each packet holds a run of
                // consecutive present bytes that ends at currentAddress.
                while (currentAddress >= rawFirmwareData.getMinAddress() && false == startOver) {
                    int firmwareBytesInThisPacket = 0;
                    // Counts present bytes downward from currentAddress, up to the payload limit.
                    // For example, currentAddress 0x01FF with 16 contiguous bytes and limit 16
                    // gives a start of 0x01F0.
                    while (rawFirmwareData.hasAddress(currentAddress - firmwareBytesInThisPacket)
                           && firmwareBytesInThisPacket < maxPayloadPerPacket)
                    {
                        ++firmwareBytesInThisPacket;
                    }
                    final int packetDataStartAddress = currentAddress - firmwareBytesInThisPacket + 1;
                    
                    L2FWUWriteRCCPacket fwp = new L2FWUWriteRCCPacket();
                    fwp.setAddressToUpdate(addressToBeUpdated);
                    fwp.setBlockLength(firmwareBytesInThisPacket);
                    fwp.setStartAddress(packetDataStartAddress);
                    
                    // Payload index 0 holds the byte at packetDataStartAddress, so the bytes go in
                    // ascending address order inside the packet.
                    for (int count=firmwareBytesInThisPacket-1; count>=0; --count) {
                        fwp.setPayloadByte(count, rawFirmwareData.getByte(packetDataStartAddress+count));
                    }
                    
                    L1Packet l1packet = new L1Packet();
                    l1packet.senderAddress = DaisyAddress.pcAddress();
                    l1packet.receiverAddress = addressControllingUpdate;
                    l1packet.isMaintenance = true;
                    l1packet.payload = fwp;
                    if (false == exchangePacket(l1packet, false)) {
                        // The unit answered and reported no checksum error, so shrinking the
                        // packet would not help and the whole pass restarts. No answer, or a
                        // checksum error, leads instead to shrinking the payload and resending the
                        // same address range.
                        if (null != lastAckPacket && 
                            false == lastAckPacket.getChecksumErrorFlag()) {
                            logger.addText("Daisy unit is " + addressToBeUpdated.toString() + " replied on data transmission with flags: " + lastAckPacket.getFlagString());
                            startOver = true;
                            displayer.applyProgress(connectionKey, 0, "Starting over");
                        } else {
                            logger.addText("No reply on transmitted data or checksum error. Daisy unit is " + addressToBeUpdated.toString());
                            // Check if we can reduce the packet size and try again.
                            int reduction = maxPayloadPerPacket / 3;
                            if (0 == reduction)
                                reduction = 1;
                            if (maxPayloadPerPacket - reduction < MIN_PAYLOAD_PER_PACKET) {
                                reduction = maxPayloadPerPacket - MIN_PAYLOAD_PER_PACKET;
                            }
                            maxPayloadPerPacket -= reduction;
                            if (0 != reduction) {
                                logger.addText("Reducing payload length by " + reduction + " to " + maxPayloadPerPacket + " bytes.");
                            } else {
                                logger.addText("Starting over.");
                                startOver = true;
                                displayer.applyProgress(connectionKey, 0, "Starting over");
                            }
                        }
                        // currentAddress is unchanged, so the same range is sent again with the
                        // new payload limit.
                        continue;
                    }

                    // Proceed to next lower address that needs update.
                    currentAddress -= firmwareBytesInThisPacket;
                    bytesWrittenSoFar += firmwareBytesInThisPacket;
                    // Writing covers progress 10..99, scaled by bytes written over the precomputed
                    // total.
                    displayer.applyProgress(connectionKey, 10 + 89*bytesWrittenSoFar/bytesToBeWritten, "Writing");
                    // Skips address gaps down to the next present byte. The scan stops at the
                    // minimum address, so the outer loop can end there.
                    while (false == rawFirmwareData.hasAddress(currentAddress) &&
                           currentAddress > rawFirmwareData.getMinAddress()) {
                        --currentAddress;
                    }
                }
            }

            // Exit from update mode, start reprogramming.
            if (false == startOver) {
                setUploadState(UPLOAD_FINISHING);
                L2FWUEnterLeavePacket felp = new L2FWUEnterLeavePacket();
                felp.setUpdateType(FWUUpdateKind.FWUSK_RCCFinish);
                felp.setAddressToUpdate(addressToBeUpdated);
                L1Packet l1packet = new L1Packet();
                l1packet.senderAddress = DaisyAddress.pcAddress();
                l1packet.receiverAddress = addressControllingUpdate;
                l1packet.isMaintenance = true;
                l1packet.payload = felp;
                if (false == exchangePacket(l1packet, false)) {
                    // AVR could have rebooted while finishing, this check may be useless.
                    if (null == lastAckPacket) {
                        endUploadViaDaisy(UPLOAD_FAILURE_TRANSMIT);
                        return;
                    } else {
                        logger.addText("Error while completing update. Starting over. Daisy unit is " + addressToBeUpdated.toString());
                        startOver = true;
                    }
                }
            }

        } while (startOver);

        try {
            leaveMaintenanceMode();
        } catch (IOException ex) {
            logger.addText("Can't leave maintenance mode, packet cannot be transmitted.");
        }

        // The wait follows leaving maintenance mode so that the unit is not addressed again while
        // it reboots.
        waitForUnitToReboot();
        clearTextOnLCDs();
        endUploadViaDaisy(UPLOAD_SUCCESS);
    }


    /**
     * After starting a complete reflash sequence this gives the Daisy MCU
     * a few seconds to reboot and get ready for the next Daisy packet.
     */
    private void waitForUnitToReboot() {
        logger.addText("Giving " + TIME_FOR_UNIT_REBOOT/1000.0 +
                       " seconds time for unit " + addressToBeUpdated.toString() +
                       " to reboot itself.");

        int millisToSleep = TIME_FOR_UNIT_REBOOT;
        while (millisToSleep > 0) {
            displayer.applyProgress(connectionKey, 99, "Waiting for unit reboot");
            sleep(250);
            millisToSleep -= 250;
        }
        logger.addText("Time is up, unit " + addressToBeUpdated.toString() + " must be ready now.");
        displayer.applyProgress(connectionKey, 100, "Update complete");
    }


    protected void endUploadViaDaisy(int uploadState) {
        // Acknowledge delivery is stopped before disconnecting. Observers receive 4 on every end,
        // with the outcome given by uploadState.
        packetManager.subscriptionMemory.unsubscribe(this);
        if (packetManager.isConnected()) {
            try {
                packetManager.disconnect();
            } catch (IOException ex) {
                logger.addText("Can't disconnect packet manager from port");
            }
        }
        setUploadState(uploadState);
        setChanged();
        notifyObservers(Integer.valueOf(4));
    }


    /**
     * Callback for packet manager, interpretation of packets that it sends
     * us.
     *
     * @param l1packet
     */
    @Override
    public void incomingPacket(L1Packet l1packet) {
        // Ignore Daisy-masterpackets.
        if (l1packet.senderAddress.getGlobalPart() == 0x0E) {
            return;
        }
        if (l1packet.payload instanceof L2FWUAckPacket) {
            // Only acknowledgements from the unit controlling the update count. Those from other
            // units are ignored.
            if (l1packet.senderAddress.equals(addressControllingUpdate)) {
                setLastAckPacket((L2FWUAckPacket) l1packet.payload);
                return;
            }
        }
    }


    /**
     * @return The most recent MCU acknowledge, or null if the MCU didn't answer.
     */
    synchronized private L2FWUAckPacket getLastAckPacket() {
        return lastAckPacket;
    }


    /**
     * Callback for incoming packets from the MCU.
     *
     * @param lastAckPacket Acknowledge packet, or null
     */
    synchronized public void setLastAckPacket(L2FWUAckPacket lastAckPacket) {
        this.lastAckPacket = lastAckPacket;
        // Wakes exchangePacket, which waits on this object's monitor for the acknowledgement.
        notify();
    }


    /**
     * Sends a packet with the firmware update payload, meant to encapsulate
     * all communication protocol for packets with payload of type
     * L2FWUPacket. Packets with any other payload are not sent.
     *
     * @param l1packet The packet that shall be transmitted.
     * @param unlimitedAttempts If true it will try sending forever while no
     *                          reply comes from the receiver.
     * @return True if packet was acknowledged without errors, false otherwise.
     */
    public synchronized boolean exchangePacket(L1Packet l1packet, boolean unlimitedAttempts) {
        // Cleared before sending so that an acknowledgement from an earlier exchange cannot be
        // taken as this packet's reply.
        lastAckPacket = null;

        // 8-bit counter, so 0xFF + 1 wraps to 0x00.
        lastSequenceNumberSent = (lastSequenceNumberSent + 1) & 0xFF;

        // The packet needs to be a MCU update packet.
        L2FWUPacket fwp;
        if (l1packet.payload instanceof L2FWUPacket) {
            fwp = (L2FWUPacket) l1packet.payload;
        } else {
            logger.addText("Packet to be sent is not a MCU update packet");
            return false;
        }

        // The number is set once before the retry loop, so resends carry the same sequence number
        // as the first attempt.
        fwp.setSequenceNumber(lastSequenceNumberSent);

        // Three sends with up to 20 s each. With unlimitedAttempts the sending continues until any
        // acknowledgement arrives.
        int attempts = 3;
        do {
            try {
                packetManager.sendPacket(l1packet);
            } catch (IOException ex) {
                logger.addText("Cannot send packet (I/O error): " + ex.getMessage());
                return false;
            }

            try {
                // wait releases the monitor, which lets setLastAckPacket store the reply and
                // notify. The wait may also end on timeout or a spurious wakeup, and the null
                // check below covers both.
                wait(20000);
            } catch (InterruptedException ex) {
            }

            --attempts;
        } while ((null == lastAckPacket) && (attempts > 0 || unlimitedAttempts));

        if (null == lastAckPacket) {
            logger.addText("Timeout, no reply on packet " + lastSequenceNumberSent);
            return false;
        }

        // An acknowledgement is accepted only for the packet just sent. A reply to an older
        // sequence number counts as failure.
        if (lastSequenceNumberSent != lastAckPacket.getSequenceNumber()) {
            logger.addText("Packet sequence error! Expected " + lastSequenceNumberSent +
                           ", received " + lastAckPacket.getSequenceNumber() + ".");
            return false;
        }

        // The sequence number matched, but the unit did not set its acknowledge flag.
        if (false == lastAckPacket.getAckFlag()) {
            logger.addText("Controlling MCU reports flags: " + lastAckPacket.getFlagString());
            return false;
        }

        return true;
    }


    protected void enterMaintenanceMode() throws IOException {
        L1Packet l1packet = L2CommunicationControlPacket.createEnterMaintenancePacket(DaisyAddress.pcAddress());
        packetManager.sendPacket(l1packet);
    }


    protected void leaveMaintenanceMode() throws IOException {
        L1Packet l1packet = L2CommunicationControlPacket.createLeaveMaintenancePacket(DaisyAddress.pcAddress());
        packetManager.sendPacket(l1packet);
    }


    /**
     * Displays a text on the LCD of the unit that controls the modification
     * of the RCC, and the one being updated. If both are one and the same,
     * only one LCD is used.
     *
     * @param textDeviceControllingUpdate
     * @param textDeviceBeingUpdated
     */
    private void displayTextOnLCDs(String textDeviceControllingUpdate, String textDeviceBeingUpdated) {
        displayTextOnLCD(addressToBeUpdated.getGlobalPart(), textDeviceBeingUpdated);
        // If both addresses share the global part they have one LCD, so only the text for the unit
        // being updated is shown.
        if (addressControllingUpdate.getGlobalPart() != addressToBeUpdated.getGlobalPart()) {
            displayTextOnLCD(addressControllingUpdate.getGlobalPart(), textDeviceControllingUpdate);
        }
    }


    private void displayTextOnLCD(int global, String text) {
        L2TextDisplayPacket tdp = new L2TextDisplayPacket();
        tdp.setText(text);
        L1Packet l1packet = new L1Packet();
        l1packet.senderAddress = DaisyAddress.pcAddress();
        // The LCD is addressed with local part 1 of the given global part.
        l1packet.receiverAddress = new DaisyAddress(global, 1);
        l1packet.isMaintenance = true;
        l1packet.payload = tdp;
        try {
            packetManager.sendPacket(l1packet);
        } catch (IOException ex) {
        }
    }


    private void clearTextOnLCDs() {
        // Same rule as displayTextOnLCDs: one LCD is cleared when both global parts match.
        clearTextOnLCD(addressToBeUpdated.getGlobalPart());
        if (addressControllingUpdate.getGlobalPart() != addressToBeUpdated.getGlobalPart()) {
            clearTextOnLCD(addressControllingUpdate.getGlobalPart());
        }
    }

    private void clearTextOnLCD(int global) {
        L2TextClearPacket tdp = new L2TextClearPacket();
        L1Packet l1packet = new L1Packet();
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = new DaisyAddress(global, 1);
        l1packet.isMaintenance = true;
        l1packet.payload = tdp;
        try {
            packetManager.sendPacket(l1packet);
        } catch (IOException ex) {
        }
    }


    private void resetMCU(DaisyAddress addressToBeUpdated) {
        L2CommunicationControlPacket l2packet = new L2CommunicationControlPacket();
        l2packet.setSoftResetCmdFlag(true);
        L1Packet l1packet = new L1Packet();
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = addressToBeUpdated;
        l1packet.isMaintenance = true;
        // Sent as broadcast with addressToBeUpdated as receiver.
        l1packet.isBroadcast = true;
        l1packet.payload = l2packet;
        try {
            packetManager.sendPacket(l1packet);
        } catch (IOException ex) {
            logger.addText("Cannot send reset packet to MCU");
        }
    }

}
