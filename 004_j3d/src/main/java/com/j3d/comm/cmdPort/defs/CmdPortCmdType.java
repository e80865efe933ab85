/*
 * Enumerates the command-port command kinds, pairing each with the text prefix that starts it on
 * the wire, the set of responses it may get back and an ordering priority. Three static lookups go
 * the other way, from a command string, a response string or a whole response set back to a
 * constant. Each lookup scans values() in declaration order and falls back to UnknownCmdType, and
 * because the first match wins, declaration order is part of the lookup rules.
 */
package com.j3d.comm.cmdPort.defs;

import com.j3d.comm.cmdPort.helpers.CmdType;
import com.j3d.comm.cmdPort.helpers.PossibleResponses;

public enum CmdPortCmdType implements CmdType
{
    /**
     * ErrorParameter and ErrorSyntax must stay ahead of Error for the prefix lookup, because
     * "errorparameter x" also starts with "error" and would otherwise resolve to Error.
     */
    ErrorParameter("ErrorParameter", new PossibleResponses<>(CmdPortResponses.ErrorParameter), OrderPriority.PrioNormal),
    ErrorSyntax("ErrorSyntax", new PossibleResponses<>(CmdPortResponses.ErrorSyntax), OrderPriority.PrioNormal),
    Error("Error", new PossibleResponses<>(CmdPortResponses.Error), OrderPriority.PrioNormal),
    Value("Value", new PossibleResponses<>(CmdPortResponses.Value), OrderPriority.PrioNormal),
    Set("set ", new PossibleResponses<>(CmdPortResponses.Value, CmdPortResponses.SetAccepted, CmdPortResponses.SetDenied, CmdPortResponses.SetChanged, CmdPortResponses.SetUnchanged, CmdPortResponses.SetLocked), OrderPriority.PrioMax),
    Get("get ", new PossibleResponses<>(CmdPortResponses.Value), OrderPriority.PrioNormal),
    WatchAddParam("watch add param ", new PossibleResponses<>(CmdPortResponses.AddWatchParams, CmdPortResponses.AddWatchParameter), OrderPriority.PrioNormal),
    WatchAddTrigger("watch add trigger ", new PossibleResponses<>(CmdPortResponses.AddWatchTriggers, CmdPortResponses.AddWatchTriggersExists), OrderPriority.PrioNormal),
    LockAddParam("lock add param ", new PossibleResponses<>(CmdPortResponses.LockAdd, CmdPortResponses.Error), OrderPriority.PrioNormal),
    LockAddTrigger("lock add trigger ", new PossibleResponses<>(CmdPortResponses.LockAdd, CmdPortResponses.Error), OrderPriority.PrioNormal),
    LockReleaseParam("lock release param ", new PossibleResponses<>(CmdPortResponses.LockRelease, CmdPortResponses.Error), OrderPriority.PrioNormal),
    LockReleaseTrigger("lock release trigger ", new PossibleResponses<>(CmdPortResponses.LockRelease, CmdPortResponses.Error), OrderPriority.PrioNormal),
    LockAllowBorrow("lock allow borrow ", new PossibleResponses<>(CmdPortResponses.LockAllowBorrow, CmdPortResponses.LockAllowBorrowed, CmdPortResponses.LockAllowBorrowedReturned, CmdPortResponses.Error), OrderPriority.PrioNormal),
    LockAllowTransfer("lock allow transfer ", new PossibleResponses<>(CmdPortResponses.LockAllowTransfer, CmdPortResponses.LockAllowTransferred), OrderPriority.PrioNormal),
    LockBorrow("lock borrow ", new PossibleResponses<>(CmdPortResponses.LockBorrowSuccess, CmdPortResponses.LockBorrowRefused, CmdPortResponses.Error), OrderPriority.PrioNormal),
    LockTransfer("lock transfer ", new PossibleResponses<>(CmdPortResponses.LockTransferSuccess, CmdPortResponses.LockTransferRefused, CmdPortResponses.Error), OrderPriority.PrioNormal),
    /**
     * The prefix ends in a single space, like the other lock prefixes.
     */
    LockDisallowBorrow("lock disallow borrow ", new PossibleResponses<>(CmdPortResponses.LockDisallow, CmdPortResponses.Error), OrderPriority.PrioNormal),
    LockDisallowTransfer("lock disallow transfer ", new PossibleResponses<>(CmdPortResponses.LockDisallow, CmdPortResponses.Error), OrderPriority.PrioNormal),
    WatchAddUpload("watch add upload ", new PossibleResponses<>(CmdPortResponses.AddWatchUploadsOnPort, CmdPortResponses.AddWatchUploadsOfFile, CmdPortResponses.AddWatchUploads), OrderPriority.PrioNormal),
    WatchDelete("watch del #", new PossibleResponses<>(CmdPortResponses.DelWatchParams, CmdPortResponses.DelWatchTriggers, CmdPortResponses.DelWatch, CmdPortResponses.DelWatchError), OrderPriority.PrioNormal),

