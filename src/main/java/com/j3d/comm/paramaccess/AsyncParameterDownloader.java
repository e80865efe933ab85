package com.j3d.comm.paramaccess;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.generics.utils.AbstractFieldMap;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Download functionality based on Level 2 Packets.
 * Each call to one of the 'download(...)' methods requests the registers,
 * waits for the target's responses and calls 'quitDownload()' when done.
 * Multi-threaded use is not supported!
 * @see com.j3d.comm.daisy.level2.L2Packet
 */
public class AsyncParameterDownloader extends ParameterTransfer
        implements L2Interpreter
{
    private final static int RETRY_COUNT = 3;
    private final static int PACKET_TIMEOUT = 30;

    private final List<Integer> expectedRegisters;
    private final Queue<Integer> requiredRegisters;

    private final Lock listLock = new ReentrantLock();

    private boolean downloading = false;
    private final boolean dbg = false;

    /**
     * Constructor. Target will be downloaded via packet_manager.
     * @param packet_manager
     * @param target
     */
    public AsyncParameterDownloader(PacketManager packet_manager, DaisyFieldMap target)
    {
        this(packet_manager, target, 0);
    }

    /**
     * Constructor. Target will be downloaded via packet_manager.
     * @param packet_manager
     * @param target
     * @param address_offset
     */
    public AsyncParameterDownloader(PacketManager packet_manager, DaisyFieldMap target,
            int address_offset)
    {
        setPacketManager(packet_manager);
        setTarget(target);
        setAddressOffset(address_offset);

        expectedRegisters = new LinkedList<Integer>();
        requiredRegisters = new LinkedBlockingQueue<Integer>();
    }


    /**
     * downloads all parameters from the target
     * @see com.j3d.comm.paramaccess.DaisyFieldMap
     * @throws java.lang.IllegalStateException If already downloading.
     * @throws java.lang.NullPointerException If target=null;
     * @throws java.io.IOException If target does not respond.
     */
    public void download() throws IllegalStateException, VerifyError, IOException
    {
        // The used size is counted in bytes and registers are 16 bits wide, so it is rounded up to
        // whole registers and turned into the last index; e.g. 7 bytes gives 4 registers, indices
        // 0..3, and 8 bytes also gives 0..3.
        int max = getTarget().getUsedSize();
        if ((max & 1) == 0)
            max= (max / 2) - 1;
        else
            max= ((max + 1) / 2) - 1;

        // Both bounds are shifted by the address offset, so the range is inclusive and already in
        // target address space.
        download(0+getAddressOffset(), max+getAddressOffset());
    }


    /**
     * Downloads selected parameters from the target.
     * @see com.j3d.comm.daisy.level2.L2Packet
     * @see com.j3d.comm.paramaccess.DaisyFieldMap
     * @param minAddr Start address.
     * @param maxAddr End address.
     * @throws java.lang.IllegalStateException If already downloading.
     * @throws java.lang.NullPointerException If target=null;
     * @throws java.io.IOException If target does not respond.
     */
    public void download(int minAddr, int maxAddr)
            throws IllegalStateException, VerifyError, IOException
    {
        // This must run before the queue is filled, because it clears both register lists.
        prepareDownload();

        // fill list of registers to read
        for (int i = minAddr; i <= maxAddr; i++)
        {
            requiredRegisters.add(i);
        }

        performDownload();
    }

    /**
     * Downloads selected parameters from the target.
     * Duplicates in addresses collection might be downloaded twice.
     * @param addresses
     * @throws IOException If target does not respond.
     */
    public void download(Collection<Integer> addresses)
            throws IOException
    {
        prepareDownload();

        // Duplicates are kept as they are; the first response removes only one matching entry from
        // expectedRegisters.
        requiredRegisters.addAll(addresses);

        performDownload();
    }

    /**
     * Ends an ongoing download.
     * @throws java.lang.IllegalStateException If currently not downloading.
     * @throws java.io.IOException If not all registers could be downloaded.
     */
    public void quitDownload() throws IllegalStateException, IOException
    {
        if (!downloading)
            throw new IllegalStateException("Could not quit download: Currently not downloading");

        // unsubscribe and disconnect
        getPacketManager().subscriptionMemory.unsubscribe(this);
        // Unsubscribing first means no responses arrive while the lists are checked and cleared
        // below.
        getPacketManager().disconnect();

        downloading = false;

        // epilog
        try
        {
            listLock.lock();
            try
            {
                // is requiredRegisters really not empty?
                if (!requiredRegisters.isEmpty())
                {
                    System.err.println("unable to download Parameters from: " +
                        getTarget().getAddress() + " Page:" + getTarget().getPage());
                    throw new IOException("unable to download Parameters from: " +
                        getTarget().getAddress() + " Page:" + getTarget().getPage(),
                        new Throwable("unit does not respond to requests"));
                }
            }
            finally
            {
                // The lists are cleared even when the IOException is thrown, so the next download
                // starts empty.
                expectedRegisters.clear();
                requiredRegisters.clear();
            }
        }
        finally
        {
            listLock.unlock();
            // Observers are notified on success and on failure alike, because some registers may
            // already have been written.
            getTarget().setChanged();
            getTarget().notifyObservers();
        }
    }


    // ---- Helper methods ----

    private void checkParameters() throws VerifyError
    {
        // A null target is reported as a NullPointerException even though VerifyError is declared.
        if (null == getTarget())
            throw new NullPointerException("ParameterDownloader: target=null");
    }

    // precondition: listLock is locked
    private void waitForIncoming()
    {
        // WARNING: during *wait*, listLock is unlocked!
        // so we have to reacquire the lock afterwards.
        listLock.unlock();
        try
        {
            // simply wait here for target to respond or timeout
            synchronized (this)
            {
                // Waits at most PACKET_TIMEOUT ms; a lost notify only costs that much delay,
                // because callers check the list size again.
                this.wait(PACKET_TIMEOUT);
            }
        }
        catch (InterruptedException ex)
        {
        }
        // Taken again before returning so the caller's precondition still holds.
        listLock.lock();
    }

    // precondition: listLock is locked
    private boolean waitForExpected(int maxlevel, int timeoutmsec)
    {
        long t = System.currentTimeMillis();
        long t0 = t;
        // Returns true when more than maxlevel registers are still outstanding after timeoutmsec
        // ms, meaning a timeout.
        int ex = expectedRegisters.size();
        while ((ex > maxlevel) && ((t-t0) < timeoutmsec))
        {
            waitForIncoming();
            t = System.currentTimeMillis();
            ex = expectedRegisters.size();
        }
        return (ex > maxlevel);
    }

    //precondition: listLock is locked
    private void notifyIncoming()
    {
        // listLock is released while notifying,
        // so we have to reacquire the lock afterwards.
        listLock.unlock();
        // simply notify threads that are currently waiting
        synchronized (this)
        {
            this.notify();
        }
        listLock.lock();
    }

    private void prepareDownload() throws IllegalStateException, VerifyError, IOException
    {
        if (downloading)
            throw new IllegalStateException("Already downloading");

        checkParameters();

        // connect manager
        getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);

        // Set only after connect succeeds; if connect throws, quitDownload is never reached and
        // the state is not stuck.
        downloading = true;

        // subscribe
        getPacketManager().subscriptionMemory.subscribe(this, L2ParamResponsePacket.class);

        requiredRegisters.clear();
        expectedRegisters.clear();
    }

    private void performDownload() throws IllegalStateException, VerifyError, IOException
    {
        try
        {
            // quitDownload runs even if sending fails, so the subscription and connection are
            // always released.
            actualDownload();
        }
        finally
        {
            quitDownload();
        }
        
        // signal that the download is done
        fireDone();
    }

    // precondition: downloading==true
    private void actualDownload() throws IOException
    {
        int count = 0;

        L1Packet l1pkt = createLevel1Packet();

        try
        {
            listLock.lock();

            // Each pass sends every outstanding register; a pass ends early on timeout. At most
            // RETRY_COUNT passes are made.
            while (!requiredRegisters.isEmpty() && (count < RETRY_COUNT))
            {
                if (count > 0)
                    System.err.println(getTarget().getAddress() +
                        " retry: " + count + " remaining: " + requiredRegisters.size());

                count++;

                boolean timeout = false;
                while (!requiredRegisters.isEmpty() && !timeout)
                {
                    int nr = requiredRegisters.size();
                    // A single get packet carries at most 16 addresses.
                    if (nr > 16)
                        nr = 16;

                    // create a new packet to send a L2ParamGetPacket
                    L2ParamGetPacket l2pkt = createLevel2GetPacket(nr);
                    int params = 0;
                    for (int i = 0; i < nr; i++)
                    {
                        int adr = requiredRegisters.remove().intValue();
                        expectedRegisters.add(adr);
                        l2pkt.setAddress(params, adr);
                        params++;
                    }

                    // and send'em
                    l1pkt.payload = l2pkt;
                    getPacketManager().sendPacket(l1pkt);
                    waitForIncoming();

                    // wait for target to answer incrementally
                    timeout = waitForExpected(48, 333);

                }

                // wait for the last bunch to arrive
                waitForExpected(0, 333);

                // Unanswered addresses are queued again for the next pass, so they are counted as
                // missing only after the last pass.
                if (!expectedRegisters.isEmpty())
                {
                    // re-read all registers that have not been answered
                    requiredRegisters.addAll(expectedRegisters);
                    expectedRegisters.clear();
                }
            }
        }
        finally
        {
            listLock.unlock();
        }
    }


    /* implementation of the Level 2 interpreter interface */
    @Override
    public void incomingPacket(L1Packet l1packet)
    {
        try
        {
            listLock.lock();
            if (l1packet.payload instanceof L2ParamResponsePacket)
            {
                L2ParamResponsePacket l2packet = (L2ParamResponsePacket)l1packet.payload;

                // Responses are ignored unless a download is waiting and page and sender match the
                // target; responses from other boards on the bus are dropped.
                if (!expectedRegisters.isEmpty() && (getTarget() != null) &&
                    (l2packet.getPage() == getTarget().getPage()) &&
                    l1packet.senderAddress.equals(getTarget().getAddress()))
                {
                    // let the fun begin: process the packet's data...
                    for (int i = 0; i < l2packet.getNumParams(); i++)
                    {
                        int adr = l2packet.getAddress(i);
                        int data = l2packet.getValue(i);

                        // Response addresses include the offset, so it is removed before writing
                        // to the field map.
                        getTarget().set16(adr - getAddressOffset(), data, AbstractFieldMap.FieldSetMode.BOTH);

                        // cross off registers
                        expectedRegisters.remove((Integer)adr);
                    }

                    // notify, afterwards hope for the best
                    notifyIncoming();
                    return;
                }
            }
        }
        finally
        {
            listLock.unlock();
        }
    }
}
