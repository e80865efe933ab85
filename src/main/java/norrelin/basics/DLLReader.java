package norrelin.basics;

/**
 * Class which loads the dllRead library. Exports the linked-in native
 * functions for the TeeBeeTwo.
 */

public class DLLReader {

    static {
	// loads dllRead.dll (Windows) or libdllRead.so (Unix) from the folder dll; loadLibrary takes
	// no folder in the name, so the file is given to load
   	System.load(new java.io.File("dll", System.mapLibraryName("dllRead")).getAbsolutePath());
    }

    /**
     * method dllSendReceive sends a String to a device selected by port 
     * @param ADR -- port number ot the device
     * @param sOB -- the String too send
     * @return the answer from the device or null
     */
    public static synchronized native String dllSendReceive(int ADR, String sOB);

    /**
     * method dllGetDLLState get the state of the DLL
     * @return State of the DLL coded in an Integer -1 for not initialized
     */
    public static synchronized native int dllGetDLLState();
    
    /**
     * method dllFindDevices finds all TeeBeeTwo on the network 
     * @return The found devices
     */
    public static synchronized native int[] dllFindDevices(); 

    /**
     * method dllGetDLLVersion get the dll version, not necessary
     * @return The dlls version
     */
    public static synchronized native int dllGetDLLVersion(); 
  
    /**
     * method dllInitDLL tell the server to initialize all couple stuff must be 
     * called before first receive/send
     * @return the native return value
     */
    public static synchronized native int dllInitDLL(); 
 
    /**
     * method dllCloseDLL stops and unload the dll
     * @return the native return value
     */
    public static synchronized native int dllCloseDLL(); 
    
    /**
     * method dllStartFPGAUPLOAD sets up the upload via file
     * @param ADR -- the port number of the device
     * @param ImagePath -- the full path of the image file
     * @return the upload state
     */
    public static synchronized native int dllStartFPGAUPLOAD(int ADR, String  ImagePath);

    /**
     * method dllFPGAUPLOADProgress tell the progress of the upload
     * @return the upload state
     */
    public static synchronized native int dllFPGAUPLOADProgress();

    /**     
     * method dllStartMCUUPLOAD sets up the MCU upload via file
     * @param ADR -- the port number of the device
     * @param ImagePath -- the full path of the image file
     * @return the upload state
     */
    public static synchronized native int dllStartMCUUPLOAD(int ADR, String  ImagePath);
   
    /**
     * method dllMCUUPLOADProgress tell the progress of the upload
     * @return the upload state
     */
    public static synchronized native int dllMCUUPLOADProgress();

}
