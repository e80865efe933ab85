/*
 * Uploads lookup-table files to one or more rigs, with entries given as file@host on the command
 * line or passed as a list, and shows progress on a splash screen, in a modal dual progress dialog
 * or on standard output. findUploads groups the entries per host, and upload calls doUpload once
 * per host. doUpload connects, then for each file picks a Lut subclass by extension, loads it,
 * pushes it to the rig and waits until the load worker signals completion through a shared lock
 * and the notDone flag. Collected error strings go to a log file, and exitCode is raised to
 * Warning or Error as failures occur. All options live in one static object, so init must fill it
 * before upload reads it.
 */
package tsx.luts;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.generics.message.Message.SeverityEnum;
import com.j3d.generics.utils.Gui;
import com.j3d.generics.utils.Timestamp;
import com.j3d.gui.components.DualProgressBar;
import com.j3d.gui.components.DualProgressBarDisplayable;
import com.j3d.gui.components.ProgressBarDisplayableDefs;
import com.j3d.gui.components.StdOutProgressDisplayer;
import com.j3d.gui.image.Bicon;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.StateUpdate;

import tsx.calibration.TsxData;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;

/**
 * Utility class to upload Lut files to TSX rig.
 */
public class LutUploader implements ProgressBarDisplayableDefs {

    /**
     * Set from the parsed options in init(String[]); when true, progress goes to standard output,
     * dialogs are suppressed and errors are ignored. The list constructor never sets it, so that
     * path shows dialogs.
     */
    private boolean runCompletelyHeadless = false;

    /**
     * Static and changed in place: both init variants write lut and ignoreErrors into it, so every
     * instance shares one option state.
     */
    private static final CmdLineOptions options = new CmdLineOptionsLutLoad();

    /**
     * Null when started through the list constructor; every splash access checks for that.
     */
    private final SplashScreen splash;
    /**
     * Created from the splash on the first updateSplash call and reused for later redraws.
     */
    private Graphics2D g2;

    /**
     * Shared between doUpload and the load listener, which may run on another thread. It is true
     * while the current file still awaits completion, and false once the worker finishes, the user
     * cancels or an error ends the attempt. It is reset to true at the start of each file.
     */
    private final AtomicBoolean notDone = new AtomicBoolean(true);

    /**
     * Total number of files across all hosts; upload sets it before any task runs and uses it as
     * the main bar maximum.
     */
    private volatile int uploadStepCount = 0;
    /**
     * Count of files uploaded successfully; doUpload increments it only after a step finishes
     * without timeout or error, so skipped files leave the main bar short of its maximum.
     */
    private volatile int uploadStepCurrent = 0;
    /**
     * The exit code of the process; it holds the last severity code written by doUpload, except
     * that a Warning never replaces an Error.
     */
    private volatile int exitCode = 0;

    /**
     * Sets the exit code to Warning unless an Error is already set.
     */
    private void setWarningExitCode() {
        if (exitCode != SeverityEnum.Error.code()) {
            exitCode = SeverityEnum.Warning.code();
        }
    }

    /**
     * GUI application with Splash screen
     *
     * @param _splash
     */
    public LutUploader(
            SplashScreen _splash,
            String[] args) {

        this.splash = _splash;
        // Passing null draws only the name and the version.
        updateSplash(null);

        // init parses the arguments, runs all uploads and ends by calling System.exit, so this
        // constructor does not return normally.
        init(args);
    }

    /**
     * Starts the upload of the given "file@host" entries in a background thread
     *
     * @param args
     */
    public LutUploader(List<String> args) {

        this.splash = null;

        // Returns as soon as the upload thread has started; errors from that run are neither
        // logged nor used to exit the process.
        init(args);
    }

    /**
     * Centres the label horizontally on w2 by subtracting the x centre of its text bounds; the
     * baseline is h2.
     */
    private void drawAppName(Graphics2D g2, int w2, int h2) {

        final Rectangle2D appbounds = g2.getFontMetrics().getStringBounds("Lut Uploader", g2);
        g2.drawString("Lut Uploader", w2 - (int) appbounds.getCenterX(), h2);
    }

    /**
     * Draws the version one text height plus two pixels below h2, centred on w2, and returns the
     * new baseline so later lines stack beneath it.
     */
    private int drawVersion(Graphics2D g2, int w2, int h2) {

        final Rectangle2D verbounds = g2.getFontMetrics().getStringBounds(VersionInfoLutUploader.versionNumber + "", g2);
        h2 = h2 + (int) verbounds.getHeight() + 2;
        g2.drawString(VersionInfoLutUploader.versionNumber + "", w2 - (int) verbounds.getCenterX(), h2);
        return h2;
    }

