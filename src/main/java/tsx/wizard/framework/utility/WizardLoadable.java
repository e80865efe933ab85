package tsx.wizard.framework.utility;

import java.io.File;

import zennotra.tb2basics.WindowStatusStorage;

public class WizardLoadable extends WindowStatusStorage {
	
	public WizardLoadable(File dir, String fileNameWithoutExtension) {
		// The full path is dir, separator, name and ".flexWiz"; for example dir "a" and name "b"
		// give "a/b.flexWiz" on Unix.
		super(dir.getPath().concat(File.separator).concat(
				fileNameWithoutExtension).concat(".flexWiz"), "");
	}
	
	/**
	 * The file name is passed unchanged, with no extension added.
	 */
	public WizardLoadable(String fileName) {
		super(fileName, "");
	}

	/**
	 * The panels' files lie next to the .flexWiz file, where WizardContent.save writes them.
	 */
	@Override
	public File getSubDirectory() {
		return getDirectory();
	}
	
}
