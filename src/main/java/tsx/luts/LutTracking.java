package tsx.luts;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.defs.LegacyLutEnum;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.exceptions.UnsupportedInnerStateException;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.comm.paramaccess.spc5k.Spc5000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.Utils;
import com.j3d.rig.RigDefaults;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import zennotra.tb2basics.GlobalSettings;

import tsx.calibration.Spc7000Include;
import tsx.calibration.TsxData;
import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxConfigControl;
import tsx.control.TsxInfoCollection;
import tsx.utility.DaisyCopyUtils;
import tsx.utility.LUTFileStorageTracking;

/**
 * Lookup table responsible for tracking functionality.
 *
 */
public class LutTracking extends Lut3dRig {

    /** Value change identifier for interaxial circle changes */
    public static final String valChangeIax = "changeiax";

    /** Value change identifier for safety headroom changes */
    public static final String valChangeHeadroom = "headroom";

    /** Value change identifier for viewing lut optimization enable flag change */
    public static final String valChangeOptEnable = "optenable";

    /** Value change identifier for rig info changes */
    public static final String valChangeRigInfo = "riginfo";

    public static final String TRACKING_LUT_EXTENSION = ".tlut";
    public static final String C_INCLUDE_EXTENSION = ".inc";

    /** Index for IAX mode Side to Side */
    public static final int IAX_MODE_FRONT_BACK_INDEX = 0;

    /** Index for IAX mode Recessed IAX Back */
    public static final int IAX_MODE_IAX_BACK_INDEX = 1;

    /** Index for IAX mode Recessed IAX Yaw */
    public static final int IAX_MODE_IAX_YAW_INDEX = 2;

    /** Identifiers for rails */
    public enum Rails {
        /**
         * The mask values are single bits, 1 shifted left by num.
         */
        RAIL_H  (0, 0x0001),
        RAIL_P  (1, 0x0002),
        RAIL_AR (2, 0x0004),
        RAIL_CR (3, 0x0008),
        RAIL_CL (4, 0x0010);

        /** Associated number identifier */
        public final int num;

        /** Associated mask */
        public final int mask;

        /**
         * Enum constructor.
         *
         * @param num associated value identifier
         * @param mask associated mask
         */
        Rails(int num, int mask) {
            this.num = num;
            this.mask = mask;
        }

        /**
         * Lookup method to find the correct {@code Rails} enum entry for the
         * given {@code num} input.
         *
         * @param num associated number identifier
         *
         * @return the {@code Rail} associated to the given value; {@code null}
         * if there is no associated entry
         */
        public static Rails getRailForNum(int num) {
            for (Rails r : Rails.values()) {
                if (r.num == num) {
                    return r;
                }
            }

            return null;
        }
    }

    private double height = 0.0, pitch = 0.0;
    private double valAr = 0.0, valCr = 0.0, valCl = 0.0;
    private OptimizerResults results = new OptimizerResults();

    /**
     * Flag indicating the underlying metric for interaxial circle values.
     * Currently, metric and imperial units are supported.
     */
    private boolean iaxMetric = true;  // default is metric

    private double setupCalIax = 0.0; // Interaxial circle calibration
    private double setupMinIax = 0.0; // Interaxial circle minimum

    private enum IaxMinMode {
        MinimizeInteraxial      ("Minimize Interaxial"),
        KeepCalibratedInteraxial("Keep Calibrated Interaxial");

        public final String itemname;

        IaxMinMode(String itemname) {
            this.itemname = itemname;
        }

        /**
         * The match ignores case; an unknown name gives 0.
         */
        public static int indexForItemName(String itemname) {
            for ( IaxMinMode m : IaxMinMode.values() )
                if ( m.itemname.equalsIgnoreCase(itemname) )
                    return m.ordinal();
            return 0;
        }

        public static IaxMinMode modeForIndex(int index) {
            for ( IaxMinMode m : IaxMinMode.values() )
                if ( m.ordinal() == index )
                    return m;
            return MinimizeInteraxial;
        }
    }

    private enum IaxMaxMode {
        Safe,
        Balanced,
        Aggressive;

        public static IaxMaxMode modeForIndex(int index) {
            for ( IaxMaxMode m : IaxMaxMode.values() )
                if ( m.ordinal() == index )
                    return m;
            return Safe;
        }
    }

    private IaxMinMode iaxMinMode = IaxMinMode.MinimizeInteraxial;
    private IaxMaxMode iaxMaxMode = IaxMaxMode.Safe;

    private String setupMmOrInchCalIax = "mm"; // Unit of Interaxial circle
    private String setupMmOrInchMinIax = "mm"; // Unit of Interaxial circle

    private int iaxMode = IAX_MODE_FRONT_BACK_INDEX;
    private double setupHeadroom = 0.0; // The headroom
    private boolean setupOptEnabled = true;
    private String setupRigInfo = "Unknown"; // Corresponding Rig Info as numerical string.

    /**
     * Constructor.
     *
     * @param initDefaultCurves flag indicating if default curves for all rails
     * should be initialized
     */
    public LutTracking(boolean initDefaultCurves) {
        super();

        init();

        if ( initDefaultCurves )
            initDefaultCurves();
    }

    /**
     * Default constructor. Calls the 1-parameter constructor with {@code false}.
     */
    public LutTracking() {
        this(false);
    }

    /**
     * Initialization method for common task after a new instance was created.
     */
    private void init() {

    }

    /**
     * Default curve initialization routine.
     */
    @Override
    protected final void initDefaultCurves() {
        // There are five curves, indexed by Rails.num, so the rail numbers must stay 0..4.
        setNumCurves(5);

        addNodesAfterClear(2);
        calcSpline(Rails.RAIL_H.num);
        calcSpline(Rails.RAIL_P.num);
        calcSpline(Rails.RAIL_AR.num);
        calcSpline(Rails.RAIL_CR.num);
        calcSpline(Rails.RAIL_CL.num);

        setCurveName(Rails.RAIL_H.num, "Height");
        setCurveName(Rails.RAIL_P.num, "Pitch");
        setCurveName(Rails.RAIL_AR.num, "3D R Front");
        setCurveName(Rails.RAIL_CR.num, "3D R Back");
        setCurveName(Rails.RAIL_CL.num, "3D L Back");
    }

    /**
     * Returns a {@code Map} containing non-curve settings of this LUT instance
     * as key-value-pairs. String representation is used for the values.
     * The map is not cleared.
     *
     * @param info {@code Map} where the non-curve setting data is stored in
     */
    @Override
    public void getCurveInfo(Map<String, String> info) {
        info.put("rig",                 String.valueOf(setupRigInfo) );
        info.put("calibio",             String.valueOf(setupCalIax) );
        info.put("minimio",             String.valueOf(setupMinIax) );
        info.put("calibiounit",         String.valueOf(setupMmOrInchCalIax) );
        info.put("minInterOcularMode",  String.valueOf(iaxMinMode.itemname) );
        info.put("maxInterOcularMode",  String.valueOf(iaxMaxMode.name()) );
        info.put("tweakReserve",        String.valueOf(setupHeadroom) );
        info.put("enableLUTOptimization", String.valueOf(setupOptEnabled) );
        info.put("iaxmode",             String.valueOf(iaxMode) );
    }

    /**
     * Sets the given values as the current non-curve setting of this LUT.
     * If a map has no setting for a given key a default value is used.
     *
     * @param defaults {@code Map} providing values for non-curve settings
     */
    @Override
    public void applyCurveInfo(Map<String, String> defaults) {
        // Both unit fields take the calibration unit, and any unit other than "mm" switches to
        // imperial.
        final String rig            = MapUtils.failSafeLoadString(defaults, "rig", "Unknown");
        setupRigInfo = rig;

        final String calibiounit    = MapUtils.failSafeLoadString(defaults, "calibiounit", "mm");
        setupMmOrInchCalIax = calibiounit;
        setupMmOrInchMinIax = calibiounit;
        updateIaxMetric( setupMmOrInchCalIax.equalsIgnoreCase("mm") );

        final Double calibio        = MapUtils.failSafeLoadDouble(defaults, "calibio", 0.0);
        setupCalIax = calibio;

        final Double minio          = MapUtils.failSafeLoadDouble(defaults, "minimio", 0.0);
        setupMinIax = minio;

        // An unmatched name maps to index 0, which is MinimizeInteraxial.
        final String minInterOc     = MapUtils.failSafeLoadString(defaults, "minInterOcularMode", "minimize");
        iaxMinMode = IaxMinMode.modeForIndex( IaxMinMode.indexForItemName(minInterOc) );

        final String maxInterOc     = MapUtils.failSafeLoadString(defaults, "maxInterOcularMode", "Safe");
        // valueOf needs an exact constant name; any other stored text throws
        // IllegalArgumentException.
        iaxMaxMode = IaxMaxMode.valueOf(maxInterOc);

        final Double tweakRes       = MapUtils.failSafeLoadDouble(defaults, "tweakReserve", 0.0);
        setupHeadroom = tweakRes;

        setupOptEnabled = MapUtils.failSafeLoadBoolean(defaults, "enableLUTOptimization", true);

        // A missing iaxmode defaults to the yaw index, while a new instance starts with
        // front/back.
        final int iaxmode          = MapUtils.failSafeLoadInteger(defaults, "iaxmode", IAX_MODE_IAX_YAW_INDEX);
        iaxMode = iaxmode;
    }

