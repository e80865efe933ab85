package cylavel.basics;

/**
 * This is a simple holder class for a min/max range,
 * decoded from a semicolon separated pair of values
 *
 */
public class WebConfigRange {
    public double min;
    public double max;

    /** Create a WebConfigRange */
    public WebConfigRange(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /** try to decode a range */
    public static WebConfigRange fromString(String minmax) {
        // Expects "min;max", e.g. "0;100" gives min 0 and max 100. Any fields after the second are
        // ignored. A null input throws NullPointerException.
        String vals[] = minmax.split(";");
        if (vals.length < 2)
            return null;

        try {
            double min = Double.valueOf(vals[0]).doubleValue();
            double max = Double.valueOf(vals[1]).doubleValue();
            return new WebConfigRange(min, max);
        } catch (NumberFormatException ex) {
            // A bad number is logged and null is returned, just as when fewer than two fields are
            // given.
            System.err.println(WebConfigRange.class + ": NumberFormatException decoding " + minmax);
            return null;
        }
    }

}
