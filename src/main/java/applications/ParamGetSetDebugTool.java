/*
 * Opens a Swing window with a ComTcpSelector across the top and a ParamGetSetDebugToolPanel in the
 * centre; once the layout exists, the constructor gives both one PacketManager, and main builds
 * the window on the event dispatch thread.
 */
package applications;

import com.j3d.comm.daisy.basics.PacketManager;

import helpers.DefaultLookAndFeel;

import java.awt.BorderLayout;

import panels.ComTcpSelector;
import panels.ParamGetSetDebugToolPanel;

public class ParamGetSetDebugTool extends javax.swing.JFrame {

	private ComTcpSelector commPanel;
	private ParamGetSetDebugToolPanel mainPanel;

	public ParamGetSetDebugTool() {
		initComponents();

		// Created only after initComponents, since both panels it is passed to are null before
		// then; the same instance goes to each.
		PacketManager p = new PacketManager();
		mainPanel.setPacketManager(p);
		commPanel.setPacketManager(p);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		commPanel = new ComTcpSelector();
		mainPanel = new ParamGetSetDebugToolPanel();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("Register Tester 1.1");
		// pack() below enlarges the window to at least this 800 by 600 size if the preferred sizes
		// come out smaller.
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
				new ParamGetSetDebugTool().setVisible(true);
			}
		});
	}

}
