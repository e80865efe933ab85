/*
 * Maps each named icon constant to an image base name and loads the image only when it is first
 * asked for. The instance getIcon() and the static getIcon(Ticon) both check the constant's cached
 * icon field. When it is null they call DeviceImageIconLoader.loadTsxIcon with the stored name and
 * keep the result, so the two share one cache per constant. Enum constants are singletons, so once
 * filled the cache holds for the whole program.
 */
package com.j3d.gui.image;

import javax.swing.ImageIcon;

public enum Ticon
{
    /**
     * Every constant passes null as the icon, so no image is read when the enum initializes. Two
     * constants given the same base name would each load and cache their own copy.
     */
    Ok                  (null, "ok_16x16"),

    OkS             (null, "ok_10"),
    TodoS           (null, "todo_10"),

    ArrowVertRight                 (null, "ShowArrow"),
    ArrowVertLeft                  (null, "HideArrow"),

    ConnectHor                  (null, "connect-horizontal"),
    ConnectVert                 (null, "connect-vertical"),
    CurveMoveUpDown             (null, "curve"),
    CurveIQ                     (null, "curveIQ"),
    CurveMatchNodes             (null, "matchnodes"),
    CurveTweakMoveHor           (null, "move-hor-red"),
    CurveTweakMoveVert          (null, "move-ver-red"),

    CurveSetStartPoint          (null, "StartPoint2"),
    CurveSetEndPoint            (null, "EndPoint2"),

    Curve2WayValidateFromL      (null, "validFromLeft"),
    Curve2WayValidateToL        (null, "validToLeft"),
    Curve2WayValidateFromUp     (null, "validFromUp"),
    Curve2WayValidateToUp       (null, "validToUp"),

    CurveFollowXtoY             (null, "x_follow_y"),
    CurveFollowYtoX             (null, "y_follow_x"),
    CurveFollowOff              (null, "followOff"),
    
    Undo                        (null, "edit-undo"),
    Redo                        (null, ""),


    GotoFirst                   (null, "go-first"),
    GotoLast                    (null, "go-last"),

    GotoFirstRed                   (null, "go-first-red"),
    GotoLastRed                    (null, "go-last-red"),

    GotoNext                    (null, "go-next"),
    GotoPrevious                (null, "go-previous"),
    Plus                        (null, "list-add"),
    Minus                       (null, "list-remove"),
    PlusS                       (null, "plusSmall"),
    MinusS                      (null, "minusSmall"),
    Refresh                     (null, "view-refresh"),
    Settings                    (null, "preferences-system"),
    Copy                        (null, "copy"),
    Paste                       (null, "paste"),
    Open                        (null, "document-open"),
    Save                        (null, "document-save"),
    SaveAs                      (null, "document-save-as"),
    StoreToFile                 (null, "media-floppy"),
    StoreToFileHex              (null, "media-floppy-hex"),

    FolderSavedSearch          (null, "folder-saved-search"),

    Close                       (null, "close"),
    CloseX                      (null, "x_red_s"),

    Exit                        (null, "system-log-out"),
    Repair                      (null, "repair"),
    
    HelpHide                    (null, "hideHelp4"),

    FramePinned                 (null, "pinned_blue_15x16"),
    FrameUnpinned               (null, "unpinned_blue_18x16"),
    
    Locked                      (null, "lock-closed"),
    UnLocked                    (null, "lock-open"),

    RangeMaxHor                     (null, "rangeMax_Hori"),
    RangeMinHor                     (null, "rangeMin_Hori"),

    RangeMaxVert                     (null, "rangeMax_Vert"),
    RangeMinVert                     (null, "rangeMin_Vert"),

    RangeMaxHorW                     (null, "rangeMax_Hori_white"),
    RangeMinHorW                     (null, "rangeMin_Hori_white"),

    RangeMaxVertW                     (null, "rangeMax_Vert_white"),
    RangeMinVertW                     (null, "rangeMin_Vert_white"),
    
    SpcDowlnload                    (null, "spcdownload_16x16"),
    SpcUpload                       (null, "spcupload_16x16"),
    Spc7kS                          (null, "spc7k"),
    Spc71kS                         (null, "spc7100"),
    TsxS                            (null, "tsx_16x16"),

    Wiz                             (null, "wizard-16x16"),
    WizS                            (null, "wizard-32x32"),
    Heden256                        (null, "heden256"),
    Heden512                        (null, "heden512"),

    LutToWholeChain                 (null, "lutToChain"),
    LutToSingleSpc                  (null, "lutToSPC"),

    Logo3ality                  (null, "3ality"),

    LedBlack                    (null, "black_led"),
    LedGreen                    (null, "green_led"),
    LedGreenDark                (null, "darkgreen_led"),
    LedRed                      (null, "red_led");

    ;


    /**
     * Per-constant cache. It is written on the first successful lookup and returned as-is after
     * that, and it is mutable even though the constant itself is shared.
     */
    private ImageIcon icon;
    /**
     * Base name handed unchanged to loadTsxIcon on every load attempt. Only the constructor sets
     * it.
     */
    private String fileName;

    /**
     * Enum constructors are implicitly private, so the constants above are the only instances and
     * the only place both fields are set.
     */
    Ticon(ImageIcon icon, String name)
    {
        this.icon = icon;
        this.fileName = name;
    }

    /**
     * Returns the cached icon if there is one, otherwise loads and stores it. If the loader
     * returns null the field stays null, so the next call tries the load again.
     */
    public ImageIcon getIcon()
    {
        if (this.icon == null)
        {
            this.icon = DeviceImageIconLoader.loadTsxIcon(fileName);
        }
        return icon;
    }

    /**
     * Same lazy lookup as the instance method, working on the given constant's fields directly, so
     * an icon loaded through either form is reused by the other. A null argument throws
     * NullPointerException at the first field access.
     */
    public static ImageIcon getIcon(Ticon bicon)
    {
        if (bicon.icon == null)
        {
            bicon.icon = DeviceImageIconLoader.loadTsxIcon(bicon.fileName);
        }
        return bicon.icon;
    }
}
