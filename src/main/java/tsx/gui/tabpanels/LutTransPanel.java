/*
 * Downloads lens metadata flash pages from a device in SPC-5000 mode, repacks them into SPC-7000
 * lens metadata pages, shows each resulting page in a tab and offers to save the set as a .sfd
 * file. A click runs downloadLuts, which queues 33 page reads on an SpcLoadSwingWorker, followed
 * by a step that calls translate and showData, then a step that calls storeLuts. The translated
 * pages are kept in the shared spc map. setTsxInfo must be called before the button is used,
 * because enableButtons and the download both read tsxInfo. Two listeners drive the button: one
 * follows the collection's SPC model, the other the worker's run state.
 */
package tsx.gui.tabpanels;

import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.exceptions.DownloadException;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;
import com.j3d.generics.utils.Utils;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import zennotra.tb2basics.TFCCFileChooser;

import tsx.calibration.SpcData;
import tsx.calibration.TsxData;
import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.FlashTypeEnum;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;

public class LutTransPanel extends javax.swing.JPanel {

    /**
     * Reacts only to "SPC-Model" events, matched case-insensitively, whose source is a
     * TsxInfoCollection and whose new value is a model enum. It then re-evaluates whether the
     * button may be used.
     */
    private PropertyChangeListener pcl = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() instanceof TsxInfoCollection
                    && evt.getPropertyName().equalsIgnoreCase(
                            "SPC-Model")
                    && evt.getNewValue() instanceof TsxData.SpcModelEnum) {
                enableButtons();
            }
        }
    };    // Data Section
    private TsxInfoCollection tsxInfo;
    private TFCCFileChooser jfc;
    private static final String DEFAULT_EXTENSION = ".sfd";
    /**
     * Translated pages keyed by SPC-7000 page number. It is null until a download has been
     * translated, and it is set back to null when starting a download fails.
     */
    private Map<Integer, byte[]> spc;
    
        private javax.swing.JPanel jPanelButtons;
    private javax.swing.JTabbedPane jTabbedPaneFlashPages;
    private javax.swing.JLabel lblLutTxtStatus;
    private javax.swing.JPanel lutEditorPanel;
    private javax.swing.JButton lutLoadBtn;
    private javax.swing.JPanel motorsPanel;
    private javax.swing.ButtonGroup settingBtnGrp;
    
    /**
     * Creates new form LutTransPanel
     */
    public LutTransPanel() {
        initComponents();
        // The filter accepts directories so the user can navigate. It accepts files only when
        // their path ends in .sfd, in any letter case.
        jfc = new TFCCFileChooser("spcdump");
        jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
            
            @Override
            public boolean accept(File f) {
                return f.isDirectory() || (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(DEFAULT_EXTENSION));
            }
            
            @Override
            public String getDescription() {
                return "Upload LUT (*" + DEFAULT_EXTENSION + ")";
            }
        });
        
        // At construction spc is still null, so the status label reads "No Data!" and the tab pane
        // stays hidden.
        showData();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        settingBtnGrp = new javax.swing.ButtonGroup();
        motorsPanel = new javax.swing.JPanel();
        lutEditorPanel = new javax.swing.JPanel();
        lblLutTxtStatus = new javax.swing.JLabel();
        jTabbedPaneFlashPages = new javax.swing.JTabbedPane();
        jPanelButtons = new javax.swing.JPanel();
        lutLoadBtn = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        motorsPanel.setBorder(javax.swing.BorderFactory
                .createTitledBorder("SPC-5000 -> SPC-7000 Lens Metadata LUT Translator"));
        motorsPanel.setLayout(new java.awt.GridBagLayout());

        lutEditorPanel.setLayout(new java.awt.BorderLayout());

        // A single space rather than an empty string keeps one line of height reserved for later
        // status text.
        lblLutTxtStatus.setText(" ");
        lutEditorPanel.add(lblLutTxtStatus, java.awt.BorderLayout.SOUTH);
        lutEditorPanel.add(jTabbedPaneFlashPages, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        motorsPanel.add(lutEditorPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // The titled panel fills row 0 across both columns. The button strip is placed below it at
        // column 1, anchored to the top-right corner.
        add(motorsPanel, gridBagConstraints);

        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 3, 3));

        lutLoadBtn.setText("Action!");
        lutLoadBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutLoadBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutLoadBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        add(jPanelButtons, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void lutLoadBtnActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_lutLoadBtnActionPerformed
        downloadLuts();
    }// GEN-LAST:event_lutLoadBtnActionPerformed

    public void setTsxInfo(final TsxInfoCollection tsxInfo) {
        // Returning early for the same collection keeps pcl from being registered on it a second
        // time.
        if (tsxInfo.equals(this.tsxInfo)) {
            return;
        }
        this.tsxInfo = tsxInfo;
        if (tsxInfo != null) {
            tsxInfo.addPropertyChangeListener(pcl);
            // Firing the current model with a null old value makes pcl run at once, so the button
            // state matches the device without waiting for a later model change.
            tsxInfo.firePropertyChange("SPC-Model", null, tsxInfo.
                    getSpcModel());
        }
    }

    private void storeLuts() {
        // Without translated data there is nothing to write, so the method returns without opening
        // a dialog. It also returns quietly when the dialog is cancelled or no file is chosen.
        if (spc == null || spc.size() == 0) {
            return;
        }
        int ret;
        ret = jfc.showSaveDialog(this);
        if (ret != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File sel = jfc.getSelectedFile();
        if (sel == null) {
            return;
        }
        // The extension is added when the user did not type it, so the saved file always
        // matches the chooser's filter.
        if (!sel.getAbsolutePath().toLowerCase().endsWith(DEFAULT_EXTENSION)) {
            sel = new File(sel.getAbsolutePath() + DEFAULT_EXTENSION);
        }
        if (sel.exists()) {
            ret = JOptionPane.showConfirmDialog(this,
                    "File already exists. Overwrite?", "File Exists",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (ret != JOptionPane.YES_OPTION) {
                return;
            }
        }
        try {
            String path = sel.getAbsolutePath();
            // Setting the final path, including any added extension, as the chooser's selection
            // means the next dialog shows it.
            jfc.setSelectedFile(new File(path));
            SpcData data = new SpcData();
            data.setSpc(spc);
            data.save(path);
        } catch (Exception e) {
            tsxInfo.getLogger().addText("LUT could not be saved to file!");
            JOptionPane.showMessageDialog(this, "LUT could not be saved to File!",
                    "No LUT!", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            // On failure the user gets a log line, a dialog and the exception text in the status
            // label. spc is kept, so a later save can retry.
            lblLutTxtStatus.setText(e.getMessage());
        }
    }

    private void downloadLuts() {
        SpcLoadSwingWorker download = null;
        try {
            if (tsxInfo == null) {
                throw new DownloadException("No TsxInfoCollection, no upload!");
            }
            download = tsxInfo.createSpcLoadSwingWorker();
            // Each 512-byte buffer is put in the map and also handed to its download step. The
            // step fills that same array, and translate later reads it back from tmp by page
            // number.
            final Map<Integer, byte[]> tmp = new ConcurrentSkipListMap<Integer, byte[]>();
            int pageFrom = 27;
            int pageTo = 59;
            // Pages 27 through 59 give 33 pages, which is exactly the 11 groups of three that
            // translate reads.
            for (Integer page = pageFrom; page <= pageTo; page++) {
                tmp.put(page, new byte[512]);
                download.addDownloadStep("Downloading page : " + page, page, tmp.get(page), FlashTypeEnum.FLASH);
            }
            // The steps are queued after all downloads, so translation only starts once every page
            // buffer has been filled. Saving is queued after display, so the user sees the data
            // before the save dialog opens.
            download.add(new AbstractSpcLoadStep("Show Data") {
                @Override
                public void perform() throws Exception {
                    translate(tmp);
                    showData();
                }
            });
            download.add(new AbstractSpcLoadStep("Store Data") {
                @Override
                public void perform() throws Exception {
                    storeLuts();
                }
            });
            // Registering loadListener before execute ensures the worker's STARTED state change is
            // seen and the button is disabled.
            download.addPropertyChangeListener(loadListener);
            download.execute();
            download = null;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(),
                    "Download error!", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(SpcLoadSwingWorker.class.getName()).log(Level.SEVERE,
                    null, ex);
            spc = null;
            if (tsxInfo != null && tsxInfo.getLogger() != null) {
                tsxInfo.getLogger().addText(ex.getMessage());
            }
        } finally {
            download = null;
        }
    }

    /**
     * Builds the SPC-7000 pages for 11 lenses. Lens i uses source pages 27+3i, 28+3i and 29+3i,
     * for example pages 33, 34 and 35 when i = 2. It produces two target pages per lens, at
     * METADATA_FI_00's page + 2i and METADATA_ZA_00's page + 2i. The lens list must hold at least
     * 12 names, because names[i + 1] skips index 0.
     */
    private void translate(Map<Integer, byte[]> tmp) {
        spc = new ConcurrentSkipListMap<Integer, byte[]>();
        String[] names = tsxInfo.getTsxConfig().getLensList();
        for (int i = 0; i < 11; i++) {
            byte[] bf = tmp.get(27 + 3 * i);
            byte[] bi = tmp.get(27 + 3 * i + 1);
            byte[] bz = tmp.get(27 + 3 * i + 2);
            byte[] bfi = new byte[512];
            byte[] bza = new byte[512];
            // Each lens gets a fresh lens info block carrying its short name. The first 256 bytes
            // of that block's configuration fill the second half of the ZA page.
            Spc7000LensInfo info = new Spc7000LensInfo(Spc7000LensInfo.getLensPage(0));
            info.setStringValue(Spc7000LensInfo.Fields.SHORTNAME, names[i + 1]);
            info.setValue(Spc7000LensInfo.Fields.VERSION, info.getVersion());
            byte[] cfg = info.getConfiguration();
            // From each 4-byte group of a source page, only bytes 2 and 3 are kept, which halves
            // 512 bytes to 256. For example, with p = 5, bf[22] and bf[23] go to bfi[10] and
            // bfi[11]. The bi bytes go to the same offsets plus 256.
            for (int p = 0; p < 128; p++) {
                bfi[2 * p + 0] = bf[4 * p + 2];
                bfi[2 * p + 1] = bf[4 * p + 3];
                bfi[256 + 2 * p + 0] = bi[4 * p + 2];
                bfi[256 + 2 * p + 1] = bi[4 * p + 3];
                bza[2 * p + 0] = bz[4 * p + 2];
                bza[2 * p + 1] = bz[4 * p + 3];
            }
            // The configuration array must be at least 256 bytes long, otherwise this copy throws.
            for (int p = 0; p < 256; p++) {
                bza[256 + p] = cfg[p];
            }
            spc.put(LutEnum.METADATA_FI_00.getPage() + 2 * i, bfi);
            spc.put(LutEnum.METADATA_ZA_00.getPage() + 2 * i, bza);
        }
    }

    private PropertyChangeListener loadListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Only the worker's "state" property matters here. The button is locked while the
            // worker runs and re-evaluated when it ends, whether the run succeeded or failed.
            if ("state".equalsIgnoreCase(evt.getPropertyName())) {
                if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
                    disableButtons();
                } else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
                    enableButtons();
                }
            }
        }
    };

    private void showData() {
        // The tabs are rebuilt from scratch on every call. The pane is hidden while it is being
        // filled and shown again only when there is at least one page.
        jTabbedPaneFlashPages.removeAll();
        jTabbedPaneFlashPages.setVisible(false);
        if (spc == null || spc.size() == 0) {
            lblLutTxtStatus.setText("No Data!");
            lblLutTxtStatus.setForeground(Color.black);
            return;
        }
        for (Integer page : spc.keySet()) {
            // Tabs appear in ascending page order because spc is a sorted skip-list map. Each
            // page's bytes are turned into read-only text by Utils.makeString, using the separator
            // arguments shown.
            JTextArea txt = new JTextArea(Utils.makeString(spc.get(page), "", "\r\n", 32));
            txt.setFont(new java.awt.Font("Courier New", 0, 18));
            txt.setEditable(false);
            jTabbedPaneFlashPages.add(page.toString(), txt);
        }
        jTabbedPaneFlashPages.setVisible(true);
    }

    /**
     * enables the buttons
     */
    private void enableButtons() {
        // The button is usable only in SPC-5000 mode. In any other mode its label explains why it
        // is disabled. tsxInfo must already be set when this runs.
        boolean enabled = tsxInfo.getSpcModel()
                == TsxData.SpcModelEnum.SPC_5000;
        lutLoadBtn.setEnabled(enabled);
        lutLoadBtn.setText(enabled ? "Action!" : "Not in SPC-5000 mode");
    }

    /**
     * disables the buttons
     */
    private void disableButtons() {
        // Locking the button while a worker runs prevents a second download from being queued over
        // the first.
        lutLoadBtn.setEnabled(false);
    }
}
