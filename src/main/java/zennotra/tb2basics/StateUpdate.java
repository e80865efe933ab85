/*
 * Keeps a local mirror of a device's parameters by polling it over a Connection, folding the
 * answers back into typed maps and telling Observable listeners about each change. Callers
 * register mnemo strings with addToUpdate. A java.util.Timer runs RefreshTask, which holds
 * updateLock and pushes every registered Instruction onto the connection's order queue while
 * connected. The connection fills answerQueue, and a separate thread in ConsumeAnswersQueue takes
 * each answer and passes it to parseAnswer, which stores it in the ParameterDefinition found by
 * its lower-cased mnemo. ParameterFunctions attached to definitions, such as ledStates for "led",
 * derive extra values into vdparameters and viparameters or set the public update_* fields. In SIP
 * mode polling starts only when startStateUpdate is called, while the simulator mode schedules its
 * timer in the constructor; quit tears down the timer, the answer thread and the connection.
 */
package zennotra.tb2basics;

import com.j3d.comm.connection.ConnectionState;
import com.j3d.generics.utils.MetricValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import wellerix.basics.LogInfo;

import zennotra.coladecoder.HandControlDecoder;
import zennotra.tb2basics.parameters.AbstractParameterFunction;
import zennotra.tb2basics.parameters.ParameterFunction;

/**
 ** class StateUpdate: send requests to the camera and receive/parse answers, using a refresh timer and an answer thread.
 **/
public class StateUpdate extends Observable implements Mnemos 
{
    /**
     * Argument passed to notifyObservers by testConnection whenever the connected flag flips, so
     * observers can tell connectivity events from parameter names.
     */
    public static final String		CONNECT_CHANGE = "CONNECT_CHANGE";
    
    /**
     * Observer arguments sent by restartStateUpdateTimer and suspendStateUpdateTimer respectively.
     */
    public static final int			TIMER_RESTARTED = 100;
    public static final int			TIMER_SUSPENDED = 101;

	/**
	 * Selectors for initialize: SIP builds a Socket_Connect to a hostname, SIM builds a
	 * SIM_Connect to a numeric device id.
	 */
	public static final int			SIP_CONNECTION = 0;
	public static final int			SIM_CONNECTION = 1;
    
	/**
	 * Polling periods in milliseconds, used as the Timer period when no rate is passed to a
	 * constructor.
	 */
	private static final int		DEFAULT_SIP_REFRESH_RATE = 1000;
	private static final int		DEFAULT_SIM_REFRESH_RATE = 1500;

	/**
	 * Keys are always lower-case; every lookup in this class lower-cases the mnemo first, so "CRV"
	 * and "crv" reach the same entry.
	 */
	private Map<String, ParameterDefinition> parameters = null;
	// Values used for mnemos that can be interpreted as either double or
	// integer. This is used for displaying historgrams of the parameters.
	// They are not read from the camera directly, but computed from other answers.
	private Map<String, Double>		vdparameters = null;
	/**
	 * Integer counterpart of vdparameters, written by fillVIParameterMap, the temperature
	 * functions, the meta "b" field and updateDispBars.
	 */
	private Map<String, Integer>	viparameters = null;
	/**
	 * Holds a String hostname in SIP mode and an Integer device id in SIM mode; getCodebase and
	 * getDeviceID cast it to the matching type.
	 */
	private Object					connID;
	private Connection				comm;

	/**
	 * Version text shown to users; replaced by reformatVersion only when an answer yields at least
	 * one entry, so this placeholder stays until then.
	 */
	public String update_ver = 	"\tF1:  -\n" +
								"\tF2:  -\n" +
								"\tF3:  -\n" +
								"\tF4:  -\n" +
								"\tPPC: -\n";

	/**
	 * Lens metadata parsed by splitMetaValues; each starts as -1 with its unit until the first
	 * "met" answer arrives.
	 */
	public MetricValue update_meta_focus = new MetricValue("-1 ft");
	public MetricValue update_meta_iris = new MetricValue("-1 T");
	public MetricValue update_meta_zoom = new MetricValue("-1 mm");
	public MetricValue update_meta_cd = new MetricValue("-1 ft");
	public MetricValue update_meta_io = new MetricValue("-1 in");
	public String	update_meta_timecode = "00:00:00:00";
	public int		update_meta_bar = 0;

	/**
	 * Two-bit status codes unpacked from the "led" answer by ledStates, so each holds a value from
	 * 0 to 3.
	 */
	public int update_leftLed;
    public int update_rightLed;
    public int update_syncLed;
    public int update_dispLed;
    public int update_alignLed;
    public int update_colorLed;
    public int update_focusLed;
    public int update_metaLed;
    public int update_tempLed;
	public int update_other;
	/**
	 * Set by the HD-SDI functions below to 1 when the input reports valid and 2 otherwise.
	 */
	public int update_hdsdiL_validLed;
	public int update_hdsdiR_validLed;

	/**
	 * Threshold LEDs set by the threshold functions using the 1 = good, 3 = warning, 2 = error
	 * codes.
	 */
	public int update_color_rotation_LED;
	public int update_color_yoffset_LED;
	public int update_color_coffset_LED;
	public int update_color_yscale_LED;
	public int update_color_cscale_LED;
	public int update_focus_LED;
	public int update_alignment_yLED;
	public int update_alignment_zLED;
	public int update_alignment_rLED;
	public int update_alignment_vLED;
	public int update_alignment_qLED;

	/**
	 * Last state seen by testConnection; RefreshTask sends orders only while this is true.
	 */
	private boolean					connected = false;
	private Timer					refreshTimer;
	private int						refreshRate;
	private RefreshTask				refreshTask;
	private ConsumeAnswersQueue		consAnswers;
	private Thread					consumeAnswers;
	/**
	 * Created by ConsumeAnswersQueue and handed to the connection, which fills it;
	 * suspendStateUpdateTimer clears it.
	 */
	private BlockingQueue<Instruction> answerQueue;
	/**
	 * Guards updateList, which is changed by caller threads and iterated by the Timer thread.
	 */
	private final Lock updateLock = new ReentrantLock();
	/**
	 * Instructions sent on every refresh; an instruction registered twice is stored once, with its
	 * users count raised.
	 */
	private List<Instruction>		updateList;
	private HandControlDecoder		handControlDecoder = new HandControlDecoder();
	
	/**
	 * Reference-counts polling requests: if two callers each add "crv", the list holds one entry
	 * with users raised once, so the device is still asked only once per refresh. Matching relies
	 * on Instruction.equals. A string that Instruction rejects is wrapped as "[?" + s + "]"
	 * instead.
	 */
	public void addToUpdate(String s)
	{
		Instruction instruction;
		try
		{
			instruction = new Instruction(s);
		}
		catch (IllegalArgumentException iae)
		{
			instruction = new Instruction("[?" + s + "]");
		}
		
		try
		{
			updateLock.lock();
			if (!updateList.contains(instruction))
				updateList.add(instruction);
			else
			{
				Instruction existing = updateList.get(updateList.indexOf(instruction));
				existing.users++;
			}
		}
		finally
		{
			updateLock.unlock();
		}
	}

