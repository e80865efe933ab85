/*
 * Shows and edits the name of one networked device, alongside its IP address, a connection LED and
 * a reboot-required marker. A StateUpdate observed through update() feeds parameter changes (rbt,
 * dnm, dip, uip, udc) into updateValues, which refreshes the icons, the name field and the IP
 * label; apply sends a changed name back through the same StateUpdate under "dnm". Property events
 * from the descriptor's chassis announce reboots, turn the LED blue and, after a background delay,
 * restore the icons on the event thread. An optional external chassis label mirrors the state with
 * green, yellow and red icons and an HTML tooltip, and quit detaches both listeners.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.gui.image.Bicon;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import wellerix.basics.NetworkSettings;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.StateUpdate;

public class NetworkSettingsSIPNamePanel extends JPanel 
                                         implements NetworkSettings, Observer, PropertyChangeListener{
    /**
     * Last name reported by the device or applied here; revert restores it and performApply
     * compares against it case-insensitively.
     */
    private String currentName = "";
    private String currentIP = "";
    /**
     * Starts false, so setConnected(false) does nothing until a connected state has first arrived.
     */
    private boolean connected = false;
    private BettyDeviceDescriptor sip;
    private StateUpdate su;
    private ImageIcon okIcon;
    private ImageIcon rbtIcon;
    private ImageIcon offlineIcon;
    private JLabel chassisLabel;
    /**
     * Suffix appended to every chassis tooltip; setChassisLabel sets it from the label's original
     * tooltip.
     */
    private String click = "";
    private JButton applyBtn;
    private JPanel backPanel;
    private JLabel connIconLabel;
    private JTextField deviceNameTextField;
    private JLabel ipLabel;
    private JLabel rbtLabel;
    private JButton revertBtn;
    
    
    /** Creates new form NetworkSettingsSIPNamePanel */
    public NetworkSettingsSIPNamePanel() {
        init();
    }
    
    public NetworkSettingsSIPNamePanel( BettyDeviceDescriptor sip_) {
        // init must run first, because setBettyDeviceDescriptor writes the IP into ipLabel, which
        // initComponents creates.
        init();
        
        setBettyDeviceDescriptor( sip_ );
        initSip();
        
    }
    
    private void init(){
        initComponents();
        initRebootLabel();
    }
    
    private void initRebootLabel() {
        rbtLabel.setVisible( false );
    }
    
    private void initSip(){
        if( sip != null ){
            sip.getChassis().addPropListener(this);
        }
    }

    /**
     * "rebooting" carries an Integer device number and only matches this panel's device, while
     * "rebootingall" matches every panel; for example newValue 3 on device 3 yields the message
     * "Rebooting Device 3". The LED and timer need a chassis label, but the msgshow event fires
     * either way.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        boolean newMsg = false;
        String txt = "";
        if( evt.getPropertyName().equalsIgnoreCase("rebooting") ){
            if( (((Integer)evt.getNewValue()).intValue()) == sip.getDeviceNumber() ){
                newMsg = true;
                txt = "Device " + String.valueOf(sip.getDeviceNumber());
            }
        } else if( evt.getPropertyName().equalsIgnoreCase("rebootingall") ){
            newMsg = true;
            txt = "all devices";
        }
        
        if( newMsg ){
            if( chassisLabel != null ){
                connIconLabel.setToolTipText("Rebooting...");
                connIconLabel.setIcon( Bicon.LedBlueSmall.getIcon());
                backPanel.doLayout();
                startRebootThread();
            }
            firePropertyChange("msgshow" , null , "Rebooting " + txt);
        }
    }
    
     /**
      * Waits 6 seconds off the event thread, then refreshes the icons back on the event thread; if
      * quit has cleared su in the meantime, nothing is refreshed.
      */
     private void startRebootThread() {
        Thread rebootThread = new Thread(new Runnable(){
            public void run() {
                try {
                    // Sleeping on this separate thread keeps the event thread responsive during
                    // the wait.
                    Thread.sleep( 6000 );
                    // Swing components are touched only on the event thread, so the refresh is
                    // queued there.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if( su == null ) return;
                            connIconLabel.setToolTipText(null);
                            updateConnectionState();
                            // Re-reads rbt, since the device may report a different reboot state
                            // after restarting.
                            checkToReboot(su.getIntParam( "rbt" ));
                            backPanel.repaint();
                            NetworkSettingsSIPNamePanel.this.repaint();
                        }
                    });
                } catch (InterruptedException ex) {
                    System.out.println("InterruptedException in "+NetworkSettingsPanel.class.getSimpleName()+" while waiting for blade to reboot");
                }
            }
        });
        
        rebootThread.start();
    }
    

    /**
     * When disconnected, checkToReboot(0) hides the reboot marker and sets green, and the red
     * offline icon and tooltip then replace that icon; the buttons are enabled only while
     * connected.
     */
    private void updateConnectionState(){
        if( connected ){
            connIconLabel.setIcon( Bicon.ConnS.getIcon() );
        } else {
            connIconLabel.setIcon( Bicon.DisconnS.getIcon() );
            checkToReboot( 0 );
            if( chassisLabel != null ){
                chassisLabel.setIcon( offlineIcon );
                
                String txt = sip != null ? " " + String.valueOf( sip.getDeviceNumber() ) : "";
                chassisLabel.setToolTipText("Blade " + txt + " is offline");
            }
        }
        enableBtns( connected );
    }
    
    private void enableBtns( boolean enable ){
        revertBtn.setEnabled( enable );
        applyBtn.setEnabled( enable );
    }
    
    /**
     * A trimmed, case-insensitive comparison means only a real change is sent: with currentName
     * "Rack1", typing " rack1 " sends nothing. currentName is updated before the order is sent.
     */
    private void performApply(){
        if( !currentName.equalsIgnoreCase( deviceNameTextField.getText().trim() ) ) {
            setDeviceNameText( deviceNameTextField.getText().trim() );
            sendOrder( "dnm", getIdentifier(),  deviceNameTextField.getText().trim() );
        }
    }
    
    /**
     * A zero reboot value shows the green icon and hides rbtLabel; any other value shows yellow
     * and the marker. The chassis tooltip is rebuilt on each call, for example device 2 with rbt 1
     * and a click suffix gives "<html><body>Blade 2<blockquote>Reboot
     * required!</blockquote><br>Click to reboot</body></html>".
     */
    private void checkToReboot( int reboot ){
        
        String ttiptxt = "<html><body>Blade " + String.valueOf( sip.getDeviceNumber() );
        if( reboot == 0 ){
            if( chassisLabel != null ){
                chassisLabel.setIcon( okIcon );
            }
            if( rbtLabel.isVisible() ){
                rbtLabel.setVisible( false );
            }
        } else {
            if( chassisLabel != null && !chassisLabel.getToolTipText().contains( "Reboot required!" ) ){
                ttiptxt += "<blockquote>Reboot required!</blockquote>";
                
                chassisLabel.setIcon( rbtIcon );
            }
            if( !rbtLabel.isVisible() ){
                rbtLabel.setVisible( true );
            }
        }
        
        if( chassisLabel != null ) chassisLabel.setToolTipText( ttiptxt + click + "</body></html>" );
    }
    
    /**
     * Reboot and connection state are refreshed on every notification, whatever the argument; the
     * name and IP only change when the argument names them.
     */
    private void updateValues(String arg) {
        if( su == null ){
            return;
        } 
        
        checkToReboot( su.getIntParam( "rbt" ) );
        setConnected( su.isConnected() );
        
        if( arg.equalsIgnoreCase("dnm") ){
            setDeviceNameText( su.getStringParam( "dnm" ) );
        } 
        
        if( arg.equalsIgnoreCase("dip") || 
            arg.equalsIgnoreCase("uip") ){
            // A udc of 0 selects the dip address; any other value selects uip.
            if( su.getIntParam( "udc" ) == 0 )
                setDeviceIP( su.getStringParam( "dip" ) );
            else
                setDeviceIP( su.getStringParam( "uip" ) );
        }
    }

    public void apply() {
        performApply();
    }

    public void revert() {
        deviceNameTextField.setText( currentName );
    }

    /**
     * The previous chassis listener is removed before switching, so events for the old device stop
     * arriving; sip_ must not be null, because its IP string is read at once.
     */
    public final void setBettyDeviceDescriptor( BettyDeviceDescriptor sip_ ) {
        if( sip != null ){
            sip.getChassis().removePropListener(this);
        }
        this.sip = sip_;
        setDeviceIP(sip.getIPString());
        initSip();
    }

    public BettyDeviceDescriptor getBettyDeviceDescriptor() {
       return sip;
    }
    

    /**
     * su_ must not be null, since this panel registers itself as an observer on it.
     */
    public void setStateUpdate( StateUpdate su_ ) {
        this.su = su_;
        su_.addObserver( this );
    }

    public StateUpdate getStateUpdate() {
        return su;
    }

    /**
     * Requires setStateUpdate to have been called first, because the current rbt value is read
     * here, and the label must already carry a tooltip.
     */
    public void setChassisLabel( JLabel label ) {
        chassisLabel = label;
        if( chassisLabel.getToolTipText().contains( "Click to reboot" )){
            click = "<br>Click to reboot";
        } else {
            click = "";
        }
        okIcon = Bicon.LedGreenSmall.getIcon();
        rbtIcon = Bicon.LedYellowSmall.getIcon();
        offlineIcon = Bicon.LedRedSmall.getIcon();
        checkToReboot( su.getIntParam( "rbt" ) );
    }

    public String getIdentifier() {
        return currentIP;
    }

    /**
     * Clearing su turns later reboot-timer refreshes, sendOrder calls and update notifications
     * into no-ops.
     */
    public void quit() {
        if( sip != null ){
            sip.getChassis().removePropListener(this);
        }
        if( su != null ){
            su.deleteObservers();
            su.quit();
            su = null;
        }
    }

    public void setConnected( boolean connected ) {
        // Returning early on an unchanged value avoids resetting the icons on every StateUpdate
        // notification.
        if( connected == this.connected )
            return;
        
        this.connected = connected;
        
        updateConnectionState();
        
    }
    
    /** Enables or disables all the gui stuff that belongs to this panel.
     * @param enable If <b>true</b> it enables, if <b>false</b> it disables.
     */    
    public void setEnabled( boolean enable ){
        // The buttons follow enable here even while disconnected; a later connection change sets
        // them again from the connected flag.
        super.setEnabled( enable );
        deviceNameTextField.setEnabled( enable );
        enableBtns( enable );
    }
    
    private void sendOrder( String mnemo, String ip, Object value ){
        if( su == null ) return;
        
        su.setParam( mnemo , value );
    }

    public void update( Observable o, Object arg ) {
        // Only String notifications from the StateUpdate this panel currently holds are handled;
        // any others are ignored.
        if ((o instanceof StateUpdate)
            && (su != null ) 
            && o.equals( su )
            && (arg instanceof String) ) {
                updateValues( String.valueOf( arg ) );
        }
    }
    
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        backPanel = new javax.swing.JPanel();
        deviceNameTextField = new javax.swing.JTextField();
        // The tooltip is built on each hover from currentName; the static text set below registers
        // the button with the tooltip manager, so that this override is consulted.
        revertBtn = new javax.swing.JButton()
        {
            public String getToolTipText(MouseEvent e) {
                return "<html><body><strong>Revert to: </strong><blockquote>" + currentName+"</blockquote></body></html>";
            }
        };
        applyBtn = new javax.swing.JButton();
        connIconLabel = new javax.swing.JLabel();
        ipLabel = new javax.swing.JLabel();
        // Kept hidden by initRebootLabel until checkToReboot sees a nonzero rbt.
        rbtLabel = FlexCCUtilities.createRebootLabel();

        setDoubleBuffered(false);
        setFocusable(false);
        setRequestFocusEnabled(false);
        setVerifyInputWhenFocusTarget(false);
        setLayout(new java.awt.GridBagLayout());

        backPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        backPanel.setOpaque(false);
        backPanel.setLayout(new java.awt.GridBagLayout());

        deviceNameTextField.setText("<unknown>");
        deviceNameTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                deviceNameTextFieldKeyPressed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        backPanel.add(deviceNameTextField, gridBagConstraints);

        revertBtn.setFont(revertBtn.getFont().deriveFont(10.0f));
        revertBtn.setText("Revert");
        revertBtn.setToolTipText("Revert name to ...");
        revertBtn.setEnabled(false);
        revertBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        revertBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                revertBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        backPanel.add(revertBtn, gridBagConstraints);

        applyBtn.setFont(applyBtn.getFont().deriveFont(10.0f));
        applyBtn.setText("Apply");
        applyBtn.setToolTipText("Applies the new name to the device.");
        applyBtn.setEnabled(false);
        applyBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        applyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        backPanel.add(applyBtn, gridBagConstraints);

        // Stays shown until the first switch to connected, because the connected flag starts
        // false.
        connIconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png")));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        backPanel.add(connIconLabel, gridBagConstraints);

        ipLabel.setText("<unknown>");
        // Default relative placement puts the IP label beside the connection icon in the same row,
        // at a fixed width of 100.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        backPanel.add(ipLabel, gridBagConstraints);
        com.j3d.generics.utils.GuiUtils.setFixedWidth(ipLabel,100);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        backPanel.add(rbtLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        add(backPanel, gridBagConstraints);

    }//GEN-END:initComponents

    private void applyBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyBtnActionPerformed
        // The message below fires even when performApply found no change and sent nothing.
        performApply();
                
        //fire a message:
        firePropertyChange("msgshow" , null , "New name for SIP " + currentIP + " has been applied");
    }//GEN-LAST:event_applyBtnActionPerformed

    private void deviceNameTextFieldKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_deviceNameTextFieldKeyPressed
        // Enter goes through doClick, so it behaves exactly like Apply, message included, and does
        // nothing while the button is disabled.
        if( evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER ){
            applyBtn.doClick();
        }
    }//GEN-LAST:event_deviceNameTextFieldKeyPressed

    private void revertBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_revertBtnActionPerformed
        revert();
    }//GEN-LAST:event_revertBtnActionPerformed

    /** Sets the IP address of the Device that this panel refers to. */
    public void setDeviceIP( String ipAddr ){
        // IPs are compared case-insensitively, and the label is only rewritten when the value
        // differs.
        if( !currentIP.equalsIgnoreCase( ipAddr ) ){
            currentIP = ipAddr;
            ipLabel.setText( currentIP );
        }
    }
    
    /** Gets the IP address of the Device that this panel refers to. */
    public String getDeviceIP(){
        return currentIP;
    }
    
    /** Sets the name of the SIP that this panel refers to. */
    public void setDeviceNameText( String devName ){
        // While the user has focus in the field, incoming names do not overwrite the typing, but
        // currentName still updates, so Revert uses the latest device name.
        if( !currentName.equalsIgnoreCase( devName ) ){
            currentName = devName;
            if( !deviceNameTextField.hasFocus() && !deviceNameTextField.getText().trim().equalsIgnoreCase( devName ) ){
                deviceNameTextField.setText( currentName );
            }
        }
    }
    
    /** Gets the name of the SIP that this panel refers to. */
    public String getDeviceNameText(){
        return currentName;
    }
}
