package wellerix.frames;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import sip.setup.DeviceSetupMainPanel;

import wellerix.basics.TB2FrameDefinition;

import zennotra.tb2basics.WindowTypes;
import zennotra.tb2gui.components.FlexMenuBar;

/**
 * An internal frame to manage the communication interface for a device.
 */
public abstract class DeviceSetupInternalFrame extends SIPInternalFrame {

    /**
     * The DEFAULT WIDTH of the frame.
     */
    public static final int DEFAULT_WIDTH = 800;
    /**
     * The DEFAULT HEIGHT of the frame.
     */
    public static final int DEFAULT_HEIGHT = 600;
    /**
     * Main panel of this frame.
     */
    private DeviceSetupMainPanel panel;

    /**
     * Construct a device setup frame.
     * 
     * @param def The source for this frame.
     */
    public DeviceSetupInternalFrame(TB2FrameDefinition def) {

        super(def);
        // Closing runs the listener below, which quits the panel before the frame is disposed.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        this.addInternalFrameListener(new InternalFrameAdapter() {

            @Override
            public void internalFrameClosing(final InternalFrameEvent e) {
                if (panel != null) {
                    panel.quit();
                }
                dispose();
            }
        });
        
        // panel is set during super(def), through initComponents; it stays null if
        // createSetupPanel returned null or threw, and then there is nothing to connect.
        if (panel != null) {
            panel.connect();
        }
    }

    @Override
    protected void initComponents() {
        setContentPane(createContentPane());
    } 
    
    protected abstract DeviceSetupMainPanel createSetupPanel();
    
    /**
     * Errors from createSetupPanel are printed and null is returned, which leaves the frame with a
     * null content pane.
     */
    protected DeviceSetupMainPanel createContentPane() {
        try {
            panel = createSetupPanel();
        } catch (Throwable e) {
            System.err.println("error");
            e.printStackTrace();
        }

        return panel;
    }

    @Override
    protected FlexMenuBar createMenuBar() {
        // This frame has no menu bar.
        return null;
    }

    @Override
    public int getDefaultHeight() {
        return DEFAULT_HEIGHT;
    }

    @Override
    public int getDefaultWidth() {
        return DEFAULT_WIDTH;
    }

    @Override
    public void updateSaveInfo() {
    }

    @Override
    public String getFrameTypeName() {
        // The display name is looked up from the window type that matches getType().
        return WindowTypes.WindowType.getWindowTypeForType(getType()).name;
    }

    @Override
    protected void handlePropertyChanges(final PropertyChangeEvent evt) {
        if (evt.getPropertyName().contains("open")) {
            fireOpenWindow(evt.getPropertyName(), "");
        }
    }

    @Override
    protected void quitSubclass() {
    }

    /**
     * Not used by this frame.
     * @param def The frame definition.
     */
    @Override
    public void applyConfiguration(TB2FrameDefinition def) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Setup frame for a SIP device.
     */
    public static class SipSetup extends DeviceSetupInternalFrame {
        public SipSetup(TB2FrameDefinition def) {
            super(def);
        }

        @Override
        public String getType() {
            return WindowTypes.WindowType.devicesetup.name();
        }

        @Override
        protected DeviceSetupMainPanel createSetupPanel() {
            try {
                return new DeviceSetupMainPanel(getSip());
            } catch (IOException ex) {
                // An IOException is passed on to createContentPane, which reports it and leaves
                // the panel null.
                throw new UncheckedIOException(ex);
            }
        }
    }
}
