/*
 * Opens a Swing tester window: initComponents places a ComTcpSelector across the top and an
 * MRCUTesterPanel in the centre, then the constructor hands both the same PacketManager instance
 * and replaces the title.
 */
package applications;

import com.j3d.comm.daisy.basics.PacketManager;

import helpers.DefaultLookAndFeel;

import java.awt.BorderLayout;

import panels.ComTcpSelector;
import panels.MRCUTesterPanel;

public class MRCUTesterFrame extends javax.swing.JFrame {

	private ComTcpSelector commPanel;
	private MRCUTesterPanel mainPanel;

	public MRCUTesterFrame() {
		// Must run first, because it creates both panels and they are still null until it returns.
		initComponents();
		PacketManager p = new PacketManager();
		mainPanel.setPacketManager(p);
		commPanel.setPacketManager(p);
		// Replaces the "MRCUTester" title set in initComponents; each %02d pads to two digits, so
		// 2, 7 and 11 give "MRCU Tester v 02.07.11".
		setTitle(String.format("MRCU Tester v %02d.%02d.%02d", 2, 7, 11));
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		commPanel = new ComTcpSelector();
		mainPanel = new MRCUTesterPanel();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("MRCUTester");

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
                new MRCUTesterFrame().setVisible(true);
            }
        });
	}

}
