/*
 * Keeps a three-curve LUT for front and back rail flatness, and moves it between the editor, .flut
 * files, a C include file and the SPC controller. Curves 0 and 1 hold either height and pitch
 * (hpMode true) or the front and back values minus 32768, and setHpMode converts the nodes and
 * loaded curves from one view to the other. Uploads and downloads queue steps on an
 * SpcLoadSwingWorker; the steps read or fill the shared fr and br arrays, and an apply step copies
 * those arrays back into the curves and into the calibration data. Each file or rig entry point
 * first claims loadAction with compareAndSet, and a call made while the flag is set returns
 * without doing anything.
 */
package tsx.luts;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.defs.LegacyLutEnum;
import com.j3d.comm.defs.LutEnum;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.Utils;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import zennotra.tb2basics.GlobalSettings;

import tsx.calibration.Spc7000Include;
import tsx.calibration.TsxData;
import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.gui.components.LutCurveConfig;
import tsx.utility.DaisyCopyUtils;
import tsx.utility.LUTFileStorageFlatness;

public class LutFlatness extends Lut3dRig
{
  /**
   * Used both as the key of the [rigcontrol] setting that remembers the mode and as the name of
   * the ValueChange fired when the mode changes.
   */
  public static final String valChangeHpMode = "hpmode";
  /**
   * storeToFile appends this when the path does not already end with it (case-insensitive), so
   * "rig" becomes "rig.flut" and "RIG.FLUT" is kept.
   */
  public static final String FLATNESS_LUT_EXTENSION = ".flut";
  public static final String C_INCLUDE_EXTENSION = ".inc";

  /**
   * Maps a pair of curve values (a, b) to a new pair (c, d); recalcGraph writes c into curve 0 and
   * d into curve 1.
   */
  private interface ab2cd
  {

    double recalcC(double a,
                   double b);

    double recalcD(double a,
                   double b);
  }

  /**
   * Curve indices. The first two change meaning with hpMode (height or front, pitch or back);
   * getRailForNum maps an index back to its constant.
   */
  public enum Rails
  {
    // normal
    RAIL_H_HpF(0),
    RAIL_P_HpB(1),
    // calculated
    RAIL_CvD(2);
    public final int num;

    Rails(int num)
    {
      this.num = num;
    }

    /**
     * Linear search over the constants; returns null for a number with no rail, for example 3.
     */
    public static Rails getRailForNum(int num)
    {
      for (Rails r : Rails.values()) {
        if (r.num == num) {
          return r;
        }
      }
      return null;
    }
  }
  /**
   * True: curves 0 and 1 hold height and pitch. False: they hold the front and back LUTs offset by
   * -32768.
   */
  private boolean hpMode = true;
  /**
   * Front and back LUTs in controller units 0..65535. createLutsStep fills them from the curves
   * before an upload, download steps fill them from the SPC, and the apply step reads them back
   * into the curves.
   */
  private int[] fr = new int[LUT_SIZE];
  private int[] br = new int[LUT_SIZE];
  /**
   * Last upload mode chosen, offered as the default button in askToPreserveTracking.
   */
  private boolean preserveTracking = true;

  public LutFlatness(boolean initDefaultCurves)
  {
    super();
    init();
    if (initDefaultCurves) {
      initDefaultCurves();
    }
  }

  public LutFlatness()
  {
    this(false);
  }

  private void init()
  {
  }

//<editor-fold desc="MATH" defaultstate="collapsed">
  //##########################################################################

  @Override
  protected final void initDefaultCurves()
  {
    // param must be the final number of curves
    setNumCurves(3);
    addNodesAfterClear(2);
    calcSpline(Rails.RAIL_H_HpF.num);
    calcSpline(Rails.RAIL_P_HpB.num);
    calcSpline(Rails.RAIL_CvD.num);
    setCurveName(Rails.RAIL_H_HpF.num, "Height");
    setCurveName(Rails.RAIL_P_HpB.num, "Pitch");
    setCurveName(Rails.RAIL_CvD.num, "CvD");
  }

