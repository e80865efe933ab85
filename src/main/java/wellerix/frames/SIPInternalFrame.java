/*
 * Base for internal frames that each show one device, keyed by the "ip" entry of the frame
 * definition's window defaults. The constructor works in a fixed order: it reads size and
 * location, lets the subclass build its components and menu and apply the definition, then
 * observes a StateUpdate for that name and starts a timer. Notifications from the StateUpdate
 * switch the frame icon between connected and disconnected, refresh the title from the "dnm"
 * parameter, or raise a change counter that the timer task reads and clears every two seconds.
 * quit() stops the timer before the subclass and the StateUpdate shut down.
 */
package wellerix.frames;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import wellerix.basics.SipComponent;
import wellerix.basics.TB2FrameDefinition;

import zennotra.tb2basics.StateUpdate;

public abstract class SIPInternalFrame extends JInternalFrame implements Observer, SipComponent, ActionListener
{
    // PROPERTIES
    public static final String PROPERTY_FRAMETITLE = "updateFrameTitle";
    
    // COMMON CONSTANTS
    public static final int INTERNAL_FRAME_HEIGHT = 71;
    /**
     * Both sizes are added to the subclass defaults only in initSize, and only when the stored
     * size or x position is unusable.
     */
    public static final int INTERNAL_FRAME_WIDTH = 10;

    // FIELDS
    private String             sipName;
    private ImageIcon          connectedIcon    = null;
    private ImageIcon          disconnectedIcon = null;
    /**
     * Counts null-argument notifications since the last timer tick; see getSetChanged.
     */
    private int                changeCount      = 0;
    private java.util.Timer    updateTimer;
    private UpdateTask         up;
    protected int width;
    protected int height;
    protected boolean winDefaultLoaded = false;

    /**
     * Source of connection state and device parameters; this frame observes it and shuts it down
     * in quit().
     */
    protected StateUpdate su;
    protected TB2FrameDefinition sipInfo;

    protected abstract void initComponents();
    protected abstract JMenuBar createMenuBar();
    public abstract int getDefaultHeight();
    public abstract int getDefaultWidth();
    protected abstract void updateSaveInfo();
    public abstract String getFrameTypeName();
    protected abstract void handlePropertyChanges(PropertyChangeEvent evt);
    protected abstract void quitSubclass();
    public abstract void applyConfiguration(TB2FrameDefinition def);
    
