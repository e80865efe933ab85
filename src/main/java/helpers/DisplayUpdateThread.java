/*
 * Runs a display update on its own thread. The user picks a macro/screen file (kind 1) or a
 * firmware file (kind 2) and the file is loaded. The target MCU is then put into maintenance mode
 * and receives, in order, a start packet, an erase packet, the data in 48-byte chunks and a finish
 * packet, before maintenance mode is left. Each of these packets goes through exchangePacket,
 * which sends it and blocks until setLastAckPacket supplies an acknowledgement or the wait times
 * out. A progress dialog shows the current step, and a failure or cancel closes it and stops the
 * sequence.
 */
package helpers;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2DFUAckPacket;
import com.j3d.comm.daisy.level2.L2DFUDataPacket;
import com.j3d.comm.daisy.level2.L2DFUEnterLeavePacket;
import com.j3d.comm.daisy.level2.L2DFUErasePacket;
import com.j3d.comm.daisy.level2.L2DFUFinishPacket;
import com.j3d.comm.daisy.level2.L2DFUPacket;

import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import panels.DeviceChainPanel;

/* Another thread for performing a display update with a progress bar.
 */
public class DisplayUpdateThread extends UpdateThread
{

    private final int rccStartPage = 8;
    private int appMidX;
    private int appMidY;
    private JFrame parentFrame;
    private boolean bstrapUpdate;
    private String mcuHumanReadableIdentification;
    /**
     * Supplies the last used directory for the chooser and receives the new one after the update.
     */
    DeviceChainPanel panel;
    private DaisyAddress addressToUpdate;
    /**
     * Written by setLastAckPacket and read by exchangePacket, both under this object's monitor; it
     * is cleared before each send, so only a reply to the current packet counts.
     */
    private L2DFUAckPacket lastAckPacket;
    /**
     * Sequence number of the last DFU packet sent, kept in 0 to 255; it is reset to 0 before the
     * start packet, so that packet carries 1.
     */
    private int lastSequenceNumberSent;
    /**
     * Each data packet carries this minus 16, that is 48 firmware bytes.
     */
    private static final int MAX_FW_BYTES_PER_PACKET = 64;
    private int updateKind = 0;

    public DisplayUpdateThread( PacketManager packetManager, JFrame frame, int midX, int midY,
            DeviceTreeMCUNode mcuNode, int kind, DeviceChainPanel chainPanel )
    {
        super( packetManager );
        parentFrame = frame;
        appMidX = midX;
        appMidY = midY;
        mcuHumanReadableIdentification = mcuNode.toString();
        addressToUpdate = mcuNode.getDaisyAddress();
        updateKind = kind;
        panel = chainPanel;
    }

    @Override
    public void run()
    {
        // Without a packet manager nothing can be sent, so the update stops before any dialog or
        // file chooser appears.
        if ( null == packetManager )
        {
            JOptionPane.showMessageDialog( parentFrame, "Internal error: No packet manager", "Error",
                    JOptionPane.ERROR_MESSAGE );
            return;
        }

        updateScreensAndMacros();
    }

