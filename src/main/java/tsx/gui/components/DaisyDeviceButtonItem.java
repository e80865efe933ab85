/*
 * Swing panel that draws one device node in a connection diagram. The node is built from a centre
 * toggle button or label, a connector icon or line on each side plus a far-right segment, a
 * copy-selection radio button on the left, and load/save/copy/paste buttons. Boolean show flags
 * feed the switch methods, which choose which component of each side pair is visible. select()
 * highlights the right-hand lines while the toggle is selected or hovered, fires
 * DAISY_SELECTION_CHANGED, and keeps the radio button's enabled state consistent with the toggle.
 * Clicks and hovers on any connector or line are routed to the toggle button, so the whole node
 * acts as one selectable item.
 */
package tsx.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.FlavorEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Components are created in initComponents, which init() calls, so each constructor must run
 * init() before it touches a component or a show flag's switch method.
 */
public class DaisyDeviceButtonItem extends JPanel {

    /**
     * Property name sent with null old and null new values; Component.firePropertyChange only
     * suppresses equal non-null values, so every call reaches listeners, which must then query
     * isDaisySelected themselves.
     */
    public final static String DAISY_SELECTION_CHANGED = "daisyselchange";
    /**
     * Property name fired when the radio button is clicked; its new value is the radio's selected
     * state as a Boolean.
     */
    public final static String COPY_SELECTION_CHANGED = "copyselchange";
    /**
     * These four strings equal the action commands set on the load, save, copy and paste buttons,
     * so a shared listener can branch on ActionEvent.getActionCommand().
     */
    public final static String LOAD_ACTION = "load";
    public final static String SAVE_ACTION = "save";
    public final static String COPY_ACTION = "copy";
    public final static String PASTE_ACTION = "paste";

    /**
     * Colour painted on the right and right-far line labels while the node is highlighted by
     * select().
     */
    private final static java.awt.Color SEP_COLOR_SELECTED = new Color(0, 0, 0);
    /**
     * Captured in init() from rightLabel after initComponents has styled it, so un-highlighting
     * restores exactly the designed line colour.
     */
    private Color sep_color_default;
    private boolean showUpperConnect = true;
    private boolean showLowerConnect = true;
    private boolean showLeftConnect = true;
    private boolean showRightConnect = true;
    private boolean showRightFarConnect = true;
    private boolean showUpperLabel = false;
    private boolean showLowerLabel = false;
    private boolean showLeftLabel = false;
    private boolean showRightLabel = false;
    private boolean showRightFarLabel = false;
    private boolean showDaisyRadioBtn = true;
    /**
     * Starts true, which matches init() disabling the radio; while true, select() leaves the
     * radio's enabled state alone.
     */
    private boolean daisyRadioBtnDisabled = true; // zum speichern des 'enabled' status des Radio Buttons
    private String daisyName = "Daisy";
    private String daisyTip = null;
    private ImageIcon daisyIcon = null;
    private boolean useLabel = true;
    /**
     * Written by setDaisySelected, setEnabled and the deselect handler; isDaisySelected reads the
     * toggle button itself, not this field.
     */
    private boolean daisySelected = false;
    private boolean showLoadBtn = true;
    private boolean showSaveBtn = true;
    private boolean showCopyBtn = true;
    private boolean showPasteBtn = true;
    /**
     * Remembered so that enablePasteBtn can combine it with its own flag; the paste button is
     * enabled only when both are true.
     */
    private boolean allActionsEnabled = true;
    private boolean enablePasteBtn = true; // this is used in combination with 'allActionsEnabled'
    /**
     * Caller-supplied identifiers, -1 until set; this class only stores and returns them.
     */
    private int daisyId = -1;
    private int daisyKind = -1;
    private int daisyModel = -1;

    /**
     * Creates new form DaisyDeviceButtonItem
     */
    public DaisyDeviceButtonItem() {
        // With the default flags all four connectors and the far-right connector show, no lines
        // show, and useLabel true shows the label instead of the toggle.
        init();
        switchAll();
    }

