/*
 * Uploads a sine LUT to "Metadata LUT 0 FI" over a LoopbackChain and downloads it again, then
 * compares the 256 values of the "Uploaded" and "Downloaded" chart traces. The upload is started
 * with invokeLater and its "Sinus" choice found by scanning windows. Downloads are repeated until
 * they match, to allow for a download that reads the page before the upload has reached it.
 */
package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static panels.ParamGetSetDebugToolPanelTest.button;
import static panels.ParamGetSetDebugToolPanelTest.find;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import rigdevice.LoopbackChain;

/** RigControlDev "LUT Up/Down": a common LUT that was uploaded is downloaded again from its page. */
class LutUpDownPanelNewTest {

    @Test
    void uploadedCommonLutIsDownloadedAgain() throws Exception {
        Properties p = new Properties();
        p.setProperty("daisy.chain", "0x21");
        try (LoopbackChain chain = new LoopbackChain(p)) {
            LutUpDownPanelNew panel = new LutUpDownPanelNew();
            panel.setPacketManager(chain.pm);
            // The combo's item picks which LUT page the Upload and Download buttons act on.
            SwingUtilities.invokeAndWait(() -> find(panel, JComboBox.class).setSelectedItem("Metadata LUT 0 FI"));
            // invokeLater keeps the test thread free, because the click may open a dialog that
            // waits for input before it returns.
            SwingUtilities.invokeLater(() -> button(panel, "Upload").doClick());
            AbstractButton sinus = null;
            // Up to 10 s for a showing window that offers a "Sinus" button.
            for (int i = 0; i < 100 && sinus == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && button(w, "Sinus") != null) {
                        sinus = button(w, "Sinus");
                    }
                }
            }
            SwingUtilities.invokeAndWait(sinus::doClick);
            List<Double> uploaded = points(panel, "Uploaded", 256);
            // a download that overtakes the upload reads the page before it: download again
            List<Double> downloaded = List.of();
            // At most 20 downloads; the assertion then reports the last one read.
            for (int i = 0; i < 20 && !downloaded.equals(uploaded); i++) {
                SwingUtilities.invokeAndWait(() -> button(panel, "Download").doClick());
                downloaded = points(panel, "Downloaded", 256);
            }
            assertEquals(uploaded, downloaded);
        }
    }

    /** The values of the named trace once it holds the given number of points. */
    static List<Double> points(LutUpDownPanelNew panel, String name, int size) throws Exception {
        // Only a trace with the wanted name is waited for, up to 10 s and until it holds size
        // points; its values are then returned even if fewer arrived. null means no trace of that
        // name.
        for (ITrace2D trace : find(panel, Chart2D.class).getTraces()) {
            for (int i = 0; i < 100 && name.equals(trace.getName()) && trace.getSize() < size; i++) {
                Thread.sleep(100);
            }
            if (name.equals(trace.getName())) {
                List<Double> values = new ArrayList<>();
                trace.iterator().forEachRemaining(point -> values.add(point.getY()));
                return values;
            }
        }
        return null;
    }
}
