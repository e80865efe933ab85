package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.ParameterTransfer;
import com.j3d.generics.utils.FieldDefMap;

import java.io.IOException;
import java.util.List;

/**
 * This class downloads all lens names from a 7000 and fires a done
 * event when finished.
 *
 */
public class LensNameDownloader extends ParameterTransfer
        implements L2Interpreter
{

    /**
     * Number of bytes per lens name.
     */
    private static final int NAME_LENGTH = 16;
    /**
     * Parameter address offset for the lens names (hall sensor names).
     * This is relative address.
     */
    private static final int PAGE_OFFSET = 0x0081;

    /*
     * The page of a lens name is the base page where the ZA configuration
     * lives (LUT.METADATA_ZA_00) plus 128, with two pages per lens.
     */

    /**
     * The page from where the metadata names start
     */
    private static final int FIRST_PAGE = 128 + LutEnum.METADATA_ZA_00.
            getPage();
    /**
     * The number of times to retry getting a lens name.
     */
    private static final int RETRIES = 3;

    /**
     * Index into lenses of the name being requested; it is also read by incomingPacket on another
     * thread.
     */
    private int currentLens;

    /** For the retries, as well as the aggregate data */
    private boolean expectingPacket;
    /** Signals to the "handling"/transfer/... methods */
    private boolean downloading;

    /**
     * The lens names to be filled when the properties are being received.
     */
    private List<String> lenses;

    /**
     * A constructor
     *
     * @param packetManager the pm that is used in order to connect and
     * disconnect
     *
     * @param lenses the preinitialized list with size == number of lenses
     * to be downloaded.
     *
     * @param daisyAddress the proper daisy address from the organ that
     * provides the names
     */
    public LensNameDownloader(PacketManager packetManager,
            List<String> lenses, DaisyAddress daisyAddress)
    {
        // The target's address filters incoming responses, and its page is changed for every lens.
        setPacketManager(packetManager);
        setTarget(createDummyTarget(daisyAddress));
        this.lenses = lenses;

        currentLens = 0;
        downloading = false;
    }


    /*
     * ==============
     * Downloader implementation
     * ==============
     */

    /**
     * Downloads all lens names and fires a done event when finished.
     *
     * @throws IllegalStateException if already downloading
     *
     * @throws IOException when no connection could be made or the retries
     * per name has been exceeded.
     *
     * @throws NullPointerException if the lens list is null
     */
    public void download() throws IllegalStateException, IOException,
            VerifyError
    {
        // Guards against nesting, which would subscribe twice and reset currentLens halfway
        // through.
        if (downloading)
        {
            throw new IllegalStateException("Already downloading");
        }

        // determine do not download
        checkParameters();

        // Set PAM to daisy mode and connect L1 and L0
        getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);

        // install listener
        downloading = true;
        // The flag is set before subscribing, so quitDownload can run in the finally block even
        // when actualDownload fails right away.
        getPacketManager().subscriptionMemory.subscribe(this, L2ParamResponsePacket.class);

        try {
            // quitDownload always unsubscribes and disconnects; when a packet is still expected it
            // throws, and fireDone is skipped.
            actualDownload();
        } finally{
            /*
             * close everything down
             */
            if (downloading)
            {
                quitDownload();
            }
        }

        // Reached only when every lens was received and quitDownload did not throw.
        fireDone();
    }

    /**
     * Stops the downloading
     *
     * @throws IllegalStateException if not downloading
     *
     * @throws IOException when the last packet was not answered.
     */
    public void quitDownload() throws IllegalStateException, IOException
    {
        if(!downloading)
        {
            throw new IllegalStateException(
                "Could not quit download: Currently not downloading");
        }

        try
        {
            // Still set here means the last request was never answered.
            if(true == expectingPacket)
            {
                // timed out
                throw new IOException(
                    "Error while downloading! Aborting download.\n" +
                    "No response to packet: " + currentLens);
            }

        }
        finally
        {
            // remove listener
            downloading = false;
            getPacketManager().subscriptionMemory.unsubscribe(this);

            // disconnect from L0 and L2
            getPacketManager().disconnect();
            // reset
            currentLens = 0;
            // Cleared before notify so a waiting thread sees no outstanding request.
            expectingPacket = false;
            synchronized (this)
            {
                // unblock "sendPacket" thread!
                notify();
            }
        }
    }

    private void checkParameters() throws VerifyError
    {
        if( null == lenses )
        {
            // A NullPointerException is thrown even though the declaration lists VerifyError.
            throw new NullPointerException("LensNameDownloader: lenses=null");
        }
    }

    /*
     * ================
     *
     * There comes the parameters transfer code ...
     *
     * ================
     */

    /**
     * The actual downloading code
     *
     * @throws java.io.IOException
     */
    private void actualDownload()
            throws IOException
    {

        // create a single level1 packet ..
        L1Packet l1packet = createLevel1Packet();
        // One L1 packet is reused, and only its payload is swapped for each lens.
        currentLens = 0;
        int count = 0;
        // .. construct all the packets in a loop!
        while( currentLens < lenses.size() )
        {
            // each lens name is two pages further
            int page = FIRST_PAGE + 2 * currentLens;

            // Two pages per lens: lens 3 is on FIRST_PAGE + 6.
            getTarget().setPage(page);
            // Sixteen bytes are read as eight 16-bit words starting at PAGE_OFFSET.
            L2ParamGetPacket l2packet = createLevel2GetPacket(NAME_LENGTH / 2);
            // request the name words
            for (int j = 0; j < NAME_LENGTH / 2; j++)
            {
                l2packet.setAddress(j, PAGE_OFFSET + j);
            }

            l1packet.payload = l2packet;

            // switch on
            expectingPacket = true;
            // transfer
            getPacketManager().sendPacket(l1packet);

            synchronized(this)
            {
                try
                {
                    // Waits up to one second; incomingPacket's notify ends the wait early once the
                    // name is stored.
                    wait(1000);
                }catch(InterruptedException ex)
                {
                    // continue waiting/break?
                }
                if (!downloading)
                {
                    throw new IOException("Download stopped before all lens names were received");
                }
                if(true == expectingPacket)
                {
                    // Allows RETRIES extra attempts per lens, four requests in all, before giving
                    // up.
                    if( count >= RETRIES )
                    {
                        throw new IOException(
                            "Error while trying to download lens name!");
                    }
                    System.err.println("retry for lens " + currentLens);
                    // this can be a timing problem, or the problem lies elsewhere ...
                    count++;
                } else
                {
                    // correctly handled
                    currentLens++;
                    // The retry counter restarts for each lens.
                    count = 0;
                }
            }
        }
    }

    /*
    * ======
    * L2Interpreter implementation
    * ======
    */

    /**
     * The target that is required to process the incoming packets, but in
     * this case, we use dummies that just identify the organ where they
     * came from.
     *
     * @param daisyAddress the correct daisy address
     *
     * @return the dummy
     */
    private static DaisyFieldMap createDummyTarget(DaisyAddress daisyAddress)
    {
        // anonymous holder class, et voila
        FieldDefMap dummyMap = new FieldDefMap()
        {
            @Override
            public int getMaxSize()
            {
                // The dummy only supplies an address and page for filtering and packet creation.
                return 1;
            }
        };
        return new DaisyFieldMap(dummyMap, 0, daisyAddress)
        {
            @Override
            public boolean isValid(byte[] config)
            {
                return true;
            }
        };
    }

    /**
     * Stores the lens name of an expected parameter response from the
     * target and page.
     *
     * @param l1packet
     */
    public void incomingPacket(L1Packet l1packet)
    {
        /*
         * If it is a parameter response
         * If it comes from the right target and page
         * If it has the correct "expected packet"
         * put the bytes inside the lens list
         */
        if( ! ( l1packet.payload instanceof L2ParamResponsePacket ) )
        {
            return;
        }

        L2ParamResponsePacket l2packet =
                (L2ParamResponsePacket) l1packet.payload;

        // Responses from other organs or other pages are ignored, so late replies for the previous
        // lens are dropped.
        if(  !l1packet.senderAddress.equals(getTarget().getAddress()) )
        {
            return; // from another address ..
        }
        if(  l2packet.getPage() != getTarget().getPage() )
        {
            // must be from the already designated page!
            return;
        }
        // null should not happen btw, but ...
        if( null == lenses )
        {
            return;
        }
        if(  !expectingPacket )
        {
            // nothing was expected ...
            return;
        }
        byte[] name = new byte[NAME_LENGTH];
        for (int i = 0; i < l2packet.getNumParams(); i++)
        {
            // The address is made relative; for example 0x0083 gives word 2, which fills bytes 4
            // and 5.
            int address = l2packet.getAddress(i) - PAGE_OFFSET;
            int data = l2packet.getValue(i);
            if (address >= 0 && address < NAME_LENGTH / 2)
            {
                // Each word is little-endian, low byte first.
                name[2 * address + 0] = (byte) data;
                name[2 * address + 1] = (byte) (data >> 8);
            } else{
                System.err.println("Unexpected address: " + address);
            }
        }
        /*
         * Some names are random, in that case a default name is used.
         *
         * The returned name can be empty or contain random values.
         * The only reasonable test is checking whether the
         * first character is alphabetical.
         *
         */
        StringBuilder sb = new StringBuilder();
        // The name ends at the first zero byte or after 16 bytes.
        for (int i = 0; i < NAME_LENGTH && name[i] != 0; i++)
        {
            sb.append((char) name[i]);
        }
        // A high bit in the first byte or a non-letter start marks unset memory, and a numbered
        // default name is used instead.
        if (sb.length() == 0 || (name[0] & 0x80) != 0 || !Character.
                isLetter(sb.charAt(0)))
        {
            // random names
            lenses.set(currentLens, "Lens " + currentLens);
        } else
        {
            lenses.set(currentLens, sb.toString());
        }
        // Cleared before notify so that the waiting loop advances to the next lens.
        expectingPacket = false;
        synchronized(this)
        {
            // wake up the waiting download
            notify();
        }
    }



}
