package tsx.gui.components;

import java.awt.Color;

/**
 * Defines one scale inside the ScaleGraphicsCanvas class.
 * This is a little helper class to ouput multiple scales on a single object.
 */
public class ScaleDefinition {
    // the color of the scale
    public Color color = Color.WHITE;
    // which side of the control is this scale shown
    public int pos = POS_LEFT;
    // which subposition is this scale shown
    //  this is useful for multiple colums and rows
    public int subpos = 0;
    // number of subdivisions
    public int subdivisions = 4;

    // minimum value to be shown for this scale
    public double vMin = 0.0;
    // maximum value to be shown for this scale
    public double vMax = 65535.0;

    // relative minimum display dimension in the range 0..1
    public double rMin = 0.0;
    // relative maximum display dimension in the range 0..1
    public double rMax = 1.0;

    // define constants for the side the scale is shown on
    public static final int POS_LEFT   =0;
    /**
     * These are values for pos. Nothing in this class checks that pos is one of them.
     */
    public static final int POS_TOP    =1;
    public static final int POS_RIGHT  =2;
    public static final int POS_BOTTOM =3;

    public ScaleDefinition() {
    }

    /**
     * Sets the side and both ranges. Color, subpos and subdivisions keep their field defaults.
     */
    public ScaleDefinition(int pos, double vMin, double vMax,
            double rMin, double rMax) {
        // The default constructor is empty, so this call only keeps the field initializers as the
        // baseline.
        this();

        this.pos = pos;
        this.vMin = vMin;
        this.vMax = vMax;
        this.rMin = rMin;
        this.rMax = rMax;
    }
}
