/*
 * Builds and holds every value model the GUI reads or writes, keyed by short mnemonics or
 * SPC_/SIP_ names, and manages two links: a state-update link opened from the descriptor's IP
 * string (sipComm) and a chain link (chainComm). The constructor creates chainComm, lensManager
 * and the limit decoders before building the unmodifiable key map, because the map takes models
 * from all of them, and builds the list models last, since they are bound to entries of that map.
 * connect() runs a background worker that opens sipComm, optionally connects and downloads the
 * chain, and hands sipComm to every CoLaModel; disconnect() undoes this from a timer task two
 * seconds later. A private ownState, guarded by the monitor of the connection object, is combined
 * with both link states into the published state by updateConnectionState, which the two link
 * listeners also call. Values changed through the revertable methods are recorded first and
 * written back by restoreSettingsAfterDone.
 */
package seltevan;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.connection.Connectable;
import com.j3d.comm.connection.ConnectionListener;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.connection.ConnectionSupport;
import com.j3d.comm.defs.MotorEnum;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.model.BoolModel;
import com.j3d.model.ListModel;
import com.j3d.model.MetricModel;
import com.j3d.model.Model;
import com.j3d.model.motor.MotorModel;
import com.j3d.model.simple.SimpleBoolModel;
import com.j3d.model.simple.SimpleIntModel;
import com.j3d.model.simple.SimpleListModel;
import com.j3d.model.simple.SimpleMotorEnumModel;
import com.j3d.model.simple.SimpleStringModel;
import com.j3d.rig.RigDefs;

import seltevan.helper.LensLimitDecoder;
import seltevan.helper.LensManager;
import seltevan.helper.LensNamesDecoder;
import seltevan.helper.MovementListener;
import seltevan.helper.RigLimitDecoder;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingWorker;

import zennotra.colamodel.CoLaBoolModel;
import zennotra.colamodel.CoLaFloatModel;
import zennotra.colamodel.CoLaIntModel;
import zennotra.colamodel.CoLaModel;
import zennotra.colamodel.CoLaStringModel;
import zennotra.tb2basics.StateUpdate;

import tsx.paramaccess.ChainConnection;

/**
 * Class allocating and managing all backend models.
 * 
 * It is a central connection manager and values container.
 * 
 * It pulls in the manager for the lens table and 
 * the motors of the chain. It also takes care
 * of the list models for rig, meta, mix and input settings.
 * 
 * Everything that the GUI might access, that has a value, 
 * is exposed for access by a String key, see 
 * the {@link SelteVanSetupKeys} interface.
 */
