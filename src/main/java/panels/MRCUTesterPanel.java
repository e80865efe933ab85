/*
 * Builds a Swing control panel for a rig controller. It keeps one Mrcu model that it shares with
 * four MDRParamsPanel tabs, and it sends and receives through a PacketManager that must be
 * supplied with setPacketManager. Two TimerTasks on one Timer poll the rig: graph values every 20
 * ms and status every 50 ms. They do work only while the manager is connected, rigInitRunning is
 * false, streamActive is true and the matching toggle is selected, so handlers that open dialogs
 * clear streamActive first. After rig data has been read, updateGUI copies the Mrcu fields into
 * the widgets, and quit stops the timer for good.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;

import helpers.GetRigDataThread;
import helpers.LensParameterSettings;
import helpers.Mrcu;
import helpers.MrcuSettings;
import helpers.SendParamsThread;
import helpers.ThreadDone;

import info.monitorenter.gui.chart.IRangePolicy;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.util.Range;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class MRCUTesterPanel extends javax.swing.JPanel {
    /**
     * Null until setPacketManager is called. Every hardware action and both timer tasks check it
     * for null and for isConnected before using it.
     */
    private PacketManager packetManager;

    //file chooser for loading and saving parameters from and to file
    private JFileChooser jfc;


    //labels of the values shown in the graph
    private static final String[] GRAPH_VALUE_POS_INPUTS = {"posA", "posB", "posC", "posD", "TGT_A", "TGT_B", "TGT_C", "TGT_D"};
    /**
     * The four label arrays line up with graphValueTraces by index. Indexes 0 to 3 name the first
     * value of motors A to D and indexes 4 to 7 name the second value of the same motors, which
     * getGraphValTask reads as motor[i1 - 4].
     */
    private static final String[] GRAPH_VALUE_TRQ_INPUTS = {"torque_A", "torque_B", "torque_C", "torque_D", "LIMIT_A", "LIMIT_B", "LIMIT_C", "LIMIT_D"};
    private static final String[] GRAPH_VALUE_PWM_INPUTS = {"pwm_A", "pwm_B", "pwm_C", "pwm_D", "LIMIT_A", "LIMIT_B", "LIMIT_C", "LIMIT_D"};
    private static final String[] GRAPH_VALUE_DIF_INPUTS = {"diffA", "diffB", "diffC", "diffD", "veloA", "veloB", "veloC", "veloD"};
    /**
     * Trace2DLtd keeps only the newest 200 points. With one point per 20 ms graph tick, that is
     * about 4 seconds of history (200 x 20 ms = 4000 ms).
     */
    private static final int defaultTraceLength = 200; //number of data points displayed in list
    /**
     * Holds eight traces, one for each label index, created once in initChart and renamed on every
     * sample.
     */
    private ITrace2D graphValueTraces[] = new ITrace2D[GRAPH_VALUE_POS_INPUTS.length];

    //counter for graphValue Traces
    private int graphValueIteration = 0;
    //maximum values of graphValue traces
    private int maxVal[] = new int[GRAPH_VALUE_POS_INPUTS.length];
    //value shown in graph
    private int graphValueToShow;
    /**
     * Codes for graphValueToShow. graphSelectComboBoxActionPerformed maps combo index 0 to 3 onto
     * codes 1 to 4, and both switches in getGraphValTask branch on them.
     */
    private static final int GRAPH_VALUE_POSITION = 1;
    private static final int GRAPH_VALUE_TORQUE = 2;
    private static final int GRAPH_VALUE_PWM = 3;
    private static final int GRAPH_VALUE_DIFFERENCE = 4;

    //graph scaling constants
    private static final int GRAPH_MAX_DIFFERENCE = 2000;
    private static final int GRAPH_MAX_VELOCITY = 100;  //basic velocity x ticks
    private static final int GRAPH_VELOCITY_SCALER = 20; //scaling velocity to fit graph. 

    /**
     * Public so that other code can raise it. Both timer tasks skip all work while it is true.
     * This class only ever sets it to false.
     */
    public boolean rigInitRunning = false;

    //stream on/off
    private boolean streamActive;

    // the actual rig object
    private Mrcu mrcu;

    //major, minor and micro version of this programm
    public static final int MRCU_TESTER_VERSION_MAJOR = 2;
    public static final int MRCU_TESTER_VERSION_MINOR = 7;
    public static final int MRCU_TESTER_VERSION_MICRO = 11;

    //holds the errors that have appeared but have been ignored
    private int mrcuErrorIgnoreMask;

    //references to the open windows
    private LensStiffnessLevelPanel lensStiffnessPanel;     //lens level panel
    /**
     * Each frame/panel pair is null while its window is closed. The windowClosing listeners set
     * them back to null.
     */
    private JFrame lensStiffnessFrame;
    private LensParameterAutoConfigPanel lensConfigPanel;     //lens config panel
    private JFrame lensConfigFrame;

    //flag for thread done
    private ThreadDone getRigDataDone;

    /**
     * java.util.Timer runs both tasks one after another on this one named background thread, so a
     * slow task delays the other. The thread is not a daemon and stays alive until quit cancels
     * it.
     */
    Timer timer = new Timer("MRCU Update");

    /**
     * Creates new form MRCUTesterPanel
     */
    public MRCUTesterPanel() {
        // Must run before initChart, which styles the logChart created here.
        initComponents();

        initChart();

        mrcuErrorIgnoreMask = 0;
        // Created only after the widgets exist, because the tab panels and mrcu swap references in
        // the next steps.
        mrcu = new Mrcu();
        // Starts disabled. loadFileButtonActionPerformed starts a SendParamsThread only while the
        // bar is disabled.
        progressBar.setEnabled(false);
        //copy panel and parent panel references to MDRs
        mdr1Panel.setRigObject(mrcu, 0);
        mdr2Panel.setRigObject(mrcu, 1);
        mdr3Panel.setRigObject(mrcu, 2);
        mdr4Panel.setRigObject(mrcu, 3);

        //copy all references of labels & textfields to mrcu
        mrcu.addLabels(deviceTypeLabel, deviceVersionLabel, fwVersionLabel);
        mrcu.addTextFields(logicNameText, serialNumberTextField);


        // The four MDR tabs stay locked until updateGUI enables them after rig data has arrived.
        for (int x = 0; x < 4; x++) {
            mdrTabPanel.setEnabledAt(x, false);
        }
        rigInitRunning = false;

        // True on its own does not stream. The graph and status toggles must also be selected.
        streamActive = true;

        //set up update position tasks
        getStatusTask updateStatusTask = new getStatusTask();
        // The graph task starts at once and repeats every 20 ms. The status task starts 10 ms
        // later and repeats every 50 ms. Both share the timer thread.
        getGraphValTask updatePostionTask = new getGraphValTask();
        timer.schedule(updatePostionTask, 0, 20);
        timer.schedule(updateStatusTask, 10, 50);

        // isDone starts true so that the first "get rig data" click can start a GetRigDataThread.
        // The handler clears it before each start.
        getRigDataDone = new ThreadDone();
        getRigDataDone.isDone = true;

        //reset the maximum values
        for (int i = 0; i < GRAPH_VALUE_POS_INPUTS.length; i++) {
            maxVal[i] = 0;
        }
        // Matches combo index 0, "actualPosition", the initial selection.
        graphValueToShow = GRAPH_VALUE_POSITION;
    }

    /**
     * to prepare the MRCUTesterPanel for closing it must be stopped
     */
    public void quit() {
        // Takes effect at the next check inside a task. A run that has already passed its check
        // finishes.
        streamActive = false;

        if (null != timer) {
            // cancel stops all future runs, and purge drops the cancelled tasks. Setting the field
            // to null makes a second quit call skip this block. No code here creates a new Timer,
            // so streaming cannot restart after quit.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public PacketManager getPacketManager() {
        return packetManager;
    }

    /**
     * Fires on every connection state change of the current PacketManager and re-evaluates which
     * controls may be used.
     */
    private PropertyChangeListener connListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            enableButtons();
        }
    };

    /**
     * Detaches the listener from the old manager before the field changes. Otherwise the old
     * manager would keep calling enableButtons. Then it hands the new manager to mrcu and the four
     * tabs, attaches the listener and refreshes the buttons at once. A null argument is accepted:
     * adding and removing the listener are skipped, and all connection-bound controls become
     * disabled.
     */
    public void setPacketManager(PacketManager packetManager) {
        removeConnListener();
        this.packetManager = packetManager;
        mrcu.setPacketManager(packetManager);
        mdr1Panel.setPacketManager(packetManager);
        mdr2Panel.setPacketManager(packetManager);
        mdr3Panel.setPacketManager(packetManager);
        mdr4Panel.setPacketManager(packetManager);
        addConnListener();
        enableButtons();
    }

    private void removeConnListener() {
        if (null != packetManager) {
            packetManager.removeConnectionStatePropertyChangeListener(connListener);
        }
    }

    private void addConnListener() {
        if (null != packetManager) {
            packetManager.addConnectionStatePropertyChangeListener(connListener);
        }
    }

    private void enableButtons() {
        // True only when a manager is set and reports a connection. The same flag drives every
        // control below.
        boolean enabled = (null != packetManager) && packetManager.isConnected();

        ///////////////////UPPER PANEL/////////////////////
        initRigButton.setEnabled(enabled);
        logicNameText.setEnabled(enabled);
        setNameBtn.setEnabled(enabled);

        ////////////////LEFT MID PANEL///////////////////////
        globalBootButton.setEnabled(enabled);
        bootSlowCheckBox.setEnabled(enabled);
        bootSeperateCheckBox.setEnabled(enabled);
        bootAutoCheckBox.setEnabled(enabled);
        useRefSwitchCheckBox.setEnabled(enabled);
        saveFileButton.setEnabled(enabled);
        loadFileButton.setEnabled(enabled);
        mrcuParamStoreButton.setEnabled(enabled);
        restoreButton.setEnabled(enabled);

        ///////////////RIGHTMID PANEL/////////////////////////
        lensAutoConfigButton.setEnabled(enabled);

        //////////////LOWER CHART PANEL/////////////////////
        streamGraphVal.setEnabled(enabled);
        streamStatusVal.setEnabled(enabled);
        listenCheckBox.setEnabled(enabled);

        /////////////////OTHER//////////////////////
        resolveButton.setEnabled(false);
        graphSelectComboBox.setEnabled(enabled);
        lensConfigComboBox.setEnabled(enabled);

        // Runs after the generic enabling, so the three lens buttons end up following only the
        // active lens configuration. This overwrites the connection-based setting made above for
        // lensAutoConfigButton.
        enableLensParamButtons(mrcu.activeLensParamConfig);
    }

    /**
     * to pause the MRCUTesterPanel to avoid MDR_BUZY messages while reading or
     * writing to the hardware
     */
    public void pause() {
        // Only clears the flag that both timer tasks check. A task already inside its run body
        // completes its current pass.
        streamActive = false;
    }

    /**
     * to pause the MRCUTesterPanel to continue after read/writing to hardware
     */
    public void resume() {
        // Polling resumes at the next timer tick, provided the connection and toggle conditions
        // still hold.
        streamActive = true;

    }


    //colors for the graph
    private static final Color[] traceColors = {new Color(0x88C6FF), new Color(0xFFFFFF), new Color(0x56FFEB), new Color(0xFFF314), new Color(0xFF70F7), new Color(0xFF0000), new Color(0xB2FFC5),
            new Color(0xF3C2FF), new Color(0xC1BBA4), new Color(0x3071D5), new Color(0xC20084), new Color(0xFF6A00), new Color(0x007F46), new Color(0xC49256), new Color(0x00FF00), new Color(0xFFF3A3),
            new Color(0xFFAA8E), new Color(0x4C9999), new Color(0xB2E1FF)};

    /**
     * initialize the chart of the graph tab of this panel
     */
    private void initChart() {
        //set up the chart
        IRangePolicy yRangePolicy = new RangePolicyFixedViewport(new Range(-1000, 65535));
        // The initial y range of -1000 to 65535 holds until the first combo selection replaces it
        // with a range that starts at 0.
        logChart.setOpaque(true);
        logChart.setGridColor(Color.GRAY);
        logChart.setBackground(Color.BLACK);
        logChart.setForeground(Color.WHITE);
        logChart.getAxisX().setPaintScale(true);
        logChart.getAxisX().setPaintGrid(true);
        logChart.getAxisY().setPaintScale(true);
        logChart.getAxisY().setPaintGrid(true);
        logChart.getAxisY().getAxisTitle().setTitle("");
        logChart.getAxisX().getAxisTitle().setTitle("");
        logChart.getAxisY().setRangePolicy(yRangePolicy);
        // This later call overrides the setPaintScale(true) above, so the y axis draws its grid
        // but no scale.
        logChart.getAxisY().setPaintScale(false);
        logChart.setPaintLabels(true);



        //initialize the graphValueTraces
        for (int i = 0; i < GRAPH_VALUE_POS_INPUTS.length; i++) {
            // Eight traces take the first eight of the nineteen traceColors. Their names end in ":
            // ?" until the first sample replaces them with live values.
            ITrace2D trace = new Trace2DLtd(defaultTraceLength);
            trace.setColor(traceColors[i]);
            trace.setName(GRAPH_VALUE_POS_INPUTS[i] + ": ?");
            graphValueTraces[i] = trace;
            logChart.addTrace(trace);
        }
    }

    /**
     * NOTICE: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainScroll = new javax.swing.JScrollPane();
        mainPanel = new javax.swing.JPanel();
        upPanel = new javax.swing.JPanel();
        mdrTabPanel = new javax.swing.JTabbedPane();
        mdr1Panel = new MDRParamsPanel();
        mdr2Panel = new MDRParamsPanel();
        mdr3Panel = new MDRParamsPanel();
        mdr4Panel = new MDRParamsPanel();
        progressBar = new javax.swing.JProgressBar();
        upperPanel = new javax.swing.JPanel();
        generalInfoPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        serialNumberTextField = new javax.swing.JTextField();
        serialNumberSetButton = new javax.swing.JButton();
        deviceTypeLabel = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        deviceVersionLabel = new javax.swing.JLabel();
        fwVersionLabel = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        eepromLabel = new javax.swing.JLabel();
        logicNameText = new javax.swing.JTextField();
        setNameBtn = new javax.swing.JButton();
        initRigButton = new javax.swing.JButton();
        statusInfoPanel = new javax.swing.JPanel();
        statusLabel = new javax.swing.JLabel();
        errorLabel = new javax.swing.JLabel();
        warningsLabel = new javax.swing.JLabel();
        locationLabel = new javax.swing.JLabel();
        statusTextLabel = new javax.swing.JLabel();
        errorTextLabel = new javax.swing.JLabel();
        warningsTextLabel = new javax.swing.JLabel();
        locationTextLabel = new javax.swing.JLabel();
        resolveButton = new javax.swing.JButton();
        midPanel = new javax.swing.JPanel();
        bootFlagsAndParamsPanel = new javax.swing.JPanel();
        globalBootButton = new javax.swing.JButton();
        bootSlowCheckBox = new javax.swing.JCheckBox();
        bootSeperateCheckBox = new javax.swing.JCheckBox();
        bootAutoCheckBox = new javax.swing.JCheckBox();
        useRefSwitchCheckBox = new javax.swing.JCheckBox();
        bootFlagsLabel = new javax.swing.JLabel();
        mrcuParamStoreButton = new javax.swing.JButton();
        saveFileButton = new javax.swing.JButton();
        restoreButton = new javax.swing.JButton();
        loadFileButton = new javax.swing.JButton();
        eraseAbsNullButton = new javax.swing.JButton();
        graphAndLensStuffPanel = new javax.swing.JPanel();
        lensConfigComboBox = new javax.swing.JComboBox<>();
        lensAutoConfigButton = new javax.swing.JButton();
        lensConfigSaveFileButton = new javax.swing.JButton();
        lensConfigLoadFileButton = new javax.swing.JButton();
        logChart = new info.monitorenter.gui.chart.Chart2D();
        graphPanel = new javax.swing.JPanel();
        graphSelectComboBox = new javax.swing.JComboBox<>();
        streamGraphVal = new javax.swing.JToggleButton();
        streamStatusVal = new javax.swing.JToggleButton();
        listenCheckBox = new javax.swing.JCheckBox();

        // Minimum and preferred size are equal, and mainScroll wraps the content, so a smaller
        // window scrolls instead of shrinking the layout.
        setMinimumSize(new java.awt.Dimension(1000, 1022));
        setPreferredSize(new java.awt.Dimension(1000, 1022));
        setLayout(new java.awt.BorderLayout());

        mainScroll.setPreferredSize(new java.awt.Dimension(900, 900));

        mainPanel.setPreferredSize(new java.awt.Dimension(900, 900));
        mainPanel.setLayout(new java.awt.BorderLayout());

        upPanel.setMinimumSize(new java.awt.Dimension(600, 811));
        upPanel.setPreferredSize(new java.awt.Dimension(900, 900));
        upPanel.setLayout(new java.awt.GridBagLayout());

        // Tab order 0 to 3 matches the mrcu.mdr indexes. Both timer tasks and updateStatusTable
        // use the selected tab index to choose the MDR.
        mdrTabPanel.addTab("mdr 1", mdr1Panel);
        mdrTabPanel.addTab("mdr 2", mdr2Panel);
        mdrTabPanel.addTab("mdr 3", mdr3Panel);
        mdrTabPanel.addTab("mdr 4", mdr4Panel);

        // upPanel stacks its children by gridy: upperPanel at 0, midPanel at 1, progressBar at 2
        // and the MDR tabs at 4.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        upPanel.add(mdrTabPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        upPanel.add(progressBar, gridBagConstraints);

        upperPanel.setLayout(new java.awt.GridBagLayout());

        generalInfoPanel.setMinimumSize(new java.awt.Dimension(370, 170));
        generalInfoPanel.setPreferredSize(new java.awt.Dimension(370, 170));

        jLabel1.setText("serial (dez):");

        serialNumberTextField.setForeground(new java.awt.Color(255, 0, 0));
        serialNumberTextField.setText("needs init");
        // The serial field and its button start disabled. enableSerialNumberEditing enables them
        // only for a firmware version that is high enough.
        serialNumberTextField.setEnabled(false);

        serialNumberSetButton.setText("set");
        serialNumberSetButton.setEnabled(false);
        serialNumberSetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                serialNumberSetButtonActionPerformed(evt);
            }
        });

        deviceTypeLabel.setForeground(new java.awt.Color(255, 0, 0));
        deviceTypeLabel.setText("needs init");

        jLabel4.setText("deviceKind:");

        jLabel5.setText("deviceModel:");

        deviceVersionLabel.setForeground(new java.awt.Color(255, 0, 0));
        deviceVersionLabel.setText("needs init");

        fwVersionLabel.setForeground(new java.awt.Color(255, 0, 0));
        fwVersionLabel.setText("needs init");

        jLabel12.setText("firmwareVersion:");

        jLabel3.setText("name:");

        jLabel2.setText("EEPROM:");

        eepromLabel.setForeground(new java.awt.Color(255, 0, 0));
        eepromLabel.setText("needs init");

        logicNameText.setForeground(new java.awt.Color(255, 0, 0));
        logicNameText.setText("needs init");
        logicNameText.setMaximumSize(new java.awt.Dimension(6, 25));
        logicNameText.setMinimumSize(new java.awt.Dimension(6, 25));

        setNameBtn.setText("set");
        setNameBtn.setToolTipText("store the name in the textfield permanently to Rig");
        setNameBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setNameBtnActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout generalInfoPanelLayout = new javax.swing.GroupLayout(generalInfoPanel);
        generalInfoPanel.setLayout(generalInfoPanelLayout);
        generalInfoPanelLayout.setHorizontalGroup(
            generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 370, Short.MAX_VALUE)
            .addGroup(generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(generalInfoPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel4)
                        .addComponent(jLabel5)
                        .addComponent(jLabel12)
                        .addComponent(jLabel1)
                        .addComponent(jLabel2)
                        .addComponent(jLabel3))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(deviceTypeLabel)
                        .addComponent(deviceVersionLabel)
                        .addComponent(fwVersionLabel)
                        .addGroup(generalInfoPanelLayout.createSequentialGroup()
                            .addComponent(logicNameText, javax.swing.GroupLayout.PREFERRED_SIZE, 175, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(setNameBtn))
                        .addGroup(generalInfoPanelLayout.createSequentialGroup()
                            .addComponent(serialNumberTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 64, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(serialNumberSetButton))
                        .addComponent(eepromLabel))
                    .addContainerGap(20, Short.MAX_VALUE)))
        );
        generalInfoPanelLayout.setVerticalGroup(
            generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 170, Short.MAX_VALUE)
            .addGroup(generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(generalInfoPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(serialNumberTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(serialNumberSetButton))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel4)
                        .addComponent(deviceTypeLabel))
                    .addGap(2, 2, 2)
                    .addGroup(generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel5)
                        .addComponent(deviceVersionLabel))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel12)
                        .addComponent(fwVersionLabel))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(logicNameText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(setNameBtn)
                        .addComponent(jLabel3))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(generalInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel2)
                        .addComponent(eepromLabel))
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        upperPanel.add(generalInfoPanel, gridBagConstraints);

        initRigButton.setText("get rig data");
        initRigButton.setToolTipText("get all configuration data from Rig. Execute this after every reboot to get actual data");
        initRigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                initRigButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        upperPanel.add(initRigButton, gridBagConstraints);

        statusInfoPanel.setLayout(new java.awt.GridBagLayout());

        statusLabel.setText("status:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        statusInfoPanel.add(statusLabel, gridBagConstraints);

        errorLabel.setText("errors:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        statusInfoPanel.add(errorLabel, gridBagConstraints);

        warningsLabel.setText("warnings:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        statusInfoPanel.add(warningsLabel, gridBagConstraints);

        locationLabel.setText("occured on:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        statusInfoPanel.add(locationLabel, gridBagConstraints);

        statusTextLabel.setText("no value");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        statusInfoPanel.add(statusTextLabel, gridBagConstraints);

        errorTextLabel.setText("none");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        statusInfoPanel.add(errorTextLabel, gridBagConstraints);

        warningsTextLabel.setText("none");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        statusInfoPanel.add(warningsTextLabel, gridBagConstraints);

        locationTextLabel.setText("-");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        statusInfoPanel.add(locationTextLabel, gridBagConstraints);

        resolveButton.setText("resolve Error");
        resolveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resolveButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        statusInfoPanel.add(resolveButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        upperPanel.add(statusInfoPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        upPanel.add(upperPanel, gridBagConstraints);

        midPanel.setLayout(new java.awt.GridBagLayout());

        bootFlagsAndParamsPanel.setLayout(new java.awt.GridBagLayout());

        // Rows in this column: boot button 0, flags label 1, the four flag boxes 2 to 5, erase 6,
        // store 7, load 8, save 9, restore 10.
        globalBootButton.setText("boot all");
        globalBootButton.setToolTipText("boot all MDRs of this rig with the flags defined below.");
        globalBootButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                globalBootButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        bootFlagsAndParamsPanel.add(globalBootButton, gridBagConstraints);

        bootSlowCheckBox.setText("slow");
        bootSlowCheckBox.setToolTipText("enable booting with half speed");
        bootSlowCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bootSlowCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        bootFlagsAndParamsPanel.add(bootSlowCheckBox, gridBagConstraints);

        bootSeperateCheckBox.setText("sequential");
        bootSeperateCheckBox.setToolTipText("boot mdrs one after the other ");
        bootSeperateCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bootSeperateCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        bootFlagsAndParamsPanel.add(bootSeperateCheckBox, gridBagConstraints);

        bootAutoCheckBox.setText("auto");
        bootAutoCheckBox.setToolTipText("if this flag is stored the rig will boot automatically on reset");
        bootAutoCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bootAutoCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        bootFlagsAndParamsPanel.add(bootAutoCheckBox, gridBagConstraints);

        useRefSwitchCheckBox.setText("no ref switch");
        useRefSwitchCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useRefSwitchCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        bootFlagsAndParamsPanel.add(useRefSwitchCheckBox, gridBagConstraints);

        bootFlagsLabel.setText("boot flags:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        bootFlagsAndParamsPanel.add(bootFlagsLabel, gridBagConstraints);

        mrcuParamStoreButton.setText("store");
        mrcuParamStoreButton.setToolTipText("store the boot flags permanently in Rig");
        mrcuParamStoreButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mrcuParamStoreButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        bootFlagsAndParamsPanel.add(mrcuParamStoreButton, gridBagConstraints);

        saveFileButton.setText("save file");
        saveFileButton.setToolTipText("boot all MDRs of this rig with the flags defined below.");
        saveFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveFileButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        bootFlagsAndParamsPanel.add(saveFileButton, gridBagConstraints);

        restoreButton.setText("restore defaults");
        restoreButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        bootFlagsAndParamsPanel.add(restoreButton, gridBagConstraints);

        loadFileButton.setText("load file");
        loadFileButton.setToolTipText("boot all MDRs of this rig with the flags defined below.");
        loadFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadFileButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        bootFlagsAndParamsPanel.add(loadFileButton, gridBagConstraints);

        eraseAbsNullButton.setText("erase abs null");
        eraseAbsNullButton.setToolTipText("erase the stored null positions of absolute encoders. Only has an effect if the rig uses absolute encoders.");
        eraseAbsNullButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eraseAbsNullButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        bootFlagsAndParamsPanel.add(eraseAbsNullButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        midPanel.add(bootFlagsAndParamsPanel, gridBagConstraints);

        graphAndLensStuffPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Lens parameter settings"));
        graphAndLensStuffPanel.setLayout(new java.awt.GridBagLayout());

        // Index 0 to 6 is the value kept in mrcu.activeLensParamConfig. Index 1 enables auto
        // config, 2 enables the custom file buttons, and 3 to 6 apply static lens presets.
        lensConfigComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Unknown", "Auto config", "Custom file", "Mini zoom lens", "B4 zoom lens", "PL zoom lens", "PL prime lens" }));
        lensConfigComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lensConfigComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        graphAndLensStuffPanel.add(lensConfigComboBox, gridBagConstraints);

        lensAutoConfigButton.setText("start auto config");
        lensAutoConfigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lensAutoConfigButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        graphAndLensStuffPanel.add(lensAutoConfigButton, gridBagConstraints);

        lensConfigSaveFileButton.setText("save file");
        lensConfigSaveFileButton.setMaximumSize(new java.awt.Dimension(133, 23));
        lensConfigSaveFileButton.setMinimumSize(new java.awt.Dimension(133, 23));
        lensConfigSaveFileButton.setPreferredSize(new java.awt.Dimension(133, 23));
        lensConfigSaveFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lensConfigSaveFileButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        graphAndLensStuffPanel.add(lensConfigSaveFileButton, gridBagConstraints);

        lensConfigLoadFileButton.setText("load file");
        lensConfigLoadFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lensConfigLoadFileButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        graphAndLensStuffPanel.add(lensConfigLoadFileButton, gridBagConstraints);

        // The lens panel and graphPanel below both sit in cell (2, 0) of midPanel. The NORTHEAST
        // and SOUTHEAST anchors keep them apart, with the chart in column 1 and the boot column in
        // column 0.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        midPanel.add(graphAndLensStuffPanel, gridBagConstraints);

        logChart.setMinimumSize(new java.awt.Dimension(600, 200));
        logChart.setName("chart"); // NOI18N
        logChart.setPreferredSize(new java.awt.Dimension(1000, 400));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        midPanel.add(logChart, gridBagConstraints);

        graphPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("graph values"));
        graphPanel.setLayout(new java.awt.GridBagLayout());

        // Order must stay in step with the switch in graphSelectComboBoxActionPerformed, where
        // index 0 to 3 picks a value kind and a y range.
        graphSelectComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "actualPosition", "torqueValue", "pwm", "difference" }));
        graphSelectComboBox.setToolTipText("select the value you want to show in the graph");
        graphSelectComboBox.setMinimumSize(new java.awt.Dimension(133, 18));
        graphSelectComboBox.setPreferredSize(new java.awt.Dimension(133, 20));
        graphSelectComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                graphSelectComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        graphPanel.add(graphSelectComboBox, gridBagConstraints);

        streamGraphVal.setText("stream graph Values");
        streamGraphVal.setToolTipText("selecting this will stream the above selected data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        graphPanel.add(streamGraphVal, gridBagConstraints);

        streamStatusVal.setText("stream status values");
        streamStatusVal.setToolTipText("stream the actual status information of rig and every motor. This info will be shown in the table underneath and the status and error labels above. ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        graphPanel.add(streamStatusVal, gridBagConstraints);

        listenCheckBox.setText("listen");
        listenCheckBox.setToolTipText("selecting this and actual position will update both - actual and target position. Use this during boot or when a spc is connected to the rig for example.");
        listenCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                listenCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        graphPanel.add(listenCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        midPanel.add(graphPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        upPanel.add(midPanel, gridBagConstraints);

        mainPanel.add(upPanel, java.awt.BorderLayout.CENTER);

        mainScroll.setViewportView(mainPanel);

        add(mainScroll, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Does not send boot flags. Each flag checkbox already sends the full set when it is toggled,
     * so the boot uses whatever the rig currently holds.
     */
    private void globalBootButtonActionPerformed(ActionEvent evt) {
        //boot command for all MDRs
        mrcu.sendCommand(0, 0, 1);
    }

    private void initRigButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_initRigButtonActionPerformed

        // Refuses to start without a connected manager. A click while an earlier GetRigDataThread
        // has not yet reported done is ignored without a message.
        try {
            if ((null == packetManager) || !packetManager.isConnected()) {
                JOptionPane.showMessageDialog(this, "Please connect");
                return;
            }

            //if the thread prior to this one is done
            if (true == getRigDataDone.isDone) {
                getRigDataDone.clear();
                GetRigDataThread getRigData = new GetRigDataThread(this, mrcu, progressBar, this, getRigDataDone);
                getRigData.start();
            }
        } finally {

            // Runs as soon as start() returns or the method returns early, not when the started
            // thread finishes.
            rigInitRunning = false;

        }

    }//GEN-LAST:event_initRigButtonActionPerformed

    /**
     * Must run after mrcu holds fresh rig data. It unlocks the tabs, then refreshes every tab, the
     * boot flags, the EEPROM state, the lens combo, serial editing and the status labels from the
     * mrcu fields.
     */
    public void updateGUI() {

        mdrTabPanel.setEnabledAt(0, true);
        mdrTabPanel.setEnabledAt(1, true);
        mdrTabPanel.setEnabledAt(2, true);
        mdrTabPanel.setEnabledAt(3, true);

        //fill the information text fields
        logicNameText.setText(mrcu.deviceLogicalName.toString());

        //update mdr labels
        mdr1Panel.setMotorLabels();
        mdr2Panel.setMotorLabels();
        mdr3Panel.setMotorLabels();
        mdr4Panel.setMotorLabels();

        //set the mdr tab panels
        mdr1Panel.updateTextFields();
        mdr2Panel.updateTextFields();
        mdr3Panel.updateTextFields();
        mdr4Panel.updateTextFields();

        mdr1Panel.updateLswParamsText();
        mdr2Panel.updateLswParamsText();
        mdr3Panel.updateLswParamsText();
        mdr4Panel.updateLswParamsText();

        mdr1Panel.updateStatusTable();
        mdr2Panel.updateStatusTable();
        mdr3Panel.updateStatusTable();
        mdr4Panel.updateStatusTable();

        //mdr[]s other params for the panel labels
        mrcu.mdr[0].updateOtherParamTextField();
        mrcu.mdr[1].updateOtherParamTextField();
        mrcu.mdr[2].updateOtherParamTextField();
        mrcu.mdr[3].updateOtherParamTextField();

        //updated boot flags check box
        bootSlowCheckBox.setSelected(false);
        bootSeperateCheckBox.setSelected(false);
        bootAutoCheckBox.setSelected(false);
        useRefSwitchCheckBox.setSelected(false);
        // Bit 0 is slow, bit 1 sequential, bit 2 auto and bit 3 no ref switch, the same layout
        // sendBootFlagsParam builds. For bootFlags 0x05, bits 0 and 2 are set, so only slow and
        // auto are checked. setSelected fires no ActionEvent, so this does not resend the flags.
        if (((mrcu.bootFlags >> 0) & 0x01) == 1) {
            bootSlowCheckBox.setSelected(true);
        }
        if (((mrcu.bootFlags >> 1) & 0x01) == 1) {
            bootSeperateCheckBox.setSelected(true);
        }
        if (((mrcu.bootFlags >> 2) & 0x01) == 1) {
            bootAutoCheckBox.setSelected(true);
        }
        if (((mrcu.bootFlags >> 3) & 0x01) == 1) {
            useRefSwitchCheckBox.setSelected(true);
        }

        //eeprom availability
        if (mrcu.eepromAvailable) {
            eepromLabel.setText("available");
            eepromLabel.setForeground(Color.BLACK);
        } else {
            eepromLabel.setText("NOT AVAILABLE");
            eepromLabel.setForeground(Color.RED);
        }

        //set the dropdown combobox to the active lens parameter config
        if (mrcu.activeLensParamConfig <= 6) {
            lensConfigComboBox.setSelectedIndex(mrcu.activeLensParamConfig);
        } else { // shouldn't happen
            lensConfigComboBox.setSelectedIndex(0);
        }

        // Needs the firmware fields that the rig data read filled in.
        enableSerialNumberEditing();
        updateMrcuStatus();
        updateStatusTable();
    }

    private void enableSerialNumberEditing() {
        long fwVersion;

        // Packs major.minor.micro into one comparable number, three decimal digits per minor and
        // micro. Firmware 1.7.3 gives 1*1000000 + 7*1000 + 3 = 1007003, which passes the check
        // below. 1.7.2 gives 1007002, which keeps serial editing disabled.
        fwVersion = (mrcu.fwMajor * 1000000) + (mrcu.fwMinor * 1000) + (mrcu.fwMicro);

        if (fwVersion < 1007003) {
            serialNumberSetButton.setEnabled(false);
            serialNumberTextField.setEnabled(false);
        } else {
            serialNumberSetButton.setEnabled(true);
            serialNumberTextField.setEnabled(true);
        }
    }


    private void setNameBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_setNameBtnActionPerformed
        // Sends whatever name mrcu holds. This handler does not read logicNameText itself.
        mrcu.setDeviceLogicalName();
    }//GEN-LAST:event_setNameBtnActionPerformed

    private void graphSelectComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_graphSelectComboBoxActionPerformed

        IRangePolicy yRangePolicy = null;
        // Each case sets both the y range and the value kind that getGraphValTask requests. The
        // traces are not cleared, so up to 200 points of the previous kind stay visible until new
        // samples push them out.
        switch (graphSelectComboBox.getSelectedIndex()) {
            case 0:
                yRangePolicy = new RangePolicyFixedViewport(new Range(0, 65535));
                graphValueToShow = GRAPH_VALUE_POSITION;
                break;
            case 1:
                yRangePolicy = new RangePolicyFixedViewport(new Range(0, 3500));
                graphValueToShow = GRAPH_VALUE_TORQUE;
                break;
            case 2:
                // 0xFF is 255.
                yRangePolicy = new RangePolicyFixedViewport(new Range(0, 0xFF));
                graphValueToShow = GRAPH_VALUE_PWM;
                break;
            case 3:
                yRangePolicy = new RangePolicyFixedViewport(new Range(0, 2000));
                graphValueToShow = GRAPH_VALUE_DIFFERENCE;
                break;
            default:
                break;
        }

        logChart.getAxisY().setRangePolicy(yRangePolicy);
    }//GEN-LAST:event_graphSelectComboBoxActionPerformed

    private void bootSlowCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bootSlowCheckBoxActionPerformed
        // Sends the whole flag byte rebuilt from all four boxes, not just this one bit. The same
        // holds for the other three flag boxes.
        sendBootFlagsParam();
    }//GEN-LAST:event_bootSlowCheckBoxActionPerformed

    private void mrcuParamStoreButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mrcuParamStoreButtonActionPerformed
        mrcu.storeMrcuParams();
    }//GEN-LAST:event_mrcuParamStoreButtonActionPerformed

    private void bootSeperateCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bootSeperateCheckBoxActionPerformed
        sendBootFlagsParam();
    }//GEN-LAST:event_bootSeperateCheckBoxActionPerformed

    private void bootAutoCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bootAutoCheckBoxActionPerformed
        sendBootFlagsParam();
    }//GEN-LAST:event_bootAutoCheckBoxActionPerformed

    private void listenCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_listenCheckBoxActionPerformed
        // Listen mode goes to all four tabs at once, not only the visible one. Position control is
        // locked while listening, and getGraphValTask then also refreshes the target position of
        // the active tab.
        if (listenCheckBox.isSelected()) {
            mdr1Panel.listenMode = true;
            mdr2Panel.listenMode = true;
            mdr3Panel.listenMode = true;
            mdr4Panel.listenMode = true;
            mdr1Panel.enablePositionControl(false);
            mdr2Panel.enablePositionControl(false);
            mdr3Panel.enablePositionControl(false);
            mdr4Panel.enablePositionControl(false);
        } else { // !listenCheckBox.isSelected
            mdr1Panel.listenMode = false;
            mdr2Panel.listenMode = false;
            mdr3Panel.listenMode = false;
            mdr4Panel.listenMode = false;
            mdr1Panel.enablePositionControl(true);
            mdr2Panel.enablePositionControl(true);
            mdr3Panel.enablePositionControl(true);
            mdr4Panel.enablePositionControl(true);
        }
    }//GEN-LAST:event_listenCheckBoxActionPerformed

    private void saveFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveFileButtonActionPerformed
        // Swaps the chooser filter to .rig files. The same chooser is shared with the lens file
        // handlers.
        ensureFileChooser(RIG_PARAMS_EXTENSION);
        // Show save dialog; this method does not return until the dialog is closed
        if (true == selectFileForWrite(jfc, RIG_PARAMS_EXTENSION)) {
            // The settings object takes a snapshot of the current mrcu values, not of the widgets.
            // Unsent edits held only in text fields are not included.
            try {
                MrcuSettings s = new MrcuSettings();
                s.getFromMrcu(mrcu);
                s.save(jfc.getSelectedFile().getAbsolutePath());
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "Error loading " + jfc.getSelectedFile() + "\n" + ex.getMessage());
            }
        }
    }//GEN-LAST:event_saveFileButtonActionPerformed

    private void loadFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_loadFileButtonActionPerformed
        // Disable rig stream while dialogs are open
        streamActive = false;

        // Streaming was paused above so that polling does not run while the modal dialogs are
        // open. Every exit path shown sets it back to true.
        ensureFileChooser(RIG_PARAMS_EXTENSION);
        // Show open dialog; this method does not return until the dialog is closed
        if (true == selectFileForRead(jfc, RIG_PARAMS_EXTENSION)) {
            try {
                MrcuSettings s = new MrcuSettings();
                // Steps in order: read the file, reject it if validation fails, warn on a
                // kind/model mismatch, copy into mrcu, refresh the widgets, then offer to send.
                // Only after that offer does anything reach the rig.
                s.load(jfc.getSelectedFile().getAbsolutePath());
                if (!s.isValid()) {
                    throw new IOException("File could not be validated");
                }
                if (!s.matchesMrcu(mrcu)) {
                    // showConfirmDialog returns 0 only for Yes. No, Cancel or closing the dialog
                    // all abort before mrcu is touched.
                    if (0 != JOptionPane.showConfirmDialog(MRCUTesterPanel.this, "Kind/Model Mismatch!\nContinue anyway?")) {
                        streamActive = true;
                        return;
                    }
                }
                s.applyToMrcu(mrcu);
                updateGUI();
                int userChoice = JOptionPane.showConfirmDialog(this, "Parameters loaded locally, send to rig?", "loading parameters from file", JOptionPane.YES_NO_OPTION);

                // On Yes a send thread starts only while progressBar is disabled. Otherwise the
                // parameters stay loaded locally and unsent, without a message.
                if (userChoice == 0) {
                    if (!progressBar.isEnabled()) {
                        SendParamsThread sendParams = new SendParamsThread(this, mrcu, progressBar, 1, false);
                        sendParams.start();
                    }
                }
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "Error loading " + jfc.getSelectedFile() + "\n" + ex.getMessage());
            }
        }
        streamActive = true;
    }//GEN-LAST:event_loadFileButtonActionPerformed


    private void resolveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resolveButtonActionPerformed
        resolveError();
    }//GEN-LAST:event_resolveButtonActionPerformed

    private void lensAutoConfigButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lensAutoConfigButtonActionPerformed
        createAndShowAutoLensConfig();
    }//GEN-LAST:event_lensAutoConfigButtonActionPerformed

    private void lensConfigComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lensConfigComboBoxActionPerformed
        //only do things if selection has really changed
        int selection = lensConfigComboBox.getSelectedIndex();
        // Reacts only to a real change of selection. Reselecting the current entry skips both the
        // preset copy and the send.
        if (mrcu.activeLensParamConfig != selection) {
            mrcu.activeLensParamConfig = selection;

            //in case user selects one of the static lens settings
            //copy the static parameter settings of this lens to active lens parameter
            switch (selection) {
                // Cases 3 to 6 copy that preset into the active lens parameters in mrcu.
                // Selections 0 to 2 only record the new index locally and send nothing.
                case 3:
                    mrcu.applyStaticLensSettings(3);
                    break;
                case 4:
                    mrcu.applyStaticLensSettings(4);
                    break;
                case 5:
                    mrcu.applyStaticLensSettings(5);
                    break;
                case 6:
                    mrcu.applyStaticLensSettings(6);
                    break;
                default:
                    break;
            }

            //if one of the static lens configuration got selected
            //store the lens parameters in rig
            if (selection == 3 || selection == 4 || selection == 5 || selection == 6) {
                // The answer only sets storeEnable. For a preset selection the SendParamsThread
                // below always starts, so the parameters are sent even on No.
                int userChoice = JOptionPane.showConfirmDialog(this, "Store Parameters in Rig?", "loading parameters from file", JOptionPane.YES_NO_OPTION);

                boolean storeEnable = false;
                if (userChoice == 0) {
                    storeEnable = true;
                }
                SendParamsThread sendParams = new SendParamsThread(this, mrcu, progressBar, 4, storeEnable);
                sendParams.start();
            }

        }
        // Runs even when the selection did not change, so the buttons and widgets always match the
        // combo.
        enableLensParamButtons(selection);
        updateGUI();
    }//GEN-LAST:event_lensConfigComboBoxActionPerformed

    private void lensConfigSaveFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lensConfigSaveFileButtonActionPerformed
        // Saves from mrcu, so the lens file reflects the values the tester holds locally.
        ensureFileChooser(LENS_PARAMS_EXTENSION);
        // Show save dialog; this method does not return until the dialog is
        // closed
        if (true == selectFileForWrite(jfc, LENS_PARAMS_EXTENSION)) {
            try {
                LensParameterSettings s = new LensParameterSettings();
                s.getFromMrcu(mrcu);
                s.save(jfc.getSelectedFile().getAbsolutePath());
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "Error loading " + jfc.getSelectedFile() + "\n" + ex.getMessage());
            }
        }
    }//GEN-LAST:event_lensConfigSaveFileButtonActionPerformed

    private void lensConfigLoadFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lensConfigLoadFileButtonActionPerformed
        // Disable rig stream while dialogs are open
        streamActive = false;

        ensureFileChooser(LENS_PARAMS_EXTENSION);
        // Show open dialog; this method does not return until the dialog is
        // closed
        if (true == selectFileForRead(jfc, LENS_PARAMS_EXTENSION)) {
            try {
                // Same validate, match, apply and refresh steps as the rig file load, with a
                // lens-specific mismatch text.
                LensParameterSettings s = new LensParameterSettings();
                s.load(jfc.getSelectedFile().getAbsolutePath());
                if (!s.isValid()) {
                    throw new IOException("File could not be validated");
                }
                if (!s.matchesMrcu(mrcu)) {
                    if (0 != JOptionPane.showConfirmDialog(MRCUTesterPanel.this, "Device Type/Rig Type mismatch!\nContinue anyway?")) {
                        streamActive = true;
                        return;
                    }
                }
                s.applyToMrcu(mrcu);
                updateGUI();

                // Unlike the rig file load, the parameters are always sent here. The answer only
                // decides storeEnable, and progressBar is not checked first.
                int userChoice = JOptionPane.showConfirmDialog(this, "Store Parameters in Rig?", "loading parameters from file", JOptionPane.YES_NO_OPTION);

                boolean storeEnable = false;
                if (userChoice == 0) {
                    storeEnable = true;
                }
                SendParamsThread sendParams = new SendParamsThread(this, mrcu, progressBar, 4, storeEnable);
                sendParams.start();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "Error loading " + jfc.getSelectedFile() + "\n" + ex.getMessage());
            }
        }
        streamActive = true;
    }//GEN-LAST:event_lensConfigLoadFileButtonActionPerformed

    private void restoreButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_restoreButtonActionPerformed
        // Polling is paused for the whole reset sequence and its dialogs, and resumed at the end
        // whatever the answer.
        streamActive = false;
        String msg = "Warning!\n"
                + "This will restore the rig's default parameter\n"
                + "settings and overwrite all current settings.\n"
                + "Are you sure you want to continue?";

        int userChoice = JOptionPane.showConfirmDialog(this, msg,
                "Restore default rig settings", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (userChoice == 0) {
            //reset rig parameters
            try {
                // wait(50) needs the mrcu monitor, which is why the block is synchronized. Each
                // wait pauses for 50 ms, or less if other code notifies mrcu. It releases the
                // monitor meanwhile. With 2 controller steps plus 3 steps for each of 4 MDRs, that
                // is 14 pauses, at least about 700 ms on the calling thread.
                synchronized (mrcu) {
                    mrcu.resetMrcuParams();
                    mrcu.wait(50L);
                    mrcu.storeMrcuParams();
                    mrcu.wait(50L);
                    // reset rig parameters of MDRs
                    for (int i = 0; i < 4; i++) {
                        // Per MDR the order is parameter reset, limit-switch parameter reset, then
                        // store, so the stored values are the reset ones.
                        mrcu.mdr[i].paramReset();
                        mrcu.wait(50L);
                        mrcu.mdr[i].lswParamReset();
                        mrcu.wait(50L);
                        mrcu.mdr[i].paramStore();
                        mrcu.wait(50L);
                    }
                }
            } catch (InterruptedException ex) {
                // An interrupt skips the remaining steps. The later dialog still appears because
                // it depends only on userChoice.
                JOptionPane.showMessageDialog(this, "Interrupted error");
            }
        }

        if (userChoice == 0) {
            JOptionPane.showMessageDialog(this,
                    "Rig settings have been restored",
                    "Restore default rig settings", JOptionPane.INFORMATION_MESSAGE);
        }
        streamActive = true;
    }//GEN-LAST:event_restoreButtonActionPerformed

    private void useRefSwitchCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_useRefSwitchCheckBoxActionPerformed
        sendBootFlagsParam();
    }//GEN-LAST:event_useRefSwitchCheckBoxActionPerformed

    private void serialNumberSetButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_serialNumberSetButtonActionPerformed
        try {
            // A false result means the number or validation code in mrcu was rejected before
            // anything waited on the rig.
            if (false == mrcu.setSerialNumber()) {
                JOptionPane.showMessageDialog(MRCUTesterPanel.this,
                        "Invalid number/validation code");
            } else {
                boolean timeOut;
                int sent, received;
                // Remembers the number that was sent so that it can be compared with the one read
                // back from the rig.
                sent = mrcu.stereoPlatformSerial;

                //Wait for the confirmation by the MRCU, and time out after a moment
                timeOut = mrcu.waitForCmdSetSerialVerifyArrivedArrived(1000);
                //clear the command arrived flag -> so AutoRequest is running again
                mrcu.clearArrived();

                //read out the new serialnumber
                mrcu.getAllPageZeroParams();
                // Each wait blocks the calling thread for up to 1000 ms, so the handler can hold
                // for about two seconds. Only this second wait's result decides the timeout
                // message.
                timeOut = mrcu.waitForFirmwareVersion(1000);
                
                mrcu.clearArrived();

                // If the rig ignored the set command, the re-read leaves the old serial here, and
                // the mismatch below reports it.
                received = mrcu.stereoPlatformSerial;

                //Generate user info
                if (timeOut) {
                    JOptionPane.showMessageDialog(MRCUTesterPanel.this,
                            "timeout waiting for serial number.");
                }
                
                if (sent != received) {
                    JOptionPane.showMessageDialog(MRCUTesterPanel.this,
                            "Setting serial numbers is only possible\n"
                            + "with firmware version 1.7.3 or higher.");
                }
            }
        } catch (InterruptedException ex) {
            JOptionPane.showMessageDialog(MRCUTesterPanel.this,
                    "Interrupted exception");
        }
    }//GEN-LAST:event_serialNumberSetButtonActionPerformed

    private void eraseAbsNullButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_eraseAbsNullButtonActionPerformed
        boolean timeOut = false;
        // Three attempts of up to 200 ms each. If all of them time out, about 600 ms pass before
        // the user is asked whether to retry.
        int retriesLeft = 3, userChoice;
        String errTypeString = "timeout waiting for ";

        try {
            while (retriesLeft != 0) {
                // The response request is raised only around the send so that only the erase
                // command asks for a confirmation. The erase is sent only to mrcu.mdr[2].
                errTypeString = "timeout waiting for ";
                //request a response to the erase command
                mrcu.requestParamSetResponse = true;
                //send the command
                mrcu.mdr[2].eraseStoredNullPosition();
                //clear the corresponding response flag
                mrcu.requestParamSetResponse = false;
                //confirmation arrived? - time out 200 ms
                timeOut = mrcu.mdr[2].waitForCmdParamResetVerifyArrived(200);
                // Yes (OK_OPTION and YES_OPTION are both 0) grants three more attempts. Cancel
                // returns. No leaves retriesLeft at 0, so the loop ends without a further message.
                if (timeOut) {
                    //Handle timeout - retries left?
                    if (--retriesLeft == 0) {
                        //Adjust timeout error message to suit this function
                        errTypeString = errTypeString + "erase verification";
                        //Ask user if retry is wanted
                        userChoice = JOptionPane.showConfirmDialog(MRCUTesterPanel.this, errTypeString + ".\nRetry?",
                                "timeout", JOptionPane.YES_NO_CANCEL_OPTION);
                        //New try is wanted.
                        if (JOptionPane.OK_OPTION == userChoice) {
                            retriesLeft = 3;
                            //Aborted by the user.
                        } else if (JOptionPane.CANCEL_OPTION == userChoice) {
                            return;
                        }
                    }
                } else {
                    //Things went well. End retry loop.
                    retriesLeft = 0;
                    // A confirmed erase ends the handler without a message.
                    return;
                }

            }
        } catch (InterruptedException ex) {
            JOptionPane.showMessageDialog(MRCUTesterPanel.this,
                    "Interrupted waiting for command verification");
        }
    }//GEN-LAST:event_eraseAbsNullButtonActionPerformed

    /**
     * set buttons to enabled/disabled state according to the active lens
     * configuration
     *
     * @param conf: active lens configuration
     */
    private void enableLensParamButtons(int conf) {
        //deselect all buttons
        lensConfigLoadFileButton.setEnabled(false);
        lensConfigSaveFileButton.setEnabled(false);
        lensAutoConfigButton.setEnabled(false);

        //select available function: 1 = auto config, 2 = custom file
        if (conf == 1) {
            // Configurations 0 and 3 to 6 leave all three lens buttons disabled.
            lensAutoConfigButton.setEnabled(true);
        } else if (conf == 2) {
            lensConfigLoadFileButton.setEnabled(true);
            lensConfigSaveFileButton.setEnabled(true);
        }
    }

    public void createAndShowLensStiffnessPanel() {

        // A second call drops the references to the previous window without closing it, so that
        // window stays open. Its closing listener then clears the fields that now point to the
        // newer window.
        if (lensStiffnessFrame != null) {
            lensStiffnessFrame = null;
        }
        if (lensStiffnessPanel != null) {
            lensStiffnessPanel = null;
        }

        //Create and set up the window.
        lensStiffnessPanel = new LensStiffnessLevelPanel();

        lensStiffnessFrame = new JFrame();
        lensStiffnessFrame.setContentPane(lensStiffnessPanel);
        lensStiffnessFrame.setTitle("lens stiffness settings");
        lensStiffnessFrame.setLocationRelativeTo(MRCUTesterPanel.this);

        lensStiffnessFrame.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                lensStiffnessPanel.close();
                lensStiffnessFrame = null;
                lensStiffnessPanel = null;
            }
        });

        //Display the window.
        lensStiffnessFrame.pack();
        lensStiffnessFrame.setVisible(true);
        // The panel gets the manager only after it is shown. A null manager is passed on as it is.
        lensStiffnessPanel.setPacketManager(packetManager);
    }

    public void createAndShowAutoLensConfig() {

        // Allows only one auto config window. While it is open the button does nothing, and the
        // window is not brought to front.
        if (lensConfigFrame == null) {

            lensConfigPanel = new LensParameterAutoConfigPanel();
            lensConfigPanel.setPacketManager(packetManager);
            lensConfigFrame = new JFrame();
            lensConfigFrame.setContentPane(lensConfigPanel);
            lensConfigFrame.setVisible(true);
            lensConfigFrame.setLocationRelativeTo(MRCUTesterPanel.this);
            lensConfigFrame.pack();

            // The %02d format pads each number to two digits, so the title reads "v 01.01.00".
            lensConfigFrame.setTitle(String.format("automated lens parameter configuration v %02d.%02d.%02d",
                    1,
                    1,
                    0));

            lensConfigFrame.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosing(java.awt.event.WindowEvent e) {
                    lensConfigPanel.close();
                    // Only the frame reference is cleared. lensConfigPanel keeps the closed panel
                    // until the next open replaces it.
                    lensConfigFrame = null;
                }
            });
        }
    }

    /**
     * Both extensions are lowercase. ensureFileChooser and selectFile compare them against
     * lowercased paths, so files in any letter case match.
     */
    final String RIG_PARAMS_EXTENSION = ".rig";
    final String LENS_PARAMS_EXTENSION = ".lpf";
    // <editor-fold defaultstate="collapsed" desc="Variables">//GEN-BEGIN:variables


    private javax.swing.JCheckBox bootAutoCheckBox;
    private javax.swing.JPanel bootFlagsAndParamsPanel;
    private javax.swing.JLabel bootFlagsLabel;
    private javax.swing.JCheckBox bootSeperateCheckBox;
    private javax.swing.JCheckBox bootSlowCheckBox;
    private javax.swing.JLabel deviceTypeLabel;
    private javax.swing.JLabel deviceVersionLabel;
    private javax.swing.JLabel eepromLabel;
    private javax.swing.JButton eraseAbsNullButton;
    private javax.swing.JLabel errorLabel;
    private javax.swing.JLabel errorTextLabel;
    private javax.swing.JLabel fwVersionLabel;
    private javax.swing.JPanel generalInfoPanel;
    private javax.swing.JButton globalBootButton;
    private javax.swing.JPanel graphAndLensStuffPanel;
    private javax.swing.JPanel graphPanel;
    private javax.swing.JComboBox graphSelectComboBox;
    private javax.swing.JButton initRigButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JButton lensAutoConfigButton;
    private javax.swing.JComboBox lensConfigComboBox;
    private javax.swing.JButton lensConfigLoadFileButton;
    private javax.swing.JButton lensConfigSaveFileButton;
    private javax.swing.JCheckBox listenCheckBox;
    private javax.swing.JButton loadFileButton;
    private javax.swing.JLabel locationLabel;
    private javax.swing.JLabel locationTextLabel;
    private info.monitorenter.gui.chart.Chart2D logChart;
    private javax.swing.JTextField logicNameText;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane mainScroll;
    private panels.MDRParamsPanel mdr1Panel;
    private panels.MDRParamsPanel mdr2Panel;
    private panels.MDRParamsPanel mdr3Panel;
    private panels.MDRParamsPanel mdr4Panel;
    private javax.swing.JTabbedPane mdrTabPanel;
    private javax.swing.JPanel midPanel;
    private javax.swing.JButton mrcuParamStoreButton;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JButton resolveButton;
    private javax.swing.JButton restoreButton;
    private javax.swing.JButton saveFileButton;
    private javax.swing.JButton serialNumberSetButton;
    private javax.swing.JTextField serialNumberTextField;
    private javax.swing.JButton setNameBtn;
    private javax.swing.JPanel statusInfoPanel;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel statusTextLabel;
    private javax.swing.JToggleButton streamGraphVal;
    private javax.swing.JToggleButton streamStatusVal;
    private javax.swing.JPanel upPanel;
    private javax.swing.JPanel upperPanel;
    private javax.swing.JCheckBox useRefSwitchCheckBox;
    private javax.swing.JLabel warningsLabel;
    private javax.swing.JLabel warningsTextLabel;
    // End of variables declaration//GEN-END:variables
    private void ensureFileChooser(final String extension) {
        // The chooser is built only once and reused. Its filter is replaced on every call so
        // that it matches the requested extension.
        if (null == jfc) {
            jfc = new JFileChooser();
        }
            // Clearing first keeps filters from earlier calls from piling up. Swing puts back its
            // accept-all filter, and setFileFilter adds the new filter and makes it the selected
            // one.
            jfc.resetChoosableFileFilters();
            jfc.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    // Directories always pass so that the user can navigate into folders. Only
                    // files whose lowercased path ends in the extension are listed.
                    return f.isDirectory()
                            || (f.isFile()
                            && f.getAbsolutePath().toLowerCase().endsWith(extension));
                }

                @Override
                public String getDescription() {
                    String retString = "Rig Parameters";
                    if (extension.matches(LENS_PARAMS_EXTENSION)) {
                        retString = "Lens Parameter File";
                    } else if (extension.matches(RIG_PARAMS_EXTENSION)) {
                        retString = "Rig Parameters";
                    }
                    return retString + " (*" + extension + ")";
                }
            });
    }

    private boolean selectFileForWrite(JFileChooser jfc, String extension) {
        return selectFile(MRCUTesterPanel.this, jfc, true, extension);
    }

    private boolean selectFileForRead(JFileChooser jfc, String extension) {
        return selectFile(MRCUTesterPanel.this, jfc, false, extension);
    }

    /**
     * Returns true only when the user approved a file that can be used. Any result other than
     * APPROVE_OPTION (0), an overwrite prompt that is not answered Yes, an unwritable existing
     * file or an unreadable file to open gives false. For a save of "scene", the chooser is
     * updated to "scene.rig" before the checks, so callers read the final path from jfc.
     */
    private static boolean selectFile(Component parent, JFileChooser jfc, boolean write,
            String extension) {
        // Show dialog; this method does not return until the dialog is closed
        if (0 != (write ? jfc.showSaveDialog(parent) : jfc.showOpenDialog(parent))) {
            // Covers both Cancel and a dialog error.
            return false;
        }
        // Get the selected file
        File selection = jfc.getSelectedFile();

        if (null == selection) {
            return false;
        }
        // Only save paths get the extension appended. Like the filter, this check ignores case,
        // so "x.RIG" is kept as is.
        if (write && !selection.getPath().toLowerCase().endsWith(extension)) {
            // Writing the new name back into the chooser matters because the callers read
            // jfc.getSelectedFile(), not this local variable.
            selection = new File(selection.getPath() + extension);
            jfc.setSelectedFile(selection);
        }

        // Only existing files trigger the overwrite prompt. Answering No, Cancel or closing the
        // prompt aborts the save.
        if (write && selection.exists()
                && 0 != (JOptionPane.showConfirmDialog(parent,
                        "File exists, overwrite?\n" + selection.getName()))) {
            return false;
        }

        if (write && selection.exists() && !selection.canWrite()) {
            return false;
        }

        // canRead is false for a file that does not exist, so a typed name that is missing fails
        // here.
        if (!write && !selection.canRead()) {
            return false;
        }

        return true;
    }

    private void sendBootFlagsParam() {
        //calculate value to be send
        mrcu.bootFlags = 0x00;
        // Rebuilds the byte from all four boxes each time. Slow plus no ref switch gives 0x01 |
        // 0x08 = 0x09, and updateGUI decodes the same bit positions.
        if (bootSlowCheckBox.isSelected()) {
            mrcu.bootFlags |= 0x01;
        }
        if (bootSeperateCheckBox.isSelected()) {
            mrcu.bootFlags |= 0x02;
        }
        if (bootAutoCheckBox.isSelected()) {
            mrcu.bootFlags |= 0x04;
        }
        if (useRefSwitchCheckBox.isSelected()) {
            mrcu.bootFlags |= (0x01 << 3);
        }

        // The value is staged in paramSetValues before setParams, which takes only the ids and a
        // count.
        mrcu.paramSetValues[0] = mrcu.bootFlags;
        //send the boot flags parameter (id 27) to the rig
        mrcu.setParams(2, 27, 1);

    }

    /**
     * This method displays details on the mrcu status, errors and warnings.
     */
    private void updateMrcuStatus() {
        // Walks the 16 bits of mrcu.errors. Bits 0 to 11 are conditions, where bits 2 and 3 are
        // warnings and the others are errors named by Mrcu.mrcuErrorTypes. Bits 12 to 15 name the
        // MDR where the fault occurred. For errors 0x1001, bit 0 adds mrcuErrorTypes[0] and bit 12
        // adds "MDR 1".
        String errString = "";
        String warningString = "";
        String locString = "";
        int err = mrcu.errors;

        //collect the errors, warnings and their locations
        for (int x = 0; x < 16; x++) {
            //errors in form of a bit vector. For every error there is a label in Mrcu.mrcuErrorTypes
            if (Integer.lowestOneBit(err) == 1) {
                // lowestOneBit returns 1 only when bit 0 is set. Because err is rotated right once
                // per pass, on pass x this tests original bit x.
                if (x < 12) {
                    if (x == 2) {
                        if (!warningString.equals("")) {
                            warningString = warningString.concat(", ");
                        }
                        warningString = warningString.concat("BAD REFERENCE SWITCH POSITION");
                    } else if (x == 3) {
                        if (!warningString.equals("")) {
                            warningString = warningString.concat(", ");
                        }
                        warningString = warningString.concat("STEPS LOST");
                    } else {
                        if (!errString.equals("")) {

                            errString = errString.concat(", ");

                        }
                        errString = errString.concat(Mrcu.mrcuErrorTypes[x]);
                    }
                    if (x == 8) { //MUX/DEMUX error
                        locString = "MUX/DEMUX";
                    }
                } else {
                    if (!locString.equals("")) {
                        locString = locString.concat(", ");
                    }
                    // x runs from 12 to 15, so x - 11 gives MDR numbers 1 to 4, which match the
                    // tab titles "mdr 1" to "mdr 4".
                    locString = locString.concat("MDR " + (x - 11));
                }
            }
            // A 32-bit rotate by one per pass. After 16 passes the upper bits are never examined.
            err = Integer.rotateRight(err, 1);
        }

        // The plain status text is a fallback. Any warning replaces it with WARNING, and any error
        // replaces that with ERROR, so errors take precedence.
        statusTextLabel.setText(Mrcu.mrcuStatusTypes[mrcu.status]);
        if (warningString.equals("")) {
            warningString = "none";
        } else {
            statusTextLabel.setText("WARNING");
        }
        if (errString.equals("")) {
            errString = "none";
        } else {
            statusTextLabel.setText("ERROR");
        }

        if (locString == null) {
            locString = "-";
        }

        if (statusTextLabel.getText().equals("ERROR")) {
            statusTextLabel.setForeground(Color.red);
        } else if (statusTextLabel.getText().equals("WARNING")) {
            statusTextLabel.setForeground(Color.orange);
        } else {
            statusTextLabel.setForeground(Color.black);
        }

        errorTextLabel.setText(errString);

        if (errString.contentEquals("none")) {
            errorTextLabel.setForeground(Color.black);
            locationTextLabel.setForeground(Color.black);
        } else {
            errorTextLabel.setForeground(Color.red);
            locationTextLabel.setForeground(Color.red);
        }
        warningsTextLabel.setText(warningString);
        if (warningString.contentEquals("none")) {
            warningsTextLabel.setForeground(Color.black);
        } else {
            warningsTextLabel.setForeground(Color.orange);
        }
        locationTextLabel.setText(locString);

        //reset ignore mask for any status other than 5
        if (mrcu.status != 5) {
            // Status 5 keeps the ignore mask. Every other status clears it to 0.
            mrcuErrorIgnoreMask = 0x0000;
        }
    }

    private void resolveError() {
    }

    private void updateStatusTable() {
        MDRParamsPanel mdrPanel;
        // Every tab is an MDRParamsPanel, so the cast holds. With no selected tab the result would
        // be null.
        mdrPanel = (MDRParamsPanel) mdrTabPanel.getSelectedComponent();
        mdrPanel.updateStatusTable();
    }

    /**
     * will stream target and/or actual position from the mrcu. Depending on the
     * state of the listen mode the actual and/or target position will be shown.
     * The stream will stop while another thread holds the controller.
     */
    class getGraphValTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread every 20 ms. The request and the field reads below concern
            // only the MDR of the visible tab, and graphValueIteration becomes the x value of this
            // sample.
            if ((null != packetManager) && packetManager.isConnected() && !rigInitRunning
                    && streamActive && streamGraphVal.isSelected()) {
                int val = 0, activeMdr;
                activeMdr = mdrTabPanel.getSelectedIndex();
                graphValueIteration++;

                // Requests fresh values from the MDR. The loop below reads the motor fields right
                // away and does not wait for the answer to this request.
                switch (graphValueToShow) {
                    case GRAPH_VALUE_POSITION:
                        // In listen mode the tab's target position display is refreshed too, and a
                        // different position request is sent than in normal mode.
                        if (listenCheckBox.isSelected()) {
                            if (activeMdr == 0) {
                                mdr1Panel.updateTargetPosition();
                            } else if (activeMdr == 1) {
                                mdr2Panel.updateTargetPosition();
                            } else if (activeMdr == 2) {
                                mdr3Panel.updateTargetPosition();
                            } else if (activeMdr == 3) {
                                mdr4Panel.updateTargetPosition();
                            }
                            mrcu.mdr[activeMdr].getAllPositions2();
                        } else {
                            mrcu.mdr[activeMdr].getAllPositions();
                        }
                        break;
                    case GRAPH_VALUE_TORQUE:
                        mrcu.mdr[activeMdr].getTorqueValues();
                        break;
                    case GRAPH_VALUE_PWM:
                        mrcu.mdr[activeMdr].getPwmValues();
                        break;
                    case GRAPH_VALUE_DIFFERENCE:
                        mrcu.mdr[activeMdr].getdiffAndVeloValues();
                        break;
                    default:
                        break;
                }

                // One point per trace per tick. Indexes 0 to 3 plot each motor's first value, and
                // indexes 4 to 7 plot the second value of motor i1 - 4.
                for (int i1 = 0; i1 < GRAPH_VALUE_POS_INPUTS.length; i1++) {
                    val = 0;

                    if (i1 < 4) {
                        switch (graphValueToShow) {
                            case GRAPH_VALUE_POSITION:
                                // Plots the actual position inverted within 16 bits. A raw 1000
                                // becomes 65535 - 1000 = 64535, while target positions at indexes
                                // 4 to 7 are plotted as they are.
                                val = (int) (0xFFFF - mrcu.mdr[activeMdr].motor[i1].actualPosition16);
                                graphValueTraces[i1].setName(GRAPH_VALUE_POS_INPUTS[i1] + ": " + val);
                                break;
                            case GRAPH_VALUE_TORQUE:
                                val = mrcu.mdr[activeMdr].motor[i1].trqVal;
                                graphValueTraces[i1].setName(GRAPH_VALUE_TRQ_INPUTS[i1] + ": " + val);
                                break;
                            case GRAPH_VALUE_PWM:
                                val = mrcu.mdr[activeMdr].motor[i1].pwm;
                                graphValueTraces[i1].setName(GRAPH_VALUE_PWM_INPUTS[i1] + ": " + val);
                                break;
                            case GRAPH_VALUE_DIFFERENCE:
                                val = mrcu.mdr[activeMdr].motor[i1].trueActualDiff;
                                // Values above 0x7FFF are folded toward zero. A raw 65534 becomes
                                // 65535 - 65534 = 1, which keeps the point inside the 0 to 2000
                                // range set for this view.
                                if (val > 0x7FFF) {
                                    val = (0xFFFF - val);
                                }
                                graphValueTraces[i1].setName(GRAPH_VALUE_DIF_INPUTS[i1] + ": " + val);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (graphValueToShow) {
                            case GRAPH_VALUE_POSITION:
                                val = (int) mrcu.mdr[activeMdr].motor[i1 - 4].targetPosition16;
                                graphValueTraces[i1].setName(GRAPH_VALUE_POS_INPUTS[i1] + ": " + val);
                                break;
                            case GRAPH_VALUE_TORQUE:
                                val = mrcu.mdr[activeMdr].motor[i1 - 4].trqLimit;
                                graphValueTraces[i1].setName(GRAPH_VALUE_TRQ_INPUTS[i1] + ": " + val);
                                break;
                            case GRAPH_VALUE_PWM:
                                val = mrcu.mdr[activeMdr].motor[i1 - 4].maxPwm;
                                graphValueTraces[i1].setName(GRAPH_VALUE_PWM_INPUTS[i1] + ": " + val);
                                break;
                            case GRAPH_VALUE_DIFFERENCE:
                                val = mrcu.mdr[activeMdr].motor[i1 - 4].velocity;
                                graphValueTraces[i1].setName(GRAPH_VALUE_DIF_INPUTS[i1] + ": " + val);
                                val = val * GRAPH_VELOCITY_SCALER;
                                val = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    // The x coordinate advances by one per tick, so the 200-point window scrolls
                    // at one step every 20 ms.
                    graphValueTraces[i1].addPoint(new TracePoint2D(graphValueIteration, val));
                }
            }
        }
    }

    /**
     * will stream the status information for all motors and the controller from
     * the mrcu. The stream will stop while another thread holds the controller.
     * There is only actual status information available form the mrcu. The mdrs
     * will provide the status just when their appropriate tab is active.
     */
    class getStatusTask extends TimerTask {

        @Override
        public void run() {
            // Runs every 50 ms on the same timer thread as the graph task, under the same
            // connection, init and pause checks, gated by its own toggle.
            if ((null != packetManager) && packetManager.isConnected() && !rigInitRunning
                    && streamActive && streamStatusVal.isSelected()) {
                //get the status of the active MDR and of the controller
                mrcu.mdr[mdrTabPanel.getSelectedIndex()].getStatusAndErrors();  
                // The status of the visible MDR and of the controller are requested first. The two
                // updates below then redraw the tab table and the main status labels from the
                // values mrcu holds at that moment.
                mrcu.getStatusAndErrors();

                //update appropriate tab panel and main status and error panel
                updateStatusTable();
                updateMrcuStatus();
            }
        }
    }

}
