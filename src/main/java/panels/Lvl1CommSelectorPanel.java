package panels;

import com.j3d.comm.daisy.basics.PacketManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * This is the base class for those Panels which select the connection.
 * It holds the current {@link com.j3d.comm.daisy.basics.PacketManager PacketManager}
 * and applies its connection state whenever that state changes.
 *
 */
public abstract class Lvl1CommSelectorPanel extends JPanel
{
    private PacketManager packetManager;

    /**
     * Subclasses react to connection changes by implementing applyConnectionState.
     */
    public Lvl1CommSelectorPanel()
    {
        super();
    }

    /**
     * Getter for property packetManager.
     *
     * @return Value of property packetManager.
     */
    public PacketManager getPacketManager()
    {
        return packetManager;
    }

    /**
     * Setter for property packetManager.
     *
     * @param packetManager New value of property packetManager.
     */
    public void setPacketManager(PacketManager packetManager)
    {
        // The listener is moved from the old manager to the new one so only the current manager
        // drives updates.
        if (this.packetManager != null) {
            this.packetManager.removeConnectionStatePropertyChangeListener(connectionListener);
        }
        this.packetManager = packetManager;
        if (this.packetManager != null) {
            this.packetManager.addConnectionStatePropertyChangeListener(connectionListener);
        }

        // Runs on every set, including null, so the panel reflects the new manager at once.
        applyConnectionState();
    }

    /**
     * Called on every connection state change and on each setPacketManager; the manager may be
     * null.
     */
    protected abstract void applyConnectionState();

    private PropertyChangeListener connectionListener = new PropertyChangeListener()
    {

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            applyConnectionState();
        }
    };
}
