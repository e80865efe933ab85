package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.ComboBoxEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.TFCCFileHistoryComboBox;

/**
 * The <code>FileSelector</code> combines a file history combo box with a button opening a file chooser and a
 * button clearing the current selection. Different <strong>background colors indicate possible problems</strong>
 * with the selected path, i.e. whether the file exists and whether it matches one of the supported extensions.
 * <p>
 * Each change of the path fires the property {@link #PROPERTY_FILEPATH}.
 */
public class FileSelector extends JPanel
{
	/**
	 * Defines the default extension for BIN files.
	 */
	private static final String DEFAULT_EXTENSION_BIN = "bin";
	/**
	 * Defines the default extension for HEX files.
	 */
	private static final String DEFAULT_EXTENSION_HEX = "hex";
	/**
	 * Defines the default extension for LOG files.
	 */
	private static final String DEFAULT_EXTENSION_LOG = "log";
	/**
	 * Defines the default extension for TXT files.
	 */
	private static final String DEFAULT_EXTENSION_TXT = "txt";
	/**
	 * Defines the default extension for MTD files.
	 */
	private static final String DEFAULT_EXTENSION_MTD = "mtd";
	/**
	 * Defines the default extension for BMP files.
	 */
	private static final String DEFAULT_EXTENSION_BMP = "bmp";
	/**
	 * Defines the default extension for RAW files.
	 */
	private static final String DEFAULT_EXTENSION_RAW = "raw";

	/**
	 * Property name regarding the file path change property.
	 */
	public static final String PROPERTY_FILEPATH = "filepath";
	
	/**
	 * Instance of the used {@link TFCCFileChooser}.
	 */
	private TFCCFileChooser jfc;
	/**
	 * Array of all supported extensions.
	 */
	private String[] extensions;
	/**
	 * Defines the default extension.
	 */
	private String defaultExtension;
	/**
	 * File path.
	 */
	private String path = "";
	/**
	 * String defining the current path history type to be used by the {@link TFCCFileChooser}.
	 */
	private String pathHistoryType;
	/**
	 * Editor of the included {@link TFCCFileHistoryComboBox}.
	 */
	private ComboBoxEditor fileHistoryEditor;
	/**
	 * String defining the current file history type to be used by the {@link TFCCFileHistoryComboBox}.
	 */
	private String fileHistoryType;
	// <editor-fold defaultstate="collapsed" desc="GUI Variables">
	private JButton clearButton;
	private JButton pathJButton;
	private TFCCFileHistoryComboBox tFCCFileHistoryComboBox;
	// </editor-fold>

	/**
	 * Constructs a new <code>FileSelector</code> instance with GUI default settings.
	 */
	public FileSelector()
	{
		this(null, null, null);
	}

