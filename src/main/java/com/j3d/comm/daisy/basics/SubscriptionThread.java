/*
 * Takes level 1 packets from the shared queue, replaces each payload with its identified level 2
 * form, skips it if that yields null, and hands it to every subscriber registered for that payload
 * class. cancel sets the flag and interrupts, so a blocked take ends the loop.
 */
package com.j3d.comm.daisy.basics;

import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Packet;

import java.util.List;

public class SubscriptionThread extends Thread {

	 private SubscriptionMemory subscriptionMemory; 
	 private boolean canceled;

	
	SubscriptionThread(SubscriptionMemory mem) {
	subscriptionMemory = mem;
	}
	
	public void cancel() {
		canceled = true;
		interrupt();
	}

	@Override
	public void run() {
		try {
			
			while(!canceled) {
				L1Packet l1packet = subscriptionMemory.queue.take();

				// identification of level 2 packet
				l1packet.payload = L2Packet.identify(l1packet.payload);

				// test if identification worked well .. 
				if (null == l1packet.payload) {
					continue;
				}
				
				
				// send incoming packet to all subscribers ..
				List<SubscriptionMemory.SubscriberDescriptor> subscribers = subscriptionMemory.subscribers;
				// Iterating a synchronized list needs its lock, so subscribe and unsubscribe wait
				// until this packet is dispatched.
				synchronized(subscribers){
					for(SubscriptionMemory.SubscriberDescriptor sd: subscribers) {
						if(sd.matches(l1packet.payload.getClass())) {
							// Catching Throwable keeps one failing subscriber from stopping
							// delivery or the thread.
							try {
								sd.getInterpreter().incomingPacket(l1packet);
							} catch(Throwable ex) {
								System.err.println("SubscriptionThread: incomingPacket failed:");
								System.err.println(ex.getClass().toString()+": "+ex.getMessage());
								ex.printStackTrace(System.err);
							}
						}
					}
				}
			}
		} catch(InterruptedException ex) {
			// cancellation
		} catch(Exception ex) {
			System.err.println("Unexpected exception causing subscription thread to quit: "+ex.getMessage());
		}
	}
	
	
	
}
