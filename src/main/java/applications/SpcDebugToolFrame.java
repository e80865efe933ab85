/*
 * Opens a window with a ComTcpSelector on top and a SpcDebugToolPanel in the centre, then gives
 * both panels a single shared PacketManager. main creates the frame inside EventQueue.invokeLater.
 */
package applications;

import com.j3d.comm.daisy.basics.PacketManager;

import helpers.DefaultLookAndFeel;

import java.awt.BorderLayout;

import panels.ComTcpSelector;
import panels.SpcDebugToolPanel;

public class SpcDebugToolFrame extends javax.swing.JFrame {

	private ComTcpSelector commPanel;
	private SpcDebugToolPanel mainPanel;

	public SpcDebugToolFrame() {
		initComponents();

		// Must follow initComponents; before it, mainPanel and commPanel are still null.
		PacketManager p = new PacketManager();
		mainPanel.setPacketManager(p);
		commPanel.setPacketManager(p);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		commPanel = new ComTcpSelector();
		mainPanel = new SpcDebugToolPanel();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("RigControlDev v0.3.5");
		// Acts as a floor for pack(), which will not shrink the window below 800 by 600.
		setMinimumSize(new java.awt.Dimension(800, 600));

		getContentPane().add(commPanel, BorderLayout.NORTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		pack();
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		DefaultLookAndFeel.set();
		java.awt.EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				new SpcDebugToolFrame().setVisible(true);
			}
		});
	}

}
