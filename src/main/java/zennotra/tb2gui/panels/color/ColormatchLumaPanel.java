/*
 * A luma sub-panel with a headline and two horizontal sliders, Contrast and Brightness. Each
 * slider change is re-fired as a property change on this panel under its own name, "sym" for
 * contrast and "oym" for brightness, so listeners on the panel see the edits. The setters push
 * values in from outside, and setMode enables the sliders only in manual mode.
 */
package zennotra.tb2gui.panels.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import zennotra.tb2gui.lookandfeel.GuiDefaults;
import zennotra.tb2gui.panels.ScalarEditPanel;

public class ColormatchLumaPanel extends JPanel {
    private static final long serialVersionUID = -7440585104006246140L;

    /**
     * Contrast gain spans -1..1 with default 0, while brightness offset below spans -512..512 with
     * a slider scale of 1.
     */
    private static final double gainMin = -1.0;
    private static final double gainDefault = 0.0;
    private static final double gainMax = 1.0;
    private static final double gainSliderScale = 1000.0;

    private static final double offsetMin = -512.0;
    private static final double offsetDefault = 0.0;
    private static final double offsetMax = 512.0;
    private static final double offsetSliderScale = 1.0;

    /**
     * Property names fired by this panel; listeners register for these rather than for the
     * sliders' own "value" property.
     */
    public static final String propertyGainY   = "sym";
    public static final String propertyOffsetY = "oym";

    private ColormatchPanel parent_gui;

    private JLabel headlineLabel;
    
    private ScalarEditPanel contrastEdit;
    private ScalarEditPanel brightnessEdit;

    public ColormatchLumaPanel (ColormatchPanel parent) {
        
        parent_gui = parent;
        
        setOpaque(true);
        getSliderPanel();
    }
    
    private void getSliderPanel() {

        int y;
        setLayout (new GridBagLayout());
        
        final GridBagConstraints headlineLabelCons = new GridBagConstraints();
        headlineLabelCons.gridx = 0;
        headlineLabelCons.fill = GridBagConstraints.HORIZONTAL;
        headlineLabelCons.gridwidth = 2;
        headlineLabelCons.weightx = 1.0;
        headlineLabelCons.anchor = GridBagConstraints.NORTH;

        // weighty 1 on both slider rows splits any extra height between them, while the headline
        // row gets none.
        final GridBagConstraints scalarEditCons = new GridBagConstraints();
        scalarEditCons.gridx = 0;
        scalarEditCons.fill = GridBagConstraints.HORIZONTAL;
        scalarEditCons.gridwidth = 2;
        scalarEditCons.weightx = 1.0;
        scalarEditCons.weighty = 1.0;
        scalarEditCons.anchor = GridBagConstraints.NORTH;
        
        // Headline
        headlineLabel = new JLabel ("Luma");
        headlineLabel.setHorizontalAlignment (JLabel.CENTER);
        headlineLabel.setOpaque (true);
        headlineLabel.setForeground (Color.white);
        headlineLabel.setBackground (Color.lightGray);
        headlineLabel.setBorder (GuiDefaults.bottom);

        // Init contrastEdit
        contrastEdit = new ScalarEditPanel();
        contrastEdit.setVertical(false);
        contrastEdit.setInfo ("Contrast");
        contrastEdit.setRange(gainMin, gainMax);
        contrastEdit.setDefault(gainDefault);
        contrastEdit.setSliderScale(gainSliderScale);
        contrastEdit.addPropertyChangeListener("value",
            new PropertyChangeListener() {
                public void propertyChange (PropertyChangeEvent evt) {
                    // Old and new values pass through unchanged; no event is fired when both are
                    // non-null and equal.
                    firePropertyChange (propertyGainY, evt.getOldValue(), evt.getNewValue());
                }
            });

        // Init brightnessEdit
        brightnessEdit = new ScalarEditPanel();
        brightnessEdit.setVertical(false);
        brightnessEdit.setInfo ("Brightness");
        brightnessEdit.setRange(offsetMin, offsetMax);
        brightnessEdit.setDefault(offsetDefault);
        brightnessEdit.setSliderScale(offsetSliderScale);
        brightnessEdit.addPropertyChangeListener("value", new PropertyChangeListener() {
            public void propertyChange (PropertyChangeEvent evt) {
                firePropertyChange (propertyOffsetY, evt.getOldValue(), evt.getNewValue());
            }
        });

        // Rows 0, 1 and 2 hold the headline, contrast and brightness in that order.
        y = 0;
        headlineLabelCons.gridy = y;
        add (headlineLabel, headlineLabelCons);

        y++;
        scalarEditCons.gridy = y;
        add (contrastEdit, scalarEditCons);

        y++;

        scalarEditCons.gridy = y;
        add (brightnessEdit, scalarEditCons);
        y++;
    }

    /**
     * Labels are skipped, so the headline keeps its look when the panel is disabled; every other
     * child follows the panel's state.
     */
    public void setEnabled (boolean enabled) {
        super.setEnabled(enabled);
        Component[] comps = getComponents();
        for ( int i = 0; i < comps.length; i++ ) {
            if ( ! (comps[i] instanceof JLabel) ) {
                comps[i].setEnabled(enabled);
            }
        }
    }

    // Editing is only enabled in manual mode (2); off (0) and auto (1) disable it.
    public void setMode (int mode) {
        // Any other mode value falls through the switch and leaves the enabled state as it was.
        switch ( mode ) {
            case 0:
            case 1:
                setEnabled(false);
                break;
            case 2:
                setEnabled(true);
                break;
        }
    }

    /**
     * Counterpart of the oym event: a value from outside is shown on the brightness slider.
     */
    public void setOffsetY (double y) {
        brightnessEdit.setValue(y);
    }

    /**
     * Counterpart of the sym event for the contrast slider.
     */
    public void setGainY (double y) {
        contrastEdit.setValue(y);
    }
}
