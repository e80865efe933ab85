package tsx.gui.spcconfig;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JProgressBar;

import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;

/**
 * <p>
 * Collects the different factory defaults for TypeLuts/PosController Configs
 * and ADU Configs.</p>
 *
 */
public class FactoryDefaultConfigHandler {

    /**
     * Lut and param configs share this chain and selection lists, so clearing or filling them here
     * is seen by both.
     */
    public FactoryDefaultLutConfig     lutConfig;
    public FactoryDefaultParamConfig   paramConfig;
    public FactoryDefaultMrcuConfig    mrcuConfig;
    public final List<Integer>         chain = new LinkedList<>();
    public final List<Integer>         selection = new LinkedList<>();

    /**
     * <p>
     * Creates an instance of {@link FactoryDefaultConfigHandler}.</p>
     *
     * @param lutConf
     * @param paramConf
     * @param mrcuConf may be null
     */
    public FactoryDefaultConfigHandler(FactoryDefaultLutConfig lutConf, FactoryDefaultParamConfig paramConf, FactoryDefaultMrcuConfig mrcuConf) {
        // lutConf and paramConf must not be null; only mrcuConf may be.
        lutConfig = lutConf;
        lutConfig.setChain(chain);
        lutConfig.setSelection(selection);
        paramConfig = paramConf;
        paramConfig.setChain(chain);
        paramConfig.setSelection(selection);
        mrcuConfig = mrcuConf;
    }

    public void updateChain(TsxInfoCollection tsxInfo) {
        chain.clear();
        // Cleared and refilled in place rather than replaced, so the configs keep the same list
        // instance.
        chain.addAll(AbstractFactoryDefaultConfig.updateChain(tsxInfo));
    }

    public void addSelection(int i) {
        selection.add(i);
    }

    public void clearSelection() {
        selection.clear();
    }

    /**
     * <p>
     * Performs the factory default load/program for the concrete
     * implementation of a {@link AbstractFactoryDefaultConfig} instance.</p>
     *
     * @param tsxInfo
     * @param pbar The progress monitor progress bar, may be null
     */
    public void perform(TsxInfoCollection tsxInfo, JProgressBar pbar) {

        SpcLoadSwingWorker worker;
        if (pbar == null) {
            worker = tsxInfo.createSpcLoadSwingWorker();
        } else {
            worker = tsxInfo.createSpcLoadSwingWorker(pbar);
        }

        lutConfig.createWorkerSteps(tsxInfo, worker);
        paramConfig.createWorkerSteps(tsxInfo, worker);
        if (mrcuConfig != null) {
            mrcuConfig.createWorkerSteps(tsxInfo, worker);
        }

        // Registered as a config download only when at least one step was added; it is executed
        // either way.
        if (worker.getSteps() > 0) {
            tsxInfo.addConfigDownload(worker);
        }

        worker.execute();
    }
}
