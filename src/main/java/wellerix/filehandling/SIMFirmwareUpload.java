package wellerix.filehandling;

import java.util.Hashtable;
import java.util.Observable;

import wellerix.basics.SIMBrowser;

import norrelin.basics.DLLReader;

/**
 * This class provides all functionality to transmit a firmware file to a board.
 * The upload will be initialized by a filename, which determines from what file type it is (MCU, 
 * PROM or FPGA) and all information required from the TBC to transmit the firmware file successfully.
 * 
 *
 */
public class SIMFirmwareUpload extends Observable implements Runnable{
   //Notification Macros
   
   //the file has been changed. fileState and fileType have to be adjusted after notification
   public static final int NOTIFY_FILE = 0;
   //the upload state has changed
   public static final int NOTIFY_UPLOAD = 1;
   //the upload has progressed
   public static final int NOTIFY_PROGRESS = 2;
   //the upload has been started
   public static final int NOTIFY_BEGIN_UPLOAD = 3;
   //the upload has ended
   public static final int NOTIFY_END_UPLOAD = 4;
   
   //the maximum value for the progress bar indicator
   public static final int MAX_PROG = 95;
   
   //Filestates
   public static final int FILE_NOT_SPECIFIED = 0;
   public static final int FILE_VALID = 1;
   public static final int FILE_FORMAT_UNKNOWN = -1;
   public static final int FILE_NOT_FOUND = -2;
   public static final int FILE_SIZE_UNKNOWN = -3;
   
   /**
    * @return a hashtable containing all states of this class, that can apply to the filestate of a SPI upload process
    */
   public static final Hashtable<Integer,String> getFileStates(){
      Hashtable<Integer,String> fileStates = new Hashtable<Integer,String>();
      fileStates.put(FILE_NOT_SPECIFIED, "No file specified");
      fileStates.put(FILE_VALID, "File is valid");
      fileStates.put(FILE_FORMAT_UNKNOWN, "Unknown file format");
      fileStates.put(FILE_NOT_FOUND, "File not found");
      fileStates.put(FILE_SIZE_UNKNOWN, "Unknown file size");
      return fileStates;
   }
   
   //UploadStates
   public static final int UPLOAD_NOT_STARTED = 0;
   public static final int UPLOAD_RUNNING =1;
   public static final int UPLOAD_SUCCESS = 2;
   public static final int UPLOAD_CONNECTING = 3;
   
   //upload fails
   public static final int UPLOAD_FAILURE_CONNECT = -1;    //before upload
   public static final int UPLOAD_FAILURE_FILEERROR = -2;  
   public static final int UPLOAD_FAILURE_ABORTED = -3;
   public static final int UPLOAD_FAILURE_TRANSMIT = -4;
   
   /**
    * @return a hashtable containing all states of this class, that can apply to the uploadstate of a SPI upload process
    */
   public static final Hashtable<Integer,String> getUploadStates(){
      Hashtable<Integer,String> uploadStates = new Hashtable<Integer,String>();
      uploadStates.put(UPLOAD_NOT_STARTED, "Upload not started.");
      uploadStates.put(UPLOAD_CONNECTING, "Upload connecting.");
      uploadStates.put(UPLOAD_RUNNING, "Transferring data.");
      uploadStates.put(UPLOAD_SUCCESS, "Data transfer successful.");
      uploadStates.put(UPLOAD_FAILURE_CONNECT, "Upload failure: No upload connection.");
      uploadStates.put(UPLOAD_FAILURE_FILEERROR, "Upload failure: file access error.");
      uploadStates.put(UPLOAD_FAILURE_ABORTED, "Upload failure: aborted.");
      uploadStates.put(UPLOAD_FAILURE_TRANSMIT, "Upload failure: transmission error.");
      return uploadStates;
   }
   
   //FileTypes
   public static final int FILE_TYPE_FPGA = 0;
   public static final int FILE_TYPE_MCU = 1;
   public static final int FILE_TYPE_PROM = 2;
   
   /**
    * @return a hashtable containing all file types for a new recognized file (recognized by extension)
    */
   public static final Hashtable<Integer, String> getFileTypes(){
      Hashtable<Integer, String> fileTypes = new Hashtable<Integer, String>();
      fileTypes.put(FILE_TYPE_FPGA, "FPGA firmware recognized.");
      fileTypes.put(FILE_TYPE_MCU, "MCU firmware recognized.");
      fileTypes.put(FILE_TYPE_PROM, "PROM firmware recognized.");
      return fileTypes;
   }
   
