package tsx.utility;

import java.util.List;

import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;

/**
 * Model factory for SpinnerListModel
 */
public class SpinnerListModelFactory implements SpinnerModelFactory {

    private Object[] listValues = null;

    /**
     * Creates a new SpinnerListModelFactory with the specified List (will be
     * converted into an array)
     *
     *
     * @param values the list of objects for the model to produce
     */
    public SpinnerListModelFactory(List values) {
        // A null list throws NullPointerException; toArray takes a snapshot, so later list changes
        // are not seen.
        this(values.toArray());
    }

    /**
     * Creates a new SpinnerListModelFactory with the specified Object array
     *
     * @param values the list of objects for the model to produce
     */
    public SpinnerListModelFactory(Object[] values) {
        // The array is kept as given, so changes to its elements show up in models built
        // afterwards.
        this.listValues = values;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public SpinnerModel newSpinnerModel() {
        // SpinnerListModel throws IllegalArgumentException for a null or empty array.
        return new SpinnerListModel(listValues);
    }
}
