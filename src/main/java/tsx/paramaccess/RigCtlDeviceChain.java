/*
 * Keeps the host-side model of a daisy chain of devices. That model is the scanned device list
 * plus cached parameter and status pages for the main SPC proc, every further proc and input unit,
 * the MRCU demux, the Technica 3D motors and four MDRs. Those pages move to and from the hardware
 * through the packet manager held in TsxInfoCollection. A full scan rebuilds the address-keyed
 * page maps, re-registers them for auto-apply and recomputes the capability flags that gate later
 * transfers. Most transfers are queued as SpcLoadSwingWorker steps whose download gates are read
 * when the step runs, after earlier scan steps. A timer refreshes units with listeners, and
 * observers on input pages drive conflict warnings on registered panels.
 */
package tsx.paramaccess;

import com.j3d.comm.daisy.chain.DaisyChainScan;
import com.j3d.comm.daisy.chain.DaisyChainScanImproved;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceUtils;
import com.j3d.comm.daisy.chain.DaisyUnitCommonPageDescriptor;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2CommunicationControlPacket;
import com.j3d.comm.daisy.level2.L2ParamSetPacket;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.comm.paramaccess.AsyncParameterDownloader;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.ParameterAutoApply;
import com.j3d.comm.paramaccess.ParameterUploader;
import com.j3d.comm.paramaccess.mrcu.MrcuConstants;
import com.j3d.comm.paramaccess.mrcu.MrcuMdrStatus;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorStatus;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxStatus;
import com.j3d.comm.paramaccess.mrcu.MrcuTechnica3dMotorParams;
import com.j3d.comm.paramaccess.spc7k.InputSource;
import com.j3d.comm.paramaccess.spc7k.LensNameDownloader;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpStatus;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;
import com.j3d.comm.paramaccess.spc7k.Spc7000ParamWatcher;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcStatus;
import com.j3d.comm.paramaccess.spc7k.Spc7000StatusWatcher;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.utils.logger.AbstractTextLogger;
import com.j3d.generics.utils.verifier.MultiVerifierAnd;
import com.j3d.generics.utils.verifier.RangeVerifier;
import com.j3d.generics.utils.verifier.ValueVerifier;
import com.j3d.rig.ParamPageRigInfo;
import com.j3d.rig.RigDefaults;
import com.j3d.rig.RigInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.swing.JButton;

import zennotra.tb2basics.GlobalSettings;

import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.gui.components.WarningPanel;

/**
 * This class provides a collection of Daisy devices and the latest known state
 * of parameters of these devices such as 7K SPC, PROCs, INPs, MDRs etc...
 */
public class RigCtlDeviceChain
{

    /**
     * Period of the refresh timer in milliseconds, also used as its first delay, so the first
     * refresh runs 5 s after construction.
     */
    private static final int DEFAULT_REFRESHRATE = 5000;
    /**
     * Replaced wholesale by a full scan and merged into by a scan of one address; the capability
     * flags below are derived from it in updateChainInfo.
     */
    private DaisyDeviceChain daisyDevices;
    /**
     * Set by updateChainInfo when the device at global address 2 has kind 2; gates proc, lens and
     * lens name transfers.
     */
    private boolean hasMotorCtlSpc = false;
    /**
     * Set when the device at global address 1 has kind 1; gates demux downloads and demux,
     * Technica and MDR uploads.
     */
    private boolean hasNonlegacyRig = false;
    private boolean hasTechnicaRig = false;
    /**
     * True when the MRCU model enum reports MDR params for the model at global address 1; gates
     * MDR downloads.
     */
    private boolean hasMdrParams = false;
    /**
     * True only when the motor control SPC is present and its model number is 3.
     */
    private boolean hasMicroSpc = false;
    private MrcuMuxDemuxParams demuxParams;
    private MrcuMuxDemuxStatus demuxStatus;
    private MrcuTechnica3dMotorParams technica3dMotorParams;
    /**
     * Each of the three MDR lists holds four pages built with constructor arguments 2 to 5 for
     * list indices 0 to 3; every MDR method in this class takes the list index, not that argument.
     */
    private java.util.List<MrcuMdrStatus> mdrStatus;
    private java.util.List<MrcuMotorParams> mdrMotorParams;
    private java.util.List<MrcuMotorStatus> mdrMotorStatus;
    /**
     * Built from demuxParams and mdrMotorParams, so it reads those same page objects as they are
     * refreshed.
     */
    private RigInfo rigInfo;
    private Spc7000LensInfo lensInfo;
    /**
     * Sixteen placeholder names until updateLensNames hands this same list to LensNameDownloader.
     */
    private java.util.List<String> lensNames;
    // global addressed spc7k proc status pages:
    private Map<Integer, Spc7000ProcStatus> procStatus;
    // global addressed spc7k proc param pages:
    private Map<Integer, Spc7000ProcParams> procParams;
    // global addressed spc7k inp param pages:
    private Map<Integer, Spc7000InpParams> inpParams;
    // global addressed spc7k inp status pages:
    private Map<Integer, Spc7000InpStatus> inpStatus;
    // registered panels for display of handcontrol warnings:
    private List<IndexedWarningPanel> inpWarnings;
    private Spc7000ParamWatcher paramWatcher;
    private Spc7000StatusWatcher statusWatcher;
    /**
     * Registered pages are demux params, Technica 3D params when that flag is set, and every proc
     * and input params page; updateAutoApply rebuilds the registration after each full scan.
     */
    private ParameterAutoApply autoApply;
    private TsxInfoCollection tsxInfo;
    /**
     * Started in the constructor and stopped by quit; a Timer built with only a name runs on a
     * non-daemon thread, so it keeps running until quit is called.
     */
    private Timer refresh;
    /**
     * Defaults to false, so the refresh timer does nothing until setUpdateEnabled(true) is called.
     */
    private boolean updateEnabled;
    /**
     * Warning id passed to showWarning and hideWarning so the input conflict warning is shown and
     * hidden independently of other warnings on the same panel.
     */
    private static final int WARN_INP_CONFLICT = 336798001;

    /**
     * Builds default pages so getters return usable objects before any scan; input maps start
     * empty because input pages come only from a scan. Order matters: initParamWatcher reads the
     * proc status page at key 2, so the status map must be filled first, and updateAutoApply needs
     * the helper created by initAutoApply. Field initializers such as conflictObserver, changes
     * and the travel verifiers have already run before this body.
     */
    public RigCtlDeviceChain(TsxInfoCollection tsxInfo)
    {
        this.tsxInfo = tsxInfo;

        daisyDevices = new DaisyDeviceChain();
        procParams = new ConcurrentSkipListMap<Integer, Spc7000ProcParams>();
        // The key comes from the page's own address, yet getProcParams() later looks up key 2, so
        // the default page must report global part 2 for the main SPC lookups to work.
        Spc7000ProcParams proc = new Spc7000ProcParams(); // global addr 2 = local addr 1 (where you find 7K SPC)
        procParams.put
        (
            proc.getAddress().getGlobalPart(),
            proc
        );
        procStatus = new ConcurrentSkipListMap<Integer, Spc7000ProcStatus>();
        Spc7000ProcStatus procStat = new Spc7000ProcStatus();
        procStatus.put
        (
            procStat.getAddress().getGlobalPart(),
            procStat
        );
        inpParams = new ConcurrentSkipListMap<Integer, Spc7000InpParams>();
        inpStatus = new ConcurrentSkipListMap<Integer, Spc7000InpStatus>();
        // Wrapped so that individual add and remove calls on the panel list are synchronized.
        inpWarnings = Collections.synchronizedList(new LinkedList<IndexedWarningPanel>());
        // Starts on the page of lens 0 and is retargeted in place by updateLensInfo(int).
        lensInfo = new Spc7000LensInfo(Spc7000LensInfo.getLensPage(0));
        demuxParams = new MrcuMuxDemuxParams();
        demuxStatus = new MrcuMuxDemuxStatus();
        technica3dMotorParams = new MrcuTechnica3dMotorParams();

        mdrMotorParams = new ArrayList<MrcuMotorParams>();
        // List index 0 to 3 maps to constructor argument 2 to 5; the status lists below follow the
        // same pairing.
        mdrMotorParams.add(0, new MrcuMotorParams(2));
        mdrMotorParams.add(1, new MrcuMotorParams(3));
        mdrMotorParams.add(2, new MrcuMotorParams(4));
        mdrMotorParams.add(3, new MrcuMotorParams(5));

        mdrMotorStatus = new ArrayList<MrcuMotorStatus>();
        mdrMotorStatus.add(0, new MrcuMotorStatus(2));
        mdrMotorStatus.add(1, new MrcuMotorStatus(3));
        mdrMotorStatus.add(2, new MrcuMotorStatus(4));
        mdrMotorStatus.add(3, new MrcuMotorStatus(5));

        mdrStatus = new ArrayList<MrcuMdrStatus>();
        mdrStatus.add(0, new MrcuMdrStatus(2));
        mdrStatus.add(1, new MrcuMdrStatus(3));
        mdrStatus.add(2, new MrcuMdrStatus(4));
        mdrStatus.add(3, new MrcuMdrStatus(5));

        // Holds the demux and MDR motor pages themselves, so rig information follows later
        // downloads into them.
        rigInfo = new ParamPageRigInfo(demuxParams, mdrMotorParams);

        initParamWatcher();
        initLensNames();
        initAutoApply();
        updateAutoApply();

        // The task first runs DEFAULT_REFRESHRATE ms from now and then every DEFAULT_REFRESHRATE
        // ms.
        refresh = new Timer("7kDeviceRefresh");
        refresh.schedule(new RefreshTimerTask(), DEFAULT_REFRESHRATE, DEFAULT_REFRESHRATE);
    }