    /**
     * Returns a text representation for the type of upload that can be
     * performed with this LUT.
     *
     * @return a {@code String} containing a text representation for the upload
     * this LUT provides
     */
    @Override
    public String getUploadText() {
        return "Tracking LUT";
    }

    /**
     * Reads the given LUT data as this LUT type. The functionality of this
     * method is not implemented in this class; calling it has no effect.
     *
     * @param lutFileData the {@code String} containing the LUT data to be read
     * @param ignoreAll {@code True} if no dialogs should be shown;{@code false}
     * if norma dislog handling is required
     *
     * @throws Throwable if errors occur during the loading process
     */
    @Override
    public void readLutData(String lutFileData, boolean ignoreAll)
            throws Throwable {

    }

    /**
     * Loads LUT data from the file referenced by the given {@code pathToFile}.
     *
     * @param path {@code String} referencing a given LUT file location
     * @param ignoreAll {@code True} if no dialogs should be shown;{@code false}
     * if norma dislog handling is required
     *
     * @throws Throwable if errors occur during the loading process
     */
    @Override
    public void loadFile(String path, boolean ignoreAll) throws Throwable {
        loadLutFromFile(path, ignoreAll);
    }

    /**
     * Attempts to load LUT data from the file referenced by the given
     * {@code pathToFile}.
     *
     * @param pathToFile {@code String} containing the path to the LUT file
     * @param ignoreAll true if the program should not notify the user of an error
     *
     * @throws java.io.IOException if an I/O error occurs while reading the LUT file
     * @return 0 = success, everything else is an error
     * @throws Exception if an unknown I/O problem occurs
     */
    public int loadLutFromFile(String pathToFile, boolean ignoreAll)
        throws IOException, UnsupportedInnerStateException, Exception {

        // Guards all load, store and transfer operations through one flag. A call made while
        // another is running returns 0 with no effect, and every exit path has to clear the flag
        // again.
        if ( !loadAction.compareAndSet(false, true) ) {
            return 0;
        }

        try {

            //create a new LUTStorage
            LUTFileStorageTracking lfst = new LUTFileStorageTracking();
            lfst.addStorable(this);

            //read from file
            int errCode = lfst.loadFromFile(pathToFile);

            // The load change fires only on success; the catch blocks clear the flag and rethrow a
            // new exception without the cause.
            fireLoadChange(null);

            loadAction.set(false);
            return errCode;
        } catch (IOException ex) {
            loadAction.set(false);
            throw new IOException("IO Exception while loading");
        } catch (Exception e) {
            loadAction.set(false);

            throw new Exception(
                "An unknown Exception occured while trying to apply data from file: "
                    + pathToFile);
        }
    }

    /**
     * Stores this LUT as a file to the location identified by the given
     * {@code pathToFile}. If the specified location does not point towards a
     * file (e.g. {@code null} or empty string) the attempt is rejected.
     * If the file has no file extension, a valid extension for the LUT type
     * will be added.
     *
     * @param path the {@code String} containing the full path to the file to
     * be stored
     * @param ignoreAll {@code True} if no dialogs should be shown;{@code false}
     * if norma dislog handling is required
     *
     * @throws Throwable if errors occur during the storing process
     */
    @Override
    public void storeFile(String path, boolean ignoreAll) throws Throwable {
        storeToFile(path, ignoreAll);
    }

    /**
     * Attempts to stores this LUT instance to a file at the location referenced
     * by {@code path}. If the given {@code path} is empty or {@code null} the
     * operation is rejected. If the given path does not end with a valid
     * extension it will be appended. If the application of this method is
     * nested, the inner calls are ignored.
     *
     * @param pathToFile the {@code String} containing the full path to the file
     * to be stored
     * @param ignoreAll {@code True} if no dialogs should be shown;{@code false}
     * if norma dislog handling is required
     *
     * @throws IOException if an I/O error occurs while reading the LUT file
     * @throws Exception if an unknown I/O problem occurs
     */
    public void storeToFile(String pathToFile, boolean ignoreAll) throws IOException, Exception {

        if ( pathToFile == null || pathToFile.isEmpty() )
            return;

        if ( !loadAction.compareAndSet(false, true) ) {
            return;
        }

        // The extension check is case-insensitive, so ".TLUT" is kept as it is.
        if (!pathToFile.toLowerCase().endsWith( TRACKING_LUT_EXTENSION ))
            pathToFile += TRACKING_LUT_EXTENSION;

        try {
            //create LUT storage and store
            LUTFileStorageTracking lfst = new LUTFileStorageTracking();
            lfst.addStorable(this);

            //write to file
            lfst.saveToFile(pathToFile);
        } catch (IOException ex) {
            throw ex;
        } catch (Exception e) {
            throw new Exception(
                "An unknown Exception occured while trying to apply data from file: "
                + pathToFile);
        } finally {
            loadAction.set(false);
        }


    }

    /**
     * Stores this LUT instance as a c-include file to the location referenced
     * by {@code path}. If the given {@code path} is empty or {@code null} the
     * operation is rejected. If the given path does not end with a valid
     * extension it will be appended.
     *
     * @param pathToFile the {@code String} containing the full path to the file
     * to be stored
     *
     * @throws IOException if writing to the file the includable file fails
     */
    public void storeToIncFile(String pathToFile) throws IOException {
        if ( pathToFile == null || pathToFile.isEmpty() )
            return;

        if ( !loadAction.compareAndSet(false, true) ) {
            return; // Only one attempt at a time
        }

        try {
            if ( !pathToFile.toLowerCase().endsWith( C_INCLUDE_EXTENSION ) )
                pathToFile += C_INCLUDE_EXTENSION;

            Spc7000Include inc = new Spc7000Include();
            // The curves are exported at 256 samples. The H and P curves become the front and back
            // rail values around the 32768 centre, as the upload's conversion step makes them, but
            // with no flatness correction, since no device flatness LUT is read here.
            int[] h = getCurve(Rails.RAIL_H.num, 256);
            int[] p = getCurve(Rails.RAIL_P.num, 256);
            int[] frhp = new int[h.length];
            int[] brhp = new int[h.length];
            for (int i = 0; i < h.length; ++i) {
                frhp[i] = Utils.clip(32768 + h[i] + p[i], 0, 65535);
                brhp[i] = Utils.clip(32768 + h[i] - p[i], 0, 65535);
            }
            inc.addUint16Array("TLUT_MEM_AR", "TLUT_AR", getCurve(Rails.RAIL_AR.num, 256) );
            inc.addUint16Array("TLUT_MEM_CR", "TLUT_CR", getCurve(Rails.RAIL_CR.num, 256) );
            inc.addUint16Array("TLUT_MEM_CL", "TLUT_CL", getCurve(Rails.RAIL_CL.num, 256) );
            inc.addUint16Array("TLUT_MEM_HPF", "TLUT_HpF", frhp );
            inc.addUint16Array("TLUT_MEM_HPR", "TLUT_HpR", brhp );
            inc.save(pathToFile);
        } finally {
            loadAction.set(false);
        }
    }

