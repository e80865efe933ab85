/*
 * Builds the page 5 focus, iris and zoom velocity parameters, each starting at 0, and files each
 * in a 26-slot array at its register address before handing that array to the base class;
 * clearArrivals resets their arrival flags.
 */
package helpers;

/**
 * Holds all volatile process parameters to send or receive.
 * 
 */
public class SpcProcVolatileParameters extends ParameterHandling {
	/**
	 * Each address is also an index into indexed and must stay within 0..25; 8, 10 and 12 fit.
	 */
	public static final int REGISTER_ADDRESS_FOCUS_VELO_CONFIG = 8;
	public static final int REGISTER_ADDRESS_IRIS_VELO_CONFIG = 10;
	public static final int REGISTER_ADDRESS_ZOOM_VELO_CONFIG = 12;
	
	/**
	 * Page where this parameter resides (page specific absolute parameters may exist)
	 */
	public static final int PAGE_NBR = 5;
	public static final int NUMBER_OF_PARAMS = 26; // 0..25

	public static final int GLOBAL_MCU_ADDRESS = 2;
	private static final int LOCAL_MCU_ADDRESS = 1;
	
	public Parameter focusVelocityConfig;
	public Parameter irisVelocityConfig;
	public Parameter zoomVelocityConfig;
	
	public Parameter[] indexed = new Parameter[NUMBER_OF_PARAMS];
	
	/**
	 * Parameters must get a default value initially
	 */
	SpcProcVolatileParameters() {
		super(PAGE_NBR, NUMBER_OF_PARAMS, GLOBAL_MCU_ADDRESS, LOCAL_MCU_ADDRESS);
		focusVelocityConfig = createParameterInt(0, REGISTER_ADDRESS_FOCUS_VELO_CONFIG);
		irisVelocityConfig = createParameterInt(0, REGISTER_ADDRESS_IRIS_VELO_CONFIG);
		zoomVelocityConfig = createParameterInt(0, REGISTER_ADDRESS_ZOOM_VELO_CONFIG);
		super.setParameterArrayReference(indexed);
	}
	
	public void clearArrivals() {
		focusVelocityConfig.clearArrived();
		irisVelocityConfig.clearArrived();
		zoomVelocityConfig.clearArrived();
	}
	
	/**
	 * A second parameter created with the same address would replace the first in indexed.
	 */
	private Parameter createParameterInt(int initialValue, int regAddr) {
		Parameter param = new Parameter(initialValue, regAddr, PAGE_NBR);
		indexed[regAddr] = param;
		return param;
	}

}
