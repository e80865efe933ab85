/*
 * Defines the regular expressions used to recognise command port response lines, one enum constant
 * per response kind. Each constant keeps its pattern source, converted to lowercase, together with
 * the compiled Pattern, and both are exposed through the PatternResponse accessors. Compound
 * responses are built by concatenating the src() of constants declared earlier, so a change to a
 * building block such as Id, Error or Lock carries into every pattern built on it.
 */
package com.j3d.comm.cmdPort.defs;

import com.j3d.comm.cmdPort.interfaces.PatternResponse;

import java.util.regex.Pattern;

public enum CmdPortResponses  implements PatternResponse {

	/**
	 * Id has the only capture group among the basic blocks, so each pattern that includes it gains
	 * a group. AddWatchUploadsOnPort has two: the watch number is group 1 and the port number is
	 * group 2.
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
	ReadWrite("\\s(read|write|r|w|rw|readwrite)\\s?"),
	
	Identifier("\\s(.+)"),

	Set("SET\\s"),
	/**
	 * Set.src() is already lowercase, so SetAccepted becomes "set\s(accepted)\s", with the status
	 * word as group 1.
	 */
	SetAccepted(Set.src().concat("(ACCEPTED)\\s")),
	SetDenied(Set.src().concat("(DENIED)\\s")),
	SetChanged(Set.src().concat("(CHANGED)\\s")),
	SetUnchanged(Set.src().concat("(UNCHANGED)\\s")),
	SetLocked(Set.src().concat("(LOCKED)\\s")),
	
	Triggered("TRIGGERED\\s?"),
	
	Do("do\\s?"),
	
	ErrorSyntax(Error.src().concat(Syntax.src())),
	ErrorParameter(Error.src().concat(Parameter.src())),
	
	/**
	 * The source becomes "watch\s#(\d+)\screated\sfor\s", so in every AddWatch* pattern built from
	 * it the watch number is group 1.
	 */
	AddWatch("WATCH\\s".concat(Id.src()).concat("\\sCREATED\\sFOR\\s")),
	AddWatchParams(AddWatch.src().concat(Params.src())),
	AddWatchParameter(AddWatch.src().concat(Parameter.src())),
	AddWatchTriggers(AddWatch.src().concat(Trigger.src())),
	AddWatchUploads(AddWatch.src().concat(Uploads.src())),
	AddWatchUploadsOnPort(AddWatch.src().concat(Uploads.src()).concat("ON\\sPORT\\s").concat(Id.src())),
	AddWatchUploadsOfFile(AddWatch.src().concat(Uploads.src()).concat("OF\\sFILE\\s").concat("(.+)")),	
	AddWatchTriggersExists("WATCH\\s".concat(Trigger.src().concat(Id.src()).concat("EXISTING"))),	
	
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
	 * In LockAdd, group 1 is the outcome, group 2 the access mode and group 3 the identifier;
	 * ParamOrTrigger is non-capturing, so it does not shift the numbering.
	 */
	LockAdd(Lock.src().concat("(granted|refused|expired|timeout)").concat(ReadWrite.src()).concat(ParamOrTrigger.src()).concat(Identifier.src())),
	LockRelease(Lock.src().concat("(released)" + "\\s").concat(ParamOrTrigger.src()).concat(Identifier.src())),
	LockAllow(Lock.src().concat("allow\\s")),		
	LockAllowSucFor(LockAllow.src().concat("successful\\sfor")),
	LockAllowBorrow(LockAllowSucFor.src().concat("\\s(borrow)\\s").concat(ParamOrTrigger.src()).concat(Identifier.src())),
	LockAllowBorrowed(LockAllow.src().concat("(borrowed)\\s").concat(ParamOrTrigger.src()).concat(Identifier.src())),
	LockAllowBorrowedReturned(LockAllow.src().concat("(returned)\\s").concat(ParamOrTrigger.src()).concat(Identifier.src())),
	LockAllowTransfer(LockAllowSucFor.src().concat("\\s(transfer)\\s").concat(ParamOrTrigger.src()).concat(Identifier.src())),
	LockAllowTransferred(LockAllow.src().concat("(transfered)\\s").concat(ParamOrTrigger.src()).concat(Identifier.src())),

	LockBorrowSuccess(Lock.src().concat("\\sborrowed" + "\\s").concat(ParamOrTrigger.src()).concat(Identifier.src())),
	LockBorrowRefused(Lock.src().concat("\\sborrow" + "\\s" + "refused" + "\\s").concat(ParamOrTrigger.src()).concat(Identifier.src())),
	LockTransferSuccess(Lock.src().concat("\\stransfered" + "\\s").concat(ParamOrTrigger.src()).concat(Identifier.src())),
	LockTransferRefused(Lock.src().concat("\\stransfer" + "\\s" + "refused" + "\\s").concat(ParamOrTrigger.src()).concat(Identifier.src())),
	LockDisallow(Lock.src().concat("forbid\\ssuccessful\\sfor".concat("\\s(borrow|transfer)\\s")).concat(ParamOrTrigger.src()).concat(Identifier.src())),

	GetServicetypeList("SERVICETYPES 3ALITY_CPPSERVER");
	
	private final String src;
	private final Pattern pattern;

	@Override
	public String src(){return this.src;}
	@Override
	public Pattern pattern(){return this.pattern;}
	
	/**
	 * The whole source is lowercased, escapes included, so only lowercase escapes such as \s and
	 * \d keep their meaning; \S, \D or \W would turn into their opposites. The pattern is compiled
	 * without flags, so matching is case-sensitive against these lowercase literals.
	 */
	private CmdPortResponses(String patternString) {
		this.src = patternString.toLowerCase();
		this.pattern = Pattern.compile(this.src);
	}

}