    /**
     * Starts a download from the device to this LUT instance. Returns without
     * any action if this LUT instance is already processing data or if the
     * given {@code tsxData} object is {@code null}.
     *
     * @param tsxInfo object containing data about a connected device. The data
     * within the object is not altered. A {@code null} value declines the
     * opertion.
     * @param loadListener listener to react to errors that might occur while
     * communicating with the device. May be {@code null}.
     * @param rawMode flag indicating if the downloaded values are only raw
     * data with no processing; the default is {@code false}
     * @param ignoreAll flag for ignoring any dialog boxes and progress toolbars
     */
    public void download(TsxInfoCollection tsxInfo, PropertyChangeListener loadListener, boolean rawMode, boolean ignoreAll) {
        // critical section
        if ( !loadAction.compareAndSet(false, true) )
            return;

        // The download arrays are filled by the worker steps and only read by the final set-curves
        // step, which must stay last.
        int fr3dr[] = new int[LUT_SIZE];
        int br3dr[] = new int[LUT_SIZE];
        int br3dl[] = new int[LUT_SIZE];
        int frhp[] = new int[LUT_SIZE];
        int brhp[] = new int[LUT_SIZE];
        int frfl[] = new int[LUT_SIZE];
        int brfl[] = new int[LUT_SIZE];

        if (tsxInfo == null) {
            System.err.println("tsxInfo = null");
            loadAction.set(false);
            return;
        }

        // Initialize page variables and modifier for the reverse SPC5000
        // implementation
        int pageFrhp, pageBrhp, pageFr3dr, pageBr3dr, pageBr3dl, pageFrfl, pageBrfl;
        boolean invert;
        // SPC5000 uses legacy pages and reads the flatness LUTs inverted; SPC7000 reads them as
        // stored.
        switch ( tsxInfo.getSpcModel() ) {
            case SPC_7000:
                pageFrhp = LutEnum.TRACKING_HPF.getPage();
                pageBrhp = LutEnum.TRACKING_HPR.getPage();
                pageFr3dr = LutEnum.TRACKING_AR.getPage();
                pageBr3dr = LutEnum.TRACKING_CR.getPage();
                pageBr3dl = LutEnum.TRACKING_CL.getPage();
                pageFrfl = LutEnum.FLATNESS_HPF.getPage();
                pageBrfl = LutEnum.FLATNESS_HPR.getPage();

                invert = false;
                break;
            case SPC_5000:
                pageFrhp = LegacyLutEnum.PAGE_HP_FRONT_ZOOM_TELE.getPage();
                pageBrhp = LegacyLutEnum.PAGE_HP_BACK_ZOOM_TELE.getPage();
                pageFr3dr = LegacyLutEnum.PAGE_IAX_ZOOM_TELE.getPage();
                pageBr3dr = LegacyLutEnum.PAGE_CVR_ZOOM_TELE.getPage();
                pageBr3dl = LegacyLutEnum.PAGE_CVL_ZOOM_TELE.getPage();

                pageFrfl = LegacyLutEnum.PAGE_HP_FRONT_FLATNESS.getPage();
                pageBrfl = LegacyLutEnum.PAGE_HP_BACK_FLATNESS.getPage();

                invert = true;
                break;
            default:
                System.err.println("Unknown or unsupported SPC Model: " + tsxInfo.getSpcModel());
                loadAction.set(false);
                return;
        }

        SpcLoadSwingWorker download = tsxInfo.createSpcLoadSwingWorker();

        download.addDownloadLutSteps("H/P front rail tracking LUT...",
            pageFrhp, frhp, false, 4096);
        download.addDownloadLutSteps("H/P back rail tracking LUT...",
            pageBrhp, brhp, false, 4096);
        download.addDownloadLutSteps("3D right front rail tracking LUT...",
            pageFr3dr, fr3dr, false, 4096);
        download.addDownloadLutSteps("3D right back rail tracking LUT...",
            pageBr3dr, br3dr, false, 4096);
        download.addDownloadLutSteps("3D left back rail tracking LUT...",
            pageBr3dl, br3dl, false, 4096);
        download.addDownloadLutSteps("H/P front rail flatness LUT...",
            pageFrfl, frfl, invert, 4096);
        download.addDownloadLutSteps("H/P back rail flatness LUT...",
            pageBrfl, brfl, invert, 4096);
        download.add( createSetCurvesStep("Set curves according to LUTs...",
            rawMode, true,
            frhp,brhp,fr3dr,br3dr,br3dl,frfl,brfl
        ) );

        download.addPropertyChangeListener(loadListener);
        download.addPropertyChangeListener(internalLoadListener);

        // The flag stays set after execute returns; clearing it is left to internalLoadListener
        // when the worker finishes.
        download.execute();
    }

    /**
     * Starts an upload of the data stored within {@code tsxInfo} to the
     * currently connected device. Conducts the upload even if calibration
     * procedures are currently running.
     *
     * @param tsxInfo the {@code TsxData} object containing the settings for the
     * selected {@code Rig}
     * @param loadListener the {@code PropertyChangeListener} to react on errors
     * that might occur within the worker thread processing the upload routine
     */
    public void uploadConfig(
            TsxInfoCollection tsxInfo,
            PropertyChangeListener loadListener) {
        if ( tsxInfo == null ) {
            System.err.println("tsxInfo = null");
            return;
        }

        SpcLoadSwingWorker upload = tsxInfo.createSpcLoadSwingWorker();

        // If we are uploading configs here then we don't want to pause?
        tsxInfo.addConfigUpload(upload, false);

        upload.addPropertyChangeListener(loadListener);

        upload.execute();
    }

    /**
     * Uploads all currently stored Luts to the current rig without further data
     * changes. Dialog boxes and progress toolbars will be shown.
     *
     * @param tsxInfo object containing data of a currently connected
     * {@code Rig}; {@code null} values are ignored
     * @param loadListener listener to react on comunication errors occurring
     * within the {@code Swingworker} performing the upload operation;
     * may be {@code null}
     * @param progressListener listener to react on progress change updates
     * occurring within the {@code Swingworker} performing the upload operation;
     * may be {@code null}
     * @param ignoreAll flag for ignoring any dialog boxes and progress toolbars
     *
     * @throws Exception if any error occurs during the execution.
     */
    @Override
    public void loadToRig(TsxInfoCollection tsxInfo, PropertyChangeListener loadListener,
            PropertyChangeListener progressListener, boolean ignoreAll) throws Exception {
        // tsxInfo is dereferenced here before the null check in uploadLuts, so a null value throws
        // instead of being ignored.
        uploadLuts(tsxInfo, tsxInfo.getRigDefaults(), loadListener,
                progressListener, ignoreAll);
    }

    /**
     * Uploads all currently stored Luts without a connected rig, rig defaults
     * or listeners. Dialog boxes and progress toolbars won't be shown.
     *
     * @throws Exception if any error occurs during the execution.
     */
    public void uploadLuts() throws Exception {
        uploadLuts(null, null, null, null, true);
    }