    /** Creates new form SipInternalFrame */
    public SIPInternalFrame(TB2FrameDefinition def)
    {
        super(def.windefaults.get("ip"), true, true, true, true);
        
        // Any Throwable from the steps below, including one from a subclass hook, is only printed
        // and shown in a dialog, so construction still completes and later steps, such as starting
        // the timer, may not have run.
        try
        {
            sipName = def.windefaults.get("ip");
            sipInfo = def;
            su = new StateUpdate(sipName);
            
            disconnectedIcon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-error.png"));
            connectedIcon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-idle.png"));
            this.setFrameIcon(disconnectedIcon);
            
            // The subclass hooks run here, inside the superclass constructor, before the
            // subclass's own field initializers are applied, so they must not rely on those
            // fields. initSize runs first so the subclass sees width and height.
            initSize();
            initComponents();
            JMenuBar menuBar = createMenuBar();
            if (menuBar != null)
            {
                setJMenuBar(menuBar);
            }
            applyConfiguration(def);
            setResizable(true);
            // getType() supplies the prefix of the timer thread's name.
            updateTimer = new java.util.Timer(getType() + "FrameTimer");
            su.addObserver(this);
            su.addToUpdate("[?dnm]");
            up = new UpdateTask();
            // First tick after one second, then every two seconds, on the timer's own thread
            // rather than the Swing event thread.
            updateTimer.schedule(up, 1000, 2000);
            // Sets the initial icon from the current state instead of waiting for a CONNECT_CHANGE
            // notification.
            update_Connected();
        }
        catch (Throwable e)
        {
            e.printStackTrace(System.err);
            String msg = e.getClass().getName() + ": " + e.getMessage();
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            JOptionPane.showMessageDialog(getParent(), msg + "\n\n" + trace, msg, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The constructor never calls this, so the owner starts state updates after construction.
     */
    public void startStateUpdate()
    {
        su.startStateUpdate();
    }
    
    /**
     * Loads the initial size and location parameters.
     */
    public void initSize()
    {
        int w, h, x, y;
        try
        {
            // Integer.decode also accepts hex such as "0x1F". A missing key passes null, which
            // throws NullPointerException rather than NumberFormatException; both cases fall back
            // to the defaults.
            w = Integer.decode(sipInfo.windefaults.get("w"));
            h = Integer.decode(sipInfo.windefaults.get("h"));
            x = Integer.decode(sipInfo.windefaults.get("x"));
            y = Integer.decode(sipInfo.windefaults.get("y"));
            winDefaultLoaded = true;
        }
        catch (NumberFormatException | NullPointerException nfe)
        {
            System.err.println("NumberFormateException:");
            System.err.println("  w = " + sipInfo.windefaults.get("w"));
            System.err.println("  h = " + sipInfo.windefaults.get("h"));
            System.err.println("  x = " + sipInfo.windefaults.get("x"));
            System.err.println("  y = " + sipInfo.windefaults.get("y"));
            // Reached when any of the four keys is missing or unparsable; all four values are then
            // replaced and the frame is placed at 0,0.
            w = getDefaultWidth();
            h = getDefaultHeight();
            x = 0;
            y = 0;
            winDefaultLoaded = false;
        }

        // take default values if windows are new
        if (w <= 0 || h <= 0 || x < 0)
        {
            // Example: stored w "0" gives w = getDefaultWidth() + 10 and h = getDefaultHeight() +
            // 71 even if h was valid. Only x is checked for the position, and setLocation still
            // uses the parsed x and y.
            w = getDefaultWidth() + INTERNAL_FRAME_WIDTH;
            h = getDefaultHeight() + INTERNAL_FRAME_HEIGHT;
            winDefaultLoaded = false;
        }
        width = w;
        height = h;
        setLocation(x, y);
        setSize(width, height);
    }

    public void setSizeAfterLayoutLoaded()
    {
        // parseBoolean yields false for a missing key or any text other than "true" in any case,
        // so absent flags leave the frame restored. Maximizing runs before iconifying; a veto from
        // either is only printed.
        try
        {
            setMaximum(Boolean.parseBoolean(sipInfo.windefaults.get("maximized")));
            setIcon(Boolean.parseBoolean(sipInfo.windefaults.get("minimized")));
        }
        catch (PropertyVetoException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fires a window open event to new sip frame.
     */
    protected void fireOpenWindow(String openWinName, String param)
    {
        String propName;
        if (!openWinName.contains(sipName))
            propName = openWinName + sipName + "#" + param;
        else
            propName = openWinName + "#" + param;
        firePropertyChange(propName, sipName, openWinName);
    }

    /**
     * Sets the frame icon according to the connection state.
     */
    private synchronized void update_Connected()
    {
        // Called from the constructor, from update() and from the timer thread; the method is
        // synchronized on the frame.
        if (su.isConnected())
        {
            this.setFrameIcon(connectedIcon);
        }
        else
        {
            this.setFrameIcon(disconnectedIcon);
        }
    }

    private void updateTitle()
    {
        String oldt = getTitle();
        String newt = getFrameTitle();
        setTitle(newt);
        firePropertyChange(PROPERTY_FRAMETITLE, oldt, newt);
    }

    // updates the changes of some parameters
    synchronized void putChange(String type)
    {
        // The type argument is not used; every call raises the pending-change count by one.
        getSetChanged(false);
    }

    @Override
	public void update(Observable o, Object arg)
    {
        // Notifications from any other Observable are ignored. String arguments are matched
        // ignoring case; a null argument only raises the change count, which the next timer tick
        // turns into an icon refresh.
        if (o == su)
        {
            if (arg != null)
            {
                if (arg instanceof String)
                {
                    if ("CONNECT_CHANGE".equalsIgnoreCase((String) arg))
                    {
                        update_Connected();
                    }
                    if ("dnm".equalsIgnoreCase((String) arg))
                    {
                        updateTitle();
                    }
                }
            }
            else
            {
                if (arg == null || !(arg instanceof String))
                    getSetChanged(false);
            }
        }
    }

    public void quit()
    {
        // The null check makes a second call skip the timer shutdown, while quitSubclass and
        // su.quit run on each call. Ticks are stopped before the StateUpdate is shut down.
        if (up != null)
        {
            up.cancel();
            updateTimer.purge();
            updateTimer.cancel();
            up = null;
            updateTimer = null;
        }
        quitSubclass();
        su.quit();
    }

    /**
     * Something has changed which has to be updated. if reads true and set the change reference to all items.
     */
    private boolean getSetChanged(boolean reset)
    {
        // With reset true it returns true once and clears the count if anything was pending, else
        // false; with reset false it counts up and returns true. Example: two null notifications
        // give a count of 2, the next tick returns true and resets to 0, the tick after returns
        // false.
        if (reset)
        {
            if (changeCount > 0)
            {
                changeCount = 0;
                return true; // return if change was

            }
        }
        else
        { // count up the objects to update
            changeCount++;
            return true;
        }
        return false;
    }

    public TB2FrameDefinition getTB2FrameDefinition()
    {
        // The subclass writes its current state into the definition first, so callers get the
        // same, updated object.
        updateSaveInfo();
        return sipInfo;
    }

    public String getSIPName()
    {
        return sipName;
    }

    @Override
    public String getIP()
    {
        // Returns the StateUpdate's codebase, not the stored name.
        return su.getCodebase();
    }

    public TeeBeeTwoDeviceDescriptor getSip()
    {
        // A device stored in the definition comes first; otherwise one is built from the "ip"
        // element. getByName may do a name lookup; a host that cannot be resolved is logged and
        // yields null, as does a missing element.
        if (sipInfo.device != null)
            return sipInfo.device;

        String ip = sipInfo.getElement("ip");
        if (ip != null)
        {
            try
            {
                return new TeeBeeTwoDeviceDescriptor(null, InetAddress.getByName(ip), "");
            }
            catch (UnknownHostException ex)
            {
                Logger.getLogger(SIPInternalFrame.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
        }
        return null;
    }

    public String getFrameTitle()
    {
        return getFrameTypeName() + " - " + getSIPName() + " - " + su.getStringParam("dnm");
    }

    private class UpdateTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Runs on the timer thread and refreshes the icon only when notifications arrived
            // since the last tick.
            if (getSetChanged(true))
            {
                update_Connected();
            }
        }
    }
}
