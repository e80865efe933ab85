package com.j3d.firmware.update;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.BettyUnitDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.filetype.BulkData;
import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.defs.FirmwareDefinition;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.firmware.pack.defs.FirmwareFormatUtils;
import com.j3d.firmware.update.defs.FirmwareUpdateEvent;
import com.j3d.firmware.update.defs.FirmwareUpdateEventListener;
import com.j3d.firmware.update.defs.FirmwareUpdateJobsForDevice;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.impl.DefaultMessage;
import com.j3d.generics.utils.logger.StdOutLogger;
import com.j3d.generics.utils.logger.TextLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * FirmwareUpdateProcess manages the whole process of uploading firmware
 * update files to several devices. It is based on encapsulated
 * {@link FirmwareUpdateJobsForDevice} for each
 * {@link DeviceDescriptor} to be updated with their related
 * {@link FirmwareJobsForUnit}.
 *
 */
public class FirmwareUpdateProcess implements Observer,
                                              FirmwareUpdateProcessDisplayer
{
  private TextLogger logger;
  private DefaultMessage message;
  private final List<FirmwareUpdateEventListener> listeners =
                                          new ArrayList<FirmwareUpdateEventListener>();
  private FirmwareUploadFeedback feedback;

  private Map<FirmwareFileDescriptor, BulkData> files;
  private Map<String, FirmwareUpdateJobsForDevice> devicesToBeUpdated;
  private List<FirmwareUpdateDeviceProcess> processList;

  private int updateCount;
  private int updatesDone;


  /**
   * Create a firmware update job.
   *
   * @param firmwareResults list of firmware update jobs that shall be handled.
   * @param feedback
   * @param logger default is to create a new {@link StdOutLogger} here
   * @throws IllegalArgumentException
   */
  public FirmwareUpdateProcess(List<FirmwareJobsForUnit> firmwareResults,
                               FirmwareUploadFeedback feedback,
                               TextLogger logger)
                                                 throws IllegalArgumentException
  {
    setLogger(logger);
    setMessage(new DefaultMessage(Message.SeverityEnum.Info,
                                  FirmwareDefinition.FW_INFO_NOT_INITIALIZED,
                                  "FirmwareUpdateProcess has nothing done yet!"));
    setFirmwareUploadFeedback(feedback);
    if (firmwareResults != null)
    {
      createFirmwareUpdate(firmwareResults);
    }
  }


  /**
   * This method is called from the constructor. However, you may use it for
   * later set-up. It will handle the data, assuming the parameter list of
   * unit descriptors contains the address of the UIP device.
   *
   * @param firmwareResults list of units for firmware update. Note that passed
   *                        DevicesAccess must have been initialized already.
   *                        E.g., as {@link BettyDevicesBrowser} provides
   *                        after last successful firmware check.
   * @throws IllegalArgumentException
   */
  public final void createFirmwareUpdate(List<FirmwareJobsForUnit> firmwareResults)
                                                     throws IllegalArgumentException
  {
    if (firmwareResults == null)
    {
      setErrorMsg(FirmwareDefinition.FW_ERR_UPLOAD_NO_FIRMWARE_RESULTS,
        "[createFirmwareUpdate] - "
                  + "Parameter firmwareResults may not be null!");
      throw new IllegalArgumentException("FirmwareResults may not be null!");
    }

    // Units whose device has no connection key are dropped here but still count in updateCount, so
    // the overall progress never reaches 100 for them.
    this.devicesToBeUpdated = groupUpdateJobsByConnection(firmwareResults);
    this.processList = new LinkedList<FirmwareUpdateDeviceProcess>();
    this.files = loadFirmwareUpdateFilesImplementation(firmwareResults);
    // The total is the number of unit jobs, not devices, and it includes jobs whose file failed to
    // load.
    updateCount = firmwareResults.size();
    updatesDone = 0;
  }


  // ---- Update control ----

  /**
   * Create one update process for each connection. Start the uploads.
   * Fire before that the started-messages.
   */
  public void updateAllDevices()
  {
    // Start events fire only when at least one device exists. Device processes are created
    // afterwards, so listeners see started before any progress.
    if (!devicesToBeUpdated.isEmpty())
    {
      fireStarted();
      fireOverallProgressChanged(null);
    }
    // Processes from an earlier run are forgotten, so cancelAllDevices reaches only the current
    // run.
    this.processList.clear();
    for (FirmwareUpdateJobsForDevice jobs: devicesToBeUpdated.values())
    {
      updateDevice(jobs, files);
    }
  }

  /**
   * Cancel all ongoing update operations.
   */
  public void cancelAllDevices()
  {
    for (FirmwareUpdateDeviceProcess process: processList)
    {
      process.cancelAllUnits();
    }
  }


  /**
   * Runs on the Swing thread so listener removal does not race with events fired there. The
   * feedback stops notifying this object.
   */
  public void quit()
  {
    // EDT
    SwingUtilities.invokeLater(new Runnable(){
      @Override
      public void run()
      {
        listeners.clear();
        feedback.deleteObservers();
        feedback.quit();
      }
    });
  }


  // ---- Observer Interface ----

  /**
   * Gets called on each update of the FirmwareUploadFeedback of
   * FirmwareTransferPanel.
   * Calls for decoding of this {@link FirmwareUploadFeedback}.
   * @param o
   * @param arg
   */
  @Override
  public void update(Observable o, Object arg)
  {
    if (o instanceof FirmwareUploadFeedback)
    {
      updateProgressDisplay((FirmwareUploadFeedback)o);
    }
  }


  // ---- private Implementation ----

  /**
   * Group the update jobs by the connection key of the devices of their units.
   *
   * @param firmwareResults
   * @return
   */
  private static Map<String, FirmwareUpdateJobsForDevice> groupUpdateJobsByConnection
                                              (List<FirmwareJobsForUnit> firmwareResults)
  {
    // connectionKey name all firmware servers, that must be updated.
    Map<String, FirmwareUpdateJobsForDevice> result = new HashMap<String, FirmwareUpdateJobsForDevice>();
    for (FirmwareJobsForUnit fwr: firmwareResults)
    {
      String key = fwr.getUnitDescriptor().getDevice().getConnectionKey();
      DeviceDescriptor connectionDevice =
          fwr.getUnitDescriptor().getDevice().getConnectionDevice();
      if (key != null)
      {
        // look for the update task guideline of the UIP connected with
        // the current unit.
        FirmwareUpdateJobsForDevice du = result.get(key);
        if (du == null)
        {
          // create a task guideline if there is no
          // for the current UIP in question yet
          du = new FirmwareUpdateJobsForDevice(connectionDevice);
          result.put(key, du);
        }
        // add the update job for this Unit to the FirmwareUpdateJobsForDevice
        du.addJob(fwr);
      }
    }
    // sort the jobs of each device
    for (FirmwareUpdateJobsForDevice job: result.values())
    {
      job.sort();
    }
    return result;
  }


  /**
   * Load the firmware update files. Block call, return only if ready!
   *
   * @return Map with actually loaded firmware update files content.
   */
  private Map<FirmwareFileDescriptor, BulkData> loadFirmwareUpdateFilesImplementation
                                       (List<FirmwareJobsForUnit> firmwareResults)
  {
    Map<FirmwareFileDescriptor, BulkData> result = new HashMap<FirmwareFileDescriptor, BulkData>();
    int errorCode;
    for(FirmwareJobsForUnit fwr: firmwareResults)
    {
      //----------------------------------------------
      // Specify the firmware file of the firmware job
      // by creating a FirmwareUploadToUnit object.
      //----------------------------------------------
      if (!result.containsKey(fwr.getFirmwareFileDescriptor()))
      {
        // Prepare the upload of the firmware to this unit
        FirmwareUploadToUnit up = fwr.getUnitDescriptor().
            getFirmwareUploadToUnit(logger, this);

        if (null == up)
        {
          // Can't determine the firmware update file
          errorCode = FirmwareFormatUtils.FILE_INTERNAL_ERROR;
          setFirmwareUploadErrorMsg(errorCode, fwr.getFirmwareFile().getPath());
        }
        else if (!up.loadFileAndIdentifyFormat(fwr.getFirmwareFile().getPath()))
        {
          // firmware update format is unknown
          errorCode = up.getFileFormat();
          setFirmwareUploadErrorMsg(errorCode, fwr.getFirmwareFile().getPath());
        }
        else if (!up.isOk())
        {
          logger.addText("Cannot set up firmware update for " + up.toString());
        }
        else
        {
          result.put(fwr.getFirmwareFileDescriptor(), up.getFirmwareData());
        }
      }
    }
    return result;
  }

  /**
   * Create specific error message for each error code.
   *
   * @param errCode {@link FirmwareUploadToUnit} error codes as integer values.
   */
  private boolean setFirmwareUploadErrorMsg(int errCode, String path)
  {
    // Non-negative codes are not errors and return true. Negative codes other than the six FILE_
    // errors only log a warning.
    if (errCode >= 0)
    {
      return true;
    }
    switch (errCode)
    {
      case FirmwareFormatUtils.FILE_INTERNAL_ERROR:
        setErrorMsg(FirmwareDefinition.FW_ERR_UPLOAD_FIRMWARE_FILE,
                    "Internal error while applying file \"" + path + "\"");
        break;
      case FirmwareFormatUtils.FILE_READ_ERROR:
        setErrorMsg(FirmwareDefinition.FW_ERR_UPLOAD_FIRMWARE_FILE,
                    "Firmware file " + path + " read error!");
        break;
      case FirmwareFormatUtils.FILE_SIZE_UNKNOWN:
        setErrorMsg(FirmwareDefinition.FW_ERR_UPLOAD_FIRMWARE_FILE,
                    "Firmware file " + path + " size unknown!");
        break;
      case FirmwareFormatUtils.FILE_NOT_FOUND:
        setErrorMsg(FirmwareDefinition.FW_ERR_UPLOAD_FIRMWARE_FILE,
                    "Firmware file " + path + " not found!");
        break;
      case FirmwareFormatUtils.FILE_FORMAT_UNKNOWN:
        setErrorMsg(FirmwareDefinition.FW_ERR_UPLOAD_FIRMWARE_FILE,
                    "Firmware file " + path + " format unknown!");
        break;
      case FirmwareFormatUtils.FILE_NOT_SPECIFIED:
        setErrorMsg(FirmwareDefinition.FW_ERR_UPLOAD_FIRMWARE_FILE,
                    "Firmware file " + path + " not specified!");
        break;
      default:
        setWarningMsg(FirmwareDefinition.FW_ERR_UPLOAD_FIRMWARE_FILE,
                      "Invalid firmware file " + path +
                      " will not be used!");
    }
    return false;
  }

  /**
   * Create and start the update process for the jobs of one device.
   *
   * @param jobs the update jobs of the device.
   * @param files Map of firmware file {@link BulkData} to be uploaded and
   *              {@link FirmwareFileDescriptor} as key.
   *
   */
  private synchronized void updateDevice(FirmwareUpdateJobsForDevice jobs,
                                         Map<FirmwareFileDescriptor,
                                             BulkData> files)
  {
    FirmwareUpdateDeviceProcess deviceProcess =
            new FirmwareUpdateDeviceProcess(jobs, files, logger);
    this.processList.add(deviceProcess);
    deviceProcess.begin();
  }


  /**
   * How much progress did all update processes reach together?
   * (100 % = all units finished)
   *
   * @return progress as number 0 - 100
   */
  private int getOverallProgress()
  {
    int result = 100;
    // With no jobs, the progress reads 100 rather than dividing by zero.
    if (updateCount != 0)
    {
      result = (100 * updatesDone) / updateCount;
    }
    return result;
  }


  /**
   * Gets called when the observed firmware upload (transfer object {@link FirmwareUploadFeedback})
   * fires its update event. This method decodes the {@link FirmwareUploadFeedback}
   * and informs all listeners about the firmware update progress.
   */
  private synchronized void progressDecoder(FirmwareUploadFeedback feedback)
  {
    // An invalid feedback is still applied with 0 % and "Unknown Message", so the
    // watchdog-restarting progress event still fires.
    Integer percentage = 0;
    String msg = "Unknown Message";
    if (feedback.isValid())
    {
      percentage = feedback.getProgressOrErrorCode();
      try
      {
        msg = feedback.getMessage();
      }
      catch (UnsupportedEncodingException ex)
      {
        msg = "No infos to decode!";
        setWarningMsg(FirmwareDefinition.FW_WARN_UPLOAD_COULD_NOT_DECODE,
                      "[progressDecoder] - " + "There are no infos to decode!");
      }
    }
    else
    {
      setWarningMsg(FirmwareDefinition.FW_WARN_UPLOAD_UNKNOWN_MESSAGE,
                    "[progressDecoder] - " + "Unknown message!");
    }
    String connectionKey = BettyDeviceDescriptor.ipToConnectionKey(feedback.getAddress());
    applyProgress(connectionKey, percentage, msg);
  }


  @Override
  public void applyProgress(String connectionKey, Integer percentage, String msg)
  {
    // Show all messages that contain ERROR with -1%
    if (msg.toLowerCase().contains("error"))
    {
      percentage = -1;
    }
    // Throws a NullPointerException if the connection key has no entry, for example for units
    // skipped by groupUpdateJobsByConnection because their key was null.
    FirmwareJobsForUnit fcr = devicesToBeUpdated.get(connectionKey).getCurrentUploadJob();
    fireProgressChanged(fcr, percentage, msg);
    // A negative value (error) or 100 or more both end the unit. Each such call counts once toward
    // updatesDone, so a unit that reports 100 twice is counted twice.
    if ((percentage < 0) || (percentage >= 100))
    {
      updatesDone++;
      fireFirmwareFinished(fcr, msg);
      fireOverallProgressChanged(fcr);
      if (updatesDone >= updateCount)
      {
        fireFinished();
      }
    }
  }


  /**
   * Update the displayed feedback of each device.
   * <p>
   * Error state 0 means OK (everything seems to work fine); any other
   * error state is reported as unknown error state.
   *
   * @param feedback
   */
  private void updateProgressDisplay(FirmwareUploadFeedback feedback)
  {
    // Only error state 0 is decoded. Any other state is only logged and does not reach
    // applyProgress.
    if (feedback.getErrorState() == 0)
    {
      progressDecoder(feedback);
    }
    else
    {
      setWarningMsg(FirmwareDefinition.FW_WARN_UPLOAD_UNKNOWN_ERROR_STATE,
                    "[updateProgressDisplay] SIPFlashState: Unknown error state");
    }
  }


  // ---- Listener methods ----

  /**
   * Register one new {@link FirmwareUpdateEventListener}
   * @param listener the listener
   */
  public void addFirmwareUpdateEventListener
                                         (FirmwareUpdateEventListener listener)
  {
    synchronized (this.listeners)
    {
      this.listeners.add(listener);
    }
  }

  /**
   * Remove one {@link FirmwareUpdateEventListener}
   * @param listener the listener
   */
  public void removeFirmwareUpdateEventListener
                                         (FirmwareUpdateEventListener listener)
  {
    synchronized (this.listeners)
    {
      this.listeners.remove(listener);
    }
  }


  /**
   * Fire {@link FirmwareUpdateEvent} to all {@link FirmwareUpdateEventListener}.
   */
  private void fireStarted()
  {
    // Resets the counter on each start so that calling updateAllDevices again begins overall
    // progress from 0.
    updatesDone = 0;
    synchronized (this.listeners)
    {
      for (FirmwareUpdateEventListener fuel: this.listeners)
      {
        FirmwareUpdateEvent fue = new FirmwareUpdateEvent(this);
        fuel.started(fue);
      }
    }
  }

  /**
   * Fire {@link FirmwareUpdateEvent} to all {@link FirmwareUpdateEventListener}.
   */
  private void fireProgressChanged(FirmwareJobsForUnit firmwareResult,
                                   int progress, String msg)
  {
    synchronized (this.listeners)
    {
      logger.addText(firmwareResult.getUnitDescriptor() +
                      ": " + msg);
      for (FirmwareUpdateEventListener fuel: this.listeners)
      {
        int overallProgress = this.getOverallProgress();
        FirmwareUpdateEvent fue =
            new FirmwareUpdateEvent(this, firmwareResult, overallProgress, progress, msg);
        fuel.progressChanged(fue);
      }
    }
  }


  /**
   * Fire {@link FirmwareUpdateEvent} to all {@link FirmwareUpdateEventListener}.
   */
  private void fireOverallProgressChanged(FirmwareJobsForUnit firmwareResult)
  {
    synchronized (this.listeners)
    {
      for (FirmwareUpdateEventListener fuel: this.listeners)
      {
        int overallProgress = this.getOverallProgress();
        FirmwareUpdateEvent fue =
            new FirmwareUpdateEvent(this, firmwareResult, overallProgress, 100, "");
        fuel.overallProgressChanged(fue);
      }
    }
  }


  /**
   * Fire {@link FirmwareUpdateEvent} to all {@link FirmwareUpdateEventListener}.
   */
  private void fireFirmwareFinished(FirmwareJobsForUnit firmwareResult, String msg)
  {
    synchronized (this.listeners)
    {
      for (FirmwareUpdateEventListener fuel: this.listeners)
      {
        int overallProgress = this.getOverallProgress();
        FirmwareUpdateEvent fue =
            new FirmwareUpdateEvent(this, firmwareResult, overallProgress, 100, msg);
        fuel.unitFinished(fue);
      }
    }
  }


  /**
   * Fire {@link FirmwareUpdateEvent} to all {@link FirmwareUpdateEventListener}.
   */
  private void fireDeviceFinished(FirmwareJobsForUnit firmwareResult, String msg)
  {
    synchronized (this.listeners)
    {
      for (FirmwareUpdateEventListener fuel: this.listeners)
      {
        int overallProgress = this.getOverallProgress();
        FirmwareUpdateEvent fue =
            new FirmwareUpdateEvent(this, firmwareResult, overallProgress, 100, msg);
        fuel.deviceFinished(fue);
      }
    }
  }


  /**
   * Fire {@link FirmwareUpdateEvent} to all {@link FirmwareUpdateEventListener}.
   */
  private void fireFinished()
  {
    synchronized (this.listeners)
    {
      for (FirmwareUpdateEventListener fuel: this.listeners)
      {
        FirmwareUpdateEvent fue =
            new FirmwareUpdateEvent(this);
        fuel.everythingFinished(fue);
      }
    }
  }

  // ---------- error handling

  /**
   *
   * @param errorNumber
   * @param errorMsg
   */
  private void setErrorMsg(int errorNumber, String errorMsg )
  {
    getMessage().setMessage(Message.SeverityEnum.Error,
                            errorNumber, "[" + getClass().getName() + "] " + errorMsg);
    getLogger().addText(getMessage().getDetailedMessage());
  }


  /**
   * @param warningNumber
   * @param warningMsg
   */
  private void setWarningMsg( int warningNumber, String warningMsg )
  {
    getMessage().setMessage(Message.SeverityEnum.Warning,
                            warningNumber, "[" + getClass().getName() + "] "
                            + warningMsg);
    getLogger().addText(getMessage().getDetailedMessage());
  }


  /**
   *
   * @param infoNumber
   * @param infoMsg
   */
  private void setInfoMsg( int infoNumber, String infoMsg )
  {
    getMessage().setMessage(Message.SeverityEnum.Info,
                            infoNumber, "[" + getClass().getName() + "] "
                            + infoMsg);
    getLogger().addText(getMessage().getDetailedMessage());
  }




  // ---------- setters and getters

  /**
   * Retrieve TextLogger
   * @return TextLogger
   */
  public TextLogger getLogger( )
  {
    return logger;
  }


  /**
   * Note:  Copy by reference!
   *
   * @param myLogger, if null then a new {@link StdOutLogger} will be created
   */
  public final void setLogger( TextLogger myLogger )
  {
    if (myLogger != null)
    {
      logger = myLogger;
    }
    else
    {
      logger = new StdOutLogger();
    }
  }


  /** get the messages
   *
   * @return
   */
  public  DefaultMessage getMessage( )
  {
    return message;
  }


  /** set the message
   *
   * @param message
   */
  private void  setMessage( DefaultMessage message )
  {
    if (message != null)
    {
      this.message = message;
    }
    else
    {
      this.message = new DefaultMessage();
    }
  }


  /** access the firmware load feedback
   *
   * @return
   */
  public FirmwareUploadFeedback getFirmwareUploadFeedback()
  {
    return this.feedback;
  }


  /**
   * Initialize the firmware upload feedback to be used by
   * FirmwareTransferPanel.
   * @param feedback the new feedback. If <code>null</code>, then a
   *                 brand-new one will be created.
   */
  public final void setFirmwareUploadFeedback(FirmwareUploadFeedback feedback)
  {
    this.feedback = ((feedback != null) ? feedback : new FirmwareUploadFeedback());
    // This object observes the feedback. Replacing it does not remove the observer from the
    // previous feedback.
    this.feedback.addObserver(this);
  }


  /** 
   * This class will upload all the necessary firmware files to one specific
   * unit that can be addressed.<br> Attention: If there are two or more files
   * to be uploaded to one specific unit, then listener's method
   * 'public void unitFinished(FirmwareUpdateEvent e)' will be called twice or more.
   *
   */
  private class FirmwareUpdateDeviceProcess implements Observer
  {
    /* Watchdog timeout. */
    private final static int WD_DELAY = 45 * 1000; // 45 s

    private TextLogger logger;
    private Map<FirmwareFileDescriptor, BulkData> files;
    private List<DeviceDescriptor> targetDevices;
    private FirmwareUpdateJobsForDevice jobsForDevice;

    private FirmwareUpdateEventListener listener;
    private Timer watchdog;
    private FirmwareUploadToUnit fu;

    private boolean cancelled = false;

    /**
     * Create and init.
     *
     * @param device the device that shall be updated.
     * @param files list of valid firmware update files.
     * @param logger
     */
    private FirmwareUpdateDeviceProcess(final FirmwareUpdateJobsForDevice device,
                                        Map<FirmwareFileDescriptor, BulkData> files,
                                        TextLogger logger)
    {
      if (logger == null)
      {
        this.logger = new StdOutLogger();
      }
      else
      {
        this.logger = logger;
      }

      if (device == null)
      {
        throw new IllegalArgumentException("FirmwareUpdateDeviceProcess: " +
                "No job list specified");
      }

      this.files = files;
      this.jobsForDevice = device;
      this.listener = createEventListener(getJobs());
      this.watchdog = createWatchdog();
    }


    /**
     * Create the {@link FirmwareUpdateEventListener} that shall do the 
     * final "unit finished" stuff.
     * @return the event listener
     */
    private FirmwareUpdateEventListener createEventListener
                                             (final FirmwareUpdateJobsForDevice jobs)
    {
      return new FirmwareUpdateEventListener()
      {
        /**
         * Not used.
         * @param e not valid
         */
        @Override
        public void overallProgressChanged(FirmwareUpdateEvent e)
        {
        }

        /**
         * Not used.
         * @param e not valid
         */
        @Override
        public void started(FirmwareUpdateEvent e)
        {
        }

        /**
         * Not used.
         * @param e not valid
         */
        @Override
        public void deviceFinished(FirmwareUpdateEvent e)
        {
        }

        /**
         * Not used.
         * @param e not valid
         */
        @Override
        public void everythingFinished(FirmwareUpdateEvent e)
        {
        }

        /**
         * Receive progress for any unit; restart the watchdog if it belongs
         * to the device of the current upload job.
         *
         * @param e
         */
        @Override
        public void progressChanged(FirmwareUpdateEvent e)
        {
          UnitDescriptor eve = e.getFirmwareResult().getUnitDescriptor();
          UnitDescriptor dev = jobs.getCurrentUploadJob().getUnitDescriptor();
          // Progress for any unit on the same device keeps the watchdog alive, not only progress
          // for the current unit.
          if (dev.getDevice().equals(eve.getDevice()))
          {
            watchdog.restart();
          }
        }

        class UnitFinishedRunnable implements Runnable
        {
          final FirmwareJobsForUnit fwr;

          public UnitFinishedRunnable(FirmwareJobsForUnit fwr)
          {
            this.fwr = fwr;
          }


          @Override
          public void run()
          {
            UnitDescriptor dev = jobs.getCurrentUploadJob().getUnitDescriptor();
            DeviceDescriptor unitDevice = dev.getDevice();
            // Device-level post-update operations run only after the last unit of that device.
            // During that work the device logger is swapped for one that also fires progress at
            // 100, then restored.
            if (!jobs.hasMoreJobsForDevice(unitDevice))
            {
              logger.addText("Finished update for device " + unitDevice.toString());
              final TextLogger deviceLogger = unitDevice.getLogger();
              TextLogger progressLogger = new TextLogger()
              {
                @Override
                public void addText(String txt)
                {
                  if (deviceLogger != null)
                  {
                    deviceLogger.addText(txt);
                  }
                  fireProgressChanged(fwr, 100, txt);
                }
              };
              unitDevice.setLogger(progressLogger);
              unitDevice.postUpdateTargetOperations();
              // Restores the original logger. If postUpdateTargetOperations throws, this line is
              // skipped and the progress logger stays installed.
              unitDevice.setLogger(deviceLogger);
            }
            proceed();
          }
        }

        /**
         * Receive progress only for the actually currently updated unit. Then
         * start following updates for this update list.
         * <p>
         * There is one problem: If you start an update, all fired messages
         * will have passed, before the constructor returns the current object
         * to you.
         *
         * @param e describes the FirmwareResult that finished
         */
        @Override
        public void unitFinished(FirmwareUpdateEvent e)
        {
          UnitDescriptor eve = e.getFirmwareResult().getUnitDescriptor();
          UnitDescriptor dev = jobs.getCurrentUploadJob().getUnitDescriptor();
          // Only the unit currently being uploaded on this device advances the job list.
          // unitFinished events for other devices' units reach this listener too and are ignored
          // here.
          if (dev.equals(eve))
          {
            FirmwareJobsForUnit fwr = e.getFirmwareResult();
            logger.addText("Finished update for unit " + dev.toString());
            // Post-unit work runs on its own thread, so the listener loop in fireFirmwareFinished,
            // which holds the listeners lock, is not blocked by device operations or by the next
            // upload.
            Thread postUnitThread = new Thread(new UnitFinishedRunnable(fwr));
            postUnitThread.setName("PostUnitThread " +
                dev.getDevice().getConnectionString());
            postUnitThread.start();
          }
        }
      };
    }


    /**
     * Prepare the devices and start uploading files to the first unit.
     */
    public void begin()
    {
      // A device with no jobs only logs a warning. No listener, watchdog or pre-update step is
      // started, so none of its units count toward updatesDone.
      if (jobsForDevice.getTotal() == 0)
      {
        setWarningMsg(FirmwareDefinition.FW_WARN_UPLOAD_NO_DEVICES,
                     "No device for firmware files to be uploaded");
        return;
      }
      this.targetDevices = this.jobsForDevice.getTargetDevices();
      // do way-specific prepareation of real update 
      jobsForDevice.getViaDevice().preUpdateViaOperations();
      for (DeviceDescriptor target: targetDevices)
      {
        target.preUpdateTargetOperations();
      }

      // start the first upload, indicate device to be updated
      addFirmwareUpdateEventListener(listener);
      watchdog.start();
      proceed();
    }

    public void cancelAllUnits()
    {
      cancelled = true;
      if (fu != null)
      {
        fu.cancelUpload();
      }
    }


    /**
     * Set up and start the update of the next unit. If there is none left,
     * finish the device.
     */
    private synchronized void proceed()
  {
      // Detaches the previous uploader so its later notifications no longer restart the watchdog
      // for the new unit.
      if (fu != null)
      {
        fu.deleteObservers();
        fu = null;
      }
      if (jobsForDevice.hasNext())
      {
        FirmwareJobsForUnit currentCheckResult = jobsForDevice.next();

        // user has aborted => quit here
        if (cancelled)
        {
          abortUnit("[proceed] Update of unit " +
                                 currentCheckResult.getUnitDescriptor().toString() +
                                 " aborted by user");
          return;
        }

        // create an uploader for the unit
        fu =currentCheckResult.getUnitDescriptor().
                               getFirmwareUploadToUnit(logger,
                                                       FirmwareUpdateProcess.this);

        // check, whether fu has been successfully set up
        if ( fu == null)
        {
          abortUnit("[proceed] Update of unit " +
                                 currentCheckResult.getUnitDescriptor().toString() +
                                 " not possible (no update process defined)"); 
          return;
        }
        logger.addText("[proceed] Updating unit "
                                                   + currentCheckResult.getUnitDescriptor().toString());
        //----------------------------------------------
        // Here the update operations for each unit to be updated are called.
        //----------------------------------------------
        currentCheckResult.getUnitDescriptor().preUpdateOperations();
        // The unit needs to check this first, if this is possible, and the
        // unitDescriptor knows the real file type, we use this now
        int format = currentCheckResult.getFirmwareFileDescriptor().getType().firmwareFormat;
        BulkData firmwareData = files.get(currentCheckResult.getFirmwareFileDescriptor());
        // The watchdog is restarted before the file data is set, giving the new unit a full 45 s
        // before its first feedback arrives.
        this.watchdog.restart();
        fu.setFileData(format, firmwareData);
        // abort, if there was not a valid file found
        if (!fu.isValidFile())
        {
          abortUnit("[proceed] Update of unit " + currentCheckResult.getUnitDescriptor().toString()
                  + " not possible (firmware data format was not identified)");
          return;
        }
        // listen to the upload's progress
        fu.addObserver(this);
        // start the upload
        fu.beginUpload();
      }
      else
      {
        this.finishUpdatingDevice("All updates done: " + this.jobsForDevice.toString());
      }
    }


    /**
     * Finish the current unit without a real upload (in case of a user
     * abort, e.g.).
     * @param message the error message to be logged
     */
    private void abortUnit(final String message)
    {
      // Deferred to the Swing thread so proceed() returns and releases its lock before
      // finishUpdatingUnit re-enters proceed() for the next job.
      SwingUtilities.invokeLater(new Runnable()
      {

        @Override
        public void run()
        {
          finishUpdatingUnit(-1, message, true);
        }
      });
    }


    /**
     * Creates a watchdog Timer - if the Timer is not restarted in time,
     * the current unit is finished with a connection error.
     *
     * @return watchdog reference to watchdog Timer
     */
    private Timer createWatchdog()
    {
      return new Timer(WD_DELAY,
                                      new ActionListener()
      {

        @Override
        public void actionPerformed(ActionEvent e)
        {
          // A watchdog timeout ends the current unit with -3 and does not run its post-update
          // operations (abort is false only in the sense that postUpdateOperations still runs).
          finishUpdatingUnit(-3, "Firmware upload error! Probably a connection problem.", false);
        }
      }
                                     );
    }

    /** Finish the current unit and go on with the next one.
     *
     * @param firmwareTransferState progress or error code to be reported
     * @param msg message to be reported
     * @param abort true if the unit was not really updated
     */
    private synchronized void finishUpdatingUnit(int firmwareTransferState, 
                                                 String msg, boolean abort)
    {
      if (!abort)
      {
        jobsForDevice.getCurrentUploadJob().getUnitDescriptor().postUpdateOperations();
      }
      // Counts every unit ending here, whether aborted, timed out or finished normally, so overall
      // progress stays (100 * updatesDone) / updateCount; e.g. 3 of 4 done gives 75.
      updatesDone++;
      fireProgressChanged(jobsForDevice.getCurrentUploadJob(), firmwareTransferState, msg);
      fireOverallProgressChanged(jobsForDevice.getCurrentUploadJob());
      // The message is overwritten by the connection-error text whatever the unit's outcome, so
      // finishUpdatingDevice always logs this wording.
      msg = logConnErrorMsg(this.jobsForDevice);
      if (jobsForDevice.hasNext())
      {
        proceed();
      }
      else
      {
        finishUpdatingDevice(msg);
      }
      // Checked after proceed() has started the next unit, so everythingFinished fires only once
      // the last counted unit is done. applyProgress also increments updatesDone, so both paths
      // feed the same counter.
      if (updatesDone >= updateCount)
      {
        fireFinished();
      }
    }


    /**
     * Update the firmware for this device has finished.
     */
    private void finishUpdatingDevice(String msg)
    {
      // Listeners are removed before stop() so a tick already queued on the Swing timer cannot
      // finish a unit after the device is done.
      ActionListener[] listeners = this.watchdog.getActionListeners();
      for (ActionListener al: listeners)
      {
        this.watchdog.removeActionListener(al);
      }
      this.watchdog.stop();
      jobsForDevice.getViaDevice().postUpdateViaOperations();
      fireDeviceFinished(jobsForDevice.getCurrentUploadJob(), msg);
      // Removal is deferred to the Swing thread because this runs while fireDeviceFinished may be
      // iterating the listener list.
      removeListener(listener);
      // this is a summary of what happened here
      logger.addText("FirmwareUpdateDeviceProcess[finishDevice] " + msg);
    }

    /**
     * Build a connection error msg.
     *
     * @param jobs All jobs, that belong to the specified device
     * @return
     */
    private String logConnErrorMsg(FirmwareUpdateJobsForDevice jobs)
    {
      FirmwareJobsForUnit job = jobs.getCurrentUploadJob();
      return "Firmware upload error! Probably a connection problem with \""
                      + job.getFirmwareFileDescriptor().getType()
                      + "\" of device \""
                      + job.getUnitDescriptor().getDevice().toString() + "\"";
    }


    /**
     * Remove a {@link FirmwareUpdateEventListener}.
     * @param listener the listener
     */
    private void removeListener(final FirmwareUpdateEventListener listener)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          removeFirmwareUpdateEventListener(listener);
        }
      });
    }

    @Override
    public void update(Observable o, Object arg)
    {
      if (o instanceof FirmwareUploadToUnit)
      {
        this.updateWatchdog((FirmwareUploadToUnit) o, arg);
      }
    }

    /**
     * @return the jobs
     */
    public final FirmwareUpdateJobsForDevice getJobs()
    {
      return jobsForDevice;
    }

    /**
     * @param device the jobs to set
     */
    public void setJobs(FirmwareUpdateJobsForDevice device)
    {
      this.jobsForDevice = device;
    }

    private void updateWatchdog(FirmwareUploadToUnit firmwareUpload,
                                Object arg)
    {
      if ((jobsForDevice != null)
           && (jobsForDevice.getCurrentUploadJob() != null)
           && (jobsForDevice.getCurrentUploadJob().getUnitDescriptor()
               instanceof BettyUnitDescriptor))
      {
        UnitDescriptor ud = jobsForDevice.getCurrentUploadJob().getUnitDescriptor();
        // The watchdog is restarted only for feedback from the uploader of the current Betty unit,
        // matched by unit key.
        if (firmwareUpload.getUnitToBeUpdated().getKey().equals(ud.getKey()))
        {
          // this is uploads feedback
          watchdog.restart();
        }
      }
      if (arg instanceof Integer)
      {
        int notify = ((Integer) arg).intValue();
        switch (notify)
        {
          // Notification 4 stops observation of this uploader. Other integer values are ignored.
          case 4:
            // stop observing this firmware update object
            firmwareUpload.deleteObserver(this);
            break;
            default:
        }
      }
    }
  }
}