    DoTrigger("do ", new PossibleResponses<>(CmdPortResponses.Do), OrderPriority.PrioMax),
    Triggered("Triggered ", new PossibleResponses<>(CmdPortResponses.Triggered), OrderPriority.PrioMax),
    GetBinport("getbinport ", new PossibleResponses<>(CmdPortResponses.GetBinportWaiting, CmdPortResponses.GetBinportConnected, CmdPortResponses.GetBinportError), OrderPriority.PrioMax),
    GetBinportFile("getfile ", new PossibleResponses<>(CmdPortResponses.GetBinportFile, CmdPortResponses.GetBinportFileError), OrderPriority.PrioMax),
    PutBinportFile("putfile ", new PossibleResponses<>(CmdPortResponses.PutBinportFileWaiting, CmdPortResponses.PutBinportFileProgress, CmdPortResponses.PutBinportFileFinished, CmdPortResponses.PutBinportFileError), OrderPriority.PrioMax),

    GetServicetypeList("getservicetypes", new PossibleResponses<>(CmdPortResponses.DelWatchParams, CmdPortResponses.DelWatchTriggers), OrderPriority.PrioNormal),
    CreateServicetypeList("SERVICETYPES 3ALITY_CPPSERVER", new PossibleResponses<>(), OrderPriority.PrioNormal),

    WatchList("watch list", new PossibleResponses<>(), OrderPriority.PrioNormal),
    UnknownCmdType("UnknownCmdType", new PossibleResponses<>(), OrderPriority.PrioMin);

    /**
     * Prefix matched case-insensitively by getCmdTypeFromCmd; most end in a space, which keeps
     * "get " from matching input such as "getbinport ..." or "getfile ...".
     */
    private final String cmd;
    private final OrderPriority prio;
    private final PossibleResponses<CmdPortResponses> possibleResponses;

    private CmdPortCmdType(String cmd, PossibleResponses<CmdPortResponses> possibleResponses, OrderPriority prio)
    {
        this.cmd = cmd;
        this.prio = prio;
        this.possibleResponses = possibleResponses;
    }

    @Override
    public OrderPriority prio()
    {
        return this.prio;
    }

    public String cmd()
    {
        return this.cmd;
    }

    public PossibleResponses<CmdPortResponses> responses()
    {
        return this.possibleResponses;
    }

    /**
     * Lowercases both sides and returns the first constant whose prefix the input starts with;
     * null or empty input gives UnknownCmdType without scanning. Example: "GETBINPORT 7" becomes
     * "getbinport 7", which fails "get " at its fourth character and then matches "getbinport ".
     */
    public static CmdPortCmdType getCmdTypeFromCmd(String cmd)
    {
        if (cmd == null
                || cmd.isEmpty())
        {
            return CmdPortCmdType.UnknownCmdType;
        }
        cmd = cmd.toLowerCase();
        for (CmdPortCmdType t : values())
        {
            if (cmd.startsWith(t.cmd.toLowerCase()))
            {
                // found command
                return t;
            }
        }

        return CmdPortCmdType.UnknownCmdType;
    }

    /**
     * Returns the first constant whose response set matches the string by
     * PossibleResponses.doesStringContainResponse; when a response is listed under several
     * constants, such as CmdPortResponses.Value under Value, Set and Get, the earliest declared of
     * those wins.
     */
    public static CmdPortCmdType getCmdTypeForResponse(String response)
    {
        for (CmdPortCmdType t : CmdPortCmdType.values())
        {
            if (t.responses().doesStringContainResponse(response))
            {
                return t;
            }
        }
        return CmdPortCmdType.UnknownCmdType;
    }

    /**
     * Compares whole response sets with PossibleResponses.equals instead of single responses,
     * again taking the first hit in declaration order, so if LockAddParam and LockAddTrigger,
     * which list the same responses, compare equal, LockAddParam is returned.
     */
    public static CmdPortCmdType getCmdTypeForPossibleResponse(PossibleResponses<CmdPortResponses> response)
    {
        for (CmdPortCmdType t : CmdPortCmdType.values())
        {
            if (t.responses().equals(response))
            {
                return t;
            }
        }

        return CmdPortCmdType.UnknownCmdType;
    }
}
