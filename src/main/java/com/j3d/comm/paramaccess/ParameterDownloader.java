package com.j3d.comm.paramaccess;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.generics.utils.AbstractFieldMap;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Downloads all (used) parameters from a DAISY device to a DaisyFieldMap.
 *  The download does not store the parameters to Flash.
 *
 *  Use addDoneListener() to get notified when the download is
 *  complete. The property's name is ParameterTransfer.PROPERTY_DONE; it is
 *  fired with the value true once a download has finished.
 *
 *  @see ParameterTransfer
 *  @see com.j3d.comm.daisy.basics.PacketManager
 *  @see L2Interpreter
 */
public class ParameterDownloader extends ParameterTransfer implements L2Interpreter {
    /** Retry limit. How often does a packet get send again after a timeout. */
    private static final int RETRY_COUNT = 3;

    /** Current parameter block (packet) the downloader is currently transferring. */
    private int currentPacket;

    /** True, if the downloader is currently waiting for a response from a device. */
    private boolean expectingPacket;

    /** The get packet that is waiting for its response. */
    private L2ParamGetPacket request;

    /** True while a download transfer is taking place. */
    private boolean downloading;
    
    //--------------------------------------------------------------------
    //CONSTRUCTION

    /** Creates a new downloader.
     * 
     *  @param packetManager The packet manager to which all packets are sent.
     *  @param target The field map all parameter values are written to.
     */
    public ParameterDownloader(PacketManager packetManager, DaisyFieldMap target) {
        this(packetManager,target,0);
    }

    /** Creates a new downloader.
     * 
     *  @param packetManager The packet manager to which all packets are sent.
     *  @param target The field map all parameter values are written to.
     *  @param addressOffset Offset for incoming register numbers.
     */
    public ParameterDownloader(PacketManager packetManager, DaisyFieldMap target,
                               int addressOffset) {
        setPacketManager(packetManager);
        setTarget(target);
        setAddressOffset(addressOffset);

        currentPacket = 0;
        downloading = false;

    }

    //--------------------------------------------------------------------
    //EXECUTION

    /** Download all (used) parameters as returned by getTarget().getUsedSize(). */
    public void download() throws IllegalStateException,
                                  VerifyError,
                                  IOException {
        int size = getTarget().getUsedSize();
        int maxAddr;
        // getUsedSize() counts bytes, and each register is one 16-bit word, so an odd byte count
        // is rounded up. For example, 7 bytes gives 4 words and so maxAddr 3, while 8 bytes also
        // gives maxAddr 3.
        if ((size & 1)==0) maxAddr = size/2 - 1;
        else maxAddr = (size+1)/2 - 1;
        // Both bounds are inclusive. When the used size is 0, maxAddr becomes -1 and the loop in
        // actualDownload sends no packet.
        download(0,maxAddr);
    }

    /** Download all parameters from minAddr to maxAddr into getTarget().
     *  @param minAddr First address to download (inclusive).
     *  @param maxAddr Last address to download (inclusive).
     *  @throws IllegalStateException If the connection is already performing
     *    a download.
     *  @throws VerifyError Declared for callers; not thrown by this method itself.
     *  @throws IOException If the device did not respond to a request in the
     *    given time (currently 1000ms).
     *    The connection is closed and the target's observers are notified.
     */
    public void download(int minAddr, int maxAddr)
                            throws IllegalStateException,
                                   VerifyError,
                                   IOException {
        //check if already downloading
        if (downloading)
            throw new IllegalStateException("Already downloading");

        //check if all fields and members have been set
        checkParameters();

        //connect to device
        getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);
        // This flag is set only after connect() succeeds. If connect throws, the downloader stays
        // idle and quitDownload is never reached.
        downloading = true;
        // The subscription is taken out before the first request goes out, so a quick reply cannot
        // be missed.
        getPacketManager().subscriptionMemory.subscribe(this,L2ParamResponsePacket.class);

