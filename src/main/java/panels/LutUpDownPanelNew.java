/*
 * Shows lookup tables read from and written to a device as curves on a chart, and drives those
 * transfers. The checkbox switches between two modes. Common tables are moved by a FlashManager on
 * background SwingWorkers, with the page chosen from the combo. Eight dynamic tables are handled
 * through DynamicLut pages. Every transfer reports progress as property-change events to the one
 * processListener, which decodes values, adds points to trace 0 (downloaded) or trace 1 (uploaded)
 * and refreshes the counter label. setPacketManager hands one packet manager to all three
 * communicating objects.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.flash.FlashManager;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.exceptions.DownloadException;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.comm.load.AbstractFlashLoad;
import com.j3d.comm.load.FlashDownload;
import com.j3d.comm.load.FlashUpload;
import com.j3d.generics.utils.Utils;

import helpers.DynamicLut;
import helpers.ParameterCommandPage;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.IRangePolicy;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.util.Range;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;

/**
 * Panel for showing the different up and downloaded luts,
 * using a jChart2D chart.
 * it involves routines for microSCAN dynamic luts and for the common luts
 *
 */
public class LutUpDownPanelNew extends JPanel {
    /**
     * Performs the common-table uploads and downloads; its process events reach processListener,
     * which the constructor registers.
     */
    private FlashManager lutManager = new FlashManager();
    
    /**
     * Index 0 names the trace for read-back data and index 1 the trace for computed uploads;
     * lutTraces and the listener use the same order.
     */
    private static final String LUTNAMES[] = {"Downloaded", "Uploaded"};
        
    /**
     * Trace2DLtd keeps at most this many points; a full common table plots 256 points and a
     * dynamic one plots 32, so both fit.
     */
    private static final int defaultTraceLength = 500;
    
    private ITrace2D[] lutTraces = new ITrace2D[LUTNAMES.length];
    
    /**
     * Holds the high byte of a pair between two download events; the listener merges it with the
     * next byte and resets it to zero after plotting.
     */
    private int lutDataTmp = 0;
    /**
     * These counters exist only for display by updateProgress: the last upload and download
     * sequence numbers, the bytes received so far and the last ack flags.
     */
    private int send_seq = 0;
    private int recv_seq = 0;
    private int dlbytes = 0;
    private int lastack = 0;
    /**
     * Bitwise OR of every ack flag word seen; nothing in this class clears it, so a flag set once
     * stays shown for the panel's lifetime.
     */
    private int ackerrors = 0;
    
    /**
     * Holds the common page model captured in the constructor, restored when the checkbox is
     * cleared.
     */
    private ComboBoxModel cBoxModelCommonSpc;
    /**
     * One name per dynamic page; in dynamic mode the selected combo index is used directly as the
     * index into the dynamic pages.
     */
    private static final String[] cBoxModelStringMicroSpc = {
        "Dynamic LUT F FW",
        "Dynamic LUT F BW",
        "Dynamic LUT I FW",
        "Dynamic LUT I BW",
        "Dynamic LUT Z FW",
        "Dynamic LUT Z BW",
        "Dynamic LUT HP F",
        "Dynamic LUT HP B"
    };
    
    private DynamicLut dynamicLuts = new DynamicLut();
    /**
     * Used here only to send the switch and disable command for a dynamic page.
     */
    private ParameterCommandPage cmdPage = new ParameterCommandPage();
    /**
     * Routes dynamic-page events: true after Download sends them to trace 0, false after Upload to
     * trace 1. Flash events ignore it, since their source type decides.
     */
    private boolean isDLutDownload = false;
    
    /**
     * Written on the event thread and read by the upload worker; it is replaced on each valid
     * upload choice and stays null when the dialog is cancelled.
     */
    private byte[] uploadlut = null;
    private JFileChooser jfc = new JFileChooser();
    
