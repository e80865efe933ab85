/*
 * Swing panel that shows and edits one device's network setup: a manual or DHCP mode, plus IP
 * address, default gateway and subnet mask. It keeps two cached sets of these values, one per
 * mode, and copies the set for the mode selected in the combo box into three FlexCCIPPanel
 * controls. Device state comes in through an observed StateUpdate: update() filters the
 * notifications, updateValues routes each parameter name to a setter, and each setter refreshes
 * the cache and, when allowed, the control. Apply compares the controls with the cache and sends
 * changed values back through StateUpdate.setParam, while Revert restores the controls from the
 * cache. Connection and reboot flags drive the icons, the button enablement and an optional
 * external chassis label; setStateUpdate has to be called before setChassisLabel, which reads the
 * rbt parameter from it.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.generics.utils.GuiUtils;
import com.j3d.gui.image.Bicon;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import wellerix.basics.NetworkSettings;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.StateUpdate;

/**
 * Implements NetworkSettings so the host can call apply, revert, quit and setConnected, and
 * Observer so that notifications from the StateUpdate reach update().
 */
public class NetworkSettingsSIPNetworkPanel extends JPanel implements NetworkSettings,Observer{
    /** Manual network configuration */
    public static final int MANUAL = 0;
    /** DHCP network configuration */
    public static final int DHCP = 1;
    /**
     * Title border of backPanel, retitled by setBorderTitle. If backPanel's border is not a
     * TitledBorder, init() creates a fresh one that is attached to no component.
     */
    private TitledBorder border;
    /**
     * DHCP values as last reported through uip, usm and uga. They start as "" so the
     * equalsIgnoreCase checks in the setters never meet a null on first use.
     */
    private String currentDHCP_IP = "";
    private String currentDHCP_DefaultGateway = "";
    private String currentDHCP_SubMask = "";
    /**
     * Manual values as last reported through dip, snm and gip, or as last applied.
     * performManualApply compares the controls against these to decide which orders to send.
     */
    private String currentManual_IP = "";
    private String currentManual_DefaultGateway = "";
    private String currentManual_SubMask = "";
    /**
     * Last known configuration. MANUAL (0) and DHCP (1) match the combo item order "Manual IP",
     * "Use DHCP", so the same int serves as the selected index, the cache key and the value sent
     * with udc.
     */
    private int currentConfig = MANUAL;
    /**
     * Device name, taken from the descriptor's devicename extra or from dnm. getIdentifier also
     * returns it, and while it is empty the border title shows the IP instead.
     */
    private String currentName = "";
    /**
     * Set only when the descriptor has a non-empty chassis name. It acts as a flag telling
     * setBorderTitle to append the formatted device number.
     */
    private String deviceNumber = "";
    /**
     * Starts false, so a first setConnected(false) returns early and the icon loaded in
     * initComponents stays in place.
     */
    private boolean connected=false;
    private BettyDeviceDescriptor sip;
    /**
     * Observed for incoming values and used by sendOrder for outgoing ones; quit sets it to null.
     */
    private StateUpdate su;
    /**
     * These icons are loaded only in setChassisLabel and are used only when chassisLabel is
     * non-null.
     */
    private ImageIcon okIcon;
    private ImageIcon rbtIcon;
    private ImageIcon offlineIcon;
    /**
     * External label supplied by the host; it may be null, and every use checks for that. Its
     * tooltip text doubles as the state marker, since the substrings "is offline" and "Reboot
     * required!" decide which transitions apply.
     */
    private JLabel chassisLabel;

    /** Creates new form */
    public NetworkSettingsSIPNetworkPanel() {
	init();
    }

    /** Creates new form
     * @param bc BettyDeviceDescriptor the panel is associated with
     */
    public NetworkSettingsSIPNetworkPanel(BettyDeviceDescriptor bc) {
	// sip must be assigned before init(), because init reads it to seed the name, the IP and the
	// border title.
	sip=bc;
	init();
    }

