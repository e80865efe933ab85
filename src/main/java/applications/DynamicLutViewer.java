package applications;

import com.j3d.comm.betty.browser.BettyBrowser;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;

import zennotra.tb2gui.panels.DynamicLutPanel;

/**
 * Window around a {@link DynamicLutPanel}; the title names the shown device. Closing the window
 * disconnects from the device.
 */
public class DynamicLutViewer extends JFrame {

    /**
     * The plain title; the device listener below appends the device to it or falls back to it.
     */
    private static final String TITLE = "Dynamic Lut Viewer";

    private final DynamicLutPanel panel = new DynamicLutPanel();

    private DynamicLutViewer() {
        setTitle(TITLE);
        getContentPane().add(panel, BorderLayout.CENTER);
        panel.addPropertyChangeListener(DynamicLutPanel.PROP_DEVICE, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String device = (String) evt.getNewValue();
                // A null or empty device name resets the title to the plain text, for example
                // after the window is closed.
                setTitle(device == null || device.isEmpty() ? TITLE : TITLE + " - " + device);
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Setting the device to null is how this window disconnects before it closes.
                panel.setDevice(null);
            }
        });
    }

    /**
     * Creates and shows a viewer.
     *
     * @param bb browser that lists the devices to choose from
     * @param device address of the device to connect to at once; empty for none
     * @return the shown viewer
     */
    public static DynamicLutViewer create(BettyBrowser bb, String device) {
        DynamicLutViewer viewer = new DynamicLutViewer();
        viewer.panel.setBettyBrowser(bb);
        if (device != null && !device.isEmpty()) {
            // The title listener is already registered by the constructor, so the chosen device
            // also reaches the title.
            viewer.panel.setDevice(device);
        }
        viewer.pack();
        viewer.setLocationByPlatform(true);
        viewer.setVisible(true);
        return viewer;
    }
}
