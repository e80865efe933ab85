package com.j3d.comm.daisy.chain;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.impl.EmptyMessage;
import com.j3d.generics.utils.logger.TextLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A device on a daisy chain, holding the units it consists of.
 * It is reached either directly via serial line or via a Betty device.
 */
public class DaisyDeviceDescriptor extends DeviceDescriptor {
	
	private BettyDeviceDescriptor connectedToBettyDevice;
	private PacketManager packetManager;
	private DaisyDeviceChain chain;
	
	/**
	 * form via a Betty file-browser result entry
	 * @param log the logger
	 * @param contactViaBettyDevice device via what we are connected
	 */
	public DaisyDeviceDescriptor(TextLogger log, DaisyDeviceChain chain, BettyDeviceDescriptor contactViaBettyDevice){
		super(log);
		this.connectedToBettyDevice=contactViaBettyDevice;
		this.packetManager=null;
		this.chain=chain;
	}
	
	
	/**
	 * form via serial line
	 * @param log the logger
	 * @param packetManager the manager of our serial line connection
	 */
	public DaisyDeviceDescriptor(TextLogger log, DaisyDeviceChain chain, PacketManager packetManager){
		super(log);
		this.connectedToBettyDevice=null;
		this.packetManager=packetManager;
		this.chain=chain;
	}

	/** is this device connected directly (serial) rather than via BETTY */  
	public boolean isDirectlyConnected(){
		return connectedToBettyDevice==null;
	}
	
	/** get the file-browser entry via what we are connected */
	public DeviceDescriptor getViaDevice(){
		return connectedToBettyDevice;
	}
	
	/**
	 * the chain part of the first unit's daisy address, 0 if there are no units
	 */
	public int getChainNumber(){
		if(null!=units && units.size()>0){
			DaisyUnitDescriptor desc=(DaisyUnitDescriptor) units.get(0);
			return desc.getDaisyAddress().getChainPart();}
		else{
			return 0;
		}
	}
		
	/**
	 * @return if found REACH screen unit, null if not
	 */
	public ReachScreenUnitDescriptor findReachScreen(){
		synchronized(units){
			for(Iterator<UnitDescriptor> iterator=units.iterator(); iterator.hasNext();){
				UnitDescriptor dud=iterator.next();
				if(dud instanceof ReachScreenUnitDescriptor){
					return (ReachScreenUnitDescriptor)dud;
				}
			}
			return null;
		}
	}

	/**
	 * @return if found REACH firmware unit, null if not
	 */
	public ReachFirmwareUnitDescriptor findReachFirmware(){
		synchronized(units){
			for(Iterator<UnitDescriptor> iterator=units.iterator(); iterator.hasNext();){
				UnitDescriptor dud=iterator.next();
				if(dud instanceof ReachFirmwareUnitDescriptor){
					return (ReachFirmwareUnitDescriptor)dud;
				}
			}
			return null;
		}
	}

	
	/**
	 * find unit by its' local part of daisy-address
	 * @return if found Unit, null if not
	 */
	public DaisyUnitDescriptor findUnit(int localAddress){
		// Chain and global parts come from the first daisy unit. With no units, DaisyAddress()
		// defaults are used and nothing will be found.
		return findUnit(new DaisyAddress(getChainDaisyAddressPart(), getGlobalDaisyAddressPart(), localAddress));
	}
	
	/**
	 * 	find unit by its' daisy-address
	 * @return if found Unit, null if not
	 */
	public DaisyUnitDescriptor findUnit(DaisyAddress addr){
		// CONST_TMPL matches any DaisyUnitDescriptor subclass, so a reach unit sharing the address
		// may be returned here.
		return findUnit(addr, DaisyUnitDescriptor.CONST_TMPL);
	}
	
