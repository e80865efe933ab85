/*
 * Standalone window that hosts a TwmConfigPanel. main takes the device address from the first
 * argument or falls back to the panel's default, applies the look and feel, and then builds and
 * shows the frame on the Swing event thread.
 */
package twm.gui.applications;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import helpers.DefaultLookAndFeel;

import twm.gui.panels.TwmConfigPanel;

public class TwmConfigFrame extends JFrame {

	private TwmConfigPanel configPanel;
	
	/**
	 * @param address the device address preselected in the panel
	 */
	public TwmConfigFrame(String address) {
		initComponents(address);
		// This runs after pack() in initComponents, so the fixed 900×600 size replaces the packed
		// size.
		setSize(900,600);
	}

	private void initComponents(String address) {
		configPanel = new TwmConfigPanel(address);
		
		
		// Closing the window ends the whole JVM, not just this frame.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setTitle("3WM Configuration 0.0.0");

		getContentPane().add(configPanel, BorderLayout.CENTER);

		pack();

	}
	
	/**
	 * @param args optional: the device address to preselect (default {@link TwmConfigPanel#DEFAULT_ADDRESS})
	 */
	public static void main(String[] args) {
		final String address = args.length > 0 ? args[0] : TwmConfigPanel.DEFAULT_ADDRESS;
		
		DefaultLookAndFeel.set();
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new TwmConfigFrame(address).setVisible(true);
			}
		});

		
	}


}