   //The file which will be transmitted
   private String fileName;
   
   //device ID (FrameGrabberID, MCU-Boardnumbers, etc.)
   private int devID;
   
   // File states
   //FileState
   private int fileState = FILE_NOT_SPECIFIED;
   //file type
   private int fileType = -10;
   
   //upload states
   private int uploadState = UPLOAD_NOT_STARTED;

   
   //upload thread 
   private Thread upload;

   
   //Integer to update progressbar
   private int progBarVal = 0;
   
   /**
    * constructor with settings
    */
   public SIMFirmwareUpload(int deviceID){
      this.devID = deviceID;
   }//end constructor with settings

   /**
    * begins the upload for a software-in progress that does not wait for an acknowledgement
    */
   public void beginUpload(){
      // -------------------------------------
      // notify everybody, that an upload will begin in about 1 seconds
      // -------------------------------------
      setChanged();
      // Observers receive this before the upload thread exists, so they can switch their display
      // while this caller sleeps for one second.
      notifyObservers(NOTIFY_BEGIN_UPLOAD);
      
      try {
         // This sleep runs on the caller's thread, so beginUpload blocks its caller for about a
         // second before the upload thread is started.
         Thread.sleep(1000);    //for the render engine, to stop animation and show connecting animation icon
      } catch (InterruptedException ex) {
         System.err.println("Thread sleep before upload thread was started has been interrupted.");
      }
      
      // -------------------------------------
      // startup the thread that opens the file, read it and proceed the upload
      // -------------------------------------
      this.upload = new Thread(this);
      // The device id in the thread name tells apart concurrent uploads to different boards in
      // thread dumps.
      upload.setName("SIM Firmware Upload "+String.valueOf(this.devID));
      this.upload.start();
      
   }//end beginUpload for a SIM-threading
   
