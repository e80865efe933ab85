package panels;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level2.LegacyMetadataPacket;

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

/**
 * This module is used to decode and visualize the legacy DAISY metadata packet.
 * A separate runnable LegacyMetaConsumer reads bytes from the packet manager,
 * assembles them into a LegacyMetadataPacket and calls the
 * {@link LegacyMetadataPanel#incomingPacket(LegacyMetadataPacket)}
 * method to draw the packet on the screen.
 */
public class LegacyMetadataPanel extends javax.swing.JPanel {

  /**
   * This may be null. It is set from outside and read by the decoder thread on every byte.
   */
  private PacketManager packetManager = null;

  /**
   * Packet manager address for sending/receiving.
   */
  private static final int SPC_ADDRESS = 0x0001;

  /**
   * Strings with the "human readable" metadata names.
   */
  private static final String[] METAVALUES = {
    "F", "I", "Z", "A", "C"
  };

  /**
   * Units shown with the metadata values.
   */
  private static final String[] METAUNITS = {
    "'", "T", "mm", "\"", "'"
  };

  /**
   * Arrays with the "human readable" raw names.
   */
  private static final String[] RAWVALUES = {
    "ARAW", "CRAW"
  };

  private static final int defaultTraceLength = 500;

  /**
   * And their corresponding traces
   */
  private ITrace2D[] metaTraces = new ITrace2D[METAVALUES.length];

  /**
   * Raw values and traces
   */
  private ITrace2D[] rawTraces = new ITrace2D[RAWVALUES.length];

  /**
   * Used as X value in the metadata traces
   */
  private int metaIteration = 0;

  /**
   * Used to open the file log file
   */
  private JFileChooser jfc = new JFileChooser();

  /**
   * FileWriter used to save the packet data to a CSV file.
   */
  private FileWriter fw;

  /**
   * Intrinsic lock for the fw object.
   */
  private final Integer fwl = 0;

  /**
   * A total of 19 trace colors.
   */
  private static final Color[] traceColors = new Color[]{
    new Color(0x88C6FF), new Color(0xFFFFFF),
    new Color(0x56FFEB), new Color(0xFFF314),
    new Color(0xFF70F7), new Color(0xFF0000),
    new Color(0xB2FFC5), new Color(0xF3C2FF),
    new Color(0xC1BBA4), new Color(0x3071D5),
    new Color(0xC20084), new Color(0xFF6A00),
    new Color(0x007F46), new Color(0xC49256),
    new Color(0x00FF00), new Color(0xFFF3A3),
    new Color(0xFFAA8E), new Color(0x4C9999),
    new Color(0xB2E1FF)
  };

  /**
   * Creates the panel, its chart and starts the decoder thread.
   */
  public LegacyMetadataPanel() {
    initComponents();
    initChart();
    // The decoder starts before any packet manager is set; until setPacketManager is called it
    // only polls and sleeps.
    startDecoder();
  }

  /**
   * Initialize a chart with the default properties.
   *
   * @param chart The chart to initialize.
   * @param yRangePolicy The fixed range of the Y axis.
   */
  private static void initChart(Chart2D chart, Range yRangePolicy) {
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
    chart.getAxisY().setRangePolicy(
            new RangePolicyFixedViewport(yRangePolicy));
    // no scale, labeling done with indicators.
    chart.getAxisY().setPaintScale(false);
    chart.setPaintLabels(true);
  }

  /**
   * Create an incremental chart and its traces.
   */
  private void initChart() {
    // The Y axis is fixed to 0..100; every trace is scaled into that range when points are added.
    initChart(metaChart, new Range(0, 100));

    // create each trace/value
    for (int i = 0; i < METAVALUES.length; i++) {
      // Each trace keeps only the last 500 points, and older ones drop off.
      ITrace2D trace = new Trace2DLtd(defaultTraceLength);
      trace.setColor(traceColors[i]);
      trace.setName(METAVALUES[i] + ": ?");
      metaTraces[i] = trace;
      metaChart.addTrace(trace);
    }
    // create each trace/value
    for (int i = 0; i < RAWVALUES.length; i++) {
      ITrace2D trace = new Trace2DLtd(defaultTraceLength);
      // Raw traces take the colors after the metadata ones (indices 5 and 6). The 19 colors limit
      // the total number of traces.
      trace.setColor(traceColors[i + METAVALUES.length]);
      trace.setName(RAWVALUES[i] + ": ?");
      rawTraces[i] = trace;
      metaChart.addTrace(trace);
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

    graphPanel = new javax.swing.JPanel();
    metaChart = new info.monitorenter.gui.chart.Chart2D();
    graphBtm = new javax.swing.JPanel();
    jToggleButton1 = new javax.swing.JToggleButton();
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

    metaChart.setName("chart");
    metaChart.setPreferredSize(new java.awt.Dimension(600, 400));
    graphPanel.add(metaChart, java.awt.BorderLayout.CENTER);

    graphBtm.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 2, 2));

