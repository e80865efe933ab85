/*
 * Builds a Swing editor with one row per indicator, each row holding a label and a
 * ThresholdEditor, where a null definition becomes a separator row. Below the rows are the summary
 * and settings controls, each bound to a parameter mnemonic through AutoUpdate. After
 * setStateUpdate hands the StateUpdate to AutoUpdate and to every row editor, the first
 * notification from it starts a java.util.Timer. Each timer tick runs updateAll, which refreshes
 * every row chart, advances the title scale and recolours the weighted-average bar. A global
 * settings observable switches expert mode, and the get/set methods copy indicator thresholds and
 * the summary parameters between the StateUpdate and string maps.
 */
package zennotra.tb2gui.panels.autobadeditor;

import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.generics.utils.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import zennotra.tb2basics.AutoUpdate;
import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;

/**
 * <p>
 * Editor for configuring AutoBad parameters and indicator thresholds.
 */
public class AutoBadEditor extends javax.swing.JPanel implements java.util.Observer, ExpertModeCapable, ApplicationSettings.GlobalSettingsUpdatable
{

	/**
	 * Used in three places: the StateUpdate refresh rate set in setStateUpdate, the starting timer
	 * period, and the value resetBarChartRefreshrate restores.
	 */
	private static final int DEFAULT_REFRESHRATE = 500; //in ms
	
	/**
	 * Each mnemonic is the key by which AutoUpdate and StateUpdate read and write one parameter.
	 */
	private static final String MNEMO_MAX_WEIGHT_AVG = "bmw";
	private static final String MNEMO_MAX_RED_INDICATORS = "bmi";
	private static final String MNEMO_AUTOBAD_ENABLE = "abe";
	private static final String MNEMO_BEHAVIOR = "bcp";
	private static final String MNEMO_TRANSITION_SPEED = "pss";
	private static final String MNEMO_HYSTERESIS = "bch";
	private static final String MNEMO_BAD_CAMERA = "bad";
	private static final String MNEMO_BADCAM_STRING = "bcs";
	private static final String MNEMO_WEIGHTED_AVERAGE = "bcw";
	private static final String MNEMO_NUM_RED_INDICATORS = "bci";
	
	/**
	 * Only these six keys are exported by getParameters, so the bad-camera toggle, info string,
	 * weighted average and red-indicator count are left out.
	 */
	private static final String[] parameters = {MNEMO_MAX_WEIGHT_AVG,MNEMO_MAX_RED_INDICATORS,MNEMO_AUTOBAD_ENABLE,MNEMO_BEHAVIOR,MNEMO_TRANSITION_SPEED,MNEMO_HYSTERESIS};
	
    private StateUpdate su;
    private AutoUpdate au;
    
    private java.util.Timer refreshTimer;
    private int barChartRefreshRate = DEFAULT_REFRESHRATE; //in ms
    /**
     * The task currently scheduled on refreshTimer, or null when none is running; a cancelled
     * TimerTask cannot be scheduled again, so every start creates a new one.
     */
    private BarChartRefreshTask up;
    private boolean barChartAutoScale = false;
    private boolean barChartRangeVisible = false;
    private boolean barChartVisible = true;// indicates what is visible and show at startup
    private boolean barGraphVisible = true;// indicates what is visible and show at startup
    private java.util.List<ThresholdEditor> panels; // generated panels
    private java.util.List<ThresholdDefinition> indicators; // indicators which should get rendered in panels
    
    private boolean expertMode = false;
    
