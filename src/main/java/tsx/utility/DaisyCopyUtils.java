/*
 * Holds the shared device constants, lookup tables and factory methods for the Daisy copy classes.
 * Each ID-to-name map is paired with a name-to-ID map holding the same pairs reversed, so a kind,
 * model or unit can be turned into text for display or files and back again. The factories switch
 * on a device kind, and for units also on a unit ID, to build the matching DaisyCopy,
 * DaisyDeviceCopyData or DaisyUnitCopyData subclass. The String overloads first resolve names
 * through these maps and then delegate to the int overloads, so both paths give the same result.
 */
package tsx.utility;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.defs.LutEnum;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import tsx.gui.components.CopyControls;

public abstract class DaisyCopyUtils
{
    public static final String NO_GLOBAL_ADDRESS = "*";
    public static final String DAISYCOPY_FILE_EXTENSION = ".dco";

    public static final String COPYCONTROL_NAME_POSTFIX = "Selection";

    /**
     * Constant for a property being fired on property change support. It is fired when some
     * processor parameter change
     */
    public static final String PROCPARAM_STATECHANGED = "procchange";

    public static final String COPY_SELCTION_CHANGED = "copyselchange";

    /**
     * Constants for source type from which a SPCCopy/MrcuCopy can be initialized.
     */
    public static final int FROM_FILE = 0;
    /**
     * FROM_CB is 2 and FROM_SPC is 1, so the values are not in declaration order; compare against
     * the constants rather than relying on their order.
     */
    public static final int FROM_CB = 2;
    public static final int FROM_SPC = 1; // init from SPCCopy
    
    // Daisy device type defs
    // --- DEVICE ---
	public static final int DEVICE_KIND_SPC = 2;
	public static final int DEVICE_KIND_MRCU = 1;
	/**
	 * The factory switches below match this kind with the literal Integer.MAX_VALUE and return
	 * null for it.
	 */
	public static final int DEVICE_KIND_SNU = Integer.MAX_VALUE;
	public static final int DEVICE_KIND_SIP = 4;
	public static final int DEVICE_KIND_PC = 8;
	/**
	 * No name map has an entry for this kind, so getDeviceModelText returns "UNKNOWN MODEL" for it
	 * and the name-to-kind lookup cannot produce it.
	 */
	public static final int DEVICE_KIND_DAISY_CHAIN = 100000;
	
	/**
	 * Filters by exact kind and keeps the input order in a new list, which is empty if nothing
	 * matches; a null list throws NullPointerException in the for-each loop.
	 */
	public static List<DaisyDeviceDescriptor> getDevicesByKind(int kind, LinkedList<DaisyDeviceDescriptor>daisyDevs)
	{
		List<DaisyDeviceDescriptor> devs = new LinkedList<>();
		
		for (DaisyDeviceDescriptor ddd : daisyDevs)
		{
			if (ddd.getDeviceKind() == kind)
			{
				devs.add(ddd);
			}
		}
		
		return devs;
	}
    
    // Daisy device kind defs
    public static final HashMap<Integer, String> DAISY_KIND_TO_NAME_MAP = getDaisyKindToNameMap();
    public static final HashMap<String, Integer> NAME_TO_DAISY_KIND_MAP = getNameToDaisyKindMap();

    /**
     * Covers five kinds: SPC, MRCU, SNU, SIP and PC.
     */
    private static HashMap<Integer, String> getDaisyKindToNameMap()
    {
        HashMap<Integer, String> tmp = new HashMap<>();
        tmp.put(DEVICE_KIND_SPC, "SPC");
        tmp.put(DEVICE_KIND_MRCU, "MRCU");
        tmp.put(DEVICE_KIND_SNU, "SNU");
        tmp.put(DEVICE_KIND_SIP, "SIP");
        tmp.put(DEVICE_KIND_PC, "PC");
        
        return tmp;
    }

