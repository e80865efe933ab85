package com.j3d.comm.paramaccess;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.daisy.level2.L2ParamSetPacket;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.generics.utils.Utils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

/** Baseclass for ParameterUploader and ParameterDownloader.<br>
 *  See the subclasses for further documentation. 
 * 
 *  @see ParameterUploader
 *  @see ParameterDownloader
 */
public abstract class ParameterTransfer {

    /** Property for declaring completion of the transfer.
     *  An object will fire this property to all its done listeners with the
     *  value <b>true</b> when a transfer has finished.
     */
    public final static String PROPERTY_DONE = "done";

    //--------------------------------------------------------------------
    //CONSTANTS

    /** DAISY target does not accept more parameters than this in one packet! */
    protected static final int PARAMS_PER_PACKET = 16;

    /** Number of milliseconds a response may take. */
    protected static final int TIMEOUT = 1000;


    //--------------------------------------------------------------------
    //PROPERTIES

    /** Field map the parameters are transferred to and from.
     */
    private DaisyFieldMap target;

    /** The packet manager to which all packets are sent.
     */
    private PacketManager packetManager;

    /** Offset for incoming addresses.
     */
    private int addressOffset;

    /** Listens to certain changes in this transfer instance.
     *  Currently the only relevant event is when the transfer is done */
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /** A parameter for the reboot packet, Daisy protocol.
     */
    private int commandParameter = 0;
    
    //--------------------------------------------------------------------
    //EVENTS

    /** Property- Listener for transfer completion.
     *   Object will fire PROPERTY_DONE with <b>true</b> when done. 
     * @param listener Listener to PROPERTY_DONE
     */
    public void addDoneListener(PropertyChangeListener listener){
        // The listener is registered only for PROPERTY_DONE. Other property names never reach it.
        pcs.addPropertyChangeListener(PROPERTY_DONE, listener);
    }
    /** Remove property listener.
     * @param listener Listener to Remove
     * @see #addDoneListener(java.beans.PropertyChangeListener)
     */
    public void removeDoneListener(PropertyChangeListener listener){
        pcs.removePropertyChangeListener(PROPERTY_DONE, listener);
    }
    /** All Property- Listeners for transfer completion.
     * @see #addDoneListener(java.beans.PropertyChangeListener) 
     * @return Listener to PropertyDone
     */
    public PropertyChangeListener[] getDoneListeners(){
        return pcs.getPropertyChangeListeners(PROPERTY_DONE);
    }

    /**
     * Fires a PROPERTY_DONE event informing all listeners the transfer has finished
     */
    public void fireDone(){
        // Old value false and new value true differ, so PropertyChangeSupport always delivers this
        // event. Equal values would be suppressed.
        pcs.firePropertyChange(PROPERTY_DONE, false, true);
    }

    //--------------------------------------------------------------------
    //ACCESS

    /** The packet manager to which all packets are sent.
     *  @return Packetmanager
     */
    public PacketManager getPacketManager() {
        return packetManager;
    }

    /** Field map the parameters are transferred to and from.
     *  @return Target fieldmap.
     */
    public DaisyFieldMap getTarget() {
        return target;
    }

    /** The packet manager to which all packets are sent.
     * 
     *  @param packetManager PacketManager to be set
     */
    public void setPacketManager(PacketManager packetManager) {
        // Setting the same instance again does nothing.
        if (packetManager != this.packetManager) {
            this.packetManager = packetManager;
        }
    }

    /** Field map the parameters are transferred to and from.
     * @param target Target fieldmap to set 
     */
    public void setTarget(DaisyFieldMap target) {
        this.target = target;
    }


    /** Get offset for incoming addresses.
     *  @return Current address offset
     */
    public int getAddressOffset() {
        return addressOffset;
    }

    /** Set offset for incoming addresses.
     *  @param addressOffset Address offset to be set
     */
    public void setAddressOffset(int addressOffset) {
        this.addressOffset = addressOffset;
    }

    //--------------------------------------------------------------------
    //ACCESS (static parameter helpers)

    /** Get a 16 bit value from a byte sequence.
     * This is useful when decoding a byte sequence.
     * The most significant byte will be the first.
     *
     * @param cfg Byte data
     * @param addr Address to get value from
     * @return 16 bit Value from given byte data at given address
     */
    protected static int getVal16(byte[] cfg, int addr) {
        // The value is big-endian. Word addr uses bytes 2*addr and 2*addr+1. For example, bytes
        // 0x12 and 0x34 give 0x1234. If addr is past the array, this throws
        // ArrayIndexOutOfBoundsException.
        return (Utils.ubyte2int(cfg[2*addr+0])<<8)+(Utils.ubyte2int(cfg[2*addr+1]));
    }


