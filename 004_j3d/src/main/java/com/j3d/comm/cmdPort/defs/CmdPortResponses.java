/*
 * Holds the regular expressions that recognise command-port reply lines, one enum constant per
 * reply kind, each exposing its source string and a compiled Pattern through PatternResponse.
 * Composite replies are built by concatenating the src() of simpler constants declared earlier, so
 * changing a shared fragment such as Id or Lock changes every pattern that embeds it. Every source
 * is lowercased before compiling and no case-insensitive flag is set, so the patterns match only
 * lowercase text.
 */
package com.j3d.comm.cmdPort.defs;

import com.j3d.comm.cmdPort.interfaces.PatternResponse;

import java.util.regex.Pattern;

public enum CmdPortResponses implements PatternResponse {

    /**
     * Captures the digits after '#' as a group; a pattern that embeds Id twice, such as
     * AddWatchUploadsOnPort, gets two such groups, numbered in order of appearance.
     */
    Id("#(\\d+)"),
    Error("ERROR\\s?"),
    Syntax("SYNTAX\\s?"),
    Value("VALUE\\s?"),
    Params("PARAMS\\s?"),
    Parameter("PARAMETER\\s?"),
    Trigger("TRIGGER\\s?"),
    Uploads("UPLOADS\\s?"),
    ParamOrTrigger("(?:parameter|trigger)"),
    Lock("lock\\s?"),
    /**
     * The alternation tries r, then w, then rw; in LockAdd the \s? and keyword that follow force
     * backtracking to rw when the text holds rw.
     */
    ReadWrite("\\s(r|w|rw)\\s?"),
    Identifier("\\s(.+)"),

    Set("SET\\s"),
    /**
     * Set must be declared above this line: enum constants initialise in declaration order, so a
     * composite can only use the src() of constants above it.
     */
    SetAccepted(Set.src().concat("(ACCEPTED)\\s")),
    SetDenied(Set.src().concat("(DENIED)\\s")),
    SetChanged(Set.src().concat("(CHANGED)\\s")),
    SetUnchanged(Set.src().concat("(UNCHANGED)\\s")),
    SetLocked(Set.src().concat("(LOCKED)\\s")),

    Triggered("TRIGGERED\\s?"),
    Do("do\\s?"),

    ErrorSyntax(
            Error.src().concat(Syntax.src())),
    ErrorParameter(
            Error.src().concat(Parameter.src())),

    AddWatch(
            "WATCH\\s"
                    .concat(Id.src())
                    .concat("\\sCREATED\\sFOR\\s")),
    AddWatchParams(
            AddWatch.src().concat(Params.src())),
    AddWatchParameter(
            AddWatch.src().concat(Parameter.src())),
    AddWatchTriggers(
            AddWatch.src().concat(Trigger.src())),
    AddWatchUploads(
            AddWatch.src().concat(Uploads.src())),
    /**
     * Source becomes watch\s#(\d+)\screated\sfor\suploads\s?on\sport\s#(\d+); for "watch #12
     * created for uploads on port #7", group 1 is 12 and group 2 is 7.
     */
    AddWatchUploadsOnPort(
            AddWatch.src().concat(Uploads.src())
                    .concat("ON\\sPORT\\s")
                    .concat(Id.src())),
    AddWatchUploadsOfFile(
            AddWatch.src().concat(Uploads.src())
                    .concat("OF\\sFILE\\s")
                    .concat("(.+)")),

    AddWatchTriggersExists("WATCH\\s".concat(
            Trigger.src().concat(Id.src()).concat("EXISTING"))),

    DelWatch("WATCH\\sDELETED\\s"),
    DelWatchError(DelWatch.src().concat(Error.src())),
    DelWatchParams(DelWatch.src().concat(Params.src())),
    DelWatchTriggers(DelWatch.src().concat(Trigger.src())),

    GetBinport("GETBINPORT\\s"),
    GetBinportWaiting(GetBinport.src().concat("WAITING\\s")),
    GetBinportConnected(GetBinport.src().concat("ESTABLISHED\\sCONNECTION\\s")),
    GetBinportError(Error.src().concat(GetBinport.src())),

