package tsx.intelleCal.gui.components.defs;

import java.util.HashMap;
import java.util.Map;

import zennotra.tb2basics.GlobalSettings;

/**
 * Each num is a bit mask. The high bits (see SF) classify the state, and the low bits tell apart
 * states within the same class. These values must stay unique, because getForVal and the map look
 * up by num.
 */
public enum IntelleCalState
{
	/* Disconnected from the SIP. */
	ICS_DISCONNECTED(8388608,"Disconnected from Sip", "Disconnected from Sip"),

	/* Calibration completed with no errors. */
	ICS_CALIBRATION_COMPLETE(8388609,"Calibration completed", ""),

	/* The calibration process was aborted. */
	ICS_CALIBRATION_ABORTED(1082130434,"Calibration was aborted", "Calibration was aborted"),

	/* The SIP cannot proceed with IntelleCal due to a license problem. */
	ICS_LIC_ERROR(-1870659484,"License error", "License error"),

	/* There is no communication between SIP and IntelleCal. */
	ICS_COM_ERROR(-2004877211,"Communication error", "Communication error"),

	/* The rig moved in the wrong direction. */
	ICS_RIG_ERROR(-2071986074,"Wrong direction error", "Wrong direction"),

	/* Signal clipping occurred. */
	ICS_CAL_ERROR(-2105540505,"Clipping error", "Clipping error"),

	/* Calibration files are empty. */
	ICS_CAL_EMPTY(-2105540504,"Calibration files are empty", "Calibration files are empty"),

	/* Lut upload failure. */
	ICS_LUT_UPLOAD_ERROR(679477353,"LUT Upload failed", "LUT Upload failed"),

	/* User SIP control requested: identifies the current tele end. */
	ICS_DEFINE_TELE_END(5243080,"Define zoom at tele end", "Adjust maximum Zoom"),

	/* User SIP control requested: focus at background. */
	ICS_DEFINE_BACKGROUND(5243081,"Define background focus/iris", "Focus on distant object"),

	/* User SIP control requested: focus at foreground. */
	ICS_DEFINE_FOREGROUND(5243082,"Define foreground focus/iris", "Focus on near object"),
	
	/* User SIP control requested: identifies the current Roi at tele end. */
	ICS_DEFINE_ROI_AT_TELE_END(5243083,"Define Roi at tele end", "Define Roi at tele end"),
	
	/* User SIP control requested: identifies the current Roi at wide end. */
	ICS_DEFINE_ROI_AT_WIDE_END(5243084,"Define Roi at wide end", "Define Roi at wide end"),


	/* IntelleCal Setup completed. */
	ICS_SETUP_COMPLETE(5505229,"Setup Done", "Setup Done"),

	/* Warning notice: the Roi match at the tele end needs to be confirmed. */
	ICS_TELE_ROI_WARNING(1095762220,"Confirm Roi match at tele end warning", "Roi match at tele end warning!"),

	/* Warning notice: the Roi match at the wide end needs to be confirmed. */
	ICS_WIDE_ROI_WARNING(1095762221,"Confirm Roi match at wide end warning", "Roi match at wide end warning!"),

	/* The rig execute motor movements. */
	ICS_INITIALIZING(4718992,"Moving Rig...", ""),

	/* Internal state: no predefined message. */
	ICS_LOOKUP(2097652,"Lookup state", ""),

	/* The calibration is matching zoom. */
	ICS_MATCHING_ZOOM(2097653,"Matching Zoom...", "Matching Zoom..."),

	/* The calibration is matching background. */
	ICS_MATCHING_BACKGROUND(2097654,"Matching Background...", "Aligning back- and foreground..."),

	/* The calibration is matching foreground. */
	ICS_MATCHING_FOREGROUND(2097655,"Matching Foreground...", "Aligning back- and foreground..."),

	/* The calibration is uploading luts. */
	ICS_UPLOADING_LUTS(2097656,"Uploading Luts...", "Uploading Luts..."),

	/* IntelleCal is ready to upload Luts to the SIP. */
	ICS_READY_FOR_UPLOAD(2359801,"Ready Lut upload...", "Ready Lut upload..."),

	/* IntelleCal is waiting for the foreground target to be removed. */
	ICS_CONFIRM_CHART_REMOVAL(2359802,"Waiting for Chart removal...", "Remove your foreground target and proceed."),

	/* Warning notice: the current scene cannot be analyzed during lookup. */
	ICS_LOOKUP_WARNING(1092616792,"Lookup warning", "IntelleCal cannot perform image analysis with the current scene."),

	/* Warning notice: the current scene cannot be analyzed during Zoom matching. */
	ICS_MATCHING_ZOOM_WARNING(1092616793,"Matching Zoom Warning", "IntelleCal cannot perform image analysis with the current scene."),

