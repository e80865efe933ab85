/*
 * Assembles the main debug window: a status bar at the bottom and a vertical split whose top holds
 * tabbed device panels plus a goto panel, and whose bottom holds a scrollable register panel.
 * setPacketManager hands one packet manager to all eight child panels that need it and moves the
 * statistics listener from the old manager to the new one. Each statistics property change
 * rewrites the status label from the manager's text, and the clear button resets those statistics.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;

public class SpcDebugToolPanel extends javax.swing.JPanel  {

    /**
     * Shared with every child panel through setPacketManager; the clear button and status updates
     * use it directly.
     */
    private PacketManager packetManager;
    
    public SpcDebugToolPanel() {
        initComponents();
    }

    public PacketManager getPacketManager() {
        return packetManager;
    }

    /**
     * The listener must come off the old manager before the field is replaced, or the old manager
     * would keep updating this label. The same lvl1listener instance is used for adding and
     * removing so removal finds it.
     */
    public void setPacketManager(PacketManager packetManager) {
        if (this.packetManager != null) {
            this.packetManager.removeStatsPropertyChangeListener(lvl1listener);
        }
        this.packetManager = packetManager;
        metaPanel.setPacketManager(packetManager);
        inpChartPanel.setPacketManager(packetManager);
        ctlChartPanel.setPacketManager(packetManager);
        lutPanel.setPacketManager(packetManager);
        gotoPanel.setPacketManager(packetManager);
        deviceChainPanel1.setPacketManager(packetManager);
        regsPanel.setPacketManager(packetManager);
        fizacPlayerPanel.setPacketManager(packetManager);
        if (this.packetManager != null) {
            this.packetManager.addStatsPropertyChangeListener(lvl1listener);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists by the
     * time setPacketManager can be called.
     */
    private PropertyChangeListener lvl1listener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            updateStats();
        }
        };


    private JPanel chartPanel;
    private JButton clearButton;
    private ButtonGroup connectSelectGroup;
    private CtlChartPanel ctlChartPanel;
    private DeviceChainPanel deviceChainPanel1;
    private JTabbedPane deviceChainTab;
    private JPanel fillLabel;
    private FizacPlayerPanel fizacPlayerPanel;
    private JPanel funcPanel;
    private GotoPanel gotoPanel;
    private InpChartPanel inpChartPanel;
    private LutUpDownPanelNew lutPanel;
    private JSplitPane mainSplitPaneSplitPane;
    private MetadataPanel metaPanel;
    private JPanel metagotoPanel;
    private RegisterPanel regsPanel;
    private JScrollPane regsScroll;
    private JPanel rigControlPanel;
    private JLabel statLabel;
    private JPanel statPanel;

    /**
     * Builds the whole component tree once; the child panels get a packet manager only later,
     * through setPacketManager.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        connectSelectGroup = new ButtonGroup();
        statPanel = new JPanel();
        statLabel = new JLabel();
        fillLabel = new JPanel();
        clearButton = new JButton();
        mainSplitPaneSplitPane = new JSplitPane();
        chartPanel = new JPanel();
        deviceChainTab = new JTabbedPane();
        metagotoPanel = new JPanel();
        funcPanel = new JPanel();
        metaPanel = new MetadataPanel();
        inpChartPanel = new InpChartPanel();
        rigControlPanel = new JPanel();
        ctlChartPanel = new CtlChartPanel();
        lutPanel = new LutUpDownPanelNew();
        fizacPlayerPanel = new FizacPlayerPanel();
        deviceChainPanel1 = new DeviceChainPanel();
        gotoPanel = new GotoPanel();
        regsScroll = new JScrollPane();
        regsPanel = new RegisterPanel();

        //======== this ========
        setMinimumSize(new Dimension(800, 600));
        setLayout(new BorderLayout());

        //======== statPanel ========
        {
            statPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            statPanel.setLayout(new GridBagLayout());

            //---- statLabel ----
            statLabel.setText("?");
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            statPanel.add(statLabel, gridBagConstraints);

            //======== fillLabel ========
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            // The empty filler in column 0 takes all spare width, pushing the status text and
            // clear button to the right edge.
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            statPanel.add(fillLabel, gridBagConstraints);

            //---- clearButton ----
            clearButton.setFont(clearButton.getFont().deriveFont(clearButton.getFont().getSize() - 2f));
            clearButton.setText("C");
            // The clear button is shrunk by two points, has no margin and cannot take focus, so it
            // stays a small tag beside the status text without stealing keyboard focus.
            clearButton.setFocusable(false);
            clearButton.setMargin(new Insets(0, 0, 0, 0));
            clearButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    clearButtonActionPerformed(e);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(0, 4, 0, 0);
            statPanel.add(clearButton, gridBagConstraints);
        }
        add(statPanel, BorderLayout.SOUTH);

        //======== mainSplitPaneSplitPane ========
        {
            mainSplitPaneSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            // Extra height is split evenly between the tabbed area and the register area when the
            // window resizes.
            mainSplitPaneSplitPane.setResizeWeight(0.5);
            mainSplitPaneSplitPane.setMinimumSize(new Dimension(100, 400));
            mainSplitPaneSplitPane.setPreferredSize(new Dimension(675, 400));

            //======== chartPanel ========
            {
                chartPanel.setMinimumSize(new Dimension(667, 300));
                chartPanel.setPreferredSize(new Dimension(600, 300));
                chartPanel.setLayout(new BoxLayout(chartPanel, BoxLayout.Y_AXIS));

                //======== deviceChainTab ========
                {
                    deviceChainTab.setMinimumSize(new Dimension(612, 300));
                    deviceChainTab.setPreferredSize(new Dimension(616, 300));

                    //======== metagotoPanel ========
                    {
                        metagotoPanel.setLayout(new BorderLayout());

                        //======== funcPanel ========
                        {
                            funcPanel.setLayout(new BoxLayout(funcPanel, BoxLayout.Y_AXIS));
                        }
                        metagotoPanel.add(funcPanel, BorderLayout.SOUTH);

                        //---- metaPanel ----
                        metaPanel.setBorder(null);
                        metagotoPanel.add(metaPanel, BorderLayout.CENTER);
                    }
                    deviceChainTab.addTab("Metadata", metagotoPanel);
                    deviceChainTab.addTab("Input", inpChartPanel);

                    //======== rigControlPanel ========
                    {
                        rigControlPanel.setMinimumSize(new Dimension(193, 150));
                        rigControlPanel.setPreferredSize(new Dimension(600, 150));
                        rigControlPanel.setLayout(new BoxLayout(rigControlPanel, BoxLayout.LINE_AXIS));

                        //---- ctlChartPanel ----
                        ctlChartPanel.setMinimumSize(new Dimension(193, 100));
                        ctlChartPanel.setPreferredSize(new Dimension(600, 200));
                        rigControlPanel.add(ctlChartPanel);
                    }
                    deviceChainTab.addTab("RigControl", rigControlPanel);
                    deviceChainTab.addTab("LUT Up/Down", lutPanel);
                    deviceChainTab.addTab("FIZAC Player", fizacPlayerPanel);
                    deviceChainTab.addTab("Device Chain", deviceChainPanel1);
                }
                chartPanel.add(deviceChainTab);

                //---- gotoPanel ----
                gotoPanel.setMaximumSize(new Dimension(2147483647, 100));
                // Its maximum height is capped at 100 with unbounded width, so the vertical
                // BoxLayout gives the tabbed pane the remaining height instead of stretching this
                // panel.
                chartPanel.add(gotoPanel);
            }
            mainSplitPaneSplitPane.setTopComponent(chartPanel);

            //======== regsScroll ========
            {
                // The register panel sits in a scroll pane so it can be taller than the lower half
                // of the split.
                regsScroll.setViewportView(regsPanel);
            }
            mainSplitPaneSplitPane.setBottomComponent(regsScroll);
        }
        add(mainSplitPaneSplitPane, BorderLayout.CENTER);
    }//GEN-END:initComponents

    /**
     * Uses the packet manager without a null check, so it relies on setPacketManager having been
     * called with a non‑null manager.
     */
    private void clearButtonActionPerformed(ActionEvent e) {//GEN-FIRST:event_clearButtonActionPerformed
        packetManager.clearStats();
    }//GEN-LAST:event_clearButtonActionPerformed

    /**
     * Replaces the label with the manager's current statistics text on each statistics property
     * change; the label shows "?" until the first one.
     */
    private void updateStats() {
        statLabel.setText(packetManager.getStattext());
    }
    
}
