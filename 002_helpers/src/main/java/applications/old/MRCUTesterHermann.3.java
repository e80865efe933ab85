package applications.old;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MRCUTesterHermann extends javax.swing.JFrame {

    /**
     * Stays null until a port is attached. Every sender checks for null and returns, so commands
     * issued before then are dropped silently.
     */
    private OutputStream serialOut = null;

    /**
     * When true, update_positions and start_boot put getAddress() before the command byte. The
     * graph toggle and the global boot ignore this flag.
     */
    private boolean useAddressing = true;

    private void portPanelPropertyChange(java.beans.PropertyChangeEvent evt) {
    }

    /**
     * Clears only the receive log. Nothing is sent to the device.
     */
    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
        recvText.setText("");
    }

    private void aSliderMouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(0);
    }

    private void aValueActionPerformed(java.awt.event.ActionEvent evt) {

    }

    /**
     * The update buttons on all tabs share update_positions, which reads the currently selected
     * tab itself.
     */
    private void updateButtonActionPerformed(java.awt.event.ActionEvent evt) {
        update_positions();
    }

    private void aPGainSliderMouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(1);
    }

    private void aPGainValueActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void aIGainSliderMouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(2);
    }

    private void aIGainValueActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void aPwmSliderMouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(3);
    }

    private void aPwmValueActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void rigComboActionPerformed(java.awt.event.ActionEvent evt) {
        setLables();
    }

    /**
     * The rig selection drives both tab availability and the label text for the sixteen label
     * groups.
     */
    private void setLables(){
        // Rig index 1 disables the first tab. If that tab is showing, the selection moves to tab
        // 1, so the user is not left on a disabled tab.
        if(rigCombo.getSelectedIndex()==1){
            mdrTabPanel.setEnabledAt(0, false);

            if(mdrTabPanel.getSelectedIndex() == 0){
                mdrTabPanel.setSelectedIndex(1);
            }
        }
        else{
            mdrTabPanel.setEnabledAt(0, true);
        }

        // There is no case for index 2 or any other index, so the labels keep whatever text they
        // had before. Case 1 also leaves the first group (aLabel..dLabel3) unchanged, so they
        // still show the previous rig's text.
        switch(rigCombo.getSelectedIndex()){
            // Each motor name is written to four labels (for example aLabel4..aLabel7). All four
            // must be changed together, or the panels will disagree.
            case 0:
                aLabel.setText("N/A");
		aLabel1.setText("N/A");
		aLabel2.setText("N/A");
		aLabel3.setText("N/A");
		bLabel.setText("H/P_B_R");
		bLabel1.setText("H/P_B_R");
		bLabel2.setText("H/P_B_R");
		bLabel3.setText("H/P_B_R");
		cLabel.setText("H/P_F_R");
		cLabel1.setText("H/P_F_R");
		cLabel2.setText("H/P_F_R");
		cLabel3.setText("H/P_F_R");
		dLabel.setText("N/A");
		dLabel1.setText("N/A");
		dLabel2.setText("N/A");
		dLabel3.setText("N/A");

		aLabel4.setText("FOCUS_L");
		aLabel5.setText("FOCUS_L");
		aLabel6.setText("FOCUS_L");
		aLabel7.setText("FOCUS_L");
		bLabel4.setText("FOCUS_R");
		bLabel5.setText("FOCUS_R");
		bLabel6.setText("FOCUS_R");
		bLabel7.setText("FOCUS_R");
		cLabel4.setText("IRIS_R");
		cLabel5.setText("IRIS_R");
		cLabel6.setText("IRIS_R");
		cLabel7.setText("IRIS_R");
		dLabel4.setText("IRIS_L");
		dLabel5.setText("IRIS_L");
		dLabel6.setText("IRIS_L");
		dLabel7.setText("IRIS_L");

		aLabel8.setText("N/A");
		aLabel9.setText("N/A");
		aLabel10.setText("N/A");
		aLabel11.setText("N/A");
		bLabel8.setText("FRONTRAIL_R");
		bLabel9.setText("FRONTRAIL_R");
		bLabel10.setText("FRONTRAIL_R");
		bLabel11.setText("FRONTRAIL_R");
		cLabel8.setText("BACKRAIL_R");
		cLabel9.setText("BACKRAIL_R");
		cLabel10.setText("BACKRAIL_R");
		cLabel11.setText("BACKRAIL_R");
		dLabel8.setText("BACKRAIL_L");
		dLabel9.setText("BACKRAIL_L");
		dLabel10.setText("BACKRAIL_L");
		dLabel11.setText("BACKRAIL_L");

		aLabel12.setText("ZOOM_L");
		aLabel13.setText("ZOOM_L");
		aLabel14.setText("ZOOM_L");
		aLabel15.setText("ZOOM_L");
		bLabel12.setText("ZOOM_R");
		bLabel13.setText("ZOOM_R");
		bLabel14.setText("ZOOM_R");
		bLabel15.setText("ZOOM_R");
		cLabel12.setText("N/A");
		cLabel13.setText("N/A");
		cLabel14.setText("N/A");
		cLabel15.setText("N/A");
		dLabel12.setText("N/A");
		dLabel13.setText("N/A");
		dLabel14.setText("N/A");
		dLabel15.setText("N/A");
                break;
            case 1:
                aLabel4.setText("FOCUS_L");
		aLabel5.setText("FOCUS_L");
		aLabel6.setText("FOCUS_L");
		aLabel7.setText("FOCUS_L");
		bLabel4.setText("FOCUS_R");
		bLabel5.setText("FOCUS_R");
		bLabel6.setText("FOCUS_R");
		bLabel7.setText("FOCUS_R");
		cLabel4.setText("IRIS_R");
		cLabel5.setText("IRIS_R");
		cLabel6.setText("IRIS_R");
		cLabel7.setText("IRIS_R");
		dLabel4.setText("IRIS_L");
		dLabel5.setText("IRIS_L");
		dLabel6.setText("IRIS_L");
		dLabel7.setText("IRIS_L");

		aLabel8.setText("BACKRAIL");
		aLabel9.setText("BACKRAIL");
		aLabel10.setText("BACKRAIL");
		aLabel11.setText("BACKRAIL");
		bLabel8.setText("H/P_BACK");
		bLabel9.setText("H/P_BACK");
		bLabel10.setText("H/P_BACK");
		bLabel11.setText("H/P_BACK");
		cLabel8.setText("H/P_FRONT");
		cLabel9.setText("H/P_FRONT");
		cLabel10.setText("H/P_FRONT");
		cLabel11.setText("H/P_FRONT");
		dLabel8.setText("FRONTRAIL");
		dLabel9.setText("FRONTRAIL");
		dLabel10.setText("FRONTRAIL");
		dLabel11.setText("FRONTRAIL");

		aLabel12.setText("ZOOM_L");
		aLabel13.setText("ZOOM_L");
		aLabel14.setText("ZOOM_L");
		aLabel15.setText("ZOOM_L");
		bLabel12.setText("ZOOM_R");
		bLabel13.setText("ZOOM_R");
		bLabel14.setText("ZOOM_R");
		bLabel15.setText("ZOOM_R");
		cLabel12.setText("H/P_F_R");
		cLabel13.setText("H/P_F_R");
		cLabel14.setText("H/P_F_R");
		cLabel15.setText("H/P_F_R");
		dLabel12.setText("H/P_B_R");
		dLabel13.setText("H/P_B_R");
		dLabel14.setText("H/P_B_R");
		dLabel15.setText("H/P_B_R");
                break;
            case 3:
                aLabel.setText("ZOOM_L");
		aLabel1.setText("ZOOM_L");
		aLabel2.setText("ZOOM_L");
		aLabel3.setText("ZOOM_L");
		bLabel.setText("ZOOM_R");
		bLabel1.setText("ZOOM_R");
		bLabel2.setText("ZOOM_R");
		bLabel3.setText("ZOOM_R");
		cLabel.setText("N/A");
		cLabel1.setText("N/A");
		cLabel2.setText("N/A");
		cLabel3.setText("N/A");
		dLabel.setText("N/A");
		dLabel1.setText("N/A");
		dLabel2.setText("N/A");
		dLabel3.setText("N/A");

		aLabel4.setText("FOCUS_L");
		aLabel5.setText("FOCUS_L");
		aLabel6.setText("FOCUS_L");
		aLabel7.setText("FOCUS_L");
		bLabel4.setText("FOCUS_R");
		bLabel5.setText("FOCUS_R");
		bLabel6.setText("FOCUS_R");
		bLabel7.setText("FOCUS_R");
		cLabel4.setText("IRIS_R");
		cLabel5.setText("IRIS_R");
		cLabel6.setText("IRIS_R");
		cLabel7.setText("IRIS_R");
		dLabel4.setText("IRIS_L");
		dLabel5.setText("IRIS_L");
		dLabel6.setText("IRIS_L");
		dLabel7.setText("IRIS_L");

		aLabel8.setText("BACKRAIL_R (CV)");
		aLabel9.setText("BACKRAIL_R (CV)");
		aLabel10.setText("BACKRAIL_R (CV)");
		aLabel11.setText("BACKRAIL_R (CV)");
		bLabel8.setText("BACKRAIL_L (CV)");
		bLabel9.setText("BACKRAIL_L (CV)");
		bLabel10.setText("BACKRAIL_L (CV)");
		bLabel11.setText("BACKRAIL_L (CV)");
		cLabel8.setText("FRONTRAIL_L (IA)");
		cLabel9.setText("FRONTRAIL_L (IA)");
		cLabel10.setText("FRONTRAIL_L (IA)");
		cLabel11.setText("FRONTRAIL_L (IA)");
		dLabel8.setText("FRONTRAIL_R (IA)");
		dLabel9.setText("FRONTRAIL_R (IA)");
		dLabel10.setText("FRONTRAIL_R (IA)");
		dLabel11.setText("FRONTRAIL_R (IA)");

		aLabel12.setText("N/A");
		aLabel13.setText("N/A");
		aLabel14.setText("N/A");
		aLabel15.setText("N/A");
		bLabel12.setText("N/A");
		bLabel13.setText("N/A");
		bLabel14.setText("N/A");
		bLabel15.setText("N/A");
		cLabel12.setText("H/P_F_R");
		cLabel13.setText("H/P_F_R");
		cLabel14.setText("H/P_F_R");
		cLabel15.setText("H/P_F_R");
		dLabel12.setText("H/P_B_R");
		dLabel13.setText("H/P_B_R");
		dLabel14.setText("H/P_B_R");
		dLabel15.setText("H/P_B_R");
                break;
        }

    }


    private void aValue1ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void updateButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        update_positions();
    }

    private void aPGainValue1ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void aIGainValue1ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void aPwmValue1ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void aValue2ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void updateButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        update_positions();
    }

    private void aPGainValue2ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void aIGainValue2ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void aPwmValue2ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void aValue3ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void updateButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        update_positions();
    }

    private void aPGainValue3ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void aIGainValue3ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void aPwmValue3ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void aSlider3MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(0);

    }

    private void aPGainSlider3MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(1);

    }

    private void aIGainSlider3MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(2);

    }

    private void aPwmSlider3MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(3);

    }

    private void aSlider2MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(0);

    }

    private void aPGainSlider2MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(1);

    }

    private void aIGainSlider2MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(2);

    }

    private void aPwmSlider2MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(3);

    }

    private void aSlider1MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(0);

    }

    private void aPGainSlider1MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(1);

    }

    private void aIGainSlider1MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(2);

    }

    private void aPwmSlider1MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(3);

    }

    private void globalBootButtonActionPerformed(java.awt.event.ActionEvent evt) {
       // The global boot sends 0x0F then 0x08 and never sends an address byte, whatever
       // useAddressing says. If the port is not open, nothing is sent and nothing is reported.
       try {
            if (serialOut == null) {
                return;
            }
            serialOut.write(0x0F);
            serialOut.write(0x08);
        } catch (IOException ex) {
            Logger.getLogger(MRCUTesterHermann.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        start_boot();
    }

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        start_boot();
    }

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        start_boot();
    }

    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {
        start_boot();
    }


    /**
     * Sends an optional address byte, then 0x04, then one mode byte taken from the combo box on
     * the currently selected tab. If that combo has no selection or an index above 1, or the tab
     * index is outside 0..3, the frame ends after 0x04.
     */
    private void update_positions(){
        try {

                if (serialOut == null) {
                    return;
                }

                if(useAddressing){
                    serialOut.write(getAddress());
                }
                serialOut.write(0x04);
                // Tab index n reads dezHexComboBox, then dezHexComboBox1..3 in order. Adding or
                // reordering tabs means updating this switch as well.
                switch(this.mdrTabPanel.getSelectedIndex()){
                    case 0:
                        switch(dezHexComboBox.getSelectedIndex()){
                            // Combo index 0 maps to 0x12 and index 1 maps to 0x14. The same
                            // mapping is repeated for all four tabs.
                            case 0:
                                serialOut.write(0x12);
                                break;
                            case 1:
                                serialOut.write(0x14);
                                break;

                        }
                        break;
                    case 1:
                        switch(dezHexComboBox1.getSelectedIndex()){
                            case 0:
                                serialOut.write(0x12);
                                break;
                            case 1:
                                serialOut.write(0x14);
                                break;

                        }
                        break;
                    case 2:
                        switch(dezHexComboBox2.getSelectedIndex()){
                            case 0:
                                serialOut.write(0x12);
                                break;
                            case 1:
                                serialOut.write(0x14);
                                break;

                        }
                        break;
                    case 3:
                        switch(dezHexComboBox3.getSelectedIndex()){
                            case 0:
                                serialOut.write(0x12);
                                break;
                            case 1:
                                serialOut.write(0x14);
                                break;

                        }
                        break;
                }


            } catch (IOException ex) {
                Logger.getLogger(MRCUTesterHermann.class.getName()).log(Level.SEVERE, null, ex);
            }
    }

    /**
     * Boot command for one unit: an optional address byte followed by 0x08. Every per-tab boot
     * button shares it, so which unit is addressed depends only on getAddress.
     */
    private void start_boot(){
        try {

                if (serialOut == null) {
                    return;
                }
                if(useAddressing){
                    serialOut.write(getAddress());
                }
                serialOut.write(0x08);


            } catch (IOException ex) {
                Logger.getLogger(MRCUTesterHermann.class.getName()).log(Level.SEVERE, null, ex);
            }
    }




    private void graphEnabledBtnActionPerformed(java.awt.event.ActionEvent evt) {
        try{
            if(serialOut == null){
                return;
            }
            // Enabling sends the address byte before 0x11 even when useAddressing is false.
            // Disabling always sends 0x00 in that slot instead, so the two frames differ only in
            // their first byte.
            if(graphEnabledBtn.isSelected()){
                this.serialOut.write(getAddress());
                this.serialOut.write(0x11);

            } else {
                this.serialOut.write(0x00);
                this.serialOut.write(0x11);

            }
        } catch(IOException ex){
            Logger.getLogger(MRCUTesterHermann.class.getName()).log(Level.SEVERE, null, ex);
        }


    }

    private void aLswValueActionPerformed(java.awt.event.ActionEvent evt) {

    }

    /**
     * All four limit-switch update buttons call the same method, so the tab they sit on does not
     * change which call is made.
     */
    private void lswUpdateButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updateLimSwitchPos();

    }

    private void aLswValue1ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void lswUpdateButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        updateLimSwitchPos();

    }

    private void aLswValue2ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void lswUpdateButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        updateLimSwitchPos();

    }

    private void aLswValue3ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void lswUpdateButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        updateLimSwitchPos();

    }

    /**
     * The demo-mode buttons on every tab share srDemoMode.
     */
    private void demoModeButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        srDemoMode();

    }

    /**
     * The velocity and travel sliders both send index 4, so releasing either one sends the same
     * target.
     */
    private void demoVelocitySlider3MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(4);
    }

    private void demoTravelSlider3MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(4);
    }

    private void demoVelocityValue3ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void demoModeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        srDemoMode();

    }

    private void demoVelocitySliderMouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(4);
    }

    private void demoTravelSliderMouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(4);
    }

    private void demoVelocityValueActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void demoModeButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        srDemoMode();

    }

    private void demoVelocitySlider1MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(4);
    }

    private void demoTravelSlider1MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(4);
    }

    private void demoVelocityValue1ActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void demoModeButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        srDemoMode();

    }

    private void demoVelocitySlider2MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(4);
    }

    private void demoTravelSlider2MouseReleased(java.awt.event.MouseEvent evt) {
        sendTarget(4);
    }

    private void demoVelocityValue2ActionPerformed(java.awt.event.ActionEvent evt) {

    }



    private javax.swing.JLabel aLabel;
    private javax.swing.JLabel aLabel1;
    private javax.swing.JLabel aLabel10;
    private javax.swing.JLabel aLabel11;
    private javax.swing.JLabel aLabel12;
    private javax.swing.JLabel aLabel13;
    private javax.swing.JLabel aLabel14;
    private javax.swing.JLabel aLabel15;
    private javax.swing.JLabel aLabel2;
    private javax.swing.JLabel aLabel3;
    private javax.swing.JLabel aLabel4;
    private javax.swing.JLabel aLabel5;
    private javax.swing.JLabel aLabel6;
    private javax.swing.JLabel aLabel7;
    private javax.swing.JLabel aLabel8;
    private javax.swing.JLabel aLabel9;
    private javax.swing.JLabel bLabel;
    private javax.swing.JLabel bLabel1;
    private javax.swing.JLabel bLabel10;
    private javax.swing.JLabel bLabel11;
    private javax.swing.JLabel bLabel12;
    private javax.swing.JLabel bLabel13;
    private javax.swing.JLabel bLabel14;
    private javax.swing.JLabel bLabel15;
    private javax.swing.JLabel bLabel2;
    private javax.swing.JLabel bLabel3;
    private javax.swing.JLabel bLabel4;
    private javax.swing.JLabel bLabel5;
    private javax.swing.JLabel bLabel6;
    private javax.swing.JLabel bLabel7;
    private javax.swing.JLabel bLabel8;
    private javax.swing.JLabel bLabel9;
    private javax.swing.JLabel cLabel;
    private javax.swing.JLabel cLabel1;
    private javax.swing.JLabel cLabel10;
    private javax.swing.JLabel cLabel11;
    private javax.swing.JLabel cLabel12;
    private javax.swing.JLabel cLabel13;
    private javax.swing.JLabel cLabel14;
    private javax.swing.JLabel cLabel15;
    private javax.swing.JLabel cLabel2;
    private javax.swing.JLabel cLabel3;
    private javax.swing.JLabel cLabel4;
    private javax.swing.JLabel cLabel5;
    private javax.swing.JLabel cLabel6;
    private javax.swing.JLabel cLabel7;
    private javax.swing.JLabel cLabel8;
    private javax.swing.JLabel cLabel9;
    private javax.swing.JLabel dLabel;
    private javax.swing.JLabel dLabel1;
    private javax.swing.JLabel dLabel10;
    private javax.swing.JLabel dLabel11;
    private javax.swing.JLabel dLabel12;
    private javax.swing.JLabel dLabel13;
    private javax.swing.JLabel dLabel14;
    private javax.swing.JLabel dLabel15;
    private javax.swing.JLabel dLabel2;
    private javax.swing.JLabel dLabel3;
    private javax.swing.JLabel dLabel4;
    private javax.swing.JLabel dLabel5;
    private javax.swing.JLabel dLabel6;
    private javax.swing.JLabel dLabel7;
    private javax.swing.JLabel dLabel8;
    private javax.swing.JLabel dLabel9;
    private javax.swing.JComboBox dezHexComboBox;
    private javax.swing.JComboBox dezHexComboBox1;
    private javax.swing.JComboBox dezHexComboBox2;
    private javax.swing.JComboBox dezHexComboBox3;

    private javax.swing.JToggleButton graphEnabledBtn;
    private javax.swing.JTabbedPane mdrTabPanel;
    private javax.swing.JTextArea recvText;
    private javax.swing.JComboBox rigCombo;

}
