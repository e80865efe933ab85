/*
 * Displays three kinds of level-2 packets as live chart traces: SPC metadata, MRCU control and
 * FIZAC input. It can also append each plotted sample as a semicolon-separated line to a CSV file.
 * setTsxInfo subscribes the panel to the packet manager, and incomingPacket routes each payload to
 * incomingMeta, incomingCtl or incomingFizac. Each of those optionally drops unchanged packets,
 * thins the rest by the skip spinner, updates its traces and log line, then votes through setMode.
 * setMode swaps the displayed trace set only after a run of packets of another type. The CSV
 * writer is opened, closed and written under the fwl lock.
 */
package tsx.gui.panels;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2AbstractMrcuControlPacket;
import com.j3d.comm.daisy.level2.L2FiizacPacket;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2LegacyMrcuControlPacket;
import com.j3d.comm.daisy.level2.L2MrcuControlPacket;
import com.j3d.comm.daisy.level2.L2ParamSetPacket;
import com.j3d.comm.daisy.level2.L2SPCMetadataPacket;
import com.j3d.generics.utils.GuiUtils;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.util.Range;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import zennotra.tb2basics.GlobalSettings;

import tsx.control.RawInputValues;
import tsx.control.TsxInfoCollection;

/**
 * GUI panel for displaying incoming metadata packet chain.
 */
public class MetadataPanel extends javax.swing.JPanel implements L2Interpreter {

    // metadata constants
    private static final int MODE_METADATA = 0;
    /**
     * The mode values double as indices into modeSwitchCombo ("Metadata Stream", "Input Stream",
     * "Control Stream"), because setMode selects the combo entry by ctlmode, so the two orders
     * must stay aligned.
     */
    private static final int MODE_FIZAC = 1;
    private static final int MODE_CONTROL = 2;

    /**
     * Null until setTsxInfo is called; sendModeSwitch dereferences it without a check.
     */
    private TsxInfoCollection tsxInfo;

    // chart stuff
    private static final int defaultTraceLength = 500;

    /**
     * METAVALUES and METAUNITS are parallel: updateTraceMeta labels trace idx with METAVALUES[idx]
     * and appends METAUNITS[idx] after the value.
     */
    private static final String[] METAVALUES = new String[]{"F", "I", "Z", "A", "C"};
    private static final String[] METAUNITS = new String[]{"'", "T", "mm", "\"", "'"};
    /**
     * Each trace array is sized from its name array, so adding a name adds a trace, but the
     * incoming* method must also feed the new index.
     */
    private ITrace2D[] metaTraces = new ITrace2D[METAVALUES.length];

    /**
     * Raw traces take colors after the metadata ones (offset METAVALUES.length), so both sets can
     * share the chart in "Both" mode without clashing.
     */
    private static final String[] RAWVALUES = new String[]{"raw_F", "raw_I", "raw_Z", "raw_A", "raw_C"};
    private ITrace2D[] rawTraces = new ITrace2D[RAWVALUES.length];

    /**
     * The order here must match the index arguments in incomingCtl, which also fixes the column
     * order of the logged control lines.
     */
    private static final String[] CTLVALUES = new String[]{"FR", "FL", "IR", "IL", "ZR", "ZL", "AR", "CR", "CL", "HPF", "HPR"};
    private ITrace2D[] ctlTraces = new ITrace2D[CTLVALUES.length];

    /**
     * Order matches the index arguments in incomingFizac and thus the logged column order.
     */
    private static final String[] FIZACVALUES = new String[]{"F", "I1", "Z", "A", "C", "I2"};
    private ITrace2D[] fizacTraces = new ITrace2D[FIZACVALUES.length];

    /**
     * Per-stream sample counters, used both as the X coordinate and as the first CSV column. They
     * count only packets that pass the SkipEq filter and are never reset, not even by Clear.
     */
    private int metaIteration = 0;
    private int fizacIteration = 0;
    private int ctlIteration = 0;

    /**
     * Which trace set is shown. It changes only through setMode's debounce, or stays at its
     * initial value.
     */
    private int ctlmode = MODE_METADATA;
    private int modeChangeRequestCount = 0; // "anti-chatter" stuff to prevent mode switching on same tick (ignore random packets for a while)

