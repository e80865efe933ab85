package wellerix.panels;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.concurrent.locks.Lock;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import wellerix.basics.XPortUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.WindowTypes;

public class BrowserPanel extends JPanel implements XPortUtilities {

    private final ImageIcon disconnIcon = Cicon.NetworkDisconn.getIcon();

    private static class DeviceType {

        String info;

        public DeviceType(String info) {
            this.info = info;
        }

        public DeviceType() {
            info = "unknown";
        }

        /**
         * Matches when the DeviceType built from the device is of this class or a superclass of
         * it, and its info string is equal to this one. A null result from createDeviceType counts
         * as no match.
         */
        public boolean isValidFor(Object device) {
            // info must be non-null here, because equals is called on the other type's info.
            DeviceType type = createDeviceType(device);
            if (type == null) {
                return false;
            }
            // isAssignableFrom is called on the other type's class, so a type built from the
            // device as a plain DeviceType can match an instance of a subclass, but not the
            // reverse.
            if (type.getClass().isAssignableFrom(this.getClass())) {
                return type.info.equals(info);
            }
            return false;
        }

        @Override
        public String toString() {
            return "DeviceType{" + "info=" + info + '}';
        }

    }

    private static class NetNode {

        String address;
        String name;

        @Override
        public String toString() {
            return "NetNode{" + "address=" + address + '}';
        }

    }

    private static class UsbNode {

        String version;
    }

    private Lock modelLock;

    private DefaultTreeModel treeModel;

    private DefaultListModel listModel;

