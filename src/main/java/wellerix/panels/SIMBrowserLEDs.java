/*
 * A Swing panel shows a row of eight small labelled LED icons. Six of them mirror a list of six
 * state codes passed to setLedStates. Each code is turned into a black or blue icon through
 * getLEDState, and into a tooltip through the map at the same position in getTooltip. The
 * constructor must wire the leds array after initComponents has created the labels. It then seeds
 * ledstates with six black entries, which setLedStates compares against so that it repaints only
 * icons whose colour changes. The load and store LEDs get fixed tooltips and are outside the leds
 * array.
 */
package wellerix.panels;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class SIMBrowserLEDs extends javax.swing.JPanel {

    
    /**
     * Maps positions 0 to 3 onto the flip codes that key getLEDState and the first two tooltip
     * maps; any other index falls through to the empty-string return, which neither map has as a
     * key.
     */
    private String indexToParamFlip(int index){
        switch(index){
            case 0:
                return "N";
            case 1:
                return "H";
            case 2:
                return "V";
            case 3:
                return "B";
        }
        return "";
    }
    
    /**
     * Maps positions 0 to 3 onto the DVI codes used as keys by getLEDState and by the tooltip map
     * at position 4; other indexes fall through to the empty-string return.
     */
    private String indexToParamDVI(int index){
        switch(index){
            case 0:
                return "D";
            case 1:
                return "S";
            case 2:
                return "L";
            case 3:
                return "R";                
        }
        return "";
    }
    
    
    /**
     * The only two colour values; ledstates stores them and setColor switches on them, so a new
     * colour needs a constant, an icon and a case.
     */
    public final static int black = 0;
    public final static int blue = 1;

    private final ImageIcon iblack = new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/black_led.png"));
    private final ImageIcon iblue = new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/blue_led.png"));
    
    /**
     * Any value other than blue, including one outside both constants, falls to the default branch
     * and shows the black icon.
     */
    private void setColor(JLabel led, int color){
        switch(color){
            case black:
                led.setIcon(iblack);
                break;
            case blue:
                led.setIcon(iblue);
                break;
            default:
                led.setIcon(iblack);
                break;
        }
    }

    /**
     * Builds a fresh map on every call, and all six LEDs share its keys: flip codes N/H/V/B, DVI
     * codes D/S/L/R and the binary 0/1. For example "H" gives blue and "D" gives black. A code
     * missing here makes get return null, and unboxing that into the int in setLedStates throws a
     * NullPointerException.
     */
    public final static HashMap<String, Integer> getLEDState() {
        HashMap<String, Integer> h = new HashMap<>();
        h.put("N", black);
        h.put("H", blue);
        h.put("V", blue);
        h.put("B", blue);
        h.put("D", black);
        h.put("S", black);
        h.put("L", blue);
        h.put("R", blue);
        h.put("0", black);
        h.put("1", blue);
        return h;
    }
    
    /**
     * Returns a new list of six maps on each call, where list position i holds the tooltips for
     * leds[i] keyed by the same codes as getLEDState. Each value is a pair of table-cell fragments
     * naming the LED and its mode.
     */
    public final static LinkedList<HashMap<String, String>> getTooltip() {
        //left flip
        
        LinkedList<HashMap<String, String>> l = new LinkedList<>();
        HashMap<String, String> lf = new HashMap<>();
        lf.put("N","<TD>Left Flip(LF): </TD><TD>Keep </TD>");
        lf.put("H","<TD>Left Flip(LF): </TD><TD>FlipX </TD>");
        lf.put("V","<TD>Left Flip(LF): </TD><TD>FlipY</TD>");
        lf.put("B","<TD>Left Flip(LF): </TD><TD>Rotate</TD>");
        l.add(0, lf);
        
        HashMap<String, String> rf = new HashMap<>();
        rf.put("N","<TD>Right Flip(RF): </TD><TD>Keep </TD>");
        rf.put("H","<TD>Right Flip(RF): </TD><TD>FlipX </TD>");
        rf.put("V","<TD>Right Flip(RF): </TD><TD>FlipY</TD>");
        rf.put("B","<TD>Right Flip(RF): </TD><TD>Rotate</TD>");
        l.add(1, rf);
        
        // Input mode, HD-SDI mode and output select take only the binary codes, so a flip or DVI
        // letter sent for positions 2, 3 or 5 finds no tooltip.
        HashMap<String, String> im = new HashMap<>();
        im.put("0","<TD>Input Mode(IM): </TD><TD>Stereo</TD>");
        im.put("1","<TD>Input Mode(IM): </TD><TD>SideBySide</TD>");
        l.add(2, im);
 
        HashMap<String, String> hm = new HashMap<>();
        hm.put("0","<TD>HDSDI Mode(HM): </TD><TD>Stereo</TD>");
        hm.put("1","<TD>HDSDI Mode(HM): </TD><TD>SideBySide</TD>");
        l.add(3, hm);
        
        HashMap<String, String> dm = new HashMap<>();
        dm.put("D","<TD>DVI Mode(DM): </TD><TD>DLP Mesh</TD>");
        dm.put("S","<TD>DVI Mode(DM): </TD><TD>SideBySide</TD>");
        dm.put("L","<TD>DVI Mode(DM): </TD><TD>Left    </TD>");
        dm.put("R","<TD>DVI Mode(DM): </TD><TD>Right     </TD>");
        l.add(4, dm);

        HashMap<String, String> os = new HashMap<>();
        os.put("0","<TD>Output Select(OS): </TD><TD>HD-SDI</TD>");
        os.put("1","<TD>Output Select(OS): </TD><TD>DVI</TD>");
        l.add(5, os);
        
        return l;
    }
    
    /**
     * Rebuilds the whole tooltip list for a single lookup. An index outside 0 to 5 throws from the
     * list or array access, and a key absent from that position's map yields null, which
     * setToolTipText takes as turning the tooltip off.
     */
    private void setTooltip(int index, String tipKey){
        leds[index].setToolTipText(getTooltip().get(index).get(tipKey));
    }
    
    /**
     * Colour last applied to each of the six LEDs, in leds order; the constructor fills it with
     * six black entries so that get(i) in setLedStates always finds a value.
     */
    private LinkedList<Integer> ledstates = new LinkedList<>();
    
    /**
     * Hands out the panel's own list, so a caller that changes it alters the old state that
     * setLedStates compares against.
     */
    public LinkedList<Integer> getLedStates(){
        return ledstates;
    }
    
    /**
     * Locks on the panel itself. A list shorter than six is ignored as a whole, and entries after
     * the sixth are never read. Example from all black with codes H, N, 1, 0, S, 0: LF and IM turn
     * blue, while the other four only get their tooltips refreshed.
     */
    public synchronized void setLedStates(LinkedList<String> newStates){
        if(newStates.size()<6){
            return;
        }
        for(int i=0; i<6; i++){
            int oldstate = ledstates.get(i);
            int newstate = getLEDState().get(newStates.get(i));
            // The tooltip follows every code, so a move between two codes of the same colour, such
            // as "H" to "V", shows the new mode; the icon is set only on a colour change.
            setTooltip(i, newStates.get(i));
            // Skipping unchanged colours avoids resetting an icon that already shows, and keeps
            // ledstates in step with what is drawn.
            if(oldstate != newstate){
                setColor(leds[i], newstate);
                ledstates.set(i,newstate);
            }
        }                
    }
    
    /**
     * The six state LEDs, in the order setLedStates and getTooltip index them.
     */
    private JLabel[] leds;
    
    /**
     * Creates new form SIMBrowserLEDs
     */
    public SIMBrowserLEDs() {
        // Must run first, because the wiring below reads the label fields it creates.
        initComponents();
        // An alpha of zero makes the panel background fully transparent.
        this.setBackground(new Color(0,0,0,0));
        
        // The slot order here must match the tooltip list positions, or each LED would show
        // another LED's tooltip.
        leds = new JLabel[6];
        
        leds[0] = leftFlipLed;
        leds[1] = rightFlipLed;
        leds[2] = inModeLed;
        leds[3] = hdsdiModeLed;
        leds[4] = dviModeLed;
        leds[5] = outSelectLed;
        
        //set default values and tooltip text
        leftFlipLed.setIcon(iblack);
        // Every default code maps to black in getLEDState, so the black icons set here agree with
        // the black entries seeded into ledstates below.
        setTooltip(0, "N");
        rightFlipLed.setIcon(iblack);
        setTooltip(1, "N");
        inModeLed.setIcon(iblack);
        setTooltip(2, "0");
        hdsdiModeLed.setIcon(iblack);
        setTooltip(3, "0");
        dviModeLed.setIcon(iblack);
        setTooltip(4, "S");
        outSelectLed.setIcon(iblack);
        setTooltip(5, "0");
        
        // Load and store are styled like the others but kept out of leds, so setLedStates never
        // changes them.
        loadLed.setIcon(iblack);
        loadLed.setToolTipText("Load");
        storeLed.setIcon(iblack);
        storeLed.setToolTipText("Store");
        
        // Seeds one black entry per state LED; without it ledstates.get(i) in setLedStates would
        // throw on the first update.
        for(int i=0; i<6; i++){
            ledstates.add(i,0);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates the eight labels that the constructor later wires into leds and gives icons and
        // tooltips.
        leftFlipLed = new javax.swing.JLabel();
        rightFlipLed = new javax.swing.JLabel();
        inModeLed = new javax.swing.JLabel();
        hdsdiModeLed = new javax.swing.JLabel();
        dviModeLed = new javax.swing.JLabel();
        outSelectLed = new javax.swing.JLabel();
        loadLed = new javax.swing.JLabel();
        storeLed = new javax.swing.JLabel();

        // Pins the panel to 155 by 24 pixels. GridLayout(1, 0) lays the children out in one row
        // with one column per child, so eight labels get cells of roughly 19 pixels each.
        setMaximumSize(new java.awt.Dimension(155, 24));
        setMinimumSize(new java.awt.Dimension(155, 24));
        setPreferredSize(new java.awt.Dimension(155, 24));
        setLayout(new java.awt.GridLayout(1, 0));

        // Each label puts its short text centred below the icon with a one-pixel gap. GridLayout
        // stretches every child to its cell, so the 11 by 23 sizes set below do not decide the
        // final size.
        leftFlipLed.setFont(new java.awt.Font("Tahoma", 0, 9));
        leftFlipLed.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        leftFlipLed.setText("LF");
        leftFlipLed.setAlignmentY(0.0F);
        leftFlipLed.setDoubleBuffered(true);
        leftFlipLed.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        leftFlipLed.setIconTextGap(1);
        leftFlipLed.setMaximumSize(new java.awt.Dimension(11, 23));
        leftFlipLed.setMinimumSize(new java.awt.Dimension(11, 23));
        leftFlipLed.setPreferredSize(new java.awt.Dimension(11, 23));
        leftFlipLed.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // The order of the add calls fixes the left-to-right order of the LEDs in the row.
        add(leftFlipLed);

        rightFlipLed.setFont(new java.awt.Font("Tahoma", 0, 9));
        rightFlipLed.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        rightFlipLed.setText("RF");
        rightFlipLed.setAlignmentY(0.0F);
        rightFlipLed.setDoubleBuffered(true);
        rightFlipLed.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        rightFlipLed.setIconTextGap(1);
        rightFlipLed.setMaximumSize(new java.awt.Dimension(11, 23));
        rightFlipLed.setMinimumSize(new java.awt.Dimension(11, 23));
        rightFlipLed.setPreferredSize(new java.awt.Dimension(11, 23));
        rightFlipLed.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        add(rightFlipLed);

        inModeLed.setFont(new java.awt.Font("Tahoma", 0, 9));
        inModeLed.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        inModeLed.setText("IM");
        inModeLed.setAlignmentY(0.0F);
        inModeLed.setDoubleBuffered(true);
        inModeLed.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        inModeLed.setIconTextGap(1);
        inModeLed.setMaximumSize(new java.awt.Dimension(11, 23));
        inModeLed.setMinimumSize(new java.awt.Dimension(11, 23));
        inModeLed.setPreferredSize(new java.awt.Dimension(11, 23));
        inModeLed.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        add(inModeLed);

        hdsdiModeLed.setFont(new java.awt.Font("Tahoma", 0, 9));
        hdsdiModeLed.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        hdsdiModeLed.setText("HM");
        hdsdiModeLed.setAlignmentY(0.0F);
        hdsdiModeLed.setDoubleBuffered(true);
        hdsdiModeLed.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        hdsdiModeLed.setIconTextGap(1);
        hdsdiModeLed.setMaximumSize(new java.awt.Dimension(11, 23));
        hdsdiModeLed.setMinimumSize(new java.awt.Dimension(11, 23));
        hdsdiModeLed.setPreferredSize(new java.awt.Dimension(11, 23));
        hdsdiModeLed.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        add(hdsdiModeLed);

        dviModeLed.setFont(new java.awt.Font("Tahoma", 0, 9));
        dviModeLed.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dviModeLed.setText("DM");
        dviModeLed.setAlignmentY(0.0F);
        dviModeLed.setDoubleBuffered(true);
        dviModeLed.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        dviModeLed.setIconTextGap(1);
        dviModeLed.setMaximumSize(new java.awt.Dimension(11, 23));
        dviModeLed.setMinimumSize(new java.awt.Dimension(11, 23));
        dviModeLed.setPreferredSize(new java.awt.Dimension(11, 23));
        dviModeLed.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        add(dviModeLed);

        outSelectLed.setFont(new java.awt.Font("Tahoma", 0, 9));
        outSelectLed.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        outSelectLed.setText("OS");
        outSelectLed.setAlignmentY(0.0F);
        outSelectLed.setDoubleBuffered(true);
        outSelectLed.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        outSelectLed.setIconTextGap(1);
        outSelectLed.setMaximumSize(new java.awt.Dimension(11, 23));
        outSelectLed.setMinimumSize(new java.awt.Dimension(11, 23));
        outSelectLed.setPreferredSize(new java.awt.Dimension(11, 23));
        outSelectLed.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        add(outSelectLed);

        // Built the same way as the six state LEDs, and placed last in the row.
        loadLed.setFont(new java.awt.Font("Tahoma", 0, 9));
        loadLed.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        loadLed.setText("L");
        loadLed.setAlignmentY(0.0F);
        loadLed.setDoubleBuffered(true);
        loadLed.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        loadLed.setIconTextGap(1);
        loadLed.setMaximumSize(new java.awt.Dimension(11, 23));
        loadLed.setMinimumSize(new java.awt.Dimension(11, 23));
        loadLed.setPreferredSize(new java.awt.Dimension(11, 23));
        loadLed.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        add(loadLed);

        storeLed.setFont(new java.awt.Font("Tahoma", 0, 9));
        storeLed.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        storeLed.setText("S");
        storeLed.setAlignmentY(0.0F);
        storeLed.setDoubleBuffered(true);
        storeLed.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        storeLed.setIconTextGap(1);
        storeLed.setMaximumSize(new java.awt.Dimension(11, 23));
        storeLed.setMinimumSize(new java.awt.Dimension(11, 23));
        storeLed.setPreferredSize(new java.awt.Dimension(11, 23));
        storeLed.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        add(storeLed);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel dviModeLed;
    private javax.swing.JLabel hdsdiModeLed;
    private javax.swing.JLabel inModeLed;
    private javax.swing.JLabel leftFlipLed;
    private javax.swing.JLabel loadLed;
    private javax.swing.JLabel outSelectLed;
    private javax.swing.JLabel rightFlipLed;
    private javax.swing.JLabel storeLed;
    // End of variables declaration//GEN-END:variables
}