    private static HashMap<String, Integer> getNameToDaisyKindMap()
    {
        HashMap<String, Integer> tmp = new HashMap<>();
        tmp.put("SPC", DEVICE_KIND_SPC);
        tmp.put("MRCU", DEVICE_KIND_MRCU);
        tmp.put("SNU", DEVICE_KIND_SNU);
        tmp.put("SIP", DEVICE_KIND_SIP);
        tmp.put("PC", DEVICE_KIND_PC);
        
        return tmp;
    }
    
    // SPC and MRCU model names
    public static final HashMap<Integer, String> SPC_DAISY_MODEL_TO_NAME_MAP = getSpcDaisyModelToNameMap();
    public static final HashMap<Integer, String> MRCU_DAISY_MODEL_TO_NAME_MAP = getMrcuDaisyModelToNameMap();
    public static final HashMap<String, Integer> SPC_NAME_TO_DAISY_MODEL_MAP = getSpcNameToDaisyModelMap();
    public static final HashMap<String, Integer> MRCU_NAME_TO_DAISY_MODEL_MAP = getMrcuNameToDaisyModelMap();

    private static HashMap<Integer, String> getSpcDaisyModelToNameMap()
    {
    	HashMap<Integer, String> tmp = new HashMap<>();
    	tmp.put(0, "SPC5000");
        tmp.put(1, "SPC7000");
        tmp.put(2, "SPC7100");
        tmp.put(3, "microSPC");

        return tmp;
    }

    private static HashMap<String, Integer> getSpcNameToDaisyModelMap()
    {
        HashMap<String, Integer> tmp = new HashMap<>();
        tmp.put("SPC5000", 0);
        tmp.put("SPC7000", 1);
        tmp.put("SPC7100", 2);
        tmp.put("microSPC", 3);

        return tmp;
    }

    /**
     * Model numbers run from 0 to 13 without gaps; the reverse map below must list the same pairs.
     */
    private static HashMap<Integer, String> getMrcuDaisyModelToNameMap()
    {
        HashMap<Integer, String> tmp = new HashMap<>();
            tmp.put(0, "TS2-Narrow");
            tmp.put(1, "TS2-Wide");
            tmp.put(2, "TS2-Studio");
            tmp.put(3, "TS3");
            tmp.put(4, "TS4-Narrow");
            tmp.put(5, "TS4-Wide");
            tmp.put(6, "TS5");
            tmp.put(7, "QUASAR-SS");
            tmp.put(8, "QUASAR-BS");
            tmp.put(9, "PULSAR-SS");
            tmp.put(10, "PULSAR-BS");
            tmp.put(11, "NEUTRON-SS");
            tmp.put(12, "NEUTRON-BS");
            tmp.put(13, "HELIX");

        return tmp;
    }

    private static HashMap<String, Integer> getMrcuNameToDaisyModelMap()
    {
        HashMap<String, Integer> tmp = new HashMap<>();
        tmp.put("TS2-Narrow", 0);
        tmp.put("TS2-Wide", 1);
        tmp.put("TS2-Studio", 2);
        tmp.put("TS3", 3);
        tmp.put("TS4-Narrow", 4);
        tmp.put("TS4-Wide", 5);
        tmp.put("TS5", 6);
        tmp.put("QUASAR-SS", 7);
        tmp.put("QUASAR-BS", 8);
        tmp.put("PULSAR-SS", 9);
        tmp.put("PULSAR-BS", 10);
        tmp.put("NEUTRON-SS", 11);
        tmp.put("NEUTRON-BS", 12);
        tmp.put("HELIX", 13);

        return tmp;
    }

    // SPC Unit Type IDs
    public static final int SPC_UNIT_ID_INP = 3;
    public static final int SPC_UNIT_ID_PROC = 1;
    public static final HashMap<Integer, String> SPC_UNIT_TO_NAME_MAP = getSpcUnitToNameMap();
    public static final HashMap<String, Integer> NAME_TO_SPC_UNIT_MAP = getNameToSpcUnitMap();

