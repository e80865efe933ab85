/*
 * Orders the six setup steps from Connected to ForeMinZoom and relates them to IntelleCalState
 * values and to a progress percentage. Navigation comes in two styles: getNext and getPrevious
 * return null past either end, while getNextStep and getPrevStep clamp to the last or first step.
 */
package tsx.intelleCal.gui.components.defs;

import java.util.ArrayList;
import java.util.List;

public enum IntelleCalSetupGroupSteps {
	Connected,
	MaxZoom,
	BackFI,
	ForeFI,
	ForeMaxZoom,
	ForeMinZoom;
	
	public enum SetupStepState{
		Todo,
		Done,
		DoneExpert,
		DoneUser,
		Calibrating;
	}

	public IntelleCalSetupGroupSteps getNext() {
		switch(this) {
			case Connected: return MaxZoom;
			case MaxZoom: 	return BackFI;
			case BackFI: 	return ForeFI;
				case ForeFI: 	return ForeMaxZoom;
				case ForeMaxZoom: return ForeMinZoom;
			default: return null;
		}
	}

	public IntelleCalSetupGroupSteps getPrevious() {
		switch(this) {
			case MaxZoom: return Connected;
			case BackFI: 	return MaxZoom;
			case ForeFI: 	return BackFI;
			case ForeMaxZoom: return ForeFI;
			case ForeMinZoom: return ForeMaxZoom;
			default: return null;
		}
	}
	
	public static IntelleCalState getICalStateForStep(IntelleCalSetupGroupSteps step) {
		switch(step) {
			case Connected: 	return IntelleCalState.ICS_DISCONNECTED;
			case MaxZoom: 		return IntelleCalState.ICS_DEFINE_TELE_END;
			case BackFI: 		return IntelleCalState.ICS_DEFINE_BACKGROUND;
			case ForeFI: 		return IntelleCalState.ICS_DEFINE_FOREGROUND;
			case ForeMaxZoom: 	return IntelleCalState.ICS_DEFINE_ROI_AT_TELE_END;
			case ForeMinZoom: 	return IntelleCalState.ICS_DEFINE_ROI_AT_WIDE_END;
				default: return IntelleCalState.ICS_UNDEFINED;
		}
	}
	
	/**
	 * Not an exact inverse of getICalStateForStep: ICS_SETUP_COMPLETE also gives ForeMinZoom, and
	 * ICS_DISCONNECTED gives null rather than Connected.
	 */
	public static IntelleCalSetupGroupSteps getStepForICalState(IntelleCalState ics) {
		switch(ics) {
			case ICS_DEFINE_TELE_END: 	return MaxZoom;
			case ICS_DEFINE_BACKGROUND: return BackFI;
			case ICS_DEFINE_FOREGROUND: return ForeFI;
			case ICS_DEFINE_ROI_AT_TELE_END: 	return ForeMaxZoom;
			case ICS_DEFINE_ROI_AT_WIDE_END: 	return ForeMinZoom;
			case ICS_SETUP_COMPLETE: return ForeMinZoom;
			default:return null;
		}
	}
	
	public static int getSetupProgressForICalState(IntelleCalState ics) {
		// Integer division runs before the subtraction: 100 / 6 = 16, minus 1 gives 15. So the
		// tele end yields 15, the background 30, the foreground 45 and the tele-end Roi 60, while
		// the wide-end Roi and setup complete jump to 100.
		int pps = Math.round(100 / values().length-1);
		switch(ics) {
				case ICS_DEFINE_TELE_END: 	return pps*MaxZoom.ordinal();
				case ICS_DEFINE_BACKGROUND: return pps*BackFI.ordinal();
				case ICS_DEFINE_FOREGROUND: return pps*ForeFI.ordinal();
				case ICS_DEFINE_ROI_AT_TELE_END: 	return pps*ForeMaxZoom.ordinal();
				case ICS_DEFINE_ROI_AT_WIDE_END: 	return 100;
				case ICS_SETUP_COMPLETE: return 		 100;
				default:return 0;
		}
	}
	
	/**
	 * Returns the inclusive run of steps between the two arguments in declaration order, whatever
	 * order they are passed in; for example, ForeFI and MaxZoom give MaxZoom, BackFI, ForeFI.
	 */
	public static List<IntelleCalSetupGroupSteps> getStepInterval(
		final IntelleCalSetupGroupSteps step1, final IntelleCalSetupGroupSteps step2)
	{
		List<IntelleCalSetupGroupSteps> list = new ArrayList<>();
		if(step1.equals(step2)){
			list.add(step1); return list; }
		IntelleCalSetupGroupSteps[] steps = IntelleCalSetupGroupSteps.values();
		IntelleCalSetupGroupSteps max = null, min = null;
		if(step1.ordinal() > step2.ordinal()) {
			max = step1; min = step2;
		} else {
			max = step2; min = step1;
		}
		for(IntelleCalSetupGroupSteps s : steps) {
			if(max.ordinal() >= s.ordinal() && min.ordinal() <= s.ordinal())
				list.add(s);
		}
		return list;	
	}
	
	/**
	 * Finds the step whose ordinal is one higher; ForeMinZoom has none, so it is returned itself.
	 */
	public static IntelleCalSetupGroupSteps getNextStep(IntelleCalSetupGroupSteps current)
	{
		IntelleCalSetupGroupSteps[] steps = IntelleCalSetupGroupSteps.values();
		for(IntelleCalSetupGroupSteps s : steps) {
			if(current.ordinal()+1 == s.ordinal())
				return s;
		}
		return steps[steps.length-1];
	}
	/**
	 * Mirror of getNextStep: Connected has no predecessor and comes back as itself.
	 */
	public static IntelleCalSetupGroupSteps getPrevStep(IntelleCalSetupGroupSteps current)
	{
		IntelleCalSetupGroupSteps[] steps = IntelleCalSetupGroupSteps.values();
		for(IntelleCalSetupGroupSteps s : steps) {
			if(current.ordinal()-1 == s.ordinal())
				return s;
		}
		return steps[0];
	}
}
