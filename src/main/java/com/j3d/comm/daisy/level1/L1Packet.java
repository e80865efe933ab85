package com.j3d.comm.daisy.level1;

import com.j3d.comm.utils.ChecksumErrorException;
import com.j3d.comm.utils.EmptyPayloadException;
import com.j3d.comm.utils.PacketDataArray;

/**
 * Class describing Daisy protocol level 1 data packet.
 */
public class L1Packet {

    public static final int POS_ID              = 0;
    public static final int POS_PAYLOAD_LENGTH  = 1;
    public static final int POS_RECIEVER        = 2;
    public static final int POS_FLAGS           = 3;
    public static final int POS_SENDER          = 4;
    /**
     * Layout: id, payload length, receiver, flags, sender, payload bytes, then one checksum byte.
     */
    public static final int POS_PAYLOAD_DATA	= 5;

    public static final int LEVEL_ONE_HEADER    = 0x87;

    public PacketDataArray payload;
    public DaisyAddress    senderAddress;
    public DaisyAddress    receiverAddress;
    public boolean 	       isRealtime;
    public boolean	       isBroadcast;
    public boolean	       isMaintenance;

    public static final int FLAG_REALTIME	= 0x80;
    public static final int FLAG_BROADCAST	= 0x40;
    public static final int FLAG_MAINTENANCE	= 0x20;

    private int getFlags(){
    	// Flag bits do not overlap, so adding them is the same as OR-ing them.
    	return (isRealtime?FLAG_REALTIME:0) + (isBroadcast?FLAG_BROADCAST:0) + (isMaintenance?FLAG_MAINTENANCE:0);
    }

    /**
     * Constructs invalid Daisy data packet
     */
    public L1Packet() {
        payload = new PacketDataArray();

        invalidate();
        // invalidate() resets the sender to invalid, so the PC address is set after it; the
        // receiver stays invalid until assigned.
        senderAddress = DaisyAddress.pcAddress();
    }

    public L1Packet deepCopy() {
        L1Packet copy = new L1Packet();
        // Payload elements are copied, but the address objects are shared with the source packet.
        copy.payload.addAll(this.payload);
        copy.senderAddress   = this.senderAddress;
        copy.receiverAddress = this.receiverAddress;
        copy.isRealtime      = this.isRealtime;
        copy.isBroadcast     = this.isBroadcast;
        copy.isMaintenance   = this.isMaintenance;
        return copy;
    }

    /**
     * Functional test of Daisy level 1 packet
     * @return true if the packet has payload and valid addresses
     */
    public boolean isValid() {
        // Empty payload or an invalid address on either side makes the packet invalid, and
        // synthesize() then returns null.
        return (     !payload.isEmpty()
                && receiverAddress.isValid()
                && senderAddress.isValid() );
    }

    public final void invalidate() {
        payload.clear();
        receiverAddress = DaisyAddress.invalidAddress();
        senderAddress   = DaisyAddress.invalidAddress();
        isRealtime      = isBroadcast = isMaintenance = false;
    }

    /**
     *
     * @param availableBytes bytes to analyze
     * @return instance of level one Daisy packet supposedly found in bytes
     *         if the packet is obviously invalid null is returned
     * @throws ChecksumErrorException on checksum errors
     * @throws EmptyPayloadException if the packet has no payload
     */
    public static L1Packet analyze(byte[] availableBytes) throws ChecksumErrorException, EmptyPayloadException {
        return analyze(new PacketDataArray(availableBytes));
    }

