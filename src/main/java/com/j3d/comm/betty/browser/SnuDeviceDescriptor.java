/*
 * Describes an SNU 7800 device with eight daisy chains and ghost support. Each constructor first
 * runs the base constructor and then adds three firmware units (processor, FPGA and web), each
 * tied to a version extra and a firmware type. The device has no chassis. Connected devices come
 * from rebuilding the daisy chains out of the current extras, and after an update the device is
 * reset with a CoLa "[!rst]" command.
 */
package com.j3d.comm.betty.browser;

import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.generics.utils.logger.TextLogger;

import java.net.InetAddress;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SnuDeviceDescriptor extends BettyDeviceDescriptor
{   
    // Keys of the device 'Extra' infos
	public static final String EXTRA_VERSION_PPC		= "version.ppc";
	public static final String EXTRA_VERSION_FPGA		= "version.fpga";
	public static final String EXTRA_VERSION_WEB		= "version.web";
	
    /**
     * The default constructor creates this many empty chains up front, and identifyDaisyDevices
     * assigns ghost addresses 1 to 8.
     */
    public static final int    CONST_SNU_NUMBER_OF_DAISY_CHAINS = 8;
    
    private SnuUnitDescriptor processorUnit;
    private SnuUnitDescriptor fpgaUnit;
    private SnuUnitDescriptor webUnit;
        
    /**
     * Default constructor
     */
    public SnuDeviceDescriptor( TextLogger l )
    {
    	super(l);
    	// Runs after the base constructor, so the logger and the units list already exist; the
    	// copy constructor also builds new units rather than copying them.
    	fillUnitList();
    }
        
    /**
     * Constructor with address and device name
     */
    public SnuDeviceDescriptor( TextLogger l, InetAddress net, String devicename )
    {
    	super(l,net,devicename);
    	fillUnitList();
    }
    
    /**
    * Copy constructor
    */
    public SnuDeviceDescriptor( TextLogger l, BettyDeviceDescriptor bdd )
    {
    	super(l,bdd);
    	fillUnitList();
    }

    /**
     * Intentionally a no-op; getChassis always returns null for this device.
     */
    @Override
    public void setChassis(ChassisDeviceDescriptor cdd) {
        
    }

    @Override
    public ChassisDeviceDescriptor getChassis() {
        return null;
    }

    @Override
    public int getDeviceKind(){
        return 16;
    }
    
    @Override
	public int getDeviceModel() {
		return 0;
	}
	
	@Override
	public String getDeviceModelString(){
		return "SNU 7800";
	}
	
    @Override
    public int getNumberOfDaisyChains()
    {
        return CONST_SNU_NUMBER_OF_DAISY_CHAINS;
    }
    
    /**
    * Tells if it supports extra fields to check for daisy chains
    */
    @Override
    public boolean isSupportingGhosts()
    {
        return true;
    }

    @Override
    public int getControlChainPort(int chain) {
        return 0;
    }
    
    private void fillUnitList(){
    	// Each unit reads its version from the named extra key.
    	this.processorUnit = new SnuUnitDescriptor(logger,this,"Processor",EXTRA_VERSION_PPC, FirmwareTypeEnum.SNU7800_PROCESSOR );
    	this.fpgaUnit      = new SnuUnitDescriptor(logger,this,"FPGA"     ,EXTRA_VERSION_FPGA, FirmwareTypeEnum.SNU7800_FPGA );
    	this.webUnit       = new SnuUnitDescriptor(logger,this,"Web interface"      , EXTRA_VERSION_WEB, FirmwareTypeEnum.SNU7800_WWW );
    	  	
    	this.units.add(processorUnit);
    	this.units.add(fpgaUnit);
    	this.units.add(webUnit);
    }
    
    @Override
    public boolean postUpdateTargetOperations(){
    	logger.addText("Resetting device "+this.toString());
    	// Returns false if the connection or the command exchange fails.
    	return sendCola("[!rst]");
    }
    
    public List<SnuUnitDescriptor> getSnuUnits(){
        List<SnuUnitDescriptor> results = new LinkedList<SnuUnitDescriptor>();
        // Locks the inherited units list while copying, as getBettyUnits does, and keeps only SNU
        // units.
        synchronized (units) {
	        for (UnitDescriptor ud : units) {
	        	if (ud instanceof SnuUnitDescriptor) {
	        		results.add((SnuUnitDescriptor) ud);
	        	}
	        }
		}
		return results;
    }

    @Override
    public Collection<DeviceDescriptor> getConnectedDevices() {
			LinkedList<DeviceDescriptor> ll = new LinkedList<DeviceDescriptor>();
			// Rebuilds the chains from the current extras on every call, then flattens all chains
			// into one list in chain-index order.
			identifyDaisyDevices();
			LinkedList<DaisyDeviceChain> ddcs = new LinkedList<DaisyDeviceChain>();
			if (getDaisyDevices(ddcs)) {
				for (DaisyDeviceChain ddc : ddcs) {
					ll.addAll(ddc);
				}
			}
			return ll;
	}

}
