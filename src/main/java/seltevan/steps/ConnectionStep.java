package seltevan.steps;

import com.j3d.comm.connection.Connectable;
import com.j3d.comm.connection.ConnectionListener;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;
import com.j3d.wizard.WizardUtils;

import furbelow.SpinningDialWaitIndicator;

import seltevan.SelteVanSetupData;
import seltevan.SelteVanSetupKeys;

import javax.swing.JComponent;

/**
 * Step that waits for a connection and an uptime value from the device, then moves on
 * automatically.
 */
@SuppressWarnings("serial")
public class ConnectionStep extends SelteVanStepPanel implements WizardStep,
	ConnectionListener, SelteVanSetupKeys {

    // The wizard this step belongs to
    private Wizard wizard;

    // The setup data
    private final SelteVanSetupData data;

    // Connection state attributes
    final Model uptime;
    /**
     * A CONNECTED state alone does not count as connected; an uptime value must also have arrived.
     */
    boolean uptimeReceived = false;


    /** Creates new form ConnectionStep */
    public ConnectionStep(SelteVanSetupData data) {
	this.data = data;
	this.uptime = data.getModel("upt");
	initComponents();
    }

    @Override
    public String getStepName() {
	return "connecting";
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

    }

    @Override
    public void enter() {

	// prevent the user from escaping before the operation has ended
	wizard.setPreviousEnabled(false);
	wizard.setNextEnabled(false);
	wizard.setCancelEnabled(true);

	// The flag is reset on every entry so that an uptime value from an earlier visit does not
	// count.
	uptimeReceived = false;

	// The listeners are registered before connect() so that no state change or uptime value is
	// missed.
	data.addConnectionListener(this);
	connectModels();
	data.connect();
	// This checks the state once, in case the connection is already up.
	applyConnectionState();
    }

    @Override
    public void leave(boolean isCancelled) {
	// no more connection notifications
	disconnectModels();
	data.removeConnectionListener(this);

	// A cancelled exit leaves the modes untouched.
	if (!isCancelled) {
	    // reset the modes if they left by the next button
	    data.setValueRevertable("ace", false);
	    data.setValueRevertable("ait", false);
	    data.setValueRevertable(SPC_META_MODE, 3);
	}
    }

    @Override
    public void cancel() {
	// Only the connection listener is removed here; the uptime listener is removed in leave.
	data.removeConnectionListener(this);
    }

    @Override
    public void setWizard(Wizard wizard) {
	this.wizard = wizard;
    }

    /** Uptime received from device - we're connected to something */
    private final ModelListener uptListener = new ModelListener() {
	@Override
	public void valueChanged(Model source, boolean updated) {
	    uptimeReceived = true;
	    applyConnectionState();
	}
    };

    // Connect/disconnect models
    private void connectModels() {
	uptime.addListener(uptListener);
    }

    private void disconnectModels() {
	uptime.removeListener(uptListener);
    }

    /** Activate, update or disable a wait indicator for the component */
    private static void setWaiting(JComponent c, boolean on, String message) {
	// The wait indicator is kept on the component under the "waiter" property, so repeated calls
	// reuse it rather than stacking new ones.
	SpinningDialWaitIndicator w = (SpinningDialWaitIndicator) c
		.getClientProperty("waiter");
	// if waiting is requested and waiter is null, create a waiter
	if (on) {
	    // An existing indicator keeps its first message; a later message is ignored.
	    if (w == null) {
		w = new SpinningDialWaitIndicator(c);
		w.setText(message);
	    }
	} else {
	    // if waiting not requested and waiter isn't null, dispose of it
	    if (w != null) {
		w.dispose();
		w = null;
	    }
	}
	c.putClientProperty("waiter", w);
    }

    private void applyConnectionState() {
	ConnectionState state = data.getConnectionState();
	boolean connected = (state == ConnectionState.CONNECTED)
		&& uptimeReceived;
	wizard.setNextEnabled(connected);
	setWaiting(this, !connected, data.getConnectionStateString());

	if (connected) {
	    System.err.println("Connected!");
	    // proceed immediately to the next step
	    WizardUtils.next(wizard);
	}
    }

    @Override
    public void connectionStateChanged(Connectable source, ConnectionState state) {
	applyConnectionState();
    }

}
