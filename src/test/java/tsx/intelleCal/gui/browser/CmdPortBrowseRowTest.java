/*
 * Builds two browser rows for the same device descriptor that differ only in their first
 * constructor argument, and checks that a HashSet holds them as a single entry.
 */
package tsx.intelleCal.gui.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.browser.CmdPortInfo;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Rows of the IntelleCal device browser, one per found device. */
class CmdPortBrowseRowTest {

    @Test
    void rowsOfOneDeviceAreOneEntryInAHashSet() throws Exception {
        CmdPortDeviceDescriptor dev = new CmdPortDeviceDescriptor(null, InetAddress.getByName("169.254.77.4"),
                new CmdPortInfo(CmdPortInfo.KnownCmdPortServers.IntelleManager, CmdPortInfo.KnownCmdPortServices.MemberServerSearchAnswer, 7777, -1));
        // A HashSet keeps both rows only if equals or hashCode tells them apart, so a row's
        // equality must rest on the device and not on that first argument.
        assertEquals(1, new HashSet<>(List.of(new CmdPortBrowseRow(1, dev), new CmdPortBrowseRow(2, dev))).size());
    }
}
