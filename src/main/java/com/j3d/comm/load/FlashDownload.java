package com.j3d.comm.load;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.basics.SubscriptionMemory;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.comm.daisy.level2.L2SLUTAckPacket;
import com.j3d.comm.daisy.level2.L2SLUTDNNextPacket;
import com.j3d.comm.daisy.level2.L2SLUTDataPacket;
import com.j3d.comm.daisy.level2.L2SLUTPacket;
import com.j3d.comm.daisy.level2.L2SLUTStartPacket;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Flash download for Motion Domain.
 * 
 * This class will load a page from a receivers flash memory.
 * The process of loading will look like:
 *  - creating an object with a PacketManager for communication
 *  - starting the process with "start(...);", call all the related data-lut
 *  - wait till finished or in a separate thread next and send-loop ("next()")
 *    until "isDone()" return true
 */
public class FlashDownload extends AbstractFlashLoad
{
    private boolean done = false;
    private DaisyAddress receiverAddress;

    /**
     * Create a flash download process for the default receiver address.
     */
    public FlashDownload(final PacketManager packetManager)
    {
        super(packetManager);
    }

    /**
     * Create a flash download process for specified address.
     */
    public FlashDownload(final PacketManager packetManager, DaisyAddress receiverAddress)
    {
        super(packetManager);
        this.receiverAddress = receiverAddress;
    }

    @Override
    protected void start(final int lut) throws IOException
    {
        if (this.getPacketManager() == null)
        {
            throw new IOException("No PacketManger for communication found!");
        }

        // Reset so that one object can run several downloads one after another.
        done = false;

        final SubscriptionMemory sm = this.getPacketManager().subscriptionMemory;

        // Both subscriptions stay active until quit() is called.
        sm.subscribe(this, L2SLUTAckPacket.class);
        sm.subscribe(this, L2SLUTDataPacket.class);

        sendPacket(createStartPacket(lut));
    }

    @Override
    protected void next() throws IOException // one send loop
    {
        // Each round trip asks for the next chunk until 512 bytes are stored; one further call
        // marks the download done.
        if (getPosition() < PAGE_SIZE)
        {
            try
            {
                sendPacket(createNextPacket());
            } catch (IOException ex)
            {
                Logger.getLogger(FlashDownload.class.getName()).
                        log(Level.SEVERE, null, ex);
            }
        } else  // getPosition() >= PAGE_SIZE
        {
            // mark as done and wake up anyone waiting on this object
            done = true;
            synchronized (this)
            {
                // Wakes threads waiting on this object's monitor, which is different from ackObj.
                notify();
            }
        }
    }

    /**
     * Check if all data is downloaded from the LUT.
     * @return true if all data is downloaded (= position >= size of page(=512))
     */
    @Override
    public boolean isDone()
    {
        return done;
    }

    /**
     * Process incoming L1 packets for L2
     * @param l1packet Incoming packet with lut data
     */
    @Override
    public void incomingPacket(final L1Packet l1packet)
    {
        if (this.getPacketManager() == null)
        {
            return;
        }

        if (l1packet.payload instanceof L2SLUTAckPacket)
        {
            final L2SLUTAckPacket l2packet = (L2SLUTAckPacket) l1packet.payload;

            // The device must echo the current sequence number; a mismatch counts as a nack so the
            // request is resent.
            if (!isCorrectSequence(l2packet))
            {
                nackPacket(FLAG_MASK_ERROR_SEQUENCE);
                return;
            }

            this.setAckFlags(l2packet.getFlags());
            // A fresh page buffer is made only when the start ack arrives; data packets are
            // ignored until then.
            data = new byte[PAGE_SIZE];

            ackPacket();
        } else if (l1packet.payload instanceof L2SLUTDataPacket && null != data)
        {
            L2SLUTDataPacket l2packet = (L2SLUTDataPacket) l1packet.payload;
            final int bytes = l2packet.getDataLength();

            if (!isCorrectSequence(l2packet))
            {
                nackPacket(FLAG_MASK_ERROR_SEQUENCE);
                return;
            }
            // An empty data packet is rejected as a length error so the loader cannot loop without
            // progress.
            if (0 == bytes)
            {
                nackPacket(FLAG_MASK_ERROR_LENGTH);
                return;
            }
            // Refuses chunks that would overrun the 512-byte page, so the copy below stays in
            // bounds.
            if (bytes < 0 || bytes > data.length - getPosition())
            {
                nackPacket(FLAG_MASK_ERROR_LENGTH);
                return;
            }

            for (int i = 0; i < bytes; i++)
            {
                data[getPosition()] = (byte) l2packet.getDataByte(i);
                // A process event fires for every byte, so listeners get up to 512 events per
                // page.
                this.setPosition(getPosition() + 1);
            }

            ackPacket();
        }
    }

    public DaisyAddress getReceiverAddress()
    {
        return receiverAddress;
    }

    public void setReceiverAddress(DaisyAddress receiverAddress)
    {
        this.receiverAddress = receiverAddress;
    }

    /**
     * Take over ownership of the data. Make sure all the needed data
     * has finished loading (FlashDownload::isDone()) before using this
     * function.
     * 
     * @return copy of the downloaded data, or null if there is none
     */
    public byte[] takeData()
    {
        if (null == data)
        {
            return null;
        }

        // Copies the page, then clears the loader's own buffer, so a second call returns null.
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++)
        {
            result[i] = data[i];
        }

        data = null;

        return result;
    }

    @Override
    protected L1Packet createStartPacket(final int page)
    {
        setPosition(0);
        // The start packet uses sequence 0; each next request increments the sequence before
        // sending, so the first one uses 1.
        setSequence(0);

        final L2SLUTStartPacket l2packet = new L2SLUTStartPacket();

        l2packet.setId(L2HeaderId.HI_LUTDNSTART);
        l2packet.setSequenceNumber(getSequence());
        l2packet.setLUTNumber(page);
        if (receiverAddress != null)
        {
            return createLevel1Packet(l2packet, receiverAddress);
        }
        return createLevel1Packet(l2packet);
    }

    private L1Packet createNextPacket()
    {
        this.setSequence(getSequence() + 1);

        final L2SLUTDNNextPacket l2packet = new L2SLUTDNNextPacket();

        l2packet.setId(L2HeaderId.HI_LUTDNNEXT);
        l2packet.setSequenceNumber(getSequence());
        // Asks for at most 16 bytes, so a full page takes at least 32 requests.
        l2packet.setMaxBytes(PAGE_CHUNK);
        if (receiverAddress != null)
        {
            return createLevel1Packet(l2packet, receiverAddress);
        }
        return createLevel1Packet(l2packet);
    }

    /**
     * Check sequence of L2 SLUT package.
     * 
     * @param pkt packet to check
     * @return boolean if sequence is correct
     */
    private boolean isCorrectSequence(final L2SLUTPacket pkt)
    {
        return getSequence() == pkt.getSequenceNumber();
    }
}
