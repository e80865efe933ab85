/*
 * Describes one networked device of the SIP 2x00 firmware family. Construction builds five
 * firmware unit descriptors and a set of status decoders. The decoders' license, self-license and
 * rig-control parts are also bundled into one combined message. Model, geocorrection mode, device
 * and activation IDs are derived from extra strings read through getBettyExtra. For an update,
 * preUpdateViaOperations sends "[%csl1]", postUpdateViaOperations sends "[%csl0]", and
 * postUpdateTargetOperations resets the device over CoLa and polls its uptime until it has
 * rebooted. The descriptor can also hold a chassis descriptor and links to SDI source and target
 * descriptors of the same type.
 */
package com.j3d.comm.betty.browser;

import com.j3d.activation.ActivationUtils;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptorSip2;
import com.j3d.comm.betty.extra.LicenseStatus;
import com.j3d.comm.betty.extra.RigControlStatus;
import com.j3d.comm.betty.extra.SelfLicenseStatus;
import com.j3d.comm.betty.extra.SipStatusDecoder;
import com.j3d.comm.betty.extra.StatusDecoder;
import com.j3d.comm.cola.CoLaAnswer;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.defs.GeoCorrectMode;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.impl.CombiMessage;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TeeBeeTwoDeviceDescriptor extends BettyDeviceDescriptor {
	public static final String EXTRA_VERSION_PPC="version.ppc";
	public static final String EXTRA_VERSION_FPGA="version.fpga";
	public static final String EXTRA_VERSION_GEO="version.geo";
	public static final String EXTRA_VERSION_WEB="version.web";
	public static final String EXTRA_VERSION_OP="version.op";
	public static final String EXTRA_LICENSE="license";
	public static final String EXTRA_SELFLIC="selflic";
	public static final String EXTRA_LICINFO="licinfo";
	public static final String EXTRA_RCCSTATUS="rccstatus";

        /**
         * Returned by getNumberOfDaisyChains, so every instance reports exactly one chain.
         */
        public static final int CONST_SIP_NUMBER_OF_DAISY_CHAINS=1;

	private TeeBeeTwoUnitDescriptor ppcUnit;
	private TeeBeeTwoUnitDescriptor fpgaUnit;
	private TeeBeeTwoUnitDescriptor webUnit;
	private TeeBeeTwoUnitDescriptor opUnit;
	private TeeBeeTwoUnitDescriptor fpgaGeoUnit;
	private RigControlStatus rccStatus;
	private LicenseStatus licStatus;
	private SelfLicenseStatus slicStatus;
	
	/**
	 * Holds the license, self-license and rig-control statuses; sipStatus is registered only as a
	 * decoder and is not part of this message.
	 */
	private CombiMessage message;
	private SipStatusDecoder sipStatus;

	private ChassisDeviceDescriptorSip2 chassisDesc;
	
	/**
	 * Set from outside; getGeoMode reads sdiTargetDescriptor, while the source link is only stored
	 * and returned here.
	 */
	private TeeBeeTwoDeviceDescriptor sdiSourceDescriptor;
	private TeeBeeTwoDeviceDescriptor sdiTargetDescriptor;
	
	public TeeBeeTwoDeviceDescriptor(TextLogger logger){
		super(logger);
		rccStatus=new RigControlStatus();
		licStatus=new LicenseStatus();
		slicStatus=new SelfLicenseStatus();
		message=new CombiMessage();
		sipStatus=new SipStatusDecoder();
		// Units must be created after the base constructor so that logger and units are available,
		// and before fillMessage, which does not depend on them.
		fillUnitList();
		fillMessage();
	}
	public TeeBeeTwoDeviceDescriptor(TextLogger logger,InetAddress net,String name){
		super(logger,net,name);
		rccStatus=new RigControlStatus();
		licStatus=new LicenseStatus();
		slicStatus=new SelfLicenseStatus();
		message=new CombiMessage();
		sipStatus=new SipStatusDecoder();
		fillUnitList();
		fillMessage();
	}
	
	public TeeBeeTwoDeviceDescriptor(TextLogger logger, BettyDeviceDescriptor bdd){
		super(logger,bdd);
		rccStatus=new RigControlStatus();
		licStatus=new LicenseStatus();
		slicStatus=new SelfLicenseStatus();
		message=new CombiMessage();
		sipStatus=new SipStatusDecoder();
		fillUnitList();
		fillMessage();
	}
	
	public TeeBeeTwoDeviceDescriptor(String ip) throws UnknownHostException{
		// InetAddress.getByName may perform a name lookup and throws UnknownHostException if the
		// address cannot be resolved; the IP text doubles as the device name.
		super(new NullLogger(),InetAddress.getByName(ip),ip);
		// no units or decoders are registered for this instance
		rccStatus=new RigControlStatus();
		licStatus=new LicenseStatus();
		slicStatus=new SelfLicenseStatus();
		message=new CombiMessage();
		sipStatus=new SipStatusDecoder();
	}
	
	private void fillUnitList(){
		ppcUnit=new TeeBeeTwoUnitDescriptor(logger,this,"Processor",EXTRA_VERSION_PPC,FirmwareTypeEnum.SIP_2x00_PPC);
		fpgaUnit=new TeeBeeTwoUnitDescriptor(logger,this,"Analyzer FPGA",EXTRA_VERSION_FPGA,FirmwareTypeEnum.SIP_2x00_FPGA);
		fpgaGeoUnit=new TeeBeeTwoUnitDescriptor(logger,this,"Geocorrect FPGA",EXTRA_VERSION_GEO,FirmwareTypeEnum.SIP_2x00_FPGA_GEO);
		webUnit=new TeeBeeTwoUnitDescriptor(logger,this,"Web interface",EXTRA_VERSION_WEB,FirmwareTypeEnum.SIP_2x00_Web);
		opUnit=new TeeBeeTwoUnitDescriptor(logger,this,"Operating panel",EXTRA_VERSION_OP, FirmwareTypeEnum.SIP_2x00_OP);
		// Insertion order here fixes the order in which getTeeBeeTwoUnits returns the units.
		units.add(ppcUnit);
		units.add(fpgaUnit);
		units.add(fpgaGeoUnit);
		units.add(webUnit);
		units.add(opUnit);
	}

	/**
	 * Three statuses go into the combined message, but all four decoders, including sipStatus, are
	 * registered so each can consume device answers.
	 */
	private void fillMessage(){
		message.add(slicStatus);
		message.add(licStatus);
		message.add(rccStatus);
		addDecoder(slicStatus);
		addDecoder(licStatus);
		addDecoder(rccStatus);
		addDecoder(sipStatus);
	}
	
	public List<TeeBeeTwoUnitDescriptor> getTeeBeeTwoUnits(){
		List<TeeBeeTwoUnitDescriptor> results=new LinkedList<TeeBeeTwoUnitDescriptor>();

		// The units lock is held while copying, so the returned list is a separate snapshot that
		// callers can iterate without holding the lock.
		synchronized(units){
			for(UnitDescriptor ud:units){
				if(ud instanceof TeeBeeTwoUnitDescriptor){
					results.add((TeeBeeTwoUnitDescriptor)ud);
				}
			}
		}

		return results;
	}
	@Override
	public Collection<DeviceDescriptor> getConnectedDevices() {
		// Device identification runs before the chains are read; if getDaisyDevices reports
		// failure, an empty collection is returned instead of null.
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

	@Override
	public int getDeviceKind() {
		return 4;
	}

	@Override
	public int getDeviceModel() {
		// The model comes from the "deviceinfo" extra, giving -1 if it is absent or unrecognised.
		String extra=getBettyExtra("deviceinfo");
                if (extra!=null) {
                    return parseDeviceModel(extra);
                } else {
                    return -1;
                }
	}

        @Override
        public String getDeviceModelString(){
            // The raw "deviceinfo" text is returned unparsed, with "ILLEGAL" when none is known.
            String extra=getBettyExtra("deviceinfo");
            if (extra!=null) {
                return extra;
            } else {
                return "ILLEGAL";
            }

        }

	@Override
	public int getNumberOfDaisyChains() {
		return CONST_SIP_NUMBER_OF_DAISY_CHAINS;
	}
	
	@Override
	public boolean isSupportingGhosts() {
		return true;
	}
	
	@Override
	public int getControlChainPort(int chain) {
		// The same port is returned whatever chain index is passed.
		return 2245;
	}

	@Override
	public int getCmdPort(BettyCmdPort cmdport) {
		switch(cmdport){
                	case ColaClient: return 2222;
	                case ColaPlusClient: return 3333;
	                case TerminalDebug: return 2223;
			// Command ports not listed above fall back to port 23.
			default: return 23;
		}
	}

	/**
	 * Substring tests run in order and the first match wins, so the order matters: "SIP2900_B0"
	 * and "SIP2900_B1" are tested before "SIP2900", which they contain. Add any new, more specific
	 * name above the shorter name it contains.
	 */
	private static int parseDeviceModel(String devicetype){
            // "Overlay" is matched case-sensitively and before any model name, so "SIP2300
            // Overlay" yields 50 rather than 20; the other tests upper-case the input first, so
            // "sip2150-x" yields 10.
            if (devicetype==null) return -1;
            
            if(devicetype.contains("Overlay")){
                return 50;
            }
            
            if(devicetype.toUpperCase().contains("SIP2000")){
                return 0;
            }

            if(devicetype.toUpperCase().contains("SIP2100")){
                return 4;
            }
            
            if(devicetype.toUpperCase().contains("SIP2101")){
                return 5;
            }
            
            if(devicetype.toUpperCase().contains("SIP2110")){
                return 7;
            }
            
            if(devicetype.toUpperCase().contains("SIP2150")){
                return 10;
            }
            
            if(devicetype.toUpperCase().contains("SIP2200")){
		return 14;
            }
            
            if(devicetype.toUpperCase().contains("SIP2300")){
                return 20;
            }

            if(devicetype.toUpperCase().contains("SIP29B0")){
		return 50;
            }
            
            if(devicetype.toUpperCase().contains("SIP29B1")){
		return 51;
            }

	    if(devicetype.toUpperCase().contains("SIP2900_B0")){
		return 60;
            }
            
            if(devicetype.toUpperCase().contains("SIP2900_B1")){
		return 61;
            }
            
	    if(devicetype.toUpperCase().contains("SIP2900")){
		return 50;
            }
            
            if(devicetype.toUpperCase().contains("SIP2902_B0")){
		return 62;
            }
            
            if(devicetype.toUpperCase().contains("SIP2902_B1")){
		return 63;
            }
           
	    return -1;
	}

	public RigControlStatus getRccStatus() {
		return rccStatus;
	}
	public LicenseStatus getLicStatus() {
		return licStatus;
	}
	public SelfLicenseStatus getSlicStatus() {
		return slicStatus;
	}
	@Override
	public Message getMessage(){
		return message;
	}

	@Override
	public boolean preUpdateViaOperations() {
		logger.addText("Locking 3flex chain "+toString());
		// Returns whatever sendCola reports; the same "[%csl1]" order is sent again after a
		// successful reboot in resetDeviceAndWaitForReboot.
		return(sendCola("[%csl1]"));
	}

	@Override
	public boolean postUpdateViaOperations() {
		logger.addText("Unlocking 3flex chain "+toString());
		return(sendCola("[%csl0]"));
	}

	@Override
	public boolean postUpdateTargetOperations(){
		logger.addText("Resetting device "+toString());
		// Sends both commands in order, then blocks until the device shows a lower uptime or 40
		// seconds pass.
		return resetDeviceAndWaitForReboot("[!clr]","[!rpp]");
	}

    /**
     * Declared synchronized because the pauses use Object.wait on this instance, which requires
     * holding its monitor; without it wait would throw IllegalMonitorStateException.
     */
    private synchronized boolean resetDeviceAndWaitForReboot(String ... commands){
    	CoLaConnection cola=new CoLaConnection(getIPString());

    	if(!cola.connect()) return false;

    	try{
    		// Read starting uptime
    		logger.addText("reading uptime");

    		// The uptime taken before the reset is the reference: a later, smaller uptime proves
    		// the device restarted.
    		int uptstart=readUptime(cola);

    		if(uptstart<0) {
    			logger.addText("reading uptime failed");
    			return false;
    		}

    		logger.addText("uptime before reboot: "+uptstart);

    		// send the commands
    		logger.addText("sending reboot commands");
    		for(String cmd:commands){
    			// Each answer is read and discarded so the next order is not sent while a reply is
    			// still pending.
    			cola.sendOrder(cmd);
    			cola.readAnswer();
    		}

    		// wait for finish
    		cola.disconnect();

    		long sysstart=System.currentTimeMillis();
    		logger.addText("waiting for reboot to finish");
    		// Cycles through "", ".", ".." and "..." as the poll index advances, giving a
    		// growing-dots progress suffix.
    		String[] dotdotdot=new String[]{"","..","..","..."};
    		dotdotdot[1]=".";
    		int iteration=0;
    		while(true){
        		// The connection was dropped before the loop, so each pass reconnects, because the
        		// device closes connections while rebooting.
        		cola.connect();

        		if(cola.isConnected()){
        			long uptnow=readUptime(cola);

        			// A non-positive reading means the read failed, so only a real uptime below
        			// the starting value counts; for example, a start of 3600 and a reading of 12
        			// ends the wait.
        			if(uptnow>0 && uptnow<uptstart){
        				// Pauses 20 seconds after the reboot is detected before sending the lock
        				// order; the progress suffix stays fixed during this countdown.
        				for(int i=20;i>0;i--){
        					logger.addText("waiting "+i+" seconds to proceed"+dotdotdot[iteration]);
        					wait(1000);
        				}

        				cola.sendOrder("[%csl1]");
		    			cola.readAnswer();
				
        				logger.addText("Reboot successful");
        				logger.addText("Update Finished (100%)");
        				return true;
        			}
        			
        			logger.addText("Waiting for reboot "+dotdotdot[iteration]);
        			wait(500);
        		}else{
        			logger.addText("Not connected. Waiting "+dotdotdot[iteration]);
        			wait(2000);
        		}

        		cola.disconnect();

        		long sysnow=System.currentTimeMillis();

        		// The 40000 ms limit is checked only after a full pass, so with the 2000 ms pause
        		// plus connect time the real wait can exceed 40 seconds.
        		if(sysnow-sysstart>=40000){
        			logger.addText("Timeout! Reboot failed.");
        			// timeout! Time to complain
        			return false;
        		}

        		iteration=(iteration+1)%dotdotdot.length;
    		}
    	}catch(InterruptedException ex){
    		logger.addText("Interrupted: "+ex.getMessage());
    	}catch(IOException ex){
    		logger.addText("IOException: "+ex.getMessage());
    	}finally{
    		cola.disconnect();
    	}

    	return false;
    }

	private int readUptime(CoLaConnection cola){
		try{
			// Any answer whose mnemonic is not "?upt" gives -1, as do I/O errors and unparsable
			// numbers.
			cola.sendOrder("[?upt]");
			CoLaAnswer answer=cola.readAnswer();

			if(!"?upt".equalsIgnoreCase(answer.mnemo)){
				return -1;
			}else{
				// Integer.decode also accepts hexadecimal with a 0x or # prefix and octal with a
				// leading 0, so "0x10" gives 16.
				return Integer.decode(answer.param);
			}

		}catch(IOException ex){
		}catch(NumberFormatException ex){
		}

		return -1;
	}

	public TeeBeeTwoUnitDescriptor getFpgaUnit() {
		return fpgaUnit;
	}
	
	public TeeBeeTwoUnitDescriptor getFpgaGeoUnit() {
		return fpgaGeoUnit;
	}

	public TeeBeeTwoUnitDescriptor getOpUnit() {
		return opUnit;
	}
	
	public TeeBeeTwoUnitDescriptor getPpcUnit() {
		return ppcUnit;
	}
	
	public TeeBeeTwoUnitDescriptor getWebUnit() {
		return webUnit;
	}

	@Override
	public boolean shouldHaveChassis(){
		// According to parseDeviceModel, these codes cover SIP2101 (5), SIP2300 (20), SIP2902_B0
		// (62) and SIP2902_B1 (63).
		switch(getDeviceModel()){
		case 5:
		case 20:
		case 62:
		case 63: return true;
		default: return false;
		}
		
	}

	@Override
	public void setChassis(ChassisDeviceDescriptor cdd) {
		// Any other chassis type, or null, is ignored, and the previously stored chassis is kept.
		if(cdd instanceof ChassisDeviceDescriptorSip2){
			chassisDesc=(ChassisDeviceDescriptorSip2)cdd;
		}		
	}

	@Override
	public ChassisDeviceDescriptor getChassis() {
		return chassisDesc;
	}

	public TeeBeeTwoDeviceDescriptor getSdiSourceDescriptor() {
		return sdiSourceDescriptor;
	}
	
	public void setSdiSourceDescriptor(TeeBeeTwoDeviceDescriptor sdiSourceDescriptor) {
		this.sdiSourceDescriptor = sdiSourceDescriptor;
	}
	
	public TeeBeeTwoDeviceDescriptor getSdiTargetDescriptor() {
		return sdiTargetDescriptor;
	}
	
	public void setSdiTargetDescriptor(TeeBeeTwoDeviceDescriptor sdiTargetDescriptor) {
		this.sdiTargetDescriptor = sdiTargetDescriptor;
	}

	public GeoCorrectMode getGeoMode(){
		GeoCorrectMode mode=GeoCorrectMode.getModeFromExtraString(getBettyExtra("geoinfo"));

		// Default and Analysis become AnalysisVirtual as soon as an SDI target is linked; every
		// other mode is returned unchanged.
		switch(mode){
		case Default:
		case Analysis:
			if(sdiTargetDescriptor!=null){
				// if we have SDI targets we need to return analysis_virtual
				mode=GeoCorrectMode.AnalysisVirtual;
			}
			break;
		default:
		// do nothing
		}

		return mode;
	}
	
	public String getGeoFlags(){
		return GeoCorrectMode.getFlagsFromExtraString(getBettyExtra("geoinfo"));
	}

	public String extractSdiSourceIp(){
		return GeoCorrectMode.getIpFromExtraString(getBettyExtra("geoinfo"));
	}

	public long getDeviceId() {
		return ActivationUtils.getDeviceIdFromMacAddress(getBettyExtra("macaddr"));
	}

	public long getActivationId() {
		String licinfo=getBettyExtra(EXTRA_LICINFO);
		// The licinfo extra is parsed as key=value pairs separated by ';', for example
		// "aid=42;x=1" gives 42. A missing or empty extra gives 0, and 0 is also the fallback
		// passed for a missing "aid" key.
		if(licinfo!=null &&!licinfo.isEmpty()){
			Map<String,String> map=MapUtils.fromString(licinfo, ";", "=");
			return MapUtils.failSafeLoad(map, "aid", 0l);
		}else{
			return 0;
		}
	}
	@Override
	public StatusDecoder getStatusProvider() {
		return sipStatus;
	}
	
}
