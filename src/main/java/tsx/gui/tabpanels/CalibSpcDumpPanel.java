/*
 * Swing panel that moves pages of SPC flash data between the device, an in-memory page map and
 * ".sfd" files, and shows each page in its own read-only text tab. Device actions (load, store,
 * verify) build an SpcLoadSwingWorker from the attached TsxInfoCollection and queue one step per
 * page in the chosen range, while the file buttons go through SpcData. The map field spc is the
 * shared state: download and file load replace it, and showData, upload, verify and file save read
 * it. setTsxInfo has to be called before the device and file actions can succeed, since they all
 * use that collection, and loadListener locks the device buttons while a worker runs.
 */
package tsx.gui.tabpanels;

import com.j3d.comm.exceptions.DownloadException;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.comm.exceptions.VerifyException;
import com.j3d.generics.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import zennotra.tb2basics.TFCCFileChooser;

import tsx.calibration.SpcData;
import tsx.calibration.TsxData;
import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.FlashTypeEnum;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.utility.SpinnerNumberModelSpcFactory;

public class CalibSpcDumpPanel extends JPanel {
	/**
	 * Both factories are static, so a model change arriving at any panel instance changes the
	 * spinner ranges produced for every instance; they start at SPC_5000 until a model event
	 * arrives.
	 */
	private static final SpinnerNumberModelSpcFactory	SPINNER_FROM			= new SpinnerNumberModelSpcFactory(TsxData.SpcModelEnum.SPC_5000, true);
	private static final SpinnerNumberModelSpcFactory	SPINNER_TO				= new SpinnerNumberModelSpcFactory(TsxData.SpcModelEnum.SPC_5000, false);

	/**
	 * Reacts only to a case-insensitive "SPC-Model" event from a TsxInfoCollection whose new value
	 * is a SpcModelEnum; it retargets both factories and gives each spinner a freshly built model,
	 * so the page ranges follow the current SPC model.
	 */
	private PropertyChangeListener						pcl						= new PropertyChangeListener() {

																					@Override
																					public void propertyChange(PropertyChangeEvent evt) {
																						if (evt.getSource() instanceof TsxInfoCollection && evt.getPropertyName().equalsIgnoreCase("SPC-Model")
																								&& evt.getNewValue() instanceof TsxData.SpcModelEnum) {
																							TsxData.SpcModelEnum spcModel = (TsxData.SpcModelEnum) evt.getNewValue();
																							SPINNER_FROM.setSpcModel(spcModel);
																							SPINNER_TO.setSpcModel(spcModel);
																							jSpinnerPageFrom.setModel(SPINNER_FROM.newSpinnerModel());
																							jSpinnerPageTo.setModel(SPINNER_TO.newSpinnerModel());
																						}
																					}
																				};

	private TsxInfoCollection							tsxInfo;
	private TFCCFileChooser								jfc;
	private static final String							DEFAULT_EXTENSION		= ".sfd";
	/**
	 * Page number to page bytes; null until a download or file load succeeds. Upload and verify
	 * take the first and last key as the lowest and highest page, so iteration order has to be
	 * ascending, which the ConcurrentSkipListMap built by the download path gives.
	 */
	private Map<Integer, byte[]>						spc;

	private ButtonGroup settingBtnGrp;
	private JCheckBox jCheckBoxAllPages;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabelDelimiter;
	private JLabel jLabelPages;
	private JPanel jPanelButtons;
	private JSpinner jSpinnerPageFrom;
	private JSpinner jSpinnerPageTo;
	private JTabbedPane jTabbedPaneFlashPages;
	private JLabel lblLutTxtStatus;
	private JPanel lutEditorPanel;
	private JButton lutLoadBtn;
	private JButton lutLoadFileBtn;
	private JButton lutStoreBtn;
	private JButton lutStoreFileBtn;
	private JButton lutVerifyBtn;
	private JPanel motorsPanel;

