package wellerix.panels;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.tree.TreeCellRenderer;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import wellerix.icons.devices.DeviceIcons;
import wellerix.panels.browser.BrowserLEDs;
import wellerix.panels.browser.SipBrowserLEDs;
import wellerix.panels.browser.SnuBrowserLEDs;
import wellerix.panels.browser.SpgBrowserLEDs;
import wellerix.panels.browser.TwmBrowserLEDs;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends JPanel implements XPortUtilities {

    /**
     * Normalised once with the same toComparable used on device strings in getDeviceIcon, so both
     * sides of the chain check have the same form.
     */
    public static final String DEVICE_CHAIN_COMPARABLE = toComparable("3flex Control Chain");
    private final ImageIcon wizIcon = new ImageIcon(getClass().getResource("/wellerix/icons/wizard-16x16.png"));
    private final DeviceFilter deviceFilter;
    private XPortHandler xpHandler;
    private UpdateTask updateTask;
    private Timer updateTimer = new Timer("BrowserPanel Update");

    /**
     * A tree grouping node for one kind of device, identified by its info string. The no-argument
     * form uses "unknown".
     */
    private static class DeviceType {

        String info;

        public DeviceType(String info) {
            this.info = info;
        }

        /**
         * Every untyped node created this way shares the info "unknown", so all of them compare
         * equal in isValidFor.
         */
        public DeviceType() {
            this.info = "unknown";
        }

        /**
         * Classifies o with createDeviceType and accepts it only when the kinds are compatible and
         * the info strings are equal. When o yields no device type, the answer is false.
         */
        public boolean isValidFor(Object o) {
            DeviceType dt = createDeviceType(o);
            if (dt == null) {
                return false;
            }

            // same kind of device type -> the information must match
            if (dt.getClass().isAssignableFrom(this.getClass())) {
                return dt.info.equals(this.info);
            }

            return false;
        }

        @Override
        public String toString() {
            return "DeviceType{" + "info=" + info + '}';
        }
    }

    /**
     * holds network info for root node
     */
    private static class NetNode {

        String address;
        String name;

        @Override
        public String toString() {
            return "NetNode{" + "address=" + address + '}';
        }
    }

    /**
     * holds usb info for root node
     */
    private static class UsbNode {

        String version;
    }

    private ActionListener PopupMenuActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Commands are matched by prefix, and the first matching branch wins. A new command
            // whose name starts with an existing prefix must be placed before that branch.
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
     * Builds one table row per SIM state. State i is looked up in the i-th tooltip map, so
     * getTooltip must supply at least as many maps as the SIM has states, in the same order.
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
     * Filters the given lists in place. Betty and chassis descriptors are filtered one by one,
     * while SIM and XPort entries are all kept or all dropped, depending on their category flag.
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
     * An unlabelled owner window positions the confirm dialog relative to the filter button: 135
     * pixels right of its right edge and 150 pixels below its top.
     */
    private void showFilterDialog() {
        final BrowserFilterPanel filterPanel = new BrowserFilterPanel();
        filterPanel.setExcludeList(this.deviceFilter);
        Window w = new Window(null);
        Point p = filterButton.getLocationOnScreen();
        w.setLocation(p.x + filterButton.getWidth() + 135, p.y + 150);
        w.setVisible(true);
        // 0 is JOptionPane.OK_OPTION. The exclusion set is replaced and persisted only on OK, so
        // cancel or close leaves the stored filter untouched.
        if (0 == JOptionPane.showConfirmDialog(w, filterPanel, "Device Filters", JOptionPane.OK_CANCEL_OPTION)) {
            this.deviceFilter.clear();
            this.deviceFilter.addAll(filterPanel.getExcludeList());
            deviceFilter.store();
        }
        // The helper window is disposed whichever way the dialog ends.
        w.dispose();
    }

    /**
     * The pending update task is cancelled and purged before the timer itself is cancelled.
     * Nulling both means a second run finds updateTask null and skips the block.
     */
    @Override
    protected void finalize() throws Throwable {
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
     * Does nothing when no XPort handler has been set.
     */
    public void quit() {
        if (null != this.xpHandler) {
            this.xpHandler.quit();
        }
    }

    /**
     * Each colour array holds two shades of one scheme. The foreground pair uses the same colour
     * twice, so text colour is identical in both shades.
     */
    private static final Color[] COLOR_WARNING = {new Color(255, 255, 219), new Color(255, 255, 183)};
    private static final Color[] COLOR_ERROR = {new Color(255, 239, 239), new Color(255, 219, 219)};
    private static final Color[] COLOR_BACKGROUND = {new Color(239, 248, 255), new Color(219, 239, 255)};
    private static final Color[] COLOR_FOREGROUND = {new Color(53, 53, 53), new Color(53, 53, 53)};
    private static final Font LABEL_NORMAL_FONT = new Font("Dialog", Font.BOLD, 10);
    private static final Font LABEL_BOLD_FONT = new Font("Dialog", Font.BOLD, 11);
    private static final Font BORDER_FONT = new Font("Dialog", Font.PLAIN, 9);

// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel BtmPanel;
    private javax.swing.JLabel ConnectLabel;
    private javax.swing.JList DeviceList;
    private javax.swing.JTree DeviceTree;
    private javax.swing.JScrollPane ScrollPane;
    private javax.swing.JPanel TopLeftPanel;
    private javax.swing.JPanel TopPanel;
    private javax.swing.JPanel TopRightPanel;
    private javax.swing.JPanel btmPanel;
    private javax.swing.JButton colorButton;
    private javax.swing.JButton devSetupButton;
    private javax.swing.JButton filterButton;
    private javax.swing.JButton firmwareUploadBtn;
    private javax.swing.JButton hideBtn;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JButton logButton;
    private javax.swing.JButton netConfBtn;
    private javax.swing.JPanel optionPanel;
    private javax.swing.JToggleButton showAsListBtn;
    private javax.swing.JToggleButton showAsTreeBtn;
    private javax.swing.JPanel showHideBtnsBackPanel;
    private javax.swing.ButtonGroup showTreeListBtnGroup;
    private javax.swing.JToggleButton sortAfterDevNumbBtn;
    private javax.swing.JToggleButton sortAfterIPBtn;
    private javax.swing.JToggleButton sortAfterNameBtn;
    private javax.swing.ButtonGroup sortBtnGroup;
    private javax.swing.JButton stateButton;
    private javax.swing.JButton thresholdBtn;
    private javax.swing.JButton tsxButton;
    private javax.swing.JButton webconfButton;
    private javax.swing.JButton wizButton;
// End of variables declaration//GEN-END:variables

    private enum NodeHierarchy {
        Root,
        DeviceType,
        Device,
        Chain
    }

    /**
     * One renderer instance and one set of child components are reused for every tree or list
     * cell, so each cell must set all the labels it shows. Otherwise a value from the previously
     * rendered cell stays visible.
     */
    private class MySipRenderer implements TreeCellRenderer, ListCellRenderer {

        public MySipRenderer() {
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
            // Both panels occupy the same single grid cell and fill it. Layer 2 is painted above
            // layer 1, so the wizard overlay mark appears on top of the device drawing.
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

            // Cell grid: column 0 holds the icon across rows 0 to 2. Columns 1 and 2 hold ip/name
            // in row 0 and version/chassis in row 1. Row 2 holds the LEDs or the XPort status.
            // Column 3 holds the geo-correct icon, and row 3 holds the full-width geo extension.
            iconConstraints = new GridBagConstraints();
            iconConstraints.gridx = 0;
            iconConstraints.gridy = 0;
            iconConstraints.gridheight = 3;
            iconConstraints.gridwidth = 1;
            iconConstraints.anchor = java.awt.GridBagConstraints.CENTER;
            iconConstraints.insets = new java.awt.Insets(0, 2, 0, 2);

            // A single space keeps the label at text height even before any real text is set, so
            // rows do not collapse.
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

            // Same as the ip label: the space reserves a row height for the chassis label.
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
            // The 15-pixel left inset indents the geo extension under the device row.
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
            // Spans two columns in row 2, the same row the LED constraints use, so a cell is
            // expected to show either the LEDs or the XPort status there, not both.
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
         * Maps a node's user object to its tree level. Any other object type yields null.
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
         * 30 000 ms, or 30 seconds. A level's remembered width is dropped once no cell of that
         * level has reached it for this long.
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
         * Lets column widths shrink again after wide nodes disappear. For example, if Device width
         * 180 was last reached at t=10 s and only narrower devices render afterwards, the width is
         * reset at the first check after t=40 s.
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

        /**
         * Keeps the given level's width and clears the other three. Their timestamps stay as they
         * are.
         */
        public void resetMaxWidthExcept(NodeHierarchy hierarchy) {
            for (NodeHierarchy nh : NodeHierarchy.values()) {
                if (!nh.equals(hierarchy)) {
                    this.resetMaxWidth(nh);
                }
            }
        }

        /**
         * Clears all four widths but leaves the timestamps, so the next matching cell sets a new
         * maximum and timestamp.
         */
        public void resetMaxWidths() {
            this.maxWroot = 0;
            this.maxWdevtype = 0;
            this.maxWdev = 0;
            this.maxWchain = 0;
        }

        /**
         * Widths only grow. A wider cell raises the maximum, and an equally wide one just
         * refreshes its timestamp so it is not reset. The returned value is the width every cell
         * of that level should use, which keeps rows of one level aligned.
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

            // Reached only for a level not handled above. Callers get -1 instead of a width.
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
        private JPanel backgroundPanel = new JPanel(); //added as drawing panel
        private JPanel overlayPanel; //added as overlay mark label
        private JLayeredPane layeredpane; //holding two panels

        /**
         * Clears any text left on the shared label by a previous cell.
         */
        private void setDeviceIcon(Icon icon) {
            this.iconLabel.setIcon(icon);
            this.iconLabel.setText("");
        }

        private void setDeviceIcon(Icon icon, String txt) {
            this.iconLabel.setIcon(icon);
            this.iconLabel.setText(txt);
        }

        /**
         * Without a text argument, the label keeps whatever text it already had.
         */
        private void setDeviceIcon(String devicetype) {
            this.iconLabel.setIcon(this.getDeviceIcon(devicetype));
        }

        /**
         * returns an icon for the device information string devicetypeStr
         */
        private ImageIcon getDeviceIcon(String devicetypeStr) {

            // A missing type string falls back to the generic SIP icon.
            if (devicetypeStr == null) {
                return DeviceIcons.sip2x00;
            }

            String devicetype = toComparable(devicetypeStr);

            // -- devicetype : is a string to find out the exact device
            if (devicetype.contains("SIP2900 Reset")) {
                return DeviceIcons.xPortIcon;
            } else if (devicetype.contains("Overlay")) {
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
         * The device-type layout only uses the icon, ip and version slots. Both texts use the
         * normal label font.
         */
        private void prepareIconLayoutDeviceType() {
            this.backgroundPanel.add(this.iconLabel, iconConstraints);
            this.backgroundPanel.add(this.ipLabel, this.ipConstraints);
            this.backgroundPanel.add(this.versionLabel, this.versionConstraints);
            this.ipLabel.setFont(LABEL_NORMAL_FONT);
            this.versionLabel.setFont(LABEL_NORMAL_FONT);
        }
    }
}
