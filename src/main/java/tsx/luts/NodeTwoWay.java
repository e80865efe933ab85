/*
 * Node with one x and one y; the copy constructor copies both coordinates, and toString prints
 * them as a pair.
 */
package tsx.luts;

public class NodeTwoWay extends Node
{
  public double y;

  public NodeTwoWay(double x, double y)
  {
    this.x = x;
    this.y = y;
  }

  public NodeTwoWay(NodeTwoWay bluePrint)
  {
    this.x = bluePrint.x;
    this.y = bluePrint.y;
  }

  @Override
  public String toString()
  {
    return "Node " + "(" + Double.toString(x) + ", " + Double.toString(y) + ")";
  }
}
