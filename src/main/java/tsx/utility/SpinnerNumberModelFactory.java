package tsx.utility;

import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Model factory for SpinnerNumberModel
 */
public class SpinnerNumberModelFactory implements SpinnerModelFactory {

    /**
     * A null bound leaves that side unbounded. A null value or step size, or a value outside the
     * bounds, makes every newSpinnerModel call throw IllegalArgumentException.
     */
    private Number numberValue = null;
    private Comparable numberMinimum = null;
    private Comparable numberMaximum = null;
    private Number numberStepSize = null;

    /**
     * Creates a new SpinnerNumberModelFactory with int values
     *
     * @param value the spinner model initial value
     * @param minimum the spinner model minimum
     * @param maximum the spinner model maximum
     * @param stepSize the spinner model step size
     */
    public SpinnerNumberModelFactory(int value, int minimum, int maximum, int stepSize) {
        // All four values are boxed to Integer so they share one type. SpinnerNumberModel compares
        // the value with the bounds, and mixing Integer with Double there throws
        // ClassCastException.
        this(Integer.valueOf(value), Integer.valueOf(minimum), Integer.valueOf(maximum), Integer.valueOf(stepSize));
    }

    /**
     * Creates a new SpinnerNumberModelFactory with double values
     *
     * @param value the spinner model initial value
     * @param minimum the spinner model minimum
     * @param maximum the spinner model maximum
     * @param stepSize the spinner model step size
     */
    public SpinnerNumberModelFactory(double value, double minimum, double maximum, double stepSize) {
        // Widening is tried before boxing, so a call that mixes int and double arguments, such as
        // (1, 0, 10, 0.5), lands here and stores four Doubles.
        this(Double.valueOf(value), Double.valueOf(minimum), Double.valueOf(maximum), Double.valueOf(stepSize));
    }

    /**
     * Creates a new SpinnerNumberModelFactory with the given settings, in the
     * order of SpinnerNumberModel(Number value, Comparable minimum, Comparable
     * maximum, Number stepSize)
     *
     * @param value the spinner model initial value
     * @param minimum the spinner model minimum
     * @param maximum the spinner model maximum
     * @param stepSize the spinner model step size
     */
    public SpinnerNumberModelFactory(Number value, Comparable minimum, Comparable maximum, Number stepSize) {
        this.numberValue = value;
        this.numberMinimum = minimum;
        this.numberMaximum = maximum;
        this.numberStepSize = stepSize;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public SpinnerModel newSpinnerModel() {
        // Each call builds a new model, so spinners never share one.
        return new SpinnerNumberModel(numberValue, numberMinimum, numberMaximum, numberStepSize);
    }
}
