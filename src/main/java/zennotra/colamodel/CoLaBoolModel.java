/*
 * Boolean form of the shared model, passing mnemonic, initial value and read-only flag through
 * unchanged.
 */
package zennotra.colamodel;

import com.j3d.model.BoolModel;

public class CoLaBoolModel 
	extends CoLaModel<Boolean>
	implements BoolModel {
	public CoLaBoolModel(final String mnemo, final boolean value, final boolean readOnly) {
		super(mnemo, value, readOnly);
	}
}