  //##########################################################################
  //</editor-fold>

//<editor-fold desc="imp/exp" defaultstate="collapsed">
  //##########################################################################

  @Override
  public void applyCurveInfo(Map<String, String> info)
  {
  }

  @Override
  public void getCurveInfo(Map<String, String> info)
  {
  }

  //##########################################################################
  //</editor-fold>

//<editor-fold desc="Download/Upload" defaultstate="collapsed">
  //##########################################################################
  @Override
  public String getUploadText()
  {
    return "Flatness LUT";
  }

  @Override
  public void readLutData(String lutFileData, boolean ignoreAll) throws Throwable
  {
    // unused
  }

  @Override
  public void loadFile(String path, boolean ignoreAll) throws Throwable
  {
    loadLutFromFile(path, ignoreAll);
  }

  /**
   * Returns the error code from LUTFileStorageFlatness, or 0 when another load holds loadAction.
   * Any exception raised during the load is swallowed, so a failure is seen only through the
   * returned code.
   */
  public int loadLutFromFile(String filename, boolean ignoreAll) throws IOException, Throwable
  {
    if (!loadAction.compareAndSet(false, true)) {
      return 0;
    }

    // Stays 0 if loadFromFile throws before it returns.
    int errCode = 0;
    boolean hpModeSave = hpMode;
    try {
      try {
        // The file is read in front/back form; restoring the saved mode afterwards runs
        // recalcGraph to convert the loaded nodes. Because loadAction is held, these mode switches
        // fire no value changes.
        setHpMode(false);

        LUTFileStorageFlatness lfst = new LUTFileStorageFlatness();

        lfst.addStorable(this);
        errCode = lfst.loadFromFile(filename);
      } catch (IOException ex) {
        throw new IOException("An IOException occured while trying to apply data from file: " + filename);
      } catch (Throwable e) {
        throw new Exception("An unknown Exception occured while trying to apply data from file: " + filename);
      }
    } catch (Throwable e) {
      // load errors are not propagated, the current error code is returned
      setHpMode(hpModeSave);
      // The same notify-and-release sequence as on the success path below, so listeners hear about
      // failed loads too.
      fireLoadChange(null);
      loadAction.set(false);
      return errCode;
    }
    setHpMode(hpModeSave);
    fireLoadChange(null);
    loadAction.set(false);

    return errCode;
  }

  @Override
  public void storeFile(String path, boolean ignoreAll) throws Throwable
  {
    storeToFile(path, ignoreAll);
  }

  /**
   * Saves in front/back form and then restores the previous mode, which converts the curves back
   * through recalcGraph.
   */
  public void storeToFile(String path, boolean ignoreAll) throws IOException, Exception
  {
    if (!loadAction.compareAndSet(false, true)) {
      return;
    }
    try {
      String nfn = path;
      if (!nfn.toLowerCase().endsWith(FLATNESS_LUT_EXTENSION)) {
        nfn = nfn + FLATNESS_LUT_EXTENSION;
      }

      boolean hpModeSave = hpMode;
      setHpMode(false);

      LUTFileStorageFlatness lfst = new LUTFileStorageFlatness();

      lfst.addStorable(this);
      lfst.saveToFile(nfn);

      setHpMode(hpModeSave);
    } finally {
      loadAction.set(false);
    }
  }

  /**
   * Writes the front and back controller LUTs, computed from the curves in whichever mode is
   * active, as two uint16 arrays in a C include file.
   */
  public void storeToIncFile(String path) throws IOException
  {
    if (!loadAction.compareAndSet(false, true)) {
      return;
    }

    String nfn = path;
    if (!nfn.toLowerCase().endsWith(C_INCLUDE_EXTENSION)) {
      nfn = nfn + C_INCLUDE_EXTENSION;
    }

    Spc7000Include inc = new Spc7000Include();

    // Filled in place by getFrontLUT, then overwritten by getBackLUT after the first array has
    // been added.
    int temp[] = new int[LUT_SIZE];
    getFrontLUT(temp);
    inc.addUint16Array("FLUT_MEM_HPF", "FLUT_HpF", temp);
    getBackLUT(temp);
    inc.addUint16Array("FLUT_MEM_HPB", "FLUT_HpR", temp);

    try {
      inc.save(nfn);
    } finally {
      loadAction.set(false);
    }
  }

