package com.j3d.comm.daisy.chain;

public class DaisyDeviceUtils {

	public static final String FIRMWARE_NAME_UNKNOWN = "UNKNOWN";
	
	private static String getUnknownModelString(int num){
		return "(unknown model 0x"+Integer.toHexString(num)+")";
	}

	private static String getUnknownKindString(int num){
		return "(unknown kind 0x"+Integer.toHexString(num)+")";
	}

	/**
	 * Description of known device-kinds, each with a name and a number.
	 * There is NO information on the daisy chain address (like localnumber, chainnumber) etc.
	 */
	public static enum DeviceKindEnum {
		KIND_MRCU("MRCU", 1),
		KIND_SPC("SPC", 2),
		KIND_SIP("SIP", 4),
		KIND_PC("PC", 8),
		KIND_SNU("SNU", 16),
		KIND_3WM("3WM", 32),
		KIND_SPG("SPG", 64);

		final int num;
		final String name;

		DeviceKindEnum(String name, int num){
			this.num=num;
			this.name=name;
		}

		public static int getNumByName(String name){
			for( DeviceKindEnum val : values()){
				// Matching is by prefix, so "SPC-7000" maps to SPC (2). Callers must pass
				// upper-case text, which getKindForString does.
				if(name.startsWith( val.name)){
					return val.num;
				}
			}
			return -1;
		}

		public static String getNameByNum(final int num){
			for( final DeviceKindEnum val : values()){
				if( num==val.num){
					return val.name;
				}
			}
			return getUnknownKindString(num);
		}
	}

	/**
	 * Description of known MRCU models, each with a name, a number and firmware properties.
	 * There is NO information on the daisy chain address (like localnumber, chainnumber) etc.
	 */
	public static enum MrcuModelEnum {
		/** for TS-2 Narrow: */
		MODEL_TS2N("TS-2 Narrow", 0, "TS_2_NARROW", true, true),
		/** for TS-2 Wide: */
		MODEL_TS2W("TS-2 Wide", 1, "TS_2_WIDE", true, true),
		/** for TS-2 Studio: */
		MODEL_TS2S("TS-2 Studio", 2, "TS_2_STUDIO", true, true),
		/** for TS-3: */
		MODEL_TS3("TS-3", 3, "TS_3", true, true),
		/** for TS-4 Narrow: */
		MODEL_TS4N("TS-4 Narrow", 4, "TS_4_NARROW", true, true),
		/** for TS-4 Wide: */
		MODEL_TS4W("TS-4 Wide", 5, "TS_4_WIDE", true, true),
		/** for TS-5: */
		MODEL_TS5("TS-5", 6, "TS_5", true, true),
		/** for Quasar Side-By-Side: */
		MODEL_QUASAR_SS("Quasar Side-By-Side", 7, FIRMWARE_NAME_UNKNOWN, true, false),
		/** for Quasar Beam-Splitter: */
		MODEL_QUASAR_BS("Quasar Beam-Splitter", 8, FIRMWARE_NAME_UNKNOWN, true, false),
		/** for Pulsar/Atom Side-By-Side: */
		MODEL_PULSAR_SS("Pulsar/Atom Side-By-Side", 9, FIRMWARE_NAME_UNKNOWN, true, false),
		/** for Pulsar/Atom Beam-Splitter: */
		MODEL_PULSAR_BS("Pulsar/Atom Beam-Splitter", 10, FIRMWARE_NAME_UNKNOWN, true, false),
		/** for Neutron Side-By-Side: */
		MODEL_NEUTRON_SS("Neutron Side-By-Side", 11, FIRMWARE_NAME_UNKNOWN, true, false),
		/** for Neutron Beam-Splitter: */
		MODEL_NEUTRON_BS("Neutron Beam-Splitter", 12, FIRMWARE_NAME_UNKNOWN, true, false),
		/** for Helix: */
		MODEL_HELIX("Helix", 13, "HELIX", true, true);

		public final int num;
		public final String name;
		public final String firmwareName;
		public final boolean hasMdrParams;
		public final boolean hasHeightPitch;

		MrcuModelEnum(String name, int num, String firmwareName, boolean hasMdrParams, boolean hasHeightPitch){
			this.num=num;
			this.name=name;
			this.firmwareName=firmwareName;
			this.hasMdrParams=hasMdrParams;
			this.hasHeightPitch = hasHeightPitch;
		}

		/**
		 * Gets {@link MrcuModelEnum} by name.
		 * @param name name to find MRCU model for.
		 * @return MRCU model or <code>null</code>.
		 */
		public static MrcuModelEnum getByName(String name){
			for( MrcuModelEnum val : values()){
				// Entries are matched by prefix in declaration order, so the first entry whose
				// name the text begins with wins.
				if(name.startsWith(val.name)){
					return val;
				}
			}
			return null;
		}

		/**
		 * Gets {@link MrcuModelEnum} by model number.
		 * @param modelNumber model number to find MRCU model for.
		 * @return MRCU model or <code>null</code>.
		 */
		public static MrcuModelEnum getByModelNumber(int modelNumber){
			for( MrcuModelEnum val : values()){
				if( modelNumber==val.num){
					return val;
				}
			}
			return null;
		}

		/**
		 * Gets MRCU model number by name.
		 * @param name name to find number for.
		 * @return number or -1;
		 */
		public static int getNumByName(String name){
			MrcuModelEnum model = getByName(name);
			if(model!=null){
				return model.num;
			}else{
				return -1;
			}
		}

		/**
		 * Gets MRCU model specific name by number.
		 * @param modelNumber model number to find name for.
		 * @return name.
		 */
		public static String getNameByNum(int modelNumber){
			MrcuModelEnum model = MrcuModelEnum.getByModelNumber(modelNumber);
			if(model!=null){
				return model.name;
			}else{
				return getUnknownModelString(modelNumber);
			}
		}

