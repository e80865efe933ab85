/*
 * Opens a standalone window that hosts an SNU configuration panel with a preselected device
 * address, and exits the process when the window is closed. main picks the address, sets the look
 * and feel, and then builds and shows the frame on the event thread.
 */
package snu.gui.applications;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JFrame;

import snu.gui.panels.SnuConfigPanel;

import helpers.DefaultLookAndFeel;

public class SnuConfigFrame extends JFrame {
    
    /**
     * @param address the device address preselected in the panel
     */
    public SnuConfigFrame(String address) {
        initComponents(address);
        // This runs after pack in initComponents, so it overrides the packed size and the window
        // opens at 900 by 600.
        setSize(900, 600);
    }
    
    private void initComponents(String address) {
        snuConfigPanel1 = new SnuConfigPanel(address);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("SNU Configuration 0.0.0");
        getContentPane().add(snuConfigPanel1, BorderLayout.CENTER);

        pack();
    }
    

    private SnuConfigPanel snuConfigPanel1;
    
    /**
     * @param args optional: the device address to preselect (default {@link SnuConfigPanel#DEFAULT_ADDRESS})
     */
    public static void main(String args[]) {
        // Only the first argument is used. With no arguments the panel's default address applies,
        // and any extra arguments are ignored.
        final String address = args.length > 0 ? args[0] : SnuConfigPanel.DEFAULT_ADDRESS;

        DefaultLookAndFeel.set();

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new SnuConfigFrame(address).setVisible(true);
            }
        });
    }
    
}