    /**
     * Stops the refresh timer: cancel prevents further runs without interrupting one already in
     * progress, purge drops the cancelled task, and nulling the field makes a second quit do
     * nothing.
     */
    public void quit()
    {
        if (refresh != null)
        {
            refresh.cancel();
            refresh.purge();
            refresh = null;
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
     * Creates the status watcher bound to the proc status page at key 2 and to the packet manager;
     * the page object stays the same across rescans because key 2 is reinserted.
     */
    private void initParamWatcher()
    {
        statusWatcher = new Spc7000StatusWatcher();
        statusWatcher.setStatusPage(getProcStatus());
        statusWatcher.setPacketManager(tsxInfo.getPacketManager());
    }

    /**
     * Sixteen entries, indices 0 to 15, named "Lens 0" to "Lens 15".
     */
    private void initLensNames()
    {
        lensNames = new ArrayList<String>(16);
        for (int i = 0; i < 16; i++)
        {
            lensNames.add("Lens " + i);
        }
    }

    /**
     * Leaves autoApply unset when there is no TsxInfoCollection to supply a packet manager.
     */
    private void initAutoApply()
    {
        if (getTsxInfo() == null)
        {
            return;
        }

        autoApply = new ParameterAutoApply(getTsxInfo().getPacketManager());
    }

    /**
     * Clears and re-registers pages so pages of units no longer in the chain stop being applied
     * and new ones start. In a scan this runs before updateChainInfo, so hasTechnicaRig still
     * holds the previous scan's result, and it is false on the first call from the constructor.
     */
    private void updateAutoApply()
    {
        autoApply.getEntries().clear();
        autoApply.addAll(demuxParams);

        if (isHasTechnicaRig())
        {
            autoApply.addAll(technica3dMotorParams);
        }

        // Iterates the maps current at call time; full scans swap in the rebuilt maps before
        // calling this.
        for (Spc7000ProcParams params : procParams.values())
        {
            autoApply.addAll(params);
        }

        for (Spc7000InpParams params : inpParams.values())
        {
            autoApply.addAll(params);
        }
    }

    /**
     * Lookups keyed by global address; each returns null for an address the last full scan did not
     * register.
     */
    public Spc7000InpParams getInpParams(int globalAddr)
    {
        return inpParams.get(globalAddr);
    }

    public Spc7000ProcParams getProcParams(int globalAddr)
    {
        return procParams.get(globalAddr);
    }

    public Spc7000ProcStatus getProcStatus(int globalAddr)
    {
        return procStatus.get(globalAddr);
    }

    public Spc7000InpStatus getInpStatus(int globalAddr)
    {
        return inpStatus.get(globalAddr);
    }

    /**
     * Returns a copy so callers can iterate or change the returned map without touching procParams
     * and without seeing a later rescan swap; the page objects themselves are shared.
     */
    public Map<Integer, Spc7000ProcParams> getProcParamsMap()
    {
        // return new concurrent skiplist map to prevent concurrent modification:
        Map<Integer, Spc7000ProcParams> tmp = new ConcurrentSkipListMap<Integer, Spc7000ProcParams>();
        tmp.putAll(procParams);
        return tmp;
    }

    public Spc7000LensInfo getLensInfo()
    {
        return lensInfo;
    }

    /**
     * Returns the live list that updateLensNames fills, not a copy.
     */
    public java.util.List<String> getLensNames()
    {
        return lensNames;
    }

    public Spc7000ParamWatcher getParamWatcher()
    {
        return paramWatcher;
    }

    /**
     * Main SPC proc page at global address 2; updateProcParamPages reinserts the page currently
     * under key 2, so this returns the same object across rescans.
     */
    public Spc7000ProcParams getProcParams()
    {
        return procParams.get(2);
    }

    /**
     * Main SPC proc status page at key 2, kept across rescans in the same way as the params page.
     */
    public Spc7000ProcStatus getProcStatus()
    {
        return procStatus.get(2);
    }

    public MrcuMuxDemuxParams getDemuxParams()
    {
        return demuxParams;
    }

    public MrcuTechnica3dMotorParams getMrcuTechnica3dMotorParams()
    {
        return technica3dMotorParams;
    }

    public MrcuMuxDemuxStatus getDemuxStatus()
    {
        return demuxStatus;
    }

    /**
     * Snapshot array of the four page objects; replacing array slots does not change the list, but
     * the pages are shared.
     */
    public MrcuMdrStatus[] getMdrStatusArray()
    {
        MrcuMdrStatus[] result = new MrcuMdrStatus[mdrStatus.size()];
        for (int i = 0; i < mdrStatus.size(); i++)
        {
            result[i] = mdrStatus.get(i);
        }

        return result;
    }

    /**
     * Live list; changes made through it affect every getter below.
     */
    public List<MrcuMdrStatus> getMdrStatusList()
    {
        return mdrStatus;
    }

    /**
     * Same snapshot pattern as getMdrStatusArray for the motor params pages.
     */
    public MrcuMotorParams[] getMdrMotorParamsArray()
    {
        MrcuMotorParams[] result = new MrcuMotorParams[mdrMotorParams.size()];
        for (int i = 0; i < mdrMotorParams.size(); i++)
        {
            result[i] = mdrMotorParams.get(i);
        }

        return result;
    }

    public List<MrcuMotorParams> getMdrMotorParamsList()
    {
        return mdrMotorParams;
    }

    /**
     * Same snapshot pattern for the motor status pages.
     */
    public MrcuMotorStatus[] getMdrMotorStatusArray()
    {
        MrcuMotorStatus[] result = new MrcuMotorStatus[mdrMotorStatus.size()];
        for (int i = 0; i < mdrMotorStatus.size(); i++)
        {
            result[i] = mdrMotorStatus.get(i);
        }

        return result;
    }

    public List<MrcuMotorStatus> getMdrMotorStatusList()
    {
        return mdrMotorStatus;
    }

    /**
     * mdr is the list index 0 to 3; any other value makes List.get throw
     * IndexOutOfBoundsException.
     */
    public MrcuMdrStatus getMdrStatus(int mdr)
    {
        return mdrStatus.get(mdr);
    }

    public MrcuMotorParams getMdrMotorParams(int mdr)
    {
        return mdrMotorParams.get(mdr);
    }

    public MrcuMotorStatus getMdrMotorStatus(int mdr)
    {
        return mdrMotorStatus.get(mdr);
    }

    public DaisyDeviceChain getDevices()
    {
        return daisyDevices;
    }

    public TsxInfoCollection getTsxInfo()
    {
        return tsxInfo;
    }

    public ParameterAutoApply getAutoApply()
    {
        return autoApply;
    }

    /**
     * Replacing the helper affects later start, stop and updateAutoApply calls; the replaced
     * instance is not stopped here.
     */
    public void setAutoApply(ParameterAutoApply autoApply)
    {
        this.autoApply = autoApply;
    }

    public boolean isUpdateEnabled()
    {
        return updateEnabled;
    }

    /**
     * Gates the refresh timer only; downloads and uploads queued on a load worker ignore it.
     */
    public void setUpdateEnabled(boolean updateEnabled)
    {
        this.updateEnabled = updateEnabled;
    }

    public RigInfo getRigInfo()
    {
        return rigInfo;
    }

    /**
     * Downloads the names from the motor control SPC address into the lensNames list, then fires
     * PROPERTY_LENS_NAMES with a null old value, so PropertyChangeSupport always delivers the
     * event.
     */
    public void updateLensNames() throws IOException, IllegalStateException, VerifyError
    {
        LensNameDownloader download = new LensNameDownloader(tsxInfo.getPacketManager(),
                                                             lensNames,
                                                             DaisyAddress.motorControlSPCAddress());
        download.download();
        firePropertyChange(PROPERTY_LENS_NAMES, null, getLensNames());
    }

    /**
     * Reads the lens index currently held in the main proc params page, truncated by the cast, and
     * downloads that lens's info page. It is correct only after proc params have been downloaded,
     * which is why the load sequences queue lens info after the proc download.
     */
    public void updateLensInfo() throws IOException, IllegalStateException, VerifyError
    {
        updateLensInfo((int) getProcParams().getValue(Spc7000Config.LENSINDEX));
    }

    /**
     * Points the shared lens info page at the given lens's page before downloading, so holders of
     * getLensInfo() see the new lens's values on the same object.
     */
    public void updateLensInfo(int lens) throws IOException, IllegalStateException, VerifyError
    {
        int page = Spc7000LensInfo.getLensPage(lens);
        getLensInfo().setPage(page);
        getLensInfo().downloadVia(tsxInfo.getPacketManager());
    }

    /**
     * A null address falls through to a full scan. Otherwise only that address's global part is
     * scanned, with the improved or legacy scanner depending on GlobalSettings. Found devices are
     * merged into the current chain and flags are recomputed. Page maps and auto-apply
     * registration are not rebuilt, so pages for a newly found unit appear only after a full scan.
     */
    public void updateDeviceChain(DaisyAddress specificAddress) throws IOException
    {
        if (specificAddress == null)
        {
            updateDeviceChain();
            return;
        }
        // This empty chain is always replaced by one of the scan results below.
        DaisyDeviceChain tempDevices = new DaisyDeviceChain();
        if (GlobalSettings.isNewScanEnabled())
        {
            DaisyChainScanImproved scan = new DaisyChainScanImproved(tsxInfo.getLogger(), tsxInfo.getPacketManager());
            tempDevices = scan.scan(specificAddress.getGlobalPart());
        }
        else
        {
            DaisyChainScan scan = new DaisyChainScan(tsxInfo.getLogger(), tsxInfo.getPacketManager());
            tempDevices = scan.scan(specificAddress.getGlobalPart());
        }
        daisyDevices.addAll(tempDevices);
        updateChainInfo();
    }

    /**
     * Passes 0xf to the scanner chosen by GlobalSettings. The three page rebuilds then derive the
     * maps from the new chain, updateAutoApply registers those rebuilt maps, and updateChainInfo
     * last recomputes the flags and fires PROPERTY_DEVICES. If the scan throws IOException,
     * daisyDevices is never assigned and the previous chain and pages stay in place.
     */
    public void updateDeviceChain() throws IOException
    {
        if (GlobalSettings.isNewScanEnabled())
        {
            DaisyChainScanImproved scan = new DaisyChainScanImproved(tsxInfo.getLogger(), tsxInfo.getPacketManager());
            daisyDevices = scan.scan(0xf);
        }
        else
        {
            DaisyChainScan scan = new DaisyChainScan(tsxInfo.getLogger(), tsxInfo.getPacketManager());
            daisyDevices = scan.scan(0xf);
        }
        updateInpParamPages();
        updateProcParamPages();
        updateProcStatusPages();
        updateAutoApply();

        updateChainInfo();
    }

    /**
     * Same rebuild sequence as updateDeviceChain(), but it always uses the legacy scanner's
     * scanComplete, whatever GlobalSettings says.
     */
    public void updateCompleteDeviceChain() throws IOException
    {

        DaisyChainScan scan = new DaisyChainScan(tsxInfo.getLogger(), tsxInfo.getPacketManager());
        daisyDevices = scan.scanComplete(0xf);
        updateInpParamPages();
        updateProcParamPages();
        updateProcStatusPages();
        updateAutoApply();

        updateChainInfo();
    }

    public boolean isHasMotorCtlSpc()
    {
        return hasMotorCtlSpc;
    }

    public boolean isHasNonlegacyRig()
    {
        return hasNonlegacyRig;
    }

    /**
     * Unlike the flag getters, this and isHasAbsoluteEncoders read the current content of the main
     * proc params page, so they change as soon as that page is downloaded or edited.
     */
    public boolean isHas3alityRig()
    {
        return getProcParams().is3alityRig();
    }

    public boolean isHasTechnicaRig()
    {
        return hasTechnicaRig;
    }

    public boolean isHasAbsoluteEncoders()
    {
        return getProcParams().hasRigAbsoluteEncoders();
    }

    public boolean isHasMicroSpc()
    {
        return hasMicroSpc;
    }

    /**
     * Reads PROTOCOL_INFO of the input status page at globalAddr and returns true when either bit
     * of mask 0x42 is set. A value of 0x02 or 0x40 gives true and 0x01 gives false; an unknown
     * address gives false.
     */
    public boolean isLma(int globalAddr)
    {
        boolean result = false;
        Spc7000InpStatus inpStat = inpStatus.get(globalAddr);
        if (inpStat != null)
        {
            int protocols = (int) inpStat.getValue(Spc7000InpStatus.Fields.PROTOCOL_INFO);
            result = ((protocols & 0x42) != 0);
        }

        return result;
    }

    /**
     * Derives all capability flags from the current chain. The motor control SPC needs the device
     * at global address 2 to have kind 2, and the non-legacy rig needs the device at global
     * address 1 to have kind 1. Technica and MDR support further depend on the MRCU model, and an
     * unknown model number gives hasMdrParams false. The PROPERTY_DEVICES event carries a null old
     * value, so listeners are notified on every call even if nothing changed.
     */
    private void updateChainInfo()
    {
        DaisyDeviceDescriptor mctrl = daisyDevices.findDevice(2);
        DaisyDeviceDescriptor mrcu = daisyDevices.findDevice(1);
        hasMotorCtlSpc = (null != mctrl) && (mctrl.getDeviceKind() == 2);
        hasNonlegacyRig = (null != mrcu) && (mrcu.getDeviceKind() == 1);
        hasTechnicaRig = (null != mrcu) && (mrcu.getDeviceKind() == 1) && (RigDefaults.isTechnicaRig(mrcu.getDeviceModel()));

        if (hasMotorCtlSpc)
        {
            // Model 3 marks a micro SPC; the same model number is excluded from input pages in
            // updateInpParamPages.
            hasMicroSpc = (mctrl.getDeviceModel() == 3 ? true : false);
        }
        else
        {
            hasMicroSpc = false;
        }

        if (hasNonlegacyRig)
        {
            DaisyDeviceUtils.MrcuModelEnum model = DaisyDeviceUtils.MrcuModelEnum.getByModelNumber(mrcu.getDeviceModel());
            hasMdrParams = model != null && model.hasMdrParams;
        }
        else
        {
            hasMdrParams = false;
        }
        firePropertyChange(PROPERTY_DEVICES, null, getDevices());
    }

    /**
     * Downloads demux params, then demux status and then, on a Technica rig, the Technica 3D motor
     * params; it does nothing on a legacy chain. An exception from one download skips the
     * remaining ones.
     */
    public void updateDemuxParams() throws IllegalStateException, VerifyError, IOException
    {
        if (hasNonlegacyRig == false)
        {
            return;
        }
        AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(), getDemuxParams());
        download.download();
        download = new AsyncParameterDownloader(tsxInfo.getPacketManager(), getDemuxStatus());
        download.download();
        if (hasTechnicaRig)
        {
            download = new AsyncParameterDownloader(tsxInfo.getPacketManager(), getMrcuTechnica3dMotorParams());
            download.download();
        }
    }

    /**
     * mdr is the list index 0 to 3. Returns quietly when the MRCU model has no MDR params or
     * DaisyAddress.mdrAddress reports that index's address as invalid; otherwise downloads MDR
     * status, motor params and motor status in that order.
     */
    public void updateMdrParams(int mdr) throws IllegalStateException, VerifyError, IOException
    {
        if (hasMdrParams == false)
        {
            return;
        }
        DaisyAddress mdrAddress = DaisyAddress.mdrAddress(mdr);
        if (mdrAddress.isValid() == false)
        {
            return;
        }
        AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(), getMdrStatus(mdr));
        download.download();
        download = new AsyncParameterDownloader(tsxInfo.getPacketManager(), getMdrMotorParams(mdr));
        download.download();
        download = new AsyncParameterDownloader(tsxInfo.getPacketManager(), getMdrMotorStatus(mdr));
        download.download();
    }

