/*
 * Defines the fixed set of command-port keys for this class family: trigger commands, binary-port
 * status and file-transfer notices, and lock replies and permissions. Each key is a shared static
 * CmdPortCmdKey built from a name, a numeric code, a lower-case text, a default text and an
 * OrderPriority. The class extends CmdPortKnownCmdKeys and overrides fillCmdKeyList to put a
 * chosen subset of these constants into the inherited knownCmdKeys collection. Because the
 * constants are static, code can refer to them without an instance, while the collection is filled
 * per instance through the override.
 */
package com.j3d.comm.cmdPort.defs;

import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;

/**
 * Declared abstract, so only concrete subclasses are instantiated; every key below is created
 * once, when the class is initialised.
 */
public abstract class CmdPortKnownCmdKeysIntelle extends CmdPortKnownCmdKeys
{
  /** 'Quit Confirm'-Command */
  public final static CmdPortCmdKey PnTriggerConfirm = new CmdPortCmdKey( "PnTriggerConfirm", 1108344833, "triggerConfirm", "", OrderPriority.PrioMax );
  /** 'Start'-Command */
  public final static CmdPortCmdKey PnTriggerStart = new CmdPortCmdKey( "PnTriggerStart", 1108344834, "triggerStart", "", OrderPriority.PrioMax );
  /** 'Skip'-Command */
  public final static CmdPortCmdKey PnTriggerSkip = new CmdPortCmdKey( "PnTriggerSkip", 1108344835, "triggerSkip", "", OrderPriority.PrioMax );
  /** 'Abort'-Command */
  public final static CmdPortCmdKey PnTriggerAbort = new CmdPortCmdKey( "PnTriggerAbort", 1108344836, "triggerAbort", "", OrderPriority.PrioMax );
  /** 'Continue'-Command */
  public final static CmdPortCmdKey PnTriggerContinue = new CmdPortCmdKey( "PnTriggerContinue", 1108344837, "triggerContinue", "", OrderPriority.PrioMax );
  /** 'Warning'-Command */
  public final static CmdPortCmdKey PnTriggerWarning = new CmdPortCmdKey( "PnTriggerWarning", 1108344838, "triggerWarning", "", OrderPriority.PrioMax );
  /** 'Reset'-Command */
  public final static CmdPortCmdKey PnTriggerReset = new CmdPortCmdKey( "PnTriggerReset", 1108344839, "triggerReset", "", OrderPriority.PrioMax );
  /** 'Upload'-Command */
  public final static CmdPortCmdKey PnTriggerUpload = new CmdPortCmdKey( "PnTriggerUpload", 1108344840, "triggerUpload", "", OrderPriority.PrioMax );
  /** 'PnTriggerServerReady'-Command */
  public final static CmdPortCmdKey PnTriggerServerReady = new CmdPortCmdKey( "PnTriggerServerReady", 1108344841, "trigger_server_ready", "", OrderPriority.PrioMax );
  /** 'ErrorConfirmed'-Command */
  public final static CmdPortCmdKey PnTriggerErrorConfirmed = new CmdPortCmdKey( "PnTriggerErrorConfirmed", 1108344842, "trigger_error_message_confirmed", "", OrderPriority.PrioMax );
  /** Disconnect SIP-Verbindung */
  public final static CmdPortCmdKey PnTriggerDisconnectSip = new CmdPortCmdKey( "PnTriggerDisconnectSip", 1108344843, "triggerDisconnect_sip", "", OrderPriority.PrioMax );
  /** 'InfoConfirmed'-Command */
  public final static CmdPortCmdKey PnTriggerInfoConfirmed = new CmdPortCmdKey( "PnTriggerInfoConfirmed", 1108344844, "trigger_info_message_confirmed", "", OrderPriority.PrioMax );
  /** Wiederholen Nachricht Senden */
  public final static CmdPortCmdKey PnTriggerRetry = new CmdPortCmdKey( "PnTriggerRetry", 1108344845, "triggerRetry", "", OrderPriority.PrioMax );

  /**
   * PnTriggerInfo and PnTriggerError carry 1108344846 and 1108344847, continuing the consecutive
   * trigger codes that start at 1108344833 with PnTriggerConfirm and reach 1108344845 with
   * PnTriggerRetry. Every trigger key uses OrderPriority.PrioMax, while the binary-port and lock
   * keys use PrioNormal.
   */
  public final static CmdPortCmdKey PnTriggerInfo = new CmdPortCmdKey( "PnTriggerInfo", 1108344846, "triggerinformation", "", OrderPriority.PrioMax );
  /**
   * Its text "triggererror", like "triggerinformation" above, is all lower case, unlike the
   * camel-case or underscore texts of the other trigger keys.
   */
  public final static CmdPortCmdKey PnTriggerError = new CmdPortCmdKey( "PnTriggerError", 1108344847, "triggererror", "", OrderPriority.PrioMax );
    
