/*
 * Opens one TCP packet connection to a device chain through the Betty descriptor's control-chain
 * port. Parameter-page watchers, status and metadata watchers, three motor position tables, the
 * motor goto stream and an auto-apply worker are all wired onto that shared PacketManager. Callers
 * get motor, metric and field-map models that are created on first request and then cached.
 * Parameter and volatile field models are written back automatically, while status models are not.
 * The connection state goes CONNECTING then CONNECTED, with motor control started only after the
 * packet manager connects, and quit() stops the background parts.
 */
package tsx.paramaccess;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.connection.Connectable;
import com.j3d.comm.connection.ConnectionListener;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.connection.ConnectionSupport;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.defs.MotorEnum;
import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.DaisyFieldMapModel;
import com.j3d.comm.paramaccess.DaisyModelAutoApply;
import com.j3d.comm.paramaccess.ParameterDownloader;
import com.j3d.comm.paramaccess.ParameterUploader;
import com.j3d.comm.paramaccess.locker.DaisyParameterLocker;
import com.j3d.comm.paramaccess.spc7k.Spc7000MetaWatcher;
import com.j3d.comm.paramaccess.spc7k.Spc7000ParamWatcher;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcStatus;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcVolatile;
import com.j3d.comm.paramaccess.spc7k.Spc7000StatusWatcher;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.io.impl.J3DIOTcp;
import com.j3d.model.MetricModel;
import com.j3d.model.Model;
import com.j3d.model.motor.MotorModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import tsx.calibration.TsxData;
import tsx.calibration.TsxRigDataCollection;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.MetadataWatcher;
import tsx.control.PriorityManager;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMetricControlValue;
import tsx.control.TsxMotorControl;
import tsx.control.TsxMotorValue;
import tsx.protocols.TsxGoto2InputStream;

/**
 * The IO unit that is responsible for the whole Daisy-chain
 *
 *
 **/
public class ChainConnection implements Connectable
{
    // administration:
    private final PacketManager         chainComm;
    /**
     * Kept so getVia can return it and so getConnectionStateString can report its IP string.
     */
    private final BettyDeviceDescriptor via;

    // special access classes:
    private final Spc7000ParamWatcher paramWatcher;
    private final Spc7000StatusWatcher statusWatcher;
    private final Spc7000MetaWatcher   metaWatcher;
    private final MetadataWatcher      metaWatcher2;
    private final TsxGoto2InputStream  motorControl;
    /**
     * The auto-apply worker and the parameter watcher are given the same paramLocker instance, so
     * both write-back and watching go through one locker.
     */
    private final DaisyModelAutoApply  autoApply;
    // parameter locker:
    private final DaisyParameterLocker paramLocker = new DaisyParameterLocker();

    // parameter page models:
    private final Spc7000ProcParams   procParams;
    private final Spc7000ProcStatus   procStatus;
    private final Spc7000ProcVolatile procVolatile;

    // position models:
    private final TsxMetricControl rigPositions;
    private final TsxMotorControl  rawPositions;
    private final TsxMotorControl  twkPositions;

    // priority manager:
    private final PriorityManager motorPriorities;

    // motor models (created from position model):
    private final Map<MotorEnum, MotorModel> motorModels = new EnumMap<MotorEnum, MotorModel>(MotorEnum.class);
    private final Map<MotorEnum, MetricModel> metaModels = new EnumMap<MotorEnum, MetricModel>(MotorEnum.class);
    // parameter field models (created from parameter page models):
    private final Map<String, DaisyFieldMapModel> statusModels   = new HashMap<String, DaisyFieldMapModel>();
    private final Map<String, DaisyFieldMapModel> paramsModels   = new HashMap<String, DaisyFieldMapModel>();
    private final Map<String, DaisyFieldMapModel> volatileModels = new HashMap<String, DaisyFieldMapModel>();


