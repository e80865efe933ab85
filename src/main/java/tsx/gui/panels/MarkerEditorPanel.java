/*
 * A Swing panel that lets the user place three markers on a MarkerMover canvas and keeps each
 * marker's enabled flag and rounded position in step with a StateUpdate, through the parameters
 * "mm0" to "mm2". Each marker has a MarkerDecoder that both formats its parameter string from the
 * marker and parses incoming strings back into the marker, its checkbox and its read-only x/y
 * fields. startUpdating and stopUpdating add and remove that registration; they are driven by
 * setStateUpdate and by the visibility callbacks, and the updating flag keeps either from running
 * twice. The "ovr" parameter is observed to relabel the overlay button, and the button writes the
 * opposite value back.
 */
package tsx.gui.panels;

import com.j3d.generics.utils.GuiUtils;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2basics.parameters.AbstractParameterFunction;

import tsx.gui.components.MarkerMover;
import tsx.utility.VisibilityListener;

/**
 * This panel shows the three markers and displays key information.
 */
public class MarkerEditorPanel extends javax.swing.JPanel implements Observer {

    /* overlay param values */
    private static final int PARAM_OVR_ENABLED = 9;
    /**
     * Value written to "ovr" to turn the overlay off; update() treats any value other than
     * PARAM_OVR_ENABLED as off.
     */
    private static final int PARAM_OVR_DISABLED = 0;

    /**
     * May be null, so every use below is guarded by a null check.
     */
    private StateUpdate stateUpdate;
    private JTextField[] xFields;
    private JTextField[] yFields;
    private JCheckBox[] eBoxes;
    /**
     * Index i is both the marker number in rectSelector and the suffix of the parameter name
     * "mm"+i.
     */
    private MarkerDecoder[] decoders;
    private VisibilityListener visi;
    /**
     * Last overlay state seen from "ovr". It starts false to match the initial "Enable Overlay"
     * label and decides which value the button writes next.
     */
    private boolean ovlEnabled = false;
    /**
     * True only while registered with stateUpdate, so neither start nor stop adds or removes
     * parameters twice.
     */
    private boolean updating = false;

    /**
     * Creates new form MarkerEditorPanel
     */
    public MarkerEditorPanel() {
        // initComponents must run first because initMarkers reads the generated widgets and
        // rectSelector. stateUpdate is still null here, so updateMarkers only fills the fields and
        // sends nothing.
        initComponents();
        initMarkers();
        updateMarkers();
        // onShow and onHide are field initializers, which run before the constructor body, so both
        // are non-null when handed over here.
        visi = new VisibilityListener(this, onShow, onHide);
    }

    private void initMarkers() {
        // The arrays hold three slots to match the three generated rows; updateMarkers indexes
        // decoders up to rectSelector.getNumMarkers(), which therefore must not exceed this count.
        int markers = 3;
        xFields = new JTextField[markers];
        yFields = new JTextField[markers];
        eBoxes = new JCheckBox[markers];
        decoders = new MarkerDecoder[markers];
        
        xFields[0] = mk0xField;
        xFields[1] = mk1xField;
        xFields[2] = mk2xField;
        yFields[0] = mk0yField;
        yFields[1] = mk1yField;
        yFields[2] = mk2yField;
        eBoxes[0] = mk0CheckBox;
        eBoxes[1] = mk1CheckBox;
        eBoxes[2] = mk2CheckBox;
        // Each decoder binds marker i of rectSelector to that row's checkbox and coordinate
        // fields.
        decoders[0] = new MarkerDecoder(rectSelector.getMarker(0), mk0CheckBox, mk0xField, mk0yField);
        decoders[1] = new MarkerDecoder(rectSelector.getMarker(1), mk1CheckBox, mk1xField, mk1yField);
        decoders[2] = new MarkerDecoder(rectSelector.getMarker(2), mk2CheckBox, mk2xField, mk2yField);
        for (int i=0; i < markers; i++) {
            GuiUtils.setFixedWidth( xFields[i], 30);
            GuiUtils.setFixedWidth( yFields[i], 30);
        }
    }

    public StateUpdate getStateUpdate() {
        return stateUpdate;
    }

    public void setStateUpdate(StateUpdate stateUpdate) {
        // The same instance returns early, avoiding a pointless unregister and re-register.
        // Passing null disconnects the old one, and startUpdating then does nothing.
        if (this.stateUpdate == stateUpdate) return;
        // The old StateUpdate must lose its parameters and observer before the field is replaced,
        // or they could no longer be removed from it.
        stopUpdating();
        this.stateUpdate = stateUpdate;
        startUpdating();
    }

