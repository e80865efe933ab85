/*
 * Lookups scan knownCmdKeys in insertion order, comparing name or key while ignoring case, and
 * return the shared Unknown key when nothing matches, so results depend on what a subclass's
 * fillCmdKeyList has added. The masks give subclasses bit patterns built by OR-ing extra bits onto
 * a base mask.
 */
package com.j3d.comm.cmdPort.defs;

import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;

import java.util.LinkedList;

/**
 * Contains all known CMD Keys and makes it possible to get a found command from
 * the list.
 *
 */
public abstract class CmdPortKnownCmdKeys
{

    protected static final int MaskAutoConnect = 1 << 28;
    protected static final int MaskAutoConnectIntelle = MaskAutoConnect | 1 << 24;
    protected static final int MaskParameters = 1 << 30;
    protected static final int MaskParametersIntelle = MaskParameters | 1 << 24;
    /**
     * Example: 1 << 30 | 1 << 24 | 1 << 20 = 0x40000000 | 0x01000000 | 0x00100000 = 0x41100000.
     */
    protected static final int MaskParametersIntelleCal = MaskParameters | 1 << 24 | 1 << 20;
    protected static final int MaskParametersIntelleMatte = MaskParameters | 1 << 24 | 1 << 21;
    protected static final int MaskParametersIntelleManager = MaskParameters | 1 << 24 | 1 << 21 | 1 << 20;
    protected static final int MaskTriggers = 1 << 30 | 1 << 25;
    protected static final int MaskTriggersIntelle = MaskTriggers | 1 << 20;
    protected static final int MaskTriggersIntelleCal = MaskTriggers | 1 << 20 | 1 << 16;
    protected static final int MaskTriggersIntelleMatte = MaskTriggers | 1 << 20 | 1 << 17;
    protected static final int MaskTriggersIntelleManager = MaskTriggers | 1 << 20 | 1 << 13 | 1 << 12;
    protected static final int MaskDatatypeIntelleServer = 1 << 30 | 1 << 29;
    protected static final int MaskDatatypeIntelleCalServer = MaskDatatypeIntelleServer | 1 << 24;

    public static final CmdPortCmdKey Unknown = new CmdPortCmdKey("Unknown", -1, "", "", OrderPriority.PrioMin);

    protected LinkedList<CmdPortCmdKey> knownCmdKeys = new LinkedList<>();

    // subclasses populate knownCmdKeys
    protected abstract void fillCmdKeyList();

    /**
     * First match wins, so a duplicated name resolves to the earlier entry; a null name never
     * matches, since equalsIgnoreCase(null) is false, and yields Unknown.
     */
    public CmdPortCmdKey getCmdKeyByName(String name)
    {
        for (CmdPortCmdKey c : this.knownCmdKeys)
        {
            if (c.name().equalsIgnoreCase(name))
            {
                return c;
            }
        }
        return Unknown;
    }

    public CmdPortCmdKey getCmdKeyByKey(String cmd)
    {
        for (CmdPortCmdKey c : this.knownCmdKeys)
        {
            if (c.key().equalsIgnoreCase(cmd))
            {
                return c;
            }
        }
        return Unknown;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes show up in later lookups.
     */
    public LinkedList<CmdPortCmdKey> getKnownCmds()
    {
        return this.knownCmdKeys;
    }

}
