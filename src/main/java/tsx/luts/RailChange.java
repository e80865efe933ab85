package tsx.luts;

/**
 * Records one edit of a rail value. rail is -1 until a rail is set.
 */
public class RailChange
{
  public double oldVal = 0;
  public double newVal = 0;
  public int rail = -1;
  public RailChange other = null; // cvd recalc only, if set means it may be used
                                  // to get the same values for the other rail

  public RailChange()
  {
  }

  public RailChange(double oldVal, double newVal, int rail)
  {
    this.oldVal = oldVal;
    this.newVal = newVal;
    this.rail = rail;
  }
}
