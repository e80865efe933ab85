/*
 * Represents a networked device reached by IP and described by text "extra" key/value pairs.
 * Storing an extra with a new value also passes it to the decoder registered under that key; the
 * chassis, health and function-status decoders are registered in every constructor and read back
 * through getters. identifyDaisyDevices rebuilds the daisy chains from the "daisyChain", "daisy…"
 * and "display…" extras, reusing device and unit objects found in the previous chains, then swaps
 * in the new list. Equality and hashing depend only on the IP string. sendCola opens a short CoLa
 * connection to the IP for a batch of commands.
 */
package com.j3d.comm.betty.browser;

import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.betty.extra.ChassisDecoder;
import com.j3d.comm.betty.extra.DeviceHealthDecoder;
import com.j3d.comm.betty.extra.ExtraDecoder;
import com.j3d.comm.betty.extra.FunctionStatusDecoder;
import com.j3d.comm.betty.extra.StatusDecoder;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.daisy.chain.ReachFirmwareUnitDescriptor;
import com.j3d.comm.daisy.chain.ReachScreenUnitDescriptor;
import com.j3d.comm.daisy.chain.ReachUnitDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.generics.message.Message;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.generics.version.M3Version;

import java.io.IOException;
import java.io.InvalidClassException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply the chain count, ghost support, chassis handling and control chain port; the
 * default constructor already calls getNumberOfDaisyChains through createChains.
 */
public abstract class BettyDeviceDescriptor extends DeviceDescriptor {
    

    /**
     * Set only by the default constructor; the other two constructors leave it null.
     */
    public BettyInfo info;
    
    
    /** IP address of this device */
    public InetAddress ip;

    /** Interface IP address */
    public InetAddress interfaceAddress;
    
    
    /** Number of pass the device hasn't been seen */
    public int age;  
    
    /**
     * Copied by the copy constructor and copyExtras, but getDeviceNumber does not read it; that
     * method asks the chassis decoder instead.
     */
    public int deviceNumber;
  
    
    /**
     * identifyDaisyDevices replaces this list with a new one, so callers holding the old list do
     * not see later rebuilds.
     */
    protected List<DaisyDeviceChain> daisyDeviceChains;
    
    /**
     * getCmdPort maps ColaPlusClient to 0 and every other value to 2222.
     */
    public enum BettyCmdPort {Terminal,TerminalDebug,ColaClient,ColaPlusClient}   

	/**
	 * Only setBettyExtrasHaveChanged writes this flag; setBettyExtra does not set it, so callers
	 * must track changes themselves.
	 */
	private boolean bettyExtraHasChanged = false;
	
	/** All extra text values of the device */
	private final Map<String, String> bettyExtras = new TreeMap<String, String>();
	
	/**
	 * Holds at most one decoder per extra name; registering another decoder for the same name
	 * replaces the first.
	 */
	private final Map<String,ExtraDecoder> extraDecoders = new HashMap<String,ExtraDecoder>();
	
    // Keys of the device 'Extra' infos
    public static final String EXTRA_DEVICENAME    		= "devicename";    	
    public static final String EXTRA_DEVICEINFO    		= "deviceinfo";
    public static final String EXTRA_VERSION       		= "version";
    public static final String EXTRA_CHASSIS       		= "chassis";
    public static final String EXTRA_STATUS		 		= "status";  
    public static final String EXTRA_SYSFLAGS	 		= "sysflags";  
    /**
     * Sysflag values are matched as substrings of the "sysflags" extra, as isSelteVanRunning does
     * with the icam value.
     */
    public static final String EXTRA_VALUE_SYSFLAG_REBOOT = "reboot";
    public static final String EXTRA_VALUE_SYSFLAG_ICAM   = "icam";
    
    
    /**
     * Runs from the base constructor before the subclass constructor body, so an implementation
     * must not depend on subclass instance fields.
     */
    abstract public int getNumberOfDaisyChains();
       
    /**
    * Tells if it supports extra fields to check for daisy chains
    */
    abstract public boolean isSupportingGhosts();
    
    abstract public ChassisDeviceDescriptor getChassis();
    abstract public void setChassis( ChassisDeviceDescriptor cdd);
    