    /**
     * Returns true when the sequence completes or the user cancels the file chooser, and false
     * after any error or abort; run ignores the result.
     */
    private boolean updateScreensAndMacros()
    {
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        FileNameExtensionFilter filter;

        // The kind picks the chooser title and file filter; any value other than 1 or 2 ends the
        // update before anything is sent.
        switch ( updateKind )
        {
            case 1:
                chooser.setDialogTitle( "Select display macro/screen file for " + mcuHumanReadableIdentification );
                filter = new FileNameExtensionFilter( "Binary files (.bin)", "bin" );
                break;
            case 2:
                chooser.setDialogTitle( "Select display firmware file for " + mcuHumanReadableIdentification );
                filter = new FileNameExtensionFilter( "Reach display firmware update files (.upg)", "upg" );
                break;
            default:
                JOptionPane.showMessageDialog( dialog, "Unknown display update kind", "Error",
                        JOptionPane.ERROR_MESSAGE );
                return false;
        }

        if ( null != panel.getLastDirectory() )
        {
            chooser.setCurrentDirectory( panel.getLastDirectory() );
        }

        chooser.setFileFilter( filter );
        openDialog( parentFrame, "Display firmware update phase", appMidX, appMidY );
        dialog.progressBar.setString( "Select file for upload" );
        // If the chooser is cancelled, every step is skipped and control falls through to closing
        // the dialog and storing the directory.
        if ( JFileChooser.APPROVE_OPTION == chooser.showOpenDialog( parentFrame ) )
        {
            String given = chooser.getSelectedFile().getName();
            // The name check only warns: answering yes continues with any file, and answering no
            // aborts before the device is touched.
            if ( !given.startsWith( "SPC7K_DISPLAY_" ) )
            {
                if ( JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog( dialog,
                                                                              "The given file name \"" + given + "\"" +
                                                                              "is not not as expected for a SPC 7000 " +
                                                                              "display firmware file.\n" +
                                                                              "Selecting the wrong file will make your " +
                                                                              "device unusable.\n" +
                                                                              "Are you really sure you want to upload " +
                                                                              "this file?",
                                                                              "Suspicious filename",
                                                                              JOptionPane.YES_NO_OPTION )
                    )
                {
                    return abortUpdate();
                }
            }
            System.out.println( "Reading firmware file: " + chooser.getSelectedFile().getPath() );

            FirmwareData firmware = new FirmwareData();

            try
            {
                // A load failure ends the update before any packet is sent.
                firmware.loadBinaryFile( chooser.getSelectedFile() );
            }
            catch ( IOException ex )
            {
                closeDialog();
                JOptionPane.showMessageDialog( dialog, "I/O error: " + ex.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE );
                return false;
            }

            dialog.progressBar.setString( "Entering maintenance mode" );
            try
            {
                // The maintenance mode request is sent twice.
                enterMaintenanceMode();
                enterMaintenanceMode();
            }
            catch ( IOException ex )
            {
                closeDialog();
                JOptionPane.showMessageDialog( dialog, "Can't enter maintenance mode, packet cannot be transmitted.",
                        "Error", JOptionPane.ERROR_MESSAGE );
                return false;
            }

            // Gives the device 100 ms after the maintenance requests before the first DFU packet;
            // a cancel during that time aborts here.
            sleep( 100 );
            if ( isCanceled() )
            {
                return abortUpdate();
            }

            lastSequenceNumberSent = 0;

            dialog.progressBar.setString( "Initializing display update" );
            // The start packet tells the device the total byte count, which is the last address
            // plus one and the same count the data loop sends.
            L2DFUEnterLeavePacket elp = new L2DFUEnterLeavePacket();
            elp.setMode( 1 );
            elp.setTotalSize( firmware.getLastAddress() + 1 );
            elp.setMode( updateKind );
            // Every packet in this sequence goes from the PC address to the selected MCU with the
            // maintenance flag set.
            L1Packet l1packet = new L1Packet();
            l1packet.senderAddress = DaisyAddress.pcAddress();
            l1packet.receiverAddress = addressToUpdate;
            l1packet.isMaintenance = true;
            l1packet.payload = elp;
            if ( false == exchangePacket( l1packet, false ) )
            {
                return abortUpdate();
            }

            if ( isCanceled() )
            {
                return abortUpdate();
            }

            dialog.progressBar.setString( "Erase display flash data" );
            L2DFUErasePacket ep = new L2DFUErasePacket();
            L1Packet l1packet1 = new L1Packet();
            l1packet1.senderAddress = DaisyAddress.pcAddress();
            l1packet1.receiverAddress = addressToUpdate;
            l1packet1.isMaintenance = true;
            l1packet1.payload = ep;
            if ( false == exchangePacket( l1packet1, false ) )
            {
                return abortUpdate();
            }

            if ( isCanceled() )
            {
                return abortUpdate();
            }

            int firmwareSize = firmware.getLastAddress() + 1;

            int bytesToGo = firmwareSize;

            int currentAddress = 0;

            dialog.progressBar.setString( "Transfering new data" );
            dialog.progressBar.setMinimum( 0 );
            dialog.progressBar.setMaximum( firmwareSize );
            // With 100 bytes the loop sends 48, 48 and 4 bytes, with bytesToGo going 100, 52, 4,
            // 0, and the bar shows 0, 48 and 96 before each send; bytes are read from address 0
            // upward without gaps.
            while ( bytesToGo > 0 )
            {
                dialog.progressBar.setValue( firmwareSize - bytesToGo );
                int bytesInThisPacket = MAX_FW_BYTES_PER_PACKET - 16;
                if ( bytesInThisPacket > bytesToGo )
                {
                    bytesInThisPacket = bytesToGo;
                }
                bytesToGo -= bytesInThisPacket;
                L2DFUDataPacket dp = new L2DFUDataPacket();
                dp.setPayloadSize( bytesInThisPacket );
                for ( int count = 0; count < bytesInThisPacket; count++ )
                {
                    dp.setPayloadByte( count, firmware.getByte( currentAddress++ ) );
                }
                L1Packet l1packet2 = new L1Packet();
                l1packet2.senderAddress = DaisyAddress.pcAddress();
                l1packet2.receiverAddress = addressToUpdate;
                l1packet2.isMaintenance = true;
                l1packet2.payload = dp;
                if ( false == exchangePacket( l1packet2, false ) )
                {
                    return abortUpdate();
                }
                if ( isCanceled() )
                {
                    return abortUpdate();
                }
            }

            dialog.progressBar.setString( "Finishing update" );
            L2DFUFinishPacket fp = new L2DFUFinishPacket();
            fp.setCRC16( 0 );
            L1Packet l1packet3 = new L1Packet();
            l1packet3.senderAddress = DaisyAddress.pcAddress();
            l1packet3.receiverAddress = addressToUpdate;
            l1packet3.isMaintenance = true;
            l1packet3.payload = fp;
            if ( false == exchangePacket( l1packet3, false ) )
            {
                return abortUpdate();
            }
            if ( isCanceled() )
            {
                return abortUpdate();
            }

            dialog.progressBar.setString( "Leaving maintenance mode" );
            // A failure here is only a warning: all earlier packets were acknowledged, so the
            // method still returns true.
            try
            {
                leaveMaintenanceMode();
            }
            catch ( IOException ex )
            {
                JOptionPane.showMessageDialog( dialog, "Can't leave maintenance mode, packet cannot be transmitted.",
                        "Warning", JOptionPane.WARNING_MESSAGE );
            }
        }

        closeDialog();

        // The chosen directory is stored only on the success and chooser-cancel paths; every abort
        // returns earlier without storing it.
        panel.setLastDirectory( chooser.getCurrentDirectory() );

        return true;
    }

