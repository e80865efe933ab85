package tsx.luts;

import com.j3d.filetype.inifile.IniFileWriter;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.Utils;
import com.j3d.math.LutInterpolator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingWorker;

import zennotra.tb2basics.GlobalSettings;

import tsx.gui.components.LutCurveConfig;
import tsx.utility.LUTFileStorable;
import tsx.utility.LUTFileStorage;

/**
 * A rig for editing spline curves of a given configuration
 *
 */
public abstract class Lut3dRig extends Lut implements LUTFileStorable
{
    protected PropertyChangeListener internalLoadListener =
        new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if ("state".equalsIgnoreCase(evt.getPropertyName())) {
                Object newval = evt.getNewValue();

                // Only the transition to DONE ends a load. It clears the load flag first so that
                // events fired from fireLoadChange are no longer suppressed.
                if (!SwingWorker.StateValue.STARTED.equals(newval) && SwingWorker.StateValue.DONE.equals(newval)) {
                    loadAction.set(false);
                    fireLoadChange(null);
                }
            }
        }
    };

    /**
     * RAIL_HORIZONTAL is a wildcard curve index for {@link RailChange RailChange} PropertyChangeEvent
     * events.
     *
     */
    public static final int RAIL_HORIZONTAL = 512;

    public static final String valChangeExtrapolating = "extrpol";
    public static final String valChangeCurveName = "curvename";
    public static final String valChangeClearCurve = "clearcurve";
    public static final String valChangeClearAll = "clearAll";
    public static final String valChangeInitColors = "initcolors";
    public static final String valChangeReconstructed = "reconstructed";
    public static final String valChangeCheckState = "check";

    /**
     * The size of the (internal) rail LUTs - how many entrys they have / what resolution they have
     *
     */
    protected static final int LUT_SIZE = 256;


    /**
     * Name of the property change event that is fired when the X position {@link #markX markX} changes. An event of this
     * name informs the client that the user wishes to select another node of the track.
     */
    public static final String XPOSITION_VALUE_CHANGED = "X_Change";
    /**
     * Name of the property change event that is fired when the curve in the rail changes. An event of this name
     * informs the client that the client should repaint its rail curve display.
     */
    public static final String RAIL_VALUE_CHANGED = "RailChange";
    public static final String CLEAR_ALL_EVENT = "clearAll";
    public static final String SELECT_NEXT_EVENT = "selectNext";

    private String extrapolateAttribute;

    public static final int CURVE_SAMPLES = 256;
    // the LUT file syntax: header followed by numNode numRail values
    private static final String CURVEFILE = "CURVEFILE";
    private static final String ATTR_CURVES = "curves";

    /**
     * Minimum X position of the X position {@link #markX} range
     * Maximum X position of the X position {@link #markX} range
     */
    private double xMin = 0, xMax = 65535;
    private boolean extrapolating = false;
    private int numCurves = 0;
    private String infoString = "";
    /**
     * Currently selected node in the track
     */
    private NodeTrackFlat selectedNode = null;
    /**
     * Index of the selected node in the node list
     */
    private int selectedIndex = -1;

    private ArrayList<LutCurveConfig> curves;
    /**
     * Array of positions on which a curve is sampled. Between xMin and xMax
     */
    private double[] xPos = new double[CURVE_SAMPLES];

    /**
     * Linked list of the nodes.
     */
    private LinkedList<NodeTrackFlat> nodes = null;

    /**
     * Current X position on the track. Generally range limited between xMin and xMax
     */
    private double markX = 0;


    protected AtomicBoolean loadAction = new AtomicBoolean(false);

    protected boolean moveFullCurve = false;

    /**
     * Initializes the model after creating it
     */
    public Lut3dRig() {
        init();
    }

    private void init() {
        setXRange(xMin, xMax);
    }



    /**
     * Implementing classes should generate curve file info attributes and values and store them in the provided Map.
     * It is assumed that there is one attribute for up to num curves.
     *
     * @param data
     */
    public abstract void getCurveInfo(Map<String, String> data);

    /**
     * Implementing classes should apply configuration loaded from the LUT file
     * which was  passed with getCurveInfo
     *
     * @param data
     */
    public abstract void applyCurveInfo(Map<String, String> data);

    /**
     * Returns whether the current X position can be decreased. If yes, return
     * true, if no, return false.
     * @return True if xPos can be decreased, so to speak "if a node exists in 
     *		negative direction".
     */
    public boolean hasPrevNode(int xPos)       { return xPos > xMin; }
    /**
     * Returns whether the current X position can be increased. If yes, return
     * true, if no, return false.
     * @return True if xPos can be increased, so to speak "if a node exists in 
     *		positive direction".
     */
    public boolean hasNextNode(int xPos)       { return xPos < xMax; }
    /**
     * Returns whether the current X position can be decreased. If yes, return
     * true, if no, return false.
     * @return True if xPos can be decreased, so to speak "if a node exists in 
     *		negative direction".
     */
    public boolean hasPrevNode()               { return markX > xMin; }
    /**
     * Returns whether the current X position can be increased. If yes, return
     * true, if no, return false.
     * @return True if xPos can be increased, so to speak "if a node exists in 
     *		positive direction".
     */
    public boolean hasNextNode()               { return markX < xMax; }

    /********************************************************************/
    /** Calculates the reconstruction error on a certain rail */
    private ReconstructionMetric calcMetric(int rail)
    {
        // Rails without loaded data report zero error, so they never dominate the worst-rail
        // comparison.
        Integer[] loadedcurve = getCurve(rail).loadedCurve;
        if (loadedcurve == null) return new ReconstructionMetric(0., 0.);

        int samples = loadedcurve.length;
        // The spline is resampled at the loaded curve's own length so the two arrays align index
        // by index.
        int[] splinecurve = getCurve(rail, samples);

        int sumError = 0;
        int maxError = 0;

        // Calculate sum and max of absolute errors
        for (int idx=0; idx<samples; idx++)
        {
            int error = Math.abs(loadedcurve[idx] - splinecurve[idx]);
            sumError += error;
            if (error > maxError) maxError = error;
        }

        // Example: errors 0, 2 and 4 over 3 samples give an average of 2 and a maximum of 4.
        return new ReconstructionMetric((double)sumError / samples, maxError);
    }

    /********************************************************************/
    /** Performs spline reconstruction of all nodes in all curves using all loaded data.
     *  Current implementation generates average error across all curves and error on the worst.
     */
    public void reconstructNodes() {

        // Do we have data?
        boolean hasLoaded = false;
        // Returns without changing nodes when no curve has loaded data.
        for (int curve = 0; curve < curves.size(); curve++)
            if (getCurve(curve).loadedCurve != null)
                hasLoaded = true;
        if (!hasLoaded) return;


        // calculate all possibles and get the best results
        ReconstructionMetric bestMetric = new ReconstructionMetric();

        int numnodes = 2;
        // Tries 2 to 10 evenly spaced nodes. A later count replaces the best only if it is
        // strictly better, so on a tie the smaller count is kept.
        for (int n=2; n<=10; n++) {
            // create requested amount of nodes
            reconstruct(n);

            // get worst error metric of all rails
            ReconstructionMetric runMetric = new ReconstructionMetric(0, 0);
            for (int curve = 0; curve < curves.size(); curve++) {
                ReconstructionMetric railMetric = calcMetric(curve);
                // A run is judged by its worst rail, ranked by avgError + maxError.
                if (railMetric.isWorseThan( runMetric)) runMetric = railMetric;
            }

            // check if even better than current best
            if (runMetric.isBetterThan( bestMetric)) {
                bestMetric = runMetric;
                numnodes = n;
            }
        }

        // apply best case
        reconstruct(numnodes);

        if (!loadAction.get())
            fireValueChange( new ValueChange(valChangeReconstructed, null));
    }

    /** Encapsulation of reconstruction metrics */
    private class ReconstructionMetric {
        double avgError;
        double maxError;

        public ReconstructionMetric() {
            this(65535., 65535.);
        }

        public ReconstructionMetric(double avgError, double maxError) {
            this.avgError = avgError;
            this.maxError = maxError;
        }

        /** Current implementation: Only if both are better or one is better, the other one shall not be worse */
        public boolean isBetterThan( ReconstructionMetric metric) {
            // This is Pareto dominance: neither error may be larger, and at least one must be
            // smaller. For example, (2, 5) beats (3, 5) but not (1, 6).
            return ((avgError <= metric.avgError) && (maxError <= metric.maxError)) &&
                    ((avgError < metric.avgError) || (maxError < metric.maxError));
        }

        public boolean isWorseThan( ReconstructionMetric metric) {
            return (avgError + maxError > metric.avgError + metric.maxError);
        }
    }

    /********************************************************************/
    /** Performs spline interpolation of the internal nodes to a given curve with a given resolution */
    public int[] getCurve( int rail, int samples)
    {
        int[] curve = new int[samples];

        if ( !isValidCurveIndex( rail))
            return curve;

        // Fewer than two samples would divide by zero in the step below, so an all-zero array is
        // returned instead.
        if (samples < 2)
            return curve;


        for (int i=0; i<samples; i++)
        {
            // Samples include both ends. With 0..65535 and 256 samples the step is 257, so i = 1
            // gives x = 257.
            double x = xMin + i*(xMax - xMin)/(samples - 1);
            curve[i] = (int) Math.round(getSplineY(rail, x));
        }

        return curve;
    }

    public String getExtrapolateAttribute() {
        return extrapolateAttribute;
    }

    public void setExtrapolateAttribute(String extrapolateAttribute) {
        this.extrapolateAttribute = extrapolateAttribute;
        /* Apply extrapolation setting */
        if (extrapolateAttribute != null) {
            boolean extrapolate = MapUtils.failSafeLoadBoolean(
                    GlobalSettings.getSection("[rigcontrol]"), extrapolateAttribute, false);
            setExtrapolating(extrapolate);
        }
    }


    private void calcXposArrays()
    {
        for (int i = 0; i < CURVE_SAMPLES; i++)
            xPos[i] = xMin + i * (xMax - xMin) / (double) (CURVE_SAMPLES - 1);
    }


    @Override
    public void getLUTFileStorageData( Map<String, Map<String, String>> data) {}


    @Override
    public int applyLUTFileStorageData( Map<String, Map<String, String>> data) {return 0;}

    /**
     * Applies the curve info and the node and curve data from the plain Map.
     *
     * @param data the map
     * @return the return code
     */
    @Override
    public int applyLUTFileStorageDataPlain(Map<String, String> data) {
        // Curve info is applied before the node data is extracted.
        applyCurveInfo(data);
        return extractLoadedCurves(data);
    }



    /**
     * Adds the node and curve data to the plain Map, together with header info
     * (number of nodes, number of curves etc).
     *
     * @param data	The map
     */
    @Override
    public void getLUTFileStorageDataPlain( Map<String, String> data) {
        data.put(ATTR_CURVES, String.valueOf(getNumCurves()));
        data.put("nodes", String.valueOf(getNumNodes()));
        data.put("info", getInfoString());
        // Index -1 selects the x positions instead of a curve's y values.
        data.put("posx", LUTFileStorage.trackFlatNodeToStringList( nodes, -1));

        for (int i=0; i<numCurves; i++) {
            data.put(curves.get(i).name, LUTFileStorage.trackFlatNodeToStringList( nodes, i));
        }

        getCurveInfo(data);
    }

    public void getFromLoaded()
    {
        for (int curveindex=0; curveindex < getNumCurves(); curveindex++)
        {
            Integer[] lc = curves.get(curveindex).loadedCurve;
            if (lc != null) {
                for (NodeTrackFlat node : nodes) {
                    // Node x is mapped into the loaded LUT and interpolated. Every node is then
                    // marked edited, so extrapolation will not overwrite it.
                    node.y.set(curveindex, curveInterpolate(lc, node.x));
                    node.edited.set(curveindex, true);
                }
                calcSpline(curveindex);
            }
        }

        if (!loadAction.get())
            fireValueChange(new ValueChange(valChangeReconstructed, null));
    }

    private int extractLoadedCurves(Map<String, String> data) {
        // Any missing or negative header value rejects the map with -610.
        int filecurves = MapUtils.failSafeLoadInteger(data, "curves", -1);
        int filenodes = MapUtils.failSafeLoadInteger(data, "nodes", -1);
        MapUtils.failSafeLoadString(data, "info", "");
        if (filecurves < 0 || filenodes < 0)
            return -610;

        List<Double> nodesx = MapUtils.failSafeLoadDoubleVector(data, "posx", "0", 0.0);
        if (nodesx.size() != filenodes)
            return -610;

        // The new nodes are built separately. The current nodes are replaced only after every
        // curve list has the expected length, so a rejected map leaves the rig unchanged.
        LinkedList<NodeTrackFlat> newnodes = new LinkedList<NodeTrackFlat>();
        for (int i=0; i < filenodes; i++) {
            NodeTrackFlat n = new NodeTrackFlat();
            n.x = nodesx.get(i);
            n.y = new ArrayList<Double>();
            n.edited = new ArrayList<Boolean>();
            newnodes.add(n);
        }

        // This iterates the rig's own curve count, not the count from the map, and reads each
        // curve under its current name.
        for (int c = 0; c< numCurves; c++) {
            List<Double> nodesy = MapUtils.failSafeLoadDoubleVector(data, getCurveName(c), "0", 0.0);
            if (nodesy.size() != filenodes)
                return -610;

            for (int i=0; i < filenodes; i++) {
                NodeTrackFlat n = newnodes.get(i);
                n.y.add(nodesy.get(i));
                n.edited.add(true);
            }
        }


        /* Accept edited values */
        nodes = newnodes;

        /*Spline Calculation*/
        for (int c = 0; c< numCurves; c++) {
            calcSpline(c);
        }
        setMarkToNode(0);

        return 0;
    }

    private String toStringList(LinkedList<NodeTrackFlat> values, int index)
    {
        StringBuilder list = new StringBuilder();

        for (NodeTrackFlat n : values)
        {
            // A negative index writes x positions, otherwise the y values of that curve. Every
            // value is followed by ";", including the last one.
            if (index < 0)
                list.append(n.x).append(";");
            else
                list.append( n.y.get(index)).append(";");
        }

        return list.toString();
    }


    /**
     * Saves the current state to a file
     *
     * @param fileName filename of the file to be saved to
     * @throws IOException
     */
    public void saveToFile(String fileName)
            throws IOException {

        // Sorted maps give a stable section and key order in the written file.
        Map<String, Map<String, String>> data = new TreeMap<String, Map<String, String>>();
        SortedMap<String, String> curveinfo = new TreeMap<String, String>();

        curveinfo.put(ATTR_CURVES, String.valueOf(getNumCurves()));
        curveinfo.put("nodes", String.valueOf(getNumNodes()));
        curveinfo.put("info", getInfoString());
        data.put("[curveinfo]", curveinfo);

        SortedMap<String, String> curvenodes = new TreeMap<String, String>();

        curvenodes.put("posx", toStringList( nodes, -1));

        for (int i=0; i<numCurves; i++) {
            curvenodes.put(curves.get(i).name, toStringList( nodes, i));
        }

        data.put("[nodes]", curvenodes);

        IniFileWriter.WRITE_CONTENT(fileName, data);
    }


    /**
     * Loads the current state of the lut from file filename.
     *
     * @param fileName	The filename
     * @return 	0 in case of successful load, or a nonzero error code otherwise
     * @throws java.io.IOException in case of an I/O error
     */
    public int loadFromFile(String fileName)
            throws IOException {
        return loadFromOldFile(fileName);
    }

    /**
     * Loads the node and curve data from a plain text curve file.
     *
     * @param fileName filename to be loaded
     * @return  0 in case of successful load, or a negative error code otherwise; anything
     *          thrown while loading, an I/O error included, gives -610
     */
    private int loadFromOldFile(String fileName) {
        Scanner s = null;
        int fileNodes = 0;
        int fileCurves = 0;
        int errorCode = 0;

        try {
            // The file is a whitespace-separated token stream: "CURVEFILE", node count, curve
            // count, then all node x values, then the values of each curve in turn.
            s = new Scanner(new BufferedReader(new FileReader(fileName)));
            // US locale makes "." the decimal separator, whatever the platform default is.
            s.useLocale(Locale.US);

            // Header
            if (s.hasNext()) {
                // An empty file skips this check and fails later at the node count with -502.
                if (!CURVEFILE.equals(s.next())) {
                    errorCode = -500; // not a curve file
                }
            }

            if (errorCode == 0) {
                if (s.hasNextInt())
                    fileNodes = s.nextInt();
                else
                    errorCode = -502;
            }
            if (errorCode == 0) {
                if (s.hasNextInt())
                    fileCurves = s.nextInt();
                else
                    errorCode = -501;
            }

            if (errorCode == 0) {
                if (fileCurves > getNumCurves()) {
                    s.close();
                    return -400; // too many curves
                } else if (fileCurves < getNumCurves()) {
                    // When the file has fewer curves, -401 is reported, but loading continues for
                    // all rig curves. Values that cannot be read are padded with each curve's
                    // default.
                    errorCode = -401;
                    fileCurves = getNumCurves();
                }

                LinkedList<Double> nodesVect = new LinkedList<Double>();
                LinkedList<LinkedList<Double>> curvesVect = new LinkedList<LinkedList<Double>>();

                for (int n = 0; n < fileNodes; n++) {
                    if (s.hasNextDouble()) {
                        nodesVect.add(s.nextDouble());
                    } else {
                        // A token that is not a number is printed and skipped, so nodesVect can
                        // end up with fewer entries than fileNodes.
                        System.err.println(s.next());
                    }
                }
                for (int c = 0; c < fileCurves; c++) {
                    LinkedList<Double> thiscurve = new LinkedList<Double>();
                    for (int n = 0; n < fileNodes; n++) {
                        if (s.hasNextDouble()) {
                            thiscurve.add(s.nextDouble());
                        } else {
                            /* Pad missing values with the curve default */
                            thiscurve.add(curves.get(c).valDef);
                        }
                    }
                    curvesVect.add(thiscurve);
                }

                /* Apply node positions and curve data */
                clearNodes();

                // clearNodes already placed the end nodes at xMin and xMax. Only interior x values
                // from the file are added, so the file's first and last x are not used.
                for (int n = 1; n < fileNodes - 1; n++)
                    addNode(nodesVect.get(n));
                for (int c = 0; c < fileCurves; c++) {
                    for (int n = 0; n < fileNodes; n++)
                        nodes.get(n).y.set(c, curvesVect.get(c).get(n));
                    calcSpline(c);
                }
                setMarkToNode(0);
            }
        } catch (Throwable e) {
            if (s != null)
                s.close();
            return -610;
        }
        s.close();

        return errorCode;
    }

    public void clearCurve(int rail, int val)
    {
        if (!isValidCurveIndex(rail)) return;

        for (NodeTrackFlat n : nodes) {
            n.edited.set(rail, false);
            n.y.set(rail, (double) val);
        }

        // Listeners are notified before setNodeY runs for the selected node.
        fireValueChange(new ValueChange(valChangeClearCurve, rail));

        setNodeY(rail, val);
    }


    public void setCurveY(int curveindex, double val) {
        // Range check for the curve index.
        if (!(curveindex >= 0 && curveindex < numCurves)) return;

        double curr = getSplineY(curveindex);
        double delta = val - curr;
        boolean possible = true;

        /* nothing to move */
        if (delta == 0.) return;

        /*  Check if in range for all nodes of this curve */
        for (NodeTrackFlat node : nodes) {
            double newY = node.y.get(curveindex) + delta;
            if (newY > curves.get(curveindex).valMax) possible = false;
            if (newY < curves.get(curveindex).valMin) possible = false;
        }

        if (possible) {
            for (NodeTrackFlat node : nodes) {
                double newY = node.y.get(curveindex) + delta;
                node.y.set(curveindex, newY);
            }

            calcSpline(curveindex);
            fireRailChange(new RailChange(curr, val, curveindex));
        } else
            fireRailChange(new RailChange(curr, curr, curveindex));
    }

    public double curveInterpolate(Integer[] lut, double x) {
        if (lut == null) return 0;

        // Maps x onto a LUT of LUT_SIZE entries. With 0..65535, x = 32768 gives xIndex of about
        // 127.5, which blends entries 127 and 128.
        double xIndex = (LUT_SIZE - 1) * (x - xMin) / (xMax - xMin);
        int xLow = (int) Math.floor(xIndex);
        int xHigh = xLow + 1;
        int yLow = lut[xLow];
        // At the last entry there is no upper neighbour, so the value is held flat.
        int yHigh = (xHigh >= LUT_SIZE) ? lut[xLow] : lut[xHigh];

        return Utils.interpolateLinear(xIndex, xLow, xHigh, yLow, yHigh);
    }

    public void setMoveFullCurve(boolean full) {
        moveFullCurve = full;
    }

    public boolean isMoveFullCurve() {
        return moveFullCurve;
    }

    /**
     * Calculates all splines and updates graphics
     */
    public void forceRedraw() {

        for (int i = 0; i < curves.size(); i++)
            if (isValidCurveIndex(i))
                calcSpline(i);


        if (!loadAction.get()) {
            fireValueChange(new ValueChange("lutchange", null));
        }
    }

    public void forceRedraw(int curve) {
        if (!isValidCurveIndex(curve)) return;

        calcSpline(curve);
        if (!loadAction.get()) {
            fireValueChange(new ValueChange("lutchange", null));
        }
    }


    /********************************************************************/
    private double[] splineReconstruction( int[] curve)
    {
        // Robust random-sampling fit. Each round picks m random interior sample indices plus the
        // m+1 fixed, evenly spaced indices, builds a spline through those 2m+1 points, and counts
        // how many samples it matches.
        int i = 0;
        int j = 0;
        // m also sets the spread of the fixed points. With n = 256, idx_fixed[1] = round(1 * 255 /
        // 16) = round(15.9375) = 16.
        int m = 16;       // Total number of nodes
        int n = curve.length;
        long maxi = 5000;
        long maxj = 5000;
        double epsilon = 1;

        int support_cur = 0;
        int support_best = 0;

        double[] idx_fixed = new double[m + 1];
        for (int k = 0; k < m + 1; k++)
            idx_fixed[k] = Math.round((float) k * (n - 1) / m);

        // This holds every index that is not a fixed one. For n = 256 and 17 distinct fixed
        // indices it holds 239 entries, so n must be well above m + 1.
        double[] idx_randomized = new double[n - (m + 1)];
        int k1 = 0;
        for (int k2 = 0; k2 < m; k2++)  {
            for (int k3 = ((int) idx_fixed[k2]) + 1; k3 < idx_fixed[k2 + 1]; k3++)   {
                idx_randomized[k1] = k3;
                k1++;
            }
        }

        double[] x = new double[2 * m + 1];
        double[] y = new double[2 * m + 1];
        double[] x_best = new double[2 * m + 1];
        LutInterpolator s_i = null;

        Random rand = new Random();
        // i and j always advance together. maxi can shrink once a good fit is found, while maxj
        // stays a hard cap of 5000 rounds.
        for (; (i <= maxi) && (j <= maxj); i++, j++)    {

            // This is a partial Fisher-Yates shuffle. Each step swaps a random entry into the tail
            // slot a, so the m chosen indices are distinct within one round.
            for (int k = 0; k < m; k++) {
                int a = idx_randomized.length - k - 1;
                int b = rand.nextInt(idx_randomized.length - k);
                // Swap Elements
                double tmp = idx_randomized[a];
                idx_randomized[a] = idx_randomized[b];
                idx_randomized[b] = tmp;

                x[k] = idx_randomized[a];
            }

            System.arraycopy(idx_fixed, 0, x, m, m + 1);
            // Sorting puts the random and fixed indices into one ascending x order, which the
            // interpolator needs.
            Arrays.sort(x);

            for (int k = 0; k < 2*m + 1; k++) {
                y[k] = curve[(int) x[k]];
                // Converts the sample index to the x axis. With xMin = 0, xMax = 65535 and length
                // 256, index 16 maps to 16 * 257 = 4112.
                x[k] = xMin + x[k] * (xMax - xMin) / (curve.length - 1);
            }

            s_i = LutInterpolator.create(x, y);

            // Compute support cardinal of support s_i
            support_cur = 0;
            for (int k = 0; k < curve.length; k++)    {
                double x_k = xMin + k * (xMax - xMin) / (curve.length - 1);
                // A sample counts as support when its squared deviation is below 1.5, that is,
                // when the spline is within about 1.22 of the sample value.
                if (Math.pow(s_i.value(x_k) - curve[k], 2) < 1.5)
                    support_cur++;
            }

            if (support_cur > support_best) {
                support_best = support_cur;
                System.arraycopy(x, 0, x_best, 0, 2*m + 1);
                // epsilon is the share of samples not yet matched. For example, 192 of 256 matched
                // gives epsilon = 0.25.
                epsilon = 1 - (double) support_best / n;

                if(epsilon == 0) {
                    break;
                } else {
                    // This is the round count needed to hit an all-support sample with 99%
                    // confidence: log(0.01) / log(1 - (1 - eps)^m). For eps = 0.5 and m = 16 it
                    // exceeds 300000, so maxj stays the effective limit.
                    maxi = Math.round(Math.log(0.01) / Math.log(1 - Math.pow(1 - epsilon, m)));
                }
            }

            // Stops as soon as this round's support exceeds the expected support share.
            if (support_cur > epsilon * n) {
                System.arraycopy(x, 0, x_best, 0, 2*m + 1);
                break;
            }
        }

        // Returns null only when the loop ran past the maxj cap.
        if (j > maxj)
            return null;

        return x_best;
    }

    /*****************************************************************************************/
    /**
     * Recalculates one rails spline and updates it
     *
     */
    protected void calcSpline( int index)
    {
        double[] x, y;
        // Without extrapolation, every node defines the spline.
        if (!isExtrapolating()) {
            x = new double[nodes.size()];
            y = new double[nodes.size()];

            int i = 0;

            for (NodeTrackFlat n : nodes)
            {
                x[i] = n.x;
                y[i] = n.y.get(index);

                i++;
            }
        } else {
            // With extrapolation, only edited nodes define the spline. The unedited ones are then
            // filled from it.
            int length = 0;
            for (NodeTrackFlat n : nodes) {
                if (n.edited.get(index))
                    length++;
            }

            // With no edited node, a single-point spline through the first node is used.
            if (length == 0)    // If there's no node edited yet take the first node
            {
                x = new double[1];
                y = new double[1];

                x[0] = nodes.getFirst().x;
                y[0] = nodes.getFirst().y.get(index);
            } else {
                x = new double[length];
                y = new double[length];

                int i = 0;

                for (NodeTrackFlat n : nodes) {
                    if (n.edited.get(index)) {
                        x[i] = n.x;
                        y[i] = n.y.get(index);

                        i++;
                    }
                }
            }
        }

        LutInterpolator spline = LutInterpolator.create(x, y);
        LutCurveConfig curve = curves.get(index);

        if (isExtrapolating()) {
            /* Fill result from spline to nodes */
            for (NodeTrackFlat n : nodes) {
                if (!n.edited.get(index)) {
                    /* Result in node coordinate system */
                    double ypos = spline.value(n.x);
                    // Filled node values are clipped to the curve range and rounded to whole
                    // numbers.
                    ypos = Utils.clip(ypos, curve.valMin, curve.valMax);
                    ypos = Math.round(ypos);
                    n.y.set(index, ypos);
                }
            }
        }

        // The sampled curve buffer is reused unless it is missing or has the wrong size.
        if ((curve.splineCurve == null) || (curve.splineCurve.length != CURVE_SAMPLES))
            curve.splineCurve = new Integer[CURVE_SAMPLES];

        // getSplineY reads this interpolator, so it must be set before values are queried.
        curve.splineSpline = spline;

        /* fill result */
        for (int i = 0; i < CURVE_SAMPLES; i++) {
            double ypos = spline.value(xPos[i]);
            ypos = Utils.clip(ypos, curve.valMin, curve.valMax);
            ypos = Math.round(ypos);
            curve.splineCurve[i] = (int) ypos;
        }
    }

    private NodeTrackFlat createDefaultNode(double x) {
        NodeTrackFlat node = new NodeTrackFlat();

        node.x = x;
        node.y = new ArrayList<Double>();
        node.edited = new ArrayList<Boolean>();

        for (int i = 0; i < numCurves; i++) {
            // New nodes start at each curve's default and count as unedited.
            node.y.add(curves.get(i).valDef);
            node.edited.add(false);
        }

        return node;
    }

    public void addNodesAfterClear(int numNodes) {
        // Nodes are added only if no other load is running. The flag mutes per-node events while
        // the batch runs.
        if (loadAction.compareAndSet(false, true)) {
            for (int i = 1; i < numNodes - 1; i++) {
                // Interior nodes only, rounded to whole x. For 5 nodes on 0..65535 they land at
                // 16384, 32768 and 49151.
                double x = (int) Math.round(xMin + i * (xMax - xMin) / (numNodes - 1));

                addNode(x);
            }

            selectedNode = nodes.getFirst();
            selectedIndex = 0;
            setMarkX(selectedNode.x);

            loadAction.set(false);
        }

        // Fired even when the batch was skipped.
        fireValueChange(new ValueChange(valChangeClearAll, null));
    }

    public void clearNodes() {
        nodes = null;
        nodes = new LinkedList<NodeTrackFlat>();

        // The track always starts with end nodes at xMin and xMax. Other code relies on the first
        // and last node.
        nodes.add(createDefaultNode(xMin));
        nodes.add(createDefaultNode(xMax));

        for (int i = 0; i < numCurves; i++) {
            calcSpline(i);
            // Clearing also drops the loaded data of every curve.
            curves.get(i).loadedCurve = null;
        }

        selectedNode = nodes.getFirst();
        selectedIndex = 0;
        setMarkX(selectedNode.x);
    }

    /**
     * Adds a node at the given coordinates
     *
     * @param x x position of the node (input value)
     * @return The index of the new node, or the index of an already existing one with that coordinates
     */
    public int addNode(double x)
    {
        int index = 0;

        /* Iterate through the list until the place where this node would be located is reached */
        for (NodeTrackFlat i : nodes)
        {
            if (i.x < x)
                index++;
        }

        NodeTrackFlat n = nodes.get(index);
        // When a node already sits at x, that node is reused and selected, and no duplicate is
        // inserted.
        if (n.x != x)
        {
            n = createDefaultNode(x);

            for (int i = 0; i < numCurves; i++) {
                // A new node takes the current spline value, so inserting it does not change the
                // curve's shape.
                n.y.set(i, getSplineY(i, x));
                n.edited.set(i, false);
            }

            nodes.add(index, n);
        }

        selectedNode = n;
        selectedIndex = index;
        markX = selectedNode.x;    

        for (int i = 0; i < numCurves; i++)
        	calcSpline(i);

        if (!loadAction.get())
            fireRailChange( new RailChange(x, x, RAIL_HORIZONTAL));

        return index;
    }

    /********************************************************************/
    /** Creates numNodes evenly spaced nodes and fills them from the loaded curves */
    private void reconstruct(int numNodes) {

        // At least two nodes are needed, one for each end of the range.
        if (numNodes < 2) return;

        nodes = new LinkedList<NodeTrackFlat>();
        for (int i=0; i<numNodes; i++) {
            // x is rounded to an integer, matching addNodesAfterClear.
            double x = (int) Math.round(xMin + i*(xMax - xMin)/(numNodes - 1));

            NodeTrackFlat n = new NodeTrackFlat();
            n.x = x;
            n.y = new ArrayList<Double>();
            n.edited = new ArrayList<Boolean>();

            for (int c=0; c<curves.size(); c++) {
                n.y.add(curves.get(c).valDef);
                // All reconstructed nodes count as edited, so getFromLoaded's values are kept.
                n.edited.add(true);
            }

            nodes.add(n);
        }


        getFromLoaded();
    }

    /********************************************************************/
    private void updateSelection()
    {
        NodeTrackFlat match = null;
        int num = -1;
        int i = 0;
        for (NodeTrackFlat n : nodes)
        {
            // Selection requires an exact x match. If no node matches, selection becomes null/-1.
            if (n.x == markX)
            {
                match = n;
                num = i;
                break;
            }
            i++;
        }

        selectedNode = match;
        selectedIndex = num;
    }

    /** Sets name of the curve with given index */
    public void setCurveName(int index, String name)
    {
        if (isValidCurveIndex(index))
            curves.get(index).name = name;

        if (!loadAction.get())
            fireValueChange(new ValueChange(valChangeCurveName, index));
    }

    /** Gets name of the curve with given index */
    public String getCurveName(int index)
    {
        if (isValidCurveIndex(index))
            return curves.get(index).name;
        else
            return "";
    }

    /** Perform spline-reconstruction of given input curve */
    public void setCurve(int index, int[] curve)
    {
        if (!isValidCurveIndex( index)) return;


        if (curve != null)
        {
            /* Convert int[] to Integer[] */
            Integer[] icurve = new Integer[curve.length];
            for (int i=0; i<curve.length; i++)
                icurve[i] = curve[i];

            curves.get(index).loadedCurve = icurve;


            /* Spline reconstruction */
            double[] rnodes = splineReconstruction(curve);
            // Reconstructed nodes are x positions in xMin..xMax.
            curves.get(index).reconstructedNodes = rnodes;
            if (rnodes == null)
            {
                curves.get(index).loadedSpline = null;
            }
            else
            {
                double[] y = new double[curves.get(index).reconstructedNodes.length];
                for (int i=0; i<y.length; i++)
                {
                    // Maps a node x back to a sample index on a 0..255 scale, so the input curve needs
                    // at least 256 entries.
                    int k = (int) Math.round((rnodes[i] - xMin)/(xMax - xMin) * 255);
                    y[i] = curve[k];
                }

                curves.get(index).loadedSpline = LutInterpolator.create(curves.get(index).reconstructedNodes, y);
            }
        }
        else
        {
            curves.get(index).loadedCurve = null;
            curves.get(index).loadedSpline = null;
        }


        if (!loadAction.get())
            fireValueChange(new ValueChange("lutchange", null));
    }


    /*---------------------------------------------------------------------*/
    /** Sets an initial value for the number of curves used */
    public void setNumCurves(int numCurves) {
        // Counts of zero or less are ignored. A valid count replaces all curve configs and resets
        // the nodes.
        if (numCurves > 0) {
            this.numCurves = numCurves;
            /* Initialize all curves with default configurations */
            curves = new ArrayList<LutCurveConfig>();
            for (int i = 0; i < numCurves; i++)
                curves.add(new LutCurveConfig("curve" + i));

            if (!loadAction.get())
                fireValueChange(new ValueChange(valChangeInitColors, null));

            clearNodes();
        }
    }

    /** Returns the number of curves used */
    public int getNumCurves() {
        return numCurves;
    }

    public LutCurveConfig getCurve(int index)
    {
        if (isValidCurveIndex( index))
            return curves.get(index);

        return null;
    }

    /** Sets minimum, default and maximum values for the given curve */
    public void setCurveOptions(int curveindex, int min, int def, int max, boolean keepMin)
    {
        if (!isValidCurveIndex( curveindex)) return;

        curves.get(curveindex).setOptions(min, def, max, keepMin);

        // Existing node values are clipped to the new range. This uses the arguments directly, not
        // the values stored by setOptions.
        for (NodeTrackFlat n : nodes)
        {
            double y = n.y.get(curveindex);
            y = Utils.clip( y, min, max);
            n.y.set(curveindex, y);
        }

        forceRedraw(curveindex);
    }

    public boolean isValidCurveIndex(int index)
    {
        return (index >= 0 && curves != null && index < curves.size());
    }


    /**
     * Returns the rounded spline value of the given rail at X position zoom.
     *
     * @param rail the curve index
     * @param zoom the X position
     */
    public int getLutValue(int rail, int zoom) {
        return (int) Math.round(getSplineY(rail, zoom));
    }

    public double getSplineY(int index, double x)
    {
        if (!isValidCurveIndex(index)) return 0;

        // Outside the x range the value is held at the end node's y.
        if (x < xMin) return nodes.getFirst().y.get(index);
        if (x > xMax) return nodes.getLast().y.get(index);
        return curves.get(index).splineSpline.value(x);
    }

    /**
     * Gets the Y value of the curve at position markX
     */
    public double getSplineY(int index)
    {
        return getSplineY(index, markX);
    }

    private boolean isValidNodeIndex(int index)
    {
        return (index >= 0 && index < nodes.size());
    }

    public int getNumNodes()
    {
        return nodes.size();
    }

    public LinkedList<NodeTrackFlat> getNodes()
    {
        return nodes;
    }

    public int getNearestNode(double x)
    {
        // -1 means that no node was found on that side.
        double diffLower = -1, diffHigher = -1;

        int i = 0;
        for (NodeTrackFlat n : nodes)
        {
            if (n.x < x)
            {
                i++;
                // Nodes exactly at x fall into the higher branch, with distance 0.
                diffLower = x - n.x;
            }
            else
            {
                diffHigher = n.x - x;
                break;
            }
        }

        /* if there is no smaller or bigger node, return the min or max value */
        if (diffLower < 0)
        {
            if (diffHigher < 0)
                return 0;
            else
                return i;
        }
        else
        {
            if (diffHigher < 0)
                return i - 1;
        }

        /* if its in between nodes choose the nearer one */
        if (diffHigher < diffLower)
            return i;
        else
            return i - 1;
    }

    public int getNextNode(double x)
    {
        int i = 0;
        for (NodeTrackFlat n : nodes)
        {
            if (n.x > x)
                return i;
            else
                i++;
        }

        /* if there is no bigger node, return the max value */
        return nodes.size() - 1;
    }

    public int getPrevNode(double x)
    {
        int i = 0;
        for (NodeTrackFlat n : nodes)
        {
            // A node exactly at x counts as not previous, so the node before it is returned (0 at
            // the start).
            if (n.x >= x)
                return i == 0 ? 0 : i-1;
            else
                i++;
        }


        /* if there is no bigger node, return the max value */
        return nodes.size() - 1;
    }

        public double getNodeX(int index)
    {
        if (isValidNodeIndex(index))
            return nodes.get(index).x;
        else
            return 0;
    }

    public void setYDefault(int curveindex, double yDef) {
        if (isValidCurveIndex(curveindex))
            curves.get(curveindex).valDef = yDef;
    }

    public void setNodeX(double x)
    {
        // The end nodes and the no-selection case cannot be moved.
        if (selectedIndex <= 0 || selectedIndex >= nodes.size() - 1 || selectedNode == null)
            return;

        double xPrev = nodes.get(selectedIndex - 1).x;
        double xNext = nodes.get(selectedIndex + 1).x;

        // The new x must lie strictly between the neighbours, which keeps the node list sorted and
        // free of duplicates.
        if (xPrev < x && xNext > x) {
            selectedNode.x = x;
            markX = x;

            for (int i = 0; i < numCurves; i++)
                calcSpline(i);

            if (!loadAction.get())
                fireValueChange(new ValueChange("lutchange", null));
        }
    }

    public void removeNode(int index)
    {
        if (!isValidNodeIndex(index)) return;

        nodes.remove(index);
        // The marker may no longer sit on a node after removal, leaving the selection null.
        updateSelection();
        for (int i = 0; i < numCurves; i++)
            calcSpline(i);

        if (!loadAction.get())
            fireRailChange(new RailChange(markX, markX, RAIL_HORIZONTAL));
    }

    public void setNodeY(int nodeindex, int curveindex, double y)
    {
        // In full-curve mode the node index is ignored and the whole curve is shifted.
        if (moveFullCurve) {
            setCurveY(curveindex, y);
            return;
        }

        if (!(isValidNodeIndex(nodeindex) && isValidCurveIndex(curveindex)))
        {
            if (!loadAction.get())
                fireRailChange(new RailChange(Integer.MIN_VALUE, y, curveindex));

            return;
        }

        NodeTrackFlat n = nodes.get(nodeindex);
        double oldy = n.y.get(curveindex);
        boolean edited = n.edited.get(curveindex);
        // Once edited, a node stays edited. An unchanged value does not clear the flag.
        edited |= (y != oldy);

        if (y == oldy) {
            fireRailChange(new RailChange(markX, markX, RAIL_HORIZONTAL));
        } else {
            n.y.set(curveindex, y);
            n.edited.set(curveindex, edited);
            calcSpline(curveindex);
            if (!loadAction.get())
                fireRailChange(new RailChange(oldy, y, curveindex));
        }
    }

    public void setNodeY(int curveindex, double y) { setNodeY(selectedIndex, curveindex, y); }

    public double getNodeY(int curve)
    {
        if (isValidCurveIndex(curve))
        {
            if (selectedNode != null)
                return selectedNode.y.get(curve);
            else
                return getSplineY(curve);
        }

        return 0;
    }

    public NodeTrackFlat getSelectedNode()
    {
        return selectedNode;
    }

    /**
     * Returns whether the marker is positioned on a node
     */
    public boolean isMarkerOnNode()
    {
        return selectedNode != null;
    }

    public double setMarkToNode(int index)
    {
        if (isValidNodeIndex(index))
            setMarkX(nodes.get(index).x);

        return markX;
    }

    /**
     * Called by client when only the markX has changed. Make the client aware of
     * that change and maybe cause the client to update the drawings
     */
    public boolean setMarkX(double x)
    {
        // Positions outside xMin..xMax are ignored, and the return value then reflects the old
        // selection.
        if ((x >= xMin) && (x <= xMax))
        {
            double oldVal = markX;
            markX = x;

            updateSelection();

            if (!loadAction.get())
                fireRailChange(new RailChange(oldVal, markX, RAIL_HORIZONTAL));
        }

        return selectedNode != null;
    }

    public double getMarkX()
    {
        return markX;
    }

    /** Sets minimum and maximum value of the X-axis */
    public void setXRange(double xMin, double xMax)
    {
        // An empty or inverted range is ignored. A valid one resamples xPos and resets all nodes.
        if (xMin < xMax) {
            this.xMin = xMin;
            this.xMax = xMax;

            calcXposArrays();

            clearNodes();
        }
    }

    public void setYRange(int curveindex, double yMin, double yDef, double yMax)
    {
        if (!isValidCurveIndex(curveindex)) return;

        // The range is applied only when yMin <= yDef <= yMax. Applying it discards all nodes.
        if (yMin <= yDef && yDef <= yMax)
        {
            curves.get(curveindex).valMin = yMin;
            curves.get(curveindex).valMax = yMax;
            curves.get(curveindex).valDef = yDef;

            clearNodes();
        }
    }


    /** Returns taken info string */
    public String getInfoString()
    {
        return infoString;
    }

    /** Sets info string */
    public void setInfoString(String infoString)
    {
        this.infoString = infoString;
    }

    /** If true, unedited nodes are extrapolated from the edited ones */
    public boolean isExtrapolating() {
        return extrapolating;
    }

    /** If true, unedited nodes are extrapolated from the edited ones */
    public void setExtrapolating(boolean extrapolating) {
        // Saves to settings and fires only on an actual change.
        if (this.extrapolating == extrapolating) return;

        this.extrapolating = extrapolating;

        if (extrapolateAttribute != null) {
            GlobalSettings.setValue("[rigcontrol]", extrapolateAttribute, Boolean.toString(this.extrapolating));
        }

        if (!loadAction.get())
            fireValueChange(new ValueChange(valChangeExtrapolating, extrapolating));
    }
    
    /** Get read only array access of rails. */
    public List<LutCurveConfig> curves() {
    	return Collections.unmodifiableList(curves);
    }
    
    
    /** Get x position at which a curve is sampled */
    public double[] xPos() {
    	// This is the live sampling array. Changes made through it affect calcSpline.
    	return xPos;
    }
    
    public double xMax() {
		return xMax;
	}

	public void xMax(double xMax) {
		// Unlike setXRange, this neither recomputes xPos nor resets the nodes.
		this.xMax = xMax;
	}
    
	public double xMin() {
		return xMin;
	}

	public void xMin(double xMin) {
		// Unlike setXRange, this neither recomputes xPos nor resets the nodes.
		this.xMin = xMin;
	}


	public void quit() {
		System.out.println("Quitting " + getClass().getCanonicalName());
		removeListeners();
	}

}
