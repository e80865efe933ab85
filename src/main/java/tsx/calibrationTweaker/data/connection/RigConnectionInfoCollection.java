/*
 * Manages one device through two links: a StateUpdate polling object ("colaComm") and a
 * PacketManager ("rigComm") opened over TCP port 2245 on the colaComm codebase. Construction runs
 * init in a fixed order, because auto-apply needs both rigComm and procParams to exist first.
 * connect() checks that the sip is free, opens the rig link in daisy mode, downloads the tweak
 * parameters and then, if the lens index changed, the lens curves, before starting auto-apply.
 * Changes reported by colaComm are forwarded to property-change listeners as SipRcdState,
 * SipConnected and SipName. The volatile fields progressDialog, bar and cleanThread are shared
 * between the caller, the clean thread and worker callbacks.
 */
package tsx.calibrationTweaker.data.connection;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2SPCMetadataPacket;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.paramaccess.AsyncParameterDownloader;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.ParameterAutoApply;
import com.j3d.comm.paramaccess.ParameterAutoApplyEntry;
import com.j3d.comm.paramaccess.ParameterUploader;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.utils.interfaces.Shutdown2;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.io.J3DIOAbstract;
import com.j3d.io.impl.J3DIOTcp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;

import tsx.calibration.TsxData;
import tsx.calibrationTweaker.data.utils.Utils;
import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.FlashTypeEnum;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxMetricControl;
import tsx.control.TsxRegisterControl;
import tsx.protocols.TsxCombinedInputStream;
import tsx.protocols.TsxControlInputStream;
import tsx.protocols.TsxGoto2InputStream;

/**
 * Connection wrapper for a rig. Includes connection to actual rig (using rigComm) and sip (using
 * colaComm). Also holds lens info as well as other tweak parameters.
 *
 */
public class RigConnectionInfoCollection implements Shutdown2<IOException>, PropertyChangeListener, Observer
{

	/**
	 * Set on every SpcLoadSwingWorker this class creates.
	 */
	public static final TsxData.SpcModelEnum SPC_MODEL = TsxData.SpcModelEnum.SPC_7000;
	/**
	 * Combined with colaComm.getCodebase() to open the rig link in initRigComm.
	 */
	private static final int DEFAULT_PORT_SPC_7000 = 2245;
	private final PropertyChangeSupport propChangeSupport = new PropertyChangeSupport(this);
	/**
	 * Set once by quit(); update() and isConnected() check it, and a second quit() returns at
	 * once.
	 */
	private volatile boolean quitting = false;
	private volatile StateUpdate colaComm;
	private PacketManager rigComm; // TODO: Notify about disconnections
	private TextLogger txtLog;
	private Spc7000ProcParams procParams;
	private ParameterAutoApply autoApply;
	private List<String> lensNames;
	private volatile int version = -1;
	/**
	 * Starts at -1, so the first check in needToUpdateLensInfo differs from any non-negative lens
	 * index and the curves are downloaded.
	 */
	private volatile int lensIndex = -1;
	private volatile int rigIndex = -1;
	/**
	 * A non-null dialog means one progress display is in use; initProgressDialog refuses to create
	 * a second.
	 */
	private volatile JDialog progressDialog;
	private volatile JProgressBar bar;
	/**
	 * Cleared by the clean thread itself in its finally block, which lets startCleanThread create
	 * a new one later.
	 */
	private volatile Thread cleanThread = null;
	private Spc7000LensInfo lensInfo;
	private TsxMetricControl tsxMetric;

	/**
	 * Unlike the other constructor, this one also starts colaComm polling once init has finished.
	 */
	public RigConnectionInfoCollection(String target, TextLogger txtLogger) throws IOException
	{
		this(new StateUpdate(target), txtLogger);
		startStateUpdate();
	}

	/**
	 * Polling is not started here. init throws IOException when colaComm is null.
	 */
	public RigConnectionInfoCollection(StateUpdate colaComm, TextLogger txtLogger) throws IOException
	{
		this.colaComm = colaComm;
		txtLog = txtLogger;
		init();
	}