    /**
     * Registered after any copied decoders, so each fresh decoder replaces a copied one stored
     * under the same extra name.
     */
    private final ChassisDecoder chassisDecoder;
    private final DeviceHealthDecoder deviceHealthDecoder;
    private final FunctionStatusDecoder functionStatusDecoder;
	  
    /**
     * Default constructor.
     * 
     * @param l optional logger for info messages
     */
    public BettyDeviceDescriptor( TextLogger l )
    {
    	super(l);
        info = new BettyInfo(0);
        ip = null;
        interfaceAddress = null;
        age = 0;
        // Pre-sizes the list with one empty chain per getNumberOfDaisyChains, for example 8 for
        // the SNU subclass.
        daisyDeviceChains = createChains();
        chassisDecoder = addChassisDecoder();
        deviceHealthDecoder = addDeviceHealthDecoder();
        functionStatusDecoder = addFunctionStatusDecoder();
    }

    /**
     * Constructor with address and device name.
     * 
     * @param l optional logger for info messages
     * @param net address of the device
     * @param devicename optional device name
     */
    public BettyDeviceDescriptor( TextLogger l, InetAddress net, String devicename )
    {
    	super(l);
        ip = net;
        interfaceAddress = null;
    	// With no name, no entry is stored and getDeviceName returns the empty string.
    	if (null != devicename) {
    	    bettyExtras.put(EXTRA_DEVICENAME, devicename);
    	}
        // Starts empty, unlike the default constructor; identifyDaisyDevices pads both its
        // temporary list and this one as needed.
        daisyDeviceChains = new LinkedList<DaisyDeviceChain>();
        chassisDecoder = addChassisDecoder();
        deviceHealthDecoder = addDeviceHealthDecoder();
        functionStatusDecoder = addFunctionStatusDecoder();
    }
        
    /**
     * Copy constructor.
     * 
     * @param l optional logger for info messages
     * @param bdd
     */
    public BettyDeviceDescriptor( TextLogger l, BettyDeviceDescriptor bdd )
    {
    	super(l);
        ip = bdd.ip;  
        interfaceAddress = bdd.interfaceAddress;
        deviceNumber = bdd.deviceNumber;
        // Must run before the three add calls so that the decoders built for this descriptor win
        // over copied ones that share an extra name.
        copyDecoders(bdd);
        chassisDecoder = addChassisDecoder();
        deviceHealthDecoder = addDeviceHealthDecoder();
        functionStatusDecoder = addFunctionStatusDecoder();
        daisyDeviceChains = new LinkedList<DaisyDeviceChain>();
        // Extras are copied through setBettyExtra after all decoders are registered, so each
        // registered decoder decodes each copied value.
        copyExtras(bdd);
    }

	/**
	 * Return a list of Betty units, excluding all units that are NOT Betty units,
	 * like Daisy units.
	 * 
	 * @return list of Betty units
	 */
	public List<BettyUnitDescriptor> getBettyUnits() {
        List<BettyUnitDescriptor> results = new LinkedList<BettyUnitDescriptor>();
        // Takes the lock on the inherited units list while copying, so the returned list is a
        // separate snapshot that callers can iterate freely.
        synchronized (units) {
	        for (UnitDescriptor u : units) {
	        	if (u instanceof BettyUnitDescriptor) {
	        		results.add((BettyUnitDescriptor)u);
	        	}
	        }
		}
		return results;
	}
	
    private void copyExtras(BettyDeviceDescriptor otherBdd) {
    	// An empty source clears this map; otherwise entries are merged, and keys absent from the
    	// source keep their current values.
    	if (otherBdd.bettyExtras.isEmpty()) {
    		bettyExtras.clear();
    	}
    	Iterator<Entry<String, String>> extraIter = otherBdd.bettyExtras.entrySet().iterator();
    	while (extraIter.hasNext()) {
    		Entry<String, String> next = extraIter.next();
    		// Goes through setBettyExtra rather than putAll so that the matching registered
    		// decoder decodes each copied value.
    		setBettyExtra(next.getKey(), next.getValue());
    	}
				
		this.age        = otherBdd.age;
		this.deviceNumber = otherBdd.deviceNumber;
    }
    
