/*
 * Describes one networked device of the Betty 2 family. Construction registers five firmware units
 * in the inherited units list and bundles three status objects into a combined message, whose
 * parts are also registered as decoders. Device model and geocorrection state are derived from
 * text extras read through getBettyExtra. Updates go over the CoLa command channel: the chain is
 * locked before and unlocked after updates via the device, and after a target update the device is
 * reset and polled by uptime until it has restarted. Two optional peer descriptors link devices as
 * geocorrection source and target.
 */
package com.j3d.comm.betty.browser;

import com.j3d.comm.betty.extra.LicenseStatus;
import com.j3d.comm.betty.extra.RigControlStatus;
import com.j3d.comm.betty.extra.SelfLicenseStatus;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.cola.CoLaInstruction;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.defs.GeoCorrectMode;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.impl.CombiMessage;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Device descriptor for devices of type TeeBeeTwo (Betty 2, series >=2000)
 */
public class TeeBeeTwoDeviceDescriptor extends BettyDeviceDescriptor {

  /**
   * Extra key for reading the PowerPC Version
   */
  public static final String EXTRA_VERSION_PPC = "version.ppc";
  /**
   * Extra key for reading the FPGA version
   */
  public static final String EXTRA_VERSION_FPGA = "version.fpga";
  /**
   * Extra key for reading the FPGA geocorrect version
   */
  public static final String EXTRA_VERSION_GEO = "version.geo";
  /**
   * Extra key for reading the Web version
   */
  public static final String EXTRA_VERSION_WEB = "version.web";
  /**
   * Extra key for reading the operating panel version, used by opUnit.
   */
  public static final String EXTRA_VERSION_OP = "version.op";
  public static final String EXTRA_LICENSE = "license";
  public static final String EXTRA_SELFLIC = "selflic";
  public static final String EXTRA_RCCSTATUS = "rccstatus";
  
  /**
   * A single daisy chain, returned by getNumberOfDaisyChains; getControlChainPort ignores its
   * chain argument, so every chain maps to port 2245.
   */
  public static final int CONST_SIP_NUMBER_OF_DAISY_CHAINS = 1;
  private TeeBeeTwoUnitDescriptor ppcUnit;
  private TeeBeeTwoUnitDescriptor fpgaUnit;
  private TeeBeeTwoUnitDescriptor webUnit;
  private TeeBeeTwoUnitDescriptor opUnit;
  private TeeBeeTwoUnitDescriptor fpgaGeoUnit;
  /**
   * Each status object lives as long as the descriptor. fillMessage puts the same instances into
   * message and the decoder list, and the getters hand out those instances, so decoded values
   * become visible through them.
   */
  private RigControlStatus rccStatus = new RigControlStatus();
  private LicenseStatus licStatus = new LicenseStatus();
  private SelfLicenseStatus slicStatus = new SelfLicenseStatus();
  private CombiMessage message = new CombiMessage();

  /**
   * Each constructor runs fillUnitList and fillMessage after the superclass constructor, because
   * both write into collections the superclass provides; the units receive this descriptor while
   * it is still being built.
   */
  public TeeBeeTwoDeviceDescriptor(TextLogger logger) {
    super(logger);
    fillUnitList();
    fillMessage();
  }

  public TeeBeeTwoDeviceDescriptor(TextLogger logger, InetAddress net, String name) {
    super(logger, net, name);
    fillUnitList();
    fillMessage();
  }

  public TeeBeeTwoDeviceDescriptor(TextLogger logger, BettyDeviceDescriptor bdd) {
    super(logger, bdd);
    fillUnitList();
    fillMessage();
  }

