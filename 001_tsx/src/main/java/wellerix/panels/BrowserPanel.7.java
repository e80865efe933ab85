package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.generics.utils.SystemInfo;
import com.j3d.gui.image.Bicon;
import java.awt.Component;
import java.awt.Point;
import java.util.LinkedList;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import wellerix.TB2_Browser;
import wellerix.actions.ActivationDeployAction;
import wellerix.actions.ActivationPortalAction;
import wellerix.actions.ActivationSelectionAction;
import wellerix.actions.ActivationViewerAction;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import wellerix.controls.GeoCorrectMenu;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.WindowTypes;

import tsx.intelleCal.data.IntelleCalMenuHandler;

public class BrowserPanel extends JPanel implements XPortUtilities 
{
	// Reset/connect icons for popup menu
	private final ImageIcon sip2x00NetSetIcon     	 = new ImageIcon(getClass().getResource("/wellerix/icons/sipNetworkSettingsPrefOverlay_small.png"));
	private final ImageIcon xPortIconSmall		  		 = new ImageIcon(getClass().getResource("/wellerix/icons/resetIcon_16x16_2.png"));
	private final ImageIcon sip2900ResetSmall			 = new ImageIcon(getClass().getResource("/wellerix/icons/SIP2900ResetOverlay_small.png"));
	private final ImageIcon sip2900ChassSetIcon    = new ImageIcon(getClass().getResource("/wellerix/icons/sip2900_PrefOverlay_small.png"));
	private final ImageIcon disconnIconSmall      = new ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"));
	private final ImageIcon connIconSmall		      = new ImageIcon(getClass().getResource("/wellerix/icons/networkIdle_small.png"));
	
	// Icons shown in Popup menu
	private final ImageIcon color_Icon 		     	  = new ImageIcon(getClass().getResource("/wellerix/icons/color_16x16.png"));
	private final ImageIcon state_Icon 		     	  = new ImageIcon(getClass().getResource("/wellerix/icons/utilities-system-monitor.png"));
	private final ImageIcon log_Icon   		     	  = new ImageIcon(getClass().getResource("/wellerix/icons/log_16x16.png"));
	private final ImageIcon rig_Icon      	     	  = new ImageIcon(getClass().getResource("/wellerix/icons/tsx_16x16.png"));
	private final ImageIcon wizIcon      	     	  = new ImageIcon(getClass().getResource("/wellerix/icons/wizard-16x16.png"));
	private final ImageIcon webconf_Icon  	  	  = new ImageIcon(getClass().getResource("/wellerix/icons/preferences-system.png"));
	private final ImageIcon thresh_Icon   	  	  = new ImageIcon(getClass().getResource("/wellerix/icons/thresh16x16.png"));
	private final ImageIcon logViewer_Icon	  	  = new ImageIcon(getClass().getResource("/wellerix/icons/logViewer.png"));
	private final ImageIcon tweakerIcon	      	  = new ImageIcon(getClass().getResource("/wellerix/icons/tweaking16x16.png"));
	private final ImageIcon udpMetadataViewer_Icon= new ImageIcon(getClass().getResource("/wellerix/icons/metaData.png"));
	private final ImageIcon terminal_Icon	      	  = new ImageIcon(getClass().getResource("/wellerix/icons/utilities-terminal.png"));
	private final ImageIcon terminal_debug_Icon 	  = new ImageIcon(getClass().getResource("/wellerix/icons/utilities-terminal-debug_16x16.png"));
	private final ImageIcon inet_Icon      	  		= new ImageIcon(getClass().getResource("/wellerix/icons/applications-internet.png"));
	private final ImageIcon firmwareUpload_Icon   = new ImageIcon(getClass().getResource("/wellerix/icons/system-software-update.png"));
	private final ImageIcon imageUpload_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/imgUpload2.png"));


	private BettyBrowser bettyBrowser;
	private XPortHandler xpHandler;

	private JScrollPane ScrollPane;

	private static class DeviceType 
	{
		String info;

		public DeviceType(String info)
		{
			this.info = info;
		}

		public DeviceType()
		{
			info = "unknown";
		}
		
		public boolean isValidFor(Object device)
		{
			DeviceType type = createDeviceType(device);
			if(type == null)
				return false;

			// The device must map to this same DeviceType class, or a superclass of it, and also
			// have equal info text. A device with no type never matches.
			if(type.getClass().isAssignableFrom(this.getClass()))
			{
				return type.info.equals(info);
			}
			
			return false;
		}
		