    /**
     * Create the chain access
     *
     * @param via which Betty
     * @param chain which chain
     *
     * @exception java.io.IOException : if anything goes wrong during the construction.
     *            For example, if Betty does not support this chain/protocol.
     */
    public ChainConnection(BettyDeviceDescriptor via, int chain) throws IOException
    {
        // get target port from Betty DeviceDescriptor:
        int port = via.getControlChainPort(chain);
        // A port of 0 means the Betty device has no control chain for this index. The check runs
        // before any connection object is created, so a failed construction leaves nothing open.
        if (port == 0)
        {
            throw new IOException("Via device of type " + via.getClass().getName() + " does not support PacketManager");
        }

        String ip = via.getIPString();

        // administrative data:
        this.via = via;
        // Every watcher, the goto stream, the auto-apply worker, the uploaders, downloaders and
        // load workers below receive this same PacketManager.
        this.chainComm = new PacketManager(new J3DIOTcp(ip, port));

        // listener to this:
        this.chainComm.addConnectionStatePropertyChangeListener(this.chainConnListener);

        // we need a lot of access (param areas and position):
        // models:
        this.procParams = new Spc7000ProcParams();
        this.procStatus = new Spc7000ProcStatus();
        this.procVolatile = new Spc7000ProcVolatile();
        this.rigPositions = new TsxMetricControl();
        // Each position table starts with all motors deactivated. The raw table is also loaded
        // with TS5 rig data, and the tweak table is reset.
        this.rigPositions.deactivateAll();
        this.rawPositions = new TsxMotorControl(false);
        this.rawPositions.deactivateAll();
        this.rawPositions.applyRigData(new TsxRigDataCollection().getRigData(RigVersionEnum.TS5.getName()));
        this.twkPositions = new TsxMotorControl(true);
        this.twkPositions.deactivateAll();
        this.twkPositions.resetAll();

        // Coordinates the raw and rig tables. It has to be stopped through quit().
        this.motorPriorities = new PriorityManager(rawPositions, rigPositions);
        // access:
        this.paramWatcher = new Spc7000ParamWatcher();
        this.paramWatcher.setPacketManager(this.chainComm);
        // Pages 1, 2 and 5 of the same SPC address feed the param, status and volatile page models
        // respectively, and those models back the field-map caches below.
        this.paramWatcher.addParameterPage(DaisyAddress.motorControlSPCAddress(chain), 1, this.procParams);
        this.paramWatcher.addParameterPage(DaisyAddress.motorControlSPCAddress(chain), 2, this.procStatus);
        this.paramWatcher.addParameterPage(DaisyAddress.motorControlSPCAddress(chain), 5, this.procVolatile);
        this.paramWatcher.setParamLocker(paramLocker);
        this.statusWatcher = new Spc7000StatusWatcher();
        this.statusWatcher.setPacketManager(this.chainComm);
        this.statusWatcher.setStatusPage(this.procStatus);
        this.metaWatcher = new Spc7000MetaWatcher();
        this.metaWatcher.setPacketManager(this.chainComm);
        this.metaWatcher.setStatusPage(this.procStatus);
        this.metaWatcher2 = new MetadataWatcher(this.rigPositions);
        this.metaWatcher2.setPacketManager(this.chainComm);
        this.motorControl = new TsxGoto2InputStream(2000);
        this.motorControl.setPacketManager(this.chainComm);

        // communicate responses / updates from motor tables:
        this.rigPositions.addObserver(this.motorControl);
        this.rawPositions.addObserver(this.motorControl);
        this.twkPositions.addObserver(this.motorControl);

        this.autoApply = new DaisyModelAutoApply();
        this.autoApply.setPacketManager(this.chainComm);
        autoApply.setParamLocker(paramLocker);
        // start worker-thread to auto-apply parameter changes:
        this.autoApply.start();
    }

    /**
     * Stops the priority manager, then the auto-apply worker, then the motor stream. It does not
     * disconnect the PacketManager.
     */
    public void quit()
    {
        this.motorPriorities.quit();
        this.autoApply.stop();
        this.motorControl.stop();
    }

    // and let access:
    public PacketManager getChainComm()
    {
        return this.chainComm;
    }