	private void init() throws IOException
	{
		applyColaComm();
		initRigComm();
		initInputStreams();
		initParams();
		initAutoApply();
		initLens();
	}

	/**
	 * Fails only when colaComm is missing. An IOException from setJ3dio is logged but not
	 * rethrown, so rigComm still exists and connect() can be tried later.
	 */
	private void initRigComm() throws IOException
	{
		if (colaComm == null)
		{
			if (txtLog != null)
				txtLog.addText("Unable to create desired connections.\nCause: ColaComm not present");
			throw new IOException("Unable to create desired connections.", new Throwable("Cause: ColaComm not present"));
		}
		J3DIOAbstract io = new J3DIOTcp(colaComm.getCodebase(), DEFAULT_PORT_SPC_7000);
		if (io != null)
		{
			rigComm = new PacketManager();
			if (rigComm != null)
			{
				try
				{
					rigComm.setJ3dio(io);
				} catch (IOException ex)
				{
					if (txtLog != null) txtLog.addText(ex.getCause() + "\n" + ex.getMessage());
				}
			}
		}
		// This is a static setting, so it applies to all PacketManager instances.
		PacketManager.setShowData(false);
	}

	/**
	 * Each instance is created and dropped at once, so only the effects of their constructors
	 * remain.
	 */
	private void initInputStreams()
	{
		new TsxRegisterControl();
		new TsxCombinedInputStream();
		new TsxControlInputStream(true, 0);
		new TsxGoto2InputStream();
	}

	private void initParams()
	{
		procParams = new Spc7000ProcParams();
		procParams.addObserver(this);
	}

	/**
	 * True when the stored lens index differs from the LENSINDEX value currently held in
	 * procParams.
	 */
	private boolean needToUpdateLensInfo()
	{
		return lensIndex != procParams.getValue(Spc7000Config.LENSINDEX);
	}

	/**
	 * Lens info starts from page 0, and the names are 16 placeholders, "Lens 0" to "Lens 15".
	 */
	private void initLens()
	{
		lensInfo = new Spc7000LensInfo(Spc7000LensInfo.getLensPage(0));
		lensNames = new ArrayList<String>(16);
		for (int i = 0; i < 16; i++)
		{
			lensNames.add("Lens " + i);
		}
	}

	/**
	 * Without rigComm, autoApply stays null. startAutoApply and stopAutoApply need it to be set.
	 */
	private void initAutoApply()
	{
		if (rigComm == null)
		{
			return;
		}
		autoApply = new ParameterAutoApply(rigComm);
		updateAutoApply();
	}

	/**
	 * Clearing first means repeated calls leave one entry per key in TweakProcParamsList instead
	 * of adding duplicates.
	 */
	private void updateAutoApply()
	{
		autoApply.getEntries().clear();
		for (StringKey sk : Utils.TweakProcParamsList)
		{
			autoApply.addEntry(new ParameterAutoApplyEntry(procParams, sk));
		}
	}

	public void startAutoApply()
	{
		autoApply.start();
	}

	public void stopAutoApply()
	{
		autoApply.stop();
	}

	/**
	 * Returns SpcLoadSwingWorker with optional Progress Bar and already set spcModel and packetManager.
	 *
	 * @param pBar Progress Bar to be set in the Worker or null
	 * @return the newly created and prepared SpcLoadSwingWorker
	 */
	public SpcLoadSwingWorker createSpcLoadSwingWorker(JProgressBar pBar)
	{
		SpcLoadSwingWorker worker = new SpcLoadSwingWorker(txtLog, pBar);
		worker.setSpcModel(SPC_MODEL);
		worker.setPacketManager(rigComm);
		return worker;
	}

	/**
	 * Returns SpcLoadSwingWorker with already set spcModel and packetManager.
	 *
	 * @return the newly created and prepared SpcLoadSwingWorker
	 */
	public SpcLoadSwingWorker createSpcLoadSwingWorker()
	{
		return createSpcLoadSwingWorker(null);
	}

