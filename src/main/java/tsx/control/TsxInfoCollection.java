/*
 * Coordinates a rig controller that may be one of two SPC models (5000 or 7000). It keeps the
 * shared motor, offset, metric, configuration and register repositories and wires them as
 * Observables to the output streams that suit the current model. The constructor builds the I/O
 * links and handlers, and initialize registers observers, creates the packet manager, the 7000
 * device chain and the SIP link, then picks a model. setSpcModel is the pivot: it disconnects,
 * rewires which streams observe the repositories and reconnects if a link existed. Device
 * transfers are queued as steps on an SpcLoadSwingWorker and run asynchronously, with follow-up
 * work chained through onDone runnables. Motor output runs only while both the started and the
 * enabled flags are true, and changes reach listeners through PropertyChangeSupport.
 */
package tsx.control;

import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2LegacyMrcuControlPacket;
import com.j3d.comm.daisy.level2.L2ParamSetPacket;
import com.j3d.comm.daisy.level2.L2SPCMetadataPacket;
import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.comm.paramaccess.spc5k.Spc5000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpStatus;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcStatus;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.io.J3DIOAbstract;
import com.j3d.io.J3DIOAbstractIp;
import com.j3d.io.impl.J3DIOTcp;
import com.j3d.rig.RigDefaults;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import zennotra.tb2basics.StateUpdate;

import tsx.calibration.TsxCalibData;
import tsx.calibration.TsxData;
import tsx.calibration.TsxLensData;
import tsx.calibration.TsxLensDataCollection;
import tsx.calibration.TsxRigData;
import tsx.calibration.TsxRigDataCollection;
import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.FlashTypeEnum;
import tsx.communication.SpcLoadSwingWorker;
import tsx.paramaccess.RigCtlDeviceChain;
import tsx.protocols.TsxCombinedInputStream;
import tsx.protocols.TsxControlInputStream;
import tsx.protocols.TsxGoto2InputStream;

/**
 * collects and arbitrates informations within SPC.
 */
public class TsxInfoCollection implements Observer
{
	/** property name use in change support **/
	public static final String PROPERTY_SPC_MODEL = "SPC-Model";
	/**
	 * Names passed to firePropertyChange: VirtualCvd, SipRcdState and SipConnected are fired from
	 * updateSipState, and the three MCTL names are fired by the motor control setters and
	 * updateMotorControl.
	 */
	public static final String PROPERTY_VIRTUAL_CVD = "VirtualCvd";
	public static final String PROPERTY_SIP_RCD = "SipRcdState";
	public static final String PROPERTY_SIP_CONNECTED = "SipConnected";
	public static final String PROPERTY_MCTL_ENABLE = "MCTL_ENABLE";
	public static final String PROPERTY_MCTL_STARTED = "MCTL_STARTED";
	public static final String PROPERTY_MCTL_RUNNING = "MCTL_RUNNING";
	
	/** default start port number **/
	private static final int DEFAULT_PORT_SPC_5000 = 2243;
	/**
	 * TCP ports used when the target is not a COM name: on the same host, the 5000 link uses 2243
	 * and the 7000 link uses 2245.
	 */
	private static final int DEFAULT_PORT_SPC_7000 = 2245;
	/**
	 * Model chosen by initialize when no SIP connection is supplied.
	 */
	private static final TsxData.SpcModelEnum DEFAULT_SPC_VERSION = TsxData.SpcModelEnum.SPC_5000;
	
	/**
	 * Values compared against and written to the SIP parameter shm. getModelFromSip maps them
	 * case-insensitively to a model, and setSpcModel writes the value that matches the new model.
	 */
	private static final String SHM_SPC5000 = "TSXC";
	private static final String SHM_SPC7000 = "LVL1";
	
	/** current SPC-Model **/
	private TsxData.SpcModelEnum spcModel = TsxData.SpcModelEnum.SPC_UNKNOWN;
	
	/**
	 * Daisy packet manager for the 7000 link. initialize creates it for every instance whatever
	 * the model, and it is shared with the Goto2 stream and with every worker made by
	 * createSpcLoadSwingWorker.
	 */
	private PacketManager packetManager;
	
	/** interface to SPC-5000 **/
	private J3DIOAbstract j3dioSpc5000;

	/** connection to SIP **/
	private StateUpdate sipComm;
	
	/** 5k: configuration handler **/
	private TsxConfigControl tsxConfig;

	/** 5k: register handler **/
	private TsxRegisterControl tsxRegisters;
	
	/** 7k: chain handler **/
	private RigCtlDeviceChain spc7kChain;
	
	/** 5k: metric handler (sharing) **/
	private TsxMetricControl tsxMetric;
	
	/** 5k: motor handler (sharing) **/
	private TsxMotorControl tsxMotor;
	
	/** 5k: offset motor handler **/
	private TsxMotorControl tsxOffset;

	/** priority handler: always active **/
	private PriorityManager tsxPriorities;

	/** 5k: data update handler **/
	private TsxCombinedInputStream tsxCombined;

	/** 5k: data input handler **/
	private TsxControlInputStream tsxTweak;
	
	/** 7k: data patch handler **/
	private TsxGoto2InputStream tsxGoto2;
	
	/** 5k: calibration support **/
	private TsxCalibrationControl tsxCalib;

	/** rig model information **/
	private TsxRigDataCollection tsxRigDataCollection;

	/** lens model information **/
	private TsxLensDataCollection tsxLensDataCollection;
	
	/** log mechanism **/
	private TextLogger logger;
	
	/**
	 * Created as the last step of initialize and stopped in quit.
	 */
	private AutoCamWatcher autoCamWatcher;

	/**
	 * constructs a new instance
	 *
	 * @param target serial port name (COMx) or network host
	 * @param rig rig name
	 * @param lens lens name
	 * @param logger
	 * @param sipComm connection to SIP
	 */
	public TsxInfoCollection(String target, String rig, String lens, TextLogger logger, StateUpdate sipComm)
	{
		// For a COM target both models share one serial I/O object. Any other target gets two
		// separate TCP links to the same host, one per model port.
		J3DIOAbstract io5000, io7000;
		if(target.toUpperCase().startsWith("COM"))
		{ // serial connection to 5000 and/or 7000
			// createSerialIO returns null when the serial implementation can't be built, so in
			// that case both io5000 and io7000 are null.
			io5000 = createSerialIO(target);
			io7000 = io5000;
		}
		else
		{ // TCP connection to both machine types
			io5000 = new J3DIOTcp(target, DEFAULT_PORT_SPC_5000);
			io7000 = new J3DIOTcp(target, DEFAULT_PORT_SPC_7000);
		}
		
		// initialize also selects the model: from SIP's shm value when sipComm is given, otherwise
		// the default 5000.
		this.initialize(io5000,
				io7000,
				new TsxConfigControl(rig, lens),
				new TsxRegisterControl(),
				new TsxMetricControl(),
				new TsxMotorControl(false),
				new TsxMotorControl(true),
				new TsxCombinedInputStream(),
				new TsxControlInputStream(true, 0),
				new TsxGoto2InputStream(),
				new TsxRigDataCollection(), 
				new TsxLensDataCollection(),
				logger,
				sipComm);
		// A serial target then forces SPC_7000 over whatever initialize chose. setSpcModel returns
		// at once if the model is already 7000.
		if(target.toUpperCase().startsWith("COM"))
			this.setSpcModel(TsxData.SpcModelEnum.SPC_7000);
	}
	
	/**
	 * Builds the serial I/O through the system class loader, so this class compiles and loads
	 * without a direct reference to the serial implementation. Every failure is caught as a
	 * Throwable, printed to stderr and turned into a null result.
	 */
	private J3DIOAbstract createSerialIO(String target)
	{
		try { // given way to invoke 'new J3DIOSerial(target)' but have to make it generic
			Class<?> serio = ClassLoader.getSystemClassLoader().loadClass("com.j3d.io.impl.J3DIOSerial");
			if(serio == null)
			{
				System.err.println("createSerialIO: Class not loaded");
				return null;
			}
			Constructor<? extends J3DIOAbstract> constructor = (Constructor<? extends J3DIOAbstract>) serio.getConstructor(String.class);
			if(constructor == null)
			{
				System.err.println("createSerialIO: Constructor not found");
				return null;
			}
			// The target string, such as a COM port name, is the only constructor argument.
			return constructor.newInstance(target);
		} catch(Throwable t) {
			System.err.println("createSerialIO: "+t.getMessage());
		}
		return null;
	}

