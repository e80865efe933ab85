/*
 * Debug panel that embeds the register panel and adds a status bar showing the packet manager's
 * statistics text, a clear button and a maintenance-mode checkbox. setPacketManager moves two
 * property listeners from the old manager to the new one. It forwards the manager to the register
 * panel and refreshes the display at once. From then on, stats events refresh the label, and
 * connection events enable the register panel only while connected. Until a manager is set, the
 * label reads "No PacketManager" and the register panel is disabled.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ParamGetSetDebugToolPanel extends javax.swing.JPanel {

    private PacketManager packetManager;

    /** Creates new form ParamGetSetDebugToolPanel */
    public ParamGetSetDebugToolPanel() {
        // The refreshes run with no manager yet, setting the placeholder text and disabling the
        // register panel.
        initComponents();

        updateStats();
        updateConnection();
    }

    /**
     * @return the packetManager
     */
    public PacketManager getPacketManager() {
        return packetManager;
    }

    /**
     * @param packetManager the packetManager to set
     */
    public void setPacketManager(PacketManager packetManager) {
        // Removes the listeners from the old manager first, so it stops updating this panel after
        // it is replaced.
        if (this.packetManager != null) {
            this.packetManager.removeStatsPropertyChangeListener(lvl1listener);
            this.packetManager.removeConnectionStatePropertyChangeListener(connlistener);
        }
        this.packetManager = packetManager;
        // The register panel gets the new manager even when it is null, so it never keeps a stale
        // reference.
        regsPanel.setPacketManager(this.packetManager);
        if (this.packetManager != null) {
            this.packetManager.addStatsPropertyChangeListener(lvl1listener);
            this.packetManager.addConnectionStatePropertyChangeListener(connlistener);
            // Refreshes right away rather than waiting for the first event, which might only come
            // after a state change.
            updateStats();
            updateConnection();
        }
    }
    /**
     * Created in a field initializer, so it already exists when the constructor body runs and
     * setPacketManager is called.
     */
    private PropertyChangeListener lvl1listener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateStats();
        }
    };
    /** PropertyChangeListener for connection */
    private PropertyChangeListener connlistener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateConnection();
        }
    };

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Status bar columns: checkbox (0), filler (1), statistics label (2), clear button (3).
        java.awt.GridBagConstraints gridBagConstraints;

        connectSelectGroup = new javax.swing.ButtonGroup();
        statPanel = new javax.swing.JPanel();
        statLabel = new javax.swing.JLabel();
        fillLabel = new javax.swing.JPanel();
        clearButton = new javax.swing.JButton();
        maintenanceMode = new javax.swing.JCheckBox();
        regsPanel = new panels.SingleRegisterPanel();

        setMinimumSize(new java.awt.Dimension(800, 600));
        setLayout(new java.awt.BorderLayout());

        statPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        statPanel.setLayout(new java.awt.GridBagLayout());

        statLabel.setText("?");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        statPanel.add(statLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The filler takes all spare width, pushing the label and the clear button to the right
        // edge.
        gridBagConstraints.weightx = 1.0;
        statPanel.add(fillLabel, gridBagConstraints);

        clearButton.setFont(clearButton.getFont().deriveFont(clearButton.getFont().getSize()-2f));
        clearButton.setText("C");
        clearButton.setFocusable(false);
        clearButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        statPanel.add(clearButton, gridBagConstraints);

        maintenanceMode.setText("Maintenance Mode");
        maintenanceMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                maintenanceModeActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        statPanel.add(maintenanceMode, gridBagConstraints);

        add(statPanel, java.awt.BorderLayout.SOUTH);

        add(regsPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * With no manager attached the click does nothing.
     */
    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearButtonActionPerformed
        if (packetManager != null) {
            packetManager.clearStats();
        }
    }//GEN-LAST:event_clearButtonActionPerformed

    private void maintenanceModeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_maintenanceModeActionPerformed
        // Forwards the checkbox state directly; the panel keeps no copy of it.
        regsPanel.setMaintenanceMode(maintenanceMode.isSelected());
    }//GEN-LAST:event_maintenanceModeActionPerformed

    private void updateStats() {
        if (packetManager != null) {
            statLabel.setText(packetManager.getStattext());
        } else {
            statLabel.setText("No PacketManager");
        }
    }

    private void updateConnection() {
        // Disabled both when no manager is attached and when the attached one reports it is not
        // connected.
        regsPanel.setEnabled(packetManager != null && packetManager.isConnected());
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton clearButton;
    private javax.swing.ButtonGroup connectSelectGroup;
    private javax.swing.JPanel fillLabel;
    private javax.swing.JCheckBox maintenanceMode;
    private panels.SingleRegisterPanel regsPanel;
    private javax.swing.JLabel statLabel;
    private javax.swing.JPanel statPanel;
    // End of variables declaration//GEN-END:variables
}
