/*
 * Describes a networked device with eight daisy chains, ghost support and three firmware units
 * (processor, FPGA, web interface). The units are created after the superclass constructor has run
 * and are added to the inherited unit list. getSnuUnits reads them back by type. After a firmware
 * update, postUpdateTargetOperations sends a reset command through sendCola. getConnectedDevices
 * refreshes daisy-chain identification and flattens the reported chains into one list.
 */
package com.j3d.comm.betty.browser;

import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.impl.EmptyMessage;
import com.j3d.generics.utils.logger.TextLogger;

import java.net.InetAddress;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SnuDeviceDescriptor extends BettyDeviceDescriptor {

    public static final String EXTRA_VERSION_PPC = "version.ppc";
    public static final String EXTRA_VERSION_FPGA = "version.fpga";
    public static final String EXTRA_VERSION_WEB = "version.web";
    /**
     * Returned by getNumberOfDaisyChains.
     */
    public static final int CONST_SNU_NUMBER_OF_DAISY_CHAINS = 8;

    //unit descriptors as a member elements

    private SnuUnitDescriptor processorUnit;
    /**
     * Same objects as the entries added to the inherited unit list in fillUnitList; kept as fields
     * so each unit can be reached directly.
     */
    private SnuUnitDescriptor fpgaUnit;
    private SnuUnitDescriptor webUnit;

    /**
     * Every constructor calls fillUnitList only after super(...), because the units are built with
     * the inherited logger and added to the inherited units collection.
     */
    public SnuDeviceDescriptor(TextLogger logger) {
        super(logger);
        fillUnitList();
    }

    public SnuDeviceDescriptor(TextLogger logger, InetAddress net, String name) {
        super(logger, net, name);
        fillUnitList();
    }

    public SnuDeviceDescriptor(TextLogger logger, BettyDeviceDescriptor bdd) {
        super(logger, bdd);
        fillUnitList();
    }
    
    @Override
    public int getDeviceKind() {
        return 16;
    }

    @Override
    public int getDeviceModel() {
        return 0;
    }

    @Override
    public String getDeviceModelString() {
        return "SNU 7800";
    }

    @Override
    public int getNumberOfDaisyChains() {
        return CONST_SNU_NUMBER_OF_DAISY_CHAINS;
    }

    @Override
    public boolean isSupportingGhosts() {
        return true;
    }

    @Override
    public int getControlChainPort(int chain) {
        // Returns 0 whatever chain index is passed.
        return 0;
    }

    /**
     * fills the subunit list
     */
    private void fillUnitList() {
        //put unit to unit list
        this.processorUnit = new SnuUnitDescriptor(logger, this, "Processor", EXTRA_VERSION_PPC, FirmwareTypeEnum.SNU7800_PROCESSOR);
        this.fpgaUnit = new SnuUnitDescriptor(logger, this, "FPGA", EXTRA_VERSION_FPGA, FirmwareTypeEnum.SNU7800_FPGA);
        this.webUnit = new SnuUnitDescriptor(logger, this, "Web interface", EXTRA_VERSION_WEB, FirmwareTypeEnum.SNU7800_WWW);
        // All three units go into the shared list; getSnuUnits later picks them out again by type.
        this.units.add(this.processorUnit);
        this.units.add(this.fpgaUnit);
        this.units.add(this.webUnit);
    }

    @Override
    public boolean postUpdateTargetOperations() {
        logger.addText("Resetting device " + this.toString());
        // The result of sendCola is returned unchanged, so a failed send marks the post-update
        // step as failed.
        return (sendCola("[!rst]"));
    }

    /**
     * get system units
     *
     * @return list of system unit
     */
    public List<SnuUnitDescriptor> getSnuUnits() {
        final List<SnuUnitDescriptor> results = new LinkedList<SnuUnitDescriptor>();
        // Iterates while holding the units lock, so it does not run at the same time as other code
        // that synchronizes on units; callers get a new list and can modify it freely.
        synchronized (this.units) {
            for (UnitDescriptor ud : this.units) {
                // Entries of any other UnitDescriptor type are skipped.
                if (ud instanceof SnuUnitDescriptor) {
                    results.add((SnuUnitDescriptor) ud);
                }
            }
        }
        return (results);
    }

    @Override
    public Collection<DeviceDescriptor> getConnectedDevices() {
        //update daisy chain info
        identifyDaisyDevices();
        final LinkedList<DeviceDescriptor> ll = new LinkedList<DeviceDescriptor>();
        // get result
        final LinkedList<DaisyDeviceChain> ddcs = new LinkedList<DaisyDeviceChain>();
        // If getDaisyDevices reports failure, the empty result is returned and anything already
        // placed in ddcs is ignored.
        if (getDaisyDevices(ddcs)) {
            // if ok -> fill in result accordingly
            for (DaisyDeviceChain ddc : ddcs) {
                // Each chain is added as a collection of DeviceDescriptor, so devices keep their
                // chain order and follow the order of the chains.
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