    /**
     * connect and get all current parameters
     *
     * @param jProgressBar
     */
    public void connectAndGetAllParams(JProgressBar jProgressBar)
    {
    	// The 5000 branch matches connect. The 7000 branch instead downloads the complete
    	// configuration, continuing past unit failures, and when done it only enables chain
    	// updates; it neither starts motor control nor auto-apply.
    	switch(getSpcModel())
		{
			case SPC_5000:
			{
				// For the 5000 the configuration is downloaded first. The I/O connect and the
				// motor start happen in the onDone runnable once the worker finishes.
				this.downloadAndApplyConfiguration(jProgressBar, new Runnable()
		        {
		            public void run()
		            {
		                try
		                {
		                	TsxInfoCollection.this
		                		.getJ3dioSpc5000()
		                		.connect();
		                	TsxInfoCollection.this.startMotorControl();
		                }
		                catch (IOException ex)
		                {
		                	// A failed connect is only reported on stderr, and startMotorControl
		                	// is skipped, so the started flag stays false.
		                	System.err.println("Connect failed");
		                }
		            }
		        });
			}
			break;
			case SPC_7000:
			{
				try{
					// The packet manager is connected in daisy mode before the worker is created,
					// because each worker is handed this packet manager for its transfers.
					packetManager.connect(PacketManager.OperationModeEnum.DAISY_MODE);
					this.downloadS7kCompleteConfiguration(jProgressBar, new Runnable()
			        {
			            public void run()
			            {
			            	TsxInfoCollection.this.getSpc7kChain().setUpdateEnabled(true);
			            }
			        });
				}
				catch (Exception ex)
				{
                    // A failure of the connect or of the worker setup is logged. The error dialog
                    // appears only while dialogs are not suppressed, and the method returns either
                    // way.
                    logger.addText(ex.getMessage());
                    if(suppressDialogs)return;
                    JOptionPane.showMessageDialog(null, ex, "Failing Libraries!", JOptionPane.ERROR_MESSAGE, null);
    				return;
				}
			}
			break;
			default:
				System.err.println("Unknown SPC Model: "+getSpcModel());
		}
    }
	
	/**
	 * connect and apply default configuration to rig controller
	 */
	public void connect(JProgressBar jProgressBar)
	{
		// Same model dispatch as connectAndGetAllParams. For the 7000, however, two downloads are
		// chained: basic configuration, then motor start, then extended configuration, and finally
		// auto-apply plus chain updates.
		switch(getSpcModel())
		{
			case SPC_5000:
			{
				this.downloadAndApplyConfiguration(jProgressBar, new Runnable()
		        {
		            public void run()
		            {
		                try
		                {
		                	TsxInfoCollection.this.getJ3dioSpc5000().connect();
		                	TsxInfoCollection.this.startMotorControl();
		                }
		                catch (IOException ex)
		                {
		                	System.err.println("Connect failed");
		                }
		                
		            }
		        });
			}
			break;
			case SPC_7000:
			{
				try{
					packetManager.connect(PacketManager.OperationModeEnum.DAISY_MODE);
					this.downloadS7kBasicConfiguration(jProgressBar, new Runnable()
			        {
			            public void run()
			            {
			                // Motor control is marked started between the two downloads, and it
			                // actually runs only if it is also enabled. The extended configuration
			                // therefore arrives while output may already be flowing.
			                TsxInfoCollection.this.startMotorControl();
			                // jProgressBar is captured by the inner runnable, so the same bar
			                // serves both workers; setSpcModel passes null here.
			                TsxInfoCollection.this.downloadS7kExtendedConfiguration(jProgressBar, new Runnable()
			                {
			                	public void run()
			                	{
			                		// Auto-apply and chain updates begin only in the innermost
			                		// onDone, after both downloads have finished.
			                		TsxInfoCollection.this.getSpc7kChain().startAutoApply();
			            			TsxInfoCollection.this.getSpc7kChain().setUpdateEnabled(true);
			                	}
			                });
			            }
			        });
				}
				catch (Exception ex)
				{
                    logger.addText(ex.getMessage());
                    if(suppressDialogs)return;
                    JOptionPane.showMessageDialog(null, ex, "Failing Libraries!", JOptionPane.ERROR_MESSAGE, null);
    				return;
				}
			}
			break;
			default:
				System.err.println("Unknown SPC Model: "+getSpcModel());
		}
	}
	
	/**
	 * disconnect rig controller
	 *
	 */
	public void disconnect()
	{
		// Motor control is stopped first, so the streams halt before their link closes. For the
		// 7000, auto-apply and chain updates are switched off before the packet manager
		// disconnects; an unknown model only stops motor control.
		this.stopMotorControl();
		try
		{
			switch(getSpcModel()){
				case SPC_5000:{
					this.getJ3dioSpc5000().disconnect();
				}break;
				case SPC_7000:{
					this.getSpc7kChain().stopAutoApply();
					this.getSpc7kChain().setUpdateEnabled(false);
					packetManager.disconnect(true);
				}break;
			default:
			}
		} catch (IOException ex)
		{
            // Only IOException is handled here. Its message is logged, and a dialog is shown
            // unless dialogs are suppressed.
            logger.addText(ex.getMessage());
            if(suppressDialogs)return;
            JOptionPane.showMessageDialog(null, ex, "Disconnect Failed!", JOptionPane.ERROR_MESSAGE, null);
		}
	}

	/**
	 * One-way switch with no way to reset it. Once set, dialogs in this class and in every worker
	 * created afterwards are suppressed.
	 */
	public void setSuppressDialogs() {
		suppressDialogs = true;
	}
	private boolean suppressDialogs = false;
	
	/**
	 * Every model other than SPC_5000, including SPC_UNKNOWN, gets its answer from the packet
	 * manager.
	 */
	public boolean isConnected(){
		if(getSpcModel().equals(TsxData.SpcModelEnum.SPC_5000) ){
			return getJ3dioSpc5000().isConnected();
		}else{
			return packetManager.isConnected();
		}
	}

	/**
	 * A 5000 may always connect. Otherwise connecting is allowed when already connected, so the
	 * button can disconnect; when SIP is alive and its rcd is empty; or when the packet manager's
	 * I/O is not an IP link, such as a serial port.
	 */
	public boolean canConnect()
	{
		if(getSpcModel().equals(TsxData.SpcModelEnum.SPC_5000))
		{	// connect to 5000 is always ok
			return true;
		}
		// don't know what to do with 7000:
		// a) by definition SIP is not connected
		// b) SIP is not connected but packetmanager is
		String rcd = sipComm.getStringParam("rcd");
		boolean alive = sipComm.isConnected();
		boolean connectable = rcd.isEmpty();
		boolean connected = this.isConnected();
		boolean tcpip = (packetManager != null) && (packetManager.getJ3dio() instanceof J3DIOAbstractIp);
		// Example: not connected, SIP alive with a non-empty rcd, over TCP gives false || false ||
		// false, so the result is false. The same case over serial gives true through the last
		// term.
		return connected || (alive && connectable) || ! tcpip;
	}
	
	/**
	 * stop updating motor controller
	 */
	private void stopMotorControl()
	{
		// Clearing the started flag is enough to stop output: updateMotorControl then stops every
		// stream that is running.
		this.setMotorControlStarted(false);
	}
	
	/**
	 * start updating motor controller
	 */
	private void startMotorControl()
	{
		this.setMotorControlStarted(true);
	}
	
	/**
	 * motor control enabled state
	 */
	private boolean motorControlEnabled = false, motorControlStarted = false, motorControlRunning = false;
	
	public boolean isMotorControlEnabled() {
		return motorControlEnabled;
	}

	/**
	 * Enabled is the user-side switch, and started is set by connect, disconnect and model
	 * changes; running needs both. ENABLE is fired before updateMotorControl, so listeners see it
	 * before RUNNING.
	 */
	public void setMotorControlEnabled(boolean motorControlEnabled) {
		boolean oldValue = this.motorControlEnabled;
		this.motorControlEnabled = motorControlEnabled;
        this.firePropertyChange(PROPERTY_MCTL_ENABLE, oldValue, this.motorControlEnabled);
        this.updateMotorControl();
	}
	
	/**
	 * Private: only connect, connectAndGetAllParams, disconnect and setSpcModel change this flag,
	 * through the start and stop helpers.
	 */
	private void setMotorControlStarted(boolean motorControlStarted) {
		boolean oldValue = this.motorControlStarted;
		this.motorControlStarted = motorControlStarted;
        this.firePropertyChange(PROPERTY_MCTL_STARTED, oldValue, this.motorControlStarted);
        this.updateMotorControl();
	}

	public boolean isMotorControlStarted() {
		return motorControlStarted;
	}

	public boolean isMotorControlRunning() {
		return motorControlRunning;
	}

	/**
	 * Running is recomputed as started AND enabled on every call. When it is false, each running
	 * stream is stopped whatever the model. When it is true, only the current model's streams are
	 * started, and streams already running are left untouched. With SPC_UNKNOWN, running becomes
	 * true but no stream starts.
	 */
	private void updateMotorControl() {
        boolean run = this.motorControlStarted && this.motorControlEnabled;
        boolean oldValue  = this.motorControlRunning;
		if(!run)
		{ // stop all pending and active activities
			if(getTsxGoto2().isRunning())this.getTsxGoto2().stop();
			if(getTsxCombined().isRunning())this.getTsxCombined().stop();
			if(getTsxTweak().isRunning())this.getTsxTweak().stop();
		}
		else
		{	// start required activities depending on the SPC model
			switch(getSpcModel())
			{
				case SPC_5000: {
					if(!this.getTsxCombined().isRunning())this.getTsxCombined().start();
		        	if(!this.getTsxTweak().isRunning())this.getTsxTweak().start();
				} break;
				case SPC_7000: {
					if(!this.getTsxGoto2().isRunning()){
			        	// Clearing before the start drops anything queued in an earlier session.
			        	// updateAllMotors then refills the queue with every current motor value
			        	// and sets the keep-alive set.
			        	this.getTsxGoto2().clearQueue();
			        	this.getTsxGoto2().start();
			        	this.updateAllMotors();
			        }
				} break;
			}
		}
		// The flag and its event are updated even when no stream changed. PropertyChangeSupport
		// drops the event when the old and new values are equal.
		this.motorControlRunning = run;
        this.firePropertyChange(PROPERTY_MCTL_RUNNING, oldValue, motorControlRunning);
	}
	
