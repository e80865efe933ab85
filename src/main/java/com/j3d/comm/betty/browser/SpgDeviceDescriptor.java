/*
 * Describes an SPG 7000 device with a single FS firmware unit, tied to the "version.ppc" extra,
 * and no chassis. It reports zero fixed daisy chains and no ghost support. Connected devices come
 * from chains that identifyDaisyDevices creates from the extras, and after an update the device is
 * reset with a CoLa "[!rst]" command.
 */
package com.j3d.comm.betty.browser;

import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.generics.utils.logger.TextLogger;

import java.net.InetAddress;
import java.util.Collection;
import java.util.LinkedList;

public class SpgDeviceDescriptor extends BettyDeviceDescriptor
{   
    // Keys of the device 'Extra' infos
	public static final String EXTRA_VERSION_PPC		= "version.ppc";
	
    /**
     * With zero chains, identifyDaisyDevices adds a chain for each daisy address in the extras.
     */
    public static final int CONST_SPG_NUMBER_OF_DAISY_CHAINS = 0; //No daisy chains.

    /**
     * The one unit this device reports, added in each constructor after the base constructor has
     * run.
     */
    private SpgUnitDescriptor fsUnit;
    
    /**
     * Default constructor
     */
    public SpgDeviceDescriptor( TextLogger l )
    {
    	super(l);
    	fillUnitList();
    }
    
    /**
     * Constructor with address and device name
     */
    public SpgDeviceDescriptor( TextLogger l, InetAddress net, String devicename )
    {	    
    	super(l,net,devicename);   
    	fillUnitList();
    }
    
    /**
    * Copy constructor
    */
    public SpgDeviceDescriptor( TextLogger l, BettyDeviceDescriptor bdd )
    {
    	super(l,bdd);
    	// Units are rebuilt here, not copied from the source descriptor.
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
        return 64;
    }
    
    @Override
	public int getDeviceModel() {
		return 0;
	}
    
    @Override
	public String getDeviceModelString(){
		return "SPG 7000";
	}
    
    @Override
    public int getNumberOfDaisyChains(){
        return CONST_SPG_NUMBER_OF_DAISY_CHAINS;
    }
    
    @Override
    public boolean isSupportingGhosts(){
        return false;
    }
	
	@Override
	public int getControlChainPort(int chain){
        return 0;
    }
	
    private void fillUnitList(){
    	// Reads its version from the "version.ppc" extra, with the SPG processor firmware type.
    	this.fsUnit      = new SpgUnitDescriptor(logger,this,"FS",EXTRA_VERSION_PPC, FirmwareTypeEnum.SPG7000_PROCESSOR );
    	
    	this.units.add(fsUnit);
    }

    @Override
    public boolean postUpdateTargetOperations(){
    	logger.addText("Resetting device "+this.toString());
    	// Returns false if the connection or the command exchange fails.
    	return sendCola("[!rst]");
    }

    @Override
    public Collection<DeviceDescriptor> getConnectedDevices() {
		LinkedList<DeviceDescriptor> ll = new LinkedList<DeviceDescriptor>();
		// Chains start empty here, so if no daisy address in the extras gives a chain,
		// getDaisyDevices returns false and the result is an empty list.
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
