package wellerix.panels;

import com.j3d.filetype.logfile.LogStringList;

import info.monitorenter.gui.chart.IRangePolicy;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyMinimumViewport;
import info.monitorenter.util.Range;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;

import wellerix.basics.LogInfo;
import wellerix.basics.LoggingConfig;
import wellerix.filehandling.SipXmlLogTagConfig;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;

/**
 *
 * Panel that compounds buttons to control on/off logging and provides
 * visualization of chosen parameters. The logging process is repeated
 * within a certain interval that is configurable within a JSpinner.
 * 
 */
public class LoggingPanel extends javax.swing.JPanel {

    /**
     * The colors to use for the traces
     */
    private static final Color traceColors[] = {new Color(136, 198, 255),
        new Color(255, 255, 255),
        new Color(86, 255, 235),
        new Color(255, 243, 20),
        new Color(255, 112, 247),
        new Color(255, 0, 0),
        new Color(178, 255, 197),
        new Color(243, 194, 255),
        new Color(193, 187, 164),
        new Color(48, 113, 213),
        new Color(194, 0, 132),
        new Color(255, 106, 0),
        new Color(0, 127, 70),
        new Color(196, 146, 86),
        new Color(0, 255, 0),
        new Color(255, 243, 163),
        new Color(255, 170, 142),
        new Color(76, 153, 153),
        new Color(178, 225, 255)
    };
    /**
     * The row height in the logger panel
     */
    private static final int lineHeight = 15;
    /**
     * To save the creation time of the logging panel. Necessary to calculate
     * the time passed.
     */
    private long creationTime = 0;
    /**
     * The updater timer for fetching data from SIP console
     */
    private Timer updateTimer = new Timer("LoggingPanelTimer");
    /**
     * The timer update task
     */
    private UpdateTask updateTask;
    /**
     * The loggers (logged parameters)
     */
    private Vector<LogInfo> loggers = new Vector<LogInfo>();
    /**
     * The fixed height of the window independent from the chart and the number
     * of loggers
     */
    private static final int fixWindowHeight = 80;
    /**
     * The height of the chart in this panel
     */
    private static final int minChartHeight = 210;
    /**
     * The minimal width of the window independent from its other components
     */
    private static final int minWindowWidth = 490;
    /**
     * The labels of the chart points
     */
    private Vector<JLabel> chartValLabels = new Vector<JLabel>();
    /**
     * The state update of the SIP connection
     */
    private StateUpdate su;
    /**
     * The configuration information (parameters, save-path, etc)
     */
    private LoggingConfig logConfig;
    /**
     * The configured parameters list
     */
    private String loggersLayout = "";
    /**
     * The variable to receive the time code for writing to log file
     */
    private String timeCode = "00:00:00:00";
    /**
     * The number of the rows of the logger panel
     */
    private int loggerRows = 0;
    /**
     *	The upper frame window to be set behind the ConfigDialog
     */
    private JFrame parentForLogDialog;
    /**
     * The handle to the logfile relevant to this panel.
     */
    private LogStringList logFile = null;
    
    private boolean confPanelIsActive = false;

    /**
     * Creates new form LoggingPanel
     */
    public LoggingPanel() {
        initComponents();
        setCalculatedSize();
    }

    /**
     * Set the size of the panel after the number of traces and loggers and the
     * visibility of the chart changed
     */
    private void setCalculatedSize() {
        int height = fixWindowHeight;
        if (logChart.isVisible()) {
            height += minChartHeight;
        }
        // Each value label row adds a fixed height: with the chart visible and 3 rows the
        // preferred height is 80 + 210 + 3 * 15 = 335.
        height += loggerRows * lineHeight;
        Dimension size = new Dimension(minWindowWidth, height);
        Dimension oldsize = this.getPreferredSize();
        setPreferredSize(size);
        // Listeners receive "resizeContentPanel" so the surrounding container can adopt the new
        // preferred size.
        firePropertyChange("resizeContentPanel", oldsize, size);
    }

