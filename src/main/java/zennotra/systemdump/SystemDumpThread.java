/*
 * Runs one device's dump on its own thread. First it polls the device until released by
 * setBlocked(false); then it connects, writes the device chain as XML and as a copy file, and
 * downloads three files over HTTP into a per-IP folder under the target directory. Progress is a
 * 0–100 value split into stages: incrementCurrentProgress opens the next stage's range,
 * setProcessProgress maps a sub-task's 0–100 into that range, and setProgress only raises the
 * value and fires 'progress' to listeners. Messages go to a MultiLogger that tags them with the
 * device IP and, once run starts, also writes them to a log file in the dump folder.
 */
package zennotra.systemdump;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.generics.utils.logger.FileLogger;
import com.j3d.generics.utils.logger.IpTextLogger;
import com.j3d.generics.utils.logger.MultiLogger;
import com.j3d.generics.utils.logger.TextLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import zennotra.tb2basics.StateUpdate;

import tsx.calibration.DaisyFileDumpReadable;
import tsx.calibration.TsxData;
import tsx.control.TsxInfoCollection;
import tsx.gui.components.SPCCopyControls;
import tsx.utility.ComparableDaisyDeviceDescriptor;
import tsx.utility.DaisyChainCopy;
import tsx.utility.DaisyCopy;
import tsx.utility.DaisyCopyUtils;

public class SystemDumpThread extends Thread {
    public static final String PROP_PROGRESS = "progress";
    public static final String PROP_CONNECTION = "connection";

    private static final String DEFAULT_RIG = TsxData.rigVersion2String(RigVersionEnum.TS2N);
    private static final String DEFAULT_LENS = "unknown";

    private static final String SIP_DIRECTORY_NAME_PREFIX = "SIP-";
    private static final String SIP_LOG_FILE_NAME_LOCAL = "SipLog.bin";
    private static final String SIP_STATUS_FILE_NAME_LOCAL = "SipStatus.txt";
    private static final String SIP_SETTINGS_FILE_NAME_LOCAL = "SipSettings.txt";
    private static final String SIP_LOG_FILE_NAME_REMOTE = "log.bin";
    private static final String SIP_STATUS_FILE_NAME_REMOTE = "status.txt?c=0";
    private static final String SIP_SETTINGS_FILE_NAME_REMOTE = "settings.txt?c=0";
    private static final String DAISY_CHAIN_FILE_NAME = "DaisyDeviceChain";
    private static final String CHAIN_LOGFILE_FILENAME = "ChainLog.log";

    private static final int WORK_FOR_CONNECT_ABS = 3;

    private static final int WORK_FOR_XML_DUMP_ABS = 1;
    private static final int WORK_FOR_DCO_DUMP_ABS = 10;
    private static final int WORK_FOR_SIP_DUMP_ABS = 1;
    /**
     * There are 17 units in total: connect 3, XML 1, copy file 10, and three downloads of 1 each.
     */
    private static final int TOTAL_WORK_ABS = WORK_FOR_CONNECT_ABS + WORK_FOR_XML_DUMP_ABS + WORK_FOR_DCO_DUMP_ABS + 3 * WORK_FOR_SIP_DUMP_ABS;

    /**
     * Integer division truncates: 3 gives 300/17 = 17, 1 gives 5, and 10 gives 58. The stages
     * therefore add up to 17+5+58+3×5 = 95, and the final setProgress(100) in run covers the rest.
     */
    private static int relativeWork(int absoluteWork) {
        return 100 * absoluteWork / TOTAL_WORK_ABS;
    }

    private static final int WORK_FOR_CONNECT = relativeWork(WORK_FOR_CONNECT_ABS);
    private static final int WORK_FOR_XML_DUMP = relativeWork(WORK_FOR_XML_DUMP_ABS);
    private static final int WORK_FOR_DCO_DUMP = relativeWork(WORK_FOR_DCO_DUMP_ABS);
    private static final int WORK_FOR_SIP_DUMP = relativeWork(WORK_FOR_SIP_DUMP_ABS);

