package helpers;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2CommunicationControlPacket;

import java.io.IOException;

import javax.swing.JFrame;

/**
 * A helper class that provides some generic helper-method for threads that 
 * communicate with devices.
 * 
 * It encapsulates the following behavior:
 * - Putting the connected device in maintenance mode during the update
 * - Displaying a progress dialog, which can be closed (and the thread aborted) 
 *   through the GUI.
 * 
 * It provides the following methods:
 * - openDialog:  Open the progress dialog
 * - closeDialog: Closes the progress dialog
 * - enterMaintenanceMode: Send the "enter maintenance mode" packet to the device 
 *                         that is currently connected to the PacketManager.
 * - leaveMaintenanceMode: Sends the "leave maintenance mode" packet to the device 
 * 						   that is currently connected to the PacketManager.
 * 
 * The data members are the PacketManager-instance, which has to be passed
 * to the object on construction, and the progress dialog.
 */
public abstract class UpdateThread extends CancelableThread {
    
    /** 
     * Reference to the packet-manager that is used for the MCU-connection. 
     */
    protected PacketManager packetManager = null;
    
    /** 
     * Reference to the progress dialog. 
     */
    protected AbortableProgressDialog dialog = null;
    
    /**
     * Creates a new update thread attached to the given packet manager.
     */
    public UpdateThread(PacketManager pm) {
        // Stored without a null check; the maintenance-mode methods fail later if pm is null.
        packetManager = pm;
    }
    
    /** 
     * Add the progress dialog and center it on the given position.
     */
    protected void openDialog(JFrame parentFrame, String title, int midX, int midY) {
        // The dialog gets this thread so that closing it can abort the update.
        dialog = new AbortableProgressDialog(parentFrame, false, this);
        dialog.setTitle(title);
        // Centres the dialog on (midX, midY) from its current size; e.g. a 300-wide dialog at midX
        // 500 goes to x 350.
        dialog.setLocation(midX-(dialog.getSize().width/2), 
                midY-(dialog.getSize().height/2));
        dialog.setVisible(true);   
    }
    
    /**
     * Removes the Dialog from the screen. 
     */
    protected void closeDialog() {
        // Does nothing if no dialog is open, so calling it twice is harmless.
        if (null == dialog) return;
        dialog.dispose();
        dialog.setVisible(false);  
        dialog = null;
    }
    
    /**
     * Sends the Enter-Maintenance packet.
     */
    protected void enterMaintenanceMode() throws IOException {
        // Both packets carry the PC's own address, and each call to enterMaintenanceMode should be
        // paired with leaveMaintenanceMode, or the device may stay in maintenance mode.
        L1Packet l1packet = L2CommunicationControlPacket.createEnterMaintenancePacket(DaisyAddress.pcAddress());
        packetManager.sendPacket(l1packet);
    }
    
    /**
     * Sends the Leave-Maintenance packet.
     */
    protected void leaveMaintenanceMode() throws IOException {
        L1Packet l1packet = L2CommunicationControlPacket.createLeaveMaintenancePacket(DaisyAddress.pcAddress());
        packetManager.sendPacket(l1packet);
    }
    
}
