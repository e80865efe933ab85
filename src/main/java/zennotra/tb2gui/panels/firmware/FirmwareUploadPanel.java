/*
 * A Swing panel that sends one firmware file to one or more units, given by address, and shows a
 * progress panel for each unit. init builds, for each address, a FirmwareUploadBetty uploader and
 * a StateUpdate poller that share one FirmwareUpProgBarStatePanel through fupMap and suMap. init
 * also makes this panel the observer of both and of the shared FirmwareUploadFeedback receiver.
 * update dispatches on the source: uploader notifications report file type and upload errors,
 * pollers sync the connection icon, flash-mode combo and unit name, and feedback messages drive
 * the progress bars through progressDecoder. Begin loads and checks the file through one uploader,
 * hands its data to every uploader and starts a TimeoutThread that restores the controls if
 * feedback stops; quit shuts all of these down.
 */
package zennotra.tb2gui.panels.firmware;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoUnitDescriptor;
import com.j3d.filetype.BulkData;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.firmware.update.FirmwareUploadBetty;
import com.j3d.firmware.update.FirmwareUploadFeedback;
import com.j3d.firmware.update.FirmwareUploadToUnit;
import com.j3d.generics.utils.logger.StdOutLogger;
import com.j3d.generics.utils.logger.TextLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.SoftBevelBorder;

import zennotra.tb2basics.DragDropGlassPaneCapableChild;
import zennotra.tb2basics.DragDropGlassPaneCapableParent;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.DragDropGlassPane;
import zennotra.tb2gui.components.FileSelector;
import zennotra.tb2gui.lookandfeel.GuiDefaults;

/**
 * The Firmware Upload Main Panel.
 */
public class FirmwareUploadPanel extends javax.swing.JPanel implements java.util.Observer, DragDropGlassPaneCapableChild {

    private static final int IDENTIFIER = 0;

    private static final int PROGRESS_ERRORCODE = 1;
    /**
     * Int: Message start
     */

    private static final int MESSAGE_START = 16;
    /**
     * Int: Message end
     */
    private static final int MESSAGE_END = 127;

    /**
     * Maps the FirmwareUploadToUnit objects to the corresponding JPanels
     */
    private HashMap<FirmwareUploadToUnit, JComponent> fupMap = new HashMap<FirmwareUploadToUnit, JComponent>();
    /**
     * Maps the StateUpdate objects to the corresponding JPanels
     */
    private HashMap<StateUpdate, JComponent> suMap = new HashMap<StateUpdate, JComponent>();
    /**
     * True from a successful Begin until every progress bar reaches 100, an uploader reports an
     * error, or the timeout fires; while true, file-identification notifications (type 0) leave
     * the controls alone.
     */
    private boolean uploading = false;
    /**
     * Both icons are loaded only when init is called with setConnIcon true; otherwise they stay
     * null.
     */
    private ImageIcon connected_Icon;
    private ImageIcon not_connected_Icon;
    /**
     * Receives firmware update feedback messages.
     */
    @SuppressWarnings("FieldMayBeFinal")
    private final FirmwareUploadFeedback tb2flState;
    /**
     * At most one timeout thread is tracked; the TimeoutThread constructor stores itself here, and
     * completion or quit interrupts and clears it.
     */
    private Thread timeoutThread;
    /**
     * Remembers whether the identified file format allows the flash-mode combo, so every path that
     * unlocks the controls after an upload restores the combo to that state rather than simply
     * enabling it.
     */
    private boolean toFlashWasEnabled = true;
    /**
     * Set on each accepted feedback message and cleared by the timeout thread at the start of each
     * 20 s wait; a wait that ends with it still false ends the upload as timed out.
     */
    private boolean messageReceived = false;

    private JButton begin;
    private JLabel connIcon;
    private FileSelector fileSelector;
    private JLabel globalStateLabel;
    private JLabel headLine;
    private JPanel headlinePanel;
    private JPanel jPanel1;
    private JPanel progressMessPanel;
    private JScrollPane progressMessScroll;
    private JButton reboot;
    private JLabel spacer;
    /**
     * Its three entries are addressed by index, and that index is kept equal to each unit's "uwf"
     * parameter in both directions.
     */
    private JComboBox toFlash;
    private JLabel warnLabel;
    // End of variables declaration//GEN-END:variables