    private static HashMap<Integer, String> getSpcUnitToNameMap()
    {
        HashMap<Integer, String> tmp = new HashMap<>();
        tmp.put(SPC_UNIT_ID_INP, "INP");
        tmp.put(SPC_UNIT_ID_PROC, "PROC");

        return tmp;
    }

    private static HashMap<String, Integer> getNameToSpcUnitMap()
    {
        HashMap<String, Integer> tmp = new HashMap<>();
        tmp.put("INP", SPC_UNIT_ID_INP);
        tmp.put("PROC", SPC_UNIT_ID_PROC);

        return tmp;
    }

    // MRCU Unit Type IDs
    public static final int MRCU_UNIT_ID_DEMUX = 1;
    public static final int MRCU_UNIT_ID_MDR_1 = 2;
    public static final int MRCU_UNIT_ID_MDR_2 = 3;
    public static final int MRCU_UNIT_ID_MDR_3 = 4;
    public static final int MRCU_UNIT_ID_MDR_4 = 5;

    public static final HashMap<Integer, String> MRCU_UNIT_TO_NAME_MAP = getMrcuUnitToNameMap();
    public static final HashMap<String, Integer> NAME_TO_MRCU_UNIT_MAP = getNameToMrcuUnitMap();

    private static HashMap<Integer, String> getMrcuUnitToNameMap()
    {
        HashMap<Integer, String> tmp = new HashMap<>();
        tmp.put(MRCU_UNIT_ID_DEMUX, "MUX/DEMUX");
        tmp.put(MRCU_UNIT_ID_MDR_1, "MDR 1");
        tmp.put(MRCU_UNIT_ID_MDR_2, "MDR 2");
        tmp.put(MRCU_UNIT_ID_MDR_3, "MDR 3");
        tmp.put(MRCU_UNIT_ID_MDR_4, "MDR 4");

        return tmp;
    }

    private static HashMap<String, Integer> getNameToMrcuUnitMap()
    {
        HashMap<String, Integer> tmp = new HashMap<>();
        tmp.put("MUX/DEMUX", MRCU_UNIT_ID_DEMUX);
        tmp.put("MDR 1", MRCU_UNIT_ID_MDR_1);
        tmp.put("MDR 2", MRCU_UNIT_ID_MDR_2);
        tmp.put("MDR 3", MRCU_UNIT_ID_MDR_3);
        tmp.put("MDR 4", MRCU_UNIT_ID_MDR_4);

        return tmp;
    }

    // SPC PROC and INP parameter pages
    public static final int PAGE_INP_PARAMS = 1;
    /**
     * Both the INP and PROC parameters use page 1, and they are told apart by unit ID, not by
     * page.
     */
    public static final int PAGE_PROC_PARAMS = 1;

    // flatness and tracking pages
    public static final int PAGE_FLATNESS_HP_F = LutEnum.FLATNESS_HPF.getPage();
    public static final int PAGE_FLATNESS_HP_R = LutEnum.FLATNESS_HPR.getPage();
    public static final int PAGE_TRACKING_A_R = LutEnum.TRACKING_AR.getPage();
    public static final int PAGE_TRACKING_C_R = LutEnum.TRACKING_CR.getPage();
    public static final int PAGE_TRACKING_C_L = LutEnum.TRACKING_CL.getPage();
    public static final int PAGE_TRACKING_HP_F = LutEnum.TRACKING_HPF.getPage();
    public static final int PAGE_TRACKING_HP_R = LutEnum.TRACKING_HPR.getPage();
    /**
     * These two values mark the first and last page of the flatness/tracking block; which pages
     * lie between them depends on the page numbers LutEnum assigns.
     */
    public static final int PAGE_FROM_FLAT_TRACK = PAGE_TRACKING_A_R;
    public static final int PAGE_TO_FLAT_TRACK = PAGE_FLATNESS_HP_R;