    /**
     * Uploads all currently stored Luts to the referenced {@code Rig} without
     * further data changes.
     *
     * @param tsxInfo object containing data of a currently connected
     * {@code Rig}; {@code null} values are ignored
     * @param rigDefaults {@code RigDefaults} object used for the upload; it
     * declares which optimizations are to be applied
     * @param loadListener listener to react on comunication errors occurring
     * within the {@code Swingworker} performing the upload operation;
     * may be {@code null}
     * @param progressListener listener to react on progress change updates
     * occurring within the {@code Swingworker} performing the upload operation;
     * may be {@code null}
     * @param ignoreAll flag for ignoring any dialog boxes and progress toolbars
     *
     * @throws Exception if any error occurs during the execution.
     */
    public void uploadLuts(TsxInfoCollection tsxInfo,
            RigDefaults rigDefaults, PropertyChangeListener loadListener,
            PropertyChangeListener progressListener, boolean ignoreAll)
        throws Exception {

        // critical section
        if ( !loadAction.compareAndSet(false, true) )
            return;

        try {
        // new arrays
        int h[] = new int[LUT_SIZE];
        int p[] = new int[LUT_SIZE];
        int frfl[] = new int[LUT_SIZE];
        int brfl[] = new int[LUT_SIZE];
        int frhp[] = new int[LUT_SIZE];
        int brhp[] = new int[LUT_SIZE];
        int fr3dr[] = new int[LUT_SIZE];
        int br3dr[] = new int[LUT_SIZE];
        int br3dl[] = new int[LUT_SIZE];

        // Sanity check
        if (tsxInfo == null) {
            System.err.println("tsxInfo = null");
            loadAction.set(false);
            return;
        }

        // Initialize page variables and modifier for the reverse SPC5000
        // implementation
        int pageFrhp, pageBrhp, pageFr3dr, pageBr3dr, pageBr3dl, pageFrfl, pageBrfl;
        boolean invert;
        switch ( tsxInfo.getSpcModel() ) {
            case SPC_7000:
                pageFrhp = LutEnum.TRACKING_HPF.getPage();
                pageBrhp = LutEnum.TRACKING_HPR.getPage();
                pageFr3dr = LutEnum.TRACKING_AR.getPage();
                pageBr3dr = LutEnum.TRACKING_CR.getPage();
                pageBr3dl = LutEnum.TRACKING_CL.getPage();
                pageFrfl = LutEnum.FLATNESS_HPF.getPage();
                pageBrfl = LutEnum.FLATNESS_HPR.getPage();

                invert = false;
                break;
            case SPC_5000:
                pageFrhp = LegacyLutEnum.PAGE_HP_FRONT_ZOOM_TELE.getPage();
                pageBrhp = LegacyLutEnum.PAGE_HP_BACK_ZOOM_TELE.getPage();
                pageFr3dr = LegacyLutEnum.PAGE_IAX_ZOOM_TELE.getPage();
                pageBr3dr = LegacyLutEnum.PAGE_CVR_ZOOM_TELE.getPage();
                pageBr3dl = LegacyLutEnum.PAGE_CVL_ZOOM_TELE.getPage();

                pageFrfl = LegacyLutEnum.PAGE_HP_FRONT_FLATNESS.getPage();
                pageBrfl = LegacyLutEnum.PAGE_HP_BACK_FLATNESS.getPage();

                invert = true;
                break;
            default:
                loadAction.set(false);
                System.err.println("Unknown or unsupported SPC Model: " + tsxInfo.getSpcModel());
                return;
        }

        // Flag indicating if stored curves should be optimized based on the
        // given rig defaults
        final boolean performOptimization =
            rigDefaults != null && setupOptEnabled;

        // Creating the main process for the upload
        SpcLoadSwingWorker upload = tsxInfo.createSpcLoadSwingWorker();
        if ( ignoreAll )
            upload.setSuppressDialogs();

        // Before we use the rig data let's reload it.
        // For SPC5000 the rig data loaded at startup should work fine.

        // For SPC7000 we cannot know exactly when the current data was loaded
        // and if the user changed it in the GUI since that point.

        // Thus for right now load the rig data from the 7000 whenever we are
        // uploading tracking luts.
        if ( tsxInfo.getSpcModel() == TsxData.SpcModelEnum.SPC_7000 ) {
            tsxInfo.updateChainAndInpProcParams(tsxInfo.getDefaultProgressBar());
        }

        // If the current device is an SPC7000 then we need to get the chain
        // scan results (including daisy addresses).  If the current device is
        // an SPC5000 then the method does nothing
        tsxInfo.addChainScan(upload, DaisyAddress.motorControlSPCAddress());

        // Since we might change the input process parameters below we need to
        // update them
        tsxInfo.addProcParamsDownload(upload);

        // Flatness is read from the device rather than from this LUT, and the conversion step
        // needs it before it runs.
        upload.addDownloadLutSteps("H/P front rail flatness LUT...",
            pageFrfl, frfl, invert, 4096);
        upload.addDownloadLutSteps("H/P back rail flatness LUT...",
            pageBrfl, brfl, invert, 4096);

        // Insert stage in which curves are read from current points
        upload.add(createGetLutsStep("Get LUTs from graphs", h, p,
            fr3dr, br3dr, br3dl) );

        // If required, optimize the luts
        if ( performOptimization ) {
            upload.add(createOptimizationStep(tsxInfo, rigDefaults,
                "Optimizing LUTs...", fr3dr, br3dr, br3dl, ignoreAll) );
        }

        // Runs after optimization so the flatness correction uses the shifted AR and CR values.
        upload.add(createConversionStep("Converting LUTs...",
                h, p, frfl, brfl, frhp, brhp, fr3dr, br3dr) );

        // For 7000 we have a special option to upload the lut to all SPCs.

        // Since the lut has now been loaded into the application even if the
        // user decided not to upload it to an SPC (for the current master SPC)
        // that means we should probably upload the lut.

        // However, if the tracking dialog was opened then the user can always
        // manually choose to perform the upload.

        // At any rate if the user decided to upload the luts now, intentionally
        // or unintentionally, we are going to upload them to all the SPCs if
        // that is the configured behavior.
        final boolean toAll = MapUtils.failSafeLoadBoolean(
                GlobalSettings.getSection("[rigcontrol]"),
                "lutToAllSpcs", false);
        List<DaisyDeviceDescriptor> devs = null;

        // With the global setting on SPC7000, the tracking LUTs go to every device of kind 2 in
        // the chain instead of only the current SPC.
        if ( toAll && tsxInfo.getSpcModel()==TsxData.SpcModelEnum.SPC_7000 ) {
            // If actually going to all SPCs then lets put that into a separate
            // upload mechanism for the LUT steps
            devs = DaisyCopyUtils.getDevicesByKind(2, tsxInfo.getSpc7kChain().getDevices());
            // Returns with the flag cleared before anything has executed.
            if ( devs == null ) {
                loadAction.set(false);
                return;
            }

            for ( DaisyDeviceDescriptor ddd : devs ) {
                final int globalPart = ddd.getGlobalDaisyAddressPart();
                final DaisyAddress daisyAddr = new DaisyAddress(globalPart, 1);

                upload.add7000ChainUploadLutSteps(
                    "Uploading H/P front rail tracking LUT to SPC number "
                        + globalPart +" ...", daisyAddr,
                    pageFrhp, frhp, false);
                upload.add7000ChainUploadLutSteps("Uploading H/P back rail tracking LUT to SPC number "
                        + globalPart +" ...", daisyAddr,
                    pageBrhp, brhp, false);
                upload.add7000ChainUploadLutSteps("Uploading 3D right front rail tracking LUT to SPC number "
                        + globalPart +" ...", daisyAddr,
                    pageFr3dr, fr3dr, false);
                upload.add7000ChainUploadLutSteps("Uploading 3D right back rail tracking LUT to SPC number "
                        + globalPart +" ...", daisyAddr,
                    pageBr3dr, br3dr, false);
                upload.add7000ChainUploadLutSteps("Uploading 3D left back rail tracking LUT to SPC number "
                        + globalPart +" ...", daisyAddr,
                    pageBr3dl, br3dl, false);
            }
        } else {
            upload.addUploadLutSteps("H/P front rail tracking LUT...",
                pageFrhp, frhp, false);
            upload.addUploadLutSteps("H/P back rail tracking LUT...",
                pageBrhp, brhp, false);
            upload.addUploadLutSteps("3D right front rail tracking LUT...",
                pageFr3dr, fr3dr, false);
            upload.addUploadLutSteps("3D right back rail tracking LUT...",
                pageBr3dr, br3dr, false);
            upload.addUploadLutSteps("3D left back rail tracking LUT...",
                pageBr3dl, br3dl, false);
        }

        // for SPC7000 - set the rig info with daisy address support
        // for SPC5000 - set the rig info
        switch ( tsxInfo.getSpcModel() ) {
            case SPC_7000:
                if ( toAll ) {
                    if ( devs == null ) {
                        // Cannot occur, since a null device list already returned; this return
                        // would also leave the flag set.
                        return;
                    } else {
                        for ( DaisyDeviceDescriptor ddd : devs ) {
                            final int globalPart = ddd.getGlobalDaisyAddressPart();

                            upload.add(createSetRigStep(tsxInfo,
                                "Setting Rig Info...", globalPart));
                            upload.add(createClearTrackingTweakStep(tsxInfo,
                                "Clearing 2 Point Tracking...", globalPart));

                            // Upload changed values to devices
                            tsxInfo.getSpc7kChain().createProcParamsMapUpload(
                                upload, globalPart, false, true);
                        }
                    }
                } else {
                    // Without the copy to all devices, rig info and the tweak are written to
                    // global address 2.
                    upload.add(createSetRigStep(tsxInfo,
                        "Setting Rig Info...", 2));
                    upload.add(createClearTrackingTweakStep(tsxInfo,
                        "Clearing 2 Point Tracking...", 2));
                }
                break;
            default: // NOP
                break;
        }

        // In the all-devices case the proc params were already uploaded per device above.
        if ( !toAll || tsxInfo.getSpcModel() != TsxData.SpcModelEnum.SPC_7000 ) {
            // No need to do this twice on SPC7000

            // Upload changed values to device
            tsxInfo.addProcParamsUpload(upload, false, true);
        }

        // Insert stage in which current points are set according to read LUTs
        upload.add( createSetCurvesStep("Set curves according to LUTs...",
            false, false,
            frhp,brhp,fr3dr,br3dr,br3dl,frfl,brfl
        ) );

        // Register internal LUT listeners to work with LUT settings
        upload.addPropertyChangeListener(loadListener);
        upload.addPropertyChangeListener(internalLoadListener);
        if ( progressListener != null )
            upload.addPropertyChangeListener(progressListener);

        // Run the installation
        upload.execute();
        } catch (Exception e) {
            loadAction.set(false);
            throw e;
        }
    }

