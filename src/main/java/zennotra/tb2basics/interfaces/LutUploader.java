/*
 * Remote action that accepts a list of LUT strings to upload.
 */
package zennotra.tb2basics.interfaces;

import java.util.List;

public interface LutUploader extends RemoteAction {

	public void uploadLuts(List<String> luts);
	
}
