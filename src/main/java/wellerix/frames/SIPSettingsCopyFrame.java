/*
 * Internal frame that hosts a SettingsCopyPanel and takes part in layout storage: it applies
 * stored window size and state, writes nothing back, and passes a BettyBrowser on to the panel.
 */
package wellerix.frames;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.MapUtils;

import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

import wellerix.basics.TB2FrameDefinition;
import wellerix.basics.TFlexCCLayoutStorableFrame;
import wellerix.panels.SettingsCopyPanel;

public class SIPSettingsCopyFrame extends JInternalFrame implements TFlexCCLayoutStorableFrame
{
    public static final String TYPE = "settingscopy";
    private static final int DEFAULT_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 500;

    private SettingsCopyPanel mainPanel;

    public SIPSettingsCopyFrame()
    {
        super("Settings Copy", true, true, true, true);
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setFrameIcon(new ImageIcon(getClass().getResource("/wellerix/icons/copy.png")));
        mainPanel = new SettingsCopyPanel();
        setContentPane(mainPanel);
    }

    @Override
    public void applyLayoutConfiguration(TB2FrameDefinition def)
    {
        try
        {
            // The reads assume windefaults holds Boolean values under these keys; a String value
            // causes a ClassCastException.
            boolean maximized = MapUtils.failSafeLoad(def.windefaults, "maximized", false);
            boolean iconified = MapUtils.failSafeLoad(def.windefaults, "minimized", false);

            // When maximized, the stored width and height are not applied; the iconified state is
            // applied either way, after sizing.
            if (!maximized)
            {
                int w = MapUtils.failSafeLoad(def.windefaults, "w", DEFAULT_WIDTH);
                int h = MapUtils.failSafeLoad(def.windefaults, "h", DEFAULT_HEIGHT);
                setSize(w, h);
            }
            else
            {
                setMaximum(maximized);
            }

            setIcon(iconified);
        }
        catch (PropertyVetoException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing is written to the definition, so a saved layout keeps whatever values it already
     * held.
     */
    @Override
    public void updateLayoutSaveInfo(TB2FrameDefinition def)
    {
        // do nothing...
    }

    @Override
    public String getType()
    {
        // Returns the TYPE constant that identifies this kind of frame.
        return SIPSettingsCopyFrame.TYPE;
    }

    public void setBrowser(BettyBrowser bb)
    {
        // mainPanel is set in the constructor, so the call is forwarded directly.
        mainPanel.setBrowser(bb);
    }
}