    /**
     * Creates and returns a {@code AbstractSPCLoadStep} setting the curves of
     * this LUT instance to the given input data.
     *
     * @param name name of the created step
     * @param rawMode flag indicating if the downloaded values are only raw
     * data with no processing; the default is {@code false}
     * @param reconstruct flag indicating if nodes should be reconstructed
     * after setting the curves
     *
     * @return  a new instance of {@code AbstractSPCLoadStep}
     */
    private AbstractSpcLoadStep createSetCurvesStep(
        String name,
        final boolean rawMode, final boolean reconstruct,
        final int[] frhp, final int[] brhp, final int[] fr3dr,
        final int[] br3dr, final int[] br3dl, final int[] frfl, final int[] brfl) {

        return new AbstractSpcLoadStep( name ) {

            @Override
            public void perform() throws Exception {
                int height[] = new int[LUT_SIZE];
                int pitch[] = new int[LUT_SIZE];

                // Now convert all these values to the tracking lut representation
                for (int i = 0; i < LUT_SIZE; ++i) {
                    // AR and CR are used as indices into the 256-entry flatness curves,
                    // interpolated over the range 0..65535.
                    int ar = fr3dr[i];
                    //using C version of 3d right back rail bowing curve instead of back left,
                    //since back left is reversed in SPC5000 and not used by SPC7000
                    int cr = br3dr[i];

                    if ( !rawMode ) {
                        int fr = (int) Math.round(Utils.curveInterpolate(
                                frfl,
                                ar,
                                0.0,
                                65535.0));
                        int br = (int) Math.round(Utils.curveInterpolate(
                                brfl,
                                cr,
                                0.0,
                                65535.0));
                        // Adds the flatness correction that the conversion step subtracts before
                        // upload. It is skipped in raw mode so that the device values stay
                        // untouched.
                        frhp[i] += (fr - 32768);
                        brhp[i] += (br - 32768);
                    }

                    // Height is the mean of the two H/P offsets from 32768, and pitch is half
                    // their difference. Example: frhp 32888 and brhp 32828 give height 100 and
                    // pitch 30. The integer division truncates towards zero, so an odd sum loses
                    // one increment.
                    height[i] = ((frhp[i] - 32768 + (brhp[i] - 32768)) / 2);
                    pitch[i] = ((frhp[i] - 32768 - (brhp[i] - 32768)) / 2);
                }

                setCurve(Rails.RAIL_H.num, height);
                setCurve(Rails.RAIL_P.num, pitch);
                setCurve(Rails.RAIL_AR.num, fr3dr);
                setCurve(Rails.RAIL_CR.num, br3dr);
                setCurve(Rails.RAIL_CL.num, br3dl);

                if ( reconstruct && GlobalSettings.isReconstructNodesEnabled() ) {
                    reconstructNodes();
                }
            }
        };
    }

    /**
     * Returns an {@code AbstractSPCLoadStep} for reading the curves of this
     * LUT instance. The current data stored within the given arrays is
     * overwritten.
     *
     * @param name name of the created step
     *
     * @return a new instance of {@code AbstractSPCLoadStep}
     */
    private AbstractSpcLoadStep createGetLutsStep(String name,
        final int[] height, final int[] pitch, final int[] fr3dr,
        final int[] br3dr, final int[] br3dl) {

        return new AbstractSpcLoadStep( name ) {

            @Override
            public void perform() throws Exception {
                Utils.copyArray(getCurve(Rails.RAIL_H.num, 256), height);
                Utils.copyArray(getCurve(Rails.RAIL_P.num, 256), pitch);
                Utils.copyArray(getCurve(Rails.RAIL_AR.num, 256), fr3dr);
                Utils.copyArray(getCurve(Rails.RAIL_CR.num, 256), br3dr);
                Utils.copyArray(getCurve(Rails.RAIL_CL.num, 256), br3dl);
            }

        };
    }

    /**
     * Creates and returns a {@code AbstractSPCLoadStep} instance for
     * optimizing the current LUT curves. The optimization data is based on the
     * given device and rig data settings.
     *
     * @param tsxInfo object containing information about current device
     * @param rigDefaults object containing information about current device
     * setup
     * @param name name of the step
     * @param fr3dr curve to be optimized
     * @param br3dr curve to be optimized
     * @param br3dl curve to be optimized
     * @param ignoreAll flag for ignoring any dialog boxes and progress toolbars
     *
     * @return a new instance of {@code AbstractSPCLoadStep}
     */
    private AbstractSpcLoadStep createOptimizationStep(
            final TsxInfoCollection tsxInfo,
            final RigDefaults rigDefaults,
            String name,
            final int[] fr3dr, final int[] br3dr, final int[] br3dl,
            final boolean ignoreAll) {

        // Indexed by the IaxMaxMode ordinal, so this array needs one entry per mode in declaration
        // order.
        double[] maximizerParams = new double[] { 1.0, 0.5, 0.0 };
        // Local copy of parameters to not make changes.
        final OptimizerParams params = new OptimizerParams();
        // Ordinal 0 is MinimizeInteraxial; reordering the enum changes this meaning.
        params.minimizeIO = iaxMinMode.ordinal() == 0; // 0 corresponds to minimize
        params.headroom = setupHeadroom;
        // Footroom always equals headroom here, so the narrowing keeps the same margin below the
        // curve as above it.
        params.footroom = params.headroom;
        params.maximizeIO = maximizerParams[iaxMaxMode.ordinal()];

        return new AbstractSpcLoadStep( name ) {

            @Override
            public void perform() throws Exception {
                calcOptimization(params, rigDefaults);
                // Cancelling throws before applyOptimization, so neither the config nor the arrays
                // change. When dialogs are ignored, the result is applied without asking.
                if ( !ignoreAll && !confirmOptimization(tsxInfo) ) {
                    throw new UploadException("User cancelled");
                }
                applyOptimization(tsxInfo, fr3dr, br3dr, br3dl);
            }

        };
    }

    /**
     * Creates and returns a {@code AbstractSPCLoadStep} instance for
     * converting the current sample data into the temporary arrays for the
     * upload procedure.
     *
     * @param name name of the step
     * @param height target array for height curve
     * @param pitch target array for pitch curve
     * @param frfl front rail flatness curve
     * @param brfl back rail flatness curve
     * @param frhp target array for frhp curve
     * @param brhp target array for brhp curve
     * @param fr3dr target array for fr3dr curve
     * @param br3dr target array for br3dr curve
     *
     * @return a new instance of {@code AbstractSPCLoadStep}
     */
    private AbstractSpcLoadStep createConversionStep(String name,
        final int[] height, final int[] pitch, final int[] frfl, final int[] brfl,
        final int[] frhp, final int[] brhp, final int[] fr3dr, final int[] br3dr) {

        return new AbstractSpcLoadStep( name ) {

            @Override
            public void perform() throws Exception {
                for (int i = 0; i < LUT_SIZE; ++i) {
                    // Rebuilds the two H/P rail LUTs from height and pitch, the inverse of the
                    // set-curves step. Example: height 100 and pitch 20 give frhp 32888 and brhp
                    // 32828.
                    frhp[i] = 32768 + height[i] + pitch[i];
                    brhp[i] = 32768 + height[i] - pitch[i];
                }

                for (int i = 0; i < LUT_SIZE; ++i) {
                    int ar = fr3dr[i];
                    //using C version of 3d right back rail bowing curve instead of back left,
                    //since back left is reversed in SPC5000 and not used by SPC7000
                    int cr = br3dr[i];
                    int fr = (int) Math.round(Utils.curveInterpolate(frfl,
                        ar,
                        0.0,
                        65535.0));
                    int br = (int) Math.round(Utils.curveInterpolate(brfl,
                        cr,
                        0.0,
                        65535.0));
                    // Removes the flatness correction for the AR and CR position of this sample.
                    // The set-curves step adds the same offset back, so both steps have to keep
                    // using the same flatness arrays and the same 32768 centre.
                    frhp[i] -= (fr - 32768);
                    brhp[i] -= (br - 32768);
                }
            }

        };
    }

    /**
     * Returns an {@code AbstractSPCLoadStep} for setting the rig info memory of
     * the connected device to currently stored data.
     *
     * @param tsxInfo object containing information about device
     * @param name name of the created step
     * @param globalAddress device address to set rig info in full daisy address
     *
     * @return a new instance of {@code AbstractSPCLoadStep}
     */
    private AbstractSpcLoadStep createSetRigStep(final TsxInfoCollection tsxInfo,
            String name, final int globalAddress) {
        return new AbstractSpcLoadStep( name ) {

            @Override
            public void perform() throws Exception {
                final Spc7000ProcParams proc =
                    tsxInfo.getSpc7kChain().getProcParams(globalAddress);

                if (proc != null) {
                    // Copies the rig index into the calibration rig field; a missing proc entry is
                    // skipped.
                    int rig = (int) proc.getValue(Spc7000Config.RIGINDEX);
                    proc.setValue(Spc7000Config.CALIBRIG, rig);
                }
            }

        };
    }

