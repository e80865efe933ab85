/*
 * Builds a menu, tied to one Betty device, with entries for the command-port devices the shared
 * browser currently lists. The entries are filled in once at construction; in expert mode each
 * device gets its own submenu, otherwise each gets one flat item with an icon and tooltip. Every
 * item carries the device and Betty descriptors and reports to the one listener given, and its
 * action command tells that listener whether to open a control window, a viewer window or the
 * browser. Devices tied to another Betty are left out, and a disabled placeholder appears when
 * nothing is shown.
 */
package tsx.intelleCal.gui.browser;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.cmdPort.browser.CmdPortBrowser;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.browser.CmdPortInfo;
import com.j3d.gui.image.Bicon;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.ToolTipManager;

import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.data.IntelleCalMenuHandler;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public class CmdPortBrowserMenu extends JMenu {

    /**
     * Action commands set on the menu's items; the listener compares against these to decide what
     * to open.
     */
    public final static String ActionOpenCmdPortBrowser = "openCmdPortBrowser";
    public final static String ActionOpenIntelleCalWinModeControl = "openIntelleCalWinControl";
    public final static String ActionOpenIntelleCalWinModeViewer = "openIntelleCalWinViewer";
    private final BettyDeviceDescriptor bettyDescriptor;
    private final ActionListener listener;
    /**
     * The developer-mode default is always replaced by the constructor argument.
     */
    private boolean showBrowserItem = GlobalSettings.isDeveloperMode();

    /**
     * Uses a default title and allows the browser item, which still needs expert and developer
     * mode to appear.
     */
    public CmdPortBrowserMenu(BettyDeviceDescriptor bettyDescriptor, ActionListener listener) {
        this("IntelleCal ...", true, bettyDescriptor, listener);
    }

    public CmdPortBrowserMenu(String menuName, boolean showBrowserItem, BettyDeviceDescriptor bettyDescriptor, ActionListener listener) {
        super(menuName);
        this.bettyDescriptor = bettyDescriptor;
        this.listener = listener;
        this.showBrowserItem = showBrowserItem;
        init();
    }

    private void init() {
        setIcon(Bicon.Window_IntelleCal.getIcon());
        addItems();
    }

    /**
     * Only devices whose server is not the IntelleCal entry of KnownCmdPortServers are taken. Once
     * sipInUse is set, the loop stops at the next such device, so the menu keeps only what belongs
     * to the device already in use.
     */
    private void addItems() {
        boolean noDeviceShown = true;
        boolean deviceFound = false;
        boolean sipInUse = false;


        for (CmdPortDeviceDescriptor d : CmdPortBrowser.getInstance().getDeviceList()) {
            if (!d.info.server.equals(CmdPortInfo.KnownCmdPortServers.IntelleCal)) {
                if (sipInUse) {
                    break;
                }
                String connectedCalSip = d.info.activeSipIp;

                // A busy device whose active SIP value contains a dot counts as found; it is shown
                // only when that value equals this Betty's IP, ignoring case, and then it replaces
                // everything listed so far.
                if (d.isBusy() && connectedCalSip != null && !connectedCalSip.isEmpty() && connectedCalSip.contains(".")) {
                    deviceFound = true;
                    if (bettyDescriptor.getIPString().equalsIgnoreCase(connectedCalSip)) {
                        removeAll();
                        sipInUse = true;
                    } else {
                        continue;
                    }
                }

                noDeviceShown = false;

                CmdPortMenu cal = new CmdPortMenu(d.getIpAddress(), d);

                // The device is already in use for this Betty, so earlier entries are cleared and
                // only a way to bring its window forward remains.
                if (IntelleCalMenuHandler.instance().isAlreadyInUse(d, bettyDescriptor)) {
                    removeAll(); //don't show busy devices if target is already in progress
                    if (GlobalSettings.isExpertMode(null)) {
                        cal.add(createCmdPortItemBringToFront(d));
                    } else {
                        add(createCmdPortItemBringToFront(d));
                    }
                    sipInUse = true;
                } else if (IntelleCalMenuHandler.instance().isAlreadyInUse(d)) {
                    // In use for another Betty: no entry is added, though noDeviceShown is already
                    // false, so no placeholder appears.
                    cal = null; //don't show devices that are already in use
                } else if (d.isBusy()) { //requested device is busy
                    IntelleCalContentPane ic = IntelleCalMenuHandler.instance().isCmdPortDeviceDescriptorInUse(d);
                    if (ic != null) {
                        if (ic.getCmdPortDeviceInfo().getBettyDescriptor().equals(bettyDescriptor)) {
                            cal.add(createCmdPortItemBringToFront(d));
                        } else {
                            continue; //must not control task of another betty
                        }
                    } else {
                        if (GlobalSettings.isExpertMode(null)) {
                            cal.add(createCmdPortItemViewerMode(d));
                        } else {
                            CmdPortMenuItem tmp = createCmdPortItemViewerMode(d.getIpAddress(), d);
                            add(tmp);
                        }
                    }
                } else //requested device is idle
                {
                    if (GlobalSettings.isExpertMode(null)) {
                        cal.add(createCmdPortItemViewerMode(d));
                        cal.add(createCmdPortItemControlMode(d));
                    } else {
                        CmdPortMenuItem tmp = createCmdPortItemViewerMode(d.getIpAddress(), d);
                        add(tmp);
                    }
                }

                if (GlobalSettings.isExpertMode(null) && (cal != null)) {
                    add(cal);
                }
            }
        }

        // deviceFound picks the text: busy devices seen but none shown give the busy message,
        // otherwise the not-found message.
        if (noDeviceShown) {
            String txt = deviceFound ? "All InterlleCal services busy" : "No IntelleCal service found";
            JMenuItem item = new JMenuItem(txt);
            item.setEnabled(false);
            add(item);
        }

        if (showBrowserItem && GlobalSettings.isExpertMode("intelleCal") && GlobalSettings.isDeveloperMode()) {
            add(new JSeparator());
            add(createCmdPortBrowserItem(listener, null));
        }
    }

    /**
     * Builds HTML with a colored Busy or Available line; for busy devices it names the Betty given
     * to this menu, using its IP when its device name is empty.
     */
    private String createTooltip(CmdPortDeviceDescriptor cpd) {
        String txt = "<html>IntelleCal<br>";
        if (cpd.isBusy()) {
            txt += "<div style=\"color:#C63B00\"><b>Busy</b>" + "</div>";

            txt += "<div>Connected to <b>";
            if (bettyDescriptor.getDeviceName().isEmpty()) {
                txt += bettyDescriptor.getIPString();
            } else {
                txt += bettyDescriptor.getDeviceName();
            }
            txt += "</b></div>";
        } else {
            txt += "<div style=\"color:#38AF5C\"><b>Available</b>" + "</div>";
        }
        return txt.concat("</html>");
    }

    /**
     * Uses the control action command; icon and tooltip are set only outside expert mode, where
     * the item sits directly in this menu.
     */
    private CmdPortMenuItem createCmdPortItemBringToFront(CmdPortDeviceDescriptor cmdpdd) {
        CmdPortMenuItem item = new CmdPortMenuItem("Show " + cmdpdd.getIpAddress(), cmdpdd, bettyDescriptor);
        item.addActionListener(listener);
        item.setActionCommand(ActionOpenIntelleCalWinModeControl);
        if (!GlobalSettings.isExpertMode(null)) {
            item.setIcon(cmdpdd.isBusy() ? Bicon.IntelleCalServerBusy.getIcon() : Bicon.IntelleCalServerReady.getIcon());
            item.setToolTipText(createTooltip(cmdpdd));
        }
        return item;
    }

    /**
     * Busy devices read View progress; idle ones offer the engineer launch.
     */
    private CmdPortMenuItem createCmdPortItemControlMode(CmdPortDeviceDescriptor cmdpdd) {
        String pre = cmdpdd.isBusy() ? "View progress" : "Launch for Engineer";
        CmdPortMenuItem item = new CmdPortMenuItem(pre, cmdpdd, bettyDescriptor);
        item.addActionListener(listener);
        item.setActionCommand(ActionOpenIntelleCalWinModeControl);
        return item;
    }

    private CmdPortMenuItem createCmdPortItemViewerMode(CmdPortDeviceDescriptor cmdpdd) {
        String pre = cmdpdd.isBusy() ? "View progress" : "Launch for Camera Operator";
        CmdPortMenuItem item = new CmdPortMenuItem(pre + "", cmdpdd, bettyDescriptor);
        item.addActionListener(listener);
        item.setActionCommand(ActionOpenIntelleCalWinModeViewer);
        return item;
    }
    /**
     * Flat-menu label: the given text followed by ": View progress" or ": Launch for Camera
     * Operator", plus a status icon and tooltip.
     */
    private CmdPortMenuItem createCmdPortItemViewerMode(String txt, CmdPortDeviceDescriptor cmdpdd) {
        String post = cmdpdd.isBusy() ? ": View progress" : ": Launch for Camera Operator";
        CmdPortMenuItem item = new CmdPortMenuItem(txt + post, cmdpdd, bettyDescriptor);
        item.addActionListener(listener);
        item.setActionCommand(ActionOpenIntelleCalWinModeViewer);
        item.setIcon(cmdpdd.isBusy() ? Bicon.IntelleCalServerBusy.getIcon() : Bicon.IntelleCalServerReady.getIcon());
        item.setToolTipText(createTooltip(cmdpdd));
        return item;
    }

    /**
     * The item fires ActionOpenCmdPortBrowser to the given listener; the icon argument is not
     * applied.
     */
    public static JMenuItem createCmdPortBrowserItem(ActionListener listener, ImageIcon icon) {
        JMenuItem item = new JMenuItem("Open Intelle Browser");
        item.addActionListener(listener);
        item.setActionCommand(ActionOpenCmdPortBrowser);
        return item;
    }

    /**
     * Per-device submenu for expert mode; its tooltip is rebuilt on each hover from the
     * descriptor's busy state.
     */
    public class CmdPortMenu extends JMenu {

        private CmdPortDeviceDescriptor cmdPortDescriptor;

        public CmdPortMenu(String text, CmdPortDeviceDescriptor cmdPortDescriptor) {
            super(text);
            this.cmdPortDescriptor = cmdPortDescriptor;
            init();
        }

        private void init() {

            ToolTipManager.sharedInstance().registerComponent(this);
            setIcon(cmdPortDescriptor.isBusy() ? Bicon.IntelleCalServerBusy.getIcon() : Bicon.IntelleCalServerReady.getIcon());

        }

        @Override
        public String getToolTipText() {
            return createTooltip(cmdPortDescriptor);
        }

        @Override
        public String getToolTipText(MouseEvent me) {
            return getToolTipText();
        }
    }

    /**
     * Public fields give whoever receives the item's action the device and Betty it refers to.
     */
    public class CmdPortMenuItem extends JMenuItem {

        public CmdPortDeviceDescriptor cmdPortDescriptor;
        public BettyDeviceDescriptor bettyDescriptor;

        public CmdPortMenuItem(String text, CmdPortDeviceDescriptor cmdPortDescriptor, BettyDeviceDescriptor bettydescriptor) {
            super(text);
            this.cmdPortDescriptor = cmdPortDescriptor;
            this.bettyDescriptor = bettydescriptor;
        }
    }
}