    /** Setzt den Befehlsparameter.
     * Dieser Parameter wird beim Neustart (Befehl 0) dem Device
     * mitgeliefert, sofern der globale Adressteil 1 ist.
     */
    public void setCommandParameter(int val) {
        // performCommand(0) sends this value only when the target's global address part is 1.
        commandParameter = val;
    }

    /** Gibt den Befehlsparameter zurück, vergleiche mit 
     * setCommandParameter()
     *
     * @return Command Parameter
     * @see #setCommandParameter( int )
     */
    public int getCommandParameter() {
        return commandParameter;
    }




    /** Write fieldmap to Flash.
     *  Instructs the device to store its current parameters to Flash.
     *  @throws IOException If an error occurs during writing to Flash
     *  @throws UploadException Upload problems
     */
    public synchronized void storeToFlash()
            throws IOException, UploadException {
        // These command numbers are the case labels of performCommand, not the register addresses
        // on page 127.
        performCommand(2); // store flash command
    }

    /** Reload fieldmap from Flash.
     * Instructs the device to reload its parameters from Flash.
     *
     * @throws IOException If an error occurs during the transfer
     * @throws UploadException Upload problems
     */
    public synchronized void loadFromFlash()
            throws IOException, UploadException {
        performCommand(1); // load flash command
    }

    /** Reload fieldmap default value.
     * Instructs the device to reset its parameters to their defaults.
     *
     * @throws java.io.IOException If an error occurs during the transfer
     * @throws UploadException Upload problems
     */
    public synchronized void resetToDefaults()
            throws IOException, UploadException {
        performCommand(3); // default (from flash) command
    }

    /**
     * Sends the given command.
     *
     * @param command Command
     * @throws java.io.IOException If an error occurs during the transfer
     */
    public void performCommand(int command) throws IOException {
        // build up connection
        getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);

