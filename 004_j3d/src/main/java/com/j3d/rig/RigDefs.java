package com.j3d.rig;

/**
 * Class holding some basic definitions for J3D Rig
 */

public class RigDefs {

	/**
	 * Count of MDR units on a rig; NUMBER_OF_MOTORS is the count on each one.
	 */
	public static final int NUMBER_OF_MDRS = 4; 	 
	public static final int NUMBER_OF_MOTORS = 4; // per MDR
    //-----------------------------------------------------

	/**
	 * 'Descriptor parts
	 */

    public static final int BM_MOTOR_GROUP     = 0xf0; public static final int BM_MOTOR_TYPE      = 0x0f;
    // MOTOR GROUP
    public static final int MOTOR_GROUP_INVALID = 0x00;
    /**
     * Group values shifted right by 4 give 1..3, which index motorGroups and
     * logicalMotorGroupString.
     */
    public static final int MOTOR_GROUP_3D      = 0x10;
    public static final int MOTOR_GROUP_HP      = 0x20;
    public static final int MOTOR_GROUP_FIZ     = 0x30;
    
    // MOTOR TYPE
    public static final int MOTOR_TYPE_INVALID  = 0x00;
    /**
     * Type values 1..14 index motorTypes, logicalMotorTypeString and shortLogicalMotorTypeString,
     * and are the columns of MAX_24_BIT_VELOCITY.
     */
    public static final int MOTOR_TYPE_HP_BACK_L	= 0x01;
    public static final int MOTOR_TYPE_HP_BACK_R	= 0x02;
    public static final int MOTOR_TYPE_HP_FRONT_L	= 0x03;
    public static final int MOTOR_TYPE_HP_FRONT_R	= 0x04;
	
    public static final int MOTOR_TYPE_FOCUS_L     = 0x05;
    public static final int MOTOR_TYPE_FOCUS_R     = 0x06;
    public static final int MOTOR_TYPE_IRIS_L      = 0x07;
    public static final int MOTOR_TYPE_IRIS_R      = 0x08;
    
    public static final int MOTOR_TYPE_IA_L = 0x09;
    public static final int MOTOR_TYPE_IA_R = 0x0a;
    public static final int MOTOR_TYPE_CV_L = 0x0b;
    public static final int MOTOR_TYPE_CV_R = 0x0c;
    
    public static final int MOTOR_TYPE_ZOOM_L = 0x0d;
    public static final int MOTOR_TYPE_ZOOM_R = 0x0e;

    /**
     * MDR types
     */
    public static final int MDR_TYPE_UNKNOWN    = 0;
    /**
     * These values index mdrTypeString.
     */
    public static final int MDR_TYPE_3D       = 1;
    public static final int MDR_TYPE_HP       = 2;
    public static final int MDR_TYPE_FI       = 3;
    public static final int MDR_TYPE_Z        = 4;

	/**
	 * Motor types
	 */

    public static final int PHYSICAL_MOTOR_TYPE_512 = 0; // 512 pulse / rev
    public static final int PHYSICAL_MOTOR_TYPE_256 = 1; // 256 pulse / rev
    
    // rig vendors and rig models
	public enum RigVendor { THREEALITY, TECHNICA };
	/**
	 * Each index must stay within rigTypes, which supplies the display name, and must match the
	 * row order of MAX_24_BIT_VELOCITY.
	 */
	public enum Rig {
		TS2_NARROW			(0, RigVendor.THREEALITY, false, true),
		TS2_WIDE			(1, RigVendor.THREEALITY, false, true),
		TS2_STUDIO			(2, RigVendor.THREEALITY, false, true),
		TS3					(3, RigVendor.THREEALITY, false, true),
		TS4_NARROW			(4, RigVendor.THREEALITY, false, true),
		TS4_WIDE			(5, RigVendor.THREEALITY, false, true),
		TS5					(6, RigVendor.THREEALITY, false, true),		
		QUASAR_SS			(7, RigVendor.TECHNICA, false, false),
		QUASAR_BS			(8, RigVendor.TECHNICA, false, false),
		PULSAR_SS			(9, RigVendor.TECHNICA, false, false),
		PULSAR_BS			(10, RigVendor.TECHNICA, false, false),
		NEUTRON_SS			(11, RigVendor.TECHNICA, false, false),
		NEUTRON_BS			(12, RigVendor.TECHNICA, false, false),
		HELIX				(13, RigVendor.THREEALITY, true, true);		
		