   public void run(){
      // -------------------------------------
      //
      // the run thread will open the file, for that the DLLReader will be used which will start proceed the upload
      // DLLReader is threaded itself, so if an acknowledge failure occurs here, DLLReader will reject the connection for us.
      // Then this upload thread can provide information about success or no success of the upload
      // -------------------------------------
      
      // -------------------------------------
      // first check, if there is a valid file set.
      // format was checked when the filename was set
      // non existing files have to be caught while creating the filestream to the file in C++ 
      // -------------------------------------
      if (this.fileState == FILE_VALID){

         //reset progbarvalue
         this.progBarVal = 0;
      
         // -------------------------------------
         // valid file? start the upload
         // -------------------------------------
         this.uploadState = UPLOAD_CONNECTING;
         
         //notify observers, to make them change animation icon (state will be connecting)
         setChanged();
         notifyObservers(NOTIFY_UPLOAD);
         
         //decide from which filetype this is and start the uploadprocess for that file type.
         int startAnswer = -1;   //this will store the answer; if 0, everything went right
         if (this.fileType == FILE_TYPE_PROM ||this.fileType == FILE_TYPE_FPGA){   //FPGA or PROM
            // PROM and FPGA files share one library start call; only MCU uses a separate entry
            // point.
            startAnswer = DLLReader.dllStartFPGAUPLOAD(this.devID, this.fileName);
         } else if (this.fileType == FILE_TYPE_MCU){
            startAnswer = DLLReader.dllStartMCUUPLOAD(this.devID, this.fileName);
         }
         
         // Any nonzero start code is reported as UPLOAD_FAILURE_CONNECT; specific library codes
         // are not distinguished.
         if(startAnswer != 0){   //not 0 ... some failure occured
            this.uploadState = UPLOAD_FAILURE_CONNECT;  //indicate failure on a connection; CODE HAS TO BE MODIFIED HERE WHEN ERROR CODES FROM THE DDL CHANGE
            //animate running connecting icon until thread has finished animation
            setChanged();
            notifyObservers(NOTIFY_UPLOAD);
            //make everyone comprehend the end of transmission
            setChanged();
            // END_UPLOAD is sent right after the failure state so observers can stop their
            // connecting animation.
            notifyObservers(NOTIFY_END_UPLOAD);
            // This early return skips changeStateInfo, so after a connect failure the state stays
            // at UPLOAD_FAILURE_CONNECT and is never reset to idle.
            return;  //leave the thread
         }
         
         //if we are here, then the startup was successfully. Try to read progress from each board and send this information to all observers. If one board reports a failure, stop it
         this.uploadState = UPLOAD_RUNNING;
         //make everyone comprehend the change to running
         setChanged();
         notifyObservers(NOTIFY_UPLOAD);
         
         try{
            //with this thread there is a strong assumption about the state-machine of browser and SPIThread. The progress read from the library will be 0 forever, if the state-machine of the browser and the progress thread get mixed up
            //in this situation the while statement will never change its value and the thread will run forever.
            //So it is very important to make sure, that there are only threads started up, if this is really intended. SPIProgressBar is responsible. With a wrong implementation there will be no value returned from the A/V-device.
            //MUCH MORE OPPORTUNITIES TO MESS IT UP WITH THE SMALLER API
            if (this.fileType == FILE_TYPE_MCU){   //MCU
               //loop as long as upload is running. PROCESS THREADS FOR MCU UPLOAD HANDLE UPLOADSTATE THEMSELVES
               while (this.uploadState == UPLOAD_RUNNING){
                  // Each call to uploadProgress sleeps 100 ms, which sets the polling rate; the
                  // loop ends only when uploadProgress or another thread moves uploadState away
                  // from UPLOAD_RUNNING.
                  this.uploadProgress(DLLReader.dllMCUUPLOADProgress());
               }//end while
            } else {    //PROM || FPGA    GUI HANDLES UPLOADSTATE
               //loop as long as upload is running
               while (this.uploadState == UPLOAD_RUNNING){
                  this.uploadProgress(DLLReader.dllFPGAUPLOADProgress());
               }//end while
            }//end else
         }catch (InterruptedException e){
            //this will occur, if the TBC connection will be closed while the upload process is running. SPI thread was interrupted
            this.uploadState = UPLOAD_FAILURE_ABORTED;
            // Interruption arrives through the Thread.sleep inside uploadProgress, so an interrupt
            // ends the loop within about 100 ms.
            System.err.println("\nupload failure thru interrupted ex at run of firmwareupload\n");
         }catch (Throwable t){
            //any other failure while reading the progress ends the upload the same way
         }//end catch
         
         //if this point is reached, the started FPGAspi-upload process has finished or has been interrupted. Make it clear to everyone
         setChanged();
         // On success or abort, uploadProgress has already sent UPLOAD and END_UPLOAD, so
         // observers receive these two notifications a second time here.
         notifyObservers(NOTIFY_UPLOAD);
         setChanged();
         notifyObservers(NOTIFY_END_UPLOAD);
         
         //change the infos for state to last about 5 seconds
         changeStateInfo(); //waits 5 sec and then sets uploadState to idle
      } else {
         // -------------------------------------
         // no file set, either not or with a wrong format
         // -------------------------------------
         this.fileState = FILE_FORMAT_UNKNOWN;
         //notify observers
         setChanged();
         notifyObservers(NOTIFY_FILE);
         
         //even if the writer from C++ doesn't know, what to do; just notify the observers that the transmission finished
         setChanged();
         notifyObservers(NOTIFY_END_UPLOAD);
      }
   }//end run
   
   /**
    * @param prog the current progress of the upload has to be interpreted and pushed to all observers
    * @throws InterruptedException if the thread has to rethrow it, because sleep is called
    */
   private synchronized void uploadProgress(int prog) throws InterruptedException{
      // Values above 100 are error codes offset by 100, for example 103 means error 3 in the
      // SIMBrowser error table; the progress bar is not updated for them.
      if (prog > 100){
         // Setting a non-running state here is what ends the polling loop in run.
         this.uploadState = UPLOAD_FAILURE_ABORTED;   //aborted
         //notify everyone, that the upload was aborted (for whatever reason). If we are even here, these wont be errors read from the A/V-device
         //make everyone comprehend the change of the upload state
         setChanged();
         notifyObservers(NOTIFY_UPLOAD);
         
         //make everyone comprehend the end of transmission
         setChanged();
         notifyObservers(NOTIFY_END_UPLOAD);
         // Prints null as the text when the error table has no entry for prog-100.
         System.err.println("\nupload failure thru SIM failure returned by errorCode: "+(prog-100)+" = "+SIMBrowser.getErrorTable().get(prog-100));
      } else {
         //prebuilt reading output for SIM. Can be varied by sending and receiving that statements
         System.out.println(prog); 
         
         // progBarVal is written here and read by getProgBarVal from other threads without
         // synchronization on the reader side.
         this.progBarVal = prog;
         //update progress bars and send that command also to all observers
         setChanged();
         notifyObservers(NOTIFY_PROGRESS);
         // Success is declared above MAX_PROG (95), so a progress of 96 to 100 counts as finished,
         // and the library need not report exactly 100.
         if (prog > MAX_PROG){  //when upload has progressed beyond 95%
            this.uploadState = UPLOAD_SUCCESS;
            //make everyone comprehend the change to success
            setChanged();
            notifyObservers(NOTIFY_UPLOAD);
            
            //make everyone comprehend the end of transmission
            setChanged();
            notifyObservers(NOTIFY_END_UPLOAD);
         }//end if upload finished
         //let it sleep for 100 ms
         Thread.sleep(100);
      }//end else
   }//end uploadProgress
   
