package tsx.intelleCal.data;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import tsx.intelleCal.gui.browser.CmdPortBrowseTest;
import tsx.intelleCal.gui.browser.CmdPortBrowserMenu;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

/**
 * Handles acctions between gui parts
 * 
 */
public class IntelleCalMenuHandler implements ActionListener, Shutdown {

    /** If the explorer manager should start with the ui */
    public static final boolean StartWITHManager = true;

    /** Collection of open windows */
    private final List<IntelleCalContentPane> openedWins = Collections.synchronizedList(new ArrayList<>());

    /** Reference to calling parent */
    private final AtomicReference<Window> callingParent = new AtomicReference<>();

    /** Lazy initialized calport browser instance */
    private final AtomicReference<CmdPortBrowseTest> cmdPortBrowser = new AtomicReference<>();

    /**
     * Constructor for IntelleCalMenuHandler
     */
    private IntelleCalMenuHandler() {
        super();
    }

    /**
     * Opens the explorer window, if there is no explorer yet to bring to
     * front
     */
    private void openBrowser() {
        // The browser is created once and reused; it is only created again after quit or
        // setCmdPortBrowserInstance clears the reference.
        if (cmdPortBrowser.get() == null) {
            cmdPortBrowser.set(new CmdPortBrowseTest(callingParent.get()));
        } else {
            cmdPortBrowser.get().toFront();
        }
    }

    /**
     * Opens viewer for intellecal program
     */
    private void openWin(CmdPortDeviceDescriptor cmdDescriptor, BettyDeviceDescriptor bettyDescriptor, boolean openInViewerMode) {

        // An already open descriptor pair is brought to front instead of getting a second window;
        // the viewer flag is then ignored.
        if (bringToFrontIfInUse(cmdDescriptor, bettyDescriptor)) {
            return;
        }

        // The shared AtomicReference is passed, not its current value, so the device info sees a
        // parent set later by the menu factory methods.
        CmdPortDeviceInfo info = new CmdPortDeviceInfo(cmdDescriptor, bettyDescriptor, openInViewerMode, callingParent);

        info.start();
    }

