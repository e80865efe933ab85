/*
 * Builds an IntelleCal menu bar from a descriptor and records the names of its property changes.
 * It clicks the last item of the internal menu and checks that exactly one actionExit event
 * arrived.
 */
package zennotra.tb2gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuItem;
import org.junit.jupiter.api.Test;
import tsx.intelleCal.gui.window.IntelleCalMenuBar;

/** Menu bars report their commands to their window as property changes. */
class FlexMenuBarTest {

    @Test
    void exitOfABarBuiltFromADescriptorReachesTheWindowOnce() throws Exception {
        IntelleCalMenuBar bar = new IntelleCalMenuBar(new TeeBeeTwoDeviceDescriptor("127.0.0.1"));
        List<String> fired = new ArrayList<>();
        bar.addPropertyChangeListener(e -> fired.add(e.getPropertyName()));
        JMenuItem exit = (JMenuItem) bar.getInternalBar().getMenuComponent(bar.getInternalBar().getMenuComponentCount() - 1);
        exit.doClick();
        bar.quit();
        // Any second delivery of the command would add a duplicate name and fail this list
        // comparison.
        assertEquals(List.of(FlexMenuBar.actionExit), fired);
    }
}