	/*
	 * device access
	 */
    public void addProcParamsDownload(SpcLoadSwingWorker load){
    	switch(getSpcModel()){
			case SPC_5000:{
				this.createSpc5000ConfigDownload(load);
			}break;
			case SPC_7000:{
				spc7kChain.createProcParamsDownload(load);
			}break;
			default:System.err.println("SPC Model not supported");
		}
    }
    
    /**
     * Chain scans exist only for the 7000. For the 5000 nothing is queued and nothing is printed;
     * other models print a notice.
     */
    public void addChainScan(SpcLoadSwingWorker load, DaisyAddress specificAddress)
    {
    	switch(getSpcModel())
    	{
			case SPC_5000:{
			}break;
			case SPC_7000:{
				spc7kChain.createDeviceScan(load, specificAddress);
			}break;
			default:System.err.println("SPC Model not supported");
		}
    }
    
    /**
     * For the 7000, the basic and extended configuration downloads are queued in that order on the
     * same worker, so they run one after the other.
     */
    public void addConfigDownload(SpcLoadSwingWorker load)
    {
    	switch(getSpcModel())
    	{
			case SPC_5000:{
				this.createSpc5000ConfigDownload(load);
			}break;
			case SPC_7000:{
				spc7kChain.createBasicConfigDownload(load);
				spc7kChain.createExtendedConfigDownload(load);
			}break;
			default:System.err.println("SPC Model not supported");
		}
    }
    
    /**
     * Convenience overloads: the default is all=false, and store=true unless given.
     */
    public void addProcParamsUpload(SpcLoadSwingWorker load){
    	this.addProcParamsUpload(load, false, true);
    }
    
    public void addProcParamsUpload(SpcLoadSwingWorker load, boolean all){
    	this.addProcParamsUpload(load, all, true);
    }
    
    /**
     * The 5000 upload ignores all and store. It always sends the whole configuration block and
     * then runs copyCurrentToOriginal.
     */
    public void addProcParamsUpload(SpcLoadSwingWorker load, boolean all, boolean store){
    	switch(getSpcModel()){
			case SPC_5000:{
				this.createSpc5000ConfigUpload(load);
			}break;
			case SPC_7000:{
				spc7kChain.createProcParamsUpload(load, all, store);
			}break;
			default:System.err.println("SPC Model not supported");
		}
    }

    public void addConfigUpload(SpcLoadSwingWorker load){
    	this.addConfigUpload(load, false, true);
    }
    
    public void addConfigUpload(SpcLoadSwingWorker load, boolean all){
    	this.addConfigUpload(load, all, true);
    }
    
    /**
     * Same dispatch as the processing-parameter upload, with the same 5000 behaviour. For the 7000
     * the configuration upload is queued with the given all and store flags.
     */
    public void addConfigUpload(SpcLoadSwingWorker load, boolean all, boolean store){
    	switch(getSpcModel()){
			case SPC_5000:{
				this.createSpc5000ConfigUpload(load);
			}break;
			case SPC_7000:{
				spc7kChain.createConfigUpload(load, all, store);
			}break;
			default:System.err.println("SPC Model not supported");
		}
    }
    
    /**
     * update local parameters with current ones from 7000 chain & input devices
     * @param progBar
     */
    public void updateChainAndInpProcParams(JProgressBar progBar) throws Exception{
    	// Runs synchronously. The scan, the processing-parameter map download and the
    	// input-parameter download are queued in that order, and the caller blocks up to 6000 ms
    	// for the worker. Any exception, including a timeout, is wrapped in a plain Exception and
    	// rethrown from finally. It uses the 7000 chain whatever the current model.
    	SpcLoadSwingWorker tmpload = this.createSpcLoadSwingWorker(progBar);
    	Exception toThrow = null;
		try {
			// The scan is queued as the first step, ahead of both downloads that use the chain's
			// device list.
			tmpload.add(new AbstractSpcLoadStep("Scanning chain"){
				public void perform() throws Exception{
					TsxInfoCollection.this.spc7kChain.updateDeviceChain();
				}
			});
			spc7kChain.createProcParamsMapDownload(tmpload);
			spc7kChain.createInpParamsDownload(tmpload);
			tmpload.execute();
			tmpload.get(6000, TimeUnit.MILLISECONDS);
		}catch(TimeoutException ex){
			toThrow = ex;
		}catch(InterruptedException ex){
			toThrow = ex;
		}catch(ExecutionException ex){
			toThrow = ex;
		}catch(Exception ex){
			toThrow = ex;
		}finally{
			if(toThrow != null) throw new Exception(toThrow);
		}
    }
    
    /**
     * add the 5000 configuration download and set it up
     *
     * @param load worker instance
     */
    private void createSpc5000ConfigDownload(SpcLoadSwingWorker load)
    {
        // The buffer has the configuration's size and is filled by the download step; the apply
        // step then reads the same array. The two steps share it, so they must stay in this order.
        final byte[] cfg = new byte[this.getTsxConfig().getSize()];
        load.addDownloadStep("Downloading Configuration...", 0, cfg, FlashTypeEnum.CONFIG);
        load.add(new AbstractSpcLoadStep("Applying Configuration...")
        {
            @Override
            public void perform() throws Exception
            {
                TsxInfoCollection.this.getTsxConfig().setConfiguration(cfg);
            }
        });
    }

    /**
     * add configuration upload with reset configuration
     *
     * @param load worker instance
     */
    private void createSpc5000ConfigUpload(SpcLoadSwingWorker load)
    {
        // The current configuration bytes are uploaded at offset 0 of the configuration flash.
        // After that, copyCurrentToOriginal copies the current values over the original ones.
        final byte[] cfg = this.getTsxConfig().getConfiguration();
        load.addUploadStep("Uploading Configuration...", 0, cfg, FlashTypeEnum.CONFIG);
        load.add(new AbstractSpcLoadStep("Resetting Configuration...")
        {
            @Override
            public void perform() throws Exception
            {
            	TsxInfoCollection.this.getTsxConfig().copyCurrentToOriginal();
            }
        });        
    }

    /**
     * download configuration and apply it then execute action event when done
     *
     * @param jProgressBar progress bar
     * @param onDone runnable to trigger when done
     */
    public void downloadAndApplyConfiguration(JProgressBar jProgressBar, Runnable onDone)
    {
        // Returns at once: the download runs in the worker, and onDone, when not null, runs after
        // it finishes.
        SpcLoadSwingWorker download = this.createSpcLoadSwingWorker(jProgressBar);
        this.addConfigDownload(download);
        download.setOnDone(onDone);
        download.execute();
    }

    /**
     * This and the following helpers follow the same create, queue, set onDone, execute pattern.
     * Each queues only 7000 chain steps, whatever the current model.
     */
    public void downloadMrcuBasicConfiguration(JProgressBar jProgressBar, Runnable onDone)
    {
        SpcLoadSwingWorker download = this.createSpcLoadSwingWorker(jProgressBar);
        spc7kChain.createMrcuBasicConfigDownload(download);
        download.setOnDone(onDone);
        download.execute();
    }    
    
    public void downloadS7kBasicConfiguration(JProgressBar jProgressBar, Runnable onDone)
    {
        SpcLoadSwingWorker download = this.createSpcLoadSwingWorker(jProgressBar);
        spc7kChain.createBasicConfigDownload(download);
        download.setOnDone(onDone);
        download.execute();
    }

    public void downloadS7kExtendedConfiguration(JProgressBar jProgressBar, Runnable onDone)
    {
        SpcLoadSwingWorker download = this.createSpcLoadSwingWorker(jProgressBar);
        spc7kChain.createExtendedConfigDownload(download);
        download.setOnDone(onDone);
        download.execute();
    }

    /**
     * Only this variant sets continue-on-unit-failure, so the remaining units are still processed
     * after one fails.
     */
    public void downloadS7kCompleteConfiguration(JProgressBar jProgressBar, Runnable onDone)
    {
        SpcLoadSwingWorker download = this.createSpcLoadSwingWorker(jProgressBar);
        download.setContinueOnUnitFailure(true);
        spc7kChain.createCompleteConfigDownload(download);
        download.setOnDone(onDone);
        download.execute();
    }

    public void downloadAndApplyMdrConfiguration(JProgressBar jProgressBar, Runnable onDone)
    {
        SpcLoadSwingWorker download = this.createSpcLoadSwingWorker(jProgressBar);
        spc7kChain.createMdrParamsDownloads(download);
        download.setOnDone(onDone);
        download.execute();
    }

    public void downloadAndApplyMdrMotorConfiguration(JProgressBar jProgressBar, Runnable onDone)
    {
        SpcLoadSwingWorker download = this.createSpcLoadSwingWorker(jProgressBar);
        spc7kChain.createMdrMotorParamsDownloads(download);
        download.setOnDone(onDone);
        download.execute();
    }
    
