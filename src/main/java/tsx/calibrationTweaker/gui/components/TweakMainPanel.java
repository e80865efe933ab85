/*
 * Builds the main calibration-tweak panel. It has a row of device toggle buttons at the top, a
 * tabbed pane of tweak panels in the middle, and step-size, undo, clear, preset and file buttons
 * with status and setup labels at the bottom. A TweakPanelHandler must be passed to
 * setTweakHandler; that call subscribes this panel to the handler and registers the connection
 * info of the five remaining tab panels. The handler's generic events for added, removed or closed
 * devices then add or remove toggle buttons on the Swing event thread. Status messages and
 * connection changes drive the status label and the enabled state of the action buttons, keyboard
 * shortcuts switch tabs, pick controls and change the step size shared by all tabs, and quit tears
 * the listeners and panels down once.
 */
package tsx.calibrationTweaker.gui.components;

import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.TFCCFileChooser;

import tsx.calibrationTweaker.data.TweakPanelHandler;
import tsx.calibrationTweaker.data.connection.ConnectionInfo;
import tsx.calibrationTweaker.data.connection.FocusMatchInfo;
import tsx.calibrationTweaker.data.connection.IrisMatchInfo;
import tsx.calibrationTweaker.data.connection.MetadataInfo;
import tsx.calibrationTweaker.data.connection.RigFlatnessInfo;
import tsx.calibrationTweaker.data.connection.ZoomMatchInfo;
import tsx.calibrationTweaker.data.connection.ZoomTrackingInfo;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeEvent;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeListener;

/**
 * Serves as a standard property-change listener for status and connection events and as a generic
 * listener for lists of device buttons. The ActionListener and Shutdown interfaces give it an
 * action callback and the quit method.
 */
public class TweakMainPanel extends javax.swing.JPanel implements Shutdown, PropertyChangeListener, GenericPropertyChangeListener<List<SipTabbedButton>>, ActionListener {
        
    /**
     * Text placed before the step size in stepSizeLabel. For example, a step size of 32 on the
     * first tab gives "Step Size: 32".
     */
    private static final String STEP_SIZE_PREFIX = "Step Size: ";

    /**
     * Null until setTweakHandler is called. loadSetup returns early while it is null, and the
     * file, preset and add-device actions all reach the backend through it.
     */
    private volatile TweakPanelHandler tweakHandler;
    
    /**
     * File name, without its path, of the last setup that was loaded or stored. It is copied into
     * setupNameLabel after every file attempt and becomes "not stored" after an IOException.
     */
    private volatile String currentSetupName = "";
    /**
     * Set by the first call to quit so that later calls return at once and nothing is unregistered
     * or quit twice.
     */
    private volatile boolean quitting = false;

    /**
     * Created on the first loadStore(boolean) call and reused for every later open or save dialog.
     */
    private TFCCFileChooser jfc;
    
    /**
     * Creates new form TweakMainPanel
     */
    public TweakMainPanel() {
        // Must run before init, because init removes a tab from the pane and the key-binding
        // helper reads the tab count that is left.
        initComponents();
        init();
        // The analog-input panel is built and laid out beside the tabs but kept hidden.
        analogInputPanel.setVisible(false);
    }

    private void init() {
        // Removes the rig flatness tab, which leaves five tabs with indices 0 to 4, and drops the
        // reference to it. The panel therefore never gets listeners, is never registered with the
        // handler and is never quit. The key-binding helper created next must come after this
        // removal because it captures the reduced tab count.
        tweakTabbedPane.remove(rigFlatTweakPanel);
        rigFlatTweakPanel = null;
        
        // registers the keyboard shortcuts on this panel's input and action maps
        new TweakPanelInput(getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW), getActionMap(), fMatchTweakPanel);

