/*
 * Swing panel that lets the user type a TCP address and connect or disconnect the inherited packet
 * manager, mirroring its state in a label, a toggle button and the address field. The address is
 * kept in application settings under section "[ComTcpSelector]", key "ipaddress": the constructor
 * loads it into the field and each connect attempt stores the field's current text back.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.io.impl.J3DIOTcp;

import helpers.ComTcpSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public final class TcpAddressSelector extends Lvl1CommSelectorPanel implements ComTcpSettings{

    private JTextField addressText;
    private JButton connectBtn;
    private JLabel jLabel1;
    private JLabel portsLabel;
    
    public TcpAddressSelector() {
        initComponents();
        // Must run after initComponents, since addressText is created there; the stored value
        // replaces the text set during setup.
        setAddress(ApplicationSettings.getValue("[ComTcpSelector]",
                    "ipaddress", "10.100.200.200"));
    }

    public void init() {
        
    }

    private void initComponents() {
        jLabel1 = new JLabel();
        connectBtn = new JButton();
        portsLabel = new JLabel();
        addressText = new JTextField();

        jLabel1.setText("Disconnected");
        add(jLabel1);

        connectBtn.setText("Connect");
        // Stays disabled until applyConnectionState finds a packet manager.
        connectBtn.setEnabled(false);
        connectBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                connectBtnActionPerformed(evt);
            }
        });
        add(connectBtn);

        portsLabel.setText("Address");
        add(portsLabel);

        addressText.setColumns(12);
        addressText.setText("10.100.10.46");
        add(addressText);
    }

    /**
     * One button toggles the connection: CONNECTED or RECONNECTING disconnects, DISCONNECTED
     * connects. CONNECTING has no case, so a click then does nothing, and a null manager ignores
     * the click entirely.
     */
    private void connectBtnActionPerformed(ActionEvent evt) {
        if (getPacketManager() != null) {
            switch (getPacketManager().getState()) {
                case CONNECTED:
                case RECONNECTING:
                    disconnect();
                    break;

                case DISCONNECTED:
                    connect();
                    break;
            }

        }
    }

    @Override
    protected void applyConnectionState() {
        // Without a packet manager the button is disabled and shows "Error"; the address field
        // keeps whatever enabled state it had.
        if (getPacketManager() != null) {
            switch (getPacketManager().getState()) {
                case CONNECTED:
                    jLabel1.setText("Connected to " + getPacketManager().getJ3dio().getConnectionInfo());
                    connectBtn.setEnabled(true);
                    connectBtn.setText("Disconnect");
                    addressText.setEnabled(false);
                    break;
                case RECONNECTING:
                    jLabel1.setText("Reconnecting to " + getPacketManager().getJ3dio().getConnectionInfo());
                    connectBtn.setEnabled(true);
                    connectBtn.setText("Disconnect");
                    addressText.setEnabled(false);
                    break;
                case DISCONNECTED:
                    jLabel1.setText("Not connected");
                    connectBtn.setEnabled(true);
                    connectBtn.setText("Connect");
                    addressText.setEnabled(true);
                    break;
                // The button is disabled while connecting so a second connect cannot start before
                // the first resolves.
                case CONNECTING:
                    jLabel1.setText("Connecting to " + getPacketManager().getJ3dio().getConnectionInfo());
                    connectBtn.setEnabled(false);
                    connectBtn.setText("Connecting...");
                    addressText.setEnabled(false);
                    break;
            }
        } else {
            jLabel1.setText("Not connected");
            connectBtn.setEnabled(false);
            connectBtn.setText("Error");
        }
    }

    private void connect() {
        
        // Saved before the attempt, so an address that then fails to connect is still persisted.
        ApplicationSettings.setValue("[ComTcpSelector]", "ipaddress", getAddress());
        
        try {
            // The port is always 2245; each connect installs a new TCP I/O object in place of the
            // previous one.
            getPacketManager().setJ3dio(new J3DIOTcp(addressText.getText(), 2245));
            getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);
        }
        catch (Exception ex) {
            // A failure only shows a dialog with the exception message; the panel's controls
            // change only through applyConnectionState.
            JOptionPane.showMessageDialog(this, "Could not connect: " + ex.getMessage());
        }
    }

    private void disconnect() {
        try {
            getPacketManager().disconnect();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Could not disconnect");
        }
    }
    
    /**
     * Changes only the text field; the setting is written on the next connect.
     */
    public void setAddress(String address) {
        addressText.setText(address);
    }
    
    public String getAddress() {
        return addressText.getText();
    }
    
    
}
