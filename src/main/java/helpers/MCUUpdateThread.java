/*
 * Runs an MCU firmware upload on its own thread. It writes either bootstrap code or RCC code into
 * one MCU of a daisy chain, taken from an Intel hex file the user picks. Each update path opens a
 * progress dialog, checks the file name and contents against the selected MCU, and puts the chain
 * into maintenance mode. It then sends numbered firmware update packets to the controlling MCU one
 * at a time through exchangePacket, which waits on this object's monitor until setLastAckPacket
 * supplies a reply or 20 seconds pass. The RCC path clears and rewrites every touched page again
 * after an error reply, and the bootstrap path resends all code while the final reply is negative.
 */
package helpers;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.FWUUpdateKind;
import com.j3d.comm.daisy.level2.L2FWUAckPacket;
import com.j3d.comm.daisy.level2.L2FWUBStrapContPacket;
import com.j3d.comm.daisy.level2.L2FWUBstrapInitPacket;
import com.j3d.comm.daisy.level2.L2FWUClearRCCPagePacket;
import com.j3d.comm.daisy.level2.L2FWUEnterLeavePacket;
import com.j3d.comm.daisy.level2.L2FWUPacket;
import com.j3d.comm.daisy.level2.L2FWUWriteRCCPacket;
import com.j3d.comm.daisy.level2.L2TextClearPacket;
import com.j3d.comm.daisy.level2.L2TextDisplayPacket;
import com.j3d.filetype.logfile.LogLevel1Text;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import panels.DeviceChainPanel;

/**
 * This class allows bootstrap and RCC firmware uploads
 * 
 */
public class MCUUpdateThread extends UpdateThread {
    /**
     * When true, updateRCC keeps a numbered text log and shares it with the packet manager; the
     * file is deleted when updateRCC reaches its end but kept when abortUpdate runs. closeDialog
     * and abortUpdate also read this flag.
     */
    private boolean createLogFileOnFailure = false;
    /**
     * Set and opened only by updateRCC when logging is enabled; abortUpdate shows its path to the
     * user.
     */
    private LogLevel1Text logFile = null;
    /**
     * RCC start as a page of 512 bytes: 8 gives the expected RCC first address 4096, and 10 (set
     * for USPC MCUs) gives 5120. Bootstrap code must end below this address. Once changed to 10 it
     * stays so for this instance.
     */
    private int rccStartPage = 8;

    /**
     * Screen position handed to openDialog to place the progress dialog.
     */
    private int appMidX;
    private int appMidY;
    private JFrame parentFrame;
    /**
     * Chooses in run between updateBstrap (true) and updateRCC (false).
     */
    private boolean bstrapUpdate;
    private DeviceChainPanel panel;
    private DeviceTreeMCUNode mcuNodeToUpdate;
    /**
     * Address of the MCU whose flash is rewritten; it is carried inside every update payload.
     */
    private DaisyAddress addressToUpdate;
    /**
     * Receiver of every update packet; it carries out the writes for addressToUpdate.
     */
    private DaisyAddress addressControllingUpdate;
    /**
     * Reply to the packet currently in flight; exchangePacket sets it to null before sending and
     * setLastAckPacket fills it. After a failed exchange, null means no reply came, which callers
     * treat as fatal, while a non-null value means the device replied negatively or out of
     * sequence.
     */
    private L2FWUAckPacket lastAckPacket;
    /**
     * Sequence number of the last packet sent, 0 to 255; each update path resets it to 0 so its
     * first packet carries 1.
     */
    private int lastSequenceNumberSent;
    /**
     * Upper bound of firmware bytes in one write packet; e.g. 100 bootstrap bytes go out as 32,
     * 32, 32 and 4.
     */
    private final int MAX_FW_BYTES_PER_PACKET = 32;


    /**
     * Derives the controlling MCU from the target address: an MCU at global 3, local 1 is driven
     * by 4,1, while one at 3,2 is driven by 3,1.
     */
    public MCUUpdateThread(PacketManager pm, JFrame pf, int x, int y, boolean bstrapMode, DeviceTreeMCUNode mcuNode, DeviceChainPanel p) {
        super(pm);
        parentFrame = pf;
        appMidX = x;
        appMidY = y;
        bstrapUpdate = bstrapMode;
        mcuNodeToUpdate = mcuNode;
        panel = p;
        addressToUpdate = mcuNode.getDaisyAddress();
        // An MCU with local part 1 is updated via local MCU 1 of the next device, any other via local MCU 1 of its own device
        addressControllingUpdate = new DaisyAddress(1 == addressToUpdate.getLocalPart() ? addressToUpdate.getGlobalPart() + 1 : addressToUpdate.getGlobalPart(), 1);
    }

