package com.j3d.comm.cmdPort.helpers;

import java.io.UnsupportedEncodingException;

public abstract class Utils
{

   /**
    * Property DataReady
    */
   public static final String PropertyDataReady = "dataready";
   /**
    * UTF-8
    */
   public static final String CharsetUTF8 = "UTF-8";
   
   /**
    * Removes all quotation marks from the given command.
    *
    * @param cmd Original command
    * @return Returns the command without any quotation marks.
    */
   public static synchronized String removeQuotationMarks(String cmd)
   {
      // replaceAll takes a regex, but a lone quote has no special meaning, so every quote is
      // removed.
      return cmd.replaceAll("\"", "");
   }

   /**
    * Converts a command string into a UTF-8 Byte array.
    *
    * @param convertMe String to convert.
    * @throws UnsupportedEncodingException if the Charset isn't supported.
    * @return Returns a byte array containing the command.
    */
   public static byte[] toByteArray(String convertMe) throws UnsupportedEncodingException
   {
      if(convertMe != null)
      {
         // A null input returns null rather than throwing, and the same holds for fromByteArray.
         return convertMe.getBytes(Utils.CharsetUTF8);
      }

      return null;
   }

   /**
    * Converts a byte array to a string without leading and trailing
    * whitespace.
    *
    * @param convertMe Byte array to convert to a String.
    * @throws UnsupportedEncodingException if the Charset isn't supported.
    * @return Returns a String containing the responded command.
    */
   public static String fromByteArray(byte[] convertMe) throws UnsupportedEncodingException
   {
      if(convertMe != null)
      {
         String s = new String(convertMe, Utils.CharsetUTF8);

         // An empty string comes back unchanged, which is the same result trim would give.
         if(s.isEmpty())
         {
            return s;
         }

         return s.trim();
      }

      return null;
   }

   /**
    * A single-character string holding byte 13, the carriage return.
    */
   public static final String CarriageReturn = new String(new byte[]
   {
      new Integer(13).byteValue()
   });
   /**
    * A single-character string holding byte 10, the line feed.
    */
   public static final String LineFeed = new String(new byte[]
   {
      new Integer(10).byteValue()
   });

   /**
    * Add the CarriageReturn to the given cmd.
    *
    * @param cmd Original command.
    * @return Returns the cmd including the CarriageReturn.
    */
   public static synchronized String addLineFeed(String cmd)
   {
      // The method name says line feed, but only the carriage return is appended. For example,
      // "get x" becomes "get x\r".
      return cmd.concat(Utils.CarriageReturn);
   }

   /**
    * Remove the CarriageReturn and LineFeed from the given cmd.
    *
    * @param cmd Original command.
    * @return Returns the cmd without LineFeed.
    */
   public static synchronized String removeLineFeed(String cmd)
   {
      // Every CR and LF is removed, including ones in the middle, and then the ends are trimmed.
      // For example, "ok\r\n" becomes "ok".
      return cmd.replaceAll(Utils.CarriageReturn, "").replaceAll(Utils.LineFeed, "").trim();
   }
}
