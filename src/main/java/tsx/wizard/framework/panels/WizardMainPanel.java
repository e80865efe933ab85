/*
 * Runs a multi-page wizard in an abstract Swing panel: the current WizardContent page (wizCon)
 * drives a step tree, numbered page labels, the displayed step panel and an HTML help pane that
 * can be detached into its own frame. Most navigation (buttons, shortcuts, tree selection, label
 * clicks, Observer updates) ends in selectDesiredElement, which enables buttons, swaps panels,
 * toggles help, attaches step-done tracking and starts background threads that draw glass-pane
 * highlights. Help links become actions that press buttons, set values, send commands or
 * re-highlight. State goes to and from ini-style .flexWiz files. Subclasses fill wizContentList
 * and the bottom panel during construction.
 */
package tsx.wizard.framework.panels;

import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniStyleSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2basics.TFCCFileChooser;

import tsx.gui.components.TristateCheckBox;
import tsx.wizard.framework.gui.WizardTree;
import tsx.wizard.framework.help.frame.WizardUnpinnedHelpFrame;
import tsx.wizard.framework.utility.TreeStep;
import tsx.wizard.framework.utility.WizardConstants;
import tsx.wizard.framework.utility.WizardContent;
import tsx.wizard.framework.utility.WizardLoadable;
import tsx.wizard.framework.utility.WizardLoadableStorablePanel;
import tsx.wizard.framework.utility.WizardStepDone;
import tsx.wizard.framework.utility.WizardStepDoneCapable;

/**
 * Observes two kinds of sources: the current WizardContent, whose TreeStep notifications select
 * that step, and the unpinned help frame's pin-button observable, which pins help back. As a
 * WizardStepDoneCapable it also keeps the step-done object for step panels that cannot hold one
 * themselves.
 */
public abstract class WizardMainPanel extends JPanel implements Observer, WizardStepDoneCapable {

    /**
     * Copied from su.getCodebase() here and in setNewStateUpdate; it appears in the detached help
     * frame's title and is saved under the "ip" key of the [general] section.
     */
    protected String sipName = null;
    /**
     * gives access to all commands
     */
    protected StateUpdate su;
    /**
     * Pages in navigation order; list position gives the number shown in the page labels and
     * decides which page is previous or next. Filled by initiateWizContentList and must not be
     * empty, because the constructor takes its first element.
     */
    protected LinkedList<WizardContent> wizContentList;
    /**
     * Non-null only while help is detached; unpinHelp creates it and pinBackHelp closes it and
     * sets it back to null.
     */
    private WizardUnpinnedHelpFrame unpinnedHelpFrame;
    /**
     * Decides what the pin button does next: true unpins, false pins back.
     */
    private boolean pinnedHelp = true;
    private WizardTree orientationTree;
    private ImageIcon pinIcon, unpinIcon;
    /**
     * The user's help preference, changed only by calls with fromUserInput set; while true,
     * programmatic showHelp calls keep help hidden. Saved inverted as showHelp.
     */
    private boolean hideHelp = false;
    private TFCCFileChooser fileChooser;
    /**
     * Last file chosen for saving or set by setLoadedFile; while set, the "Save" command writes to
     * it without a dialog.
     */
    private File actualFile;
    /**
     * Components highlighted for the current step; rebuilt only on full updates and reused to
     * re-measure rectangles after moves and resizes. Read and replaced under markDesiredCompsLock.
     */
    private Vector<JComponent> actualCompDrawVec = new Vector<>();
    /**
     * Current page. Only this page is observed: each page change removes the observer from the old
     * page before replacing it and adds it to the new one, so notifications from other pages are
     * not received.
     */
    private WizardContent wizCon;
    /**
     * One label per page, named with the page name and used by markDesiredPageLabel; stays empty
     * when there is only one page.
     */
    private Vector<JLabel> pageOrientationLabels = new Vector<>();
    private WizardGlassPane glassPane;
    private WizardStepDone wizStepDone;
    /**
     * True while a step is being switched, so resize and move events of hidden panels are ignored;
     * a completed markDesiredComponents pass sets it back to false.
     */
    private boolean ignoreResize = true;
    /**
     * newChange and firstChange debounce bursts of resize and move events: newChange records that
     * another event arrived, firstChange lets only the first event of a burst start
     * checkToApplyResize.
     */
    private boolean newChange = true;
    private boolean firstChange = true;
    /**
     * Fair lock, so highlight and re-highlight threads work on actualCompDrawVec and the glass
     * pane one at a time in arrival order.
     */
    private ReentrantLock markDesiredCompsLock = new ReentrantLock(true);
    /**
     * Time of the last accepted main help link activation; activations less than 1000 ms after it
     * are dropped. Because it starts at construction time, activations in the first second are
     * dropped too.
     */
    private long whenMainHyperlinkWasFirstActive = System.currentTimeMillis();

    /**
     * Creates new form WizardMainPanel
     */
    public WizardMainPanel(String target, StateUpdate su) {


        // Must come first: every later step uses components it creates, such as helpSplitPane and
        // pinHelpBtn.
        initComponents();

        this.su = su;
        sipName = this.su.getCodebase();

        // Cursor feedback for the help split divider goes to the glass pane, like every other
        // cursor change here, and the resize cursor is used only while the split pane is one-touch
        // expandable, which showAdditionalHelp turns on and hideAdditionalHelp turns off.
        BasicSplitPaneDivider sd = ((BasicSplitPaneUI) helpSplitPane.getUI()).getDivider();
        sd.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent me) {

                if (helpSplitPane.isOneTouchExpandable()) {
                    WizardMainPanel.this.glassPane.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
                }
            }

