/*
 * Base class for the content behind a pluggable frame that is bound to one SIP, named by the "ip"
 * window default. The constructor wires up a StateUpdate observer, the connection icons, the menu
 * bar, the window size and a background timer. Subclasses supply the components, menu bar, frame
 * type and save logic through the abstract hooks. In update(), connect notices swap the icon,
 * display name notices rebuild the title, and null notices bump a change counter that the timer
 * task drains every two seconds. quit() is the only place that stops the timer.
 */
package wellerix.UnplugSipFrames.SipFrameContent;

import com.j3d.gui.image.Cicon;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import wellerix.UnplugSipFrames.SipFrameContentInterfaces.PluggableFrame;
import wellerix.UnplugSipFrames.SipFrameHelpers.FrameState;
import wellerix.UnplugSipFrames.SipFrameHelpers.FrameType;
import wellerix.basics.SipComponent;
import wellerix.basics.TB2FrameDefinition;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.FlexMenuBar;

public abstract class AbstractSipFrameContentHandler implements Observer, ActionListener, SipComponent {

    private String sipName;
    private ImageIcon connectedIcon = null;
    private ImageIcon disconnectedIcon = null;
    /**
     * Counts null notices from the state update since the timer task last checked;
     * getSetChanged(true) resets it to zero.
     */
    private int changeCount = 0;
    private Timer updateTimer;
    private UpdateTask up;
    private StateUpdate su;
    private TB2FrameDefinition sipInfo;
    /**
     * Receives the new title on each display name change, and collectFrameState hands it to the
     * frame.
     */
    protected final FrameState frameState;
    protected PluggableFrame currentFrame;
    protected int width;
    protected int height;
    /**
     * True only when all four window defaults w, h, x and y decoded and passed the range check in
     * initSize.
     */
    protected boolean winDefaultLoaded = false;
    /**
     * Guards the frame swap, the menu bar access and the frame type read in the accessors below.
     */
    protected final ReentrantLock frameChangeLock = new ReentrantLock();

    /**
     * Order matters: the icon and menu bar are set before initSize and initComponents, and the
     * timer name calls getType(), which asks the subclass for its frame type. Any Throwable during
     * setup is shown as an error dialog with its stack trace instead of being rethrown, so the
     * object is still built and collectFrameState still runs.
     */
    public AbstractSipFrameContentHandler(PluggableFrame frame, TB2FrameDefinition def) {
        this.frameState = new FrameState();
        currentFrame = frame;
        currentFrame.setWindowTitle(def.windefaults.get("ip"));
        try {
            sipName = def.windefaults.get("ip");
            sipInfo = def;
            su = new StateUpdate(sipName);
            disconnectedIcon = Cicon.NetworkDisconn.getIcon();
            connectedIcon = Cicon.NetworkConn.getIcon();

            currentFrame.setWindowConnectionIcon(disconnectedIcon);
            currentFrame.setFlexMenuBar(createFlexMenuBar());


            initSize();
            initComponents();
            updateTimer = new Timer(getType() + "FrameTimer");
            su.addObserver(this);
            // Asks the state update to track the display name parameter that getFrameTitle later
            // reads as "dnm".
            su.addToUpdate("[?dnm]");//display name

            up = new UpdateTask();
            // The first run comes after one second, then every two seconds; a run refreshes the
            // icon only if changes were counted since the previous run.
            updateTimer.schedule(up, 1000, 2000);//update in a 2 sec. interval
            // Sets the icon right away rather than waiting for the first connect notice.
            update_Connected();

        } catch (Throwable e) {
            String msg = e.getClass().getName() + ": " + e.getMessage();
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            JOptionPane.showMessageDialog(currentFrame.getParent(), msg + "\n\n" + trace, msg, JOptionPane.ERROR_MESSAGE);
        }
        collectFrameState();

    }

    protected abstract void applyContentByType();

    protected abstract FlexMenuBar createFlexMenuBar();

    protected abstract void quitSubclass();

    protected abstract void initComponents();

    public abstract void updateSaveInfo();

    public abstract void applyConfiguration(TB2FrameDefinition def);

    public abstract void setFrameType(FrameType type);

    public abstract FrameType getFrameType();

