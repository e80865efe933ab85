package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.cola.CoLaAnswer;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import zennotra.tb2basics.GlobalSettings;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends javax.swing.JPanel implements XPortUtilities {

    private static class DeviceType {
        String info;

        public DeviceType(String asString) {
            info = asString;
        }
        public DeviceType(){
            info = "unknown";
        }


        public boolean isValidFor(Object blade) {
            DeviceType dt = createDeviceType(blade);
            if (dt == null) return false;
            // The match holds only when the type built from the blade is the same class as this
            // one or a superclass of it, and the info texts are equal.
            if (dt.getClass().isAssignableFrom(this.getClass())) {
                return dt.info.equals(this.info);
            }
            return false;
        }

        @Override
        public String toString() {
            return "DeviceType{"+"info="+info+'}';
        }
        
        
    }
    private static class ChainDeviceType extends DeviceType implements Comparable<ChainDeviceType>{
        final int chainNum;
        final BettyDeviceDescriptor betty;

        public ChainDeviceType(int chainNum, BettyDeviceDescriptor betty) {
            super("3flex Control Chain #" + chainNum);
            this.chainNum = chainNum;
            this.betty = betty;
        }

        public int getNumDevices() {
            // Chain numbers are 1-based in the label while the chain index is 0-based, so chain #1
            // reads index 0.
            DaisyDeviceChain chain = betty.getDaisyChain(chainNum -1 );
            int devices = 0;
            for (DaisyDeviceDescriptor dd : chain) {
                // Ghost entries in the chain are not counted as devices.
                if (!dd.isGhost()) devices++;
            }
            return devices;
        }

        @Override
        public int compareTo(ChainDeviceType o) {
            // Chains order by ascending chain number.
            return Integer.valueOf(chainNum).compareTo(Integer.valueOf(o.chainNum));
        }

    }
    
    private static class NetNode {
        String address;
        String name;

        @Override
        public String toString() {
            return "NetNode{"+"address="+address+'}';
        }
        
        
    }
    private BettyBrowser bettyBrowser;
    
    private XPortHandler xpHandler;
    private DefaultTreeModel treeModel;
    
        /**
         * Orders tree nodes by their user objects; nodes holding different kinds of objects
         * compare as equal, so sorting keeps their relative order.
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
     * Daisy devices order by the inverted global chain address, chain nodes by chain number; mixed
     * pairs compare as equal.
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
     * Searches only the type nodes directly under the given net node and their direct children;
     * the IP match ignores case. Returns null when nothing matches.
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
    
    private String getNetAddrForComponent(Object comp) {
        String netAddr = "";
        if (comp instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) comp;
            // Searches the top-level net nodes for the one containing the node; yields an empty
            // string if none does.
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
    
        private void handleOpenChassisSettingsDialog(String cmd) {
        ChassisSettingsDialog diag = new ChassisSettingsDialog(getFrameForDialog(), false);
        diag.setBettyBrowser(bettyBrowser);
        // The command must contain a '#', otherwise index 1 throws ArrayIndexOutOfBounds.
        diag.setPreSelection(cmd.split("#")[1]);
        diag.setVisible(true);
    }
    
    private void assignChassisToXPort(String actionCMD) {
        String[] s = actionCMD.split("#");
        // The expected form is "assignTo#XPORT#CHASSISSNR", with exactly three parts.
        if (s.length == 3 && s[0].equalsIgnoreCase("assignTo")) {
            xpHandler.assignChassisToXPort(bettyBrowser.getChassisList().getByChassisSnr(s[2]), s[1], true);
        } else {
            System.err.println("Aborting assignment. Unknown data.");
        }
    }

    private void removeAssignment(String actionCMD) {
        //remove
        if (actionCMD.startsWith("remove")) {
            // Splitting on "remove" needs exactly one occurrence; the remainder must be
            // "Chassis#ID" or "SIP2900 Reset#ID".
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

    
    private void handleXPortNetworkSettings(String actionCMD) {
        try {
            if (!actionCMD.startsWith("openXportNetworkSettings")) {
                throw new Exception("No correct request recognized.");
            }
            String[] data = actionCMD.split("#");
            // The expected form is "openXportNetworkSettings#MAC".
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

    
    private void handleOpenResetCtrl(String actionCMD) {
        try {
            if (!actionCMD.startsWith("openResetCtrl")) {
                throw new Exception("No correct request recognized.");
            }
            String[] data = actionCMD.split("#");
            // The expected form has three parts, and the chassis serial number is the third.
            if (data.length != 3) {
                throw new Exception("Open Reset Control request of unknown form.");
            }
            // The reset control gets the enclosing window, or null when the root pane is not held
            // directly in a Window.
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
            // Splitting on "reset" must yield exactly two parts, so a command containing "reset"
            // again after the prefix is rejected; "resetsingle#X#3" gives ["", "single#X#3"].
            String[] str = actionCMD.split("reset");
            if (str.length != 2) {
                throw new Exception("Reset request of unknown form.");
            }
            String selectResetMethod = str[1];
            String[] data = selectResetMethod.split("#");
            // After the prefix the payload has two or three '#' parts: "all#XPORT" and "xport#MAC"
            // have two, while "single" and "multi" need the third part for blade ids.
            if (data.length < 2 || data.length > 3) {
                throw new Exception("Reset request of unknown form.");
            }
            // A "single" command with only two parts reaches data[2] and throws
            // ArrayIndexOutOfBounds, which the catch below shows in the failure dialog.
            if (data[0].equalsIgnoreCase("single")) {
                // A chassis known for this XPort is reset through its descriptor; otherwise the
                // reset goes through the XPort handler directly.
                ChassisDeviceDescriptor cdd = bettyBrowser.getChassisList()
                        .getByChassisSnr(xpHandler.getChassisIDForXPort(data[1]));
                if (cdd != null) {
                    // A non-numeric blade id throws NumberFormatException, which ends up in the
                    // failure dialog.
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

                    // Blade ids are separated by ';', for example "1;4;7" resets blades 1, 4 and 7
                    // one after another; a bad id stops the loop and leaves the earlier resets
                    // done.
                    String devs[] = data[2].split(";");
                    if (devs != null && devs.length != 0) {
                        for (String devID : devs) {
                            cdd.reset(Integer.valueOf(devID).intValue());
                        }
                    }
                } else {
                    // Without a chassis the whole ';' list is passed unparsed to the handler.
                    xpHandler.resetBlades(data[2], data[1]);
                }
            } else if (data[0].equalsIgnoreCase("xport")) {
                xpHandler.resetXport(xpHandler.getXPortComponentFromLocalListForMac(data[1]));
            } else {
                throw new Exception("Unknown reset request.");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getFrameForDialog(), "<html><body><p>Could not perform reset request due to following reason: "
                    + "<blockquote>" + ex.getMessage() + "</blockquote></p></body></html>", "Reset failure", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    
    private void handleChassisType(String cmd) {
        int CONST_IDX_CMD_CHASSIS_TYPE = 1;
        int CONST_IDX_CMD_CHASSIS_ID = 2;
        String[] splitty = cmd.split("#");
        // The command needs at least a type part and a chassis id part; shorter commands are
        // ignored without a message.
        if (splitty.length < 3) {
            return;
        }
        String chassisId = splitty[CONST_IDX_CMD_CHASSIS_ID];

        ChassisDeviceDescriptor cdd = bettyBrowser.getChassisList().getByChassisSnr(chassisId);
        BettyDeviceDescriptor betty = null;
        if (cdd != null) {
            // The type change is sent through the master blade of the chassis, so it needs a
            // chassis that has one.
            betty = cdd.getMasterBlade();
        }
        if (null == betty) {
            JOptionPane.showMessageDialog(getFrameForDialog(), "For changing chassis type it is necessary to have a blade connected to slot 1!",
                    "No blade 1!", JOptionPane.ERROR_MESSAGE);
            return;
        }
        int CONST_IDX_TYPE_CHASSIS = 1;
        // The type part must hold at least two space-separated words, and the second one is
        // compared with "SIP2902".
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
            // "SIP 2902" with its space removed matches "SIP2902", case-insensitive; that gives
            // code 0, any other type gives 1, so the order is "[%CBR0]" or "[%CBR1]".
            boolean isSip2902 = typeSplit[CONST_IDX_TYPE_CHASSIS].equalsIgnoreCase("SIP 2902".replace(" ", ""));
            if (isSip2902) {
                cbr.append(Integer.toString(0));
            } else {
                cbr.append(Integer.toString(1));
            }
            cbr.append("]");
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
                    // The connection is closed on a send failure too, so it does not stay
                    // occupied.
                    cola.disconnect();
                    return;
                }
            }
            cola.disconnect();
            // Waiting for the reboot runs on its own thread, so the Swing thread is not blocked.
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


    private void checkForChassisReboot(Component parent, String chassisId, boolean isSip2902) {
        Thread thread = new Thread(
                new ChassisRebootRunnable(parent, chassisId, isSip2902),
                "Check Chassis Rebootable");
        thread.start();

    }
    
    /**
     * Returns the chassis type code read with "[?CBR]", or -1 when the connection, sending or
     * parsing fails.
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
                // Integer.decode also takes hex ("0x..") or octal (leading 0) forms of the
                // parameter.
                result = Integer.decode(ans.param);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(getFrameForDialog(),
                        "Could not set device type! Problem with sending command.\n" + ex.getMessage(), "CoLa problem",
                        JOptionPane.ERROR_MESSAGE);
            } catch (Throwable e) {
                // any other failure leaves the result at -1
            } finally {
                // The connection is closed whatever the outcome of the request.
                cola.disconnect();
            }
        }
        return result;
    }

    private void handleOpenLicenseHack(String cmd) {
        final String section = "[licenseserver]";
        System.err.println(cmd);
        // The command carries the IPs after '#', separated by ';'.
        String ips[] = cmd.split("#")[1].split(";");
        String host = (String) GlobalSettings.getValue(section, 
                "licensehost", "localhost");
        // The cast assumes the stored setting is an Integer.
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

        // The dialog is modal, so the values are written back only after it closes.
        f.setVisible(true);
        //write this back to GlobalSettings
        GlobalSettings.getSection(section).put("licensehost", p.getLicensehost());
        // The port is stored as a String, although it is read back through an Integer cast.
        GlobalSettings.getSection(section).put("licenseport", Integer.toString(p.getLicenseport()));
        GlobalSettings.getSection(section).put("licenseuser", p.getUser());
    }
    
        /**
     * Opens the network settings dialog with the entry given after '#'
     * in the command preselected.
     * @param cmd the open command
     */
    private void handleOpenNetworkSettingsDialog(String cmd) {
        NetworkSettingsDialog diag = new NetworkSettingsDialog(getFrameForDialog(), false);
        diag.setBettyBrowser(bettyBrowser);
        diag.setSelection(cmd.split("#")[1]);
        diag.setVisible(true);
        
    }

        private void handleSetDeviceType(String cmd) {
        if (null == cmd) {
            return;
        }
        String[] split = cmd.split("#");
        // The expected form is "cmd#IP#OLDTYPE#BLADE#NEWTYPE", exactly five parts.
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
        // An old type of -1 means unrecognized, and no command is sent then.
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
    
    
    private void enableButtons(List<Object> selection) {
        boolean enabled = false;
        for (Object o : selection) {
            // One Betty device in the selection is enough to enable all device buttons.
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
     * Returns null when the root pane's parent is not a JFrame; the dialogs then have no owner
     * frame.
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
     * Returns the common chassis of all Betty devices in the selection, or null when they differ
     * or there are none.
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
        return typeNode.getChildCount();
    }
    
    
    //////////////////////////////////////////////////////////////////////////
    //
    // Design / Visualization Settings
    //
    //////////////////////////////////////////////////////////////////////////
    
    public void refresh() {
        updateModel();
    }
    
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
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton colorButton;
    private javax.swing.JButton devSetupButton;
    private javax.swing.JButton firmwareUploadBtn;
    private javax.swing.JButton logButton;
    private javax.swing.JToggleButton showAsListBtn;
    private javax.swing.JToggleButton showAsTreeBtn;
    private javax.swing.JButton stateButton;
    private javax.swing.JButton thresholdBtn;
    private javax.swing.JButton tsxButton;
    private javax.swing.JButton webconfButton;
    private javax.swing.JButton wizButton;
    // End of variables declaration//GEN-END:variables
}