    // bidirectional pages
    public static final int PAGE_BIDI_FOCUS_FW = LutEnum.BIDI_FW_F.getPage();
    public static final int PAGE_BIDI_FOCUS_BW = LutEnum.BIDI_BW_F.getPage();
    public static final int PAGE_BIDI_IRIS_FW = LutEnum.BIDI_FW_I.getPage();
    public static final int PAGE_BIDI_IRIS_BW = LutEnum.BIDI_BW_I.getPage();
    public static final int PAGE_BIDI_ZOOM_FW = LutEnum.BIDI_FW_Z.getPage();
    public static final int PAGE_BIDI_ZOOM_BW = LutEnum.BIDI_BW_Z.getPage();
    /**
     * The bidirectional block starts at the focus forward page and ends at the zoom backward page.
     */
    public static final int PAGE_FROM_BIDI = PAGE_BIDI_FOCUS_FW;
    public static final int PAGE_TO_BIDI = PAGE_BIDI_ZOOM_BW;

    /**
     * The lens metadata block runs from the METADATA_FI_00 page to the METADATA_ZA_15 page.
     */
    public static final int PAGE_FROM_LENS = LutEnum.METADATA_FI_00.getPage();
    public static final int PAGE_TO_LENS = LutEnum.METADATA_ZA_15.getPage();

    // page constants for dynamic z/hp data
    public static final int PAGE_DYNAMIC_F_I = -1;
    /**
     * Both dynamic constants share -1, the same value as PAGE_RES. The real dynamic range is given
     * by PAGE_FROM_DYNAMIC and PAGE_TO_DYNAMIC.
     */
    public static final int PAGE_DYNAMIC_Z_HP = -1;
    public static final int PAGE_FROM_DYNAMIC = LutEnum.DYNAMIC_FW_F.getPage();
    public static final int PAGE_TO_DYNAMIC = LutEnum.DYNAMIC_HPR.getPage();

    /**
     * resolution page is not used
     */
    public static final int PAGE_RES = -1;

    /**
     * The DATA_ constants are four consecutive identifiers, 1000 to 1003, one for each of the data
     * groups that have page ranges above.
     */
    public static final int DATA_FLAT_TRACK = 1000;

    public static final int DATA_BI_DI = 1001;

    public static final int DATA_LENS = 1002;

    public static final int DATA_DYNAMIC = 1003;

    /**
     * The default text remains only for kinds other than MRCU and SPC. For those two kinds, a
     * model number missing from the map returns null from get: (DEVICE_KIND_SPC, 7) gives null,
     * while (DEVICE_KIND_SIP, 0) gives "UNKNOWN MODEL".
     */
    public static String getDeviceModelText(int deviceKind, int deviceModel)
    {
        String res = "UNKNOWN MODEL";
        switch (deviceKind)
        {
            case DEVICE_KIND_MRCU:
                res = DaisyCopyUtils.MRCU_DAISY_MODEL_TO_NAME_MAP.get(deviceModel);
                break;
            case DEVICE_KIND_SPC:
                res = DaisyCopyUtils.SPC_DAISY_MODEL_TO_NAME_MAP.get(deviceModel);
                break;
        }

        return res;
    }