    /**
     * Handles returned by the BarGraph when the bar and marker were added; updateAll passes them
     * back to move and recolour those same items.
     */
    private long bcwBarId;
    private long bcwMarkId;
    
    
    /** Creates new form AutoBadEditor */
    public AutoBadEditor() {
        // Runs first because every later step uses the components it creates.
        initComponents();
        au = new AutoUpdate();
        
        panels = new java.util.ArrayList<ThresholdEditor>();
        indicators = new java.util.ArrayList<ThresholdDefinition>();
        
        // indicator definitions are set manually:
        indicators.add(new ThresholdDefinition("Sync Difference",2,"slc","slw","sle","slb","slm",1.0));
        indicators.add(new ThresholdDefinition("Focus Match",2,"fmr","fmw","fme","fmb","fmm",0.05));
        // A null entry yields a separator row in createPanels and is skipped by getIndicators and
        // setIndicators; the list holds 19 entries, 15 of them editors.
        indicators.add(null);
        indicators.add(new ThresholdDefinition("Geo Vert. Shift",2,"gmy","gyw","gye","gyb","gym",1.0));
        indicators.add(new ThresholdDefinition("Geo Zoom",2,"gmz","gzw","gze","gzb","gzm",0.1));
        indicators.add(new ThresholdDefinition("Geo Rotation",2,"gmr","grw","gre","grb","grm",0.1));
        indicators.add(new ThresholdDefinition("Geo Vergence",2,"gmv","gvw","gve","gvb","gvm",0.1));
        indicators.add(new ThresholdDefinition("Geo Confidence",1,"gmq","gqw","gqe","gqb","gqm",0.05));
        indicators.add(null);
        indicators.add(new ThresholdDefinition("Depth Near",1,"dnc","dny","dnr","dnb","dnn",1.0));
        indicators.add(new ThresholdDefinition("Depth Far",0,"dfc","dfy","dfr","dfb","dfn",1.0));
        indicators.add(new ThresholdDefinition("Depth Range",3,"drc","drw","dre","drb","drn",1.0));
        indicators.add(null);
        indicators.add(new ThresholdDefinition("Color Y Offset",2,"oyv","oyw","oye","oyb","oyn",1.0));
        indicators.add(new ThresholdDefinition("Color Y Scale",2,"syv","syw","sye","syb","syn",0.1));
        indicators.add(null);
        indicators.add(new ThresholdDefinition("Color Rotation",2,"crv","crw","cre","crb","crn",1.0));
        indicators.add(new ThresholdDefinition("Color C Offset",2,"ocv","ocw","oce","ocb","ocn",1.0));
        indicators.add(new ThresholdDefinition("Color C Scale",2,"scv","scw","sce","scb","scn",0.1));
                
        // Must run before the header is built and before init, because both read panels.get(0) and
        // would throw on an empty list.
        this.createPanels(indicators);
        
        thresholdScrollPane.getVerticalScrollBar().setUnitIncrement(5);
        thresholdScrollPane.getHorizontalScrollBar().setUnitIncrement(10);
        
        this.createThresholdScrollPaneColumnHeader();
        
        // Binds each control to its mnemonic; these widgets only show live values once
        // setStateUpdate passes a StateUpdate to au.
        au.addUpdateObject(abeCheckbox,MNEMO_AUTOBAD_ENABLE );
        au.addUpdateObject(badToggle,MNEMO_BAD_CAMERA );
        au.addUpdateObject(bcpCombo,MNEMO_BEHAVIOR );
        au.addUpdateObject(pssSpinner,MNEMO_TRANSITION_SPEED );
        au.addUpdateObject(bcsField,MNEMO_BADCAM_STRING );
        au.addUpdateObject(bcwSpinner,MNEMO_WEIGHTED_AVERAGE);      
        au.addUpdateObject(bciSpinner,MNEMO_NUM_RED_INDICATORS);
        au.addUpdateObject(bmwSpinner,MNEMO_MAX_WEIGHT_AVG);      
        au.addUpdateObject(bmiSpinner,MNEMO_MAX_RED_INDICATORS);
        au.addUpdateObject(bchSpinner,MNEMO_HYSTERESIS);
        
        // fixed width for the summary spinners
        Utils.setPreferredWidth(bcwSpinner, 60);
        Utils.setPreferredWidth(bciSpinner, 60);
        Utils.setPreferredWidth(bmwSpinner, 60);
        Utils.setPreferredWidth(bmiSpinner, 60);
        Utils.setPreferredWidth(bchSpinner, 60);
        
        // The bar initially spans 0 to 1 and the marker sits at 0.75; from the first timer tick
        // onward, updateAll sets the bar length and places the marker at 0.8.
        this.bcwBarId = this.bcwBargraph.addBar(0, 1, Color.RED);
        this.bcwMarkId = this.bcwBargraph.addMarker(0.75,"",Color.WHITE);
        this.setBarChartAutoScale(barChartAutoScale);
        // Placed last because registering with global settings immediately calls applyExpertMode,
        // which iterates panels and calls resizeDynamicScale.
        this.init();
    }

    private void init()
    {
       // The boolean result is dropped, so if no global settings observable exists the editor
       // stays in its default mode without error.
       observeGlobalSettings();
    }


