package com.j3d.comm.defs;

import java.util.LinkedList;
import java.util.List;

/**
 * Each device is a (kind, model) pair. Models repeat across kinds, for example model 0 exists
 * under kinds 1, 2, 4, 16, 32 and 64, so a model on its own does not identify a device.
 */
public enum DeviceType {
  DT_3WM_7000(32, 0),

  DT_MRCU_HELIX(1, 13),
  DT_MRCU_NEUTRON_BS(1, 12),
  DT_MRCU_NEUTRON_SS(1, 11),
  DT_MRCU_PULSAR_BS(1, 10),
  DT_MRCU_PULSAR_SS(1, 9),
  DT_MRCU_QUASAR_BS(1, 8),
  DT_MRCU_QUASAR_SS(1, 7),
  DT_MRCU_TS2N(1, 0),
  DT_MRCU_TS2S(1, 2),
  DT_MRCU_TS2W(1, 1),
  DT_MRCU_TS3(1, 3),
  DT_MRCU_TS4N(1, 4),
  DT_MRCU_TS4W(1, 5),
  DT_MRCU_TS5(1, 6),

  DT_SIP_2000(4, 0),
  DT_SIP_2100(4, 4),
  DT_SIP_2101(4, 5),
  DT_SIP_2110(4, 7),
  DT_SIP_2150(4, 10),
  DT_SIP_2200(4, 14),
  DT_SIP_2300(4, 20),
  DT_SIP_2900_B0(4, 60),
  DT_SIP_2900_B1(4, 61),
  DT_SIP_2902_B0(4, 62),
  DT_SIP_2902_B1(4, 63),
  DT_SIP_29B0(4, 50),
  DT_SIP_29B1(4, 51),

  DT_SNU_7800(16, 0),

  DT_SPC_5000(2, 0),
  DT_SPC_7000(2, 1),
  DT_SPC_7100(2, 2),
  DT_SPC_USPC(2, 3),

  DT_SPG_7000(64, 0),
  ;

  // device type number, split into "kind" and "model":
  // "kind" roughly corresponding to the type of the function-section 
  // and "model" to the actual device id

  public final int kind;
  public final int model;

  // ===================================================================

  private DeviceType(int kind, int model) {
    this.kind = kind;
    this.model = model;
  }

  /**
   * Returns the DeviceType entry matching "kind" and "model" uniquely
   * 
   * @param kind
   *          the kind value
   * @param model
   *          the model value
   * 
   * @return DeviceType matching kind and model, or null if no matching entry
   */
  public static DeviceType fromKindModel(int kind, int model) {
    // Linear scan in declaration order; the first entry with both kind and model equal is
    // returned, and null is returned when none match.
    for (DeviceType dt : values()) {
      if (dt.kind != kind) continue;
      if (dt.model != model) continue;
      return dt;
    }
    return null;
  }
  
  /**
   * Returns a new list in declaration order, not sorted by model. It is empty, never null, for an
   * unused kind.
   */
  public static List<DeviceType> getDeviceTypesForKind(int kind) {
    List<DeviceType> result = new LinkedList<DeviceType>();
    for(DeviceType type : values()) {
      if(type.kind == kind) {
        result.add(type);
      }
    }
    return result;
  }
}
