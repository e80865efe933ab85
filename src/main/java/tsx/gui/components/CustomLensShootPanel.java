/*
 * Shows up to five lens and stereo rows (focus, iris, zoom, convergence distance, interaxial) that
 * both display and edit a TsxMetricControl reached through a TsxInfoCollection. The panel observes
 * that metric: notifications go through update into updateValues, which copies each shown row's
 * raw value, formatted metric text and active flag into the row's rail, label and checkbox. User
 * edits go the other way, through railPropertyChange and activeItemChanged, into the metric
 * setters. The shared updateDisabled flag keeps the two directions from feeding each other. Rows
 * are found by component-name prefixes, so showing, hiding and enabling act on whole rows, and
 * when the panel becomes visible onShow first pushes the controls' state into the metric and then
 * reads it back.
 */
package tsx.gui.components;

import com.j3d.gui.components.RailControl;

import java.awt.Component;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.utility.VisibilityListener;

/**
 *
 * A Swing panel that displays a control to view metrics, active/inactive state and adjustments of lens functions like
 * focus, iris (aperture), zoom wide/tele.
 *
 */
public class CustomLensShootPanel extends javax.swing.JPanel implements java.util.Observer {

  /**
   * Initial value given to the three def fields in initValues.
   */
  private static final int DEFAULT_VALUE_INIT = 0;

  /**
   * Lower bound copied into every min field by initValues, and from there into the rail ranges.
   */
  private static final int DEFAULT_VALUE_MIN = 0;

  /**
   * Upper bound for the rails: 1 << 16 is 65536, so this is 65535, the largest unsigned 16-bit
   * value, and a rail spans 0 to 65535.
   */
  private static final int DEFAULT_VALUE_MAX = (1 << 16) - 1;

  /**
   * Name prefix of the focus row. All six focus components have names starting with it
   * (focusLabel, focusLE, focusRailControl, focusRE, focusActive, focusMeta), so one startsWith
   * test selects the whole row.
   */
  private static final String PREFIX_FOCUS = "focus";

  /**
   * Name prefix of the iris row, matched the same way; no component of another row has a name
   * starting with these letters.
   */
  private static final String PREFIX_IRIS = "iris";

  /**
   * Name prefix of the zoom row, used by activateControls, enableControls and the show and update
   * paths.
   */
  private static final String PREFIX_ZOOM = "zoom";

  /**
   * Name prefix of the convergence-distance row; its components use longer names such as
   * cvdFarLabel or cvdActiveCheckBox, which still start with it.
   */
  private static final String PREFIX_CVD = "cvd";

  /**
   * Name prefix of the interaxial row, matched like the others.
   */
  private static final String PREFIX_IAX = "iax";

  /**
   * Gives access to the observed metric. It stays null until setTsxInfo is called, and every path
   * that reads or writes the metric checks it for null first.
   */
  private TsxInfoCollection tsxInfo;

  /**
   * Title of the titled border; null or empty means no border at all, see setBorderName.
   */
  private String borderName;

  /**
   * Row visibility flags. activateControls applies them to the components, and updateValues and
   * restoreControls only touch rows whose flag is true. Focus, iris and zoom start visible.
   */
  private boolean showFocus = true;

  private boolean showIris = true;

  private boolean showZoom = true;

  /**
   * Off by default, so the convergence row is hidden after construction until setShowCvd(true) is
   * called.
   */
  private boolean showCvd = false;

  /**
   * Off by default, like the convergence row; the interaxial row stays hidden until
   * setShowIax(true).
   */
  private boolean showIax = false;

  /**
   * Reports when this panel becomes visible and runs onShow at that moment. updateValues also asks
   * it whether the panel is visible before reading the metric. Final, and assigned only once in
   * the constructor, after init.
   */
  private final VisibilityListener visi;

  /**
   * Default, minimum and maximum for focus, filled by initValues. initComponents reads the min and
   * max when it sets the focus rail range, so initValues must run before it.
   */
  private int defLensFocusValue;

  private int minLensFocusValue;

  private int maxLensFocusValue;

  /**
   * Iris counterparts of the focus range, set in initValues and read by initComponents for the
   * iris rail.
   */
  private int defLensIrisValue;

  private int minLensIrisValue;

  private int maxLensIrisValue;

  /**
   * Zoom counterparts, set in initValues and read by initComponents when it sets rail ranges.
   */
  private int defLensZoomValue;

  private int minLensZoomValue;

  private int maxLensZoomValue;

  /**
   * Re-entrancy guard. It is true while the panel itself writes to its controls or to the metric,
   * so the events those writes raise are dropped by update, railPropertyChange and
   * activeItemChanged instead of being echoed back.
   */
  private boolean updateDisabled = false;

  // <editor-fold defaultstate="collapsed" desc="- Creation -">

  public CustomLensShootPanel() {
    // Builds the controls first. visi is assigned only afterwards, which works because init never
    // calls updateValues, the one method that reads visi. onShow, handed to the VisibilityListener
    // next, is already set, since instance field initializers run before the constructor body.
    init();

    // this visibility listener runs onShow when the component becomes visible
    visi = new VisibilityListener(this, onShow, null);
  }

  /**
   * Initialize the control. Set up the gui values resp. component values and its layout.
   */
  private void init() {
    // Order matters: the ranges must exist before initComponents passes them to the rails, and
    // activateControls iterates components that only initComponents creates.
    initValues();
    initComponents();
    // Applies the show flags to the new rows, which hides the convergence and interaxial rows by
    // default.
    activateControls();
  }

  /**
   * Initialize the local attributes to the default values.
   */
  private void initValues() {
    // All three lens functions start with the same range, 0 to 65535, and a default of 0.
    defLensFocusValue = DEFAULT_VALUE_INIT;
    minLensFocusValue = DEFAULT_VALUE_MIN;
    maxLensFocusValue = DEFAULT_VALUE_MAX;

    defLensIrisValue = DEFAULT_VALUE_INIT;
    minLensIrisValue = DEFAULT_VALUE_MIN;
    maxLensIrisValue = DEFAULT_VALUE_MAX;

    defLensZoomValue = DEFAULT_VALUE_INIT;
    minLensZoomValue = DEFAULT_VALUE_MIN;
    maxLensZoomValue = DEFAULT_VALUE_MAX;
  }

