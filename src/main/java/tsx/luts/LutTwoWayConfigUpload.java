/*
 * Public holder for a connection and the LUT page numbers used by SPC 7000 and 5000 models.
 */
package tsx.luts;

import tsx.control.TsxInfoCollection;

public class LutTwoWayConfigUpload
{
  public TsxInfoCollection tsxInfo;
  public int page7kMatching;
  public int page7kBacklash;
  public int page5kBiDiFw;
  public int page5kBiDiBw;
}