    /**
     * Returns an {@code AbstractSPCLoadStep} for clearing the tracking tweak
     * data of the connected device.
     *
     * @param tsxInfo object containing information about device
     * @param name name of the created step
     * @param globalAddress device address to set tracking tweak data in full
     * daisy address
     *
     * @return a new instance of {@code AbstractSPCLoadStep}
     */
    private AbstractSpcLoadStep createClearTrackingTweakStep(
        final TsxInfoCollection tsxInfo, String name, final int globalAddress) {

        return new AbstractSpcLoadStep( name ) {

            @Override
            public void perform() throws Exception {
                final Spc7000ProcParams proc =
                    tsxInfo.getSpc7kChain().getProcParams(globalAddress);

                // Like the rig step, a missing proc entry is skipped.
                if (proc != null)
                    proc.clearTrackingTweak();
            }

        };
    }

    /**
     * Optimizes LUT for desired minimum and maximum IO values.
     *
     * @param params optimization parameters used for calculations
     * @param rigDefaults object providing data about current device setup
     */
    private void calcOptimization(OptimizerParams params, RigDefaults rigDefaults) {

        // External parameters and values
        final int iHeadroom = (int) Math.round(params.headroom * 65535.0 / 100.0);
        final int iFootroom = (int) Math.round(params.footroom * 65535.0 / 100.0);

        final int armax = getArMax();
        // The minimum is clamped at 0 so the footroom cannot push the narrowing base below the
        // bottom of the range.
        int armin = getArMin() - iFootroom;
        if (armin < 0) {
            armin = 0;
        }

        final int crmax = getCrMax();
        int crmin = getCrMin() - iFootroom;
        if (crmin < 0) {
            crmin = 0;
        }

        // Flatness parameters C and D
        final int C = rigDefaults.varC;
        final int D = rigDefaults.varD;

        // Interaxial Circle values
        final double iocalib = this.getIoCalibMm();
        double iominim = this.getIoMinimMm();

        // Ensure minimum distance is a minimum iax distance
        if ( iominim < rigDefaults.minimIO ) {
            iominim = rigDefaults.minimIO;
        }

        // Ensure non-zero minimum
        if ( iominim < 0 )
            iominim = 0;

        // Signed increments
        final int ariomin = rigDefaults.mmToIncAbs(iominim, 0);
        final int criomin = rigDefaults.mmToIncAbs(iominim, 2);

        // trv_narr_AR and trv_narr_CR are the final AR and CR traverse narrowing
        int trv_narr_AR;  // Narrowing of AR curve in increments
        int trv_narr_CR;  // Narrowing of CR curve in increments

        // Depending on value for minimum interaxial, that also depends on safety headroom
        if ( params.minimizeIO && iocalib > 0 ) {
            // Calibrated interaxial along with safety headroom is to be kept.
            trv_narr_AR = armin - ariomin;
        } else {
            // "Traverse Ends Are Optimal" situation: Choose 0 as initial value
            trv_narr_AR = 0;
        }

        if ( params.minimizeIO && iocalib > 0 ) {
            // Calibrated interaxial along with safety headroom is to be kept.
            trv_narr_CR = crmin - criomin;
        } else {
            // "Traverse Ends Are Optimal" situation: Choose 0 as initial value
            trv_narr_CR = 0;
        }

        // Pre-calculate traverse narrowing based on two concepts:
        //   a)  Either pick CR narrowing and calc. required AR narrowing (the one with smallest depth value has to be scaled by speed difference)
        //   b)  Or pick AR narrowing and calc. required CR narrowing (need to check if we have enough depth to do this)

        final int trv_narr_CR_calc = (int) Math.round(
            trv_narr_AR * rigDefaults.arSpeed / rigDefaults.crSpeed);

        final int trv_narr_AR_calc = (int) Math.round(
            trv_narr_CR * rigDefaults.crSpeed / rigDefaults.arSpeed);

        // a) will always work
        // b) will only work it if is not larger then the already calculated
        // narrowing for AR => from the definition the smaller narrowing has to
        // be scaled up to adjust for the speed difference.  In some cases this
        // results in a smaller new maximum interaxial then the max of maximum
        // from both curves, so we always pick the larger of the two

        if ( trv_narr_CR_calc > trv_narr_CR ) {
            // a)
            trv_narr_AR = trv_narr_AR_calc;
        } else {
            // b)
            trv_narr_CR = trv_narr_CR_calc;
        }

        // Calclulate resulting minimum Interaxial iocalib
        final double iomin = iocalib - (trv_narr_AR * (rigDefaults.arSpeed * rigDefaults.ioMult)) / 1000.0;

        // Calculate post traverse interaxial settings (iomin == iomax)
        final int trv_wide_AR = 65535 - iHeadroom - armax + trv_narr_AR;
        int trv_wide_CR = 65535 - iHeadroom - crmax + trv_narr_CR;
        // Reserves maximizeIO times varC increments on CR. The mode indices 0, 1 and 2 map to
        // factors 1.0, 0.5 and 0.0.
        trv_wide_CR = trv_wide_CR - (int) (params.maximizeIO * rigDefaults.varC);

        int A, B;

        B = trv_wide_CR;
        // A is B converted to AR increments and is capped at the AR room, in which case B is
        // recomputed from the capped A. The integer casts truncate.
        A = (int) (B * rigDefaults.crSpeed / rigDefaults.arSpeed);

        if (A > trv_wide_AR) {
            // too small, scale up
            A = trv_wide_AR;
            B = (int) (A * rigDefaults.arSpeed / rigDefaults.crSpeed);
        }

        if (B > trv_wide_CR) {
            JOptionPane.showMessageDialog(null, "Internal Error: B>mrt_CR!");
        }

        // Calculate and display iomax
        double iomax = (iomin + (A * rigDefaults.arSpeed / 1000.0) * rigDefaults.ioMult);

        // A non-positive maximum falls back to the minimum, so the E and F divisions use a value
        // the dialog has already reported.
        if (iomax <= 0.0) {
            JOptionPane.showMessageDialog(null, "Internal Error: iomax <= 0!!");
            iomax = iomin;
        }

        // Logical Interaxial circle shift value
        final int E = (int) (65536.0 * iomin / iomax);
        final int F = (int) (65536.0 * (iomax - iomin) / iomax);

        results.arShift = trv_narr_AR;
        results.crShift = trv_narr_CR;

        // Set variables
        results.A = A;
        results.B = B;
        results.C = C;
        results.D = D;
        results.E = E;
        results.F = F;
        results.iominmm = iomin;
        results.iomaxmm = iomax;
        // compute minimum convergence distance in mm
        double C_mm = rigDefaults.incToMmRel(C, 2); // C is an increment difference
        double D_mm = rigDefaults.incToMmRel(D, 3); // D is an increment difference
        results.cvminmm = (iomax * rigDefaults.raildistance) / (C_mm + D_mm) + rigDefaults.cvdNull;
        results.cvminmm_valid = rigDefaults.raildistance_valid; // update flag
    }