    /**
     * Set the common properties of this window
     *
     * @param config the configuration items to set in this panel
     * @param parent the parent frame for the log configuration dialog
     */
    public void setConfiguration(LoggingConfig config, JFrame parent) {
        parentForLogDialog = parent;
        // The variable setting
        logConfig = config;
        // Apply the values of the configuration items for the panel
        // The refreshrate
        if (logConfig.refreshrate != -1) {
            // Setting the spinner fires its change listeners, which already schedule an update
            // task before the code below runs.
            refreshSpinner.setValue(logConfig.refreshrate);
        }
        // The logfile
        if (!logConfig.stopped)
            openLogFile();

        // The absolute path of the file is registered as in use for as long as this panel owns it;
        // quit and configLayout remove it again.
        if (logConfig.saveToFile) {
            File f = new File(logConfig.logFileName);
            logConfig.logFilesInUse.add(f.getAbsolutePath());
        }

        setTitleInfo();
        // The parameters
        initChart();
        fillLoggers();
        fillChart();
        // Now enable the buttons according of the above settings
        enableButtons();
        // Start the timers
        java.util.Calendar now = new java.util.GregorianCalendar();
        // Whole seconds since the epoch; UpdateTask subtracts this from the current second to get
        // the chart x value, so a run 90.7 s later plots at x = 90.
        creationTime = now.getTimeInMillis() / 1000;
        // Sampling starts at once and then repeats at the spinner period; a panel configured as
        // stopped stays idle until Continue is pressed.
        if (logConfig.stopped == false) {
            if (updateTask != null) {
                updateTask.cancel();
                updateTimer.purge();
            }
            updateTask = new UpdateTask();
            updateTimer.schedule(updateTask, 0, getRefreshRate());
        }
    }

