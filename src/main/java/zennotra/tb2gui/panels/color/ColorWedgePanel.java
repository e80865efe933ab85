/*
 * Shows and edits wedge corrections for twelve channels, which are red, green and blue in each of
 * four corners, and keeps them in step with the wcl, wcr, wco and cco parameters held by the
 * StateUpdate object. Incoming changes arrive through putChange and updateComponent. Those parse
 * the left and right wedge strings into two Wedge holders and copy the values into the sliders.
 * Slider edits flow back through setWedgeCorrection, which rewrites one number in the matching
 * holder and sends the whole string. The mode combo box and setMode decide whether the sliders can
 * be edited, and both need getRightIcon and getContentPane to have run first.
 */
package zennotra.tb2gui.panels.color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.lookandfeel.GuiDefaults;
import zennotra.tb2gui.panels.ScalarEditPanel;
import zennotra.tb2gui.panels.StatePanel;

/**
 * Panel to view/modify wedge corrections.
 */
public class ColorWedgePanel extends StatePanel {
    
    /**
     * Range and default shared by every wedge slider; the scale is handed to ScalarEditPanel
     * together with the range.
     */
    private static final double wedgeMin = -0.5;
    private static final double wedgeMax = 0.5;
    private static final double wedgeDefault = 0.0;
    private static final double wedgeSliderScale = 1000.0;

    /**
     * Constant names match the parameter mnemonics, so putChange can map an incoming name straight
     * to a group with valueOf.
     */
    private enum ChangeGroup { CONNECT_CHANGE("CONNECT_CHANGE"), wcl("wcl"), wcr("wcr"), wco("wco"), cco("cco"); 
        private String order;
        ChangeGroup (String o) { order = o; }
        String getOrder () { return order; }
    }
    
    // Wedge sources sorted along the wedge correction array order.
    private static final String[] sources = { "RED_TOP_L", "RED_TOP_R", "RED_BOTTOM_L", "RED_BOTTOM_R",
                                              "GREEN_TOP_L", "GREEN_TOP_R", "GREEN_BOTTOM_L", "GREEN_BOTTOM_R",
                                              "BLUE_TOP_L", "BLUE_TOP_R", "BLUE_BOTTOM_L", "BLUE_BOTTOM_R" };
                                              
    private static final String[] colours= { "Red", "Green", "Blue" };
    private static final String[] panels = { "RGB Top Left", "RGB Top Right", "RGB Bottom Left", "RGB Bottom Right" };
    /**
     * Six zeros in the comma format Wedge.fromString expects; used as the value registered for
     * both wedge parameters.
     */
    private static final String unityWedge = "0,0,0,0,0,0";

    // Modes
    public static final int MODE_DISABLED = 0;
    /**
     * Mode values double as indices into the headline combo box (Off, Auto, Manual), so their
     * order must match that list.
     */
    public static final int MODE_AUTO = 1;
    public static final int MODE_MANUAL = 2;

    private static final String name = "Color Wedge";

    // List of parameters to watch.
    private static final Vector<String> getMNEMOS() {
        Vector<String> v = new Vector<String>();
        v.add("wco"); 
        v.add("cco");
        v.add("wcl");
        v.add("wcr");
        return v;
    }
    /**
     * Mnemonics updateComponent reacts to; any other name is ignored there.
     */
    private static final Vector<String> updateStrings = getMNEMOS();
 
    // State of input parameters.
    private Map<ChangeGroup, Boolean> changes;

    private JPanel[] correctionPanels;
    /**
     * Twelve edit panels indexed colour*4 + corner, where corners are 0 top left, 1 top right, 2
     * bottom left and 3 bottom right; green bottom right is 1*4+3 = 7, matching the order of
     * sources.
     */
    private ScalarEditPanel[] scalarValues;
    
    private JComboBox headlineCombo;
    /**
     * Last known left and right wedges; a slider edit changes one value here and resends all six,
     * so the other five come from this state.
     */
    private Wedge wl = new Wedge();
    private Wedge wr = new Wedge();
    
    public ColorWedgePanel (StateUpdate su, boolean icon, boolean close) {

        // Icon and headline with combo boxes
        super (name, su, icon, close);
        addToSUParameterMap();
        
        // State of the input parameters.
        changes = new EnumMap<ChangeGroup, Boolean>(ChangeGroup.class);
        // Every group starts flagged, so the first updateComponent fills all sliders and the mode.
        for (ChangeGroup grp: ChangeGroup.values())
            changes.put(grp, true);
    }

    /**
     * Registers the four parameters, passing MODE_MANUAL for wco and the six-zero string for both
     * wedges.
     */
    @Override
    public void addToSUParameterMap() {
        su.addParameter("cco", 3);
        su.addParameter("wco", 0, MODE_MANUAL);
        su.addParameter("wcl", 2, unityWedge);
        su.addParameter("wcr", 2, unityWedge);
    }
    
