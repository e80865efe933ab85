/*
 * Panel with two toggle buttons that switch a card layout between a serial-port selector and a TCP
 * address selector, and it remembers the chosen mode in application settings. setPacketManager
 * gives both selector panels the same PacketManager, whichever card is shown.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.generics.utils.ApplicationSettings;

import helpers.ComTcpSettings;

import java.awt.CardLayout;

/**
 * A selector element that allows the user to choose his method of connection 
 * to the MCU.
 */
public final class ComTcpSelector extends javax.swing.JPanel implements ComTcpSettings {
	
	/**
	 * Null until setPacketManager is called.
	 */
	private PacketManager packetManager;
	
    // Variables declaration - do not modify                     
    private javax.swing.JPanel connectCard;
    private javax.swing.ButtonGroup connectSelectGroup;
    private CommPortSelector portPanel;
    private javax.swing.JToggleButton serialButton;
    private javax.swing.JLabel spacer;
    private javax.swing.JToggleButton tcpButton;
    private TcpAddressSelector tcpPanel;
    // End of variables declaration                   
    
    /** 
     * Creates new form ComTcpSelector.
     */
    public ComTcpSelector() {
        initComponents();
        // Restores the saved mode, passing true as the third argument. This overrides the serial
        // selection made in initComponents, and setTcpMode writes the value back.
        setTcpMode(ApplicationSettings.getValue("[ComTcpSelector]", "tcpmode", true));
    }
    
    public PacketManager getPacketManager() {
    	return this.packetManager;
    }
    
    /**
     * The packet-manager used for communications.
     * Required to access the COM-port selector. 
     */
	public void setPacketManager(PacketManager packetManager) {
        // The port selector is initialised only on the first call, before it receives the manager.
        if (!portPanel.isInit()) {
            portPanel.init();
        }
		this.packetManager = packetManager;
        portPanel.setPacketManager(packetManager);
        tcpPanel.setPacketManager(packetManager);
	}
    
    /** 
     * Switch between tcp/ip (set tcpMode=true) and serial (tcpMode=false)
     * connection. 
     */
    private void setTcpMode(boolean tcpMode) {
        // Both toggles are set explicitly, so a call from the constructor, where no click
        // happened, still shows the right selection.
        tcpButton.setSelected(tcpMode);
        serialButton.setSelected(!tcpMode);
        CardLayout cl = (CardLayout)connectCard.getLayout();
        // These card names must match those registered on connectCard in initComponents.
        cl.show(connectCard, tcpMode ? "tcpip" : "serial");
        // Stored on every switch, including the one made during construction.
        ApplicationSettings.setValue("[ComTcpSelector]", "tcpmode", tcpMode);
    }

    private void initComponents() {
        connectSelectGroup = new javax.swing.ButtonGroup();
        serialButton = new javax.swing.JToggleButton();
        tcpButton = new javax.swing.JToggleButton();
        spacer = new javax.swing.JLabel();
        connectCard = new javax.swing.JPanel();
        portPanel = new panels.CommPortSelector();
        tcpPanel = new panels.TcpAddressSelector();

        setMinimumSize(new java.awt.Dimension(800, 33));
        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        connectSelectGroup.add(serialButton);
        serialButton.setSelected(true);
        serialButton.setText("Serial Port");
        serialButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connModeSelect(evt);
            }
        });
        add(serialButton);

        connectSelectGroup.add(tcpButton);
        tcpButton.setText("TCP/IP");
        tcpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connModeSelect(evt);
            }
        });
        add(tcpButton);

        spacer.setText("        ");
        add(spacer);

        // The serial card is added first, so CardLayout would show it until setTcpMode picks a
        // card.
        connectCard.setLayout(new java.awt.CardLayout());
        connectCard.add(portPanel, "serial");
        connectCard.add(tcpPanel, "tcpip");
        add(connectCard);
    }                       

    /**
     * Shared by both buttons. By the time the action fires, the button group has already moved the
     * selection, so the TCP button's state alone gives the new mode.
     */
    private void connModeSelect(java.awt.event.ActionEvent evt) {                                
        setTcpMode(tcpButton.isSelected());
    }                               
}
