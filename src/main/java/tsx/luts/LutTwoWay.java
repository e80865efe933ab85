/*
 * Holds a pair of editable curves over a 0..65535 square and turns them into the tables of two
 * device LUT objects for one lens motor; the forward curve is at index 0 and the backward curve at
 * index 1. Node edits, file loads and tweaks change a curve's base nodes. extractNodes pads those
 * with range-end nodes and calcSpline fits a spline. updateLut then extends each curve from the
 * other in calcExtrapolation and hands the results, with the backlash and backoff settings, to
 * both LUTs. curvesLock guards the curve list and spline cache, and the loadAction flag keeps load
 * and save from overlapping and mutes change events while either runs. Curves are saved as a token
 * file with INI sections appended to it, and uploadLuts queues endpoint, parameter and table steps
 * on an SpcLoadSwingWorker.
 */
package tsx.luts;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.defs.LegacyLutEnum;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.paramaccess.spc5k.Spc5000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniFileWriter;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.utils.Utils;
import com.j3d.math.LutInterpolator;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;

import zennotra.tb2basics.GlobalSettings;

import tsx.calibration.LensMatchTweakMode;
import tsx.calibration.LensMatchTweakPoint;
import tsx.calibration.Spc7kTwoWayLut;
import tsx.calibration.TsxData;
import tsx.calibration.TsxTwoWayLut;
import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.utility.AbstractGraphOption;
import tsx.utility.BooleanGraphOption;
import tsx.utility.DaisyCopyUtils;

/**
 * CURVE_FORWARD and CURVE_BACKWARD index the lists curves, esplines and backup, and the array from
 * getSplines, in parallel, so all of them must keep the same order.
 */
public class LutTwoWay extends Lut {

    public static final String VERTICAL_VALUE_CHANGED = "VertChange";
    public static final String HORIZONTAL_VALUE_CHANGED = "HorChange";
    public static final int RAIL_HORIZONTAL = 0;
    public static final int RAIL_VERTICAL = 1;
    /**
     * Property names carried by ValueChange events, so listeners can tell which setting caused a
     * fireValueChange.
     */
    public static final String valChangeDirLock = "dirLock";
    public static final String valChangeTestMode = "testMode";
    public static final String valChangeBlm = "blm";
    public static final String valChangeBlv = "blv";
    public static final String valChangeBom = "bom";
    public static final String valChangeBov = "bov";
    public static final String valChangeOptions = "options";
    public static final String valChangeTweak = "tweak";
    public static final String valChangeBackup = "backup";
    /**
     * CURVE_UNDEFINED is below CURVE_FORWARD, so isValidIndex rejects it and the index-based
     * accessors return null, 0 or false for it.
     */
    public static final int CURVE_FORWARD = 0;
    public static final int CURVE_BACKWARD = 1;
    public static final int CURVE_UNDEFINED = -1;
    public static final String PROPCHANGE_SNAP = "snap";
    public static final String PROP_INTERPOLATE_LINEAR = "interpolate";
    public static final String PROP_EXTRAPOLATE_ENDS = "extrapolateEnds";
    public static final String UNORDERED_MESH_ERROR = "unorderedMeshError";
    /**
     * First token of a saved curve file; loadFromFile rejects a file whose first token is anything
     * else.
     */
    private static final String CURVEFILE = "CURVEFILE";
    /**
     * The x and y limits both default to 0..65535; setXRange and setYRange only accept a strictly
     * increasing pair.
     */
    private double xMin = 0;
    private double xMax = 0xFFFF;
    private double yMin = 0;
    private double yMax = 0xFFFF;
    /**
     * Snap distance in coordinate units. replaceNodeX and replaceNodeY move an existing base node
     * that lies within 256 of a new node, and getSelectedNode treats base nodes closer than 256 to
     * the mark as selected.
     */
    private double minDistance = 256;
    private boolean interpolateLinear = false;
    private boolean extrapolateEnds = false;
    private boolean backupVisible = true;
    private boolean tweakVisible = true;
    // position of the mark
    private double markX = 0, markY = 0;
    /**
     * init adds one entry per direction. The rest of the class reads positions CURVE_FORWARD and
     * CURVE_BACKWARD directly, and restoreCurves replaces the entries with copies.
     */
    private List<CurveConfig> curves = new ArrayList<>();
    /**
     * Deep copies made by backupCurves. backupValid is cleared by clearNodes and loadFromFile, so
     * prepareTweak only restores from a backup taken of the current curve set.
     */
    private List<CurveConfig> backup = new ArrayList<>();
    private boolean backupValid = false;
    /**
     * Fair, reentrant lock over the curve list and esplines. Reentrancy lets calcExtrapolation and
     * copyCurves lock again while a caller such as loadFromFile already holds it.
     */
    private ReentrantLock curvesLock = new ReentrantLock(true);
    /**
     * Extrapolated spline per curve, rebuilt by calcExtrapolation; getValue, getSpline and the
     * device LUTs read these, not CurveConfig.spline.
     */
    private List<LutInterpolator> esplines = new ArrayList<>();
    private int selectedCurve = CURVE_UNDEFINED;
    // endpoints
    private NodeTwoWay epW, epT;
    // options
    private List<AbstractGraphOption> options = new ArrayList<>();
    private static final String SECTION_BACKLASH_BACKOFF = "[backlashBackoff]";
    private static final String ATTR_BACKLASH_MODE = "backlashMode";
    private static final String ATTR_BACKLASH_VALUE = "backlashValue";
    private static final String ATTR_BACKOFF_MODE = "backoffMode";
    private static final String ATTR_BACKOFF_VALUE = "backoffValue";
    private static final String ATTR_INTERPOLATE_LINEAR = "interpolateLinear";
    private static final String ATTR_EXTRAPOLATE_ENDS = "extrapolateEnds";
    private static final String ATTR_SHOW_BACKUP = "showBackup";
    private static final String ATTR_SHOW_TWEAK = "showTweak";
    private static final int BACKLASH_MODE_DEFAULT = 2;
    private static final int BACKLASH_VALUE_DEFAULT = 0;
    private static final int BACKOFF_MODE_DEFAULT = 2;
    private static final float BACKOFF_VALUE_DEFAULT = 0;
    // backlash backoff management
    private volatile int backlashmode = BACKLASH_MODE_DEFAULT;
    private volatile int backlashvalue = BACKLASH_VALUE_DEFAULT;
    private volatile int backoffmode = BACKOFF_MODE_DEFAULT;
    private volatile float backoffvalue = BACKOFF_VALUE_DEFAULT;
    /**
     * tweaked marks that the curves carry a tweak, and saveAdditionalToFile writes the tweak
     * section only while it is set. changed is reset by backupCurves, by loading and by saving,
     * and prepareTweak restores the backup only while it is false.
     */
    private volatile boolean tweaked = false;
    private volatile boolean changed = false;
    private static final String SECTION_TWEAKPOINTS = "[tweakpoints]";
    private static final String ATTRIBUTE_TWEAKPOINTA = "point_a";
    private static final String ATTRIBUTE_TWEAKPOINTB = "point_b";
    private static final String ATTRIBUTE_TWEAKMODE = "mode";
    private LensMatchTweakPoint tweakPointA;
    private LensMatchTweakPoint tweakPointB;
    private volatile LensMatchTweakMode tweakMode = LensMatchTweakMode.BothEyes;
    // luts
    private final TsxTwoWayLut lut5k;
    private final Spc7kTwoWayLut lut7k;
    /**
     * Set through compareAndSet for the whole of loadFromFile or saveToFile, so a second call
     * returns at once. While it is set, setters skip their change events and checkForRepainting
     * skips refitting.
     */
    private AtomicBoolean loadAction = new AtomicBoolean(false);
    private boolean dirLock = false;
    private boolean testMode = false;

    /**
     * Chooses the LUT pages, the config keys for the endpoints and the upload labels.
     */
    private TsxData.MotorEnum motor;

    /**
     * Uses the given LUT objects as the targets of updateLut instead of creating new ones.
     */
    public LutTwoWay(Spc7kTwoWayLut lut7k, TsxTwoWayLut lut5k, TsxData.MotorEnum motor) {
        this.motor = motor;
        this.lut5k = lut5k;
        this.lut7k = lut7k;
        init();
    }

    /**
     * With createLuts false, both LUT fields are null, and updateLut dereferences both of them.
     */
    public LutTwoWay(boolean createLuts, boolean initDefaultCurves, TsxData.MotorEnum motor) {
        this.motor = motor;
        if (createLuts) {
            lut5k = new TsxTwoWayLut();
            lut7k = new Spc7kTwoWayLut();
        } else {
            lut5k = null;
            lut7k = null;
        }
        init();
        if (initDefaultCurves) {
            initDefaultCurves();
        }
    }

    private void init() {
        // prepare curves and splines
        try {
            // The curve and spline slots are created under curvesLock so that no reader sees one
            // list longer than the other.
            curvesLock.lock();
            curves.add(new CurveConfig());
            curves.add(new CurveConfig());
            esplines.add(new LutInterpolator());
            esplines.add(new LutInterpolator());
        } finally {
            curvesLock.unlock();
        }
        // Two nodes with zero deltas give each curve the base nodes (0, 0) and (65535, 65535);
        // esplines keep their empty interpolators until the first updateLut.
        clearNodes(2, 0, 0);
        fillOptions();
    }

    // initialize Curves with default values
    @Override
    protected final void initDefaultCurves() {
        // The ranges are reset before rebuilding, because extractNodes and clearNodes place end
        // nodes at the current limits.
        setXRange(xMin, xMax);
        setYRange(xMin, xMax);
        // create a diagonal from 0/0 to 65535/65535
        restoreDefaultNodes(0, 1024, (int) xMin, (int) yMin);
    }

    /**
     * Backlash and backoff fields change only for keys present in the map. The four display and
     * interpolation flags fall back to defaults when absent: linear interpolation true, the other
     * three false. Each setter recomputes the LUTs only when its value actually changes.
     * loadFromFile calls this with its snapshot to roll settings back after a failed parse.
     */
    public void applyConfiguration(Map<String, String> defaults) {
        int blmode = MapUtils.failSafeLoadInteger(defaults, ATTR_BACKLASH_MODE, BACKLASH_MODE_DEFAULT);
        int blval = MapUtils.failSafeLoadInteger(defaults, ATTR_BACKLASH_VALUE, BACKLASH_VALUE_DEFAULT);
        int bomode = MapUtils.failSafeLoadInteger(defaults, ATTR_BACKOFF_MODE, BACKOFF_MODE_DEFAULT);
        float boval = MapUtils.failSafeLoadFloat(defaults, ATTR_BACKOFF_VALUE, BACKOFF_VALUE_DEFAULT);
        // don't blend in default values, only apply values present in the map
        if (defaults.containsKey(ATTR_BACKLASH_MODE)) {
            backlashmode = blmode;
        }
        if (defaults.containsKey(ATTR_BACKLASH_VALUE)) {
            backlashvalue = blval;
        }
        if (defaults.containsKey(ATTR_BACKOFF_MODE)) {
            backoffmode = bomode;
        }
        if (defaults.containsKey(ATTR_BACKOFF_VALUE)) {
            backoffvalue = boval;
        }
        // options
        boolean intlin = MapUtils.failSafeLoadBoolean(defaults, ATTR_INTERPOLATE_LINEAR, true);
        boolean extend = MapUtils.failSafeLoadBoolean(defaults, ATTR_EXTRAPOLATE_ENDS, false);
        boolean showbackup = MapUtils.failSafeLoadBoolean(defaults, ATTR_SHOW_BACKUP, false);
        boolean showtweak = MapUtils.failSafeLoadBoolean(defaults, ATTR_SHOW_TWEAK, false);
        setInterpolateLinear(intlin);
        setExtrapolateEnds(extend);
        setTweakVisible(showtweak);
        setBackupVisible(showbackup);
        // signal update
        if (!loadAction.get()) {
            // During a load this is skipped; loadFromFile fires a single load change itself once
            // the flag is released.
            fireLoadChange(null);
        }
    }

    /**
     * Writes all eight keys as strings and is the inverse of applyConfiguration; loadFromFile uses
     * it to take a snapshot before loading and saveAdditionalToFile uses it to build the INI
     * section.
     */
    public void getConfiguration(Map<String, String> defaults) {
        defaults.put(ATTR_BACKLASH_MODE, String.valueOf(backlashmode));
        defaults.put(ATTR_BACKLASH_VALUE, String.valueOf(backlashvalue));
        defaults.put(ATTR_BACKOFF_MODE, String.valueOf(backoffmode));
        defaults.put(ATTR_BACKOFF_VALUE, String.valueOf(backoffvalue));
        defaults.put(ATTR_SHOW_BACKUP, String.valueOf(isBackupVisible()));
        defaults.put(ATTR_SHOW_TWEAK, String.valueOf(isTweakVisible()));
        defaults.put(ATTR_INTERPOLATE_LINEAR, String.valueOf(isInterpolateLinear()));
        defaults.put(ATTR_EXTRAPOLATE_ENDS, String.valueOf(isExtrapolateEnds()));
    }

