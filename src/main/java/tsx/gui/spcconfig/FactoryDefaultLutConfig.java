/*
 * Resets the lookup tables (LUTs) of each selected processor to constant contents and puts the
 * matching processor parameters back to fixed values, with a separate on/off option for flatness,
 * tracking and each of the three lens axes. The five option flags are saved to and restored from
 * one settings entry as a list of option names. createWorkerSteps turns the enabled options into
 * upload steps on the worker for each selected device. Parameter values are changed in memory
 * while the steps are built. Their keys are collected so that a final step per device can upload
 * them and store them to flash.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.paramaccess.ParameterUploader;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.StringKey;
import com.j3d.rig.RigDefaults;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import zennotra.tb2basics.GlobalSettings;

import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;

/**
 * Handles LUT clearing.
 */
public class FactoryDefaultLutConfig extends AbstractFactoryDefaultConfig {

    /**
     * Option names written to the "clearLuts" settings entry; loadFromGlobalSettings looks for
     * these same strings, so renaming one makes older stored settings read it as disabled.
     */
    private static final String CLEAR_FLAT_TXT = "flatness";
    private static final String CLEAR_TRACK_TXT = "tracking";
    private static final String CLEAR_LENS_F_TXT = "lensFocus";
    private static final String CLEAR_LENS_I_TXT = "lensIris";
    private static final String CLEAR_LENS_Z_TXT = "lensZoom";
    /**
     * Each flag enables one group of clear steps and starts as true.
     */
    public boolean clearFlatness = true;
    public boolean clearTracking = true;
    public boolean clearLensFocus = true;
    public boolean clearLensIris = true;
    public boolean clearLensZoom = true;

    @Override
    public String toString() {
        // Also reports chain and selection from the base class.
        return super.toString() + "LutConfig{" + "chain=" + chain + "selection=" + selection + "clearFlatness=" + clearFlatness + "clearTracking=" + clearTracking + "clearLensFocus=" + clearLensFocus + "clearLensIris=" + clearLensIris + "clearLensZoom=" + clearLensZoom + '}';
    }

    /**
     * Stores values to global settings file.
     */
    @Override
    public void storeToGlobalSettings() {
        // Holds the name of each enabled option; a disabled option is simply left out of the list.
        Vector<String> tmp = new Vector<String>();

        if (clearFlatness) {
            tmp.add(CLEAR_FLAT_TXT);
        }
        if (clearTracking) {
            tmp.add(CLEAR_TRACK_TXT);
        }
        if (clearLensFocus) {
            tmp.add(CLEAR_LENS_F_TXT);
        }
        if (clearLensIris) {
            tmp.add(CLEAR_LENS_I_TXT);
        }
        if (clearLensZoom) {
            tmp.add(CLEAR_LENS_Z_TXT);
        }

        GlobalSettings.setValue("[rigcontrolSPCFactoryDefaults]",
                "clearLuts",
                MapUtils.compressStringVector(tmp));
    }

    /**
     * Loads parameters from global settings file.
     */
    @Override
    public void loadFromGlobalSettings() {
        // A missing entry yields null, and then the flags keep their current values.
        String tmp = MapUtils.failSafeLoadString(GlobalSettings.getSection("[rigcontrolSPCFactoryDefaults]"),
                "clearLuts",
                null);

        if (tmp != null) {
            // The flags are only ever turned off here, never on; an option missing from the stored
            // list is disabled. For example, a stored list of "flatness" and "tracking" leaves
            // those two true and turns all three lens flags false.
            List<String> values = MapUtils.extractStringVector(tmp);

            if (!values.contains(CLEAR_FLAT_TXT)) {
                clearFlatness = false;
            }
            if (!values.contains(CLEAR_TRACK_TXT)) {
                clearTracking = false;
            }
            if (!values.contains(CLEAR_LENS_F_TXT)) {
                clearLensFocus = false;
            }
            if (!values.contains(CLEAR_LENS_I_TXT)) {
                clearLensIris = false;
            }
            if (!values.contains(CLEAR_LENS_Z_TXT)) {
                clearLensZoom = false;
            }
        }
    }

