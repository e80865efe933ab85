/*
 * Sends parameter command 3 to the MRCU and to each of the four MDR addresses, then command 19 to
 * the same four MDR addresses, when its single option is enabled. Nothing is kept in the settings,
 * so the option starts disabled on every new instance.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.daisy.level1.DaisyAddress;

import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;

/**
 * Handles parameter clearing.
 */
public class FactoryDefaultMrcuConfig extends AbstractFactoryDefaultConfig {

    /**
     * Left false by default, so a clear is queued only after the caller sets this flag.
     */
    public boolean clearMrcu = false;

    /**
     * Nothing is persisted for this option, so it is not remembered between runs.
     */
    @Override
    public void storeToGlobalSettings() {
    }

    @Override
    public void loadFromGlobalSettings() {
    }

    @Override
    public void createWorkerSteps(TsxInfoCollection tsxInfo, SpcLoadSwingWorker worker) {
        // Nine commands are queued in total: five with command 3 and four with command 19. The MDR
        // indices run from 0 to 3.
        if (clearMrcu) {
            CommandParameterHandler.addCommand(worker,
                    tsxInfo,
                    3,
                    DaisyAddress.mrcuAddress());

            CommandParameterHandler.addCommand(worker,
                    tsxInfo,
                    3,
                    DaisyAddress.mdrAddress(0));
            CommandParameterHandler.addCommand(worker,
                    tsxInfo,
                    3,
                    DaisyAddress.mdrAddress(1));
            CommandParameterHandler.addCommand(worker,
                    tsxInfo,
                    3,
                    DaisyAddress.mdrAddress(2));
            CommandParameterHandler.addCommand(worker,
                    tsxInfo,
                    3,
                    DaisyAddress.mdrAddress(3));

            // Command 19 is sent only to the MDR addresses, not to the MRCU address.
            CommandParameterHandler.addCommand(worker,
                    tsxInfo,
                    19,
                    DaisyAddress.mdrAddress(0));
            CommandParameterHandler.addCommand(worker,
                    tsxInfo,
                    19,
                    DaisyAddress.mdrAddress(1));
            CommandParameterHandler.addCommand(worker,
                    tsxInfo,
                    19,
                    DaisyAddress.mdrAddress(2));
            CommandParameterHandler.addCommand(worker,
                    tsxInfo,
                    19,
                    DaisyAddress.mdrAddress(3));
        }
    }
}