		/**
		 * @param modelNumber model number to find firmware for.
		 * @return name of MRCU firmware, or {@link #FIRMWARE_NAME_UNKNOWN}.
		 */
		public static String getFirmwareNameByNum(int modelNumber){
			MrcuModelEnum model = MrcuModelEnum.getByModelNumber(modelNumber);
			if(model!=null){
				return model.firmwareName;
			}else{
				return FIRMWARE_NAME_UNKNOWN;
			}
		}
	}
	
	/**
	 * Get the name of a device kind by its number.
	 */
	public static String getKindString(int num){
		return DeviceKindEnum.getNameByNum(num);
	}

	public static int getKindForString(String name){
		// Upper-casing affects only the kind lookup; getModelForString still tests the original
		// text, so "uSPC" must keep its case.
		String upperCaseName = name.toUpperCase();
		return DeviceKindEnum.getNumByName(upperCaseName);
	}

	/**
	 * Get MRCU firmware name by model number.
	 * @param modelNumber model number to find firmware name for.
	 * @return firmware name.
	 */
	public static String getMrcuModelFirmwareString(int modelNumber){
		return MrcuModelEnum.getFirmwareNameByNum(modelNumber);
	}

	/** 
	 * Get Device model specific name by numbers, returning unknown if invalid.
	 */
	public static String getDeviceString(int kind, int model){
		switch(kind){
		case 1:
			return MrcuModelEnum.getNameByNum(model);
		case 2:
			switch(model){
			case 0: return "SPC-5000"; 
			case 1: return "SPC-7000"; 
			case 2: return "SPC-7100"; 
			case 3: return "MicroSPC"; 
			default: break;
			}
			break;
		case 4:
			switch(model){
			case 0: return "SIP-2000"; 
			case 4: return "SIP-2100"; 
			case 5: return "SIP-2101"; 
			case 7: return "SIP-2110";
			case 10: return "SIP-2150";
			case 14: return "SIP-2200";
			case 20: return "SIP-2300";
			case 50: return "SIP-29B0"; 
			case 51: return "SIP-29B1";
			default: return "SIP";
			}
		case 16:
			switch(model){
			case 0: return "SNU-7800"; 
			default: return "SNU";
			}
		case 32:
			switch(model){
			case 0: return "3WM-7000";
			default: return "3WM";
			}
		case 64:
			switch(model){
			case 0: return "SPG-7000";
			default: return "SPG";
			}
		case 8:
			return "PC";
		}
		// Example: kind 3, model 5 gives "(unknown kind 0x3) (unknown model 0x5)".
		return getKindString(kind)+" "+getUnknownModelString(model);
	}
	
	
	/** 
	 * Get short model name by numbers, returning unknown if invalid.
	 */
	public static String getModelString(int kind, int model){
		switch(kind){
		case 1:
			return MrcuModelEnum.getNameByNum(model);
		case 2:
			switch(model){
			case 0: return "5000"; 
			case 1: return "7000"; 
			case 2: return "7100"; 
			case 3: return "uSPC"; 
			default: break;
			}
			break;
		case 4:
			switch(model){
			case 0: return "2000"; 
			case 4: return "2100"; 
			case 5: return "2101"; 
			case 7: return "2110";
			case 10: return "2150";
			case 14: return "2200";
			case 20: return "2300";
			case 50: return "29B0"; 
			case 51: return "29B1";
			// "xxxx" marks an unknown model of a known kind.
			default: return "xxxx";
			}
		case 16:
			switch(model){
			case 0: return "7800"; 
			default: return "xxxx";
			}
		case 32:
			switch(model){
			case 0: return "7000";
			default: return "xxxx";
			}
		case 64:
			switch(model){
			case 0: return "7000";
			default: return "xxxx";
			}
		case 8:
			return "PC";
		}
		return getKindString(kind)+" "+getUnknownModelString(model);
	}


	/**
	 * returns the device model for this String (the number, not the string description) or -1 if invalid 
	 */
	public static int getModelForString(String text){
		int kind = getKindForString(text);
		switch(kind){
		case 1:
			// MRCU models are named in full after the kind prefix, so the text following that prefix
			// is prefix-matched against the model names.
			return MrcuModelEnum.getNumByName(text.substring(DeviceKindEnum.KIND_MRCU.name.length()).trim());
		case 2:
			// Suffix tests are made on the text as given. Because both SPC-7000 and SPC-7100 are
			// checked, the order of these tests has no effect on the result.
			if(text.endsWith( "5000"))return 0; 
			if(text.endsWith( "7000"))return 1; 
			if(text.endsWith( "7100"))return 2; 
			if(text.endsWith( "uSPC"))return 3;
			break;
		case 4:
			if(text.endsWith( "2000"))return 0; 
			if(text.endsWith( "2100"))return 4; 
			if(text.endsWith( "2101"))return 5; 
			if(text.endsWith( "2110"))return 7; 
			if(text.endsWith( "2150"))return 10; 
			if(text.endsWith( "2200"))return 14; 
			if(text.endsWith( "2300"))return 20; 
			if(text.endsWith( "29B0"))return 50; 
			if(text.endsWith( "29B1"))return 51;
			break;
		case 16:
			if(text.endsWith( "7800"))return 0;
			break;
		case 32:
			// 3WM and SPG both use the suffix "7000"; the kind has already been settled by the
			// prefix.
			if(text.endsWith( "7000"))return 0;
			break;
		case 64:
			if(text.endsWith( "7000"))return 0;
			break;
		case 8:
			// PC has only one model, so any text naming the PC kind gives 0.
			return 0;
		}
		return -1;
	}
}
