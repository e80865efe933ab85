package tsx.utility;

/**
 * Stereo Values for L and R fields of type int
 */
public class StereoValues {

    public int l;
    public int r;

    /**
     * Default constructor initializes both fields to 0
     */
    public StereoValues() {
        this.l = 0;
        this.r = 0;
    }

    /**
     * Constructor assigning the two given values to l and r fields
     */
    public StereoValues(int l, int r) {
        this.l = l;
        this.r = r;
    }

    /**
     * Copy constructor
     */
    public StereoValues(StereoValues sv) {
        // A null argument throws NullPointerException; the int values are copied.
        this.l = sv.l;
        this.r = sv.r;
    }
}
