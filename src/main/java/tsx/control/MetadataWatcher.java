package tsx.control;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2FiizacPacket;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2SPCMetadataPacket;

import java.util.Observable;
import java.util.Observer;

import zennotra.tb2basics.StateUpdate;

import tsx.calibration.TsxData;

/**
 * Collect all interesting values from SIP interface or 
 * from SPC metadata packets.
 * <p>
 * Those values are stored in a TsxMetricControl object 
 * which does push updates of changed values to the board
 * if desired.
 */
public class MetadataWatcher {

  // CONTROL OBJECTS
  public PacketManager packetManager;   // if packet manager set, use it for data retrieval
  /**
   * Used only while no connected packet manager is present; see sipObserver.
   */
  public StateUpdate sipComm;           // else, use SIP channel

  // a reference to tsx, the calibration context
  public final  TsxMetricControl    tsxMetric;

  /**
   * Bit mask using the same priority bits as setIfChanged: 1 focus, 2 iris, 4 zoom, 8 interaxial,
   * 16 convergence, 32 iris2.
   */
  private int                   enableRemoteControl = 0;
  
  // CONSTRUCTOR
  
  public MetadataWatcher(TsxMetricControl  tsxMetric) {
    this.tsxMetric = tsxMetric;
  }


  // Some getters/setters

  public TsxMetricControl getTsxMetric() {
    return tsxMetric;
  }

  public PacketManager getPacketManager() {
    return packetManager;
  }

  public void setPacketManager(PacketManager packetManager) {
    if (packetManager == this.packetManager) {
      return;
    }
    // Unsubscribes from the old manager before switching, so the interpreter is never subscribed
    // to two managers. Setting the same manager again does nothing.
    removeInterpreter();
    this.packetManager = packetManager;
    // and add
    addInterpreter();
  }

  public int getEnableRemoteControl() {
    return enableRemoteControl;
  }

  public void setEnableRemoteControl(int enableRemoteControl) {
    this.enableRemoteControl = enableRemoteControl;
  }

  // subscribe / unsubscribe the packet interpreter at the packet manager

  private void addInterpreter() {
    if (packetManager != null) {
      packetManager.subscriptionMemory.subscribe(l2Interpreter, L2SPCMetadataPacket.class);
      packetManager.subscriptionMemory.subscribe(l2Interpreter, L2FiizacPacket.class);
    }
  }

  private void removeInterpreter() {
    if (packetManager != null) {
      packetManager.subscriptionMemory.unsubscribe(l2Interpreter);
    }
  }

  /**
   * A Daisy interpreter which consumes several types of packets
   */
  private final L2Interpreter l2Interpreter = new L2Interpreter() {
    long msec = 0;
    // Metadata packets are throttled: at most one is applied every 50 ms, and the rest are
    // dropped.
    long period = 50;
    L2FiizacPacket lastFizac;

    @Override
    public void incomingPacket(L1Packet l1packet) {
      if (l1packet.payload instanceof L2SPCMetadataPacket) {
        long now = System.currentTimeMillis();
        if (now - msec > period) {
          tsxMetric.setMetadata((L2SPCMetadataPacket) l1packet.payload);
          msec = now;
        }
      } else if (l1packet.payload instanceof L2FiizacPacket) {
        L2FiizacPacket fizac = (L2FiizacPacket) l1packet.payload;
        /**
         * only act when the values differ
         * from the previous packet
         */
        if (lastFizac != null && fizac.isFizacChanged(lastFizac)) {
          setIfChanged(fizac, TsxData.MetricEnum.Focus, 1, 1);
          setIfChanged(fizac, TsxData.MetricEnum.Iris, 3, 2);
          setIfChanged(fizac, TsxData.MetricEnum.Zoom, 5, 4);
          setIfChanged(fizac, TsxData.MetricEnum.Interaxial, 7, 8);
          setIfChanged(fizac, TsxData.MetricEnum.Convergence, 9, 16);
          setIfChanged(fizac, TsxData.MetricEnum.Iris2, 11, 32);
        }
        lastFizac = fizac;
      }
    }

    /**
     * Check the changed fizac values and setup the rig motors.
     * @param fizac the new fizac packet
     * @param motor the specific motor
     * @param offset the offset of the 16 bit value in the packet
     * @param priobit the priority bit of this motor (currently 1,2,4,8,16,32)
     */
    private void setIfChanged(L2FiizacPacket fizac, TsxData.MetricEnum motor, int offset, int priobit) {
      int oldval = lastFizac.get16(offset);
      int newval = fizac.get16(offset);
      // A motor accepts remote values when it is not active locally, or when its bit is set in
      // enableRemoteControl.
      boolean enable = !tsxMetric.isActive(motor) || ((enableRemoteControl & priobit) != 0);
      boolean oldprio = (lastFizac.getPriobits() & priobit) != 0;
      boolean newprio = (fizac.getPriobits() & priobit) != 0;
      if (enable && newprio) {
        // Writes when the priority bit was just gained, even if the value is the same, or when the
        // value changed while priority was held.
        if (!oldprio || oldval != newval) {
          tsxMetric.setValue(motor, newval);
        }
      }
    }
  };

  /**
   * @return the sipComm
   */
  public StateUpdate getSipComm() {
    return sipComm;
  }

  /**
   * @param sipComm the sipComm to set
   */
  public void setSipComm(StateUpdate sipComm) {
    if (this.sipComm == sipComm) {
      return;
    }
    removeSipObserver();
    this.sipComm = sipComm;
    // and add
    addSipObserver();
  }


  private void addSipObserver() {
    if (sipComm != null) {
      sipComm.addObserver(sipObserver);
      // Subscribes to metadata updates, then runs the observer once to load the current values
      // right away.
      sipComm.addToUpdate("[?met FIZAC]");
      sipObserver.update(sipComm, "met");
    }
  }

  private void removeSipObserver() {
    if (sipComm != null) {
      sipComm.deleteObserver(sipObserver);
      sipComm.removeFromUpdate("met");
    }
  }

  private final Observer sipObserver = new Observer() {

    public void update(Observable o, Object arg) {
      // A connected packet manager takes over, so SIP metadata is ignored to avoid two competing
      // sources.
      if (packetManager != null && packetManager.isConnected()) {
        // do nothing because we have a direct connection
        return;
      }
      if (o instanceof StateUpdate && arg instanceof String) {
        updateSip((StateUpdate) o, (String) arg);
      }
    }

    private void updateSip(StateUpdate su, String arg) {
      if ("met".equalsIgnoreCase(arg) && tsxMetric != null) {
        tsxMetric.setMetadata(su.update_meta_focus.getValue(), su.update_meta_iris.getValue(), su.update_meta_zoom.getValue(), su.update_meta_io.getValue(), su.update_meta_cd.getValue());
      }
    }
  };
}