   /**
    * changes the status info for the upload values. will wait 5 seconds and then change the state to idle (will also notify observers)
    */
   private void changeStateInfo(){
      try {
         // InterruptedException skips the reset, leaving the final state and progress value in
         // place.
         Thread.sleep(5000);
         this.progBarVal = 0;
         this.uploadState = UPLOAD_NOT_STARTED; //idle again
         setChanged();
         notifyObservers(NOTIFY_UPLOAD);
      } catch (InterruptedException ex) {
         System.err.println("Interrupted Exception at changeStateInfo.");
      }
   }//end changeStateInfo
   
   /**
    * causes an end to the upload observed by all observers. This method is meant to be only used when the wellerix is closing and reset is not required.
    * It can only be used if get upload state is not running. 
    */
   public void endUploadOnClose(){
      //make everyone comprehend the end of transmission
      setChanged();
      // This does not change uploadState and does not stop the upload thread; it only tells
      // observers the transmission ended.
      notifyObservers(NOTIFY_END_UPLOAD);
   }//end endUploadOnClose
   
   
   //--------------------------------------------------------------- Getters and Setters -------------------------------------------------------
   /**
    * sets the filename of this upload and the upload type thru extension. Will produce exactly one or no notification, depending on if filetype is known or not
    * @param fileName the firmware file to upload
    */
   public void setFileName(String fileName){
      
      // Throws NullPointerException on a null name; file type and state are left unchanged in that
      // case.
      this.fileName = fileName.trim();
      
      // -------------------------------------
      // check, if there is a valid file extension
      // -------------------------------------
      String ext = "";
      //get the extension
      if (this.fileName.length() > 4){
         // With no dot, lastIndexOf returns -1 and the whole name becomes the extension. The
         // comparison is case-sensitive, so "X.MCU" is rejected.
         ext = this.fileName.substring(this.fileName.lastIndexOf(".")+1, this.fileName.length());
      }
      // Whether the file exists is not checked here; FILE_VALID only means the extension is known.
      if (ext.equals("mcu") || ext.equals("prom") || ext.equals("fpga")){
         
         // -------------------------------------
         // valid file, set this file as current firmwarefile and notify all observers about this event
         // -------------------------------------
         this.fileState = FILE_VALID;
         //decide, from what type the file is
         if (ext.equals("mcu")){
            this.fileType = FILE_TYPE_MCU;
            //notify observers
            setChanged();
            notifyObservers(NOTIFY_FILE);
         } else if (ext.equals("prom")){
            this.fileType = FILE_TYPE_PROM;
            //notify observers
            setChanged();
            notifyObservers(NOTIFY_FILE);
         } else if (ext.equals("fpga")){
            this.fileType = FILE_TYPE_FPGA;
            //notify observers
            setChanged();
            notifyObservers(NOTIFY_FILE);
         }// end else if ext type 
      }else {
         
         // -------------------------------------
         // invalid file, error message to user
         // -------------------------------------
         this.fileState = FILE_FORMAT_UNKNOWN;
         //notify observers
         setChanged();
         notifyObservers(NOTIFY_FILE);
      }//end else valid extension       
   }//end set filename
  

   
   
   /**
    * @return the progbarvalue, which represents the value of uploaded data in %
    */
   public int getProgBarVal(){
      return this.progBarVal;
   }//end getProgBarVal

   
   /**
    * @return the type of this upload as FileType constant
    */
   public int getFileType(){
      return this.fileType;
   }//end getFileType
   
   /**
    * @return the state of the file as a FileState constant
    */
   public int getFileState(){
      return this.fileState;
   }
   
   /**
    * @return the upload state of this upload as UploadState constant
    */
   public int getUploadState(){
      return this.uploadState;
   }
   
   /**
    * @return the device id for that class
    */
   public int getDeviceID(){
      return this.devID;
   }//end getDeviceID
}//end class SIMFirmwareUpload
