package wellerix.panels;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import wellerix.filehandling.SIMFirmwareUpload;

import zennotra.tb2gui.lookandfeel.GuiDefaults;

/**
 * Panel that implements a Swing GUI for the class {@link SIMFirmwareUpload}.
 * The GUI provides the ability to load PROM, MCU and FPGA files and upload
 * them.
 *
 */
public class SIMFirmwarePanel extends JPanel
	implements Observer, DropTargetListener {

    private SIMFirmwareUpload sfu;

    private DropTarget dt;

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton beginBtn;
    private JFileChooser fileChooser;
    private JTextField fileName;
    private JLabel fileTypeLabel;
    private JButton loadFileBtn;
    private JProgressBar progrBar;
    private JLabel uploadStateLabel;
    // End of variables declaration//GEN-END:variables

    /**
     * Creates new form {@code SIMFirmwarePanel}.
     */
    public SIMFirmwarePanel() {
	initComponents();
	// The drop target is attached to the file name field only, so files must be dropped onto that
	// field.
	dt = new DropTarget(fileName, this);
	fileChooser.setMultiSelectionEnabled(false);

	// Set filters.
	FileNameExtensionFilter filter1 = new FileNameExtensionFilter(
	    "PROM Files  (*.prom)", "prom");
	FileNameExtensionFilter filter2 = new FileNameExtensionFilter(
	    "MCU Files  (*.mcu)", "mcu");
	FileNameExtensionFilter filter3 = new FileNameExtensionFilter(
	    "FPGA Files  (*.fpga)", "fpga");
	fileChooser.addChoosableFileFilter(filter1);
	fileChooser.addChoosableFileFilter(filter2);
	fileChooser.addChoosableFileFilter(filter3);
    }

    /**
     * Handles GUI notifications according to the {@code Observable}
     * ({@link SIMFirmwareUpload}) data.
     *
     * @param o the object that notifies this observer.
     * @param arg the code that specifies what type of update is occurring.
     */
    @Override
    public void update(Observable o, Object arg) {
	// Notifications from any other observable are ignored, so only the upload set through
	// setSimFirmwareUpload drives this panel.
	if (o != sfu) {
	    return;
	}

	int fs, us;
	String lab;

	// The notification code must be an Integer: 0 means file state, 1 upload state, 2 progress.
	// Any other Integer falls through the switch with no effect.
	if (arg == null || !(arg instanceof Integer)) {
	    System.err.println("Must specify notification type.");
	    return;
	}

	switch((Integer)arg) {
	    case 0: // file state changed
		fs = sfu.getFileState();

		// File state 1 is the only state treated as a valid file; every other state disables Begin
		// and shows the text stored under key -1 of the file state table.
		if (fs == 1) {
		    fileTypeLabel.setText(SIMFirmwareUpload.getFileTypes().
			get(sfu.getFileType()));
		    beginBtn.setEnabled(true);  // The file is ok.
		} else {
		    fileTypeLabel.setText(SIMFirmwareUpload.getFileStates().
			get(-1));
		    beginBtn.setEnabled(false); // The file is not valid.
		}

		uploadStateLabel.setText(SIMFirmwareUpload.getFileStates().
		    get(fs));
		break;
	    case 1: // upload state changed
		us  = sfu.getUploadState();
		// Upload states 1 and 3 lock the file field and both buttons so the file cannot change
		// mid-upload; every other state unlocks them and resets the bar to 0.
		if (us == 1 ||
		    us == 3) {
		    beginBtn.setEnabled(false);
		    loadFileBtn.setEnabled(false);
		    fileName.setEnabled(false);
		} else {
		    beginBtn.setEnabled(true);
		    loadFileBtn.setEnabled(true);
		    fileName.setEnabled(true);
		    progrBar.setValue(0);
		}
		uploadStateLabel.setText(SIMFirmwareUpload.getUploadStates()
		    .get(us));
		break;
	    case 2: // progress bar value changed
		progrBar.setValue(sfu.getProgBarVal());
		lab = uploadStateLabel.getText();

		// The percentage is kept as a single "(NN%)" suffix: text up to and including the first
		// "(" is kept and the new value appended. For example, "Uploading (40%)" becomes
		// "Uploading (55%)" rather than gaining a second suffix. A state text that itself contains
		// "(" is cut at that point.
		if (lab.contains("(")) {
		    uploadStateLabel.setText(lab.substring(0, lab.indexOf("(") + 1) +
			progrBar.getValue() + "%)");
		} else {
		    uploadStateLabel.setText(lab + " (" +
			progrBar.getValue() + "%)");
		}

		// At 100 percent the file controls are unlocked again here, but Begin stays as it was
		// until an upload state notification arrives.
		if (progrBar.getValue() == 100) {
		    loadFileBtn.setEnabled(true);
		    fileName.setEnabled(true);
		}
		break;
	}
    }

    /**
     * Sets the {@link wellerix.filehandling.SIMFirmwareUpload} to
     * be used for updating the GUI.
     *
     * @param simfu {@code SIMFirmwareUpload} to set.
     */
    public void setSimFirmwareUpload(SIMFirmwareUpload simfu) {
	// Registers this panel as observer; a null argument throws here. Every handler that uses sfu
	// assumes this was called first, otherwise it throws a NullPointerException.
	sfu = simfu;
	sfu.addObserver(this);
    }

    /**
     * Returns the {@code SIMFirmwareUpload} that was passed in with the method
     * {@link #setSimFirmwareUpload(wellerix.filehandling.SIMFirmwareUpload) }.
     *
     * @return {@code SIMFirmwareUpload} object.
     */
    public SIMFirmwareUpload getSimFirmwareUpload() {
	return sfu;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    //GEN-BEGIN:initComponents
    private void initComponents() {

        fileChooser = new JFileChooser();
        fileName = new JTextField();
        loadFileBtn = new JButton();
        beginBtn = new JButton();
        progrBar = new JProgressBar();
        uploadStateLabel = new JLabel();
        fileTypeLabel = new JLabel();

        // With the all-files filter removed, the chooser offers only the three extension filters
        // added in the constructor.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDoubleBuffered(true);

        setBorder(GuiDefaults.outerWarningborder);
        setLayout(new GridBagLayout());

        fileName.setText("Enter filename and path or drag file in here");
        fileName.setDragEnabled(true);
        fileName.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                fileNameFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                fileNameFocusLost(evt);
            }
        });
        fileName.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                fileNameKeyPressed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(fileName, gridBagConstraints);

        loadFileBtn.setText("...");
        loadFileBtn.setToolTipText("Open a file.");
        loadFileBtn.setMargin(new Insets(2, 2, 2, 2));
        loadFileBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadFileBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(loadFileBtn, gridBagConstraints);

        beginBtn.setText("Begin");
        beginBtn.setActionCommand("begin");
        beginBtn.setEnabled(false);
        beginBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                beginBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        add(beginBtn, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(progrBar, gridBagConstraints);

        uploadStateLabel.setFont(new Font("Arial", 0, 11));
        uploadStateLabel.setText("You can use DragAndDrop to choose file.");
        uploadStateLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        uploadStateLabel.setMaximumSize(new Dimension(208, 18));
        uploadStateLabel.setMinimumSize(new Dimension(208, 18));
        uploadStateLabel.setPreferredSize(new Dimension(208, 18));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(uploadStateLabel, gridBagConstraints);

        fileTypeLabel.setFont(new Font("Dialog", 1, 11));
        fileTypeLabel.setText("No File Specified");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 7, 5, 0);
        add(fileTypeLabel, gridBagConstraints);

    }
    //GEN-END:initComponents

    /**
     * Called when a drop event occurs. The drop event is from a
     * drag-and-drop operation whose target is this {@code
     * DropTargetListener}.
     *
     * @param dtde the {@code DropTargetDropEvent}
     */
    @Override
    public void drop(DropTargetDropEvent dtde) {
	try {
	    // Get the drop action.
	    int action = dtde.getDropAction();

	    // Accept the drop.
	    dtde.acceptDrop(action);

	    Transferable t = dtde.getTransferable();

	    if(!t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
		return;
	    }

	    Object td = t.getTransferData(DataFlavor.javaFileListFlavor);

	    if( !(td instanceof List) ) {
		return;
	    }

	    List transferData = (List)td;

	    // Only the first dropped item is used. A non-File item leaves the field text unchanged,
	    // yet that text is still passed to the upload.
	    if (transferData.size() > 0) {
		Object file = transferData.get(0);
		if(file instanceof File) {
		    fileName.setText(((File)file).getPath());
		}

		sfu.setFileName(fileName.getText().trim());
		progrBar.setValue(0);
	    }

	    // If we got this far, everything went okay; inform the
	    // source that the drop operation succeeded.
	    dtde.dropComplete(true);
	    return;
	} catch(UnsupportedFlavorException ufe) {
	    // On either exception the drop is never completed, and only a message goes to standard
	    // error.
	    System.err.println("unsupported flavor");
	} catch(IOException ioe) {
	    System.err.println("ioexception");
	}
    }

    /**
     * Called when the file name field has lost focus.
     *
     * @param evt the {@code FocusEvent} that was triggered.
     */
    private void fileNameFocusLost(FocusEvent evt) {
	// Leaving the field always commits its trimmed text, including the placeholder text or an
	// empty string.
	sfu.setFileName(fileName.getText().trim());
	progrBar.setValue(0);
    }

    /**
     * Implements the action for the file selection button.
     *
     * @param evt {@code ActionEvent} that was triggered
     */
    private void loadFileBtnActionPerformed(ActionEvent evt) {
	int rval;
	String loadDir;

	rval = fileChooser.showOpenDialog(this);
	if (rval == JFileChooser.APPROVE_OPTION) {
	    loadDir = fileChooser.getSelectedFile().getPath();
	    // The path is committed at once on approval; cancelling the chooser changes only the
	    // status text and keeps the previous file.
	    fileName.selectAll();
	    fileName.setText(loadDir);
	    sfu.setFileName(fileName.getText().trim());
	    progrBar.setValue(0);

	} else {
	    uploadStateLabel.setText("Aborted");
	}
    }

    /**
     * Implements the action for the begin button.
     *
     * @param evt the {@code ActionEvent} that was triggered.
     */
    private void beginBtnActionPerformed(ActionEvent evt) {
	sfu.beginUpload();
    }

    /**
     * Invoked when a key has been pressed.
     *
     * @param evt the {@code KeyEvent} that occurred.
     */
    private void fileNameKeyPressed(KeyEvent evt) {
	if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
	    uploadStateLabel.setText(" ");

	    // Enter on a blank field reports no file and does not pass an empty name to the upload.
	    if (fileName.getText().trim().equals("")) {
		uploadStateLabel.setText("NO FILE SELECTED");
		return;
	    }

	    sfu.setFileName(fileName.getText().trim());
	}
    }

    /**
     * Invoked when the file name field gained focus.
     *
     * @param evt the {@code FocusEvent} that caused this action.
     */
    private void fileNameFocusGained(FocusEvent evt) {
	fileName.selectAll();
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {}

    @Override
    public void dragOver(DropTargetDragEvent dtde) {}

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {}

    @Override
    public void dragExit(DropTargetEvent dte) {}
}
