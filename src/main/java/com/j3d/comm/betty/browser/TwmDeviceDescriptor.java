/*
 * Describes a networked 3WM 7000 device. It registers three firmware units (processor, FPGA and
 * web interface) for firmware updates, and has no chassis, daisy chains, ghosts or control-chain
 * port. After an update, the target is reset with a single CoLa order, without waiting for the
 * reboot.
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

public class TwmDeviceDescriptor extends BettyDeviceDescriptor {
	public static final String EXTRA_VERSION_PPC="version.ppc";
	public static final String EXTRA_VERSION_FPGA="version.fpga";
	public static final String EXTRA_VERSION_WEB="version.web";

        /**
         * With zero chains reported, getConnectedDevices normally has nothing to collect.
         */
        public static final int CONST_TWM_NUMBER_OF_DAISY_CHAINS=0;
	
	private TwmUnitDescriptor processorUnit;
	private TwmUnitDescriptor fpgaUnit;
	private TwmUnitDescriptor webUnit;

	public TwmDeviceDescriptor(TextLogger logger){
		super(logger);
		fillUnitList();
	}

	public TwmDeviceDescriptor(TextLogger logger,InetAddress net,String name){
		super(logger,net,name);
		fillUnitList();
	}
	
	public TwmDeviceDescriptor(TextLogger logger, BettyDeviceDescriptor bdd){
		super(logger,bdd);
		fillUnitList();
	}
	
	@Override
	public void setChassis(ChassisDeviceDescriptor chassisDescriptor) {
		// NotImplemented
	}

	@Override
	public ChassisDeviceDescriptor getChassis() {
		return null;
	}

	@Override
	public int getDeviceKind() {
		return 32;
	}

	@Override
	public int getDeviceModel() {
		return 0;
	}

        @Override
        public String getDeviceModelString(){
		return "3WM 7000";
	}

	@Override
	public int getNumberOfDaisyChains() {
		return CONST_TWM_NUMBER_OF_DAISY_CHAINS;
	}
	
	@Override
	public boolean isSupportingGhosts() {
		return false;
	}
	
	@Override
	public int getControlChainPort(int chain) {
		return 0;
	}
	
	private void fillUnitList(){
		processorUnit=new TwmUnitDescriptor(logger,this,"Processor",EXTRA_VERSION_PPC,FirmwareTypeEnum.TWM7000_PROCESSOR);
		fpgaUnit=new TwmUnitDescriptor(logger,this,"FPGA",EXTRA_VERSION_FPGA,FirmwareTypeEnum.TWM7000_FPGA);
		webUnit=new TwmUnitDescriptor(logger,this,"Web interface",EXTRA_VERSION_WEB, FirmwareTypeEnum.TWM7000_WWW);
		units.add(processorUnit);
		units.add(fpgaUnit);
		units.add(webUnit);
	}

	@Override
	public boolean postUpdateTargetOperations() {
		logger.addText("Resetting device "+toString());
		// Unlike the SIP descriptor, the result reflects only whether sendCola reports success for
		// the reset order, not whether the reboot finished.
		return(sendCola("[!rst]"));
	}

	public List<TwmUnitDescriptor> getTwmUnits(){
		List<TwmUnitDescriptor> results=new LinkedList<TwmUnitDescriptor>();
		
		// Copies the units under their lock, so the caller gets a separate list that is
		// independent of later changes.
		synchronized(units){
			for(UnitDescriptor ud:units){
				if(ud instanceof TwmUnitDescriptor){
					results.add((TwmUnitDescriptor)ud);
				}
			}
		}
		
		return results;
	}

	@Override
	public Collection<DeviceDescriptor> getConnectedDevices() {
		// Identification still runs, and an empty list is returned when getDaisyDevices reports
		// failure.
		identifyDaisyDevices();
                LinkedList<DeviceDescriptor> ll = new LinkedList<DeviceDescriptor>();
                LinkedList<DaisyDeviceChain> ddcs = new LinkedList<DaisyDeviceChain>();
                if(getDaisyDevices(ddcs)){
                    for (DaisyDeviceChain ddc:ddcs) {
                        ll.addAll(ddc);
                    }
                }
                return ll;
	}
}