    /**
     * Draws info below h2 and returns the final baseline. Text with several semicolon-separated
     * parts is drawn one centred line per part, and only as many lines as fit between h2 and maxH
     * are drawn. For example, with maxH 300, h2 170 and a font height of 15, (300 - 170 + 5) / 15
     * allows 9 lines.
     */
    private int drawInfo(Graphics2D g2, int w2, int h2, int maxH, String info) {

        if (info == null) {
            return h2;
        }

        final String[] split = info.split(";");

        // A single part is placed two text heights down instead; "abc;" also counts as one part,
        // since split drops trailing empty strings.
        if (split.length != 1) {

            final int defH = g2.getFontMetrics().getHeight();
            int maxLines = (maxH - h2 + 5) / defH;

            // A three-pixel gap separates the list from the version line.
            h2 += 3;

            for (String s : split) {

                if (maxLines < 1) {
                    return h2;
                }

                final Rectangle2D verbounds = g2.getFontMetrics().getStringBounds(s, g2);
                h2 = h2 + (int) verbounds.getHeight();
                g2.drawString(s, w2 - (int) verbounds.getCenterX(), h2);
                maxLines--;
            }

            return h2;

        } else {

            final Rectangle2D verbounds = g2.getFontMetrics().getStringBounds(info, g2);
            h2 = h2 + ((int) verbounds.getHeight() * 2);
            g2.drawString(info, w2 - (int) verbounds.getCenterX(), h2);
        }

        return h2;
    }

    /**
     * Redraws the whole splash overlay: it clears it to transparent, then draws the name, the
     * version and any info text in white tones around the centre. It does nothing when there is no
     * splash.
     */
    private void updateSplash(String info) {

        if (splash != null) {

            if (g2 == null) {
                g2 = splash.createGraphics();
            }

            final Rectangle b = splash.getBounds();

            // The Clear composite wipes earlier text so new info does not overlap the old;
            // setPaintMode then returns to normal drawing.
            g2.setComposite(AlphaComposite.Clear);
            g2.fillRect(0, 0, b.width, b.height);
            g2.setPaintMode();

            // h2 starts at the vertical centre; the name stays on that line and drawVersion moves
            // h2 down for the lines below.
            int h2 = splash.getSize().height / 2;
            final int w2 = splash.getSize().width / 2;

            // app name, version and info text
            g2.setColor(Color.WHITE);
            g2.setFont(new Font("Dialog", Font.BOLD, 10));
            drawAppName(g2, w2, h2);

            g2.setColor(Color.WHITE.darker());
            g2.setFont(new Font("Dialog", Font.PLAIN, 10));
            h2 = drawVersion(g2, w2, h2);

            g2.setColor(Color.WHITE);
            g2.setFont(new Font("Dialog", Font.BOLD, 10));
            drawInfo(g2, w2, h2, splash.getSize().height, info);

            // Pushes the overlay drawing to the screen; the changes above are not shown until this
            // runs.
            splash.update();
        }
    }

    /**
     * Builds one UploadTask per distinct host from options.lut and keeps the file order within
     * each host. Hosts match case-insensitively through UploadTask.equals, so a@Rig1 and b@rig1
     * become one task with files a and b.
     */
    private List<UploadTask> findUploads() {

        final ArrayList<UploadTask> ups = new ArrayList<>();

        // each entry has the form "file@host"; files are grouped per host
        for (String step : options.lut) {

            // Each entry must contain '@'; a file name is cut at its first '@', and text after a
            // second '@' is dropped, e.g. "a@b@h" gives file "a" and host "b".
            final String[] split = step.split("@");
            final String file = split[0];
            final String host = split[1];

            final UploadTask tmp = new UploadTask(host);
            // ArrayList.contains and indexOf use equals, not hashCode, so the host comparison here
            // is the case-insensitive one.
            if (ups.contains(tmp)) {
                ups.get(ups.indexOf(tmp)).files.add(file);
            } else {
                tmp.files.add(file);
                ups.add(tmp);
            }
        }

        return ups;
    }