  /**
   * Queues downloads of both flatness pages into fr and br, followed by an apply step that
   * rebuilds the curves from them. Then it starts the worker and returns.
   */
  public void download(final TsxInfoCollection tsxInfo, final PropertyChangeListener loadListener, boolean ignoreAll)
  {
    if (tsxInfo == null) {
      System.err.println("tsxInfo = null");
      return;
    }
    if (!loadAction.compareAndSet(false, true)) {
      return;
    }


    int pageFr, pageBr;
    boolean invert;
    // The model picks the page numbers and the invert flag: SPC_7000 uses the LutEnum pages
    // without inversion, and SPC_5000 uses the legacy pages with inversion.
    switch (tsxInfo.getSpcModel()) {
      case SPC_7000:
        pageFr = LutEnum.FLATNESS_HPF.getPage();
        pageBr = LutEnum.FLATNESS_HPR.getPage();
        invert = false;
        break;

      case SPC_5000:
        pageFr = LegacyLutEnum.PAGE_HP_FRONT_FLATNESS.getPage();
        pageBr = LegacyLutEnum.PAGE_HP_BACK_FLATNESS.getPage();
        invert = true;
        break;

      default:
        System.err.println("Unknown or unsupported SPC Model: " + tsxInfo.getSpcModel());
        loadAction.set(false);
        return;
    }

    try {
      SpcLoadSwingWorker download = tsxInfo.createSpcLoadSwingWorker();

      download.addDownloadLutSteps("H/P front rail flatness LUT...", pageFr, fr, invert, 4096);
      download.addDownloadLutSteps("H/P back rail flatness LUT...", pageBr, br, invert, 4096);
      // reconstruct is true here, so nodes may be rebuilt from the downloaded LUTs; uploads pass
      // false.
      download.add(createApplyLutsStep(tsxInfo, "Applying downloaded LUTs...", true));
      download.addPropertyChangeListener(loadListener);
      download.addPropertyChangeListener(internalLoadListener);

      download.execute();

    } catch (Exception ex) {
      // Only failures while the worker is being built or started reach this point; it releases the
      // flag and reports the error through a dialog, the log and the tsx logger.
      loadAction.set(false);
      JOptionPane.showMessageDialog(null, ex.getMessage(),
              "Download error!",
              JOptionPane.ERROR_MESSAGE);
      Logger.getLogger(SpcLoadSwingWorker.class.getName()).log(Level.SEVERE, null, ex);

      if (tsxInfo != null && tsxInfo.getLogger() != null) {
        tsxInfo.getLogger().addText(ex.getMessage());
      }
    }
  }

  /**
   * Button index maps to the JOptionPane constant: Preserve is 0 (YES_OPTION) and sets the field
   * true, Ignore is 1 (NO_OPTION) and sets it false. Cancel (2) or closing the dialog (-1) returns
   * CLOSED_OPTION and leaves the field unchanged.
   */
  private int askToPreserveTracking()
  {
    String preserve = "Preserve Tracking";
    String ignore = "Ignore Tracking";
    String cancel = "Cancel";
    String[] options = {preserve, ignore, cancel};

    switch (JOptionPane.showOptionDialog(null, "<html><b>" + preserve + "</b>\n"
            + "If the camera has a valid tracking LUT then select \"" + preserve + "\".\n"
            + "This will modify the flatness LUT before uploading.\n"
            + "\n"
            + "<html><b>" + ignore + "</b>\n"
            + "If the camera does not have a valid tracking LUT, select \"" + ignore + "\".\n"
            + "This will upload the flatness LUT exactly as entered.\n\n",
            "Select upload mode", JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null, options, preserveTracking ? options[0] : options[1])) {
      case JOptionPane.YES_OPTION: {
        preserveTracking = true;
        return JOptionPane.YES_OPTION;
      }
      case JOptionPane.NO_OPTION: {
        preserveTracking = false;
        return JOptionPane.NO_OPTION;
      }
      default:
        return JOptionPane.CLOSED_OPTION;
    }
  }