    public BettyDeviceDescriptor getVia()
    {
        return this.via;
    }

    /**
     * Model creation
     */
    // motors:
    private MotorModel createInputMotor(int mid, TsxMetricControl model)
    {
        // Linear search by motor id. It returns the matching value itself, which serves as the
        // MotorModel, or null when no motor has that id.
        Collection<TsxMetricControlValue> vals = model.getAllMotors();
        for (TsxMetricControlValue v : vals)
        {
            if (v.getMotorId() == mid)
            {
                return v;
            }
        }
        return null;
    }

    private MotorModel createDirectMotor(int mid, TsxMotorControl model)
    {
        // Same search as createInputMotor, but over a raw or tweak table of TsxMotorValue entries.
        Collection<TsxMotorValue> vals = model.getAllMotors();
        for (TsxMotorValue v : vals)
        {
            if (v.getMotorId() == mid)
            {
                return v;
            }
        }
        return null;
    }

    private MetricModel createMetaModel(MotorEnum m, TsxMetricControl model)
    {
        // Maps the motor enum to its metric enum and asks the rig table for the matching metric.
        return model.getMetric(TsxData.MetricEnum.fromMotor(m));
    }

    // meta-models (not auto-applied):
    public MetricModel getMetaModel(MotorEnum m)
    {
        // Lazy cache. A null result is not stored, so a later call for the same motor tries the
        // lookup again.
        MetricModel model = this.metaModels.get(m);
        if (model == null)
        {
            model = createMetaModel(m, this.rigPositions);
            if (model != null)
            {
                this.metaModels.put(m, model);
            }
        }
        return model;
    }

    // motors:
    public Collection<MotorModel> getMotors()
    {
        return this.motorModels.values();
    }

    public MotorModel getMotor(MotorEnum m)
    {
        MotorModel model = this.motorModels.get(m);
        if (model == null)
        {
            // The motor's mode picks the table: GOTO_INPUT uses rig positions, GOTO_DIRECT uses
            // raw positions, and GOTO_TWEAK uses tweak positions. Any other mode leaves model
            // null, so nothing is cached.
            switch (m.mode)
            {
                case GOTO_INPUT:
                    model = createInputMotor(m.id, this.rigPositions);
                    break;
                case GOTO_DIRECT:
                    model = createDirectMotor(m.id, this.rawPositions);
                    break;
                case GOTO_TWEAK:
                    model = createDirectMotor(m.id, this.twkPositions);
                    break;
            }
            if (model != null)
            {
                this.motorModels.put(m, model);
            }
        }
        return model;
    }

    /**
     * turn our FieldMap into a FieldMapModel
     */
    private Model getModel(DaisyFieldMap d, Map<String, DaisyFieldMapModel> fields, String name, boolean autoapply)
    {
        // One cache per page, keyed by field name. Registration with the auto-apply worker happens
        // only when a model is first created, so each model is added to the worker once.
        DaisyFieldMapModel model = fields.get(name);
        if (model == null)
        {
            model = DaisyFieldMapModel.create(d, name, autoapply);
            if (model != null)
            {
                fields.put(name, model);
                // automatically write changes back:
                if (autoapply)
                {
                    this.autoApply.add(model);
                }
            }
        }
        return model;
    }

    public Model getStatusModel(String n)
    {
        // Status fields are created with autoapply false, so they are never pushed back to the
        // chain.
        return this.getModel(this.procStatus, this.statusModels, n, false);
    }

    public Model getParamModel(String n)
    {
        return this.getModel(this.procParams, this.paramsModels, n, true);
    }

    public Model getVolatileModel(String n)
    {
        return this.getModel(this.procVolatile, this.volatileModels, n, true);
    }