    //--------------------------------------------------------------------------
    //  methods for processing the log file
    //--------------------------------------------------------------------------
    private void openLogFile() {
        if (logConfig.saveToFile) {
            try {
                // XML takes precedence over the manufacturing-mode CSV format, and plain text is
                // the fallback.
                if (logConfig.logFileTypeXML) {
                    logFile = new com.j3d.filetype.logfile.LogSavingToXml(logConfig.logFileName,
                            logConfig.devicename, new SipXmlLogTagConfig());
                } else if (GlobalSettings.isManufacturingMode()) {
                    logFile = new com.j3d.filetype.logfile.LogSavingToCsv(logConfig.logFileName);                  
                } else { //(logConfig.logFileTypeXML false)                   
                    logFile = new com.j3d.filetype.logfile.LogSavingToTxt(logConfig.logFileName);
                }
                // Only the first open honours the configured append flag; afterwards the flag is
                // set to true so that stop and continue, or reconfiguration, add to the same file
                // instead of truncating it.
                logFile.open(logConfig.appendInFile);
                logConfig.appendInFile = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Called only while logging runs with a file; logFile is null if opening it failed.
     */
    void closeLogFile() {
        if (logConfig.saveToFile && logFile != null) {
            logFile.close();
            logFile = null;
        }
    }
    
    /**
     * Truncates the log file: an open file is replaced by a freshly opened, emptied one; without
     * an open file (logging stopped) the file is emptied by opening with append off and closing
     * again.
     */
    void resetLogFile() {
        if (logConfig.saveToFile) {
            if (logFile != null) {
                logFile.close();
                if (logConfig.logFileTypeXML) {
                    logFile = new com.j3d.filetype.logfile.LogSavingToXml(logConfig.logFileName,
                            logConfig.devicename, new SipXmlLogTagConfig());
                } else if (GlobalSettings.isManufacturingMode()) {
                    logFile = new com.j3d.filetype.logfile.LogSavingToCsv(logConfig.logFileName);                  
                } else { //(logConfig.logFileTypeXML false)                   
                    logFile = new com.j3d.filetype.logfile.LogSavingToTxt(logConfig.logFileName);
                }
                logFile.open(false);
            } else {
                if (logConfig.logFileTypeXML) {
                    logFile = new com.j3d.filetype.logfile.LogSavingToXml(logConfig.logFileName,
                                logConfig.devicename, new SipXmlLogTagConfig());
                    logFile.open(false);
                    logFile.close();
                    logFile = null;
                } else if (GlobalSettings.isManufacturingMode()) {
                    logFile = new com.j3d.filetype.logfile.LogSavingToCsv(logConfig.logFileName);  
                    logFile.open(false);
                    logFile.close();
                    logFile = null;
                } else { //(logConfig.logFileTypeXML == false)
                    logFile = new com.j3d.filetype.logfile.LogSavingToTxt(logConfig.logFileName);
                    logFile.open(false);
                    logFile.close();
                    logFile = null;
                }
            }
        }
    }
    //--------------------------------------------------------------------------
    //  methods for processing the chart
    //--------------------------------------------------------------------------
    public void setChartHidden(boolean hidden) {
        logChart.setVisible(!hidden);
        hideChartCheckBox.setSelected(hidden);
        setCalculatedSize();
        this.validate();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        topPanel = new javax.swing.JPanel();
        hideChartCheckBox = new javax.swing.JCheckBox();
        topFillLabel = new javax.swing.JLabel();
        closeButton = new javax.swing.JButton();
        infoPanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        timeCodeLabel = new javax.swing.JLabel();
        logChart = new info.monitorenter.gui.chart.Chart2D();
        chartValuePanel = new javax.swing.JPanel();
        bottomPanel = new javax.swing.JPanel();
        refreshSpinner = new javax.swing.JSpinner();
        refreshLabel = new javax.swing.JLabel();
        configButton = new javax.swing.JButton();
        continueStopButton = new javax.swing.JButton();
        fillLabel = new javax.swing.JLabel();
        resetBtn = new javax.swing.JButton();

        setName("logPanel"); // NOI18N
        setLayout(new java.awt.GridBagLayout());

        topPanel.setLayout(new java.awt.GridBagLayout());

        hideChartCheckBox.setText("Hide Chart");
        hideChartCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        hideChartCheckBox.setMargin(new java.awt.Insets(0, 2, 0, 2));
        hideChartCheckBox.setName("Hide Chart"); // NOI18N
        hideChartCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hideChartCheckBoxActionPerformed(evt);
            }
        });
        topPanel.add(hideChartCheckBox, new java.awt.GridBagConstraints());

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.weightx = 1.0;
        topPanel.add(topFillLabel, gridBagConstraints);

        closeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/close.png"))); // NOI18N
        closeButton.setBorder(null);
        closeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        topPanel.add(closeButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(topPanel, gridBagConstraints);

        infoPanel.setBackground(new java.awt.Color(0, 0, 0));
        infoPanel.setLayout(new java.awt.GridBagLayout());

        titleLabel.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        titleLabel.setForeground(new java.awt.Color(255, 255, 255));
        titleLabel.setText(" Info");
        titleLabel.setDoubleBuffered(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        infoPanel.add(titleLabel, gridBagConstraints);

        timeCodeLabel.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        timeCodeLabel.setForeground(new java.awt.Color(255, 255, 255));
        timeCodeLabel.setText("00:00:00:00");
        timeCodeLabel.setDoubleBuffered(true);
        timeCodeLabel.setMaximumSize(new java.awt.Dimension(65, 14));
        timeCodeLabel.setMinimumSize(new java.awt.Dimension(65, 14));
        timeCodeLabel.setPreferredSize(new java.awt.Dimension(65, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        infoPanel.add(timeCodeLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(infoPanel, gridBagConstraints);

        logChart.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        logChart.setName("chart"); // NOI18N
        logChart.setPreferredSize(new java.awt.Dimension(490, 210));
        logChart.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(logChart, gridBagConstraints);
        logChart.getAccessibleContext().setAccessibleName("chart");

        chartValuePanel.setBackground(new java.awt.Color(0, 0, 0));
        chartValuePanel.setForeground(new java.awt.Color(255, 255, 255));
        chartValuePanel.setLayout(new java.awt.GridLayout(1, 0, 4, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(chartValuePanel, gridBagConstraints);

        bottomPanel.setLayout(new java.awt.GridBagLayout());

        refreshSpinner.setModel(new javax.swing.SpinnerNumberModel(1.0d, 1.0d, 120.0d, 1.0d));
        refreshSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                refreshSpinnerStateChanged(evt);
            }
        });
        refreshSpinner.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                refreshSpinnerPropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 10, 2, 3);
        bottomPanel.add(refreshSpinner, gridBagConstraints);

        refreshLabel.setText("Refresh Period [sec]");
        refreshLabel.setName("RefreshRate"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 2, 10);
        bottomPanel.add(refreshLabel, gridBagConstraints);

        configButton.setText("Configure");
        configButton.setName("Configure"); // NOI18N
        configButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 2, 5);
        bottomPanel.add(configButton, gridBagConstraints);
        configButton.getAccessibleContext().setAccessibleName("configButton");

        continueStopButton.setText("Stop");
        continueStopButton.setToolTipText("Stops current logging");
        continueStopButton.setMaximumSize(new java.awt.Dimension(115, 23));
        continueStopButton.setMinimumSize(new java.awt.Dimension(115, 23));
        continueStopButton.setName("ContinueStopLog"); // NOI18N
        continueStopButton.setPreferredSize(new java.awt.Dimension(115, 23));
        continueStopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                continueStopButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 2, 0);
        bottomPanel.add(continueStopButton, gridBagConstraints);
        continueStopButton.getAccessibleContext().setAccessibleName("ContinueStopLog");

        fillLabel.setName("leftFillLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.ipady = 12;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 2, 0);
        bottomPanel.add(fillLabel, gridBagConstraints);
        fillLabel.getAccessibleContext().setAccessibleName("leftFillLabel");

        resetBtn.setText("Reset");
        resetBtn.setToolTipText("Overwrites current file");
        resetBtn.setEnabled(false);
        resetBtn.setName("Reset"); // NOI18N
        resetBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 20, 2, 14);
        bottomPanel.add(resetBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(bottomPanel, gridBagConstraints);

        getAccessibleContext().setAccessibleName("logPanel");
    }// </editor-fold>//GEN-END:initComponents

    private void configButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_configButtonActionPerformed
    {
        configLayout();
    }//GEN-LAST:event_configButtonActionPerformed

    private void continueStopButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_continueStopButtonActionPerformed
    {
        // Continue reopens the file in append mode and restarts sampling; Stop cancels the task
        // and closes the file, so no file handle is held while stopped.
        if (logConfig.stopped) {
            openLogFile();
            if (updateTask == null) {
                updateTask = new UpdateTask();
                updateTimer.schedule(updateTask, 0, getRefreshRate());
            }
            continueStopButton.setText("Stop");
            logConfig.stopped = false;
            setTitleInfo();
        } else {
            // Stop is reachable only while running, when updateTask has been set, so it is not
            // null here.
            updateTask.cancel();
            updateTask = null;
            // purge drops cancelled tasks from the timer queue so repeated stop and continue do
            // not build up dead entries.
            updateTimer.purge();
            closeLogFile();
            continueStopButton.setText("Continue");
            logConfig.stopped = true;
            setTitleInfo();
        }
    }//GEN-LAST:event_continueStopButtonActionPerformed

    private void refreshSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_refreshSpinnerStateChanged
    {
        // Any change of the period replaces the scheduled task, because a TimerTask's period is
        // fixed once scheduled.
        if (updateTask != null) {
            updateTask.cancel();
            updateTimer.purge();
        }
        updateTask = new UpdateTask();
        updateTimer.schedule(updateTask, 0, getRefreshRate());
    }//GEN-LAST:event_refreshSpinnerStateChanged

    private void refreshSpinnerPropertyChange(java.beans.PropertyChangeEvent evt)//GEN-FIRST:event_refreshSpinnerPropertyChange
    {
        if (updateTask != null) {
            updateTask.cancel();
            updateTimer.purge();
        }
        // Guards against a property change arriving after quit has cancelled and cleared the
        // timer.
        if (updateTimer != null) {
            updateTask = new UpdateTask();
            updateTimer.schedule(updateTask, 0, getRefreshRate());
        }
    }//GEN-LAST:event_refreshSpinnerPropertyChange

    private void hideChartCheckBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_hideChartCheckBoxActionPerformed
    {
        setChartHidden(hideChartCheckBox.isSelected());
    }//GEN-LAST:event_hideChartCheckBoxActionPerformed

    private void resetBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_resetBtnActionPerformed
    {
        // Sampling is paused while traces are cleared and the file is truncated, so no point is
        // added to the old data meanwhile.
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
            updateTimer.purge();
        }

        for (ITrace2D trace : logChart.getTraces()) {
            trace.removeAllPoints();
        }
        
        resetLogFile();
        
        setTitleInfo();
        // Sampling restarts even if logging was stopped before; each run then returns early while
        // stopped.
        updateTask = new UpdateTask();
        updateTimer.schedule(updateTask, 0, getRefreshRate());

    }//GEN-LAST:event_resetBtnActionPerformed

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_closeButtonActionPerformed
    {//GEN-HEADEREND:event_closeButtonActionPerformed
        // The container is told to remove this panel before its resources are released.
        firePropertyChange("closePanel", this, null);
        quit();
    }//GEN-LAST:event_closeButtonActionPerformed

    /**
     * Sets up the SIP console update object. This has to be done before the
     * update timer is started
     *
     * @param sup
     */
    public void setStateUpdate(StateUpdate sup) {
        su = sup;
        // The loggable parameters must be registered before the first timer run, since UpdateTask
        // reads them through su.
        su.addLoggableToParams();
        su.addLoggableToUpdate();
    }

    /**
     * Gets the refresh rate in milli seconds.
     *
     * @return the refresh rate in milli seconds
     */
    private int getRefreshRate() {
        // The spinner holds seconds as a Double in the range 1 to 120, so the result lies between
        // 1000 and 120000 ms; 2.5 s gives 2500 ms.
        return (int) (((Double) refreshSpinner.getValue()) * 1000);
    }

    /**
     * Quits the operation of this window. It means that all timers are stopped
     * and the data structures are freed that were allocated in order to hold the
     * data of this window.
     *
     */
    public void quit() {
        // First the updateTimer will be stopped if it is currently working
        if (updateTask != null) {
            updateTask.cancel();
            updateTimer.purge();
            updateTask = null;
        }
        if (updateTimer != null) {
            // After this the timer is null; setConfiguration or a restart must not be called on
            // this panel again.
            updateTimer.cancel();
            updateTimer = null;
        }

        if (logFile != null) {
            logFile.close();
            logFile = null;
        }

        // Releases the file name registered when the panel was configured.
        if (logConfig.saveToFile) {
            File f = new File(logConfig.logFileName);
            logConfig.logFilesInUse.remove(f.getAbsolutePath());
        }

        // Now destroy the chart
        if (logChart != null) {
            logChart.destroy();
            logChart = null;
        }
    }

    private void initChart() {
        // The chart to use for displaying the log values
        IRangePolicy yRangePolicy = new RangePolicyMinimumViewport(new Range(-1, 1));
        logChart.setOpaque(true);
        logChart.setGridColor(Color.GRAY);
        logChart.setBackground(Color.BLACK);
        logChart.setForeground(Color.WHITE);
        logChart.getAxisX().setPaintScale(true);
        logChart.getAxisX().setPaintGrid(true);
        logChart.getAxisY().setPaintScale(true);
        logChart.getAxisY().setPaintGrid(true);
        logChart.getAxisY().getAxisTitle().setTitle("");
        logChart.getAxisX().getAxisTitle().setTitle("time[s]");
        logChart.getAxisY().setRangePolicy(yRangePolicy);
        // The y scale is turned off after being turned on above; values are read from the value
        // labels instead.
        logChart.getAxisY().setPaintScale(false);
        logChart.setPaintLabels(false);
        logChart.setMinimumSize(new Dimension(minWindowWidth, minChartHeight));
        logChart.setPreferredSize(new Dimension(minWindowWidth, minChartHeight));
    }

    /**
     * Fills the logger parameters panel
     */
    private void fillLoggers() {
        // The old loggers
        loggersLayout = "";
        loggers.removeAllElements();
        // The logged loggers
        for (LogInfo info : logConfig.logConfigLogInfo) {
            if (info.islogged) {
                // The layout string lists each logged mnemonic followed by ";", e.g. "a;b;" for
                // two; it is saved in the project by getLogSaveInfo.
                loggersLayout = loggersLayout.concat(info.mnemo + ";");
                loggers.addElement(info);
            }
        }
    }

    /**
     * Gets the information that has to be saved in project file
     *
     * @return the information that has to be saved in project file
     */
    public HashMap<String, String> getLogSaveInfo() {
        HashMap<String, String> h = new HashMap<String, String>();
        h.put("refresh", String.valueOf(refreshSpinner.getValue()));
        h.put("loggers", loggersLayout);
        h.put("save", String.valueOf(logConfig.saveToFile));
        h.put("file", logConfig.logFileName);
        h.put("stopped", String.valueOf(logConfig.stopped));
        h.put("hidden", String.valueOf(hideChartCheckBox.isSelected()));
        return h;
    }

    /**
     * Fills the chart and its value labels
     */
    private void fillChart() {
        // Empty the old value labels and add the new ones
        chartValLabels.removeAllElements();
        chartValuePanel.removeAll();
        // Three value labels per row, rounded up: 7 loggers give 3 rows, and 0 loggers give 0
        // rows, which also feeds the panel height in setCalculatedSize.
        loggerRows = (int) Math.ceil((double) loggers.size() / 3);
        chartValuePanel.setLayout(new GridLayout(loggerRows, 3));
        int colorindex = 0;
        for (LogInfo info : loggers) {
            ITrace2D trace = info.trace;
            trace.setColor(traceColors[colorindex]);
            trace.setName(info.name);
            logChart.addTrace(trace);

            JLabel j = new JLabel(info.name);
            j.setOpaque(true);
            j.setForeground(traceColors[colorindex]);
            // 0xFF000000 is opaque black in ARGB, matching the black chart background.
            j.setBackground(new Color(0xFF000000));
            j.setFont(new Font("Dialog", 0, 11));
            chartValLabels.add(j);
            chartValuePanel.add(j);
            // Colors repeat cyclically once there are more loggers than colors, so logger 20
            // reuses the first color.
            colorindex = (colorindex + 1) % traceColors.length;
        }
        setCalculatedSize();
        this.validate();
    }

    /**
     * Accesses the log configuration
     *
     * @return reference to the log configuration
     */
    public LoggingConfig getLogConfig() {
        return logConfig;
    }

    /**
     * Shows the log configuration dialog and applies the changed configuration
     * to the chart, the value labels and the log file.
     *
     */
    private synchronized void configLayout() {
        confPanelIsActive = true;
        // The file is closed and its name released before the dialog, because the dialog may
        // change the file name, format or save flag.
        if (!logConfig.stopped) {
            closeLogFile();
        }
        if (logConfig.saveToFile) {
            File f = new File(logConfig.logFileName);
            logConfig.logFilesInUse.remove(f.getAbsolutePath());
        }
        // The configuration dialog
        LoggingConfigDialog logConfigDialog = new LoggingConfigDialog(parentForLogDialog, true);
        logConfigDialog.setConfiguration(logConfig);
        // The dialog is modal, so the lines below run only after it has been closed and logConfig
        // may have changed.
        logConfigDialog.setVisible(true);
        // For updating the log configuration of the panel    

        if (logConfig.saveToFile) {
            File f = new File(logConfig.logFileName);
            logConfig.logFilesInUse.add(f.getAbsolutePath());
        }
        notifyAll();
        // All traces are removed before fillChart adds the traces of the now logged parameters, so
        // none appears twice.
        logChart.removeAllTraces();
        fillLoggers();
        fillChart();
        if (!logConfig.stopped) {
            openLogFile();
        }
        setTitleInfo();
        enableButtons();
        logConfigDialog = null;
        setCalculatedSize();
        confPanelIsActive = false;
    }

    private void enableButtons() {
        resetBtn.setEnabled(logConfig.saveToFile);
    }

    private void setTitleInfo() {
        long logFileSize;
        String titleText;
        Color titleColor = Color.white;

        if (logConfig.stopped) {
            if (logConfig.saveToFile) {
                titleText = " " + logConfig.logFileName + " (Stopped)";
            } else {
                titleText = " Stopped";
            }
        } else {
            // While running with a file, a file that could not be opened is reported as an error;
            // the size is shown rounded up to whole kilobytes, e.g. 1500 bytes as 2KB.
            if (logConfig.saveToFile) {
                try {
                    if (logFile == null) {
                        throw new IOException("Log file not open");
                    }
                    logFileSize = logFile.getFileSize();
                    titleText = " " + logConfig.logFileName + " (" +
                            (int) Math.ceil((double) logFileSize / 1024) + "KB)";
                } catch (IOException ioe) {
                    titleText = " Error accessing " + logConfig.logFileName;
                    titleColor = Color.red;
                }
            } else {
                titleText = " No file selected";
            }
        }

        titleLabel.setText(titleText);
        titleLabel.setForeground(titleColor);
    }

    /**
     * The updater timer task. It reads the logged parameters, adds them to the
     * chart and writes them to the log file.
     *
     */
    private class UpdateTask extends TimerTask {
        /**
         * Counts the runs between two updates of the shown log file size.
         */
        private int fileSizeUpdateCounter = 0;

        /**
         * The run method for the timer task
         */
        public void run() {
            // Calculate the time of today
            String dateFormat = "HH:mm:ss";
            double x, y;
            java.util.Calendar now = new java.util.GregorianCalendar();
            java.util.Date dt = new java.util.Date();
            java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(dateFormat);
            // The integer division truncates to whole seconds before the subtraction, so points
            // taken within the same second share one x value.
            x = (now.getTimeInMillis() / 1000) - creationTime;
            y = 0;
            Vector<String> saveList = new Vector<String>();

            // Returning early keeps the timer alive but skips sampling while the configuration
            // dialog is open or logging is stopped, so the traces show a gap for that time instead
            // of stale values.
            if (confPanelIsActive || logConfig.stopped)
                return;

            // Set the time code: ask for SIP console time code first and
            // if nothing available then use the hour:min:sec system time
            if ((su.update_meta_timecode.equalsIgnoreCase("00:00:00:00")) ||
                    (su.update_meta_timecode.isEmpty())) {
                // Without a time code from the SIP console the system clock is used with a ":99"
                // frame suffix, keeping the four-field "HH:mm:ss:ff" shape of a real code, e.g.
                // "14:05:33:99".
                timeCode = df.format(dt) + ":99";
            } else {
                timeCode = su.update_meta_timecode;
            }
            timeCodeLabel.setText(timeCode);
            saveList.clear();
            // The first entry of each saved record is the bracketed time code; one "mnemo=value"
            // entry per logger follows.
            saveList.add("[" + timeCode + "]");
            // Add new points to the loggers traces and write to log file
            if (loggers == null) {
                return;
            }

            // The index i pairs each logger with the label created for it in fillChart, which adds
            // labels in the same order as the loggers vector.
            int i = 0;
            for (LogInfo info : loggers) {
                if (info.isDouble) {
                    y = su.getDoubleParam(info.mnemo);
                } else {
                    y = (double) su.getIntParam(info.mnemo);
                }
                info.trace.addPoint(new TracePoint2D(x, (info.scale) * y));
                // The label shows the raw value y, while the chart plots y times info.scale; with
                // scale 0.01 a reading of 250 plots at 2.5 but is shown as 250.
                chartValLabels.get(i).setText(info.name + " " + y);

                if (logConfig.saveToFile == true) {
                    saveList.add(info.mnemo + "=" + String.valueOf(y));
                }
                i++;
            }
            
            try {
                // The record is written only when saving is configured; a write failure is printed
                // and the next run tries again.
                if (logConfig.saveToFile == true) {
                    logFile.append(saveList);
                    saveList.removeAllElements();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The file size in the title is read again only on every eleventh run (counter 0
            // through 10), which at a 1 s period is about every 11 seconds.
            if (fileSizeUpdateCounter == 10) {
                setTitleInfo();
                fileSizeUpdateCounter = 0;
            } else {
                fileSizeUpdateCounter++;
            }
        } // end public void run
    } // end private class UpdateTask extends TimerTask

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JPanel chartValuePanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JButton configButton;
    private javax.swing.JButton continueStopButton;
    private javax.swing.JLabel fillLabel;
    private javax.swing.JCheckBox hideChartCheckBox;
    private javax.swing.JPanel infoPanel;
    private info.monitorenter.gui.chart.Chart2D logChart;
    private javax.swing.JLabel refreshLabel;
    private javax.swing.JSpinner refreshSpinner;
    private javax.swing.JButton resetBtn;
    private javax.swing.JLabel timeCodeLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel topFillLabel;
    private javax.swing.JPanel topPanel;
    // End of variables declaration//GEN-END:variables
}