  @Override
  public void loadToRig(TsxInfoCollection tsxInfo, PropertyChangeListener loadListener,
                        PropertyChangeListener progressListener, boolean ignoreAll) throws Exception
  {
    uploadLuts(tsxInfo, loadListener, progressListener, ignoreAll);
  }

  /**
   * The steps run in this order: build fr and br from the curves; optionally download and shift to
   * preserve tracking; apply fr and br back to the curves and the calibration data; then write
   * them to one SPC, or to every matching SPC in the chain.
   */
  public void uploadLuts(final TsxInfoCollection tsxInfo, boolean preserveTracking, PropertyChangeListener progressListener, final PropertyChangeListener loadListener, boolean ignoreAll) throws Exception
  {
    if (tsxInfo == null) {
      System.err.println("tsxInfo = null");
      throw new Exception("Connection failed");
    }
    if (!loadAction.compareAndSet(false, true)) {
      return;
    }
    // Stored in the field because the step-building code below reads the field, not the parameter.
    this.preserveTracking = preserveTracking;

    int pageFr, pageBr, pageAr, pageCr;
    boolean invert;
    switch (tsxInfo.getSpcModel()) {
      case SPC_7000:
        pageFr = LutEnum.FLATNESS_HPF.getPage();
        pageBr = LutEnum.FLATNESS_HPR.getPage();
        pageAr = LutEnum.TRACKING_AR.getPage();
        pageCr = LutEnum.TRACKING_CR.getPage();
        invert = false;
        break;

      case SPC_5000:
        pageFr = LegacyLutEnum.PAGE_HP_FRONT_FLATNESS.getPage();
        pageBr = LegacyLutEnum.PAGE_HP_BACK_FLATNESS.getPage();
        pageAr = LegacyLutEnum.PAGE_IAX_ZOOM_TELE.getPage();
        pageCr = LegacyLutEnum.PAGE_CVR_ZOOM_TELE.getPage();
        invert = true;
        break;

      default:
        System.err.println("Unknown or unsupported SPC Model: " + tsxInfo.getSpcModel());
        loadAction.set(false);
        throw new Exception("Unknown or unsupported SPC Model: " + tsxInfo.getSpcModel());
    }

    try {
      SpcLoadSwingWorker upload = tsxInfo.createSpcLoadSwingWorker();

      upload.add(createLutsStep());
      if (this.preserveTracking) {
        addPreserveLutsSteps(upload, pageFr, pageBr, pageAr, pageCr, invert);
      }
      // Runs before the upload steps, so the curves and calibration data already show the shifted
      // values that will be sent.
      upload.add(createApplyLutsStep(tsxInfo, "Applying LUTs...", false));

      // The fan-out to every SPC happens only when this [rigcontrol] setting is true and the model
      // is SPC_7000; the lookup passes false as its default.
      boolean toAll = MapUtils.failSafeLoadBoolean(GlobalSettings.getSection("[rigcontrol]"), "lutToAllSpcs",
              false);
      List<DaisyDeviceDescriptor> devs = null;
      boolean error = false;
      if (toAll && tsxInfo.getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
        try {
          tsxInfo.updateChainAndInpProcParams(tsxInfo.getDefaultProgressBar());
          devs = DaisyCopyUtils.getDevicesByKind(2, tsxInfo.
                  getSpc7kChain().getDevices());
        } catch (Exception ex) {
          error = true;
        } finally {
          // A chain update failure shows a dialog and returns quietly in interactive mode; with
          // ignoreAll it is thrown instead.
          if (error) {
            if (!ignoreAll) {
              JOptionPane.showMessageDialog(null,
                      "Error while updating chain parameters. Please check or retry.");
              loadAction.set(false);
              return;
            }
            throw new Exception("Error while updating chain parameters. Please check connections");
          }
        }
        if (devs == null) {
          loadAction.set(false);
          throw new Exception("Unknown or unsupported SPC Model: " + tsxInfo.getSpcModel());
        }

        for (DaisyDeviceDescriptor ddd : devs) {
          int globalPart = ddd.getGlobalDaisyAddressPart();
          // Every device in the list gets both flatness pages, addressed by its global daisy part
          // with 1 as the second address part.
          DaisyAddress daisyAddr = new DaisyAddress(globalPart, 1);

          upload.add7000ChainUploadLutSteps("Uploading H/P front rail flatness LUT to SPC number " + String.valueOf(globalPart) + " ...",
                  daisyAddr, pageFr, fr, invert);
          upload.add7000ChainUploadLutSteps("Uploading H/P back rail flatness LUT to SPC number " + String.valueOf(globalPart) + " ...",
                  daisyAddr, pageBr, br, invert);
        }
      } else {
        upload.addUploadLutSteps("H/P front rail flatness LUT...", pageFr, fr, invert);
        upload.addUploadLutSteps("H/P back rail flatness LUT...", pageBr, br, invert);
      }

      // The internal listener is always registered; the caller's listeners are added only when
      // they are non-null.
      upload.addPropertyChangeListener(internalLoadListener);
      if (loadListener != null) {
        upload.addPropertyChangeListener(loadListener);
      }
      if (progressListener != null) {
        upload.addPropertyChangeListener(progressListener);
      }

      upload.execute();
    } catch (Exception ex) {
      loadAction.set(false);
      // With ignoreAll the error is rethrown with its message, and no dialog or logging happens.
      if (ignoreAll) {
        throw new Exception("Upload error!" + ex.getMessage());
      }
      JOptionPane.showMessageDialog(null, ex.getMessage(),
              "Upload error!",
              JOptionPane.ERROR_MESSAGE);
      Logger.getLogger(SpcLoadSwingWorker.class.getName()).log(Level.SEVERE, null, ex);

      if (tsxInfo != null && tsxInfo.getLogger() != null) {
        tsxInfo.getLogger().addText(ex.getMessage());
      }
    }
  }

