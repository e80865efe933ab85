/*
 * Describes a networked device with a single firmware unit, no daisy chains and no ghost support.
 * Each constructor adds that unit to the inherited unit list after the superclass has been set up.
 * After an update, a reset command is sent through sendCola. getConnectedDevices still runs
 * daisy-chain identification and flattens whatever chains getDaisyDevices reports.
 */
package com.j3d.comm.betty.browser;

import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.impl.EmptyMessage;
import com.j3d.generics.utils.logger.TextLogger;

import java.net.InetAddress;
import java.util.Collection;
import java.util.LinkedList;

public class SpgDeviceDescriptor extends BettyDeviceDescriptor {

    public static final String EXTRA_VERSION_PPC = "version.ppc";
    /**
     * Zero chains; returned by getNumberOfDaisyChains.
     */
    public static final int CONST_SPG_NUMBER_OF_DAISY_CHAINS = 0;

    //unit descriptors as a member elements

    private SpgUnitDescriptor fsUnit;

    /**
     * fillUnitList runs after super(...) because it uses the inherited logger and units
     * collection.
     */
    public SpgDeviceDescriptor(TextLogger logger) {
        super(logger);
        fillUnitList();
    }

    public SpgDeviceDescriptor(TextLogger logger, InetAddress net, String name) {
        super(logger, net, name);
        fillUnitList();
    }

    public SpgDeviceDescriptor(TextLogger logger, BettyDeviceDescriptor bdd) {
        super(logger, bdd);
        fillUnitList();
    }
    
    @Override
    public int getDeviceKind() {
        return 64;
    }

    @Override
    public int getDeviceModel() {
        return 0;
    }

    @Override
    public String getDeviceModelString() {
        return "SPG 7000";
    }

    @Override
    public int getNumberOfDaisyChains() {
        //spg has no daisy chains
        return CONST_SPG_NUMBER_OF_DAISY_CHAINS;
    }

    @Override
    public boolean isSupportingGhosts() {
        return false;
    }

    @Override
    public int getControlChainPort(int chain) {
        // Returns 0 for every chain index.
        return 0;
    }

    /**
     * fills the subunit list
     */
    private void fillUnitList() {
        //put unit to unit list
        this.fsUnit = new SpgUnitDescriptor(logger, this, "FS", EXTRA_VERSION_PPC, FirmwareTypeEnum.SPG7000_PROCESSOR);
        // This is the only unit this device adds to the shared list.
        this.units.add(this.fsUnit);
    }

    @Override
    public boolean postUpdateTargetOperations() {
        logger.addText("Resetting device " + this.toString());
        // Whether the post-update step succeeds depends only on whether the reset command is sent.
        return (sendCola("[!rst]"));
    }

    @Override
    public Collection<DeviceDescriptor> getConnectedDevices() {
        //update daisy chain info
        identifyDaisyDevices();
        final LinkedList<DeviceDescriptor> ll = new LinkedList<DeviceDescriptor>();
        // get result
        final LinkedList<DaisyDeviceChain> ddcs = new LinkedList<DaisyDeviceChain>();
        // Runs even though the device reports zero chains; on failure an empty list is returned.
        if (getDaisyDevices(ddcs)) {
            // if ok -> fill in result accordingly
            for (DaisyDeviceChain ddc : ddcs) {
                ll.addAll(ddc);
            }
        }
        return (ll);
    }

    @Override
    public Message getMessage() {
        // Returns a new empty message on every call.
        return new EmptyMessage();
    }

}
