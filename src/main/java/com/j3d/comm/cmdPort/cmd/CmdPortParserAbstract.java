package com.j3d.comm.cmdPort.cmd;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortResponses;
import com.j3d.comm.cmdPort.helpers.CmdType;
import com.j3d.comm.cmdPort.interfaces.CmdPortParser;

import java.util.regex.Matcher;

/**
 * Extractor of CmdType-Class-Content for CmdPortParser
 * 
 */
public abstract class CmdPortParserAbstract<B extends CmdType> implements CmdPortParser<B>{


	/**
	 * A common PropertyName used by this class to signal an error was detected
	 */
	public static final String PropertyErrorResponse = "errorResponse";

	
	/**
	 * A common PropertyName used by this class to signal that a trigger was release by intelleManager
	 */
	public static final String PropertyWatchTriggerResponse = "watchTriggerResponse";


	/**
	 * A common PropertyName used by this class to signal that the status for a watch-parameter was fired by intelleManager
	 */
	public static final String PropertyWatchAddResponse = "watchAddResponse";	

	
	/**
	 * A common PropertyName used by this class to signal that the status for a watch-parameter was deleted by intelleManager
	 */
	public static final String PropertyWatchDeleteResponse = "watchDeleteResponse";



	protected static final String PVPairSplitter = ", ";
	protected static final String PVSplitter = ": ";

	
	
	
	/**
	 * Works out the command type from the response itself, then strips the text that matches it.
	 */
	public String[] cleanResponseFromCmdType(String response){
		return cleanResponseFromCmdType(getCmdTypeFromResponse(response), response);
	}




	/**
	 * Returns {response with every occurrence of the match removed, matched text}, or null for an
	 * unknown type or when nothing matches.
	 */
	public String[] cleanResponseFromCmdType(CmdPortCmdType type, String response){
		if(type.equals(CmdPortCmdType.UnknownCmdType)) return null;

		Matcher m2 = type.responses().extractResponseFromString(response).pattern().matcher(response);
		if(m2.find()){
			String replacement = m2.group();
			if(replacement != null){
				// String.replace removes every occurrence of the matched text, not only the first
				// one found.
				return new String[]{response.replace(replacement, ""), replacement};
			}
		}
		return null;
	}




	/**
	 * Returns the CmdType for the given response-string
	 */
	public CmdPortCmdType getCmdTypeFromResponse(String response){
		// Delegates the lookup to the enum; unrecognised responses are expected to come back as
		// UnknownCmdType.
		return CmdPortCmdType.getCmdTypeForResponse(response);
	}

	
}
