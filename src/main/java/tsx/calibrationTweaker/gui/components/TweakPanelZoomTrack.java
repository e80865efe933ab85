/*
 * Builds a two-column Swing panel of ten numeric RailControls for editing zoom tracking values.
 * Five controls sit in the west column under a header that starts as "Wide", and five sit in the
 * east column under "Tele", with a placeholder area in the center. The constructor lays out the
 * widgets, registers each column's controls by row index in the inherited ctrls map, then applies
 * the connection info, which retitles both headers and pulls values. Focusing a control tints its
 * row, switches the active side and records the current control, while a "valueChange" property
 * event pushes that control's value out through sendValue. Update, revert, clear and default
 * requests each go to the west column first and then to the east.
 */
package tsx.calibrationTweaker.gui.components;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.gui.components.RailControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import tsx.calibrationTweaker.data.connection.ZoomTrackingInfo;

/**
 * The type argument makes connInfo a ZoomTrackingInfo, whose getType() supplies the header texts
 * and whose getRigInfo() gates value refreshes.
 */
public class TweakPanelZoomTrack extends TweakPanel<ZoomTrackingInfo> {
    
    /**
     * Passes null, so the headers keep their "Wide"/"Tele" defaults, no values are pulled, and
     * only enableGui runs at the end of construction.
     */
    public TweakPanelZoomTrack() {
        this(null);
    }

    /**
     * initComponents must run first: initCtrls copies the RailControl fields into the maps, which
     * would otherwise hold nulls, and applyConnInfoLocal writes to header labels that
     * initComponents creates.
     */
    public TweakPanelZoomTrack(ZoomTrackingInfo connInfo) {
        super(connInfo);
        initComponents();
        initCtrls();
        applyConnInfoLocal();
    }
    
    /**
     * Little helper method to mark the spinner that has Focus.
     */
    private void switchFocusGained(FocusEvent evt) {
        // The event source is the focused RailControl; its parent is the bordered wrapper panel
        // holding the caption and the control, so the whole row is tinted rather than the control
        // alone.
        Component parent = (Component) evt.getSource();
        parent = parent.getParent();
        // spinnerFocusLost undoes this tint by copying the column panel's background back onto the
        // wrapper.
        parent.setBackground(new Color(0, 153, 153));        
    }
    
    @Override
    protected final void initCtrls() {
        // Keys 0 to 4 follow the gridy rows set in initComponents (3D R Front, 3D R Back, 3D L
        // Back, Height, Pitch), so index order matches top-to-bottom order on screen, and the same
        // key means the same kind of control in both columns.
        Map<Integer, RailControl> left = new HashMap<>();
        left.put(0, leftFront3dRightRailControl);
        left.put(1, leftBack3dRightRailControl);
        left.put(2, leftBack3dLeftRailControl);
        left.put(3, leftHeightRailControl);
        left.put(4, leftPitchRailControl);

        Map<Integer, RailControl> right = new HashMap<>();
        right.put(0, rightFront3dRightRailControl);
        right.put(1, rightBack3dRightRailControl);
        right.put(2, rightBack3dLeftRailControl);
        right.put(3, rightHeightRailControl);
        right.put(4, rightPitchRailControl);

        // ctrls is inherited; these Side keys are the same values the focus handlers pass to
        // switchCtrlsSide and updateCurrentCtrlIndex.
        ctrls.put(Side.Left, left);
        ctrls.put(Side.Right, right);
    }

    @Override
    protected String createStatusMsgPanelPart() {
        // The result is an empty string whether or not connInfo is set, so this panel adds no text
        // to the status message.
        String s = "";
        if (connInfo != null) {
        }
        return s;
    }

    @Override
    protected final void updateValues() {
        // Returns without touching the controls or the updatingValues flag when either the
        // connection info or its rig info is missing.
        if (connInfo == null || connInfo.getRigInfo() == null) {
            return;
        }
        // updatingValues is true only for the span of the two column refreshes below, west first
        // and then east.
        updatingValues = true;
        updateValues(westCtrlsPanel, Action.Update);
        updateValues(eastCtrlsPanel, Action.Update);
        updatingValues = false;
    }

