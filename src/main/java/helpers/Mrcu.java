/*
 * Keeps a host-side mirror of an MRCU and its four MDR cards, each with four motors, and exchanges
 * parameter, command and goto packets with them over the daisy chain through a shared
 * PacketManager. Outgoing requests are built by the get, set and command methods of Mrcu, Mdr and
 * Motor; each wraps an L2 payload in an L1Packet addressed to the MRCU, to a card at global part 1
 * and local part 2 to 5, or, for gotos, to the motor-control SPC. Replies arrive on the receiver
 * thread through incomingPacket, which decodes sender, page and address into fields, refreshes any
 * attached Swing widgets and raises Arrived flags. A caller clears a flag, sends a request, then
 * blocks in a waitFor method until the handler notifies that flag or the timeout runs out. Every
 * send method in this class builds its packet and then drops it while no packet manager has been
 * set, so setPacketManager has to come first.
 */
package helpers;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Goto2Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2MrcuControlPacket;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.comm.daisy.level2.L2ParamSetPacket;
import com.j3d.comm.paramaccess.mrcu.MrcuConstants;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorStatus;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxStatus;
import com.j3d.generics.utils.StringKey;
import com.j3d.rig.RigDefs;

import java.awt.Color;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Mrcu class containing the MDR cards and their motors
 */
public class Mrcu implements L2Interpreter
{
    /**
     * Shared by every send method of Mrcu, Mdr and Motor. While it is null each of them builds its
     * packet and then drops it without any error. Replace it only through setPacketManager so the
     * response subscription and the two proc parameter objects move with it.
     */
    private PacketManager packetManager;

    private static final boolean debugParamRcv = false;

    /**
     * Filled by incomingPacket from responses sent by global address 2, local 1: page 1 goes to
     * procParams and page 5 to procVolatileParams, with the parameter address used as the index.
     * setPacketManager hands the manager to both objects.
     */
    public SpcProcParameters procParams;
    public SpcProcVolatileParameters procVolatileParams;

    // == Success flag set by receiver thread as result to send command ==
    private Arrived deviceLogicalNameArrived, deviceModelArrived, firmwareVersionArrived,
             bootFlagsArrived, eepromStateArrived, lensConfigArrived,
             cmdParamLoadVerifyArrived, cmdParamStoreVerifyArrived, 
             cmdParamResetVerifyArrived, cmdParamRebootVerifyArrived, cmdSetSerialVerifyArrived ;

    
    
    /**
     * Each wait returns true on timeout and false once the matching reply has been handled. A flag
     * stays set after arrival, so call clearArrived before sending the request; otherwise a reply
     * from an earlier exchange satisfies the wait at once.
     */
    public boolean waitForDeviceLogicalName(int msec) throws InterruptedException { return waitForArrived(deviceLogicalNameArrived, msec); }
    public boolean waitForDeviceModel(int msec) throws InterruptedException        { return waitForArrived(deviceModelArrived, msec); }
    public boolean waitForFirmwareVersion(int msec) throws InterruptedException    { return waitForArrived(firmwareVersionArrived, msec); }
    public boolean waitForBootFlags(int msec) throws InterruptedException          { return waitForArrived(bootFlagsArrived, msec); }
    public boolean waitForEepromState(int msec) throws InterruptedException        { return waitForArrived(eepromStateArrived, msec); }
    public boolean waitForLensConfig(int msec) throws InterruptedException         { return waitForArrived(lensConfigArrived, msec); }
    
    /**
     * These flags are raised when the MRCU itself (local address 1) echoes a command on page 127;
     * the echo carries the command number in its address field: 0 reboot, 1 load, 2 store, 3
     * reset, 5 set serial. Card-level echoes go to the flags inside each Mdr instead.
     */
    public boolean waitForCmdParamLoadVerifyArrived(int msec) throws InterruptedException  { return waitForArrived(cmdParamLoadVerifyArrived, msec); }
    public boolean waitForCmdParamStoreVerifyArrived(int msec) throws InterruptedException { return waitForArrived(cmdParamStoreVerifyArrived, msec); }
    public boolean waitForCmdParamResetVerifyArrived(int msec) throws InterruptedException { return waitForArrived(cmdParamResetVerifyArrived, msec); }
    public boolean waitForCmdParamRebootVerifyArrived(int msec) throws InterruptedException{ return waitForArrived(cmdParamRebootVerifyArrived, msec); }
    public boolean waitForCmdSetSerialVerifyArrivedArrived(int msec) throws InterruptedException{ return waitForArrived(cmdSetSerialVerifyArrived, msec); }
    
    /** returns false if the flag was already set, otherwise waits and returns true if it did not arrive in time */
    static boolean waitForArrived(Arrived obj, int msec) throws InterruptedException
    {
        // The check and the wait run under the same monitor that notifyArrived takes, so a reply
        // handled between the check and the wait cannot be lost. A msec of 0 makes Object.wait
        // wait with no timeout.
        synchronized(obj) {  if (obj.arrived) return false;
                             obj.wait(msec);
                             // After wait returns, the flag decides the result: still false means
                             // the time ran out and true is returned; true means notifyArrived ran
                             // in time and false is returned.
                             return obj.arrived == false; }
    }

    /**
     * Called from the receiver thread inside incomingPacket. notify wakes at most one thread
     * blocked on this flag, and the flag stays true until a clear method resets it, so a later
     * wait on it returns false immediately.
     */
    static void notifyArrived(Arrived obj) { synchronized (obj) { obj.arrived = true; obj.notify(); } }
        
    /**
     * One boolean per awaited reply that also serves as the monitor for wait and notify. Each
     * instance is created once by its owner's constructor and not replaced, so waiters and the
     * notifier always lock the same object.
     */
    private class Arrived { boolean arrived = false; }
       
    
    /**
     * Resets only the Mrcu-level flags; each Mdr has clearArrivals and each Motor clearArrived for
     * their own flags. The writes here are made without taking the flag monitors.
     */
    public void clearArrived() { 
        deviceLogicalNameArrived.arrived = false;
        deviceModelArrived.arrived = false;
        firmwareVersionArrived.arrived = false;
        bootFlagsArrived.arrived = false;
        eepromStateArrived.arrived = false;
        lensConfigArrived.arrived = false;
        cmdParamLoadVerifyArrived.arrived=false;
        cmdParamRebootVerifyArrived.arrived=false;
        cmdParamResetVerifyArrived.arrived=false;
        cmdParamStoreVerifyArrived.arrived=false;
        cmdSetSerialVerifyArrived.arrived=false;
    }

    /**
     * Optional widgets wired by addLabels and addTextFields. incomingPacket and updateDeviceLabels
     * test each for null before writing, so the class also works with none of them attached.
     */
    private JLabel deviceTypeLabel       = null;
    private JLabel deviceVersionLabel    = null;
    private JLabel fwVersionLabel        = null;
    private JLabel statusLabel;
    private JLabel errorsLabel;
    private JTextField deviceLogicalNameText   = null;
    private JTextField serialNumberText        = null;

    private RigDefs usedRigDefs,rigDefsTS2, rigDefsTS3;

    // == Status messages (getParm(1,0)) ======================================================================
    public static final int STATUS_IDLE = 1;
    /**
     * Values of the MRCU status word read from status page 1, address 1. Each constant is also the
     * index of its name in mrcuStatusTypes, so 1 gives "IDLE", and index 0 holds "UNDEFINED".
     */
    public static final int STATUS_UNBOOTED = 2;
    public static final int STATUS_BOOTING = 3;
    public static final int STATUS_POSITIONING = 4;
    public static final int STATUS_ERROR = 5;
    // ===========================================================

    // == motorBootStages ==========================================================================
    public static final int MOTOR_BOOT_STAGE_NOT_AVAILABLE = 1;
    /**
     * Motor boot stage numbers; like the status constants, each is the index of its text in
     * motorBootStatusTypes, so MOTOR_BOOT_STAGE_DRIVE_FAST (5) gives "FAST" and
     * MOTOR_BOOT_STAGE_DONE (11) gives "DONE".
     */
    public static final int MOTOR_BOOT_STAGE_BEGIN = 2;
    public static final int MOTOR_BOOT_STAGE_FOUND_EP0 = 3;
    public static final int MOTOR_BOOT_STAGE_DRIVE_SLOW = 4;
    public static final int MOTOR_BOOT_STAGE_DRIVE_FAST = 5;
    public static final int MOTOR_BOOT_STAGE_FOUND_EP1 = 6;
    public static final int MOTOR_BOOT_STAGE_WAIT = 7;
    public static final int MOTOR_BOOT_STAGE_GOTO_LSW = 8;
    public static final int MOTOR_BOOT_STAGE_FOUND_LSW = 9;
    public static final int MOTOR_BOOT_STAGE_GOTO_TWEAK = 10;
    public static final int MOTOR_BOOT_STAGE_DONE = 11;

    // == Commands ===============================================

    public static final int CMD_REBOOT = 0x00;
    /**
     * Command numbers are written into the address field of a one-parameter set packet on
     * COMMON_CMD_PAGE by sendCommand, and command echoes carry them back in the address, which is
     * how incomingPacket tells which command was confirmed.
     */
    public static final int CMD_PARAM_LOAD = 0x01;
    public static final int CMD_PARAM_STORE = 0x02;
    public static final int CMD_PARAM_RESET = 0x03;
    public static final int CMD_SET_SERIAL = 0x05;
    
    /**
     * gotoType picks which id table of getMotorId a goto uses. The move and value modes are not
     * ids; the sendGotoPacket methods OR them onto the chosen id as bit 0x40 for velocity mode and
     * 0x80 for increment mode.
     */
    public static final int GOTO_TYPE_INPUT = 0x0;
    public static final int GOTO_TYPE_DIRECT = 0x1;
    public static final int GOTO_TYPE_TWEAK = 0x2;
    public static final int GOTO_MOVE_MODE_TIMED = 0x0;
    public static final int GOTO_MOVE_MODE_VELO = 0x1;
    public static final int GOTO_VALUE_MODE_ABS = 0x0;
    public static final int GOTO_VALUE_MODE_INC = 0x1;

    /**
     * Fixed-point divisor for cvsnFactor: a 24-bit position times cvsnFactor, divided by 8192,
     * gives the 16-bit value stored in actualPosition16 and targetPosition16.
     */
    private static final int CVSN_FACTOR_DIVIDER = 8192;


    // ===========================================================
    
    // == MRCU register ===========================================
    private final int CMD_REG_VERSION = 2;
    private final int REG_VERSION_MOTOR_REPO = 4;
    // =============================================================
    
    // == Pages =============================================================
    private static final int COMMON_CMD_PAGE = 127;
    /**
     * Pages on the MRCU itself (local address 1). Page 127 is used for commands both to the MRCU
     * and to the MDR cards.
     */
    private static final int COMMON_STATUS_PAGE = 0;
    private static final int MRCU_STATUS_PAGE = 1;
    public static final int MRCU_PARAMS_PAGE = 2;

    
    /**
     * Pages on the MDR cards (local addresses 2 to 5). Numbers 1 and 2 mean different pages here
     * than on the MRCU, so incomingPacket chooses the table by the sender's local address before
     * looking at the page.
     */
    private final int MDR_STATUS_PAGE = 1;
    private final int MOTORS_STATUS_PAGE = 2;
    private final int MOTORS_PARAMS_PAGE = 3;
    private final int MOTORS_LSW_PAGE = 5;

    // ======================================================================
    // == PAGE SIZES ========================================================
    
    private final int MOTOR_STATUS_PAGE_SIZE = 80;
    /**
     * Byte sizes of one motor's block on each MDR page. Halved below, they give 40, 24 and 7
     * addresses per motor, which are the strides used by calcMotorAddress and the Motor offset
     * helpers.
     */
    private final int MOTOR_PARAMS_PAGE_SIZE = 48;
    private final int MOTOR_LSW_PAGE_SIZE = 14;

    // ===========================================================
    // == NUMBERS OF ADDRESSES in one motor block ================
    private final int MOTOR_STATUS_PAGE_NUM_ADDRESSES = MOTOR_STATUS_PAGE_SIZE /2; // read 2 bytes at once
    private final int MOTOR_PARAMS_PAGE_NUM_ADDRESSES = MOTOR_PARAMS_PAGE_SIZE /2;
    private final int MOTOR_LSW_PAGE_NUM_ADDRESSES    = MOTOR_LSW_PAGE_SIZE /2;
    
    // static objects containing lens specific motor parameters  
    private static StaticLensConfig staticLensConfig;
    
    // ===========================================================
    // == parameters that can be set from external ===============
    public int[] paramSetValues = new int[50];
    // ===========================================================  
    
    public int status;
    /**
     * MRCU error bit mask from status page 1, address 0. Test bit n with getBit(errors, n) and
     * classify it with the isErrorBit predicates.
     */
    public int errors;
    public int dbgNbr;
    public boolean eepromAvailable;
    public int bootFlags;
    /**
     * The three firmware parts are filled from page 0 addresses 20, 21 and 22;
     * getFirmwareVersionAsNumber combines them.
     */
    public int potocolVersion;
    public int fwMajor,fwMinor,fwMicro;
    /**
     * stereoPlatformSerial is read from page 0 address 23 and written by setSerialNumber before
     * the set-serial command is sent.
     */
    public int stereoPlatformSerial, mrcuSerial;
    /**
     * Logical name; incomingPacket rebuilds it as exactly 32 characters from page 2 addresses 1 to
     * 16, two characters per word, and applyDaisyFieldMapToMrcu replaces it from the field map.
     */
    public StringBuffer deviceLogicalName = new StringBuffer(50);
    public int deviceKind;
    public int deviceModel;
    public StringBuffer deviceModelName = new StringBuffer(50);
    /**
     * When true, param set packets sent by Mrcu, Mdr and Motor ask the device to answer; reboot
     * commands ask for an answer regardless of this switch.
     */
    public boolean requestParamSetResponse;
    /**
     * Lens configuration index read from MRCU params page 2, address 28, where values above 6 are
     * stored as 0, and written back by setLensConfig.
     */
    public int activeLensParamConfig;

    /**
     * Four MDR cards; index i answers from local address i+2, and incomingPacket maps a sender's
     * local address back by subtracting 2.
     */
    public Mdr[] mdr = new Mdr[4];
    
    // == strings for MRCU status =======================================================================
    public static final String mrcuStatusTypes[] = {"UNDEFINED", "IDLE","UNBOOTED","BOOTING","POSITIONING","ERROR"};
    // == strings for MRCU error messages ================================================================
    public static final String mrcuErrorTypes[]={"OVER TORQUE", "BAD_ACT_POS", "BAD_LSW_POS", 
    	"STEPS_LOST","QC_COMMUNICATION","OVER_TEMP","BOOT_TIMEOUT","MDR_COMMUNICATION",
    	"MAX_DIFF_FRONT_BACK","SMALL_TOTAL_TRAVEL","INVALID_PWM_STATE","NOT ASSIGNED YET"};
    // ===================================================================================================

    // == strings for MOTOR boot stages ==================================================================
    public static final String motorBootStatusTypes[] = {"UNDEFINED","N/A", "BEGIN", "EP0", "SLOW","FAST",
    "EP1","WAIT","GOTO_LSW","FOUND_LSW","TWEAK","DONE"};
    // ===================================================================================================


    
    /** L2 interpreter to update status and parameter
     *  information with respect to chain requests.
     */
    public Mrcu() {
        // Every Arrived flag is created once here; nothing in this class assigns these fields
        // again, so a waiter and the receiver thread always meet on the same monitor.
        deviceLogicalNameArrived = new Arrived();
        deviceModelArrived = new Arrived();
        firmwareVersionArrived = new Arrived();
        bootFlagsArrived = new Arrived();
        eepromStateArrived = new Arrived();
        lensConfigArrived = new Arrived();
        cmdParamLoadVerifyArrived = new Arrived();
        cmdParamStoreVerifyArrived = new Arrived();
        cmdParamResetVerifyArrived = new Arrived();
        cmdParamRebootVerifyArrived = new Arrived();
        cmdSetSerialVerifyArrived = new Arrived();
        procParams=new SpcProcParameters();
        procVolatileParams=new SpcProcVolatileParameters();
        // staticLensConfig is a static field, so all Mrcu instances share one and every
        // constructor call replaces it with a fresh object.
        staticLensConfig = new StaticLensConfig();
        
        activeLensParamConfig = 0;
        eepromAvailable = false;
        requestParamSetResponse = false;
        dbgNbr = 0;

        // Creates cards 0 to 3, and each card builds its four Motor objects with its own local
        // address 2 to 5.
        for (int i=0; i<4; i++) {
            mdr[i] = new Mdr(i);
        }
    }
    public PacketManager getPacketManager() { return packetManager; }