    /**
     * Compares the loaded MRCU model with the currently selected MRCU model. If they don't match
     * return false and shows warning
     *
     * @param modelLoaded
     * @param modelCurrent
     * @param panel
     *            the panel or frame to show the warning dialog
     * @return true if both models match
     */
    public static boolean checkMrcuDeviceModel(int modelLoaded, int modelCurrent, JPanel panel)
    {
        // Example: a loaded model of 3 and a current model of 6 shows "Loaded: TS3" and "Current:
        // TS5", then returns false. An unmapped model number is joined into the text as "null".
        if (modelLoaded != modelCurrent)
        {
            // The call is modal and blocks until the user closes the dialog, so the false result
            // comes back only after that.
            JOptionPane.showMessageDialog(
                    panel,
                    "The loaded MRCU model doesn't match!\n\nLoaded: "
                    + getDeviceModelText(DEVICE_KIND_MRCU, modelLoaded)
                    + "\nCurrent: " + getDeviceModelText(DEVICE_KIND_MRCU, modelCurrent)
                    + "\n\nMRCU Parameters won't be applied",
                    "MRCU model mismatch",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * The literal case labels stand for DEVICE_KIND_MRCU, DEVICE_KIND_SPC and DEVICE_KIND_SNU.
     * Only the SPC copy receives the CopyControls. SNU and any other kind return null, so callers
     * must check the result.
     */
    public static DaisyCopy createDaisyCopy(
            CopyControls ctrl,
            ComparableDaisyDeviceDescriptor desc,
            SwingWorker worker)
    {
        DaisyCopy dc = null;
        int type = desc.devKind;
        switch (type)
        {
            case 1: // DEVICE_KIND_MRCU
                dc = new MrcuCopy(desc, worker);
                break;
            case 2: // DEVICE_KIND_SPC
                dc = new SPCCopy(ctrl, desc, worker);
                break;
            case Integer.MAX_VALUE: // DEVICE_KIND_SNU
                break;
            default:
                break;
        }

        return dc;
    }
    
    /**
     * A no-argument counterpart of the factory above, using the same kind values. The copies it
     * builds have no descriptor, worker or controls, so callers must set those through the setters
     * before use.
     */
    public static DaisyCopy createDaisyCopy(int type)
    {
        DaisyCopy dc = null;
        switch (type)
        {
            case 1: // DEVICE_KIND_MRCU
                dc = new MrcuCopy();
                break;
            case 2: // DEVICE_KIND_SPC
                dc = new SPCCopy();
                break;
            case Integer.MAX_VALUE: // DEVICE_KIND_SNU
                break;
            default:
                break;
        }

        return dc;
    }
    
    /**
     * Returns an MRCU or SPC copy-data object for kind 1 or 2, and null for any other kind,
     * including the -1 that the String overload passes when the type is missing.
     */
    public static DaisyDeviceCopyData createDaisyDeviceCopyData(
    		int globalAddress, int deviceType, int deviceModel, String parentSIP)
    {
    	DaisyDeviceCopyData dd = null;
        switch (deviceType)
        {
            case 1: // DEVICE_KIND_MRCU
                dd = new MrcuCopyData(globalAddress, deviceType, deviceModel, parentSIP);
                break;
            case 2: // DEVICE_KIND_SPC
            	dd = new SPCCopyData(globalAddress, deviceType, deviceModel, parentSIP);
                break;
            case Integer.MAX_VALUE: // DEVICE_KIND_SNU
                break;
            default:
                break;
        }

        return dd;
    }
    
    /**
     * Creates the appropriate DaisyDeviceCopyData object to the given Daisy device parameters.
     * 
     * @param globalAddress
     * @param deviceType
     * @param deviceModel
     * @param parentSIP
     * @return the copy data, or null for unsupported device kinds
     */
    public static DaisyDeviceCopyData createDaisyDeviceCopyData(
    		String globalAddress, String deviceType, String deviceModel, String parentSIP)
    {
    	// update device type
        int devType = -1;
        // A non-empty type must be a key of NAME_TO_DAISY_KIND_MAP, because the result is unboxed
        // into an int. For example, "SPC" resolves to 2.
        if (deviceType != null && !deviceType.isEmpty())
        {
            devType = DaisyCopyUtils.NAME_TO_DAISY_KIND_MAP.get(deviceType);
        }

        // update device model
        int devModel = -1;
        if (deviceModel != null && !deviceModel.isEmpty())
        {
            // The kind must be resolved first, because it chooses the model map. ("MRCU", "TS5")
            // gives kind 1 and model 6, while a model name for a SIP or PC leaves devModel at -1.
            switch (devType)
            {
                case DEVICE_KIND_MRCU:
                    devModel = DaisyCopyUtils.MRCU_NAME_TO_DAISY_MODEL_MAP.get(deviceModel);
                    break;
                case DEVICE_KIND_SPC:
                    devModel = DaisyCopyUtils.SPC_NAME_TO_DAISY_MODEL_MAP.get(deviceModel);
                    break;
            }
        }
        
        // update global address
        int globalAddr = -1;
        // A null, empty or non-numeric address leaves -1 without any error, and "12" becomes 12.
        if (globalAddress != null && !globalAddress.isEmpty())
        {
        	try
        	{
        		globalAddr = Integer.valueOf(globalAddress);
        	}
        	catch (NumberFormatException nf){}
        }
        
        // Unsupported or unresolved kinds reach the default branch of the int overload, so the
        // result is null.
        return createDaisyDeviceCopyData(globalAddr, devType, devModel, parentSIP);
    }

    /**
     * Creates the appropriate DaisyUnitCopyData object to the given DaisyDeviceKind and Daisy unit
     * type. There are lots of switch statements in this class which have to be updated if a new
     * device or unit is added to the mix
     *
     * @param globalAddress the global address of the device holding the unit
     * @param deviceKind the DeviceKind ID
     * @param unitID the Device unit ID
     * @return the DaisyUnitCopyData if supported, otherwise null (unsupported SPC units throw)
     */
    public static DaisyUnitCopyData createDaisyUnitCopyData(int globalAddress, int deviceKind, int unitID)
    {
        DaisyUnitCopyData duc = null;

        // MRCU unit IDs that are not listed leave duc null, while the SPC branch throws instead.
        // Device kinds other than MRCU and SPC always give null.
        if (deviceKind == DEVICE_KIND_MRCU)
        {
            switch (unitID)
            {
                case MRCU_UNIT_ID_DEMUX:
                    duc = new MrcuDemuxCopyData(unitID);
                    break;
                case MRCU_UNIT_ID_MDR_1:
                case MRCU_UNIT_ID_MDR_2:
                case MRCU_UNIT_ID_MDR_3:
                case MRCU_UNIT_ID_MDR_4:
                    // All four MDR units share one class, and the unitID passed in keeps them
                    // apart.
                    duc = new MrcuMdrCopyData(unitID);
                    break;
            }

        } else if (deviceKind == DEVICE_KIND_SPC)
        {
            switch (unitID)
            {
                case SPC_UNIT_ID_PROC:
                    duc = new SpcProcCopyData(unitID);
                    break;
                case SPC_UNIT_ID_INP:
                    duc = new SpcInpCopyData(unitID);
                    break;
                default:
                    throw new UnsupportedOperationException("The requested Unit is not supported for SPC7000 series.\nCheck calling method.");
            }

        }

        // The global address is set only on an object that was created, so a null result carries
        // no address.
        if (duc != null)
        {
            duc.setGlobalAddress(globalAddress);
        }

        return duc;
    }
    
    public static DaisyUnitCopyData createDaisyUnitCopyData(int globalAddress, int deviceKind, String unitIDTxt)
    {
        // The unit name must be a key of the map for the given kind. Example: (5,
        // DEVICE_KIND_MRCU, "MDR 2") resolves to unit 3 and gives an MrcuMdrCopyData with global
        // address 5. An empty name leaves -1, which gives null for MRCU and throws
        // UnsupportedOperationException for SPC.
        int unitID = -1;
        if (unitIDTxt != null && !unitIDTxt.isEmpty())
        {
            switch (deviceKind)
            {
                case DEVICE_KIND_MRCU:
                    unitID = DaisyCopyUtils.NAME_TO_MRCU_UNIT_MAP.get(unitIDTxt);
                    break;
                case DEVICE_KIND_SPC:
                    unitID = DaisyCopyUtils.NAME_TO_SPC_UNIT_MAP.get(unitIDTxt);
                    break;
            }
        }
        
        return createDaisyUnitCopyData(globalAddress, deviceKind, unitID);
    }
}