    /**
     * <p>
     * Create column header above indicator panels
     */
    private void createThresholdScrollPaneColumnHeader()
    {
        
        // The header is a two-column grid: a stretching filler in column 0 pushes the title into
        // column 1 so it lines up above the editors' charts, and a separator fills the row
        // underneath.
        JPanel headerBack = new JPanel();
        headerBack.setLayout(new java.awt.GridBagLayout());
        
        JLabel filler = new JLabel();
        
        int x = 0;
        java.awt.GridBagConstraints gc = new java.awt.GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = x++;
        gc.weightx = 1.0;
        gc.fill = java.awt.GridBagConstraints.BOTH;
        headerBack.add(filler,gc);
        
        // Only the first editor is watched; every row is assumed to share its chart width, so its
        // resize events are enough to keep the title scale width in step.
        ThresholdEditor tmpedit = panels.get(0);
        if(tmpedit != null)
        {
            tmpedit.addComponentListener(new java.awt.event.ComponentAdapter() {
               public void componentResized(java.awt.event.ComponentEvent e) {
                    resizeDynamicScale();
               }
            });
        }
        
        // weightx 0 with fill NONE keeps the title at its preferred size while the filler takes up
        // all the extra width.
        gc.gridx = x++;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.fill = java.awt.GridBagConstraints.NONE;
        headerBack.add(this.thresholdEditorTitle, gc);
        

        gc.fill = java.awt.GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.gridy = 1;
        gc.gridx = 0;
        // x has reached 2 by this point, so the separator spans both header columns.
        gc.gridwidth = x;
        gc.insets = new Insets(0,0,1,0);
        headerBack.add(new javax.swing.JSeparator(),gc);
        // The width matches the indicator panel and the height is fixed at 22, so the header
        // scrolls horizontally together with the rows.
        headerBack.setMinimumSize(new Dimension(thresholdPanel.getPreferredSize().width,22));
        headerBack.setPreferredSize(new Dimension(thresholdPanel.getPreferredSize().width,22));
        headerBack.setSize(new Dimension(thresholdPanel.getPreferredSize().width,22));
        
        this.thresholdScrollPane.setColumnHeaderView(headerBack);
    }
    
    private void createPanels(java.util.List<ThresholdDefinition> indicators)
    {
        // Rows start at 1 because row 0 of thresholdPanel already holds fillName, added in
        // initComponents.
        int y = 1;
               
        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.gridx = 0;
        labelConstraints.insets = new Insets(1,0,0,3);
        labelConstraints.anchor = GridBagConstraints.EAST;
        
        GridBagConstraints editorConstraints = new GridBagConstraints();
        editorConstraints.gridx = 1;
        editorConstraints.fill = GridBagConstraints.HORIZONTAL;
        editorConstraints.weightx = 1.0;
        editorConstraints.insets = new Insets(1,0,0,0);
        
        GridBagConstraints separatorConstraints = new GridBagConstraints();
        separatorConstraints.gridx = 0;
        separatorConstraints.fill = GridBagConstraints.HORIZONTAL;
        separatorConstraints.gridwidth = 2;
        separatorConstraints.insets = new Insets(2,0,2,0);
        
        GridBagConstraints fillConstraints = new GridBagConstraints();
        fillConstraints.gridx = 0;
        fillConstraints.fill = GridBagConstraints.VERTICAL;
        fillConstraints.gridwidth = 2;
        fillConstraints.weighty = 1.0;
        
        // Every entry takes one grid row. For example, 19 entries fill rows 1 to 19, and the empty
        // filler label goes into row 20.
        for(ThresholdDefinition def : indicators)
        {
            if(def != null)
            {
                JLabel label = new JLabel(def.name);
                labelConstraints.gridy = y;;
                this.thresholdPanel.add(label, labelConstraints);
                
                ThresholdEditor editor = new ThresholdEditor();
                editor.setThresholdDefinition(def);
                // Starting each editor at its minimum size gives a known height for the panel size
                // computed after the loop.
                editor.setSize(editor.getMinimumSize());
                editorConstraints.gridy = y;
                this.thresholdPanel.add(editor, editorConstraints);
                this.panels.add(editor);
            }
            else
            {
                JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
                separatorConstraints.gridy = y; 
                this.thresholdPanel.add(sep,separatorConstraints);
            }
                   
            y++;
        }
        // The trailing label has weighty 1.0, so it absorbs spare vertical space and keeps the
        // rows packed at the top.
        fillConstraints.gridy = y;
        this.thresholdPanel.add(new JLabel(),fillConstraints);
        
        // Height is the editor count times (first editor's minimum height + 5): 15 editors with a
        // 20-pixel minimum give 375. Separator rows add no height of their own here.
        this.thresholdPanel.setMinimumSize(new Dimension(thresholdPanel.getMinimumSize().width,this.panels.size() * (this.panels.get(0).getMinimumSize().height + 5)));
        this.thresholdPanel.setPreferredSize(this.thresholdPanel.getMinimumSize());
    }
    
    /**
     * Also shows or hides the title's dynamic scale so it matches the row charts.
     */
    public void showBarCharts(boolean show)
    {
        for(ThresholdEditor edit : this.panels )
            edit.showBarChart(show);
        this.barChartVisible = show;
       
        this.thresholdEditorTitle.showDynamicScale(barChartVisible);
        
    }
    /**
     * The scroll pane is validated before resizing so the scale reads the chart width after layout
     * has changed.
     */
    public void showBarGraphs(boolean show)
    {
        for(ThresholdEditor edit : this.panels )
            edit.showBarGraph(show);
        this.barGraphVisible = show;
        
        this.thresholdScrollPane.validate();
        resizeDynamicScale();
    }
    
    
    private void resizeDynamicScale()
    {
        // Uses the first editor's chart width; 41 is subtracted when the chart range is shown, the
        // same adjustment setShowChartRange applies.
        int w = this.panels.get(0).getBarChartSize().width;
        this.thresholdEditorTitle.setScaleWidth(this.barChartRangeVisible ? w - 41 : w);
    }
    
