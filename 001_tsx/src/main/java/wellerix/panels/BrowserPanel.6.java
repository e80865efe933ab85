package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.SpgDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TwmDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.generics.utils.SystemInfo;
import com.j3d.gui.image.Bicon;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import wellerix.basics.SIMBrowser;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.WindowTypes;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends JPanel implements XPortUtilities {

    private final ImageIcon color_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/color_16x16.png"));
    private final ImageIcon state_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/utilities-system-monitor.png"));
    private final ImageIcon log_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/log_16x16.png"));
    private final ImageIcon rig_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/tsx_16x16.png"));
    private final ImageIcon wizIcon = new ImageIcon(this.getClass().getResource("/wellerix/icons/wizard-16x16.png"));
    private final ImageIcon webconf_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/preferences-system.png"));
    private final ImageIcon thresh_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/thresh16x16.png"));
    private final ImageIcon terminal_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/utilities-terminal.png"));
    private final ImageIcon terminal_debug_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/utilities-terminal-debug_16x16.png"));
    private final ImageIcon inet_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/applications-internet.png"));

    private BettyBrowser bettyBrowser;
    private XPortBrowser xportBrowser;
    private SIMBrowser simBrowser;
    private XPortHandler xpHandler;

    private Lock modelLock;

    private DefaultListModel listModel;
    private JRootPane jListANDJTreePanel;
    private JPanel glassPane;
    private JList DeviceList;
    private JTree DeviceTree;
    private JToggleButton showAsListBtn;
    private JToggleButton showAsTreeBtn;
    private JToggleButton sortAfterDevNumbBtn;
    private JToggleButton sortAfterIPBtn;
    private JToggleButton sortAfterNameBtn;

    //this class is a poor mans basic types Enum
    private static class DeviceType {

        //type name such as "SIP", "SIP2900 Reset", "SIM", "SNU", "3WM" or "SPG", or "unknown"
        String info;

        public DeviceType(String info) {
            this.info = info;
        }

        public DeviceType() {
            this.info = "unknown";
        }

        /**
         * Checks if the reference device can belong to the tree node
         *
         * @param device the device to check
         * @return true if the infos are identical
         */
        public boolean isValidFor(Object device) {
            // A null type from createDeviceType means the device fits no node.
            DeviceType type = createDeviceType(device);
            if (type == null) {
                return false;
            }
            // Matches only when this object's class is the type's class or a subclass of it, and
            // then only on identical info text.
            if (type.getClass().isAssignableFrom(this.getClass())) {
                return type.info.equals(info);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "DeviceType{" + "info=" + info + '}';
        }

    }

    /**
     * 0 selects sort by IP, 1 sort by name, and any other value sort by device number. The inverse
     * is getSortAfter, which returns 2 for device number, so the value round-trips.
     */
    public void setSortAfter(int btnNumber) {
        switch (btnNumber) {
            case 0 ->
                sortAfterIPBtn.setSelected(true);

            case 1 ->
                sortAfterNameBtn.setSelected(true);

            default ->
                sortAfterDevNumbBtn.setSelected(true);

        }
    }

    public int getSortAfter() {
        // Name is checked first, and device number is the answer when neither name nor IP is
        // selected.
        if (sortAfterNameBtn.isSelected()) {
            return 1;
        } else if (sortAfterIPBtn.isSelected()) {
            return 0;
        } else {
            return 2;
        }
    }

    public XPortHandler getXPortHandler() {
        return xpHandler;
    }

    public BettyBrowser getBettyBrowser() {
        return bettyBrowser;
    }

    /**
     * The XPort handler is created only once both browsers are set, so setBettyBrowser and
     * setXPortBrowser may be called in either order.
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

    public void setSIMBrowser(SIMBrowser browser) {
        this.simBrowser = browser;
    }

    public SortedMap<String, String> getXPortChassisAssignments() {
        // Keys are two-digit padded ("link00", "link01"...) so the sorted map keeps list order for
        // indexes 0 to 99.
        SortedMap<String, String> map = Collections.synchronizedSortedMap(new TreeMap<>());
        int i = 0;
        for (String s : xpHandler.getAssignmentList()) {
            map.put(String.format("link%02d", i++), s);
        }
        return map;
    }

    private Rectangle toolbarRect = null;

    private void hideToolbar() {
        // Does nothing when no toolbar is shown, so it is safe to call on every hover change.
        if (toolbarRect != null) {
            glassPane.setVisible(false);
            glassPane.removeAll();
            toolbarRect = null;
        }
    }

    private void showToolbar(Object userObject, Rectangle rect) {
        // A null toolbar, from an unknown device type or from SPG outside expert mode, leaves the
        // glass pane hidden.
        Component tools = createDeviceToolbar(userObject);
        if (tools != null) {
            //add tools
            jListANDJTreePanel.setGlassPane(glassPane);
            glassPane.setBounds(jListANDJTreePanel.getBounds());
            glassPane.setVisible(true);
            glassPane.add(tools);
            //find best place for tools
            Dimension size = tools.getPreferredSize();
            // The toolbar sits 8 px right of the cell and overlaps its bottom by 8 px. A cell at
            // (10,20) with height 16 puts it at (18,28).
            tools.setBounds(rect.x + 8, rect.y + rect.height - 8, size.width, size.height);
            //write new layout
            jListANDJTreePanel.invalidate();
            jListANDJTreePanel.validate();
        }
    }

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
        // The title is accepted but adds nothing to the toolbar.
        if (title != null && !title.isEmpty()) {
            //no title label is added
        }
        return tb;
    }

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
            // The terminal target is "ip:port", using the device's terminal command port.
            item = FlexCCUtilities.createButton(prefix + "Command Terminal", "cmdterm", propertyValue.concat(":" + sip.getCmdPortString(BettyDeviceDescriptor.BettyCmdPort.Terminal)), terminal_Icon, PopupMenuActionListener);
            // Terminal buttons are shown but disabled where Windows executables cannot run.
            item.setEnabled(osIsWindows);
            popup.add(item);

            item = FlexCCUtilities.createButton(prefix + "Debug Terminal", "dbgterm", propertyValue.concat(":" + sip.getCmdPortString(BettyDeviceDescriptor.BettyCmdPort.TerminalDebug)), terminal_debug_Icon, PopupMenuActionListener);
            item.setEnabled(osIsWindows);
            popup.add(item);
        }
        return popup;
    }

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

    private Component createSPGToolbar(SpgDeviceDescriptor spg) {
        JToolBar popup = createGenericToolbar(spg.getDeviceName());
        String propertyValue = spg.getIPString();
        String prefix = "Open ";

        // Outside expert mode an SPG has no tools, and the null return shows no toolbar.
        if (!GlobalSettings.isGlobalExpertMode()) {
            return null;
        }
        popup.add(FlexCCUtilities.createButton(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
        return popup;

    }

    private void maybeShowToolbar(MouseEvent evt) {
        try {
            modelLock.lock();
            // The lock is held for the whole hover check so the tree and list model cannot change
            // between finding the entry under the mouse and reading its user object.
            if (evt.getSource().equals(DeviceTree) && showAsTreeBtn.isSelected()) {
                TreePath eventPath = DeviceTree.getPathForLocation(evt.getPoint().x, evt.getPoint().y);
                if (eventPath != null) {
                    //get bounds
                    Rectangle rect = DeviceTree.getPathBounds(eventPath);
                    // Rebuilding is skipped while the mouse stays over the same cell, because the
                    // toolbar is kept only while toolbarRect equals the hovered cell bounds.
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
                // locationToIndex returns the nearest row even when the point is below the last
                // cell, so the contains check is needed to react only to a real hit.
                int index = DeviceList.locationToIndex(evt.getPoint());
                Rectangle rect = null;
                Object userObj = null;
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

    private void maybeShowPopup(MouseEvent evt) {
        // Only the platform's popup trigger opens the menu, which is why both press and release
        // events may pass through here.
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

    private void selectListPopupEntry(MouseEvent evt) {
        int index = DeviceList.locationToIndex(evt.getPoint());
        if (index >= 0 && DeviceList.getCellBounds(index, index).contains(evt.getPoint())) {
            int entryType = getEntryType(listModel.get(index));
            // A right-click on an unselected row makes it the only selection before the popup is
            // built.
            if (!DeviceList.isSelectedIndex(index)) {
                DeviceList.setSelectedIndex(index);
                DeviceList.repaint();
            }
            collectPopupInfo(DeviceList, entryType, getListSelection(), evt.getPoint());
        } else {
            DeviceList.clearSelection();
        }

    }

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
     * Maps an entry to the popup type code used by collectPopupInfo: 0 SIP, 1 SIM, 2 XPort, 3 SNU,
     * 7 daisy, 10 other Betty device, 11 3WM, 12 SPG, 13 chassis, -1 no popup.
     */
    private int getEntryType(Object userObj) {
        // The specific Betty subclasses are tested first, and code 10 is only the fallback for any
        // other BettyDeviceDescriptor.
        if (userObj instanceof BettyDeviceDescriptor) {  //1.entry is a SIP/3WM/SPG/SNU itself
            if (userObj instanceof SnuDeviceDescriptor) {    //is a SNU
                return 3;
            } else if (userObj instanceof TeeBeeTwoDeviceDescriptor) {
                return 0;
            } else if (userObj instanceof TwmDeviceDescriptor) {
                return 11;
            } else if (userObj instanceof SpgDeviceDescriptor) {
                return 12;
            } else {
                return 10;   //unsupported Betty device
            }

        } else if (userObj instanceof ChassisDeviceDescriptor) {    //2.entry is a chassis
            return 13;

        } else if (userObj instanceof ComparableDaisyDeviceDescriptor) {   //3.entry is a daisy device
            return 7;
        } else if (userObj instanceof XPortComponent) {     //4.entry is an XPort 
            return 2;
        } else if (userObj instanceof SIMComponent) {
            return 1;
        } else if (userObj instanceof DeviceType) {
            DeviceType type = (DeviceType) userObj;
            // "SIP2900 Reset" must be tested before "SIP", because it also contains "SIP" and
            // would otherwise get the SIP code 0.
            if (type.info.contains("SIP2900 Reset")) {
                return -1;
            } else if (type.info.contains("SIM")) {
                return 1;
            } else if (type.info.contains("SIP")) {
                return 0;
            } else if (type.info.contains("SNU")) { //is a SNU
                return 3;
            } else if (type.info.contains("3WM")) {
                return 11;
            } else if (type.info.contains("SPG")) {
                return 12;
            } else {
                return -1;
            }
        } else {
            return -1;
        }

    }

    /**
     * Builds the popup title and the IP or ID argument from the selection, then opens the popup
     * for entryType. A null or empty selection opens nothing.
     */
    private void collectPopupInfo(Component invoker, int entryType, List<Object> selection, Point point) {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        //the devices-specific code will put ';' after every IP entry in this empty string
        String propertyValue = "";
        String popupTitle = "";
        Object singleSelectedObj = null;

        // With a single entry, propertyValue holds one value with no trailing ';'.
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
                if (obj instanceof BettyDeviceDescriptor && (entryType == 0 || entryType == 13 || entryType == 3 || entryType == 11 || entryType == 12 || entryType == 10)) {
                    BettyDeviceDescriptor bc = (BettyDeviceDescriptor) obj;
                    // Only the first Betty device sets singleSelectedObj, and it becomes the user
                    // object of that device's type node, not the device itself.
                    if (singleSelectedObj == null) {
                        singleSelectedObj = getTypeNode(getNetNode(bc.getInterfaceAdr()), bc).getUserObject();
                    }
                    String ip = bc.getIPString();

                    if (!allIps.contains(ip)) {
                        allIps.add(ip);
                        propertyValue = propertyValue.concat(ip + ";");
                    }

                } else if (obj instanceof ComparableDaisyDeviceDescriptor && entryType == 7) {   //2.entry is a daisy device
                    ComparableDaisyDeviceDescriptor daisy = (ComparableDaisyDeviceDescriptor) obj;
                    String ip = daisy.parentSipIP;

                    if (!allIps.contains(ip)) {
                        allIps.add(ip);
                        propertyValue = propertyValue.concat(ip + ";");
                    }
                } else if (obj instanceof XPortComponent && entryType == 2) {     //3.entry is an XPort
                    // Several XPorts open no popup at all. Because of this, case 2 below only ever
                    // runs with a single XPortComponent, which makes the cast there hold.
                    return; //we don't support MULTIPLE setting of xport resets here
                } else if (obj instanceof SIMComponent && entryType == 1) {   //4. entry is a SIM
                    SIMComponent sim = (SIMComponent) obj;
                    // SIM IDs are not deduplicated, so each selected SIM adds its ID.
                    propertyValue = propertyValue.concat(String.valueOf(sim.getDeviceID()) + ";");
                }
            }
            // Several entries always get a count title such as "3 Devices", whatever their names.
            popupTitle = selection.size() + " Devices";
        }

        // Chassis code 13 shares the SIP popup. Code -1 and code 10 open nothing.
        switch (entryType) {
            case 0, 13 ->
                createSIPPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj, selection);
            case 7 ->
                createDaisyPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
            case 3 ->
                createSNUPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
            case 11 ->
                create3WMPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
            case 12 ->
                createSPGPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
            case 2 ->
                createXportPopup(invoker, point, (XPortComponent) singleSelectedObj);
            case 1 ->
                createSIMPopup(invoker, popupTitle, propertyValue, point);
            default -> {
            }
        }
    }

}
