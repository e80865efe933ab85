/*
 * Wraps a `SingleStressTestPanel` in a status bar tied to a `PacketManager`. `setPacketManager`
 * moves two property-change listeners from the old manager to the new one: stats events rewrite
 * the status label, and connection events enable `regsPanel` only while the manager is connected.
 * The bar also has a maintenance-mode checkbox that is passed on to `regsPanel` and a "C" button
 * that clears the manager's stats.
 */
package tsx.gui.panels;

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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class StressTestPanel extends JPanel {
    /**
     * May be null; in that case the label reads "No PacketManager" and `regsPanel` is disabled.
     */
    private PacketManager packetManager;

    /**
     * <p>Erzeugt die Instanz von StressTestPanel.</p>
     */
    public StressTestPanel() {
        initComponents();
        // With no manager set yet, these two calls show "No PacketManager" and disable
        // `regsPanel`.
        updateStats();
        updateConnection();
    }

    /**
     * <p>Gets the PacketManager.</p>
     * @return The PacketManager.
     */
    public PacketManager getPacketManager() {
        return packetManager;
    }

    /**
     * <p>Sets the PacketManager.</p>
     * @param packetManager The PacketManager, tobe set.
     */
    public void setPacketManager(PacketManager packetManager) {
        // The same listener instances were added earlier, so removing them detaches this panel
        // from the old manager's events.
        if (this.packetManager != null) {
            this.packetManager.removeStatsPropertyChangeListener(lvl1listener);
            this.packetManager.removeConnectionStatePropertyChangeListener(connlistener);
        }
        
        this.packetManager = packetManager;
        // Passed on even when null, so `regsPanel` always uses the same manager as this panel.
        regsPanel.setPacketManager(packetManager);
        if (this.packetManager != null) {
            this.packetManager.addStatsPropertyChangeListener(lvl1listener);
            this.packetManager.addConnectionStatePropertyChangeListener(connlistener);
            // The listeners fire only on later changes, so the display is brought up to date right
            // away; when the new manager is null, the label and enabled state stay as they were.
            updateStats();
            updateConnection();
        }
    }

    /**
     * Field initializers run before the constructor body, so both listeners already exist when
     * `setPacketManager` is first called.
     */
    private PropertyChangeListener lvl1listener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateStats();
        }
    };

    private PropertyChangeListener connlistener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateConnection();
        }
    };
    
    private void initComponents() {//GEN-BEGIN:initComponents
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        connectSelectGroup = new ButtonGroup();
        statPanel = new JPanel();
        statLabel = new JLabel();
        fillLabel = new JPanel();
        clearButton = new JButton();
        maintenanceMode = new JCheckBox();
        regsPanel = new SingleStressTestPanel();

        //======== this ========
        setMinimumSize(new Dimension(800, 600));
        setLayout(new BorderLayout());

        //======== statPanel ========
        {
            statPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            statPanel.setLayout(new GridBagLayout());

            //---- statLabel ----
            statLabel.setText("?");
            GridBagConstraints constraints = new GridBagConstraints();
            // Column 0 holds the checkbox, column 1 the filler, column 2 the label and column 3
            // the button.
            constraints.gridx = 2;
            constraints.gridy = 0;
            statPanel.add(statLabel, constraints);

            //======== fillLabel ========
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // Only the filler has `weightx`, so it takes all spare width and pushes the label and
            // "C" button to the right edge.
            constraints.weightx = 1.0;
            statPanel.add(fillLabel, constraints);

            //---- clearButton ----
            clearButton.setFont(clearButton.getFont().deriveFont(clearButton.getFont().getSize() - 2f));
            clearButton.setText("C");
            clearButton.setFocusable(false);
            clearButton.setMargin(new Insets(0, 0, 0, 0));
            clearButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    clearButtonActionPerformed(evt);
                }
            });
            constraints = new GridBagConstraints();
            constraints.gridx = 3;
            constraints.gridy = 0;
            constraints.insets = new Insets(0, 4, 0, 0);
            statPanel.add(clearButton, constraints);

            //---- maintenanceMode ----
            maintenanceMode.setText("Maintenance Mode");
            maintenanceMode.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    maintenanceModeActionPerformed(evt);
                }
            });
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            statPanel.add(maintenanceMode, constraints);
        }
        add(statPanel, BorderLayout.SOUTH);

        //---- regsPanel ----
        regsPanel.setBorder(BorderFactory.createEtchedBorder());
        add(regsPanel, BorderLayout.CENTER);
    }//GEN-END:initComponents

    private void clearButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearButtonActionPerformed
        // The label is not set here; it changes through `lvl1listener` when the manager reports a
        // stats change.
        packetManager.clearStats();
    }//GEN-LAST:event_clearButtonActionPerformed

    private void maintenanceModeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_maintenanceModeActionPerformed
        // The checkbox state is passed on directly; this panel keeps no copy of it.
        regsPanel.setMaintenanceMode(maintenanceMode.isSelected());
    }//GEN-LAST:event_maintenanceModeActionPerformed

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private ButtonGroup connectSelectGroup;
    private JPanel statPanel;
    private JLabel statLabel;
    private JPanel fillLabel;
    private JButton clearButton;
    private JCheckBox maintenanceMode;
    private SingleStressTestPanel regsPanel;
    // JFormDesigner - End of variables declaration  //GEN-END:variables

    private void updateStats() {
        if (packetManager != null) {
            statLabel.setText(packetManager.getStattext());
        } else {
            statLabel.setText("No PacketManager");
        }
    }

    private void updateConnection() {
        // Enabled only when a manager is set and reports a connection; a null manager disables
        // `regsPanel`.
        regsPanel.setEnabled(packetManager != null && packetManager.isConnected());
    }
}