		public final int index;
		public final String name;
		public final RigVendor vendor;
		public final boolean absoluteEncoders; 
		public final boolean heightPitch; 
		Rig(int index, RigVendor vendor, boolean absoluteEncoders, boolean heightPitch) 
		{
			this.name = rigTypes[index];
			this.index = index;
			this.vendor = vendor;
			this.absoluteEncoders = absoluteEncoders;
			this.heightPitch = heightPitch;
		}
		/**
		 * Linear search by index; returns null for an unknown id, which the helpers below treat as
		 * false.
		 */
		public static Rig find(int rigType)
		{
			for (Rig r : values()) 
				if (r.index == rigType)
					return r;
			return null;
		}
	}
	
	/**
	 * Verify id for rig
	 * @param rigType
	 * @return
	 */
	public static boolean isValidRigType(int rigType)
	{
		return Rig.find(rigType) != null;
	}
	
	/**
	 * Verify id for 3ality rig
	 * @param rigIndex
	 * @return
	 */
	public static boolean is3alityRig(int rigIndex)
	{
		Rig rig = Rig.find(rigIndex);
		return rig != null && rig.vendor == RigVendor.THREEALITY;
	}
	
	/**
	 * Verify id for Technica rig
	 * @param rigIndex
	 * @return
	 */
	public static boolean isTechnicaRig(int rigIndex)
	{
		Rig rig = Rig.find(rigIndex);
		return rig != null && rig.vendor == RigVendor.TECHNICA;
	}
	
	public static boolean hasAbsoluteEncoders(int rigIndex)
	{
		Rig rig = Rig.find(rigIndex);
		return rig != null && rig.absoluteEncoders;
	}
	
	/**
	 * @param rigIndex
	 * @return
	 */
	public static boolean hasHeightPitch(int rigIndex)
	{
		Rig rig = Rig.find(rigIndex);
		return rig != null && rig.heightPitch;
	}
	
	/**
	 * Index 0 and 1 match PHYSICAL_MOTOR_TYPE_512 and PHYSICAL_MOTOR_TYPE_256.
	 */
	public static final String[] physicalTypeString = new String[]
	{
		"512inc","256inc","rel","abs"
	};

	public static final String[] motorGroups = new String[]
	{
		"N/A-", "3D-", "HP-","FIZ-"
	};
	
	public static final String[] logicalMotorGroupString = new String[]
	{
		"N/A", "3D", "HEIGHT/PITCH", "FIZ"
	};
	
	public static final String[] motorTypes = new String[]
	{
		"N/A", "BACK_L", "BACK_R", "FRONT_L", "FRONT_R", 
		"FOCUS_L", "FOCUS_R", "IRIS_L", "IRIS_R", 
		"IA_L", "IA_R", "CV_L", "CV_R", "ZOOM_L", "ZOOM_R"
	};
	
	public static final String[] logicalMotorTypeString = new String[]
	{
		"N/A", "Back Left", "Back Right", "Front Left", "Front Right", 
		"Focus Left", "Focus Right", "Iris Left", "Iris Right", 
		"Frontrail Left", "Frontrail Right", "Backrail Left", "Backrail Right", "Zoom Left", "Zoom Right"
	};
	
	public static final String[] mdrTypeString = new String[]
	{
		"UNKNOWN", "3D MDR", "HEIGHT/PITCH MDR", "FOCUS/IRIS MDR", "ZOOM MDR"
	};
	