    /**
     * Applies the results of the {@code calcOptimization} run to the device
     * configuration and shifts the related tracking curves.
     *
     * @param tsxInfo object containing information about device
     * @param ar target array to store the new AR data in
     * @param cr target array to store the new CR data in
     * @param cl CL data; left unchanged
     */
    private void applyOptimization(TsxInfoCollection tsxInfo, int[] ar, int[] cr, int[] cl) {
        // SPC5000 sets
        TsxConfigControl cfg = tsxInfo.getTsxConfig();
        // Both the SPC5000 config and the SPC7000 proc params are written regardless of the
        // connected model.
        cfg.setValue(Spc5000Config.VARA, results.A);
        cfg.setValue(Spc5000Config.VARB, results.B);
        cfg.setValue(Spc5000Config.VARC, results.C);
        cfg.setValue(Spc5000Config.VARD, results.D);
        // The device fields take inches, and convergence in feet, so mm values are divided by 25.4
        // and by 25.4 * 12.
        cfg.setValue(Spc5000Config.IAX_MAX, results.iomaxmm / 25.4);
        cfg.setValue(Spc5000Config.IAX_MIN, results.iominmm / 25.4);
        if (results.cvminmm_valid) {
            cfg.setValue(Spc5000Config.CV_MIN, results.cvminmm / (25.4 * 12.0)); // sets convergence minimum in feet!!!
        }

        // SPC7000 sets
        Spc7000ProcParams cfg1 = tsxInfo.getSpc7kChain().getProcParams();
        cfg1.setValue(Spc7000Config.RIGCONST_VARA, results.A);
        cfg1.setValue(Spc7000Config.RIGCONST_VARB, results.B);
        cfg1.setValue(Spc7000Config.RIGCONST_VARC, results.C);
        cfg1.setValue(Spc7000Config.RIGCONST_VARD, results.D);
        cfg1.setValue(Spc7000Config.RIGCONST_IAXMAX, results.iomaxmm / 25.4);
        cfg1.setValue(Spc7000Config.RIGCONST_IAXMIN, results.iominmm / 25.4);
        if (results.cvminmm_valid) {
            cfg1.setValue(Spc7000Config.RIGCONST_CVDMIN, results.cvminmm / (25.4 * 12.0)); // sets convergence minimum in feet!!!
        }

        // Last of all, shift related tracking curves
        for (int i = 0; i < ar.length; ++i) {
            ar[i] -= (results.arShift);
        }
        for (int i = 0; i < cr.length; ++i) {
            cr[i] -= (results.crShift);
        }
    }