  /**
   * With ignoreAll tracking is always preserved without asking. Otherwise the dialog choice stored
   * in preserveTracking is used, and Cancel or closing the dialog throws "User cancelled".
   */
  public void uploadLuts(final TsxInfoCollection tsxInfo, PropertyChangeListener progressListener, final PropertyChangeListener loadListener, boolean ignoreAll) throws Exception
  {
    if (tsxInfo == null) {
      System.err.println("tsxInfo = null");
      throw new Exception("Connection failed");
    }

    if (ignoreAll) {
      this.preserveTracking = true;
      uploadLuts(tsxInfo, preserveTracking, progressListener, loadListener, ignoreAll);
      return;
    }
    switch (askToPreserveTracking()) {
      case JOptionPane.YES_OPTION:
      case JOptionPane.NO_OPTION:
        uploadLuts(tsxInfo, preserveTracking, progressListener, loadListener, ignoreAll);
        break;
      default:
        throw new Exception("User cancelled");
    }
  }

  /**
   * Reads the curves when the worker runs the step, not when it is queued.
   */
  private AbstractSpcLoadStep createLutsStep()
  {
    return new AbstractSpcLoadStep("Creating LUTs...")
    {

      @Override
      public void perform() throws Exception
      {
        getFrontLUT(fr);
        getBackLUT(br);
      }
    };
  }