    /**
     * download configuration and apply it
     *
     * @param jProgressBar 
     */
    public void downloadAndApplyConfiguration(JProgressBar jProgressBar)
    {
    	// Same download with no follow-up action.
    	this.downloadAndApplyConfiguration(jProgressBar, null);
    }

    
    /**
     * upload complete configuration 
     * @param jProgressBar	progress bar to update
     * @param store			write volatile settings to flash
     */
    public void uploadConfiguration(JProgressBar jProgressBar, boolean store)
    {
        // The result is not awaited. store goes through to the 7000 upload and is ignored by the
        // 5000 path; all is always false here.
        SpcLoadSwingWorker upload = this.createSpcLoadSwingWorker(jProgressBar);
    	this.addConfigUpload(upload, false, store);
    	upload.execute();
    }
    
	/**
	 * Bit masks: 1 selects the input metric values, 2 the motor controls, and 3 is 1|2, so both
	 * tests in the apply methods pass.
	 */
	public static final int REG_MASK_INPUT = 1; // update inputs only
	public static final int REG_MASK_CTRL = 2;  // update motor controls only
	public static final int REG_MASK_TWEAK = 3; // update both
    
    public void createRegisterDownload(SpcLoadSwingWorker load, int mask)
    {
    	switch(getSpcModel()){
			case SPC_5000:{
				this.createSpc5000RegisterDownload(load, mask);
			}break;
			case SPC_7000:{
				spc7kChain.createRegisterDownload(load, mask);
			}break;
			default:System.err.println("SPC Model not supported");
		}
    }
    
    /**
     * Same shared-buffer pattern as the configuration download. The register block is downloaded
     * into cfg, then parsed and pushed into the metric and motor repositories according to mask.
     */
    private void createSpc5000RegisterDownload(SpcLoadSwingWorker load, int mask){
        final byte[] cfg = new byte[this.getTsxRegisters().getSize()];
        load.addDownloadStep("Downloading Registers...", 0, cfg, FlashTypeEnum.REG);
        load.add(new AbstractSpcLoadStep("Applying Registers...")
        {
            @Override
            public void perform() throws Exception
            {
            	TsxInfoCollection.this.getTsxRegisters().setConfiguration(cfg);
            	TsxInfoCollection.this.applySpc5000RegsToMotors(
            			TsxInfoCollection.this.getTsxRegisters(), mask);
            }
        });
    }

    /**
     * 
     * @param regs motor register file
     * @param mask 
     */
    private void applySpc5000RegsToMotors(TsxRegisterControl regs, int mask)
    {
        // Example: mask 3 passes both tests. Mask 2 skips the metric inputs and updates only motor
        // values, and mask 1 does the reverse.
        if ((mask & REG_MASK_INPUT) != 0)
        { // update only input metric values
        	tsxMetric.setValue(TsxData.MetricEnum.Convergence, (int)regs.getValue(Spc5000Config.INP_CVD));
        	tsxMetric.setValue(TsxData.MetricEnum.Interaxial, (int)regs.getValue(Spc5000Config.INP_IAX));
        	tsxMetric.setValue(TsxData.MetricEnum.Focus, (int)regs.getValue(Spc5000Config.INP_FOCUS));
        	tsxMetric.setValue(TsxData.MetricEnum.Iris, (int)regs.getValue(Spc5000Config.INP_IRIS));
        	tsxMetric.setValue(TsxData.MetricEnum.Zoom, (int)regs.getValue(Spc5000Config.INP_ZOOM));
        }
        if ((mask & REG_MASK_CTRL) != 0)
        { // update only the motor positions (but have a care on inverted rotations!
        	tsxMotor.setValLeft(TsxData.MotorEnum.Focus, (int)regs.getValue(Spc5000Config.CTL_FL));
        	tsxMotor.setValRight(TsxData.MotorEnum.Focus, (int)regs.getValue(Spc5000Config.CTL_FR));

        	tsxMotor.setValLeft(TsxData.MotorEnum.Iris, (int)regs.getValue(Spc5000Config.CTL_IL));
        	tsxMotor.setValRight(TsxData.MotorEnum.Iris, (int)regs.getValue(Spc5000Config.CTL_IR));

        	tsxMotor.setValLeft(TsxData.MotorEnum.Zoom, (int)regs.getValue(Spc5000Config.CTL_ZL));
        	tsxMotor.setValRight(TsxData.MotorEnum.Zoom, (int)regs.getValue(Spc5000Config.CTL_ZR));

        	// Back3D and Front3D readings are mirrored by subtracting them from 0xFFFF, so a
        	// register value of 0x0100 becomes 0xFEFF. Focus, iris, zoom and the HP axes are taken
        	// as read.
        	tsxMotor.setValLeft(TsxData.MotorEnum.Back3D, 0xFFFF - (int)regs.getValue(Spc5000Config.CTL_CL));
        	tsxMotor.setValRight(TsxData.MotorEnum.Back3D, 0xFFFF - (int)regs.getValue(Spc5000Config.CTL_CR));
        	
        	// Front3D, BackHP and FrontHP are set only on the right side; their left values stay
        	// as they were.
        	tsxMotor.setValRight(TsxData.MotorEnum.Front3D, 0xFFFF - (int)regs.getValue(Spc5000Config.CTL_AR));
        	
        	tsxMotor.setValRight(TsxData.MotorEnum.BackHP, (int)regs.getValue(Spc5000Config.CTL_HPR));
        	tsxMotor.setValRight(TsxData.MotorEnum.FrontHP, (int)regs.getValue(Spc5000Config.CTL_HPF));
        }
    }
    
    /**
     * 
     * @param regs processor status
     * @param cfg processor parameters (lens match flags)
     * @param mask
     */
    public void applySpc7000RegsToMotors(
    		Spc7000ProcStatus regs,
    		Spc7000ProcParams cfg,
    		int mask)
    {
		// Each status key is a group prefix plus the VELO_S_CURRENT name. The inversion flags come
		// from the lens-match flags of the focus, iris and zoom lens groups in the processing
		// parameters.
		String s = Spc7000Config.VELO_S_CURRENT.name();
		StringKey fkey = Spc7000Config.LENSMATCH_FLAGS;
		int flagsFocus = (int)cfg.getValue(Spc7000Config.LENS_GROUP_FOCUS.concat(fkey));
		int flagsIris = (int)cfg.getValue(Spc7000Config.LENS_GROUP_IRIS.concat(fkey));
		int flagsZoom = (int)cfg.getValue(Spc7000Config.LENS_GROUP_ZOOM.concat(fkey));
		
        if ((mask & REG_MASK_INPUT) != 0)
        { // update only input metric values
        	tsxMetric.setValue(TsxData.MetricEnum.Focus, (int)regs.getValue(Spc7000Config.VELO_GROUP_F + s));
        	tsxMetric.setValue(TsxData.MetricEnum.Iris, (int)regs.getValue(Spc7000Config.VELO_GROUP_I1 + s));
        	tsxMetric.setValue(TsxData.MetricEnum.Zoom, (int)regs.getValue(Spc7000Config.VELO_GROUP_Z + s));
        	tsxMetric.setValue(TsxData.MetricEnum.Interaxial, (int)regs.getValue(Spc7000Config.VELO_GROUP_A + s));
        	tsxMetric.setValue(TsxData.MetricEnum.Convergence, (int)regs.getValue(Spc7000Config.VELO_GROUP_C + s));
        	tsxMetric.setValue(TsxData.MetricEnum.Iris2, (int)regs.getValue(Spc7000Config.VELO_GROUP_I2 + s));
        }
        
        int val;
        if ((mask & REG_MASK_CTRL) != 0)
        { // update only the motor positions (but have a care on inverted rotations!
        	// The arrays are index-aligned: axis[i] is fed from lgroup[i] and rgroup[i] and
        	// inverted by flags[i]. Only the first three axes carry flags; the 3D and HP axes get
        	// 0 and are not inverted here, unlike in the 5000 path.
        	TsxData.MotorEnum[] axis = {TsxData.MotorEnum.Focus, TsxData.MotorEnum.Iris, TsxData.MotorEnum.Zoom,
        			TsxData.MotorEnum.Front3D, TsxData.MotorEnum.Back3D, TsxData.MotorEnum.FrontHP, TsxData.MotorEnum.BackHP};
        	StringKey[]
        	  lgroup = {Spc7000Config.VELO_GROUP_FL, Spc7000Config.VELO_GROUP_IL, Spc7000Config.VELO_GROUP_ZL,
	        		      Spc7000Config.VELO_GROUP_AL, Spc7000Config.VELO_GROUP_CL, Spc7000Config.VELO_GROUP_HPFL, Spc7000Config.VELO_GROUP_HPRL},
	          rgroup = {Spc7000Config.VELO_GROUP_FR, Spc7000Config.VELO_GROUP_IR, Spc7000Config.VELO_GROUP_ZR,
	        		      Spc7000Config.VELO_GROUP_AR, Spc7000Config.VELO_GROUP_CR, Spc7000Config.VELO_GROUP_HPFR, Spc7000Config.VELO_GROUP_HPRR};
        	int[] flags = {flagsFocus, flagsIris, flagsZoom, 0, 0, 0, 0};
        	for(int i = 0; i < 7; i++){
        		val = (int)regs.getValue(lgroup[i] + s);
        		// Bit 0 mirrors the left value and bit 1 the right. Example: flags 3 with a left
        		// reading of 100 gives 65435, and a right reading of 200 gives 65335.
        		if((flags[i] & 1) != 0) val = 0xFFFF - val; // left side inverted
        		tsxMotor.setValLeft(axis[i], val);
        		val = (int)regs.getValue(rgroup[i] + s);
        		if((flags[i] & 2) != 0) val = 0xFFFF - val; // right side inverted
        		tsxMotor.setValRight(axis[i], val);
        	}
        }
    }
    
