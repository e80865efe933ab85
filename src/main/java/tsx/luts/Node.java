package tsx.luts;

/**
 * Base class for curve nodes. x is the position along the LUT axis.
 */
public abstract class Node
{
  public double x;
  // carry the class specific y below in derived classes.

  @Override
  public abstract String toString();
}