    // == Error parsing =======================================================================
    public static boolean isErrorBitWarning(int bitNbr) {
        // Bits 2 and 3 count as warnings, while isErrorBitError claims bits 0, 1 and 4 to 11; for
        // any bit from 0 to 11 exactly one of the two is true, and bits above 11 are neither.
        if(bitNbr==2 || bitNbr==3) {return true;}
        return false;
    }

    public static boolean isErrorBitError(int bitNbr) {
        if (bitNbr==0  || bitNbr==1  || bitNbr==4 || bitNbr==5  || bitNbr==6 || 
                bitNbr==7 || bitNbr==8 || bitNbr==9 || bitNbr==10 || bitNbr==11) {return true;}
        return false;
    }

    public static boolean isErrorBitMotorError(int bitNbr) {
        // Motor-related bits are 0 to 3 and 9, card-related bits 4 to 7 (see isErrorBitMdrError);
        // bit 8 is reported by isErrorBitDemuxError, and bits 10 and 11 fall in neither of the
        // first two groups.
        if (bitNbr==0  || bitNbr==1  || bitNbr==2 || bitNbr==3  || bitNbr==9) {return true;}
        return false;
    }

    public static boolean isErrorBitMdrError(int bitNbr) {
        if (bitNbr==4 || bitNbr==5  || bitNbr==6 || bitNbr==7) {return true;}
        return false;
    }
    
    public static boolean isErrorBitMdrComError(int bitNbr) {
        if (bitNbr==7) {return true;}
        return false;
    }
    
    public static boolean isErrorBitDemuxError(int bitNbr) {
        if (bitNbr==8) {return true;}
        return false;
    }

    public static boolean isErrorBitRebootError(int bitNbr) {
        // True for bits 0, 1, 2, 3, 6 and 9; all other bits, including the card communication bit
        // 7, give false.
        if ((bitNbr==0) || (bitNbr==1) || (bitNbr==2) || (bitNbr==3) || (bitNbr==6) ||(bitNbr==9)) 
            return true;
        return false;
    }
    
    public static boolean isErrorBitLswResetError(int bitNbr) {
        if (bitNbr==2) return true;
        return false;
    }

    // =============================================================================================
    // ===== STATIC Methods ========================================================================
    // =============================================================================================
    public static String getMotorLogicalDescription(int group, int type) {
        // The group sits in the upper nibble, so it is shifted right by 4 before lookup while the
        // type is used as is. Example: specifier 0x35 gives group 0x30, looked up as 3, and type
        // 5.
        return RigDefs.getLogicalMotorGroupString(group>>4) + " " + RigDefs.getLogicalMotorTypeString(type);
    }

    public static String getMotorLogicalDescription(int specifier) {
        return getMotorLogicalDescription(extractMotorGroup(specifier), extractMotorType(specifier));
    }

    /**
     * The group keeps its bit position (0x35 gives 0x30), matching the group values 16, 32 and 48
     * tested elsewhere in this class.
     */
    public static int extractMotorGroup(int specifier) { return specifier & 0xF0; }

    public static int extractMotorType(int specifier) { return specifier & 0x0F; }

    /**
     * Tests a single bit of a mask: getBit(4, 2) is true because 4 is binary 100, and getBit(4, 1)
     * is false.
     */
    public static boolean getBit(int val, int bit) {return (0 != ((1<<bit) & val));}

    public void setPacketManager(PacketManager newPacketManager) {
        // The old manager is unsubscribed before the swap, so responses come in only through the
        // current one. Passing null detaches this object from response traffic, and procParams and
        // procVolatileParams then receive null as well.
        if(null != packetManager) { packetManager.subscriptionMemory.unsubscribe(this); }
        
        packetManager = newPacketManager;

        // Only L2ParamResponsePacket payloads are subscribed; incomingPacket still checks the
        // payload type before casting.
        if(null != packetManager) { packetManager.subscriptionMemory.subscribe(this,L2ParamResponsePacket.class); }
        
        procParams.setPacketManager(packetManager);
        procVolatileParams.setPacketManager(packetManager);
    }

    /**
     * Requires a manager to be set. The reference itself is kept, so a later setPacketManager call
     * unsubscribes it once more before swapping.
     */
    public void unsubscribe() { packetManager.subscriptionMemory.unsubscribe(this);  }



    /**
     * Stores the widgets on the motor so incomingPacket can refresh them on position, target and
     * limit switch replies; mdrIdx and motorIdx must each be 0 to 3. Also attach the card's combo
     * through setActPosComboBox, because the position and limit switch updates read it whenever
     * the text field is set.
     */
    public void addListenerToMotor(int mdrIdx, int motorIdx, JTextField actualPos, JTextField actualDiff, JTextField limitSwitchPos)
    {
        this.mdr[mdrIdx].motor[motorIdx].textFieldActualPosition = actualPos;
        this.mdr[mdrIdx].motor[motorIdx].textFieldActualDiff = actualDiff;
        this.mdr[mdrIdx].motor[motorIdx].textFieldLimitSwitchPos = limitSwitchPos;
    }
    /**
     * Labels for device kind, rig model and firmware version; incomingPacket and
     * updateDeviceLabels write into them.
     */
    public void addLabels(JLabel devType, JLabel devVersion, JLabel fwVersion)
    {
        this.deviceTypeLabel    = devType;
        this.deviceVersionLabel = devVersion;
        this.fwVersionLabel     = fwVersion;
    }

    /**
     * Text fields for the logical name and serial; setDeviceLogicalName and setSerialNumber read
     * their text, and replies write into them.
     */
    public void addTextFields(JTextField devName, JTextField serial)
    {
        this.deviceLogicalNameText   = devName;
        this.serialNumberText        = serial;
    }
    
    
    /** return a formatted fwversion number MMMmmmuuu */
    public long getFirmwareVersionAsNumber() {
        // Packs the three parts as decimal groups of three digits: version 2.15.3 becomes 2015003,
        // so a later version compares greater as long as minor and micro stay below 1000.
        return fwMicro + fwMinor*1000 + fwMajor*1000000;
    }
    
    /** return abs value for an input value range of 0-65535 */
    public int UINT_ABS( int val) {
        // Folds a 16-bit unsigned word whose top bit is set: 0 to 32767 pass unchanged, 65530
        // becomes 5 and 32768 becomes 32767.
        return ( val > 32767 ? 65535 - val : val );
    }

    /** copy the motor parameters to another instance of Mrcu */
    public void copyMotorParamsTo(Mrcu copyMrcu) {
        // Copies only the configurable parameter fields from each motor to the motor with the same
        // card and motor index in copyMrcu; status, positions, widgets and flags of the target
        // stay as they were.
        Motor copyMotor;
        Motor m; 
        for(int mdrNbr=0; mdrNbr<4; mdrNbr++) {
            for (int motorNbr=0;  motorNbr<4; motorNbr++) {
                m = mdr[mdrNbr].motor[motorNbr];
                copyMotor = copyMrcu.mdr[mdrNbr].motor[motorNbr];
                m.copyParamsTo(copyMotor);
            }
        }
    }
    
    /** set the motor lens specific static parameters */
    public void applyStaticLensSettings(int settingsType) {
        // Only motors whose group is 48 are changed. settingsType 3, 4, 5 and 6 choose
        // staticLensConfig.miniZoom, b4Zoom, plZoom and plPrime; any other value leaves every
        // motor unchanged.
        Motor m;
        for(int mdrNbr=0; mdrNbr<4; mdrNbr++) {
            for (int motorNbr=0;  motorNbr<4; motorNbr++) {
                m = mdr[mdrNbr].motor[motorNbr];
                
                if (m.group == 48) {
                    switch (settingsType) {
                        case 3:
                            staticLensConfig.miniZoom.applyConfigToMotor(m);
                            break;
                        case 4:
                            staticLensConfig.b4Zoom.applyConfigToMotor(m);
                            break;
                        case 5:
                            staticLensConfig.plZoom.applyConfigToMotor(m);
                            break;
                        case 6:
                            staticLensConfig.plPrime.applyConfigToMotor(m);
                            break;
                    }
                }
            }
        }
        
    }
    