  /**
   * Reads the flatness and tracking LUTs currently on the SPC into local arrays that only the
   * following preserve step uses. The tracking pages are never inverted.
   */
  private void addPreserveLutsSteps(SpcLoadSwingWorker upload, int pageFr, int pageBr,
                                    int pageAr, int pageCr, boolean invert)
  {
    final int frspc[] = new int[LUT_SIZE];
    final int brspc[] = new int[LUT_SIZE];
    final int arspc[] = new int[LUT_SIZE];
    final int crspc[] = new int[LUT_SIZE];

    upload.addDownloadLutSteps("H/P front rail flatness LUT...", pageFr, frspc, invert, 4096);
    upload.addDownloadLutSteps("H/P back rail flatness LUT...", pageBr, brspc, invert, 4096);
    upload.addDownloadLutSteps("3D right front rail tracking LUT...", pageAr, arspc, false, 4096);
    upload.addDownloadLutSteps("3D right back rail tracking LUT...", pageCr, crspc, false, 4096);

    // shift the new flatness luts so that their values at the tracking null points match the ones on the SPC
    upload.add(createPreservedLutsStep(frspc, brspc, arspc, crspc));
  }

  private AbstractSpcLoadStep createPreservedLutsStep(final int[] frspc, final int[] brspc,
                                                      final int[] arspc, final int[] crspc)
  {
    return new AbstractSpcLoadStep("Preserve Calculation...")
    {

      @Override
      public void perform() throws Exception
      {
        int arnull = arspc[255]; // the tracking null points, read once the downloads have run
        int crnull = crspc[255];
        // Example: if the SPC front LUT reads 30000 at arnull and the new front LUT reads 30500
        // there, frdiff is 500. Every fr entry then drops by 500, so the new LUT matches the SPC
        // value at that point.
        int frnullspc = (int) Math.round(Utils.curveInterpolate(frspc, arnull, 0.0, 65535.0));
        int brnullspc = (int) Math.round(Utils.curveInterpolate(brspc, crnull, 0.0, 65535.0));
        int frnullnew = (int) Math.round(Utils.curveInterpolate(fr, arnull, 0.0, 65535.0));
        int brnullnew = (int) Math.round(Utils.curveInterpolate(br, crnull, 0.0, 65535.0));
        int frdiff = frnullnew - frnullspc;
        int brdiff = brnullnew - brnullspc;

        for (int i = 0; i < LUT_SIZE; i++) {
          fr[i] -= frdiff;
          br[i] -= brdiff;
        }
      }
    };
  }

  /**
   * Converts fr and br into curves in the active mode, rebuilds nodes only when the flag and the
   * global setting both allow it, and stores both arrays in the calibration data.
   */
  private AbstractSpcLoadStep createApplyLutsStep(final TsxInfoCollection tsxInfo, String name, final boolean reconstruct)
  {
    return new AbstractSpcLoadStep(name)
    {

      @Override
      public void perform() throws Exception
      {
        applyLuts(fr, br);
        // rebuild nodes from the downloaded luts if enabled
        if (reconstruct && GlobalSettings.isReconstructNodesEnabled()) {
          reconstructNodes();
        }

        // store luts in the calibration data...
        String hpFr = TsxData.MotorEnum.FrontHP.toString() + TsxData.MotorTypeEnum.RIGHT;
        // Calibration keys are the motor name followed by RIGHT, one key for the front H/P motor
        // and one for the back.
        String hpBr = TsxData.MotorEnum.BackHP.toString() + TsxData.MotorTypeEnum.RIGHT;
        tsxInfo.getTsxCalib().getTsxCalibData().setFlatnessLUT(hpFr, fr);
        tsxInfo.getTsxCalib().getTsxCalibData().setFlatnessLUT(hpBr, br);
      }
    };
  }