    /**
     * Create a new FirmwareUploadPanel instance
     */
    public FirmwareUploadPanel() {
        // The feedback receiver is created here but only observed once init runs, so no progress
        // messages reach the panel before init.
        setBorder(GuiDefaults.outerWarningborder);
        initComponents();
        fileSelector.setFileHistoryType("[firmwarehistory]");
        progressMessScroll.getVerticalScrollBar().setUnitIncrement(10);
        tb2flState = new FirmwareUploadFeedback();
    }

    /**
     * Initialize this FirmwareUploadPanel instance for multi-SIP mode with
     * gui-parameter-updates
     *
     * @param v addresses of the units to update
     * @param setConnIcon whether to show the headline with the connection icon
     */
    public void init(Vector<String> v, boolean setConnIcon) {
        v.trimToSize();
        for (String ip : v) {
            // One progress panel per address; the same instance is the value for this address's
            // uploader in fupMap and its poller in suMap, which is how the two kinds of
            // notification find the same row.
            FirmwareUpProgBarStatePanel f = new FirmwareUpProgBarStatePanel();
            f.setMessLabelText("Upload not started");
            TextLogger logger = new StdOutLogger();
            TeeBeeTwoDeviceDescriptor tbtdd;
            try {
                tbtdd = new TeeBeeTwoDeviceDescriptor(logger, InetAddress.getByName(ip), null);
            } catch (UnknownHostException ex) {
                // On an unresolvable address the method returns at once: addresses handled earlier
                // stay set up, while the single-unit layout, the icons and the feedback observer
                // registration below are skipped.
                logger.addText("Unknown host exception: " + ip);
                return;
            }
            FirmwareUploadToUnit fup = new FirmwareUploadBetty(logger, new TeeBeeTwoUnitDescriptor(logger, tbtdd, "", "", FirmwareTypeEnum.Unknown));
            fup.addObserver(this);
            fupMap.put(fup, f);
            StateUpdate s = new StateUpdate(ip);
            // Registers the two parameters this panel reads back: "dnm" feeds the border title and
            // "uwf" the flash-mode combo index.
            s.addToUpdate("[?dnm]");
            s.addToUpdate("[?uwf]");
            s.addObserver(this);
            // Setting the index can fire toFlashActionPerformed; s is not yet in suMap at that
            // moment, so only units added earlier can receive the value.
            toFlash.setSelectedIndex(s.getIntParam("uwf"));
            suMap.put(s, f);
            f.setBorderTitle(ip, s.getStringParam("dnm"));
            progressMessPanel.add(f);
            s.startStateUpdate();
        }
        // With exactly one address the scroll pane is taken out and the progress panel is placed
        // straight into the same grid row 4, spanning three columns, so a single unit shows
        // without a scroll frame.
        if (v.size() == 1) {
            remove(progressMessScroll);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 4;
            gridBagConstraints.gridwidth = 3;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weighty = 0.5;
            gridBagConstraints.insets = new Insets(4, 5, 4, 5);
            add(progressMessPanel, gridBagConstraints);
        }
        // When false, the headline panel is removed and nulled; connIcon still exists but is no
        // longer shown, and because the icon fields stay null, poller callbacks set a null icon on
        // it.
        if (setConnIcon) {
            not_connected_Icon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-error.png"));
            connected_Icon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-idle.png"));
            connIcon.setIcon(not_connected_Icon);
        } else {
            remove(headlinePanel);
            headlinePanel = null;
        }
        tb2flState.addObserver(this);
        // Hides warnLabel, which initComponents filled with placeholder text.
        setWarning("");
    }

    /**
     * Set a warning condition of the panel.
     *
     * @param txt warning
     */
    private void setWarning(String txt) {
        warnLabel.setText(txt);
        // A null or empty text hides the label, so setWarning("") is how a warning is cleared.
        warnLabel.setVisible((txt != null) && !txt.isEmpty());

    }

