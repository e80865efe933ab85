/*
 * Maps icons in the browser folder, mostly device pictures plus window and menu icons, to enum
 * constants whose file names DeviceImageIconLoader.loadBrowserIcon turns into resource paths; a
 * name may include subfolders such as "devices/sip/". Images load lazily on the first getIcon
 * call, through either the instance or the static form, and are kept in the constant's icon field.
 * Several constants share one file name, for example Ts3 and Ts_Unknown both use
 * "devices/rig/tsx", so DeviceImageIconLoader.loadChainDeviceIcon can return a separate constant
 * per device type while the artwork is reused. A static block also builds a list of the
 * application icon in five sizes when the class initializes.
 */
package com.j3d.gui.image;

import java.awt.Image;
import java.util.Collections;

import javax.swing.ImageIcon;

public enum Bicon 
{
  ResetSingle(null, "resetOne"),
  ResetAll(null,"resetAll"),
  ResetCtrl(null,"ResetControl"),
  ResetDevice(null,"resetMenu"),
  AssignTo(null,"SIP2900ResetOverlay_small"),
  XportS(null,"resetIcon_16x16_2"),
  ConnS(null,"networkIdle_small"),
  DisconnS(null,"networkError_small"),
  GeoCorrAna(null,"geoAnalysisMode"),
  GeoCorrAnaS(null,"geoAnalysisMode16"),
  GeoCorrAuto(null,"geoCorrAutoMode"),
  GeoCorrAutoS(null,"geoCorrAutoMode16"),
  GeoCorrManu(null,"geoCorrectionMode"),
  GeoCorrManuS(null,"geoCorrectionMode16"),
  Sip2900S(null,"sip2900_small"),
  // DEVICE ICONS
  // SIP
  Sip2000(null,"devices/sip/sip2000"),
  Sip2100(null,"devices/sip/sip2100"),
  Sip2101(null,"devices/sip/sip2101"),
  Sip2110(null,"devices/sip/sip2110"),
  Sip2150(null,"devices/sip/sip2150"),
  Sip2200(null,"devices/sip/sip2200"),
  Sip2300(null,"devices/sip/sip2300"),
  Sip29B0(null,"devices/sip/sip20B0"),
  Sip29B1(null,"devices/sip/sip29B1"),
  Sip2900B0(null,"devices/sip/sip2900"),
  Sip2900B1(null,"devices/sip/sip2900"),
  Sip2902B0(null,"devices/sip/sip2902"),
  Sip2902B1(null,"devices/sip/sip2902"),
  Sip_Unknown(null,"devices/sip/sip2x00"),
  // SNU7000
  Snu7800(null,"devices/snu/snu7800"),
  Snu_Unknown(null,"devices/snu/snu7x00"),
  // 3WM7000
  Twm7000(null,"devices/3wm/3wm7000"),
  Twm_Unknown(null,"devices/3wm/unknown3wm"),
  // SPG7000
  SPG7000(null,"devices/spg/spg7000"),
  SPG_Unknown(null,"devices/spg/unknownspg"),
  // TS
  Ts2Narrow(null,"devices/rig/ts-2"),
  Ts2Wide(null,"devices/rig/ts-2"),
  Ts2Studio(null,"devices/rig/ts-2s"),
  Ts3(null,"devices/rig/tsx"),
  Ts4Narrow(null,"devices/rig/ts-4n"),
  Ts4Wide(null,"devices/rig/ts-4w"),
  Ts5(null,"devices/rig/ts-5"),
  helix(null,"devices/rig/helix"),
  Ts_Unknown(null,"devices/rig/tsx"),
  // SPC
  Spc5000(null,"devices/unknownDevice"),
  Spc7000(null,"devices/spc/spc7000Big"),
  Spc7100(null,"devices/spc/spc7100Big"),
  Spcu(null,"devices/spc/uspc7000Big"),
  Spc_Unknown(null,"devices/unknownDevice"),
  // PC
  Pc(null,"devices/unknownDevice"),
  Pc_Unknown(null,"devices/unknownDevice"),
  // INTELLECAL
  IntelleCalServerReady(null,"intelleCalServerReady"),
  IntelleCalServerBusy (null,"intelleCalServerBusy"),
  // WINDOW ICONS
  Window_State(null,"utilities-system-monitor"),
  Window_DataLog(null,"log_16x16"),
  Window_Color(null,"color_16x16"),
  Window_Rig(null,"tsx_16x16"),
  Window_Config(null,"preferences-system"),
  Window_Threshold(null,"thresh16x16"),
  Window_CalibWiz(null,""),
  Window_Dashboard(null,""),
  Window_ControlCenter(null,"3ality-16x16"),
  Window_ControlCenter_64(null,"3ality-64x64"),
  Window_IntelleCal(null,"iconIntelleCal"),
  Window_MetaData(null,"metaData"),
  Window_SystemLog(null,"logViewer"),
  Window_ImgUpload(null,"imgUpload2"),
  Window_ChassisNetworkSettings(null,"sip2900_PrefOverlay_small"),
  Window_NetworkSettings(null,"sipNetworkSettingsPrefOverlay_small"),
  Window_FirmwareUpload(null,"system-software-update"),
  Window_DynamicLut(null,"dluts"),
  Window_DeviceSetup(null,"deviceSetup"),
  Window_Webinterface(null,"applications-internet"),
  // MENU ICONS
  MenuSystem(null,"menuSystem"),
  MenuTools(null,"menuTools"),
  // OTHERS 
  ArrowDown(null,"HideVertArrow"),
  ArrowUp(null,"ShowVertArrow"),
  SysDump(null,"system-dump"),
  DeleteXredS(null,"x_red_s"),
  DeleteXwhiteFullS(null,"x_white_s_full"),
  DeleteXwhiteTranspS(null,"x_white_s_transp"),
  Empty16x(null,"empty_16x16"),
  // LEDS
  LedBlackSmall(null,"black_led_small"),
  LedBlueSmall(null,"blue_led_small"),
  LedGreenSmall(null,"green_led_small"),
  LedRedSmall(null,"red_led_small"),
  LedYellowSmall(null,"yellow_led_small")
  ;
   
   