    /** apply the status and params from a daisy address to the MRCU */
    public void applyDaisyFieldMapToMrcu(   DaisyDeviceDescriptor device,
                                            MrcuMuxDemuxParams muxParams,
                                            MrcuMuxDemuxStatus muxStatus,
                                            MrcuMotorParams[] motorParams,
                                            MrcuMotorStatus[] motorStatus )
    {
        // Copies a stored snapshot from the daisy field maps into this object. motorParams and
        // motorStatus are indexed by card 0 to 3, and inside each one the motor key comes from
        // MrcuConstants.MdrMotorEnum by ordinal, so the enum order has to match motor indices 0 to
        // 3.
        MrcuConstants.MdrMotorEnum motorType;
        Motor m;
        deviceKind=device.getDeviceKind();
        deviceModel = device.getDeviceModel();
        // Clears the old name before appending. StringBuffer.delete clamps the end to the current
        // length, so a name shorter than 49 characters is removed completely.
        deviceLogicalName.delete(0,49);
        deviceLogicalName.append(muxParams.getStringValue(MrcuMuxDemuxParams.Fields.DEVICE_LOGICAL_NAME));
        bootFlags     = (int)muxParams.getValue(MrcuMuxDemuxParams.Fields.REBOOT_FLAGS);
        activeLensParamConfig = (int)muxParams.getValue(MrcuMuxDemuxParams.Fields.ACTIVE_LENS_PARAMS_CONFIG);
        status     = (int)muxStatus.getValue(MrcuMuxDemuxStatus.Fields.STATUS);
        errors     = (int)muxStatus.getValue(MrcuMuxDemuxStatus.Fields.ERRORS);
        // Field map values come back as doubles, so boolean fields are decoded as nonzero meaning
        // true, here and in the motor loop below.
        if (0.0 == muxStatus.getValue(MrcuMuxDemuxStatus.Fields.EEPROM_AVAILABLE)) {
            this.eepromAvailable = false;
        } else {
            this.eepromAvailable = true;
        }
        for(int mdrNbr=0; mdrNbr<4; mdrNbr++) {
            // map parameters to the local motor classes
            for (int motorNbr=0;  motorNbr<4; motorNbr++) {
                motorType = MrcuConstants.MdrMotorEnum.values()[motorNbr];
                m = mdr[mdrNbr].motor[motorNbr];  
                
                // Values are cast straight from double; bootSpeed is narrowed through int to byte,
                // so a stored 200 becomes -56.
                m.paramRepoVersion = (int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.VERSION    ));
                m.specifier  = (int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.MOTOR_SPECIFIER      ));
                m.maxPwm  = (int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.MAX_PWM      ));
                m.maxBootPwm  = (int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.MAX_BOOT_PWM  ));
                m.bootSpeed  = (byte)(int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.BOOT_SPEED  ));
                m.pGain  = (int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.P_GAIN      ));
                m.iGain  = (int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.I_GAIN      ));
                m.trqLimit  = (int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.TRQ_LIMIT  ));
                m.totalTravel24  = (long)motorParams[mdrNbr].getValue(new StringKey(motorType,MrcuMotorParams.Fields.TOTAL_TRAVEL_24));
                m.epMinBackoff  = (int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.EP_MIN_BACKOFF  ));
                m.epMaxBackoff  = (int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.EP_MAX_BACKOFF  ));
                m.velocityLimit  = (int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.VELOCITY_LIMIT));
                m.pStretch  = (int)motorParams[mdrNbr].getValue( new StringKey(motorType,MrcuMotorParams.Fields.P_STRETCH  ));
                // valid, driveEnable and bootOneDir are first set false and then raised only when
                // their status value is nonzero, so a zero entry always leaves them false.
                m.valid = false;
                m.driveEnable = false; // reset that variable to default
                m.bootOneDir = false;
                
                // status values => see MrcuMotorStatus
                m.statusRepoVersion = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.VERSION    ));
                m.errors   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.ERRORS    ));
                m.status   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.STATUS    ));
                if ( 0.0 != motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.VALID    ))) {
                    m.valid = true;
                }
                // These positions are copied as stored: unlike incomingPacket, nothing here
                // subtracts minPosition or recomputes actualPosition16 and targetPosition16. group
                // and type are copied too, but the goto ids and invertPosition are derived only in
                // incomingPacket.
                m.actualPosition24   = (long)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.ACTUAL_POSITION    ));
                m.targetPosition24   = (long)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.TARGET_POSITION   ));
                m.trqVal   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.TRQ_VAL   ));
                m.limitSwitchPos   = (long)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.LIMIT_SWITCH_POS   ));
                m.pwm   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.PWM   ));
                m.direction   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.DIR   ));
                m.nbr   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.NBR   ));
                m.group   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.GROUP   ));
                m.type   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.TYPE   ));
                m.maxActPosDifference   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.MAX_ACT_POS_DIFF   ));
                m.trueActualDiff   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.ACTUAL_DIFF   ));
                m.iDiff   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.INTEGRAL_DIFF   ));
                m.trqLimitHitCount   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.TRQ_LIMIT_HIT_COUNT   ));
                m.epTweakHitCount   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.EP_TWEAK_HIT_COUNT   ));
                m.maxPosition   = (long)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.MAX_POSITION   ));
                m.minPosition   = (long)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.MIN_POSITION   ));
                m.cvsnFactor   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.CVSN_FACTOR   ));
                if ( 0.0 != motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.BOOT_ONE_DIRECTION    ))) {
                    m.bootOneDir = true;
                }
                m.numberOfStepsLostErrors   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.NUMBER_OF_STEPS_LOST_ERRORS   ));
                m.numberOfTrqLimitErrors   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.NUMBER_OF_TRQ_LIMIT_ERRORS   ));
                m.newTargetPosition   = (long)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.NEW_TARGET_POSITION   ));
                m.velocity   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.VELOCITY   ));
                m.myChainedIndex   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.MY_CHAINED_INDEX   ));
                m.numberOfInvalidPwmStateErrors   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.NUMBER_OF_INV_PWM_STATE_ERRORS   ));
                if ( 0.0 != motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.DRIVE_ENABLE  ))) {
                    m.driveEnable = true;
                }
                m.bootAccuracyDiff   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.BOOT_ACCURACY_DIFF   ));
                m.driveTrqLimit   = (int)motorStatus[mdrNbr].getValue( new StringKey(motorType,MrcuMotorStatus.Fields.DRIVE_TRQ_LIMIT   ));
                

            }
        }
        
    }
    // ===============================================================================
    // === SENDER Methods ===========================================================
    // ===============================================================================

    /** send a Mrcu control packet with the target positions of all motors */
    public void sendMrcuControlPacket()
    {
        // Builds one control packet with the 16-bit target of every motor, each placed in the
        // packet slot named for its motor type 1 to 14; motors of any other type are left out.
        L2MrcuControlPacket l2packet = new L2MrcuControlPacket();
        L1Packet l1packet = new L1Packet();
        int tempMotorPos;
        for(int mdrCnt=0; mdrCnt<4; mdrCnt++) {
            for (int motorCnt=0; motorCnt<4; motorCnt++) {
                // targetPosition16 is the cvsn-scaled target set by incomingPacket or by the
                // caller. Inverted motors are mirrored within 0 to 65535, so 1000 becomes 64535.
                tempMotorPos = (int)(mdr[mdrCnt].motor[motorCnt].targetPosition16);
                if (mdr[mdrCnt].motor[motorCnt].invertPosition) {
                    tempMotorPos = 65535 - tempMotorPos;
                }
                // Slots follow motor type, not array position; if two motors report the same type,
                // the one visited later, in card then motor order, overwrites the earlier value.
                switch(mdr[mdrCnt].motor[motorCnt].type)
                {
                case 1:
                    l2packet.setBackrailHpLe( tempMotorPos );
                    break;
                case 2:
                    l2packet.setBackrailHpRe( tempMotorPos );
                    break;
                case 3:
                    l2packet.setFrontrailHpLe( tempMotorPos );
                    break;
                case 4:
                    l2packet.setFrontrailHpRe( tempMotorPos );
                    break;

                case 5:
                    l2packet.setFocusLe( tempMotorPos );
                    break;
                case 6:
                    l2packet.setFocusRe( tempMotorPos );
                    break;
                case 7:
                    l2packet.setIrisLe( tempMotorPos );
                    break;
                case 8:
                    l2packet.setIrisRe( tempMotorPos );
                    break;
                case 9:
                    l2packet.setFrontrailLe( tempMotorPos );
                    break;
                case 10:
                    l2packet.setFrontrailRe( tempMotorPos );
                    break;
                case 11:
                    l2packet.setBackrailLe( tempMotorPos );
                    break;
                case 12:
                    l2packet.setBackrailRe( tempMotorPos );
                    break;
                case 13:
                    l2packet.setZoomLe( tempMotorPos );
                    break;
                case 14:
                    l2packet.setZoomRe( tempMotorPos );
                    break;
                }
            }
        }
        l2packet.setFlags1(0x01);
        
        l1packet.senderAddress = DaisyAddress.pcAddress();
        
        // Addressed to the MRCU, whereas the goto packets of Mdr and Motor go to the motor-control
        // SPC.
        l1packet.receiverAddress = DaisyAddress.mrcuAddress();
        
        l1packet.payload = l2packet;
        // Without a manager the packet is built and discarded, and a send failure is only printed,
        // so the caller receives no signal in either case.
        if(packetManager != null) {
            try {
                packetManager.sendPacket(l1packet);
            }
            catch (IOException ex) {
               System.err.println("Can't send mrcuControlPacket"); 
            }
        }
    }

    // ===== COMMANDS ===============================================
    
    // getters for status and params
    public void getAllPageZeroParams()     { getParams(0,17,14); }
    /**
     * Each getter asks for a contiguous range given as page, first address and count;
     * getAllPageZeroParams above covers page 0 addresses 17 to 30. incomingPacket handles page 0
     * addresses 17, 18 and 20 to 23 and skips the rest.
     */
    public void getDeviceKind()     { getParams(0,17,1); }
    public void getDeviceModel()    { getParams(0,18,1); }
    /**
     * Address 22 formats the version label from all three parts and raises firmwareVersionArrived,
     * so fetching the three together means major and minor are already current when that happens.
     */
    public void getFirmware()       { getParams(0,20,3); }  // read fwMajor, fwMinor and fwMicro
    public void getSerial()         { getParams(0,23,1); }

    /**
     * Page 1 addresses 0 and 1 fill errors and status. getEepromState reads address 5, where 1
     * means available, and its reply raises eepromStateArrived.
     */
    public void getStatusAndErrors() {getParams(1,0,2);}
    public void getEepromState()     {getParams(1,5,1);}
    
    /**
     * The reply for address 1 resets the name buffer to 32 characters, and the reply for address
     * 16 publishes the name and raises deviceLogicalNameArrived.
     */
    public void getDeviceLogicalName()            { getParams(2,1,16); }  // 16 words
    public void getBootFlags()      { getParams(2,27,1);}
    /**
     * Reads addresses 27 and 28, so one reply raises both bootFlagsArrived and lensConfigArrived.
     */
    public void getBootFlagsAndLensConfig()      { getParams(2,27,2);}
    /**
     * paramSetValues is shared scratch space: slot 0 is overwritten here, and setParams sends
     * slots 0 to len-1 to the addresses starting at startAddr.
     */
    public void setLensConfig()      {paramSetValues[0]=activeLensParamConfig; setParams(2,28,1); }
    
    
    /**
     * Parses the serial text field: the prefix PH or KK, all upper or all lower case, followed by
     * 1 to 5 decimal digits with a value 0 to 65535. "PH01234" sends 1234, "PH99999" fails the
     * range check and "Xy123" fails the prefix. Returns false on any rejection or when no serial
     * text field is attached.
     */
    public boolean setSerialNumber()        { 
        boolean success = true;
        if (this.serialNumberText != null ) {
            long val = 0;
            String s = serialNumberText.getText();
            int len = s.length();
            // Fewer than three characters cannot hold the two-letter prefix plus at least one
            // digit.
            if (len < 3) return false;
            if (s.startsWith("PH") || s.startsWith("ph")) {        
            } else if (s.startsWith("KK") || s.startsWith("kk")) {
            } else {
                return false; 
            }
            // Only the digits after the two-letter prefix are kept for the length and number
            // checks.
            s = s.substring(2, len);
            if (s.length() > 5 || s.length()==0) {
                success = false;
            }
            if (success) {
                try {
                    val = Long.parseLong(s ,10);
                    if (val < 0 || val > 0xFFFF) {
                        success = false;
                    }
                } catch(NumberFormatException ex) {
                    System.err.println("given number is in the wrong format");
                    success = false; 
                }
                if (success) {
                    // The local serial is updated before the command goes out, so it changes even
                    // if no confirmation follows; cmdSetSerialVerifyArrived reports the MRCU's
                    // echo.
                    this.stereoPlatformSerial = (int)val;
                    // now send the command (the new serial is transmitted in payload of the cmd packet)
                    sendCommand( CMD_SET_SERIAL, (int)val, 1 );
                }
            }
            
            return success;
        }
        return false;
    }
    
    /**
     * Sends the name from the text field to the MRCU and then sends the store command; nothing
     * happens when no name text field is attached.
     */
    public void setDeviceLogicalName()      {
        if (this.deviceLogicalNameText != null ) {
            char[] tempText = new char[32];
            int stringEnd=0;

            // Pre-filled with spaces, so a name shorter than 31 characters is sent padded with
            // spaces up to 32 characters.
            for (int i=0; i<32; i++) { tempText[i] = ' '; }

            this.deviceLogicalName.delete(0,49);
            this.deviceLogicalName.append(deviceLogicalNameText.getText());

            stringEnd = this.deviceLogicalName.length();
            // At most 31 characters are copied, so the 32nd character sent is always a space.
            if (stringEnd > 31) { stringEnd = 31; }
            this.deviceLogicalName.getChars(0, stringEnd, tempText, 0);

            // two characters per word, low byte first
            for (int i=0; i<32; i+=2) {
                // Example: for "AB", tempText[0] is 'A' (0x41) and tempText[1] is 'B' (0x42), so
                // word 0 becomes 0x4200 | 0x41 = 0x4241; incomingPacket unpacks the low byte first
                // in the same way.
                paramSetValues[i/2]   = tempText[i+1];
                paramSetValues[i/2] <<= 8;
                paramSetValues[i/2]  |= tempText[i];
            }

            // The 16 packed words go to page 2 addresses 1 to 16 in one packet.
            setParams(2,1,16);

            // Sent straight after the set, without waiting for any answer in between.
            storeMrcuParams();                 // cmd = 0x02   

        }

    }

    public void storeMrcuParams()  {
        // Sends CMD_PARAM_STORE to local address 1 with the fixed parameter 0x0202; an echo raises
        // cmdParamStoreVerifyArrived.
        int cmdParameter = 0x0202;
        this.sendCommand( CMD_PARAM_STORE, cmdParameter, 1 );    }  // cmd = 0x02

    public void resetMrcuParams()  { this.sendCommand( CMD_PARAM_RESET, 0x00, 1 );   }  // cmd = 0x03

    /**
     * The same reset command as resetMrcuParams, also sent to local address 1, but with parameter
     * 0xf0 instead of 0.
     */
    public void resetAllMdrParams( ) {
        this.sendCommand( CMD_PARAM_RESET, 0xf0, 1 );
    }

    // ===============================================
    public void setParams(int page, int startAddr, int len) 
    {
        // Sends paramSetValues[0] to paramSetValues[len-1] to the contiguous addresses startAddr
        // to startAddr+len-1 on one MRCU page; len must not exceed 50, the length of
        // paramSetValues.
        L2ParamSetPacket l2packet = new L2ParamSetPacket();
        L1Packet l1packet = new L1Packet();
        // Whether the device answers follows the shared requestParamSetResponse switch.
        if (true == this.requestParamSetResponse) {
            l2packet.setRequestResponseFlag(true);
        } else {
            l2packet.setRequestResponseFlag(false);
        }

        l2packet.setPage(page);
        l2packet.setNumParams(len);
        for (int i=0; i<len; i++) {
            l2packet.setAddress(i, startAddr+i);       // this is the memory address
            l2packet.setValue(i,paramSetValues[i]);   // this is the value
        }

        l1packet.senderAddress = DaisyAddress.pcAddress();
        
        l1packet.receiverAddress = DaisyAddress.mrcuAddress();
        
        l1packet.payload = l2packet;

        if(packetManager != null) {
            try {
                packetManager.sendPacket(l1packet);
            }
            catch (IOException ex) {
               System.err.println("Can't send param set Packet"); 
            }
        }
    }

    
    // ====================================================================
    public void getParams( int page, int startAddr, int len ) 
    {
        // Asks the MRCU for len contiguous addresses; the values do not come back here but arrive
        // later as an L2ParamResponsePacket handled by incomingPacket.
        L2ParamGetPacket l2packet = new L2ParamGetPacket();
        L1Packet l1packet = new L1Packet();

        l2packet.setPage(page);
        l2packet.setNumParams(len);
        for (int i=0; i<len; i++) {
            l2packet.setAddress(i, startAddr+i );              // this is the memory address
        }
        l1packet.senderAddress = DaisyAddress.pcAddress();
        
        l1packet.receiverAddress = DaisyAddress.mrcuAddress();
        
        l1packet.payload = l2packet;

        if(packetManager != null) 
        {
            try {
                packetManager.sendPacket(l1packet);
            }
            catch (IOException ex) 
            {
               System.err.println("Can't send param get Packet"); 
            }
        }
    }

    /**
     * A command is a one-parameter set packet on page 127: the command number goes in the address
     * field and param in the value, sent to global part 1 and the given local address.
     */
    public void sendCommand(int cmd, int param, int targetLocalAddress)
    {
        L2ParamSetPacket l2packet = new L2ParamSetPacket();
        L1Packet l1packet = new L1Packet();
        if (true == this.requestParamSetResponse) {
            l2packet.setRequestResponseFlag(true);
        } else {
            l2packet.setRequestResponseFlag(false);
        }

        if( cmd == CMD_REBOOT )     // REBOOT always sent to localaddress 1 !!!
        {
            // Reboot packets always request an answer, whatever requestParamSetResponse says.
            l2packet.setRequestResponseFlag(true);

            // A reboot aimed at a card is redirected to the MRCU, and param is replaced by that
            // card's bit: local address 2 gives 1, 3 gives 2 and 5 gives 8. Any flags the caller
            // passed are dropped in that case.
            if( targetLocalAddress != 1)
            {
                param = (1 << (targetLocalAddress-2) ); // the MDR to reboot is selected by its bit in the parameter
                targetLocalAddress =1;
            }
        }


        l2packet.setPage( COMMON_CMD_PAGE );
        l2packet.setNumParams(1);

        l2packet.setAddress(0, cmd);          
        l2packet.setValue(0, param);            

        l1packet.senderAddress = DaisyAddress.pcAddress();
        // Apart from the reboot redirect, the command goes to the given local address, so card
        // store, load and reset reach the card itself.
        l1packet.receiverAddress = new DaisyAddress(1, targetLocalAddress);
        l1packet.payload = l2packet;
        if(packetManager != null) {
            try {
                packetManager.sendPacket(l1packet);
            }
            catch (IOException ex) {
               System.err.println("Can't send param set Packet"); 
            }
        }
    }

    /** convert a single address to a 'page-like' address containing motor indices and'motor parameter address'
     * dependant from the passed size of the page
     * @return an integer array containing 2 values: [motorIdx], [(motorPageIndex)]
     */
    public int[] calcMotorAddress(int addr, int numAddresses) {
        // Splits a flat page address into motor block and offset by range tests: with numAddresses
        // 40, address 84 gives motor 2, offset 4. An address at or beyond 4 times numAddresses
        // matches no branch and returns motor 0, offset 0.
        int[] ret = new int[2];
        ret[0] = 0;
        ret[1] = 0;

        if ( addr < numAddresses ) {
            ret[0] = 0;
            ret[1] = addr;
        } else if (addr >= numAddresses*1 && addr < numAddresses*2) {
            addr -= numAddresses*1;
            ret[0] = 1;
            ret[1] = addr;
        } else if (addr >= numAddresses*2 && addr < numAddresses*3) {
            addr -= numAddresses*2;
            ret[0] = 2;
            ret[1] = addr;
        } else if (addr >= numAddresses*3 && addr < numAddresses*4) {
            addr -= numAddresses*3;
            ret[0] = 3;
            ret[1] = addr;
        }
        return ret;
    }

    /** return a boolean to check if the motor direction must be inverted
     * @param mType
     */
    public boolean checkInversion(int mType) {
        // Inversion depends on the rig model from page 0 address 18: model 0 inverts types 10, 11
        // and 12; models 1 and 2 only type 11; models 4 and 5 types 10, 11 and 12; other models
        // nothing. It reads deviceModel as it is at call time, which is 0 until a model has been
        // stored.
        if (this.deviceModel == 0 || this.deviceModel == 1 || this.deviceModel == 2) {
            if ( mType == 11) {
                return true;
            }
            if ( this.deviceModel == 0 && (mType == 12 || mType == 10)) {
                return true;
            }
        } else if (this.deviceModel == 4 || this.deviceModel == 5) {
            if ((mType == 11) || (mType == 12) || (mType == 10)) {
                return true;
            }
        }
        return false;
    }
    
            

    // ==================================================================
    // ===== INCOMING PACKET ============================================
    // ==================================================================

    /** handle the incoming packets and update the motor params
     *  initiated by the receiver thread of mdr gui.
     */
    public void incomingPacket(L1Packet l1packet) {
        // Every subscribed response passes through here on the receiver thread; other payload
        // types return at once. Fields, flags and Swing widgets are all written directly from this
        // thread.
        if(!(l1packet.payload instanceof L2ParamResponsePacket)) { return; }

        int num, addr, page, val, senderGlobal;
        // lower16Bit carries the low word of a 32-bit pair between iterations over one packet. A
        // high-word address combines it with its own value, so each low address must come before
        // its high address in the same response; otherwise the high word is joined with 0 or with
        // another pair's low word.
        long lower16Bit = 0;

        senderGlobal = l1packet.senderAddress.getGlobalPart();

        // Global part 1 is the MRCU chain: local 1 is the MRCU itself and locals 2 to 5 are the
        // cards; global part 2 is handled further down.
        if( senderGlobal == 1 ) {

            L2ParamResponsePacket l2packet = (L2ParamResponsePacket)l1packet.payload;
            num = l2packet.getNumParams();     // get number of params in one message: 0 <= num < 64
            page = l2packet.getPage();         // get page number
            
            int internalMdrAddress;
            int senderLocal=l1packet.senderAddress.getLocalPart();
            int internalMotorAddress=0;

            if( senderLocal == 2 || senderLocal == 3 || senderLocal == 4 || senderLocal == 5 ) { // params from MDR cards
                // Card replies on pages above 5 are dropped, except command echoes on page 127.
                if (page > 5 && page != COMMON_CMD_PAGE)    {
                    return;
                }

                // Local address 2 to 5 maps back to card index 0 to 3, the inverse of Mdr's
                // localAddr = idx + 2.
                internalMdrAddress      = (l1packet.senderAddress.getLocalPart())-2;
                for (int i=0; i<num ; i++) {                             // get all parameter in one message
                    addr = l2packet.getAddress(i);          // get parameter address
                    val = l2packet.getValue(i);             // get parameter value
                    if( page == MDR_STATUS_PAGE )          /* MDR status: errors + status */
                    {
                        switch( addr ) {
                        case 0:
                            this.mdr[internalMdrAddress].errors = val;
                            break;
                        case 1:
                            this.mdr[internalMdrAddress].status = (char)val;
                            break;
                        }
                    }
                    else if( page == MOTORS_STATUS_PAGE )       // motor status values: positions, torque, pwm, ...
                    {
                        int res[] = new int[2];
                        // The reply carries the flat address the request used, so the motor is
                        // recovered here: status address 45 means motor 1, offset 5.
                        res = calcMotorAddress( addr, MOTOR_STATUS_PAGE_NUM_ADDRESSES );
                        internalMotorAddress = res[0];      
                        addr = res[1];                  // set the new parameter address (MDC address)

                        Motor m = mdr[internalMdrAddress].motor[internalMotorAddress];

                        switch( addr )
                        {

                        case 0: // statusRepoVersion
                            m.statusRepoVersion = val; 
                            break;
                        case 1: // errors
                            m.errors = val; 
                            break;
                        case 2: // status
                            m.status = (char)val;
                            break;
                        case 3: // valid (isInitialized)
                            if(val==1) { m.valid = true; }
                            else { m.valid = false; }
                            break;
                        case 4: // actualPosition_LowBytes
                            lower16Bit = val;
                            break;
                        case 5: // actualPosition_HighBytes
                            // Joins the two words and rebases on minPosition: low 0x2000 and high
                            // 0x81 give 0x812000, and with minPosition 0x800000 the stored
                            // position is 0x12000. If minPosition has not arrived yet, the
                            // constructor default 0x800000 is what gets subtracted.
                            m.actualPosition24 = lower16Bit + (val << 16) - m.minPosition;
                            // A factor of 0 or 2048 is replaced using the total travel. With
                            // totalTravel24 = 1048576 the factor becomes 536854528 / 1048576 =
                            // 511, and a position of 524288 then scales to 524288 * 511 / 8192 =
                            // 32704.
                            if( ( m.cvsnFactor == 0 || m.cvsnFactor == 2048) && m.totalTravel24 != 0 ) { // first time after startup set a meaningful value
                                m.cvsnFactor = 536854528L / m.totalTravel24;
                            }
                            m.actualPosition16 = m.actualPosition24*m.cvsnFactor/CVSN_FACTOR_DIVIDER;
                            // Refreshes both the position field and the target-minus-actual field,
                            // so both widgets follow every actual position reply.
                            m.updateActualPos();
                            m.updateActualDiff();
                            break;
                        case 6: // targetPosition_LowBytes
                            lower16Bit = val;
                            break;
                        case 7: // targetPosition_HighBytes
                            // Same rebasing and factor rule as the actual position, but only the
                            // difference widget is refreshed.
                            m.targetPosition24 = lower16Bit + (val << 16) - m.minPosition;
                            if( ( m.cvsnFactor == 0 || m.cvsnFactor == 2048) && m.totalTravel24 != 0 ) { // first time after startup set a meaningful value
                                m.cvsnFactor = 536854528L / m.totalTravel24;
                            }
                            m.targetPosition16 =  m.targetPosition24*m.cvsnFactor/CVSN_FACTOR_DIVIDER;
                            m.updateActualDiff();
                            break;
                        case 8: // trqVal
                            m.trqVal = val; 
                            // trqValParam collects running statistics only while its apply is
                            // enabled; trqValArrived wakes waitForTrqVal.
                            m.trqValParam.apply(val);
                            notifyArrived(m.trqValArrived);
                            break;
                        case 9: // limitSwitchPos_LowBytes
                            lower16Bit = val;
                            break;
                        case 10: // limitSwitchPos_HighBytes
                            // Only groups 16 and 32 have a limit switch (see Lsw.setAvailable);
                            // for other groups the position is forced to 0, but the arrival is
                            // still signalled and the field still refreshed.
                            if(m.group == 16 || m.group == 32) {
                                m.limitSwitchPos = lower16Bit + (val << 16) - m.minPosition;
                            } else { 
                                m.limitSwitchPos = 0; 
                            }
                                
                            notifyArrived(m.lswPosArrived);
                            m.updateLswPos();
                            break;
                        case 11: // PWM
                            m.pwm = val; 
                            m.pwmValParam.apply(val);
                            break;
                        case 14: // GROUP
                            // A group reply also re-evaluates limit switch availability, and a
                            // type reply below recomputes inversion from the current deviceModel.
                            m.group = (char)val;
                            m.lsw.setAvailable(val);
                            break;
                        case 15: // TYPE
                            m.type = (char)val;
                            m.invertPosition = checkInversion(m.type);
                            break;
                        case 17: //DIFFERENCE
                            m.trueActualDiff = val; 
                            // trueActualDiff keeps the raw word, while the statistics receive its
                            // folded value from UINT_ABS, for example 65530 becomes 5.
                            val = UINT_ABS(val);
                            m.actualDiffParam.apply(val);
                            break;
                        case 18: //IDIFF
                            // INTEGRAL DIFF
                            if( val > 32767 ) {
                                val = 65535 - val;
                            }
                            // iDiff keeps only the folded value, computed the same way as
                            // UINT_ABS.
                            m.iDiff = val;
                            break;
                        case 21: // maxPosition_LowBytes
                            lower16Bit = val;
                            break;
                        case 22: // maxPosition_HighBytes
                            // maxPosition and minPosition are stored without rebasing; minPosition
                            // is what later position, target and limit switch replies subtract.
                            m.maxPosition = lower16Bit + (val << 16);
                            break;
                        case 23: // minPosition_LowBytes
                            lower16Bit = val;
                            break;
                        case 24: // minPosition_HighBytes
                            m.minPosition = lower16Bit + (val << 16);
                            break;
                        case 25: // cvsnFactor
                            // A factor read from the device overwrites one derived from
                            // totalTravel24; if the device reports 0 or 2048, the next position
                            // reply derives it again.
                            m.cvsnFactor = val;
                            notifyArrived(m.cvsnFactorArrived);
                            break;
                        case 27: // numberOfStepsLost
                            m.numberOfStepsLostErrors = val; 
                            break;
                        case 28: // numberOfTorqueLimitErrors
                            m.numberOfTrqLimitErrors = val; 
                            break;
                        case 29: // newTargetPosition_LowBytes
                            lower16Bit = val;
                            break;
                        case 30: // newTargetPosition_HighBytes
                            // Like address 7, the new target is scaled by the cvsn factor into
                            // targetPosition16, so both 16-bit fields use the same units.
                            m.targetPosition24 = lower16Bit + (val << 16) - m.minPosition;
                            // Unlike addresses 5 and 7, the factor is used here as it stands,
                            // without the 0 or 2048 check.
                            m.targetPosition16 = m.targetPosition24*m.cvsnFactor/CVSN_FACTOR_DIVIDER;
                            m.updateActualDiff();
                            break;
                        case 31: // VELOCITY
                            m.velocity = val; 
                            break;
                        case 33: // NUMBER_OF_INV_PWM_STATE_ERRORS
                            m.numberOfInvalidPwmStateErrors = val;  
                            break;
                        case 34: // DRIVE_ENABLE
                            if (val == 1) {
                                m.driveEnable = true;    
                            } else {
                                m.driveEnable = false;
                            }
                            break;
                        case 35:// accuracy diff.
                            // Sign-extends the 16-bit word: 65136 becomes -400, which
                            // setIndicatorColor then shows as yellow, because the green band
                            // excludes -400 and 400.
                            if(val > 32767) val = val - 65536;
                            m.lsw.accuracy = val;
                            m.lsw.setIndicatorColor();
                            break;
                        }
                    }
                    else if( page == MOTORS_PARAMS_PAGE )       // set parameters for given address on given page
                    {
                        int res[] = new int[2];
                        // Parameter pages use 24 addresses per motor: address 30 is motor 1,
                        // parameter 6 (I_GAIN).
                        res = calcMotorAddress( addr, MOTOR_PARAMS_PAGE_NUM_ADDRESSES );
                        internalMotorAddress = res[0];      
                        addr = res[1];  
                        Motor m = mdr[internalMdrAddress].motor[internalMotorAddress];

                        switch(addr)
                        {
                        case 0: // VERSION
                            m.paramRepoVersion = val; 
                            break;
                        case 1: // MOTOR_SPECIFIER
                            int spec = val; 
                            // The specifier decides type and group through RigDefs, and with them
                            // the three goto ids, limit switch availability and inversion, so a
                            // specifier reply changes how this motor is addressed and driven.
                            m.specifier = (char)spec;
                            int tp = RigDefs.getTypeOutOfSpecifier(spec);
                            int gp = RigDefs.getGroupOutOfSpecifier(spec);

                            m.type = tp;
                            m.group = gp;

                            m.gotoIdDirect = m.getMotorId(tp, GOTO_TYPE_DIRECT);
                            m.gotoIdInput  = m.getMotorId(tp, GOTO_TYPE_INPUT);
                            m.gotoIdTweak   = m.getMotorId(tp, GOTO_TYPE_TWEAK);
                            m.lsw.setAvailable(gp);
                            m.invertPosition = checkInversion(tp);
                            break;
                        case 2: // MAX_PWM
                            m.maxPwm = val; 
                            break;
                        case 3: // MAX_BOOT_PWM
                            m.maxBootPwm = val; 
                            break;
                        case 4: // BOOT_SPEED
                            m.bootSpeed = (byte)val; 
                            break;
                        case 5: // P_GAIN
                            m.pGain = val; 
                            break;
                        case 6: // I_GAIN
                            m.iGain = val; 
                            break;
                        case 7: // TORQUE_LIMIT
                            m.trqLimit = val; 
                            // driveTrqLimit is 1.5 times the torque limit, computed by shift: 1000
                            // gives 1000 + 500 = 1500.
                            m.driveTrqLimit = val + (val >> 1);
                            notifyArrived(m.trqLimitArrived);
                            break;

                        case 8: // TOTAL_TRAVEL_LOW_BYTES
                            lower16Bit = val; 
                            break;
                        case 9: // TOTAL_TRAVEL_HIGH_BYTES
                            // Total travel is a low/high pair like the positions but not rebased;
                            // it feeds the cvsnFactor derivation in the status handler.
                            m.totalTravel24 = lower16Bit + (val << 16);
                            break;
                        case 10: // EP_MIN_BACKOFF
                            m.epMinBackoff = val; 
                            break;
                        case 11: // EP_MAX_BACKOFF
                            m.epMaxBackoff = val; 
                            break;
                        case 12: // VELOCITY_LIMIT
                            m.velocityLimit = val; 
                            notifyArrived(m.veloLimitArrived);
                            break;
                        case 13: // P_STRETCH
                            m.pStretch = val; 
                            notifyArrived(m.pStretchArrived);
                            break;
                        case 14: // WEIGHT_CORRECTION
                            m.weightCorrection = (byte)val; 
                            break;
                        case 15: // PHYSICAL_TYPE
                            m.physicalType = val; 
                            break;
                        case 23: // last parameter (read)
                            // Address 23 is the last one of a motor's parameter block, so the
                            // reply to getAllParamsPart2, which ends at 23, raises
                            // lastParamArrived.
                            notifyArrived(m.lastParamArrived);
                            break;
                        }
                    }
                    else if( page == MOTORS_LSW_PAGE )          // set parameters for given address on given page
                    {
                        int res[] = new int[2];
                        // Limit switch pages use 7 addresses per motor: address 9 is motor 1,
                        // entry 2.
                        res = calcMotorAddress(addr, MOTOR_LSW_PAGE_NUM_ADDRESSES);
                        internalMotorAddress = res[0];
                        addr = res[1];
                        switch(addr)
                        {
                        case 0: // VERSION
                            mdr[internalMdrAddress].motor[internalMotorAddress].lsw.version = val; break;
                        case 1: // DIFF_FROM_EP0_LOWBYTE
                            lower16Bit = val; break;
                        case 2: // DIFF_FROM_EP0_HIGHBYTE
                            mdr[internalMdrAddress].motor[internalMotorAddress].lsw.diffFromEp0 = lower16Bit + (val << 16); break;
                        case 3: // DIFF_FROM_EP1_LOWBYTE
                            lower16Bit = val; break;
                        case 4: // DIFF_FROM_EP1_HIGHBYTE
                            mdr[internalMdrAddress].motor[internalMotorAddress].lsw.diffFromEp1 = lower16Bit + (val << 16); break;
                        case 5: // NBR_OUT_OF_RANGE
                            mdr[internalMdrAddress].motor[internalMotorAddress].lsw.nbrOutOfRange = val;
                            // Receiving nbrOutOfRange raises this motor's areaOffsetArrived flag.
                            notifyArrived(mdr[internalMdrAddress].motor[internalMotorAddress].areaOffsetArrived);
                            break;
                        }
                    }
                    else if( page == COMMON_CMD_PAGE )
                    {
                        // Command echoes from a card raise that card's own flags, not the
                        // Mrcu-level ones, keyed by the command number in the address field.
                        switch( addr )
                        {
                        case 0:		    // CMD_REBOOT
                            // which MDR rebooted successfully?
                            notifyArrived(mdr[internalMdrAddress].cmdParamRebootVerifyArrived);
                            break;
                        case 1:          //    CMD_PARAM_LOAD
                            // which MDR reloaded params successfully?
                            notifyArrived(mdr[internalMdrAddress].cmdParamLoadVerifyArrived);
                            break;
                        case 2:          //   CMD_PARAM_STORE
                            notifyArrived(mdr[internalMdrAddress].cmdParamStoreVerifyArrived);
                            // which MDR stored params successfully?
                            break;
                        case 3:          //   CMD_PARAM_RESET
                            notifyArrived(mdr[internalMdrAddress].cmdParamResetVerifyArrived);
                            // which MDR reset params successfully?
                            break;
                        }
                    }
                }
            }

            else if( senderLocal == 1 )
            {
                // MRCU replies are accepted only on pages 0, 1, 2, 6 and 127.
                if( page > 2 && page != COMMON_CMD_PAGE && page != 6)  {
                    return;
                }
                for (int i=0; i<num ; i++) 
                {                             // get all parameter in one message
                    addr = l2packet.getAddress(i);          // get parameter address
                    val = l2packet.getValue(i);             // get parameter value
                    int ver, backCompFront, backCompRear;
                    char[] bin = new char[32];

                    if( page == COMMON_STATUS_PAGE ) 
                    { 
                        switch( addr ) {
                        case 17:
                            // Only device kind 1 is recognised and stored; any other value leaves
                            // deviceKind unchanged and shows UNKNOWN.
                            if( val != 1 ) {
                                if(deviceTypeLabel != null){
                                    deviceTypeLabel.setText("UNKNOWN");
                                }
                            } else {
                                this.deviceKind = val;
                                if(deviceTypeLabel != null) {
                                    deviceTypeLabel.setText("MRCU");
                                    deviceTypeLabel.setForeground(Color.black);
                                }
                            }
                            break;
                        case 18:
                            // The model is stored only if RigDefs accepts it, but
                            // deviceModelArrived is raised either way, so a waiter has to check
                            // deviceModel itself.
                            if( !RigDefs.isValidRigType( val ) ) {
                                if(deviceVersionLabel != null)
                                    deviceVersionLabel.setText("UNKNOWN");
                            } else {
                                this.deviceModel = val ;
                                if(deviceVersionLabel != null) {
                                    deviceVersionLabel.setText(RigDefs.Rig.find(val).name);
                                    deviceVersionLabel.setForeground(Color.black);
                                }
                            }
                            notifyArrived(deviceModelArrived);
                            break;
                        case 20:
                            this.fwMajor = val;
                            break;
                        case 21:
                            this.fwMinor = val;
                            break;
                        case 22:
                            this.fwMicro = val;
                            if(fwVersionLabel != null){
                                // Address 22 is taken as the last of the three version words;
                                // major and minor must be in the same reply or an earlier one for
                                // the label to be right.
                                fwVersionLabel.setText(String.format("%02d.%02d.%02d", fwMajor, fwMinor, fwMicro));
                                fwVersionLabel.setForeground(Color.black);
                            }
                            notifyArrived(firmwareVersionArrived);
                            break;

                        case 23:
                            this.stereoPlatformSerial = val;
                            if(serialNumberText != null) 
                            {
                                // Shown zero-padded to five digits, so 1234 appears as 01234;
                                // updateDeviceLabels writes the same value without padding.
                                serialNumberText.setText(String.format("%05d",this.stereoPlatformSerial));
                                serialNumberText.setForeground(Color.black);
                            }
                            break;
                        default:
                            break;
                        }
                    } else if( page == MRCU_STATUS_PAGE ) 
                    {
                        switch( addr ) {
                        case 0:
                            this.errors = val;
                            break;
                        case 1:
                            this.status = (char)val;
                            break;
                        case 5:
                            if(val == 1) this.eepromAvailable = true; else this.eepromAvailable = false;
                            notifyArrived(eepromStateArrived);
                            break;
                        }
                    } 
                    else if( page == MRCU_PARAMS_PAGE ) 
                    {
                        switch( addr ) 
                        {
                            case  1:
                                // reset deviceLogicalName String
                                deviceLogicalName.setLength(32);
                                break;
                            case 28:
                                // Values 0 to 6 are kept and anything larger becomes 0; a reply of
                                // 9 stores 0.
                                if (val > 6) {
                                    this.activeLensParamConfig = 0;
                                } else {
                                    this.activeLensParamConfig = val;
                                }
                                notifyArrived(lensConfigArrived);
                                break;
                            case 27: // bootflags
                                this.bootFlags = (char)val;
                                notifyArrived(bootFlagsArrived);
                                break;
                        }        
                        
                        // Word addr holds characters (addr-1)*2 and (addr-1)*2+1, low byte first:
                        // word 0x4241 at address 1 writes 'A' at 0 and 'B' at 1. Characters are
                        // stored only while a name text field is attached.
                        if( addr >= 1 && addr <= 16 ) {
                            if(this.deviceLogicalNameText != null) {
                                // low byte
                                char letter = (char)( val & 0x00FF );
                                this.deviceLogicalName.setCharAt( ((addr)-1)*2, letter );
                                // high byte
                                letter = (char)( val >> 8 );
                                this.deviceLogicalName.setCharAt( (((addr)-1)*2)+1, letter );
                            }
                            
                            // Address 16 closes the name: the text field is refreshed, and
                            // deviceLogicalNameArrived is raised even when no field is attached.
                            if(addr >= 16) {
                                if(this.deviceLogicalNameText != null)
                                {
                                    this.deviceLogicalNameText.setText( deviceLogicalName.toString());
                                    deviceLogicalNameText.setForeground(Color.black);
                                }
                                notifyArrived(deviceLogicalNameArrived);
                            }
                        }                        
                        
                    } 
                    else if( page == 6 ) //MRCU EXT_INFO_AND_CONFIG_PARAMS
                    {
                        switch( addr ) {
                        case 0:
                            ver = val;
                            break;
                        case 1:
                            backCompFront = val;
                            break;
                        case 2:
                            backCompRear = val; 
                            break;
                        }      
                    } 
                    else if( page == COMMON_CMD_PAGE ) 
                    { 
                        // MRCU-level echoes on page 127 raise the Mrcu flags; address 5 confirms
                        // the set-serial command.
                        switch( addr ) 
                        {
                        case 0: //    CMD_REBOOT
                            notifyArrived(cmdParamRebootVerifyArrived);
                            break;
                        case 1: //    CMD_PARAM_LOAD
                            notifyArrived(cmdParamLoadVerifyArrived);
                            break;
                        case 2: //    CMD_PARAM_STORE
                            notifyArrived(cmdParamStoreVerifyArrived);
                            break; 
                        case 3: //    CMD_PARAM_RESET
                            notifyArrived(cmdParamResetVerifyArrived);
                            break;    
                        case 5: //    CMD_SET_SERIAL
                            notifyArrived(cmdSetSerialVerifyArrived);
                            break;                       
                        }        
                    }
                }
            }
        }
        // L2ParamResponsePacket from SPC regarding Stream data processing parameters
        else if( senderGlobal == 2 ) 
        {
            // Responses from global part 2 are used only from local 1 and only on pages 1 and 5.
            L2ParamResponsePacket l2packet = (L2ParamResponsePacket)l1packet.payload;
            num = l2packet.getNumParams();     // get number of params in one message: 0 <= num < 64
            page = l2packet.getPage();         // get page number
            int senderLocal=l1packet.senderAddress.getLocalPart();
            if( senderLocal == 1 )
            {
                for (int i=0; i<num ; i++) 
                {
                    addr = l2packet.getAddress(i);          // get parameter address
                    val = l2packet.getValue(i);             // get parameter value

                    if( page == 1 )           // stream processing parameters
                    { 
                        // The address is used directly as the index into the indexed tables, and
                        // entries without an object are skipped.
                        if(procParams.indexed[addr] != null) {
                            procParams.indexed[addr].setValue(val);  
                            procParams.indexed[addr].notifyArrival();
                        }
                    }
                    else if( page == 5 )  // readonly volatile
                    {
                        if(procVolatileParams.indexed[addr] != null)
                        {
                            procVolatileParams.indexed[addr].setValue(val);  
                            procVolatileParams.indexed[addr].notifyArrival();
                        }
                    }
                }
            }
        }
    }


    /** update the labels for device type, device version and firmware */
    public void updateDeviceLabels()
    {
        if( this.serialNumberText != null )
        {
            // Plain decimal, unlike the zero-padded form written by incomingPacket.
            serialNumberText.setText(String.format("%d",this.stereoPlatformSerial));
        }

        // Kinds 1 to 8 are looked up in RigDefs.devKind and shown with their hex code, so kind 1
        // ends in (0x01); any other kind shows UNKNOWN.
        if( this.deviceKind < 9 && this.deviceKind > 0 )
        {
            if(this.deviceTypeLabel != null)
                this.deviceTypeLabel.setText( RigDefs.devKind[this.deviceKind] + String.format(" (0x%02X)",this.deviceKind) );
        }
        else
            if(this.deviceTypeLabel != null)
                this.deviceTypeLabel.setText( "UNKNOWN" );

        if( this.deviceKind < 7)
        {
            if(this.deviceVersionLabel != null)
                this.deviceVersionLabel.setText( RigDefs.Rig.find(this.deviceModel).name + String.format(" (0x%02X)",this.deviceModel) );
        }
        else
            if(this.deviceVersionLabel != null)
                this.deviceVersionLabel.setText( "UNKNOWN" );

        if(this.fwVersionLabel != null)
            this.fwVersionLabel.setText( String.format("%02d.%02d.%02d",this.fwMajor, this.fwMinor, this.fwMicro) );

    }


    // =================================================
    // =================================================
    // ========= class Mdr ==========================
    // =================================================
    // =================================================     

    /** Mdr class containing 4 motors and specific command and parameter functions for one Stepper Motor Driver (MDR) */
    public class Mdr {

        // combo boxes and text fields specifically for changing the motor parameters by user interaction
        JComboBox motorSelectComboBox;
        JComboBox otherParamComboBox;
        JComboBox otherParamHexSelectCBox;
        JTextField otherParamTextField;
        JLabel otherParamVersionText;
        JLabel otherParamSizeLabel;
        JButton otherParamSetButton; 
        JButton otherParamGetButton;
        JTable statusErrorTable; 
        /**
         * Set true by setOtherParamVisualElements; until then the three other-param methods do
         * nothing, so they never touch the editor widgets while those are still null.
         */
        private boolean updateVisualElements = false;

        // arrived flags
        private Arrived cmdParamLoadVerifyArrived, cmdParamStoreVerifyArrived, cmdParamResetVerifyArrived, cmdParamRebootVerifyArrived;

        /** Returns true if the cmdParamLoadVerify message did not arrive within the timeout */
        public boolean waitForCmdParamLoadVerifyArrived(int msec) throws InterruptedException  { return waitForArrived(cmdParamLoadVerifyArrived, msec); }
        /**
         * Same meaning as the Mrcu waits: true on timeout, false once this card's command echo on
         * page 127 has been handled.
         */
        public boolean waitForCmdParamStoreVerifyArrived(int msec) throws InterruptedException { return waitForArrived(cmdParamStoreVerifyArrived, msec); }
        public boolean waitForCmdParamResetVerifyArrived(int msec) throws InterruptedException { return waitForArrived(cmdParamResetVerifyArrived, msec); }
        public boolean waitForCmdParamRebootVerifyArrived(int msec) throws InterruptedException{ return waitForArrived(cmdParamRebootVerifyArrived, msec); }
        

        /**
         * Clears this card's four command flags; call it before sending a command whose echo you
         * intend to wait for.
         */
        public void clearArrivals()
        { 
            cmdParamLoadVerifyArrived.arrived=false;
            cmdParamRebootVerifyArrived.arrived=false;
            cmdParamResetVerifyArrived.arrived=false;
            cmdParamStoreVerifyArrived.arrived=false;
        }

        
        /**
         * Card status and error mask from card status page 1, addresses 1 and 0.
         */
        public char status;
        public int errors;
        public char localAddr;
        public boolean isFizMdr;

        // ========= class variables ===================================
        public Motor[] motor = new Motor[4];

        public Mdr(int idx)
        {
            // Cards 0 to 3 answer from local addresses 2 to 5; each Motor keeps this address so
            // its own packets go to this card.
            localAddr = (char)(idx+2);

            cmdParamLoadVerifyArrived = new Arrived();
            cmdParamStoreVerifyArrived = new Arrived();
            cmdParamResetVerifyArrived = new Arrived();
            cmdParamRebootVerifyArrived = new Arrived();

            for (char i=0; i<4; i++) 
            {
                motor[i] = new Motor(i,this.localAddr);
            }

            this.clearArrivals();
        }

        public void paramStore() {
            // The four motors' paramRepoVersion values are ORed and the rig model placed from bit
            // 8 upward: versions of 3 with deviceModel 4 give 0x0403 as the store parameter.
            int regVersionMotorParams =  (motor[0].paramRepoVersion | motor[1].paramRepoVersion 
                        | motor[2].paramRepoVersion | motor[3].paramRepoVersion) |
                        (deviceModel<<8);
            sendCommand( CMD_PARAM_STORE, regVersionMotorParams, this.localAddr );
        }  // cmd = 0x02
        public void paramLoad() { sendCommand( CMD_PARAM_LOAD, 0x00, this.localAddr );   }  // cmd = 0x01
        public void paramReset() { sendCommand( CMD_PARAM_RESET, 0x00, this.localAddr ); }  // cmd = 0x03
        /**
         * The three reset methods send the same command to this card and differ only in the
         * parameter 0, 1 or 2.
         */
        public void lswParamReset() { sendCommand( CMD_PARAM_RESET, 0x01, this.localAddr ); }  // cmd = 0x03
        public void eraseStoredNullPosition() { sendCommand( CMD_PARAM_RESET, 0x02, this.localAddr ); }  // cmd = 0x03
        /**
         * For a card, sendCommand replaces flags by this card's bit and sends the reboot to local
         * address 1.
         */
        public void reboot(int flags) { sendCommand( CMD_REBOOT, flags, this.localAddr); }

        // actualdiff..;
        public void updateActualDiff()
        {
            for(int i=0; i<4; i++) { 
                motor[i].updateActualDiff();
            }
        }
        
        // request the cvsn factors of all motors
        public void getCvsnFactors() {
            // Sends four separate one-address requests, one per motor, each reply raising that
            // motor's cvsnFactorArrived.
            for(int i=0; i<4; i++) { 
                motor[i].getCvsnFactor();
            }
        }

        /**
         * Batches one request for all four motors through motor[0]: with 40 addresses per motor
         * the list is 4, 5, 44, 45, 84, 85, 124, 125. motor[0].paramGetAddresses serves as
         * scratch, and the reply is split back per motor by calcMotorAddress.
         */
        public void getPositions()
        {
            int nbrOfValues = 2;
            
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                // i / nbrOfValues is the motor index, and the literal 40 equals
                // MOTOR_STATUS_PAGE_NUM_ADDRESSES, so it has to change together with that constant
                // in every batch getter below.
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +4) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +5) ;
            }
            
            // 2 values are motorparams ACTUALPOSITION_LOW and ACTUALPOSITION_HIGH. The +4, +5 figures for the addresses corresponds to these
            motor[0].getParams(2, 4*nbrOfValues);
        }
        
        /**
         * Actual and target position pairs (offsets 4 to 7) of all four motors, 16 addresses in
         * one request, each low word listed before its high word as incomingPacket requires.
         */
        public void getAllPositions()
        {
            int nbrOfValues = 4;
            
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +4) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +5) ;
                motor[0].paramGetAddresses[i+2] =    (i/nbrOfValues*40  +6) ;
                motor[0].paramGetAddresses[i+3] =    (i/nbrOfValues*40  +7) ;
            }
            
            motor[0].getParams(2, 4*nbrOfValues);
        }
        
        /**
         * Offsets 4, 5 and 29, 30: the actual position and the new target position, both turned
         * into 24-bit and 16-bit values by the handler.
         */
        public void getAllPositions2()
        {
            int nbrOfValues = 4;
            
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +4) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +5) ;
                motor[0].paramGetAddresses[i+2] =    (i/nbrOfValues*40  +29) ;
                motor[0].paramGetAddresses[i+3] =    (i/nbrOfValues*40  +30) ;
            }
            
            motor[0].getParams(2, 4*nbrOfValues);
        }

        
        
        /**
         * Target position (6, 7) then minimum position (23, 24) per motor; if the reply keeps this
         * order, each target is rebased on the minimum held before this reply, since the minimum
         * words come after it.
         */
        public void getTargetAndMinPosition()
        {
            int nbrOfValues = 4;
            
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +6) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +7) ;
                motor[0].paramGetAddresses[i+2] =    (i/nbrOfValues*40  +23) ;
                motor[0].paramGetAddresses[i+3] =    (i/nbrOfValues*40  +24) ;
            }
            
            motor[0].getParams(2, 4*nbrOfValues);
        }

        /**
         * Offset 8 of each motor: addresses 8, 48, 88 and 128.
         */
        public void getTorqueValues()
        {
            for(int i=0; i<4; ++i)
            {
                motor[0].paramGetAddresses[i]=(i*40+8);
            }
            motor[0].getParams(2, 4);
        }
        
        /**
         * Offset 11 (PWM) of each motor: 11, 51, 91 and 131.
         */
        public void getPwmValues()
        {
            for(int i=0; i<4; ++i)
            {
                motor[0].paramGetAddresses[i]=(i*40+11);
            }
            motor[0].getParams(2, 4);
        }
        
        /**
         * Status (2) and PWM (11) of each motor, 8 addresses.
         */
        public void getPwmAndStateValues()
        {
            int nbrOfValues = 2;
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +2  ) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +11 ) ;
            }
            motor[0].getParams(2, 4*nbrOfValues);
        }
        
        /**
         * Actual position pair plus PWM of each motor, 12 addresses.
         */
        public void getPwmAndPosValues()
        {
            int nbrOfValues = 3;
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +4  ) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +5 ) ;
                motor[0].paramGetAddresses[i+2] =    (i/nbrOfValues*40  +11 ) ;
            }
            motor[0].getParams(2, 4*nbrOfValues);
        }
        
        /**
         * Status, torque, PWM and velocity of each motor; getTrqAndStatusAndVelocityAndPwmValues
         * below requests exactly the same 16 addresses.
         */
        public void getPwmAndTrqAndStatusAndVelocityValues()
        {
            int nbrOfValues = 4;
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +2) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +8) ;
                motor[0].paramGetAddresses[i+2] =    (i/nbrOfValues*40  +11) ;
                motor[0].paramGetAddresses[i+3] =    (i/nbrOfValues*40  +31) ;
            }
            motor[0].getParams(2, 4*nbrOfValues);
        }
        
        /**
         * Adds the position difference (17) to the previous set: 20 addresses, 5 per motor.
         */
        public void getPwmAndTrqAndStatusAndVelocityAndDiffValues()
        {
            int nbrOfValues = 5;
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +2) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +8) ;
                motor[0].paramGetAddresses[i+2] =    (i/nbrOfValues*40  +11) ;
                motor[0].paramGetAddresses[i+3] =    (i/nbrOfValues*40  +17) ;
                motor[0].paramGetAddresses[i+4] =    (i/nbrOfValues*40  +31) ;
            }
            motor[0].getParams(2, 4*nbrOfValues);
        }
        
        public void getTrqAndStatusAndVelocityAndPwmValues()
        {
            int nbrOfValues = 4;
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +2) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +8) ;
                motor[0].paramGetAddresses[i+2] =    (i/nbrOfValues*40  +11) ;
                motor[0].paramGetAddresses[i+3] =    (i/nbrOfValues*40  +31) ;
            }
            motor[0].getParams(2, 4*nbrOfValues);
        }
        
        /**
         * Status, actual position pair, torque and difference of each motor, 20 addresses.
         */
        public void getTrqAndStatusAndDiffAndPosValues()
        {
            int nbrOfValues = 5;
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +2) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +4) ;
                motor[0].paramGetAddresses[i+2] =    (i/nbrOfValues*40  +5) ;
                motor[0].paramGetAddresses[i+3] =    (i/nbrOfValues*40  +8) ;
                motor[0].paramGetAddresses[i+4] =    (i/nbrOfValues*40  +17) ;
            }
            motor[0].getParams(2, 4*nbrOfValues);
        }
        
        /**
         * Difference only: 17, 57, 97 and 137.
         */
        public void getdiffValues()
        {
            int nbrOfValues = 1;
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +17) ;
            }
            motor[0].getParams(2, 4*nbrOfValues);
        }
        
        /**
         * Difference (17) and velocity (31) of each motor, 8 addresses.
         */
        public void getdiffAndVeloValues()
        {
            int nbrOfValues = 2;
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +17) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +31) ;
            }
            motor[0].getParams(2, 4*nbrOfValues);
        }
        
        /**
         * PWM (11) and integral difference (18) of each motor, 8 addresses.
         */
        public void getPwmAndiDiffValues()
        {
            int nbrOfValues=2;
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +11) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +18) ;
            }
            motor[0].getParams(2, 4*nbrOfValues);
        }
        
        /**
         * Errors (1), status (2), steps lost (27), torque limit errors (28) and invalid PWM state
         * errors (33) of each motor, 20 addresses.
         */
        public void getStatusAndErrors() {
            int nbrOfValues=5;
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +1) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +2) ;
                motor[0].paramGetAddresses[i+2] =   (i/nbrOfValues*40  +27) ;  //num steps lost
                motor[0].paramGetAddresses[i+3] =    (i/nbrOfValues*40  +28) ;  //num trq limit error
                motor[0].paramGetAddresses[i+4] =    (i/nbrOfValues*40  +33) ;
            }
             motor[0].getParams(2, 4*nbrOfValues);
        }
        
        /**
         * Errors and status only, 8 addresses.
         */
        public void getStatusAndErrorsLight() {
            int nbrOfValues=2;
            for(int i=0; i<4*nbrOfValues; i+=nbrOfValues) 
            {
                motor[0].paramGetAddresses[i]   =    (i/nbrOfValues*40  +1) ;
                motor[0].paramGetAddresses[i+1] =    (i/nbrOfValues*40  +2) ;
            }
             motor[0].getParams(2, 4*nbrOfValues);
        }
        
        // combo box: decimal / hex
        public void setActPosComboBox(JComboBox actPosBox) {
            // All four motors share this one combo, which updateActualPos and updateLswPos read to
            // pick decimal (index 0) or hex display.
            for (int i=0; i<4; i++) {
                this.motor[i].addActPosCombo(actPosBox);
            }    
        }

        // send one goto packet for all contained motors
        public void sendGotoPacket(int gotoType, int movementMode, int valueMode, int param) {
            // Builds one packet with four goto entries for this card, all with the same goto type,
            // modes and param, each with its own targetPosition16. An unknown gotoType leaves 0xFF
            // as the id, and the mode bits ORed into it keep it 0xFF.
            int gotoId = 0xFF;
            L2Goto2Packet l2packet = new L2Goto2Packet();
            L1Packet l1packet = new L1Packet();
            l1packet.senderAddress = DaisyAddress.pcAddress();
            // Goto packets go to the motor-control SPC, not to the MRCU.
            l1packet.receiverAddress = DaisyAddress.motorControlSPCAddress();
            l1packet.payload = l2packet;
            l2packet.setNumGoto(4);
            for(int motorNbr=0;  motorNbr<4; motorNbr++) 
            {

                switch(gotoType) {
                case GOTO_TYPE_INPUT:
                    gotoId = this.motor[motorNbr].gotoIdInput;
                    break;
                case GOTO_TYPE_DIRECT:
                    gotoId = this.motor[motorNbr].gotoIdDirect;
                    break;
                case GOTO_TYPE_TWEAK:
                    gotoId = this.motor[motorNbr].gotoIdTweak;
                    break;
                }

                if (movementMode == GOTO_MOVE_MODE_VELO) {
                    // Example: a direct goto for type 5 uses id 7; velocity mode makes it 0x47,
                    // and increment mode on top makes it 0xC7.
                    gotoId |= 0x40; 
                }

                if (valueMode == GOTO_VALUE_MODE_INC) {
                    gotoId |= 0x80;
                }

                l2packet.setMotor(motorNbr, gotoId, param, (int)motor[motorNbr].targetPosition16, false, false);
            }

            if(packetManager != null) {
                try {
                    packetManager.sendPacket(l1packet);
                }
                catch (IOException ex) {
                   System.err.println("Can't send goto Packet"); 
                }
            }
        }

        /** add the text fieldsto the UI */
        public void setOtherParamVisualElements(JComboBox motorSelCbox, JComboBox paramSelCbox, JComboBox paramFormatSelCbox, JTextField paramValTextField, JLabel paramFormatLabel, JLabel paramVersionText)
        {
            // Enables the other-param editor for this card; the combo indices then select the
            // motor, parameter 0 to 6 and the display format (index 0 hex, otherwise decimal).
            this.updateVisualElements = true;
            this.motorSelectComboBox =             motorSelCbox;             // pass motor selection combo box
            this.otherParamComboBox =              paramSelCbox;             // other param selection
            this.otherParamHexSelectCBox =         paramFormatSelCbox;       // droplist selection dec - hex
            this.otherParamTextField =             paramValTextField;        // value text field
            this.otherParamSizeLabel =             paramFormatLabel;         // label for size in bit
            this.otherParamVersionText =           paramVersionText;         // label for motor parameter version

        }

        public void updateOtherParamVersion(int motorNbr) {
            if (this.updateVisualElements) {
                // paramRepoVersion carries the rig model in its high byte and the version in its
                // low byte: 0x0403 splits into model 4 and version 3. A model RigDefs rejects is
                // shown as "error m - v" in red.
                int mrcu = motor[motorNbr].paramRepoVersion >> 8;
                int ver = motor[motorNbr].paramRepoVersion & 0x00FF;
                if (RigDefs.isValidRigType(mrcu)) {
                    otherParamVersionText.setText( RigDefs.Rig.find(mrcu).name 
                                                    + " : " + ver);
                    otherParamVersionText.setForeground(Color.black);
                } else {
                    otherParamVersionText.setText(String.format("error %d - %d",mrcu,ver));
                    otherParamVersionText.setForeground(Color.red);
                }
            }
        }

        /** apply the text from the textField to the corresponding parameter */
        public boolean applyOtherParamTextField() {
            // Validates the text for the selected parameter and, if it passes, writes it only into
            // the local Motor field; sending it to the card needs a separate set call such as
            // setOtherReadWriteParameters. Returns true on error and false on success or when the
            // editor is not enabled.
            boolean err = false;
            if (this.updateVisualElements) {
                boolean hex = false;
                int len = 0;
                int min = 0;
                long max=0;
                long val = 0;
                String s = null;

                if (this.otherParamHexSelectCBox.getSelectedIndex() == 0) {
                    hex = true;
                }
                // Each parameter index fixes a maximum text length, with one extra character in
                // hex, and a range: 0 max boot PWM 10 to 255, 1 boot speed -50 to 50, 2 torque
                // limit 50 to 65535, 3 total travel 0 to 0xFFFFFF, 4 and 5 backoffs 0 to 65535, 6
                // velocity limit 1 to 200.
                switch(this.otherParamComboBox.getSelectedIndex()) {
                case 0: {
                    if (hex) {
                        len = 4;
                    } else {
                        len = 3;
                    }
                    min = 10;
                    max = 255;
                    break;
                }
                case 1: {
                    if (hex) {
                        len = 4;
                    } else {
                        len = 3;
                    }
                    min = -50;
                    max = 50;
                    break;
                }
                case 2: {
                    if (hex) {
                        len = 6;
                    } else {
                        len = 5;
                    }
                    min = 50; 
                    max = 65535;
                    break;
                }
                case 3: {
                    if (hex) {
                        len = 8;
                    } else {
                        len = 8;
                    }
                    min = 0;
                    max = 0xFFFFFF;
                    break;
                }
                case 4: {
                    if (hex) {
                        len = 6;
                    } else {
                        len = 5;
                    }
                    min = 0;
                    max = 65535;
                    break;
                }
                case 5: {
                    if (hex) {
                        len = 6;
                    } else {
                        len = 5;
                    }
                    min = 0;
                    max = 65535;
                    break;
                }    
                case 6: {
                    if (hex) {
                        len = 4;
                    } else {
                        len = 3;
                    }
                    min = 1;
                    max = 200;
                    break;
                }    
                }

                s = otherParamTextField.getText();
                // "0x" is stripped only in hex mode and before the length check, so "0x1F4" counts
                // as three characters.
                if (true == hex && s.startsWith("0x")) {
                    s = s.substring(2);
                }

                if (s.length() > len) {
                    System.err.println("given number format is too long");
                    err = true;
                }

                if (! err) {
                    try {
                        if(hex) {
                            val = Long.parseLong(s ,16);
                        } else {
                            val = Long.parseLong(s,10);
                        }
                    } catch(NumberFormatException ex) {
                        System.err.println("given number is in the wrong format");
                        err = true; 
                    }
                }

                if (val > max || val < min) {
                    System.err.println("wrong value! The value is too small or too big");
                    err = true;
                }

                // Example: parameter 2 in hex with "0x1F4" passes the length check (3 of 6),
                // parses to 500 and lies within 50 to 65535, so trqLimit of the selected motor
                // becomes 500.
                if (false == err) {
                    switch(this.otherParamComboBox.getSelectedIndex()) {
                    case 0: {
                        this.motor[this.motorSelectComboBox.getSelectedIndex()].maxBootPwm = (char)val;
                        break;
                    }
                    case 1: {
                        this.motor[this.motorSelectComboBox.getSelectedIndex()].bootSpeed = (byte)val;
                        break;
                    }
                    case 2: {
                        this.motor[this.motorSelectComboBox.getSelectedIndex()].trqLimit = (int)val;
                        break;
                    } 
                    case 3: {
                        this.motor[this.motorSelectComboBox.getSelectedIndex()].totalTravel24 = val;
                        break;
                    } 
                    case 4: {
                        this.motor[this.motorSelectComboBox.getSelectedIndex()].epMinBackoff = (int)val;
                        break;
                    }  
                    case 5: {
                        this.motor[this.motorSelectComboBox.getSelectedIndex()].epMaxBackoff = (int)val;
                        break;
                    }
                    case 6: {
                        this.motor[this.motorSelectComboBox.getSelectedIndex()].velocityLimit =(char) (int)val;
                        break;
                    }
                    } 

                }

            }
            return err;
        }

        public void updateOtherParamTextField() 
        {
            // Shows the selected motor's local value for the selected parameter, in hex padded to
            // the field width, so a torque limit of 500 reads 0x01F4, or in decimal when the
            // format combo is not at index 0.
            if (this.updateVisualElements) 
            {
                int val = 0;
                String s=null;

                switch(this.otherParamComboBox.getSelectedIndex()) 
                {
                    case 0: {
                        val = this.motor[this.motorSelectComboBox.getSelectedIndex()].maxBootPwm;
                        
                        this.otherParamSizeLabel.setText("8 bit");
                        s = String.format("0x%02X",val);
                        break;
                    }
                    case 1: {
                        val = this.motor[this.motorSelectComboBox.getSelectedIndex()].bootSpeed;
                        s = String.format("0x%02X",val);
                        this.otherParamSizeLabel.setText("8 bit signed");
                        break;
                    }
                    case 2: {
                        val = this.motor[this.motorSelectComboBox.getSelectedIndex()].trqLimit;
                        this.otherParamSizeLabel.setText("16 bit");
                        s = String.format("0x%04X",val);
                        
                        break;
                    } 
                    case 3: {
                        val = (int)this.motor[this.motorSelectComboBox.getSelectedIndex()].totalTravel24;
                        this.otherParamSizeLabel.setText("24 bit");
                        s = String.format("0x%06X",val);
                        
                        break;
                    } 
                    case 4: {
                        val = this.motor[this.motorSelectComboBox.getSelectedIndex()].epMinBackoff;
                        this.otherParamSizeLabel.setText("16 bit");
                        s = String.format("0x%04X",val);
                        
                        break;
                    }  
                    case 5: {
                        val = this.motor[this.motorSelectComboBox.getSelectedIndex()].epMaxBackoff;
                        this.otherParamSizeLabel.setText("16 bit");
                        s = String.format("0x%04X",val);
                        break;
                    }
                    case 6: {
                        val = this.motor[this.motorSelectComboBox.getSelectedIndex()].velocityLimit;
                        this.otherParamSizeLabel.setText("8 bit");
                        s = String.format("0x%02X",val);
                        
                        break;
                    }
                } 

                if (this.otherParamHexSelectCBox.getSelectedIndex() == 0) {
                    this.otherParamTextField.setText(s);
                } else {
                    this.otherParamTextField.setText(String.format("%d", val));
                }  
            }
        }
        
        /** for each motor, look up the motor of its chained type on this MDR and remember its index */
        public void chainMotors()
        {
            // Each motor searches only this card and takes the first match. A motor whose type has
            // no partner searches for type 0, so it pairs with the first motor whose type is still
            // 0; without any match, chained and chainedMotorIdx keep their previous values.
            for(int motorNbr=0;  motorNbr<4; motorNbr++) 
            {
                Motor m = this.motor[motorNbr];
                int typeToSearchFor = m.getChainedType(); 
                for(int chainedNbr=0;  chainedNbr<4; chainedNbr++) {
                    
                    if (typeToSearchFor == this.motor[chainedNbr].type) {
                        m.chainedMotorIdx = chainedNbr;
                        m.chained = true;
                        break;
                    }
                    
                }
            }
        }
    }


    // =================================================
    // =================================================
    // ========= class Motor ==========================
    // =================================================
    // ================================================= 

    public class Motor
    {
        // =========== arrived flags ==============================

        private Arrived lswPosArrived, cvsnFactorArrived, veloLimitArrived, areaOffsetArrived,
            trqLimitArrived, trqValArrived,  pStretchArrived, lastParamArrived;

    /**
     * Set from checkInversion whenever a type or specifier reply arrives; sendMrcuControlPacket
     * then sends 65535 minus the target.
     */
    public boolean invertPosition;

    /**
     * Goto ids from getMotorId for the three goto types, recomputed on each params-page specifier
     * reply; before that they hold 0.
     */
    private int gotoIdDirect;

    private int gotoIdInput;

    private int gotoIdTweak;

    /** Returns true if the message did not arrive within the timeout */
    public boolean waitForVeloLimit(int msec) throws InterruptedException {
        return waitForArrived(this.veloLimitArrived, msec);
    }
    /**
     * Each wait pairs with one notify site in incomingPacket: limit switch high word (status 10),
     * torque value (8), cvsn factor (25), nbrOutOfRange on the limit switch page, torque limit
     * (params 7), velocity limit (12), p-stretch (13) and the last parameter (23).
     */
    public boolean waitForLswPos(int msec) throws InterruptedException {
        return waitForArrived(this.lswPosArrived, msec);
    }

    public boolean waitForTrqVal(int msec) throws InterruptedException {
        return waitForArrived(this.trqValArrived, msec);
    }

    public boolean waitForCvsnFactor(int msec) throws InterruptedException {
        return waitForArrived(this.cvsnFactorArrived, msec);
    }

    public boolean waitForAreaOffset(int msec) throws InterruptedException {
        return waitForArrived(this.areaOffsetArrived, msec);
    }

    public boolean waitForTrqLimitArrived(int msec) throws InterruptedException {
        return waitForArrived(this.trqLimitArrived, msec);
    }

    public boolean waitForPstretchArrived(int msec) throws InterruptedException {
        return waitForArrived(this.pStretchArrived, msec);
    }

    public boolean waitForLastParamArrived(int msec) throws InterruptedException {
        return waitForArrived(this.lastParamArrived, msec);
    }

    /**
     * Clears all eight motor flags together; call it before each request whose reply you mean to
     * wait for.
     */
    public void clearArrived() 
    {
        this.lswPosArrived.arrived = false;
        this.trqValArrived.arrived = false;
        this.cvsnFactorArrived.arrived = false;
        this.veloLimitArrived.arrived = false;
        this.areaOffsetArrived.arrived = false;
        this.trqLimitArrived.arrived = false;
        this.pStretchArrived.arrived = false;
        this.lastParamArrived.arrived = false;
    }

    public void init()
    {
        // Only recomputes the target-minus-actual difference and refreshes its widget.
        this.updateActualDiff();
    }

    /** copy the parameters to another motor instance */
    public void copyParamsTo(Motor copyMotor) {
        // Copies the parameter-page values including weightCorrection and physicalType; the
        // specifier is copied without the group, type, goto ids and inversion that incomingPacket
        // derives from it.
        copyMotor.paramRepoVersion = this.paramRepoVersion;
        copyMotor.specifier        = this.specifier;
        copyMotor.maxPwm           = this.maxPwm;
        copyMotor.maxBootPwm       = this.maxBootPwm;
        copyMotor.bootSpeed        = this.bootSpeed;
        copyMotor.pGain            = this.pGain;
        copyMotor.iGain            = this.iGain;
        copyMotor.trqLimit         = this.trqLimit;
        copyMotor.totalTravel24     = this.totalTravel24;
        copyMotor.epMinBackoff     = this.epMinBackoff;
        copyMotor.epMaxBackoff     = this.epMaxBackoff;
        copyMotor.velocityLimit    = this.velocityLimit;
        copyMotor.pStretch         = this.pStretch;
        copyMotor.weightCorrection = this.weightCorrection;
        copyMotor.physicalType     = this.physicalType;
    }


    // send a goto packet for this motor only
    public void sendGotoPacket(int gotoType, int movementMode, int valueMode, int param) {
        // Single-motor version of Mdr.sendGotoPacket: same id choice and mode bits, one entry
        // carrying this motor's targetPosition16.
        int gotoId = 0xFF;
        switch(gotoType) {
             case GOTO_TYPE_INPUT:
                 gotoId = this.gotoIdInput;
                 break;
             case GOTO_TYPE_DIRECT:
                 gotoId = this.gotoIdDirect;
                 break;
             case GOTO_TYPE_TWEAK:
                 gotoId = this.gotoIdTweak;
                 break;
        }

        if (movementMode == GOTO_MOVE_MODE_VELO) {
            gotoId |= 0x40; 
        }

        if (valueMode == GOTO_VALUE_MODE_INC) {
            gotoId |= 0x80;
        }
        L2Goto2Packet l2packet = new L2Goto2Packet();
        L1Packet l1packet = new L1Packet();
        l2packet.setNumGoto(1);
        l2packet.setMotor(0, gotoId, param, (int)targetPosition16, false, false);
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = DaisyAddress.motorControlSPCAddress();
        l1packet.payload = l2packet;

        if(packetManager != null) {
            try {
                packetManager.sendPacket(l1packet);
            }
            catch (IOException ex) {
               System.err.println("Can't send goto Packet"); 
            }
        }
    }


        /**
         * Base addresses of this motor's block on the status, params and limit switch pages: 40,
         * 24 and 7 addresses per motor, so motor 2 starts at 80, 48 and 14.
         */
        private int calcStatusMotorOffset(int motorNbr)     { return
            MOTOR_STATUS_PAGE_NUM_ADDRESSES*motorNbr; }        // motorNbr number. 0 <= num <= 3

        private int calcParamsMotorOffset(int motorNbr)     { return
            MOTOR_PARAMS_PAGE_NUM_ADDRESSES*motorNbr; } // motor number
        
        private int calcLswParamsOffset(int motorNbr) { return
            MOTOR_LSW_PAGE_NUM_ADDRESSES*motorNbr; }     //motor number

        /** returns the goto id of the given motor type for the given goto type, 0xFF if unknown */
        private int getMotorId(int motorType, int gotoType) {
            // The result depends only on motorType and gotoType; the loops over cards and motors
            // repeat the same switch without changing it. Input ids are shared by the type pairs
            // 5/6, 7/8, 9/10, 11/12 and 13/14, direct and tweak ids differ per type, and unknown
            // types give 0xFF.
            int id = 0xFF;
            for (int mdrCnt=0; mdrCnt<4; mdrCnt++) {
                for (int motorCnt=0; motorCnt<4; motorCnt++) {
                    if (gotoType == GOTO_TYPE_INPUT) {
                        switch(motorType) {
                            case 5: id = 0; break;
                            case 6: id = 0; break;
                            case 7: id = 1; break;
                            case 8: id = 1; break;
                            case 9: id = 3; break;
                            case 10: id = 3; break;
                            case 11: id = 4; break;
                            case 12: id = 4; break;
                            case 13: id = 2; break;
                            case 14: id = 2; break;
                        }
                    } else if (gotoType == GOTO_TYPE_DIRECT) {
                        switch(motorType) {
                            case 1: id = 19; break;
                            case 2: id = 18; break;
                            case 3: id = 17; break;
                            case 4: id = 16; break;
                            case 5: id = 7; break;
                            case 6: id = 6; break;
                            case 7: id = 9; break;
                            case 8: id = 8; break;
                            case 9: id = 13; break;
                            case 10: id = 12; break;
                            case 11: id = 15; break;
                            case 12: id = 14; break;
                            case 13: id = 11; break;
                            case 14: id = 10; break;
                        }
                    } else if (gotoType == GOTO_TYPE_TWEAK) {
                        switch(motorType) {
                            case 1: id = 33; break;
                            case 2: id = 32; break;
                            case 3: id = 31; break;
                            case 4: id = 30; break;
                            case 5: id = 21; break;
                            case 6: id = 20; break;
                            case 7: id = 23; break;
                            case 8: id = 22; break;
                            case 9: id = 27; break;
                            case 10: id = 26; break;
                            case 11: id = 29; break;
                            case 12: id = 28; break;
                            case 13: id = 25; break;
                            case 14: id = 24; break;
                        }
                    }
                }
            }
            return id;
        }


        public class Parameter {

            private boolean applyEnable;    // enable/disable apply

            public  int value;
            public int recCount;
            public int mean;
            public int max;

            private long sum;
            
            /**
             * Declared with a void return type, so Java treats it as a method, not a constructor;
             * new Parameter() therefore starts with applyEnable false and every statistic at 0
             * without calling it.
             */
            void Parameter() {
                applyEnable = false;
                resetValues();
            }
            
            public void resetValues() {
                this.value = 0;
                this.recCount = 0;
                this.mean = 0;
                this.sum = 0;
                this.max = 0;
            }

            /**
             * Counts, sums and tracks the maximum only while enabled: applying 10, 20 and 30 gives
             * recCount 3, mean 20 and max 30. The mean uses integer division, and since max starts
             * at 0 it never records a negative value.
             */
            public void apply (int val) {
                if (true == applyEnable) {
                    this.recCount++;
                    this.value = val;
                    this.sum += val;
                    this.mean = (int)(this.sum / this.recCount);
                    if (val > this.max) {
                        this.max = val;
                    }
                }
            }

            // true if apply is enabled
            public boolean isApplyEnabled() {
                return applyEnable;
            }

            // enable apply
            public void enableApply() {
                applyEnable = true;
            }

            // disable apply
            public void disableApply() {
                applyEnable = false;
            }

        }

        public class Lsw {
            public boolean available = false;   // Lsw available
            public int version = 0;
            public long diffFromEp0 = 0;
            public long diffFromEp1 = 0;
            public int nbrOutOfRange = 0;
            public int accuracy = 0;
            public Color accIndicatorColor = Color.GREEN;
            
            Lsw() {}
            
            public void setIndicatorColor()
            {
                // Bands by accuracy: strictly between -400 and 400 green, strictly between -800
                // and 800 yellow, otherwise red, so exactly 400 is already yellow. A switch that
                // is not available always shows black.
                if( this.accuracy < 400 && this.accuracy > -400 ) this.accIndicatorColor = Color.GREEN;
                else if( this.accuracy < 800 && this.accuracy > -800 ) this.accIndicatorColor = Color.YELLOW;
                else this.accIndicatorColor = Color.RED;
                
                if (!this.available) {
                    this.accIndicatorColor = Color.BLACK;
                }
            }
            
            public void setAvailable(int group) {
                // Groups 16 and 32 have a limit switch; incomingPacket uses the same test to
                // decide whether limitSwitchPos is computed or forced to 0.
                if(group == 16 || group == 32) {
                    this.available = true;
                } else {
                    this.available = false;
                }
            }
        }
        

    /**
     * Widgets set through Mrcu.addListenerToMotor; while a field is null its update is skipped.
     */
    JTextField textFieldActualPosition = null;
    JTextField textFieldActualDiff = null;
    JTextField textFieldLimitSwitchPos = null; 
    JComboBox actPosCombo = null;  // reference to the actual Position Combo Box associated with that mdr

    public Lsw lsw = new Lsw();


    /**
     * Parameter-page fields, written by replies, by applyDaisyFieldMapToMrcu and by the editor,
     * and read by the set methods below when packets are built.
     */
    public int paramRepoVersion, specifier, maxPwm, maxBootPwm;  // parameters
    public byte bootSpeed;
    public int pGain, iGain, trqLimit, pStretch;
    public long totalTravel24;           
    public int epMinBackoff, epMaxBackoff, velocityLimit;
    public byte weightCorrection;
    public int physicalType;

    /**
     * Status-page values; incomingPacket updates them address by address and
     * applyDaisyFieldMapToMrcu from a stored snapshot.
     */
    public int statusRepoVersion, errors, status;       // status values
    public boolean valid;
    /**
     * 24-bit positions, rebased on minPosition when they come from incomingPacket.
     */
    public long actualPosition24, targetPosition24;
    public int trqVal;
    public long limitSwitchPos;
    public int pwm;
    public int direction;
    public int nbr, group ,type, maxActPosDifference, trueActualDiff, iDiff;
    public int trqLimitHitCount, epTweakHitCount;
    public long maxPosition;
    public long minPosition;
    /**
     * Fixed-point scale with divisor CVSN_FACTOR_DIVIDER; it starts at 0xFFFF and is derived from
     * totalTravel24 only while it holds 0 or 2048.
     */
    public long cvsnFactor;
    public boolean bootOneDir;
    public int numberOfStepsLostErrors, numberOfTrqLimitErrors;
    public long newTargetPosition; 
    public int velocity;
    public int myChainedIndex;
    public int numberOfInvalidPwmStateErrors;
    public boolean driveEnable;
    public int bootAccuracyDiff;
    public int driveTrqLimit;
    
    /**
     * Each is the 24-bit value times cvsnFactor divided by 8192; targetPosition16 is also what the
     * goto and control packets send.
     */
    public long actualPosition16, targetPosition16;     // dependent from cvsn factor
    
    /**
     * Computed from the 24-bit values, not from the scaled 16-bit ones.
     */
    public long actualDiff;              // target position minus actual position

    public boolean chained;                   // used by mdr chain algorithms : which motor to goto
    /**
     * Index, on the same card, of the partner found by Mdr.chainMotors.
     */
    public int chainedMotorIdx;
    
    public int lastDriveDiffMean;
    public int matchingValue;  // generic variable : matching value for chain algorithm


    // == Parameter Get and Set ========================
    public int[] paramSetAddresses = new int[80];
    /**
     * Scratch arrays for batched requests: fill entries 0 to len-1 before setParams or getParams.
     * Mdr's batch getters reuse motor[0]'s getter array for requests covering all four motors.
     */
    public int[] paramSetValues = new int[80];
    public int[] paramGetAddresses = new int[80];
    // =================================================

    // == statistics of received values ==
    
    public Parameter trqValParam, pwmValParam, actualDiffParam; 
    
    /**
     * Local address of the owning card, used as the receiver of every param packet this motor
     * sends.
     */
    public char localAddr;


    /** @param idx   0 <= idx < 4
     * @param lAddr local address of its mdr slave. 2 <= lAddr < 6;
     */
    public Motor(char idx, char lAddr) 
    {
        // nbr is the motor's index on its card and fixes its block offsets, while localAddr picks
        // the card.
        this.chainedMotorIdx = 0;
        this.lastDriveDiffMean = 0;
        this.matchingValue = 0;
        this.chained = false;
        this.nbr = idx;
        this.localAddr = lAddr;

        // Until the device reports them, cvsnFactor is 0xFFFF and minPosition 0x800000, so an
        // early position reply is rebased on 0x800000 and scaled by 0xFFFF.
        this.cvsnFactor = 0xFFFF;
        this.minPosition = 0x800000;
        this.actualPosition16 = 0;
        this.pGain = 0;
        this.iGain= 0;
        this.maxPwm = 0;
        this.type = 0;
        this.group = 0;
        this.errors = 0;
        this.status = 0;
        this.velocityLimit = 0; 
        this.trueActualDiff = 0;
        this.velocity = 0;
        this.invertPosition = false;
        this.driveEnable = false;
        this.numberOfStepsLostErrors = 0;
        this.numberOfTrqLimitErrors = 0;
        this.numberOfInvalidPwmStateErrors = 0;

        this.valid = false;

        this.lswPosArrived = new Arrived();
        this.trqValArrived = new Arrived();
        this.cvsnFactorArrived = new Arrived();
        this.veloLimitArrived = new Arrived();
        this.areaOffsetArrived = new Arrived();
        this.trqLimitArrived = new Arrived();
        this.pStretchArrived = new Arrived();
        this.lastParamArrived = new Arrived();

        // init debug parameters ================================
        
        this.trqValParam = new Parameter();
        this.pwmValParam = new Parameter();
        this.actualDiffParam = new Parameter();
    }

    public void getStatusInfo()
    {
        // Fourteen status addresses in one request: the minimum position pair first, then offsets
        // 1 to 8, velocity 31, accuracy 35 and the limit switch pair 9, 10. If the reply keeps
        // this order, minPosition is updated before the high words at 5, 7 and 10 subtract it.
        this.paramGetAddresses[0] = (calcStatusMotorOffset(this.nbr) + 23);    // get minPosition_LowBytes
        this.paramGetAddresses[1] = (calcStatusMotorOffset(this.nbr) + 24);    // get minPosition_HighBytes

        for(int i=2; i<10; ++i)
        {
            this.paramGetAddresses[i] = calcStatusMotorOffset(this.nbr)+(i-1);    //      get errors up to trqval
        }

        this.paramGetAddresses[10] = (calcStatusMotorOffset(this.nbr) + 31);   // get velocity
        this.paramGetAddresses[11] = (calcStatusMotorOffset(this.nbr) + 35);   // get accuracy diff
        this.paramGetAddresses[12] = (calcStatusMotorOffset(this.nbr) + 9);      // get LIMIT_SWITCH_POS_LOWBYTES
        this.paramGetAddresses[13] = (calcStatusMotorOffset(this.nbr) + 10);
        getParams( MOTORS_STATUS_PAGE, 14 );
    }

    public void getStatusInfo2()
    {
        // Drive enable (34), address 37 and the cvsn factor (25); the factor's reply raises
        // cvsnFactorArrived.
        this.paramGetAddresses[0] = (calcStatusMotorOffset(this.nbr) + 34);    // get drive enable
        this.paramGetAddresses[1] = (calcStatusMotorOffset(this.nbr) + 37);
        this.paramGetAddresses[2] = (calcStatusMotorOffset(this.nbr) + 25);    // get cvsn factor
        getParams( MOTORS_STATUS_PAGE, 3 );
    }

    public void getStatusInfoPart1()
    {

        // Offsets 1 to 8 in one request: errors, status, valid, both position pairs and torque.
        for(int i=0; i<8; ++i)
        {
            this.paramGetAddresses[i] = calcStatusMotorOffset(this.nbr)+(i+1);    //      get errors up to trqval
        }

        getParams( MOTORS_STATUS_PAGE, 8 );
        
    }

    public void getStatusInfoPart2()
    {
        // Minimum position pair, torque and the limit switch pair; the limit switch is rebased on
        // the minimum listed before it.
        this.paramGetAddresses[0] = (calcStatusMotorOffset(this.nbr) + 23);    // get minPosition_LowBytes
        this.paramGetAddresses[1] = (calcStatusMotorOffset(this.nbr) + 24);    // get minPosition_HighBytes
        this.paramGetAddresses[2] = (calcStatusMotorOffset(this.nbr) + 8);    //      get trqval
        this.paramGetAddresses[3] = (calcStatusMotorOffset(this.nbr) + 9);
        this.paramGetAddresses[4] = (calcStatusMotorOffset(this.nbr) + 10);    //      get limit switch pos

        getParams( MOTORS_STATUS_PAGE, 5 );
    }

    public void getStatusAndErrors() {
        // Errors, status, steps lost and torque limit errors of this motor only, the single-motor
        // form of Mdr.getStatusAndErrors without address 33.
        int offset = calcStatusMotorOffset(this.nbr);
        this.paramGetAddresses[0] = offset+1;
        this.paramGetAddresses[1] = offset+2;
        this.paramGetAddresses[2] = offset+27;
        this.paramGetAddresses[3] = offset+28;
        getParams(MOTORS_STATUS_PAGE,4);
    }
    
    public void getErrors() {
        // Single-address getters cast the address to char, which leaves the possible values 0 to
        // 159 unchanged.
        this.paramGetAddresses[0] = (char)(calcStatusMotorOffset(this.nbr) + 1); 
        getParams( MOTORS_STATUS_PAGE, 1 );
    }

    public void getStatus() {
        this.paramGetAddresses[0] = (char)(calcStatusMotorOffset(this.nbr) + 2); 
        getParams( MOTORS_STATUS_PAGE, 1 );
    }

    public void getValid() {
        this.paramGetAddresses[0] = (char)(calcStatusMotorOffset(this.nbr) + 3); 
        getParams( MOTORS_STATUS_PAGE, 1 );
    }

    public void getActualPos() {
        int offset = calcStatusMotorOffset(this.nbr);
        this.paramGetAddresses[0] = (char)(offset + 4); 
        this.paramGetAddresses[1] = (char)(offset + 5);
        getParams( MOTORS_STATUS_PAGE, 2 );
    }

    public void getTargetPos() {
        int offset = calcStatusMotorOffset(this.nbr);
        this.paramGetAddresses[0] = (char)(offset + 6); 
        this.paramGetAddresses[1] = (char)(offset + 7); 
        getParams( MOTORS_STATUS_PAGE, 2 );
    }

    public void getTrqVal() {
        this.paramGetAddresses[0] = (char)(calcStatusMotorOffset(this.nbr) + 8);    
        getParams( MOTORS_STATUS_PAGE, 1 );
    }

    public void getLimitSwitchPos() {
        this.paramGetAddresses[0] = (char)(calcStatusMotorOffset(this.nbr) + 9);   
        this.paramGetAddresses[1] = (char)(calcStatusMotorOffset(this.nbr) + 10);     
        getParams( MOTORS_STATUS_PAGE, 2 );
    }

    public void getPwm() {
        this.paramGetAddresses[0] = (char)(calcStatusMotorOffset(this.nbr) + 11);    
        getParams( MOTORS_STATUS_PAGE, 1 );
    }
    
    /**
     * Accuracy (35), minimum position pair and limit switch pair; lswPosArrived is raised once the
     * high word at 10 is handled.
     */
    public void getLimitSwitchPosAndAccuracyDiffAndMinPos() {
        this.paramGetAddresses[0] = (char)(calcStatusMotorOffset(this.nbr) + 35);    
        this.paramGetAddresses[1] = (char)(calcStatusMotorOffset(this.nbr) + 23);  
        this.paramGetAddresses[2] = (char)(calcStatusMotorOffset(this.nbr) + 24);  
        this.paramGetAddresses[3] = (char)(calcStatusMotorOffset(this.nbr) + 9);      // get LIMIT_SWITCH_POS_LOWBYTES
        this.paramGetAddresses[4] = (char)(calcStatusMotorOffset(this.nbr) + 10);
        getParams( MOTORS_STATUS_PAGE, 5 );
    }
    
    public void getLimitSwitchPosAndAccuracyDiff() {
        this.paramGetAddresses[0] = (char)(calcStatusMotorOffset(this.nbr) + 35);    
        this.paramGetAddresses[1] = (char)(calcStatusMotorOffset(this.nbr) + 9);      // get LIMIT_SWITCH_POS_LOWBYTES
        this.paramGetAddresses[2] = (char)(calcStatusMotorOffset(this.nbr) + 10);
        getParams( MOTORS_STATUS_PAGE, 3 );
    }

    /**
     * Offsets 14 and 15 hold group and type on the status page; the reply updates group, limit
     * switch availability, type and inversion, but not the goto ids, which follow only a
     * params-page specifier reply.
     */
    public void getSpecifier() {
        int offset = calcStatusMotorOffset(this.nbr);
        this.paramGetAddresses[0] = (char)(offset + 14); 
        this.paramGetAddresses[1] = (char)(offset + 15); 
        getParams( MOTORS_STATUS_PAGE, 2 );
    }

    public void getGroup() {
        this.paramGetAddresses[0] = (char)(calcStatusMotorOffset(this.nbr) + 14);
        getParams( MOTORS_STATUS_PAGE, 1 );
    }

    public void getType() {
        this.paramGetAddresses[0] = (char)(calcStatusMotorOffset(this.nbr) + 15);
        getParams( MOTORS_STATUS_PAGE, 1 );
    }

    public void getCvsnFactor() {
        this.paramGetAddresses[0] = (char)(calcStatusMotorOffset(this.nbr) + 25);
        getParams( MOTORS_STATUS_PAGE, 1 );
    }
    
    /**
     * Reads this motor's whole 7-address limit switch block in one request; the reply for entry 5
     * raises areaOffsetArrived.
     */
    public void getLswValues() {
        for(int i=0; i<7; ++i)
        {
            this.paramGetAddresses[i] = (char)(calcLswParamsOffset(this.nbr) + i);    
        }
        this.getParams( MOTORS_LSW_PAGE, 7 );
    }

    /**
     * Parameters 0 to 15 of this motor, including the specifier at 1, whose reply recomputes type,
     * group, goto ids and inversion.
     */
    public void getAllParams() {
        int offset = calcParamsMotorOffset(this.nbr);
        for(int i=0; i<16; ++i) { this.paramGetAddresses[i] = (char)(offset + i); }         //get specifier, maxPwm, bootPwm, ...
        this.getParams( MOTORS_PARAMS_PAGE, 16 );
    }

    /**
     * Part1 and Part2 split the 24-address block into 13 and 11 addresses; Part2 ends at 23, so
     * its reply raises lastParamArrived.
     */
    public void getAllParamsPart1() {
        int offset = calcParamsMotorOffset(this.nbr);
        for(int i=0; i<13; ++i) { this.paramGetAddresses[i] = (char)(offset + i); }         //get specifier, maxPwm, bootPwm, ...
        this.getParams( MOTORS_PARAMS_PAGE, 13 );
    }
    
    public void getAllParamsPart2() {
        int offset = calcParamsMotorOffset(this.nbr);
        for(int i=13; i<24; ++i) { this.paramGetAddresses[i-13] = (char)(offset + i); }
        this.getParams( MOTORS_PARAMS_PAGE, 11 );
    }

    /**
     * Offsets 3, 4 and 7 to 14: max boot PWM, boot speed, torque limit, total travel pair, both
     * backoffs, velocity limit, p-stretch and weight correction.
     */
    public void getOtherParams() { 
        int offset = calcParamsMotorOffset(this.nbr);
        this.paramGetAddresses[0] = (char)( offset + 3 );
        this.paramGetAddresses[1] = (char)( offset + 4 );
        this.paramGetAddresses[2] = (char)( offset + 7 );
        this.paramGetAddresses[3] = (char)( offset + 8 );
        this.paramGetAddresses[4] = (char)( offset + 9 );
        this.paramGetAddresses[5] = (char)( offset + 10 );
        this.paramGetAddresses[6] = (char)( offset + 11 );
        this.paramGetAddresses[7] = (char)( offset + 12 );
        this.paramGetAddresses[8] = (char)( offset + 13 );
        this.paramGetAddresses[9] = (char)( offset + 14 );
        this.getParams( MOTORS_PARAMS_PAGE, 10 );
    }

    public void getGains() {
        int offset = calcParamsMotorOffset(this.nbr);
        this.paramGetAddresses[0] = (char)(offset + 5);
        this.paramGetAddresses[1] = (char)(offset + 6);
        this.paramGetAddresses[2] = (char)(offset + 15);
        this.getParams( MOTORS_PARAMS_PAGE, 3 );
    }

    public void getMaxPwm() {
        this.paramGetAddresses[0] = (char)(calcParamsMotorOffset(this.nbr) + 2); 
        this.getParams( MOTORS_PARAMS_PAGE, 1 );
    }

    /**
     * Writes p gain, i gain, torque limit and p-stretch from the local fields in one set packet to
     * this motor's card.
     */
    public void setAutoConfigParams() {
        int offset = calcParamsMotorOffset(this.nbr);
        this.paramSetAddresses[0] = (char)(offset + 5);     
        this.paramSetValues[0] = this.pGain;

        this.paramSetAddresses[1] = (char)(offset + 6);     
        this.paramSetValues[1] = this.iGain;

        this.paramSetAddresses[2] = (char)(offset + 7); 
        this.paramSetValues[2] = this.trqLimit;

        this.paramSetAddresses[3] = (char)(offset + 13);    
        this.paramSetValues[3] = this.pStretch;  

        this.setParams( MOTORS_PARAMS_PAGE, 4 );
    }

    public void setOtherReadWriteParameters() {
        int offset = calcParamsMotorOffset(this.nbr);

        this.paramSetAddresses[0] = (char)(offset + 3);     
        this.paramSetValues[0] = this.maxBootPwm;

        this.paramSetAddresses[1] = (char)(offset + 4);
        this.paramSetValues[1] = this.bootSpeed;

        this.paramSetAddresses[2] = (char)(offset + 7);     
        this.paramSetValues[2] = this.trqLimit;

        // The 24-bit total travel is split into two words: 0x123456 goes out as low word 0x3456 at
        // offset 8 and high word 0x12 at offset 9.
        this.paramSetAddresses[3] = (char)(offset + 8);    
        this.paramSetValues[3] = (int)((this.totalTravel24) & 0xFFFF);

        this.paramSetAddresses[4] = (char)(offset + 9);    
        this.paramSetValues[4] = (int)((this.totalTravel24 ) >> 16);

        this.paramSetAddresses[5] = (char)(offset + 10);    
        this.paramSetValues[5] = this.epMinBackoff;

        this.paramSetAddresses[6] = (char)(offset + 11);    
        this.paramSetValues[6] = this.epMaxBackoff;

        this.paramSetAddresses[7] = (char)(offset + 12);    
        this.paramSetValues[7] = this.velocityLimit;

        this.setParams( MOTORS_PARAMS_PAGE, 8 );
    }

    /**
     * Part1 and Part2 together write offsets 2 to 13 of the block, six addresses per packet.
     */
    public void setReadWriteParametersPart1() {

        int offset = calcParamsMotorOffset(this.nbr);

        this.paramSetAddresses[0] = (char)(offset + 2);     
        this.paramSetValues[0] = this.maxPwm;

        this.paramSetAddresses[1] = (char)(offset + 3);     
        this.paramSetValues[1] = this.maxBootPwm;

        this.paramSetAddresses[2] = (char)(offset + 4);
        this.paramSetValues[2] = this.bootSpeed;

        this.paramSetAddresses[3] = (char)(offset + 5);     
        this.paramSetValues[3] = this.pGain;

        this.paramSetAddresses[4] = (char)(offset + 6);     
        this.paramSetValues[4] = this.iGain;

        this.paramSetAddresses[5] = (char)(offset + 7);  
        this.paramSetValues[5] = this.trqLimit;

        this.setParams( MOTORS_PARAMS_PAGE, 6 );
    }

    public void setReadWriteParametersPart2() {

        int offset = calcParamsMotorOffset(this.nbr);

        this.paramSetAddresses[0] = (char)(offset + 8);    
        this.paramSetValues[0] = (int)((this.totalTravel24 ) & 0xFFFF);

        this.paramSetAddresses[1] = (char)(offset + 9);    
        this.paramSetValues[1] = (int)((this.totalTravel24 ) >> 16);

        this.paramSetAddresses[2] = (char)(offset + 10);    
        this.paramSetValues[2] = this.epMinBackoff;

        this.paramSetAddresses[3] = (char)(offset + 11);    
        this.paramSetValues[3] = this.epMaxBackoff;

        this.paramSetAddresses[4] = (char)(offset + 12);    
        this.paramSetValues[4] = this.velocityLimit;

        this.paramSetAddresses[5] = (char)(offset + 13);    
        this.paramSetValues[5] = this.pStretch; 


        this.setParams( MOTORS_PARAMS_PAGE, 6 );
    }

    /**
     * Each single-field setter sends one address with the value the field currently holds, so
     * assign the field before calling.
     */
    public void setTrqLimit() {

        this.paramSetAddresses[0] = (char)(calcParamsMotorOffset(this.nbr) + 7);   
        this.paramSetValues[0] = this.trqLimit;

        this.setParams( MOTORS_PARAMS_PAGE, 1 );
    }

    public void setPGain() {
        this.paramSetAddresses[0] = (char)(calcParamsMotorOffset(this.nbr) + 5);     
        this.paramSetValues[0] = this.pGain;

        this.setParams( MOTORS_PARAMS_PAGE, 1 );
    }

    public void setPStretch() {
        this.paramSetAddresses[0] = (char)(calcParamsMotorOffset(this.nbr) + 13);
        this.paramSetValues[0] = this.pStretch;

        this.setParams( MOTORS_PARAMS_PAGE, 1 );
    }

    public void setWeightCorrection() {
        this.paramSetAddresses[0] = calcParamsMotorOffset(this.nbr) + 14;
        this.paramSetValues[0] = this.weightCorrection;

        this.setParams( MOTORS_PARAMS_PAGE, 1 );
    }

    public void setIGain() {
        this.paramSetAddresses[0] = (char)(calcParamsMotorOffset(this.nbr) + 6);
        this.paramSetValues[0] = this.iGain;

        this.setParams( MOTORS_PARAMS_PAGE, 1 );
    }

    public void setMaxPwm() {

        this.paramSetAddresses[0] = (char)(calcParamsMotorOffset(this.nbr) + 2);   
        this.paramSetValues[0] = this.maxPwm;

        this.setParams( MOTORS_PARAMS_PAGE, 1 );
    }

    // setter for the param addresses and param values has to be set before calling this function
    public void setParams(int page, int len) 
    {
        L2ParamSetPacket l2packet = new L2ParamSetPacket();
        L1Packet l1packet = new L1Packet();

        // The answer request follows the outer Mrcu's shared requestParamSetResponse switch.
        if (true == requestParamSetResponse) {
            l2packet.setRequestResponseFlag(true);
        } else {
            l2packet.setRequestResponseFlag(false);
        }

        l2packet.setPage(page);
        l2packet.setNumParams(len);
        for (int i=0; i<len; i++) {
            l2packet.setAddress(i, this.paramSetAddresses[i]);       // this is the memory address
            l2packet.setValue(i,this.paramSetValues[i]);        // this is the value
        }

        l1packet.senderAddress = DaisyAddress.pcAddress();
        
        // Sent to this motor's card at global part 1, local 2 to 5, not to the MRCU.
        l1packet.receiverAddress = new DaisyAddress(1, localAddr);
        
        l1packet.payload = l2packet;

        if(packetManager != null) {
            try {
                packetManager.sendPacket(l1packet);
            }
            catch (IOException ex) {
               System.err.println("Can't send param set Packet"); 
            }
        }
    }

    public void getParams(int page, int len) 
    {
        // Reads paramGetAddresses[0] to paramGetAddresses[len-1], so len must not exceed 80 and
        // the entries must be filled first.
        L2ParamGetPacket l2packet = new L2ParamGetPacket();
        L1Packet l1packet = new L1Packet();

        l2packet.setPage(page);
        l2packet.setNumParams(len);

        for (int i=0; i<len; i++) { l2packet.setAddress(i, this.paramGetAddresses[i]); }       // this is the memory address

        l1packet.senderAddress = DaisyAddress.pcAddress();
        
        l1packet.receiverAddress = new DaisyAddress(1, localAddr);
        
        l1packet.payload = l2packet;

        if(packetManager != null) {
            try {
                packetManager.sendPacket(l1packet);
            }
            catch (IOException ex) {
               System.err.println("Can't send param get Packet"); 
            }
        }
    }

    /**
     * return the type of the motor this motor is chained to, 0 if there is none
     */
    public int getChainedType() {
        // The pairs are symmetric: 1 and 3, 2 and 4, 5 and 6, 7 and 8, 9 and 11, 10 and 12, 13 and
        // 14.
        int ret = 0;
        switch(this.type) {
            case 1: { ret = 3; break; }
            case 2: { ret = 4; break; }
            case 3: { ret = 1; break; }
            case 4: { ret = 2; break; }
            case 5: { ret = 6; break; }
            case 6: { ret = 5; break; }
            case 7: { ret = 8; break; }
            case 8: { ret = 7; break; }
            case 9: { ret = 11; break; }
            case 10: { ret = 12; break; }
            case 11: { ret = 9; break; }
            case 12: { ret = 10; break; }
            case 13: { ret = 14; break; }
            case 14: { ret = 13; break; }
            
        }
        return ret;
    }

    public void addActPosCombo(JComboBox posCombo) {
        this.actPosCombo = posCombo;
    }

    private void updateActualDiff() 
    {
        // Uses the 24-bit values: a target of 0x12000 and an actual of 0x11000 give 4096.
        this.actualDiff=(this.targetPosition24)-(this.actualPosition24);
        if( this.textFieldActualDiff != null )
        {
            textFieldActualDiff.setText(String.format("%d",this.actualDiff));
        }
    }

    /** take the value from this.actualPosition16 and drop it into the corresponding textfield */
    public void updateActualPos() {
        if(this.textFieldActualPosition != null) {
            // actPosCombo has to be set whenever the text field is. Index 0 shows the scaled
            // 16-bit position in decimal, any other index the rebased 24-bit position as six hex
            // digits.
            if (this.actPosCombo.getSelectedIndex() == 0) {
                this.textFieldActualPosition.setText(String.format("%d", this.actualPosition16));
            } else {
                this.textFieldActualPosition.setText(String.format("0x%06X", this.actualPosition24));
            }
        } 
    }

    /** update the Lsw position label */
    public void updateLswPos() {
        if(this.textFieldLimitSwitchPos != null) {
            // Same combo choice, but both forms show limitSwitchPos, in decimal or as six hex
            // digits.
            if (this.actPosCombo.getSelectedIndex() == 0) {
                this.textFieldLimitSwitchPos.setText(String.format("%d", this.limitSwitchPos));
            } else {
                this.textFieldLimitSwitchPos.setText(String.format("0x%06X", this.limitSwitchPos));
            }
        }

    }

    /** return the motor name, derived from group and type */
    public String getName() {
        // Looks the name up from group and type, which stay 0 until a reply or
        // applyDaisyFieldMapToMrcu sets them.
        return RigDefs.getMotorName(this.group, this.type);
    }

    }
    // ================================================
    //         end of class Motor
    // ================================================


}