    /**
     * These are the bounds of the current stage on the 0–100 scale. incrementCurrentProgress moves
     * min to the old max and extends max by the new stage's width.
     */
    private int currentProcessMinProgress = 0;
    private int currentProcessMaxProgress = 0;

    private int progress = 0;
    private boolean cancelled = false;
    private boolean started = false;
    private boolean saveToFileDone = false;
    private boolean connectable = false;
    /**
     * Starts true, so checkConnection keeps polling until some caller sets it false.
     */
    private boolean blocked = true;

    private TsxInfoCollection tsxInfo;
    private final BettyDeviceDescriptor dumpTarget;
    private final File targetDirectory;
    private IpTextLogger ipLogger;
    private FileLogger fileLogger;
    private MultiLogger logger;
    private final StateUpdate sipStateUpdate;

    public SystemDumpThread(TextLogger logger, BettyDeviceDescriptor dumpTarget, File targetDirectory) {
        this.dumpTarget = dumpTarget;
        this.targetDirectory = targetDirectory;
        this.logger = new MultiLogger();
        // The caller's logger is wrapped so that each line carries the device IP. The file logger
        // joins this same MultiLogger only in run.
        this.ipLogger = new IpTextLogger( logger, dumpTarget.getIPString() );
        this.logger.add( this.ipLogger );
        sipStateUpdate = new StateUpdate(dumpTarget.getIPString(), 100);
        sipStateUpdate.addParameter("rcd", 2);
        sipStateUpdate.addToUpdate("rcd");
        // 'rcd' is primed with 'dummy' and polled from construction on, so isConnectable can tell
        // a fresh reply from its own marker.
        sipStateUpdate.setParam("rcd", "dummy");
        sipStateUpdate.startStateUpdate();
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean b) {
        blocked = b;
    }

    public int getProgress() {
        return progress;
    }

    public BettyDeviceDescriptor getDumpTarget() {
        return dumpTarget;
    }

    private void setProgress(int progress) {
        // Lower values are dropped and equal values fire nothing. A sub-task that reports less
        // than earlier stages reached therefore cannot move the bar back.
        if( progress < this.progress ) {
            // cannot decrease progress: ignored
            return;
        }
        if (progress != this.progress) {
            int oldprogress = this.progress;
            this.progress = progress;
            propertyChangeSupport.firePropertyChange(PROP_PROGRESS, oldprogress, progress);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isStarted() {
        return started;
    }

    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    private PropertyChangeListener chainCopyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("loadingdone".equals(evt.getPropertyName())) {
                logger.addText("dumping data to file");
                // dumpDeviceChainToDcoFile polls this flag after starting the save and returns
                // only once it is set.
                saveToFileDone = true;
            }
        }
    };

    private void setProcessProgress(int processProgress) {
        // Example: in the copy-file stage when connected, min is 22 and max is 80. A sub-task
        // report of 50 gives 22 + 58*50/100 = 51.
        int threadProgress = currentProcessMinProgress + (currentProcessMaxProgress - currentProcessMinProgress) * processProgress / 100; // max 100 progress
        setProgress(threadProgress);
    }