    @Override
    public void createWorkerSteps(final TsxInfoCollection tsxInfo, final SpcLoadSwingWorker worker) {
        // Tracking tables AR, CR and CL are filled with the rig's own null values, while every
        // other table gets 0x8000; all are 256 entries long and are built once, then shared by
        // every device.
        RigDefaults rdef = tsxInfo.getRigDefaults();

        int[] lut8000 = createConstantLut(0x8000, 256);
        int[] lutAr = createConstantLut(rdef.arNull, 256);
        int[] lutCr = createConstantLut(rdef.crNull, 256);
        int[] lutCl = createConstantLut(rdef.clNull, 256);

        // Each selected chain index gets its own processor address, parameter set and key list, so
        // the final upload for a device sends only the keys changed for it.
        for (Integer i : selection) {
            boolean parametersChanged = false;
            final DaisyAddress addr = new DaisyAddress(i, 1);
            final Spc7000ProcParams proc = tsxInfo.getSpc7kChain().getProcParams(i);
            // Declared final because the "Applying Parameters" step below captures it and reads it
            // when the step runs.
            final List<AbstractKey> keys = new LinkedList<>();

            //flatness
            if (clearFlatness) {
                int pageFr = LutEnum.FLATNESS_HPF.getPage();
                int pageBr = LutEnum.FLATNESS_HPR.getPage();

                worker.add7000ChainUploadLutSteps(addr + " Flatness FR",
                        addr,
                        pageFr,
                        lut8000,
                        false);
                worker.add7000ChainUploadLutSteps(addr + " Flatness BR",
                        addr,
                        pageBr,
                        lut8000,
                        false);
            }

            //tracking
            if (clearTracking) {
                int pageAr = LutEnum.TRACKING_AR.getPage();
                int pageCr = LutEnum.TRACKING_CR.getPage();
                int pageCl = LutEnum.TRACKING_CL.getPage();
                int pageFr = LutEnum.TRACKING_HPF.getPage();
                int pageBr = LutEnum.TRACKING_HPR.getPage();

                // The three tracking axis tables are uploaded with their rig-specific constant,
                // and the two HP tables with 0x8000.
                worker.add7000ChainUploadLutSteps(addr + " Tracking AR",
                        addr,
                        pageAr,
                        lutAr,
                        false);
                worker.add7000ChainUploadLutSteps(addr + " Tracking CR",
                        addr,
                        pageCr,
                        lutCr,
                        false);
                worker.add7000ChainUploadLutSteps(addr + " Tracking CL",
                        addr,
                        pageCl,
                        lutCl,
                        false);
                worker.add7000ChainUploadLutSteps(addr + " Tracking HPF",
                        addr,
                        pageFr,
                        lut8000,
                        false);
                worker.add7000ChainUploadLutSteps(addr + " Tracking HPR",
                        addr,
                        pageBr,
                        lut8000,
                        false);

                // Every key in the tracking tweak group is zeroed in memory and recorded for the
                // later upload.
                for (AbstractKey key : Spc7000Config.TWEAK_TRACKING_GROUP) {
                    procSet(proc, keys, key, 0d);
                }
                parametersChanged = true;
            }

            //focus
            if (clearLensFocus) {
                // Axis index 0 selects focus here, 1 iris and 2 zoom; the same index picks both
                // the table pages and the parameter prefix.
                clearLensLut(worker,
                        addr,
                        0,
                        "Focus");
                clearLensCfg(proc,
                        keys,
                        0);
                parametersChanged = true;
            }

            //iris
            if (clearLensIris) {
                clearLensLut(worker,
                        addr,
                        1,
                        "Iris");
                clearLensCfg(proc,
                        keys,
                        1);
                parametersChanged = true;
            }

            //zoom
            if (clearLensZoom) {
                clearLensLut(worker,
                        addr,
                        2,
                        "Zoom");
                clearLensCfg(proc,
                        keys,
                        2);
                parametersChanged = true;
            }

            // Added only when a tracking or lens option changed parameters. It goes after all LUT
            // steps of the same device.
            if (parametersChanged) {
                worker.add(new AbstractSpcLoadStep("Applying Parameters") {
                    @Override
                    public void perform() throws Exception {
                        // The uploader sends each recorded key by name, in the order the keys were
                        // set, and then calls storeToFlash.
                        ParameterUploader procup = new ParameterUploader(tsxInfo.getPacketManager(),
                                proc);

                        for (AbstractKey key : keys) {
                            procup.upload(key.name());
                        }

                        procup.storeToFlash();
                    }
                });
            }
        }
    }

    /**
     * Returns a new array of the given size with every entry set to value; a size of 0 gives an
     * empty array and a negative size throws NegativeArraySizeException.
     */
    private static int[] createConstantLut(int value, int size) {
        int[] lut = new int[size];

        for (int i = 0; i < size; i++) {
            lut[i] = value;
        }

        return lut;
    }

    /**
     * Changes the value only in the local parameter set; the key is appended to list so that the
     * later upload step sends it to the device.
     */
    private static void procSet(Spc7000ProcParams proc, List<AbstractKey> list, AbstractKey key, double value) {
        proc.setValue(key, value);
        list.add(key);
    }

    /**
     * Queues forward and backward table uploads for one lens axis, both filled with 0x8000, on the
     * pages LutEnum maps to that axis.
     */
    private static void clearLensLut(SpcLoadSwingWorker worker, DaisyAddress addr, final int axis, final String name) {
        int[] lut8000 = createConstantLut(0x8000, 256);

        final int pageFw = LutEnum.getBidiPageFw(axis);
        final int pageBw = LutEnum.getBidiPageBw(axis);

        worker.add7000ChainUploadLutSteps(addr + " Lens Matching " + name + " FW",
                addr,
                pageFw,
                lut8000,
                false);
        worker.add7000ChainUploadLutSteps(addr + " Lens Matching " + name + " BW",
                addr,
                pageBw,
                lut8000,
                false);
    }

    /**
     * The axis indexes LENS_GROUPS to get the key prefix; the callers shown pass only 0, 1 and 2.
     */
    private static void clearLensCfg(Spc7000ProcParams proc, List<AbstractKey> list, final int axis) {
        StringKey prefix = Spc7000Config.LENS_GROUPS[axis];

        // The left and right endpoints are set to the full span from 0.0 to 65535.0, and backlash
        // is set to 0.0. All five keys are recorded for upload.
        procSet(proc, list, prefix.concat(Spc7000Config.LENSMATCH_ENDPMINL), 0.0);
        procSet(proc, list, prefix.concat(Spc7000Config.LENSMATCH_ENDPMAXL), 65535.0);
        procSet(proc, list, prefix.concat(Spc7000Config.LENSMATCH_ENDPMINR), 0.0);
        procSet(proc, list, prefix.concat(Spc7000Config.LENSMATCH_ENDPMAXR), 65535.0);
        procSet(proc, list, prefix.concat(Spc7000Config.LENSMATCH_BACKLASH), 0.0);
    }
}
