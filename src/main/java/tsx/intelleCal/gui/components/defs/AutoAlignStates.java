/*
 * Maps integer setup and alignment state codes to the AutoAlignmentSetupState enum, where each
 * code is the constant's ordinal. A caller can convert a code either with getForVal, which scans
 * every constant and falls back to AASS_UNDEFINED, or with the prebuilt map, which holds only
 * ordinals 0 through 15 and yields null for any other key.
 */
package tsx.intelleCal.gui.components.defs;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines all constants related to the setup- and alignment state.
 */
public abstract class AutoAlignStates
{
	/**
	 * The declaration order is the numeric encoding: a constant's position is the value that
	 * getForVal and the map match against, so inserting, removing or reordering constants changes
	 * what every incoming code means.
	 */
	public enum AutoAlignmentSetupState {
		AASS_UNDEFINED,
		AASS_SETUP_INITIALIZING,			
		AASS_SETUP_DISCONNECTED,
		AASS_SETUP_DEFINE_MAX_ZOOM,
		AASS_SETUP_DEFINE_BACKGROUND,
		AASS_SETUP_DEFINE_FOREGROUND,
		AASS_SETUP_SELECT_FOREGROUND_AT_TELE,
		AASS_SETUP_SELECT_FOREGROUND_AT_WIDE,
		AASS_SETUP_COMPLETE,
		AASS_SETUP_TERMINATED,
		AASS_SETUP_ERROR,
		AASS_SETUP_OPTIMIZING_FOCUS,
		AASS_SETUP_FOCUS_OPTIMIZER_NO_MATCH_FOUND,
		AASS_SETUP_FOCUS_OPTIMIZER_NO_IMPROVEMENT,
		AASS_SETUP_FOCUS_OPTIMIZER_UNSAFE_REFERENCE,
		AASS_SETUP_VERIFYING_LICENSE,
		AASS_SETUP_CONFIRM_ROI_AT_TELE_END,
		AASS_SETUP_CONFIRM_ROI_AT_TELE_END_WARNING,
		AASS_SETUP_CONFIRM_ROI_AT_WIDE_END,
		/**
		 * Holds ordinal 19 so that AASS_SETUP_CONFIRM_ROI_AT_WIDE_END_WARNING stays at 20 and
		 * AASS_ALIGNMENT at 21.
		 */
		DUMMY_FOR_19,
		AASS_SETUP_CONFIRM_ROI_AT_WIDE_END_WARNING,
		AASS_ALIGNMENT;
		
		/**
		 * Linear scan over values(); any number outside 0 to 21, such as -1 or 22, returns
		 * AASS_UNDEFINED rather than null.
		 */
		public static AutoAlignmentSetupState getForVal(int val) {
			for(AutoAlignmentSetupState s : AutoAlignmentSetupState.values()) {
				if(s.ordinal() == val) return s;
			}
			return AASS_UNDEFINED;
		}
	}

	/**
	 * Built once during class initialization and keyed by ordinal, so 8 maps to
	 * AASS_SETUP_COMPLETE, while 16 and above, including AASS_ALIGNMENT at 21, are absent and
	 * map.get returns null.
	 */
	public final static Map<Integer,AutoAlignmentSetupState> AutoAlignSetupStateValToEnumMap = getAASSMap();

	private static Map<Integer,AutoAlignmentSetupState> getAASSMap()
	{
		Map<Integer,AutoAlignmentSetupState> tmp = new HashMap<>();
		tmp.put(AutoAlignmentSetupState.AASS_UNDEFINED.ordinal(),							AutoAlignmentSetupState.AASS_UNDEFINED);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_INITIALIZING.ordinal(),					AutoAlignmentSetupState.AASS_SETUP_INITIALIZING);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_DISCONNECTED.ordinal(),					AutoAlignmentSetupState.AASS_SETUP_DISCONNECTED);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_DEFINE_MAX_ZOOM.ordinal(),				AutoAlignmentSetupState.AASS_SETUP_DEFINE_MAX_ZOOM);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_DEFINE_BACKGROUND.ordinal(),				AutoAlignmentSetupState.AASS_SETUP_DEFINE_BACKGROUND);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_DEFINE_FOREGROUND.ordinal(),				AutoAlignmentSetupState.AASS_SETUP_DEFINE_FOREGROUND);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_SELECT_FOREGROUND_AT_TELE.ordinal(),			AutoAlignmentSetupState.AASS_SETUP_SELECT_FOREGROUND_AT_TELE);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_SELECT_FOREGROUND_AT_WIDE.ordinal(),			AutoAlignmentSetupState.AASS_SETUP_SELECT_FOREGROUND_AT_WIDE);		
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_COMPLETE.ordinal(),						AutoAlignmentSetupState.AASS_SETUP_COMPLETE);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_TERMINATED.ordinal(),					AutoAlignmentSetupState.AASS_SETUP_TERMINATED);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_ERROR.ordinal(),							AutoAlignmentSetupState.AASS_SETUP_ERROR);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_OPTIMIZING_FOCUS.ordinal(),				AutoAlignmentSetupState.AASS_SETUP_OPTIMIZING_FOCUS);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_FOCUS_OPTIMIZER_NO_MATCH_FOUND.ordinal(),AutoAlignmentSetupState.AASS_SETUP_FOCUS_OPTIMIZER_NO_MATCH_FOUND);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_FOCUS_OPTIMIZER_NO_IMPROVEMENT.ordinal(),AutoAlignmentSetupState.AASS_SETUP_FOCUS_OPTIMIZER_NO_IMPROVEMENT);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_FOCUS_OPTIMIZER_UNSAFE_REFERENCE.ordinal(),AutoAlignmentSetupState.AASS_SETUP_FOCUS_OPTIMIZER_UNSAFE_REFERENCE);
		tmp.put(AutoAlignmentSetupState.AASS_SETUP_VERIFYING_LICENSE.ordinal(),				AutoAlignmentSetupState.AASS_SETUP_VERIFYING_LICENSE);
		return tmp;
	}

}
