/*
 * Shows live lens metadata from a packet stream as scrolling chart traces, with an optional CSV
 * log and statistics on how long one raw reading stays unchanged. The constructor builds the Swing
 * widgets first and then the chart traces, because the traces are attached to the chart created in
 * initComponents. After setPacketManager subscribes the panel, incomingPacket runs once per
 * packet. It plots every skip-th packet, writes that row to the open log file, and updates the
 * run-length statistics on every packet. The button handlers clear the traces, reset the
 * statistics or open and close the log, sharing the writer under the fwl lock.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2SPCMetadataPacket;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.util.Range;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class MetadataPanel extends javax.swing.JPanel implements L2Interpreter {

    private PacketManager packetManager = null;
    /**
     * Not read anywhere in this class.
     */
    private static final int SPC_ADDRESS = 1;
    /**
     * Legend prefixes for the five scaled metadata traces; METAUNITS is index-aligned with it, so
     * both arrays must keep the same length and order.
     */
    private static final String[] METAVALUES = {"F", "I", "Z", "A", "C"};
    private static final String[] METAUNITS = {"'", "T", "mm", "\"", "'"};
    /**
     * Legend prefixes for the two raw traces, whose colours start at index METAVALUES.length in
     * traceColors.
     */
    private static final String[] RAWVALUES = {"ARAW", "CRAW"};
    /**
     * Each trace keeps only this many most recent points, so the chart scrolls instead of growing
     * without bound.
     */
    private static final int defaultTraceLength = 500;
    private ITrace2D[] metaTraces = new ITrace2D[METAVALUES.length];
    private ITrace2D[] rawTraces = new ITrace2D[RAWVALUES.length];
    /**
     * Counts every metadata packet handled while the panel is showing, skipped ones included; it
     * serves as the x value and as the first CSV column.
     */
    private int metaIteration = 0;
    private JFileChooser jfc = new JFileChooser();
    /**
     * Open CSV log, or null when not logging; it is read and replaced only while holding fwl,
     * because packet handling and button handlers both touch it.
     */
    private FileWriter fw;
    /**
     * Lock object guarding fw; only its identity matters, never its value.
     */
    private final Integer fwl = 0;
    /**
     * Indexed by trace number, so at least METAVALUES.length + RAWVALUES.length (7) entries are
     * needed; the remaining entries are unused.
     */
    private static final Color[] traceColors = {
        new Color(0x88c6ff),
        new Color(0xffffff),
        new Color(0x56ffeb),
        new Color(0xfff314),
        new Color(0xff70f7),
        new Color(0xff0000),
        new Color(0xb2ffc5),
        new Color(0xf3c2ff),
        new Color(0xc1bba4),
        new Color(0x3071d5),
        new Color(0xc20084),
        new Color(0xff6a00),
        new Color(0x007f46),
        new Color(0xc49256),
        new Color(0x00ff00),
        new Color(0xfff3a3),
        new Color(0xffaa8e),
        new Color(0x4c9999),
        new Color(0xb2e1ff)
    };

    /** Creates new form MetadataPanel */
    public MetadataPanel() {
        initComponents();
        initChart();
    }

    /**
     * Fixes the Y axis to the given range instead of auto-scaling and hides its scale. Each trace
     * is therefore scaled in incomingPacket so that it lands roughly within 0 to 100.
     */
    private static void initChart(final Chart2D chart, final Range yRangePolicy) {
        chart.setOpaque(true);
        chart.setGridColor(Color.GRAY);
        chart.setBackground(Color.BLACK);
        chart.setForeground(Color.WHITE);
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
     * Creates one bounded trace per metadata and raw value, named with "?" until the first packet
     * supplies a reading.
     */
    private void initChart() {
        initChart(metaChart, new Range(0, 100));

        for (int i = 0; i < METAVALUES.length; i++) {
            ITrace2D trace = new Trace2DLtd(defaultTraceLength);
            trace.setColor(traceColors[i]);
            trace.setName(METAVALUES[i] + ": ?");
            metaTraces[i] = trace;
            metaChart.addTrace(trace);
        }
        for (int i = 0; i < RAWVALUES.length; i++) {
            ITrace2D trace = new Trace2DLtd(defaultTraceLength);
            // Offsetting by METAVALUES.length keeps the raw traces from reusing the metadata
            // colours.
            trace.setColor(traceColors[i + METAVALUES.length]);
            trace.setName(RAWVALUES[i] + ": ?");
            rawTraces[i] = trace;
            metaChart.addTrace(trace);
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        graphPanel = new javax.swing.JPanel();
        metaChart = new info.monitorenter.gui.chart.Chart2D();
        graphBtm = new javax.swing.JPanel();
        jPanelStatistics = new javax.swing.JPanel();
        jLabelStatOverall = new javax.swing.JLabel();
        jButtonStatReset = new javax.swing.JButton();
        jLabelStatAvg = new javax.swing.JLabel();
        jLabelStatMin = new javax.swing.JLabel();
        jLabelStatMax = new javax.swing.JLabel();
        jLabelStatValue = new javax.swing.JLabel();
        jLabelStatSpacer = new javax.swing.JLabel();
        pktsPerSLabel = new javax.swing.JLabel();
        skipSpinner = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        logButton = new javax.swing.JButton();
        clearRecvButton = new javax.swing.JButton();

        setBorder(javax.swing.BorderFactory.createTitledBorder("Metadata"));
        setLayout(new java.awt.BorderLayout());

        graphPanel.setLayout(new java.awt.BorderLayout());

        metaChart.setName("chart"); // NOI18N
        metaChart.setPreferredSize(new java.awt.Dimension(600, 400));
        graphPanel.add(metaChart, java.awt.BorderLayout.CENTER);

        graphBtm.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 2, 2));

        jLabelStatOverall.setText("Overall -> -");
        jPanelStatistics.add(jLabelStatOverall);

        jButtonStatReset.setText("reset");
        jButtonStatReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStatResetActionPerformed(evt);
            }
        });
        jPanelStatistics.add(jButtonStatReset);

        jLabelStatAvg.setText("Avg: -");
        jPanelStatistics.add(jLabelStatAvg);

        jLabelStatMin.setText("Min: -");
        jPanelStatistics.add(jLabelStatMin);

        jLabelStatMax.setText("Max: -");
        jPanelStatistics.add(jLabelStatMax);

        jLabelStatValue.setText("Cur: -");
        jPanelStatistics.add(jLabelStatValue);

        jLabelStatSpacer.setPreferredSize(new java.awt.Dimension(50, 14));
        jPanelStatistics.add(jLabelStatSpacer);

        graphBtm.add(jPanelStatistics);

        pktsPerSLabel.setText("pkt/s");
        graphBtm.add(pktsPerSLabel);

        skipSpinner.setModel(new javax.swing.SpinnerNumberModel(1, 1, 16, 1));
        graphBtm.add(skipSpinner);

        jLabel1.setText("Skip");
        graphBtm.add(jLabel1);

        logButton.setText("LogToFile");
        logButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logButtonActionPerformed(evt);
            }
        });
        graphBtm.add(logButton);

        clearRecvButton.setText("Clear");
        clearRecvButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearRecvButtonActionPerformed(evt);
            }
        });
        graphBtm.add(clearRecvButton);

        graphPanel.add(graphBtm, java.awt.BorderLayout.PAGE_END);

        add(graphPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Toggles logging. With no open file it asks for a .csv target and opens it; otherwise it
     * closes the current file. The button text is then set from whether fw ended up non-null, so a
     * cancelled dialog or a failure leaves it reading LogToFile.
     */
    private void logButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_logButtonActionPerformed
        {
            try {
                if (null == fw) {
                    jfc.setFileFilter(new FileFilter() {

                        @Override
                        public boolean accept(File f) {
                            if (f.isDirectory()) {
                                return true;
                            }
                            return f.isFile() && f.getPath().toLowerCase().endsWith(".csv");
                        }

                        @Override
                        public String getDescription() {
                            return "Comma Separated Values (*.csv)";
                        }
                    });
                    // Removing the all-files filter leaves only the CSV filter in the dialog.
                    jfc.setAcceptAllFileFilterUsed(false);
                    if (JFileChooser.APPROVE_OPTION == jfc.showSaveDialog(this)) {
                        if (null != jfc.getSelectedFile()) {
                            String tmp = jfc.getSelectedFile().getAbsolutePath();
                            // Appends the extension the user left out, so "run1" becomes
                            // "run1.csv"; the overwrite check below then tests that final name.
                            if (!tmp.endsWith(".csv")) {
                                tmp = tmp.concat(".csv");
                            }
                            File sel = new File(tmp);
                            // The dialog offers OK and Cancel, and OK returns the same value as
                            // YES_OPTION, so choosing OK overwrites.
                            if (!sel.exists()
                                    || JOptionPane.YES_OPTION == JOptionPane.showOptionDialog(this, "File exists. Overwrite?", "File exists. Overwrite?",
                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null)) {
                                openFile(sel);
                            }
                        }
                    }
                } else {
                    closeFile();
                }
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "File Operation failed: \r\n" + ex.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                // After a failed open or close the writer is dropped, so the next click tries to
                // open a new file.
                synchronized (fwl) {
                    fw = null;
                }
            }
            if (null == fw) {
                logButton.setText("LogToFile");
            } else {
                logButton.setText("StopLogging");
            }
        }
    }//GEN-LAST:event_logButtonActionPerformed

    private void clearRecvButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearRecvButtonActionPerformed
        // Removes only the plotted points; metaIteration keeps counting, so new points continue
        // from the current x value.
        for (ITrace2D trace : metaTraces) {
            trace.removeAllPoints();
        }
        for (ITrace2D trace : rawTraces) {
            trace.removeAllPoints();
        }
    }//GEN-LAST:event_clearRecvButtonActionPerformed

    /**
     * Clears the run-length histogram and extremes. minValue restarts at the bucket count, and
     * each later recorded run is at most that long.
     */
    private void jButtonStatResetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonStatResetActionPerformed
        minValue = avgValues.length;
        maxValue = 0;
        avgCount = 0;
        for (int i = 0; i < avgValues.length; i++) {
            avgValues[i] = 0;
        }
    }//GEN-LAST:event_jButtonStatResetActionPerformed

    /**
     * Closes any writer still open before creating the new one. Because FileWriter is built
     * without append mode, an existing file is truncated.
     */
    private void openFile(final File path) throws IOException {
        synchronized (fwl) {
            if (null != fw) {
                closeFile();
            }
            fw = new FileWriter(path);
        }
    }

    /**
     * Does nothing when no file is open, so calling it twice is harmless.
     */
    private void closeFile() throws IOException {
        synchronized (fwl) {
            if (null != fw) {
                fw.close();
                fw = null;
            }
        }
    }

    /* (non-Javadoc)
     * @see com.j3d.comm.daisy.level2.L2Interpreter#incomingPacket(com.j3d.comm.daisy.level1.L1Packet)
     */
    @Override
    public void incomingPacket(final L1Packet l1packet) {
        // Packets that arrive while the panel is hidden are dropped completely: not plotted, not
        // logged, not counted in the statistics.
        if (!isVisible() || !isShowing()) {
            return;
        }
        if (!(l1packet.payload instanceof L2SPCMetadataPacket)) {
            return;
        }
        final L2SPCMetadataPacket l2packet = (L2SPCMetadataPacket) l1packet.payload;
        final int skip = ((Integer) skipSpinner.getValue()).intValue();
        final StringBuilder sb = new StringBuilder();
        metaIteration++;
        // With skip = 3, only iterations 3, 6, 9 and so on are plotted and logged; the spinner
        // limits skip to 1 through 16, so the modulo never divides by zero.
        if ((metaIteration % skip) == 0) {
            // Each CSV row is built as iteration;F;I;Z;A;C;ARAW;CRAW; and is finished with CRLF
            // only when a file is open.
            sb.append(String.format("%d;", metaIteration));

            int omd = 2;
            @SuppressWarnings("unused")
            final int rmd = omd + (3 * METAVALUES.length);
            double dval;

            dval = l2packet.getFocus();
            // Maps focus into the fixed 0 to 100 viewport: 0 gives 0, 1 gives 50, 3 gives 75, and
            // larger values approach 100. The legend shows the unscaled value.
            metaTraces[0].addPoint(new TracePoint2D(metaIteration, 100.0 - (100 / (dval + 1))));
            metaTraces[0].setName(METAVALUES[0] + ": " + dval + METAUNITS[0]);
            sb.append(String.format("%f;", dval));
            dval = l2packet.getIris();
            // Iris, zoom and the A value are scaled by fixed factors (×2, ÷3, ×5) only for
            // display; the log keeps the raw doubles.
            metaTraces[1].addPoint(new TracePoint2D(metaIteration, 2 * dval));
            metaTraces[1].setName(METAVALUES[1] + ": " + dval + METAUNITS[1]);
            sb.append(String.format("%f;", dval));
            dval = l2packet.getZoom();
            metaTraces[2].addPoint(new TracePoint2D(metaIteration, dval / 3));
            metaTraces[2].setName(METAVALUES[2] + ": " + dval + METAUNITS[2]);
            sb.append(String.format("%f;", dval));
            dval = l2packet.getIax();
            metaTraces[3].addPoint(new TracePoint2D(metaIteration, 5 * dval));
            metaTraces[3].setName(METAVALUES[3] + ": " + dval + METAUNITS[3]);
            sb.append(String.format("%f;", dval));
            dval = l2packet.getCvd();
            metaTraces[4].addPoint(new TracePoint2D(metaIteration, 100.0 - (100.0 / (dval + 1))));
            metaTraces[4].setName(METAVALUES[4] + ": " + dval + METAUNITS[4]);
            sb.append(String.format("%f;", dval));

            int ival;

            ival = l2packet.getRaw0();
            // Divides by 655 so raw readings near 65500 reach the top of the 0 to 100 view; for
            // example 32750 plots at 50.
            rawTraces[0].addPoint(new TracePoint2D(metaIteration, ival / 655.0));
            rawTraces[0].setName(RAWVALUES[0] + ": " + ival);
            sb.append(String.format("%d;", ival));
            ival = l2packet.getRaw1();
            rawTraces[1].addPoint(new TracePoint2D(metaIteration, ival / 655.0));
            rawTraces[1].setName(RAWVALUES[1] + ": " + ival);
            sb.append(String.format("%d;", ival));

            // Called only for packets that pass the skip filter, so the displayed rate counts
            // plotted packets, not all received ones.
            measurePacketRate();

            // Writing under fwl keeps a button handler from closing or replacing fw halfway
            // through an append; a write failure is only logged and logging continues.
            synchronized (fwl) {
                if (null != fw) {
                    try {
                        sb.append("\r\n");
                        fw.append(sb.toString());
                    } catch (IOException ex) {
                        Logger.getLogger(MetadataPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
        // Run-length statistics on raw value 0, applied to every packet regardless of skip.
        // avgCount counts repeats of the current value. When the value changes, the finished run
        // is recorded in bucket avgCount, which means length avgCount + 1. For example, the
        // sequence 5,5,5,7 records a run of length 3 in bucket 2.
        int newValue = l2packet.getRaw0();
        if (newValue == oldValue) {
            avgCount++;
        } else {
            // Runs of 10 or more are clamped into the last bucket. That bucket is left out of the
            // average and the percentages, which cover run lengths 1 to 9.
            if (avgCount > (avgValues.length - 1)) {
                avgCount = avgValues.length - 1;
            }
            if (minValue > avgCount) {
                minValue = avgCount + 1;
            }
            if (maxValue < avgCount) {
                maxValue = avgCount + 1;
            }
            if (maxValue > (avgValues.length - 1)) {
                maxValue = avgValues.length - 1;
            }
            avgValues[avgCount]++;
            oldValue = newValue;

            int count = 0;
            int sum = 0;
            // The weighted mean of run lengths, where bucket i stands for length i + 1. With
            // buckets [2,0,1] the result is (1·2 + 3·1) / 3 ≈ 1.67.
            for (int i = 0; i < (avgValues.length - 1); i++) {
                count += avgValues[i];
                sum += (i + 1) * avgValues[i];
            }
            double avg = (double) sum / (double) count;

            jLabelStatAvg.setText(String.format("Avg: %.2f", avg));
            jLabelStatMin.setText(String.format("Min: %d", minValue));
            jLabelStatMax.setText(String.format("Max: %d", maxValue));
            jLabelStatValue.setText(String.format("Cur: %d", newValue));
            StringBuilder strb = new StringBuilder();
            strb.append("Overall -> ");
            for (int i = 0; i < (avgValues.length - 1); i++) {
                double percentage = 100.0 * ((double) avgValues[i] / (double) count);
                strb.append(i + 1).append(": ").append(String.format("%3.1f ", percentage));
            }
            jLabelStatOverall.setText(strb.toString());
            // Starts counting the new value's run from zero repeats.
            avgCount = 0;
        }
    }
    /**
     * The raw 0 value from the previous packet, starting at 0, so a first reading of 0 counts as a
     * repeat.
     */
    private int oldValue = 0;
    private int minValue = 1000;
    private int maxValue = 0;
    private int avgCount = 0;
    /**
     * Histogram of finished run lengths; its length sets both the clamp limit and the number of
     * percentage columns plus one.
     */
    private int[] avgValues = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private long packetCounter = 0;
    private long lastPacketCounter = 0;
    private long lastMeasureTime = 0;
    private javax.swing.JButton clearRecvButton;
    private javax.swing.JPanel graphBtm;
    private javax.swing.JPanel graphPanel;
    private javax.swing.JButton jButtonStatReset;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelStatAvg;
    private javax.swing.JLabel jLabelStatMax;
    private javax.swing.JLabel jLabelStatMin;
    private javax.swing.JLabel jLabelStatOverall;
    private javax.swing.JLabel jLabelStatSpacer;
    private javax.swing.JLabel jLabelStatValue;
    private javax.swing.JPanel jPanelStatistics;
    private javax.swing.JButton logButton;
    private info.monitorenter.gui.chart.Chart2D metaChart;
    private javax.swing.JLabel pktsPerSLabel;
    private javax.swing.JSpinner skipSpinner;
    // End of variables declaration//GEN-END:variables


    private void measurePacketRate() {
        packetCounter++;
        long now = System.currentTimeMillis();
        if (now - lastMeasureTime > 1000) {
            double rate = (double) (packetCounter - lastPacketCounter) / (now - lastMeasureTime);
            lastPacketCounter = packetCounter;
            lastMeasureTime = now;
            pktsPerSLabel.setText(String.format("%.3f pkt/s", rate * 1000));
        }
    }

    /**
     * @return the packetManager
     */
    public PacketManager getPacketManager() {
        return packetManager;
    }

    /**
     * @param newPacketManager the packetManager to set
     */
    public void setPacketManager(final PacketManager newPacketManager) {
        if (null != packetManager) {
            packetManager.subscriptionMemory.unsubscribe(this);
        }
        packetManager = newPacketManager;
        if (null != packetManager) {
            packetManager.subscriptionMemory.subscribe(this, L2SPCMetadataPacket.class);
        }
    }
}
