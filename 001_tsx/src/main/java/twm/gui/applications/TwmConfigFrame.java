package twm.gui.applications;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import helpers.DefaultLookAndFeel;

import twm.gui.panels.TwmConfigPanel;

public class TwmConfigFrame extends JFrame {

	private TwmConfigPanel configPanel;
	
	public TwmConfigFrame() {
		initComponents();
		// This runs after pack() in initComponents, so 900x600 replaces the packed size.
		setSize(900,600);
	}

	private void initComponents() {
		configPanel = new TwmConfigPanel();
		
		
		// Closing this window ends the whole JVM.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setTitle("3WM Configuration 0.0.0");

		getContentPane().add(configPanel, BorderLayout.CENTER);

		pack();

	}
	
	public static void main(String[] args) {
		
		// The look and feel is set before any component is created, so every component picks it
		// up.
		DefaultLookAndFeel.set();
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new TwmConfigFrame().setVisible(true);
			}
		});

		
	}


}