    /**
     * Shared exit for cancels and failed exchanges: it closes the progress dialog and reports
     * failure, and the messages for failed exchanges are shown inside exchangePacket.
     */
    private boolean abortUpdate()
    {
        closeDialog();
        return false;
    }

    /**
     * Storing the reply and calling notify under the monitor wakes exchangePacket from its wait so
     * it can check the reply.
     */
    public synchronized void setLastAckPacket( L2DFUAckPacket lastAckPacket )
    {
        this.lastAckPacket = lastAckPacket;
        notify();
    }

    /**
     * Returns true only when a reply arrived, carries the same sequence number and has its ack
     * flag set. Each try waits up to 20 seconds; with unlimitedAttempts false there are at most
     * three tries, so a silent device fails after about a minute.
     */
    public synchronized boolean exchangePacket( L1Packet l1packet, boolean unlimitedAttempts )
    {
        lastAckPacket = null;

        // Wraps from 255 back to 0, so the number fits one byte.
        lastSequenceNumberSent = ( lastSequenceNumberSent + 1 ) % 256;

        if ( l1packet.payload instanceof L2DFUPacket )
        {
            ( (L2DFUPacket)l1packet.payload ).setSequenceNumber( ( lastSequenceNumberSent ) );
        }
        else
        {
            JOptionPane.showMessageDialog( dialog, "Packet to be sent is not a display update packet", "Error",
                    JOptionPane.ERROR_MESSAGE );
        }

        while ( dialog.progressBar.getString().endsWith( "....." ) )
        {
            dialog.progressBar.setString( dialog.progressBar.getString().replace( ".....", "" ) );
        }

        int attempts = 3;

        do
        {
            // The first try leaves the progress text as it is; each retry appends one dot, so the
            // user can see the retries.
            if ( 3 != attempts )
            {
                dialog.progressBar.setString( dialog.progressBar.getString() + "." );
            }
            try
            {
                packetManager.sendPacket( l1packet );
            }
            catch ( IOException ex )
            {
                JOptionPane.showMessageDialog( dialog, "Cannot send packet (I/O error)", "Error",
                        JOptionPane.ERROR_MESSAGE );
                return false;
            }

            try
            {
                // wait releases the monitor so setLastAckPacket can run. It returns on notify,
                // after 20 seconds, or on an interrupt, and an interrupt counts as one used try
                // like a timeout.
                wait( 20000 );
            }
            catch ( InterruptedException ex )
            {
            }

            if ( isCanceled() )
            {
                JOptionPane.showMessageDialog( dialog, "Update canceled by user", "Error",
                        JOptionPane.ERROR_MESSAGE );
                return false;
            }

            // The loop ends on the first stored reply, or when the three tries are used up unless
            // unlimitedAttempts keeps it going.
            attempts--;
        }
        while ( ( null == lastAckPacket ) && ( 0 < attempts || unlimitedAttempts ) );

        // The checks run in order: no reply, wrong sequence number, then a negative ack flag, each
        // showing its own message and returning false.
        if ( null == lastAckPacket )
        {
            JOptionPane.showMessageDialog( dialog, "Timeout, no reply on packet " + lastSequenceNumberSent, "Error",
                    JOptionPane.ERROR_MESSAGE );
            return false;

        }
        else if ( lastSequenceNumberSent != lastAckPacket.getSequenceNumber() )
        {
            JOptionPane.showMessageDialog( dialog, "Packet sequence error! Expected " + lastSequenceNumberSent +
                                                   ", received " + lastAckPacket.getSequenceNumber() + ".", "Error",
                    JOptionPane.ERROR_MESSAGE );
            return false;

        }
        else if ( false == lastAckPacket.getAckFlag() )
        {
            JOptionPane.showMessageDialog( dialog, "Controlling MCU reports flags: " +
                                                   lastAckPacket.getFlagString(), "Error", JOptionPane.ERROR_MESSAGE );
            return false;
        }
        return true;
    }
}