    @Override
    public void setDragDropGlassPaneParent(DragDropGlassPaneCapableParent parent, Component contentPane) {
        // Events from the glass pane go to handlePropertyChanges, which treats "dragdropS" as a
        // dropped file and passes every other property on to fileSelectorPropertyChange.
        DragDropGlassPane glassPane = new DragDropGlassPane(contentPane);
        glassPane.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handlePropertyChanges(evt);
            }
        });
        parent.setDragDropGlassPane(glassPane);
    }

    /**
     * @return map of the FirmwareUploadToUnit objects to their panels
     */
    public HashMap<FirmwareUploadToUnit, JComponent> getFirmwareUpload() {
        // Returns the panel's own map object, so changes made by the caller affect this panel.
        return fupMap;
    }

    private void addDnDSupport() {
    }

    /**
     * Applies the latest progress message to the matching unit panel.
     */
    private void progressDecoder() {
        // Reads the latest feedback message and applies it only to the row whose device key
        // matches the sender's address. Then it checks whether every row is at 100 and, if so,
        // ends the upload. Example: code 42 from one of two units sets that bar to 42; the other
        // bar is below 100, so the controls stay locked.
        int progressCounter = 0;
        String uploadMessage = "";
        String ip = "";
        if (tb2flState.isValid()) {
            ip = tb2flState.getAddress().getHostAddress();
            try {
                progressCounter = tb2flState.getProgressOrErrorCode();
                // A code of -2 is shown as 100, so such a unit counts as finished in the allDone
                // check below.
                if (-2 == progressCounter) {
                    progressCounter = 100;
                }
                // If decoding the message throws, the counter read just before is kept and the
                // message stays empty.
                uploadMessage = tb2flState.getMessage();
            } catch (UnsupportedEncodingException ex) {
            }
        } else {
            // An invalid message leaves ip as "", which InetAddress.getByName resolves to the
            // loopback address, so the match below only hits a unit whose key equals the loopback
            // key.
            progressCounter = 100;
            uploadMessage = "Unknown Message";
        }
        boolean allDone = true;
        for (FirmwareUploadToUnit fu : fupMap.keySet()) {
            FirmwareUpProgBarStatePanel progSt = (FirmwareUpProgBarStatePanel) fupMap.get(fu);
            try {
                // Both sides are converted to device keys and compared ignoring case, so the
                // textual form of the address in the feedback does not need to equal the one
                // passed to init.
                if (fu.getUnitToBeUpdated().getDevice().getDeviceKey().equalsIgnoreCase(BettyDeviceDescriptor.ipToDeviceKey(InetAddress.getByName(ip)))) {
                    progSt.setMessLabelText(uploadMessage);
                    progSt.setProgBarValue(progressCounter);
                }
            } catch (UnknownHostException ex) {
                new StdOutLogger().addText("[progressDecoder] UnknownHostException: " + ex.getMessage());
            }
            // Checked for every row, matched or not, so the upload is only considered finished
            // once each unit's bar holds exactly 100.
            if (progSt.getProgBarValue() != 100) {
                allDone = false;
            }
        }
        if (allDone) {
            // Stops the timeout thread so it cannot later overwrite the finished state with a
            // timeout message.
            if (timeoutThread != null) {
                timeoutThread.interrupt();
                timeoutThread = null;
            }
            uploading = false;
            begin.setEnabled(true);
            reboot.setEnabled(true);
            toFlash.setEnabled(toFlashWasEnabled);
            fileSelector.setEnabled(true);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void update(Observable observable, Object arg) {
        // The feedback receiver is matched by identity first; the casts then select the private
        // overload for that source type, and other observables are ignored.
        if (observable == tb2flState) {
            update(tb2flState, arg);
        } else if (observable instanceof FirmwareUploadToUnit) {
            update((FirmwareUploadToUnit) observable, arg);
        } else if (observable instanceof StateUpdate) {
            update((StateUpdate) observable, arg);
        }
    }

    /**
     * @param stateUpdate the state update that changed
     * @param notification the notification argument
     */
    private void update(StateUpdate stateUpdate, Object notification) {
        StateUpdate su = stateUpdate;
        // Pollers not created by init have no panel and are ignored.
        FirmwareUpProgBarStatePanel pnl = (FirmwareUpProgBarStatePanel) suMap.get(su);
        if (pnl == null) {
            return;
        }
        if (su.isConnected()) {
            // The shared header icon reflects whichever unit notified last, while each row's icon
            // reflects its own unit.
            connIcon.setIcon(connected_Icon);
            pnl.setConnIcon(true);
        } else {
            connIcon.setIcon(not_connected_Icon);
            pnl.setConnIcon(false);
        }
        int index = su.getIntParam("uwf");
        // A changed index set here runs toFlashActionPerformed, which writes it to every other
        // unit whose "uwf" differs, so with several units the last reported value spreads to all.
        if (index != toFlash.getSelectedIndex()) {
            toFlash.setSelectedIndex(index);
        }
        String name = su.getStringParam("dnm");
        // The title is rebuilt only when the name changes, using the poller's codebase as the
        // address part.
        if (!name.equals(pnl.getBorderName())) {
            pnl.setBorderTitle(su.getCodebase(), name);
        }
    }

    /**
     * @param tb2flState the feedback receiver
     * @param notification the notification argument
     */
    private void update(FirmwareUploadFeedback tb2flState, Object notification) {
        // Error state 0 means the message was accepted: progress is applied and messageReceived
        // extends the timeout; otherwise only the error text is shown and the timeout window is
        // not extended.
        if (tb2flState.getErrorState() == 0) {
            progressDecoder();
            messageReceived = true;
        } else {
            globalStateLabel.setText(tb2flState.getErrorMessage());
        }
        // Re-evaluated on every feedback notification, so the warning disappears again once the
        // receiver reports a connection.
        if (!tb2flState.isConnected()) {
            setWarning("Warning: Could not open connection for receiving progress messages.");
        } else {
            setWarning("");
        }
    }

    /**
     * @param fu the firmware upload that changed
     * @param notification the notification type
     */
    private void update(FirmwareUploadToUnit fu, Object notification) {
        // Ignores uploaders that init did not register.
        if (!fupMap.containsKey(fu)) {
            return;
        }
        int notifyType;
        if ((notification != null) && (notification instanceof Integer)) {
            notifyType = ((Integer) notification).intValue();
            FirmwareUpProgBarStatePanel progSt = (FirmwareUpProgBarStatePanel) fupMap.get(fu);

            switch (notifyType) {
                // Type 0 follows file identification: the format decides whether the flash-mode
                // combo may be used, and Begin is enabled only for a valid file. All of this is
                // skipped during an upload.
                case 0:
                    if (!uploading) {
                        switch (fu.getFileFormat()) {
                            case 0:
                            case 3:
                            case 4:
                            case 6:
                                toFlash.setEnabled(false);
                                toFlashWasEnabled = false;
                                break;
                            default:
                                toFlash.setEnabled(true);
                                toFlashWasEnabled = true;
                                break;
                        }
                        globalStateLabel.setText(fu.getFileTypeString());
                        begin.setEnabled(fu.isValidFile());
                    }
                    break;
                case 1:
                    // Type 1 is an upload state change; on an upload error the controls are
                    // unlocked just as when all bars finish.
                    progSt.setMessLabelText(fu.getUploadStateString());
                    if (fu.isUploadError()) {
                        uploading = false;
                        begin.setEnabled(true);
                        reboot.setEnabled(true);
                        toFlash.setEnabled(toFlashWasEnabled);
                        fileSelector.setEnabled(true);
                    }
                    break;

                default:
                    break;
            }

        } else {
            System.err.println("must specify notification type");
        }
    }

    /**
     * Quit the receiver of firmware update feedback messages.
     */
    private void quitTb2flState() {
        if (tb2flState != null) {
            tb2flState.quit();
        }
    }

    private void startTimeoutThread() {
        // The old thread is only interrupted here; the new TimeoutThread constructor replaces the
        // field and starts the thread, so the created object itself is not kept.
        if (timeoutThread != null) {
            timeoutThread.interrupt();
        }
        new TimeoutThread();
    }

    public void quit() {
        // Shuts down in order: timeout thread, feedback receiver, then every poller and every
        // uploader.
        if (timeoutThread != null) {
            timeoutThread.interrupt();
            timeoutThread = null;
        }
        quitTb2flState();
        for (StateUpdate su : suMap.keySet()) {
            if (su != null) {
                su.quit();
            }
        }
        for (FirmwareUploadToUnit fup : fupMap.keySet()) {
            if (fup != null) {
                fup.quit();
            }
        }
    }

    /**
     * Handle all property changes.
     *
     * @param evt the property change
     */
    private void handlePropertyChanges(PropertyChangeEvent evt) {
        // A dropped File replaces the selector path; with any other value the current path is
        // used. One uploader identifies the file and every uploader gets the path as its file
        // name.
        if (evt.getPropertyName().equalsIgnoreCase("dragdropS")) {
            if (evt.getNewValue() instanceof File) {
                File file = (File) evt.getNewValue();
                fileSelector.setPath(file.getPath());
            }
            // HashMap order is arbitrary, so this is any one uploader, not necessarily the first
            // address; an empty map makes next() throw.
            FirmwareUploadToUnit fup = fupMap.keySet().iterator().next();
            fup.loadFileAndIdentifyFormat(fileSelector.getPath());
            for (FirmwareUploadToUnit fu : fupMap.keySet()) {
                fu.setFileName(fileSelector.getPath());
            }
        } else {
            fileSelectorPropertyChange(evt);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds a grid of one column: headline in the first cell with default constraints, file
        // selector in row 1, flash-mode combo in row 2, global state label in row 3, progress area
        // in row 4 and the button row in row 5.
        headlinePanel = new javax.swing.JPanel();
        connIcon = new javax.swing.JLabel();
        headLine = new javax.swing.JLabel();
        toFlash = new javax.swing.JComboBox<>();
        progressMessScroll = new javax.swing.JScrollPane();
        progressMessPanel = new javax.swing.JPanel();
        globalStateLabel = new javax.swing.JLabel();
        fileSelector = new FileSelector();
        jPanel1 = new javax.swing.JPanel();
        warnLabel = new javax.swing.JLabel();
        spacer = new javax.swing.JLabel();
        reboot = new javax.swing.JButton();
        begin = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        headlinePanel.setLayout(new java.awt.GridBagLayout());

        connIcon.setBackground(java.awt.Color.lightGray);
        connIcon.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        connIcon.setText(" ");
        connIcon.setOpaque(true);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        headlinePanel.add(connIcon, gridBagConstraints);

        headLine.setBackground(java.awt.Color.lightGray);
        headLine.setFont(new java.awt.Font("Dialog", 1, 12)); // NOI18N
        headLine.setForeground(new java.awt.Color(255, 255, 255));
        headLine.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        headLine.setText("SIP Firmware Upload");
        headLine.setName("headLineLabel"); // NOI18N
        headLine.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        headlinePanel.add(headLine, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(headlinePanel, gridBagConstraints);

        // The entry order must match the index values that are read and written as "uwf".
        toFlash.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Apply without writing to FLASH", "Apply and write to FLASH", "Write to FLASH without applying" }));
        toFlash.setActionCommand("flash");
        toFlash.setName("toFlashCombo"); // NOI18N
        toFlash.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toFlashActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 3, 0);
        add(toFlash, gridBagConstraints);

        progressMessScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        progressMessPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        progressMessPanel.setMaximumSize(new java.awt.Dimension(20000, 20000));
        progressMessPanel.setMinimumSize(new java.awt.Dimension(397, 60));
        progressMessPanel.setName("progressMessPanel"); // NOI18N
        // Stacks the per-unit progress panels vertically in the order init adds them.
        progressMessPanel.setLayout(new javax.swing.BoxLayout(progressMessPanel, javax.swing.BoxLayout.Y_AXIS));
        progressMessScroll.setViewportView(progressMessPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 4, 5);
        add(progressMessScroll, gridBagConstraints);

        globalStateLabel.setFont(new java.awt.Font("Arial", 0, 11));
        globalStateLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // This tip is replaced by file-type text, error messages or the timeout notice once the
        // panel is in use.
        globalStateLabel.setText("Tip: You can use Drag&Drop with the text field to select a file.");
        globalStateLabel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        globalStateLabel.setName("globalStateLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 2, 5);
        add(globalStateLabel, gridBagConstraints);

        fileSelector.setDefaultExtension("All supported Files");
        // Limits the file chooser to .bin and .hex files.
        fileSelector.setExtensions( new String[] {"bin", "hex"});
        fileSelector.setName("fileSelector"); // NOI18N
        fileSelector.setPathHistoryType("firmwarepack");
        fileSelector.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                fileSelectorPropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 2, 5);
        add(fileSelector, gridBagConstraints);

        warnLabel.setBackground(new java.awt.Color(255, 255, 0));
        warnLabel.setFont(warnLabel.getFont().deriveFont(warnLabel.getFont().getStyle() | java.awt.Font.BOLD));
        warnLabel.setForeground(new java.awt.Color(102, 0, 0));
        warnLabel.setText("warnLabel");
        warnLabel.setOpaque(true);
        jPanel1.add(warnLabel);

        spacer.setText("               ");
        jPanel1.add(spacer);

        reboot.setText("Reboot");
        reboot.setToolTipText("Reboot all SIPs");
        reboot.setName("beginBtn"); // NOI18N
        reboot.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rebootActionPerformed(evt);
            }
        });
        jPanel1.add(reboot);

        begin.setText("Begin");
        begin.setToolTipText("Hit this button to start the firmware upload.");
        // Stays disabled until a type 0 notification reports a valid file.
        begin.setEnabled(false);
        begin.setName("beginBtn"); // NOI18N
        begin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                beginActionPerformed(evt);
            }
        });
        jPanel1.add(begin);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(jPanel1, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Writes the selected index to each unit whose "uwf" differs, so echoing a value a unit
     * already reported triggers no write.
     */
    private void toFlashActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toFlashActionPerformed
        for (StateUpdate su : suMap.keySet()) {
            if (su.getIntParam("uwf") != toFlash.getSelectedIndex()) {
                su.setParam("uwf", toFlash.getSelectedIndex());
            }
        }
    }//GEN-LAST:event_toFlashActionPerformed

    /**
     * Validates before anything is locked: a blank path or an invalid file returns with the
     * controls unchanged. After that it starts the timeout and locks the controls. The format and
     * data read by one uploader are then given to every uploader, each bar is reset to 0 and each
     * upload is started.
     */
    private void beginActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_beginActionPerformed
        try {
            if (fileSelector.getPath().trim().isEmpty()) {
                return;
            }
            FirmwareUploadToUnit fup = fupMap.keySet().iterator().next();
            // An empty map makes next() throw NoSuchElementException, which the catch below
            // reports.
            if (fup == null) {
                return;
            }
            fup.loadFileAndIdentifyFormat(fileSelector.getPath().trim());
            if (!fup.isValidFile()) {
                return;
            }
            startTimeoutThread();
            uploading = true;
            begin.setEnabled(false);
            reboot.setEnabled(false);
            toFlash.setEnabled(false);
            fileSelector.setEnabled(false);
            fileSelector.applyPathSelection();
            int fileType = fup.getFileFormat();
            BulkData firmData = fup.getFirmwareData();
            for (FirmwareUploadToUnit fu : fupMap.keySet()) {
                ((FirmwareUpProgBarStatePanel) fupMap.get(fu)).setProgBarValue(0);
                fu.setFileData(fileType, firmData);
                fu.beginUpload();
            }
        } catch (Exception ex) {
            System.err.println("Exception while trying to read firmware file.\n" + ex);
        }
    }//GEN-LAST:event_beginActionPerformed

    private void fileSelectorPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_fileSelectorPropertyChange
        // Only the "filepath" property is handled; a blank path only updates the state label and
        // loads nothing.
        if (evt.getPropertyName().equalsIgnoreCase("filepath")) {
            System.err.println("Filepath: '" + fileSelector.getPath() + "'");
            if (fileSelector.getPath().trim().isEmpty() || fileSelector.getPath().trim().equals(" ")) {
                globalStateLabel.setText("File not specified");
                return;
            }
            // When Begin holds the focus the reload is skipped, since beginActionPerformed loads
            // and identifies the file itself.
            if (begin.hasFocus()) {
                return;
            }
            FirmwareUploadToUnit fup = fupMap.keySet().iterator().next();
            fup.loadFileAndIdentifyFormat(fileSelector.getPath().trim());
            for (FirmwareUploadToUnit fu : fupMap.keySet()) {
                FirmwareUpProgBarStatePanel f = (FirmwareUpProgBarStatePanel) fupMap.get(fu);
                // Each row shows its uploader's state text, and every uploader gets the new file
                // name, though only one of them loaded the file.
                f.setMessLabelText(fu.getUploadStateString());
                fu.setFileName(fileSelector.getPath());
            }
        }
    }//GEN-LAST:event_fileSelectorPropertyChange

    /**
     * Reboot all SIPs
     *
     * @param evt the button event
     */
    private void rebootActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rebootActionPerformed
        for (StateUpdate su : suMap.keySet()) {
            // Sends the same command through every unit's poller, so the button acts on all units
            // at once.
            su.sendCommand("[!rpp]");
        }
    }//GEN-LAST:event_rebootActionPerformed

    /**
     * Watches for progress messages during an upload and, when they stop, resets all rows and
     * controls to the idle state. The constructor creates, names and starts the thread and stores
     * it in the outer timeoutThread field.
     */
    private class TimeoutThread implements Runnable {

        /**
         * Creates and starts the timeout thread.
         */
        public TimeoutThread() {
            String threadName = "SIPFirmwareUpload_timeout";
            timeoutThread = new Thread(this);
            timeoutThread.setName(threadName);
            timeoutThread.start();
        }

        @Override
        public void run() {
            try {
                // Waits 10 s first, then loops in 20 s windows while a message arrived in the
                // previous window. Example: a last message at 25 s is seen at 10 s and at 30 s,
                // and the timeout fires at 50 s.
                Thread.sleep(10000);
                while (messageReceived) {
                    messageReceived = false;
                    Thread.sleep(20000);
                }
                globalStateLabel.setText("SIP caused connection timeout. No more progress messages received.");
                String filestate = "";
                boolean upl = false;
                boolean enBeg = false;
                boolean enFN = false;
                boolean enLF = false;
                // Each iteration overwrites the flags and filestate, so the uploader visited last
                // in HashMap order decides the Begin, selector and upload states and the file-type
                // text shown.
                for (FirmwareUploadToUnit fu : fupMap.keySet()) {
                    if (fu.isValidFile()) {
                        upl = false;
                        enBeg = true;
                        enFN = true;
                        enLF = true;
                    } else {
                        upl = true;
                        enBeg = false;
                        enFN = false;
                        enLF = false;
                    }
                    FirmwareUpProgBarStatePanel fuBarPan = (FirmwareUpProgBarStatePanel) fupMap.get(fu);
                    // Every row goes back to 0 and "Upload not started", whatever progress it had
                    // reached.
                    fuBarPan.setProgBarValue(0);
                    fuBarPan.setMessLabelText("Upload not started");
                    filestate = fu.getFileTypeString();
                }
                uploading = upl;
                begin.setEnabled(enBeg);
                reboot.setEnabled(true);
                toFlash.setEnabled(toFlashWasEnabled);
                fileSelector.setEnabled(enFN);
                globalStateLabel.setText(filestate);
            } catch (InterruptedException ex) {
                // An interrupt arrives when the upload finishes, on quit, or when a new timeout
                // starts; it only prints a message and leaves the controls as they are.
                System.err.println("InterruptedException in TimeoutThread.\n" + ex);
            }
        }
    }
}
