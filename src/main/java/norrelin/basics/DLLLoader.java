package norrelin.basics;

/**
 * Test class which loads the native library through DLLReader and calls
 * some of its native functions.
 */

class DLLLoader {
    public static void main (String args[]) {

	// dll initialization
	DLLReader.dllInitDLL();
	// The version and state results are fetched but discarded; these calls only exercise the
	// native functions after init.
	DLLReader.dllGetDLLVersion();

	// see if somebody is connected
	DLLReader.dllGetDLLState();
	DLLReader.dllFindDevices();

	// MCU version
	String mcuVersion = DLLReader.dllSendReceive(5588, "[%IRFH]");
	System.out.println("Returned String from dllSendReceive is: " +  mcuVersion);

	// deinitialize the local device
	DLLReader.dllCloseDLL();
    }
}