    private PropertyChangeListener progressTranslator = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Matches any property whose name contains 'progress' in any letter case, and expects
            // its new value to be an Integer.
            if (evt.getPropertyName().toLowerCase().contains("progress")) {
                setProcessProgress((Integer) evt.getNewValue());
            }
        }
    };

    /**
     * Passed to connectAndGetAllParams in place of a visible bar. Every setValue made on it is
     * also translated into the current stage's range.
     */
    private JProgressBar progressTranslatorBar = new JProgressBar() {
        @Override
        public void setValue(int n) {
            super.setValue(n);
            setProcessProgress(n);
        }
    };

    /**
     * Each stage is opened with incrementCurrentProgress, run, then closed by setting progress to
     * the stage's max. A stage whose sub-task reports nothing still advances the bar.
     */
    @Override
    public synchronized void run() {
        checkConnection();
        // tsxInfo is created before the try block, so the finally block always has an instance to
        // disconnect.
        tsxInfo = new TsxInfoCollection(getDumpTarget().getIPString(), DEFAULT_RIG, DEFAULT_LENS, logger, new StateUpdate(dumpTarget.getIPString()));
        tsxInfo.setSpcModel(TsxData.SpcModelEnum.SPC_7000);

        String absoluteSipDirectoryPath = targetDirectory.getAbsolutePath() + File.separator + SIP_DIRECTORY_NAME_PREFIX + dumpTarget.getIPString();
        File absoluteTargetDirectory = new File(absoluteSipDirectoryPath);
        // mkdirs also returns false when the folder already exists, hence the isDirectory test. On
        // a real failure the error is logged and shown in a dialog, and the run carries on.
        if (false == absoluteTargetDirectory.mkdirs() && false == absoluteTargetDirectory.isDirectory()) {
            logger.addText("Could not create directory " + absoluteSipDirectoryPath);
            JOptionPane.showMessageDialog(null, "Could not create directory " + absoluteSipDirectoryPath, "Error", JOptionPane.ERROR_MESSAGE);
        }
        try {
            // From here on, every log line is also written to the chain log file in the dump
            // folder.
            fileLogger = new FileLogger(absoluteTargetDirectory + File.separator + CHAIN_LOGFILE_FILENAME, false);
            logger.add(fileLogger);

            if ( !connectable ) {
                logger.addText("unable to connect to: " + dumpTarget.getIPString());
                // Without a connection, the three connected stages are skipped, but their combined
                // width of 17+5+58 = 80 is still added. The downloads then occupy the same 80–95
                // range as when connected.
                incrementCurrentProgress(WORK_FOR_CONNECT + WORK_FOR_XML_DUMP + WORK_FOR_DCO_DUMP);
            } else {

                incrementCurrentProgress(WORK_FOR_CONNECT);
                connectAndUpdate();
                setProgress(currentProcessMaxProgress);

                incrementCurrentProgress(WORK_FOR_XML_DUMP);
                dumpDeviceChainToXmlFile(absoluteSipDirectoryPath);
                setProgress(currentProcessMaxProgress);

                incrementCurrentProgress(WORK_FOR_DCO_DUMP);
                dumpDeviceChainToDcoFile(absoluteSipDirectoryPath);
                setProgress(currentProcessMaxProgress);
            }

            // The three downloads are attempted whether or not the device was found connectable.
            incrementCurrentProgress(WORK_FOR_SIP_DUMP);
            downloadAndSaveToFile(absoluteSipDirectoryPath, SIP_LOG_FILE_NAME_LOCAL, SIP_LOG_FILE_NAME_REMOTE);
            setProgress(currentProcessMaxProgress);

            incrementCurrentProgress(WORK_FOR_SIP_DUMP);
            downloadAndSaveToFile(absoluteSipDirectoryPath, SIP_STATUS_FILE_NAME_LOCAL, SIP_STATUS_FILE_NAME_REMOTE);
            setProgress(currentProcessMaxProgress);

            incrementCurrentProgress(WORK_FOR_SIP_DUMP);
            downloadAndSaveToFile(absoluteSipDirectoryPath, SIP_SETTINGS_FILE_NAME_LOCAL, SIP_SETTINGS_FILE_NAME_REMOTE);
            setProgress(currentProcessMaxProgress);

        } catch (IOException ex ) {
            // An IOException from the log file or any download skips the remaining steps and is
            // only logged. Progress still jumps to 100 after the finally block.
            logger.addText( "IO Exception: " + ex.getMessage() );
        }
        finally {
            logger.addText("tsxInfo: disconnecting");
            tsxInfo.disconnect();
        }

        setProgress(100);
    }

    private void incrementCurrentProgress(int newOffset) {
        currentProcessMinProgress = currentProcessMaxProgress;
        currentProcessMaxProgress = currentProcessMinProgress + newOffset;
    }

    /**
     * Copies byte by byte until read returns -1. A FileNotFoundException on opening the output is
     * logged to java.util.logging and swallowed, so the caller counts the step as done. Other
     * IOExceptions propagate.
     */
    private void writeInputStreamToFile(String fileName, DataInputStream dis) throws IOException {
        int b;
        try (FileOutputStream fos = new FileOutputStream(fileName)) {
            do {
                b = dis.read();
                if (b != -1) {
                    fos.write(b);
                }
            } while (b != -1);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(SystemDumpThread.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void downloadAndSaveToFile(String localAbsoluteDirPath, String fileNameLocal, String fileNameRemote) throws IOException {
        logger.addText("downloading and saving file: " + fileNameLocal);

        // Fetched over plain HTTP from the device's IP, with the remote name used as given,
        // including any query part.
        URL url = new URL("http://" + dumpTarget.getIPString() + "/" + fileNameRemote);
        InputStream is = url.openStream();
        DataInputStream dis = new DataInputStream(new BufferedInputStream(is));

        writeInputStreamToFile(localAbsoluteDirPath + File.separator + fileNameLocal, dis);

        is.close();

        logger.addText("downloading and saving file: " + fileNameLocal + " -done");
    }

    private void connectAndUpdate() {
        logger.addText("tsxInfo: connecting");
        // Progress reported by the connect call reaches this stage's range through
        // progressTranslatorBar.
        tsxInfo.connectAndGetAllParams(progressTranslatorBar);
        int timeCnt = 600; // 1min.
        // Continues once the chain reports update enabled or the poll count runs out, whichever
        // comes first; a timeout is not reported.
        while (!tsxInfo.getSpc7kChain().isUpdateEnabled() && timeCnt > 0) {
            try {
                Thread.sleep(100);
                timeCnt--;
            } catch (InterruptedException ex) {
                logger.addText(ex.getMessage());
                JOptionPane.showMessageDialog(null, ex, "Error!", JOptionPane.ERROR_MESSAGE, null);
            }
        }
    }

    private void dumpDeviceChainToXmlFile(String path) {
        try {
            //serialize spc7kchain to xml
            logger.addText("dumping all device chain data in readable format");
            // The same dumper saves twice: first the full chain, then, after setConfig(1), to a
            // second file with the _suspicious suffix. Any exception is logged and swallowed, so a
            // failure here does not stop later stages.
            DaisyFileDumpReadable dfd = new DaisyFileDumpReadable(tsxInfo.getSpc7kChain());
            dfd.setFile(path + File.separator + DAISY_CHAIN_FILE_NAME + ".xml");
            dfd.setLogger(logger);
            dfd.save();

            logger.addText("dumping suspicious device chain data in readable format");
            dfd.setFile(path + File.separator + DAISY_CHAIN_FILE_NAME + "_suspicious.xml");
            dfd.setConfig(1);
            dfd.save();
        } catch (Exception ex) {
            logger.addText("Error: " + ex.getMessage());
            logger.addText("Unable to dump data in readable format!");
        }
    }

    private void dumpDeviceChainToDcoFile(String path) {
        logger.addText("creating device copies...");
        // Returning here also skips the wait below, so the stage ends at once when no device
        // qualifies.
        if (false == checkChain()) {
            logger.addText("No copyable device in the chain.");
            return;
        }
        DaisyChainCopy dcc = new DaisyChainCopy(path + File.separator + "daisyDeviceChain.dco");
        if (dcc != null) {
            for (int x = 0; x < tsxInfo.getSpc7kChain().getDevices().size(); x++) {
                // One copy is built per chain device, from its address part, kind and model.
                // Devices for which createDaisyCopy returns null are left out.
                DaisyCopy dc = createDaisyCopy(tsxInfo.getSpc7kChain().getDevices().get(x).getGlobalDaisyAddressPart(),
                        tsxInfo.getSpc7kChain().getDevices().get(x).getDeviceKind(),
                        tsxInfo.getSpc7kChain().getDevices().get(x).getDeviceModel()
                );
                if (dc != null) {
                    dcc.addDaisyCopy(dc);
                }
            }

            // The listeners are attached before saveToFile, so the save's progress and its
            // 'loadingdone' event reach this thread.
            dcc.addPropertyChangeListener(chainCopyListener);
            dcc.addPropertyChangeListener(progressTranslator);
            logger.addText("gathering information");
            dcc.saveToFile(true, "CompleteDaisyChain");
        }
//wait for saving to file
        while (!saveToFileDone) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                logger.addText(ex.getMessage());
                JOptionPane.showMessageDialog(null, ex, "Error!", JOptionPane.ERROR_MESSAGE, null);
            }
        }

    }

    private DaisyCopy createDaisyCopy(int deviceID, int deviceKind, int deviceModel) {
        DaisyCopy copy = null;
        // The descriptor is looked up by ID in the chain and tagged with the SIP's 'dnm' string
        // parameter as its parent name.
        ComparableDaisyDeviceDescriptor tmp = new ComparableDaisyDeviceDescriptor(null, tsxInfo.getSpc7kChain().getDevices().findDevice(deviceID));
        tmp.parentSipName = tsxInfo.getSipComm().getStringParam("dnm");
        SPCCopyControls spcc = new SPCCopyControls();
        // All copy options start selected. Kinds 1 and Integer.MAX_VALUE keep them all; kind 2
        // with model 3 drops input parameters; any other kind yields null.
        spcc.selectAll(true);
        if (tmp != null) {
            switch (deviceKind) {
                case 1:
                case Integer.MAX_VALUE:
                    break;
                case 2:
                    if (deviceModel == 3) {
                        spcc.setInpParamsSelected(false);
                    }
                    break;
                default://unsupported device kind
                    return copy;
            }
            SwingWorker worker = tsxInfo.createSpcLoadSwingWorker(null);
            copy = DaisyCopyUtils.createDaisyCopy(spcc, tmp, worker);
            // A null from DaisyCopyUtils is passed straight back, so the caller skips that device.
            if (copy == null) {
                return null;
            }
            copy.setTsxInfo(tsxInfo);
        }
        return copy;
    }

    private boolean checkChain() {
        for (DaisyDeviceDescriptor ddd : tsxInfo.getSpc7kChain().getDevices()) {
            // True as soon as any device is a generation-7 SPC or of kind 1. An empty chain gives
            // false.
            if (ddd.isGeneration7SPC() || ddd.getDeviceKind() == 1) {
                return true;
            }
        }
        return false;
    }

    private void checkConnection() {
        // Runs at least once and repeats every 100 ms while blocked. Each positive check fires
        // 'connection' from false to true, so one can fire many times. run acts on connectable as
        // left by the last check; a timeout leaves it unchanged.
        do {
            try {
                if( isConnectable() ) {
                    propertyChangeSupport.firePropertyChange(PROP_CONNECTION, false, true);
                }
            } catch (TimeoutException ex) {
                logger.addText("Timeout while trying to check connection state");
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                logger.addText(ex.getMessage());
            }
        } while (isBlocked());
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isConnectable() throws TimeoutException {
        // Re-arms polling and rewrites the 'dummy' marker, then reads 'rcd' every 100 ms until the
        // value differs. After 30 reads without a change it suspends polling and throws
        // TimeoutException.
        sipStateUpdate.restartStateUpdateTimer();
        sipStateUpdate.setParam("rcd", "dummy");
        int timeCnt = 30;// = 3s
        String rcd;
        do {
            rcd = sipStateUpdate.getStringParam("rcd");
            timeCnt--;
            if (timeCnt == 0) {
                // SIP nereaguje, nastal nejakej problem
                sipStateUpdate.suspendStateUpdateTimer();
                throw new TimeoutException();
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                logger.addText(ex.getMessage());
            }
        } while (rcd.equals("dummy"));
        sipStateUpdate.suspendStateUpdateTimer();

        // An empty reply means connectable; any other reply means not.
        connectable = rcd.isEmpty(); // je nejaka device-chyba? ak je, tak nemoze byt spojenie

        return connectable;
    }
}