    public DaisyDeviceButtonItem(boolean showUpperConn, boolean showLeftConn, boolean showLowerConn, boolean showRightConn,
            boolean showUpperLabel, boolean showLeftLabel, boolean showLowerLabel, boolean showRightLabel,
            boolean showRightFarConn, boolean showRightFarLabel, String daisyName) {
        // Components must exist before the flags are applied, and the flags must be stored before
        // switchAll reads them.
        init();
        this.showUpperConnect = showUpperConn;
        this.showLowerConnect = showLowerConn;
        this.showLeftConnect = showLeftConn;
        this.showRightConnect = showRightConn;
        this.showUpperLabel = showUpperLabel;
        this.showLowerLabel = showLowerLabel;
        this.showLeftLabel = showLeftLabel;
        this.showRightLabel = showRightLabel;
        this.showRightFarConnect = showRightFarConn;
        this.showRightFarLabel = showRightFarLabel;
        switchAll();
        // Name is applied after switchAll because applyDaisyName writes only to whichever of
        // toggle or label is visible at that moment.
        this.daisyName = daisyName;
        applyDaisyName();
        // Sets the initial line colours and radio state; the property event fired here goes out
        // before any caller could have added a listener.
        select(true, false);
    }

    private void init() {
        initComponents();
        // These hides are overridden by switchAll, which every constructor calls right after
        // init().
        showNone(upperLabel, lowerLabel);
        showNone(leftLabel, rightLabel);
        // Matches the initial daisyRadioBtnDisabled value of true.
        daisyRadioButton.setEnabled(false);
        sep_color_default = rightLabel.getBackground();
    }

