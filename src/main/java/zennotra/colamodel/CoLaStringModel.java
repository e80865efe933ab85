/*
 * String form of the shared model, passing mnemonic, initial value and read-only flag through
 * unchanged to the base class.
 */
package zennotra.colamodel;

import com.j3d.model.StringModel;

public class CoLaStringModel 
	extends CoLaModel<String> 
	implements StringModel<String> {
	public CoLaStringModel(final String mnemo, final String value, final boolean readOnly) {
		super(mnemo, value, readOnly);
	}
}