    /**
     * Maps a file extension, ignoring case, to a new Lut instance for tlut, mzlut, milut, mflut
     * and flut; for example "focus.MFLUT" yields a focus two-way Lut. Any other value, including
     * null, returns null, which doUpload treats as an unknown Lut.
     */
    private Lut determineLutType(String extension) {

        if ("tlut".equalsIgnoreCase(extension)) {

            return new LutTracking(true);

        } else if ("mzlut".equalsIgnoreCase(extension)) {

            return new LutTwoWay(true, true, TsxData.MotorEnum.Zoom);

        } else if ("milut".equalsIgnoreCase(extension)) {

            return new LutTwoWay(true, true, TsxData.MotorEnum.Iris);

        } else if ("mflut".equalsIgnoreCase(extension)) {

            return new LutTwoWay(true, true, TsxData.MotorEnum.Focus);

        } else if ("flut".equalsIgnoreCase(extension)) {

            return new LutFlatness(true);
        }

        return null;
    }

    /**
     * Uploads every file of one host and returns the error strings it collected. It connects first
     * and returns early if the Sip or Spc link cannot be established. After that it checks the
     * connection before each file and each wait, and returns on loss. Each file loops on notDone,
     * so a Retry answer repeats the whole read and load of the same file. It also updates exitCode
     * and uploadStepCurrent.
     */
    private List<String> doUpload(UploadTask upload, DualProgressBarDisplayable bar, int taskId) {

        // Progress texts carry an id before "::": tid is "<task>.0" for the main line, and tidsub
        // is "<task>.<n>" for the sub line of the n-th file; for example task 2, third file gives
        // "2.3".
        final String tidpre = String.valueOf(taskId);
        String tid = tidpre + ".0";
        String tidsub = tidpre + ".1";
        //-------------------------------------------
        bar.setProgress(SeverityEnum.Info,
                uploadStepCurrent,
                tid + "::" + "Connecting to Sip " + upload.host + " ...",
                SeverityEnum.Info,
                0,
                tidsub + "::" + "Pending... ");

        // A new connection object is built for each host task.
        final TsxInfoCollection info = new TsxInfoCollection(upload.host, RigVersionEnum.TS2N.getName(), "unknown", null, new StateUpdate(upload.host));
        // State updates are started before a fixed two-second pause, after which the Sip
        // connection is tested once.
        info.getSipComm().startStateUpdate();

        if (runCompletelyHeadless) {
            info.setSuppressDialogs();
        }

        final List<String> errors = new ArrayList<>();

        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            // An interrupt only shortens the pause; the connection check still runs.
            System.err.println("LutUploader interrupted while waiting for StateUpdate");
        }

        try {
            if (!info.getSipComm().isConnected()) {

                bar.setProgress(SeverityEnum.Error,
                        uploadStepCurrent,
                        tid + "::" + "Could not connect to Sip " + upload.host,
                        SeverityEnum.Error,
                        0,
                        tidsub + "::" + "No upload");

                errors.add("Could not connect to Sip @ " + upload.host + " - no upload");

                exitCode = SeverityEnum.Error.code();

            } else {
                bar.setProgress(SeverityEnum.Info,
                        uploadStepCurrent,
                        tid + "::" + "Connecting to Spc ...");

                info.connectAndGetAllParams(null);
                info.updateChainAndInpProcParams(null);

                // Polls isConnected up to five times, two seconds apart, so about ten seconds pass
                // at most before the Spc connection is given up.
                int i = 5;
                while (!info.isConnected() && i > 0) {
                    Thread.sleep(2000);
                    i--;
                }

                if (!info.isConnected()) {

                    bar.setProgress(SeverityEnum.Error,
                            uploadStepCurrent,
                            tid + "::" + "Could not connect to Spc " + upload.host,
                            SeverityEnum.Error,
                            0,
                            tidsub + "::" + "No upload");

                    errors.add("Could not connect to Spc @ " + upload.host + " - no upload");

                    exitCode = SeverityEnum.Error.code();
                }
            }

        } catch (InterruptedException ex) {

            // An interrupt while polling records no error; the finally block then decides by
            // isConnected whether to go on or return.
            System.err.println("LutUploader interrupted while waiting for connection");

        } catch (Throwable e) {

            // Any other failure while connecting is reported like a failed Spc connection.
            bar.setProgress(SeverityEnum.Error,
                    uploadStepCurrent,
                    tid + "::" + "Could not connect to Spc @" + upload.host,
                    SeverityEnum.Error,
                    0,
                    tidsub + "::" + "No upload");

            errors.add("Could not connect to Spc @ " + upload.host + " - no upload");

            exitCode = SeverityEnum.Error.code();
        } finally {

            // Any recorded error ends the method here. Both links are shut down first, and a
            // failure in info.quit is ignored.
            if (!errors.isEmpty()) {

                info.getSipComm().quit();

                try {
                    info.quit();
                } catch (Throwable e) {
                }

                exitCode = SeverityEnum.Error.code();
                return errors;
            }

            // Reached when no error was recorded but the link is down, e.g. after an interrupted
            // poll; this is treated as an error too.
            if (!info.isConnected()) {

                info.getSipComm().quit();

                try {
                    info.quit();
                } catch (Throwable e) {
                }

                exitCode = SeverityEnum.Error.code();
                errors.add("Not connection lost");
                return errors;
            }
        }

