/*
 * Curve node with one x and one y per curve, plus an edited flag per curve; toString lists each y
 * as "Curve i: value", with no separator between curves.
 */
package tsx.luts;

import java.util.ArrayList;

public class NodeTrackFlat extends Node
{
  public ArrayList<Double> y;

  public ArrayList<Boolean> edited;

  private String yToString()
  {
    String s = "";

    for (int i = 0; i < y.size(); i++) {
      s = s.concat("Curve ".concat(String.valueOf(i)).concat(": ").concat(Double.toString(y.get(i))));
    }

    return s;
  }

  @Override
  public String toString()
  {
    return "Node " + "(" + Double.toString(x) + ", " + yToString() + ")";
  }
}