  /**
   * The order of the add calls fixes the order of the units list, and so the order
   * getTeeBeeTwoUnits returns: processor, analyzer FPGA, geocorrect FPGA, web, panel.
   */
  private void fillUnitList() {
    ppcUnit = new TeeBeeTwoUnitDescriptor(logger, this, "Processor", EXTRA_VERSION_PPC, FirmwareTypeEnum.SIP_2x00_PPC);
    fpgaUnit = new TeeBeeTwoUnitDescriptor(logger, this, "Analyzer FPGA", EXTRA_VERSION_FPGA, FirmwareTypeEnum.SIP_2x00_FPGA);
    fpgaGeoUnit = new TeeBeeTwoUnitDescriptor(logger, this, "Geocorrect FPGA", EXTRA_VERSION_GEO, FirmwareTypeEnum.SIP_2x00_FPGA_GEO);
    webUnit = new TeeBeeTwoUnitDescriptor(logger, this, "Web interface", EXTRA_VERSION_WEB, FirmwareTypeEnum.SIP_2x00_Web);
    opUnit = new TeeBeeTwoUnitDescriptor(logger, this, "Operating panel", EXTRA_VERSION_OP, FirmwareTypeEnum.SIP_2x00_OP);

    units.add(ppcUnit);
    units.add(fpgaUnit);
    units.add(fpgaGeoUnit);
    units.add(webUnit);
    units.add(opUnit);
  }

  private void fillMessage() {
    message.add(slicStatus);
    message.add(licStatus);
    message.add(rccStatus);

    addDecoder(slicStatus);
    addDecoder(licStatus);
    addDecoder(rccStatus);
  }

  /**
   * Copies under a lock on units, so callers get a list they can iterate while other threads
   * change units; units of other types are skipped, and an empty list results if none match.
   */
  public List<TeeBeeTwoUnitDescriptor> getTeeBeeTwoUnits() {
    List<TeeBeeTwoUnitDescriptor> results = new LinkedList<TeeBeeTwoUnitDescriptor>();
    synchronized (units) {
      for (UnitDescriptor ud : units) {
        if (ud instanceof TeeBeeTwoUnitDescriptor) {
          results.add((TeeBeeTwoUnitDescriptor) ud);
        }
      }
    }
    return results;
  }