	/**
	 * Returns AbstractSpcLoadStep that loads the actual Tweak Information Configuration.
	 * It still has to be added to a SpcLoadSwingWorker before use.
	 *
	 * @return AbstractSpcLoadStep that loads the Tweak Configuration. Can be added to a SpcLoadSwingWorker.
	 */
	public AbstractSpcLoadStep createTweakInfoLoadStep()
	{
		// The step only does work when a SpcLoadSwingWorker runs it, on that worker's thread.
		return new AbstractSpcLoadStep("Downloading PROC Tweak Configuration...")
		{
			@Override
			public void perform() throws Exception
			{
				AsyncParameterDownloader load = new AsyncParameterDownloader(rigComm, procParams);
				Queue<Integer> addresses = new ConcurrentLinkedQueue<Integer>();
				for (StringKey sk : Utils.TweakProcParamsList)
				{
					// The byte offset is halved to a word address; for example, offset 10 gives
					// address 5.
					addresses.add(procParams.getOffset(sk) >> 1);
				}
				// The short sleep follows the download; any exception here is passed on and the
				// step fails.
				load.download(addresses);
				Thread.sleep(100);
			}
		};
	}

	public void downloadMinimumConfiguration(JProgressBar bar, Runnable onDone)
	{
		// TODO: Implement minimum config download for daisy
	}

	/**
	 * This is the synchronous path, used by connect(). It runs only when no progress dialog
	 * exists. A failed download stops the clean thread and is rethrown as IllegalStateException,
	 * which connect() catches. This object is then passed as the listener for the lens download,
	 * so propertyChange sees that worker's state.
	 */
	public void updateTweakParams()
	{
		if (initProgressDialog("<html>Updating Tweak Parameters for:<br>"
				.concat(this.toString().concat("</html>"))))
		{
			if (GlobalSettings.isDeveloperMode()) System.out.println("started: updateTweakParams");
			startCleanThread();
			AsyncParameterDownloader load = new AsyncParameterDownloader(rigComm, procParams);
			Queue<Integer> addresses = new ConcurrentLinkedQueue<Integer>();
			for (StringKey sk : Utils.TweakProcParamsList)
			{
				addresses.add(procParams.getOffset(sk) >> 1);
			}
			try
			{
				load.download(addresses);
                Thread.sleep(100);
			} catch (Exception ex)
			{
				stopCleanThread();
				throw new IllegalStateException("Downloading tweak parameters failed.", ex);
			}
			if (GlobalSettings.isDeveloperMode()) System.out.println("done: updateTweakParams");
			if (GlobalSettings.isDeveloperMode()) printProcParams();
			createLensInfoDownloadSteps(this);
		}
	}

	/**
	 * Returns false, without touching bar, when a dialog already exists, so callers skip their
	 * work.
	 */
	private boolean initProgressDialog(String title)
	{
		if (progressDialog != null) return false;
		bar = new JProgressBar();
		bar.setStringPainted(true);
		progressDialog = Utils.getProgressDialog(null, null, title, bar, null);
		return true;
	}