        //-------------------------------------------
        final Object sync = new Object();
        final Iterator<String> files = upload.files.iterator();
        int sidCount = 0;

        while (files.hasNext()) {

            // Checked before each file; a lost link ends the whole task with an error.
            if (!info.isConnected()) {
                exitCode = SeverityEnum.Error.code();
                errors.add("Not connection lost");
                return errors;
            }

            sidCount++;
            tidsub = tidpre + "." + String.valueOf(sidCount);
            boolean uploadStepSuccess = true;

            // Each file starts as not done; the listener or an error path clears the flag.
            notDone.set(true);

            final String file = files.next();
            final Lut lut = determineLutType(FlexCCUtilities.getExtension(file));

            // For an unknown extension, the file is reported as a warning and skipped in headless
            // or ignore-errors mode, or when the user picks Continue. If the user picks Cancel or
            // closes the dialog, notDone is cleared, so the loop below is skipped and the file is
            // passed over with no message or error entry.
            if (lut == null) {
                if (runCompletelyHeadless || options.ignoreErrors || showUnknownLutError(file)) {

                    bar.setProgress(SeverityEnum.Warning,
                            uploadStepCurrent,
                            tid + "::" + "Unknown Lut: " + file,
                            SeverityEnum.Warning,
                            0,
                            tidsub + "::" + "Skipping");

                    errors.add("Unknown Lut: " + file);

                    setWarningExitCode();

                    continue;
                }

                notDone.set(false);
            }

            // Repeats the read and upload of one file until success, a skip or a cancel clears
            // notDone; only a Retry answer from showUploadError sets it back to true.
            while (notDone.get()) {

                if (!info.isConnected()) {
                    exitCode = SeverityEnum.Error.code();
                    errors.add("Not connection lost");
                    return errors;
                }

                try {

                    bar.setProgress(SeverityEnum.Info,
                            uploadStepCurrent,
                            tid + "::" + lut.getUploadText(),
                            SeverityEnum.Info,
                            0,
                            tidsub + "::" + "Reading " + lut.getUploadText() + "...");

                    // The second argument is true whenever errors are ignored, whether by option
                    // or by headless mode.
                    lut.loadFile(
                            file,
                            (options.ignoreErrors || runCompletelyHeadless));

                    // Nothing can notify sync yet, because the load listener is only registered by
                    // loadToRig below, so this is a plain one-second pause.
                    synchronized (sync) {
                        sync.wait(1000);
                    }

                    try {

                        bar.setSubProgress(SeverityEnum.Info,
                                0,
                                tidsub + "::" + "Initializing " + lut.getUploadText() + " upload...");

                        // Registers two listeners: one clears notDone and wakes this thread when
                        // the worker reaches DONE, the other mirrors worker progress onto the sub
                        // bar.
                        lut.loadToRig(
                                info,
                                getLoadListener(sync),
                                getProgressListener(bar, tidsub),
                                (options.ignoreErrors || runCompletelyHeadless));

                        // Waits in ten-second slices while the load runs, and checks the
                        // connection inside the lock before each wait. If a slice ends with
                        // notDone still set, GUI mode asks whether to wait another slice, while
                        // headless or ignore-errors mode gives up at once with a warning. For
                        // example, a load taking 25 seconds needs two Continue answers.
                        while (notDone.get()) {

                            synchronized (sync) {

                                if (!info.isConnected()) {
                                    exitCode = SeverityEnum.Error.code();
                                    errors.add("Not connection lost");
                                    return errors;
                                }

                                sync.wait(10000);

                                if (notDone.get()) {

                                    if (!runCompletelyHeadless && !options.ignoreErrors) {

                                        // showTimeoutError returns false for Cancel or a closed
                                        // dialog; the file is then abandoned with a warning exit
                                        // code but, unlike in the headless branch, without an
                                        // error entry.
                                        if (!showTimeoutError(lut.getUploadText())) {

                                            notDone.set(false);
                                            setWarningExitCode();
                                            uploadStepSuccess = false;
                                            break;
                                        }

                                    } else {

                                        bar.setProgress(SeverityEnum.Warning,
                                                uploadStepCurrent,
                                                tid + "::" + "Skipping " + lut.getUploadText(),
                                                SeverityEnum.Warning,
                                                0,
                                                tidsub + "::" + "Lengthy operation leads " + " to cancel");

                                        errors.add("Lengthy operation leads to cancel: " + file);

                                        notDone.set(false);

                                        uploadStepSuccess = false;

                                        setWarningExitCode();

                                        break;
                                    }
                                }
                            }
                        }

                        // Only a completed load advances the main bar; timeouts leave
                        // uploadStepCurrent unchanged.
                        if (uploadStepSuccess) {

                            uploadStepCurrent++;

                            bar.setProgress(SeverityEnum.Info,
                                    uploadStepCurrent,
                                    tid + "::" + lut.getUploadText(),
                                    SeverityEnum.Info,
                                    100,
                                    tidsub + "::" + "Done");
                        }

                    } catch (Exception ex) {
                        // An Exception from loadToRig or from the wait loop skips the file with a
                        // warning and ends its retry loop; unlike in the Throwable branch below,
                        // no Retry is offered.
                        bar.setProgress(
                                SeverityEnum.Warning,
                                uploadStepCurrent,
                                tid + "::" + "Skipping " + lut.getUploadText(),
                                SeverityEnum.Warning,
                                0,
                                tidsub + "::" + ex.getMessage() + " leads to cancel");

                        errors.add(ex.getMessage() + " for file " + file);

                        setWarningExitCode();
                        notDone.set(false);

                    } catch (Throwable e) {

                        // Throwables that are not Exceptions land here; in GUI mode the user may
                        // pick Retry, which keeps notDone true and repeats the file from loadFile.
                        errors.add(e.getMessage() + " for file " + file);

                        if (!runCompletelyHeadless && !options.ignoreErrors) {

                            notDone.set(showUploadError(e.getMessage(), file, lut.getUploadText()));

                        } else {

                            notDone.set(false);
                        }

                        // The warning status and exit code are set only when the file is finally
                        // given up, while each attempt still adds its message to errors.
                        if (!notDone.get()) {

                            bar.setProgress(
                                    SeverityEnum.Warning,
                                    uploadStepCurrent,
                                    tid + "::" + "Skipping " + lut.getUploadText(),
                                    SeverityEnum.Warning,
                                    0,
                                    tidsub + "::" + e.getMessage() + " leads to cancel");

                            setWarningExitCode();
                        }
                    }

                } catch (Throwable e) {

                    // Catches failures outside the inner try, such as from lut.loadFile or the
                    // one-second wait, and handles them with the same retry-or-skip choice.
                    errors.add(e.getMessage() + " for file " + file);

                    if (!runCompletelyHeadless && !options.ignoreErrors) {

                        notDone.set(showUploadError(e.getMessage(), file, lut.getUploadText()));

                    } else {

                        notDone.set(false);
                    }

                    if (!notDone.get()) {

                        bar.setProgress(
                                SeverityEnum.Warning,
                                uploadStepCurrent,
                                tid + "::" + "Skipping " + lut.getUploadText(),
                                SeverityEnum.Warning,
                                0,
                                tidsub + "::" + e.getMessage() + " leads to cancel");

                        setWarningExitCode();
                    }
                }
            } // while notDone
        } // while files

