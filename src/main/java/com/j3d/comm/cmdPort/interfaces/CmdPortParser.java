package com.j3d.comm.cmdPort.interfaces;

import com.j3d.comm.cmdPort.helpers.CmdType;
import com.j3d.comm.cmdPort.helpers.ParserAnswer;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;

import java.util.regex.PatternSyntaxException;

/**
 * Interface for the Parsing of incoming command port messages.
 */
public interface CmdPortParser<C extends CmdType>
{

   /**
    * Parses an incoming command.
    * 
    * @param cmd Incoming Command.
    * @return The parsed answer.
    * @throws PatternSyntaxException
    */
   public ParserAnswer<C> parse(String cmd) throws PatternSyntaxException, UnsupportedCmdTypeException;
}
