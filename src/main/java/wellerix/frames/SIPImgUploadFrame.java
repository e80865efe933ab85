/*
 * Internal frame that wraps one ImgUploadPanel, passing an optional BettyBrowser and BettyHistory
 * straight to it. As a drag-and-drop glass pane parent, it installs and shows a DragDropGlassPane
 * on request. Layout restore reads size, maximized and minimized state from def.windefaults and
 * feeds each stored panel map to the panel. Layout save collects getLayoutSaveInfo from each
 * storable content component.
 */
package wellerix.frames;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.MapUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.WindowConstants;

import wellerix.basics.TB2FrameDefinition;
import wellerix.basics.TFlexCCLayoutStorableFrame;
import wellerix.basics.TFlexCCLayoutStorablePanel;
import wellerix.panels.ImgUploadPanel;

import zennotra.tb2basics.BettyHistory;
import zennotra.tb2basics.DragDropGlassPaneCapableParent;
import zennotra.tb2gui.components.DragDropGlassPane;

public class SIPImgUploadFrame extends JInternalFrame implements DragDropGlassPaneCapableParent, TFlexCCLayoutStorableFrame {

    public static final String TYPE = "imgupload";

    private static final int DEFAULT_WIDTH = 800;
    private static final int DEFAULT_HEIGHT = 400;

    private ImgUploadPanel mainPanel;

    public SIPImgUploadFrame() {
        // Leaves the panel without a browser or history, which the setters can supply later.
        this(null, null);
    }

    public SIPImgUploadFrame(BettyBrowser bettyBrowser, BettyHistory history) {
        super("Image Upload", true, true, true, true);
        setFrameIcon(new ImageIcon(getClass().getResource("/wellerix/icons/imgUpload2.png")));
        // Must run before the panel is used on the next line, because it creates mainPanel.
        initComponents();
        mainPanel.setDragDropGlassPaneParent(this, getContentPane());
        if (bettyBrowser != null) {
            mainPanel.setBrowser(bettyBrowser);
        }
        if (history != null) {
            mainPanel.setHistory(history);
        }
        // Overrides the size computed by pack in initComponents.
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        // The close operation is switched to DISPOSE_ON_CLOSE right after the frame becomes
        // visible.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setVisible(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    private void initComponents() {
        mainPanel = new ImgUploadPanel();
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        pack();
    }

    public void setBrowser(BettyBrowser bb) {
        mainPanel.setBrowser(bb);
    }

    public void setHistory(BettyHistory history) {
        mainPanel.setHistory(history);
    }

    public void setIP(String ip) {
        mainPanel.setIP(ip);
    }

    //  DND glass pane support
    @Override
    public void setDragDropGlassPane(DragDropGlassPane glassPane) {
        setGlassPane(glassPane);
        getGlassPane().setVisible(true);
    }

    @Override
    public DragDropGlassPane getDragDropGlassPane() {
        // Returns null when the installed glass pane is of any other type.
        if (getGlassPane() != null && getGlassPane() instanceof DragDropGlassPane) {
            return (DragDropGlassPane) getGlassPane();
        }
        return null;
    }

    @Override
    public void applyLayoutConfiguration(TB2FrameDefinition def) {
        // for not save able properties windefaults hash map is used
        try {
            // These reads expect Boolean and Integer values in windefaults; a stored String would
            // cause a ClassCastException, which is not caught here.
            boolean maximized = MapUtils.failSafeLoad(def.windefaults, "maximized", false);
            boolean iconified = MapUtils.failSafeLoad(def.windefaults, "minimized", false);
            // A maximized frame ignores the stored w and h. Otherwise missing keys fall back to
            // 800x400.
            if (!maximized) {
                int w = MapUtils.failSafeLoad(def.windefaults, "w", DEFAULT_WIDTH);
                int h = MapUtils.failSafeLoad(def.windefaults, "h", DEFAULT_HEIGHT);
                setSize(w, h);
            } else {
                setMaximum(maximized);
            }
            // Applied after sizing. A veto is printed and restoring continues with the panel maps.
            setIcon(iconified);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        // apply stored panel info
        for (HashMap<String, String> panel : def.panels) {
            // Panel maps are applied only when the stored frame type is "imgupload", and each
            // matching map goes to the single mainPanel.
            if (def.windefaults.get("type").equalsIgnoreCase(TYPE)) {
                mainPanel.applyLayoutSaveInfo(panel);
            }
        }
    }

    @Override
    public void updateLayoutSaveInfo(TB2FrameDefinition def) {
        // Cleared first, so repeated saves replace the panel list instead of appending to it.
        def.panels.clear();
        // just accept to the definition what we have
        for (Component c : getContentPane().getComponents()) {
            if (c instanceof TFlexCCLayoutStorablePanel) {
                def.panels.add(((TFlexCCLayoutStorablePanel) c).getLayoutSaveInfo());
            }
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
