package tsx.gui.components;

import com.j3d.generics.utils.Utils;
import com.j3d.math.LutInterpolator;

import java.awt.Color;

public class LutCurveConfig
{
  //======<public members>=====================================================
  public Color          color;
  
  public Integer[]      splineCurve;
  public LutInterpolator splineSpline;
  
  public Integer[]      loadedCurve;
  public LutInterpolator loadedSpline;
  public double[]       reconstructedNodes;

  /**
   * Draw range..
   */
  public double         drawMin;
  public double         drawMax;

  /**
   * Value range..
   */
  public double         valMin;
  public double         valMax;
  public double         valDef;
  
  public String         name;

  //======<constructor>========================================================
  /**
   * Sets up the curve configuration with default color and ranges.
   *
   * @param  name       name of graph curve (as e.g. shown on GUI)
   */
  public LutCurveConfig(String name)
  {
    this.name   = name;
    //--- default draw color/colors
    this.color       = Color.white;
    this.splineCurve = null;
    this.splineSpline = null;
    this.loadedCurve = null;
    this.loadedSpline= null;

    this.drawMin    = 0.0;
    this.drawMax    = 1.0;

    this.valMin     = 0.0;
    this.valMax     = 65535.0;
    // The default value is the middle of the range: (65535 + 0) / 2 = 32767.5.
    this.valDef     = (valMax + valMin)/2.0;
  }

	public void setOptions(int min, int def, int max, boolean keepMin)
	{
		// an inverted range collapses onto min or max
		if (min > max)
		{
			if (keepMin)
			{
				max= min;
			}
			else
			{
				min= max;
			}
		}
		
		this.valMin= min;
		this.valMax= max;
		// The default is clipped into the corrected range, so it always ends up within min..max.
		this.valDef= Utils.clip(def, min, max);
	}
}
