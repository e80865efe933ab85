/*
 * A Swing window hosts a single UdpMetadataPanel, built with a browser from ConfigureBrowsers and
 * the history from GlobalSettings, and exits the program when closed. main sets the look and feel
 * first, then creates and shows the window on the event thread.
 */
package applications;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import wellerix.panels.UdpMetadataPanel;

import zennotra.tb2basics.ConfigureBrowsers;
import zennotra.tb2basics.GlobalSettings;

import helpers.DefaultLookAndFeel;

public class UdpMetadataFrame extends JFrame {

    public UdpMetadataFrame() {
        initComponents();
    }

    private void initComponents() {
        udpMetadataPanel = new UdpMetadataPanel(ConfigureBrowsers.initBettyBrowser(), GlobalSettings.getHistory());

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Northwind Metadata Receiver");

        getContentPane().add(udpMetadataPanel, BorderLayout.CENTER);

        pack();
    }

    public static void main(String args[]) {
        DefaultLookAndFeel.set();

        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new UdpMetadataFrame().setVisible(true);
            }
        });
    }

    private UdpMetadataPanel udpMetadataPanel;
}