    /* Performs the needed initialization */
    private void init(){
	// Must run first, since every later step touches components created there.
	initComponents(); // create controls
	// Keeps the reboot label hidden until a non-zero rbt value arrives.
	initRebootLabel();
	// initComponents gives backPanel a titled border with the text "SIPName", and this border is
	// captured here so later title changes act on it.
	if(backPanel.getBorder() instanceof TitledBorder)
	    border=(TitledBorder)backPanel.getBorder();
	else
	    border=BorderFactory.createTitledBorder("unknown");
	// Without a descriptor, every cached field stays "" and the controls stay empty until
	// StateUpdate values arrive.
	if(sip!=null){
	    // At this point the combo still has its first item, Manual IP, selected, so
	    // setManualDeviceIP also writes the IP into the ipAddress control and the border title.
	    setDeviceName(sip.getBettyExtra("devicename"));
	    setManualDeviceIP(sip.getIPString());
	    //update device number in border
	    if(!sip.getChassisName().isEmpty()){
		// Only this field's emptiness is checked later; setBorderTitle reads the number from sip
		// again and formats it with GuiUtils.
		deviceNumber=String.valueOf(sip.getDeviceNumber());
		setBorderTitle();
	    }
	    // With index 0 selected, this enables the three fields and fills them from the manual
	    // cache.
	    applyConfigSettingChange();
	}
    }

    /* Init Reboot Label*/
    private void initRebootLabel(){
	// rbtLabel comes from FlexCCUtilities.createRebootLabel in initComponents; checkToReboot shows
	// it again.
	rbtLabel.setVisible(false);
    }

    /* Updates the UI based on the available connections */
    private void updateConnectionState(){
	// In the connected branch only an offline chassis state is cleared. The reboot state is left
	// as it was. Later rbt updates set it.
	if(connected){
	    // Connected icon from Bicon; the chassis label changes only if its tooltip currently marks
	    // it as offline.
	    connIconLabel.setIcon(Bicon.ConnS.getIcon());
	    if(chassisLabel!=null && chassisLabel.getToolTipText().contains("is offline")){
		chassisLabel.setToolTipText("Blade "+String.valueOf(sip.getDeviceNumber()));
		chassisLabel.setIcon(okIcon);
	    }
	}else{
	    // Disconnected: sets the red icon and the offline tooltip. The checkToReboot(0) call that
	    // follows leaves the chassis label alone, because the tooltip no longer contains "Reboot
	    // required!", and only hides rbtLabel.
	    connIconLabel.setIcon(Bicon.DisconnS.getIcon());
	    if(chassisLabel!=null){
		chassisLabel.setIcon(offlineIcon);
		// Example: device number 3 gives "Blade  3 is offline" with two spaces, because txt has
		// its own leading space. With no descriptor the text becomes "Blade  is offline".
		String txt=sip!=null? " "+String.valueOf(sip.getDeviceNumber()):"";
		chassisLabel.setToolTipText("Blade "+txt+" is offline");
	    }
	    checkToReboot(0);// disconnected
	}
	// Apply and Revert follow the connection state; setEnabled can also toggle them.
	enableBtns(connected);
    }

    private void enableBtns(boolean enable){
	revertBtn.setEnabled(enable);
	applyBtn.setEnabled(enable);
    }

    /* Performs the apply operation */
    private void performApply(){
	// Set when the mode changes, which forces every manual value to be sent even if it equals the
	// cache.
	boolean switched=false;
	// The combo differs from the last known mode, so the new mode is recorded locally first and
	// then sent as udc with the selected index. Inside setConfigValue the combo already holds that
	// index, so it returns without touching the controls.
	if(currentConfig!=configurationComboBox.getSelectedIndex()){
	    setConfigValue(configurationComboBox.getSelectedIndex());
	    sendOrder("udc",getIdentifier(),configurationComboBox.getSelectedIndex());
	    switched=true;
	}
	// After a switch, currentConfig equals the selection. Applying in DHCP mode therefore sends
	// only udc, while a switch from DHCP (1) to Manual (0) sends udc 0 followed by dip, snm and
	// gip.
	if(currentConfig==MANUAL)
	    performManualApply(switched);
    }