	/**
	 * Undoes one addToUpdate call: it lowers users while more than one caller holds the entry and
	 * removes it on the last release. It must build the same fallback "[?...]" form as addToUpdate
	 * so equals finds the entry; removing a string that was never added does nothing.
	 */
	public void removeFromUpdate(String s)
	{
		Instruction instruction;
		try
		{
			instruction = new Instruction(s);
		}
		catch (IllegalArgumentException iae)
		{
			instruction = new Instruction("[?" + s + "]");
		}
		
		try
		{
			updateLock.lock();
			if (updateList.contains(instruction))
			{
				Instruction existing = updateList.get(updateList.indexOf(instruction));
				if (existing.users > 1)
					existing.users--;
				else
					updateList.remove(instruction);
			}
		}
		finally
		{
			updateLock.unlock();
		}
	}

	/**
	 * Empties the list regardless of users counts, so later removeFromUpdate calls for earlier
	 * entries become no-ops.
	 */
	public void clearUpdateList()
	{
		try
		{
			updateLock.lock();
			updateList.clear();
		}
		finally
		{
			updateLock.unlock();
		}
	}

	/**
	 * Queues a single order outside the refresh list; an interruption while queueing is only
	 * logged, and the order is then not sent.
	 */
	public void sendCommand(String s)
	{
		try
		{
			comm.putOrder(new Instruction(s));
		}
		catch (InterruptedException ie)
		{
			System.err.println("ERROR in method sndCommand");
		}
	}
	
	// parameter type ids: 0 = integer, 1 = double, 2 = string, 3 = boolean
	private ParameterDefinition DefaultStringParam(ParameterFunction f)
	{
		return new ParameterDefinition(2, "", f);
	}

	/**
	 * Factory helpers pair a type id with a default value of the matching Java type; the overloads
	 * without a default use "", 0, 0.0 or false.
	 */
	private ParameterDefinition DefaultStringParam(ParameterFunction f, String defaultValue)
	{
		return new ParameterDefinition(2, defaultValue, f);
	}

	private ParameterDefinition DefaultIntParam(ParameterFunction f)
	{
		return new ParameterDefinition(0, 0, f);
	}

	private ParameterDefinition DefaultIntParam(ParameterFunction f, int defaultValue)
	{
		return new ParameterDefinition(0, defaultValue, f);
	}

	private ParameterDefinition DefaultDoubleParam(ParameterFunction f)
	{
		return new ParameterDefinition(1, 0.0, f);
	}

	private ParameterDefinition DefaultDoubleParam(ParameterFunction f, double defaultValue)
	{
		return new ParameterDefinition(1, defaultValue, f);
	}

	private ParameterDefinition DefaultBoolParam(ParameterFunction f)
	{
		return new ParameterDefinition(3, false, f);
	}

	private ParameterDefinition DefaultBoolParam(ParameterFunction f, boolean defaultValue)
	{
		return new ParameterDefinition(3, defaultValue, f);
	}

    
    /**
	 ** constructor for a socket connection to the SIP unit
     ** @param codebase hostname of the device
     ** @param refreshRate
     **/
    public StateUpdate(String codebase, int refreshRate)
    {
		// SIP mode ignores the device id (0 here); nothing is polled until startStateUpdate
		// creates and schedules the timer.
		initialize(SIP_CONNECTION, codebase, 0, refreshRate);
	}

    /**
	 ** constructor for a socket connection to the SIP unit
     ** @param codebase hostname of the device
     **/
    public StateUpdate(String codebase)
    {
		initialize(SIP_CONNECTION, codebase, 0, DEFAULT_SIP_REFRESH_RATE);
	}

    /**
     ** Constructor for simulator
     ** @param deviceID device identifier
     **/
    public StateUpdate( int deviceID )
    {
		// Simulator mode has no hostname; initialize starts the refresh timer itself.
		initialize(SIM_CONNECTION, "", deviceID, DEFAULT_SIM_REFRESH_RATE);
    }

    /**
     ** Constructor for simulator
     ** @param deviceID device identifier
     ** @param refreshRate
     **/
    public StateUpdate( int deviceID, int refreshRate )
    {
		initialize(SIM_CONNECTION, "", deviceID, refreshRate);
    }

	/**
	 ** initialize all members based on the connection type
	 ** @param connectionType SIP_CONNECTION or SIM_CONNECTION
	 ** @param deviceID device identifier
	 **/
	private void initialize(int connectionType, String codebase, int deviceID,
 int refreshRate)
	{
		// Stored before the switch because the SIM branch schedules with it immediately and later
		// restarts reuse it.
		this.refreshRate = refreshRate;

		switch (connectionType) {
			case SIP_CONNECTION:
				connID = codebase;
				comm = new Socket_Connect(connID);
				update_other = 1;
                setChanged();
                notifyObservers();
				
				// the order and answer queues
				consAnswers = new ConsumeAnswersQueue();
				consumeAnswers = new Thread(consAnswers);
				consumeAnswers.setName("SIP CoLa Answer - " + codebase);
				consumeAnswers.start();

				// the update list and parameter map
				updateList = new ArrayList<Instruction>();
				// Only the SIP branch creates and fills vdparameters and viparameters and the
				// built-in parameter map.
				vdparameters = new HashMap<String, Double>();
				fillVDParameterMap();
				viparameters = new HashMap<String, Integer>();
				fillVIParameterMap();
				parameters = new HashMap<String, ParameterDefinition>();
				fillParameterMap();
				break;
			case SIM_CONNECTION:
				// The SIM branch starts with an empty parameter map; definitions must be added
				// through addParameter.
				connID = deviceID;
				comm = new SIM_Connect((Integer)connID);
				// the order and answer queues
				consAnswers = new ConsumeAnswersQueue();
				consumeAnswers = new Thread(consAnswers);
				consumeAnswers.setName("SIM CoLa Answer - " + connID);
				consumeAnswers.start();

				// the update list and parameter map
				updateList = new ArrayList<Instruction>();
				parameters = new HashMap<String, ParameterDefinition>();
				
				// the refresh timer, started after 2 seconds
				refreshTimer = new Timer("SIM StateUpdate timer - " + (Integer)connID);
				refreshTask = new RefreshTask();
				refreshTimer.schedule(refreshTask, 2000, refreshRate);
				break;
		}
	}

