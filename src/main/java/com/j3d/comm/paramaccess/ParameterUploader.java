package com.j3d.comm.paramaccess;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.comm.daisy.level2.L2ParamSetPacket;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/** This class uploads parameters from a DaisyFieldMap to a DAISY device.
 *
 *  Use addDoneListener() to get notified when the upload is
 *  complete. The property's name is ParameterTransfer.PROPERTY_DONE; it is
 *  fired with the value true once an upload has finished.
 *
 * @see ParameterTransfer
 * @see com.j3d.comm.daisy.basics.PacketManager
 * @see L2Interpreter
 */
public class ParameterUploader extends ParameterTransfer
                                implements L2Interpreter {

    //--------------------------------------------------------------------
    //CONSTANTS

    /** Retry limit. How often does a packet get send again after a timeout.
     */
    private static final int RETRY_COUNT_EXPECTED = 3;

    /** How often a verification failure is tolerated before giving up.
     */
    private static final int RETRY_COUNT_VERIFIED = 0;

    //--------------------------------------------------------------------
    //PROPERTIES

    /** True, if the uploader is currently waiting for a response from a device.
     */
    private boolean expectingPacket;

    /** True if values echoed by the device differ from the values in the target.
     */
    private boolean verifyError;

    /** Register to which verification failed.
     */
    private List<Integer> unverifiedRegisters;

    /** Registers, with the offset added, of the packet currently being sent.
     */
    private final List<Integer> pendingRegisters = new LinkedList<>();

    /** True if the last uploadChanged() found no changed values to send.
     */
    private boolean emptyUpload = false;

    //--------------------------------------------------------------------
    //CONSTRUCTION
    
    /** Creates a new uploader.
     *
     * @param packetManager The packet manager to which all packets are sent.
     * @param target The field map all parameter values are read from.
     */
    public ParameterUploader (PacketManager packetManager, DaisyFieldMap target) {
        this(packetManager,target,0);
    }

    /** Creates a new uploader.
     *
     *  @param packetManager The packet manager to which all packets are sent.
     *  @param target The field map all parameter values are read from.
     *  @param addressOffset Offset for incoming and outgoing register numbers.
     */
    public ParameterUploader (PacketManager packetManager, DaisyFieldMap target,
                              int addressOffset) {
        setPacketManager(packetManager);
        setTarget(target);
        setAddressOffset(addressOffset);

        expectingPacket = false;
        verifyError = false;
        unverifiedRegisters = new LinkedList<>();
    }

    //--------------------------------------------------------------------
    //EXECUTION

    /** Uploads only the changed values of the target (as returned by
     *  getChanged16()) to the device.
     *  This will block until transfer is done.
     */
    public synchronized void uploadChanged() throws IOException {

        //check if there is anything to do
        Queue<Integer> changed = getTarget().getChanged16();
        // The emptyUpload flag records whether this upload found anything to send, and
        // storeToFlash later checks it.
        emptyUpload = (changed.size() == 0);
        // If there is nothing to send, the method returns without connecting and without firing
        // the done event.
        if (emptyUpload) return;

        //connect to device
        getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);
        getPacketManager().subscriptionMemory.subscribe(this,L2ParamResponsePacket.class);
        
        //perform the upload and quit uploading
        try {
            // The changed queue is drained while packets are sent, so a failure leaves only the
            // unsent entries behind.
            actualUploadChanged(getTarget(),changed);
        } finally {
            getPacketManager().subscriptionMemory.unsubscribe(this);
            getPacketManager().disconnect();
            
            // The observers are notified in the finally block, so they see the values even after a
            // partial upload.
            getTarget().setChanged();
            getTarget().notifyObservers();
        }
        fireDone();
    }

    /** Uploads the specified field from the FieldMap to the device.
     * This will block until transfer is done.
     * @param key Unique key for field to upload
     * @see #upload(java.lang.String)
     * @throws IOException If an error occurs while transfering
     */
    public synchronized void upload(AbstractKey key) throws IOException {
        upload(key.name());
    }
    /** Uploads the specified field from the FieldMap to the device.
     * This will block until transfer is done.
     * @param name Unique name for field to upload
     * @see #upload(AbstractKey)
     * @throws IOException If an error occurs while transfering
     */
    public synchronized void upload(String name) throws IOException {
        emptyUpload = false;
        FieldDef info = getTarget().getFields().get(name);
        // An unknown field name returns quietly, with no connection made and no done event fired.
        if (info==null) return;
        int first = getAlignedFirst(info);
        int size = getAlignedSize(info);

        getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);
        getPacketManager().subscriptionMemory.subscribe(this,L2ParamResponsePacket.class);
        // The packet is built after connecting. If building fails, the connection is not released.
        L1Packet l1packet = createParamSetPacket(getTarget(),first,size);
        try{
            conditionalSend(l1packet);
        }finally{
            getPacketManager().subscriptionMemory.unsubscribe(this);
            getPacketManager().disconnect();
        }
        
        fireDone();

    }


    /** Uploads all (used) parameters as returned by getTarget().getUsedSize().
     * This will block until transfer is done.
     * @throws IOException If an error occurs while transfering
     * 
     * @throws UploadException If there was an upload Exception
     */
    public synchronized void uploadAll()
            throws IOException, UploadException {
        emptyUpload = false;

        //check if all fields and members have been set
        checkParameters(getTarget());

        //connect to device
        getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);
        getPacketManager().subscriptionMemory.subscribe(this,L2ParamResponsePacket.class);

        int length = getTarget().getUsedSize();
        L1Packet l1packet;
        //perform the upload
        try{
            int offset = 0;
            while (offset<length) {
                // Here size is in words and offset is in bytes. For example, 7 bytes left gives 4
                // words, and offset/2 turns the byte position into the first word.
                int size = (length-offset+1)/2;
                // This keeps each packet within the device's limit of 16 parameters.
                if (size>PARAMS_PER_PACKET) size = PARAMS_PER_PACKET;
                l1packet = createParamSetPacket(getTarget(),offset/2,size);
                conditionalSend(l1packet);
                // The byte offset moves on by two bytes for each word sent.
                offset += 2*size;
            } //while
            
        }finally {
            getPacketManager().subscriptionMemory.unsubscribe(this);
            getPacketManager().disconnect();
            getTarget().setChanged();
            getTarget().notifyObservers();
        }
        fireDone();
    } //uploadAll

    /**
     * <b>Write fieldmap to Flash.</b>
     * Skipped if the last uploadChanged() had nothing to send.
     * This will block until transfer is done.
     *
     * @throws IOException If an error occurs during writing to Flash
     * @throws UploadException Upload problems
     */
    @Override
    public synchronized void storeToFlash()
            throws IOException, UploadException {
        // The store is skipped only after an uploadChanged() that had nothing to send. upload()
        // and uploadAll() clear the flag, so their stores always go ahead.
        if (!emptyUpload) {
            super.storeToFlash();
        } else {
            System.err.println("skipping store to "+getTarget().getAddress()+"/"+getTarget().getPage());
        }
    }

    //--------------------------------------------------------------------
    //IMPLEMENTATION


    /** Asserts that all necessary members have been set and complies with
     *  the limitations. Internal use only! Currently performs no checks.
     * @param params Parameters to check 
     */
    private void checkParameters(AbstractFieldMap params) throws UploadException {
    }


    /** Returns the first word of a field in the parameter data (words) array.
     *  Usually the offsets of the field definitions are byte offsets, so when reading it into word space, we ignore the right hand byte in case of uneven offsets.
     * @param info Field to get first word from
     * @return First word from given field
     */
    private int getAlignedFirst(FieldDef info){
        int result = info.getOffset();
        // An odd byte offset drops back to the start of its word. For example, byte 5 gives word
        // 2.
        if(result%2==1){
            result--;
        }
        return result/2;
    }
    
    /** Returns the length of a field in the parameter data (words) array.
     *  Usually the offsets and lengths of the field definitions are byte offsets, so when reading it into word space, we get one extra byte in case of uneven lengths.
     * 
     * @param info Field to get length from
     * @return Length of given field
     */
    private int getAlignedSize(FieldDef info){
        int result = info.getSize() + info.getOffset()%2;
        // An odd byte size is rounded up to whole words. For example, 3 bytes gives 2 words. A
        // field that starts at an odd offset counts the skipped leading byte as well.
        if(result%2==1){
            result++;
        }
        return result/2;
    }
    //--------------------------------------------------------------------

    private synchronized void actualUploadChanged(AbstractFieldMap target, Queue<Integer> changed) throws IOException {
        int num;

        //Used to send the packets
        L1Packet l1packet = createLevel1Packet();

        //until all changed values have been send in packets
        while (changed.size()>0) {
            //Get number of changed values in this packet, maximum is PARAMS_PER_PACKET
            num = Math.min(changed.size(),PARAMS_PER_PACKET);
            L2ParamSetPacket l2packet = createLevel2SetPacket(num);
            pendingRegisters.clear();
            l1packet.payload = l2packet;
            
            //Go through changed values to collect their addreses and values
            for (int i=0;i<num;i++) {
                // Each changed word is removed from the queue as it is placed, so no word goes
                // into two packets.
                int pos = changed.remove();
                int val = target.get16(pos);
                // The offset is added when sending and subtracted in incomingPacket, so the
                // verification compares the same target index.
                l2packet.setAddress(i,pos+getAddressOffset());
                pendingRegisters.add(pos+getAddressOffset());
                l2packet.setValue(i,val);
            }
            // The single L1Packet is reused, and its payload is swapped each time. This works
            // because conditionalSend blocks until the reply arrives.
            conditionalSend(l1packet);
        }
    }


    /** Creates a packet to set parameters from the given parameter values.
     * 
     * @param target Fieldmap containing data to send.
     * @param offset Position, starting from which values are to be sent.
     * @param length Number of values to be sent.
     * @return Packet to send.
     */
    private L1Packet createParamSetPacket(AbstractFieldMap target,int offset, int length){
        L1Packet result = createLevel1Packet();
        
        //create a packet
        L2ParamSetPacket l2packet = createLevel2SetPacket(length);
        pendingRegisters.clear();
        result.payload = l2packet;
            
        //write via l2packet
        for (int i=0;i<length;i++) {
            int pos = offset+i;
            // Every value in the packet is taken from the target's current 16-bit words.
            int val = target.get16(pos);
            l2packet.setAddress(i,pos+getAddressOffset());
            pendingRegisters.add(pos+getAddressOffset());
            l2packet.setValue(i,val);
        }
        return result;
    }
        
    /** sends the packet repeatedly until a response arrives.
     *  thread waits while idle
     *
     * @param l1packet Packet to send out
     * @throws java.io.IOException If the retry limit is reached or verification fails
     */
    private synchronized void conditionalSend (L1Packet l1packet) throws IOException {
        //send it

        int retryExpected = RETRY_COUNT_EXPECTED;
        // RETRY_COUNT_VERIFIED is 0, so the first mismatch in an echoed value fails the upload.
        int retryVerified = RETRY_COUNT_VERIFIED;
        expectingPacket = true;
        verifyError = false;
        // The verification state is reset for each packet, so a mismatch list names only the
        // registers of this packet.
        unverifiedRegisters.clear();
        do {
            getPacketManager().sendPacket(l1packet);

            //wait for responses with timeout
            try { wait(TIMEOUT); } catch (InterruptedException ex) {
            }

            //check if it timed out
            if (true == expectingPacket) {
                //timed out but retry more often
                if (retryExpected<=0) throw new IOException("Upload Error: retry limit reached"+
                        " (Device "+getTarget().getAddress()+
                        ", Page "+getTarget().getPage()+")");
                // With RETRY_COUNT_EXPECTED at 3, a packet is sent at most 4 times before the
                // upload gives up.
                retryExpected--;
            }
            // The mismatch is checked after the timeout check. A response that arrived but did not
            // match still throws here, even though expectingPacket is already false.
            if (true == verifyError) {
                if (retryVerified<=0) throw new IOException("Upload Error: verification failed"+
                        " (Device "+getTarget().getAddress()+
                        ", Page "+getTarget().getPage()+
                        ", Regs "+unverifiedRegisters+")");
                retryVerified--;
            }
        } while (expectingPacket);
    }

    /** Handles the response packet.
     * 
     * @param l1packet Packet containing L2ParamResponse
     */
    @Override
	public void incomingPacket(L1Packet l1packet) {
        if (l1packet.payload instanceof L2ParamResponsePacket) {
            L2ParamResponsePacket l2packet =
                                      (L2ParamResponsePacket)l1packet.payload;
            // Only a reply awaited for the registers of the current packet is written back and
            // verified.
            if (getTarget()!=null &&
                l2packet.getPage() == getTarget().getPage() &&
                l1packet.senderAddress.equals(getTarget().getAddress())
                ){
              synchronized (this) {
                if (!expectingPacket) return;
                for (int i=0; i<l2packet.getNumParams(); i++) {
                    if (!pendingRegisters.contains(l2packet.getAddress(i))) return;
                }

                for (int i=0; i<l2packet.getNumParams(); i++) {
                    int address = l2packet.getAddress(i)-getAddressOffset();
                    int data = l2packet.getValue(i);
                    // The old value must be read before set16 overwrites it, or the comparison
                    // would always succeed.
                    int check = getTarget().get16(address);
                    // FieldSetMode.ORIGINAL is used here, where the downloader uses BOTH.
                    getTarget().set16(address, data,AbstractFieldMap.FieldSetMode.ORIGINAL);
                    if (data!=check) {
                        verifyError = true;
                        // The register is recorded by its target index, with the offset already
                        // removed, and this list goes into the failure message.
                        unverifiedRegisters.add(address);
                    }
                }

                //wake up packet receiver
                expectingPacket = false;
                notify();
              }
            }
        }
    }
}
