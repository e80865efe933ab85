/*
 * An abstract Swing panel whose titled border carries one clickable widget (toggle button, button,
 * check box, radio button or label) chosen at construction, and which ties the panel to a
 * command-port device handler. Passing device info registers the panel as a property listener on
 * the handler's value map for each key the subclass lists, then lets the subclass add watches and
 * triggers and apply the info. Values read back may carry a ";mode" suffix, which cleanValueMode
 * strips and reports on the status bar. Mouse events swap the border widget's font between plain,
 * bold hover and italic press. The panel also observes global settings to re-apply expert mode,
 * and quit removes both the observer and the value-map listeners.
 */
package tsx.intelleCal.gui.components;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.components.ComponentTitledBorder;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.GlobalSettings;

import tsx.calibrationTweaker.data.utils.GenericPropertyChangeListener;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeSupport;
import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.components.defs.Colors;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.ValueMode;
import tsx.intelleCal.gui.helpers.IntelleCalStatusBar;
import tsx.intelleCal.gui.helpers.ValueModeDec;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public abstract class IntelleCalComponent extends JPanel implements
        Shutdown, PropertyChangeListener, ValueMode.ValueModeDecoder, Observer, MouseListener, ExpertModeCapable,
        ApplicationSettings.GlobalSettingsUpdatable, Colors {

    /**
     * Selects which widget init places in the border; None builds the border with no widget at
     * all.
     */
    public static enum IntelleCalComponentMode {

        Button,
        ToggleButton,
        RadioButton,
        CheckBox,
        Label,
        None
    };

    protected final IntelleCalSetupGroupSteps setupStep;
    protected volatile IntelleCalSetupGroupSteps.SetupStepState setupStepState = IntelleCalSetupGroupSteps.SetupStepState.Todo;
    /**
     * Filled by the abstract getter while this superclass is still initializing, so a subclass
     * implementation runs before the subclass's own fields are assigned and must not depend on
     * them.
     */
    protected final List<String> knownCmdKeys = getKnownCmdKeys();
    protected final AtomicInteger controlsUsed = new AtomicInteger(0);
    protected final AtomicBoolean setByUser = new AtomicBoolean(true);
    private final AtomicBoolean editable = new AtomicBoolean(true);
    private final GenericPropertyChangeSupport<IntelleCalSetupGroupSteps> propSup = new GenericPropertyChangeSupport<IntelleCalSetupGroupSteps>(this);
    private String text;
    private IntelleCalComponentMode mode;
    private AbstractButton abstractBtn;
    private JLabel label;
    /**
     * Only created in Label mode, starting true; each click on the label flips it and gates
     * enableInnerComps.
     */
    private AtomicBoolean labelSelected;
    protected volatile boolean inOperatorMode = false;
    protected volatile IntelleCalContentPane.GuiMode guimode = IntelleCalContentPane.GuiMode.ControlMode;
    protected Font defFont;
    protected Font hoverFont;
    protected Font clickFont;
    protected Color defaultBorderColor = DefaultBorderColor;
    protected Color defaultBorderTextColor = DefaultBorderTextColor;
    protected CmdPortDeviceInfo cmdPortDeviceInfo;
    protected ButtonGroup btnGrp;
    protected IntelleCalStatusBar sbar;

    //<editor-fold defaultstate="collapsed" desc="Abstract methods">
    protected abstract List<String> getKnownCmdKeys();

    /**
     * Called by initCmdPropListener after the key listeners are added and before
     * addTriggersToHandler.
     */
    protected abstract void addWatchesToHandler();

    protected abstract void addTriggersToHandler();

    protected abstract void removeWatchesFromHandler();

    /**
     * Called last in initCmdPropListener, once listeners, watches and triggers are in place.
     */
    protected abstract void applyCmdPortDeviceInfo();

    public abstract void applyState(IntelleCalSetupGroupSteps.SetupStepState state);

    public abstract void applyDisconnect();

    /**
     * Driven by label clicks: receives true only when the label is enabled and its selected flag
     * is set.
     */
    public abstract void enableInnerComps(boolean enable);

    /**
     * Called by setEditable with the new editable value, except while the step state is
     * Calibrating.
     */
    public abstract void enableComponent(boolean enable);

    /**
     * Called by setGuiMode after the guimode field has been updated, so implementations can read
     * it.
     */
    protected abstract void applyGuiMode();

    public abstract void applyLock(String lock);
    //</editor-fold>

    public IntelleCalComponent() {
        // Defaults to a toggle button with empty text, no button group and no setup step.
        this(IntelleCalComponentMode.ToggleButton, null, "", null);
    }

    public IntelleCalComponent(ButtonGroup btnGr, String text, IntelleCalSetupGroupSteps step) {
        this(IntelleCalComponentMode.ToggleButton, btnGr, text, step);
    }

    /**
     * Order matters: the layout is set before init builds the border, and mode and btnGrp must be
     * assigned before init reads them. A null text becomes "" so the widget and getText never see
     * null.
     */
    public IntelleCalComponent(IntelleCalComponentMode mode, ButtonGroup btnGrp, String text, IntelleCalSetupGroupSteps step) {
        setupStep = step;
        this.text = text == null ? "" : text;
        initComponents();
        this.mode = mode;
        this.btnGrp = btnGrp;
        init();
    }

    private void init() {
        observeGlobalSettings();
        // Each button mode goes through initAbstractBtn; check boxes and radio buttons get a
        // smaller margin and are made transparent so the border background shows through.
        switch (this.mode) {
            case ToggleButton: {
                initAbstractBtn(new JToggleButton(this.text), btnGrp);
                abstractBtn.setMargin(new Insets(2, 2, 2, 2));
                break;
            }
            case Button: {
                initAbstractBtn(new JButton(this.text), btnGrp);
                abstractBtn.setMargin(new Insets(2, 2, 2, 2));
                break;
            }
            case CheckBox: {
                initAbstractBtn(new JCheckBox(this.text), btnGrp);
                abstractBtn.setMargin(new Insets(0, 0, 2, 0));
                abstractBtn.setOpaque(false);
                break;
            }
            case RadioButton: {
                initAbstractBtn(new JRadioButton(this.text), btnGrp);
                abstractBtn.setMargin(new Insets(0, 0, 2, 0));
                abstractBtn.setOpaque(false);
                break;
            }
            case Label: {
                createLabel();
                break;
            }
            case None: {
                setupBorder(null);
                break;
            }
        }
    }

    /**
     * Shrinks the widget's font by one point and derives the hover (bold) and press (italic)
     * variants from that, e.g. a 12pt plain font gives 11pt plain, 11pt bold and 11pt italic.
     */
    private void initFont(JComponent jc) {
        jc.setFont(jc.getFont().deriveFont(jc.getFont().getSize() - 1f));
        defFont = jc.getFont();
        hoverFont = defFont.deriveFont(defFont.getStyle() | Font.BOLD, defFont.getSize());
        clickFont = defFont.deriveFont(defFont.getStyle() | Font.ITALIC, defFont.getSize());
    }

    private void initAbstractBtn(AbstractButton btn, ButtonGroup group) {
        if (btn == null) {
            return;
        }
        abstractBtn = btn;
        abstractBtn.setForeground(defaultBorderTextColor);
        // abstractBtn is assigned before setupBorder so applyDefaultColors sees it and sets the
        // border text color.
        setupBorder(btn);
        label = null;
        initFont(abstractBtn);
        abstractBtn.setFont(defFont);
        abstractBtn.addMouseListener(this);
        abstractBtn.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
            }
        });
        // Joining the group makes selection of this widget exclusive with other members of the
        // same group.
        if (group != null) {
            group.add(abstractBtn);
        }
    }

    private void createLabel() {
        label = new JLabel(this.text);
        initFont(label);
        // label is assigned before setupBorder so the border's text color is applied for the label
        // as well.
        labelSelected = new AtomicBoolean(true);
        label.setForeground(defaultBorderTextColor);
        label.setFont(defFont);
        label.addMouseListener(this);
        abstractBtn = null;
        setupBorder(label);
    }

    private void setupBorder(JComponent c) {
        // Every mode installs a ComponentTitledBorder, which the getBorder override depends on
        // when it casts.
        setBorder(new ComponentTitledBorder(c, this));
        applyDefaultColors();
    }

    private void applyDefaultColors() {
        getBorder().setBorderColor(defaultBorderColor);
        if (label != null) {
            getBorder().setTextColor(defaultBorderTextColor);
        }
        if (abstractBtn != null) {
            getBorder().setTextColor(defaultBorderTextColor);
        }
    }

    private void initCmdPropListener(CmdPortDeviceInfo info) {
        // Listeners on the previously stored handler are removed first, so switching devices never
        // leaves this panel attached to two value maps.
        if (cmdPortDeviceInfo != null && cmdPortDeviceInfo.getICalHandler() != null) {
            for (String s : knownCmdKeys) {
                cmdPortDeviceInfo.getICalHandler().getValueMap().removePropertyChangeListener(s, this);
            }
        }
        // If the new info is null or has no handler, the old listeners are gone but the
        // cmdPortDeviceInfo field keeps the previous info.
        if (info != null && info.getICalHandler() != null) {
            this.cmdPortDeviceInfo = info;
            for (String s : knownCmdKeys) {
                cmdPortDeviceInfo.getICalHandler().getValueMap().addPropertyChangeListener(s, this);
            }
            addWatchesToHandler();
            addTriggersToHandler();
            applyCmdPortDeviceInfo();
        }
    }

    /**
     * Pressed gives the italic font, entered and released give bold, exited restores the default;
     * other event ids leave the font unchanged.
     */
    private void switchFont(int id) {
        switch (id) {
            case MouseEvent.MOUSE_PRESSED: {
                if (label != null) {
                    label.setFont(clickFont);
                }
                if (abstractBtn != null) {
                    abstractBtn.setFont(clickFont);
                }
                break;
            }
            case MouseEvent.MOUSE_ENTERED: {
                if (label != null) {
                    label.setFont(hoverFont);
                }
                if (abstractBtn != null) {
                    abstractBtn.setFont(hoverFont);
                }
                break;
            }
            case MouseEvent.MOUSE_RELEASED: {
                if (label != null) {
                    label.setFont(hoverFont);
                }
                if (abstractBtn != null) {
                    abstractBtn.setFont(hoverFont);
                }
                break;
            }
            case MouseEvent.MOUSE_EXITED: {
                if (label != null) {
                    label.setFont(defFont);
                }
                if (abstractBtn != null) {
                    abstractBtn.setFont(defFont);
                }
                break;
            }
        }
    }

    /**
     * Messages are dropped silently until a status bar has been set.
     */
    protected void showValueInfo(String info) {
        if (sbar != null) {
            sbar.addInfo(info);
        }
    }

    /**
     * Turns a raw map value into its mode and plain value. Accepted returns the value as is;
     * locked returns leastSetVal; denied, changed and unchanged return the value with its ";mode"
     * suffix removed, e.g. "42;denied" yields mode denied and value "42", and each non-accepted
     * case posts a status message.
     */
    public ValueModeDec cleanValueMode(String varName, String mapVal, String leastSetVal) {
        ValueMode vm = getValueMode(mapVal);
        String cleanVal = "";
        switch (vm) {
            case accepted:
                cleanVal = mapVal;
                break;
            case locked:
                cleanVal = leastSetVal;
                showValueInfo("Value ".concat(varName).concat(
                        " is currently locked and can not be set."));
                break;
            case denied:
                cleanVal = mapVal.replace(";".concat(vm.name()), "");
                showValueInfo("Setting value ".concat(varName).concat(" to ").concat(leastSetVal).concat(
                        " has been denied." +
                        " Resetting value to ".concat(cleanVal)));
                break;
            case changed:
                cleanVal = mapVal.replace(";".concat(vm.name()), "");
                showValueInfo("Setting value ".concat(varName).concat(" to ").concat(leastSetVal).concat(
                        " is not allowed." +
                        " Setting value to ".concat(cleanVal)));
                break;
            case unchanged:
                cleanVal = mapVal.replace(";".concat(vm.name()), "");
                showValueInfo("Value ".concat(varName).concat(" has already been set to ").concat(leastSetVal));
                break;
        }
        return new ValueModeDec(vm, cleanVal);
    }

    /**
     * A value of the form "x;mode" is decoded from its second field via valueOf, which throws
     * IllegalArgumentException for a suffix that is not a ValueMode name. Without a suffix, only
     * the exact word "locked" (any case) means locked; everything else counts as accepted.
     */
    public ValueMode getValueMode(String mapVal) {
        String[] split = mapVal.split(";");
        if (split != null && split.length > 1) {
            return ValueMode.valueOf(split[1]);
        } else if (split[0].equalsIgnoreCase(ValueMode.locked.name())) {
            return ValueMode.locked;
        } else {
            return ValueMode.accepted;
        }
    }

    /**
     * Does nothing when no device handler is attached; an unsupported command type is printed to
     * stderr and not rethrown.
     */
    protected void sendCmd(CmdPortCmdType cmdType, String cmdKey, String value) {
        try {
            if (cmdPortDeviceInfo != null && cmdPortDeviceInfo.getICalHandler() != null) {
                cmdPortDeviceInfo.getICalHandler().send(cmdType, cmdKey, value);
            }
        } catch (UnsupportedCmdTypeException ex) {
            System.err.println("UnsupportedCmdTypeException in " +
                    getClass().getSimpleName() + " for: " + cmdType.cmd());
        }
    }

    protected void fireSetupPropChange(String propName) {
        // The old value is passed as null and the new value is this panel's setup step.
        propSup.firePropertyChange(propName, null, getSetupStep());
    }

    public void addPropListener(GenericPropertyChangeListener<IntelleCalSetupGroupSteps> pcl) {
        propSup.addGenericPropertyChangeListener(pcl);
    }

    public void addPropListener(String property, GenericPropertyChangeListener<IntelleCalSetupGroupSteps> pcl) {
        propSup.addGenericPropertyChangeListener(property, pcl);
    }

    public void removePropListener(GenericPropertyChangeListener<IntelleCalSetupGroupSteps> pcl) {
        propSup.removeGenericPropertyChangeListener(pcl);
    }

    public void removePropListener(String property, GenericPropertyChangeListener<IntelleCalSetupGroupSteps> pcl) {
        propSup.removeGenericPropertyChangeListener(property, pcl);
    }

    public void removePropListeners() {
        for (GenericPropertyChangeListener<IntelleCalSetupGroupSteps> pcl :
            propSup.getGenericPropertyChangeListeners()) {
            propSup.removeGenericPropertyChangeListener(pcl);
        }
    }

    /**
     * Only Label mode reacts to clicks. Starting from labelSelected true, the first click inside
     * the label sets it false and disables the inner components, the next re-enables them if the
     * label itself is enabled.
     */
    public void mouseClicked(MouseEvent e) {
        if (label == null) {
            return;
        }
        Point pt = e.getPoint();
        if (label != null && label.getBounds().contains(pt)) {
            switchFont(e.getID());
            labelSelected.set(!labelSelected.get());
            enableInnerComps(label.isEnabled() && labelSelected.get());
        }
    }

    public void mousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        // Uses the label if there is one, otherwise the button; with neither, the press is
        // ignored.
        JComponent c = (label == null ? (abstractBtn == null ? null : abstractBtn) : label);
        if (c != null && c.getBounds().contains(pt)) {
            switchFont(e.getID());
        }
    }

    public void mouseReleased(MouseEvent e) {
        Point pt = e.getPoint();
        // Releasing inside this panel's visible area returns to the hover font; releasing outside
        // restores the default font since no exit event follows for the widget.
        if (getVisibleRect().contains(pt)) {
            switchFont(e.getID());
        } else {
            if (label != null) {
                label.setFont(defFont);
            }
            if (abstractBtn != null) {
                abstractBtn.setFont(defFont);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
        switchFont(e.getID());
    }

    public void mouseExited(MouseEvent e) {
        switchFont(e.getID());
    }

    public void applyGlobalSettingsUpdate(String msg) {
        // Only messages ending in "global" trigger applyExpertMode; other global setting updates
        // are ignored here.
        if (msg.endsWith("global")) {
            applyExpertMode();
        }
    }

    public boolean observeGlobalSettings() {
        if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null) {
            GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.addObserver(this);
            return true;
        } else {
            return false;
        }
    }

    public void stopObservingGlobalSettings() {
        if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null) {
            GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.deleteObserver(this);
        }
    }

    public void update(Observable o, Object arg) {
        // Notifications from other observables, and non-string arguments, are not forwarded.
        if (o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE)) {
            if (arg != null && arg instanceof String) {
                applyGlobalSettingsUpdate((String) arg);
            }
            if (GlobalSettings.isDeveloperMode()) {
                System.out.println("GLOBAL_SETTINGS_OBERVABLE -> IntelleCalComponent received: "
                        + arg + "\n");
            }
        }
    }

    /**
     * Teardown: locks editing when a setup step exists, stops watching global settings, then
     * removes the value-map listeners added in initCmdPropListener.
     */
    public void quit() {
        if (setupStep != null) {
            setEditable(false);
        }
        stopObservingGlobalSettings();
        if (cmdPortDeviceInfo != null && cmdPortDeviceInfo.getICalHandler() != null) {
            for (String s : knownCmdKeys) {
                cmdPortDeviceInfo.getICalHandler().getValueMap().removePropertyChangeListener(s, this);
            }
        }
    }

    private void initComponents() {
        setOpaque(false);
        setLayout(new GridBagLayout());
    }

    public void setGuiMode(IntelleCalContentPane.GuiMode guimode) {
        this.guimode = guimode;
        applyGuiMode();
    }

    public void setStatusBar(IntelleCalStatusBar sbar) {
        this.sbar = sbar;
    }

    public IntelleCalSetupGroupSteps getSetupStep() {
        return this.setupStep;
    }

    public IntelleCalSetupGroupSteps.SetupStepState getSetupStepState() {
        return this.setupStepState;
    }

    /**
     * compareAndSet makes only one caller act on a given change. When disabling a selected button
     * that belongs to a group, the whole group selection is cleared. Nothing further happens in
     * Label or None mode, since abstractBtn is null there.
     */
    public void setEditable(boolean editable) {
        if (this.editable.get() == editable) {
            return;
        }
        if (this.editable.compareAndSet(!editable, editable)) {
            if (abstractBtn != null) {
                if (!this.editable.get() && abstractBtn.isSelected() && btnGrp != null) {
                    btnGrp.clearSelection();
                }
                // Enabling or disabling is skipped while the step state is Calibrating.
                if (!setupStepState.equals(IntelleCalSetupGroupSteps.SetupStepState.Calibrating)) {
                    enableComponent(this.editable.get());
                }
            }
        }
    }

    public boolean isEditable() {
        return this.editable.get();
    }

    public boolean isExpertMode() {
        // Expert mode is looked up under the "intelleCal" key in the global settings.
        return GlobalSettings.isExpertMode("intelleCal");
    }

    public void setCmdPortDeviceInfo(CmdPortDeviceInfo info) {
        initCmdPropListener(info);
    }

    public void setText(String txt) {
        this.text = (txt == null ? "" : txt);
        if (abstractBtn != null) {
            abstractBtn.setText(this.text);
        }
        if (label != null) {
            label.setText(this.text);
        }
    }

    public String getText() {
        return this.text;
    }

    /**
     * The button takes priority; the label is used only when there is no button.
     */
    public void setBorderIcon(ImageIcon icon) {
        if (abstractBtn != null) {
            abstractBtn.setIcon(icon);
        } else if (label != null) {
            label.setIcon(icon);
        }
    }

    public void enableBorderComp(boolean enable) {
        if (abstractBtn != null) {
            abstractBtn.setEnabled(enable);
        } else if (label != null) {
            label.setEnabled(enable);
        }
    }

    /**
     * Only adds the button to the given group; the btnGrp field that setEditable clears keeps the
     * group passed to the constructor.
     */
    public void setBtnGroup(ButtonGroup btnGrp) {
        if (abstractBtn != null) {
            btnGrp.add(abstractBtn);
        }
    }

    public AbstractButton getBorderBtn() {
        return this.abstractBtn;
    }

    public JLabel getBorderLabel() {
        return this.label;
    }

    public IntelleCalComponentMode getMode() {
        return this.mode;
    }

    /**
     * The cast relies on setupBorder having installed a ComponentTitledBorder.
     */
    public ComponentTitledBorder getBorder() {
        return (ComponentTitledBorder) super.getBorder();
    }

    public Color getDefaultBorderColor() {
        return defaultBorderColor;
    }

    public Color getDefaultBorderTextColor() {
        return defaultBorderTextColor;
    }

    /**
     * Null is ignored. The color is only stored; the border and widget already built are not
     * recolored here.
     */
    public void setDefaultBorderColor(Color defaultCol) {
        if (defaultCol != null) {
            this.defaultBorderColor = defaultCol;
        }
    }

    /**
     * Null is ignored. As with the border color, nothing is applied to the existing border or
     * widget.
     */
    public void setDefaultBorderTextColor(Color defaultCol) {
        if (defaultCol != null) {
            this.defaultBorderTextColor = defaultCol;
        }
    }

    /**
     * Only stores the flag for subclasses to read; nothing in this class reacts to it.
     */
    public void setOperatorMode(boolean inOpMode) {
        this.inOperatorMode = inOpMode;
    }
}