	/**
	 * initComponents must run first because it creates every widget the later lines touch; the
	 * closing showData call shows "No Data!" because spc is still null.
	 */
	public CalibSpcDumpPanel() {
		initComponents();
		jfc = new TFCCFileChooser("spcdump");
		jfc.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				// Directories pass so the user can navigate, and files pass only when their path
				// ends in ".sfd" in any letter case.
				return f.isDirectory() || (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(DEFAULT_EXTENSION));
			}

			@Override
			public String getDescription() {
				return "Upload LUT (*" + DEFAULT_EXTENSION + ")";
			}
		});
		// These models come from the static factories and are replaced again by pcl once
		// setTsxInfo fires the collection's model.
		jSpinnerPageFrom.setModel(SPINNER_FROM.newSpinnerModel());
		jSpinnerPageTo.setModel(SPINNER_TO.newSpinnerModel());
		showData();
	}

	/**
	 * Builds the layout: the titled "SPC" panel holds the page tabs with the status label beneath
	 * and fills grid cell (0,0) across two columns, while the button row sits at (1,1) anchored
	 * north-east.
	 */
	private void initComponents() {

		settingBtnGrp = new javax.swing.ButtonGroup();
		motorsPanel = new JPanel();
		lutEditorPanel = new JPanel();
		lblLutTxtStatus = new JLabel();
		jTabbedPaneFlashPages = new JTabbedPane();
		jPanelButtons = new JPanel();
		jCheckBoxAllPages = new JCheckBox();
		jSpinnerPageFrom = new JSpinner();
		jLabelDelimiter = new JLabel();
		jSpinnerPageTo = new JSpinner();
		jLabelPages = new JLabel();
		jLabel1 = new JLabel();
		lutLoadBtn = new JButton();
		lutStoreBtn = new JButton();
		lutVerifyBtn = new JButton();
		jLabel2 = new JLabel();
		lutLoadFileBtn = new JButton();
		lutStoreFileBtn = new JButton();

		setLayout(new GridBagLayout());

		motorsPanel.setBorder(BorderFactory.createTitledBorder("SPC"));
		motorsPanel.setLayout(new GridBagLayout());

		lutEditorPanel.setLayout(new BorderLayout());

		lblLutTxtStatus.setText(" ");
		lutEditorPanel.add(lblLutTxtStatus, BorderLayout.SOUTH);
		lutEditorPanel.add(jTabbedPaneFlashPages, BorderLayout.CENTER);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		motorsPanel.add(lutEditorPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(motorsPanel, gridBagConstraints);

		jPanelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 3));

		// "all" starts checked, which is why both spinners and the "to" label start disabled just
		// below.
		jCheckBoxAllPages.setSelected(true);
		jCheckBoxAllPages.setText("all");
		jCheckBoxAllPages.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jCheckBoxAllPagesActionPerformed(evt);
			}
		});
		jPanelButtons.add(jCheckBoxAllPages);

		jSpinnerPageFrom.setEnabled(false);
		jSpinnerPageFrom.addChangeListener(new javax.swing.event.ChangeListener() {
			@Override
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				jSpinnerPageFromStateChanged(evt);
			}
		});
		jPanelButtons.add(jSpinnerPageFrom);

		jLabelDelimiter.setText("to");
		jLabelDelimiter.setEnabled(false);
		jPanelButtons.add(jLabelDelimiter);

		jSpinnerPageTo.setEnabled(false);
		jSpinnerPageTo.addChangeListener(new javax.swing.event.ChangeListener() {
			@Override
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				jSpinnerPageToStateChanged(evt);
			}
		});
		jPanelButtons.add(jSpinnerPageTo);

		jLabelPages.setText("Pages");
		jPanelButtons.add(jLabelPages);

		jLabel1.setText("  ");
		jPanelButtons.add(jLabel1);

		lutLoadBtn.setText("Load from SPC");
		lutLoadBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
		lutLoadBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				lutLoadBtnActionPerformed(evt);
			}
		});
		jPanelButtons.add(lutLoadBtn);

		lutStoreBtn.setText("Store to SPC");
		lutStoreBtn.setActionCommand("Store to Flash");
		// Store stays disabled until some page data exists; the load paths enable it.
		lutStoreBtn.setEnabled(false);
		lutStoreBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
		lutStoreBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				lutStoreBtnActionPerformed(evt);
			}
		});
		jPanelButtons.add(lutStoreBtn);

		lutVerifyBtn.setText("Verify");
		lutVerifyBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
		lutVerifyBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				lutVerifyBtnActionPerformed(evt);
			}
		});
		jPanelButtons.add(lutVerifyBtn);

		jLabel2.setText("  ");
		jPanelButtons.add(jLabel2);

		lutLoadFileBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png")));
		lutLoadFileBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
		lutLoadFileBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				lutLoadFileBtnActionPerformed(evt);
			}
		});
		jPanelButtons.add(lutLoadFileBtn);

		lutStoreFileBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png")));
		// Saving to file likewise needs data first.
		lutStoreFileBtn.setEnabled(false);
		lutStoreFileBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
		lutStoreFileBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				lutStoreFileBtnActionPerformed(evt);
			}
		});
		jPanelButtons.add(lutStoreFileBtn);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		add(jPanelButtons, gridBagConstraints);
	}

	private void lutLoadBtnActionPerformed(java.awt.event.ActionEvent evt) {
		downloadLuts();
	}

	private void lutStoreBtnActionPerformed(java.awt.event.ActionEvent evt) {
		uploadLuts();
	}

	/**
	 * Writes spc together with the current SPC model to an ".sfd" file; with no data, a cancelled
	 * dialog, no selection or a declined overwrite it returns without writing anything.
	 */
	private void lutStoreFileBtnActionPerformed(java.awt.event.ActionEvent evt) {
		if (spc == null || spc.isEmpty()) {
			return;
		}
		if (jfc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File sel = jfc.getSelectedFile();
		if (sel == null) {
			return;
		}
		// The extension is appended only when missing, so "dump" and "dump.SFD" are both
		// accepted.
		if (!sel.getAbsolutePath().toLowerCase().endsWith(DEFAULT_EXTENSION)) {
			sel = new File(sel.getAbsolutePath() + DEFAULT_EXTENSION);
		}
		// The existence check runs on the name after the extension is added, so "dump" is checked
		// as "dump.sfd".
		if (sel.exists()) {
			int overwrite = JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (overwrite != JOptionPane.YES_OPTION) {
				return;
			}
		}
		try {
			String path = sel.getAbsolutePath();
			// The chosen path is written back to the chooser as the next default.
			jfc.setSelectedFile(new File(path));
			// The model is stored with the pages so the file records which SPC model the dump
			// belongs to.
			SpcData data = new SpcData();
			data.setSpc(spc);
			data.setSpcModel(tsxInfo.getSpcModel());
			data.save(path);
		} catch (Exception e) {
			tsxInfo.getLogger().addText("LUT could not be saved to file!");
			JOptionPane.showMessageDialog(this, "LUT could not be saved to File!", "No LUT!", JOptionPane.ERROR_MESSAGE);
			Logger.getLogger(CalibSpcDumpPanel.class.getName()).log(Level.SEVERE, null, e);
			lblLutTxtStatus.setText(e.getMessage());
		}
	}

	/**
	 * On success spc is replaced by the file's pages and the status turns black; on failure spc
	 * keeps its previous value and the status shows the error in red. Either way the tabs are
	 * rebuilt and the store and verify buttons follow whether spc is non-null.
	 */
	private void lutLoadFileBtnActionPerformed(java.awt.event.ActionEvent evt) {
		if (jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File sel = jfc.getSelectedFile();
		try {
			SpcData data = new SpcData();
			// The model is set before load so SpcData reads the file against the SPC model
			// currently in use.
			data.setSpcModel(tsxInfo.getSpcModel());
			data.load(sel);
			spc = data.getSpc();
			lblLutTxtStatus.setText("Successfully loaded " + sel.getName());
			lblLutTxtStatus.setForeground(Color.black);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
			Logger.getLogger(CalibSpcDumpPanel.class.getName()).log(Level.SEVERE, null, e);
			lblLutTxtStatus.setText("Error loading " + sel.getName() + ": " + e.getMessage());
			lblLutTxtStatus.setForeground(Color.red);
		}
		showData();
		lutStoreFileBtn.setEnabled(spc != null);
		lutStoreBtn.setEnabled(spc != null);
		lutVerifyBtn.setEnabled(spc != null);
	}

	private void lutVerifyBtnActionPerformed(java.awt.event.ActionEvent evt) {
		verifyLuts();
	}

	/**
	 * Keeps From no greater than To by dragging To up: from 5 and to 3 sets To to 5. That change
	 * fires To's listener, which finds 5 > 5 false, so the two listeners do not loop.
	 */
	private void jSpinnerPageFromStateChanged(javax.swing.event.ChangeEvent evt) {
		Integer from = (Integer) jSpinnerPageFrom.getValue();
		Integer to = (Integer) jSpinnerPageTo.getValue();

		if (from > to) {
			jSpinnerPageTo.setValue(from);
		}
	}

	/**
	 * The mirror rule: lowering To below From pulls From down to the same value.
	 */
	private void jSpinnerPageToStateChanged(javax.swing.event.ChangeEvent evt) {
		Integer from = (Integer) jSpinnerPageFrom.getValue();
		Integer to = (Integer) jSpinnerPageTo.getValue();

		if (from > to) {
			jSpinnerPageFrom.setValue(to);
		}
	}

	/**
	 * The range spinners and the "to" label are usable only while "all" is unchecked; when it is
	 * checked, getPageFrom and getPageTo ignore the spinners.
	 */
	private void jCheckBoxAllPagesActionPerformed(java.awt.event.ActionEvent evt) {
		if (jCheckBoxAllPages.isSelected()) {
			jSpinnerPageFrom.setEnabled(false);
			jLabelDelimiter.setEnabled(false);
			jSpinnerPageTo.setEnabled(false);
		} else {
			jSpinnerPageFrom.setEnabled(true);
			jLabelDelimiter.setEnabled(true);
			jSpinnerPageTo.setEnabled(true);
		}
	}

	/**
	 * Passing the same or an equal collection returns early, so pcl is not registered twice on it.
	 * Firing "SPC-Model" with a null old value makes the change notification go out and pcl runs
	 * at once, giving the spinners the collection's current model. Passing null only clears the
	 * reference.
	 */
	public void setTsxInfo(TsxInfoCollection tsxInfo) {
		if (tsxInfo == this.tsxInfo || (tsxInfo != null && tsxInfo.equals(this.tsxInfo))) {
			return;
		}
		this.tsxInfo = tsxInfo;
		if (tsxInfo != null) {
			tsxInfo.addPropertyChangeListener(pcl);
			tsxInfo.firePropertyChange("SPC-Model", null, tsxInfo.getSpcModel());
		}
	}

	/**
	 * Each page in range gets an upload step followed by a verify step of the same bytes, so every
	 * page is checked right after it is written.
	 */
	private void uploadLuts() {

		try {
			if (null == spc) {
				throw new UploadException("No data to upload!");
			}
			if (tsxInfo == null) {
				throw new UploadException("No TsxInfoCollection, no upload!");
			}
			SpcLoadSwingWorker upload = tsxInfo.createSpcLoadSwingWorker();
			checkSpinners(jSpinnerPageFrom, jSpinnerPageTo);
			int pageFrom = getPageFrom();
			int pageTo = getPageTo();
			// clamp the range to the pages present in spc
			Object[] keys = spc.keySet().toArray();
			if (pageFrom < (Integer) keys[0]) {
				pageFrom = (Integer) keys[0];
			}
			if (pageTo > (Integer) keys[keys.length - 1]) {
				pageTo = (Integer) keys[keys.length - 1];
			}
			for (Integer page = pageFrom; page <= pageTo; page++) {
				upload.addUploadStep("Uploading page : " + page, page, spc.get(page), FlashTypeEnum.FLASH);
				upload.addVerifyStep("Verifying page : " + page, page, spc.get(page), FlashTypeEnum.FLASH);
			}
			// Attaching loadListener before execute lets it see the STARTED state and lock the
			// buttons for the whole transfer.
			upload.addPropertyChangeListener(loadListener);
			upload.execute();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Upload error!", JOptionPane.ERROR_MESSAGE);
			Logger.getLogger(SpcLoadSwingWorker.class.getName()).log(Level.SEVERE, null, ex);
			if (tsxInfo != null && tsxInfo.getLogger() != null) {
				tsxInfo.getLogger().addText(ex.getMessage());
			}
		}
	}

	/**
	 * Each page in range gets a fresh 512-byte buffer that its download step is handed to fill. A
	 * last "Show Data" step then swaps the whole buffer map into spc, so the panel's data and tabs
	 * change only after all preceding download steps in the queue.
	 */
	private void downloadLuts() {
		SpcLoadSwingWorker download;
		try {
			if (tsxInfo == null) {
				throw new DownloadException("No TsxInfoCollection, no upload!");
			}
			download = tsxInfo.createSpcLoadSwingWorker();
			checkSpinners(jSpinnerPageFrom, jSpinnerPageTo);
			// tmp is final so the anonymous step can capture it, and a ConcurrentSkipListMap keeps
			// the pages in ascending order for the later clamping in upload and verify.
			final Map<Integer, byte[]> tmp = new ConcurrentSkipListMap<Integer, byte[]>();
			int pageFrom = getPageFrom();
			int pageTo = getPageTo();

			for (Integer page = pageFrom; page <= pageTo; page++) {
				tmp.put(page, new byte[512]);
				download.addDownloadStep("Downloading page : " + page, page, tmp.get(page), FlashTypeEnum.FLASH);
			}
			download.add(new AbstractSpcLoadStep("Show Data") {

				@Override
				public void perform() throws Exception {
					spc = tmp;
					showData();
					lutStoreBtn.setEnabled(spc != null);
					lutVerifyBtn.setEnabled(spc != null);
					lutStoreFileBtn.setEnabled(spc != null);
				}
			});
			download.addPropertyChangeListener(loadListener);
			download.execute();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Download error!", JOptionPane.ERROR_MESSAGE);
			Logger.getLogger(SpcLoadSwingWorker.class.getName()).log(Level.SEVERE, null, ex);
			// A failure while setting up the download also drops any previously held data.
			spc = null;
			if (tsxInfo != null && tsxInfo.getLogger() != null) {
				tsxInfo.getLogger().addText(ex.getMessage());
			}
		} finally {
			download = null;
		}
	}

	/**
	 * Queues only verify steps, comparing the held pages against the device over the same clamped
	 * range as upload; the empty-map case fails the same way, reported as a verify error.
	 */
	private void verifyLuts() {
		try {
			if (null == spc) {
				throw new VerifyException("Data buffer (spc) not initialized!");
			}
			if (tsxInfo == null) {
				throw new VerifyException("No TsxInfoCollection, no upload!");
			}
			SpcLoadSwingWorker verify = tsxInfo.createSpcLoadSwingWorker();
			checkSpinners(jSpinnerPageFrom, jSpinnerPageTo);
			int pageFrom = getPageFrom();
			int pageTo = getPageTo();
			// clamp the range to the pages present in spc
			Object[] keys = spc.keySet().toArray();
			if (pageFrom < (Integer) keys[0]) {
				pageFrom = (Integer) keys[0];
			}
			if (pageTo > (Integer) keys[keys.length - 1]) {
				pageTo = (Integer) keys[keys.length - 1];
			}
			for (Integer page = pageFrom; page <= pageTo; page++) {
				verify.addVerifyStep("Verifying page : " + page, page, spc.get(page), FlashTypeEnum.FLASH);
			}
			verify.addPropertyChangeListener(loadListener);
			verify.execute();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Verify error!", JOptionPane.ERROR_MESSAGE);
			Logger.getLogger(SpcLoadSwingWorker.class.getName()).log(Level.SEVERE, null, ex);
			if (tsxInfo != null && tsxInfo.getLogger() != null) {
				tsxInfo.getLogger().addText(ex.getMessage());
			}
		}
	}

	/**
	 * SwingWorker reports its life cycle through "state" property changes: STARTED locks the three
	 * device buttons and DONE unlocks them. The two file buttons are not touched here.
	 */
	private PropertyChangeListener loadListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			if ("state".equalsIgnoreCase(evt.getPropertyName())) {
				if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
					disableButtons();
				}
				else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
					enableButtons();
				}
			}
		}
	};

	/**
	 * With "all" checked the range starts at the factory minimum for the current model, otherwise
	 * at the spinner's value.
	 */
	private int getPageFrom() {
		int result;
		if (jCheckBoxAllPages.isSelected()) {
			result = SPINNER_FROM.getMinimum();
		}
		else {
			result = (Integer) jSpinnerPageFrom.getValue();
		}
		return result;
	}

	/**
	 * With "all" checked the range ends at the factory maximum for the current model, otherwise at
	 * the spinner's value.
	 */
	private int getPageTo() {
		int result;
		if (jCheckBoxAllPages.isSelected()) {
			result = SPINNER_TO.getMaximum();
		}
		else {
			result = (Integer) jSpinnerPageTo.getValue();
		}
		return result;
	}

	/**
	 * Guards the Integer casts in getPageFrom and getPageTo; the plain Exception it throws is
	 * caught and shown by each caller's error dialog.
	 */
	private static void checkSpinners(JSpinner from, JSpinner to) throws Exception {
		if (from.getValue() instanceof Integer && to.getValue() instanceof Integer) {
			return;
		}
		throw new Exception("SpinnerModel error: Have to be Integer instances!");
	}

	/**
	 * Rebuilds the tabs from scratch on every call, one per key in map order titled with the page
	 * number, with the tab pane hidden while empty. An empty or null map leaves only the "No
	 * Data!" status.
	 */
	private void showData() {
		jTabbedPaneFlashPages.removeAll();
		jTabbedPaneFlashPages.setVisible(false);

		if (spc == null || spc.isEmpty()) {
			lblLutTxtStatus.setText("No Data!");
			lblLutTxtStatus.setForeground(Color.black);
			return;
		}
		else {
			for (Integer page : spc.keySet()) {
				// Utils.makeString turns the page bytes into text with "\r\n" line breaks, passing
				// 32 as its last argument; the area is read-only, so edits here never reach spc.
				JTextArea txt = new JTextArea(Utils.makeString(spc.get(page), "", "\r\n", 32));
				txt.setFont(new Font("Courier New", 0, 18));
				txt.setEditable(false);
				jTabbedPaneFlashPages.add(page.toString(), txt);
			}
			jTabbedPaneFlashPages.setVisible(true);
		}
	}

	/**
	 * Enables only the three device buttons, whatever spc holds at that moment.
	 */
	private void enableButtons() {
		lutLoadBtn.setEnabled(true);
		lutStoreBtn.setEnabled(true);
		lutVerifyBtn.setEnabled(true);
	}

	/**
	 * Counterpart used while a worker runs, so no second transfer can be started on the same
	 * device.
	 */
	private void disableButtons() {
		lutLoadBtn.setEnabled(false);
		lutStoreBtn.setEnabled(false);
		lutVerifyBtn.setEnabled(false);
	}
}