  /**
   * Shows/hides controls and text labels dependend on the current show... attributes.
   */
  private void activateControls() {
    // Each call walks all thirty children of controlBackPanel (five rows of six components), and
    // only components with the matching prefix change, so one row's flag never affects another
    // row.
    activateControls(PREFIX_FOCUS, this.showFocus);
    activateControls(PREFIX_IRIS, this.showIris);
    activateControls(PREFIX_ZOOM, this.showZoom);
    activateControls(PREFIX_CVD, this.showCvd);
    activateControls(PREFIX_IAX, this.showIax);
  }

  /**
   * Iterates controls (components) and shows or hides those whose name starts with a given prefix.
   *
   * @param prefix The prefix to test all component names that they start with the prefix. If so, the prefixed controls must be visible or not.
   * @param active Makes the controls visible (true) or hides them (false).
   */
  private void activateControls(String prefix, boolean active) {
    // if the name of the control component starts with the prefix the component is shown or hidden
    for (Component c : controlBackPanel.getComponents()) {
      // Every child of controlBackPanel needs a name here; a child without one could yield null,
      // and startsWith would then throw NullPointerException. A row's name label, end labels,
      // rail, checkbox and meta label all match, so the row appears or disappears as a whole.
      if (c.getName().startsWith(prefix)) {
        c.setVisible(active);
      }
    }
  }

  /*
   * Enables or disables the rail controls whose name starts with the given prefix.
   */
  private void enableControls(String prefix, boolean enable) {
    // only rail controls with a name starting with the prefix are enabled/disabled
    for (Component c : controlBackPanel.getComponents()) {
      // instanceof is tested first, so only rail names are read. Only rails are switched: the
      // row's checkbox stays enabled, so the user can reactivate a row. Example:
      // enableControls("zoom", false) disables zoomRailControl and leaves zoomActive, zoomLE,
      // zoomRE and zoomMeta untouched.
      if ((c instanceof com.j3d.gui.components.RailControl) && (c.getName().startsWith(prefix))) {
        c.setEnabled(enable);
      }
    }
  }

  /**
   * Pushes the current GUI state of every shown row into the metric, namely the rail value and
   * then the checkbox state. This is the reverse of updateValues. It runs from onShow just before
   * updateValues, so the metric first receives what the panel shows, and updateValues then reads
   * back whatever the metric keeps. Hidden rows are skipped.
   */
  private void restoreControls() {
    // Without a collection there is nowhere to write, and the method does nothing.
    if (tsxInfo != null) {
      // The previous flag is saved and put back at the end rather than cleared, so a call made
      // while a guard is already active leaves that guard active afterwards.
      boolean wasDisabled = updateDisabled;
      // Makes update ignore any notification these setters cause. Otherwise the rows could be
      // reread from the metric while they are still being written into it.
      updateDisabled = true;

      TsxMetricControl tmc = tsxInfo.getTsxMetric();

      // For each shown row the value is written before the active flag, in the fixed order focus,
      // iris, zoom, convergence, interaxial.
      if (showFocus) {
        tmc.setFocusValue(focusRailControl.getValue());
        tmc.setFocusActive(focusActiveCheckBox.isSelected());
      }
      if (showIris) {
        tmc.setIrisValue(irisRailControl.getValue());
        tmc.setIrisActive(irisActiveCheckBox.isSelected());
      }
      if (showZoom) {
        tmc.setZoomValue(zoomRailControl.getValue());
        tmc.setZoomActive(zoomActiveCheckBox.isSelected());
      }
      if (showCvd) {
        tmc.setConvergenceValue(cvdRailControl.getValue());
        tmc.setConvergenceActive(cvdActiveCheckBox.isSelected());
      }
      if (showIax) {
        tmc.setInteraxialValue(iaxRailControl.getValue());
        tmc.setInteraxialActive(iaxActiveCheckBox.isSelected());
      }

      updateDisabled = wasDisabled;
    }
  }

  /**
   * Updates the controls of the panel with the values of the metric control of the TsxInfoCollection. Does nothing
   * while the panel is not visible. While updating, updateDisabled is set so that control events are not written back.
   */
  private void updateValues() {

    // if the panel is not visible don't retrieve values
    if (visi.isComponentVisible() == false) {
      // Reading is skipped while the panel is hidden. onShow calls updateValues again once the
      // panel appears, so the controls catch up then.
      return;
    }

    // Set before any control is touched. Changing a checkbox's selection fires an ItemEvent, and
    // setting a rail may fire a valueChange event. Both handlers return early while this is true,
    // so values just read from the metric are not written straight back.
    updateDisabled = true;

    // With no collection the controls keep their current contents, and only the flag is set and
    // cleared.
    if (tsxInfo != null) {
      TsxMetricControl tmc = tsxInfo.getTsxMetric();

      if (showFocus) {
        // For each shown row the rail gets the raw integer, the meta label gets the metric's
        // formatted text, and the checkbox gets the active flag.
        int val = tmc.getFocusValue();
        focusRailControl.setValue(val);
        focusMetaLabel.setText(tmc.getFocusMetric().toString(3, 2));
        focusActiveCheckBox.setSelected(tmc.isFocusActive());
        // Rail enabling follows the active flag just read, so the rail of an inactive function is
        // disabled while its checkbox remains usable.
        enableControls(PREFIX_FOCUS, focusActiveCheckBox.isSelected());
      }
      if (showIris) {
        int val = tmc.getIrisValue();
        irisRailControl.setValue(val);
        // Iris text comes from its own formatting call, toIrisString, rather than the toString(3,
        // 2) used by the other rows.
        irisMetaLabel.setText(tmc.getIrisMetric().toIrisString());
        irisActiveCheckBox.setSelected(tmc.isIrisActive());
        enableControls(PREFIX_IRIS, irisActiveCheckBox.isSelected());
      }
      if (showZoom) {
        int val = tmc.getZoomValue();
        zoomRailControl.setValue(val);
        zoomMetaLabel.setText(tmc.getZoomMetric().toString(3, 2));
        zoomActiveCheckBox.setSelected(tmc.isZoomActive());
        enableControls(PREFIX_ZOOM, zoomActiveCheckBox.isSelected());
      }
      if (showCvd) {
        int val = tmc.getConvergenceValue();
        cvdRailControl.setValue(val);
        cvdMetaLabel.setText(tmc.getConvergenceMetric().toString(3, 2));
        cvdActiveCheckBox.setSelected(tmc.isConvergenceActive());
        enableControls(PREFIX_CVD, cvdActiveCheckBox.isSelected());
      }
      if (showIax) {
        int val = tmc.getInteraxialValue();
        iaxRailControl.setValue(val);
        iaxMetaLabel.setText(tmc.getInteraxialMetric().toString(3, 2));
        iaxActiveCheckBox.setSelected(tmc.isInteraxialActive());
        enableControls(PREFIX_IAX, iaxActiveCheckBox.isSelected());
      }
    }
    // Cleared to false rather than restored, unlike restoreControls, so no caller can count on the
    // guard still being set after this method returns.
    updateDisabled = false;
  }

