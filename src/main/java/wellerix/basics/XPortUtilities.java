/*
 * Shared constants with no methods: a chassis type name and blade count, a menu item label, and
 * property keys and values. Every interface field is implicitly public, static and final, so a
 * class implementing this interface can use these names unqualified.
 */
package wellerix.basics;

/**
 * collection of shared constant definitions
 */
public interface XPortUtilities {

	public static final String SUPPORTED_CHASSIS_TYPE = "3FLEX SIP290";
	public static final int SUPPORTED_NUMBER_OF_BLADES = 8;
	
	public static final String XPORT_MENUITEM_NONE = "None";
		
	public static final String propertyXPort = "SIP2900 Reset";
	public static final String propertyChassis = "Chassis";
	public static final String propertyDevice = "Device";	
	
	public static final String propertyOpenResetControl = "openResetCtrl";
	public static final String propertyXPortNetworkSettings = "openXportNetworkSettings";
	public static final String propertyReset = "reset";
	public static final String propertyResetXPort = "xport";
	public static final String propertyResetSingle = "single";
	public static final String propertyResetMulti = "multi";
	public static final String propertyResetAll = "all";
	public static final String propertyRemoveAssignment = "remove";
	public static final String propertyAssignTo = "assignTo";
}