	/* Warning notice: the current scene cannot be analyzed during background matching. */
	ICS_MATCHING_BACKGROUND_WARNING(1092616794,"Matching Background Warning", "IntelleCal cannot perform image analysis with the current scene."),

	/* Warning notice: the current scene cannot be analyzed during foreground matching. */
	ICS_MATCHING_FOREGROUND_WARNING(1092616795,"Matching Foreground Warning", "IntelleCal cannot perform image analysis with the current scene."),
	
	/* IntelleCal is about to verify the current license. */
	ICS_VERIFYING_LICENSE(525188,"Verifying License...", ""),
	
	/* IntelleCal enters alignment state. */
	ICS_ENTERING_ALIGNMENT(525189,"Alignment process started", ""),
	
	/* IntelleCal is currently optimizing iris. */
	ICS_OPTIMIZING_IRIS(525190,"Optimizing Iris...", "Optimizing Iris..."),
	
	/* Undefined state. */
	ICS_UNDEFINED(65535,"<Undefined>", "");

	private final int num;
	private final String sname, defaultMsg;

	IntelleCalState(int num, final String sname, final String defaultMsg)
	{
		this.num = num;
		// Runs during enum class initialisation, so in developer mode every constant is printed
		// once on first use of the class.
		if(GlobalSettings.isDeveloperMode()) System.out.println(num + " = " + name() + " = " + sname);
		this.sname = sname;
		this.defaultMsg = defaultMsg;
	}

	/**
	 * Flag bits tested against num. Bit 31 is the sign bit, so any negative num counts as a
	 * failure state, ICS_LIC_ERROR for example.
	 */
	private interface SF
	{
		/**
		 * Equals Integer.MIN_VALUE. The tests therefore use a nonzero check rather than a
		 * greater-than-zero check.
		 */
		public final static int ICS_FLAG_FAILURE = 1 << 31;
		public final static int ICS_FLAG_WARNING = 1 << 30;
		public final static int ICS_FLAG_ERROR = 1 << 29;
		public final static int ICS_FLAG_STARTUP_IRREGULARITY = 1 << 28;
		public final static int ICS_FLAG_COMMUNICATIONS_IRREGULARITY = 1 << 27;
		public final static int ICS_FLAG_RIGMOTOR_IRREGULARITY = 1 << 26;
		public final static int ICS_FLAG_ALIGNMENT_IRREGULARITY = 1 << 25;
		public final static int ICS_FLAG_VIDEO_IRREGULARITY = 1 << 24;
		/**
		 * ICS_DISCONNECTED is 8388608, exactly this bit, so it counts as a rim state and nothing
		 * else.
		 */
		public final static int ICS_FLAG_RIM_STATE = 1 << 23;
		/**
		 * For example, ICS_DEFINE_TELE_END is 5243080 = 4194304 (setup) + 1048576 (selectable) +
		 * 200, so both isSetupState and isSelectableState hold.
		 */
		public final static int ICS_FLAG_SETUP_STATE = 1 << 22;
		
		public final static int ICS_FLAG_ALIGNMENT_STATE = 1 << 21;
		public final static int ICS_FLAG_SELECTABLE_STATE = 1 << 20;
		
		public final static int ICS_FLAG_INTERMEDIATE_STATE = 1 << 19;
		public final static int ICS_FLAG_WAIT_STATE = 1 << 18;
	}

	public int num(){ return this.num; }
	
	public String stateName(){ return this.sname; }

	public String defaultStateMsg(){ return this.defaultMsg; }

