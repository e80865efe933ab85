/*
 * Internal frame that shows a SIMPanel for one device's StateUpdate, with a File menu item that
 * starts a firmware upload. The frame observes that StateUpdate. A connection change swaps the
 * frame icon, a "dnm" notice retitles the frame from that parameter, and integer notices 101 and
 * 100 suspend and restart the parent TB2_Browser's SIM browser timer. It also handles SIMBrowser
 * notices by checking that its device is still listed, showing error text and syncing the DLL
 * version. setSimComp must be called before SIMBrowser updates or "dnm" retitling, since both read
 * simComp's device ID.
 */
package wellerix.frames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import wellerix.TB2_Browser;
import wellerix.basics.SIMBrowser;
import wellerix.basics.SIMComponent;
import wellerix.panels.SIMPanel;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.FlexMenuBar;
import zennotra.tb2gui.components.FlexMenuBarDefault;

public class SIMInternalFrame extends JInternalFrame implements Observer, ActionListener {

    // definde actionCommands STRINGS
    private static final String actionFirmware = "firmup";
    private static final int DEFAULT_HEIGHT = 350;
    private static final int DEFAULT_WIDTH = 454;

    /**
     * Loaded once in the constructor and swapped by the connection handlers.
     */
    private ImageIcon connected_Icon = null;
    private ImageIcon not_connected_Icon = null;
    private JFrame parent;
    private StateUpdate simup;
    private SIMComponent simComp;
    private SIMPanel sp;
    // icons

    private ImageIcon firmwareUpload_Icon;

    /**
     * The title starts with "(no name)" and the device ID until a "dnm" notice supplies a name.
     * The observer is registered last, so update never sees sp unset.
     */
    public SIMInternalFrame(StateUpdate sim, JFrame parent) {
        super(" ", true, true, true, true);
        simup = sim;
        this.parent = parent;
        this.setTitle("SIM Control - (no name) - ID: " + String.valueOf(simup.getDeviceID()));

        // load icons
        firmwareUpload_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/system-software-update.png"));
        not_connected_Icon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-error.png"));
        connected_Icon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-idle.png"));

        this.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        // Built after the icons load, because the menu item uses firmwareUpload_Icon.
        this.setJMenuBar(createMenuBar());

        sp = new SIMPanel();
        sp.setStateUpdate(simup);
        sp.postParent(parent);

        // panel is now created, add to scrollbar view
        JScrollPane view = new JScrollPane();
        view.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        view.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        view.setViewportView(sp);
        // add scrollbar to content
        getContentPane().add(view);

        repaint();
        // Starts in the disconnected state until a CONNECT_CHANGE notice arrives.
        setFrameIcon(not_connected_Icon);
        simup.addObserver(this);
    }

    private JMenuBar createMenuBar() {
        // The File menu is created and cleared, and then the firmware item is added to it.
        FlexMenuBar tbm = new FlexMenuBarDefault<String>("empty", -1);

        tbm.createFileMenu();
        tbm.clearFileMenu();

        JMenuItem menu = new JMenuItem("Firmware upload");
        menu.setIcon(firmwareUpload_Icon);
        menu.setActionCommand(actionFirmware);
        menu.addActionListener(this);

        tbm.addItemToFileMenu(menu);

        return tbm;
    }

    /**
     * Update the frame icon based upon connection state
     */
    private void update_Connected() {
        if (simup.isConnected()) {
            setFrameIcon(connected_Icon);
        } else {
            setFrameIcon(not_connected_Icon);
        }

        repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equalsIgnoreCase(actionFirmware)) {
            sp.performFirmwareUpload();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Matched by identity, so only the StateUpdate given to the constructor takes this branch.
        if (o == simup) {
            if (arg instanceof String) {
                String args = (String) arg;
                if (args.equalsIgnoreCase("CONNECT_CHANGE")) {
                    update_Connected();
                } else if (args.equalsIgnoreCase("dnm")) {
                    setFrameTitle(args);
                }
            }
            if (arg instanceof Integer) {
                // firmware transmission start (101) and end (100)
                if (((Integer) arg) == 101) {
                    ((TB2_Browser) parent).getSIMBrowser().suspendSIMBrowserTimer();
                } else if (((Integer) arg) == 100) {
                    ((TB2_Browser) parent).getSIMBrowser().restartSIMBrowserTimer();
                }
            }
        } else if (o.getClass().equals(SIMBrowser.class)) {
            // Reached only when the observable's class is exactly SIMBrowser, not a subclass.
            SIMBrowser sb = (SIMBrowser) o;
            if (arg instanceof Integer) {
                // Notice 1 scans the device list by ID. A match shows the connected icon and
                // returns early, which also skips the DLL version check below; no match shows the
                // disconnected icon.
                if (((Integer) arg) == 1) {
                    for (SIMComponent sc : sb.getDeviceList()) {
                        if (sc.getDeviceID() == simComp.getDeviceID()) {
                            // This device is still there, keep it green
                            setFrameIcon(connected_Icon);
                            repaint();
                            return;
                        }
                    }
                    setFrameIcon(not_connected_Icon);
                    repaint();
                }
                // Notice 0 looks up the browser's current error code in the error table and shows
                // the result as status text.
                if (((Integer) arg) == 0) {
                    sp.setStatusText(SIMBrowser.getErrorTable().get(sb.getErrorCode()));
                }
                // Runs for any Integer notice that did not return early, pushing the browser's DLL
                // version to the panel when it differs.
                if (sb.getDLLVersion() != sp.getDLLVersion()) {
                    sp.setDLLVersion(sb.getDLLVersion());
                }
            }
        }
    }

    /**
     * Only the StateUpdate is told to quit; the frame itself is not disposed here.
     */
    public void quit() {
        System.out.println("quit desired");
        simup.quit();
    }

    /**
     * Set the SIM component that this frame represents
     *
     * @param simcomp
     */
    public void setSimComp(SIMComponent simcomp) {
        // getFrameTitle returns the current title, so this leaves the title text as it is.
        simComp = simcomp;
        setTitle(getFrameTitle());
    }

    /**
     * Get the SIMComponent that this frame represents
     *
     * @return
     */
    public SIMComponent getSimComp() {
        return simComp;
    }

    /**
     * Get the frame title bar NOT the tile bar icon
     *
     * @return
     */
    public String getFrameTitle() {
        return this.getTitle();
    }

    public void setFrameTitle(String mnemo) {
        // The mnemonic names a string parameter. A null, empty or single-space value becomes "no
        // name", giving for example "SIM Control - no name - ID: 7".
        String devName = simup.getStringParam(mnemo);

        // check is empty and correct
        if (devName == null || devName.equalsIgnoreCase("") || devName.equalsIgnoreCase(" ")) {
            devName = "no name";
        }

        setTitle("SIM Control - " + devName + " - ID: " + String.valueOf(simComp.getDeviceID()));
    }
}