	/**
	 ** fill the parameter map fith all known parameter
	 **/
    private void fillParameterMap()
	{
		// Built-in SIP parameters: most have no function, while "led", "met" and "sph" route their
		// answers to ledStates, splitMetaValues and the HandControlDecoder respectively.
		parameters.put("uwf", DefaultIntParam(null));
		parameters.put("led", DefaultIntParam(ledStates));
        parameters.put("dnm", DefaultStringParam(null, "<unknown>"));
		parameters.put("rga", DefaultStringParam(null));
		parameters.put("reg", DefaultStringParam(null));
		parameters.put("ios", DefaultStringParam(null));
		parameters.put("pln", DefaultIntParam(null));

		parameters.put("ldp", DefaultIntParam(null));
		parameters.put("slc", DefaultIntParam(null));

		parameters.put("dnl", DefaultIntParam(null));
		parameters.put("dfl", DefaultIntParam(null));
		parameters.put("dth", DefaultIntParam(null));
		parameters.put("dtw", DefaultIntParam(null));
		parameters.put("dte", DefaultIntParam(null));
		parameters.put("drh", DefaultIntParam(null));

		parameters.put("met", DefaultStringParam(splitMetaValues));
		parameters.put("sph", DefaultStringParam(handControlDecoder));
	}
    /**
     * Add your new parameter to the paramter list
     * Example: addParameter("mnemo", 0, new NewParamDef());
     */
    public void addParameter(String mnemo, int type)
    	{
    		// Convenience overloads pass null for the missing function and default; type ids are 0
    		// integer, 1 double, 2 string, 3 boolean.
    		addParameter(mnemo, type, null, null);
    	}

    public void addParameter(String mnemo, int type, Object defaultVal)
    	{
    		addParameter(mnemo, type, null, defaultVal);
    	}

    public void addParameter(String mnemo, int type, ParameterFunction pf)
    	{
    		addParameter(mnemo, type, pf, null);
    	}

    /*
     * Adds a new parameter to the state update list if it already doesn't exist.
     *
     * It first checks if the parameters map contains the specified mnemo.  If
     * there is an existing instance of the same type, then that instance is updated
     * with the new ParamterFunction.  If the parameters map already contains a
     * different ParameterFucntion for the mnemo, an error message is written to
     * stderr and nothing is changed.  On a type conflict an error message is written
     * and the parameter is replaced by a new one.
     * If the parameter map doesn't contain an the mnemo, then a new ParameterDefinition
     * with the default parameter passed as an object
     */
    public void addParameter(String mnemo, int type, ParameterFunction pf, Object defaultVal)
    	{
    		// Example: with "crv" already registered as a double without a function,
    		// addParameter("CRV", 1) leaves it as it is, addParameter("crv", 1, f) attaches f, and
    		// addParameter("crv", 0) logs a type conflict and replaces it with an integer
    		// defaulting to 0. Passing the same function object already attached does not count as
    		// a conflict.
    		ParameterDefinition p = parameters.get(mnemo.toLowerCase());
    		if(p != null)
        	{
    			if(p.getFunc() != null && pf != null && pf != p.getFunc())
    	    		{
    					System.err.println("Parameter function conflict: " + mnemo);
    					return;
    	    		}
    			if(p.getType() == type)
	        		{
    				if(pf != null)
    					p.setFunc(pf);
	        		return;
	        		}
    			System.err.println("Parameter type conflict: " 
    				+ mnemo + "(" + type + "/" + p.getType() + ")");
    			parameters.remove(mnemo);
        	}
    		
    	    // A default is used only when its runtime class matches the type; for example
    	    // addParameter("x", 1, 5) passes an Integer, so the double parameter falls back to
    	    // 0.0.
    	    Integer defaultIntVal = (defaultVal instanceof Integer)    ? (Integer)defaultVal : 0;
        	Double defaultDoubleVal = (defaultVal instanceof Double)   ? (Double)defaultVal : 0d;
        	Boolean defaultBoolVal = (defaultVal instanceof Boolean)   ? (Boolean)defaultVal : false;
        	String defaultStringVal = (defaultVal instanceof String)   ? (String)defaultVal : "";
        		
    		if(type == 0)
	    		{
	    			parameters.put(mnemo.toLowerCase(), DefaultIntParam(pf, defaultIntVal));
	    		}
    		else if(type == 1)
    			{
    				parameters.put(mnemo.toLowerCase(), DefaultDoubleParam(pf, defaultDoubleVal));
    			}
    		else if(type == 3)
    			{
    				parameters.put(mnemo.toLowerCase(), DefaultBoolParam(pf, defaultBoolVal));
    			}
    		else if(type == 2)
    			{
    				parameters.put(mnemo.toLowerCase(), DefaultStringParam(pf, defaultStringVal));
    			}
    		else
    			{
    				System.err.println("Unknown type identifier: " + type);
    			}
    	}

    /**
	 ** fill the double value map with its initial values
	 **/
    private void fillVDParameterMap()
	{
		// Starting values that getDoubleParam returns for these derived names until a "met" or
		// "bar" answer overwrites them.
		vdparameters.put("vmfo", 0d);
		vdparameters.put("vmir", 0d);
		vdparameters.put("vmzo", 0d);
		vdparameters.put("vmio", 0d);
		vdparameters.put("vmcd", 0d);
		vdparameters.put("vbol", 2d);
		vdparameters.put("vbil", 1d);
		vdparameters.put("vbav", 0d);
		vdparameters.put("vbih", -1d);
		vdparameters.put("vboh", -2d);
	}
    
	/**
	 ** fill the integer value map with its initial values
	 **/
    private void fillVIParameterMap()
	{
		// Starting values that getIntParam returns for these derived names until temperature, meta
		// or bar answers arrive.
		viparameters.put("vmba", 0);
		viparameters.put("vamb", 0);
		viparameters.put("vdie", 0);
		viparameters.put("vbqv", 0);
	}
    
    /**
     * Lazily built list shared by every instance, since the field is static.
     */
    private static List<LogInfo> loggable = null;
    
