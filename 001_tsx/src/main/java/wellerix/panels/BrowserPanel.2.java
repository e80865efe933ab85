package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.SpgDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TwmDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import wellerix.basics.SIMBrowser;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortUtilities;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends JPanel implements XPortUtilities
{

    private SIMBrowser simBrowser;
    private DefaultTreeModel treeModel;
    private JTree DeviceTree;

    // <editor-fold defaultstate="collapsed" desc="Inner Classes">
    private static class DeviceType
    {

        String info;

        public DeviceType(String info)
        {
            this.info = info;
        }

        public DeviceType()
        {
            this.info = "unknown";
        }

        public boolean isValidFor(Object device)
        {
            // build DeviceType for given device and compare
            DeviceType type = createDeviceType(device);
            if (type == null) {
                return false;
            }
            // The match holds only when the built type's class is this class or a superclass of
            // it. A ChainDeviceType checked against a plain DeviceType therefore passes this test,
            // while the reverse fails, and then the info text decides.
            if (type.getClass().isAssignableFrom(getClass())) {
                return (type.info.equals(info));
            }

            return false;


        }

        @Override
        public String toString()
        {
            return "DeviceType{" + "info=" + info + '}';
        }
    }

    private static class ChainDeviceType extends DeviceType implements Comparable<ChainDeviceType>
    {

        final int chainNum;
        final BettyDeviceDescriptor betty;

        public ChainDeviceType(int chainNum, BettyDeviceDescriptor betty)
        {
            super("3flex Control Chain #" + chainNum);
            this.chainNum = chainNum;
            this.betty = betty;
        }

        public int getNumDevices()
        {
            // Chain numbers are 1-based for display ("Chain #1"), while the descriptor indexes its
            // chains from 0, hence the minus one.
            DaisyDeviceChain chain = betty.getDaisyChain(chainNum - 1);
            int devices = 0;
            // Ghost entries stay inside the chain but are never counted or shown, so a chain of
            // only ghosts reports zero devices.
            for (DaisyDeviceDescriptor dd : chain) {
                if (!dd.isGhost()) {
                    devices++;
                }
            }
            return devices;
        }

        @Override
        public int compareTo(ChainDeviceType o)
        {
            // Chains sort by their 1-based number only; the owning descriptor plays no part in the
            // order.
            return Integer.valueOf(chainNum).compareTo(o.chainNum);
        }
    }

    private static class NetNode
    {

        String address;
        String name;

        @Override
        public String toString()
        {
            return "NetNode{" + "address=" + address + '}';
        }
    }

    private static class UsbNode
    {

        String version;
    }
    // </editor-fold>
    private final DeviceFilter deviceFilter;

    /**
     * When disconnected, every net node is dropped together with its whole subtree of type and
     * device nodes. When connected, stale nets are removed before new ones are added, so an
     * address that moved to another interface is not matched against an outdated node.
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
                    // Interfaces are matched by the text of their first IPv4 address, which is the
                    // same key createNetNode stores. Unused interfaces never match, so their nodes
                    // are removed.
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
     * At most one USB node is kept under the root. It is created only when connected and none
     * exists, and it is removed, along with its SIM subtree, when disconnected.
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
                    // This removal runs while the root's children are being enumerated. It is
                    // reached only when not connected, and nothing is added in that case.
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
        // Descriptors no longer present are removed first, so addNodesToTree only has to update or
        // add the ones still there.
        removeNodesFromTree(bettyList, BettyDeviceDescriptor.class);
        addNodesToTree(bettyList);
    }

    private void addNewSIP(final BettyDeviceDescriptor bc)
    {
        // A device is placed under the net node whose address equals its interface address. If
        // that node is missing, the device is skipped and shown only once a later update finds the
        // net.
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
        // The daisy children are built before the device node is inserted, so the first insert
        // event already carries the complete subtree.
        createOrUpdateDaisyDeviceChainForSIP(sipnode);
        insertNodeIntoTree(sipnode, typenode);
    }

    private void createOrUpdateDaisyDeviceChainForSIP(DefaultMutableTreeNode sipnode)
    {
        if (!(sipnode.getUserObject() instanceof BettyDeviceDescriptor)) {
            return;
        }

        BettyDeviceDescriptor betty = (BettyDeviceDescriptor) sipnode.getUserObject();

        betty.identifyDaisyDevices();
        LinkedList<DaisyDeviceChain> daisyDevices = new LinkedList<DaisyDeviceChain>();
        betty.getDaisyDevices(daisyDevices);
        // With exactly one chain the devices hang directly under the device node; with two or
        // more, each non-empty chain gets its own numbered chain node. Zero chains leave the node
        // untouched.
        if (daisyDevices.size() == 1) {
            updateDaisyDeviceChain(sipnode, daisyDevices.get(0));
        }
        else {
            int chainNum = 1;
            for (DaisyDeviceChain chain : daisyDevices) {
                DefaultMutableTreeNode chainNode = findChain(sipnode, chainNum);
                // A chain that is null, ghost-only, or hidden by the DAISY filter loses its node,
                // but chainNum still advances so later chains keep their positions, e.g. a hidden
                // chain 2 still leaves chain 3 labelled "#3".
                if (chain != null && !chain.containsOnlyGhosts() && deviceFilter.isShown("DAISY")) {
                    if (chainNode == null) {
                        ChainDeviceType dt = new ChainDeviceType(chainNum, betty);
                        chainNode = new DefaultMutableTreeNode(dt);
                        // This adds the child to the node directly rather than through the model,
                        // so no insert event is fired for the new chain node.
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
     * The first parameter is the parent under which daisy leaves live, either the device node or a
     * chain node. Existing leaves are matched by equals and their user object is replaced with the
     * refreshed descriptor. New leaves go in at the front, in chain order, and leaves no longer
     * present are then removed.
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
                    // Daisy devices are leaves and can never hold children.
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
                Enumeration tmpenum = sipnode.children();
                // The children are copied into an array first, since removing nodes while
                // enumerating them would skip every second child.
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

    private void addNewChassis(final ChassisDeviceDescriptor cdd)
    {
        DefaultMutableTreeNode netnode = getNetNode(cdd.interfaceAddress.getHostAddress());
        if (netnode == null) {
            System.err.println("Net Node not found: " + cdd.interfaceAddress.getHostAddress());
            return;
        }

        // The chassis is labelled by the type built from its master blade.
        DeviceType type = createDeviceType(cdd.getMasterBlade());
        DefaultMutableTreeNode chassisNode = new DefaultMutableTreeNode(type);
        insertNodeIntoTree(chassisNode, netnode);
        createOrUpdateBettiesInChassis(chassisNode);
    }

    private void createOrUpdateBettiesInChassis(DefaultMutableTreeNode chassisnode)
    {
        // Only nodes holding a ChassisDeviceType are processed. Every other node returns at once,
        // which lets addNodesToTree call this method on any matched node.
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
        removeNodesFromTree(xportList, XPortComponent.class);
        addNodesToTree(xportList);
    }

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
            // This inserts directly instead of using insertNodeIntoTree, but the effect is the
            // same: the node is appended last and its parent is expanded.
            treeModel.insertNodeInto(typenode, netnode, netnode.getChildCount());
            DeviceTree.expandPath(new TreePath(netnode.getPath()));
        }

        DefaultMutableTreeNode xNode = new DefaultMutableTreeNode(xport);
        treeModel.insertNodeInto(xNode, typenode, typenode.getChildCount());
        DeviceTree.expandPath(new TreePath(typenode.getPath()));

        // The handler is started again after each new XPort node is added.
        initiateXPortHandler();
    }

    private void addOrUpdateSIMNodes(List<SIMComponent> simList)
    {
        removeNodesFromTree(simList, SIMComponent.class);

        addNodesToTree(simList);
    }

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

    private DefaultMutableTreeNode createNetNode(final NetInfo net)
    {
        NetNode node = new NetNode();
        node.address = BettyBrowser.getFirstAddressV4(net.netInterface).getHostAddress();
        node.name = net.netInterface.getDisplayName();

        return new DefaultMutableTreeNode(node);
    }

    private DefaultMutableTreeNode createUSBNode()
    {
        String dll = String.valueOf(simBrowser.getDLLVersion());

        UsbNode node = new UsbNode();
        // The DLL version number is shown with a dot after its first digit, e.g. 123 gives "1.23".
        // A single-digit value gives "1.", and a negative one puts the dot after the minus sign.
        node.version = String.valueOf(dll.substring(0, 1) + "." + dll.substring(1));

        return new DefaultMutableTreeNode(node);
    }

    /**
     * This returns null for any unsupported object, and isValidFor then reports no match.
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

    private static DeviceType createBettyDeviceType(BettyDeviceDescriptor bc)
    {
        // A device whose chassis has a slot number above 1 is grouped under that chassis type
        // instead of its own device type, so its equality check against other type nodes follows
        // ChassisDeviceType rules.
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

    private static DeviceType createXportDeviceType(XPortComponent xport)
    {
        // An XPort assigned to a chassis is grouped under that chassis type rather than the fixed
        // reset label.
        if (xport.assignedChassis != null) {
            return new ChassisDeviceType(xport.assignedChassis);
        }

        DeviceType type = new DeviceType();
        type.info = "3FLEX SIP2900 Reset";

        return type;
    }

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
                // Duplicates are detected with equals via List.contains, so two nodes whose
                // objects are equal count as doubles even when they are different instances.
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
        Enumeration rootEnum = rootNode.preorderEnumeration();
        List<DefaultMutableTreeNode> removes = new ArrayList<DefaultMutableTreeNode>();
        while (rootEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
            if (c.isInstance(node.getUserObject())) {
                if (exclusion == null) {
                    removes.add(node);
                    continue;
                }

                // Only leaves are removed, so an entry that still has children is kept even when
                // it is missing from the list.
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

                // Unlike the subtree variant, non-leaf nodes are removed here too, together with
                // all their children.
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
            // A type node left without devices after removals is dropped. Preorder visits parents
            // first, so only type nodes that are already empty are caught; a parent that becomes
            // empty only after this pass survives until the next call.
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
        // Logging happens only when the parent's user object is exactly a DeviceType, or a
        // superclass of it.
        if (parent.getUserObject().getClass().isAssignableFrom(DeviceType.class)) {
            System.err.println("adding " + newone);
        }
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

            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            Enumeration rootEnum = rootNode.preorderEnumeration();
            while (rootEnum.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootEnum.nextElement();
                // Every node in the whole tree whose user object equals data is refreshed, not
                // only the first one found.
                if (data.equals(node.getUserObject())) {
                    // update userobject, because it could have changed its parameters
                    contains = true;
                    node.setUserObject(data);
                    // if node is a BettyDeviceDescriptor update DAISY nodes/leaves
                    createOrUpdateDaisyDeviceChainForSIP(node);
                    // if node is a chassis update blades
                    createOrUpdateBettiesInChassis(node);


                    // If the device type changed, for example after joining a chassis, the node is
                    // moved to the matching type node under the same net or USB node.
                    // insertNodeInto detaches the node from its old parent, so the old type node
                    // may be left empty.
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

            if (!contains) {
                // A missing object is created through its kind-specific path. Anything other than
                // these three kinds is only logged and not shown.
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
}