            @Override
            public void mouseExited(MouseEvent me) {
                WizardMainPanel.this.glassPane.setCursor(Cursor.getDefaultCursor());
            }
        });

        // Help starts pinned, so the button first shows the unpin icon; unpinHelp and pinBackHelp
        // swap icon and tooltip afterwards.
        unpinIcon = new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/unpinned_blue_18x16.png"));
        pinIcon = new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/pinned_blue_15x16.png"));
        pinHelpBtn.setIcon(unpinIcon);
        pinHelpBtn.setToolTipText("Press to unpin from wizard.");


        // Subclass hooks run in this order before the first page is taken, so wizContentList must
        // be filled by the second one. The first page then becomes current and observed.
        initiateBottomPanel();
        initiateWizContentList();
        wizCon = wizContentList.getFirst();
        WizardMainPanel.this.wizCon.addObserver(this);

        // Registers the first page's main-step panels before the tree selects one of them.
        addListenersToPanels();

        // A single page gets no label strip, so pageOrientationLabels stays empty and
        // markDesiredPageLabel does nothing.
        if (wizContentList.size() > 1) {
            initPageOrientationPanel();
        }
        // Builds the tree and, with true, selects the page's starting step, showing its panel and
        // help.
        initOrientationTree(true);

        // The lower help pane is shown only after a link in the main help opens another HTML page.
        hideAdditionalHelp();


        // Highlight rectangles are relative to the glass pane, so moving this panel re-measures
        // them from the cached components without animation.
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentMoved(ComponentEvent c) {
                WizardMainPanel.this.markDesiredComponents(false);
            }
        });

        initFileChooser();


        createKeyBindings();
    }

    /**
     * implement this to initiate the main bottom panel and add it to the
     * mainContainerPanel by using setBottomPanel()!
     */
    protected abstract void initiateBottomPanel();

    protected abstract void initiateWizContentList();

    protected abstract void quitSubclass();

    protected abstract void getWizTypeDependantToSave(IniStyleSettings settings);

    protected abstract void applyLoadedWizTypeDependant(String section, String attrName, String value);

    public abstract void setLoaded3FlexInfo(Map<String, String> info);

    public abstract void setLoadedSettingsInfo(Map<String, Map<String, String>> settings);

    public abstract Map<String, Map<String, String>> getInfoToSave();

    /**
     * Builds one label per page with a 1-based number, e.g. pages A, B, C give "1. A", a
     * separator, "2. B", a separator, "3. C". Each label's name is its page name, which is the key
     * used for clicks and for highlighting.
     */
    private void initPageOrientationPanel() {
        pageOrientationLabels = new Vector<>(wizContentList.size());
        for (final WizardContent wc : wizContentList) {

            JLabel l = new JLabel((wizContentList.indexOf(wc) + 1) + ". " + wc.getWizPageName());
            l.setOpaque(false);
            l.setHorizontalAlignment(SwingConstants.CENTER);
            l.setName(wc.getWizPageName());
            l.setDoubleBuffered(true);
            l.setVisible(true);
            l.setEnabled(true);
            l.setFocusable(true);

            l.setBorder(WizardConstants.BORDER_DEFAULT);
            l.setFont(WizardConstants.LABEL_NORMAL_FONT);
            l.setForeground(WizardConstants.COLOR_DEFAULT);


            l.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent me) {

                    // Clicking the label of the current page does nothing; names compare ignoring
                    // case.
                    if (!wizCon.getWizPageName().equalsIgnoreCase(((JLabel) me.getSource()).getName())) {
                        goToGivenPage(((JLabel) me.getSource()).getName(), false);

                    }

                }

                @Override
                public void mouseEntered(MouseEvent me) {
                    setMouseOverCursor(true);
                }

                @Override
                public void mouseExited(MouseEvent me) {
                    setMouseOverCursor(false);
                }
            });

            pageOrientationLabels.add(l);
            pageOrientationPanel.add(l);

            // Separators go only between labels, never after the last page.
            if (wc != wizContentList.getLast()) {
                JLabel sep = new JLabel();
                sep.setOpaque(true);
                sep.setBackground(Color.BLACK);

                sep.setMaximumSize(new Dimension(10, 2));
                sep.setMaximumSize(new Dimension(Integer.MAX_VALUE, 3));
                sep.setPreferredSize(new Dimension(60, 2));
                sep.setSize(new Dimension(60, 2));

                pageOrientationPanel.add(sep);
            }
        }
    }

    /**
     * Hand cursor on enter, default cursor on exit; both are set on the glass pane, so
     * setGlassPane must have been called.
     */
    private void setMouseOverCursor(boolean entered) {
        if (entered) {
            glassPane.setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            glassPane.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Creates a fresh WizardTree for the current page on each call and puts it in the scroll pane
     * in place of the old one. Tree selections arrive as a "treeselchange" property change through
     * handlePropChanges. With markInitial false the caller selects a step itself, as
     * switchWizardPage does when going back.
     */
    public void initOrientationTree(boolean markInitial) {

        orientationTree = new WizardTree(wizCon);
        orientationTree.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handlePropChanges(evt);
            }
        });
        orientationTree.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent me) {
                orientationTreeMouseMoved(me);
            }
        });

        orientationTree.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(MouseEvent me) {
                setMouseOverCursor(false);
            }
        });

        if (markInitial) {
            markInitialTreeElement();
        }
        // Copies the background colour of the panel behind the tree into a new Color so both look
        // the same.
        orientationTree.setBackground(new Color(orientationBackPanel.getBackground().getRGB()));

        orientationScrollPane.setViewportView(orientationTree);

    }

    /**
     * Bindings use WHEN_IN_FOCUSED_WINDOW so they fire whichever child has focus.
     * Ctrl+Shift+PageDown and PageUp move between pages and wrap around; Ctrl+Shift+N, P and Q
     * click the next, previous and cancel buttons.
     */
    private void createKeyBindings() {

        InputMap imap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), "nextPage");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), "prevPage");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), "nextStep");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), "prevStep");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), "cancel");

        AbstractAction nextPage = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Wraps around: on the last of three pages (index 2 == size - 1) it goes to index
                // 0, otherwise to index + 1. goToGivenPage keeps the step the target page had
                // last, or selects its starting step on a first visit.
                int index = wizContentList.indexOf(wizCon);
                if (index == wizContentList.size() - 1) {
                    goToGivenPage(wizContentList.getFirst().getWizPageName(), false);
                } else {
                    goToGivenPage(wizContentList.get(index + 1).getWizPageName(), false);
                }
            }
        };
        AbstractAction prevPage = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                int index = wizContentList.indexOf(wizCon);
                // Mirror image of nextPage: from index 0 it wraps to the last page.
                if (index == 0) {
                    goToGivenPage(wizContentList.getLast().getWizPageName(), false);
                } else {
                    goToGivenPage(wizContentList.get(index - 1).getWizPageName(), false);
                }
            }
        };
        AbstractAction nextStep = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Clicking the button runs the same handler a mouse click would, ending in
                // markDesiredTreeElement.
                nextBtn.doClick();
            }
        };
        AbstractAction prevStep = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                prevBtn.doClick();
            }
        };
        AbstractAction cancel = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelBtn.doClick();
            }
        };

        ActionMap amap = getActionMap();
        amap.put("nextPage", nextPage);
        amap.put("prevPage", prevPage);
        amap.put("nextStep", nextStep);
        amap.put("prevStep", prevStep);
        amap.put("cancel", cancel);
    }

    /**
     * Shows the hand cursor only over a node whose user object is a TreeStep that is a main step;
     * sub-steps, other nodes and empty space get the default cursor.
     */
    private void orientationTreeMouseMoved(MouseEvent evt) {
        if (orientationTree.getPathForLocation(evt.getPoint().x, evt.getPoint().y) != null) {
            final TreePath eventPath = orientationTree.getPathForLocation(evt.getPoint().x, evt.getPoint().y);

            DefaultMutableTreeNode eventNode = (DefaultMutableTreeNode) eventPath.getPath()[eventPath.getPath().length - 1];
            if (eventNode.getUserObject() instanceof TreeStep) {
                TreeStep tmp = (TreeStep) eventNode.getUserObject();

                if (tmp.isMainStep()) {
                    setMouseOverCursor(true);
                } else {
                    setMouseOverCursor(false);
                }
            } else {
                setMouseOverCursor(false);
            }
        } else {
            setMouseOverCursor(false);
        }
    }

    /**
     * Restricts the chooser to directories and files whose name ends in .flexWiz, compared in
     * lower case, and drops the accept-all filter so only that type is offered.
     */
    private void initFileChooser() {

        fileChooser = new TFCCFileChooser("calibwiz");
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileHidingEnabled(true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDoubleBuffered(true);
        fileChooser.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File f) {
                return (f.isDirectory() || f.getName().toLowerCase().endsWith(".flexWiz".toLowerCase()));
            }

            @Override
            public String getDescription() {
                return "Flex Wizard (*.flexWiz)";
            }
        });
    }

    /**
     * For each main step of the current page that has a panel, adds a property listener forwarding
     * to handlePropChanges and a component listener that debounces resizes and moves. The panel is
     * briefly added to centerBackPanel, then removed and hidden, so only showRigPanel makes it
     * visible. Called for the page being entered on each page change.
     */
    private void addListenersToPanels() {
        for (TreeStep ts : wizCon.getTreeStepList()) {
            if (ts.isMainStep() && ts.getPanel() != null) {
                final JPanel jp = ts.getPanel();
                centerBackPanel.add(jp);
                jp.addPropertyChangeListener(new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        handlePropChanges(evt);
                    }
                });

                jp.addComponentListener(new ComponentAdapter() {

                    @Override
                    public synchronized void componentResized(ComponentEvent c) {
                        // Events count only for a visible panel or once ignoreResize has been
                        // cleared. The first counted event of a burst starts the debounce thread;
                        // later ones only set newChange, which keeps that thread waiting.
                        if (!ignoreResize || jp.isVisible()) {
                            newChange = true;
                            if (firstChange) {
                                firstChange = false;
                                checkToApplyResize();
                            }
                        }
                    }

                    @Override
                    public void componentMoved(ComponentEvent c) {
                        if (!ignoreResize || jp.isVisible()) {
                            newChange = true;
                            // On a move, old highlights are cleared at once, before the debounce
                            // thread redraws them at the new position.
                            if (firstChange) {
                                glassPane.clearAll();
                                checkToApplyResize();
                                firstChange = false;
                            }
                        }
                    }
                });
                centerBackPanel.remove(jp);
                jp.setVisible(false);
            }
        }

    }

    /**
     * Starts a thread that sleeps in 80 ms rounds until a round passes with no new change, then
     * re-measures highlights without animation and re-arms firstChange. Example: events at 0, 50
     * and 120 ms keep the checks at 80 and 160 ms busy, and the redraw follows the quiet check at
     * about 240 ms.
     */
    private synchronized void checkToApplyResize() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (newChange) {
                    try {
                        newChange = false;
                        Thread.sleep(80);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(WizardMainPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                markDesiredComponents(false);
                firstChange = true;
            }
        }, "resizeThread");
        thread.start();


    }

    /**
     * Resolves the path as a classpath resource; a missing resource is reported on stderr and
     * still passed on as null, which makes displayURL show "File Not Found".
     */
    private void initHelp(String urlPath) {
        URL helpURL;

        helpURL = getClass().getResource(urlPath);
        if (helpURL == null) {
            System.err.println("Couldn't open help file: " + urlPath);
        }

        displayURL(helpURL);
    }

    /**
     * Does nothing while help is hidden, so hidden help loads no pages. The title is the text
     * after the last '/' or '\', e.g. ".../help/step1.html" gives "step1.html"; if the name ends
     * with a separator, the whole path is shown.
     */
    private void displayURL(URL url) {

        if (!helpBackPanel.isVisible()) {
            return;
        }

        try {
            if (url != null) {
                helpMainEditorPane.removeAll();
                helpMainEditorPane.setPage(url);
                String fname = url.getFile();
                int back = fname.lastIndexOf("\\"), slash = fname.lastIndexOf("/"),
                        sep = Math.max(back, slash);
                if (sep >= 0 && (sep < fname.length() - 1)) {
                    helpTitleLabel.setText(url.getFile().substring(sep + 1));
                } else {
                    helpTitleLabel.setText(url.getFile());
                }
            } else {
                helpMainEditorPane.setText("File Not Found");
                helpTitleLabel.setText("File Not Found");
            }
        } catch (IOException e) {

            System.err.println("Attempted to read a bad URL: " + url);
        }
    }

    /**
     * Removes the lower pane from the split pane and turns off one-touch expansion, which also
     * stops the divider's resize cursor.
     */
    private void hideAdditionalHelp() {
        helpAdditionalScrollPane.setVisible(false);
        helpSplitPane.remove(helpAdditionalScrollPane);
        helpSplitPane.setOneTouchExpandable(false);

    }

    /**
     * Puts the lower pane back as bottom component before making it visible.
     */
    private void showAdditionalHelp() {

        helpSplitPane.setBottomComponent(helpAdditionalScrollPane);
        helpSplitPane.setOneTouchExpandable(true);
        helpAdditionalScrollPane.setVisible(true);
    }

    /**
     * Moves helpBackPanel out of centerPanel into a new frame placed from the horizontal middle of
     * this panel, at the same top and with the same height. The frame's pin-button observable
     * reports to update, which calls pinBackHelp. getLocationOnScreen requires this panel to be
     * showing.
     */
    private void unpinHelp() {
        helpBackPanel.setVisible(false);
        centerPanel.remove(helpBackPanel);
        pinHelpBtn.setIcon(pinIcon);
        pinHelpBtn.setToolTipText("Press to pin back to wizard");

        unpinnedHelpFrame = new WizardUnpinnedHelpFrame();

        unpinnedHelpFrame.setTitle("Wizard Help - " + sipName);
        unpinnedHelpFrame.getPinBtnObservable().addObserver(this);
        unpinnedHelpFrame.setLocationAndHeight(getLocationOnScreen().x + getBounds().width / 2, getLocationOnScreen().y, getBounds().height);
        unpinnedHelpFrame.addHelpPanel(helpBackPanel);
        helpBackPanel.setVisible(true);
        unpinnedHelpFrame.setVisible(true);

        pinnedHelp = false;

        repaint();
    }

    /**
     * Returns at once when help is already pinned. Otherwise moves helpBackPanel back to the east
     * side, validates so the layout makes room for it, then closes and drops the frame.
     */
    public void pinBackHelp() {
        if (unpinnedHelpFrame == null) {
            return;
        }

        helpBackPanel.setVisible(false);
        unpinnedHelpFrame.remove(helpBackPanel);
        pinHelpBtn.setIcon(unpinIcon);
        pinHelpBtn.setToolTipText("Press to unpin from wizard");
        centerPanel.add(helpBackPanel, BorderLayout.EAST);
        helpBackPanel.setVisible(true);
        validate();
        unpinnedHelpFrame.closeUnpinnedHelp();
        unpinnedHelpFrame = null;

        pinnedHelp = true;
    }

    /**
     * used for hiding the help panel
     */
    public void hideHelp(boolean fromUserInput) {
        // Only user-driven calls change the preference and fire the "Hide help" property;
        // programmatic calls, such as for an introduction panel, just hide the view and keep the
        // preference.
        if (fromUserInput) {
            hideHelp = true;
            firePropertyChange("Hide help", null, hideHelp);
        }

        if (!helpBackPanel.isVisible()) {
            return;
        }
        helpBackPanel.setVisible(false);
        if (unpinnedHelpFrame != null) {
            unpinnedHelpFrame.setVisible(false);
        }
    }

    /**
     * used for showing the help panel
     */
    public void showHelp(boolean fromUserInput) {
        // A user-driven call clears the preference and fires "Show help" with the new value false.
        if (fromUserInput) {
            hideHelp = false;
            firePropertyChange("Show help", null, hideHelp);
        }

        // The preference wins: after the user hid help, programmatic calls from step changes keep
        // both the panel and the detached frame hidden.
        if (hideHelp) {
            if (helpBackPanel.isVisible()) {
                helpBackPanel.setVisible(false);
                if (unpinnedHelpFrame != null) {
                    unpinnedHelpFrame.setVisible(false);
                }
            }
            return;
        }
        // Introduction panels never get help; any other step shows the panel or frame and loads
        // that step's HTML file.
        if (!(wizCon.getActualPanelToDisplay() instanceof WizardIntroductionPanel)) {
            helpBackPanel.setVisible(true);
            if (unpinnedHelpFrame != null) {
                unpinnedHelpFrame.setVisible(true);
            }
            initHelp(wizCon.getActualHTMLFileName());
        }
    }

    /**
     * Selects the page's starting step: the second entry if its getMainStep() is non-null,
     * otherwise the first, so the list needs at least two entries. Then attaches step-done
     * tracking, sets the buttons as for step 0, shows or hides help, shows the panel and
     * highlights the page label.
     */
    private void markInitialTreeElement() {
        ignoreResize = true;
        LinkedList<TreeStep> tsl = wizCon.getTreeStepList();

        if (tsl.get(1).getMainStep() != null) {
            wizCon.setActualTreeStep(tsl.get(1));
        } else {
            wizCon.setActualTreeStep(tsl.getFirst());
        }


        JPanel firstToShow = wizCon.getActualPanelToDisplay();

        // A panel that can track step-done events gets them itself; otherwise this panel stores
        // them for checkToFireStepDoneEvent.
        if (firstToShow instanceof WizardStepDoneCapable) {
            ((WizardStepDoneCapable) firstToShow).setWizardStepDoneObject(wizCon.getActualTreeStep().getStepDoneEvents());
        } else {
            this.setWizardStepDoneObject(wizCon.getActualTreeStep().getStepDoneEvents());
        }

        enableNextPrevBtns(tsl.getFirst().getStepID());
        String htmlFile = wizCon.getActualHTMLFileName();
        if (htmlFile != null && !htmlFile.isEmpty()) {
            // Introduction panels get the glass pane once, and help, the lower help pane and all
            // highlights are cleared for them.
            if (firstToShow instanceof WizardIntroductionPanel) {

                if (!((WizardIntroductionPanel) firstToShow).isGlassPaneSet()) {
                    ((WizardIntroductionPanel) firstToShow).setGlassPane(glassPane);
                }

                hideAdditionalHelp();
                hideHelp(false);
                if (glassPane != null) {
                    glassPane.clearAll();
                }
            } else {
                showHelp(false);
            }
        }

        showRigPanel(firstToShow);
        markDesiredPageLabel(wizCon.getWizPageName());
        orientationTree.repaint(orientationTree.getVisibleRect());

    }

    /**
     * centerBackPanel holds at most one step panel, at index 0; it is hidden and removed before
     * the new one is added to fill the whole cell. A panel that is already visible is taken as
     * already shown and left alone.
     */
    private void showRigPanel(JPanel panel) {
        if (panel.isVisible()) {
            return;
        }
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets = new Insets(0, 5, 5, 5);
        gc.weightx = 1;
        gc.weighty = 1;
        if (centerBackPanel.getComponentCount() != 0) {
            Component c = centerBackPanel.getComponent(0);
            c.setVisible(false);
            centerBackPanel.remove(c);

        }

        centerBackPanel.add(panel, gc);
        panel.setVisible(true);
        centerBackPanel.validate();
    }

    //#################################################################################//
    //######  next / prev tree element methods ########//
    //#################################################################################//
    /**
     * decides if treeElement/wizard page should be changed normal switch for
     * subStep to subStep main->sub, sub->sub, sub->main - and .. mark according
     * treeElement in tree
     */
    private void markDesiredTreeElement(boolean next) {
        // Step IDs serve as indices into tsl. Forward: the last step loads the next page, any
        // other step goes to the one after. Backward: a main step goes to the one before it or, at
        // index 0, to the previous page; a sub-step goes to the sub-step before it unless it is
        // the first under its main step.
        LinkedList<TreeStep> tsl = wizCon.getTreeStepList();
        TreeStep actual = wizCon.getActualTreeStep(), nextStep = null;

        if (next) {
            if (tsl.indexOf(tsl.getLast()) == actual.getStepID()) {
                switchWizardPage(next);
                return;
            }
            nextStep = tsl.get(actual.getStepID() + 1);
        } else {
            if (actual.isMainStep()) {
                if (actual.getStepID() == tsl.indexOf(tsl.getFirst())) {
                    switchWizardPage(next);
                    return;
                }
                nextStep = tsl.get(actual.getStepID() - 1);
            } else {
                // The first sub-step skips its main step and goes to index - 2, because selecting
                // a main step that is followed by a sub-step moves straight to that sub-step
                // again. Example: [M0, S1, S2, M3, S4] with main ID 3 for S4 gives diff 1 and
                // lands on S2; from S1 the step before is index 0, so the previous page loads.
                int diff = actual.getStepID() - wizCon.getMainStepIDToActualStepID();
                if (diff > 1) {
                    nextStep = tsl.get(actual.getStepID() - 1);
                } else {
                    if (actual.getStepID() - 1 == tsl.indexOf(tsl.getFirst())) {
                        switchWizardPage(next);
                        return;
                    }
                    nextStep = tsl.get(actual.getStepID() - 2);
                }
            }

        }


        selectDesiredElement(nextStep);



    }

    /**
     * selects the desired element and sets the (sub)panel to show
     */
    private void selectDesiredElement(TreeStep nextStep) {
        // Set so resize and move events during the swap are ignored until markDesiredComponents
        // clears it.
        ignoreResize = true;


        //enable/disable next/prev
        LinkedList<TreeStep> tsl = wizCon.getTreeStepList();
        // Button state follows the main step: a main step followed by a sub-step is replaced by
        // that sub-step, and a sub-step right after its main step uses the main step's ID, so the
        // first sub-step under step 0 of the first page still disables Previous.
        if (nextStep.isMainStep()) {

            if (nextStep.getStepID() != tsl.indexOf(tsl.getLast())) {
                if (!tsl.get(nextStep.getStepID() + 1).isMainStep()) {//main step and next is subStep
                    enableNextPrevBtns(nextStep.getStepID());
                    nextStep = tsl.get(nextStep.getStepID() + 1);

                } else {
                    enableNextPrevBtns(nextStep.getStepID());

                }
            } else {
                enableNextPrevBtns(nextStep.getStepID());
            }
        } else {
            if (!tsl.get(nextStep.getStepID() - 1).isMainStep()) {//subStep is selected

                enableNextPrevBtns(nextStep.getStepID());
            } else {//prev step is a main step
                enableNextPrevBtns(tsl.get(nextStep.getStepID() - 1).getStepID());
            }
        }


        // The step is switched first, so the clearing and re-attaching below act on the newly
        // shown panel or on this panel.
        wizCon.setActualTreeStep(nextStep);

        if (wizCon.getActualPanelToDisplay() instanceof WizardStepDoneCapable) {

            ((WizardStepDoneCapable) wizCon.getActualPanelToDisplay()).deleteWizardStepDoneObject();
        } else {
            this.deleteWizardStepDoneObject();
        }

        orientationTree.nodeChange(wizCon.getActualTreeStep());

        JPanel toShow = wizCon.getActualPanelToDisplay();

        String htmlFile = wizCon.getActualHTMLFileName();
        if (htmlFile != null && !htmlFile.isEmpty()) {
            if (toShow instanceof WizardIntroductionPanel) {
                if (!((WizardIntroductionPanel) toShow).isGlassPaneSet()) {
                    ((WizardIntroductionPanel) toShow).setGlassPane(glassPane);
                }
                hideHelp(false);
                if (glassPane != null) {
                    glassPane.clearAll();
                }
            } else {
                showHelp(false);
            }
        }

        // Step-done tracking is attached only while checkMainStepDone returns false for the
        // current step ID; otherwise the panel stays without one.
        if (!wizCon.checkMainStepDone(wizCon.getActualStepID())) {
            if (toShow instanceof WizardStepDoneCapable) {
                ((WizardStepDoneCapable) toShow).setWizardStepDoneObject(wizCon.getActualTreeStep().getStepDoneEvents());
            } else {
                this.setWizardStepDoneObject(wizCon.getActualTreeStep().getStepDoneEvents());
            }
        }

        showRigPanel(toShow);

        // true asks for a full update: the components to mark are looked up again in the new panel
        // and drawn with animation.
        markDesiredComponents(true);



        orientationTree.repaint(orientationTree.getVisibleRect());

    }

    /**
     * decides if button next or prev has to be disabled
     */
    private void enableNextPrevBtns(int actualID) {
        // Previous is disabled only on step 0 of the first page, Next only on the last step of the
        // last page; everywhere else both are enabled. With three pages, every step of the middle
        // page enables both.
        LinkedList<TreeStep> tsl = wizCon.getTreeStepList();
        if (actualID == 0 && wizContentList.indexOf(wizCon) == 0) {//first

            nextBtn.setEnabled(true);
            prevBtn.setEnabled(false);
        } else if (tsl.indexOf(tsl.getLast()) == actualID && wizContentList.indexOf(wizCon) == wizContentList.indexOf(wizContentList.getLast())) {//last

            nextBtn.setEnabled(false);
            prevBtn.setEnabled(true);
        } else {//middle
            nextBtn.setEnabled(true);
            prevBtn.setEnabled(true);
        }
    }

    /**
     * loads the next/prev page and marks desired tree element
     */
    private void switchWizardPage(boolean next) {

        // Relies on a page existing at index plus or minus one; enableNextPrevBtns disables
        // Previous on the first step of the first page and Next on the last step of the last page.
        int actIndex = wizContentList.indexOf(wizCon);
        wizCon.deleteObserver(this);
        if (next) {
            wizCon = wizContentList.get(actIndex + 1);
        } else {
            wizCon = wizContentList.get(actIndex - 1);
        }
        wizCon.addObserver(this);

        markDesiredPageLabel(wizCon.getWizPageName());
        addListenersToPanels();
        // Going back lands on the previous page's last tree step; going forward lands on the
        // starting step chosen by markInitialTreeElement.
        if (!next) {
            //tree init, set actual tree elem to custom value

            initOrientationTree(false);
            selectDesiredElement(wizCon.getTreeStepList().getLast());
        } else {
            //tree init, set actual tree elem to standart value
            initOrientationTree(true);

        }
    }

    /**
     * loads the given wizard page and marks desired tree element
     */
    private void goToGivenPage(String page, boolean loading) {

        // Names match ignoring case; if none matches, wizCon stays the same page and is set up
        // again.
        wizCon.deleteObserver(this);

        for (WizardContent wiz : wizContentList) {
            if (wiz.getWizPageName().equalsIgnoreCase(page)) {
                wizCon = wizContentList.get(wizContentList.indexOf(wiz));
                break;
            }

        }

        wizCon.addObserver(this);

        markDesiredPageLabel(page);
        addListenersToPanels();
        // The tree selects the starting step only on a page with no current step yet, so a
        // revisited page keeps its step. While loading, the final selection is left to handleLoad
        // after all pages have loaded.
        initOrientationTree(wizCon.getActualTreeStep() == null);
        if (!loading) {
            selectDesiredElement(wizCon.getActualTreeStep());
        }
    }

    private void markDesiredPageLabel(String name) {

        // Highlights the label whose name matches ignoring case and resets every other label to
        // the default look.
        for (JLabel tmp : pageOrientationLabels) {
            if (tmp.getName().equalsIgnoreCase(name)) {
                tmp.setBorder(WizardConstants.BORDER_HIGHLIGHT);
                tmp.setForeground(WizardConstants.COLOR_HIGHLIGHT);
            } else {
                tmp.setBorder(WizardConstants.BORDER_DEFAULT);
                tmp.setForeground(WizardConstants.COLOR_DEFAULT);
            }
        }
    }
    //#################################################################################//
    //####### Property changes and HTML Action handling #############################//
    //#################################################################################//

    private void handlePropChanges(PropertyChangeEvent evt) {
        // Three property names are handled, ignoring case. A tree selection of the step that is
        // already current is ignored, so the switch is not redone.
        if ("treeselchange".equalsIgnoreCase(evt.getPropertyName())) {

            TreeStep ts = (TreeStep) evt.getNewValue();
            if (!ts.equals(wizCon.getActualTreeStep())) {

                selectDesiredElement(ts);
            }
        } else if (evt.getPropertyName().equalsIgnoreCase("stepDoneEvent")) {
            // A step-done event counts only when it equals the current step's own step-done
            // object; the step's status is then set to 1.
            if (wizCon.getActualTreeStep().getStepDoneEvents() != null) {
                if (wizCon.getActualTreeStep().getStepDoneEvents().equals((WizardStepDone) evt.getNewValue())) {
                    wizCon.getActualTreeStep().setStatus(1);
                }
            }
        } else if (evt.getPropertyName().equalsIgnoreCase("htmlAction")) {
            handleHTMLAction((String) evt.getNewValue());
        }
    }

    /**
     * Runs a ';'-separated list of name(argument) actions after removing newlines and spaces, e.g.
     * "pressBtn(nextWizardStepBtn); setValue(spin1, 5)" becomes "pressBtn(nextWizardStepBtn)" and
     * "setValue(spin1,5)". Unknown action names are skipped. Being synchronized and sleeping 500
     * ms at the end, it makes a following call wait at least that long.
     */
    private synchronized void handleHTMLAction(String actions) {
        //strip newlines and spaces; more than one action may be given, separated with ';'
        String[] actionParts = actions.replaceAll("(\\n)|( )++", "").split(";");
        for (String action : actionParts) {
            action = action.trim();
            // pressBtn and setValue look their target up by name; a name that is not found does
            // nothing.
            if (action.startsWith("pressBtn")) {
                String ac = extractAction(action);
                JComponent jc = getActionComponent(ac);
                if (jc != null) {
                    processHTMLPressBtn(jc);
                }
            } else if (action.startsWith("sendCMD")) {
                if (su != null) {
                    processHTMLActionSendCMD(extractAction(action));
                }
            } else if (action.startsWith("reHighlight")) {
                processHTMLActionReHighlight(extractAction(action));
            } else if (action.startsWith("setValue")) {
                String acv = extractAction(action);
                // The argument splits on commas into name and value, e.g. "spin1,5" gives spin1
                // and 5; without a comma there is no second part and indexing it throws.
                String[] valueParts = acv.split("[,]++");
                JComponent jc = getActionComponent(valueParts[0]);
                if (jc != null) {
                    processHTMLSetValue(jc, valueParts[1].trim());
                }
            }
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            System.err.println("InterruptedException in handleHTMLAction.\n Cause: " + String.valueOf(ex.getCause()) + "\nMessage: " + ex.getMessage());
        }

    }

    /**
     * searches the buttons in the current wizard displayed panel and in the
     * wizard navigation panel (prev, next, save...)
     */
    private JComponent getActionComponent(String comp) {
        // The displayed panel is searched first, so a panel component whose name also fits wins
        // over a navigation button.
        JComponent jc = getComponentByName(wizCon.getActualPanelToDisplay(), comp);
        if (jc == null) {
            jc = getComponentByName(wizardBtnPanel, comp);
        }
        return jc;
    }

    /**
     * Returns the text between the parentheses: "pressBtn(x)" splits on runs of '(' and ')' into
     * "pressBtn" and "x". Text without parentheses has no second part, so the indexing throws.
     */
    private String extractAction(String action) {
        return action.split("[()]++")[1];
    }

    private void processHTMLPressBtn(JComponent jc) {
        // Anything that is not an AbstractButton is ignored.
        if (jc instanceof AbstractButton) {
            if (jc instanceof TristateCheckBox) {
                //as the TristateCheckBox is special and needs to know where exactly
                //the mouse was clicked in order to call correct events (it initates the
                //state change) we set the clicked point to (5,5)
                ((TristateCheckBox) jc).dispatchEvent(new MouseEvent(jc, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
            } else {
                ((AbstractButton) jc).doClick();
            }
        }
    }

    /**
     * The spinner's current value type picks the parser: Integer.decode also takes hex such as
     * "0x10" (16), Double and Long parse decimal text, and other value types are left unchanged. A
     * combo box takes the value as an index. Buttons accept only "true" or "false", ignoring case;
     * any other combination is ignored.
     */
    private void processHTMLSetValue(JComponent comp, String val) {
        if (comp instanceof JSpinner) {

            JSpinner sp = (JSpinner) comp;
            if (sp.getValue() instanceof Integer) {
                sp.setValue(Integer.decode(val));
            } else if (sp.getValue() instanceof Double) {
                sp.setValue(Double.parseDouble(val));
            } else if (sp.getValue() instanceof Long) {
                sp.setValue(Long.parseLong(val));
            }
        } else if (comp instanceof JComboBox) {
            ((JComboBox) comp).setSelectedIndex(Integer.decode(val));
        } else if ((val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false"))
                && comp instanceof AbstractButton) {

            AbstractButton ab = (AbstractButton) comp;
            //set the target value only if it differs from the actual state 
            if (ab.isSelected() != Boolean.parseBoolean(val)) {
                if (ab instanceof TristateCheckBox) {
                    //as the TristateCheckBox is special and needs to know where exactly
                    //the mouse was clicked in order to call correct events (it initates the
                    //state change) we set the clicked point to (5,5)
                    ((TristateCheckBox) ab).dispatchEvent(new MouseEvent(ab, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
                } else {
                    ab.doClick();
                }
            }
        }
    }

    /**
     * send the passed command to stateUpdate codebase for being async executed
     */
    private void processHTMLActionSendCMD(String cmd) {

        su.sendCommand(cmd);
    }

    private void processHTMLActionReHighlight(String compName) {

        // Only components in the current highlight list can be re-highlighted; see
        // reHighlightComponent.
        reHighlightComponent(compName);

    }

    /**
     * returns the first showing component whose name is contained in the given
     * name, searching nested panels and tabbed panes
     */
    private JComponent getComponentByName(JComponent jc, String name) {

        // Matches when the component's name is contained in the given text, not only when it
        // equals it: "nextWizardStepBtn" also matches a component named "next". The search is
        // depth-first and recurses only into JPanel and JTabbedPane; a match must be showing, but
        // hidden containers are still searched.
        for (Component c1 : jc.getComponents()) {
            if (c1.getName() != null && name != null && name.contains(c1.getName()) && c1.isShowing()) {

                return (JComponent) c1;
            } else if (c1 instanceof JPanel || c1 instanceof JTabbedPane) {
                JComponent jc1 = getComponentByName((JComponent) c1, name);
                if (jc1 != null) {
                    return jc1;
                }
            }
        }

        return null;
    }

    private Vector<JComponent> getComponentsByName(JComponent jc, String name, Vector<JComponent> v) {

        // Collects every showing component whose name occurs in the text, so one string holding
        // several names marks several components. Unlike getComponentByName it descends only into
        // showing containers and never inside a matched component. Appends to and returns the
        // passed vector.
        for (Component c1 : jc.getComponents()) {
            if (c1.getName() != null && name != null && name.contains(c1.getName()) && c1.isShowing()) {
                v.add((JComponent) c1);
            } else if (c1 instanceof JPanel || c1 instanceof JTabbedPane) {
                if (c1.isShowing()) {
                    getComponentsByName((JComponent) c1, name, v);
                }
            }
        }
        return v;
    }
    //#########################################################//
    //###############   Glass Pane Stuff  #######################//
    //#########################################################//

    private void markDesiredComponents(final boolean fullUpdateComponents) {
        // Runs off the calling thread under the fair lock. A step without names to mark clears the
        // glass pane. A full update rebuilds actualCompDrawVec from the displayed panel when it is
        // showing and animates; otherwise the cached list is just re-measured. Rectangles are
        // relative to the glass pane: a component at screen (300, 200) with the glass pane at
        // (100, 50) gives x 200, y 150.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    markDesiredCompsLock.lock();
                    TreeStep actualStep = wizCon.getActualTreeStep();
                    if (actualStep != null && glassPane != null) {
                        if (actualStep.getNamesToMarkAsString() == null) {
                            glassPane.clearAll();
                        } else {
                            if (fullUpdateComponents) {
                                JPanel jp = wizCon.getActualPanelToDisplay();
                                if (jp.isShowing()) {
                                    String actualCompDrawString = actualStep.getNamesToMarkAsString();
                                    actualCompDrawVec.clear();
                                    if (actualCompDrawString != null || !actualCompDrawString.isEmpty()) {
                                        actualCompDrawVec = getComponentsByName(jp, actualCompDrawString, new Vector<JComponent>());
                                    }
                                }
                            }
                            // Components that are no longer showing are skipped, and an empty
                            // cached list clears all highlights.
                            if (!actualCompDrawVec.isEmpty()) {
                                Vector v = new Vector<Rectangle2D>();
                                for (JComponent jc : actualCompDrawVec) {
                                    if (jc.isShowing()) {
                                        v.add(new Rectangle(jc.getLocationOnScreen().x - glassPane.getLocationOnScreen().x, jc.getLocationOnScreen().y - glassPane.getLocationOnScreen().y, (int) jc.getBounds().getWidth(), (int) jc.getBounds().getHeight()));
                                    }
                                }

                                if (fullUpdateComponents) {
                                    glassPane.setAllRects(v);
                                } else {
                                    glassPane.setAllRectsWithoutAnim(v);
                                }
                                glassPane.repaint();
                            } else {
                                glassPane.clearAll();
                            }
                        }
                    }
                    // The first completed pass after a step switch re-enables resize and move
                    // handling in the panel listeners.
                    if (ignoreResize) {
                        ignoreResize = false;
                    }
                } catch (Exception ie) {
                    System.out.println("InterruptedException in markDesiredComponents.\nCause: " + String.valueOf(ie.getCause()) + "\nMessage: " + ie.getMessage());
                } finally {
                    markDesiredCompsLock.unlock();
                }

            }
        }, "markDesiredComponents_Thread");
        thread.start();

    }

    private void reHighlightComponent(final String compName) {

        // Waits 200 ms, then, under the same lock, looks in the current highlight list for a
        // component whose name equals compName ignoring case (an exact match, unlike the contains
        // match that built the list) and gives it a re-highlight rectangle if it is showing. Names
        // outside the list are ignored.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(200);
                    markDesiredCompsLock.lock();
                    TreeStep actualStep = wizCon.getActualTreeStep();
                    if (actualStep != null && glassPane != null) {
                        if (actualCompDrawVec.isEmpty()) {
                            return;
                        }

                        for (JComponent jc : actualCompDrawVec) {
                            if (jc.getName().equalsIgnoreCase(compName)) {
                                if (jc.isShowing()) {
                                    glassPane.setReHighlightRect(new Rectangle(jc.getLocationOnScreen().x - glassPane.getLocationOnScreen().x, jc.getLocationOnScreen().y - glassPane.getLocationOnScreen().y, (int) jc.getBounds().getWidth(), (int) jc.getBounds().getHeight()));
                                }
                                break;
                            }
                        }
                    }
                } catch (InterruptedException ie) {
                    System.out.println("InterruptedException in markDesiredComponents.\nCause: " + String.valueOf(ie.getCause()) + "\nMessage: " + ie.getMessage());
                } finally {
                    markDesiredCompsLock.unlock();
                }

            }
        }, "ReHighlightSingleComponent_Thread");
        thread.start();

    }
    //################################################//
    //######################## Save ###################//
    //#################################################//

    public boolean handleSave(String actionCMD) {
        // With a known file, "Save" writes there directly and returns true; any other command
        // opens the dialog at that file. The dialog reopens for as long as the user approves a
        // file that decideToSave declines, such as refusing to overwrite; cancelling returns
        // false.
        fileChooser.setApproveButtonText("Save");
        fileChooser.setDialogTitle("Save Wizard setup to file");
        if (actualFile != null) {
            if (actionCMD.equalsIgnoreCase("Save")) {
                save(actualFile.getAbsolutePath());
                return true;
            } else {
                fileChooser.setSelectedFile(actualFile);
                fileChooser.rescanCurrentDirectory();
            }
        }

        while (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(this)) {
            File sel = fileChooser.getSelectedFile();
            if (sel != null) {
                if (decideToSave(sel.getAbsolutePath(), actionCMD)) {
                    return true;
                }
            }
        }

        return false;

    }

    private boolean decideToSave(String path, String actionCMD) {
        //ask if to override
        if (actionCMD.equalsIgnoreCase("Save as") || actionCMD.equalsIgnoreCase("Save as...")) {
            if (new File(path).exists()) {

                int save = JOptionPane.showConfirmDialog(getRootPane().getTopLevelAncestor(), "You have chosen an existing file.\n"
                        + "\nIf you want to override it, press 'Yes'.\n"
                        + "Otherwise press 'No'.", "Override existing file",
                        JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, new ImageIcon(getClass().getResource("/tsx/gui/icons/wizard-32x32.png")));

                if (save == JOptionPane.NO_OPTION) {
                    return false;
                }
            }
        }
        // Remembers the chosen path, compared ignoring case, so a later "Save" reuses it. The path
        // is kept without the extension save may add, and save appends it again on each call.
        if (actualFile == null || !actualFile.getAbsolutePath().equalsIgnoreCase(path)) {
            actualFile = null;
            actualFile = new File(path);
        }

        save(path);
        return true;
    }

    /**
     * saves everything to an ini file
     */
    private void save(String dirPath) {

        // Appends .flexWiz unless the path already ends with it, compared case-sensitively. The
        // [general] section carries version "1.000", which loadWizardFromFile requires, the
        // current page name, showHelp as the inverse of hideHelp and sipName. The subclass adds
        // its entries before each page saves its own.
        String settingsFileName = dirPath;
        if (!settingsFileName.endsWith(".flexWiz")) {
            settingsFileName = settingsFileName + ".flexWiz";
        }

        WizardConstants.saveWizardHistoryItems(settingsFileName);

        IniStyleSettings settings = new IniStyleSettings();

        settings.setValue("[general]", "version", "1.000");
        settings.setValue("[general]", "current", wizCon.getWizPageName());
        settings.setValue("[general]", "showHelp", !hideHelp);
        settings.setValue("[general]", "ip", sipName);

        getWizTypeDependantToSave(settings);

        for (WizardContent wiz : wizContentList) {
            wiz.save(settings, settingsFileName);
        }
        // A write failure is only printed; handleSave still returns true.
        try {
            settings.save(settingsFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //################################################//
    //######################## Load ###################//
    //#################################################//

    public int handleLoad(WizardLoadable loadObject) {
        // Return codes: 0 on success, -10 when no matching .flexWiz file exists, -50 when reading
        // or applying the file throws, or the first negative result of a page's load. The file is
        // the one in the load object's directory whose name without extension equals the wanted
        // name, ignoring case.
        int returnVal = 0;

        File[] files = loadObject.getDirectory().listFiles(WizardConstants.FILEFILTER_FLEX_WIZARD());
        File wizFile = null;
        for (File f : files) {
            if (FlexCCUtilities.getFileNameWithoutExtension(f.getName()).equalsIgnoreCase(loadObject.getFileNameWithoutExtension())) {

                if (f.getName().toLowerCase().endsWith(".flexWiz".toLowerCase())) {
                    wizFile = f;
                    break;
                }
            }
        }
        try {
            if (wizFile != null) {
                loadWizardFromFile(wizFile);
            } else {
                returnVal = -10;
            }

        } catch (IOException | RuntimeException ex) {
            Logger.getLogger(WizardContent.class.getName()).log(Level.SEVERE, null, ex);
            returnVal = -50;
        } finally {
            // Pages load only after the file part succeeded, in list order, stopping at the first
            // negative result. Only on full success is the current page's step selected, the step
            // goToGivenPage left unselected while loading.
            if (returnVal == 0) {
                for (WizardContent wiz : wizContentList) {
                    returnVal = wiz.load(loadObject);
                    if (returnVal < 0) {
                        break;
                    }
                }
            }
            if (returnVal == 0) {
                selectDesiredElement(wizCon.getActualTreeStep());
            }

            return returnVal;
        }

    }

    /**
     * loads everything from the file
     *
     * @return 0 if loading was successful, -20 if the file has an unknown
     * version
     */
    private int loadWizardFromFile(File file) throws IOException {
        int returnVal = 0;

        Map<String, Map<String, String>> contentMap = IniFileReader.GET_PARSED_CONTENT(file);

        // Only version "1.000" is applied; every attribute of every section, [general] included,
        // then goes through applyLoadedData. A file without a [general] section makes this lookup
        // throw a NullPointerException, which handleLoad turns into -50.
        if ("1.000".equalsIgnoreCase(contentMap.get("[general]").get("version"))) {
            for (String section : contentMap.keySet()) {
                Map<String, String> attrMap = contentMap.get(section);
                for (String attr : attrMap.keySet()) {
                    applyLoadedData(section, attr, attrMap.get(attr));
                }
            }

            returnVal = 0;

        } else {
            returnVal = -20;
        }


        return returnVal;
    }

    private void applyLoadedData(String section, String attrName, String value) {
        // In [general], "current" switches to that page without selecting a step, and "showHelp"
        // is applied as user input so it becomes the stored preference; Boolean.parseBoolean
        // treats anything but "true" (ignoring case) as false, which hides help. Other [general]
        // keys are ignored; other sections go to the subclass.
        if (section.equalsIgnoreCase("[general]")) {
            if (attrName.equalsIgnoreCase("current")) {

                goToGivenPage(value, true);
            } else if (attrName.equalsIgnoreCase("showHelp")) {
                boolean show = Boolean.parseBoolean(value);
                if (!show) {
                    hideHelp(true);
                } else {
                    showHelp(true);
                }
            }
        } else {
            applyLoadedWizTypeDependant(section, attrName, value);

        }

    }

    protected void setWarningText(String warning) {
        // Opaque so the yellow background set in initComponents shows behind the text and icon.
        warningLabel.setOpaque(true);
        warningLabel.setText(warning);
        warningLabel.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/dialog-warning.png")));
    }

    protected void removeWarningText() {
        // Back to transparent with no text or icon, so no yellow remains.
        warningLabel.setOpaque(false);
        warningLabel.setText(null);
        warningLabel.setIcon(null);

    }

    public void quit() {
        // Help is pinned back first so the detached frame is closed, then the subclass cleans up,
        // then every step panel of every page that is a WizardLoadableStorablePanel quits, and
        // finally highlights and the cursor are reset.
        pinBackHelp();
        quitSubclass();
        for (WizardContent wiz : wizContentList) {
            for (TreeStep ts : wiz.getTreeStepList()) {
                if (ts.getPanel() != null) {
                    if (ts.getPanel() instanceof WizardLoadableStorablePanel) {
                        ((WizardLoadableStorablePanel) ts.getPanel()).quit();
                    }
                }
            }

        }
        if (glassPane != null) {
            glassPane.clearAll();
        }
        setMouseOverCursor(false);
    }

    @Override
    public void setWizardStepDoneObject(WizardStepDone wsd) {

        // Used when the displayed step panel is not WizardStepDoneCapable itself;
        // selectDesiredElement clears and re-sets it on each step switch.
        this.wizStepDone = wsd;

    }

    @Override
    public void deleteWizardStepDoneObject() {

        this.wizStepDone = null;

    }

    @Override
    public void checkToFireStepDoneEvent(String eventName) {



        // Requires a step-done object to be set. When setDone reports a change, the event takes
        // the same path as a panel's stepDoneEvent property and sets the current step's status to
        // 1.
        if (wizStepDone.setDone(eventName)) {

            handlePropChanges(new PropertyChangeEvent(this, "stepDoneEvent", null, wizStepDone));

        }

    }

    @Override
    public void update(Observable o, Object arg) {
        // Pin notifications count only from the current frame's observable; a TreeStep sent by the
        // current page selects that step.
        if (o instanceof WizardUnpinnedHelpFrame.PinBtnObservable && o.equals(unpinnedHelpFrame.getPinBtnObservable())) {
            pinBackHelp();
        } else if (o instanceof WizardContent) {
            if (arg instanceof TreeStep) {

                selectDesiredElement((TreeStep) arg);

            }

        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Layout: northPanel holds the page labels above a separator; centerPanel holds the tree
        // with an image (west), the step-panel host (center), the help panel (east) and the
        // navigation buttons (south), while a subclass bottom panel goes to this panel's south.
        northPanel = new JPanel();
        pageOrientationPanel = new JPanel();
        jSeparator2 = new JSeparator();
        centerPanel = new JPanel();
        orientationBackPanel = new JPanel();
        orientationScrollPane = new JScrollPane();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        centerBackPanel = new JPanel();
        helpBackPanel = new JPanel();
        helpSplitPane = new JSplitPane();
        helpMainScrollPane = new JScrollPane();
        helpMainEditorPane = new JEditorPane();
        helpAdditionalScrollPane = new JScrollPane();
        helpAdditionalEditorPane = new JEditorPane();
        helpTitlePanel = new JPanel();
        helpTitleLabel = new JLabel();
        pinHelpBtn = new JButton();
        hideHelpBtn = new JButton();
        bottomBackPanel = new JPanel();
        wizardBtnPanel = new JPanel();
        prevBtn = new JButton();
        nextBtn = new JButton();
        cancelBtn = new JButton();
        warningLabel = new JLabel();
        wizardBtnSeperator = new JSeparator();
        wizardBtnSeperatorbottom = new JSeparator();
        saveButton = new JButton();
        saveAsButton = new JButton();

        this.setLayout(new BorderLayout());

        northPanel.setLayout(new BorderLayout());

        northPanel.add(pageOrientationPanel, BorderLayout.NORTH);
        northPanel.add(jSeparator2, BorderLayout.CENTER);

        add(northPanel, BorderLayout.NORTH);

        centerPanel.setLayout(new BorderLayout());
        orientationBackPanel.setMinimumSize(new Dimension(140, 400));
        orientationBackPanel.setPreferredSize(new Dimension(140, 400));
        orientationBackPanel.setLayout(new GridBagLayout());
        orientationScrollPane.setBorder(null);
        orientationScrollPane.setMinimumSize(new Dimension(96, 200));
        orientationScrollPane.setPreferredSize(new Dimension(96, 250));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        orientationBackPanel.add(orientationScrollPane, gridBagConstraints);

        jPanel1.setLayout(new BorderLayout());

        jLabel2.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/3ality.png"))); // NOI18N
        jPanel1.add(jLabel2, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        orientationBackPanel.add(jPanel1, gridBagConstraints);

        centerPanel.add(orientationBackPanel, BorderLayout.WEST);

        centerBackPanel.setBorder(BorderFactory.createEtchedBorder());
        centerBackPanel.setLayout(new GridBagLayout());
        centerPanel.add(centerBackPanel, BorderLayout.CENTER);

        helpBackPanel.setMinimumSize(new Dimension(250, 400));
        helpBackPanel.setPreferredSize(new Dimension(250, 400));
        helpBackPanel.setLayout(new BorderLayout());

        helpSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // The upper help pane gets 60 % of any extra height while the lower one is shown.
        helpSplitPane.setResizeWeight(0.6);
        helpSplitPane.setDoubleBuffered(true);

        helpMainScrollPane.setDoubleBuffered(true);

        helpMainEditorPane.setBackground(new Color(242, 242, 242));
        helpMainEditorPane.setEditable(false);
        helpMainEditorPane.setEditorKit(new HTMLEditorKit());
        helpMainEditorPane.setDoubleBuffered(true);
        helpMainEditorPane.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                helpMainEditorPaneMouseExited(evt);
            }
        });
        helpMainEditorPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                helpMainEditorPaneHyperLinkEventHandler(evt);
            }
        });
        helpMainEditorPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                helpMainEditorPanePropertyChange(evt);
            }
        });
        helpMainScrollPane.setViewportView(helpMainEditorPane);

        helpSplitPane.setLeftComponent(helpMainScrollPane);

        helpAdditionalScrollPane.setDoubleBuffered(true);

        helpAdditionalEditorPane.setBackground(new Color(242, 242, 242));
        helpAdditionalEditorPane.setEditable(false);
        helpAdditionalEditorPane.setEditorKit(new HTMLEditorKit());
        helpAdditionalEditorPane.setDoubleBuffered(true);
        helpAdditionalEditorPane.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                helpAdditionalEditorPaneMouseExited(evt);
            }
        });
        helpAdditionalEditorPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                helpAdditionalEditorPaneHyperLinkEventHandler(evt);
            }
        });
        helpAdditionalScrollPane.setViewportView(helpAdditionalEditorPane);

        helpSplitPane.setRightComponent(helpAdditionalScrollPane);

        helpBackPanel.add(helpSplitPane, BorderLayout.CENTER);

        helpTitlePanel.setBackground(new Color(204, 204, 204));
        helpTitlePanel.setLayout(new GridBagLayout());

        helpTitleLabel.setBackground(new Color(204, 204, 204));
        helpTitleLabel.setFont(helpTitleLabel.getFont().deriveFont(helpTitleLabel.getFont().getStyle() | Font.ITALIC | Font.BOLD, 16.0F));
        helpTitleLabel.setForeground(new Color(255, 255, 255));
        helpTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        helpTitleLabel.setText("Description");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        helpTitlePanel.add(helpTitleLabel, gridBagConstraints);

        pinHelpBtn.setBackground(new Color(204, 204, 204));
        pinHelpBtn.setToolTipText("Unpin");
        pinHelpBtn.setContentAreaFilled(false);
        pinHelpBtn.setFocusPainted(false);
        pinHelpBtn.setMargin(new Insets(2, 2, 2, 2));
        pinHelpBtn.setMaximumSize(new Dimension(25, 22));
        pinHelpBtn.setMinimumSize(new Dimension(25, 22));
        pinHelpBtn.setMultiClickThreshhold(1L);
        pinHelpBtn.setPreferredSize(new Dimension(25, 22));
        pinHelpBtn.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                pinHelpBtnMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                pinHelpBtnMouseExited(evt);
            }
        });
        pinHelpBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pinHelpBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        helpTitlePanel.add(pinHelpBtn, gridBagConstraints);

        hideHelpBtn.setBackground(new Color(204, 204, 204));
        hideHelpBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/hideHelp4.png"))); // NOI18N
        hideHelpBtn.setToolTipText("Click to hide help");
        hideHelpBtn.setContentAreaFilled(false);
        hideHelpBtn.setFocusPainted(false);
        hideHelpBtn.setMargin(new Insets(2, 2, 2, 2));
        hideHelpBtn.setMaximumSize(new Dimension(25, 22));
        hideHelpBtn.setMinimumSize(new Dimension(25, 22));
        hideHelpBtn.setPreferredSize(new Dimension(25, 22));
        hideHelpBtn.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                hideHelpBtnMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                hideHelpBtnMouseExited(evt);
            }
        });
        hideHelpBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hideHelpBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        helpTitlePanel.add(hideHelpBtn, gridBagConstraints);

        helpBackPanel.add(helpTitlePanel, BorderLayout.PAGE_START);

        centerPanel.add(helpBackPanel, BorderLayout.EAST);

        bottomBackPanel.setBackground(new Color(255, 255, 255));
        bottomBackPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        bottomBackPanel.setMinimumSize(new Dimension(500, 30));
        bottomBackPanel.setPreferredSize(new Dimension(500, 30));
        bottomBackPanel.setLayout(new BorderLayout());

        wizardBtnPanel.setMaximumSize(new Dimension(500, 24));
        wizardBtnPanel.setMinimumSize(new Dimension(500, 24));
        wizardBtnPanel.setPreferredSize(new Dimension(500, 24));
        wizardBtnPanel.setLayout(new GridBagLayout());

        prevBtn.setFont(prevBtn.getFont().deriveFont(prevBtn.getFont().getStyle() | Font.BOLD, 10.0F));
        prevBtn.setText("<< Previous");
        prevBtn.setToolTipText("Go to previous step.");
        prevBtn.setMargin(new Insets(2, 2, 2, 2));
        prevBtn.setMaximumSize(new Dimension(110, 40));
        // prevBtn and nextBtn carry names so help actions such as pressBtn(nextWizardStepBtn) can
        // find them in wizardBtnPanel.
        prevBtn.setName("previousWizardStepBtn");
        prevBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prevBtnActionPerformed(evt);
            }
        });
        // Row 1 columns: cancel 0, the button labelled "Save" 1, the one labelled "Save as..." 2,
        // the stretching warning label 3, previous 4, next 5; the separators span all six columns
        // in rows 0 and 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        wizardBtnPanel.add(prevBtn, gridBagConstraints);

        nextBtn.setFont(nextBtn.getFont().deriveFont(nextBtn.getFont().getStyle() | Font.BOLD, 10.0F));
        nextBtn.setText("Next >>");
        nextBtn.setToolTipText("Go to next step.");
        nextBtn.setMargin(new Insets(2, 2, 2, 2));
        nextBtn.setMaximumSize(new Dimension(70, 40));
        nextBtn.setName("nextWizardStepBtn");
        nextBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nextBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        wizardBtnPanel.add(nextBtn, gridBagConstraints);

        cancelBtn.setFont(cancelBtn.getFont());
        cancelBtn.setText("Cancel");
        cancelBtn.setToolTipText("Cancel the wizard and return to start page.");
        cancelBtn.setMargin(new Insets(2, 2, 2, 2));
        cancelBtn.setMaximumSize(new Dimension(70, 40));
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        wizardBtnPanel.add(cancelBtn, gridBagConstraints);

        warningLabel.setBackground(new Color(255, 255, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        wizardBtnPanel.add(warningLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        wizardBtnPanel.add(wizardBtnSeperator, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        wizardBtnPanel.add(wizardBtnSeperatorbottom, gridBagConstraints);

        saveButton.setFont(saveButton.getFont());
        saveButton.setText("Save as...");
        saveButton.setToolTipText("<html><body><p>Choose a directory and a file name<br>to save the actual state of the wizard.</p></body></html>");
        saveButton.setMargin(new Insets(2, 2, 2, 2));
        saveButton.setMaximumSize(new Dimension(70, 40));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        wizardBtnPanel.add(saveButton, gridBagConstraints);

        saveAsButton.setFont(saveAsButton.getFont());
        saveAsButton.setText("Save");
        saveAsButton.setToolTipText("<html><body><p>Save the actual state of the wizard.</p></body></html>");
        saveAsButton.setMargin(new Insets(2, 2, 2, 2));
        saveAsButton.setMaximumSize(new Dimension(70, 40));
        saveAsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveAsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        wizardBtnPanel.add(saveAsButton, gridBagConstraints);

        bottomBackPanel.add(wizardBtnPanel, BorderLayout.CENTER);

        centerPanel.add(bottomBackPanel, BorderLayout.SOUTH);

        add(centerPanel, BorderLayout.CENTER);
    }
    // </editor-fold>//GEN-END:initComponents

    private void cancelBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed

        // Yes saves with the "Save" command and aborts the cancel if the save dialog is cancelled;
        // Cancel keeps the wizard open; No and closing the dialog quit without saving. After quit,
        // listeners get a "cancel" property change with the event ID as old value and the source
        // as new value.
        int save = JOptionPane.showConfirmDialog(getRootPane().getTopLevelAncestor(), "Do you want to save the actual setting of the wizard?",
                "Cancel T-Sx Calibration Wizard", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                new ImageIcon(getClass().getResource("/tsx/gui/icons/wizard-32x32.png")));

        if (save == JOptionPane.YES_OPTION) {
            if (!handleSave("Save")) {
                return;
            }

        } else if (save == JOptionPane.CANCEL_OPTION) {
            return;
        }
        quit();
        firePropertyChange("cancel", evt.getID(), evt.getSource());

    }//GEN-LAST:event_cancelBtnActionPerformed

    private void nextBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_nextBtnActionPerformed
        markDesiredTreeElement(true);
    }//GEN-LAST:event_nextBtnActionPerformed

    private void prevBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_prevBtnActionPerformed
        markDesiredTreeElement(false);
    }//GEN-LAST:event_prevBtnActionPerformed

    private void pinHelpBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_pinHelpBtnActionPerformed
        // Clears the hover fill set by pinHelpBtnMouseEntered, then toggles between detached and
        // pinned help.
        pinHelpBtn.setContentAreaFilled(false);
        if (pinnedHelp) {
            unpinHelp();
        } else {
            pinBackHelp();
        }
    }//GEN-LAST:event_pinHelpBtnActionPerformed

    private void helpAdditionalEditorPaneHyperLinkEventHandler(HyperlinkEvent evt) {
        // In the lower help pane, activated links only navigate within that pane and run no
        // actions; enter and exit switch the glass-pane cursor.
        if (evt.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            setMouseOverCursor(true);
        } else if (evt.getEventType() == HyperlinkEvent.EventType.EXITED) {
            setMouseOverCursor(false);
        } else if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

            try {

                helpAdditionalEditorPane.setPage(evt.getURL());

                revalidate();
            } catch (IOException ex) {
                System.err.println("IOException while trying to load additional help page.\n");
            }
        }
    }

    private void helpMainEditorPanePropertyChange(PropertyChangeEvent evt) {

        // A new main help page closes the lower pane, so it never shows a link target from an
        // earlier page.
        if (evt.getPropertyName().equalsIgnoreCase("page")) {


            if (helpAdditionalScrollPane.isVisible()) {
                hideAdditionalHelp();
            }
        }
    }

    private void helpMainEditorPaneHyperLinkEventHandler(HyperlinkEvent evt) {
        if (evt.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            setMouseOverCursor(true);
        } else if (evt.getEventType() == HyperlinkEvent.EventType.EXITED) {
            setMouseOverCursor(false);
        } else if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {



            // Activations within 1000 ms of the last accepted one are dropped, e.g. a second click
            // 400 ms after the first.
            long actual = System.currentTimeMillis();
            if (actual - whenMainHyperlinkWasFirstActive < 1000) {
                return;
            }
            whenMainHyperlinkWasFirstActive = System.currentTimeMillis();

            try {


                String imgSrc = (String) evt.getSourceElement().getAttributes().getAttribute(HTML.Attribute.SRC);
                String s = evt.getURL().getPath();
                // A link to a different .html page opens in the lower pane; anything else, such as
                // a link back to the same page, is treated as an action: the link's text goes to
                // WizardConstants.GetHTMLTypeAction and a non-null result runs through
                // handleHTMLAction.
                if (!s.equalsIgnoreCase(helpMainEditorPane.getPage().getPath()) && s.endsWith(".html")) {

                    showAdditionalHelp();
                    helpAdditionalEditorPane.setPage(evt.getURL());
                } else {
                    String text = "";
                    try {
                        text = evt.getSourceElement().getDocument().getText(evt.getSourceElement().getStartOffset(), evt.getSourceElement().getEndOffset() - evt.getSourceElement().getStartOffset());
                    } catch (BadLocationException ex) {
                        Logger.getLogger(WizardMainPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    if (text != null) {
                        String link = WizardConstants.GetHTMLTypeAction(text, helpMainEditorPane);

                        if (link != null) {
                            handleHTMLAction(link);
                        }
                    }
                }
                // An image inside the link is checked the same way through its src attribute, so
                // text and image can each trigger actions.
                if (imgSrc != null) {

                    String typeVal = WizardConstants.GetHTMLTypeAction(imgSrc, helpMainEditorPane);

                    if (typeVal != null) {
                        handleHTMLAction(typeVal);
                    }
                }
                revalidate();
            } catch (IOException ex) {
                System.err.println("IOException while trying to load additional help page.\nCause: " + String.valueOf(ex.getCause()) + "\nMessage: " + ex.getMessage());
            }

        }
    }

    private void pinHelpBtnMouseEntered(MouseEvent evt) {//GEN-FIRST:event_pinHelpBtnMouseEntered
        pinHelpBtn.setContentAreaFilled(true);
    }//GEN-LAST:event_pinHelpBtnMouseEntered

    private void pinHelpBtnMouseExited(MouseEvent evt) {//GEN-FIRST:event_pinHelpBtnMouseExited
        pinHelpBtn.setContentAreaFilled(false);
    }//GEN-LAST:event_pinHelpBtnMouseExited

    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        // The action command is the button text, "Save as...", so handleSave always shows the
        // dialog and decideToSave asks before overwriting.
        if (handleSave(evt.getActionCommand())) {
        }
    }//GEN-LAST:event_saveButtonActionPerformed

    private void helpMainEditorPaneMouseExited(MouseEvent evt) {//GEN-FIRST:event_helpMainEditorPaneMouseExited
        setMouseOverCursor(false);
    }//GEN-LAST:event_helpMainEditorPaneMouseExited

    private void helpAdditionalEditorPaneMouseExited(MouseEvent evt) {//GEN-FIRST:event_helpAdditionalEditorPaneMouseExited
        setMouseOverCursor(false);
    }//GEN-LAST:event_helpAdditionalEditorPaneMouseExited

    private void hideHelpBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_hideHelpBtnActionPerformed
        // User-driven, so the hidden state becomes the preference kept across steps and saved with
        // the wizard.
        hideHelp(true);

    }//GEN-LAST:event_hideHelpBtnActionPerformed

    private void hideHelpBtnMouseEntered(MouseEvent evt) {//GEN-FIRST:event_hideHelpBtnMouseEntered
        hideHelpBtn.setContentAreaFilled(true);
    }//GEN-LAST:event_hideHelpBtnMouseEntered

    private void hideHelpBtnMouseExited(MouseEvent evt) {//GEN-FIRST:event_hideHelpBtnMouseExited
        hideHelpBtn.setContentAreaFilled(false);
    }//GEN-LAST:event_hideHelpBtnMouseExited

    private void saveAsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveAsButtonActionPerformed
        // Sends "Save", so a known file is written without a dialog.
        if (handleSave(evt.getActionCommand())) {
        }
    }//GEN-LAST:event_saveAsButtonActionPerformed

    public void setLoadedFile(File loadedFile) {
        // A later "Save" writes to this file without asking.
        actualFile = loadedFile;
    }

    public void setNewStateUpdate(StateUpdate su) {
        // Affects only later uses; an open detached help frame keeps its old title.
        this.su = su;
        sipName = su.getCodebase();
    }

    /**
     * add the new BottomPanel to the mainPanel (called from subclass)
     */
    protected void setBottomPanel(JPanel bottom) {
        // Goes to this panel's south, below centerPanel, which holds the navigation buttons in its
        // own south.
        add(bottom, BorderLayout.SOUTH);
    }

    public void setGlassPane(WizardGlassPane glass) {
        // Highlights and cursor changes need this; the current page's introduction panel gets the
        // glass pane once, as markInitialTreeElement and selectDesiredElement do for later steps.
        glassPane = glass;
        JPanel p = wizCon.getActualPanelToDisplay();
        if (p != null) {
            if (p instanceof WizardIntroductionPanel) {
                if (!((WizardIntroductionPanel) p).isGlassPaneSet()) {
                    ((WizardIntroductionPanel) p).setGlassPane(glassPane);
                }
            }
        }

    }

    public WizardContent getWizardContent() {
        // Returns the current page; the value changes with each page switch.
        return wizCon;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel bottomBackPanel;
    private JButton cancelBtn;
    /**
     * Holds at most one step panel at a time, managed by showRigPanel.
     */
    private JPanel centerBackPanel;
    private JPanel centerPanel;
    private JEditorPane helpAdditionalEditorPane;
    private JScrollPane helpAdditionalScrollPane;
    /**
     * Moves between centerPanel's east side and the detached help frame.
     */
    private JPanel helpBackPanel;
    private JEditorPane helpMainEditorPane;
    private JScrollPane helpMainScrollPane;
    private JSplitPane helpSplitPane;
    private JLabel helpTitleLabel;
    private JPanel helpTitlePanel;
    private JButton hideHelpBtn;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JSeparator jSeparator2;
    private JButton nextBtn;
    private JPanel northPanel;
    private JPanel orientationBackPanel;
    private JScrollPane orientationScrollPane;
    private JPanel pageOrientationPanel;
    private JButton pinHelpBtn;
    private JButton prevBtn;
    private JButton saveAsButton;
    private JButton saveButton;
    private JLabel warningLabel;
    private JPanel wizardBtnPanel;
    private JSeparator wizardBtnSeperator;
    private JSeparator wizardBtnSeperatorbottom;
    // End of variables declaration//GEN-END:variables
}
