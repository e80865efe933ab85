/*
 * Internal frame that stacks logging chart panels in a vertical, scrolling column and sizes itself
 * to fit them. Construction picks a log directory, adds a reset-check panel in manufacturing mode,
 * then either rebuilds panels from the stored sipInfo.panels maps or adds one default panel built
 * from the supplied LoggingConfig. Property-change events from the menu bar and from every
 * LoggingPanel are routed to handlePropertyChanges, which opens windows, closes the frame, resizes
 * it, or removes a panel. The "newlog" toolbar button runs a config dialog and appends a panel
 * unless it was cancelled. updateSaveInfo writes each LoggingPanel's save info back into
 * sipInfo.panels.
 */
package wellerix.frames;

import com.j3d.generics.utils.MapUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileSystemView;

import wellerix.basics.LoggingConfig;
import wellerix.basics.TB2FrameDefinition;
import wellerix.panels.LoggingConfigDialog;
import wellerix.panels.LoggingPanel;
import wellerix.panels.ResetCheckPanel;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2gui.components.FlexMenuBar;
import zennotra.tb2gui.components.FlexMenuBarDefault;
import zennotra.tb2gui.components.IconButton;

public class LogTB2Frame extends SIPInternalFrame {

    public static final String TYPE = "datalog";
    public static final int DEFAULT_WIDTH = 400;
    public static final int DEFAULT_HEIGHT = 300;
    /**
     * Added to the summed preferred height of the content in setOptimalSize, together with the
     * width constant below for the widest component.
     */
    private static final int jInternalFrameHeight = 62;
    private static final int jInternalFrameWidth = 15;
    /**
     * Subtracted from the parent's size in setOptimalSize to cap the frame, so it stays this many
     * pixels smaller than the desktop in each direction.
     */
    private static final int desktopHeightMargin = 40;
    private static final int desktopWidthMargin = 40;

    private JPanel contentPanel;
    private File directory;
    private LoggingConfig lc;
    private JFrame parentForLogDialog;

    /**
     * Set by the dialog listener in createLogConfigPanel, read right after the dialog returns,
     * then reset to false for the next dialog.
     */
    boolean cancelPressed = false;

    /**
     * postInitializing must come after both assignments, because it reads lc and new panels
     * receive parentForLogDialog.
     */
    public LogTB2Frame(TB2FrameDefinition def, LoggingConfig lc, JFrame parent) throws MalformedURLException {
        super(def);
        this.lc = lc;
        this.parentForLogDialog = parent;
        postInitializing();
    }

    @Override
    protected void initComponents() {
        // content panel
        contentPanel = new JPanel();
        // A Y_AXIS BoxLayout stacks children top to bottom in the order they are added, and each
        // added panel is followed by vertical glue.
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        // layout: content pane
        setContentPane(createContentPane());
    }

    protected JScrollPane createContentPane() {
        JScrollPane tmp = new JScrollPane();
        tmp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        tmp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Scrolls 10 pixels per unit step instead of the default increment.
        tmp.getVerticalScrollBar().setUnitIncrement(10);
        tmp.setViewportView(contentPanel);
        return tmp;
    }

