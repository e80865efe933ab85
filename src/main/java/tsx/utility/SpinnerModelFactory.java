package tsx.utility;

import javax.swing.SpinnerModel;

/**
 * Interface for classes factoring SpinnerModels (NumberModels with SPC pages
 * lists / ranges, and other types)
 */
public interface SpinnerModelFactory {

    /**
     * Gets a new SpinnerModel
     *
     * @return a new SpinnerModel instance
     */
    public SpinnerModel newSpinnerModel();
}
