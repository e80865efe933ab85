package com.j3d.filetype.lutfile;

/**
 * defines the key names for use in lut-file.
 * a lut file consists of sections like [general_info], [focus_info], [iris_info],
 * [zoom_info], [curveinfo], [nodes], [focus_nodes], [iris_nodes] and [zoom_nodes].
 * Within each section a number of key-value entries is given.
 */
public interface LutFileKeys
{
  /** indicating start of curve-info-section */
  public static final String SECTION_CURVEINFO = "[curveinfo]" ;

  /** number of curves in all! */
  public static final String ATTR_NUM_OF_CURVES="curves";
  /** entry in num-of-curves-entry */
  public static final String ATTR_NODES          ="nodes";
  /** information about lens like nodalpoint etc. */
  public static final String ATTR_INFO           ="info";
  /** name of the underlying rig */
  public static final String ATTR_RIG            ="rig";
  /** calibration io */
  public static final String ATTR_CALIB_IO       ="calibio";
  /** minimum io */
  public static final String ATTR_MINIM_IO       ="minimio";
  /** unit for calibr io */
  public static final String ATTR_CALIB_IO_UNIT  ="calibiounit";
  /** minimun inter ocular mode */
  public static final String ATTR_MIN_INTER_AXIAL_MODE  ="minInterOcularMode";
  /** maximum inter ocular mode */
  public static final String ATTR_MAX_INTER_AXIAL_MODE  ="maxInterOcularMode";
  /** tweak reserve */
  public static final String ATTR_TWEAK_RESERVE  ="tweakReserve";
  /** lut optimization */
  public static final String ATTR_ENABLE_LUT_OPTIMIZATION  ="enableLUTOptimization";
  /** iax mode */
  public static final String ATTR_IAX_MODE       ="iaxmode";

  /** consisting of all available attributes. */
  public static final String[] TRACKING_INFO_ATTRIBUTES =
    new String[] {ATTR_NUM_OF_CURVES, ATTR_NODES, ATTR_INFO, ATTR_RIG, ATTR_CALIB_IO, ATTR_MINIM_IO,
                  ATTR_CALIB_IO_UNIT, ATTR_MIN_INTER_AXIAL_MODE, ATTR_MAX_INTER_AXIAL_MODE, ATTR_TWEAK_RESERVE,
                  ATTR_ENABLE_LUT_OPTIMIZATION, ATTR_IAX_MODE };

//============================================================================

  /** indicating start of nodes-section */
  public static final String SECTION_NODES = "[nodes]" ;

  /** current position of servo */
  public static final String ATTR_POSX = "posx";

//============================================================================

  /** indicating start of the general-lens-info-section.*/
  public static final String SECTION_GENERAL_INFO = "[general_info]" ;

  /** short-name of lens */
  public static final String ATTR_LENS_SHORT_NAME= "shortname";
  /** boolean indicating that this lens has focus */
  public static final String ATTR_HAS_FOCUS      = "hasfocus";
  /** minimum focus-distance if present */
  public static final String ATTR_FOCUS_MIN      = "focusmin";
  /** boolean indicating that this lens has iris */
  public static final String ATTR_HAS_IRIS       = "hasiris";
  /** minimum iris-number if present */
  public static final String ATTR_IRIS_MIN       = "irismin";
  /** true iff lens has a zoom-mechanic */
  public static final String ATTR_HAS_ZOOM       = "haszoom";
  /** minimum zoom distance if present */
  public static final String ATTR_ZOOM_MIN       = "zoommin";
  /** maximum zoom distance if present */
  public static final String ATTR_ZOOM_MAX       = "zoommax";
  /** indicate that this lens may have a doubler attached */
  public static final String ATTR_DOUBLER        = "doubler";
  /** special mode */
  public static final String ATTR_METAMODE       = "metamode";
  /** length */
  public static final String ATTR_LENS_LENGTH    = "length";
  /** diametre */
  public static final String ATTR_LENS_DIAMETER  = "diameter";
  /** weight */
  public static final String ATTR_LENS_WEIGHT    = "weight";
  /** manufactor-code */
  public static final String ATTR_LENS_MANUFACTURER="manufacturer";
  /** lense-name */
  public static final String ATTR_LENS_NAME      = "name";
  /** lense-code */
  public static final String ATTR_LENS_CODE      = "lenscode";
  /** position of nodal-point */
  public static final String ATTR_LENS_NODAL_POINT = "nodalpoint";
  /** name of lense as applied on pair marker */
  public static final String ATTR_LENS_PAIR_NAME = "pairname";

//============================================================================

  /** indicating start of the focus-info-section */
  public static final String SECTION_FOCUS_INFO = "[focus_info]" ;

//============================================================================

  /** indicating start of the focus-nodes-section */
  public static final String SECTION_FOCUS_NODES = "[focus_nodes]" ;

//============================================================================

  /** indicating start of the iris-info-section */
  public static final String SECTION_IRIS_INFO = "[iris_info]" ;

//============================================================================

  /** indicating start of the iris-nodes-section */
  public static final String SECTION_IRIS_NODES = "[iris_nodes]" ;

//============================================================================

  /** indicating start of the zoom-info-section */
  public static final String SECTION_ZOOM_INFO = "[zoom_info]" ;

//============================================================================

  /** indicating start of the zoom-nodes-section */
  public static final String SECTION_ZOOM_NODES = "[zoom_nodes]" ;

//============================================================================

  /** prefix for explicit node */
  public static final String ATTR_NODE_PRE = "node";

//============================================================================
//============================================================================

  /** entry for storing in a map */
  static final String CURVES = "allcurves";
  /** entry for storing in a map */
  static final String NODES  = "allnodes";

}//interface LutFileKeys