    // logfile stuff
    private JFileChooser jfc = new JFileChooser();
    /**
     * Non-null exactly while logging is active; the log button's label is derived from it.
     */
    private FileWriter fw;
    private final Integer fwl = 0; // dummy integer for thread-safe logging

    // new packet processing stuff
    private L2SPCMetadataPacket lastMeta;
    /**
     * Last accepted packet of each stream, compared against the next one when SkipEq is on; null
     * before the first packet.
     */
    private L2AbstractMrcuControlPacket lastCtl;
    private L2FiizacPacket lastFizac;

    /**
     * Folded with every accepted metadata packet, including ones the skip count does not plot, so
     * raw values reflect the full stream.
     */
    private RawInputValues rawInputs = new RawInputValues();

    /**
     * initComponents must run first, because initChart uses metaChart and the combos it creates.
     */
    public MetadataPanel() {
        initComponents();
        initChart();

        // The system-button readout filled by updateSysBtns is shown only in developer mode.
        sysBtnLabel.setVisible(GlobalSettings.isDeveloperMode());
    }

    /**
     * The Y axis is pinned to the given range with a fixed viewport instead of following the data.
     * This is why every stream is scaled into the 0..100 band before plotting.
     */
    private static void initChart(Chart2D chart, Range yRangePolicy) {
        // Customizing chart:
        chart.setOpaque(true);
        chart.setGridColor(java.awt.Color.GRAY);
        chart.setBackground(java.awt.Color.BLACK);
        chart.setForeground(java.awt.Color.WHITE);
        chart.getAxisX().setPaintScale(true);
        chart.getAxisX().setPaintGrid(true);
        chart.getAxisY().setPaintScale(true);
        chart.getAxisY().setPaintGrid(true);
        chart.getAxisY().getAxisTitle().setTitle("");
        chart.getAxisX().getAxisTitle().setTitle("");
        chart.getAxisY().setRangePolicy(new RangePolicyFixedViewport(yRangePolicy));
        chart.getAxisY().setPaintScale(false);
        chart.setPaintLabels(true);
    }

    /**
     * Builds one length-limited trace per name, keeping at most defaultTraceLength (500) points.
     * The color index i + colorOffset must stay below traceColors.length (19); control traces use
     * 0..10 and raw traces 5..9. Names end in ": ?" until the first value arrives.
     */
    private void initTraces(ITrace2D[] traces, String[] names, int colorOffset) {
        for (int i = 0; i < names.length; i++) {
            ITrace2D trace;
            trace = new MetadataPanel.Trace2DLtdExtra(defaultTraceLength);
            trace.setColor(traceColors[i + colorOffset]);
            trace.setName(names[i] + ": ?");
            traces[i] = trace;
        }
    }

    /**
     * Creates every trace set up front, so mode switches only re-attach existing traces. The final
     * applyCtlmode attaches the set for the initial mode, metadata with metaModeCombo at index 0.
     */
    private void initChart() {
        initChart(metaChart, new Range(0, 100));
        initTraces(metaTraces, METAVALUES, 0);
        initTraces(rawTraces, RAWVALUES, METAVALUES.length);
        initTraces(ctlTraces, CTLVALUES, 0);
        initTraces(fizacTraces, FIZACVALUES, 0);
        applyCtlmode();
    }