    /**
     * Highlight requires the toggle to be visible, so in label mode (useLabel true) the lines
     * never turn black. Example: useLabel false, toggle selected, gives black right lines and
     * enabled right connectors; toggle unselected and mouseOver false gives the default colour and
     * disabled connectors. Only btnChanged true fires the event and updates the radio.
     */
    private void select(boolean btnChanged, boolean mouseOver) {
        if (daisyToggleButton.isVisible() && (daisyToggleButton.isSelected() || mouseOver)) {
            rightLabel.setBackground(SEP_COLOR_SELECTED);
            rightFarLabel.setBackground(SEP_COLOR_SELECTED);
            rightConnectLabel.setEnabled(true);
            rightFarConnectLabel.setEnabled(true);
        } else {
            rightLabel.setBackground(sep_color_default);
            rightFarLabel.setBackground(sep_color_default);
            rightConnectLabel.setEnabled(false);
            rightFarConnectLabel.setEnabled(false);
        }
        if (btnChanged) {
            firePropertyChange(DAISY_SELECTION_CHANGED, null, null);
            // Radio enabling is managed here only after enableDaisyRadioBtn(true); the selected
            // node's own radio is disabled and cleared, so a node cannot be its own copy source
            // and target.
            if (!daisyRadioBtnDisabled) {
                // copy button has been enabled because the selection has changed
                if (daisyToggleButton.isSelected() && daisyToggleButton.isVisible()) {
                    // now the choosen daisy is active - disable copy button
                    daisyRadioButton.setEnabled(false);
                    daisyRadioButton.setSelected(false);
                } else {
                    daisyRadioButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Re-applies every side pair plus the device view from the current flags and lays out once
     * more at the end.
     */
    private void switchAll() {
        switchUpper();
        switchRight();
        switchRightFar();
        switchLower();
        switchLeft();
        switchDeviceView();
        validate();
    }

    private void switchLeft() {
        // The connector icon and its line share grid cell (1,1), so showing both stacks them in
        // one cell.
        switchVisibleComponents(leftConnectLabel, leftLabel, showLeftConnect, showLeftLabel);
        validate();
    }

    private void switchRight() {
        switchVisibleComponents(rightConnectLabel, rightLabel, showRightConnect, showRightLabel);
        validate();
    }

    private void switchRightFar() {
        switchVisibleComponents(rightFarConnectLabel, rightFarLabel, showRightFarConnect, showRightFarLabel);
        validate();
    }

    private void switchUpper() {
        switchVisibleComponents(upperConnectLabel, upperLabel, showUpperConnect, showUpperLabel);
        validate();
    }

    private void switchLower() {
        switchVisibleComponents(lowerConnectLabel, lowerLabel, showLowerConnect, showLowerLabel);
        validate();
    }

    private void switchDeviceView() {
        // Label and toggle share cell (2,1); useLabel picks exactly one of them, never both or
        // neither.
        switchVisibleComponents(daisyLabel, daisyToggleButton, useLabel, !useLabel);
        validate();
    }

    /**
     * Covers all four flag combinations. Example: showC1 true and showC2 false calls
     * switchComps(c2, c1), which hides c2 and shows c1.
     */
    private void switchVisibleComponents(Component c1, Component c2, boolean showC1, boolean showC2) {
        if (!showC1 && !showC2) { // none visible
            showNone(c1, c2);
        } else if (showC1 && showC2) { // both visible
            showBoth(c1, c2);
        } else if (showC1) {
            switchComps(c2, c1);
        } else if (showC2) {
            switchComps(c1, c2);
        }

    }

    private void switchComps(Component oldc, Component newc) {
        oldc.setVisible(false);
        newc.setVisible(true);
    }

    private void showNone(Component c1, Component c2) {
        c1.setVisible(false);
        c2.setVisible(false);
    }

    private void showBoth(Component c1, Component c2) {
        c1.setVisible(true);
        c2.setVisible(true);
    }

    /**
     * Only the visible component is updated, so after setUseLabel the newly shown component keeps
     * its earlier text ("Daisy X" or "Daisy Y" from initComponents) until setDaisyName runs again.
     */
    private void applyDaisyName() {
        if (daisyToggleButton.isVisible()) {
            daisyToggleButton.setText(daisyName);
        }
        if (daisyLabel.isVisible()) {
            daisyLabel.setText(daisyName);
        }
    }

    /**
     * Tip goes only to the visible device component, the same rule as the name.
     */
    private void applyDaisyTip() {
        if (daisyToggleButton.isVisible()) {
            daisyToggleButton.setToolTipText(daisyTip);
        }
        if (daisyLabel.isVisible()) {
            daisyLabel.setToolTipText(daisyTip);
        }
    }

    /**
     * A null icon clears the icon on the visible component, including the one initComponents gave
     * the label.
     */
    private void applyDaisyIcon() {
        if (daisyToggleButton.isVisible()) {
            daisyToggleButton.setIcon(daisyIcon);
        }
        if (daisyLabel.isVisible()) {
            daisyLabel.setIcon(daisyIcon);
        }
    }

    private void showDaisyRadioBtn() {
        daisyRadioButton.setVisible(showDaisyRadioBtn);
    }

    /**
     * Paste uses a non-short-circuit AND with enablePasteBtn, so a paste button disabled
     * separately stays disabled when all action buttons are enabled.
     */
    private void enableAllActionBtns(boolean enable) {
        allActionsEnabled = enable;
        loadBtn.setEnabled(enable);
        saveBtn.setEnabled(enable);
        copyBtn.setEnabled(enable);
        pasteBtn.setEnabled(enable & enablePasteBtn);
    }

    /**
     * Hides the buttons through the public setters so the show flags stay in sync with visibility.
     */
    public void showNoActionBtn() {
        this.setShowLoadBtn(false);
        this.setShowSaveBtn(false);
        this.setShowCopyBtn(false);
        this.setShowPasteBtn(false);
    }

    /**
     * The same listener instance is added to all four buttons; it can tell them apart by action
     * command.
     */
    public void addActionListenerToActionBtns(ActionListener al) {
        addActionListenerToLoadBtn(al);
        addActionListenerToSaveBtn(al);
        addActionListenerToCopyBtn(al);
        addActionListenerToPasteBtn(al);
    }

    /**
     * With a shared group, selecting another node's toggle deselects this one, which reaches
     * daisyToggleButtonItemStateChanged and resets the highlight without firing a property event.
     */
    public void addDaisyBtnToButtonGroup(ButtonGroup bg) {
        bg.add(daisyToggleButton);
    }

    /**
     * Grouping the radios across nodes allows only one node to be marked as copy source at a time.
     */
    public void addRadioBtnToButtonGroup(ButtonGroup bg) {
        bg.add(daisyRadioButton);
    }

    public void addFlavorListener(FlavorEvent fe) {
        // todo - was muss hier rein?
    }

    public void addActionListenerToLoadBtn(ActionListener al) {
        this.loadBtn.addActionListener(al);
    }

    public void addActionListenerToSaveBtn(ActionListener al) {
        this.saveBtn.addActionListener(al);
    }

    public void addActionListenerToCopyBtn(ActionListener al) {
        this.copyBtn.addActionListener(al);
    }

    public void addActionListenerToPasteBtn(ActionListener al) {
        this.pasteBtn.addActionListener(al);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Grid columns are: 0 radio, 1 left pair, 2 device with the upper pair in row 0 and the
        // lower pair in row 2, 3 right pair, 4 to 7 action buttons, 8 far-right pair. Rows 0 to 2
        // are used only by column 2.
        daisyRadioButton = new javax.swing.JRadioButton();
        daisyToggleButton = new javax.swing.JToggleButton();
        daisyLabel = new javax.swing.JLabel();
        upperConnectLabel = new javax.swing.JLabel();
        lowerConnectLabel = new javax.swing.JLabel();
        leftConnectLabel = new javax.swing.JLabel();
        rightConnectLabel = new javax.swing.JLabel();
        rightLabel = new javax.swing.JLabel();
        leftLabel = new javax.swing.JLabel();
        upperLabel = new javax.swing.JLabel();
        lowerLabel = new javax.swing.JLabel();
        rightFarConnectLabel = new javax.swing.JLabel();
        rightFarLabel = new javax.swing.JLabel();
        loadBtn = new javax.swing.JButton();
        saveBtn = new javax.swing.JButton();
        copyBtn = new javax.swing.JButton();
        pasteBtn = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        // Clicking the radio reports the copy selection; setDaisyRadioBtnSelected and
        // enableDaisyRadioBtn change it without any event.
        daisyRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                daisyRadioButtonActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        // Weight 1 on the radio's column absorbs extra width to the left, and EAST anchoring keeps
        // the radio next to the device.
        gridBagConstraints.weightx = 1.0;
        add(daisyRadioButton, gridBagConstraints);

        daisyToggleButton.setText("Daisy X");
        daisyToggleButton.setMaximumSize(new java.awt.Dimension(1200, 23));
        daisyToggleButton.setMinimumSize(new java.awt.Dimension(110, 23));
        daisyToggleButton.setPreferredSize(new java.awt.Dimension(110, 23));
        // Hovering the toggle highlights like hovering a connector, so the right lines preview the
        // link before a click.
        daisyToggleButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                connectorEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                connectorExited(evt);
            }
        });
        // Only deselection is handled here; selection by user click is handled by the action
        // listener below.
        daisyToggleButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                daisyToggleButtonItemStateChanged(evt);
            }
        });
        daisyToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                daisyToggleButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        add(daisyToggleButton, gridBagConstraints);

        daisyLabel.setBackground(new java.awt.Color(51, 51, 51));
        daisyLabel.setFont(daisyLabel.getFont().deriveFont(daisyLabel.getFont().getSize()-1f));
        daisyLabel.setForeground(new java.awt.Color(255, 255, 255));
        daisyLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Resource paths are classpath-absolute, so the icons must be packaged under
        // tsx/gui/icons.
        daisyLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/spc7k.png")));
        daisyLabel.setText("Daisy Y");
        daisyLabel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 204, 255))), javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 153, 255)), javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2))));
        daisyLabel.setDoubleBuffered(true);
        daisyLabel.setIconTextGap(10);
        daisyLabel.setMaximumSize(new java.awt.Dimension(1200, 32));
        daisyLabel.setMinimumSize(new java.awt.Dimension(110, 32));
        daisyLabel.setOpaque(true);
        daisyLabel.setPreferredSize(new java.awt.Dimension(110, 32));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        add(daisyLabel, gridBagConstraints);

        upperConnectLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/connect-vertical.png")));
        // Connectors start disabled (greyed). Only select() re-enables them and only on the right
        // side, so upper, lower and left connectors stay greyed in this class.
        upperConnectLabel.setEnabled(false);
        upperConnectLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectorClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                connectorEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                connectorExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        add(upperConnectLabel, gridBagConstraints);

        lowerConnectLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/connect-vertical.png")));
        lowerConnectLabel.setEnabled(false);
        lowerConnectLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectorClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                connectorEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                connectorExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        add(lowerConnectLabel, gridBagConstraints);

        leftConnectLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/connect-horizontal.png")));
        leftConnectLabel.setEnabled(false);
        leftConnectLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectorClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                connectorEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                connectorExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(leftConnectLabel, gridBagConstraints);

        rightConnectLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/connect-horizontal.png")));
        rightConnectLabel.setEnabled(false);
        rightConnectLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectorClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                connectorEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                connectorExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(rightConnectLabel, gridBagConstraints);

        // A label with no text, opaque and one pixel high, draws a line in its background colour;
        // HORIZONTAL fill with weightx 1 stretches it across the column.
        rightLabel.setBackground(new java.awt.Color(157, 157, 161));
        rightLabel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 1));
        rightLabel.setMinimumSize(new java.awt.Dimension(25, 1));
        rightLabel.setOpaque(true);
        rightLabel.setPreferredSize(new java.awt.Dimension(25, 1));
        rightLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectorClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                connectorEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                connectorExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(rightLabel, gridBagConstraints);

        leftLabel.setBackground(new java.awt.Color(157, 157, 161));
        leftLabel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 1));
        leftLabel.setMinimumSize(new java.awt.Dimension(25, 1));
        leftLabel.setOpaque(true);
        leftLabel.setPreferredSize(new java.awt.Dimension(25, 1));
        leftLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectorClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                connectorEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                connectorExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(leftLabel, gridBagConstraints);

        upperLabel.setBackground(new java.awt.Color(157, 157, 161));
        // Vertical counterpart of the horizontal lines: one pixel wide, stretched by VERTICAL fill
        // and weighty.
        upperLabel.setMaximumSize(new java.awt.Dimension(1, Integer.MAX_VALUE));
        upperLabel.setMinimumSize(new java.awt.Dimension(1, 25));
        upperLabel.setOpaque(true);
        upperLabel.setPreferredSize(new java.awt.Dimension(1, 25));
        upperLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectorClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                connectorEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                connectorExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        add(upperLabel, gridBagConstraints);

        lowerLabel.setBackground(new java.awt.Color(157, 157, 161));
        lowerLabel.setMaximumSize(new java.awt.Dimension(1, Integer.MAX_VALUE));
        lowerLabel.setMinimumSize(new java.awt.Dimension(1, 25));
        lowerLabel.setOpaque(true);
        lowerLabel.setPreferredSize(new java.awt.Dimension(1, 25));
        lowerLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectorClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                connectorEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                connectorExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        add(lowerLabel, gridBagConstraints);

        rightFarConnectLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/connect-horizontal.png")));
        rightFarConnectLabel.setEnabled(false);
        rightFarConnectLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectorClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                connectorEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                connectorExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Column 8 places this pair after the four action buttons in columns 4 to 7.
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(rightFarConnectLabel, gridBagConstraints);

        rightFarLabel.setBackground(new java.awt.Color(157, 157, 161));
        rightFarLabel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 1));
        rightFarLabel.setMinimumSize(new java.awt.Dimension(25, 1));
        rightFarLabel.setOpaque(true);
        rightFarLabel.setPreferredSize(new java.awt.Dimension(25, 1));
        rightFarLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectorClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                connectorEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                connectorExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(rightFarLabel, gridBagConstraints);

        loadBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png")));
        loadBtn.setToolTipText("Load from file");
        // Equal to LOAD_ACTION; the other buttons likewise match SAVE_ACTION, COPY_ACTION and
        // PASTE_ACTION.
        loadBtn.setActionCommand("load");
        loadBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        add(loadBtn, gridBagConstraints);

        saveBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png")));
        saveBtn.setToolTipText("Save to file");
        saveBtn.setActionCommand("save");
        saveBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        add(saveBtn, gridBagConstraints);

        copyBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/copy.png")));
        copyBtn.setToolTipText("Copy to clipboard");
        copyBtn.setActionCommand("copy");
        copyBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        add(copyBtn, gridBagConstraints);

        pasteBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/paste.png")));
        pasteBtn.setToolTipText("Paste from clipboard");
        pasteBtn.setActionCommand("paste");
        pasteBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        add(pasteBtn, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A user click toggles the button first, so select sees the new state, recolours, fires
     * DAISY_SELECTION_CHANGED and updates the radio.
     */
    private void daisyToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_daisyToggleButtonActionPerformed
        select(true, false);
    }//GEN-LAST:event_daisyToggleButtonActionPerformed

    private void connectorClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_connectorClicked
        // doClick changes the toggle's state and runs its action listener, so clicking any line or
        // connector is equivalent to clicking the device.
        daisyToggleButton.doClick();
    }//GEN-LAST:event_connectorClicked

    private void connectorEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_connectorEntered
        // Hover preview only for an enabled, unselected toggle; a selected one is already
        // highlighted, and select(false, true) fires no event.
        if (daisyToggleButton.isEnabled() && !daisyToggleButton.isSelected()) {
            select(false, true);
        }
    }//GEN-LAST:event_connectorEntered

    private void connectorExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_connectorExited
        // Leaving a selected node keeps its highlight; otherwise the preview is undone.
        if (!daisyToggleButton.isSelected()) {
            select(false, false);
        }
    }//GEN-LAST:event_connectorExited

    private void daisyRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_daisyRadioButtonActionPerformed
        // Old value null guarantees the event fires even if the selection state did not change.
        firePropertyChange(COPY_SELECTION_CHANGED, null, daisyRadioButton.isSelected());

    }//GEN-LAST:event_daisyRadioButtonActionPerformed

    /**
     * Fires for user clicks, for programmatic setSelected(false), and when a ButtonGroup deselects
     * this toggle; only the visuals and daisySelected are reset, and no property event is fired.
     */
    private void daisyToggleButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_daisyToggleButtonItemStateChanged
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            this.daisySelected = false;
            select(false, false);
        }
    }//GEN-LAST:event_daisyToggleButtonItemStateChanged

    public String getDaisyName() {
        return daisyName;
    }

    public void setDaisyName(String daisyName) {
        this.daisyName = daisyName;
        applyDaisyName();
    }

    /**
     * Reports the radio button, which marks this node as copy source, not the device toggle.
     */
    public boolean isDaisyCopyBtnSelected() {
        return daisyRadioButton.isSelected();
    }

    public void setDaisyRadioBtnSelected(boolean selected) {
        // Ignored while the radio is disabled, so a selected node or one not enabled through
        // enableDaisyRadioBtn cannot be marked.
        if (this.isDaisyRadioBtnEnabled()) {
            daisyRadioButton.setSelected(selected);
        }
    }

    /**
     * setSelected fires item events but no action event, so select(true, false) is called directly
     * to fire DAISY_SELECTION_CHANGED. Deselecting a selected toggle first runs the item handler,
     * then this call.
     */
    public void setDaisySelected(boolean selected) {
        this.daisySelected = selected;
        daisyToggleButton.setSelected(selected);
        select(true, false);
    }

    public boolean isShowLowerConnect() {
        return showLowerConnect;
    }

    public void setShowLowerConnect(boolean showLowerConnect) {
        // Each show setter stores its flag and immediately re-applies only its own side pair.
        this.showLowerConnect = showLowerConnect;
        switchLower();
    }

    public boolean isShowUpperConnect() {
        return showUpperConnect;
    }

    public void setShowUpperConnect(boolean showUpperConnect) {
        this.showUpperConnect = showUpperConnect;
        switchUpper();
    }

    public boolean isDaisySelected() {
        // Reads the live toggle state, which also reflects deselection through a ButtonGroup.
        return daisyToggleButton.isSelected();
    }

    public boolean isShowLeftConnect() {
        return showLeftConnect;
    }

    public void setShowLeftConnect(boolean showLeftConnect) {
        this.showLeftConnect = showLeftConnect;
        switchLeft();
    }

    public boolean isShowLeftLabel() {
        return showLeftLabel;
    }

    public void setShowLeftLabel(boolean showLeftLabel) {
        this.showLeftLabel = showLeftLabel;
        switchLeft();
    }

    public boolean isShowLowerLabel() {
        return showLowerLabel;
    }

    public void setShowLowerLabel(boolean showLowerLabel) {
        this.showLowerLabel = showLowerLabel;
        switchLower();
    }

    public boolean isShowRightConnect() {
        return showRightConnect;
    }

    public void setShowRightConnect(boolean showRightConnect) {
        this.showRightConnect = showRightConnect;
        switchRight();
    }

    public boolean isShowRightLabel() {
        return showRightLabel;
    }

    public void setShowRightLabel(boolean showRightLabel) {
        this.showRightLabel = showRightLabel;
        switchRight();
    }

    public boolean isShowRightFarConnect() {
        return showRightFarConnect;
    }

    public void setShowRightFarConnect(boolean showRightFarConnect) {
        this.showRightFarConnect = showRightFarConnect;
        switchRightFar();
    }

    public boolean isShowRightFarLabel() {
        return showRightFarLabel;
    }

    public void setShowRightFarLabel(boolean showRightFarLabel) {
        this.showRightFarLabel = showRightFarLabel;
        switchRightFar();
    }

    public boolean isShowUpperLabel() {
        return showUpperLabel;
    }

    public void setShowUpperLabel(boolean showUpperLabel) {
        this.showUpperLabel = showUpperLabel;
        switchUpper();
    }

    public boolean isShowDaisyRadioBtn() {
        return showDaisyRadioBtn;
    }

    public void setShowDaisyRadioBtn(boolean showRadioBtn) {
        // Only visibility changes; the enabled and selected states of the radio are kept.
        this.showDaisyRadioBtn = showRadioBtn;
        showDaisyRadioBtn(); // apply value of variable
    }

    public boolean isUseLabel() {
        return useLabel;
    }

    public void setUseLabel(boolean useLabel) {
        // Only swaps visibility; name, tip and icon are not re-applied to the newly shown
        // component.
        this.useLabel = useLabel;
        switchDeviceView();
    }

    /**
     * enables or disables the daisy radio button
     *
     * @param enable true to enable the radio button, false to disable and deselect it
     */
    public void enableDaisyRadioBtn(boolean enable) {
        // Stored inverted for select(). While the toggle is selected the radio is left untouched
        // now, and the flag takes effect the next time select runs with btnChanged true.
        this.daisyRadioBtnDisabled = !enable;
        if (!daisyToggleButton.isSelected()) {
            // Disabling also clears the radio, so no node stays marked as copy source while it
            // cannot be changed.
            daisyRadioButton.setEnabled(enable);
            if (!enable) {
                daisyRadioButton.setSelected(false);
            }
        }
    }

    public boolean isDaisyRadioBtnEnabled() {
        // Reflects the radio's actual state, which can differ from the stored flag while the
        // toggle is selected.
        return daisyRadioButton.isEnabled();
    }

    public boolean isShowCopyBtn() {
        return showCopyBtn;
    }

    public void setShowCopyBtn(boolean showCopyBtn) {
        this.showCopyBtn = showCopyBtn;
        // The show setters change visibility only; enabled state is handled by enableAllActionBtns
        // and enablePasteBtn.
        copyBtn.setVisible(this.showCopyBtn);
    }

    public boolean isShowLoadBtn() {
        return showLoadBtn;
    }

    public void setShowLoadBtn(boolean showLoadBtn) {
        this.showLoadBtn = showLoadBtn;
        this.loadBtn.setVisible(this.showLoadBtn);
    }

    public boolean isShowPasteBtn() {
        return showPasteBtn;
    }

    public void setShowPasteBtn(boolean showPasteBtn) {
        this.showPasteBtn = showPasteBtn;
        pasteBtn.setVisible(this.showPasteBtn);
    }

    public void enablePasteBtn(boolean enable) {
        this.enablePasteBtn = enable;
        // Example: enablePasteBtn(true) while action buttons are disabled leaves paste disabled; a
        // later setEnabled(true) enables it because the flag is remembered.
        pasteBtn.setEnabled(enablePasteBtn & allActionsEnabled);
    }

    public boolean isShowSaveBtn() {
        return showSaveBtn;
    }

    public void setShowSaveBtn(boolean showSaveBtn) {
        this.showSaveBtn = showSaveBtn;
        saveBtn.setVisible(this.showSaveBtn);
    }

    public ImageIcon getDaisyIcon() {
        return daisyIcon;
    }

    public void setDaisyIcon(ImageIcon icon) {
        this.daisyIcon = icon;
        applyDaisyIcon();
    }

    @Override
    public void setToolTipText(String text) {
        // Overridden so the tip goes to the visible toggle or label instead of the panel; the
        // panel's own tooltip is not set by this method.
        this.daisyTip = text;
        applyDaisyTip();
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (!enable) {
            // deselect and disable
            daisyToggleButton.setSelected(false);
            daisySelected = false;
        }
        // Enabling does not restore a previous selection; the node comes back unselected.
        daisyToggleButton.setEnabled(enable);
        enableAllActionBtns(enable);
        // Recolours to match the new state without firing DAISY_SELECTION_CHANGED, so listeners
        // are not told about a deselection caused by disabling.
        select(false, false);
    }

    public void setDaisyID(int daisyID) {
        this.daisyId = daisyID;
    }

    public int getDaisyID() {
        return daisyId;
    }
    
    public void setDaisyKind(int daisyKind) {
        this.daisyKind = daisyKind;
    }
    
    public int getDaisyKind() {
        return daisyKind;
    }
    
    public void setDaisyModel(int daisyModel) {
        this.daisyModel = daisyModel;
    }
    
    public int getDaisyModel() {
        return daisyModel;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton copyBtn;
    /**
     * Shares grid cell (2,1) with daisyToggleButton; setUseLabel chooses which one is shown.
     */
    private javax.swing.JLabel daisyLabel;
    private javax.swing.JRadioButton daisyRadioButton;
    /**
     * Its selected state is the node's selection state, read by isDaisySelected and select().
     */
    private javax.swing.JToggleButton daisyToggleButton;
    private javax.swing.JLabel leftConnectLabel;
    private javax.swing.JLabel leftLabel;
    private javax.swing.JButton loadBtn;
    private javax.swing.JLabel lowerConnectLabel;
    private javax.swing.JLabel lowerLabel;
    private javax.swing.JButton pasteBtn;
    private javax.swing.JLabel rightConnectLabel;
    private javax.swing.JLabel rightFarConnectLabel;
    private javax.swing.JLabel rightFarLabel;
    /**
     * Its designed background becomes sep_color_default, used for every line when not highlighted.
     */
    private javax.swing.JLabel rightLabel;
    private javax.swing.JButton saveBtn;
    private javax.swing.JLabel upperConnectLabel;
    private javax.swing.JLabel upperLabel;
    // End of variables declaration//GEN-END:variables
}