    /**
     * Synchronized because both the timer thread and update() call it, so the two icon changes are
     * serialized.
     */
    private synchronized void update_Connected() {
        if (su.isConnected()) {
            currentFrame.setWindowConnectionIcon(connectedIcon);
        } else {
            currentFrame.setWindowConnectionIcon(disconnectedIcon);
        }
    }

    /**
     * Pushes the rebuilt title to the frame and to frameState, then fires "updateFrameTitle" with
     * the old and new values.
     */
    private void updateTitle() {
        String oldt = currentFrame.getWindowTitle();
        String newt = this.getFrameTitle();
        currentFrame.setWindowTitle(newt);
        frameState.setWindowTitle(newt);
        currentFrame.fireFramePropertyChange("updateFrameTitle", oldt, newt);
    }

    /**
     * Integer.decode accepts decimal, hex and octal, so "0x1F4" gives 500. A missing key or a bad
     * number falls back to the frame's default size at position 0,0. Values that parse but fail
     * the check below (width or height not positive, or x negative) become the default size plus
     * the decoration size; a negative y is kept.
     */
    private void initSize() {
        int w, h, x, y;
        try {
            w = Integer.decode(sipInfo.windefaults.get("w"));
            h = Integer.decode(sipInfo.windefaults.get("h"));
            x = Integer.decode(sipInfo.windefaults.get("x"));
            y = Integer.decode(sipInfo.windefaults.get("y"));
            winDefaultLoaded = true;
        } catch (NumberFormatException | NullPointerException nfe) {
            System.err.println("NumberFormateException:");
            System.err.println("  w = " + sipInfo.windefaults.get("w"));
            System.err.println("  h = " + sipInfo.windefaults.get("h"));
            System.err.println("  x = " + sipInfo.windefaults.get("x"));
            System.err.println("  y = " + sipInfo.windefaults.get("y"));
            w = x = y = 0;
            w = currentFrame.getDefaultWidth();
            h = currentFrame.getDefaultHeight();
            winDefaultLoaded = false;
        }
        if (w <= 0 || h <= 0 || x < 0) {
            w = currentFrame.getDefaultWidth() + this.currentFrame.getDefaultFrameDecorationWidth();
            h = currentFrame.getDefaultHeight() + this.currentFrame.getDefaultFrameDecorationHeight();
            winDefaultLoaded = false;
        }
        width = w;
        height = h;
        currentFrame.setFrameLocation(x, y);
        currentFrame.setFrameSize(width, height);
    }

    /**
     * Counts one change, the same as a null notice in update().
     */
    private synchronized void putChange(String type) {
        getSetChanged(false);
    }

    /**
     * With reset true, it reports whether any change was counted and zeroes the counter: a count
     * of 3 returns true and leaves 0, while a count of 0 returns false. With reset false, it
     * increments the counter and returns true.
     */
    private boolean getSetChanged(boolean reset) {
        if (reset) {
            if (changeCount > 0) {
                changeCount = 0;
                return true;
            }
            return false;
        }
        changeCount++;
        return true;
    }

    /**
     * A name containing "open" anywhere is forwarded with an empty parameter; only a name equal to
     * "exit", ignoring case, closes through the menu bar callback.
     */
    public void handlePropertyChanges(PropertyChangeEvent evt) {

        if (evt.getPropertyName().contains("open")) {
            fireOpenWindow(evt.getPropertyName(), "");
        }

        if (evt.getPropertyName().equalsIgnoreCase("exit")) {
        currentFrame.menuBarCallsExit();
        }

    }

    /**
     * Example with sipName "S1" and param "": "openState" becomes "openStateS1#", while
     * "openStateS1" also becomes "openStateS1#". The event carries the SIP name as the old value
     * and the plain window name as the new value.
     */
    protected void fireOpenWindow(String openWinName, String param) {

        //If content is already associated with a specific SIP, induce Content to open
        //windows relating to this specific SIP, to be associated with the same SIP
        String propName = openWinName;
        if (!openWinName.contains(sipName)) {
            propName = openWinName + sipName + "#" + param;
        } else {
            propName = openWinName + "#" + param;
        }
        currentFrame.fireFramePropertyChange(propName, sipName, openWinName);


    }

    /**
     * Hands the shared frameState to the frame; the constructor calls this last, even when setup
     * failed.
     */
    public void collectFrameState() {
        currentFrame.getFrameState(frameState);
    }

