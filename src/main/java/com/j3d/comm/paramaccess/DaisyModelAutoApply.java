/*
 * Watches DaisyFieldMapModels for local value changes and writes them to the hardware from one
 * background thread. The model listener queues an ApplyJob while the worker runs; the worker takes
 * jobs from the queue, builds a parameter-set packet, records the job in pending under the model's
 * first register address and sends the packet, keeping to a byte budget per time window. The
 * subscribed L2 interpreter finishes a pending job when a matching response arrives, and a
 * periodic scan either re-queues jobs that timed out or gives up on them. A job locks its model's
 * registers when first started and unlocks them when finished; call start() before changes can be
 * queued.
 */
package com.j3d.comm.paramaccess;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.comm.paramaccess.locker.DaisyParameterLocker;
import com.j3d.comm.paramaccess.locker.DaisyRegisterAddress;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DaisyModelAutoApply {
    
    private void dbg(String text) {
        System.err.println(text);
    }

    // TODO: make configurable
    private final int MAX_BYTES_PER_ITERATION = 50;
    /**
     * Length of one throttle window; the queue poll waits twice this long.
     */
    private final int MSECS_PER_ITERATION = 50;
    /**
     * Milliseconds a sent job may wait for its response before it counts as timed out.
     */
    private final int JOB_FINISH_TIMEOUT = 2000;
    private final int JOB_CHECK_TIMEOUT = 200;
    /**
     * isFailed compares iterations > 3, so a job is sent up to four times: sends 1 to 3 time out
     * and are re-queued, and after the fourth times out it is finished.
     */
    private final int JOB_MAX_RETRIES = 3;

    private PacketManager packetManager;
    private DaisyParameterLocker paramLocker;

    /**
     * Jobs waiting to be sent; filled by the listener and the timeout scan, drained by the worker.
     */
    private final LinkedBlockingQueue<ApplyJob> changes = new LinkedBlockingQueue();
    /**
     * Jobs sent and awaiting a response, keyed by their model's first register address; all access
     * goes through synchronized(pending).
     */
    private final Map<DaisyRegisterAddress, ApplyJob> pending = new HashMap();
    
    /**
     * Guards workerThread and changes to the stop flag, so a queued change cannot slip in while
     * stop() runs.
     */
    private final Object workerLock = new Object();
    private Thread workerThread;
    private final WorkerRunnable workerRunnable = new WorkerRunnable();

    public void start() {
        synchronized (workerLock) {
            if (workerThread != null) {
                System.err.println(DaisyModelAutoApply.class.getName() + ": already started");
                return;
            }
            // Clearing the flag lets the same runnable be restarted after an earlier stop().
            workerRunnable.stop = false;
            workerThread = new Thread(workerRunnable, "DaisyAutoApply");
            workerThread.start();
        } // sync
    }
    public void stop() {
        synchronized (workerLock) {
            if (workerThread == null) {
                System.err.println(DaisyModelAutoApply.class.getName() + ": already stopped");
                return;
            }
            workerRunnable.stop = true;
            // The interrupt wakes a blocking poll or sleep so the loop sees the flag promptly; the
            // loop then runs cleanupPending.
            workerThread.interrupt();
            workerThread = null;
        } // sync        
    }     
    
    public PacketManager getPacketManager() {
        return packetManager;
    }
    
    /**
     * The interpreter is unsubscribed from the old manager before the swap, so it stays subscribed
     * to at most one manager.
     */
    public synchronized void setPacketManager(PacketManager packetManager) {
        unregister();
        this.packetManager = packetManager;
        register();
    }
    
    private void unregister() {
        if (packetManager != null)
            packetManager.subscriptionMemory.unsubscribe(l2interpreter);        
    }
    private void register() {
        if (packetManager != null)
            packetManager.subscriptionMemory.subscribe(
                    l2interpreter,
                    L2ParamResponsePacket.class);
    }
    
        
    public DaisyParameterLocker getParamLocker() {
        return paramLocker;
    }
    
    public void setParamLocker(DaisyParameterLocker paramLocker) {
        this.paramLocker = paramLocker;
    }       
    
    /**
     * Only attaches the listener; nothing is queued until the model reports a change.
     */
    public void add(DaisyFieldMapModel model) {
        model.addListener(modelListener);
    }    
    
    /**
     * This is called by the ModelListener to add a new FieldMapModel to the
     * change cue. The worker will later pick it and apply to the hardware.
     */
    private void addToChangeList(DaisyFieldMapModel model) {        
        synchronized(workerLock) {
            // Changes made while the worker is stopped are dropped, not kept for a later start.
            if (workerThread == null || workerRunnable.stop) {
                return; 
            } else {
                changes.offer(new ApplyJob(model));
            }                
        } // sync 
    }
    
    /**
     * The modellistener is called for any parameter change in the model. Other
     * components will pull the value from the model as usual. This will simply
     * enqueue an apply job.
     */
    private final ModelListener modelListener = new ModelListener() {
        @Override
        public void valueChanged(Model source, boolean updated) {
            // Notifications flagged as updated are ignored; only those with updated false queue a
            // job.
            if (updated)
                return ;
            if (source instanceof DaisyFieldMapModel)
                addToChangeList((DaisyFieldMapModel)source);
        }
    };    
    
    private L2Interpreter l2interpreter = new L2Interpreter() {
        @Override
        public void incomingPacket(L1Packet l1packet) {
            if (!(l1packet.payload instanceof L2ParamResponsePacket))
                return;
            
            L2ParamResponsePacket l2packet = (L2ParamResponsePacket)l1packet.payload;
            
            // The key must equal the model's getFirstAddress(), matched via DaisyRegisterAddress
            // equals/hashCode; responses for other addresses leave pending untouched.
            DaisyRegisterAddress addr = new DaisyRegisterAddress(
                    l1packet.senderAddress,
                    l2packet.getPage(),
                    l2packet.getAddress(0));
            
            synchronized (pending) {
                ApplyJob job = pending.get(addr);
                if (job != null) {
                    dbg("Success: " + addr);
                    job.finish();
                    pending.remove(addr);
                }
            }
        }
    }; 

    /**
     * Runs once the worker loop ends and releases the register locks of every job still awaiting a
     * response.
     */
    private void cleanupPending() {
        synchronized(pending) {
            for(ApplyJob job : pending.values())
                job.finish();
            pending.clear();
        }
    }   
    
    private void checkPendingForTimeout() {
        synchronized(pending) {
            Iterator<Map.Entry<DaisyRegisterAddress, ApplyJob>> iter = 
                    pending.entrySet().iterator();
            while (iter.hasNext()) {            
                Map.Entry<DaisyRegisterAddress, ApplyJob> entry = iter.next();
                ApplyJob job = entry.getValue();
                
                if (job.isTimedOut(JOB_FINISH_TIMEOUT)) {
                        
                    DaisyRegisterAddress addr = entry.getKey();
                    // The entry is removed through the iterator to avoid a
                    // ConcurrentModificationException; a re-queued job finds no pending entry and
                    // is started again, raising its count.
                    iter.remove();
                    
                    // If job not too many times failed then retry
                    if (!job.isFailed(JOB_MAX_RETRIES)) {
                        dbg("Retry: " + addr);
                        changes.add(job);
                    } else {
                        dbg("Failed " + addr);
                        job.finish();
                    }                    
                }
            }
        }
    }    
    
    private class WorkerRunnable implements Runnable {
        boolean stop = false;

        @Override
        public void run() {
            
            long lastSent = 0;
            long lastChecked = 0;
            
            // The worker thread now loops over the modified FieldMapModels and
            // applies the changes to the hardware via the PacketManager.
           
            long lastIteration = 0;
            // Bytes sent in the current throttle window.
            int sentBytes = 0;
            
            while(!stop) {
                try {
                    
                    // Example: with 20-byte packets, sends at 0, 20 and 40 bytes pass this check,
                    // reaching 60, so three packets go out per window.
                    if (sentBytes < MAX_BYTES_PER_ITERATION) {
                        ApplyJob job = changes.poll(MSECS_PER_ITERATION * 2, TimeUnit.MILLISECONDS);
                        if (job != null) {
                            try {
                                // While disconnected, a job never sent is dropped; a retried job
                                // is finished so its locks are released.
                                if (packetManager != null && packetManager.isConnected()) {

                                    L1Packet pkt = job.model.createParamSetPacket();
                                    DaisyRegisterAddress addr = job.model.getFirstAddress();

                                    // pkt and addr are null when the model covers no registers.
                                    if (pkt != null && addr != null) {

                                        synchronized(pending) {
                                            ApplyJob prevjob = pending.get(addr);
                                            // A job already pending for the same first address
                                            // gets its timer reset and count set back to 1; the
                                            // new job is not stored, but its packet with the
                                            // current values is still sent.
                                            if (prevjob != null) {                                            
                                                dbg("Restart: " + addr);
                                                prevjob.restart();
                                            } else {                                            
                                                dbg("Start: " + addr);
                                                pending.put(addr, job);
                                                job.start();
                                            }
                                        }

                                        packetManager.sendPacket(pkt);
                                        sentBytes += pkt.getLength();                              
                                        lastSent = System.currentTimeMillis();                                                                
                                    }                                
                                } else if (job.iterations > 0) {
                                    job.finish();
                                }
                            } catch (IOException ex) {
                                System.err.println("IO Exception during packet send");
                            }
                        }
                    }
                    
                    long now = System.currentTimeMillis();
                    
                    // Timeouts are scanned at most once per 200 ms, also when the queue is idle.
                    if (now - lastChecked > JOB_CHECK_TIMEOUT) {
                        checkPendingForTimeout();
                        lastChecked = now;
                    }
                    
                    if (now - lastIteration > MSECS_PER_ITERATION) {
                        sentBytes = 0;
                        lastIteration = now;
                    } else if (sentBytes >= MAX_BYTES_PER_ITERATION) {
                        // Example: window started at 1000 ms, now 1030 ms and budget used, so the
                        // thread sleeps 20 ms until the next window.
                        Thread.sleep(MSECS_PER_ITERATION - (now - lastIteration));
                    }                    
                    
                } catch (InterruptedException ex) { }
            }
                        
            cleanupPending();
        }
    }
    
    /**
     * Tracks one model write: how often it was sent and when it was last sent.
     */
    private class ApplyJob {
        public final DaisyFieldMapModel model;                
        private long startTime;
        private int iterations;

        public ApplyJob(DaisyFieldMapModel model) {
            this.model = model;
            this.startTime = 0;            
            this.iterations = 0;
        }

        public boolean isTimedOut(long timeout) {
            // A job never started never times out.
            return iterations > 0 && System.currentTimeMillis() - startTime > timeout;
        }
        
        public boolean isFailed(int maxiterations) {
            return iterations > maxiterations;
        }
        
        public void start() {            
            startTime = System.currentTimeMillis();
            // Locks are taken only on the first start, so each job holds one lock count however
            // often it is retried, matched by the single unlock in finish.
            if (iterations == 0)
                model.lock(paramLocker);
            iterations++;            
        }

        public void restart() {
            startTime = System.currentTimeMillis();            
            if (iterations == 0)
                model.lock(paramLocker);
            iterations = 1;
        }

        public void finish() {
            model.unlock(paramLocker);
        }        
    }
}