    /** Binaerer Port */
  public final static CmdPortCmdKey BinaryPort = new CmdPortCmdKey( "BinaryPort", 1090519041, "bin_port", "", OrderPriority.PrioNormal );
  /** Binaerer Port: Connected? */
  public final static CmdPortCmdKey BinaryPortConnected = new CmdPortCmdKey( "BinaryPortConnected", 1090519042, "bin_port_connected", "false", OrderPriority.PrioNormal );
  /** Binaerer Port: Error */
  public final static CmdPortCmdKey BinaryPortError = new CmdPortCmdKey( "BinaryPortError", 1090519044, "bin_port_error", "", OrderPriority.PrioNormal );
  /** Get File from binary Port */
  public final static CmdPortCmdKey GetBinaryPortFile = new CmdPortCmdKey( "GetBinaryPortFile", 1090519056, "get_bin_port_file", "", OrderPriority.PrioNormal );
  /** Get File from binary Port: Error */
  public final static CmdPortCmdKey GetBinaryPortFileError = new CmdPortCmdKey( "GetBinaryPortFileError", 1090519057, "get_bin_port_file_error", "", OrderPriority.PrioNormal );
  /** Put File to binary Port: Waiting */
  public final static CmdPortCmdKey PutBinaryPortFileWaiting = new CmdPortCmdKey( "PutBinaryPortFileWaiting", 1090519060, "put_bin_port_file_wait", "", OrderPriority.PrioNormal );
  /** Put File to binary Port: Progress */
  public final static CmdPortCmdKey PutBinaryPortFileProgress = new CmdPortCmdKey( "PutBinaryPortFileProgress", 1090519061, "put_bin_port_file_prog", "", OrderPriority.PrioNormal );
  /** Put File to binary Port: Finished */
  public final static CmdPortCmdKey PutBinaryPortFileFinished = new CmdPortCmdKey( "PutBinaryPortFileFinished", 1090519062, "put_bin_port_file_fin", "", OrderPriority.PrioNormal );
  /** Put File to binary Port: Error */
  public final static CmdPortCmdKey PutBinaryPortFileError = new CmdPortCmdKey( "PutBinaryPortFileError", 1090519063, "put_bin_port_file_error", "", OrderPriority.PrioNormal );

    /** Lock-Antwort: Lock gewaehrt */
  public final static CmdPortCmdKey LockGranted = new CmdPortCmdKey( "LockGranted", 1090519088, "lockgranted", "", OrderPriority.PrioNormal );
  /** Lock-Gegenteil */
  public final static CmdPortCmdKey LockRefused = new CmdPortCmdKey( "LockRefused", 1090519089, "lockrefused", "", OrderPriority.PrioNormal );
  /**
   * LockExpired takes 1090519090 and LockTimeout 1090519091, continuing the lock-reply codes that
   * begin with LockGranted at 1090519088 and LockRefused at 1090519089.
   */
  public final static CmdPortCmdKey LockExpired = new CmdPortCmdKey( "LockExpired", 1090519090, "lockexpired", "", OrderPriority.PrioNormal );
  /**
   * The fourth constructor argument is an empty string here, as for every key except
   * BinaryPortConnected, which passes "false".
   */
  public final static CmdPortCmdKey LockTimeout = new CmdPortCmdKey( "LockTimeout", 1090519091, "locktimeout", "", OrderPriority.PrioNormal );
  /**
   * LockReleased, at 1090519092, closes the run of five lock-reply codes.
   */
  public final static CmdPortCmdKey LockReleased = new CmdPortCmdKey( "LockReleased", 1090519092, "lockreleased", "", OrderPriority.PrioNormal );

  /** Lock borrow / transfer permissions */
  public final static CmdPortCmdKey LockAllowBorrowSuccess    = new CmdPortCmdKey( "LockAllowBorrow"     , 1090519093    , "lockallowborrow"     , "", OrderPriority.PrioNormal );
  /**
   * The borrow and transfer permission keys take one code each, from 1090519093 for
   * LockAllowBorrowSuccess up to 1090519097 for LockAllowTransferred.
   */
  public final static CmdPortCmdKey LockAllowBorrowed         = new CmdPortCmdKey( "LockAllowBorrowed"    , 1090519094         , "lockallowborrowed"   , "", OrderPriority.PrioNormal );
  public final static CmdPortCmdKey LockAllowBorrowReturned   = new CmdPortCmdKey( "LockAllowBorrowReturned", 1090519095   , "lockallowborrowreturned" , "", OrderPriority.PrioNormal );
  public final static CmdPortCmdKey LockAllowTransferSuccess  = new CmdPortCmdKey( "LockAllowTransferSuccess"     , 1090519096 , "lockallowtransfersuccess"     , "", OrderPriority.PrioNormal );
  public final static CmdPortCmdKey LockAllowTransferred      = new CmdPortCmdKey( "LockAllowTransferred"    , 1090519097      , "lockallowtransferred", "", OrderPriority.PrioNormal );
  