		@Override
		public String toString() {
			return "DeviceType{" + "info=" + info + '}';
		}
	}
	
	/**
	 * Builds and shows the context menu for the selected devices. Which entries appear depends on
	 * the global modes, on how many devices are selected, and on the chassis the selection belongs
	 * to.
	 */
	private void createSIPPopup(Component invoker, String popupTitle, String propertyValue, Point point, Object type, List<Object> selection)
	{
		JPopupMenu popup = new JPopupMenu();
		JMenuItem title = new JMenuItem(popupTitle);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		String prefix = "Open ";
		boolean osIsWindows = SystemInfo.canRunWindowsExecutables();
		boolean expert = GlobalSettings.isGlobalExpertMode();

		if(GlobalSettings.isManufacturingMode())
		{
			createDeviceTypePopup(popup, type);
			
			popup.add(FlexCCUtilities.createMenu(prefix+"License Hack", "licensehack", propertyValue,	state_Icon, PopupMenuActionListener));
		}

		if(GlobalSettings.isDeveloperMode())
			popup.add(FlexCCUtilities.createMenu(prefix+WindowTypes.WindowType.devicesetup.name, "devicesetup", propertyValue, Bicon.Window_DeviceSetup.getIcon(), PopupMenuActionListener));

		popup.add(FlexCCUtilities.createMenu(prefix+"Device Configuration",		"config", propertyValue, webconf_Icon, PopupMenuActionListener));
		popup.add(FlexCCUtilities.createMenu(prefix+"Rig Control",						"rigcontrol", propertyValue, rig_Icon, PopupMenuActionListener));
		popup.add(FlexCCUtilities.createMenu(prefix+"State Monitor", "state", propertyValue, state_Icon, PopupMenuActionListener));
		popup.add(FlexCCUtilities.createMenu(prefix+"Threshold Editor",	"threshold", propertyValue, thresh_Icon, PopupMenuActionListener));
		popup.add(FlexCCUtilities.createMenu(prefix+"Data Log",	"datalog", propertyValue, log_Icon, PopupMenuActionListener));
		
		if(expert)
			popup.add(FlexCCUtilities.createMenu(prefix+"Color Control", "color", propertyValue, color_Icon, PopupMenuActionListener));
		
		if(GlobalSettings.isWizardVisible())
			popup.add(FlexCCUtilities.createMenu(prefix+"Calibration Wizard", "calibwiz", propertyValue, wizIcon, PopupMenuActionListener));

		//
		// IntelleCal PC menu only if one sip selected
		//
		boolean separatoradded = false;
		// The PC menu needs exactly one selected device, because it is built for selection.get(0).
		if(GlobalSettings.isIntelleCalVisible() && selection.size() == 1)
		{
			// This flag makes sure that at most one separator comes before the IntelleCal and geo
			// group, whichever of those items appear.
			if(! separatoradded)
			{ popup.addSeparator();separatoradded = true; }
			popup.add(IntelleCalMenuHandler.instance().getIntelleCalPcMenu((TB2_Browser)getFrameForDialog(), (BettyDeviceDescriptor)selection.get(0)));
		}
		
		if(GlobalSettings.isIntelleCalVisible())
		{
			if(! separatoradded)
			{ popup.addSeparator();separatoradded = true; }
			JMenu icam = new JMenu("SelteVan...");
			icam.add(FlexCCUtilities.createMenu(prefix+WindowTypes.WindowType.icammetawizard.name, "icammetawizard", propertyValue, null, PopupMenuActionListener));
			popup.add(icam);
		}
		
		
		if(GlobalSettings.isShowDynamicLut())						
		{
			JMenuItem dlut = FlexCCUtilities.createMenu(prefix+"Dynamic Lut Viewer", "openDynLut", propertyValue, Bicon.Window_DynamicLut.getIcon(), PopupMenuActionListener);
			// With a single selection, the Dynamic Lut item goes inside the geo menu, and only for
			// expert users with a corrector. With several selections it is added directly, but
			// only when every selected device is a geo device.
			if(selection.size() == 1)
			{
				if(selection.get(0) instanceof TeeBeeTwoDeviceDescriptor)
				{
					TeeBeeTwoDeviceDescriptor sip = (TeeBeeTwoDeviceDescriptor)selection.get(0);
					// The geo menu is anchored a third of the way across the scroll pane, at the
					// scroll pane's top.
					Point pos = new Point(ScrollPane.getWidth()/3, ScrollPane.getY());
					GeoCorrectMenu geo = new GeoCorrectMenu(getFrameForDialog(), sip, pos);

					if(sip.getGeoMode().isCorrector() && expert)
						geo.add(dlut);
					if(! separatoradded)
					{ popup.addSeparator();separatoradded = true; }
					popup.add(geo);
				}
			}
			else
			{
				if(containsOnlyGeoSips(selection) && expert)
				{
					if(! separatoradded)
					{ popup.addSeparator();separatoradded = true; }
					
					popup.add(dlut);
				}
			}
		}
      
		if(expert)
		{
			popup.addSeparator();

			popup.add(FlexCCUtilities.createMenu(prefix+"Web Interface",		"webif", propertyValue, inet_Icon, PopupMenuActionListener));
			
			// The expert block casts the first selected element to TeeBeeTwoDeviceDescriptor. This
			// needs a non-empty selection whose first element is that type, or the cast fails.
			TeeBeeTwoDeviceDescriptor tmp = ((TeeBeeTwoDeviceDescriptor)selection.get(0));
			JMenuItem item7 = FlexCCUtilities.createMenu(prefix+"Command Terminal", "cmdterm",  propertyValue.concat(":"+tmp.getCmdPortString(BettyDeviceDescriptor.BettyCmdPort.Terminal)), terminal_Icon, PopupMenuActionListener);
			// The terminal items are created for every OS but can only be used where Windows
			// executables can run.
			item7.setEnabled(osIsWindows);		popup.add(item7);
			
			item7 = FlexCCUtilities.createMenu(prefix+"Debug Terminal",	"dbgterm", propertyValue.concat(":"+tmp.getCmdPortString(BettyDeviceDescriptor.BettyCmdPort.TerminalDebug)), terminal_debug_Icon, PopupMenuActionListener);
			item7.setEnabled(osIsWindows);		popup.add(item7);
		}

		popup.addSeparator();

		JMenu toolz = new JMenu("Tools..."); toolz.setIcon(Bicon.MenuTools.getIcon());
		toolz.add(FlexCCUtilities.createMenu(prefix+"UDP Metadata", "udpmeta", propertyValue, udpMetadataViewer_Icon, PopupMenuActionListener));
		toolz.add(FlexCCUtilities.createMenu(prefix+"Calibration Tweaker",	"openCalibTweak", propertyValue, tweakerIcon, PopupMenuActionListener));
		JMenuItem item8 = FlexCCUtilities.createMenu(prefix+"Image Upload",	"imgupload", propertyValue, imageUpload_Icon, PopupMenuActionListener);
		item8.setEnabled(osIsWindows);	toolz.add(item8);
		popup.add(toolz);

		JMenu system = new JMenu("System..."); system.setIcon(Bicon.MenuSystem.getIcon());
		system.add(FlexCCUtilities.createMenu(prefix+"System Log",	"syslog", propertyValue, logViewer_Icon, PopupMenuActionListener));

		if(GlobalSettings.isDeveloperMode() || GlobalSettings.isSysDumpEnabled())
			system.add(createStatusDumpItem(selection));

		// Chassis Settings replaces Network Settings only when a type is known and the selection
		// resolves to a single chassis.
		ChassisDeviceDescriptor chassis = findSingleChassis(selection);
		if (type != null && chassis != null)
			createChassisInfoItem(system, type);
		else
			system.add(FlexCCUtilities.createMenu(prefix+"Network Settings",		"networksettings", propertyValue, sip2x00NetSetIcon, PopupMenuActionListener));

		// Reset and assignment entries appear only when the chassis reports that it can be reset.
		if (type != null && chassis != null && chassis.canReset())
		{ // if chassis supports reset, the Assign to SIP menu is available
			createSIPAssignToMenu(system, type);
		}
		popup.add(system);

		if(GlobalSettings.isFirmwareUploadVisible())
		{
			popup.addSeparator();
			popup.add(FlexCCUtilities.createMenu(prefix+"Firmware Upload", "firmwareupload", propertyValue, firmwareUpload_Icon, PopupMenuActionListener));
		}
		
		popup.addSeparator();
		
		popup.add(createActivationMenu(selection));

		// The menu is shown 32 pixels above the click point.
		popup.show(invoker, point.x,point.y-32);
	}