	/**
	 * At most one clean thread runs. It shows the dialog, waits 4000 ms, and then in finally hides
	 * and clears the dialog, bar and its own reference. The finally block also runs when it is
	 * interrupted.
	 */
	private void startCleanThread()
	{
		if (cleanThread == null)
		{
			cleanThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (progressDialog != null) progressDialog.setVisible(true);
						Thread.sleep(4000);
					} catch (InterruptedException ex)
					{	if (GlobalSettings.isDeveloperMode())
							System.err.println("Closing CleanThread of " + colaComm.getCodebase());
						return;
					} finally
					{
						if (progressDialog != null)
						{
							progressDialog.setVisible(false);
							progressDialog = null;
							bar = null;
						}
						cleanThread = null;
					}
				}
			}, "CleanThread_for_" + colaComm.getCodebase());
			cleanThread.start();
		}
	}

	/**
	 * Hides the dialog at once; the interrupt makes the thread's finally block clear the fields.
	 */
	private void stopCleanThread()
	{
		if (cleanThread != null)
		{
			if (progressDialog != null) progressDialog.setVisible(false);
			if (cleanThread != null) cleanThread.interrupt();
		}
	}

	/**
	 * Asynchronous counterpart of updateTweakParams(): the download runs in the worker, and the
	 * listener receives the worker's events. It does not chain a lens download unless the listener
	 * does so.
	 */
	public void updateTweakParams(PropertyChangeListener listener, JProgressBar bar)
	{
		SpcLoadSwingWorker worker = createSpcLoadSwingWorker(bar);
		worker.add(createTweakInfoLoadStep());
		if (GlobalSettings.isDeveloperMode())
			worker.setOnDone(new Runnable()
			{
				@Override
				public void run()
				{
					printProcParams();
				}
			});
		if (listener != null) worker.addPropertyChangeListener(listener);
		if (GlobalSettings.isDeveloperMode()) System.out.println("starting tweak update --------------------");
		worker.execute();
	}

	/**
	 * Prints one line per tweak key, in the form offset, word address in hex, name, value; for
	 * example, offset 10 gives "010, 0A"… no: "010, 05, NAME, value".
	 */
	private void printProcParams()
	{
		StringBuilder result = new StringBuilder();
		SortedSet<FieldDef> fields = new TreeSet<FieldDef>(FieldDef.getAddressComparator());
		fields.addAll(procParams.getFields().values());
		for (StringKey sk : Utils.TweakProcParamsList)
		{
			String key = sk.name();
			int offset = procParams.getOffset(sk);
			String val = procParams.getStringValue(sk);
			String line = String.format("%03d, %02X, %s, %s\n", offset, offset / 2, key, val);
			result.append(line);
		}
		System.out.println(result.toString());
	}

	/**
	 * Downloads the lens curves if the lens index has changed.
	 *
	 * @param listener property change listener attached to the download worker, or null
	 */
	private void createLensInfoDownloadSteps(PropertyChangeListener listener)
	{
		// When the lens is unchanged, stopping the clean thread ends the progress dialog that
		// updateTweakParams opened.
		if (!needToUpdateLensInfo())
		{
			stopCleanThread();
			return;
		}
		initProgressDialog("<html>Updating Lens Info for:<br>"
				.concat(this.toString().concat("</html>")));
		// Stored before the download starts, so the next needToUpdateLensInfo call sees the new
		// index.
		lensIndex = (int) Math.round(procParams.getValue(Spc7000Config.LENSINDEX));
		SpcLoadSwingWorker worker = createSpcLoadSwingWorker(bar);
		// Each lens uses two consecutive pages starting at the METADATA_FI_00 page. For example,
		// lens 3 uses base+6 for focus/iris and base+7 for zoom/ancillary. The byte cast wraps
		// page numbers above 127.
		byte fiPage = (byte) (LutEnum.METADATA_FI_00.getPage() + 2 * lensIndex);
		byte zaPage = (byte) (fiPage + 1);
		// Each downloaded page fills 256 ints, which the conversion step splits into two halves of
		// 128.
		int[] fi = new int[256];
		int[] za = new int[256];
		int[] focusCurve = new int[128];
		int[] irisCurve = new int[128];
		int[] zoomCurve = new int[128];
		int[] ancillaryCurve = new int[128];
		lensInfo.setValue(Spc7000LensInfo.Fields.VERSION, lensInfo.getVersion());
		worker.addDownloadStep("Lens changed: Downloading Focus/Iris Page ...", fiPage, fi, FlashTypeEnum.FLASH);
		worker.addDownloadStep("Lens changed: Downloading Zoom/Ancillary Page ...", zaPage, za, FlashTypeEnum.FLASH);
		// Worker steps run in the order they were added, so this conversion sees both downloaded
		// pages.
		worker.add(new AbstractSpcLoadStep("Converting Curves ...")
		{
			@Override
			public void perform() throws Exception
			{
				for (int idx = 0; idx < 128; idx++)
				{
					focusCurve[idx] = fi[idx];
					irisCurve[idx] = fi[idx + 128];
					zoomCurve[idx] = za[idx];
					ancillaryCurve[idx] = za[idx + 128];
				}
				// Only the ancillary curve is converted to big-endian bytes and stored as the lens
				// configuration.
				byte[] conv = com.j3d.generics.utils.Utils.convertToByteArrayBigEndian(ancillaryCurve);
				lensInfo.setConfiguration(conv);
				if (GlobalSettings.isDeveloperMode()) lensInfo.printConfig();
			}
		});
		if (GlobalSettings.isDeveloperMode()) System.out.println("starting lens info download");
		// With this object as listener, the DONE event calls this method again. That call finds
		// lensIndex already matching, so it stops the clean thread and returns.
		if (listener != null)
			worker.addPropertyChangeListener(listener);
		worker.execute();
	}

	/**
	 * Command 2 is sent without the extra storeToFlash call that sendCmd makes for other commands.
	 */
	public void storeTweakToFlash() throws Exception
	{
		sendCmd(2, procParams);
	}

	/**
	 * Throws when there is no rig link or it is not connected. Otherwise the uploader performs the
	 * command and, for any command other than 2, also stores to flash.
	 */
	private void sendCmd(int command, DaisyFieldMap map) throws Exception
	{
		if (rigComm == null || (!rigComm.isConnected()))
		{
			throw new Exception("", new Throwable("No rig connected"));
		}
		ParameterUploader load = new ParameterUploader(rigComm, map);
		load.performCommand(command);
		if (command != 2)
		{
			load.storeToFlash();
		}
	}

	/**
	 * Polling starts before connect(), because connect() reads colaComm's connection state and
	 * rcd.
	 */
	public void connectAll() throws IOException
	{
		startStateUpdate();
		connect();
	}

	public void disconnectall() throws IOException
	{
		stopStateUpdate();
		disconnect();
	}

	public final void startStateUpdate()
	{
		if (colaComm != null)
		{
			colaComm.startStateUpdate();
		}
	}

	/**
	 * Stopping the polling calls quit() on colaComm.
	 */
	public void stopStateUpdate()
	{
		if (colaComm != null)
		{
			colaComm.quit();
		}
	}


	/**
	 * Requires rigComm, a connected colaComm and an empty rcd value; a non-empty rcd names the
	 * user who holds the sip. Failures are logged and rethrown as IOException carrying only the
	 * cause.
	 */
	public void connect() throws IOException
	{
		if (rigComm == null || (!colaComm.isConnected()))
		{
			if (txtLog != null) txtLog.addText("Unable to connect to the rig.\nCause: (Rig)Communication object not present");
			throw new IOException("Unable to connect to the rig.", new Throwable("Cause: (Rig)Communication object not present"));
		}
		if (!colaComm.getStringParam("rcd").isEmpty())
		{ // Sip is held by another user
			throw new IOException("Unable to connect to the rig.", new Throwable("Cause: Connection is held by ".concat(colaComm.getStringParam("rcd"))));
		}
		try
		{
			rigComm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
			updateTweakParams();
			startAutoApply();
		} catch (IOException ex)
		{
			if (txtLog != null) txtLog.addText("Connecting to rig might not have been successful.\nCause: " + ex.getCause());
			throw new IOException("Connecting to rig might not have been successful.", ex.getCause());
		} catch (IllegalStateException ex)
		{
			// The rig link is closed again, so choosing the SIP once more retries the connection.
			rigComm.disconnect();
			if (txtLog != null) txtLog.addText("Connecting to rig might not have been successful.\nCause: " + ex.getCause());
			throw new IOException("Connecting to rig might not have been successful.", ex.getCause());
		}
	}

	/**
	 * Auto-apply is stopped before the link is closed.
	 */
	public void disconnect() throws IOException
	{
		if (rigComm == null) {
			if (txtLog != null) txtLog.addText("Unable to disconnect from the rig.\nCause: Communication object not present");
			throw new IOException("Unable to disconnect from the rig.", new Throwable("Cause: Communication object not present"));
		}
		try
		{
			stopAutoApply();
			rigComm.disconnect();
		} catch (IOException ex)
		{
			if (txtLog != null) txtLog.addText("Disconnecting from the rig might not have been successful.\nCause: " + ex.getCause());
			throw new IOException("Disconnecting from the rig might not have been successful.", ex.getCause());
		}
	}

	/**
	 * Removes the same five keys that addToColaUpdate adds, so a replaced colaComm stops polling
	 * them.
	 */
	private void removeFromColaUpdate()
	{
		colaComm.removeFromUpdate("dnm");
		colaComm.removeFromUpdate("[?met FIZAC]");
		colaComm.removeFromUpdate("shm");
		colaComm.removeFromUpdate("vce");
		colaComm.removeFromUpdate("rcd");
	}

	private void addToColaUpdate()
	{
		colaComm.addToUpdate("dnm");
		colaComm.addToUpdate("[?met FIZAC]");
		colaComm.addToUpdate("shm");
		colaComm.addToUpdate("vce");
		colaComm.addToUpdate("rcd");
	}

	/**
	 * Registers this object as observer and declares the five parameters before adding them to the
	 * update list. It is called from init and from setColaComm.
	 */
	private void applyColaComm()
	{
		if (colaComm != null)
		{
			colaComm.addObserver(this);
			colaComm.addParameter("dnm", 2);
			colaComm.addParameter("met", 2);
			colaComm.addParameter("shm", 2);
			colaComm.addParameter("vce", 3);
			colaComm.addParameter("rcd", 2);
			addToColaUpdate();
		}
	}

	/* Forwards SPC metadata packets to the metric control, at most once per period */
	private L2Interpreter metaprint = new L2Interpreter()
	{
		// Time of the last forwarded packet. It starts at 0, so the first metadata packet is
		// always forwarded.
		long msec = 0;
		long period = 50;

		public void incomingPacket(L1Packet l1packet)
		{
			if (l1packet.payload instanceof L2SPCMetadataPacket)
			{
				long now = System.currentTimeMillis();
				// The comparison is strict. With a period of 50, a packet exactly 50 ms after the
				// last forwarded one is dropped, and one at 51 ms is forwarded.
				if (now - msec > period)
				{
					tsxMetric.setMetadata((L2SPCMetadataPacket) l1packet.payload);
					msec = now;
				}
			}
		}
	};

	/**
	 * The rcd and dnm events use a null old value, so PropertyChangeSupport delivers every
	 * notification. SipConnected uses !c and c, which always differ.
	 */
	private void updateSipState(StateUpdate su, String command)
	{
		if ("rcd".equalsIgnoreCase(command))
		{
			String rcd = colaComm.getStringParam("rcd");
			firePropertyChange("SipRcdState", null, rcd);
		} else if ("CONNECT_CHANGE".equalsIgnoreCase(command))
		{
			boolean c = colaComm.isConnected();
			firePropertyChange("SipConnected", !c, c);
		} else if ("dnm".equalsIgnoreCase(command))
		{
			String name = colaComm.getStringParam("dnm");
			firePropertyChange("SipName", null, name);
		}
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		propChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propChangeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		propChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		propChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propChangeSupport.removePropertyChangeListener(listener);
	}

	public void removeAllPropertyChangeListeners()
	{
		// getPropertyChangeListeners returns an array, so removing listeners while looping over it
		// does not disturb the loop.
		for (PropertyChangeListener pcl : propChangeSupport.getPropertyChangeListeners())
		{
			propChangeSupport.removePropertyChangeListener(pcl);
		}
	}

	/**
	 * Shutdown all interaction.
	 *
	 * @throws IOException if the rig connection could not be closed properly
	 */
	@Override
	public void quit() throws IOException
	{
		// Only the first call does work. quitting stays true even if the disconnect below throws.
		if (quitting)
		{
			return;
		}
		quitting = true;

		// Listeners are dropped first, so shutdown fires no further property events. Then polling
		// stops, auto-apply stops if it is running, and the rig link is closed.
		removeAllPropertyChangeListeners();
		if (colaComm != null) colaComm.quit();
		if (rigComm != null)
			try
			{
				if (autoApply != null && autoApply.isRunning()) stopAutoApply();
				rigComm.disconnect(true);
			} catch (IOException ex)
			{
				System.err.println("Rig connection might not have been closed properly!");
				throw ex;
			}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Reacts only to SwingWorker "state" events. STARTED shows the dialog through the clean
		// thread; DONE hides it and re-checks whether the lens changed.
		if ("state".equalsIgnoreCase(evt.getPropertyName()))
		{
			if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue()))
			{
				startCleanThread();
				if (progressDialog != null) progressDialog.setVisible(true);
			} else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue()))
			{
				if (progressDialog != null)
				{
					progressDialog.setVisible(false);
					progressDialog = null;
					bar = null;
				}
				stopCleanThread();
				createLensInfoDownloadSteps(this);
			}
		}

	}

	@Override
	public void update(Observable o, Object arg)
	{
		// Once quit has begun, notifications from either observable are ignored.
		if (quitting)
		{
			return;
		}
		if (o.equals(colaComm))
		{
			if (arg instanceof String)
			{
				updateSipState(colaComm, (String) arg);
			}
		} else if (o.equals(procParams))
		{

		}
	}

	@Override
	public String toString()
	{
		// For example, "Connected to Sip sip1(Cam) and connected to the rig."; the parentheses
		// appear only when dnm is not empty.
		String s = "";
		if (colaComm != null)
		{
			s = isConnected() ? "Connected to " : "Trying to connect to ";
			String name = colaComm.getStringParam("dnm");
			if (!name.isEmpty()) name = "(".concat(name).concat(")");
			s = s.concat("Sip ".concat(colaComm.getCodebase())).concat(name);
			if (rigComm != null)
			{
				String t = rigComm.isConnected() ? " and connected to the rig." : "not connected to the rig";
				s = s.concat(t);
			}
		} else
		{
			s = "No connection info available.";
		}
		return s;
	}

	public StateUpdate getColaComm()
	{
		return colaComm;
	}

	/**
	 * The old colaComm is detached from this observer and its update list before the new one is
	 * attached. rigComm is left unchanged.
	 */
	public void setColaComm(StateUpdate colaComm)
	{
		if (this.colaComm != null)
		{
			this.colaComm.deleteObserver(this);
			removeFromColaUpdate();
		}
		this.colaComm = colaComm;
		applyColaComm();
	}

	public PacketManager getRigComm()
	{
		return rigComm;
	}

	/**
	 * autoApply keeps the PacketManager it was built with.
	 */
	public void setRigComm(PacketManager rigComm)
	{
		this.rigComm = rigComm;
	}

	public Spc7000ProcParams getProcParams()
	{
		return procParams;
	}

	public Spc7000LensInfo getLensInfo()
	{
		return lensInfo;
	}

	public boolean isColaCommConnected()
	{
		if (colaComm == null)
		{
			return false;
		}
		return colaComm.isConnected();
	}

	public boolean isRigCommConnected()
	{
		if (rigComm == null)
		{
			return false;
		}
		return rigComm.isConnected();
	}

	/**
	 * True when not quitting and either the rig link is up, or the sip is alive with an empty rcd.
	 * For example, rig down, sip alive and rcd "x" gives false.
	 */
	public boolean isConnected()
	{
		if (colaComm == null)
		{
			return false;
		}
		String rcd = colaComm.getStringParam("rcd");
		boolean alive = colaComm.isConnected();
		boolean connectable = rcd.isEmpty();
		boolean connected = rigComm.isConnected();
		return !quitting && (connected | (alive && connectable));
	}

}