	/**
	 * One row per Rig index (14 rows) and one column per motor type (15 columns, column 0 for the
	 * invalid type). Rows 7 to 12 are the Technica rigs, whose height/pitch columns are 0.
	 */
	public static final int MAX_24_BIT_VELOCITY[][] = new int[][]
{
	{0,20,20,20,20,80,80,80,80,6,6,6,6,80,80},
	{0,20,20,20,20,80,80,80,80,6,6,6,6,80,80},
	{0,20,20,20,20,80,80,80,80,35,35,35,35,80,80},
	{0,20,20,20,20,80,80,80,80,6,6,6,6,80,80},
	{0,10,10,10,10,80,80,80,80,20,20,20,20,80,80},
	{0,25,25,25,25,80,80,80,80,50,50,50,50,80,80},
	{0,16,16,16,16,80,80,80,80,20,20,20,20,80,80},
	{0,0,0,0,0,320,320,320,320,20,20,20,20,320,320},
	{0,0,0,0,0,320,320,320,320,20,20,20,20,320,320},
	{0,0,0,0,0,320,320,320,320,19,19,19,19,320,320},
	{0,0,0,0,0,320,320,320,320,30,30,30,30,320,320},
	{0,0,0,0,0,320,320,320,320,20,20,20,20,320,320},
	{0,0,0,0,0,320,320,320,320,20,20,20,20,320,320},
	{0,20,20,20,20,80,80,80,80,16,16,16,16,80,80}
	};
	/**
	 * One entry per Rig index (14 entries), in the same order as the enum.
	 */
	public static final double INC_TO_MICROMETER[] = 
		new double[]{
					1, 
					1, 
					1, 
					1, 
					1,
					1, 
					1, 
					0.529167, 
					0.529167, 
					0.143546, 
					0.143546,
					0.17617, 
					0.17617, 
					0.8 
		            };
	
	public static final String shortLogicalMotorTypeString[] = new String[] 
	{
		"N/A", "HP BACK L", "HP BACK R", "HP FRONT L", "HP FRONT R", 
		"FOCUS L", "FOCUS R", "IRIS L", "IRIS R", 
		"3D FRONT L", "3D FRONT R", "3D BACK L", "3D BACK R", 
		"ZOOM L", "ZOOM R"
	};
	

	public static final String devKind[] = new String[] 
    {
        "UNKNOWN", "SPC", "MRCU", "UNKNOWN", "SIP", "UNKNOWN", 
        "UNKNOWN", "UNKNOWN", "PC"
    };

    public static final String rigTypes[] = new String[] 
    {
        "TS-2_N", "TS-2_W", "TS-2_S", "TS-3", "TS-4_N", "TS-4_W", 
        "TS-5", "QUASAR_SS", "QUASAR_BS", "PULSAR_SS", "PULSAR_BS", 
        "NEUTRON_SS", "NEUTRON_BS", "HELIX"
    };

	
	/**
	 * Field initializers have already allocated the three-element arrays, so each argument array
	 * must hold at least 3 entries.
	 */
	public RigDefs(char motorTypes[][], char motorDefsHp[], char motorDefs3D[], char motorDefsFIZ[])
	{
		for (int x = 0, y=0 ; x < 3; x++)
		{
			this.motorDefsHp[x] = motorDefsHp[x];
			this.motorDefs3D[x] = motorDefs3D[x];
			this.motorDefsFIZ[x] = motorDefsFIZ[x];
		}
	}
	
	public char[] motorDefsHp = new char[3];
	public char[] motorDefs3D = new char[3];
	public char[] motorDefsFIZ = new char[3];
	
	/**
	 * Yield logical motor group name for given index
	 * @param mGroup
	 * @return
	 */
	static public String getLogicalMotorGroupString(int mGroup)
	{
		// Takes the group index 0..3, not the 0x10-style group value; a negative index throws.
		if (mGroup >= logicalMotorGroupString.length)
			return "UNKNOWN";
		else
			return logicalMotorGroupString[mGroup];
	}

	/**
	 * Yield logical motor type string for given index
	 * @param mType
	 * @return
	 */
	static public String getLogicalMotorTypeString(int mType)
	{
		// Only the upper bound is checked; a negative type throws.
		if (mType >= logicalMotorTypeString.length)
			return "UNKNOWN";
		else
			return logicalMotorTypeString[mType];
	}
	