	private JMenu createActivationMenu(List<Object> selection) 
	{
		JMenu menu = new JMenu("Activation");
		menu.setIcon(Bicon.Window_ControlCenter.getIcon());

		menu.add(new ActivationSelectionAction(selection));
		menu.add(new ActivationDeployAction(bettyBrowser));
		menu.add(new ActivationPortalAction());
		menu.add(new ActivationViewerAction(selection));

		return menu;
	}

	private void createChassisInfoItem(JComponent comp, Object type) 
	{
		String chassisID;

		// The order of these checks matters. A device descriptor that has a chassis id wins over
		// the chassis-specific branches, and any other type adds no item.
		if (type instanceof BettyDeviceDescriptor && ((BettyDeviceDescriptor)type).getChassisID() != null) 
		{
			chassisID = ((BettyDeviceDescriptor)type).getChassisID();
		}
		else if (type instanceof ChassisDeviceDescriptor)
		{
			chassisID = ((ChassisDeviceDescriptor)type).getChassisSnr();
		}
		else if (type instanceof ChassisDeviceType)
		{
			chassisID = ((ChassisDeviceType)type).descriptor.getChassisSnr();
		}
		else if (type instanceof DeviceType)
		{
			if(((DeviceType) type).info.startsWith("3FLEX SIP290"))
			{
				// The chassis id is taken as the text after the first "#" in the type info. Info
				// that starts with this prefix but has no "#" throws
				// ArrayIndexOutOfBoundsException here.
				chassisID = ((DeviceType) type).info.split("#")[1];
			}
			else
			{
				return;
			}
		}
		else
		{
			return;
		}
		comp.add(FlexCCUtilities.createMenu("Open Chassis Settings", "chassissettings", 
		        chassisID, sip2900ChassSetIcon, PopupMenuActionListener));
	}
	