    /**
     * Without a packet manager nothing can be sent, so the run stops after an error dialog;
     * otherwise it performs exactly one update of the kind chosen in the constructor.
     */
    @Override
    public void run() {
        if (null == packetManager) {
            JOptionPane.showMessageDialog(parentFrame, "Internal error: No packet manager", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (bstrapUpdate) {
            updateBstrap();
        } else {
            updateRCC();
        }
    }

    /**
     * Returns true when it ends normally, including when the file chooser is dismissed, and false
     * on any abort or error. Steps in order: choose file, check names, load hex, check start
     * address, enter maintenance mode, enter RCC update, clear pages, write bytes from the highest
     * address down, send RCC finish, leave maintenance mode.
     */
    private boolean updateRCC() throws HeadlessException {
        String logFileName = "fwUpdateLogFile";
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select RCC firmware file for " + mcuNodeToUpdate.toString());
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Intel hex firmware files", "hex");
        chooser.setFileFilter(filter);
        if (null != panel.getLastDirectory()) {
            chooser.setCurrentDirectory(panel.getLastDirectory());
        }
        
        // The dialog is opened before the chooser, as every later step, exchangePacket included,
        // writes into dialog.progressBar.
        openDialog(parentFrame, "MCU firmware update phase", appMidX, appMidY);
        dialog.progressBar.setString("Select RCC firmware file");
        
        // The log is created before the user picks a file, so it also exists when the chooser is
        // dismissed; the end of this method deletes it in that case too.
        if(createLogFileOnFailure) {
            boolean exists = true;
            int seqNbr = 1;
            String seq = "_1";

            // Checks whether fwUpdateLogFile_seqNbr.txt exists 
            // If it exists, increase seqNbr by 1 and then repeat from step 1 until it does not exist
            while(exists) {
                seq = "_" + seqNbr;
                File f = new File(logFileName + seq + ".txt");
                exists = f.exists();
                seqNbr++;
            }
            // Example: with fwUpdateLogFile_1.txt and fwUpdateLogFile_2.txt in the working
            // directory, the loop stops at seq "_3" and the log becomes fwUpdateLogFile_3.txt.
            logFileName = logFileName + seq;

            // Create log file
            logFile = new LogLevel1Text(logFileName + ".txt");
            logFile.open(true);
        }

        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(parentFrame)) {
            // Sanity checking of file name
            String given = chooser.getSelectedFile().getName();
            // A name without one of the three known prefixes passes only when the user confirms;
            // any other answer goes through abortUpdate, which also closes the dialog and sends
            // LCD clear packets.
            if (
                !given.startsWith("SPC7K_RCC_") &&
                !given.startsWith("MRCU7K_RCC_") &&
                !given.startsWith("MCU_") &&
                JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(dialog,
                    "The given file name (" + given +")\n"
                    + "is not not as expected for a SPC/MRCU 7000 RCC firmware file.\n"
                    + "Selecting the wrong firmware will make your device unusable.\n"
                    + "Are you really sure you want to upload this file?",
                    "Suspicious filename", JOptionPane.YES_NO_OPTION)
            ) {
                return abortUpdate();
            }
            
            // Depending on the MCU to be updated, the expected part of a valid file-name varies wildly 
            String ldi = mcuNodeToUpdate.getLocalDeviceInfoString();
            String[] expected;
            // The tests run in this order and the first match wins, so an info string containing
            // both "IN" and "LC" is treated as an input MCU; only a "US" match also moves
            // rccStartPage to 10.
            if (ldi.contains("PR")) {
                expected = new String[]{"PROC"};
            } else if (ldi.contains("IN")) {
                expected = new String[]{"INP", "LMA", "BCC", "FFC"};
            } else if (ldi.contains("LC")) {
                expected = new String[]{"LCD"};
            } else if (ldi.contains("MD")) {
                expected = new String[]{"MUXDEMUX"};
            } else if (ldi.contains("M1") || ldi.contains("M2") || ldi.contains("M3") || ldi.contains("M4")) {
                expected = new String[]{"MDR"};
            } else if (ldi.contains("Q1") || ldi.contains("Q2") || ldi.contains("Q3") || ldi.contains("Q4")) {
                expected = new String[]{"QC"};
            } else if (ldi.contains("US")) {
                expected = new String[]{"USPC"};
                rccStartPage = 10;
            } else {
                if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(dialog,
                    "The MCU you selected cannot be identified by this software.\n"
                    + "Selecting the wrong MCU will make your device unusable.\n"
                    + "Are you really sure you want to upload this file?",
                    "Suspicious filename", JOptionPane.YES_NO_OPTION)) {
                    return abortUpdate();
                }
                // Null marks an unknown MCU the user accepted; it skips the postfix check below
                // and is logged as "null".
                expected = null;
            }

            // Get the "interesting" part of the given file name            
            String givenPostfix = "";
            // Example: "SPC7K_RCC_INP_A.hex" yields the postfix "INP_A.hex", which starts with
            // "INP" and passes for an MCU whose info contains "IN". A name with none of the
            // prefixes keeps an empty postfix and so needs the user to confirm once more.
            if (given.startsWith("SPC7K_RCC_")) {
                givenPostfix = given.replace("SPC7K_RCC_", "");
            } else if (given.startsWith("MRCU7K_RCC_")) {
                givenPostfix = given.replace("MRCU7K_RCC_", "");
            } else if (given.startsWith("MCU_")) {
                givenPostfix = given.replace("MCU_", "");
            }

            // Do the actual sanity check on the file name
            if (null != expected) {
                // Any entry of expected may match; for an input MCU the postfix may start with
                // INP, LMA, BCC or FFC.
                boolean found = false;
                for (String exp : expected) {
                    if (givenPostfix.startsWith(exp)) {
                        found = true;
                    }
                }
                if (false == found
                    && JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(dialog,
                        "The given file name (" + given +")\n"
                        + "suggests that it is not for a \"" + ldi + "\" MCU.\n"
                        + "Selecting the wrong MCU will make your device unusable.\n"
                        + "Are you really sure you want to upload this file?",
                        "Suspicious filename", JOptionPane.YES_NO_OPTION)) {
                    return abortUpdate();
                }
            }

            System.out.println("Reading firmware file: " + chooser.getSelectedFile().getPath());
            dialog.progressBar.setString("Reading firmware file");
            if (createLogFileOnFailure) {
                appendTextToLogFile("UPDATING: " + Arrays.toString(expected) + " (" + ldi + ")");
                appendTextToLogFile(""); 
                appendTextToLogFile("ADDRESS OF MCU TO BE UPDATED:" + addressToUpdate.toString());
                appendTextToLogFile("ADDRESS OF CONTROLLING MCU:" + addressControllingUpdate.toString());
                appendTextToLogFile("Reading firmware file: " + chooser.getSelectedFile().getPath());
                appendTextToLogFile(""); 
            }
            
            // Read hex file from the file system
            FirmwareData firmware = new FirmwareData();
            try {
                // Format and read errors close the dialog and return false directly rather than
                // through abortUpdate; no LCD text has been sent at this point.
                firmware.loadIntelHexFile(chooser.getSelectedFile());
            } catch (FileFormatException ex) {
                closeDialog();
                JOptionPane.showMessageDialog(dialog, "File format error: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            } catch (IOException ex) {
                closeDialog();
                JOptionPane.showMessageDialog(dialog, "I/O error: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // Sanity checking content of firmware file
            if (0 == firmware.getFirstAddress()) {
                closeDialog();
                JOptionPane.showMessageDialog(dialog, "This is no RCC firmware (start address is zero)", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if ((512 * rccStartPage != firmware.getFirstAddress())
                    && (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(dialog,
                    "RCC firmware has unexpected/strange start address " + firmware.getFirstAddress() + "(decimal)\nReally write this data?",
                    "Warning", JOptionPane.OK_CANCEL_OPTION))) {
                closeDialog();
                return false;
            }

            // Actual uploading into RCC memory
            dialog.progressBar.setString("Entering maintenance mode");
            // The packet manager is pointed at this log only if it has none, so an existing packet
            // log stays in place; closeDialog later sets the packet manager's log to null when
            // logging is enabled.
            if (createLogFileOnFailure) {
                if(packetManager.getLogfile() == null) {
                    appendTextToLogFile("Entering maintenance mode");

                    // Let the packet manager log into the same file
                    packetManager.setLogfile(logFile);
                }
            }
            // enterMaintenanceMode is called twice in a row, then the thread sleeps one second
            // before the first update packet; a send failure on either call ends the update before
            // any LCD text is shown.
            try {
                enterMaintenanceMode();
                enterMaintenanceMode();
            } catch (IOException ex) {
                closeDialog();
                JOptionPane.showMessageDialog(dialog, "Can't enter maintenance mode, packet cannot be transmitted.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            sleep(1000);                        
            displayTextOnLCDs("MCU " + mcuNodeToUpdate.toString() + ": Controlling update (RCC)",
                          "MCU " + mcuNodeToUpdate.toString() + ": Being updated (RCC)");
            
            boolean startOver;
            // Reset so the enter packet below goes out with sequence number 1.
            lastSequenceNumberSent = 0;

            // Switch into RCC update mode
            dialog.progressBar.setString("Initializing RCC update");
            // The enter packet is sent once, outside the retry loop; any failed exchange here
            // aborts, even when the device did reply.
            L2FWUEnterLeavePacket felp = new L2FWUEnterLeavePacket();
            felp.setUpdateType(FWUUpdateKind.FWUSK_EnterRCCUpdate);
            felp.setAddressToUpdate(addressToUpdate);
            L1Packet l1packet = new L1Packet();
            l1packet.senderAddress = DaisyAddress.pcAddress();
            l1packet.receiverAddress = addressControllingUpdate;
            l1packet.isMaintenance = true;
            l1packet.payload = felp;
            if (false == exchangePacket(l1packet, false)) {
                return abortUpdate();
            }
            if (isCanceled()) {
                return abortUpdate();
            }
            
            //  Clear required pages in controller FLASH
            do {
                // Each pass clears all touched pages, writes all bytes and sends the finish
                // packet. A negative or out-of-sequence reply at any of these steps sets startOver
                // and repeats the whole pass, while no reply at all aborts. The enter packet is
                // not resent.
                startOver = false;
                dialog.progressBar.setValue(dialog.progressBar.getMinimum());
                // A page is 512 bytes, so shifting by 9 gives its number, and lastBlock rounds the
                // last address up. Example: first 4096 and last 9029 give pages 8 to (9029 + 511)
                // >> 9 = 18; pages without any byte are skipped below.
                int firstBlock = firmware.getFirstAddress() >> 9;
                int lastBlock = (firmware.getLastAddress() + 0x1FF) >> 9;
                if (createLogFileOnFailure) {
                    appendTextToLogFile(""); 
                    appendTextToLogFile("-- Clearing memory blocks --");
                    appendTextToLogFile("");      
                }
                dialog.progressBar.setString("Clearing memory blocks");
                dialog.progressBar.setMinimum(firstBlock);
                dialog.progressBar.setMaximum(lastBlock);
                for (int blockNr = firstBlock; (blockNr <= lastBlock) && (false == startOver); ++blockNr) {
                    // A page is cleared only if at least one of its 512 addresses holds firmware
                    // data; the scan stops at the first such address.
                    boolean modified = false;
                    int offset = 0;
                    while ((offset < 512) && (false == modified)) {
                        modified = firmware.hasValue(512 * blockNr + offset);
                        ++offset;
                    }
                    if (modified) {
                        L2FWUClearRCCPagePacket fcpp = new L2FWUClearRCCPagePacket();
                        fcpp.setAddressToUpdate(addressToUpdate);
                        fcpp.setPageNumber(blockNr);
                        L1Packet l1packet1 = new L1Packet();
                        l1packet1.senderAddress = DaisyAddress.pcAddress();
                        l1packet1.receiverAddress = addressControllingUpdate;
                        l1packet1.isMaintenance = true;
                        l1packet1.payload = fcpp;
                        // After a negative reply, startOver ends this for loop and the do loop
                        // restarts from the first page.
                        if (false == exchangePacket(l1packet1, false)) {
                            if (null == lastAckPacket) {
                                return abortUpdate();
                            }
                            startOver = true;
                        }
                        if (isCanceled()) {
                            return abortUpdate();
                        }
                        dialog.progressBar.setValue(blockNr);
                    }
                }

                // Count of addresses holding data, used only as the progress bar maximum for the
                // write phase.
                int bytesToBeWritten = 1;
                for (int addr = firmware.getFirstAddress(); addr < firmware.getLastAddress(); ++addr) {
                    if (firmware.hasValue(addr)) {
                        ++bytesToBeWritten;
                    }
                }
                
                // Write firmware into RCC
                if (false == startOver) {
                    // Writing runs downward from the highest address, so the lowest bytes, at the
                    // RCC start page, are written last.
                    int currentAddress = firmware.getLastAddress();
                    int bytesWrittenSoFar = 0;

                    if (createLogFileOnFailure) {
                        appendTextToLogFile("");
                        appendTextToLogFile("-- Transmitting new RCC firmware --");
                        appendTextToLogFile("");    
                    }
                    dialog.progressBar.setString("Transmitting new RCC firmware");
                    dialog.progressBar.setMinimum(bytesWrittenSoFar);
                    dialog.progressBar.setMaximum(bytesToBeWritten);
                    
                    while ((currentAddress >= firmware.getFirstAddress()) && (false == startOver)) {
                        int firmwareBytesInThisPacket = 0;
                        // Counts filled addresses in a row going down from currentAddress, at most
                        // 32. Example: with 0x1200 to 0x1FFF all filled and currentAddress 0x1FFF,
                        // the packet holds 32 bytes starting at 0x1FE0; a gap at 0x1FF0 would give
                        // 15 bytes starting at 0x1FF1.
                        while ((firmware.hasValue(currentAddress - firmwareBytesInThisPacket))
                                && (firmwareBytesInThisPacket < MAX_FW_BYTES_PER_PACKET)) {
                            ++firmwareBytesInThisPacket;
                        }

                        int packetDataStartAddress = currentAddress - firmwareBytesInThisPacket + 1;
                        L2FWUWriteRCCPacket fwp = new L2FWUWriteRCCPacket();
                        fwp.setAddressToUpdate(addressToUpdate);
                        fwp.setBlockLength(firmwareBytesInThisPacket);
                        fwp.setStartAddress(packetDataStartAddress);
                        // Payload index count holds the byte at start address plus count, so index
                        // 0 is the lowest address of the packet.
                        for (int count = firmwareBytesInThisPacket - 1; count >= 0; --count) {
                            fwp.setPayloadByte(count, firmware.getByte(packetDataStartAddress + count));
                        }
                        L1Packet l1packet1 = new L1Packet();
                        l1packet1.senderAddress = DaisyAddress.pcAddress();
                        l1packet1.receiverAddress = addressControllingUpdate;
                        l1packet1.isMaintenance = true;
                        l1packet1.payload = fwp;
                        if (false == exchangePacket(l1packet1, false)) {
                            if (null == lastAckPacket) {
                                return abortUpdate();
                            }
                            startOver = true;
                        }

                        // After each packet, currentAddress moves down past unfilled addresses but
                        // not below the first address; once it drops below the first address the
                        // write loop ends.
                        currentAddress -= firmwareBytesInThisPacket;
                        bytesWrittenSoFar += firmwareBytesInThisPacket;
                        dialog.progressBar.setValue(bytesWrittenSoFar);
                        while ((false == firmware.hasValue(currentAddress)) && (currentAddress > firmware.getFirstAddress())) {
                            --currentAddress;
                        }
                        
                        if (isCanceled()) {
                            return abortUpdate();
                        }
                    }
                }

                // Only a fully written image gets the finish packet; a negative reply to it also
                // restarts clearing and writing.
                if (false == startOver) {
                    //  We've finished the RCC upload successfully, so now we can  switch back to normal operation
                    dialog.progressBar.setValue(dialog.progressBar.getMinimum());
                    dialog.progressBar.setString("Leaving RCC update");
                    L2FWUEnterLeavePacket felp1 = new L2FWUEnterLeavePacket();
                    felp1.setUpdateType(FWUUpdateKind.FWUSK_RCCFinish);
                    felp1.setAddressToUpdate(addressToUpdate);
                    L1Packet l1packet1 = new L1Packet();
                    l1packet1.senderAddress = DaisyAddress.pcAddress();
                    l1packet1.receiverAddress = addressControllingUpdate;
                    l1packet1.isMaintenance = true;
                    l1packet1.payload = felp1;
                    if (false == exchangePacket(l1packet1, false)) {
                        if (null == lastAckPacket) {
                            return abortUpdate();
                        }
                        startOver = true;
                    }
                    if (isCanceled()) {
                        return abortUpdate();
                    }
                }
            } while (startOver);
            
            //  Leave maintenance mode
            dialog.progressBar.setString("Leaving maintenance mode");
            try {
                // A failure to leave maintenance mode only warns; the method still clears LCD text
                // and returns true.
                leaveMaintenanceMode();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(dialog, "Can't leave maintenance mode, packet cannot be transmitted.", "Warning", JOptionPane.WARNING_MESSAGE);
            }
            clearTextOnLCDs();
        }
        // Reached on success and also when the chooser is dismissed, so the directory is
        // remembered in both cases.
        closeDialog();
        panel.setLastDirectory(chooser.getCurrentDirectory());
        
        // The name is rebuilt from logFileName, which the numbering step extended with its suffix.
        if(createLogFileOnFailure)
            new File(logFileName + ".txt").delete();  // If the operation has been completed successfully, delete the log file
        
        return true;
    }

    
    /**
     * Returns true on a normal end or a dismissed chooser, false on abort or error. Unlike
     * updateRCC it opens no log file, sends the code upward from address 0 in fixed 32-byte
     * slices, and waits without limit for the reply to each content packet.
     */
    private boolean updateBstrap() throws HeadlessException {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select bootstrap firmware file for " + mcuNodeToUpdate.toString());
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Intel hex firmware files", "hex");
        chooser.setFileFilter(filter);
        if (null != panel.getLastDirectory()) {
            chooser.setCurrentDirectory(panel.getLastDirectory());
        }
        openDialog(parentFrame, "MCU bstrap firmware update", appMidX, appMidY);
        dialog.progressBar.setString("Select bootstrap firmware file");

        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(parentFrame)) {
            // Sanity checking file name
            String given = chooser.getSelectedFile().getName();
            // Only the two BSTRAP prefixes pass without a prompt.
            if (
                !given.startsWith("SPC7K_BSTRAP_") &&
                !given.startsWith("MRCU7K_BSTRAP_") &&
                JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(dialog,
                    "The given file name (" + given +")\n"
                    + "is not not as expected for a SPC 7000 / MRCU 7000 bootstrap\n"
                    + "firmware file. Selecting the wrong MCU will make your device\n"
                    + "unusable. Are you really sure you want to upload this file?",
                    "Suspicious filename", JOptionPane.YES_NO_OPTION)
            ) {
                return abortUpdate();
            }
            
            // Depending on the MCU to be updated, the expected part of a valid file-name varies
            String ldi = mcuNodeToUpdate.getLocalDeviceInfoString();
            String expected;
            // Same lookup order as in updateRCC, but with one expected name per kind; the file
            // name must begin with a prefix plus that name, e.g. "SPC7K_BSTRAP_PROC" for an MCU
            // whose info contains "PR".
            if (ldi.contains("PR")) {
                expected = "PROC";
            } else if (ldi.contains("IN")) {
                expected = "INP";
            } else if (ldi.contains("LC")) {
                expected = "LCD";
            } else if (ldi.contains("MD")) {
                expected = "MUXDEMUX";
            } else if (ldi.contains("M1") || ldi.contains("M2") || ldi.contains("M3") || ldi.contains("M4")) {
                expected = "MDR";
            } else if (ldi.contains("Q1") || ldi.contains("Q2") || ldi.contains("Q3") || ldi.contains("Q4")) {
                expected = "QC";
            } else if (ldi.contains("US")) {
                expected = "USPC";
                rccStartPage = 10;
            } else {
                if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(
                    dialog,
                    "The MCU you selected cannot be identified by this software.\n"
                    + "Selecting the wrong MCU will make your device unusable.\n"
                    + "Are you really sure you want to upload this file?",
                    "Suspicious filename", JOptionPane.YES_NO_OPTION)
                ) {
                    return abortUpdate();
                }
                // An empty string marks an unidentified MCU the user accepted, which skips the
                // name check below.
                expected = "";
            }
            // Do the actual sanity check on the file name
            if ((!expected.isEmpty())
                    && (!given.startsWith("SPC7K_BSTRAP_" + expected))
                    && (!given.startsWith("MRCU7K_BSTRAP_" + expected))
                    && (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(dialog,
                    "The given file name (" + given +")\n"
                    + "suggests that it is for a different MCU.\n"
                    + "Selecting the wrong MCU will make your device unusable.\n"
                    + "Are you really sure you want to upload this file?",
                    "Suspicious filename", JOptionPane.YES_NO_OPTION))
                    ) {
                return abortUpdate();
            }

            System.out.println("Reading firmware file: " + chooser.getSelectedFile().getPath());
            dialog.progressBar.setString("Reading firmware file");
            FirmwareData firmware = new FirmwareData();
            
            // Read hex file from the file system
            try {
                firmware.loadIntelHexFile(chooser.getSelectedFile());
            } catch (FileFormatException ex) {
                closeDialog();
                JOptionPane.showMessageDialog(dialog, "File format error: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            } catch (IOException ex) {
                closeDialog();
                JOptionPane.showMessageDialog(dialog, "I/O error: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // Sanity checking of firmware file content
            if (0 != firmware.getFirstAddress()) {
                closeDialog();
                JOptionPane.showMessageDialog(dialog, "This is no bootstrap firmware (start address is not zero)", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // A "USPC" file name moves the RCC start page to 10 even when the MCU info did not.
            if (given.toUpperCase().contains("USPC")) {
                rccStartPage = 10;
            }
            // The code must end before the RCC start: with page 8, a last address of 4095 passes
            // and 4096 prompts. This confirm dialog offers yes, no and cancel, and only yes
            // continues.
            if ((512 * rccStartPage <= firmware.getLastAddress())
                    && (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(
                    dialog,
                    "This bootstrap code is overly large (overlaps with default RCC start)\n"
                    + "Continue anyway?"))) {
                closeDialog();
                return false;
            }

            
            // Actual uploading of the bootstrap code
            dialog.progressBar.setString("Entering maintenance mode");
            try {
                enterMaintenanceMode();
                enterMaintenanceMode();
            } catch (IOException ex) {
                closeDialog();
                JOptionPane.showMessageDialog(dialog, "Can't enter maintenance mode, packet cannot be transmitted.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            sleep(1000);
            
            // The user can still cancel after entering maintenance mode, before any LCD text or
            // update packet goes out; abortUpdate then sends LCD clear packets anyway.
            if (isCanceled()) {
                return abortUpdate();
            }
            
            displayTextOnLCDs("MCU " + mcuNodeToUpdate.toString() + ": Controlling update (bootstrap)",
                          "MCU " + mcuNodeToUpdate.toString() + ": Being updated (bootstrap)");
            lastSequenceNumberSent = 0;

            
            // Switch into bootstrap update mode
            dialog.progressBar.setString("Initializing bootstrap update");
            L2FWUEnterLeavePacket felp = new L2FWUEnterLeavePacket();
            felp.setUpdateType(FWUUpdateKind.FWUSK_EnterBstrapUpdate);
            felp.setAddressToUpdate(addressToUpdate);
            L1Packet l1packet = new L1Packet();
            l1packet.senderAddress = DaisyAddress.pcAddress();
            l1packet.receiverAddress = addressControllingUpdate;
            l1packet.isMaintenance = true;
            l1packet.payload = felp;
            if (false == exchangePacket(l1packet, false)) {
                return abortUpdate();
            }
            
            if (isCanceled()) {
                return abortUpdate();
            }
            
            // Move current bootstrap to RCC start page
            dialog.progressBar.setString("Relocating current bootstrap code");
            // Tells the device the RCC start page and the code length, last minus first address
            // plus one; e.g. code ending at 0x0BFF gives 3072 bytes. It is sent once, before the
            // retry loop below.
            L2FWUBstrapInitPacket bip = new L2FWUBstrapInitPacket();
            bip.setRccStartPage(rccStartPage);
            bip.setTotalLength(firmware.getLastAddress() - firmware.getFirstAddress() + 1);
            bip.setAddressToUpdate(addressToUpdate);
            L1Packet l1packet1 = new L1Packet();
            l1packet1.senderAddress = DaisyAddress.pcAddress();
            l1packet1.receiverAddress = addressControllingUpdate;
            l1packet1.isMaintenance = true;
            l1packet1.payload = bip;
            if (false == exchangePacket(l1packet1, false)) {
                return abortUpdate();
            }
            
            if (isCanceled()) {
                return abortUpdate();
            }
            
            //  Now write the new boot code to memory
            do {
                // Each pass resends the whole range from address zero, reading every address
                // through getByte whether filled or not, as the length comes from the address
                // range; 3072 bytes need 96 packets.
                dialog.progressBar.setValue(dialog.progressBar.getMinimum());
                int currentAddress = firmware.getFirstAddress();
                int bytesToGo = firmware.getLastAddress() - firmware.getFirstAddress() + 1;
                int totalBytes = bytesToGo;
                
                dialog.progressBar.setString("Transmitting bootstrap firmware");
                dialog.progressBar.setMinimum(0);
                dialog.progressBar.setMaximum(totalBytes);
                
                while (0 != bytesToGo) {
                    int firmwareBytesInThisPacket = bytesToGo;
                    if (firmwareBytesInThisPacket > MAX_FW_BYTES_PER_PACKET) {
                        firmwareBytesInThisPacket = MAX_FW_BYTES_PER_PACKET;
                    }
                    bytesToGo -= firmwareBytesInThisPacket;
                    L2FWUBStrapContPacket bcp = new L2FWUBStrapContPacket();
                    bcp.setAddressToUpdate(addressToUpdate);
                    bcp.setBlockLength(firmwareBytesInThisPacket);
                    for (int count = 0; count < firmwareBytesInThisPacket; ++count) {
                        bcp.setPayloadByte(count, firmware.getByte(currentAddress++));
                    }
                    L1Packet l1packet2 = new L1Packet();
                    l1packet2.senderAddress = DaisyAddress.pcAddress();
                    l1packet2.receiverAddress = addressControllingUpdate;
                    l1packet2.isMaintenance = true;
                    l1packet2.payload = bcp;
                    // True allows unlimited attempts: exchangePacket resends every 20 seconds
                    // until a reply arrives or the user cancels, and any failed exchange here
                    // still aborts.
                    if (false == exchangePacket(l1packet2, true)) {
                        return abortUpdate();
                    }
                    
                    if (isCanceled()) {
                        return abortUpdate();
                    }
                    dialog.progressBar.setValue(totalBytes - bytesToGo);
                }
                dialog.progressBar.setValue(dialog.progressBar.getMinimum());
                dialog.progressBar.setString("Leaving bootstrap update");
                L2FWUEnterLeavePacket felp1 = new L2FWUEnterLeavePacket();
                felp1.setUpdateType(FWUUpdateKind.FWUSK_BstrapFinish);
                felp1.setAddressToUpdate(addressToUpdate);
                L1Packet l1packet2 = new L1Packet();
                l1packet2.senderAddress = DaisyAddress.pcAddress();
                l1packet2.receiverAddress = addressControllingUpdate;
                l1packet2.isMaintenance = true;
                l1packet2.payload = felp1;
                // Unlike the content packets, a finish reply that fails the checks does not abort:
                // the loop repeats the whole transmission when its ack flag is negative and ends
                // when it is positive, even if its sequence number did not match.
                if ((false == exchangePacket(l1packet2, true)) && (null == lastAckPacket)) {
                    return abortUpdate();
                }
                
                if (isCanceled()) {
                    return abortUpdate();
                }
            } while (!lastAckPacket.getAckFlag());
            dialog.progressBar.setString("Leaving maintenance mode");
            
            //  Leave maintenance mode
            try {
                leaveMaintenanceMode();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(dialog, "Can't leave maintenance mode, packet cannot be transmitted.", "Warning", JOptionPane.WARNING_MESSAGE);
            }
            clearTextOnLCDs();
        }
        closeDialog();
        panel.setLastDirectory(chooser.getCurrentDirectory());
        
        return true;
    }

    /**
     * With logging enabled, closes the log and sets the packet manager's log to null before the
     * dialog closes.
     */
    @Override
    protected void closeDialog() {
        if(createLogFileOnFailure){
            if(logFile != null)
                logFile.close();
            if(packetManager.getLogfile() != null)
                packetManager.setLogfile(null);
        }
        super.closeDialog();
    }
        
    
    /**
     * Common exit for failures after the dialog opened. With logging it appends the last reply,
     * which may be null, and shows the log path before closeDialog closes the log. It then sends
     * LCD clear packets whether or not text was shown, and returns false so callers can return its
     * result directly.
     */
    private boolean abortUpdate() {
        if(createLogFileOnFailure && logFile != null) {
            appendTextToLogFile("Last Firmware Update ACK Packet: " + lastAckPacket);
            JOptionPane.showMessageDialog(dialog, "Update was aborted. A log file has been saved to:\n" + logFile.getFilePath());
        }
        
        closeDialog();
        clearTextOnLCDs();
        return false;
    }
    
    // Displays the text given to the function on the device that is being updated,
    // Sends an additional text to update controller to tell its user that an update is in progress
    private void displayTextOnLCDs(String textDeviceControllingUpdate, String textDeviceBeingUpdated) {
        // The target always gets its text; the controller gets its own only when it sits on
        // another device, which is the case when the target's local part is 1.
        displayTextOnLCD(addressToUpdate.getGlobalPart(), textDeviceBeingUpdated);
        
        if(addressControllingUpdate.getGlobalPart() != addressToUpdate.getGlobalPart()) {
             displayTextOnLCD(addressControllingUpdate.getGlobalPart(), textDeviceControllingUpdate);
        }
    }
    
    /**
     * Sends the text to local MCU 1 of device global, outside the sequence-numbered update
     * exchange; send failures are neither retried nor reported.
     */
    private void displayTextOnLCD(int global, String text) {
        L2TextDisplayPacket tdp = new L2TextDisplayPacket();
        tdp.setText(text);
        L1Packet l1packet = new L1Packet();
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = new DaisyAddress(global, 1);
        l1packet.isMaintenance = true;
        l1packet.payload = tdp;
        
        try{packetManager.sendPacket(l1packet);
        } catch (IOException ex){}
    }

    
    private void clearTextOnLCDs() {
        clearTextOnLCD(addressToUpdate.getGlobalPart());
        
        if(addressControllingUpdate.getGlobalPart() != addressToUpdate.getGlobalPart()) {
             clearTextOnLCD(addressControllingUpdate.getGlobalPart());
        }
    }
    
    /**
     * Same addressing and silent failure handling as displayTextOnLCD.
     */
    private void clearTextOnLCD(int global) {
        L2TextClearPacket tdp = new L2TextClearPacket();
        L1Packet l1packet = new L1Packet();
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = new DaisyAddress(global, 1);
        l1packet.isMaintenance = true;
        l1packet.payload = tdp;
        
        try{packetManager.sendPacket(l1packet);
        } catch (IOException ex){}
    }
    
    /**
     * Reads the reply under the same lock that setLastAckPacket and exchangePacket hold.
     */
    private synchronized L2FWUAckPacket getLastAckPacket() {
        return lastAckPacket;
    }

    /**
     * Stores a reply and wakes exchangePacket from its wait. As it locks this object, it can only
     * run while exchangePacket is waiting or not running; a reply stored while no exchange waits
     * is set back to null by the next exchangePacket.
     */
    public synchronized void setLastAckPacket(L2FWUAckPacket lastAckPacket) {
        this.lastAckPacket = lastAckPacket;
        notify();
    }

    /**
     * Sends one update packet and waits for its reply. Returns true only when a reply came with
     * the sent sequence number and a positive ack flag; otherwise it shows an error dialog and
     * returns false. After a timeout lastAckPacket is null, and after a sequence mismatch or
     * negative ack it holds the reply, which callers use to choose between aborting and starting
     * over.
     */
    public synchronized boolean exchangePacket(L1Packet l1packet, boolean unlimitedAttempts) {
        lastAckPacket = null;
        // Wraps from 255 to 0, so within one update the numbers run 1 to 255, then 0, 1 and on.
        lastSequenceNumberSent = (lastSequenceNumberSent + 1) % 256;
        // A payload that is not an update packet is still sent, without a sequence number, after
        // the error dialog.
        if (l1packet.payload instanceof L2FWUPacket) {
            ((L2FWUPacket) l1packet.payload).setSequenceNumber(lastSequenceNumberSent);
        } else {
            JOptionPane.showMessageDialog(dialog, "Packet to be sent is not a MCU update packet", "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Removes groups of five dots left by earlier retries, so the progress text does not grow
        // without bound across packets; each retry below appends one dot.
        while (dialog.progressBar.getString().endsWith(".....")) {
            dialog.progressBar.setString(dialog.progressBar.getString().replace(".....", ""));
        }
        int attempts = 3;
        while (true) {
            if (3 != attempts) {
                dialog.progressBar.setString(dialog.progressBar.getString() + ".");
            }
            try {
                packetManager.sendPacket(l1packet);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(dialog, "Cannot send packet (I/O error)", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // wait releases this object's lock, which lets setLastAckPacket run and notify; an
            // interrupt or the 20-second timeout also ends the wait, after which the loop checks
            // for a reply.
            try {
                wait(20000);
            } catch (InterruptedException ex) {
            }
            if (isCanceled()) {
                JOptionPane.showMessageDialog(dialog, "Update canceled by user", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // With the limit, the packet is sent at most three times, taking up to about 60
            // seconds; with unlimitedAttempts it is resent every 20 seconds until a reply or a
            // cancel.
            --attempts;
            if (null != lastAckPacket) {
                break;
            }
            if (0 == attempts && (false == unlimitedAttempts)) {
                break;
            }
        }
        if (null == lastAckPacket) {
            JOptionPane.showMessageDialog(dialog, "Timeout, no reply on packet " + lastSequenceNumberSent, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A reply to another packet, e.g. sequence 4 while 5 was sent, fails here and leaves
        // lastAckPacket set.
        if (lastSequenceNumberSent != lastAckPacket.getSequenceNumber()) {
            JOptionPane.showMessageDialog(dialog, "Packet sequence error! Expected "
                    + lastSequenceNumberSent + ", received " + lastAckPacket.getSequenceNumber() + ".", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (false == lastAckPacket.getAckFlag()) {
            JOptionPane.showMessageDialog(dialog, "Controlling MCU reports flags: " + lastAckPacket.getFlagString(), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
    /**
     * Callers use it only when logging is enabled; write errors are shown to the user but do not
     * stop the update.
     */
    private void appendTextToLogFile(String text) {
        try {
            logFile.appendText(text);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(dialog, "LogFile I/O error: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * The flag takes effect when updateRCC reads it, so it has to be set before the thread runs.
     */
    public void setWriteLogFile(boolean enable) {
        createLogFileOnFailure = enable;
    }
}