    /**
     * Builds the chart and the bottom control strip; the "Metadata" border title is replaced by
     * applyCtlmode right afterwards.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initComponents() {

        graphPanel = new javax.swing.JPanel();
        metaChart = new info.monitorenter.gui.chart.Chart2D();
        graphBtm = new javax.swing.JPanel();
        sysBtnLabel = new javax.swing.JLabel();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        modeSwitchCombo = new javax.swing.JComboBox();
        javax.swing.JLabel jLabel3 = new javax.swing.JLabel();
        metaModeCombo = new javax.swing.JComboBox();
        graphModeCombo = new javax.swing.JComboBox();
        javax.swing.JLabel jLabel4 = new javax.swing.JLabel();
        skipSpinner = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel5 = new javax.swing.JLabel();
        skipeqCheckbox = new javax.swing.JCheckBox();
        javax.swing.JLabel jLabel6 = new javax.swing.JLabel();
        logButton = new javax.swing.JButton();
        clearRecvButton = new javax.swing.JButton();

        setBorder(javax.swing.BorderFactory.createTitledBorder("Metadata"));
        setLayout(new java.awt.BorderLayout());

        graphPanel.setLayout(new java.awt.BorderLayout());

        metaChart.setName("chart"); // NOI18N
        metaChart.setPreferredSize(new java.awt.Dimension(600, 400));
        graphPanel.add(metaChart, java.awt.BorderLayout.CENTER);

        graphBtm.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 2, 2));

        sysBtnLabel.setText("???");
        graphBtm.add(sysBtnLabel);

        jLabel2.setText("  ");
        graphBtm.add(jLabel2);

        // The selected index is sent to the device by sendModeSwitch. JComboBox also fires this
        // listener when setMode changes the selection from code, so an automatic switch sends the
        // same parameter packet.
        modeSwitchCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Metadata Stream (default)", "Input Stream", "Control Stream"}));
        modeSwitchCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modeSwitchComboActionPerformed(evt);
            }
        });
        graphBtm.add(modeSwitchCombo);

        jLabel3.setText("        ");
        graphBtm.add(jLabel3);

        // Index 0/1/2 selects metric, raw or both trace sets in applyCtlmode and the change mask
        // in incomingMeta; the combo is enabled only in metadata mode.
        metaModeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Metadata", "Raw Data", "Both"}));
        metaModeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                metaModeComboActionPerformed(evt);
            }
        });
        graphBtm.add(metaModeCombo);

        // The index becomes each Trace2DLtdExtra's mode: 0 value, 1 velocity, 2 acceleration.
        graphModeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Value", "Velocity", "Acceleration"}));
        graphModeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                graphModeComboActionPerformed(evt);
            }
        });
        graphBtm.add(graphModeCombo);

        jLabel4.setText("        ");
        graphBtm.add(jLabel4);

        // Range 0..16, default 3. Each handler plots every (n + 1)th accepted packet, so the
        // default plots every fourth.
        skipSpinner.setModel(new javax.swing.SpinnerNumberModel(3, 0, 16, 1));
        graphBtm.add(skipSpinner);

        jLabel1.setText("Skip#");
        graphBtm.add(jLabel1);

        jLabel5.setText("  ");
        graphBtm.add(jLabel5);

        // When checked, a packet equal to the last accepted one of its stream is dropped entirely,
        // with no counter, trace, log or mode-vote update.
        skipeqCheckbox.setText("SkipEq");
        graphBtm.add(skipeqCheckbox);

        jLabel6.setText("  ");
        graphBtm.add(jLabel6);

        logButton.setText("LogToFile");
        logButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        logButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logButtonActionPerformed(evt);
            }
        });
        graphBtm.add(logButton);

        clearRecvButton.setText("Clear");
        clearRecvButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        clearRecvButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearRecvButtonActionPerformed(evt);
            }
        });
        graphBtm.add(clearRecvButton);

        graphPanel.add(graphBtm, java.awt.BorderLayout.PAGE_END);

        add(graphPanel, java.awt.BorderLayout.CENTER);
    }//GEN-END:initComponents

    /**
     * Toggles logging: with no writer open it asks for a CSV file, otherwise it closes the current
     * one. Opening and closing take the writer lock so packet handlers never write to a
     * half-opened or closed writer.
     */
    private void logButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_logButtonActionPerformed
        {
            try {
                if (fw == null) {
                    // Only directories and existing ".csv" files are listed; a typed name is used
                    // as is and gets no extension added.
                    jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
                        public boolean accept(File f) {
                            return f.isDirectory() || (f.isFile() && f.getPath().toLowerCase().endsWith(".csv"));
                        }

                        public String getDescription() {
                            return "Comma Separated Values (*.csv)";
                        }
                    });
                    jfc.setAcceptAllFileFilterUsed(false);
                    // A null selection after approval is ignored, leaving logging off.
                    if (JFileChooser.APPROVE_OPTION == jfc.showSaveDialog(this)) {
                        if (null != jfc.getSelectedFile()) {
                            File sel = jfc.getSelectedFile();
                            boolean mayOpenFile = true;
                            if (sel.exists()) {
                                // OK_CANCEL returns 0 for OK. Cancel or closing the dialog returns
                                // non-zero, which keeps an existing file untouched.
                                if (0 != JOptionPane.showOptionDialog(this,
                                        "File exists. Overwrite?",
                                        "File exists. Overwrite?",
                                        JOptionPane.OK_CANCEL_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null, null, null)) {
                                    mayOpenFile = false;
                                }
                            }
                            if (mayOpenFile) {
                                // FileWriter truncates the chosen file, so the overwrite prompt
                                // above is the only guard for existing data.
                                openFile(jfc.getSelectedFile());
                            }
                        }
                    }
                } else {
                    closeFile();
                }
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "File Operation failed: \r\n" + ex.getLocalizedMessage(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                // Any open or close failure leaves logging off, so the button label below falls
                // back to "LogToFile".
                synchronized (fwl) {
                    fw = null;
                }
            }
            if (fw == null) {
                logButton.setText("LogToFile");
            } else {
                logButton.setText("StopLogging");
            }
        }
    }//GEN-LAST:event_logButtonActionPerformed

    private void clearRecvButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearRecvButtonActionPerformed
        // Only points are removed; the iteration counters keep running, so new points continue at
        // higher X values.
        removeAllPoints();
    }//GEN-LAST:event_clearRecvButtonActionPerformed

    private void metaModeComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_metaModeComboActionPerformed
        applyCtlmode();
    }//GEN-LAST:event_metaModeComboActionPerformed

    private void graphModeComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_graphModeComboActionPerformed
        applyGraphMode();
    }//GEN-LAST:event_graphModeComboActionPerformed

    private void modeSwitchComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modeSwitchComboActionPerformed
        GuiUtils.disableComponentFor(modeSwitchCombo, 1000);
        sendModeSwitch(modeSwitchCombo.getSelectedIndex());
    }//GEN-LAST:event_modeSwitchComboActionPerformed

    /**
     * Builds a one-parameter set packet (page 5, address 4) whose value is the combo index, and
     * wraps it in an L1 packet for the motor-control SPC address. A send failure is dropped
     * silently, and tsxInfo must already be set.
     */
    private void sendModeSwitch(int value) {
        L2ParamSetPacket packet = new L2ParamSetPacket();
        packet.setNumParams(1);
        packet.setPage(5);
        packet.setValue(0, value);
        packet.setAddress(0, 4);
        L1Packet l1packet = new L1Packet();
        l1packet.payload = packet;
        l1packet.receiverAddress = DaisyAddress.motorControlSPCAddress();
        try {
            tsxInfo.getPacketManager().sendPacket(l1packet);
        } catch (IOException ex) {
        }
    }

    /**
     * A writer that is already open is closed first. closeFile takes the same fwl lock, which Java
     * monitors allow the holding thread to re-enter.
     */
    private void openFile(File path) throws IOException {
        synchronized (fwl) {
            if (fw != null) {
                closeFile();
            }
            fw = new FileWriter(path);
        }
    }

    /**
     * Does nothing when no writer is open; the reference is cleared only after close returns.
     */
    private void closeFile() throws IOException {
        synchronized (fwl) {
            if (fw != null) {
                fw.close();
                fw = null;
            }
        }
    }

    /**
     * Routes by payload class; payloads of any other type are ignored.
     */
    public void incomingPacket(L1Packet l1packet) {
        if (l1packet.payload instanceof L2SPCMetadataPacket) {
            incomingMeta((L2SPCMetadataPacket) l1packet.payload);
        } else if (l1packet.payload instanceof L2AbstractMrcuControlPacket) {
            incomingCtl((L2AbstractMrcuControlPacket) l1packet.payload);
        } else if (l1packet.payload instanceof L2FiizacPacket) {
            incomingFizac((L2FiizacPacket) l1packet.payload);
        }
    }

    /**
     * With the spinner at 3, skip is 4, so only iterations 4, 8, 12, and so on are plotted and
     * logged. Every accepted packet still advances ctlIteration and casts a mode vote.
     */
    private void incomingCtl(L2AbstractMrcuControlPacket l2packet) {
        final int skip = (Integer) skipSpinner.getValue() + 1;
        StringBuilder sb = new StringBuilder();
        if (skipeqCheckbox.isSelected()) {
            if (!l2packet.isCtlChanged(lastCtl)) {
                return;
            }
        }
        lastCtl = l2packet;
        ctlIteration++;
        if ((ctlIteration % skip) == 0) {
            // Line layout: iteration, then one value per trace, each followed by ';', then CRLF.
            sb.append(String.format("%d;", ctlIteration));
            updateTraceCtl(0, l2packet.getFocusRe(), sb);
            updateTraceCtl(1, l2packet.getFocusLe(), sb);
            updateTraceCtl(2, l2packet.getIrisRe(), sb);
            updateTraceCtl(3, l2packet.getIrisLe(), sb);
            updateTraceCtl(4, l2packet.getZoomRe(), sb);
            updateTraceCtl(5, l2packet.getZoomLe(), sb);
            updateTraceCtl(6, l2packet.getFrontrailRe(), sb);
            updateTraceCtl(7, l2packet.getBackrailRe(), sb);
            updateTraceCtl(8, l2packet.getBackrailLe(), sb);
            updateTraceCtl(9, l2packet.getFrontrailHpRe(), sb);
            updateTraceCtl(10, l2packet.getBackrailHpRe(), sb);
            // file logging
            synchronized (fwl) {
                if (fw != null) {
                    try {
                        sb.append("\r\n");
                        fw.append(sb.toString());
                    } catch (IOException ex) {
                        Logger.getLogger(MetadataPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
        // Votes even when the packet was not plotted; packets dropped by SkipEq return earlier and
        // cannot vote.
        setMode(MODE_CONTROL);
    }

    private void incomingFizac(L2FiizacPacket l2packet) {
        final int skip = (Integer) skipSpinner.getValue() + 1;
        StringBuilder sb = new StringBuilder();
        if (skipeqCheckbox.isSelected()) {
            if (!l2packet.isFizacChanged(lastFizac)) {
                return;
            }
        }
        lastFizac = l2packet;
        fizacIteration++;
        if ((fizacIteration % skip) == 0) {
            sb.append(String.format("%d;", fizacIteration));
            updateTraceFizac(0, l2packet.getFocus(), sb);
            updateTraceFizac(1, l2packet.getIris1(), sb);
            updateTraceFizac(2, l2packet.getZoom(), sb);
            updateTraceFizac(3, l2packet.getIax(), sb);
            updateTraceFizac(4, l2packet.getCvd(), sb);
            updateTraceFizac(5, l2packet.getIris2(), sb);
            // file logging
            synchronized (fwl) {
                if (fw != null) {
                    try {
                        sb.append("\r\n");
                        fw.append(sb.toString());
                    } catch (IOException ex) {
                        Logger.getLogger(MetadataPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
        setMode(MODE_FIZAC);
    }

    /**
     * Follows the same accept, count, decimate, log and vote path as incomingCtl, with extra
     * metadata-only steps before decimation.
     */
    private void incomingMeta(L2SPCMetadataPacket l2packet) {
        final int skip = (Integer) skipSpinner.getValue() + 1;
        int metaMode = metaModeCombo.getSelectedIndex();
        StringBuilder sb = new StringBuilder();
        int metaMask;
        // Metadata→1, Raw Data→2, Both→3. The mask goes to isMetaChanged with the last accepted
        // packet, so the change test depends on the selected view.
        switch (metaMode) {
            case 0:
                metaMask = 1;
                break;
            case 1:
                metaMask = 2;
                break;
            default:
                metaMask = 3;
                break;
        }

        if (skipeqCheckbox.isSelected()) {
            if (!l2packet.isMetaChanged(lastMeta, metaMask)) {
                return;
            }
        }
        lastMeta = l2packet;
        metaIteration++;
        // Runs before the skip test, so raw inputs see every accepted packet, not just plotted
        // ones.
        rawInputs.update(l2packet);
        // Only packets with statroll address 9 update the system-button label, and they do so on
        // every accepted packet regardless of decimation.
        if (l2packet.getStatrollAddress() == 9) {
            updateSysBtns(l2packet.getStatrollData());
        }
        if ((metaIteration % skip) == 0) {
            sb.append(String.format("%d;", metaIteration));
            // The last argument selects the plot scale. -1 maps d to 100 − 100/(d+1), so 0→0,
            // 1→50, 3→75, approaching 100. Positive values multiply linearly: iris ×2, zoom ÷3,
            // iax ×5.
            updateTraceMeta(0, l2packet.getFocus(), sb, -1);
            updateTraceMeta(1, l2packet.getIris(), sb, 2);
            updateTraceMeta(2, l2packet.getZoom(), sb, 1. / 3.);
            updateTraceMeta(3, l2packet.getIax(), sb, 5);
            updateTraceMeta(4, l2packet.getCvd(), sb, -1);
            // raw trace output
            updateTraceRaw(0, rawInputs.f, sb);
            updateTraceRaw(1, rawInputs.i1, sb);
            updateTraceRaw(2, rawInputs.z, sb);
            updateTraceRaw(3, rawInputs.a, sb);
            updateTraceRaw(4, rawInputs.c, sb);
            // file logging
            synchronized (fwl) {
                if (fw != null) {
                    try {
                        sb.append("\r\n");
                        fw.append(sb.toString());
                    } catch (IOException ex) {
                        Logger.getLogger(MetadataPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }

        setMode(MODE_METADATA);
    }

    @SuppressWarnings("unchecked")
    private void addPoint(ITrace2D trace, TracePoint2D point) {
        if (trace instanceof Trace2DLtdExtra) {
            ((Trace2DLtdExtra) trace).addPointWithMode(point);
        } else {
            trace.addPoint(point);
        }
    }

    /**
     * Plots at X = metaIteration, but the label and log get the unscaled value. "%f" follows the
     * default locale, so the decimal mark may be a comma; ';' still separates the columns.
     */
    private void updateTraceMeta(int idx, double dval, StringBuilder sb, double scale) {
        if (scale < 0) {
            addPoint(metaTraces[idx], new TracePoint2D(metaIteration, 100. - 100.0 / (dval + 1.)));
        } else {
            addPoint(metaTraces[idx], new TracePoint2D(metaIteration, dval * scale));
        }
        metaTraces[idx].setName(METAVALUES[idx] + ": " + dval + METAUNITS[idx]);
        sb.append(String.format("%f;", dval));
    }

    private void updateTraceRaw(int idx, int ival, StringBuilder sb) {
        // Dividing by 655.0 brings 16-bit counts into the 0..100 viewport, e.g. 32750 plots at 50
        // and 65500 at 100. The label and log keep the raw integer.
        addPoint(rawTraces[idx], new TracePoint2D(metaIteration, ival / 655.0));
        rawTraces[idx].setName(RAWVALUES[idx] + ": " + ival);
        sb.append(String.format("%d;", ival));
    }

    private void updateTraceCtl(int idx, int ival, StringBuilder sb) {
        // Same scaling as raw metadata, but X follows ctlIteration.
        addPoint(ctlTraces[idx], new TracePoint2D(ctlIteration, ival / 655.0));
        ctlTraces[idx].setName(CTLVALUES[idx] + ": " + ival);
        sb.append(String.format("%d;", ival));
    }

    private void updateTraceFizac(int idx, int ival, StringBuilder sb) {
        // Same scaling, with X following fizacIteration.
        addPoint(fizacTraces[idx], new TracePoint2D(fizacIteration, ival / 655.0));
        fizacTraces[idx].setName(FIZACVALUES[idx] + ": " + ival);
        sb.append(String.format("%d;", ival));
    }

    /**
     * Formats the decimal value, " T ", bits 15..8, " B ", then bits 7..0, with X for set and O
     * for clear. For example, 257 gives "257 T OOOOOOOX B OOOOOOOX". Bits above 15 appear only in
     * the decimal part.
     */
    private void updateSysBtns(int value) {
        StringBuilder binString = new StringBuilder();
        binString.append(value);
        binString.append(" T ");
        for (int i = 15; i >= 8; i--) {
            if ((value & (1 << i)) != 0) {
                binString.append("X");
            } else {
                binString.append("O");
            }
        }
        binString.append(" B ");
        for (int i = 7; i >= 0; i--) {
            if ((value & (1 << i)) != 0) {
                binString.append("X");
            } else {
                binString.append("O");
            }
        }
        sysBtnLabel.setText(binString.toString());
    }

    public TsxInfoCollection getTsxInfo() {
        return tsxInfo;
    }

    /**
     * Re-setting the same collection does nothing. Otherwise the old manager's subscription is
     * dropped and the four packet classes are subscribed on the new one; null simply detaches.
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        if (this.tsxInfo == tsxInfo) {
            return;
        }
        if (null != this.tsxInfo) {
            this.tsxInfo.getPacketManager().subscriptionMemory.unsubscribe(this);
        }
        this.tsxInfo = tsxInfo;
        if (null != this.tsxInfo) {
            this.tsxInfo.getPacketManager().subscriptionMemory.subscribe(this, L2SPCMetadataPacket.class);
            this.tsxInfo.getPacketManager().subscriptionMemory.subscribe(this, L2MrcuControlPacket.class);
            this.tsxInfo.getPacketManager().subscriptionMemory.subscribe(this, L2LegacyMrcuControlPacket.class);
            this.tsxInfo.getPacketManager().subscriptionMemory.subscribe(this, L2FiizacPacket.class);
        }
    }

    public int getMode() {
        return ctlmode;
    }

    /**
     * Debounces stream changes. A packet of the current mode resets the count, and foreign
     * requests of any mode share it. After ten ignored foreign requests in a row, the eleventh
     * switches to whichever mode it asks for. The switch clears all points through applyCtlmode.
     */
    public void setMode(int ctlmode) {
        if (this.ctlmode == ctlmode) {
            modeChangeRequestCount = 0;
            return;
        }
        if (modeChangeRequestCount < 10) {
            modeChangeRequestCount++;
            return;
        }
        modeChangeRequestCount = 0;
        this.ctlmode = ctlmode;
        modeSwitchCombo.setSelectedIndex(ctlmode);
        applyCtlmode();
    }

    /**
     * Points are cleared before attaching, so a re-shown trace starts empty.
     */
    private void addTraces(ITrace2D[] traces) {
        for (ITrace2D trace : traces) {
            trace.removeAllPoints();
            metaChart.addTrace(trace);
        }
    }

    /**
     * Clears all points after the mode change because earlier points were computed in another
     * mode. The velocity and acceleration baselines inside each trace are kept.
     */
    private void applyGraphMode() {
        applyGraphMode(ctlTraces);
        applyGraphMode(metaTraces);
        applyGraphMode(rawTraces);
        applyGraphMode(fizacTraces);
        removeAllPoints(ctlTraces);
        removeAllPoints(metaTraces);
        removeAllPoints(rawTraces);
        removeAllPoints(fizacTraces);
    }

    private void applyGraphMode(ITrace2D[] traces) {
        for (ITrace2D trace : traces) {
            if (trace instanceof Trace2DLtdExtra) {
                ((Trace2DLtdExtra) trace).setMode(graphModeCombo.getSelectedIndex());
            }
        }
    }

    private void removeAllPoints() {
        removeAllPoints(ctlTraces);
        removeAllPoints(metaTraces);
        removeAllPoints(rawTraces);
        removeAllPoints(fizacTraces);
    }

    private void removeAllPoints(ITrace2D[] traces) {
        for (ITrace2D trace : traces) {
            trace.removeAllPoints();
        }
    }

    /**
     * Detaches everything and re-attaches only the set for ctlmode. The metadata branch sets the
     * border and returns from each inner case, so it never falls through into MODE_FIZAC. Other
     * modes set the border at the end, and an unknown mode leaves the chart empty with a blank
     * title.
     */
    private void applyCtlmode() {
        removeAllPoints();
        metaChart.removeAllTraces();
        metaModeCombo.setEnabled(ctlmode == MODE_METADATA);
        String title = "";
        switch (ctlmode) {
            case MODE_CONTROL:
                addTraces(ctlTraces);
                title = "Control Stream";
                break;
            case MODE_METADATA:
                switch (metaModeCombo.getSelectedIndex()) {
                    case 0:
                        addTraces(metaTraces);
                        title = "Metric Metadata Stream";
                        setBorder(javax.swing.BorderFactory.createTitledBorder(title));
                        return;
                    case 1:
                        addTraces(rawTraces);
                        title = "Raw Metadata Stream";
                        setBorder(javax.swing.BorderFactory.createTitledBorder(title));
                        return;
                    default:
                        addTraces(metaTraces);
                        addTraces(rawTraces);
                        title = "Metadata Stream";
                        setBorder(javax.swing.BorderFactory.createTitledBorder(title));
                        return;
                }
            case MODE_FIZAC:
                addTraces(fizacTraces);
                title = "Input Stream";
                break;
            default:
                break;
        }

        setBorder(javax.swing.BorderFactory.createTitledBorder(title));

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton clearRecvButton;
    private javax.swing.JPanel graphBtm;
    private javax.swing.JComboBox graphModeCombo;
    private javax.swing.JPanel graphPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton logButton;
    private info.monitorenter.gui.chart.Chart2D metaChart;
    private javax.swing.JComboBox metaModeCombo;
    private javax.swing.JComboBox modeSwitchCombo;
    private javax.swing.JSpinner skipSpinner;
    private javax.swing.JCheckBox skipeqCheckbox;
    private javax.swing.JLabel sysBtnLabel;
    // End of variables declaration//GEN-END:variables

    // RGB trace colors; metadata traces use the first entries, raw traces follow
    private static final java.awt.Color[] traceColors = new java.awt.Color[]{
        new java.awt.Color(0x88c6ff),
        new java.awt.Color(0xffffff),
        new java.awt.Color(0x56ffeb),
        new java.awt.Color(0xfff314),
        new java.awt.Color(0xff70f7),
        new java.awt.Color(0xff0000),
        new java.awt.Color(0xb2ffc5),
        new java.awt.Color(0xf3c2ff),
        new java.awt.Color(0xc1bba4),
        new java.awt.Color(0x3071d5),
        new java.awt.Color(0xc20084),
        new java.awt.Color(0xff6a00),
        new java.awt.Color(0x007f46),
        new java.awt.Color(0xc49256),
        new java.awt.Color(0x00ff00),
        new java.awt.Color(0xfff3a3),
        new java.awt.Color(0xffaa8e),
        new java.awt.Color(0x4c9999),
        new java.awt.Color(0xb2e1ff),};

    /**
     * Keeps the most recent maxsize points like its parent, but converts each incoming Y by mode
     * before storing. It remembers the previous input value and velocity for that conversion.
     */
    @SuppressWarnings("serial")
    private class Trace2DLtdExtra extends Trace2DLtd {

        /**
         * Baselines for the next velocity and acceleration. They are updated on every point
         * whatever the mode and start at zero, so the first velocity for Y = 40 is 50 + 50·40 =
         * 2050.
         */
        private double lastValue = 0.0;
        private double lastVelo = 0.0;
        private int mode = 0;

        public Trace2DLtdExtra(final int maxsize) {
            super(maxsize);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(final int mode) {
            this.mode = mode;
        }

        /**
         * Velocity and acceleration are centered at 50 and amplified ×50. A constant input gives
         * 50 for both, while a step from 40 to 40.2 gives velocity 60 and, from a velocity of 50,
         * acceleration 550.
         */
        private boolean addPointWithMode(TracePoint2D p) {
            double value = p.getY(); // value mode
            double velo = 50.0 + 50. * (p.getY() - lastValue); // velocity mode
            double accel = 50.0 + 50. * (velo - lastVelo); // acceleration mode
            lastValue = value;
            lastVelo = velo;
            switch (mode) {
                case 0:
                    return addPoint(new TracePoint2D(p.getX(), value));
                case 1:
                    return addPoint(new TracePoint2D(p.getX(), velo));
                case 2:
                    return addPoint(new TracePoint2D(p.getX(), accel));
                // Unknown modes add nothing, though the baselines above were already updated.
                default:
                    return false;
            }
        }
    }
}
