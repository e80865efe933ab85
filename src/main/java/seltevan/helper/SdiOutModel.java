/*
 * Joins a four-value output selector and a two-value mix selector into one five-entry list model:
 * L, R, Mix1, Mix2 and Mux. Changing the list writes the matching values to both source models,
 * and changing either source recomputes the list value. Lock flags stop each direction from
 * re-triggering the other mid-update. The constructor syncs the list from the sources once its
 * listeners are registered.
 */
package seltevan.helper;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.model.simple.SimpleIntModel;
import com.j3d.model.simple.SimpleListModel;

/**
 * This class connects the sdi output and the mix models.
 * The underlying models has to be
 * sdiModel: a model with legal values 0,1,2,&3
 * mixModel: a model with legal values 0&1
 *
 * If the sdi output is assigned to Mix  (value 2)
 * the mix output is assigned to 0&1
 * any sdi-value is assigned to
 *     0:  L
 *     1:  R
 *     2:  Mix
 *     3:  Mux
 */
public class SdiOutModel extends SimpleListModel<Integer,String>
{
    private final Model<Integer> sdiModel;
    private final Model<Integer> mixModel;

    private static final int L=0,R=1,MIX1=2,MIX2=3,MUX=4;
    private static final int SDI_L=0,SDI_R=1,SDI_MIX=2,SDI_MUX=3;
    private static final int MIX_MIX1=0,MIX_MIX2=1;


    public SdiOutModel(Model<Integer> sdiModel, Model<Integer> mixModel)
    {
        super(new SimpleIntModel(0),
                       new Integer[]{0,1,2,3,4},
                       new String[]{"L","R","Mix1","Mix2","Mux"});
        this.sdiModel=sdiModel;
        this.mixModel=mixModel;
        sdiModel.addListener(srcListener);
        mixModel.addListener(srcListener);
        addListener(tgtListener);
        // Runs last, after the listeners exist, so the list starts from the sources' current state
        // rather than its initial 0.
        updateTgtValues();
    }

    private final ModelListener srcListener=new ModelListener<Integer>()
    {
        @Override
        public void valueChanged(Model<Integer> source, boolean updated)
        {
            updateTgtValues();
        }
    };

    private final ModelListener tgtListener=new ModelListener<Integer>()
    {
        @Override
        public void valueChanged(Model<Integer> source, boolean updated)
        {
            updateSrcValues();
        }
    };

    /**
     * lockTgtValues is held while the source models are written, and lockSrcValues while the list
     * value is written.
     */
    private boolean lockTgtValues=false;
    private boolean lockSrcValues=false;

    private void updateSrcValues()
    {
        if (lockSrcValues)
            return;
        // Without this, setting sdiModel to mix in cases 2 and 3 could fire updateTgtValues before
        // mixModel is set, read the old mix value and flip the list between Mix1 and Mix2.
        lockTgtValues=true;
        switch(getValue())
        {
            case 0: sdiModel.setValue(SDI_L);
                    break;
            case 1: sdiModel.setValue(SDI_R);
                    break;
            case 2: sdiModel.setValue(SDI_MIX);
                    mixModel.setValue(MIX_MIX1);
                    break;
            case 3: sdiModel.setValue(SDI_MIX);
                    mixModel.setValue(MIX_MIX2);
                    break;
            case 4: sdiModel.setValue(SDI_MUX);
                    break;
        }
        lockTgtValues=false;
    }

    private void updateTgtValues()
    {
        if (lockTgtValues)
            return;
        lockSrcValues=true;
        switch(sdiModel.getValue())
        {
            case SDI_L: setValue(0);
                    break;
            case SDI_R: setValue(1);
                    break;
            // Any mix value other than MIX_MIX1 shows as Mix2; sdi 2 with mix 1 gives list value
            // 3.
            case SDI_MIX:   if (mixModel.getValue().intValue()==MIX_MIX1)
                                setValue(2);
                            else setValue(3);
                            break;
            case SDI_MUX: setValue(4);
                          break;
            // An sdi value outside the four cases leaves the list value as it was.
            default: // do nothing
        }
        lockSrcValues=false;
    }

}
