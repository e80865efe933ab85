/*
 * Implements the foreground focus and iris setup step as a Swing panel: two rail controls show and
 * send device parameter values, and two coloured readouts show the focus-distance and aperture
 * metadata. Selecting the step's toggle border button sends the define-foreground state command,
 * and enableInnerComps later enables the inner controls and auto-selects that button. Device
 * updates arrive through propertyChange for the four watched keys, then flow into the rails
 * through applyCtrlValue or into the readouts through updateMetaText. The shared setByUser flag is
 * cleared around every programmatic update, so that listeners on the button and rails do not send
 * those values back to the device.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.components.RailControlColored;
import com.j3d.gui.image.Ticon;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.helpers.RailControlColoredUser;
import tsx.intelleCal.gui.helpers.ValueModeDec;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

/**
 * Setup step component that also exposes its two rails by name through RailControlColoredUser; all
 * device traffic goes through sendCmd and cmdPortDeviceInfo from the base class.
 */
public class IntelleCalSetupForeFI extends IntelleCalComponent implements RailControlColoredUser {

  /**
   * Command-port keys resolved once from the enum; the two slider keys are watched, matched in
   * propertyChange and sent on user edits, while the state key is only ever sent.
   */
  private static final String ForeFocusSlider = CmdPortKnownCmdKeysIntelleCal.PnForeFocus.key();
  private static final String ForeIrisSlider = CmdPortKnownCmdKeysIntelleCal.PnForeIris.key();
  private static final String SetupStepSelected = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key();

  /**
   * Creates new form IntelleCalSetupForeFI
   */
  public IntelleCalSetupForeFI() {
    // Passes a null button group, so applyDisconnect skips clearing a selection; initComponents
    // must run first because enableMetaLabels and init touch the labels it creates.
    super(IntelleCalComponentMode.ToggleButton, null, "Define foreground...", IntelleCalSetupGroupSteps.ForeFI);
    initComponents();
    // Only the disabled branch runs here, which does not read cmdPortDeviceInfo and so works
    // before any device is connected.
    enableMetaLabels(false);
    init();
  }

  /**
   * Same set-up as the other constructor but registered in a shared button group, so selecting
   * this step deselects the others in that group.
   */
  public IntelleCalSetupForeFI(ButtonGroup btnGrp) {
    super(IntelleCalComponentMode.ToggleButton, btnGrp, "Define foreground...", IntelleCalSetupGroupSteps.ForeFI);
    initComponents();
    enableMetaLabels(false);
    init();

    // Currently has no effect, because applyExpertMode is empty in this class.
    applyExpertMode();
  }

