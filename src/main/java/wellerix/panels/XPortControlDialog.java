/*
 * Shows a reset control window for one chassis descriptor, with one reset button per blade slot
 * plus Reset All and Assign to buttons. setData, or reApplyData after the chassis reappears,
 * stores the handler and chassis, registers the dialog as observer of the handler's two browsers,
 * and builds the button row through initView. Updates from the chassis browser refresh blade icons
 * and rebuild the buttons when the chassis leaves and later returns. Updates from the XPort
 * browser refresh the title and whether reset buttons are enabled. Blade buttons watch chassis
 * property events to show a rebooting state for ten seconds, and quit detaches all listeners
 * before disposing.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.betty.browser.reset.ResetDeviceDescriptor;
import com.j3d.generics.utils.Gui;
import com.j3d.generics.utils.GuiUtils;
import com.j3d.gui.image.Bicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;

import zennotra.tb2basics.FlexCCUtilities;

/**
 * Implements Observer to follow both browsers, and ActionListener only for the Assign to button,
 * whose click opens the assignment popup.
 */
public class XPortControlDialog extends JDialog implements Observer, ActionListener, XPortUtilities {
    private static final String WINDOW_TYPE = "Reset Control";
    private static final String DEFAULT_TITLE = "Reset Control --- No assignment found";
    /**
     * Passed to the Swing Timer as an int: 15*1000 gives 15000 ms.
     */
    private static final long SLEEP_STAUSBAR_SHOWTIME = 15*1000; //15 seconds
    private XPortHandler xpHandler;
    /**
     * Stays null until setData or reApplyData, so most helpers return early or skip work while it
     * is null.
     */
    private ChassisDeviceDescriptor cdd = null;
    /**
     * The dialog size from before the status bar was first shown; it is captured once, so each
     * later message grows from the same base size.
     */
    private Dimension oldDim = null;
    private Timer statusBarTimer = null;
    /**
     * Serial of this chassis, recorded when the chassis vanishes from the browser's list and
     * cleared once a chassis with that serial is found again.
     */
    private volatile String leastSelected = null;

