/*
 * A Swing panel that runs a firmware check over the connected units, shows each per-unit firmware
 * job in a sortable table and launches the update dialog for the rows the user selects. The
 * constructor builds a FirmwareCheck that logs to the embedded log panel. setFirmwareCheck
 * registers the panel as an observer of that check's BettyBrowser, so a browser notification with
 * auto refresh on runs refreshNow. refreshNow scans, copies and filters the results into the table
 * model, keeps the previous selection, updates the status label, fires PROPERTY_CHANGE_STATE and
 * logs what changed compared with lastCheck. The filter field is written by updateFilter and read
 * on each refresh, and the log panel is either docked at the bottom or moved into its own frame.
 */
package systemmanager.firmware;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyUnitDescriptor;
import com.j3d.firmware.check.FirmwareChainResult;
import com.j3d.firmware.check.FirmwareCheck;
import com.j3d.firmware.check.FirmwareDeviceResult;
import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.check.FirmwareJobsForUnitMap;
import com.j3d.firmware.check.FirmwareResultFilter;
import com.j3d.firmware.check.FirmwareUnitResult;
import com.j3d.firmware.check.FirmwareViaResult;
import com.j3d.firmware.pack.FirmwarePack;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.generics.utils.logger.FileLogger;
import com.j3d.generics.utils.logger.MultiLogger;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.sip.gui.panels.LogMessagePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import systemmanager.SystemManagerApp;
import systemmanager.firmware.pack.defs.FirmwareResultTableModel;
import systemmanager.firmware.update.FirmwareUpdateDialog;
import systemmanager.resources.SystemManagerIcons;

import wellerix.icons.devices.DeviceIcons;

/**
 * Acts as Observer of the current check's BettyBrowser; setFirmwareCheck moves that registration
 * whenever the check is replaced.
 */
public class FirmwareManagerPanel extends JPanel implements Observer {

    /**
     * Fired with the combined FirmwareStateEnum after each refresh and after an update. The old
     * value is always null, and Component.firePropertyChange only skips the event when both values
     * are non-null and equal, so listeners get every firing.
     */
    public static final String PROPERTY_CHANGE_STATE = "FirmwareState";
    private FirmwareCheck firmwareCheck;
    /**
     * Copies of the rows shown in the table after the previous refresh, used by updateLogMessages
     * as the baseline. It starts empty, so the first refresh logs every row as new.
     */
    private List<FirmwareJobsForUnit> lastCheck;
    /**
     * Non-null only while update() has a dialog in progress. update() and updateDevTable both
     * return early while it is set, so a refresh cannot swap the table model under the rows being
     * updated.
     */
    private FirmwareUpdateDialog firmwareUpdateDialog = null;
    /**
     * When true, a BettyBrowser notification triggers refreshNow. setAutoRefresh keeps it in step
     * with the checkbox and the manual refresh button.
     */
    private boolean autorefresh;
    /**
     * Together with logVisible this decides where logPanel sits: in this panel's SOUTH area when
     * docked, otherwise in logFrame.
     */
    private boolean logDocked = true;
    private boolean logVisible = true;
    public final static String PROP_LOGDOCKED = "logDocked";
    public final static String PROP_LOGVISIBLE = "logVisible";
    /**
     * Hierarchy built by showMap from the unfiltered check results. It is null when the check had
     * no results, which makes logMappedResults and createMappedResultGUI do nothing.
     */
    private FirmwareJobsForUnitMap mappedResults;

    /** Internal function to do the effort of mapping and logging results */
    private void updateMappedResults(Collection<FirmwareJobsForUnit> results) {
        // A null collection clears the map instead of wrapping it, so the later steps of showMap
        // see null and return.
        if (null == results) {
            mappedResults = null;
            return;
        }
        mappedResults = new FirmwareJobsForUnitMap(results);
    }

