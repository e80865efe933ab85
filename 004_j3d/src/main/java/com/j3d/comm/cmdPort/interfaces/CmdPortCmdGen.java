/*
 * Declares the factories that build a CmdPortOrder, the priority and command text of one
 * command-port request. They cover setting values, adding and deleting watches on parameters,
 * triggers and uploads, firing triggers, adding and releasing locks, reading values and binport
 * data or files, and requesting or sending service type lists. Most operations come as a pair of
 * overloads. The Object overload declares UnsupportedTypeException and the String overload
 * declares no checked exception.
 */
package com.j3d.comm.cmdPort.interfaces;

import com.j3d.comm.cmdPort.helpers.CmdPortOrder;
import com.j3d.comm.exceptions.UnsupportedTypeException;

public interface CmdPortCmdGen
{
   CmdPortOrder createSetCmd(Object name, Object value) throws UnsupportedTypeException;
   CmdPortOrder createSetCmd(String name, String value);
   CmdPortOrder createAddWatchParamCmd(Object name) throws UnsupportedTypeException;
   CmdPortOrder createAddWatchParamCmd(String name);
   CmdPortOrder createAddWatchTriggerCmd(Object event) throws UnsupportedTypeException;
   CmdPortOrder createAddWatchTriggerCmd(String event);
   CmdPortOrder createAddWatchUploadCmd(Object event) throws UnsupportedTypeException;
   CmdPortOrder createAddWatchUploadCmd(String event);  
   /**
    * Deleting a watch has three overloads, because the watch number may arrive as an Object, an
    * int or a String.
    */
   CmdPortOrder createDelWatchCmd(Object watchNumber) throws UnsupportedTypeException;   
   CmdPortOrder createDelWatchCmd(int watchNumber); 
   CmdPortOrder createDelWatchCmd(String watchNumber);    
   CmdPortOrder createDoTriggerCmd(Object name) throws UnsupportedTypeException;
   CmdPortOrder createDoTriggerCmd(String name);   
   CmdPortOrder createLockAddParamCmd(Object name) throws UnsupportedTypeException;
   CmdPortOrder createLockAddParamCmd(String name);
   CmdPortOrder createLockReleaseParamCmd(Object name) throws UnsupportedTypeException;
   CmdPortOrder createLockReleaseParamCmd(String name);
   CmdPortOrder createLockAddTriggerCmd(Object name) throws UnsupportedTypeException;
   CmdPortOrder createLockAddTriggerCmd(String name);
   CmdPortOrder createLockReleaseTriggerCmd(Object name) throws UnsupportedTypeException;
   CmdPortOrder createLockReleaseTriggerCmd(String name); 
   CmdPortOrder createGetCmd(Object name)throws UnsupportedTypeException;
   CmdPortOrder createGetCmd(String name);
   CmdPortOrder createGetBinportCmd(Object name)throws UnsupportedTypeException;
   CmdPortOrder createGetBinportCmd(String name);
   CmdPortOrder createGetBinportFileCmd(Object ff) throws UnsupportedTypeException;
   CmdPortOrder createGetBinportFileCmd(String ff);  
   CmdPortOrder createPutBinportFileCmd(Object ff)throws UnsupportedTypeException;
   CmdPortOrder createPutBinportFileCmd(String ff);
   /**
    * This is the only factory that takes no argument.
    */
   CmdPortOrder createGetServicetypeListCmd();
   CmdPortOrder createServicetypeListCmd(Object[] stl) throws UnsupportedTypeException;
   CmdPortOrder createServicetypeListCmd(String[] stl);
}
