package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.generics.utils.GuiUtils;
import com.j3d.generics.utils.SystemInfo;
import com.j3d.generics.utils.logger.StdOutLogger;
import com.j3d.gui.image.Bicon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;

import zennotra.systemdump.SystemDump;
import zennotra.systemdump.SystemDumpException;
import zennotra.systemdump.SystemDumpProgressPanel;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.TFCCFileChooser;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends JPanel implements XPortUtilities
{
  private final   ImageIcon        xportNetSetIcon          = new ImageIcon(getClass().getResource("/wellerix/icons/xportNetSetts16x16.png"));
  private final   ImageIcon        sip2900small             = new ImageIcon(getClass().getResource("/wellerix/icons/sip2900_small.png"));
  private final   ImageIcon        sip2900ResetSmall        = new ImageIcon(getClass().getResource("/wellerix/icons/SIP2900ResetOverlay_small.png"));
  private final   ImageIcon        disconnIconSmall         = new ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"));
  private final   ImageIcon        connIconSmall            = new ImageIcon(getClass().getResource("/wellerix/icons/networkIdle_small.png"));
  private final   ImageIcon        state_Icon               = new ImageIcon(getClass().getResource("/wellerix/icons/utilities-system-monitor.png"));
  private final   ImageIcon        rig_Icon                 = new ImageIcon(getClass().getResource("/wellerix/icons/tsx_16x16.png"));
  private final   ImageIcon        webconf_Icon             = new ImageIcon(getClass().getResource("/wellerix/icons/preferences-system.png"));
  private final   ImageIcon        terminal_Icon            = new ImageIcon(getClass().getResource("/wellerix/icons/utilities-terminal.png"));
  private final   ImageIcon        inet_Icon                = new ImageIcon(getClass().getResource("/wellerix/icons/applications-internet.png"));
  private final   ImageIcon        firmwareUpload_Icon      = new ImageIcon(getClass().getResource("/wellerix/icons/system-software-update.png"));
  private final   ImageIcon        sim_Icon                 = new ImageIcon(getClass().getResource("/wellerix/icons/SIM_16_16.png"));
  private final   ImageIcon        resetOne_Icon            = new ImageIcon(getClass().getResource("/wellerix/icons/resetOne.png"));
  private final   ImageIcon        resetAll_Icon            = new ImageIcon(getClass().getResource("/wellerix/icons/resetAll.png"));
  private final   ImageIcon        resetMenu_Icon           = new ImageIcon(getClass().getResource("/wellerix/icons/resetMenu.png"));
  private final   ImageIcon        resetControl_Icon        = new ImageIcon(getClass().getResource("/wellerix/icons/ResetControl.png"));

  private static class DeviceType
  {
    String info = null;
    
    public DeviceType(String type)
    {
      info = type;
    }
    
    public DeviceType()
    {
      info = "unknown";
    }
    
    public boolean isValidFor(Object device)
    {
      boolean ret = false;
      
      // Valid only when the device maps to a DeviceType of a compatible class with the same info
      // text. A device that cannot be mapped (null) is never valid.
      DeviceType type = createDeviceType(device);
      
      if (type ==  null)
      {
        ret = false;
      }
      else
      {
        if (type.getClass().isAssignableFrom(this.getClass()))
        {
           ret = type.info.equals(this.info);
        }
        else
        {
          ret = false;
        }
      }
      
      return ret;
    }

    @Override
    public String toString()
    {
      return "DeviceType{" + "info=" + info + '}';
    }
  }


  private BettyBrowser          		                                                  bettyBrowser;
  private XPortHandler                                                                    xpHandler;

  private void createResetMenus(JComponent popup, int compType, String chassisID,
                                String xportMac, Object type)
  {
      // Only component types 0, 6, 13 and 2 get reset entries; any other type returns here and
      // adds nothing to the popup.
      switch(compType)
      {
        case 0:
        case 6:
        case 13:
        case 2:
          break;
        default:
          return;
      }


      boolean                                                                             isAssigned = false;
      ChassisDeviceDescriptor  cdd = null;

      // A chassis assignment takes precedence over the passed MAC: the MAC is replaced by the
      // chassis's reset device, so all reset commands go to the unit wired to that chassis.
      if (   (chassisID != null)
          && (xpHandler.isChassisAssigned(chassisID)))
      {
        isAssigned = true;

        cdd = bettyBrowser.getChassisList().getByChassisSnr(chassisID);

        if (cdd != null)
        {
          if (cdd.getResetDevice() != null)
          {
            xportMac = cdd.getResetDevice().getMACString();
          }
          else
          {
            // The chassis is assigned but has no reset device, so there is no MAC to address and
            // no reset entries are added at all.
            return;
          }
        }
        else
        {
          // We had a chassis, so reset cannot work with no Chassis connected
          return;
        }
      }
      else if (   (xportMac != null)
               && (xpHandler.isXPortAssigned(xportMac)))
      {
        // Lookup by MAC is the fallback when no assigned chassis ID was given; the chassis ID and
        // descriptor are derived from the handler, and cdd may still be null if that chassis is
        // not in the browser's list.
        isAssigned = true;

        chassisID = xpHandler.getChassisIDForXPort(xportMac);

        cdd = bettyBrowser.getChassisList().getByChassisSnr(chassisID);
      }

      String                                                                          resetTxt = "Reset";
      String                                                                          resetMeTxt = resetTxt + " This Device";
      String                                                                          resetAllTxt = resetTxt + " All Devices";
      String                                                                          openResetCtrlTxt = "Open Reset Control";

      // Unassigned devices still get the same menu layout, with every entry disabled, so the popup
      // shape stays the same whether or not a reset unit is assigned.
      if (isAssigned == false)
      {
        if (compType == 0)
        {
          JMenuItem                                                                   resetMe = new JMenuItem(resetMeTxt,resetOne_Icon);
          resetMe.setEnabled(false);
          popup.add(resetMe);
        }
        JMenuItem                                                                   resetAll = new JMenuItem(resetAllTxt,resetAll_Icon);
        resetAll.setEnabled(false);
        JMenuItem                                                                   reset = new JMenuItem(resetTxt,resetMenu_Icon);
        reset.setEnabled(false);
        JMenuItem                                                                   openResetCtrl = new JMenuItem(openResetCtrlTxt,resetControl_Icon);
        openResetCtrl.setEnabled(false);
        popup.add(resetAll);
        popup.add(reset);
        popup.add(openResetCtrl);
        
      }
      else
      {
        // Reset entries are only enabled while the reset unit behind xportMac is active; "Open
        // Reset Control" is added without this check.
        boolean                                                                     xPortConnected = xpHandler.isXPortActive(xportMac);

        if (compType == 0)
        {
          // Only type 0 gets a single-device reset, and the cast assumes that for type 0 the
          // passed object is a BettyDeviceDescriptor. The property value is "mac#deviceNumber",
          // for example "…#3" for device 3.
          JMenuItem                                                                   resetMe = FlexCCUtilities.createMenu(resetMeTxt, "resetsingle",xportMac + "#" + String.valueOf(((BettyDeviceDescriptor) type).getDeviceNumber()),resetOne_Icon,PopupMenuActionListener);
          resetMe.setEnabled(xPortConnected);
          popup.add(resetMe);
        }

        // Property value is "mac#chassisID". String.valueOf turns a null chassis ID into the text
        // "null" rather than throwing.
        JMenuItem                                                                   resetAll = FlexCCUtilities.createMenu(resetAllTxt,"resetall",xportMac + "#" + String.valueOf(chassisID), resetAll_Icon,PopupMenuActionListener);
        resetAll.setEnabled(xPortConnected);
        popup.add(resetAll);

        JMenu                                                                       reset = new JMenu(resetTxt);
        reset.setIcon(resetMenu_Icon);
        ImageIcon                                                                   tmp;

        if (cdd == null)
        {
          JMenuItem                                                                   none = new JMenuItem("<none>");
          none.setEnabled(false);
          reset.add(none);
        }
        else
        {
          BettyDeviceDescriptor                                                       bdd;

          // Slots are numbered from 1 to getSlotNum() inclusive; each slot gets an entry even when
          // no blade is present, so any slot can be reset.
          for (int devID = 1; devID <= cdd.getSlotNum(); devID++)
          {
            bdd = cdd.getBladeById(devID);

            String bladeTxt = "Device " + GuiUtils.getHumanReadableNumber(devID);

            // An empty slot keeps the generic "Device N" label with the disconnected icon; an
            // occupied slot shows the blade's name instead.
            if (bdd == null)
            {
              tmp = disconnIconSmall;
            }
            else
            {
              String bladeName = bdd.getDeviceName();
              bladeTxt = bladeName;
              tmp = connIconSmall;
            }

            JMenuItem                                                                   bladeMen = FlexCCUtilities.createMenu(bladeTxt, "resetsingle", xportMac + "#" + String.valueOf(devID),tmp,PopupMenuActionListener);

            reset.add(bladeMen);
          }
        }

        reset.setEnabled(xPortConnected);
        popup.add(reset);

        JMenuItem                                                                   openResetCtrl = FlexCCUtilities.createMenu(openResetCtrlTxt,"openResetCtrl",xportMac + "#" + chassisID,resetControl_Icon,PopupMenuActionListener);
        popup.add(openResetCtrl);
      }
  }

  private void createDaisyPopup(Component invoker, String popupTitle,String propertyValue, Point point, Object type)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    JMenuItem                                                                     title = new JMenuItem(popupTitle);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();
    String                                                                        prefix = "Open ";
    boolean                                                                       showPopup = false;

    // Any other object type is reported on stderr and no popup is built, because the switch below
    // needs the daisy descriptor's device.
    if ((type instanceof ComparableDaisyDeviceDescriptor) == false)
    {
      System.err.println("createDaisyPopup: incompatible object");
      return;
    }
    ComparableDaisyDeviceDescriptor daisy = (ComparableDaisyDeviceDescriptor) type;

    // Only device kind 4 gets a menu entry; for every other kind showPopup stays false and nothing
    // is shown.
    switch(daisy.device.getBettyDevice().getDeviceKind())
    {
      case 4:
        popup.add(FlexCCUtilities.createMenu(prefix + "Rig Control","rigcontrol",propertyValue,rig_Icon,PopupMenuActionListener));
        showPopup = true;
        break;
    }

    if (showPopup)
      popup.show(invoker, point.x, point.y - 32);
  }

  private void createSNUPopup(Component invoker, String popupTitle,String propertyValue, Point point, Object type)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    JMenuItem                                                                     title = new JMenuItem(popupTitle);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();
    String                                                                        prefix = "Open ";
    boolean                                                                       osIsWindows = SystemInfo.canRunWindowsExecutables();
    boolean                                                                       expert = GlobalSettings.isGlobalExpertMode();
    boolean                                                                       developer = GlobalSettings.isDeveloperMode();

    if (developer)
    {
      popup.add(FlexCCUtilities.createMenu(prefix + "Device Configuration","config",propertyValue,webconf_Icon,PopupMenuActionListener));
    }
    popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface","webif",propertyValue,inet_Icon,PopupMenuActionListener));
    if (expert)
    {
      // The terminal target is the property value with ":2222" appended, so propertyValue is
      // expected to be a bare host or IP address.
      JMenuItem                                                                   item2 = FlexCCUtilities.createMenu(prefix + "Command Terminal","cmdterm",propertyValue.concat(":2222"),terminal_Icon,PopupMenuActionListener);
      // The terminal entry is shown in expert mode but only enabled where Windows executables can
      // run.
      item2.setEnabled(osIsWindows);
      popup.add(item2);
    }
    popup.show(invoker, point.x, point.y - 32);
  }

  private void create3WMPopup(Component invoker, String popupTitle,String propertyValue, Point point, Object type)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    JMenuItem                                                                     title = new JMenuItem(popupTitle);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();
    String                                                                        prefix = "Open ";
    SystemInfo.canRunWindowsExecutables();
    popup.add(FlexCCUtilities.createMenu(prefix + "Device Configuration","config",propertyValue,webconf_Icon,PopupMenuActionListener));
    popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface","webif",propertyValue,inet_Icon,PopupMenuActionListener));
    popup.show(invoker, point.x, point.y - 32);
  }

  private void createSPGPopup(Component invoker, String popupTitle,String propertyValue, Point point, Object type)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    JMenuItem                                                                     title = new JMenuItem(popupTitle);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();
    String                                                                        prefix = "Open ";
    SystemInfo.canRunWindowsExecutables();
    popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface","webif",propertyValue,inet_Icon,PopupMenuActionListener));
    popup.show(invoker, point.x, point.y - 32);
  }

  private void createXportPopup(Component invoker, Point point, XPortComponent xport)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    // The chassis ID from the handler is used only to pre-select the matching checkbox. The title
    // text uses the XPort's own assigned chassis instead.
    String                                                                        assignedChassisSnr = xpHandler.getChassisIDForXPort(xport.getMACString());
    String                                                                        assignedToTxt;
    ChassisDeviceDescriptor assignedChassis = xport.getAssignedChassis();
    if (assignedChassis != null)
    {
      assignedToTxt = "Assigned to: Chassis " + assignedChassis.getChassisSnr();
    }
    else
    {
      assignedToTxt = "Unassigned";
    }
    JMenuItem                                                                     title = new JMenuItem(assignedToTxt);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();

    // Type 2 with a null chassis ID makes createResetMenus find the chassis through this XPort's
    // MAC.
    createResetMenus(popup, 2, null, xport.getMACString(), xport);

    LinkedList<ChassisDeviceDescriptor>                                           chassisList = xpHandler.getAvailableChassisForXPort();
    JMenu                                                                         assignToMenu = new JMenu("Assign to");
    assignToMenu.setIcon(sip2900ResetSmall);

    JMenuItem                                                                     tterm = FlexCCUtilities.createMenu("Open Command Terminal","cmdterm",xport.getIPString(),terminal_Icon,PopupMenuActionListener);

    // Separator and radio group are added only when at least one chassis is available; "None" is
    // always offered.
    if (chassisList.isEmpty() == false)
    {
      ButtonGroup                                                                 bg = new ButtonGroup();

      for (ChassisDeviceDescriptor chassis : chassisList)
      {
        if (chassis != null)
        {
          String                                                                  menName = "Chassis " + chassis.getChassisSnr();
          JCheckBoxMenuItem                                                       jbm = FlexCCUtilities.createCheckBoxMenu(menName,"assignTo",xport.getMACString() + "#" + chassis.getChassisSnr(),sip2900small,PopupMenuActionListener);
          // The match ignores case, so chassis serial numbers that differ only in letter case are
          // treated as the same chassis.
          jbm.setSelected(chassis.getChassisSnr().equalsIgnoreCase(assignedChassisSnr));
          // The ButtonGroup makes the chassis choices mutually exclusive, so at most one appears
          // selected.
          bg.add(jbm);
          assignToMenu.add(jbm);
        }
      }
      assignToMenu.addSeparator();
    }

    // Choosing "None" sends only the MAC, with no chassis part, to remove the assignment.
    assignToMenu.add(FlexCCUtilities.createMenu("None","removeSIP2900 Reset",xport.getMACString(),null,PopupMenuActionListener));
    popup.add(assignToMenu);

    popup.addSeparator();
    popup.add(FlexCCUtilities.createMenu("Reset This Device","resetxport",xport.getMACString(),resetOne_Icon,PopupMenuActionListener));
    popup.add(FlexCCUtilities.createMenu("Open Reset Network Settings","openXportNetworkSettings",xport.getMACString(),xportNetSetIcon,PopupMenuActionListener));
    popup.add(tterm);
    popup.show(invoker, point.x, point.y - 32);
  }

  private void createSIMPopup(Component invoker, String popupTitle,String propertyValue, Point point)
  {
    JPopupMenu                                                                    popup = new JPopupMenu();
    JMenuItem                                                                     title = new JMenuItem(popupTitle);
    title.setEnabled(false);
    popup.add(title);
    popup.addSeparator();
    String                                                                        prefix = "Open ";
    popup.add(FlexCCUtilities.createMenu(prefix + "SIM Control","simcontrol",propertyValue,sim_Icon,PopupMenuActionListener));
    // The firmware upload entry and its separator appear only when the global setting allows it.
    if (GlobalSettings.isFirmwareUploadVisible())
    {
      popup.addSeparator();
      popup.add(FlexCCUtilities.createMenu(prefix + "SIM Firmware Upload","simfirmwareupload",propertyValue,firmwareUpload_Icon,PopupMenuActionListener));
    }
    popup.show(invoker, point.x, point.y - 32);
  }

  private void createDeviceTypePopup(JPopupMenu popup, Object type)
  {
    // Device type entries carry "ip#model#deviceNumber#0xXXXXXXXX", for example "…#7#2#0x00021000"
    // for a SIP 2100 on model 7, device 2.
    if (type instanceof TeeBeeTwoDeviceDescriptor)
    {
      TeeBeeTwoDeviceDescriptor sipType = (TeeBeeTwoDeviceDescriptor) type;
      int                                                                           deviceModel = sipType.getDeviceModel();
      // Device number 1 counts as the master. Only the master of models 50, 51 and 60 to 63 also
      // gets the chassis type menu.
      boolean                                                                       isMaster = sipType.getDeviceNumber() == 1;
      String                                                                        chassisId = sipType.getChassisID();
      JMenu                                                                         deviceType = new JMenu("Set Device Type");
      deviceType.setIcon(state_Icon);
      JMenuItem                                                                     notAvailable = new JMenuItem(" - not available - ");
      notAvailable.setEnabled(false);
      String                                                                        propertyId;


      // Cases fall through on purpose. Model 7 gets SIP 2000, SIP 2100 and then SIP 2150 from case
      // 4. Model 10 stops after SIP 2100. Model 4 gets SIP 2000 and SIP 2150.
      switch (deviceModel)
      {
        case 7:
        case 10:
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00020000);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2000","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));

          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00021000);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2100","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          if (10 == deviceModel)
          {
            break;
          }
        case 4:
          // This guard keeps model 7, which arrives here by fallthrough, from getting a second SIP
          // 2000 entry.
          if (4 == deviceModel)
          {
            propertyId = sipType.getIPString()
                    +"#"+Integer.toString(deviceModel)+"#"+
                    Integer.toString(sipType.getDeviceNumber())+"#"+
                    String.format("0x%08X", 0x00020000);
            deviceType.add(FlexCCUtilities.createMenu("SIP 2000","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          }
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00021500);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2150","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          break;
        case 5:
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X",0x00023000 );
          deviceType.add(FlexCCUtilities.createMenu("SIP 2300","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          break;
        case 20:
          // add device type mapping to SIP2101
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00021100);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2101","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          break;
        case 50:
        case 51:
        case 60:
        case 61:
        case 62:
        case 63:
          // For the models in this group the device type submenu is still added, but it holds only
          // the disabled "not available" entry.
          if (isMaster)
          {
            popup.add(createChassisTypePopup(type, chassisId));
          }
          deviceType.add(notAvailable);
          break;
        // Unlisted models get SIP 2100 and SIP 2150. This case is last, so there is nothing left
        // to fall into.
        default:
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00021000);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2100","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
          propertyId = sipType.getIPString()
                  +"#"+Integer.toString(deviceModel)+"#"+
                  Integer.toString(sipType.getDeviceNumber())+"#"+
                  String.format("0x%08X", 0x00021500);
          deviceType.add(FlexCCUtilities.createMenu("SIP 2150","devicetypesettings",propertyId,state_Icon,PopupMenuActionListener));
      }
      popup.add(deviceType);
    }
    else if (type instanceof DeviceType)
    {
      // A plain DeviceType gets only the chassis type menu, with no chassis ID.
      popup.add(createChassisTypePopup(type,null));
    }
  }

  /**
   * The selection is filtered to BettyDeviceDescriptors when the item is built, not when it is
   * clicked. Other selected objects are ignored, and an empty list is still passed to the dump.
   */
  private JMenuItem createStatusDumpItem(List<Object> selection)
  {
    List<BettyDeviceDescriptor> bettyList = new LinkedList<BettyDeviceDescriptor>();
    for (Object o : selection)
    {
      if (o instanceof BettyDeviceDescriptor)
      {
        bettyList.add((BettyDeviceDescriptor) o);
      }
    }

    JMenuItem statusdump = new JMenuItem("Create Status Dump");
    statusdump.setIcon(Bicon.SysDump.getIcon());
    statusdump.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        JFileChooser chooser = new TFCCFileChooser("sysdump");
        // This filter accepts everything and only provides the "Directories" label;
        // DIRECTORIES_ONLY mode is what limits the choice.
        chooser.setFileFilter(new FileFilter()
        {

          @Override
          public boolean accept(File f)
          {
            return true;
          }

          @Override
          public String getDescription()
          {
            return "Directories";
          }
        });
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogTitle("Select Directory");
        chooser.setApproveButtonText("Select");
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(getFrameForDialog()))
        {
          SystemDump sd = new SystemDump(bettyList, bettyBrowser, chooser.getSelectedFile());
          sd.addLogger(new StdOutLogger());
          SystemDumpProgressPanel pp = new SystemDumpProgressPanel();
          pp.setSystemDump(sd);
          // The progress dialog is non-modal and shown before start(), so it stays usable while
          // the dump runs.
          JDialog progressDialog = new JDialog(getFrameForDialog());
          progressDialog.setModal(false);
          progressDialog.setLayout(new BorderLayout());
          progressDialog.add(pp, BorderLayout.CENTER);
          progressDialog.setSize(900,600);
          progressDialog.setTitle("System Status Dump");
          progressDialog.setIconImage(Bicon.SysDump.getIcon().getImage());
          progressDialog.setVisible(true);
          // The dump gets the parent frame before start(), so any dialog it opens has an owner.
          sd.setFrameForDialog(getFrameForDialog());
          // Start failures are only logged. The progress dialog stays open and the user is not
          // told.
          try
          {
            sd.start();
          }
          catch (IllegalArgumentException ex)
          {
            Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
          }
          catch (SystemDumpException ex)
          {
            Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
          }
          catch (IOException ex)
          {
            Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
      }
    });
    return statusdump;
  }

}