    /**
     * 
     * @param mask
     * @param jProgressBar
     */
    public synchronized void downloadAndApplyRegs(int mask, JProgressBar jProgressBar)
    {
        // synchronized covers only queuing and starting the worker; the register download itself
        // runs later on the worker.
        SpcLoadSwingWorker download = this.createSpcLoadSwingWorker(jProgressBar);
        this.createRegisterDownload(download, mask);
        download.execute();
    }
        
    /**
     * this class' 'close' operation
     *
     * @throws java.lang.Throwable if something goes wrong
     */
	public void quit() throws java.lang.Throwable
    {
        // stop output stream activity
        this.disconnect();
        // Teardown order: disconnect, then detach the 5000 I/O listeners and the repository
        // observers, then stop the chain, the camera watcher and the priority manager. The SIP
        // link is dropped last, and sipComm is null afterwards.
        for(PropertyChangeListener pcl: this.getJ3dioSpc5000().getPropertyChangeListeners())
        {
        	this.getJ3dioSpc5000().removePropertyChangeListener(pcl);
        }
        this.getTsxRegisters().deleteObservers();
        this.getTsxMetric().deleteObservers();
        this.getTsxTweak().deleteObservers();
        this.getTsxMotor().deleteObservers();
        this.getTsxCalib().deleteObservers();
        this.getTsxConfig().deleteObservers();
        this.stopMotorControl();
        this.getSpc7kChain().stopAutoApply();
        this.getSpc7kChain().quit();
        this.autoCamWatcher.quit();
        this.tsxPriorities.quit();
        this.sipComm.deleteObservers();
        this.sipComm = null;
    }

    /**
     * get the currently loaded rig data set depending
     * on the current configuration
     *
     * @return current rig data set
     */
    public TsxRigData getTsxRigData()
    {
        // Returns null if either the rig collection or the configuration is missing. Otherwise the
        // rig entry is looked up by the configuration's rig string.
        if ((this.tsxRigDataCollection == null) || (this.getTsxConfig() == null))
        {
            return null;
        }
        return this.tsxRigDataCollection.getRigData(this.getTsxConfig().getRigString());
    }
    
    /**
     * get the currently loaded lens data set depending
     * on the current configuration
     *
     * @return current lens data set
     */
    public TsxLensData getTsxLensData()
    {
        if (this.getTsxConfig() == null)
        {
            return null;
        }
        // The lens name is the option value of the LENS entry, resolved against the
        // configuration's lens list, and is then looked up in the lens collection.
        String item = this.getTsxConfig().getOptionValue(
        		Spc5000Config.LENS,
        		this.getTsxConfig().getLensList());
        return this.getTsxLensDataCollection().getLensData(item);
    }
    
    /**
     * get parameters of an input device or null if SPC5k or device is not known
     * @param globalAddr
     * @return
     */
    public Spc7000InpParams getInpParams(int globalAddr){
    	// The chain is created in initialize for every model, so after construction the answer
    	// comes from the chain even on a 5000.
    	if(this.getSpc7kChain() == null) return null;
    	return this.getSpc7kChain().getInpParams(globalAddr);
    }
    
    /**
     * get status of an input device or null if SPC5k or device is not known
     * @param globalAddr
     * @return
     */
    public Spc7000InpStatus getInpStatus(int globalAddr){
    	if(this.getSpc7kChain() == null) return null;
    	return this.getSpc7kChain().getInpStatus(globalAddr);
    }
    
    /**
	 * @return the spc7kChain
	 */
	public RigCtlDeviceChain getSpc7kChain() {
		return spc7kChain;
	}
	
	/**
	 * @return current SPC-Model
	 */
	public TsxData.SpcModelEnum getSpcModel() {
		return spcModel;
	}
	
	/**
	 * @return SPC model description
	 */
	public String[] getSpcModelList(){
		// Display strings for every model except SPC_UNKNOWN, in enum declaration order.
		List<String> list = new ArrayList<String>();
		for(TsxData.SpcModelEnum sme : TsxData.SpcModelEnum.values()){
			if(!sme.equals(TsxData.SpcModelEnum.SPC_UNKNOWN)){
				list.add(TsxData.spcModel2String(sme));
			}
		}
		String[] result = new String[list.size()];
		for(int i=0; i<list.size(); i++){
			result[i]=list.get(i);
		}
		
		return result;
	}

	/**
	 * set new SPC model. Properly fire property change so connected listeners
	 * can react properly
	 * @param spcModel the spcModel to set
	 */
	public final void setSpcModel(TsxData.SpcModelEnum spcModel) {
		// Before the field changes, the old model is torn down fully: motor control, auto-apply
		// and the link are stopped. The observer rewiring below therefore happens while nothing is
		// sending.
		if(spcModel == this.spcModel) return;
		boolean wasConnected = this.isConnected();
		this.stopMotorControl();
		this.getSpc7kChain().stopAutoApply();
		this.disconnect();
		TsxData.SpcModelEnum oldSpcModel = this.getSpcModel();
		this.spcModel = spcModel;
		// Each branch adds the new model's streams as observers and removes the other model's, so
		// after a switch to 5000 or 7000 only that model's path is driven. SPC_UNKNOWN matches no
		// case and leaves the previous observers in place.
		switch(spcModel){
			case SPC_5000:{
				// restart motor control using TsxCombined data stream
				if(wasConnected)this.startMotorControl();

				this.getTsxMotor().addObserver(this.getTsxCombined());
				this.getTsxMetric().addObserver(this.getTsxCombined());
				this.getTsxConfig().addObserver(this.getTsxCombined());
				
				this.getTsxOffset().addObserver(this.getTsxTweak());
				this.getTsxConfig().addObserver(this.getTsxTweak());

				// remove Goto2 output activity
				this.getTsxMotor().deleteObserver(this.getTsxGoto2());
				this.getTsxMetric().deleteObserver(this.getTsxGoto2());
				this.getTsxOffset().deleteObserver(this.getTsxGoto2());
				// SIP receives the shm value of the new model. When the change came from SIP's
				// shm, the model is already set, so a repeated setSpcModel for it returns at the
				// first line.
				if(this.sipComm != null)this.sipComm.setParam("shm", TsxInfoCollection.SHM_SPC5000);
			} break;
			case SPC_7000:{
				if(wasConnected){
					this.getSpc7kChain().startAutoApply();
					this.startMotorControl();
				}

				// have to adapt removes and adds if type changes!!!!!
				this.getTsxMotor().deleteObserver(this.getTsxCombined());
				this.getTsxMetric().deleteObserver(this.getTsxCombined());
				this.getTsxConfig().deleteObserver(this.getTsxCombined());

				this.getTsxOffset().deleteObserver(this.getTsxTweak());
				this.getTsxConfig().deleteObserver(this.getTsxTweak());

				// add Goto2 output activity
				this.getTsxMotor().addObserver(this.getTsxGoto2());
				this.getTsxMetric().addObserver(this.getTsxGoto2());
				this.getTsxOffset().addObserver(this.getTsxGoto2());
				if(this.sipComm != null)this.sipComm.setParam("shm", TsxInfoCollection.SHM_SPC7000);
			} break;
		}
		
		// Reconnects without a progress bar, through the new model's branch of connect.
		if(wasConnected) this.connect(null);
		
		// notify about update
		this.tsxMetric.setSPCModel(spcModel);
        // The event is fired after the metric repository knows the new model, with the previous
        // model as the old value.
        this.changes.firePropertyChange(PROPERTY_SPC_MODEL, oldSpcModel, spcModel);
	}
	
	/**
	 * 
	 * @return current J3D instance
	 */
	public J3DIOAbstract getJ3dioSpc5000()
	{
		return this.j3dioSpc5000;
	}

	private void setJ3dioSpc5000(J3DIOAbstract j3dio)
	{
        // Moves every property listener from the old I/O to the new one while the new one is
        // locked, then points the combined and tweak streams at it. Passing the current instance
        // does nothing.
        if (j3dio.equals(this.getJ3dioSpc5000()))
        {
            return;
        }
		// move current listeners onto new one
        j3dio.lock();
        if(this.getJ3dioSpc5000()!=null)
        {
	        for(PropertyChangeListener pcl: this.getJ3dioSpc5000().getPropertyChangeListeners())
	        {
	        	this.getJ3dioSpc5000().removePropertyChangeListener(pcl);
	        	j3dio.addPropertyChangeListener(pcl);
	        }
        }
        j3dio.unlock();
        this.j3dioSpc5000 = j3dio;
        
        if(this.getTsxCombined() != null)
        {
        	this.getTsxCombined().setJ3dio(j3dio);
        }
        if(this.getTsxTweak() != null)
        {
        	this.getTsxTweak().setJ3dio(j3dio);
        }
	}
	
