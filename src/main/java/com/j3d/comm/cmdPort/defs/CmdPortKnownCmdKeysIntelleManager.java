/*
 * Defines the command keys that CmdPort knows for the IntelleManager side and gathers them in one
 * instance, built when the class loads. Its own keys are static CmdPortCmdKey values with ids in
 * the 0x413000xx range, apart from one trigger key. The private constructor runs the base
 * constructor, then init(), which calls the overridden fillCmdKeyList(). The class also exposes
 * msgCnt, a shared AtomicInteger counter starting at zero, so increments from several threads are
 * not lost.
 */
package com.j3d.comm.cmdPort.defs;

import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds all known InteleManager CmdKeys for CmdPort.
 *
 */
public class CmdPortKnownCmdKeysIntelleManager extends CmdPortKnownCmdKeysIntelle {
    /**
     * Message counter, starting at 0.
     */
    public static final AtomicInteger msgCnt = new AtomicInteger(0);

    /**
     * Globallock reuses its field name as its text key. The cal/ keys below use slash-separated
     * paths as text keys instead.
     */
    public static final CmdPortCmdKey Globallock                       = new CmdPortCmdKey("Globallock"                       ,0x41300001  ,"Globallock"                       ,""        ,OrderPriority.PrioNormal  );
    public static final CmdPortCmdKey ManagerMode                      = new CmdPortCmdKey("ManagerMode"                      ,0x41300002  ,"Mode"                             ,""        ,OrderPriority.PrioNormal  );
    public static final CmdPortCmdKey IntelleCalPort                   = new CmdPortCmdKey("IntelleCalPort"                   ,0x41300030  ,"cal/port"                         ,""        ,OrderPriority.PrioNormal  );
    public static final CmdPortCmdKey IntelleCalBusy                   = new CmdPortCmdKey("IntelleCalBusy"                   ,0x41300031  ,"cal/isbusy"                       ,""        ,OrderPriority.PrioNormal  );
    public static final CmdPortCmdKey IntelleCalActive                 = new CmdPortCmdKey("IntelleCalActive"                 ,0x41300032  ,"cal/isactive"                     ,""        ,OrderPriority.PrioNormal  );
    public static final CmdPortCmdKey IntelleCalSipIp                  = new CmdPortCmdKey("IntelleCalSipIp"                  ,0x41300033  ,"cal/sip_ip"                       ,""        ,OrderPriority.PrioNormal  );
    public static final CmdPortCmdKey IntelleCalViewFinderUiActive     = new CmdPortCmdKey("IntelleCalViewFinderUiActive"     ,0x41300060  ,"cal/vfux/isactive"                ,""        ,OrderPriority.PrioNormal  );

    /**
     * Its id begins with 0x4210 rather than the 0x4130 shared by the other keys declared here, yet
     * it is still registered in this class's list.
     */
    public static final CmdPortCmdKey IntelleCalTriggerViewFinderUiStart = new CmdPortCmdKey("IntelleCalTriggerViewFinderUiStart" ,0x42103060  ,"cal/vfux/start"                 ,""        ,OrderPriority.PrioNormal  );

    // Singleton instance
    private static CmdPortKnownCmdKeysIntelleManager INSTANCE = new CmdPortKnownCmdKeysIntelleManager();

    /**
     * Constructor. Fills all known CmdKeys to the list.
     */
    private CmdPortKnownCmdKeysIntelleManager() {
        // Base-class initialization completes before init() appends to the inherited knownCmdKeys.
        super();
        init();
    }

    /**
     * Init all CmdKeys in here.
     */
    private void init() {
        fillCmdKeyList();
    }

    /**
     * Add all known CmdKeys to list.
     *
     * @see com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle#fillCmdKeyList()
     */
    @Override
    protected void fillCmdKeyList() {
        // This override never calls super.fillCmdKeyList(). Only the inherited keys named below
        // enter this list, alongside the keys declared in this class.
        knownCmdKeys.add(ManagerMode);
        knownCmdKeys.add(Globallock);
        knownCmdKeys.add(IntelleCalActive);
        knownCmdKeys.add(IntelleCalBusy);
        knownCmdKeys.add(IntelleCalPort);
        knownCmdKeys.add(IntelleCalSipIp);
        knownCmdKeys.add(IntelleCalTriggerViewFinderUiStart);
        knownCmdKeys.add(IntelleCalViewFinderUiActive);
        // These Lock keys are inherited, since none of them is declared in this class.
        knownCmdKeys.add(LockAllowBorrowReturned);
        knownCmdKeys.add(LockAllowBorrowSuccess);
        knownCmdKeys.add(LockAllowBorrowed);
        knownCmdKeys.add(LockAllowTransferSuccess);
        knownCmdKeys.add(LockAllowTransferred);
        knownCmdKeys.add(LockBorrowRefused);
        knownCmdKeys.add(LockBorrowSuccess);
        knownCmdKeys.add(LockDisallowBorrow);
        knownCmdKeys.add(LockDisallowTransfer);
        knownCmdKeys.add(LockExpired);
        knownCmdKeys.add(LockGranted);
        knownCmdKeys.add(LockRefused);
        knownCmdKeys.add(LockReleased);
        knownCmdKeys.add(LockTimeout);
        knownCmdKeys.add(LockTransferRefused);
        knownCmdKeys.add(LockTransferSuccess);
        // Unknown is appended last, after every Lock key.
        knownCmdKeys.add( Unknown );
    }


    /**
     * Gets the instance to all known InteleManager Keys.
     *
     * @return The instance to all InteleManager Keys.
     */
    public static CmdPortKnownCmdKeysIntelleManager getInstance()
    {
        // Returns the instance built during class initialization. INSTANCE is declared after the
        // key constants, so they are already set when its constructor fills the list.
        return INSTANCE;
    }


}