    /**
     * stop any old observer of StateUpdate and add new if exists
     * @param su
     */
    public void setStateUpdate(StateUpdate su)
    {
        // Detaches from the previous StateUpdate first, so notifications from it can no longer
        // restart the timer.
        if(this.su != null)
        {
            this.su.deleteObserver(this);
            this.removeFromUpdate();
        }
        
        this.su = su;
        if(this.su != null)
        {
            // Registering here lets the first notification arrive even though update() removes
            // this observer after it fires; java.util.Observable ignores an observer that is
            // already registered, so the second add below does nothing when su is non-null.
            this.su.setRefreshrate(DEFAULT_REFRESHRATE);
            this.su.addObserver(this);
            this.addParameters();
            this.addToUpdate();
        }
        // A null StateUpdate is passed on as well, which detaches every row editor and the
        // AutoUpdate bindings.
        for(ThresholdEditor editor : this.panels)
            editor.setStateUpdate(su);
        
        this.au.setStateUpdate(su);
        
        // the first notification starts the bar chart update
        if(su != null)
            su.addObserver(this);
        
    }
    
    private void addParameters()
    {
    }
    private void addToUpdate()
    {
    }
    
    private void removeFromUpdate()
    {
    }
    
    private void updateAll()
    {
        // Runs on the Timer's background thread; nothing is updated while there is no StateUpdate
        // or it is disconnected, so the charts keep their last values.
        if(this.su != null && this.su.isConnected())
        {
        for(ThresholdEditor edit : this.panels)
            edit.updateBarChart();
        
        this.thresholdEditorTitle.addTick();
        
        // update bcw bargraph:
        double bmw = su.getDoubleParam(MNEMO_MAX_WEIGHT_AVG);
        double bcw = su.getDoubleParam(MNEMO_WEIGHTED_AVERAGE);
        
        // The bmw spinner allows 0, and 0 would make t0 - t1 and 0.8 / bmw divide by zero, so it
        // is replaced by 0.1.
        if(bmw <= 0)
            bmw = 0.1;
        
        // Colour bands: at or above bmw is red, from 0.75 * bmw up to bmw fades red to yellow,
        // from 0 up to 0.75 * bmw fades yellow to green, and negative values are green.
        double t0 = bmw;
        double t1 = 0.75 * bmw;
        double t2 = 0;
        Color color = null;
                
        if(bcw >= t0)
            color = Color.RED;
        else if(bcw >= t1)
        {
            // pos is 0 at t0 and 1 at t1. For example, with bmw 0.4, t1 is 0.3, so bcw 0.35 gives
            // (0.4 - 0.35) / 0.1 = 0.5.
            double pos = (t0 - bcw) / (t0 - t1);
            color = Utils.interpolateColor(Color.RED, Color.YELLOW, pos);
        }
        else if(bcw >= t2)
        {
            // pos is 0 at t1 and 1 at 0. For example, with bmw 0.4 and bcw 0.15, pos = (0.3 -
            // 0.15) / 0.3 = 0.5.
            double pos = (t1 - bcw) / (t1 - t2);
            color = Utils.interpolateColor(Color.YELLOW, Color.GREEN, pos);
        }
        else
        {
            color = Color.GREEN;            
        }
        
        // Scaling maps bmw to 0.8 of the bar, which is where the marker sits. With bmw 0.4, scl is
        // 2, so bcw 0.35 draws to 0.7, and bcw 0.5 draws to 1.0, past the marker.
        double scl = 0.8/bmw;
        this.bcwBargraph.changeBarPos(bcwBarId, 0, bcw * scl);
        this.bcwBargraph.changeBarColor(bcwBarId, color);
        this.bcwBargraph.changeMarkerPos(bcwMarkId, 0.8);
        }
      
    }
    
    
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    //GEN-BEGIN:initComponents
    private void initComponents()
    {
        java.awt.GridBagConstraints gridBagConstraints;

        jSeparator2 = new javax.swing.JSeparator();
        thresholdEditorTitle = new zennotra.tb2gui.panels.autobadeditor.ThresholdEditorTitle();
        jSeparator1 = new javax.swing.JSeparator();
        bcsLabel = new javax.swing.JLabel();
        thresholdBackPanel = new javax.swing.JPanel();
        thresholdScrollPane = new javax.swing.JScrollPane();
        thresholdPanel = new javax.swing.JPanel();
        fillName = new javax.swing.JLabel();
        rowsPanel = new javax.swing.JPanel();
        finalAnalysisPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        bchPanel = new javax.swing.JPanel();
        bchSpinner = new javax.swing.JSpinner();
        bchLabel = new javax.swing.JLabel();
        bcwPanel = new javax.swing.JPanel();
        bcwBargraph = new zennotra.tb2gui.components.BarGraph();
        bcwSpinner = new javax.swing.JSpinner();
        bmwSpinner = new javax.swing.JSpinner();
        bcwLabel = new javax.swing.JLabel();
        bciPanel = new javax.swing.JPanel();
        bciSpinner = new javax.swing.JSpinner();
        bmiSpinner = new javax.swing.JSpinner();
        bciLabel = new javax.swing.JLabel();
        resultsPanel = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        bcsField = new javax.swing.JTextField();
        settingsPanel = new javax.swing.JPanel();
        abeCheckbox = new javax.swing.JCheckBox();
        bcpPanel = new javax.swing.JPanel();
        bcpCombo = new javax.swing.JComboBox<String>();
        bcpLabel = new javax.swing.JLabel();
        pssPanel = new javax.swing.JPanel();
        pssSpinner = new javax.swing.JSpinner();
        pssLabel = new javax.swing.JLabel();
        fillLabel = new javax.swing.JLabel();
        badToggle = new javax.swing.JToggleButton();

       jSeparator2.setMinimumSize(new java.awt.Dimension(0, 3));

        jSeparator1.setMinimumSize(new java.awt.Dimension(0, 3));

       bcsLabel.setText("Info");

    setMinimumSize(new java.awt.Dimension(570, 143));
    setPreferredSize(new java.awt.Dimension(570, 218));
    setLayout(new java.awt.BorderLayout(0, 2));

    thresholdBackPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Indicators"));
    thresholdBackPanel.setMinimumSize(new java.awt.Dimension(39, 24 + 29));
    thresholdBackPanel.setPreferredSize(new java.awt.Dimension(116, 130));
    thresholdBackPanel.setLayout(new java.awt.BorderLayout());

    thresholdScrollPane.setBorder(null);

    thresholdPanel.setMinimumSize(new java.awt.Dimension(760, 20 * 17));
    thresholdPanel.setPreferredSize(new java.awt.Dimension(770, 345));
    thresholdPanel.setLayout(new java.awt.GridBagLayout());

    gridBagConstraints = new java.awt.GridBagConstraints();
    // fillName occupies row 0, column 2, which is why createPanels starts its rows at 1.
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    thresholdPanel.add(fillName, gridBagConstraints);

    thresholdScrollPane.setViewportView(thresholdPanel);

    thresholdBackPanel.add(thresholdScrollPane, java.awt.BorderLayout.CENTER);

    add(thresholdBackPanel, java.awt.BorderLayout.CENTER);

    rowsPanel.setLayout(new javax.swing.BoxLayout(rowsPanel, javax.swing.BoxLayout.Y_AXIS));

    finalAnalysisPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 10))); // NOI18N
    finalAnalysisPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 2));

    jLabel1.setFont(jLabel1.getFont().deriveFont(10.0f));
    jLabel1.setForeground(new java.awt.Color(0, 0, 255));
    jLabel1.setText("Summary");
    jLabel1.setMaximumSize(new java.awt.Dimension(60, 13));
    jLabel1.setMinimumSize(new java.awt.Dimension(60, 13));
    jLabel1.setPreferredSize(new java.awt.Dimension(60, 13));
    finalAnalysisPanel.add(jLabel1);

    bchPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    bchPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 2, 0));

    // Hysteresis is entered in steps of 100 ms, starting at 0, with no upper bound.
    bchSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 100));
    bchPanel.add(bchSpinner);

    bchLabel.setText("Hysteresis [msec]");
    bchPanel.add(bchLabel);

    finalAnalysisPanel.add(bchPanel);

    bcwPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    bcwPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 2, 0));

    bcwBargraph.setPreferredSize(new java.awt.Dimension(64, 16));
    bcwBargraph.setShowmarkers(false);
    bcwPanel.add(bcwBargraph);

    // Disabled because it only displays the current weighted average that AutoUpdate pushes in; it
    // has no bounds.
    bcwSpinner.setModel(new javax.swing.SpinnerNumberModel(0.0d, null, null, 0.05d));
    bcwSpinner.setEnabled(false);
    bcwPanel.add(bcwSpinner);

    // The maximum weighted average is limited to 0 to 1; 0 is allowed, which is why updateAll
    // guards bmw <= 0.
    bmwSpinner.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 1.0d, 0.05d));
    bcwPanel.add(bmwSpinner);

    bcwLabel.setText("Max. Weighted Avg");
    bcwPanel.add(bcwLabel);

    finalAnalysisPanel.add(bcwPanel);

    bciPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    bciPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 2, 0));

    // Disabled and display only, like bcwSpinner; the default model is an unbounded integer
    // spinner starting at 0.
    bciSpinner.setModel(new javax.swing.SpinnerNumberModel());
    bciSpinner.setEnabled(false);
    bciPanel.add(bciSpinner);

    bmiSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));
    bciPanel.add(bmiSpinner);

    bciLabel.setText("Max. Red Indicators");
    bciPanel.add(bciLabel);

    finalAnalysisPanel.add(bciPanel);

    rowsPanel.add(finalAnalysisPanel);

    resultsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
    resultsPanel.setLayout(new java.awt.GridBagLayout());

    jLabel2.setFont(jLabel2.getFont().deriveFont(10.0f));
    jLabel2.setForeground(new java.awt.Color(0, 0, 255));
    jLabel2.setText("Info");
    jLabel2.setMaximumSize(new java.awt.Dimension(60, 14));
    jLabel2.setMinimumSize(new java.awt.Dimension(60, 14));
    jLabel2.setPreferredSize(new java.awt.Dimension(60, 14));
    resultsPanel.add(jLabel2, new java.awt.GridBagConstraints());

    bcsField.setColumns(64);
    bcsField.setEditable(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    resultsPanel.add(bcsField, gridBagConstraints);

    rowsPanel.add(resultsPanel);

    settingsPanel.setMinimumSize(new java.awt.Dimension(570, 28));
    settingsPanel.setPreferredSize(new java.awt.Dimension(570, 28));
    settingsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 2));

    abeCheckbox.setText("AutoBad Enable");
    settingsPanel.add(abeCheckbox);

    bcpPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    bcpPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 2, 0));

    bcpCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Just Display", "Switch to PseudoStereo" }));
    bcpPanel.add(bcpCombo);

    bcpLabel.setText("Behaviour");
    bcpPanel.add(bcpLabel);

    settingsPanel.add(bcpPanel);

    pssPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    pssPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 2, 0));

    // Transition speed is an integer from 0 to 128.
    pssSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 128, 1));
    pssPanel.add(pssSpinner);

    pssLabel.setText("Transition Speed");
    pssPanel.add(pssLabel);

    settingsPanel.add(pssPanel);

    fillLabel.setMinimumSize(new java.awt.Dimension(20, 0));
    fillLabel.setPreferredSize(new java.awt.Dimension(20, 0));
    settingsPanel.add(fillLabel);

    badToggle.setText("Force Bad");
    badToggle.setMargin(new java.awt.Insets(2, 2, 2, 2));
    settingsPanel.add(badToggle);

    rowsPanel.add(settingsPanel);

    add(rowsPanel, java.awt.BorderLayout.SOUTH);

  }
  //GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox abeCheckbox;
    private javax.swing.JToggleButton badToggle;
    private javax.swing.JLabel bchLabel;
    private javax.swing.JPanel bchPanel;
    private javax.swing.JSpinner bchSpinner;
    private javax.swing.JLabel bciLabel;
    private javax.swing.JPanel bciPanel;
    private javax.swing.JSpinner bciSpinner;
    private javax.swing.JComboBox bcpCombo;
    private javax.swing.JLabel bcpLabel;
    private javax.swing.JPanel bcpPanel;
    private javax.swing.JTextField bcsField;
    private javax.swing.JLabel bcsLabel;
    private zennotra.tb2gui.components.BarGraph bcwBargraph;
    private javax.swing.JLabel bcwLabel;
    private javax.swing.JPanel bcwPanel;
    private javax.swing.JSpinner bcwSpinner;
    private javax.swing.JSpinner bmiSpinner;
    private javax.swing.JSpinner bmwSpinner;
    private javax.swing.JLabel fillLabel;
    private javax.swing.JLabel fillName;
    private javax.swing.JPanel finalAnalysisPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel pssLabel;
    private javax.swing.JPanel pssPanel;
    private javax.swing.JSpinner pssSpinner;
    private javax.swing.JPanel resultsPanel;
    private javax.swing.JPanel rowsPanel;
    private javax.swing.JPanel settingsPanel;
    private javax.swing.JPanel thresholdBackPanel;
    private zennotra.tb2gui.panels.autobadeditor.ThresholdEditorTitle thresholdEditorTitle;
    private javax.swing.JPanel thresholdPanel;
    private javax.swing.JScrollPane thresholdScrollPane;
    // End of variables declaration//GEN-END:variables




    private class BarChartRefreshTask extends java.util.TimerTask
    {
        public void run()
        {
            // Each tick calls straight into updateAll at the rate set when the task was scheduled.
            updateAll();
        }
    }

    /**
     * Cancels only the task and keeps the Timer thread alive, so restartBarChartUpdateTimer can
     * reuse it.
     */
    public synchronized void suspendBarChartUpdateTimer()
    {
        if(this.refreshTimer != null)
        {
            if(this.up != null)
            {
                this.up.cancel();
                this.up = null;
            }
        }
    }
    public synchronized void restartBarChartUpdateTimer()
    {
        if(this.su == null) return;
        // With a live Timer, the restart goes through startBarChartUpdate, whose first tick comes
        // after 500 ms.
        if(this.refreshTimer != null) // a timer is available
        {
            this.startBarChartUpdate();
            return;
        }
        
        // no timer available or the timer has been terminated previously
        if(this.up == null)
        {   
            this.refreshTimer = new java.util.Timer("BarChartUpdateTimer");
            this.up = new BarChartRefreshTask();            
            this.refreshTimer.schedule(this.up, 100,this.barChartRefreshRate);
        }
    }

    /**
     * The new rate only takes effect through the fresh task scheduled by startBarChartUpdate;
     * nothing happens while no StateUpdate is set.
     */
    public synchronized void startBarChartUpdate(int refreshrate)
    {
        this.barChartRefreshRate = refreshrate;
        this.startBarChartUpdate();
    }
    /**
     * A task can be scheduled only once, so any previous task is cancelled and a fresh one is
     * scheduled. The first tick comes 500 ms after this call.
     */
    public synchronized void startBarChartUpdate()
    {
        // Without a StateUpdate no timer is created, so calls made before setStateUpdate are
        // silently ignored.
        if(this.su == null) return;
        if(this.refreshTimer == null)
        {
            this.refreshTimer = new java.util.Timer("BarChartUpdateTimer");
        }
        if(this.up != null)
            this.up.cancel();
        this.up = new BarChartRefreshTask();
        this.refreshTimer.schedule(this.up, 500,this.barChartRefreshRate);
    }
    
    /**
     * if true the application will auto scale the range axis of the barcharts
     * @param auto
     */
    public void setBarChartAutoScale(boolean auto)
    {
        // The flag is kept so the current setting can be read back through isBarChartAutoScale.
        this.barChartAutoScale = auto;
        for(ThresholdEditor edit : this.panels)
            edit.setBarChartAutoScale(auto);
        
    }
    
    public boolean isBarChartAutoScale()
    {
        return this.barChartAutoScale;
    }
    
    public void setShowChartRange(boolean show)
    
    {
        for(ThresholdEditor edit : this.panels)
            edit.showChartRange(show);
        
        this.barChartRangeVisible = show;
        
        // Same width rule as resizeDynamicScale, applied at once after every editor has switched
        // its range display.
        if(show)
            this.thresholdEditorTitle.setScaleWidth(panels.get(0).getBarChartSize().width - 41);
        else
            this.thresholdEditorTitle.setScaleWidth(panels.get(0).getBarChartSize().width);
        
        this.thresholdScrollPane.validate();
        
    }
    
    /**
     * stop the barchartupdate timer and unregister
     */
    public void quit()
    {
       // Stops observing global settings first, so no expert-mode update arrives during teardown.
       this.stopObservingGlobalSettings();
       this.suspendBarChartUpdateTimer();
        if(this.refreshTimer != null)
        {
            if(this.up != null)
                this.up.cancel();
            
            // purge drops cancelled tasks from the queue, and cancel ends the Timer thread; a
            // cancelled Timer cannot schedule again, so the field is cleared and a later restart
            // builds a new one.
            this.refreshTimer.purge();
            
            this.up = null;
            
            if(this.refreshTimer != null) 
                this.refreshTimer.cancel();
            
            this.refreshTimer = null;

        }
        
        
    }

    public void applyGlobalSettingsUpdate(String msg)
    {
         // Expert mode is re-applied only for messages ending in "global"; msg must not be null,
         // which update() checks before calling.
         if(msg.endsWith("global"))
            this.applyExpertMode();
        
    }

    /**
     * registers this editor as an observer of the global settings
     * @return true if the observer was registered, false if no global settings observable exists
     */
    public boolean observeGlobalSettings()
    {
        if(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null)
        {
            GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.addObserver(this);
            // Applied right away so the panels reflect the current expert setting without waiting
            // for the first notification.
            applyExpertMode();
            return true;
        }
        return false;
    }

    public void stopObservingGlobalSettings()
    {
        if(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null)
        {
            GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.deleteObserver(this);
        }
    }

    public void update(java.util.Observable o, Object arg)
    {
        // One update method serves two sources, the global settings observable and the
        // StateUpdate, and each is handled separately.
        if(o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE)){
            if(arg != null && arg instanceof String){
                this.applyGlobalSettingsUpdate((String) arg);
            }
            if(GlobalSettings.isDeveloperMode()){
                System.out.println("GLOBAL_SETTINGS_OBERVABLE -> AutoBadEditor received: "+arg+"\n");
            }
        }
        
        // equals is called on o, so a null su simply fails this test.
        if(o.equals(su))
        {
            if(this.panels.size() > 0)
            {
                this.startBarChartUpdate();
            }
            
            // Removes itself after the first StateUpdate notification, so later notifications do
            // not cancel and reschedule the timer again.
            su.deleteObserver(this);
        }
    }

    public java.util.Map<String,java.util.Map<String,String>> getIndicators()
    {
        // The outer key is the indicator's display name; each inner map holds the yellow, red, bad
        // and weight values keyed by their mnemonics, read as strings. A StateUpdate must be set.
        Map<String,Map<String,String>> indi = new HashMap<String,Map<String,String>>();
        for(ThresholdDefinition def : this.indicators)
        {
            if(def != null)
            {
                Map<String,String> threshold = new HashMap<String,String>();

                this.getAttribute(def.mnemo_yel, threshold);
                this.getAttribute(def.mnemo_red, threshold);
                this.getAttribute(def.mnemo_bad, threshold);
                this.getAttribute(def.mnemo_weight, threshold);

                indi.put(def.name, threshold);
            }
        }
        return indi;
    }

    public void setIndicators(java.util.Map<String,java.util.Map<String,String>> indi)
    {
        for(ThresholdDefinition def : this.indicators)
        {
            if(def != null)
            {
                // Indicators with no entry in the map are skipped, and inside an entry only the
                // keys that are present are written.
                Map<String,String> threshold = indi.get(def.name);
                if(threshold != null)
                {
                    this.setAttribute(def.mnemo_yel, threshold);
                    this.setAttribute(def.mnemo_red, threshold);
                    this.setAttribute(def.mnemo_bad, threshold);
                    this.setAttribute(def.mnemo_weight, threshold);
                }
            }
        }
        
    }
    
    /**
     * copy value from stateupdate into the threshold map
     */
    private void getAttribute(String name,Map<String,String> threshold)
    {
        // The StateUpdate must be set; the value is stored under its mnemonic as a string.
        threshold.put(name, su.getParam(name).toString());
    }

    /**
     * insert value to stateupdate
     */
    private void setAttribute(String name, Map<String,String> threshold)
    {
        // A missing key leaves the current parameter unchanged.
        String val = threshold.get(name);
        if(val != null)
            this.su.setParam(name, val);
    }

    public Map<String,String> getParameters()
    {
        Map<String,String> params = new HashMap<String,String>();
        
        // Reads the six mnemonics in the parameters array; a StateUpdate must be set.
        for(String mnemo : this.parameters)
            params.put(mnemo, su.getParam(mnemo).toString());
        
        
        return params;
    }

    public void setParameters(Map<String,String> parameters)
    {
        // Writes every entry as given, including keys outside the parameters array.
        for(java.util.Map.Entry<String,String> entry : parameters.entrySet())
            su.setParam(entry.getKey(),entry.getValue());
    }

    public void setBarChartRefreshRate(int refreshRate)
    {
        this.barChartRefreshRate = refreshRate;
        this.thresholdEditorTitle.setUpdateTime(refreshRate);
        // When no timer exists yet, the rate is only stored and is used on the next start; the
        // title's update time changes in either case.
        if(this.refreshTimer != null)
        {
            this.suspendBarChartUpdateTimer();
            this.restartBarChartUpdateTimer();
        }
    }
    
    public void resetBarChartRefreshrate()
    {
        // Unlike setBarChartRefreshRate, this restarts without checking for a timer, and
        // restartBarChartUpdateTimer itself does nothing while no StateUpdate is set.
        this.barChartRefreshRate = DEFAULT_REFRESHRATE;
        this.suspendBarChartUpdateTimer();
        this.restartBarChartUpdateTimer();
    }
    
    public int getBarChartRefreshrate()
    {
        return barChartRefreshRate;
    }
    
    /**
     * switches the local expert mode of the threshold editors
     * @param isExpert
     */
    public void switchExpertMode(boolean isExpert)
    {
        // Only writes the local "threshold" setting; the panels change when applyExpertMode reads
        // it back.
        GlobalSettings.setLocalExpertMode("threshold", isExpert);
    }

    public void applyExpertMode()
    {
        // In expert mode each editor shows its input panel and the title enables its label panel;
        // the scale is then resized because the chart width may have changed.
        boolean enable = GlobalSettings.isExpertMode("threshold");
        for(ThresholdEditor edit : this.panels)
            edit.showInputPanel(enable);
        
        this.thresholdEditorTitle.enableLabelPanel(enable);
        this.thresholdScrollPane.validate();
        
        resizeDynamicScale();
    }
    
}