        // The finally block disconnects even when building or sending the packet throws.
        try {
            L1Packet l1packet;
            // Command 0 builds the reboot packet and command 19 the LSW reset packet. Any other
            // number sends nothing, but still connects and disconnects.
            switch (command) {
                case 0: // reboot
                    l1packet = createParamRebootPacket();
                    break;
                case 1: // load from flash
                    l1packet = createParamLoadPacket();
                    break;
                case 2: // store to flash
                    l1packet = createParamStorePacket(getTarget());
                    break;
                case 3: // reset to defaults
                    l1packet = createParamResetPacket();
                    break;
                case 19: // reset LSW parameters to defaults
                    l1packet = createLswParamResetPacket();
                    break;
                default:
                    l1packet = null;
            }

            if(null != l1packet){
                // send packet
                getPacketManager().sendPacket(l1packet);
                // These commands get no response. A fixed 50 ms pause comes before disconnecting,
                // and an interrupt only cuts it short.
                try { Thread.sleep(50); } catch (InterruptedException ex) {}
            }
        } finally {
            // tear down connection
            getPacketManager().disconnect();
        }
    }

    //--------------------------------------------------------------------

    /** Empty L1Packet with senderAddress and receiverAddress set.
     */
    protected L1Packet createLevel1Packet() {
        L1Packet result = new L1Packet();
        result.senderAddress = DaisyAddress.pcAddress();
        // This reads the field directly, so a null target throws a NullPointerException here.
        result.receiverAddress = target.getAddress();
        return result;
    }

    /** Empty L2ParamGetPacket with page and NumParams set (addresses and
     *  payload have to be filled).
     *  @param numParams Number of parameters set in the packet
     *  @return New, empty get packet
     */
    protected L2ParamGetPacket createLevel2GetPacket(int numParams) {
        L2ParamGetPacket result = new L2ParamGetPacket();
        // The page comes from the target, and incomingPacket compares the response's page to it.
        result.setPage(getTarget().getPage());
        result.setNumParams(numParams);
        return result;
    }

    /** Empty L2ParamSetPacket with page and NumParams set (addresses and
     *  payload have to be filled).<br>
     *  @param numParams Number of parameters set in the packet
     *  @return New, empty set packet
     */
    protected L2ParamSetPacket createLevel2SetPacket(int numParams) {
        L2ParamSetPacket result = new L2ParamSetPacket();
        result.setPage(getTarget().getPage());
        result.setNumParams(numParams);
        return result;
    }

    /** L1Packet instructing DAISY device to store target to Flash.
     *  This contains the version number of target in Flash memory.
     */
    protected L1Packet createParamStorePacket(DaisyFieldMap target) {
        L1Packet result = createLevel1Packet();

        L2ParamSetPacket l2packet = new L2ParamSetPacket(false);
        // All device commands are writes to page 0x7f, which is 127. The address picks the
        // command: 0 is reboot, 1 is load, 2 is store and 3 is defaults.
        l2packet.setPage(0x7f); // always page 127
        l2packet.setNumParams(1);
        result.payload = l2packet;

        // store to flash
        l2packet.setAddress(0,2);

        DaisyAddress targetAddress = target.getAddress();
        // Addresses are compared by their packed form, which picks the version field for this kind
        // of device.
        if ( targetAddress.getPacked() == DaisyAddress.mrcuAddress().getPacked() ) {
            
            // The value packs the page into the high byte and the version into the low byte. For
            // example, page 2 and version 5 give 0x0205.
            l2packet.setValue(0, target.getPage()<<8 | (int) target.getValue(MrcuMuxDemuxParams.Fields.VERSION ) );

        } else if ( (targetAddress.getPacked() == DaisyAddress.mdrAddress(0).getPacked() ) ||
                    (targetAddress.getPacked() == DaisyAddress.mdrAddress(1).getPacked() ) ||
                    (targetAddress.getPacked() == DaisyAddress.mdrAddress(2).getPacked() ) ||
                    (targetAddress.getPacked() == DaisyAddress.mdrAddress(3).getPacked() ) ) {
            
            // For the mdr addresses 0 to 3, the version value is sent as it is, with no page byte.
            l2packet.setValue(0, (int) target.getValue("MOTOR_A_VERSION") );

        } else {
            
            // Any other device uses the Spc7000Config version field, with the page in the high
            // byte.
            l2packet.setValue(0, target.getPage()<<8 | (int) target.getValue( Spc7000Config.VERSION ) );

        }

        return result;
    }

    /** L1Packet instructing DAISY device to load the parameters from FLASH.
     *  This overwrites the current set of parameters.
     */
    protected L1Packet createParamLoadPacket() {
        L1Packet result = createLevel1Packet();

        L2ParamSetPacket l2packet = new L2ParamSetPacket(false);
        l2packet.setPage(0x7f);
        l2packet.setNumParams(1);
        result.payload = l2packet;

        //always page 127
        // load from flash
        l2packet.setAddress(0,1); // load address
        // The value 0 means load all parameters.
        l2packet.setValue(0,0); // load all

        return result;
    }

    /** L1Packet instructing DAISY device to reset the parameters to their
     *  defaults. This overwrites the current set of parameters.
     */
    protected L1Packet createParamResetPacket() {
        L1Packet result = createLevel1Packet();

        L2ParamSetPacket l2packet = new L2ParamSetPacket(false);
        l2packet.setPage(0x7f);
        l2packet.setNumParams(1);
        result.payload = l2packet;

        //always page 127
        // reset to defaults
        l2packet.setAddress(0,3); // default address
        l2packet.setValue(0,0); // load all

        return result;
    }

    /** L1Packet instructing DAISY device to reset only the LSW parameters
     *  to their defaults.
     */
    protected L1Packet createLswParamResetPacket() {
        L1Packet result = createLevel1Packet();

        L2ParamSetPacket l2packet = new L2ParamSetPacket(false);
        l2packet.setPage(0x7f);
        l2packet.setNumParams(1);
        result.payload = l2packet;

        //always page 127
        // reset to defaults
        l2packet.setAddress(0,3); // default address
        // This uses the same address as the full reset, but the value 1 limits the reset to the
        // LSW parameters.
        l2packet.setValue(0,1); // reset LSW parameters only

        return result;
    }

    /** L1Packet instructing DAISY device to reboot.
     */
    protected L1Packet createParamRebootPacket() {
        L1Packet result = createLevel1Packet();

        L2ParamSetPacket l2packet = new L2ParamSetPacket(false);
        l2packet.setPage(0x7f);
        l2packet.setNumParams(1);
        result.payload = l2packet;

        //always page 127
        // Reboot
        l2packet.setAddress(0,0); // reboot address
        // the command parameter is only sent to devices whose global part is 1
        if (target.getAddress().getGlobalPart()==1) {
            l2packet.setValue(0,getCommandParameter());
        }

        return result;
    }

}
