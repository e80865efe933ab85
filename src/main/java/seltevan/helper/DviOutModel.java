/*
 * Presents two integer source models as one three-choice selection and keeps both sides in step.
 * Source changes recompute the choice, and a new choice is written back to the sources. Two lock
 * flags stop each update from echoing back through the other listener.
 */
package seltevan.helper;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.model.simple.SimpleIntModel;
import com.j3d.model.simple.SimpleListModel;

/**
 * Composite model used to control the DVI-Out mode combo box.  Combines the
 * {@code dvi mode} and {@code dvi enable} keys.
 *
 */
public class DviOutModel extends SimpleListModel<Integer, String> {

    // Source models
    private final Model<Integer> modeModel;
    private final Model<Integer> enableModel;

    private static final int MIX1 = 0;
    private static final int MIX2 = 1;
    private static final int DISABLED = 2;

    /**
     * 
     * @param modeModel the DVI mix mode model
     * @param enableModel the DVI enable model
     *
     */
    public DviOutModel(Model<Integer> modeModel, Model<Integer> enableModel) {
        // the selected value is kept in sync with the source models by the listeners
        super((Model) new SimpleIntModel(MIX1),
                new Integer[]{MIX1, MIX2, DISABLED},
                new String[]{"Mix1", "Mix2", "Disabled"});

        this.modeModel = modeModel;
        this.enableModel = enableModel;

        // The listener fields are declared below, but as field initializers they are set before
        // this constructor body runs.
        modeModel.addListener(srcListener);
        enableModel.addListener(srcListener);
        addListener(tgtListener);

        // The initial selection comes from the current source values, replacing the MIX1
        // placeholder passed to super.
        updateTgtValues();
    }

    private final ModelListener srcListener = new ModelListener() {
        @Override
        public void valueChanged(Model source, boolean updated) {
            updateTgtValues();
        }
    };
    private final ModelListener tgtListener = new ModelListener() {
        @Override
        public void valueChanged(Model source, boolean updated) {
            updateSrcValues();
        }
    };
    private boolean lockTgtValues = false;
    private boolean lockSrcValues = false;

    private void updateSrcValues() {
        if (lockSrcValues)
            return;
        // Blocks updateTgtValues while the sources are written, so their change events do not
        // reset the selection mid-update.
        lockTgtValues = true;

        switch (getValue()) {
            case MIX1:
                modeModel.setValue(0);
                enableModel.setValue(1);
                break;

            case MIX2:
                modeModel.setValue(1);
                enableModel.setValue(1);
                break;

            case DISABLED:
                // Only the enable flag is cleared; the mix mode keeps its last value, so later
                // enabling through the sources restores that mix.
                enableModel.setValue(0);
                break;

            default:
                break;
        }
        
        lockTgtValues = false;
    }

    private void updateTgtValues() {
        if (lockTgtValues)
            return;
        lockSrcValues = true;

        // Enable takes precedence: enable 0 gives DISABLED whatever the mode; otherwise mode 0
        // gives MIX1 and any other mode, e.g. 2, gives MIX2.
        if (enableModel.getValue() == 0)
            setValue(DISABLED);
        else if (modeModel.getValue() == 0)
            setValue(MIX1);
        else
            setValue(MIX2);
        
        lockSrcValues = false;
    }
}
