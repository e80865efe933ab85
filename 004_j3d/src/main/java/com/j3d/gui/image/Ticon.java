/*
 * Maps each icon in the TSX icon folder to an enum constant and pairs it with a base file name,
 * which DeviceImageIconLoader.loadTsxIcon turns into a classpath resource path. Each constant
 * starts with no image and loads it the first time either the instance getIcon or the static
 * getIcon is called, then keeps it for later calls. Both accessors read and write the same icon
 * field, so an icon loaded through one is returned by the other.
 */
package com.j3d.gui.image;

import javax.swing.ImageIcon;

public enum Ticon
{
  // DIALOG ICONS
  Ok(null, "ok_16x16"),
  OkS(null, "ok_10"),
  TodoS(null, "todo_10"),

  // ARROWS ICONS
  ArrowVertRight(null, "ShowArrow"),
  ArrowVertLeft(null, "HideArrow"),

  // CURVE EDITOR
  ConnectHor(null,"connect-horizontal"),
  ConnectVert(null,"connect-vertical"),
  CurveMoveUpDown(null,"curve"),
  CurveIQ(null,"curveIQ"),
  CurveMatchNodes(null,"matchnodes"),
  CurveTweakMoveHor(null,"move-hor-red"),
  CurveTweakMoveVert(null,"move-ver-red"),
  CurveSetStartPoint(null,"StartPoint2"),
  CurveSetEndPoint(null,"EndPoint2"),
  Curve2WayValidateFromL(null,"validFromLeft"),
  Curve2WayValidateToL(null,"validToLeft"),
  Curve2WayValidateFromUp(null,"validFromUp"),
  Curve2WayValidateToUp(null,"validToUp"),
  // curve follow
  CurveFollowXtoY(null,"x_follow_y"),
  CurveFollowYtoX(null,"y_follow_x"),
  CurveFollowOff(null,"followOff"),
  
  // EDIT
  Undo(null,"edit-undo"),
  Redo(null,""),  
  
  //NAVIGATION ICONS
  GotoFirst(null,"go-first"),
  GotoLast(null,"go-last"),
  GotoFirstRed(null,"go-first-red"),
  GotoLastRed(null,"go-last-red"),
  GotoNext(null,"go-next"),
  GotoPrevious(null,"go-previous"),
  Plus(null, "list-add"),
  Minus(null, "list-remove"),
  PlusS(null, "plusSmall"),
  MinusS(null, "minusSmall"),
  Refresh(null,"view-refresh"),
  Settings(null,"preferences-system"),
  // cut/copy/paste
  Copy(null,"copy"),
  Paste(null,"paste"),
  // files/folder
  Open(null,"document-open"),
  Save(null,"document-save"),
  SaveAs(null,"document-save-as"),
  StoreToFile(null,"media-floppy"),
  StoreToFileHex(null,"media-floppy-hex"),
  FolderSavedSearch(null, "folder-saved-search"),
  // exit
  Close(null,"close"),
  CloseX(null,"x_red_s"),
  Exit(null,"system-log-out"),
  
  Repair(null,"repair"),
  // panel icons
  HelpHide(null,"hideHelp4"),
  FramePinned(null,"pinned_blue_15x16"),
  FrameUnpinned(null,"unpinned_blue_18x16"),
  // blocking icons
  Locked(null,"lock-closed"),
  UnLocked(null,"lock-open"),
  // range popup icons
  RangeMaxHor(null,"rangeMax_Hori"),
  RangeMinHor(null,"rangeMin_Hori"),
  RangeMaxVert(null,"rangeMax_Vert"),
  RangeMinVert(null,"rangeMin_Vert"),
  RangeMaxHorW(null,"rangeMax_Hori_white"),
  RangeMinHorW(null,"rangeMin_Hori_white"),
  RangeMaxVertW(null,"rangeMax_Vert_white"),
  RangeMinVertW(null,"rangeMin_Vert_white"),
  // device icons
  SpcDowlnload(null,"spcdownload_16x16"),
  SpcUpload(null,"spcupload_16x16"),
  Spc7kS(null,"spc7k"),
  Spc71kS(null,"spc7100"),
  TsxS(null,"tsx_16x16"),
  Wiz(null, "wizard-16x16"),
  WizS(null, "wizard-32x32"),
  // LUT
  Heden256(null,"heden256"),
  Heden512(null,"heden512"),

  LutToWholeChain(null,"lutToChain"),
  LutToSingleSpc(null,"lutToSPC"),

  // LOGOS
  Logo3ality(null,"3ality"),
  
  // led
  LedBlack(null,"black_led"),
  LedGreen(null,"green_led"),
  LedGreenDark(null,"darkgreen_led"),
  LedBlue(null,""),
  LedRed(null,"red_led"),
  LedYellow(null,""),
  // small led
  LedBlackSmall(null,""),
  LedGreenSmall(null,""),
  LedGreenDarkSmall(null,""),
  LedBlueSmall(null,""),
  LedRedSmall(null,""),
  
  ;
  /**
   * Filled on the first successful load. It stays null while the resource cannot be found, so each
   * later call searches again and returns null.
   */
  private ImageIcon icon;
  private String fileName;

  /**
   * Every constant here passes null for the icon, so loading is always deferred to getIcon.
   */
  Ticon(ImageIcon icon, String name) {
    this.icon = icon;
    this.fileName = name;
  }

  public ImageIcon getIcon() {
    if(icon == null) {
      // The name is wrapped in the TSX folder prefix and a .png suffix, so "ok_16x16" resolves to
      // "/tsx/gui/icons/ok_16x16.png".
      icon = DeviceImageIconLoader.loadTsxIcon(fileName);
    }
    return icon;
  }

  /**
   * Does the same lazy load as the instance method, reached through the constant passed in; a null
   * argument throws NullPointerException on the field access.
   */
  public static ImageIcon getIcon(Ticon ticon){
    if(ticon.icon == null) {
      ticon.icon = DeviceImageIconLoader.loadTsxIcon(ticon.fileName);
    }
    return ticon.icon;
  }
}