        try {

            // After the last file, a lost link is recorded once more and both connections are
            // closed; exceptions while closing are ignored.
            if (!info.isConnected()) {
                exitCode = SeverityEnum.Error.code();
                errors.add("Not connection lost");
            }

            info.getSipComm().quit();
            info.quit();

        } catch (Throwable ex) {

        }

        return errors;
    }

    /**
     * Sums the file counts of all tasks; for example, two hosts with 3 and 2 files give 5, which
     * becomes the main bar maximum. Files with an unknown Lut type are counted too.
     */
    private int determineUploadStepCount(List<UploadTask> taskList) {
        int count = 0;

        for (UploadTask ut : taskList) {
            count += ut.files.size();
        }

        return count;
    }

    /**
     * Runs every host task in order on the calling thread and returns all their error strings. In
     * GUI mode the modal dialog is opened from a separate thread, because setVisible(true) on a
     * modal dialog blocks until it is hidden; this thread keeps uploading and hides and disposes
     * the dialog at the end.
     */
    public List<String> upload() {

        final List<UploadTask> uploads = findUploads();
        // Must be set before the bar is created so that the bar maximum matches the number of
        // files.
        uploadStepCount = determineUploadStepCount(uploads);

        final Iterator<UploadTask> it = uploads.iterator();
        List<String> errors = new ArrayList<>();

        final DualProgressBarDisplayable bar = createProgBar();
        bar.setMinimum(0);
        bar.setMaximum(uploadStepCount);

        // Null in headless mode; the headless branch below never touches it.
        final JDialog dlg = createDialog(bar);

        int taskId = 1;
        while (it.hasNext()) {

            if (runCompletelyHeadless) {

                System.out.println("Running " + VersionInfoLutUploader.winTitle + "...");

                errors.addAll(doUpload(it.next(), bar, taskId));
            } else {

                // The splash is closed on the same new thread just before the dialog appears;
                // later tasks only bring the dialog to the front.
                if (!dlg.isVisible()) {

                    final Thread dlgThread = new Thread(new Runnable() {

                        @Override
                        public void run() {

                            if (splash != null) {
                                splash.close();
                            }

                            Gui.centerOnScreen(dlg);
                            dlg.setVisible(true);
                        }

                    });

                    dlgThread.start();

                } else {
                    dlg.toFront();
                }

                errors.addAll(doUpload(it.next(), bar, taskId));
            }

            taskId++;
        }

        // Hiding the modal dialog releases the thread blocked in setVisible(true).
        if (dlg != null) {
            dlg.setVisible(false);
            dlg.dispose();
        }

        return errors;
    }

    /**
     * Listens for the worker's "state" property. On DONE it clears notDone and calls notifyAll
     * while holding sync, so a waiting doUpload wakes before its ten-second slice ends. The event
     * source is cast to SpcLoadSwingWorker before the property name is checked.
     */
    private PropertyChangeListener getLoadListener(final Object sync) {

        return new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                SpcLoadSwingWorker worker = (SpcLoadSwingWorker) evt.getSource();

                if ("state".equalsIgnoreCase(evt.getPropertyName())) {

                    if (worker.getState().equals(SwingWorker.StateValue.DONE)) {

                        synchronized (sync) {
                            notDone.set(false);
                            sync.notifyAll();
                        }
                    }
                }
            }
        };
    }

    /**
     * Copies worker progress and message to the sub bar under the file's tidsub id. An "error"
     * event shows its new value as a warning on the sub bar; this listener does not touch notDone.
     */
    private PropertyChangeListener getProgressListener(
            final DualProgressBarDisplayable bar,
            final String tidsub) {

        return new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                SpcLoadSwingWorker worker = (SpcLoadSwingWorker) evt.getSource();

                if ("progress".equalsIgnoreCase(evt.getPropertyName())) {

                    bar.setSubProgress(SeverityEnum.Info,
                            worker.getProgress(),
                            tidsub + "::" + worker.getMessage());

                } else if ("error".equalsIgnoreCase(evt.getPropertyName())) {

                    bar.setSubProgress(SeverityEnum.Warning,
                            worker.getProgress(),
                            tidsub + "::" + (String) evt.getNewValue());
                }
            }
        };
    }

    /**
     * Returns true to keep waiting: Continue is option index 0, while Cancel gives 1 and closing
     * the dialog gives -1. When not interactive it returns true without asking.
     */
    private boolean showTimeoutError(String text) {

        if (!runCompletelyHeadless && !options.ignoreErrors) {

            final String msg = "<html><b>Detected long inactivity while uploading "
                    + text
                    + "</b><br><br><blockquote><b>Continue:</b><blockquote>will cause another"
                    + " waiting period of 10 seconds</blockquote><b>Cancel:</b><blockquote>will ignore all current"
                    + " messages and/or other input requests"
                    + "</blockquote></blockquote></html>";

            return (0 == JOptionPane.showOptionDialog(null,
                    msg,
                    "Lengthy operation... ",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    new String[]{"Continue", "Cancel"},
                    "Continue"));
        }

        return true;
    }

    /**
     * True means Retry; Continue, closing the dialog, or a non-interactive mode all give false,
     * which ends the attempts for the file.
     */
    private boolean showUploadError(
            String errMsg,
            String filename,
            String uploadtxt) {

        if (!runCompletelyHeadless && !options.ignoreErrors) {

            return (0 == JOptionPane.showOptionDialog(null,
                    "<html>" + errMsg + "<br><br>File: " + filename + "<br><br></html>",
                    "Upload error for " + uploadtxt,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    new String[]{"Retry", "Continue"},
                    "Retry"));
        }

        return false;
    }

    /**
     * True means skip the file with a warning; Cancel or closing the dialog gives false. It
     * returns true without asking when not interactive.
     */
    private boolean showUnknownLutError(String filename) {

        if (!runCompletelyHeadless && !options.ignoreErrors) {

            return (0 == JOptionPane.showOptionDialog(null,
                    "Unknown Lut type",
                    "File: " + filename,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    new String[]{"Continue", "Cancel"},
                    "Continue"));
        }

        return true;
    }

    /**
     * Builds the modal progress dialog with the bar as its content pane, and returns null in
     * headless mode or when the bar is not a Swing component. The window close button does
     * nothing, so the dialog goes away only when upload hides it.
     */
    private JDialog createDialog(DualProgressBarDisplayable bar) {

        if (runCompletelyHeadless) {
            return null;
        }

        if (bar instanceof JComponent) {

            final JDialog dlg = new JDialog();

            dlg.setTitle(VersionInfoLutUploader.winTitle);
            dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dlg.setIconImage(Bicon.Window_ControlCenter.getIcon().getImage());
            dlg.setModal(true);
            dlg.setContentPane((JComponent) bar);
            dlg.setSize(new Dimension(500, 60));

            return dlg;
        }

        return null;
    }

    /**
     * In headless mode progress is written as text to standard output; otherwise a graphical dual
     * bar is built with its text painted.
     */
    private DualProgressBarDisplayable createProgBar() {

        final DualProgressBarDisplayable tmp;

        if (runCompletelyHeadless) {

            tmp = new StdOutProgressDisplayer(System.out);

        } else {

            tmp = new DualProgressBar();
            tmp.setStringPainted(true);
            tmp.setPreferredSize(new Dimension(350, 20));
        }

        return tmp;
    }

    /**
     * Parses the command line, asks for new options in a dialog while no Lut entries are given,
     * then runs all uploads and exits the JVM. Parse errors are kept and written to the error log
     * together with any upload errors.
     */
    private void init(String[] args) {

        boolean ask = true;
        final List<String> errors = new ArrayList<>();

        // while options array is null or empty
        while (ask) {

            try {

                options.parseCommandline(args);

            } catch (Throwable ex) {

                errors.add(ex.getMessage());
            }

            // Headless mode forces ignoreErrors and closes the splash at once, since no dialog may
            // appear.
            runCompletelyHeadless = options.runHeadless;

            if (runCompletelyHeadless) {

                options.ignoreErrors = true;
                if (splash != null) {
                    splash.close();
                }
            }

            // With no Lut entries, interactive mode lets the options dialog supply new arguments
            // for another parse. Empty input, headless mode or ignore-errors mode prints usage and
            // exits, with status 0 when parsing raised nothing.
            if (options.lut == null
                    || options.lut.isEmpty()) {

                if (!options.ignoreErrors) {

                    if (!options.runHeadless) {
                        args = showOptionsDialog((options.printLocalUsage()));

                    } else {
                        ask = false;
                    }
                }

                if (options.runHeadless
                        || options.ignoreErrors
                        || args == null
                        || args.length == 0) {

                    System.err.println("Lut Uploader: could not find options -> exiting after usage hints");

                    options.printUsage(System.err);

                    if (errors.isEmpty()) {

                        System.exit(0);

                    } else {

                        writeErrorLog(errors);
                        System.exit(exitCode);
                    }
                }

            } else {
                ask = false;
            }

        } // while ask

        // Runs on the thread that main started, not on the launcher thread.
        errors.addAll(upload());

        if (errors.isEmpty()) {
            // The printed EXITCODE can differ from the process status: with no errors the process
            // exits 0, whatever exitCode holds.
            System.out.println("EXITCODE=" + String.valueOf(exitCode));
            System.exit(0);
        } else {
            writeErrorLog(errors);
            System.out.println("EXITCODE=" + String.valueOf(exitCode));

            System.exit(exitCode);
        }
    }

    /**
     *
     * @param args the command line arguments
     */
    public static void main(final String[] args) {

        // The constructor runs on a new thread, and init ends the JVM through System.exit.
        final Thread start = new Thread(new Runnable() {

            @Override
            public void run() {

                new LutUploader(SplashScreen.getSplashScreen(), args);
            }

        });

        start.start();
    }

    /**
     * Appends the errors as one framed entry to a text file named after options.logFile, or after
     * a timestamped default. Punctuation and whitespace in the name become underscores before
     * ".txt" is added, e.g. "my log.v2" becomes "my_log_v2.txt". A path such as "out/log" is
     * flattened to "out_log.txt".
     */
    private void writeErrorLog(List<String> errors) {

        final String date = Timestamp.getCurrentF();
        final String logname = options.logFile != null
                ? options.logFile : "LutUpload_ErrorLog_" + date;

        final String fileName = logname.replaceAll("\\p{Punct}|\\s", "_");
        final File file = new File(fileName.concat(".txt"));
        BufferedWriter pw = null;
        FileWriter fos = null;

        if (!file.exists()) {
            file.mkdirs();
        }

        try {
            if (file.isDirectory()) {
                file.delete();
                file.createNewFile();
            }

            // Append mode keeps earlier log entries in the file.
            fos = new FileWriter(file, true);
            pw = new BufferedWriter(fos);

            pw.newLine();
            pw.write("----------------------- " + date + " -------------------------------");
            pw.newLine();
            pw.newLine();

            for (String err : errors) {

                pw.write(err);
                pw.newLine();
            }

            pw.newLine();
            pw.write("-------------end of log entry @ " + date + " -----------------------");
            pw.newLine();
            pw.newLine();
            pw.newLine();

        } catch (Exception e) {
            System.err.println("Error while trying to write to " + file.getName() + "."
                    + "\nCause: " + String.valueOf(e.getCause())
                    + "\nMessage: " + e.getMessage());
        } finally {

            try {
                if (pw != null) {
                    pw.flush();
                    pw.close();
                }

                if (fos != null) {
                    fos.close();
                }

                // The log path is reported even when writing failed.
                System.err.println("Wrote error log to: " + file.getAbsolutePath());

            } catch (IOException e) {
                System.err.println("IOException while trying to close streams in LutUploader.writeErrorLog."
                        + "\nCause: " + String.valueOf(e.getCause())
                        + "\nMessage: " + e.getMessage());
            }
        }
    }

    /**
     * Sets the entries directly, without command-line parsing, and runs upload on a named
     * background thread; ignoreErrors is forced off, so failures raise dialogs.
     */
    private void init(List<String> args) {

        options.lut = args;
        options.ignoreErrors = false;

        final Thread up = new Thread(new Runnable() {

            @Override
            public void run() {

                upload();
            }
        }, "LutUploadTask");

        up.start();
    }

    /**
     * Shows the usage text and an input field in a message dialog, and returns the entered text
     * split on single spaces, or null when nothing was entered; consecutive spaces yield empty
     * arguments. The anonymous JFrame only gives the dialog an owner with the application icon.
     */
    private static String[] showOptionsDialog(String help) {

        if (options.runHeadless) {
            return null;
        }

        JPanel p = new JPanel();
        p.setLayout(new BorderLayout(0, 10));
        p.setSize(400, 150);

        String txt = help;
        JLabel l = new JLabel(txt);
        p.add(l, BorderLayout.NORTH);

        JPanel p1 = new JPanel();
        p1.setLayout(new BorderLayout(10, 0));
        JLabel l1 = new JLabel("Enter options here:");
        JTextField t = new JTextField();
        p1.add(l1, BorderLayout.WEST);
        p1.add(t, BorderLayout.CENTER);

        p.add(p1, BorderLayout.CENTER);

        final Image img = Bicon.Window_ControlCenter.getIcon().getImage();

        JOptionPane.showMessageDialog(new JFrame() {
            {
                setIconImage(img);
            }
        }, p, "Options?", JOptionPane.PLAIN_MESSAGE);

        String userTxt = t.getText();

        return ((userTxt == null || userTxt.isEmpty()) ? null : userTxt.split(" "));
    }

    /**
     * Files destined for one host; equality is by host name, ignoring case.
     */
    private class UploadTask {

        public String host = "";
        public final List<String> files = new ArrayList<>();

        public UploadTask(String _host) {
            host = _host;
        }

        @Override
        public boolean equals(Object o) {

            if (o == null) {
                return false;
            }

            // A plain String holding the host name also compares equal to the task.
            if (o instanceof String) {
                return host.equalsIgnoreCase((String) o);
            }

            if (o instanceof UploadTask) {
                return host.equalsIgnoreCase(((UploadTask) o).host);
            }

            return false;
        }

        @Override
        public int hashCode() {

            int hash = 5;
            hash = 73 * hash + (this.host != null ? this.host.hashCode() : 0);
            return hash;
        }
    }
}
