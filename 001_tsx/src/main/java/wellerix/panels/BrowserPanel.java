package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisList;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.gui.image.Bicon;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;
import wellerix.basics.SIMBrowser;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import zennotra.tb2basics.GlobalSettings;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends JPanel implements XPortUtilities {

    private JLabel ConnectLabel;

    private JList DeviceList;

    private JTree DeviceTree;
    private JScrollPane ScrollPane;

    private JButton colorButton;

    private JButton devSetupButton;

    private JButton firmwareUploadBtn;

    private JButton hideBtn;

    private JButton logButton;
    private JToggleButton showAsTreeBtn;
    private JButton stateButton;
    private JButton thresholdBtn;
    private JButton tsxButton;
    private JButton webconfButton;

    private JButton wizButton;

    private class DeviceFilter extends LinkedList<String> {

        public <T extends DeviceDescriptor> void applyTo(List<T> list) {
            LinkedList<T> excludeList = new LinkedList<T>();
            for (T device : list) {
                // Goes through the outer panel's filter instance rather than this, so it only
                // matches the receiver when the receiver is that same filter.
                if (!BrowserPanel.this.deviceFilter.isShown(device.getDeviceModelString())) {
                    excludeList.add(device);
                }
            }
            // Excluded items are collected first and removed afterwards, because removing from the
            // list while iterating it with for-each would throw a ConcurrentModificationException.
            list.removeAll(excludeList);
        }

        public boolean isShown(String device) {
            // A device without a model string is never shown.
            if (device == null) {
                return false;
            }

            for (String exclude : this) {
                // Matching is a case-insensitive substring test, so an exclude entry "SPC" also
                // hides "SPC7000", "SPC7100" and "uSPC7000". An empty exclude entry matches every
                // name and hides everything.
                if (device.toUpperCase().contains(exclude.toUpperCase())) {
                    return false;
                }
            }
            return true;

        }

        public void store() {
            GlobalSettings.storeStringList("[browserpanelsettings]", "excludelist", this);
        }

        public void load() {
            // Replaces the current entries with the stored list; the filter is loaded once in the
            // constructor before the first update.
            List<String> loadList = GlobalSettings.failSafeLoadStringList("[browserpanelsettings]", "excludelist", "");
            clear();
            addAll(loadList);
        }
    }
    private static final boolean SHOW_INDIVIDUAL_SINGLEBLADE_CHASSIS = false;
    public static final String DEVICE_SIP = "SIP";
    public static final String DEVICE_SNU = "SNU";
    public static final String DEVICE_SNU_7800 = "SNU7800";
    public static final String DEVICE_3WM = "3WM";
    public static final String DEVICE_3WM_7000 = "3WM7000";
    public static final String DEVICE_SPG = "SPG";
    public static final String DEVICE_SPG_7000 = "SPG7000";
    public static final String DEVICE_XPORT = "SIP2900 Reset";
    public static final String DEVICE_SPC = "SPC";
    public static final String DEVICE_SPC_7000 = "SPC7000";
    public static final String DEVICE_SPC_7100 = "SPC7100";
    public static final String DEVICE_USPC_7000 = "uSPC7000";
    public static final String DEVICE_SIM = "SIM";
    public static final String DEVICE_CHAIN = "3flex Control Chain";
    public static final String DEVICE_CHAIN_COMPARABLE = toComparable(DEVICE_CHAIN);
    public static final String SUBDEVICE_CHASSIS = "Chassis";
    public static final String SUBDEVICE_DEVICE = "Device";
    public static final String propertyState = "state";
    public static final String propertyDataLog = "datalog";
    public static final String propertyColor = "color";
    public static final String propertyRig = "rigcontrol";
    public static final String propertyWiz = "calibwiz";
    public static final String propertyIcamSetupWizard = "icamsetupwizard";
    public static final String propertyIcamMetaWizard = "icammetawizard";
    public static final String propertyDeviceSetup = "devicesetup";
    public static final String propertyConfig = "config";
    public static final String propertyThreshold = "threshold";
    public static final String propertyWebIF = "webif";
    public static final String propertyCmdTerm = "cmdterm";

    public static final String propertyCmdTermSipPort = ":23";
    public static final String propertyCmdTermSnuPort = ":2222";

    public static final String propertyDbgTerm = "dbgterm";
    public static final String propertyDbgTermSipPort = ":2223";
    public static final String propertyUdpMetadataViewer = "udpmeta";

    public static final String propertySystemLog = "syslog";
    public static final String propertyCalibTweaker = "openCalibTweak";
    public static final String propertyImageUpload = "imgupload";
    public static final String propertyFirmwareUpload = "firmwareupload";
    public static final String propertyDeviceTypeSettings = "devicetypesettings";
    public static final String propertyChassisTypeSettings = "chassistypesettings";
    public static final String propertyChassisSettings = "chassissettings";
    public static final String propertyNetworkSettings = "networksettings";
    public static final String propertySIMcontrol = "simcontrol";
    public static final String propertySIMFirmwareUpload = "simfirmwareupload";
    public static final String propertyClose = "close";
    public static final String propertyNetConfig = "netconfig";
    public static final int SORT_AFTER_NAME = 1;
    public static final int SORT_AFTER_IP = 0;

    public static final int SORT_AFTER_DEVNUMBER = 2;
    private static final int NODE_TYPE_UNKNOWN = -1;
    private static final int NODE_TYPE_SIP = 0;
    private static final int NODE_TYPE_SIM = 1;
    private static final int NODE_TYPE_XPORT = 2;
    private static final int NODE_TYPE_SNU = 3;
    private static final int NODE_TYPE_DAISY_DEVICE = 7;
    private static final int NODE_TYPE_SPC = 8;
    private static final int NODE_TYPE_MRCU = 9;
    private static final int NODE_TYPE_BETTY = 10;
    private static final int NODE_TYPE_3WM = 11;
    private static final int NODE_TYPE_SPG = 12;
    private static final int NODE_TYPE_CHASSIS = 13;

    private static final int NODE_TYPE_DEVICETYPE = 6;

    private static Border itemBorderSelected = BorderFactory.createCompoundBorder(

    new MatteBorder(2, 2, 1, 1, Color.white), BorderFactory.createCompoundBorder(new MatteBorder(0, 0, 1, 1, new Color(80, 80, 80, 150)), new LineBorder(new Color(0, 0, 0), 1, true)));

    private static Border itemBorderUnselected = BorderFactory.createCompoundBorder(new LineBorder(Color.white, 2, true), new LineBorder(new Color(80, 80, 80, 120), 1, true));

    private final ImageIcon sip2x00NetSetIcon = new ImageIcon(getClass().getResource("/wellerix/icons/sipNetworkSettingsPrefOverlay_small.png"));
    private final ImageIcon xportNetSetIcon = new ImageIcon(getClass().getResource("/wellerix/icons/xportNetSetts16x16.png"));
    private final ImageIcon xPortIconSmall = new ImageIcon(getClass().getResource("/wellerix/icons/resetIcon_16x16_2.png"));

    private final ImageIcon network = new ImageIcon(getClass().getResource("/wellerix/icons/network-wired.png"));
    private final ImageIcon usb = new ImageIcon(getClass().getResource("/wellerix/icons/usb-wire.png"));

    private final ImageIcon sip2900small = new ImageIcon(getClass().getResource("/wellerix/icons/sip2900_small.png"));
    private final ImageIcon sip2900ResetSmall = new ImageIcon(getClass().getResource("/wellerix/icons/SIP2900ResetOverlay_small.png"));
    private final ImageIcon sip2900ChassSetIcon = new ImageIcon(getClass().getResource("/wellerix/icons/sip2900_PrefOverlay_small.png"));
    private final ImageIcon sip2902small = new ImageIcon(getClass().getResource("/wellerix/icons/sip2902_small.png"));
    private final ImageIcon sip2902ResetSmall = new ImageIcon(getClass().getResource("/wellerix/icons/SIP2902ResetOverlay_small.png"));
    private final ImageIcon sip2902ChassSetIcon = new ImageIcon(getClass().getResource("/wellerix/icons/sip2902_PrefOverlay_small.png"));

    private final ImageIcon disconnIcon = Cicon.NetworkDisconn.getIcon();
    private final ImageIcon connIcon = Cicon.NetworkConn.getIcon();

    private final ImageIcon disconnIconSmall = new ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"));
    private final ImageIcon connIconSmall = new ImageIcon(getClass().getResource("/wellerix/icons/networkIdle_small.png"));

    private final ImageIcon color_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/color_16x16.png"));
    private final ImageIcon state_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/utilities-system-monitor.png"));
    private final ImageIcon log_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/log_16x16.png"));
    private final ImageIcon rig_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/tsx_16x16.png"));
    private final ImageIcon wizIcon = new ImageIcon(getClass().getResource("/wellerix/icons/wizard-16x16.png"));
    private final ImageIcon webconf_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/preferences-system.png"));
    private final ImageIcon thresh_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/thresh16x16.png"));
    private final ImageIcon logViewer_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/logViewer.png"));
    private final ImageIcon tweakerIcon = new ImageIcon(getClass().getResource("/wellerix/icons/tweaking16x16.png"));
    private final ImageIcon udpMetadataViewer_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/metaData.png"));
    private final ImageIcon terminal_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/utilities-terminal.png"));
    private final ImageIcon terminal_debug_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/utilities-terminal-debug_16x16.png"));

    private final ImageIcon inet_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/applications-internet.png"));

    private final ImageIcon firmwareUpload_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/system-software-update.png"));

    private final ImageIcon imageUpload_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/imgUpload2.png"));

    private final ImageIcon sim_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/SIM_16_16.png"));

    private final ImageIcon resetOne_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/resetOne.png"));
    private final ImageIcon resetAll_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/resetAll.png"));
    private final ImageIcon resetMenu_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/resetMenu.png"));
    private final ImageIcon resetControl_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/ResetControl.png"));

    private final ImageIcon hideArrow = new ImageIcon(getClass().getResource("/wellerix/icons/HideVertArrow.png"));
    private final ImageIcon showArrow = new ImageIcon(getClass().getResource("/wellerix/icons/ShowVertArrow.png"));

    private final ImageIcon warningIcon = com.j3d.gui.image.Cicon.SeverityWarning.getIcon();
    private final ImageIcon errorIcon = com.j3d.gui.image.Cicon.SeverityError.getIcon();

    private final DeviceFilter deviceFilter;

    private final JPanel spacer;

    private boolean show = true;

    private BettyBrowser bettyBrowser;
    private XPortBrowser xportBrowser;
    private SIMBrowser simBrowser;

    private XPortHandler xpHandler;
    private Lock modelLock;
    private DefaultTreeModel treeModel;
    private DefaultListModel listModel;
    private UpdateTask updateTask;
    // Timer for updating model and screen
    private Timer updateTimer = new Timer("BrowserPanel Update");
    private JRootPane jListANDJTreePanel;

    private JPanel glassPane;

    /**
     * Creates new form BrowserPanel
     */
    public BrowserPanel() {

        modelLock = new ReentrantLock();

        listModel = new DefaultListModel();
        deviceFilter = new DeviceFilter();
        deviceFilter.load();

        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
        rootNode.removeAllChildren();
        treeModel = new DefaultTreeModel(rootNode);

        initComponents();

        glassPane = new JPanel();
        glassPane.setOpaque(false);
        glassPane.setLayout(null);

        jListANDJTreePanel = new JRootPane();
        jListANDJTreePanel.getContentPane().setLayout(new BorderLayout());
        jListANDJTreePanel.getContentPane().setBackground(DeviceTree.getBackground());

        spacer = new JPanel();
        spacer.setOpaque(false);

        spacer.setSize(1, 20);
        spacer.setPreferredSize(spacer.getSize());

        spacer.setMinimumSize(spacer.getSize());
        jListANDJTreePanel.getGlassPane().setVisible(true);

        // The glass pane is a transparent panel with a null layout, so anything added to it must
        // be positioned by hand over the list or tree.
        jListANDJTreePanel.setGlassPane(glassPane);

        ScrollPane.setViewportView(jListANDJTreePanel);
        ScrollPane.getVerticalScrollBar().setUnitIncrement(10);

        ToolTipManager.sharedInstance().registerComponent(DeviceTree);

        DeviceTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // Row height 0 lets the renderer decide each row's height instead of using a fixed one.
        DeviceTree.setRowHeight(0);
        DeviceTree.updateUI();

        treeModel.reload();

        // Picks the initial view from the toggle button's state as set up by initComponents, which
        // must run before this.
        if (showAsTreeBtn.isSelected()) {
            showAsTree();
        } else {
            showAsList();
        }

        // Programmatic click runs the hide button's own action once at startup, so the panel
        // starts in whatever state that action toggles to.
        hideBtn.doClick();

        devSetupButton.setIcon(Bicon.Window_DeviceSetup.getIcon());
        colorButton.setIcon(color_Icon);
        tsxButton.setIcon(rig_Icon);

        stateButton.setIcon(state_Icon);
        logButton.setIcon(log_Icon);
        webconfButton.setIcon(webconf_Icon);

        wizButton.setIcon(wizIcon);
        thresholdBtn.setIcon(thresh_Icon);

        firmwareUploadBtn.setIcon(firmwareUpload_Icon);

        updateTask = new UpdateTask();
        // First update runs immediately, then every 1500 ms on the timer's own thread; each tick
        // only posts work to the Swing thread through updateModel.
        updateTimer.schedule(updateTask, 0, 1500);

    }

    private void initiateXPortHandler() {
        // Created only once; later calls keep the first handler and the browsers it was given,
        // even if bettyBrowser or xportBrowser change afterwards.
        if (xpHandler == null) {
            xpHandler = XPortHandler.get();
            xpHandler.setBettyBrowser(bettyBrowser);
            xpHandler.setXPortBrowser(xportBrowser);
        }
    }

    private class UpdateTask extends TimerTask {

        @Override
        public void run() {
            updateModel();
        }
    };

    private synchronized void updateModel() {

        // The model work runs on the event dispatch thread because the list and tree models feed
        // Swing components; the timer thread only queues the Runnable, so the synchronized
        // modifier guards the queueing, not the model edits.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                boolean usbconnected = false;
                boolean netconnected = false;

                // tryLock instead of lock: a tick that finds the previous update still holding the
                // lock skips this round rather than queueing behind it, since the next timer tick
                // rebuilds everything from fresh lists anyway.
                if (!modelLock.tryLock()) {
                    return;
                } // no use in overlapping locks

                try {

                    // get the recent device lists

                    List<SIMComponent> simlist;
                    // A browser that is absent or not enabled or connected yields an empty list,
                    // so its devices are removed from the list and tree on this tick.
                    if (simBrowser != null && simBrowser.isEnabled()) {
                        usbconnected = true;
                        simlist = simBrowser.getDeviceList();
                    } else {
                        simlist = new LinkedList<SIMComponent>();
                    }

                    List<BettyDeviceDescriptor> bettylist;
                    List<ChassisDeviceDescriptor> chassislist;
                    Collection<NetInfo> netslist;

                    // Any reachable network browser marks the network as connected; the connection
                    // icon below shows disconnected only when neither network nor USB is
                    // available.
                    if (bettyBrowser != null && bettyBrowser.isConnected()) {
                        netconnected = true;

                        // device types requested from the betty browser
                        int[] bettyDevices = { 7, 12, 13, 14 };

                        bettylist = bettyBrowser.getAddressList(bettyDevices);

                        chassislist = bettyBrowser.getChassisList();
                        netslist = bettyBrowser.getInterfaceList().values();

                    } else {
                        bettylist = new LinkedList<BettyDeviceDescriptor>();
                        // An empty ChassisList stands in when the betty browser is not connected.
                        chassislist = new ChassisList();
                        netslist = new LinkedList<NetInfo>();
                    }

                    List<XPortComponent> xportlist;
                    if (xportBrowser != null && xportBrowser.isConnected()) {
                        netconnected = true;
                        xportlist = xportBrowser.getAddressList(null);
                    } else {
                        xportlist = new LinkedList<XPortComponent>();
                    }

                    // Filtering happens before both the tree and list updates so hidden device
                    // models are left out of both views.
                    applyFilters(bettylist, chassislist, simlist, xportlist);

                    // update the model

                    updateNetNodes(netconnected, netslist);

                    updateUsbNodes(usbconnected);

                    updateTree(bettylist, chassislist, simlist, xportlist);

                    updateList(bettylist, simlist, xportlist);

                } finally {
                    modelLock.unlock();
                }

                DeviceList.repaint();
                DeviceTree.updateUI();
                if (!netconnected && !usbconnected) {
                    ConnectLabel.setIcon(disconnIcon);
                } else {
                    ConnectLabel.setIcon(connIcon);
                }

            } // run
        }); // SwingUtilities
    } // updateModel

    /*** MODEL UPDATES ***/

    private void updateList(List<BettyDeviceDescriptor> bettyList, List<SIMComponent> simList, List<XPortComponent> xportList) {

        // first, keep list of available daisydevices
        LinkedList<ComparableDaisyDeviceDescriptor> daisyList = null;
        // Daisy devices are collected only when no exclude entry matches "DAISY"; otherwise
        // daisyList stays null and every daisy entry is removed from the list below.
        if (deviceFilter.isShown("DAISY")) {

            for (BettyDeviceDescriptor bdd : bettyList) {
                LinkedList<DaisyDeviceChain> daisyDevices = new LinkedList<DaisyDeviceChain>();
                bdd.getDaisyDevices(daisyDevices);
                for (DaisyDeviceChain ddc : daisyDevices) {
                    // Null or empty chains are skipped, so daisyList stays null when no chain has
                    // members.
                    if (ddc == null || ddc.isEmpty())
                    {
                        continue;
                    }

                    if (daisyList == null) {
                        daisyList = new LinkedList<ComparableDaisyDeviceDescriptor>();
                    }
                    for (DaisyDeviceDescriptor data : ddc) {
                        // Ghost entries in a chain are never listed.
                        if (data.isGhost()) {
                            continue;
                        }

                        ComparableDaisyDeviceDescriptor cmp = new ComparableDaisyDeviceDescriptor(null, data);
                        daisyList.add(cmp);
                    }

                }
            }
        }

        // second, remove deviceinfo:s that are not in reported list
        Object[] modellist = listModel.toArray();

        // Marks the removals, additions and sort below as one adjustment so selection listeners
        // can ignore the intermediate states.
        DeviceList.setValueIsAdjusting(true);

        // Iterates a snapshot array because the loop removes elements from listModel.
        for (Object item : modellist) {
            if (item instanceof BettyDeviceDescriptor) {
                BettyDeviceDescriptor bc = (BettyDeviceDescriptor) item;
                if (bettyList != null) {
                    if (!bettyList.contains(bc)) {
                        listModel.removeElement(bc);
                    }
                } else {
                    listModel.removeElement(bc);
                }
            }

            if (item instanceof ComparableDaisyDeviceDescriptor) {
                ComparableDaisyDeviceDescriptor cddd = (ComparableDaisyDeviceDescriptor) item;
                if (daisyList != null) {
                    if (!daisyList.contains(cddd)) {
                        listModel.removeElement(cddd);
                    }
                } else {
                    listModel.removeElement(cddd);
                }
            }

            if (item instanceof XPortComponent) {
                XPortComponent xport = (XPortComponent) item;
                if (xportList != null) {
                    if (!xportList.contains(xport)) {
                        listModel.removeElement(xport);
                    }
                } else {
                    listModel.removeElement(xport);
                }
            } else if (item instanceof SIMComponent) {
                SIMComponent sim = (SIMComponent) item;
                if (simList != null) {
                    if (!simList.contains(sim)) {
                        listModel.removeElement(sim);
                    }
                } else {
                    listModel.removeElement(sim);
                }
            }

        }

        // store the selection and sort model
        List<Object> items = getListSelection();
        boolean sort = false;

        // third, update and/or add new elements
        if (bettyList != null) {
            for (BettyDeviceDescriptor bc : bettyList) {
                if (!listModel.contains(bc)) {
                    listModel.addElement(bc);
                    sort = true;
                } else {

                    // Changed extras are reported back to the browser and cleared here, so a
                    // change triggers one re-sort only.
                    if (bc.getBettyExtrasHaveChanged()) {
                        bettyBrowser.setBettyExtraHasChanged(bc);
                        bc.setBettyExtrasHaveChanged(false);
                        sort = true;
                    }

                    int idx = listModel.indexOf(bc);
                    // Writing the element back at the same index fires a content-changed event so
                    // the row repaints with the new values.
                    listModel.setElementAt(bc, idx);
                }
            }
        }

        if (daisyList != null) {

            for (ComparableDaisyDeviceDescriptor cddd : daisyList) {

                if (!listModel.contains(cddd)) {
                    listModel.addElement(cddd);
                    sort = true;
                } else {
                    cddd.updateValues();
                }
            }
        }

        if (xportList != null) {
            for (XPortComponent xport : xportList) {

                // add new connected device to model
                if (!listModel.contains(xport)) {
                    listModel.addElement(xport);
                    sort = true;
                } else {
                    XPortComponent item = (XPortComponent) listModel.get(listModel.indexOf(xport));
                    // The model keeps its existing XPort object and only takes over the new
                    // buffer.
                    item.buffer = xport.buffer;
                }
            }

        }

        if (simList != null) {
            for (SIMComponent sim : simList) {
                if (!listModel.contains(sim)) {
                    listModel.addElement(sim);
                    sort = true;
                }
            }
        }

        // only sort after new or changed elements, reselect the list
        if (sort) {
            sortList();
            if (!getShowAsTree()) {
                // The list selection is restored only when the list is the visible view; the tree
                // restores its own in updateTree.
                reselectItems(items);
            }
        }
        DeviceList.setValueIsAdjusting(false);
    }

    private void updateTree(List<BettyDeviceDescriptor> bettyList, List<ChassisDeviceDescriptor> chassisList, List<SIMComponent> simList, List<XPortComponent> xportList) {

        addOrUpdateBettyNodes(bettyList);
        addOrUpdateChassisNodes(chassisList);
        addOrUpdateSIMNodes(simList);
        addOrUpdateXPortNodes(xportList);

        // sort the model
        if (!isTreeSorted()) {
            // Selection is captured before sorting because sorting the tree can rebuild nodes and
            // lose the selection.
            List<Object> items = getTreeSelection(true);
            sortTree();
            // reselect the items
            if (getShowAsTree()) {
                reselectItems(items);
            }
        }

        // remove empty device types
        removeEmptyTypes();

        ((MySipRenderer) DeviceTree.getCellRenderer()).checkToResetWidhts();
    }
}