	private void copyDecoders(BettyDeviceDescriptor otherBdd) {
		// Copies decoder references, so both descriptors share these decoder instances until they
		// are replaced.
		extraDecoders.putAll(otherBdd.extraDecoders);
	}

    /**
     * Creates and registers the decoder of the chassis extra.
     * @return ChassisDecoder
     */
	private ChassisDecoder addChassisDecoder() {
		// The chassis decoder is bound to this descriptor, unlike the health and status decoders,
		// which take no argument.
		ChassisDecoder decoder = new ChassisDecoder(this); 
		addDecoder(decoder);
		return decoder;
	}

    private FunctionStatusDecoder addFunctionStatusDecoder() {
        FunctionStatusDecoder decoder = new FunctionStatusDecoder(); 
        addDecoder(decoder);
        return decoder;
    }
	
    private DeviceHealthDecoder addDeviceHealthDecoder() {
        DeviceHealthDecoder decoder = new DeviceHealthDecoder(); 
        addDecoder(decoder);
        return decoder;
    }

	public void setBettyExtrasHaveChanged( boolean yesno )
	{
		bettyExtraHasChanged = yesno;
	}

	public boolean getBettyExtrasHaveChanged()
	{
		return bettyExtraHasChanged;
	}
	
	/**
	 * value must not be null, because equalsIgnoreCase is called on it. If the stored value is
	 * "On" and the new one is "ON", the method returns before storing or decoding, and "On" stays
	 * stored.
	 */
	public void setBettyExtra(String name, String value){
		String old = bettyExtras.get(name);
		if(value.equalsIgnoreCase(old)){
			return;	
		}
		bettyExtras.put(name, value);
		ExtraDecoder decoder = extraDecoders.get(name);
		// Extras with no registered decoder are only stored.
		if(decoder!=null)
			decoder.decode(value);
	}
	
	/**
	 * Add an ExtraDecoder
	 * 
	 * @param decoder
	 */
	public final void addDecoder(ExtraDecoder decoder){
		// The key comes from the decoder itself, so setBettyExtra can later find it by extra name.
		extraDecoders.put(decoder.getExtraName(), decoder);
	}
	
	public String getBettyExtra(String name){
		String s = bettyExtras.get(name);
		// Never returns null; a missing key yields the empty string.
		if(null == s) s="";
		return s;
	}
	
	public Set<Entry<String, String>> getAllBettyExtras() {
	    // Returns the map's live entry view in key order, not a copy, so later setBettyExtra calls
	    // show through it.
	    return bettyExtras.entrySet();
	}
	
    /**
     * @return the device number decoded from the chassis extra
     */
    public int getDeviceNumber() {
        // The value is decoded from the chassis extra, not read from the deviceNumber field.
        return chassisDecoder.getDeviceNumber();
    }
    
	public boolean hasChassis() {
		return chassisDecoder.hasChassis();
	}

    public String getDeviceName() {
        String dv = getBettyExtra(EXTRA_DEVICENAME);
        if(null == dv) return "";
        return dv;
    }
    
    public String getCmdPortString(BettyCmdPort cmdport)
    {
        return String.valueOf(getCmdPort(cmdport));
    }
    
	/**
	 * Get a port command
	 * @param cmdport
	 * @return int port number
	 */
	public int getCmdPort( BettyCmdPort cmdport )
	{
		// ColaPlusClient yields 0; Terminal, TerminalDebug and ColaClient fall through to 2222.
		switch(cmdport)
		{
			case ColaPlusClient:
				return 0;
			case TerminalDebug:
			case ColaClient:
			case Terminal:
			default:
				return 2222;
		}
	}
	
	public int getDebugCmdPort()
	{
		return 2222;
	}

    public InetAddress getNetAddr()
    {
        return ip;
    }
    
    /**
     * Get the address of the network interface used to reach the device
     * @return 
     */
    public String getInterfaceAdr()
    {
        if( interfaceAddress != null )
            return interfaceAddress.getHostAddress();
        else
            return "unknown interface";
    }

    public String getIPString()
    {
        if( ip != null ) return ip.getHostAddress();
        else return "";
    }  
    
