package com.j3d.comm.load;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2Packet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

/**
 * FlashLoad is a representation of a LUT load procedure.
 * A Flash loader needs connection with the Daisy L2 layer.
 */
public abstract class AbstractFlashLoad implements L2Interpreter
{
    /** Minimum page value of a flash page. */
    public static final int MIN_PAGE = 0;

    /** Maximum page value of a flash page. */
    public static final int MAX_PAGE = 255;

    /** Size of a flash page */
    public static final int PAGE_SIZE = 512;

    /** Size of a flash page in daisy entries (uint16). */
    public static final int PAGE_ENTRIES = PAGE_SIZE / 2;

    /** Size of a chunk on a flash page. */
    public static final int PAGE_CHUNK = 16;

    /** Size of a page in sequences. */
    public static final int PAGE_SEQUENCES = PAGE_SIZE / PAGE_CHUNK;

    /**
     * Ack flag bits: 1 sequence, 2 checksum, 4 selection, 8 length, 16 protocol, 128 restart.
     */
    public static final int FLAG_MASK_ERROR_SEQUENCE = 1;

    public static final int FLAG_MASK_ERROR_CHECKSUM = 2;

    public static final int FLAG_MASK_ERROR_SELECTION = 4;

    public static final int FLAG_MASK_ERROR_LENGTH = 8;

    public static final int FLAG_MASK_ERROR_PROTOCOL = 16;

    /**
     * 127 (0x7F) covers bits 0 to 6, so any error bit matches FLAG_MASK_ERRORS while a lone
     * restart bit (128) does not.
     */
    public static final int FLAG_MASK_RESTART = 128;

    /** Mask to check if flags indicate an error (all bits but the restart bit). */
    public static final int FLAG_MASK_ERRORS = 127;

    /** Property name when process value has changed. */
    public final static String PROP_PROCESS = "process";

    /**
     * Timeout in milliseconds for each wait on an ack; with the retries a packet can take up to
     * about 2.25 seconds.
     */
    private final static int PACKET_TIMEOUT = 750;
    /**
     * Number of resends after the first try, so each packet is sent at most three times.
     */
    private final static int PACKET_RETRIES = 2;

    private PacketManager packetManager;
    /** Flash data. */
    protected byte[] data;
    /** Position of flash loading/writing chunk. */
    private int position;
    /** Sequence number. */
    private int sequence;
    private int ackFlags;
    private final Object ackObj = new Object();
    /**
     * Written by the receiving thread and read by the sending thread without volatile or a lock on
     * the read.
     */
    private boolean acked;
    private PropertyChangeSupport pcs;

    /**
     * Create a flash load process using the given packet manager.
     */
    public AbstractFlashLoad(final PacketManager packetManager)
    {
        pcs = new PropertyChangeSupport(this);
        this.packetManager = packetManager;
    }

    /**
     * Performs a flash load procedure.
     * This function performs a whole flash load procedure, until it is done
     * or a packet was not acknowledged.
     * The function works synchronous.
     * 
     * @throws IOException 
     */
    public void perform(final int lut) throws IOException
    {
        start(lut);
        // The loop stops on the first packet that stays unacked after its retries; isDone() then
        // remains false.
        while (!isDone() && acked)
        {
            next();
        }
    }

    /**
     * Starts the flash procedure (first step).
     * This function can be called asynchronous and let the user react on his/her
     * own. For a synchronous loading, @see perform().
     * 
     * @param lut Start a load command for the given LUT page
     */
    protected abstract void start(final int lut) throws IOException;

    /**
     * Continue the flash procedure (all further steps but first).
     * This function can be called asynchronous and let the user react on his/her
     * own. For a synchronous loading, @see perform().
     */
    protected abstract void next() throws IOException;

    /**
     * Send a packet and wait until acknowledge.
     * This function sends the packet synchronously and tries to repeate the
     * send if no answer has arrived in a given time.
     * If there are two resends and an answer is still missing the loop is ended.
     * 
     * @throws IOException
     */
    protected void sendPacket(final L1Packet packet) throws IOException
    {
        int run = 0;
        // Cleared before sending, so an ack left from an earlier packet cannot count for this one.
        acked = false;

        while (run <= PACKET_RETRIES && !acked)
        {
            try
            {
                if (run > 0)
                {
                    System.err.println("resend: " + packet + " (" + ackFlags + ")");
                }
                run++;
                packetManager.sendPacket(packet);
                synchronized (ackObj)
                {
                    // Any notify ends the wait. A nack wakes the sender early and causes an
                    // immediate resend while retries remain.
                    ackObj.wait(PACKET_TIMEOUT);
                }
            }
            catch (InterruptedException ex)
            {
                // Gives up on the packet after an interrupt; acked stays false, so perform()
                // stops.
                break; // Break execution. Should normally not happen.
            }
        }
    }

