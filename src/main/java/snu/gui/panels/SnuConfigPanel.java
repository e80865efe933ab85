package snu.gui.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.logger.NullLogger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.AddressComboBox;

import cylavel.containers.SnuConfigContentPane;

/**
 * Lets the user pick a device address, connect to it and swap the placeholder label for the full
 * config pane; pressing the button again disconnects.
 */
public class SnuConfigPanel extends JPanel {

    /** Address preselected when no other is given. */
    public static final String DEFAULT_ADDRESS = "10.100.100.21";

    public SnuConfigPanel() {
        this(DEFAULT_ADDRESS);
    }

    /**
     * @param address the address preselected in the address box
     */
    public SnuConfigPanel(String address) {
        initComponents();
        initObjects();
        // TODO rem8ove, this is just a dev ease thing        
        addressCombo.setSelectedItem(address);
    }
    
    private void initComponents() {
        topPanel = new JPanel();
        addressCombo = new AddressComboBox();
        connectButton = new JButton();
        placeholder = new JLabel();
        
        setLayout(new BorderLayout());

        topPanel.add(addressCombo);

        connectButton.setText("Connect");
        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });
        topPanel.add(connectButton);

        add(topPanel, BorderLayout.NORTH);

        placeholder.setHorizontalAlignment(SwingConstants.CENTER);
        placeholder.setText("-- not connected --");
        add(placeholder, BorderLayout.CENTER);
    }
    
    private void connectButtonActionPerformed(ActionEvent evt) {
        // One button toggles both ways: a live snuComm means the button currently acts as
        // disconnect.
        if (snuComm != null) {
            disconnect();
        } else {
            connect(addressCombo.getSelectedItem());
        }
    }
    
    /**
     * Must run after initComponents, because it configures addressCombo, which that method
     * creates.
     */
    private void initObjects() {
        snuComm         = null;
        snuPanel        = null;
        
        // Setup the Betty Browser
        browser = new BettyBrowser(new NullLogger(), 5000);
        browser.enableAllInterfaces();
        browser.start();
        
        // The combo only lists devices of type 12 found by the browser.
        addressCombo.setDeviceType(12);
        addressCombo.setBrowser(browser);
    }
    
    private void connect(String ip) {
        // A null or empty selection does nothing, so no connection or pane is created.
        if ((ip == null) || ip.isEmpty()) {
            return;
        }
        
        // Setup the StateUpdate connection
        snuComm = new StateUpdate(ip);
        // The button label tracks the link state; it is reset to "Connect" only in disconnect.
        snuComm.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                connectButton.setText(((StateUpdate) o).isConnected() ? "connected":"connecting");
            }
        });
        
        // Polling starts before the content pane is built, so the pane receives a running
        // StateUpdate.
        snuComm.startStateUpdate(1000);
        
        // Setup the panel connection
        snuPanel = new SnuConfigContentPane(snuComm, true, true);      
        
        // The address is locked while connected; disconnect unlocks it again.
        addressCombo.setEnabled(false);
        
        // The placeholder and the content pane take turns in the CENTER slot; disconnect reverses
        // this swap.
        remove(placeholder);
        add(snuPanel, BorderLayout.CENTER);
        revalidate();
        repaint();
        snuPanel.reloadAll();
        snuPanel.setTab("Settings");
    }
    
    private void disconnect() {
        // Shutdown communications to the SNU
        if(snuComm != null) {
            snuComm.quit();
            snuComm = null;
        }
        
        // Remove the connected panel and shutdown the widgets on it        
        if(snuPanel != null) {            
            // The panel is taken off screen first and its widgets shut down afterwards.
            remove(snuPanel);
            add(placeholder, BorderLayout.CENTER);
            revalidate();
            repaint();

            snuPanel.quit();
            snuPanel = null;
        }
        
        addressCombo.setEnabled(true);
        connectButton.setText("Connect");
    }
    
    /**
     * Stops the device browser started in initObjects; after this the panel cannot find devices
     * again.
     */
    public void quit() {
        disconnect();
        browser.stop();
    }
    
    // The Connect button to communications to the SNU
    private JButton connectButton;
    // The Address drop down.
    private AddressComboBox addressCombo;
    // What is shown when there is no network connection
    private JLabel placeholder;
    // The one stop shop that is a connection to the SNU and its GUI components
    private SnuConfigContentPane snuPanel;
    /**
     * Non-null exactly while connected; the Connect button reads this to choose between connect
     * and disconnect.
     */
    private StateUpdate snuComm;
    // The auto builds the CN device list
    private BettyBrowser browser;
    // What sits at the top of the frame.
    private JPanel topPanel;
}