        // Hooks up status and connection listeners for the tabs that remain in the pane.
        initTweakPanels();
    }
    
    private void applyTweakHandler() {
        // Does nothing while no handler is set, so the handler must be set before any connection
        // info reaches the backend.
        if(tweakHandler != null) {
            // Subscribes this panel to the handler so that its change events reach one of the
            // propertyChange callbacks below.
            tweakHandler.addPropertyChangeListener(this);
            
            // Collects one connection info per tab in tab order: focus, iris, zoom match, zoom
            // tracking, metadata. The rig flatness info is absent because its panel was removed in
            // init.
            List<ConnectionInfo> ci = new ArrayList<ConnectionInfo>();
            ci.add(fMatchTweakPanel.getConnectionInfo());
            ci.add(iMatchTweakPanel.getConnectionInfo());
            ci.add(zMatchTweakPanel.getConnectionInfo());
            ci.add(zTrackTweakPanel.getConnectionInfo());
            ci.add(metadataTweakPanel.getConnectionInfo());            
            
            tweakHandler.registerConnectionInfos(ci);
        }
    }
    
    private void initTweakPanels() {
        // Only the "statusMsg" property is listened for. Each message ends up as the text of
        // statusLabel through propertyChange.
        fMatchTweakPanel.addPropertyChangeListener("statusMsg", this);
        iMatchTweakPanel.addPropertyChangeListener("statusMsg", this);
        zMatchTweakPanel.addPropertyChangeListener("statusMsg", this);
        zTrackTweakPanel.addPropertyChangeListener("statusMsg", this);
        metadataTweakPanel.addPropertyChangeListener("statusMsg", this);
                    
        // Only the focus panel's connection info is watched. Its "connChanged" events enable or
        // disable the action buttons for all tabs at once.
        fMatchTweakPanel.getConnectionInfo().addPropertyChangeListener(this);
    }
    
    /**
     * Adds each button from the list that sipBtnsPanel does not already hold, comparing with
     * equals. The panel is revalidated only if something was added. For example, with A already
     * shown and the list [A, B], only B is added and one validate follows.
     */
    private void addSipToggleBtn(List<SipTabbedButton> btns) {
        boolean present;
        boolean validate = false;
        for(SipTabbedButton stb : btns) {
            present = false;
            for(Component c : sipBtnsPanel.getComponents()) {
                if(c instanceof SipTabbedButton && ((SipTabbedButton)c).equals(stb)) {
                    present = true;
                    break;
                }
            }
            if(!present) {
                sipBtnsPanel.add(stb);
                validate = true;
            }
        }
        if(validate) {
            validate();
        }
    }

    private void removeSipToggleBtn(List<SipTabbedButton> btns) {
        for(SipTabbedButton stb : btns) {
            // Hides the button before removing it so it stops painting at once. The scroll pane is
            // revalidated once after the whole list has been handled.
            stb.setVisible(false);
            sipBtnsPanel.remove(stb);
        }
        
        sipBtnsScrollPane.validate();
    }
    
    /**
     * Queued on the Swing event thread so that key bindings and buttons change the step size in
     * the same way. Every tab's step size moves up or down together. The label then shows the
     * value of tab 0, which serves as the representative because all tabs were stepped alike.
     */
    private void changeStepSize(final boolean increment) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Casts every tab to TweakPanel, so only TweakPanel components may be added to
                // tweakTabbedPane.
                for(int i=0; i < tweakTabbedPane.getTabCount(); i++) {
                    if(increment) {
                        ((TweakPanel)tweakTabbedPane.getComponentAt(i)).incrementStepSize();
                    } else {
                        ((TweakPanel)tweakTabbedPane.getComponentAt(i)).decrementStepSize();
                    }
                }
                // Builds the label from the first tab, for example "Step Size: " plus 8 gives
                // "Step Size: 8".
                stepSizeLabel.setText(STEP_SIZE_PREFIX.concat(String.valueOf(
                        ((TweakPanel)tweakTabbedPane.getComponentAt(0)).getStepSize()))
                        );
            }
        });
    }

    /**
     * Only the selected tab is reverted, and the work is deferred to the event thread.
     */
    private void revertTabValues() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ((TweakPanel)tweakTabbedPane.getSelectedComponent()).revertValues();
            }
        });
    }

    /**
     * Only the selected tab is cleared, and the work is deferred to the event thread.
     */
    private void clearTabValues() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ((TweakPanel)tweakTabbedPane.getSelectedComponent()).clearValues();
            }
        });
    }
    
    /**
     * The store call runs on the calling thread, which is the event thread when the preset button
     * is pressed, and it uses the rig info reached through the selected tab's connection info.
     * Only when it returns normally is a task queued that makes the current values of every tab
     * their new defaults. Any exception skips that task and shows a warning dialog instead.
     */
    private void applyValuesToFlash() {
        try {
            ((TweakPanel)tweakTabbedPane.getSelectedComponent()).getConnectionInfo().getRigInfo().storeTweakToFlash();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for(int i=0; i < tweakTabbedPane.getTabCount(); i++) {
                        ((TweakPanel)tweakTabbedPane.getComponentAt(i)).currentValuesToDefault();
                    }
                }
            });
        } catch(Exception ex) {
            showErrorDialog(ex, "Failed to store tweak setup to SPC.");
        }
    }

    /**
     * Undo, clear and preset buttons are enabled only while connected. They start disabled in
     * initComponents.
     */
    private void applyConnectionState(boolean connected) {
        applyToFlashBtn.setEnabled(connected);
        revertBtn.setEnabled(connected);
        clearBtn.setEnabled(connected);
    }
    
    /**
     * Lets the user pick only existing-style single files with the .cts extension. The "all files"
     * filter is turned off so the .cts filter is the only choice.
     */
    private void initFileChooser() {
        jfc = new TFCCFileChooser("calibTweak");
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        jfc.setFileFilter(new FileNameExtensionFilter("Calibration Tweak Setup(*.cts)", "cts"));
    }
    
    /**
     * Displays a file chooser dialog for loading/storing the setup from the selected file.<br />
     * This method adds the ".cts" extension to the data file if not already there.
     * @param load says if a load dialog is to be to offered.
     * @return the requested setup file if everything went successfully or an empty String otherwise.
     */
    private String showFileChooser(boolean load) {
        String filename = "";
        try {
            // The load flag picks an open dialog or a save dialog. Any result other than approve,
            // such as cancel, leaves the name empty.
            if(JFileChooser.APPROVE_OPTION == (load ? jfc.showOpenDialog(this) : jfc.showSaveDialog(this))) {
                File sel = jfc.getSelectedFile();
                // A loaded file is taken as chosen. A save to a file that does not exist yet is
                // taken directly. A save over an existing file needs a Yes to the overwrite
                // question, and No leaves the name empty.
                if(sel != null && (!sel.exists() || load || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))) {
                    filename = sel.getAbsolutePath();
                    // Appends ".cts" when the path does not already end in "cts", ignoring case.
                    // For example, "setup" becomes "setup.cts" and "setup.CTS" is kept.
                    if(!filename.toLowerCase().endsWith("cts".toLowerCase())) {
                        filename = filename.concat(".".concat("cts"));
                    }
                }
            }
        } catch(Exception e) {
        } finally {
            // Returning from finally discards any exception raised by the dialogs, so every
            // failure yields the empty string.
            return filename;
        }
    }
    
    /**
     * Public entry for the load and store buttons. An empty name from the chooser means cancel,
     * overwrite declined or an error, and nothing further happens.
     */
    public void loadStore(boolean load) {
        if(jfc == null) {
            initFileChooser();
        }
        String setupName = showFileChooser(load);
        if(setupName.isEmpty()) {
            return;
        }
        loadStore(setupName, load);
    }
    
    private void loadStore(String path, boolean load) {
        // The prefix starts with "<html>", so the dialogs render the "<br>" added later as a line
        // break.
        String errMsgPre = load ? "<html>Unable to load setup from file " : "<html>Unable to store setup to file ";
        try {
            if(load) {
                IniStyleSettings data = tweakHandler.loadFromFile(path);
                // An empty result aborts the load without touching the tabs or the setup name. The
                // finally block still rewrites the label with the previous name.
                if(data.isEmpty()) {
                    return;
                }
                applyFileData(data);
            } else {
                // Passing null makes collectFileData build a fresh settings object holding only
                // the selected tab index.
                tweakHandler.storeToFile(path, collectFileData(null));
            }
            // Only the file name is kept for display. For example, a path ending in "rigA.cts"
            // shows as the name returned by the utility for that path.
            currentSetupName = FlexCCUtilities.getFileNameWithoutPath(path);
        } catch(IOException ex) {
            // The message shows the full path, for example "<html>Unable to load setup from file
            // x.cts.<br>". showErrorDialog then adds the exception message and cause to it.
            String msg = errMsgPre.concat(path.concat(".<br>"));
        	JOptionPane.showMessageDialog(null, msg, null, JOptionPane.WARNING_MESSAGE);
        	showErrorDialog(ex, msg);
        	currentSetupName = "not stored";
        } finally {
        	// Runs after success, failure and the empty-data early return alike, so the label
        	// always matches currentSetupName.
        	setupNameLabel.setText(currentSetupName);
        }
    }    
    
    /**
     * Stores all values read from the data object to the GUI components.
     * @param data the data gathered from a file (e.g. the stored setup file)
     * @throws IOException indicates a error in reading some settings from the given data object.
     */
    private void applyFileData(IniStyleSettings data) throws IOException {
        // Only the "tweakTab" key of the "[settings]" section is read. A missing key makes
        // parseInt receive null and throw NumberFormatException, which is ignored so the current
        // tab stays selected.
        Map<String, String> tab = data.getSection("[settings]");
        if(tab != null && !tab.isEmpty()) {
            try {
                int index = Integer.parseInt(tab.get("tweakTab"));
                tweakTabbedPane.setSelectedIndex(index);
            } catch(NumberFormatException ex) {
            }
        }
    }

    /**
     * Stores all information for this GUI to the given data object
     * @param data the data object to store the information to.
     * @return the data object with the stored information or if <em>data</em> was {@code null} a new data object which
     * holds the information.
     */
    private IniStyleSettings collectFileData(IniStyleSettings data) {
        // A null argument starts a new settings object, and an existing one gets its "[settings]"
        // section replaced.
        if(data == null) {
            data = new IniStyleSettings();
        }
        // Holds a single entry. For example, with the third tab selected the section is
        // tweakTab=2, which applyFileData later restores with setSelectedIndex(2).
        SortedMap<String, String> addrs = Collections.synchronizedSortedMap(new TreeMap<String, String>());
        addrs.put("tweakTab", String.valueOf(tweakTabbedPane.getSelectedIndex()));
        data.setSection("[settings]", addrs);

        return data;
    }
    
    /**
     * Accepts either "file=<path>", which loads that setup file if it exists, or a list of
     * addresses separated by ";", with or without a leading "ip=". Null, empty input or a missing
     * handler is ignored.
     */
    public void loadSetup(String setup) {
        if(setup == null || setup.isEmpty() || tweakHandler == null) {
            return;
        }
        
        if(setup.startsWith("file=")) {
            // For "file=a.cts" the split gives ["", "a.cts"], so index 1 holds the path. "file="
            // alone gives fewer than two parts and returns.
            String[] tmp = setup.split("file=");
            if(tmp.length < 2) {
                return;
            }
            String path = tmp[1];
            // A path that does not exist is skipped silently, without a dialog.
            if(FlexCCUtilities.doesFileExist(path)) {
                loadStore(path, true);
            }
        } else {
            String[] tmp = setup.split("ip=");
            String ips = "";
            if(tmp.length > 1) {
                ips = tmp[1];
            } else {
                ips = tmp[0];
            }
            // Each address is added on its own. An IOException for one address shows a dialog and
            // the loop goes on with the next.
            for(String ip : ips.split(";")) {
                try {
                    tweakHandler.addToSelection(ip);
                } catch(IOException ex) {
                    showErrorDialog(ex, "Failed to load ".concat(ip).concat("."));
                }
            }
        }
    }
    
    /**
     * Normalizes the prefix into an HTML fragment that ends in "<br>", then appends the exception
     * message and cause. For example, "Failed to load x." becomes "<html>Failed to load
     * x.<br>Message: …<br>Cause: …</html>". A null or empty prefix yields just "<html>" before the
     * details.
     */
    private void showErrorDialog(Exception ex, String errMsgPre) {
        if(errMsgPre == null || errMsgPre.isEmpty()) {
            errMsgPre = "<html>";
        } else if(!errMsgPre.endsWith("<br>")) {
            errMsgPre = errMsgPre.concat("<br>");
        }
        
        if(!errMsgPre.startsWith("<html>")) {
            errMsgPre = "<html>".concat(errMsgPre);
        }
        String msg = errMsgPre.concat((
                "Message: " + ex.getMessage() + "<br>").concat(
                "Cause: " + ex.getCause() + "</html>"));
        
        // A null parent centers the dialog on the screen instead of over this panel.
        JOptionPane.showMessageDialog(null, msg, null, JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Holds the keyboard actions and binds them to key strokes when both maps are given. It tracks
     * the tweak panel that was used last in current.
     */
    private class TweakPanelInput {
        
        /**
         * Index of the last tab, taken when the helper is constructed. With the five tabs left
         * after init it is 4, so tabs added or removed later are not reflected.
         */
        private final int tabCount;
        
        private InputMap imap;
        private ActionMap amap;
        
        /**
         * Refreshed from the selected tab by the tab and control actions before they use it.
         */
        private volatile TweakPanel current;
    
        public TweakPanelInput() {
            this.tabCount = tweakTabbedPane.getTabCount() - 1;
        }

        public TweakPanelInput(TweakPanel current) {
            this.tabCount = tweakTabbedPane.getTabCount() - 1;
            this.current = current;
        }
        
        public TweakPanelInput(InputMap imap, ActionMap amap) {
            this(imap, amap, null);
        }
        
        /**
         * Key bindings are created only when both the input map and the action map are non-null.
         * Otherwise the helper only stores what it was given.
         */
        public TweakPanelInput(InputMap imap, ActionMap amap, TweakPanel current) {
            this.tabCount = tweakTabbedPane.getTabCount() - 1;
            if(imap != null) {
                this.imap = imap;
            }
            if(amap != null) {
                this.amap = amap;
            }
            if(imap != null && amap != null) {
                createKeyBindings(imap, amap);
            }
            this.current = current;
        }
            
        private AbstractAction focusNextDeviceAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };

        private AbstractAction focusPrevDeviceAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };

        private AbstractAction selDeviceAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };

        private AbstractAction deselDeviceAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
        
        /**
         * Wraps around at the end. With tabCount 4, tab 4 goes to 0 and tab 2 goes to 3.
         */
        private AbstractAction selNextTabAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int currTab = tweakTabbedPane.getSelectedIndex();
                if(currTab == tabCount) {
                    tweakTabbedPane.setSelectedIndex(0);
                } else {
                    tweakTabbedPane.setSelectedIndex(currTab + 1);
                }
                current = (TweakPanel)tweakTabbedPane.getSelectedComponent();
            }
        };

        /**
         * Wraps around at the start. With tabCount 4, tab 0 goes to 4 and tab 3 goes to 2.
         */
        private AbstractAction selPrevTabAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int currTab = tweakTabbedPane.getSelectedIndex();
                if(currTab == 0) {
                    tweakTabbedPane.setSelectedIndex(tabCount);
                } else {
                    tweakTabbedPane.setSelectedIndex(currTab - 1);
                }
                current = (TweakPanel)tweakTabbedPane.getSelectedComponent();
            }
        };

        /**
         * Switches the selected tab to its left-hand controls, then selects the control at the
         * current index again so the same position is active on the new side.
         */
        private AbstractAction selLeftCtrlsAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                current = (TweakPanel)tweakTabbedPane.getSelectedComponent();
                if(current != null) {
                    current.switchCtrlsSide(TweakPanel.Side.Left);
                    current.selectCtrl(current.getCurrentCtrlIndex());
                }
            }
        };

        /**
         * Same as the left-side action, but for the right-hand controls.
         */
        private AbstractAction selRightCtrlsAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                current = (TweakPanel)tweakTabbedPane.getSelectedComponent();
                if(current != null) {
                    current.switchCtrlsSide(TweakPanel.Side.Right);
                    current.selectCtrl(current.getCurrentCtrlIndex());
                }
            }
        };

        /**
         * The five selCtrl actions each select a fixed control index, 0 to 4, on the selected tab.
         * They do nothing when no tab is selected.
         */
        private AbstractAction selCtrl0Action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                current = (TweakPanel)tweakTabbedPane.getSelectedComponent();
                if(current != null) {
                    current.selectCtrl(0);
                }
            }
        };

        private AbstractAction selCtrl1Action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                current = (TweakPanel)tweakTabbedPane.getSelectedComponent();
                if(current != null) {
                    current.selectCtrl(1);
                }
            }
        };

        private AbstractAction selCtrl2Action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                current = (TweakPanel)tweakTabbedPane.getSelectedComponent();
                if(current != null) {
                    current.selectCtrl(2);
                }
            }
        };

        private AbstractAction selCtrl3Action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                current = (TweakPanel)tweakTabbedPane.getSelectedComponent();
                if(current != null) {
                    current.selectCtrl(3);
                }
            }
        };

        private AbstractAction selCtrl4Action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                current = (TweakPanel)tweakTabbedPane.getSelectedComponent();
                if(current != null) {
                    current.selectCtrl(4);
                }
            }
        };

        /**
         * Shares changeStepSize with the plus button, so the shortcut and the button stay
         * consistent.
         */
        private AbstractAction incStepAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeStepSize(true);
            }
        };

        private AbstractAction decStepAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeStepSize(false);
            }
        };
    
        /**
         * Each string is the shared key that ties a key stroke in the input map to an action in
         * the action map. A stroke whose key has no action mapped does nothing.
         */
        private void createKeyBindings(InputMap imap, ActionMap amap) {
            String focusNextDevice = "focusNextDevice";
            String focusPrevDevice = "focusPrevDevice";
            String selDevice = "selDevice";
            String deselDevice = "deselDevice";
            String selNextTab = "selTabNext";
            String selPrevTab = "selTabPrev";
            String selLeftCtrls = "selLeftCtrls";
            String selRightCtrls = "selRightCtrls";
            String selCtrl0 = "selCtrl0";
            String selCtrl1 = "selCtrl1";
            String selCtrl2 = "selCtrl2";
            String selCtrl3 = "selCtrl3";
            String selCtrl4 = "selCtrl4";
            String incVal = "incVal";
            String decVal = "decVal";
            String incStepSize = "incStepSize";
            String decStepSize = "decStepSize";

            // Ctrl+A, Ctrl+B, Ctrl+P and Ctrl+M are bound to the device actions.
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), focusNextDevice);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK), focusPrevDevice);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), selDevice);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK), deselDevice);

            // Alt+E and Alt+R both select the next tab, and Alt+W and Alt+Q both select the
            // previous one.
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK), selNextTab);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK), selNextTab);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_DOWN_MASK), selPrevTab);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_DOWN_MASK), selPrevTab);

            // Alt+Shift+N switches to the left-hand controls and Alt+Shift+F to the right-hand
            // ones.
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), selLeftCtrls);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), selRightCtrls);

            // Alt+A, B, C, Y and Z select controls 0 to 4 in that order.
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK), selCtrl0);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK), selCtrl1);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK), selCtrl2);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.ALT_DOWN_MASK), selCtrl3);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.ALT_DOWN_MASK), selCtrl4);

            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK), incStepSize);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK), decStepSize);

            // Registers the actions under the same keys used in the input map above.
            amap.put(focusNextDevice, focusNextDeviceAction);
            amap.put(focusPrevDevice, focusPrevDeviceAction);

            amap.put(selDevice, selDeviceAction);
            amap.put(deselDevice, deselDeviceAction);

            amap.put(selNextTab, selNextTabAction);
            amap.put(selPrevTab, selPrevTabAction);

            amap.put(selLeftCtrls, selLeftCtrlsAction);
            amap.put(selRightCtrls, selRightCtrlsAction);

            amap.put(selCtrl0, selCtrl0Action);
            amap.put(selCtrl1, selCtrl1Action);
            amap.put(selCtrl2, selCtrl2Action);
            amap.put(selCtrl3, selCtrl3Action);
            amap.put(selCtrl4, selCtrl4Action);
            
            amap.put(incStepSize, incStepAction);
            amap.put(decStepSize, decStepAction);
        }
        
        /**
         * Returns the maps given to the constructor, or null for a map that was passed as null.
         */
        public InputMap getInputMap() {
            return imap;
        }

        public ActionMap getActionMap() {
            return amap;        
        }
        
        public void setTweakPanel(TweakPanel current) {
            this.current = current;
        }
    }
    
	/**
     * Quits this panel and all related objects.
     */
	@Override
    public void quit() {
        // Makes quit run only once, no matter how often it is called.
        if(quitting) {return;}
        quitting = true;
        
        // Listeners are removed and the handler's registrations dropped before the panels are
        // quit, so no connection events reach panels that are shutting down. The handler must have
        // been set, because it is used here without a null check.
        fMatchTweakPanel.getConnectionInfo().removePropertyChangeListener(this);
        tweakHandler.unregisterAllConnectionInfos();
        
        fMatchTweakPanel.quit();
        iMatchTweakPanel.quit();
        zMatchTweakPanel.quit();
        zTrackTweakPanel.quit();
        metadataTweakPanel.quit();
    }
	
	@Override
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equalsIgnoreCase("statusMsg")) {
            statusLabel.setText((String)evt.getNewValue());
        } else if(evt.getPropertyName().equalsIgnoreCase("connChanged")) {
            applyConnectionState((Boolean)evt.getNewValue());
        }
    }

    @Override
    public void propertyChange(final GenericPropertyChangeEvent<List<SipTabbedButton>> evt) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(evt.getPropertyName().equalsIgnoreCase("addDevs")) {
                    addSipToggleBtn(evt.getNewValue());
                } else if(evt.getPropertyName().equalsIgnoreCase("removeDevs")) {
                    removeSipToggleBtn(evt.getNewValue());
                } else if(evt.getPropertyName().equalsIgnoreCase("closed")) {
                    removeSipToggleBtn(evt.getNewValue());
                }
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {        
        if(e.getActionCommand().equalsIgnoreCase("closed")) {
        }
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        sipButtonGroup = new ButtonGroup();
        devicesPopupMenu = new JPopupMenu();
        manualMenuItem = new JMenuItem();
        sipBtnsBackPanel = new JPanel();
        addBtn = new JButton();
        sipBtnsScrollPane = new JScrollPane();
        sipBtnsPanel = new JPanel();
        southPanel = new JPanel();
        statusLabel = new JLabel();
        btnsPanel = new JPanel();
        // The tooltip is worked out again each time it is shown. It adds the selected tab's text
        // only while that tab's connection is ready, and it falls back to the plain text while the
        // tabbed pane is still null during construction.
        clearBtn = new JButton(){
            @Override
            public String getToolTipText(MouseEvent e) {
                String txt = "Set default values";
                if(tweakTabbedPane == null) {
                    return txt;
                }
                TweakPanel tp = ((TweakPanel)tweakTabbedPane.getSelectedComponent());
                if(tp != null && tp.getConnectionInfo().isReadyToUse()) {
                    return txt.concat(" to ".concat(tp.toString()));
                } else {
                    return txt;
                }
            }
        }
        ;
        storeFileBtn = new JButton();
        // Works like the clear button's tooltip, but joins with " of " instead of " to ".
        revertBtn = new JButton(){
            @Override
            public String getToolTipText(MouseEvent e) {
                String txt = "Revert to start values";
                if(tweakTabbedPane == null) {
                    return txt;
                }
                TweakPanel tp = ((TweakPanel)tweakTabbedPane.getSelectedComponent());
                if(tp != null && tp.getConnectionInfo().isReadyToUse()) {
                    return txt.concat(" of ".concat(tp.toString()));
                } else {
                    return txt;
                }
            }
        }
        ;
        stepSizeLabel = new JLabel();
        loadFileBtn = new JButton();
        applyToFlashBtn = new JButton();
        incStepSizeBtn = new JButton();
        decStepSizeBtn = new JButton();
        setupInfoPanel = new JPanel();
        setupLabel = new JLabel();
        setupNameLabel = new JLabel();
        tabPanel = new JPanel();
        tweakTabbedPane = new JTabbedPane();
        fMatchTweakPanel = new TweakPanelFIZMatch<FocusMatchInfo>(new FocusMatchInfo());
        iMatchTweakPanel = new TweakPanelFIZMatch<IrisMatchInfo>(new IrisMatchInfo());
        zMatchTweakPanel = new TweakPanelFIZMatch<ZoomMatchInfo>(new ZoomMatchInfo());
        zTrackTweakPanel = new TweakPanelZoomTrack(new ZoomTrackingInfo());
        rigFlatTweakPanel = new TweakPanelRigFlat(new RigFlatnessInfo());
        metadataTweakPanel = new TweakPanelMetaData(new MetadataInfo());
        analogInputPanel = new JPanel();
        jLabel1 = new JLabel();

        devicesPopupMenu.setAutoscrolls(true);

        manualMenuItem.setText("jMenuItem1");
        devicesPopupMenu.add(manualMenuItem);

        // The panel is at least 450 by 350 pixels and prefers 530 by 440. The border layout leaves
        // a 3-pixel vertical gap between the top strip, the tabs and the bottom area.
        setMinimumSize(new Dimension(450, 350));
        setPreferredSize(new Dimension(530, 440));
        setLayout(new BorderLayout(0, 3));

        sipBtnsBackPanel.setLayout(new GridBagLayout());

        // The add button sits to the right of the device strip in column 1, and the scroll pane
        // takes column 0.
        addBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/list-add.png"))); // NOI18N
        addBtn.setToolTipText("Add a Sip to tweak");
        addBtn.setFocusPainted(false);
        addBtn.setMargin(new Insets(5, 5, 5, 5));
        addBtn.setRequestFocusEnabled(false);
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addBtnActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(3, 3, 0, 3);
        sipBtnsBackPanel.add(addBtn, gridBagConstraints);

        // The strip is a single row 36 pixels high and never scrolls vertically. The nominal
        // preferred width of 2 lets the grid bag layout stretch it across the available space.
        sipBtnsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        sipBtnsScrollPane.setPreferredSize(new Dimension(2, 36));

        // Device buttons flow from the left with 2-pixel gaps.
        sipBtnsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        sipBtnsScrollPane.setViewportView(sipBtnsPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        sipBtnsBackPanel.add(sipBtnsScrollPane, gridBagConstraints);

        add(sipBtnsBackPanel, BorderLayout.NORTH);

        southPanel.setLayout(new GridBagLayout());

        // The status label is one point smaller than the default font and sits in row 1, column 0
        // of the bottom area.
        statusLabel.setFont(statusLabel.getFont().deriveFont(statusLabel.getFont().getSize()-1f));
        statusLabel.setText("Status");
        statusLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        southPanel.add(statusLabel, gridBagConstraints);

        btnsPanel.setOpaque(false);
        btnsPanel.setLayout(new GridBagLayout());

        clearBtn.setFont(clearBtn.getFont().deriveFont(clearBtn.getFont().getSize()-1f));
        clearBtn.setIcon(new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png"))); // NOI18N
        clearBtn.setText("Clear");
        clearBtn.setToolTipText("Set default values");
        clearBtn.setEnabled(false);
        clearBtn.setFocusPainted(false);
        clearBtn.setMargin(new Insets(2, 2, 2, 2));
        clearBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearBtnActionPerformed(evt);
            }
        });
        // Columns in the button row from left to right: step label 0, minus 1, plus 2, undo 3,
        // clear 4, preset 5, save file 6, open file 7.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 3);
        btnsPanel.add(clearBtn, gridBagConstraints);

        storeFileBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png"))); // NOI18N
        storeFileBtn.setToolTipText("Store setup to file");
        storeFileBtn.setFocusPainted(false);
        storeFileBtn.setMargin(new Insets(2, 2, 2, 2));
        storeFileBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                storeFileBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 3);
        btnsPanel.add(storeFileBtn, gridBagConstraints);

        revertBtn.setFont(revertBtn.getFont().deriveFont(revertBtn.getFont().getSize()-1f));
        revertBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/edit-undo.png"))); // NOI18N
        revertBtn.setText("Undo");
        revertBtn.setToolTipText("Revert to start value");
        revertBtn.setEnabled(false);
        revertBtn.setFocusPainted(false);
        revertBtn.setMargin(new Insets(2, 2, 2, 2));
        revertBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                revertBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // Only the undo column has horizontal weight. Any extra width therefore goes there and,
        // with the east anchor, pushes undo and everything after it to the right.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        btnsPanel.add(revertBtn, gridBagConstraints);

        stepSizeLabel.setFont(stepSizeLabel.getFont().deriveFont(stepSizeLabel.getFont().getStyle() | Font.BOLD, stepSizeLabel.getFont().getSize()-2));
        stepSizeLabel.setForeground(new Color(102, 102, 102));
        // Initial text only. changeStepSize replaces it with the real step size after the first
        // change.
        stepSizeLabel.setText("Step Size: 16");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        btnsPanel.add(stepSizeLabel, gridBagConstraints);

        loadFileBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"))); // NOI18N
        loadFileBtn.setToolTipText("Load setup from file");
        loadFileBtn.setFocusPainted(false);
        loadFileBtn.setMargin(new Insets(2, 2, 2, 2));
        loadFileBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadFileBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        btnsPanel.add(loadFileBtn, gridBagConstraints);

        // Labelled "Store Preset", this button runs applyValuesToFlash on the selected tab's rig.
        // Like undo and clear it starts disabled until a connection event enables it.
        applyToFlashBtn.setFont(applyToFlashBtn.getFont().deriveFont(applyToFlashBtn.getFont().getSize()-1f));
        applyToFlashBtn.setText("Store Preset");
        applyToFlashBtn.setToolTipText("Store current values of all tweaks");
        applyToFlashBtn.setEnabled(false);
        applyToFlashBtn.setMargin(new Insets(2, 2, 2, 2));
        applyToFlashBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyToFlashBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 20, 0, 10);
        btnsPanel.add(applyToFlashBtn, gridBagConstraints);

        incStepSizeBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/plusSmall.png"))); // NOI18N
        incStepSizeBtn.setToolTipText("Greater Steps");
        incStepSizeBtn.setFocusPainted(false);
        incStepSizeBtn.setMargin(new Insets(1, 1, 1, 1));
        incStepSizeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                incStepSizeBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        btnsPanel.add(incStepSizeBtn, gridBagConstraints);

        decStepSizeBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/minusSmall.png"))); // NOI18N
        decStepSizeBtn.setToolTipText("Smaller Steps");
        decStepSizeBtn.setFocusPainted(false);
        decStepSizeBtn.setMargin(new Insets(1, 1, 1, 1));
        decStepSizeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                decStepSizeBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        btnsPanel.add(decStepSizeBtn, gridBagConstraints);

        // The button row spans both columns of row 0. Row 1 holds the status label in column 0 and
        // the setup name box in column 1.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 3, 0);
        southPanel.add(btnsPanel, gridBagConstraints);

        setupInfoPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        setupInfoPanel.setLayout(new GridBagLayout());

        setupLabel.setFont(setupLabel.getFont().deriveFont(setupLabel.getFont().getStyle() & ~Font.BOLD, setupLabel.getFont().getSize()-1));
        setupLabel.setText("Setup:");
        setupInfoPanel.add(setupLabel, new GridBagConstraints());

        setupNameLabel.setFont(setupNameLabel.getFont().deriveFont(setupNameLabel.getFont().getSize()-1f));
        setupNameLabel.setText("not stored");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        setupInfoPanel.add(setupNameLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        southPanel.add(setupInfoPanel, gridBagConstraints);

        add(southPanel, BorderLayout.SOUTH);

        tabPanel.setLayout(new GridBagLayout());

        tweakTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tweakTabbedPane.setOpaque(true);
        // Tabs are added in this order, giving indices 0 to 5. Removing the rig flatness tab,
        // which is index 4, later shifts the metadata tab to index 4.
        tweakTabbedPane.addTab(fMatchTweakPanel.getPanelTypeHumanReadable(), fMatchTweakPanel);
        tweakTabbedPane.addTab(iMatchTweakPanel.getPanelTypeHumanReadable(), iMatchTweakPanel);
        tweakTabbedPane.addTab(zMatchTweakPanel.getPanelTypeHumanReadable(), zMatchTweakPanel);
        tweakTabbedPane.addTab(zTrackTweakPanel.getPanelTypeHumanReadable(), zTrackTweakPanel);
        tweakTabbedPane.addTab(rigFlatTweakPanel.getPanelTypeHumanReadable(), rigFlatTweakPanel);
        tweakTabbedPane.addTab(metadataTweakPanel.getPanelTypeHumanReadable(), metadataTweakPanel);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        tabPanel.add(tweakTabbedPane, gridBagConstraints);

        analogInputPanel.setLayout(new BorderLayout());

        jLabel1.setText("Analog In.");
        jLabel1.setEnabled(false);
        analogInputPanel.add(jLabel1, BorderLayout.CENTER);

        // The analog-input panel takes the cell beside the tabs with no weight. It is hidden by
        // the constructor.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        tabPanel.add(analogInputPanel, gridBagConstraints);

        add(tabPanel, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void addBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addBtnActionPerformed
        // Builds a new device menu from the current handler each time and shows it just below the
        // add button.
        SipPopupMenu menu = new SipPopupMenu(tweakHandler);
        menu.show(addBtn, 0, addBtn.getHeight());

    }//GEN-LAST:event_addBtnActionPerformed

    /**
     * Undo acts only on the selected tab.
     */
    private void revertBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_revertBtnActionPerformed
        revertTabValues();
    }//GEN-LAST:event_revertBtnActionPerformed

    /**
     * Clear acts only on the selected tab.
     */
    private void clearBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearBtnActionPerformed
        clearTabValues();
    }//GEN-LAST:event_clearBtnActionPerformed

    /**
     * Opens the save dialog and writes the selected tab index to the chosen .cts file.
     */
    private void storeFileBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_storeFileBtnActionPerformed
        loadStore(false);        
    }//GEN-LAST:event_storeFileBtnActionPerformed

    /**
     * Opens the load dialog and restores the selected tab from the chosen file.
     */
    private void loadFileBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_loadFileBtnActionPerformed
        loadStore(true);        
    }//GEN-LAST:event_loadFileBtnActionPerformed

    private void incStepSizeBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_incStepSizeBtnActionPerformed
        changeStepSize(true);
    }//GEN-LAST:event_incStepSizeBtnActionPerformed

    /**
     * Same path as the Ctrl+D shortcut.
     */
    private void decStepSizeBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_decStepSizeBtnActionPerformed
        changeStepSize(false);
    }//GEN-LAST:event_decStepSizeBtnActionPerformed

    private void applyToFlashBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_applyToFlashBtnActionPerformed
        applyValuesToFlash();
    }//GEN-LAST:event_applyToFlashBtnActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private ButtonGroup sipButtonGroup;
    private TweakPanelFIZMatch<FocusMatchInfo> fMatchTweakPanel;
    private TweakPanelFIZMatch<IrisMatchInfo> iMatchTweakPanel;
    private JButton decStepSizeBtn;
    private JLabel setupNameLabel;
    private JLabel jLabel1;
    private JPanel tabPanel;
    private JLabel setupLabel;
    private JPanel southPanel;
    private TweakPanelFIZMatch<ZoomMatchInfo> zMatchTweakPanel;
    private JButton addBtn;
    private TweakPanelZoomTrack zTrackTweakPanel;
    private JPanel btnsPanel;
    private JButton incStepSizeBtn;
    private JTabbedPane tweakTabbedPane;
    private TweakPanelMetaData metadataTweakPanel;
    /**
     * Set to null in init after its tab is removed, so any use after construction must check for
     * null.
     */
    private TweakPanelRigFlat rigFlatTweakPanel;
    private JButton storeFileBtn;
    private JLabel stepSizeLabel;
    private JPanel sipBtnsPanel;
    private JButton applyToFlashBtn;
    private JButton clearBtn;
    private JPopupMenu devicesPopupMenu;
    private JLabel statusLabel;
    private JPanel analogInputPanel;
    private JMenuItem manualMenuItem;
    private JButton revertBtn;
    private JPanel sipBtnsBackPanel;
    private JPanel setupInfoPanel;
    private JScrollPane sipBtnsScrollPane;
    private JButton loadFileBtn;
    // End of variables declaration//GEN-END:variables

    public void setTweakHandler(TweakPanelHandler tweakHandler) {
        // Storing the handler before applyTweakHandler matters, because that method reads the
        // field to subscribe and to register the five connection infos.
        this.tweakHandler = tweakHandler;
        applyTweakHandler();
    }
    
    public TweakPanelHandler getTweakHandler() {
        // May return null until setTweakHandler has been called.
        return tweakHandler;
    }
}
