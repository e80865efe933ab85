/*
 * Identifies a motor by rail and eye, plus a display name. A name is decoded by taking its last
 * character as the eye and the rest as the rail. The main constructor checks any given name
 * against rail.toString() + eye.toString(), warns on stderr when they differ, and still keeps the
 * given name. Equality, hashing and toInt depend only on rail and eye.
 */
package tsx.control;

import tsx.calibration.TsxData;

/**
 * simple datatype: rail and eye of a motor
 */
public class MotorIdentifier {

  public MotorIdentifier() {
    // DEFAULT_NAME goes through the same check against DEFAULT_RAIL and DEFAULT_TYPE. If it
    // differs from their joined toString, the mismatch warning is printed.
    this(DEFAULT_NAME, DEFAULT_RAIL, DEFAULT_TYPE);
  }

  public MotorIdentifier(MotorIdentifier id) {
    this(id.getName(), id.getRail(), id.getEye());
  }

  public MotorIdentifier(String name) {
    // A null name throws inside getDecodedRail. A one-character name falls back to the default
    // rail and eye, and then usually fails the name check.
    this(name, getDecodedRail(name), getDecodedType(name));
  }

  public MotorIdentifier(TsxData.MotorEnum rail, TsxData.MotorTypeEnum eye) {
    this(null, rail, eye);
  }

  public MotorIdentifier(String name, TsxData.MotorEnum rail, TsxData.MotorTypeEnum eye) {
    String dname = getDefaultName(rail, eye);
    if (name == null) {
      this.name = dname;
    } else {
      if (!name.equalsIgnoreCase(dname)) {
        // A mismatch only prints a warning. The given name is kept, so getName can differ from the
        // default name for the same rail and eye.
        System.err.println("Expecting motor name " + dname + ", found " + name);
      }
      this.name = name;
    }
    this.rail = rail;
    this.eye = eye;
  }

  /**
   * 
   * @return an int which encodes rail and eye
   */
  public int toInt() {
    // The eye ordinal is flipped and added to twice the rail ordinal. For example, rail ordinal 2
    // with eye ordinal 0 gives 4 + 1 = 5.
    int eyeOff = 1 - (getEye()).ordinal();
    int railOff = 2 * (getRail()).ordinal();
    return railOff + eyeOff;
  }

  private TsxData.MotorTypeEnum eye;

  public TsxData.MotorTypeEnum getEye() {
    return eye;
  }

  public void setEye(TsxData.MotorTypeEnum eye) {
    this.eye = eye;
  }

  private String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  private TsxData.MotorEnum rail;

  public TsxData.MotorEnum getRail() {
    return rail;
  }

  public void setRail(TsxData.MotorEnum rail) {
    this.rail = rail;
  }

  public static TsxData.MotorEnum getDecodedRail(String name) {
    if (name.length() > 1) {
      // Everything but the last character names the rail. For a two-character name, that is just
      // its first character.
      return TsxData.MotorEnum.fromString(name.substring(0, name.length() - 1));
    } else {
      return DEFAULT_RAIL;
    }
  }

  public static TsxData.MotorTypeEnum getDecodedType(String name) {
    if (name.length() > 1) {
      return TsxData.MotorTypeEnum.fromString(name.substring(name.length() - 1));
    } else {
      return DEFAULT_TYPE;
    }
  }

  public static String getDefaultName(TsxData.MotorEnum rail, TsxData.MotorTypeEnum type) {
    return rail.toString() + type.toString();
  }
  
  // equality is defined by rail and eye only, the name is ignored
  @Override
  public boolean equals(Object obj) {
    // sanity checks;
    if (! (obj instanceof MotorIdentifier)) {
      return false;
    }
    MotorIdentifier mobj = (MotorIdentifier)obj;
    // check the motor identifiers
    return (mobj.rail == this.rail && mobj.eye == this.eye);
  }

  @Override
  public int hashCode() {
    int hash = 5;
    // The hash uses only rail and eye, matching equals. Two identifiers with different names but
    // the same rail and eye hash alike.
    hash = 17 * hash + (this.rail != null ? this.rail.hashCode() : 0);
    hash = 17 * hash + (this.eye != null ? this.eye.hashCode() : 0);
    return hash;
  }

  public boolean equalsRail(MotorIdentifier m) {
    return (m.rail == this.rail);
  }
  public boolean equalsEye(MotorIdentifier m) {
    return (m.eye == this.eye);
  }

  private static final TsxData.MotorEnum DEFAULT_RAIL = TsxData.MotorEnum.Focus;
  private static final TsxData.MotorTypeEnum DEFAULT_TYPE = TsxData.MotorTypeEnum.LEFT;
  private static final String DEFAULT_NAME = "FL";
  
}