	/**
	 * 
	 * @param extensions Array of all supported extensions
	 * @param pathHistoryType String defining the current path history type to be used by the {@link TFCCFileChooser}.
	 * @param comboPathHistoyType String defining the current file history type to be used by the {@link TFCCFileHistoryComboBox}.
	 */
	public FileSelector(String[] extensions, String pathHistoryType, String comboPathHistoyType)
	{
		// The components must exist before history type, background and listeners are set on them.
		initComponents();
		this.extensions = extensions;

		// history type
		this.pathHistoryType = pathHistoryType;

		// update history type
		fileHistoryType = comboPathHistoyType;
		if (comboPathHistoyType != null)
			tFCCFileHistoryComboBox.setHistoryType(fileHistoryType);

		// Red initial background; it stays until the path first differs from the empty start
		// value.
		tFCCFileHistoryComboBox.setBackground(new Color(255, 245, 245));

		// get editor to later on verify the path - editor will not be changed
		fileHistoryEditor = tFCCFileHistoryComboBox.getEditor();

		// verify changes on click choice
		tFCCFileHistoryComboBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				applyPath();
			}
		});
		// verify changes while typing - filefocus
		fileHistoryEditor.getEditorComponent().addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent fe)
			{
				applyPathWhileTyping();
			}
		});
		// verify changes while typing - keyevent
		fileHistoryEditor.getEditorComponent().addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent ke)
			{
				applyPathWhileTyping();
			}
		});
		// initial verification
		applyPathWhileTyping();
	}

	private void initComponents()
	{
		java.awt.GridBagConstraints gridBagConstraints;

		tFCCFileHistoryComboBox = new TFCCFileHistoryComboBox();
		pathJButton = new JButton();
		clearButton = new JButton();

		setLayout(new java.awt.GridBagLayout());

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		add(tFCCFileHistoryComboBox, gridBagConstraints);

		pathJButton.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
		pathJButton.setText("...");
		pathJButton.setFocusPainted(false);
		pathJButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
		pathJButton.setMaximumSize(new java.awt.Dimension(22, 22));
		pathJButton.setMinimumSize(new java.awt.Dimension(22, 22));
		pathJButton.setPreferredSize(new java.awt.Dimension(22, 22));
		pathJButton.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				pathJButtonActionPerformed(evt);
			}
		});
		add(pathJButton, new java.awt.GridBagConstraints());

		clearButton.setIcon(new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png")));
		clearButton.setFocusPainted(false);
		clearButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
		clearButton.setMaximumSize(new java.awt.Dimension(22, 22));
		clearButton.setMinimumSize(new java.awt.Dimension(22, 22));
		clearButton.setPreferredSize(new java.awt.Dimension(22, 22));
		clearButton.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				clearButtonActionPerformed(evt);
			}
		});
		add(clearButton, new java.awt.GridBagConstraints());
	}
	
	// <editor-fold defaultstate="collapsed" desc="Events">
	private void pathJButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		chooseFile();
	}

	private void clearButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		tFCCFileHistoryComboBox.removeSelection();
		applyPathWhileTyping();
	}
	// </editor-fold>

	private void applyPathWhileTyping()
	{
		String oldPath = path;
		// Concatenating with "" turns a null editor text into "null" instead of throwing; later
		// checks rely on path never being null.
		String newPath = "" + ((JTextComponent) fileHistoryEditor.getEditorComponent()).getText();
		// Changes that differ only in letter case count as no change: no verification and no
		// property change event. This stops repeated key releases or focus losses from refiring an
		// unchanged path.
		if (oldPath.equalsIgnoreCase(newPath))
			return;
		else
			path = newPath;
		verifyPath();
		// The old value is always different from the new value here, so the event is never dropped
		// as a no-op by the property support.
		firePropertyChange(PROPERTY_FILEPATH, oldPath, path);
	}

	private void applyPath()
	{
		String oldPath = path;
		// A null selection becomes the text "null", which is what gets verified and fired in that
		// case.
		String newPath = "" + tFCCFileHistoryComboBox.getSelectedItem();
		if (oldPath.equalsIgnoreCase(newPath))
			return;
		else
			path = newPath;
		verifyPath();
		firePropertyChange(PROPERTY_FILEPATH, oldPath, path);
	}

	private void verifyPath()
	{
		File target = new File(path);
		// Green means the file exists and the extension matches, yellow means it exists but the
		// extension does not match, and red means the file does not exist. Red is also the initial
		// color set in the constructor.
		if (target.exists() && checkFileExtension())
			tFCCFileHistoryComboBox.setBackground(new Color(245, 255, 245));
		else if (target.exists() && !checkFileExtension())
			tFCCFileHistoryComboBox.setBackground(new Color(255, 255, 200));
		else
			tFCCFileHistoryComboBox.setBackground(new Color(255, 245, 245));
	}

	private boolean checkFileExtension()
	{
		// only verify extension if set
		if (extensions == null)
			return true;

		// The check is suffix-only and case-sensitive, with no dot. With {"hex"} a path ending in
		// "xhex" passes, but one ending in ".HEX" does not.
		for (String ex : extensions)
			if (path.endsWith(ex))
				return true;
		return false;
	}

	/**
	 * Applies the given validated path.
	 * 
	 * @param path Valid path
	 */
	private void setValidPath(String path)
	{
		fileHistoryEditor.setItem(path);
	}
	
	/**
	 * Applies the current selection as final one to the {@link #tFCCFileHistoryComboBox} and saves the history state.
	 */
	public void applyPathSelection()
	{
		// The cast fails if the editor item is not a String.
		String selection = (String) fileHistoryEditor.getItem();
		// The history is updated before the editor item is re-applied, so the saved history
		// already contains the selection.
		tFCCFileHistoryComboBox.addItem(selection);
		tFCCFileHistoryComboBox.saveItems();
		setValidPath(selection);
	}

	/**
	 * Creates the {@link #jfc} and updates all filefilter based on {@link #extensions}. Afterwards, the file chooser
	 * will show up and set the {@link #path} property based on the user action.
	 */
	public void chooseFile()
	{
		// The chooser is built lazily and reused. setExtensions and setDefaultExtension null it so
		// that the next call rebuilds the filters.
		if (jfc == null)
			jfc = createTFCCFileChooser(extensions);

		if (jfc.showDialog(this, "Select") != JFileChooser.APPROVE_OPTION)
			return;

		String file = jfc.getSelectedFile().getAbsolutePath();
		// add extension corresponding to the currently active filefilter
		try
		{
			// The cast fails for the accept-all filter or any non-extension filter; the empty
			// catch then keeps the chosen name unchanged.
			FileNameExtensionFilter ff = (FileNameExtensionFilter) jfc.getFileFilter();
			String[] exts = ff.getExtensions();
			// do not override ext if null
			if (extensions != null)
			{
				boolean ok = false;
				// If the name already ends with any extension of the active filter it is kept.
				// Otherwise the filter's first extension is appended, so "data" under the "All
				// supported Files" filter for {"hex","bin"} becomes "data.hex".
				for (int i = 0; i < exts.length; i++)
				{
					String extension = "." + ff.getExtensions()[i];
					if (file.endsWith(extension))
						ok = true;
				}
				if (!ok)
				{
					String extension = "." + ff.getExtensions()[0];
					file += extension;
				}
			}
		} catch (ClassCastException cce)
		{
		}
		// for later opening in same dir
		jfc.setCurrentDirectory(new File(file));
		// This goes through the editor and applyPathWhileTyping, so colors and the property event
		// follow the same path as typing.
		setPath(file);
	}

	/**
	 * Creates and sets up the {@link TFCCFileChooser} to be used when {@link #chooseFile() } has been called.
	 * For each extension string, an individual filter is set with file description stated automatically.
	 * In additions, an 'All supported Files' filter is added to cover all extensions found in the {@code extensions} field.
	 * 
	 * @param extensions Array of all supported extensions
	 * @return Reference to the new {@link TFCCFileChooser}
	 */ 
	private TFCCFileChooser createTFCCFileChooser(String[] extensions)
	{
		TFCCFileChooser result = new TFCCFileChooser(pathHistoryType);
		// update filefilter only if not null
		if (extensions != null)
		{
			// add filter covering all extensions
			FileFilter filter = new FileNameExtensionFilter("All supported Files", extensions);
			result.addChoosableFileFilter(filter);
			// set up and add all default
			FileFilter defFilter = filter;
			// A default extension that is null or not in the array leaves the "All supported
			// Files" filter selected. Matching ignores case.
			for (int i = 0; i < extensions.length; i++)
			{
				filter = createFileFilter(extensions[i]);
				result.addChoosableFileFilter(filter);
				if (extensions[i].equalsIgnoreCase(defaultExtension))
					defFilter = filter;
			}
			result.setFileFilter(defFilter);
		}
		return result;
	}

	/**
	 * Creates a new {@link FileNameExtensionFilter} according to the given extension. A default description is set bases on which type of extension, this might be a HEX file for example.
	 * 
	 * @param extension String defining the current file extension.
	 * @return New {@link FileNameExtensionFilter}
	 */
	private FileFilter createFileFilter(String extension) 
	{
		String description;
		if (extension.equalsIgnoreCase(DEFAULT_EXTENSION_BIN))
			description = "Binary file (*." + extension + ")";
		else if (extension.equalsIgnoreCase(DEFAULT_EXTENSION_HEX))
			description = "Hex file (*." + extension + ")";
		else if (extension.equalsIgnoreCase(DEFAULT_EXTENSION_LOG))
			description = "Log file (*." + extension + ")";
		else if (extension.equalsIgnoreCase(DEFAULT_EXTENSION_TXT))
			description = "Text file (*." + extension + ")";
		else if (extension.equalsIgnoreCase(DEFAULT_EXTENSION_MTD))
			description = "Metadata file (*." + extension + ")";
		else if (extension.equalsIgnoreCase(DEFAULT_EXTENSION_BMP))
			description = "Bitmap file (*." + extension + ")";
		else if (extension.equalsIgnoreCase(DEFAULT_EXTENSION_RAW))
			description = "Raw image file (*." + extension + ")";
		else
			description = "" + extension + " file (*." + extension + ")";
		// Filter matching by FileNameExtensionFilter is case-insensitive, unlike
		// checkFileExtension.
		return new FileNameExtensionFilter(description, extension);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		pathJButton.setEnabled(enabled);
		clearButton.setEnabled(enabled);
		tFCCFileHistoryComboBox.setEnabled(enabled);
	}

	public String getPath()
	{
		return "" + ((JTextComponent) fileHistoryEditor.getEditorComponent()).getText();
	}

	public void setFile(File f)
	{
		// Throws on a null file.
		setPath(f.getAbsolutePath());
	}

	public void setPath(String path)
	{
		fileHistoryEditor.setItem(path);
		applyPathWhileTyping();
	}

	public File getFile()
	{
		// getItem may differ from the editor text read by getPath; an empty item gives null
		// instead of a File.
		String filepath = "" + fileHistoryEditor.getItem();
		if (filepath.isEmpty())
			return null;
		else
			return new File(filepath);
	}

	public String[] getExtensions()
	{
		return extensions;
	}

	public void setExtensions(String[] extensions)
	{
		// The current path is not re-verified against the new extensions until it changes.
		this.extensions = extensions;
		// reset file chooser, so that it will be rebuilt w.r.t some new filters
		jfc = null;
	}

	/**
	 * @param pathHistoryType the pathHistoryType to set
	 */
	public void setPathHistoryType(String pathHistoryType)
	{
		this.pathHistoryType = pathHistoryType;
	}
	
	/**
	 * Returns the current path history type to be used by the {@link TFCCFileChooser}.
	 * 
	 * @return String defining the current path history type
	 */
	public String getPathHistoryType()
	{
		return pathHistoryType;
	}
	
	/**
	 * Sets the current file history type to be used by the {@link TFCCFileHistoryComboBox}.
	 * 
	 * @param fileHistoryType String defining the current file history type to be set
	 */
	public void setFileHistoryType(String fileHistoryType)
	{
		this.fileHistoryType = fileHistoryType;
		tFCCFileHistoryComboBox.setHistoryType(this.fileHistoryType);
	}
	
	/**
	 * Returns the current file history type to be used by the {@link TFCCFileHistoryComboBox}.
	 * 
	 * @return String defining the current file history type
	 */
	public String getFileHistoryType()
	{
		return fileHistoryType;
	}

	public String getDefaultExtension()
	{
		return defaultExtension;
	}

	/**
	 * Sets the default extension whose filter is preselected when the file chooser is created.
	 * 
	 * @param defaultExtension Default extension to be used.
	 */
	public void setDefaultExtension(String defaultExtension)
	{
		this.defaultExtension = defaultExtension;
		// reset file chooser, so that it will be rebuilt w.r.t some new filters
		jfc = null;
	}
}
