/*
 * Defines extra command-port keys: five trigger keys, nine binary-port and file-transfer status
 * keys, and sixteen lock state keys. Each is a static CmdPortCmdKey built from its label, a
 * numeric code, a lowercase key string, a further string and a priority. The constants are shared
 * by every subclass. The fillCmdKeyList override registers them in the inherited knownCmdKeys
 * collection. The class is abstract, so the list is filled only through a concrete subclass.
 */
package com.j3d.comm.cmdPort.defs;

import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;

/**
 * generic known cmd keys used by commandport
 */
public abstract class CmdPortKnownCmdKeysIntelle extends CmdPortKnownCmdKeys {
    // triggers for PN (=true)
    public static final CmdPortCmdKey PnTriggerConfirm = new CmdPortCmdKey("PnTriggerConfirm", 1108344833,
            "triggerConfirm", "", OrderPriority.PrioMax);
    /**
     * All five trigger keys use PrioMax, the same priority as the do and Triggered command types,
     * and each passes an empty string as its fourth argument.
     */
    public static final CmdPortCmdKey PnTriggerStart = new CmdPortCmdKey("PnTriggerStart", 1108344834,
            "triggerStart", "", OrderPriority.PrioMax);
    public static final CmdPortCmdKey PnTriggerSkip = new CmdPortCmdKey("PnTriggerSkip", 1108344835,
            "triggerSkip", "", OrderPriority.PrioMax);
    public static final CmdPortCmdKey PnTriggerAbort = new CmdPortCmdKey("PnTriggerAbort", 1108344836,
            "triggerAbort", "", OrderPriority.PrioMax);
    public static final CmdPortCmdKey PnTriggerContinue = new CmdPortCmdKey("PnTriggerContinue", 1108344837,
            "triggerContinue", "", OrderPriority.PrioMax);
    
