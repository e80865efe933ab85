/*
 * Builds a debug window with a connection strip on top (Serial Port / TCP/IP toggles plus one card
 * per transport), a vertical split holding a tab set of device panels over a scrolling register
 * panel, and a status bar at the bottom. One PacketManager, created as a field, is handed to each
 * of the ten panels from the panels package in the constructor. A listener on its statistics
 * rewrites the status label from getStattext, and the C button clears those statistics. The toggle
 * buttons only change which connection card is shown.
 */
package applications.old;

import com.j3d.comm.daisy.basics.PacketManager;

import helpers.DefaultLookAndFeel;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SpcDebugTool extends javax.swing.JFrame {

    /**
     * Creates new form SpcDebugTool
     */
    public SpcDebugTool() {
        // Field initializers have already run at this point, so packetManager and lvl1listener are
        // non-null, while every component field stays null until initComponents returns; each
        // later call in this constructor depends on that order.
        initComponents();
        portPanel.init();
        // From here on, any statistics property change reported by the manager reaches
        // updateStats; before the first one the label shows its "?" placeholder.
        packetManager.addStatsPropertyChangeListener(lvl1listener);
        
        metaPanel.setPacketManager(packetManager);
        inpChartPanel.setPacketManager(packetManager);
        ctlChartPanel.setPacketManager(packetManager);
        lutPanel.setPacketManager(packetManager);
        gotoPanel.setPacketManager(packetManager);
        deviceChainPanel1.setPacketManager(packetManager);
        regsPanel.setPacketManager(packetManager);
        fizacPlayerPanel.setPacketManager(packetManager);
        portPanel.setPacketManager(packetManager);
        tcpPanel.setPacketManager(packetManager);
    }
    
    private PacketManager packetManager = new PacketManager();
    
    /**
     * Ignores which property changed and its values; every event just re-reads the full statistics
     * text.
     */
    private PropertyChangeListener lvl1listener = new PropertyChangeListener() {
        @Override
    	public void propertyChange(PropertyChangeEvent evt) {
    		updateStats();
    	}
    };

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        connectSelectGroup = new javax.swing.ButtonGroup();
        connectPanel = new javax.swing.JPanel();
        serialButton = new javax.swing.JToggleButton();
        tcpButton = new javax.swing.JToggleButton();
        spacer = new javax.swing.JLabel();
        connectCard = new javax.swing.JPanel();
        portPanel = new panels.CommPortSelector();
        tcpPanel = new panels.TcpAddressSelector();
        statPanel = new javax.swing.JPanel();
        statLabel = new javax.swing.JLabel();
        fillLabel = new javax.swing.JPanel();
        clearButton = new javax.swing.JButton();
        mainSplitPaneSplitPane = new javax.swing.JSplitPane();
        chartPanel = new javax.swing.JPanel();
        deviceChainTab = new javax.swing.JTabbedPane();
        metagotoPanel = new javax.swing.JPanel();
        funcPanel = new javax.swing.JPanel();
        metaPanel = new panels.MetadataPanel();
        inpChartPanel = new panels.InpChartPanel();
        rigControlPanel = new javax.swing.JPanel();
        ctlChartPanel = new panels.CtlChartPanel();
        lutPanel = new panels.LutUpDownPanelNew();
        fizacPlayerPanel = new panels.FizacPlayerPanel();
        deviceChainPanel1 = new panels.DeviceChainPanel();
        gotoPanel = new panels.GotoPanel();
        regsScroll = new javax.swing.JScrollPane();
        regsPanel = new panels.RegisterPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("RigControlDev v0.1.8");
        setMinimumSize(new java.awt.Dimension(800, 600));

        connectPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        // The ButtonGroup keeps at most one toggle selected; selecting serialButton here matches
        // CardLayout, which shows the first card added ("serial") until connModeSelect is called.
        connectSelectGroup.add(serialButton);
        serialButton.setSelected(true);
        serialButton.setText("Serial Port");
        serialButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connModeSelect(evt);
            }
        });
        connectPanel.add(serialButton);

        connectSelectGroup.add(tcpButton);
        tcpButton.setText("TCP/IP");
        tcpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connModeSelect(evt);
            }
        });
        connectPanel.add(tcpButton);

        // Eight spaces act as a fixed-width gap between the toggles and the connection card.
        spacer.setText("        ");
        connectPanel.add(spacer);

        connectCard.setLayout(new java.awt.CardLayout());
        // These card names must match the strings shown in connModeSelect, or show() finds no card
        // and the visible card stays unchanged.
        connectCard.add(portPanel, "serial");
        connectCard.add(tcpPanel, "tcpip");

        connectPanel.add(connectCard);

        getContentPane().add(connectPanel, java.awt.BorderLayout.NORTH);

        statPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        statPanel.setLayout(new java.awt.GridBagLayout());

        statLabel.setText("?");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        // Column 0 holds the weighted, horizontally filling panel, which takes all spare width, so
        // the label in column 1 and the C button in column 2 stay at the right edge.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        statPanel.add(statLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        statPanel.add(fillLabel, gridBagConstraints);

        // Derives a font two points smaller than the button's default, so a 12-point font becomes
        // 10-point.
        clearButton.setFont(clearButton.getFont().deriveFont(clearButton.getFont().getSize()-2f));
        clearButton.setText("C");
        // Not focusable, so clicking it leaves keyboard focus where it was.
        clearButton.setFocusable(false);
        clearButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        statPanel.add(clearButton, gridBagConstraints);

        getContentPane().add(statPanel, java.awt.BorderLayout.SOUTH);

        mainSplitPaneSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // A weight of 0.5 gives the top and bottom halves equal shares of any extra or lost height
        // when the window is resized.
        mainSplitPaneSplitPane.setResizeWeight(0.5);
        mainSplitPaneSplitPane.setMinimumSize(new java.awt.Dimension(100, 400));
        mainSplitPaneSplitPane.setPreferredSize(new java.awt.Dimension(675, 400));

        chartPanel.setMinimumSize(new java.awt.Dimension(667, 300));
        chartPanel.setPreferredSize(new java.awt.Dimension(600, 300));
        // Stacks the tab set above gotoPanel vertically.
        chartPanel.setLayout(new javax.swing.BoxLayout(chartPanel, javax.swing.BoxLayout.Y_AXIS));

        deviceChainTab.setMinimumSize(new java.awt.Dimension(612, 300));
        deviceChainTab.setPreferredSize(new java.awt.Dimension(616, 300));

        metagotoPanel.setLayout(new java.awt.BorderLayout());

        funcPanel.setLayout(new javax.swing.BoxLayout(funcPanel, javax.swing.BoxLayout.Y_AXIS));
        // funcPanel is added empty; it only occupies the bottom edge of the Metadata tab.
        metagotoPanel.add(funcPanel, java.awt.BorderLayout.SOUTH);

        metaPanel.setBorder(null);
        metagotoPanel.add(metaPanel, java.awt.BorderLayout.CENTER);

        deviceChainTab.addTab("Metadata", metagotoPanel);
        deviceChainTab.addTab("Input", inpChartPanel);

        rigControlPanel.setMinimumSize(new java.awt.Dimension(193, 150));
        rigControlPanel.setPreferredSize(new java.awt.Dimension(600, 150));
        rigControlPanel.setLayout(new javax.swing.BoxLayout(rigControlPanel, javax.swing.BoxLayout.LINE_AXIS));

        ctlChartPanel.setMinimumSize(new java.awt.Dimension(193, 100));
        ctlChartPanel.setPreferredSize(new java.awt.Dimension(600, 200));
        rigControlPanel.add(ctlChartPanel);

        deviceChainTab.addTab("RigControl", rigControlPanel);
        deviceChainTab.addTab("LUT Up/Down", lutPanel);
        deviceChainTab.addTab("FIZAC Player", fizacPlayerPanel);
        deviceChainTab.addTab("Device Chain", deviceChainPanel1);

        chartPanel.add(deviceChainTab);

        // BoxLayout stretches children up to their maximum size, so capping the height at 100
        // keeps the tab set above it with the extra vertical space.
        gotoPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 100));
        chartPanel.add(gotoPanel);

        mainSplitPaneSplitPane.setTopComponent(chartPanel);

        // The register panel sits inside a scroll pane, so it can be taller than the bottom half
        // of the split.
        regsScroll.setViewportView(regsPanel);

        mainSplitPaneSplitPane.setBottomComponent(regsScroll);

        getContentPane().add(mainSplitPaneSplitPane, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Both toggles call this; it reads serialButton's state rather than the event source, so
     * clicking TCP/IP deselects serialButton and shows "tcpip", and clicking Serial Port shows
     * "serial".
     */
    private void connModeSelect(java.awt.event.ActionEvent evt) {
        CardLayout cl = (CardLayout)(connectCard.getLayout());
        cl.show(connectCard, serialButton.isSelected() ? "serial" : "tcpip");
    }

    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The label changes only if this reset comes back through lvl1listener as a property
        // change; this method does not set it directly.
        packetManager.clearStats();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Sets the look and feel before any component exists, so every component created later
        // uses it.
        DefaultLookAndFeel.set();
        
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new SpcDebugTool().setVisible(true);
            }
        });
    }

    private void updateStats() {
        // Replaces the whole label text on each call, so the status bar always shows the manager's
        // latest statistics string.
        statLabel.setText(packetManager.getStattext());
    }

    private javax.swing.JPanel chartPanel;
    private javax.swing.JButton clearButton;
    private javax.swing.JPanel connectCard;
    private javax.swing.JPanel connectPanel;
    private javax.swing.ButtonGroup connectSelectGroup;
    private panels.CtlChartPanel ctlChartPanel;
    private panels.DeviceChainPanel deviceChainPanel1;
    private javax.swing.JTabbedPane deviceChainTab;
    /**
     * Despite the name this is a JPanel; it is the weighted filler in column 0 of the status bar.
     */
    private javax.swing.JPanel fillLabel;
    private panels.FizacPlayerPanel fizacPlayerPanel;
    private javax.swing.JPanel funcPanel;
    private panels.GotoPanel gotoPanel;
    private panels.InpChartPanel inpChartPanel;
    private panels.LutUpDownPanelNew lutPanel;
    private javax.swing.JSplitPane mainSplitPaneSplitPane;
    private panels.MetadataPanel metaPanel;
    private javax.swing.JPanel metagotoPanel;
    private panels.CommPortSelector portPanel;
    private panels.RegisterPanel regsPanel;
    private javax.swing.JScrollPane regsScroll;
    private javax.swing.JPanel rigControlPanel;
    private javax.swing.JToggleButton serialButton;
    /**
     * Holds only the blank gap text set in initComponents.
     */
    private javax.swing.JLabel spacer;
    /**
     * Starts as "?" and is rewritten only by updateStats.
     */
    private javax.swing.JLabel statLabel;
    private javax.swing.JPanel statPanel;
    private javax.swing.JToggleButton tcpButton;
    private panels.TcpAddressSelector tcpPanel;

}
