/*
 * Builds classpath resource paths for icons from one of three folder prefixes, a base name and a
 * .png suffix, and loads them as ImageIcons; the Ticon, Bicon and Cicon enums call the matching
 * load method and cache what it returns. loadChainDeviceIcon picks a Bicon device constant from a
 * protocol code and a type code. All loading ends in loadImageIcon, which looks the path up
 * through this class's getResource. When nothing is found, it prints an error line to standard
 * error and returns null.
 */
package com.j3d.gui.image;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads image icons for media devices.
 */
public class DeviceImageIconLoader {

  /** Icon folder */
  private static final String ICON_PATH_PREFIX_BROWSER = "/wellerix/icons/";
  /**
   * Each prefix starts with a slash, so getResource treats the joined path as absolute from the
   * classpath root rather than relative to this class's package.
   */
  private static final String ICON_PATH_PREFIX_COMMON = "/zennotra/tb2gui/icons/";
  private static final String ICON_PATH_PREFIX_TSX = "/tsx/gui/icons/";
            private static final String ICON_PATH_POSTFIX_PNG = ".png";

  /**
   * Create a new image icon loader.
   */
  public DeviceImageIconLoader() {
  }


 
  /**
   * Resolves a device picture in two steps: the outer switch selects a device family by protocol,
   * and the inner one selects a model by type. Every inner case returns, including its default, so
   * no outer case falls through to the next. Unmatched types give the family's unknown icon;
   * protocol 8 ignores type, and any unlisted protocol gives Pc_Unknown. Example: protocol 4, type
   * 61 returns Bicon.Sip2900B1, loaded from "/wellerix/icons/devices/sip/sip2900.png".
   */
  public static ImageIcon loadChainDeviceIcon(int protocol, int type) {
      switch(protocol) {
        case 4:
          switch(type){
            case 0:
              return Bicon.Sip2000.getIcon();
            case 4:
              return Bicon.Sip2100.getIcon();
            case 5:
              return Bicon.Sip2101.getIcon();
            case 7:
              return Bicon.Sip2110.getIcon();
            case 10:
              return Bicon.Sip2150.getIcon();
            case 14:
              return Bicon.Sip2200.getIcon();
            case 20:
              return Bicon.Sip2300.getIcon();
            case 50:
              return Bicon.Sip29B0.getIcon();
            case 51:
               return Bicon.Sip29B1.getIcon();
            case 60:
              return Bicon.Sip2900B0.getIcon();
            case 61:
              return Bicon.Sip2900B1.getIcon();
            case 62:
              return Bicon.Sip2902B0.getIcon();
            case 63:
              return Bicon.Sip2902B1.getIcon();  
            default:
              return Bicon.Sip_Unknown.getIcon();
         }
        case 2:
          switch(type){
          case 0:
            return Bicon.Spc5000.getIcon();
          case 1:
            return Bicon.Spc7000.getIcon();
          case 2:
            return Bicon.Spc7100.getIcon();
          case 3:
            return Bicon.Spcu.getIcon();
          default:
              return Bicon.Spc_Unknown.getIcon();
          }
        case 32:
          switch(type){
          case 0:
            return Bicon.Twm7000.getIcon();
          default:
            return Bicon.Twm_Unknown.getIcon();
          }
        case 1:
          switch(type){
          case 0:
            return Bicon.Ts2Narrow.getIcon();
          case 1:
            return Bicon.Ts2Wide.getIcon();
          case 2:
            return Bicon.Ts2Studio.getIcon();
          case 3:
            return Bicon.Ts3.getIcon();
          case 4:
            return Bicon.Ts4Narrow.getIcon();
          case 5:
            return Bicon.Ts4Wide.getIcon();
          case 6:
            return Bicon.Ts5.getIcon();
          case 13:
            return Bicon.helix.getIcon();
          default:
            return Bicon.Ts_Unknown.getIcon();
          }
        case 16:
          switch(type){
          case 0:
            return Bicon.Snu7800.getIcon();
          default:
            return Bicon.Snu_Unknown.getIcon();
          }
        case 64:
          switch(type){
          case 0:
            return Bicon.SPG7000.getIcon();
          default:
            return Bicon.SPG_Unknown.getIcon();
          }
        case 8:
          return Bicon.Pc.getIcon();
        default:
          return Bicon.Pc_Unknown.getIcon();
    }
  }

  
  
  /**
   * Return an Image icon for the SIP overlay
   */
  public static ImageIcon getSip2900OverlayIcon() {
    return loadBrowserIcon("devices/sip/sip2900Reset");
  }
  
  /**
   * Return an Image icon for the XPORT overlay
   */
  public static ImageIcon getXPortIcon() {
    return loadBrowserIcon("devices/xport/resetIcon_32x32_2");
  }
  
  public static ImageIcon loadBrowserIcon(String iconName) {
    return loadImageIcon(ICON_PATH_PREFIX_BROWSER 
                .concat(iconName) 
                .concat(ICON_PATH_POSTFIX_PNG));
  }  
  public static ImageIcon loadCommonIcon(String iconName) {
    return loadImageIcon(ICON_PATH_PREFIX_COMMON 
                .concat(iconName) 
                .concat(ICON_PATH_POSTFIX_PNG));
  }  
  /**
   * Uses the same path as loadCommonIcon but returns only the URL, with no error output, and null
   * when the resource is absent.
   */
  public static URL getCommonIconPath(String iconName) {
    return DeviceImageIconLoader.class.getResource(ICON_PATH_PREFIX_COMMON 
        .concat(iconName) 
        .concat(ICON_PATH_POSTFIX_PNG)) ;}
  public static ImageIcon loadTsxIcon(String iconName) {
    return loadImageIcon(ICON_PATH_PREFIX_TSX 
            .concat(iconName) 
            .concat(ICON_PATH_POSTFIX_PNG));
  }
  /**
   * Expects a full path with prefix and suffix. The enums do not cache a null return, so each
   * lookup of a missing file prints the error again.
   */
  public static ImageIcon loadImageIcon(String path) {
    URL url=DeviceImageIconLoader.class.getResource(path);
    if (url==null)
    {
      System.err.println("Could not load resource: "+path);
      return null;
    }
    return new ImageIcon(url);
  }

}