    /*Utility that handles the rebooting state */
    private void checkToReboot(int reboot){
	// 0 clears the reboot state, and any other value, such as 1, sets it.
	if(reboot==0){//no reboot
	    // The label goes back to green only if it currently shows the reboot state, so an offline
	    // state set by updateConnectionState is not overwritten here.
	    if(chassisLabel!=null && chassisLabel.getToolTipText().contains("Reboot required!")){
		chassisLabel.setToolTipText("Blade "+String.valueOf(sip.getDeviceNumber()));
		chassisLabel.setIcon(okIcon);
	    }
	    if(rbtLabel.isVisible()){
		rbtLabel.setVisible(false);
	    }
	}else{ // reboot
	    // The guard skips rewriting when the reboot state is already shown. An offline tooltip
	    // does not contain the marker, so it is replaced by the reboot state.
	    if(chassisLabel!=null && chassisLabel.getToolTipText().contains("Reboot required!")==false){
		// The marker sits inside HTML markup, and the contains checks still find it as a plain
		// substring.
		chassisLabel.setToolTipText("<html><body>Blade "+String.valueOf(sip.getDeviceNumber())+
			"<blockquote>"+"Reboot required!"+"</blockquote></body></html>");
		chassisLabel.setIcon(rbtIcon);
	    }
	    if(rbtLabel.isVisible()==false){
		rbtLabel.setVisible(true);
	    }
	}

    }

    /* Performs the apply operation for the manual configuration
     * @param switched true if the user has switched the configuration type
     */
    private void performManualApply(boolean switched){
	if(switched || !currentManual_IP.equalsIgnoreCase(ipAddress.getControlValue())){
	    setManualDeviceIP(ipAddress.getControlValue());
	    sendOrder("dip",getIdentifier(),ipAddress.getControlValue());
	}
	if(switched || !currentManual_SubMask.equalsIgnoreCase(subnetMask.getControlValue())){
	    setManualSubnetMask(subnetMask.getControlValue());
	    sendOrder("snm",getIdentifier(),subnetMask.getControlValue());
	}
	if(switched || !currentManual_DefaultGateway.equalsIgnoreCase(defaultGateway.getControlValue())){
	    setManualDefaultGateway(defaultGateway.getControlValue());
	    sendOrder("gip",getIdentifier(),defaultGateway.getControlValue());
	}
    }

    /**
     * Any index other than DHCP, including -1 when nothing is selected, enables the three fields.
     */
    private void applyConfigSettingChange(){
	boolean enable=false;
	if(configurationComboBox.getSelectedIndex()!=DHCP)
	    enable=true;
	ipAddress.setEnabled(enable);
	subnetMask.setEnabled(enable);
	defaultGateway.setEnabled(enable);

	// Overwrites the controls with the cache for the chosen mode, so edits that were not applied
	// are discarded whenever the mode changes.
	if (enable)
	    setCurrentManualValues();
	else
	    setCurrentDHCPValues();
    }

    /* Sets Manual values to the network settings */
    private void setCurrentManualValues(){
	ipAddress.setControlValue(currentManual_IP);
	defaultGateway.setControlValue(currentManual_DefaultGateway);
	subnetMask.setControlValue(currentManual_SubMask);
    }

    /* Sets DHCP values to the network settings */
    private void setCurrentDHCPValues(){
	ipAddress.setControlValue(currentDHCP_IP);
	defaultGateway.setControlValue(currentDHCP_DefaultGateway);
	subnetMask.setControlValue(currentDHCP_SubMask);
    }

    /* Updates the network settings UI, given the incomming StateUpdate
     * @param arg StateUpdate command
     */
    private void updateValues(String arg){
        // After quit has cleared su, notifications are ignored.
        if(su==null)return;
	// The reboot and connection state are re-read on every notification, whatever parameter it
	// names.
	checkToReboot(su.getIntParam("rbt"));
	setConnected(su.isConnected());//connection state
	// arg names the parameter that changed; a name not listed here only refreshes the reboot
	// state, the connection state and the border.
	if(arg.equalsIgnoreCase("udc"))
	    setConfigValue(su.getIntParam("udc"));
	else if(arg.equalsIgnoreCase("dip"))
	    setManualDeviceIP(su.getStringParam("dip"));
	else if (arg.equalsIgnoreCase("snm"))
	    setManualSubnetMask(su.getStringParam("snm"));
	else if (arg.equalsIgnoreCase("gip"))
	    setManualDefaultGateway(su.getStringParam("gip"));
	else if(arg.equalsIgnoreCase("uip"))
	    setDHCPDeviceIP(su.getStringParam("uip"));
	else if(arg.equalsIgnoreCase("usm"))
	    setDHCPSubnetMask(su.getStringParam("usm"));
	else if(arg.equalsIgnoreCase("uga"))
	    setDHCPDefaultGateway(su.getStringParam("uga"));
	// A separate if rather than part of the chain; no earlier branch can match "dnm", so the
	// outcome is the same.
	if (arg.equalsIgnoreCase("dnm"))
	    currentName=su.getStringParam("dnm");
	// Refreshes the title on every notification, so a new name or IP shows up immediately.
	setBorderTitle();
    }

