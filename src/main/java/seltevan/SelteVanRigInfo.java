package seltevan;

/**
 * Object with all the settings of one setup
 */
public class SelteVanRigInfo {
	/** the data of a stored setup */
	final SelteVanSetupData data;
	
	/**
	 * creates a new setup object based on the current backend
	 * @param data the backend to use
	 */
	public SelteVanRigInfo(SelteVanSetupData data) {
		// The reference is kept as given; no copy is made and null is not checked, so every access
		// through this object sees the live backend.
		this.data = data;
	}
}
