package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.SpgDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TwmDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import java.awt.BorderLayout;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import zennotra.tb2basics.GlobalSettings;
import tsx.utility.ComparableDaisyDeviceDescriptor;

/**
 * Swing panel that shows discovered devices either as a flat list or as a tree grouped by network,
 * device type and chain, and keeps the selection across view switches and re-sorting. Reads and
 * changes of the list and tree models are guarded by modelLock.
 */
public class BrowserPanel extends javax.swing.JPanel implements XPortUtilities {
    private final JPanel spacer;
    private boolean show = true;
    private BettyBrowser bettyBrowser;
    private XPortBrowser xportBrowser;
    private XPortHandler xpHandler;
    private Lock modelLock;
    private DefaultTreeModel treeModel;
    private DefaultListModel listModel;
    private JRootPane jListANDJTreePanel;
    private JList DeviceList;
    private JTree DeviceTree;
    private JScrollPane ScrollPane;
    private JPanel btmPanel;
    private JButton colorButton;
    private JButton hideBtn;
    private JToggleButton sortAfterDevNumbBtn;
    private JToggleButton sortAfterIPBtn;
    private JToggleButton sortAfterNameBtn;

    /**
     * Tree node label for a group of devices. Two types are equal when their info text matches and
     * their classes fit (see isValidFor).
     */
    private static class DeviceType{
        String info;
        public DeviceType(String info){
            this.info=info;
        }
        public DeviceType(){
            info="unknown";
        }
        /**
         * True only when the device maps to a type whose class is this class or a superclass of
         * it, and whose info text is equal to this one's. A device with no type (null) never
         * matches.
         */
        public boolean isValidFor(Object device){
            DeviceType type = createDeviceType(device);

            if(type==null) return false;

            //subclasses can be assigned to superclasses in-depth
            if(type.getClass().isAssignableFrom(this.getClass()))
                return type.info.equals(info);
            else
                return false;
        }
        public String toString(){
            return "DeviceType{info=" + info + '}';
        }
    }
    /**
     * Group node for one daisy chain under a device. Chain numbers shown to the user start at 1.
     */
    private static class ChainDeviceType extends DeviceType implements Comparable<ChainDeviceType>{
        final int chainNum;
        final BettyDeviceDescriptor betty;
        public ChainDeviceType(int chainNum,BettyDeviceDescriptor betty){
            super("3flex Control Chain #" + chainNum);
            this.chainNum = chainNum;
            this.betty = betty;
        }
        /**
         * Counts only devices on the chain that are not ghosts. The chain is looked up at index
         * chainNum-1, so chain #1 reads index 0 and chain #3 reads index 2.
         */
        public int getNumDevices(){
            DaisyDeviceChain chain=betty.getDaisyChain(chainNum-1);
            int devices=0;
            for (DaisyDeviceDescriptor dd : chain) {
                if(!dd.isGhost()) ++devices;
            }
            return devices;
        }
        /**
         * Orders chains by number, so #2 comes before #10.
         */
        public int compareTo(ChainDeviceType o){
            return ((Integer)chainNum).compareTo(o.chainNum);
        }
    }
    private static class NetNode{
        String address;
        String name;
        public String toString() {
            return "NetNode{" + "address=" + address + '}';
        }
    }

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
     * Keeps a multiple selection limited to one entry kind. The kind of the first selected path
     * decides which kind survives. The finally block updates the buttons and releases the lock on
     * every exit, including the early returns.
     */
    private void DeviceTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_DeviceTreeValueChanged
        modelLock.lock();
        try{
            TreePath[] tps = DeviceTree.getSelectionPaths();
            if(tps==null || tps.length==0) return;

            DefaultMutableTreeNode tmp = (DefaultMutableTreeNode) tps[0].getLastPathComponent();
            //remove all path extensions not in desired category
            boolean decided=false;
            int firstNodeType=-1;
            // Paths whose entry type is -1 cannot decide the kind. Each one is dropped, and the
            // new first path is tried instead. If no paths are left, the method returns.
            while(!decided){
                decided=true;
                firstNodeType = getEntryType(tmp.getUserObject());
                if(firstNodeType==-1){
                    DeviceTree.removeSelectionPath(tps[0]);

                    decided=false;
                    tps=DeviceTree.getSelectionPaths();
                    if(tps==null || tps.length==0) return;
                    tmp=(DefaultMutableTreeNode) tps[0].getLastPathComponent();
                }
            }
            // Deselects every remaining path whose kind differs from the kind chosen above.
            for (int i=0;i<tps.length;i++){
                TreePath path=tps[i];
                tmp = (DefaultMutableTreeNode) ((DefaultMutableTreeNode)path.getLastPathComponent());
                int thisNodeType=getEntryType(tmp.getUserObject());
                if(thisNodeType!=firstNodeType)
                    DeviceTree.removeSelectionPath(path);
            }
        }finally{
            enableButtons(getTreeSelection(false));
            modelLock.unlock();
        }
    }//GEN-LAST:event_DeviceTreeValueChanged

    private void hideBtnActionPerformed(java.awt.event.ActionEvent evt) {                                       
        if(evt.getSource().equals(hideBtn)){
            show=!show;
            if(show){
                // The colour button is added or removed each time the quick buttons are shown, so
                // a change of expert mode takes effect on the next show.
                if(GlobalSettings.isExpertMode(null))
                    btmPanel.add(colorButton);
                else
                    btmPanel.remove(colorButton);
            }

            hideBtn.setIcon(show ? hideArrow : showArrow);
            hideBtn.setToolTipText(show ? "Hide Quick Buttons" : "Show Quick Buttons");
            btmPanel.setVisible(show);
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
     * Copies the tree selection into the list. Group nodes are expanded to their direct device
     * children, and only device entries are selected in the list.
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
     * Copies the list selection into the tree by searching the whole tree in preorder for nodes
     * whose user object equals each item.
     */
    private void setListSelectionToTree(){
        DefaultMutableTreeNode rootNode= (DefaultMutableTreeNode) treeModel.getRoot();
        DeviceTree.clearSelection();

        java.util.List<Object> listSelection=getListSelection();

        if(listSelection.isEmpty()) return;

        // Sized to the number of list items. One item can match several nodes. Matches beyond the
        // array length are not stored, and slots that receive no match stay null.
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
     * With realSelection true, group nodes (DeviceType, chassis) are returned as themselves. With
     * false, they are replaced by their direct device children. Duplicates are skipped in both
     * cases.
     */
    private java.util.List<Object> getTreeSelection(boolean realSelection){
        java.util.List<Object> selectedItems = new LinkedList<Object>();
        TreePath[] paths =  DeviceTree.getSelectionModel().getSelectionPaths();

        if(paths==null || paths.length==0) return selectedItems;

        for (TreePath tp : paths) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode)tp.getLastPathComponent();
            Object treeNode = dmt.getUserObject();

            // Checked on its own, outside the else-if chain below, so an object that is also one
            // of the later types is still handled there. The contains check keeps it from being
            // added twice.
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
     * Only direct children are collected, not deeper levels, and only device entries, once each.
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
     * An object that is several of these types at once is added once for each matching type.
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
     * Restores a selection saved before re-sorting. It searches the tree by equality, and the list
     * too when the list view is active. An empty selection returns before anything is cleared.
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
                // The same array bound and null slots apply as in setListSelectionToTree.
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
     * Swaps the tree into the shared content pane and carries the list selection over. validate()
     * is needed for the new child to be laid out.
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
     * Saves the selection, sorts both views, then restores the selection, because sorting rebuilds
     * the list and moves tree nodes. sortTree and sortList take the lock themselves.
     */
    private void updateSorting(){
        java.util.List<Object> items=null;
        modelLock.lock();
        try{
            // In the tree view, group nodes are kept as themselves so that they can be found again
            // after sorting.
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
     * Does nothing unless one sort criterion is selected. Rebuilds the list grouped by device kind
     * in a fixed order: TeeBeeTwo, Snu, Twm, Spg, daisy, XPort, then everything else.
     */
    private void sortList(){
        if(!sortAfterIPBtn.isSelected() &&
                !sortAfterNameBtn.isSelected() &&
                !sortAfterDevNumbBtn.isSelected()) return;
        sortBrowsers();
        modelLock.lock();
        try{
            // A single entry needs no sorting. Returning here still unlocks in finally, but skips
            // the updateUI call after the block.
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
            Collections.sort(xportList,xpHandler.xportComparator);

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
     * Reports true when no sort criterion is active, because then any order counts as sorted.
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
     * Siblings are sorted when each one compares greater than or equal to the one before it, using
     * the comparator for this parent's level. Children with at most one leaf are not descended
     * into.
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
     * Sorts the children of every level, each with the comparator for that level.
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
            // Inserting an existing child moves it to index i, so the children end up in sortList
            // order.
            treeModel.insertNodeInto(node,rootNode,i++);
        }

        for(DefaultMutableTreeNode node : sortList){
            if(!node.isLeaf()) sortSubtree(node);
        }
    }
    /**
     * Passes the current criterion to the browsers first, so that the comparators used below see
     * it.
     */
    private void sortBrowsers() {
        if(bettyBrowser != null) bettyBrowser.setDeviceListSortParameter(getSortAfter());
        if(xportBrowser != null) xpHandler.setXPortDeviceListSortParameter(getSortAfter());
    }
    /**
     * The comparator depends on the level: root → networks, network → types, device or chain →
     * daisy devices, type or chassis → devices. For any other node it returns null.
     */
    private Comparator<DefaultMutableTreeNode> getComparator(DefaultMutableTreeNode rootNode){
        if(rootNode.isRoot()) return netComparator;
        if(rootNode.getUserObject() instanceof NetNode) return typeComparator;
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

    private static int compareDeviceTypes(DeviceType d1,DeviceType d2){
        return d1.info.compareTo(d2.info);
    }
    private static int compareNetNodes(NetNode n1,NetNode n2){
        return n1.address.compareTo(n2.address);
    }

    private final ImageIcon hideArrow = new ImageIcon(getClass().getResource("/wellerix/icons/HideVertArrow.png"));
    private final ImageIcon showArrow = new ImageIcon(getClass().getResource("/wellerix/icons/ShowVertArrow.png"));

    /**
     * Network nodes come first, ordered by address. Other nodes come after them, ordered by
     * hashCode. This comparator never returns 0 for non-network pairs.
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
     * A chassis is wrapped as a type so that it sorts by name among the type nodes. When either
     * side has no type, hashCode decides.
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
    
}