    /**
     * Synchronized on the class so that concurrent first calls build the list only once. It mixes
     * device mnemos with derived v* names, which getIntParam and getDoubleParam resolve through
     * their fallback maps.
     */
    public static synchronized List<LogInfo> getLoggable() {
    	if(loggable == null) {
    		loggable = new ArrayList<LogInfo>();
    		loggable.add(new LogInfo("crv", "Color Angle", true, 0.01));
    		loggable.add(new LogInfo("oyv", "Color Luma Offset", true, 0.01));
    		loggable.add(new LogInfo("ocv", "Color Chroma Offset", true, 0.01));
    		loggable.add(new LogInfo("syv", "Color Luma Scale", true, 1d));
    		loggable.add(new LogInfo("scv", "Color Chroma Scale", true, 1d));
    		loggable.add(new LogInfo("fmr", "Focus Difference", true, 1d));
    		loggable.add(new LogInfo("gmy", "Alignment Vert. Shift", true, 0.1));
    		loggable.add(new LogInfo("gmz", "Alignment Zoom", true, 1d));
    		loggable.add(new LogInfo("gmr", "Alignment Rotation", true, 1d));
    		loggable.add(new LogInfo("gmv", "Alignment Vergence", true, 1d));
    		loggable.add(new LogInfo("gmq", "Alignment Confidence", true, 1d));
    		loggable.add(new LogInfo("dnc", "Depth Near", false, 0.1));
    		loggable.add(new LogInfo("dfc", "Depth Far", false, 0.1));
    		loggable.add(new LogInfo("drc", "Depth Range", false, 0.1));
    		loggable.add(new LogInfo("dpc", "Depth Center", false, 0.1));
    		loggable.add(new LogInfo("vbol", "Depth Outer Min", false, 1d));
    		loggable.add(new LogInfo("vbil", "Depth Inner Min", false, 1d));
    		loggable.add(new LogInfo("vbav", "Depth Average", false, 1d));
    		loggable.add(new LogInfo("vbih", "Depth Inner Max", false, 1d));
    		loggable.add(new LogInfo("vboh", "Depth Outer Max", false, 1d));
    		loggable.add(new LogInfo("vbqv", "Depth Confidence", false, 0.1));
    		loggable.add(new LogInfo("slc", "Sync Diff [Pixels]", false, 0.01));
    		loggable.add(new LogInfo("vmfo", "Meta Focus", true, 0.1));
    		loggable.add(new LogInfo("vmir", "Meta Iris", true, 0.1));
    		loggable.add(new LogInfo("vmzo", "Meta Zoom", true, 0.1));
    		loggable.add(new LogInfo("vmio", "Meta Interaxial", true, 0.1));
    		loggable.add(new LogInfo("vmcd", "Meta Conv. Dist.", true, 0.1));
    		loggable.add(new LogInfo("vmba", "Meta Zoom Bar", false, 0.1));
    		loggable.add(new LogInfo("vamb", "Ambient Temperature", false, 0.01));
    		loggable.add(new LogInfo("vdie", "FPGA Die Temperature", false, 0.01));
    		loggable.add(new LogInfo("upt", "Uptime", false, 0.01));
    		loggable.add(new LogInfo("ivl", "Left Input Valid", false, 1d));
    		loggable.add(new LogInfo("ivr", "Right Input Valid", false, 1d));
    		loggable.add(new LogInfo("crl", "Left Clock Rate", true, 0.01));
    		loggable.add(new LogInfo("crr", "Right Clock Rate", true, 0.01));
    	}
    	return loggable;
    }
    /**
     * Registers types and decoders for the logged values; without this, parseAnswer rejects their
     * answers as unknown. On a SIP instance, "dnm", "slc" and "met" already exist with the same
     * type and the same function, so those calls leave them unchanged.
     */
    public void addLoggableToParams() {
    	addParameter("dnm", 2, "<unknown>");
		addParameter("crv", 1);
		addParameter("oyv", 1);
		addParameter("ocv", 1);
		addParameter("syv", 1);
		addParameter("scv", 1);

		addParameter("fmr", 1);
		
		addParameter("gmy", 1);
		addParameter("gmr", 1);
		addParameter("gmz", 1);
		addParameter("gmv", 1);
		addParameter("gmq", 1);

		addParameter("dnc", 0);
		addParameter("dfc", 0);
		addParameter("drc", 0);
		addParameter("dpc", 0);

		addParameter("slc", 0);

		addParameter("met", 2, splitMetaValues);
		addParameter("amb", 2, splitambTemp);
		addParameter("die", 2, splitdieTemp);
		addParameter("upt", 0);
		addParameter("bar", 2, depthBarValues);
		addParameter("ivl", 0);
		addParameter("ivr", 0);
		addParameter("crl", 1);
		addParameter("crr", 1);
	}
    /**
	 ** add all elements of the loggable list to the update list
	 **/
    public void addLoggableToUpdate()
	{
		addToUpdate("dnm");
		addToUpdate("crv");

		addToUpdate("oyv");
		addToUpdate("ocv");

		addToUpdate("syv");
		addToUpdate("scv");

		addToUpdate("fmr");

		addToUpdate("gmy");
		addToUpdate("gmr");
		addToUpdate("gmz");
		addToUpdate("gmv");
		addToUpdate("gmq");

		addToUpdate("dnc");
		addToUpdate("dfc");
		addToUpdate("drc");
		addToUpdate("dpc");

		addToUpdate("slc");
		addToUpdate("met FIZACbt");
		addToUpdate("amb");
		addToUpdate("die");
		addToUpdate("upt");
		addToUpdate("bar");
		addToUpdate("ivl");
		addToUpdate("ivr");
		addToUpdate("crl");
		addToUpdate("crr");
	}
    
    /***************************************************************************
     **Decodes the depth bargraph string into the virtual depth values
     ***************************************************************************/
    private ParameterFunction depthBarValues = new AbstractParameterFunction()
    	{
			@Override
			public void run(String param)
	    	{
	    		try
	    		{
	    			updateDispBars(param);
	    		}
	    		catch (NumberFormatException nfe)
	    		{
	    			System.err.println("Could not decode Bargraph String: " + param);
	    		}
	    	}
    	};
    public ParameterFunction getDepthBarValuesParamDef()
    {
    	return depthBarValues;
    }

    /***************************************************************************
     **Threshold checks, returning 1 = good, 3 = warning, 2 = error
     ***************************************************************************/
    private int thresholdAbsGt(double val, double warn, double err)
    {
		final double aval = Math.abs(val);
		if (aval > err)
			return 2;
		else if (aval > warn)
			return 3;
		else
			return 1;
    }
    
    /**
     * Lower magnitude is worse. Example: with warn 50 and err 20, 30 gives 3, 10 gives 2 and 60
     * gives 1.
     */
    private int thresholdAbsLt(double val, double warn, double err)
    {
		final double aval = Math.abs(val);
		if (aval < err)
			return 2;
		else if (aval < warn)
			return 3;
		else
			return 1;
    }
    
    /**
     * Judges a factor and its reciprocal alike, so 0.5 and 2.0 compare equally. Example: with err
     * 1.5, a val of 0.5 gives ival 2.0, which exceeds 1.5, so the result is 2.
     */
    private int thresholdFctGt(double val, double warn, double err)
    {
    	// A non-positive value is treated as an error.
    	if(val <= 0)
    		return 2;
		final double ival = 1.0/val;
		if ((val > err) || (ival > err))
			return 2;
		else if ((val > warn) || (ival > warn))
			return 1;
		else
			return 1;
    }

