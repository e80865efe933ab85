/*
 * Marks every host network interface as used, then opens the selection dialog, clears all rows,
 * refreshes and cancels. It checks that the caller's map still has every interface marked as used.
 */
package wellerix.panels;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static panels.ParamGetSetDebugToolPanelTest.button;
import static panels.ParamGetSetDebugToolPanelTest.find;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.generics.utils.logger.NullLogger;
import java.util.HashMap;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** Network interface dialog: Cancel keeps the interfaces the caller had in use. */
class NetInterfaceSelectDialogTest {

    @Test
    void cancelAfterRefreshKeepsTheCallersUsedFlags() throws Exception {
        HashMap<String, NetInfo> nets = new BettyBrowser(new NullLogger()).getInterfaceList();
        // A host without interfaces skips the test, since allMatch on an empty map would pass
        // without checking anything.
        assumeFalse(nets.isEmpty(), "no network interface to list");
        nets.values().forEach(n -> n.used = true);
        SwingUtilities.invokeAndWait(() -> {
            NetInterfaceSelectDialog dlg = new NetInterfaceSelectDialog(null, true, nets);
            // all rows are checked, so "Select all" clears them; then refresh, then cancel
            AbstractButton selectAll = button(dlg, "Select all");
            selectAll.doClick();
            // The first JButton found in the same container as Select all is clicked as the
            // refresh.
            find(selectAll.getParent(), JButton.class).doClick();
            button(dlg, "Cancel").doClick();
        });
        assertTrue(nets.values().stream().allMatch(n -> n.used), "interfaces still in use after Cancel");
    }
}