public class SelteVanSetupData
implements Connectable, SelteVanSetupKeys {
	private final TeeBeeTwoDeviceDescriptor sip;
	/**
	 * Not final: null until the connect worker assigns it, and set back to null by the disconnect
	 * task, so quit() and updateConnectionState check for null.
	 */
	private StateUpdate sipComm;
	/**
	 * Created once with index 0 and kept for the whole object lifetime, across any number of
	 * connect and disconnect cycles.
	 */
	private final ChainConnection chainComm;
	private final TextLogger log;
	/**
	 * Unmodifiable after construction; registerValues and unregisterValues walk every entry, and
	 * getModel returns null for a key not put here.
	 */
	private final Map<String,Model> values;
	private final ListModel<Integer,String> rigListModel;
	private final ListModel<Integer,String> metaListModel;
	private final ListModel<Integer,String> rigConfigModel;
	private final ListModel<String,String> hdsdiSourceModel;
	private final ListModel<String,String> mix1ListModel;
	private final ListModel<String,String> mix2ListModel;
	private final ListModel<String,String> muxListModel;
	private final ListModel<Integer,String> cameraListModel;
	/**
	 * Maps a key to the value it held before its first revertable change; makeValueRevertable
	 * skips keys already present, so only that first value is kept.
	 */
	private final Map<String,Object> revertable;
	/**
	 * These two models are not in values, so registerValues and unregisterValues never touch them.
	 */
	private final Model<MotorEnum> selectedRailModel;
	private final Model<Integer> stepSizeModel;

	private final LensManager lensManager;

	private final MovementListener movementListener;

	private final Model<String> rigmodel;
	private final Model<String> lensmodel;
	private final Model<String> lensnames;
	private final Model<Integer> lensindex;

	private final RigLimitDecoder rigLimits;
	private final LensLimitDecoder lensLimits;
	private final LensNamesDecoder lensList;

	/**
	 * Local flag outside values, so it is not attached to sipComm.
	 */
	private BoolModel numbersVisible = new SimpleBoolModel(false);

	/**
	 * The flag is passed as the readOnly argument of the CoLa models, so RW is false and RO is
	 * true.
	 */
	private static final boolean RW=false;
	private static final boolean RO=true;
	

	public SelteVanSetupData(
			TeeBeeTwoDeviceDescriptor sip,
			TextLogger log
	) throws IOException {
		this.sip=sip;
		this.log=log;
		chainComm = new ChainConnection(sip, 0);
		// The same count 16 is passed to LensNamesDecoder below.
		lensManager = new LensManager(chainComm.getChainComm(), 16);

		// These four models exist before createMappedModels runs because addRigLimits puts these
		// exact instances into the map; "ldx" is the only writable one.
		rigmodel = new CoLaStringModel("rli","",RO);
		lensmodel = new CoLaStringModel("lli","",RO);
		lensnames = new CoLaStringModel("lna", "",RO);
		lensindex = new CoLaIntModel("ldx", 0, RW);
		// The decoders wrap the string models above, and their getters supply the SIP_RIG_ and
		// SIP_LENS_ entries in addRigLimits.
		rigLimits = new RigLimitDecoder(rigmodel);
		lensLimits = new LensLimitDecoder(lensmodel);
		lensList = new LensNamesDecoder(lensindex, lensnames, 16);

		// Must follow lensManager and the decoders, which addLensParam and addRigLimits read, and
		// precede the list models, which are bound to values.get(...) results.
		values = createMappedModels();

		revertable = new HashMap<String,Object>();

		// Both rig list models read the same "rig" entry, so they follow one value.
		rigListModel = RigDefs.createRigListModel(values.get("rig"));
		rigConfigModel = RigDefs.createRigConfigModel(values.get("zci"), values.get("rig"));
		// Keys and labels line up by array position, e.g. key 2 sits beside "Top Line"; the
		// selected key is held by the "mdp" model.
		metaListModel = new SimpleListModel(values.get("mdp"),
				new Integer[] {0, 1, 2},
				new String[] {"Disabled", "Info Window", "Top Line"});

		// Twenty codes with twenty labels in the same order; "L" and "AVG" are the strings
		// returned by getDirectViewString and getDifferenceViewString.
		mix1ListModel = new SimpleListModel(values.get("dmx"),
				new String[] {"L", "R", "SVLR", "SVRL", "SHLR", "SHRL", "TILE", "ANARC", "ANARG", "ANAYB",
					"SWITCH", "SBS", "OVU", "SAMS", "LNSEQ", "SUB", "YSUB", "CSUB", "MARK", "AVG"},
				new String[] {"Left", "Right", "Split L <--> R", "Split R <--> L", "Split L over R", 
					"Split R over L", "Checkerboard", "Anaglyph R/Cy", "Anaglyph R/G", "Anaglyph R/B",
					"Flicker", "SideBySide", "Over/Under", "Mesh", "LineSequential", "YCbCr Difference",
					"Luma Difference", "Chroma Difference", "Difference Marker", "Average"});

		// Nine entries; "SAME" exists only in this second mix list.
		mix2ListModel = new SimpleListModel(values.get("cmx"),
				new String[] {"L", "R", "TILE", "SWITCH", "SBS", "SAMS", "LNSEQ", "MARK", "SAME"},
				new String[] {"Left", "Right", "Checkerboard", "Flicker", "SideBySide", "Mesh",
					"LineSequential", "Difference Marker", "Same as Mix1"});

		muxListModel = new SimpleListModel(values.get("smx"),
				new String[] {"ANARC", "ANARG", "ANAYB", "SBS", "LNSEQ", "YSUB"},
				new String[] {"Anaglyph R/Cy", "Anaglyph R/G", "Anaglyph R/B", "SideBySide", "LineSequential", "Luma Difference"});

		hdsdiSourceModel = new SimpleListModel(values.get("ipm"),
				new String[] {"S","B","M","P","K"},
				new String[] {"Stereo YCbCr", "Stereo Bayer", "Multiplexed (SBS)", "PseudoStereo", "Key+Fill"});

		// Bound to its own SimpleIntModel(0) rather than a values entry, so the camera choice
		// stays local and is not reachable by key.
		cameraListModel = new SimpleListModel(new SimpleIntModel(0),
				new Integer[] {0,1,2,3},
				new String[] {"dummy0","dummy1","dummy2","dummy3"});


		// Starts at UNKNOWN, the one motor value that gets no position entry in the map.
		selectedRailModel = new SimpleMotorEnumModel(MotorEnum.UNKNOWN);
		stepSizeModel = new SimpleIntModel(6);
		// Constructed last, so every field it could reach through this is already assigned.
		movementListener = new MovementListener(this);
	}

	/**
	 * Tears both links down at once, without the two-second delay and without changing ownState or
	 * the published state.
	 */
	public final void quit() {
		if (sipComm != null) {
			sipComm.quit();
		}
		chainComm.quit();
		movementListener.stop();
	}

    /** creates the (unmodifiable) map with all models
     * 
     * @see SelteVanSetupKeys
     **/
	private Map<String, Model> createMappedModels() {
		Map<String,Model> tmp = new HashMap<String,Model>();
		// Every add helper calls checkKeyExists first, so a repeated key aborts construction with
		// IllegalArgumentException.
		addCoLaInt(tmp,	"rig"	, RO, 0);
		addCoLaBool(tmp,"riv"	, RO, false);
		addCoLaInt(tmp,	"ssz"	, RW, 0);
		addCoLaFloat(tmp,"pxp"	, RW, 0);
		addCoLaFloat(tmp,"af4"	, RW, 0);
		addCoLaInt(tmp,	"zci"	, RW, 0);
		addCoLaBool(tmp,"ilr"	, RW, false);
		addCoLaBool(tmp,"vce"	, RW, false);
		addCoLaBool(tmp,"ovg"	, RW, false);
		addCoLaString(tmp,"fcl"	, RW, "N");
		addCoLaString(tmp,"fcr"	, RW, "N");
		addCoLaString(tmp,"cdo"	, RW, "N");
		addCoLaString(tmp,"cro"	, RW, "N");
		addCoLaString(tmp,"ilo"	, RW, "N");
		addCoLaString(tmp,"iro"	, RW, "N");

		addCoLaInt(tmp, "upt", RO, 0);
		addCoLaString(tmp, "dnm", RW, "");
		addCoLaString(tmp, "dmx", RW, "");
		addCoLaString(tmp, "cmx", RW, "");
		addCoLaString(tmp, "smx", RW, "");

		addCoLaInt(tmp, "dvi", RW, 0);
		addCoLaInt(tmp, "dmm", RW, 0);
		addCoLaInt(tmp, "mdp", RW, 0);
		addCoLaBool(tmp,"hpe", RW, false);
		addCoLaInt(tmp, "hpv", RW, 0);
		addCoLaBool(tmp,"vpe", RW, false);
		addCoLaInt(tmp, "vpr", RW, 0);

		addCoLaString(tmp, "ipm", RW, "");
		addCoLaInt(tmp, "sdl", RW, 0);
		addCoLaInt(tmp, "sdr", RW, 0);
		addCoLaInt(tmp, "sdm", RW, 0);
		addCoLaInt(tmp, "smm", RW, 0);


		// rig and lens limits are jammed into the mapset
		addRigLimits(tmp);
		addCoLaString(tmp, "lnm", RO, "");
		// SPC_ constants come from the implemented SelteVanSetupKeys; these entries are models
		// supplied by chainComm rather than CoLa models.
		addSpcParam(tmp, SPC_RIG_INDEX);
		addSpcParam(tmp, SPC_LENS_INDEX);
		addSpcVolatile(tmp, SPC_META_MODE);
		addLensParam(tmp, SPC_LENS_FOCUSMIN);
		addLensParam(tmp, SPC_LENS_IRISMIN);
		addLensParam(tmp, SPC_LENS_ZOOMMIN);
		addLensParam(tmp, SPC_LENS_ZOOMMAX);
		addLensParam(tmp, SPC_LENS_SHORTNAME);
		// Fixed local unit strings under literal keys, separate from the SIP_LENS_ unit models
		// that come from lensLimits.
		addString(tmp, "SPC_LENS_FOCUSUNIT", "ft");
		addString(tmp, "SPC_LENS_IRISUNIT", "T");
		addString(tmp, "SPC_LENS_ZOOMUNIT", "mm");

		// add all motor positions
		for (MotorEnum m : MotorEnum.values()) {
			if (m != MotorEnum.UNKNOWN) {
				addSpcStatus(tmp, SPC_MOTOR_POSITIONS.get(m));
			}
		}

		addSpcParam(tmp, SPC_TWEAK_WIDE);
		addSpcParam(tmp, SPC_TWEAK_TELE);

		// add SelteVan parameters
		addSelteVanParams(tmp);
		// Wrapping the map fixes the key set, so later code can read and replace values inside
		// models but cannot add or drop keys.
		return Collections.unmodifiableMap(tmp);
	}

	private static void checkKeyExists(Map<String, Model> map, String key) {
		if (map.containsKey(key))
			throw new IllegalArgumentException("Key \"" + key + "\" already in map");
	}

	/**
	 * A plain local model, not a CoLaModel, so it never receives sipComm.
	 */
	private static void addString(Map<String, Model> map, String name, String value) {
		checkKeyExists(map, name);
		map.put(name, new SimpleStringModel(value));
	}

	/**
	 * The model is owned by lensManager; the map only holds a reference to it under the SPC name.
	 */
	private void addLensParam(Map<String, Model> map, String name) {
		checkKeyExists(map, name);
		map.put(name, lensManager.getLensModel(name));
	}

	/**
	 * Writes with plain put, so these keys skip the duplicate check the other helpers make.
	 */
	private void addRigLimits(Map<String, Model> map) {
		map.put("rli", rigmodel);
		map.put("lli", lensmodel);
		map.put("lna", lensnames);
		map.put("ldx", lensindex);
		map.put("SIP_RIG_IAXMAX", rigLimits.getIaxmax());
		map.put("SIP_RIG_IAXMIN", rigLimits.getIaxmin());
		map.put("SIP_RIG_IAXUNIT", rigLimits.getIaxunit());
		map.put("SIP_RIG_CVDMIN", rigLimits.getCvdmin());
		map.put("SIP_RIG_CVDUNIT", rigLimits.getCvdunit());
		map.put("SIP_LENS_FOCUSMIN", lensLimits.getFocusmin());
		map.put("SIP_LENS_FOCUSUNIT", lensLimits.getFocusunit());
		map.put("SIP_LENS_IRISMIN", lensLimits.getIrismin());
		map.put("SIP_LENS_IRISUNIT", lensLimits.getIrisunit());
		map.put("SIP_LENS_ZOOMMIN", lensLimits.getZoommin());
		map.put("SIP_LENS_ZOOMMAX", lensLimits.getZoommax());
		map.put("SIP_LENS_ZOOMUNIT", lensLimits.getZoomunit());
	}

	/**
	 * Twenty-six parameters with their defaults; "af4" is already added in createMappedModels, so
	 * adding it here as well would throw on the duplicate.
	 */
	private static void addSelteVanParams(Map<String, Model> map) {
		addCoLaBool(map, "ace", RW, false);
		addCoLaBool(map, "acl", RW, false);
		addCoLaInt(map, "ai1", RW, 0);
		addCoLaFloat(map, "acf", RW, .1f);
		addCoLaFloat(map, "acn", RW, .2f);
		addCoLaFloat(map, "awf", RW, .3f);
		addCoLaFloat(map, "awn", RW, .4f);
		addCoLaFloat(map, "adf", RW, .5f);
		addCoLaFloat(map, "adn", RW, .6f);
		addCoLaFloat(map, "aof", RW, 0);
		addCoLaFloat(map, "aon", RW, 0);
		addCoLaBool(map, "aoe", RW, false);
		addCoLaFloat(map, "aio", RW, 0);
		addCoLaBool(map, "afi", RW, false);
		addCoLaFloat(map, "azf", RW, 0);
		addCoLaFloat(map, "anl", RW, 0);
		addCoLaFloat(map, "an2", RW, 0);
		addCoLaBool(map, "ans", RW, false);
		addCoLaFloat(map, "af3", RW, 0);
		addCoLaBool(map, "ahc", RW, false);
		addCoLaFloat(map, "ahh", RW, 0);
		addCoLaFloat(map, "af2", RW, 0);
		addCoLaFloat(map, "af1", RW, 0);
		addCoLaBool(map, "ait", RW, false);
		addCoLaBool(map, "aff", RW, false);
		addCoLaBool(map, "afb", RW, false);
	}

	/**
	 * The mnemonic is both the map key and the model's own name, so a lookup by key and the
	 * model's mnemonic always match.
	 */
	private static void addCoLaFloat(Map<String, Model> map, String mnemo, boolean readOnly, float val) {
		checkKeyExists(map, mnemo);
		map.put(mnemo, new CoLaFloatModel(mnemo, val, readOnly));
	}

	private static void addCoLaInt(Map<String, Model> map, String mnemo, boolean readOnly, int val) {
		checkKeyExists(map, mnemo);
		map.put(mnemo, new CoLaIntModel(mnemo, val, readOnly));
	}

	private static void addCoLaBool(Map<String, Model> map, String mnemo, boolean readOnly, boolean val) {
		checkKeyExists(map, mnemo);
		map.put(mnemo, new CoLaBoolModel(mnemo, val, readOnly));
	}

	private static void addCoLaString(Map<String, Model> map, String mnemo, boolean readOnly, String val) {
		checkKeyExists(map, mnemo);
		map.put(mnemo, new CoLaStringModel(mnemo, val, readOnly));
	}

	private void addSpcStatus(Map<String, Model> map, String name) {
		checkKeyExists(map, name);
		map.put(name, chainComm.getStatusModel(name));
	}

	private void addSpcParam(Map<String, Model> map, String name) {
		checkKeyExists(map, name);
		map.put(name, chainComm.getParamModel(name));
	}

	private void addSpcVolatile(Map<String, Model> map, String name) {
		checkKeyExists(map, name);
		map.put(name, chainComm.getVolatileModel(name));
	}

	//
	// --- connection stuff ---
	//

	private final ConnectionSupport connection = new ConnectionSupport(this);

	/**
	 * Lifecycle phase of this object, distinct from connection.getState(), which holds the
	 * published combined state.
	 */
	private ConnectionState ownState = ConnectionState.DISCONNECTED;

	private ConnectionState getOwnState() {
		return ownState;
	}

	/**
	 * Each phase change recomputes the published state immediately.
	 */
	private void setOwnState(ConnectionState ownState) {
		this.ownState = ownState;
		updateConnectionState();
	}

	/**
	 * Read by the connect worker and updateConnectionState; changed only while DISCONNECTED,
	 * through setChainRequired.
	 */
	private boolean chainRequired = true; // required by default...

	/*
	 * ...but connecting without the chain is possible as well
	 */
	public void connect(boolean chainRequired) throws IllegalAccessException {
		// If the property change is refused, the exception leaves connect() uncalled.
		setChainRequired(chainRequired);
		connect();
	}	

	public boolean isChainRequired() { return chainRequired; }

	/** @param chainRequired whether the chain has to be connected as well
	 * @throws IllegalAccessException if not disconnected */
	public void setChainRequired(boolean chainRequired) throws IllegalAccessException {
		// Taking the same lock as connect() means the state cannot leave DISCONNECTED between the
		// check and the write.
		synchronized(connection) {
			if (getOwnState() != ConnectionState.DISCONNECTED)
				throw new IllegalAccessException(
					"cannot change \"chainRequired\" property unless disconnected");
			this.chainRequired = chainRequired;
		}
	}

	public void connect() {
		synchronized(connection) {
			// Only DISCONNECTED starts a connection; calls in any other phase do nothing, so a
			// repeated connect() is ignored.
			if (getOwnState() == ConnectionState.DISCONNECTED) {
				// Set before the worker starts, so a second connect() in the meantime returns
				// without a second worker.
				setOwnState(ConnectionState.CONNECTING);
				SwingWorker<Void, Void> connector = new SwingWorker<Void, Void>(){
					@Override
					protected Void doInBackground() throws Exception {
						try {
						setProgress(0);
						sipComm = new StateUpdate(sip.getIPString());
						// The observer is attached before startStateUpdate, so the first state
						// notifications already reach updateConnectionState.
						sipComm.addObserver(sipConnectionObserver);
						sipComm.startStateUpdate();
						if (chainRequired) {
							// Progress runs 0, 33, 66, 100; the 33 step is reported only when the
							// chain is required.
							setProgress(33);
							chainComm.addConnectionListener(chainConnectionListener);
							chainComm.connect();
						}
						// Runs after the links are opened, so every CoLaModel receives the freshly
						// created sipComm.
						registerValues();
						setProgress(66);
						// Downloads only when the chain really connected; a chain that stays
						// disconnected without throwing lets the connect finish without a
						// download.
						if (chainRequired && chainComm.isConnected()) {
							System.err.println("StartDownload");
							chainComm.downloadAll();
							System.err.println("EndDownload");
						}
						synchronized(connection) {
							// A disconnect() issued meanwhile keeps its state.
							if (getOwnState() == ConnectionState.CONNECTING)
								setOwnState(ConnectionState.CONNECTED);
						}
						setProgress(100);
						return null;
						} catch (Exception e) {
							System.err.println("Connect failed: " + e);
							synchronized(connection) {
								// The links opened so far are closed as by disconnect(), which
								// ends in DISCONNECTED, so connect() can start again.
								if (getOwnState() == ConnectionState.CONNECTING)
									disconnect();
							}
							throw e;
						}
					}
				};
				// execute() returns at once; the caller sees CONNECTING until the worker finishes.
				connector.execute();
			}
		}
	}

	public void disconnect() {
		synchronized(connection) {
			// Tests the published state rather than ownState, so a call while CONNECTING still
			// starts the teardown.
			if (connection.getState() == ConnectionState.DISCONNECTING
					|| connection.getState() == ConnectionState.DISCONNECTED)
				return;
			// DISCONNECTING blocks connect() during the two-second delay, since connect() requires
			// ownState to be DISCONNECTED.
			setOwnState(ConnectionState.DISCONNECTING);
			TimerTask disconnector = new TimerTask() {
				@Override public void run() {
					try {
						unregisterValues();
						sipComm.deleteObserver(sipConnectionObserver);
						chainComm.removeConnectionListener(chainConnectionListener);
						sipComm.quit();
						sipComm = null;
						chainComm.disconnect();
					} finally {
						synchronized(connection) {
							setOwnState(ConnectionState.DISCONNECTED);
							connection.setState(ConnectionState.DISCONNECTED);
						}
					}
				}
			};
			// Each call uses a new Timer, and the task runs 2000 ms later on that timer's thread.
			new Timer().schedule(disconnector, 2000L);
		}
	}


	@Override public ConnectionState getConnectionState() { return connection.getState(); }

	public boolean isConnected() { return connection.isConnected(); }

	@Override public String getConnectionStateString() {
		return connection.getState().getConnectionStateString(sip.getIPString());
	}

	@Override public void addConnectionListener(ConnectionListener listener) { 
		connection.addConnectionListener(listener); 
	}

	@Override public void removeConnectionListener(ConnectionListener listener) { 
		connection.removeConnectionListener(listener);
	}

	/**
	 * A missing link counts as DISCONNECTED; when the chain is not required its state is forced to
	 * CONNECTED, so only sipState and ownState are passed to ConnectionState.merge with a real
	 * value.
	 */
	private void updateConnectionState() {
		synchronized(connection) {
			if (ownState != ConnectionState.DISCONNECTED) {
				ConnectionState sipState = sipComm == null
					? ConnectionState.DISCONNECTED
					: sipComm.getConnectionState();
				ConnectionState chainState = chainComm == null
					? ConnectionState.DISCONNECTED
					: chainComm.getConnectionState();
				if (!chainRequired) chainState = ConnectionState.CONNECTED;
				connection.setState(ConnectionState.merge(
					sipState, chainState, ownState));
			}
		}
	}


	/**
	 * Attaches sipComm to every CoLaModel in values; non-CoLa models such as chain or lens entries
	 * are skipped.
	 */
	public void registerValues() {
		for (Model m: values.values()) {
			if (m instanceof CoLaModel) {
				CoLaModel cm = (CoLaModel) m;
				cm.setSipComm(sipComm);
			}
		}
	}

	/**
	 * Detaches by passing null, the counterpart to registerValues used by the disconnect task.
	 */
	public void unregisterValues() {
		for (Model m: values.values()) {
			if (m instanceof CoLaModel) {
				CoLaModel cm = (CoLaModel) m;
				cm.setSipComm(null);
			}
		}
	}

	/**
	 * A null argument or "CONNECT_CHANGE" recomputes the connection state; any other string
	 * argument from a StateUpdate is logged with its value, except "upt", which is not logged.
	 */
	private Observer sipConnectionObserver = new Observer() { @Override
	public void update(Observable o, Object arg) {
	if (arg == null || "CONNECT_CHANGE".equals(arg)) {
		System.out.println("sip update: "+arg);
		updateConnectionState();
	} else if (arg instanceof String && (o instanceof StateUpdate)) {
		if (!"upt".equalsIgnoreCase((String)arg)) {
			System.out.println("sip update: "+arg+"="+
					((StateUpdate)o).getParam((String)arg));
		}
	}
	}
	};

	/**
	 * Any chain state change recomputes the combined state, as the sip observer does.
	 */
	private final ConnectionListener chainConnectionListener = new ConnectionListener() {
		@Override public void connectionStateChanged(Connectable source,
				ConnectionState state) {
			updateConnectionState();
		}
	};

	//
	// --- update stuff ---
	//

	/** sets a value, but remembers it for later restore of old setting
	 * (e.g. if a control panel is closed or changed) */
	public void setValueRevertable(String key, Object value) {
		// Unknown keys are ignored; the old value is recorded before the new one is set, so the
		// record holds the value before the change.
		Model model = values.get(key);
		if (model == null) return;
		makeValueRevertable(key);
		model.setValue(value);
	}

	public void makeValueRevertable(String key) {
		Model model = values.get(key);
		if (model == null) return;
		// Records only while connected and only once per key, e.g. setting "ssz" to 3 and then to
		// 5 keeps the value it had before 3.
		if (!revertable.containsKey(key) && isConnected()) {
			revertable.put(key, model.getValue());
			System.err.println("Remembering "+key+"="+model.getValue());
		}
	}


	/** Restores any setting remembered via {@link #setValueRevertable(String, Object)} */ 
	public void restoreSettingsAfterDone() {
		// Motors are deactivated first, whether or not a connection exists.
		for (MotorModel motor: getMotors()) {
			motor.setActive(false);
		}
		if (isConnected()) {
			// Entries are written back but left in revertable, so a later call writes the same
			// values again.
			for (Map.Entry<String, Object> entry: revertable.entrySet()) {
				Model model = values.get(entry.getKey());
				if (model != null) {
					System.err.println("Restoring "+entry.getKey()+"="+entry.getValue());
					model.setValue(entry.getValue());
				}
			}
		} else {
			System.err.println("can't restore!");
		}
	}


	//
	// --- interface ---
	//

	public Model getModel(String key) {
		// note: returns "null" for unknown keys
		return values.get(key);
	}

	public MetricModel getMetaModel(MotorEnum id) {
		return chainComm.getMetaModel(id);
	}

	public MotorModel getMotor(MotorEnum id) {
		return chainComm.getMotor(id);
	}

	public Collection<MotorModel> getMotors() {
		return chainComm.getMotors();
	}

	public ListModel<Integer, String> getRigListModel() {
		return rigListModel;
	}

	public ListModel<Integer, String> getRigConfigModel() {
		return rigConfigModel;
	}

	public ListModel<Integer,String> getMetaListModel() {
		return metaListModel;
	}

	public LensManager getLensManager() {
		return lensManager;
	}

	/**
	 * Device names are compared exactly; unknown names are skipped and the rest are handled in
	 * argument order.
	 */
	public void storeToDevices(String... devices) {
		for (String device: devices) {
			if (device.equals("DEVICE_SIP")) {
				sipComm.sendCommand("[%stp 1]");
			}
			else if (device.equals("DEVICE_CHAIN")) 
				chainComm.storeToChain();
			else if (device.equals("DEVICE_RIG")) 
				chainComm.storeToRig();
			else if (device.equals("DEVICE_USPC")) 
				chainComm.storeToSpc();
		}	
	}

	private Thread ConnectionThread = null;
	private final Runnable ConnectionHandler = new Runnable(){
		public void run(){
			throw new UnsupportedOperationException("Not supported yet.");
		}
	};

	public Model<Integer> getPositionModel(MotorEnum m) {
		// Uses the same key mapping as the motor loop in createMappedModels, with an unchecked
		// cast to the Integer model type.
		return (Model<Integer>)getModel(SPC_MOTOR_POSITIONS.get(m));
	}

	public String getDirectViewString() {
		// Matches the "L" code in the mix1 list.
		return "L";
	}

	public String getDifferenceViewString() {
		// Matches the "AVG" code in the mix1 list.
		return "AVG";
	}

	public MovementListener getMovementListener() {
		return movementListener;
	}

	public void setEnableRemoteControl(int priomask) {
		chainComm.setEnableRemoteControl(priomask);
	}

	public Model<MotorEnum> getSelectedRailModel() {
		return selectedRailModel;
	}

	public Model<Integer> getStepSizeModel() {
		return stepSizeModel;
	}

	public TeeBeeTwoDeviceDescriptor getSip() {
		return sip;
	}

	public LensLimitDecoder getLensLimits() { return lensLimits; }
	public RigLimitDecoder getRigLimits() { return rigLimits; }

	public BoolModel getNumbersVisible() { return numbersVisible; }

	public void setNumbersVisible(boolean value) {
		numbersVisible.setValue(value);
	}

	public ListModel getHDSDISourceListModel() {
		return hdsdiSourceModel;
	}

	public ListModel getMix1ListModel() {
		return mix1ListModel;
	}

	public ListModel getMix2ListModel() {
		return mix2ListModel;
	}

	public ListModel getMuxListModel() {
		return muxListModel;
	}

	public ListModel getCameraListModel() {
		return cameraListModel;
	}

	/**
	 * The lens names decoder built in the constructor, returned as the list model for lenses.
	 */
	public ListModel<Integer,String> getLensListModel() { return lensList; }
}