	/**
	 * Builds a menu that offers to switch between the two known chassis types. In every other case
	 * it shows a disabled "not available" item.
	 */
	private JMenu createChassisTypePopup(Object type, String chassisId)
	{
		int CONST_IDX_CHASSIS_NAME = 0;
		int CONST_IDX_CHASSIS_TYPE = 1;

		JMenu chassisType = new JMenu("Set Chassis Type");
		chassisType.setIcon(state_Icon);
		
		JMenuItem notAvailable = new JMenuItem(" - not available - ");
		notAvailable.setEnabled(false);
		String devName;
		if(type instanceof DeviceType)
		{
			DeviceType devType = (DeviceType)type;
			devName = devType.info;
		}
		else if(type instanceof TeeBeeTwoDeviceDescriptor)
		{
			TeeBeeTwoDeviceDescriptor devType = (TeeBeeTwoDeviceDescriptor)type;
			devName = devType.getDeviceModelString();
		}
		else
		{
			chassisType.add(notAvailable);
			return chassisType;
		}
		// Only the part before the first underscore is used. Its second space-separated word is
		// taken as the chassis type, so a name needs at least two words here or an error dialog is
		// shown.
		String[] chassis = devName.split("_");
		
		// split never returns null, so this branch is never taken.
		if(null == chassis)
		{
			chassisType.add(notAvailable);
			return chassisType;
		}
		String[] splitty = chassis[CONST_IDX_CHASSIS_NAME].split(" ");
		if(null == splitty || splitty.length < (CONST_IDX_CHASSIS_TYPE + 1))
		{
			JOptionPane.showMessageDialog(getFrameForDialog(), "Could not read chassis type info!", "Chassis type read error", JOptionPane.ERROR_MESSAGE);
			chassisType.add(notAvailable);
			return chassisType;
		}
		
		String newChassisType = "";
		// The accepted token is the type name with its space removed, compared case-insensitively;
		// the menu offers the other of the two types as the switch target.
		if(splitty[CONST_IDX_CHASSIS_TYPE].equalsIgnoreCase("SIP 2900".replace(" ", "")))
			newChassisType = "SIP 2902";
		else if(splitty[CONST_IDX_CHASSIS_TYPE].equalsIgnoreCase("SIP 2902".replace(" ", "")))
			newChassisType = "SIP 2900";
		if(newChassisType.isEmpty()) 
		{ chassisType.add(notAvailable); }
		else
		{
			// The payload is the chassis name part, plus "#" and the chassis id when one is given.
			// createChassisInfoItem and createSIPAssignToMenu read an id back from text after "#"
			// in the same way.
			StringBuilder typeInfo = new StringBuilder(chassis[CONST_IDX_CHASSIS_NAME]);
			if (chassisId != null) {
			  typeInfo.append("#");
			  typeInfo.append(chassisId);
			}
			chassisType.add(FlexCCUtilities.createMenu(newChassisType, "chassistypesettings", typeInfo.toString(), state_Icon, PopupMenuActionListener));
		}

		return chassisType;
	}

