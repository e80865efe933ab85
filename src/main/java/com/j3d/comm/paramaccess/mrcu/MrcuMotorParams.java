/*
 * Describes the MDR motor-parameter page as four identical 48-byte motor blocks (192 bytes), laid
 * out once in a static field map that every instance passes to its superclass together with a page
 * number and daisy address. Each per-motor field is keyed by a StringKey pairing a MdrMotorEnum
 * letter with a Fields value. isValid checks a raw page buffer against this layout and the
 * per-block version. getSuspiciousFields rebuilds range verifiers from each motor's specifier, as
 * read through getValue, before delegating, so the ranges follow whatever specifier values the
 * instance currently holds.
 */
package com.j3d.comm.paramaccess.mrcu;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level2.L2ParamPacket;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.utils.verifier.RangeVerifier;
import com.j3d.generics.utils.verifier.ValueVerifier;
import com.j3d.rig.RigDefs;

import java.util.ArrayList;

/**
 * The MRCU MDR parameters
 */
public class MrcuMotorParams extends DaisyFieldMap
{
  // The minimum page version accepted by isValid
  public static final int MIN_PARAM_PAGE_VERSION = 1;

  /**
   * Field names repeated in every motor block; on their own they are not keys, only when combined
   * with a motor letter in a StringKey.
   */
  public static enum Fields implements AbstractKey
  { 
    /** version number */
    VERSION,
    
    /** The motor type specifier -  each specifier marks the motor type and if it  
     * in L or R rig positio */
    MOTOR_SPECIFIER,
    
    /* the maximum pwm allowed during normal operation */
    MAX_PWM,
    
    /* the maximum pwm allowed during 0 position boot */
    MAX_BOOT_PWM,
    
    /* the number of steps per quantum shift during 0 position boot */
    BOOT_SPEED,
    
    /* the proportional gain for pid */
    P_GAIN,
    
    /* The integral gain for pid */
    I_GAIN,
    
    /* The torque limit for the motor  */
    TRQ_LIMIT,
    
    /* The total travel of the motor */
    TOTAL_TRAVEL_24,
    
    /* Minimal epsilon decoder backoff value */
    EP_MIN_BACKOFF,
    

    /* Maximal epsilon decoder backoff value */
    EP_MAX_BACKOFF,

    /* velocity limit when positioning */
    VELOCITY_LIMIT,
    
    /* proportional stretch */
    P_STRETCH,
    
    /* weight-balance correction */
    WEIGHT_CORRECTION_FACTOR,
    
    /** The motor physical type - @see MrcuConstants.PHYSICAL_MOTOR_TYPE_XXX  */
    PHYSICAL_TYPE
  }
  
  /**
   * Caps the layout at ARRAY_SIZE, 192 bytes for four blocks of 48.
   */
  private static class ActualFieldDefMap extends FieldDefMap
  {
    @Override
    public int getMaxSize() {
      return MrcuMotorParams.ARRAY_SIZE;
    }
  }
  