    @Override
    public void apply(){
	performApply();
    }

    @Override
    public void revert(){
	// Selects the last known mode again, and applyConfigSettingChange is called directly so
	// enablement and contents follow it.
	configurationComboBox.setSelectedIndex(currentConfig);
	applyConfigSettingChange();
	// Copies the cached values of the last known mode back into the three controls.
	if(currentConfig==MANUAL){
	    ipAddress.setControlValue(currentManual_IP);
	    subnetMask.setControlValue(currentManual_SubMask);
	    defaultGateway.setControlValue(currentManual_DefaultGateway);
	}else{
	    ipAddress.setControlValue(currentDHCP_IP);
	    subnetMask.setControlValue(currentDHCP_SubMask);
	    defaultGateway.setControlValue(currentDHCP_DefaultGateway);
	}
    }

    /**
     * Sets the BettyDeviceDescriptor that the NetworkSettings is associated with
     * @param bc BettyDeviceDescriptor that the NetworkSettings is associated with
     */
    public void setBettyDeviceDescriptor(BettyDeviceDescriptor bc){
	// Unlike the constructor, this does not reseed the name or the IP; it only updates the
	// device-number suffix in the title. bc must be non-null because getChassisName is called on
	// it.
	sip=bc;
	if(!sip.getChassisName().isEmpty()){//update device number in border
	    deviceNumber=String.valueOf(sip.getDeviceNumber());
	    setBorderTitle();
	}
    }

    public BettyDeviceDescriptor getBettyDeviceDescriptor(){
	return sip;
    }

    public void setStateUpdate(StateUpdate su){
	// From now on, update() acts only on notifications from this instance.
	this.su=su;
	su.addObserver(this);
    }

    public StateUpdate getStateUpdate(){
	return su;
    }

    /**
     * Sets the chassis label that needs to be updated in case of errors
     * @param label chassis label
     */
    @Override
    public void setChassisLabel(JLabel label){
	this.chassisLabel=label;
	// Green, yellow and red icons stand for the ok, reboot and offline states.
	okIcon=Bicon.LedGreenSmall.getIcon();
	rbtIcon=Bicon.LedYellowSmall.getIcon();
	offlineIcon=Bicon.LedRedSmall.getIcon();
	// Reads rbt from su, so setStateUpdate must already have been called.
	checkToReboot(su.getIntParam("rbt"));
    }

    @Override
    public String getIdentifier(){
	// Returns the device name, which stays empty until one is known.
	return currentName;
    }

    /**Removes all the listeners on the panel */
    @Override
    public void quit(){
	if(su!=null){
	    // deleteObservers removes every observer of this StateUpdate, not only this panel. Setting
	    // su to null afterwards turns updateValues and sendOrder into no-ops.
	    su.deleteObservers();
	    su.quit();
	    su=null;
	}
    }

    /**
     * Sets if the panel belongs to a connected device togglging the state of
     * the image that denotes connection/disconnection events
     * @param connected true for a connected state
     */
    @Override
    public void setConnected(boolean connected){
	// Returns when nothing has changed, because updateValues calls this on every notification and
	// the icons and tooltips would otherwise be rewritten each time.
	if(connected==this.connected)
	    return;
	this.connected=connected;
	updateConnectionState();
    }

    @Override
    public void setEnabled(boolean enable){
	// Passes the flag on to the child controls. This enables the three IP fields even in DHCP
	// mode, until applyConfigSettingChange runs again.
	super.setEnabled(enable);
	ipAddress.setEnabled(enable);
	subnetMask.setEnabled(enable);
	defaultGateway.setEnabled(enable);
	configurationComboBox.setEnabled(enable);
	enableBtns(enable);
    }