    abstract public int getControlChainPort( int chain );
	
    public boolean shouldHaveChassis() {
		return false;
	}
    
    public String getChassisID(){
        return chassisDecoder.getChassisID();
    }
    
    public String getChassisSerial(){
        return chassisDecoder.getChassisSerial();
    }
    
    public String getChassisName(){
        return chassisDecoder.getChassisName();
    }
    
    public String getChassisXportMac(){
        return chassisDecoder.getXportMac();
    }

    @Override
    public String getSerialNumberString() 
    {
         // A missing or empty "serial" extra gives "N/A".
         String serialNb = getBettyExtra( "serial" );
         if(null==serialNb || serialNb.isEmpty()){
             serialNb = "N/A";
         }
         return serialNb;
    }

    @Override
    public String toString()
    {       
    	return getConnectionString();
    }
    
    @Override
    public boolean equals(Object obj) {
            // Two descriptors are equal when their IP strings match ignoring case. Two descriptors
            // with no IP both give "" and compare equal. A String argument is compared directly
            // against the IP string.
            if( obj instanceof BettyDeviceDescriptor ){
                BettyDeviceDescriptor bc = (BettyDeviceDescriptor) obj;
                return getIPString().equalsIgnoreCase( bc.getIPString() ) ;
            }
            else if( obj instanceof String ){
                return this.getIPString().equalsIgnoreCase( (String) obj );
            }
            else return super.equals(obj);
    }

	/**
	 * Uses only the IP string while ignoring case, as equals does.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		// Lowercases with Locale.ROOT so that values equal under equalsIgnoreCase hash the same
		// way.
		hash = 89 * hash + getIPString().toLowerCase(Locale.ROOT).hashCode();
		return hash;
	}

    @Override
    public String getDeviceKey() {
        // Requires ip to be set, because ipToDeviceKey calls getHostAddress on it.
        return ipToDeviceKey(this.ip);
    }

    @Override
    public String getConnectionKey() {
        return "CKey:" + ipToDeviceKey(this.ip);
    }

    @Override
    public DeviceDescriptor getConnectionDevice() {
        return this;
    }

    @Override
	public String getConnectionString()
	{               
	    String devicename = getBettyExtra( BettyDeviceDescriptor.EXTRA_DEVICENAME );
            if( ip != null ){
                if( devicename != null ){
                    return ip.getHostAddress()+" ("+devicename+")";
                }
                else{
                    return ip.getHostAddress();
                }
            }
            else
                return "";
	}
    
    
    public static String  ipToDeviceKey(java.net.InetAddress ip) {
        return "Betty:"+ip.getHostAddress();
    }
    
    /**
     * The string is used exactly as given, so it must match getHostAddress output for the keys to
     * agree.
     */
    public static String ipStringToKey(String ip) {
        return "Betty:"+ip;
    }
    
    public static String ipToConnectionKey(java.net.InetAddress address) {
        return "CKey:"+ipToDeviceKey(address);
    }

