/*
 * Shows discovered devices either as a flat list or as a tree grouped under network or USB root
 * nodes, type nodes, devices and optional daisy-chain nodes. A Timer task posts updateModel to the
 * Swing event thread every 1.5 s. That run reads the current lists from the Betty, xPort and SIM
 * browsers, filters them, and reconciles listModel and treeModel in place. It sorts only when
 * entries were added or moved out of order, and then restores the selection. modelLock is shared
 * by the update, the selection listeners, the hover toolbars and the popup code. Hover toolbars
 * and right-click popups carry action commands that PopupMenuActionListener either handles here
 * (resets, xPort assignments, dialogs, device and chassis type orders over CoLaConnection) or
 * fires as property changes named after the property constants; MySipRenderer draws every list and
 * tree cell from one reusable set of components.
 */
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
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.SpgDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TwmDeviceDescriptor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import javax.swing.tree.TreePath;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import zennotra.tb2basics.WindowTypes;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import com.j3d.comm.cola.CoLaAnswer;
import com.j3d.comm.cola.CoLaConnection;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.util.Arrays;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import com.j3d.generics.utils.SystemInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.SortedMap;
import java.util.TreeMap;
import javax.swing.JToolBar;
import zennotra.tb2basics.FlexCCUtilities;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import wellerix.TB2_Browser;
import wellerix.actions.ActivationDeployAction;
import wellerix.actions.ActivationPortalAction;
import wellerix.actions.ActivationSelectionAction;
import wellerix.actions.ActivationViewerAction;
import wellerix.controls.GeoCorrectMenu;
import tsx.intelleCal.data.IntelleCalMenuHandler;
import com.j3d.generics.utils.GuiUtils;
import com.j3d.generics.utils.logger.StdOutLogger;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import zennotra.systemdump.SystemDump;
import zennotra.systemdump.SystemDumpException;
import zennotra.systemdump.SystemDumpProgressPanel;
import zennotra.tb2basics.TFCCFileChooser;
import java.awt.Font;
import java.util.HashMap;
import javax.swing.Icon;
import javax.swing.JLayeredPane;
import javax.swing.ListCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import wellerix.icons.devices.DeviceIcons;
import wellerix.panels.browser.BrowserLEDs;
import wellerix.panels.browser.SipBrowserLEDs;
import wellerix.panels.browser.SnuBrowserLEDs;
import wellerix.panels.browser.SpgBrowserLEDs;
import wellerix.panels.browser.TwmBrowserLEDs;
import com.j3d.comm.defs.GeoCorrectMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.j3d.comm.betty.browser.reset.ResetDeviceDescriptor;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.MessageHolder;
import java.util.SortedSet;

/**
 * The Betty, xPort and SIM browsers must be set through the setters before devices appear; until
 * then each update tick sees empty sources and shows the disconnected icon. Owners listen for
 * property changes whose names equal the property* constants to open windows, and call quit when
 * done, which is forwarded to the xPort handler.
 */
@SuppressWarnings( "serial" )
public class BrowserPanel extends JPanel implements XPortUtilities {


    /**
     * Set at the end of every update run: connIcon when the network or the USB source reported a
     * connection in that run, disconnIcon when neither did.
     */
    private JLabel ConnectLabel;

    /**
     * Flat view backed by listModel. Only one of DeviceList and DeviceTree sits in the content
     * pane at a time; showAsList and showAsTree swap them and carry the selection over.
     */
    private JList DeviceList;

    /**
     * Tree view backed by treeModel with a hidden root. Its levels are network or USB node, type
     * node (or chassis type), device node, and below a device either daisy leaves or chain nodes
     * holding daisy leaves.
     */
    private JTree DeviceTree;
    /**
     * Its viewport holds jListANDJTreePanel rather than the list or tree directly, so the glass
     * pane used for hover toolbars covers the cells and scrolls with them.
     */
    private JScrollPane ScrollPane;

    /**
     * Enabled together with the other quick buttons by setButtonsEnabled, but only present in
     * btmPanel in expert mode; hideBtnActionPerformed checks that mode again each time the buttons
     * are shown.
     */
    private JButton colorButton;

    /**
     * Added to btmPanel only in developer mode, yet still enabled and disabled together with the
     * other quick buttons.
     */
    private JButton devSetupButton;

    /**
     * Fires the firmwareupload property with the selected IPs through openWindows; added to
     * btmPanel only when GlobalSettings allows firmware upload.
     */
    private JButton firmwareUploadBtn;

    /**
     * Toggles btmPanel through the show flag; the constructor clicks it once, so the quick buttons
     * start hidden and this button starts with showArrow.
     */
    private JButton hideBtn;

    /**
     * The quick buttons below each call openWindows with their property name. All start disabled
     * and are enabled only while the selection contains a BettyDeviceDescriptor.
     */
    private JButton logButton;
    /**
     * Its selected state is what getShowAsTree reports. It shares showTreeListBtnGroup with
     * showAsListBtn, so selecting one view button deselects the other.
     */
    private JToggleButton showAsTreeBtn;
    private JButton stateButton;
    private JButton thresholdBtn;
    private JButton tsxButton;
    private JButton webconfButton;

    /**
     * Added only when GlobalSettings reports the wizard as visible.
     */
    private JButton wizButton;

    /**
     * Exclusion list of keywords stored in GlobalSettings. A device or a device family is hidden
     * when its name contains any stored keyword, ignoring case. For example, with the keyword "xp"
     * stored, isShown("XPORT") is false, so applyFilters clears every xPort from the update.
     */
    private class DeviceFilter extends LinkedList<String> {

        /**
         * Collects the rejected devices first and removes them in one call afterwards, because
         * removing from the list while the for-each loop walks it would throw
         * ConcurrentModificationException. The test uses each device's model string, so a device
         * whose model string is null is removed as well.
         */
        public <T extends DeviceDescriptor> void applyTo(List<T> list) {
            LinkedList<T> excludeList = new LinkedList<T>();
            for (T device : list) {
                if (!BrowserPanel.this.deviceFilter.isShown(device.getDeviceModelString())) {
                    excludeList.add(device);
                }
            }
            list.removeAll(excludeList);
        }

        /**
         * Returns false for null, and false as soon as any keyword occurs inside the name after
         * both are upper-cased; with no keywords every non-null name is shown. Callers pass real
         * model strings as well as fixed family keywords such as DAISY, SIM and XPORT.
         */
        public boolean isShown(String device) {
            if (device == null) {
                return false;
            }

            for (String exclude : this) {
                if (device.toUpperCase().contains(exclude.toUpperCase())) {
                    return false;
                }
            }
            return true;

        }

        /**
         * Writes the keywords under the excludelist key of the browserpanelsettings section; it is
         * called only after the filter dialog is confirmed with OK.
         */
        public void store() {
            GlobalSettings.storeStringList("[browserpanelsettings]", "excludelist", this);
        }

        /**
         * Replaces the current keywords with the stored list. The constructor calls it before the
         * first update tick, so the stored exclusions already apply to the first reconciliation.
         */
        public void load() {
            List<String> loadList = GlobalSettings.failSafeLoadStringList("[browserpanelsettings]", "excludelist", "");
            clear();
            addAll(loadList);
        }
    }
    private static final boolean SHOW_INDIVIDUAL_SINGLEBLADE_CHASSIS = false;
    /**
     * Device labels used by the type and icon checks. The _COMPARABLE variants below hold the same
     * text passed through toComparable, so they can be matched against normalised strings.
     */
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


    /**
     * Matched in getDeviceIcon so that chain type nodes, whose labels start with this text
     * followed by " #" and a number, get no icon.
     */
    public static final String DEVICE_CHAIN_COMPARABLE = toComparable("3flex Control Chain");
    /**
     * Normalised once with the same toComparable used on device strings in getDeviceIcon, so both
     * sides of the xPort and overlay checks have the same form.
     */
    public static final String DEVICE_XPORT_COMPARABLE = toComparable("SIP2900 Reset");
    /**
     * Suffix the renderer appends to a model string when the chassis is assigned to an xPort;
     * getDeviceIcon sees it and returns a reset variant icon instead of the plain model icon.
     */
    public static final String OVERLAY_COMPARABLE = toComparable("Overlay");
    public static final String SUBDEVICE_CHASSIS = "Chassis";
    public static final String SUBDEVICE_DEVICE = "Device";
    /**
     * Property names passed to firePropertyChange by openWindows, the close and network buttons
     * and PopupMenuActionListener. Those methods use literals with the same text, so a listener
     * can compare the event name with these constants.
     */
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

    /**
     * Port suffixes for terminal values. The SNU popup appends the same text as
     * propertyCmdTermSnuPort, while SIP toolbars and popups take the port from getCmdPortString
     * instead.
     */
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
    /**
     * Values returned by getSortAfter and accepted by setSortAfter; setSortAfter treats any value
     * other than SORT_AFTER_IP and SORT_AFTER_NAME as device-number sorting.
     */
    public static final int SORT_AFTER_NAME = 1;
    public static final int SORT_AFTER_IP = 0;

    public static final int SORT_AFTER_DEVNUMBER = 2;
    /**
     * Entry kinds returned by getEntryType. The selection listeners drop selected entries whose
     * kind differs from the first one, and collectPopupInfo chooses which popup to build by kind;
     * the numbers only need to be distinct.
     */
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

    /**
     * Never returned by getEntryType. createSIPAssignToMenu passes it to createResetMenus when the
     * chassis id came from parsing a type label rather than from a descriptor.
     */
    private static final int NODE_TYPE_DEVICETYPE = 6;

    /**
     * Border of a selected cell: a white matte edge, then a translucent gray matte shadow on the
     * bottom and right, then a rounded black line. setBorder chooses between this and the
     * unselected border.
     */
    private static Border itemBorderSelected = BorderFactory.createCompoundBorder(

    new MatteBorder(2, 2, 1, 1, Color.white), BorderFactory.createCompoundBorder(new MatteBorder(0, 0, 1, 1, new Color(80, 80, 80, 150)), new LineBorder(new Color(0, 0, 0), 1, true)));

    /**
     * Both borders add up to 3 pixels on every side (selected: 2+0+1 on top and left, 1+1+1 on
     * bottom and right; unselected: 2+1 everywhere), so selecting a cell does not change its size
     * or shift its contents.
     */
    private static Border itemBorderUnselected = BorderFactory.createCompoundBorder(new LineBorder(Color.white, 2, true), new LineBorder(new Color(80, 80, 80, 120), 1, true));

    /**
     * Icons loaded from classpath resources once per panel instance and shared by the renderers,
     * popup menus and hover toolbars.
     */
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

    /**
     * The large connection icons come from Cicon and are used by ConnectLabel; the small ones
     * further down mark connected and missing xPorts and blades inside menus.
     */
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

    /**
     * Swapped on hideBtn: hideArrow while the quick buttons are shown, showArrow while they are
     * hidden.
     */
    private final ImageIcon hideArrow = new ImageIcon(getClass().getResource("/wellerix/icons/HideVertArrow.png"));
    private final ImageIcon showArrow = new ImageIcon(getClass().getResource("/wellerix/icons/ShowVertArrow.png"));

    /**
     * Put on the first label of a cell by applyMessage when the cell's object carries a warning or
     * error message.
     */
    private final ImageIcon warningIcon = com.j3d.gui.image.Cicon.SeverityWarning.getIcon();
    private final ImageIcon errorIcon = com.j3d.gui.image.Cicon.SeverityError.getIcon();

    /**
     * Loaded in the constructor and replaced only through showFilterDialog; applyFilters and the
     * daisy handling read it on every update, so filter changes apply from the next tick.
     */
    private final DeviceFilter deviceFilter;

    /**
     * Transparent 20 pixel high strip placed below the list or the tree inside the content pane,
     * leaving empty space below the last cell.
     */
    private final JPanel spacer;

    /**
     * Whether btmPanel is visible. It starts true and is flipped by every hideBtn click, so after
     * the constructor's doClick it is false.
     */
    private boolean show = true;

    /**
     * Device sources set by the owner. Any of them may be null; updateModel then treats that
     * source as empty and disconnected.
     */
    private BettyBrowser bettyBrowser;
    private XPortBrowser xportBrowser;
    private SIMBrowser simBrowser;

    /**
     * Shared handler from XPortHandler.get, created by initiateXPortHandler once both the Betty
     * and the xPort browser are set. Sorting, the xPort renderer branches, the chassis overlay
     * check and the reset and assign menus call it directly, so they rely on both browsers having
     * been set.
     */
    private XPortHandler xpHandler;
    /**
     * Guards listModel, treeModel and the selection code. The update uses tryLock and skips a tick
     * when another thread holds it; the listeners use lock. Reentrancy matters because removing a
     * selection inside a selection listener fires that listener again on the same thread while the
     * lock is held.
     */
    private Lock modelLock;
    /**
     * Both models are changed by updateModel's Runnable and by the sort and selection code;
     * treeModel's root holds only NetNode and UsbNode children.
     */
    private DefaultTreeModel treeModel;
    private DefaultListModel listModel;
    /**
     * Scheduled in the constructor and cancelled in finalize.
     */
    private UpdateTask updateTask;
    // Timer for updating model and screen
    private Timer updateTimer = new Timer("BrowserPanel Update");
    /**
     * JRootPane whose content pane holds either the list or the tree plus the spacer. Its glass
     * pane is replaced by glassPane, so hover toolbars can float over the cells at absolute
     * positions.
     */
    private JRootPane jListANDJTreePanel;

    /**
     * Transparent panel with null layout; showToolbar sizes it to the root pane and places the
     * toolbar inside it with setBounds.
     */
    private JPanel glassPane;

    /**
     * Creates new form BrowserPanel
     */
    public BrowserPanel() {

        // The lock, the models and the filter are built before initComponents, because
        // initComponents installs listModel and treeModel into the list and the tree.
        modelLock = new ReentrantLock();

        listModel = new DefaultListModel();
        deviceFilter = new DeviceFilter();
        // Stored exclusions are loaded here, before the first update tick is scheduled.
        deviceFilter.load();

        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
        rootNode.removeAllChildren();
        treeModel = new DefaultTreeModel(rootNode);

        initComponents();

        glassPane = new JPanel();
        glassPane.setOpaque(false);
        glassPane.setLayout(null);

        // The list or tree goes into this root pane's content pane rather than straight into the
        // scroll pane, which gives it a glass pane lying over the cells.
        jListANDJTreePanel = new JRootPane();
        jListANDJTreePanel.getContentPane().setLayout(new BorderLayout());
        // Same background as the tree, so the area below the last cell matches the cells'
        // surroundings.
        jListANDJTreePanel.getContentPane().setBackground(DeviceTree.getBackground());

        spacer = new JPanel();
        spacer.setOpaque(false);

        // setSize alone is ignored by layout managers, so the 1 x 20 size is copied into the
        // preferred and minimum sizes as well.
        spacer.setSize(1, 20);
        spacer.setPreferredSize(spacer.getSize());

        spacer.setMinimumSize(spacer.getSize());
        jListANDJTreePanel.getGlassPane().setVisible(true);

        // The default glass pane is replaced by glassPane, which stays hidden until showToolbar
        // makes it visible.
        jListANDJTreePanel.setGlassPane(glassPane);

        ScrollPane.setViewportView(jListANDJTreePanel);
        ScrollPane.getVerticalScrollBar().setUnitIncrement(10);

        // A JTree shows cell tooltips only when registered with ToolTipManager; the renderer sets
        // tooltips on its layered pane for SIM, daisy and message cells.
        ToolTipManager.sharedInstance().registerComponent(DeviceTree);

        // Discontiguous selection lets several devices be selected at once; DeviceTreeValueChanged
        // then removes entries of a different kind.
        DeviceTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // Row height 0 makes every row take its height from the renderer, needed because cells
        // differ in height, for example a SIP row with a geocorrect extension below it.
        DeviceTree.setRowHeight(0);
        DeviceTree.updateUI();

        treeModel.reload();

        // At this point showAsListBtn is the selected view button (set in initComponents), so the
        // list view is installed first.
        if (showAsTreeBtn.isSelected()) {
            showAsTree();
        } else {
            showAsList();
        }

        // The programmatic click flips show from true to false, which hides btmPanel and sets the
        // show arrow and tooltip.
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

        // The first run starts at once and then every 1500 ms; each run only posts work to the
        // Swing event thread.
        updateTask = new UpdateTask();
        updateTimer.schedule(updateTask, 0, 1500);

    }

    /**
     * Called by both browser setters once both browsers exist, and by addNewXPort. The null check
     * makes later calls return without touching an existing handler.
     */
    private void initiateXPortHandler() {
        if (xpHandler == null) {
            xpHandler = XPortHandler.get();
            xpHandler.setBettyBrowser(bettyBrowser);
            xpHandler.setXPortBrowser(xportBrowser);
        }
    }

    /**
     * Runs on the Timer thread and only calls updateModel, which hands the real work to the Swing
     * event thread.
     */
    private class UpdateTask extends TimerTask {

        @Override
        public void run() {
            updateModel();
        }
    };

    /**
     * synchronized covers only the posting of the Runnable; the Runnable itself runs later on the
     * event thread and is guarded by modelLock instead. refresh posts the same work, so an update
     * may run twice in a row, the second one finding little to change.
     */
    private synchronized void updateModel() {

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                // Set when a source reports itself enabled or connected; they decide the
                // ConnectLabel icon and whether the net and USB root nodes exist.
                boolean usbconnected = false;
                boolean netconnected = false;

                // tryLock returns at once instead of blocking the event thread; it fails only when
                // another thread holds the lock, and a skipped tick is harmless since the next one
                // recomputes everything.
                if (!modelLock.tryLock()) {
                    return;
                } // no use in overlapping locks

                try {

                    // get the recent device lists

                    List<SIMComponent> simlist;
                    // A missing or disabled SIM browser counts as USB disconnected and yields an
                    // empty list, so the removal passes drop every SIM node and entry.
                    if (simBrowser != null && simBrowser.isEnabled()) {
                        usbconnected = true;
                        simlist = simBrowser.getDeviceList();
                    } else {
                        simlist = new LinkedList<SIMComponent>();
                    }

                    List<BettyDeviceDescriptor> bettylist;
                    List<ChassisDeviceDescriptor> chassislist;
                    Collection<NetInfo> netslist;

                    // Without a connected BettyBrowser all three network inputs are empty, which
                    // removes every net node and, with them, every device below.
                    if (bettyBrowser != null && bettyBrowser.isConnected()) {
                        netconnected = true;

                        // device types requested from the betty browser
                        int[] bettyDevices = { 7, 12, 13, 14 };

                        // The list returned for this fixed set of device ids is what updateList
                        // and updateTree reconcile against.
                        bettylist = bettyBrowser.getAddressList(bettyDevices);

                        chassislist = bettyBrowser.getChassisList();
                        netslist = bettyBrowser.getInterfaceList().values();

                    } else {
                        bettylist = new LinkedList<BettyDeviceDescriptor>();
                        chassislist = new ChassisList();
                        netslist = new LinkedList<NetInfo>();
                    }

                    List<XPortComponent> xportlist;
                    // An xPort browser connection also marks the network as connected, even when
                    // the Betty browser is not connected.
                    if (xportBrowser != null && xportBrowser.isConnected()) {
                        netconnected = true;
                        xportlist = xportBrowser.getAddressList(null);
                    } else {
                        xportlist = new LinkedList<XPortComponent>();
                    }

                    // Filtering happens before any model update, so an excluded device is handled
                    // exactly like a device that disappeared from the network.
                    applyFilters(bettylist, chassislist, simlist, xportlist);

                    // update the model

                    updateNetNodes(netconnected, netslist);

                    // Root nodes are updated before the devices, because addNewSIP, addNewXPort
                    // and addNewSIM attach to existing net or USB nodes and skip devices whose
                    // root node is missing.
                    updateUsbNodes(usbconnected);

                    // Tree and list are reconciled from the same filtered lists; the list has no
                    // chassis entries, so it receives no chassis list.
                    updateTree(bettylist, chassislist, simlist, xportlist);

                    updateList(bettylist, simlist, xportlist);

                } finally {
                    // Released before the repaint and icon update below, which do not change the
                    // models.
                    modelLock.unlock();
                }

                // DeviceTree.updateUI installs a fresh UI delegate, so row sizes are recomputed
                // from the renderer after cell contents changed.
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
        // Daisy devices appear in the list as flat entries collected from every chain of every
        // Betty device, ghosts skipped. daisyList stays null when the DAISY keyword is filtered or
        // no device has a non-empty chain, and null below means every daisy entry is removed.
        if (deviceFilter.isShown("DAISY")) {

            for (BettyDeviceDescriptor bdd : bettyList) {
                LinkedList<DaisyDeviceChain> daisyDevices = new LinkedList<DaisyDeviceChain>();
                // getDaisyDevices fills the passed list; a fresh list per device keeps the chains
                // of different devices apart.
                bdd.getDaisyDevices(daisyDevices);
                for (DaisyDeviceChain ddc : daisyDevices) {
                    if (ddc == null || ddc.isEmpty())
                    {
                        continue;
                    }

                    if (daisyList == null) {
                        daisyList = new LinkedList<ComparableDaisyDeviceDescriptor>();
                    }
                    for (DaisyDeviceDescriptor data : ddc) {
                        if (data.isGhost()) {
                            continue;
                        }

                        // Wrapped in ComparableDaisyDeviceDescriptor, so the contains and equals
                        // checks below use the wrapper's equals, the same wrapper the tree uses
                        // for daisy leaves.
                        ComparableDaisyDeviceDescriptor cmp = new ComparableDaisyDeviceDescriptor(null, data);
                        daisyList.add(cmp);
                    }

                }
            }
        }

        // second, remove deviceinfo:s that are not in reported list
        Object[] modellist = listModel.toArray();

        // Removal walks a copied array because removeElement changes listModel;
        // setValueIsAdjusting marks the following changes as one batch for selection listeners.
        DeviceList.setValueIsAdjusting(true);

        // Each entry kind is kept only if an equal object is in the current report; a null report
        // list removes every entry of that kind.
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
        // The selection is captured after the removals, so only devices still present are
        // reselected after sorting.
        boolean sort = false;

        // third, update and/or add new elements
        if (bettyList != null) {
            // New devices are appended and request a sort. Known ones are written back with
            // setElementAt, which replaces the stored instance with the freshly reported equal one
            // and fires a contents change, so the cell repaints with new values.
            for (BettyDeviceDescriptor bc : bettyList) {
                if (!listModel.contains(bc)) {
                    listModel.addElement(bc);
                    sort = true;
                } else {

                    // Extras such as devicename feed the labels and the name sort, so a change
                    // tells the browser, clears the flag so the next tick does not react again,
                    // and requests a sort.
                    if (bc.getBettyExtrasHaveChanged()) {
                        bettyBrowser.setBettyExtraHasChanged(bc);
                        bc.setBettyExtrasHaveChanged(false);
                        sort = true;
                    }

                    int idx = listModel.indexOf(bc);
                    listModel.setElementAt(bc, idx);
                }
            }
        }

        if (daisyList != null) {

            for (ComparableDaisyDeviceDescriptor cddd : daisyList) {

                // Daisy wrappers are built anew on every tick and matched by equals; only
                // unmatched ones are added and request a sort.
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
                    // For a known xPort the stored instance stays in the list and only its buffer
                    // is copied from the new report.
                    XPortComponent item = (XPortComponent) listModel.get(listModel.indexOf(xport));
                    item.buffer = xport.buffer;
                }
            }

        }

