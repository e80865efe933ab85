package com.j3d.comm.cmdPort.helpers;

import com.j3d.comm.cmdPort.interfaces.CmdPortRunnable;

/**
 * Base class for all command port threads.
 */
public abstract class CmdPortThreadAbstract extends Thread implements CmdPortRunnable
{

   /**
    * This is the same string as the thread name, kept final so it stays fixed even if setName is
    * called later.
    */
   public final String name;

   /**
    * Konstruktor
    *
    * @param name
    */
   public CmdPortThreadAbstract(String name)
   {
      super(name);
      this.name = name;
   }
}
