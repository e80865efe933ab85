/*
 * Three lookup tables give the short name, the error text and the longer description for each SIP
 * function flag position, and SipStatusDecoder calls them for every position it decodes. All three
 * switch on the same constants 0 to 8 and return Unknown Flag followed by the number for anything
 * else, so a longer status string still gets labels.
 */
package com.j3d.comm.betty.extra;

/**
 * String Literals for SIP Function Status
 */
public class SipStatusStrings {

   public static final int CONST_SIP_METADATA = 0;
   public static final int CONST_SIP_FOCUS = 1;
   public static final int CONST_SIP_COLOR = 2;
   public static final int CONST_SIP_ALIGNMENT = 3;
   public static final int CONST_SIP_DISPARITY = 4;
   public static final int CONST_SIP_SDI_IN_SYNC = 5;
   public static final int CONST_SIP_SDI_IN_RIGHT = 6;
   public static final int CONST_SIP_SDI_IN_LEFT = 7;
   public static final int CONST_SIP_TEMPERATURE = 8;
   /**
    * Count of defined flags, one past the last; used as a position, it falls to the default case
    * of each table.
    */
   public static final int CONST_SIP_NUM_FLAGS = 9;

   /**
    * Gives the short label; for example, position 4 gives Depth although its constant is named for
    * disparity.
    */
   public static String getFunctionNameString(int flagNr) {
       switch (flagNr) {
           case CONST_SIP_METADATA:
               return "Metadata";
           case CONST_SIP_FOCUS:
               return "Focus";
           case CONST_SIP_COLOR:
               return "Color";
           case CONST_SIP_ALIGNMENT:
               return "Alignment";
           case CONST_SIP_DISPARITY:
               return "Depth";
           case CONST_SIP_SDI_IN_SYNC:
               return "SDI Sync";
           case CONST_SIP_SDI_IN_RIGHT:
               return "SDI R";
           case CONST_SIP_SDI_IN_LEFT:
               return "SDI L";
           case CONST_SIP_TEMPERATURE:
               return "Temperature";
           default:
               return "Unknown Flag #"+flagNr;
       }
   }

   /**
    * Matches the short label except at the three SDI positions, which add sync error or invalid.
    */
   public static String getFunctionErrorString(int flagNr) {
       switch (flagNr) {
           case CONST_SIP_METADATA:
               return "Metadata";
           case CONST_SIP_FOCUS:
               return "Focus";
           case CONST_SIP_COLOR:
               return "Color";
           case CONST_SIP_ALIGNMENT:
               return "Alignment";
           case CONST_SIP_DISPARITY:
               return "Depth";
           case CONST_SIP_SDI_IN_SYNC:
               return "SDI Sync error";
           case CONST_SIP_SDI_IN_RIGHT:
               return "SDI R invalid";
           case CONST_SIP_SDI_IN_LEFT:
               return "SDI L invalid";
           case CONST_SIP_TEMPERATURE:
               return "Temperature";
           default:
               return "Unknown Flag #"+flagNr;
       }
   }

   /**
    * For example, a decoded status string of five hex digits covers positions 0 to 9, so position
    * 9 here gives Unknown Flag #9.
    */
   public static String getFunctionDescriptionString(int flagNr) {
       switch (flagNr) {
           case CONST_SIP_METADATA:
               return "Metadata";
           case CONST_SIP_FOCUS:
               return "Focus Analysis";
           case CONST_SIP_COLOR:
               return "Color Analysis";
           case CONST_SIP_ALIGNMENT:
               return "Alignment";
           case CONST_SIP_DISPARITY:
               return "Depth/Disparity";
           case CONST_SIP_SDI_IN_SYNC:
               return "SDI Sync status";
           case CONST_SIP_SDI_IN_RIGHT:
               return "Right Eye HD-SDI Input";
           case CONST_SIP_SDI_IN_LEFT:
               return "Left Eye HD-SDI Input";
           case CONST_SIP_TEMPERATURE:
               return "Temperature";
           default:
               return "Unknown Flag #"+flagNr;
       }
   }
}