	 /**
     * @return the tsxCalib
     */
    public TsxCalibrationControl getTsxCalib() {
        return tsxCalib;
    }

    /**
     * @param tsxCalib the tsxCalib to set
     */
    private void setTsxCalib(TsxCalibrationControl tsxCalib)
    {
        // The old calibration's observers are dropped, this instance subscribes, and the change is
        // announced before the field is set. During that notification, getTsxCalib still returns
        // the previous calibration.
        if (tsxCalib.equals(this.getTsxCalib()))
        {
            return;
        }
        if (this.tsxCalib != null)
        {
            this.tsxCalib.deleteObservers();
        }
        tsxCalib.addObserver(this);
        tsxCalib.setChanged();
        tsxCalib.notifyObservers();
        this.tsxCalib = tsxCalib;
    }
    
	/**
	 * @return the tsxCombined
	 */
	public TsxCombinedInputStream getTsxCombined()
	{
		return this.tsxCombined;
	}

	/**
	 * 
	 * @param tsxCombined
	 */
	private void setTsxCombined(TsxCombinedInputStream tsxCombined)
	{
        // The stream is given the current metric and motor repositories, so those must already be
        // set. The I/O set here is replaced again when setJ3dioSpc5000 runs later in initialize.
        if (tsxCombined.equals(this.getTsxCombined()))
        {
            return;
        }
        if (this.getTsxCombined() != null)
        {
        	this.getTsxCombined().deleteObservers();
        }
        tsxCombined.addObserver(this);
        tsxCombined.notifyObservers();
        
        tsxCombined.setJ3dio(this.getJ3dioSpc5000());
        tsxCombined.setTsxMetric(this.getTsxMetric());
        tsxCombined.setTsxMotor(this.getTsxMotor());
        
        this.tsxCombined = tsxCombined;
	}

    /**
     * @return the tsxConfig
     */
    public TsxConfigControl getTsxConfig()
    {
        return tsxConfig;
    }

    /**
     * 
     * @param tsxConfig
     */
    private void setTsxConfig(TsxConfigControl tsxConfig)
    {
        // The field is set before subscribing and before the direct update call. update then sees
        // the new configuration and pushes rig and lens data to calibration and the configuration
        // to both motor repositories.
        if (tsxConfig.equals(this.getTsxConfig()))
        {
            return;
        }
        if (this.getTsxConfig() != null)
        {
            this.getTsxConfig().deleteObservers();
        }
        this.tsxConfig = tsxConfig;
        tsxConfig.addObserver(this);
        this.update(tsxConfig, null);
    }
    
    /**
     * @return the tsxRegisters
     */
    public TsxRegisterControl getTsxRegisters()
    {
        return tsxRegisters;
    }

    /**
     * @param tsxRegisters the tsxRegisters to set
     */
    private void setTsxRegisters(TsxRegisterControl tsxRegisters)
    {
        this.tsxRegisters = tsxRegisters;
    }

	/**
	 * 
	 * @return current tweak manager
	 */
	public TsxControlInputStream getTsxTweak()
	{
		return this.tsxTweak;
	}
	
	/**
	 * 
	 * @param tsxTweak
	 */
	public void setTsxTweak(TsxControlInputStream tsxTweak)
	{
	    // The tweak stream drives the offset repository, not the main motor one, so tsxOffset must
	    // be set before this call.
	    if (tsxTweak.equals(this.tsxTweak))
	    {
	        return;
	    }
	    if (this.getTsxTweak() != null)
	    {
	    	this.getTsxTweak().deleteObservers();
	    }
	    tsxTweak.addObserver(this);
	    tsxTweak.notifyObservers();
	    
	    tsxTweak.setJ3dio(this.getJ3dioSpc5000());
	    tsxTweak.setTsxMotor(this.getTsxOffset());
	    
	    this.tsxTweak = tsxTweak;
	}

	/**
	 * @return current Goto2 input stream
	 */
	public TsxGoto2InputStream getTsxGoto2()
	{
		return this.tsxGoto2;
	}
	
    /**
     * 
     * @param tsxGoto2
     */
    private void setTsxGoto2(TsxGoto2InputStream tsxGoto2)
    {
        // The packet manager is not set here: initialize gives it to the stream before calling
        // this setter.
        if (tsxGoto2.equals(this.tsxGoto2))
        {
            return;
        }
        if (this.tsxGoto2 != null)
        {
            this.getTsxGoto2().deleteObservers();
        }
        
        this.tsxGoto2 = tsxGoto2;
        if (this.tsxGoto2 != null)
        {
        	this.tsxGoto2.addObserver(this);
        }
    }
	
	/**
	 * 
	 * @return metric manager
	 */
	public TsxMetricControl getTsxMetric()
	{
		return this.tsxMetric;
	}

	/**
	 * 
	 * @param tsxMetric
	 */
	private void setTsxMetric(TsxMetricControl tsxMetric)
	{
        // Calibration, if present, is pointed at the new metric repository before the field
        // changes. Old observers are removed only when an existing, different instance is
        // replaced.
        if (tsxMetric.equals(this.getTsxMetric()))
        {
            return;
        }
        if (this.getTsxMetric() != null)
        {
        	this.getTsxMetric().deleteObservers();
        }
        if (this.getTsxCalib() != null)
        {
            this.getTsxCalib().setTsxMetricControl(tsxMetric);
        }
        this.tsxMetric = tsxMetric;

	}
	
	public TsxMotorControl getTsxMotor()
	{
		return tsxMotor;
	}
	
	private void setTsxMotor(TsxMotorControl tsxMotor)
	{
        // Same pattern as the metric setter, with the change announced on the new repository
        // before calibration is linked.
        if (tsxMotor.equals(this.getTsxMotor()))
        {
            return;
        }
        if (this.getTsxMotor() != null)
        {
            this.getTsxMotor().deleteObservers();
        }
        tsxMotor.setChanged();
        tsxMotor.notifyObservers(); // FIXME: hmmm. to whom?
        if (this.getTsxCalib() != null)
        {
            this.getTsxCalib().setTsxMotorControl(tsxMotor);
        }
        this.tsxMotor = tsxMotor;

	}
	
	public TsxMotorControl getTsxOffset()
	{
		return this.tsxOffset;
	}
	
    private void setTsxOffset(TsxMotorControl tsxOffset)
	{
        // Offsets have no calibration link: only the old observers are dropped and a change is
        // announced.
        if (tsxOffset.equals(this.getTsxOffset()))
        {
            return;
        }
        if (this.getTsxOffset() != null)
        {
            this.getTsxOffset().deleteObservers();
        }
        tsxOffset.setChanged();
        tsxOffset.notifyObservers(); // FIXME: hmmm. to whom?
        this.tsxOffset = tsxOffset;
	}

    /**
     * @return the tsxLensDataCollection
     */
    public TsxLensDataCollection getTsxLensDataCollection()
    {
        return tsxLensDataCollection;
    }

    /**
     * @param tsxLensDataCollection the tsxLensDataCollection to set
     */
    private void setTsxLensDataCollection(TsxLensDataCollection tsxLensDataCollection)
    {
        // Subscribe-then-notify pattern shared with the rig collection setter below.
        if (tsxLensDataCollection.equals(this.getTsxLensDataCollection()))
        {
            return;
        }
        if (this.getTsxLensDataCollection() != null)
        {
            this.getTsxLensDataCollection().deleteObservers();
        }
        tsxLensDataCollection.addObserver(this);
        tsxLensDataCollection.notifyObservers();
        this.tsxLensDataCollection = tsxLensDataCollection;
    }

    /**
     * @return the tsxRigDataCollection
     */
    public TsxRigDataCollection getTsxRigDataCollection()
    {
        return tsxRigDataCollection;
    }

    /**
     * @param tsxRigDataCollection the tsxRigDataCollection to set
     */
    private void setTsxRigDataCollection(TsxRigDataCollection tsxRigDataCollection)
    {
        if (tsxRigDataCollection.equals(this.getTsxRigDataCollection()))
        {
            return;
        }
        if (this.getTsxRigDataCollection() != null)
        {
            this.getTsxRigDataCollection().deleteObservers();
        }
        tsxRigDataCollection.addObserver(this);
        tsxRigDataCollection.notifyObservers();
        this.tsxRigDataCollection = tsxRigDataCollection;
    }

    public TextLogger getLogger()
    {
    	return this.logger;
    }
    
    public void setLogger(TextLogger logger)
    {
    	this.logger = logger;
    }
    
    /**
     * Read only by the no-argument createSpcLoadSwingWorker; null means the worker gets no
     * progress bar.
     */
    private JProgressBar defaultProgressBar = null;
    
    /**
     * @return the defaultProgressBar
     */
    public JProgressBar getDefaultProgressBar()
    {
        return defaultProgressBar;
    }

    /**
     * @param defaultProgressBar the defaultProgressBar to set
     */
    public void setDefaultProgressBar(JProgressBar defaultProgressBar)
    {
        this.defaultProgressBar = defaultProgressBar;
    }
    