    @Override
    protected FlexMenuBar createMenuBar() {
        FlexMenuBar menuBar = new FlexMenuBarDefault<LogTB2Frame>(su.getCodebase(), 1);
        menuBar.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Menu bar events share the same handler as the logging panels' events.
                handlePropertyChanges(evt);
            }
        });

        // button for adding log panels
        JButton newlog = new IconButton("/tsx/gui/icons/list-add.png");
        // actionPerformed matches this command case-insensitively to open the new-log dialog.
        newlog.setActionCommand("newlog");
        newlog.addActionListener(this);
        newlog.setToolTipText("Open new chart");
        JToolBar panelBar = new JToolBar();
        panelBar.setFloatable(false);
        panelBar.setRollover(true);
        panelBar.add(newlog);
        menuBar.add(panelBar);

        // looks and finishes
        JToolBar toolbar = menuBar.getToolBar();
        // The default toolbar is appended only when the menu bar supplies one.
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

    //  Saveable
    @Override
    public void updateSaveInfo() {
        // add log panels info
        sipInfo.panels.clear();
        // Only LoggingPanel children are saved; the reset-check panel and the glue are skipped, so
        // the reset panel comes back from manufacturing mode rather than from saved info.
        for (Component c : contentPanel.getComponents()) {
            if (c instanceof LoggingPanel) {
                // log panels
                sipInfo.panels.add(((LoggingPanel) c).getLogSaveInfo());
            }
        }
    }

    @Override
    public String getFrameTypeName() {
        return "Data Log";
    }

    /**
     * Property names are matched by substring, so any name containing "open" is forwarded to
     * fireOpenWindow. Only the resize and closePanel checks are exclusive of each other, and the
     * other checks run independently.
     */
    @Override
    protected void handlePropertyChanges(PropertyChangeEvent evt) {
        // call open menu
        if (evt.getPropertyName().contains("open")) {
            fireOpenWindow(evt.getPropertyName(), "");
        }
        // close window
        if (evt.getPropertyName().equalsIgnoreCase("exit")) {
            // Notifies the first registered internal-frame listener directly with a CLOSED event
            // instead of going through the normal close sequence.
            getInternalFrameListeners()[0].internalFrameClosed(new InternalFrameEvent(this, javax.swing.event.InternalFrameEvent.INTERNAL_FRAME_CLOSED));
        }
        // resize (in case of adding new chart)
        if (evt.getPropertyName().contains("resizeContentPanel")) {
            // A closePanel event is acted on only when its old value is the LoggingPanel to
            // remove.
            setOptimalSize();
        } else if (evt.getPropertyName().contains("closePanel") && evt.getOldValue() instanceof LoggingPanel) {
            // find and destroy log panel
            LoggingPanel lp = (LoggingPanel) evt.getOldValue();
            // The panel is told to quit before it is removed and the layout is revalidated, and
            // the frame is then resized to the remaining content.
            lp.quit();
            contentPanel.remove(lp);
            contentPanel.validate();
            // apply settings to parent
            setOptimalSize();
        }
    }

    @Override
    public void quitSubclass() {
        // destroy children
        Component[] co = contentPanel.getComponents();
        // Each LoggingPanel child is told to quit. Other children need no shutdown.
        for (Component c : co) {
            if (c instanceof LoggingPanel) {
                LoggingPanel lp = (LoggingPanel) c;
                lp.quit();
                lp = null;
            }
        }
        try {
            finalize();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * No definition-driven settings are applied to this frame type.
     */
    @Override
    public void applyConfiguration(TB2FrameDefinition def) {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equalsIgnoreCase("newlog")) {
            createLogConfigPanel();
        } else if (ae.getActionCommand().startsWith("preset")) {
            try {
                // load preset into the StateUpdate
                su.setParam("pln", Integer.decode(ae.getActionCommand().substring(6)));
                su.setParam("ldp", 1);
            } catch (NumberFormatException nfe) {
                System.err.println("Number Format Exception: " + ae.getActionCommand());
            }
        }
    }

    /**
     * Logs go to lc.logFileName only when saving is on and the name is non-empty. Otherwise the
     * directory is the file system view's home directory.
     */
    private void postInitializing() {
        // set home directory for logging
        if (lc.saveToFile && lc.logFileName != null && !lc.logFileName.isEmpty()) {
            directory = new File(lc.logFileName);
        } else {
            directory = FileSystemView.getFileSystemView().getHomeDirectory();
        }

        // always add reset check panel to contentPanel in manufacturingMode
        if (GlobalSettings.isManufacturingMode()) {
            // Added before any log panel, so it sits at the top of the column.
            addResetCheckPanel();
        }

        // if panels found try to build them
        if (!sipInfo.panels.isEmpty()) {
            // Saved panel maps take priority, and the supplied lc is used only when none are
            // stored.
            addLayoutLoadedPanels();
        } else {
            // add new default chart
            lc.logFilesInUse = sipInfo.logfilesInUse;
            addNewLogPanel(lc, false);
        }

        // negative x means this window is new and size should be set to optimal value
        if (Integer.decode(sipInfo.windefaults.get("x")) < 0) {
            setOptimalSize();
        }
    }

    /**
     * Builds a fresh LoggingConfig per saved map, with defaults for missing keys: file "", refresh
     * 1.0, save, stopped and hidden false. A file name ending in ".xml" selects the XML log type,
     * and appendInFile is forced true for every restored panel.
     */
    private void addLayoutLoadedPanels() {
        for (HashMap<String, String> log : sipInfo.panels) {
            LoggingConfig lcTmp = new LoggingConfig();
            lcTmp.logFilesInUse = sipInfo.logfilesInUse;
            lcTmp.logFileTypeXML = MapUtils.failSafeLoadString(log, "file", "").endsWith(".xml");
            lcTmp.logFileName = MapUtils.failSafeLoadString(log, "file", "");
            lcTmp.selectLoggers(log.get("loggers")); // not fail safe
            lcTmp.refreshrate = MapUtils.failSafeLoadDouble(log, "refresh", 1.0);
            lcTmp.saveToFile = MapUtils.failSafeLoadBoolean(log, "save", false);
            lcTmp.stopped = MapUtils.failSafeLoadBoolean(log, "stopped", false);
            lcTmp.appendInFile = true; // assuming old log file
            // flag
            boolean hidden = MapUtils.failSafeLoadBoolean(log, "hidden", false);
            // add chart
            addNewLogPanel(lcTmp, hidden);
        }
    }

    /**
     * Sizes the frame from the children's preferred sizes. Example: two children at 380x200 and
     * 350x150 give 380+15 = 395 wide and 350+62 = 412 high. Inside a 1024x768 parent the caps are
     * 984 and 728. A 300-wide frame becomes 395x412. The first call after the saved window
     * defaults are loaded only clears that flag, so the loaded size is kept once.
     */
    private void setOptimalSize() {
        // this should be called when all charts already recreated with all hiding etc...
        // it calculates width and height of this frame based on scollPane size
        if (winDefaultLoaded) {
            winDefaultLoaded = false;
            return; // after loading defaults avoid again loading of frame size
        }
        // based on maximization and minimization
        if (isMaximum()) {
            return;
        }
        if (isIcon()) {
            return;
        }

        // this frame current width and height
        int widthTmp = getWidth();
        int heightTmp = getHeight();

        Container p = getParent(); // looking for parent to console
        int desktopHeight, desktopWidth;
        // Before the frame has a parent, a fixed 984x728 area is used as the cap.
        if (p == null) {
            desktopHeight = 728;
            desktopWidth = 984;
        } else {
            desktopHeight = p.getHeight() - desktopHeightMargin;
            desktopWidth = p.getWidth() - desktopWidthMargin;
        }

        // our size
        int maxWidth = 0;
        int sumHeight = 0;
        // comp size
        for (Component c : contentPanel.getComponents()) {
            Dimension d = c.getPreferredSize();
            if (d.width > maxWidth) {
                maxWidth = d.width;
            }
            sumHeight += d.height;
        }
        // width and height
        maxWidth += jInternalFrameWidth;
        sumHeight += jInternalFrameHeight;
        // compare
        if (maxWidth > widthTmp) {
            if (maxWidth < desktopWidth) {
                widthTmp = maxWidth;
            } else {
                widthTmp = desktopWidth;
            }
        }

        // compare height
        if (sumHeight < desktopHeight) {
            heightTmp = sumHeight;
        } else {
            heightTmp = desktopHeight;
        }
        // set if needed
        setSize(widthTmp, heightTmp);
    }

    /**
     * Each click gets its own new LoggingConfig sharing the frame's logfilesInUse. cancelPressed
     * is read right after setVisible returns, so the listener must already have fired by then.
     */
    private void createLogConfigPanel() {
        LoggingConfig lcNew = new LoggingConfig();
        lcNew.logFilesInUse = sipInfo.logfilesInUse;
        // set configuration
        final LoggingConfigDialog logConfigDialog = new LoggingConfigDialog(parentForLogDialog, true);
        logConfigDialog.setConfiguration(lcNew);
        // properties change listener
        logConfigDialog.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                if (pce.getPropertyName().equalsIgnoreCase("cancel")) {
                    cancelPressed = true;
                }
            }
        });
        logConfigDialog.setVisible(true);
        if (!cancelPressed) {
            addNewLogPanel(lcNew, false);
        }
        // Cleared so that a cancel does not suppress the next dialog's panel.
        cancelPressed = false;
    }

    /**
     * setStateUpdate hands the panel the frame's su. Glue follows it, as with log panels, and the
     * frame is resized right away.
     */
    private void addResetCheckPanel() {
        ResetCheckPanel panel = new ResetCheckPanel();
        panel.setStateUpdate(su);
        contentPanel.add(panel);
        // separator
        contentPanel.add(Box.createVerticalGlue());
        // follow the gui changes
        setOptimalSize();
        validate();
    }

    /**
     * Overwrites devicename on the config passed in, so the caller's object is changed. The
     * listener forwards resize and closePanel events from the panel to handlePropertyChanges,
     * which is how a panel can remove itself.
     */
    private void addNewLogPanel(LoggingConfig lc, boolean hidden) {
        lc.devicename = getSIPName();
        final LoggingPanel logPanel = new LoggingPanel();
        logPanel.setStateUpdate(su);
        logPanel.setConfiguration(lc, parentForLogDialog);
        logPanel.setChartHidden(hidden);
        logPanel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                handlePropertyChanges(pce);
            }
        });
        contentPanel.add(logPanel);
        // separator
        contentPanel.add(Box.createVerticalGlue());
        // follow the gui changes
        setOptimalSize();
        validate();
    }
}