    private void sendOrder(String mnemo,String ip,Object value){
	// With no StateUpdate the order is dropped without any error.
	if(su==null)return;
	// The mnemonic is the parameter name that updateValues also recognises, such as dip or udc.
	su.setParam(mnemo, value);
    }

    @Override
    public void update(Observable o, Object arg){
	// Acts only on String arguments coming from the current su; notifications from any other
	// StateUpdate instance are ignored.
	if(o instanceof StateUpdate){
	    StateUpdate su1=(StateUpdate)o;
	    if(su!=null && su1.equals(su) && arg instanceof String)
		updateValues(String.valueOf(arg));
	}
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        backPanel = new javax.swing.JPanel();
        ipAddress = new wellerix.panels.FlexCCIPPanel();
        ipLabel = new javax.swing.JLabel();
        defaultGateway = new wellerix.panels.FlexCCIPPanel();
        defaultGatewayLabel = new javax.swing.JLabel();
        subnetMask = new wellerix.panels.FlexCCIPPanel();
        subnetMaskLabel = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        configApplyPanel = new javax.swing.JPanel();
        configurationLabel = new javax.swing.JLabel();
        configurationComboBox = new JComboBox<>();
        jSeparator2 = new javax.swing.JSeparator();
        btnsPanel = new javax.swing.JPanel();
        applyBtn = new javax.swing.JButton();
        // The Revert button builds its tooltip each time it is asked for one, using the cached
        // values of the last known mode, so it describes what Revert would restore.
        revertBtn = new javax.swing.JButton(){
            public String getToolTipText(MouseEvent e){
                String text="";
                // The cache set follows currentConfig, not the combo, which matches what revert()
                // uses.
                if(currentConfig==MANUAL)
                    text=
                        "<tr><td>"+ipLabel.getText()+":"+"</td><td>"+currentManual_IP+"</td></tr>"+
                        "<tr><td>"+defaultGatewayLabel.getText()+":"+"</td><td>"+currentManual_DefaultGateway+"</td></tr>"+
                        "<tr><td>"+subnetMaskLabel.getText()+":"+"</td><td>"+currentManual_SubMask+"</td></tr>";
                else
                    text=
                        "<tr><td>"+ipLabel.getText()+":"+"</td><td>"+currentDHCP_IP+"</td></tr>"+
                        "<tr><td>"+defaultGatewayLabel.getText()+":"+"</td><td>"+currentDHCP_DefaultGateway+"</td></tr>"+
                        "<tr><td>"+subnetMaskLabel.getText()+":"+"</td><td>"+currentDHCP_SubMask+"</td></tr>";
                // getItemAt(currentConfig) gives "Manual IP" or "Use DHCP", so currentConfig must
                // stay 0 or 1.
                return "<html><body>"+
                    "<strong>Revert to: </strong><blockquote>"+
                    "<table><tr><td>"+configurationLabel.getText()+":"+"</td><td>"+
                    configurationComboBox.getItemAt(currentConfig)+"</td></tr>"+
                    text+
                    "</table></blockquote></body></html>";
            }
        };
        // Created here and hidden by initRebootLabel right after this method returns.
        rbtLabel = FlexCCUtilities.createRebootLabel();

        connIconLabel = new javax.swing.JLabel();
        jSeparator3 = new javax.swing.JSeparator();

        // Fixed 480 by 115 size for both the minimum and the preferred size.
        setMinimumSize(new java.awt.Dimension(480, 115));
        setName("networkSettingsPanel"); // NOI18N
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(480, 115));
        setLayout(new java.awt.GridBagLayout());