    /**
     *
     * @param availableBytes bytes to analyze
     * @return instance of level one Daisy packet supposedly found in bytes
     *         if the packet is obviously invalid null is returned
     * @throws ChecksumErrorException on checksum errors
     * @throws EmptyPayloadException if the packet has no payload
     */
    public static L1Packet analyze(PacketDataArray availableBytes) throws ChecksumErrorException, EmptyPayloadException {

        // Too short for a header, or not starting with 0x87, gives null rather than an exception.
        if (availableBytes.size() < L1Packet.POS_PAYLOAD_DATA)
            return null;

        if (LEVEL_ONE_HEADER != availableBytes.get(L1Packet.POS_ID))
            return null;

    	// level  one header
        int packetPayloadLength = availableBytes.get(L1Packet.POS_PAYLOAD_LENGTH);

        if (0 == packetPayloadLength)
            throw new EmptyPayloadException("Invalid L1 packet: No payload data to identify L2");

        // Also returns null while the buffer has fewer than header + payload + 1 checksum bytes,
        // for example 5 + 3 + 1 = 9 for a 3-byte payload.
        if (availableBytes.size() < L1Packet.POS_PAYLOAD_DATA + packetPayloadLength + 1) // + 1 for checksum
            return null;

        L1Packet l1packet = new L1Packet();

        l1packet.receiverAddress = new DaisyAddress(availableBytes.get(L1Packet.POS_RECIEVER));
        // The assert is only checked with assertions enabled; otherwise an invalid receiver is
        // kept as it is.
        assert(l1packet.receiverAddress.isValid()); // this should NEVER lead to invalid Daisy address

        l1packet.isRealtime       = 0 != (FLAG_REALTIME    & availableBytes.get(L1Packet.POS_FLAGS));
        l1packet.isBroadcast      = 0 != (FLAG_BROADCAST   & availableBytes.get(L1Packet.POS_FLAGS));
        l1packet.isMaintenance    = 0 != (FLAG_MAINTENANCE & availableBytes.get(L1Packet.POS_FLAGS));

        l1packet.senderAddress     = new DaisyAddress(availableBytes.get(L1Packet.POS_SENDER));
        assert(l1packet.senderAddress.isValid());   // this should NEVER lead to invalid Daisy address

        // Verify checksum
        int cks = 0;
        // The checksum covers the five header bytes plus the payload; the result is the inverted
        // low 8 bits of their sum.
        for (int index = POS_ID; index < L1Packet.POS_PAYLOAD_DATA; ++index) {
            cks += availableBytes.get(index);
        }

        l1packet.payload.clear();
        for (int index = POS_PAYLOAD_DATA; index < L1Packet.POS_PAYLOAD_DATA + packetPayloadLength; ++index) {
            final int payInt = availableBytes.get(index);
            l1packet.payload.add(payInt);
            cks += payInt;
        }

        // Example: a byte sum of 0x1A3 gives ~0x1A3 & 0xFF = 0x5C.
        cks = ~cks;
        cks &= 0x000000FF;

        // Any bytes after the checksum are ignored.
        if (availableBytes.get(L1Packet.POS_PAYLOAD_DATA + packetPayloadLength) != cks) {
            throw new ChecksumErrorException("Invalid L1 packet: Checksum error"); // checksum error
        }


        return l1packet;
    }

    public int getLength() {
        // Header plus payload plus one checksum byte.
        return POS_PAYLOAD_DATA + payload.size()  + 1;
    }

    public byte[] synthesize() {
        if (!this.isValid()) {
            return null;
        }

    	byte synth[] = new byte[this.getLength()];

        int i = 0;

    	synth[POS_ID]             = (byte) LEVEL_ONE_HEADER;
    	// A payload longer than 255 bytes is truncated by the byte cast.
    	synth[POS_PAYLOAD_LENGTH] = (byte) payload.size();
    	synth[POS_RECIEVER]       = (byte) receiverAddress.getPacked();
    	synth[POS_FLAGS]          = (byte) getFlags();
    	synth[POS_SENDER]         = (byte) senderAddress.getPacked();

        i = POS_PAYLOAD_DATA;
        for (Integer pi : payload) {
            synth[i++] = (byte) pi.intValue();
        }

        // checksum
        int cks = 0;

        // The checksum slot is still 0 here, so summing the whole array equals summing header and
        // payload.
        for (int index = synth.length-1; index >= 0; --index) {
            cks += L1Utilities.uint8(synth[index]);
        }

        cks = ~cks;
        cks &= 0x000000FF;
    	// i ends at the last slot, POS_PAYLOAD_DATA + payload.size().
    	synth[i++] = (byte) cks;
        return synth;
    }

    public String toHexString() {
        final StringBuilder s = new StringBuilder();
        final byte[] synth = this.synthesize();

        if (synth != null) {
            for (int i = 0; i < synth.length; ++i) {
                s.append(String.format("%02X ", L1Utilities.uint8(synth[i])));
            }
            return s.toString();
        }
        else {
            // An invalid packet may have an empty payload, so the first element is shown only if present.
            return "invalid packet " + (payload.isEmpty() ? "" : payload.get(0)) ;
        }
    }

    public String toString() {
        return    "size "    + String.format("%02X", payload.size())
        + " flags "   + String.format("%02X", getFlags())
        + " ("+ String.format("%02X", senderAddress.getPacked())
        + "->"+ String.format("%02X", receiverAddress.getPacked()) + "): "
                + payload.toString();
    }






}