	/**
	 * Creates the "Assign to" popup menu
	 * @param popup The popup menu to add this menu
	 * @param type The selected Device Type
	 */
	
	private void createSIPAssignToMenu(JMenu popup, Object type) 
	{
		int nodeType = 0;
		String chassisID;

		if (type instanceof BettyDeviceDescriptor && ((BettyDeviceDescriptor)type).getChassisID() != null) 
		{
			chassisID = ((BettyDeviceDescriptor)type).getChassisID();
		}
		else if (type instanceof ChassisDeviceDescriptor)
		{
			chassisID = ((ChassisDeviceDescriptor)type).getChassisSnr();
			nodeType = 13;
		}
		else if (type instanceof ChassisDeviceType)
		{
			chassisID = ((ChassisDeviceType)type).descriptor.getChassisSnr();
			nodeType = 13;
		}
		else if (type instanceof DeviceType)
		{
			if(((DeviceType) type).info.startsWith("3FLEX SIP290"))
			{
				// The id is parsed as in createChassisInfoItem. The node type depends on where the
				// id came from: 6 for parsed type info, 13 for chassis descriptors, and 0 for
				// device descriptors that carry a chassis id.
				chassisID = ((DeviceType) type).info.split("#")[1];
				nodeType = 6;
			}
			else
			{
				return;
			}
		}
		else
		{
			return;
		}

		popup.addSeparator();

		createResetMenus(popup, nodeType, chassisID, null, type);

		popup.addSeparator();

		JMenu assignTo = new JMenu("Assign to");
		assignTo.setIcon(sip2900ResetSmall);

		// A null result means the chassis has no assigned port. In that case the title has no
		// icon, and no port item is preselected below.
		String assignedXPort = xpHandler.getXPortForChassisID(chassisID);
		ImageIcon tmp = null;
		String titleString;

		if(assignedXPort != null) 
		{
			//check if the assigned xport is connected
			if (xpHandler.isXPortActive(assignedXPort)) 
			{
				tmp = connIconSmall;
			} 
			else 
			{
				tmp = disconnIconSmall;
			}
			titleString = "Assigned to: "+assignedXPort;			
		} 
		else 
		{
			titleString = "Unassigned";		
		}	

		JMenuItem title = new JMenuItem(titleString, tmp);
		title.setDisabledIcon(tmp);
		title.setEnabled(false);
		assignTo.add(title);

		assignTo.addSeparator();

		// now get the list of all xports and create menu items for them
		LinkedList<XPortComponent> xports = xpHandler.getAvailableXPorts();
		if (xports.isEmpty() == false) 
		{
			// The button group keeps at most one port shown as checked, which matches the single
			// assignment per chassis.
			ButtonGroup bg = new ButtonGroup();
			for(XPortComponent xpMac : xports) 
			{
				JCheckBoxMenuItem jbm;
				// Every port except the assigned one carries "assignTo" with "MAC#chassisID". The
				// assigned port has an empty command and only the chassis id, so choosing it again
				// is meant to change nothing.
				if(!xpMac.getMACString().equalsIgnoreCase(assignedXPort))
				jbm = FlexCCUtilities.createCheckBoxMenu(xpMac.getMACString(), "assignTo", xpMac.getMACString() + "#" + chassisID, xPortIconSmall, PopupMenuActionListener);
				else 
				{
					jbm = FlexCCUtilities.createCheckBoxMenu(xpMac.getMACString(), "", chassisID, xPortIconSmall, PopupMenuActionListener);
					jbm.setSelected(true);	// mark the currently assigned xport
				}
				bg.add(jbm);
				assignTo.add(jbm);
			}
			assignTo.addSeparator();
		}

		// The "None" item is always present, even when no ports are available, so an existing
		// assignment can still be removed.
		assignTo.add(FlexCCUtilities.createMenu("None", "removeChassis",
						        String.valueOf(chassisID), null, PopupMenuActionListener));		
		popup.add(assignTo);
	}

	
}
