package tsx.intelleCal.gui.window;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.Gui;
import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.components.ComponentTitledBorder;
import com.j3d.gui.image.Bicon;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.interfaces.RemoteAction;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.data.IntelleCalMenuHandler;
import tsx.intelleCal.gui.components.defs.Colors;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupPanel;
import tsx.intelleCal.gui.components.state.IntelleCalAnalysisStatus;
import tsx.intelleCal.gui.components.state.IntelleCalCalibControls;
import tsx.intelleCal.gui.components.state.IntelleCalCalibProgress;
import tsx.intelleCal.gui.components.state.IntelleCalStateMessage;
import tsx.intelleCal.gui.helpers.BinaryClientLoader;
import tsx.intelleCal.gui.helpers.ConfigureLutReadyPanel;
import tsx.intelleCal.gui.helpers.IntelleCalSetupStateHandler;
import tsx.intelleCal.gui.helpers.IntelleCalStatusBar;
import tsx.intelleCal.gui.helpers.LutFileReadySelection;
import tsx.utility.LutFileInfo;
import tsx.utility.RigCtrlPresetStorage;

/**
 * The main GUI to control the iCal PC.
 */
public abstract class IntelleCalContentPane<W extends RemoteAction> extends javax.swing.JPanel implements Shutdown,
        PropertyChangeListener {

    public static enum GuiMode {
        ViewerMode, ControlMode;
    }
    /** Default window size, control mode. */
    private static final Dimension sizeOperator = new Dimension(560, 780);
    /** Default window size, when viewing (only). */
    private static final Dimension sizeViewer = new Dimension(560, 290);
    /** Default window title, when viewing (only). */
    private static final String WinTitleViewer = "IntelleCal Control - <View progress>";
    /** Default window title, control mode. */
    private static final String WinTitleControl = "IntelleCal Control - <Engineer>";
    /** Default "grab control" button string. */
    public static final String GrabControl = "Grab Control";
    /** Default "grab control" button tooltip text. */
    private static final String GrabControlTtip = "<html>Try to gain control over IntelleCal<br>"
            + "(use with care)</html>";
    /** Default "release control" button string. */
    private static final String ReleaseControl = "Release Control";
    /** Default "release control" button tooltip text. */
    private static final String ReleaseControlTtip = "<html>Allow others to grab control</html>";
    /** Instance to load files to iCal via cmdport channel. */
    private volatile BinaryClientLoader binClientLoader;
    private volatile GuiMode guimode = GuiMode.ControlMode;
    /** Whether this panel is used as viewer of intellecal process, only. */
    private volatile boolean inOperatorMode = false;
    private final boolean openInViewerMode;
    /** Whether setup process is done and completely ready (also: graphically) */
    private boolean startupNotDone = true;
    /** File chooser for preset data. */
    private TFCCFileChooser jfc;
    /** Last position of the iCal control GUI, e.g. to restore after resize. */
    private Point leastPos;
    /** Last dimension of the iCal control GUI, e.g. to restore after resize. */
    private Dimension leastDim;
    /** Control for shutdown process. */
    private AtomicBoolean quitting = new AtomicBoolean(false);
    /** The hosting windows (frame) for this instance of the iCal GUI. */
    private IntelleCalWindow intelleCalWin;
    /** The menu bar for this instance of the iCal GUI. */
    private IntelleCalMenuBar bar;
    private IntelleCalSetupPanel setupPanel;
    private IntelleCalSetupStateHandler setupStateHandler;
    private Font defFont;
    private Font hoverFont;
    /** The ip-address:port information of the PC running iCal. */
    protected final AtomicReference<CmdPortDeviceInfo> cmdPortInfo = new AtomicReference<CmdPortDeviceInfo>();
    /** Reference to the instance that opened this iCal control GUI. */
    protected W callingParent = null;
    private IntelleCalAnalysisStatus analysisStatus;
    private JPanel backPanel;
    private JScrollPane backPanelScrollPane;
    private IntelleCalCalibControls calibControlPanel;
    private JPanel contentNorthPanel;
    private JButton grabReleasContolBtn;
    private IntelleCalStatusBar intelleCalStatusBar;
    private JLabel intellePcConnectionLabel;
    private IntelleCalStateMessage msgPanel;
    private JPanel northPanel;
    private IntelleCalCalibProgress progressPanel;
    private JPanel southPanel;

    /**
     * Create a new panel without any configuration. Only for visual editing by
     * GUI designer.
     */
    public IntelleCalContentPane() {
        // The designer constructor has no device info, so the event-dispatch wiring in
        // applyCmdPortDeviceInfo never runs for this instance.
        this.openInViewerMode = true;
        initComponents();
        init();
    }

    /**
     * Create a new panel to control the remote iCal PC reachable at the
     * command-port configured in the provided win object. Use this if not
     * embedding in another JPanel.
     *
     * @param callingParent {@link W} a reference of the calling instance -- can
     * be used as free object by this class, e.g. for data saving; handle as
     * read-only object
     * @param win {@link IntelleCalWindow} the host of this class (in the GUI),
     * as window object
     * @param openInViewerMode {@link boolean}
     */
    public IntelleCalContentPane(W callingParent, IntelleCalWindow win, boolean openInViewerMode) {
        this.openInViewerMode = openInViewerMode;
        this.callingParent = callingParent;
        initComponents();
        init();
        applyIntelleCalWin(win);
    }

    /**
     * Create a new panel to control the remote iCal PC reachable at the
     * command-port containerd in the cmdPortInfo instance. Use this if not
     * embedding in another JPanel.
     *
     * @param callingParent {@link W} a reference of the calling instance -- can
     * be used as free object by this class, e.g. for data saving; handle as
     * read-only object
     * @param cmdPortInfo {@link CmdPortDeviceInfo}
     * @param openInViewerMode {@link boolean}
     */
    public IntelleCalContentPane(W callingParent, CmdPortDeviceInfo cmdPortInfo, boolean openInViewerMode) {
        this.openInViewerMode = openInViewerMode;
        this.callingParent = callingParent;
        initComponents();
        // No window is given here, so applyIntelleCalWin creates one; init must come after
        // initComponents, whose fields it uses.
        applyIntelleCalWin(null);
        init();
        applyCmdPortDeviceInfo(cmdPortInfo);
    }

    /**
     * Create a new panel to control the remote iCal PC reachable at the
     * command-port containerd in the cmdPortInfo instance. Use this if
     * embedding in another JPanel.
     *
     * @param callingParent {@link W} a reference of the calling instance -- can
     * be used as free object by this class, e.g. for data saving; handle as
     * read-only object
     * @param cmdPortInfo {@link CmdPortDeviceInfo}
     * @param win {@link IntelleCalWindow} a win object to host the GUI (in a
     * Swing window)
     * @param openInViewerMode {@link boolean}
     */
    public IntelleCalContentPane(W callingParent, CmdPortDeviceInfo cmdPortInfo, IntelleCalWindow win,
            boolean openInViewerMode) {
        this.openInViewerMode = openInViewerMode;
        this.callingParent = callingParent;
        initComponents();
        applyIntelleCalWin(win);
        init();
        applyCmdPortDeviceInfo(cmdPortInfo);
    }

    /**
     * Init the iCal control panel.
     */
    private void init() {
        // hide debug bar if not in dev mode -- useful for release mode
        if (!GlobalSettings.isDeveloperMode()) {
            // Outside developer mode the status bar is hidden and never linked to the sub-panels.
            intelleCalStatusBar.setVisible(false);
        }
        // init file chooser (opener component for Preset-data)
        initFileChooser();
        // formatting
        initCompTitledBorder((ComponentTitledBorder) southPanel.getBorder());
        // create all required instances
        createSetupStateHandler();
        // The setup panel is created here but only added to the layout once a device info is
        // applied.
        createSetupPanel();
    }

    /**
     * Create a JFrame where name and window layout is adapted like for (in)
     * IntelleCal Control.
     *
     * @return {@link IntelleCalWindow}
     */
    private IntelleCalWindow initIntelleCalWindow() {
        intelleCalWin = new IntelleCalWindow();
        return intelleCalWin;
    }

    /**
     * Styles the clickable border title of the process-info panel: it is one point smaller than
     * its base font and turns bold while the mouse is over it.
     */
    private void initCompTitledBorder(ComponentTitledBorder border) {
        border.setBorderColor(Colors.DefaultBorderColor);
        border.setTextColor(Colors.DefaultBorderTextColor);
        final JComponent setupPanelBorderComp = border.getTitleComponent();
        initFont(setupPanelBorderComp);
        setupPanelBorderComp.setFont(defFont);
        setupPanelBorderComp.setForeground(Colors.DefaultBorderTextColor);
        setupPanelBorderComp.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                setupPanelBorderComp.setFont(hoverFont);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setupPanelBorderComp.setFont(defFont);
            }

        });
    }

    // ------------------------------------------------------------------------
    // --- methods to interface with instance of the hosting parent class -----
    // ------------------------------------------------------------------------
    protected abstract void doRemoteAction(LutFileInfo[] luts, LutFileReadySelection selection);

    protected abstract ConfigureLutReadyPanel configureLutReadyOptions(ConfigureLutReadyPanel panel);

    /**
     * Prepare and add the icon to the iCal-GUI window.
     */
    private void updateIntelleCalWin() {
        if (intelleCalWin != null) {
            intelleCalWin.setTitle(WinTitleViewer);
            intelleCalWin.setIconImage(Bicon.Window_IntelleCal.getIcon().getImage());
        }
    }

    /**
     * true gives the viewer layout (setup hidden, menus disabled, "Grab Control" button); false
     * gives the control layout. doResize also changes the window height to suit the mode.
     */
    private void applyInOperatorMode(boolean inOperatorMode, boolean doResize) {
        enableMenuBar(inOperatorMode);
        if (inOperatorMode) {

            // intelleCalWin must be set already; every constructor that gets a cmdPortInfo calls
            // applyIntelleCalWin first, which creates a window when none is given.
            intelleCalWin.setTitle(WinTitleViewer);
            grabReleasContolBtn.setText(GrabControl);
            grabReleasContolBtn.setToolTipText(GrabControlTtip);
            // hide setup-panel     -- only controlled by "grab control" btn
            setupPanel.setVisible(false);
            // move layout...
            southPanel.setVisible(false);
            // southPanel is taken out of SOUTH and put into CENTER, taking the place of the hidden
            // setup panel, so in viewer mode the status panels fill the window.
            backPanel.remove(southPanel);
            backPanel.add(southPanel, BorderLayout.CENTER);
            // add status panel
            southPanel.setVisible(true);
        } else {
            intelleCalWin.setTitle(WinTitleControl);
            grabReleasContolBtn.setText(ReleaseControl);
            grabReleasContolBtn.setToolTipText(ReleaseControlTtip);
            // move layout...
            southPanel.setVisible(false); // move it
            // The reverse of viewer mode: setupPanel goes back to CENTER and southPanel to SOUTH.
            // Removing southPanel first keeps it from holding two places in the BorderLayout.
            backPanel.remove(southPanel);
            backPanel.add(setupPanel, BorderLayout.CENTER);
            setupPanel.setVisible(true);
            backPanel.add(southPanel, BorderLayout.SOUTH);
            // "show" process-status panel
            southPanel.setVisible(true);
        }
        if (doResize) {
            resizeWindow(inOperatorMode, false);
        }
        this.validate();
    }

    /**
     * Toggle visibility of the setup-panel.
     *
     * @param inOperatorMode {@link boolean} if yes, GUI will hide setup panel
     * and move process panel into its place.
     */
    private void hideSetup(boolean inOperatorMode) {
        setupPanel.setVisible(!inOperatorMode);
    }

    /**
     * Disables the menubar items when in operator mode and enables them
     * otherwise.
     *
     * @param inOperatorMode {@link boolean}
     */
    private void enableMenuBar(boolean inOperatorMode) {
        // disable everything in the operator mode
        MenuElement[] menus = bar.getSubElements();
        for (int i = 0; i < menus.length; i++) {
            menus[i].getComponent().setEnabled(!inOperatorMode);
        }
    }

    /**
     * motorControlMode true picks the small viewer height (290) and false the operator height
     * (780). When init is false, the current size and position are saved first, and the saved
     * width is used, so the user's width survives a mode switch.
     */
    private void resizeWindow(boolean motorControlMode, boolean init) {
        if (!init) {
            // backup last -working- location and size (if there was any)
            leastDim = getPreferredSize();
            leastPos = intelleCalWin.getLocation();
        }
        // determine target setting
        Dimension dim = motorControlMode ? sizeViewer : sizeOperator;
        // config gui   -- zoom inwards/outwards
        if (leastDim != null) {
            // Only the height follows the mode. With a saved width of 700 in viewer mode the panel
            // becomes 700x290.
            dim = new Dimension(leastDim.width, dim.height);
        }
        // adapt gui components
        setPreferredSize(dim);
        // resize gui
        setSize(getPreferredSize());
        // The frame is made 20 px wider and 30 px taller than the panel to leave room for the
        // window decorations; for 560x780 the frame is 580x810.
        intelleCalWin.setSize(new Dimension((int) dim.getWidth() + 20, (int) dim.getHeight() + 30));
        // resize intellecal-window
        if (init) {
            // on load center on screen on startup
            Gui.centerOnScreen(intelleCalWin);
        } else {
            // on resize do not center; only center on, x, center -> keep screen arrange
            Gui.centerOnScreenY(null, intelleCalWin);
        }
        intelleCalWin.invalidate();
        intelleCalWin.validate();
    }

    private void applyIntelleCalWin(IntelleCalWindow win) {
        // The window is attached only once; later calls, including setIntelleCalWin, do nothing
        // while a window is attached, so a window cannot be swapped afterwards.
        if (intelleCalWin == null) {
            intelleCalWin = (win == null ? initIntelleCalWindow() : win);
            // show status bar     -- static if in dev mode
            if (GlobalSettings.isDeveloperMode()) {
                intelleCalStatusBar.setWindow(intelleCalWin);
            }
            IntelleCalMenuHandler.instance().addOpenWindow(this);
            intelleCalWin.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    quit();
                }

                @Override
                public void windowClosed(WindowEvent e) {
                    quit();
                }
            });
            // Sizes and centers the window for control mode before the content is added; init=true
            // skips saving a previous size, because there is none yet.
            resizeWindow(false, true);
            intelleCalWin.getContentPane().setLayout(new BorderLayout());
            intelleCalWin.getContentPane().add(this, BorderLayout.CENTER);
        }
    }

    private void sendCmd(CmdPortCmdType cmdType, String cmdKey, String value) {
        try {
            if (cmdPortInfo.get() != null) {
                if (cmdPortInfo.get().getICalHandler() != null) {
                    cmdPortInfo.get().getICalHandler().send(cmdType, cmdKey, value);
                }
            }
        } catch (UnsupportedCmdTypeException ex) {
            System.err.println("UnsupportedCmdTypeException in " + this.getClass().getSimpleName() + " for: "
                    + cmdType.cmd());
        }
    }

    private void createAndAddMenuBar(TeeBeeTwoDeviceDescriptor bdd) {
        bar = new IntelleCalMenuBar(bdd);
        bar.addPropertyChangeListener(this);
        intelleCalWin.setJMenuBar(bar);
    }

    private void applyCmdPortDeviceInfo(CmdPortDeviceInfo info) {
        if (info != null) {
            // Only the first call finds the slot empty; a later call quits the previous device
            // info before installing the new one, so its connection is not left running beside the
            // new one.
            if (!cmdPortInfo.compareAndSet(null, info)) {
                cmdPortInfo.get().quit();
                cmdPortInfo.set(null);
                cmdPortInfo.set(info);
            }
            intellePcConnectionLabel.setText(getIntelleCalConnString());
            // Counts whether the listener was attached before the handler was started; if the
            // handler only exists after startCmdPortHandlerIntelleCal, the listener is attached
            // afterwards instead, so it is registered exactly once either way.
            int listens = 0;
            if (cmdPortInfo.get().getICalHandler() != null) {
                cmdPortInfo.get().getICalHandler().addCommunicatorPropListener(this);
                ++listens;
            }
            // start listening on the comm-line and
            // send request for some status information to ical
            cmdPortInfo.get().startCmdPortHandlerIntelleCal();
            if (listens < 1) {
                cmdPortInfo.get().getICalHandler().addCommunicatorPropListener(this);
            }
            // create menu-bar with other info -- devices connectable
            if (cmdPortInfo.get().getBettyDescriptor() != null) {
                createAndAddMenuBar((TeeBeeTwoDeviceDescriptor) cmdPortInfo.get().getBettyDescriptor());
            }
            // initSetupPanel
            backPanel.add(setupPanel, BorderLayout.CENTER);
            // All wiring between the sub-panels and the state handler, and the first layout
            // switch, run later on the event dispatch thread, after the constructor has finished;
            // callers must not expect them to be set when applyCmdPortDeviceInfo returns.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    guimode = (openInViewerMode ? GuiMode.ViewerMode : GuiMode.ControlMode);
                    // keep reference in setuPanel instance
                    IntelleCalContentPane.this.setupPanel.setSetupStepChanger(setupStateHandler);
                    // keep track on states in -this, too-
                    IntelleCalContentPane.this.setupStateHandler.setSetupPanel(setupPanel);
                    IntelleCalContentPane.this.setupStateHandler.setContentPane(IntelleCalContentPane.this);
                    IntelleCalContentPane.this.setupStateHandler.setCalibControls(calibControlPanel);
                    IntelleCalContentPane.this.setupStateHandler.setProgressPanel(progressPanel);
                    IntelleCalContentPane.this.setupStateHandler.setMessagePanel(msgPanel);
                    IntelleCalContentPane.this.setupStateHandler.setCmdPortDeviceInfo(cmdPortInfo.get());
                    IntelleCalContentPane.this.setupPanel.setCmdPortDeviceInfo(cmdPortInfo.get());
                    IntelleCalContentPane.this.calibControlPanel.setCmdPortDeviceInfo(cmdPortInfo.get());
                    IntelleCalContentPane.this.progressPanel.setCmdPortDeviceInfo(cmdPortInfo.get());
                    IntelleCalContentPane.this.msgPanel.setCmdPortDeviceInfo(cmdPortInfo.get());
                    IntelleCalContentPane.this.analysisStatus.setCmdPortDeviceInfo(cmdPortInfo.get());
                    IntelleCalContentPane.this.calibControlPanel.setSetupStepChanger(setupStateHandler);
                    updateIntelleCalWin();
                    // Shows the connection state the handler has at this moment, since a "state"
                    // event fired before this listener was added would otherwise leave the label
                    // without an icon.
                    updateFrameIcon(cmdPortInfo.get().getICalHandler().getConnectionState());
                    setupStateHandler.setGuiMode(guimode);
                    // GUI layout is done here
                    if (openInViewerMode) {
                        // applyResize because menubar is initially invisible
                        applyInOperatorMode(openInViewerMode, true);
                    } else {
                        // apply just the layout, mode is done on connect finish
                        applyInOperatorMode(openInViewerMode, false);
                    }
                    if (GlobalSettings.isDeveloperMode()) {
                        // show RAW-items, too
                        setupStateHandler.setStatusBar(intelleCalStatusBar);
                        setupPanel.setStatusBar(intelleCalStatusBar);
                        msgPanel.setStatusBar(intelleCalStatusBar);
                        analysisStatus.setStatusBar(intelleCalStatusBar);
                    }
                }
            });
        }
    }

    private IntelleCalSetupPanel createSetupPanel() {
        setupPanel = new IntelleCalSetupPanel();
        return setupPanel;
    }

    private void createSetupStateHandler() {
        setupStateHandler = new IntelleCalSetupStateHandler(openInViewerMode);
        // In control mode the grab/release button is removed at once; it is needed only when the
        // pane opens in viewer mode.
        if (!openInViewerMode) {
            hideGrabCtrlBtn();
        }
    }

    /**
     * Derive a new font-family; reduce the given component-font size by "1"
     */
    private void initFont(JComponent jc) {
        // Sets the component one point smaller, e.g. 12 pt to 11 pt, and keeps that as defFont;
        // hoverFont is the same size with bold added.
        jc.setFont(jc.getFont().deriveFont((jc.getFont().getSize() - 1f)));
        defFont = jc.getFont();
        hoverFont = defFont.deriveFont((defFont.getStyle() | Font.BOLD), defFont.getSize());
    }

    /**
     * Check "remember settings" flag in user settings.
     *
     * @return {@link boolean} false if it is switched ON, true if it is switched OFF
     */
    private boolean shouldShowSettingsDialog() {
        // A missing or empty "remember" value means the dialog is shown.
        String tmp = GlobalSettings.getValue("[intelleCalPreferences]", "remember");
        if (tmp == null || tmp.isEmpty()) {
            return true;
        }
        boolean show = false;
        try {
            // Boolean.valueOf is true only for "true" in any letter case, so any other text also
            // shows the dialog.
            show = !Boolean.valueOf(tmp);
        } catch (Exception e) {
            System.out.println("Exception in IntelleContentPane.shouldShowSettingsDialog");
            show = true;
        } finally {
            // Returning from finally drops any exception thrown in the try block.
            return show;
        }
    }

    /**
     * Check user settings for "remember" setting. If it is disabled, not
     * remembered, do not skip the settings dialog.
     *
     * @param forceToShow {@link boolean} forces the panel to be shown, ignoring
     * all settings.
     * @return {@link LutFileReadySelection} the selection made in the dialog, or
     * the stored settings
     */
    protected LutFileReadySelection showSettingsDialog(boolean forceToShow) {
        boolean show = false;
        if (forceToShow) {
            show = true;
        } else {
            show = shouldShowSettingsDialog();
        }
        // use -parent- to center correct
        if (show) {
            ConfigureLutReadyPanel panel = configureLutReadyOptions((new ConfigureLutReadyPanel()));
            panel.applyGlobalSettings();
            int result = JOptionPane.showOptionDialog(this, panel, "Configure settings",
                    JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                    new Object[]{"Done"}, "Done");
            // The only option, "Done", has index 0, the same as YES_OPTION; closing the dialog
            // returns CLOSED_OPTION and falls through to the stored settings.
            if (result == JOptionPane.YES_OPTION) {
                return panel.applySelection();
            }
        }
        // apply existing settings as in last selection
        return new LutFileReadySelection(
                GlobalSettings.getSection("[intelleCalPreferences]"));
    }

    /**
     * Shows the settings without the two LUT-loading choices and then always loads the LUT files
     * before passing them to doRemoteAction; the show and store flags are only logged here.
     */
    public void doRemoteFailSaveFileAction() {
        ConfigureLutReadyPanel p = new ConfigureLutReadyPanel();
        p.removeChoiceByName("loadLuts");
        p.removeChoiceByName("showLutsInRigControlAndLoad");
        int result = javax.swing.JOptionPane.showOptionDialog(this, p, "Configure settings",
                JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                new Object[]{"Done"}, "Done");
        if (result == JOptionPane.YES_OPTION) {
            LutFileReadySelection remActSel = p.getSelection();
            if (remActSel.donothing) {
                System.out.println("RemoteFailSaveFileAction: nothing selected");
                return;
            }
            if (remActSel.show) {
                System.out.println("RemoteFailSaveFileAction: show luts in 3fcc");
            }
            if (remActSel.storetofile) {
                System.out.println("RemoteFailSaveFileAction: store luts to file");
            }
            System.out.println("RemoteFailSaveFileAction: load lut files");
            LutFileInfo[] infos = loadLutFiles();
            System.out.println("RemoteFailSaveFileAction: lut loading returned");
            System.out.println("RemoteFailSaveFileAction: calling doRemoteAction on parent");
            doRemoteAction(infos, remActSel);
        }
    }

    /**
     * Request the "open rig control (use settings from intellecal)" on the SIP.
     */
    public void doRemoteAction() {
        // abort if not connected or not in control
        if (cmdPortInfo.get() == null || cmdPortInfo.get().getICalHandler() == null || inOperatorMode
                || guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
            return;
        }
        // The dialog and the LUT download run on a separate thread so that the blocking download
        // does not freeze the caller.
        Thread remoter = new Thread(new Runnable() {

            public void run() {
                LutFileReadySelection remActSel = showSettingsDialog(false);
                if (remActSel.donothing) {
                    // we are done here -- user canceled
                    return;
                }
                // get lut files from iCal - not fail save
                LutFileInfo[] infos = loadLutFiles();
                // call GUI update method with specific action for lut files
                doRemoteAction(infos, remActSel);
            }
        }, "RemoteAction_for_" + cmdPortInfo.get().toString());
        remoter.start();
    }

    public void toFront() {
        if (intelleCalWin != null) {
            intelleCalWin.toFront();
        }
    }

    private void applyOperatorMode() {
        applyInOperatorMode(inOperatorMode, true);
    }

    /**
     * Nothing is done until a window is attached. The tooltip reads cmdPortInfo without a null
     * check, so a device info must be set by then.
     */
    private void updateFrameIcon(ConnectionState state) {
        if (intelleCalWin == null) {
            return;
        }
        // provide state icons in tab and title bar
        switch (state) {
            case DISCONNECTED:
                intellePcConnectionLabel.setIcon(Cicon.Disconnected.getIcon());
                // set label background also
                intellePcConnectionLabel.setOpaque(true);
                if (!(cmdPortInfo.get() == null || cmdPortInfo.get().getICalHandler() == null)) {
                }
                break;
            case CONNECTED:
                intellePcConnectionLabel.setIcon(Cicon.Connected.getIcon());
                intellePcConnectionLabel.setOpaque(false);
                break;
            case CONNECTING:        // get icon
                intellePcConnectionLabel.setIcon(Cicon.Connecting.getIcon());
                break;
            case RECONNECTING:
                intellePcConnectionLabel.setIcon(Cicon.Connecting.getIcon());
                break;
            case DISCONNECTING:
                intellePcConnectionLabel.setIcon(Cicon.Disconnecting.getIcon());
                break;
        }
        // append tooltip text with port of other connection endpoint
        intellePcConnectionLabel.setToolTipText(state.name() + "@port: " + String.valueOf(
                cmdPortInfo.get().getCmdPortDescriptor().tcpPort));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Connection "state" events are checked first, whatever their source; menu commands are
        // only handled when they come from this pane's menu bar.
        if (evt.getPropertyName().equalsIgnoreCase("state")) {
            updateFrameIcon((ConnectionState) evt.getNewValue());
        } else if (evt.getSource().equals(bar)) {
            if (evt.getPropertyName().equalsIgnoreCase("Configure...")) {
                showSettingsDialog(true);
            } else if (evt.getPropertyName().equalsIgnoreCase("exit")) {
                quit();
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="LUT loading ...">
    /**
     * Instantiate worker and load the iCal "settings files" (LUTs).
     * This process can be aborted, i.e., some or all files are not loaded, then this process is not fail-save.
     *
     * @return {@link LutFileInfo} object containing all loaded files
     */
    private LutFileInfo[] loadLutFiles() {
        // instantiate load worker... if not yet done
        if (binClientLoader == null) {
            binClientLoader = new BinaryClientLoader(this, cmdPortInfo.get());
            // finish is not handled here
            binClientLoader.addActionListenerForFinish(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                }
            });
            // choose and load (to WORKING DIR)
            binClientLoader.loadFile("Loading Lut files...", BinaryClientLoader.FileType.LutB);
            // get loaded files to have then file-select-options
            LutFileInfo[] infos = binClientLoader.getLutInfos();
            binClientLoader = null;
            return infos;
        } else {
            return null;
        }
    }

    /**
     * Store single lut file to a temporary file.
     *
     * @param info the lut file to store
     * @return the temporary file, or null if it could not be created
     */
    protected File storeLutToTempFile(LutFileInfo info) {
        // store lut-content to temp-files
        File tmp;
        try {
            // The temp file name is built from the extension without its dots, e.g. ".lut" gives
            // the prefix "tmplutfile" and the suffix ".lut".
            tmp = File.createTempFile("tmp" + info.fileExtension.replace(".", "") + "file", info.fileExtension);
        } catch (IOException ex) {
            return null;
        }
        FileOutputStream fos = null;
        OutputStreamWriter pw = null;
        String path = tmp.getAbsolutePath();
        // If the temp path does not already end with the extension, the content goes into a second
        // path with the extension added, while tmp, not that path, is returned.
        if (!path.endsWith(info.fileExtension)) {
            path = path.concat(info.fileExtension);
        }
        File file = new File(path);
        try {
            fos = new FileOutputStream(file);
            pw = new OutputStreamWriter(fos, "UTF-8");
            pw.write(info.content);
        } catch (Exception e) {
            System.err.println("Error while trying to write to " + file.getName() + "."
                    + "\nCause: " + String.valueOf(e.getCause())
                    + "\nMessage: " + e.getMessage());
        } finally {
            try {
                if (pw != null) {
                    pw.flush();
                    pw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                System.err.println("IOException while trying to close streams."
                        + "\nCause: " + String.valueOf(e.getCause())
                        + "\nMessage: " + e.getMessage());
            }
        }
        return tmp;
    }

    /**
     * Put loaded lut files to local file in temp path, adding the c-betty-ip at
     * the end.
     *
     * @param luts the lut files to store
     * @return list of "path@ip" entries
     */
    protected List<String> createRemoteLoadData(LutFileInfo[] luts) {
        // Each entry is "absolutePath@ip". LUTs whose temp file cannot be created are left out, so
        // the list can be shorter than luts.
        String sipIp = cmdPortInfo.get().getBettyDescriptor().getIPString();
        List<String> list = new ArrayList<String>();
        for (LutFileInfo info : luts) {
            // A temp file already stored on the LutFileInfo is reused, so the same LUT is written
            // only once.
            if (info.temporaryFile == null) {
                info.temporaryFile = storeLutToTempFile(info);
                if (info.temporaryFile == null) {
                    continue;
                }
            }
            list.add(info.temporaryFile.getAbsolutePath().concat("@").concat(sipIp));
        }
        return list;
    }

    /**
     * The "rigcontrol@ip" entry comes before the LUT entries, so the window is opened before the
     * files are loaded.
     */
    protected List<String> createRemoteShowData(LutFileInfo[] luts) {
        String sipIp = cmdPortInfo.get().getBettyDescriptor().getIPString();
        List<String> list = new ArrayList<String>();
        // open rigcontrol...
        list.add("rigcontrol".concat("@").concat(sipIp));
        // set lut
        list.addAll(createRemoteLoadData(luts));
        return list;
    }

    protected List<String> createRemoteOpenWindow() {
        String sipIp = cmdPortInfo.get().getBettyDescriptor().getIPString();
        List<String> list = new ArrayList<String>();
        // open rigcontrol...
        list.add("rigcontrol".concat("@").concat(sipIp));
        return list;
    }

    protected List<String> createRemoteShowAndLoadData(LutFileInfo[] luts) {
        return createRemoteShowData(luts);
    }
    // </editor-fold>

    private void initFileChooser() {
        jfc = new TFCCFileChooser("rigCtrlPreset");
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setFileFilter(new FileNameExtensionFilter(
                "Rig Control Preset (*.rcPre)", "rcPre"));
    }

    /**
     * File dialog to save and load preset data for and from the rigcontrol UI.
     *
     * @param load true to open, false to save
     * @return the selected path, or an empty string
     */
    private String showFileChooser(boolean load) {
        // Returns "" when the dialog is cancelled, when overwriting is refused, or on any
        // exception, since finally always returns the current filename.
        String filename = "";
        try {
            int ret = (load ? jfc.showOpenDialog(this) : // load=true =>open
                    jfc.showSaveDialog(this));
            if (ret == JFileChooser.APPROVE_OPTION) {
                File sel = jfc.getSelectedFile();
                if (sel != null) {
                    if (sel.exists()) {
                        // ask for overwriting
                        if (load || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, "File already"
                                + " exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE)) {
                            filename = sel.getAbsolutePath();
                        }
                    } else {
                        filename = sel.getAbsolutePath();
                    }
                    // Adds ".rcPre" if the name does not already end with it, checked without
                    // case; "a.RCPRE" is kept as it is.
                    if (!filename.isEmpty()
                            && !filename.toLowerCase().endsWith(getPresetFileExtension().toLowerCase())) {
                        filename += "." + getPresetFileExtension();
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            return filename;
        }

    }

    protected void setTextToLayeredPane(boolean show, String txt) {
        if (setupPanel != null) {
            setupPanel.showInfoTxtOverlayPane(show, txt);
        }
    }

    private Map<String, String> createPresetSettings() {
        // A double-brace anonymous HashMap subclass; it holds a reference to this pane.
        return new HashMap<String, String>() {
            {
                put("ip", cmdPortInfo.get().getBettyDescriptor().getIPString());
                put("current", "Tracking");
            }
        };
    }

    /**
     * synchronized lets only one preset save at a time run on this pane.
     */
    protected synchronized void storePreset(LutFileInfo[] info) {
        String path = "";
        path = showFileChooser(false);
        if (path != null && !path.isEmpty()) {
            RigCtrlPresetStorage presetStorage = initPresetStorage(path);
            if (presetStorage.saveLutFileInfoList(createPresetSettings(), info)) {
                // done
            }
        }
    }

    private RigCtrlPresetStorage initPresetStorage(String path) {
        RigCtrlPresetStorage presetStorage = null;
        if (path != null && !path.isEmpty()) {
            presetStorage = new RigCtrlPresetStorage(path);
            // Records the path in the "[presethistory]" list, which is limited to 10 entries.
            FlexCCUtilities.addHistoryItem("[presethistory]", path, 10);
        } else {
            System.err.println("initPresetStorage: empty path");
        }
        return presetStorage;
    }

    public String getPresetFileExtension() {
        return "rcPre";
    }

    @Override
    public String toString() {
        if (cmdPortInfo.get() != null) {
            return getIntelleCalConnString().concat(" <-> ").concat(getSipConnString());
        } else {
            return "Unknown";
        }
    }

    private String getIntelleCalConnString() {
        return "IntelleCal PC @".concat(cmdPortInfo.get().getCmdPortDescriptor().getIpAddress());
    }

    private String getSipConnString() {
        String ipSip = cmdPortInfo.get().getBettyDescriptor().getIPString();
        String nameSip = cmdPortInfo.get().getBettyDescriptor().getBettyExtra("devicename");
        // Shows "name (@ip)" when the device has a "devicename" extra, otherwise only the IP.
        return ((nameSip == null) ? ipSip : nameSip.concat(" (@".concat(ipSip).concat(")")));
    }

    /**
     * Shutdown the iCal bridge Ui in background. I.e. release all resources.
     */
    public void quit() {
        // assert only single execution and avoid execution when quit is already performed
        if (quitting.compareAndSet(false, true)) {
            // double check -- can be not in viewer mode but user can accept close
            if (!(guimode.equals(GuiMode.ViewerMode)
                    || setupPanel.shouldQuit())) {
                quitting.compareAndSet(true, false);
                return;
            }
            // The shutdown runs on its own thread so the caller, often the event dispatch thread
            // handling a window event, does not wait for the sub-panels and the connection to
            // stop.
            Thread quitThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // first shutdown gui (asap)
                    if (bar != null) {
                        bar.quit();
                    }
                    quitGui();
                    // remove listener
                    for (ActionListener al : grabReleasContolBtn.getActionListeners()) {
                        grabReleasContolBtn.removeActionListener(al);
                    }
                    // The connection and the open-window entry are only released while a window is
                    // still attached; intelleCalWin is cleared last, so this block runs at most
                    // once.
                    if (intelleCalWin != null) {
                        // release connections if it is not done by caller
                        if (cmdPortInfo.get() != null) {
                            cmdPortInfo.get().quit();
                        }
                        // remove from icallist
                        IntelleCalMenuHandler.instance().removeOpenWindow(IntelleCalContentPane.this);
                        // finally
                        intelleCalWin.dispose();
                        intelleCalWin = null;
                    }
                }
            });
            quitThread.start();
        }
    }

    /**
     * Shutdown the GUI parts of the iCal bridge Ui.
     */
    private void quitGui() {
        // Stops the state handler before the panels it drives.
        setupStateHandler.quit();
        setupPanel.quit();
        analysisStatus.quit();
        msgPanel.quit();
        calibControlPanel.quit();
        progressPanel.quit();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
private void initComponents() {

    contentNorthPanel = new JPanel();
    intellePcConnectionLabel = new JLabel();
    grabReleasContolBtn = new JButton();
    backPanelScrollPane = new JScrollPane();
    backPanel = new JPanel();
    northPanel = new JPanel();
    southPanel = new JPanel();
    progressPanel = new IntelleCalCalibProgress();
    msgPanel = new IntelleCalStateMessage();
    analysisStatus = new IntelleCalAnalysisStatus();
    calibControlPanel = new IntelleCalCalibControls();
    intelleCalStatusBar = new IntelleCalStatusBar();

    // Minimum and preferred size are both 560x750; resizeWindow replaces the preferred size later.
    setMinimumSize(new Dimension(560, 750));
    setPreferredSize(new Dimension(560, 750));
    setLayout(new BorderLayout(0, 5));

    contentNorthPanel.setLayout(new BorderLayout());

    intellePcConnectionLabel.setBackground(new Color(255, 255, 153));
    intellePcConnectionLabel.setFont(intellePcConnectionLabel.getFont().deriveFont(intellePcConnectionLabel.getFont().getStyle() | Font.BOLD));
    contentNorthPanel.add(intellePcConnectionLabel, BorderLayout.NORTH);

    grabReleasContolBtn.setFont(grabReleasContolBtn.getFont().deriveFont(grabReleasContolBtn.getFont().getStyle() | Font.BOLD));
    grabReleasContolBtn.setText("Grab Control");
    grabReleasContolBtn.setToolTipText("<html>Try to gain control over IntelleCal<br>(use with care)</html>");
    grabReleasContolBtn.setEnabled(false);
    grabReleasContolBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            grabReleasContolBtnActionPerformed(evt);
        }
    });
    contentNorthPanel.add(grabReleasContolBtn, BorderLayout.CENTER);

    add(contentNorthPanel, BorderLayout.NORTH);

    backPanel.setOpaque(false);
    backPanel.setLayout(new BorderLayout());
    backPanel.add(northPanel, BorderLayout.NORTH);

    southPanel.setBorder(new ComponentTitledBorder(new JLabel("Process Info"), southPanel));
    southPanel.setLayout(new GridBagLayout());

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    southPanel.add(progressPanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    southPanel.add(msgPanel, gridBagConstraints);

    // No grid position is set, so analysisStatus gets the next free cell in southPanel.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    southPanel.add(analysisStatus, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    southPanel.add(calibControlPanel, gridBagConstraints);

    backPanel.add(southPanel, BorderLayout.SOUTH);

    backPanelScrollPane.setViewportView(backPanel);

    add(backPanelScrollPane, BorderLayout.CENTER);

    add(intelleCalStatusBar, BorderLayout.SOUTH);
}// </editor-fold>//GEN-END:initComponents

    /**
     * Intentionally empty: outside code adds its own listeners through
     * addActionListenerToGrabReleasControlBtn.
     */
    private void grabReleasContolBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_grabReleasContolBtnActionPerformed
        // this button does not handle control actions directly, a registered listener will grab the event
    }//GEN-LAST:event_grabReleasContolBtnActionPerformed

    /**
     * Use this method (on embedded versions of this panel) to hide the
     * "grab control" button. This is useful if this panel is already embedded
     * inside another e.g. rigcontrol-instance where the grab-control button
     * belongs to the rigcontrol-instance`s responsibility.
     */
    public void hideGrabCtrlBtn() {
        grabReleasContolBtn.setVisible(false);
        // The button is also taken out of the layout, so it leaves no empty space; it cannot be
        // shown again by setVisible alone.
        contentNorthPanel.remove(grabReleasContolBtn);
    }

    public void applyConnected(boolean connected) {
        grabReleasContolBtn.setEnabled(connected);
        // active main-tap window on start-up
        if (startupNotDone && connected) {
            startupNotDone = false;
            cmdPortInfo.get().closeStartupDialog();
            if (intelleCalWin != null) {
                intelleCalWin.setVisible(true);
                intelleCalWin.validate();
                updateIntelleCalWin();
            }
            // Waits about one second on a separate thread before bringing an existing window for
            // the same endpoints to the front, so the window shown just now is in place first; an
            // interrupt only ends the wait early.
            Thread tmp = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }
                    IntelleCalMenuHandler.instance().bringToFrontIfInUse(cmdPortInfo.get().getCmdPortDescriptor(),
                            cmdPortInfo.get().getBettyDescriptor());
                }
            });
            tmp.start();
        }
    }

    public void setGuiMode(GuiMode guimode) {
        this.guimode = guimode;
    }

    /**
     * Changing the operator mode always re-applies the layout and resizes the window.
     */
    public void setOperatorMode(boolean inOpMode) {
        this.inOperatorMode = inOpMode;
        applyOperatorMode();
    }

    public void setIntelleCalWin(IntelleCalWindow win) {
        applyIntelleCalWin(win);
    }

    public JFrame getIntelleCalWin() {
        return intelleCalWin;
    }

    public void setCmdPortDeviceInfo(CmdPortDeviceInfo info) {
        applyCmdPortDeviceInfo(info);
    }

    public CmdPortDeviceInfo getCmdPortDeviceInfo() {
        return cmdPortInfo.get();
    }

    /**
     * Use this in plugins where you intend to display and stop the embedded
     * iCal-Control to handle, e.g., overload.
     *
     * @param al the listener to add to the grab/release control button
     */
    public void addActionListenerToGrabReleasControlBtn(ActionListener al) {
        grabReleasContolBtn.addActionListener(al);
    }

    public void removeActionListenerFromGrabReleasControlBtn(ActionListener al) {
        if (al == null) {
            return;
        }
        grabReleasContolBtn.removeActionListener(al);
    }
}