    /**
     * Trace i takes colour i in initChart; only the first LUTNAMES.length entries are used.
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
  
    /**
     * Single sink for progress events from the flash manager and all eight dynamic pages; the
     * event source's type selects how the new value is read.
     */
    private PropertyChangeListener processListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            AbstractFlashLoad lut = null;
            if (evt.getSource() instanceof FlashDownload) {
                lut = (FlashDownload) evt.getSource();
                // The new value is the 1-based count of bytes received, so the byte that just
                // arrived sits at position - 1.
                int position = (Integer) evt.getNewValue();
                int index = position - 1;
                // Bytes arrive high byte first: 0x12 at position 1, then 0x34 at position 2, gives
                // (0x12 << 8) + 0x34 = 0x1234.
                lutDataTmp = (lutDataTmp << 8) + lut.getValueAt(index);
                // Every second byte completes a 16-bit entry. Its x is index - 1, the offset of
                // its high byte, so entry i lands at 2 * i, the same x that setButton uses for its
                // curve.
                if (position % 2 == 0) {
                    lutTraces[0].addPoint(new TracePoint2D(index - 1, lutDataTmp));
                    lutDataTmp = 0;
                }
                recv_seq = lut.getSequence();
                dlbytes = position;
            } else if (evt.getSource() instanceof FlashUpload) {
                lut = (FlashUpload) evt.getSource();
                // Upload events only update the sequence; the uploaded curve was already drawn
                // before sending.
                send_seq = lut.getSequence();
            } else if (evt.getSource() instanceof DynamicLut.SingleDynamicLutPage) {
                DynamicLut.SingleDynamicLutPage dLut = (DynamicLut.SingleDynamicLutPage) evt.getSource();
                // For dynamic pages the new value is the entry address and the page supplies the
                // value, so points land at x 0 to 31.
                int addr = (Integer)evt.getNewValue();
                int val = dLut.getEntry(addr);
                if (isDLutDownload) {
                    lutTraces[0].addPoint(new TracePoint2D(addr, val) );
                } else {
                    lutTraces[1].addPoint(new TracePoint2D(addr, val) );
                }
            }
            // Only flash transfers carry ack flags; dynamic-page events leave lut null and skip
            // this.
            if (lut != null) {
                lastack = lut.getAckFlags();
                ackerrors |= lut.getAckFlags();
            }
            // Runs for every event, dynamic ones included, so the label always shows the latest
            // counters.
            updateProgress();
        }
    };
    
    private JButton clearButton;
    private JButton dLutDisableButton;
    private JToggleButton dLutSwitchButton;
    private JLabel fillLabel;
    private JLabel fillLabel1;
    private JLabel fillLabel2;
    private JLabel fillLabel3;
    private JButton getButton;
    private JPanel graphBtm;
    private JPanel graphPanel;
    private javax.swing.JComboBox lutCombo;
    private javax.swing.JLabel lutLabel;
    private javax.swing.JLabel lutLabel1;
    private javax.swing.JSpinner maxSpinner;
    private javax.swing.JSpinner minSpinner;
    private javax.swing.JLabel progLabel;
    private javax.swing.JButton setButton;
    private javax.swing.JCheckBox uSpcCheckBox;
    private Chart2D logChart;
    
    /** 
     * Creates new form LutUpDownPanelNew
     */
    public LutUpDownPanelNew() {
        // initComponents creates logChart and lutCombo, which initChart and the model capture
        // below both use, so it has to run first.
        initComponents();
        initChart();
        lutManager.addProcessListener(processListener);
        // Eight matches the eight dynamic names the combo shows in dynamic mode.
        for(int i = 0; i < 8; i++) {
            dynamicLuts.dLutPages[i].addProcessListener(processListener);
        }
        cBoxModelCommonSpc = lutCombo.getModel();   // save for change back to commonPROC
    }    
    
    private void initComponents() {
    	
        graphPanel = new javax.swing.JPanel();
        logChart = new Chart2D();
        graphBtm = new javax.swing.JPanel();
        uSpcCheckBox = new javax.swing.JCheckBox();
        dLutSwitchButton = new javax.swing.JToggleButton();
        dLutDisableButton = new javax.swing.JButton();
        fillLabel = new javax.swing.JLabel();
        progLabel = new javax.swing.JLabel();
        lutCombo = new javax.swing.JComboBox<>();
        lutLabel = new javax.swing.JLabel();
        fillLabel2 = new javax.swing.JLabel();
        minSpinner = new javax.swing.JSpinner();
        maxSpinner = new javax.swing.JSpinner();
        lutLabel1 = new javax.swing.JLabel();
        fillLabel1 = new javax.swing.JLabel();
        getButton = new javax.swing.JButton();
        setButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();
        fillLabel3 = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createTitledBorder("LookupTable"));
        setLayout(new java.awt.BorderLayout());

        graphPanel.setLayout(new java.awt.BorderLayout());

        logChart.setName("chart");
        logChart.setPreferredSize(new java.awt.Dimension(600, 400));
        graphPanel.add(logChart, BorderLayout.CENTER);

        // Right-aligned flow with 2-pixel gaps; controls appear in the order they are added below.
        graphBtm.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT, 2, 2));

        uSpcCheckBox.setText("\u00b5Spc - dLut");
        uSpcCheckBox.setToolTipText("switch between common PROC LUT and \u00b5Spc dynamic LUT up/download");
        uSpcCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uSpcCheckBoxActionPerformed(evt);
            }
        });

        graphBtm.add(uSpcCheckBox);
        
        // The label flips between A and B after each switch command that does not time out.
        dLutSwitchButton.setText("A");
        dLutSwitchButton.setToolTipText("switch and apply dynamic LUT");
        // Starts disabled and is enabled only while the dynamic-mode checkbox is selected.
        dLutSwitchButton.setEnabled(false);
        dLutSwitchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dLutSwitchButtonActionPerformed(evt);
            }
        });
        graphBtm.add(dLutSwitchButton);
               
        dLutDisableButton.setText("disable");
        dLutDisableButton.setEnabled(false);
        dLutDisableButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dLutDisableButtonActionPerformed(evt);
            }
        });

        graphBtm.add(dLutDisableButton);

        // Blank labels act only as spacers between control groups.
        fillLabel.setText("        ");
        graphBtm.add(fillLabel);

        progLabel.setText("-");
        graphBtm.add(progLabel);

        // The combo index plus LutEnum.getPageMin() is the upload and download page.
        lutCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Registers", "Dynamic LUT F/I", "Dynamic LUT Z/HP", "RES", "BiDi LUT FW F", "BiDi LUT BW F", "BiDi LUT FW I", "BiDi LUT BW I", "BiDi LUT FW Z", "BiDi LUT BW Z", "Tracking LUT AR", "Tracking LUT CR", "Tracking LUT CL", "Tracking LUT HpF", "Tracking LUT HpR", "Flatness LUT HpF", "Flatness LUT HpR", "Metadata LUT 0 FI", "Metadata LUT 0 ZA", "Metadata LUT 1 FI", "Metadata LUT 1 ZA", "Metadata LUT 2 FI", "Metadata LUT 2 ZA", "Metadata LUT 3 FI", "Metadata LUT 3 ZA", "Metadata LUT 4 FI", "Metadata LUT 4 ZA", "Metadata LUT 5 FI", "Metadata LUT 5 ZA", "Metadata LUT 6 FI", "Metadata LUT 6 ZA", "Metadata LUT 7 FI", "Metadata LUT 7 ZA", "Metadata LUT 8 FI", "Metadata LUT 8 ZA", "Metadata LUT 9 FI", "Metadata LUT 9 ZA", "Metadata LUT 10 FI", "Metadata LUT 10 ZA", "Metadata LUT 11 FI", "Metadata LUT 11 ZA", "Metadata LUT 12 FI", "Metadata LUT 12 ZA", "Metadata LUT 13 FI", "Metadata LUT 13 ZA", "Metadata LUT 14 FI", "Metadata LUT 14 ZA", "Metadata LUT 15 FI", "Metadata LUT 15 ZA" }));
        lutCombo.setMinimumSize(new java.awt.Dimension(125, 20));
        lutCombo.setPreferredSize(new java.awt.Dimension(125, 20));
        lutCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutComboActionPerformed(evt);
            }
        });

        graphBtm.add(lutCombo);

        lutLabel.setText("LUT");
        graphBtm.add(lutLabel);

        fillLabel2.setText("        ");
        graphBtm.add(fillLabel2);

        // Both spinners span 0 to 65535, the 16-bit range of an entry and of the chart's y axis;
        // they bound only the computed upload curves.
        minSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 65535, 1));
        graphBtm.add(minSpinner);

        maxSpinner.setModel(new javax.swing.SpinnerNumberModel(65535, 0, 65535, 1));
        graphBtm.add(maxSpinner);

        lutLabel1.setText("Range");
        graphBtm.add(lutLabel1);

        fillLabel1.setText("        ");
        graphBtm.add(fillLabel1);

        getButton.setText("Download");
        getButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getButtonActionPerformed(evt);
            }
        });

        graphBtm.add(getButton);

        setButton.setText("Upload");
        setButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setButtonActionPerformed(evt);
            }
        });

        graphBtm.add(setButton);

        clearButton.setText("Clear");
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        graphBtm.add(clearButton);

        fillLabel3.setText("        ");
        graphBtm.add(fillLabel3);

        graphPanel.add(graphBtm, BorderLayout.PAGE_END);

        add(graphPanel, BorderLayout.CENTER);
    }

    private void getButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Set before starting, so dynamic-page read events plot on the Downloaded trace.
        isDLutDownload = true;
        startDownload();
    }

    private void setButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Cleared so that dynamic-page events produced by sending this upload plot on the Uploaded
        // trace.
        isDLutDownload = false;
        boolean dynamicLutUpload = false;
        if(uSpcCheckBox.isSelected()) {
            dynamicLutUpload = true;
        }
        
        String offsetString = "0";
        int offset = 0;
        String[] uploads = {"Linear", "Offset", "Sinus", "Exponential", "Inverse", "Cancel"};
        // Returns the chosen option index: 0 to 4 for a curve, 5 for Cancel and -1 if the dialog
        // is closed.
        int sel = JOptionPane.showOptionDialog(this, "Upload selection", "upload select", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, uploads, "Cancel");
        if(sel == 1) {
            // Only the Offset choice asks for a value, which is parsed as a decimal int.
            offsetString = JOptionPane.showInputDialog(this, "please type in an offset value", Integer.valueOf(0));
            offset = Integer.parseInt(offsetString);
        }
        int min = (Integer) minSpinner.getValue();
        int max = (Integer) maxSpinner.getValue();
        uploadlut = null;

        // Cancel (5) and a closed dialog (-1) fall outside this range, so nothing is built or
        // sent.
        if(sel >= 0 && sel < uploads.length - 1) {
            // Sized for 256 16-bit entries; a dynamic upload fills only the first 64 bytes and
            // leaves the rest zero.
            uploadlut = new byte[512];
            lutTraces[1].removeAllPoints();

            int pageEntries = 256;
            if(dynamicLutUpload) {
                pageEntries = 32;
            }

            for (int i = 0; i < pageEntries; i++) {
                int entry = 0;
                // d is the entry's fraction of the table, running from 0 to just under 1 (255/256,
                // or 31/32 for dynamic pages).
                double d = i / 256.0;
                if(dynamicLutUpload) {
                    d = i / 32.0;
                }

                switch (sel) {
                    case 0: // Linear
                        // Example with min 0, max 65535 and i 128: d is 0.5, which gives (int)
                        // 32767.5 = 32767.
                        entry = min + (int)(d * (max - min));
                        break;
                    case 1: // Offset
                        // Every entry gets the same value, min + offset capped at max; for example
                        // min 100, offset 50 and max 120 give 120.
                        entry = (min + offset > max) ? max : min + offset;
                        break;
                    case 2: // Sinus
                        // One full period centred between min and max; i 64 of 256 gives d 0.25
                        // and sin 1, so 32767 + 32767 = 65534 for 0..65535.
                        entry = (min + max) / 2 + (int)(Math.sin(2.0 * Math.PI * d) * (max - min) / 2.0);
                        break;
                    case 3: // Exponential
                        // 2^d - 1 rises from 0 toward 1; at d 0.5 it is about 0.414, giving 27145
                        // for 0..65535.
                        entry = min + (int)((Math.pow(2.0, d) - 1.0) * (max - min));
                        break;
                    case 4: // Inverse
                        // 2/(2-d) - 1 rises from 0 toward 1 as d nears 1; at d 0.5 it is 1/3,
                        // giving 21845 for 0..65535.
                        entry = min + (int)((2.0 / (2.0 - d) - 1.0) * (max - min));
                        break;
                }
                
                if(false == dynamicLutUpload) {
                    // dynamic luts got only 32 entries while the ploting needs 256 entries
                    lutTraces[1].addPoint(2 * i, entry);
                }
                // Stored big-endian, high byte first: 27145 is 0x6A09, so 0x6A goes to offset 2i
                // and 0x09 to 2i+1, matching how downloads are decoded.
                uploadlut[2 * i + 0] = (byte) (entry >> 8);
                uploadlut[2 * i + 1] = (byte) (entry >> 0);
            }

            if (uploadlut == null) {
                JOptionPane.showMessageDialog(this, "no lut", "no lut", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            if(dynamicLutUpload) {
                /**
                 * sending of the calculated dynamic lut entries
                 ******************************************/
                int lutIndex = lutCombo.getSelectedIndex();
                // The combo shows the dynamic names in this mode, so its index selects the page;
                // applyLut receives the whole 512-byte buffer.
                dynamicLuts.getPage(lutIndex).applyLut(uploadlut);
                // Events from this page reach processListener with isDLutDownload false and plot
                // on the Uploaded trace.
                dynamicLuts.getPage(lutIndex).sendAllParams(true);
            } else {
                /**
                 * sending of the calculated lut entries
                 ******************************************/
                SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
                    @Override
                    protected Void doInBackground()  throws Exception{
                        // The transfer runs off the event thread; the button is disabled for its
                        // duration and the finally block re-enables it even after an exception.
                        try {
                            setButton.setEnabled(false);
                            // Progress events from this call reach processListener with a
                            // FlashUpload source and update send_seq and the ack counters.
                            lutManager.upload(lutCombo.getSelectedIndex() + LutEnum.getPageMin(), uploadlut);
                        } catch (UploadException ex) {
                            // The failure is shown and logged, and the worker ends with null; no
                            // retry follows.
                            JOptionPane.showMessageDialog(null, ex.getMessage(), "Upload Error", JOptionPane.ERROR_MESSAGE);
                            Logger.getLogger(LutUpDownPanelNew.class.getName()).log(Level.SEVERE, null, ex);
                            return null;
                        } finally {
                            setButton.setEnabled(true);
                        }
                        return null;
                    }
                };
                sw.execute();
            }
        }
    }

    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Clears both the downloaded and the uploaded trace; the counters in progLabel keep their
        // values.
        for(ITrace2D trace : logChart.getTraces()) {
            trace.removeAllPoints();
        }
    }

    private void lutComboActionPerformed(java.awt.event.ActionEvent evt) {
    }
            
    private void uSpcCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        // The two dynamic-page command buttons are active only in dynamic mode.
        dLutSwitchButton.setEnabled(uSpcCheckBox.isSelected());
        dLutDisableButton.setEnabled(uSpcCheckBox.isSelected());
        if(uSpcCheckBox.isSelected()) {
            // show available dynamic Lut
            lutCombo.setModel(new DefaultComboBoxModel(cBoxModelStringMicroSpc));
            
            // Dynamic pages plot at addresses 0 to 31, so the x view narrows to that span.
            logChart.getAxisX().setRangePolicy(new RangePolicyFixedViewport(new Range(0.0, 31.0)));
        } else {
            // show common Proc Lut
            lutCombo.setModel(cBoxModelCommonSpc);
            
            // Restores the 0 to 512 view from initChart, which covers the byte offsets where
            // common entries plot.
            logChart.getAxisX().setRangePolicy(new RangePolicyFixedViewport(new Range(0.0, 512.0)));
        }
    }

    private void dLutSwitchButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // A true result means a timeout; only a command that does not time out flips the label, so
        // the label follows the last switch that went through.
        if (sendDynamicLutSwitchCommand(true)){
            JOptionPane.showMessageDialog(this, "a timeout occured", "Send command error", JOptionPane.ERROR_MESSAGE);
        } else {
            dLutSwitchButton.setText(dLutSwitchButton.getText().equals("A") ? "B" : "A");
        }
    }

    private void dLutDisableButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Sends flag 0 for the selected page; the A/B label is left unchanged.
        if (sendDynamicLutSwitchCommand(false)) {
            JOptionPane.showMessageDialog(this, "a timeout occured", "Send command error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Getter for property packetManager.
     * @return Value of property packetManager.
     */
    public PacketManager getPacketManager() {
        // Delegates to lutManager, because the panel keeps no reference of its own.
        return lutManager.getPacketManager();
    }
    
    /**
     * Setter for property packetManager.
     * @param newPacketManager New value of property packetManager.
     */
    public void setPacketManager(PacketManager newPacketManager) {
        // One packet manager serves all three communicating objects, so flash transfers, dynamic
        // pages and switch commands share one connection.
        lutManager.setPacketManager(newPacketManager);
        dynamicLuts.setPacketManager(newPacketManager);
        cmdPage.setPacketManager(newPacketManager);
    }
    
    private void initChart() {
        // Y is fixed to 0..65535, the full span of a 16-bit entry; x is fixed to 0..512, which
        // covers byte offsets 0 to 510 where entries plot.
        IRangePolicy yRangePolicy = new RangePolicyFixedViewport(new Range(0.0, 65535.0));
        IRangePolicy xRangePolicy = new RangePolicyFixedViewport(new Range(0.0, 512.0));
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
        logChart.getAxisX().setRangePolicy(xRangePolicy);
        // Overrides the scale painting enabled above, so y tick values are not drawn.
        logChart.getAxisY().setPaintScale(false);
        logChart.setPaintLabels(true);
        for(int i = 0; i < LUTNAMES.length; i++) {
            ITrace2D trace = new Trace2DLtd(defaultTraceLength);
            trace.setColor(traceColors[i]);
            trace.setName(LUTNAMES[i]);
            lutTraces[i] = trace;
            logChart.addTrace(trace);
        }
    }
    
    private void startDownload() {
        // Only the Downloaded trace is cleared, so a previous upload curve stays for comparison.
        lutTraces[0].removeAllPoints();
        if(uSpcCheckBox.isSelected()) {
            // readAllParams reports each entry through processListener while isDLutDownload is
            // true.
            dynamicLuts.getPage(lutCombo.getSelectedIndex()).readAllParams();
        } else {
            SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    try {
                        getButton.setEnabled(false);
                        // Plot points come from listener events during this call; the returned
                        // bytes are only dumped as hex to standard error.
                        byte result[] = lutManager.download(lutCombo.getSelectedIndex() + LutEnum.getPageMin());
                        System.err.println(Utils.makeHexString(result, 0, result.length));
                    } catch (DownloadException ex) {
                        JOptionPane.showMessageDialog(null, ex.getMessage(), "Download Error", JOptionPane.ERROR_MESSAGE);
                        Logger.getLogger(LutUpDownPanelNew.class.getName()).log(Level.SEVERE, null, ex);
                        return null;
                    } finally {
                        getButton.setEnabled(true);
                    }
                    return null;
                }
            };
            sw.execute();
         }
    }

    private void updateProgress() {
        // Rebuilt from the shared counters on every event, so the label shows the latest transfer
        // state.
        progLabel.setText(" send_seq: " + send_seq + " recv_seq: " + recv_seq + " dlbytes: " + dlbytes + " lastack: " + lastack+" errors: "+ackerrors);
    }

    private boolean sendDynamicLutSwitchCommand(boolean enable) {
        boolean timeOut = false;
        try {
            // Uses the device page number of the selected dynamic page, not the combo index
            // itself.
            int lutPage = dynamicLuts.dLutPages[lutCombo.getSelectedIndex()].getPage();
            int activate = enable ? 1 : 0; 
            // page number in the high byte, enable flag in the low byte
            int param =  ((lutPage << 8) | activate);
            
            // The same packed value is stored on the command parameter and also passed to
            // performCommand; for example page 3 with enable gives 3 * 256 + 1 = 769.
            cmdPage.paramCommandSwitchDLutPage.setValue(param);
            // performCommand's result is returned as the timeout flag; if an InterruptedException
            // is caught, a dialog is shown and false is returned.
            timeOut = cmdPage.performCommand(cmdPage.paramCommandSwitchDLutPage, param, true);
        } catch (InterruptedException ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Send command error", JOptionPane.ERROR_MESSAGE);
        }
        return timeOut;
    }
}
