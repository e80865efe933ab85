/*
 * Shows the devices on the daisy chain held by a TsxInfoCollection as button items, and lets the
 * user save, load, copy and paste device setups, for one device or for the whole chain, through
 * DaisyChainCopy and DaisyCopy objects. A "DeviceChain" event from the chain runs refresh, which
 * rebuilds the connection and rig labels and the item list via refreshDeviceChain and
 * createDaisyItems. enableView then sets every button's enabled state from three kind lists: the
 * kinds of the items now shown, the kinds selected in the copy controls, and the kinds held on the
 * clipboard. An AtomicInteger acts as a busy gate shared by the refresh button and every copy's
 * progress events: moving it 0→1 disables the view, and moving it 1→0 re-enables it. setTsxInfo
 * must be called before refreshDeviceChain reads anything.
 */
package tsx.gui.tabpanels;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.MatteBorder;
import javax.swing.filechooser.FileFilter;

import zennotra.tb2basics.TFCCFileChooser;

import tsx.control.TsxInfoCollection;
import tsx.gui.components.CopyControls;
import tsx.gui.components.DaisyDeviceButtonItem;
import tsx.gui.components.SPCCopyControls;
import tsx.paramaccess.RigCtlDeviceChain;
import tsx.utility.ComparableDaisyDeviceDescriptor;
import tsx.utility.DaisyChainCopy;
import tsx.utility.DaisyCopy;
import tsx.utility.DaisyCopyUtils;
import tsx.utility.DaisyDeviceCopyData;
import tsx.utility.SPCCopyData;
import tsx.utility.VisibilityListener;

/**
 * this panel allows to copymnanage SPC-/Mrcu-setups
 *
 *
 */
public class DaisyCopyPanel extends javax.swing.JPanel {