    /**
     * Set sending transaction to be acknowledged.
     */
    protected void ackPacket()
    {
        // Set before notify so that the woken sender sees the ack when it checks the loop
        // condition.
        acked = true;
        synchronized (ackObj)
        {
            ackObj.notify();
        }
    }

    /**
     * Set sending transaction to be not acknowledged.
     * @param ackFlags Ack flags package for more insight.
     */
    protected void nackPacket(final int ackFlags)
    {
        acked = false;
        this.ackFlags = ackFlags;
        synchronized (ackObj)
        {
            ackObj.notify();
        }
    }

    /**
     * Check if flash procedure is done.
     * @return If whole flash procedure is done. (=true)
     */
    public abstract boolean isDone();

    /**
     * If everything is done (depending on the loading progress this value
     * might be questionable) this function should be called to 
     * unsubscribe all subscriptions.
     */
    public void quit()
    {
        if (this.getPacketManager() != null)
        {
            // Removes every subscription this loader made in start(); incoming packets are no
            // longer delivered to it.
            this.getPacketManager().subscriptionMemory.unsubscribe(this);
        }
    }

    /**
     * Adds a PropertyChangeListener to the process listener list. 
     * The listener is registered for process changes.
     * 
     * @param listener to add
     */
    public void addProcessListener(final PropertyChangeListener listener)
    {
        pcs.addPropertyChangeListener(PROP_PROCESS, listener);
    }

    /**
     * Removes a PropertyChangeListener from the process listener list. 
     * This method should be used to remove PropertyChangeListeners 
     * that were registered for process changes.
     * 
     * @param listener to remove
     */
    public void removeProcessListener(final PropertyChangeListener listener)
    {
        pcs.removePropertyChangeListener(PROP_PROCESS, listener);
    }

    /**
     * Get array of property listener for process changes.
     * 
     * @return PropertyChangeListener array for process changes; empty or not
     */
    public PropertyChangeListener[] getProcessListeners()
    {
        return pcs.getPropertyChangeListeners(PROP_PROCESS);
    }

    /**
     * Inform all listener about a changed process value.
     *
     * @param oldValue old process value
     * @param newValue new process value
     */
    private void fireProcessChanged(final int oldValue, final int newValue)
    {
        // PropertyChangeSupport fires nothing when the old and new values are equal.
        pcs.firePropertyChange(PROP_PROCESS, oldValue, newValue);
    }

    /**
     * Set a packet manager (for sending and receiving packets).
     * @param packetManager packet manager to use
     */
    public void setPacketManager(final PacketManager packetManager)
    {
        this.packetManager = packetManager;
    }

    /**
     * Get packet manager, if configured.
     * @return the packet manager or null
     */
    public PacketManager getPacketManager()
    {
        return this.packetManager;
    }

    public int getPosition()
    {
        return position;
    }

    public int getSequence()
    {
        return sequence;
    }

    protected void setSequence(final int sequence)
    {
        this.sequence = sequence;
    }

    /**
     * Set the position for the data array.
     * This function also indicates that the process has changed.
     * 
     * @param position New position of data array.
     */
    protected void setPosition(final int position)
    {
        final int oldValue = this.position;
        // Listeners are told before the field changes, so a listener calling getPosition() still
        // sees the old value.
        this.fireProcessChanged(oldValue, position);
        this.position = position;
    }

    /**
     * Set ack flags. 
     * Ack flags indicate if acks have errors and what errors are there.
     * @param ackFlags Flags in acks (with error indications)
     */
    protected void setAckFlags(final int ackFlags)
    {
        this.ackFlags = ackFlags;
    }

    /**
     * Get ack flags. 
     * Ack flags indicate if acks have errors and what errors are there.
     * @return Flags in acks (with error indications)
     */
    public int getAckFlags()
    {
        return ackFlags;
    }

    /**
     * Get an uint8 value at a given position in the data array.
     * 
     * @param index position in data array
     * @return uint8 value (cast in int)
     */
    public int getValueAt(int index)
    {
        final int result = (int) data[index];
        // Converts the signed byte to an unsigned value, e.g. byte -1 becomes 255. The index must
        // lie inside data.
        return result + (result < 0 ? 256 : 0);
    }

    /**
     * Create a layer 1 daisy packet from a specified layer 2 packet and
     * uses the standard motor control SPC address as receiver.
     */
    protected static L1Packet createLevel1Packet(final L2Packet packet)
    {
        return createLevel1Packet(packet, DaisyAddress.motorControlSPCAddress());
    }

    /**
     * Create a layer 1 daisy packet from a specified layer 2 packet.
     */
    protected static L1Packet createLevel1Packet(final L2Packet packet,
            final DaisyAddress receiverAddress)
    {
        L1Packet result = new L1Packet();
        // The PC is always the sender; only the receiver address can vary.
        result.senderAddress = DaisyAddress.pcAddress();
        result.receiverAddress = receiverAddress;
        result.payload = packet;
        return result;
    }

    protected abstract L1Packet createStartPacket(final int page);
}