    /**
     * The param argument is ignored; the function rereads gmq and its limits gqw and gqe from the
     * map, so all three must be registered or the lookup yields null. It uses thresholdAbsLt
     * because a low alignment confidence is the bad case.
     */
    private ParameterFunction alignmentQualityState = new AbstractParameterFunction() 
	 {
		@Override
		public void run(double param)
    	{
    		double gmq = parameters.get("gmq").getDoubleValue();
    		double gqw = parameters.get("gqw").getDoubleValue();
    		double gqe = parameters.get("gqe").getDoubleValue();
    		update_alignment_qLED = thresholdAbsLt(gmq, gqw, gqe);
    	}
	};
	public ParameterFunction getAlignmentQualityParamDef()
	{
		return alignmentQualityState;
	}

    /**
     * The alignment, focus and colour functions below follow the same pattern with thresholdAbsGt:
     * each reads the measured value and its warn and error limits from parameters and writes one
     * LED field, so all three mnemos must be registered.
     */
    private ParameterFunction alignmentVergenceState = new AbstractParameterFunction() 
	 {
		@Override
		public void run(double param)
    	{
    		double gmv = parameters.get("gmv").getDoubleValue();
    		double gvw = parameters.get("gvw").getDoubleValue();
    		double gve = parameters.get("gve").getDoubleValue();
    		update_alignment_vLED = thresholdAbsGt(gmv, gvw, gve);
    	}
	};
	public ParameterFunction getAlignmentVergenceParamDef()
	{
		return alignmentVergenceState;
	}

    private ParameterFunction alignmentRotateState = new AbstractParameterFunction() 
	 {
		@Override
		public void run(double param)
    	{
    		double gmr = parameters.get("gmr").getDoubleValue();
    		double grw = parameters.get("grw").getDoubleValue();
    		double gre = parameters.get("gre").getDoubleValue();
    		update_alignment_rLED = thresholdAbsGt(gmr, grw, gre);
    	}
	};
	public ParameterFunction getAlignmentRotateParamDef()
	{
		return alignmentRotateState;
	}

    private ParameterFunction alignmentZoomState = new AbstractParameterFunction() 
	 {
		@Override
		public void run(double param)
    	{
    		double gmz = parameters.get("gmz").getDoubleValue();
    		double gzw = parameters.get("gzw").getDoubleValue();
    		double gze = parameters.get("gze").getDoubleValue();
    		update_alignment_zLED = thresholdAbsGt(gmz, gzw, gze);
    	}
	};
	public ParameterFunction getAlignmentZoomParamDef()
	{
		return alignmentZoomState;
	}

    private ParameterFunction alignmentYShiftState = new AbstractParameterFunction() 
	 {
		@Override
		public void run(double param)
    	{
    		double gmy = parameters.get("gmy").getDoubleValue();
    		double gyw = parameters.get("gyw").getDoubleValue();
    		double gye = parameters.get("gye").getDoubleValue();
    		update_alignment_yLED = thresholdAbsGt(gmy, gyw, gye);
    	}
	};
	public ParameterFunction getAlignmentYShiftParamDef()
	{
		return alignmentYShiftState;
	}

    private ParameterFunction focusState = new AbstractParameterFunction() 
	 {
		@Override
		public void run(double param)
    	{
    		double fmr = parameters.get("fmr").getDoubleValue();
    		double fmw = parameters.get("fmw").getDoubleValue();
    		double fme = parameters.get("fme").getDoubleValue();
    		update_focus_LED = thresholdAbsGt(fmr, fmw, fme);
    	}
	};
	public ParameterFunction getFocusParamDef()
	{
		return focusState;
	}

    private ParameterFunction thresholdChromascale = new AbstractParameterFunction() 
	 {
		@Override
		public void run(double param)
    	{
    		double scv = parameters.get("scv").getDoubleValue();
    		double scw = parameters.get("scw").getDoubleValue();
    		double sce = parameters.get("sce").getDoubleValue();
    		update_color_cscale_LED = thresholdAbsGt(scv, scw, sce);
    	}
	};
	public ParameterFunction getThreshChromascaleParamDef()
	{
		return thresholdChromascale;
	}

    private ParameterFunction thresholdYscale = new AbstractParameterFunction() 
	 {
		@Override
		public void run(double param)
    	{
    		double syv = parameters.get("syv").getDoubleValue();
    		double syw = parameters.get("syw").getDoubleValue();
    		double sye = parameters.get("sye").getDoubleValue();
    		update_color_yscale_LED = thresholdAbsGt(syv, syw, sye);
    	}
	};
	public ParameterFunction getThreshYScaleParamDef()
	{
		return thresholdYscale;
	}

    private ParameterFunction thresholdCoffset = new AbstractParameterFunction() 
	 {
		@Override
		public void run(double param)
    	{
    		double ocv = parameters.get("ocv").getDoubleValue();
    		double ocw = parameters.get("ocw").getDoubleValue();
    		double oce = parameters.get("oce").getDoubleValue();
    		update_color_coffset_LED = thresholdAbsGt(ocv, ocw, oce);
    	}
	};
	public ParameterFunction getThreshCOffsetParamDef()
	{
		return thresholdCoffset;
	}

    private ParameterFunction thresholdYoffset = new AbstractParameterFunction() 
	 {
		@Override
		public void run(double param)
    	{
    		double oyv = parameters.get("oyv").getDoubleValue();
    		double oyw = parameters.get("oyw").getDoubleValue();
    		double oye = parameters.get("oye").getDoubleValue();
    		update_color_yoffset_LED = thresholdAbsGt(oyv, oyw, oye);
    	}
	};
	public ParameterFunction getThreshYOffsetParamDef()
	{
		return thresholdYoffset;
	}

    private ParameterFunction thresholdRotation = new AbstractParameterFunction() 
	 {
		@Override
		public void run(double param)
    	{
    		double crv = parameters.get("crv").getDoubleValue();
    		double crw = parameters.get("crw").getDoubleValue();
    		double cre = parameters.get("cre").getDoubleValue();
    		update_color_rotation_LED = thresholdAbsGt(crv, crw, cre);
    	}
	};
	public ParameterFunction getThreshRotationParamDef()
	{
		return thresholdRotation;
	}

    private ParameterFunction hdsdi_r_States= new AbstractParameterFunction()
	 {
		public void run(int param)
    	{
    		// Maps the input-valid answer to the LED codes, so any value other than 1, including
    		// 0, shows as an error.
    		update_hdsdiR_validLed = ((param == 1) ? 1 : 2);//param val 1 is valid, anything else is invalid
    	}
	};
	public ParameterFunction getHSDIRParamDef()
	{
		return hdsdi_r_States;
	}
	
    private ParameterFunction hdsdi_l_States= new AbstractParameterFunction()
	 {
		public void run(int param)
    	{
			update_hdsdiL_validLed = ((param == 1) ? 1 : 2);//param val 1 is valid, anything else is invalid
    	}
	};
	public ParameterFunction getHSDILParamDef()
	{
		return hdsdi_l_States;
	}
	
