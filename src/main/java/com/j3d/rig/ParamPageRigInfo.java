package com.j3d.rig;

import com.j3d.comm.paramaccess.mrcu.MrcuConstants;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxParams;
import com.j3d.generics.utils.StringKey;

import java.util.List;

/**
 * Rig info read from parameter pages: one MrcuMotorParams per motor driver plus the mux/demux
 * parameters.
 */
public class ParamPageRigInfo implements RigInfo {
  private final List<MrcuMotorParams> motorParams;
  private final MrcuMuxDemuxParams demuxParams;

  /**
   * motorParams must hold at least four entries; isValid and the motor lookup index 0 to 3 and
   * throw if fewer are present.
   */
  public ParamPageRigInfo(MrcuMuxDemuxParams demuxParams, List<MrcuMotorParams> motorParams) {
    this.motorParams = motorParams;
    this.demuxParams = demuxParams;
  }

  /**
   * Can rig info be provided
   * @return is rig info valid
   */
  @Override
  public boolean isValid() {
    // Only the first four motor parameter entries are checked; any extra entries are ignored.
    return (motorParams.get(0).isValid() &&
      motorParams.get(1).isValid() &&
      motorParams.get(2).isValid() &&
      motorParams.get(3).isValid() && demuxParams.isValid());
  }

  /**
   * get ar resolution range
   * <br> in inc
   * @return getTotalTravel24(Ar) - getMaxBackoff(Ar) - getMinBackoff(Ar)
   */
  @Override
  public double getTravelAr() {
    // Motor type 10 is the Ar motor; the usable travel is the total travel minus both end
    // backoffs.
    return  getValueOfMotorParams(10, MrcuMotorParams.Fields.TOTAL_TRAVEL_24) -
        getValueOfMotorParams(10, MrcuMotorParams.Fields.EP_MAX_BACKOFF) -
          getValueOfMotorParams(10, MrcuMotorParams.Fields.EP_MIN_BACKOFF);
  }

  /**
   * get cr resolution range
   * <br> in inc
   * @return getTotalTravel24(Cr) - getMaxBackoff(Cr) - getMinBackoff(Cr)
   */
  @Override
  public double getTravelCr() {
    // Motor type 12 is the Cr motor.
    return getValueOfMotorParams(12, MrcuMotorParams.Fields.TOTAL_TRAVEL_24) -
          getValueOfMotorParams(12, MrcuMotorParams.Fields.EP_MAX_BACKOFF) -
          getValueOfMotorParams(12, MrcuMotorParams.Fields.EP_MIN_BACKOFF);
  }

  /**
   * get cl resolution range
   * <br> in inc
   * @return getTotalTravel24(Cl) - getMaxBackoff(Cl) - getMinBackoff(Cl)
   */
  @Override
  public double getTravelCl() {
    // Motor type 11 is the Cl motor.
    return getValueOfMotorParams(11, MrcuMotorParams.Fields.TOTAL_TRAVEL_24) -
          getValueOfMotorParams(11, MrcuMotorParams.Fields.EP_MAX_BACKOFF) -
          getValueOfMotorParams(11, MrcuMotorParams.Fields.EP_MIN_BACKOFF);
  }

  /**
   * get null position for a
   * <br> in inc
   * @return demuxParams.getValue(Fields.VAR_A)
   */
  @Override
  public int getDefaultA() {
    // The parameter value is a double and is truncated toward zero when cast to int.
    return (int) demuxParams.getValue(MrcuMuxDemuxParams.Fields.VAR_A);
  }

  /**
   * get null position for b
   * <br> in inc
   * @return demuxParams.getValue(Fields.VAR_B)
   */
  @Override
  public int getDefaultB() {
    return (int) demuxParams.getValue(MrcuMuxDemuxParams.Fields.VAR_B);
  }

  /**
   * get null position for c
   * <br> in inc
   * @return demuxParams.getValue(Fields.VAR_C)
   */
  @Override
  public int getDefaultC() {
    return (int) demuxParams.getValue(MrcuMuxDemuxParams.Fields.VAR_C);
  }

  /**
   * get null position for d
   * <br> in inc
   * @return demuxParams.getValue(Fields.VAR_D)
   */
  @Override
  public int getDefaultD() {
    return (int) demuxParams.getValue(MrcuMuxDemuxParams.Fields.VAR_D);
  }

  /**
   * get the minimum io value
   * <br> in io
   * @return getValue(Fields.MIN_IO)
   */
  @Override
  public double getDefaultMinIO() {
    return demuxParams.getValue(MrcuMuxDemuxParams.Fields.MIN_IO);
  }

  /**
   * get the maximum io value
   * <br> in io
   * @return getValue(Fields.MAX_IO)
   */
  @Override
  public double getDefaultMaxIO() {
    return demuxParams.getValue(MrcuMuxDemuxParams.Fields.MAX_IO);
  }

  /**
   * get the minimum cvd value
   * <br> in cvd
   * @return getValue(Fields.MIN_CV)
   */
  @Override
  public double getDefaultMinCv() {
    return demuxParams.getValue(MrcuMuxDemuxParams.Fields.MIN_CV);
  }

  /**
   * extracts the requested value of the requested motor parameter
   * @param motorType the motor type
   * @param field field value
   * @return the requested value
   */
  private double getValueOfMotorParams(int motorType, MrcuMotorParams.Fields field) {
    // Searches the four drivers times four motor slots in order and returns the first slot whose
    // type matches, so with duplicates the lowest driver and slot wins.
    MrcuMotorParams mp = null;
    for (int mdrNbr = 0; mdrNbr < 4; ++mdrNbr) {
      mp = motorParams.get(mdrNbr);
      for (int motorNbr = 0; motorNbr < 4; ++motorNbr) {
        // The slot index also picks the MdrMotorEnum constant used in the key, so the enum order
        // must match the slot order.
        if (mp.getMotorType(motorNbr)==motorType) {
          return mp.getValue(new StringKey<MrcuMotorParams.Fields>(
                MrcuConstants.MdrMotorEnum.values()[motorNbr], field));
        }
      }
    }
    // When no slot has the type, 0 is returned; RigDefaults then sees a zero speed and falls back
    // to its table value.
    return 0;
  }
}
