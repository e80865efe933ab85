package com.j3d.comm.paramaccess;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.comm.daisy.level2.L2ParamSetPacket;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.AbstractKey;

import java.io.IOException;
import java.util.Collections;
import java.util.Queue;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("FieldMayBeFinal")
public class ParameterAutoApply
{
    /**
     * Also used as the initial delay of the timer.
     */
    private static final long APPLY_PERIOD = 50; ///< default apply period in milliseconds
    private PacketManager packetManager;
    
    private SortedSet<ParameterAutoApplyEntry> entries; ///< sorted collection of entries to apply

    private Timer applyTimer;
    private ApplyTask applyTask;
    private long applyPeriod; ///< period in milliseconds
    private boolean running;

    /**
     * Default constructor.
     * Initializes packetManager and entries.
     * Entries will be a synchronized sorted thread safe set.
     * apply period is set automatically to 50ms.
     * @param packetManager The packetmanager to use for sending data
     */
    public ParameterAutoApply(PacketManager packetManager)
    {
        // The synchronized wrapper guards single calls only; ApplyUpload copies the set with
        // toArray before walking it.
        this(packetManager, Collections.synchronizedSortedSet(new TreeSet<ParameterAutoApplyEntry>()));
    }
       
    /**
     * Specific empty constructor.
     * Initializes packetManager and entries.
     * Threadsafe collection of entries type is determined by implementation of sortedset param.
     * apply period is set automatically to 50ms.
     * @see java.util.SortedSet
     * @param packetManager The packetmanager to use for sending data
     * @param entries Collection of entries that will be checked on apply intervals
     */
    public ParameterAutoApply(PacketManager packetManager, SortedSet<ParameterAutoApplyEntry>entries)
    {
        this.packetManager = packetManager;
        this.entries = entries;
        this.applyTimer = null;
        this.applyTask = null;
        this.applyPeriod = APPLY_PERIOD;
        this.running = false;
    }
    
    /**
     * Starts apply period
     */
    public void start()
    {
        if (isRunning())
           return;
        applyTask = new ApplyTask(getPacketManager(), getEntries());
        applyTimer = new Timer("AutoApplier");
        // Fixed-delay schedule: each run starts APPLY_PERIOD ms after the previous one has
        // finished, so a blocked upload delays later runs instead of overlapping them.
        applyTimer.schedule(applyTask, getApplyPeriod(), getApplyPeriod());
        // Subscribed after scheduling, so the first run, after one period, normally already
        // receives responses.
        getPacketManager().subscriptionMemory.subscribe(applyTask.getApplyUpload(), L2ParamResponsePacket.class);
        running = true;
    }
    
    /**
     * Stops apply period
     */
    public void stop()
    {
        if (isRunning())
        {
            // A cancelled TimerTask cannot be scheduled again, so start creates a new task and
            // timer each time.
            applyTask.cancel();
            applyTimer.purge();
            getPacketManager().subscriptionMemory.unsubscribe(applyTask.getApplyUpload());
            applyTask = null;
            applyTimer.cancel();
            applyTimer = null;
        }
        // Running is cleared even when not running, so calling stop twice does nothing more.
        running = false;
    }
    
    /**
     * Adds a new entry to be checked and sent on auto apply
     * @return if the entry was added
     * @param entry The entry to be added
     */
    public boolean addEntry(ParameterAutoApplyEntry entry)
    {
        return entries.add(entry);
    }
    
    /**
     * Adds all entries from a DaisyFieldMap to auto apply pool.
     * Only entries defined as DefaultApplyKeys will be added.
     * @see com.j3d.comm.paramaccess.DaisyFieldMap#getDefaultApplyKeys()
     * @param map The DaisyFieldMap that will be added
     */
    public void addAll(DaisyFieldMap map)
    {
        for (AbstractKey abs_key : map.getDefaultApplyKeys())
        {
            ParameterAutoApplyEntry entry = new ParameterAutoApplyEntry(map, abs_key);
            addEntry(entry);
        }
    }
    
    /**
     * Removes an entry from auto apply pool
     * @return if the entry was removed
     * @param entry The entry that will be removed
     */
    public boolean removeEntry(ParameterAutoApplyEntry entry)
    {
        return entries.remove(entry);
    }
    
    /**
     * Determines if the entries list is empty
     * @return entries.isEmpty()
     */
    public boolean isEmpty()
    {
        return entries.isEmpty();
    }
    
    public PacketManager getPacketManager()
    {
        return packetManager;
    }
    
    public void setPacketManager(PacketManager packetManager)
    {
        this.packetManager = packetManager;
    }
    
    public SortedSet<ParameterAutoApplyEntry> getEntries()
    {
        return entries;
    }
    
    public void setEntries(SortedSet<ParameterAutoApplyEntry> entries)
    {
        this.entries = entries;
    }

    public long getApplyPeriod()
    {
        return applyPeriod;
    }

    public void setApplyPeriod(long applyPeriod)
    {
        boolean wasRunning = isRunning();
        // A Timer period cannot be changed after scheduling, so the timer is restarted with the
        // new value.
        if (isRunning())
            stop();
        this.applyPeriod = applyPeriod;
        if (wasRunning)
            start();
    }
    
    /**
     * Enables/Disables auto apply task
     * @param enable Set to true if task shall be active
     */
    public void setEnable(boolean enable)
    {
        // Before start or after stop there is no task, so the flag is dropped and isEnable reports
        // false.
        if (applyTask != null)
            applyTask.setEnable(enable);
    }
    /**
     * Gets information on if the auto apply task is enabled
     * @return Enabled state
     */
    public boolean isEnable()
    {
        if (applyTask != null)
            return applyTask.isEnable();
        return false;
    }
    