    /**
     * Treats param as packed 2-bit fields, where field i is bits 2i and 2i+1. For example, 0x104
     * gives field 1 = 1 (focus) and field 4 = 1 (display). Only fields 0 to 8 are copied out.
     */
    private ParameterFunction ledStates= new AbstractParameterFunction()
	 {
		public void run(int param)
    	{
			int miniStates[] = new int[16];

			for(int i=0; i<16; i++)
			{
				miniStates[i] = (param >> (2*i)) & 0x3;
			}
    		update_tempLed = miniStates[8];
    		update_leftLed = miniStates[7];
    		update_rightLed = miniStates[6];
    		// Compares against the previous sync state before overwriting it, so only transitions
    		// are printed.
    		if (miniStates[5] != update_syncLed)
    			System.out.println("sync: " + update_syncLed + " -> " + miniStates[5]);
    		update_syncLed = miniStates[5];
    		update_dispLed = miniStates[4];
    		update_alignLed = miniStates[3];
    		update_colorLed = miniStates[2];
    		update_focusLed = miniStates[1];
    		update_metaLed = miniStates[0];
    	}
	 };
	 public ParameterFunction getLEDStatesParamDef()
	 {
	     return ledStates;
	 }
	  
    private ParameterFunction splitdieTemp = new AbstractParameterFunction() 
	 {
		@Override
		public void run(String param)
    	{
			// Blank answers are skipped. Otherwise the last two characters are removed and the
			// rest goes to Integer.decode, which accepts decimal, 0x hex or leading-zero octal; a
			// non-number throws NumberFormatException out of run.
			if(param == null || param.trim().equals(""))
				return;
    		String temp = param.substring(0, param.length()-2);
    		int i = Integer.decode(temp);
    		viparameters.put("vdie", i);
    	}
	};
	public ParameterFunction getSplitDieTempParamDef()
	{
		return splitdieTemp;
	}

    private ParameterFunction splitambTemp = new AbstractParameterFunction() 
	 {
		@Override
		public void run(String param)
    	{
			// Same decoding as splitdieTemp, stored under "vamb".
			if(param == null || param.trim().equals(""))
				return;
    		String temp = param.substring(0, param.length()-2);
    		int i = Integer.decode(temp);
    		viparameters.put("vamb", i);
    	}
	};
	public ParameterFunction getSplitAmbTempParamDef()
	{
		return splitambTemp;
	}
	
	/**
	 ** Gets the state of the connection
	 ** @return the state of the connection
	 **/
	public ConnectionState getConnectionState()
	{
		// CONNECTING means a timer exists but the link is down; a SIP instance before
		// startStateUpdate reports DISCONNECTED.
		if (isConnected())
			return ConnectionState.CONNECTED;
		else if (refreshTimer == null)
			return ConnectionState.DISCONNECTED;
		else
			return ConnectionState.CONNECTING;
	}

	/**
	 * States of the splitMetaValues scanner: waiting for a field letter, skipping blanks after it,
	 * then collecting the value.
	 */
	private enum SplitMetaParseMode {
		GET_ID,
		SKIP_SPACE,
		GET_PARAM,
	};
    /**
     * A character-level scanner over "met" answers whose state fields persist on the object but
     * are reset at the start of each run. Example: "F12.5 Z35 t01:02:03:04" sets focus to 12.5 at
     * the first space and zoom to 35 at the second, and the timecode after the loop. While waiting
     * for an id, any letter outside F C I Z A b t is skipped.
     */
    private ParameterFunction splitMetaValues = new AbstractParameterFunction() 
 {
		SplitMetaParseMode mode;
		char id;
		StringBuilder single;
		
		void resetState()
			{
				mode = SplitMetaParseMode.GET_ID;
				id = '\0';
				single = null;
			}

		private void getId(char nextchar)
		{
			switch (nextchar)
			{
	    	case 'F':
	    	case 'C':
	    	case 'I':
	    	case 'Z':
	    	case 'A':
	    	case 'b':
	    	case 't':
	    		id = nextchar;
	    		mode = SplitMetaParseMode.SKIP_SPACE;
	    		break;
			}
		}
		
		// The first non-blank character after the id starts the value, so blanks between a letter
		// and its number are allowed.
		void skipSpace(char nextchar)
		{
    		if(!Character.isSpaceChar(nextchar))
    		{
    			single = new StringBuilder();
    			single.append(nextchar);
    			mode = SplitMetaParseMode.GET_PARAM;
    		}
		}
		
		// A blank ends the value; the field is interpreted and the scanner returns to looking for
		// the next id.
		void getParam(char nextchar)
		{
    		if(!Character.isSpaceChar(nextchar))
    		{
				single.append(nextchar);
			}
			else
			{
				interpret();
				resetState();
			}
		}
		
		// Stores the collected text by id, and mirrors each numeric field into vdparameters or
		// viparameters for histograms. A value that fails to parse is logged and the previous
		// value is kept; 't' is stored as raw text.
		void interpret()
		{
			try {
				switch (id)
				{
		    	case 't':
		    		update_meta_timecode = single.toString();
		    		break;
		    	case 'I':
		    		update_meta_iris.setValue(single.toString());
		    		vdparameters.put("vmir", update_meta_iris.getValue());
		    		break;
		    	case 'F':
		    		update_meta_focus.setValue(single.toString());
		    		vdparameters.put("vmfo", update_meta_focus.getValue());
		    		break;
		    	case 'Z':
		    		update_meta_zoom.setValue(single.toString());
		    		vdparameters.put("vmzo", update_meta_zoom.getValue());
		    		break;
		    	case 'b':
		    		update_meta_bar = Integer.decode(single.toString());
		    		viparameters.put("vmba", update_meta_bar);
		    		break;
		    	case 'A':
		    		update_meta_io.setValue(single.toString());
		    		vdparameters.put("vmio", update_meta_io.getValue());
		    		break;
		    	case 'C':
		    		update_meta_cd.setValue(single.toString());
		    		vdparameters.put("vmcd", update_meta_cd.getValue());
		    		break;
				}
			} catch(NumberFormatException ex) {
				System.err.println("NumberFormatException: " + id + " " + single);
			}
		}
		
		public void run(String s)
    	{
    		resetState();

    		for(char c : s.toCharArray()) 
    		{
        		switch (mode) 
        		{
        		case GET_ID:
        			getId(c);
        			break;
        		case SKIP_SPACE:
        			skipSpace(c);
        			break;
        		case GET_PARAM:
        			getParam(c);
        			break;
        		}
    		}
    		
    		// Interprets a value that ends the string without a trailing blank; an id with no
    		// value yet has a null single and is dropped.
    		if(id != 0 && single != null && mode == SplitMetaParseMode.GET_PARAM)
    		{
    			interpret();
    		}
    	}
    };
	public ParameterFunction getSplitMetaParamDef()
	{
			return splitMetaValues;
	}
    