    GetBinportFile("GETFILE\\s"),
    GetBinportFileError(Error.src().concat(GetBinportFile.src())),

    PutBinportFile("PUTFILE\\s"),
    PutBinportFileWaiting(PutBinportFile.src().concat(Id.src()).concat("WAITING\\s")),
    PutBinportFileProgress(PutBinportFile.src().concat(Id.src()).concat("PROGRESS\\s")),
    PutBinportFileFinished(PutBinportFile.src().concat(Id.src()).concat("FINISHED\\s")),
    PutBinportFileError(Error.src().concat(PutBinportFile.src())),

    /**
     * Yields three groups: outcome, access mode and identifier. For "lock granted rw parameter
     * foo" they are granted, rw and foo.
     */
    LockAdd(Lock.src().concat("(granted|refused|expired|timeout)")
            .concat(ReadWrite.src())
            .concat(ParamOrTrigger.src())
            .concat(Identifier.src())),
    LockRelease(Lock.src().concat("(released)\\s")
            .concat(ParamOrTrigger.src())
            .concat(Identifier.src())),

    LockAllow(Lock.src().concat("allow\\s")),
    LockAllowSucFor(LockAllow.src().concat("successful\\sfor")),
    LockAllowBorrow(LockAllowSucFor.src().concat("\\s(borrow)")
            .concat(Identifier.src())),
    LockAllowBorrowed(Lock.src().concat("\\s(borrowed)\\s")
            .concat(ParamOrTrigger.src())
            .concat(Identifier.src())),
    LockAllowBorrowedReturned(
            Lock.src().concat("\\s(returned)\\s")
                    .concat(ParamOrTrigger.src())
                    .concat(Identifier.src())),
    LockAllowTransfer(LockAllowSucFor.src().concat("\\s(transfer)")
            .concat(Identifier.src())),
    LockAllowTransferred(
            Lock.src().concat("\\s(transfered)\\s")
                    .concat(ParamOrTrigger.src())
                    .concat(Identifier.src())),
    LockBorrowSuccess(
            Lock.src().concat("\\sborrowed\\s")
                    .concat(ParamOrTrigger.src())
                    .concat(Identifier.src())),
    LockBorrowRefused(
            Lock.src().concat("\\sborrow\\srefused\\s")
                    .concat(ParamOrTrigger.src())
                    .concat(Identifier.src())),
    LockTransferSuccess(
            Lock.src().concat("\\stransfered\\s")
                    .concat(ParamOrTrigger.src())
                    .concat(Identifier.src())),
    LockTransferRefused(
            Lock.src().concat("\\stransfer\\srefused\\s")
                    .concat(ParamOrTrigger.src()).
                    concat(Identifier.src())),
    /**
     * The inner concat runs before Lock.src() is joined, giving
     * lock\s?forbid\ssuccessful\sfor\s(borrow|transfer)\s(.+), with the kind of permission as
     * group 1 and the identifier as group 2.
     */
    LockDisallow(
            Lock.src().concat("forbid\\ssuccessful\\sfor".concat("\\s(borrow|transfer)"))
                    .concat(Identifier.src())),


    /**
     * A plain literal that uses a real space instead of \s; after lowercasing it matches only that
     * exact lowercase text.
     */
    GetServicetypeList("SERVICETYPES 3ALITY_CPPSERVER");

    private final String src;
    private final Pattern pattern;

    CmdPortResponses(String patternString)
    {
        // Lowercasing keeps the meaning of the escapes used here (\s, \d) because they are already
        // lowercase; an uppercase escape such as \S or \D would be turned into its opposite class.
        this.src = patternString.toLowerCase();
        // Compiled once per constant while the enum initialises; a malformed source would throw
        // here and make initialising the whole enum fail.
        this.pattern = Pattern.compile(src);
    }

    /**
     * Returns the lowercased source that composites reuse; because it is already lowercase,
     * lowercasing again in the constructor leaves the embedded parts unchanged.
     */
    @Override
    public String src()
    {
        return src;
    }

    @Override
    public Pattern pattern()
    {
        return pattern;
    }

}