        if (simList != null) {
            for (SIMComponent sim : simList) {
                // SIM entries are only added; a known SIM keeps its stored instance.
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
                reselectItems(items);
            }
        }
        DeviceList.setValueIsAdjusting(false);
    }

    private void updateTree(List<BettyDeviceDescriptor> bettyList, List<ChassisDeviceDescriptor> chassisList, List<SIMComponent> simList, List<XPortComponent> xportList) {

        // Each addOrUpdate call first removes nodes of its class that are no longer reported and
        // then updates or adds the rest.
        addOrUpdateBettyNodes(bettyList);
        addOrUpdateChassisNodes(chassisList);
        addOrUpdateSIMNodes(simList);
        addOrUpdateXPortNodes(xportList);

        // sort the model
        if (!isTreeSorted()) {
            // sortTree reinserts every child, so it runs only when isTreeSorted finds an
            // out-of-order pair. The real selection, including selected type nodes, is captured
            // first and restored only in tree view.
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
	
	/**
	 * Class describing a device type node in the browser panel.
	 */
	private static class DeviceType
	{

        /**
         * Display label and identity of the type. Two type objects describe the same group when
         * their info strings are equal, and getEntryType and the renderer classify type nodes by
         * substrings of it.
         */
        String info;
		
		/**
		 * Constructor.
		 * @param string String discribing the DeviceType for text output to user.
		 */
		public DeviceType( final String string )
		{
			this.info = string;
		}
		
		/**
		 * Constructor for an unknown type.
		 */
		public DeviceType()
		{
			this.info = "unknown";
		}
    
    /**
     * Decides whether a device belongs under this type node by building the device's own type with
     * createDeviceType. It matches when that type's class is this class or one of its superclasses
     * and the info strings are equal. A plain DeviceType node therefore never accepts a device
     * whose built type is a ChassisDeviceType, and a null type never matches. ChassisDeviceType
     * overrides this.
     */
    public boolean isValidFor(Object device)
    {
      boolean ret = false;
      
      DeviceType type = createDeviceType(device);
      
      if (type ==  null)
      {
        ret = false;
      }
      else
      {
        if (type.getClass().isAssignableFrom(this.getClass()))
        {
           ret = type.info.equals(this.info);
        }
        else
        {
          ret = false;
        }
      }
      
      return ret;
    }

        /**
         * Used in debug output such as the print in insertNodeIntoTree; the renderer reads info
         * directly, except for SIM type rows, which show this text.
         */
        @Override
        public String toString()
        {
            return "DeviceType{" + "info=" + info + '}';
        }
	}
	
	/**
	 * Device type for one daisy chain of a Betty device. Own class required as
	 * this type is explicitly to be sorted by chain number.
	 */
	private static class ChainDeviceType extends DeviceType implements Comparable<ChainDeviceType>
	{
		/** Number of daisy chain this type represents. */
		final int chainNum;
		/** Betty device this chain belongs to. */
		final BettyDeviceDescriptor betty;
		
		/**
		 * Constructor.
		 *
		 * @param chainNum 1-based daisy chain number for display purposes.
		 * @param betty Betty device.
		 */
		public ChainDeviceType( final int chainNum,
								final BettyDeviceDescriptor betty )
		{
			// The label carries the 1-based chain number, so chain 1 and chain 2 of the same
			// device have different info strings.
			super( "3flex Control Chain #" + chainNum );
			this.chainNum = chainNum;
			this.betty = betty;
		}
		
		/**
		 * Returns number of devices registered on the daisy chain.
		 *
		 * @return Requested number of devices.
		 */
		public int getNumDevices()
		{
			// chainNum is 1-based while getDaisyChain takes a 0-based index, so chain #2 reads
			// index 1. Ghost entries are not counted, matching the leaves updateDaisyDeviceChain
			// creates.
			final DaisyDeviceChain chain = this.betty.getDaisyChain( this.chainNum - 1 );
			int devices = 0;
			for ( final DaisyDeviceDescriptor dd : chain )
			{
				if ( !dd.isGhost() )
				{
					++devices;
				}
			}
			return devices;
		}

        @Override
        public int compareTo(ChainDeviceType o)
        {
            // Orders by chain number only; daisyDeviceComparator uses it to keep chain nodes in
            // the order 1, 2, 3 under a device.
            return Integer.valueOf(chainNum).compareTo(o.chainNum);
        }
	}

    /**
     * holds network info for root node
     */
    private static class NetNode {

        /**
         * First IPv4 address of the interface as text. getNetNode compares a device's interface
         * address with it by equals, and removeDeprecatedNets and addNewNets compare interface
         * addresses with it.
         */
        String address;
        String name;

        @Override
        public String toString()
        {
            return "NetNode{" + "address=" + address + '}';
        }
    }

    /**
     * holds usb info for root node
     */
    private static class UsbNode {

        /**
         * DLL version text formatted by createUSBNode and shown in the USB root row.
         */
        String version;
    }

    /**
     * A connected source adds net nodes for newly used interfaces and drops those no longer used;
     * a disconnected one drops them all, which removes every device below with them.
     */
    private void updateNetNodes(boolean connected, Collection<NetInfo> nets)
    {
        if (connected) {
            removeDeprecatedNets(nets);
            addNewNets(nets);
        }
        else {
            removeAllNets();
        }
    }

    /**
     * Collects first and removes after the loop, because removing children while their enumeration
     * runs would skip nodes. A net node survives only if some interface is marked used and its
     * first IPv4 address equals the node's address.
     */
    private void removeDeprecatedNets(Collection<NetInfo> nets)
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        Enumeration rootEnum = rootNode.children();
        List<DefaultMutableTreeNode> removes = new ArrayList<DefaultMutableTreeNode>();
        while (rootEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
            if (node.getUserObject() instanceof NetNode) {
                NetNode net = (NetNode) node.getUserObject();
                boolean found = false;
                for (NetInfo info : nets) {
                    String ip = BettyBrowser.getFirstAddressV4(info.netInterface).getHostAddress();
                    if (info.used && net.address.equals(ip)) {
                        found = true;
                        break;
                    }
                }
                // if not found, remove NetNode
                if (!found) {
                    removes.add(node);
                }
            }
        }

        removeNodesFromTreeModel(removes);
    }

    /**
     * Removes only NetNode children of the root; the USB node is handled by updateUsbNodes.
     */
    private void removeAllNets()
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        Enumeration rootEnum = rootNode.children();
        List<DefaultMutableTreeNode> removes = new ArrayList<DefaultMutableTreeNode>();
        while (rootEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
            if (node.getUserObject() instanceof NetNode) {
                removes.add(node);
            }
        }

        removeNodesFromTreeModel(removes);
    }

    /**
     * Adds a net node for each used interface that has none yet, keyed by its first IPv4 address;
     * unused interfaces get no node, so devices on them are skipped by addNewSIP and addNewXPort
     * with a log line.
     */
    private void addNewNets(Collection<NetInfo> nets)
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        for (NetInfo net : nets) {
            if (net.used) {
                DefaultMutableTreeNode node = getNetNode(BettyBrowser.getFirstAddressV4(net.netInterface).
                        getHostAddress());
                // if node doesn't exist create one
                if (node == null) {
                    node = createNetNode(net);
                    insertNodeIntoTree(node, rootNode);
                }
            }
        }
    }

    /**
     * Keeps at most one USB root node: it is removed when SIM browsing is off and created once
     * when it is on. createUSBNode reads simBrowser, which is non-null whenever connected is true,
     * since updateModel sets that flag only for an enabled browser.
     */
    private void updateUsbNodes(boolean connected)
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        Enumeration rootEnum = rootNode.children();
        boolean found = false;
        while (rootEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
            if (node.getUserObject() instanceof UsbNode) {
                if (!connected) {
                    treeModel.removeNodeFromParent(node);
                }
                found = true;
            }
        }

        if (!found && connected) {
            DefaultMutableTreeNode usbNode = createUSBNode();
            insertNodeIntoTree(usbNode, rootNode);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Betty Node handling.">
    private void addOrUpdateBettyNodes(List<BettyDeviceDescriptor> bettyList)
    {
        // Nodes whose device left the report are removed from anywhere in the tree first, so
        // addNodesToTree only has to update or add.
        removeNodesFromTree(bettyList, BettyDeviceDescriptor.class);
        addNodesToTree(bettyList);
    }

    /**
     * Places a new Betty device under the net node found by its interface address and under the
     * type node that accepts it, creating the type node when none does. A device whose net node is
     * missing is logged and skipped, and the next tick tries again. Daisy children are built
     * before the node is inserted, so they appear together with it.
     */
    private void addNewSIP(final BettyDeviceDescriptor bc)
    {
        DefaultMutableTreeNode netnode = getNetNode(bc.getInterfaceAdr());
        if (netnode == null) {
            System.err.println("Net Node not found: " + bc.getInterfaceAdr());
            return;
        }

        DefaultMutableTreeNode typenode = getTypeNode(netnode, bc);
        if (typenode == null) {
            typenode = new DefaultMutableTreeNode(createDeviceType(bc));
            insertNodeIntoTree(typenode, netnode);
        }

        DefaultMutableTreeNode sipnode = new DefaultMutableTreeNode(bc);
        createOrUpdateDaisyDeviceChainForSIP(sipnode);
        insertNodeIntoTree(sipnode, typenode);
    }

    /**
     * Returns for nodes that do not hold a Betty device, which lets addNodesToTree call it on any
     * matched node. With exactly one chain the daisy devices go straight under the device node;
     * with several, each shown chain gets a ChainDeviceType node numbered from 1 in list order,
     * and chains that are null, ghost-only or filtered lose their node.
     */
    private void createOrUpdateDaisyDeviceChainForSIP(DefaultMutableTreeNode sipnode)
    {
        if (!(sipnode.getUserObject() instanceof BettyDeviceDescriptor)) {
            return;
        }

        BettyDeviceDescriptor betty = (BettyDeviceDescriptor) sipnode.getUserObject();

        // identifyDaisyDevices runs before the chains are read, on every add and every update of
        // the device node.
        betty.identifyDaisyDevices();
        LinkedList<DaisyDeviceChain> daisyDevices = new LinkedList<DaisyDeviceChain>();
        betty.getDaisyDevices(daisyDevices);
        if (daisyDevices.size() == 1) {
            updateDaisyDeviceChain(sipnode, daisyDevices.get(0));
        }
        else {
            // chainNum advances for every chain, shown or not, so a number stays tied to the
            // chain's position: if chain 1 holds only ghosts, the next chain is still labelled #2.
            int chainNum = 1;
            for (DaisyDeviceChain chain : daisyDevices) {
                DefaultMutableTreeNode chainNode = findChain(sipnode, chainNum);
                if (chain != null && !chain.containsOnlyGhosts() && deviceFilter.isShown("DAISY")) {
                    if (chainNode == null) {
                        ChainDeviceType dt = new ChainDeviceType(chainNum, betty);
                        chainNode = new DefaultMutableTreeNode(dt);
                        sipnode.add(chainNode);
                    }
                    updateDaisyDeviceChain(chainNode, chain);
                }
                else {
                    if (chainNode != null) {
                        treeModel.removeNodeFromParent(chainNode);
                    }
                }
                chainNum++;
            }
        }
    }

    /**
     * Searches only direct children of the device node and matches on chainNum; returns null when
     * that chain has no node.
     */
    private DefaultMutableTreeNode findChain(DefaultMutableTreeNode sipnode, int chainNum)
    {
        Enumeration children = sipnode.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) children.nextElement();
            Object obj = node.getUserObject();
            if (obj instanceof ChainDeviceType) {
                ChainDeviceType chain = (ChainDeviceType) obj;
                if (chain.chainNum == chainNum) {
                    return node;
                }
            }
        }

        return null;
    }

    /**
     * Reconciles the daisy leaves under one parent, either a device node or a chain node, with one
     * chain. Unmatched devices are inserted at the front in chain order, matched ones receive the
     * fresh wrapper as user object, and leaves no longer in the chain are removed. An empty,
     * ghost-only or filtered chain clears all children of the parent.
     */
    private void updateDaisyDeviceChain(DefaultMutableTreeNode sipnode, DaisyDeviceChain ddc)
    {
        if (ddc != null && !ddc.containsOnlyGhosts() && deviceFilter.isShown("DAISY")) {
            LinkedList<ComparableDaisyDeviceDescriptor> cddd =
                                                        new LinkedList<ComparableDaisyDeviceDescriptor>();
            Iterator<DaisyDeviceDescriptor> i = ddc.iterator();
            while (i.hasNext()) {
                DaisyDeviceDescriptor data = i.next();
                if (!data.isGhost()) {
                    cddd.add(new ComparableDaisyDeviceDescriptor(null, data));
                }
            }

            // newNodeIndex counts only inserted nodes: with two new devices and three known ones,
            // the new ones land at positions 0 and 1 ahead of the known ones, and sorting later
            // restores the order.
            int newNodeIndex = 0;
            // Lets add all elements that don't exist
            Iterator<ComparableDaisyDeviceDescriptor> ci = cddd.iterator();

            while (ci.hasNext()) {
                ComparableDaisyDeviceDescriptor daisy = ci.next();
                boolean found = false;

                // search it in tree
                Enumeration daisyDevs = sipnode.children();
                while ((daisyDevs.hasMoreElements())) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) daisyDevs.nextElement();
                    // Matching uses the wrapper's equals, so a device keeps its node across
                    // updates while the node's user object is swapped for the new wrapper with
                    // refreshed values.
                    if (node.getUserObject() instanceof ComparableDaisyDeviceDescriptor
                        && daisy.equals((ComparableDaisyDeviceDescriptor) node.getUserObject())) {
                        // update values
                        daisy.updateValues();
                        node.setUserObject(daisy);
                        found = true;
                    }
                }
                if (!found) {
                    // add
                    DefaultMutableTreeNode daisynode = new DefaultMutableTreeNode(daisy);
                    daisynode.setAllowsChildren(false);
                    treeModel.insertNodeInto(daisynode, sipnode, newNodeIndex);
                    newNodeIndex++;
                }
            }

            // now we have to remove nodes that don't exist anymore
            removeNodesFromSubTree(sipnode, cddd, ComparableDaisyDeviceDescriptor.class);
        }
        else {
            // remove all nodes below sipnode
            if (!sipnode.isLeaf()) {
                // Children are copied into an array first, because removing nodes while
                // enumerating the children would skip every other node.
                Enumeration tmpenum = sipnode.children();
                DefaultMutableTreeNode children[] = new DefaultMutableTreeNode[sipnode.getChildCount()];
                int i = 0;
                while (tmpenum.hasMoreElements()) {
                    children[i] = (DefaultMutableTreeNode) tmpenum.nextElement();
                    i++;
                }
                for (DefaultMutableTreeNode node : children) {
                    treeModel.removeNodeFromParent(node);
                }
            }
        }
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Chassis Node handling.">
    private void addOrUpdateChassisNodes(List<ChassisDeviceDescriptor> chassisList)
    {
    }

    /**
     * Builds a type node for a chassis from the type of its master blade, under the net node of
     * the chassis's interface address, and fills it with blade nodes.
     */
    private void addNewChassis(final ChassisDeviceDescriptor cdd)
    {
        DefaultMutableTreeNode netnode = getNetNode(cdd.interfaceAddress.getHostAddress());
        if (netnode == null) {
            System.err.println("Net Node not found: " + cdd.interfaceAddress.getHostAddress());
            return;
        }

        DeviceType type = createDeviceType(cdd.getMasterBlade());
        DefaultMutableTreeNode chassisNode = new DefaultMutableTreeNode(type);
        insertNodeIntoTree(chassisNode, netnode);
        createOrUpdateBettiesInChassis(chassisNode);
    }

    /**
     * Acts only on ChassisDeviceType nodes. For every blade of the chassis it updates the matching
     * child or appends a new one, then removes repeated equal blades so each blade appears once.
     */
    private void createOrUpdateBettiesInChassis(DefaultMutableTreeNode chassisnode)
    {
        if (!(chassisnode.getUserObject() instanceof ChassisDeviceType)) {
            return;
        }

        ChassisDeviceType chassis = (ChassisDeviceType) chassisnode.getUserObject();
        for (BettyDeviceDescriptor blade : chassis.descriptor.getBlades()) {
            // search node below chassisnode
            DefaultMutableTreeNode bnode = findBladeNodeInChassis(chassisnode, blade);
            if (bnode == null) {
                // create if doesn't exist
                bnode = new DefaultMutableTreeNode(blade);
                if (bnode != null) {
                    insertNodeIntoTree(bnode, chassisnode);
                }
            }
            else {
                // update Userobject to updated values
                bnode.setUserObject(blade);
            }
        }

        // now we have to remove doubles
        removeDoublesFromSubTree(chassisnode, BettyDeviceDescriptor.class);
    }

    /**
     * Searches only the direct children of the chassis node and matches blades by equals; returns
     * null when none matches.
     */
    private DefaultMutableTreeNode findBladeNodeInChassis(DefaultMutableTreeNode chassis,
                                                          BettyDeviceDescriptor blade)
    {
        Enumeration blades = chassis.children();
        while (blades.hasMoreElements()) {
            DefaultMutableTreeNode bnode = (DefaultMutableTreeNode) blades.nextElement();
            Object obj = bnode.getUserObject();
            if (obj instanceof BettyDeviceDescriptor) {
                BettyDeviceDescriptor bdd = (BettyDeviceDescriptor) obj;
                if (bdd.equals(blade)) {
                    return bnode;
                }
            }
        }
        return null;
    }

    // </editor-fold>
    private void addOrUpdateXPortNodes(List<XPortComponent> xportList)
    {
        // Same two steps as for Betty devices: drop xPort nodes that are no longer reported, then
        // update or add.
        removeNodesFromTree(xportList, XPortComponent.class);
        addNodesToTree(xportList);
    }

    /**
     * Like addNewSIP but without daisy children. It also ensures the xPort handler exists, since
     * the xPort cells and menus ask it about assignments.
     */
    private void addNewXPort(final XPortComponent xport)
    {
        DefaultMutableTreeNode netnode = getNetNode(xport.getInterfaceAdr());
        if (netnode == null) {
            System.err.println("Net Node not found: " + xport.getInterfaceAdr());
            return;
        }

        DefaultMutableTreeNode typenode = getTypeNode(netnode, xport);
        if (typenode == null) {
            typenode = new DefaultMutableTreeNode(createDeviceType(xport));
            // The type node and the xPort node are inserted through the model and the parents
            // expanded by hand, the same steps insertNodeIntoTree performs.
            treeModel.insertNodeInto(typenode, netnode, netnode.getChildCount());
            DeviceTree.expandPath(new TreePath(netnode.getPath()));
        }

        DefaultMutableTreeNode xNode = new DefaultMutableTreeNode(xport);
        treeModel.insertNodeInto(xNode, typenode, typenode.getChildCount());
        DeviceTree.expandPath(new TreePath(typenode.getPath()));

        initiateXPortHandler();
    }

    private void addOrUpdateSIMNodes(List<SIMComponent> simList)
    {
        // SIM nodes live under the USB node rather than under a net node.
        removeNodesFromTree(simList, SIMComponent.class);

        addNodesToTree(simList);
    }

    /**
     * Needs the USB root node, which updateUsbNodes creates earlier in the same update when SIM
     * browsing is enabled; otherwise the SIM is logged and skipped.
     */
    private void addNewSIM(final SIMComponent sim)
    {
        DefaultMutableTreeNode usbNode = getUsbNode();
        if (usbNode == null) {
            System.err.println("Usb Node not found!");
            return;
        }
        DefaultMutableTreeNode typenode = getTypeNode(usbNode, sim);
        if (typenode == null) {
            typenode = new DefaultMutableTreeNode(createDeviceType(sim));
            treeModel.insertNodeInto(typenode, usbNode, usbNode.getChildCount());
            DeviceTree.expandPath(new TreePath(usbNode.getPath()));
        }

        DefaultMutableTreeNode simnode = new DefaultMutableTreeNode(sim);
        treeModel.insertNodeInto(simnode, typenode, typenode.getChildCount());
        DeviceTree.expandPath(new TreePath(typenode.getPath()));
    }

    /**
     * The address is the first IPv4 address of the interface, the key removeDeprecatedNets and
     * addNewNets compare, and devices are placed under this node when their interface address text
     * equals it.
     */
    private DefaultMutableTreeNode createNetNode(final NetInfo net)
    {
        NetNode node = new NetNode();
        node.address = BettyBrowser.getFirstAddressV4(net.netInterface).getHostAddress();
        node.name = net.netInterface.getDisplayName();

        return new DefaultMutableTreeNode(node);
    }

    /**
     * Turns the numeric DLL version into dotted text by putting a dot after the first digit: 123
     * becomes "1.23", and 5 becomes "5.".
     */
    private DefaultMutableTreeNode createUSBNode()
    {
        String dll = String.valueOf(simBrowser.getDLLVersion());

        UsbNode node = new UsbNode();
        node.version = String.valueOf(dll.substring(0, 1) + "." + dll.substring(1));

        return new DefaultMutableTreeNode(node);
    }

    /**
     * Maps a device object to the type that groups it; it is static so DeviceType.isValidFor can
     * call it. Returns null for any other object, for which isValidFor is false.
     */
    private static DeviceType createDeviceType(Object o)
    {
        if (o instanceof BettyDeviceDescriptor) {
            return createBettyDeviceType((BettyDeviceDescriptor) o);
        }
        else if (o instanceof ChassisDeviceDescriptor) {
            return new ChassisDeviceType((ChassisDeviceDescriptor) o);
        }
        else if (o instanceof XPortComponent) {
            return createXportDeviceType((XPortComponent) o);
        }
        else if (o instanceof SIMComponent) {
            return createSIMDeviceType((SIMComponent) o);
        }
        return null;
    }

    /**
     * A device in a chassis with more than one slot is grouped by that chassis. Otherwise the
     * label comes from the descriptor subclass, and a deviceinfo extra, when present, replaces it
     * with the part before its first underscore: "ABC_x_y" gives "ABC", and a name without an
     * underscore is used whole.
     */
    private static DeviceType createBettyDeviceType(BettyDeviceDescriptor bc)
    {
        if (bc.getChassis() != null && bc.getChassis().getSlotNum() > 1) {
            return new ChassisDeviceType(bc.getChassis());
        }

        DeviceType type = new DeviceType();


        if (bc instanceof TeeBeeTwoDeviceDescriptor) {
            type.info = "3FLEX SIP";
        }
        else if ((Object) bc instanceof SnuDeviceDescriptor) {
            type.info = "3FLEX SNU7800";
        }
        else if ((Object) bc instanceof TwmDeviceDescriptor) {
            type.info = "3FLEX 3WM7000";
        }
        else if ((Object) bc instanceof SpgDeviceDescriptor) {
            type.info = "3FLEX SPG7000";
        }

        // show betty info extra if it exists
        String info = bc.getBettyExtra("deviceinfo");
        if (info != null) {
            String split[] = info.split("_");
            if (split != null && split.length > 0) {
                type.info = String.valueOf(split[0]);
            }
        }

        return type;
    }

    /**
     * An xPort assigned to a chassis is grouped with that chassis, so its node joins the chassis
     * group; unassigned xPorts share one fixed label.
     */
    private static DeviceType createXportDeviceType(XPortComponent xport)
    {
        if (xport.assignedChassis != null) {
            return new ChassisDeviceType(xport.assignedChassis);
        }

        DeviceType type = new DeviceType();
        type.info = "3FLEX SIP2900 Reset";

        return type;
    }

    /**
     * The label is the SIM's device type text; a SIM without one keeps the "unknown" default, and
     * getEntryType then gives NODE_TYPE_UNKNOWN for its type node.
     */
    private static DeviceType createSIMDeviceType(SIMComponent sim)
    {
        DeviceType type = new DeviceType();

        if (sim.getDeviceType() != null) {
            type.info = String.valueOf(sim.getDeviceType());
        }

        sim.getDeviceType();

        return type;
    }

    // <editor-fold defaultstate="collapsed" desc="TreeModel helper">
    /**
     * Searches the parent for nodes with the same UserObject values twice or
     * more. Removes copies and leaves one node in the tree. c indicates what
     * class should be checked and processed.
     *
     * @param parent Parent node
     * @param c Class type of objects which should be checked.
     */
    private <T> void removeDoublesFromSubTree(DefaultMutableTreeNode parent, Class<T> c)
    {
        Enumeration parentEnum = parent.preorderEnumeration();

        // search through tree and look for nodes same class as c
        // if same content, but not same node (double), remove node
        List<T> found = new ArrayList<T>();
        List<DefaultMutableTreeNode> removes = new ArrayList<DefaultMutableTreeNode>();
        while (parentEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentEnum.nextElement();
            if (c.isInstance(node.getUserObject())) {
                // contains uses equals, so the first node in preorder with a given value stays and
                // later equal ones are removed; preorder starts with the parent itself, so the
                // parent is checked too.
                if (found.contains(node.getUserObject())) {
                    removes.add(node);
                }
                else {
                    found.add((T) node.getUserObject());
                }
            }
        }

        // remove now copies
        removeNodesFromTreeModel(removes);
    }

    /**
     * Searches the subtree of rootNode and removes leaf nodes whose contents
     * do not exist in exclusion. If exclusion is null, all matching nodes are
     * removed. Only objects which are instances of the param c will be
     * compared.
     *
     * @param rootNode Node with only lower childs
     * @param exclusion
     * @param c Class which Objects should be compared
     */
    private void removeNodesFromSubTree(DefaultMutableTreeNode rootNode, List exclusion,
                                        Class<?> c)
    {
        // Preorder starts with rootNode itself, so rootNode is also collected when it is an
        // instance of c and not in the exclusion list.
        Enumeration rootEnum = rootNode.preorderEnumeration();
        List<DefaultMutableTreeNode> removes = new ArrayList<DefaultMutableTreeNode>();
        while (rootEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
            if (c.isInstance(node.getUserObject())) {
                if (exclusion == null) {
                    removes.add(node);
                    continue;
                }

                if (!exclusion.contains(node.getUserObject()) && node.isLeaf()) {
                    removes.add(node);
                }
            }
        }

        removeNodesFromTreeModel(removes);
    }

    /**
     * Searches in whole tree and look for nodes that
     * <ul>
     * <li>are instance of <i>c</i> and</li>
     * <li>are not in <i>exclusion</i>.</li>
     * </ul>
     *
     * @param exclusion
     * @param c Class which should be checked.
     */
    private void removeNodesFromTree(List exclusion, Class<?> c)
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        Enumeration rootEnum = rootNode.preorderEnumeration();
        List<DefaultMutableTreeNode> removes = new ArrayList<DefaultMutableTreeNode>();
        while (rootEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
            if (c.isInstance(node.getUserObject())) {
                if (exclusion == null) {
                    removes.add(node);
                    continue;
                }

                // Unlike removeNodesFromSubTree, non-leaf nodes are removed as well, and their
                // daisy or chain children go with them.
                if (!exclusion.contains(node.getUserObject())) {
                    removes.add(node);
                }
            }
        }

        removeNodesFromTreeModel(removes);
    }

    /**
     * Removes empty DeviceTypes from whole tree.
     */
    private void removeEmptyTypes()
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        Enumeration rootEnum = rootNode.preorderEnumeration();
        List<DefaultMutableTreeNode> removes = new ArrayList<DefaultMutableTreeNode>();
        while (rootEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
            // One pass only: a type node whose only child is an empty type node is kept until the
            // next update, because it is not a leaf when preorder visits it.
            if (node.getUserObject() instanceof DeviceType && node.isLeaf()) {
                removes.add(node);
            }
        }

        removeNodesFromTreeModel(removes);
    }

    /**
     * Remove collected nodes from treemodel.
     *
     * @param removes
     */
    private void removeNodesFromTreeModel(List<DefaultMutableTreeNode> removes)
    {
        if (removes.size() > 0) {
            for (DefaultMutableTreeNode node : removes) {
                treeModel.removeNodeFromParent(node);
            }
        }
    }

    /**
     * Insert new node into tree on parents last position and expands the node.
     *
     * @param newone new node
     * @param parent parent node below new node to be placed.
     */
    private void insertNodeIntoTree(DefaultMutableTreeNode newone, DefaultMutableTreeNode parent)
    {
        // Logs only when the parent's user object is exactly a DeviceType, since isAssignableFrom
        // is asked of the parent object's own class; ChainDeviceType parents and the root's String
        // do not log.
        if (parent.getUserObject().getClass().isAssignableFrom(DeviceType.class)) {
            System.err.println("adding " + newone);
        }
        // Appending and then expanding the parent keeps newly found devices visible without user
        // action.
        treeModel.insertNodeInto(newone, parent, parent.getChildCount());
        DeviceTree.expandPath(new TreePath(parent.getPath()));
    }

    /**
     * Updates existing nodes for the given objects or adds new ones.
     * DAISY nodes in Betties and blades in chassis are handled separately.
     *
     * @param objectList List of objects to add or update.
     */
    private void addNodesToTree(List objectList)
    {
        if (objectList == null) {
            return;
        }

        Iterator list = objectList.iterator();
        DefaultMutableTreeNode typenode;
        while (list.hasNext()) {
            boolean contains = false;
            Object data = list.next();

            // Each object scans the whole tree in preorder, so one call costs tree size times list
            // size; every equal node is updated, not only the first.
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            Enumeration rootEnum = rootNode.preorderEnumeration();
            while (rootEnum.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
                if (data.equals(node.getUserObject())) {
                    // update userobject, because it could have changed its parameters
                    contains = true;
                    // Replacing the user object lets the cell show fresh values while the node
                    // keeps its position and selection.
                    node.setUserObject(data);
                    // if node is a BettyDeviceDescriptor update DAISY nodes/leaves
                    createOrUpdateDaisyDeviceChainForSIP(node);
                    // if node is a chassis update blades
                    createOrUpdateBettiesInChassis(node);


                    // After an update a device's group may differ, for example after a new
                    // deviceinfo extra or a chassis assignment, so the node moves to the type node
                    // under the same net node that now accepts it, created when missing.
                    // insertNodeInto detaches the node from its old parent first; an emptied old
                    // type node is removed later by removeEmptyTypes.
                    if (data instanceof BettyDeviceDescriptor || data instanceof XPortComponent) {
                        // if node doesn't match the parent for a devicetype, move it to the next
                        // parent
                        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
                        DefaultMutableTreeNode grandparent =
                                                           (DefaultMutableTreeNode) parent.getParent();

                        typenode = getTypeNode(grandparent, data);
                        if (typenode != parent) {
                            boolean expand = false;
                            if (typenode == null) {
                                // Create new DeviceType node and place node into it.
                                typenode = new DefaultMutableTreeNode(createDeviceType(data));
                                treeModel.insertNodeInto(typenode, grandparent, grandparent.
                                        getChildCount());
                                expand = true;
                            }
                            // place node into new group
                            treeModel.insertNodeInto(node, typenode, typenode.getChildCount());
                            if (expand) {
                                DeviceTree.expandPath(new TreePath(typenode.getPath()));
                            }
                        }
                    }
                }
            }

            // Objects not found anywhere in the tree are routed to the add method for their class;
            // any other class is only logged.
            if (!contains) {
                if (data instanceof BettyDeviceDescriptor) {
                    addNewSIP((BettyDeviceDescriptor) data);
                }
                else if (data instanceof SIMComponent) {
                    addNewSIM((SIMComponent) data);
                }
                else if (data instanceof XPortComponent) {
                    addNewXPort((XPortComponent) data);
                }
                else {
                    System.err.println("Unsupported Node class: " + data.getClass().getName());
                }
            }
        }
    }
    // </editor-fold>

    private DefaultMutableTreeNode getNetNode(String address) {
        // Searches only direct children of the root and needs the exact address text; returns null
        // when no net node has it.
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        Enumeration rootEnum = rootNode.children();
        while (rootEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
            if (node.getUserObject() instanceof NetNode) {
                NetNode net = (NetNode) node.getUserObject();
                if (net.address.equals(address)) {
                    return node;
                }
            }
        }
        return null;
    }

    private DefaultMutableTreeNode getUsbNode() {
        // Returns the first UsbNode child of the root or null; updateUsbNodes keeps at most one.
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        Enumeration rootEnum = rootNode.children();
        while (rootEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
            if (node.getUserObject() instanceof UsbNode) {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns the first DeviceType child of root whose isValidFor accepts the object, or null.
     * addNewSIP, addNewXPort, addNewSIM, addNodesToTree and collectPopupInfo all find groups
     * through it.
     */
    private DefaultMutableTreeNode getTypeNode(DefaultMutableTreeNode root, Object bc) {
        Enumeration rootEnum = root.children();
        while (rootEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
            if (node.getUserObject() instanceof DeviceType) {
                DeviceType type = (DeviceType) node.getUserObject();
                if (type.isValidFor(bc)) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Creates the panel's components, listeners and layout.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates the widgets before wiring them; listModel and treeModel must already exist,
        // since they are installed into the list and the tree below.
        sortBtnGroup = new ButtonGroup();
        showTreeListBtnGroup = new ButtonGroup();
        DeviceList = new JList<>();
        DeviceTree = new JTree();
        TopPanel = new JPanel();
        BtmPanel = new JPanel();
        optionPanel = new JPanel();
        showAsListBtn = new JToggleButton();
        showAsTreeBtn = new JToggleButton();
        jLabel2 = new JLabel();
        sortAfterIPBtn = new JToggleButton();
        sortAfterNameBtn = new JToggleButton();
        sortAfterDevNumbBtn = new JToggleButton();
        jLabel3 = new JLabel();
        filterButton = new JButton();
        netConfBtn = new JButton();
        TopLeftPanel = new JPanel();
        ConnectLabel = new JLabel();
        JLabel TitleLabel = new JLabel();
        TopRightPanel = new JPanel();
        JButton CloseButton = new JButton();
        showHideBtnsBackPanel = new JPanel();
        btmPanel = new JPanel();
        devSetupButton = new JButton();
        webconfButton = new JButton();
        tsxButton = new JButton();
        stateButton = new JButton();
        thresholdBtn = new JButton();
        logButton = new JButton();
        colorButton = new JButton();
        wizButton = new JButton();
        firmwareUploadBtn = new JButton();
        hideBtn = new JButton();
        ScrollPane = new JScrollPane();

        DeviceList.setModel(listModel);
        DeviceList.setCellRenderer(new MySipRenderer());
        // List and tree share the same mouse handlers. Press and release both go to maybeShowPopup
        // because the popup trigger comes with the press on some platforms and with the release on
        // others.
        DeviceList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                DeviceListMouseExited(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt) {
                DeviceListMousePressed(evt);
            }

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                DeviceListMouseReleased(evt);
            }
        });
        DeviceList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                DeviceListValueChanged(evt);
            }
        });
        // Mouse motion drives the hover toolbar; the tree registers the same handler further down.
        DeviceList.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                DeviceListMouseMoved(evt);
            }
        });

        DeviceTree.setModel(treeModel);
        DeviceTree.setCellRenderer(new BrowserPanel.MySipRenderer());
        DeviceTree.setDoubleBuffered(true);
        DeviceTree.setLargeModel(true);
        // The root only holds the net and USB nodes and is not drawn.
        DeviceTree.setRootVisible(false);
        DeviceTree.setVisibleRowCount(10);
        DeviceTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                DeviceListMouseExited(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt) {
                DeviceListMousePressed(evt);
            }

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                DeviceListMouseReleased(evt);
            }
        });
        DeviceTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                DeviceTreeValueChanged(evt);
            }
        });
        DeviceTree.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                DeviceListMouseMoved(evt);
            }
        });

        setToolTipText("Show Quick Buttons");
        setLayout(new BorderLayout());

        TopPanel.setBackground(Color.lightGray);
        TopPanel.setLayout(new GridBagLayout());

        BtmPanel.setLayout(new BorderLayout());

        optionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        // The two view buttons share a group so only one is selected; the list view starts
        // selected.
        showTreeListBtnGroup.add(showAsListBtn);
        showAsListBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/listTest1.png"))); // NOI18N
        showAsListBtn.setSelected(true);
        showAsListBtn.setToolTipText("Switch to list view");
        showAsListBtn.setMargin(new Insets(2, 2, 2, 2));
        showAsListBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showAsListBtnActionPerformed(evt);
            }
        });
        optionPanel.add(showAsListBtn);

        showTreeListBtnGroup.add(showAsTreeBtn);
        showAsTreeBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/treeTest1.png"))); // NOI18N
        showAsTreeBtn.setToolTipText("Switch to tree view");
        showAsTreeBtn.setMargin(new Insets(2, 2, 2, 2));
        showAsTreeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showAsTreeBtnActionPerformed(evt);
            }
        });
        optionPanel.add(showAsTreeBtn);

        jLabel2.setText(" ");
        jLabel2.setPreferredSize(new Dimension(5, 1));
        optionPanel.add(jLabel2);

        // The sort buttons share sortBtnGroup with IP sorting selected at start, so the early
        // returns in sortList, sortTree and isTreeSorted for "no sort button selected" do not
        // apply by default.
        sortBtnGroup.add(sortAfterIPBtn);
        sortAfterIPBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/sortIP.png"))); // NOI18N
        sortAfterIPBtn.setSelected(true);
        sortAfterIPBtn.setToolTipText("Sort after IP address");
        sortAfterIPBtn.setMargin(new Insets(2, 2, 2, 2));
        sortAfterIPBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sortAfterIPBtnActionPerformed(evt);
            }
        });
        optionPanel.add(sortAfterIPBtn);

        sortBtnGroup.add(sortAfterNameBtn);
        sortAfterNameBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/sortAlpha.png"))); // NOI18N
        sortAfterNameBtn.setToolTipText("Sort after SIP name");
        sortAfterNameBtn.setMargin(new Insets(2, 2, 2, 2));
        sortAfterNameBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sortAfterNameBtnActionPerformed(evt);
            }
        });
        optionPanel.add(sortAfterNameBtn);

        sortBtnGroup.add(sortAfterDevNumbBtn);
        sortAfterDevNumbBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/sort#.png"))); // NOI18N
        sortAfterDevNumbBtn.setMargin(new Insets(2, 2, 2, 2));
        sortAfterDevNumbBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sortAfterDevNumbBtnActionPerformed(evt);
            }
        });
        optionPanel.add(sortAfterDevNumbBtn);

        jLabel3.setText(" ");
        jLabel3.setPreferredSize(new Dimension(5, 1));
        optionPanel.add(jLabel3);

        filterButton.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/stock_standard-filter.png"))); // NOI18N
        filterButton.setToolTipText("Configure Device Filters");
        filterButton.setMargin(new Insets(2, 2, 2, 2));
        filterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filterButtonActionPerformed(evt);
            }
        });
        optionPanel.add(filterButton);

        BtmPanel.add(optionPanel, BorderLayout.WEST);

        netConfBtn.setFont(netConfBtn.getFont());
        netConfBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/preferences-system.png"))); // NOI18N
        netConfBtn.setText("Networks");
        netConfBtn.setToolTipText("Network Configuration");
        netConfBtn.setMargin(new Insets(2, 2, 2, 2));
        netConfBtn.setMaximumSize(new Dimension(100, 40));
        netConfBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                netConfBtnActionPerformed(evt);
            }
        });
        BtmPanel.add(netConfBtn, BorderLayout.EAST);

        // TopPanel grid: row 0 holds the connection label, the title and the close button; row 1
        // spans all three columns with the view, sort, filter and network buttons.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        TopPanel.add(BtmPanel, gridBagConstraints);

        TopLeftPanel.setOpaque(false);
        TopLeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

        ConnectLabel.setHorizontalAlignment(SwingConstants.LEFT);
        ConnectLabel.setIcon(this.disconnIcon);
        TopLeftPanel.add(ConnectLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        TopPanel.add(TopLeftPanel, gridBagConstraints);

        TitleLabel.setFont(new java.awt.Font("Dialog", 1, 12)); // NOI18N
        TitleLabel.setForeground(new java.awt.Color(255, 255, 255));
        TitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        TitleLabel.setText("Device Browser");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        TopPanel.add(TitleLabel, gridBagConstraints);

        TopRightPanel.setOpaque(false);
        TopRightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));

        CloseButton.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/close.png"))); // NOI18N
        CloseButton.setBorder(null);
        CloseButton.setFocusPainted(false);
        CloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CloseButtonActionPerformed(evt);
            }
        });
        TopRightPanel.add(CloseButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        TopPanel.add(TopRightPanel, gridBagConstraints);

        add(TopPanel, BorderLayout.NORTH);

        showHideBtnsBackPanel.setLayout(new BorderLayout(0, 3));

        btmPanel.setLayout(new GridLayout(0, 2, 2, 2));

        devSetupButton.setFont(devSetupButton.getFont());// NOI18N
        devSetupButton.setText(WindowTypes.WindowType.devicesetup.name);
        devSetupButton.setEnabled(false);
        devSetupButton.setMargin(new Insets(2, 2, 2, 2));
        devSetupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                devSetupButtonActionPerformed(evt);
            }
        });
        // Which quick buttons exist is decided once here from GlobalSettings; only the color
        // button is checked again later, in hideBtnActionPerformed.
        if (GlobalSettings.isDeveloperMode()) {
            btmPanel.add(devSetupButton);
        }
        webconfButton.setFont(webconfButton.getFont());
        webconfButton.setText("Device Configuration");
        webconfButton.setEnabled(false);
        webconfButton.setMargin(new Insets(2, 2, 2, 2));
        webconfButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                webconfButtonActionPerformed(evt);
            }
        });
        btmPanel.add(webconfButton);

        tsxButton.setFont(tsxButton.getFont());
        tsxButton.setText("Rig Control");
        tsxButton.setEnabled(false);
        tsxButton.setMargin(new Insets(2, 2, 2, 2));
        tsxButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsxButtonActionPerformed(evt);
            }
        });
        btmPanel.add(tsxButton);

        stateButton.setFont(stateButton.getFont());
        stateButton.setText("State Monitor");
        stateButton.setEnabled(false);
        stateButton.setMargin(new Insets(2, 2, 2, 2));
        stateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stateButtonActionPerformed(evt);
            }
        });
        btmPanel.add(stateButton);

        thresholdBtn.setFont(thresholdBtn.getFont());
        thresholdBtn.setText("Threshold Editor");
        thresholdBtn.setEnabled(false);
        thresholdBtn.setMargin(new Insets(2, 2, 2, 2));
        thresholdBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                thresholdBtnActionPerformed(evt);
            }
        });
        btmPanel.add(thresholdBtn);

        logButton.setFont(logButton.getFont());
        logButton.setText("Data Log");
        logButton.setEnabled(false);
        logButton.setMargin(new Insets(2, 2, 2, 2));
        logButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                logButtonActionPerformed(evt);
            }
        });
        btmPanel.add(logButton);

        colorButton.setFont(colorButton.getFont());// NOI18N
        colorButton.setText("Color Control");
        colorButton.setEnabled(false);
        colorButton.setMargin(new Insets(2, 2, 2, 2));
        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                colorButtonActionPerformed(evt);
            }
        });
        if (GlobalSettings.isExpertMode(null)) {
            btmPanel.add(colorButton);
        }
        wizButton.setFont(wizButton.getFont());// NOI18N
        wizButton.setText("Calibration Wizard");
        wizButton.setEnabled(false);
        wizButton.setMargin(new Insets(2, 2, 2, 2));
        wizButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                wizButtonActionPerformed(evt);
            }
        });
        if (GlobalSettings.isWizardVisible()) {
            btmPanel.add(wizButton);
        }
        firmwareUploadBtn.setFont(firmwareUploadBtn.getFont());
        firmwareUploadBtn.setText("Firmware Upload");
        firmwareUploadBtn.setToolTipText("Select one sip to open the firmware upload.");
        firmwareUploadBtn.setEnabled(false);
        firmwareUploadBtn.setMargin(new Insets(2, 2, 2, 2));
        firmwareUploadBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                firmwareUploadBtnActionPerformed(evt);
            }
        });
        if (GlobalSettings.isFirmwareUploadVisible()) {
            btmPanel.add(firmwareUploadBtn);
        }
        showHideBtnsBackPanel.add(btmPanel, BorderLayout.CENTER);

        hideBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/HideVertArrow.png"))); // NOI18N
        hideBtn.setFocusPainted(false);
        hideBtn.setMargin(new Insets(0, 0, 0, 0));
        hideBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hideBtnActionPerformed(evt);
            }
        });
        // The arrow button sits above the quick buttons and stays visible while they are hidden.
        showHideBtnsBackPanel.add(hideBtn, BorderLayout.PAGE_START);

        add(showHideBtnsBackPanel, BorderLayout.SOUTH);

        add(ScrollPane, BorderLayout.CENTER);
    }

    private void DeviceListMousePressed(java.awt.event.MouseEvent evt) {
        maybeShowPopup(evt);
    }

    private void DeviceListMouseReleased(java.awt.event.MouseEvent evt) {
        maybeShowPopup(evt);
    }

    /**
     * Keeps list selections homogeneous: every selected entry whose getEntryType differs from that
     * of the first selected entry is deselected. Each deselection fires this listener again on the
     * same thread, which the reentrant modelLock allows. enableButtons runs in finally, so the
     * buttons also update when the selection becomes empty.
     */
    private void DeviceListValueChanged(ListSelectionEvent evt) {
        modelLock.lock();
        try {
            /*
             * remove all selected items of a different type
             */
            int firstNodeType;
            int selection[] = DeviceList.getSelectedIndices();
            /*
             * empty selection?
             */
            if (selection == null || selection.length == 0) {
                return;
            }
            /*
             * check the selection for group node mixtures
             */
            firstNodeType = getEntryType(listModel.getElementAt(selection[0]));
            for (int i : selection) {
                int thisNodeType;
                thisNodeType = getEntryType(listModel.getElementAt(i));
                if (firstNodeType != thisNodeType) {
                    DeviceList.removeSelectionInterval(i, i);
                }
            }

        } finally {
            enableButtons(getListSelection());
            modelLock.unlock();
        }
    }

    /**
     * The event names equal propertyClose and propertyNetConfig; old 0 and new 1 differ, so the
     * change is always delivered.
     */
    private void CloseButtonActionPerformed(ActionEvent evt) {

        firePropertyChange("close", 0, 1);
    }

    private void netConfBtnActionPerformed(ActionEvent evt) {
        firePropertyChange("netconfig", 0, 1);
    }

    /**
     * These quick buttons forward to openWindows with the matching property name.
     */
    private void stateButtonActionPerformed(ActionEvent evt) {
        openWindows("state");
    }

    private void logButtonActionPerformed(ActionEvent evt) {
        openWindows("datalog");
    }

    private void colorButtonActionPerformed(ActionEvent evt) {
        openWindows("color");
    }

    private void tsxButtonActionPerformed(ActionEvent evt) {
        openWindows("rigcontrol");
    }

    private void webconfButtonActionPerformed(ActionEvent evt) {
        openWindows("config");
    }

    /**
     * All three sort buttons share updateSorting, which reads the newly selected button through
     * getSortAfter.
     */
    private void sortAfterIPBtnActionPerformed(ActionEvent evt) {
        updateSorting();
    }

    private void sortAfterNameBtnActionPerformed(ActionEvent evt) {
        updateSorting();
    }

    private void showAsTreeBtnActionPerformed(ActionEvent evt) {
        showAsTree();

    }

    // Variables declaration
    private JPanel BtmPanel;
    private JPanel TopLeftPanel;
    private JPanel TopPanel;
    private JPanel TopRightPanel;
    private JPanel btmPanel;
    private JButton filterButton;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JButton netConfBtn;
    private JPanel optionPanel;
    private JToggleButton showAsListBtn;
    private JPanel showHideBtnsBackPanel;
    private ButtonGroup showTreeListBtnGroup;
    private JToggleButton sortAfterDevNumbBtn;
    private JToggleButton sortAfterIPBtn;
    private JToggleButton sortAfterNameBtn;
    private ButtonGroup sortBtnGroup;
    // End of variables declaration