	/**
	 * All the flag tests dereference state, so passing null throws.
	 */
	public static boolean isFailureState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_FAILURE) != 0;}

	public static boolean isWarningState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_WARNING) != 0;}

	public static boolean isErrorState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_ERROR) != 0;}

	public static boolean isStartupIrregularityState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_STARTUP_IRREGULARITY) != 0;}

	public static boolean isCommIrregularityState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_COMMUNICATIONS_IRREGULARITY) != 0;}

	public static boolean isRigmotorIrregularityState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_RIGMOTOR_IRREGULARITY) != 0;}

	public static boolean isAlignmentIrregularityState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_ALIGNMENT_IRREGULARITY) != 0;}

	public static boolean isVideoIrregularityState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_VIDEO_IRREGULARITY) != 0;}

	public static boolean isRimState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_RIM_STATE) != 0;}

	public static boolean isSetupState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_SETUP_STATE) != 0;}
	
	public static boolean isAlignmentState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_ALIGNMENT_STATE) != 0;}

	public static boolean isSelectableState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_SELECTABLE_STATE) != 0;}
	
	public static boolean isIntermediateState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_INTERMEDIATE_STATE) != 0;}

	public static boolean isWaitState(IntelleCalState state){ return (state.num() & SF.ICS_FLAG_WAIT_STATE) != 0;}

	/**
	 * Linear scan over all constants. An unknown value returns null, not ICS_UNDEFINED, so callers
	 * must check the result.
	 */
	public static IntelleCalState getForVal(int val)
	{
		for(IntelleCalState s : IntelleCalState.values()) {
			if(s.num() == val) return s;
		}
		return null;
	}

	/**
	 * Built once during class initialisation, after all constants exist. A constant added to the
	 * enum is not found here unless it is also put in the map.
	 */
	public final static Map<Integer,IntelleCalState> IcalSetupStateValToEnumMap = getIcalStateMap();

	private static Map<Integer,IntelleCalState> getIcalStateMap()
	{
		// Duplicate nums would make later puts overwrite earlier ones, so each num must be unique.
		Map<Integer,IntelleCalState> tmp = new HashMap<>();
		tmp.put(ICS_CALIBRATION_ABORTED.num,ICS_CALIBRATION_ABORTED);
		tmp.put(ICS_CAL_EMPTY.num,ICS_CAL_EMPTY);
		tmp.put(ICS_RIG_ERROR.num,ICS_RIG_ERROR);
		tmp.put(ICS_CAL_ERROR.num,ICS_CAL_ERROR);
		tmp.put(ICS_COM_ERROR.num,ICS_COM_ERROR);
		tmp.put(ICS_LIC_ERROR.num,ICS_LIC_ERROR);
		tmp.put(ICS_LUT_UPLOAD_ERROR.num,ICS_LUT_UPLOAD_ERROR);
		tmp.put(ICS_DISCONNECTED.num,ICS_DISCONNECTED);
		tmp.put(ICS_CALIBRATION_COMPLETE.num,ICS_CALIBRATION_COMPLETE);
		tmp.put(ICS_DEFINE_TELE_END.num,ICS_DEFINE_TELE_END);
		tmp.put(ICS_DEFINE_BACKGROUND.num,ICS_DEFINE_BACKGROUND);
		tmp.put(ICS_DEFINE_FOREGROUND.num,ICS_DEFINE_FOREGROUND);
		tmp.put(ICS_TELE_ROI_WARNING.num,ICS_TELE_ROI_WARNING);
		tmp.put(ICS_WIDE_ROI_WARNING.num,ICS_WIDE_ROI_WARNING);
		tmp.put(ICS_DEFINE_ROI_AT_TELE_END.num,ICS_DEFINE_ROI_AT_TELE_END);
		tmp.put(ICS_DEFINE_ROI_AT_WIDE_END.num,ICS_DEFINE_ROI_AT_WIDE_END);
		tmp.put(ICS_VERIFYING_LICENSE.num,ICS_VERIFYING_LICENSE);
		tmp.put(ICS_INITIALIZING.num, ICS_INITIALIZING);
		tmp.put(ICS_SETUP_COMPLETE.num, ICS_SETUP_COMPLETE);
		tmp.put(ICS_LOOKUP.num, ICS_LOOKUP);
		tmp.put(ICS_MATCHING_ZOOM.num, ICS_MATCHING_ZOOM);
		tmp.put(ICS_MATCHING_BACKGROUND.num, ICS_MATCHING_BACKGROUND);
		tmp.put(ICS_MATCHING_FOREGROUND.num, ICS_MATCHING_FOREGROUND);
		tmp.put(ICS_OPTIMIZING_IRIS.num, ICS_OPTIMIZING_IRIS);
		tmp.put(ICS_UPLOADING_LUTS.num, ICS_UPLOADING_LUTS);
		tmp.put(ICS_CONFIRM_CHART_REMOVAL.num, ICS_CONFIRM_CHART_REMOVAL);
		tmp.put(ICS_READY_FOR_UPLOAD.num, ICS_READY_FOR_UPLOAD);
		tmp.put(ICS_MATCHING_ZOOM_WARNING.num, ICS_MATCHING_ZOOM_WARNING);
		tmp.put(ICS_MATCHING_BACKGROUND_WARNING.num, ICS_MATCHING_BACKGROUND_WARNING);
		tmp.put(ICS_MATCHING_FOREGROUND_WARNING.num, ICS_MATCHING_FOREGROUND_WARNING);
		tmp.put(ICS_ENTERING_ALIGNMENT.num, ICS_ENTERING_ALIGNMENT);
		tmp.put(ICS_LOOKUP_WARNING.num, ICS_LOOKUP_WARNING);
		tmp.put(ICS_UNDEFINED.num, ICS_UNDEFINED);
		return tmp;
	}
}
