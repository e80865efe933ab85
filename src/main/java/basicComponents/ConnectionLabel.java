/*
 * Keeps a label's icon and text in step with the connection state of one connectable object.
 * Setting a connectable unregisters the shared listener from the old one, registers it on the new
 * one and applies the new one's current state at once. With no connectable, the label shows the
 * disconnected icon and the text "Disconnected". The static icon helper works on any JLabel and is
 * also used by the listener.
 */
package basicComponents;

import com.j3d.comm.connection.Connectable;
import com.j3d.comm.connection.ConnectionListener;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.gui.image.Cicon;

import furbelow.SpinningDial;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A JLabel that takes a connectable and keeps its icon updated.
 *
 */
public class ConnectionLabel extends JLabel
{
    Connectable connectable;

    public Connectable getConnectable()
    {
        return connectable;
    }

    public void setConnectable(Connectable connectable)
    {
        // This must run before the field is reassigned, because it reads the field to find the old
        // connectable to detach from.
        removeListener();
        this.connectable = connectable;
        addListener();
    }

    private void addListener()
    {
        if (connectable != null)
        {
            connectable.addConnectionListener(listener);
            // The current state is pushed right away, so the label is correct before the next
            // state change arrives.
            listener.connectionStateChanged(connectable, connectable.getConnectionState());
        }
        else
        {
            setConnectionIcon(this, ConnectionState.DISCONNECTED);
            setText("Disconnected");
        }
    }

    private void removeListener()
    {
        if (connectable != null)
        {
            connectable.removeConnectionListener(listener);
        }
    }

    private ConnectionListener listener = new ConnectionListener()
    {

        @Override
        public void connectionStateChanged(Connectable source, ConnectionState state)
        {
            // An event from any object other than the current connectable detaches the listener
            // from that source and leaves the label untouched.
            if (source != connectable)
            {
                source.removeConnectionListener(listener);
                return;
            }
            // Icon and text come from the source's current state, not from the state argument.
            setConnectionIcon(ConnectionLabel.this, source.getConnectionState());
            setText(source.getConnectionStateString());
        }
    };

    /**
     * Updates a JLabel to change its icon according to the connection state.
     *
     * @param label the JLabel to set the icon to
     * @param state the connection state to show
     */
    public static void setConnectionIcon(JLabel label, ConnectionState state)
    {
        Icon connectedIcon = Cicon.Connected.getIcon();
        Icon disconnectedIcon = Cicon.Disconnected.getIcon();
        Icon currentIcon = label.getIcon();
        // CANTCONNECT and DISCONNECTED share the disconnected icon, CONNECTED gets the connected
        // icon, and every other state shows a 16x16 spinning dial.
        switch (state)
        {
            case CANTCONNECT:
            case DISCONNECTED:
                // The identity check skips setIcon when that exact icon is already shown.
                if (currentIcon != disconnectedIcon)
                {
                    label.setIcon(disconnectedIcon);
                }
                break;
            case CONNECTED:
                if (currentIcon != connectedIcon)
                {
                    label.setIcon(connectedIcon);
                }
                break;
            default:
                // An existing dial is kept, so repeated intermediate states do not replace it with
                // a new instance.
                if (!(currentIcon instanceof SpinningDial))
                {
                    label.setIcon(new SpinningDial(16, 16));
                }
        }
    }
}