/**
     * Show the devices as a flat list
     */
    private void showAsListBtnActionPerformed(java.awt.event.ActionEvent evt) {
        showAsList();
}

/**
     * Activate Firmware up/download window
     */
    private void firmwareUploadBtnActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        openWindows("firmwareupload");
}

/**
     * Re-sort the device list and tree after the selected criteria
     */
    private void sortAfterDevNumbBtnActionPerformed(java.awt.event.ActionEvent evt) {                                                    
        updateSorting();
}

    /**
     * Tree version of the list rule. Paths whose entry type is unknown, such as net, USB, chain
     * and reset type nodes, are dropped first; the first remaining path sets the kind, and every
     * path of another kind is deselected.
     */
    private void DeviceTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_DeviceTreeValueChanged
        modelLock.lock();
        try{
            TreePath[] tps = DeviceTree.getSelectionPaths();
            if(tps==null || tps.length==0) return;

            DefaultMutableTreeNode tmp = (DefaultMutableTreeNode) tps[0].getLastPathComponent();
            //remove all path extensions not in desired category
            boolean decided=false;
            int firstNodeType=NODE_TYPE_UNKNOWN;
            // Paths whose entry type is NODE_TYPE_UNKNOWN cannot decide the kind. Each one is
            // dropped, and the new first path is tried instead. If no paths are left, the method
            // returns.
            while(!decided){
                decided=true;
                firstNodeType = getEntryType(tmp.getUserObject());
                if(firstNodeType==NODE_TYPE_UNKNOWN){
                    DeviceTree.removeSelectionPath(tps[0]);

                    decided=false;
                    tps=DeviceTree.getSelectionPaths();
                    if(tps==null || tps.length==0) return;
                    tmp=(DefaultMutableTreeNode) tps[0].getLastPathComponent();
                }
            }
            // Walks the paths read before this loop; each removal fires a nested call on the same
            // thread, which the reentrant lock allows.
            for (int i=0;i<tps.length;i++){
                TreePath path=tps[i];
                tmp = (DefaultMutableTreeNode)path.getLastPathComponent();
                int thisNodeType=getEntryType(tmp.getUserObject());
                if(thisNodeType!=firstNodeType)
                    DeviceTree.removeSelectionPath(path);
            }
        }finally{
            // getTreeSelection(false) expands selected type nodes into their device children, so
            // selecting a type node enables the quick buttons when it groups Betty devices.
            enableButtons(getTreeSelection(false));
            modelLock.unlock();
        }
    }//GEN-LAST:event_DeviceTreeValueChanged

    /**
     * Shows or hides btmPanel and updates the arrow and tooltip. When showing, the color button is
     * added or removed again according to the current expert mode, so a mode change made while
     * hidden takes effect.
     */
    private void hideBtnActionPerformed(java.awt.event.ActionEvent evt) {                                       
        if(evt.getSource().equals(hideBtn)){
            show=!show;
            if(show){
                if(GlobalSettings.isExpertMode(null))
                    btmPanel.add(colorButton);
                else
                    btmPanel.remove(colorButton);
            }

            hideBtn.setIcon(show ? hideArrow : showArrow);
            hideBtn.setToolTipText(show ? "Hide Quick Buttons" : "Show Quick Buttons");
            btmPanel.setVisible(show);
            // Focus moves back to the device area after the click.
            jListANDJTreePanel.requestFocusInWindow();
        }
}

    private void wizButtonActionPerformed(java.awt.event.ActionEvent evt) {
            openWindows("calibwiz");
    }

    private void thresholdBtnActionPerformed(java.awt.event.ActionEvent evt) {
        openWindows("threshold");
    }

    private void filterButtonActionPerformed(java.awt.event.ActionEvent evt) {
        showFilterDialog();
    }

    private void DeviceListMouseMoved(java.awt.event.MouseEvent evt) {
        maybeShowToolbar(evt);
    }

    private void DeviceListMouseExited(java.awt.event.MouseEvent evt) {
        maybeShowToolbar(evt);
    }

    private void devSetupButtonActionPerformed(java.awt.event.ActionEvent evt) {
        openWindows("devicesetup");
    }


    /**
     * Copies the device entries of the tree selection, type nodes expanded to their direct
     * children, into the list selection by model index; chain and type nodes have no list entry of
     * their own.
     */
    private void setTreeSelectionToList(){
        DeviceList.clearSelection();
        java.util.List<Object> treeSelection=getTreeSelection(false);

        if(treeSelection.isEmpty()) return;
        for (Object item : treeSelection) {
            if(item instanceof BettyDeviceDescriptor ||
                    item instanceof ComparableDaisyDeviceDescriptor ||
                    item instanceof SIMComponent ||
                    item instanceof XPortComponent) {
                DeviceList.getSelectionModel().addSelectionInterval(listModel.indexOf(item), listModel.indexOf(item));
            }
        }
    }

    /**
     * Selects every tree node whose user object equals a selected list entry. The path array has
     * one slot per list entry, so when entries match several nodes, matches beyond the array
     * length are not selected.
     */
    private void setListSelectionToTree(){
        DefaultMutableTreeNode rootNode= (DefaultMutableTreeNode) treeModel.getRoot();
        DeviceTree.clearSelection();

        java.util.List<Object> listSelection=getListSelection();

        if(listSelection.isEmpty()) return;

        TreePath tps[] = new TreePath[listSelection.size()];
        int tpsIndex=0; //some objects are acting as place-holder for many underlying objects : roll-up tree

        for(Object item : listSelection){
            Enumeration rootChildren=rootNode.preorderEnumeration();
            while (rootChildren.hasMoreElements()) {
                DefaultMutableTreeNode node=(DefaultMutableTreeNode) rootChildren.nextElement();

                if(!item.equals(node.getUserObject())) continue;
                if(tpsIndex < tps.length) Array.set(tps,tpsIndex,new TreePath(node.getPath()));
                ++tpsIndex;
            }
        }
        DeviceTree.getSelectionModel().addSelectionPaths(tps);
        DeviceTree.repaint();
    }

    /**
     * Returns each device object once. Selected type or chassis nodes are returned themselves when
     * realSelection is true, used to restore the selection after sorting, and replaced by their
     * direct device children when false, used for buttons, popups and openWindows.
     */
    private java.util.List<Object> getTreeSelection(boolean realSelection){
        java.util.List<Object> selectedItems = new LinkedList<Object>();
        TreePath[] paths =  DeviceTree.getSelectionModel().getSelectionPaths();

        if(paths==null || paths.length==0) return selectedItems;

        for (TreePath tp : paths) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode)tp.getLastPathComponent();
            Object treeNode = dmt.getUserObject();

            // This test is not chained to the following ones; a Betty device matches none of the
            // later tests, so it is added only here.
            if(treeNode instanceof BettyDeviceDescriptor)
                if(!selectedItems.contains(treeNode))
                    selectedItems.add((BettyDeviceDescriptor)treeNode);

            if(treeNode instanceof ComparableDaisyDeviceDescriptor) {
                if(!selectedItems.contains(treeNode)) selectedItems.add((ComparableDaisyDeviceDescriptor)treeNode);
            }else if(treeNode instanceof XPortComponent){
                if(!selectedItems.contains(treeNode)) selectedItems.add((XPortComponent)treeNode);
            }else if(treeNode instanceof SIMComponent){
                if(!selectedItems.contains(treeNode)) selectedItems.add((SIMComponent)treeNode);
            }else if(treeNode instanceof DeviceType || treeNode instanceof ChassisDeviceDescriptor){
                if(realSelection){
                    if(!selectedItems.contains(treeNode)) selectedItems.add(treeNode);
                }else selectedItems.addAll(getSubTreeSelection(dmt));
            }
        }
        return selectedItems;
    }
    /**
     * Takes only direct children, so the daisy devices below a selected device under the type node
     * are not included.
     */
    private java.util.List<Object> getSubTreeSelection(DefaultMutableTreeNode parent){
        java.util.List<Object> selectedItems = new LinkedList<Object>();
        Enumeration childs=parent.children();
        while(childs.hasMoreElements()){
            DefaultMutableTreeNode node=(DefaultMutableTreeNode)childs.nextElement();
            Object comp = node.getUserObject();
            if(!(comp instanceof BettyDeviceDescriptor ) &&
                    !(comp instanceof ComparableDaisyDeviceDescriptor) &&
                    !(comp instanceof SIMComponent) &&
                    !(comp instanceof XPortComponent)) continue;
            if(selectedItems.contains(comp)) continue;
            selectedItems.add(comp);
        }
        return selectedItems;
    }
    /**
     * Keeps only the four entry kinds the list holds, in list order.
     */
    private java.util.List<Object> getListSelection(){
        java.util.List<Object> selectedItems = new LinkedList<Object>();
        Object[] vals=DeviceList.getSelectedValues();
        if(vals==null ||vals.length==0) return selectedItems;
        for(Object o : vals){
            if(o instanceof BettyDeviceDescriptor)
                selectedItems.add((BettyDeviceDescriptor)o);
            if(o instanceof ComparableDaisyDeviceDescriptor)
                selectedItems.add((ComparableDaisyDeviceDescriptor)o);
            if(o instanceof SIMComponent)
                selectedItems.add((SIMComponent)o);
            if(o instanceof XPortComponent)
                selectedItems.add((XPortComponent)o);
        }
        return selectedItems;
    }
    /**
     * Clears both views, then selects every tree node equal to an item and, in list view only, the
     * list index of each device. An empty list returns early and leaves the current selection
     * untouched. The path array has one slot per item, as in setListSelectionToTree.
     */
    private void reselectItems(java.util.List<Object> selectedItems){
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        if(selectedItems.isEmpty()) return;

        DeviceList.clearSelection();
        DeviceTree.clearSelection();
        TreePath tps[] = new TreePath[selectedItems.size()];
        int tpsIndex=0; //some objects are acting as place-holder for many underlying objects : roll-up tree

        for(Object item : selectedItems){
            Enumeration rootChildren=rootNode.preorderEnumeration();
            while (rootChildren.hasMoreElements()) {
                DefaultMutableTreeNode node=(DefaultMutableTreeNode) rootChildren.nextElement();

                if(!item.equals(node.getUserObject())) continue;
                if(tpsIndex < tps.length) Array.set(tps,tpsIndex,new TreePath(treeModel.getPathToRoot(node)));
                ++tpsIndex;
            }

            if(getShowAsTree()) continue;
            if(item instanceof BettyDeviceDescriptor ||
                    item instanceof ComparableDaisyDeviceDescriptor ||
                    item instanceof SIMComponent ||
                    item instanceof XPortComponent) {
                DeviceList.getSelectionModel().addSelectionInterval(listModel.indexOf(item), listModel.indexOf(item));
            }
        }
        DeviceTree.getSelectionModel().addSelectionPaths(tps);
    }
    /**
     * Swaps the tree into the content pane and carries the list selection across, so switching
     * views keeps the same devices selected.
     */
    private void showAsTree(){
        jListANDJTreePanel.getContentPane().removeAll();
        jListANDJTreePanel.getContentPane().add(DeviceTree, BorderLayout.CENTER);
        jListANDJTreePanel.getContentPane().add(spacer, BorderLayout.SOUTH);

        setListSelectionToTree();
        ScrollPane.repaint();
        DeviceTree.repaint();
        validate();
    }
    /**
     * Swaps the list into the content pane and carries the tree selection across, type nodes
     * expanded into their devices.
     */
    private void showAsList(){
        jListANDJTreePanel.getContentPane().removeAll();
        jListANDJTreePanel.getContentPane().add(DeviceList, BorderLayout.CENTER);
        jListANDJTreePanel.getContentPane().add(spacer, BorderLayout.SOUTH);

        setTreeSelectionToList();
        ScrollPane.repaint();
        DeviceList.repaint();
        validate();
    }
    /**
     * Reads the selection of the visible view under the lock, sorts both models (each method takes
     * the lock itself), then restores the selection, since sortList clears the list and sortTree
     * moves nodes.
     */
    private void updateSorting(){
        java.util.List<Object> items=null;
        modelLock.lock();
        try{
            items = getShowAsTree() ? getTreeSelection(true) : getListSelection();
        }finally{
            modelLock.unlock();
        }
        sortTree();
        sortList();

        modelLock.lock();
        try{
            reselectItems(items);
        }finally{
            modelLock.unlock();
        }
    }

    /**
     * Rebuilds listModel grouped by class in a fixed order: TeeBeeTwo, Snu, Twm and Spg
     * descriptors, daisy wrappers, xPorts, then everything else such as SIMs. The TeeBeeTwo, Snu,
     * Twm, daisy and xPort groups are each ordered by a comparator from their own classes.
     */
    private void sortList(){
        if(!sortAfterIPBtn.isSelected() &&
                !sortAfterNameBtn.isSelected() &&
                !sortAfterDevNumbBtn.isSelected()) return;
        // sortBrowsers passes the current sort criterion to the browser and the handler before the
        // comparators run.
        sortBrowsers();
        modelLock.lock();
        try{
            // A single entry is left as it is; the finally block still releases the lock.
            if(listModel.size()==1) return;

            LinkedList<TeeBeeTwoDeviceDescriptor> bettyList=new LinkedList<TeeBeeTwoDeviceDescriptor>();
            LinkedList<SnuDeviceDescriptor> snuList=new LinkedList<SnuDeviceDescriptor>();
            LinkedList<TwmDeviceDescriptor> twmList=new LinkedList<TwmDeviceDescriptor>();
            LinkedList<SpgDeviceDescriptor> spgList=new LinkedList<SpgDeviceDescriptor>();
            LinkedList<ComparableDaisyDeviceDescriptor> daisyList=new LinkedList<ComparableDaisyDeviceDescriptor>();
            LinkedList<XPortComponent> xportList=new LinkedList<XPortComponent>();
            LinkedList<Object> otherList=new LinkedList<Object>();
            for(Object o : listModel.toArray()){
                if(o instanceof TeeBeeTwoDeviceDescriptor){
                    bettyList.add((TeeBeeTwoDeviceDescriptor)o);
                }else if(o instanceof SnuDeviceDescriptor){
                    snuList.add((SnuDeviceDescriptor)o);
                }else if(o instanceof TwmDeviceDescriptor){
                    twmList.add((TwmDeviceDescriptor)o);
                }else if(o instanceof SpgDeviceDescriptor){
                    spgList.add((SpgDeviceDescriptor)o);
                }else if(o instanceof ComparableDaisyDeviceDescriptor){
                    daisyList.add((ComparableDaisyDeviceDescriptor)o);
                }else if(o instanceof XPortComponent){
                    xportList.add((XPortComponent)o);
                }else{
                    otherList.add(o);
                }
            }

            //bring all device lists in the desired order
            Collections.sort(bettyList, BettyBrowser.BettyDeviceComparator);
            Collections.sort(snuList, BettyBrowser.BettyDeviceComparator);
            Collections.sort(twmList, BettyBrowser.BettyDeviceComparator);
            Collections.sort(daisyList,ComparableDaisyDeviceDescriptor.parentSipAndChainAddressComparator);
            // The xPort comparator comes from xpHandler, which exists once both browsers have been
            // set.
            Collections.sort(xportList,xpHandler.xportComparator);

            // clear removes the selection together with the entries, which is why callers reselect
            // afterwards.
            listModel.clear();

            for(TeeBeeTwoDeviceDescriptor s:bettyList) listModel.addElement(s);
            for(SnuDeviceDescriptor s:snuList) listModel.addElement(s);
            for(TwmDeviceDescriptor s:twmList) listModel.addElement(s);
            for(SpgDeviceDescriptor s:spgList) listModel.addElement(s);
            for(ComparableDaisyDeviceDescriptor s:daisyList) listModel.addElement(s);
            for(XPortComponent s:xportList) listModel.addElement(s);
            for(Object s:otherList) listModel.addElement(s);
        }finally{
            modelLock.unlock();
        }
        DeviceList.updateUI();
    }
    /**
     * Reports sorted when no sort button is selected, which keeps updateTree from sorting at all
     * in that state.
     */
    private boolean isTreeSorted(){
        if(!sortAfterIPBtn.isSelected() &&
                !sortAfterNameBtn.isSelected() &&
                !sortAfterDevNumbBtn.isSelected()) return true;
        boolean sorted=false;
        modelLock.lock();
        try{
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            sorted=isSubtreeSorted(rootNode,true);
        }finally{
            modelLock.unlock();
        }
        return sorted;
    }
    /**
     * Compares each child with the one before it using the comparator for this level, so sorted
     * means every adjacent pair is non-decreasing. It recurses only into children with more than
     * one leaf below, since a subtree with a single leaf cannot be out of order.
     */
    private boolean isSubtreeSorted(DefaultMutableTreeNode rootNode,boolean recursive){
        boolean sorted=true;
        Comparator<DefaultMutableTreeNode> comp = getComparator(rootNode);

        Enumeration nets = rootNode.children();
        DefaultMutableTreeNode old=null;
        while(nets.hasMoreElements()){
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode)nets.nextElement();
            if(old!=null) sorted&=comp.compare(dmt,old)>=0;
            if(recursive && dmt.getLeafCount()>1 && !dmt.isLeaf()) sorted&=isSubtreeSorted(dmt,recursive);
            old=dmt;
        }
        return sorted;
    }
    /**
     * Reorders every level of the tree under the lock, then updateUI makes the tree pick up the
     * moved nodes.
     */
    private void sortTree(){
        if(!sortAfterIPBtn.isSelected() &&
                !sortAfterNameBtn.isSelected() &&
                !sortAfterDevNumbBtn.isSelected()) return;
        sortBrowsers();
        modelLock.lock();
        try{
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            sortSubtree(rootNode);
            DeviceTree.updateUI();
        }finally{
            modelLock.unlock();
        }
    }
    
    /**
     * Copies the children, sorts the copy and reinserts each node at its sorted index.
     * insertNodeInto detaches the node first, and after step k the first k positions hold the k
     * smallest nodes, so the children end up fully sorted. Then recurses into every non-leaf
     * child.
     */
    private void sortSubtree(DefaultMutableTreeNode rootNode){
        Comparator<DefaultMutableTreeNode> comp = getComparator(rootNode);
        LinkedList<DefaultMutableTreeNode> sortList = new LinkedList<DefaultMutableTreeNode>();

        Enumeration nets = rootNode.children();
        while(nets.hasMoreElements()){
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode)nets.nextElement();
            sortList.add(dmt);
         
        }

        Collections.sort(sortList,comp);

        int i=0;
        for(DefaultMutableTreeNode node : sortList){
            treeModel.insertNodeInto(node,rootNode,i++);
        }

        for(DefaultMutableTreeNode node : sortList){
            if(!node.isLeaf()) sortSubtree(node);
        }
    }
    /**
     * Pushes the current criterion to the BettyBrowser and, when an xPort browser is set, to the
     * handler, which exists once both browsers are set.
     */
    private void sortBrowsers() {
        if(bettyBrowser != null) bettyBrowser.setDeviceListSortParameter(getSortAfter());
        if(xportBrowser != null) xpHandler.setXPortDeviceListSortParameter(getSortAfter());
    }
    /**
     * The comparator depends on the level: root → networks, network or USB → types, device or chain →
     * daisy devices, type or chassis → devices. For any other node it returns null.
     */
    private Comparator<DefaultMutableTreeNode> getComparator(DefaultMutableTreeNode rootNode){
        if(rootNode.isRoot()) return netComparator;
        if(rootNode.getUserObject() instanceof NetNode || rootNode.getUserObject() instanceof UsbNode) return typeComparator;
        if(rootNode.getUserObject() instanceof BettyDeviceDescriptor ||
                rootNode.getUserObject() instanceof ChainDeviceType ){
            return daisyDeviceComparator;
        }
        if(rootNode.getUserObject() instanceof DeviceType ||
                rootNode.getUserObject() instanceof ChassisDeviceDescriptor){
            return deviceComparator;
        }
        System.err.println("Error: no sorting method");
        return null;
    }

    /**
     * Plain, case-sensitive string order of the labels.
     */
    private static int compareDeviceTypes(DeviceType d1,DeviceType d2){
        return d1.info.compareTo(d2.info);
    }
    /**
     * Addresses compare as text, not numerically: an address starting with "10" sorts before one
     * starting with "9".
     */
    private static int compareNetNodes(NetNode n1,NetNode n2){
        return n1.address.compareTo(n2.address);
    }

    /**
     * Net nodes come before every other root child and are ordered by address text; the USB node
     * and any other node follow. Between two non-net nodes the one with the larger hashCode sorts
     * first, and the result is never 0 for them.
     */
    private static final Comparator<DefaultMutableTreeNode> netComparator = new Comparator<DefaultMutableTreeNode>() {
        public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
            if(o1.getUserObject() instanceof NetNode){
                if(o2.getUserObject() instanceof NetNode){
                    NetNode n1=(NetNode)o1.getUserObject();
                    NetNode n2=(NetNode)o2.getUserObject();
                    return compareNetNodes(n1,n2);
                }else{
                    return -1;
                }
            }else{
                if(o2.getUserObject() instanceof NetNode){
                    return 1;
                }else{
                    return o2.hashCode()>o1.hashCode() ? 1 : -1;
                }
            }
        }
    };
    /**
     * Chassis descriptors are wrapped in a ChassisDeviceType, so they compare by the same stripped
     * model label as type nodes. If either side is neither kind, the order falls back to hashCode
     * as in netComparator.
     */
    private static final Comparator<DefaultMutableTreeNode> typeComparator = new Comparator<DefaultMutableTreeNode>() {
        public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
            //rollup chassis to pseudo type flavour
            DeviceType bc11=null,bc22=null;
            if(o1.getUserObject() instanceof ChassisDeviceDescriptor){
                bc11=new ChassisDeviceType((ChassisDeviceDescriptor)o1.getUserObject());
            }else if(o1.getUserObject() instanceof DeviceType){
                bc11=(DeviceType)o1.getUserObject();
            }

            if(o2.getUserObject() instanceof ChassisDeviceDescriptor){
                bc22=new ChassisDeviceType((ChassisDeviceDescriptor)o2.getUserObject());
            }else if(o2.getUserObject() instanceof DeviceType){
                bc22=(DeviceType)o2.getUserObject();
            }

            if(bc11!=null && bc22!=null) return compareDeviceTypes(bc11,bc22);
            else return o2.hashCode()>o1.hashCode() ? 1 : -1;
        }
    };
    
        /**
         * Betty devices and xPorts each use their browser's or handler's comparison. Mixed pairs
         * compare equal, and since Collections.sort is stable they keep their current relative
         * order. It is an instance field because it reaches xpHandler through the panel.
         */
        private Comparator<DefaultMutableTreeNode> deviceComparator =
        new Comparator<DefaultMutableTreeNode>() {
        @Override
        public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
            if ((o1.getUserObject() instanceof BettyDeviceDescriptor)
                    && (o2.getUserObject() instanceof BettyDeviceDescriptor)) {
                BettyDeviceDescriptor bc11 = (BettyDeviceDescriptor) o1.getUserObject();
                BettyDeviceDescriptor bc22 = (BettyDeviceDescriptor) o2.getUserObject();
                return BettyBrowser.compareBettyComps(bc11, bc22);
            } else if ((o1.getUserObject() instanceof XPortComponent)
                    && (o2.getUserObject() instanceof XPortComponent)) {
                XPortComponent xp11 = (XPortComponent) o1.getUserObject();
                XPortComponent xp22 = (XPortComponent) o2.getUserObject();
                return xpHandler.compareXPortComps(xp11, xp22);
            } else {
                return 0;
            }
        }
    };
    /**
     * Daisy leaves are ordered by the inverted global chain address comparator of
     * ComparableDaisyDeviceDescriptor and chain nodes by chain number; mixed pairs compare equal
     * and keep their relative order.
     */
    private Comparator<DefaultMutableTreeNode> daisyDeviceComparator =
        new Comparator<DefaultMutableTreeNode>() {
        @Override
        public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
            if ((o1.getUserObject() instanceof ComparableDaisyDeviceDescriptor)
                    && (o2.getUserObject() instanceof ComparableDaisyDeviceDescriptor)) {
                ComparableDaisyDeviceDescriptor xp11 = 
                        (ComparableDaisyDeviceDescriptor) o1.getUserObject();
                ComparableDaisyDeviceDescriptor xp22 = 
                        (ComparableDaisyDeviceDescriptor) o2.getUserObject();
                return ComparableDaisyDeviceDescriptor.
                        globalChainAddressComparatorInverted.compare(xp11, xp22);
            } else if ((o1.getUserObject() instanceof ChainDeviceType)
                    && (o2.getUserObject() instanceof ChainDeviceType)) {
                ChainDeviceType c1 = (ChainDeviceType) o1.getUserObject();
                ChainDeviceType c2 = (ChainDeviceType) o2.getUserObject();
                return c1.compareTo(c2);
            } else {
                return 0;
            }
        }
    };
    /**
     * Searches the devices under the type nodes of one net node for an xPort or Betty device whose
     * IP text matches, ignoring case. Returns null when none matches; the net node for the given
     * address must exist.
     */
    private DefaultMutableTreeNode getLeafToIP(String ip, String net) {
        Enumeration nets = getNetNode(net).children();
        DefaultMutableTreeNode chassisNode = null;
        while (nets.hasMoreElements()) {
            DefaultMutableTreeNode dmt =
                    (DefaultMutableTreeNode) nets.nextElement();
            if (dmt.getUserObject() instanceof DeviceType) {
                Enumeration leafs = dmt.children();
                while (leafs.hasMoreElements()) {
                    DefaultMutableTreeNode leaf =
                            (DefaultMutableTreeNode) leafs.nextElement();
                    if ((leaf.getUserObject() instanceof XPortComponent)
                            && ((XPortComponent) leaf.getUserObject()).getIPString().equalsIgnoreCase(ip)) {
                        return leaf;
                    } else if ((leaf.getUserObject() instanceof BettyDeviceDescriptor)
                            && ((BettyDeviceDescriptor) leaf.getUserObject()).getIPString().equalsIgnoreCase(ip)) {
                        return leaf;
                    }
                }
            }
        }
        return chassisNode;
    }
    
    /**
     * For a tree node, returns the address of the net node that has it as a descendant; for a
     * Betty or xPort descriptor, its interface address; anything else, including a node under the
     * USB node, gives an empty string.
     */
    private String getNetAddrForComponent(Object comp) {
        String netAddr = "";
        if (comp instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) comp;
            Enumeration nets = ((DefaultMutableTreeNode) treeModel.getRoot()).children();
            DefaultMutableTreeNode net;
            while (nets.hasMoreElements()) {
                net = (DefaultMutableTreeNode) nets.nextElement();
                if ((net.getUserObject() instanceof NetNode)
                        && net.isNodeDescendant(dmt)) {
                    netAddr = ((NetNode) net.getUserObject()).address;
                    break;
                }
            }
        } else if (comp instanceof BettyDeviceDescriptor) {
            netAddr = ((BettyDeviceDescriptor) comp).getInterfaceAdr();
        } else if (comp instanceof XPortComponent) {
            netAddr = ((XPortComponent) comp).getInterfaceAdr();
        }
        return netAddr;
    }
    
        /**
         * Expects the chassis id as the second '#'-separated part of the command and preselects it
         * in a non-modal dialog, so the method returns at once.
         */
        private void handleOpenChassisSettingsDialog(String cmd) {
        ChassisSettingsDialog diag = new ChassisSettingsDialog(getFrameForDialog(), false);
        diag.setBettyBrowser(bettyBrowser);
        diag.setPreSelection(cmd.split("#")[1]);
        diag.setVisible(true);
    }
    
    /**
     * Expects exactly three '#'-separated parts: the command name, the xPort MAC and the chassis
     * id, the order both assign menus use. For example "assignTo#M#C" assigns chassis C to xPort
     * M; any other shape is only logged.
     */
    private void assignChassisToXPort(String actionCMD) {
        String[] s = actionCMD.split("#");
        if (s.length == 3 && s[0].equalsIgnoreCase("assignTo")) {
            xpHandler.assignChassisToXPort(bettyBrowser.getChassisList().getByChassisSnr(s[2]), s[1], true);
        } else {
            System.err.println("Aborting assignment. Unknown data.");
        }
    }

    /**
     * Splits off the leading "remove" and then the rest at '#'. "removeChassis#C" unassigns
     * chassis C, while the xPort popup's command, with the DEVICE_XPORT label after "remove",
     * unassigns by xPort MAC. Any other shape is logged.
     */
    private void removeAssignment(String actionCMD) {
        //remove
        if (actionCMD.startsWith("remove")) {
            String[] str = actionCMD.split("remove");
            if (str.length == 2) {
                String s = str[1];
                String removeFrom[] = s.split("#");
                if (removeFrom.length == 2) {
                    if (removeFrom[0].equalsIgnoreCase("Chassis")) {
                        xpHandler.removeChassisFromXPort(removeFrom[1]);
                        return;
                    } else if (removeFrom[0].equalsIgnoreCase("SIP2900 Reset")) {
                        xpHandler.removeXPortFromChassis(removeFrom[1]);
                        return;
                    }
                }
            }
        }
        System.err.println("Can not remove assignment. Unknown data.");
    }

    
    /**
     * Expects the command name and one xPort MAC. The MAC is resolved through the handler's
     * browser and shown in a modal dialog; any exception on the way is reported in a message
     * dialog with its text.
     */
    private void handleXPortNetworkSettings(String actionCMD) {
        try {
            if (!actionCMD.startsWith("openXportNetworkSettings")) {
                throw new Exception("No correct request recognized.");
            }
            String[] data = actionCMD.split("#");
            if (data.length != 2) {
                throw new Exception("Open Reset Control request of unknown form.");
            }
            NetworkSettingsXPortDialog nsxd = new NetworkSettingsXPortDialog(getFrameForDialog(), true);
            nsxd.setXPortHandler(xpHandler);
            nsxd.setXPortComponent(xpHandler.getXPortBrowser().getXPortForMac(data[1]));
            nsxd.setVisible(true);
            return;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getFrameForDialog(), "<html><body><p>Could not open Reset Control due to following reason: "
                    + "<blockquote>" + ex.getMessage() + "</blockquote></p></body></html>", "Opening failure", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    
    /**
     * Expects three parts: the command, the xPort MAC and the chassis id. Only the chassis id is
     * used, looked up in the chassis list, and the container of this panel's root pane becomes the
     * owner when it is a Window.
     */
    private void handleOpenResetCtrl(String actionCMD) {
        try {
            if (!actionCMD.startsWith("openResetCtrl")) {
                throw new Exception("No correct request recognized.");
            }
            String[] data = actionCMD.split("#");
            if (data.length != 3) {
                throw new Exception("Open Reset Control request of unknown form.");
            }
            Container con = super.getRootPane().getParent();
            Window w = null;
            if (con instanceof Window) {
                w = (Window) con;
            }
            xpHandler.openResetControl(w, bettyBrowser.getChassisList().getByChassisSnr(data[2]));
            return;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getFrameForDialog(), "<html><body><p>Could not open Reset Control due to following reason: "
                    + "<blockquote>" + ex.getMessage() + "</blockquote></p></body></html>", "Opening failure", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    
    
    /**
     * Expects a particular command constellation, which are:
     * //blade reset
     * resetsingle#XPORT#BLADEID
     * resetmulti#XPORT#BLADEID;BLADEID;...
     * resetall#XPORT
     * //xport reset
     * resetxport#XPORTMAC
     * @param actionCMD the reset command
     */
    private void handleReset(String actionCMD) {
        try {
            if (!actionCMD.startsWith("reset")) {
                throw new Exception("No reset request recognized.");
            }
            // Splitting at "reset" removes the prefix: "resetsingle#M#3" gives "" and
            // "single#M#3", so str[1] carries the method name and its arguments.
            String[] str = actionCMD.split("reset");
            if (str.length != 2) {
                throw new Exception("Reset request of unknown form.");
            }
            String selectResetMethod = str[1];
            String[] data = selectResetMethod.split("#");
            if (data.length < 2 || data.length > 3) {
                throw new Exception("Reset request of unknown form.");
            }
            // For blade resets the xPort's chassis is looked up first; a known chassis resets
            // through its descriptor, otherwise the handler resets by xPort MAC and blade number.
            if (data[0].equalsIgnoreCase("single")) {
                ChassisDeviceDescriptor cdd = bettyBrowser.getChassisList()
                        .getByChassisSnr(xpHandler.getChassisIDForXPort(data[1]));
                if (cdd != null) {
                    // Integer.valueOf throws NumberFormatException for a non-numeric id, and a
                    // missing third part throws ArrayIndexOutOfBoundsException; both reach the
                    // catch block and show a dialog.
                    cdd.reset(Integer.valueOf(data[2]).intValue());
                } else {
                    xpHandler.resetBlade(Integer.valueOf(data[2]).intValue(), data[1]);
                }
            } else if (data[0].equalsIgnoreCase("all")) {
                ChassisDeviceDescriptor cdd = bettyBrowser.getChassisList()
                        .getByChassisSnr(xpHandler.getChassisIDForXPort(data[1]));
                if (cdd != null) {
                    cdd.reset();
                } else {
                    xpHandler.resetAllBladesOfXPort(data[1]);
                }
            } else if (data[0].equalsIgnoreCase("multi")) {
                ChassisDeviceDescriptor cdd = bettyBrowser.getChassisList()
                        .getByChassisSnr(xpHandler.getChassisIDForXPort(data[1]));
                if (cdd != null) {

                    // Blade ids are separated by ';': "resetmulti#M#1;3" resets blades 1 and 3 one
                    // after the other.
                    String devs[] = data[2].split(";");
                    if (devs != null && devs.length != 0) {
                        for (String devID : devs) {
                            cdd.reset(Integer.valueOf(devID).intValue());
                        }
                    }
                } else {
                    xpHandler.resetBlades(data[2], data[1]);
                }
            } else if (data[0].equalsIgnoreCase("xport")) {
                // resetxport carries only the MAC; the component comes from the handler's local
                // list.
                xpHandler.resetXport(xpHandler.getXPortComponentFromLocalListForMac(data[1]));
            } else {
                throw new Exception("Unknown reset request.");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getFrameForDialog(), "<html><body><p>Could not perform reset request due to following reason: "
                    + "<blockquote>" + ex.getMessage() + "</blockquote></p></body></html>", "Reset failure", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    
    /**
     * Sends a chassis type order over CoLaConnection to the master blade of the chassis. The
     * command is split at '#', with the type name as second and the chassis id as third part, the
     * layout createChassisTypePopup builds; fewer parts return silently. After sending, a
     * background check waits until every blade reports the change, and the user is told to wait
     * before rebooting.
     */
    private void handleChassisType(String cmd) {
        int CONST_IDX_CMD_CHASSIS_TYPE = 1;
        int CONST_IDX_CMD_CHASSIS_ID = 2;
        String[] splitty = cmd.split("#");
        if (splitty.length < 3) {
            return;
        }
        String chassisId = splitty[CONST_IDX_CMD_CHASSIS_ID];

        ChassisDeviceDescriptor cdd = bettyBrowser.getChassisList().getByChassisSnr(chassisId);
        BettyDeviceDescriptor betty = null;
        if (cdd != null) {
            betty = cdd.getMasterBlade();
        }
        if (null == betty) {
            JOptionPane.showMessageDialog(getFrameForDialog(), "For changing chassis type it is necessary to have a blade connected to slot 1!",
                    "No blade 1!", JOptionPane.ERROR_MESSAGE);
            return;
        }
        int CONST_IDX_TYPE_CHASSIS = 1;
        // The type name is split at spaces and its second word is compared below; a name with a
        // single word is rejected with a dialog.
        String[] typeSplit = splitty[CONST_IDX_CMD_CHASSIS_TYPE].split(" ");
        if (typeSplit.length < 2) {
            JOptionPane.showMessageDialog(getFrameForDialog(), "Could not read out chassis type info!",
                    "Chassis type error!", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            //"[%CBR" = trigger for changing chassis type on blade's side
            StringBuilder cbr = new StringBuilder("[%CBR");
            CoLaConnection cola = new CoLaConnection(betty.getIPString());
            // isSip2902 is true when that word equals the literal with its space removed, ignoring
            // case. It puts the digit 0 into the order, otherwise 1, and the same digit appears in
            // the hint text; the flag is also passed to the reboot check.
            boolean isSip2902 = typeSplit[CONST_IDX_TYPE_CHASSIS].equalsIgnoreCase("SIP 2902".replace(" ", ""));
            if (isSip2902) {
                cbr.append(Integer.toString(0));
            } else {
                cbr.append(Integer.toString(1));
            }
            cbr.append("]");
            // A failed connect or a send or read error each end in an error dialog, and a
            // NullPointerException anywhere in the block is caught below; the connection is closed
            // on the send error path and after success.
            if (!cola.connect()) {
                JOptionPane.showMessageDialog(getFrameForDialog(), "Could not set device type! No CoLa connection.",
                        "CoLa problem", JOptionPane.ERROR_MESSAGE);
                return;
            } else {
                try {
                    cola.sendOrder(cbr.toString());
                    cola.readAnswer();
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(getFrameForDialog(),
                            "Could not set device type! Problem with sending command.\n" + ex.getMessage(), "CoLa problem",
                            JOptionPane.ERROR_MESSAGE);
                    cola.disconnect();
                    return;
                }
            }
            cola.disconnect();
            // Started before the hint dialog, which blocks the event thread until dismissed while
            // the check runs on its own thread.
            checkForChassisReboot(this, chassisId, isSip2902);
            JOptionPane.showMessageDialog(getFrameForDialog(),
                    "Please wait about 1 minute before rebooting chassis\n"
                    + "to ensure new chassis information is distributed to all\n"
                    + "blades for more exact device type detection!\n\n"
                    + "You can check this by opening the command terminal and\n"
                    + "typing in [?CBR] for each device.\n"
                    + "When you see {OK ?CBR " + (isSip2902 ? "0" : "1") + "}, "
                    + "this operation was successful.\n\n"
                    + "Or just wait until you're notified...",
                    "Please wait!", JOptionPane.WARNING_MESSAGE);
        } catch (NullPointerException ex) {
            JOptionPane.showMessageDialog(getFrameForDialog(), "Could not set device type! Problem with NULL pointer.",
                    "CoLa problem", JOptionPane.ERROR_MESSAGE);
        }

    }


    /**
     * Runs ChassisRebootRunnable on a new named thread, because its polling loop sleeps between
     * rounds and would otherwise freeze the user interface.
     */
    private void checkForChassisReboot(Component parent, String chassisId, boolean isSip2902) {
        Thread thread = new Thread(
                new ChassisRebootRunnable(parent, chassisId, isSip2902),
                "Check Chassis Rebootable");
        thread.start();

    }
    
    /**
     * Asks one blade for its chassis type with the [?CBR] order and decodes the answer parameter
     * with Integer.decode, so decimal and 0x-prefixed text both work. Returns -1 when the
     * connection fails or any error occurs; after a successful connect the connection is closed in
     * every case.
     */
    private int getChassisTypeInfo(BettyDeviceDescriptor betty) {
        int result = -1;
        final String CBR = "[?CBR]";
        CoLaConnection cola = new CoLaConnection(betty.getIPString());
        if (!cola.connect()) {
            JOptionPane.showMessageDialog(getFrameForDialog(), "Could not set device type! No CoLa connection.",
                    "CoLa problem", JOptionPane.ERROR_MESSAGE);
            return result;
        } else {
            try {
                cola.sendOrder(CBR);
                CoLaAnswer ans = cola.readAnswer();
                result = Integer.decode(ans.param);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(getFrameForDialog(),
                        "Could not set device type! Problem with sending command.\n" + ex.getMessage(), "CoLa problem",
                        JOptionPane.ERROR_MESSAGE);
            } catch (Throwable e) {
                // any other failure leaves the result at -1
            } finally {
                cola.disconnect();
            }
        }
        return result;
    }

    /**
     * Expects IPs after the first '#', separated by ';' as collected by collectPopupInfo: "a;b;"
     * gives a and b, since split drops the trailing empty part. Server settings are read with
     * defaults, edited in a modal dialog, and written back after it closes whether or not they
     * changed.
     */
    private void handleOpenLicenseHack(String cmd) {
        final String section = "[licenseserver]";
        System.err.println(cmd);
        String ips[] = cmd.split("#")[1].split(";");
        String host = (String) GlobalSettings.getValue(section, 
                "licensehost", "localhost");
        int port = (Integer) GlobalSettings.getValue(section, 
                "licenseport", 1111);
        String user = (String) GlobalSettings.getValue(section, 
                "licenseuser", "");
        ThomasLicensePanel p =
                new ThomasLicensePanel(Arrays.asList(ips),
                host,
                port);
        p.setUser(user);
        
        JDialog f = new JDialog(getFrameForDialog(), "License Hack", true);
        f.setContentPane(p);
        f.setSize(600, 400);

        f.setVisible(true);
        //write this back to GlobalSettings
        GlobalSettings.getSection(section).put("licensehost", p.getLicensehost());
        GlobalSettings.getSection(section).put("licenseport", Integer.toString(p.getLicenseport()));
        GlobalSettings.getSection(section).put("licenseuser", p.getUser());
    }
    
        /**
     * Opens the network settings dialog with the entry given after '#'
     * in the command preselected.
     * @param cmd the open command
     */
    private void handleOpenNetworkSettingsDialog(String cmd) {
        // The dialog is non-modal, so the method returns at once with the entry after '#'
        // preselected.
        NetworkSettingsDialog diag = new NetworkSettingsDialog(getFrameForDialog(), false);
        diag.setBettyBrowser(bettyBrowser);
        diag.setSelection(cmd.split("#")[1]);
        diag.setVisible(true);
        
    }

        /**
         * Expects five '#'-separated parts: command, IP, current model, device number and new
         * type, which is the layout createDeviceTypePopup builds as ip#model#number#hex after the
         * command. Other shapes are ignored. Numbers go through Integer.decode, and the new type
         * text is sent unchanged inside the %DTY order.
         */
        private void handleSetDeviceType(String cmd) {
        if (null == cmd) {
            return;
        }
        String[] split = cmd.split("#");
        if (split.length != 5) {
            return;
        }
        
        final int CONST_IDX_IP = 1;
        final int CONST_IDX_TYPE_OLD = 2;
        final int CONST_IDX_NUMBER = 3;
        final int CONST_IDX_TYPE_NEW = 4;
        
        // marks an unrecognized device type
        final int CBRinCOLA = -1;

        //old type
        int deviceType = Integer.decode(split[CONST_IDX_TYPE_OLD]);
        // isTeeBee is false only for the -1 marker, in which case nothing is sent.
        final boolean isTeeBee = CBRinCOLA != deviceType;
        // if the current device type is unrecognized ignore
        if (isTeeBee) {
            int bladeID = Integer.decode(split[CONST_IDX_NUMBER]);
            //if a blade with an ID > 1 is selected
            if (bladeID != 1) {
                //and it is a type that also carries chassis information
                if (deviceType >= 50) {
                    //hint user that actually he could as well select the first one
                    JOptionPane.showMessageDialog(getFrameForDialog(), "Please note that the chassis "
                            + "information for device type auto detection can only be written by Blade 1!",
                            "Chassis info", JOptionPane.INFORMATION_MESSAGE);
                }
            }

            try {
                //construct command for the device
                String dty = "[%DTY " + split[CONST_IDX_TYPE_NEW] + "]";
                //create a connection
                CoLaConnection cola = new CoLaConnection(split[CONST_IDX_IP]);
                //check if connection was successfully created
                if (cola.connect()) {
                    try {
                        //after successful connect send the prepared
                        //command and read the answer
                        cola.sendOrder(dty);
                        cola.readAnswer();
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(getFrameForDialog(), "Could not set device type! Problem with sending command.",
                                "CoLa problem", JOptionPane.ERROR_MESSAGE);
                    }
                    cola.disconnect();//in any case shutdown CoLaConnection to make it available for other operations
                } else {
                    JOptionPane.showMessageDialog(getFrameForDialog(), "Could not set device type! No CoLa connection.",
                            "CoLa problem", JOptionPane.ERROR_MESSAGE);
                }

            } catch (NullPointerException ex) {
                JOptionPane.showMessageDialog(getFrameForDialog(), "Could not set device type! Problem with NULL pointer.",
                        "CoLa problem", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Collects the IP of every TeeBeeTwoDeviceDescriptor in the visible view's selection, type
     * nodes expanded, as "ip1;ip2;" and fires it under the given property name. With no such
     * device the new value equals the old empty text, and PropertyChangeSupport delivers no event
     * for equal non-null values.
     */
    private synchronized void openWindows(String type) {
        List<Object> devices = getShowAsTree() ? 
                getTreeSelection(false) : getListSelection();
        String s = "";
        for (Object dev : devices) {
            if (dev instanceof TeeBeeTwoDeviceDescriptor) {
                TeeBeeTwoDeviceDescriptor bc = (TeeBeeTwoDeviceDescriptor) dev;
                s += bc.getIPString() + ";";
            }
        }
        firePropertyChange(type, "", s);
    }
    
    
    /**
     * One Betty device anywhere in the selection enables all quick buttons, even when other
     * entries are xPorts or SIMs; without one they are all disabled.
     */
    private void enableButtons(List<Object> selection) {
        boolean enabled = false;
        for (Object o : selection) {
            if (o instanceof BettyDeviceDescriptor) {
                enabled = true;
                break;
            }
        }
        setButtonsEnabled(enabled);
    }
    private void setButtonsEnabled(boolean enabled) {
        devSetupButton.setEnabled(enabled);
        stateButton.setEnabled(enabled);
        logButton.setEnabled(enabled);
        webconfButton.setEnabled(enabled);
        wizButton.setEnabled(enabled);
        thresholdBtn.setEnabled(enabled);
        firmwareUploadBtn.setEnabled(enabled);
        colorButton.setEnabled(enabled);
        tsxButton.setEnabled(enabled);
    }
    
    /**
     * Returns the JFrame that directly holds this panel's root pane, or null; with a null owner,
     * JOptionPane and JDialog use a shared hidden owner frame.
     */
    private JFrame getFrameForDialog() {
        Container con = super.getRootPane().getParent();
        JFrame jf = null;
        if (con instanceof JFrame) {
            jf = (JFrame) con;
        }
        return jf;
    }
    
    /**
     * Returns the chassis shared by the Betty devices of the selection, ignoring other entries, or
     * null when two different chassis appear or no Betty device has one. createSIPPopup offers the
     * chassis settings and reset menus only when this is non-null.
     */
    private ChassisDeviceDescriptor findSingleChassis(List<Object> selection) {
        ChassisDeviceDescriptor result = null;
        for (Object device : selection) {
            if (device instanceof BettyDeviceDescriptor) {
                BettyDeviceDescriptor betty = (BettyDeviceDescriptor) device;
                ChassisDeviceDescriptor chassis = betty.getChassis();
                if (result == null) {
                    result = chassis;
                } else if (!result.equals(chassis)) {
                    return null;
                }
            }
        }
        return result;
    }
    /**
     * Count the direct child nodes of a type node. No null checks done
     */
    private int countDevicesForType(DefaultMutableTreeNode typeNode) {
        // The count includes every direct child, so a chassis-type row counts its blades and
        // xPorts alike.
        return typeNode.getChildCount();
    }
    
    
    //////////////////////////////////////////////////////////////////////////
    //
    // Design / Visualization Settings
    //
    //////////////////////////////////////////////////////////////////////////
    
    public void refresh() {
        // Requests an update in addition to the timer ticks; it can be called from any thread,
        // since updateModel only posts work to the event thread.
        updateModel();
    }
    
    /**
     * Sets both view buttons explicitly, then switches the view the same way the buttons do,
     * carrying the selection over.
     */
    public void setShowAsTree(boolean showAsTree) {
        showAsTreeBtn.setSelected(showAsTree);
        showAsListBtn.setSelected(!showAsTree);
        if (showAsTree) {
            showAsTree();
        } else {
            showAsList();
        }
    } 
    public boolean getShowAsTree() {
        return showAsTreeBtn.isSelected();
    }

    /**
     * setSelected on a grouped button deselects the others but fires no action, so nothing is
     * re-sorted here: the tree follows on the next update tick, the list on the next added or
     * changed entry or through updateSorting.
     */
    public void setSortAfter(int btnNumber) {
        switch (btnNumber) {
            case SORT_AFTER_IP ->
                sortAfterIPBtn.setSelected(true);

            case SORT_AFTER_NAME ->
                sortAfterNameBtn.setSelected(true);

            default ->
                sortAfterDevNumbBtn.setSelected(true);

        }
    }

    /**
     * The name button is checked first; when neither name nor IP is selected the result is
     * device-number sorting.
     */
    public int getSortAfter() {
        if (sortAfterNameBtn.isSelected()) {
            return SORT_AFTER_NAME;
        } else if (sortAfterIPBtn.isSelected()) {
            return SORT_AFTER_IP;
        } else {
            return SORT_AFTER_DEVNUMBER;
        }
    }

    public XPortHandler getXPortHandler() {
        return xpHandler;
    }

    public BettyBrowser getBettyBrowser() {
        return bettyBrowser;
    }

    /**
     * Either setter can come last; the handler is created as soon as both browsers are present.
     */
    public void setBettyBrowser(BettyBrowser browser) {
        this.bettyBrowser = browser;
        if (this.xportBrowser != null) {
            initiateXPortHandler();
        }
    }

    public XPortBrowser getXPortBrowser() {
        return xportBrowser;
    }

    public void setXPortBrowser(XPortBrowser browser) {
        this.xportBrowser = browser;
        if (this.bettyBrowser != null) {
            initiateXPortHandler();
        }
    }

    public SIMBrowser getSIMBrowser() {
        return simBrowser;
    }

    /**
     * The USB node appears on the next update once this browser reports itself enabled.
     */
    public void setSIMBrowser(SIMBrowser browser) {
        this.simBrowser = browser;
    }

    /**
     * Keys are "link" plus a two-digit counter in handler order, so the sorted map keeps that
     * order: the first three become link00, link01 and link02. From the hundredth entry on, the
     * keys have three digits and "link100" sorts before "link11".
     */
    public SortedMap<String, String> getXPortChassisAssignments() {
        SortedMap<String, String> map = Collections.synchronizedSortedMap(new TreeMap<>());
        int i = 0;
        for (String s : xpHandler.getAssignmentList()) {
            map.put(String.format("link%02d", i++), s);
        }
        return map;
    }

    /**
     * Bounds of the cell whose toolbar is shown, or null; lets hover events over the same cell
     * leave the toolbar in place instead of rebuilding it.
     */
    private Rectangle toolbarRect = null;

    /**
     * Does nothing when no toolbar is shown; otherwise hides and empties the glass pane and
     * forgets the rectangle.
     */
    private void hideToolbar() {
        if (toolbarRect != null) {
            glassPane.setVisible(false);
            glassPane.removeAll();
            toolbarRect = null;
        }
    }

    /**
     * Objects without a toolbar show nothing, but callers still record the rectangle. The toolbar
     * is placed 8 pixels right of the cell's left edge and 8 pixels above its bottom, overlapping
     * the next row: a cell at (0, 40) with height 30 puts it at (8, 62).
     */
    private void showToolbar(Object userObject, Rectangle rect) {
        Component tools = createDeviceToolbar(userObject);
        if (tools != null) {
            //add tools
            jListANDJTreePanel.setGlassPane(glassPane);
            glassPane.setBounds(jListANDJTreePanel.getBounds());
            glassPane.setVisible(true);
            glassPane.add(tools);
            //find best place for tools
            Dimension size = tools.getPreferredSize();
            tools.setBounds(rect.x + 8, rect.y + rect.height - 8, size.width, size.height);
            //write new layout
            jListANDJTreePanel.invalidate();
            jListANDJTreePanel.validate();
        }
    }

    /**
     * Only TeeBeeTwo, Snu, Twm and Spg descriptors get toolbars; daisy devices, xPorts, SIMs,
     * group and root nodes return null.
     */
    private Component createDeviceToolbar(Object userObject) {
        if (userObject instanceof TeeBeeTwoDeviceDescriptor) {
            return createSIPToolbar((TeeBeeTwoDeviceDescriptor) userObject);
        } else if (userObject instanceof SnuDeviceDescriptor) {
            return createSNUToolbar((SnuDeviceDescriptor) userObject);
        } else if (userObject instanceof TwmDeviceDescriptor) {
            return createTWMToolbar((TwmDeviceDescriptor) userObject);
        } else if (userObject instanceof SpgDeviceDescriptor) {
            return createSPGToolbar((SpgDeviceDescriptor) userObject);
        } else {
            return null;
        }
    }

    private JToolBar createGenericToolbar(String title) {
        JToolBar tb = new JToolBar();
        tb.setBorderPainted(true);
        tb.setFloatable(false);
        tb.setRollover(true);
        if (title != null && !title.isEmpty()) {
            //no title label is added
        }
        return tb;
    }

    /**
     * Buttons mirror the quick buttons for one device with its IP as value. In expert mode, web
     * interface and two terminal buttons are added; the terminals carry "ip:port" and are enabled
     * only where Windows executables can run.
     */
    private Component createSIPToolbar(TeeBeeTwoDeviceDescriptor sip) {
        JToolBar popup = createGenericToolbar(sip.getDeviceName());
        String propertyValue = sip.getIPString();

        boolean osIsWindows = SystemInfo.canRunWindowsExecutables();
        String prefix = "Open ";
        JButton item;

        //put development specific features behind developer mode gate
        if (GlobalSettings.isDeveloperMode()) {
            popup.add(FlexCCUtilities.createButton(prefix + WindowTypes.WindowType.devicesetup.name, "devicesetup", propertyValue,
                    Bicon.Window_DeviceSetup.getIcon(),
                    PopupMenuActionListener));
        }

        popup.add(FlexCCUtilities.createButton(prefix + "Device Configuration", "config", propertyValue, webconf_Icon, PopupMenuActionListener));
        popup.add(FlexCCUtilities.createButton(prefix + "Rig Control", "rigcontrol", propertyValue, rig_Icon, PopupMenuActionListener));
        popup.add(FlexCCUtilities.createButton(prefix + "State Monitor", "state", propertyValue, state_Icon, PopupMenuActionListener));
        popup.add(FlexCCUtilities.createButton(prefix + "Threshold Editor", "threshold", propertyValue, thresh_Icon, PopupMenuActionListener));
        popup.add(FlexCCUtilities.createButton(prefix + "Data Log", "datalog", propertyValue, log_Icon, PopupMenuActionListener));
        if (GlobalSettings.isExpertMode(null)) {
            popup.add(FlexCCUtilities.createButton(prefix + "Color Control", "color", propertyValue, color_Icon, PopupMenuActionListener));
            if (GlobalSettings.isWizardVisible()) {
                popup.add(FlexCCUtilities.createButton(prefix + "Calibration Wizard", "calibwiz", propertyValue, wizIcon, PopupMenuActionListener));
            }
            popup.addSeparator();

            popup.add(FlexCCUtilities.createButton(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
            item = FlexCCUtilities.createButton(prefix + "Command Terminal", "cmdterm", propertyValue.concat(":" + sip.getCmdPortString(BettyDeviceDescriptor.BettyCmdPort.Terminal)), terminal_Icon, PopupMenuActionListener);
            item.setEnabled(osIsWindows);
            popup.add(item);

            item = FlexCCUtilities.createButton(prefix + "Debug Terminal", "dbgterm", propertyValue.concat(":" + sip.getCmdPortString(BettyDeviceDescriptor.BettyCmdPort.TerminalDebug)), terminal_debug_Icon, PopupMenuActionListener);
            item.setEnabled(osIsWindows);
            popup.add(item);
        }
        return popup;
    }

    /**
     * Configuration is always offered; web interface and terminal depend on isGlobalExpertMode, a
     * different check from the SIP toolbar's isExpertMode(null).
     */
    private Component createSNUToolbar(SnuDeviceDescriptor snu) {
        JToolBar popup = createGenericToolbar(snu.getDeviceName());
        String propertyValue = snu.getIPString();

        boolean osIsWindows = SystemInfo.canRunWindowsExecutables();
        String prefix = "Open ";
        JButton item;
        popup.add(FlexCCUtilities.createButton(prefix + "Device Configuration", "config", propertyValue, webconf_Icon, PopupMenuActionListener));

        if (GlobalSettings.isGlobalExpertMode()) {
            popup.add(FlexCCUtilities.createButton(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
            item = FlexCCUtilities.createButton(prefix + "Command Terminal", "cmdterm", propertyValue.concat(":" + snu.getCmdPortString(BettyDeviceDescriptor.BettyCmdPort.Terminal)), terminal_Icon, PopupMenuActionListener);
            item.setEnabled(osIsWindows);
            popup.add(item);
        }
        return popup;

    }

    /**
     * Configuration always, web interface only in global expert mode.
     */
    private Component createTWMToolbar(TwmDeviceDescriptor twm) {
        JToolBar popup = createGenericToolbar(twm.getDeviceName());
        String propertyValue = twm.getIPString();
        String prefix = "Open ";
        popup.add(FlexCCUtilities.createButton(prefix + "Device Configuration", "config", propertyValue, webconf_Icon, PopupMenuActionListener));

        if (GlobalSettings.isGlobalExpertMode()) {
            popup.add(FlexCCUtilities.createButton(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
        }
        return popup;

    }

    /**
     * Returns null outside global expert mode, so SPG cells then show no toolbar.
     */
    private Component createSPGToolbar(SpgDeviceDescriptor spg) {
        JToolBar popup = createGenericToolbar(spg.getDeviceName());
        String propertyValue = spg.getIPString();
        String prefix = "Open ";

        if (!GlobalSettings.isGlobalExpertMode()) {
            return null;
        }
        popup.add(FlexCCUtilities.createButton(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
        return popup;

    }

    /**
     * Hover handler for both views, acting only on events from the view currently shown. A
     * different cell under the mouse replaces the toolbar, the same cell keeps it, and no cell
     * removes it; a mouse exit event hides it when its point lies outside every cell.
     */
    private void maybeShowToolbar(MouseEvent evt) {
        try {
            modelLock.lock();
            if (evt.getSource().equals(DeviceTree) && showAsTreeBtn.isSelected()) {
                TreePath eventPath = DeviceTree.getPathForLocation(evt.getPoint().x, evt.getPoint().y);
                if (eventPath != null) {
                    //get bounds
                    Rectangle rect = DeviceTree.getPathBounds(eventPath);
                    if (!rect.equals(toolbarRect)) {
                        hideToolbar();
                        //get info
                        DefaultMutableTreeNode eventNode = (DefaultMutableTreeNode) eventPath.getLastPathComponent();
                        showToolbar(eventNode.getUserObject(), rect);
                        toolbarRect = rect;
                    } else {
                        //nothing to do
                        //we are still hovering over the same node so
                        //the toolbar needs to remain there
                    }

                } else if (toolbarRect != null) {
                    hideToolbar();
                    toolbarRect = null;
                }
            } else if (evt.getSource().equals(DeviceList) && showAsListBtn.isSelected()) {
                int index = DeviceList.locationToIndex(evt.getPoint());
                Rectangle rect = null;
                Object userObj = null;
                // locationToIndex returns the nearest cell even for points below the last one, so
                // the bounds check confirms the mouse is really inside that cell.
                if (index >= 0 && DeviceList.getCellBounds(index, index).contains(evt.getPoint())) {
                    rect = DeviceList.getCellBounds(index, index);
                    userObj = listModel.get(index);
                }

                if (rect != null) {
                    if (!rect.equals(toolbarRect)) {
                        hideToolbar();
                        showToolbar(userObj, rect);
                        toolbarRect = rect;
                    } else {
                        //do nothing
                    }
                } else if (toolbarRect != null) {
                    hideToolbar();
                    toolbarRect = null;
                }

            }
        } finally {
            modelLock.unlock();
        }
    }

    /**
     * Only the popup-trigger event from the view currently shown is used; the selection change and
     * the menu building run under modelLock like the other selection code.
     */
    private void maybeShowPopup(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            try {//Lock claim
                modelLock.lock();
                if (evt.getSource().equals(DeviceTree) && showAsTreeBtn.isSelected()) {
                    selectTreePopupNode(evt);
                } else if (evt.getSource().equals(DeviceList) && showAsListBtn.isSelected()) {
                    selectListPopupEntry(evt);
                }
            } finally {
                modelLock.unlock();
            }
        }
    }

    /**
     * Right-clicking an unselected entry makes it the only selection; right-clicking a selected
     * one keeps a multiple selection, so the popup acts on all selected entries. Clicking outside
     * every cell clears the selection and shows nothing.
     */
    private void selectListPopupEntry(MouseEvent evt) {
        int index = DeviceList.locationToIndex(evt.getPoint());
        if (index >= 0 && DeviceList.getCellBounds(index, index).contains(evt.getPoint())) {
            int entryType = getEntryType(listModel.get(index));
            if (!DeviceList.isSelectedIndex(index)) {
                DeviceList.setSelectedIndex(index);
                DeviceList.repaint();
            }
            collectPopupInfo(DeviceList, entryType, getListSelection(), evt.getPoint());
        } else {
            DeviceList.clearSelection();
        }

    }

    /**
     * Uses the closest path, so clicks beside or below rows still pick a node. An unselected node
     * replaces the selection unless Ctrl is held, in which case it is added; the popup kind comes
     * from the clicked node while its items act on the whole expanded selection.
     */
    private synchronized void selectTreePopupNode(MouseEvent evt) {
        // Select the menu node before showing the popup

        TreePath eventPath = DeviceTree.getClosestPathForLocation(evt.getPoint().x, evt.getPoint().y);
        if (eventPath != null) {
            DefaultMutableTreeNode eventNode = (DefaultMutableTreeNode) eventPath.getLastPathComponent();
            int nodeType = getEntryType(eventNode.getUserObject());
            //check if this new Node really needs to be selected
            if (!DeviceTree.getSelectionModel().isPathSelected(eventPath)) {
                if (!evt.isControlDown()) {
                    DeviceTree.setSelectionPath(eventPath);
                } else {
                    DeviceTree.addSelectionPath(eventPath);
                }
                DeviceTree.repaint();
            }
            collectPopupInfo(DeviceTree, nodeType, getTreeSelection(false), evt.getPoint());
        } else {
            DeviceTree.getSelectionModel().clearSelection();

        }

    }

    /**
     * Classifies a list entry or tree user object; selection filtering and popup choice both
     * depend on it. Type nodes are classified by substrings of their label, so a new label text
     * changes which popup its group gets.
     */
    private int getEntryType(Object userObj) {
        // The specific Betty subclasses are tested first, and NODE_TYPE_BETTY is only the fallback
        // for any other BettyDeviceDescriptor.
        if (userObj instanceof BettyDeviceDescriptor) {  //1.entry is a SIP/3WM/SPG/SNU itself
            if (userObj instanceof SnuDeviceDescriptor) {    //is a SNU
                return NODE_TYPE_SNU;
            } else if (userObj instanceof TeeBeeTwoDeviceDescriptor) {
                return NODE_TYPE_SIP;
            } else if (userObj instanceof TwmDeviceDescriptor) {
                return NODE_TYPE_3WM;
            } else if (userObj instanceof SpgDeviceDescriptor) {
                return NODE_TYPE_SPG;
            } else {
                return NODE_TYPE_BETTY;   //unsupported Betty device
            }

        } else if (userObj instanceof ChassisDeviceDescriptor) {    //2.entry is a chassis
            return NODE_TYPE_CHASSIS;

        } else if (userObj instanceof ComparableDaisyDeviceDescriptor) {   //3.entry is a daisy device
            return NODE_TYPE_DAISY_DEVICE;
        } else if (userObj instanceof XPortComponent) {     //4.entry is an XPort 
            return NODE_TYPE_XPORT;
        } else if (userObj instanceof SIMComponent) {
            return NODE_TYPE_SIM;
        } else if (userObj instanceof DeviceType) {
            DeviceType type = (DeviceType) userObj;
            // "SIP2900 Reset" must be tested before "SIP", because it also contains "SIP" and would
            // otherwise get NODE_TYPE_SIP.
            if (type.info.contains("SIP2900 Reset")) {
                return NODE_TYPE_UNKNOWN;
            } else if (type.info.contains("SIM")) {
                return NODE_TYPE_SIM;
            } else if (type.info.contains("SIP")) {
                return NODE_TYPE_SIP;
            } else if (type.info.contains("SNU")) { //is a SNU
                return NODE_TYPE_SNU;
            } else if (type.info.contains("3WM")) {
                return NODE_TYPE_3WM;
            } else if (type.info.contains("SPG")) {
                return NODE_TYPE_SPG;
            } else {
                return NODE_TYPE_UNKNOWN;
            }
        } else {
            return NODE_TYPE_UNKNOWN;
        }

    }

    /**
     * Builds the popup title and the value passed to the menu items, then opens the popup for
     * entryType. One entry: the value is its IP, its parent's IP, its MAC or its SIM id, and the
     * title a readable name. Several entries: the value lists distinct IPs, or SIM ids, as "a;b;",
     * the title is the entry count, and the type object becomes the group of the first Betty
     * device.
     */
    private void collectPopupInfo(Component invoker, int entryType, List<Object> selection, Point point) {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        //the devices-specific code will put ';' after every IP entry in this empty string
        String propertyValue = "";
        String popupTitle = "";
        Object singleSelectedObj = null;

        if (selection.size() == 1) {
            Object s = selection.get(0);
            if (s instanceof BettyDeviceDescriptor) {  //1.entry is a SIP/3WM/SPG/SNU itself
                BettyDeviceDescriptor bc = (BettyDeviceDescriptor) s;
                String name = bc.getBettyExtra("devicename");
                propertyValue = bc.getIPString();
                if (name != null) {
                    popupTitle = name;
                } else {
                    popupTitle = propertyValue;
                }

            } else if (s instanceof ComparableDaisyDeviceDescriptor) {   //2.entry is a daisy device
                ComparableDaisyDeviceDescriptor daisy = (ComparableDaisyDeviceDescriptor) s;
                // A daisy device's popup acts on the device it hangs on, so the value is the
                // parent's IP.
                String name = daisy.parentSipName;
                propertyValue = daisy.parentSipIP;
                popupTitle = name;
            } else if (s instanceof XPortComponent) {     //3.entry is an XPort 
                //this does neither require IP nor port argument
                XPortComponent xport = (XPortComponent) s;
                String name = "SIP2900 Reset: " + xport.getMACString();
                propertyValue = xport.getMACString();
                popupTitle = name;
            } else if (s instanceof SIMComponent) {
                SIMComponent sim = (SIMComponent) s;
                propertyValue = String.valueOf(sim.getDeviceID());
                popupTitle = "ID: " + propertyValue;
            }
            singleSelectedObj = s;
        } else {    //multiple selection
            //I. there might be a parent like a standalone SIP and its daisies are selected
            //II. there might be daisy devices of different parent devices like SIPs, only one of them     
            List<String> allIps = new LinkedList<>();   //fast check if we already put this device IP into the list
            for (Object obj : selection) {
                // Betty entries are taken for every Betty-related kind, chassis included, and each
                // IP is added once.
                if (obj instanceof BettyDeviceDescriptor && (entryType == NODE_TYPE_SIP || entryType == NODE_TYPE_CHASSIS || entryType == NODE_TYPE_SNU || entryType == NODE_TYPE_3WM || entryType == NODE_TYPE_SPG || entryType == NODE_TYPE_BETTY)) {
                    BettyDeviceDescriptor bc = (BettyDeviceDescriptor) obj;
                    if (singleSelectedObj == null) {
                        // Only the first Betty device's group becomes the type object, which the
                        // device type, chassis and reset menus then use.
                        singleSelectedObj = getTypeNode(getNetNode(bc.getInterfaceAdr()), bc).getUserObject();
                    }
                    String ip = bc.getIPString();

                    if (!allIps.contains(ip)) {
                        allIps.add(ip);
                        propertyValue = propertyValue.concat(ip + ";");
                    }

                } else if (obj instanceof ComparableDaisyDeviceDescriptor && entryType == NODE_TYPE_DAISY_DEVICE) {   //2.entry is a daisy device
                    ComparableDaisyDeviceDescriptor daisy = (ComparableDaisyDeviceDescriptor) obj;
                    String ip = daisy.parentSipIP;

                    if (!allIps.contains(ip)) {
                        allIps.add(ip);
                        propertyValue = propertyValue.concat(ip + ";");
                    }
                } else if (obj instanceof XPortComponent && entryType == NODE_TYPE_XPORT) {     //3.entry is an XPort
                    return; //we don't support MULTIPLE setting of xport resets here
                } else if (obj instanceof SIMComponent && entryType == NODE_TYPE_SIM) {   //4. entry is a SIM
                    SIMComponent sim = (SIMComponent) obj;
                    propertyValue = propertyValue.concat(String.valueOf(sim.getDeviceID()) + ";");
                }
            }
            // The title counts all selected entries, even when several daisy devices share one
            // parent and the value holds a single IP.
            popupTitle = selection.size() + " Devices";
        }

        // NODE_TYPE_CHASSIS shares the SIP popup. NODE_TYPE_UNKNOWN and NODE_TYPE_BETTY open
        // nothing.
        switch (entryType) {
            case NODE_TYPE_SIP, NODE_TYPE_CHASSIS ->
                createSIPPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj, selection);
            case NODE_TYPE_DAISY_DEVICE ->
                createDaisyPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
            case NODE_TYPE_SNU ->
                createSNUPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
            case NODE_TYPE_3WM ->
                create3WMPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
            case NODE_TYPE_SPG ->
                createSPGPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
            // For an xPort the single selected object is the xPort itself; several selected xPorts
            // returned above without a popup.
            case NODE_TYPE_XPORT ->
                createXportPopup(invoker, point, (XPortComponent) singleSelectedObj);
            case NODE_TYPE_SIM ->
                createSIMPopup(invoker, popupTitle, propertyValue, point);
            default -> {
            }
        }
    }
	
	/**
	 * Builds the full SIP popup. Entries depend on the manufacturing, developer, expert, wizard
	 * and firmware settings and other feature switches read at the time of the click. Items carry
	 * propertyValue, so with several devices each command receives all their IPs. Chassis items
	 * need all Betty devices to share one chassis and a known type object, and the menu opens 32
	 * pixels above the click.
	 */
	private void createSIPPopup(Component invoker, String popupTitle, String propertyValue, Point point, Object type, List<Object> selection)
	{
		JPopupMenu popup = new JPopupMenu();
		JMenuItem title = new JMenuItem(popupTitle);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		String prefix = "Open ";
		boolean osIsWindows = SystemInfo.canRunWindowsExecutables();
		boolean expert = GlobalSettings.isGlobalExpertMode();

		if(GlobalSettings.isManufacturingMode())
		{
			createDeviceTypePopup(popup, type);
			
			popup.add(FlexCCUtilities.createMenu(prefix+"License Hack", "licensehack", propertyValue,	state_Icon, PopupMenuActionListener));
		}

		if(GlobalSettings.isDeveloperMode())
			popup.add(FlexCCUtilities.createMenu(prefix+WindowTypes.WindowType.devicesetup.name, "devicesetup", propertyValue, Bicon.Window_DeviceSetup.getIcon(), PopupMenuActionListener));

		popup.add(FlexCCUtilities.createMenu(prefix+"Device Configuration",		"config", propertyValue, webconf_Icon, PopupMenuActionListener));
		popup.add(FlexCCUtilities.createMenu(prefix+"Rig Control",						"rigcontrol", propertyValue, rig_Icon, PopupMenuActionListener));
		popup.add(FlexCCUtilities.createMenu(prefix+"State Monitor", "state", propertyValue, state_Icon, PopupMenuActionListener));
		popup.add(FlexCCUtilities.createMenu(prefix+"Threshold Editor",	"threshold", propertyValue, thresh_Icon, PopupMenuActionListener));
		popup.add(FlexCCUtilities.createMenu(prefix+"Data Log",	"datalog", propertyValue, log_Icon, PopupMenuActionListener));
		
		if(expert)
			popup.add(FlexCCUtilities.createMenu(prefix+"Color Control", "color", propertyValue, color_Icon, PopupMenuActionListener));
		
		if(GlobalSettings.isWizardVisible())
			popup.add(FlexCCUtilities.createMenu(prefix+"Calibration Wizard", "calibwiz", propertyValue, wizIcon, PopupMenuActionListener));

		//
		// IntelleCal PC menu only if one sip selected
		//
		boolean separatoradded = false;
		// This entry needs exactly one selected device and casts the dialog frame to TB2_Browser,
		// so the panel must sit directly in that frame.
		if(GlobalSettings.isIntelleCalVisible() && selection.size() == 1)
		{
			if(! separatoradded)
			{ popup.addSeparator();separatoradded = true; }
			popup.add(IntelleCalMenuHandler.instance().getIntelleCalPcMenu((TB2_Browser)getFrameForDialog(), (BettyDeviceDescriptor)selection.get(0)));
		}
		
		// separatoradded makes sure only one separator precedes the first of the optional groups
		// that follow.
		if(GlobalSettings.isIntelleCalVisible())
		{
			if(! separatoradded)
			{ popup.addSeparator();separatoradded = true; }
			JMenu icam = new JMenu("SelteVan...");
			icam.add(FlexCCUtilities.createMenu(prefix+WindowTypes.WindowType.icammetawizard.name, "icammetawizard", propertyValue, null, PopupMenuActionListener));
			popup.add(icam);
		}
		
		
		// For one SIP a GeoCorrectMenu is always added, holding the viewer item only when that SIP
		// is a corrector and expert mode is on. For several devices the viewer item is added
		// directly when every SIP in the selection is a corrector and expert mode is on.
		if(GlobalSettings.isShowDynamicLut())						
		{
			JMenuItem dlut = FlexCCUtilities.createMenu(prefix+"Dynamic Lut Viewer", "openDynLut", propertyValue, Bicon.Window_DynamicLut.getIcon(), PopupMenuActionListener);
			if(selection.size() == 1)
			{
				if(selection.get(0) instanceof TeeBeeTwoDeviceDescriptor)
				{
					TeeBeeTwoDeviceDescriptor sip = (TeeBeeTwoDeviceDescriptor)selection.get(0);
					// The geocorrect menu is anchored a third of the way across the scroll pane,
					// at its top.
					Point pos = new Point(ScrollPane.getWidth()/3, ScrollPane.getY());
					GeoCorrectMenu geo = new GeoCorrectMenu(getFrameForDialog(), sip, pos);

					if(sip.getGeoMode().isCorrector() && expert)
						geo.add(dlut);
					if(! separatoradded)
					{ popup.addSeparator();separatoradded = true; }
					popup.add(geo);
				}
			}
			else
			{
				if(containsOnlyGeoSips(selection) && expert)
				{
					if(! separatoradded)
					{ popup.addSeparator();separatoradded = true; }
					
					popup.add(dlut);
				}
			}
		}
      
		if(expert)
		{
			popup.addSeparator();

			popup.add(FlexCCUtilities.createMenu(prefix+"Web Interface",		"webif", propertyValue, inet_Icon, PopupMenuActionListener));
			
			// The terminal items append ':' and the port of the first selected entry to the value;
			// the cast expects that entry to be a TeeBeeTwoDeviceDescriptor.
			TeeBeeTwoDeviceDescriptor tmp = ((TeeBeeTwoDeviceDescriptor)selection.get(0));
			JMenuItem item7 = FlexCCUtilities.createMenu(prefix+"Command Terminal", "cmdterm",  propertyValue.concat(":"+tmp.getCmdPortString(BettyDeviceDescriptor.BettyCmdPort.Terminal)), terminal_Icon, PopupMenuActionListener);
			item7.setEnabled(osIsWindows);		popup.add(item7);
			
			item7 = FlexCCUtilities.createMenu(prefix+"Debug Terminal",	"dbgterm", propertyValue.concat(":"+tmp.getCmdPortString(BettyDeviceDescriptor.BettyCmdPort.TerminalDebug)), terminal_debug_Icon, PopupMenuActionListener);
			item7.setEnabled(osIsWindows);		popup.add(item7);
		}

		popup.addSeparator();

		JMenu toolz = new JMenu("Tools..."); toolz.setIcon(Bicon.MenuTools.getIcon());
		toolz.add(FlexCCUtilities.createMenu(prefix+"UDP Metadata", "udpmeta", propertyValue, udpMetadataViewer_Icon, PopupMenuActionListener));
		toolz.add(FlexCCUtilities.createMenu(prefix+"Calibration Tweaker",	"openCalibTweak", propertyValue, tweakerIcon, PopupMenuActionListener));
		JMenuItem item8 = FlexCCUtilities.createMenu(prefix+"Image Upload",	"imgupload", propertyValue, imageUpload_Icon, PopupMenuActionListener);
		item8.setEnabled(osIsWindows);	toolz.add(item8);
		popup.add(toolz);

		JMenu system = new JMenu("System..."); system.setIcon(Bicon.MenuSystem.getIcon());
		system.add(FlexCCUtilities.createMenu(prefix+"System Log",	"syslog", propertyValue, logViewer_Icon, PopupMenuActionListener));

		if(GlobalSettings.isDeveloperMode() || GlobalSettings.isSysDumpEnabled())
			system.add(createStatusDumpItem(selection));

		// Chassis settings replace the plain network settings item when the selection shares one
		// chassis; the reset and assign menus additionally need a chassis whose canReset is true.
		ChassisDeviceDescriptor chassis = findSingleChassis(selection);
		if (type != null && chassis != null)
			createChassisInfoItem(system, type);
		else
			system.add(FlexCCUtilities.createMenu(prefix+"Network Settings",		"networksettings", propertyValue, sip2x00NetSetIcon, PopupMenuActionListener));

		if (type != null && chassis != null && chassis.canReset())
		{ // if chassis supports reset, the Assign to SIP menu is available
			createSIPAssignToMenu(system, type);
		}
		popup.add(system);

		if(GlobalSettings.isFirmwareUploadVisible())
		{
			popup.addSeparator();
			popup.add(FlexCCUtilities.createMenu(prefix+"Firmware Upload", "firmwareupload", propertyValue, firmwareUpload_Icon, PopupMenuActionListener));
		}
		
		popup.addSeparator();
		
		// The activation menu gets the whole selection, while its deploy action uses the browser.
		popup.add(createActivationMenu(selection));

		popup.show(invoker, point.x,point.y-32);
	}

	/**
	 * The actions are created per popup, so each captures the selection at the time of the click.
	 */
	private JMenu createActivationMenu(List<Object> selection) 
	{
		JMenu menu = new JMenu("Activation");
		menu.setIcon(Bicon.Window_ControlCenter.getIcon());

		menu.add(new ActivationSelectionAction(selection));
		menu.add(new ActivationDeployAction(bettyBrowser));
		menu.add(new ActivationPortalAction());
		menu.add(new ActivationViewerAction(selection));

		return menu;
	}

	/**
	 * Resolves a chassis id from a device carrying one, a chassis descriptor, a chassis type, or a
	 * type label starting with the prefix tested below, taking the part after its first '#'. Any
	 * other object adds nothing.
	 */
	private void createChassisInfoItem(JComponent comp, Object type) 
	{
		String chassisID;

		if (type instanceof BettyDeviceDescriptor && ((BettyDeviceDescriptor)type).getChassisID() != null) 
		{
			chassisID = ((BettyDeviceDescriptor)type).getChassisID();
		}
		else if (type instanceof ChassisDeviceDescriptor)
		{
			chassisID = ((ChassisDeviceDescriptor)type).getChassisSnr();
		}
		else if (type instanceof ChassisDeviceType)
		{
			chassisID = ((ChassisDeviceType)type).descriptor.getChassisSnr();
		}
		else if (type instanceof DeviceType)
		{
			if(((DeviceType) type).info.startsWith("3FLEX SIP290"))
			{
				chassisID = ((DeviceType) type).info.split("#")[1];
			}
			else
			{
				return;
			}
		}
		else
		{
			return;
		}
		comp.add(FlexCCUtilities.createMenu("Open Chassis Settings", "chassissettings", 
		        chassisID, sip2900ChassSetIcon, PopupMenuActionListener));
	}
	
	/**
	 * Offers switching a chassis between the two models compared below. The name is cut at its
	 * first '_' and split at spaces, and its second word is the current model: "P M_x" gives "M".
	 * The item's label is the other model, and its value is the name part plus '#' and the chassis
	 * id when one is given; without an id, handleChassisType finds too few parts and does nothing.
	 */
	private JMenu createChassisTypePopup(Object type, String chassisId)
	{
		int CONST_IDX_CHASSIS_NAME = 0;
		int CONST_IDX_CHASSIS_TYPE = 1;

		JMenu chassisType = new JMenu("Set Chassis Type");
		chassisType.setIcon(state_Icon);
		
		JMenuItem notAvailable = new JMenuItem(" - not available - ");
		notAvailable.setEnabled(false);
		String devName;
		if(type instanceof DeviceType)
		{
			DeviceType devType = (DeviceType)type;
			devName = devType.info;
		}
		else if(type instanceof TeeBeeTwoDeviceDescriptor)
		{
			TeeBeeTwoDeviceDescriptor devType = (TeeBeeTwoDeviceDescriptor)type;
			devName = devType.getDeviceModelString();
		}
		else
		{
			chassisType.add(notAvailable);
			return chassisType;
		}
		String[] chassis = devName.split("_");
		
		if(null == chassis)
		{
			chassisType.add(notAvailable);
			return chassisType;
		}
		String[] splitty = chassis[CONST_IDX_CHASSIS_NAME].split(" ");
		if(null == splitty || splitty.length < (CONST_IDX_CHASSIS_TYPE + 1))
		{
			// A name without a space shows an error dialog while the menu is being built and
			// leaves only the disabled entry.
			JOptionPane.showMessageDialog(getFrameForDialog(), "Could not read chassis type info!", "Chassis type read error", JOptionPane.ERROR_MESSAGE);
			chassisType.add(notAvailable);
			return chassisType;
		}
		
		String newChassisType = "";
		if(splitty[CONST_IDX_CHASSIS_TYPE].equalsIgnoreCase("SIP 2900".replace(" ", "")))
			newChassisType = "SIP 2902";
		else if(splitty[CONST_IDX_CHASSIS_TYPE].equalsIgnoreCase("SIP 2902".replace(" ", "")))
			newChassisType = "SIP 2900";
		if(newChassisType.isEmpty()) 
		{ chassisType.add(notAvailable); }
		else
		{
			StringBuilder typeInfo = new StringBuilder(chassis[CONST_IDX_CHASSIS_NAME]);
			if (chassisId != null) {
			  typeInfo.append("#");
			  typeInfo.append(chassisId);
			}
			chassisType.add(FlexCCUtilities.createMenu(newChassisType, "chassistypesettings", typeInfo.toString(), state_Icon, PopupMenuActionListener));
		}

		return chassisType;
	}

	/**
	 * Creates the "Assign to" popup menu
	 * @param popup The popup menu to add this menu
	 * @param type The selected Device Type
	 */
	
	private void createSIPAssignToMenu(JMenu popup, Object type) 
	{
		int nodeType = NODE_TYPE_SIP;
		String chassisID;

		if (type instanceof BettyDeviceDescriptor && ((BettyDeviceDescriptor)type).getChassisID() != null) 
		{
			chassisID = ((BettyDeviceDescriptor)type).getChassisID();
		}
		else if (type instanceof ChassisDeviceDescriptor)
		{
			chassisID = ((ChassisDeviceDescriptor)type).getChassisSnr();
			nodeType = NODE_TYPE_CHASSIS;
		}
		else if (type instanceof ChassisDeviceType)
		{
			chassisID = ((ChassisDeviceType)type).descriptor.getChassisSnr();
			nodeType = NODE_TYPE_CHASSIS;
		}
		else if (type instanceof DeviceType)
		{
			if(((DeviceType) type).info.startsWith("3FLEX SIP290"))
			{
				// The id is parsed as in createChassisInfoItem. The node type depends on where the
				// id came from: NODE_TYPE_DEVICETYPE for parsed type info, NODE_TYPE_CHASSIS for
				// chassis descriptors, and NODE_TYPE_SIP for device descriptors that carry a
				// chassis id.
				chassisID = ((DeviceType) type).info.split("#")[1];
				nodeType = NODE_TYPE_DEVICETYPE;
			}
			else
			{
				return;
			}
		}
		else
		{
			return;
		}

		popup.addSeparator();

		createResetMenus(popup, nodeType, chassisID, null, type);

		popup.addSeparator();

		JMenu assignTo = new JMenu("Assign to");
		assignTo.setIcon(sip2900ResetSmall);

		// The header shows the currently assigned xPort with a connected or disconnected icon, or
		// "Unassigned".
		String assignedXPort = xpHandler.getXPortForChassisID(chassisID);
		ImageIcon tmp = null;
		String titleString;

		if(assignedXPort != null) 
		{
			//check if the assigned xport is connected
			if (xpHandler.isXPortActive(assignedXPort)) 
			{
				tmp = connIconSmall;
			} 
			else 
			{
				tmp = disconnIconSmall;
			}
			titleString = "Assigned to: "+assignedXPort;			
		} 
		else 
		{
			titleString = "Unassigned";		
		}	

		JMenuItem title = new JMenuItem(titleString, tmp);
		title.setDisabledIcon(tmp);
		title.setEnabled(false);
		assignTo.add(title);

		assignTo.addSeparator();

		// now get the list of all xports and create menu items for them
		LinkedList<XPortComponent> xports = xpHandler.getAvailableXPorts();
		if (xports.isEmpty() == false) 
		{
			ButtonGroup bg = new ButtonGroup();
			// Every available xPort becomes a grouped check item. The assigned one is pre-selected
			// and built with an empty command name; the others carry "mac#chassis" for
			// assignChassisToXPort.
			for(XPortComponent xpMac : xports) 
			{
				JCheckBoxMenuItem jbm;
				if(!xpMac.getMACString().equalsIgnoreCase(assignedXPort))
				jbm = FlexCCUtilities.createCheckBoxMenu(xpMac.getMACString(), "assignTo", xpMac.getMACString() + "#" + chassisID, xPortIconSmall, PopupMenuActionListener);
				else 
				{
					jbm = FlexCCUtilities.createCheckBoxMenu(xpMac.getMACString(), "", chassisID, xPortIconSmall, PopupMenuActionListener);
					jbm.setSelected(true);	// mark the currently assigned xport
				}
				bg.add(jbm);
				assignTo.add(jbm);
			}
			assignTo.addSeparator();
		}

		// None unassigns the chassis by its id through removeAssignment.
		assignTo.add(FlexCCUtilities.createMenu("None", "removeChassis",
						        String.valueOf(chassisID), null, PopupMenuActionListener));		
		popup.add(assignTo);
	}

  /**
   * Adds reset items for a chassis. The chassis is found from chassisID when that chassis is
   * assigned to an xPort, or through xportMac when that xPort is assigned, and the reset commands
   * then carry the xPort MAC. Without an assignment the items are shown disabled; with one, they
   * are enabled only while the xPort is active, except Open Reset Control.
   */
  private void createResetMenus(JComponent popup, int compType, String chassisID,
                                String xportMac, Object type)
  {
      // Only the component types NODE_TYPE_SIP, NODE_TYPE_DEVICETYPE, NODE_TYPE_CHASSIS and
      // NODE_TYPE_XPORT get reset entries; any other type returns here and adds nothing to the
      // popup.
      switch(compType)
      {
        case NODE_TYPE_SIP:
        case NODE_TYPE_DEVICETYPE:
        case NODE_TYPE_CHASSIS:
        case NODE_TYPE_XPORT:
          break;
        default:
          return;
      }


      boolean                                                                             isAssigned = false;
      ChassisDeviceDescriptor  cdd = null;

      // An assigned chassis that is missing from the chassis list, or has no reset device, adds
      // nothing at all.
      if (   (chassisID != null)
          && (xpHandler.isChassisAssigned(chassisID)))
      {
        isAssigned = true;

        cdd = bettyBrowser.getChassisList().getByChassisSnr(chassisID);

        if (cdd != null)
        {
          if (cdd.getResetDevice() != null)
          {
            xportMac = cdd.getResetDevice().getMACString();
          }
          else
          {
            return;
          }
        }
        else
        {
          // We had a chassis, so reset cannot work with no Chassis connected
          return;
        }
      }
      else if (   (xportMac != null)
               && (xpHandler.isXPortAssigned(xportMac)))
      {
        isAssigned = true;

        chassisID = xpHandler.getChassisIDForXPort(xportMac);

        cdd = bettyBrowser.getChassisList().getByChassisSnr(chassisID);
      }

      String                                                                          resetTxt = "Reset";
      String                                                                          resetMeTxt = resetTxt + " This Device";
      String                                                                          resetAllTxt = resetTxt + " All Devices";
      String                                                                          openResetCtrlTxt = "Open Reset Control";

      if (isAssigned == false)
      {
        if (compType == NODE_TYPE_SIP)
        {
          JMenuItem                                                                   resetMe = new JMenuItem(resetMeTxt,resetOne_Icon);
          resetMe.setEnabled(false);
          popup.add(resetMe);
        }
        JMenuItem                                                                   resetAll = new JMenuItem(resetAllTxt,resetAll_Icon);
        resetAll.setEnabled(false);
        JMenuItem                                                                   reset = new JMenuItem(resetTxt,resetMenu_Icon);
        reset.setEnabled(false);
        JMenuItem                                                                   openResetCtrl = new JMenuItem(openResetCtrlTxt,resetControl_Icon);
        openResetCtrl.setEnabled(false);
        popup.add(resetAll);
        popup.add(reset);
        popup.add(openResetCtrl);
        
      }
      else
      {
        boolean                                                                     xPortConnected = xpHandler.isXPortActive(xportMac);

        if (compType == NODE_TYPE_SIP)
        {
          // Only NODE_TYPE_SIP gets a single-device reset, and the cast assumes that for it the
          // passed object is a BettyDeviceDescriptor. The property value is "mac#deviceNumber", for
          // example "…#3" for device 3.
          JMenuItem                                                                   resetMe = FlexCCUtilities.createMenu(resetMeTxt, "resetsingle",xportMac + "#" + String.valueOf(((BettyDeviceDescriptor) type).getDeviceNumber()),resetOne_Icon,PopupMenuActionListener);
          resetMe.setEnabled(xPortConnected);
          popup.add(resetMe);
        }

        JMenuItem                                                                   resetAll = FlexCCUtilities.createMenu(resetAllTxt,"resetall",xportMac + "#" + String.valueOf(chassisID), resetAll_Icon,PopupMenuActionListener);
        resetAll.setEnabled(xPortConnected);
        popup.add(resetAll);

        JMenu                                                                       reset = new JMenu(resetTxt);
        reset.setIcon(resetMenu_Icon);
        ImageIcon                                                                   tmp;

        if (cdd == null)
        {
          JMenuItem                                                                   none = new JMenuItem("<none>");
          none.setEnabled(false);
          reset.add(none);
        }
        else
        {
          BettyDeviceDescriptor                                                       bdd;

          // One item per slot from 1 to getSlotNum: an occupied slot shows the blade name with the
          // connected icon, an empty one "Device n" with the disconnected icon. Each resets its
          // slot through "resetsingle" with the value "mac#slot".
          for (int devID = 1; devID <= cdd.getSlotNum(); devID++)
          {
            bdd = cdd.getBladeById(devID);

            String bladeTxt = "Device " + GuiUtils.getHumanReadableNumber(devID);

            if (bdd == null)
            {
              tmp = disconnIconSmall;
            }
            else
            {
              String bladeName = bdd.getDeviceName();
              bladeTxt = bladeName;
              tmp = connIconSmall;
            }

            JMenuItem                                                                   bladeMen = FlexCCUtilities.createMenu(bladeTxt, "resetsingle", xportMac + "#" + String.valueOf(devID),tmp,PopupMenuActionListener);

            reset.add(bladeMen);
          }
        }

        reset.setEnabled(xPortConnected);
        popup.add(reset);

        // Open Reset Control stays enabled even when the xPort is inactive; its value is
        // "mac#chassis", the shape handleOpenResetCtrl expects.
        JMenuItem                                                                   openResetCtrl = FlexCCUtilities.createMenu(openResetCtrlTxt,"openResetCtrl",xportMac + "#" + chassisID,resetControl_Icon,PopupMenuActionListener);
        popup.add(openResetCtrl);
      }
  }

  /**
   * Shows a popup only for a daisy device whose parent's device kind is matched below; for any
   * other kind nothing is shown. With several daisy devices selected the type object is null, so
   * the call is logged and no popup appears.
   */
  private void createDaisyPopup(Component invoker, String popupTitle,String propertyValue, Point point, Object type)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    JMenuItem                                                                     title = new JMenuItem(popupTitle);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();
    String                                                                        prefix = "Open ";
    boolean                                                                       showPopup = false;

    if ((type instanceof ComparableDaisyDeviceDescriptor) == false)
    {
      System.err.println("createDaisyPopup: incompatible object");
      return;
    }
    ComparableDaisyDeviceDescriptor daisy = (ComparableDaisyDeviceDescriptor) type;

    switch(daisy.device.getBettyDevice().getDeviceKind())
    {
      case 4:
        popup.add(FlexCCUtilities.createMenu(prefix + "Rig Control","rigcontrol",propertyValue,rig_Icon,PopupMenuActionListener));
        showPopup = true;
        break;
    }

    if (showPopup)
      popup.show(invoker, point.x, point.y - 32);
  }

  /**
   * Web interface always, configuration only in developer mode, and the terminal in global expert
   * mode with the fixed ":2222" suffix (the text of propertyCmdTermSnuPort), enabled only where
   * Windows executables can run.
   */
  private void createSNUPopup(Component invoker, String popupTitle,String propertyValue, Point point, Object type)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    JMenuItem                                                                     title = new JMenuItem(popupTitle);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();
    String                                                                        prefix = "Open ";
    boolean                                                                       osIsWindows = SystemInfo.canRunWindowsExecutables();
    boolean                                                                       expert = GlobalSettings.isGlobalExpertMode();
    boolean                                                                       developer = GlobalSettings.isDeveloperMode();

    if (developer)
    {
      popup.add(FlexCCUtilities.createMenu(prefix + "Device Configuration","config",propertyValue,webconf_Icon,PopupMenuActionListener));
    }
    popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface","webif",propertyValue,inet_Icon,PopupMenuActionListener));
    if (expert)
    {
      JMenuItem                                                                   item2 = FlexCCUtilities.createMenu(prefix + "Command Terminal","cmdterm",propertyValue.concat(":2222"),terminal_Icon,PopupMenuActionListener);
      item2.setEnabled(osIsWindows);
      popup.add(item2);
    }
    popup.show(invoker, point.x, point.y - 32);
  }

  /**
   * Configuration and web interface without mode checks; the value may list several IPs.
   */
  private void create3WMPopup(Component invoker, String popupTitle,String propertyValue, Point point, Object type)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    JMenuItem                                                                     title = new JMenuItem(popupTitle);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();
    String                                                                        prefix = "Open ";
    SystemInfo.canRunWindowsExecutables();
    popup.add(FlexCCUtilities.createMenu(prefix + "Device Configuration","config",propertyValue,webconf_Icon,PopupMenuActionListener));
    popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface","webif",propertyValue,inet_Icon,PopupMenuActionListener));
    popup.show(invoker, point.x, point.y - 32);
  }

  /**
   * Only the web interface is offered.
   */
  private void createSPGPopup(Component invoker, String popupTitle,String propertyValue, Point point, Object type)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    JMenuItem                                                                     title = new JMenuItem(popupTitle);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();
    String                                                                        prefix = "Open ";
    SystemInfo.canRunWindowsExecutables();
    popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface","webif",propertyValue,inet_Icon,PopupMenuActionListener));
    popup.show(invoker, point.x, point.y - 32);
  }

  /**
   * The header states the chassis the xPort descriptor reports, while the check marks below use
   * the handler's assignment. Then come reset items found through the MAC, an assign submenu of
   * available chassis with "mac#snr" values plus None, a direct xPort reset, the network settings
   * and a terminal at the xPort IP.
   */
  private void createXportPopup(Component invoker, Point point, XPortComponent xport)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    String                                                                        assignedChassisSnr = xpHandler.getChassisIDForXPort(xport.getMACString());
    String                                                                        assignedToTxt;
    ChassisDeviceDescriptor assignedChassis = xport.getAssignedChassis();
    if (assignedChassis != null)
    {
      assignedToTxt = "Assigned to: Chassis " + assignedChassis.getChassisSnr();
    }
    else
    {
      assignedToTxt = "Unassigned";
    }
    JMenuItem                                                                     title = new JMenuItem(assignedToTxt);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();

    // NODE_TYPE_XPORT with a null chassis ID makes createResetMenus find the chassis through this
    // XPort's MAC.
    createResetMenus(popup, NODE_TYPE_XPORT, null, xport.getMACString(), xport);

    LinkedList<ChassisDeviceDescriptor>                                           chassisList = xpHandler.getAvailableChassisForXPort();
    JMenu                                                                         assignToMenu = new JMenu("Assign to");
    assignToMenu.setIcon(sip2900ResetSmall);

    JMenuItem                                                                     tterm = FlexCCUtilities.createMenu("Open Command Terminal","cmdterm",xport.getIPString(),terminal_Icon,PopupMenuActionListener);

    if (chassisList.isEmpty() == false)
    {
      ButtonGroup                                                                 bg = new ButtonGroup();

      for (ChassisDeviceDescriptor chassis : chassisList)
      {
        if (chassis != null)
        {
          String                                                                  menName = "Chassis " + chassis.getChassisSnr();
          JCheckBoxMenuItem                                                       jbm = FlexCCUtilities.createCheckBoxMenu(menName,"assignTo",xport.getMACString() + "#" + chassis.getChassisSnr(),sip2900small,PopupMenuActionListener);
          // The chassis currently assigned in the handler is checked; equalsIgnoreCase is false
          // for a null id, so nothing is checked while unassigned.
          jbm.setSelected(chassis.getChassisSnr().equalsIgnoreCase(assignedChassisSnr));
          bg.add(jbm);
          assignToMenu.add(jbm);
        }
      }
      assignToMenu.addSeparator();
    }

    assignToMenu.add(FlexCCUtilities.createMenu("None","removeSIP2900 Reset",xport.getMACString(),null,PopupMenuActionListener));
    popup.add(assignToMenu);

    popup.addSeparator();
    popup.add(FlexCCUtilities.createMenu("Reset This Device","resetxport",xport.getMACString(),resetOne_Icon,PopupMenuActionListener));
    popup.add(FlexCCUtilities.createMenu("Open Reset Network Settings","openXportNetworkSettings",xport.getMACString(),xportNetSetIcon,PopupMenuActionListener));
    popup.add(tterm);
    popup.show(invoker, point.x, point.y - 32);
  }

  /**
   * The value is the SIM id, or a ';'-list of ids when several SIMs are selected.
   */
  private void createSIMPopup(Component invoker, String popupTitle,String propertyValue, Point point)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    JMenuItem                                                                     title = new JMenuItem(popupTitle);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();
    String                                                                        prefix = "Open ";
    popup.add(FlexCCUtilities.createMenu(prefix + "SIM Control","simcontrol",propertyValue,sim_Icon,PopupMenuActionListener));
    if (GlobalSettings.isFirmwareUploadVisible())
    {
      popup.addSeparator();
      popup.add(FlexCCUtilities.createMenu(prefix + "SIM Firmware Upload","simfirmwareupload",propertyValue,firmwareUpload_Icon,PopupMenuActionListener));
    }
    popup.show(invoker, point.x, point.y - 32);
  }

  /**
   * Adds manufacturing entries that rewrite the device type of a TeeBeeTwo device; each item's
   * value is ip#model#number#new type in hex, which handleSetDeviceType parses. For type nodes
   * only the chassis type submenu is added, without a chassis id.
   */
  private void createDeviceTypePopup(JPopupMenu popup, Object type)
  {
    if (type instanceof TeeBeeTwoDeviceDescriptor)
    {
      TeeBeeTwoDeviceDescriptor sipType = (TeeBeeTwoDeviceDescriptor) type;
      int                                                                           deviceModel = sipType.getDeviceModel();
      boolean                                                                       isMaster = sipType.getDeviceNumber() == 1;
      String                                                                        chassisId = sipType.getChassisID();
      JMenu                                                                         deviceType = new JMenu("Set Device Type");
      deviceType.setIcon(state_Icon);
      JMenuItem                                                                     notAvailable = new JMenuItem(" - not available - ");
      notAvailable.setEnabled(false);
      String                                                                        propertyId;


      // The cases fall through: model 7 gets the two entries of its case, skips the 10 check,
      // continues into case 4, skips the entry meant only for model 4 and adds the last one, three
      // entries in all. Model 10 stops after two, and model 4 gets two.
      switch (deviceModel)
      {
        case 7:
        case 10:
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00020000);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2000","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));

          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00021000);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2100","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          if (10 == deviceModel)
          {
            break;
          }
        case 4:
          if (4 == deviceModel)
          {
            propertyId = sipType.getIPString()
                    +"#"+Integer.toString(deviceModel)+"#"+
                    Integer.toString(sipType.getDeviceNumber())+"#"+
                    String.format("0x%08X", 0x00020000);
            deviceType.add(FlexCCUtilities.createMenu("SIP 2000","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          }
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00021500);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2150","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          break;
        case 5:
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X",0x00023000 );
          deviceType.add(FlexCCUtilities.createMenu("SIP 2300","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          break;
        case 20:
          // add device type mapping to SIP2101
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00021100);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2101","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          break;
        // For these models a device with number 1 gets the chassis type submenu instead, while the
        // device type submenu only shows "not available".
        case 50:
        case 51:
        case 60:
        case 61:
        case 62:
        case 63:
          if (isMaster)
          {
            popup.add(createChassisTypePopup(type, chassisId));
          }
          deviceType.add(notAvailable);
          break;
        // Any model not listed gets the two default entries.
        default:
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00021000);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2100","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00021500);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2150","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
      }
      popup.add(deviceType);
    }
    else if (type instanceof DeviceType)
    {
      popup.add(createChassisTypePopup(type,null));
    }
  }

  /**
   * Keeps the Betty devices of the selection at the time the popup is built. Choosing the item
   * asks for a directory and starts a SystemDump over those devices with a non-modal progress
   * dialog.
   */
  private JMenuItem createStatusDumpItem(List<Object> selection)
  {
    List<BettyDeviceDescriptor> bettyList = new LinkedList<BettyDeviceDescriptor>();
    for (Object o : selection)
    {
      if (o instanceof BettyDeviceDescriptor)
      {
        bettyList.add((BettyDeviceDescriptor) o);
      }
    }

    JMenuItem statusdump = new JMenuItem("Create Status Dump");
    statusdump.setIcon(Bicon.SysDump.getIcon());
    statusdump.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        JFileChooser chooser = new TFCCFileChooser("sysdump");
        // The filter accepts everything; DIRECTORIES_ONLY already limits the choice to folders,
        // and the filter only supplies the description.
        chooser.setFileFilter(new FileFilter()
        {

          @Override
          public boolean accept(File f)
          {
            return true;
          }

          @Override
          public String getDescription()
          {
            return "Directories";
          }
        });
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogTitle("Select Directory");
        chooser.setApproveButtonText("Select");
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(getFrameForDialog()))
        {
          SystemDump sd = new SystemDump(bettyList, bettyBrowser, chooser.getSelectedFile());
          sd.addLogger(new StdOutLogger());
          SystemDumpProgressPanel pp = new SystemDumpProgressPanel();
          pp.setSystemDump(sd);
          JDialog progressDialog = new JDialog(getFrameForDialog());
          progressDialog.setModal(false);
          progressDialog.setLayout(new BorderLayout());
          progressDialog.add(pp, BorderLayout.CENTER);
          progressDialog.setSize(900,600);
          progressDialog.setTitle("System Status Dump");
          progressDialog.setIconImage(Bicon.SysDump.getIcon().getImage());
          progressDialog.setVisible(true);
          sd.setFrameForDialog(getFrameForDialog());
          // Start failures are logged while the progress dialog stays open.
          try
          {
            sd.start();
          }
          catch (IllegalArgumentException ex)
          {
            Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
          }
          catch (SystemDumpException ex)
          {
            Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
          }
          catch (IOException ex)
          {
            Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
      }
    });
    return statusdump;
  }

    /**
     * Dispatches menu and toolbar commands by prefix in this order: assign, remove, reset, xPort
     * network settings, reset control, network settings, license, device type and chassis type.
     * Everything else is split at the first '#' into a property name and value and fired with null
     * as old value, which always delivers the event.
     */
    private ActionListener PopupMenuActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().startsWith("assignTo")) {
                BrowserPanel.this.assignChassisToXPort(e.getActionCommand());
            } else if (e.getActionCommand().startsWith("remove")) {
                BrowserPanel.this.removeAssignment(e.getActionCommand());
            } else if (e.getActionCommand().startsWith("reset")) {
                BrowserPanel.this.handleReset(e.getActionCommand());
            } else if (e.getActionCommand().startsWith("openXportNetworkSettings")) {
                BrowserPanel.this.handleXPortNetworkSettings(e.getActionCommand());
            } else if (e.getActionCommand().startsWith("openResetCtrl")) {
                BrowserPanel.this.handleOpenResetCtrl(e.getActionCommand());
            } else if (e.getActionCommand().startsWith("networksettings")) {
                BrowserPanel.this.handleOpenNetworkSettingsDialog(e.getActionCommand());
            } else if (e.getActionCommand().startsWith("licensehack")) {
                BrowserPanel.this.handleOpenLicenseHack(e.getActionCommand());
            } else if (e.getActionCommand().startsWith("devicetypesettings")) {
                BrowserPanel.this.handleSetDeviceType(e.getActionCommand());
            } else if (e.getActionCommand().startsWith("chassistypesettings")) {
                BrowserPanel.this.handleChassisType(e.getActionCommand());
            } else {
                // any other command is "property#value" and forwarded as property change
                String[] action = e.getActionCommand().split("#", 2);
                BrowserPanel.this.firePropertyChange(action[0], null, action[1]);
            }
        }
    };

    /**
     * Builds an HTML table with one row per SIM state: state i is looked up in the i-th map of
     * SIMBrowserLEDs.getTooltip, and that map's value becomes the row content, so there must be at
     * least as many maps as states.
     */
    private static String generateSIMTooltip(SIMComponent sim) {
        String tooltip = "<html> <TABLE>";
        LinkedList<HashMap<String, String>> tooltips = SIMBrowserLEDs.getTooltip();
        LinkedList<String> states = sim.getStates();
        for (int i = 0; i < states.size(); i++) {
            HashMap<String, String> tips = tooltips.get(i);
            tooltip += "<TR>" + tips.get(states.get(i)) + "</TR>";
        }
        tooltip += "</TABLE></html>";
        return tooltip;
    }

    /**
     * Betty and chassis lists are filtered by model string; SIM and xPort lists are cleared as a
     * whole when their family keyword is excluded. The lists are changed in place.
     */
    private void applyFilters(List<BettyDeviceDescriptor> bettyList, List<ChassisDeviceDescriptor> chassisList, List<SIMComponent> simList, List<XPortComponent> xportList) {
        this.deviceFilter.applyTo(bettyList);
        this.deviceFilter.applyTo(chassisList);
        if (!this.deviceFilter.isShown("SIM")) {
            simList.clear();
        }
        if (!this.deviceFilter.isShown("XPORT")) {
            xportList.clear();
        }
    }

    /**
     * A temporary Window placed right of and below the filter button serves as owner, so the
     * confirm dialog opens near the button. OK (0) replaces the keywords with the panel's list and
     * stores them, cancel keeps them, and the window is disposed in both cases; changes apply from
     * the next update tick.
     */
    private void showFilterDialog() {
        final BrowserFilterPanel filterPanel = new BrowserFilterPanel();
        filterPanel.setExcludeList(this.deviceFilter);
        Window w = new Window(null);
        Point p = filterButton.getLocationOnScreen();
        w.setLocation(p.x + filterButton.getWidth() + 135, p.y + 150);
        w.setVisible(true);
        if (0 == JOptionPane.showConfirmDialog(w, filterPanel, "Device Filters", JOptionPane.OK_CANCEL_OPTION)) {
            this.deviceFilter.clear();
            this.deviceFilter.addAll(filterPanel.getExcludeList());
            deviceFilter.store();
        }
        w.dispose();
    }

    @Override
    protected void finalize() throws Throwable {
        // Cancels the task and the timer thread if they are still set, then clears both
        // references.
        if (updateTask != null) {
            updateTask.cancel();
            updateTimer.purge();
            updateTask = null;
            updateTimer.cancel();
            updateTimer = null;
        }
        super.finalize();
    }

    /**
     * Forwards to the xPort handler when one was created; the update timer is not touched here.
     */
    public void quit() {
        if (null != this.xpHandler) {
            this.xpHandler.quit();
        }
    }

    /**
     * Pairs indexed by selection state: element 0 for unselected cells, element 1 for selected
     * ones, read by setBackground and setForeground.
     */
    private static final Color[] COLOR_WARNING = {new Color(255, 255, 219), new Color(255, 255, 183)};
    private static final Color[] COLOR_ERROR = {new Color(255, 239, 239), new Color(255, 219, 219)};
    private static final Color[] COLOR_BACKGROUND = {new Color(239, 248, 255), new Color(219, 239, 255)};
    private static final Color[] COLOR_FOREGROUND = {new Color(53, 53, 53), new Color(53, 53, 53)};
    /**
     * The larger bold font marks the label that matches the active sort button; LABEL_NORMAL_FONT
     * is also bold, one point smaller.
     */
    private static final Font LABEL_NORMAL_FONT = new Font("Dialog", Font.BOLD, 10);
    private static final Font LABEL_BOLD_FONT = new Font("Dialog", Font.BOLD, 11);
    private static final Font BORDER_FONT = new Font("Dialog", Font.PLAIN, 9);
// End of variables declaration//GEN-END:variables

    private enum NodeHierarchy {
        /**
         * Levels used for width alignment: net and USB rows, type rows, device rows and daisy
         * rows.
         */
        Root,
        DeviceType,
        Device,
        Chain
    }
	
	/**
	 * The renderer for device types and devices. On creation all components
	 * are fixed and added only when needed.
	 */
	private class MySipRenderer implements TreeCellRenderer, ListCellRenderer
	{

        /**
         * One set of labels, LED panels and constraints is built once and reused for every cell;
         * each render call removes the components and adds back what the cell kind needs. The list
         * and the tree each get their own instance, so they never share components.
         */
        public MySipRenderer() {
            // The outer helper gives the background panel the unselected border from the start.
            BrowserPanel.this.setBorder(this.backgroundPanel, false);
            this.backgroundPanel.setOpaque(true);

            this.backgroundPanel.setLayout(new GridBagLayout());

            this.overlayPanel = new JPanel();
            this.overlayPanel.setOpaque(false);
            this.overlayPanel.setLayout(new GridBagLayout());

            this.layeredpane = new JLayeredPane();
            this.layeredpane.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            // The overlay panel and the background panel fill the same grid cell of the layered
            // pane, so the overlay label can sit over the background content.
            this.layeredpane.add(this.overlayPanel, gbc, 2);
            this.layeredpane.add(this.backgroundPanel, gbc, 1);

            this.iconLabel = new JLabel();
            this.iconLabel.setOpaque(false);

            //overlay mark label
            this.overlayLabel = new JLabel();
            this.overlayLabel.setOpaque(false);
            overlayLabel.setIcon(wizIcon);

            this.ipLabel = new JLabel();
            this.ipLabel.setOpaque(false);
            this.nameLabel = new JLabel();
            this.nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            this.versionLabel = new JLabel();

            this.versionLabel.setOpaque(false);
            this.chassisLabel = new JLabel();


            this.chassisLabel.setOpaque(false);

            this.geoCorrectIcon = new JLabel();

            this.sipStatusLEDs = new SipBrowserLEDs();
            this.snuStatusLEDs = new SnuBrowserLEDs();
            this.twmStatusLEDs = new TwmBrowserLEDs();
            this.spgStatusLEDs = new SpgBrowserLEDs();
            this.simStatusLEDs = new SIMBrowserLEDs();
            this.geoExtensionPanel = new GeoCorrectPanelExtension();
            this.geoExtensionPanel.setLabelFont(LABEL_NORMAL_FONT);

            this.xStatus = new JLabel();
            this.xStatus.setOpaque(false);

            // Background grid: column 0 holds the icon over three rows; row 0 has IP and name in
            // columns 1 and 2, row 1 version and chassis text; row 2 holds LEDs or the xPort
            // status; the geocorrect icon sits in column 3 and the geocorrect extension spans row
            // 3.
            iconConstraints = new GridBagConstraints();
            iconConstraints.gridx = 0;
            iconConstraints.gridy = 0;
            iconConstraints.gridheight = 3;
            iconConstraints.gridwidth = 1;
            iconConstraints.anchor = java.awt.GridBagConstraints.CENTER;
            iconConstraints.insets = new java.awt.Insets(0, 2, 0, 2);

            this.ipLabel.setText(" ");
            ipConstraints = new GridBagConstraints();
            ipConstraints.gridx = 1;
            ipConstraints.gridy = 0;
            ipConstraints.gridheight = 1;
            ipConstraints.gridwidth = 1;
            ipConstraints.anchor = java.awt.GridBagConstraints.WEST;
            ipConstraints.insets = new java.awt.Insets(0, 1, 0, 1);

            nameConstraints = new GridBagConstraints();
            nameConstraints.gridx = 2;
            nameConstraints.gridy = 0;
            nameConstraints.gridwidth = 1;
            nameConstraints.gridheight = 1;
            nameConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;

            nameConstraints.anchor = java.awt.GridBagConstraints.WEST;
            nameConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
            nameConstraints.weightx = 1;

            versionConstraints = new GridBagConstraints();
            versionConstraints.gridx = 1;
            versionConstraints.gridy = 1;
            versionConstraints.gridheight = 1;
            versionConstraints.gridwidth = 1;
            versionConstraints.anchor = java.awt.GridBagConstraints.WEST;
            versionConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
            versionConstraints.weightx = 1;

            this.chassisLabel.setText(" ");
            chassisConstraints = new GridBagConstraints();
            chassisConstraints.gridx = 2;
            chassisConstraints.gridy = 1;
            chassisConstraints.gridheight = 1;
            chassisConstraints.gridwidth = 1;
            chassisConstraints.anchor = java.awt.GridBagConstraints.EAST;
            chassisConstraints.insets = new java.awt.Insets(1, 1, 1, 1);


            ledConstraints = new GridBagConstraints();
            ledConstraints.gridx = 1;
            ledConstraints.gridy = 2;
            ledConstraints.gridheight = 1;
            ledConstraints.gridwidth = 3;
            ledConstraints.anchor = java.awt.GridBagConstraints.WEST;
            ledConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
            ledConstraints.weightx = 1;
            ledConstraints.fill = GridBagConstraints.HORIZONTAL;

            this.geoExtConstraints = new GridBagConstraints();
            this.geoExtConstraints.gridx = 0;
            this.geoExtConstraints.gridy = 3;
            this.geoExtConstraints.gridwidth = 4;
            this.geoExtConstraints.weightx = 1.0;
            this.geoExtConstraints.weighty = 1.0;
            this.geoExtConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
            this.geoExtConstraints.fill = GridBagConstraints.BOTH;
            this.geoExtConstraints.anchor = GridBagConstraints.NORTHWEST;

            this.geoCorrectIconConstraints = new GridBagConstraints();
            this.geoCorrectIconConstraints.gridx = 3;
            this.geoCorrectIconConstraints.gridy = 0;
            this.geoCorrectIconConstraints.gridheight = 2;
            this.geoExtConstraints.weighty = 1.0;

            this.geoCorrectIconConstraints.insets = new java.awt.Insets(2, 5, 2, 2);
            this.geoCorrectIconConstraints.anchor = java.awt.GridBagConstraints.EAST;

            xStatusConstraints = new java.awt.GridBagConstraints();
            xStatusConstraints.gridx = 1;
            xStatusConstraints.gridy = 2;
            xStatusConstraints.gridheight = 1;
            xStatusConstraints.gridwidth = 2;
            xStatusConstraints.anchor = java.awt.GridBagConstraints.WEST;
            xStatusConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
            xStatusConstraints.weightx = 1;
            xStatusConstraints.fill = GridBagConstraints.HORIZONTAL;

            overlayConstraints = new GridBagConstraints();
            overlayConstraints.anchor = GridBagConstraints.NORTHWEST;
            overlayConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
            overlayConstraints.weightx = 1;
            overlayConstraints.weighty = 1;
            overlayPanel.add(this.overlayLabel, overlayConstraints);
        }

        /**
         * Raw chassis descriptors and SIMs map to null, so their rows keep their own width instead
         * of a shared level width.
         */
        private NodeHierarchy getNodeHierarchyForUserObject(Object obj) {

            if (obj instanceof NetNode || obj instanceof UsbNode) {
                return NodeHierarchy.Root;
            } else if (obj instanceof DeviceType) {
                return NodeHierarchy.DeviceType;
            } else if (obj instanceof BettyDeviceDescriptor
                    || obj instanceof XPortComponent) {
                return NodeHierarchy.Device;
            } else if (obj instanceof ComparableDaisyDeviceDescriptor
                    || obj instanceof DaisyDeviceDescriptor) {
                return NodeHierarchy.Chain;
            }

            return null;
        }

        /**
         * 30 000 ms: a level's maximum width that no cell has reached for longer than this is
         * reset by checkToResetWidhts.
         */
        private final long maxWwaitTime = 30 * 1000;
        private volatile int maxWroot = 0;
        private volatile int maxWdevtype = 0;
        private volatile int maxWdev = 0;
        private volatile int maxWchain = 0;
        private volatile long maxWrootTime = 0;
        private volatile long maxWdevtypeTime = 0;
        private volatile long maxWdevTime = 0;
        private volatile long maxWchainTime = 0;

        /**
         * Called after every tree update; resets each level whose maximum width has not been
         * reached for more than 30 s, so rows can shrink again once a wide entry is gone. If the
         * widest device row was last drawn 31 s ago, that level restarts from 0 and the next
         * renders set a new maximum.
         */
        public void checkToResetWidhts() {
            long curr = System.currentTimeMillis();

            if ((curr - this.maxWrootTime) > maxWwaitTime) {
                this.resetMaxWidth(NodeHierarchy.Root);
            }

            if ((curr - this.maxWdevtypeTime) > maxWwaitTime) {
                this.resetMaxWidth(NodeHierarchy.DeviceType);
            }

            if ((curr - this.maxWdevTime) > maxWwaitTime) {
                this.resetMaxWidth(NodeHierarchy.Device);
            }

            if ((curr - this.maxWchainTime) > maxWwaitTime) {
                this.resetMaxWidth(NodeHierarchy.Chain);
            }
        }

        public void resetMaxWidth(NodeHierarchy hierarchy) {
            switch (hierarchy) {
                case Root:
                    this.maxWroot = 0;
                    break;
                case DeviceType:
                    this.maxWdevtype = 0;
                    break;
                case Device:
                    this.maxWdev = 0;
                    break;
                case Chain:
                    this.maxWchain = 0;
                    break;
            }
        }

        public void resetMaxWidthExcept(NodeHierarchy hierarchy) {
            for (NodeHierarchy nh : NodeHierarchy.values()) {
                if (!nh.equals(hierarchy)) {
                    this.resetMaxWidth(nh);
                }
            }
        }

        public void resetMaxWidths() {
            this.maxWroot = 0;
            this.maxWdevtype = 0;
            this.maxWdev = 0;
            this.maxWchain = 0;
        }

        /**
         * Raises the level's maximum to w when larger, refreshes its timestamp when w reaches it,
         * and returns the maximum. Widths 180, 220 and 200 in turn return 180, 220 and 220, so
         * every row of that level gets the widest width seen.
         */
        private int setMaxWidth(NodeHierarchy hierarchy, int w) {
            switch (hierarchy) {
                case Root:
                    if (w > this.maxWroot) {
                        this.maxWroot = w;
                        this.maxWrootTime = System.currentTimeMillis();
                    } else if (w == this.maxWroot) {
                        this.maxWrootTime = System.currentTimeMillis();
                    }
                    return this.maxWroot;
                case DeviceType:
                    if (w > this.maxWdevtype) {
                        this.maxWdevtype = w;
                        this.maxWdevtypeTime = System.currentTimeMillis();
                    } else if (w == this.maxWdevtype) {
                        this.maxWdevtypeTime = System.currentTimeMillis();
                    }
                    return this.maxWdevtype;
                case Device:
                    if (w > this.maxWdev) {
                        this.maxWdev = w;
                        this.maxWdevTime = System.currentTimeMillis();
                    } else if (w == this.maxWdev) {
                        this.maxWdevTime = System.currentTimeMillis();
                    }
                    return this.maxWdev;
                case Chain:
                    if (w > this.maxWchain) {
                        this.maxWchain = w;
                        this.maxWchainTime = System.currentTimeMillis();
                    } else if (w == this.maxWchain) {
                        this.maxWchainTime = System.currentTimeMillis();
                    }
                    return this.maxWchain;
            }

            return -1;
        }

        private int getMaxWidth(NodeHierarchy hierarchy) {
            switch (hierarchy) {
                case Root:
                    return this.maxWroot;
                case DeviceType:
                    return this.maxWdevtype;
                case Device:
                    return this.maxWdev;
                case Chain:
                    return this.maxWchain;
            }
            return -1;
        }
 
        private JLabel iconLabel;
        private JLabel ipLabel;
        private JLabel nameLabel;
        private JLabel versionLabel;
        private JLabel chassisLabel;
        private JLabel xStatus;
        private JLabel overlayLabel;
        private BrowserLEDs sipStatusLEDs;
        private BrowserLEDs snuStatusLEDs;
        private BrowserLEDs twmStatusLEDs;
        private BrowserLEDs spgStatusLEDs;
        private JLabel geoCorrectIcon;
        private GeoCorrectPanelExtension geoExtensionPanel;
        private SIMBrowserLEDs simStatusLEDs;
        private GridBagConstraints ledConstraints;
        private GridBagConstraints ipConstraints;
        private GridBagConstraints nameConstraints;
        private GridBagConstraints chassisConstraints;
        private GridBagConstraints versionConstraints;
        private GridBagConstraints iconConstraints;
        private GridBagConstraints xStatusConstraints;
        private GridBagConstraints geoCorrectIconConstraints;
        private GridBagConstraints geoExtConstraints;
        private GridBagConstraints overlayConstraints;
        /**
         * Drawing surface the prepare methods fill; emptied by removeAllComponents before each
         * cell.
         */
        private JPanel backgroundPanel = new JPanel(); //added as drawing panel
        private JPanel overlayPanel; //added as overlay mark label

		private JLayeredPane layeredpane;

        /**
         * Overloads take a ready icon, an icon with text, or a device type string resolved through
         * getDeviceIcon.
         */
        private void setDeviceIcon(Icon icon) {
            this.iconLabel.setIcon(icon);
            this.iconLabel.setText("");
        }

        private void setDeviceIcon(Icon icon, String txt) {
            this.iconLabel.setIcon(icon);
            this.iconLabel.setText(txt);
        }

        private void setDeviceIcon(String devicetype) {
            this.iconLabel.setIcon(this.getDeviceIcon(devicetype));
        }

        /**
         * returns an icon for the device information string devicetypeStr
         */
        private ImageIcon getDeviceIcon(String devicetypeStr) {

            if (devicetypeStr == null) {
                return DeviceIcons.sip2x00;
            }

            // Normalises with toComparable so spaces, hyphens and case do not matter, then tests
            // substrings from most to least specific: the xPort label, the overlay suffix, then
            // full model numbers before their family prefixes, so a longer model is never caught
            // by a shorter prefix. Chain labels get null and anything else the generic icon.
            String devicetype = toComparable(devicetypeStr);

            // -- devicetype : is a string to find out the exact device
            if (devicetype.contains(DEVICE_XPORT_COMPARABLE)) {
                return DeviceIcons.xPortIcon;
            } else if (devicetype.contains(OVERLAY_COMPARABLE)) {
                if (devicetype.contains("SIP2902")) {
                    return DeviceIcons.sip2902Reset;
                } else {
                    return DeviceIcons.sip2900Reset;
                }
            } else if (devicetype.contains("SIP2000")) {
                return DeviceIcons.sip2000;
            } else if (devicetype.contains("SIP2100")) {
                return DeviceIcons.sip2100;
            } else if (devicetype.contains("SIP2101")) {
                return DeviceIcons.sip2101;
            } else if (devicetype.contains("SIP2150")) {
                return DeviceIcons.sip2150;
            } else if (devicetype.contains("SIP2300")) {
                return DeviceIcons.sip2300;
            } else if (devicetype.contains("SIP2900")) {
                return DeviceIcons.sip2900;
            } else if (devicetype.contains("SIP2902")) {
                return DeviceIcons.sip2902;
            } else if (devicetype.contains("SNU7800")) {
                return DeviceIcons.snu7800;
            } else if (devicetype.contains("SNU")) {
                return DeviceIcons.snu7xxx;
            } else if (devicetype.contains("3WM7000")) {
                return DeviceIcons.twm7000;
            } else if (devicetype.contains("3WM")) {
                return DeviceIcons.twm7xxx;
            } else if (devicetype.contains("SPG7000")) {
                return DeviceIcons.spg7000;
            } else if (devicetype.contains("SPG")) {
                return DeviceIcons.spg7xxx;
            } else if (devicetype.contains("SIM1100")) {
                return DeviceIcons.sim1100;
            } else if (devicetype.contains(DEVICE_CHAIN_COMPARABLE)) {
                // a device chain has no icon
            } else {
                return DeviceIcons.sip2x00;
            }
            return null;
        }

        /**
         * Group-row layout with the icon and two text lines; used for type, chassis, net and USB
         * rows.
         */
        private void prepareIconLayoutDeviceType() {
            this.backgroundPanel.add(this.iconLabel, iconConstraints);
            this.backgroundPanel.add(this.ipLabel, this.ipConstraints);
            this.backgroundPanel.add(this.versionLabel, this.versionConstraints);
            this.ipLabel.setFont(LABEL_NORMAL_FONT);
            this.versionLabel.setFont(LABEL_NORMAL_FONT);
        }
		
		/**
		 * Daisy rows use the group layout plus name, chassis text and status label.
		 */
		private void prepareIconLayoutDaisyDevice()
		{
			this.ipLabel.setFont( LABEL_NORMAL_FONT );
			this.nameLabel.setFont( LABEL_BOLD_FONT );
			this.versionLabel.setFont( LABEL_NORMAL_FONT );
			this.chassisLabel.setFont( LABEL_NORMAL_FONT );
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.xStatus, this.xStatusConstraints );
		}
		
		private void prepareLayoutSipDeviceNode()
		{
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.sipStatusLEDs, this.ledConstraints );
		}
		
		private void prepareLayoutSnuDeviceNode()
		{
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
		}
		
		private void prepareLayoutBettyDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
		}
		
		private void prepareLayoutTwmDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.twmStatusLEDs, this.ledConstraints );
		}
		
		private void prepareLayoutSpgDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.spgStatusLEDs, this.ledConstraints );
		}
		
		private void prepareLayoutSnuDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.snuStatusLEDs, this.ledConstraints );
		}
		
		private void prepareLayoutSipDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.sipStatusLEDs, this.ledConstraints );
		}
		
		/**
		 * The geocorrect icon slot is always added; the extension panel only when a linked device
		 * exists.
		 */
		private void prepareLayoutSipDevice( final GeoCorrectMode mode,
											 final TeeBeeTwoDeviceDescriptor link )
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.sipStatusLEDs, this.ledConstraints );
			
			this.backgroundPanel.add( this.geoCorrectIcon, this.geoCorrectIconConstraints );
			if ( link == null )
			{
				return;// nothing to be linked
			}
			this.backgroundPanel.add( this.geoExtensionPanel, this.geoExtConstraints );
		}
		
		private void prepareLayoutXPortNode()
		{
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.xStatus, this.xStatusConstraints );
		}
		
		private void prepareLayoutXPortDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.xStatus, this.xStatusConstraints );
		}
		
		private void prepareLayoutSimNode()
		{
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.simStatusLEDs, this.ledConstraints );
		}
		
		private void prepareLayoutSimDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.simStatusLEDs, this.ledConstraints );
		}
		
		/**
		 * Analysis modes link to the SDI target and the correcting modes to the SDI source;
		 * Default and any other mode have no link, so no extension panel is added and the icon is
		 * cleared or left as removeAllComponents set it.
		 */
		private void fillListOrTreeCellForSipDevice(	final TeeBeeTwoDeviceDescriptor bc,
														final boolean tree,
														final boolean selected )
		{// set geocorrect icon and extension, then lay out the SIP cell
			final GeoCorrectMode mode = bc.getGeoMode();
			TeeBeeTwoDeviceDescriptor link = null;
			switch ( mode )
			{
				case Default:
					this.geoCorrectIcon.setIcon( null );
					link = null;
					break;
				case AnalysisVirtual:
				case Analysis:
					this.geoCorrectIcon.setIcon( Bicon.GeoCorrAna.getIcon() );
					link = bc.getSdiTargetDescriptor();
					break;
				case AutoCorrect:
					this.geoCorrectIcon.setIcon( Bicon.GeoCorrAuto.getIcon() );
					link = bc.getSdiSourceDescriptor();
					break;
				case ManualCorrect:
					this.geoCorrectIcon.setIcon( Bicon.GeoCorrManu.getIcon() );
					link = bc.getSdiSourceDescriptor();
					break;
				default:
					break;
			}
			this.geoExtensionPanel.setIcon( null );
			this.geoExtensionPanel.setDescriptor( link );
			prepareLayoutSipDevice( mode, link );
		}
		
		/**
		 * Fills IP, name, version and chassis text for any Betty device, with the label matching
		 * the active sort button in the bold font, then chooses layout and LEDs by descriptor
		 * class, Snu checked first.
		 */
		private void fillListOrTreeCellForBetty( final BettyDeviceDescriptor bc, final boolean tree,
												 final boolean selected )
		{
			// fill cell with device pic, ip, name, sip leds and geocorrect extension
			if ( sortAfterIPBtn.isSelected() )
			{
				ipLabel.setFont( LABEL_BOLD_FONT );
			}
			else
			{
				ipLabel.setFont( LABEL_NORMAL_FONT );
			}
			if ( sortAfterNameBtn.isSelected() )
			{
				nameLabel.setFont( LABEL_BOLD_FONT );
			}
			else
			{
				nameLabel.setFont( LABEL_NORMAL_FONT );
			}
			versionLabel.setFont( LABEL_NORMAL_FONT );
			if ( sortAfterDevNumbBtn.isSelected() )
			{
				chassisLabel.setFont( LABEL_BOLD_FONT );
			}
			else
			{
				chassisLabel.setFont( LABEL_NORMAL_FONT );
			}
			
			ipLabel.setText( bc.getIPString() );
			String info = bc.getBettyExtra( "devicename" );
			if ( info == null )
			{
				info = " ";
			}
			nameLabel.setText( info );
			versionLabel.setText( bc.getVersionString() );
			
			info = "";
			ChassisDeviceDescriptor chassis;
			chassis = bc.getChassis();
			if ( chassis != null )
			{
				info = info + "Chassis #" + chassis.getChassisSnr();
				if ( chassis.getSlotNum() > 1 )
				{
					info = info + " Device #" + String.valueOf( bc.getDeviceNumber() );
				}
			}
			chassisLabel.setText( info );
			if ( !tree )
			{// only list cells get the device icon
				//to add an "Overlay" to the usual Icon for a device.
				String identIcon = bc.getDeviceModelString();
				// The overlay suffix makes getDeviceIcon choose the reset variant of the model
				// icon; this check needs xpHandler to exist.
				if ( ( bc.getChassisID() != null ) && xpHandler.isChassisAssigned( bc.getChassisID() ) )
				{//XPort device indicator
					identIcon = identIcon + "Overlay";
				}
				setDeviceIcon( identIcon );
			}
			
			if ( bc instanceof SnuDeviceDescriptor )
			{
				// we have SNU with LEDs only
				prepareLayoutSnuDevice();
				snuStatusLEDs.setLedStates( bc.getStatusProvider() );
			}
			else
				if ( bc instanceof TeeBeeTwoDeviceDescriptor )
				{
					// we have SIP (+ geocorrect extension)
					( (TeeBeeTwoDeviceDescriptor) bc ).getGeoMode();
					sipStatusLEDs.setLedStates( bc.getStatusProvider() );
					fillListOrTreeCellForSipDevice( (TeeBeeTwoDeviceDescriptor) bc, tree, selected );
				}
				else
					if ( bc instanceof TwmDeviceDescriptor )
					{
						// we have TWM with LEDs only
						prepareLayoutTwmDevice();
						twmStatusLEDs.setLedStates( bc.getStatusProvider() );
					}
					else
						if ( bc instanceof SpgDeviceDescriptor )
						{
							// we have SPG  with LEDs only
							prepareLayoutSpgDevice();
							spgStatusLEDs.setLedStates( bc.getStatusProvider() );
						}
						else
						{
							// we have neither
							prepareLayoutBettyDevice();
						}
		}
		
		/**
		 * Type rows show the label and a device count from the number of direct children. A label
		 * containing "Chassis" is split at that word, the part before on the first line and the
		 * rest as chassis text, and the id after the first '#' is checked for an xPort assignment:
		 * "T Chassis#7" shows "T ", "Chassis#7" and checks id 7. Chain types show their non-ghost
		 * count instead.
		 */
		private void fillTreeCellForDeviceType( final DefaultMutableTreeNode node, final DeviceType type )
		{
			prepareIconLayoutDeviceType();
			setDeviceIcon( type.info );
			// specific settings for certain types
			if ( type.info.contains( "3FLEX ".concat( "SIP" ) ) )
			{
				final String sipCount = "Devices: " + String.valueOf( countDevicesForType( node ) );
				if ( type.info.contains( "Chassis" ) )
				{// chassis shall be considered
					final String chassis = type.info.substring( type.info.indexOf( "#" ) + 1 );
					if ( xpHandler.isChassisAssigned( chassis ) )
					{
						setDeviceIcon( type.info + "Overlay" );// appends the indicator sub-string
					}
					ipLabel.setText( type.info.substring( 0, type.info.indexOf( "Chassis" ) ) );
					chassisLabel.setFont( LABEL_NORMAL_FONT );
					chassisLabel.setText( type.info.substring( type.info.indexOf( "Chassis" ) ) );
					backgroundPanel.add( chassisLabel, chassisConstraints );
				}
				else
				{// no chassis taken care of
					ipLabel.setText( type.info );
					backgroundPanel.remove( chassisLabel );
				}
				versionLabel.setText( sipCount );
			}
			else
				if ( type.info.contains( "3FLEX ".concat( "SNU" ) ) )
				{
					final String sipCount = "Devices: " + String.valueOf( countDevicesForType( node ) );
					ipLabel.setText( type.info );
					versionLabel.setText( sipCount );
				}
				else
					if ( type.info.contains( "3FLEX ".concat( "3WM7000" ) ) )
					{
						final String sipCount = "Devices: " + String.valueOf( countDevicesForType( node ) );
						ipLabel.setText( type.info );
						versionLabel.setText( sipCount );
					}
					else
						if ( type.info.contains( "3FLEX ".concat( "SPG7000" ) ) )
						{
							final String sipCount = "Devices: " + String.valueOf( countDevicesForType( node ) );
							ipLabel.setText( type.info );
							versionLabel.setText( sipCount );
						}
						else
							if ( type.info.contains( "SIP2900 Reset" ) )
							{
								final String xCount = "Devices: " + String.valueOf( countDevicesForType( node ) );
								ipLabel.setText( type.info );
								backgroundPanel.remove( chassisLabel );
								versionLabel.setText( xCount );
							}
							else
								if ( type.info.contains( "3FLEX SIM" ) )
								{
									final String simCount =
											"Devices: " + String.valueOf( countDevicesForType( node ) );
									ipLabel.setText( type.toString() );
									backgroundPanel.remove( chassisLabel );
									backgroundPanel.add( versionLabel, versionConstraints );
									versionLabel.setText( simCount );
								}
								else
									if ( type instanceof ChainDeviceType )
									{
										final ChainDeviceType cdt = ( (ChainDeviceType) type );
										ipLabel.setText( type.info + " (Devices: " +
														 cdt.getNumDevices() + ")" );
										backgroundPanel.remove( chassisLabel );
										backgroundPanel.remove( versionLabel );
									}
									else
									{
										ipLabel.setText( type.info );
										backgroundPanel.remove( chassisLabel );
										versionLabel.setText( " " );
									}
		}
		
		/**
		 * The label is the model string up to its first '_': "ABC_D_E" gives "ABC", the same text
		 * as ChassisDeviceType's info. The count is the chassis's blade count, not the node's
		 * children.
		 */
		private void fillTreeCellForChassisType( final ChassisDeviceDescriptor cdd )
		{
			prepareIconLayoutDeviceType();
			setDeviceIcon( cdd.getDeviceModelString() );
			final String sipCount = String.valueOf( cdd.getBlades().size() );
			final String chassis = cdd.getChassisSnr();
			if ( xpHandler.isChassisAssigned( chassis ) )
			{
				setDeviceIcon( cdd.getDeviceModelString() + "Overlay" );// appends the XPort indicator
			}
			
			// strip the suffix starting at '_' from the model name
			String s = "";
			final Matcher m = Pattern.compile( "_.+" ).matcher( cdd.getDeviceModelString() );
			if ( m.find() )
			{
				s = m.group( 0 );
			}
			ipLabel.setText( cdd.getDeviceModelString().replace( s, "" ) );
			chassisLabel.setFont( LABEL_NORMAL_FONT );
			chassisLabel.setText( "Chassis".concat( ": " ).concat( chassis ) );
			backgroundPanel.add( chassisLabel, chassisConstraints );
			versionLabel.setText( "Devices: " + sipCount );
		}
		
		/**
		 * The lines show unit versions chosen by device kind; a missing version shows its prefix
		 * followed by ": <UNKNOWN>". List cells start the name with the parent device name, while
		 * tree cells leave it out.
		 */
		private void fillListOrTreeCellForDaisy( final ComparableDaisyDeviceDescriptor ddd,
												 final boolean tree )
		{
			final String unknown = ": <UNKNOWN>";
			// text fields
			String nameTxt = "";
			if ( !tree && ( ddd.parentSipName != null ) )
			{
				nameTxt += ddd.parentSipName;
			}
			if ( ddd.displayableTxt != null )
			{
				nameTxt += " | " + ddd.devKindStr + " | " + GuiUtils.getHumanReadableNumber( ddd.globalAddress );
			}
			nameLabel.setText( nameTxt );
			
			String unit;
			int addr = ddd.globalAddress;
			if ( addr < 0 )
			{
				System.err.println( "?" );
			}
			
			setDeviceIcon( DeviceIcons.getDeviceIcon( ddd.devKind, ddd.devModel ) );
			
			if ( ddd.devKind == 2 )
			{
				unit = "";
				{
					unit = ddd.unitVersions.get( 1 );
					if ( unit == null )
					{
						unit = "PR" + unknown;
					}
					ipLabel.setText( unit );
					if ( ddd.devModel != 3 )
					{
						unit = ddd.unitVersions.get( 3 );
						if ( unit == null )
						{
							unit = "IN" + unknown;
						}
						versionLabel.setText( unit );
					}
					else
					{
						versionLabel.setText( "" );
					}
					if ( ddd.devModel == 1 )
					{
						unit = ddd.unitVersions.get( 2 );
						if ( unit == null )
						{
							unit = "LC" + unknown;
						}
						chassisLabel.setText( unit );
					}
					else
					{
						chassisLabel.setText( "" );
					}
					
				}
			}
			else
				if ( ddd.devKind == 1 )
				{
					// Only this kind sets a tooltip, built by the descriptor from its versions.
					layeredpane.setToolTipText( ddd.createVersionTooltip() );
					unit = "";
					unit = ddd.unitVersions.get( 1 );
					if ( unit == null )
					{
						unit = "MD" + unknown;
					}
					ipLabel.setText( unit );
					unit = ddd.getMDRorQCversion( 2 );
					if ( unit == null )
					{
						unit = "MDR" + unknown;
					}
					versionLabel.setText( unit );
					unit = ddd.getMDRorQCversion( 6 );
					if ( unit == null )
					{
						unit = "QC" + unknown;
					}
					chassisLabel.setText( unit );
				}
				else
					if ( ddd.devKind == 4 )
					{
						unit = ddd.unitVersions.get( 1 );
						if ( unit == null )
						{
							unit = "SI" + unknown;
						}
						ipLabel.setText( unit );
					}
					else
						if ( ddd.devKind == 0x20 )
						{
							unit = "";
							unit = ddd.unitVersions.get( 1 );
							if ( unit == null )
							{
								unit = "PR" + unknown;
							}
							ipLabel.setText( unit );
						}
						else
							if ( ddd.devKind == 0x40 )
							{
								unit = "";
								unit = ddd.unitVersions.get( 1 );
								if ( unit == null )
								{
									unit = "PR" + unknown;
								}
								ipLabel.setText( unit );
							}
							else
							{
								// type unknown in this context
								ipLabel.setText( "Unknown Device" );
							}
			prepareIconLayoutDaisyDevice();
		}
		
		/**
		 * Clears texts, icons, tooltip and overlay, and removes the labels, LED panels and
		 * geocorrect parts listed below from the background panel, so the previous cell's layout
		 * does not carry over.
		 */
		private void removeAllComponents()
		{
			setDeviceIcon( (ImageIcon) null );
			ipLabel.setIcon( null );
			ipLabel.setText( "" );
			nameLabel.setText( "" );
			versionLabel.setText( "" );
			chassisLabel.setText( "" );
			xStatus.setText( "" );
			geoCorrectIcon.setIcon( null );
			backgroundPanel.remove( geoCorrectIcon );
			backgroundPanel.remove( geoExtensionPanel );
			backgroundPanel.remove( iconLabel );
			backgroundPanel.remove( ipLabel );
			backgroundPanel.remove( nameLabel );
			backgroundPanel.remove( versionLabel );
			backgroundPanel.remove( chassisLabel );
			backgroundPanel.remove( sipStatusLEDs );
			backgroundPanel.remove( snuStatusLEDs );
			backgroundPanel.remove( twmStatusLEDs );
			backgroundPanel.remove( spgStatusLEDs );
			backgroundPanel.remove( xStatus );
			layeredpane.setToolTipText( null );
			overlayLabel.setVisible( false );
			
		}
		
		private void setSIMLedStates( LinkedList< String > states )
		{
			simStatusLEDs.setLedStates( states );
		}
		
		
		/**
		 * Sets the preferred size of the returned component: the height is the content's, the
		 * width the widest seen at this level, so rows of one level line up. Untracked rows use
		 * the content's own size.
		 */
		private void updateLayeredPane( NodeHierarchy hierarchy )
		{
			if ( hierarchy == null )
			{
				layeredpane.setPreferredSize( backgroundPanel.getPreferredSize() );
				return;
			}
			Dimension d = backgroundPanel.getPreferredSize();
			this.layeredpane.setPreferredSize( new Dimension( setMaxWidth( hierarchy, d.width ), d.height ) );
		}


		
		/**
		 * Warnings and errors override the background with their colors, put a severity icon on
		 * the first line and show the message text on the chassis line; other severities change
		 * nothing.
		 */
		private void applyMessage(Message msg, boolean selected){
			switch(msg.getSeverity()){
				case Warning:
					ipLabel.setIcon(warningIcon);
					setBackground(backgroundPanel, COLOR_WARNING, selected);
					chassisLabel.setText(msg.getMessage());
					break;
				case Error:
					ipLabel.setIcon(errorIcon);
					setBackground(backgroundPanel, COLOR_ERROR, selected);
					chassisLabel.setText(msg.getMessage());
					break;
				default: break;
			}
		}

		/**
		 * Only objects implementing MessageHolder carry messages; their detailed message becomes
		 * the tooltip, replacing any tooltip set earlier for the cell.
		 */
		private void updateMessage(Object value, boolean selected){
			if (value instanceof MessageHolder){
				Message msg = ((MessageHolder)value).getMessage();
				applyMessage(msg, selected);
				layeredpane.setToolTipText(msg.getDetailedMessage());
			}
		}
		
		/**
		 * Resets the shared components, applies selection colors and border, then fills the row by
		 * user object kind; ChassisDeviceType is tested before DeviceType because it is a
		 * subclass. Messages and width alignment are applied last, and the layered pane is
		 * returned. An unrecognised object shows a disconnected icon, "???" and its toString.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object node, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// Remove old decoupled components like chassis label
			removeAllComponents();
			// Prepare colors
			setForeground(ipLabel, COLOR_FOREGROUND, selected);
			setForeground(nameLabel, COLOR_FOREGROUND, selected);
			setForeground(versionLabel, COLOR_FOREGROUND, selected);
			setForeground(chassisLabel, COLOR_FOREGROUND, selected);
			setBackground(backgroundPanel, COLOR_BACKGROUND, selected);
			setBorder(backgroundPanel, selected);
			
			if(node != null && node instanceof DefaultMutableTreeNode){
				Object value = ((DefaultMutableTreeNode)node).getUserObject();
				if (value instanceof ChassisDeviceType){
					fillTreeCellForChassisType(((ChassisDeviceType)value).descriptor);
				} else
				if (value instanceof ChassisDeviceDescriptor){
					fillTreeCellForChassisType((ChassisDeviceDescriptor)value);
				} else
				if (value instanceof DeviceType){
					fillTreeCellForDeviceType((DefaultMutableTreeNode)node, (DeviceType)value);
				} else
				if (value instanceof NetNode){
					NetNode net = (NetNode)value;
					setDeviceIcon(network);
					ipLabel.setText("Network:");
					versionLabel.setText(net.address);
					prepareIconLayoutDeviceType();	// Only icon will be displayed
				} else
				if (value instanceof UsbNode){
					UsbNode usbnode = (UsbNode)value;
					setDeviceIcon(usb);
					ipLabel.setText("USB:");
					versionLabel.setText("DLL v" + usbnode.version);
					prepareIconLayoutDeviceType();	// Only icon will be displayed
				} else
				if (value instanceof BettyDeviceDescriptor){
					fillListOrTreeCellForBetty((BettyDeviceDescriptor)value, true, selected);
				} else
				if (value instanceof ComparableDaisyDeviceDescriptor){
					fillListOrTreeCellForDaisy((ComparableDaisyDeviceDescriptor)value, true);
				} else
				if (value instanceof XPortComponent){	// XPort
					XPortComponent xPort = (XPortComponent)value;
					// IP
					if (sortAfterIPBtn.isSelected())
						ipLabel.setFont(LABEL_BOLD_FONT);
					else
						ipLabel.setFont(LABEL_NORMAL_FONT);
					ipLabel.setText(xPort.getIPString());
					// Name
					String info = xPort.getDeviceName();
					if (info == null)
						info = " ";
					if (sortAfterNameBtn.isSelected())
						nameLabel.setFont(LABEL_BOLD_FONT);
					else
						nameLabel.setFont(LABEL_NORMAL_FONT);
					nameLabel.setText(info);
					// Version
					info = xPort.getMACString();
					if (info == null)
						info = " ";
					versionLabel.setText("MAC: " + info);
					// Status
					xStatus.setFont(LABEL_NORMAL_FONT);
					if (xpHandler.isXPortAssigned(xPort.getMACString()))
						info = "Assigned to: Chassis #" + xpHandler.getChassisIDForXPort(xPort.getMACString());
					else
						info = "Unassigned";
					xStatus.setFont(sortAfterDevNumbBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);
					xStatus.setText(info);
					prepareLayoutXPortNode();
				}else
				if (value instanceof SIMComponent){	// SIM
					SIMComponent sim = (SIMComponent) value;
					layeredpane.setToolTipText(generateSIMTooltip(sim));
					// Set IconText
					if (sortAfterIPBtn.isSelected())
						ipLabel.setFont(LABEL_BOLD_FONT);
					else
						ipLabel.setFont(LABEL_NORMAL_FONT);
					ipLabel.setText("ID: " + String.valueOf(sim.getDeviceID()));
					// Set text
					String info = sim.getDeviceName();
					if (info == null)
						info = " ";
					if (sortAfterNameBtn.isSelected())
						nameLabel.setFont(LABEL_BOLD_FONT);
					else
						nameLabel.setFont(LABEL_NORMAL_FONT);
					// SIM tree rows add name and chassis labels here, and prepareLayoutSimNode
					// adds them again; adding a component that is already in the container only
					// moves it.
					backgroundPanel.add(nameLabel, nameConstraints);
					nameLabel.setText(info);
					info = sim.getMCUVer();
					if (info == null)
						info = " ";
					versionLabel.setFont(LABEL_NORMAL_FONT);
					versionLabel.setText("MCU v" + info);
					info = sim.getFPGAVer();
					if (info == null)
						info = " ";
					chassisLabel.setFont(LABEL_NORMAL_FONT);
					backgroundPanel.add(chassisLabel, chassisConstraints);
					chassisLabel.setText(" | FPGA v" + info);
					
					prepareLayoutSimNode();

					setSIMLedStates(sim.getStates());
				} else {
					prepareIconLayoutDeviceType();
					setDeviceIcon(disconnIcon);
					ipLabel.setText("???");
					versionLabel.setText(value.toString());
				}
				updateMessage(value, selected);
				updateLayeredPane(getNodeHierarchyForUserObject(value));
			}
			return layeredpane;
		}

		/**
		 * List counterpart. Only device kinds occur in the list, so any other object leaves a cell
		 * with colors and border only; xPort and SIM list cells also get a device icon.
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean cellHasFocus) {
			// Remove old decoupled components like chassis label
			removeAllComponents();
			
			// Prepare colors
			setForeground(ipLabel, COLOR_FOREGROUND, selected);
			setForeground(nameLabel, COLOR_FOREGROUND, selected);
			setForeground(versionLabel, COLOR_FOREGROUND, selected);
			setForeground(chassisLabel, COLOR_FOREGROUND, selected);
			setBackground(backgroundPanel, COLOR_BACKGROUND, selected);
			setBorder(backgroundPanel, selected);
			
			if (value instanceof BettyDeviceDescriptor){ // Betty
				fillListOrTreeCellForBetty((BettyDeviceDescriptor)value, false, selected);	
			} else 
			if (value instanceof ComparableDaisyDeviceDescriptor){	// Daisy
				fillListOrTreeCellForDaisy((ComparableDaisyDeviceDescriptor)value, false);
			} else
			if (value instanceof XPortComponent){	// XPort
				XPortComponent xPort = (XPortComponent)value;
				setDeviceIcon("SIP2900 Reset");
				// IP 
				ipLabel.setText(xPort.getIPString());
				ipLabel.setFont(sortAfterIPBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);
				// Name
				String info = xPort.getDeviceName();
				nameLabel.setText(info);
				nameLabel.setFont(sortAfterNameBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);
				// Version
				info = "MAC: " + xPort.getMACString();
				versionLabel.setText(info);
				// Status
				if (xpHandler.isXPortAssigned(xPort.getMACString()))
					info = "Assigned to: Chassis #" + xpHandler.getChassisIDForXPort(xPort.getMACString());
				else
					info = "Unassigned";
				xStatus.setFont(sortAfterDevNumbBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);
				xStatus.setText(info);
				prepareLayoutXPortDevice(); // Set layout for this renderer
			} else 
			if (value instanceof SIMComponent){		// SIM
				SIMComponent sim = (SIMComponent) value;
				layeredpane.setToolTipText(generateSIMTooltip(sim));
				// Set icon
				setDeviceIcon(sim.getDeviceType());
				// Set IconText
				if (sortAfterIPBtn.isSelected())
					ipLabel.setFont(LABEL_BOLD_FONT);
				else
					ipLabel.setFont(LABEL_NORMAL_FONT);
				ipLabel.setText("ID: " + String.valueOf(sim.getDeviceID()));
				// Set text
				String info = sim.getDeviceName();
				if (info == null)
					info = " ";
				if (sortAfterNameBtn.isSelected())
					nameLabel.setFont(LABEL_BOLD_FONT);
				else
					nameLabel.setFont(LABEL_NORMAL_FONT);
				nameLabel.setText(info);
				info = sim.getMCUVer();
				if (info == null)
					info = " ";
				versionLabel.setFont(LABEL_NORMAL_FONT);
				versionLabel.setText("MCU v" + info);
				info = sim.getFPGAVer();
				if (info == null)
					info = " ";
				chassisLabel.setFont(LABEL_NORMAL_FONT);
				chassisConstraints.weightx = 1;
				chassisLabel.setText(" | FPGA v" + info);
				chassisConstraints.weightx = 0;
				
				prepareLayoutSimDevice();

				setSIMLedStates(sim.getStates());
			}
			updateMessage(value, selected);	// Apply message, if available
			updateLayeredPane(getNodeHierarchyForUserObject(value)); 
			return layeredpane;
		}
	}
	
	
	/**
	 * Index 1 of each color pair is for selected cells, index 0 for the rest.
	 */
	private void setBackground(Component c, Color[] colors, boolean selected){
		c.setBackground(selected ? colors[1] : colors[0]);
	}

	private void setForeground(Component c, Color[] colors, boolean selected){
		c.setForeground(selected ? colors[1] : colors[0]);
	}
	
	private void setBorder(JComponent c, boolean selected){
		c.setBorder(selected ? itemBorderSelected : itemBorderUnselected);
	}
	
	// Comparable version: upper case, without spaces and "-"
	private static String toComparable(String s){
		// For example "ab-c d" becomes "ABCD".
		return s.toUpperCase().replace(" ", "").replace("-", "");
	}
	
	// Checks, if all given TeeBeeTwo devices are in geo corrector mode
	private static boolean containsOnlyGeoSips(List<Object> selection){
		for (Object o : selection)
			if (o instanceof TeeBeeTwoDeviceDescriptor){
				TeeBeeTwoDeviceDescriptor sip = (TeeBeeTwoDeviceDescriptor) o;
				if (!sip.getGeoMode().isCorrector())
					return false;
			}
		return true;
	}
	
	/**
	 * Carries the chassis id and isSip2902 from handleChassisType into the polling thread.
	 */
	private class ChassisRebootRunnable implements Runnable{

		private Component parent;
		private String chassisId;
		private boolean isSip2902;
		
		public ChassisRebootRunnable(Component parent, String chassisId, boolean isSip2902) {
			this.parent = parent;
			this.chassisId = chassisId;
			this.isSip2902 = isSip2902;
		}
		
		@Override
		public void run() {
			try{
				SortedSet<BettyDeviceDescriptor> betties = bettyBrowser.getChassisList().getByChassisSnr(chassisId).getBlades();
				// Wait in this thread, until all Betties have accepted the chassis type change
				boolean rebootable;
				// Polls every 5 seconds until every blade answers and none still reports the old chassis type. The
				// type expected to vanish is 1 when switching to SIP2902 and 0 otherwise. The loop
				// has no limit and blocks this thread, so it must not run on the event dispatch
				// thread.
				do{
					rebootable = true;
					for (BettyDeviceDescriptor betty : betties){
						// Each blade is asked in turn; one failed answer (-1) or one blade still
						// reporting the type being left ends the round as not rebootable.
						int type = getChassisTypeInfo(betty);
						if (type == -1){
							rebootable = false;
							break;
						}
						if (isSip2902)
							if (type == 1){
								rebootable = false;
								break;
							}else{}
						else if (type == 0){
								rebootable = false;
								break;
							}
					}
					
					try {
						// The sleep follows every round, including the last successful one, so the
						// final message appears about 5 s after all blades agree.
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
						Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
					}
				} while (!rebootable);
				// Now all blades have the same chassis type and the chassis can be rebooted
				JOptionPane.showMessageDialog(getFrameForDialog(), "All blades have accepted chassis type change!"
						+ "\nReboot chassis " + chassisId + " now!", "Reboot chassis " + chassisId, JOptionPane.INFORMATION_MESSAGE);
			}catch(NullPointerException ex){ // Can occur, if chassis is requested but list was not updated yet
				JOptionPane.showMessageDialog(getFrameForDialog(), "Could not request bootable information."
						+ "\n" + ex.getMessage(), "CoLa problem", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	// Distinct between chassis type
	private static class ChassisDeviceType extends DeviceType{

		/**
		 * The chassis this group stands for; isValidFor and the renderer read it.
		 */
		final ChassisDeviceDescriptor descriptor;

		/**
		 * Stores the model string cut at its first '_' as info, so chassis of the same model have
		 * equal labels: "ABC_123" gives "ABC", while a trailing "ABC_" has nothing after the
		 * underscore and stays unchanged.
		 */
		public ChassisDeviceType(ChassisDeviceDescriptor descriptor) {
			this.descriptor = descriptor;
			// Insert only chassis type information, not more
			String s = "";
			Matcher m = Pattern.compile("_.+").matcher(descriptor.getDeviceModelString());
			if (m.find())
				s = m.group(0);
			s = descriptor.getDeviceModelString().replace(s, "");
			info = s;
		}

		/**
		 * Accepts the blades contained in this chassis and its reset device. Unlike DeviceType it
		 * matches by membership, not by label, so two chassis with equal labels still get separate
		 * type nodes.
		 */
		@Override
		public boolean isValidFor(Object device) {
			if (device instanceof BettyDeviceDescriptor){
				BettyDeviceDescriptor bdd = (BettyDeviceDescriptor)device;
				return descriptor.containsBlade(bdd);
			} else 
				if (device instanceof ResetDeviceDescriptor){
					ResetDeviceDescriptor rdd = (ResetDeviceDescriptor)device;
					return rdd.equals(descriptor.getResetDevice());
				} else
					return false;
		}
		
		
		@Override
		public String toString() {
			return "ChassisDeviceType{" + "descriptor=" + descriptor + "}";
		}
	}
}