  /**
   * @return Collection of DeviceDescriptors identified at this device
   */
  @Override
  public Collection<DeviceDescriptor> getConnectedDevices() {
    // Identification runs first so getDaisyDevices sees the current chain state; if it reports
    // failure the result is an empty list, otherwise all chains are flattened into one list.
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
  public int getDeviceKind() {
    return 4;
  }


  /**
   * @return the devicemodel for this entry. Illegal models may be returned,
   * -1 means model not readable
   */
  @Override
  public int getDeviceModel() {
    // A missing "deviceinfo" extra gives -1 without parsing; a present one goes through
    // parseDeviceModel, which may also answer -1 for an unknown name.
    String extra = getBettyExtra("deviceinfo");
    if (extra != null) {
      return parseDeviceModel(extra);
    } else {
      return -1;
    }
  }

  @Override
  public String getDeviceModelString() {
    String extra = getBettyExtra("deviceinfo");
    if (extra != null) {
      return extra;
    } else {
      return "ILLEGAL";
    }
  }

  @Override
  public int getNumberOfDaisyChains() {
    return CONST_SIP_NUMBER_OF_DAISY_CHAINS;
  }

  @Override
  public boolean isSupportingGhosts() {
    return true;
  }

  @Override
  public int getControlChainPort(int chain) {
    return 2245;
  }

  /**
   * Checks run in order and the first substring match wins, so more specific names go before a
   * shorter one they contain: "SIP2900_B0" and "SIP2900_B1" are tested before "SIP2900".
   */
  private static int parseDeviceModel(String devicetype) {
    // "Overlay" is matched case-sensitively, all other names on an upper-cased copy, so
    // "sip2101_x" becomes "SIP2101_X", misses SIP2000 and SIP2100 and returns 5. Several names
    // share a number: Overlay, SIP29B0 and a plain SIP2900 all give 50.
    if (devicetype == null) {
      return -1;
    }
    if (devicetype.contains("Overlay")) {
      return 50;
    }
    if (devicetype.toUpperCase().contains("SIP2000")) {
      return 0;
    }
    if (devicetype.toUpperCase().contains("SIP2100")) {
      return 4;
    }
    if (devicetype.toUpperCase().contains("SIP2101")) {
      return 5;
    }
    if (devicetype.toUpperCase().contains("SIP2110")) {
      return 7;
    }
    if (devicetype.toUpperCase().contains("SIP2150")) {
      return 10;
    }
    if (devicetype.toUpperCase().contains("SIP2200")) {
      return 14;
    }
    if (devicetype.toUpperCase().contains("SIP2300")) {
      return 20;
    }
    if (devicetype.toUpperCase().contains("SIP29B0")) {
      return 50;
    }
    if (devicetype.toUpperCase().contains("SIP29B1")) {
      return 51;
    }
    if (devicetype.toUpperCase().contains("SIP2900_B0")) {
      return 60;
    }
    if (devicetype.toUpperCase().contains("SIP2900_B1")) {
      return 61;
    }
    if (devicetype.toUpperCase().contains("SIP2900")) {
      return 50;
    }
    if (devicetype.toUpperCase().contains("SIP2902_B0")) {
      return 62;
    }
    if (devicetype.toUpperCase().contains("SIP2902_B1")) {
      return 63;
    }

    return -1;
  }

  /**
   * 
   * @return Rigcontrol Status Object
   */
  public RigControlStatus getRccStatus() {
    return rccStatus;
  }

  /**
   * 
   * @return Licence Status Object
   */
  public LicenseStatus getLicStatus() {
    return licStatus;
  }

  /**
   * 
   * @return SelfLicenceStatus Object
   */
  public SelfLicenseStatus getSlicStatus() {
    return slicStatus;
  }

  @Override
  public Message getMessage() {
    return message;
  }

  /**
   * Both chain overrides return the result of sendCola; the reboot path below sends the same
   * locking command again once the device answers.
   */
  @Override
  public boolean preUpdateViaOperations() {
    logger.addText("Locking 3flex chain " + toString());
    return sendCola("[%csl1]");
  }

  @Override
  public boolean postUpdateViaOperations() {
    logger.addText("Unlocking 3flex chain " + toString());
    return sendCola("[%csl0]");
  }

  @Override
  public boolean postUpdateTargetOperations() {
    logger.addText("Resetting device " + toString());
    // Sends both given commands in turn, then waits for the restart in
    // resetDeviceAndWaitForReboot.
    return resetDeviceAndWaitForReboot("[!clr]", "[!rpp]");
  }

  /**
   * Declared synchronized because wait requires holding this object's monitor; wait(ms) is the
   * pause between polls. Restart is detected by uptime going down: with 3600 before the commands,
   * a later reading of 12 counts as rebooted, while 3605 or a failed read keeps polling. Polling
   * stops after 40 seconds counted from when the commands were sent, giving false.
   */
  private synchronized boolean resetDeviceAndWaitForReboot(String... commands) {
    // wait for the unit to recover

    CoLaConnection cola = new CoLaConnection(getIPString());
    if (!cola.connect()) {
      return false;
    }
    try {
      logger.addText("reading uptime");
      // A negative value means uptime could not be read, so no restart could be detected; the
      // method gives up before sending any reset command.
      int uptstart = readUptime(cola);
      int uptnow = -1;
      if (uptstart < 0) {
        // uptime structure not supported
        logger.addText("reading uptime failed");
        return false;
      }

      logger.addText("uptime before reboot: " + uptstart);
      logger.addText("sending reboot commands");
      // Each answer is read before the next command is sent, keeping requests and replies paired
      // on the connection.
      for (String cmd : commands) {
        cola.sendOrder(cmd);
        cola.readAnswer();
      }
      // Each loop pass then opens a fresh connection instead of reusing this one across the
      // restart.
      cola.disconnect();
      long sysstart = System.currentTimeMillis();
      long sysnow = sysstart;
      logger.addText("waiting for reboot to finish");

      String dotdotdot[] = {"", ".", "..", "..."};
      int iteration = 0;
      do {
        // The result of connect is ignored; isConnected decides between reading uptime and the
        // longer 2-second pause.
        cola.connect();
        if (cola.isConnected()) {
          uptnow = readUptime(cola);
          // Requiring uptnow above zero also rejects the -1 returned by a failed read.
          if (uptnow > 0 && uptnow < uptstart) {
            // reboot successful
            // waiting a few additional seconds makes sure all processing
            // running before the reboot is finished
            for (int i = 20; i > 0; i--) {
              // iteration is not advanced inside this countdown, so all 20 lines carry the same
              // dot suffix.
              logger.addText("waiting " + i + " seconds to proceed" + dotdotdot[iteration]);
              wait(1000);
            }
            // lock the chain again
            cola.sendOrder("[%csl1]");
            cola.readAnswer();
            logger.addText("Reboot successful");
            logger.addText("Update Finished (100%)");
            return true;
          }
          logger.addText("Waiting for reboot " + dotdotdot[iteration]);
          wait(500);
        } else {
          logger.addText("Not connected. Waiting " + dotdotdot[iteration]);
          wait(2000);
        }
        cola.disconnect();
        sysnow = System.currentTimeMillis();
        // Cycles 0, 1, 2, 3, 0 to index dotdotdot.
        iteration = ++iteration % 4;
      } while (sysnow - sysstart < 40 * 1000);
      logger.addText("Timeout! Reboot failed.");
      return false;
    } catch (InterruptedException ex) {
      logger.addText("Interrupted: " + ex.getMessage());
      return false;
    } catch (IOException ex) {
      logger.addText("IOException: " + ex.getMessage());
      return false;
    } finally {
      // Runs on every exit path, including the early returns and the timeout, so the last opened
      // connection is closed too.
      cola.disconnect();
    }
  }

  /**
   * Sends the uptime query and answers -1 when the reply mnemonic differs, the connection fails,
   * or the parameter is not a number; Integer.decode also accepts hexadecimal such as "0x1F",
   * giving 31.
   */
  private int readUptime(CoLaConnection cola) {
    try {
      cola.sendOrder("[?upt]");
      CoLaInstruction answer = cola.readAnswer();
      if (!"?upt".equalsIgnoreCase(answer.mnemo)) {
        // not supported on this hardware
        return -1;
      }
      return Integer.decode(answer.param).intValue();
    } catch (IOException ex) {
      return -1;
    } catch (NumberFormatException ex) {
      return -1;
    }
  }

  public TeeBeeTwoUnitDescriptor getFpgaUnit() {
    return fpgaUnit;
  }

  public TeeBeeTwoUnitDescriptor getFpgaGeoUnit() {
    return fpgaGeoUnit;
  }

  public TeeBeeTwoUnitDescriptor getOpUnit() {
    return opUnit;
  }

  public TeeBeeTwoUnitDescriptor getPpcUnit() {
    return ppcUnit;
  }

  public TeeBeeTwoUnitDescriptor getWebUnit() {
    return webUnit;
  }
  /**
   * Peer links set from outside; within this class only getGeoMode reads them, where a non-null
   * target changes the reported mode.
   */
  private TeeBeeTwoDeviceDescriptor sdiSourceDescriptor;
  private TeeBeeTwoDeviceDescriptor sdiTargetDescriptor;

  public TeeBeeTwoDeviceDescriptor getSdiSourceDescriptor() {
    return sdiSourceDescriptor;
  }

  public void setSdiSourceDescriptor(TeeBeeTwoDeviceDescriptor sdiSourceDescriptor) {
    this.sdiSourceDescriptor = sdiSourceDescriptor;
  }



  public TeeBeeTwoDeviceDescriptor getSdiTargetDescriptor() {
    return sdiTargetDescriptor;
  }

  public void setSdiTargetDescriptor(TeeBeeTwoDeviceDescriptor sdiTargetDescriptor) {
    this.sdiTargetDescriptor = sdiTargetDescriptor;
  }

  /**
   * Default and Analysis become AnalysisVirtual when a target descriptor is set; every other mode
   * is returned as parsed from the "geoinfo" extra.
   */
  public GeoCorrectMode getGeoMode() {
    GeoCorrectMode mode = GeoCorrectMode.getModeFromExtraString(getBettyExtra("geoinfo"));
    switch (mode) {
      case Default:
      case Analysis:
        if (sdiTargetDescriptor != null) {
          mode = GeoCorrectMode.AnalysisVirtual;
        }
        break;
      default:
        break;
    }
    return mode;
  }

  /**
   * Flags and the source IP are parsed from the same "geoinfo" extra as the mode.
   */
  public String getGeoFlags() {
    return GeoCorrectMode.getFlagsFromExtraString(getBettyExtra("geoinfo"));
  }

  public String extractSdiSourceIp() {
    return GeoCorrectMode.getIpFromExtraString(getBettyExtra("geoinfo"));
  }
}