  /**
   * Single shared layout; the static block below fills it when the class is initialised.
   */
  private static final ActualFieldDefMap fieldMap = new ActualFieldDefMap();
  static {
    int x = 0;
    
    fieldMap.clear();
    // Builds one block per MdrMotorEnum value in ordinal order, so motor A starts at 0 and motor D
    // at 144.
    for( int i = 0; i < MrcuConstants.MdrMotorEnum.values().length; i++)
    {
      MrcuConstants.MdrMotorEnum m = MrcuConstants.MdrMotorEnum.values()[i];
      // Checked only when assertions are enabled: each block must start at i times 48, for example
      // motor C (i = 2) at 96.
      assert(x == i * getMotorParamsSize());
  
      fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.VERSION), x));
      x += 2;
      // Each single-byte field sits at x+1, the second byte of its 2-byte slot, so MOTOR_SPECIFIER
      // is at offset 3 of the block.
      fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.MOTOR_SPECIFIER), x+1));
      x += 2;
      fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.MAX_PWM),x+1));
      x += 2;
      fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.MAX_BOOT_PWM),x+1));
      x += 2;
      fieldMap.putField(FieldDef.createInt8(new StringKey(m, Fields.BOOT_SPEED),x+1));
      x += 2;
      fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.P_GAIN),x+1));
      x += 2;
      fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.I_GAIN),x+1));
      x += 2;
      fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.TRQ_LIMIT),x));
      x += 2;
      // The only 4-byte field, at offsets 16 to 19 of the block, so x advances by 4.
      fieldMap.putField(FieldDef.createLong2(new StringKey(m, Fields.TOTAL_TRAVEL_24), x));
      x += 4;
      fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.EP_MIN_BACKOFF),x));
      x += 2;
      fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.EP_MAX_BACKOFF),x));
      x += 2;
      fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.VELOCITY_LIMIT),x+1));
      x += 2;
      fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.P_STRETCH),x+1));
      x += 2;
      fieldMap.putField(FieldDef.createInt8(new StringKey(m, Fields.WEIGHT_CORRECTION_FACTOR),x+1));
      x += 2;
      fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.PHYSICAL_TYPE),x+1));
      x += 2;

      // The fields use 32 bytes; these 16 reserved bytes bring each block to 48.
      x += 16; // spare
    }
    // Called once, after all four blocks have been added.
    fieldMap.updateUsedSize();
  }
  
  // per-motor verifiers for the total travel
  private ValueVerifier [] travel24Verifier = new ValueVerifier[4];
  

  /**
   * The array size: 4 Motors
   */
  private static final int ARRAY_SIZE = 192;

  /**
   * The motor params size
   */
  private static final int MOTOR_PARAMS_SIZE = 48;


  /**
   * The motor spare size
   */
  private static final int SPARE_SIZE = 8;
    
  /**
   * Constructs an instance for the motor params page
   * @param localAddr the local daisy address
   */
  public MrcuMotorParams( int localAddr )
  {
    // Targets page MDR_PAGE_MOTOR_PARAMS (3) on device kind 0x01 at the given local address.
    this( MrcuConstants.MDR_PAGE_MOTOR_PARAMS, 
        new DaisyAddress( MrcuConstants.DEVICE_KIND, localAddr ) );
  }

  /**
   * The utility constructor with the page & address args only
   * @param page the page no to access
   * @param address The daisy target address
   */
  public MrcuMotorParams(int page, DaisyAddress address) {
    super( fieldMap, page, address );
  }
  
  /**
   * motorNbr is the motor ordinal 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
   * All ranges are rebuilt at once so the new verifier applies immediately, and null removes the
   * travel check for that motor.
   */
  public void setTravel24Verifier(int motorNbr, ValueVerifier travel24Verifier)
  {
    this.travel24Verifier[motorNbr] = travel24Verifier;
    initSuspiciousRange();
  }
  
  /**
   * Returns null for a motor whose verifier has not been set.
   */
  public ValueVerifier getTravel24Verifier(int motorNbr)
  {
    return travel24Verifier[motorNbr];
  }
  
  /**
   * Clears every verifier, then assigns ranges per motor from the group its specifier decodes to.
   * Groups other than MOTOR_GROUP_INVALID get the base ranges, and the 3D, HP and FIZ branches
   * then replace some of them. For example, a 3D motor ends with BOOT_SPEED in -14 to -6 rather
   * than 1 to 16. Ranges with equal bounds, such as P_GAIN 64 to 64, accept only that one value.
   */
  private void initSuspiciousRange()
  {
    // reset all ranges
    for(FieldDef fd: getFields().values()) {
      fd.setVerifier( null);
    }
    int motorNbr = 0;
    for( MrcuConstants.MdrMotorEnum m: MrcuConstants.MdrMotorEnum.values())
    {
      // A specifier that decodes to MOTOR_GROUP_INVALID leaves every field of that motor without a
      // verifier.
      int motorGroup = getMotorGroup(m);
      
      if(motorGroup != MrcuConstants.MOTOR_GROUP_INVALID)
      {
        getFields().get(new StringKey(m, Fields.MAX_PWM)).setVerifier( new RangeVerifier(100.0,255.0));
        getFields().get(new StringKey(m, Fields.MAX_BOOT_PWM)).setVerifier( new RangeVerifier(70.0,255.0));
        getFields().get(new StringKey(m, Fields.BOOT_SPEED)).setVerifier( new RangeVerifier(1.0,16.0));
        getFields().get(new StringKey(m, Fields.P_GAIN)).setVerifier( new RangeVerifier(64.0,64.0));
        getFields().get(new StringKey(m, Fields.TRQ_LIMIT)).setVerifier( new RangeVerifier(1000.0, 2000.0));
        getFields().get(new StringKey(m, Fields.I_GAIN)).setVerifier( new RangeVerifier(3.0,6.0));
        // Installs the verifier given for this motor to setTravel24Verifier, or null if none was
        // given.
        getFields().get(new StringKey(m, Fields.TOTAL_TRAVEL_24)).setVerifier( travel24Verifier[motorNbr]);
        getFields().get(new StringKey(m, Fields.EP_MIN_BACKOFF)).setVerifier( new RangeVerifier(256.0,1280.0));
        getFields().get(new StringKey(m, Fields.EP_MAX_BACKOFF)).setVerifier( new RangeVerifier(256.0,1280.0));
        getFields().get(new StringKey(m, Fields.P_STRETCH)).setVerifier( new RangeVerifier(64.0,64.0));
        getFields().get(new StringKey(m, Fields.WEIGHT_CORRECTION_FACTOR)).setVerifier( new RangeVerifier(0.0,0.0));
        getFields().get(new StringKey(m, Fields.PHYSICAL_TYPE)).setVerifier( new RangeVerifier(0.0,3.0));
      }
      // Only one of these branches can match a motor, since its group is a single value;
      // VELOCITY_LIMIT gets a range only in these three groups.
      if(motorGroup == MrcuConstants.MOTOR_GROUP_3D)
      {
        getFields().get(new StringKey(m, Fields.BOOT_SPEED)).setVerifier(new RangeVerifier(-14.0,-6.0));
        getFields().get(new StringKey(m, Fields.VELOCITY_LIMIT)).setVerifier(new RangeVerifier(20.0,50.0));
      }
      if( motorGroup == MrcuConstants.MOTOR_GROUP_HP)
      {
        getFields().get(new StringKey(m, Fields.WEIGHT_CORRECTION_FACTOR)).setVerifier(new RangeVerifier(-30.0,30.0));
        getFields().get(new StringKey(m, Fields.VELOCITY_LIMIT)).setVerifier(new RangeVerifier(16.0,25.0));
      }
      if( motorGroup == MrcuConstants.MOTOR_GROUP_FIZ)
      {
        getFields().get(new StringKey(m, Fields.P_GAIN)).setVerifier(new RangeVerifier(16.0,70.0));
        getFields().get(new StringKey(m, Fields.TRQ_LIMIT)).setVerifier(new RangeVerifier(600.0, 2000.0));
        getFields().get(new StringKey(m, Fields.VELOCITY_LIMIT)).setVerifier(new RangeVerifier(80.0,80.0));
      }

      // Kept equal to the enum ordinal so travel24Verifier is indexed per motor.
      motorNbr++;
    }
    
  }
  public static int getArraySize() 
  {
    return ARRAY_SIZE;
  }
  
  public static int getMotorParamsSize() 
  {
    return MOTOR_PARAMS_SIZE;
  }

  public int getVersion() {
    // Returns the minimum accepted version constant, not a version read from the page.
    return MIN_PARAM_PAGE_VERSION;
  }
  
  public int getMotorType(int motorNbr)
  {
    // motorNbr is an ordinal 0 to 3; other values throw ArrayIndexOutOfBoundsException.
    return getMotorType(MrcuConstants.MdrMotorEnum.values()[motorNbr]);
  }
  
  public int getMotorGroup(int motorNbr)
  {
    return getMotorGroup(MrcuConstants.MdrMotorEnum.values()[motorNbr]);
  }
    
  public int getMotorType( MrcuConstants.MdrMotorEnum motorLetter )
  {
    AbstractKey key = new StringKey(motorLetter, Fields.MOTOR_SPECIFIER);
    // Reads the stored specifier byte and lets RigDefs extract the motor type from it.
    return RigDefs.getTypeOutOfSpecifier((int)getValue(key));
  }

  public int getMotorGroup( MrcuConstants.MdrMotorEnum motorLetter )
  {
    AbstractKey key = new StringKey(motorLetter, Fields.MOTOR_SPECIFIER);
    // The same specifier byte also yields the group used to choose verifier ranges.
    return RigDefs.getGroupOutOfSpecifier((int)getValue(key));
  }

  /**
   * Validates a raw buffer without loading it: it must be exactly getSize() bytes, and every motor
   * block's version must pass the compatibility check.
   */
  @Override
  public boolean isValid( byte [] config )
  {
    if ( config == null )
      return false; 
    if( config.length != getSize() )
      return false;
    
    for( int i = 0; i <MrcuConstants.MdrMotorEnum.values().length; i++ )
    {
      MrcuConstants.MdrMotorEnum m = MrcuConstants.MdrMotorEnum.values()[i];
      StringKey key = new StringKey(m, Fields.VERSION);
      // Reads VERSION straight from the buffer through the static layout, not from this instance's
      // values.
      int version = (int)FieldDef.getValue( config, fieldMap.get(key));
      
      // A single incompatible block rejects the whole page.
      if( !L2ParamPacket.isRigBoardPageNewerCompatible(
          version, MIN_PARAM_PAGE_VERSION ))
        return false;
    }

    return true;
  }

  @Override
  public ArrayList<FieldDef>  getSuspiciousFields()
  {
    // Rebuilds the ranges first, so the result reflects the current specifiers and travel
    // verifiers.
    initSuspiciousRange();
    return super.getSuspiciousFields();
  }
}