  /**
   * A success and refusal pair for borrowing, coded 1090519098 and 1090519099.
   */
  public final static CmdPortCmdKey LockBorrowSuccess  = new CmdPortCmdKey( "LockBorrowSuccess"     , 1090519098 , "lockborrowsuccess"     , "", OrderPriority.PrioNormal );
  public final static CmdPortCmdKey LockBorrowRefused  = new CmdPortCmdKey( "LockBorrowRefused"     , 1090519099 , "lockborrowrefused"     , "", OrderPriority.PrioNormal );
  
  
  
  /**
   * The same success and refusal pairing for transfers, coded 1090519100 and 1090519101.
   */
  public final static CmdPortCmdKey LockTransferSuccess  = new CmdPortCmdKey( "LockTransferSuccess"     , 1090519100 , "locktransfersuccess"     , "", OrderPriority.PrioNormal );
  public final static CmdPortCmdKey LockTransferRefused  = new CmdPortCmdKey( "LockTransferRefused"     , 1090519101 , "locktransferrefused"     , "", OrderPriority.PrioNormal );

  
  /**
   * LockDisallowBorrow and LockDisallowTransfer hold the last codes in the lock range, 1090519102
   * and 1090519103.
   */
  public final static CmdPortCmdKey LockDisallowBorrow  = new CmdPortCmdKey( "LockDisallowBorrow"     , 1090519102 , "lockdisallowborrow"     , "", OrderPriority.PrioNormal );
  public final static CmdPortCmdKey LockDisallowTransfer= new CmdPortCmdKey( "LockDisallowTransfer"     , 1090519103 , "lockdisallowtransfer"     , "", OrderPriority.PrioNormal );
  

  /**
   * Fills the inherited knownCmdKeys by one add call per key and makes no super call. A constant
   * declared in this class reaches the collection only through a call here. The calls follow their
   * own order, not the declaration order: for example, PnTriggerReset is added before
   * PnTriggerWarning, and PnTriggerDisconnectSip before PnTriggerServerReady.
   */
  @Override
  protected void fillCmdKeyList () {
    // All fifteen trigger keys are added first, from PnTriggerConfirm through PnTriggerRetry.
    knownCmdKeys.add( PnTriggerConfirm );
    knownCmdKeys.add( PnTriggerStart );
    knownCmdKeys.add( PnTriggerSkip );
    knownCmdKeys.add( PnTriggerAbort );
    knownCmdKeys.add( PnTriggerReset );
    knownCmdKeys.add( PnTriggerUpload );
    knownCmdKeys.add( PnTriggerDisconnectSip );
    knownCmdKeys.add( PnTriggerServerReady );
    knownCmdKeys.add( PnTriggerErrorConfirmed );
    knownCmdKeys.add( PnTriggerInfoConfirmed );
    knownCmdKeys.add( PnTriggerInfo );
    knownCmdKeys.add( PnTriggerWarning );
    knownCmdKeys.add( PnTriggerError );
    knownCmdKeys.add( PnTriggerContinue );
    knownCmdKeys.add( PnTriggerRetry );
    
    // The three binary-port status keys have codes that are not contiguous: 1090519041, 1090519042
    // and 1090519044.
    knownCmdKeys.add( BinaryPort );
    knownCmdKeys.add( BinaryPortConnected );
    knownCmdKeys.add( BinaryPortError );
    
    // The get-file keys are a request and its error, coded 1090519056 and 1090519057.
    knownCmdKeys.add( GetBinaryPortFile );
    knownCmdKeys.add( GetBinaryPortFileError );
    
    // The four put-file keys, coded 1090519060 to 1090519063, are added in the order waiting,
    // progress, finished, error.
    knownCmdKeys.add( PutBinaryPortFileWaiting );
    knownCmdKeys.add( PutBinaryPortFileProgress );
    knownCmdKeys.add( PutBinaryPortFileFinished );
    knownCmdKeys.add( PutBinaryPortFileError );
    
    // The lock-reply keys come last, added in the order granted, refused, timeout, expired,
    // released; this order differs from their declaration order, where LockExpired precedes
    // LockTimeout.
    knownCmdKeys.add( LockGranted );
    knownCmdKeys.add( LockRefused );
    knownCmdKeys.add( LockTimeout );
    knownCmdKeys.add( LockExpired );
    knownCmdKeys.add( LockReleased );
    
    knownCmdKeys.add( LockReleased );
    
  }

  
  
}