    /**
     * @param cmdDescriptor
     * @param bettyDescriptor
     * @return IntelleCalContentPane
     */
    private IntelleCalContentPane getActive(CmdPortDeviceDescriptor cmdDescriptor, BettyDeviceDescriptor bettyDescriptor) {
        // Iterating a synchronized list needs an explicit lock on the list itself; the wrapper
        // only locks single calls such as add or remove.
        synchronized (openedWins) {
            for (IntelleCalContentPane p : openedWins) {
                // A window matches only when both the Betty and the CmdPort descriptor are equal,
                // so one CmdPort device can be open several times, once per Betty descriptor.
                if (p.getCmdPortDeviceInfo().getBettyDescriptor().equals(bettyDescriptor)) {
                    if (p.getCmdPortDeviceInfo().getCmdPortDescriptor().equals(cmdDescriptor)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param cmdDescriptor
     * @return IntelleCalContentPane
     */
    private IntelleCalContentPane getActive(CmdPortDeviceDescriptor cmdDescriptor) {
        // Matches on the CmdPort descriptor alone and returns the first such window, whatever
        // Betty descriptor it was opened with.
        synchronized (openedWins) {
            for (IntelleCalContentPane p : openedWins) {
                if (p.getCmdPortDeviceInfo().getCmdPortDescriptor().equals(cmdDescriptor)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Adds open content pane
     * 
     * @param win
     */
    public void addOpenWindow(IntelleCalContentPane win) {
        // The lock repeats the list's own, so add is also mutually exclusive with the iteration in
        // getActive and quit.
        synchronized (openedWins) {
            openedWins.add(win);
        }
    }

    /**
     * Removes open content pane from list
     * 
     * @param win
     */
    public void removeOpenWindow(IntelleCalContentPane win) {
        synchronized (openedWins) {
            openedWins.remove(win);
        }
    }

    /**
     * Is device already in use
     * 
     * @param cmdDescriptor
     * @return
     */
    public IntelleCalContentPane isCmdPortDeviceDescriptorInUse(CmdPortDeviceDescriptor cmdDescriptor) {
        return getActive(cmdDescriptor);
    }

    /**
     * Checks if combination has already been opened
     * 
     * @param cmdDescriptor
     * @param bettyDescriptor
     * @return true if combination has already been opened
     */
    public boolean isAlreadyInUse(CmdPortDeviceDescriptor cmdDescriptor, BettyDeviceDescriptor bettyDescriptor) {
        // Returns true only when the exact descriptor pair is open; a window on the same CmdPort
        // with another Betty descriptor does not count.
        IntelleCalContentPane tmp = getActive(cmdDescriptor, bettyDescriptor);
        return tmp != null;
    }

    /**
     * Checks if device has already been opened
     * 
     * @param cmdDescriptor
     * @return true if device has already been opened
     */
    public boolean isAlreadyInUse(CmdPortDeviceDescriptor cmdDescriptor) {
        IntelleCalContentPane tmp = getActive(cmdDescriptor);
        return tmp != null;
    }

    /**
     * Checks if combination has already been opened and if so brings it
     * to front
     * 
     * @param cmdDescriptor
     * @param bettyDescriptor
     * @return
     */
    public boolean bringToFrontIfInUse(CmdPortDeviceDescriptor cmdDescriptor, BettyDeviceDescriptor bettyDescriptor) {
        IntelleCalContentPane tmp = getActive(cmdDescriptor, bettyDescriptor);
        if (tmp == null) {
            return false;
        }
        tmp.toFront();
        return true;
    }

    /**
     * On action performed
     * 
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The source must be a CmdPortMenuItem for both open commands, or the cast throws
        // ClassCastException. Commands are compared case-insensitively.
        if (e.getActionCommand().equalsIgnoreCase("openIntelleCalWinControl")) {
            CmdPortBrowserMenu.CmdPortMenuItem tmp = (CmdPortBrowserMenu.CmdPortMenuItem) e.getSource();
            openWin(tmp.cmdPortDescriptor, tmp.bettyDescriptor, false);
        }
        if (e.getActionCommand().equalsIgnoreCase("openIntelleCalWinViewer")) {
            CmdPortBrowserMenu.CmdPortMenuItem tmp = (CmdPortBrowserMenu.CmdPortMenuItem) e.getSource();
            openWin(tmp.cmdPortDescriptor, tmp.bettyDescriptor, true);
        } else if (e.getActionCommand().equalsIgnoreCase("openCmdPortBrowser")) {
            openBrowser();
        }
    }

    /**
     * Cleanup for open windows
     */
    public void quit() {
        // Every open pane is quit while the lock is held, then the list, browser and parent are
        // cleared, so a later menu call starts from an empty state.
        synchronized (openedWins) {
            for (IntelleCalContentPane p : openedWins) {
                p.quit();
            }
            openedWins.clear();
            cmdPortBrowser.set(null);
            callingParent.set(null);
        }
    }

    /**
     * Sets screen browser to be used
     * 
     * @param newInstance
     */
    public void setCmdPortBrowserInstance(CmdPortBrowseTest newInstance) {
        cmdPortBrowser.set(newInstance);
    }

    /**
     * Creates an CmdPort menu for the desktop
     * 
     * @param betty
     * @return JMenu
     */
    public JMenu getIntelleCalPcMenu(Window callingParent, BettyDeviceDescriptor betty) {
        // The last caller's window becomes the parent for every browser and device window opened
        // afterwards.
        this.callingParent.set(callingParent);
        return new CmdPortBrowserMenu(betty, this);
    }

    /**
     * Opens intellecal browser to find devices
     * 
     * @param callingParent
     * @return
     */
    public JMenuItem getIntelleBrowserItem(Window callingParent) {
        this.callingParent.set(callingParent);
        // The browser item is built with null as its second argument, unlike the desktop menu,
        // which gets a Betty descriptor.
        return CmdPortBrowserMenu.createCmdPortBrowserItem(this, null);
    }

    /**
     * @return IntelleCalMenuHandler
     */
    public static IntelleCalMenuHandler instance() {
        // The holder class is loaded on first call, so the singleton is created lazily and exactly
        // once without explicit locking.
        return IntelleCalMenuHandlerHolder.INSTANCE;
    }

    /** Holds singleton instance */
    private static class IntelleCalMenuHandlerHolder {

        /** Singleton instance */
        private static final IntelleCalMenuHandler INSTANCE = new IntelleCalMenuHandler();
    }
}
