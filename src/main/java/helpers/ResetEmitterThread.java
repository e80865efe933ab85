/*
 * Sends soft-reset control packets from the PC address as maintenance packets, one per MCU, and
 * pauses 15 ms after each. An address with neither part equal to 15 resets just that MCU, with no
 * dialog. Otherwise a progress dialog is shown while the thread resets locals 14 down to 1 of the
 * addressed device, or of every device 14 down to 1 for the broadcast address. Meanwhile the
 * button text reads Stop, and it returns to Reset afterwards.
 */
package helpers;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2CommunicationControlPacket;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The {@code ResetEmitterThread} keeps all the features which are needed to
 * emit the reset packet for the rig. It also takes care of the waiting time
 * etc.
 */
public class ResetEmitterThread extends Thread {

    private PacketManager packetManager;
    private int progress;
    private boolean canceled;
    private JButton resetButton;
    private JProgressBar pbar;
    private int appMidX, appMidY;
    private DaisyAddress receiverAddress;

    public ResetEmitterThread(PacketManager pm, JButton btn, int midX, int midY, DaisyAddress receiver) {
        this.packetManager = pm;
        this.canceled = false;
        this.resetButton = btn;

        appMidX = midX;
        appMidY = midY;
        receiverAddress = receiver;
    }

    public void cancel() {
        canceled = true;
    }

    public void run() {

        canceled = false;

        // a single MCU is reset directly when neither address part is 15
        if ((receiverAddress.getGlobalPart() != 15) && (receiverAddress.getLocalPart() != 15)) {
            softResetMCU(receiverAddress);
            return;
        }

        // if the reset shall be sent to all boards of the chain
        boolean resetWholeChain = receiverAddress.equals(DaisyAddress.broadcastAddress());
        // With 14 packets per device and 14 devices, the bar counts 196 steps for the whole chain
        // and 14 for one device; each step waits at least 15 ms, so a chain reset takes about 3 s
        // or more.
        int numResetPacketsPerDevice = 14;
        int maxDevicesInChain = 14;

        this.resetButton.setText("Stop");

        JDialog dialog = new JDialog();
        JPanel panel = new JPanel();

        dialog.setTitle("Reset process");
        dialog.getContentPane().add(panel);
        

        pbar = new JProgressBar(0, resetWholeChain ? numResetPacketsPerDevice * maxDevicesInChain : numResetPacketsPerDevice * 1);
        pbar.setString("Resetting devices...");
        pbar.setStringPainted(true);
        pbar.setPreferredSize(new Dimension(180, 40));
        pbar.setValue(0);

        panel.add(pbar);
        dialog.pack();
        // Centres the dialog on the midpoint passed in, e.g. a 200-pixel-wide dialog at midX 500
        // is placed at x 400.
        dialog.setLocation(appMidX - dialog.getSize().width/2, appMidY - dialog.getSize().height/2);
        dialog.setVisible(true);

        progress = 0;

        if (resetWholeChain) {
            softResetChain();
        } else {
            // Only the global part is used here; all locals 14 to 1 of that device are reset.
            softResetDevice(receiverAddress.getGlobalPart());
        }
        dialog.dispose();
        dialog.setVisible(false);
        dialog = null;

        this.resetButton.setText("Reset");
    }

    private void softResetChain() {
        for (int global = 14; global >= 1; global--) {
            softResetDevice(global);
        }
    }

    private void softResetDevice(int global) {
        for (int local = 14; local >= 1; local--) {
            softResetMCU(new DaisyAddress(global, local));
            // Progress advances once per MCU, in step with the bar's maximum.
            pbar.setValue(++progress);
        }
    }

    private void softResetMCU(DaisyAddress mcuAddress) {

        L2CommunicationControlPacket l2packet = new L2CommunicationControlPacket();
        l2packet.setSoftResetCmdFlag(true);

        L1Packet l1packet = new L1Packet();

        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = mcuAddress;
        l1packet.payload = l2packet;
        l1packet.isMaintenance = true;

        if (packetManager != null) {
            try {
                packetManager.sendPacket(l1packet);
            } catch (IOException ex) {
                System.err.println("Can't send communication control packet");
            }
        }

        // The pause spaces out successive packets; an interruption only ends the pause early.
        try {
            Thread.sleep(15);
        } catch (InterruptedException ex) {
        }

    }
}
