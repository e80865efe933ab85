/*
 * Holds six acceleration/velocity profiles: iax and cvd are inputs, and the four rail profiles are
 * derived from them. Callers set iax and cvd through their getters before calling applyRig,
 * because each rail profile becomes a rounded-up weighted sum of those two.
 */
package com.j3d.rig;

public class RigVelocities {

	public class VeloProfile {
		
		public int a;
		public int v;

		private void applyVelo(double ioCoeff, double cvcloCoeff)
		{
			// Ceil rounds any fraction up: iax.a = 10, ioCoeff = 0.25 and cvd.a = 0 give 2.5,
			// stored as 3.
			a = (int)Math.ceil(iax.a * ioCoeff + cvd.a * cvcloCoeff);
			v = (int)Math.ceil(iax.v * ioCoeff + cvd.v * cvcloCoeff);
		}
		
	}
	
	private final VeloProfile iax = new VeloProfile();
	private final VeloProfile cvd = new VeloProfile();
	private final VeloProfile frontR = new VeloProfile();
	private final VeloProfile frontL = new VeloProfile();
	private final VeloProfile backR = new VeloProfile();
	private final VeloProfile backL = new VeloProfile();

	public VeloProfile getBackL() {
		return backL;
	}

	public VeloProfile getBackR() {
		return backR;
	}

	public VeloProfile getCvd() {
		return cvd;
	}

	public VeloProfile getFrontL() {
		return frontL;
	}

	public VeloProfile getFrontR() {
		return frontR;
	}

	public VeloProfile getIax() {
		return iax;
	}

	public void applyRig(RigDefaults rig) {
		// scaling factor applied to the rig coefficients (16.16 fixed point)
		double scale = 1;
		// A rig value of 65536 yields weight 1.0. frontL uses only the iax profile, and backL uses
		// only the cvd profile.
		frontR.applyVelo(rig.varA * scale / 65536.0, rig.varC * scale / 65536.0);
		backR.applyVelo(rig.varB * scale / 65536.0, rig.varC * scale / 65536.0);
		frontL.applyVelo(rig.varA * scale / 65536.0, 0);
		backL.applyVelo(0, rig.varD * scale / 65536.0);
	}
	
	
}