        // The "SIPName" title is a placeholder that init captures and setBorderTitle replaces.
        backPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, new java.awt.Color(153, 204, 255), new java.awt.Color(153, 153, 153), new java.awt.Color(0, 51, 102), new java.awt.Color(51, 51, 51)), "SIPName", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N
        backPanel.setMinimumSize(new java.awt.Dimension(439, 105));
        backPanel.setOpaque(false);
        backPanel.setPreferredSize(new java.awt.Dimension(448, 105));
        backPanel.setLayout(new java.awt.GridBagLayout());

        ipAddress.setMaximumSize(new java.awt.Dimension(215, 140));
        gridBagConstraints = new java.awt.GridBagConstraints();
        // backPanel columns: 0 connection icon, 1 separator, 2 fields, 3 labels, 4 separator, 5
        // config panel. Rows 0 to 2 hold IP, gateway and mask.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        backPanel.add(ipAddress, gridBagConstraints);

        ipLabel.setFont(ipLabel.getFont().deriveFont(10.0f));
        ipLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        ipLabel.setText("IP-Address"); // NOI18N
        ipLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        backPanel.add(ipLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        backPanel.add(defaultGateway, gridBagConstraints);

        defaultGatewayLabel.setFont(defaultGatewayLabel.getFont().deriveFont(10.0f));
        defaultGatewayLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        defaultGatewayLabel.setText("Default Gateway"); // NOI18N
        defaultGatewayLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        backPanel.add(defaultGatewayLabel, gridBagConstraints);

        subnetMask.setMaximumSize(new java.awt.Dimension(190, 20));
        subnetMask.setMinimumSize(new java.awt.Dimension(215, 40));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        backPanel.add(subnetMask, gridBagConstraints);

        subnetMaskLabel.setFont(subnetMaskLabel.getFont().deriveFont(10.0f));
        subnetMaskLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        subnetMaskLabel.setText("Subnet Mask"); // NOI18N
        subnetMaskLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        backPanel.add(subnetMaskLabel, gridBagConstraints);

        // Spans all three field rows to separate the labels from the config panel.
        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        backPanel.add(jSeparator1, gridBagConstraints);

        configApplyPanel.setLayout(new java.awt.GridBagLayout());

        configurationLabel.setFont(configurationLabel.getFont().deriveFont(10.0f));
        configurationLabel.setText("Configuration"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        configApplyPanel.add(configurationLabel, gridBagConstraints);

        // The item order must match MANUAL=0 and DHCP=1. The listener is added after setModel, so
        // the model's initial selection does not trigger it.
        configurationComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Manual IP", "Use DHCP" }));
        configurationComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configurationComboBoxActionPerformed(evt);
            }
        });
        // Inside configApplyPanel, row 0 holds the combo and its label, row 1 the reboot label,
        // row 2 a separator and row 3 the buttons.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        configApplyPanel.add(configurationComboBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        configApplyPanel.add(jSeparator2, gridBagConstraints);

        btnsPanel.setLayout(new java.awt.GridBagLayout());

        applyBtn.setFont(applyBtn.getFont().deriveFont(10.0f));
        applyBtn.setText("Apply");
        applyBtn.setToolTipText("Applies the new network settings to the device.");
        // Both buttons start disabled; only a connection change or setEnabled enables them.
        applyBtn.setEnabled(false);
        applyBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        applyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        btnsPanel.add(applyBtn, gridBagConstraints);

        revertBtn.setFont(revertBtn.getFont().deriveFont(10.0f));
        revertBtn.setText("Revert");
        revertBtn.setEnabled(false);
        revertBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        revertBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                revertBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        btnsPanel.add(revertBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        configApplyPanel.add(btnsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        configApplyPanel.add(rbtLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        backPanel.add(configApplyPanel, gridBagConstraints);

        // Placeholder icon loaded from the classpath, replaced by a Bicon icon on the first change
        // of connection state.
        connIconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"))); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        backPanel.add(connIconLabel, gridBagConstraints);

        jSeparator3.setOrientation(javax.swing.SwingConstants.VERTICAL);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weightx = 1.0;
        backPanel.add(jSeparator3, gridBagConstraints);

        // backPanel fills the whole panel with a 2-pixel vertical inset.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        add(backPanel, gridBagConstraints);

        getAccessibleContext().setAccessibleName("networkSettingsPanel"); // NOI18N
    }// </editor-fold>//GEN-END:initComponents

    private void configurationComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_configurationComboBoxActionPerformed
	// Switching the combo only swaps the field contents and their enablement; nothing is sent
	// until Apply is pressed.
	applyConfigSettingChange();
    }//GEN-LAST:event_configurationComboBoxActionPerformed

    private void applyBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyBtnActionPerformed
	performApply();
	// The msgshow property event is fired after every Apply, whether or not any order was sent.
	firePropertyChange("msgshow",null, "New Network Settings for SIP "+
		currentName+" have been applied");
    }//GEN-LAST:event_applyBtnActionPerformed

    private void revertBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_revertBtnActionPerformed
	revert();
    }//GEN-LAST:event_revertBtnActionPerformed
    /* Utiity that sets the border title */
    private void setBorderTitle(){
	String tail=currentName.isEmpty() ?
	    (configurationComboBox.getSelectedIndex()==MANUAL ? currentManual_IP : currentDHCP_IP) :
	    currentName;
	if(!deviceNumber.isEmpty())
	    tail+=" | "+GuiUtils.getHumanReadableNumber(sip.getDeviceNumber());
	border.setTitle(tail);
	// Changing the border title alone does not notify the panel, so validate lays it out again.
	validate();
    }

    public void setManualDefaultGateway(String defGate){
	// Each setter follows one pattern: the cache always takes a new value, but the control changes
	// only when the combo shows that mode, the field does not have focus and the text differs. A
	// value typed by the user is therefore never overwritten, and Revert can still restore the
	// cached one.
	if(currentManual_DefaultGateway.equalsIgnoreCase(defGate))
	    return;
	currentManual_DefaultGateway=defGate;
	// Uses the combo selection, not currentConfig, so the control only ever holds the values of
	// the mode on screen.
	if(configurationComboBox.getSelectedIndex()!=MANUAL)
	    return;
	if(!defaultGateway.hasFocus()){
	    if(!defaultGateway.getControlValue().equalsIgnoreCase(defGate))
		defaultGateway.setControlValue(currentManual_DefaultGateway);
	}
    }

    public void setDHCPDefaultGateway(String defGate){
	if(currentDHCP_DefaultGateway.equalsIgnoreCase(defGate))
	    return;
	currentDHCP_DefaultGateway=defGate;
	// Same rule for the DHCP cache: the control is touched only while "Use DHCP" is selected.
	if(configurationComboBox.getSelectedIndex()!=DHCP)
	    return;
	if(!defaultGateway.hasFocus()){
	    if(!defaultGateway.getControlValue().equalsIgnoreCase(defGate))
		defaultGateway.setControlValue(currentDHCP_DefaultGateway);
	}
    }

    public void setManualSubnetMask(String subMask){
	if(currentManual_SubMask.equalsIgnoreCase(subMask))
	    return;
	currentManual_SubMask=subMask;
	// Same rule as the gateway setters, applied to the subnet mask.
	if(configurationComboBox.getSelectedIndex()!=MANUAL)
	    return;
	if(!subnetMask.hasFocus()){
	    if(!subnetMask.getControlValue().equalsIgnoreCase(subMask))
		subnetMask.setControlValue(currentManual_SubMask);
	}
    }

    public void setDHCPSubnetMask(String subMask){
	if(currentDHCP_SubMask.equalsIgnoreCase(subMask))
	    return;
	currentDHCP_SubMask=subMask;
	if(configurationComboBox.getSelectedIndex()!=DHCP)
	    return;
	if(!subnetMask.hasFocus()){
	    if(!subnetMask.getControlValue().equalsIgnoreCase(subMask))
		subnetMask.setControlValue(currentDHCP_SubMask);
	}
    }

    /**
     * Sets the available Configuration values for this panel
     * @param conf Configuration values for this panel
     */
    public void setConfigValue(int conf){
	// The cache is updated before the focus check, so Revert and the tooltip use the new mode even
	// when the combo is left alone.
	if(currentConfig==conf)
	    return;
	currentConfig=conf;
	// If any child of the combo, such as its button or editor, has focus, the user's pending
	// choice is left untouched.
	for(Component c:configurationComboBox.getComponents()){
	    if(c.hasFocus())
		return;
	}
	// Returns without a redundant reselection; the call from performApply always stops here.
	if(configurationComboBox.getSelectedIndex()==conf)
	    return;
	// Selecting the new mode and then applyConfigSettingChange swaps the field contents and their
	// enablement to match.
	configurationComboBox.setSelectedIndex(conf);
	applyConfigSettingChange();
    }

    /**
     * Sets the Manual device IP
     * @param ipAddr Manual device IP
     */
    public void setManualDeviceIP(String ipAddr){
	if(currentManual_IP.equalsIgnoreCase(ipAddr))
	    return;
	currentManual_IP=ipAddr;
	if(configurationComboBox.getSelectedIndex()!=MANUAL)
	    return;
	// The title is refreshed only while manual mode is shown, because it displays the IP of the
	// mode on screen.
	setBorderTitle();
	if(!ipAddress.hasFocus()){
	    if(!ipAddress.getControlValue().equalsIgnoreCase(ipAddr))
		ipAddress.setControlValue(currentManual_IP);
	}
    }

    /**
     * Sets the DHCP device IP
     * @param ipAddr DHCP device IP
     */
    public void setDHCPDeviceIP(String ipAddr){
	if(currentDHCP_IP.equalsIgnoreCase(ipAddr))
	    return;
	currentDHCP_IP=ipAddr;
	if(configurationComboBox.getSelectedIndex()!=DHCP)
	    return;
	// Same refresh for DHCP, since an unnamed device's title shows this IP while DHCP is selected.
	setBorderTitle();
	if(!ipAddress.hasFocus()){
	    if(!ipAddress.getControlValue().equalsIgnoreCase(ipAddr))
		ipAddress.setControlValue(currentDHCP_IP);
	}
    }

    /**
     * Gets the DHCP Default Gateway
     * @return DHCP Default Gateway
     */
    public String getDHCPDefaultGateway(){
	// The getters return the cached values, not what the controls currently show.
	return currentDHCP_DefaultGateway;
    }

    /**
     * Gets the Manual Default Gateway
     * @return Manual Default Gateway
     */
    public String getManualDefaultGateway(){
	return currentManual_DefaultGateway;
    }

    /**
     * Gets the DHCP Subnet Mask
     * @return DHCP Subnet Mask
     */
    public String getDHCPSubnetMask(String subMask){
	return currentDHCP_SubMask;
    }

    /**
     * Gets the Manual Subnet Mask
     * @return Manual Subnet Mask
     */
    public String getManualSubnetMask(String subMask){
	return currentManual_SubMask;
    }

    /**
     * Gets the Configuration of this panel
     * @return Configuration of this panel
     */
    public int getConfigValue(int conf){
	// The last known mode, which may differ from the combo while the user's choice has not been
	// applied.
	return currentConfig;
    }

    /**
     * Gets the DHCP device IP
     * @return DHCP device IP
     */
    public String getDHCPDeviceIP(){
	return currentDHCP_IP;
    }

    /**
     * Gets the manual device IP
     * @return manual device IP
     */
    public String getManualDeviceIP(){
	return currentManual_IP;
    }

    /**
     * Sets the Device name
     * @param devName Device name
     */
    public void setDeviceName(String devName){
	// The comparison is case-insensitive, so a name that differs only in case is not stored.
	if(currentName.equalsIgnoreCase(devName))
	    return;
	currentName=devName;
	// The name replaces the IP in the title as soon as it is non-empty.
	setBorderTitle();
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton applyBtn;
    private javax.swing.JPanel backPanel;
    private javax.swing.JPanel btnsPanel;
    private javax.swing.JPanel configApplyPanel;
    /**
     * Raw type; its selected index is used directly as the configuration value.
     */
    private javax.swing.JComboBox configurationComboBox;
    private javax.swing.JLabel configurationLabel;
    private javax.swing.JLabel connIconLabel;
    /**
     * The three FlexCCIPPanel fields exchange their values as strings through getControlValue and
     * setControlValue.
     */
    private wellerix.panels.FlexCCIPPanel defaultGateway;
    private javax.swing.JLabel defaultGatewayLabel;
    private wellerix.panels.FlexCCIPPanel ipAddress;
    private javax.swing.JLabel ipLabel;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    /**
     * Shown and hidden only by checkToReboot after initRebootLabel hides it.
     */
    private javax.swing.JLabel rbtLabel;
    private javax.swing.JButton revertBtn;
    private wellerix.panels.FlexCCIPPanel subnetMask;
    private javax.swing.JLabel subnetMaskLabel;
    // End of variables declaration//GEN-END:variables
}
