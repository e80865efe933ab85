/*
 * Declares command-port keys for a manager key family as public static CmdPortCmdKey constants,
 * using ids in the 0x413000xx block and slash-separated strings such as "cal/port". Unlike the
 * sibling key class, it has no singleton and no fillCmdKeyList override, so no code in this class
 * adds these constants to any list.
 */
package com.j3d.comm.cmdPort.defs;

import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;

public class CmdPortKnownCmdKeysIntelleManager extends CmdPortKnownCmdKeysIntelle {

    public static final CmdPortCmdKey Globallock = new CmdPortCmdKey("Globallock",
            0x41300001,
            "Globallock",
            "",
            OrderPriority.PrioNormal);
    /**
     * The field name and first argument are "ManagerMode", while the third argument is just
     * "Mode".
     */
    public static final CmdPortCmdKey ManagerMode = new CmdPortCmdKey("ManagerMode",
            0x41300002,
            "Mode",
            "",
            OrderPriority.PrioNormal);
    public static final CmdPortCmdKey IntelleCalPort = new CmdPortCmdKey("IntelleCalPort",
            0x41300030,
            "cal/port",
            "",
            OrderPriority.PrioNormal);
    public static final CmdPortCmdKey IntelleCalBusy = new CmdPortCmdKey("IntelleCalBusy",
            0x41300031,
            "cal/busy",
            "",
            OrderPriority.PrioNormal);
    public static final CmdPortCmdKey IntelleCalActive = new CmdPortCmdKey("IntelleCalActive",
            0x41300032,
            "cal/active",
            "",
            OrderPriority.PrioNormal);

    public static final CmdPortCmdKey IntelleCalSipIp = new CmdPortCmdKey("IntelleCalSipIp",
            0x41300033,
            "cal/sip_ip",
            "",
            OrderPriority.PrioNormal);

    public static final CmdPortCmdKey IntelleCalViewFinderUiActive = new CmdPortCmdKey("IntelleCalViewFinderUiActive",
            0x41300060,
            "cal/vfux/active",
            "",
            OrderPriority.PrioNormal);

    /**
     * Its id, 0x42103060, lies outside the 0x413000xx block used by the other keys in this class.
     */
    public static final CmdPortCmdKey IntelleCalTriggerViewFinderUiStart = new CmdPortCmdKey("IntelleCalTriggerViewFinderUiStart",
            0x42103060,
            "cal/vfux/start",
            "",
            OrderPriority.PrioNormal);
}