    @Override
    public void addUpdateStrings() {
        su.addToUpdate ("[?wco]");
        su.addToUpdate ("[?cco]");
        su.addToUpdate ("[?wcl]");
        su.addToUpdate ("[?wcr]");
    }

    @Override
    public void removeUpdateStrings() {
        su.removeFromUpdate ("[?wco]");
        su.removeFromUpdate ("[?cco]");
        su.removeFromUpdate ("[?wcl]");
        su.removeFromUpdate ("[?wcr]");
    }

    @Override
    public JComponent getRightIcon() {
        // A new combo is built on each call and kept in headlineCombo, which setMode later drives
        // by index.
        headlineCombo = new JComboBox();
        String[] modes = {"Off", "Auto", "Manual"};
        headlineCombo.setModel(new DefaultComboBoxModel(modes));
        headlineCombo.setFont (new Font ("Arial", Font.PLAIN, 9));
        headlineCombo.setPreferredSize (new Dimension (80, 18));
        headlineCombo.setMaximumSize(new Dimension (80, 18));
        headlineCombo.setSelectedIndex (MODE_MANUAL);
        // User selections and programmatic ones from setMode both reach applyModeComboBox; its
        // comparison with the stored mode keeps a selection that already matches from writing
        // back.
        headlineCombo.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                applyModeComboBox (headlineCombo.getSelectedIndex());
            }
        });
        return headlineCombo;
    }

    @Override
    public JPanel getContentPane(){
 
        JPanel pane = new JPanel();
        pane.setLayout(new GridBagLayout());
        
        // Corrections Panels for L and R
        JPanel corrections = new JPanel();
        corrections.setLayout(new GridLayout(2,2));
      
        // Initialize correction area
        correctionPanels = new JPanel[panels.length];
        // Three colours per corner panel gives 12 slots, filled by initCorrectionPanel.
        scalarValues = new ScalarEditPanel[3*correctionPanels.length];
        for (int i = 0; i < 4; i++){
            initCorrectionPanel(i);
            corrections.add(correctionPanels[i]);
        }
    
        final GridBagConstraints correctionPanelConstraints = new GridBagConstraints();
        correctionPanelConstraints.fill=GridBagConstraints.HORIZONTAL;
        correctionPanelConstraints.anchor=GridBagConstraints.NORTH;
        correctionPanelConstraints.weightx = 1.0;
        int x, y;
        correctionPanelConstraints.gridx=x=0;
        correctionPanelConstraints.gridy=y=0;
        pane.add(corrections, correctionPanelConstraints);
        
        // Filler to the bottom of the panel.
        final GridBagConstraints fillYCons = new GridBagConstraints();
        fillYCons.weighty = 1.0;
        fillYCons.fill = GridBagConstraints.BOTH;
        fillYCons.gridx = x;
        fillYCons.gridy = y;
        pane.add (new JLabel(""), fillYCons);

        return pane;
    }
    
    @Override
    public void putChange(String type) {
        try { 
            // valueOf throws IllegalArgumentException for names that are not constants, and the
            // catch turns that into a no-op; a null type throws NullPointerException, which is not
            // caught.
            ChangeGroup grp = ChangeGroup.valueOf(type); 
            changes.put(grp, true);
            getSetChanged(false);
        }
        catch (IllegalArgumentException iae) {}
    }
    
    @Override
    public void updateComponent () { }
    
    @Override
    public void updateComponent (String mnemo) {
        // Any watched mnemonic refreshes every flagged group, not only the one named.
        if (quitPanel || ! updateStrings.contains(mnemo))
            return;
        
        try {
            if (changes.get(ChangeGroup.wcl)) 
                setWedgeCorrectionL (su.getStringParam("wcl"));
            if (changes.get (ChangeGroup.wcr))
                setWedgeCorrectionR(su.getStringParam("wcr"));
            // Colour correction off shows Off whatever wco holds; otherwise wco is the mode, so
            // cco true with wco 1 shows Auto with the sliders disabled.
            if (changes.get (ChangeGroup.wco) || changes.get (ChangeGroup.cco))
                setMode (su.getBoolParam("cco") ? su.getIntParam("wco") : MODE_DISABLED);
        }
        catch (Exception e) {
            // A wedge string without exactly six numbers throws in Wedge.fromString; the exception
            // is logged and the remaining steps of the block are skipped.
            Logger.getLogger("ColorWedgePanel").warning("Exception: " + e.getMessage());
        }
    }
    
    @Override
    public void quitPanel() {
        quitPanel = true;
        super.quit();
    }
    
    void initCorrectionPanel(int which) {
        correctionPanels[which] = new JPanel(); 
        correctionPanels[which].setLayout(new BoxLayout(correctionPanels[which],
            BoxLayout.Y_AXIS));
        
        // Set header text.
        JLabel title = new JLabel (panels[which]);
        title.setForeground(Color.white);
        JPanel titlep = new JPanel();
        titlep.setBackground(Color.lightGray);
        titlep.setBorder(GuiDefaults.bottom);
        titlep.add(title);
        correctionPanels[which].add(titlep);
        
        // Set row of edit panels for each color.
        
        for (int i = 0; i < 3; i++){
            // Slot index colour*4 + corner; blue (i=2) in bottom left (which=2) is 2 + 8 = 10. It
            // is final so the listener below can capture it.
            final int who = which + 4 * i;
            scalarValues[who] = new ScalarEditPanel();
            scalarValues[who].setVertical(false);
            scalarValues[who].setInfo(colours[i]);
            scalarValues[who].setRange(wedgeMin, wedgeMax);
            scalarValues[who].setDefault(wedgeDefault);
            scalarValues[who].setSliderScale(wedgeSliderScale);
            // Every slider value change is written straight to the matching wedge parameter.
            scalarValues[who].addPropertyChangeListener ("value", new PropertyChangeListener() {
                public void propertyChange (PropertyChangeEvent evt) {
                    setWedgeCorrection (who, ((Double) evt.getNewValue()).doubleValue());
                }
            });
            
            correctionPanels[which].add(scalarValues[who]);
        }
    }
    
    private void applyModeComboBox(int mode) {
        // Same derivation of the current mode as in updateComponent.
        int pmode = su.getBoolParam("cco") ? su.getIntParam("wco") : MODE_DISABLED;

        if (mode != pmode) {
            // Keep color correction on if it was already on.
            su.setParam("cco", mode > MODE_DISABLED || su.getBoolParam("cco"));
            su.setParam("wco", mode);
            setMode(mode);
        }
    }
    
    /**
     * Wedge strings interleave top and bottom per colour (top red, bottom red, top green, and so
     * on); left values go to corners 0 and 2 of each colour.
     */
    void setWedgeCorrectionL(String wedgeString) {
        wl.fromString(wedgeString);
        for ( int i = 0; i < 3; i++ ) {
            scalarValues[4*i+0].setValue(wl.top[i]);
            scalarValues[4*i+2].setValue(wl.btm[i]);
        }
    }
    
    /**
     * Mirrors the left version, writing corners 1 and 3.
     */
    void setWedgeCorrectionR(String wedgeString) {
        wr.fromString(wedgeString);
        for ( int i = 0; i < 3; i++ ) {
            scalarValues[4*i+1].setValue(wr.top[i]);
            scalarValues[4*i+3].setValue(wr.btm[i]);
        }
    }
    
    void setWedgeCorrection(int src, double value) {
        Wedge w;
        String cmd;
        // Even corners (0, 2) are left and odd ones right; corners 0 and 1 are top, and src/4 is
        // the colour. src 7 is odd with 7%4 = 3, so it sets wr.btm[1] and sends wcr.
        if (src%2 == 0) {
            w = wl;
            cmd = "wcl";
        }
        else {
            w = wr;
            cmd = "wcr";
        }
        if (src%4 < 2) {
            w.top[src / 4] = value;
        }
        else {
            w.btm[src / 4] = value;
        }
        su.setParam(cmd, w.toString());
    }
    
    public void setMode (int mode) {
        headlineCombo.setSelectedIndex(mode);
        // Only manual mode lets the user edit; mode is also the combo index, so a value outside
        // -1..2 makes setSelectedIndex throw.
        boolean enabled = mode==MODE_MANUAL;
        for (ScalarEditPanel s: scalarValues)
           s.setEnabled(enabled);
    }
    
    private class Wedge {
        public double[] top = new double[3];
        public double[] btm = new double[3];
        
        public Wedge(String s) {
            fromString(s);
        }
        public Wedge() {
            for (int i = 0; i < 3; ++i) {
                top[i] = 0;
                btm[i] = 0;
            }
        }
        /**
         * Throws IllegalArgumentException unless there are exactly six tokens; StringTokenizer
         * skips empty tokens, so "1,,2" counts as two. A non-numeric token throws
         * NumberFormatException after earlier entries have already been overwritten.
         */
        public Wedge fromString(String s) {
            StringTokenizer st = new StringTokenizer(s,",");
            if (st.countTokens() != 6){
                throw new IllegalArgumentException();
            }
            for (int i = 0; i < 3; ++i) {
                top[i] = Double.valueOf(st.nextToken());
                btm[i] = Double.valueOf(st.nextToken());
            }
            return this;
        }
        @Override
        public String toString() {
            String result = "";
            for (int i = 0; i < 3 ; ++i) {
                // Locale.US keeps a dot as decimal separator so fromString can parse the text
                // back; three decimals round 0.12345 to "0.123".
                result += String.format(Locale.US, "%.3f,", top[i]);
                result += String.format(Locale.US, "%.3f,", btm[i]);
            }
            // Drops the trailing comma, giving for example "0.123,0.000,0.000,0.000,0.000,0.000".
            return result.substring(0,result.length()-1);
        }        
    }
}
