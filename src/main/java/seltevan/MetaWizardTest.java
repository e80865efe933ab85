/*
 * Sets the look and feel, then on the Swing event thread wraps the address in a
 * TeeBeeTwoDeviceDescriptor, lets MetadataWizardPanel build the whole frame, ties process exit to
 * that frame closing, and centers and shows it.
 */
package seltevan;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.generics.utils.Gui;

import seltevan.oop.MetadataWizardPanel;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import helpers.DefaultLookAndFeel;

/**
 * Manual launcher that opens the metadata wizard for a single SIP address: the first command-line
 * argument, or 10.100.200.200 if none is given.
 */
public class MetaWizardTest {

    public static void main(final String[] args) {
        // Runs before any component exists, so the frame built later picks up this look and feel.
        DefaultLookAndFeel.set();

        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // The descriptor constructor can throw UnknownHostException; then no frame is
                    // built and the error is only logged below.
                    TeeBeeTwoDeviceDescriptor sip = new TeeBeeTwoDeviceDescriptor(args.length > 0 ? args[0] : "10.100.200.200");
                    JFrame frame = MetadataWizardPanel.createFrame(sip);

                    frame.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosed(WindowEvent e) {
                            System.exit(0);
                        }
                    });

                    Gui.centerOnScreen(frame);
                    frame.setVisible(true);
                } catch (UnknownHostException ex) {
                    Logger.getLogger(MetaWizardTest.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }
}
