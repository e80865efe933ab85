/*
 * Queues parameter command 3 for each selected device, once for the processor parameter address
 * (sub-address 1) and once for the input parameter address (sub-address 3), each under its own
 * flag. The two flags are saved as a list of option names under the "clearParams" key of the same
 * settings section that the LUT options use.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.generics.utils.MapUtils;

import java.util.List;
import java.util.Vector;

import zennotra.tb2basics.GlobalSettings;

import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;

/**
 * Handles parameter clearing.
 */
public class FactoryDefaultParamConfig extends AbstractFactoryDefaultConfig {

    /**
     * Option names stored in the settings list; loading matches on these exact strings.
     */
    private static final String CLEAR_PROC_TXT = "proc";
    private static final String CLEAR_INP_TXT = "inp";
    public boolean clearProcParams = true;
    public boolean clearInpParams = true;

    @Override
    public String toString() {
        // Gives chain and selection only; the two flags are not part of the text.
        return super.toString() + "ParameterConfig{" + "chain=" + chain + "selection=" + selection + '}';
    }

    /**
     * Stores values to global settings file.
     */
    @Override
    public void storeToGlobalSettings() {
        Vector<String> tmp = new Vector<String>();

        if (clearProcParams) {
            tmp.add(CLEAR_PROC_TXT);
        }
        if (clearInpParams) {
            tmp.add(CLEAR_INP_TXT);
        }

        // Uses the same section as the LUT options, but a separate key, so the two option sets are
        // stored independently.
        GlobalSettings.setValue("[rigcontrolSPCFactoryDefaults]",
                "clearParams",
                MapUtils.compressStringVector(tmp));
    }

    /**
     * Loads parameters from global settings file.
     */
    @Override
    public void loadFromGlobalSettings() {
        String tmp = MapUtils.failSafeLoadString(GlobalSettings.getSection("[rigcontrolSPCFactoryDefaults]"),
                "clearParams",
                null);

        if (tmp != null) {
            // Flags are only turned off here. A name missing from the stored list disables its
            // option, and a missing entry keeps the current values.
            List<String> values = MapUtils.extractStringVector(tmp);

            if (!values.contains(CLEAR_PROC_TXT)) {
                clearProcParams = false;
            }
            if (!values.contains(CLEAR_INP_TXT)) {
                clearInpParams = false;
            }
        }
    }

    @Override
    public void createWorkerSteps(TsxInfoCollection tsxInfo, final SpcLoadSwingWorker worker) {
        // Sub-address 1 takes the processor command and sub-address 3 the input command; with both
        // flags set, each device gets two commands.
        for (Integer i : selection) {
            if (clearProcParams) {
                CommandParameterHandler.addCommand(worker,
                        tsxInfo,
                        3,
                        new DaisyAddress(i, 1));
            }

            if (clearInpParams) {
                CommandParameterHandler.addCommand(worker,
                        tsxInfo,
                        3,
                        new DaisyAddress(i, 3));
            }
        }
    }
}
