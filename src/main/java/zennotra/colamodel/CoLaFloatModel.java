/*
 * Float form of the shared model, passing mnemonic, initial value and read-only flag through
 * unchanged.
 */
package zennotra.colamodel;

import com.j3d.model.FloatModel;

public class CoLaFloatModel 
	extends CoLaModel<Float>
	implements FloatModel {
	public CoLaFloatModel(final String mnemo, final float value, final boolean readOnly) {
		super(mnemo, value, readOnly);
	}
}
