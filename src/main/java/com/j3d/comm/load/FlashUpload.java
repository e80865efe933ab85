package com.j3d.comm.load;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.basics.SubscriptionMemory;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.comm.daisy.level2.L2SLUTAckPacket;
import com.j3d.comm.daisy.level2.L2SLUTCommitPacket;
import com.j3d.comm.daisy.level2.L2SLUTDataPacket;
import com.j3d.comm.daisy.level2.L2SLUTStartPacket;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Flash upload for Motion Domain.
 * 
 * This class will load a page to a receivers flash memory.
 * The process of loading will look like:
 *  - creating an object with a PacketManager for communication
 *  - starting the process with "start(...);", call all the related data-lut
 *  - wait till finished or in a separate thread next and send-loop ("next()")
 *    until "isDone()" return true
 */
public class FlashUpload extends AbstractFlashLoad
{
    private boolean done = false;
    private DaisyAddress receiverAddress;

    /**
     * Create a flash upload process for the default receiver address.
     */
    public FlashUpload(final PacketManager packetManager)
    {
        super(packetManager);
    }

    /**
     * Create a flash upload process for specified address.
     */
    public FlashUpload(final PacketManager packetManager, DaisyAddress receiverAddress)
    {
        super(packetManager);
        this.receiverAddress = receiverAddress;
    }

    @Override
    /**
     * Start the flash upload procedure and let the first
     * packet be send.
     * 
     * @param lut LUT number for daisy communciation.
     * @throws IOException if no packet manager is set
     */
    protected void start(final int lut) throws IOException
    {
        if (this.getPacketManager() == null)
        {
            throw new IOException("No PacketManger for communication found!");
        }

        // Reset so that one object can run several uploads one after another.
        done = false;

        final SubscriptionMemory sm = this.getPacketManager().subscriptionMemory;
        sm.subscribe(this, L2SLUTAckPacket.class);
        sendPacket(createStartPacket(lut));
    }

    @Override
    protected void next() throws IOException
    {
        // States by position: below 512 send data, at exactly 512 send the commit, beyond 512
        // done.
        if (getPosition() < PAGE_SIZE)
        {
            try
            {
                sendPacket(createDataPacket());
            } catch (IOException ex)
            {
                Logger.getLogger(FlashDownload.class.getName()).
                        log(Level.SEVERE, null, ex);
            }
        } else if (getPosition() == PAGE_SIZE)
        {
            try
            {
                sendPacket(createCommitPacket());
            } catch (IOException ex)
            {
                Logger.getLogger(FlashDownload.class.getName()).
                        log(Level.SEVERE, null, ex);
            }
        } else
        {
            done = true;
        }
    }

    /**
     * Check if all data is uploaded to the LUT.
     * @return true if all data is uploaded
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
        // upload only handles ack packets
        if (!(l1packet.payload instanceof L2SLUTAckPacket))
        {
            return;
        }
        // Acks are ignored until setData has given at least a full 512-byte page; without that the
        // start packet never counts as acked.
        if (this.getPacketManager() == null || null == data || data.length < PAGE_SIZE)
        {
            return;
        }

        final L2SLUTAckPacket ack = (L2SLUTAckPacket) l1packet.payload;
        this.setAckFlags(ack.getFlags());
        // Any error bit leaves the sender waiting until timeout and then resending; a restart bit
        // alone still counts as an ack.
        if ((getAckFlags() & FLAG_MASK_ERRORS) != 0)
        {
            return;
        }
        ackPacket();
    }

    public DaisyAddress getReceiverAddress()
    {
        return receiverAddress;
    }

    public void setReceiverAddress(DaisyAddress receiverAddress)
    {
        this.receiverAddress = receiverAddress;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    @Override
    protected L1Packet createStartPacket(final int page)
    {
        // A page outside 0..255 yields null, which is passed on to sendPacket.
        if (!(MIN_PAGE <= page && page <= MAX_PAGE))
        {
            return null;
        }

        setPosition(0);
        setSequence(0);

        final L2SLUTStartPacket l2packet = new L2SLUTStartPacket();

        l2packet.setId(L2HeaderId.HI_LUTUPSTART);
        l2packet.setLUTNumber(page);
        l2packet.setSequenceNumber(getSequence());
        // Unlike a download, the sequence moves forward at send time, so each packet carries the
        // number that comes after the one before it.
        setSequence(getSequence() + 1);

        if (receiverAddress != null)
        {
            return createLevel1Packet(l2packet, receiverAddress);
        }
        return createLevel1Packet(l2packet);
    }

    /**
     * Create a data based packet.
     * 
     * @return packet with the next data chunk
     */
    private L1Packet createDataPacket()
    {
        // Maximum size posible.
        final int len = Math.min(PAGE_CHUNK, PAGE_SIZE - this.getPosition());

        final L2SLUTDataPacket l2packet = new L2SLUTDataPacket();

        l2packet.setId(L2HeaderId.HI_LUTUPDATA);
        l2packet.setSequenceNumber(getSequence());
        l2packet.setDataLength(len);

        for (int i = 0; i < len; i++)
        {
            l2packet.setDataByte(i, data[getPosition() + i]);
        }

        // Position and sequence move forward before the ack arrives, so a resend reuses the same
        // already-built packet and does not create a new one.
        setPosition(getPosition() + len);
        setSequence(getSequence() + 1);

        if (receiverAddress != null)
        {
            return createLevel1Packet(l2packet, receiverAddress);
        }
        return createLevel1Packet(l2packet);
    }

    /**
     * Create a commit packet.
     * This will create and return a commit packet with the needed commit
     * checksum of the data to upload.
     * If the data to upload is empty, null is returned.
     * 
     * @return Commit packet with data check sum
     */
    private L1Packet createCommitPacket()
    {
        if (data == null)
        {
            return null;
        }

        // byte sum of the whole page
        byte cksum = 0;
        // Only the first 512 bytes are summed, wrapping modulo 256; any bytes past that are never
        // sent.
        for (int i = 0; i < PAGE_SIZE; i++)
        {
            cksum += data[i];
        }
        // inverse checksum for transmit
        cksum ^= 0xFFFFFFFF;

        final L2SLUTCommitPacket l2packet = new L2SLUTCommitPacket();

        l2packet.setId(L2HeaderId.HI_LUTUPCOMMIT);
        l2packet.setSequenceNumber(getSequence());
        l2packet.setChecksum(cksum);

        setSequence(getSequence() + 1);
        setPosition(getPosition() + 1); // move past the page end, so next() marks the upload done

        if (receiverAddress != null)
        {
            return createLevel1Packet(l2packet, receiverAddress);
        }
        return createLevel1Packet(l2packet);
    }
}