    /** Creates new form XPortControlDialog */
    public XPortControlDialog(Window parent, boolean modal) {
        super(parent, modal? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        initComponents();

        //Get rid of status bar if no message to show
        bottomPanel.setVisible(false);
        mainPanel.remove(bottomPanel);
        repaint();
        // Runs while bladesPanel is still empty, so the width comes only from its border and
        // insets.
        resizeDialog();

        // One event object serves both the window close button and the Escape key, so both paths
        // end in quit.
        final ActionEvent closeEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "close");
        //Close window listener
        addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent e) {
                // Routing the close through quit unregisters the observers and property listeners
                // before the window is disposed.
                closeBtnActionPerformed(closeEvent);
            }
        });

        //Escape Key listener
        Action actionListener = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                closeBtnActionPerformed(closeEvent);
            }
        };
        // WHEN_IN_FOCUSED_WINDOW lets Escape work whichever child component has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", actionListener);
        setIconImage(Bicon.XportS.getIcon().getImage());
        // cdd is still null here, so only the window title is set and the border keeps its initial
        // text.
        setDialogTitle(DEFAULT_TITLE);
    }

    /**
     * Change size of the dialog according of size of involved elements.
     */
    private void resizeDialog() {
        // Width is the blade panel's preferred width plus 20 px; for a 400 px wide panel the
        // dialog becomes 420 x 160, with a preferred height of 300.
        Dimension dim = bladesPanel.getPreferredSize();
        setPreferredSize(new Dimension((int)dim.getWidth()+20, 300));
        setSize(new Dimension((int)dim.getWidth()+20, 160));
        Gui.centerOnPossible(getParent(), this);
        this.validate();
    }

    /**
     * Builds the children in a fixed index order: blade buttons at 0 to n-1, the separator at n,
     * Reset All at n+1 and Assign to at n+2. updateResetBtns and quitBtns cast index i-1 to a
     * blade button and depend on this order.
     */
    private void initializeBtns() {
        if(cdd == null)
            return;

        //Blades
        for(int i=0; i < cdd.getSlotNum(); i++) {
            // Every blade button sits in row 0, one column per slot.
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridy = 0;
            gc.gridx = i;
            gc.fill = GridBagConstraints.VERTICAL;
            gc.insets = new Insets(0, 2, 0, 2);
            // Slots are 1-based, so i = 2 gives the action command "resetsingle#3".
            final String bladeID = String.valueOf(i+1);
            // getBladeById may return null for an empty slot; such a button then registers no
            // property listener.
            ChassisResetBtn btn = new ChassisResetBtn(
                    GuiUtils.getHumanReadableNumber(i+1),
                    Bicon.DisconnS.getIcon(),
                    cdd.getBladeById(i+1),
                    i+1);
            btn.setIconTextGap(3);
            btn.setDisabledIcon(Bicon.DisconnS.getIcon());
            btn.setActionCommand("resetsingle#"+bladeID);
            btn.setDoubleBuffered(true);
            btn.setHorizontalTextPosition(SwingConstants.CENTER);
            btn.setVerticalTextPosition(SwingConstants.BOTTOM);
            btn.setMargin(new Insets(2,12,2,12));

            btn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Resets the slot stored on the button, so the handler does not depend on the
                    // loop variable.
                    cdd.reset(((ChassisResetBtn)e.getSource()).slot);
                }
            });
            btn.setToolTipText(generateBladeTooltip(i+1));
            // The explicit index keeps the blade buttons at the front of the child list.
            bladesPanel.add(btn, gc, i);
        }

        //Separation line
        GridBagConstraints gc = new GridBagConstraints();
        // The separator spans all slot columns in row 2, between the blade row and the action row.
        gc.gridy = 2;
        gc.gridx = 0;
        gc.gridwidth = cdd.getSlotNum();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(10, 36, 5, 36);
        bladesPanel.add(new JSeparator(), gc, cdd.getSlotNum());

        //All button
        gc = new GridBagConstraints();
        gc.gridy = 3;
        gc.gridx = 0;
        gc.gridwidth = 2;
        gc.insets = new Insets(5, 0, 5, 0);
        // Slot -1 and a null blade mean this button never listens for reboot events and is never
        // treated as a blade button.
        ChassisResetBtn btn = new ChassisResetBtn("Reset All", Bicon.ResetAll.getIcon(), null, -1);
        btn.setToolTipText("Reset All Devices in this Chassis");
        btn.setActionCommand("resetall");
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cdd.reset();
            }
        });
        bladesPanel.add(btn, gc, cdd.getSlotNum()+1);

        // The assign button goes in column 6 of the same row as Reset All, and its click reaches
        // this dialog's actionPerformed.
        gc.gridx = 6;
        gc.gridwidth = 2;
        JButton assignBtn = new JButton("Assign to", Bicon.AssignTo.getIcon());
        assignBtn.setToolTipText("Assign a Reset Device to this Chassis");
        assignBtn.setActionCommand("assignTo");
        assignBtn.addActionListener(this);
        bladesPanel.add(assignBtn, gc, cdd.getSlotNum()+2); //Assign a reset device to this chassis

        bladesPanel.validate();
        // Resizing after the buttons exist makes the dialog width follow the number of slots.
        resizeDialog();
    }

    /**
     * Builds an HTML tooltip; the blade name line is added only when a handler is set, the slot
     * has a descriptor and its name is non-null. For slot 2 with name "A", the name follows the
     * "Reset ... Device" heading on a separate line.
     */
    private String generateBladeTooltip(int bladeID) {
        String text = "<html><body><p><b>Reset</b><p> "+GuiUtils.getHumanReadableNumber(bladeID)+" "+"Device";

        if(xpHandler != null) {
            BettyDeviceDescriptor bdd = cdd.getBladeById(bladeID);
            if(bdd != null) {
                String bladeName = bdd.getDeviceName();
                if(bladeName != null) {
                    text += "<br>Name: "+bladeName+"</p>";
                }
            }
        }
        return text + "</p></body></html>";
    }

    /**
     * The order matters: checkAssignment refreshes the title, the buttons must exist before they
     * are enabled or disabled, and icons are refreshed last.
     */
    private void initView() {
        boolean assigned = checkAssignment();
        boolean connected = checkXPortConnection();

        initializeBtns();
        enableResetBtns(assigned && connected);
        updateResetBtns();
    }

    /**
     * The window title is always set, but the border title changes only when a chassis is set and
     * the border is the TitledBorder created in initComponents.
     */
    private void setDialogTitle(String title) {
        setTitle(title);

        if(cdd == null)
            return;

        if(bladesPanel.getBorder() instanceof TitledBorder) {
            TitledBorder border = (TitledBorder)bladesPanel.getBorder();
            border.setTitle("Blades to reset for "+cdd.getChassisSnr());
        }
    }

    /**
     * With a handler set this dereferences cdd, so it needs a chassis. Example: chassis name
     * "Rack", MAC "00:11" active and mapped back to this chassis give "Reset Control - Rack <--->
     * 00:11". A mismatch uses " <-\-> " and an inactive MAC adds " (disconnected)".
     */
    private String generateDialogTitle() {
        if(xpHandler == null) {
            return WINDOW_TYPE+" - ERROR: Reset Handler undefined";
        }

        // Empty string when the chassis has no reset device; that value is still passed to the
        // handler.
        String assignedMac = getCurrentXPortMac();

        String xConn = "";
        if(!xpHandler.isXPortActive(assignedMac))
            xConn = " (disconnected)";

        String state = " <---> "; //1 to 1 assignment. lets be hopefull.
        String chassis = xpHandler.getChassisIDForXPort(assignedMac);
        if(!cdd.getChassisSnr().equalsIgnoreCase(chassis)) {
            state = " <-\\-> "; //reset device is assigned to another chassis
        }

        return WINDOW_TYPE+" - "+cdd.getChassisName()+state+assignedMac+xConn;
    }

    /**
     * Runs the layout change on the event thread through invokeLater, so callers on any thread can
     * use it. The dialog grows by 57 px for a 47 px status panel; a 420 x 160 dialog becomes 420 x
     * 217.
     */
    private void showStatusBar(final String msg) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Saved only on the first message, so repeated messages do not keep adding 57 px.
                if(oldDim == null) {
                    oldDim = new Dimension(getWidth(), getHeight());
                }
                //Get Dimension for statusbar
                setPreferredSize(new Dimension(oldDim.width, oldDim.height+57));
                setSize(new Dimension(oldDim.width, oldDim.height+57));

                repaint();
                mainPanel.add(bottomPanel, BorderLayout.SOUTH);
                bottomPanel.setPreferredSize(new Dimension(bottomPanel.getWidth(), 47));
                bottomPanel.setSize(new Dimension(bottomPanel.getWidth(), 47));
                bottomPanel.setVisible(true);
                validate();
                statusBarTextPane.setText(msg);
                // The message stays up for SLEEP_STAUSBAR_SHOWTIME, 15 000 ms; a newer message
                // restarts that time, then the timer restores the saved size and hides the panel.
                if(statusBarTimer != null)
                    statusBarTimer.stop();
                statusBarTimer = new Timer((int)SLEEP_STAUSBAR_SHOWTIME, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        setPreferredSize(oldDim);
                        setSize(oldDim);
                        statusBarTextPane.setText("");
                        bottomPanel.setVisible(false);
                        mainPanel.remove(bottomPanel);
                        validate();
                    }
                });
                // Single-shot: the restore runs once, 15 s after the latest message.
                statusBarTimer.setRepeats(false);
                statusBarTimer.start();
            }
        });
    }

    /**
     * Refreshes only when handler and chassis are set and this chassis's reset device MAC maps
     * back to this chassis's serial.
     */
    private void updateResetBtns() {
        if(xpHandler == null)
            return;

        if(cdd == null)
            return;

        if(!cdd.getChassisSnr().equalsIgnoreCase(xpHandler.getChassisIDForXPort(getCurrentXPortMac())))
            return;

        for(int i=1; i < cdd.getSlotNum()+1; i++) {
            // Relies on blade buttons occupying the first slot-count children of bladesPanel.
            ChassisResetBtn bladeBtn = (ChassisResetBtn)bladesPanel.getComponent(i-1);
            if(bladeBtn.rebooting)
                return; //Wait until last reset has finished

            bladeBtn.setToolTipText(generateBladeTooltip(i));
            ImageIcon tmp;
            // A slot with a blade descriptor gets the connected icon and an empty slot gets the
            // disconnected icon.
            if(cdd.getBladeById(i) == null) {
                tmp = Bicon.DisconnS.getIcon();
            }
            else {
                tmp = Bicon.ConnS.getIcon();
            }

            // The icon is replaced only when it differs, which avoids needless repaints on
            // frequent updates.
            if(!bladeBtn.getIcon().equals(tmp)) {
                bladeBtn.setIcon(tmp);
                bladeBtn.setDisabledIcon(tmp);
            }
        }
    }

    /**
     * Checks wether there is a Reset Device associated with the currently displayed
     * chassis.
     *
     * It also updates the title.
     * @return TRUE: When there is a Reset Device associated with this Chassis
     *         FALSE: When there is NO Reset Device associated with this Chassis
     */
    private boolean checkAssignment() {
        // Without a handler the result is false, even though the title is still regenerated.
        boolean isAssigned = false;
        String title = generateDialogTitle();
        // The case-insensitive comparison skips setDialogTitle when the title has not changed.
        if (!getTitle().equalsIgnoreCase(title)) {
            setDialogTitle(title);
        }
        if (xpHandler != null) {
            isAssigned = cdd.getResetDevice() != null;
        }
        return isAssigned;
    }

    /**
     * Checks wether there is a currently paired XPort to this Chassis connected
     * or not.
     *
     * @return TRUE: When there is a XPort paired and connected to this Chassis
     *         FALSE: When there is NO XPort paired OR NOT connected to this Chassis
     */
    private boolean checkXPortConnection() {
        // Asks the handler about the current reset device MAC, or about the empty string when the
        // chassis has none.
        boolean isConnected = false;
        if(xpHandler != null)
            isConnected = xpHandler.isXPortActive(getCurrentXPortMac());
        return isConnected;
    }

    /**
     * The panel's own enabled flag records the last state, so the loop runs only when the state
     * changes.
     */
    private void enableResetBtns(boolean enable) {
        if(bladesPanel.isEnabled() != enable) {
            bladesPanel.setEnabled(enable);
            for(Component c : bladesPanel.getComponents()) {
                if(c instanceof JButton) {
                    // The Assign to button is left out, so a chassis with no reset device or no
                    // connection can still be assigned.
                    if(!((JButton) c).getActionCommand().equalsIgnoreCase("assignTo"))
                        ((JButton) c).setEnabled(enable);
                }
            }
        }

    }

    /**
     * Lists each available XPort as a radio-style item in one ButtonGroup, with the currently
     * assigned one preselected. The popup listener acts only on commands starting with "assignTo"
     * or "remove", and "Do nothing" is neither.
     */
    private void createAssignToPopup(Component invoker) {
        JPopupMenu assignTo = new JPopupMenu();
        String assignedXPort = getCurrentXPortMac();

        final LinkedList<XPortComponent> xports = xpHandler.getAvailableXPorts();
        if(!xports.isEmpty()) {
            JCheckBoxMenuItem jbm;
            ButtonGroup bg = new ButtonGroup();
            for(XPortComponent xpMac : xports) {
                if(!xpMac.getMACString().equalsIgnoreCase(assignedXPort)) {
                    jbm = FlexCCUtilities.createCheckBoxMenu(xpMac.getMACString(), "assignTo", xpMac.getMACString() + "#" + String.valueOf(cdd),
                        Bicon.XportS.getIcon(), PopupMenuActionListener);
                }
                else {
                    jbm = FlexCCUtilities.createCheckBoxMenu(xpMac.getMACString(), "Do nothing", String.valueOf(cdd),
                        Bicon.XportS.getIcon(), PopupMenuActionListener);
                    jbm.setSelected(true);
                }
                bg.add(jbm);
                assignTo.add(jbm);
            }

            // The separator appears only when at least one XPort is listed, but the "None" item is
            // always added.
            assignTo.addSeparator();
        }
        assignTo.add(FlexCCUtilities.createMenu("None", "removeChassis", String.valueOf(cdd), null, PopupMenuActionListener));
        // Opens just below the invoking button.
        assignTo.show(invoker, 0, invoker.getHeight());
    }

    /**
     * Dispatches popup choices by the prefix of their action command.
     */
    private ActionListener PopupMenuActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(e.getActionCommand().startsWith("assignTo")) {
                    assignChassisToXPort(e.getActionCommand());
                }
                else if(e.getActionCommand().startsWith("remove")) {
                    removeAssignment(e.getActionCommand());
                }
            }
    };
    private JPanel bladesPanel;
    private JPanel bottomPanel;
    private JPanel centerPanel;
    private JPanel mainPanel;
    private JScrollPane statusBarScrollPane;
    private JTextPane statusBarTextPane;

    /**
     * Accepts only a command with exactly three '#'-separated parts starting with "assignTo"; only
     * the second part, the MAC, is passed to the handler.
     */
    private void assignChassisToXPort(String actionCMD) {
        String[] parts = actionCMD.split("#");
        if (parts.length == 3 && parts[0].equalsIgnoreCase("assignTo")) {
            xpHandler.assignChassisToXPort(cdd, parts[1], true);
        }
        else System.err.println("Aborting assignment. Unknown data.");
    }
    
    /**
     * Example: "removeChassis#SN1" split on "remove" gives "" and "Chassis#SN1", whose split on
     * '#' gives "Chassis" and "SN1", so the handler receives "SN1". If "remove" occurs again in
     * the text, the part count is not 2 and the error path runs.
     */
    private void removeAssignment(String actionCMD) {
        if (actionCMD.startsWith("remove")) {
            String[] removeParts = actionCMD.split("remove");
            String remainder = "";
            if (removeParts.length == 2) {
                remainder = removeParts[1];
                String[] removeFrom = remainder.split("#");
                if (removeFrom.length == 2 && removeFrom[0].equalsIgnoreCase("Chassis")) {
                    xpHandler.removeChassisFromXPort(removeFrom[1]);
                    return;
                }
            }
        }
        System.err.println("Can not remove assignment. Unknown data.");
    }

    /**
     * Detaches only the blade buttons at indices 0 to n-1; Reset All never registered a listener.
     */
    private void quitBtns() {
        if(cdd == null)
            return;

        for(int i=1; i < cdd.getSlotNum()+1; i++) {
            ChassisResetBtn btn = (ChassisResetBtn)bladesPanel.getComponent(i-1);
            btn.quit();
        }
    }

    /**
     * Reached from the window close button and the Escape key; it unregisters from the handler and
     * both browsers, detaches the buttons and then disposes.
     */
    public void quit() {
        if(xpHandler != null) {
            xpHandler.removeOpenResetControl(cdd);
            if(xpHandler.getBettyBrowser()!=null)
                xpHandler.getBettyBrowser().deleteObserver(XPortControlDialog.this);
            if(xpHandler.getXPortBrowser()!=null)
                xpHandler.getXPortBrowser().deleteObserver(XPortControlDialog.this);
        }
        quitBtns();
        dispose();
    }

    /**
     * Chassis browser trace: when the list no longer contains cdd, its serial is remembered; on a
     * later update that finds the serial again, the old buttons are detached and removed and the
     * view is rebuilt with the new descriptor.
     */
    @Override
    public void update(Observable o, Object arg) {
        if(o instanceof BettyBrowser) {
            BettyBrowser bb = (BettyBrowser)o;

            if(leastSelected == null) {
                if(!bb.getChassisList().containes(cdd)) {
                    leastSelected = cdd.getChassisSnr();
                }
            }
            else {
                ChassisDeviceDescriptor cddTmp = bb.getChassisList().getByChassisSnr(leastSelected);
                if(cddTmp != null) {
                    String tmp = leastSelected;
                    // Cleared before the rebuild, so the next update goes back to watching for
                    // disappearance.
                    leastSelected = null;
                    quitBtns();
                    bladesPanel.removeAll();
                    if(cddTmp != null)
                        reApplyData(xpHandler, cddTmp);
                }
            }
            // Runs on every chassis browser update, whether or not a rebuild happened.
            updateResetBtns();
        }
        else if(o instanceof XPortBrowser) {
            // An XPort change can alter the assignment and connection, so both the title and the
            // enable state are recomputed.
            boolean assigned = checkAssignment();
            boolean connected = checkXPortConnection();
            enableResetBtns(assigned && connected);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Builds the panels; the constructor then takes bottomPanel out again until a status
        // message is shown.
        mainPanel = new JPanel();
        centerPanel = new JPanel();
        bladesPanel = new JPanel();
        bottomPanel = new JPanel();
        statusBarScrollPane = new JScrollPane();
        statusBarTextPane = new JTextPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(109, 88));
        setModalityType(null);
        setName("xportControlDialog"); // NOI18N
        getContentPane().setLayout(new BorderLayout(0, 5));

        mainPanel.setLayout(new BorderLayout(0, 5));

        centerPanel.setLayout(new GridBagLayout());

        // This border's title is replaced by setDialogTitle once a chassis is set.
        bladesPanel.setBorder(BorderFactory.createTitledBorder("Blades to reset"));
        bladesPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 5, 0, 5);
        centerPanel.add(bladesPanel, gridBagConstraints);

        mainPanel.add(centerPanel, BorderLayout.CENTER);

        bottomPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        bottomPanel.setLayout(new GridBagLayout());

        // The scroll pane and the text pane inside it share a 10 pt font for the status text.
        statusBarScrollPane.setFont(new Font("Tahoma", 0, 10));
        statusBarScrollPane.setMaximumSize(new Dimension(32767, 22));
        statusBarScrollPane.setMinimumSize(new Dimension(23, 22));
        statusBarScrollPane.setOpaque(false);

        statusBarTextPane.setBackground(bladesPanel.getBackground());
        statusBarTextPane.setEditable(false);
        statusBarTextPane.setFont(new Font("Tahoma", 0, 10));
        statusBarTextPane.setForeground(new Color(102, 102, 102));
        statusBarTextPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 205252));
        statusBarTextPane.setMinimumSize(new Dimension(6, 38));
        statusBarTextPane.setOpaque(false);
        statusBarTextPane.setPreferredSize(new Dimension(6, 38));
        statusBarScrollPane.setViewportView(statusBarTextPane);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 7, 7, 7);
        bottomPanel.add(statusBarScrollPane, gridBagConstraints);

        mainPanel.add(bottomPanel, BorderLayout.SOUTH);

        // The main panel is placed at PAGE_START, so it keeps its preferred height at the top of
        // the content pane.
        getContentPane().add(mainPanel, BorderLayout.PAGE_START);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Only the Assign to button has this dialog as listener; its source component anchors the
        // popup.
        if(evt.getActionCommand().startsWith("assignTo")) {
            if(evt.getSource() instanceof Component)
                createAssignToPopup((Component)evt.getSource());
        }
    }

    /**
     * Returns the empty string, never null, when no chassis or reset device is set, so callers can
     * compare it without null checks.
     */
    private String getCurrentXPortMac() {
        String mac = "";
        if(cdd != null && cdd.getResetDevice() != null) {
            mac = cdd.getResetDevice().getMACString();
        }
        return mac;
    }

    private void closeBtnActionPerformed(java.awt.event.ActionEvent evt) {
        quit();
    }

    /**
     * Method used to re-apply old chassis data to a new version of this. (Will happen when we update)
     * @param xphandler
     * @param chassisID
     */
    private void reApplyData(XPortHandler xphandler, ChassisDeviceDescriptor chassisID) {
        if (chassisID == null)
            return;

        this.xpHandler = xphandler;
        this.cdd = chassisID;
        ResetDeviceDescriptor rdd = cdd.getResetDevice();

        if(this.xpHandler != null) {
            this.xpHandler.getXPortBrowser().addObserver(XPortControlDialog.this);
            this.xpHandler.getBettyBrowser().addObserver(XPortControlDialog.this);

            initView();
        }
    }

    /**
     * With a null chassis only an error dialog is shown and nothing is stored. A missing reset
     * device shows a notice but still builds the view, with reset buttons disabled because
     * checkAssignment returns false. Without a handler no buttons are built.
     */
    public void setData(XPortHandler xphandler, ChassisDeviceDescriptor chassisID) {
        if (chassisID == null) {
            JOptionPane.showConfirmDialog(this, "Could not find chassis", "Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        this.xpHandler = xphandler;
        this.cdd = chassisID;
        ResetDeviceDescriptor rdd = cdd.getResetDevice();

        if(this.xpHandler != null) {
            this.xpHandler.getXPortBrowser().addObserver(XPortControlDialog.this);
            this.xpHandler.getBettyBrowser().addObserver(XPortControlDialog.this);
            
            if (rdd == null) {
                JOptionPane.showConfirmDialog(this,
                        "<html>Could not find assignment to reset device for chassis "+cdd.getChassisSnr()+".<br><br>" +
                        "Please make an assignment and try again.</html>", "Error", JOptionPane.YES_NO_OPTION);
            }
            
            initView();
        }
    }

    /**
     * Returns the chassis controlled by this dialog.
     * @return the assigned chassis
     */
    public ChassisDeviceDescriptor getAssignedChassis() {
        // Null until setData succeeds.
        return cdd;
    }

    /**
     * Shows msg in the status bar for 15 s, growing the dialog while it is visible.
     */
    public void setStatusMessage(final String msg) {
        showStatusBar(msg);
    }

    /**
     * A button that also listens to its blade's chassis for reboot events and switches to a
     * rebooting icon and tooltip while a reboot is running.
     */
    private class ChassisResetBtn extends JButton implements PropertyChangeListener{
        /**
         * While true, updateResetBtns stops at this button and leaves its icon alone.
         */
        public volatile boolean rebooting = false;
        public final int slot;
        public final BettyDeviceDescriptor blade;
        
        public ChassisResetBtn(String text, Icon icon, BettyDeviceDescriptor blade, int slot) {
            super(text, icon);
            this.blade = blade;
            this.slot = slot;

            if(blade != null)
                blade.getChassis().addPropListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // blade is non-null here, because only buttons with a blade registered as listeners.
            if(evt.getSource().equals(blade.getChassis())) {
                boolean reboot = false;
                if(evt.getPropertyName().equalsIgnoreCase("rebooting")) {
                    // A "rebooting" event carries the slot number as an Integer, so only the
                    // matching button reacts; "rebootingall" affects every blade button.
                    if((Integer)evt.getNewValue() == slot)
                        reboot = true;
                }
                else if(evt.getPropertyName().equalsIgnoreCase("rebootingall")) {
                    reboot = true;
                }

                if(reboot) {
                    rebooting = true;
                    setToolTipText("Rebooting...");
                    setIcon(Bicon.LedBlueSmall.getIcon());
                    // Each matching event starts its own waiting thread.
                    startRebootThread();
                }
            }
        }

        private void startRebootThread() {
            Thread rebootThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The rebooting state lasts a fixed 10000 ms; the restore then runs on the
                        // event thread.
                        Thread.sleep(10000);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                rebooting = false;
                                setToolTipText(generateBladeTooltip(slot));
                                // Calling this after the wait also resumes icon refreshes that
                                // stopped at a rebooting blade.
                                updateResetBtns();
                            }
                        });
                    } catch (InterruptedException ex) {
                        // On interrupt the restore is skipped, so rebooting stays true and the
                        // blue icon remains.
                        System.out.println("InterruptedException in "+ChassisResetBtn.class.getSimpleName()+" while waiting for blade to reboot");
                    }
                }
            });
            rebootThread.start();
        }

        /**
         * Called from quitBtns so the chassis no longer holds a listener belonging to a disposed
         * dialog.
         */
        public void quit() {
            if(blade != null && blade.getChassis()!=null)
            blade.getChassis().removePropListener(this);
        }
    }
}
