/*
 * Defines the command keys that CmdPort knows for the IntelleCal side and collects them in one
 * shared instance, built when the class loads. Each key is a static CmdPortCmdKey made from a
 * name, a numeric id, a text key, a default value string and an OrderPriority. Loading the class
 * creates INSTANCE. Its private constructor runs the base constructor, then init(), which calls
 * the overridden fillCmdKeyList(). That method appends this class's keys, then the keys added by
 * the base fillCmdKeyList(), then Unknown. Callers reach the filled list only through
 * getInstance().
 */
package com.j3d.comm.cmdPort.defs;

import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;

/**
 * Holds all known InteleCal Cmd keys for CmdPort.
 *
 */
public final class CmdPortKnownCmdKeysIntelleCal extends CmdPortKnownCmdKeysIntelle
{

    /**
     * Its id 0x11100000 sits apart from the 0x411000xx ids used by every other key in this class.
     * It is one of only two keys here built with OrderPriority.PrioMax; the other is
     * PnInOperatorMode.
     */
    public static final CmdPortCmdKey AutoConnectKeyIntelleCal               = new CmdPortCmdKey("AutoConnectKeyIntelleCal"                  ,0x11100000  ,"3ALITY_TECHNICA_INTELLECAL_AUTOCONNECT" ,""          ,OrderPriority.PrioMax          );
    //Properties
    public static final CmdPortCmdKey PnStandaloneZoomNodes                  = new CmdPortCmdKey("PnStandaloneZoomNodes"                     ,0x41100001  ,"standaloneZoomNodes"                     ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnTrackingNodes                        = new CmdPortCmdKey("PnTrackingNodes"                           ,0x41100002  ,"trackingNodes"                           ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnInStandaloneZoomMode                 = new CmdPortCmdKey("PnInStandaloneZoomMode"                    ,0x41100003  ,"inStandaloneZoomMode"                    ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnSipAddress                           = new CmdPortCmdKey("PnSipAddress"                              ,0x41100004  ,"sipAddress"                              ,""          ,OrderPriority.PrioNormal       );
    /**
     * Unlike most properties, this key starts from the default string "-1" rather than an empty
     * default.
     */
    public static final CmdPortCmdKey PnIntelleCalState                      = new CmdPortCmdKey("PnIntelleCalState"                         ,0x41100008  ,"intellecalState"                         ,"-1"        ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnNumberOfMatches                      = new CmdPortCmdKey("PnNumberOfMatches"                         ,0x41100009  ,"numberOfMatches"                         ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnImagesReady                          = new CmdPortCmdKey("PnImagesReady"                             ,0x4110000A  ,"imagesReady"                             ,""          ,OrderPriority.PrioNormal       );
    /**
     * The text keys for the two ROI properties are snake_case (roi_right_eye, roi_left_eye), not
     * the camel case of their field names.
     */
    public static final CmdPortCmdKey PnRoiSelectionRight                    = new CmdPortCmdKey("PnRoiSelectionRight"                       ,0x4110000B  ,"roi_right_eye"                           ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnRoiSelectionLeft                     = new CmdPortCmdKey("PnRoiSelectionLeft"                        ,0x4110000C  ,"roi_left_eye"                            ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnIntelleCalProgress                   = new CmdPortCmdKey("PnIntelleCalProgress"                      ,0x4110000D  ,"intellecalProgress"                      ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnMaxZoom                              = new CmdPortCmdKey("PnMaxZoom"                                 ,0x4110000E  ,"maximumZoom"                             ,""          ,OrderPriority.PrioNormal       );
    /**
     * The text key is backgroundFocus, so a search for the field name alone will not find where
     * the value travels as text. The same holds for the iris and foreground keys that follow.
     */
    public static final CmdPortCmdKey PnBackFocus                            = new CmdPortCmdKey("PnBackFocus"                               ,0x4110000F  ,"backgroundFocus"                         ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnBackIris                             = new CmdPortCmdKey("PnBackIris"                                ,0x41100010  ,"backgroundIris"                          ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnForeFocus                            = new CmdPortCmdKey("PnForeFocus"                               ,0x41100011  ,"foregroundFocus"                         ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnForeIris                             = new CmdPortCmdKey("PnForeIris"                                ,0x41100012  ,"foregroundIris"                          ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnIsBusy                               = new CmdPortCmdKey("PnIsBusy"                                  ,0x41100013  ,"isBusy"                                  ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnRigIsInverted                        = new CmdPortCmdKey("PnRigIsInverted"                           ,0x41100014  ,"rigIsInverted"                           ,""          ,OrderPriority.PrioNormal       );
    /**
     * It defaults to the string "false" and carries PrioMax. It therefore differs from the
     * neighbouring properties in both its default value and its priority argument.
     */
    public static final CmdPortCmdKey PnInOperatorMode                       = new CmdPortCmdKey("PnInOperatorMode"                          ,0x41100015  ,"inOperatorMode"                          ,"false"     ,OrderPriority.PrioMax          );
    public static final CmdPortCmdKey PnIntelleCalMessage                    = new CmdPortCmdKey("PnIntelleCalMessage"                       ,0x41100016  ,"intellecalMessage"                       ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnMetaFocalLength                      = new CmdPortCmdKey("PnMetaFocalLength"                         ,0x41100017  ,"focalLength"                             ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnMetaFocusDistance                    = new CmdPortCmdKey("PnMetaFocusDistance"                       ,0x41100017  ,"focusDistance"                           ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnMetaAperture                         = new CmdPortCmdKey("PnMetaAperture"                            ,0x41100018  ,"aperture"                                ,""          ,OrderPriority.PrioNormal       );

    /**
     * The data-type keys use their own block, 0x411000B0 to 0x411000B3, separate from the property
     * ids. fillCmdKeyList adds them only after every property.
     */
    public static final CmdPortCmdKey DataType3dLut                          = new CmdPortCmdKey("DataType3dLut"                             ,0x411000B0  ,"3dlutfile"                               ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey DataTypeZmatchingLut                   = new CmdPortCmdKey("DataTypeZmatchingLut"                      ,0x411000B1  ,"zmatchinglutfile"                        ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey DataTypeImageDataRight                 = new CmdPortCmdKey("DataTypeImageDataRight"                    ,0x411000B2  ,"right_eye_image"                         ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey DataTypeImageDataLeft                  = new CmdPortCmdKey("DataTypeImageDataLeft"                     ,0x411000B3  ,"left_eye_image"                          ,""          ,OrderPriority.PrioNormal       );
    /**
     * PnLockGroup has the single id 0x411000C0, between the data-type block and the 0x411000D0
     * block. Its place in the list is set by the add order, not by this id.
     */
    public static final CmdPortCmdKey PnLockGroup                            = new CmdPortCmdKey("PnLockGroup"                               ,0x411000C0  ,"intellecalLockGroup"                     ,""          ,OrderPriority.PrioNormal       );

    /**
     * Ids from 0x411000D0 through 0x411000EC follow in steps of one in declaration order. The keys
     * here use snake_case or camel-case text keys, with "false" as the default for the
     * boolean-named ones.
     */
    public static final CmdPortCmdKey PnTracking                             = new CmdPortCmdKey("PnTracking"                                ,0x411000D0  ,"isTrackingPointsSet"                     ,"false"     ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnVismode                              = new CmdPortCmdKey("PnVismode"                                 ,0x411000D1  ,"visMode"                                 ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnEnableFocusOptimization              = new CmdPortCmdKey("PnEnableFocusOptimization"                 ,0x411000D2  ,"isFocusOptimizationEnabled"              ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnUpsideDown                           = new CmdPortCmdKey("PnUpsideDown"                              ,0x411000D3  ,"isUpsideDown"                            ,"false"     ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnCurrentMsg                           = new CmdPortCmdKey("PnCurrentMsg"                              ,0x411000D4  ,"cur_msg"                                 ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnMsgId                                = new CmdPortCmdKey("PnMsgId"                                   ,0x411000D5  ,"cur_msg_id"                              ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnXshift                               = new CmdPortCmdKey("PnXshift"                                  ,0x411000D6  ,"xshift"                                  ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnYshift                               = new CmdPortCmdKey("PnYshift"                                  ,0x411000D7  ,"yshift"                                  ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnZoomShift                            = new CmdPortCmdKey("PnZoomShift"                               ,0x411000D8  ,"zshift"                                  ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnCurrentZoom                          = new CmdPortCmdKey("PnCurrentZoom"                             ,0x411000D9  ,"current_zoom"                            ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnZoomDirection                        = new CmdPortCmdKey("PnZoomDirection"                           ,0x411000DA  ,"zoom_direction"                          ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnBackwardPosition                     = new CmdPortCmdKey("PnBackwardPosition"                        ,0x411000DB  ,"backward_positions"                      ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnForwardPosition                      = new CmdPortCmdKey("PnForwardPosition"                         ,0x411000DC  ,"forward_positions"                       ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey Pn3dPositions                          = new CmdPortCmdKey("Pn3dPositions"                             ,0x411000DD  ,"3d_positions"                            ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnCppServerAddress                     = new CmdPortCmdKey("PnCppServerAddress"                        ,0x411000DE  ,"cppserver_address"                       ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnCppServerPort                        = new CmdPortCmdKey("PnCppServerPort"                           ,0x411000DF  ,"cppserver_port"                          ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnWarningMsg                           = new CmdPortCmdKey("PnWarningMsg"                              ,0x411000E0  ,"warningMessage"                          ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnMaxZoomMsg                           = new CmdPortCmdKey("PnMaxZoomMsg"                              ,0x411000E1  ,"max_zoom_message"                        ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnBackFocusMsg                         = new CmdPortCmdKey("PnBackFocusMsg"                            ,0x411000E2  ,"back_focus_message"                      ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnBackIrisMsg                          = new CmdPortCmdKey("PnBackIrisMsg"                             ,0x411000E3  ,"back_iris_message"                       ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnForeFocusMsg                         = new CmdPortCmdKey("PnForeFocusMsg"                            ,0x411000E4  ,"fore_focus_message"                      ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnForeIrisMsg                          = new CmdPortCmdKey("PnForeIrisMsg"                             ,0x411000E5  ,"fore_iris_message"                       ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnPlayBtnState                         = new CmdPortCmdKey("PnPlayBtnState"                            ,0x411000E6  ,"play_button_state"                       ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnExpectedDuration                     = new CmdPortCmdKey("PnExpectedDuration"                        ,0x411000E7  ,"expected_duration"                       ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnErrorMsg                             = new CmdPortCmdKey("PnErrMsg"                                  ,0x411000E8  ,"error_message"                           ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnInfoMsg                              = new CmdPortCmdKey("PnInfoMsg"                                 ,0x411000E9  ,"info_message"                            ,""          ,OrderPriority.PrioNormal       );
    /**
     * The two trigger keys come last among the properties in both the declarations and the add
     * order. They are the final properties appended before the data types.
     */
    public static final CmdPortCmdKey PnTrigger3dLutFileReady                = new CmdPortCmdKey("PnTrigger3dLutFileReady"                   ,0x411000EA  ,"3dlutfile_ready"                         ,""          ,OrderPriority.PrioNormal       );
    public static final CmdPortCmdKey PnTriggerZoomMatchingFileReady         = new CmdPortCmdKey("PnTriggerZoomMatchingFileReady"            ,0x411000EB  ,"zmatchingfile_ready"                     ,""          ,OrderPriority.PrioNormal       );
    /**
     * Declared last, but fillCmdKeyList adds it ahead of the other message keys, directly after
     * PnCppServerPort.
     */
    public static final CmdPortCmdKey PnFocusMatcherWarningMsg               = new CmdPortCmdKey("PnFocusMatcherWarningMsg"                  ,0x411000EC  ,"focus_matcher_warning_msg"               ,""          ,OrderPriority.PrioNormal       );

    // Singleton instance
    private static CmdPortKnownCmdKeysIntelleCal INSTANCE = new CmdPortKnownCmdKeysIntelleCal();


    /**
     * Constructor.
     * Fills all known CmdKeys to the list.
     */
    private CmdPortKnownCmdKeysIntelleCal()
    {
        // Base-class field initializers and constructor body finish here, before init() appends to
        // the inherited knownCmdKeys.
        super();
        // Filling the list inside the private constructor means it is complete by the time
        // INSTANCE is assigned and getInstance() can return it.
        init();
    }


    /**
     * Init all CmdKeys in here.
     */
    private void init()
    {
        // Dispatches to the override in this class. That override in turn pulls in the base keys
        // through super.fillCmdKeyList().
        fillCmdKeyList();
    }


    /**
     * Add all known CmdKeys to list.
     *
     * @see com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle#fillCmdKeyList()
     */
    @Override
    protected void fillCmdKeyList()
    {
        // Properties first
        knownCmdKeys.add( AutoConnectKeyIntelleCal );
        // List positions follow these add calls, not the field order above.
        // AutoConnectKeyIntelleCal is first, and this key is second.
        knownCmdKeys.add( PnStandaloneZoomNodes );
        knownCmdKeys.add( PnTrackingNodes );
        knownCmdKeys.add( PnInStandaloneZoomMode );
        knownCmdKeys.add( PnSipAddress );
        knownCmdKeys.add( PnIntelleCalState );
        // PnLockGroup becomes the seventh entry added here, right after PnIntelleCalState and
        // before PnNumberOfMatches, although it is declared much later with the id 0x411000C0.
        knownCmdKeys.add( PnLockGroup );
        knownCmdKeys.add( PnNumberOfMatches );
        knownCmdKeys.add( PnIsBusy );
        knownCmdKeys.add( PnRigIsInverted );
        knownCmdKeys.add( PnInOperatorMode );
        knownCmdKeys.add( PnImagesReady );
        // Left is added before right, the reverse of the declaration order of the two ROI keys.
        knownCmdKeys.add( PnRoiSelectionLeft );
        knownCmdKeys.add( PnRoiSelectionRight );
        knownCmdKeys.add( PnIntelleCalProgress );
        knownCmdKeys.add( PnMaxZoom );
        knownCmdKeys.add( PnBackFocus );
        knownCmdKeys.add( PnBackIris );
        knownCmdKeys.add( PnForeFocus );
        knownCmdKeys.add( PnForeIris );
        knownCmdKeys.add( PnIntelleCalMessage);
        // The three metadata keys go in together, after PnIntelleCalMessage and before the
        // current-message keys.
        knownCmdKeys.add( PnMetaFocalLength );
        knownCmdKeys.add( PnMetaFocusDistance );
        knownCmdKeys.add( PnMetaAperture );
        knownCmdKeys.add( PnCurrentMsg );
        knownCmdKeys.add( PnMsgId );
        knownCmdKeys.add( PnXshift );
        knownCmdKeys.add( PnYshift );
        knownCmdKeys.add( PnZoomShift );
        knownCmdKeys.add( PnCurrentZoom );
        knownCmdKeys.add( PnZoomDirection );
        knownCmdKeys.add( PnBackwardPosition );
        knownCmdKeys.add( PnForwardPosition );
        knownCmdKeys.add( Pn3dPositions );
        knownCmdKeys.add( PnCppServerAddress );
        knownCmdKeys.add( PnCppServerPort );
        // This warning key is placed ahead of the five per-setting message keys and the
        // play-button and duration keys, not beside PnWarningMsg.
        knownCmdKeys.add( PnFocusMatcherWarningMsg );
        knownCmdKeys.add( PnMaxZoomMsg );
        knownCmdKeys.add( PnBackFocusMsg );
        knownCmdKeys.add( PnBackIrisMsg );
        knownCmdKeys.add( PnForeFocusMsg );
        knownCmdKeys.add( PnForeIrisMsg );
        knownCmdKeys.add( PnPlayBtnState );
        knownCmdKeys.add( PnExpectedDuration );
        // The info, warning and error messages are added in that order. This differs from their
        // declaration order of warning, error, info.
        knownCmdKeys.add( PnInfoMsg);
        knownCmdKeys.add( PnWarningMsg);
        knownCmdKeys.add( PnErrorMsg);
        knownCmdKeys.add( PnTrigger3dLutFileReady);
        knownCmdKeys.add( PnTriggerZoomMatchingFileReady );

        // and datatype
        knownCmdKeys.add( DataType3dLut );
        // The four data-type keys follow every property, so they form one run in the list just
        // before the base keys.
        knownCmdKeys.add( DataTypeZmatchingLut );
        knownCmdKeys.add( DataTypeImageDataRight );
        knownCmdKeys.add( DataTypeImageDataLeft );

        // The keys registered by the base class are appended only after all of this class's own
        // keys, so IntelleCal keys come first in the shared list.
        super.fillCmdKeyList();
        // Unknown is appended after the base keys, which makes it the final entry added by this
        // method.
        knownCmdKeys.add( Unknown );
    }


    /**
     * Gets the instance to all known InteleCal Keys.
     *
     * @return The instance to all InteleCal Keys.
     */
    public static CmdPortKnownCmdKeysIntelleCal getInstance()
    {
        // Returns the same eagerly built object on every call. Static fields initialize in textual
        // order, so the key constants above are already set when INSTANCE's constructor runs
        // fillCmdKeyList. Placing INSTANCE above them would add null references instead.
        return INSTANCE;
    }


}
