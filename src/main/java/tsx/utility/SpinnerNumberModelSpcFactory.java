package tsx.utility;

import com.j3d.comm.defs.LegacyLutEnum;
import com.j3d.comm.defs.LutEnum;

import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import tsx.calibration.TsxData;

/**
 * Model factory for a SpinnerNumberModel properly set up with model
 * parameters(min/max/steps/page first) based on the given SPC model and step
 * size.
 */
public class SpinnerNumberModelSpcFactory implements SpinnerModelFactory {

    /**
     * The default SPC model used by this factory when no parameter is provided
     */
    public static final TsxData.SpcModelEnum DEFAULT_SPC_MODEL = TsxData.SpcModelEnum.SPC_5000;
    /**
     * The default page first value used by this factory when no parameter is
     * provided
     */
    public static final boolean DEFAULT_PAGE_FIRST = true;
    /**
     * The default step size used by this factory when no parameter is provided
     */
    public static final int DEFAULT_STEP_SIZE = 1;
    /**
     * The SPC model of this factory, determines min and max values
     */
    private TsxData.SpcModelEnum spcModel;
    /**
     * The page first of this model factory, determines initial value
     */
    private boolean pageFirst;
    /**
     * The step size of this model factory, determines the steps on the values
     * range
     */
    private int stepSize;

    /**
     * Creates a new SpinnerNumberModelSpcFactory with default settings
     *
     * @see #DEFAULT_SPC_MODEL
     * @see #DEFAULT_PAGE_FIRST
     * @see #DEFAULT_STEP_SIZE
     */
    public SpinnerNumberModelSpcFactory() {
        this(DEFAULT_SPC_MODEL, DEFAULT_PAGE_FIRST, DEFAULT_STEP_SIZE);
    }

    /**
     * Creates a new SpinnerNumberModelSpcFactory with specified spcModel
     *
     * @param spcModel the SPC model of the spinner
     *
     * @see #DEFAULT_PAGE_FIRST
     * @see #DEFAULT_STEP_SIZE
     */
    public SpinnerNumberModelSpcFactory(TsxData.SpcModelEnum spcModel) {
        this(spcModel, DEFAULT_PAGE_FIRST, DEFAULT_STEP_SIZE);
    }

    /**
     * Creates a new SpinnerNumberModelSpcFactory with specified spcModel and
     * stepSize
     *
     * @param spcModel the SPC model of the spinner
     * @param stepSize the step size of the spinner
     *
     * @see #DEFAULT_PAGE_FIRST
     */
    public SpinnerNumberModelSpcFactory(TsxData.SpcModelEnum spcModel, int stepSize) {
        this(spcModel, DEFAULT_PAGE_FIRST, stepSize);
    }

    /**
     * Creates a new SpinnerNumberModelSpcFactory with specified spcModel and
     * pageFirst
     *
     * @param spcModel the SPC model of the spinner
     * @param pageFirst the page first Boolean value of the spinner
     *
     * @see #DEFAULT_STEP_SIZE
     */
    public SpinnerNumberModelSpcFactory(TsxData.SpcModelEnum spcModel, boolean pageFirst) {
        this(spcModel, pageFirst, DEFAULT_STEP_SIZE);
    }

    /**
     * Creates a new SpinnerNumberModelSpcFactory with specified spcModel,
     * pageFirst and stepSize
     *
     * @param spcModel the SPC model of the spinner
     * @param pageFirst the page first Boolean value of the spinner
     * @param stepSize the step size of the spinner
     */
    public SpinnerNumberModelSpcFactory(TsxData.SpcModelEnum spcModel, boolean pageFirst, int stepSize) {
        this.spcModel = spcModel;
        this.pageFirst = pageFirst;
        this.stepSize = stepSize;
    }

    /**
     * Gets the SPC model used for this model factory
     *
     * @return  the SPC model used for this model factory
     */
    public TsxData.SpcModelEnum getSpcModel() {
        // Changing the model or step size affects only models built afterwards.
        return spcModel;
    }

    /**
     * Sets the SPC model used for this model factory
     *
     * @param spcModel  the SPC model used for this model factory
     */
    public void setSpcModel(TsxData.SpcModelEnum spcModel) {
        this.spcModel = spcModel;
    }

    /**
     * Gets the step size used for this model factory
     * 
     * @return the step size used for this model factory
     */
    public int getStepSize() {
        return stepSize;
    }

    /**
     * Sets the step size used for this model factory
     * 
     * @param stepSize the step size used for this model factory
     */
    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }
    
    /**
     * Gets the first page number of the current SpcModel
     *
     * @return the first page number of the current SpcModel, or -1 if unknown
     */
    public int getMinimum() {
        // Models other than SPC_5000 and SPC_7000 give -1.
        int result = -1;
        switch (spcModel) {
            case SPC_5000: {
                result = LegacyLutEnum.getPageMin();
                break;
            }
            case SPC_7000: {
                result = LutEnum.getPageMin();
                break;
            }
            default: {
            }
        }
        return result;
    }

    /**
     * Gets the last page number of the current SpcModel
     *
     * @return the last page number of the current SpcModel, or -1 if unknown
     */
    public int getMaximum() {
        // Models other than SPC_5000 and SPC_7000 give -1, matching getMinimum.
        int result = -1;
        switch (spcModel) {
            case SPC_5000: {
                result = LegacyLutEnum.getPageMax();
                break;
            }
            case SPC_7000: {
                result = LutEnum.getPageMax();
                break;
            }
            default: {
            }

        }
        return result;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public SpinnerModel newSpinnerModel() {
        SpinnerModel result = null;
        // pageFirst starts the spinner at the first page, otherwise at the last page.
        int value = pageFirst ? this.getMinimum() : this.getMaximum();
        switch (spcModel) {
            case SPC_5000: {
                // The bounds come straight from the LUT enum of the model, the same values
                // getMinimum and getMaximum return.
                result = new SpinnerNumberModel(value, LegacyLutEnum.getPageMin(), LegacyLutEnum.getPageMax(), stepSize);
                break;
            }
            case SPC_7000: {
                result = new SpinnerNumberModel(value, LutEnum.getPageMin(), LutEnum.getPageMax(), stepSize);
                break;
            }
            default: {
                // a "none" model is returned
                result = new SpinnerNumberModel(0, 0, 0, 1);
            }
        }
        return result;
    }
}
