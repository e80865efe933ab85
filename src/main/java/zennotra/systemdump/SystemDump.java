/*
 * Runs a dump of several devices at once and reports progress. start makes a timestamped folder
 * and builds one logger from a log file plus the extra loggers. It may dump the device browser,
 * then starts one worker thread per target and listens to each one for progress and connection
 * events. Threads that pass the connection check are released at once. For the rest, a non-modal
 * dialog lists them until they become connectable or the user presses continue or closes it.
 * Overall progress is the mean of the thread progress values. When it reaches 100, finish offers
 * to open the folder and stops every thread.
 */
package zennotra.systemdump;

import basicComponents.tooltip.JTooltipHtmlBuilder;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.generics.utils.logger.FileLogger;
import com.j3d.generics.utils.logger.MultiLogger;
import com.j3d.generics.utils.logger.TextLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class SystemDump {
	/**
	 * Name of the event this object fires, with values from 0 to 100.
	 */
	public static final String PROP_OVERALLPROGRESS = "overallProgress";
	/**
	 * Name of the per-thread event. The progress listener reacts to it and fires it again,
	 * unchanged, to this object's listeners.
	 */
	public static final String PROP_SINGLEPROGRESS = "progress";

	private static final String BROWSER_DUMP_FILENAME = "DeviceBrowser.txt";
	private static final String LOGFILE_FILENAME = "SystemDump.log";
	private static final String DUMP_DIRECTORY_NAME_PREFIX = "3flexSystemDump-";

	private FileLogger fileLogger = null;
	private MultiLogger threadLogger = null;

	/**
	 * Filled by start with one thread per target, in target order. Progress, connection checks and
	 * finish all walk this list.
	 */
	private final List<SystemDumpThread> dumpThreads;
	private final List<BettyDeviceDescriptor> dumpTargets;
	private final BettyBrowser bettyBrowser;

	private final File targetDirectory;
	/**
	 * Copied into threadLogger when start runs. Loggers added or removed later do not reach a dump
	 * already running.
	 */
	private final List<TextLogger> loggers;
	/**
	 * -1 until start sets it to 0.
	 */
	private int overallProgress = -1;
	private boolean started = false;
	private JDialog connectionFailedDialog;
	private JFrame dialogFrame;
	private JTextPane connectionDialogText;
	private String absoluteTargetDirectoryPath = "";
	private Map<String, BettyDeviceDescriptor> unitConnectionMap = new HashMap<String, BettyDeviceDescriptor>();

	/**
	 * Constructor
	 *
	 * @param dumpTargets
	 * @param bettyBrowser
	 * @param targetDirectory
	 * @throws IllegalArgumentException
	 */
	public SystemDump(final List<BettyDeviceDescriptor> dumpTargets, final BettyBrowser bettyBrowser, final File targetDirectory) throws IllegalArgumentException {
		this.dumpTargets = dumpTargets;
		this.bettyBrowser = bettyBrowser;
		this.targetDirectory = targetDirectory;
		this.dumpThreads = new LinkedList<SystemDumpThread>();
		this.loggers = new LinkedList<TextLogger>();

		// A target that is not an existing directory makes construction fail.
		checkParameters();
	}

	/**
	 * Start the SystemDump
	 */
	public synchronized void start() throws IllegalArgumentException, SystemDumpException, IOException {
		// re-check the parameters before starting
		checkParameters();

		// started becomes true only at the end of start and is reset by finish. A start that threw
		// part way, or one made after finish, passes this check.
		if (this.started) {
			throw new IllegalStateException("System dump already started");
		}

		// create target directory
		final Calendar c = Calendar.getInstance();
		// Accurate to the second. Two starts in the same second on the same target make the same
		// name, and the mkdirs check below then fails.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		this.absoluteTargetDirectoryPath = this.targetDirectory.getAbsolutePath() + File.separator + DUMP_DIRECTORY_NAME_PREFIX + sdf.format(c.getTime());
		final File absoluteTargetDirectory = new File(this.absoluteTargetDirectoryPath);
		// mkdirs also returns false when the folder already exists, which raises the same
		// exception.
		if (false == absoluteTargetDirectory.mkdirs()) {
			throw new SystemDumpException("Could not create directory " + this.absoluteTargetDirectoryPath);
		}

		this.threadLogger = new MultiLogger();
		this.fileLogger = new FileLogger(absoluteTargetDirectoryPath + File.separator + LOGFILE_FILENAME, false);
		this.threadLogger.add(fileLogger);
		// Every thread logs into this one logger, so its lines go to the log file and to each
		// extra logger.
		this.threadLogger.addAll(this.loggers);

		// additionally do the Device Dump
		if (this.bettyBrowser != null) {
			// A failed browser dump is only logged, and the device dumps still run.
			try {
				this.threadLogger.addText("Dumping Device Browser Info...");
				this.bettyBrowser.dumpToFile(absoluteTargetDirectory + File.separator + BROWSER_DUMP_FILENAME);
			} catch (final IOException ex) {
				this.threadLogger.addText("Dumping Device Browser Info failed: " + ex);
			}
		}

		// Moving from -1 to 0 fires the first progress event.
		setOverallProgress(0);

		for (final BettyDeviceDescriptor betty : this.dumpTargets) {
			// All threads share the one logger and the same output folder.
			final SystemDumpThread bettyThread = new SystemDumpThread(this.threadLogger, betty, absoluteTargetDirectory);			
			// Threads are named by connection key, the same key used in unitConnectionMap; a
			// repeated key keeps the last descriptor there.
			bettyThread.setName(betty.getConnectionKey());
			// Listeners are attached before the thread starts, so its first events are not missed.
			bettyThread.addPropertyChangeListener(this.progressListener);
			bettyThread.addPropertyChangeListener(this.connectionListener);
			this.dumpThreads.add(bettyThread);			
			this.unitConnectionMap.put(betty.getConnectionKey(), betty);
			
			bettyThread.start();
		}
		
		// unblock the already running threads that can connect
		checkConnections();
		this.started = true;
	}

	/**
	 * Cancel the dump.
	 */
	public synchronized void cancel() {
		// Goes through the same path as normal completion, including the question about opening
		// the folder.
		finish("System Dump cancelled");
	}

	/**
	 * Get the overall progress of all SystemDumpThreads
	 *
	 * @return the overall progress from -1 (not started) to 100 (finished)
	 */
	public int getOverallProgress() {
		return this.overallProgress;
	}

	/**
	 * Check whether the SystemDump has been started.
	 *
	 * @return true if started, otherwise false.
	 */
	public boolean isStarted() {
		return this.started;
	}

	public void addLogger(final TextLogger logger) {
		this.loggers.add(logger);
	}

	public void removeLogger(final TextLogger logger) {
		this.loggers.remove(logger);
	}

	public void setFrameForDialog(final JFrame f) {
		this.dialogFrame = f;
	}

	/**
	 * Call when Dump is done
	 *
	 * @param message
	 */
	private synchronized void finish(final String message) {
		// The modal question blocks the calling thread until it is answered. It shows the
		// "finished" text on a cancel as well.
		final int answer = JOptionPane.showConfirmDialog(this.dialogFrame, "System dump finished!\nOpen target directory?", "Finished", JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			this.threadLogger.addText("opening target directory");
			try {
				if (Desktop.isDesktopSupported()) {
					final Desktop d = Desktop.getDesktop();
					d.open(new File(this.absoluteTargetDirectoryPath));
				}
				else {
					this.threadLogger.addText("Unable to open target directory. Operation is not supported by this System");
				}
			} catch (final IOException ex) {
				this.threadLogger.addText("Unable to open target directory. " + ex.getMessage());
			}
		}
		// Logged after the user answers.
		this.threadLogger.addText(message);

		// Threads are stopped only once. After started is reset, a later call only asks and logs.
		if (this.started) {
			for (final SystemDumpThread thread : this.dumpThreads) {
				thread.cancel();
				// Beyond cancel, interrupt also ends any interruptible wait or sleep the thread is
				// in.
				thread.interrupt();
			}
			this.started = false;
		}
	}

	/**
	 * Check the SystemDump parameters.
	 *
	 * @throws IllegalArgumentException
	 */
	private void checkParameters() throws IllegalArgumentException {
		// check for valid targetDirectory
		if (false == this.targetDirectory.isDirectory()) {
			// A path that does not exist also fails isDirectory, so it is reported with this
			// message.
			throw new IllegalArgumentException("Target " + this.targetDirectory + " is not a directory");
		}

		if (false == this.targetDirectory.exists()) {
			throw new IllegalArgumentException("Target Directory " + this.targetDirectory + " does not exist");
		}
	}

	private void setOverallProgress(final int overallProgress) {
		// Fires only on a real change, so a new total that rounds to the same percent sends no
		// event.
		if (this.overallProgress != overallProgress) {
			final int oldProgress = this.overallProgress;
			this.overallProgress = overallProgress;
			this.propertyChangeSupport.firePropertyChange(PROP_OVERALLPROGRESS, oldProgress, overallProgress);
		}
	}
	
	private void checkConnections() {
		// A timeout counts as not connectable. Those threads stay blocked, and the dialog is shown
		// once for all of them.
		boolean areAllConnectable = true;
		for(final SystemDumpThread thread : this.dumpThreads) {
			try {
				if(thread.isConnectable()) {
					thread.setBlocked(false);
				} else {
					areAllConnectable = false;
				}
			} catch(TimeoutException ex) {
				this.threadLogger.addText("Timeout while trying to determine connection state of: " + thread.getDumpTarget().getIPString());
				areAllConnectable = false;
			}
		}
		
		if(!areAllConnectable)
			createAndShowConnectionDialog();
	}
	
	private void updateConnectionDialog() {
		// No-op until the dialog text exists. Connection events that arrive before then change
		// nothing.
		if(null == this.connectionDialogText) return;
		String notConnectables = "";
		for(final SystemDumpThread thread : this.dumpThreads) {
			try	{
				// A thread is listed only while it is still blocked and either unconnectable or not
				// answering the check; all others are released.
				if(!thread.isConnectable() && thread.isBlocked()) {
					notConnectables += thread.getDumpTarget().getIPString() + "<br>";
				} else {
					thread.setBlocked(false);
				}
			} catch(final TimeoutException ex) {
				this.threadLogger.addText("Timeout while trying to determine connection state of: " + thread.getDumpTarget().getIPString() + " during connection dialog update");
				// A thread that times out is listed only while it is still blocked. Threads
				// already released drop off the list.
				if(thread.isBlocked()) notConnectables += thread.getDumpTarget().getIPString() + "<br>";
			}
		}
		
		final String message = JTooltipHtmlBuilder.htmlBasicLayout(JTooltipHtmlBuilder.bold("Connection Check failed!") + JTooltipHtmlBuilder.addNewLine() +
				"Unable to connect to the following SIPs:" + JTooltipHtmlBuilder.addNewLine() + JTooltipHtmlBuilder.addNewLine() + 
				JTooltipHtmlBuilder.color(notConnectables, Color.red) + JTooltipHtmlBuilder.addNewLine() + "Please close all opened connections or press continue" , Color.BLACK);
		this.connectionDialogText.setText(message);
		
		// The first call comes from createAndShowConnectionDialog before the dialog exists. An
		// empty list then only sets the text.
		if(notConnectables.isEmpty() && null != this.connectionFailedDialog) {
			this.connectionFailedDialog.dispose();
		}
	}
	
	/**
	 * Used by continue and by closing the window. It releases every thread, whether connectable or
	 * not.
	 */
	private void unblockAllThreads() {
		for(final SystemDumpThread sysDumpThread : this.dumpThreads) {
			sysDumpThread.setBlocked(false);
		}
	}
	
	private void createAndShowConnectionDialog() {
		this.connectionDialogText = new JTextPane();
		this.connectionDialogText.setEditable(false);
		this.connectionDialogText.setOpaque(false);
		this.connectionDialogText.setContentType("text/html");
		// Filled before the dialog is built, so the list shows as soon as it opens.
		updateConnectionDialog();
		
		final JButton continueButton = new JButton("continue");
		continueButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				unblockAllThreads();
				// dispose does not fire windowClosing, so the threads are released here directly.
				connectionFailedDialog.dispose();				
			}
		});
		

		
		this.connectionFailedDialog = new JDialog(this.dialogFrame);
		// Non-modal, so start returns and connection events keep refreshing the text while the
		// dialog is open.
		this.connectionFailedDialog.setModal(false);
		this.connectionFailedDialog.setLayout(new BorderLayout());
		this.connectionFailedDialog.add(this.connectionDialogText, BorderLayout.NORTH);
		this.connectionFailedDialog.add(continueButton, BorderLayout.SOUTH);
		this.connectionFailedDialog.setTitle("Connection Check failed");
		this.connectionFailedDialog.setAlwaysOnTop(true);
		this.connectionFailedDialog.pack();
		this.connectionFailedDialog.setVisible(true);
		
		this.connectionFailedDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				// Closing the window has the same effect as continue.
				unblockAllThreads();
			}
		});

	}

	/**
	 * Called from progress events on the worker threads, and serialized by this object's monitor.
	 */
	private synchronized void updateOverallProgress() {
		/*
		 * Progress of each Thread contributes equally to the
		 * overall progress
		 */

		final int totalWork = 100 * this.dumpThreads.size();
		int totalDone = 0;

		for (final SystemDumpThread thread : this.dumpThreads) {
			totalDone += thread.getProgress();
		}

		if (totalWork > 0) {
			setOverallProgress(100 * totalDone / totalWork);
		} else {
			// With no threads the total is 0, so progress is 0 and the completion test below is
			// also met.
			setOverallProgress(0);
		}

		System.err.println("total done: " + totalDone);
		// Completion requires every thread to be at exactly 100. Each event that finds this queues
		// a finish, but only the first one stops threads, because started is then false.
		if (totalDone == totalWork) {
			// Work must be done by now, dump finished. The question is asked on the event thread,
			// so this worker does not hold the monitor while it waits for the user.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					finish("System Dump Finished");
				}
			});
		}
	}

	public List<BettyDeviceDescriptor> getBettyDeviceList() {
		// A read-only view. Callers cannot change it, but they do see changes to the list passed
		// to the constructor.
		return Collections.unmodifiableList(this.dumpTargets);
	}

	/**
	 * Field initializers run before the constructor body, so this is ready although it is declared
	 * below.
	 */
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		this.propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		this.propertyChangeSupport.removePropertyChangeListener(listener);
	}
	
	private PropertyChangeListener progressListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// Runs on the thread that fired the event. The total is updated before the thread's
			// own event is passed on.
			if (evt.getSource() instanceof SystemDumpThread && PROP_SINGLEPROGRESS.equals(evt.getPropertyName())) {
				updateOverallProgress();

				// Fires the original event object, so its source is still the worker thread and
				// not this object.
				SystemDump.this.propertyChangeSupport.firePropertyChange(evt);
			}
		}
	};
	
	private PropertyChangeListener connectionListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// Each connection event from a thread refreshes the dialog, which can release threads
			// and close it.
			if (evt.getSource() instanceof SystemDumpThread && "connection".equals(evt.getPropertyName())) {							
				updateConnectionDialog();
			}
		}		
	};

}