	/**
	 * find unit by its' daisy-address and certain unit class
	 * @param addr
	 * @param template
	 * @return if found Unit, null if not
	 */
	@SuppressWarnings("unchecked")
	public <T extends UnitDescriptor & DaisyAdressable> T findUnit(DaisyAddress addr, T template){
		synchronized(units){
			for (UnitDescriptor ud : units) {
				// The match is made on the template's runtime class, not on T, so the unchecked
				// cast below is consistent with the check.
				if(template.getClass().isInstance(ud) 
					&& ud instanceof DaisyAdressable){
					DaisyAdressable da = (DaisyAdressable) ud;
					if(da.getDaisyAddress().equals(addr)){
						return (T) ud;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * ensure that we have a unit of certain daisy address, if not, create new one,
	 * then apply the Betty extra values and return it
	 */
	public DaisyUnitDescriptor ensureDaisyUnitExists(DaisyAddress da, String fileVersion){
		// Extra values are applied on every call, whether the unit is new or already existed.
		DaisyUnitDescriptor dud = ensureDaisyUnitExists(da);
		dud.applyBettyExtraValues(da, fileVersion);
		return dud;
	}
	
	/**
	 * ensure that we have a unit of certain daisy address, if not, create new one,
	 * then apply the Betty extra values and return it
	 */
	public ReachFirmwareUnitDescriptor ensureReachFirmwareUnitExists(DaisyAddress da, String extraInfoValue){
		ReachFirmwareUnitDescriptor dud = ensureReachFirmwareUnitExists(da);
		dud.applyBettyExtraValues(da, extraInfoValue);
		return dud;
	}
	
	/**
	 * ensure that we have a unit of certain daisy address, if not, create new one,
	 * then apply the Betty extra values and return it
	 */
	public ReachScreenUnitDescriptor ensureReachScreenUnitExists(DaisyAddress da, String extraInfoValue){
		ReachScreenUnitDescriptor dud = ensureReachScreenUnitExists(da);
		dud.applyBettyExtraValues(da, extraInfoValue);
		return dud;
	}	

	
	/**
	 * add the given unit, replacing an existing one of the same type and daisy address, and return it
	 */
	@SuppressWarnings("unchecked")
	public <T extends UnitDescriptor & DaisyAdressable> T ensureUnitExists(T unit){
		// The unit itself serves as the type template, so only a unit of exactly this class (or a
		// subclass) at the same address is replaced; a plain DaisyUnitDescriptor at that address
		// stays.
		T old = (T) findUnit( ((DaisyAdressable)unit).getDaisyAddress(), unit);
		if(old!=null){
			units.remove(old);
		}
		addUnit(unit);
		((DaisyAdressable)unit).relocateTo(this);
		return unit;
	}
	
	/** ensure that we have a unit of certain daisy address, if not, set new one and return it */
	public DaisyUnitDescriptor ensureDaisyUnitExists(DaisyAddress addr){
		DaisyUnitDescriptor dud = findUnit(addr);
		if(dud==null){
			dud = new DaisyUnitDescriptor(logger, this, addr);
			addUnit(dud);
		}
		return dud;
	}

	/** ensure that we have a unit of certain daisy address, if not, set new one and return it */
	public ReachFirmwareUnitDescriptor ensureReachFirmwareUnitExists(DaisyAddress addr){
		ReachFirmwareUnitDescriptor dud = findUnit(addr, ReachFirmwareUnitDescriptor.CONST_TMPL);
		if(dud==null){
			dud = new ReachFirmwareUnitDescriptor(logger, this, addr);
			addUnit(dud);
		}
		return dud;
	}	
	/** ensure that we have a unit of certain daisy address, if not, set new one and return it */
	public ReachScreenUnitDescriptor ensureReachScreenUnitExists(DaisyAddress addr){
		ReachScreenUnitDescriptor dud = findUnit(addr, ReachScreenUnitDescriptor.CONST_TMPL);
		if(dud==null){
			dud = new ReachScreenUnitDescriptor(logger, this, addr);
			addUnit(dud);
		}
		return dud;
	}

	/** name and local address of a unit expected in the daisychain */
	private class UnitIdentifier{
		final String name;
		final int localAddr;
		public UnitIdentifier(String name, int localAddr){
			this.name=name;
			this.localAddr=localAddr;
		}
	}
	
	/** create ghost units corresponding to device names in daisychain */
	public void createGhosts(){
		DaisyUnitDescriptor mainUnit=findUnit(1);
		if(mainUnit==null){
			return;}
		List<UnitIdentifier> expectedUnits=new LinkedList<UnitIdentifier>();
		// Only local addresses 2 to 14 are scanned; address 1 is the main unit itself. An empty
		// name means no unit is expected at that address.
		for(int local=2; local<15; local++){
			String name=mainUnit.getCommonPage().getUnitName(local);
			if(!name.isEmpty()){
				expectedUnits.add(new UnitIdentifier(name, local));
			}
		}
		List<DaisyUnitDescriptor> oldGhosts=new LinkedList<DaisyUnitDescriptor>();
		for(DaisyUnitDescriptor unit: this.getDaisyUnits()){
			// Ghosts at local address 1 are never pruned here, because the main unit is the source
			// of the expected names and is handled separately.
			if(unit.isGhost() && unit.getDaisyAddress().getLocalPart()!=1){
				boolean found=false;
				String unitid=unit.getDeviceInfoString();
				for(UnitIdentifier refid: expectedUnits){
					// Names are matched case-insensitively against the unit's device info string,
					// the same rule getUnitAddressByName uses.
					if(refid.name.equalsIgnoreCase(unitid)){
						found=true;}}
				if(!found){
					oldGhosts.add(unit);}
			}
		}
		// Stale ghosts are collected first and removed afterwards, so the list returned by
		// getDaisyUnits is never changed while it is being iterated.
		this.units.removeAll(oldGhosts);
		for(UnitIdentifier id: expectedUnits){
			// Ghosts are created only where no unit exists yet, so a real unit at that local
			// address is never overwritten.
			if(null==this.findUnit(id.localAddr)){
				createGhostUnit(id.localAddr, id.name);
			}
		}
		// This must run after the ghosts are rebuilt, because it checks whether the unit at local
		// address 2 is a ghost.
		createReachGhosts();
	}
	
	/** create reach ghosts */
	private void createReachGhosts(){
		// Both reach units share the address of the unit at local address 2.
		DaisyAddress address=new DaisyAddress(getGlobalDaisyAddressPart(), 2);
		DaisyUnitDescriptor lcdUnit=this.findUnit(address);
		ReachScreenUnitDescriptor screen=findReachScreen();
		ReachFirmwareUnitDescriptor reachfirmware=findReachFirmware();
		// The reach units are kept only when kind 2, model 1 has a real (non-ghost) unit at local
		// address 2. Otherwise any existing reach units are removed.
		if(	getDeviceKind()==2
			&&
			getDeviceModel()==1
			&&
			lcdUnit!=null
			&&
			!lcdUnit.isGhost()){
			if(screen==null){
				screen=new ReachScreenUnitDescriptor(logger, this, address);
				this.addUnit(screen);
			}
			if(reachfirmware==null){
				reachfirmware=new ReachFirmwareUnitDescriptor(logger, this, address);
				this.addUnit(reachfirmware);
			}
		}else{ // not a reach - clean up:
			if(screen!=null){
				units.remove(screen);}
			if(reachfirmware!=null){
				units.remove(reachfirmware);}
		}
	}
	
	/** create ghost unit from local address and name */
	private void createGhostUnit(int localAddr, String name){
		DaisyUnitDescriptor unit=ensureDaisyUnitExists(
				new DaisyAddress(getChainDaisyAddressPart(), getGlobalDaisyAddressPart(), localAddr));
		unit.setDeviceInfo(name);
		unit.setDeviceKind(getDeviceKind());
		unit.setDeviceModel(getDeviceModel());
		unit.setGhost(true);
	}
	
	/** adds a unit, keeping the units sorted */
	private void addUnit(UnitDescriptor unit){
		// The add happens outside the lock while the sort happens inside it. Callers iterating
		// units under the lock can still meet a list that is growing.
		this.units.add(unit);
		synchronized(units){
			Collections.sort(this.units, unitComparator);
		}
	}
	
	/** daisy units first, ordered by local address; other units after them */
	private final static Comparator<UnitDescriptor> unitComparator=new Comparator<UnitDescriptor>(){
		
		public int compare(UnitDescriptor o1, UnitDescriptor o2) {
			
			boolean o1d=o1 instanceof DaisyUnitDescriptor;
			boolean o2d=o2 instanceof DaisyUnitDescriptor;
			
			// Non-daisy units compare as equal to one another. Collections.sort is stable, so they
			// keep their insertion order at the end of the list.
			if ((!o1d) && (!o2d)){ // neither is a daisy unit
				return 0;
			}
			if ((!o1d) && (o2d)){ // just o1 is not a daisy unit
				return 1;
			}
			if ((o1d) && (!o2d)){ // just o2 is not a daisy unit
				return -1;
			}
			// both are daisy units:
			DaisyUnitDescriptor d1=(DaisyUnitDescriptor) o1;
			DaisyUnitDescriptor d2=(DaisyUnitDescriptor) o2;			
			// Subtraction is safe only while local parts stay small; with values near the int
			// limits it would overflow and flip the order.
			return d1.getDaisyAddress().getLocalPart()-
					d2.getDaisyAddress().getLocalPart();
		}
	};

	@Override
	public String toString() {
		return getDeviceKey();
	}

	/** 
	 * @return the device, through what we are connected via IP network,
	 * or null, if we're connected directly
	 */
	public BettyDeviceDescriptor getBettyDevice(){
		return connectedToBettyDevice;
	}
	
	@Override
	public String getDeviceKey() {
		// Example: chain 0, global 3 gives "Daisy:0.3". Over Betty, the IP is prefixed, giving
		// "IP:<ip>->Daisy:0.3".
		String s="Daisy:"+getChainNumber()+"."+
			getGlobalDaisyAddressPart();
		if(this.connectedToBettyDevice!=null){
			s="IP:"+connectedToBettyDevice.getIPString()+"->"+s;
		}
		return s;
	}
	/**
	 * returns all known units on this device that are daisy-units
	 * @return
	 */
	public List<DaisyUnitDescriptor> getDaisyUnits(){
		List<DaisyUnitDescriptor> results=new LinkedList<DaisyUnitDescriptor>();
		synchronized(units){
			for(UnitDescriptor ud: units){
				if(ud instanceof DaisyUnitDescriptor){
					results.add((DaisyUnitDescriptor)ud);
				}
			}
		}
		return results;// use empty list not null to simplify life
	}

	/**
	 * @return the DaisyAddress of the main unit (local address 1), or an empty address if not found
	 */
	public DaisyAddress getMainUnitAddress(){
		DaisyUnitDescriptor unit=findUnit(1);
		if(unit!=null){
			return unit.getDaisyAddress();
		}else{
			return new DaisyAddress();
		}
	}
	/**
	 * @return the DaisyAddress of the first daisy unit, or an empty address if there is none
	 */
	public DaisyAddress getFirstUnitAddress(){
		// No lock is taken here, unlike the other iterations over units.
		for(UnitDescriptor unit: units){
			if(unit instanceof DaisyUnitDescriptor){
				//found a daisy unit
				return ((DaisyUnitDescriptor)unit).getDaisyAddress();
			}
		}
		return new DaisyAddress();
	}
	
	/**
	 * @return the global part of the first daisy unit's address
	 */
	public int getGlobalDaisyAddressPart(){
		// Because the units are sorted, the first daisy unit is the one with the lowest local
		// address.
		return getFirstUnitAddress().getGlobalPart();
	}

	/**
	 * @return the chain part of the first daisy unit's address
	 */
	public int getChainDaisyAddressPart(){
		return getFirstUnitAddress().getChainPart();
	}

	/** get my packet manager */
	public PacketManager getPacketManager(){
		return packetManager;
	}

	public DaisyDeviceChain getChain() {
		return chain;
	}
	
	@Override
	public String getConnectionKey() {
		if(this.isDirectlyConnected()){
			return "CKey:Serial";
		}
		return connectedToBettyDevice.getConnectionKey();
	}

	@Override
	public DeviceDescriptor getConnectionDevice() {
		if(this.isDirectlyConnected()){
			return this;
		}
		return connectedToBettyDevice;
	}

	@Override
	public String getConnectionString() {
		if(this.isDirectlyConnected()){
			return "Direct";
		}
		return connectedToBettyDevice.getConnectionString();
	}

	@Override
	public int getDeviceKind() {
		List<DaisyUnitDescriptor> daisyUnits = getDaisyUnits();
		// -1 means there are no daisy units, so getDeviceString reports an unknown kind.
		if(daisyUnits.isEmpty()){
			return -1;
		}
		return daisyUnits.get(0).getDeviceKind();
	}

	@Override
	public int getDeviceModel() {
		List<DaisyUnitDescriptor> daisyUnits = getDaisyUnits();
		if(daisyUnits.isEmpty()){
			return -1;
		}
		return daisyUnits.get(0).getDeviceModel();
	}
	
	@Override
	public String getDeviceModelString(){
		return DaisyDeviceUtils.getDeviceString(getDeviceKind(), getDeviceModel());
	}
	
	/** is this a generation 7 SPC (SPC-7000 or SPC-7100) */
	public boolean isGeneration7SPC(){
		List<DaisyUnitDescriptor> daisyUnits = getDaisyUnits();
		if(daisyUnits.isEmpty()){
			return false;
		}
		int model=daisyUnits.get(0).getDeviceModel();
		int kind=daisyUnits.get(0).getDeviceKind();
		// Kind 2 is SPC; models 1 and 2 map to SPC-7000 and SPC-7100 in getDeviceString.
		return kind==2 && (
				model==1 ||
				model==2 );
	}

	/** is there a unit in the daisy-chain with this name? */
	public boolean hasUnitByName(String name){
		return getUnitAddressByName(name)!=null;
	}

	/**
	 * which unit has this name?
	 * @return the address of the first matching unit, or null
	 */
	public DaisyAddress getUnitAddressByName(String name){
		// A null name never matches, and hasUnitByName returns false for it.
		if(name==null){
			return null;
		}
		List<DaisyUnitDescriptor> daisyUnits = getDaisyUnits();
		for(DaisyUnitDescriptor unit: daisyUnits){
			if(name.equalsIgnoreCase(unit.getDeviceInfoString())){
				return unit.getDaisyAddress();
			}
		}
		return null;
	}

	@Override
	public Message getMessage() {
		return new EmptyMessage();
	}

	@Override
	public String getSerialNumberString() {
		// getChainNumber reads units.get(0), which may be a non-daisy unit after sorting only if
		// no daisy units exist; in that case the cast fails.
		DaisyUnitDescriptor mainUnit=findUnit(new DaisyAddress(
			getChainNumber(), getGlobalDaisyAddressPart(), 1));
		if(null==mainUnit){
			return "unknown";}
		Integer sn=mainUnit.getSerialNumber();
		// Integer.toString is used here; a null serial number would throw.
		return sn.toString();
	}
	
	public void clear(){
		this.units.clear();
	}
	
	@Override
	public String getPrettyString(boolean showContext){
		StringBuilder sb=new StringBuilder();
		sb.append(this.getDeviceModelString());
		if(showContext){
			sb.append(": ");
			sb.append(this.getConnectionKey());
		}
		return sb.toString();
	}
}