    /**
     * sets up all handlers of this instance
     *
     * @param j3dio5000 interface to SPC-5000
     * @param j3dio7000 interface to SPC-7000
     * @param tsxConfig configuration handler
     * @param tsxRegisters register handler
     * @param tsxMetric metric repository
     * @param tsxMotor motor repository
     * @param tsxOffset offset motor repository
     * @param tsxCombined data stream manager (SPC)
     * @param tsxTweak data stream manager (tweak unit)
     * @param tsxGoto2 data stream manager (SPC-7000)
     * @param tsxRigDataCollection rig data collection
     * @param tsxLensDataCollection lens data collection
     * @param logger to destination
     * @param sipComm connection to SIP
     */
	private void initialize(J3DIOAbstract j3dio5000,   // communication with SPC
			J3DIOAbstract j3dio7000,   // communication with IPG
		   TsxConfigControl tsxConfig, 
		   TsxRegisterControl tsxRegisters,
		   TsxMetricControl tsxMetric, 
		   TsxMotorControl tsxMotor,
		   TsxMotorControl tsxOffset,
		   TsxCombinedInputStream tsxCombined,
		   TsxControlInputStream tsxTweak,
		   TsxGoto2InputStream tsxGoto2,
		   TsxRigDataCollection tsxRigDataCollection, 
		   TsxLensDataCollection tsxLensDataCollection,
		   TextLogger logger,
		   StateUpdate sipComm)
	{
		// don't spam output if not needed
        PacketManager.setShowData(false); 
                
		// establish output writers
        if (tsxMotor != null) {tsxMotor.addObserver(tsxCombined);}
        // The 5000 combined stream and the 7000 Goto2 stream are both subscribed here, before any
        // model is chosen. setSpcModel later removes the set that doesn't match, unless the model
        // stays SPC_UNKNOWN.
        if (tsxMetric != null) {tsxMetric.addObserver(tsxCombined);}
        if (tsxConfig != null){tsxConfig.addObserver(tsxCombined);}

        if (tsxMotor != null) {tsxMotor.addObserver(tsxGoto2);}
        if (tsxMetric != null) {tsxMetric.addObserver(tsxGoto2);}
        if (tsxOffset != null){tsxOffset.addObserver(tsxTweak);}

        // sharing control and input
        if (tsxConfig != null){tsxConfig.addObserver(tsxTweak);}

        // On a fresh instance tsxCalib is still null here, so both calls are skipped; setTsxMetric
        // and setTsxMotor below make the calibration links instead.
        if (this.tsxCalib != null){this.tsxCalib.setTsxMotorControl(tsxMotor);}
        if (this.tsxCalib != null){this.tsxCalib.setTsxMetricControl(tsxMetric);}
        
        this.setLogger(logger);
        this.setTsxRegisters(tsxRegisters);
        // Calibration is created before metric and motor are stored, so that their setters can
        // link it.
        this.setTsxCalib(new TsxCalibrationControl (new TsxCalibData(), tsxRigDataCollection, tsxLensDataCollection));
        this.setTsxRigDataCollection(tsxRigDataCollection);
        this.setTsxLensDataCollection(tsxLensDataCollection);
        // The priority manager receives the repositories directly, before they are stored in
        // fields.
        this.tsxPriorities = new PriorityManager(tsxMotor, tsxMetric);
        this.setTsxMetric(tsxMetric);
        this.setTsxMotor(tsxMotor);
        this.setTsxOffset(tsxOffset);

        // The streams are set after metric, motor and offset because their setters read those
        // fields.
        this.setTsxCombined(tsxCombined);
        this.setTsxTweak(tsxTweak);
		try{
			// A failure while setting the 5000 I/O is logged, and setup continues.
			this.setJ3dioSpc5000(j3dio5000);
		} catch (Exception ex) {
			logger.addText(ex.getMessage());
		}

		// multi-model support: always provide own packet manager
		//    need lower revisions to establish connection if
		//    daisy protocol is used
        this.setPacketManager(new PacketManager());
        // The 7000 I/O is attached even when the first model will be the 5000. Failures are
        // logged, and the manager is kept either way.
        try{
        	packetManager.setJ3dio(j3dio7000);
		} catch (Exception ex) {
			logger.addText(ex.getMessage());
		}
        // Goto2 gets the packet manager before it is stored and observed. The metadata
        // subscription that follows feeds metaprint from this same manager.
        tsxGoto2.setPacketManager(packetManager);
        this.setTsxGoto2(tsxGoto2);
       
        // set packet handlers
        packetManager.subscriptionMemory.subscribe(metaprint, L2SPCMetadataPacket.class);

		// The configuration is set late, so its immediate update call finds calibration, the rig
		// and lens collections and both motor repositories in place.
		this.setTsxConfig(tsxConfig);
		// The chain must exist before setSpcModel below, which calls stopAutoApply on it.
		spc7kChain = new RigCtlDeviceChain(this);

		// multi-model support: always provide own SIP connection
		//    connect to SIP to update camera meta data etc
		//    causality problems if connected but no packet
		//    manager connection
        this.setSipComm(sipComm);
        
        try{
	        if(sipComm != null){
	        	// With SIP, the model follows its shm value. An unrecognised value yields
	        	// SPC_UNKNOWN, which equals the starting field and so changes nothing.
	        	this.setSpcModel(this.getModelFromSip());
	        }else{
	        	this.setSpcModel(TsxInfoCollection.DEFAULT_SPC_VERSION);
	        }
		} catch (Exception ex) {
			// Errors during model selection, including a failed reconnect, are logged, and
			// construction goes on.
			logger.addText(ex.getMessage());
		}
		
		// connect mandatory listeners
        this.autoCamWatcher= new AutoCamWatcher(this);
	}

	/**
	 * 
	 * @return CoLa connection to the SPC-5000 target or null if not connected via IP
	 */
    public CoLaConnection createColaConnection()
    {
    	// Reuses the target of the 5000 IP link. A serial or null I/O gives null, since instanceof
    	// fails for both.
    	if (j3dioSpc5000 instanceof J3DIOAbstractIp)
    	{ // connection is the same!
    		return new CoLaConnection(((J3DIOAbstractIp)j3dioSpc5000).getTarget());
    	} 
    	else
    	{ // can't connect via CoLa
    		return null;
    	}
    }
    
	/**
	 * 
	 * @param pbar
	 * @return
	 */
	public SpcLoadSwingWorker createSpcLoadSwingWorker(JProgressBar pbar)
	{
        // Each worker takes the current model, the packet manager, the dialog setting and a fresh
        // CoLa connection when it is created. A later model change does not affect workers already
        // made.
        SpcLoadSwingWorker worker = new SpcLoadSwingWorker(this.logger, pbar);
        if(this.suppressDialogs)worker.setSuppressDialogs();
        worker.setSpcModel(this.spcModel);
        worker.setPacketManager(this.packetManager);
        worker.setCoLa(this.createColaConnection());
        return worker;
	}

	/**
	 * uses the default progress bar
	 * @return
	 */
	public SpcLoadSwingWorker createSpcLoadSwingWorker()
	{
		return this.createSpcLoadSwingWorker(this.getDefaultProgressBar());
	}

	/**
	 * Prints twelve 16-bit values of a legacy control payload, read at byte offsets 2, 4, … 24, to
	 * stderr.
	 */
	private L2Interpreter
	legmrcu = new L2Interpreter()
	{
		long msec = 0, period = 1000;  // msecs for screen output
		public void incomingPacket(L1Packet l1packet)
		{
			if(l1packet.payload instanceof L2LegacyMrcuControlPacket)
			{ // screen output
				long now = System.currentTimeMillis();
				// Packets that arrive within 1000 ms of the last printed one are dropped, not
				// buffered.
				if(now-msec > period)
				{
					StringBuilder s = new StringBuilder("Control: ");
					for(int i =0; i < 12; i++)
					{
						int val = l1packet.payload.get16(2*(1+i));
						s.append(String.format(" %5d",val));
					}
					System.err.println(s);
					msec = now;
				}
			}
		}
	};
	/** for each metadata packet received update the metric repository **/
	private L2Interpreter
	metaprint = new L2Interpreter()
	{
		// Throttles metadata to at most one metric update per 50 ms. Packets in between are
		// discarded, so the repository may lag the newest packet by up to that period.
		long msec = 0, period = 50;  // minimum msecs between updates
		public void incomingPacket(L1Packet l1packet)
		{
			if(l1packet.payload instanceof L2SPCMetadataPacket)
			{ // metric update - filtered
				long now = System.currentTimeMillis();
				// msec starts at 0, so the first metadata packet passes the filter.
				if(now-msec > period)
				{
					TsxInfoCollection.this.tsxMetric.setMetadata((L2SPCMetadataPacket)l1packet.payload);
					msec = now;
				}
			}
		}
	};
	/**
	 * Runs only for the 7000. Keep-alives cover motor and metric motors but not offsets, while the
	 * one-off update queue includes offsets too.
	 */
	public void updateAllMotors()
	{
		if(this.getSpcModel() == TsxData.SpcModelEnum.SPC_7000)
		{
			Queue<Object> keepAlives = new ConcurrentLinkedQueue<Object>();
			// Build extensive keep alive queue:
			// it is faster to send multiple messages with
			// same content twice per second
			// than sending each one if a value changes
			keepAlives.addAll(this.getTsxMotor().getMotors());
			keepAlives.addAll(this.getTsxMetric().getAllMotors());
			this.getTsxGoto2().setKeepAliveItems(keepAlives);
			
			Queue<Object> updates = new ConcurrentLinkedQueue<Object>();
			// queue all motors including offsets for an update
			updates.addAll(this.getTsxMotor().getMotors());
			updates.addAll(this.getTsxMetric().getAllMotors());
			updates.addAll(this.getTsxOffset().getMotors());
			this.getTsxGoto2().updateMotors(updates);
		}
	}
	
