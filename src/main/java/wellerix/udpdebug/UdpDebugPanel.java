/*
 * Shows UDP debug data sent by a remote host in a Swing panel, records it to a text file and
 * replays recorded files through the same decoder. A background thread started by the constructor
 * owns a DatagramSocket on a system-chosen port and passes each datagram to the current decoder;
 * valid packets update the counters, the text field, the graph window and the open log stream.
 * Start opens a StateUpdate connection to the chosen host and sets the parameter named by
 * mnemo_host to this panel's local address and port, while writing PARAM_STOP_HOST there ends the
 * flow. In play mode a Timer instead feeds one logged line every 30 ms to the decoder. connState,
 * su, out and the playback fields are shared between the event thread, the receive thread and the
 * timer thread.
 */
package wellerix.udpdebug;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.generics.utils.MapUtils;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import wellerix.basics.TFlexCCLayoutStorablePanel;
import wellerix.udpdebug.decoders.HexDebugDecoder;
import wellerix.udpdebug.interfaces.FloatDataProvider;
import wellerix.udpdebug.interfaces.HistoDataProvider;
import wellerix.udpdebug.interfaces.UdpDebugDecoder;

import zennotra.tb2basics.BettyHistory;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.AddressComboBox;
import zennotra.tb2gui.components.FileSelector;

/**
 * A Helper Panel for watching remote computers' UDP data.
 */
public class UdpDebugPanel extends javax.swing.JPanel implements Observer, TFlexCCLayoutStorablePanel {

    /**
     * Keys of the map exchanged with getLayoutSaveInfo and applyLayoutSaveInfo; both methods must
     * use the same strings so that saved layouts load again.
     */
    private static final String SAVE_INFO_IP = "ip";
    private static final String SAVE_INFO_FILESELECTOR = "fileselector";

    /**
     * Size of the receive buffer: a datagram longer than this is cut to its first 256 bytes by
     * DatagramSocket.receive, and the decoder always gets the full 256-byte array.
     */
    public static final int PACKET_LENGTH = 256;
    private static final String DEFAULT_EXTENSION_BIN = "bin";
    private static final String DEFAULT_EXTENSION_LOG = "log";
    private static final String DEFAULT_EXTENSION_TXT = "txt";
    /**
     * Value of the host parameter that tells the remote side to stop sending; checkUDPConnection
     * treats it, after trimming, like an empty value, meaning no receiver.
     */
    private static final String PARAM_STOP_HOST = "---";

    // result of comparing the host parameter with our own UDP endpoint
    private static final int CONNECTION_NONE = 0;
    /**
     * Returned by checkUDPConnection when the parameter equals udpConnSave (this panel) or holds
     * any other endpoint (another receiver).
     */
    private static final int CONNECTION_SELF = 1;
    private static final int CONNECTION_ELSE = 2;

    /**
     * Life cycle of connState: STOPPED, then CONNECT during startTransmission, RUNNING after the
     * endpoint is committed, DISCONNECT while stopping or after a failed step, then back to
     * STOPPED via disconnect().
     */
    private static final int CONNECTION_STATE_STOPPED = 0;
    private static final int CONNECTION_STATE_CONNECT = 1;
    public static final int CONNECTION_STATE_RUNNING = 2;
    private static final int CONNECTION_STATE_DISCONNECT = 3;

    /**
     * Starts at 5558 but is overwritten by receiveUntilError with the port the socket actually
     * got, and that value is what startTransmission announces to the host.
     */
    public int PORT_NUMBER = 5558;

    // <editor-fold defaultstate="collapsed" desc="variable definition">
    private String mnemo_host;
    /**
     * Packet counters shown in the status bar; total counts every datagram received, valid only
     * those the decoder accepts. Playback changes neither.
     */
    private int totalpackets = 0;
    private int validpackets = 0;

    /**
     * Current connection state
     */
    private int connState = CONNECTION_STATE_STOPPED;
    /**
     * host is the address last used by startTransmission; record is true while the log is actively
     * written, and append is set while recording is paused so that resuming appends without
     * asking.
     */
    private String host = "";
    private boolean record = false;
    private boolean append = false;
    /**
     * Log stream opened by openMetadataLog; written by the receive thread and closed by
     * stopMetadataLog, quit or the receive loop's finally block. Null means nothing is being
     * recorded.
     */
    private OutputStream out = null;
    /**
     * Connection to the remote host's parameters; created by connect(), observed through update(),
     * and set back to null by quitStateUpdate.
     */
    private StateUpdate su = null;
    /**
     * Maps parameter names to the controls that show them; each entry is registered with a new su
     * in addParamsToUpdate and refreshed in updateComponents.
     */
    private HashMap<String, JComponent> updateMap;
    /**
     * The "address:port" string this panel announced to the host; checkUDPConnection compares the
     * host parameter with it to tell this panel from another receiver.
     */
    private String udpConnSave = "";
    private ImageIcon warning_Icon; // save the icons

    /**
     * Status text saved while the foreign-disconnect warning is shown, so removeForeignDisconnect
     * can put it back.
     */
    private String saveStateLabelText = "";
    /**
     * Loop flag of receiveUntilError; quit sets it to true, but a loop blocked in receive() only
     * ends once the socket is closed.
     */
    private boolean done = false;
    private DatagramSocket ds = null;
    private Thread receiveThread;

    /**
     * Current decoder; setDecoder replaces it and chooses which graph window follows it. The
     * receive loop and PlayTask read it without taking a copy.
     */
    private UdpDebugDecoder decoder = new HexDebugDecoder();

    // </editor-fold defaultstate="collapsed" desc="variable definition">
    public UdpDebugPanel() {
        // With no browser and no history; getLocalHostAddress uses the browser, so a browser must
        // be set with setBrowser before Start is used.
        this(null, null);
    }
    /**
     * The order matters: components must exist before the receive thread touches jStatusLabel and
     * before the combo box and file selectors are configured.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public UdpDebugPanel(BettyBrowser browser, BettyHistory history) {
        initComponents();
        createGraphWindow();
        warning_Icon = Cicon.SeverityWarning.getIcon();
        fillMnemoControlMap();
        /* start the listener */
        receiveThread = new Thread(new Runnable ()
                                        { @Override
                                          public void run() { receiveUntilError(); }
                                        }, "UDPReceiveUntilErrorThread");
        // The receive thread starts at once and keeps listening for the panel's whole life, even
        // while no host is connected; only quit ends it.
        receiveThread.start();

        addressComboBox.setBrowser(browser);
        addressComboBox.setHistory(history);
        addressComboBox.repaint();

