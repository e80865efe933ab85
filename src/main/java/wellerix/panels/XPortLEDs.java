/*
 * Shows a row of eight numbered LED icons next to a two-line "Rebooting Device" caption and an
 * assignment text line, all placed with a GridBagLayout. The constructor builds the widgets,
 * paints every LED black, then fills two parallel 1-based structures: leds holds the labels and
 * ledstates holds the color code each label is currently showing. setLedStates compares a caller's
 * list of at least nine entries against ledstates and swaps icons only where a code changed, so
 * repeating the same states repaints nothing. setAssignedToText replaces the assignment text and
 * then pins the panel to its new preferred size.
 */
package wellerix.panels;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class XPortLEDs extends JPanel {
	
    /**
     * Color codes understood by setColor and stored in ledstates; setColor draws any other value
     * as black.
     */
    public static final int black = 0;
    public static final int green = 1;
    public static final int red = 2;
    public static final int yellow = 3;

    /**
     * Each panel loads its own four icons from the classpath; the leading slash makes getResource
     * resolve from the classpath root rather than from this class's package.
     */
    private final ImageIcon blacki = new ImageIcon(getClass().getResource("/wellerix/icons/black_led_small.png"));
    private final ImageIcon greeni = new ImageIcon(getClass().getResource("/wellerix/icons/green_led_small.png"));
    private final ImageIcon redi = new ImageIcon(getClass().getResource("/wellerix/icons/red_led_small.png"));
    private final ImageIcon yelli = new ImageIcon(getClass().getResource("/wellerix/icons/yellow_led_small.png"));

    /**
     * Records the code last applied to each LED so setLedStates can skip unchanged ones; it must
     * keep exactly nine entries to line up with leds.
     */
    private LinkedList<Integer> ledstates = new LinkedList<>(); // [0] is unused, [1-8] are for the 8 LEDs
    
    /**
     * Indexed by LED number, so leds[i] and ledstates.get(i) always describe the same LED.
     */
    private JLabel[] leds;
    
    public XPortLEDs() {
        // Must run first, because it creates the dev labels used below; until then they are null.
        initComponents();

        // Starting every LED black matches the 0 (black) codes stored in ledstates below.
        dev1Label.setIcon(blacki);
        dev2Label.setIcon(blacki);
        dev3Label.setIcon(blacki);
        dev4Label.setIcon(blacki);
        dev5Label.setIcon(blacki);
        dev6Label.setIcon(blacki);
        dev7Label.setIcon(blacki);
        dev8Label.setIcon(blacki);
        
        leds = new JLabel[9];
        leds[0] = null;
        leds[1] = dev1Label;
        leds[2] = dev2Label;
        leds[3] = dev3Label;
        leds[4] = dev4Label;
        leds[5] = dev5Label;
        leds[6] = dev6Label;
        leds[7] = dev7Label;
        leds[8] = dev8Label;
        
        // Slot 0 only keeps indices aligned, and nothing reads it. Each add(i, 0) runs on a list
        // of size i, so it appends.
        ledstates.add(0, null);
        for (int i=1; i<9; i++) {
        	ledstates.add(i, 0);
        }
    }

    /**
     * Sets the correct color image into the JLabel
     */
    private void setColor(JLabel led, int color) {
        // Example: color 2 selects redi, while 7 falls through to default and shows blacki, the
        // same as 0.
        switch (color) {
            case black: led.setIcon(blacki); break;
            case green: led.setIcon(greeni); break;
            case red: led.setIcon(redi); break;
            case yellow: led.setIcon(yelli); break;
            default: led.setIcon(blacki);
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Every add below gets a fresh GridBagConstraints so that settings such as insets or fill
        // do not carry over to the next component.
        java.awt.GridBagConstraints gridBagConstraints;

        jSeparator3 = new JSeparator();
        assignedToLabel = new JLabel();
        jSeparator1 = new JSeparator();
        rebootingLabel = new JLabel();
        jSeparator2 = new JSeparator();
        rebootStatePanel = new JPanel();
        dev1Label = new JLabel();
        dev2Label = new JLabel();
        dev3Label = new JLabel();
        dev4Label = new JLabel();
        dev5Label = new JLabel();
        dev6Label = new JLabel();
        dev7Label = new JLabel();
        dev8Label = new JLabel();

        setOpaque(false);
        setLayout(new GridBagLayout());

        // Row 0: a separator spanning all three columns; gridx and gridy keep their RELATIVE
        // defaults, so it goes in the first cell.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(jSeparator3, gridBagConstraints);

        // Style 1 is Font.BOLD. The text is a placeholder until setAssignedToText replaces it.
        assignedToLabel.setFont(new Font("Dialog", 1, 10));
        assignedToLabel.setHorizontalAlignment(SwingConstants.LEFT);
        assignedToLabel.setText("Assigned to: Chassis #20 Devices #7");
        assignedToLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(assignedToLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // A 2-pixel top inset separates this rule from the text above.
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(jSeparator1, gridBagConstraints);

        // The HTML body splits the caption over two lines in column 0 of row 3.
        rebootingLabel.setFont(new Font("Dialog", 1, 10));
        rebootingLabel.setText("<html><body>Rebooting<br>Device</body></html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(rebootingLabel, gridBagConstraints);

        // A vertical rule in column 1 divides the caption from the LEDs, with 2 px of space on the
        // left and 3 px on the right.
        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(0, 2, 0, 3);
        add(jSeparator2, gridBagConstraints);

        // GridLayout(1, 8, 6, 0) gives the eight LEDs equal-width cells in one row, 6 px apart,
        // inside a fixed 98x25 panel.
        rebootStatePanel.setMinimumSize(new Dimension(98, 25));
        rebootStatePanel.setOpaque(false);
        rebootStatePanel.setPreferredSize(new Dimension(98, 25));
        rebootStatePanel.setLayout(new GridLayout(1, 8, 6, 0));

        // The number is centered under the icon because the vertical text position is BOTTOM and
        // the horizontal text position is CENTER.
        dev1Label.setFont(new Font("Dialog", 1, 10));
        dev1Label.setHorizontalAlignment(SwingConstants.CENTER);
        dev1Label.setText("1");
        dev1Label.setAlignmentY(0.0F);
        dev1Label.setDoubleBuffered(true);
        dev1Label.setHorizontalTextPosition(SwingConstants.CENTER);
        dev1Label.setIconTextGap(3);
        dev1Label.setMaximumSize(new Dimension(7, 25));
        dev1Label.setMinimumSize(new Dimension(7, 25));
        dev1Label.setPreferredSize(new Dimension(7, 25));
        dev1Label.setVerticalTextPosition(SwingConstants.BOTTOM);
        rebootStatePanel.add(dev1Label);

        dev2Label.setFont(new Font("Dialog", 1, 10));
        dev2Label.setHorizontalAlignment(SwingConstants.CENTER);
        dev2Label.setText("2");
        dev2Label.setAlignmentY(0.0F);
        dev2Label.setDoubleBuffered(true);
        dev2Label.setHorizontalTextPosition(SwingConstants.CENTER);
        dev2Label.setIconTextGap(3);
        dev2Label.setVerticalTextPosition(SwingConstants.BOTTOM);
        rebootStatePanel.add(dev2Label);

        dev3Label.setFont(new Font("Dialog", 1, 10));
        dev3Label.setHorizontalAlignment(SwingConstants.CENTER);
        dev3Label.setText("3");
        dev3Label.setAlignmentY(0.0F);
        dev3Label.setDoubleBuffered(true);
        dev3Label.setHorizontalTextPosition(SwingConstants.CENTER);
        dev3Label.setIconTextGap(3);
        dev3Label.setVerticalTextPosition(SwingConstants.BOTTOM);
        rebootStatePanel.add(dev3Label);

        dev4Label.setFont(new Font("Dialog", 1, 10));
        dev4Label.setHorizontalAlignment(SwingConstants.CENTER);
        dev4Label.setText("4");
        dev4Label.setAlignmentY(0.0F);
        dev4Label.setDoubleBuffered(true);
        dev4Label.setHorizontalTextPosition(SwingConstants.CENTER);
        dev4Label.setIconTextGap(3);
        dev4Label.setVerticalTextPosition(SwingConstants.BOTTOM);
        rebootStatePanel.add(dev4Label);

        dev5Label.setFont(new Font("Dialog", 1, 10));
        dev5Label.setHorizontalAlignment(SwingConstants.CENTER);
        dev5Label.setText("5");
        dev5Label.setAlignmentY(0.0F);
        dev5Label.setDoubleBuffered(true);
        dev5Label.setHorizontalTextPosition(SwingConstants.CENTER);
        dev5Label.setIconTextGap(3);
        dev5Label.setVerticalTextPosition(SwingConstants.BOTTOM);
        rebootStatePanel.add(dev5Label);

        dev6Label.setFont(new Font("Dialog", 1, 10));
        dev6Label.setHorizontalAlignment(SwingConstants.CENTER);
        dev6Label.setText("6");
        dev6Label.setAlignmentY(0.0F);
        dev6Label.setDoubleBuffered(true);
        dev6Label.setHorizontalTextPosition(SwingConstants.CENTER);
        dev6Label.setIconTextGap(3);
        dev6Label.setVerticalTextPosition(SwingConstants.BOTTOM);
        rebootStatePanel.add(dev6Label);

        dev7Label.setFont(new Font("Dialog", 1, 10));
        dev7Label.setHorizontalAlignment(SwingConstants.CENTER);
        dev7Label.setText("7");
        dev7Label.setAlignmentY(0.0F);
        dev7Label.setDoubleBuffered(true);
        dev7Label.setHorizontalTextPosition(SwingConstants.CENTER);
        dev7Label.setIconTextGap(3);
        dev7Label.setVerticalTextPosition(SwingConstants.BOTTOM);
        rebootStatePanel.add(dev7Label);

        dev8Label.setFont(new Font("Dialog", 1, 10));
        dev8Label.setHorizontalAlignment(SwingConstants.CENTER);
        dev8Label.setText("8");
        dev8Label.setAlignmentY(0.0F);
        dev8Label.setDoubleBuffered(true);
        dev8Label.setHorizontalTextPosition(SwingConstants.CENTER);
        dev8Label.setIconTextGap(3);
        dev8Label.setVerticalTextPosition(SwingConstants.BOTTOM);
        rebootStatePanel.add(dev8Label);

        // Only this cell has nonzero weights, so any extra width or height given to the outer
        // panel goes to the LED row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(rebootStatePanel, gridBagConstraints);
    }

    /**
     * @return the states
     */
    public LinkedList<Integer> getLedStates() {
        // Returns the live list, not a copy. Entries 1-8 hold color codes and entry 0 holds null.
        // Changing it alters what setLedStates compares against.
        return ledstates;
    }
    
    /**
     * Lists shorter than nine entries are ignored entirely, and entries past index 8 are never
     * read. Example: if every stored code is 0 and newStates.get(3) is 2, only leds[3] switches to
     * redi and ledstates.get(3) becomes 2.
     */
    public synchronized void setLedStates(LinkedList<Integer> newStates) {
        if (newStates.size() < 9) {
            return;
        }
        
        // Assigning from get(i) unboxes, so a null in slots 1-8 of newStates throws
        // NullPointerException.
        int oldstate, newstate;
        
        for (int i=1; i<9; i++) {
        	oldstate = ledstates.get(i);
        	newstate = newStates.get(i);
        	// Both sides are already unboxed ints, so this compares values, not Integer identity.
        	if (oldstate != newstate) {
        	    setColor(leds[i], newstate);
        	    ledstates.set(i, newstate);
        	}
        }
    	
    }
    
    public void setAssignedToText(String text) {
        assignedToLabel.setText(text);
        // Clearing the preferred size makes getPreferredSize recompute it from the layout with the
        // new text. That result is then fixed as the preferred, minimum and maximum size, so
        // parent layouts cannot stretch or shrink the panel.
        setPreferredSize(null);
        setSize(getPreferredSize());
        setPreferredSize(getSize());
        setMinimumSize(getSize());
        setMaximumSize(getSize());
    }

    // Variables declaration - do not modify
    private JLabel dev1Label;
    private JLabel dev2Label;
    private JLabel dev3Label;
    private JLabel dev4Label;
    private JLabel dev5Label;
    private JLabel dev6Label;
    private JLabel dev7Label;
    private JLabel dev8Label;
    /**
     * Its text changes only through setAssignedToText; the other widgets are configured only in
     * initComponents and the constructor.
     */
    private JLabel assignedToLabel;
    private JLabel rebootingLabel;
    private JPanel rebootStatePanel;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    // End of variables declaration
}
