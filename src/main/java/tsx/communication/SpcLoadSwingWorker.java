package tsx.communication;

import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.flash.FlashManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.exceptions.ConnectionLostException;
import com.j3d.comm.exceptions.SanityCheckFailedException;
import com.j3d.generics.utils.Utils;
import com.j3d.generics.utils.logger.TextLogger;

import java.awt.Container;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import tsx.calibration.TsxData;

/**
 * SwingWorker implementation to work through a list of up/download steps added
 * via the add -methods.
 */
public class SpcLoadSwingWorker extends SwingWorker<Void, Void> {
    // <editor-fold defaultstate="collapsed" desc="Constants">
    // <editor-fold defaultstate="collapsed" desc="PropertyChange handling">
    /**
     * Sporadically fired error events for displaying an error message in the
     * associated progress bar.
     *
     * @return The FireEvent has to be the error message to display
     */
    public static final String PROPERTY_ERROR = "error";
    /**
     * Progress event, fired at the beginning of a new step or at begin and end.
     * Will also update the associated ProgressBar (if one is set).
     *
     * @return int The new state of the progress is the new value of the fired
     * event.
     */
    public static final String PROPERTY_PROGRESS = "progress";
    /**
     * Fired "sporadically" to publish state changes of the SwingWorker.
     *
     * @return New value is one of 'PENDING', 'STARTED', or 'DONE'.
     */
    public static final String PROPERTY_STATE = "state";
// </editor-fold>
// <editor-fold defaultstate="collapsed" desc="min/max Values">
    /**
     * Pause of x milliseconds when opening connection to SPC 7000
     */
    public static final int MIN_PAUSE_CONNECT = 0;
    /**
     * Number of miliseconds to wait before hiding (if necessary) an associated
     * progress bar to avoid redrawing.
     */
    public static final int HIDE_PROGRESS_TIME = 10000;
    /**
     * Distance above which an lens LUT is considered invalid.
     */
    public static final int SANITY_MAX_DISTANCE = 4096;
// </editor-fold>
    // </editor-fold>
    private boolean continueOnUnitFailure = false;
    /**
     * Models of the SPC unit to talk to
     */
    private TsxData.SpcModelEnum spcModel = TsxData.SpcModelEnum.SPC_5000;
    /**
     * Used only when the model is not SPC_7000; it must be set via setCoLa before steps for that
     * model are added, because the steps capture the reference at creation.
     */
    private CoLaConnection cola;
    /**
     * Shared by every SPC_7000 step this worker creates, so a PacketManager set later still
     * reaches steps that were already added.
     */
    private FlashManager flashManager = new FlashManager();
    private TextLogger log;
    /**
     * State message
     */
    private String message;
    private JProgressBar jProgressBar;
    private Timer progHideTimer = null;

    /**
     * A progress bar counts as active only while it is enabled; done() disables it so that the
     * hide timer may reset it.
     */
    private boolean isProgressActive() {
        return null != jProgressBar && jProgressBar.isEnabled();
    }

