package wellerix.frames;

import com.j3d.generics.utils.MapUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.InternalFrameEvent;

import wellerix.basics.TB2FrameDefinition;

import zennotra.tb2gui.components.FlexMenuBar;
import zennotra.tb2gui.components.FlexMenuBarDefault;
import zennotra.tb2gui.panels.color.TabbedColorPanel;

/**
 * A Frame for displaying the color panel.
 */
public class ColorTB2Frame extends SIPInternalFrame {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 6695643135456891857L;
    /**
     * The define TYPE, use by this frame for fast lookup of frame types .
     */
    public static final String TYPE = "color";
    /**
     * The DEFAULT WIDTH of the frame.
     */
    public static final int DEFAULT_WIDTH = 950;
    /**
     * The DEFAULT HEIGHT of the frame.
     */
    public static final int DEFAULT_HEIGHT = 560;
    /**
     * The key of the selected color tab.
     */
    public static final String TAB_KEY = "colortab";
    /**
     * The default selected color tab.
     */
    public static final String TAB_DEFAULT = "0";
    /**
     * The TabbedColorPanel held for local handling.
     */
    private TabbedColorPanel tp;

    /**
     * Construct a color control frame.
     * 
     * @param def The source for this frame.
     */
    public ColorTB2Frame(TB2FrameDefinition def) {

        super(def);
    }

    @Override
    protected void initComponents() {

        setContentPane(createContentPane());

    }

    protected JScrollPane createContentPane() {
        JScrollPane tmp = new JScrollPane();

        // Any failure while building the panel is only printed, and the scroll pane is returned
        // empty; updateSaveInfo and quitSubclass expect a TabbedColorPanel in the viewport.
        try {
            tp = new TabbedColorPanel(su, false);
            // Restores the last selected tab from the window defaults, with tab 0 as the fallback.
            tp.setSelectedColorTab(MapUtils.failSafeLoadInteger(sipInfo.windefaults, TAB_KEY, Integer.parseInt(TAB_DEFAULT)));
            tmp.setViewportView(tp);

        } catch (Throwable e) {
            System.err.println("error");
            e.printStackTrace();
        }

        return tmp;
    }

    /**
     * Creates the menu bar of this frame.
     * 
     * @return a simple menuBar
     */
    @Override
    protected FlexMenuBar createMenuBar() {

        final FlexMenuBar menuBar = new FlexMenuBarDefault<>(su.getCodebase(), 2);
        menuBar.addPropertyChangeListener(
            new PropertyChangeListener() {

                @Override
                public void propertyChange(final PropertyChangeEvent evt) {

                    handlePropertyChanges(evt);
                }
            });


        // and if possible a toolbar
        JToolBar toolbar = menuBar.getToolBar();

        if (toolbar != null) {
            menuBar.add(toolbar);
        }

        return menuBar;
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

        TabbedColorPanel panel = (TabbedColorPanel) ((JScrollPane) getContentPane()).getViewport().getView();

        // Stores the selected tab under TAB_KEY as a string, so the next createContentPane can
        // restore it.
        sipInfo.windefaults.put(TAB_KEY, Integer.toString(panel.getSelectedColorTab()));
    }

    @Override
    public String getFrameTypeName() {
        return "Color Control";
    }

    @Override
    protected void handlePropertyChanges(final PropertyChangeEvent evt) {

        if ( evt.getPropertyName().contains("open")) {
            fireOpenWindow(evt.getPropertyName(), "");
        } 
        
        if ( evt.getPropertyName().equalsIgnoreCase("exit")) {
            // Handles "exit" by calling the first registered internal frame listener directly with
            // a synthetic CLOSED event; this throws when no listener is registered.
            this.getInternalFrameListeners()[0].internalFrameClosed(new InternalFrameEvent(this, InternalFrameEvent.INTERNAL_FRAME_CLOSED));
        }
    }

    @Override
    protected void quitSubclass() {

        // Errors while quitting the panel are ignored without a message.
        try {
            ((TabbedColorPanel) ((JScrollPane) 
                    getContentPane()).getViewport().getComponent(0)).quit();
            finalize();
        } catch (Throwable ex) {
        }


    }

    /**
     * Not used by this frame.
     * @param def The frame definition.
     */
    @Override
    public void applyConfiguration(TB2FrameDefinition def) {
        // Doesn't need it for the moment
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
