package zennotra.tb2gui.panels.firmware;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static panels.ParamGetSetDebugToolPanelTest.button;
import static panels.ParamGetSetDebugToolPanelTest.find;

import com.j3d.firmware.update.FirmwareUploadToUnit;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** SIP Firmware Upload dialog of several units: closing it aborts the uploads that still run. */
class FirmwareUploadDialogTest {

    @Test
    void closeStaysBlockedWhileAnotherUnitStillUploads() throws Exception {
        FirmwareUploadDialog dialog = new FirmwareUploadDialog(new JFrame(), false);
        dialog.setFUPPanel(new Vector<>(List.of("127.0.22.7", "127.0.22.8")));
        FirmwareUploadPanel panel = find(dialog, FirmwareUploadPanel.class);
        List<FirmwareUploadToUnit> uploads = new ArrayList<>(panel.getFirmwareUpload().keySet());
        Method state = FirmwareUploadToUnit.class.getDeclaredMethod("setUploadState", int.class);
        state.setAccessible(true);
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    state.invoke(uploads.get(0), FirmwareUploadToUnit.UPLOAD_RUNNING);
                    state.invoke(uploads.get(1), FirmwareUploadToUnit.UPLOAD_RUNNING);
                    // the first unit is done while the second still sends its data
                    state.invoke(uploads.get(0), FirmwareUploadToUnit.UPLOAD_SUCCESS);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            });
            assertFalse(button(dialog, "Close").isEnabled());
        } finally {
            panel.quit();
            dialog.dispose();
        }
    }
}
