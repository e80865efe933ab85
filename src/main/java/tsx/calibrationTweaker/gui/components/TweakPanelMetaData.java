/*
 * Builds a Swing tweak panel for MetadataInfo with two columns of three RailControl editors for
 * Focus, Iris and Zoom. The west column holds the "min" values and the east column holds the "max"
 * values, with a placeholder panel between them. The constructor runs its steps in a fixed order:
 * it builds the widgets, registers the six controls by side and row in the inherited ctrls map,
 * and then applies the connection info to the header labels and control values. While a control
 * has focus, its wrapper panel is tinted, and the inherited side and index tracking is told about
 * it. A "valueChange" property event sends that control through sendValue. Update, revert, clear
 * and to-default each apply one Action to the west column and then the east column.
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

import tsx.calibrationTweaker.data.connection.MetadataInfo;

/**
 * Reads and writes several fields that are not declared here (connInfo, ctrls, enable,
 * selectedSide, updatingValues and the borders Empty and Selected), so this class depends on the
 * TweakPanel state for its behaviour.
 */
public class TweakPanelMetaData extends TweakPanel<MetadataInfo> {

    /**
     * With null connection info, applyConnInfoLocal skips the header text and the value refresh,
     * so the headers keep "Min" and "Max" and only enableGui runs.
     */
    public TweakPanelMetaData(){
        this(null);
    }

    /** Creates new form TweakPanelMetaData */
    public TweakPanelMetaData(MetadataInfo connInfo) {
        // initComponents must run before initCtrls, because initCtrls stores the rail control
        // fields into maps and would store nulls if they were not yet created. applyConnInfoLocal
        // comes last because it updates labels and controls that must already exist.
        super(connInfo);
        initComponents();
        initCtrls();
        applyConnInfoLocal();
    }

    /**
     * Switches background of the JPanel  -  which Contains the Rail control and its labels -  as to highlight on which panel the focus lies   quasi a selection
     * @param evt
     */
    private void switchFocusGained(FocusEvent evt) {
        ((Component) evt.getSource()).getParent().setBackground( new Color( 0, 153, 153) ) ;
    }

    /**
     * The integer keys 0, 1 and 2 match the gridy rows that initComponents gives Focus, Iris and
     * Zoom in each column, so a key gives a control's position from top to bottom.
     */
    @Override
    protected final void initCtrls() {
        // Left
        Map<Integer, RailControl> left = new HashMap<Integer, RailControl>();
        left.put(0, minFocusRailControl);
        left.put(1, minIrisRailControl);
        left.put(2, minZoomRailControl);
        // Right
        Map<Integer, RailControl> right = new HashMap<Integer, RailControl>();
        right.put(0, maxFocusRailControl);
        right.put(1, maxIrisRailControl);
        right.put(2, maxZoomRailControl);
        // The min controls call their focus handler with Side.Left and the max controls with
        // Side.Right, matching the keys used here.
        ctrls.put(Side.Left, left);
        ctrls.put(Side.Right, right);
    }

    @Override
    protected String createStatusMsgPanelPart() {
        // Both branches return the same empty string, so this panel adds no text to the status
        // message.
        String s =  "" ;
        if (connInfo != null) {
        }
        return s;
    }

    /**
     * Refreshes the controls only when there is connection info and it has rig info; otherwise the
     * current control values are left as they are.
     */
    @Override
    protected final void updateValues() {
        if ((connInfo != null) && connInfo.getRigInfo() != null) {
            // The flag is raised only around the two column updates and then cleared. If either
            // call throws, the reset below is skipped and the flag stays true.
            updatingValues = true;
            updateValues(westCtrlsPanel, Action.Update);
            updateValues(eastCtrlsPanel, Action.Update);
            updatingValues = false;
        }
    }

    /**
     * Replaces the "Min" and "Max" header texts with the end names from the connection info's type
     * and then refreshes the values. enableGui runs in both cases, so the enabled state is applied
     * even without connection info.
     */
    @Override
    protected final void applyConnInfoLocal() {
        if (connInfo != null) {
            leftHeaderLabel.setText(connInfo.getType().getMinEnd());
            rightHeaderLabel.setText(connInfo.getType().getMaxEnd());
            updateValues();
        }
        enableGui();
    }