    @Override
    protected final void applyConnInfoLocal() {
        // Header texts come from the zoom type's min and max ends and replace the "Wide"/"Tele"
        // defaults; without connInfo those defaults stay and no values are pulled.
        if (connInfo != null) {
            leftHeaderLabel.setText(connInfo.getType().getMinEnd());
            rightHeaderLabel.setText(connInfo.getType().getMaxEnd());
            updateValues();
        }
        // Runs whether or not connInfo is set, so the enabled state and header borders are settled
        // at the end of every apply.
        enableGui();
    }

    /**
     * enable is the inherited flag. The direct children of the column panels are the wrapper
     * panels, whose setEnabled override passes the state on to their caption label and
     * RailControl.
     */
    @Override
    protected synchronized void enableGuiLocal() {
        leftHeaderLabel.setEnabled(enable);
        rightHeaderLabel.setEnabled(enable);
        for (Component c : westCtrlsPanel.getComponents()) {
            c.setEnabled(enable);
        }
        for (Component c : eastCtrlsPanel.getComponents()) {
            c.setEnabled(enable);
        }
        centerPanel.setEnabled(enable);
        // When enabled, selectSide marks the active header; when disabled, both headers get the
        // Empty border, so neither side looks active.
        if (enable) {
            selectSide();
        } else {
            leftHeaderLabel.setBorder(Empty);
            rightHeaderLabel.setBorder(Empty);
        }
    }

    @Override
    public void revertValues() {
        // Applies Action.Revert to the west column and then the east; unlike updateValues, it does
        // not check connInfo and does not set updatingValues.
        updateValues(westCtrlsPanel, Action.Revert);
        updateValues(eastCtrlsPanel, Action.Revert);
    }

    @Override
    public void clearValues() {
        // Action.Clear goes to both columns in the same west-then-east order, with no connInfo
        // check.
        updateValues(westCtrlsPanel, Action.Clear);
        updateValues(eastCtrlsPanel, Action.Clear);
    }

    @Override
    public void currentValuesToDefault() {
        // Action.ToDefault is applied to each column panel in turn, west first.
        updateValues(westCtrlsPanel, Action.ToDefault);
        updateValues(eastCtrlsPanel, Action.ToDefault);
    }

    @Override
    public void selectSide() {
        // Only Side.Left highlights the left header; any other selectedSide, including null,
        // highlights the right one, so exactly one header carries the Selected border afterwards.
        if (selectedSide == Side.Left) {
            leftHeaderLabel.setBorder(Selected);
            rightHeaderLabel.setBorder(Empty);
        } else {
            leftHeaderLabel.setBorder(Empty);
            rightHeaderLabel.setBorder(Selected);
        }
    }
    
    @Override
    public void quit() {
        super.quit();
    }

    @Override
    public String toString() {
        return super.toString();
    }
    
    /**
     * Each column pairs an outer panel (westPanel, eastPanel) holding the header with an inner
     * GridBagLayout panel (westCtrlsPanel, eastCtrlsPanel); each *Panel field wraps one caption
     * *Label above one *RailControl.
     */
    private JPanel centerPanel;
    private JPanel eastCtrlsPanel;
    private JPanel eastPanel;
    private JLabel jLabel1;
    private JLabel leftBack3dLeftLabel;
    private JPanel leftBack3dLeftPanel;
    private RailControl leftBack3dLeftRailControl;
    private JLabel leftBack3dRightLabel;
    private JPanel leftBack3dRightPanel;
    private RailControl leftBack3dRightRailControl;
    private JLabel leftFront3dRightLabel;
    private JPanel leftFront3dRightPanel;
    private RailControl leftFront3dRightRailControl;
    private JLabel leftHeaderLabel;
    private JLabel leftHeightLabel;
    private JPanel leftHeightPanel;
    private RailControl leftHeightRailControl;
    private JLabel leftPitchLabel;
    private JPanel leftPitchPanel;
    private RailControl leftPitchRailControl;
    private JLabel rightBack3dLeftLabel;
    private JPanel rightBack3dLeftPanel;
    private RailControl rightBack3dLeftRailControl;
    private JLabel rightBack3dRightLabel;
    private JPanel rightBack3dRightPanel;
    private RailControl rightBack3dRightRailControl;
    private JLabel rightFront3dRightLabel;
    private JPanel rightFront3dRightPanel;
    private RailControl rightFront3dRightRailControl;
    private JLabel rightHeaderLabel;
    private JLabel rightHeightLabel;
    private JPanel rightHeightPanel;
    private RailControl rightHeightRailControl;
    private JLabel rightPitchLabel;
    private JPanel rightPitchPanel;
    private RailControl rightPitchRailControl;
    private JPanel westCtrlsPanel;
    private JPanel westPanel;

