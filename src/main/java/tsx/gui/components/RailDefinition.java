/*
 * Holds a rail's value range with a default value, the screen fraction span rMin to rMax, and its
 * orientation. The fields are public and not validated.
 */
package tsx.gui.components;

public class RailDefinition {
	public String name;
	public int vMin, vDef, vMax;
	public double rMin, rMax;
	public boolean vertical;

	/** Simple constructor */
	public RailDefinition() {
		this.name = "generic";
		this.vMin = 0;
		this.vDef = 32768;
		this.vMax = 65535;
		this.rMin = 0.0;
		this.rMax = 1.0;
		this.vertical = false;
	}

	/** Extended definition */
	public RailDefinition(String name, int vMin, int vDef, int vMax, double rMin, double rMax,
			boolean vertical) {
		super();
		this.name = name;
		this.vMin = vMin;
		this.vDef = vDef;
		this.vMax = vMax;
		this.rMin = rMin;
		this.rMax = rMax;
		this.vertical = vertical;
	}
}