    public boolean isRunning()
    {
        return running;
    }
    
    private class ApplyTask extends TimerTask
    {
        private ApplyUpload applyUpload;
        private boolean enable;
        
        public ApplyTask(PacketManager packetManager, SortedSet<ParameterAutoApplyEntry> entries)
        {
            this.applyUpload = new ApplyUpload(packetManager, entries);
            enable = true;
        }
        
        public ApplyUpload getApplyUpload()
        {
            return applyUpload;
        }
        
        public void setEnable(boolean enable)
        {
            this.enable = enable;
        }
        
        public boolean isEnable()
        {
            return enable;
        }
        
        @Override
        public void run()
        {
            // Ticks are skipped while disconnected, so no IOException is raised for each timer
            // period.
            if (!applyUpload.getPacketManager().isConnected() || !isEnable())
                return;
            try
            {
                applyUpload.applyChanged();
            }
            catch (IOException ex)
            {
                System.err.println("ApplyTask: AutoApply failed!");
                Logger.getLogger(ParameterAutoApply.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    private final class ApplyUpload extends ParameterTransfer implements L2Interpreter
    {  
        private boolean expectingPacket = false;
        private boolean verifyError = false;
        private int currentIndex = 0; ///< current index into the entries array
        private SortedSet<ParameterAutoApplyEntry> entries;
        
        public ApplyUpload(PacketManager packetManager, SortedSet<ParameterAutoApplyEntry> entries)
        {
            this(packetManager, entries, 0);
        }

        public ApplyUpload(PacketManager packetManager, SortedSet<ParameterAutoApplyEntry> entries, int addressOffset)
        {
            this.entries = entries;
            setPacketManager(packetManager);
            setAddressOffset(addressOffset);
        }

        public synchronized void applyChanged() throws IOException
        {
            Queue<Integer> changed = new LinkedBlockingQueue<Integer>();

            // collect up to 16 changed parameters of the current field map
            Object[] applyEntries = entries.toArray();
            if (applyEntries.length == 0)
                return;
            // The index is kept modulo the current length because entries may be removed between
            // ticks.
            currentIndex = currentIndex % applyEntries.length;
            ParameterAutoApplyEntry entry = (ParameterAutoApplyEntry)applyEntries[currentIndex];
            DaisyFieldMap currentMap = entry.getDaisyFieldMap();
            if (null == currentMap)
                return;
            int numChecked = 0;
            int numChanged = 0;
            int maxChecked = applyEntries.length;
            // Only one field map is handled per tick: the walk stops at the first entry of another
            // map, after 16 changes, or after one full round.
            while ((numChanged < 16) && (numChecked < maxChecked) && entry.getDaisyFieldMap().equals(currentMap))
            {
                if (currentMap.isValid() && currentMap.isChanged(entry.getAbstractKey()))
                {
                    // The field offset is in bytes; shifting it right by one gives the register
                    // index, e.g. offset 10 gives register 5.
                    changed.add(entry.getOffset() >> 1);
                    numChanged++;
                }
                currentIndex = (currentIndex + 1) % applyEntries.length;
                entry = (ParameterAutoApplyEntry)applyEntries[currentIndex];
                numChecked++;
            }
            if (!changed.isEmpty())
            {
                setTarget(currentMap);
                actualUploadChanged(changed);
            }
        }

        private synchronized void actualUploadChanged(Queue<Integer> changed)
                throws IOException
        {
            L1Packet l1pkt = createLevel1Packet();
            while (changed.size() > 0)
            {
                // A set packet carries at most 16 values; one tick collects at most 16, so
                // normally only one packet is sent.
                int num = Math.min(changed.size(), 16);
                L2ParamSetPacket l2pkt = createLevel2SetPacket(num);
                l1pkt.payload = l2pkt;

                for (int i = 0; i < num; i++)
                {
                    int pos = changed.remove().intValue();
                    int val = getTarget().get16(pos);
                    // The offset is added only to the sent address; the local read at pos stays
                    // without offset.
                    l2pkt.setAddress(i, pos + getAddressOffset());
                    l2pkt.setValue(i, val);
                }
                conditionalSend(l1pkt);
            }
        }

        private synchronized void conditionalSend(L1Packet l1packet) throws IOException
        {
            // The flags are reset before sending so that a response to an earlier packet cannot
            // count as this one.
            expectingPacket = true;
            verifyError = false;

            getPacketManager().sendPacket(l1packet);

            // Timeout: 1.0s
            try { wait(1000); } catch (InterruptedException ex) { }

            if (true == expectingPacket)
                throw new IOException("Error while trying to upload: No response.");

            if (true == verifyError)
                throw new IOException("Error while trying to upload: Verify error.");
        }

        @Override
        public void incomingPacket(L1Packet l1packet)
        {
            if (l1packet.payload instanceof L2ParamResponsePacket)
            {
                L2ParamResponsePacket l2packet = (L2ParamResponsePacket) l1packet.payload;

                if (expectingPacket && (getTarget() != null) && (l2packet.getPage() == getTarget().getPage())
                        && l1packet.senderAddress.equals(getTarget().getAddress()))
                {
                    // let the fun begin: process the packet's data...
                    for (int i = 0; i < l2packet.getNumParams(); i++)
                    {
                        // The offset is removed so the echoed value is written back to the local
                        // register it came from.
                        int adr = l2packet.getAddress(i) - getAddressOffset();
                        int data = l2packet.getValue(i);

                        getTarget().set16(adr, data, AbstractFieldMap.FieldSetMode.BOTH);
                    }

                    // Cleared before the notify so the woken sender sees the response.
                    expectingPacket = false;
                    synchronized (this)
                    {
                        notify();
                    }
                }
            }
        }
    }
}
