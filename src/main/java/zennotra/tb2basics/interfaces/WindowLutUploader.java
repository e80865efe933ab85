/*
 * Adds applying LUT strings, with an enable flag, to opening and uploading.
 */
package zennotra.tb2basics.interfaces;

import java.util.List;

public interface WindowLutUploader extends WindowOpener, LutUploader {
	
	public void applyLutsToRigControl(List<String> luts, boolean enable);
	
}
