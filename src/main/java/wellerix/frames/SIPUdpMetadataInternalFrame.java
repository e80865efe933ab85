/*
 * An internal frame that shows one UdpMetadataPanel and passes browser access, IP selection,
 * connection state and quit on to that panel. For layout persistence, applyLayoutConfiguration
 * reads size, maximized and minimized state from a definition's windefaults and feeds its stored
 * panel maps to the panel. updateLayoutSaveInfo rebuilds the definition's panel list from the
 * storable components in the content pane. actionPerformed and update only print a message.
 */
package wellerix.frames;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.MapUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

import wellerix.basics.TB2FrameDefinition;
import wellerix.basics.TFlexCCLayoutStorableFrame;
import wellerix.basics.TFlexCCLayoutStorablePanel;
import wellerix.panels.UdpMetadataPanel;

import zennotra.tb2basics.BettyHistory;

/**
 * SIPUdpMetadataInternalFrame displays a frame with the UDP metadata of the available IP's.
 *
 */
public class SIPUdpMetadataInternalFrame
    extends JInternalFrame
    implements ActionListener, Observer, TFlexCCLayoutStorableFrame
{
    public static final String TYPE = "updmeta";
    private static final int DEFAULT_WIDTH  = 800;
    private static final int DEFAULT_HEIGHT = 250;
    /**
     * Created in initComponents during construction; every delegating method below dereferences it
     * without a null check.
     */
    private UdpMetadataPanel udpMetadataPanel = null;

    public SIPUdpMetadataInternalFrame()
    {
        // Passes a null browser and history to the panel; setBettyBrowser can supply the browser
        // later.
        this(null, null);
    }

    public SIPUdpMetadataInternalFrame(BettyBrowser bettyBrowser, BettyHistory history)
    {
        // Title, then the resizable, closable, maximizable and iconifiable flags.
        super("UDP Metadata", true, true, true, true);
        setFrameIcon(new ImageIcon(this.getClass().getResource("/wellerix/icons/metaData.png")));
        initComponents(bettyBrowser, history);
    }

    private void initComponents(BettyBrowser bettyBrowser, BettyHistory history)
    {
        udpMetadataPanel = new UdpMetadataPanel(bettyBrowser, history);
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setVisible(true);
        // DISPOSE_ON_CLOSE is the operation left in effect, so closing the frame disposes it.
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        getContentPane().add(udpMetadataPanel, BorderLayout.CENTER);
    }

    public void quit()
    {
        udpMetadataPanel.quit();
    }

    public BettyBrowser getBettyBrowser()
    {
        return udpMetadataPanel.getBrowser();
    }

    public void setBettyBrowser(BettyBrowser bettyBrowser)
    {
        udpMetadataPanel.setBrowser(bettyBrowser);
    }

    public void setInitialIP(String ip)
    {
        udpMetadataPanel.selectIP(ip);
    }

    public void actionPerformed(ActionEvent e)
    {
        System.out.println("SIPUdpMetadataInternalFrame::actionPerformed - Not supported yet.");
    }

    public void update(Observable o, Object arg)
    {
        System.out.println("SIPUdpMetadataInternalFrame::update - Not supported yet.");
    }

    public void applyLayoutConfiguration(TB2FrameDefinition def)
    {
        try
        {
            boolean maximized = MapUtils.failSafeLoad(def.windefaults, "maximized", false);
            boolean iconified = MapUtils.failSafeLoad(def.windefaults, "minimized", false);
            // The stored width and height are applied only when not maximized; missing values give
            // the 800 by 250 defaults. A maximized frame skips setSize.
            if (!maximized)
            {
                int w = MapUtils.failSafeLoad(def.windefaults, "w", SIPUdpMetadataInternalFrame.DEFAULT_WIDTH);
                int h = MapUtils.failSafeLoad(def.windefaults, "h", SIPUdpMetadataInternalFrame.DEFAULT_HEIGHT);
                setSize(w, h);
            }
            else
            {
                setMaximum(maximized);
            }
            // Iconified state is applied in both cases. A veto is printed, and the stored panel
            // maps below are still applied.
            setIcon(iconified);
        }
        catch (PropertyVetoException ex)
        {
            ex.printStackTrace();
        }
        // Every stored panel map is applied to the same single panel, and only when the
        // definition's type equals TYPE, ignoring case.
        for (HashMap<String, String> panel : def.panels)
        {
            if (def.windefaults.get("type").equalsIgnoreCase(SIPUdpMetadataInternalFrame.TYPE))
            {
                udpMetadataPanel.applyLayoutSaveInfo(panel);
            }
        }
    }

    public void updateLayoutSaveInfo(TB2FrameDefinition def)
    {
        // Cleared first so repeated saves do not pile up duplicate panel entries.
        def.panels.clear();
        for (Component c : getContentPane().getComponents())
        {
            if (c instanceof TFlexCCLayoutStorablePanel)
            {
                def.panels.add(((TFlexCCLayoutStorablePanel) c).getLayoutSaveInfo());
            }
        }
    }

    public String getType()
    {
        return TYPE;
    }

    public String getSelectedIP()
    {
        return udpMetadataPanel.getSelectedIP();
    }

    public boolean isConnected()
    {
        return udpMetadataPanel.getConnState() == 2;
    }
}