	/**
	 * Page used for the single parameter that sendCommand sends.
	 */
	private static final int COMMON_CMD_PAGE = 127;
	
	/**
	 * send SPC-7000 specific param set packet
	 *
	 * @param cmd
	 * @param param
	 * @param receiverAddress
	 */
	public void sendCommand(int cmd, int param, DaisyAddress receiverAddress)
	{
        // Builds a one-parameter set packet (address cmd, value param) sent from the PC address
        // with the request/response flag cleared. Send errors are printed and swallowed; with no
        // packet manager nothing is sent.
        L2ParamSetPacket l2packet = new L2ParamSetPacket();
        L1Packet l1packet = new L1Packet();
        l2packet.setRequestResponseFlag(false);
        l2packet.setPage(COMMON_CMD_PAGE);
        l2packet.setNumParams(1);
        l2packet.setAddress(0, cmd);
        l2packet.setValue(0, param);
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = receiverAddress;
        l1packet.payload = l2packet;
        if (packetManager != null)
        {
            try
            {
                packetManager.sendPacket(l1packet);
            }
            catch (IOException ex)
            {
                System.err.println("Can't send param set Packet");
            }
        }
    }
	
    public PacketManager getPacketManager() {
		return this.packetManager;
	}
	
	private void setPacketManager(PacketManager packetManager) {
		this.packetManager = packetManager;
	}
    /**
     * @return the sipComm
     */
    public StateUpdate getSipComm()
    {
        return sipComm;
    }

    /**
     * @param sipComm the sipComm to set
     */
    private void setSipComm(StateUpdate sipComm)
    {
        // Unsubscribes from the previous SIP link, then subscribes to the new one and registers
        // met, shm, vce and rcd with their update entries. Changes to these arrive in update with
        // the parameter name as the argument.
        if (this.sipComm != null)
        {
            this.sipComm.deleteObserver(this);
        }
        
        this.sipComm = sipComm;
        if (this.sipComm != null)
        {
            this.sipComm.addObserver(this);
            this.sipComm.addParameter("met", 2);       
            this.sipComm.addToUpdate("[?met FIZAC]");
            this.sipComm.addParameter("shm", 2);       
            this.sipComm.addToUpdate("shm");    
            this.sipComm.addParameter("vce", 3);       
            this.sipComm.addToUpdate("vce");    
            this.sipComm.addParameter("rcd", 2);       
            this.sipComm.addToUpdate("rcd");    
        }
    }

    @Override
	public void update(Observable o, Object arg)
	{
    	// Configuration changes refresh calibration's rig and lens data and reapply the
    	// configuration to both motor repositories, but only while calibration exists. SIP
    	// notifications with a String name go to updateSipState; all other observables are
    	// ignored.
    	if(o instanceof TsxConfigControl)
    	{
    		if(this.getTsxCalib() != null)
    		{
    			this.getTsxCalib().setTsxRigData(this.getTsxRigData());
    			this.getTsxCalib().setTsxLensData(this.getTsxLensData());
    			this.getTsxMotor().applyConfiguration((TsxConfigControl)o);
    			this.getTsxOffset().applyConfiguration((TsxConfigControl)o);
    		}
    	} 
    	else if (o instanceof StateUpdate && arg instanceof String)
    	{
    		updateSipState((StateUpdate)o, (String)arg);
    	}
	}

    private void updateSipState(StateUpdate su, String arg)
    {
    	// On a connected 7000, SIP's met update is dropped, so only metaprint writes metadata into
    	// the metric repository.
    	if("met".equalsIgnoreCase(arg)){
    		if (this.spcModel.equals(TsxData.SpcModelEnum.SPC_7000) 
    				&& this.packetManager.isConnected()) return; // metadata comes from packet manager

	    	TsxMetricControl met = this.getTsxMetric();
	    	if(met != null)
	    	{
	    		met.setMetadata(su.update_meta_focus.getValue(),
	    				su.update_meta_iris.getValue(),
	    				su.update_meta_zoom.getValue(),
	    				su.update_meta_io.getValue(),
	    				su.update_meta_cd.getValue());
	    	}
    	}
    	else if("shm".equalsIgnoreCase(arg))
    	{
    		// A shm change re-derives the model. An unrecognised value switches to SPC_UNKNOWN,
    		// which stops and disconnects; a reconnect then only reports the unknown model.
    		TsxData.SpcModelEnum model = this.getModelFromSip();
    		this.setSpcModel(model);
    	}
    	else if("vce".equalsIgnoreCase(arg))
    	{
    		boolean vce = this.sipComm.getBoolParam("vce");
    		// The old value is passed as the negation, so the event differs from the new value and
    		// is never dropped as unchanged.
    		this.firePropertyChange(PROPERTY_VIRTUAL_CVD, !vce, vce);
    	}
    	else if("rcd".equalsIgnoreCase(arg))
    	{
    		String rcd = this.sipComm.getStringParam("rcd");
    		// A null old value makes PropertyChangeSupport deliver the event even when rcd has not
    		// changed.
    		this.firePropertyChange(PROPERTY_SIP_RCD, null, rcd);
    	}
    	else if("CONNECT_CHANGE".equalsIgnoreCase(arg))
    	{
    		boolean c = this.sipComm.isConnected();
    		// Same negation trick as for vce, so every connect change reaches listeners.
    		this.firePropertyChange(PROPERTY_SIP_CONNECTED, !c, c);
    	}
    }
    
    /**
     * Text is Disconnect when connected. Otherwise it is Connected to plus rcd when SIP is alive
     * and rcd is non-empty, and Connect in all other cases. Example: not connected over TCP, SIP
     * alive, rcd non-empty: the button is disabled, and its text and tooltip both read Connected
     * to plus rcd.
     */
    public void updateConnectButton(AbstractButton btn){
		String rcd = this.sipComm.getStringParam("rcd");
		boolean alive = this.sipComm.isConnected();
		boolean connectable = rcd.isEmpty();
		boolean connected = this.isConnected();
		
		btn.setEnabled(this.canConnect());
		if (alive)
		{
			if (connectable){
				btn.setToolTipText(null);
			}else{
				btn.setToolTipText("Connected to "+rcd);
			}
		}else{
			btn.setToolTipText("SIP not responding");
		}
		if(connected){
			btn.setText("Disconnect");
	    }else{
			if(alive && !connectable){
				btn.setText("Connected to "+rcd);
			}else{
				btn.setText("Connect");
			}
	    }
    }
    
    /**
     * Case-insensitive match of shm against the two constants; null or any other value gives
     * SPC_UNKNOWN.
     */
    private TsxData.SpcModelEnum getModelFromSip(){
    	String mode = this.sipComm.getStringParam("shm");
    	if (SHM_SPC5000.equalsIgnoreCase(mode))
			return TsxData.SpcModelEnum.SPC_5000;
		else if (SHM_SPC7000.equalsIgnoreCase(mode))
			return TsxData.SpcModelEnum.SPC_7000;
		else
			return TsxData.SpcModelEnum.SPC_UNKNOWN;
    }
    
	//   private variable declaration
	
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);
	
	/**
	 * add a PropertyChangeListener.
	 *
	 * @param l another PropertyChangeListener
	 */
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		changes.addPropertyChangeListener(l);
	}
	
	/**
	 * remove a PropertyChangeListener.
	 *
	 * @param l the PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		changes.removePropertyChangeListener(l);
	}
	
	/**
	 * PropertyChangeSupport drops events whose old and new values are equal and non-null, which is
	 * why some callers pass a negated or null old value.
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		changes.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void pauseAll() {
	}

	public void unpauseAll() {
	}

    /**
     * 
     * @return current rig name. depends on SPC-Model
     */
	public String getRigName() {
		// For SPC_UNKNOWN the fixed RIG_VERSION_TS2Studio name from TsxData is returned.
		String rigname;
		switch(this.getSpcModel())
		{
			case SPC_5000: // using old style dynamic display
				rigname = this.getTsxConfig().getRigString();
				break;
			case SPC_7000: // using new style display (Rig Version)
				rigname = this.getSpc7kChain().getProcParams().getRigString();
				break;
			default:
				rigname = TsxData.RIG_VERSION_TS2Studio;
		}
		return rigname;
	}
	
	/**
	 * Rig version as enum depends on SPC-Model
	 * @return
	 */
	public RigVersionEnum getRig()
	{
		// For the 7000 the rig comes from the chain's processing parameters, not from the local
		// configuration.
		switch(this.getSpcModel())
		{
			case SPC_5000: // using old style dynamic display
				return this.getTsxConfig().getRig();
			case SPC_7000: // using new style display (Rig Version)
				return this.getSpc7kChain().getProcParams().getRig();
			default:
				return RigVersionEnum.UNKNOWN;
		}
	}
	
	/**
	 * Builds a new defaults object on every call from the current model's rig, so it reflects
	 * UNKNOWN when the model is unknown.
	 */
	public RigDefaults getRigDefaults()
	{
		return new RigDefaults(this.getRig());
	}

}