    /**
     * The new chains start empty at the subclass's chain count. The "daisyChain" extra is read as
     * a ';'-separated address list, and each entry is looked up as "daisy"+address and then as
     * "display"+address.
     */
    public void identifyDaisyDevices() {
        LinkedList<DaisyDeviceChain> tmpChains = createChains();
        
        String deviceKeyExtra = getBettyExtra("daisyChain");
        if(null != deviceKeyExtra){
            String[] addrs = deviceKeyExtra.split(";");
            for(String addrStr : addrs){
                String key = "daisy"+addrStr;
                String extraValue = getBettyExtra(key);
                if(null == extraValue) continue;
                
                DaisyAddress da = DaisyUnitDescriptor.checkExtraValuesAndReturnDaisyAddress(key, extraValue);
                if(da.isValid()){
                    int chainIndex = 0;
                    // Chain part 0 and chain part 1 both map to index 0; chain part 2 maps to
                    // index 1, and both lists are padded to at least two chains.
                    if(da.getChainPart() != 0){
                        chainIndex = da.getChainPart() - 1; //daisyAdress.chain : 1(A), 2(B) ... => index 0 : chain = 1;
                    }
                    while(tmpChains.size() <= chainIndex){
                        tmpChains.add(new DaisyDeviceChain());
                    }
                    // The old list is padded as well, so the index always exists in it.
                    while(this.daisyDeviceChains.size() <= chainIndex){
                        this.daisyDeviceChains.add(new DaisyDeviceChain());
                    }
                    DaisyDeviceChain daisyDeviceChain = this.daisyDeviceChains.get(chainIndex);
                    DaisyDeviceChain tmpChain = tmpChains.get(chainIndex);
                    // Looking in the previous chain first lets an existing device object survive
                    // the rebuild with its state.
                    DaisyDeviceDescriptor ddd = daisyDeviceChain.findDevice(da.getGlobalPart());
                    DaisyDeviceDescriptor tmpDev = tmpChain.findDevice(da.getGlobalPart());
                    if( null == ddd){
                        // The new device is added to the old chain as well, so a later address
                        // with the same global part in this pass finds and reuses it instead of
                        // creating a duplicate.
                        ddd = new DaisyDeviceDescriptor(logger,tmpChain,this);
                        daisyDeviceChain.add(ddd);
                    }
                    if(null == tmpDev){
                        // The device is placed once in the new chain, even when several addresses
                        // share its global part.
                        tmpChain.add(ddd);
                    }
        
                    // Units are also searched in the previous chain, so an existing unit is
                    // updated in place and then attached to the device.
                    DaisyUnitDescriptor dud = daisyDeviceChains.get(chainIndex).findUnit(da);
                    if( dud != null ){
                        dud.applyBettyExtraValues( da, extraValue );
                        ddd.ensureUnitExists(dud);
                    }
                    else{
                        ddd.ensureDaisyUnitExists( da, extraValue );
                    }

                }
	        // Runs for every listed address, even when the daisy value did not give a valid
	        // address.
	        findAndApplyDisplayString(tmpChains, addrStr);
            }
        }        
        // Ghost chain addresses start at 1 when there are several chains and at 0 otherwise; with
        // 8 chains they run from 1 to 8.
        int chainAddr = (getNumberOfDaisyChains()>1)?1:0 ;
        for(DaisyDeviceChain tmpChain : tmpChains){
            try {
                tmpChain.createGhosts(logger, this, chainAddr);
            } catch (InvalidClassException ex) {
                Logger.getLogger(BettyDeviceDescriptor.class.getName()).log(Level.SEVERE, null, ex);
            }
            chainAddr++;
        }
        
        // Swapped in only at the end, so readers see either the old chains or the fully built new
        // ones.
        daisyDeviceChains = tmpChains;
    }

    /**
     * Attaches a firmware unit and a screen unit to a device already placed in the new chains
     * during this pass. Each unit is updated in place if the previous chain already had it at that
     * address, otherwise it is created.
     */
    private void findAndApplyDisplayString( List<DaisyDeviceChain> tmpChains, String addrStr)
    {
        String key = "display"+addrStr;
        String extraValue = getBettyExtra(key);
        if(null == extraValue) return;
        DaisyAddress da = ReachUnitDescriptor.checkExtraValuesAndReturnDaisyAddress(key, extraValue);
        if(da.isValid()){
            int chainIndex = 0;
            if(da.getChainPart() != 0){
                chainIndex = da.getChainPart() - 1; //daisyAdress.chain : 1(A), 2(B) ... => index 0 : chain = 1;
            }
            while(tmpChains.size() <= chainIndex){
                tmpChains.add(new DaisyDeviceChain());
            }
            while(this.daisyDeviceChains.size() <= chainIndex){
                this.daisyDeviceChains.add(new DaisyDeviceChain());
            }
            DaisyDeviceChain tmpChain = tmpChains.get(chainIndex);
            DaisyDeviceChain daisyDeviceChain = this.daisyDeviceChains.get(chainIndex);
            DaisyDeviceDescriptor ddd = tmpChain.findDevice(da.getGlobalPart());

            // A display entry with no matching daisy device in this pass is dropped.
            if(null == ddd)
                return;

            ReachFirmwareUnitDescriptor rfud = daisyDeviceChain.findUnit(da, ReachFirmwareUnitDescriptor.CONST_TMPL);
            if( rfud != null ){
                rfud.applyBettyExtraValues( da, extraValue );
                ddd.ensureUnitExists(rfud);
            }
            else{
                ddd.ensureReachFirmwareUnitExists( da, extraValue );
            }

            ReachScreenUnitDescriptor rsud = daisyDeviceChain.findUnit(da, ReachScreenUnitDescriptor.CONST_TMPL);
            if( rsud != null ){
                rsud.applyBettyExtraValues( da, extraValue );
                ddd.ensureUnitExists(rsud);
            }
            else{
                ddd.ensureReachScreenUnitExists( da, extraValue );
            }
        }        
    }
    