    /**
     * Disconnect the updates.
     */
    private void stopUpdating() {
        // Does nothing if no StateUpdate is set or nothing is registered.
        if (stateUpdate != null && updating) {
            // Removes the same names that startUpdating added: "ovr" and "mm0" to "mm2".
            stateUpdate.removeFromUpdate("ovr");
            for (int i=0; i < decoders.length; i++) {
                stateUpdate.removeFromUpdate("mm" + i);
            }
            stateUpdate.deleteObserver(this);
            updating = false;
        }
    }

    /**
     * Connect to the updates.
     */
    private void startUpdating() {
        if (stateUpdate != null && !updating) {
            // "ovr" is added with the off value, matching ovlEnabled's initial false.
            stateUpdate.addParameter("ovr", PARAM_OVR_DISABLED);
            stateUpdate.addToUpdate("ovr");
            for (int i=0; i < decoders.length; i++) {
                // Binds parameter "mm"+i to decoders[i].
                stateUpdate.addParameter("mm" + i, 2, decoders[i]);
                stateUpdate.addToUpdate("mm" + i);
            }
            // Observing lets update(Observable, Object) react to changes in "ovr".
            stateUpdate.addObserver(this);
            updating = true;
        }
    }

    /**
     * Interprets the marker string.
     */
    private class MarkerDecoder extends AbstractParameterFunction {
        /**
         * Row widgets and marker this decoder reads and writes; fixed at construction.
         */
        private final JCheckBox check;
        private final JTextField xField;
        private final JTextField yField;
        private final MarkerMover.Marker marker;

        /**
         * Creates a new decoder for the given marker that updates the given
         * fields.
         */
        public MarkerDecoder(MarkerMover.Marker marker, JCheckBox check, JTextField xField, JTextField yField) {
            this.check = check;
            this.xField = xField;
            this.yField = yField;
            this.marker = marker;
        }

        /**
         * Pull updated data from the marker and update the local fields to
         * match.
         */
        public void update() {
            // set field text to the new value
            marker.enabled = check.isSelected();
            // Enabled flows from the checkbox into the marker, while coordinates flow from the
            // marker into the fields, rounded to whole numbers; for example, x = 12.6 shows "13".
            xField.setText(String.valueOf((int)Math.round(marker.x)));
            yField.setText(String.valueOf((int)Math.round(marker.y)));
        }

        /**
         * Calculate the marker data string from the local fields.
         */
        public String getParamValue() {
            // The result is four space-separated tokens. For example, a checked box with x = 12.6
            // and y = 40.2 gives "1 13 40 0xC08080".
            String e = check.isSelected() ? "1" : "0";
            String x = String.valueOf((int)Math.round(marker.x));
            String y = String.valueOf((int)Math.round(marker.y));
            // This fourth token is the same for every marker and is never read by run(), which
            // uses only the first three tokens.
            String c = "0xC08080";
            return e + " " + x + " " + y + " " + c;
        }