  private void init() {
    // Outside developer mode the plain unit labels are hidden, so the units stay visible only
    // through the rail info text and the metadata unit labels.
    if (!GlobalSettings.isDeveloperMode()) {
      fUnitLabel.setVisible(false);
      iUnitLabel.setVisible(false);
    }

    AbstractButton tglBtn = getBorderBtn();
    if (tglBtn != null) {
      tglBtn.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          // do nothing if not connected
          if (cmdPortDeviceInfo == null) {
            return;
          }

          // In viewer mode, selecting the button only changes the UI and never sends a command.
          if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
            return;
          }

          if (e.getStateChange() == ItemEvent.SELECTED) {
            // setByUser is false while enableInnerComps or propertyChange changes the selection,
            // so only a real click sends the define-foreground state.
            if (setByUser.get()) {
              sendCmd(CmdPortCmdType.Set, SetupStepSelected,
                      String.valueOf(IntelleCalState.ICS_DEFINE_FOREGROUND.num()));
            }
          } else {
            // Deselecting dims only the metadata readouts; the rails and labels are disabled
            // separately through enableInnerComps.
            enableMetaLabels(false);
          }
        }
      });
      tglBtn.setIcon(Ticon.Minus.getIcon());
    }
  }

  @Override
  protected final List<String> getKnownCmdKeys() {
    // Returns a new list holding the four keys that addWatchesToHandler watches and propertyChange
    // dispatches on.
    List<String> tmp = new ArrayList<>();
    tmp.add(ForeFocusSlider);
    tmp.add(ForeIrisSlider);
    tmp.add(CmdPortKnownCmdKeysIntelleCal.PnMetaFocusDistance.key());
    tmp.add(CmdPortKnownCmdKeysIntelleCal.PnMetaAperture.key());
    return tmp;
  }

  @Override
  protected void addWatchesToHandler() {
    // Watches the same four keys listed in getKnownCmdKeys; removeWatchesFromHandler must delete
    // exactly this set.
    sendCmd(CmdPortCmdType.WatchAddParam, ForeFocusSlider, null);
    sendCmd(CmdPortCmdType.WatchAddParam, ForeIrisSlider, null);
    sendCmd(CmdPortCmdType.WatchAddParam, CmdPortKnownCmdKeysIntelleCal.PnMetaFocusDistance.key(), null);
    sendCmd(CmdPortCmdType.WatchAddParam, CmdPortKnownCmdKeysIntelleCal.PnMetaAperture.key(), null);
  }

  /**
   * This step registers no triggers, only value watches.
   */
  @Override
  protected void addTriggersToHandler() {
  }

  @Override
  protected void removeWatchesFromHandler() {
    // Mirrors addWatchesToHandler key for key, so no watch outlives the component.
    sendCmd(CmdPortCmdType.WatchDelete, ForeFocusSlider, null);
    sendCmd(CmdPortCmdType.WatchDelete, ForeIrisSlider, null);
    sendCmd(CmdPortCmdType.WatchDelete, CmdPortKnownCmdKeysIntelleCal.PnMetaFocusDistance.key(), null);
    sendCmd(CmdPortCmdType.WatchDelete, CmdPortKnownCmdKeysIntelleCal.PnMetaAperture.key(), null);
  }

  /**
   * No device-specific configuration is needed for this step.
   */
  @Override
  protected void applyCmdPortDeviceInfo() {
  }

  @Override
  public final void applyState(IntelleCalSetupGroupSteps.SetupStepState state) {
    // Returns early when the state is unchanged, so repeated calls cause no icon swap or repaint.
    if (state.equals(setupStepState)) {
      return;
    }
    // The state is stored before the button check, so it is remembered even when there is no
    // border button to update.
    setupStepState = state;
    if (getBorderBtn() == null) {
      return;
    }

    ImageIcon icon = null;
    // Each case starts from the default border colour; only DoneExpert overrides it, with yellow.
    Color col = defaultBorderColor;
    switch (setupStepState) {
      case Done:
        icon = Ticon.Ok.getIcon();
        break;

      case Todo:
        icon = Ticon.Minus.getIcon();
        if (GlobalSettings.isDeveloperMode()) {
          System.out.println("Set border TODO for Foreground FI");
        }
        break;

      case DoneExpert:
        icon = Ticon.Ok.getIcon();
        if (GlobalSettings.isDeveloperMode()) {
          System.out.println("Set border yellow for Foreground FI");
        }
        col = Color.YELLOW;
        break;

      case DoneUser:
        icon = Ticon.Minus.getIcon();
        break;

      // Returns before setIcon and repaint, so the icon from the previous state stays in place.
      case Calibrating:
        // only reset the border color, keep the current icon
        getBorder().setBorderColor(col);
        return;
    }

    getBorderBtn().setIcon(icon);
    getBorder().setBorderColor(col);
    repaint();
  }

  @Override
  protected void applyGuiMode() {
  }

  @Override
  public void applyLock(String lockName) {
  }

  @Override
  public void enableInnerComps(boolean enable) {
    // The rails, their labels and the metadata readouts all follow the same flag.
    focusLabel.setEnabled(enable);
    focusValControl.setEnabled(enable);
    fUnitLabel.setEnabled(enable);
    irisLabel.setEnabled(enable);
    irisValControl.setEnabled(enable);
    iUnitLabel.setEnabled(enable);
    // Enabling reads the value map through cmdPortDeviceInfo, so enabling requires a connected
    // device with a handler.
    enableMetaLabels(enable);

    // The flag is cleared so that the programmatic setSelected below does not make the item
    // listener send the state command; it is restored afterwards.
    setByUser.set(false);
    if (enable && getBorderBtn() != null) {
      // auto enable the border
      if (!getBorderBtn().isSelected()) {
        getBorderBtn().setSelected(true);
      }
    }
    setByUser.set(true);
  }

  @Override
  public void enableComponent(boolean enable) {
    // Disabling first deselects the button and disables the inner controls, then greys out the
    // button; enabling only re-enables the button and leaves the inner controls to
    // enableInnerComps.
    if (getBorderBtn() != null) {
      if (!enable) {
        getBorderBtn().setSelected(false);
        enableInnerComps(false);
      }

      getBorderBtn().setEnabled(enable);
    }
  }

  @Override
  public synchronized void applyDisconnect() {
    // Clears the whole group's selection, not only this step's button.
    if (btnGrp != null) {
      btnGrp.clearSelection();
    }

    // Reloads both rails from the handler's value map; applyCtrlValue returns early once the
    // device info or handler is gone.
    applyCtrlValue(focusValControl, ForeFocusSlider,"Foreground Focus");
    applyCtrlValue(irisValControl, ForeIrisSlider, "Foreground Iris");
  }

  /**
   * Enabled readouts get an opaque dark blue background with white text, and disabled ones get
   * alpha 80 and 100 versions for a faded look; the unit labels are only recoloured and never set
   * disabled.
   */
  private void enableMetaLabels(boolean enable) {
    metaFLabel.setEnabled(enable);
    metaILabel.setEnabled(enable);

    if (enable) {
      metaFLabel.setBackground(new Color(0, 0, 153));
      metaFLabel.setForeground(new Color(255, 255, 255));
      metaFUnitLabel.setBackground(new Color(0, 0, 153));
      metaFUnitLabel.setForeground(new Color(255, 255, 255));
      metaILabel.setBackground(new Color(0, 0, 153));
      metaILabel.setForeground(new Color(255, 255, 255));
      metaIUnitLabel.setBackground(new Color(0, 0, 153));
      metaIUnitLabel.setForeground(new Color(255, 255, 255));

      // also try to update the values
      updateMetaText(metaFLabel, cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(
              CmdPortKnownCmdKeysIntelleCal.PnMetaFocusDistance.key(), "-1"));
      updateMetaText(metaILabel, cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(
              CmdPortKnownCmdKeysIntelleCal.PnMetaAperture.key(), "-1"));
    } else {
      metaFLabel.setBackground(new Color(0, 0, 153, 80));
      metaFLabel.setForeground(new Color(255, 255, 255, 100));
      metaFUnitLabel.setBackground(new Color(0, 0, 153, 80));
      metaFUnitLabel.setForeground(new Color(255, 255, 255, 100));
      metaILabel.setBackground(new Color(0, 0, 153, 80));
      metaILabel.setForeground(new Color(255, 255, 255, 100));
      metaIUnitLabel.setBackground(new Color(0, 0, 153, 80));
      metaIUnitLabel.setForeground(new Color(255, 255, 255, 100));
    }
  }

  /**
   * Uses the rail's current value as the lookup fallback and passes it to cleanValueMode, which
   * returns the string actually applied.
   */
  private void applyCtrlValue(final RailControlColored ctrl, final String which, final String cleanedString) {
    if (cmdPortDeviceInfo == null || cmdPortDeviceInfo.getICalHandler() == null) {
      return;
    }
    
    final String least = String.valueOf(ctrl.getValue());
    final String tmp = cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(which, least);
    final ValueModeDec vm = cleanValueMode(cleanedString, tmp, least);
    // An empty cleaned value leaves the rail untouched.
    if (vm.val.isEmpty()) {
      return;
    }

    // Integer.valueOf throws NumberFormatException on a non-numeric string; a negative result such
    // as -1 also leaves the rail unchanged, while 120 sets it to 120.
    final int val = Integer.valueOf(vm.val);
    if (val >= 0) {
      ctrl.setValue(val);
    }
  }

  @Override
  public RailControlColored getRailControlByName(String name) {
    // Matching ignores case and uses the same names given to the rails by setName in
    // initComponents; any other name returns null.
    if (name.equalsIgnoreCase("iris")) {
      return irisValControl;
    } else if (name.equalsIgnoreCase("focus")) {
      return focusValControl;
    }

    return null;
  }

  @Override
  public List<RailControlColored> getRailControls() {
    // Builds a new list on each call, with focus first and then iris, through an anonymous
    // ArrayList subclass.
    return new ArrayList<RailControlColored>() {
      {
        add(focusValControl);
        add(irisValControl);
      }
    };
  }

  @Override
  public void quit() {
    // Adds nothing to the base-class shutdown.
    super.quit();
  }

  @Override
  public synchronized void propertyChange(final PropertyChangeEvent evt) {
    // Clearing the flag stops the rails' value-change handlers from sending device-originated
    // values back, because both require setByUser to be true.
    setByUser.set(false);

    if (evt.getPropertyName().equalsIgnoreCase(ForeFocusSlider)) {
      applyCtrlValue(focusValControl, ForeFocusSlider, "Foreground Focus");
    } else if (evt.getPropertyName().equalsIgnoreCase(ForeIrisSlider)) {
      applyCtrlValue(irisValControl, ForeIrisSlider, "Foreground Iris");
    } else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleCal.PnMetaFocusDistance.key())) {
      // Updates a readout only while it is enabled; a disabled one picks up the current value the
      // next time enableMetaLabels(true) runs.
      if (metaFLabel.isEnabled()) {
        // Assumes the new value of a metadata event is a String; any other type would fail this
        // cast.
        updateMetaText(metaFLabel, (String) evt.getNewValue());
      }
    } else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleCal.PnMetaAperture.key())) {
      if (metaILabel.isEnabled()) {
        updateMetaText(metaILabel, (String) evt.getNewValue());
      }
    }

    setByUser.set(true);
  }

  private void updateMetaText(JLabel metaLabel, String raw) {
    String txt = "--";
    // Null, empty, "-1" and "none" (ignoring case) all mean no value; for example, "none" replaces
    // "3.2" with "--".
    if (raw == null || raw.isEmpty() || raw.equalsIgnoreCase("-1") || raw.equalsIgnoreCase("none")) {
      // Skips setText and repaint when "--" is already shown.
      if (metaLabel.getText().equalsIgnoreCase("--")) {
        // nothing to do here
        return;
      }
    } else {
      txt = raw;
    }

    metaLabel.setText(txt);
    metaLabel.repaint();
  }

  @Override
  public final void applyExpertMode() {
  }

  /**
   * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
   * content of this method is always regenerated by the Form Editor.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    iUnitLabel = new javax.swing.JLabel();
    fUnitLabel = new javax.swing.JLabel();
    focusValControl = new com.j3d.gui.components.RailControlColored();
    focusLabel = new javax.swing.JLabel();
    irisValControl = new com.j3d.gui.components.RailControlColored();
    irisLabel = new javax.swing.JLabel();
    metaFLabel = new javax.swing.JLabel();
    metaILabel = new javax.swing.JLabel();
    metaFUnitLabel = new javax.swing.JLabel();
    metaIUnitLabel = new javax.swing.JLabel();

    iUnitLabel.setText("T");
    iUnitLabel.setEnabled(false);

    fUnitLabel.setText("ft");
    fUnitLabel.setEnabled(false);

    setLayout(new java.awt.GridBagLayout());

    focusValControl.setEnabled(false);
    focusValControl.setInfo("ft");
    // This name is what getRailControlByName matches against "focus".
    focusValControl.setName("focus"); // NOI18N
    focusValControl.setShowcolor(true);
    focusValControl.setUseBlackSpinner(false);
    // Each rail property change is passed on to focusValControlPropertyChange, which filters for
    // "valueChange".
    focusValControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        focusValControlPropertyChange(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    // Only the rail columns get horizontal weight, so they take up any extra width.
    gridBagConstraints.weightx = 1.0;
    add(focusValControl, gridBagConstraints);

    focusLabel.setText("Focus");
    focusLabel.setEnabled(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
    add(focusLabel, gridBagConstraints);

    irisValControl.setEnabled(false);
    irisValControl.setInfo("T");
    // This name is what getRailControlByName matches against "iris".
    irisValControl.setName("iris"); // NOI18N
    irisValControl.setShowcolor(true);
    irisValControl.setUseBlackSpinner(false);
    irisValControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        irisValControlPropertyChange(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    add(irisValControl, gridBagConstraints);

    irisLabel.setText("Iris");
    irisLabel.setEnabled(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
    add(irisLabel, gridBagConstraints);

    metaFLabel.setBackground(new java.awt.Color(0, 0, 153));
    // Because & binds tighter than |, the style becomes (style & ~ITALIC) | BOLD: italic (2)
    // becomes bold (1), plain (0) becomes bold, and the size drops by one point.
    metaFLabel.setFont(metaFLabel.getFont().deriveFont(metaFLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD, metaFLabel.getFont().getSize()-1));
    metaFLabel.setForeground(new java.awt.Color(255, 255, 255));
    metaFLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    metaFLabel.setText("--");
    metaFLabel.setDoubleBuffered(true);
    // Fixed 55 by 16 sizes keep the readout from resizing when its text changes between "--" and a
    // value.
    metaFLabel.setMaximumSize(new java.awt.Dimension(55, 16));
    metaFLabel.setMinimumSize(new java.awt.Dimension(55, 16));
    metaFLabel.setName("metaFLabel"); // NOI18N
    metaFLabel.setOpaque(true);
    metaFLabel.setPreferredSize(new java.awt.Dimension(55, 16));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
    add(metaFLabel, gridBagConstraints);

    metaILabel.setBackground(new java.awt.Color(0, 0, 153));
    metaILabel.setFont(metaILabel.getFont().deriveFont(metaILabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD, metaILabel.getFont().getSize()-1));
    metaILabel.setForeground(new java.awt.Color(255, 255, 255));
    metaILabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    metaILabel.setText("--");
    metaILabel.setDoubleBuffered(true);
    metaILabel.setMaximumSize(new java.awt.Dimension(55, 16));
    metaILabel.setMinimumSize(new java.awt.Dimension(55, 16));
    metaILabel.setName("metaILabel"); // NOI18N
    metaILabel.setOpaque(true);
    metaILabel.setPreferredSize(new java.awt.Dimension(55, 16));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
    add(metaILabel, gridBagConstraints);

    metaFUnitLabel.setBackground(new java.awt.Color(0, 0, 153));
    metaFUnitLabel.setFont(metaFUnitLabel.getFont().deriveFont(metaFUnitLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD, metaFUnitLabel.getFont().getSize()-1));
    metaFUnitLabel.setForeground(new java.awt.Color(255, 255, 255));
    metaFUnitLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    metaFUnitLabel.setText("ft");
    // Unit labels are fixed at 14 by 16 so they line up beside the value readouts in column 4.
    metaFUnitLabel.setMaximumSize(new java.awt.Dimension(14, 16));
    metaFUnitLabel.setMinimumSize(new java.awt.Dimension(14, 16));
    metaFUnitLabel.setName("metaFUnitLabel"); // NOI18N
    metaFUnitLabel.setOpaque(true);
    metaFUnitLabel.setPreferredSize(new java.awt.Dimension(14, 16));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
    add(metaFUnitLabel, gridBagConstraints);

    metaIUnitLabel.setBackground(new java.awt.Color(0, 0, 153));
    metaIUnitLabel.setFont(metaIUnitLabel.getFont().deriveFont(metaIUnitLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD, metaIUnitLabel.getFont().getSize()-1));
    metaIUnitLabel.setForeground(new java.awt.Color(255, 255, 255));
    metaIUnitLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    metaIUnitLabel.setText("T");
    metaIUnitLabel.setMaximumSize(new java.awt.Dimension(14, 16));
    metaIUnitLabel.setMinimumSize(new java.awt.Dimension(14, 16));
    metaIUnitLabel.setName("metaIUnitLabel"); // NOI18N
    metaIUnitLabel.setOpaque(true);
    metaIUnitLabel.setPreferredSize(new java.awt.Dimension(14, 16));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
    add(metaIUnitLabel, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Only fires on "valueChange"; other property events from the rail are ignored.
   */
  private void focusValControlPropertyChange(java.beans.PropertyChangeEvent evt) {// GEN-FIRST:event_focusValControlPropertyChange
    // A value is sent only while the step is enabled and selected, and only for user changes.
    // Like the iris handler, nothing is sent in viewer mode.
    if (evt.getPropertyName().equalsIgnoreCase("valueChange") && !guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode) && getBorderBtn().isEnabled() && getBorderBtn().isSelected() && setByUser.get()) {
      sendCmd(CmdPortCmdType.Set, ForeFocusSlider, String.valueOf(focusValControl.getValue()));
    }
  }// GEN-LAST:event_focusValControlPropertyChange

  /**
   * Applies the same send conditions as the focus handler, split into two steps.
   */
  private void irisValControlPropertyChange(java.beans.PropertyChangeEvent evt) {// GEN-FIRST:event_irisValControlPropertyChange
    if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
      // do nothing in viewer mode
      if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
        return;
      }
      // Requires the step to be enabled and selected and the change to come from the user, so
      // values echoed from propertyChange are never sent.
      if (getBorderBtn().isEnabled() && getBorderBtn().isSelected() && setByUser.get()) {
        sendCmd(CmdPortCmdType.Set, ForeIrisSlider, String.valueOf(irisValControl.getValue()));
      }
    }
  }// GEN-LAST:event_irisValControlPropertyChange

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JLabel fUnitLabel;
  private javax.swing.JLabel focusLabel;
  /**
   * The two rails are the only controls here that send parameter values; the labels are
   * display-only.
   */
  private com.j3d.gui.components.RailControlColored focusValControl;
  private javax.swing.JLabel iUnitLabel;
  private javax.swing.JLabel irisLabel;
  private com.j3d.gui.components.RailControlColored irisValControl;
  /**
   * The metadata readouts are also recoloured by enableMetaLabels and rewritten by updateMetaText,
   * which treats "--" as empty.
   */
  private javax.swing.JLabel metaFLabel;
  private javax.swing.JLabel metaFUnitLabel;
  private javax.swing.JLabel metaILabel;
  private javax.swing.JLabel metaIUnitLabel;
  // End of variables declaration//GEN-END:variables
}
