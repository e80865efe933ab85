package com.j3d.comm.paramaccess.mrcu;

import com.j3d.generics.utils.AbstractKey;

/**
 * Contains all the Mrcu defines
 */
public interface MrcuConstants {
  
  /** The device kind at level 2 addresses */
  public static final int DEVICE_KIND = 0x01;
  
  /** The common page no */
  public static final int COMMON_PAGE_INFO = 0;
  
  /** The command page no */
  public static final int COMMON_PAGE_COMMANDS = 127;
  
  /** The demux page with genric status definitions */ 
  public static final int DEMUX_PAGE_STATUS = 1;
  
  /** The demux page with demux general definitions */ 
  public static final int DEMUX_PAGE_PARAMS = 2;
  
  /** The demux page with for logical motor declarations */ 
  public static final int DEMUX_PAGE_MOTORS_DEFAULTS = 3;
  
  /** The demux page with default general definitions */ 
  public static final int DEMUX_PAGE_PARAMS_DEFAULTS = 4;
  
  /** The page no for the status */
  public static final int MDR_PAGE_STATUS = 1;
  
  /** The page no for MDR motor status */
  public static final int MDR_PAGE_MOTOR_STATUS = 2;
  
  /** The page no for MDR motor params */
  public static final int MDR_PAGE_MOTOR_PARAMS = 3;
   
  /** The Reboot Mdr Command is used to trigger mdr reboot */
  public static final int CMD_REBOOT = 0;
  /** The Param Load Command is used to trigger the 
   * loading of parameters from flash into the mdr */
  public static final int CMD_PARAM_LOAD = 1;
  /** The Param Store Command is used to trigger the 
   * storing of parameters from mdr into flash */
  public static final int CMD_PARAM_STORE = 2;
  /** The Param Reset Command is used to reset the parameters 
   * in flash to the factory defaults */
  public static final int CMD_PARAM_RESET = 3;
  
  
  /** The camera configured for automatic camera body detection */
  public static final int LENS_CONFIG_AUTO    = 1;
  /** The camera configured for manual configuration from custom file */
  public static final int LENS_CONFIG_CUSTOM_FILE = 2;
  /** The camera configured for manual configuration for Mini Zoom */
  public static final int LENS_CONFIG_MANUAL_MINI_ZOOM = 3;
  /** The camera configured for manual configuration for "Open" (B4) Zoom */
  public static final int LENS_CONFIG_MANUAL_B4_ZOOM = 4;
  /** The camera configured for manual configuration for PL Zoom */
  public static final int LENS_CONFIG_MANUAL_PL_ZOOM = 5;
  /** The camera configured for manual configuration for PL Prime */
  public static final int LENS_CONFIG_MANUAL_PL_PRIME = 6;
 
  /**  The last valid lens configuration */
  public static final int LENS_CONFIG_LAST = LENS_CONFIG_MANUAL_PL_PRIME;
  
  
  /** The RigType TS2 narrow */
  public static final int RIG_TYPE_TS2_NARROW    = 0;
  /** The RigType TS2 wide */
  public static final int RIG_TYPE_TS2_WIDE      = 1;
  /** The RigType TS2 Studio */
  public static final int RIG_TYPE_TS2_STUDIO    = 2;
  /** The RigType TS3 */
  public static final int RIG_TYPE_TS3           = 3;
  /** The RigType TS4 narrow */
  public static final int RIG_TYPE_TS4_NARROW    = 4;
  /** The RigType TS4 wide */
  public static final int RIG_TYPE_TS4_WIDE      = 5;
  /** The RigType TS5 */
  public static final int RIG_TYPE_TS5           = 6;
  /** The RigType */
  public static final int RIG_TYPE_QUASAR_SS     = 7;
  /** The RigType */
  public static final int RIG_TYPE_QUASAR_BS     = 8;
  /** The RigType */
  public static final int RIG_TYPE_PULSAR_SS     = 9;
  /** The RigType */
  public static final int RIG_TYPE_PULSAR_BS     = 10;
  /** The RigType */
  public static final int RIG_TYPE_NEUTRON_SS    = 11;
  /** The RigType */
  public static final int RIG_TYPE_NEUTRON_BS    = 12;
  /** The RigType */
  public static final int RIG_TYPE_HELIX         = 13;
    
  /** a 512 steps/turn motor */
  public final static int PHYSICAL_MOTOR_TYPE_512 = 0;
  /** a 256 steps/turn motor */
  public final static int PHYSICAL_MOTOR_TYPE_256 = 1;
  /** a Relative encoder motor */
  public final static int PHYSICAL_MOTOR_TYPE_REL = 2;
  /** an Absolute encoder motor */
  public final static int PHYSICAL_MOTOR_TYPE_ABS = 3;
  /** The last physical motor type */
  public final static int PHYSICAL_MOTOR_TYPE_LAST = PHYSICAL_MOTOR_TYPE_ABS;
  
  
  /** The MDR axis consts*/
  public final static int MOTOR_AXIS_3D_L = 0;
  /** The MDR axis contsts */
  public final static int MOTOR_AXIS_3D_R = 1;
  /** The MDR axis constsWd */
  public final static int MOTOR_AXIS_HP_L = 2;
  /** The MDR axis constsWd */
  public final static int MOTOR_AXIS_HP_R = 3;
  /** The MDR axis constsWd */
  public final static int MOTOR_AXIS_FOCUS = 4;
  /** The MDR axis constsWd */
  public final static int MOTOR_AXIS_IRIS = 5;
  /** The MDR axis constsWd */
  public final static int MOTOR_AXIS_ZOOM = 6;
  
