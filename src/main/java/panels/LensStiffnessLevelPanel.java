/*
 * A Swing panel that shows and edits one stiffness level, from 0 to 6, for each of the focus, iris
 * and zoom lens axes, using the motor data held in an Mrcu model. The get button starts a
 * GetRigDataThread with this panel, the model and the progress bar. updateGUI then turns each lens
 * motor's torque limit into a level and moves the matching rail. Moving a rail goes the other way:
 * the rail's name selects a pair of motor types, and the level is written back into those motors
 * as a torque limit and a pGain. The Mrcu instance is the only state that both directions share.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.gui.components.RailControl;

import helpers.GetRigDataThread;
import helpers.Mrcu;

import java.beans.PropertyChangeEvent;

public class LensStiffnessLevelPanel extends javax.swing.JPanel {
    /**
     * Torque limit at level 0. Each level adds STIFFNESS_TRQ_STEP, so level 6 maps to 600 + 6 *
     * 200 = 1800.
     */
    private static final int MIN_TRQ = 600;
    private static final int MIN_STIFFNESS_VALUE = 0;  
    private static final int MAX_STIFFNESS_VALUE = 6;  
    private static final int STIFFNESS_TRQ_STEP = 200;  
    /**
     * pGain at level 0. With a step of 6, level 6 gives 12 + 6 * 6 = 48.
     */
    private static final int MIN_PGAIN = 12;  
    private static final int STIFFNESS_PGAIN_STEP = 6;  
    /**
     * One flag per MDR index (0 to 3). applyStiffnessValueToSlider sets a flag to true once it
     * finds a lens motor on that MDR, and the shown code never sets it back to false.
     */
    private boolean[] mdrIsValid = new boolean[4];
    /**
     * Motor model that is read when filling the rails and written when a rail moves. close sets it
     * to null.
     */
    private Mrcu mrcu;
    
    public LensStiffnessLevelPanel() {
        initComponents();
        mrcu = new Mrcu();
        focusStiffnessLevelRail.setSliderMode(1);
        irisStiffnessLevelRail.setSliderMode(1);
        zoomStiffnessLevelRail.setSliderMode(1);
        for (int i = 0; i < 4; i++) mdrIsValid[i] = false;
    }
    
    private void getRigData() {
        // The thread receives this panel, the model and the progress bar. start() returns without
        // waiting for the rig data.
        GetRigDataThread getRigData = new GetRigDataThread(this, mrcu, progressBar, null, null);
        getRigData.start();

    }

    public void setPacketManager(PacketManager newPacketManager) {
          mrcu.setPacketManager(newPacketManager);
    }
    
    
    /**
     * Converts torque limit to level with integer division, then clamps to 0..6. For example, 1150
     * gives (1150 - 600) / 200 = 2, since 2.75 is truncated. 2500 gives 9, which is clamped to 6.
     * 500 gives -100 / 200 = 0, because Java truncates toward zero. All 4x4 motors are scanned, so
     * when several motors share an axis, the last one in scan order sets the rail.
     */
    private void applyStiffnessValueToSlider() {
        for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++) {
            for (int motorNbr = 0; motorNbr < 4; motorNbr++) {
                Mrcu.Motor m = mrcu.mdr[mdrNbr].motor[motorNbr];
                // Only motors in group 0x30 are used. Motors in other groups are skipped and do
                // not set mdrIsValid.
                if (m.group == 0x30) { // lens motors      
                    int stiffness = (m.trqLimit - MIN_TRQ) / STIFFNESS_TRQ_STEP;
                    mdrIsValid[mdrNbr] = true;

                    if (stiffness > MAX_STIFFNESS_VALUE) stiffness = MAX_STIFFNESS_VALUE;
                    if (stiffness < MIN_STIFFNESS_VALUE) stiffness = MIN_STIFFNESS_VALUE;

                    // The type pairs 5/6, 7/8 and 13/14 must stay the same as in
                    // applySliderValuesToParameters. A lens motor of any other type sets no rail.
                    if (m.type == 5 || m.type == 6) { // focus
                        this.focusStiffnessLevelRail.setValue(stiffness);
                    }                    
                    else {
                        if (m.type == 7 || m.type == 8) { // iris
                            this.irisStiffnessLevelRail.setValue(stiffness);
                        }  
                        else {
                            if (m.type == 13 || m.type == 14) { // zoom
                                this.zoomStiffnessLevelRail.setValue(stiffness);
                            }                            
                        }
                    }
                } 
            }
        }
    }

     /**
      * Uses the rail's name, lowercased, to choose the two motor types to write. If the name
      * matches none of focus, iris or zoom, both targets stay 0, so only lens-group motors of type
      * 0 would be changed.
      */
     private void applySliderValuesToParameters(PropertyChangeEvent evt) {
        RailControl r = (RailControl) evt.getSource();
        String s = r.getName();
        int targetTypeLeft = 0;
        int targetTypeRight = 0;
        
        s = s.toLowerCase();
        if (s.contentEquals("focus")) {
            targetTypeLeft = 5;
            targetTypeRight = 6;
        } else {
            if (s.contentEquals("iris")) {
                targetTypeLeft = 7;
                targetTypeRight = 8;
            } else {
                if (s.contentEquals("zoom")) {
                    targetTypeLeft = 13;
                    targetTypeRight = 14;
                }
            }
        }
        // Only motors in group 0x30 whose type is one of the two targets get new values. All other
        // motors keep theirs.
        for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++) {
            for (int motorNbr = 0; motorNbr < 4; motorNbr++) {
                Mrcu.Motor m = mrcu.mdr[mdrNbr].motor[motorNbr];
                if (m.group == 0x30) { // lens motors      
                    if ((m.type == targetTypeLeft) || (m.type == targetTypeRight)) {
                        // The rail's value is clamped to 0..6 again here, so an out-of-range rail
                        // value still produces limits in range.
                        int stiffness = r.getValue();  
                        if (stiffness > MAX_STIFFNESS_VALUE) stiffness = MAX_STIFFNESS_VALUE;
                        if (stiffness < MIN_STIFFNESS_VALUE) stiffness = MIN_STIFFNESS_VALUE;
                        // For example, level 3 gives trqLimit 600 + 3 * 200 = 1200 and pGain 12 +
                        // 3 * 6 = 30. Reading back gives (1200 - 600) / 200 = 3, so the torque
                        // limit round-trips exactly. The pGain is written but never read back.
                        m.trqLimit = MIN_TRQ + stiffness * STIFFNESS_TRQ_STEP;
                        m.pGain = MIN_PGAIN + stiffness * STIFFNESS_PGAIN_STEP;
                    }
                } 
            }
        }
    }
      
    private void sendParameters() {
        // not yet implemented
    }
    
    /**
     * Moves the three rails to match whatever the Mrcu model holds at the time of the call.
     */
    public void updateGUI() {
        applyStiffnessValueToSlider();
    }

    public void close() {
        // Drops the panel's reference to the model. The other methods that use mrcu dereference it
        // directly.
        mrcu = null;
    }
    
    
 
    
     // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        progressBar = new javax.swing.JProgressBar();
        focusStiffnessLevelRail = new com.j3d.gui.components.RailControl();
        irisStiffnessLevelRail = new com.j3d.gui.components.RailControl();
        zoomStiffnessLevelRail = new com.j3d.gui.components.RailControl();
        softLabel = new javax.swing.JLabel();
        stiffLabel = new javax.swing.JLabel();
        getButton = new javax.swing.JButton();
        setButton = new javax.swing.JButton();

        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        add(progressBar, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 281, 479, -1));

        focusStiffnessLevelRail.setInfo("FOCUS");
        // A maximum of 6 matches MAX_STIFFNESS_VALUE. A step size of 1.0 keeps the rail on whole
        // levels.
        focusStiffnessLevelRail.setMax(6);
        // applySliderValuesToParameters matches this name, ignoring case, to choose focus motor
        // types 5 and 6. Renaming the rail breaks that mapping.
        focusStiffnessLevelRail.setName("FOCUS");
        focusStiffnessLevelRail.setShowinfo(true);
        focusStiffnessLevelRail.setStepSize(1.0);
        focusStiffnessLevelRail.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                focusStiffnessLevelRailapplyRailControlValue(evt);
            }
        });
        add(focusStiffnessLevelRail, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 85, 459, -1));

        irisStiffnessLevelRail.setInfo("IRIS");
        irisStiffnessLevelRail.setMax(6);
        // The name "IRIS" selects motor types 7 and 8 in applySliderValuesToParameters.
        irisStiffnessLevelRail.setName("IRIS");
        irisStiffnessLevelRail.setShowinfo(true);
        irisStiffnessLevelRail.setStepSize(1.0);
        irisStiffnessLevelRail.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                irisStiffnessLevelRailapplyRailControlValue(evt);
            }
        });
        add(irisStiffnessLevelRail, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 118, 446, -1));

        zoomStiffnessLevelRail.setInfo("ZOOM");
        zoomStiffnessLevelRail.setMax(6);
        // The name "ZOOM" selects motor types 13 and 14 in applySliderValuesToParameters.
        zoomStiffnessLevelRail.setName("ZOOM");
        zoomStiffnessLevelRail.setShowinfo(true);
        zoomStiffnessLevelRail.setStepSize(1.0);
        zoomStiffnessLevelRail.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                zoomStiffnessLevelRailapplyRailControlValue(evt);
            }
        });
        add(zoomStiffnessLevelRail, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 151, 455, -1));

        softLabel.setText("soft");
        add(softLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 65, -1, -1));

        stiffLabel.setText("stiff");
        add(stiffLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 65, -1, -1));

        getButton.setText("get values from Rig");
        getButton.setToolTipText("get the current stiffness values");
        getButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getButtonActionPerformed(evt);
            }
        });
        add(getButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 189, -1, -1));

        setButton.setText("send values to Rig");
        setButton.setToolTipText("set the adjusted stiffness values");
        setButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setButtonActionPerformed(evt);
            }
        });
        add(setButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 218, -1, -1));

    }// </editor-fold>//GEN-END:initComponents

    private void focusStiffnessLevelRailapplyRailControlValue(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_focusStiffnessLevelRailapplyRailControlValue
        // Only events whose property name is "valueChange", ignoring case, update the model. Any
        // other property change fired by the rail is ignored.
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            applySliderValuesToParameters(evt);
        }
    }//GEN-LAST:event_focusStiffnessLevelRailapplyRailControlValue

    private void irisStiffnessLevelRailapplyRailControlValue(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_irisStiffnessLevelRailapplyRailControlValue
        // Same filter as the focus handler. The shared method tells the axes apart by the event
        // source's name.
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            applySliderValuesToParameters(evt);
        }
    }//GEN-LAST:event_irisStiffnessLevelRailapplyRailControlValue

    private void zoomStiffnessLevelRailapplyRailControlValue(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_zoomStiffnessLevelRailapplyRailControlValue
        // Same filter as the focus handler. The shared method tells the axes apart by the event
        // source's name.
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            applySliderValuesToParameters(evt);
        }
    }//GEN-LAST:event_zoomStiffnessLevelRailapplyRailControlValue

    private void getButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_getButtonActionPerformed
        // Starts the background read and returns at once. The rails only move when updateGUI is
        // called.
        getRigData();
    }//GEN-LAST:event_getButtonActionPerformed

    private void setButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setButtonActionPerformed
        // Handler for the "send values to Rig" button.
        sendParameters();
    }//GEN-LAST:event_setButtonActionPerformed
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.j3d.gui.components.RailControl focusStiffnessLevelRail;
    private javax.swing.JButton getButton;
    private com.j3d.gui.components.RailControl irisStiffnessLevelRail;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JButton setButton;
    private javax.swing.JLabel softLabel;
    private javax.swing.JLabel stiffLabel;
    private com.j3d.gui.components.RailControl zoomStiffnessLevelRail;
    // End of variables declaration//GEN-END:variables
   
}