    /**
     * Creates every widget first, then lays them out. The panel uses BorderLayout with the west
     * column, the bevelled center panel and the east column. Each column is a header label above a
     * GridBagLayout of five wrapper panels, and the two columns are built the same way. They
     * differ only in control names, header text and whether focus goes to the left or the right
     * handler.
     */
    private void initComponents() {

        westPanel = new JPanel();
        leftHeaderLabel = new JLabel();
        westCtrlsPanel = new JPanel();
        // This override lets enabling a wrapper reach its caption and RailControl, which
        // enableGuiLocal relies on because it only walks the direct children of the column panels.
        leftHeightPanel = new JPanel() {
            @Override
            public void setEnabled(boolean enabled) {
                for (Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        leftHeightLabel = new JLabel();
        leftHeightRailControl = new RailControl();
        leftPitchPanel = new JPanel() {
            @Override
            public void setEnabled(boolean enabled) {
                for (Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        leftPitchLabel = new JLabel();
        leftPitchRailControl = new RailControl();
        leftFront3dRightPanel = new JPanel() {
            @Override
            public void setEnabled(boolean enabled) {
                for (Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        leftFront3dRightLabel = new JLabel();
        leftFront3dRightRailControl = new RailControl();
        leftBack3dRightPanel = new JPanel() {
            @Override
            public void setEnabled(boolean enabled) {
                for (Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        leftBack3dRightLabel = new JLabel();
        leftBack3dRightRailControl = new RailControl();
        leftBack3dLeftPanel = new JPanel() {
            @Override
            public void setEnabled(boolean enabled) {
                for (Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        leftBack3dLeftLabel = new JLabel();
        leftBack3dLeftRailControl = new RailControl();
        centerPanel = new JPanel();
        jLabel1 = new JLabel();
        eastPanel = new JPanel();
        rightHeaderLabel = new JLabel();
        eastCtrlsPanel = new JPanel();
        // Same child-forwarding setEnabled override as the west-column wrappers, used by
        // enableGuiLocal on eastCtrlsPanel.
        rightHeightPanel = new JPanel() {
            @Override
            public void setEnabled(boolean enabled) {
                for (Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        rightHeightLabel = new JLabel();
        rightHeightRailControl = new RailControl();
        rightPitchPanel = new JPanel() {
            @Override
            public void setEnabled(boolean enabled) {
                for (Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        rightPitchLabel = new JLabel();
        rightPitchRailControl = new RailControl();
        rightFront3dRightPanel = new JPanel() {
            @Override
            public void setEnabled(boolean enabled) {
                for (Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        rightFront3dRightLabel = new JLabel();
        rightFront3dRightRailControl = new RailControl();
        rightBack3dRightPanel = new JPanel() {
            @Override
            public void setEnabled(boolean enabled) {
                for (Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        rightBack3dRightLabel = new JLabel();
        rightBack3dRightRailControl = new RailControl();
        rightBack3dLeftPanel = new JPanel() {
            @Override
            public void setEnabled(boolean enabled) {
                for (Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        rightBack3dLeftLabel = new JLabel();
        rightBack3dLeftRailControl = new RailControl();

        // West column in WEST, placeholder in CENTER, east column in EAST; the center area takes
        // whatever width the two columns leave.
        setLayout(new BorderLayout());

        westPanel.setLayout(new BorderLayout());

        // Bold and one point larger than the inherited font, keeping any existing style bit
        // through the OR; e.g. a 12pt plain font becomes 13pt bold.
        leftHeaderLabel.setFont(leftHeaderLabel.getFont().deriveFont(leftHeaderLabel.getFont().getStyle() | Font.BOLD, leftHeaderLabel.getFont().getSize()+1));
        leftHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Default text; applyConnInfoLocal replaces it with the zoom type's min end when connInfo
        // is set.
        leftHeaderLabel.setText("Wide");
        // Later replaced by selectSide or enableGuiLocal with the inherited Selected or Empty
        // border.
        leftHeaderLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        leftHeaderLabel.setOpaque(true);
        westPanel.add(leftHeaderLabel, BorderLayout.PAGE_START);

        westCtrlsPanel.setLayout(new GridBagLayout());

        // The 1-pixel empty margin leaves a strip of the wrapper's own background uncovered around
        // caption and control, so the focus tint shows there.
        leftHeightPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        leftHeightPanel.setLayout(new BorderLayout());

        // The grey background only paints because setOpaque(true) is applied below.
        leftHeightLabel.setBackground(new Color(204, 204, 204));
        leftHeightLabel.setFont(leftHeightLabel.getFont().deriveFont(leftHeightLabel.getFont().getStyle() | Font.BOLD));
        leftHeightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        leftHeightLabel.setText("Height");
        // Minimum and preferred size of 67 by 15 give every caption the same base width; fill
        // HORIZONTAL then stretches each row to the widest cell in the column.
        leftHeightLabel.setMinimumSize(new Dimension(67, 15));
        leftHeightLabel.setOpaque(true);
        leftHeightLabel.setPreferredSize(new Dimension(67, 15));
        leftHeightPanel.add(leftHeightLabel, BorderLayout.NORTH);

        // Bounds of -32768 and 32768 are set before the listeners are attached, and all ten
        // controls get the same pair.
        leftHeightRailControl.setMax(32768);
        leftHeightRailControl.setMin(-32768);
        // Each of the ten controls gets a different name; the east column uses its own set, e.g.
        // "hT" for the matching height control.
        leftHeightRailControl.setName("hW");
        leftHeightRailControl.setShowslider(false);
        // Gaining focus tints the row, makes Left the active side and records the control; losing
        // focus restores the row colour.
        leftHeightRailControl.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                leftSpinnersFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        // An unnamed property listener receives every bound property change of the control, not
        // just value changes; railControlPropChange filters them.
        leftHeightRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        leftHeightPanel.add(leftHeightRailControl, BorderLayout.CENTER);

        // Height sits in row 3 with a 15-pixel gap below; rows 0 to 3 all get this gap, while
        // Pitch in row 4 gets none because it is last.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        westCtrlsPanel.add(leftHeightPanel, gridBagConstraints);

        leftPitchPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        leftPitchPanel.setLayout(new BorderLayout());

        leftPitchLabel.setBackground(new Color(204, 204, 204));
        leftPitchLabel.setFont(leftPitchLabel.getFont().deriveFont(leftPitchLabel.getFont().getStyle() | Font.BOLD));
        leftPitchLabel.setHorizontalAlignment(SwingConstants.CENTER);
        leftPitchLabel.setText("Pitch");
        leftPitchLabel.setMinimumSize(new Dimension(67, 15));
        leftPitchLabel.setOpaque(true);
        leftPitchLabel.setPreferredSize(new Dimension(67, 15));
        leftPitchPanel.add(leftPitchLabel, BorderLayout.NORTH);

        leftPitchRailControl.setMax(32768);
        leftPitchRailControl.setMin(-32768);
        leftPitchRailControl.setName("pW");
        leftPitchRailControl.setShowslider(false);
        leftPitchRailControl.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                leftSpinnersFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        leftPitchRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        leftPitchPanel.add(leftPitchRailControl, BorderLayout.CENTER);

        // Pitch is the bottom row (gridy 4), so these constraints set no insets.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        westCtrlsPanel.add(leftPitchPanel, gridBagConstraints);

        leftFront3dRightPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        leftFront3dRightPanel.setLayout(new BorderLayout());

        leftFront3dRightLabel.setBackground(new Color(204, 204, 204));
        leftFront3dRightLabel.setFont(leftFront3dRightLabel.getFont().deriveFont(leftFront3dRightLabel.getFont().getStyle() | Font.BOLD));
        leftFront3dRightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        leftFront3dRightLabel.setText("3D R Front");
        leftFront3dRightLabel.setMinimumSize(new Dimension(67, 15));
        leftFront3dRightLabel.setOpaque(true);
        leftFront3dRightLabel.setPreferredSize(new Dimension(67, 15));
        leftFront3dRightPanel.add(leftFront3dRightLabel, BorderLayout.NORTH);

        leftFront3dRightRailControl.setMax(32768);
        leftFront3dRightRailControl.setMin(-32768);
        // The three 3D controls take their names from Spc7000Config constants, unlike the short
        // literals used for height and pitch.
        leftFront3dRightRailControl.setName(Spc7000Config.TWEAK_WIDE_AR.name());
        leftFront3dRightRailControl.setShowslider(false);
        leftFront3dRightRailControl.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                leftSpinnersFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        leftFront3dRightRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        leftFront3dRightPanel.add(leftFront3dRightRailControl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 0 puts 3D R Front at the top even though it is added third; GridBagLayout places
        // cells by gridy, not by the order they are added.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        westCtrlsPanel.add(leftFront3dRightPanel, gridBagConstraints);

        leftBack3dRightPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        leftBack3dRightPanel.setLayout(new BorderLayout());

        leftBack3dRightLabel.setBackground(new Color(204, 204, 204));
        leftBack3dRightLabel.setFont(leftBack3dRightLabel.getFont().deriveFont(leftBack3dRightLabel.getFont().getStyle() | Font.BOLD));
        leftBack3dRightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        leftBack3dRightLabel.setText("3D R Back");
        leftBack3dRightLabel.setMinimumSize(new Dimension(67, 15));
        leftBack3dRightLabel.setOpaque(true);
        leftBack3dRightLabel.setPreferredSize(new Dimension(67, 15));
        leftBack3dRightPanel.add(leftBack3dRightLabel, BorderLayout.NORTH);

        leftBack3dRightRailControl.setMax(32768);
        leftBack3dRightRailControl.setMin(-32768);
        leftBack3dRightRailControl.setName(Spc7000Config.TWEAK_WIDE_CR.name());
        leftBack3dRightRailControl.setShowslider(false);
        leftBack3dRightRailControl.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                leftSpinnersFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        leftBack3dRightRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        leftBack3dRightPanel.add(leftBack3dRightRailControl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 1, under 3D R Front, matching key 1 in initCtrls.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        westCtrlsPanel.add(leftBack3dRightPanel, gridBagConstraints);

        leftBack3dLeftPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        leftBack3dLeftPanel.setLayout(new BorderLayout());

        leftBack3dLeftLabel.setBackground(new Color(204, 204, 204));
        leftBack3dLeftLabel.setFont(leftBack3dLeftLabel.getFont().deriveFont(leftBack3dLeftLabel.getFont().getStyle() | Font.BOLD));
        leftBack3dLeftLabel.setHorizontalAlignment(SwingConstants.CENTER);
        leftBack3dLeftLabel.setText("3D L Back");
        leftBack3dLeftLabel.setMinimumSize(new Dimension(67, 15));
        leftBack3dLeftLabel.setOpaque(true);
        leftBack3dLeftLabel.setPreferredSize(new Dimension(67, 15));
        leftBack3dLeftPanel.add(leftBack3dLeftLabel, BorderLayout.NORTH);

        leftBack3dLeftRailControl.setMax(32768);
        leftBack3dLeftRailControl.setMin(-32768);
        leftBack3dLeftRailControl.setName(Spc7000Config.TWEAK_WIDE_CL.name());
        leftBack3dLeftRailControl.setShowslider(false);
        leftBack3dLeftRailControl.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                leftSpinnersFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        leftBack3dLeftRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        leftBack3dLeftPanel.add(leftBack3dLeftRailControl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 2, just above Height, matching key 2 in initCtrls.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        westCtrlsPanel.add(leftBack3dLeftPanel, gridBagConstraints);

        // In WEST of the column panel, the controls panel keeps its preferred width while the
        // PAGE_START header spans the column.
        westPanel.add(westCtrlsPanel, BorderLayout.WEST);

        add(westPanel, BorderLayout.WEST);

        // The lowered bevel frames the center area between the two columns.
        centerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        centerPanel.setLayout(new BorderLayout());

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("todo: add graph here");
        centerPanel.add(jLabel1, BorderLayout.CENTER);

        add(centerPanel, BorderLayout.CENTER);

        eastPanel.setLayout(new BorderLayout());

        // Same bold, one-point-larger derivation as the left header.
        rightHeaderLabel.setFont(rightHeaderLabel.getFont().deriveFont(rightHeaderLabel.getFont().getStyle() | Font.BOLD, rightHeaderLabel.getFont().getSize()+1));
        rightHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Default text; applyConnInfoLocal replaces it with the zoom type's max end when connInfo
        // is set.
        rightHeaderLabel.setText("Tele");
        rightHeaderLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        rightHeaderLabel.setOpaque(true);
        eastPanel.add(rightHeaderLabel, BorderLayout.PAGE_START);

        eastCtrlsPanel.setLayout(new GridBagLayout());

        rightHeightPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        rightHeightPanel.setLayout(new BorderLayout());

        rightHeightLabel.setBackground(new Color(204, 204, 204));
        rightHeightLabel.setFont(rightHeightLabel.getFont().deriveFont(rightHeightLabel.getFont().getStyle() | Font.BOLD));
        rightHeightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rightHeightLabel.setText("Height");
        rightHeightLabel.setMinimumSize(new Dimension(67, 15));
        rightHeightLabel.setOpaque(true);
        rightHeightLabel.setPreferredSize(new Dimension(67, 15));
        rightHeightPanel.add(rightHeightLabel, BorderLayout.NORTH);

        rightHeightRailControl.setMax(32768);
        rightHeightRailControl.setMin(-32768);
        // Pairs with "hW" on the left: same key (3) in initCtrls, different name.
        rightHeightRailControl.setName("hT");
        rightHeightRailControl.setShowslider(false);
        // East-column controls route focus to rightSpinnersFocusGained, which makes Right the
        // active side.
        rightHeightRailControl.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                rightSpinnersFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        rightHeightRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        rightHeightPanel.add(rightHeightRailControl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        eastCtrlsPanel.add(rightHeightPanel, gridBagConstraints);

        rightPitchPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        rightPitchPanel.setLayout(new BorderLayout());

        rightPitchLabel.setBackground(new Color(204, 204, 204));
        rightPitchLabel.setFont(rightPitchLabel.getFont().deriveFont(rightPitchLabel.getFont().getStyle() | Font.BOLD));
        rightPitchLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rightPitchLabel.setText("Pitch");
        rightPitchLabel.setMinimumSize(new Dimension(67, 15));
        rightPitchLabel.setOpaque(true);
        rightPitchLabel.setPreferredSize(new Dimension(67, 15));
        rightPitchPanel.add(rightPitchLabel, BorderLayout.NORTH);

        rightPitchRailControl.setMax(32768);
        rightPitchRailControl.setMin(-32768);
        rightPitchRailControl.setName("pT");
        rightPitchRailControl.setShowslider(false);
        rightPitchRailControl.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                rightSpinnersFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        rightPitchRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        rightPitchPanel.add(rightPitchRailControl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Pitch again takes the last row with no bottom inset, mirroring the west column.
        eastCtrlsPanel.add(rightPitchPanel, gridBagConstraints);

        rightFront3dRightPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        rightFront3dRightPanel.setLayout(new BorderLayout());

        rightFront3dRightLabel.setBackground(new Color(204, 204, 204));
        rightFront3dRightLabel.setFont(rightFront3dRightLabel.getFont().deriveFont(rightFront3dRightLabel.getFont().getStyle() | Font.BOLD));
        rightFront3dRightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rightFront3dRightLabel.setText("3D R Front");
        rightFront3dRightLabel.setMinimumSize(new Dimension(67, 15));
        rightFront3dRightLabel.setOpaque(true);
        rightFront3dRightLabel.setPreferredSize(new Dimension(67, 15));
        rightFront3dRightPanel.add(rightFront3dRightLabel, BorderLayout.NORTH);

        rightFront3dRightRailControl.setMax(32768);
        rightFront3dRightRailControl.setMin(-32768);
        // The east-column 3D controls use the TELE counterparts of the WIDE constants used on the
        // left.
        rightFront3dRightRailControl.setName(Spc7000Config.TWEAK_TELE_AR.name());
        rightFront3dRightRailControl.setShowslider(false);
        rightFront3dRightRailControl.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                rightSpinnersFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        rightFront3dRightRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        rightFront3dRightPanel.add(rightFront3dRightRailControl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        // Row 0 again, so the east column has the same row order as the west column.
        eastCtrlsPanel.add(rightFront3dRightPanel, gridBagConstraints);

        rightBack3dRightPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        rightBack3dRightPanel.setLayout(new BorderLayout());

        rightBack3dRightLabel.setBackground(new Color(204, 204, 204));
        rightBack3dRightLabel.setFont(rightBack3dRightLabel.getFont().deriveFont(rightBack3dRightLabel.getFont().getStyle() | Font.BOLD));
        rightBack3dRightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rightBack3dRightLabel.setText("3D R Back");
        rightBack3dRightLabel.setMinimumSize(new Dimension(67, 15));
        rightBack3dRightLabel.setOpaque(true);
        rightBack3dRightLabel.setPreferredSize(new Dimension(67, 15));
        rightBack3dRightPanel.add(rightBack3dRightLabel, BorderLayout.NORTH);

        rightBack3dRightRailControl.setMax(32768);
        rightBack3dRightRailControl.setMin(-32768);
        rightBack3dRightRailControl.setName(Spc7000Config.TWEAK_TELE_CR.name());
        rightBack3dRightRailControl.setShowslider(false);
        rightBack3dRightRailControl.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                rightSpinnersFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        rightBack3dRightRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        rightBack3dRightPanel.add(rightBack3dRightRailControl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        eastCtrlsPanel.add(rightBack3dRightPanel, gridBagConstraints);

        rightBack3dLeftPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        rightBack3dLeftPanel.setLayout(new BorderLayout());

        rightBack3dLeftLabel.setBackground(new Color(204, 204, 204));
        rightBack3dLeftLabel.setFont(rightBack3dLeftLabel.getFont().deriveFont(rightBack3dLeftLabel.getFont().getStyle() | Font.BOLD));
        rightBack3dLeftLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rightBack3dLeftLabel.setText("3D L Back");
        rightBack3dLeftLabel.setMinimumSize(new Dimension(67, 15));
        rightBack3dLeftLabel.setOpaque(true);
        rightBack3dLeftLabel.setPreferredSize(new Dimension(67, 15));
        rightBack3dLeftPanel.add(rightBack3dLeftLabel, BorderLayout.NORTH);

        rightBack3dLeftRailControl.setMax(32768);
        rightBack3dLeftRailControl.setMin(-32768);
        rightBack3dLeftRailControl.setName(Spc7000Config.TWEAK_TELE_CL.name());
        rightBack3dLeftRailControl.setShowslider(false);
        rightBack3dLeftRailControl.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                rightSpinnersFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        rightBack3dLeftRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        rightBack3dLeftPanel.add(rightBack3dLeftRailControl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        eastCtrlsPanel.add(rightBack3dLeftPanel, gridBagConstraints);

        // Controls panel in WEST of eastPanel, the same arrangement as the west column.
        eastPanel.add(eastCtrlsPanel, BorderLayout.WEST);

        // The whole east column goes in EAST of this panel, opposite westPanel.
        add(eastPanel, BorderLayout.EAST);
    }

    /**
     * Little helper method to unmark the spinner that has lost Focus.
     */
    private void spinnerFocusLost(FocusEvent evt) {
        // Mirror of switchFocusGained. The source's parent is the wrapper panel and its
        // grandparent is the column panel, whose background is copied back onto the wrapper. This
        // relies on the wrapper still sitting in a column panel, since getParent() would otherwise
        // return null.
        Component parent = (Component) evt.getSource();
        parent = parent.getParent();
        parent.setBackground(parent.getParent().getBackground());
    }

    private void railControlPropChange(PropertyChangeEvent evt) {
        // Only the "valueChange" property, matched without regard to case, sends a value; other
        // events are ignored, e.g. the "enabled" change that JComponent.setEnabled fires when
        // enableGuiLocal runs.
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            // The cast holds because this listener is only added to the ten RailControls.
            sendValue((RailControl) evt.getSource());
        }
    }

    private void leftSpinnersFocusGained(FocusEvent evt) {
        // The order is: tint the row, make Left the active side, then record which left control
        // has focus. The source is one of the objects stored under Side.Left in initCtrls.
        switchFocusGained(evt);
        switchCtrlsSide(Side.Left);
        updateCurrentCtrlIndex(Side.Left, (RailControl) evt.getSource());
    }

    private void rightSpinnersFocusGained(FocusEvent evt) {
        // Same sequence for the east column: tint the row, make Right the active side, then record
        // the focused control among those stored under Side.Right.
        switchFocusGained(evt);
        switchCtrlsSide(Side.Right);
        updateCurrentCtrlIndex(Side.Right, (RailControl) evt.getSource());
    }

}