    /**
     * Splits the answer on ';' and keeps the first two space-separated tokens of each entry. For
     * example, "F1 1.2;F2 3.4" becomes "\tF1\t1.2\n\tF2\t3.4\n". An entry with fewer than two
     * tokens throws inside the try and is logged and skipped.
     */
    private ParameterFunction reformatVersion = new AbstractParameterFunction()
	{
		public void run(String param)
    	{
    		String[] entries = param.split(";");
    		String ver = "";
    		int count = 0;
    		for(String entry : entries)
    		{
    			if(!entry.isEmpty())
        		{
    				try
    				{
            			StringTokenizer tokenizer = new StringTokenizer(entry, " ");
            			String firstToken = tokenizer.nextToken();
            			String secondToken = tokenizer.nextToken();
                    	ver = ver.concat("\t" + firstToken + "\t" + secondToken + "\n");
                    	count++;
    				}
    				catch(Throwable t)
    				{
    	            	System.err.println("\n ERROR in ParameterFunction reformatVersion(StringTokenizer caused exception)\nString to parse was: "+entry+"\n");
    				}		
        		}
	            	
			}
            if (count > 0)
        		{
            		update_ver = ver;
        		}
    	}
	};
	public ParameterFunction getReformatVersionParamDef()
	{
			return reformatVersion;
	}
	
	
	/**
	 ** Gets the requested parameter as a String.
	 ** @param mnemo mnemocode of the parameter
	 ** @return value as string
	 **/
	public String getStringParam(String mnemo)
	{
		// Returns "" for an unknown mnemo instead of null.
		ParameterDefinition param = parameters.get(mnemo.toLowerCase());

		if (param != null) {
			return parameters.get(mnemo.toLowerCase()).getStringValue();
		}
		
		return "";
	}
	
	/**
	 ** Gets the requested parameter as an integer.
	 ** @param mnemo mnemocode of the parameter
	 ** @return value as integer
	 **/
	public int getIntParam(String mnemo)
	{
		// Falls back to the derived viparameters (for example "vamb"), then to 0, so an unknown
		// name is indistinguishable from a zero value.
		ParameterDefinition param = parameters.get(mnemo.toLowerCase());

		if (param != null) {
			return param.getIntValue();
		}

		Integer vparam = viparameters.get(mnemo.toLowerCase());
		if (vparam != null) {
			return vparam;
		}
		
		return 0;
	}
	
	/**
	 ** Gets the requested parameter as a double.
	 ** @param mnemo mnemocode of the parameter
	 ** @return value as double
	 **/
	public double getDoubleParam(String mnemo)
	{
		// Same lookup order as getIntParam, but against vdparameters.
		ParameterDefinition param = parameters.get(mnemo.toLowerCase());

		if (param != null) {
			return param.getDoubleValue();
		}
		
		Double vparam = vdparameters.get(mnemo.toLowerCase());
		if (vparam != null) {
			return vparam;
		}
		
		return 0;
	}

	/**
	 ** Gets the requested parameter as an object.
	 ** @param mnemo mnemocode of the parameter
	 ** @return value as object
	 **/
	public Object getParam(String mnemo)
	{
		// Unlike the typed getters, this returns null for an unknown mnemo and does not consult
		// the derived maps.
		ParameterDefinition param = parameters.get(mnemo.toLowerCase());

		if (param != null) {
			return param.getValue();
		}
		
		return null;
	}
	
	/**
	 ** Gets the requested parameter as a boolean.
	 ** @param mnemo mnemocode of the parameter
	 ** @return value as boolean
	 **/
	public boolean getBoolParam(String mnemo)
	{
		ParameterDefinition param = parameters.get(mnemo.toLowerCase());

		if (param != null) {
			return param.getBoolValue();
		}
		
		return false;
	}
	
    /**
     ** Sets a parameter, sends the command to the arm and informs the observers
     ** @param mnemo mnemocode of the parameter
     ** @param param object containing the actual value
     **/
    public void setParam(String mnemo, Object param)
    {
    	// An unknown mnemo is ignored and nothing is sent. The order is sent as "%" + mnemo with
    	// the stored value's text even when setVal reports no change; observers are notified with
    	// the mnemo only if the changed flag was set.
    	System.out.println("mnemo: " + mnemo + "   param: " + param);
    	ParameterDefinition p = parameters.get(mnemo.toLowerCase());
    	if (p == null)
    		return;
    	
    	// store the value
    	if (p.setVal(param))
    	      setChanged();
    	
		// send it to the arm
		try
    	{
			comm.putOrder(new Instruction("%" + mnemo, p.toString()));
    	}
    	catch (InterruptedException ex)
    	{
    		System.err.println("ERROR in setParam(String mnemo, Object param)");
    	}
		
		notifyObservers(mnemo);
	}

	/**
	 ** Parses the result string of an arm call
	 ** @param instr the instruction to parse
	 **/
    private void parseAnswer(Instruction instr)
    {
		// Drops the first character of the answer's mnemo before lookup, so a mnemo such as "xCRV"
		// resolves to "crv". Observers receive the lower-cased name only when fromString reports a
		// changed value.
		String result = instr.param.trim();
		String order = instr.mnemo.substring(1).toLowerCase();
		
        ParameterDefinition p = parameters.get(order);

		if (p != null) {
			try {
				if(p.fromString(result))
				{
	              setChanged();
	              notifyObservers(order);
				}
            }
            catch (NumberFormatException nfe)
            {
				System.err.println("NumberFormatException: " + order +
									" = " + result);
			}
		} else
            System.err.println("parseAnswer: cannot parse " + instr +
                               " - parameter unknown");
    }
	
	private void updateDispBars(String bars)
        throws NumberFormatException
	{
		// Expects comma-separated outerMin, innerMin, innerMax and outerMax, then an optional
		// average and an optional confidence. Fewer than four fields are ignored. Example:
		// "-3,-1,2,4" gives an average of (2 + -1) / 2 = 0.5 and keeps the previous confidence.
		String[] values = bars.split(",");
		if (values.length < 4)
			return;
		
		double prevOuterMin = vdparameters.get("vbol");
		double prevInnerMin = vdparameters.get("vbil");
		double prevAverage  = vdparameters.get("vbav");
		double prevInnerMax = vdparameters.get("vbih");
		double prevOuterMax = vdparameters.get("vboh");
		int	prevQuality = viparameters.get("vbqv");

		double outerMin = Double.parseDouble(values[0]);
		double innerMin = Double.parseDouble(values[1]);
		double innerMax = Double.parseDouble(values[2]);
		double outerMax = Double.parseDouble(values[3]);

		double average;
		if (values.length > 4)
			average = Double.parseDouble(values[4]);
		else
			average = (innerMax + innerMin)/2;
		
		int confidence;
		if (values.length > 5)
			confidence = Integer.decode(values[5]);
		else
			confidence = prevQuality;
		
		// All six values are written together, and only when at least one differs from the stored
		// ones.
		if (prevOuterMin != outerMin || prevInnerMin != innerMin ||
		    prevAverage  != average  || prevInnerMax != innerMax ||
		    prevOuterMax != outerMax || prevQuality  != confidence)
		{
			vdparameters.put("vbol", outerMin);
			vdparameters.put("vbil", innerMin);
			vdparameters.put("vbav", average);
			vdparameters.put("vbih", innerMax);
			vdparameters.put("vboh", outerMax);
			viparameters.put("vbqv", confidence);
		}

	}
    