    /**
     * the Connectable interface
     */
    private final ConnectionSupport connection = new ConnectionSupport(this);
    /**
     * Mirrors every state change of the PacketManager into this object's ConnectionSupport, so
     * connection listeners also see drops that happen outside connect and disconnect.
     */
    private final PropertyChangeListener chainConnListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // simply pass through:
            connection.setState(chainComm.getState());
            switch (chainComm.getState())
            {
            }
        }
    };

    public void connect()
    {
        try
        {
            // CONNECTED is set only after both the daisy-mode connect and the motor-control start
            // have returned. If either throws an IOException, the catch sets DISCONNECTED instead.
            connection.setState(ConnectionState.CONNECTING);
            this.chainComm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
            this.startMotorControl();
            connection.setState(ConnectionState.CONNECTED);
        }
        catch (IOException ex)
        {
            Logger.getLogger(ChainConnection.class.getName()).log(Level.SEVERE, null, ex);
            connection.setState(ConnectionState.DISCONNECTED);
        }
    }

    public void disconnect()
    {
        // The state becomes DISCONNECTED even when the hard disconnect throws, because the
        // exception is only logged.
        try
        {
            // disconnect hard:
            this.chainComm.disconnect(true);
        }
        catch (IOException ex)
        {
            Logger.getLogger(ChainConnection.class.getName()).log(Level.SEVERE, null, ex);
        }
        connection.setState(ConnectionState.DISCONNECTED);
    }

    @Override
    public ConnectionState getConnectionState()
    {
        return this.connection.getState();
    }

    public boolean isConnected()
    {
        return this.connection.isConnected();
    }

    @Override
    public String getConnectionStateString()
    {
        return connection.getState().getConnectionStateString(this.via.getIPString());
    }

    @Override
    public void addConnectionListener(ConnectionListener listener)
    {
        this.connection.addConnectionListener(listener);
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener)
    {
        this.connection.removeConnectionListener(listener);
    }


    // some triggers and functions:
    private void startMotorControl()
    {
        // rig and raw motors are kept alive; all motors get an initial update
        Queue<Object> keepalives = new ConcurrentLinkedQueue<Object>();
        keepalives.addAll(this.rigPositions.getAllMotors());
        keepalives.addAll(this.rawPositions.getAllMotors());
        this.motorControl.setKeepAliveItems(keepalives);

        Queue<Object> updates = new ConcurrentLinkedQueue<Object>();
        updates.addAll(this.rigPositions.getAllMotors());
        updates.addAll(this.rawPositions.getAllMotors());
        updates.addAll(this.twkPositions.getAllMotors());
        this.motorControl.updateMotors(updates);

        // The stream is started only after its keep-alive items and initial updates have been
        // handed over.
        this.motorControl.start();
    }

    public SpcLoadSwingWorker createWorker(TextLogger log)
    {
        // Each call builds a new worker set to the SPC 7000 model and using the shared
        // PacketManager.
        SpcLoadSwingWorker worker = new SpcLoadSwingWorker(log, null);
        worker.setSpcModel(TsxData.SpcModelEnum.SPC_7000);
        worker.setPacketManager(this.chainComm);
        return worker;
    }

    public void setEnableRemoteControl(int priomask)
    {
        // The priority mask is forwarded unchanged to the metadata watcher that belongs to the rig
        // position table.
        this.metaWatcher2.setEnableRemoteControl(priomask);
    }

    public void storeToChain()
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void storeToRig()
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void storeToSpc()
    {
        // A new uploader is built for each call, working on the procParams page. IO and upload
        // failures are only logged, so the caller gets no signal that the store failed.
        ParameterUploader p = new ParameterUploader(this.chainComm, this.procParams);
        try
        {
            p.storeToFlash();
        }
        catch (IOException ex)
        {
            Logger.getLogger(ChainConnection.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (UploadException ex)
        {
            Logger.getLogger(ChainConnection.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void downloadAll() throws IOException
    {
        // The pages are downloaded in order: params, then status, then volatile. An IOException
        // from any page propagates at once, and the remaining pages are not downloaded.
        ParameterDownloader dl = new ParameterDownloader(this.chainComm, this.procParams);
        dl.download();
        dl = new ParameterDownloader(this.chainComm, this.procStatus);
        dl.download();
        dl = new ParameterDownloader(this.chainComm, this.procVolatile);
        dl.download();
    }
}
