/*
 * Bundles a threshold's name, comparison mode (GT, LT, ABSGT or ABSLT), the five parameter keys
 * that ThresholdEditor binds to, and the step size for its spinners.
 */
package zennotra.tb2gui.panels.autobadeditor;

public class ThresholdDefinition {
  public static final int GT    = 0;
  public static final int LT    = 1;
  public static final int ABSGT = 2;
  public static final int ABSLT = 3;

  String name;
  String mnemo_val;
  String mnemo_yel;
  String mnemo_red;
  String mnemo_bad;
  String mnemo_weight;
  int mode;

  public ThresholdDefinition(String name, int mode, String mnemo_val, String mnemo_yel, String mnemo_red, String mnemo_bad, String mnemo_weight, double stepsize) {
    this.name = name;
    this.mode = mode;
    this.mnemo_val = mnemo_val;
    this.mnemo_yel = mnemo_yel;
    this.mnemo_red = mnemo_red;
    this.mnemo_bad = mnemo_bad;
    this.mnemo_weight = mnemo_weight;
    this.stepsize = stepsize;
  }

  /**
   * Field initializers run before the constructor body, so the constructor's argument always
   * replaces this 0.1.
   */
  double stepsize = 0.1;
}