    /**
    * Get the daisy chain at the given index
    * @param idx chain index
    * @return the chain, or null if the index is out of range
    */	
    public DaisyDeviceChain getDaisyChain( int idx ){
        if(idx < 0 || idx >= this.daisyDeviceChains.size())
            return null;
        return this.daisyDeviceChains.get(idx);
    }        
        
    /**
    * Get all daisy chains attached (if any) to this device
    * @param daisyDevices list the chains are added to
    * @return true if any chains found
    */	
    public boolean getDaisyDevices( LinkedList< DaisyDeviceChain > daisyDevices )
    {
        // Appends references to the live chains, not copies; returns false when the list is empty.
        if( this.daisyDeviceChains.size()>0 )
        {
            for(DaisyDeviceChain ddcs : daisyDeviceChains){
                daisyDevices.add( ddcs );
            }

            return true;
        }
        else
        {
        	return false;
        }
    }
    
    private LinkedList<DaisyDeviceChain> createChains(){
        LinkedList<DaisyDeviceChain> chain = new LinkedList<DaisyDeviceChain>();
        // Calls the subclass override; with a count of 0 the result is an empty list.
        for(int slot = 0; slot < getNumberOfDaisyChains(); slot++){
            chain.add(new DaisyDeviceChain());
        }
        return chain;
    }
    
    protected boolean sendCola( Collection<String> commands )
    {
        return sendCola( commands.toArray(new String[0]) );
    }

    /**
     * Opens a new connection for each call and sends the commands in order, waiting for each
     * answer. If connect fails, it returns false without sending. An IOException stops the
     * remaining commands and makes the result false, and the connection is then closed.
     */
    protected boolean sendCola( String ... commands )
    {
        boolean result = true;
    	CoLaConnection cola = new CoLaConnection( getIPString() );

        if( !cola.connect() ){
            return false;
        }
        try {
                for( String cmd : commands ){
            		cola.sendOrder( cmd );
        			cola.readAnswer();
        		}
        } catch (IOException ex) {
        	result = false;
        }
        
    	cola.disconnect();
    	
        return result;
    }
    
    public boolean isSelteVanRunning(){
    	// A substring test, so a sysflags value of "reboot,icam" returns true.
    	return this.getBettyExtra(EXTRA_SYSFLAGS).contains(EXTRA_VALUE_SYSFLAG_ICAM);
    }
    
    public String getVersionString() {
    	// An empty "version" falls back to "version.ppc". If M3Version parses the text as valid,
    	// its toString form is returned; otherwise the raw text is.
    	String vers = this.getBettyExtra( EXTRA_VERSION );
    	if(null == vers || vers.isEmpty()){
    		vers = this.getBettyExtra( EXTRA_VERSION + ".ppc" ); // Last effort
    	}
    	if(null == vers){
    		vers = "";
    	}else{
            M3Version m3 = new M3Version(vers);
            if(m3.isValid()){
                    vers = m3.toString();
            }            
    	}
    	return vers;
    }

    /**
     * Exposes the function-status decoder through its StatusDecoder type.
     */
    public StatusDecoder getStatusProvider() {
        return this.functionStatusDecoder;
    }    

	public DeviceHealthDecoder getDeviceHealthDecoder() {
		return deviceHealthDecoder;
	}

	public FunctionStatusDecoder getFunctionStatusDecoder() {
		return functionStatusDecoder;
	}

	@Override
	public Message getMessage() {
		// The health decoder doubles as this device's message.
		return deviceHealthDecoder;
	}
}
