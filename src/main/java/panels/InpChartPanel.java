/*
 * Plots six numeric inputs carried by L2FiizacPacket payloads as live chart traces and can also
 * write them to a semicolon-separated file. setPacketManager subscribes the panel, and the packet
 * manager then delivers packets to incomingPacket. For each accepted packet, incomingPacket adds
 * one point per trace and, while a file is open, writes one text line. The skip spinner thins both
 * the chart and the file output. The writer fw is shared by the button handler and incomingPacket,
 * and every access that opens, closes or writes it synchronizes on fwl.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2FiizacPacket;
import com.j3d.comm.daisy.level2.L2Interpreter;

import info.monitorenter.gui.chart.IRangePolicy;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyMinimumViewport;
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

public class InpChartPanel extends javax.swing.JPanel implements L2Interpreter
{

    private PacketManager packetManager;
    private final static int SPC_ADDRESS = 0x01;
    /**
     * Trace labels. Their order must match the switch in incomingPacket: 0 focus, 1 iris1, 2 zoom,
     * 3 iax, 4 cvd, 5 iris2. The array length sets how many traces are built, so traceColors needs
     * at least that many entries.
     */
    private static final String[] FIIZAC_INPUTS = new String[]
    {
        "F", "I1", "Z", "A", "C", "I2"
    };
    /**
     * Each Trace2DLtd keeps only this many newest points and drops older ones as new points
     * arrive.
     */
    private static final int defaultTraceLength = 500;
    private ITrace2D[] fiizacTraces = new ITrace2D[FIIZAC_INPUTS.length];
    /**
     * Goes up by one for every L2FiizacPacket, including skipped ones. It is the x value and the
     * first column of each logged line, so with skip 3 the x values are 3, 6, 9. Clear never
     * resets it.
     */
    private int fiizacIteration = 0;
    private JFileChooser jfc = new JFileChooser();
    /**
     * Null means logging is off. The log button's text is chosen from this after every click.
     */
    private FileWriter fw;
    /**
     * Serves only as the monitor for fw. Being final keeps every synchronized block locking the
     * same object.
     */
    private final Integer fwl = 0;

    /**
     * Creates new form InpChartPanel
     */
    public InpChartPanel()
    {
        // initChart adds traces to logChart, which initComponents creates, so this order is
        // required.
        initComponents();
        initChart();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        logChart = new info.monitorenter.gui.chart.Chart2D();
        graphBtm = new javax.swing.JPanel();
        skipSpinner = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        logButton = new javax.swing.JButton();
        clearRecvButton = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        logChart.setName("chart"); // NOI18N
        logChart.setPreferredSize(new java.awt.Dimension(600, 400));
        add(logChart, java.awt.BorderLayout.CENTER);

        graphBtm.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 2, 2));
        graphBtm.add(skipSpinner);

        jLabel1.setText("Skip");
        graphBtm.add(jLabel1);

        logButton.setText("LogToFile");
        logButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                logButtonActionPerformed(evt);
            }
        });
        graphBtm.add(logButton);

        clearRecvButton.setText("Clear");
        clearRecvButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                clearRecvButtonActionPerformed(evt);
            }
        });
        graphBtm.add(clearRecvButton);

        add(graphBtm, java.awt.BorderLayout.PAGE_END);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Toggles logging: with no open writer it asks for a file, otherwise it closes the current
     * one.
     */
    private void logButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_logButtonActionPerformed
    {//GEN-HEADEREND:event_logButtonActionPerformed
        // Opening and closing run under the same lock as the packet writes (inside openFile and
        // closeFile), so a packet cannot write halfway through a swap.
        {
            try
            {
                if (fw == null)
                {
                    jfc.setFileFilter(new FileFilter()
                    {
                        @Override
                        public boolean accept(File f)
                        {
                            // Directories stay visible for navigation, and files match on a
                            // case-insensitive .csv suffix. The chosen name is used as is, with no
                            // extension added.
                            return f.isDirectory() || (f.isFile() && f.getPath().toLowerCase().endsWith(".csv"));
                        }

                        @Override
                        public String getDescription()
                        {
                            return "Comma Separated Values (*.csv)";
                        }
                    });
                    jfc.setAcceptAllFileFilterUsed(false);
                    int returnVal = jfc.showSaveDialog(this);
                    if (JFileChooser.APPROVE_OPTION == returnVal)
                    {
                        if (null != jfc.getSelectedFile())
                        {
                            File sel = jfc.getSelectedFile();
                            boolean overwrite = false;
                            if (sel.exists())
                            {
                                // Ask if we are sure.
                                overwrite = 0 == JOptionPane.showOptionDialog(this,
                                        "File exists. Overwrite?",
                                        "File exists. Overwrite?",
                                        JOptionPane.OK_CANCEL_OPTION, //option type
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        null,
                                        null);
                            } else
                            {
                                overwrite = true;
                            }
                            if (overwrite)
                            {
                                // FileWriter without an append flag truncates an existing file,
                                // which is why the overwrite check comes first.
                                openFile(jfc.getSelectedFile());
                            }
                        }
                    }
                } else
                {
                    closeFile();
                }
            } catch (IOException ex)
            {
                // Whether the open or the close failed, the writer reference is dropped so the
                // panel returns to the not-logging state.
                JOptionPane.showMessageDialog(this, "File Operation failed: \r\n" + ex.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                synchronized (fwl)
                {
                    fw = null;
                }
            }
            // Evaluated after the try so the label also reflects a cancelled dialog or a failed
            // operation.
            if (fw == null)
            {
                logButton.setText("LogToFile");
            } else
            {
                logButton.setText("StopLogging");
            }
        }
    }//GEN-LAST:event_logButtonActionPerformed

    private void clearRecvButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_clearRecvButtonActionPerformed
    {//GEN-HEADEREND:event_clearRecvButtonActionPerformed
        // Only points are removed. Trace names keep their last value, and fiizacIteration
        // continues, so new points start at higher x values.
        for (ITrace2D trace : logChart.getTraces())
        {
            trace.removeAllPoints();
        }
    }//GEN-LAST:event_clearRecvButtonActionPerformed

    private void initChart()
    {
        // The y axis always shows at least 0 to 0xFFFF. It widens only if a value falls outside
        // that range.
        IRangePolicy yRangePolicy = new RangePolicyMinimumViewport(new Range(0, 0xFFFF));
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
        // This later call overrides the earlier setPaintScale(true), so the y scale is hidden
        // while its grid is still painted.
        logChart.getAxisY().setPaintScale(false);
        logChart.setPaintLabels(true);

        for (int i = 0; i < FIIZAC_INPUTS.length; i++)
        {
            ITrace2D trace = new Trace2DLtd(defaultTraceLength);
            trace.setColor(traceColors[i]);
            // The "?" stays in the legend until the first packet sets a real value.
            trace.setName(FIIZAC_INPUTS[i] + ": ?");
            fiizacTraces[i] = trace;
            logChart.addTrace(trace);
        }
    }

    /**
     * Any writer already open is closed first. closeFile takes the same lock again, which Java's
     * reentrant monitors allow.
     */
    private void openFile(File path) throws IOException
    {
        synchronized (fwl)
        {
            if (fw != null)
            {
                closeFile();
            }
            fw = new FileWriter(path);
        }
    }

    private void closeFile() throws IOException
    {
        synchronized (fwl)
        {
            if (fw != null)
            {
                // If close throws, fw is not cleared here. The button handler's catch block clears
                // it instead.
                fw.close();
                fw = null;
            }
        }
    }

    @Override
    public void incomingPacket(L1Packet l1packet)
    {
        // Other payload types return before the counter is touched, so they leave no gaps in the x
        // values.
        if (!(l1packet.payload instanceof L2FiizacPacket))
        {
            return;
        }
        L2FiizacPacket l2packet = (L2FiizacPacket) l1packet.payload;

        // A skip of 0 records every packet. With skip 3, only iterations divisible by 3 are
        // recorded. A negative value acts like its absolute value, because Java's % yields 0 for
        // multiples either way.
        int skip = (int) skipSpinner.getValue();
        StringBuilder sb = new StringBuilder();
        fiizacIteration++;
        boolean append;
        if (skip != 0)
        {
            append = ((fiizacIteration % skip) == 0);
        } else
        {
            append = true;
        }
        if (append)
        {
            // A line looks like "12;v0;v1;v2;v3;v4;v5;" followed by CRLF, with a semicolon after
            // every field including the last.
            sb.append(String.format("%d;", fiizacIteration));

            for (int i = 0; i < FIIZAC_INPUTS.length; i++)
            {
                int val;
                switch (i)
                {
                    case 0:
                        val = l2packet.getFocus();
                        break;
                    case 1:
                        val = l2packet.getIris1();
                        break;
                    case 2:
                        val = l2packet.getZoom();
                        break;
                    case 3:
                        val = l2packet.getIax();
                        break;
                    case 4:
                        val = l2packet.getCvd();
                        break;
                    case 5:
                        val = l2packet.getIris2();
                        break;
                    default:
                        val = 0;
                        break;
                }
                // Each trace is given its own TracePoint2D instance, sharing x = fiizacIteration.
                fiizacTraces[i].addPoint(new TracePoint2D(
                        fiizacIteration,
                        val));
                // Renaming the trace puts the latest value into the chart legend.
                fiizacTraces[i].setName(FIIZAC_INPUTS[i] + ": " + val);
                sb.append(String.format("%d;", val));
            }
            // The line is built and the chart updated before taking the lock, so only the file
            // write waits on a concurrent open or close.
            synchronized (fwl)
            {
                if (fw != null)
                {
                    try
                    {
                        sb.append("\r\n");
                        fw.append(sb.toString());
                    } catch (IOException ex)
                    {
                        // A write failure is only logged. fw stays open, so later packets keep
                        // trying to write.
                        Logger.getLogger(InpChartPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

        }
    }

    /**
     * @return the packetManager
     */
    public PacketManager getPacketManager()
    {
        return packetManager;
    }

    /**
     * @param newPacketManager the packetManager to set
     */
    public void setPacketManager(PacketManager newPacketManager)
    {
        // Unsubscribing the old manager first stops packets from arriving from two sources.
        // Passing null simply detaches the panel.
        if (null != this.packetManager)
        {
            // Unsubscribe from last packet manager
            this.packetManager.subscriptionMemory.unsubscribe(this);
        }

        this.packetManager = newPacketManager;
        if (null != this.packetManager)
        {
            this.packetManager.subscriptionMemory.subscribe(this,
                    L2FiizacPacket.class);
            L2FiizacPacket fiizacPacket = new L2FiizacPacket();
        }

    }

    /**
     * Indexed by trace position. Only the first FIIZAC_INPUTS.length entries are used.
     */
    private static final Color[] traceColors
            = new Color[]
            {
                // RGB =  8963839 = 0x88c6ff
                new Color(0x88c6ff),
                // RGB = 16777215 = 0xFFFFFF=White
                new Color(0xFFFFFF),
                // RGB =  5701611 = 0x56ffeb
                new Color(0x56ffeb),
                // RGB = 16773908 = 0xfff314
                new Color(0xfff314),
                // RGB = 16740599 = 0xff70f7
                new Color(0xff70f7),
                // RGB = 16711680 = 0xff0000=Red
                new Color(0xff0000),
                // RGB = 11730885 = 0xb2ffc5
                new Color(0xb2ffc5),
                // RGB = 15975167 = 0xf3c2ff
                new Color(0xf3c2ff),
                // RGB = 12696484 = 0xc1bba4
                new Color(0xc1bba4),
                // RGB =  3174869 = 0x3071d5
                new Color(0x3071d5),
                // RGB = 12714116 = 0xc20084
                new Color(0xc20084),
                // RGB = 16738816 = 0xff6a00
                new Color(0xff6a00),
                // RGB =    32582 = 0x007f46
                new Color(0x007f46),
                // RGB = 12882518 = 0xc49256
                new Color(0xc49256),
                // RGB =    65280 = 0x00ff00=Lime
                new Color(0x00ff00),
                // RGB = 16774051 = 0xfff3a3
                new Color(0xfff3a3),
                // RGB = 16755342 = 0xffaa8e
                new Color(0xffaa8e),
                // RGB =  5020057 = 0x4c9999
                new Color(0x4c9999),
                // RGB = 11723263 = 0xb2e1ff
                new Color(0xb2e1ff)
            };

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton clearRecvButton;
    private javax.swing.JPanel graphBtm;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton logButton;
    private info.monitorenter.gui.chart.Chart2D logChart;
    /**
     * Read on every incoming packet, so changing it takes effect from the next packet onward.
     */
    private javax.swing.JSpinner skipSpinner;
    // End of variables declaration//GEN-END:variables

}