    /**
     * Applies the inherited enable flag to the headers, to every child of both columns and to the
     * centre panel. The border highlight is shown only while the panel is enabled.
     */
    @Override
    protected synchronized void enableGuiLocal() {

        leftHeaderLabel.setEnabled(enable);
        rightHeaderLabel.setEnabled(enable);
        // The children here are the three wrapper panels. Their overridden setEnabled passes the
        // flag on to their label and rail control, which is how the state reaches the editors.
        for(Component comp: westCtrlsPanel.getComponents()){
                comp.setEnabled(enable);
        }
        for(Component comp: eastCtrlsPanel.getComponents()){
                comp.setEnabled(enable);
        }
       
        // A plain JPanel does not pass setEnabled on to its children, so the placeholder label
        // inside keeps its own enabled state.
        centerPanel.setEnabled(enable);
        
        if (enable) {
            // On enable, the header borders are redrawn for the current side. On disable, both
            // headers get the Empty border, so no side looks selected.
            selectSide() ;
        } else {
            leftHeaderLabel.setBorder(Empty);
            rightHeaderLabel.setBorder(Empty);
        }
    }

    @Override
    public void revertValues() {
        // Unlike updateValues, this does not check connInfo and does not raise updatingValues. The
        // same holds for clearValues and currentValuesToDefault.
        updateValues(westCtrlsPanel, Action.Revert);
        updateValues(eastCtrlsPanel, Action.Revert);
    }

    @Override
    public void clearValues() {
        updateValues(westCtrlsPanel, Action.Clear);
        updateValues(eastCtrlsPanel, Action.Clear);
    }

    @Override
    public void currentValuesToDefault() {
       updateValues(westCtrlsPanel, Action.ToDefault) ;
       updateValues(eastCtrlsPanel, Action.ToDefault) ;
    }

    /**
     * Only Side.Left marks the left header. Any other value, including null, puts the Selected
     * border on the right header.
     */
    @Override
    public void selectSide() {

         if (selectedSide== Side.Left ){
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

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
                                                   

        // Creates every component first and lays them out afterwards. The fields assigned here are
        // the ones initCtrls and the enable and update methods read later.
        westPanel = new JPanel();
        westCtrlsPanel = new JPanel();
        // The override passes setEnabled on to the label and the rail control but never calls
        // super. The wrapper's own enabled flag therefore stays unchanged while its contents
        // follow the flag. The five other wrapper panels repeat this pattern.
        minFocusPanel = new JPanel() {
            public void setEnabled(boolean enabled) {
                for(Component comp: this.getComponents()){
                        comp.setEnabled(enabled);
                }
            }
        };
        minFocusLabel = new JLabel();
        minFocusRailControl = new RailControl();

        minIrisPanel = new JPanel() {
            public void setEnabled(boolean enabled) {
                for(Component comp: this.getComponents()){
                        comp.setEnabled(enabled);
                }
            }
        };
        minIrisLabel = new JLabel();
        minIrisRailControl = new RailControl();

        minZoomPanel = new JPanel() {
            public void setEnabled(boolean enabled) {
                for(Component comp: this.getComponents()){
                        comp.setEnabled(enabled);
                }
            }
        };
        minZoomLabel = new JLabel();
        minZoomRailControl = new RailControl();

        leftHeaderLabel = new JLabel();
        centerPanel = new JPanel();
        jLabel1 = new JLabel();
        eastPanel = new JPanel();
        eastCtrlsPanel = new JPanel();
        maxFocusPanel = new JPanel() {
            public void setEnabled(boolean enabled) {
                for(Component comp: this.getComponents()){
                        comp.setEnabled(enabled);
                }
            }
        };
        maxFocusLabel = new JLabel();
        maxFocusRailControl = new RailControl();

        maxIrisPanel = new JPanel() {
            public void setEnabled(boolean enabled) {
                for(Component comp: this.getComponents()){
                        comp.setEnabled(enabled);
                }
            }
        };
        maxIrisLabel = new JLabel();
        maxIrisRailControl = new RailControl();

        maxZoomPanel = new JPanel() {
             public void setEnabled(boolean enabled) {
                for(Component comp: this.getComponents()){
                        comp.setEnabled(enabled);
                }
            }
        };
        maxZoomLabel = new JLabel();
        maxZoomRailControl = new RailControl();

        rightHeaderLabel = new JLabel();

        // The panel uses a BorderLayout: the min column goes WEST, the placeholder CENTER and the
        // max column EAST.
        setLayout(new BorderLayout());

        westPanel.setLayout(new BorderLayout());

        westCtrlsPanel.setLayout(new GridBagLayout());

        // A JPanel paints its background across its empty border, so this 1-pixel border shows as
        // a frame in the colour the focus handlers set on the wrapper.
        minFocusPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        minFocusPanel.setLayout(new BorderLayout());

        // A JLabel does not paint its background unless it is made opaque, so setOpaque below is
        // what makes this grey title bar visible. The bold font keeps the current style and adds
        // BOLD.
        minFocusLabel.setBackground(new Color(204, 204, 204));
        minFocusLabel.setFont(minFocusLabel.getFont().deriveFont(minFocusLabel.getFont().getStyle() | Font.BOLD));
        minFocusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        minFocusLabel.setText("Focus");
        minFocusLabel.setMinimumSize(new Dimension(67, 15));
        minFocusLabel.setOpaque(true);
        minFocusLabel.setPreferredSize(new Dimension(67, 15));
        minFocusPanel.add(minFocusLabel, BorderLayout.NORTH);




        // Each rail control accepts values from -32768 to 32768 and is shown without its slider.
        // All six controls use the same range.
        minFocusRailControl.setMax(32768);
        minFocusRailControl.setMin(-32768);
        // The name is the lens group constant's name() followed directly by the min constant's
        // name(), with no separator. The max controls use LENSMATCH_MCOMPMAX instead, so each of
        // the six names differs.
        minFocusRailControl.setName(Spc7000Config.LENS_GROUP_FOCUS.name().concat(Spc7000Config.LENSMATCH_MCOMPMIN.name()));  // NOI18N

        minFocusRailControl.setShowslider(false);
        // Gaining focus runs the left-side handler, which tints the wrapper and selects Side.Left.
        // Losing focus restores the wrapper's background.
        minFocusRailControl.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                leftSpinnersFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        // Swing components fire property events for many properties. railControlPropChange passes
        // only "valueChange" events on to sendValue.
        minFocusRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        minFocusPanel.add(minFocusRailControl, BorderLayout.CENTER);

        // This first cell leaves gridx and gridy at their RELATIVE defaults, which put it at row 0
        // of the empty column. The 15-pixel bottom inset separates it from the Iris row.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        westCtrlsPanel.add(minFocusPanel, gridBagConstraints);




        minIrisPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        minIrisPanel.setLayout(new BorderLayout());

        minIrisLabel.setBackground(new Color(204, 204, 204));
        minIrisLabel.setFont(minIrisLabel.getFont().deriveFont(minIrisLabel.getFont().getStyle() | Font.BOLD));
        minIrisLabel.setHorizontalAlignment(SwingConstants.CENTER);
        minIrisLabel.setText("Iris");
        minIrisLabel.setMinimumSize(new Dimension(67, 15));
        minIrisLabel.setOpaque(true);
        minIrisLabel.setPreferredSize(new Dimension(67, 15));
        minIrisPanel.add(minIrisLabel, BorderLayout.NORTH);




        minIrisRailControl.setMax(32768);
        minIrisRailControl.setMin(-32768);
        minIrisRailControl.setName(Spc7000Config.LENS_GROUP_IRIS.name().concat(Spc7000Config.LENSMATCH_MCOMPMIN.name())); // NOI18N

        minIrisRailControl.setShowslider(false);
        minIrisRailControl.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                leftSpinnersFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        minIrisRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });

        minIrisPanel.add(minIrisRailControl, BorderLayout.CENTER);

        // A fresh constraints object starts from the defaults. The Zoom row below also gets a
        // fresh one without insets, so the last row has no 15-pixel gap under it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        westCtrlsPanel.add(minIrisPanel, gridBagConstraints);







        minZoomPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        minZoomPanel.setLayout(new BorderLayout());

        minZoomLabel.setBackground(new Color(204, 204, 204));
        minZoomLabel.setFont(minZoomLabel.getFont().deriveFont(minZoomLabel.getFont().getStyle() | Font.BOLD));
        minZoomLabel.setHorizontalAlignment(SwingConstants.CENTER);
        minZoomLabel.setText("Zoom");
        minZoomLabel.setMinimumSize(new Dimension(67, 15));
        minZoomLabel.setOpaque(true);
        minZoomLabel.setPreferredSize(new Dimension(67, 15));
        minZoomPanel.add(minZoomLabel, BorderLayout.NORTH);


        minZoomRailControl.setMax(32768);
        minZoomRailControl.setMin(-32768);
        minZoomRailControl.setName(Spc7000Config.LENS_GROUP_ZOOM.name().concat(Spc7000Config.LENSMATCH_MCOMPMIN.name())); // NOI18N

        minZoomRailControl.setShowslider(false);
       // Same listeners as the other min controls: focus reports Side.Left, and value changes go
       // through railControlPropChange.
       minZoomRailControl.addFocusListener(new FocusAdapter() {
           public void focusGained(FocusEvent evt) {
               leftSpinnersFocusGained(evt);
           }
            public void focusLost(FocusEvent evt) {
               spinnerFocusLost(evt);
            }
        });
        minZoomRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });

        minZoomPanel.add(minZoomRailControl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Zoom is the last row (gridy 2) and has no bottom inset.
        westCtrlsPanel.add(minZoomPanel, gridBagConstraints);

        westPanel.add(westCtrlsPanel, BorderLayout.CENTER);

        // The header is bold and one point larger than its default font. Its initial 2-pixel empty
        // border is later replaced by Selected or Empty in selectSide and enableGuiLocal.
        leftHeaderLabel.setFont(leftHeaderLabel.getFont().deriveFont(leftHeaderLabel.getFont().getStyle() | Font.BOLD, leftHeaderLabel.getFont().getSize()+1));
        leftHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        leftHeaderLabel.setText("Min");
        leftHeaderLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        leftHeaderLabel.setOpaque(true);
        westPanel.add(leftHeaderLabel, BorderLayout.PAGE_START);

        add(westPanel, BorderLayout.WEST);

        // The centre holds only a placeholder label inside a lowered bevel border.
        centerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        centerPanel.setLayout(new BorderLayout());

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("todo: add graph here");
        centerPanel.add(jLabel1, BorderLayout.CENTER);

        add(centerPanel, BorderLayout.CENTER);

        eastPanel.setLayout(new BorderLayout());

        eastCtrlsPanel.setLayout(new GridBagLayout());

        maxFocusPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        maxFocusPanel.setLayout(new BorderLayout());

        maxFocusLabel.setBackground(new Color(204, 204, 204));
        maxFocusLabel.setFont(maxFocusLabel.getFont().deriveFont(maxFocusLabel.getFont().getStyle() | Font.BOLD));
        maxFocusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        maxFocusLabel.setText("Focus");
        maxFocusLabel.setMinimumSize(new Dimension(67, 15));
        maxFocusLabel.setOpaque(true);
        maxFocusLabel.setPreferredSize(new Dimension(67, 15));
        maxFocusPanel.add(maxFocusLabel, BorderLayout.NORTH);


        // The max controls are set up exactly like the min controls, except that their names end
        // with the max constant and their focus reports Side.Right.
        maxFocusRailControl.setMax(32768);
        maxFocusRailControl.setMin(-32768);
        maxFocusRailControl.setName(Spc7000Config.LENS_GROUP_FOCUS.name().concat(Spc7000Config.LENSMATCH_MCOMPMAX.name())); // NOI18N

        maxFocusRailControl.setShowslider(false);
        maxFocusRailControl.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                rightSpinnersFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        maxFocusRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        maxFocusPanel.add(maxFocusRailControl, BorderLayout.CENTER);

        // The east column repeats the west grid: Focus at row 0 and Iris at row 1, each with a
        // 15-pixel bottom inset, and Zoom at row 2 with none.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        eastCtrlsPanel.add(maxFocusPanel, gridBagConstraints);





        maxIrisPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        maxIrisPanel.setLayout(new BorderLayout());

        maxIrisLabel.setBackground(new Color(204, 204, 204));
        maxIrisLabel.setFont(maxIrisLabel.getFont().deriveFont(maxIrisLabel.getFont().getStyle() | Font.BOLD));
        maxIrisLabel.setHorizontalAlignment(SwingConstants.CENTER);
        maxIrisLabel.setText("Iris");
        maxIrisLabel.setMinimumSize(new Dimension(67, 15));
        maxIrisLabel.setOpaque(true);
        maxIrisLabel.setPreferredSize(new Dimension(67, 15));
        maxIrisPanel.add(maxIrisLabel, BorderLayout.NORTH);


        maxIrisRailControl.setMax(32768);
        maxIrisRailControl.setMin(-32768);
        maxIrisRailControl.setName(Spc7000Config.LENS_GROUP_IRIS.name().concat(Spc7000Config.LENSMATCH_MCOMPMAX.name())); // NOI18N

        maxIrisRailControl.setShowslider(false);
        maxIrisRailControl.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                rightSpinnersFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        maxIrisRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        maxIrisPanel.add(maxIrisRailControl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        eastCtrlsPanel.add(maxIrisPanel, gridBagConstraints);




        maxZoomPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        maxZoomPanel.setLayout(new BorderLayout());

        maxZoomLabel.setBackground(new Color(204, 204, 204));
        maxZoomLabel.setFont(maxZoomLabel.getFont().deriveFont(maxZoomLabel.getFont().getStyle() | Font.BOLD));
        maxZoomLabel.setHorizontalAlignment(SwingConstants.CENTER);
        maxZoomLabel.setText("Zoom");
        maxZoomLabel.setMinimumSize(new Dimension(67, 15));
        maxZoomLabel.setOpaque(true);
        maxZoomLabel.setPreferredSize(new Dimension(67, 15));
        maxZoomPanel.add(maxZoomLabel, BorderLayout.NORTH);


        maxZoomRailControl.setMax(32768);
        maxZoomRailControl.setMin(-32768);
        maxZoomRailControl.setName(Spc7000Config.LENS_GROUP_ZOOM.name().concat(Spc7000Config.LENSMATCH_MCOMPMAX.name())); // NOI18N

        maxZoomRailControl.setShowslider(false);
        maxZoomRailControl.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                rightSpinnersFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        maxZoomRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        maxZoomPanel.add(maxZoomRailControl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        eastCtrlsPanel.add(maxZoomPanel, gridBagConstraints);

        eastPanel.add(eastCtrlsPanel, BorderLayout.CENTER);

        // Styled like the left header. Its "Max" text is replaced when applyConnInfoLocal sees
        // connection info.
        rightHeaderLabel.setFont(rightHeaderLabel.getFont().deriveFont(rightHeaderLabel.getFont().getStyle() | Font.BOLD, rightHeaderLabel.getFont().getSize()+1));
        rightHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rightHeaderLabel.setText("Max");
        rightHeaderLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        rightHeaderLabel.setOpaque(true);
        eastPanel.add(rightHeaderLabel, BorderLayout.PAGE_START);

        add(eastPanel, BorderLayout.EAST);
    }                                                

    /**
     * Restores the background of the panel holding the rail control to that of its container.
     */
    @SuppressWarnings("unchecked")
    private void spinnerFocusLost(FocusEvent evt){
        // The rail control's parent is its wrapper panel, and the wrapper's parent is the column
        // panel. Copying the column's background undoes the (0, 153, 153) tint from
        // switchFocusGained.
        Component panel = ((Component) evt.getSource()).getParent();
        panel.setBackground( panel.getParent().getBackground() );
    }

    @SuppressWarnings("unchecked")
    private void leftSpinnersFocusGained(FocusEvent evt) {
        // Tints the wrapper, then switches the side, then records which control has focus. The
        // cast holds because this handler is registered only on the three min rail controls.
        switchFocusGained(evt);
        switchCtrlsSide(Side.Left);
        updateCurrentCtrlIndex(Side.Left, (RailControl) evt.getSource());
    }

    @SuppressWarnings("unchecked")
    private void rightSpinnersFocusGained(FocusEvent evt) {
        // Mirror of the left handler for the three max controls, reporting Side.Right.
        switchFocusGained(evt);
        switchCtrlsSide(Side.Right);
        updateCurrentCtrlIndex(Side.Right, (RailControl) evt.getSource());
    }

    @SuppressWarnings("unchecked")
    private void railControlPropChange(PropertyChangeEvent evt) {
        // The property name is compared ignoring case. Every other property event is dropped, and
        // the source is cast to RailControl because this listener is attached only to rail
        // controls.
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
                sendValue((RailControl) evt.getSource());
        }
    }

















    // Variables declaration
                      
    private JLabel jLabel1;
    /**
     * Each column panel holds exactly three wrapper panels. These are the components that
     * enableGuiLocal loops over and that the Action-based updateValues calls receive.
     */
    private JPanel eastCtrlsPanel;
    private JPanel eastPanel;
    private JLabel leftHeaderLabel;
    private JLabel maxFocusLabel;
    private JPanel maxFocusPanel;
    /**
     * The six RailControl fields are the ones initCtrls registers in ctrls: the max controls under
     * Side.Right and the min controls under Side.Left, each keyed by row.
     */
    private RailControl maxFocusRailControl;
    private JLabel maxIrisLabel;
    private JPanel maxIrisPanel;
    private RailControl maxIrisRailControl;
    private JLabel maxZoomLabel;
    private JPanel maxZoomPanel;
    private RailControl maxZoomRailControl;
    private JLabel minFocusLabel;
    private JPanel minFocusPanel;
    private RailControl minFocusRailControl;

    private JLabel minIrisLabel;
    private JPanel minIrisPanel;
    private RailControl minIrisRailControl;

    private JLabel minZoomLabel;
    private JPanel minZoomPanel;
    private RailControl minZoomRailControl;

    private JLabel rightHeaderLabel;

    private JPanel westCtrlsPanel;
    private JPanel westPanel;

    private JPanel centerPanel;

    // End of variables declaration                   

}