    // reset before load
    private void applyTweakConfiguration(Map<String, String> data) {
        // Both points are replaced by new objects even when data is null, so earlier tweak points
        // are discarded; with null data the tweak mode stays unchanged.
        tweakPointA = new LensMatchTweakPoint();
        tweakPointB = new LensMatchTweakPoint();
        // fill either from parameter or defaults if empty
        if (null != data) {
            String tmp = MapUtils.failSafeLoadString(data, ATTRIBUTE_TWEAKPOINTA, "");
            tweakPointA.fromString(tmp);
            tmp = MapUtils.failSafeLoadString(data, ATTRIBUTE_TWEAKPOINTB, "");
            tweakPointB.fromString(tmp);
            tmp = MapUtils.failSafeLoadString(data, ATTRIBUTE_TWEAKMODE, LensMatchTweakMode.BothEyes.name());
            // valueOf throws IllegalArgumentException for a name that is not a LensMatchTweakMode
            // constant; a missing key yields BothEyes.
            tweakMode = LensMatchTweakMode.valueOf(tmp);
        }
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange(LutTwoWay.valChangeTweak, null));
        }
    }

    private void getTweakConfiguration(Map<String, String> data) {
        // Point B is written only when point A qualified, so a saved file never holds B without A;
        // the mode line is written in every case.
        if (tweakPointA.isDefined() && tweakPointA.isSane()) {
            data.put(ATTRIBUTE_TWEAKPOINTA, tweakPointA.toString());
            if (tweakPointB != null && tweakPointB.isDefined() && tweakPointB.isSane()) {
                data.put(ATTRIBUTE_TWEAKPOINTB, tweakPointB.toString());
            }
        }
        data.put(ATTRIBUTE_TWEAKMODE, tweakMode.name());
    }

    public void setLoadedSettings(Map<String, Map<String, String>> defaults) {
        // A section is applied only if the file has it, so a file without tweak points keeps the
        // tweak points already in memory.
        if (defaults.containsKey(SECTION_BACKLASH_BACKOFF)) {
            applyConfiguration(defaults.get(SECTION_BACKLASH_BACKOFF));
        }
        if (defaults.containsKey(SECTION_TWEAKPOINTS)) {
            applyTweakConfiguration(defaults.get(SECTION_TWEAKPOINTS));
        }
    }

    private int loadAdditionalFromFile(String fileName) throws IOException {
        int errCode = 0;
        // Both flags are cleared before parsing. The INI sections read here are the ones
        // saveAdditionalToFile appended after the curve text of the same file. The method returns
        // 0 on every path that does not throw.
        changed = false;
        tweaked = false;
        Map<String, Map<String, String>> additionalInfo = IniFileReader.GET_PARSED_CONTENT(fileName);
        setLoadedSettings(additionalInfo);
        return errCode;
    }

    private void saveAdditionalToFile(String fileName) throws IOException {
        // TreeMaps give the INI writer a sorted key order. The content is appended to the file
        // whose curve text saveToFile has just written and closed.
        Map<String, Map<String, String>> iniContent = new TreeMap<>();
        Map<String, String> iniSection = new TreeMap<>();
        Map<String, String> tweakSection = new TreeMap<>();
        getConfiguration(iniSection);
        iniContent.put(SECTION_BACKLASH_BACKOFF, iniSection);
        if (tweaked) {
            getTweakConfiguration(tweakSection);
            iniContent.put(SECTION_TWEAKPOINTS, tweakSection);
        }
        IniFileWriter.APPEND_CONTENT(fileName, iniContent);
        changed = false;
    }

    @Override
    public String getUploadText() {
        String s = "<Unknown>";
        // A motor that matches none of the three cases keeps the "<Unknown>" text.
        switch (motor) {
            case Zoom: s = "Lens Matching Zoom LUT";
            break;
            case Iris: s = "Lens Matching Iris LUT";
            break;
            case Focus: s = "Lens Matching Focus LUT";
            break;
        }
        return s;
    }

    @Override
    public void readLutData(String lutFileData, boolean ignoreAll) throws Throwable {
    }

    // load data from file & calculate splines
    @Override
    public void loadFile(String path, boolean ignoreAll) throws Throwable {
        // Any non-zero code from loadFromFile becomes an Exception. A call skipped because another
        // load or save is running returns 0, so it does not throw.
        int err = loadFromFile(path, ignoreAll);
        if (err != 0) {
            throw new Exception("Loading Zoom Matching Lut might have failed");
        }
    }

    /**
     * Expected tokens, in order: CURVEFILE, the curve count 2, "0:" and a count, "1:" and a count,
     * "curve:0" followed by "x ; y" integer pairs, then "curve:1" and its pairs. Each failed check
     * stores a distinct negative code, and every later stage is skipped once a code is set.
     * Settings from the INI part are applied before the curves are parsed.
     */
    public int loadFromFile(String fileName, boolean ignoreAll) throws IOException, Throwable {
        // don't try to load twice
        if (!loadAction.compareAndSet(false, true)) {
            System.out.println(this.getClass().getCanonicalName() + ": " + "loadFromFile(...) currently in action");
            return 0;
        }
        // fallback, if load is not complete and therefore invalid
        Map<String, String> configFallback = new HashMap<>();
        getConfiguration(configFallback);
        // load settings from file
        try {
            loadAdditionalFromFile(fileName);
        } catch (Throwable e) {
            // If the INI part fails, the flag is released and the error propagates before any
            // curve is touched.
            loadAction.set(false);
            throw e;
        }
        Scanner s = null;
        int errorCode = 0;
        try {
            s = new Scanner(new BufferedReader(new FileReader(fileName)));
            s.useLocale(Locale.US);
            // check header
            if (s.hasNext() && !CURVEFILE.equals(s.next())) {
                errorCode = -710;
            }
            if (errorCode == 0) {
                if (s.hasNextInt()) {
                    int fileCurves = s.nextInt();
                    // only 2 curves supported in this class
                    if (fileCurves != 2) {
                        errorCode = -713;
                    }
                } else {
                    errorCode = -711;
                }
            }
            CurveConfig curve0 = null;
            CurveConfig curve1 = null;
            if (errorCode == 0) {
                curve0 = curves.get(0);
                curve1 = curves.get(1);
                if (!s.hasNext("0:")) {
                    errorCode = -714;
                }
            }
            if (errorCode == 0) {
                // The per-curve node counts are consumed but not used; nodes are instead read
                // until the next token is not an integer.
                s.next(); // "0:"
                s.nextInt(); // number of nodes on first curve
                if (!s.hasNext("1:")) {
                    errorCode = -715;
                }
            }
            if (errorCode == 0) {
                s.next("1:");
                s.nextInt(); // number of nodes on second curve
                if (!s.hasNext("curve:0")) {
                    errorCode = -716;
                }
            }
            if (errorCode == 0) {
                s.next("curve:0");
                // curvesLock is held from here through the backward curve. On the error paths it
                // is released by the isLocked checks further down.
                curvesLock.lock();
                curve0.removeAllNodes();
                // forward curve
                while (s.hasNextInt()) {
                    double x = s.nextInt();
                    if (s.hasNext(";")) {
                        s.next(";");
                    } else {
                        errorCode = -718;
                    }
                    double y = 0;
                    if (s.hasNextInt()) {
                        y = s.nextInt();
                    } else {
                        errorCode = -718;
                    }
                    // addNode inserts in x order and overwrites y for a repeated x, so unsorted
                    // pairs in the file still produce an ascending curve.
                    curve0.addNode(new NodeTwoWay(x, y));
                }
                if (!s.hasNext("curve:1")) {
                    errorCode = -717;
                }
            }
            if (errorCode == 0) {
                s.next("curve:1");
                curve1.removeAllNodes();
                // backward curve
                while (s.hasNextInt()) {
                    double x = s.nextInt();
                    if (s.hasNext(";")) {
                        s.next(";");
                    } else {
                        errorCode = -718;
                    }
                    double y = 0;
                    if (s.hasNextInt()) {
                        y = s.nextInt();
                    } else {
                        errorCode = -718;
                    }
                    curve1.addNode(new NodeTwoWay(x, y));
                }
                // Calc. splines
                curvesLock.unlock();
                // Each curve is refitted under its own nodesLock. calcSpline releases that lock
                // itself when LutInterpolator.create throws IllegalArgumentException, which is why
                // the unlock here is guarded by isLocked.
                for (CurveConfig curve : curves) {
                    curve.nodesLock.lock();
                    curve.calcSpline();
                    if (curve.nodesLock.isLocked()) {
                        curve.nodesLock.unlock();
                    }
                }
                // The mark moves to the forward curve's first extracted node; no rail events fire
                // because loadAction is still set.
                setMarksToNode(0, curves.get(0).getFirstNode());
            }
        } catch (Throwable e) {
            // This cleanup mirrors the normal path below. An exception thrown before any error
            // code was set is rethrown once the flag is released and the load change has fired;
            // otherwise the error code is returned.
            if (curvesLock.isLocked()) {
                curvesLock.unlock();
            }
            if (s != null) {
                s.close();
            }
            // The backup no longer matches the loaded curves, so prepareTweak must take a fresh
            // one before the next tweak.
            backupValid = false;
            if (errorCode != 0) {
                applyConfiguration(configFallback);
            } else {
                updateLut();
            }
            loadAction.set(false);
            fireLoadChange(null);
            if (errorCode == 0) {
                throw e;
            }
            return errorCode;
        }
        if (curvesLock.isLocked()) {
            curvesLock.unlock();
        }
        s.close();
        backupValid = false;
        // A failed parse restores only the settings snapshot, and the device LUTs keep their
        // previous tables because updateLut is not called. The curves are not restored.
        if (errorCode != 0) {
            applyConfiguration(configFallback);
        } else {
            updateLut();
        }
        loadAction.set(false);
        fireLoadChange(null);
        return errorCode;
    }

    @Override
    public void storeFile(String path, boolean ignoreAll) throws Throwable {
        saveToFile(path, ignoreAll);
    }

    // save all data to a file
    public void saveToFile(String fileName, boolean ignoreAll) throws IOException {
        // don't try to save twice
        if (!loadAction.compareAndSet(false, true)) {
            System.out.println(this.getClass().getCanonicalName() + ": " + "saveToFile(...) currently in action");
            return;
        }
        PrintWriter pw = null;
        try {
            // curvesLock is held while the curve text is written, so the node lists cannot change
            // mid-write.
            curvesLock.lock();
            pw = new PrintWriter(fileName);
            pw.println(CURVEFILE);
            pw.println(2); // 2 curves
            pw.println("0:"); // curve 0
            // Base nodes, not extracted nodes, are saved; loadFromFile and extractNodes recreate
            // the padding end nodes on load.
            pw.println(curves.get(0).base.size());
            pw.println("1:"); // curve 1
            pw.println(curves.get(1).base.size());
            int i = 0;
            for (CurveConfig cc : curves) {
                pw.println("curve:" + i);
                i++;
                for (NodeTwoWay n : cc.base) {
                    // Coordinates are truncated to int, and the spaces around ";" make it a
                    // separate token for the loader's Scanner.
                    pw.println((int) n.x + " ; " + (int) n.y);
                    if (n == cc.getLastNode()) {
                        pw.print(" ");
                    }
                }
                pw.println();
            }
        } finally {
            // The writer is closed before saveAdditionalToFile appends the INI sections, so those
            // follow the curve text in the same file.
            if (pw != null) {
                pw.close();
            }
            // The unlock is placed before the INI append and the re-tweak, because applyTweak
            // calls updateLut, which locks curvesLock again.
            curvesLock.unlock();
            try {
                saveAdditionalToFile(fileName);
                //apply tweaking, if tweaked and not changed
                if (tweaked && tweaked && !changed) {
                    // changed was just cleared by saveAdditionalToFile. When the backup is valid,
                    // prepareTweak therefore restores the untweaked curves before the stored tweak
                    // is recomputed, so the tweak is not stacked on top of itself. No events fire
                    // because loadAction is still set.
                    applyTweak(tweakPointA, tweakPointB, tweakMode);
                }
            } finally {
                loadAction.set(false);
            }
        }
    }

    public void download() {
    }

    @Override
    public void loadToRig(TsxInfoCollection tsxInfo, PropertyChangeListener loadListener, PropertyChangeListener progressListener, boolean ignoreAll) throws Exception {
        // Only tsxInfo is filled in; the create7kUpload and create5kUpload helpers add the page
        // numbers.
        LutTwoWayConfigUpload conf = new LutTwoWayConfigUpload();
        conf.tsxInfo = tsxInfo;
        uploadLuts(conf, loadListener, progressListener, ignoreAll);
    }

    public void uploadLuts(LutTwoWayConfigUpload conf) throws Exception {
        uploadLuts(conf, null, null, true);
    }

    public void uploadLuts(LutTwoWayConfigUpload conf, PropertyChangeListener loadListener, boolean ignoreAll) throws Exception {
        uploadLuts(conf, loadListener, null, ignoreAll);
    }

    /**
     * Steps are only queued here and run once execute is called. Listeners are attached before
     * execute, so they can observe every step. A missing tsxInfo or an unknown rig model returns
     * without queuing anything.
     */
    public void uploadLuts(LutTwoWayConfigUpload conf, PropertyChangeListener loadListener, PropertyChangeListener progressListener, boolean ignoreAll) throws Exception {
        if (conf.tsxInfo == null) {
            System.err.println("tsxInfo = null");
            return;
        }
        SpcLoadSwingWorker uploadWorker = conf.tsxInfo.createSpcLoadSwingWorker();
        if (ignoreAll) {
            uploadWorker.setSuppressDialogs();
        }
        switch (conf.tsxInfo.getSpcModel()) {
            case SPC_7000:
                create7kUpload(conf, uploadWorker);
                break;
            case SPC_5000:
                create5kUpload(conf, uploadWorker);
                break;
            default:
                System.err.println("unknown rig");
                return;
        }
        if (loadListener != null) {
            // add a loadlistener
            uploadWorker.addPropertyChangeListener(loadListener);
        }
        if (progressListener != null) {
            uploadWorker.addPropertyChangeListener(progressListener);
        }
        // upload all data to SPCs
        uploadWorker.execute();
    }

    private void create7kUpload(LutTwoWayConfigUpload conf, SpcLoadSwingWorker upload) throws Exception {
        // A motor without a 7000-series page yields -1, and in that case nothing is queued beyond
        // the error message.
        conf.page7kBacklash = getBiDiBwPageSpc7000(motor);
        conf.page7kMatching = getBiDiFwPageSpc7000(motor);
        if ((-1 != conf.page7kMatching) && (-1 != conf.page7kMatching)) {
            // These arrays start empty and are filled only when the transform step runs; the
            // upload steps queued after it receive the same array objects.
            int[] matching = new int[lut7k.matchingLut.length];
            int[] backlash = new int[lut7k.backlashLut.length];
            // update chain and processing parameters
            conf.tsxInfo.updateChainAndInpProcParams(conf.tsxInfo.getDefaultProgressBar());
            // When lutToAllSpcs in the [rigcontrol] section is true, every matching device in the
            // daisy chain gets its own endpoint, parameter and LUT steps. Otherwise only the
            // single rig addressed by tsxInfo does.
            boolean toAll = MapUtils.failSafeLoadBoolean(GlobalSettings.getSection("[rigcontrol]"), "lutToAllSpcs", false);
            // determine global addresses
            List<DaisyDeviceDescriptor> devs = null;
            if (toAll) {
                // A null device list ends the method before the transform and LUT steps are
                // queued, so no table is uploaded in that case.
                devs = DaisyCopyUtils.getDevicesByKind(2, conf.tsxInfo.getSpc7kChain().getDevices());
                if (null != devs) {
                    for (DaisyDeviceDescriptor ddd : devs) {
                        int globalPart = ddd.getGlobalDaisyAddressPart();
                        // send endpoints
                        upload.add(createApplyEndpointsSpc7000Step(conf, "Applying Endpoints to SPC " + globalPart + " ...", lut7k, globalPart));
                        conf.tsxInfo.getSpc7kChain().createProcParamsMapUpload(upload, globalPart, false, true);
                    }
                } else {
                    // uh-oh, we're done here
                    return;
                }
            } else {
                // send endpoints
                upload.add(createApplyEndpointsSpc7000Step(conf, "Applying Endpoints", lut7k, 2));
                conf.tsxInfo.addProcParamsUpload(upload, false);
            }
            // The transform step is queued once. Every device in the toAll loop below uploads the
            // same two converted arrays.
            upload.add(createTransformLutSpc7000Step("Transforming LUTs...", lut7k, matching, backlash));
            if (toAll) {
                // upload LUTs to all SPCs
                for (DaisyDeviceDescriptor ddd : devs) {
                    int globalPart = ddd.getGlobalDaisyAddressPart();
                    DaisyAddress daisyAddr = new DaisyAddress(globalPart, 1);
                    upload.add7000ChainUploadLutSteps("Uploading Lens Matching LUT to SPC number " + globalPart + " ...", daisyAddr, conf.page7kMatching, matching, false);
                    upload.add7000ChainUploadLutSteps("Uploading Lens Backlash LUT to SPC number " + globalPart + " ...", daisyAddr, conf.page7kBacklash, backlash, false);
                }
            } else {
                upload.addUploadLutSteps("Lens Matching LUT " + motor.toString(), conf.page7kMatching, matching, false);
                upload.addUploadLutSteps("Lens Backlash LUT " + motor.toString(), conf.page7kBacklash, backlash, false);
            }
        } else {
            System.err.println("Invalid motor: " + motor.toString());
        }
    }

    private void create5kUpload(LutTwoWayConfigUpload conf, SpcLoadSwingWorker upload) {
        // Only Zoom has 5000-series pages, so Iris and Focus end at the "Invalid motor" message.
        conf.page5kBiDiFw = getBiDiFwPageSpc5000(motor);
        conf.page5kBiDiBw = getBiDiBwPageSpc5000(motor);
        if ((-1 != conf.page5kBiDiFw) && (-1 != conf.page5kBiDiFw)) {
            int[] fw = new int[lut5k.forw.length];
            int[] bw = new int[lut5k.back.length];
            // prepare PROCPARAMS for download
            conf.tsxInfo.addProcParamsDownload(upload);
            // send endpoints
            upload.add(createApplyEndpointsSpc5000Step(conf, "Applying Endpoints", lut5k));
            conf.tsxInfo.addProcParamsUpload(upload, false);
            // transform BiDi to unsigned 16bit.
            upload.add(createTransformLutSpc5000Step("Transforming LUTs...", lut5k, fw, bw));
            // 5k LUTs. Do NOT use "toAll"
            upload.addUploadLutSteps("BiDi LUT Forward " + motor.toString(), conf.page5kBiDiFw, fw, false);
            upload.addUploadLutSteps("BiDi LUT Backward " + motor.toString(), conf.page5kBiDiBw, bw, false);
        } else {
            System.err.println("Invalid motor: " + motor.toString());
        }
    }

    /**
     * Any motor other than Zoom yields -1, which create5kUpload treats as invalid.
     */
    private static int getBiDiFwPageSpc5000(TsxData.MotorEnum motor) {
        int result = -1;
        switch (motor) {
            case Zoom:
                result = LegacyLutEnum.PAGE_2WAY_FORWARD.getPage();
                break;
            default:
                System.err.println("Unknown or unsupported Motor: " + motor);
                break;
        }
        return result;
    }

    /**
     * Maps each of the three lens motors to its forward page; any other motor yields -1.
     */
    private static int getBiDiFwPageSpc7000(TsxData.MotorEnum motor) {
        int result = -1;
        switch (motor) {
            case Zoom:
                result = LutEnum.BIDI_FW_Z.getPage();
                break;
            case Iris:
                result = LutEnum.BIDI_FW_I.getPage();
                break;
            case Focus:
                result = LutEnum.BIDI_FW_F.getPage();
                break;
            default:
                System.err.println("Unknown or unsupported Motor: " + motor);
                break;
        }
        return result;
    }

    private static int getBiDiBwPageSpc5000(TsxData.MotorEnum motor) {
        int result = -1;
        switch (motor) {
            case Zoom:
                result = LegacyLutEnum.PAGE_2WAY_BACKWARD.getPage();
                break;
            default:
                System.err.println("Unknown or unsupported Motor: " + motor);
                break;
        }
        return result;
    }

    private static int getBiDiBwPageSpc7000(TsxData.MotorEnum motor) {
        int result = -1;
        switch (motor) {
            case Zoom:
                result = LutEnum.BIDI_BW_Z.getPage();
                break;
            case Iris:
                result = LutEnum.BIDI_BW_I.getPage();
                break;
            case Focus:
                result = LutEnum.BIDI_BW_F.getPage();
                break;
            default:
                System.err.println("Unknown or unsupported Motor: " + motor);
                break;
        }
        return result;
    }

    private AbstractSpcLoadStep createSetCurvesStep(String name) {
        return new AbstractSpcLoadStep(name) {
            @Override
            public void perform() throws Exception {
            }
        };
    }

    /**
     * Each entry is shifted by 32768 into the unsigned 16-bit range and clipped. For example,
     * -32768 becomes 0, 0 becomes 32768, and a stray 40000 would give 72768 and clip to 65535. The
     * loop covers indices 0 to 255 whatever the array lengths are.
     */
    private AbstractSpcLoadStep createTransformLutSpc5000Step(String name, final TsxTwoWayLut lut, final int[] forw, final int[] back) {
        return new AbstractSpcLoadStep(name) {
            // transform from -32768..32767 to 0..65535
            @Override
            public void perform() throws Exception {
                for (int i = 0; i < 256; i++) {
                    // carefully clip to [0..65535]
                    forw[i] = Utils.clip(lut.forw[i] + 32768, 0, 0xFFFF);
                    back[i] = Utils.clip(lut.back[i] + 32768, 0, 0xFFFF);
                }
            }
        };
    }

    /**
     * Same conversion as the 5000 step, applied to the matching and backlash tables.
     */
    private AbstractSpcLoadStep createTransformLutSpc7000Step(String name, final Spc7kTwoWayLut lut, final int[] matching, final int[] backlash) {
        return new AbstractSpcLoadStep(name) {
            @Override
            public void perform() throws Exception {
                // transform from -32768..32767 to 0..65535
                for (int i = 0; i < 256; i++) {
                    // carefully clip to [0..65535]
                    matching[i] = Utils.clip(lut.matchingLut[i] + 32768, 0, 0xFFFF);
                    backlash[i] = Utils.clip(lut.backlashLut[i] + 32768, 0, 0xFFFF);
                }
            }
        };
    }

    /**
     * Writes the LUT's four endpoints into the SPC 5000 config keys for the motor. Backlash is
     * divided by 100 on the way, so 250 is stored as 2.5.
     */
    private AbstractSpcLoadStep createApplyEndpointsSpc5000Step(final LutTwoWayConfigUpload conf, String name, final TsxTwoWayLut lut) {
        return new AbstractSpcLoadStep(name) {
            @Override
            public void perform() throws Exception {
                switch (motor) {
                    case Zoom:
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.ZL_EP1, lut.epLW);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.ZL_EP2, lut.epLT);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.ZR_EP1, lut.epRW);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.ZR_EP2, lut.epRT);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.ZMC, lut.backlash / (double) 100);
                        break;
                    case Iris:
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.IL_EP1, lut.epLW);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.IL_EP2, lut.epLT);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.IR_EP1, lut.epRW);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.IR_EP2, lut.epRT);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.IMC, lut.backlash / (double) 100);
                        break;
                    case Focus:
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.FL_EP1, lut.epLW);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.FL_EP2, lut.epLT);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.FR_EP1, lut.epRW);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.FR_EP2, lut.epRT);
                        conf.tsxInfo.getTsxConfig().setValue(Spc5000Config.FMC, lut.backlash / (double) 100);
                        break;
                    default:
                        System.err.println("TwoWayLut only supports lens motors");
                        break;
                }
            }
        };
    }

    /**
     * Each key is built by concatenating the lens group key with a LENSMATCH_* name. The absolute
     * endpoints and the raw backlash go into the chain's processing parameters. A motor outside
     * the three lens motors returns without writing.
     */
    private AbstractSpcLoadStep createApplyEndpointsSpc7000Step(final LutTwoWayConfigUpload conf, String name, final Spc7kTwoWayLut lut, final int globalAddress) {
        return new AbstractSpcLoadStep(name) {
            @Override
            public void perform() throws Exception {
                StringKey lens;
                switch (motor) {
                    case Zoom:
                        lens = Spc7000Config.LENS_GROUP_ZOOM;
                        break;
                    case Iris:
                        lens = Spc7000Config.LENS_GROUP_IRIS;
                        break;
                    case Focus:
                        lens = Spc7000Config.LENS_GROUP_FOCUS;
                        break;
                    default:
                        System.err.println("TwoWayLut only supports lens motors");
                        return;
                }
                Spc7000ProcParams cfg = conf.tsxInfo.getSpc7kChain().getProcParams();
                cfg.setValue(lens + Spc7000Config.LENSMATCH_ENDPMINL.name(), lut.epabsLW);
                cfg.setValue(lens + Spc7000Config.LENSMATCH_ENDPMAXL.name(), lut.epabsLT);
                cfg.setValue(lens + Spc7000Config.LENSMATCH_ENDPMINR.name(), lut.epabsRW);
                cfg.setValue(lens + Spc7000Config.LENSMATCH_ENDPMAXR.name(), lut.epabsRT);
                cfg.setValue(lens + Spc7000Config.LENSMATCH_BACKLASH.name(), lut.backlash);
            }
        };
    }

    // direction lock restricts the cursor's direction
    public boolean isDirectionLocked() {
        return dirLock;
    }

    /**
     * Fires only on an actual change and never during a load or save. handleLeftCamChange and
     * handleRightCamChange also clear the field directly, and they fire no event when they do.
     */
    public void setDirectionLocked(boolean dirLock) {
        if (this.dirLock == dirLock) {
            return;
        }
        this.dirLock = dirLock;
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange(LutTwoWay.valChangeDirLock, dirLock));
        }
    }

    public boolean isTestMode() {
        return testMode;
    }

    /**
     * In test mode, horizontal mark moves also recompute markY from the extrapolated splines; see
     * handleLeftCamChange and setMarkX.
     */
    public void setTestMode(boolean testMode) {
        if (this.testMode == testMode) {
            return;
        }
        this.testMode = testMode;
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange(LutTwoWay.valChangeTestMode, testMode));
        }
    }

    /////////////// Curve stuff
    // numNodes = 0 results in a straight diagonal line
    public void restoreDefaultNodes(int numNodes, int minDistance, int xval, int yval) {
        // create straight Lut with delta of backlash
        clearNodes(numNodes, 2 * minDistance + Math.abs(backlashvalue), backlashvalue);
        // The clearNodes call above shortens the forward curve at its low end and the backward
        // curve at its high end by 2*minDistance+|backlashvalue|, and offsets their y by
        // -backlashvalue and +backlashvalue. With numNodes 0, base stays empty and extractNodes
        // supplies only the corners (xMin, yMin) and (xMax, yMax), so the deltas then have no
        // visible effect.
        setMarkX(CURVE_FORWARD, xval);
        setMarkY(CURVE_FORWARD, yval);
        setTweakPointA(null);
        setTweakPointB(null);
        setChanged(false);
        setTweaked(false);
        updateLut();
        // The mark then moves to the forward curve's first extracted node, overriding xval and
        // yval whenever that curve has a node.
        NodeTwoWay first = getFirstNode(CURVE_FORWARD);
        if (null != first) {
            setMarkX(first.x);
            setMarkY(first.y);
        }
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange("lutchange", null));
        }
    }

    private void prepareTweak() {
        // restore the untweaked curves if unchanged since the last backup, otherwise take a new backup
        if (!changed && isBackupValid()) {
            restoreCurves();
        } else {
            backupCurves();
        }
    }

    private void applyOffsetTweak(LensMatchTweakPoint pointA, LensMatchTweakMode mode) {
        // With gain 1, every base node of both curves shifts by the same offset. For example, on
        // the diagonal y = x, a BothEyes point (10000, 10600) gives the nearest point (10300,
        // 10300), so the offset is (-300, +300).
        prepareTweak();
        LutInterpolator[] splines = getSplines();
        // find nearest point in tweak point's direction
        NodeTwoWay nearest = getNearestPoint(splines, pointA, mode);
        // point = node * gain + offset
        // 1. Gain = 1, so Offset = point - node
        double offsetX = pointA.getX() - nearest.x;
        double offsetY = pointA.getY() - nearest.y;
        // apply tweak points to calculate offset
        setTweakPointA(pointA);
        setTweakPointB(null);
        applyTweak(offsetX, offsetY, 1.0, 1.0);
        tweakMode = mode;
        tweaked = true;
    }

    /**
     * The gain per axis is the ratio between the span of the points and the span of their nearest
     * curve points. The nearest points must differ in both x and y, or the double division gives
     * infinity or NaN.
     */
    private void applyTwoPointTweak(LensMatchTweakPoint pointA, LensMatchTweakPoint pointB, LensMatchTweakMode mode) {
        prepareTweak();
        LutInterpolator[] splines = getSplines();
        // find nearest point in tweak point's direction
        NodeTwoWay nearestA = getNearestPoint(splines, pointA, mode);
        NodeTwoWay nearestB = getNearestPoint(splines, pointB, mode);
        // point = node * gain + offset
        // 1. Gain = ((pointA - pointB)/(nodeA - nodeB))
        double gainX = (pointA.getX() - pointB.getX()) / (nearestA.x - nearestB.x);
        double gainY = (pointA.getY() - pointB.getY()) / (nearestA.y - nearestB.y);
        // 2. Offset = pointA - nodeA * gainX
        double offsetX = pointA.getX() - nearestA.x * gainX;
        double offsetY = pointA.getY() - nearestA.y * gainY;
        // apply tweak points to calculate offset
        setTweakPointA(pointA);
        setTweakPointB(pointB);
        applyTweak(offsetX, offsetY, gainX, gainY);
        tweakMode = mode;
        tweaked = true;
    }

    private static NodeTwoWay getNearestPoint(LutInterpolator[] splines, LensMatchTweakPoint p, LensMatchTweakMode mode) {
        // The point's direction picks the forward or backward extrapolated spline.
        LutInterpolator curve = p.isForward() ? splines[0] : splines[1];
        double x, y;
        switch (mode) {
            // LeftEye searches the curve with TsxTwoWayLut.splineFindNearest. BothEyes splits the
            // vertical gap: on y = x, the point (10000, 10600) has dy 600, so x moves by 300 and
            // the result is (10300, 10300). Any other mode projects straight down onto the curve
            // at the point's x.
            case LeftEye:
                x = TsxTwoWayLut.splineFindNearest(curve, p.getX(), p.getY(), 25);
                y = curve.value(x);
                break;
            case BothEyes:
                double dy = p.getY() - curve.value(p.getX());
                x = p.getX() + (dy / 2.0);
                y = curve.value(x);
                break;
            default:
                x = p.getX();
                y = curve.value(x);
                break;
        }
        return new NodeTwoWay(x, y);
    }

    private void updateLut() {
        // Order matters. calcExtrapolation first refreshes esplines from the curves. Both LUTs are
        // then recomputed from those splines over [getMinX, getMaxX], and the endpoint nodes are
        // read back from the 7k LUT, with the L value as x and the R value as y.
        calcExtrapolation();
        lut5k.applyLut(getSpline(CURVE_FORWARD), getSpline(CURVE_BACKWARD), getMinX(), getMaxX(), backoffvalue, backoffmode, backlashvalue, backlashmode);
        lut7k.applyLut(getSpline(CURVE_FORWARD), getSpline(CURVE_BACKWARD), getMinX(), getMaxX(), backoffvalue, backoffmode, backlashvalue, backlashmode);
        setEpW(new NodeTwoWay(lut7k.epabsLW, lut7k.epabsRW));
        setEpT(new NodeTwoWay(lut7k.epabsLT, lut7k.epabsRT));
    }

    public boolean isTweakable() {
        // Counts base nodes, not extracted ones, so the added corner nodes do not make a curve
        // tweakable.
        return getBaseNodes(CURVE_FORWARD).size() >= 2 && getBaseNodes(CURVE_BACKWARD).size() >= 2;
    }

    public Spc7kTwoWayLut get7kLut() {
        return lut7k;
    }

    public TsxTwoWayLut get5kLut() {
        return lut5k;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean getChanged() {
        return changed;
    }

    public void setTweaked(boolean tweaked) {
        this.tweaked = tweaked;
    }

    public boolean getTweaked() {
        return tweaked;
    }

    public int backlashmode() {
        return backlashmode;
    }

    /**
     * Each backlash and backoff setter works the same way: it ignores an unchanged value, stores
     * the new one, rebuilds both LUTs through updateLut, and fires a ValueChange outside file
     * operations.
     */
    public void backlashmode(int backlashmode) {
        if (this.backlashmode == backlashmode) {
            return;
        }
        this.backlashmode = backlashmode;
        updateLut();
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange(LutTwoWay.valChangeBlm, null));
        }
    }

    public int backlashvalue() {
        return backlashvalue;
    }

    public void backlashvalue(int backlashvalue) {
        if (this.backlashvalue == backlashvalue) {
            return;
        }
        this.backlashvalue = backlashvalue;
        updateLut();
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange(LutTwoWay.valChangeBlv, null));
        }
    }

    public int backoffmode() {
        return backoffmode;
    }

    public void backoffmode(int backoffmode) {
        if (this.backoffmode == backoffmode) {
            return;
        }
        this.backoffmode = backoffmode;
        updateLut();
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange(LutTwoWay.valChangeBom, null));
        }
    }

    public float backoffvalue() {
        return backoffvalue;
    }

    public void backoffvalue(float backoffvalue) {
        if (this.backoffvalue == backoffvalue) {
            return;
        }
        this.backoffvalue = backoffvalue;
        updateLut();
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange(LutTwoWay.valChangeBov, null));
        }
    }

    // extrapolate Curve's maximum value to reference
    public NodeTwoWay extrapolateMax(CurveConfig reference, CurveConfig extrapolated) {
        // Both curves need at least two extracted nodes, and reference.spline must already be
        // fitted. If the reference reaches further right, a new end node sits at the reference's
        // last x and keeps the gap the other curve has at its own last x. Example: last node
        // (60000, 59000), reference value 60200 at 60000 and reference end (65535, 65535) give
        // delta -1200 and the node (65535, 64335).
        if ((reference.nodes.size() >= 2 && (extrapolated.nodes.size() >= 2))) {
            NodeTwoWay refNode = reference.nodes.getLast();
            NodeTwoWay extNode = extrapolated.nodes.getLast();
            // add a node, if the reference curve extends beyond the curve's maximum x
            if (extNode.x < refNode.x) {
                double delta = extNode.y - reference.spline.value(extNode.x);
                return new NodeTwoWay(refNode.x, refNode.y + delta);
            }
        } else {
            return null;
        }
        return null;
    }

    private CurveConfig extrapolateCurve(CurveConfig reference, CurveConfig extrapolated) {
        // Builds a temporary curve from the extracted nodes of extrapolated, padded at both ends
        // to the reference's span, and fits its spline at once; neither input list is modified.
        CurveConfig temp = new CurveConfig();
        NodeTwoWay min = extrapolateMin(reference, extrapolated);
        NodeTwoWay max = extrapolateMax(reference, extrapolated);
        if (min != null) {
            temp.nodes.addLast(min);
        }
        temp.nodes.addAll(extrapolated.nodes);
        if (max != null) {
            temp.nodes.addLast(max);
        }
        // cache spline in CurveConfig
        temp.calcSpline();
        return temp;
    }

    // extrapolate CurveConfig to limits
    private CurveConfig extrapolateFurther(CurveConfig curve) {
        NodeTwoWay min = curve.nodes.getFirst();
        NodeTwoWay max = curve.nodes.getLast();
        NodeTwoWay emin = null, emax = null;
        CurveConfig temp = new CurveConfig();
        // At each end a line is run through the end node with the spline's end tangent, and a node
        // is added where that line first meets a range limit. Example: first node (1000, 3000)
        // with tangent 1 gives y 2000 at xMin and x -2000 at yMin; 2000 exceeds -2000, so (0,
        // 2000) is used.
        if ((min.x > xMin) && (min.y > yMin)) {
            double t = curve.spline.mintangent();
            // calc intersection between yMin - offset and xMin - offset
            double y = min.y - t * (min.x - xMin);
            double x = min.x - (min.y - yMin) / t;
            if ((y - yMin) > (x - xMin)) {
                emin = new NodeTwoWay(xMin, y);
            } else {
                emin = new NodeTwoWay(x, yMin);
            }
        }
        if ((max.x < xMax) && (max.y < yMax)) {
            double t = curve.spline.maxtangent();
            // calc intersection between yMax - offset and xMax - offset
            double y = max.y + t * (xMax - max.x);
            double x = max.x + (yMax - max.y) / t;
            if ((yMax - y) > (xMax - x)) {
                emax = new NodeTwoWay(xMax, y);
            } else {
                emax = new NodeTwoWay(x, yMax);
            }
        }
        if (emin != null) {
            temp.addNode(emin);
        }
        for (NodeTwoWay n : curve.nodes) {
            temp.addNode(n);
        }
        if (emax != null) {
            temp.addNode(emax);
        }
        // cache spline in CurveConfig
        temp.calcSpline();
        return temp;
    }

    // extrapolate Curve's minimum value to reference 
    public NodeTwoWay extrapolateMin(CurveConfig reference, CurveConfig extrapolated) {
        if ((reference.nodes.size() >= 2 && (extrapolated.nodes.size() >= 2))) {
            NodeTwoWay refNode = reference.nodes.getFirst();
            NodeTwoWay extNode = extrapolated.nodes.getFirst();
            // add a node, if the reference curve extends below the curve's minimum x
            if (extNode.x > refNode.x) {
                double delta = extNode.y - reference.spline.value(extNode.x);
                return new NodeTwoWay(refNode.x, refNode.y + delta);
            }
        } else {
            return null;
        }
        return null;
    }

    // extrapolate each curve from the other one and cache the resulting splines
    public void calcExtrapolation() {
        // 4 << 10 is 4096. Each curve is extended first from the other curve and then linearly by
        // 4096 past both ends, using the spline's slope over its last 4096 units. Example: first x
        // 0 with value 0 and value 4000 at 4096 gives a new first node (-4096, -4000).
        double extraExtra = (4 << 10);
        try {
            curvesLock.lock();
            // usually two iterations
            for (int index = 0; index < curves.size(); index++) {
                CurveConfig c = curves.get(index);
                // Index 1 uses curve 0 as its reference and index 0 uses curve 1, so each curve is
                // padded to the other's span.
                CurveConfig o = curves.get((index == CURVE_BACKWARD) ? CURVE_FORWARD : CURVE_BACKWARD);
                // extrapolate c from o
                CurveConfig temp = extrapolateCurve(o, c);
                if (extraExtra > 0) {
                    // extend both ends linearly by extraExtra to avoid flat ends
                    // MINIMUM
                    double x0 = temp.nodes.getFirst().x;
                    double x1 = x0 + extraExtra;
                    double y0 = temp.spline.value(x0);
                    double y1 = temp.spline.value(x1);
                    temp.nodes.addFirst(new NodeTwoWay(x0 - extraExtra, y0 - (y1 - y0)));
                    // MAXIMUM
                    x0 = temp.nodes.getLast().x;
                    x1 = x0 - extraExtra;
                    y0 = temp.spline.value(x0);
                    y1 = temp.spline.value(x1);
                    temp.nodes.addLast(new NodeTwoWay(x0 + extraExtra, y0 + (y0 - y1)));
                    // compute again with the additional endpoints
                    temp.calcSpline();
                }
                // Only the cache gets the extended spline; each CurveConfig keeps its own
                // unextended spline.
                esplines.set(index, temp.spline);
            }
        } finally {
            curvesLock.unlock();
        }
    }

    public double curveInterpolate(int[] lut, double x) {
        // Delegates with this instance's x range, so the result depends on the current setXRange
        // values.
        return Utils.curveInterpolate(lut, x, xMin, xMax);
    }

    public void handleLeftCamChange(int newSelCurve, int oldRailDir, double newV) {
        // Direction is +1 when newV is above markX and -1 otherwise, so an equal value counts as
        // -1. A lock is dropped when oldRailDir is RAIL_HORIZONTAL (0). When a lock remains, the
        // move happens only if the new direction equals oldRailDir.
        if (oldRailDir == RAIL_HORIZONTAL && dirLock) {
            dirLock = false;
        }
        double oldX = markX;
        // 1: increasing, -1: decreasing
        int newDir = (markX < newV) ? 1 : -1;
        if (!dirLock || (newDir == oldRailDir)) {
            if (testMode) {
                double oldY = markY;
                // In test mode, markY follows the forward spline on increasing moves and the
                // backward spline on decreasing ones, rounded to a whole number. This happens even
                // when newV is out of range and markX stays put.
                double vertVal = (newDir == 1) ? getValue(CURVE_FORWARD, newV) : getValue(CURVE_BACKWARD, newV);
                markY = (int) Math.round(vertVal);
                if (!loadAction.get()) {
                    fireRailChange(new RailChange(oldY, markY, RAIL_VERTICAL));
                }
            }
            // prevent out-of-bounds
            if (newV >= xMin && newV <= xMax) {
                markX = newV;
            }
            selectedCurve = newSelCurve;
        }
        // The horizontal RailChange fires even when the lock or range check kept markX unchanged,
        // with equal old and new values.
        if (!loadAction.get()) {
            fireRailChange(new RailChange(oldX, markX, RAIL_HORIZONTAL));
        }
    }

    // newV is vertical of right camera
    public void handleRightCamChange(int newSelCurve, int oldRailDir, double newV) {
        // Same lock and direction rules as handleLeftCamChange, applied to markY, without the
        // test-mode coupling.
        if (oldRailDir == RAIL_HORIZONTAL && dirLock) {
            dirLock = false;
        }
        double oldVal = markY;
        // 1: increasing, -1: decreasing
        int newDir = (markY < newV) ? 1 : -1;
        if (!dirLock || (newDir == oldRailDir)) {
            // prevent out-of-bounds
            if (newV >= yMin && newV <= yMax) {
                markY = newV;
            }
            selectedCurve = newSelCurve;
        }
        if (!loadAction.get()) {
            fireRailChange(new RailChange(oldVal, markY, RAIL_VERTICAL));
        }
    }

    // set X and, in test mode, Y when mark changed elsewhere
    // return "node is selected"
    public boolean setMarkX(int index, double x) {
        // Assigns the field directly, so no "selcurve" ValueChange fires here, unlike with
        // setSelectedCurve.
        selectedCurve = index;
        return setMarkX(x);
    }

    public boolean setMarkX(double x) {
        // An out-of-range x is ignored, but the selection result is still returned. In test mode,
        // markY is recomputed from the selected curve; any selection other than CURVE_FORWARD,
        // including CURVE_UNDEFINED, uses the backward spline.
        if (x >= xMin && x <= xMax) {
            // remember old values for RailChange
            double oldVal = markX;
            markX = x;
            if (!loadAction.get()) {
                if (testMode) {
                    double oldY = markY;
                    double vertVal = selectedCurve == CURVE_FORWARD ? getValue(CURVE_FORWARD, x) : getValue(CURVE_BACKWARD, x);
                    markY = (int) Math.round(vertVal);
                    fireRailChange(new RailChange(oldY, markY, RAIL_VERTICAL));
                }
                fireRailChange(new RailChange(oldVal, markX, RAIL_HORIZONTAL));
            }
        }
        return isNodeSelected();
    }

    // set Y when mark changed elsewhere
    // return "node is selected"
    public boolean setMarkY(int index, double y) {
        selectedCurve = index;
        return setMarkY(y);
    }

    public boolean setMarkY(double y) {
        // Unlike setMarkX, this never touches markX, even in test mode.
        if (y >= yMin && y <= yMax) {
            // remember old values for RailChange
            double oldVal = markY;
            markY = y;
            if (!loadAction.get()) {
                fireRailChange(new RailChange(oldVal, markY, RAIL_VERTICAL));
            }
        }
        return isNodeSelected();
    }

    public double getMarkX() {
        return markX;
    }

    public double getMarkY() {
        return markY;
    }

    // set mark's two values
    public NodeTwoWay setMarksToNode(int index, NodeTwoWay node) {
        // prevent out-of-bounds
        if (node.x >= xMin && node.y >= yMin && node.x <= xMax && node.y <= yMax) {
            // Both coordinates must be in range or nothing changes. The node is returned in either
            // case, and the two rail events fire horizontal first.
            double oldY = markY;
            double oldX = markX;
            markX = node.x;
            markY = node.y;
            selectedCurve = index;
            if (!loadAction.get()) {
                fireRailChange(new RailChange(oldX, markX, RAIL_HORIZONTAL));
                fireRailChange(new RailChange(oldY, markY, RAIL_VERTICAL));
            }
        }
        return node;
    }

    public void setSelectedNode(int curve, NodeTwoWay node) {
        // The field is cleared directly and restored through setDirectionLocked. If the lock was
        // on, that restore differs from the cleared field and fires a dirLock ValueChange.
        boolean wasLocked = isDirectionLocked();
        dirLock = false;
        setMarksToNode(curve, node);
        // restore previous state
        setDirectionLocked(wasLocked);
    }

    public NodeTwoWay getEpT() {
        return epT;
    }

    public void setEpT(NodeTwoWay epT) {
        this.epT = epT;
    }

    public NodeTwoWay getEpW() {
        return epW;
    }

    public void setEpW(NodeTwoWay epW) {
        this.epW = epW;
    }

    // fill options with members. Takes place on construction
    private void fillOptions() {
        // Each option is given this instance, the name of a matching isX/setX property pair of
        // this class, and two labels.
        options.add(new BooleanGraphOption(this, "TweakVisible", "Tweaks visible", "Tweaks hidden"));
        options.add(new BooleanGraphOption(this, "BackupVisible", "Backup visible", "Backup hidden"));
        options.add(new BooleanGraphOption(this, "InterpolateLinear", "Linear Interpolation", "Smooth Interpolation"));
        options.add(new BooleanGraphOption(this, "ExtrapolateEnds", "Extrapolated Endpoints", "Fixed Endpoints"));
    }

    public AbstractGraphOption findOption(int x, int y) {
        // Hit test on half-open rectangles: the left and top edges are inside, the right and
        // bottom edges are not. The first match wins, and null means no option was hit.
        for (AbstractGraphOption option : options) {
            if (x >= option.getX() && x < option.getX() + option.getWidth()
                    && y >= option.getY() && y < option.getY() + option.getHeight()) {
                return option;
            }
        }
        return null;
    }

    public boolean isBackupVisible() {
        return backupVisible;
    }

    public void setBackupVisible(boolean backupVisible) {
        if (this.backupVisible == backupVisible) {
            return;
        }
        this.backupVisible = backupVisible;
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange(LutTwoWay.valChangeOptions, null));
        }
    }

    public boolean isTweakVisible() {
        return tweakVisible;
    }

    public void setTweakVisible(boolean tweakVisible) {
        if (this.tweakVisible == tweakVisible) {
            return;
        }
        this.tweakVisible = tweakVisible;
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange(LutTwoWay.valChangeOptions, null));
        }
    }

    public List<AbstractGraphOption> options() {
        // A read-only view of the live list.
        return Collections.unmodifiableList(options);
    }

    public LutInterpolator getSpline(int index) {
        // Returns the cached extrapolated spline, not CurveConfig.spline; it is null for an
        // invalid index.
        if (!isValidIndex(index)) {
            return null;
        }
        return esplines.get(index);
    }

    public LutInterpolator[] getSplines() {
        LutInterpolator[] splines = new LutInterpolator[2];
        splines[CURVE_FORWARD] = getSpline(CURVE_FORWARD);
        splines[CURVE_BACKWARD] = getSpline(CURVE_BACKWARD);
        return splines;
    }

    private static void insertSorted(NodeTwoWay node, LinkedList<NodeTwoWay> list) {
        // Inserts before the first node with a larger x, so a node with an equal x goes after the
        // existing one. Example: x 0, 500, 1000 plus a new 500 gives 0, 500, 500(new), 1000.
        if (list.isEmpty()) {
            list.add(node);
            return;
        }
        int index = 0;
        for (NodeTwoWay n : list) {
            if (n.x > node.x) {
                list.add(index, node);
                return;
            }
            index += 1;
        }
        list.addLast(node);
    }

    // x at index of a lut with given length
    private double getXfromIndex(int i, int len) {
        // Spreads the indices evenly over [xMin, xMax]. For len 256, i 1 gives 257 and i 255 gives
        // 65535.
        return xMin + (i * (xMax - xMin)) / (len - 1);
    }

    // node at the intersection of the two gradients
    private NodeTwoWay extractNode(double x1, double x2, double y1, double y2, double d01, double d23) {
        // Intersects the line through (x1, y1) with per-step slope d01 and the line through (x2,
        // y2) with slope d23; omega is the fraction of the step from x1 to x2. Example: y1 100, y2
        // 120, d01 10, d23 30 give omega 0.5 and y 105. Nearly equal slopes fall back to (x1, y1).
        if (Math.abs(d01 - d23) < 0.01) {
            return new NodeTwoWay(x1, y1);
        }
        double omega = ((y2 - y1) - d23) / (d01 - d23);
        double x = x1 + omega * (x2 - x1);
        double y = y1 + omega * d01;
        return new NodeTwoWay(x, y);
    }

    private boolean simplifyRecursive(double[] lut, LinkedList<NodeTwoWay> nodes, double threshold) {
        double[] xv = new double[nodes.size()];
        double[] yv = new double[nodes.size()];
        int i = 0;
        for (NodeTwoWay n : nodes) {
            xv[i] = n.x;
            yv[i] = n.y;
            i += 1;
        }
        // One refinement pass. A spline is fitted through the current nodes using the current
        // interpolation mode, and the interior table entries are scanned for the largest absolute
        // error. The pass returns false when that error is below threshold; otherwise it inserts
        // one node and returns true.
        LutInterpolator spline = LutInterpolator.create(xv, yv);
        spline.setLinear(interpolateLinear);
        // scan original lut to find maximum error to spline
        int worstIndex = 0;
        double worstDelta = 0;
        double worstX = 0;
        for (i = 1; i < lut.length - 1; i++) {
            double x = getXfromIndex(i, lut.length);
            double delta = Math.abs(lut[i] - spline.value(x));
            if (delta > worstDelta) {
                worstDelta = delta;
                worstIndex = i;
                worstX = x;
            }
        }
        // stop iteration when accuracy is sufficient
        if (worstDelta < threshold) {
            return false;
        }
        // check if the gradient change is dominant enough for extraction, otherwise take the lut point
        NodeTwoWay n;
        // With two neighbours on each side, the pass looks for a kink. If the step slope changes
        // sharply both before and after, the new node goes at the intersection of the straight
        // segments around it; otherwise at the table point. Near the table ends the worst table
        // point is used as it is.
        if (worstIndex >= 2 && worstIndex <= lut.length - 3) {
            double y0 = lut[worstIndex - 2];
            double x0 = getXfromIndex(worstIndex - 2, lut.length);
            double y1 = lut[worstIndex - 1];
            double x1 = getXfromIndex(worstIndex - 1, lut.length);
            double y2 = lut[worstIndex];
            double x2 = getXfromIndex(worstIndex, lut.length);
            double y3 = lut[worstIndex + 1];
            double x3 = getXfromIndex(worstIndex + 1, lut.length);
            double y4 = lut[worstIndex + 2];
            double x4 = getXfromIndex(worstIndex + 2, lut.length);
            double d01 = y1 - y0;
            double d12 = y2 - y1;
            double d23 = y3 - y2;
            double d34 = y4 - y3;
            // check two different differentials for dominance
            double d = 1.5f;
            // Example for k12: the differences 10, 20, 30 differ pairwise by 10, 10 and 20, all
            // above 1.5 and 3, so a corner between x1 and x2 is extracted.
            boolean k12 = (Math.abs(d01 - d12) > d) && (Math.abs(d12 - d23) > d) && (Math.abs(d01 - d23) > 2 * d);
            boolean k23 = (Math.abs(d12 - d23) > d) && (Math.abs(d23 - d34) > d) && (Math.abs(d12 - d34) > 2 * d);
            if (k12) {
                n = extractNode(x1, x2, y1, y2, d01, d23);
            } else if (k23) {
                n = extractNode(x2, x3, y2, y3, d12, d34);
            } else {
                n = new NodeTwoWay(x2, y2);
            }
        } else {
            n = new NodeTwoWay(worstX, lut[worstIndex]);
        }
        insertSorted(n, nodes);
        return true;
    }

    private LinkedList<NodeTwoWay> simplify(double[] lut) {
        LinkedList<NodeTwoWay> newnodes = new LinkedList<>();
        // Starts from the two table ends placed at xMin and xMax, and adds one node per pass until
        // every interior entry lies within 6 of the spline.
        newnodes.add(new NodeTwoWay(xMin, lut[0]));
        newnodes.add(new NodeTwoWay(xMax, lut[lut.length - 1]));
        // add nodes until the spline is within the threshold
        while (simplifyRecursive(lut, newnodes, 6)) {
        }
        return newnodes;
    }

    /**
     * Holds one curve in two forms. base holds the nodes supplied by the user or a file. nodes is
     * derived from base by extractNodes, with range-end nodes added, and spline is fitted to
     * nodes. Methods that change base call extractNodes, and most also call calcSpline, so nodes
     * and spline follow.
     */
    public class CurveConfig {

        // extracted nodes
        public LinkedList<NodeTwoWay> nodes;
        // base nodes
        public LinkedList<NodeTwoWay> base;
        private ReentrantLock nodesLock = new ReentrantLock(true);
        public LutInterpolator spline;
        public Integer[] loadedCurve = null;

        public CurveConfig() {
            base = new LinkedList<>();
            nodes = new LinkedList<>();
        }

        /**
         * Deep-copies the base nodes, then rebuilds nodes from the copy using the current range
         * and extrapolateEnds setting. The spline is refitted only if the source had one.
         */
        public CurveConfig(CurveConfig bluePrint) {
            // copy the nodes, so the copy is independent of the source
            base = new LinkedList<>();
            for (NodeTwoWay n : bluePrint.base) {
                base.add(new NodeTwoWay(n));
            }
            extractNodes();
            if (bluePrint.spline != null) {
                calcSpline();
            }
            if (bluePrint.loadedCurve != null) {
                loadedCurve = Arrays.copyOf(bluePrint.loadedCurve, bluePrint.loadedCurve.length);
            }
        }

        // create nodes 1:1 from list
        private void copyNodes() {
            // Unlike extractNodes, adds no end nodes and shares the node objects with base;
            // curves(relative, transformed) uses it for sampled tables that already span their
            // range.
            LinkedList<NodeTwoWay> extracted = new LinkedList<>();
            for (NodeTwoWay n : base) {
                extracted.add(n);
            }
            nodes = extracted;
        }

        // create nodes at starting and end point
        private void extractNodes() {
            // The front corner (xMin, yMin) is added when there is no first node or it lies right
            // of the lower third (x > 21845). The back corner (xMax, yMax) is added when the last
            // node lies left of the upper third (x < 43690). Example: base [(30000, 30000)] gets
            // both corners, while [(1000, 1200), (64000, 64100)] gets none. Afterwards the list
            // holds at least two nodes.
            LinkedList<NodeTwoWay> extracted = new LinkedList<>();
            for (NodeTwoWay n : base) {
                extracted.add(n);
            }
            double upperthird = xMin + (2 * (xMax - xMin)) / 3;
            double lowerthird = xMin + (xMax - xMin) / 3;
            NodeTwoWay start = getFirst(extracted);
            if ((start == null) || (start.x > lowerthird)) {
                extracted.addFirst(new NodeTwoWay(xMin, yMin));
            }
            NodeTwoWay end = getLast(extracted);
            if ((end == null) || (end.x < upperthird)) {
                extracted.addLast(new NodeTwoWay(xMax, yMax));
            }
            if (extrapolateEnds) {
                // add up to two points at the ends, running to the range limits
                NodeTwoWay min = extracted.get(0);
                // A first node that touches neither lower limit is extended along the line through
                // the first two nodes to whichever limit that line meets first, and the result is
                // rounded. Example: (2000, 3000) and (4000, 5000) have slope 1, y at xMin is 1000
                // and x at yMin is -1000, so (0, 1000) is added. The top end is handled the same
                // way.
                if ((min.x > xMin) && (min.y > yMin)) {
                    NodeTwoWay nxt = extracted.get(1);
                    // track line from min to nxt to the intercept
                    double t = (nxt.y - min.y) / (nxt.x - min.x);
                    // calc intersection between yMin - offset and xMin - offset
                    double y = min.y - t * (min.x - xMin);
                    double x = min.x - (min.y - yMin) / t;
                    if ((y - yMin) > (x - xMin)) {
                        // bounds on y axis
                        extracted.addFirst(new NodeTwoWay(xMin, Math.round(y)));
                    } else {
                        // bounds on x axis
                        extracted.addFirst(new NodeTwoWay(Math.round(x), yMin));
                    }
                }
                NodeTwoWay max = extracted.get(extracted.size() - 1);
                if ((max.x < xMax) && (max.y < yMax)) {
                    NodeTwoWay prv = extracted.get(extracted.size() - 2);
                    // track line from prv to max to the intercept
                    double t = (max.y - prv.y) / (max.x - prv.x);
                    // calc intersection between yMax - offset and xMax - offset
                    double y = max.y + t * (xMax - max.x);
                    double x = max.x + (yMax - max.y) / t;
                    if ((yMax - y) > (xMax - x)) {
                        // bounds on y axis
                        extracted.addLast(new NodeTwoWay(xMax, Math.round(y)));
                    } else {
                        // bounds on x axis
                        extracted.addLast(new NodeTwoWay(Math.round(x), yMax));
                    }
                }
            }
            nodes = extracted;
        }

        // create straight interpolation for given deltas
        public void clearNodes(int numNodes, double deltaY, double deltaXmin, double deltaXmax, double min, double max) {
            checkNodeLock();
            nodesLock.lock();
            // pMin and pMax narrow the span by the x deltas, and every node is placed at (p, p -
            // deltaY). With one node it sits in the middle of [min, max] and ignores the x deltas.
            // Example with three nodes: min 0, max 65535, deltaXmin 1000 and deltaY 100 give
            // (1000, 900), (32768, 32668) and (65535, 65435).
            double pMin = min + deltaXmin;
            double pMax = max - deltaXmax;
            if (numNodes < 0)  {
                throw new IllegalArgumentException("Number of nodes must be 0 or greater");
            }
            if (pMax <= pMin) {
                throw new IllegalArgumentException("deltaXmin and deltaXmax are too big");
            }
            base.clear();
            switch (numNodes) {
                case 0:
                    break;
                case 1: {
                    // single node in the middle
                    double p = Math.round(min + ((max - min) / 2.0));
                    base.add(new NodeTwoWay(p, p - deltaY));
                    break;
                }
                default:
                    // first point
                    base.addLast(new NodeTwoWay(pMin, pMin - deltaY));
                    // interpolated points
                    for (int i = 1; i < numNodes - 1; i++) {
                        double p = Math.round(min + i * (max - min) / (numNodes - 1));
                        // Grid points on or outside the narrowed span are skipped, so a large
                        // delta can leave fewer than numNodes nodes.
                        if ((p > pMin) && (p < pMax)) {
                            base.addLast(new NodeTwoWay(p, p - deltaY));
                        }
                    }
                    // last point
                    base.addLast(new NodeTwoWay(pMax, pMax - deltaY));
                    break;
            }
            extractNodes();
            calcSpline();
            if (nodesLock.isLocked()) {
                nodesLock.unlock();
            }
        }

        // replace any node on the same x/y coordinates, or insert into curve
        public void addOrUpdateNode(NodeTwoWay node) {
            checkNodeLock();
            nodesLock.lock();
            // Tried in order, with the first success winning: replace the start node if the new
            // node lies on a lower limit; replace the end node on an upper limit; move the base
            // node within 256 in x; then within 256 in y; otherwise a sorted insert. Example: base
            // x 0, 10000, 65535 and new node (10200, 9800) move the 10000 node to (10200, 9800).
            boolean done = false;
            if (!done) {
                done = replaceFirstNode(node);
            }
            if (!done) {
                done = replaceLastNode(node);
            }
            if (!done) {
                done = replaceNodeX(node);
            }
            if (!done) {
                done = replaceNodeY(node);
            }
            if (!done) {
                done = insertNode(node);
            }
            extractNodes();
            calcSpline();
            if (nodesLock.isLocked()) {
                nodesLock.unlock();
            }
        }

        // node lies on or beyond the lower range limit
        private boolean isStartNode(NodeTwoWay n) {
            // A node counts as a start node when either coordinate is at or below its lower limit.
            return n.x <= xMin || n.y <= yMin;
        }

        private boolean isEndNode(NodeTwoWay n) {
            return n.x >= xMax || n.y >= yMax;
        }

        private NodeTwoWay getFirst(LinkedList<NodeTwoWay> list) {
            return list.isEmpty() ? null : list.getFirst();
        }

        private NodeTwoWay getLast(LinkedList<NodeTwoWay> list) {
            return list.isEmpty() ? null : list.getLast();
        }

        // replace first node of base nodes, remove start nodes beyond nodes x.
        private boolean replaceFirstNode(NodeTwoWay n) {
            // Drops an existing start node, then every leading node whose x is not greater than
            // the new one's, so the new node goes first. Example: base x 0, 5000, 20000 and new
            // node (6000, 0) leave 6000, 20000.
            if (isStartNode(n)) {
                NodeTwoWay start = getFirst(base);
                if ((start != null) && isStartNode(start)) {
                    base.removeFirst();
                }
                start = getFirst(base);
                while ((start != null) && (n.x >= start.x)) {
                    base.removeFirst();
                    start = getFirst(base);
                }
                base.addFirst(n);
                return true;
            }
            return false;
        }

        private boolean replaceLastNode(NodeTwoWay n) {
            // Mirror of replaceFirstNode for the upper limits: trailing nodes whose x is not less
            // than the new one's are dropped before it is appended.
            if (isEndNode(n)) {
                NodeTwoWay end = getLast(base);
                if ((end != null) && isEndNode(end)) {
                    base.removeLast();
                }
                end = getLast(base);
                while ((end != null) && (n.x <= end.x)) {
                    base.removeLast();
                    end = getLast(base);
                }
                base.addLast(n);
                return true;
            }
            return false;
        }

        private boolean replaceNodeX(NodeTwoWay n) {
            // find node nearest to n in x
            NodeTwoWay nearest = null;
            // On an empty base, minDelta stays at Double.MAX_VALUE, so nothing is replaced and the
            // next strategy is tried.
            double minDelta = Double.MAX_VALUE;
            for (NodeTwoWay node : base) {
                double delta = Math.abs(node.x - n.x);
                if (delta < minDelta) {
                    nearest = node;
                    minDelta = delta;
                }
            }
            // replace node, if delta is within accepted range
            if (minDelta <= minDistance) {
                nearest.x = n.x;
                nearest.y = n.y;
                return true;
            }
            return false;
        }

        private boolean replaceNodeY(NodeTwoWay n) {
            // find node nearest to n in y
            NodeTwoWay nearest = null;
            double minDelta = Double.MAX_VALUE;
            for (NodeTwoWay node : base) {
                double delta = Math.abs(node.y - n.y);
                if (delta < minDelta) {
                    nearest = node;
                    minDelta = delta;
                }
            }
            // replace node, if delta is within accepted range
            if (minDelta <= minDistance) {
                nearest.x = n.x;
                nearest.y = n.y;
                return true;
            }
            return false;
        }

        // sorted insert into node list, a node on the same x gets its y replaced
        private boolean insertNode(NodeTwoWay node) {
            // When the node just before the insertion point has the same x, that node's y is
            // overwritten instead of a second node being inserted. The method returns true in
            // every case.
            boolean added = false;
            // sorted insert
            NodeTwoWay last = null;
            for (NodeTwoWay n : base) {
                if (n.x > node.x) {
                    if ((last != null) && (last.x == node.x)) {
                        last.x = node.x;
                        last.y = node.y;
                    } else {
                        int index = base.indexOf(n);
                        base.add(index, node);
                    }
                    added = true;
                    break;
                }
                last = n;
            }
            if (!added) {
                // curve is empty or all nodes have lower x values -> append
                if ((last != null) && (last.x == node.x)) {
                    last.x = node.x;
                    last.y = node.y;
                } else {
                    base.addLast(node);
                }
            }
            extractNodes();
            return true;
        }

        // add a node with previous lock
        // for use when loading src data
        public void addNode(NodeTwoWay node) {
            // Only inserts and re-extracts, without refitting the spline, so loadFromFile can add
            // many nodes and fit the spline once at the end.
            checkNodeLock();
            nodesLock.lock();
            insertNode(node);
            if (nodesLock.isLocked()) {
                nodesLock.unlock();
            }
        }

        // lock the curves if not yet locked and recalculate the spline.
        // return true, if spline was evaluated
        private boolean checkForRepainting() {
            // Refits only outside file operations, with both curves present and at least two
            // extracted nodes. curvesLock is taken only when no thread holds it, and only a lock
            // taken here is released.
            if (!loadAction.get() && (curves.size() == 2) && (nodes.size() > 1)) {
                // create spline
                boolean diffLocked = false;
                if (!curvesLock.isLocked()) {
                    curvesLock.lock();
                    diffLocked = true;
                }
                calcSpline();
                if (diffLocked) {
                    curvesLock.unlock();
                }
                return true;
            }
            return false;
        }

        public NodeTwoWay getNodeX(double x) {
            NodeTwoWay found = null;
            for (NodeTwoWay n : base) {
                // Exact double comparison; this returns the first match, while the outer
                // getNodeX(index, x) returns the last.
                if (n.x == x) {
                    found = n;
                    break;
                }
            }
            return found;
        }

        public NodeTwoWay getNodeY(double y) {
            NodeTwoWay found = null;
            for (NodeTwoWay n : base) {
                if (n.y == y) {
                    found = n;
                    break;
                }
            }
            return found;
        }

        public void removeNode(NodeTwoWay node) {
            // Null is ignored; removeNode(index, x) passes null when no base node has exactly that
            // x.
            if (node == null) {
                return;
            }
            checkNodeLock();
            nodesLock.lock();
            this.base.remove(node);
            extractNodes();
            calcSpline();
            if (nodesLock.isLocked()) {
                nodesLock.unlock();
            }
        }

        public void removeAllNodes() {
            checkNodeLock();
            try {
                nodesLock.lock();
                // After clearing, extractNodes still yields the two corner nodes, but the spline
                // is not refitted here.
                this.base.clear();
                extractNodes();
            } finally {
                nodesLock.unlock();
            }
        }

        private void checkNodeLock() {
        }

        private void calcSpline() {
            calcSpline(interpolateLinear);
        }

        // create x/y base for LutInterpolator
        private void calcSpline(boolean interpolateLinear) {
            // If LutInterpolator.create throws IllegalArgumentException, spline keeps its previous
            // value and a UNORDERED_MESH_ERROR property change is fired. nodesLock is also
            // released here, which is why callers check isLocked before unlocking.
            try {
                double[] x = new double[nodes.size()];
                double[] y = new double[nodes.size()];
                int i = 0;
                for (NodeTwoWay n : nodes) {
                    x[i] = n.x;
                    y[i] = n.y;
                    i += 1;
                }
                spline = LutInterpolator.create(x, y);
                spline.setLinear(interpolateLinear);
            } catch (IllegalArgumentException ex) {
                System.err.println("IllegalArgumentException caused by unordered mesh.");
                LutTwoWay.this.firePropChange(LutTwoWay.UNORDERED_MESH_ERROR, "IllegalArgumentException caused by unordered mesh.");
                if (nodesLock.isLocked()) {
                    nodesLock.unlock();
                }
            }
        }

        public NodeTwoWay getSelectedNode() {
            // search horizontally
            for (NodeTwoWay n : base) {
                // A horizontal match takes priority. The first base node within 256 of markX is
                // returned even if another node is closer vertically; only when there is none does
                // the search use markY.
                if (Math.abs(markX - n.x) < minDistance) {
                    return n;
                }
            }
            // search vertically
            for (NodeTwoWay n : base) {
                if (Math.abs(markY - n.y) < minDistance) {
                    return n;
                }
            }
            return null;
        }

        public NodeTwoWay getFirstNode() {
            return getFirst(nodes);
        }

        public NodeTwoWay getLastNode() {
            return getLast(nodes);
        }

        public LinkedList<NodeTwoWay> getBaseNodes() {
            return base;
        }

        public LinkedList<NodeTwoWay> getExtractedNodes() {
            return nodes;
        }

        // move nodes outside the range back onto the range limits
        private void repairNodes() {
            // After a tweak, only the first node found below a lower limit is kept. It moves to
            // xMin on the current spline or, if the spline is below yMin there, to the rounded-up
            // x from TsxTwoWayLut.splineFindLarger. Later nodes below the limits are dropped. The
            // upper end works the same way with splineFindSmaller and rounding down.
            LinkedList<NodeTwoWay> nodecopy = new LinkedList<>();
            boolean repairMin = false;
            boolean repairMax = false;
            for (NodeTwoWay n : base) {
                if ((n.x < xMin) || (n.y < yMin)) {
                    if (!repairMin) {
                        repairMin = true;
                        n.x = xMin;
                        n.y = Math.round(spline.value(n.x));
                        if (n.y < yMin) {
                            n.x = Math.ceil(TsxTwoWayLut.splineFindLarger(spline, xMin, yMin, 25));
                            n.y = Math.round(spline.value(n.x));
                        }
                        nodecopy.addLast(n);
                    }
                } else if ((n.x > xMax) || (n.y > yMax)) {
                    if (!repairMax) {
                        repairMax = true;
                        n.x = xMax;
                        n.y = Math.round(spline.value(n.x));
                        if (n.y > yMax) {
                            n.x = Math.floor(TsxTwoWayLut.splineFindSmaller(spline, xMax, yMax, 25));
                            n.y = Math.round(spline.value(n.x));
                        }
                        nodecopy.addLast(n);
                    }
                } else {
                    nodecopy.addLast(n);
                }
            }
            base = nodecopy;
            calcSpline();
        }

        // apply LensMatch Tweak to each node, limit its x/y values and 
        // recalc. derived nodes and Spline
        public void applyTweak(double offsetX, double offsetY, double gainX, double gainY) {
            // Each coordinate maps to round(v * gain + offset); for example, gainX 1.05 with
            // offsetX -500 turns x 30000 into 31000. nodes and spline are rebuilt before
            // repairNodes, because it places the clipped ends on the tweaked spline.
            for (NodeTwoWay n : base) {
                n.x = Math.round(n.x * gainX + offsetX);
                n.y = Math.round(n.y * gainY + offsetY);
            }
            extractNodes();
            calcSpline();
            repairNodes();
        }
    }

    public LensMatchTweakPoint getTweakPointA() {
        return tweakPointA;
    }

    public LensMatchTweakMode getTweakMode() {
        return tweakMode;
    }

    private void setTweakPointA(LensMatchTweakPoint tweakPointA) {
        this.tweakPointA = tweakPointA;
    }

    public LensMatchTweakPoint getTweakPointB() {
        return tweakPointB;
    }

    private void setTweakPointB(LensMatchTweakPoint tweakPointB) {
        this.tweakPointB = tweakPointB;
    }

    private void applyTweak(double offsetX, double offsetY, double gainX, double gainY) {
        // Both curves get the same transform, so the gap between forward and backward is scaled
        // but not shifted apart.
        curves.get(CURVE_FORWARD).applyTweak(offsetX, offsetY, gainX, gainY);
        curves.get(CURVE_BACKWARD).applyTweak(offsetX, offsetY, gainX, gainY);
    }

    public void applyTweak(LensMatchTweakPoint pointA, LensMatchTweakPoint pointB, LensMatchTweakMode mode) {
        // An undefined point A changes nothing, but the finally block still runs updateLut and
        // fires the tweak event. Without a defined B, an offset tweak is applied; a valid pair
        // gives a two-point tweak. Failed sanity checks are collected into one warning that the
        // user must confirm, and an invalid pair only shows an error dialog.
        try {
            String warning = "";
            if (!pointA.isDefined()) {
                return;
            }
            if (!pointA.isSane()) {
                warning += "Point A has not passed Sanity Check: " + pointA + "\n";
            }
            if (pointB == null || !pointB.isDefined()) {
                if (userIgnoresWarning(warning)) {
                    applyOffsetTweak(pointA, mode);
                }
                return;
            }
            if (LensMatchTweakPoint.isTweakPairValid(pointA, pointB)) {
                if (!pointB.isSane()) {
                    warning += "Point B has not passed Sanity Check: " + pointB + "\n";
                }
                if (!LensMatchTweakPoint.isTweakPairSane(pointA, pointB)) {
                    warning += "Point Pair has not passed Sanity Check:\n  Point A: " + pointA + "\n"
                            + "  Point B: " + pointB + "\n";
                }
                if (userIgnoresWarning(warning)) {
                    applyTwoPointTweak(pointA, pointB, mode);
                }
                return;
            }
            JOptionPane.showMessageDialog(null, "Tweak Point Pair invalid:\n" + pointA + "\n" + pointB + "\n",
                    "Error: Tweak Point Pair invalid", JOptionPane.ERROR_MESSAGE);
        } finally {
            updateLut();
            // signal update
            if (!loadAction.get()) {
                fireValueChange(new ValueChange(LutTwoWay.valChangeTweak, null));
            }
        }
    }

    private boolean userIgnoresWarning(String warning) {
        // Null or empty means nothing to confirm. Otherwise a modal Yes/No dialog is shown, and 0
        // is JOptionPane's Yes choice.
        if (warning != null && !warning.isEmpty()) {
            return (0 == JOptionPane.showConfirmDialog(null, warning + "\nContinue anyway?", "Continue?", JOptionPane.YES_NO_OPTION));
        } else {
            return true;
        }
    }

    public List<CurveConfig> curves() {
        // A read-only view, but its elements are the live CurveConfig objects, so changing them
        // changes the curves.
        return Collections.unmodifiableList(curves);
    }

    // relative: curves from the 5k lut instead of the edited curves
    // transformed: b/m arrays instead of forw/back
    public List<CurveConfig> curves(boolean relative, boolean transformed) {
        // Relative mode builds two new curves sampled from the 5k LUT: one node per table entry on
        // an even grid between the LUT's own xmin and xmax. y comes from forw and back, or from b
        // and m when transformed. Example: length 256 over 0..65535 gives an x step of 257.
        if (!relative) {
            return curves();
        }
        double xmin = get5kLut().getxmin();
        double xmax = get5kLut().getxmax();
        int l = get5kLut().forw.length;
        double[] fx = new double[l];
        double[] bx = new double[l];
        for (int i = 0; i < l; i++) {
            double x = xmin + i * ((xmax - xmin)) / (l - 1);
            fx[i] = x;
            bx[i] = x;
        }
        CurveConfig fw = new CurveConfig();
        CurveConfig bw = new CurveConfig();
        fw.base.clear();
        bw.base.clear();
        if (transformed) {
            for (int i = 0; i < l; i++) {
                fw.base.add(i, new NodeTwoWay(fx[i], get5kLut().b[i]));
                bw.base.add(i, new NodeTwoWay(bx[i], get5kLut().m[i]));
            }
        } else {
            for (int i = 0; i < l; i++) {
                fw.base.add(i, new NodeTwoWay(fx[i], get5kLut().forw[i]));
                bw.base.add(i, new NodeTwoWay(bx[i], get5kLut().back[i]));
            }
        }
        // copyNodes adds no end padding, and the splines are forced to linear whatever
        // interpolateLinear says.
        fw.copyNodes();
        fw.calcSpline(true);
        bw.copyNodes();
        bw.calcSpline(true);
        List<CurveConfig> curvesTmp = new LinkedList<>();
        curvesTmp.add(fw);
        curvesTmp.add(bw);
        return curvesTmp;
    }

    public List<CurveConfig> backup() {
        return Collections.unmodifiableList(backup);
    }

    // use CURVE_FORWARD and CURVE_BACKWARD
    public boolean isValidIndex(int index) {
        // Valid indices run from CURVE_FORWARD up to the current list size, so with two curves
        // only 0 and 1 pass.
        return (index >= CURVE_FORWARD) && (index < curves.size());
    }

    public int getSelectedCurve() {
        return selectedCurve;
    }

    public void setSelectedCurve(int selectedCurve) {
        if (this.selectedCurve == selectedCurve) {
            return;
        }
        this.selectedCurve = selectedCurve;
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange("selcurve", this.selectedCurve));
        }
    }

    public boolean isBackupValid() {
        return backupValid;
    }

    // backup both curves
    public void backupCurves() {
        // A deep copy, so later edits to the curves leave the backup intact. Resetting changed
        // lets prepareTweak restore from this backup.
        copyCurves(curves, backup);
        backupValid = true;
        changed = false;
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange(LutTwoWay.valChangeBackup, null));
        }
    }

    // restore pure curves = no tweak
    public void restoreCurves() {
        // Replaces the list entries with copies of the backup, so CurveConfig objects fetched
        // earlier no longer belong to the list. Copying an empty backup would leave the list
        // empty, which is why prepareTweak checks isBackupValid first.
        copyCurves(backup, curves);
        tweaked = false;
        updateLut();
        // signal update
        if (!loadAction.get()) {
            fireValueChange(new ValueChange("lutchange", null));
        }
    }

    private void copyCurves(List<CurveConfig> src, List<CurveConfig> dst) {
        try {
            // dst is cleared and refilled under curvesLock, so readers holding the lock never see
            // it half-filled.
            curvesLock.lock();
            dst.clear();
            for (CurveConfig c : src) {
                dst.add(new CurveConfig(c));
            }
        } finally {
            curvesLock.unlock();
        }
    }

    public double getValue(int index, double x) {
        if (isValidIndex(index)) {
            // Reads the extrapolated spline, so x values somewhat beyond the node span continue
            // linearly; an invalid index yields 0.
            return esplines.get(index).value(x);
        }
        return 0;
    }

    public double getMaxDxDy() {
        // Largest ratio between the x and y steps of neighbouring base nodes across both curves.
        // Each step is clamped to at least 1, so flat or falling segments still give finite
        // values. Example: dx 4000 and dy 500 give 8; dx 100 and dy -50 clamp dy to 1 and give
        // 100.
        double maxdxdy = 0;
        for (CurveConfig c : curves) {
            NodeTwoWay prev = null;
            for (NodeTwoWay next : c.base) {
                if (prev != null) {
                    double dx = next.x - prev.x;
                    double dy = next.y - prev.y;
                    if (dx < 1) {
                        dx = 1;
                    }
                    if (dy < 1) {
                        dy = 1;
                    }
                    double dxdy;
                    if (dx > dy) {
                        dxdy = dx / dy;
                    } else {
                        dxdy = dy / dx;
                    }
                    if (dxdy > maxdxdy) {
                        maxdxdy = dxdy;
                    }
                }
                prev = next;
            }
        }
        return maxdxdy;
    }

    public void lock() {
        // Exposes curvesLock to callers, who must pair each lock with an unlock on the same
        // thread.
        curvesLock.lock();
    }

    public void unlock() {
        curvesLock.unlock();
    }

    public boolean isLocked() {
        return curvesLock.isLocked();
    }

    public boolean isFileLoading() {
        return loadAction.get();
    }

    public double xMin() {
        return xMin;
    }

    public double xMax() {
        return xMax;
    }

    public double yMin() {
        return yMin;
    }

    public double yMax() {
        return yMax;
    }

    // always X
    public double getMinX() {
        // Takes the first extracted x of the backward curve, while getMaxX takes the last x of the
        // forward curve; together they bound the span given to the device LUTs in updateLut.
        return curves.get(CURVE_BACKWARD).nodes.getFirst().x;
    }

    // always X
    public double getMaxX() {
        return curves.get(CURVE_FORWARD).nodes.getLast().x;
    }

    public void setXRange(double xMin, double xMax) {
        // An invalid pair is ignored silently, and existing nodes are not rescaled to a new range.
        if (xMin < xMax) {
            this.xMin = xMin;
            this.xMax = xMax;
        }
    }

    public void setYRange(double yMin, double yMax) {
        if (yMin < yMax) {
            this.yMin = yMin;
            this.yMax = yMax;
        }
    }

    // numNodes = 0 results in a straight line
    // xdelta is backlash range
    public void clearNodes(int numNodes, double xdelta, double ydelta) {
        try {
            // Neither LUT is recomputed and no event fires; callers such as restoreDefaultNodes do
            // both. Example: numNodes 2, xdelta 2048 and ydelta 0 give forward (2048, 2048) to
            // (65535, 65535) and backward (0, 0) to (63487, 63487).
            curvesLock.lock();
            // ydelta is negated for the backward curve
            curves.get(CURVE_FORWARD).clearNodes(numNodes, ydelta, xdelta, 0, xMin, xMax);
            curves.get(CURVE_BACKWARD).clearNodes(numNodes, -ydelta, 0, xdelta, xMin, xMax);
            // the backup no longer matches the curves
            backupValid = false;
        } finally {
            curvesLock.unlock();
        }
    }

    // empty both curves
    public void removeAllNodes() {
        try {
            curvesLock.lock();
            for (CurveConfig curve : curves) {
                curve.removeAllNodes();
                // Each curve keeps only its two corner nodes afterwards, since
                // CurveConfig.removeAllNodes re-extracts from an empty base.
                curve.loadedCurve = null;
            }
        } finally {
            curvesLock.unlock();
        }
    }

    public void addNode(int index, double x, double y) {
        if (!isValidIndex(index)) {
            return;
        }
        try {
            curvesLock.lock();
            curves.get(index).addNode(new NodeTwoWay(x, y));
        } finally {
            curvesLock.unlock();
            // Runs in finally, so the LUTs are rebuilt and lutchange fires even when the insertion
            // throws.
            updateLut();
            // signal update
            if (!loadAction.get()) {
                fireValueChange(new ValueChange("lutchange", null));
            }
        }
    }

    public void removeNode(int index, double x) {
        if (!isValidIndex(index)) {
            return;
        }
        try {
            curvesLock.lock();
            // Removal needs an exact x match in base; for any other x, getNodeX returns null and
            // removeNode ignores it.
            curves.get(index).removeNode(curves.get(index).getNodeX(x));
        } finally {
            curvesLock.unlock();
            updateLut();
            // signal update
            if (!loadAction.get()) {
                fireValueChange(new ValueChange("lutchange", null));
            }
        }
    }

    public void addOrUpdateNode(int index, double x, double y) {
        if (!isValidIndex(index)) {
            return;
        }
        try {
            curvesLock.lock();
            // The curve's own addOrUpdateNode decides between replacing and inserting; see its
            // snap rules.
            curves.get(index).addOrUpdateNode(new NodeTwoWay(x, y));
        } finally {
            curvesLock.unlock();
            updateLut();
            // signal update
            if (!loadAction.get()) {
                fireValueChange(new ValueChange("lutchange", null));
            }
        }
    }

    public int getNumNodes(int index) {
        if (isValidIndex(index)) {
            // Counts extracted nodes, including the added corner nodes, unlike isTweakable, which
            // counts base nodes.
            return curves.get(index).nodes.size();
        }
        return 0;
    }

    public boolean hasNextNode(int index, double x) {
        if (!isValidIndex(index)) {
            return false;
        }
        // Compares against the last extracted node, so an added corner node at xMax counts as a
        // next node.
        NodeTwoWay last = curves.get(index).getLastNode();
        return (last != null) && (last.x > x);
    }

    public boolean hasPrevNode(int index, double x) {
        if (!isValidIndex(index)) {
            return false;
        }
        NodeTwoWay first = curves.get(index).getFirstNode();
        return (first != null && (first.x < x));
    }

    public NodeTwoWay getFirstNode(int index) {
        if (!isValidIndex(index)) {
            return null;
        }
        return curves.get(index).getFirstNode();
    }

    // next node after given x
    public NodeTwoWay getNextNode(int index, double x) {
        if (!isValidIndex(index)) {
            return null;
        }
        // Returns the first extracted node with a larger x, or the last node when none is larger,
        // so at the right end the end node comes back instead of null.
        for (NodeTwoWay n : curves.get(index).nodes) {
            if (n.x > x) {
                return n;
            }
        }
        // end node has highest x and the curve is sorted by x
        // so last node is the best answer
        return curves.get(index).getLastNode();
    }

    // previous node before given x
    public NodeTwoWay getPrevNode(int index, double x) {
        if (!isValidIndex(index)) {
            return null;
        }
        NodeTwoWay old = null;
        // Returns the node just before the first one with x at or above the given x. Example:
        // nodes 0, 1000, 5000 give node 0 for x 1000, node 1000 for x 3000, and node 0 itself for
        // x 0.
        for (NodeTwoWay n : curves.get(index).nodes) {
            if (n.x >= x) {
                if (old == null) {
                    return n;
                } else {
                    return old;
                }
            }
            old = n;
        }
        // all nodes are below x, so the last node is the answer
        return old;
    }

    public NodeTwoWay getLastNode(int index) {
        if (!isValidIndex(index)) {
            return null;
        }
        return curves.get(index).getLastNode();
    }

    // node on given x coordinate
    public NodeTwoWay getNodeX(int index, double x) {
        if (!isValidIndex(index)) {
            return null;
        }
        // Scans the whole base and keeps the last exact match, whereas CurveConfig.getNodeX stops
        // at the first.
        NodeTwoWay ret = null;
        for (NodeTwoWay n : curves.get(index).base) {
            if (n.x == x) {
                ret = n;
            }
        }
        return ret;
    }

    // node on given y coordinate
    public NodeTwoWay getNodeY(int index, double y) {
        if (!isValidIndex(index)) {
            return null;
        }
        NodeTwoWay ret = null;
        for (NodeTwoWay n : curves.get(index).base) {
            if (n.y == y) {
                ret = n;
            }
        }
        return ret;
    }

    public LinkedList<NodeTwoWay> getBaseNodes(int index) {
        if (isValidIndex(index)) {
            return curves.get(index).getBaseNodes();
        }
        return null;
    }

    public LinkedList<NodeTwoWay> getExtractedNodes(int index) {
        if (isValidIndex(index)) {
            return curves.get(index).getExtractedNodes();
        }
        return null;
    }

    public boolean isNodeSelected() {
        // just check the current curve
        if (isValidIndex(selectedCurve)) {
            return (curves.get(selectedCurve).getSelectedNode() != null);
        }
        return false;
    }

    public NodeTwoWay getSelectedNode(int index) {
        if (!isValidIndex(index)) {
            return null;
        }
        return curves.get(index).getSelectedNode();
    }

    // create base nodes from arrays and repaint
    public void setCurve(int curve, double[] x, int[] y) {
        // x and y are paired by index, and y's length drives the loop, so x must be at least as
        // long. Nodes are re-extracted, but neither the spline nor the LUTs are refreshed here.
        if (!isValidIndex(curve)) {
            return;
        }
        try {
            curvesLock.lock();
            this.curves.get(curve).base.clear();
            for (int i = 0; i < y.length; i++) {
                this.curves.get(curve).base.add(i, new NodeTwoWay(x[i], y[i]));
            }
            this.curves.get(curve).extractNodes();
        } finally {
            curvesLock.unlock();
            // signal update
            if (!loadAction.get()) {
                fireValueChange(new ValueChange("lutchange", null));
            }
        }
    }

    public void setCurve(double[] fx, int[] fy, double[] bx, int[] by) {
        // fy's length drives all four arrays, so fx, bx and by must be at least that long.
        int l = fy.length;
        try {
            curvesLock.lock();
            curves.get(CURVE_FORWARD).base.clear();
            curves.get(CURVE_BACKWARD).base.clear();
            for (int i = 0; i < l; i++) {
                curves.get(CURVE_FORWARD).base.add(i, new NodeTwoWay(fx[i], fy[i]));
                curves.get(CURVE_BACKWARD).base.add(i, new NodeTwoWay(bx[i], by[i]));
            }
            curves.get(CURVE_FORWARD).extractNodes();
            curves.get(CURVE_BACKWARD).extractNodes();
        } finally {
            curvesLock.unlock();
            // signal update
            if (!loadAction.get()) {
                fireValueChange(new ValueChange("lutchange", null));
            }
        }
    }

    public boolean isInterpolateLinear() {
        return interpolateLinear;
    }

    public void setInterpolateLinear(boolean interpolateLinear) {
        // The flag is read by calcSpline and simplifyRecursive; updateLut rebuilds the
        // extrapolated splines and both LUTs in the new mode.
        if (this.interpolateLinear != interpolateLinear) {
            boolean old = this.interpolateLinear;
            this.interpolateLinear = interpolateLinear;
            updateLut();
            if (!loadAction.get()) {
                fireValueChange(new ValueChange("lutchange", null));
            }
        }
    }

    public boolean isExtrapolateEnds() {
        return extrapolateEnds;
    }

    public void setExtrapolateEnds(boolean extrapolateEnds) {
        // Both curves are re-extracted before updateLut, because the extra end nodes depend on
        // this flag.
        if (this.extrapolateEnds != extrapolateEnds) {
            boolean old = this.extrapolateEnds;
            this.extrapolateEnds = extrapolateEnds;
            curves.get(0).extractNodes();
            curves.get(1).extractNodes();
            updateLut();
            if (!loadAction.get()) {
                fireValueChange(new ValueChange("lutchange", null));
            }
        }
    }

    public void setMotor(TsxData.MotorEnum motor) {
        // Changes which LUT pages, config keys and labels later uploads use; the curves and LUTs
        // are left as they are.
        this.motor = motor;
    }

    public void quit() {
        // Detaches listeners through removeListeners; no events are delivered to the removed
        // listeners afterwards.
        System.out.println("Quitting " + this.getClass().getCanonicalName());
        removeListeners();
    }
}