    /**
     * Request confirmation from the user to apply the optimized curve
     * calculations.
     *
     * @param tsxInfo {@code TsxInfoCollection} instance containing the currently
     * connected device
     *
     * @return {@code true} if the user confirmed the changes;{@code false}
     * otherwise (e.g. if canceled in dialog)
     */
    private boolean confirmOptimization(TsxInfoCollection tsxInfo) {
        double inch2mm = 25.4;
        double feet2mm = 25.4 * 12.0;
        //Setup panel with OptimizeResults
        JPanel resultsPanel = new JPanel();
        resultsPanel.setLayout(new BorderLayout());
        JLabel resultsInfo = new JLabel("The following optimizations have been performed.");
        resultsPanel.add(resultsInfo, BorderLayout.NORTH);
        //Report the logical Interaxial circle parameters and values
        JTable resultsTable = new JTable(10, 2);
        int row = 0;

        resultsTable.setValueAt("Rig ", row, 0);
        resultsTable.setValueAt(tsxInfo.getRigName(), row, 1);
        row++;

        resultsTable.setValueAt("3D R Front Shift ", row, 0);
        resultsTable.setValueAt(results.arShift, row, 1);
        row++;

        resultsTable.setValueAt("3D R Back Shift ", row, 0);
        resultsTable.setValueAt(results.crShift, row, 1);
        row++;

        double mm = Math.round(results.iominmm * 10.0) / 10.0;
        double in = Math.round((results.iominmm / 25.4) * 10.0) / 10.0;
        resultsTable.setValueAt("Minimum Interaxial ", row, 0);
        resultsTable.setValueAt(mm + "mm / " + in + "in", row, 1);
        row++;

        mm = Math.round(results.iomaxmm * 10.0) / 10.0;
        in = Math.round((results.iomaxmm / 25.4) * 10.0) / 10.0;
        resultsTable.setValueAt("Maximum Interaxial ", row, 0);
        resultsTable.setValueAt(mm + "mm / " + in + "in", row, 1);
        row++;

        double m = Math.round((results.cvminmm / 1000.0) * 100.0) / 100.0;
        double ft = Math.round((results.cvminmm / feet2mm) * 10.0) / 10.0;
        resultsTable.setValueAt("Minimum Conv. Distance ", row, 0);
        resultsTable.setValueAt(m + "m / " + ft + "ft", row, 1);
        row++;

        resultsTable.setValueAt("Var A ", row, 0);
        resultsTable.setValueAt(results.A, row, 1);
        row++;

        resultsTable.setValueAt("Var B ", row, 0);
        resultsTable.setValueAt(results.B, row, 1);
        row++;

        resultsTable.setValueAt("Var C ", row, 0);
        resultsTable.setValueAt(results.C, row, 1);
        row++;

        resultsTable.setValueAt("Var D ", row, 0);
        resultsTable.setValueAt(results.D, row, 1);
        row++;

        resultsPanel.add(resultsTable, BorderLayout.CENTER);

        int confirm = JOptionPane.showConfirmDialog(null,
                resultsPanel, "Confirm Optimizations", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Only the YES option, value 0, confirms the optimization; closing the dialog declines it.
        return (0 == confirm);
    }

    /** Parameters of an optimization request */
    private class OptimizerParams {

        /**
         * Creates a new Optimization Request object with default parameters.
         */
        public OptimizerParams() {
            minimizeIO = true;
            footroom = 0.0;
            headroom = 0.0;
            maximizeIO = 1.0;
        }

        public boolean minimizeIO;  ///< true = minimize IO, false = keep cal. IO

        public double headroom;     ///< [%] margin kept for tweaks above curve (safety!)
        public double footroom;     ///< [%] margin kept for tweaks below curve (safety!)
        /** reduction factor that determines amount of zoom from calibrated IO. 0.0 = keep full zoom, 1.0 = no zoom. */
        public double maximizeIO;

    }

    /** Results of optimization */
    private class OptimizerResults {

        int arShift; ///< axis location shift of AR to reach optimization result
        int crShift; ///< axis location shift of CR to reach optimization result
        double cvminmm;  ///< resulting optimal setting for minimum convergence distance in mm (check feet!!!)
        boolean cvminmm_valid;  ///< if true the cvminmm is valid value (perhaps raildistance is not known)
        double iominmm, iomaxmm;  ///< IO min and max in mm
        int A, B, C, D, E, F;

    }

    /**
     * Returns the y-value of selected nodes for editing.
     *
     * Only returns the y-value if
     *  'rail' is a valid unique value
     *
     * @param rail identifier note this must be a unique value!
     *
     * @return the stored value in relation to the given {@code rail}
     * identifier; unknown rails return {@code 0.0}
     */
    public double getRailVal(int rail) {
        // 512 is outside the rail numbers 0..4 and returns the marker X position instead of a node
        // value.
        if (rail == 512) // Marker override?
        {
            return this.getMarkX();
        }

        Rails r = Rails.getRailForNum(rail);
        if (r == null) {
            return 0.0;
        }

        // Unknown rails return 0.0 before the node lookup is reached.
        return this.getNodeY(rail);
    }

    /**
     * Sets the {@code riginfo} info data stored within the loaded LUT.
     *
     * @param riginfo string for the rigInfo data; should be a numerical string
     */
    public void setRigInfo(String riginfo) {
        // The comparison ignores case, so a value that differs only in case is not stored.
        if ( riginfo == null || setupRigInfo.equalsIgnoreCase(riginfo) )
            return;

        setupRigInfo = riginfo;

        // Value changes are not fired while a load or transfer holds the flag.
        if ( !loadAction.get() )
            fireValueChange( new ValueChange(valChangeRigInfo, setupRigInfo) );
    }

    /**
     * Returns the LUT's {@code rig info} data.
     *
     * @return the stored {@code rig info} data
     */
    public String getRigInfo() {
        return setupRigInfo;
    }

    /**
     * Sets the internal flag for disabling/enabling optimization. The default
     * flag is {@code true}.
     *
     * @param enable flag for disabling or enabling optimization; {@code true}
     * enables, {@code false} disables
     */
    public void setSetupOptEnabled(boolean enable) {
        if (setupOptEnabled == enable)
            return;
        setupOptEnabled = enable;

        if ( !loadAction.get() )
            fireValueChange( new ValueChange(valChangeOptEnable, enable) );
    }

    /**
     * Returns the internal flag used to determine if optimization is applied or
     * not.
     *
     * @return {@code true} if optimization is applied ; {@code false}
     * otherwise
     */
    public boolean isSetupOptEnabled() {
        return setupOptEnabled;
    }

    /**
     * Returns the IO calibration setting converted to millimeters.
     *
     * @return the IO calibration setting in millimeters
     */
    public double getIoCalibMm() {
        if (iaxMetric) {
            return setupCalIax;
        }
        return setupCalIax * 25.4;
    }

    /**
     * Returns the Minimal IO setting converted to millimeters
     *
     * @return the minimal IO setting in millimeters
     */
    public double getIoMinimMm() {
        if (iaxMetric) {
            return setupMinIax;
        }
        return setupMinIax * 25.4;
    }

    /**
     * Sets the IO calibration setting from a value in millimeters. The value
     * is stored in the current IO unit defined with {@code iaxMetric}.
     *
     * @param ioCalibMm desired calibration IO in mm
     */
    public void setIoCalibMm(double ioCalibMm) {
        double valRaw = ioCalibMm;
        // The value is stored in the current unit. Example: 63.5 mm becomes 2.5 when imperial is
        // set.
        if (iaxMetric == true) {
            valRaw = ioCalibMm;
        } else {
            valRaw = ioCalibMm / 25.4;
        }
        if (setupCalIax == valRaw) {
            return;
        }

        setupCalIax = valRaw;

        if ( !loadAction.get() )
            fireValueChange( new ValueChange(valChangeIax, null) );
    }

    /**
     * Sets the minimal IO setting from a value in millimeters. The value is
     * stored in the current IO unit defined with {@code iaxMetric}.
     *
     * @param ioMinimMm desired minimal IO in mm
     */
    public void setIoMinimMm(double ioMinimMm) {
        double valRaw = ioMinimMm;
        if (iaxMetric == true) {
            valRaw = ioMinimMm;
        } else {
            valRaw = ioMinimMm / 25.4;
        }
        if (setupMinIax == valRaw) {
            return;
        }

        setupMinIax = valRaw;

        if ( !loadAction.get() )
            fireValueChange( new ValueChange(valChangeIax, null) );
    }

    /**
     * Sets the flag depending on IO is displayed in metric or imperial units.
     *
     * @param metric the flag to be set
     *
     * @return {@code true} if the value changed; {@code false} if no change
     * occured
     */
    public boolean updateIaxMetric(boolean metric) {
        // Check if anything would change
        final boolean changed = metric != isIaxMetric();
        // Call our private setter
        setIaxMetric(metric);

        // Return if anything changed
        return changed;
    }

    /**
     * Stores the current metric for the Interaxial Circle calibration. Valid
     * values are {@code mm} and {@code in} and stored without case sensitivity.
     *
     * @param unit {@code String} containing the abbreviation for the current
     * metric
     */
    public void setSetupMmOrInchCalIax(String unit) {
        if (setupMmOrInchCalIax.equalsIgnoreCase(unit))
            return;
        setupMmOrInchCalIax = unit;

        if ( !loadAction.get() )
            fireValueChange( new ValueChange(valChangeIax, null) );
    }

    /**
     * Returns the stored abbreviation for the metric of the IO calibration
     * setting. This value will be stored within LUT files.
     *
     * @return the current metric of the IO calibration setting
     */
    public String getSetupMmOrInchCalIax() {
        return setupMmOrInchCalIax;
    }

    /**
     * Stores the current metric for the minimal Interaxial Circle. Valid
     * values are {@code mm} and {@code in} and stored without case sensitivity.
     *
     * @param unit {@code String} containing the abbreviation for the current
     * metric
     */
    public void setSetupMmOrInchMinIax(String unit) {
        if (setupMmOrInchMinIax.equalsIgnoreCase(unit))
            return;
        setupMmOrInchMinIax = unit;

        if ( !loadAction.get() )
            fireValueChange( new ValueChange(valChangeIax, null) );
    }

    /**
     * Returns the stored abbreviation for the metric of the minimal IO setting.
     * This value will be stored within LUT files.
     *
     * @return the current metric of the minimal IO setting
     */
    public String getSetupMmOrInchMinIax() {
        return setupMmOrInchMinIax;
    }

    /**
     * Sets the "Reserve headroom for tweaking"
     *
     * @param headroom Headroom setting
     */
    public void setSetupHeadroom(double headroom) {
        if (setupHeadroom == headroom)
            return;
        setupHeadroom = headroom;

        if ( !loadAction.get() )
            fireValueChange( new ValueChange(valChangeHeadroom, setupHeadroom) );
    }

    /**
     * Returns the stored value for the "Reserve headroom for tweaking" setting.
     * This value will be stored within LUT files.
     *
     * @return the current setting for the "Reserve headroom for tweaking"
     */
    public double getSetupHeadroom() {
        return setupHeadroom;
    }

    /**
     * Returns the stored value for the "iaxmode" setting.
     * This value will be stored within LUT files.
     *
     * @return the current setting for the "iaxmode"
     */
    public int getIaxMode() {
        return iaxMode;
    }

    /**
     * Sets the stored value for the "iaxmode" setting.
     * This value will be stored within LUT files.
     */
    public void setIaxMode( int mode ) {
        if ( iaxMode == mode )
            return;
        iaxMode = mode;

        if ( !loadAction.get() )
            fireValueChange( new ValueChange(valChangeIax, null ) );
    }


    /**
     * Sets the internal value for the minimum IO mode by its index.
     * Unknown indices select the first mode.
     *
     * @param mode index of the minimum IO mode
     */
    public void setSetupMinIaxMode(int mode) {
        if (iaxMinMode.ordinal() == mode)
            return;

        iaxMinMode = IaxMinMode.modeForIndex(mode);

        if ( !loadAction.get() )
            fireValueChange( new ValueChange(valChangeIax, mode) );
    }

    /**
     * Returns the internal name of the minimum IO mode for the optimizer.
     *
     * @return the name of the minimum IO mode
     */
    public String getSetupMinIaxMode() {
        return iaxMinMode.itemname;
    }

    /**
     * Returns the index of the minimum IO mode for the optimizer.
     *
     * @return the index of the minimum IO mode
     */
    public int getSetupMinIaxModeIndex() {
        return iaxMinMode.ordinal();
    }

    /**
     * Sets the internal value for the maximum IO mode by its index.
     * Unknown indices select the first mode.
     *
     * @param mode index of the maximum IO mode
     */
    public void setSetupMaxIaxMode(int mode) {
        if (iaxMaxMode.ordinal() == mode)
            return;

        iaxMaxMode = IaxMaxMode.modeForIndex(mode);

        if ( !loadAction.get() )
            fireValueChange( new ValueChange(valChangeIax, mode) );
    }

    /**
     * Returns the internal name of the maximum IO mode for the optimizer.
     *
     * @return the name of the maximum IO mode
     */
    public String getSetupMaxIaxMode() {
        return iaxMaxMode.name();
    }

    /**
     * Returns the index of the maximum IO mode for the optimizer.
     *
     * @return the index of the maximum IO mode
     */
    public int getSetupMaxIaxModeIndex() {
        return iaxMaxMode.ordinal();
    }

    /**
     * Sets the flag used internally to define if Interaxial Circle values are
     * stored as metric or imperial values.
     *
     * @param iaxMetric the flag to be set
     */
    private void setIaxMetric(boolean iaxMetric) {
        if (this.iaxMetric == iaxMetric)
            return;

        this.iaxMetric = iaxMetric;
    }

    /**
     * Returns the flag used internally to define if Interaxial Circle values
     * are stored as metric or imperial values.
     *
     * @return {@code true} if metric is used; {@code false} if imperial units
     * are used
     */
    public boolean isIaxMetric() {
        return iaxMetric;
    }

    private int getCurveMax(int rail) {
        int crv[] = getCurve(rail, 256); // 256
        // Starts at 0, so an empty curve reports a maximum of 0.
        int max = 0;
        for (int i = 0; i < crv.length; ++i) {
            if (crv[i] > max) {
                max = crv[i];
            }
        }
        return max;
    }

    private int getCurveMin(int rail) {
        int crv[] = getCurve(rail, 256); // 256
        // Starts at 65535, so an empty curve reports a minimum of 65535.
        int min = 65535;
        for (int i = 0; i < crv.length; ++i) {
            if (crv[i] < min) {
                min = crv[i];
            }
        }
        return min;
    }

    public void moveAr(int val) {
        setCurveY(Rails.RAIL_AR.num, val);
    }

    public void moveCr(int val) {
        setCurveY(Rails.RAIL_CR.num, val);
    }

    /** @return maximum value of AR curve */
    public int getArMax() {
        return getCurveMax(Rails.RAIL_AR.num);
    }

    /** @return minimum value of AR curve */
    public int getArMin() {
        return getCurveMin(Rails.RAIL_AR.num);
    }

    /** @return maximum value of CR curve */
    public int getCrMax() {
        return getCurveMax(Rails.RAIL_CR.num);
    }

    /** @return minimum value of CR curve */
    public int getCrMin() {
        return getCurveMin(Rails.RAIL_CR.num);
    }

    /**
     * Ends any active operations in running processes, threads and dialog-box
     * instances. Needs to be called before the termination of the application.
     */
    @Override
    public void quit() {
        System.out.println("Quitting " + this.getClass().getCanonicalName());

        removeListeners();
    }
}