  //##########################################################################
  //</editor-fold>

//<editor-fold desc="Conversion" defaultstate="collapsed">
  //##########################################################################
  public void restoreHpMode()
  {
    // Boolean.parseBoolean gives false for a missing or non-"true" value, so front/back mode is
    // then restored.
    boolean mode = Boolean.parseBoolean(GlobalSettings.getValue("[rigcontrol]", valChangeHpMode));
    setHpMode(mode);
  }

  public boolean getHpMode()
  {
    return hpMode;
  }

  /**
   * Does nothing when the mode is unchanged. Otherwise it converts the curves, saves the mode to
   * [rigcontrol], and fires the mode and "check" changes unless a load is running.
   */
  public void setHpMode(boolean hpMode)
  {
    if (this.hpMode == hpMode) {
      return;
    }

    // recalculate the graph...
    this.hpMode = hpMode;
    if (hpMode) {
      recalcGraph(fb2hp);
    } else {
      recalcGraph(hp2fb);
    }
    GlobalSettings.setValue("[rigcontrol]", valChangeHpMode, Boolean.toString(hpMode));

    // we are suspending change propagation, if a load is in progress.
    if (loadAction.get()) {
      return;
    }

    // notify changes...
    fireValueChange(new ValueChange(valChangeHpMode, null));
    fireValueChange(new ValueChange("check", null));
  }

  /**
   * Returns a new array and leaves the input unchanged.
   */
  private int[] addOffset(int[] f, int o)
  {
    int[] result = new int[f.length];

    for (int i = 0; i < f.length; i++) {
      result[i] = f[i] + o;
    }

    return result;
  }

  /**
   * Example in height/pitch mode: f=40000 and b=30000 give height (70000/2)-32768 = 2232 and pitch
   * 5000. In front/back mode the same pair gives 7232 and -2768.
   */
  private void applyLuts(int[] f, int[] b)
  {
    // honor hp mode
    if (hpMode == true) {
      setCurve(Rails.RAIL_H_HpF.num, getHeightLUT(f, b));
      setCurve(Rails.RAIL_P_HpB.num, getPitchLUT(f, b));
    } else {
      setCurve(Rails.RAIL_H_HpF.num, addOffset(f, -32768));
      setCurve(Rails.RAIL_P_HpB.num, addOffset(b, -32768));
    }
  }

  /**
   * Samples the curves at lut.length points and copies the result into the caller's array.
   */
  private void getFrontLUT(int[] lut)
  {
    int[] f;
    // honor hp mode
    if (hpMode == true) {
      int[] h = getCurve(Rails.RAIL_H_HpF.num, lut.length);
      int[] p = getCurve(Rails.RAIL_P_HpB.num, lut.length);

      f = getFrontLUT(h, p);
    } else {
      f = getCurve(Rails.RAIL_H_HpF.num, lut.length);
      f = addOffset(f, 32768);
    }
    Utils.copyArray(f, lut);
  }

  /**
   * Inverse of getHeightLUT and getPitchLUT: h=2232 and p=5000 give 32768+7232 = 40000, clipped to
   * 0..65535.
   */
  private static int[] getFrontLUT(int[] h, int[] p)
  {
    int[] result = new int[h.length];

    for (int i = 0; i < h.length; i++) {
      result[i] = Utils.clip(32768 + h[i] + p[i], 0, 65535);
    }

    return result;
  }

  private void getBackLUT(int[] lut)
  {
    int[] b;
    // honor hp mode
    if (hpMode == true) {
      int[] h = getCurve(Rails.RAIL_H_HpF.num, lut.length);
      int[] p = getCurve(Rails.RAIL_P_HpB.num, lut.length);

      b = getBackLUT(h, p);
    } else {
      b = getCurve(Rails.RAIL_P_HpB.num, lut.length);
      b = addOffset(b, 32768);
    }
    Utils.copyArray(b, lut);
  }

  /**
   * h=2232 and p=5000 give 32768+2232-5000 = 30000.
   */
  private static int[] getBackLUT(int[] h, int[] p)
  {
    int[] result = new int[h.length];

    for (int i = 0; i < h.length; i++) {
      result[i] = Utils.clip(32768 + h[i] - p[i], 0, 65535);
    }

    return result;
  }

