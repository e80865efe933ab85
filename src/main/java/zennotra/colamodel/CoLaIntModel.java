/*
 * Integer form of the shared model, passing mnemonic, initial value and read-only flag through
 * unchanged.
 */
package zennotra.colamodel;

import com.j3d.model.IntModel;

public class CoLaIntModel 
	extends CoLaModel<Integer>
	implements IntModel {
	public CoLaIntModel(final String mnemo, final int value, final boolean readOnly) {
		super(mnemo, value, readOnly);
	}
}