    /**
     * Searches only the root's direct children and returns the first NetNode whose address equals
     * the argument, or null when there is none. Every NetNode child must have a non-null address,
     * because equals is called on it.
     */
    private DefaultMutableTreeNode getNetNode(String address) {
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

    /**
     * Returns the first direct child of the root that holds a UsbNode, or null. Any later UsbNode
     * children are never returned.
     */
    private DefaultMutableTreeNode getUsbNode() {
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
     * Looks only at the direct children of the given node, not deeper, and returns the first
     * DeviceType node that accepts the object according to isValidFor, or null.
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

        // Each ButtonGroup keeps its toggle buttons mutually exclusive: list view or tree view,
        // and one of the three sort orders.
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
        // The list and the tree share the same mouse handlers, so popup and hover logic has to
        // work for both components.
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
        DeviceList.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                DeviceListMouseMoved(evt);
            }
        });

        // The tree uses the same renderer class as the list, so both views draw entries alike.
        DeviceTree.setModel(treeModel);
        DeviceTree.setCellRenderer(new BrowserPanel.MySipRenderer());
        DeviceTree.setDoubleBuffered(true);
        // In large-model mode, JTree caches fewer row sizes, which pays off when the browser holds
        // many device nodes.
        DeviceTree.setLargeModel(true);
        // The root stays hidden, so the network and USB group nodes show as the top level.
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

        showTreeListBtnGroup.add(showAsListBtn);
        // getResource returns null if the icon is not on the classpath, and the ImageIcon(URL)
        // constructor then throws. Every icon path here must exist.
        showAsListBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/listTest1.png"))); // NOI18N
        // List view and IP sorting start selected, so each group has a selection from the start.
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
        // An empty label 5 pixels wide that spaces the view toggles apart from the sort buttons,
        // and further down the sort buttons from the filter button.
        jLabel2.setPreferredSize(new Dimension(5, 1));
        optionPanel.add(jLabel2);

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

        // TopPanel grid: row 0 holds the left icon panel, the title and the close panel in columns
        // 0 to 2. Row 1 holds BtmPanel across all three columns.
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
        // Only the title has horizontal weight, so it takes all the extra width and keeps the
        // close button at the right edge.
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

        // Zero rows and two columns: rows are added as needed. For example, 7 visible buttons fill
        // 4 rows and the last cell stays empty.
        btmPanel.setLayout(new GridLayout(0, 2, 2, 2));

        devSetupButton.setFont(devSetupButton.getFont());// NOI18N
        devSetupButton.setText(WindowTypes.WindowType.devicesetup.name);
        // Every action button starts disabled and is enabled from the selection.
        devSetupButton.setEnabled(false);
        devSetupButton.setMargin(new Insets(2, 2, 2, 2));
        devSetupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                devSetupButtonActionPerformed(evt);
            }
        });
        // The optional buttons are added only if their GlobalSettings flag is set when the panel
        // is built. Changing a flag later does not add or remove a button, although the button
        // object still exists and is wired up.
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
        // A null argument is passed to isExpertMode here, so that method has to accept null.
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
        showHideBtnsBackPanel.add(hideBtn, BorderLayout.PAGE_START);

        add(showHideBtnsBackPanel, BorderLayout.SOUTH);

        // The scroll pane is added without a view, so the list or tree it shows has to be set
        // elsewhere.
        add(ScrollPane, BorderLayout.CENTER);
    }

    private void DeviceListMousePressed(java.awt.event.MouseEvent evt) {
        maybeShowPopup(evt);
    }

    private void DeviceListMouseReleased(java.awt.event.MouseEvent evt) {
        maybeShowPopup(evt);
    }

    /**
     * Runs after every change to the list selection and keeps only entries whose type matches the
     * first selected entry, so group nodes and devices cannot be selected together.
     */
    private void DeviceListValueChanged(ListSelectionEvent evt) {
        // The lock is held through the whole check. Removing an index below fires this listener
        // again on the same thread while the lock is held, so modelLock must let the thread that
        // holds it lock it again.
        modelLock.lock();
        try {
            /*
             * remove all selected items of a different type
             */
            int firstNodeType;
            // This is a snapshot of the indices taken before anything is deselected, so later
            // removals do not shift the positions the loop visits.
            int selection[] = DeviceList.getSelectedIndices();
            /*
             * empty selection?
             */
            if (selection == null || selection.length == 0) {
                // An empty selection leaves nothing to check, but the finally block still runs, so
                // the buttons are updated for the empty selection.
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
            // This runs on every path, including the early return, so the button states always
            // match the selection the check leaves behind.
            enableButtons(getListSelection());
            modelLock.unlock();
        }
    }

    private void CloseButtonActionPerformed(ActionEvent evt) {

        // firePropertyChange only delivers events whose old and new values differ, so the fixed
        // pair 0 and 1 makes every click reach the listeners on "close".
        firePropertyChange("close", 0, 1);
    }

    private void netConfBtnActionPerformed(ActionEvent evt) {
        // Same fixed 0 and 1 pair as for "close", so every click is delivered to the "netconfig"
        // listeners.
        firePropertyChange("netconfig", 0, 1);
    }

    private void stateButtonActionPerformed(ActionEvent evt) {
        // The string passed to openWindows selects which window kind opens for the current
        // selection, so each string must stay as it is.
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

    private void sortAfterIPBtnActionPerformed(ActionEvent evt) {
        // Both the IP and name sort buttons call updateSorting, so it has to work out the order
        // from the current state rather than from the event that called it.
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
    private JLabel ConnectLabel;
    private JList DeviceList;
    private JTree DeviceTree;
    private JScrollPane ScrollPane;
    private JPanel TopLeftPanel;
    private JPanel TopPanel;
    private JPanel TopRightPanel;
    private JPanel btmPanel;
    private JButton colorButton;
    private JButton devSetupButton;
    private JButton filterButton;
    private JButton firmwareUploadBtn;
    private JButton hideBtn;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JButton logButton;
    private JButton netConfBtn;
    private JPanel optionPanel;
    private JToggleButton showAsListBtn;
    private JToggleButton showAsTreeBtn;
    private JPanel showHideBtnsBackPanel;
    private ButtonGroup showTreeListBtnGroup;
    private JToggleButton sortAfterDevNumbBtn;
    private JToggleButton sortAfterIPBtn;
    private JToggleButton sortAfterNameBtn;
    private ButtonGroup sortBtnGroup;
    private JButton stateButton;
    private JButton thresholdBtn;
    private JButton tsxButton;
    private JButton webconfButton;
    private JButton wizButton;
    // End of variables declaration

}
