package com.j3d.comm.daisy.level2;

/***
 * L2FiizacPacket - Packet for Focus, Iris, Interaxial, Zoom and Convergence
 * parts encapsulation in one bite
 *
 * index  length  description
 * ------------------------------------------------------
 * 00     1       id
 * 01     2       focus value               16bit (raw)
 * 03     2       iris1 value               16bit (raw)
 * 05     2       zoom value                16bit (raw)
 * 07     2       interaxial value          16bit (raw)
 * 09     2       convergence value         16bit (raw)
 * 11     2       iris2 value               16bit (raw)
 * 13     1       priobits                  8bit
 * 14     1       flags2
 * 15     1       flags3=0
 *
 * <p/>
 */
public final class L2FiizacPacket extends L2Packet {
  /**
   * Packet ids this class answers to; passed to registerIds so a received packet with one of these
   * ids can be mapped to this class.
   */
  private static final L2HeaderId[] hids = new L2HeaderId[] {L2HeaderId.HI_FIIZAC};

  /**
   *  registers the obtained packet ids with this class
   */
  private static boolean registered = registerIds(hids, L2FiizacPacket.class);

  // position of each sub-field, name of positioning clear and simple
  public static final int POS_FOCUS  =  1;
  /**
   * Each axis value takes two bytes, so positions step by 2 from 1 up to 11; byte 0 holds the id.
   */
  public static final int POS_IRIS1  =  3;
  public static final int POS_ZOOM   =  5;
  public static final int POS_IAX    =  7;
  public static final int POS_CVD    =  9;
  public static final int POS_IRIS2  = 11;
  /**
   * The single-byte fields follow the last 16-bit value, which ends at byte 12.
   */
  public static final int POS_PRIOBITS = 13;
  public static final int POS_FLAGS2 = 14;
  public static final int POS_FLAGS3 = 15;
  // position of the last byte of this packet
  protected static final int POS_LAST= 15;

  /**
   * One bit per axis in the priobits byte, in the same order as the 16-bit fields: focus, iris1,
   * zoom, interaxial, convergence, iris2.
   */
  public static final int PRIO_FOCUS = 0x01;
  public static final int PRIO_IRIS1 = 0x02;
  public static final int PRIO_ZOOM = 0x04;
  public static final int PRIO_IAX = 0x08;
  public static final int PRIO_CVD = 0x10;
  public static final int PRIO_IRIS2 = 0x20;

  /**
   * Sets the id first, then writes byte POS_LAST so the packet already spans all 16 bytes before
   * any field is set.
   */
  public L2FiizacPacket() {

    setId(L2HeaderId.HI_FIIZAC);
    // just a warm-up hint to fix initial sizing -> are later updated automatically 
    // when set to some value of higher index
    set(POS_LAST, 0);

  }

  //======================================================================

  /**
   * Retrieves the focus axis absolute position
   * 
   * @return  the focus axis absolute position value
   */
  public int getFocus() {
    return get16(POS_FOCUS);
  }

  /**
   * Sets the focus axis absolute position value
   * 
   * @param val   the value to set
   */
  public void setFocus(int val) {
    set16(POS_FOCUS, val);
  }

  /**
   * Retrieves the iris1 axis absolute position value
   * 
   * @return  the iris1 axis absolute position
   */
  public int getIris1() {
    return get16(POS_IRIS1);
  }

  /**
   * Sets the iris1 axis absolute position value
   * 
   * @param val   the value to set
   */
  public void setIris1(int val) {
    set16(POS_IRIS1, val);
  }

  /**
   * Retrieves the zoom axis absolute position value
   * 
   * @return  the zoom axis absolute position value
   */
  public int getZoom() {
    return get16(POS_ZOOM);
  }

  /**
   * Sets the zoom axis absolute position value
   * 
   * @param val   the value to set
   */
  public void setZoom(int val) {
    set16(POS_ZOOM, val);
  }

  /**
   * Retrieves the interaxial axis absolute position value
   * 
   * @return  the interaxial axis absolute position value
   */
  public int getIax() {
    return get16(POS_IAX);
  }

  /**
   * Sets the interaxial axis absolute position value
   * 
   * @param val   the value to set
   */
  public void setIax(int val) {
    set16(POS_IAX, val);
  }

  /**
   * Retrieves the convergence axis absolute position value
   * 
   * @return  the convergence axis value
   */
  public int getCvd() {
    return get16(POS_CVD);
  }

  /**
   * Sets the convergence axis absolute position value
   * 
   * @param val   the value to set
   */
  public void setCvd(int val) {
    set16(POS_CVD, val);
  }

  /**
   * Retrieves the iris2 axis absolute position value
   * 
   * @return  the iris2 axis absolute position value
   */
  public int getIris2() {
    return get16(POS_IRIS2);
  }

  /**
   * Sets the iris2 axis absolute position value
   * 
   * @param val   the value to set
   */
  public void setIris2(int val) {
    set16(POS_IRIS2, val);
  }

  /**
   * Retrieves the priority info bits
   * 
   * @return  the priority info bits
   */
  public int getPriobits() {
    return get(POS_PRIOBITS);
  }

  /**
   * Sets the priority info bits field value
   * 
   * @param val   the info bits value to set
   */
  public void setPriobits(int val) {
    set(POS_PRIOBITS, val);
  }

  /**
   * Retrieves the value of byte 14
   * 
   * @return  the value of byte 14
   */
  public int getFlags2() {
    return get(POS_FLAGS2);
  }

  /**
   * Sets the value of byte 14
   * 
   * @param val   value to set for byte 14
   */
  public void setFlags2(int val) {
    set(POS_FLAGS2, val);
  }

  /**
   * Retrieves the value of byte 15
   * 
   * @return  the value of byte 15
   */
  public int getFlags3() {
    return get(POS_FLAGS3);
  }

  /**
   * Sets the value of byte 15
   * 
   * @param val   value to set for byte 15
   */
  public void setFlags3(int val) {
    set(POS_FLAGS3,  val);
  }

  /**
   * Returns true when that is null or when any axis value or the priobits differ. Flags2 and
   * flags3 are not compared, so a change only in those bytes reports false.
   */
  public boolean isFizacChanged(L2FiizacPacket that) {
    return that == null ||
      that.getFocus() != this.getFocus() ||
      that.getIris1() != this.getIris1() ||
      that.getIris2() != this.getIris2() ||
      that.getZoom() != this.getZoom() ||
      that.getCvd() != this.getCvd() ||
      that.getIax() != this.getIax() ||
      that.getPriobits() != this.getPriobits();
  }
}
