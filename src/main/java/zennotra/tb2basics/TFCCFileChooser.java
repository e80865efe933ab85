package zennotra.tb2basics;

import java.awt.Component;
import java.awt.HeadlessException;
import java.beans.PropertyChangeEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * File chooser that remembers the last directory per history key in GlobalSettings.
 */
public class TFCCFileChooser extends JFileChooser {
	private String pathHistoryType;
	private String singleExtension = null;

	public TFCCFileChooser(final String pathHistoryType) {
		this.pathHistoryType = pathHistoryType;
	}

	// restores the last used directory from the path history
	@Override
	protected JDialog createDialog(final Component parent) throws HeadlessException {
		final JDialog dialog = super.createDialog(parent);
		dialog.setComponentOrientation(getComponentOrientation());
		// A stored path that no longer exists leaves the directory unchanged; only a missing entry
		// falls back to home.
		final String path = GlobalSettings.getValue("[pathhistory]", pathHistoryType);
		if (path != null) {
			final File dir = new File(path);
			if (dir.exists()) {
				super.setCurrentDirectory(dir);
			}
		} else {
			super.setCurrentDirectory(FileSystemView.getFileSystemView().getHomeDirectory());
		}

		rescanCurrentDirectory();
		validate();

		return dialog;
	}

	public void configureForSingleFileType(final String typeDescription, final String typeExtension) {
		// Normalises to a leading dot and lowercase, so "TXT" and ".txt" both give ".txt".
		singleExtension = typeExtension.startsWith(".") ? typeExtension : "." + typeExtension;
		singleExtension = singleExtension.toLowerCase();
		this.setAcceptAllFileFilterUsed(false);
		this.setFileHidingEnabled(true);
		this.setFileSelectionMode(JFileChooser.FILES_ONLY);
		setDoubleBuffered(true);
		setFileFilter(new FileFilter() {

			@Override
			public boolean accept(final File f) {
				return f.isDirectory() ||
						f.getName().toLowerCase().endsWith(singleExtension.toLowerCase());
			}

			@Override
			public String getDescription() {
				return typeDescription + " (*" + singleExtension + ")";
			}
		});
	}

	private void handlePropertyChanges(final PropertyChangeEvent evt) {
	}

	private void setNewDefaultChooserDir() {
		if (getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY && getSelectedFile() != null) {
			// In directory mode the chosen directory itself is stored; otherwise the folder
			// containing the selection is.
			GlobalSettings.setValue("[pathhistory]", pathHistoryType, getSelectedFile().getPath());
		} else {
			GlobalSettings.setValue("[pathhistory]", pathHistoryType, getCurrentDirectory().getPath());
		}
	}

	@Override
	public void approveSelection() {
		setNewDefaultChooserDir();
		super.approveSelection();
	}

	// called from JFileChooser when a new dir-button is used
	@Override
	public void setCurrentDirectory(final File dir) {
		// JFileChooser calls this from its own constructor, before pathHistoryType is set, which
		// the null check covers.
		super.setCurrentDirectory(dir);
		if (pathHistoryType != null) {
			if (getCurrentDirectory().getPath() != null) {
				setNewDefaultChooserDir();
			}
		}
	}

	/**
	 * a variant to getSelectedFile to be hence used for storing
	 * a single extension has to be defined beforehand
	 * if no filter is set, we only make a small check
	 * 
	 * @return the selected file combined with the corresponds extension
	 *         (when a filter is set)
	 */
	public File getSelectedFileForStoring() {
		File sel = getSelectedFile();
		if (sel == null) {return null;}
		// Comparison ignores case against the lowercase extension, so "a.TXT" is kept as is.
		if (singleExtension != null && !sel.getPath().toLowerCase().endsWith(singleExtension)) {
			sel = new File(sel.getPath() + singleExtension);
		}

		final boolean fileExists = sel.exists();
		final boolean userSaysYes = fileExists && JOptionPane.YES_OPTION == JOptionPane
				.showConfirmDialog(this, "File " + sel.getPath() + " exists. Overwrite?",
						"File exists. Overwrite?",
						JOptionPane.YES_NO_OPTION);

		// Declining the overwrite prompt returns null, just like cancelling.
		if (fileExists && !userSaysYes) {return null;}

		// Checked after the prompt, so the user may agree to overwrite and still get an error.
		final boolean fileExistsAndNotWritable = sel.exists() && !sel.canWrite();
		if (fileExistsAndNotWritable) {
			JOptionPane.showMessageDialog(this,
					"Cannot open file for writing",
					"Cannot open file " + sel.getPath() + " for writing",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return sel;
	}
}
