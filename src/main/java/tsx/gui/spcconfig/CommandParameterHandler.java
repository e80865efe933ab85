/*
 * Turns numeric device commands into steps queued on an `SpcLoadSwingWorker`. When the worker runs
 * a step, it looks up the field maps of the chain's devices, either all of them or the one
 * matching an address, and sends the command through a `ParameterUploader` for each map. After any
 * command other than 2, it stores to flash. `addCommand` accepts only certain command numbers; for
 * any other number it prints a message to stderr and queues nothing.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.ParameterUploader;

import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.paramaccess.RigCtlDeviceChain;

public abstract class CommandParameterHandler {

    /**
     * Builds the step label in upper case, e.g. command 3 with local part 1 gives "RESET
     * PARAMETERS -> CONFIGURATION (PROC)", and command 7 gives "UNSUPPORTED COMMAND (7)".
     */
    private static String getMessageForCommand(int cmd, DaisyAddress addr) {
        String msg = "";
        switch (cmd) {
            case 1: // load parameters
                msg = "load parameters";
                break;
            case 2: // store parameters
                msg = "store parameters";
                break;
            case 3: // reset parameters
                msg = "reset parameters".toUpperCase();
                if (addr != null) {
                    // Only local parts 1 and 3 add a suffix; any other local part leaves just
                    // "RESET PARAMETERS".
                    switch (addr.getLocalPart()) {
                        case 1: // proc component
                            msg = msg.concat(" -> Configuration (Proc)");
                            break;
                        case 3: // inp component
                            msg = msg.concat(" -> Hand Controls(Inp)");
                            break;
                    }
                }
                break;
            case 19: // reset limit switches
                msg = "reset limit switches";
                break;
            default:
                msg = "unsupported command (".concat(String.valueOf(cmd)).concat(")");
        }
        return msg.toUpperCase();
    }

    /**
     * Building the step only creates its label; the chain is read when the worker calls `perform`,
     * so the devices in the chain at that moment are the ones used.
     */
    private static AbstractSpcLoadStep createPerformCommandStep(final TsxInfoCollection tsxInfo, final int command, final int parameter, final DaisyAddress addr) {
        return new AbstractSpcLoadStep("Performing Command " + getMessageForCommand(command, addr) + " for " + addr) {
            @Override
            public void perform() throws Exception {

                RigCtlDeviceChain deviceChain = tsxInfo.getSpc7kChain();
                int kind = -1;
                int model = -1;
                // Takes the first device whose global address part matches; if none matches,
                // `kind` stays -1 and the switch does nothing.
                for (DaisyDeviceDescriptor tmp : deviceChain.getDevices()) {
                    if (tmp.getGlobalDaisyAddressPart() == addr.getGlobalPart()) {
                        kind = tmp.getDeviceKind();
                        model = tmp.getDeviceModel();
                        break;
                    }
                }
                switch (kind) {
                    case 1:
                        // The demux page is addressed only by global 1, local 1.
                        if (addr.getLocalPart() == 1 && addr.getGlobalPart() == 1) {
                            CommandParameterHandler.performCommand(tsxInfo, deviceChain.getDemuxParams(), command, parameter);
                        }
                        // local parts 2..5 address the motor parameter pages 0..3
                        if (addr.getGlobalPart() == 1 && (addr.getLocalPart() == 2
                                || addr.getLocalPart() == 3 || addr.getLocalPart() == 4 || addr.getLocalPart() == 5)) {
                            // Example: local part 4 gives `mdrIndex` 2.
                            int mdrIndex = addr.getLocalPart() - 2;
                            CommandParameterHandler.performCommand(tsxInfo, deviceChain.getMdrMotorParams(mdrIndex), command, parameter);
                        }
                        break;

                    case 2:
                        // Local part 3 sends the command to the inp page of the addressed device,
                        // except for model 3; local part 1 reaches the proc page only at global
                        // address 2.
                        if (addr.getLocalPart() == 3 && model != 3) {
                            CommandParameterHandler.performCommand(tsxInfo, deviceChain.getInpParams(addr.getGlobalPart()), command, parameter);
                        }
                        if (addr.getLocalPart() == 1 && addr.getGlobalPart() == 2) {
                            CommandParameterHandler.performCommand(tsxInfo, deviceChain.getProcParams(addr.getGlobalPart()), command, parameter);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sends the command to every device in the chain in turn, choosing the pages by device kind.
     */
    private static AbstractSpcLoadStep createPerformCommandStep(final TsxInfoCollection tsxInfo, final int command, final int parameter) {
        return new AbstractSpcLoadStep("Performing Command " + getMessageForCommand(command, null)) {
            @Override
            public void perform() throws Exception {
                RigCtlDeviceChain deviceChain = tsxInfo.getSpc7kChain();
                for (DaisyDeviceDescriptor device : deviceChain.getDevices()) {
                    int globalAddr = device.getGlobalDaisyAddressPart();
                    switch (device.getDeviceKind()) {
                        case 1:
                            CommandParameterHandler.performCommand(tsxInfo, deviceChain.getDemuxParams(), command, parameter);
                            break;
                        case 2:
                            // inp parameters are skipped for device model 3
                            if (device.getDeviceModel() != 3) {
                                CommandParameterHandler.performCommand(tsxInfo, deviceChain.getInpParams(globalAddr), command, parameter);
                            }
                            if (globalAddr == 2) {
                                // Only the device at global address 2 also gets the proc page
                                // command.
                                CommandParameterHandler.performCommand(tsxInfo, deviceChain.getProcParams(), command, parameter);
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * Only commands 1 to 3 can target every device, and each is sent with parameter 0.
     */
    public static void addCommand(SpcLoadSwingWorker worker, TsxInfoCollection tsxInfo, int command) {
        switch (command) {
            case 1:
            case 2:
            case 3:
                worker.add(createPerformCommandStep(tsxInfo, command, 0));
                break;
            default:
                System.err.println("performCommmand - unsupported command: " + command);
        }
    }

    public static void addCommand(SpcLoadSwingWorker worker, TsxInfoCollection tsxInfo, int command, DaisyAddress addr) {
        addCommand(worker, tsxInfo, command, 0, addr);
    }

    /**
     * Commands 0 to 3 and 19 are accepted; `parameter` has an effect only for command 0, because
     * `performCommand` ignores it for the others.
     */
    public static void addCommand(SpcLoadSwingWorker worker, TsxInfoCollection tsxInfo, int command, int parameter, DaisyAddress addr) {
        switch (command) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 19:
                worker.add(createPerformCommandStep(tsxInfo, command, parameter, addr));
                break;
            default:
                System.err.println("performCommmand - unsupported command: " + command);
        }
    }

    /**
     * A null map is skipped without error, so a missing page does not stop a step; exceptions from
     * the uploader reach the worker through `perform`.
     */
    private static void performCommand(TsxInfoCollection tsxInfo, DaisyFieldMap fieldMap, int command, int parameter) throws Exception {
        if (null == fieldMap) {
            return;
        }
        // A new uploader is made for each map, so no command state carries over from one page to
        // the next.
        ParameterUploader load = new ParameterUploader(tsxInfo.getPacketManager(), fieldMap);
        // only command 0 takes a command parameter
        if (command == 0) {
            load.setCommandParameter(parameter);
        }
        load.performCommand(command);
        if (command != 2) {
            // store to flash unless the command was the store command itself
            load.storeToFlash();
        }
    }

}