  /**
   * Result is clipped to -32767..32767.
   */
  private static int[] getHeightLUT(int[] f, int[] b)
  {
    int[] result = new int[f.length];

    for (int i = 0; i < f.length; i++) {
      result[i] = Utils.clip((f[i] + b[i]) / 2 - 32768, -32767, 32767);
    }

    return result;
  }

  private static int[] getPitchLUT(int[] f, int[] b)
  {
    int[] result = new int[f.length];

    for (int i = 0; i < f.length; i++) {
      result[i] = Utils.clip((f[i] - b[i]) / 2, -32767, 32767);
    }

    return result;
  }

//------------------------------------------------------------------------------
  //
  // Recalculate the graph, based on conversion of front, back to height and pitch and vise versa.
  //
  private ab2cd fb2hp = new ab2cd()
  {

    // Front/back to height/pitch on values that are already offset: a=7232 and b=-2768 give c=2232
    // and d=5000. Floor drops the half of an odd sum, so a=3, b=0 gives 1 and 1, which converts
    // back to 2 and 0.
    @Override
    public double recalcC(double a, double b)
    {
      return Math.floor((a + b) / 2.0);
    }

    @Override
    public double recalcD(double a, double b)
    {
      return Math.floor((a - b) / 2.0);
    }
  };
  /**
   * Height/pitch to front/back: c=2232 and d=5000 give 7232 and -2768.
   */
  private ab2cd hp2fb = new ab2cd()
  {

    @Override
    public double recalcC(double a, double b)
    {
      return Math.floor(a + b);
    }

    @Override
    public double recalcD(double a, double b)
    {
      return Math.floor(a - b);
    }
  };

  /**
   * Converts the first two y values of every node and marks them edited, recomputes both splines,
   * then converts the loaded curves in place. The CvD curve is never touched.
   */
  private void recalcGraph(ab2cd recalc)
  {
    // nodes...

    List<NodeTrackFlat> nodes = getNodes();
    for (NodeTrackFlat n : nodes) {
      double a = n.y.get(Rails.RAIL_H_HpF.num);
      double b = n.y.get(Rails.RAIL_P_HpB.num);

      n.y.set(Rails.RAIL_H_HpF.num, recalc.recalcC(a, b));
      n.edited.set(Rails.RAIL_H_HpF.num, true);
      n.y.set(Rails.RAIL_P_HpB.num, recalc.recalcD(a, b));
      n.edited.set(Rails.RAIL_P_HpB.num, true);
    }
    // don't forget about the spline
    calcSpline(Rails.RAIL_H_HpF.num);
    calcSpline(Rails.RAIL_P_HpB.num);

    // loaded curves...
    // do this directly because using get/setCurve, way too many array creations
    LutCurveConfig ca = getCurve(Rails.RAIL_H_HpF.num);
    LutCurveConfig cb = getCurve(Rails.RAIL_P_HpB.num);

    // When either loaded curve is missing, only the nodes and splines have been converted.
    if (ca == null || cb == null ||
            ca.loadedCurve == null || cb.loadedCurve == null) {
      return;
    }
    for (int i = 0; i < ca.loadedCurve.length; i++) {
      double a = ca.loadedCurve[i];
      double b = cb.loadedCurve[i];

      // Both recalc results are whole numbers, so the int cast loses nothing.
      ca.loadedCurve[i] = (int) recalc.recalcC(a, b);
      cb.loadedCurve[i] = (int) recalc.recalcD(a, b);
    }
  }

  /**
   * Sets the default that the next upload dialog offers.
   */
  public void preserveTracking(boolean preserve)
  {
    this.preserveTracking = preserve;
  }

  public boolean ispreserveTracking()
  {
    return this.preserveTracking;
  }
  //##########################################################################
  //</editor-fold>
}
