/*
 * Remote action that opens with a given list of LUT strings.
 */
package zennotra.tb2basics.interfaces;

import java.util.List;

public interface WindowOpener extends RemoteAction {

	public void open(List<String> luts);
	
}