  /** MDR types */
  public final static int MDR_TYPE_UNKNOWN = 0;
  /** MDR type for 3D axis */
  public final static int MDR_TYPE_3D = 1;
  /** MDR type for Head position axis */
  public final static int MDR_TYPE_HP = 2;
  /** MDR type for Focus and Iris axis */
  public final static int MDR_TYPE_FI = 3;
  /** MDR type for Zoom axis */
  public final static int MDR_TYPE_Z = 4;

  /** MOTOR_GROUP_XXX marks the  left/right motors for each of the  XXX axis */
  public static final int MOTOR_GROUP_INVALID    = 0x00; 
  /** MOTOR_GROUP_XXX marks the  left/right motors for each of the  XXX axis */
  public static final int MOTOR_GROUP_3D         = 0x10; 
  /** MOTOR_GROUP_XXX marks the  left/right motors for each of the  XXX axis */
  public static final int MOTOR_GROUP_HP         = 0x20; 
  /** MOTOR_GROUP_XXX marks the  left/right motors for each of the  XXX axis */
  public static final int MOTOR_GROUP_FIZ        = 0x30; 
  
  /** Used by Mdr to mark an invalid motor slot */
  public static final int MOTOR_TYPE_INVALID     = 0x00; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_HP_BACK_L   = 0x01; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_HP_BACK_R   = 0x02; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_HP_FRONT_L  = 0x03; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_HP_FRONT_R  = 0x04; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_FOCUS_L     = 0x05; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_FOCUS_R     = 0x06; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_IRIS_L      = 0x07; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_IRIS_R      = 0x08; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_IA_L        = 0x09; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_IA_R        = 0x0A; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_CV_L        = 0x0B; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_CV_R        = 0x0C; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_ZOOM_L      = 0x0D; 
  /** Used for mdr params manager os as keys */
  public static final int MOTOR_TYPE_ZOOM_R      = 0x0E; 
  /** the highest valid motor  */
  public static final int MOTOR_TYPE_LAST         = MOTOR_TYPE_ZOOM_R; 
  

  /** MDR motor and unit enumerator - to be used as a motor key */
  public static enum MdrMotorEnum implements AbstractKey { MOTOR_A_, MOTOR_B_, MOTOR_C_, MOTOR_D_} ;
  
  
  /** The motor is idle ( standing still ) */
  public final static int STATUS_IDLE = 0x01;
  /** The motor power is off */
  public final static int STATUS_UNBOOTED = 0x02;
  /** The motor is working to get to 0 position */
  public final static int STATUS_BOOTING = 0x03;
  /** The motor is positioning */
  public final static int STATUS_POSITIONING = 0x04;
  /** The motor is in error state */
  public final static int STATUS_ERROR = 0x05;

  /** overtorque bit */
  public final static int ERROR_OVERTORQUE        = 0x0001;
  /** act sw nok bit */
  public final static int ERROR_BAD_ACT_POS       = 0x0002;
  /** lsw nok bit */
  public final static int ERROR_BAD_LSW_POS       = 0x0004;
  /** steps lost bit */
  public final static int ERROR_STEPS_LOST        = 0x0008;
  /** Quantum shift com error bit */
  public final static int ERROR_QC_COM            = 0x0010;
  /** over temperature bit */
  public final static int ERROR_OVER_TEMP         = 0x0020;
  /** Boot timeout error bit */
  public final static int ERROR_BOOT_TIMEOUT      = 0x0040;
  /** MDR communication error bit */
  public final static int ERROR_MDR_COM           = 0x0080;
  /** Maximum difference between front and back encoders  */
  public final static int ERROR_MAX_DIFF_FRONT_BACK = 0x0100;
  /** small total travel  */
  public final static int ERROR_SMALL_TOTAL_TRAVEL = 0x0200;

  /** spare error bit */
  public final static int ERROR_SPARE_2           = 0x0400;
  /** spare error bit */
  public final static int ERROR_SPARE_3           = 0x0800;
  
  /** location of error in rig - in 3d HP or FZ*/
  public final static int ERROR_LOCATION_MDR_1   = 0x1000;
  /** location of error in rig - in 3d HP or FZ*/
  public final static int ERROR_LOCATION_MDR_2   = 0x2000;
  /** location of error in rig - in 3d HP or FZ*/
  public final static int ERROR_LOCATION_MDR_3   = 0x4000;
  /** location of error in rig - in 3d HP or FZ*/
  public final static int ERROR_LOCATION_MDR_4   = 0x8000;
  
  
  
  /** These errors are considered warnings (mask out) */
  public final static int WARNING_MASK = ERROR_BAD_LSW_POS | ERROR_STEPS_LOST;
    
  /** The maximum difference between the start/end position allowed
   * for machines that have new ep firmware */
  public final static int MAX_BOOT_ACCURACY_DIFF_NEW = 800;

  /** The maximum difference between the start/end position allowed
   * for machines that have old ep firmware */
  public final static int MAX_BOOT_ACCURACY_DIFF_OLD = 200;
  

}