        /**
         * Update the local fields of the markers to match the string.
         * @param param the marker data
         */
        @Override
        public void run(String param) {
            final String e, x, y;

            // Null input, or input with fewer than three tokens, is ignored and leaves the marker
            // and row untouched. Tokens past the third are ignored.
            if (param == null) return;
            // The split is on a single space, so "1  5 7" yields ["1", "", "5", "7"]. The empty x
            // token then fails to parse and the whole value is dropped.
            String[] values = param.split(" ");
            if (values.length < 3) return;
            e = values[0];
            x = values[1];
            y = values[2];
            try {
                // set field text to the new value
                boolean enabled = "1".equals(e);
                // Both numbers are parsed before the marker is touched, so a bad token such as
                // "5.0" leaves everything unchanged. Any enabled token other than "1", for example
                // "0" or "yes", means disabled.
                int xpos = Integer.valueOf(x);
                int ypos = Integer.valueOf(y);
                marker.enabled = enabled;
                marker.x = xpos;
                marker.y = ypos;
                // Repaints the canvas so it shows the new position before the row widgets are
                // updated.
                rectSelector.repaint();
                // setSelected fires no ActionEvent, so this does not trigger sendCommands and echo
                // the value back.
                check.setSelected(enabled);
                // The fields show the raw tokens, so "+7" or "007" appear as written even though
                // the marker holds 7.
                xField.setText(x);
                yField.setText(y);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Callback when the visibility listener detects that this GUI is on the
     * screen.
     */
    private Runnable onShow = new Runnable() {
        // Reconnects when the panel is shown; this is a no-op if stateUpdate is null or already
        // registered.
        public void run() {
            startUpdating();
        }
    };

    /**
     * Callback when the visibility listener detects that this GUI is off the
     * screen.
     */
    private Runnable onHide = new Runnable() {
        // Disconnects when hidden, so a hidden panel stops observing and its parameters are
        // removed from updates.
        public void run() {
            stopUpdating();
        }
    };

    /**
     * Handles the state update observer status.
     */
    public void update(Observable o, Object arg) {
        boolean ovlEnabledNew;
        if (stateUpdate != null) {
            // The observable and its argument are ignored; the overlay state is read from "ovr".
            // The label changes only when that state flips.
            ovlEnabledNew = stateUpdate.getIntParam("ovr") == PARAM_OVR_ENABLED;
            if (ovlEnabledNew != ovlEnabled) {
                this.ovlEnabled = ovlEnabledNew;
                if (ovlEnabled) {
                    ovlBtn.setText("Disable Overlay");
                } else {
                    ovlBtn.setText("Enable Overlay");
                }
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        optionPanel = new javax.swing.JPanel();
        // The button's initial text matches ovlEnabled starting false.
        ovlBtn = new javax.swing.JButton();
        selectPanel = new javax.swing.JPanel();
        rectSelector = new MarkerMover();
        measurePanel = new javax.swing.JPanel();
        valuesPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        xLabel = new javax.swing.JLabel();
        yLabel = new javax.swing.JLabel();
        mk0Label = new javax.swing.JLabel();
        mk0CheckBox = new javax.swing.JCheckBox();
        mk0xField = new javax.swing.JTextField();
        mk0yField = new javax.swing.JTextField();
        mk1Label = new javax.swing.JLabel();
        mk1CheckBox = new javax.swing.JCheckBox();
        mk1xField = new javax.swing.JTextField();
        mk1yField = new javax.swing.JTextField();
        mk2Label = new javax.swing.JLabel();
        mk2CheckBox = new javax.swing.JCheckBox();
        mk2xField = new javax.swing.JTextField();
        mk2yField = new javax.swing.JTextField();
        fillLabel = new javax.swing.JLabel();
        measureBtnPanel = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        optionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Options"));
        optionPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        ovlBtn.setText("Enable Overlay");
        ovlBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ovlBtnActionPerformed(evt);
            }
        });
        optionPanel.add(ovlBtn);

        add(optionPanel, java.awt.BorderLayout.SOUTH);

        selectPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Selection"));
        selectPanel.setLayout(new java.awt.BorderLayout());

        rectSelector.setBackground(new java.awt.Color(0, 0, 0));
        // rectSelector reports changes as property changes; rectSelectorPropertyChange reacts only
        // to names starting with "marker".
        rectSelector.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                rectSelectorPropertyChange(evt);
            }
        });

