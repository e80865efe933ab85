/*
 * Catalogues the command-port command kinds. Each constant pairs a command-text prefix with the
 * set of replies that may answer it and a sending priority. Three static lookups map back to a
 * constant: from an outgoing command string by case-insensitive prefix, from a received response
 * string, or from a whole response set. Each lookup scans values() in declaration order, returns
 * the first hit, and falls back to UnknownCmdType. Because the first match wins, a constant's
 * position in the list is part of its meaning: moving a broader prefix or a shared reply above a
 * narrower one changes what the lookups return.
 */
package com.j3d.comm.cmdPort.defs;

import com.j3d.comm.cmdPort.helpers.CmdType;
import com.j3d.comm.cmdPort.helpers.PossibleResponses;

/**
 * commandport categorization of commands
 */
public enum CmdPortCmdType implements CmdType {
    // special command types for parsing
    ErrorParameter("ErrorParameter", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.ErrorParameter
    }), OrderPriority.PrioNormal),
    ErrorSyntax("ErrorSyntax", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.ErrorSyntax
    }), OrderPriority.PrioNormal),
    /**
     * Error is declared after ErrorParameter and ErrorSyntax, so the prefix lookup tries the
     * longer names first. For example, "ErrorSyntax at 3" lowercases to "errorsyntax at 3" and
     * matches ErrorSyntax before the shorter "error" prefix is ever tested.
     */
    Error("Error", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.Error
    }), OrderPriority.PrioNormal),
    
    /**
     * Set and Get also list CmdPortResponses.Value, but this constant comes before them. A
     * response string recognised only as a value therefore resolves to Value rather than to either
     * command.
     */
    Value("Value", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.Value
    }), OrderPriority.PrioNormal), 

    // COMMANDS
    // priority for order on sending to commandport
    Set("set ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.Value, CmdPortResponses.SetAccepted, 
            CmdPortResponses.SetDenied, CmdPortResponses.SetChanged, 
            CmdPortResponses.SetUnchanged, CmdPortResponses.SetLocked
    }), OrderPriority.PrioMax), 
    /**
     * Get expects only a value reply, whereas Set above may also be answered by the accepted,
     * denied, changed, unchanged or locked replies.
     */
    Get("get ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.Value
    }), OrderPriority.PrioNormal), 
    // Watch does not seem to belong in here... But for completions sake
    WatchAddParam("watch add param ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.AddWatchParams, CmdPortResponses.AddWatchParameter
    }), OrderPriority.PrioNormal), 
    /**
     * Unlike WatchAddParam, the trigger variant has a reply of its own for a watch that already
     * exists.
     */
    WatchAddTrigger("watch add trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.AddWatchTriggers, CmdPortResponses.AddWatchTriggersExists
    }), OrderPriority.PrioNormal),
    /**
     * All eight lock add variants share the same two replies, LockAdd or the generic Error. A
     * reply recognised as LockAdd therefore resolves to LockAddParam, the first of them declared.
     */
    LockAddParam("lock add param ", new PossibleResponses<>(new CmdPortResponses[] { 
            CmdPortResponses.LockAdd, CmdPortResponses.Error
    }), OrderPriority.PrioNormal),
    LockAddTrigger("lock add trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAdd, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockAddReadParam("lock add r param ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAdd, CmdPortResponses.Error
    }), OrderPriority.PrioNormal),
    LockAddWriteParam("lock add w param ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAdd, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockAddReadWriteParam("lock add rw param ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAdd, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockAddReadTrigger("lock add r trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAdd, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockAddWriteTrigger("lock add w trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAdd, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockAddReadWriteTrigger("lock add rw trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAdd, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockReleaseParam("lock release param ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockRelease, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockReleaseTrigger("lock release trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockRelease, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    /**
     * Borrow permission may be answered by three progress replies or by Error; the transfer
     * permission variants have no Error reply.
     */
    LockAllowBorrow("lock allow borrow ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAllowBorrow, CmdPortResponses.LockAllowBorrowed, 
            CmdPortResponses.LockAllowBorrowedReturned, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockAllowTransfer("lock allow transfer ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAllowTransfer, CmdPortResponses.LockAllowTransferred
    }), OrderPriority.PrioNormal),
    LockAllowBorrowParam("lock allow borrow param ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAllowBorrow, CmdPortResponses.LockAllowBorrowed, 
            CmdPortResponses.LockAllowBorrowedReturned, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockAllowBorrowTrigger("lock allow borrow trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAllowBorrow, CmdPortResponses.LockAllowBorrowed, 
            CmdPortResponses.LockAllowBorrowedReturned, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockAllowTransferParam("lock allow transfer param ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAllowTransfer, CmdPortResponses.LockAllowTransferred
    }), OrderPriority.PrioNormal), 
    LockAllowTransferTrigger("lock allow transfer trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockAllowTransfer, CmdPortResponses.LockAllowTransferred
    }), OrderPriority.PrioNormal), 
    LockBorrow("lock borrow ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockBorrowSuccess, CmdPortResponses.LockBorrowRefused, 
            CmdPortResponses.Error
    }), OrderPriority.PrioNormal),  
    LockBorrowParam("lock borrow param ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockBorrowSuccess, CmdPortResponses.LockBorrowRefused, 
            CmdPortResponses.Error
    }), OrderPriority.PrioNormal),  
    LockBorrowTigger("lock borrow trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockBorrowSuccess, CmdPortResponses.LockBorrowRefused, 
            CmdPortResponses.Error
    }), OrderPriority.PrioNormal),  
    LockTransfer("lock transfer ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockTransferSuccess, CmdPortResponses.LockTransferRefused, 
            CmdPortResponses.Error
    }), OrderPriority.PrioNormal),  
    LockTransferParam("lock transfer param ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockTransferSuccess, CmdPortResponses.LockTransferRefused, 
            CmdPortResponses.Error
    }), OrderPriority.PrioNormal),  
    LockTransferTrigger("lock transfer trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockTransferSuccess, CmdPortResponses.LockTransferRefused, 
            CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    /**
     * The six disallow variants share LockDisallow or Error as replies, so only the command prefix
     * tells them apart.
     */
    LockDisallowBorrow("lock disallow borrow ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockDisallow, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockDisallowTransfer("lock disallow transfer ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockDisallow, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockDisallowBorrowParam("lock disallow borrow param ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockDisallow, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockDisallowBorrowTrigger("lock disallow borrow trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockDisallow, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockDisallowTransferParam("lock disallow transfer param ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockDisallow, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    LockDisallowTransferTrigger("lock disallow transfer trigger ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.LockDisallow, CmdPortResponses.Error
    }), OrderPriority.PrioNormal), 
    /**
     * Uploads can be watched on a port, for a file, or in general, and each of these has its own
     * reply.
     */
    WatchAddUpload("watch add upload ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.AddWatchUploadsOnPort, CmdPortResponses.AddWatchUploadsOfFile, 
            CmdPortResponses.AddWatchUploads
    }), OrderPriority.PrioNormal), 
    /**
     * The prefix includes "#", so only strings starting "watch del #" map here, for example "watch
     * del #4".
     */
    WatchDelete("watch del #", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.DelWatchParams, CmdPortResponses.DelWatchTriggers, 
            CmdPortResponses.DelWatch, CmdPortResponses.DelWatchError
    }), OrderPriority.PrioNormal), 
    /**
     * Triggering shares PrioMax with Set, Triggered and the three binary-port commands. Every
     * other kind here is PrioNormal, except UnknownCmdType.
     */
    DoTrigger("do ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.Do
    }), OrderPriority.PrioMax), 

    // NOTE: as this is just a response -> special case (but response needs to be checked for regular commands)
    Triggered("Triggered ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.Triggered
    }), OrderPriority.PrioMax), 
    
    
    // UNTYPED for getbinport
    GetBinport("getbinport ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.GetBinportWaiting, CmdPortResponses.GetBinportConnected, 
            CmdPortResponses.GetBinportError
    }), OrderPriority.PrioMax),
    /**
     * The getfile and putfile commands have their own prefixes rather than "getbinport ", so the
     * prefix lookup keeps them apart from GetBinport. A put is reported through waiting, progress,
     * finished or error replies.
     */
    GetBinportFile("getfile ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.GetBinportFile, CmdPortResponses.GetBinportFileError
    }), OrderPriority.PrioMax),
    PutBinportFile("putfile ", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.PutBinportFileWaiting, CmdPortResponses.PutBinportFileProgress, 
            CmdPortResponses.PutBinportFileFinished, CmdPortResponses.PutBinportFileError
    }), OrderPriority.PrioMax),
    
    // Special commands
    GetServicetypeList("getservicetypes", new PossibleResponses<>(new CmdPortResponses[] {
            CmdPortResponses.DelWatchParams, CmdPortResponses.DelWatchTriggers
    }), OrderPriority.PrioNormal), 
    /**
     * This prefix has no trailing space, and its mixed case does not affect matching, because the
     * lookup lowercases both sides.
     */
    CreateServicetypeList("SERVICETYPES 3ALITY_CPPSERVER", new PossibleResponses<>(new CmdPortResponses[] {}), OrderPriority.PrioNormal),
    /**
     * Without a trailing space, this prefix also matches longer words: "watch listing" maps here
     * too.
     */
    WatchList("watch list", new PossibleResponses<>(new CmdPortResponses[] {}), OrderPriority.PrioNormal), 
    /**
     * This is the fallback for every failed lookup and has the lowest priority. Its own name
     * doubles as its prefix, so a command starting "unknowncmdtype" also maps here by prefix.
     */
    UnknownCmdType("UnknownCmdType", new PossibleResponses<>(new CmdPortResponses[] {}), OrderPriority.PrioMin)
    ;

    /**
     * This holds the command prefix as written, and comparisons lowercase it. Most command entries
     * end in a space so that the match stops at a word boundary.
     */
    private final String cmd;
    private final OrderPriority prio;
    /**
     * These are the replies that may answer this command, and also what both response-based
     * lookups compare against.
     */
    private final PossibleResponses<CmdPortResponses> possibleResponses;
    
    /**
     * The arguments arrive as prefix, responses, priority, an order that differs from the field
     * order; each is stored as passed.
     */
    private CmdPortCmdType(String cmd, PossibleResponses<CmdPortResponses> possibleResponses, OrderPriority prio) {
        this.cmd = cmd;
        this.prio = prio;
        this.possibleResponses = possibleResponses;
    }
    
    /**
     * These three accessors implement CmdType, so senders and parsers can read priority, prefix
     * and replies without depending on this enum directly.
     */
    @Override
    public OrderPriority prio() {
        return prio;
    }

    @Override
    public String cmd() {
        return cmd;
    }

    @Override
    public PossibleResponses<CmdPortResponses> responses() {
        return possibleResponses;
    }
    
    /**
     * for a command string, get the cmd type
     * 
     * @param cmd command to check
     * 
     * @return command type or Unknown
     */
    public static CmdPortCmdType getCmdTypeFromCmd(String cmd) {
        // Null or empty input returns UnknownCmdType before toLowerCase is reached, so null never
        // triggers a NullPointerException here.
        if (cmd == null || cmd.isEmpty()) {
            return UnknownCmdType;
        }
        // Lowercasing both the input and each prefix makes matching case-insensitive, so "GET pan"
        // and "get pan" both give Get.
        cmd = cmd.toLowerCase();
        // The first prefix match in declaration order wins. "errorsyntax x" is tested against
        // ErrorParameter, then ErrorSyntax, and stops there.
        for (CmdPortCmdType t : CmdPortCmdType.values()) {
            if (cmd.startsWith(t.cmd.toLowerCase())) {
                return t;
            }
        }
        return UnknownCmdType;
    }
    
    /**
     * For a given response string, get the cmd type
     * Bad for just Values as they are used in multiple ways -> should have other stuff around
     * But for it will still give types
     * 
     * @param response response string to check
     * 
     * @return cmd type or unknown
     */
    public static CmdPortCmdType getCmdTypeForResponse(String response) {
        // Each constant's response set decides through doesStringContainResponse, and the first
        // set to accept the string is returned. Shared replies such as Error or Value therefore
        // resolve to the earliest constant that lists them.
        for (CmdPortCmdType t : CmdPortCmdType.values()) {
            if (t.responses().doesStringContainResponse(response)) {
                return t;
            }
        }
        return UnknownCmdType;
    }
    
    /**
     * This compares the given set with each constant's set using PossibleResponses.equals, in
     * declaration order, and returns the first equal one or UnknownCmdType.
     */
    public static CmdPortCmdType getCmdTypeForPossibleResponse(PossibleResponses<CmdPortResponses> response) {
        for (CmdPortCmdType t : CmdPortCmdType.values()) {
            if (t.responses().equals(response)) {
                return t;
            }
        }
        return UnknownCmdType;
    }

}