    jToggleButton1.setText("jToggleButton1");
    jToggleButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jToggleButton1ActionPerformed(evt);
      }
    });
    graphBtm.add(jToggleButton1);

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

  private void logButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_logButtonActionPerformed
    // fwl guards fw against the decoder thread, which appends rows under the same lock; openFile
    // and closeFile take it. The button toggles: with no open writer it opens one, otherwise it
    // closes it.
    {
      try {
        if (fw == null) {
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
          jfc.setAcceptAllFileFilterUsed(false);
          // just open the file.
          if (JFileChooser.APPROVE_OPTION == jfc.showSaveDialog(this) && null != jfc.getSelectedFile()) {
            String tmp = jfc.getSelectedFile().getAbsolutePath();
            // Like the chooser filter, the extension check compares in lower case, so "a.CSV"
            // is saved as is.
            if (!tmp.toLowerCase().endsWith(".csv")) {
              tmp = tmp.concat(".csv");
            }
            File sel = new File(tmp);
            // The dialog offers OK and Cancel; OK returns 0, the same value as YES_OPTION, so OK
            // confirms overwriting.
            if (!sel.exists() || JOptionPane.YES_OPTION == JOptionPane.showOptionDialog(this, "File exists. Overwrite?",
                    "File exists. Overwrite?", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, null, null)) {
              openFile(sel);
            }
          }
        } else {
          closeFile();
        }
      } catch (IOException ex) {
        JOptionPane.showMessageDialog(this, "File Operation failed: \r\n"
                + ex.getLocalizedMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
        // After any failure the writer is dropped, so the button returns to "LogToFile".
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
    // Clearing removes points only. metaIteration keeps counting, so new points continue at the
    // current X value.
    for (ITrace2D trace : metaTraces) {
      trace.removeAllPoints();
    }
    for (ITrace2D trace : rawTraces) {
      trace.removeAllPoints();
    }
  }//GEN-LAST:event_clearRecvButtonActionPerformed

  private void jButtonStatResetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonStatResetActionPerformed
    // Reset sets minValue to the bucket count, 10, while the field starts at 1000. Either value is
    // larger than any clamped run, so the next run sets it.
    minValue = avgValues.length;
    maxValue = 0;
    avgCount = 0;
    for (int i = 0; i < avgValues.length; i++) {
      avgValues[i] = 0;
    }
  }//GEN-LAST:event_jButtonStatResetActionPerformed

  private void jToggleButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButton1ActionPerformed
    // When the toggle is selected the manager switches to raw mode, otherwise to DAISY mode.
    // Nothing happens without a manager.
    if (jToggleButton1.isSelected() && packetManager != null) {
      packetManager.switchMode(PacketManager.OperationModeEnum.RAW_MODE);
    } else if (packetManager != null) {
      packetManager.switchMode(PacketManager.OperationModeEnum.DAISY_MODE);
    }
  }//GEN-LAST:event_jToggleButton1ActionPerformed

  /**
   * Open file for logging.
   *
   * @param path Path to the file.
   * @throws IOException
   */
  private void openFile(File path) throws IOException {
    synchronized (fwl) {
      // An already open writer is closed first, so only one log file is ever open.
      if (fw != null) {
        closeFile();
      }
      //FileWriter setup
      fw = new FileWriter(path);
    }
  }

  /**
   * Close file
   *
   * @throws IOException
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
   * Starts a thread that decodes the legacy metadata packet asynchronously.
   */
  private void startDecoder() {
    Thread t = new Thread(LegacyMetaConsumer);
    t.start();
  }

  /**
   * Reads bytes from the packet manager, assembles 16 byte packets starting
   * with 0x3e and passes them to incomingPacket.
   */
  private Runnable LegacyMetaConsumer = new Runnable() {
    public void run() {
      LegacyMetadataPacket pkt = new LegacyMetadataPacket();
      int pktpos = 0;
      // This loop never exits. While no packet manager is set, or getByte returns a negative
      // value, it sleeps one second and polls again.
      while (true) {
        int b;
        PacketManager p = getPacketManager();
        if (p == null) {
          b = -1;
        } else {
          b = p.getByte(1000);
        }
        if (b < 0) {
          try {
            Thread.sleep(1000);
            continue;
          } catch (InterruptedException ex) {
            Logger.getLogger(
                    LegacyMetadataPanel.class.getName()).log(Level.SEVERE,
                    null, ex);
            continue;
          }
        }
        // skip any bytes that arent the intro up to the intro.
        if (pktpos > 0 || b == 0x3e) {
          pkt.set(pktpos, b);
          pktpos++;
        }
        if (pktpos >= 16) {
          // packet complete, update values and go on.
          pktpos = 0;
          // The same packet object is refilled for every packet, so incomingPacket must not keep a
          // reference to it. The call runs on the decoder thread, not the Swing event thread.
          incomingPacket(pkt);
        }
      }
    }

  };

  /**
   * Called when a new metadata packet has been received and validated.
   * Decode each field of the packet, updating labels and displays.
   *
   * @param l2packet The packet received.
   */
  public void incomingPacket(LegacyMetadataPacket l2packet) {
    // While the panel is hidden, packets are dropped entirely, so metaIteration, the packet rate
    // and the IAX statistics do not advance.
    if (!isVisible() || !isShowing()) {
      return;
    }
    int skip = ((Integer) skipSpinner.getValue());
    //CSV generation string
    StringBuilder sb = new StringBuilder();
    metaIteration++;
    // The spinner allows 1 to 16. With skip 3, only iterations 3, 6, 9 and so on are plotted,
    // logged and counted for the rate. The IAX statistics below run for every packet.
    if (metaIteration % skip == 0) {
      // A CSV row is semicolon separated, starts with the iteration and has 5 decoded values and 2
      // raw values. It ends with CRLF.
      sb.append(String.format("%d;", metaIteration));
      int omd = 2, rmd;
      /*
       * 
       * This part decodes the percentage values and displays on the graphic
       */
      rmd = omd + 3 * METAVALUES.length;
      double dval;
      // Focus
      dval = l2packet.getFocus();
      // This maps 0..infinity onto the fixed 0..100 axis: 0 gives 0, 1 gives 50, 9 gives 90, and
      // larger values approach 100.
      metaTraces[0].addPoint(new TracePoint2D(metaIteration, 100 - 100 / (dval + 1)));
      metaTraces[0].setName(METAVALUES[0] + ": " + dval + METAUNITS[0]);
      sb.append(String.format("%f;", dval));
      // Iris
      dval = l2packet.getIris();
      // These factors fit each value into the 0..100 Y range. The legend text shows the unscaled
      // value.
      metaTraces[1].addPoint(new TracePoint2D(metaIteration, dval * 2));
      metaTraces[1].setName(METAVALUES[1] + ": " + dval + METAUNITS[1]);
      sb.append(String.format("%f;", dval));
      // Zoom
      dval = l2packet.getZoom();
      metaTraces[2].addPoint(new TracePoint2D(metaIteration, dval / 3));
      metaTraces[2].setName(METAVALUES[2] + ": " + dval + METAUNITS[2]);
      sb.append(String.format("%f;", dval));
      // IAX
      dval = l2packet.getIax();
      metaTraces[3].addPoint(new TracePoint2D(metaIteration, dval * 5));
      metaTraces[3].setName(METAVALUES[3] + ": " + dval + METAUNITS[3]);
      sb.append(String.format("%f;", dval));
      // CVD
      dval = l2packet.getCvd();
      metaTraces[4].addPoint(new TracePoint2D(metaIteration, 100 - 100 / (dval + 1)));
      metaTraces[4].setName(METAVALUES[4] + ": " + dval + METAUNITS[4]);
      sb.append(String.format("%f;", dval));
      // raw data values. ARAW, not decoded.
      int ival = 0;
      // ival is always 0 here, so both raw traces stay at 0 and the CSV gets 0 in both raw
      // columns.
      rawTraces[0].addPoint(new TracePoint2D(metaIteration, ival / 655.0));
      rawTraces[0].setName(RAWVALUES[0] + ": " + ival);
      sb.append(String.format("%d;", ival));
      // raw data values. CRAW, not decoded.
      ival = 0;
      rawTraces[1].addPoint(new TracePoint2D(metaIteration, ival / 655.0));
      rawTraces[1].setName(RAWVALUES[1] + ": " + ival);
      sb.append(String.format("%d;", ival));
      // finally, measure packet rate. 
      measurePacketRate();
      //Only write to output if log file is opened:
      synchronized (fwl) {
        if (fw != null) {
          try {
            sb.append("\r\n");
            fw.append(sb.toString());

          } catch (IOException ex) {
            Logger.getLogger(LegacyMetadataPanel.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
      }
    }

    /*
     * This part counts how many packets the raw IAX value stays unchanged
     * and keeps a histogram of these counts.
     */
    int newValue = l2packet.getIaxRaw();
    // avgCount is the number of repeats of the same raw IAX value. A value held for 3 packets
    // gives 2 repeats and lands in bucket 2, which is shown as "3:" because labels use index plus
    // one.
    if (newValue == oldValue) {
      avgCount++;
    } else {
      // Runs longer than the array are clamped into the last bucket (index 9), which collects
      // every run of 9 or more repeats.
      if (avgCount > avgValues.length - 1) {
        avgCount = avgValues.length - 1;
      }
      // Min and max are stored in the same plus-one numbering as the labels.
      if (minValue > avgCount) {
        minValue = avgCount + 1;
      }
      if (maxValue < avgCount) {
        maxValue = avgCount + 1;
      }
      if (maxValue > avgValues.length - 1) {
        maxValue = avgValues.length - 1;
      }
      avgValues[avgCount]++;

      oldValue = newValue;
      //A change of value in IAX_RAW occurred, perform update:
      int count = 0;
      int sum = 0;
      // The last, clamped bucket is left out of count, sum and the percentages. If only that
      // bucket has hits, count is 0 and the average prints as NaN.
      for (int i = 0; i < avgValues.length - 1; i++) {
        count += avgValues[i];
        sum += (i + 1) * avgValues[i];
      }
      double avg = (double) sum / count;

      jLabelStatAvg.setText(String.format("Avg: %.2f", avg));
      jLabelStatMin.setText(String.format("Min: %d", minValue));
      jLabelStatMax.setText(String.format("Max: %d", maxValue));
      jLabelStatValue.setText(String.format("Cur: %d", newValue));

      StringBuilder strb = new StringBuilder();
      strb.append("Overall -> ");
      for (int i = 0; i < avgValues.length - 1; i++) {
        double percentage = 100d * ((double) avgValues[i] / count);
        strb.append(i + 1).append(": ").append(String.format("%3.1f ", percentage));
      }
      jLabelStatOverall.setText(strb.toString());
      // avgCount restarts for the new value. The packet that brought the change is not counted as
      // a repeat.
      avgCount = 0;
    }
  }
  /*
   * State of the IAX raw statistics and of the packet rate measurement.
   */
  private int oldValue = 0;
  private int minValue = 1000;
  private int maxValue = 0;
  private int avgCount = 0;
  private int[] avgValues = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  private long packetCounter = 0;
  private long lastPacketCounter = 0;
  private long lastMeasureTime = 0;

  /**
   * Measures the packet rate and shows it in the packet rate label.
   */
  private void measurePacketRate() {
    packetCounter++;
    long now = System.currentTimeMillis();
    // The rate is packets per millisecond times 1000. For example, 50 packets in 1250 ms gives
    // 0.04 times 1000, which is 40 pkt/s. On the first call lastMeasureTime is 0, so the first
    // value shown is near 0.
    if (now - lastMeasureTime > 1000) {
      //one second passed, calculate packet rate:
      double rate = (double) (packetCounter - lastPacketCounter) / (now - lastMeasureTime);
      lastPacketCounter = packetCounter;
      lastMeasureTime = now;
      //showinstatus
      pktsPerSLabel.setText(String.format("%.3f pkt/s", rate * 1000));
    }
  }

    // Variables declaration - do not modify//GEN-BEGIN:variables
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
    private javax.swing.JToggleButton jToggleButton1;
    private javax.swing.JButton logButton;
    private info.monitorenter.gui.chart.Chart2D metaChart;
    private javax.swing.JLabel pktsPerSLabel;
    private javax.swing.JSpinner skipSpinner;
    // End of variables declaration//GEN-END:variables

    /**
     * Get the value of packetManager
     *
     * @return the value of packetManager
     */
    public PacketManager getPacketManager() {
        return packetManager;
    }

    /**
     * Set the value of packetManager
     *
     * @param newPacketManager new value of packetManager
     */
    public void setPacketManager(PacketManager newPacketManager) {
        // The detach and attach steps do nothing. Only the reference is replaced, and the decoder
        // picks it up on its next read.
        if(null != packetManager){
            //detach
        }
        this.packetManager = newPacketManager;
        if(null != packetManager){
            //attach
        }
    }
}
