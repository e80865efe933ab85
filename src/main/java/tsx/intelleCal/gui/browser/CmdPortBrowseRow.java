/*
 * A Swing panel that shows one discovered command-port device as a row of labels (index, service
 * type, IP, UDP and TCP ports, uuid) with a toggle button for a tester window. Pressing the toggle
 * on runs setupWindow, which lazily builds the device info and tester window, starts the handler
 * and registers this row as a property listener on it. "state" events from that handler then set
 * the button icon and tooltip. Toggling off or quit closes the window and info and unregisters the
 * row. Rows compare, hash and test equal by their descriptor, and the highlight follows the
 * button's focus.
 */
package tsx.intelleCal.gui.browser;

import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.ToolTipManager;

import tsx.intelleCal.data.CmdPortDeviceInfo;

/**
 * Implements Comparable and equals/hashCode over the descriptor so a list of rows can be sorted
 * and searched by device, and PropertyChangeListener to receive connection state from the device
 * handler.
 */
public class CmdPortBrowseRow extends javax.swing.JPanel implements Comparable<CmdPortBrowseRow>, 
                                                                    PropertyChangeListener, Shutdown{
    
    /**
     * Icons are loaded from the classpath at construction. propertyChange shows reConn for
     * RECONNECTING, conn for CONNECTED and disConn for DISCONNECTED; disConn is also the starting
     * icon.
     */
    private final ImageIcon reConn      =  new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/networkConnectingRed.png"));
    private final ImageIcon paused      =  new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/networkConnecting.png"));
    private final ImageIcon disConn     =  new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-error.png"));
    private final ImageIcon conn        =  new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-idle.png"));
    
    private CmdPortDeviceDescriptor descriptor;
    /**
     * Built lazily by setupWindow and set back to null only by quit; toggling off keeps it, so a
     * later toggle on reuses the same instance.
     */
    private CmdPortDeviceInfo info;
    private CmdPortCmdLineTester window;
    /**
     * Text returned by the toggle button's overridden tooltip methods; propertyChange replaces it
     * on each connection state change.
     */
    private String toolTip= "Unconnected";
    
    private int rowIndex= 0;
    
    /**
     * Creates new form CmdPortBrowseRow
     */
    public CmdPortBrowseRow() {
        // This constructor leaves descriptor null and skips init, because init reads fields
        // through the descriptor; such a row shows the placeholder label texts and setupWindow
        // does nothing.
        initComponents();
        connectToggleBtn.setIcon(disConn);
    }
    
    /**
     * Creates new form CmdPortBrowseRow
     */
    public CmdPortBrowseRow(int rowIndex, CmdPortDeviceDescriptor descriptor) {
        initComponents();
        this.rowIndex= rowIndex;
        this.descriptor= descriptor;
        connectToggleBtn.setIcon(disConn);
        // init must run after descriptor is assigned, since it reads descriptor.info.server and
        // the address, ports and uuid from it.
        init();
    }
    
    //initialize and fill out component
    private void init(){
        ToolTipManager ttm= ToolTipManager.sharedInstance();
        // Registering the row makes Swing ask getToolTipText(MouseEvent) on hover, which reports
        // the descriptor's busy flag.
        ttm.registerComponent(this);
        rowIndexLabel.setText(String.valueOf(rowIndex));
        serviceTypeLabel.setText(descriptor.info.server.name());
        ipLabel.setText(descriptor.getIpAddress());
        udpPortLabel.setText(String.valueOf(descriptor.udpPort));
        tcpPortLabel.setText(String.valueOf(descriptor.tcpPort));
        uuidLabel.setText(descriptor.uuid);
    }
    
    //initialize and display the tester window
    private void setupWindow(){
        // Without a descriptor no device info can be built, so the toggle has no effect.
        if(descriptor == null){
            return;
        }
        if(window == null)
            window= new CmdPortCmdLineTester();
        if(info == null)
            info= new CmdPortDeviceInfo(descriptor);
        // Starts the handler before the window receives info and before getICalHandler is used
        // below; the returned boolean does not change what follows.
        if(info.startCmdPortHandlerIntelleCal()){}
        window.setInfo(info);
        // From here on, connection state events reach propertyChange; the listener is removed on
        // DISCONNECTED, on toggle off and in quit, and added again on each setupWindow.
        info.getICalHandler().addCommunicatorPropListener(this);
        window.setVisible(true);
    }
    
    /**
     * Highlights through opacity: the dark background set in initComponents is painted only while
     * the panel is opaque. Selecting also moves focus to the button, so its later focusLost clears
     * the highlight.
     */
    private void setSelected(boolean select){
        this.setOpaque(select);
        if(select){
            connectToggleBtn.requestFocusInWindow();
        }
        this.repaint();
    }
    
    /**
     * The first descriptor is adopted as is; later ones only pass their info into the existing
     * descriptor, so the object used by equals, hashCode and compareTo stays the same. init then
     * refreshes every label.
     */
    public void setDescriptor(CmdPortDeviceDescriptor descriptor) {
        if(this.descriptor == null)
            this.descriptor= descriptor;
        else
            this.descriptor.updateInfo(descriptor.info);
        init();
    }

    /**
     * Only the index label is refreshed; the other labels keep their text.
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex= rowIndex;
        rowIndexLabel.setText(String.valueOf(this.rowIndex));
    }
    
    public CmdPortDeviceDescriptor getDescriptor() {
        return descriptor;
    }

    public int getRowIndex() {
        return rowIndex;
    }
    
    @Override
    public String getToolTipText(MouseEvent e) {
        // Sends the hover tooltip to the no-argument version, so the text does not depend on mouse
        // position.
        return getToolTipText();
    }

    @Override
    public String getToolTipText() {
        // For example, a descriptor whose isBusy returns true gives "Busy: true"; a row built
        // without a descriptor gives "init".
        return descriptor == null ? "init" : "Busy: " + String.valueOf(descriptor.isBusy()); 
    }

    @Override
    public boolean equals(Object o) {
        if( o == null){
            return false;
        }
        if(o instanceof CmdPortBrowseRow){
            // Another row is equal when its descriptor equals this row's; any other type falls
            // back to the inherited identity comparison.
            return ((CmdPortBrowseRow)o).getDescriptor().equals(descriptor);
        }else{
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Like equals, the hash rests on the descriptor alone.
        int hash = 7;
        // With a null descriptor the hash is 71 * 7 = 497; otherwise it varies with the
        // descriptor's hash, matching equals.
        hash = 71 * hash + (this.descriptor != null ? this.descriptor.hashCode() : 0);
        return hash;
    }

    @Override
    public int compareTo(CmdPortBrowseRow o) {
        // A null argument makes this row sort before it.
        if(o == null) return -1;
        // The operands are swapped, so rows sort in reverse of descriptor order: if descriptor A
        // orders before B, rowA.compareTo(rowB) returns B.compareTo(A), which is positive, and
        // rowA sorts after rowB.
        return o.getDescriptor().compareTo(descriptor);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the "state" property, matched ignoring case, is handled; its new value is cast to
        // ConnectionState and other properties are ignored.
        if(evt.getPropertyName().equalsIgnoreCase("state")){
            ConnectionState state= (ConnectionState) evt.getNewValue();
            switch(state){
                case CONNECTED:
                    // HTML lets the tooltip break lines, e.g. CONNECTED, a blank line, then "Press
                    // to disconnect".
                    toolTip= "<html>" + state.name() + "<br><br>Press to disconnect" + "</html>";
                    connectToggleBtn.setIcon(conn);
                    return;
                    
                case DISCONNECTED:
                    toolTip= "<html>" + state.name() + "<br><br>Press to connect" + "</html>";
                    connectToggleBtn.setIcon(disConn);
                    // Unselecting the button means the next press takes the setupWindow path; the
                    // listener is removed because that path adds it again.
                    connectToggleBtn.setSelected(false);
                    if(info != null && info.getICalHandler() != null)
                        info.getICalHandler().removeCommunicatorPropListener(this);
                    return;
                    
                case RECONNECTING:
                    toolTip= "Trying to connect...";
                    connectToggleBtn.setIcon(reConn);
                    return;
                    
                // Any other state leaves the icon and tooltip as they were.
                default:
                    return;
            }
        }
    }
    
    /**
     * Does nothing until setupWindow has built info. Closes the window and info, unregisters the
     * row and clears both references, so the next toggle on builds new instances.
     */
    public void quit(){
        if(info != null){
            if(window != null)
                window.quit();
            info.quit();
            if(info.getICalHandler() != null){
                info.getICalHandler().removeCommunicatorPropListener(this);
            }
            connectToggleBtn.setSelected(false);
            info= null;
            window= null;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        rowIndexLabel = new javax.swing.JLabel();
        serviceTypeLabel = new javax.swing.JLabel();
        ipLabel = new javax.swing.JLabel();
        udpPortLabel = new javax.swing.JLabel();
        tcpPortLabel = new javax.swing.JLabel();
        uuidLabel = new javax.swing.JLabel();
        connBtnPanel = new javax.swing.JPanel();
        // The anonymous subclass makes the button's tooltip read the toolTip field, so
        // propertyChange can change it by assigning the field.
        connectToggleBtn = new javax.swing.JToggleButton(){
            @Override
            public String getToolTipText(MouseEvent e) { return getToolTipText();}
            @Override
            public String getToolTipText() {return toolTip;}
        };
        // The button and its panel are registered directly because setToolTipText, which would
        // register them, is never called on them.
        ToolTipManager ttm= ToolTipManager.sharedInstance();
        ttm.registerComponent(connectToggleBtn);
        ttm.registerComponent(connBtnPanel);

        setBackground(new java.awt.Color(51, 51, 51));
        setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 180, 255)));
        setToolTipText("init");
        // Starts unhighlighted; setSelected switches opacity to show the dark background.
        setOpaque(false);
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        setLayout(new java.awt.GridBagLayout());

        rowIndexLabel.setFont(rowIndexLabel.getFont().deriveFont(rowIndexLabel.getFont().getSize()-1f));
        rowIndexLabel.setForeground(new java.awt.Color(255, 255, 255));
        rowIndexLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Placeholder text, replaced by init or setRowIndex.
        rowIndexLabel.setText("44");
        rowIndexLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(0, 180, 255)), javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        rowIndexLabel.setMaximumSize(new java.awt.Dimension(18, 28));
        rowIndexLabel.setMinimumSize(new java.awt.Dimension(18, 28));
        rowIndexLabel.setPreferredSize(new java.awt.Dimension(18, 28));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(rowIndexLabel, gridBagConstraints);

        serviceTypeLabel.setFont(serviceTypeLabel.getFont().deriveFont(serviceTypeLabel.getFont().getSize()-1f));
        serviceTypeLabel.setForeground(new java.awt.Color(255, 255, 255));
        serviceTypeLabel.setText("Service Type");
        serviceTypeLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(0, 180, 255)), javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        serviceTypeLabel.setMaximumSize(new java.awt.Dimension(100, 28));
        serviceTypeLabel.setMinimumSize(new java.awt.Dimension(100, 28));
        serviceTypeLabel.setPreferredSize(new java.awt.Dimension(100, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(serviceTypeLabel, gridBagConstraints);

        ipLabel.setFont(ipLabel.getFont().deriveFont(ipLabel.getFont().getSize()-1f));
        ipLabel.setForeground(new java.awt.Color(255, 255, 255));
        ipLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        ipLabel.setText("000.000.000.000");
        ipLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(0, 180, 255)), javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        ipLabel.setMaximumSize(new java.awt.Dimension(120, 28));
        ipLabel.setMinimumSize(new java.awt.Dimension(120, 28));
        ipLabel.setPreferredSize(new java.awt.Dimension(120, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(ipLabel, gridBagConstraints);

        udpPortLabel.setFont(udpPortLabel.getFont().deriveFont(udpPortLabel.getFont().getSize()-1f));
        udpPortLabel.setForeground(new java.awt.Color(255, 255, 255));
        udpPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        udpPortLabel.setText("00000");
        udpPortLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(0, 180, 255)), javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        udpPortLabel.setMaximumSize(new java.awt.Dimension(60, 28));
        udpPortLabel.setMinimumSize(new java.awt.Dimension(60, 28));
        udpPortLabel.setPreferredSize(new java.awt.Dimension(60, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(udpPortLabel, gridBagConstraints);

        tcpPortLabel.setFont(tcpPortLabel.getFont().deriveFont(tcpPortLabel.getFont().getSize()-1f));
        tcpPortLabel.setForeground(new java.awt.Color(255, 255, 255));
        tcpPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        tcpPortLabel.setText("00000");
        tcpPortLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(0, 180, 255)), javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        tcpPortLabel.setMaximumSize(new java.awt.Dimension(60, 28));
        tcpPortLabel.setMinimumSize(new java.awt.Dimension(60, 28));
        tcpPortLabel.setPreferredSize(new java.awt.Dimension(60, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        add(tcpPortLabel, gridBagConstraints);

        uuidLabel.setFont(uuidLabel.getFont().deriveFont(uuidLabel.getFont().getSize()-1f));
        uuidLabel.setForeground(new java.awt.Color(255, 255, 255));
        uuidLabel.setText("Uuid");
        uuidLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(0, 180, 255)), javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        uuidLabel.setMaximumSize(new java.awt.Dimension(230, 28));
        uuidLabel.setMinimumSize(new java.awt.Dimension(230, 28));
        uuidLabel.setPreferredSize(new java.awt.Dimension(230, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // Only the uuid column has horizontal weight, so it takes any width the row gains beyond
        // the preferred sizes.
        gridBagConstraints.weightx = 1.0;
        add(uuidLabel, gridBagConstraints);

        connBtnPanel.setMaximumSize(new java.awt.Dimension(30, 28));
        connBtnPanel.setMinimumSize(new java.awt.Dimension(30, 28));
        connBtnPanel.setOpaque(false);
        connBtnPanel.setPreferredSize(new java.awt.Dimension(30, 28));
        connBtnPanel.setLayout(new java.awt.GridBagLayout());

        connectToggleBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        connectToggleBtn.setMaximumSize(new java.awt.Dimension(22, 22));
        connectToggleBtn.setMinimumSize(new java.awt.Dimension(22, 22));
        connectToggleBtn.setPreferredSize(new java.awt.Dimension(22, 22));
        connectToggleBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectToggleBtnActionPerformed(evt);
            }
        });
        connectToggleBtn.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                connectToggleBtnFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                connectToggleBtnFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        // The button is the only component in its panel's grid, so it sits centered in the 30 by
        // 28 cell whatever its gridx.
        connBtnPanel.add(connectToggleBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(connBtnPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void connectToggleBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectToggleBtnActionPerformed
        // When the action fires the button already holds its new state, so selected means the user
        // just pressed it on.
        if(connectToggleBtn.isSelected()){
            setupWindow();
        }else{
            if(window != null){
                // The window is disposed and then told to quit; it is kept, so a later toggle on
                // reuses it.
                window.dispose();
                window.quit();
            }
            if(info != null){
                if(info.getICalHandler() != null)
                    info.getICalHandler().removeCommunicatorPropListener(this);
                // info is closed but kept, so the next setupWindow restarts the same instance
                // rather than building a new one.
                info.quit();
            }
        }
        // Runs in both branches, keeping the row highlighted and the button focused after each
        // press.
        setSelected(true);
    }//GEN-LAST:event_connectToggleBtnActionPerformed

    private void connectToggleBtnFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_connectToggleBtnFocusLost
        // Leaving the button clears the row highlight, so only the focused row appears selected.
        setSelected(false);
    }//GEN-LAST:event_connectToggleBtnFocusLost

    private void formMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseClicked
        setSelected(true);
        // Clicking the row brings its tester window forward, but only if that window is currently
        // shown.
        if(window != null && window.isVisible())
            window.toFront();
    }//GEN-LAST:event_formMouseClicked

    private void connectToggleBtnFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_connectToggleBtnFocusGained
        setSelected(true);
    }//GEN-LAST:event_connectToggleBtnFocusGained


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel connBtnPanel;
    private javax.swing.JToggleButton connectToggleBtn;
    private javax.swing.JLabel ipLabel;
    private javax.swing.JLabel rowIndexLabel;
    private javax.swing.JLabel serviceTypeLabel;
    private javax.swing.JLabel tcpPortLabel;
    private javax.swing.JLabel udpPortLabel;
    private javax.swing.JLabel uuidLabel;
    // End of variables declaration//GEN-END:variables
}