  /**
   * Observer callback from the metric. Any notification leads to a full reread through
   * updateValues, but only when the guard is off and the panel is both visible and showing; the
   * cheap flag checks come first.
   */
  @Override
  public void update(Observable observable, Object arg) {
    // Drops notifications caused by the panel's own writes to the metric.
    if (updateDisabled) {
      return;
    }

    // isVisible checks only this panel's own visibility flag. isShowing, below, also requires
    // every ancestor to be visible and the panel to be on screen.
    if (isVisible() == false) {
      return;
    }

    // Only metric notifications cause a reread, and the argument is ignored, so every metric
    // change rereads all shown rows, not just the changed one.
    if (observable instanceof TsxMetricControl) {
      if (isShowing()) {
        updateValues();
      }
    }
  }

  /**
   * Runs when visi reports that the panel has become visible. restoreControls first writes the
   * controls' current values into the metric, then updateValues refreshes every shown row from it.
   * Swapping the two would overwrite the controls from the metric before their state reached it.
   */
  private Runnable onShow = new Runnable() {

    @Override
    public void run() {
      restoreControls();
      updateValues();
    }

  };


  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="- Initialisation -">
  /** This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
   * content of this method is always regenerated by the Form Editor. */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">
  private void initComponents() {
    // Builds a two-level GridBag layout. The panel holds a top separator, controlBackPanel and a
    // bottom separator in rows 0 to 2 of column 0. controlBackPanel holds one row per lens
    // function in grid rows 1 to 5. No gridx is set inside a row, so components take columns left
    // to right in add order: name label, left end label, rail, right end label, active checkbox,
    // meta label.
    java.awt.GridBagConstraints gridBagConstraints;

    JSeparator jSeparatorLensTop1 = new JSeparator();
    controlBackPanel = new JPanel();
    JLabel focusLabel = new JLabel();
    focusNearLabel = new JLabel();
    focusRailControl = new RailControl();
    focusFarLabel = new JLabel();
    focusActiveCheckBox = new JCheckBox();
    focusMetaLabel = new JLabel();
    JLabel irisLabel = new JLabel();
    JLabel irisClosedLabel = new JLabel();
    irisRailControl = new RailControl();
    JLabel irisOpenLabel = new JLabel();
    irisActiveCheckBox = new JCheckBox();
    irisMetaLabel = new JLabel();
    JLabel zoomLabel = new JLabel();
    JLabel zoomWideLabel = new JLabel();
    zoomRailControl = new RailControl();
    JLabel zoomTeleLabel = new JLabel();
    zoomActiveCheckBox = new JCheckBox();
    zoomMetaLabel = new JLabel();
    JLabel cvdLabel = new JLabel();
    JLabel cvdFarLabel = new JLabel();
    cvdRailControl = new RailControl();
    JLabel cvdNearLabel = new JLabel();
    cvdActiveCheckBox = new JCheckBox();
    cvdMetaLabel = new JLabel();
    JLabel iaxLabel = new JLabel();
    JLabel iaxNarrowLabel = new JLabel();
    iaxRailControl = new RailControl();
    JLabel iaxWideLabel = new JLabel();
    iaxActiveCheckBox = new JCheckBox();
    iaxMetaLabel = new JLabel();
    JSeparator jSeparator3dTop1 = new JSeparator();

    setLayout(new java.awt.GridBagLayout());

    jSeparatorLensTop1.setBackground(new java.awt.Color(204, 204, 204));
    jSeparatorLensTop1.setForeground(new java.awt.Color(204, 204, 204));
    // The wide maximum, HORIZONTAL fill and weightx of 1.0 let this 5-pixel-high separator stretch
    // across the panel's full width.
    jSeparatorLensTop1.setMaximumSize(new java.awt.Dimension(32767, 5));
    jSeparatorLensTop1.setMinimumSize(new java.awt.Dimension(50, 5));
    jSeparatorLensTop1.setOpaque(true);
    jSeparatorLensTop1.setPreferredSize(new java.awt.Dimension(50, 5));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    add(jSeparatorLensTop1, gridBagConstraints);

    // All five rows share this one GridBagLayout, so their six components line up in common
    // columns from row to row.
    controlBackPanel.setLayout(new java.awt.GridBagLayout());

    focusLabel.setBackground(new java.awt.Color(204, 204, 204));
    focusLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    focusLabel.setText("Focus  ");
    focusLabel.setMaximumSize(new java.awt.Dimension(65, 20));
    focusLabel.setMinimumSize(new java.awt.Dimension(65, 20));
    focusLabel.setName("focusLabel"); // NOI18N
    focusLabel.setOpaque(true);
    focusLabel.setPreferredSize(new java.awt.Dimension(65, 20));
    // Row 1 is the focus row; iris, zoom, convergence and interaxial follow in rows 2 to 5.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(focusLabel, gridBagConstraints);

    focusNearLabel.setBackground(new java.awt.Color(160, 160, 160));
    // Font style 1 is Font.BOLD, used for all end-label letters.
    focusNearLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
    focusNearLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    focusNearLabel.setText("N");
    focusNearLabel.setToolTipText("Near");
    focusNearLabel.setMaximumSize(new java.awt.Dimension(20, 20));
    focusNearLabel.setMinimumSize(new java.awt.Dimension(20, 20));
    // LE and RE mark the left and right end labels. They begin with the row prefix, so they show
    // and hide with the row but are never disabled, since they are not rails.
    focusNearLabel.setName("focusLE"); // NOI18N
    focusNearLabel.setOpaque(true);
    focusNearLabel.setPreferredSize(new java.awt.Dimension(20, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(focusNearLabel, gridBagConstraints);

    // The range comes from the fields set by initValues, here 0 to 65535.
    focusRailControl.setMax(maxLensFocusValue);
    focusRailControl.setMin(minLensFocusValue);
    focusRailControl.setName("focusRailControl"); // NOI18N
    focusRailControl.setShowcolor(true);
    focusRailControl.setUseSlider(false);
    // Every property change of the rail goes to railPropertyChange, which ignores all but
    // valueChange events.
    focusRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

      @Override
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        railPropertyChange(evt);
      }

    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    // The rail is the only column with weightx, so it takes all extra width; the 5-pixel side
    // insets keep it apart from the end labels.
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    controlBackPanel.add(focusRailControl, gridBagConstraints);

    focusFarLabel.setBackground(new java.awt.Color(160, 160, 160));
    focusFarLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
    focusFarLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    // Swing renders label text starting with <html> as HTML, so the entity shows as the infinity
    // sign.
    focusFarLabel.setText("<html>&infin;");
    focusFarLabel.setToolTipText("Far/Infinity");
    focusFarLabel.setMaximumSize(new java.awt.Dimension(20, 20));
    focusFarLabel.setMinimumSize(new java.awt.Dimension(20, 20));
    focusFarLabel.setName("focusRE"); // NOI18N
    focusFarLabel.setOpaque(true);
    focusFarLabel.setPreferredSize(new java.awt.Dimension(20, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(focusFarLabel, gridBagConstraints);

    focusActiveCheckBox.setBackground(new java.awt.Color(204, 204, 204));
    // Starts selected; updateValues replaces this with the metric's active flag.
    focusActiveCheckBox.setSelected(true);
    focusActiveCheckBox.setName("focusActive"); // NOI18N
    // Item listeners fire on both selection and deselection. The handler reads isSelected, so it
    // covers both directions.
    focusActiveCheckBox.addItemListener(new java.awt.event.ItemListener() {

      @Override
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        activeItemChanged(evt);
      }

    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    controlBackPanel.add(focusActiveCheckBox, gridBagConstraints);

    focusMetaLabel.setBackground(new java.awt.Color(0, 0, 153));
    // Operator precedence makes this (style & ~ITALIC) | BOLD, which clears italic and sets bold.
    // Example: an italic font has style 2, 2 & ~2 is 0, and 0 | 1 is 1, plain bold.
    focusMetaLabel.setFont(focusMetaLabel.getFont().deriveFont(focusMetaLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
    focusMetaLabel.setForeground(new java.awt.Color(255, 255, 255));
    focusMetaLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    // Placeholder shown until updateValues writes the formatted metric text.
    focusMetaLabel.setText("-");
    // Equal minimum, maximum and preferred sizes keep the meta column 80 pixels wide whatever text
    // it shows.
    focusMetaLabel.setMaximumSize(new java.awt.Dimension(80, 13));
    focusMetaLabel.setMinimumSize(new java.awt.Dimension(80, 13));
    focusMetaLabel.setName("focusMeta"); // NOI18N
    focusMetaLabel.setOpaque(true);
    focusMetaLabel.setPreferredSize(new java.awt.Dimension(80, 13));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(focusMetaLabel, gridBagConstraints);

    irisLabel.setBackground(new java.awt.Color(204, 204, 204));
    irisLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    irisLabel.setText("Iris  ");
    irisLabel.setMaximumSize(new java.awt.Dimension(65, 20));
    irisLabel.setMinimumSize(new java.awt.Dimension(65, 20));
    irisLabel.setName("irisLabel"); // NOI18N
    irisLabel.setOpaque(true);
    irisLabel.setPreferredSize(new java.awt.Dimension(65, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(irisLabel, gridBagConstraints);

    irisClosedLabel.setBackground(new java.awt.Color(160, 160, 160));
    irisClosedLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
    irisClosedLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    irisClosedLabel.setText("O");
    irisClosedLabel.setToolTipText("Open");
    irisClosedLabel.setMaximumSize(new java.awt.Dimension(20, 20));
    irisClosedLabel.setMinimumSize(new java.awt.Dimension(20, 20));
    irisClosedLabel.setName("irisLE"); // NOI18N
    irisClosedLabel.setOpaque(true);
    irisClosedLabel.setPreferredSize(new java.awt.Dimension(20, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(irisClosedLabel, gridBagConstraints);

    // Iris rail range comes from the iris fields, set up like the focus rail.
    irisRailControl.setMax(maxLensIrisValue);
    irisRailControl.setMin(minLensIrisValue);
    irisRailControl.setName("irisRailControl"); // NOI18N
    irisRailControl.setShowcolor(true);
    irisRailControl.setUseSlider(false);
    irisRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

      @Override
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        railPropertyChange(evt);
      }

    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    controlBackPanel.add(irisRailControl, gridBagConstraints);

    irisOpenLabel.setBackground(new java.awt.Color(160, 160, 160));
    irisOpenLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
    irisOpenLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    irisOpenLabel.setText("C");
    irisOpenLabel.setToolTipText("Closed");
    irisOpenLabel.setMaximumSize(new java.awt.Dimension(20, 20));
    irisOpenLabel.setMinimumSize(new java.awt.Dimension(20, 20));
    irisOpenLabel.setName("irisRE"); // NOI18N
    irisOpenLabel.setOpaque(true);
    irisOpenLabel.setPreferredSize(new java.awt.Dimension(20, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(irisOpenLabel, gridBagConstraints);

    irisActiveCheckBox.setBackground(new java.awt.Color(204, 204, 204));
    irisActiveCheckBox.setSelected(true);
    irisActiveCheckBox.setName("irisActive"); // NOI18N
    irisActiveCheckBox.addItemListener(new java.awt.event.ItemListener() {

      @Override
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        activeItemChanged(evt);
      }

    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    controlBackPanel.add(irisActiveCheckBox, gridBagConstraints);

    irisMetaLabel.setBackground(new java.awt.Color(0, 0, 153));
    irisMetaLabel.setFont(irisMetaLabel.getFont().deriveFont(irisMetaLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
    irisMetaLabel.setForeground(new java.awt.Color(255, 255, 255));
    irisMetaLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    irisMetaLabel.setText("-");
    irisMetaLabel.setMaximumSize(new java.awt.Dimension(80, 13));
    irisMetaLabel.setMinimumSize(new java.awt.Dimension(80, 13));
    irisMetaLabel.setName("irisMeta"); // NOI18N
    irisMetaLabel.setOpaque(true);
    irisMetaLabel.setPreferredSize(new java.awt.Dimension(80, 13));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(irisMetaLabel, gridBagConstraints);

    zoomLabel.setBackground(new java.awt.Color(204, 204, 204));
    zoomLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    zoomLabel.setText("Zoom  ");
    zoomLabel.setMaximumSize(new java.awt.Dimension(65, 20));
    zoomLabel.setMinimumSize(new java.awt.Dimension(65, 20));
    zoomLabel.setName("zoomLabel"); // NOI18N
    zoomLabel.setOpaque(true);
    zoomLabel.setPreferredSize(new java.awt.Dimension(65, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(zoomLabel, gridBagConstraints);

    zoomWideLabel.setBackground(new java.awt.Color(160, 160, 160));
    zoomWideLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
    zoomWideLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    zoomWideLabel.setText("W");
    zoomWideLabel.setToolTipText("Wide");
    zoomWideLabel.setMaximumSize(new java.awt.Dimension(20, 20));
    zoomWideLabel.setMinimumSize(new java.awt.Dimension(20, 20));
    zoomWideLabel.setName("zoomLE"); // NOI18N
    zoomWideLabel.setOpaque(true);
    zoomWideLabel.setPreferredSize(new java.awt.Dimension(20, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(zoomWideLabel, gridBagConstraints);

    // Zoom rail range comes from the zoom fields, set up like the focus rail.
    zoomRailControl.setMax(maxLensZoomValue);
    zoomRailControl.setMin(minLensZoomValue);
    zoomRailControl.setName("zoomRailControl"); // NOI18N
    zoomRailControl.setShowcolor(true);
    zoomRailControl.setUseSlider(false);
    zoomRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

      @Override
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        railPropertyChange(evt);
      }

    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    controlBackPanel.add(zoomRailControl, gridBagConstraints);

    zoomTeleLabel.setBackground(new java.awt.Color(160, 160, 160));
    zoomTeleLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
    zoomTeleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    zoomTeleLabel.setText("T");
    zoomTeleLabel.setToolTipText("Tele");
    zoomTeleLabel.setMaximumSize(new java.awt.Dimension(20, 20));
    zoomTeleLabel.setMinimumSize(new java.awt.Dimension(20, 20));
    zoomTeleLabel.setName("zoomRE"); // NOI18N
    zoomTeleLabel.setOpaque(true);
    zoomTeleLabel.setPreferredSize(new java.awt.Dimension(20, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(zoomTeleLabel, gridBagConstraints);

    zoomActiveCheckBox.setBackground(new java.awt.Color(204, 204, 204));
    zoomActiveCheckBox.setSelected(true);
    zoomActiveCheckBox.setName("zoomActive"); // NOI18N
    zoomActiveCheckBox.addItemListener(new java.awt.event.ItemListener() {

      @Override
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        activeItemChanged(evt);
      }

    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    controlBackPanel.add(zoomActiveCheckBox, gridBagConstraints);

    zoomMetaLabel.setBackground(new java.awt.Color(0, 0, 153));
    zoomMetaLabel.setFont(zoomMetaLabel.getFont().deriveFont(zoomMetaLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
    zoomMetaLabel.setForeground(new java.awt.Color(255, 255, 255));
    zoomMetaLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    zoomMetaLabel.setText("-");
    zoomMetaLabel.setMaximumSize(new java.awt.Dimension(80, 13));
    zoomMetaLabel.setMinimumSize(new java.awt.Dimension(80, 13));
    zoomMetaLabel.setName("zoomMeta"); // NOI18N
    zoomMetaLabel.setOpaque(true);
    zoomMetaLabel.setPreferredSize(new java.awt.Dimension(80, 13));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(zoomMetaLabel, gridBagConstraints);

    cvdLabel.setBackground(new java.awt.Color(204, 204, 204));
    cvdLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    cvdLabel.setText("Conv. Dist.");
    cvdLabel.setMaximumSize(new java.awt.Dimension(65, 20));
    cvdLabel.setMinimumSize(new java.awt.Dimension(65, 20));
    cvdLabel.setName("cvdLabel"); // NOI18N
    cvdLabel.setOpaque(true);
    cvdLabel.setPreferredSize(new java.awt.Dimension(65, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(cvdLabel, gridBagConstraints);

    cvdFarLabel.setBackground(new java.awt.Color(160, 160, 160));
    cvdFarLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
    cvdFarLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    cvdFarLabel.setText("<html>&infin;");
    cvdFarLabel.setToolTipText("Infinity");
    cvdFarLabel.setMaximumSize(new java.awt.Dimension(20, 20));
    cvdFarLabel.setMinimumSize(new java.awt.Dimension(20, 20));
    cvdFarLabel.setName("cvdFarLabel"); // NOI18N
    cvdFarLabel.setOpaque(true);
    cvdFarLabel.setPreferredSize(new java.awt.Dimension(20, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(cvdFarLabel, gridBagConstraints);

    cvdRailControl.setMax(maxLensZoomValue);
    cvdRailControl.setMin(minLensZoomValue);
    cvdRailControl.setName("cvdRailControl"); // NOI18N
    cvdRailControl.setShowcolor(true);
    cvdRailControl.setUseSlider(false);
    cvdRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

      @Override
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        // Convergence value events go through a forwarding method that ends in railPropertyChange,
        // the same handler the other rails use.
        cvdRailControlrailPropertyChange(evt);
      }

    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    controlBackPanel.add(cvdRailControl, gridBagConstraints);

    cvdNearLabel.setBackground(new java.awt.Color(160, 160, 160));
    cvdNearLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
    cvdNearLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    cvdNearLabel.setText("N");
    cvdNearLabel.setToolTipText("Near");
    cvdNearLabel.setMaximumSize(new java.awt.Dimension(20, 20));
    cvdNearLabel.setMinimumSize(new java.awt.Dimension(20, 20));
    cvdNearLabel.setName("cvdNearLabel"); // NOI18N
    cvdNearLabel.setOpaque(true);
    cvdNearLabel.setPreferredSize(new java.awt.Dimension(20, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(cvdNearLabel, gridBagConstraints);

    cvdActiveCheckBox.setBackground(new java.awt.Color(204, 204, 204));
    cvdActiveCheckBox.setSelected(true);
    cvdActiveCheckBox.setName("cvdActiveCheckBox"); // NOI18N
    cvdActiveCheckBox.addItemListener(new java.awt.event.ItemListener() {

      @Override
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        // Convergence checkbox events go through a forwarding method into activeItemChanged.
        cvdActiveCheckBoxactiveItemChanged(evt);
      }

    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    controlBackPanel.add(cvdActiveCheckBox, gridBagConstraints);

    cvdMetaLabel.setBackground(new java.awt.Color(0, 0, 153));
    cvdMetaLabel.setFont(cvdMetaLabel.getFont().deriveFont(cvdMetaLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
    cvdMetaLabel.setForeground(new java.awt.Color(255, 255, 255));
    cvdMetaLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    cvdMetaLabel.setText("-");
    cvdMetaLabel.setMaximumSize(new java.awt.Dimension(80, 13));
    cvdMetaLabel.setMinimumSize(new java.awt.Dimension(80, 13));
    cvdMetaLabel.setName("cvdMetaLabel"); // NOI18N
    cvdMetaLabel.setOpaque(true);
    cvdMetaLabel.setPreferredSize(new java.awt.Dimension(80, 13));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(cvdMetaLabel, gridBagConstraints);

    iaxLabel.setBackground(new java.awt.Color(204, 204, 204));
    iaxLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    iaxLabel.setText("Interaxial");
    iaxLabel.setMaximumSize(new java.awt.Dimension(65, 20));
    iaxLabel.setMinimumSize(new java.awt.Dimension(65, 20));
    iaxLabel.setName("iaxLabel"); // NOI18N
    iaxLabel.setOpaque(true);
    iaxLabel.setPreferredSize(new java.awt.Dimension(65, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(iaxLabel, gridBagConstraints);

    iaxNarrowLabel.setBackground(new java.awt.Color(160, 160, 160));
    iaxNarrowLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
    iaxNarrowLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    iaxNarrowLabel.setText("N");
    iaxNarrowLabel.setToolTipText("Narrow");
    iaxNarrowLabel.setMaximumSize(new java.awt.Dimension(20, 20));
    iaxNarrowLabel.setMinimumSize(new java.awt.Dimension(20, 20));
    iaxNarrowLabel.setName("iaxNarrowLabel"); // NOI18N
    iaxNarrowLabel.setOpaque(true);
    iaxNarrowLabel.setPreferredSize(new java.awt.Dimension(20, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(iaxNarrowLabel, gridBagConstraints);

    iaxRailControl.setMax(maxLensZoomValue);
    iaxRailControl.setMin(minLensZoomValue);
    iaxRailControl.setName("iaxRailControl"); // NOI18N
    iaxRailControl.setShowcolor(true);
    iaxRailControl.setUseSlider(false);
    iaxRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

      @Override
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        // Interaxial value events also end in railPropertyChange, through a forwarding method.
        iaxRailControlrailPropertyChange(evt);
      }

    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    controlBackPanel.add(iaxRailControl, gridBagConstraints);

    iaxWideLabel.setBackground(new java.awt.Color(160, 160, 160));
    iaxWideLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
    iaxWideLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    iaxWideLabel.setText("W");
    iaxWideLabel.setToolTipText("Wide");
    iaxWideLabel.setMaximumSize(new java.awt.Dimension(20, 20));
    iaxWideLabel.setMinimumSize(new java.awt.Dimension(20, 20));
    iaxWideLabel.setName("iaxWideLabel"); // NOI18N
    iaxWideLabel.setOpaque(true);
    iaxWideLabel.setPreferredSize(new java.awt.Dimension(20, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(iaxWideLabel, gridBagConstraints);

    iaxActiveCheckBox.setBackground(new java.awt.Color(204, 204, 204));
    iaxActiveCheckBox.setSelected(true);
    iaxActiveCheckBox.setName("iaxActiveCheckBox"); // NOI18N
    iaxActiveCheckBox.addItemListener(new java.awt.event.ItemListener() {

      @Override
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        // Interaxial checkbox events also end in activeItemChanged, through a forwarding method.
        iaxActiveCheckBoxactiveItemChanged(evt);
      }

    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    controlBackPanel.add(iaxActiveCheckBox, gridBagConstraints);

    iaxMetaLabel.setBackground(new java.awt.Color(0, 0, 153));
    iaxMetaLabel.setFont(iaxMetaLabel.getFont().deriveFont(iaxMetaLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
    iaxMetaLabel.setForeground(new java.awt.Color(255, 255, 255));
    iaxMetaLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    iaxMetaLabel.setText("-");
    iaxMetaLabel.setMaximumSize(new java.awt.Dimension(80, 13));
    iaxMetaLabel.setMinimumSize(new java.awt.Dimension(80, 13));
    iaxMetaLabel.setName("iaxMetaLabel"); // NOI18N
    iaxMetaLabel.setOpaque(true);
    iaxMetaLabel.setPreferredSize(new java.awt.Dimension(80, 13));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    controlBackPanel.add(iaxMetaLabel, gridBagConstraints);

    // Fill BOTH lets controlBackPanel take the full width of column 0, which the top separator's
    // weightx of 1.0 widens when the panel grows.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    add(controlBackPanel, gridBagConstraints);

    jSeparator3dTop1.setBackground(new java.awt.Color(204, 204, 204));
    jSeparator3dTop1.setForeground(new java.awt.Color(204, 204, 204));
    jSeparator3dTop1.setMaximumSize(new java.awt.Dimension(32767, 5));
    jSeparator3dTop1.setMinimumSize(new java.awt.Dimension(50, 5));
    jSeparator3dTop1.setOpaque(true);
    jSeparator3dTop1.setPreferredSize(new java.awt.Dimension(50, 5));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    add(jSeparator3dTop1, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="- Event Handler -">

  // <editor-fold defaultstate="collapsed" desc="railPropertyChange">
  private void railPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-HEADEREND:event_railPropertyChange
    // Only the valueChange property, compared without regard to case, is acted on; any other
    // property change a rail reports is ignored.
    if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
      // Value changes caused by updateValues setting the rail end here, so they are not echoed
      // back into the metric.
      if (updateDisabled) {
        return;
      }

      // Both the collection and its metric must exist. Otherwise the user's change stays only in
      // the rail and can reach the metric later only through restoreControls.
      if (tsxInfo != null && tsxInfo.getTsxMetric() != null) {
        // The event source picks the setter, and each rail maps to exactly one metric value.
        // Unlike activeItemChanged, this handler does not set updateDisabled, so a notification
        // raised by the setter can reach update and reread the shown rows.
        if (evt.getSource().equals(focusRailControl)) {
          tsxInfo.getTsxMetric().setFocusValue(Integer.valueOf(focusRailControl.getValue()));
        } else if (evt.getSource().equals(irisRailControl)) {
          tsxInfo.getTsxMetric().setIrisValue(Integer.valueOf(irisRailControl.getValue()));
        } else if (evt.getSource().equals(zoomRailControl)) {
          tsxInfo.getTsxMetric().setZoomValue(Integer.valueOf(zoomRailControl.getValue()));
        } else if (evt.getSource().equals(cvdRailControl)) {
          tsxInfo.getTsxMetric().setConvergenceValue(Integer.valueOf(cvdRailControl.getValue()));
        } else if (evt.getSource().equals(iaxRailControl)) {
          tsxInfo.getTsxMetric().setInteraxialValue(Integer.valueOf(iaxRailControl.getValue()));
        }
      }
    }
  }//GEN-LAST:event_railPropertyChange
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="activeItemChanged">
  private void activeItemChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_activeItemChanged
    // Selection changes made by updateValues end here.
    if (updateDisabled) {
      return;
    }

    // Guards the metric write: update ignores any notification the setter raises, so the rows are
    // not reread while a row is being switched.
    updateDisabled = true;

    // With no collection or metric the checkbox still toggles visually, but neither the metric nor
    // the rail's enabled state changes.
    if (tsxInfo != null && tsxInfo.getTsxMetric() != null) {
      // The checkbox that fired picks one row. Its active flag goes to the metric, and the row's
      // rail is enabled or disabled to match, the same pairing updateValues applies when it reads.
      if (evt.getSource().equals(focusActiveCheckBox)) {
        tsxInfo.getTsxMetric().setFocusActive(focusActiveCheckBox.isSelected());
        enableControls(PREFIX_FOCUS, focusActiveCheckBox.isSelected());
      } else if (evt.getSource().equals(irisActiveCheckBox)) {
        tsxInfo.getTsxMetric().setIrisActive(irisActiveCheckBox.isSelected());
        enableControls(PREFIX_IRIS, irisActiveCheckBox.isSelected());
      } else if (evt.getSource().equals(zoomActiveCheckBox)) {
        tsxInfo.getTsxMetric().setZoomActive(zoomActiveCheckBox.isSelected());
        enableControls(PREFIX_ZOOM, zoomActiveCheckBox.isSelected());
      } else if (evt.getSource().equals(cvdActiveCheckBox)) {
        tsxInfo.getTsxMetric().setConvergenceActive(cvdActiveCheckBox.isSelected());
        enableControls(PREFIX_CVD, cvdActiveCheckBox.isSelected());
      } else if (evt.getSource().equals(iaxActiveCheckBox)) {
        tsxInfo.getTsxMetric().setInteraxialActive(iaxActiveCheckBox.isSelected());
        enableControls(PREFIX_IAX, iaxActiveCheckBox.isSelected());
      }
    }
    // Cleared rather than restored; the early return above guarantees the flag was false on entry,
    // so this returns it to its entry state.
    updateDisabled = false;
  }//GEN-LAST:event_activeItemChanged
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="cvdRailControlrailPropertyChange">
  private void cvdRailControlrailPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_cvdRailControlrailPropertyChange
    // Forwarding wrapper registered as the convergence rail's listener target; all the work
    // happens in railPropertyChange.
    railPropertyChange(evt);
  }//GEN-LAST:event_cvdRailControlrailPropertyChange
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="cvdActiveCheckBoxactiveItemChanged">
  private void cvdActiveCheckBoxactiveItemChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cvdActiveCheckBoxactiveItemChanged
    // Forwarding wrapper for the convergence checkbox; all the work happens in activeItemChanged.
    activeItemChanged(evt);
  }//GEN-LAST:event_cvdActiveCheckBoxactiveItemChanged
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="iaxRailControlrailPropertyChange">
  private void iaxRailControlrailPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_iaxRailControlrailPropertyChange
    // Forwarding wrapper for the interaxial rail, ending in railPropertyChange.
    railPropertyChange(evt);
  }//GEN-LAST:event_iaxRailControlrailPropertyChange
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="iaxActiveCheckBoxactiveItemChanged">
  private void iaxActiveCheckBoxactiveItemChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_iaxActiveCheckBoxactiveItemChanged
    // Forwarding wrapper for the interaxial checkbox, ending in activeItemChanged.
    activeItemChanged(evt);
  }//GEN-LAST:event_iaxActiveCheckBoxactiveItemChanged
  // </editor-fold>

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="- Getters and Setters -">
  private JPanel controlBackPanel;

  /**
   * Holds the convergence active flag read from the metric, and decides whether cvdRailControl is
   * enabled.
   */
  private JCheckBox cvdActiveCheckBox;

  /**
   * Shows the formatted convergence metric written by updateValues.
   */
  private JLabel cvdMetaLabel;

  /**
   * Raw convergence value: written to the metric by railPropertyChange and restoreControls, and
   * set from it by updateValues.
   */
  private RailControl cvdRailControl;

  /**
   * Holds the focus active flag, and enables or disables focusRailControl through enableControls.
   */
  private JCheckBox focusActiveCheckBox;

  /**
   * Right end label of the focus row, showing the infinity sign.
   */
  private JLabel focusFarLabel;

  /**
   * Shows the formatted focus metric written by updateValues.
   */
  private JLabel focusMetaLabel;

  /**
   * Left end label of the focus row, showing N.
   */
  private JLabel focusNearLabel;

  /**
   * Raw focus value, kept in step with the metric in both directions.
   */
  private RailControl focusRailControl;

  /**
   * Holds the interaxial active flag, and decides whether iaxRailControl is enabled.
   */
  private JCheckBox iaxActiveCheckBox;

  /**
   * Shows the formatted interaxial metric written by updateValues.
   */
  private JLabel iaxMetaLabel;

  /**
   * Raw interaxial value, kept in step with the metric in both directions.
   */
  private RailControl iaxRailControl;

  /**
   * Holds the iris active flag, and decides whether irisRailControl is enabled.
   */
  private JCheckBox irisActiveCheckBox;

  /**
   * Shows the iris metric text produced by toIrisString.
   */
  private JLabel irisMetaLabel;

  /**
   * Raw iris value, kept in step with the metric in both directions.
   */
  private RailControl irisRailControl;

  /**
   * Holds the zoom active flag, and decides whether zoomRailControl is enabled.
   */
  private JCheckBox zoomActiveCheckBox;

  /**
   * Shows the formatted zoom metric written by updateValues.
   */
  private JLabel zoomMetaLabel;

  /**
   * Raw zoom value, kept in step with the metric in both directions.
   */
  private RailControl zoomRailControl;

  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="+ getTsxInfo + setTsxInfo">
  public TsxInfoCollection getTsxInfo() {
    return tsxInfo;
  }

  /**
   * Switches the panel to another collection: it stops observing the old metric, starts observing
   * the new one, and rereads the controls. The argument must not be null, because equals is called
   * on it and a null would throw NullPointerException. Passing an equal collection again returns
   * at once without registering again.
   */
  public void setTsxInfo(TsxInfoCollection tsxInfo) {

    if (tsxInfo.equals(this.tsxInfo)) {
      return;
    }

    // Detaching from the old metric stops its notifications from rewriting controls that now
    // belong to another collection.
    if (this.tsxInfo != null) {
      this.tsxInfo.getTsxMetric().deleteObserver(this);
    }
    // From here on every notification of the new metric reaches update.
    tsxInfo.getTsxMetric().addObserver(this);

    this.tsxInfo = tsxInfo;
    // Fills the controls at once if the panel is visible; otherwise onShow does it when the panel
    // appears.
    updateValues();
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="+ isShowFocus + setShowFocus">
  public boolean isShowFocus() {
    return showFocus;
  }

  /**
   * Only changes the focus row's visibility. Values are not refreshed here, so a row switched on
   * shows what its controls last held until the next metric notification or onShow.
   */
  public void setShowFocus(boolean showFocus) {
    this.showFocus = showFocus;
    activateControls(PREFIX_FOCUS, this.showFocus);
  }

  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="+ isShowIris + setShowIris">
  public boolean isShowIris() {
    return showIris;
  }

  /**
   * Same as setShowFocus, for the iris row.
   */
  public void setShowIris(boolean showIris) {
    this.showIris = showIris;
    activateControls(PREFIX_IRIS, this.showIris);
  }

  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="+ isShowZoom + setShowZoom">
  public boolean isShowZoom() {
    return showZoom;
  }

  /**
   * Same as setShowFocus, for the zoom row.
   */
  public void setShowZoom(boolean showZoom) {
    this.showZoom = showZoom;
    activateControls(PREFIX_ZOOM, this.showZoom);
  }

  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="+ isShowCvd + setShowCvd">
  public boolean isShowCvd() {
    return showCvd;
  }

  /**
   * Turning the convergence row on makes it visible and includes it in later updateValues and
   * restoreControls passes. Turning it off hides the row and leaves the metric's convergence value
   * as it was.
   */
  public void setShowCvd(boolean showCvd) {
    this.showCvd = showCvd;
    activateControls(PREFIX_CVD, this.showCvd);
  }

  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="+ isShowIax + setShowIax">
  public boolean isShowIax() {
    return showIax;
  }

  /**
   * Same as setShowCvd, for the interaxial row.
   */
  public void setShowIax(boolean showIax) {
    this.showIax = showIax;
    activateControls(PREFIX_IAX, this.showIax);
  }

  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="+ getBorderName + setBorderName">
  public String getBorderName() {
    return borderName;
  }

  /**
   * A null or empty name removes the border, so setBorderName("") and setBorderName(null) both
   * clear it; any other text becomes the title of a titled border.
   */
  public void setBorderName(String borderName) {
    this.borderName = borderName;
    if ((this.borderName != null) && (!this.borderName.isEmpty())) {
      setBorder(BorderFactory.createTitledBorder(this.borderName));
    } else {
      setBorder(null);
    }
  }

  // </editor-fold>



}
