/*
 * Builds one upgradable SNU job by running a FirmwareCheck over the sample pack with a browser
 * that reports a single SNU. It then opens a FirmwareUpdateDialog on that job and polls until its
 * Close button is enabled. Everything the dialog logs goes through a TextLogger into a shared
 * list, which the last assertion searches for the web image name. The progress cell and the Close
 * click happen on the event thread, and the return status is checked before and after the click.
 */
package systemmanager.firmware.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.BettyDeviceDescriptorFactory;
import com.j3d.comm.betty.browser.BettyInfo;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.firmware.check.FirmwareCheck;
import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.FirmwarePack;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.update.defs.FirmwareUpdateDefinition;
import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.generics.utils.logger.TextLogger;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Updating the selected units: the dialog runs the update process and shows each unit's outcome.
 * The sample images are no SNU tar images, so the unit ends with an error without any transfer.
 * Needs a display (run under xvfb-run).
 */
class FirmwareUpdateDialogTest {

    /**
     * Collects every text handed to the dialog's logger. The synchronized wrapper makes each add
     * and read lock the list.
     */
    private static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Depth-first search of the component tree for the first component of the given type. When
     * text is not null, the component is cast to AbstractButton and must also carry that text, so
     * a text is only usable with button types. Returns null if nothing matches.
     */
    private static Component find(Container c, Class<?> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs a real check. The anonymous browser returns the one SNU descriptor only when the first
     * type filter entry is SNU; any other first entry gives an empty list. The check compares the
     * SNU's web version v2.0 with the pack, and only Upgradable results are kept.
     */
    private static List<FirmwareJobsForUnit> upgradableJobs() throws Exception {
        final SnuDeviceDescriptor snu = new SnuDeviceDescriptor(new NullLogger());
        snu.ip = InetAddress.getByName("127.0.0.1");
        snu.info = new BettyInfo(BettyDeviceDescriptorFactory.SNU);
        snu.setBettyExtra(SnuDeviceDescriptor.EXTRA_VERSION_WEB, "v2.0");
        BettyBrowser betty = new BettyBrowser(new NullLogger()) {
            @Override
            public List<BettyDeviceDescriptor> getAddressList(int[] typesFilter) {
                List<BettyDeviceDescriptor> result = new ArrayList<BettyDeviceDescriptor>();
                if (typesFilter[0] == BettyDeviceDescriptorFactory.SNU) {
                    result.add(snu);
                }
                return result;
            }
        };
        File pack = new File(FirmwareUpdateDialogTest.class.getResource("/systemmanager/samplepack/sample.3fp").toURI());
        FirmwareCheck check = new FirmwareCheck(new NullLogger(), new FirmwarePack(pack, new NullLogger()), betty, null);
        // The pack is loaded and then the scan runs. Neither return value is checked here; the
        // size assertion in the test catches an empty result.
        check.loadFirmwarePack();
        check.scanAndCheckFirmware();
        List<FirmwareJobsForUnit> jobs = new ArrayList<FirmwareJobsForUnit>();
        for (FirmwareJobsForUnit job : check.getResults()) {
            if (job.getFirmwareState() == FirmwareStateEnum.Upgradable) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    @Test
    void unusableImageEndsTheUnitWithAnErrorAndTheDialogCanClose() throws Exception {
        List<FirmwareJobsForUnit> jobs = upgradableJobs();
        // Exactly one Upgradable result is expected from the single SNU.
        assertEquals(1, jobs.size());
        TextLogger logger = new TextLogger() {
            @Override
            public void addText(String text) {
                log.add(text);
            }
        };

        final FirmwareUpdateDialog[] dlg = new FirmwareUpdateDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dlg[0] = new FirmwareUpdateDialog(logger, jobs, null, false);
            dlg[0].setVisible(true);
        });
        final AbstractButton close = (AbstractButton) find(dlg[0].getContentPane(), AbstractButton.class, "Close");
        final JTable table = (JTable) find(dlg[0].getContentPane(), JTable.class, null);
        // Polls every 100 ms for up to 20 s until Close is enabled. If it never is, the assertion
        // after the loop fails with "update finished".
        long end = System.currentTimeMillis() + 20000;
        while (!close.isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(close.isEnabled(), "update finished");
        // After the update finishes, with the dialog still open, the status still reads
        // RET_RUNNING. Only clicking Close, checked below, turns it into RET_OK.
        assertEquals(FirmwareUpdateDialog.RET_RUNNING, dlg[0].getReturnStatus());

        final Object[] progress = new Object[1];
        // Reading the progress cell and clicking Close happen in one event-thread task, so the
        // cell is read before the dialog closes.
        SwingUtilities.invokeAndWait(() -> {
            progress[0] = table.getValueAt(0, FirmwareUpdateDefinition.COL_IDX_PROGRESS);
            close.doClick();
        });
        // The progress column of row 0 holds the error message, because the sample image is no SNU
        // tar image.
        assertEquals(FirmwareUpdateDefinition.UP_ERR_MESSAGE, progress[0]);
        assertEquals(FirmwareUpdateDialog.RET_OK, dlg[0].getReturnStatus());
        // The log must mention the web image file. If it does not, the whole log becomes the
        // assertion message.
        assertTrue(log.stream().anyMatch(l -> l.contains("snu7800_www.bin")), String.valueOf(log));
    }
}