        // Both selectors share the same history type and extensions, so a recorded file can be
        // picked for playback.
        fileSelector.setFileHistoryType("[udpmetahistory]");
        fileSelector.setExtensions(new String[]{DEFAULT_EXTENSION_TXT, DEFAULT_EXTENSION_LOG, DEFAULT_EXTENSION_BIN});
        fileSelectorPlay.setFileHistoryType("[udpmetahistory]");
        fileSelectorPlay.setExtensions(new String[]{DEFAULT_EXTENSION_TXT, DEFAULT_EXTENSION_LOG, DEFAULT_EXTENSION_BIN});

        // Start is only usable once the combo box holds a valid address; later changes arrive
        // through the "color" property event.
        jStartStopButton.setEnabled(addressComboBox.hasValidIp());

        // Has no effect here, because playmode already starts as false and setPlaymode returns
        // when the value does not change.
        setPlaymode(false);
        
        enableControls();
        updatePlayControls();
    }

    /**
     * Fills the map of GUI Components connected with a (betty)-mnemonic
     */
    private void fillMnemoControlMap() {
        // The map starts empty; controls added to it are registered as parameters of every new
        // StateUpdate.
        updateMap = new HashMap<>();
    }
    /**
     * Sets the given parameter in this.su by SwingUtilities.invokeLater. So this can
     * be initialized by any GUI Thread.
     * @param mnemo: String Parameter-name to set
     * @param param: Object Parameter-value to set.
     */
    private synchronized void commitOrder(final String mnemo, final Object param) {
        // The parameter is set on the event thread. su is checked inside the runnable because it
        // may have been dropped by the time the runnable runs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(su != null) {
                    su.setParam(mnemo, param);
                    // mnemo_host must have been set through setMnemo_host before this runs. Only a
                    // stop value for the host parameter leads to a disconnect.
                    if(mnemo_host.equals(mnemo) && param instanceof String && ((String) param).trim().equals(PARAM_STOP_HOST)) {

                        // give the stop order some time before disconnecting
                        try {
                            // The stop value has 500 ms to reach the host before disconnect()
                            // quits su; quitting first could drop the order. This sleep runs on
                            // the event thread.
                            Thread.sleep(500);
                            connState = disconnect();
                        } catch (InterruptedException ex) {
                            System.err.println("InterruptedException while sleeping before cleanAfterStop in commitOrder");
                        }
                    }
                }
            } // run
        }); //SwingUtilities

    } // commitOrder

    /**
     * Helper to add all needed parameters to a new su.
     */
    private void addParamsToUpdate () {
        if(su != null) {
            // The host parameter is registered first, with the stop value as its default, so an
            // unconnected host reads as having no receiver.
            su.addParameter(mnemo_host, 2, PARAM_STOP_HOST);
            su.addToUpdate(mnemo_host);
            // Each mapped control's parameter is registered with the arguments shown and
            // subscribed to updates, so update() gets told when it changes.
            for(String mnemo : updateMap.keySet())
            {
                su.addParameter(mnemo, 0);
                su.addToUpdate(mnemo);
            } //for
        } //if
    } // addParamsToUpdate

    /**
     * Checks whether the current StateUpdate is already connected to the given host.
     * @param ip the host to check
     * @return true if su is connected to ip
     */
    private boolean checkHostConnected(String ip) {
        // A host counts as connected when the current su's codebase equals ip without regard to
        // case; with no su the answer is false.
        if (su != null && su.getCodebase().equalsIgnoreCase(ip)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the component tree: a "Last Packet" text field, a CardLayout that swaps the recorder
     * panel ("record") and the playback panel ("play"), and a status bar with the status label,
     * the counters and Reset.
     */
    private void initComponents() {
        jPanelMain = new JPanel();
        jPanelMetadata = new JPanel();
        jMetaTextField = new JTextField();
        jLabel2 = new JLabel();
        jSeparatorConfiguration = new JSeparator();
        jPanelControl = new JPanel();
        jPanelControlRecord = new JPanel();
        jPanelRecord = new JPanel();
        fileSelector = new FileSelector();
        jLabelSeparator = new JLabel();
        jButtonRecordPause = new JButton();
        jButtonStop = new JButton();
        jPanelHost = new JPanel();
        addressComboBox = new AddressComboBox();
        jStartStopButton = new JButton();
        jPanelControlPlay = new JPanel();
        jPanelPlay = new JPanel();
        fileSelectorPlay = new FileSelector();
        jLabelSeparatorPlay = new JLabel();
        jButtonPlayPause = new JButton();
        jButtonPlayStop = new JButton();
        jPanelStatus = new JPanel();
        jStatusLabel = new JLabel();
        jPanelStatistics = new JPanel();
        totalLabel = new JLabel();
        validLabel = new JLabel();
        jErrorResetButton = new JButton();

        setLayout(new BorderLayout());

        jPanelMain.setLayout(new GridBagLayout());

        jPanelMetadata.setLayout(new GridBagLayout());

        jMetaTextField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(51, 51, 51), 2), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelMetadata.add(jMetaTextField, gridBagConstraints);

        jLabel2.setText("Last Packet");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelMetadata.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanelMain.add(jPanelMetadata, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelMain.add(jSeparatorConfiguration, gridBagConstraints);

        // The card names "record" and "play" given below must match the ones setPlaymode passes to
        // CardLayout.show.
        jPanelControl.setLayout(new CardLayout());

        jPanelControlRecord.setLayout(new BoxLayout(jPanelControlRecord, BoxLayout.LINE_AXIS));

        jPanelRecord.setBorder(BorderFactory.createTitledBorder("Recorder"));
        jPanelRecord.setMaximumSize(new Dimension(Integer.MAX_VALUE, 53));
        jPanelRecord.setMinimumSize(new Dimension(237, 53));
        jPanelRecord.setPreferredSize(new Dimension(237, 53));
        jPanelRecord.setLayout(new BoxLayout(jPanelRecord, BoxLayout.LINE_AXIS));

        fileSelector.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        fileSelector.setPathHistoryType("udpmetadata");
        fileSelector.setPreferredSize(new Dimension(100, 22));
        jPanelRecord.add(fileSelector);

        jLabelSeparator.setText("     ");
        jPanelRecord.add(jLabelSeparator);

        jButtonRecordPause.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/media-record.png")));
        jButtonRecordPause.setMaximumSize(new Dimension(22, 22));
        jButtonRecordPause.setMinimumSize(new Dimension(22, 22));
        jButtonRecordPause.setPreferredSize(new Dimension(22, 22));
        jButtonRecordPause.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonRecordPauseActionPerformed(evt);
            }
        });
        jPanelRecord.add(jButtonRecordPause);

        jButtonStop.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/media-playback-stop.png")));
        jButtonStop.setEnabled(false);
        jButtonStop.setFocusPainted(false);
        jButtonStop.setMargin(new Insets(2, 2, 2, 2));
        jButtonStop.setMaximumSize(new Dimension(22, 22));
        jButtonStop.setMinimumSize(new Dimension(22, 22));
        jButtonStop.setPreferredSize(new Dimension(22, 22));
        jButtonStop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonStopActionPerformed(evt);
            }
        });
        jPanelRecord.add(jButtonStop);

        jPanelControlRecord.add(jPanelRecord);

        jPanelHost.setBorder(BorderFactory.createTitledBorder("Host"));
        jPanelHost.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));

        addressComboBox.setRequestFocusEnabled(true);
        addressComboBox.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                addressComboBoxPropertyChange(evt);
            }
        });
        jPanelHost.add(addressComboBox);

        jStartStopButton.setText("Start");
        jStartStopButton.setMargin(new Insets(2, 2, 2, 2));
        jStartStopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jStartStopButtonActionPerformed(evt);
            }
        });
        jPanelHost.add(jStartStopButton);

        jPanelControlRecord.add(jPanelHost);

        jPanelControl.add(jPanelControlRecord, "record");

        jPanelControlPlay.setLayout(new BoxLayout(jPanelControlPlay, BoxLayout.LINE_AXIS));

        jPanelPlay.setBorder(BorderFactory.createTitledBorder("Playback"));
        jPanelPlay.setMaximumSize(new Dimension(Integer.MAX_VALUE, 53));
        jPanelPlay.setMinimumSize(new Dimension(237, 53));
        jPanelPlay.setPreferredSize(new Dimension(237, 53));
        jPanelPlay.setLayout(new BoxLayout(jPanelPlay, BoxLayout.LINE_AXIS));

        fileSelectorPlay.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        fileSelectorPlay.setPathHistoryType("udpmetadata");
        fileSelectorPlay.setPreferredSize(new Dimension(100, 22));
        fileSelectorPlay.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fileSelectorPlayPropertyChange(evt);
            }
        });
        jPanelPlay.add(fileSelectorPlay);

        jLabelSeparatorPlay.setText("     ");
        jPanelPlay.add(jLabelSeparatorPlay);

        jButtonPlayPause.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/media-playback-start.png")));
        jButtonPlayPause.setMaximumSize(new Dimension(22, 22));
        jButtonPlayPause.setMinimumSize(new Dimension(22, 22));
        jButtonPlayPause.setPreferredSize(new Dimension(22, 22));
        jButtonPlayPause.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonPlayPauseActionPerformed(evt);
            }
        });
        jPanelPlay.add(jButtonPlayPause);

        jButtonPlayStop.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/media-playback-stop.png")));
        jButtonPlayStop.setEnabled(false);
        jButtonPlayStop.setFocusPainted(false);
        jButtonPlayStop.setMargin(new Insets(2, 2, 2, 2));
        jButtonPlayStop.setMaximumSize(new Dimension(22, 22));
        jButtonPlayStop.setMinimumSize(new Dimension(22, 22));
        jButtonPlayStop.setPreferredSize(new Dimension(22, 22));
        jButtonPlayStop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonPlayStopActionPerformed(evt);
            }
        });
        jPanelPlay.add(jButtonPlayStop);

        jPanelControlPlay.add(jPanelPlay);

        // Both control cards sit in the same cell, so only the one chosen by setPlaymode is
        // visible.
        jPanelControl.add(jPanelControlPlay, "play");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMain.add(jPanelControl, gridBagConstraints);

        add(jPanelMain, BorderLayout.CENTER);

        jPanelStatus.setMaximumSize(new Dimension(32768, 100));
        jPanelStatus.setMinimumSize(new Dimension(100, 100));
        jPanelStatus.setLayout(new GridBagLayout());

        jStatusLabel.setText(" ");
        jStatusLabel.setBorder(BorderFactory.createBevelBorder(1));
        jStatusLabel.setMaximumSize(new Dimension(7, 21));
        jStatusLabel.setMinimumSize(new Dimension(7, 21));
        jStatusLabel.setPreferredSize(new Dimension(7, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelStatus.add(jStatusLabel, gridBagConstraints);

        jPanelStatistics.setBorder(BorderFactory.createBevelBorder(1));
        jPanelStatistics.setMaximumSize(new Dimension(Short.MAX_VALUE, 21));
        jPanelStatistics.setMinimumSize(new Dimension(225, 21));
        jPanelStatistics.setPreferredSize(new Dimension(225, 21));
        jPanelStatistics.setRequestFocusEnabled(false);
        jPanelStatistics.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));

        totalLabel.setText("0 total");
        jPanelStatistics.add(totalLabel);

        validLabel.setText("0 valid");
        jPanelStatistics.add(validLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelStatus.add(jPanelStatistics, gridBagConstraints);

        jErrorResetButton.setText("Reset");
        jErrorResetButton.setMargin(new Insets(0, 2, 0, 2));
        jErrorResetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jErrorResetButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        jPanelStatus.add(jErrorResetButton, gridBagConstraints);

        add(jPanelStatus, BorderLayout.SOUTH);
    }

    /**
     * Sets both counters and their labels back to zero; it does not touch the connection or the
     * log.
     */
    private void jErrorResetButtonActionPerformed(ActionEvent evt) {
        resetTotal();
        resetValid();
    }

    private void jStartStopButtonActionPerformed(ActionEvent evt) {
        // A click only acts in STOPPED or RUNNING; in CONNECT or DISCONNECT it is ignored, so
        // repeated clicks cannot start two sessions or stop twice.
        if (connState == CONNECTION_STATE_STOPPED) {
            // Disabled until startTransmission returns, which includes the up-to-six-second
            // connect wait and the 500 ms reply wait.
            jStartStopButton.setEnabled(false);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        startTransmission();
                    } catch (SocketException ex) {
                        Logger.getLogger(UdpDebugPanel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (UnknownHostException ex) {
                        Logger.getLogger(UdpDebugPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    jStartStopButton.setEnabled(true);
                }
            });
        } // start
        else if (connState == CONNECTION_STATE_RUNNING) {
            // Switching to DISCONNECT at once blocks a second Stop click; connState only returns
            // to STOPPED when commitOrder's delayed disconnect() runs.
            connState = CONNECTION_STATE_DISCONNECT;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jStartStopButton.setEnabled(false);
                    stopTransmission();
                    jStartStopButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * The stop button ends recording for good: append is cleared, so stopMetadataLog re-enables
     * the file selector and the next Record asks before overwriting.
     */
    private void jButtonStopActionPerformed(ActionEvent evt) {
        setRecordButton(false);
        append = false;
        stopMetadataLog();
    }

    /**
     * Toggles between recording and paused. Pausing sets append so the next Record continues the
     * same file without the overwrite prompt.
     */
    private void jButtonRecordPauseActionPerformed(ActionEvent evt) {
        try {
            if (record) {
                append = true;
                setRecordButton(false);
                stopMetadataLog();
            } else {
                // If the selected file is missing, the user picks one and the open is tried again;
                // a second failure lands in the outer catch, which shows the error dialog.
                try {
                    // Try, selected
                    openMetadataLog(fileSelector.getFile(), append);
                    // out stays null when the user cancels the overwrite prompt, so the button
                    // then stays in its record state.
                    setRecordButton(out != null);
                    // Offers the file just recorded to the playback selector.
                    fileSelectorPlay.setFile(fileSelector.getFile());
                } catch (FileNotFoundException fnfe) {
                    // ask, if not
                    fileSelector.chooseFile();
                    openMetadataLog(fileSelector.getFile(), append);
                    setRecordButton(out != null);
                    fileSelector.applyPathSelection();
                }
            }
        } catch (FileNotFoundException fnfe) {
            JOptionPane.showMessageDialog(this, "No valid file selected!", "Invalid file", JOptionPane.ERROR_MESSAGE);
            setRecordButton(false);
        } catch (IOException ex) {
            Logger.getLogger(UdpDebugPanel.class.getName()).log(Level.WARNING, null, ex);
        }
    }

    /**
     * The address combo box reports whether its address is valid through a Boolean "color"
     * property, and that value drives the Start button.
     */
    private void addressComboBoxPropertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equalsIgnoreCase("color")&&
           evt.getNewValue() instanceof Boolean) {
            jStartStopButton.setEnabled((Boolean)evt.getNewValue());
        }
    }

    /**
     * One button does three things: start when idle, otherwise pause or resume depending on
     * playpaused.
     */
    private void jButtonPlayPauseActionPerformed(ActionEvent evt) {
        if (playing) {
            if (playpaused) {
                //Resume
               resumePlayback();
            } else {
                // Pause                
                pausePlayback();
            }
        } else {
            // Start
            startPlayback();
        }
    }

    private void jButtonPlayStopActionPerformed(ActionEvent evt) {
        //Stop
        stopPlayback();
    }    

    /**
     * Any property change of the playback selector refreshes the button states, because the choice
     * of file decides whether Play can be pressed.
     */
    private void fileSelectorPlayPropertyChange(PropertyChangeEvent evt) {
        updatePlayControls();
    }
    /**
     * Connects to the selected host and tells it to send UDP data to this panel.
     */
    private void startTransmission() throws SocketException, UnknownHostException {
        // A null or empty address returns before any state changes, so connState stays STOPPED and
        // the caller re-enables the button.
        host = addressComboBox.getSelectedItem();
        if (host == null || host.equals("")) return;

        // The address is added to the history only when a history was set.
        if(addressComboBox.getHistory() != null)
            addressComboBox.getHistory().addIP(host);

        /* Set GUI Status */
        addressComboBox.setEnabled(false);

        /* Local UDP endpoint announced to the host */
        String start = getLocalHostAddress(host) + ":" + PORT_NUMBER;
        // Saved before connecting so that update() calls arriving during the connect can already
        // recognise this panel's own endpoint.
        udpConnSave = start;
        connState = CONNECTION_STATE_CONNECT;
        // connect() returns CONNECT on success or when su already points at host, and DISCONNECT
        // on timeout or interrupt.
        connState = connect(host);

        if (connState == CONNECTION_STATE_DISCONNECT) {
            connState = disconnect();
            return;
        }

        // Asks the host for the current receiver; the 500 ms sleep below lets the answer arrive
        // before checkSIPOccupied reads it.
        su.sendCommand("[?" + mnemo_host + "]");

        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            System.err.println("InterruptedException while waiting for first update in startTransmission.");
        }

        // If another receiver is registered and the user answers No, the session is torn down
        // before the host parameter is touched.
        connState = checkSIPOccupied();
        if (connState == CONNECTION_STATE_DISCONNECT) {
            connState = disconnect();
            return;
        }
        // Tells the host to send to this panel's "address:port"; the value reaches su later on the
        // event thread.
        commitOrder(mnemo_host, start);

        // RUNNING is set right after the order is queued, not after the host confirms it; update()
        // reports a different receiver later on.
        connState = CONNECTION_STATE_RUNNING;
        updateComponents();

        /* Set GUI Status */
        jStartStopButton.setText("Stop");
        enableControls();
    }

    /**
     * Helper method to wait for the StateUpdate to have connected.
     * @return the resulting connection state
     */
    private int connect(String host) {
        // An existing su for the same host is reused; otherwise a new one is created, observed and
        // given its parameters before it is started.
        if (!checkHostConnected(host)) {
            su = new StateUpdate(host);
            su.addObserver(this);

            // Parameters must be registered before startStateUpdate so they are included from the
            // first update.
            addParamsToUpdate();
            su.startStateUpdate();

            // Polls every 100 ms. With integer seconds and ">", the wait ends only once 6000 ms
            // have passed: at 5999 ms, 5999/1000 = 5 is not greater than 5.
            long connTime = System.currentTimeMillis();
            while (!su.isConnected()) {
                try {
                    if(((System.currentTimeMillis()-connTime)/1000) > 5) { // timeout after 5s
                        System.err.println("TimeOut while trying to connect with StateUpdate in startTransmission");
                        return CONNECTION_STATE_DISCONNECT;
                    } // timeout
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    System.err.println("InterruptedException while trying to connect with StateUpdate in startTransmission");
                    return CONNECTION_STATE_DISCONNECT;
                }
            } // wait for connection
        } // !connectedHost
        // Reached both after a fresh connection and when su already served this host.
        return CONNECTION_STATE_CONNECT;
    } // connect()

    private int checkSIPOccupied() {
        // Reads the host parameter fetched by the query in startTransmission and classifies it as
        // none, this panel, or another receiver.
        switch (checkUDPConnection(su.getStringParam(mnemo_host))) {
            case CONNECTION_ELSE:
                int yesNo = JOptionPane.showConfirmDialog(this,
                        "This will cause another UDP Metadata Viewer (" + su.getStringParam(mnemo_host) + ") "
                        + "to loose Metadata."
                        + "\n'Yes' to continue."
                        + "\n'No' to abort.",
                        "Possible Metadata loss",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                // Only an explicit No aborts; Yes and closing the dialog both continue and take
                // over the stream.
                if (yesNo == JOptionPane.NO_OPTION) {
                    return CONNECTION_STATE_DISCONNECT;
                } else {
                    return CONNECTION_STATE_CONNECT;
                }
            // An empty, stopped or own endpoint needs no confirmation.
            case CONNECTION_SELF: return CONNECTION_STATE_CONNECT;
            default: return CONNECTION_STATE_CONNECT;
        } // switch
    } // checkSIPOccupied

    /**
     * Resets the GUI and quits the StateUpdate.
     * @return the stopped connection state
     */
    private int disconnect() {
        // GUI Updates
        addressComboBox.setEnabled(true);
        // Restores the controls for a new Start, then drops su so that the next connect() builds a
        // fresh one.
        jStartStopButton.setText("Start");
        enableControls();

        quitStateUpdate();
        return CONNECTION_STATE_STOPPED;
    } // disconnect()
    /**
     * Tells the host to stop sending by resetting the host parameter.
     */
    private void stopTransmission() {
        // The order goes out later on the event thread; commitOrder then waits 500 ms and calls
        // disconnect(). With no su the call does nothing.
        commitOrder(mnemo_host, PARAM_STOP_HOST);
    }

    /**
     * Opens the log file for recording; asks whether to overwrite or append if it already exists.
     * @param file The file where to log.
     * @param append Sets whether to append to or overwrite the log.
     */
    private void openMetadataLog(File file, boolean append) throws IOException, FileNotFoundException
    {
        // doAppend starts as the caller's wish and is only changed by the overwrite prompt.
        boolean doAppend = append;
        // A missing selection is reported as FileNotFoundException so the record handler can fall
        // back to asking for a file.
        if (file == null) throw new FileNotFoundException();

        // An existing file that cannot be written is rejected with IOException; a new file is
        // simply created.
        if (file.exists()) {
            if (!file.canWrite()) {
                throw new IOException("Can not write file!");
            }
            // When appending (resume after pause) no prompt is shown. Yes overwrites, No appends,
            // and Cancel returns with out left unchanged.
            if (!append) {
                // Example: choosing No sets doAppend to true and the stream opens at the end of
                // the file.
                int ret = JOptionPane.showConfirmDialog(this, "File already exists! Overwrite (YES)? Append (NO)?", "File exists!", JOptionPane.YES_NO_CANCEL_OPTION);
                if (ret == JOptionPane.CANCEL_OPTION) {
                    return;
                } else {
                    doAppend = (ret == JOptionPane.NO_OPTION);
                }
            }
        }
            // The file selector is locked while a log is open, and the stop button becomes
            // available to end it.
            out = new BufferedOutputStream(new FileOutputStream(file, doAppend));
            fileSelector.setEnabled(false);
            jButtonStop.setEnabled(true);
    }

    /**
     * Closes the log output, if open.
     */
    private void stopMetadataLog()
    {
        // The controls depend on whether this is a pause (append true) or a stop: a pause keeps
        // the file selector locked and stop available, a stop does the opposite.
        try {
            fileSelector.setEnabled(!append);
            jButtonStop.setEnabled(append);
            // Returns early when nothing is open, which happens when this is called after quit or
            // by a second stop.
            if (out == null) return;
            out.flush();
            out.close();
            out = null;
        } catch (IOException ex) {
        }
    }
    /**
     * toggles the record button
     */
    private void toggleRecordButton() {
        // Flips the record flag and its icon.
        setRecordButton(!record);
    }

    /**
     * Keeps the record flag and the icon in step: while recording the button shows pause,
     * otherwise the record icon.
     */
    private void setRecordButton(boolean record) {
        String path = record ? "/wellerix/icons/media-playback-pause.png" : "/wellerix/icons/media-record.png";
        this.record = record;
        jButtonRecordPause.setIcon(new ImageIcon(getClass().getResource(path)));
    }

    /**
     * Copies every mapped parameter into its control; combo boxes take the value as the selected
     * index, spinners as their value. Nothing happens without su.
     */
    private synchronized void updateComponents()
    {
        for (String mnemo : updateMap.keySet()) {
            JComponent jc = updateMap.get(mnemo);

            // Example: a parameter value of 2 selects the third entry of a mapped JComboBox.
            if (jc instanceof JComboBox && su != null) ((JComboBox) jc).setSelectedIndex(su.getIntParam(mnemo));
            if (jc instanceof JSpinner && su != null) ((JSpinner) jc).setValue(su.getIntParam(mnemo));
        }
    }

    /**
     * Compares the host parameter with our own UDP endpoint.
     * @param newVal the current host parameter value
     * @return state
     */
    private int checkUDPConnection(String newVal) {
        // newVal must not be null. An empty value or the stop value means no receiver is set.
        if(newVal.isEmpty() || newVal.trim().equals(PARAM_STOP_HOST)) {
            return CONNECTION_NONE;
        }
        // Exact string comparison with the endpoint announced in startTransmission; no trimming is
        // done here, unlike for the stop value.
        if (newVal.equals(udpConnSave)){
            return CONNECTION_SELF;
        } else {
            return CONNECTION_ELSE;
        }
    }

    /**
     * Stops the stream by setting <code>connState</code> to CONNECTION_STATE_DISCONNECT
     */
    private synchronized void applyForeignDisconnect() {
        // Only acts while RUNNING; in other states a foreign receiver is ignored.
        if (connState == CONNECTION_STATE_RUNNING) {
            connState = CONNECTION_STATE_DISCONNECT;
            jStatusLabel.setIcon(warning_Icon);
            // The current text is kept so removeForeignDisconnect can restore it once the
            // parameter no longer names another receiver.
            saveStateLabelText = jStatusLabel.getText();
            jStatusLabel.setText("Receiving no more data. New receiver: " + su.getStringParam(mnemo_host)); //NOI18N
            connState = disconnect();
        }
    }

    /**
     * Clears a foreign disconnect warning and resets the controls<br/>
     * <code>CONNECTION_SELF</code> - controls set to connected<br/>
     * <code>CONNECTION_NONE</code> - <code>connState</code> = CONNECTION_STATE_STOPPED
     */
    private void removeForeignDisconnect(int connection) {
        // The warning icon shows that a foreign-disconnect message is on display; only then is the
        // saved text restored and cleared.
        if (jStatusLabel.getIcon() != null) {
            jStatusLabel.setIcon(null);
            if (!saveStateLabelText.isEmpty()) {
                jStatusLabel.setText(saveStateLabelText);
            } else {
                jStatusLabel.setText("");
            }
            saveStateLabelText = "";
        }

        // When no receiver is set, the panel is back to STOPPED. su stays open, so a later Start
        // reuses it through checkHostConnected.
        if(connection == CONNECTION_NONE) {
            addressComboBox.setEnabled(true);
            jStartStopButton.setText("Start");
            connState = CONNECTION_STATE_STOPPED;
        }
        // When the parameter names this panel again, the controls return to the connected look;
        // connState is left as it is.
        if(connection == CONNECTION_SELF) {
            addressComboBox.setEnabled(false);
            jStartStopButton.setText("Stop");
        }

        enableControls();
    } // removeForeignDisconnect

    /**
     * Central hook for control states; every state change calls it.
     */
    private void enableControls()
    {
    }
    /**
     * Observable Observer Method for the case <code>su</code> changed.
     * @param o An observable Object.
     * @param arg An Object, specifying what changed.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Only string notices from the current su are handled; notices from an older, replaced
        // StateUpdate are ignored.
        if(o.equals(su) && arg != null && arg instanceof String) {
            String args = (String)arg;
            // A change of the host parameter decides whether a warning is removed (none or self)
            // or the session ends because another receiver took over.
            if(args.equalsIgnoreCase(mnemo_host)) switch (checkUDPConnection(su.getStringParam(mnemo_host))) {
                case CONNECTION_NONE:
                    removeForeignDisconnect(CONNECTION_NONE);
                    break;
                case CONNECTION_SELF:
                    removeForeignDisconnect(CONNECTION_SELF);
                    break;
                case CONNECTION_ELSE:
                    applyForeignDisconnect();
                default:
                    break;
            }
            // Connection-state notices do not refresh the controls; every other parameter change
            // does.
            if(args.equals("CONNECT_CHANGE")) {
                return;
            }

            updateComponents();
        } // su arg
    } // update()
     /**
     * Stops the StateUpdate <code>su</code>
     */
    private synchronized void quitStateUpdate() {
        // Quits the connection and forgets it, so checkHostConnected answers false afterwards.
        if (su != null) {
            su.quit();
            su = null;
        }
    }

    /**
     * Shuts the panel down: the stop order is queued, the log is closed, and closing the socket
     * makes the blocked receive() throw, which ends the receive loop.
     */
    public synchronized void quit() {
        done = true;
        // The stop value reaches the host only if the event thread still runs commitOrder's
        // runnable after this.
        stopTransmission();
        if (out != null) {
            try {
                out.flush();
                out.close();
                out = null;
            } catch (IOException ex) {
                System.err.println("IOException while closing output stream in quit().");
            }
        }

        // Closing here is what wakes the receive thread; setting done alone would leave it blocked
        // in receive().
        if(ds != null && (ds.isBound() || ds.isConnected())) {
            ds.close();
        }
        
        // The thread is interrupted and then dropped; it is not joined, so its finally block may
        // run after quit returns.
        if(receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;            
        }
    }

    @Override
    public HashMap<String, String> getLayoutSaveInfo() {
        // String.valueOf stores "null" when nothing is selected or no path is set.
        HashMap<String,String> h = new HashMap<String, String>();

        // Saves the selected address and the recording path; playback settings are not saved.
        h.put(SAVE_INFO_IP, String.valueOf(addressComboBox.getExtractedSelectedItem()));
        h.put(SAVE_INFO_FILESELECTOR, String.valueOf(fileSelector.getPath()));

        return h;
    }

    /**
     * Restores the address only when a non-empty one was saved. The path is loaded with "" as the
     * fallback for a missing key.
     */
    @Override
    public void applyLayoutSaveInfo(HashMap<String, String> info) {
        // IP
        if(info.containsKey(SAVE_INFO_IP)&&!info.get(SAVE_INFO_IP).isEmpty())
            addressComboBox.selectIP(info.get(SAVE_INFO_IP));
        // FileSelector
        fileSelector.setPath(MapUtils.failSafeLoad(info, SAVE_INFO_FILESELECTOR, ""));
    }

    /**
     * Updates the graph panel on decoded content.
     */
    private void updateGraph() {
        // Refreshes the graph panel that matches the decoder's interface; a decoder with neither
        // interface draws nothing.
        if(decoder instanceof FloatDataProvider) {
                  graphPanel.update();
              }
        if(decoder instanceof HistoDataProvider) {
                  histoPanel.update();
              }
    }


   /**
     * Listens for UDP Packets.
     * Gets & extracts Metadata from a UDP Packet.
     * Writes Metadata to the file selected.
     */
    public void receiveUntilError() {
        // packets counts only valid packets and drives the rate report; tStart marks the start of
        // the current block of 1000.
        int packets = 0;
        long tStart = new Date().getTime();
        try{
            // One buffer and one packet object are reused; each receive overwrites the bytes, so
            // the decoder must be done with them before the next call.
            byte[] recvbuf = new byte[PACKET_LENGTH];

            // The no-argument constructor binds to any free local port, which then becomes the
            // port announced to the host.
            ds = new DatagramSocket();
            PORT_NUMBER = ds.getLocalPort();

            // Runs on the receive thread and sets the Swing label directly.
            jStatusLabel.setText("Listening for UDP packets on port " + PORT_NUMBER);
            if (jStatusLabel.getIcon() != null) {
                jStatusLabel.setIcon(null);
            }

            // The packet wraps the buffer once; its length stays the full 256 bytes for each
            // receive.
            DatagramPacket receiveDs = new DatagramPacket(recvbuf, recvbuf.length);
            // Reset here so that a thread started again after quit would not stop at once.
            done = false;
            while (!done)
            {
                // Blocks until a datagram arrives; closing the socket makes it throw
                // SocketException, which is caught below and ends the loop quietly.
                ds.receive(receiveDs);
                incrementTotal();

                // With a null decoder packets are only counted as total; nothing is shown or
                // logged.
                if(decoder != null) {
                    decoder.decode(recvbuf);
                    if (decoder.isvalid()) {                        
                        incrementValid();
                        updateGraph();
                        
                        // The decoded text goes to the "Last Packet" field and, while recording,
                        // to the log as one line ending in CR LF.
                        String rcvStr = decoder.asString();
                        jMetaTextField.setText(rcvStr);

                        // out is read without locking, so a pause or stop on the event thread can
                        // close it between this check and the write; an IOException from the write
                        // ends the loop.
                        if(out != null) {
                            out.write(rcvStr.getBytes());
                            out.write(new byte[] {'\r', '\n'});
                        }
                        packets++;
                        // Example: if 1000 valid packets arrive in 2.5 s, pkttime is 2.5 and
                        // pktratio is 1000 / 2.5 = 400 packets per second.
                        if ((packets % 1000) == 0) {
                            long tEnd = new Date().getTime();
                            double pkttime = (tEnd - tStart) / 1000.0;
                            double pktratio = 1000 / pkttime;
                            System.err.println("Packet Ratio: " + pktratio + "pkt/sec");
                            System.err.println("Avg. Packet time: " + pkttime + "ms");
                            tStart = tEnd;
                        }
                    }
                    
                } //decode a packet
            } //while rcv
        }

        catch (java.net.SocketException se) { /* failsafe for socketclose */ }
        catch (IOException io){ System.out.println("IOException"); io.printStackTrace(System.err); }
        finally{
            // Any exit, including a closed socket, closes the log so buffered lines are flushed.
            stopMetadataLog();
            // The socket is closed here as well, unless quit already did it.
            if (ds != null && (ds.isBound() || ds.isConnected())) {
                ds.disconnect();
                ds.close();
                ds = null;
            } //close ds
        } //finally
    } // receiveLOOP

    /**
     * Helper to find the IP of the local interface that best matches the remote host.
     * @param remoteHost A String, containing the remote host's IP(v4)-address.
     * @return A String with the local interface IP that is heading to the remoteHost.
     * @throws SocketException
     * @throws UnknownHostException
     */
    private String getLocalHostAddress(String remoteHost) throws SocketException, UnknownHostException
    {
        // Name, NetInfo
        Set<Map.Entry<String, NetInfo>> entries = getBrowser().getInterfaceList().entrySet();
        // Starts below zero so that the first interface always wins at least once; with no
        // interfaces the result is null and the announced endpoint becomes "null:port".
        int bestRating = -1;
        String bestAddr = null;

        // Rates each interface by its first IPv4 address: one point if the interface is marked
        // used, plus one point per leading character shared with the remote address.
        for (Map.Entry<String,NetInfo> entry : entries) {
            int rating = 0;
            // The used flag adds only one point, so it only decides between addresses with equally
            // long common prefixes.
            if(entry.getValue().used) rating ++;
            String localHost = BettyBrowser.getFirstAddressV4(entry.getValue().netInterface).getHostAddress();

            // rate by the length of the common prefix of local and remote address
            int i = 0;
            // Counts matching characters from the start and stops at the first difference or at
            // the end of the shorter string. Example: if the first five characters match, the
            // rating is 5, or 6 for a used interface.
            while (i<localHost.length()&&i<remoteHost.length()&&localHost.charAt(i) == remoteHost.charAt(i) ) {
                    i++;
                    rating ++;
            } //while

            // Strictly greater, so among equal ratings the interface met first in the map's order
            // is kept.
            if(rating > bestRating) {
                bestAddr = localHost;
                bestRating = rating;
            }
        } //for

        // A plain string comparison, not a subnet test; the result is just the closest-looking
        // local address.
        return bestAddr;
    } // getLocalHostAddress
    /**
     * @return the browser
     */
    public BettyBrowser getBrowser() {
        // The browser and the history live in the address combo box; these accessors only pass
        // through to it.
        return addressComboBox.getBrowser();
    }
    /**
     * @param browser the browser to set
     */
    public void setBrowser(BettyBrowser browser) {
        addressComboBox.setBrowser(browser);
    }
    /**
     * @return the history
     */
    public BettyHistory getHistory() {
        return addressComboBox.getHistory();
    }
    /**
     * @param history the history to set
     */
    public void setHistory(BettyHistory history) {
        addressComboBox.setHistory(history);
    }
    public void selectIP(String ip) {
        addressComboBox.selectIP(ip);
    }
    public String getSelectedIP() {
        return addressComboBox.getExtractedSelectedItem();
    }

    /**
     * Lets the owner check whether a session is RUNNING; the other state constants are private.
     */
    public int getConnState() {
        return this.connState;
    }

    /**
     * Each counter is kept together with its label text, so the display always shows the stored
     * number.
     */
    private void resetTotal() {
        totalpackets = 0;
        totalLabel.setText("" + totalpackets + " total");
    }

    /**
     * Called from the receive thread once per datagram, before decoding.
     */
    private void incrementTotal() {
        totalpackets++;
        totalLabel.setText("" + totalpackets + " total");
    }

    private void resetValid() {
        validpackets = 0;
        validLabel.setText("" + validpackets + " valid");
    }

    private void incrementValid() {
        validpackets++;
        validLabel.setText("" + validpackets + " valid");
    }
    /**
     * @return the decoder
     */
    public UdpDebugDecoder getDecoder() {
        return decoder;
    }

    /**
     * @param decoder the decoder to set
     */
    public void setDecoder(UdpDebugDecoder decoder) {
        // The decoder is swapped first, so the next packet or playback line already uses it.
        this.decoder = decoder;
        // A decoder that implements both interfaces gets the time graph only; one with neither
        // hides the graph window.
        if(decoder instanceof FloatDataProvider) {
            graphPanel.setDataProvider((FloatDataProvider) decoder);
            showGraphWindow(GRAPH_MODE_TIME);
        } else if(decoder instanceof HistoDataProvider) {
            histoPanel.setDataProvider((HistoDataProvider) decoder);
            showGraphWindow(GRAPH_MODE_HISTO);
        } else {
            showGraphWindow(GRAPH_MODE_NONE);
        }
    }
    /**
     * Selectors for showGraphWindow: the time graph panel, the histogram panel, or no window.
     */
    private static final int GRAPH_MODE_TIME = 0;
    private static final int GRAPH_MODE_HISTO = 1;
    private static final int GRAPH_MODE_NONE = 2;
    /**
     * Puts the chosen panel into the graph window and shows or hides the window only when its
     * visibility has to change.
     */
    private void showGraphWindow(int mode) {
        boolean show = true;
        switch(mode) {
            case GRAPH_MODE_TIME: graphWindow.setContentPane(graphPanel); break;
            case GRAPH_MODE_HISTO: graphWindow.setContentPane(histoPanel); break;
            default: show = false; break;
        }
        // When the window is shown or hidden, it is moved just below this panel's top-level
        // container; any error there, for example before the panel is placed in a window, is
        // ignored and the window keeps its old place.
        if(show != graphWindow.isVisible()) {
            try {
                // Example: a container at (100, 50) that is 400 high puts the graph window at
                // (100, 450).
                Point p = getRootPane().getParent().getLocation();
                p.y += getRootPane().getParent().getHeight();
                graphWindow.setLocation(p);
            }catch(Throwable t) {}
            graphWindow.setVisible(show);
        }
        graphWindow.invalidate();
        graphWindow.validate();
        graphWindow.repaint();
    }

    /**
     * Called from the constructor, so the window and both graph panels exist before setDecoder or
     * updateGraph can run; the window is created hidden.
     */
    public final void createGraphWindow() {
        graphWindow = new JFrame("Graph");
        graphWindow.setSize(800, 600);
        graphWindow.setBounds(32, 32, 800, 600);
        // Closing the frame does nothing; only showGraphWindow hides it.
        graphWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        graphPanel = new UdpGraphPanel();
        histoPanel = new UdpHistoPanel();
    }

    /**
     * @return the mnemo_host
     */
    public String getMnemo_host() {
        return mnemo_host;
    }

    /**
     * @param mnemo_host the mnemo_host to set
     */
    public void setMnemo_host(String mnemo_host) {
        // Name of the remote parameter that holds the receiver endpoint. It must be set before
        // Start, because commitOrder, addParamsToUpdate and update() compare against it.
        this.mnemo_host = mnemo_host;
    }
    /**
     * Stops transmission, playback and recording
     */
    public void stop()
    {
        // Queues the stop order, ends any playback and closes the log; unlike quit, the receive
        // thread keeps listening.
        stopTransmission();
        stopPlayback();
        stopMetadataLog();
    }

    /**
     * The play/pause button switches between these two icons; record and stop icons are held here
     * as well.
     */
    private static final ImageIcon playIcon= Cicon.MediaPlay.getIcon();
    private static final ImageIcon pauseIcon= Cicon.MediaPause.getIcon();
    private static final ImageIcon recordIcon = Cicon.MediaRecord.getIcon();
    private static final ImageIcon stopIcon = Cicon.MediaStop.getIcon();
    /**
     * playmode chooses the visible card; playing is true between startPlayback and stopPlayback;
     * playpaused makes PlayTask skip its ticks.
     */
    private boolean playmode = false;
    private boolean playing = false;
    private boolean playpaused = false;

    /**
     * @return the playmode
     */
    public boolean isPlaymode() {
        return playmode;
    }

    /**
     * @param playmode the playmode to set
     */
    public final void setPlaymode(boolean playmode) {
        // Repeated calls with the same value change nothing.
        if(this.playmode == playmode)
            return;

        // disable playmode, if decoder does not support fromString
        if(!decoder.isFromStringSupported())
            return;

        // Only reached when the decoder can rebuild packets from logged lines; otherwise the panel
        // stays in its current mode.
        this.playmode = playmode;
        // stop any action
        if(playmode) {
            stopTransmission();
            stopMetadataLog();
        } // start in playmode
        else {
            stopPlayback();
        }
        // switch panels
        CardLayout cl = (CardLayout)(jPanelControl.getLayout());
        // Shows the card whose name was given in initComponents, then refreshes the play buttons
        // for the new mode.
        cl.show(jPanelControl, playmode ? "play" :"record");
        updatePlayControls();
    }
    /**
     * The reader of the file being played and the timer that drives PlayTask; both exist only
     * while playing and are cleared by stopPlayback.
     */
    private BufferedReader playStream;
    private Timer playTimer;

    /**
     * Locks the panel so the flags cannot change under a running PlayTask; a second start while
     * playing does nothing.
     */
    private void startPlayback() {
        synchronized(this) {
            if(playing) {
                return;
            }
            try {
                File file = fileSelectorPlay.getFile();
                // A missing or unreadable file returns without changing any state, and so do the
                // two exceptions below.
                if(file == null || !file.exists() || !file.canRead()) {
                    return;
                }

                // Lines are read as UTF-8.
                playStream = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                playTimer = new Timer("UDP Playback");
                // Runs PlayTask at once and then every 30 ms, so playback feeds at most about 33
                // lines per second.
                playTimer.schedule(new PlayTask(), 0, 30);
                playing = true;
                playpaused = false;
                updatePlayControls();
            } catch (FileNotFoundException ex) {
            } catch (UnsupportedEncodingException ex) {
            }
        }
    } // startPlayback

    /**
     * Also called by PlayTask on the timer thread at the end of the file; the lock is re-entrant
     * and Timer.cancel may be called from within its own task.
     */
    private void stopPlayback() {
        synchronized(this) {
            if(!playing) {
                return;
            }
            playing = false;
            playpaused = false;
            try {
                // The stream is closed before the timer is cancelled; PlayTask checks playing
                // under the same lock, so it does not read the closed stream.
                playStream.close();
            } catch (IOException ex) {
                Logger.getLogger(UdpDebugPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            playStream = null;
            // cancel stops further runs and purge drops the cancelled task; the Timer is not
            // reused, a new one is made per start.
            playTimer.cancel();
            playTimer.purge();
            playTimer = null;
            updatePlayControls();
        } // synch
    } // stopPlayback

    /**
     * Pause and resume only flip playpaused; the reader keeps its position, so resume continues
     * with the next line.
     */
    private void pausePlayback() {
        synchronized(this) {
            playpaused = true;
            updatePlayControls();
        }
    }
    private void resumePlayback() {
        synchronized(this) {
             playpaused = false;
             updatePlayControls();
        }
    }
    /**
     * Play/pause is enabled in play mode while playing, or when a file is selected to start; stop
     * only while playing. The file selector is locked during playback.
     */
    private void updatePlayControls() {
        boolean hasFile = fileSelectorPlay.getFile() != null;

        fileSelectorPlay.setEnabled(!playing);
        jButtonPlayPause.setIcon(playpaused ? pauseIcon : playIcon);
        // Example: in play mode with a file selected and nothing playing, Play is enabled and Stop
        // is not.
        jButtonPlayPause.setEnabled(playmode && (playing || hasFile));
        jButtonPlayStop.setEnabled(playmode && playing);
    }

    /**
     * One tick reads one line from the playback file and passes it through the decoder, as if it
     * had arrived as a packet.
     */
    private class PlayTask extends TimerTask {
        @Override
        public void run() {
            String line;
            // Takes the panel's lock so stop, pause and mode changes cannot close or replace the
            // stream during a read.
            synchronized(UdpDebugPanel.this) {
                if(playing && !playpaused && playStream != null) {
                    try {
                    // When the reader reports nothing ready, playback ends; for a file this
                    // happens once all lines have been read.
                    if(playStream.ready()) {
                        line = playStream.readLine();
                        // fromString rebuilds the decoder state from a logged line; only valid
                        // results update the graph and the "Last Packet" field.
                        decoder.fromString(line);
                        if(decoder.isvalid()) {
                            updateGraph();
                            jMetaTextField.setText(decoder.asString());
                        }
                    } else {
                        // Stops from inside the task; the re-entrant lock lets stopPlayback run
                        // here.
                        stopPlayback();
                    }
                    //Don't set valid flag
                    } catch (IOException ex) {
                        Logger.getLogger(UdpDebugPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    } // PlayTask

    // <editor-fold defaultstate="collapsed" desc="Variables declaration - do not modify">
    private AddressComboBox addressComboBox;
    /**
     * fileSelector picks the recording target, fileSelectorPlay the file to play back.
     */
    private FileSelector fileSelector;
    private FileSelector fileSelectorPlay;
    private JButton jButtonPlayPause;
    private JButton jButtonPlayStop;
    private JButton jButtonRecordPause;
    private JButton jButtonStop;
    private JButton jErrorResetButton;
    private JLabel jLabel2;
    private JLabel jLabelSeparator;
    private JLabel jLabelSeparatorPlay;
    private JTextField jMetaTextField;
    private JPanel jPanelControl;
    private JPanel jPanelControlPlay;
    private JPanel jPanelControlRecord;
    private JPanel jPanelHost;
    private JPanel jPanelMain;
    private JPanel jPanelMetadata;
    private JPanel jPanelPlay;
    private JPanel jPanelRecord;
    private JPanel jPanelStatistics;
    private JPanel jPanelStatus;
    private JSeparator jSeparatorConfiguration;
    private JButton jStartStopButton;
    private JLabel jStatusLabel;
    private JLabel totalLabel;
    private JLabel validLabel;
    /**
     * The separate graph frame and the two panels it can show; all three are created by
     * createGraphWindow.
     */
    private JFrame graphWindow;
    private UdpGraphPanel graphPanel;
    private UdpHistoPanel histoPanel;
    // End of variables declaration
    // </editor-fold>



}
