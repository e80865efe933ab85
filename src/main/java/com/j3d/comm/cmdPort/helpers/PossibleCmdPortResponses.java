package com.j3d.comm.cmdPort.helpers;

import com.j3d.comm.cmdPort.defs.CmdPortResponses;

import java.util.Arrays;
import java.util.List;

public class PossibleCmdPortResponses
{

   /**
    * The caller's array is kept and returned as is, without a copy.
    */
   public final CmdPortResponses[] responses;

   public PossibleCmdPortResponses(CmdPortResponses[] responses)
   {
      this.responses = responses;
   }

   /**
    * Gets all possible responses from the device as an array.
    *
    * @return
    */
   public CmdPortResponses[] getPossibleResponses()
   {
      return responses;
   }

   /**
    * Gets all possible responses from the device as an List.
    *
    * @return
    */
   public List<CmdPortResponses> getPossibleResponsesAsList()
   {
      // The list is a fixed-size view over the array, so writes show through and add or remove
      // throws.
      return Arrays.asList(responses);
   }

   /**
    * Extracts the responses from the given String and returns the first found
    * CON RESP.
    *
    * @param s String from which the CON RESP shall be extracted.
    * @return Possible CON RESP from the given String. Null if none
    * found.
    */
   public CmdPortResponses extractResponseFromString(String s)
   {
      // Responses are checked in array order and the first partial match wins, so more specific
      // patterns must come before general ones. A null s will throw here, unlike in
      // doesStringContainResponse.
      for(CmdPortResponses response : responses)
      {
         if(response.pattern().matcher(s).find())
         {
            return response;
         }
      }

      return null;
   }

   /**
    * Default method for checking if the given String s contains any responses
    * from the given List.
    *
    * @param s String
    * @return true if the String s matches any response on the List.
    */
   public boolean doesStringContainResponse(String s)
   {
      // A null string means no response and does not throw.
      if(s == null)
      {
         return false;
      }

      for(CmdPortResponses response : responses)
      {
         if(response.pattern().matcher(s).find())
         {
            return true;
         }
      }

      return false;
   }
}