        javax.swing.GroupLayout rectSelectorLayout = new javax.swing.GroupLayout(rectSelector);
        rectSelector.setLayout(rectSelectorLayout);
        rectSelectorLayout.setHorizontalGroup(
            rectSelectorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 462, Short.MAX_VALUE)
        );
        rectSelectorLayout.setVerticalGroup(
            rectSelectorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 220, Short.MAX_VALUE)
        );

        selectPanel.add(rectSelector, java.awt.BorderLayout.CENTER);

        add(selectPanel, java.awt.BorderLayout.CENTER);

        measurePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Markers"));
        measurePanel.setLayout(new java.awt.BorderLayout());

        valuesPanel.setLayout(new java.awt.GridBagLayout());

        jPanel1.setLayout(new java.awt.GridBagLayout());

        xLabel.setText("x");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        jPanel1.add(xLabel, gridBagConstraints);

        yLabel.setText("y");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        jPanel1.add(yLabel, gridBagConstraints);

        // Labels show 1 to 3 for markers 0 to 2.
        mk0Label.setText("1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        jPanel1.add(mk0Label, gridBagConstraints);

        // Each checkbox starts selected, and updateMarkers copies that into the markers, so all
        // three start enabled.
        mk0CheckBox.setSelected(true);
        mk0CheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // All three checkboxes share this handler, which resends every marker, not just
                // the one clicked.
                mk1CheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        jPanel1.add(mk0CheckBox, gridBagConstraints);

        mk0xField.setBackground(new java.awt.Color(255, 255, 255));
        // The coordinate fields are read-only; their text changes only through
        // MarkerDecoder.update and run.
        mk0xField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        jPanel1.add(mk0xField, gridBagConstraints);

        mk0yField.setBackground(new java.awt.Color(255, 255, 255));
        mk0yField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        jPanel1.add(mk0yField, gridBagConstraints);

        mk1Label.setText("2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        jPanel1.add(mk1Label, gridBagConstraints);

        mk1CheckBox.setSelected(true);
        mk1CheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mk1CheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        jPanel1.add(mk1CheckBox, gridBagConstraints);

        mk1xField.setBackground(new java.awt.Color(255, 255, 255));
        mk1xField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        jPanel1.add(mk1xField, gridBagConstraints);

        mk1yField.setBackground(new java.awt.Color(255, 255, 255));
        mk1yField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        jPanel1.add(mk1yField, gridBagConstraints);

        mk2Label.setText("3");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        jPanel1.add(mk2Label, gridBagConstraints);

        mk2CheckBox.setSelected(true);
        mk2CheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mk1CheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        jPanel1.add(mk2CheckBox, gridBagConstraints);

        mk2xField.setBackground(new java.awt.Color(255, 255, 255));
        mk2xField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        jPanel1.add(mk2xField, gridBagConstraints);

        mk2yField.setBackground(new java.awt.Color(255, 255, 255));
        mk2yField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        jPanel1.add(mk2yField, gridBagConstraints);

        // The marker table goes in row 1, below fillLabel.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        valuesPanel.add(jPanel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // fillLabel takes the spare vertical space in row 0, pushing the marker table to the
        // bottom of valuesPanel.
        gridBagConstraints.weighty = 1.0;
        valuesPanel.add(fillLabel, gridBagConstraints);

        measurePanel.add(valuesPanel, java.awt.BorderLayout.CENTER);

        measureBtnPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 2, 2));
        measurePanel.add(measureBtnPanel, java.awt.BorderLayout.SOUTH);

        add(measurePanel, java.awt.BorderLayout.EAST);
    }// </editor-fold>//GEN-END:initComponents
    private void updateMarkers() {
        // The loop is bounded by rectSelector's own marker count; each row is refreshed from its
        // marker before anything is sent.
        for (int i=0; i < rectSelector.getNumMarkers(); i++) {
            decoders[i].update();
        }
        sendCommands();
    }
    private void sendCommands() {
        // Without a StateUpdate nothing is sent. Otherwise every marker's parameter is rewritten,
        // even when only one changed.
        if (stateUpdate != null) {
            for (int i=0; i < rectSelector.getNumMarkers(); i++) {
                stateUpdate.setParam("mm"+i, decoders[i].getParamValue());
            }
        }
    }
    private void ovlBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ovlBtnActionPerformed
        if (stateUpdate != null) {
            // This writes the opposite of the last observed state but does not relabel the button.
            // The label follows only once update() sees the new "ovr" value.
            if (ovlEnabled) {
                stateUpdate.setParam("ovr", PARAM_OVR_DISABLED);
            } else {
                stateUpdate.setParam("ovr", PARAM_OVR_ENABLED);
            }
        }
    }//GEN-LAST:event_ovlBtnActionPerformed

    private void rectSelectorPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_rectSelectorPropertyChange
        // Any property whose name starts with "marker" refreshes all rows and resends all markers.
        if (evt.getPropertyName().startsWith("marker")) {
            updateMarkers();
        }
    }//GEN-LAST:event_rectSelectorPropertyChange

    /**
     * This handler is shared by all three checkboxes. Their selection reaches the marker strings
     * through getParamValue, which reads the checkbox directly.
     */
    private void mk1CheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mk1CheckBoxActionPerformed
        sendCommands();
    }//GEN-LAST:event_mk1CheckBoxActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel fillLabel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel measureBtnPanel;
    private javax.swing.JPanel measurePanel;
    private javax.swing.JCheckBox mk0CheckBox;
    private javax.swing.JLabel mk0Label;
    private javax.swing.JTextField mk0xField;
    private javax.swing.JTextField mk0yField;
    private javax.swing.JCheckBox mk1CheckBox;
    private javax.swing.JLabel mk1Label;
    private javax.swing.JTextField mk1xField;
    private javax.swing.JTextField mk1yField;
    private javax.swing.JCheckBox mk2CheckBox;
    private javax.swing.JLabel mk2Label;
    private javax.swing.JTextField mk2xField;
    private javax.swing.JTextField mk2yField;
    private javax.swing.JPanel optionPanel;
    private javax.swing.JButton ovlBtn;
    /**
     * The canvas owning the three markers; the decoders hold references to its Marker objects and
     * change their fields in place.
     */
    private tsx.gui.components.MarkerMover rectSelector;
    private javax.swing.JPanel selectPanel;
    private javax.swing.JPanel valuesPanel;
    private javax.swing.JLabel xLabel;
    private javax.swing.JLabel yLabel;
    // End of variables declaration//GEN-END:variables

}
