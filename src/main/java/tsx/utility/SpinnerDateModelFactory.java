package tsx.utility;

import java.util.Calendar;
import java.util.Date;

import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;

/**
 * Model factory for SpinnerDateModel
 */
public class SpinnerDateModelFactory implements SpinnerModelFactory {

    /**
     * Null values and field 0 are passed unchanged to SpinnerDateModel on every call.
     */
    private Date dateValue = null;
    private Comparable dateStart = null;
    private Comparable dateEnd = null;
    private int dateCalendarField = 0;

    /**
     * Creates a new SpinnerDateModelFactory with default settings (a new
     * SpinnerDateModel starting at the current date, unbounded, stepping by day)
     */
    public SpinnerDateModelFactory() {
        this(new Date(), null, null, Calendar.DAY_OF_MONTH);
    }

    /**
     * Creates a new SpinnerDateModelFactory with the given settings
     *
     * @param value the spinner model initial value
     * @param start the spinner model start
     * @param end the spinner model end
     * @param dateCalendarField dateCalendarField parameter of
     * SpinnerDateModel(Date value, Comparable start, Comparable end, int
     * dateCalendarField)
     */
    public SpinnerDateModelFactory(Date value, Comparable start, Comparable end, int dateCalendarField) {
        this.dateValue = value;
        this.dateStart = start;
        this.dateEnd = end;
        this.dateCalendarField = dateCalendarField;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public SpinnerModel newSpinnerModel() {
        // Each call builds a new model; SpinnerDateModel throws IllegalArgumentException for a
        // null value or an invalid calendar field.
        return new SpinnerDateModel(dateValue, dateStart, dateEnd, dateCalendarField);
    }
}
