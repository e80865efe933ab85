/*
 * Lists icons from the common folder for network state, log severity, media controls and a few
 * others; each has a base file name that DeviceImageIconLoader.loadCommonIcon resolves on the
 * first getIcon call and then caches. Connected and NetworkConn share "network-idle", as
 * Disconnected and NetworkDisconn share "network-error", yet each constant keeps its own cached
 * ImageIcon.
 */
package com.j3d.gui.image;

import javax.swing.ImageIcon;

public enum Cicon
{
  Mode_Developer(null,"developer"),
  
  NetworkConn(null,"network-idle"),
  NetworkDisconn(null,"network-error"),
  NetworkConnS(null,"networkIdle_small"),
  NetworkDisconnS(null,"networkError_small"),

  Connected(null,"network-idle"),
  Connecting(null,"networkConnecting"),
  Disconnecting(null,"networkConnectingRed"),
  Disconnected(null,"network-error"),
  
  // severity icons
  SeverityNone(null,""),
  SeverityDebug(null,""),
  SeverityInfo(null,""),
  SeverityNotice(null,""),
  SeverityWarning(null,"dialog-warning-yellow"),
  SeverityError(null,"dialog-warning"),
  SeverityCritical(null,""),
  SeverityAlert(null,"dialog-error"),
  SeverityEmergency(null,""),
  
  MediaPlay(null,"play"),
  MediaPause(null,"pause"),
  MediaStop(null,"stop"),
  MediaEject(null,"eject"),
  MediaSeekBack(null,"seekback"),
  MediaSeekForward(null,"seekforward"),
  MediaSkipBack(null,"skipback"),
  MediaSkipForward(null,"skipforward"),
  MediaRecord(null,"record"),
  
  MagicWand(null,"magic-wand"),
  
  ;
  
  private ImageIcon icon;
  private String fileName;

  Cicon(ImageIcon icon, String name) {
    this.icon = icon;
    this.fileName = name;
  }

  public ImageIcon getIcon() {
    if(icon == null) {
      // The name gets the common folder prefix and ".png" suffix, so "play" becomes
      // "/zennotra/tb2gui/icons/play.png".
      icon = DeviceImageIconLoader.loadCommonIcon(fileName);
    }
    return icon;
  }

  /**
   * Reads and fills the same field as the instance getIcon, so once loaded both forms return the
   * same cached icon.
   */
  public static ImageIcon getIcon(Cicon cicon){
    if(cicon.icon == null) {
      cicon.icon = DeviceImageIconLoader.loadCommonIcon(cicon.fileName);
    }
    return cicon.icon;
  }
  
}