    public void startStateUpdate() {
        su.startStateUpdate();
    }

    public void applyContentToCurrentFrame() {
        applyContentByType();
    }

    /**
     * Boolean.parseBoolean gives false for a missing key or for any text other than "true" in any
     * case, so absent flags pass false to both calls. A vetoed change is only printed.
     */
    public void setSizeAfterLayoutLoaded() {
        try {
            currentFrame.maximizeFrame(Boolean.parseBoolean(sipInfo.windefaults.get("maximized")));
            currentFrame.iconifyFrame(Boolean.parseBoolean(sipInfo.windefaults.get("minimized")));
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The null check on up lets the timer shutdown run once, while quitSubclass and su.quit run on
     * every call; the subclass shuts down before the state update.
     */
    public void quit() {
        if (up != null) {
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
     * Only notices from this handler's own StateUpdate count. The strings "CONNECT_CHANGE" and
     * "dnm", in any case, refresh the icon or the title; other strings and non-string objects are
     * ignored; a null argument counts as one data change for the timer task.
     */
    @Override
    public void update(Observable o, Object arg) {
        //if update notice is from state update
        if (o == su) {

            //update notice is an object
            if (arg != null) {

                //update notice is a String
                if (arg instanceof String) {

                    //update notice is about connect
                    if ("CONNECT_CHANGE".equalsIgnoreCase((String) arg)) {
                        update_Connected();
                    }
                    //update notice is about display name
                    if ("dnm".equalsIgnoreCase((String) arg)) {
                        updateTitle();
                    }
                }
            } //update notice is null (resembles data change)
            else {
                if (arg == null || (arg != null && !(arg instanceof String))) {
                    getSetChanged(false);
                }
            }
        }
    }

    @Override
    public String getIP() {
        return su.getCodebase();
    }

    @Override
    public String getType() {
        return getFrameType().getWindowType();
    }

    /**
     * Runs the subclass hook updateSaveInfo before returning the definition, so callers get it
     * after that hook has run.
     */
    public TB2FrameDefinition getTB2FrameDefinition() {
        this.updateSaveInfo();
        return sipInfo;
    }

    public String getSIPName() {
        return sipName;
    }

    /**
     * Only the frame type lookup runs under the lock. Example: type name "State Monitor", SIP name
     * "S1" and display name "Desk" give "State Monitor - S1 - Desk".
     */
    public String getFrameTitle() {
        String frTyNa = "";
        frameChangeLock.lock();
        try {
            frTyNa = getFrameType().getWindowTypeName();
        } finally {
            frameChangeLock.unlock();
        }
        return frTyNa + " - " + this.getSIPName() + " - " + su.getStringParam("dnm");
    }

    public JMenuBar getMenuBar() {
        frameChangeLock.lock();
        JMenuBar immutable;
        try {
            immutable = currentFrame.getFlexMenuBar();
        } finally {
            frameChangeLock.unlock();
        }
        return immutable;

    }

    public void setMenuBar(FlexMenuBar menuBar) {
        frameChangeLock.lock();
        try {
            currentFrame.setFlexMenuBar(menuBar);
        } finally {
            frameChangeLock.unlock();
        }

    }

    /**
     * Swaps the frame under the same lock that the accessors use; the icons, title and menu bar
     * are not moved to the new frame here.
     */
    public void setCurrentFrame(PluggableFrame frame) {
        frameChangeLock.lock();
        try {
            currentFrame = null;
            currentFrame = frame;
        } finally {
            frameChangeLock.unlock();
        }

    }

    public PluggableFrame getCurrentFrame() {
        frameChangeLock.lock();
        PluggableFrame immutable;
        try {
            immutable = currentFrame;
        } finally {
            frameChangeLock.unlock();
        }
        return immutable;
    }

    public StateUpdate getStateUpdate() {
        return su;
    }

    public TB2FrameDefinition getFrameDef() {
        return sipInfo;
    }

    /**
     * Runs on the timer thread: if null notices were counted since the last run, it clears the
     * count and refreshes the connection icon.
     */
    private class UpdateTask extends TimerTask {

        @Override
        public void run() {
            if (getSetChanged(true)) {
                update_Connected();
            }
        }
    }
}
