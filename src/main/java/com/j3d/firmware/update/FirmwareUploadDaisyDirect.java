/*
 * Uploads the firmware image in rawFirmwareData to one daisy unit through that device's packet
 * manager, along one of two routes that the constructor picks from the unit's address and the
 * chain. The packet route connects in daisy mode, puts the units into maintenance mode and sends
 * sequence-numbered FWU packets to a controlling unit. For each packet, exchangePacket blocks
 * until incomingPacket hands over the matching ack through the shared lastAckPacket field and
 * notify. The byte route resets the unit, switches the port to raw mode and runs a byte-by-byte
 * handshake: synchronize, enter RCC update, clear pages, write blocks, finish. Both routes report
 * progress to the displayer under connectionKey, wait a fixed time for the reboot, then set the
 * final state and notify observers through their own end method.
 */
package com.j3d.firmware.update;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level1.L1Utilities;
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
import com.j3d.filetype.BulkData;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.IOException;

/** This class is used when a firmware upload to a daisy unit is performed
  * directly via the packet manager of the daisy device.
  *
  */
public class FirmwareUploadDaisyDirect extends
                                        FirmwareUploadToUnit<DaisyUnitDescriptor>
                                        implements L2Interpreter
{

    //========================================================================//
    //                                                                        //
    // Variables and associated get and set methods                           //
    //                                                                        //
    //========================================================================//

    /** Indicates whether updates via daisy packets or via the byte-oriented
      * protocol should be used
      */
    private boolean                 updateViaDaisyPackets;

    /** The daisy address of the unit that controls the update */
    private DaisyAddress            addressControllingUpdate;

    /** The daisy address of the unit to be updated */
    private DaisyAddress            addressToBeUpdated;
    
    /** The packet manager that handles communication between the uploader
      * and the port.
      */
    private PacketManager           packetManager;

    /** The units connection key */
    private String                  connectionKey;

    /** The sequence number of the last FWU packet transmitted.
      */
    private int                     lastSequenceNumberSent;

    /** The last ack packet received from the remote daisy unit that controls
      * the update.
      */
    private L2FWUAckPacket          lastAckPacket;

    /** The object that displays the upload progress */
    private FirmwareUpdateProcessDisplayer displayer;
    
    //------------------------------------------------------------------------//

    /**
     * @param logger instance of text logger to display errormessages
     * @param unitToBeUpdated {@link DaisyUnitDescriptor} of the slave
     * @param displayer the object that displays the upload progress
     */
    public FirmwareUploadDaisyDirect(TextLogger logger,
                                     DaisyUnitDescriptor unitToBeUpdated,
                                     FirmwareUpdateProcessDisplayer displayer)
    {
        // Chooses the route. A unit with local part 1 needs a controlling unit on a later global
        // address, so the loop probes the chain from global+1 up to 13 and falls back to the byte
        // protocol when no device is found. Example: unit (3,1) with a device at global 4 is
        // controlled by (4,1); if the first device found is at global 6, the route stays on daisy
        // packets but the controlling address is left invalid. Any other local part is controlled
        // by local 1 on its own global address, so (3,2) is controlled by (3,1).
        super(logger,unitToBeUpdated);
        this.displayer = displayer;
        updateViaDaisyPackets = true;
        addressControllingUpdate = DaisyAddress.invalidAddress();
        DaisyUnitDescriptor   dud = unitToBeUpdated;
        addressToBeUpdated = dud.getDaisyAddress();
        packetManager = dud.getDaisyDevice().getPacketManager();
        if      (1 == addressToBeUpdated.getLocalPart())
        {
            DaisyDeviceChain  chain = dud.getDaisyDevice().getChain();
            int                       globalAddressControllingUpdate
                = addressToBeUpdated.getGlobalPart() + 1;
            // The loop body is empty; the condition both tests and advances the probe. For global
            // 13 the probe starts at 14. The result is then 14 if a device is found there, or 15
            // if not, and either way the byte protocol is chosen below.
            while ((null == chain.findDevice(globalAddressControllingUpdate))
                &&
                   (14 > ++globalAddressControllingUpdate)
                );
            // A value of 14 or more means no device was found on any probed global address below
            // 14.
            if (14 <= globalAddressControllingUpdate)
            {
                updateViaDaisyPackets = false;
            }
            else
            {
                updateViaDaisyPackets = true;
                if (globalAddressControllingUpdate
                    ==
                    addressToBeUpdated.getGlobalPart() + 1
                   )
                {
                    // The unit that controls the update must reside on the
                    // next global address and have local address 1.
                    addressControllingUpdate
                        = new DaisyAddress(globalAddressControllingUpdate,1);
                }
                else
                {
                    System.err.println
                            ("Cannot update directly, "
                             +
                             "we have no direct route to it"
                            );
                    addressControllingUpdate
                        = DaisyAddress.invalidAddress();
                }
            }
        }
        else
        {
            updateViaDaisyPackets = true;
            addressControllingUpdate
                = new DaisyAddress
                        (addressToBeUpdated.getGlobalPart()
                        ,
                        1
                        );
        }
        // This key identifies the unit in every applyProgress call of both routes; isOk rejects an
        // empty key.
        connectionKey = this.unitToBeUpdated.getDevice().getConnectionKey();
    } // FirmwareUploadDaisyDirect::FirmwareUploadDaisyDirect(TextLogger,DaisyUnitDescriptor,FirmwareUpdateProcessDisplayer)

    //------------------------------------------------------------------------//

    @Override
    public boolean isOk()
    {
        // Every check must pass: the base class state, the shared daisy firmware checks on unit,
        // file format and raw data, a packet manager taken from the device, and a non-empty
        // connection key. The first failing check returns false.
        if (!super.isOk())
        {
            return(false);
        }
        if (!FirmwareUploadDaisy.isOk(unitToBeUpdated,
                                      fileFormat,
                                      rawFirmwareData))
        {
            return(false);
        }
        if (null == packetManager)
        {
            return(false);
        }
        if (connectionKey.isEmpty())
        {
            return(false);
        }
        return(true);
    } // FirmwareUploadDaisyDirect::isOk()

    //========================================================================//
    //                                                                        //
    // Implementation of the methods in the super class for updating          //
    //                                                                        //
    //========================================================================//

    @Override
    protected void setUploadRunnable()
    {
        // Holds the same dispatch as startUpload, so whoever runs this runnable gets exactly one
        // of the two routes. Each route ends through its own end method, which sets the final
        // state.
        uploadRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (null == packetManager)
                {
                    System.err.println("Internal error: No packet manager");
                    return;
                }
                if (updateViaDaisyPackets)
                {
                    updateRCCViaDaisy();
                }
                else
                {
                    updateRCCViaByteBasedProtocol();
                }
            } // Runnable::run()
        };
    } // FirmwareUploadDaisyDirect::setUploadRunnable()
    
    //------------------------------------------------------------------------//

    @Override
    public void startUpload() 
    {
        // Runs the chosen route directly on the calling thread and returns only after it has ended
        // and set its final upload state.
        if (null == packetManager)
        {
            System.err.println("Internal error: No packet manager");
            return;
        }
        if (updateViaDaisyPackets)
        {
            updateRCCViaDaisy();
        }
        else
        {
            updateRCCViaByteBasedProtocol();
        }
    } // FirmwareUploadDaisyDirect::startUpload()

    //========================================================================//
    //                                                                        //
    // Implementation of the methods to upload a firmware via daisy chain     //
    //                                                                        //
    //========================================================================//

    /** The time in milliseconds that is given to the updated unit to reboot
      * itself.
      */
    private final int           TIME_FOR_UNIT_REBOOT                    = 15000;

    /** The minimum of payload length that has to be supported by each MCU. The
      * implementation will not reduce the payload per packet to a size that is
      * less than 16 bytes (and this is regardless of what the chain reports as
      * possible).
      */
    private final int           MIN_PAYLOAD_PER_PACKET                  =16;

    /**
     * Drives the packet route in order: connect, subscribe to acks, fix the payload size, enter
     * maintenance mode, show LCD texts, send the enter-RCC-update packet, then run erase, write
     * and finish passes until one completes or eight start-overs are reached. Each FWU packet goes
     * to addressControllingUpdate through exchangePacket, which relies on the ack subscription
     * made here to learn of replies. Every failure exit ends through endUploadViaDaisy, directly
     * or through abortUploadViaDaisy, which also drops the subscription and disconnects.
     */
    private void updateRCCViaDaisy()
    {
        // Upload states used in this class: UPLOAD_CONNECTING, UPLOAD_ERASING, UPLOAD_RUNNING while
        // writing, UPLOAD_FINISHING, UPLOAD_SUCCESS, and the UPLOAD_FAILURE_ states on failure.
        setUploadState(UPLOAD_CONNECTING);
        //----- Connect packet manager to the port ---------------------------//
        try
        {
            // The subscription, the maintenance packets and every exchange below use this
            // connection. A failed connect ends with UPLOAD_FAILURE_CONNECT before anything is
            // sent.
            packetManager.connect(PacketManager.OperationModeEnum.DAISY_MODE);
        }
        catch (IOException ex)
        {
            endUploadViaDaisy(UPLOAD_FAILURE_CONNECT);
            logger.addText("Packet manager can't connect to port");
            return;
        }
        //----- Register as an observer of ack packets -----------------------//
        packetManager.subscriptionMemory.subscribe(this, L2FWUAckPacket.class);       
        //----- Get the max. transmission unit (MTU) from the DeviceChain ---//
        int                maxPayloadPerPacket               =16;
        // The chain reports the largest payload toward the updated unit. A smaller report is
        // raised to MIN_PAYLOAD_PER_PACKET, so a report of 10 becomes 16. The size may later
        // shrink after failed writes, but the reduction rule below keeps it at 16 or more.
        DaisyUnitDescriptor dud;
        dud = unitToBeUpdated;
        DaisyDeviceChain  chain = dud.getDaisyDevice().getChain();
        maxPayloadPerPacket
        = chain.getMaxPacketSize(dud.getDaisyAddress(),
                                 true);
        if (MIN_PAYLOAD_PER_PACKET > maxPayloadPerPacket)
        {
            maxPayloadPerPacket = MIN_PAYLOAD_PER_PACKET;
        }
        //----- Enter maintenance mode (the packet is sent twice) ------------//
        try
        {
            // If either of the two sends fails, the upload ends with UPLOAD_FAILURE_CONNECT before
            // any update packet is sent.
            enterMaintenanceMode();
            enterMaintenanceMode();
        }
        catch (IOException ex)
        {
            endUploadViaDaisy(UPLOAD_FAILURE_CONNECT);
            logger.addText("Can't enter maintenance mode, packet cannot be transmitted.");
            return;
        }
        // Waits one second after the second maintenance packet before any LCD text or FWU packet
        // is sent.
        sleep(1000);
        //----- Initialize daisy unit to be updated ---
        displayTextOnLCDs("Controlling update (RCC) of "
                          +
                          unitToBeUpdated.toString(),
                          unitToBeUpdated.toString()
                          +
                          " is being updated (RCC)"
                         );
        //----- Start to control the update sequence on the remote unit ------//
        lastSequenceNumberSent = 0;
        // The counter was just reset to 0 and exchangePacket increments it before stamping, so
        // this enter packet carries sequence number 1. It goes from the PC to the controlling
        // unit, with the updated unit's address inside the payload. Every later FWU packet in this
        // method uses the same maintenance-flagged frame.
        L2FWUEnterLeavePacket             felp;
        felp = new L2FWUEnterLeavePacket();
        felp.setUpdateType(FWUUpdateKind.FWUSK_EnterRCCUpdate);
        felp.setAddressToUpdate(addressToBeUpdated);
        L1Packet              l1packet;
        l1packet = new L1Packet();
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = addressControllingUpdate;
        l1packet.isMaintenance = true;
        l1packet.payload = felp;
        // Failure to enter RCC update on the controlling unit ends the upload with
        // UPLOAD_FAILURE_TRANSMIT, after leaving maintenance mode.
        if (false == exchangePacket(l1packet,false))
        {
            abortUploadViaDaisy(UPLOAD_FAILURE_TRANSMIT);
            return;
        }
        //----- Update the firmware ------------------------------------------//
        boolean         startOver;
        // startOver marks a pass that has to be repeated from the erase step; restartCount counts
        // these repeats across the whole job.
        startOver = false;
        int             restartCount;
        restartCount = 0;
        do
        {
            if (startOver)
            {
                // The pre-increment counts this repeat before the test. So the first pass plus
                // seven repeats may run, and the eighth request to start over aborts after leaving
                // maintenance mode.
                if (8 <= ++restartCount)
                {
                    logger.addText("Tried "
                                                  +
                                                  restartCount
                                                  +
                                                  " times to update unit "
                                                  +
                                                  addressToBeUpdated.toString()
                                                  +
                                                  ", giving up."
                                                 );
                    abortUploadViaDaisy(UPLOAD_FAILURE_TRANSMIT);
                    return;
                }
                startOver = false;
            }
            //----- Write the modifications to flash --------------------------//
            int         firstBlock
                = rawFirmwareData.getMinAddress() >> 9;
            // Flash is handled in 512-byte blocks, a shift by 9 being a division by 512. Example:
            // data from 4096 to 5119 gives firstBlock 8 and lastBlock (5119+511)>>9 = 10. Block 10
            // holds no firmware address, so the check below skips it.
            int         lastBlock
                = (rawFirmwareData.getMaxAddress() + 511) >> 9;
            setUploadState(UPLOAD_ERASING);
            for (int blockNr = firstBlock;
                 ((blockNr <= lastBlock) && (!startOver));
                 blockNr++)
            {
                //----- Check whether block has to be written ------------------//
                boolean     modified;
                modified = false;
                // Scans the block's 512 addresses and stops at the first populated one. Only
                // blocks that hold at least one firmware byte are cleared.
                for (int offset = 0; ((offset < 512) && (!modified)); offset++)
                {
                    modified
                        = rawFirmwareData.hasAddress(512 * blockNr + offset);
                }
                if (modified)
                {
                    //----- Clear RCC page -------------------------------------//
                    L2FWUClearRCCPagePacket   fcpp;
                    fcpp = new L2FWUClearRCCPagePacket();
                    fcpp.setAddressToUpdate(addressToBeUpdated);
                    fcpp.setPageNumber(blockNr);
                    //---
                    L1Packet              l1packet1;
                    l1packet1 = new L1Packet();
                    l1packet1.senderAddress = DaisyAddress.pcAddress();
                    l1packet1.receiverAddress = addressControllingUpdate;
                    l1packet1.isMaintenance = true;
                    l1packet1.payload = fcpp;
                    // A failed clear marks the pass for a restart. The for condition then stops
                    // erasing, and the write and finish sections are skipped by their own
                    // startOver checks.
                    if (false == exchangePacket(l1packet1,false))
                    {
                        logger.addText
                        ("Timeout while erasing flash page. Starting over. "
                         +
                         "Daisy unit is "
                         +
                         addressToBeUpdated.toString()
                        );
                        startOver = true;
                        displayer.applyProgress(connectionKey,0,"Starting over");
                    }
                    else
                    {
                        // Erase progress stays below 10: with blocks 8 to 10, block 9 reports
                        // (9-8)*10/3 = 3.
                        displayer.applyProgress(connectionKey,
                                   (blockNr - firstBlock)*10/(lastBlock - firstBlock + 1),
                                   "Erasing");
                    }
                }
            }
            // Counts populated addresses below the maximum, starting from 1, so the progress
            // division in the write loop never divides by zero.
            int         bytesToBeWritten;
            bytesToBeWritten = 1;
            for (int addr = rawFirmwareData.getMinAddress();
                 addr < rawFirmwareData.getMaxAddress();
                 addr++)
            {
                if (rawFirmwareData.hasAddress(addr))
                {
                  bytesToBeWritten++;
                }
            }
            if (!startOver)
            {
              int               currentAddress;
              // Writing runs from the highest address downward. Each packet carries one contiguous
              // run of populated addresses that ends at currentAddress.
              currentAddress = rawFirmwareData.getMaxAddress();
              int bytesWrittenSoFar;
              bytesWrittenSoFar = 0;
              setUploadState(UPLOAD_RUNNING);
              while ((currentAddress >= rawFirmwareData.getMinAddress()) 
                   &&
                   (!startOver)
                  )
              {
                  //----- Collect data to send in next packet ---------------------//
                  int         firmwareBytesInThisPacket;
                  firmwareBytesInThisPacket = 0;
                  // Counts populated addresses going down from currentAddress, up to
                  // maxPayloadPerPacket. Example: currentAddress 5119, all addresses present and a
                  // payload of 32 give a count of 32, so the packet starts at 5119-32+1 = 5088.
                  while (rawFirmwareData.hasAddress(currentAddress
                                                          -
                                                          firmwareBytesInThisPacket
                                                          )
                              &&
                              (firmwareBytesInThisPacket < maxPayloadPerPacket)
                        )
                {
                    firmwareBytesInThisPacket++;
                }
                int         packetDataStartAddress;
                packetDataStartAddress
                = currentAddress - firmwareBytesInThisPacket + 1;
                //----- Prepare the firmware packet ------------------------------//
                L2FWUWriteRCCPacket       fwp;
                fwp = new L2FWUWriteRCCPacket();
                fwp.setAddressToUpdate(addressToBeUpdated);
                fwp.setBlockLength(firmwareBytesInThisPacket);
                fwp.setStartAddress(packetDataStartAddress);
                // Payload position i receives the byte at packetDataStartAddress+i. Filling from
                // the top down gives the same payload as filling upward.
                for (int count = firmwareBytesInThisPacket - 1;
                         count >= 0; count--
                    )
                {
                    fwp.setPayloadByte(count,
                                       rawFirmwareData.getByte(packetDataStartAddress
                                                                    +
                                                                    count)
                                      );
                }
                //----- Send packet and wait for ack ------------------------------//
                L1Packet              l1packet1;
                l1packet1 = new L1Packet();
                l1packet1.senderAddress = DaisyAddress.pcAddress();
                l1packet1.receiverAddress = addressControllingUpdate;
                l1packet1.isMaintenance = true;
                l1packet1.payload = fwp;
                // exchangePacket clears lastAckPacket before sending, so its value tells the
                // failures apart. An ack without a checksum error, for example with a wrong
                // sequence number or without the ack flag, restarts the pass. No ack at all, or a
                // checksum error, shrinks the payload instead, and the same address is retried
                // because currentAddress is unchanged.
                if (false == exchangePacket(l1packet1,false))
                {
                    if ((null != lastAckPacket)
                        &&
                        (!lastAckPacket.getChecksumErrorFlag())
                       )
                    {
                        logger.addText("Daisy unit is "
                                                      +
                                                      addressToBeUpdated.toString()
                                                      +
                                                      " replied on data transmission "
                                                      +
                                                      "with flags: "
                                                      +
                                                      lastAckPacket.getFlagString()
                                                     );
                        startOver = true;
                        displayer.applyProgress(connectionKey,0,"Starting over");
                    }
                    else
                    {
                        logger.addText("No reply on transmitted data or checksum "
                                                      +
                                                      "error. Daisy unit is "
                                                      +
                                                      addressToBeUpdated.toString()
                                                     );
                        int         reduction;
                        // Shrinks by a third but not below MIN_PAYLOAD_PER_PACKET. Example: 48
                        // becomes 32, then 22, then 16, because a reduction of 7 would leave 15
                        // and is cut to 6. At 16 the reduction becomes 0 and the pass starts over.
                        // The reduced size stays in effect for later packets and later passes.
                        reduction = maxPayloadPerPacket / 3;
                        if (0 == reduction)
                        {
                            reduction = 1;
                        }
                        if (maxPayloadPerPacket - reduction
                            <
                            MIN_PAYLOAD_PER_PACKET
                           )
                        {
                            reduction
                                = maxPayloadPerPacket - MIN_PAYLOAD_PER_PACKET;
                        }
                        maxPayloadPerPacket = maxPayloadPerPacket - reduction;
                        if (0 != reduction)
                        {
                            logger.addText("Reducing payload length by "
                                                  +
                                                  reduction
                                                  +
                                                  " to "
                                                  +
                                                  maxPayloadPerPacket
                                                  +
                                                  " bytes."
                                                 );
                        }
                        else
                        {
                            logger.addText("Starting over.");
                            startOver = true;
                            displayer.applyProgress(connectionKey,0,"Starting over");
                        }
                    }
                }
                else
                {
                    // On success, currentAddress moves below the bytes just written and then skips
                    // empty addresses downward, stopping at getMinAddress. Once the lowest run is
                    // written, currentAddress falls below the minimum and the write loop ends.
                    // Progress runs from 10 toward 99: 1000 bytes written of 2001 give 10 +
                    // 1000*89/2001 = 54.
                    currentAddress = currentAddress - firmwareBytesInThisPacket;
                    bytesWrittenSoFar = bytesWrittenSoFar + firmwareBytesInThisPacket;
                    displayer.applyProgress(connectionKey,
                                (10 + bytesWrittenSoFar*89/bytesToBeWritten),
                                "Writing");
                    while ((!rawFirmwareData.hasAddress(currentAddress))
                           &&
                           (currentAddress > rawFirmwareData.getMinAddress())
                          )
                    {
                        currentAddress = currentAddress - 1;
                    }
                }
              }
            }
            //----- Send the finish packet -----------------------------------//
            if (!startOver)
            {
                // The finish packet closes the RCC update on the controlling unit. No ack at all
                // aborts the job. An ack with a wrong sequence number or without the ack flag
                // sends the job back to the erase step.
                setUploadState(UPLOAD_FINISHING);
                //---
                L2FWUEnterLeavePacket     felp2;
                felp2 = new L2FWUEnterLeavePacket();
                felp2.setUpdateType(FWUUpdateKind.FWUSK_RCCFinish);
                felp2.setAddressToUpdate(addressToBeUpdated);
                L1Packet              l1packet2;
                l1packet2 = new L1Packet();
                l1packet2.senderAddress = DaisyAddress.pcAddress();
                l1packet2.receiverAddress = addressControllingUpdate;
                l1packet2.isMaintenance = true;
                l1packet2.payload = felp2;
                if (false == exchangePacket(l1packet2,false))
                {
                    if (null == lastAckPacket)
                    {
                        abortUploadViaDaisy(UPLOAD_FAILURE_TRANSMIT);
                        return;
                    }
                    logger.addText("Error while completing update. Starting over. "
                                                  +
                                                  "Daisy unit is "
                                                  +
                                                  addressToBeUpdated.toString()
                                                 );
                    startOver = true;
                }
            }
        }
        while (startOver);
        //----- Leave maintenance mode and wait for the MCU reboot -----------//
        try
        {
            // Reached only after a pass has finished without startOver. A failed leave packet is
            // logged, but the job still waits for the reboot, clears the texts and ends as
            // UPLOAD_SUCCESS.
            leaveMaintenanceMode();
        } catch (IOException ex)
        {
            logger.addText("Can't leave maintenance mode, packet cannot be transmitted.");
        }
        waitForUnitToReboot();
        clearTextOnLCDs();
        // UPLOAD_SUCCESS is reported once the loop exits. That happens only after a finish packet
        // was acknowledged.
        endUploadViaDaisy(UPLOAD_SUCCESS);
    } // FirmwareUploadDaisyDirect::updateRCCViaDaisy()
    
    //------------------------------------------------------------------------//
    
    private void abortUploadViaDaisy(int uploadState)
    {
        // Used once the units may already be in maintenance mode. It tries to take them out,
        // clears the LCD texts, then ends with the given state. Failures that happen before
        // maintenance mode call endUploadViaDaisy directly instead.
        try
        {
            leaveMaintenanceMode();
        }
        catch (IOException ex)
        {
            logger.addText("Can't leave maintenance mode, packet cannot be transmitted.");
        }
        clearTextOnLCDs();
        endUploadViaDaisy(uploadState);
    } // FirmwareUploadDaisyDirect::abortUploadViaDaisy(int)

    //------------------------------------------------------------------------//

    private void waitForUnitToReboot()
    {
        // ----- The updating unit has to reboot itself -------------------//
        logger.addText
            (
            "Giving "
            +
            (((double) TIME_FOR_UNIT_REBOOT)/1000.0)
            +
            " seconds time for unit "
            +
            addressToBeUpdated.toString()
            +
            " to reboot itself."
            );
        // Sleeps in 250 ms steps and reports progress 99 at each one: 15000/250 = 60 steps. The
        // log line shows 15.0 seconds. Both routes call this before their end method, and progress
        // 100 is reported only after the full wait.
        int millisToSleep;
        millisToSleep = TIME_FOR_UNIT_REBOOT;
        while (0 < millisToSleep)
        {
            displayer.applyProgress(connectionKey, 99, "Waiting for unit reboot");
            sleep(250);
            millisToSleep = millisToSleep - 250;
        }
        logger.addText
            (
            "Time is up, unit "
            +
            addressToBeUpdated.toString()
            +
            " must be ready now."
            );
        displayer.applyProgress(connectionKey, 100, "Update complete");
    } // FirmwareUploadDaisyDirect::waitForUnitToReboot()
    
    //------------------------------------------------------------------------//

    /** Ends the upload process. Unsubscribes from ack packets and disconnects
      * the packet manager.
      * @param uploadState ends the firmware upload with this state: 2 for ok,
      *        negative values for errors.
      */
    protected void endUploadViaDaisy(int uploadState)
    {
        //----- Unsubscribe us as observer of ack packets --------------------//
        packetManager.subscriptionMemory.unsubscribe(this);
        //----- Disconnect from port -----------------------------------------//
        if (packetManager.isConnected())
        {
            // The ack subscription is dropped first, so no later ack reaches this object. The
            // disconnect runs only when the manager is connected, which lets the failed-connect
            // path end here as well.
            try
            {
                packetManager.disconnect();
            }
            catch (IOException ex)
            {
                logger.addText("Can't disconnect packet manager from port");
            }
        }
        // The final state is set before observers are told, so an observer that reads the state on
        // the notification sees the final value.
        setUploadState(uploadState);
        //----- Inform observers of end of upload process --------------------//
        setChanged();
        notifyObservers(Integer.valueOf(4));
    } // FirmwareUploadDaisyDirect::endUploadViaDaisy(int)

    //------------------------------------------------------------------------//

    //========================================================================//
    //                                                                        //
    // Implementation of the L2Interpreter interface                          //
    //                                                                        //
    //========================================================================//

    @Override
    public void incomingPacket(L1Packet l1packet)
    {
        // Packets from global address 14 are ignored.
        if (l1packet.senderAddress.getGlobalPart() == 14)
        {
            return;
        }
        // Keeps only ack payloads whose sender is the controlling unit, so an exchange cannot be
        // completed by an ack from another unit. The payload is handed over through
        // setLastAckPacket, which wakes the thread waiting in exchangePacket.
        if      (l1packet.payload instanceof L2FWUAckPacket)
        {
            if (l1packet.senderAddress.equals(addressControllingUpdate))
            {
                setLastAckPacket((L2FWUAckPacket) l1packet.payload);
            }
        }
    } // FirmwareUploadDaisyDirect::incomingPacket(L1Packet)

    //------------------------------------------------------------------------//

    /** A synchronized method that returns the {@link #lastAckPacket}.
      * @return the last received ack packet
      */
    private synchronized L2FWUAckPacket getLastAckPacket()
    {
        // Takes the same lock as exchangePacket and setLastAckPacket, so it returns the value
        // those methods last stored.
        return(lastAckPacket);
    } // FirmwareUploadDaisyDirect::getLastAckPacket()
    
    //------------------------------------------------------------------------//

    /** A synchronized method that sets the {@link #lastAckPacket} and notifies
      * a thread sleeping due to a wait() statement.
      * @param lastAckPacket the last received ack packet
      */
    public synchronized void setLastAckPacket(L2FWUAckPacket
                                              lastAckPacket
                                             )
    {
        // exchangePacket holds this lock except while it waits, so an ack is stored either during
        // that wait or between exchanges. In the second case the next exchange clears it before
        // sending. notify wakes the waiting exchange, which then checks lastAckPacket.
        this.lastAckPacket = lastAckPacket;
        notify();
    } // FirmwareUploadDaisyDirect::setLastAckPacket(L2FWUAckPacket)

    //------------------------------------------------------------------------//

    /** Sends the payload of a packet and waits for ack from remote daisy unit.
      * This method will try a maximum of three times to send the packet and
      * then return with an error state.
      * @param l1packet the packet to be transmitted
      * @param unlimitedAttempts if this flag is set to true then the number of
      *         retries is not limited. Else this method tries up to
      *         a certain number of times before stopping.
      * @return true if a reply was received without error flags and indicating
      *         reply for the requested sequence number, false else.
      */
    public synchronized boolean exchangePacket(L1Packet  l1packet,
                                               boolean   unlimitedAttempts
                                              )
    {
        // Clearing lastAckPacket first means that any non-null value seen later arrived after this
        // call began. The counter wraps at 256, so 255 is followed by 0. After the reset to 0 in
        // updateRCCViaDaisy, the enter packet gets 1 and the first clear-page packet gets 2.
        lastAckPacket = null;
        lastSequenceNumberSent = (lastSequenceNumberSent + 1)%256;
        if (!( l1packet.payload instanceof L2FWUPacket))
        {
            logger.addText("Packet to be sent is not a MCU update packet");
            return(false);
        }
        ((L2FWUPacket) l1packet.payload).setSequenceNumber(lastSequenceNumberSent);
        int             attempts;
        attempts = 3;
        // Makes three sends, each followed by up to 20 s of waiting, unless unlimitedAttempts is
        // set. An interrupt or a wake without an ack still uses up one attempt. The same packet
        // object is resent with its sequence number unchanged, and an I/O error returns false at
        // once.
        do
        {
            try
            {
                packetManager.sendPacket(l1packet);
            }
            catch (IOException ex)
            {
                logger.addText("Cannot send packet (I/O error): "
                                              +
                                              ex.getMessage()
                                             );
                return(false);
            }
            try
            {
                wait(20000);
            }
            catch (InterruptedException ex)
            {
                // Nothing to do here!
            }
            attempts--;
        }
        while ((null == lastAckPacket)
               &&
               ((0 < attempts) || unlimitedAttempts)
              );
        if (null == lastAckPacket)
        {
            logger.addText("Timeout, no reply on packet " + lastSequenceNumberSent);
            return(false);
        }
        // An arrived ack must carry the number just sent and have its ack flag set. If either
        // check fails, false is returned while lastAckPacket stays set, and updateRCCViaDaisy
        // inspects it to choose its reaction.
        if (lastSequenceNumberSent
            !=
            lastAckPacket.getSequenceNumber()
           )
        {
            logger.addText("Packet sequence error! Expected "
                                          +
                                          lastSequenceNumberSent
                                          +
                                          ", received "
                                          +
                                          lastAckPacket.getSequenceNumber()
                                          +
                                          "."
                                         );
            return(false);
        }
        if (false == lastAckPacket.getAckFlag())
        {
            logger.addText("Controlling MCU reports flags: "
                                          +
                                          lastAckPacket.getFlagString()
                                         );
            return(false);
        }
        return(true);
    }// FirmwareUploadDaisyDirect::exchangePacket(L1Packet,boolean)

    //========================================================================//
    //                                                                        //
    // Implementation of the methods to upload a firmware via byte-oriented   //
    //  update protocol                                                       //
    //                                                                        //
    //========================================================================//

    private static final byte UC_STOP                = -18;
    /**
     * Byte codes of the raw-mode protocol, sent one at a time. sendByteToSlave masks negative
     * constants to their 8-bit form on the wire, and semanticsToString maps codes back to these
     * names for log text.
     */
    private static final byte UC_INVALID_ADDRESS     = -11;
    
    private static final byte UC_ASK_FOR_UPLOAD      = 11;

    private static final byte UC_RQT_UPLOAD_MODE_1   = 13;
    private static final byte UC_ACK_UPLOAD_MODE_1   = 19;

    private static final byte UC_RQT_UPLOAD_MODE_2   = 109;
    private static final byte UC_ACK_UPLOAD_MODE_2   = 112;

    private static final byte UC_RQT_UPLOAD_MODE_3   = 115;
    private static final byte UC_ACK_UPLOAD_MODE_3   = 118;

    private static final byte UC_RQT_BOOTSTRAP       = 21;
    private static final byte UC_ACK_BOOTSTRAP       = 25;

    private static final byte UC_RQT_RIG_CONTROL     = 28;
    private static final byte UC_ACK_RIG_CONTROL     = 31;

    private static final byte UC_RQT_CLEAR_FLASH     = 35;
    private static final byte UC_ACK_CLEAR_FLASH     = 37;

    private static final byte UC_RQT_WRITE_FLASH     = 41;
    private static final byte UC_ACK_WRITE_FLASH     = 44;

    private static final byte UC_RQT_FINISH          = 47;
    private static final byte UC_ACK_FINISH          = 49;

    private static final byte UC_KEY_FINISH_1        = 52;
    private static final byte UC_KEY_FINISH_2        = 97;
    private static final byte UC_KEY_FINISH_3        = -51;
    private static final byte UC_RDY_FINISH          = 55;

    private static final byte UC_KEY_CLEAR_FLASH_1   = 58;
    private static final byte UC_ACK_CLEAR_FLASH_2   = 61;
    private static final byte UC_KEY_CLEAR_FLASH_2   = 106;
    private static final byte UC_ACK_CLEAR_FLASH_1   = 79;
    private static final byte UC_RDY_CLEAR_FLASH     = 69;

    private static final byte UC_WRITE_CHKSUM_VALID_1= 73;
    private static final byte UC_WRITE_CHKSUM_VALID_2= 76;
    private static final byte UC_RDY_WRITE_FLASH     = 81;

    private static final byte UC_COPY_BOOTSTRAP_RDY  = 84;
    private static final byte UC_RQT_BOOTSTRAP_DATA  = 87;
    private static final byte UC_ACK_BOOTSTRAP_DATA  = 90;
    private static final byte UC_LENGTH_OK           = 93;
    private static final byte UC_DELETE_PAGES_READY  = 100;
    private static final byte UC_BOOTSTRAP_CHECKSUM_OK=103;
    private static final byte UC_KEY_UPLOAD_DONE_1   = -95;
    private static final byte UC_KEY_UPLOAD_DONE_2   = -63;
    private static final byte UC_KEY_UPLOAD_DONE_3   = 121;


    /**
     * Result flags, each a separate bit, so several can be ORed into one byte. A result equal to
     * CONST_FWU_FLAGS1_ACK alone means success, and every byte protocol step is judged by that
     * comparison.
     */
    private static final byte CONST_FWU_FLAGS1_ACK                      =
         (byte) 0x80;
    private static final byte CONST_FWU_FLAGS1_TIMEOUT                  =
         (byte) 0x40;
    private static final byte CONST_FWU_FLAGS1_IOERROR                  =
         (byte) 0x20;
    private static final byte CONST_FWU_FLAGS1_PROTOCOL_ERROR           =
         (byte) 0x10;
    private static final byte CONST_FWU_FLAGS1_CHECKSUM_ERROR           =
         (byte) 0x08;
    private static final byte CONST_FWU_FLAGS1_TRANSMIT_ERROR           =
         (byte) 0x04;
    private static final byte CONST_FWU_FLAGS1_ADDR_MISMATCH            =
         (byte) 0x02;
    private static final byte CONST_FWU_FLAGS1_FLASH_WRITE_ERROR        =
         (byte) 0x01;

    /** Temporary checksum used while upload process */
    private int          firmwareChecksum;

    /** Last byte received from the slave */
    private int          lastReceivedByte;

    /**
     * Turns a protocol byte into its constant name for log messages. The cases compare against the
     * signed constants, and unknown values are printed in hex, so 200 comes out as 0xc8.
     */
    private String semanticsToString(int b)
    {
        switch (b)
        {
            case UC_STOP:
                return("UC_STOP");
            case UC_INVALID_ADDRESS:
                return("UC_INVALID_ADDRESS");
            case UC_ASK_FOR_UPLOAD:
                return("UC_ASK_FOR_UPLOAD");
            case UC_RQT_UPLOAD_MODE_1:
                return("UC_RQT_UPLOAD_MODE_1");
            case UC_ACK_UPLOAD_MODE_1:
                return("UC_ACK_UPLOAD_MODE_1");
            case UC_RQT_UPLOAD_MODE_2:
                return("UC_RQT_UPLOAD_MODE_2");
            case UC_ACK_UPLOAD_MODE_2:
                return("UC_ACK_UPLOAD_MODE_2");
            case UC_RQT_UPLOAD_MODE_3:
                return("UC_RQT_UPLOAD_MODE_3");
            case UC_ACK_UPLOAD_MODE_3:
                return("UC_ACK_UPLOAD_MODE_3");
            case UC_RQT_BOOTSTRAP:
                return("UC_RQT_BOOTSTRAP");
            case UC_ACK_BOOTSTRAP:
                return("UC_ACK_BOOTSTRAP");
            case UC_RQT_RIG_CONTROL:
                return("UC_RQT_RIG_CONTROL");
            case UC_ACK_RIG_CONTROL:
                return("UC_ACK_RIG_CONTROL");
            case UC_COPY_BOOTSTRAP_RDY:
                return("UC_COPY_BOOTSTRAP_RDY");
            case UC_RQT_BOOTSTRAP_DATA:
                return("UC_RQT_BOOTSTRAP_DATA");
            case UC_ACK_BOOTSTRAP_DATA:
                return("UC_ACK_BOOTSTRAP_DATA");
            case UC_LENGTH_OK:
                return("UC_LENGTH_OK");
            case UC_DELETE_PAGES_READY:
                return("UC_DELETE_PAGES_READY");
            case UC_BOOTSTRAP_CHECKSUM_OK:
                return("UC_BOOTSTRAP_CHECKSUM_OK");
            case UC_RQT_CLEAR_FLASH:
                return("UC_RQT_CLEAR_FLASH");
            case UC_ACK_CLEAR_FLASH:
                return("UC_ACK_CLEAR_FLASH");
            case UC_KEY_CLEAR_FLASH_1:
                return("UC_KEY_CLEAR_FLASH_1");
            case UC_ACK_CLEAR_FLASH_2:
                return("UC_ACK_CLEAR_FLASH_2");
            case UC_RDY_CLEAR_FLASH:
                return("UC_RDY_CLEAR_FLASH");
            case UC_ACK_CLEAR_FLASH_1:
                return("UC_ACK_CLEAR_FLASH_1");
            case UC_KEY_CLEAR_FLASH_2:
                return("UC_KEY_CLEAR_FLASH_2");
            case UC_RQT_WRITE_FLASH:
                return("UC_RQT_WRITE_FLASH");
            case UC_WRITE_CHKSUM_VALID_1:
                return("UC_WRITE_CHKSUM_VALID_1");
            case UC_WRITE_CHKSUM_VALID_2:
                return("UC_WRITE_CHKSUM_VALID_2");
            case UC_RDY_WRITE_FLASH:
                return("UC_RDY_WRITE_FLASH");
            case UC_ACK_WRITE_FLASH:
                return("UC_ACK_WRITE_FLASH");
            case UC_RQT_FINISH:
                return("UC_RQT_FINISH");
            case UC_ACK_FINISH:
                return("UC_ACK_FINISH");
            case UC_KEY_FINISH_1:
                return("UC_KEY_FINISH_1");
            case UC_KEY_FINISH_2:
                return("UC_KEY_FINISH_2");
            case UC_KEY_FINISH_3:
                return("UC_KEY_FINISH_3");
            case UC_RDY_FINISH:
                return("UC_RDY_FINISH");
            case UC_KEY_UPLOAD_DONE_1:
                return("UC_KEY_UPLOAD_DONE_1");
            case UC_KEY_UPLOAD_DONE_2:
                return("UC_KEY_UPLOAD_DONE_2");
            case UC_KEY_UPLOAD_DONE_3:
                return("UC_KEY_UPLOAD_DONE_3");
            default:
                return("0x" + Integer.toHexString(b).toString());
        }
    } // FirmwareUploadDaisyDirect::semanticsToString(int)
    
    // ------------------------------------------------------------------------
    // Reads one byte from the slave with a timeout of 1000 ms and returns
    // CONST_FWU_FLAGS1_ACK or CONST_FWU_FLAGS1_TIMEOUT.
    // ------------------------------------------------------------------------
    byte getByteFromSlave(boolean timeout)
    {
        int        val;
        // The timeout argument is not used; every read waits up to 1000 ms. A negative value from
        // getByte counts as a timeout, and lastReceivedByte changes only on a successful read.
        val = packetManager.getByte(1000);
        if (0 > val)
        {
            return(CONST_FWU_FLAGS1_TIMEOUT);
        }
        lastReceivedByte = val;
        return(CONST_FWU_FLAGS1_ACK);
    } // FirmwareUploadDaisyDirect::getByteFromSlave()

    /**
     * Keeps only the low eight bits, so 0x1234 goes out as 0x34. Callers rely on this to send a
     * high byte as value >> 8 and a low byte as the plain value. A send error is not reported to
     * the caller.
     */
    void sendByteToSlave(int tx_byte)
    {
        try
        {
            packetManager.sendByte(tx_byte & 0xff);
        }
        catch (IOException ex)
        {
            // Do nothing here
        }
    } // FirmwareUploadDaisyDirect::sendByteToSlave()

    /**
     * Reads one byte and compares it with expected_byte. A match gives ACK, a different byte logs
     * both names and gives PROTOCOL_ERROR, and a failed read passes its TIMEOUT flag through.
     */
    byte waitForByteFromSlave(boolean timeout,int expected_byte)
    {
        byte            returnvalue;
        //
        returnvalue = getByteFromSlave(timeout);
        if (CONST_FWU_FLAGS1_ACK == returnvalue) // no error receive byte
        {
            if (lastReceivedByte == expected_byte)
            {
                returnvalue = CONST_FWU_FLAGS1_ACK;
            }
            else
            {
                logger.addText
                    (
                    "[waitForByteFromSlave] Expected "
                    +
                    semanticsToString(expected_byte)
                    +
                    ", got "
                    +
                    semanticsToString(lastReceivedByte)
                   );
                returnvalue = CONST_FWU_FLAGS1_PROTOCOL_ERROR;
            }

        }
        return returnvalue;
    } // FirmwareUploadDaisyDirect::waitForByteFromSlave()
    
    //========================================================================//

    /**
     * Brings the slave into bootstrap update mode and transmits the length of
     * the bootstrap data and the start page.
     *
     * @param lengthByteInBootstrap the length of the bootstrap data in bytes
     * @param currentAppPage the start page
     * @return CONST_FWU_FLAGS1_ACK on success, the error flags else
     */
    byte initSlaveBootstrapUpdate(int lengthByteInBootstrap,
                                  int currentAppPage
                                 )
    {
        // Sends up to 100 bootstrap requests, each waiting up to 1000 ms for UC_ACK_BOOTSTRAP. If
        // none is acknowledged, UC_STOP is sent and the last flags are returned. After that, the
        // two ready bytes are awaited with their results ignored before the data acknowledgement
        // is sent.
        byte            stateFlags;
        {
            byte            i;
            i = 100;
            do
            {
                sendByteToSlave(UC_RQT_BOOTSTRAP);
                stateFlags
                = waitForByteFromSlave(true,
                                        UC_ACK_BOOTSTRAP
                                       );
                if (CONST_FWU_FLAGS1_ACK == stateFlags)
                {
                    break;
                }
                i--;
            }
            while (0 != i);
        }
        if (CONST_FWU_FLAGS1_ACK != stateFlags)
        {
            sendByteToSlave(UC_STOP);
            return(stateFlags);
        }
        //----- So the slave is in bootstrap mode --------------------------//
        waitForByteFromSlave(false,
                             UC_COPY_BOOTSTRAP_RDY
                            );
        waitForByteFromSlave(false,
                             UC_RQT_BOOTSTRAP_DATA
                            );
        sendByteToSlave(UC_ACK_BOOTSTRAP_DATA);

        {
            int             recvBstrapLengthBytes;
            //----- Repeat until the slave echoes length and page correctly //
            while (true)
            {
                // The length is sent high byte then low byte, each answered by one byte, and the
                // page number follows. Example: length 786 (0x0312) goes out as 0x03 and 0x12, and
                // echoes of 3 and 18 rebuild 3*256+18 = 786. The loop has no attempt limit and
                // sends UC_STOP before each repeat.
                sendByteToSlave(lengthByteInBootstrap >> 8); // length high byte
                getByteFromSlave(false);
                recvBstrapLengthBytes = (lastReceivedByte << 8);
                sendByteToSlave(lengthByteInBootstrap); // length low byte
                getByteFromSlave(false);
                recvBstrapLengthBytes = recvBstrapLengthBytes
                                        +
                                        lastReceivedByte;
                sendByteToSlave(currentAppPage);
                getByteFromSlave(false);
                if   ((lastReceivedByte == currentAppPage)
                      &&
                      (recvBstrapLengthBytes == lengthByteInBootstrap)
                     )
                {
                    break;
                }
                sendByteToSlave(UC_STOP);
            }
        }

        // Once length and page match, the slave gets UC_LENGTH_OK and the delete-ready byte is
        // awaited. The checksum is then reset, so the following continueSlaveBootstrapUpdate calls
        // start from zero.
        sendByteToSlave(UC_LENGTH_OK);
        waitForByteFromSlave(false,
                             UC_DELETE_PAGES_READY
                            );

        /// init checksum calculation
        firmwareChecksum = 0;
        return CONST_FWU_FLAGS1_ACK;
    } // FirmwareUploadDaisyDirect::initSlaveBootstrapUpdate(int,int)

    //------------------------------------------------------------------------//

    byte continueSlaveBootstrapUpdate(BulkData bstrapFirmwareBlock)
    {
        /*
         * Sends the bootstrap data byte by byte and updates the checksum.
         * The slave replies with the inverted byte.
         *
         * \return CONST_FWU_FLAGS1_ACK if all bytes were echoed correctly
         *         CONST_FWU_FLAGS1_TRANSMIT_ERROR else
         */
        int        txByte;

        // May be called several times between init and end, because firmwareChecksum carries over
        // across calls. Every byte is sent even after a bad echo, and the result reports whether
        // all echoes in this call matched.
        boolean             checkval;
        int                 byteIndex;

        checkval = true;
        byteIndex = 0;
        while (byteIndex != bstrapFirmwareBlock.getSize())
        {
            txByte = bstrapFirmwareBlock.getByte(byteIndex);
            byteIndex++;
            sendByteToSlave(txByte);

            //----- After sending process the bootstrap checksum ---------------//
            firmwareChecksum = (firmwareChecksum >> 8)+((firmwareChecksum & 0xff) << 8);

            // The line above rotates the checksum by 8 bits within 16 bits; here the byte is added
            // and the sum is cut to 16 bits. Example: 0x1234 rotates to 0x3412, and adding 0x56
            // gives 0x3468.
            firmwareChecksum = firmwareChecksum + txByte;

            firmwareChecksum = firmwareChecksum & 0xffff;

            getByteFromSlave(false);

            // The slave answers each byte with its bitwise inverse, so sending 0x5A expects 0xA5
            // back.
            checkval = checkval && (txByte == (0xff & ~lastReceivedByte));
        }

        if (checkval)
        {
            return(CONST_FWU_FLAGS1_ACK);
        }
        else
        {
            return(CONST_FWU_FLAGS1_TRANSMIT_ERROR);
        }
    } // FirmwareUploadDaisyDirect::continueSlaveBootstrapUpdate(BulkData)
    
    //------------------------------------------------------------------------//
    byte endSlaveBootstrapUpdate()
    {
    /*
     * ------------------------------------------------------------------------
     * Waits for the upload done keys, then receives the checksum from the
     * slave and compares it with the inverted local checksum.
     *
     * \return  CONST_FWU_FLAGS1_ACK if the checksum matches
     *          the error flags else
     * ------------------------------------------------------------------------
     */
        byte            flags;
        // ORs the flags of the three done-key waits. The result stays equal to
        // CONST_FWU_FLAGS1_ACK only if all three return ACK; any error bit or timeout makes it
        // differ.
        flags = waitForByteFromSlave
                (
                true,
                UC_KEY_UPLOAD_DONE_1
                );
        flags |= waitForByteFromSlave
                (
                true,
                UC_KEY_UPLOAD_DONE_2
                );
        flags |= waitForByteFromSlave
                (
                true,
                UC_KEY_UPLOAD_DONE_3
                );
        
        // Inverting all 32 bits sets the upper bits, which the byte masks below drop. Example:
        // 0x3468 becomes 0xFFFFCB97, so the slave must send 0xCB and then 0x97.
        firmwareChecksum =  firmwareChecksum ^ 0xFFFFFFFF;
        
        flags |= getByteFromSlave(true);
        flags |= ((lastReceivedByte == ((firmwareChecksum >> 8) & 0xff))
                 ? 0
                 : CONST_FWU_FLAGS1_CHECKSUM_ERROR
                );

        flags |= getByteFromSlave(true);
        flags |= ((lastReceivedByte == (firmwareChecksum & 0xff))
                   ? 0
                   : CONST_FWU_FLAGS1_CHECKSUM_ERROR
                  );
        firmwareChecksum = 0;
        // A mismatch stops the slave and waits for UC_DELETE_PAGES_READY. A match confirms the
        // checksum and runs leaveUpdateSequence, whose flags are not part of the result. The
        // checksum was reset just above in both cases.
        if (CONST_FWU_FLAGS1_ACK != flags)
        {
            sendByteToSlave(UC_STOP);
            flags |= waitForByteFromSlave(true,
                                          UC_DELETE_PAGES_READY
                                         );
        }
        else
        {
            sendByteToSlave(UC_BOOTSTRAP_CHECKSUM_OK);
            leaveUpdateSequence();
            flags = CONST_FWU_FLAGS1_ACK;
        }
        return flags;
    } // FirmwareUploadDaisyDirect::endSlaveBootstrapUpdate()
    
    //------------------------------------------------------------------------//
    
    byte initSlaveRCCUpdate()
    {
        // Progress 11 is shown whatever the reply; the caller decides on the returned flags.
        sendByteToSlave(UC_RQT_RIG_CONTROL);
        byte            returnvalue;
        returnvalue = waitForByteFromSlave(true, UC_ACK_RIG_CONTROL);
        displayer.applyProgress(connectionKey, 11,"Entered slave RCC update mode");
        return returnvalue;
    } // FirmwareUploadDaisyDirect::initSlaveRCCUpdate()
    
    /**
     * Clears every 512-byte page from the one holding getMinAddress up to, but not including,
     * (getMaxAddress+511)/512, whether or not the page holds data. Each page takes a four-step
     * handshake, and the first failing step returns its flags.
     */
    byte clearSlaveRCCPages()
    {
        int                   firstPage;
        int                   pagesToClear;
        int                   pagesPerPercent;
        firstPage = rawFirmwareData.getMinAddress() / 512;
        pagesToClear
            = (rawFirmwareData.getMaxAddress() + 511) / 512
              -
              rawFirmwareData.getMinAddress() / 512;
        // Progress rises from 12 by one for every pagesPerPercent pages. Example: min 4096 and max
        // 5119 give pages 8 and 9, pagesToClear 2 and pagesPerPercent (2+11)/12 = 1, so progress
        // reads 12 and 13. With 120 pages, pagesPerPercent is 10 and progress runs from 12 to 23.
        pagesPerPercent = (pagesToClear + 11)/12;
        for (int page = firstPage;
                 page < ((rawFirmwareData.getMaxAddress() + 511)/512);
                 page++
            )
        {
            byte flags;
            sendByteToSlave(UC_RQT_CLEAR_FLASH);
            flags = waitForByteFromSlave(true, UC_ACK_CLEAR_FLASH);
            if (CONST_FWU_FLAGS1_ACK != flags)
            {
                return(flags);
            }
            // The key byte must be answered with UC_ACK_CLEAR_FLASH_1; a different byte adds
            // PROTOCOL_ERROR to the read flags.
            sendByteToSlave(UC_KEY_CLEAR_FLASH_1);
            flags = getByteFromSlave(false);
            if (lastReceivedByte != UC_ACK_CLEAR_FLASH_1)
            {
                flags |= CONST_FWU_FLAGS1_PROTOCOL_ERROR;
            }
            if (CONST_FWU_FLAGS1_ACK != flags)
            {
                return(flags);
            }
            // The page number goes out as its low byte and must be echoed. A wrong echo sends
            // UC_STOP, reads one reply byte and reports a transmit error.
            sendByteToSlave(page);
            getByteFromSlave(false);
            if (lastReceivedByte != page)
            {
                sendByteToSlave(UC_STOP);
                getByteFromSlave(false);
                return(CONST_FWU_FLAGS1_TRANSMIT_ERROR);
            }
            sendByteToSlave(UC_KEY_CLEAR_FLASH_2);
            getByteFromSlave(false);
            if (UC_ACK_CLEAR_FLASH_2 != lastReceivedByte)
            {
                return(CONST_FWU_FLAGS1_TRANSMIT_ERROR);
            }
            // After the second key is acknowledged, one more byte follows. Only the
            // invalid-address code, compared in its masked form, fails here; any other byte lets
            // the loop go on to the next page.
            getByteFromSlave(false);
            if ((UC_INVALID_ADDRESS & 0xff) == lastReceivedByte)
            {
                return(CONST_FWU_FLAGS1_ADDR_MISMATCH);
            }
            displayer.applyProgress(connectionKey,
                                    12 + (page - firstPage)/pagesPerPercent,
                                    "Clearing flash");
        }
        return(CONST_FWU_FLAGS1_ACK);
    } // FirmwareUploadDaisyDirect::clearSlaveRCCPages()
    
    //------------------------------------------------------------------------//

    byte writeSlaveRCCData()
    {
        // Writes the range from getMinAddress to getMaxAddress in blocks of up to 128 bytes, each
        // framed by a header and a byte checksum. Example: with min 4096 and max 4300, the first
        // block has 128 bytes at 4096. At 4224, 4224+128 > 4300 cuts the block to 4300-4224+1 = 77
        // bytes. The next start, 4301, ends the loop.
        int                   startOfBlock;
        startOfBlock = rawFirmwareData.getMinAddress();
        while (startOfBlock <= rawFirmwareData.getMaxAddress())
        {
            byte        flags;
            int         blockLength;
            int         i;

            blockLength = 128;
            if (blockLength + startOfBlock > rawFirmwareData.getMaxAddress())
            {
                blockLength
                = rawFirmwareData.getMaxAddress() - startOfBlock + 1;
            }
            //----- Indicate that we intend to write to flash --------------//
            i = 100;
            // Makes up to 100 write requests; the pre-decrement ends the loop after the hundredth
            // unacknowledged one.
            do
            {
                sendByteToSlave(UC_RQT_WRITE_FLASH);
                flags = waitForByteFromSlave(true,
                                              UC_ACK_WRITE_FLASH);
            }
            while ((CONST_FWU_FLAGS1_ACK != flags) && (0 != --i));
            if (CONST_FWU_FLAGS1_ACK != flags)
            {
                return(flags);
            }
            //----- Send start address and length of the block --------------//
            sendByteToSlave(startOfBlock >> 8);
            sendByteToSlave(startOfBlock);
            sendByteToSlave(blockLength >> 8);
            sendByteToSlave(blockLength);
            int                 wordChecksum;

            // The header holds start and length as high and low bytes, then a 16-bit check word,
            // the inverse of their sum. Example: start 0x1000 and length 0x80 give ~0x1080 &
            // 0xffff = 0xEF7F, sent as 0xEF then 0x7F.
            wordChecksum = startOfBlock + blockLength;
            wordChecksum = ~wordChecksum & 0xffff;
            sendByteToSlave(wordChecksum >> 8);
            sendByteToSlave(wordChecksum);
            //----- Got the response? --------------------------------------//
            flags = getByteFromSlave(true);
            if (CONST_FWU_FLAGS1_ACK != flags)
            {
                return(flags);
            }
            //----- Check received byte ------------------------------------//
            switch (lastReceivedByte)
            {
                case UC_STOP:
                    return(CONST_FWU_FLAGS1_CHECKSUM_ERROR);
                case UC_INVALID_ADDRESS:
                    return(CONST_FWU_FLAGS1_ADDR_MISMATCH);
                // The slave's answer to the header decides the case. UC_STOP is reported as
                // CHECKSUM_ERROR, UC_INVALID_ADDRESS as ADDR_MISMATCH, and UC_WRITE_CHKSUM_VALID_1
                // asks for the data. Any other byte is a transmit error.
                case UC_WRITE_CHKSUM_VALID_1:
                    // send the data and sum up all bytes
                    int calc_crc_sum;
                    // Data bytes are summed as 0..255 values, and the inverse of the sum's low
                    // byte follows them. Example: a sum of 0x2A5 sends ~0x2A5 & 0xff = 0x5A.
                    calc_crc_sum = 0;
                    for (i = startOfBlock;
                         i < (startOfBlock+blockLength);
                         i++)
                    {
                        int res8;
                        res8 = L1Utilities.uint8(rawFirmwareData.getByte(i));
                        sendByteToSlave(res8);
                        calc_crc_sum = calc_crc_sum + res8;
                    }
                    //then we send the complement of the sum of all bytes
                    sendByteToSlave(~calc_crc_sum & 0xff);
                    //----- Check reply from slave ---------------------------//
                    // valid?
                    flags = getByteFromSlave(true);
                    if (CONST_FWU_FLAGS1_ACK != flags)
                    {
                        return(flags);
                    }
                    switch (lastReceivedByte)
                    {
                        case UC_STOP:
                            return(CONST_FWU_FLAGS1_CHECKSUM_ERROR);
                        // UC_WRITE_CHKSUM_VALID_2 accepts the data, and one more byte then reports
                        // the flash write. UC_STOP becomes FLASH_WRITE_ERROR, and
                        // UC_RDY_WRITE_FLASH moves on to the next block.
                        case UC_WRITE_CHKSUM_VALID_2: // got valid data signal it is done
                            //----- Wait for it to be finished ----------------------------------//
                            flags = getByteFromSlave(true);
                            if (CONST_FWU_FLAGS1_ACK != flags)
                            {
                                return(flags);
                            }
                            switch (lastReceivedByte)
                            {
                                case UC_STOP:
                                    return(CONST_FWU_FLAGS1_FLASH_WRITE_ERROR);
                                case UC_RDY_WRITE_FLASH:
                                {
                                    // Progress starts near 23 and grows toward 95. Example: for
                                    // min 4096 and max 4300, if getSize returns 205, then after
                                    // the first block the start is 4224 and progress is 23 +
                                    // 72*(205-76)/205 = 23 + 45 = 68.
                                    startOfBlock = startOfBlock + blockLength;
                                    displayer.applyProgress(connectionKey,
                                        23 + 72*(rawFirmwareData.getSize()
                                                 -
                                                 (rawFirmwareData.getMaxAddress() - startOfBlock))
                                               /rawFirmwareData.getSize(),
                                        "Writing new firmware"
                                       );
                                    break;
                                }
                                default:
                                {
                                    // Ungueltiges Zeichen empfangen -> Fehler im Protokoll
                                    return(CONST_FWU_FLAGS1_TRANSMIT_ERROR);
                                }
                            }
                            break;
                        default:
                            // Ungueltiges Zeichen empfangen -> Fehler im Protokoll
                            return(CONST_FWU_FLAGS1_TRANSMIT_ERROR);
                    }
                    break; // UC_WRITE_CHKSUM_VALID_1
                default:
                    // Ungueltiges Zeichen empfangen -> Fehler im Protokoll
                    return(CONST_FWU_FLAGS1_TRANSMIT_ERROR);
            }
        }
        return(CONST_FWU_FLAGS1_ACK);
    } // FirmwareUploadDaisyDirect::writeSlaveRCCData()
    
    //------------------------------------------------------------------------//

    byte enterSlaveFirmwareUpdateMode()
    {
        // Works in two stages. First it repeats resets until the unit sends UC_ASK_FOR_UPLOAD in
        // raw mode. Then a handshake walks from step 0 to step 3 through the three upload-mode
        // requests. On success the port is left connected in raw mode; endUploadBBP later switches
        // it back and disconnects.
        int        iCountdown;
        int        iRetryCounter;
        int        iResetCountdown;

        // iCountdown is decremented before it is tested, so the sync stage gets at most 249 reads
        // of up to 1000 ms each. iRetryCounter counts repeated upload requests.
        iCountdown    = 50*5;
        iRetryCounter = 0;
        // Allows 100 resets, each followed by one read of up to 1000 ms, for the upload request.
        iResetCountdown = 100;

        try
        {
            packetManager.connect(PacketManager.OperationModeEnum.DAISY_MODE);
            //----- Reset the RCC until it asks for an upload --------------//
            do
            {
                // Each cycle sends the soft reset in daisy mode, switches to raw mode, waits 2.5 s
                // and empties the receive buffer, then waits up to 1000 ms for the request byte.
                // Success leaves iResetCountdown at 1 or more, so 0 below means all 100 cycles
                // failed.
                displayer.applyProgress(connectionKey, 1, "Resetting MCU");
                packetManager.switchMode(PacketManager.OperationModeEnum.DAISY_MODE);
                resetMCU(addressToBeUpdated);
                sleep(5);
                packetManager.switchMode(PacketManager.OperationModeEnum.RAW_MODE);
                sleep(2500);
                packetManager.clearReceiveBuffer();
            }
            while ((CONST_FWU_FLAGS1_ACK
                    !=
                    waitForByteFromSlave(true, UC_ASK_FOR_UPLOAD)
                   )
                   &&
                   (0 != --iResetCountdown)
                  );
        }
        catch (IOException ex)
        {
            logger.addText("Cannot enter firmware update mode: "
                                          +
                                          ex.getMessage()
                                         );
            return(CONST_FWU_FLAGS1_IOERROR);
        }
        if (0 == iResetCountdown)
        {
            logger.addText("Giving up to reset daisy unit "
                                          +
                                          unitToBeUpdated.toString()
                                         );
            return(CONST_FWU_FLAGS1_TIMEOUT);
        }
        displayer.applyProgress(connectionKey, 5, "MCU resetted and now in bootstrap code");
        int           step;
        step = 0;
        while (true)
        {
            if (0 == --iCountdown)
            {
                logger.addText("Giving up to synchronize with daisy unit "
                                              +
                                              unitToBeUpdated.toString()
                                             );
                return(CONST_FWU_FLAGS1_TIMEOUT);
            }
            byte readFlags;
            readFlags = getByteFromSlave(true);
            // A read timeout restarts the handshake by sending UC_RQT_UPLOAD_MODE_1 and setting
            // step 1; any other read failure is simply read again. Either case uses up one count.
            if (CONST_FWU_FLAGS1_ACK != readFlags)
            {
                // on timeout request upload mode 1 again
                 if (CONST_FWU_FLAGS1_TIMEOUT == readFlags)
                {
                    sendByteToSlave(UC_RQT_UPLOAD_MODE_1);
                    step = 1;
                    displayer.applyProgress(connectionKey, 6,
                                "Communication with unit "
                                +
                                unitToBeUpdated.toString()
                                +
                                " sync (deadlock prevention)"
                               );
                }
                continue;
            }
            switch (lastReceivedByte)
            {
                case 0:
                    // zero bytes are ignored
                    break;
                // The unit repeats its request while it waits. A request at step 0 or 1 sends mode
                // 1 again. At later steps requests are only counted, and the sixth in a row resets
                // the step to 0 and resends mode 1.
                case UC_ASK_FOR_UPLOAD:
                    iRetryCounter ++;
                    if (iRetryCounter > 5)
                    {
                        iRetryCounter = 0;
                        step = 0;
                    }
                    if ((0 == step) || (1 == step))
                    {
                        displayer.applyProgress(connectionKey, 7,
                                    "Communication with unit "
                                    +
                                    unitToBeUpdated.toString()
                                    +
                                    " sync phase 1/4");
                        sendByteToSlave(UC_RQT_UPLOAD_MODE_1);
                        step = 1;
                    }
                    break;
                // Each acknowledgement counts only in its own step. Ack 1 at step 1 sends request
                // 2, ack 2 at step 2 sends request 3, and ack 3 at step 3 returns ACK. An ack in
                // the wrong step, or any other nonzero byte, drops back to step 0. Example:
                // request, RQT_1, ACK_1, RQT_2, ACK_2, RQT_3, ACK_3 succeeds with progress 7 to
                // 10.
                case UC_ACK_UPLOAD_MODE_1:
                    iRetryCounter = 0;
                    if (1 == step)
                    {
                        displayer.applyProgress(connectionKey, 8,
                                    "Communication with unit "
                                    +
                                    unitToBeUpdated.toString()
                                    +
                                    " sync phase 2/4");
                        step = 2;
                        sendByteToSlave(UC_RQT_UPLOAD_MODE_2);
                    }
                    else
                    {
                        step = 0;
                    }
                    break;
                case UC_ACK_UPLOAD_MODE_2:
                    iRetryCounter = 0;
                    if (2 == step)
                    {
                        displayer.applyProgress(connectionKey, 9,
                                    "Communication with unit "
                                    +
                                    unitToBeUpdated.toString()
                                    +
                                    " sync phase 3/4");
                        step = 3;
                        sendByteToSlave(UC_RQT_UPLOAD_MODE_3);
                    }
                    else
                    {
                        step = 0;
                    }
                    break;
                case UC_ACK_UPLOAD_MODE_3:
                    iRetryCounter = 0;
                    if (3 == step)
                    {
                        displayer.applyProgress(connectionKey, 10,
                                    "Communication with unit "
                                    +
                                    unitToBeUpdated.toString()
                                    +
                                    "  sync phase 4/4");
                        return(CONST_FWU_FLAGS1_ACK);
                    }
                    step = 0;
                    break;
                default:
                    step = 0;
                    iRetryCounter = 0;
            } // switch (lastReceivedByte)
        }
    } // FirmwareUploadDaisyDirect::enterSlaveFirmwareUpdateMode()

    //------------------------------------------------------------------------//

    byte leaveUpdateSequence()
    {
        // Finish handshake: UC_RQT_FINISH must be answered by UC_ACK_FINISH, and three key bytes
        // then by UC_RDY_FINISH. Progress 97, 98 and 99 mark the steps. A wrong byte gives
        // PROTOCOL_ERROR, and a failed read gives its own flags.
        sendByteToSlave(UC_RQT_FINISH);
        displayer.applyProgress(connectionKey, 97, "Leaving update sequence");
        byte        flags;
        flags = getByteFromSlave(true);
        if (CONST_FWU_FLAGS1_ACK != flags)
        {
            return(flags);
        }
        if (UC_ACK_FINISH != lastReceivedByte)
        {
            return(CONST_FWU_FLAGS1_PROTOCOL_ERROR);
        }
        displayer.applyProgress(connectionKey, 98, "Leaving update sequence");
        sendByteToSlave(UC_KEY_FINISH_1);
        sendByteToSlave(UC_KEY_FINISH_2);
        sendByteToSlave(UC_KEY_FINISH_3);
        flags = getByteFromSlave(true);
        if (CONST_FWU_FLAGS1_ACK != flags)
        {
            return(flags);
        }
        if (UC_RDY_FINISH != lastReceivedByte)
        {
            return(CONST_FWU_FLAGS1_PROTOCOL_ERROR);
        }
        displayer.applyProgress(connectionKey, 99, "Firmware update successful");
        return(CONST_FWU_FLAGS1_ACK);
    } // FirmwareUploadDaisyDirect::leaveUpdateSequence()
    
    //------------------------------------------------------------------------//
    
    private void updateRCCViaByteBasedProtocol()
    {
        // Runs the byte-protocol stages in order, each only after the previous one returned ACK.
        // Sync, RCC init and finish failures end with UPLOAD_FAILURE_CONNECT, clearing failures
        // with UPLOAD_FAILURE_ERASE, and writing failures with UPLOAD_FAILURE_TRANSMIT. Every exit
        // goes through endUploadBBP. Progress climbs from 1 to 10 while syncing, 11 at init, about
        // 12 to 23 while clearing, 23 to 95 while writing and 97 to 100 at the end.
        setUploadState(UPLOAD_CONNECTING);
        //----- Bring the remote RCC to an update mode -----------------------//
        if (CONST_FWU_FLAGS1_ACK != enterSlaveFirmwareUpdateMode())
        {
            endUploadBBP(UPLOAD_FAILURE_CONNECT);
            logger.addText("Cannot enter byte-based update mode");
            return;
        }
        //----- Initialize RCC application it self ---------------------------//
        byte        flags;
        flags = initSlaveRCCUpdate();
        if (CONST_FWU_FLAGS1_ACK != flags)
        {
            endUploadBBP(UPLOAD_FAILURE_CONNECT);
            logger.addText("Cannot initialize RCC update");
            return;
        }
        //----- Clear flash pages to be written --
        setUploadState(UPLOAD_ERASING);
        //---
        flags = clearSlaveRCCPages();
        if (CONST_FWU_FLAGS1_ACK != flags)
        {
            endUploadBBP(UPLOAD_FAILURE_ERASE);
            logger.addText("Error clearing flash pages");
            return;
        }
        //----- Write flash itself
        setUploadState(UPLOAD_RUNNING);
        //---
        flags = writeSlaveRCCData();
        if (CONST_FWU_FLAGS1_ACK != flags)
        {
            endUploadBBP(UPLOAD_FAILURE_TRANSMIT);
            logger.addText("Error writing flash data");
            return;
        }
        //----- Leave update mode ---------
        setUploadState(UPLOAD_FINISHING);
        //---
        flags = leaveUpdateSequence();
        if (CONST_FWU_FLAGS1_ACK != flags)
        {
            endUploadBBP(UPLOAD_FAILURE_CONNECT);
            logger.addText("Error leaving byte-based update sequence");
            return;
        }
        //----- Wait for the reboot ------------------------------------------//
        waitForUnitToReboot();
        //----- Quit successfully --------------------------------------------//
        endUploadBBP(UPLOAD_SUCCESS);
    } // FirmwareUploadDaisyDirect::updateRCCViaByteBasedProtocol()
    
    //------------------------------------------------------------------------//

    /** Ends the upload process. Switches the packet manager back to daisy mode
      * and disconnects it.
      * @param uploadState ends the firmware upload with this state: 2 for ok,
      *        negative values for errors.
      */
    protected void endUploadBBP(int uploadState)
    {
        // No ack subscription exists on this route, so none is dropped. The port is switched back
        // to daisy mode and then disconnected, but only if it is still connected. The state is set
        // before observers receive Integer 4.
        if (packetManager.isConnected())
        {
            packetManager.switchMode(PacketManager.OperationModeEnum.DAISY_MODE);
            try
            {
                packetManager.disconnect();
            }
            catch (IOException ex)
            {
                logger.addText("Can't disconnect packet manager from port");
            }
        }
        setUploadState(uploadState);
        //----- Inform observers of end of upload process --------------------//
        setChanged();
        notifyObservers(Integer.valueOf(4));
    } // FirmwareUploadDaisyDirect::endUploadBBP(int)

    //========================================================================//
    // Helper methods for maintenance mode, LCD texts and MCU reset           //
    //========================================================================//
    
    /** This method generates and sends a packet that tells the RCCs to
      * switch into maintenance mode.
      * @throws IOException if the packet manager could not send the packet
      */
    protected void enterMaintenanceMode() throws IOException
    {
        //----- Put the RCCs in maintenance mode -----------------------------//
        L1Packet l1packet = L2CommunicationControlPacket
                .createEnterMaintenancePacket(DaisyAddress.pcAddress());
        // The packet comes from L2CommunicationControlPacket with the PC as sender. A send error
        // reaches the caller, where updateRCCViaDaisy ends with UPLOAD_FAILURE_CONNECT.
        packetManager.sendPacket(l1packet);
    } // FirmwareUploadDaisyDirect::enterMaintenanceMode()

    //------------------------------------------------------------------------//

    /** This method generates and sends a packet that tells the RCCs to
      * leave maintenance mode.
      * @throws IOException if the packet manager could not send the packet
      */
    protected void leaveMaintenanceMode() throws IOException
    {
        //----- Take the RCCs out of maintenance mode ------------------------//
        L1Packet      l1packet;
        // Called after a finished update and on abort. Its I/O errors are logged by the callers,
        // which still go on to end the upload.
        l1packet = L2CommunicationControlPacket
                   .createLeaveMaintenancePacket(DaisyAddress.pcAddress());
        packetManager.sendPacket(l1packet);
    } // FirmwareUploadDaisyDirect::leaveMaintenanceMode()

    //------------------------------------------------------------------------//
    
    private void displayTextOnLCDs(String textDeviceControllingUpdate,
                                   String textDeviceBeingUpdated
                                  )
    {
        // Each text goes to local unit 1 of a global address. The controlling unit gets its own
        // text only when it sits on another global address, so when (3,2) is controlled by (3,1)
        // only the updated unit's text is sent.
        displayTextOnLCD(addressToBeUpdated.getGlobalPart(),
                             textDeviceBeingUpdated
                            );
        if (addressControllingUpdate.getGlobalPart()
            !=
            addressToBeUpdated.getGlobalPart()
           )
        {
            displayTextOnLCD(addressControllingUpdate.getGlobalPart(),
                             textDeviceControllingUpdate
                            );
        }
    } // FirmwareUploadDaisyDirect::displayTextOnLCDs(String,String)
    
    //------------------------------------------------------------------------//
    
    private void displayTextOnLCD(int global,
                                  String text
                                 )
    {
        // Sent as a maintenance-flagged packet from the PC; a send failure is ignored and the
        // update goes on.
        L2TextDisplayPacket           tdp;
        tdp = new L2TextDisplayPacket();
        tdp.setText(text);
        //---
        L1Packet              l1packet;
        l1packet = new L1Packet();
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = new DaisyAddress(global,1);
        l1packet.isMaintenance = true;
        l1packet.payload = tdp;
        try
        {
            packetManager.sendPacket(l1packet);
        }
        catch (IOException ex)
        {
            // Nothing to do here
        }
    } // FirmwareUploadDaisyDirect::displayTextOnLCD(int,String)
    
    //------------------------------------------------------------------------//
    
    private void clearTextOnLCDs()
    {
        // Clears the same one or two global addresses that displayTextOnLCDs wrote to, under the
        // same rule for the controlling unit.
        clearTextOnLCD(addressToBeUpdated.getGlobalPart());
        if (addressControllingUpdate.getGlobalPart()
            !=
            addressToBeUpdated.getGlobalPart()
           )
        {
            clearTextOnLCD(addressControllingUpdate.getGlobalPart());
        }
    } // FirmwareUploadDaisyDirect::clearTextOnLCDs()
    
    //------------------------------------------------------------------------//
    
    private void clearTextOnLCD(int global)
    {
        // Uses the same frame as displayTextOnLCD with a clear payload; a send failure is ignored.
        L2TextClearPacket           tdp;
        tdp = new L2TextClearPacket();
        //---
        L1Packet              l1packet;
        l1packet = new L1Packet();
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = new DaisyAddress(global,1);
        l1packet.isMaintenance = true;
        l1packet.payload = tdp;
        try
        {
            packetManager.sendPacket(l1packet);
        }
        catch (IOException ex)
        {
            // Nothing to do here
        }
    } // FirmwareUploadDaisyDirect::clearTextOnLCD(int)
    
    //------------------------------------------------------------------------//

    /** This method generates and sends a soft reset packet to the unit to be
      * updated.
      * @param addressToBeUpdated the address of the daisy unit that has to be
      *        updated
      */
    private void resetMCU(DaisyAddress addressToBeUpdated)
    {
        // ----- Reset the updating unit ------------------------------------//
        L2CommunicationControlPacket    l2packet;
        // The parameter shadows the field of the same name. The frame carries the soft reset flag,
        // is marked both maintenance and broadcast, and names the given address as receiver. A
        // send failure is only logged, and the reset loop in enterSlaveFirmwareUpdateMode still
        // waits for the upload request afterwards.
        l2packet = new L2CommunicationControlPacket();
        l2packet.setSoftResetCmdFlag(true);
        L1Packet l1packet;
        l1packet = new L1Packet();
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = addressToBeUpdated;
        l1packet.isMaintenance = true;
        l1packet.isBroadcast = true;
        l1packet.payload = l2packet;
        try
        {
            packetManager.sendPacket(l1packet);
        }
        catch (IOException   ex)
        {
            logger.addText("Cannot send reset packet to MCU");
        }
    } // FirmwareUploadDaisyDirect::resetMCU(DaisyAddress)
    
} // FirmwareUploadDaisyDirect
//------------------------------------------------------------------------------
// End of File
//------------------------------------------------------------------------------
