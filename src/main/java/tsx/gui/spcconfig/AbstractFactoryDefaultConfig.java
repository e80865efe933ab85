package tsx.gui.spcconfig;

import java.util.LinkedList;
import java.util.List;

import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.paramaccess.RigCtlDeviceChain;

public abstract class AbstractFactoryDefaultConfig {

    public List<Integer> chain = new LinkedList<>();
    public List<Integer> selection = new LinkedList<>();

    /**
     * <p>
     * Creates the jobs into the given {@link SpcLoadSwingWorker}
     *
     * @param tsxInfo
     * @param worker
     */
    public abstract void createWorkerSteps(TsxInfoCollection tsxInfo, SpcLoadSwingWorker worker);

    @Override
    public String toString() {
        return "FactoryDefault";
    }

    public void setChain(List<Integer> chain) {
        this.chain = chain;
    }

    public void setSelection(List<Integer> selection) {
        this.selection = selection;
    }

    /**
     * <p>
     * saves the state of current configuration into global preferences.</p>
     */
    public abstract void storeToGlobalSettings();

    /**
     * <p>
     * loads the state of previously saved configuration into current masks from
     * global preferences.</p>
     */
    public abstract void loadFromGlobalSettings();

    /**
     * Returns the global addresses 2 to 13 that have proc parameters, in ascending order; an empty
     * list if there are none.
     */
    public static List<Integer> updateChain(TsxInfoCollection tsxInfo) {
        List<Integer> tmp = new LinkedList<>();
        RigCtlDeviceChain devices = tsxInfo.getSpc7kChain();
        for (int i = 2; i < 14; i++) {
            if (devices.getProcParams(i) != null) { // real SE device
                tmp.add(i);
            }
        }
        return tmp;
    }

}
