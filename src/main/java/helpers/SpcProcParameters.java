/*
 * Builds the page 1 focus, iris and zoom direction parameters, each starting at 0, and files each
 * in a 256-slot array at its register address before handing that array to the base class;
 * clearArrivals resets their arrival flags before a send waits for replies.
 */
package helpers;

/**
 * Holds all process parameters to send or receive.
 * 
 */
public class SpcProcParameters extends ParameterHandling {
	
	/**
	 * These addresses double as indexes into indexed, so each must stay below 256.
	 */
	public static final int REGISTER_ADDRESS_FOCUS_DIR_CONFIG = 25;
	public static final int REGISTER_ADDRESS_IRIS_DIR_CONFIG = 41;
	public static final int REGISTER_ADDRESS_ZOOM_DIR_CONFIG = 57;
	
	/**
	 * Page where this parameter resides (page specific absolute parameters may exist)
	 */
	public static final int PAGE_NBR = 1;
	public static final int NUMBER_OF_PARAMS = 256; // 0..255

	public static final int GLOBAL_MCU_ADDRESS = 2;
	private static final int LOCAL_MCU_ADDRESS = 1;
	
	public Parameter focusDirectionConfig;
	public Parameter irisDirectionConfig;
	public Parameter zoomDirectionConfig;
	
	/**
	 * Only slots 25, 41 and 57 get a parameter; every other slot stays null.
	 */
	public Parameter[] indexed = new Parameter[NUMBER_OF_PARAMS];
	
	/**
	 * Parameters must get a default value initially
	 */
	SpcProcParameters() {
		super(PAGE_NBR, NUMBER_OF_PARAMS, GLOBAL_MCU_ADDRESS, LOCAL_MCU_ADDRESS);
		focusDirectionConfig = createParameterInt(0, REGISTER_ADDRESS_FOCUS_DIR_CONFIG);
		irisDirectionConfig = createParameterInt(0, REGISTER_ADDRESS_IRIS_DIR_CONFIG);
		zoomDirectionConfig = createParameterInt(0, REGISTER_ADDRESS_ZOOM_DIR_CONFIG);
		super.setParameterArrayReference(indexed);
	}
	
	public void clearArrivals() {
		focusDirectionConfig.clearArrived();
		irisDirectionConfig.clearArrived();
		zoomDirectionConfig.clearArrived();
	}
	
	private Parameter createParameterInt(int initialValue, int regAddr) {
		Parameter param = new Parameter(initialValue, regAddr, PAGE_NBR);
		indexed[regAddr] = param;
		return param;
	}

}