    private void setProgressActive(boolean active) {
        if (null != jProgressBar) {
            jProgressBar.setEnabled(active);
        }
    }
    /**
     * List of steps to perform in this swingworker.
     */
    private List<AbstractSpcLoadStep> steps =
            Collections.synchronizedList(new ArrayList<AbstractSpcLoadStep>());
    /**
     * Runnable to run when the loader is finished.
     */
    private Runnable onDone = null;
    /**
     * Listener for PropertyChanges: Fired PROGRESS-Events are used to update the
     * jProgressBar (if one is assigned via setJProgressBar()) on the EDT.
     */
    private PropertyChangeListener pcl = new PropertyChangeListener() {

        // Only PROGRESS events update the bar; the message is read at event time, so it reflects
        // the latest setMessage call.
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (null == jProgressBar) {
                return;
            }
            if (PROPERTY_PROGRESS.equalsIgnoreCase(evt.getPropertyName())) {
                int progress = (Integer) evt.getNewValue();
                String message = getMessage();
                jProgressBar.setValue(progress);
                jProgressBar.setString(message);
                jProgressBar.setVisible(true);
                setProgressActive(true);
            }
        }
    };

    /**
     * Create a new SpcLoadSwingWorker using log for output of states/errors and
     * jProgressBar (if passed - can be null) displaying progress to the user.
     *
     * @param log
     * @param jProgressBar
     */
    public SpcLoadSwingWorker(TextLogger log, JProgressBar jProgressBar) {
        this.log = log;
        setJProgressBar(jProgressBar);
    }

    /**
     * Appends a step to this SwingWorker. If a JProgressBar is assigned via
     * setJProgressBar all related info texts to this single step to be able to
     * display a nice progress percentage.
     *
     * @param step The step to be performed
     * @return True if the step was added.
     */
    public boolean add(AbstractSpcLoadStep step) {
        // Steps are run in the order they were added.
        return steps.add(step);
    }

    /**
     * Appends all of the elements in the specified collection to the list of
     * steps to be performed. The behavior of this operation is undefined if the
     * specified collection is modified while the operation is in progress.
     *
     * @param steps A Collection of AbstractSpcLoadSteps, containing all steps to
     * be performed.
     * @return true if this list changed as a result of the call.
     * @exception NullPointerException if the specified collection is null.
     * @see addAll(Collection<? extends E> c)
     */
    public boolean addAll(Collection<AbstractSpcLoadStep> steps) {
        return this.steps.addAll(steps);
    }

    /**
     * @return the number of steps added to this SwingWorker.
     */
    public int getSteps() {
        return steps.size();
    }

    /**
     * Formats the provided bytearray (maximum 32 columns) and logs it using the
     * associated TextLogger instance.
     *
     * @param lut bytearray (max 32 columns) to be logged.
     */
    public void logByteArray(byte[] lut) {
        // Without a logger nothing is formatted at all.
        if (null == log) {
            return;
        }
        String logString = "";
        int col = 0;
        for (byte value : lut) {
            logString += String.format("%02X ", value);
            // Emits one log line per 32 bytes, for example 70 bytes give lines of 32, 32 and 6
            // values, followed by a footer of 96 '=' characters.
            if (col < 31) {
                col++;
            } else {
                col = 0;
                log.addText(logString);
                logString = "";
            }
        }
        if (logString.length() > 0) {
            log.addText(logString);
        }
        String footer = "";
        for (int i = 0; i < 96; i++) {
            footer += "=";
        }
        log.addText(footer);
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, uploading a given byte buffer to page in flash memory.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param page Page of the tsx file to modify.
     * @param data Byte array containing the data to be written to the flash
     * page.
     * @param type Type of (possibly) affected flash (ARM/FLASH/OCP)
     * @see add(AbstractSpcLoadStep)
     */
    public void addUploadStep(String name, int page, byte[] data, FlashTypeEnum type) {
        AbstractSpcLoadStep result = null;
        // The model is read when the step is added, so setSpcModel must be called before adding
        // steps; later changes do not convert steps that already exist.
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            result = new Spc7000UploadStep(name, page, data, flashManager);
        } else {
            result = new Spc5000UploadStep(name, page, data, type, cola);
        }
        add(result);
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, uploading a given int[] buffer to page in flash memory.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param page Page of the tsx file to modify.
     * @param lut Int array containing the data to be written to the flash page.
     * @param type Type of (possibly) affected flash (ARM/FLASH/OCP)
     * @see add(AbstractSpcLoadStep)
     */
    public void addUploadStep(String name, int page, int[] lut, FlashTypeEnum type) {
        AbstractSpcLoadStep result = null;
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            result = new Spc7000UploadStep(name, page, lut, flashManager);
        } else {
            result = new Spc5000UploadStep(name, page, lut, type, cola);
        }
        add(result);
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, uploading a given byte buffer to page in flash memory
     * of any other Click&Go unit connected via the SPC7000.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param receiver DaisyAddress of the receiver/uploader to work on.
     * @param page Page of the tsx file to modify.
     * @param data Byte array containing the data to be written to the flash
     * page.
     * @see add(AbstractSpcLoadStep)
     */
    public void add7000ChainUploadStep(String name, DaisyAddress receiver, int page, byte[] data) {
        // For any model other than SPC_7000, the call silently adds nothing.
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            add(new Spc7000ChainLUTUploadStep(name, receiver, page, data, flashManager));
        }
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, uploading a given int[] buffer to page in flash memory
     * of any other Click&Go unit connected via the SPC7000.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param receiver DaisyAddress of the receiver/uploader to work on.
     * @param page Page of the tsx file to modify.
     * @param lut Int array containing the data to be written to the flash page.
     * @see add(AbstractSpcLoadStep)
     */
    public void add7000ChainUploadStep(String name, DaisyAddress receiver, int page, int[] lut) {
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            add(new Spc7000ChainLUTUploadStep(name, receiver, page, lut, flashManager));
        }
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, downloading a page in flash memory into a given byte
     * buffer.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param page Page of the tsx file to read.
     * @param data Byte array receiving the data read from the flash page.
     * @param type Type of (possibly) affected flash (ARM/FLASH/OCP)
     * @see add(AbstractSpcLoadStep)
     */
    public void addDownloadStep(String name, int page, byte[] data, FlashTypeEnum type) {
        AbstractSpcLoadStep result = null;
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            result = new Spc7000DownloadStep(name, page, data, flashManager);
        } else {
            result = new Spc5000DownloadStep(name, page, data, type, cola);
        }
        add(result);
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, downloading a page in flash memory into a given int[]
     * buffer.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param page Page of the tsx file to read.
     * @param lut Int array receiving the data read from the flash page.
     * @param type Type of (possibly) affected flash (ARM/FLASH/OCP)
     * @see add(AbstractSpcLoadStep)
     */
    public void addDownloadStep(String name, int page, int[] lut, FlashTypeEnum type) {
        AbstractSpcLoadStep result = null;
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            result = new Spc7000DownloadStep(name, page, lut, flashManager);
        } else {
            result = new Spc5000DownloadStep(name, page, lut, type, cola);
        }
        add(result);
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, downloading a page in flash memory of any other
     * Click&Go unit connected via the SPC7000 into a given byte buffer.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param receiver DaisyAddress of the receiver/uploader to work on.
     * @param page Page of the tsx file to read.
     * @param data Byte array receiving the data read from the flash page.
     * @see add(AbstractSpcLoadStep)
     */
    public void add7000ChainDownloadStep(String name, DaisyAddress receiver, int page, byte[] data) {
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            add(new Spc7000ChainLUTDownloadStep(name, receiver, page, data, flashManager));
        }
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, downloading a page in flash memory of any other
     * Click&Go unit connected via the SPC7000 into a given int[] buffer.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param receiver DaisyAddress of the receiver/uploader to work on.
     * @param page Page of the tsx file to read.
     * @param lut Int array receiving the data read from the flash page.
     * @see add(AbstractSpcLoadStep)
     */
    public void add7000ChainDownloadStep(String name, DaisyAddress receiver, int page, int[] lut) {
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            add(new Spc7000ChainLUTDownloadStep(name, receiver, page, lut, flashManager));
        }
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, verifying the page in flash memory against a given byte
     * buffer.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param page Page of the tsx file to modify.
     * @param data Byte array containing the data to be compared to the flash
     * page.
     * @param type Type of (possibly) affected flash (ARM/FLASH/OCP)
     * @see add(AbstractSpcLoadStep)
     */
    public void addVerifyStep(String name, int page, byte[] data, FlashTypeEnum type) {
        AbstractSpcLoadStep result = null;
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            result = new Spc7000VerifyStep(name, page, data, flashManager);
        } else {
            result = new Spc5000VerifyStep(name, page, data, type, cola);
        }
        add(result);
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, verifying the page in flash memory against a given int[]
     * buffer.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param page Page of the tsx file to modify.
     * @param lut Int array containing the data to be compared to the flash page.
     * @param type Type of (possibly) affected flash (ARM/FLASH/OCP)
     * @see add(AbstractSpcLoadStep)
     */
    public void addVerifyStep(String name, int page, int[] lut, FlashTypeEnum type) {
        AbstractSpcLoadStep result = null;
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            result = new Spc7000VerifyStep(name, page, lut, flashManager);
        } else {
            result = new Spc5000VerifyStep(name, page, lut, type, cola);
        }
        add(result);
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, verifying the page in flash memory of any other
     * Click&Go unit connected via the SPC7000.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param receiver DaisyAddress of the receiver/uploader to work on.
     * @param page Page of the tsx file to modify.
     * @param data Byte array containing the data to be compared to the flash
     * page.
     * @see add(AbstractSpcLoadStep)
     */
    public void add7000ChainVerifyStep(String name, DaisyAddress receiver, int page, byte[] data) {
        AbstractSpcLoadStep result = null;
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            result = new Spc7000ChainVerifyStep(name, receiver, page, data, flashManager);
            add(result);
        }
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, verifying the page in flash memory of any other
     * Click&Go unit connected via the SPC7000.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param receiver DaisyAddress of the receiver/uploader to work on.
     * @param page Page of the tsx file to modify.
     * @param lut Int array containing the data to be compared to the flash page.
     * @see add(AbstractSpcLoadStep)
     */
    public void add7000ChainVerifyStep(String name, DaisyAddress receiver, int page, int[] lut) {
        AbstractSpcLoadStep result = null;
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            result = new Spc7000ChainVerifyStep(name, receiver, page, lut, flashManager);
            add(result);
        }
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, checking a (given) byte buffer for a minimum/maximum
     * gap.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param lut Byte array, containing the data to be checked
     */
    public void addSanityStep(String name, byte[] lut) {
        // Byte LUTs always use SANITY_MAX_DISTANCE and SEVERE, so a failure aborts the whole run.
        add(new LensLutSanityStep(name, lut,
                SANITY_MAX_DISTANCE,
                Level.SEVERE));
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, checking a (given) int buffer for a minimum/maximum gap.
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param lut Int array, containing the data to be checked
     * @param maxDistance Maximum allowed distance between max and min value of
     * the passed data
     */
    public void addSanityStep(String name, int[] lut, int maxDistance) {
        addSanityStep(name, lut, maxDistance, Level.SEVERE);
    }

    /**
     * A level other than SEVERE turns a failed check into a warning, and the run continues.
     */
    public void addSanityStep(String name, int[] lut, int maxDistance, Level level) {
        add(new LensLutSanityStep(name, lut,
                maxDistance,
                level));
    }

    /**
     * Appends a step to the list of Steps to be performed by this
     * SwingWorkerLoader, inverting the data of a (given) int buffer
     *
     * @param name Name of this step, mostly as a description of what it does
     * the currently performed subtype of step is shown in the associated
     * JProgressBar and TextLogger.
     * @param lut Int array, containing the data to be inverted
     */
    public void addInvertStep(String name, final int[] lut) {
        // Inverts the caller's array in place when the step runs, so later steps that share the
        // array see the inverted data.
        add(new AbstractSpcLoadStep(name) {

            @Override
            public void perform() throws Exception {
                Utils.invertArray(lut);
            }
        });
    }

    /**
     * This method adds a download, invert and distance step to this
     * SwingWorkerLoader.
     *
     * @param postfix Postfix string to attach to the names of this steps result.
     * @param page Page of the tsx file to modify.
     * @param lut Int array, containing the data to be downloaded
     * @param invert flag, if set the data in lut will be inverted.
     * @param maxDistance Allowed maximum distance between the minimum and
     * maximum value existing in lut
     */
    public void addDownloadLutSteps(String postfix, int page, final int[] lut,
            final boolean invert, final int maxDistance) {
        // Order matters: the download fills lut, the optional inversion then runs on the
        // downloaded values, and the check sees the final values.
        addDownloadStep("Downloading " + postfix, page, lut, FlashTypeEnum.FLASH);
        if (invert) {
            addInvertStep("Inverting " + postfix, lut);
        }
        addSanityStep("Checking " + postfix, lut, maxDistance);
    }

    /**
     * This method adds a invert (if set to true), upload and verify step to
     * this SwingWorkerLoader.
     *
     * @param postfix Postfix string to attach to the names of this steps result.
     * @param page Page of the tsx file to modify.
     * @param lut Int array, containing the data to be uploaded
     * @param invert flag, if set the data in lut will be inverted.
     */
    public void addUploadLutSteps(String postfix, int page, int[] lut, boolean invert) {
        // Inversion happens before the upload, so the device receives the inverted data, and the
        // verify step compares against that same inverted array.
        if (invert) {
            addInvertStep("Inverting " + postfix, lut);
        }
        addUploadStep("Uploading " + postfix, page, lut, FlashTypeEnum.FLASH);
        addVerifyStep("Verifying " + postfix, page, lut, FlashTypeEnum.FLASH);
    }

    /**
     * This method adds a download, invert and distance step to this
     * SwingWorkerLoader.
     *
     * @param postfix Postfix string to attach to the names of this steps result.
     * @param receiver DaisyAddress of the receiver/uploader to work on.
     * @param page Page of the tsx file to modify.
     * @param lut Int array, containing the data to be downloaded
     * @param invert flag, if set the data in lut will be inverted.
     * @param maxDistance Allowed maximum distance between the minimum and
     * maximum value existing in lut
     */
    public void add7000ChainDownloadLutSteps(String postfix, DaisyAddress receiver,
            int page, final int[] lut,
            final boolean invert,
            final int maxDistance) {
        add7000ChainDownloadStep("Downloading " + postfix, receiver, page, lut);
        if (invert) {
            addInvertStep("Inverting " + postfix, lut);
        }
        addSanityStep("Checking " + postfix, lut, maxDistance);
    }

    /**
     * This method adds a invert (if set to true), upload and verify step to
     * this SwingWorkerLoader.
     *
     * @param postfix Postfix string to attach to the names of this steps result.
     * @param receiver DaisyAddress of the receiver/uploader to work on.
     * @param page Page of the tsx file to modify.
     * @param lut Int array, containing the data to be uploaded
     * @param invert flag, if set the data in lut will be inverted.
     */
    public void add7000ChainUploadLutSteps(String postfix, DaisyAddress receiver,
            int page, int[] lut, boolean invert) {
        if (invert) {
            addInvertStep("Inverting " + postfix, lut);
        }
        add7000ChainUploadStep("Uploading " + postfix, receiver, page, lut);
        add7000ChainVerifyStep("Verifying " + postfix, receiver, page, lut);
    }

    private void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Sets the CoLaConnection to be used in the command classes of this
     * SwingWorker. This has to be set before this will do anything useful.
     *
     * @param cola CoLaConnection instance to be used
     */
    public void setCoLa(CoLaConnection cola) {
        this.cola = cola;
    }

    /**
     * Sets the PacketManager this SwingWorkerLoader should use when SPC7000 is
     * chosen. Actually calls flashManager.setPacketManager(packetManager).
     *
     * @param packetManager PacketManager to be used
     */
    public void setPacketManager(PacketManager packetManager) {
        flashManager.setPacketManager(packetManager);
    }

    /**
     * Sets the spcModel-Property of this class to the value to choose the SPC
     * unit type
     *
     * @param spcModel model to use.
     */
    public void setSpcModel(TsxData.SpcModelEnum spcModel) {
        this.spcModel = spcModel;
    }

    /**
     * Gets the SpcModel actually to be used.
     *
     * @return the actually assigned SpcModelEnum value
     */
    public TsxData.SpcModelEnum getSpcModel() {
        return spcModel;
    }

    /**
     * @return the jProgressBar instance this loader updates with actual progress.
     */
    public JProgressBar getJProgressBar() {
        return jProgressBar;
    }

    /**
     * Assigns the jProgressBar instance this loader should be updating. If one
     * was assigned before and null is set, this removes the
     * PropertyChangeListener; if none was assigned before and a ProgressBar is
     * set, the PropertyChangeListener is added. If null is set, no jProgressBar
     * updates are performed.
     *
     * @param jProgressBar ProgressBar instance to update or null if this worker
     * shall not update any progressBar.
     */
    public final void setJProgressBar(JProgressBar jProgressBar) {
        // Attaches the listener exactly once, when moving from no bar to a bar; swapping one bar
        // for another keeps the existing listener.
        if ((null != this.jProgressBar) && (null == jProgressBar)) {
            removePropertyChangeListener(pcl);
        }
        if ((null == this.jProgressBar) && (null != jProgressBar)) {
            addPropertyChangeListener(pcl);
        }
        this.jProgressBar = jProgressBar;
    }

    /**
     * Gets the Runnable that should be run once this swingloader is done.
     *
     * @return Runnable to be run once this loader finishes
     */
    public Runnable getOnDone() {
        return onDone;
    }

    /**
     * Sets the Runnable that should be run once this swingloader is done.
     *
     * @param onDone Runnable to be run once this loader finishes
     */
    public void setOnDone(Runnable onDone) {
        this.onDone = onDone;
    }

    /**
     * Sets wheter the loader should continue in case of unit failures in
     * SPC7000 mode.
     *
     * @param enable true to enable continuing
     */
    public void setContinueOnUnitFailure(boolean enable) {
        continueOnUnitFailure = enable;
    }

    /**
     * Retrieves wheter the loader should continue in case of unit failures in
     * SPC7000 mode.
     *
     * @return true if enabled, false if disabled
     */
    public boolean getContinueOnUnitFailure() {
        return continueOnUnitFailure;
    }

    /**
     * Connects to the SPC unit given in this object. spcModel has to be set via
     * setSpcModel, cola has to be set via setCoLa and (if SPC 7000 will be
     * selected) packetManager via setPacketManager.
     *
     * @throws Exception thrown by connect method of the given spcModel.
     */
    private void connect() throws Exception {
        // For the SPC_7000 model, cola is never consulted; for other models a null cola is a
        // silent no-op.
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            flashManager.connect();
        } else if (null != cola) {
            cola.connect();
        }
    }

    /**
     * Disconnects from the SPC unit given in this object. spcModel has to be set
     * via setSpcModel, cola has to be set via setCoLa and (if SPC 7000 was
     * selected) packetManager via setPacketManager.
     *
     * @throws IOException thrown by disconnect method of the given spcModel.
     */
    private void disconnect() throws IOException {
        if (getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            flashManager.disconnect();
        } else if (null != cola) {
            cola.disconnect();
        }
    }

    /**
     * Sets the message before the progress so that the PROGRESS listener shows the matching text.
     */
    private void updateProgress(String message, int progress) {
        setMessage(message);
        setProgress(progress);
        if (null != log) {
            log.addText(message + " : " + progress + "%");
        }
    }

    private void showErrorMessage(String message) {
        // With dialogs suppressed, the error is published as an event, and the worker thread then
        // blocks for HIDE_PROGRESS_TIME ms before continuing.
        if (suppressDialogs) {
            firePropertyChange(PROPERTY_ERROR, null, message);
            // <editor-fold defaultstate="collapsed" desc="and sleep to get no way to catch this one">
            System.err.println("SpcLoadSwingWorker Error (no way to catch it -> sleep 10sec):\n" + message);
            try {
                Thread.sleep(HIDE_PROGRESS_TIME);
            } catch (InterruptedException ex) {
                System.err.println("SpcLoadSwingWorker Error (no way to catch it -> interrupted while sleeping)");
            }
            System.err.println("SpcLoadSwingWorker Error (no way to catch it -> woke up after sleep)");
            // </editor-fold>
        } else {
            Toolkit.getDefaultToolkit().beep();
            final String text = message;
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // With no bar, the dialog has no parent component.
                    Container top = (null == jProgressBar) ? null : jProgressBar.getTopLevelAncestor();
                    JOptionPane.showMessageDialog(top, text, "Error!", JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    /**
     * Checks that the connection to the selected SPC unit is still open.
     *
     * @throws ConnectionLostException if connection is closed
     */
    private void conditionalCancel() throws ConnectionLostException {
        // Only SPC_5000 uses cola, and it assumes cola is non-null; every other model is checked
        // through flashManager.
        if (getSpcModel()
                == TsxData.SpcModelEnum.SPC_5000) {
                    if (!cola.isConnected()) {
                        throw new ConnectionLostException();
                    }
                } else {
                    try {
                        if (flashManager.isConnected() == false) {
                            throw new ConnectionLostException();
                        }
                    } catch (IOException ex) {
                        throw new ConnectionLostException(ex.getMessage());
                    }
                }
    }

    /**
     * Called when this swingworkers work is done - the status is NOT recognized
     * in this method. If an onDoneRunnable was assigned via setOnDone it is
     * invoked.
     *
     * The given jProgressBar will be invisibled after a delay to avoid
     * cluttering with little not moving bars.
     */
    @Override
    protected void done() {
        // Disables the bar first, so the timer below will hide it unless new progress re-enables
        // it within HIDE_PROGRESS_TIME.
        setProgressActive(false);
        if (onDone != null) {
            onDone.run();
        }
        // A new one-shot timer thread is created on each call; its task tears the timer down after
        // it runs once.
        progHideTimer = new Timer("ProgressHider");
        progHideTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if ((null != jProgressBar) && !isProgressActive()) {
                    jProgressBar.setString("");
                    jProgressBar.setValue(0);
                    jProgressBar.setVisible(false);
                }
                cancel();
                progHideTimer.purge();
                progHideTimer.cancel();
                progHideTimer = null;
            }
        }, HIDE_PROGRESS_TIME);
    }

    /**
     * Work through the given List of steps, a property change "state-1"
     * (with exceptions message appended) is fired upon unsuccesfull flash
     * connection or if any error occures in a step.
     * @return null
     *
     * @throws IOException declared for the disconnect
     */
    @Override
    protected Void doInBackground() throws IOException {
        // With no steps, the worker neither connects nor updates progress.
        if (steps.isEmpty()) {
            return null;
        }
        // <editor-fold defaultstate="collapsed" desc="init progress counters & loop">
        int countOfSteps = steps.size() + 2;
        int stepNumber = 0;
        String doneMessage = "Done";
        try {
            // <editor-fold defaultstate="collapsed" desc="connect">
            updateProgress("Opening Connection...", (stepNumber++ * 100) / countOfSteps);
            connect();
            // short break to update the JProgressBar on the EDT
            Thread.sleep(MIN_PAUSE_CONNECT);
            // </editor-fold>
            for (AbstractSpcLoadStep step : steps) {
                // Aborts the remaining steps as soon as the link drops, via the outer catch.
                conditionalCancel();
                String name = step.getName();
                // A skipped step still consumes a progress slot, so the percentages stay evenly
                // spaced.
                if (step.shouldPerform()) {
                    updateProgress(name, (stepNumber++ * 100) / countOfSteps);
                    try {
                        step.perform();
                    } catch (SanityCheckFailedException ex) {
                        // Non-SEVERE sanity failures are reported and the loop continues; SEVERE
                        // ones are rethrown and abort the run.
                        Level level = ex.getSeverityLevel();
                        if (level != Level.SEVERE) {
                            String msg = ex.getClass().getSimpleName() + "- WARNING: " + ex.getMessage();
                            showErrorMessage(msg);
                            Logger.getLogger(SpcLoadSwingWorker.class.getName()).log(level, null, ex);
                            if (null != log) {
                                log.addText(msg);
                            }
                        } else {
                            throw new SanityCheckFailedException(level, ex.getMessage());
                        }
                    } catch (IOException ex) {
                        // A unit failure is tolerated only when the exception has a cause and
                        // continuing is enabled; otherwise it is rethrown without its cause.
                        if ((ex.getCause() != null) && getContinueOnUnitFailure()) {
                            String cause = ex.getCause().getMessage();
                            System.err.println(ex.getMessage() + " " + cause);
                            if (null != log) {
                                log.addText(ex.getMessage() + " " + cause);
                            }
                        } else {
                            throw new IOException(ex.getMessage());
                        }
                    }
                } else {
                    updateProgress("Skipped " + name, (stepNumber++ * 100) / countOfSteps);
                }
            }
            // <editor-fold defaultstate="collapsed" desc="catch and report">
        } catch (Exception ex) {
            doneMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();
            showErrorMessage(doneMessage);
            Logger.getLogger(SpcLoadSwingWorker.class.getName()).log(Level.SEVERE, null, ex);
            // Signals failure through a property name that embeds the message, with null old and
            // new values.
            firePropertyChange("state-1" + doneMessage, null, null);
            if (null != log) {
                log.addText(doneMessage);
            }
        } catch (Throwable t) {
            if (null != log) {
                log.addText(t.toString());
            }
            // </editor-fold>
        } finally {
            // <editor-fold defaultstate="collapsed" desc="done">
            updateProgress("Closing Connection", (stepNumber++ * 100) / countOfSteps);
            disconnect();
            updateProgress(doneMessage, 100);
            // Returning from finally discards any exception thrown inside the try, including from
            // disconnect, apart from what finally itself throws.
            return null;
            // </editor-fold>
        }
        // </editor-fold>
    }
    // <editor-fold defaultstate="collapsed" desc="***NO GETTER/SETTER***">
    /**
     * When true the displaying of error message dialogs is suppressed; instead
     * a PROPERTY_ERROR event is fired with the error message as new value.
     */
    private boolean suppressDialogs = false;

    /**
     * One-way switch; once set, dialogs cannot be re-enabled on this instance.
     */
    public void setSuppressDialogs() {
        suppressDialogs = true;
    }
    // </editor-fold>
}