    /**
     * Same gating as updateMdrParams, but only the motor params page is fetched.
     */
    public void updateMdrMotorParams(int mdr) throws IllegalStateException, VerifyError, IOException
    {
        if (hasMdrParams == false)
        {
            return;
        }
        DaisyAddress mdrAddress = DaisyAddress.mdrAddress(mdr);
        if (mdrAddress.isValid() == false)
        {
            return;
        }
        AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(),
                                                                         getMdrMotorParams(mdr));
        download.download();
    }

    /**
     * Only the main proc at global address 2 is fetched; other procs are handled by
     * createProcParamsMapDownload.
     */
    public void updateProcParams() throws IllegalStateException, VerifyError, IOException
    {
        if (!hasMotorCtlSpc)
        {
            return;
        }

        AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(),
                                                                         getProcParams());
        download.download();
    }

    /**
     * Downloads any page that is a DaisyFieldMap; other AbstractFieldMap types are ignored without
     * error.
     */
    public void updatePage(AbstractFieldMap page) throws IllegalStateException, VerifyError, IOException
    {
        if (page instanceof DaisyFieldMap)
        {
            AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(),
                                                                             (DaisyFieldMap) page);
            download.download();
        }
    }

    public void updateProcStatus() throws IllegalStateException, VerifyError, IOException
    {
        if (!hasMotorCtlSpc)
        {
            return;
        }

        AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(),
                                                                         getProcStatus());
        download.download();
    }

    /**
     * Rebuilds the proc params map from the chain. Key 2 keeps the main page, and each unit of
     * kind 2 at local address 1 gets an entry at its global address. An existing page is reused so
     * its values and listeners survive the rescan; otherwise a fresh page is created. Units gone
     * from the chain drop out because the map is rebuilt rather than edited, and the new map is
     * published by a single field assignment.
     */
    private void updateProcParamPages()
    {
        Map<Integer, Spc7000ProcParams> tmp = new ConcurrentSkipListMap<Integer, Spc7000ProcParams>();
        tmp.put(2, getProcParams()); // global addr 2 = local addr 1 (device spc7k)
        for (DaisyDeviceDescriptor dev : daisyDevices)
        {
            for (DaisyUnitDescriptor dud : dev.getDaisyUnits())
            {
                int kind = dud.getDeviceKind();
                int global = dud.getDaisyAddress().getGlobalPart();
                int local = dud.getDaisyAddress().getLocalPart();
                if ((kind == 2) && (local == 1))
                {
                    Spc7000ProcParams proc = getProcParams(global);
                    if (proc == null)
                    {
                        proc = new Spc7000ProcParams(global);
                    }
                    tmp.put(global, proc);
                }
            }
        }
        procParams = tmp;
    }

    /**
     * Mirror of updateProcParamPages for status pages, with the same reuse and key 2 rule.
     */
    private void updateProcStatusPages()
    {
        Map<Integer, Spc7000ProcStatus> tmp = new ConcurrentSkipListMap<Integer, Spc7000ProcStatus>();
        tmp.put(2, getProcStatus()); // global addr 2 = local addr 1 (device spc7k)
        for (DaisyDeviceDescriptor dev : daisyDevices)
        {
            for (DaisyUnitDescriptor dud : dev.getDaisyUnits())
            {
                int kind = dud.getDeviceKind();
                int global = dud.getDaisyAddress().getGlobalPart();
                int local = dud.getDaisyAddress().getLocalPart();
                if ((kind == 2) && (local == 1))
                {
                    Spc7000ProcStatus proc = getProcStatus(global);
                    if (proc == null)
                    {
                        proc = new Spc7000ProcStatus(global);
                    }
                    tmp.put(global, proc);
                }
            }
        }
        procStatus = tmp;
    }

    /**
     * Rebuilds the input params and status maps for units of kind 2 at local address 1 whose model
     * is neither 0 nor 3, reusing existing pages. New params pages get conflictObserver so their
     * changes trigger a conflict check. After the new maps are published, pages of addresses that
     * no longer qualify lose all observers, so they stop triggering conflict checks and stop
     * notifying anything else observing them.
     */
    private void updateInpParamPages()
    {
        Map<Integer, Spc7000InpParams> tmpParams = new ConcurrentSkipListMap<Integer, Spc7000InpParams>();
        Map<Integer, Spc7000InpStatus> tmpStatus = new ConcurrentSkipListMap<Integer, Spc7000InpStatus>();

        List<Integer> obsoleteGlobals = new LinkedList<Integer>();
        // Starts with every previously known address; each one found again below is removed,
        // leaving only the addresses whose pages must be detached.
        obsoleteGlobals.addAll(inpParams.keySet());

        for (DaisyDeviceDescriptor dev : daisyDevices)
        {
            for (DaisyUnitDescriptor dud : dev.getDaisyUnits())
            {
                int kind = dud.getDeviceKind();
                int model = dud.getDeviceModel();
                int global = dud.getDaisyAddress().getGlobalPart();
                int local = dud.getDaisyAddress().getLocalPart();
                if ((kind == 2) &&
                    (local == 1) &&
                    (model != 3) &&
                    (model != 0))
                {
                    // The cast selects List.remove(Object); with a plain int the call would remove
                    // by position instead.
                    obsoleteGlobals.remove((Integer) global);
                    // keep already existing params, if any:
                    Spc7000InpParams params = getInpParams(global);
                    Spc7000InpStatus status = getInpStatus(global);
                    if (params == null)
                    {
                        params = new Spc7000InpParams(dud.getDaisyAddress().getGlobalPart());
                        params.addObserver(conflictObserver);
                    }
                    if (status == null)
                    {
                        status = new Spc7000InpStatus(dud.getDaisyAddress().getGlobalPart());
                    }
                    tmpParams.put(global, params);
                    tmpStatus.put(global, status);
                }
            }
        }
        // The old maps are kept only to find the pages to detach after the swap.
        Map<Integer, Spc7000InpParams> oldParams = inpParams;
        Map<Integer, Spc7000InpStatus> oldStatus = inpStatus;
        inpParams = tmpParams;
        inpStatus = tmpStatus;

        // Status pages are looked up by the same obsolete keys, which come from the old params
        // map.
        for (Integer global : obsoleteGlobals)
        {
            Spc7000InpParams params = oldParams.get(global);
            if (params != null)
            {
                params.deleteObservers();
            }
            Spc7000InpStatus status = oldStatus.get(global);
            if (status != null)
            {
                status.deleteObservers();
            }
        }
    }

    /**
     * Prints the device list, then each proc params page and each input params page in ascending
     * global address order, since every map assigned to these fields is a ConcurrentSkipListMap.
     */
    public void printConfig(PrintStream stream)
    {
        stream.println("Spc Chain State");
        for (DaisyDeviceDescriptor ddd : daisyDevices)
        {
            stream.println("  " + ddd.toString());
        }
        stream.println();
        for (Iterator<Spc7000ProcParams> procIter = procParams.values().iterator(); procIter.hasNext();)
        {
            Spc7000ProcParams dfm = procIter.next();
            stream.println("PROC PARAMS " + dfm.getAddress());
            dfm.printConfig(stream);
            stream.println();
        }
        for (Iterator<Spc7000InpParams> inpIter = inpParams.values().iterator(); inpIter.hasNext();)
        {
            Spc7000InpParams dfm = inpIter.next();
            stream.println("INP PARAMS " + dfm.getAddress());
            dfm.printConfig(stream);
            stream.println();
        }
    }

    /**
     * Convenience overload that prints to standard output.
     */
    public void printConfig()
    {
        printConfig(System.out);
    }

    /**
     * Prints nothing when the logger has no print stream.
     */
    public void printConfig(AbstractTextLogger logger)
    {
        PrintStream ps = logger.getPrintStream();
        if (ps != null)
        {
            printConfig(ps);
        }
    }

    /**
     * Finds the MDR motor params page holding motorType and that motor's slot index, then reads
     * field param for that slot's letter; param must name a MrcuMotorParams.Fields constant.
     * Returns 0 when no slot matches, since index 5 fails isMrcuMotorIndexValid, or when no page
     * matches. The page search reads the low four bits of MOTOR_SPECIFIER while the slot search
     * uses getMotorType; both take the first match scanning MDR 0 to 3 and slot 0 to 3.
     */
    public double getMrcuMotorParamValueOf(int motorType, String param)
    {
        MrcuMotorParams mp = getMrcuMotorParamsOfMotorType(motorType);
        int motorIndex = getMrcuMotorArrayIndex(motorType);
        if (!isMrcuMotorIndexValid(motorIndex)) return 0;

        // The slot index selects the motor letter by enum position, so slot 2 gives the third
        // MdrMotorEnum constant.
        MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorIndex];

        if (mp == null || motorLetter == null) return 0;
        return mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.valueOf(param)));
    }

    /**
     * Same lookup for status pages; the status page is chosen by its TYPE field, compared without
     * masking.
     */
    public double getMrcuMotorStatusValueOf(int motorType, String param)
    {
        MrcuMotorStatus ms = getMrcuMotorStatusOfMotorType(motorType);
        int motorIndex = getMrcuMotorArrayIndex(motorType);
        if (!isMrcuMotorIndexValid(motorIndex)) return 0;

        MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorIndex];

        if (ms == null || motorLetter == null) return 0;
        return ms.getValue(new StringKey(motorLetter, MrcuMotorStatus.Fields.valueOf(param)));
    }

    /**
     * Returns the slot number 0 to 3, within its MDR, of the first slot whose motor type equals
     * motorType, scanning MDR index 0 to 3 and slot 0 to 3; which MDR matched is not returned. 5
     * means not found.
     */
    public int getMrcuMotorArrayIndex(int motorType)
    {
        for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++)
        {
            MrcuMotorParams mp = getMdrMotorParams(mdrNbr);

            for (int motorNbr = 0; motorNbr < 4; motorNbr++)
            {
                if (mp.getMotorType(motorNbr) == motorType) return motorNbr;
            }
        }

        return 5;
    }

    /**
     * Returns the MDR index of the first MDR having any slot whose motor type belongs to mdrType
     * according to isMrcuMotorPartOfMdr, or 5 when none does. For example, mdrType 4 with motor
     * type 13 in MDR index 1 returns 1.
     */
    public int getMrcuMdrArrayIndexOf(int mdrType)
    {
        for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++)
        {
            MrcuMotorParams mp = getMdrMotorParams(mdrNbr);

            for (int motorNbr = 0; motorNbr < 4; motorNbr++)
            {
                if (isMrcuMotorPartOfMdr( mp.getMotorType(motorNbr), mdrType )) return mdrNbr;
            }
        }

        return 5;
    }

    /**
     * Accepts 0 to 4, so the not-found value 5 is rejected.
     */
    public boolean isMrcuMotorIndexValid(int idx)
    {
        return idx >= 0 && idx <= 4;
    }

    /**
     * The four group getters pass the MDR type numbers used in isMrcuMotorPartOfMdr: 3 for focus
     * and iris, 4 for zoom, 2 for height and pitch, and 1 for 3D. Each returns null when no MDR
     * holds a motor of its group.
     */
    public MrcuMotorParams getMrcuFocusIrisMdrMotorParams()
    {
        return getMrcuMotorParamsOfMdrType(3);
    }

    public MrcuMotorParams getMrcuZoomMdrMotorParams()
    {
        return getMrcuMotorParamsOfMdrType(4);
    }

    public MrcuMotorParams getMrcuHeightPitchMdrMotorParams()
    {
        return getMrcuMotorParamsOfMdrType(2);
    }

    public MrcuMotorParams getMrcu3dMdrMotorParams()
    {
        return getMrcuMotorParamsOfMdrType(1);
    }

    /**
     * Returns the first MDR motor params page with any slot whose motor type falls in the group of
     * mdrType, or null.
     */
    private MrcuMotorParams getMrcuMotorParamsOfMdrType(int mdrType)
    {
        for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++)
        {
            MrcuMotorParams mp = getMdrMotorParams(mdrNbr);

            for (int motorNbr = 0; motorNbr < 4; motorNbr++)
            {
                if (isMrcuMotorPartOfMdr(mp.getMotorType(motorNbr), mdrType)) return mp;
            }
        }

        return null;
    }

    /**
     * Masks MOTOR_SPECIFIER to its low four bits before comparing, so a specifier of 0x25 yields
     * type 5; four bits hold at most 15, so a larger motorType never matches.
     */
    private MrcuMotorParams getMrcuMotorParamsOfMotorType(int motorType)
    {
        for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++)
        {
            MrcuMotorParams mp = getMdrMotorParams(mdrNbr);

            for (int motorNbr = 0; motorNbr < 4; motorNbr++)
            {
                MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorNbr];
                int mT = (int) mp.getValue
                    (
                        new StringKey
                        (
                            motorLetter,
                            MrcuMotorParams.Fields.MOTOR_SPECIFIER
                        )
                    ) & 0x000F;

                if (motorType == mT) return mp;
            }
        }

        return null;
    }

    /**
     * Compares the raw TYPE value of each slot in the status pages and returns the first page with
     * a match, or null.
     */
    private MrcuMotorStatus getMrcuMotorStatusOfMotorType(int motorType)
    {
        for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++)
        {
            MrcuMotorStatus ms = getMdrMotorStatus(mdrNbr);

            for (int motorNbr = 0; motorNbr < 4; motorNbr++)
            {
                MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorNbr];
                int mT = (int) ms.getValue
                    (
                        new StringKey
                        (
                            motorLetter,
                            MrcuMotorStatus.Fields.TYPE
                        )
                    );

                if (motorType == mT) return ms;
            }
        }

        return null;
    }

    /**
     * Groups motor types by MDR type: 2 holds types 1 to 4, 3 holds 5 to 8, 1 holds 9 to 12 and 4
     * holds 13 and 14. Any other combination gives false.
     */
    private boolean isMrcuMotorPartOfMdr(int motorType, int mdrType)
    {
        switch (mdrType)
        {
            case 2:
            {
                if
                (
                    motorType == 1 ||
                    motorType == 2 ||
                    motorType == 3 ||
                    motorType == 4
                )
                {
                    return true;
                }

                break;
            }

            case 3:
            {
                if
                (
                    motorType == 5 ||
                    motorType == 6 ||
                    motorType == 7 ||
                    motorType == 8
                )
                {
                    return true;
                }

                break;
            }

            case 1:
            {
                if
                (
                    motorType == 11 ||
                    motorType == 12 ||
                    motorType == 9  ||
                    motorType == 10
                )
                {
                    return true;
                }

                break;
            }

            case 4:
            {
                if
                (
                    motorType == 13 ||
                    motorType == 14
                )
                {
                    return true;
                }

                break;
            }
        }

        return false;
    }

    /**
     * Sends leave maintenance before the metadata stream restore; an IOException from the first
     * prevents the second.
     */
    public void repair() throws IOException
    {
        leaveMaintenanceMode();
        restoreMetadataStream();
    }

    /**
     * Builds one leave-maintenance packet with the PC address and sends that same packet object
     * twice in a row.
     */
    public void leaveMaintenanceMode() throws IOException
    {
        L1Packet pkt = L2CommunicationControlPacket.createLeaveMaintenancePacket
            (
                DaisyAddress.pcAddress()
            );

        tsxInfo.getPacketManager().sendPacket(pkt);
        tsxInfo.getPacketManager().sendPacket(pkt);
    }

    /**
     * Builds a level 2 param set packet carrying one parameter, with page 5, parameter address 4
     * and value 0. It is wrapped as the payload of a level 1 packet for the motor control SPC and
     * sent.
     */
    public void restoreMetadataStream() throws IOException
    {
        L2ParamSetPacket packet = new L2ParamSetPacket(true);
        packet.setNumParams(1);
        packet.setPage(5);
        packet.setAddress(0, 4);
        packet.setValue(0, 0);

        L1Packet l1packet = new L1Packet();
        l1packet.payload = packet;
        l1packet.receiverAddress = DaisyAddress.motorControlSPCAddress();

        tsxInfo.getPacketManager().sendPacket(l1packet);
    }
    /**
     * <br>threadsafe: immutable
     */
    private static final class InputSourceConflict
    {

        /**
         * src is the source assigned on both sides, master the global address whose panel ran the
         * check, and slave the other input's global address.
         */
        public final Spc7000Config.SourceKey src;
        public final int master;
        public final int slave;

        public InputSourceConflict(Spc7000Config.SourceKey src, int master, int slave)
        {
            this.src = src;
            this.master = master;
            this.slave = slave;
        }
    }

    /**
     * <br>threadsafe: immutable
     */
    private static class IndexedWarningPanel
    {

        /**
         * Global address of the input params page checked for this panel.
         */
        public final int globalAddress;
        public final WarningPanel panel;

        public IndexedWarningPanel(int globalAddress, WarningPanel panel)
        {
            this.globalAddress = globalAddress;
            this.panel = panel;
        }

        /**
         * Equality uses panel identity only and ignores globalAddress, so
         * removeHandcontrolWarnPanel removes the first entry for that panel whatever address is
         * passed.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            final IndexedWarningPanel other = (IndexedWarningPanel) obj;
            return other.panel == this.panel;
        }

        /**
         * A constant hash code stays consistent with the identity-based equals; instances live
         * only in a list, where hashCode is not consulted.
         */
        @Override
        public int hashCode()
        {
            return 3;
        }
    }

    /**
     * Registers the panel, then checks conflicts for every registered panel so the new panel shows
     * its current state without waiting for a page change.
     */
    public void addHandcontrolWarnPanel(int globalAddr, WarningPanel wp)
    {
        inpWarnings.add(new IndexedWarningPanel(globalAddr, wp));
        checkForHandcontrolConflicts();
    }

    /**
     * No recheck follows; the removed panel keeps whatever warning it showed last.
     */
    public void removeHandcontrolWarnPanel(int globalAddr, WarningPanel wp)
    {
        inpWarnings.remove(new IndexedWarningPanel(globalAddr, wp));
    }
    /**
     * observer for detection of conflicting inp sources.
     */
    private Observer conflictObserver = new Observer()
    {

        // Called when an observed input params page notifies its observers. It rechecks all
        // panels, not only the one for the changed page, since one page can start or end conflicts
        // on any other.
        @Override
        public void update(Observable o, Object arg)
        {
            checkForHandcontrolConflicts();
        }
    };
    /**
     * Property names passed to firePropertyChange; listeners filter events on them.
     */
    public static final String PROPERTY_LENS_NAMES = "LensNames";
    public static final String PROPERTY_DEVICES = "DeviceChain";

    /**
     * checks the registered warningpanels for conflict state and sets their
     * visibility state.
     */
    private void checkForHandcontrolConflicts()
    {
        // Each panel is evaluated against the input page at its own global address.
        for (IndexedWarningPanel entry : inpWarnings)
        {
            checkForHandcontrolConflict(entry.globalAddress, entry.panel);
        }
    }

    /**
     * Returns true when the given page's controller for this source does not count toward a
     * conflict. That is always the case for a Fujinon digital lens, and for a Canon digital lens
     * only when LENS_MOTORS has neither bit of 0x4040 set; a value of 0x0040 or 0x4000 keeps the
     * conflict. Any other controller returns false.
     */
    private boolean isConflictException(Spc7000InpParams params, Spc7000Config.SourceKey key)
    {
        InputSource src = params.getInputSource(key);
        int flags = (int) params.getValue(Spc7000Config.LENS_MOTORS);
        switch (src.getController())
        {

            case FUJINON_DIG_LENS:
            {
                return true;
            }
            case CANON_DIG_LENS:
            {
                if ((flags & 0x4040) == 0)
                {
                    // zoom and focus slave: free for all
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Compares the page at globalAddr, the master, with every other input params page, one source
     * key at a time. A pair conflicts when both sides assign the source and neither side's
     * controller is an exception. The warning is hidden when the master page no longer exists or
     * no conflicts remain. Otherwise it shows the joined source names and two buttons bound to
     * this conflict list. For example, pages 3 and 4 assigning the same source to non-exception
     * controllers give one conflict with master 3 and slave 4.
     */
    private void checkForHandcontrolConflict(int globalAddr, WarningPanel wp)
    {
        Spc7000InpParams master = getInpParams(globalAddr);
        if (master == null)
        {
            wp.hideWarning(WARN_INP_CONFLICT);
            return;
        }
        List<InputSourceConflict> conflicts = new LinkedList<InputSourceConflict>();
        for (Map.Entry<Integer, Spc7000InpParams> entry : inpParams.entrySet())
        {
            // The Integer key is unboxed, so this is a numeric comparison, not an identity
            // comparison.
            if (entry.getKey() == globalAddr)
            {
                // don't verify against ourself:
                continue;
            }
            Spc7000InpParams slave = entry.getValue();

            for (Spc7000Config.SourceKey src : Spc7000Config.INP_SOURCES_ARRAY)
            {
                InputSource slaveSrc = slave.getInputSource(src);
                InputSource masterSrc = master.getInputSource(src);
                // A source left unassigned on either side cannot conflict.
                if (slaveSrc.isNone() || masterSrc.isNone())
                {
                    // no problem here...
                    continue;
                }
                boolean conflict = true;

                if
                (
                    (isConflictException(slave, src)) ||
                    (isConflictException(master, src))
                )
                {
                    conflict = false;
                }

                if (conflict)
                {
                    // One entry per conflicting source and other page, so a source clashing with
                    // two other pages appears twice in the list and in the message.
                    conflicts.add(new InputSourceConflict(src, globalAddr, entry.getKey()));
                }
            }
        }
        if (conflicts.isEmpty())
        {
            wp.hideWarning(WARN_INP_CONFLICT);
        }
        else
        {
            wp.showWarning(WARN_INP_CONFLICT,
                           createConflictString(conflicts),
                           createResolveForMasterButton(conflicts),
                           createResolveForSlavesButton(conflicts));
        }
    }

    /**
     * Joins the source names with ", " after a fixed prefix; sources named A and B give
     * "Conflicting assignments detected: A, B".
     */
    private String createConflictString(List<InputSourceConflict> conflicts)
    {
        StringBuilder sb = new StringBuilder("Conflicting assignments detected: ");
        boolean first = true;
        for (InputSourceConflict conflict : conflicts)
        {
            if (!first)
            {
                sb.append(", ");
            }
            sb.append(conflict.src.sourceName);
            first = false;
        }
        return sb.toString();
    }

    private JButton createShowDetailButton(final List<InputSourceConflict> conflicts)
    {
        return new JButton("Show Details");
    }

    /**
     * The listener captures the conflict list built at check time. A click sets the source on
     * every other page in that list to 0, then calls tsxInfo.uploadConfiguration(null, true).
     */
    private JButton createResolveForMasterButton(final List<InputSourceConflict> conflicts)
    {
        JButton btn = new JButton("Force Assignments");
        btn.setToolTipText("Resolve assignment conflicts by disabling conflicting assignments on other SPCs");
        btn.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                resolveForMaster(conflicts);
                tsxInfo.uploadConfiguration(null, true);
            }
        });
        return btn;
    }

    /**
     * Same pattern, but the click clears the source on the checked page itself, matching the
     * tooltip's "this SPC".
     */
    private JButton createResolveForSlavesButton(final List<InputSourceConflict> conflicts)
    {
        JButton btn = new JButton("Revoke Assignments");
        btn.setToolTipText("Resolve assignment conflicts by disabling conflicting assignments on this SPC");
        btn.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                resolveForSlaves(conflicts);
                tsxInfo.uploadConfiguration(null, true);
                // warnings will be rechecked on respective value updates of affected inp param pages
            }
        });
        return btn;
    }

    /**
     * Sets the conflicting source to 0 on each slave page still in the map; a page removed by a
     * rescan since the check is skipped.
     */
    private void resolveForMaster(List<InputSourceConflict> conflicts)
    {
        for (InputSourceConflict conflict : conflicts)
        {
            Spc7000InpParams slave = getInpParams(conflict.slave);
            if (slave != null)
            {
                slave.setValue(conflict.src, 0);
            }
        }
    }

    /**
     * Clears the source on the master page, the one the panel belongs to; a master no longer in
     * the map is skipped.
     */
    private void resolveForSlaves(List<InputSourceConflict> conflicts)
    {
        for (InputSourceConflict conflict : conflicts)
        {
            Spc7000InpParams master = getInpParams(conflict.master);
            if (master != null)
            {
                master.setValue(conflict.src, 0);
            }
        }
    }

    /**
     * Queues a lens info download for a lens index fixed now. The motor control SPC flag is read
     * when the step runs, and perform checks it again.
     */
    public void createLensInfoDownload(SpcLoadSwingWorker load, final int lens)
    {
        load.add(new AbstractSpcLoadStep("Downloading Lens Info")
        {
            @Override
            public void perform() throws Exception
            {
                if (!hasMotorCtlSpc)
                {
                    return;
                }
                updateLensInfo(lens);
            }

            @Override
            public boolean shouldPerform()
            {
                if (!hasMotorCtlSpc)
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    /**
     * The gate is read at run time, so a demux step queued after a scan step sees that scan's
     * result.
     */
    public void createDemuxParamsDownload(SpcLoadSwingWorker load)
    {
        load.add(new AbstractSpcLoadStep("Downloading DEMUX Configuration...")
        {
            @Override
            public void perform() throws Exception
            {
                updateDemuxParams();
            }

            @Override
            public boolean shouldPerform()
            {
                if (!hasNonlegacyRig)
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    /**
     * Queues one step per MDR index 0 to 3; the step labels number MDRs from 1.
     */
    public void createMdrParamsDownloads(SpcLoadSwingWorker load)
    {
        for (int i = 0; i < 4; i++)
        {
            createMdrParamsDownload(load, i);
        }
    }

    public void createMdrMotorParamsDownloads(SpcLoadSwingWorker load)
    {
        for (int i = 0; i < 4; i++)
        {
            createMdrMotorParamsDownload(load, i);
        }
    }

    /**
     * updateMdrParams additionally skips MDR indices whose address is invalid.
     */
    public void createMdrParamsDownload(SpcLoadSwingWorker load, final int mdr)
    {
        load.add(new AbstractSpcLoadStep("Downloading MDR " + (mdr + 1) + " Configuration...")
        {
            @Override
            public void perform() throws Exception
            {
                updateMdrParams(mdr);
            }

            @Override
            public boolean shouldPerform()
            {
                if (!hasMdrParams)
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    public void createMdrMotorParamsDownload(SpcLoadSwingWorker load, final int mdr)
    {
        load.add(new AbstractSpcLoadStep("Downloading MDR Motor " + (mdr + 1) + " Configuration...")
        {
            @Override
            public void perform() throws Exception
            {
                updateMdrMotorParams(mdr);
            }

            @Override
            public boolean shouldPerform()
            {
                if (!hasMdrParams)
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    /**
     * A null address gives a full scan with page rebuild; a specific address only merges devices
     * and recomputes flags.
     */
    public void createDeviceScan(SpcLoadSwingWorker load, final DaisyAddress specificAddress)
    {
        String stepName;
        if (specificAddress == null)
        {
            stepName = "Searching Devices...";
        }
        else
        {
            stepName = "Searching Device " + specificAddress.toString();
        }
        load.add(new AbstractSpcLoadStep(stepName)
        {
            @Override
            public void perform() throws Exception
            {
                updateDeviceChain(specificAddress);
            }
        });
    }

    public void createProcParamsDownload(SpcLoadSwingWorker load)
    {
        load.add(new AbstractSpcLoadStep("Downloading PROC Configuration...")
        {
            @Override
            public void perform() throws Exception
            {
                updateProcParams();
            }

            @Override
            public boolean shouldPerform()
            {
                if (!hasMotorCtlSpc)
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    public void createProcStatusDownload(SpcLoadSwingWorker load)
    {
        load.add(new AbstractSpcLoadStep("Downloading PROC Status...")
        {
            @Override
            public void perform() throws Exception
            {
                updateProcStatus();
            }

            @Override
            public boolean shouldPerform()
            {
                if (!hasMotorCtlSpc)
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    /**
     * Downloads status for every proc in the map current when the step runs, so procs registered
     * by an earlier scan step are included; one failing download ends the step.
     */
    public void createProcStatusMapDownload(SpcLoadSwingWorker load)
    {
        load.add(new AbstractSpcLoadStep("Downloading PROC Status...")
        {
            @Override
            public void perform() throws Exception
            {
                if (procStatus.isEmpty())
                {
                    return;
                }
                for (Map.Entry<Integer, Spc7000ProcStatus> proc : procStatus.entrySet())
                {
                    AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(),
                                                                                     proc.getValue());
                    download.download();
                }
            }

            @Override
            public boolean shouldPerform()
            {
                if (procStatus.isEmpty())
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    /**
     * Same run-time iteration for proc params pages.
     */
    public void createProcParamsMapDownload(SpcLoadSwingWorker load)
    {
        load.add(new AbstractSpcLoadStep("Downloading PROC Configuration...")
        {
            @Override
            public void perform() throws Exception
            {
                if (procParams.isEmpty())
                {
                    return;
                }
                for (Map.Entry<Integer, Spc7000ProcParams> proc : procParams.entrySet())
                {
                    AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(),
                                                                                     proc.getValue());
                    download.download();
                }
            }

            @Override
            public boolean shouldPerform()
            {
                if (procParams.isEmpty())
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    /**
     * Captures the page object now, and an unknown address queues nothing; the label uses device
     * number globalAddr - 1, so global 3 gives device 2.
     */
    public void createProcParamsMapDownload(SpcLoadSwingWorker load, int globalAddr)
    {
        final Spc7000ProcParams params = procParams.get(globalAddr);
        if (params == null)
        {
            return;
        }
        load.add(new AbstractSpcLoadStep("Downloading PROC Configuration of device " + (globalAddr - 1) + " ...")
        {
            @Override
            public void perform() throws Exception
            {
                AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(),
                                                                                 params);
                download.download();
            }
        });
    }

    /**
     * Each page goes through conditionalInpDownload, so one page whose address has no device
     * aborts the step with UploadException and skips the remaining pages.
     */
    public void createInpParamsDownload(SpcLoadSwingWorker load)
    {
        load.add(new AbstractSpcLoadStep("Downloading INP Configuration")
        {
            @Override
            public void perform() throws Exception
            {
                if (inpParams.isEmpty())
                {
                    return;
                }
                for (Spc7000InpParams inp : inpParams.values())
                {
                    conditionalInpDownload(inp);
                }
            }

            @Override
            public boolean shouldPerform()
            {
                if (inpParams.isEmpty())
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    /**
     * After the status pages, updateChainInfo reruns, recomputing the flags and firing
     * PROPERTY_DEVICES so device listeners are notified again.
     */
    public void createInpStatusDownload(SpcLoadSwingWorker load)
    {
        load.add(new AbstractSpcLoadStep("Downloading INP Status")
        {
            @Override
            public void perform() throws Exception
            {
                if (inpStatus.isEmpty())
                {
                    return;
                }
                for (Spc7000InpStatus inp : inpStatus.values())
                {
                    conditionalInpDownload(inp);
                }

                updateChainInfo();
            }

            @Override
            public boolean shouldPerform()
            {
                if (inpStatus.isEmpty())
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    /**
     * Downloads an input page only when the device at its global address has kind 2 and a unit
     * named "IN"; a null page is ignored. A missing device throws UploadException labelled with
     * device number global - 1, so global 4 gives "INP Params(3): no PROC".
     */
    private void conditionalInpDownload(DaisyFieldMap inp) throws Exception
    {
        if (inp == null)
        {
            return;
        }
        int globalAddr = inp.getAddress().getGlobalPart();
        DaisyDeviceDescriptor device = daisyDevices.findDevice(globalAddr);
        if (device == null)
        {
            throw new UploadException("INP Params(" + (globalAddr - 1) + "): no PROC");
        }
        if (device.getDeviceKind() != 2)
        {
            return;
        }
        if (!device.hasUnitByName("IN"))
        {
            return;
        }
        AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(),
                                                                         inp);

        download.download();
    }

    /**
     * Captures the page now, so an address unknown at queue time queues nothing.
     */
    public void createInpParamsDownload(SpcLoadSwingWorker load, int globalAddr)
    {
        final Spc7000InpParams params = inpParams.get(globalAddr);
        if (params == null)
        {
            return;
        }
        load.add(new AbstractSpcLoadStep("Downloading INP Configuration ".concat(String.valueOf(globalAddr - 1)))
        {
            @Override
            public void perform() throws Exception
            {
                conditionalInpDownload(params);
            }
        });
    }

    /**
     * Queues only the full scan.
     */
    public void createMrcuBasicConfigDownload(SpcLoadSwingWorker load)
    {
        load.add(new AbstractSpcLoadStep("Scanning Device Chain...")
        {
            @Override
            public void perform() throws Exception
            {
                updateDeviceChain();
            }
        });
    }

    /**
     * Steps run in order: scan, then main proc params, then lens names, so the flag gates of the
     * later steps see this scan's result.
     */
    public void createBasicConfigDownload(SpcLoadSwingWorker load)
    {
        load.add(new AbstractSpcLoadStep("Scanning Device Chain...")
        {
            @Override
            public void perform() throws Exception
            {
                updateDeviceChain();
            }
        });
        createProcParamsDownload(load);
        load.add(new AbstractSpcLoadStep("Downloading Lens Names")
        {
            @Override
            public void perform() throws Exception
            {

                if (!hasMotorCtlSpc)
                {
                    return;
                }
                updateLensNames();
            }

            @Override
            public boolean shouldPerform()
            {
                if (!hasMotorCtlSpc)
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    /**
     * Queues no scan, so maps and flags come from the last scan performed. Lens info comes last so
     * it reads the lens index from the proc params downloaded earlier.
     */
    public void createExtendedConfigDownload(SpcLoadSwingWorker load)
    {
        createInpParamsDownload(load);
        createInpStatusDownload(load);

        createDemuxParamsDownload(load);
        createMdrParamsDownloads(load);
        createLensInfoDownload(load);
    }

    /**
     * Queues the lens info download. The lens index is read when the step runs, so a proc params
     * download queued before it is used.
     */
    private void createLensInfoDownload(SpcLoadSwingWorker load)
    {
        load.add(new AbstractSpcLoadStep("Downloading Lens Info")
        {
            @Override
            public void perform() throws Exception
            {
                if (!hasMotorCtlSpc)
                {
                    return;
                }
                updateLensInfo();
            }

            @Override
            public boolean shouldPerform()
            {
                if (!hasMotorCtlSpc)
                {
                    return false;
                }
                return super.shouldPerform();
            }
        });
    }

    /**
     * Unlike the other sequences, this scans immediately on the calling thread rather than as a
     * step, so the maps are filled before steps are queued. A scan IOException is only logged, and
     * queuing continues with the previous chain's pages.
     */
    public void createCompleteConfigDownload(SpcLoadSwingWorker load)
    {
        try
        {
            updateDeviceChain();
        }
        catch (IOException ex)
        {
            tsxInfo.getLogger().addText(ex.getMessage());
        }

        createDemuxParamsDownload(load);
        createMdrParamsDownloads(load);

        createInpParamsDownload(load);
        createInpStatusDownload(load);

        createProcParamsMapDownload(load);
        createProcStatusMapDownload(load);

        // The lens index is read when the step runs, after the proc params download queued above.
        createLensInfoDownload(load);
    }

    /**
     * Validates the main proc page first; when invalid it prints to stderr and returns without
     * sending. all chooses uploadAll over uploadChanged, and store additionally calls storeToFlash
     * after the upload.
     */
    public void uploadProcParams(boolean all, boolean store) throws Exception
    {
        if (!getProcParams().isValid())
        {
            System.err.println("PROC Params are invalid");
            return;
        }
        ParameterUploader upload = new ParameterUploader(tsxInfo.getPacketManager(),
                                                         getProcParams());
        if (all)
        {
            upload.uploadAll();
        }
        else
        {
            upload.uploadChanged();
        }
        if (store)
        {
            upload.storeToFlash();
        }
    }

    public void createProcParamsUpload(SpcLoadSwingWorker load, final boolean all, final boolean store)
    {
        load.add(new AbstractSpcLoadStep("Uploading PROC Configuration...")
        {
            @Override
            public void perform() throws Exception
            {
                uploadProcParams(all, store);
            }
        });
    }

    /**
     * This gate is read when queuing, unlike the download gates read at run time, so a scan step
     * queued earlier in the same worker does not affect it.
     */
    public void createDemuxParamsUpload(SpcLoadSwingWorker load, final boolean all, final boolean store)
    {
        if (hasNonlegacyRig == false)
        {
            return;
        }
        load.add(new AbstractSpcLoadStep("Uploading DEMUX Configuration...")
        {
            @Override
            public void perform() throws Exception
            {
                if (!getDemuxParams().isValid())
                {
                    System.err.println("DEMUX Params are invalid");
                    return;
                }
                ParameterUploader upload = new ParameterUploader(tsxInfo.getPacketManager(),
                                                                 getDemuxParams());
                if (all)
                {
                    upload.uploadAll();
                }
                else
                {
                    upload.uploadChanged();
                }
                if (store)
                {
                    upload.storeToFlash();
                }
            }
        });
    }

    /**
     * Queued only when both flags hold at queue time.
     */
    public void createTechnica3dParamsUpload(SpcLoadSwingWorker load, final boolean all, final boolean store)
    {
        if (hasNonlegacyRig && hasTechnicaRig)
        {
            load.add(new AbstractSpcLoadStep("Uploading Technica 3d Configuration...")
            {
                @Override
                public void perform() throws Exception
                {
                    if (!getMrcuTechnica3dMotorParams().isValid())
                    {
                        System.err.println("Technica 3d Params are invalid");
                        return;
                    }
                    ParameterUploader upload = new ParameterUploader(tsxInfo.getPacketManager(),
                                                                     getMrcuTechnica3dMotorParams());
                    if (all)
                    {
                        upload.uploadAll();
                    }
                    else
                    {
                        upload.uploadChanged();
                    }
                    if (store)
                    {
                        upload.storeToFlash();
                    }
                }
            });
        }
    }

    /**
     * Queues four uploads, MDR index 0 to 3, when the rig is non-legacy at queue time; only
     * hasNonlegacyRig is checked here.
     */
    public void createMdrParamsUpload(SpcLoadSwingWorker load, final boolean all, final boolean store)
    {
        if (hasNonlegacyRig == false)
        {
            return;
        }

        for (int i = 0; i < 4; i++)
        {
            createMdrParamsUpload(load, all, store, i);
        }
    }

    /**
     * Uploads the motor params page of MDR index mdr; the label uses the 0-based index.
     */
    public void createMdrParamsUpload(SpcLoadSwingWorker load, final boolean all, final boolean store, final int mdr)
    {
        load.add(new AbstractSpcLoadStep("Uploading MDR " + mdr + " Configuration...")
        {
            @Override
            public void perform() throws Exception
            {
                if (!getMdrMotorParams(mdr).isValid())
                {
                    System.err.println("DEMUX Params are invalid");
                    return;
                }
                ParameterUploader upload = new ParameterUploader(tsxInfo.getPacketManager(),
                                                                 getMdrMotorParams(mdr));
                if (all)
                {
                    upload.uploadAll();
                }
                else
                {
                    upload.uploadChanged();
                }
                if (store)
                {
                    upload.storeToFlash();
                }
            }
        });
    }

    /**
     * Always uploads every field of the given page; developer mode also prints its global address
     * to stdout.
     */
    public void createFieldMapUpload(SpcLoadSwingWorker load, final DaisyFieldMap map, final boolean store)
    {
        if (GlobalSettings.isDeveloperMode())
        {
            System.out.println("\n\n\nUPLOADING TO:     " + map.getAddress().getGlobalPart() + "\n\n\n");
        }
        load.add(new AbstractSpcLoadStep("Uploading Params to:" + map.getAddress().getGlobalPart() + "." + map.getAddress().getLocalPart())
        {

            @Override
            public void perform() throws Exception
            {
                if (!map.isValid())
                {
                    System.err.println("PROC Params of device " + (map.getAddress().getGlobalPart() - 1) + " are invalid");
                    return;
                }
                ParameterUploader upload = new ParameterUploader(tsxInfo.getPacketManager(),
                                                                 map);
                upload.uploadAll();
                if (store)
                {
                    upload.storeToFlash();
                }
            }
        });
    }

    /**
     * Same pattern as createFieldMapUpload for a given proc page, labelled by device number global
     * - 1.
     */
    public void createProcParamsUpload(SpcLoadSwingWorker load,
                                       final Spc7000ProcParams params,
                                       final boolean store)
    {
        if (GlobalSettings.isDeveloperMode())
        {
            System.out.println("\n\n\nUPLOADING TO:     " + params.getAddress().getGlobalPart() + "\n\n\n");
        }
        load.add(new AbstractSpcLoadStep("Uploading PROC Configuration to device " + (params.getAddress().getGlobalPart() - 1) + " ...")
        {

            @Override
            public void perform() throws Exception
            {
                if (!params.isValid())
                {
                    System.err.println("PROC Params of device " + (params.getAddress().getGlobalPart() - 1) + " are invalid");
                    return;
                }
                ParameterUploader upload = new ParameterUploader(tsxInfo.getPacketManager(),
                                                                 params);
                upload.uploadAll();
                if (store)
                {
                    upload.storeToFlash();
                }
            }
        });
    }

    /**
     * Queues one step per proc address in the map at queue time, in ascending order.
     */
    public void createProcParamsMapUpload(SpcLoadSwingWorker load, final boolean all, final boolean store)
    {
        for (Integer proc : procParams.keySet())
        {

            createProcParamsMapUpload(load, proc, all, store);
        }
    }

    /**
     * Captures the page now; an unknown address queues nothing.
     */
    public void createProcParamsMapUpload(SpcLoadSwingWorker load, final int globalAddr, final boolean all, final boolean store)
    {
        final Spc7000ProcParams params = getProcParams(globalAddr);
        if (params == null)
        {
            return;
        }
        load.add(new AbstractSpcLoadStep("Uploading PROC Configuration for device " + (globalAddr - 1) + " ...")
        {
            @Override
            public void perform() throws Exception
            {
                if (!params.isValid())
                {
                    System.err.println("PROC Params of device " + (params.getAddress().getGlobalPart() - 1) + " are invalid");
                    return;
                }
                ParameterUploader upload = new ParameterUploader(tsxInfo.getPacketManager(), params);

                if (all)
                {
                    upload.uploadAll();
                }
                else
                {
                    upload.uploadChanged();
                }
                if (store)
                {
                    upload.storeToFlash();
                }
            }
        });
    }

    /**
     * A null page queues nothing; the step always uploads all fields.
     */
    public void createInpParamsUpload(SpcLoadSwingWorker load, final Spc7000InpParams params, final boolean store)
    {
        if (params == null)
        {
            return;
        }
        if (GlobalSettings.isDeveloperMode())
        {
            System.out.println("\n\n\n\nUPLOADING TO:     " + params.getAddress().getGlobalPart() + "\n\n\n\n\n");
        }
        load.add(new AbstractSpcLoadStep("Uploading INP Configuration for device " + (params.getAddress().getGlobalPart() - 1))
        {
            @Override
            public void perform() throws Exception
            {
                if (!params.isValid())
                {
                    System.err.println("INP Params of device " + (params.getAddress().getGlobalPart() - 1) + " are invalid");
                    return;
                }
                ParameterUploader upload = new ParameterUploader(tsxInfo.getPacketManager(),
                                                                 params);
                upload.uploadAll();
                if (store)
                {
                    upload.storeToFlash();
                }
            }
        });
    }

    /**
     * Queues one step per input address known at queue time.
     */
    public void createInpParamsUpload(SpcLoadSwingWorker load, final boolean all, final boolean store)
    {
        for (Integer inp : inpParams.keySet())
        {
            createInpParamsUpload(load, inp, all, store);
        }
    }

    /**
     * The run-time checks mirror conditionalInpDownload: a missing device throws UploadException,
     * and a device without kind 2 or without an "IN" unit is skipped silently. Validity is checked
     * before sending.
     */
    public void createInpParamsUpload(SpcLoadSwingWorker load, final int globalAddr, final boolean all, final boolean store)
    {
        final Spc7000InpParams params = getInpParams(globalAddr);
        if (params == null)
        {
            return;
        }
        load.add(new AbstractSpcLoadStep("Uploading INP Configuration " + (globalAddr - 1))
        {
            @Override
            public void perform() throws Exception
            {
                DaisyDeviceDescriptor device = daisyDevices.findDevice(globalAddr);
                if (device == null)
                {
                    throw new UploadException("INP Params(" + (globalAddr - 1) + "): no PROC");
                }
                if (device.getDeviceKind() != 2)
                {
                    return;
                }
                if (!device.hasUnitByName("IN"))
                {
                    return;
                }
                if (!params.isValid())
                {
                    System.err.println("INP Params of device " + (params.getAddress().getGlobalPart() - 1) + " are invalid");
                    return;
                }
                ParameterUploader upload = new ParameterUploader(tsxInfo.getPacketManager(),
                                                                 params);
                if (all)
                {
                    upload.uploadAll();
                }
                else
                {
                    upload.uploadChanged();
                }
                if (store)
                {
                    upload.storeToFlash();
                }
            }
        });
    }

    /**
     * Queue order is demux, Technica 3D, MDRs, main proc, then inputs; the demux, Technica and MDR
     * gates are read at queue time.
     */
    public void createConfigUpload(SpcLoadSwingWorker load, final boolean all, final boolean store)
    {
        createDemuxParamsUpload(load, all, store);
        createTechnica3dParamsUpload(load, all, store);
        createMdrParamsUpload(load, all, store);
        createProcParamsUpload(load, all, store);
        createInpParamsUpload(load, all, store);
    }

    /**
     * Queues three steps. The first fetches proc params through download(16, 63) rather than the
     * full page, and the second fetches the full proc status. The third prints the status page and
     * hands both pages and mask to tsxInfo.applySpc7000RegsToMotors, using whatever the earlier
     * steps stored.
     */
    public void createRegisterDownload(SpcLoadSwingWorker load, final int mask)
    {
        load.add(new AbstractSpcLoadStep("Downloading Inversion Flags...")
        {
            @Override
            public void perform() throws Exception
            {
                AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(),
                                                                                 getProcParams());
                download.download(16, 63);
            }
        });
        load.add(new AbstractSpcLoadStep("Downloading Registers...")
        {
            @Override
            public void perform() throws Exception
            {
                AsyncParameterDownloader download = new AsyncParameterDownloader(tsxInfo.getPacketManager(),
                                                                                 getProcStatus());
                download.download();
            }
        });
        load.add(new AbstractSpcLoadStep("Applying Registers...")
        {
            @Override
            public void perform() throws Exception
            {
                getProcStatus().printConfig(); /* DEBUG */
                tsxInfo.applySpc7000RegsToMotors(getProcStatus(),
                                                 getProcParams(),
                                                 mask);
            }
        });
    }
    /**
     * PropertyChangeSupport calls listeners synchronously on the thread that fires, such as a load
     * worker thread or the caller of updateDeviceChain.
     */
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        changes.removePropertyChangeListener(l);
    }

    /**
     * With a null old value, PropertyChangeSupport delivers the event regardless of the new value.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        changes.firePropertyChange(propertyName, oldValue, newValue);
    }

    //<editor-fold defaultstate="collapsed" desc="Refresh Timer">
    private class RefreshTimerTask
        extends TimerTask
    {

        /**
         * Runs on the timer thread and acts only while a packet manager exists, is connected and
         * updates are enabled. For each unit with listeners it points the unit's common page at
         * that unit's address and page 0. It downloads only the field at address 24, applies the
         * values to the unit and pauses 100 ms, so N units take at least N × 100 ms. An exception
         * is logged, skips the pause for that unit, and the loop continues.
         */
        @Override
        public void run()
        {
            if
            (
                tsxInfo.getPacketManager() != null &&
                tsxInfo.getPacketManager().isConnected() &&
                isUpdateEnabled()
            )
            {
                for (DaisyDeviceDescriptor device : daisyDevices)
                {
                    for (DaisyUnitDescriptor unit : device.getDaisyUnits())
                    {
                        if (unit.hasListeners() == false)
                        {
                            continue;
                        }

                        System.err.println("Refreshing unit " + unit);

                        DaisyUnitCommonPageDescriptor commonPage = unit.getCommonPage();
                        commonPage.setAddress(unit.getDaisyAddress());
                        commonPage.setPage(0);

                        AsyncParameterDownloader load = new AsyncParameterDownloader(tsxInfo.getPacketManager(),
                                                                                     commonPage);

                        // A fresh queue per unit holding only address 24, so a single field is
                        // requested rather than the whole page.
                        Queue<Integer> addresses = new ConcurrentLinkedQueue<Integer>();
                        addresses.offer(24);
                        try
                        {
                            load.download(addresses);
                            unit.applyCommonPageValues();
                            Thread.sleep(100); // up to 10 per second
                        }
                        catch (Exception ex)
                        {
                            tsxInfo.getLogger().addText("[RefreshTimerTask] Exception: " + ex.getMessage());
                        }
                    }
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Travel 24 Reach Verifier">
    private HeightPitchTravelVerifier heightPitchTravelVerifier = new HeightPitchTravelVerifier();
    /**
     * The verifiers are created with this object and reused by every applyTravelVerifiersToMaps
     * call; lens axis numbers 4, 5 and 6 select the motor pairs in LensTravelVerifier.
     */
    private ThreeDTravelVerifier threeDTravelVerifier = new ThreeDTravelVerifier();
    private LensTravelVerifier focusTravelVerifier = new LensTravelVerifier(4); // Focus motor
    private LensTravelVerifier irisTravelVerifier = new LensTravelVerifier(5); // Iris motor
    private LensTravelVerifier zoomTravelVerifier = new LensTravelVerifier(6); // Zoom motor

    /**
     * Detaches all travel verifiers from the 16 MDR slots, then attaches each verifier to the MDR
     * found for its group. Focus and iris both target the focus/iris MDR, on different slots. When
     * a group's MDR is not found, setMap receives null and attaches nothing, leaving that group
     * unverified. Groups are found from motor types in the pages, so call this after MDR motor
     * params are downloaded.
     */
    public void applyTravelVerifiersToMaps()
    {

        clearTravelVerifiersFromMaps();

        heightPitchTravelVerifier.setMap(getMrcuHeightPitchMdrMotorParams());
        threeDTravelVerifier.setMap(getMrcu3dMdrMotorParams());
        focusTravelVerifier.setMap(getMrcuFocusIrisMdrMotorParams());
        irisTravelVerifier.setMap(getMrcuFocusIrisMdrMotorParams());
        zoomTravelVerifier.setMap(getMrcuZoomMdrMotorParams());
    }

    /**
     * Four MDRs times four slots, each slot's travel verifier set to null.
     */
    private void clearTravelVerifiersFromMaps()
    {
        for
        (
            int mdrIndex    = 0;
            mdrIndex        < 4;
            mdrIndex++
        )
        {
            MrcuMotorParams mdr = getMdrMotorParams(mdrIndex);

            for
            (
                int motorIndex  = 0;
                motorIndex      < 4;
                motorIndex++
            )
            {
                mdr.setTravel24Verifier(motorIndex, null);
            }
        }
    }

    /**
     * Attaches itself, combined with a range check, as the TOTAL_TRAVEL_24 verifier of each
     * compared motor. It accepts only when all compared motors' totals lie within equalityRange of
     * each other.
     */
    private class TotalTravel24Verifier
        implements ValueVerifier
    {

        /**
         * The page the verifiers were last attached to; null until setMap gets a non-null page.
         */
        private MrcuMotorParams motorParams = null;
        private ArrayList<Integer> compareList = new ArrayList<Integer>();
        /**
         * Ratio limit: two totals pass when each is at least equalityRange times the other, so 1.0
         * demands equal values.
         */
        private double equalityRange = 1.0;

        public TotalTravel24Verifier(double equalityRange)
        {

            this.equalityRange = equalityRange;
        }

        /**
         * A null map leaves the previous map and verifiers in place. Each compared motor type is
         * resolved to its slot index, and types not found (5) are skipped. The index comes from a
         * search across all MDRs, but the verifier is set on this map's slot.
         */
        public void setMap(MrcuMotorParams motorParams)
        {
            if (motorParams == null)
            {
                return;
            }

            this.motorParams = motorParams;

            for (int motorType : compareList)
            {
                int motorIndex = getMrcuMotorArrayIndex(motorType);
                if (motorIndex != 5)
                {
                    this.motorParams.setTravel24Verifier(motorIndex, createVerifier());
                }
            }
        }

        public void addMotor(int motorType)
        {

            compareList.add(motorType);
        }

        public void clearCompareList()
        {
            compareList.clear();
        }

        /**
         * Wraps this check and a RangeVerifier with bounds 8192 and 1.6777215E07 in
         * MultiVerifierAnd, so a value must satisfy both.
         */
        public ValueVerifier createVerifier()
        {
            return new MultiVerifierAnd(new ValueVerifier[]
                                        {
                                            this,
                                            new RangeVerifier(8192.0, 1.6777215E07)
                                        });
        }

        /**
         * Ignores val and checks the totals currently held in motorParams; without a map every
         * value is rejected.
         */
        @Override
        public boolean isValid(Object val) throws Exception
        {
            if (motorParams == null) return false;

            return compareValues();
        }

        /**
         * Collects TOTAL_TRAVEL_24 for each compared motor, then tests every ordered pair. With
         * range 0.7, totals 1000 and 800 pass, since 800 ≥ 700 and 1000 ≥ 560. Totals 1000 and 600
         * fail, since 600 < 700. An empty or single-motor list passes.
         */
        private boolean compareValues()
        {
            ArrayList<Double> totalTravels = new ArrayList<Double>();

            for (int motorType : compareList)
            {
                int motorIndex = getMrcuMotorArrayIndex(motorType);
                StringKey key = new StringKey
                    (
                        MrcuConstants.MdrMotorEnum.values()[motorIndex],
                        MrcuMotorParams.Fields.TOTAL_TRAVEL_24
                    );

                totalTravels.add(motorParams.getValue(key));
            }

            for (double v1 : totalTravels)
            {
                for (double v2 : totalTravels)
                {
                    if (v1 < (equalityRange * v2) || v2 < (equalityRange * v1))
                    {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    private class HeightPitchTravelVerifier
        extends TotalTravel24Verifier
    {

        /**
         * Compares motor types 2 and 4, allowing the smaller total to be as low as 70% of the
         * larger.
         */
        private static final double EQUALITY_RANGE = 0.7;

        public HeightPitchTravelVerifier()
        {
            super(EQUALITY_RANGE);
            addMotor(2);
            addMotor(4);
        }
    }

    private class ThreeDTravelVerifier
        extends TotalTravel24Verifier
    {

        /**
         * Requires the compared totals to be exactly equal.
         */
        private static final double EQUALITY_RANGE = 1.0;

        public ThreeDTravelVerifier()
        {
            super(EQUALITY_RANGE);
            addDefaultMotors();
        }

        private void addDefaultMotors()
        {
            addMotor(12);
            addMotor(10);
        }

        /**
         * Resets the list to types 12 and 10, and adds 11 and 9 when the main proc's RIGINDEX is 6
         * or 13. setMap must run afterwards for the new motors to receive verifiers.
         */
        public void updateMotorList()
        {
            clearCompareList();

            addDefaultMotors();

            if (getProcParams().getValue(Spc7000Config.RIGINDEX) == 6.0
                || getProcParams().getValue(Spc7000Config.RIGINDEX) == 13.0)
            {
                addMotor(11);
                addMotor(9);
            }
        }
    }

    private class LensTravelVerifier
        extends TotalTravel24Verifier
    {

        private static final double EQUALITY_RANGE = 0.7;

        /**
         * Axis 4 compares motor types 5 and 6, axis 5 types 7 and 8, and axis 6 types 13 and 14.
         * Any other axis leaves the list empty, which always passes.
         */
        public LensTravelVerifier(int lensAxis)
        {
            super(EQUALITY_RANGE);
            if (lensAxis == 4)
            {
                addMotor(5);
                addMotor(6);
            }
            if (lensAxis == 5)
            {
                addMotor(7);
                addMotor(8);
            }
            if (lensAxis == 6)
            {
                addMotor(13);
                addMotor(14);
            }
        }
    }
    //</editor-fold>
}
