package wellerix.basics;

import java.util.HashMap;

/**
 * Interface for all FlexCC panels. All the descendants of those methods are
 * very important - they are used for saving and loading of layouts.
 */
public interface TFlexCCLayoutStorablePanel
{

	/**
	 * Returns this panel's layout as string attributes; the keys become attributes of the saved
	 * panel element.
	 */
	public HashMap<String, String> getLayoutSaveInfo();

	public void applyLayoutSaveInfo(HashMap<String, String> info);
}