    /**
     * Matte border with one-pixel top, left and bottom edges and no right edge (the arguments run
     * top, left, bottom, right), set on leftCopyEndLabel in the column just left of the device
     * list so the bracket opens toward the items.
     */
    private static final MatteBorder brd = BorderFactory.createMatteBorder(1, 1, 1, 0, new Color(194, 194, 194));
    /**
     * Orders descriptors by device kind with the higher kind first: equal kinds give 0, a lower
     * kind in d1 gives 1, otherwise -1. For kinds 2 and 1, 2 < 1 is false, so the result is -1 and
     * the kind-2 descriptor sorts first. If reading a kind throws, eq has not been changed yet, so
     * -1 is returned.
     */
    private static Comparator<DaisyDeviceDescriptor> kindSPCComparator = new Comparator<DaisyDeviceDescriptor>() {
        @Override
        public int compare(DaisyDeviceDescriptor d1, DaisyDeviceDescriptor d2) {
            int eq = -1;
            try {
                if (d1.getDeviceKind() == d2.getDeviceKind()) {
                    eq = 0;
                } else if (d1.getDeviceKind() < d2.getDeviceKind()) {
                    eq = 1;
                }
                return eq;
            } catch (Throwable e) {
                return eq;
            }
        }
    };
    /**
     * tsx info collection
     */
    private TsxInfoCollection tsxInfo;
    /**
     * daisy chain copy file chooser
     */
    private TFCCFileChooser jfc;
    /**
     * name of device connection interface like SIP, USB...
     */
    private String source = "";
    /**
     * listens to tsxinfo-chain change
     */
    private PropertyChangeListener chainListener = new PropertyChangeListener() {
        // Registered on the chain of the current collection in setTsxInfo and removed from the old
        // chain when another collection is set; other property names are ignored.
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Every chain change is shown: rebuilt now when on screen, else when the tab comes on.
            if ("DeviceChain".equalsIgnoreCase(evt.getPropertyName())) {
                DaisyCopyPanel.this.refresh();
            }
        }
    };
    //the view disabling has a counter, since many threads can request enable disable operations
    private AtomicInteger enableViewCounter = new AtomicInteger(0);
    /**
     * listens to device chain copy thread
     */
    private PropertyChangeListener chainCopyListener = new PropertyChangeListener() {
        // Only the moves 0→1 and 1→0 are made, so the counter holds just 0 or 1. A second
        // "loadingstarted" while it is 1 is not counted, so the first "loadingdone" re-enables the
        // view. The refresh button and infoProgressBarPropertyChange use the same counter.
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            //listener is used to disable cc view only if counter is on 0 (first thread starting)
            // and disable it, or to enable it if counter is on 1 (last thread ending)
            if ("loadingstarted".equals(evt.getPropertyName())) {
                if (DaisyCopyPanel.this.enableViewCounter.compareAndSet(0, 1)) {
                    DaisyCopyPanel.this.disableViewComplete();
                }
            } else if ("loadingdone".equals(evt.getPropertyName()) && DaisyCopyPanel.this.enableViewCounter.compareAndSet(1, 0)) {
                DaisyCopyPanel.this.enableView();
            }
        }
    };
    /**
     * for all button item actions
     */
    private ActionListener daisyBtnItemActionListener = new ActionListener() {
        // Attached in createDaisyItems to each SPC and rig item. The item is taken as the direct
        // parent of the clicked JButton, and the action command, compared without case, picks the
        // per-device handler. A source that is not a JButton inside a DaisyDeviceButtonItem, or
        // any other command, does nothing.
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof JButton) {
                if (((JButton) e.getSource()).getParent() instanceof DaisyDeviceButtonItem) {
                    DaisyDeviceButtonItem device = (DaisyDeviceButtonItem) ((JButton) e.getSource()).getParent();
                    if (e.getActionCommand().equalsIgnoreCase("load")) {
                        DaisyCopyPanel.this.storeFileToDaisyDeviceBtnActionPerformed(e, device);
                        return;
                    }
                    if (e.getActionCommand().equalsIgnoreCase("save")) {
                        DaisyCopyPanel.this.storeDaisyDeviceToFileBtnActionPerformed(e, device);
                        return;
                    }
                    if (e.getActionCommand().equalsIgnoreCase("copy")) {
                        DaisyCopyPanel.this.copyDaisyDeviceTOcbBtnActionPerformed(e, device);
                        return;
                    }
                    if (e.getActionCommand().equalsIgnoreCase("paste")) {
                        DaisyCopyPanel.this.copyCbTODaisyDeviceBtnActionPerformed(e, device);
                        return;
                    }

                }
            }
        }
    };
    /**
     * universal flavor listener for clipboard
     */
    private FlavorListener daisyClipboardFlavorListener = new FlavorListener() {
        // Registered in init on the clipboard from DaisyChainCopy.getSystemClipboard; any flavor
        // change recomputes all enabled states, so the paste buttons and the clipboard controls
        // follow the clipboard's contents.
        @Override
        public void flavorsChanged(FlavorEvent e) {
            DaisyCopyPanel.this.enableView();
        }
    };

    /** Creates new form DaisyCopyPanel */
    public DaisyCopyPanel() {
        // initComponents must run first, because init reads generated fields such as
        // spcSelectionCopyControls, devChainChangedPanel and infoProgressBar.
        initComponents();
        init();

    }

    /**
     * initalizes gui inits
     */
    private void init() {
        // Starts with every option in the SPC selection controls selected; getSelectedCtrlTypes
        // adds kind 2 whenever any option there is selected.
        this.spcSelectionCopyControls.selectAll(true);
        showDeviceChainChangedInfo(false);
        this.infoProgressBar.setVisible(false);
        // A null set makes createDaisyItems put the "No Device" label into the list until a chain
        // is read.
        this.createDaisyItems(null);

        this.validate();
        //init file chooser
        jfc = new TFCCFileChooser("spcdump");
        // The filter test is case-insensitive, so "a.DCO" is listed. The save path adds ".dco"
        // only when the name lacks it in any case, so "a.DCO" is kept as is.
        jfc.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Directories are accepted so the user can browse. The extension test lower-cases
                // the whole absolute path first.
                return f.isDirectory() || (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(".dco"));
            }

            @Override
            public String getDescription() {
                return "Upload data (*.dco)";
            }
        });
        // Only the .dco filter is offered, because the all-files choice is removed.
        jfc.setAcceptAllFileFilterUsed(false);

        //add clipboard listener
        DaisyChainCopy.getSystemClipboard().addFlavorListener(daisyClipboardFlavorListener);
        // a chain change that came while the tab was off screen is shown when it comes on screen
        new VisibilityListener(this, new Runnable() {
            @Override
            public void run() {
                // The hint panel is visible only after refresh found this panel off screen, or
                // after it was left up; otherwise coming on screen does not rebuild the chain.
                if (devChainChangedPanel.isVisible()) {
                    refresh();
                }
            }
        }, null);
        //enable view
        this.enableView();
    }

    /**
     * handles property changes from gui Components
     * @param evt
     */
    private void handlePropertyChanges(PropertyChangeEvent evt) {
        // Receives the SPC selection controls' property events, matching names without case.
        // "copyselchange" matters because getSelectedCtrlTypes reads that selection;
        // "daisyselchange" only prints a line to standard output.
        if (evt.getPropertyName().equalsIgnoreCase("procchange")) {
        }
        if (evt.getPropertyName().equalsIgnoreCase("copyselchange")) {
            //if chain copy selection has changed, the view needs to be updated
            this.enableView();
        } else if (evt.getPropertyName().equalsIgnoreCase("daisyselchange")) {
            System.out.println("DaisyDeviceButton changed");
        }
    }

    /**
     * updates the device chain in system - threaded
     */
    private void updateChain(boolean waitTillDone) {
        // Runs tsxInfo.updateChainAndInpProcParams on a new named thread and passes it the
        // progress bar to drive. With waitTillDone true, the caller polls the done flag every 50
        // ms. The flag is set in finally, so the wait ends after success and after an exception
        // alike. The refresh button calls this with false, so it returns right after the thread
        // starts.
        final AtomicBoolean done = new AtomicBoolean(false);
        //create thread to prevent swing lockup
        Thread refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    tsxInfo.updateChainAndInpProcParams(DaisyCopyPanel.this.infoProgressBar);
                } catch (Exception ex) {
                    System.err.println(ex.getClass().getSimpleName() + " while trying to scan device chain");
                    // The finally block still runs after this return, so a failed scan also sets
                    // done and queues the release of the busy gate.
                    return;
                } finally {
                    done.compareAndSet(false, true);
                    // Clears the busy gate set by the refresh button on the event thread; the view
                    // comes back only if the counter is found at 1 there.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (enableViewCounter.compareAndSet(1, 0)) {
                                DaisyCopyPanel.this.enableView();
                            }
                        }
                    });
                }
            }
        }, "DeviceCopy_RefreshChainThread");

        refreshThread.start();
        //wait till thread has finished
        if (waitTillDone) {
            // The polling loop blocks the calling thread until the scan thread reaches its finally
            // block.
            while (!done.get()) {
                try {
                    // An interrupt is swallowed and polling continues, so only the done flag ends
                    // the wait.
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * shows or hides the rig-info panel when concerns an update of the chain
     *
     * @param show
     */
    private void showDeviceChainChangedInfo(boolean show) {
        // Changes visibility and re-lays out only when the state differs, so repeated calls with
        // the same value do nothing.
        if (this.devChainChangedPanel.isVisible() != show) {
            this.devChainChangedPanel.setVisible(show);
            this.validate();
        }
    }

    /**
     * When the panel is not on screen the chain is not rebuilt; the hint is raised instead, and the
     * listener set up in init() rebuilds once the panel comes on screen.
     */
    private void refresh() {
        if (this.isShowing()) {
            this.showDeviceChainChangedInfo(false);
            this.refreshDeviceChain();
            // Item kinds may have changed with the rebuild, so every enabled state is recomputed
            // from the new item list.
            this.enableView();
        } else {
            this.showDeviceChainChangedInfo(true);
        }
    }

    /**
     * refreshes the controls state & builds the chain again
     */
    private void refreshDeviceChain() {
        // With no collection set there is no chain to read; labels and items stay as they are.
        if (this.tsxInfo == null) {
            return;
        }
        // minSpc and maxSpc start outside the probed range 1..14, so the first SPC found sets
        // both: an SPC at address 3 alone gives min 3 and max 3.
        int maxSpc = 0;
        int minSpc = 15;
        boolean hasRig = false;
        boolean hasSIP = false;
        boolean hasSNU = false;
        boolean hasPC = false;
        String sipName = "";

        // The chain is read once here; every later lookup in this method goes through
        // chain.getDevices().
        RigCtlDeviceChain chain = this.tsxInfo.getSpc7kChain();
        //check for legacy rig
        hasRig = null != chain.getDevices().findDevice(DaisyAddress.mrcuAddress().getGlobalPart());

        DaisyDeviceChain allDevices = chain.getDevices();
        // The TreeSet orders entries by ComparableDaisyDeviceDescriptor's own ordering.
        // createDaisyItems compares each SPC entry with last() of this order to choose which item
        // takes the remaining space.
        SortedSet<ComparableDaisyDeviceDescriptor> devices = Collections.synchronizedSortedSet(new TreeSet<ComparableDaisyDeviceDescriptor>());
        // An empty chain skips the scan: the flags stay false apart from the legacy-rig check
        // above, the connection label falls back to its defaults, and the empty set shows "No
        // Device".
        if (allDevices.size() != 0) {
            source = "";
            if (this.tsxInfo.getSipComm() != null) {
                // A connection string containing "COM1" counts as a direct PC link with source
                // "COM1"; any other connection takes the SIP comm's "dnm" parameter as the source
                // name. Without a SIP comm, source stays empty.
                if (tsxInfo.getPacketManager().getJ3dio().getConnectionInfo().contains("COM1")) {
                    source = "COM1";
                    hasPC = true;
                } else {
                    source = this.tsxInfo.getSipComm().getStringParam("dnm");
                    hasSIP = true;
                }
            }
            //loop through possible daisy values to create Components
            for (int i = 1; i < 15; i++) {
                DaisyDeviceDescriptor ddd = allDevices.findDevice(i);
                if (ddd != null) {
                    int kind = ddd.getDeviceKind();
                    // Kinds -1 and 0 give nothing, 1 and Integer.MAX_VALUE add a descriptor, 4 and
                    // 8 only set connection flags, and every other kind is handled as an SPC.
                    switch (kind) {
                        case -1://no device
                        case 0:
                            break;//no device or adress only
                        // A rig found here sets hasRig even when the legacy check above found
                        // none, and it becomes an item in row 0 of the list.
                        case 1:
                            hasRig = true;
                            ComparableDaisyDeviceDescriptor mrcuDescriptor = new ComparableDaisyDeviceDescriptor(null, ddd);
                            mrcuDescriptor.parentSipName = source;
                            devices.add(mrcuDescriptor);
                            break;
                        // Kinds 4 and 8 mark the connection type only and never get an item.
                        case 4:
                            hasSIP = true;
                            break;
                        case 8:
                            hasPC = true;
                            break;
                        // The descriptor joins the set, but createDaisyItems skips this kind, so
                        // it gets no button and no place in getAvailableDaisyTypes.
                        case Integer.MAX_VALUE:
                            hasSNU = true;
                            ComparableDaisyDeviceDescriptor tmpDaisy = new ComparableDaisyDeviceDescriptor(null, ddd);
                            tmpDaisy.parentSipName = source;
                            devices.add(tmpDaisy);
                            break;
                        // Any kind not matched above lands here, not only kind 2, and is tracked
                        // and added like an SPC.
                        default://this is a SPC --> collect device id + max min id
                            if (minSpc > i) {
                                minSpc = i;
                            }
                            if (maxSpc < i) {
                                maxSpc = i;
                            }
                            //check performed for type of connection (every device in chain has a different interface-info!)
                            if (hasSIP == false) {
                                // The check runs only until the first SPC reached through another
                                // device is found. That device's "devicename" extra is then read
                                // by casting the via-device to BettyDeviceDescriptor.
                                hasSIP = chain.getDevices().findDevice(i).isDirectlyConnected() == false;
                                if (hasSIP) {
                                    //get sip device name field
                                    sipName = ((BettyDeviceDescriptor) chain.getDevices().findDevice(i).getViaDevice()).getBettyExtra("devicename");
                                }
                            }
                            // An SPC with neither flag set yet makes the link count as PC.
                            if ((!hasSIP) && (!hasPC)) {
                                // no connection established, but there is at least one SPC in the chain
                                hasPC = true;
                            }
                            ComparableDaisyDeviceDescriptor tmp = new ComparableDaisyDeviceDescriptor(null, ddd);
                            tmp.parentSipName = source;
                            devices.add(tmp);

                            break;
                    }
                }
            }

        }
        // SIP wins over PC when both are set. A COM1 link sets hasPC, then an SPC not directly
        // connected sets hasSIP, so the label reads "SIP" and the tooltip ends in "COM1".
        if (hasSIP) {
            this.setSIPpcLabelText("SIP");
            this.setSIPpcLabelTooltipTxt("Connectect via SIP - " + source);
        } else if (hasPC) {
            this.setSIPpcLabelText("PC");
            this.setSIPpcLabelTooltipTxt("Directly connected - " + source);
        } else {
            this.setSIPpcLabelText("");
            this.setSIPpcLabelTooltipTxt("");
        }

        // The rig tooltip pads the serial to four digits, so 42 shows as "S/N 0042". The unit is
        // looked up at the MRCU address whichever check set hasRig.
        if (hasRig) {
            DaisyUnitDescriptor dud = chain.getDevices().findUnit(DaisyAddress.mrcuAddress());
            this.setRigLabelText("Rig: " + dud.getModelString());
            this.setRigLabelTooltipTxt("<html><b>" + dud.getModelString() + "</b>"
                    + "<br>" + "S/N " + String.format("%04d", dud.getSerialNumber()) +
                    "<br>" + dud.getFirmwareVersion());
        } else {
            this.setRigLabelText("Rig");
            this.setRigLabelTooltipTxt("");
        }

        // Replaces the list; createDaisyItems clears the panel first.
        createDaisyItems(devices);

    }

    /**
     * disables the complete view
     * in particular - the select all / inputparams / procparams checboxes
     * so no settings can be published
     */
    private void disableViewComplete() {
        // Entered when the busy gate moves 0→1. It switches off every device item, the refresh
        // button and all four chain buttons, and then, for each tab, the matching selection
        // controls and the tab itself.
        Component[] components = this.deviceChooserPanel.getComponents();
        for (Component c : components) {
            if (c instanceof DaisyDeviceButtonItem) {
                ((DaisyDeviceButtonItem) c).setEnabled(false);
            }
        }
        this.refreshBtn.setEnabled(false);
        this.loadChainBtn.setEnabled(false);
        this.saveChainBtn.setEnabled(false);
        this.copyChainBtn.setEnabled(false);
        this.pasteChainBtn.setEnabled(false);
        //disable only the copy controls (all, legacy, ... controls)
        for (int i = 0; i < this.daisySelectionTabbedPane.getTabCount(); i++) {
            // Only containers are scanned; the tabs in initComponents are JPanels.
            Component comp = this.daisySelectionTabbedPane.getComponentAt(i);
            Container cont = null;
            if (comp instanceof Container) {
                cont = (Container) comp;
            }
            for (Component c : cont.getComponents()) {
                // Only the selection controls match: their name is a kind name plus "Selection".
                // The clipboard controls get no name in initComponents.
                if (c instanceof CopyControls && c.getName() != null && c.getName().endsWith("Selection")) {
                    c.setEnabled(false);
                }
            }
            this.daisySelectionTabbedPane.setEnabledAt(i, false);
        }
    }

    /**
     * Each step reads the item list, the selection and the clipboard again, so the result depends
     * only on the current state and the method can be called again at any time. The refresh button
     * comes first, and the clipboard controls are refreshed last.
     */
    private void enableView() {
        enableRefreshBtn();
        enableChainBtns(getAvailableDaisyTypes(), getSelectedCtrlTypes());
        enableItemBtns(getSelectedCtrlTypes());
        enableCopyCtrls();
        updateClipboardCtrls();
    }

    //enables or diables the copy controls (all, legacy, ... controls)
    private void enableCopyCtrls() {
        // For each tab, a selection control is enabled when its kind appears among the shown
        // items, and the tab is enabled when at least one of its controls is enabled. The SPC
        // control's name comes from DAISY_KIND_TO_NAME_MAP.get(2); stripping "Selection" and
        // looking the rest up in NAME_TO_DAISY_KIND_MAP gives the kind that is checked.
        List<Integer> currentDaisyTypes = getAvailableDaisyTypes();
        for (int i = 0; i < this.daisySelectionTabbedPane.getTabCount(); i++) {
            Component comp = this.daisySelectionTabbedPane.getComponentAt(i);
            Container cont = null;
            if (comp instanceof Container) {
                cont = (Container) comp;
            }
            boolean enable = false;
            for (Component c : cont.getComponents()) {
                if (c instanceof CopyControls && c.getName() != null && c.getName().endsWith("Selection")) {
                    boolean compEnable = false;
                    CopyControls cc = (CopyControls) c;
                    String type = cc.getName();
                    // replace removes every occurrence of "Selection" in the name, not just the
                    // suffix.
                    type = type.replace("Selection", "");
                    //is there a device of type --> "X" to select from?
                    if (currentDaisyTypes.contains(DaisyCopyUtils.NAME_TO_DAISY_KIND_MAP.get(type))) {
                        //also if ONE device is present, enable the main controls
                        enable = true;
                        compEnable = true;
                    }
                    cc.setEnabled(compEnable);
                }
            }
            this.daisySelectionTabbedPane.setEnabledAt(i, enable);
        }
        //change presented Component, if the currently presented component if n/a
        if (this.daisySelectionTabbedPane.isEnabledAt(this.daisySelectionTabbedPane.getSelectedIndex()) == false) {
            for (int i = 0; i < this.daisySelectionTabbedPane.getTabCount(); i++) {
                if (this.daisySelectionTabbedPane.isEnabledAt(i)) {
                    this.daisySelectionTabbedPane.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    //enables / disables the copy/paste buttons of all DevicePnl items
    private void enableItemBtns(List<Integer> currentSelectedTypes) {
        //enable disable item buttons
        for (Component c : this.deviceChooserPanel.getComponents()) {
            // An item is enabled only when its kind is in the selected list and the progress bar
            // is idle. A rig item (kind 1) is enabled only when the chain reports a non-legacy
            // rig, since getSelectedCtrlTypes adds 1 only then. Non-short-circuit & makes every
            // operand run.
            if (c instanceof DaisyDeviceButtonItem) {
                DaisyDeviceButtonItem devItem = (DaisyDeviceButtonItem) c;
                int devType = devItem.getDaisyKind();
                //refresh busy?
                devItem.setEnabled(currentSelectedTypes.contains(devType) & isProgressBarDone());
            }
        }
        //got to enable the cc paste buttons too
        enableItemPasteBtns(currentSelectedTypes, getAvailableClipboardTypes());
    }

    //enables the paste buttons
    private void enableItemPasteBtns(List<Integer> currentSelectedTypes, List<Integer> currentClipboardTypes) {
        //enable disable paste buttons
        //only enable paste button, if:
        //  -there is a type to apply clipboard data
        //  -there has been data queried in the clipboard (list available types may not be empty)
        for (Component c : this.deviceChooserPanel.getComponents()) {
            if (c instanceof DaisyDeviceButtonItem) {
                DaisyDeviceButtonItem devItem = (DaisyDeviceButtonItem) c;
                int devType = devItem.getDaisyKind();
                boolean typeSelected = currentSelectedTypes.contains(devType);
                boolean cbDataAvailable = currentClipboardTypes.contains(devType);
                // A paste button needs three things: the item's kind is selected, the clipboard
                // offers that kind, and no progress is running. A whole-chain clipboard copy
                // offers every kind now shown, so every selected item can paste from it.
                devItem.enablePasteBtn((typeSelected & cbDataAvailable & isProgressBarDone()));
            }
        }


    }

    //enables or disables the chain save/load/copy/paste buttons
    private void enableChainBtns(List<Integer> currentDaisyTypes, List<Integer> currentSelectedTypes) {
        boolean enable = false;
        // The button lists start out empty until devices are shown. After that, present and
        // selected kinds must hold the same members (containsAll both ways), the panel must hold
        // more than one component, and the bar must be idle. A single SPC gives one component, so
        // the chain buttons stay off. SPC plus rig shown, with only [2] selected, also keeps them
        // off.
        if (!currentDaisyTypes.isEmpty() && !currentSelectedTypes.isEmpty()) {//exclude queries when intialing view...
            //query the buttons available otgether with the selection
            enable = currentDaisyTypes.containsAll(currentSelectedTypes) & currentSelectedTypes.containsAll(currentDaisyTypes) & this.deviceChooserPanel.getComponents().length > 1 & isProgressBarDone();
        }
        this.loadChainBtn.setEnabled(enable);
        this.saveChainBtn.setEnabled(enable);
        this.copyChainBtn.setEnabled(enable);
        // Paste is worked out on its own, since it also needs the clipboard kinds.
        enableChainPasteBtn(currentDaisyTypes, currentSelectedTypes, getAvailableClipboardTypes());
    }

    //enables the daisyChainCopy  paste button
    private void enableChainPasteBtn(List<Integer> currentDaisyTypes, List<Integer> currentSelectedTypes, List<Integer> currentClipboardTypes) {
        //only enable paste button, if:
        //  -there are selected to apply clipboard data
        //  -there has been data queried in the clipboard (list available types may not be empty)
        //    AND all present types have data present to paste!! --> else disable btn
        boolean enable = false;
        if (!currentDaisyTypes.isEmpty() && !currentSelectedTypes.isEmpty() && !currentClipboardTypes.isEmpty()) {
            // The checks go one way only: the selected kinds and the clipboard kinds must each
            // cover the present kinds. Present [2], selected [1, 2], clipboard [2] enables paste,
            // while enableChainBtns would keep load, save and copy off for the same lists.
            enable = currentSelectedTypes.containsAll(currentDaisyTypes) & currentClipboardTypes.containsAll(currentDaisyTypes) & this.deviceChooserPanel.getComponents().length > 1 & isProgressBarDone();
        }
        this.pasteChainBtn.setEnabled(enable);
    }

    //enables the refresh button
    private void enableRefreshBtn() {
        this.refreshBtn.setEnabled(isProgressBarDone());
    }

    /**
     * A bar at 0% or 100% counts as idle; any value in between means a scan or copy is running, so
     * 50 of 100 gives 0.5 and counts as busy. The bar is created in initComponents, so it is null
     * only before that runs.
     */
    private boolean isProgressBarDone() {
        if (this.infoProgressBar != null) {
            return this.infoProgressBar.getPercentComplete() == 0.0 || this.infoProgressBar.getPercentComplete() == 1.0;
        }
        return true;
    }

    /**
     * updates the clipboard controls
     * always clipboard will present a multiOption, even if only 1 option can be selected at time ...
     */
    private void updateClipboardCtrls() {
        //get availabe data
        List<Integer> currentClipboardTypes = getAvailableClipboardTypes();
        // Kind 2 and kind 1 both load the same getClipboardDaisyCopyData set into the clipboard
        // controls; with neither, the controls are given null. Kind 2 also shows up here for a
        // whole-chain copy while SPC items are present.
        if (currentClipboardTypes.contains(2)) {
            //get spc data
            SortedSet<DaisyCopy> data = DaisyChainCopy.getClipboardDaisyCopyData();
            this.cbSPCCopyControls.setCopyControlsChainSelectionData(data);
        } else if (currentClipboardTypes.contains(1)) {
            //get rig data
            SortedSet<DaisyCopy> data = DaisyChainCopy.getClipboardDaisyCopyData();
            this.cbSPCCopyControls.setCopyControlsChainSelectionData(data);
        } else {
            this.cbSPCCopyControls.setCopyControls(null);
        }
    }

    /**
     * gets all daisy types the DaisyCopyPanel currently has
     * uses the device kind attribute to ask
     * @return
     */
    private List<Integer> getAvailableDaisyTypes() {
        // Builds the distinct kinds of the shown items, in the order they first appear. The "No
        // Device" label is not an item, so an empty chain gives an empty list.
        List<Integer> tmp = new LinkedList<Integer>();
        for (Component c : this.deviceChooserPanel.getComponents()) {
            if (c instanceof DaisyDeviceButtonItem) {
                DaisyDeviceButtonItem devItem = (DaisyDeviceButtonItem) c;
                int devType = devItem.getDaisyKind();
                {
                    if (!tmp.contains(devType)) {
                        tmp.add(devType);
                    }
                }
            }
        }
        return tmp;
    }

    /**
     * gets all daisy types selected in the copy controls
     * iterates through the copy controls to ask
     * @return
     */
    private List<Integer> getSelectedCtrlTypes() {
        // Kind 2 comes from the SPC selection controls, while kind 1 follows only the chain's
        // non-legacy rig flag; no control selects the rig kind. With no collection set, only kind
        // 2 can appear.
        boolean hasRig = false;
        if (this.tsxInfo != null && this.tsxInfo.getSpc7kChain().isHasNonlegacyRig()) {
            hasRig = true;
        }
        List<Integer> tmp = new LinkedList<Integer>();
        // isAnySelected is true when at least one SPC copy option is ticked.
        if (this.spcSelectionCopyControls.isAnySelected()) {
            tmp.add(2);
        }
        if (hasRig) {
            tmp.add(1);
        }
        return tmp;
    }

    /**
     * gets the available clipboard types
     * asks the DaisyChainCopy clipboard for data
     * @return
     */
    private List<Integer> getAvailableClipboardTypes() {
        // Kinds may appear twice: an SPC copy plus a whole-chain copy with SPCs shown lists 2
        // twice. Callers only use contains, containsAll and isEmpty, so duplicates change nothing.
        List<Integer> tmp = new LinkedList<Integer>();
        //checks every possible kind of data for availability
        if (DaisyChainCopy.isAnyClipBoardDataAvailable()) {
            if (DaisyChainCopy.isClipBoardDataAvailable(2)) {
                tmp.add(2);
            }
            if (DaisyChainCopy.isClipBoardDataAvailable(1)) {
                tmp.add(1);
            }
            if (DaisyChainCopy.isClipBoardDataAvailable(Integer.MAX_VALUE)) {
                tmp.add(Integer.MAX_VALUE);
            }
            //if a chain copy is in clipboard, all data is available that is present in chain
            if (DaisyChainCopy.isClipBoardDataAvailable(100000)) {
                // This branch adds the kinds of the items now shown, not kinds read from the
                // clipboard data.
                List<Integer> currentDaisyTypes = getAvailableDaisyTypes();

                if (currentDaisyTypes.contains(2)) {
                    tmp.add(2);
                }
                if (currentDaisyTypes.contains(1)) {
                    tmp.add(1);
                }
                if (currentDaisyTypes.contains(Integer.MAX_VALUE)) {
                    tmp.add(Integer.MAX_VALUE);
                }
            }
        }
        return tmp;
    }

    /**
     * Builds the HTML tooltip for SPC and rig items: the bold model string, then the serial padded
     * to four digits and the firmware version on their own lines, the same layout as the rig label
     * tooltip.
     */
    private String createDaisyDeviceTooltip(DaisyUnitDescriptor dud, String devModelString) {
        return "<html><b>" + devModelString + "</b>"
                + "<br>" + "S/N " + String.format("%04d", dud.getSerialNumber()) +
                "<br>" + dud.getFirmwareVersion();

    }

    /**
     * creates the item buttons for the data, then adds them to deviceButtonPnl
     * @param devs
     */
    private void createDaisyItems(SortedSet<ComparableDaisyDeviceDescriptor> devs) {
        // One constraints object is reused for all items; GridBagLayout keeps its own copy on add,
        // so changing gc afterwards does not move items already placed.
        GridBagConstraints gc = new GridBagConstraints();
        deviceChooserPanel.removeAll();
        validate();
        repaint();

        // Old items are removed and the panel is re-laid out before this check, so an empty or
        // null set leaves only the "No Device" label.
        if (devs == null || devs.isEmpty()) {
            deviceChooserPanel.add(createNoDevicesItem(), gc);
            validate();
            repaint();
            return;
        }
        //create the items
        //create button groups for radiobuttons
        ButtonGroup bgSPC = new ButtonGroup();
        // The groups are new on every rebuild and are joined by the SPC items and the rig item
        // respectively.
        ButtonGroup bgMRCU = new ButtonGroup();
        int kind, id;
        String namePrefix;

        //init gridbag constraints for daisy items
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1;
        gc.gridy = 1;//SPCs start at row 1, the MRCU is put to row 0
        int model;

        //add spc and mrcus
        for (ComparableDaisyDeviceDescriptor descriptor : devs) {
            // The item takes its kind, global address, model and label text from the descriptor,
            // and the handlers later use them to find the device again.
            kind = descriptor.devKind;
            id = descriptor.globalAddress;
            model = descriptor.devModel;
            namePrefix = descriptor.displayableTxt;
            //create daisies icons. Always add to DaisyType!!!
            if (kind == 2) {
                // Serial and firmware for the tooltip come from unit 1 at the device's global
                // address. The icon is picked by model: 2 and 3 have their own icons, and every
                // other model gets the default.
                DaisyUnitDescriptor dud = descriptor.device.findUnit(new DaisyAddress(descriptor.device.getGlobalDaisyAddressPart(), 1));
                ImageIcon icon = null;
                if (descriptor.devModel == 2) {
                    icon = new javax.swing.ImageIcon(DaisyCopyPanel.class.getResource("/tsx/gui/icons/spc7100.png"));
                } else if (descriptor.devModel == 3) {
                    icon = new javax.swing.ImageIcon(DaisyCopyPanel.class.getResource("/tsx/gui/icons/uspc7k.png"));
                } else {
                    //assume SPC7k
                    icon = new javax.swing.ImageIcon(DaisyCopyPanel.class.getResource("/tsx/gui/icons/spc7k.png"));
                }
                DaisyDeviceButtonItem tmp;
                //if it is the last, use different create call
                if (descriptor.equals(devs.last()) == false) {//use method not for LAST, but for normal
                    tmp = createDaisyItem(namePrefix, id, kind,
                            createDaisyDeviceTooltip(dud, descriptor.displayableDevModelStr),
                            icon,
                            model);
                    deviceChooserPanel.add(tmp, gc);
                    gc.gridy++;
                } else {
                    //the last item takes the remaining vertical space
                    gc.fill = GridBagConstraints.BOTH;
                    gc.weighty = 1;
                    tmp = createLastItem(namePrefix, id, kind,
                            createDaisyDeviceTooltip(dud, descriptor.displayableDevModelStr),
                            icon,
                            model);
                    deviceChooserPanel.add(tmp, gc);
                    //re-set fill to be HORIZONTAL + remove bottom weight
                    gc.weighty = 0;
                    gc.fill = GridBagConstraints.HORIZONTAL;
                    gc.gridy++;
                }
                tmp.addDaisyBtnToButtonGroup(bgSPC);
                tmp.addActionListenerToActionBtns(daisyBtnItemActionListener);
            } else if (kind == 1) {
                // The rig goes to row 0 above the SPCs without using an SPC row: the current gridy
                // is saved and restored. After SPCs in rows 1 and 2 gridy is 3; the rig takes row
                // 0 and the next SPC still gets row 3.
                int gridy = gc.gridy;
                gc.gridy = 0;
                DaisyDeviceButtonItem tmp = createDaisyItem(namePrefix, descriptor.globalAddress, descriptor.devKind,
                        createDaisyDeviceTooltip(descriptor.device.findUnit(DaisyAddress.mrcuAddress()), descriptor.displayableDevModelStr),
                        new javax.swing.ImageIcon(DaisyCopyPanel.class.getResource("/tsx/gui/icons/tsx_16x16.png")),
                        model);
                deviceChooserPanel.add(tmp, gc);
                gc.gridy = gridy;
                tmp.addDaisyBtnToButtonGroup(bgMRCU);
                tmp.addActionListenerToActionBtns(daisyBtnItemActionListener);
            } else if (kind == Integer.MAX_VALUE) {
                //SNUs are not shown
                continue;
            } else {
                // Other kinds get a disabled item with no action buttons, no icon and the model
                // string as tooltip. They are not wired to the action listener or to a button
                // group, and the anchor is set back to CENTER afterwards.
                ImageIcon icon = null;
                gc.anchor = GridBagConstraints.WEST;
                gc.weightx = 1;
                DaisyDeviceButtonItem tmp = createOtherKindItem(namePrefix, id, kind,
                        descriptor.displayableDevModelStr,
                        icon,
                        model);
                deviceChooserPanel.add(tmp, gc);
                gc.anchor = GridBagConstraints.CENTER;
                gc.gridy++;
            }
        }

        // One final layout pass places all added items.
        validate();
    }

    private boolean isProcSPCSelected() {
        return this.spcSelectionCopyControls.isProcParamsSelected();
    }

    /**
     * enables / disables the spc item buttons
     * @param enable
     */
    private void enableProcSPC(boolean enable) {
        for (Component c : this.deviceChooserPanel.getComponents()) {
            if (c instanceof DaisyDeviceButtonItem) {
                DaisyDeviceButtonItem d = (DaisyDeviceButtonItem) c;
                int kind = d.getDaisyKind();
                // true switches every kind-2 item off and false switches them on.
                if (2 == kind) {
                    d.setEnabled(!enable);
                }
            }
        }
    }

    /**
     * creates a ComparableDaisyDeviceDescriptor for device id
     * that is part of the system (gotten from the device chain)
     * @param globalAddr
     * @return
     */
    private ComparableDaisyDeviceDescriptor getComparableDevDescriptorByDeviceID(int globalAddr) {
        // The device is looked up in the current chain, not in the item list, so an item whose
        // device has since left the chain yields null. tsxInfo must already be set.
        DaisyDeviceDescriptor daisy = this.tsxInfo.getSpc7kChain().getDevices().findDevice(globalAddr);
        if (daisy != null) {
            ComparableDaisyDeviceDescriptor tmp = new ComparableDaisyDeviceDescriptor(null, daisy);
            tmp.parentSipName = source;
            return tmp;
        }
        return null;
    }

    /**
     * show file dialog for both load and save
     * @param load
     * @return -- the path of the selected file or an empty string when nothing was selected
     */
    private String showFileChooser(boolean load) {
        // Loops until it has a result. Cancel, or no selected file, returns "". On load, an
        // existing file returns its path; a missing file asks, where OK (0) reopens the dialog and
        // anything else returns "". On save, ".dco" is added when missing, and an existing file
        // returns its path only after a YES (0). An Exception shows an error dialog and returns
        // ""; any other Throwable is swallowed and "" is returned.
        String path = "";
        try {
            try {
                int answer;

                do {//do as long as User has found File or clicks CANCEL

                    int result = -1;

                    if (load) {
                        result = jfc.showOpenDialog(this);
                    } else {
                        result = jfc.showSaveDialog(this);
                    }
                    // 0 is the approve result; cancel, close and error return the empty path.
                    if (0 != result) {
                        //user canceled filechooser
                        return path;//empty string
                    }

                    if (null == jfc.getSelectedFile()) {
                        //nothing selected
                        return path;//empty string
                    }

                    //selection is possible
                    File sel = jfc.getSelectedFile().getAbsoluteFile();

                    if (load) {
                        if (sel.exists()) {
                            //file found
                            path = sel.getAbsolutePath();
                            return path;
                        } else {
                            //file not found: user may search for file or cancel
                            answer = JOptionPane.showConfirmDialog(this, "File not found. Please choose another one or cancel.", "File not found.",
                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                            // OK (0) falls through to the end of the loop body, so the dialog
                            // opens again.
                            if (answer != 0) {
                                return path;//empty string
                            }
                        }
                    } else {//SAVE
                        // The extension check ignores case: "setup" becomes "setup.dco", and
                        // "setup.DCO" is kept as is.
                        if (!sel.getAbsolutePath().toLowerCase().endsWith(".dco")) {
                            sel = new File(sel.getAbsolutePath().concat(".dco"));
                        }
                        if (sel.exists()) { // warning
                            int overwrite = JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            // Only YES (0) continues to return the path.
                            if (overwrite != 0) {
                                return path;//empty string
                            }
                        }
                        path = sel.getAbsolutePath();
                        return path;
                    }
                    // continue to re-choose file if the file was not found
                } while (true);
            } catch (Exception ex) {
                // After this dialog the method returns the path as it stood, which is "" on every
                // branch that can reach here.
                JOptionPane.showMessageDialog(this, "File Operation failed:  \r\n" + ex.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Throwable e) {
        }
        return path;
    }

    /**
     * creates the daisy chain copy object and uses the file chooser if filebased-DaisyCopy is wanted
     * @param useFileChooser
     * @param dowload
     * @return
     */
    private DaisyChainCopy createDaisyChainCopy(boolean useFileChooser, boolean dowload) {
        // With the chooser, an empty or null path returns null and no copy is made; without it, an
        // in-memory copy is always made. dowload true opens the load dialog, false the save
        // dialog.
        DaisyChainCopy copy = null;
        String path = null;
        if (useFileChooser) {
            path = showFileChooser(dowload);
            if (path == null || path.isEmpty()) {
                return copy;
            }
        }
        //create daisy chain copy
        if (useFileChooser) {
            copy = new DaisyChainCopy(path);
        } else {
            copy = new DaisyChainCopy();
        }
        // The copy's "loadingstarted" and "loadingdone" events drive the busy gate, so every copy
        // made here disables the view while it runs.
        copy.addPropertyChangeListener(this.chainCopyListener);
        return copy;
    }

    /**
     * createst the DaisyCopy object for a device specified by global address
     * @param globalAddr
     * @param deviceKind
     * @param deviceModel
     * @return
     */
    private DaisyCopy createDaisyCopy(int globalAddr, int deviceKind, int deviceModel) {
        // Returns null, and no copy is made, when the device is no longer in the chain (after an
        // error dialog), for Integer.MAX_VALUE (after a standard-error line), and for any kind
        // other than 1 or 2 (silently).
        DaisyCopy copy = null;
        ComparableDaisyDeviceDescriptor tmp = getComparableDevDescriptorByDeviceID(globalAddr);
        if (tmp != null) {
            // A fresh worker from tsxInfo, bound to the progress bar, is made for every call,
            // before the kind is checked.
            SwingWorker worker = tsxInfo.createSpcLoadSwingWorker(infoProgressBar);
            switch (deviceKind) {
                case 1:
                    copy = DaisyCopyUtils.createDaisyCopy(null, tmp, worker);
                    break;
                case 2:
                    // scc is a new object built from the panel's selection controls; the
                    // input-param change for model 3 is made on scc, not on the panel's controls.
                    SPCCopyControls scc = new SPCCopyControls(spcSelectionCopyControls);
                    //uspcs don't have IP's!
                    if (deviceModel == 3) {
                        scc.setInpParamsSelected(false);
                    }
                    copy = DaisyCopyUtils.createDaisyCopy(scc, tmp, worker);
                    break;
                // This kind breaks out with copy still null, so the "Null found" line below is
                // printed.
                case Integer.MAX_VALUE:
                    break;
                default:
                    return copy;
            }
            //daisy was created successfully
            if (copy != null) {
                //set info collection
                copy.setTsxInfo(tsxInfo);
            } else {
                System.err.println("Null found for " + tmp.device);
            }
        } else {
            JOptionPane.showMessageDialog(this, "Not able to find selected device.", "Device not found", JOptionPane.ERROR_MESSAGE);
        }
        return copy;
    }

    /**
     * fills daisy chain copy with data to be saved/restored  + their proc data
     * @param dcc
     */
    private void fillDaisyChainCopy(DaisyChainCopy dcc) {
        // Adds one DaisyCopy per shown item, in display order. Items whose copy cannot be made are
        // left out, so the chain copy can cover fewer devices than are shown; disabled other-kind
        // items fall into this case.
        for (Component c : this.deviceChooserPanel.getComponents()) {
            if (c instanceof DaisyDeviceButtonItem) {
                DaisyDeviceButtonItem device = (DaisyDeviceButtonItem) c;
                DaisyCopy dc = createDaisyCopy(device.getDaisyID(), device.getDaisyKind(), device.getDaisyModel());
                // A device missing from the chain also triggers createDaisyCopy's error dialog,
                // once for each such item.
                if (dc != null) {
                    dcc.addDaisyCopy(dc);
                }
            }
        }
    }

    /**
     * shows a dialog with current clipboard data information
     */
    private void showClipboardData() {
        // The message is fixed. The paste handler shows it when the clipboard holds no data for
        // the item's kind.
        Object msg = "No data available";
        JOptionPane.showMessageDialog(this, msg, "Current Clipboard data", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * returns a item bar with specified text + icon
     * @param name
     * @return
     */
    private static DaisyDeviceButtonItem createDaisyItem(String name, int id, int kind, String tooltip, ImageIcon icon, int devModel) {
        // Builds an SPC or rig item with id, kind, model, tooltip and icon, its radio button
        // hidden; the boolean flags are passed to DaisyDeviceButtonItem as they stand. Rig items
        // in createDaisyItems are built here too.
        DaisyDeviceButtonItem item = new DaisyDeviceButtonItem(true, false, false, false, false, false, false, true, false, true, name);
        item.setDaisyID(id);
        item.setDaisyKind(kind);
        item.setDaisyModel(devModel);
        item.setToolTipText(tooltip);
        item.setShowDaisyRadioBtn(false);
        item.setDaisyIcon(icon);
        return item;
    }

    /**
     * Same as createDaisyItem except that the third and seventh constructor flags are true;
     * createDaisyItems uses it for the SPC that fills the remaining height.
     */
    private static DaisyDeviceButtonItem createLastItem(String name, int id, int kind, String tooltip, ImageIcon icon, int devModel) {
        DaisyDeviceButtonItem item = new DaisyDeviceButtonItem(true, false, true, false, false, false, true, true, false, true, name);
        item.setDaisyID(id);
        item.setDaisyKind(kind);
        item.setDaisyModel(devModel);
        item.setToolTipText(tooltip);
        item.setShowDaisyRadioBtn(false);
        item.setDaisyIcon(icon);
        return item;
    }

    /**
     * Same settings as createDaisyItem but with every constructor flag false.
     */
    private static DaisyDeviceButtonItem createMRCUItem(String name, int id, int kind, String tooltip, ImageIcon icon, int devModel) {
        DaisyDeviceButtonItem item = new DaisyDeviceButtonItem(false, false, false, false, false, false, false, false, false, false, name);
        item.setDaisyID(id);
        item.setDaisyKind(kind);
        item.setDaisyModel(devModel);
        item.setToolTipText(tooltip);
        item.setShowDaisyRadioBtn(false);
        item.setDaisyIcon(icon);
        return item;
    }

    /**
     * Only the first constructor flag is true, and the item starts disabled with no action
     * buttons. enableItemBtns can still re-enable it when its kind is selected.
     */
    private static DaisyDeviceButtonItem createOtherKindItem(String name, int id, int kind, String tooltip, ImageIcon icon, int devModel) {
        DaisyDeviceButtonItem item = new DaisyDeviceButtonItem(true, false, false, false, false, false, false, false, false, false, name);
        item.setDaisyID(id);
        item.setDaisyKind(kind);
        item.setDaisyModel(devModel);
        // Items of other kinds start disabled.
        item.setEnabled(false);
        item.setToolTipText(tooltip);
        item.setShowDaisyRadioBtn(false);
        item.showNoActionBtn();
        item.setDaisyIcon(icon);
        return item;
    }

    /**
     * returns a label telling that no device is present
     * @return
     */
    private static JLabel createNoDevicesItem() {
        JLabel label = new JLabel("No Device");
        label.setBorder(BorderFactory.createEtchedBorder());
        return label;
    }

    /**
     * creates empty SPC copy controls
     * @param data
     * @return
     */
    private static SPCCopyControls createSPCCopyControls(SPCCopyData data) {
        return new SPCCopyControls();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        devChainChangedPanel = new javax.swing.JPanel();
        devChainChangedLabel = new javax.swing.JLabel();
        devChainChangedCloseBtn = new javax.swing.JButton();
        backPanel = new javax.swing.JPanel();
        deviceChooserPanel = new javax.swing.JPanel();
        leftCopyEndLabel = new javax.swing.JLabel();
        rightCopyEndHorSep = new javax.swing.JSeparator();
        rightCopyEndVerSep = new javax.swing.JSeparator();
        rigPanel = new javax.swing.JPanel();
        rigLabel = new javax.swing.JLabel();
        sipPcPanel = new javax.swing.JPanel();
        sipLabel = new javax.swing.JLabel();
        daisySelectionTabbedPane = new javax.swing.JTabbedPane();
        spcSelectionTabPanel = new javax.swing.JPanel();
        spcSelectionCopyControls = new tsx.gui.components.SPCCopyControls();
        spcDataSeparator = new javax.swing.JSeparator();
        cbSPCCopyControls = new tsx.gui.components.SPCCopyControls();
        chainCopyPanel = new javax.swing.JPanel();
        loadChainBtn = new javax.swing.JButton();
        saveChainBtn = new javax.swing.JButton();
        copyChainBtn = new javax.swing.JButton();
        pasteChainBtn = new javax.swing.JButton();
        refreshBtn = new javax.swing.JButton();
        bottomPanel = new javax.swing.JPanel();
        infoProgressBar = new javax.swing.JProgressBar();

        devChainChangedPanel.setBackground(new java.awt.Color(255, 255, 204));
        devChainChangedPanel.setLayout(new java.awt.GridBagLayout());

        devChainChangedLabel.setFont(devChainChangedLabel.getFont().deriveFont(devChainChangedLabel.getFont().getSize()-1f));
        devChainChangedLabel.setText("<html><body><b>Device Chain might have changed:</b><br> Press refresh button to update the chain");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
        devChainChangedPanel.add(devChainChangedLabel, gridBagConstraints);

        devChainChangedCloseBtn.setFont(devChainChangedCloseBtn.getFont().deriveFont(devChainChangedCloseBtn.getFont().getSize()-1f));
        devChainChangedCloseBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/close.png"))); // NOI18N
        devChainChangedCloseBtn.setFocusPainted(false);
        devChainChangedCloseBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        devChainChangedCloseBtn.setMaximumSize(new java.awt.Dimension(10, 10));
        devChainChangedCloseBtn.setMinimumSize(new java.awt.Dimension(10, 10));
        devChainChangedCloseBtn.setPreferredSize(new java.awt.Dimension(10, 10));
        devChainChangedCloseBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                devChainChangedCloseBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        devChainChangedPanel.add(devChainChangedCloseBtn, gridBagConstraints);

        setMinimumSize(new java.awt.Dimension(510, 300));
        setPreferredSize(new java.awt.Dimension(510, 300));
        setLayout(new java.awt.GridBagLayout());

        // backPanel columns: 1 chain buttons, 2 the bracket label, 3 the device list with rig box
        // above (row 0) and connection box below (row 2), 4 and 5 separators, 6 the
        // selection/clipboard tabs.
        backPanel.setLayout(new java.awt.GridBagLayout());

        deviceChooserPanel.setLayout(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        backPanel.add(deviceChooserPanel, gridBagConstraints);

        leftCopyEndLabel.setBorder(brd);
        leftCopyEndLabel.setMaximumSize(new java.awt.Dimension(10, 16));
        leftCopyEndLabel.setMinimumSize(new java.awt.Dimension(10, 16));
        leftCopyEndLabel.setPreferredSize(new java.awt.Dimension(10, 16));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        backPanel.add(leftCopyEndLabel, gridBagConstraints);

        rightCopyEndHorSep.setMinimumSize(new java.awt.Dimension(10, 1));
        rightCopyEndHorSep.setPreferredSize(new java.awt.Dimension(10, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        backPanel.add(rightCopyEndHorSep, gridBagConstraints);

        rightCopyEndVerSep.setOrientation(javax.swing.SwingConstants.VERTICAL);
        rightCopyEndVerSep.setMinimumSize(new java.awt.Dimension(1, 0));
        rightCopyEndVerSep.setPreferredSize(new java.awt.Dimension(1, 10));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        backPanel.add(rightCopyEndVerSep, gridBagConstraints);

        rigPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        rigPanel.setLayout(new java.awt.GridBagLayout());

        rigLabel.setFont(rigLabel.getFont().deriveFont(rigLabel.getFont().getStyle() | java.awt.Font.BOLD));
        rigLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        rigLabel.setText("RIG");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        rigPanel.add(rigLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
        backPanel.add(rigPanel, gridBagConstraints);

        sipPcPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        sipPcPanel.setLayout(new java.awt.GridBagLayout());

        sipLabel.setFont(sipLabel.getFont().deriveFont(sipLabel.getFont().getStyle() | java.awt.Font.BOLD));
        sipLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        sipLabel.setText("SIP/PC");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        sipPcPanel.add(sipLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
        backPanel.add(sipPcPanel, gridBagConstraints);

        spcSelectionTabPanel.setLayout(new java.awt.GridBagLayout());

        spcSelectionCopyControls.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Selection", javax.swing.border.TitledBorder.RIGHT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        // This name, a kind name plus "Selection", is how enableCopyCtrls and disableViewComplete
        // find the control and map it back to kind 2.
        spcSelectionCopyControls.setName(DaisyCopyUtils.DAISY_KIND_TO_NAME_MAP.get(2)+"Selection"); // NOI18N
        spcSelectionCopyControls.setShowSourceLabels(false);
        spcSelectionCopyControls.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                spcSelectionCopyControlsPropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        spcSelectionTabPanel.add(spcSelectionCopyControls, gridBagConstraints);

        spcDataSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 25);
        spcSelectionTabPanel.add(spcDataSeparator, gridBagConstraints);

        cbSPCCopyControls.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Clipboard", javax.swing.border.TitledBorder.RIGHT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        // Shows clipboard contents and is filled by updateClipboardCtrls; it has no name, so the
        // "Selection" scans pass it by.
        cbSPCCopyControls.setRemoveInteraction(true);
        cbSPCCopyControls.setUseCheckBoxes(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        spcSelectionTabPanel.add(cbSPCCopyControls, gridBagConstraints);

        daisySelectionTabbedPane.addTab("SPC", spcSelectionTabPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        backPanel.add(daisySelectionTabbedPane, gridBagConstraints);

        chainCopyPanel.setLayout(new java.awt.GridBagLayout());

        loadChainBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"))); // NOI18N
        loadChainBtn.setToolTipText("Load from file");
        // chainCopyAction matches incoming commands against these buttons' own commands without
        // case; the item buttons use the same four words.
        loadChainBtn.setActionCommand("load");
        loadChainBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        loadChainBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chainCopyAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 1, 0);
        chainCopyPanel.add(loadChainBtn, gridBagConstraints);

        saveChainBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png"))); // NOI18N
        saveChainBtn.setToolTipText("Save to file");
        saveChainBtn.setActionCommand("save");
        saveChainBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        saveChainBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chainCopyAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 1, 0);
        chainCopyPanel.add(saveChainBtn, gridBagConstraints);

        copyChainBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/copy.png"))); // NOI18N
        copyChainBtn.setToolTipText("Copy to clipboard");
        copyChainBtn.setActionCommand("copy");
        copyChainBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        copyChainBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chainCopyAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 1, 0);
        chainCopyPanel.add(copyChainBtn, gridBagConstraints);

        pasteChainBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/paste.png"))); // NOI18N
        pasteChainBtn.setToolTipText("Paste from clipboard");
        pasteChainBtn.setActionCommand("paste");
        pasteChainBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        pasteChainBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chainCopyAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        chainCopyPanel.add(pasteChainBtn, gridBagConstraints);

        refreshBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/view-refresh.png"))); // NOI18N
        refreshBtn.setToolTipText("Refresh Device Chain");
        refreshBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        refreshBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 20, 0);
        chainCopyPanel.add(refreshBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        backPanel.add(chainCopyPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.4;
        gridBagConstraints.weighty = 0.1;
        add(backPanel, gridBagConstraints);

        bottomPanel.setLayout(new java.awt.GridBagLayout());

        infoProgressBar.setMaximumSize(new java.awt.Dimension(21000, 19));
        infoProgressBar.setMinimumSize(new java.awt.Dimension(200, 19));
        infoProgressBar.setPreferredSize(new java.awt.Dimension(200, 19));
        infoProgressBar.setStringPainted(true);
        // Showing or hiding the bar flips chainCopyPanel's enabled flag through
        // progressBarVisibilityHandler.
        infoProgressBar.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                progressBarVisibilityHandler(evt);
            }
            public void componentShown(java.awt.event.ComponentEvent evt) {
                progressBarVisibilityHandler(evt);
            }
        });
        // Any bound property change on the bar may re-run enableView through
        // infoProgressBarPropertyChange.
        infoProgressBar.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                infoProgressBarPropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(infoProgressBar, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        add(bottomPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Loads one device from a file: opens the load dialog, wraps this item's device copy in a new
     * chain copy and starts loadFromFile. The device's display text is passed where
     * chainCopyAction passes "CompleteDaisyChain". Cancel or an unknown device does nothing
     * further.
     */
    private void storeFileToDaisyDeviceBtnActionPerformed(ActionEvent evt, DaisyDeviceButtonItem device) {
        DaisyChainCopy dcc = createDaisyChainCopy(true, true);
        if (dcc != null) {
            DaisyCopy dc = createDaisyCopy(device.getDaisyID(), device.getDaisyKind(), device.getDaisyModel());
            if (dc != null) {
                dcc.addDaisyCopy(dc);
                dcc.loadFromFile(true, dc.getDevDesc().displayableTxt);
            }
        }
    }

    /**
     * Saves one device to a file through the save dialog, which adds ".dco" and asks before
     * overwriting; same shape as the load handler.
     */
    private void storeDaisyDeviceToFileBtnActionPerformed(ActionEvent evt, DaisyDeviceButtonItem device) {
        DaisyChainCopy dcc = createDaisyChainCopy(true, false);
        if (dcc != null) {
            DaisyCopy dc = createDaisyCopy(device.getDaisyID(), device.getDaisyKind(), device.getDaisyModel());
            if (dc != null) {
                dcc.addDaisyCopy(dc);
                dcc.saveToFile(true, dc.getDevDesc().displayableTxt);
            }
        }
    }

    /**
     * Pastes clipboard data into one device. With no data of this kind it shows the clipboard
     * dialog and stops. Then, for an item of any kind, a rig copy on the clipboard has its model
     * checked against this item's model, and a false check stops the paste.
     */
    private void copyCbTODaisyDeviceBtnActionPerformed(ActionEvent evt, DaisyDeviceButtonItem device) {
        //when no clipboard data of this kind is present, show the clipboard info
        int deviceKind = device.getDaisyKind();
        if (DaisyChainCopy.isClipBoardDataAvailable(deviceKind) == false) {
            showClipboardData();
            return;
        }
        //first perform a dev-model check against rig data in the clipboard
        DaisyDeviceCopyData cbMrcu = DaisyChainCopy.getClipboardSingleDevice(1);
        // Without rig data on the clipboard the model check is skipped.
        if (cbMrcu != null) {
            if (DaisyCopyUtils.checkMrcuDeviceModel(cbMrcu.getDeviceModel(), device.getDaisyModel(), this) == false) {
                return;
            }
        }

        //create daisy chain copy
        DaisyChainCopy dcc = createDaisyChainCopy(false, false);
        if (dcc != null) {
            DaisyCopy dc = createDaisyCopy(device.getDaisyID(), device.getDaisyKind(), device.getDaisyModel());
            if (dc != null) {
                dcc.addDaisyCopy(dc);
                dcc.copyFromCB(true, dc.getDevDesc().displayableTxt);
            }
        }
    }

    /**
     * Copies one device to the clipboard through an in-memory chain copy, with no file dialog.
     */
    private void copyDaisyDeviceTOcbBtnActionPerformed(ActionEvent evt, DaisyDeviceButtonItem device) {
        //create daisy chain copy to adress mem
        DaisyChainCopy dcc = createDaisyChainCopy(false, false);
        if (dcc != null) {
            DaisyCopy dc = createDaisyCopy(device.getDaisyID(), device.getDaisyKind(), device.getDaisyModel());
            if (dc != null) {
                dcc.addDaisyCopy(dc);
                dcc.copyToCB(true, dc.getDevDesc().displayableTxt);
            }
        }
    }

    private void copyCbToFileBtnActionPerformed(ActionEvent evt, DaisyDeviceButtonItem device) {
        int deviceKind = device.getDaisyKind();
        int daisyID = device.getDaisyID();
    }

    private void copyFileToCbBtnActionPerformed(ActionEvent evt, DaisyDeviceButtonItem device) {
        int deviceKind = device.getDaisyKind();
    }

    /**
     * Hides the hint, takes the busy gate 0→1 to disable the view, and starts the scan without
     * waiting. The scan thread's finally block releases the gate 1→0 on the event thread and
     * re-enables the view.
     */
    private void refreshBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refreshBtnActionPerformed
        this.showDeviceChainChangedInfo(false);
        // If the gate is already at 1, the view is already disabled and this press does not
        // disable it again.
        if (this.enableViewCounter.compareAndSet(0, 1)) {
            DaisyCopyPanel.this.disableViewComplete();
        }
        // The scan runs in the background; updateChain itself does not rebuild the items.
        this.updateChain(false);
    }//GEN-LAST:event_refreshBtnActionPerformed

    /**
     * Only hides the hint; the chain is not rescanned.
     */
    private void devChainChangedCloseBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_devChainChangedCloseBtnActionPerformed
        this.showDeviceChainChangedInfo(false);
    }//GEN-LAST:event_devChainChangedCloseBtnActionPerformed

    private void progressBarVisibilityHandler(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_progressBarVisibilityHandler
        // The panel's enabled flag does not itself change its child buttons; enableView manages
        // those.
        this.chainCopyPanel.setEnabled(!infoProgressBar.isVisible());
    }//GEN-LAST:event_progressBarVisibilityHandler

    /**
     * handles events for chain save, restore, copy and paste
     * @param evt
     */
    private void chainCopyAction(ActionEvent evt) {
        // All four chain actions share one shape: make a chain copy (file-based for load and
        // save), add a DaisyCopy per shown item, then start the action named "CompleteDaisyChain".
        // A cancelled file dialog makes no copy and nothing runs.
        DaisyChainCopy dcc = null;
        String threadName = "CompleteDaisyChain";
        // Load uses the open dialog (true); save below uses the save dialog.
        if (evt.getActionCommand().equalsIgnoreCase(this.loadChainBtn.getActionCommand())) {
            //create daisy chain copy
            dcc = createDaisyChainCopy(true, true);
            if (dcc != null) {
                fillDaisyChainCopy(dcc);
                dcc.loadFromFile(true, threadName);
            }

        } else if (evt.getActionCommand().equalsIgnoreCase(this.saveChainBtn.getActionCommand())) {
            //create daisy chain copy
            dcc = createDaisyChainCopy(true, false);
            if (dcc != null) {
                fillDaisyChainCopy(dcc);
                dcc.saveToFile(true, threadName);
            }

        } else if (evt.getActionCommand().equalsIgnoreCase(this.copyChainBtn.getActionCommand())) {
            //create daisy chain copy to adress mem
            dcc = createDaisyChainCopy(false, false);
            if (dcc != null) {
                fillDaisyChainCopy(dcc);
                dcc.copyToCB(true, threadName);
            }

        } else if (evt.getActionCommand().equalsIgnoreCase(this.pasteChainBtn.getActionCommand())) {
            //create daisy chain copy
            dcc = createDaisyChainCopy(false, false);

            if (dcc != null) {
                fillDaisyChainCopy(dcc);
                dcc.copyFromCB(true, threadName);
            }

        }

    }

    private void infoProgressBarPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_infoProgressBarPropertyChange
        // Recomputes only when the refresh button's state disagrees with the bar's idleness, and
        // only while the gate is 0; while the gate is held, its release re-enables the view.
        if (this.isProgressBarDone() != this.refreshBtn.isEnabled()) {
            // compareAndSet(0, 0) changes nothing; it is true only when the counter is 0.
            if (this.enableViewCounter.compareAndSet(0, 0)) {
                this.enableView();
            }
        }
    }//GEN-LAST:event_infoProgressBarPropertyChange

    private void spcSelectionCopyControlsPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_spcSelectionCopyControlsPropertyChange
        this.handlePropertyChanges(evt);

    }//GEN-LAST:event_spcSelectionCopyControlsPropertyChange

    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // The argument must not be null, since equals is called on it first. Passing the current
        // collection again does nothing.
        if (tsxInfo.equals(this.tsxInfo)) {
            return;
        }
        // The chain listener moves from the old collection's chain to the new one. Setting a
        // collection does not rebuild the items; that waits for the next "DeviceChain" event or
        // refresh press.
        if (this.tsxInfo != null) {
            this.tsxInfo.getSpc7kChain().removePropertyChangeListener(this.chainListener);
        }
        this.tsxInfo = tsxInfo;
        if (this.tsxInfo != null) {
            tsxInfo.getSpc7kChain().addPropertyChangeListener(this.chainListener);
        }
    }

    public TsxInfoCollection getTsxInfo() {
        return tsxInfo;
    }

    /**
     * Null or empty text shows "Rig", so refreshDeviceChain can pass "" to reset.
     */
    public void setRigLabelText(String txt) {
        if (txt == null || txt.isEmpty()) {
            txt = "Rig";
        }
        this.rigLabel.setText(txt);
    }

    /**
     * Null or empty text shows "Unknown rig or none connected".
     */
    public void setRigLabelTooltipTxt(String txt) {
        if (txt == null || txt.isEmpty()) {
            txt = "Unknown rig or none connected";
        }
        this.rigLabel.setToolTipText(txt);
    }

    /**
     * Null or empty text shows "SIP/PC"; refreshDeviceChain passes "" when no link type was found.
     */
    public void setSIPpcLabelText(String txt) {
        if (txt == null || txt.isEmpty()) {
            txt = "SIP/PC";
        }
        this.sipLabel.setText(txt);
    }

    /**
     * Null or empty text shows "Unknown connection type".
     */
    public void setSIPpcLabelTooltipTxt(String txt) {
        if (txt == null || txt.isEmpty()) {
            txt = "Unknown connection type";
        }
        this.sipLabel.setToolTipText(txt);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel backPanel;
    private javax.swing.JPanel bottomPanel;
    private tsx.gui.components.SPCCopyControls cbSPCCopyControls;
    private javax.swing.JPanel chainCopyPanel;
    private javax.swing.JButton copyChainBtn;
    private javax.swing.JTabbedPane daisySelectionTabbedPane;
    private javax.swing.JButton devChainChangedCloseBtn;
    private javax.swing.JLabel devChainChangedLabel;
    private javax.swing.JPanel devChainChangedPanel;
    /**
     * Holds the item components; every kind list and item-based check in this panel is read from
     * its children.
     */
    private javax.swing.JPanel deviceChooserPanel;
    /**
     * Its percent complete is read as idle at 0% or 100% and busy in between, which gates the
     * refresh, item and chain buttons.
     */
    private javax.swing.JProgressBar infoProgressBar;
    private javax.swing.JLabel leftCopyEndLabel;
    private javax.swing.JButton loadChainBtn;
    private javax.swing.JButton pasteChainBtn;
    private javax.swing.JButton refreshBtn;
    private javax.swing.JLabel rigLabel;
    private javax.swing.JPanel rigPanel;
    private javax.swing.JSeparator rightCopyEndHorSep;
    private javax.swing.JSeparator rightCopyEndVerSep;
    private javax.swing.JButton saveChainBtn;
    private javax.swing.JLabel sipLabel;
    private javax.swing.JPanel sipPcPanel;
    private javax.swing.JSeparator spcDataSeparator;
    private tsx.gui.components.SPCCopyControls spcSelectionCopyControls;
    private javax.swing.JPanel spcSelectionTabPanel;
    // End of variables declaration//GEN-END:variables
}
