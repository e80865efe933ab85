/*
 * Keeps one process-wide map from interface name to NetInfo for the network interfaces that are
 * up, not virtual and carry an IPv4 address, and notifies Observers when the map or its selection
 * flags change. The single instance is created lazily through the holder class, and its
 * constructor scans the system interfaces. reloadInterfaces rescans, and setInterfaceList replaces
 * the whole map. Selection is the NetInfo.used flag: enableAllInterfaces and
 * setLoadedInterfaceList set it, and storeSettings writes the selected names into a settings map
 * of the same shape that setLoadedInterfaceList accepts.
 */
package com.j3d.comm.cmdPort.browser;

import com.j3d.comm.betty.browser.NetInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class NetInterfaceFinder extends Observable{


	/**
	 * Single get and put calls are synchronized; iterating its views needs a block synchronized on
	 * this map.
	 */
	private final Map<String,NetInfo> netInterfaces = Collections.synchronizedMap(new HashMap<String,NetInfo>());



    private NetInterfaceFinder(){
            loadInterfaceInformation();
    }



    private void loadInterfaceInformation(){
        try {
            // The map is emptied before rescanning, so interfaces that vanished or went down drop
            // out, and used flags set earlier are lost along with the old NetInfo objects.
            NetInterfaceFinder.this.netInterfaces.clear();
            synchronized(NetInterfaceFinder.this.netInterfaces){
            	NetInterfaceFinder.this.addNets(NetworkInterface.getNetworkInterfaces(), false);
            }
            setChanged();
            // Observers are notified only after a successful scan; if listing interfaces throws
            // SocketException, the map stays empty and no notification is sent.
            notifyObservers();
        }
        catch(SocketException se){
            System.err.println("\nSocketException @ method 'loadInterfaceInformation()'!!!\n");
        }
    }



    private void addNets(Enumeration<NetworkInterface> nets, boolean isSubnet){
        for (NetworkInterface netint : Collections.list(nets)){
            try {
            	// Virtual and down interfaces are skipped, and a SocketException from any query on
            	// one interface is swallowed, leaving that interface out without stopping the
            	// loop.
            	if (netint.isVirtual() || !netint.isUp()) continue;
                Enumeration<InetAddress> addresses = netint.getInetAddresses();
                while(addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if(address != null && address instanceof Inet4Address) {
                        String info = isSubnet ? "SubNet: " : "Net: ";
                        info += address.getHostAddress()+" ("+netint.getDisplayName()+")";
                        // Entries are keyed by interface name, so an interface with several IPv4
                        // addresses keeps only the NetInfo for the last one enumerated; IPv6
                        // addresses add nothing.
                        this.netInterfaces.put(netint.getName(), new NetInfo(netint, info, 0, false));
                    }
                }
                // The recursive scan of sub-interfaces sets isSubnet, which only changes the label
                // to "SubNet: ".
                addNets(netint.getSubInterfaces(), true);
            } catch (SocketException ex) {}
        }
    }


	public void enableAllInterfaces(){
		for(NetInfo net : this.netInterfaces.values()){
			if(net != null) net.used = true;
		}
		setChanged();
		notifyObservers();
	}


	public void storeSettings(Map<String,String> section){
		int counter = 0;
		// Only used interfaces are written, numbered in map iteration order: three selected names
		// give the keys "if00", "if01" and "if02".
		for (String name : this.netInterfaces.keySet()){
			if(this.netInterfaces.get(name).used){
	            section.put(String.format("if%02d", counter++), name);
            }
        }
    }


    public void reloadInterfaces(){
    	this.loadInterfaceInformation();
    }


    public void setInterfaceList(HashMap<String,NetInfo> newState){
        this.netInterfaces.clear();
        // putAll stores the same NetInfo references, so later changes to their used flags in
        // newState show up here too.
        this.netInterfaces.putAll(newState);

        setChanged();
        notifyObservers();
    }


    public void setLoadedInterfaceList(Map<String, String> iFaces){
    	if(iFaces == null) return;
        boolean noneSelected = true;

		// Interface names are read from the values, not the keys. A name missing from the current
		// map is ignored, and interfaces absent from iFaces keep whatever used flag they had.
		for(String ifaceName : iFaces.values()){
			if(this.netInterfaces.containsKey(ifaceName)){
				this.netInterfaces.get(ifaceName).used = true;
				noneSelected = false;
			}
			else{
				NetInfo tmp = this.netInterfaces.get(ifaceName);
				if(tmp != null) tmp.used = false;
			}
		}
		setChanged();
		notifyObservers();
	}




    public Map<String,NetInfo> getNetInterfaces(){
        // A read-only view: callers cannot add or remove entries, but it reflects later reloads,
        // and the NetInfo objects inside stay mutable.
        return Collections.unmodifiableMap(this.netInterfaces);
    }




    /**
     * Helper to get the first IPv4 InterfaceAddress for a given network-interface
     */
    public static InterfaceAddress getFirstInterfaceAddressV4(NetworkInterface netint){
    	// Returns null when the interface has no IPv4 address, so callers must check for it.
    	for (InterfaceAddress ifa : netint.getInterfaceAddresses()){
    		if(ifa.getAddress() instanceof Inet4Address){
    			return ifa;
    		}
    	}
    	return null;
    }




    /**
     * Helper to get the first IPv4 address for this network-interface
     */
    public static InetAddress getFirstAddressV4(NetworkInterface netint){
		// Also returns null when there is no IPv4 address; unlike the helper above, it gives the
		// bare address without the prefix length.
		Enumeration<InetAddress> addresses = netint.getInetAddresses();
		while(addresses.hasMoreElements()) {
			InetAddress address = addresses.nextElement();
			if(address instanceof Inet4Address) {
				return address;
			}
		}
		return null;
    }




    /**
     * The holder of the singleton-NetInterfaceFinder-instance
     */
    private static class NetInterfaceFinderHolder {
        private final static NetInterfaceFinder INSTANCE = new NetInterfaceFinder();
    }

    /**
     * @return The instance of this singleton-class
     */
    public static NetInterfaceFinder getInstance() {
        // The holder class is initialised on the first call, so the interface scan runs once at
        // that moment and every later call returns the same instance.
        return NetInterfaceFinderHolder.INSTANCE;
    }


}
