/*
 * Describes a device of kind 32 with a fixed model string and three firmware units (processor,
 * FPGA and web interface), registered in that order in the inherited units list. It reports no
 * daisy chains, no ghost support and control port 0, and has no status message. After a target
 * update it sends a single reset command through sendCola and returns its result without waiting
 * for the device to restart.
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

public class TwmDeviceDescriptor extends BettyDeviceDescriptor {

  public static final String EXTRA_VERSION_PPC = "version.ppc";
  public static final String EXTRA_VERSION_FPGA = "version.fpga";
  public static final String EXTRA_VERSION_WEB = "version.web";

  /**
   * Zero chains; getControlChainPort likewise answers 0 for any chain.
   */
  public static final int CONST_TWM_NUMBER_OF_DAISY_CHAINS = 0;

  private TwmUnitDescriptor processorUnit;
  private TwmUnitDescriptor fpgaUnit;
  private TwmUnitDescriptor webUnit;

  /**
   * Each constructor fills the unit list only after the superclass constructor, which supplies the
   * units collection.
   */
  public TwmDeviceDescriptor(TextLogger logger) {
    super(logger);
    fillUnitList();
  }

  public TwmDeviceDescriptor(TextLogger logger, InetAddress net, String name) {
    super(logger, net, name);
    fillUnitList();
  }

  public TwmDeviceDescriptor(TextLogger logger, BettyDeviceDescriptor bdd) {
    super(logger, bdd);
    fillUnitList();
  }

  @Override
  public int getDeviceKind() {
    return 32;
  }

  @Override
  public int getDeviceModel() {
    return 0;
  }

  @Override
  public String getDeviceModelString() {
    return "3WM 7000";
  }

  @Override
  public int getNumberOfDaisyChains() {
    return CONST_TWM_NUMBER_OF_DAISY_CHAINS;
  }

  @Override
  public boolean isSupportingGhosts() {
    return false;
  }

  @Override
  public int getControlChainPort(int chain) {
    return 0;
  }

  @Override
  public Collection<DeviceDescriptor> getConnectedDevices() {
    // Same flattening as for Betty 2 devices; the list is empty when getDaisyDevices reports
    // failure.
    identifyDaisyDevices();
    LinkedList<DeviceDescriptor> ll = new LinkedList<DeviceDescriptor>();
    LinkedList<DaisyDeviceChain> ddcs = new LinkedList<DaisyDeviceChain>();
    if (getDaisyDevices(ddcs)) {
      for (DaisyDeviceChain ddc : ddcs) {
        ll.addAll(ddc);
      }
    }
    return ll;
  }

  @Override
  public boolean postUpdateTargetOperations() {
    // device reset
    logger.addText("Resetting device " + toString());
    return sendCola("[!rst]");
  }

  private void fillUnitList() {
    processorUnit = new TwmUnitDescriptor(logger, this, "Processor", EXTRA_VERSION_PPC, FirmwareTypeEnum.TWM7000_PROCESSOR);
    fpgaUnit = new TwmUnitDescriptor(logger, this, "FPGA", EXTRA_VERSION_FPGA, FirmwareTypeEnum.TWM7000_FPGA);
    webUnit = new TwmUnitDescriptor(logger, this, "Web interface", EXTRA_VERSION_WEB, FirmwareTypeEnum.TWM7000_WWW);

    units.add(processorUnit);
    units.add(fpgaUnit);
    units.add(webUnit);
  }

  /**
   * Builds the list under a lock on units; units that are not TwmUnitDescriptor are skipped.
   */
  public List<TwmUnitDescriptor> getTwmUnits() {
    List<TwmUnitDescriptor> results = new LinkedList<TwmUnitDescriptor>();
    synchronized (units) {
      for (UnitDescriptor ud : units) {
        if (ud instanceof TwmUnitDescriptor) {
          results.add((TwmUnitDescriptor) ud);
        }
      }
    }
    return results;
  }

  @Override
  public Message getMessage() {
    // A fresh EmptyMessage on each call, so callers never share one instance.
    return new EmptyMessage();
  }
}