	/**
	 * Return motor group part of specifier (a number) if valid
	 * 
	 * @param spec a valid motor specifier
	 * @return MOTOR_GROUP_INVALID = invalid
	 */
	public static int getGroupOutOfSpecifier(int spec)
	{
		// Groups outside 3D, HP and FIZ, including 0x40 and above, collapse to
		// MOTOR_GROUP_INVALID.
		int group = spec & BM_MOTOR_GROUP;
		return RigDefs.isGroupValid(group) ? group : MOTOR_GROUP_INVALID;
	}

	/**
	 * Return motor type part of specifier (a number) if valid
	 * 
	 * @param spec a valid motor specifier
	 * @return MOTOR_TYPE_INVALID = invalid
	 */
	public static int getTypeOutOfSpecifier(int spec)
	{
		// Types 0 and 15 are not valid and come back as MOTOR_TYPE_INVALID.
		int type = spec & BM_MOTOR_TYPE;
		return RigDefs.isTypeValid(type) ? type : MOTOR_TYPE_INVALID;
	}
	
	
	/**
	 * Yield short motor name for given index
	 * 
	 * @param mType
	 * @return
	 */
	static public String getShortLogicalMotorName(int mType)
	{
		if (mType >= shortLogicalMotorTypeString.length)
			return "UNKNOWN";
		else
			return shortLogicalMotorTypeString[mType];
	}

	/**
	 * Yield descriptive motor name for given group / type id
	 * @param mGroup
	 * @param mType
	 * @return
	 */
	static public String getLogicalMotorName(int mGroup, int mType)
	{
		return getLogicalMotorGroupString(mGroup) + " - " + getLogicalMotorTypeString(mType);
	}

	/**
	 * Yield 'linear' composed motor name 
	 * 
	 * @param group
	 * @param type
	 * @return
	 */
	
	static public String getMotorName(int group, int type)
	{
		// Expects the raw group value, e.g. 0x20 becomes index 2, giving "HP-". Neither index is
		// range-checked.
		int igroup = (group >> 4);
		return motorGroups[igroup].concat(motorTypes[type]);
	}
	
	/**
	 * get MDR type string
	 * @param mdrType
	 * @return
	 */
	static public String getMdrTypeString(int mdrType)
	{
		// The bound 4 equals the last index of mdrTypeString and must change with it.
		if (mdrType > 4)
			return "UNKNOWN";
		else
			return mdrTypeString[mdrType];
	}
	
	/**
	 * Get motor group validity confirmation
	 * 
	 * @param group
	 * @return
	 */
	public static boolean isGroupValid(int group)
	{ 
		return group ==  MOTOR_GROUP_3D || group ==  MOTOR_GROUP_FIZ || group ==  MOTOR_GROUP_HP; 
	}
	
	/**
	 * Get the MDR (particular implementation) typs for given motor group and motor type (could be merged w/ is VALID)
	 * @param motorGroup
	 * @param motorType
	 * @return
	 */
	public static int getMdrType(int motorGroup, int motorType)
	{
		// The FIZ group is served by two MDR kinds: zoom motors go to the zoom MDR and all others
		// to focus/iris.
		if (motorGroup == MOTOR_GROUP_FIZ)
			return motorType == RigDefs.MOTOR_TYPE_ZOOM_L || motorType == RigDefs.MOTOR_TYPE_ZOOM_R ? MDR_TYPE_Z : MDR_TYPE_FI;
		else if (motorGroup == MOTOR_GROUP_3D)
			return MDR_TYPE_3D;
		else if (motorGroup == MOTOR_GROUP_HP)
			return MDR_TYPE_HP;
		else
			return MDR_TYPE_UNKNOWN;
	}
	
	/**
	 * CHeck if motor type index is valid
	 * 
	 * @param type
	 * @return true If valid
	 */
	public static boolean isTypeValid(int type)
	{
		// Relies on the type constants being contiguous from 0x01 to 0x0e.
		return (type >= MOTOR_TYPE_HP_BACK_L && type <= MOTOR_TYPE_ZOOM_R);
	}
}