    // Binary port
    public static final CmdPortCmdKey BinaryPort = new CmdPortCmdKey("BinaryPort", 1090519041,
            "bin_port", "", OrderPriority.PrioNormal);
    /**
     * This is the only key in the class whose fourth argument is not empty; it is the string
     * "false".
     */
    public static final CmdPortCmdKey BinaryPortConnected = new CmdPortCmdKey("BinaryPortConnected", 1090519042,
            "bin_port_connected", "false", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey BinaryPortError = new CmdPortCmdKey("BinaryPortError", 1090519044,
            "bin_port_error", "", OrderPriority.PrioNormal);
    
    /**
     * The get-file keys come as a pair: one for the file itself and one for its error.
     */
    public static final CmdPortCmdKey GetBinaryPortFile = new CmdPortCmdKey("GetBinaryPortFile", 1090519056,
            "get_bin_port_file", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey GetBinaryPortFileError = new CmdPortCmdKey("GetBinaryPortFileError", 1090519057,
            "get_bin_port_file_error", "", OrderPriority.PrioNormal);
    
    /**
     * The put-file keys give one key per status, in the order waiting, progress, finished, error.
     */
    public static final CmdPortCmdKey PutBinaryPortFileWaiting = new CmdPortCmdKey("PutBinaryPortFileWaiting", 1090519060,
            "put_bin_port_file_wait", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey PutBinaryPortFileProgress = new CmdPortCmdKey("PutBinaryPortFileProgress", 1090519061,
            "put_bin_port_file_prog", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey PutBinaryPortFileFinished = new CmdPortCmdKey("PutBinaryPortFileFinished", 1090519062,
            "put_bin_port_file_fin", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey PutBinaryPortFileError = new CmdPortCmdKey("PutBinaryPortFileError", 1090519063,
            "put_bin_port_file_error", "", OrderPriority.PrioNormal);
    
    // lock related values
    public static final CmdPortCmdKey LockGranted = new CmdPortCmdKey("LockGranted", 1090519088,
            "lockgranted", "", OrderPriority.PrioNormal);
    /**
     * From here on, every lock key uses PrioNormal and an empty fourth argument, unlike the
     * trigger keys above.
     */
    public static final CmdPortCmdKey LockRefused = new CmdPortCmdKey("LockRefused", 1090519089,
            "lockrefused", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockExpired = new CmdPortCmdKey("LockExpired", 1090519090,
            "lockexpired", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockTimeout = new CmdPortCmdKey("LockTimeout", 1090519091,
            "locktimeout", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockReleased = new CmdPortCmdKey("LockReleased", 1090519092,
            "lockreleased", "", OrderPriority.PrioNormal);
    // borrow / transfer states
    public static final CmdPortCmdKey LockAllowBorrowSuccess = new CmdPortCmdKey("LockAllowBorrow", 1090519093,
            "lockallowborrow", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockAllowBorrowed = new CmdPortCmdKey("LockAllowBorrowed", 1090519094,
            "lockallowborrowed", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockAllowBorrowReturned = new CmdPortCmdKey("LockAllowBorrowReturned", 1090519095,
            "lockallowborrowreturned", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockAllowTransferSuccess = new CmdPortCmdKey("LockAllowTransferSuccess", 1090519096,
            "lockallowtransfersuccess", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockAllowTransferred = new CmdPortCmdKey("LockAllowTransferred", 1090519097,
            "lockallowtransferred", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockBorrowSuccess = new CmdPortCmdKey("LockBorrowSuccess", 1090519098,
            "lockborrowsuccess", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockBorrowRefused = new CmdPortCmdKey("LockBorrowRefused", 1090519099,
            "lockborrowrefused", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockTransferSuccess = new CmdPortCmdKey("LockTransferSuccess", 1090519100,
            "locktransfersuccess", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockTransferRefused = new CmdPortCmdKey("LockTransferRefused", 1090519101,
            "locktransferrefused", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockDisallowBorrow = new CmdPortCmdKey("LockDisallowBorrow", 1090519102,
            "lockdisallowborrow", "", OrderPriority.PrioNormal);
    public static final CmdPortCmdKey LockDisallowTransfer = new CmdPortCmdKey("LockDisallowTransfer", 1090519103,
            "lockdisallowtransfer", "", OrderPriority.PrioNormal);
    
    /**
     * This adds each of the 30 keys declared above exactly once. A key declared but not added here
     * would be missing from knownCmdKeys.
     */
    @Override
    protected void fillCmdKeyList() {
        // triggers
        knownCmdKeys.add(PnTriggerConfirm);
        knownCmdKeys.add(PnTriggerStart);
        knownCmdKeys.add(PnTriggerSkip);
        knownCmdKeys.add(PnTriggerAbort);
        knownCmdKeys.add(PnTriggerContinue);
        
        // binary related
        knownCmdKeys.add(BinaryPort);
        knownCmdKeys.add(BinaryPortConnected);
        knownCmdKeys.add(BinaryPortError);
        knownCmdKeys.add(GetBinaryPortFile);
        knownCmdKeys.add(GetBinaryPortFileError);
        knownCmdKeys.add(PutBinaryPortFileWaiting);
        knownCmdKeys.add(PutBinaryPortFileProgress);
        knownCmdKeys.add(PutBinaryPortFileFinished);
        knownCmdKeys.add(PutBinaryPortFileError);

        // lock stuff
        knownCmdKeys.add(LockGranted);
        knownCmdKeys.add(LockRefused);
        knownCmdKeys.add(LockTimeout);
        knownCmdKeys.add(LockExpired);
        knownCmdKeys.add(LockReleased);
        
        // The borrow-related keys are added first, then the transfer-related ones, and each group
        // ends with its disallow key.
        knownCmdKeys.add(LockAllowBorrowSuccess);
        knownCmdKeys.add(LockAllowBorrowReturned);
        knownCmdKeys.add(LockAllowBorrowed);
        knownCmdKeys.add(LockBorrowRefused);
        knownCmdKeys.add(LockBorrowSuccess);
        knownCmdKeys.add(LockDisallowBorrow);
        
        knownCmdKeys.add(LockAllowTransferSuccess);
        knownCmdKeys.add(LockAllowTransferred);
        knownCmdKeys.add(LockTransferRefused);
        knownCmdKeys.add(LockTransferSuccess);
        knownCmdKeys.add(LockDisallowTransfer);
    }
}