  /**
   * Each constant has its own cache, so constants with the same file name still each load and hold
   * their own ImageIcon.
   */
  private ImageIcon icon;
  private String fileName;

  /**
   * All constants pass null as the icon, so each image is loaded on demand.
   */
  Bicon(ImageIcon icon, String name) {
    this.icon = icon;
    this.fileName = name;
  }

  public ImageIcon getIcon() {
    if(icon == null) {
      // The name gets the browser folder prefix and ".png" suffix, so "resetOne" becomes
      // "/wellerix/icons/resetOne.png".
      icon = DeviceImageIconLoader.loadBrowserIcon(fileName);
    }
    return icon;
  }
  
  /**
   * Works the same as bicon.getIcon(): it reads and fills the same field, so the two forms share
   * one cache.
   */
  public static ImageIcon getIcon(Bicon bicon){
    if(bicon.icon == null) {
      bicon.icon = DeviceImageIconLoader.loadBrowserIcon(bicon.fileName);
    }
    return bicon.icon;
  }
  
  // application icon in several sizes
  public static final java.util.List<Image>ControlCenterIcons;
  
  /**
   * Runs once at class initialization, after the enum constants exist, and adds images from
   * smallest to largest, 16x16 up to 64x64. If a size is missing, loadBrowserIcon returns null and
   * getImage throws; the catch swallows it, so the list keeps only the sizes added before that
   * point and may even be empty.
   */
  static
  {
    java.util.List<Image> tmp=new java.util.LinkedList<Image>();
    try{
      tmp.add(DeviceImageIconLoader.loadBrowserIcon("3ality-16x16").getImage());
      tmp.add(DeviceImageIconLoader.loadBrowserIcon("3ality-24x24").getImage());
      tmp.add(DeviceImageIconLoader.loadBrowserIcon("3ality-32x32").getImage());
      tmp.add(DeviceImageIconLoader.loadBrowserIcon("3ality-48x48").getImage());
      tmp.add(DeviceImageIconLoader.loadBrowserIcon("3ality-64x64").getImage());
    }catch(final Throwable t){}
    // Wrapped read-only so callers cannot change the shared list; the field is never null, even
    // when loading failed.
    ControlCenterIcons=Collections.unmodifiableList(tmp);
  }
 
}