        //perform the download and quit downloading
        try {
            // The finally block always runs quitDownload, so the flag, the subscription and the
            // connection are all released even when a retry limit is hit.
            actualDownload(minAddr,maxAddr);
        } finally {
            quitDownload();
        }
        // The done event fires only on success. Any exception thrown by the transfer or by
        // quitDownload skips it.
        fireDone();
    }

    /** Downloads parameters at the given addresses to getTarget().
     *
     *  @param addresses Addresses of parameters to be downloaded.
     */
    public void download(Queue<Integer> addresses) throws IOException {
        //check if already downloading
        if (downloading)
            throw new IllegalStateException("Already downloading");

        //check if all fields and members have been set
        checkParameters();

        //connect to device
        getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);
        downloading = true;
        getPacketManager().subscriptionMemory.subscribe(this,L2ParamResponsePacket.class);

        //perform the download and quit downloading
        try {
            actualDownload(addresses);
        } finally {
            quitDownload();
        }
        fireDone();
    }

    /** To be called after a download is complete.
     *  
     *  @throws IllegalStateException If the downloader is not in download state.
     *  @throws IOException If a packet was still awaiting a response or an
     *    error occurs while disconnecting.
     */
    public void quitDownload() throws IllegalStateException,
                                      IOException {
        // Calling quitDownload a second time, or calling it without download(), throws. The
        // download methods themselves call it exactly once.
        if (!downloading) throw new IllegalStateException("Could not quit download: Currently not downloading");

        try {
            // If a response was still outstanding, the IOException is thrown here, but the finally
            // block below still tears down the state first.
            if (expectingPacket) throw new IOException("Error while downloading parameters from "
                    +getTarget().getAddress()+"! Aborting download.\n"
                    +"No response to packet: "+currentPacket);
        } finally {
            //unsubscribe
            downloading = false;
            // Unsubscribing before disconnecting means no late response can reach incomingPacket
            // after the connection is closed.
            getPacketManager().subscriptionMemory.unsubscribe(this);

            //disconnect from device
            getPacketManager().disconnect();
            // The packet counter is reset so that the next download numbers its packets from 0
            // again.
            currentPacket = 0;
            expectingPacket = false;
            // setChanged() must come before notifyObservers(), or the observers are not told
            // anything.
            getTarget().setChanged();
            getTarget().notifyObservers();

            //Wake up threads waiting on this downloader
            synchronized(this){
                // This notify() uses the same monitor as wait() in conditionalSend, so it wakes
                // any thread blocked there.
                notify();
            }
        }
    }

    //--------------------------------------------------------------------
    //IMPLEMENTATION

    /** Asserts that all necessary members have been set and complies with
     *  the limitations. Internal use only! 
     */
    private void  checkParameters() throws VerifyError {
        // A missing target is reported here, before any connection is opened.
        if (null == getTarget()) throw new NullPointerException("ParameterDownloader: target=null");
    }

    private void actualDownload(int minAddr, int maxAddr)
                        throws IOException {

        //receive all parameters (one device at a time!)
        L1Packet l1packet = createLevel1Packet();
        // currentPacket counts the packets that have been answered. The failure message in
        // quitDownload uses it.
        currentPacket=0;
        for (int addr=minAddr; addr<=maxAddr; ) {

            //create new packet
            //And send.
            int size = maxAddr-addr+1;
            // A chunk is capped at PARAMS_PER_PACKET, which is 16. For example, addresses 0..39
            // become chunks of 16, 16 and 8.
            if (size>PARAMS_PER_PACKET) size = PARAMS_PER_PACKET;
            L2ParamGetPacket l2packet = createLevel2GetPacket(size);
            // Outgoing addresses include the offset. incomingPacket subtracts the same offset, so
            // responses map back to the target's own indices.
            for (int j=0; j<size; j++) l2packet.setAddress(j,addr+j+getAddressOffset());
            // The one L1Packet is reused, and its payload is swapped for each chunk. This is safe
            // only because conditionalSend blocks until the chunk has been answered.
            l1packet.payload = l2packet;
            conditionalSend(l1packet);
            addr += size;
        }
    }
    /**
     * The queue is drained, so after this call the caller's queue is empty, whether it succeeded
     * or not. These addresses go out with the address offset added.
     */
    private void actualDownload(Queue<Integer> addresses) throws IOException{
        
        //receive all parameters (one device at a time!)
        L1Packet l1packet = createLevel1Packet();
        while(!addresses.isEmpty()){
            
            //Go though addresses and split up into lists of PARAMS_PER_PACKET
            Queue<Integer> toLoad = new ConcurrentLinkedQueue<>();
            // The addresses are taken in groups of at most 16, in the order they sit in the queue.
            // For example, 20 addresses become packets of 16 and 4.
            while(toLoad.size() < PARAMS_PER_PACKET && !addresses.isEmpty()){
                toLoad.offer(addresses.poll());
            }
            L2ParamGetPacket l2packet = createLevel2GetPacket(toLoad.size());
            int offset = 0;
            
            //Add addresses to the l2packet
            while(!toLoad.isEmpty()){
                l2packet.setAddress(offset, toLoad.poll()+getAddressOffset());
                offset++;
            }
            l1packet.payload = l2packet;
            conditionalSend(l1packet);
        }
    }

    /**
     * This method holds the monitor, and wait() releases it, so incomingPacket can enter
     * synchronized(this) and notify while this thread is waiting.
     */
    private synchronized void conditionalSend(L1Packet l1packet)
            throws IOException {
        //send it
        int retry = RETRY_COUNT;
        request = (L2ParamGetPacket) l1packet.payload;
        // This flag is set before the first send, so a response that arrives early still clears
        // it.
        expectingPacket = true;
        do {
            getPacketManager().sendPacket(l1packet);

            //wait for responses with timeout
            try { 
                // An interrupt or a spurious wakeup looks the same as a timeout. The flag check
                // below tells the cases apart.
                wait(TIMEOUT);
            } catch (InterruptedException ex) { /*ignore*/
            }
            //check if it timed out
            if (true == expectingPacket) {
                //timed out but retry more often
                if (retry<=0) throw new IOException("Download Error: retry limit reached"
                                                    +" (Device "
                                                    +getTarget().getAddress()+
                                                    ", Page "+getTarget().getPage()+")");
                // With RETRY_COUNT at 3, a packet is sent at most 4 times: the first try plus
                // three retries.
                retry--;
            }
        } while (expectingPacket);
        // The count goes up only after the packet has been answered.
        currentPacket += 1;
    }

    /** Handles parameter responses from the target device while a response
     *  is expected.
     */
    @Override
	public void incomingPacket(L1Packet l1packet) {
        if (l1packet.payload instanceof L2ParamResponsePacket) {
            L2ParamResponsePacket l2packet =
                                      (L2ParamResponsePacket)l1packet.payload;
            // Responses are taken only while a request is pending, only for its first register, and
            // only when they come from the target's own address and page. Other replies are ignored.
            if (expectingPacket &&
                request.getAddress(0) == l2packet.getAddress(0) &&
                getTarget()!=null &&
                l2packet.getPage() == getTarget().getPage() &&
                l1packet.senderAddress.equals(getTarget().getAddress())) {

                for (int i=0; i<l2packet.getNumParams(); i++) {
                    // The offset added when sending is removed here, so the stored index matches
                    // the target's own numbering.
                    int address = l2packet.getAddress(i)-getAddressOffset();
                    int data = l2packet.getValue(i);
                    // The response is written to the target with FieldSetMode.BOTH.
                    getTarget().set16(address, data,AbstractFieldMap.FieldSetMode.BOTH);
                }

                //wake up packet receiver
                expectingPacket = false;
                // The flag is cleared before notify(), so the woken sender sees the response and
                // does not count a timeout.
                synchronized (this) { notify(); }
            }
        }
    }
}