    /**
	 ** checks if the connection is still established
     **/
    private void testConnection()
    { 
		// Notifies observers only on a transition, so a steady state produces no repeated
		// CONNECT_CHANGE events.
		boolean conn = (comm != null) && comm.isConnected();

		if (connected != conn) {
			connected = conn;

			setChanged();
			notifyObservers(CONNECT_CHANGE);
		}
	}

	public boolean isConnected()
	{
		return (comm != null) && comm.isConnected();
	}

    /**
	 ** Gets the codebase.
	 ** @return the codebase
     **/
    public String getCodebase()
    {
		// The casts match the connection type: this works for SIP instances and getDeviceID works
		// for SIM instances.
		return (String)connID;
    }

    /**
	 ** Gets the device identifier.
	 ** @return device identifier
	 **/
    public int getDeviceID()
    {
		return (Integer)connID;
	}
	
	public HandControlDecoder getHandControlDecoder()
	{
		return handControlDecoder;
	}
	
    /**********************************************************************
     ********************* Inner classes ************************************
     **********************************************************************/
    
    /**
	 ** This class consumes the answers of the connection.
     **/
    private class ConsumeAnswersQueue implements Runnable
    {
        ConsumeAnswersQueue()
        {
			// Runs on the constructing thread, so answerQueue exists and is registered before run
			// is started.
			answerQueue = new LinkedBlockingQueue<Instruction>(); //TODO is it correct, that the thread immediately blocks on an empty answer queue?
			comm.setAnswerQueue(answerQueue);
        }
        
        @Override
        public void run()
        {
            try
            {
                // take blocks until an answer arrives; the interrupt sent by quit ends the loop.
                while (true)
                    parseAnswer(answerQueue.take());
            }
			catch (InterruptedException ie) { }
        }
    } // ConsumeAnswersQueue
     
    /******************************************************************************
     **class RefreshTask: an action taken on every refresh
     ******************************************************************************/
    private class RefreshTask extends TimerTask
    {
    	// Counts refreshes without a connection; observers are notified every sixth one.
    	int updateCounter = 0;
    	
		/**
		 * Runs on the Timer thread at each period; it first refreshes the connected flag so the
		 * decision below uses the current link state.
		 */
		public void run()
        {
            // TEST if connection is still established
			testConnection();
			
			// send a command to the cam if we have a connection
			if (connected)
            {
				try
				{
					// The lock is held while every order is queued, so addToUpdate and
					// removeFromUpdate callers wait until the whole batch is queued.
					updateLock.lock();
					if (updateList.size() > 0)
					{
						for (Instruction inst : updateList)
						{
							try {								
								if(comm != null) {
									comm.putOrder(inst);
								}
							}
							catch (InterruptedException ie)
							{
								System.err.println("RefreshTask interrupted");
							}
						}
					}
				}
				finally
				{
					updateLock.unlock();
				}
            }
            else
            {
	            if (updateCounter < 5)
				{
					updateCounter++;
				}
				else
				{
					updateCounter = 0;
	                setChanged();
	                notifyObservers();
				}
            }
        }
    } // RefreshTask

	/**
	 * A scheduled TimerTask cannot change its period, so the new rate takes effect by cancelling
	 * the task and scheduling a fresh one.
	 */
	public synchronized void setRefreshrate(int refreshrate){
		this.refreshRate = refreshrate;
		if(refreshTimer != null)
		{
			suspendStateUpdateTimer();
			restartStateUpdateTimer();
		}
	}
	/**
	 * Cancels the polling task but keeps the Timer thread for a later restart. It also drops
	 * queued orders and unprocessed answers, so stale replies are not applied after a resume.
	 */
	public synchronized void suspendStateUpdateTimer()
	{
		if(refreshTimer != null && refreshTask != null)
		{
			refreshTask.cancel();
			refreshTask = null;
			comm.clearOrderQueue();
			answerQueue.clear();
			setChanged();
			notifyObservers(TIMER_SUSPENDED);
		}
	}
	/**
	 * Only acts while suspended (refreshTask null); the first run follows after one second.
	 * refreshTimer must already exist.
	 */
	public synchronized void restartStateUpdateTimer()
	{
		if(refreshTask == null)
		{
			refreshTask = new RefreshTask();
			refreshTimer.schedule(refreshTask, 1000, refreshRate);
			setChanged();
			notifyObservers(TIMER_RESTARTED);
		}
	}
	public synchronized void startStateUpdate(int refreshrate)
 {
		this.refreshRate = refreshrate;
		startStateUpdate();
	}
	
	public synchronized void startStateUpdate()
	{
		// Creates the timer lazily, because SIP instances have none until polling starts.
		if(refreshTimer == null)
			refreshTimer = new Timer("SIP StateUpdate timer - "
    				+ ((connID instanceof String)?(String)connID:(Integer)connID));
    	if(refreshTask == null)
    		refreshTask = new RefreshTask();
		// Call this only while no task is scheduled, since Timer.schedule throws
		// IllegalStateException for a TimerTask that is already scheduled.
		refreshTimer.schedule(refreshTask, 0, refreshRate);
	}
	
    /**
     ** To be called before the garbage collecter eats the bean.
     **/
    public void quit()
    {
		// Observers are removed first, so the TIMER_SUSPENDED notification sent during teardown
		// reaches no one.
		deleteObservers();
		
		// stop comInstructions, stop selfs threads
		suspendStateUpdateTimer();
		try
		{
			// A short pause lets a refresh that is already running finish before the timer is
			// cancelled.
			Thread.sleep(20);
		}
		catch(InterruptedException ex)
		{
		}
		
		if (refreshTimer != null)
		{
			if (refreshTask != null)
				refreshTask.cancel();
			refreshTimer.purge();
			refreshTask = null;
			
			if (refreshTimer != null)
				refreshTimer.cancel();
			refreshTimer = null;
		}
		
		if (consumeAnswers != null)
		{
			// Interrupting the answer thread ends its take loop; comm is shut down last, and
			// afterwards isConnected reports false because comm is null.
			consumeAnswers.interrupt();
			consumeAnswers = null;
		}
		
		if (comm != null)
		{
			comm.quit();
			comm = null;
		}
    }

}
