/*
 * Hosts a device setup panel above a button bar and drives the device connection from one toggle
 * button. Connecting attaches a listener to the "upt" model before calling connect on the setup
 * data. The panel counts as connected only once that model has reported a value while the state is
 * CONNECTED. Every connection event and uptime report goes through applyConnectionState, which
 * recomputes the cached flags, buttons and wait spinner, and calls enter on the setup panel.
 */
package sip.setup;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.connection.Connectable;
import com.j3d.comm.connection.ConnectionListener;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.model.BoolModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import furbelow.SpinningDialWaitIndicator;

import seltevan.SelteVanSetupData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class DeviceSetupMainPanel extends javax.swing.JPanel {

    private final SelteVanSetupData data;
    private final DeviceSetupPanel setupPanel;
    final Model uptime;
    /**
     * Set by uptListener and cleared on every connect, disconnect and quit, so a value from an
     * earlier session cannot mark a new one as connected.
     */
    boolean uptimeReceived = false;

    /**
     * Creates a new instance of <code>DeviceSetupMainPanel</code>.
     */
    public DeviceSetupMainPanel(TeeBeeTwoDeviceDescriptor descriptor) throws IOException {
        data = new SelteVanSetupData(descriptor, new NullLogger());
        uptime = data.getModel("upt");
        initComponents();
        setupPanel = new DeviceSetupPanel(data);
        add(setupPanel, BorderLayout.CENTER);
        // Listener fields are instance initialisers, so they already exist here. Calling
        // changeListener once by hand sets the revert button's initial enabled state before any
        // change event arrives.
        BoolModel changed = setupPanel.getChangesMade();
        changed.addListener(changeListener);
        changeListener.valueChanged(changed, true);
        data.addConnectionListener(connListener);
        applyConnectionState();
    }
    /**
     * Cached results of the last applyConnectionState. connected also lets that method detect the
     * false-to-true edge, which is the only point where setupPanel.enter is called.
     */
    boolean connected = false;
    boolean connecting = false;

    public void connect() {
        synchronized (this) {
            // Ignored while connected or still waiting for the first uptime value, so repeated
            // clicks start at most one connection.
            if (!connected && !connecting) {
                try {
                    uptimeReceived = false;
                    // The listener is attached before data.connect so that an uptime value
                    // arriving during connecting still sets uptimeReceived.
                    connectModels();
                    data.connect(false);
                    applyConnectionState();
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(DeviceSetupMainPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public void disconnect() {
        synchronized (this) {
            // Does nothing unless the fully connected state was reached. The listener is removed,
            // then the setup panel leaves with false, then the link is closed.
            if (connected) {
                uptimeReceived = false;
                disconnectModels();
                setupPanel.leave(false);
                data.disconnect();
            }
        }
    }

    public void quit() {
        if (data != null) {
            uptimeReceived = false;
            setupPanel.leave(true);
            data.disconnect();
            data.quit();
        }
    }

    /** This method is called from within the constructor to
     * initialise the form.
     */
    private void initComponents() {
        bottomPanel = new JPanel();
        editButton = new JButton();
        revertButton = new JButton();

        setLayout(new BorderLayout());

        // Alignment 2 is FlowLayout.RIGHT.
        bottomPanel.setLayout(new FlowLayout(2));

        editButton.setText("Change Settings");
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }

        });
        bottomPanel.add(editButton);

        revertButton.setText("Revert");
        revertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                revertButtonActionPerformed(evt);
            }
        });
        bottomPanel.add(revertButton);

        add(bottomPanel, BorderLayout.SOUTH);

    }

    private void editButtonActionPerformed(ActionEvent evt) {
        // Chooses by the data's own connection flag, not the cached one.
        if (data.isConnected()) {
            disconnect();
        } else {
            connect();
        }
    }

    private void revertButtonActionPerformed(ActionEvent evt) {
        setupPanel.revertChanges();
    }

    private final ModelListener uptListener = new ModelListener() {

        public void valueChanged(Model source, boolean isComplete) {
            uptimeReceived = true;
            applyConnectionState();
        }

    };

    private void connectModels() {
        uptime.addListener(uptListener);
    }

    private void disconnectModels() {
        uptime.removeListener(uptListener);
    }

    /**
     * The indicator is kept in the "waiter" client property, so repeated calls reuse it. Its text
     * is set only when it is created, and storing null after dispose clears the property.
     */
    private static void setWaiting(JComponent component, boolean isWaiting, String text) {
        SpinningDialWaitIndicator waiter = (SpinningDialWaitIndicator) component.getClientProperty("waiter");
        if (isWaiting) {
            if (waiter == null) {
                waiter = new SpinningDialWaitIndicator(component);
                waiter.setText(text);
            }
        } else if (waiter != null) {
            waiter.dispose();
            waiter = null;
        }
        component.putClientProperty("waiter", waiter);
    }

    private void applyConnectionState() {
        ConnectionState state = data.getConnectionState();

        // Example: state CONNECTED with no uptime yet gives isConnected false and isConnecting
        // true. The setup panel stays disabled and the spinner shows, while the edit button
        // already reads Accept Changes.
        boolean isConnected = state == ConnectionState.CONNECTED && uptimeReceived;
        boolean isConnecting = state == ConnectionState.CONNECTING
                || (state == ConnectionState.CONNECTED && uptimeReceived == false);

        setupPanel.setEnabled(isConnected);
        revertButton.setVisible(isConnected);
        switch (state) {
            case CONNECTED:
                editButton.setText("Accept Changes");
                editButton.setEnabled(true);
                break;
            case DISCONNECTED:
                editButton.setText("Change Settings");
                editButton.setEnabled(true);
                break;
            default:
                editButton.setText("...");
                editButton.setEnabled(false);
                break;
        }
        setWaiting(this, isConnecting, data.getConnectionStateString());
        if (isConnected && !connected) {
            setupPanel.enter();
        }
        connected = isConnected;
        connecting = isConnecting;
    }

    private final ConnectionListener connListener = new ConnectionListener() {

        public void connectionStateChanged(Connectable source, ConnectionState newState) {
            applyConnectionState();
        }
    };

    private final ModelListener changeListener = new ModelListener() {

        public void valueChanged(Model source, boolean isComplete) {
            revertButton.setEnabled(setupPanel.getChangesMade().getValue());
        }

    };
    private JPanel bottomPanel;
    private JButton editButton;
    private JButton revertButton;

}
