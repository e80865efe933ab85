package com.j3d.comm.daisy.basics;

import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Managed subscription memory for multiple subscriptions.
 */
public class SubscriptionMemory {

	public static class SubscriberDescriptor {
		private L2Interpreter packetInterpreter;
		private Class packetClass;
		
		public SubscriberDescriptor(L2Interpreter i, Class c) {
			packetInterpreter = i;
			packetClass = c;
		}
		
		public boolean matches(Class queryPacketClass) {
			return packetClass.equals(queryPacketClass);
		}
		
		public boolean matches(L2Interpreter i) {
			return packetInterpreter.equals(i);
		}

        public L2Interpreter getInterpreter() {
            return packetInterpreter;
        }
	}
		
	/**
	 * All local subscribers for level 2 packets
	 */
	public List<SubscriberDescriptor> subscribers = Collections.synchronizedList(new ArrayList<SubscriberDescriptor>());

	/**
	 * All received packets are inserted into queue by the IO-reader thread,
	 * then taken from this queue by the subscription thread and distributed to
	 * the subscribers (using their incomingPacket() methods).
	 */
	public BlockingQueue<L1Packet> queue = new ArrayBlockingQueue<L1Packet>(42);
	
	/**
	 * The level 1 packet manager on which we perform subscriptions.
	 */
	public PacketManager pm;
	
	public SubscriptionMemory(PacketManager pManager) {
		pm = pManager;
	}
	
	/**
	 * The descriptor is added before the class is checked, so it stays registered even when this
	 * returns false.
	 */
	public boolean subscribe(L2Interpreter i, Class l2p) {
		SubscriberDescriptor sd;
		sd = new SubscriberDescriptor(i,l2p);
		subscribers.add(sd);
		try {
			// The class must have a public no-argument constructor; the instance is only built as
			// a test and not kept.
			l2p.getConstructor().newInstance();
			return true;
		} catch (Exception ex) {
			System.err.println("Cannot subscribe to class. Exception: "+ex.getMessage());
			return false;
		}
	}
	
	public void unsubscribe(L2Interpreter i) {
		// Works on a snapshot so entries can be removed from the shared list while looping.
		SubscriberDescriptor[] subCopy = new SubscriberDescriptor[subscribers.size()];
		subCopy = subscribers.toArray(subCopy);
		for(SubscriberDescriptor sd: subCopy) {
			if(sd.matches(i))
				subscribers.remove(sd);
		}
	}
	
	public void unsubscribe(L2Interpreter i, Class l2packet) {
		SubscriberDescriptor[] subCopy = new SubscriberDescriptor[subscribers.size()];
		subCopy = subscribers.toArray(subCopy);
		for(SubscriberDescriptor sd: subCopy) {
			if(sd.matches(i) && sd.matches(l2packet))
				subscribers.remove(sd);
		}
	}
}