    /**
     * Writes the hierarchy to the check's logger, indented two spaces per level: via at 0, device
     * at 2, unit at 4 and each job at 6. Chains are walked but get no line of their own, so
     * devices of every chain appear directly under their via.
     */
    private void logMappedResults() {
        if (null == mappedResults) return;
        TextLogger logger = firmwareCheck.getLogger();
        final String indent0 = "";
        final String indent1 = "  ";
        final String indent2 = "    ";
        final String indent3 = "      ";
        for (FirmwareViaResult via : mappedResults.values()) {
            logger.addText(indent0 + "Via: " + via.via);
            for (FirmwareChainResult chain : via.values()) {
                for (FirmwareDeviceResult dev : chain.values()) {
                    logger.addText(indent1 + "Device: " + dev.device);
                    for (FirmwareUnitResult unit : dev.values()) {
                        logger.addText(indent2 + "Unit: " + unit.unit);
                        for (FirmwareJobsForUnit check : unit) {
                            logger.addText(indent3 + "Check: " + check);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds nested FirmwareStatePanels (root, via, optional chain, device, one label per job) and
     * opens them in a new frame. Each panel gets finish() only after all its children are added,
     * and only then is it added to its parent.
     */
    private void createMappedResultGUI() {
        if (null == mappedResults) return;

        FirmwareStatePanel rootPanel = new FirmwareStatePanel(mappedResults, 2);
        rootPanel.setCollapsible(false);
        for (FirmwareViaResult via : mappedResults.values()) {
            FirmwareStatePanel viaPanel = new FirmwareStatePanel(via, 0);
            // Via groups start expanded only when something in them is not UpToDate, so problems
            // are visible without clicking.
            viaPanel.setExpanded(via.getFirmwareState() != FirmwareStateEnum.UpToDate);
            viaPanel.setIconAlwaysVisible(true);
            viaPanel.setBackground(new Color(224, 224, 224));
            for (FirmwareChainResult chain : via.values()) {
                FirmwareStatePanel chainPanel = null;
                // Only chain numbers above zero get their own panel. Devices of chain 0 or below
                // attach straight to the via panel, and viaPanel.setLayout(2) is applied only once
                // a real chain exists.
                if (chain.chain.getChain() > 0) {
                    chainPanel = new FirmwareStatePanel(chain, 0);
                    chainPanel.setExpanded(chain.getFirmwareState() != FirmwareStateEnum.UpToDate);
                    chainPanel.setBackground(new Color(238, 238, 238));
                    viaPanel.setLayout(2);
                }
                for (FirmwareDeviceResult dev : chain.values()) {
                    FirmwareStatePanel devPanel = new FirmwareStatePanel(dev, 2);
                    // Device panels start collapsed and show the device icon chosen from the
                    // device kind and model.
                    devPanel.setExpanded(false);
                    devPanel.setBackground(new Color(255, 255, 255));
                    devPanel.setDeviceIcon(DeviceIcons.getDeviceIcon(dev.device.getDeviceKind(), dev.device.getDeviceModel()));
                    for (FirmwareUnitResult unit : dev.values()) {
                        for (FirmwareJobsForUnit check : unit){
                            JLabel checkLabel = new FirmwareCheckLabel(check);
                            devPanel.addResult(checkLabel);
                        }
                    }
                    devPanel.finish();
                    // Devices go into the chain panel when there is one, otherwise into the via
                    // panel.
                    if (null != chainPanel)
                        chainPanel.addResult(devPanel);
                    else
                        viaPanel.addResult(devPanel);
                }
                // A chain panel is finished and attached only after all its devices are in it.
                if (null != chainPanel) {
                    chainPanel.finish();
                    viaPanel.addResult(chainPanel);
                }
            } // for each Chain

            viaPanel.finish();
            rootPanel.addResult(viaPanel);
        }
        rootPanel.finish();
        
        // Finally add the created FirmwareStatePanel to a frame
        JPanel gbPanel = new JPanel();
        // GridBag with weight 1 on both axes and fill BOTH lets the root panel take all of the
        // scroll view, anchored to the top-left corner.
        gbPanel.setLayout(new GridBagLayout());
        GridBagConstraints rootConstraints = new GridBagConstraints();
        rootConstraints.anchor = GridBagConstraints.NORTHWEST;
        rootConstraints.weightx = 1.0f;
        rootConstraints.weighty = 1.0f;
        rootConstraints.fill = GridBagConstraints.BOTH;
        gbPanel.add(rootPanel, rootConstraints);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(gbPanel);

        // A new 800x600 frame is opened on every call and no reference is kept, so repeated
        // showMap calls open several frames.
        JFrame frame = new JFrame("Firmware Results");
        frame.setLayout(new BorderLayout());
        frame.add(scrollPane, BorderLayout.CENTER);
        frame.setSize(800, 600);
        frame.setVisible(true);
    }

    public boolean getLogDocked() {
        return logDocked;
    }

    /**
     * After firing the change, re-applying the current visibility moves logPanel to its new place.
     * For example, docked and visible to undocked runs setLogVisible(true) with logDocked false,
     * which adds logPanel to logFrame. Container.add removes it from this panel first.
     */
    public void setLogDocked(boolean logDocked) {
        boolean oldLogDocked = this.logDocked;
        this.logDocked = logDocked;
        firePropertyChange(PROP_LOGDOCKED, oldLogDocked, logDocked);
        setLogVisible(getLogVisible());
    }

    /** Creates new form FirmwareManagerPanel */
    public FirmwareManagerPanel() {

        // Must run first: every Swing field used below is created in initComponents.
        initComponents();
        // When it is not selected, the state filter button shows the look and feel's disabled
        // rendering of the ok icon, and the normal icon when selected. This replaces the selected
        // icon set in initComponents.
        Icon icon = new ImageIcon(getClass().getResource("/systemmanager/resources/ok_16x16.png"));
        stateFilterButton.setIcon(UIManager.getLookAndFeel().getDisabledIcon(stateFilterButton, icon));
        stateFilterButton.setSelectedIcon(icon);
        
        ResourceMap resourceMap = Application.getInstance(SystemManagerApp.class).
                getContext().getResourceMap(FirmwareManagerPanel.class);
        // The hierarchy view button is shown only when the resource flag Feature.hierarchyView is
        // true.
        showMapButton.setVisible(resourceMap.getBoolean("Feature.hierarchyView"));

        // Needs devTable and updateSelectedButton, which exist only after initComponents.
        addSelectionListener();

        // The initial check gets no firmware pack and logs to the embedded log panel.
        // setFirmwareCheck is final, so no subclass can change this registration while the object
        // is still being built.
        setFirmwareCheck(new FirmwareCheck(logMessagePanel.getLogger(), (FirmwarePack) null, null, null));
        lastCheck = new ArrayList<>();

        // Column widths and the icon renderer need the seven-column model that initComponents
        // installed.
        setTableProperties(devTable);
        updateFirmwareInfo(statLabel);

        // Turns auto refresh on and disables the manual refresh button.
        setAutoRefresh(true);

        System.out.println("Ready");
    }

    /**
     * Shared between updateFilter, which sets the state blacklist and name filter, and
     * updateDevTable, which passes it to createDeepCopyOfFirmwareResults on each refresh.
     */
    private FirmwareResultFilter filter = new FirmwareResultFilter();

    /**
     * Drops the dialog reference once its return status is no longer -1, which is treated as still
     * running. Before that, updateDevTable keeps skipping refreshes.
     */
    private void cleanup() {
        if (null != firmwareUpdateDialog) {
            if (-1 != firmwareUpdateDialog.getReturnStatus()) { // UpdateDialog is finished, then cleanup
                firmwareUpdateDialog = null;
            }
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        logPanel = new javax.swing.JPanel();
        logMessagePanel = new com.j3d.sip.gui.panels.LogMessagePanel();
        titlePanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        undockButton = new javax.swing.JToggleButton();
        closeButton = new javax.swing.JButton();
        logFrame = new javax.swing.JFrame();
        topPanel = new javax.swing.JPanel();
        statPanel = new javax.swing.JPanel();
        statLabel = new javax.swing.JLabel();
        btnPanel = new javax.swing.JPanel();
        selectionPanel = new javax.swing.JPanel();
        selectionGridPanel = new javax.swing.JPanel();
        updateAllButton = new javax.swing.JButton();
        updateUpdateableButton = new javax.swing.JButton();
        updateNoneButton = new javax.swing.JButton();
        refreshPanel = new javax.swing.JPanel();
        refreshNowButton = new javax.swing.JButton();
        autoRefreshCheckBox = new javax.swing.JCheckBox();
        showMapButton = new javax.swing.JButton();
        filterPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        stateFilterButton = new javax.swing.JToggleButton();
        jLabel2 = new javax.swing.JLabel();
        textFilterPanel = new javax.swing.JPanel();
        textFilterField = new javax.swing.JTextField();
        textFilterClear = new javax.swing.JButton();
        updatePanel = new javax.swing.JPanel();
        updateSelectedButton = new javax.swing.JButton();
        devTablePanel = new javax.swing.JPanel();
        devTableScroll = new javax.swing.JScrollPane();
        devTable = new FirmwareResultTable();

        logPanel.setName("logPanel"); // NOI18N
        logPanel.setLayout(new java.awt.BorderLayout());

        logMessagePanel.setName("logMessagePanel"); // NOI18N
        logPanel.add(logMessagePanel, java.awt.BorderLayout.CENTER);

        ResourceMap resourceMap = Application.getInstance(systemmanager.SystemManagerApp.class).getContext().getResourceMap(FirmwareManagerPanel.class);
        titlePanel.setBackground(resourceMap.getColor("titlePanel.background")); // NOI18N
        titlePanel.setName("titlePanel"); // NOI18N
        titlePanel.setLayout(new java.awt.BorderLayout());

        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD));
        titleLabel.setForeground(resourceMap.getColor("titleLabel.foreground")); // NOI18N
        titleLabel.setText(resourceMap.getString("titleLabel.text")); // NOI18N
        titleLabel.setName("titleLabel"); // NOI18N
        titlePanel.add(titleLabel, java.awt.BorderLayout.WEST);

        buttonPanel.setName("buttonPanel"); // NOI18N
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 1, 1));

        ActionMap actionMap = Application.getInstance(systemmanager.SystemManagerApp.class).getContext().getActionMap(FirmwareManagerPanel.class, this);
        undockButton.setAction(actionMap.get("dockFirmwareLog")); // NOI18N
        undockButton.setIcon(resourceMap.getIcon("undockButton.icon")); // NOI18N
        undockButton.setBorder(null);
        undockButton.setFocusPainted(false);
        undockButton.setHideActionText(true);
        undockButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        undockButton.setName("undockButton"); // NOI18N
        undockButton.setSelectedIcon(resourceMap.getIcon("undockButton.selectedIcon")); // NOI18N
        buttonPanel.add(undockButton);

        closeButton.setAction(actionMap.get("hideFirmwareLog")); // NOI18N
        closeButton.setIcon(resourceMap.getIcon("closeButton.icon")); // NOI18N
        closeButton.setBorder(null);
        closeButton.setFocusPainted(false);
        closeButton.setHideActionText(true);
        closeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        closeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        closeButton.setName("closeButton"); // NOI18N
        closeButton.setOpaque(false);
        buttonPanel.add(closeButton);

        titlePanel.add(buttonPanel, java.awt.BorderLayout.EAST);

        logPanel.add(titlePanel, java.awt.BorderLayout.NORTH);

        // Closing the undocked log window from its title bar does nothing; it is hidden through
        // the close button's hideFirmwareLog action.
        logFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        logFrame.setTitle(resourceMap.getString("logFrame.title")); // NOI18N
        logFrame.setBounds(new java.awt.Rectangle(100, 100, 600, 300));
        logFrame.setName("logFrame"); // NOI18N

        setName("Form"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        topPanel.setName("topPanel"); // NOI18N
        topPanel.setLayout(new java.awt.GridBagLayout());

        statPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("statPanel.border.title"))); // NOI18N
        statPanel.setName("statPanel"); // NOI18N
        statPanel.setLayout(new java.awt.BorderLayout());

        statLabel.setIcon(resourceMap.getIcon("statLabel.icon")); // NOI18N
        statLabel.setText(resourceMap.getString("statLabel.text")); // NOI18N
        statLabel.setName("statLabel"); // NOI18N
        statPanel.add(statLabel, java.awt.BorderLayout.CENTER);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        topPanel.add(statPanel, gridBagConstraints);

        btnPanel.setName("btnPanel"); // NOI18N
        btnPanel.setLayout(new javax.swing.BoxLayout(btnPanel, javax.swing.BoxLayout.LINE_AXIS));

        selectionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("selectionPanel.border.title"))); // NOI18N
        selectionPanel.setMinimumSize(new java.awt.Dimension(262, 60));
        selectionPanel.setName("selectionPanel"); // NOI18N
        selectionPanel.setPreferredSize(new java.awt.Dimension(235, 60));

        selectionGridPanel.setName("selectionGridPanel"); // NOI18N
        selectionGridPanel.setLayout(new java.awt.GridLayout(1, 0, 4, 0));

        updateAllButton.setAction(actionMap.get("selectAll")); // NOI18N
        updateAllButton.setText(resourceMap.getString("updateAllButton.text")); // NOI18N
        updateAllButton.setMargin(new java.awt.Insets(2, 6, 2, 6));
        updateAllButton.setName("updateAllButton"); // NOI18N
        selectionGridPanel.add(updateAllButton);

        updateUpdateableButton.setAction(actionMap.get("selectUpdatable")); // NOI18N
        updateUpdateableButton.setText(resourceMap.getString("updateUpdateableButton.text")); // NOI18N
        updateUpdateableButton.setMargin(new java.awt.Insets(2, 6, 2, 6));
        updateUpdateableButton.setName("updateUpdateableButton"); // NOI18N
        selectionGridPanel.add(updateUpdateableButton);

        updateNoneButton.setAction(actionMap.get("selectNone")); // NOI18N
        updateNoneButton.setText(resourceMap.getString("updateNoneButton.text")); // NOI18N
        updateNoneButton.setMargin(new java.awt.Insets(2, 6, 2, 6));
        updateNoneButton.setName("updateNoneButton"); // NOI18N
        selectionGridPanel.add(updateNoneButton);

        selectionPanel.add(selectionGridPanel);

        btnPanel.add(selectionPanel);

        refreshPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("refreshPanel.border.title"))); // NOI18N
        refreshPanel.setMinimumSize(new java.awt.Dimension(130, 60));
        refreshPanel.setName("refreshPanel"); // NOI18N
        refreshPanel.setPreferredSize(new java.awt.Dimension(130, 60));
        refreshPanel.setLayout(new java.awt.GridBagLayout());

        refreshNowButton.setAction(actionMap.get("refreshNow")); // NOI18N
        refreshNowButton.setText(resourceMap.getString("refreshNowButton.text")); // NOI18N
        refreshNowButton.setMargin(new java.awt.Insets(2, 6, 2, 6));
        refreshNowButton.setName("refreshNowButton"); // NOI18N
        refreshPanel.add(refreshNowButton, new java.awt.GridBagConstraints());

        autoRefreshCheckBox.setAction(actionMap.get("autorefreshOnOff")); // NOI18N
        autoRefreshCheckBox.setText(resourceMap.getString("autoRefreshCheckBox.text")); // NOI18N
        autoRefreshCheckBox.setName("autoRefreshCheckBox"); // NOI18N
        refreshPanel.add(autoRefreshCheckBox, new java.awt.GridBagConstraints());

        showMapButton.setAction(actionMap.get("showMap")); // NOI18N
        showMapButton.setName("showMapButton"); // NOI18N
        refreshPanel.add(showMapButton, new java.awt.GridBagConstraints());

        btnPanel.add(refreshPanel);

        refreshPanel.getAccessibleContext().setAccessibleName(resourceMap.getString("jPanel1.AccessibleContext.accessibleName")); // NOI18N

        filterPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("filterPanel.border.title"))); // NOI18N
        filterPanel.setMinimumSize(new java.awt.Dimension(130, 60));
        filterPanel.setName("filterPanel"); // NOI18N
        filterPanel.setPreferredSize(new java.awt.Dimension(130, 60));
        filterPanel.setLayout(new java.awt.GridBagLayout());

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getSize() - 2f));
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 2, 10);
        filterPanel.add(jLabel1, gridBagConstraints1);

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.GridLayout());

        // The toggle button and the text field both trigger updateFilter, so changing either
        // re-filters and rescans.
        stateFilterButton.setAction(actionMap.get("updateFilter")); // NOI18N
        stateFilterButton.setSelected(true);
        stateFilterButton.setText(resourceMap.getString("stateFilterButton.text")); // NOI18N
        stateFilterButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        stateFilterButton.setName("stateFilterButton"); // NOI18N
        stateFilterButton.setSelectedIcon(UIManager.getLookAndFeel().getDisabledIcon(this, stateFilterButton.getIcon()));
        jPanel1.add(stateFilterButton);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
        filterPanel.add(jPanel1, gridBagConstraints1);

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getSize() - 2f));
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 2, 10);
        filterPanel.add(jLabel2, gridBagConstraints1);

        textFilterPanel.setName("textFilterPanel"); // NOI18N
        textFilterPanel.setLayout(new javax.swing.BoxLayout(textFilterPanel, javax.swing.BoxLayout.LINE_AXIS));

        textFilterField.setColumns(10);
        textFilterField.setText(resourceMap.getString("textFilterField.text")); // NOI18N
        // The field's action fires on Enter. Together with the focus and key listeners below, a
        // single keystroke reaches updateFilter from both keyTyped and keyReleased, and each call
        // runs refreshNow.
        textFilterField.setAction(actionMap.get("updateFilter")); // NOI18N
        textFilterField.setName("textFilterField"); // NOI18N
        textFilterField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                textFilterFieldFocusLost(evt);
            }
        });
        textFilterField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                textFilterFieldKeyTyped(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                textFilterFieldKeyTyped(evt);
            }
        });
        textFilterPanel.add(textFilterField);

        textFilterClear.setAction(actionMap.get("clearTextFilter")); // NOI18N
        textFilterClear.setIcon(new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png")));
        textFilterClear.setText(resourceMap.getString("textFilterClear.text")); // NOI18N
        textFilterClear.setMargin(new java.awt.Insets(0, 0, 0, 0));
        textFilterClear.setName("textFilterClear"); // NOI18N
        textFilterPanel.add(textFilterClear);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
        filterPanel.add(textFilterPanel, gridBagConstraints1);

        btnPanel.add(filterPanel);

        updatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("updatePanel.border.title"))); // NOI18N
        updatePanel.setMinimumSize(new java.awt.Dimension(62, 60));
        updatePanel.setName("updatePanel"); // NOI18N
        updatePanel.setPreferredSize(new java.awt.Dimension(62, 60));
        updatePanel.setLayout(new java.awt.GridBagLayout());

        updateSelectedButton.setAction(actionMap.get("update")); // NOI18N
        updateSelectedButton.setText(resourceMap.getString("updateSelectedButton.text")); // NOI18N
        updateSelectedButton.setMargin(new java.awt.Insets(2, 6, 2, 6));
        updateSelectedButton.setName("updateSelectedButton"); // NOI18N
        updatePanel.add(updateSelectedButton, new java.awt.GridBagConstraints());

        btnPanel.add(updatePanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        topPanel.add(btnPanel, gridBagConstraints);

        devTablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("devTablePanel.border.title"))); // NOI18N
        devTablePanel.setName("devTablePanel"); // NOI18N
        devTablePanel.setLayout(new java.awt.BorderLayout());

        devTableScroll.setMinimumSize(new java.awt.Dimension(50, 300));
        devTableScroll.setName("devTableScroll"); // NOI18N

        // The row sorter is required: getSelectedRows, setSelectedRows, selectInvert,
        // selectUpdatable and FirmwareResultTable.cleanupSelection all call getRowSorter() to
        // convert between view and model indices.
        devTable.setAutoCreateRowSorter(true);
        devTable.setModel(createTableModel());
        devTable.setName("devTable"); // NOI18N
        devTable.setRowHeight(18);
        devTableScroll.setViewportView(devTable);

        devTablePanel.add(devTableScroll, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        topPanel.add(devTablePanel, gridBagConstraints);

        add(topPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Re-applies the filter whenever the text field loses focus.
     */
    private void textFilterFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textFilterFieldFocusLost
        updateFilter();
    }//GEN-LAST:event_textFilterFieldFocusLost

    private void textFilterFieldKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_textFilterFieldKeyTyped
        updateFilter();
    }//GEN-LAST:event_textFilterFieldKeyTyped

    /**
     * Icon for a state in its normal form, without the reboot variant.
     */
    public static ImageIcon getIconAccordingToState(FirmwareStateEnum state) {
        return getIconAccordingToState(state, false);
    }

    /**
     * Maps a state to its icon. UpToDate gives OK, or REBOOT when alternate is set (the table
     * renderer passes isReboot). Ghost and OtherFlavour have their own icons, Different, Unknown
     * and Downgradable give WARN, and Upgradable and any other value give NEEDS_UPDATE. A null
     * state throws a NullPointerException from the switch.
     */
    public static ImageIcon getIconAccordingToState(FirmwareStateEnum state, boolean alternate) {
        ImageIcon result = SystemManagerIcons.ERR;
        switch (state) {
            case UpToDate:
                if (alternate)
                    result = SystemManagerIcons.REBOOT;
                else
                    result = SystemManagerIcons.OK;
                break;

            case Ghost:
                result = SystemManagerIcons.GHOST;
                break;

            case OtherFlavour:
                result = SystemManagerIcons.OTHER_FLAVOUR;
                break;

            case Different: // fall through
            case Unknown:
            case Downgradable:
                result = SystemManagerIcons.WARN;
                break;

            case Upgradable: // fall through
            default:
                result = SystemManagerIcons.NEEDS_UPDATE;
                break;
        }
        return result;
    }

    public boolean getLogVisible() {
        return logVisible;
    }

    /**
     * Handles four cases. Visible and docked puts the panel at SOUTH and hides the frame. Visible
     * and undocked puts it in logFrame and shows that frame. When hidden, it is removed from
     * whichever parent logDocked names and the frame is hidden. The invalidate/validate pair
     * re-lays out this panel so the SOUTH area appears or disappears at once.
     */
    public void setLogVisible(boolean logVisible) {
        boolean oldLogVisible = this.logVisible;
        this.logVisible = logVisible;
        if( logVisible ){
            if( logDocked ){
                add(logPanel,BorderLayout.SOUTH);
                logFrame.setVisible(false);
            }
            else{
                logFrame.add(logPanel,BorderLayout.CENTER);
                logFrame.setVisible(true);
            }
        }
        else{
            if( logDocked ){
                remove(logPanel);
            }
            else
                logFrame.remove(logPanel);
            logFrame.setVisible(false);
        }
        this.invalidate();
        this.validate();
        firePropertyChange(PROP_LOGVISIBLE, oldLogVisible, logVisible);
    }

    @Action
    public void update() {
        // A second update request is ignored while one dialog is still referenced.
        if (null != firmwareUpdateDialog) {
            return;
        }

        // Rows are taken in view order and converted to model entries, so the dialog gets the
        // actual FirmwareJobsForUnit objects.
        List<FirmwareJobsForUnit> results = getSelectedRows(devTable);
        if (results.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select units to be updated", "Nothing selected", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The update log goes to the on-screen log panel and, if it can be opened, also to
        // fwUpdateLog.txt in the working directory. A failure to open the file is only reported in
        // the log panel, and the update still goes ahead.
        MultiLogger fwLogger = new MultiLogger();
        fwLogger.add(logMessagePanel.getLogger());
        try {
            fwLogger.add(new FileLogger("fwUpdateLog.txt", true));
        } catch (IOException ex) {
            logMessagePanel.getLogger().addText("Cannot log to file");
        }
        firmwareUpdateDialog = new FirmwareUpdateDialog(fwLogger, results, null, true);
        firmwareUpdateDialog.setSize(800, 600);
        firmwareUpdateDialog.setVisible(true);
        // The return status is read but not used; the field is cleared right afterwards so
        // refreshes can run again.
        firmwareUpdateDialog.getReturnStatus();
        firmwareUpdateDialog = null;

        // After the dialog, the status label is recomputed and listeners get the new combined
        // state. The table itself is refreshed by the next refresh.
        if (firmwareCheck != null) {
            FirmwareStateEnum state = updateFirmwareInfo(statLabel);
            firePropertyChange(PROPERTY_CHANGE_STATE, null, state);
        }
    }

    /**
     * JTable.selectAll does not go through changeSelection, so the ghost and duplicate-unit
     * cleanup has to be called explicitly here.
     */
    @Action
    public void selectAll() {
        devTable.selectAll();
        cleanupSelection();
    }

    /**
     * Toggles each model row's selection at its view position. indexOf returns the first equal
     * entry, so entries that are equal to each other all map to the same row. No ghost or
     * duplicate cleanup runs afterwards.
     */
    @Action
    public void selectInvert() {
        List<FirmwareJobsForUnit> firmwareResults = ((FirmwareResultTableModel) devTable.getModel()).getFirmwareResults();

        for (FirmwareJobsForUnit fwr : firmwareResults) {
            int idx = firmwareResults.indexOf(fwr);
            idx = devTable.getRowSorter().convertRowIndexToView(idx);
            ListSelectionModel lsm = devTable.getSelectionModel();
            if (lsm.isSelectedIndex(idx)) {
                lsm.removeSelectionInterval(idx, idx);
            } else {
                lsm.addSelectionInterval(idx, idx);
            }
        }
    }

    /**
     * Selects every row that is neither UpToDate nor OtherFlavour and whose unit is not a ghost,
     * then trims the selection. For example, two Upgradable rows for the same unit both get
     * selected here, and cleanupSelection keeps only the one earlier in view order.
     */
    @Action
    public void selectUpdatable() {
        List<FirmwareJobsForUnit> results = ((FirmwareResultTableModel) devTable.getModel()).getFirmwareResults();

        // Clears the old selection first, so only the rows chosen below stay selected.
        selectNone();
        for (FirmwareJobsForUnit fwr : results) {
            int idx = results.indexOf(fwr);
            idx = devTable.getRowSorter().convertRowIndexToView(idx);

            if (!fwr.getFirmwareState().equals(FirmwareStateEnum.UpToDate)
                    && !fwr.getFirmwareState().equals(FirmwareStateEnum.OtherFlavour) &&
                    !fwr.getUnitDescriptor().isGhost()) {
                devTable.getSelectionModel().addSelectionInterval(idx, idx);
            }
        }

        cleanupSelection();
    }

    @Action
    public void selectNone() {
        devTable.clearSelection();
    }

    private void addSelectionListener() {
        // The update button is enabled only while at least one row is selected. The direct call
        // after registering sets the button right for the table's starting selection.
        devTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                updateSelectedButton.setEnabled(devTable.getSelectedRowCount() > 0);
            }
        });
        updateSelectedButton.setEnabled(devTable.getSelectedRowCount() > 0); // initial
    }

    private TableModel createTableModel() {
        // Seven columns. The widths in setTableProperties address them by these positions (0 State
        // through 6 Available version).
        List<String> columns = Arrays.asList(new String[]{"State", "Type", "Unit", "Connection (via device)",
                    "S/N", "Current version", "Available version"});
        // The table starts with zero rows, and no cell can be edited in place.
        return new FirmwareResultTableModel(columns, 0) {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
    }

    private void setTableProperties(JTable table) {
        table.getColumnModel().getColumn(0).setMinWidth(50);
        table.getColumnModel().getColumn(0).setPreferredWidth(50);
        table.getColumnModel().getColumn(0).setMaxWidth(50);
        // The icon renderer field is initialised before the constructor body runs, so it is
        // non-null when this is called from the constructor. Column 2 (Unit) keeps the default
        // width.
        table.getColumnModel().getColumn(0).setCellRenderer(FirmwareIconRenderer);

        table.getColumnModel().getColumn(1).setMinWidth(100);
        table.getColumnModel().getColumn(1).setPreferredWidth(100);
        table.getColumnModel().getColumn(1).setMaxWidth(100);

        table.getColumnModel().getColumn(3).setMinWidth(140);
        table.getColumnModel().getColumn(3).setPreferredWidth(250);
        table.getColumnModel().getColumn(3).setMaxWidth(500);

        table.getColumnModel().getColumn(4).setMinWidth(100);
        table.getColumnModel().getColumn(4).setPreferredWidth(120);
        table.getColumnModel().getColumn(4).setMaxWidth(500);

        table.getColumnModel().getColumn(5).setMinWidth(90);
        table.getColumnModel().getColumn(5).setPreferredWidth(120);
        table.getColumnModel().getColumn(5).setMaxWidth(500);

        table.getColumnModel().getColumn(6).setMinWidth(90);
        table.getColumnModel().getColumn(6).setPreferredWidth(120);
        table.getColumnModel().getColumn(6).setMaxWidth(500);

        // The table cannot take keyboard focus, so selection changes come from the mouse and the
        // selection buttons.
        table.setFocusable(false);
    }

    /**
     * Returns Unknown with an explanatory text when there is no check, no pack or no results yet.
     * Otherwise it combines all result states and writes the summary text, holding the results
     * collection's lock so the state and the counts come from the same contents. Callers use the
     * returned state for PROPERTY_CHANGE_STATE.
     */
    private FirmwareStateEnum updateFirmwareInfo(JLabel label) {
        if (firmwareCheck == null) {
            FirmwareStateEnum state = FirmwareStateEnum.Unknown;
            label.setText("No firmware check done yet!");
            label.setIcon(getIconAccordingToState(state));
            return state;
        }

        FirmwarePack pack = firmwareCheck.getFirmwarePack();
        if (pack == null) {
            FirmwareStateEnum state = FirmwareStateEnum.Unknown;
            label.setText("No firmware pack found!");
            label.setIcon(getIconAccordingToState(state));
            return state;
        }

        Collection<FirmwareJobsForUnit> results = firmwareCheck.getResults();
        if (results == null) {
            FirmwareStateEnum state = FirmwareStateEnum.Unknown;
            label.setText("No firmware check done yet!");
            label.setIcon(getIconAccordingToState(state));
            return state;
        }

        FirmwareStateEnum state;
        synchronized (results) {
            state = FirmwareStateEnum.getCombinedState(results);
            label.setText(createFirmwareInfoString(pack, results));
            label.setIcon(getIconAccordingToState(state));
        }
        return state;
    }

    /**
     * Writes messages of newResults that must be logged into the logger. List newResults must be the list of devices/filters are applied.
     * List oldResults may also be filtered. List oldResults must be the old check result before newResults was created.
     *
     * @return A copy of newResults, since newResults itself must be the new base for the next logging update.
     * @param logger The TextLogger where the messages shall be added to.
     * @param oldResults The old check result (before newResults has been created).
     * @param newResults The new check result.
     */
    private List<FirmwareJobsForUnit> updateLogMessages(TextLogger logger,
            List<FirmwareJobsForUnit> oldResults, List<FirmwareJobsForUnit> newResults) {
        // Matching uses FirmwareJobsForUnit equality through contains and indexOf. For example,
        // old [A Upgradable, B] and new [A UpToDate, C] log B as removed, then A's detailed
        // message because its state changed, then C's because it is new. Removals are logged only
        // for BettyUnitDescriptor units. The inputs are the filtered table rows, so rows hidden by
        // a filter change are logged as removed.
        List<FirmwareJobsForUnit> results = new ArrayList<>();

        for (FirmwareJobsForUnit old : oldResults) {
            if (!newResults.contains(old)) {
                if (old.getUnitDescriptor() instanceof BettyUnitDescriptor) {
                    BettyUnitDescriptor bud = (BettyUnitDescriptor) old.getUnitDescriptor();
                    logger.addText("Removed device " + bud.toString() + " and firmware type " + old.getFirmwareFileDescriptor().getType());
                }
            }
        }

        for (FirmwareJobsForUnit added : newResults) {
            int idx = oldResults.indexOf(added);
            if (idx >= 0) {

                FirmwareStateEnum oldState = oldResults.get(idx).getFirmwareState();
                if (!added.getFirmwareState().equals(oldState)) {
                    logger.addText(added.getMessage().getDetailedMessage());
                }

            } else {
                logger.addText(added.getMessage().getDetailedMessage());
            }
            // Every new entry is copied, whether or not it was logged, so the returned list is a
            // full baseline for the next call.
            results.add(new FirmwareJobsForUnit(added));
        }

        return results;
    }

    private void updateDevTable(JTable table, TextLogger logger) {
        // Releases a finished update dialog first, so the check below only blocks while an update
        // is still open.
        cleanup();

        if (null != firmwareUpdateDialog) {
            return;
        }

        if (table != null && firmwareCheck != null) {
            // Rescans on every call, including calls from filter changes, not only when the bus
            // changed.
            firmwareCheck.scanAndCheckFirmware();

            List<FirmwareJobsForUnit> firmwareResults = null;

            // block until the bus is checked, everything fine, otherwise wait until finished
            Collection<FirmwareJobsForUnit> results = firmwareCheck.getResults();
            if (results != null) {
                // The results are copied and filtered under the collection's lock, so the table
                // gets a snapshot that later changes to the check's own collection do not touch.
                synchronized (results) {
                    firmwareResults = createDeepCopyOfFirmwareResults(results, logger, filter);
                }
            }

            // The selection is read as model entries before the model is replaced. setSelectedRows
            // then re-selects the entries that are still present by equality, at their new view
            // positions.
            List<FirmwareJobsForUnit> selected = getSelectedRows(table);
            ((FirmwareResultTableModel) table.getModel()).setFirmwareResults(firmwareResults);

            if (!setSelectedRows(table, selected)) {
                logMessagePanel.getLogger().addText("FirmwareManagerPanel[updateDevTable] - TableModel has to be an instance of FirmwareResultTableModel! Nothing selected!");
            }
        }
    }

    /**
     * The cast holds because initComponents creates devTable as a FirmwareResultTable.
     */
    private void cleanupSelection() {
        ((FirmwareResultTable) devTable).cleanupSelection();
    }

    /** 
     * This class is just a JTable, but its changeSelection method honours the fact that only one (foreign) flavour
     * can exist for each one selected (non-ghost) unit.
     * Therefore it does a cleanup after each selection; it removes duplicate selections 
     * by deselecting all rows as well as ghost units except for the first ghost unit.
     */
    private class FirmwareResultTable extends JTable {

        public FirmwareResultTable() {
        }

        @Override
        public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
            // Super runs first so the click or key is applied, then the selection is trimmed.
            // Mouse and keyboard selection in a JTable goes through changeSelection.
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
            cleanupSelection();
        }

        /**
         * Walks the selected rows in ascending view order. A ghost is kept only if it is the first
         * selected row, and then every later row is dropped. A non-ghost row is dropped if a row
         * for the same unit is already kept. For example, rows 1 (unit U), 3 (ghost), 4 (unit U
         * again) and 6 (unit V) keep 1 and 6. Rows 0 (ghost) and 2 (V) keep only 0.
         */
        private void cleanupSelection() {
            int[] rows = getSelectedRows();
            FirmwareResultTableModel model = (FirmwareResultTableModel) getModel();

            List<FirmwareJobsForUnit> newSelection = new LinkedList<FirmwareJobsForUnit>();
            boolean firstghost = true;
            boolean ghostmode = false;
            boolean changed = false;
            List<Integer> newrows = new LinkedList<Integer>();
            for (int row : rows) { // for each selected row
                int resultRow = getRowSorter().convertRowIndexToModel(row); // map from view to model coordinates
                FirmwareJobsForUnit result = model.getFirmwareResult(resultRow);
                if (result.getUnitDescriptor().isGhost()) {
                    if (firstghost) {
                        ghostmode = true;
                        newrows.add(row);
                        newSelection.add(result);
                    } else {
                        // deselect
                        changed = true;
                    }
                } else if ( !ghostmode ){
                    if (isSameResultWithDifferentFlavour(newSelection, result)) {
                        // deselect
                        changed = true;
                    } else {
                        newrows.add(row);
                        newSelection.add(result);
                    }
                } else {
                    changed = true; // deselect
                }
                // Cleared after the first row, so any ghost found later is dropped.
                firstghost = false;
            }

            // The selection is rewritten only when something was dropped. The selection model
            // calls do not go through changeSelection, so this does not recurse.
            if (changed) {
                getSelectionModel().clearSelection();
                for (int row : newrows) {
                    getSelectionModel().addSelectionInterval(row, row);
                }
            }
        }
    }

    /**
     * Compares only unit descriptors; the flavour is not compared, so any second job for a unit
     * already in the list counts as a match.
     */
    private static boolean isSameResultWithDifferentFlavour(List<FirmwareJobsForUnit> others,
            FirmwareJobsForUnit result) {
        for (FirmwareJobsForUnit other : others) {
            if (other.getUnitDescriptor().equals(result.getUnitDescriptor())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the input order. An entry whose firmware file does not exist is logged (when a logger
     * is given) and skipped before the filter is checked. Every other entry is kept as a copy only
     * if the filter matches it.
     */
    private static List<FirmwareJobsForUnit> createDeepCopyOfFirmwareResults(Collection<FirmwareJobsForUnit> firmwareResults,
            TextLogger logger, FirmwareResultFilter filter) {
        List<FirmwareJobsForUnit> result = new ArrayList<FirmwareJobsForUnit>();

        for (FirmwareJobsForUnit fwr : firmwareResults) {
            FirmwareJobsForUnit copyOfFwr = new FirmwareJobsForUnit(fwr);
            if (!fwr.getFirmwareFile().exists()) {
                if (logger != null) {
                    logger.addText("Firmware file \"" + fwr.getFirmwareFile().getPath() + "\" not found! " +
                            "Therefore \"" + fwr.getFirmwareFileDescriptor().getType() + "\" of device \"" +
                            fwr.getUnitDescriptor().toString() + "\" not added!");
                }
                continue;
            }

            if (filter.matches(fwr)) {
                result.add(copyOfFwr);
            }
        }

        return result;
    }

    /**
     * Returns the model entries for the selected rows in ascending view order. The view indices
     * must be converted because sorting changes the row order.
     */
    private static List<FirmwareJobsForUnit> getSelectedRows(JTable table) {
        List<FirmwareJobsForUnit> result = new ArrayList<FirmwareJobsForUnit>();
        FirmwareResultTableModel frtm = (FirmwareResultTableModel) table.getModel();

        int[] indices = table.getSelectedRows();

        // mapping from view to model coordinates, because of the table.getRowSorter:
        for (int i = 0; i < indices.length; i++) {
            indices[i] = table.getRowSorter().convertRowIndexToModel(indices[i]);
        }
        for (int i : indices) {
            result.add(frtm.getFirmwareResult(i));
        }

        return result;
    }

    /**
     * Adds to the current selection without clearing it, and through the selection model, so
     * FirmwareResultTable's cleanup is not applied. Returns false only when the model is of
     * another type.
     */
    private static boolean setSelectedRows(JTable table, List<FirmwareJobsForUnit> selected) {
        if (!(table.getModel() instanceof FirmwareResultTableModel)) {
            return false;
        }

        FirmwareResultTableModel tableModel = (FirmwareResultTableModel) table.getModel();

        List<FirmwareJobsForUnit> results = tableModel.getFirmwareResults();

        for (FirmwareJobsForUnit res : results) {
            if (selected.contains(res)) {
                int idx = results.indexOf(res);

                idx = table.getRowSorter().convertRowIndexToView(idx);
                table.getSelectionModel().addSelectionInterval(idx, idx);
            }
        }

        return true;
    }

    /**
     * Builds the status text. For example, a pack file with path P and results of 2 UpToDate, 1
     * Upgradable and 2 Unknown give "P:  Checked: 5 | Up To Date: 2 | Upgradable: 1 | Others: 2".
     * The Ghost Devices and Others parts appear only when their count is above zero, and without a
     * pack file the text starts at " Checked".
     */
    private static String createFirmwareInfoString(FirmwarePack pack, Collection<FirmwareJobsForUnit> results) {
        File packFile = pack.getFile();
        StringBuilder sb = new StringBuilder();
        if (packFile != null) {
            sb.append(packFile.getPath());
            sb.append( ": " );
        }

        int checked = results.size();
        int uptodate = 0;
        int upgradable = 0;
        int ghosts = 0;
        int others = 0;
        for (FirmwareJobsForUnit check : results) {
            switch (check.getFirmwareState()) {
                case UpToDate:
                    ++uptodate;
                    break;
                case Upgradable:
                    ++upgradable;
                    break;
                case Ghost:
                    ++ghosts;
                    break;
                default:
                    ++others;
                    break;
            }
        }
        sb.append(" Checked: ").append(checked);
        sb.append(" | Up To Date: ").append(uptodate);
        sb.append(" | Upgradable: ").append(upgradable);
        if( ghosts>0 )
            sb.append(" | Ghost Devices: ").append(ghosts);
        if( others>0 )
            sb.append(" | Others: ").append(others);
        return sb.toString();
    }

    /**
     * For cell values that are FirmwareJobsForUnit it returns a fresh JLabel with the state icon,
     * using the reboot variant when isReboot is set. Other values use the default rendering. Both
     * are made opaque and given the selection or normal table background, because a fresh JLabel
     * would otherwise not show the selection.
     */
    private TableCellRenderer FirmwareIconRenderer = new DefaultTableCellRenderer() {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component result;

            if (value instanceof FirmwareJobsForUnit) {
                FirmwareJobsForUnit fwr = (FirmwareJobsForUnit) value;
                FirmwareStateEnum state = fwr.getFirmwareState();
                result = new JLabel(getIconAccordingToState(state, fwr.isReboot()));
            } else {
                result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }

            if (result instanceof JLabel) {
                ((JLabel) result).setOpaque(true);
                if (isSelected) {
                    ((JLabel) result).setBackground(table.getSelectionBackground());
                } else {
                    ((JLabel) result).setBackground(table.getBackground());
                }
            }

            return result;
        }
    };

    public LogMessagePanel getLogMessagePanel() {
        return logMessagePanel;
    }

    public FirmwareCheck getFirmwareCheck() {
        return firmwareCheck;
    }

    /**
     * Unregisters from the old check's browser before registering with the new one, so
     * notifications come only from the current browser. Passing null removes the registration and
     * leaves no check, and updateFirmwareInfo then reports that no check was done.
     */
    public final void setFirmwareCheck(FirmwareCheck firmwareCheck) {
        // move the observer registration from the old to the new browser:
        if (this.firmwareCheck != null && this.firmwareCheck.getBettyBrowser() != null) {
            this.firmwareCheck.getBettyBrowser().deleteObserver(this);
        }
        if (firmwareCheck != null && firmwareCheck.getBettyBrowser() != null) {
            firmwareCheck.getBettyBrowser().addObserver(this);
        }

        this.firmwareCheck = firmwareCheck;
    }

    /**
     * Component declares this method protected; overriding it as public lets other classes fire
     * property changes on this panel.
     */
    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Runs on the thread that called notifyObservers. Notifications from any other Observable are
     * ignored, and with auto refresh off they do nothing.
     */
    public void update(Observable o, Object arg) {
        if (o instanceof BettyBrowser) {

            if (autorefresh) {
                refreshNow();
            }
        }
    }

    @Action
    public void refreshNow() {
        // The table is refreshed first, so the label, the fired state and the log diff below all
        // follow the new scan.
        updateDevTable(devTable, getLogMessagePanel().getLogger());
        FirmwareStateEnum state = updateFirmwareInfo(statLabel);
        firePropertyChange(PROPERTY_CHANGE_STATE, null, state);

        // The diff uses the filtered rows the table now holds, so lastCheck always matches what is
        // shown.
        List<FirmwareJobsForUnit> results = ((FirmwareResultTableModel) devTable.getModel()).getFirmwareResults();
        lastCheck = updateLogMessages(getLogMessagePanel().getLogger(), lastCheck, results);
    }

    @Action
    public void showMap() {
        // Uses the check's unfiltered results directly, not the table rows, and needs a non-null
        // firmwareCheck.
        updateMappedResults(firmwareCheck.getResults());
        logMappedResults();
        createMappedResultGUI();
    }

    @Action
    public void autorefreshOnOff() {
        setAutoRefresh(!autorefresh);
    }

    /**
     * While auto refresh is on, the manual refresh button is disabled and the checkbox is kept in
     * sync for calls that do not come from the checkbox.
     */
    final public void setAutoRefresh(boolean autorefresh) {
        this.autorefresh = autorefresh;
        autoRefreshCheckBox.setSelected(autorefresh);
        refreshNowButton.setEnabled(!autorefresh);
    }

    @Action
    public void hideFirmwareLog(){
        setLogVisible(false);
    }

    @Action
    public void dockFirmwareLog(){
        // A selected undock toggle means the log is not docked.
        setLogDocked(!undockButton.isSelected());
    }

    @Action
    public void updateFilter() {
        // A selected button means UpToDate rows are shown; deselecting it adds UpToDate to the
        // filter's state blacklist.
        if (stateFilterButton.isSelected()) {
            filter.removeFromStateBlacklist(FirmwareStateEnum.UpToDate);
        } else {
            filter.addToStateBlacklist(FirmwareStateEnum.UpToDate);
        }
        filter.setNameFilter(textFilterField.getText());
        // Applies the new filter at once with a full rescan, even when auto refresh is off.
        refreshNow();
    }

    @Action
    public void clearTextFilter() {
        // Clearing the text removes the name filter on the following updateFilter call.
        textFilterField.setText("");
        updateFilter();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox autoRefreshCheckBox;
    private javax.swing.JPanel btnPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton closeButton;
    /**
     * Declared as JTable but created as FirmwareResultTable, and the panel's cleanupSelection
     * relies on that.
     */
    private javax.swing.JTable devTable;
    private javax.swing.JPanel devTablePanel;
    private javax.swing.JScrollPane devTableScroll;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    /**
     * Holds logPanel only while the log is undocked and visible.
     */
    private javax.swing.JFrame logFrame;
    private com.j3d.sip.gui.panels.LogMessagePanel logMessagePanel;
    private javax.swing.JPanel logPanel;
    private javax.swing.JButton refreshNowButton;
    private javax.swing.JPanel refreshPanel;
    private javax.swing.JPanel selectionGridPanel;
    private javax.swing.JPanel selectionPanel;
    private javax.swing.JButton showMapButton;
    private javax.swing.JLabel statLabel;
    private javax.swing.JPanel statPanel;
    private javax.swing.JToggleButton stateFilterButton;
    private javax.swing.JButton textFilterClear;
    private javax.swing.JTextField textFilterField;
    private javax.swing.JPanel textFilterPanel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JPanel topPanel;
    private javax.swing.JToggleButton undockButton;
    private javax.swing.JButton updateAllButton;
    private javax.swing.JButton updateNoneButton;
    private javax.swing.JPanel updatePanel;
    private javax.swing.JButton updateSelectedButton;
    private javax.swing.JButton updateUpdateableButton;
    // End of variables declaration//GEN-END:variables
}
