/*
 * Shows one threshold parameter from a StateUpdate as a coloured bar between marker positions, an
 * LED, a read-only value field and spinners for the yel, red, bad and weight limits.
 * setThresholdDefinition supplies the keys and must come before setStateUpdate. setStateUpdate
 * registers this panel as observer, adds the five parameters and loads them through updateAll.
 * After that, update() receives each changed key, stores the number and redraws through
 * updateScaling or updateBar, while spinner edits flow back out through su.setParam. Every drawing
 * position comes from scale(), which maps values into the symmetric range that updateScaling
 * derives from the current limits.
 */
package zennotra.tb2gui.panels.autobadeditor;

import com.j3d.generics.utils.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.BarGraph;
import zennotra.tb2gui.components.Show_LED;

/**
 * Implements Observer so the attached StateUpdate can push changed parameter keys into update().
 */
public class ThresholdEditor extends javax.swing.JPanel implements Observer {

    /**
     * Supplies the keys and mode that every handler dereferences, so it has to be set before any
     * StateUpdate is attached.
     */
    ThresholdDefinition t;

    /**
     * Ids returned by BarGraph for the single bar and the seven markers; later calls move or
     * recolour exactly these.
     */
    private long idBar;
    private long idYel, idRed, idBad;
    /**
     * Mirrored markers, carrying the negated limits in the ABSGT and ABSLT modes.
     */
    private long idYel2, idRed2, idBad2;
    private long idNul;

    /**
     * Local copies of the five parameters; these starting numbers are overwritten by updateAll
     * once a StateUpdate is attached and kept current by update().
     */
    private double val = 3;
    private double yel = 1;
    private double red = 2;
    private double bad = 4;
    private double weight = 1.0;

    /**
     * Each constant packs red and green bytes into the 0xRRGGBB int that Color(int) expects; blue
     * is 0 everywhere except disableColor.
     */
    private final static Color greenColor = new Color(0x26 * 256 * 256 + 0xb6 * 256);
    private final static Color yelColor = new Color(0xff * 256 * 256 + 0xd8 * 256);
    private final static Color redColor = new Color(0xff * 256 * 256 + 0x6a * 256);
    private final static Color badColor = new Color(0xff * 256 * 256);
    private final static Color disableColor = new Color(0xcc * 256 * 256 + 0xcc * 256 + 0xcc);

    /**
     * Current drawing range, symmetric around zero after updateScaling; scale() maps it onto 0..1.
     */
    private double min = -5;
    private double max = 5;
    
    /**
     * While false, updateScaling pushes each new min and max to the bar chart;
     * setBarChartAutoScale passes the flag itself to setFixedRange.
     */
    private boolean barChartAutoScale = false;


    /**
     * Create the panel.
     */
    public ThresholdEditor() {
        // Components must exist before the width tweaks and before initBargraph adds the bar and
        // markers to barGraph.
        initComponents();

        Utils.setPreferredWidth(valueField, 55);
        Utils.setPreferredWidth(yelSpinner, 60);
        Utils.setPreferredWidth(redSpinner, 60);
        Utils.setPreferredWidth(badSpinner, 60);
        Utils.setPreferredWidth(weightSpinner, 60);

        initBargraph();
    }

    private void initBargraph() {
        initBars();
        initMarkers();
    }

    /**
     * Clearing first makes idBar refer to the only bar; the 0 to 1 span is replaced by the first
     * updateBar.
     */
    private void initBars() {
        barGraph.removeAllBars();
        barGraph.setPreferredSize(barGraph.getMinimumSize());

        idBar = barGraph.addBar(0, 1, greenColor);
    }

    /**
     * Clears old markers so the seven stored ids are the only ones; every marker starts at 0 until
     * updateMarkers positions it.
     */
    private void initMarkers() {
        barGraph.removeAllMarkers();

        idYel = barGraph.addMarker(0, "yel", yelColor);
        idRed = barGraph.addMarker(0, "red", redColor);
        idBad = barGraph.addMarker(0, "bad", badColor);
        idNul = barGraph.addMarker(0, "0", Color.white);
        // The second set mirrors the limits on the negative side and is only placed inside the
        // range in the ABS modes.
        idYel2 = barGraph.addMarker(0, "yel", yelColor);
        idRed2 = barGraph.addMarker(0, "red", redColor);
        idBad2 = barGraph.addMarker(0, "bad", badColor);
    }


    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        barGraph = new BarGraph();
        valueField = new javax.swing.JTextField();
        led = new Show_LED();
        barChartPanel = new zennotra.tb2gui.panels.autobadeditor.BarChartPanel();
        inputPanel = new javax.swing.JPanel();
        yelSpinner = new javax.swing.JSpinner();
        redSpinner = new javax.swing.JSpinner();
        badSpinner = new javax.swing.JSpinner();
        weightSpinner = new javax.swing.JSpinner();

        // Columns from left to right: barGraph 0, barChartPanel 1, valueField 2, inputPanel 3, led
        // 4. barGraph and barChartPanel both have weightx 1.0, so they share the spare width.
        setLayout(new java.awt.GridBagLayout());

        barGraph.setMinimumSize(new java.awt.Dimension(0, 30));
        barGraph.setShowmarkers(false);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(barGraph, gridBagConstraints);

        // Read-only: its text is written only by update() and updateBarChart.
        valueField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(valueField, gridBagConstraints);

        led.setPreferredSize(new java.awt.Dimension(15, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        add(led, gridBagConstraints);

        barChartPanel.setMinimumSize(new java.awt.Dimension(0, 30));
        barChartPanel.setPreferredSize(new java.awt.Dimension(0, 30));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        add(barChartPanel, gridBagConstraints);

        inputPanel.setLayout(new java.awt.GridBagLayout());

        // An unbounded double model starting at 0.0 with step 0.1. It yields Double values, which
        // the (Double) casts in the handlers rely on. applyStepsize later replaces the step.
        yelSpinner.setModel(new SpinnerNumberModel(0.0, null, null, 0.1));
        yelSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                yelSpinnerStateChanged(evt);
            }
            });
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            inputPanel.add(yelSpinner, gridBagConstraints);

            redSpinner.setModel(new SpinnerNumberModel(0.0, null, null, 0.1));
            redSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    redSpinnerStateChanged(evt);
                }
            });
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            inputPanel.add(redSpinner, gridBagConstraints);

            badSpinner.setModel(new SpinnerNumberModel(0.0, null, null, 0.1));
            badSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    badSpinnerStateChanged(evt);
                }
            });
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
            inputPanel.add(badSpinner, gridBagConstraints);

            weightSpinner.setModel(new SpinnerNumberModel(0.0, null, null, 0.1));
            weightSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    weightSpinnerStateChanged(evt);
                }
            });
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 3;
            gridBagConstraints.gridy = 0;
            inputPanel.add(weightSpinner, gridBagConstraints);

            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 3;
            gridBagConstraints.gridy = 0;
            add(inputPanel, gridBagConstraints);

        }// </editor-fold>//GEN-END:initComponents

    /**
     * Writes the edited limit back under the yel key; with no StateUpdate attached the edit only
     * changes the spinner.
     */
    private void yelSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_yelSpinnerStateChanged
        if (su != null) {
            su.setParam(t.mnemo_yel, (Double)yelSpinner.getValue());
        }
    }//GEN-LAST:event_yelSpinnerStateChanged

    private void redSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_redSpinnerStateChanged
        if (su != null) {
            su.setParam(t.mnemo_red, (Double)redSpinner.getValue());
        }
    }//GEN-LAST:event_redSpinnerStateChanged

    private void badSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_badSpinnerStateChanged
        if (su != null) {
            su.setParam(t.mnemo_bad, (Double)badSpinner.getValue());
        }
    }//GEN-LAST:event_badSpinnerStateChanged

    /**
     * Same pattern as the limit spinners, writing under the weight key.
     */
    private void weightSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_weightSpinnerStateChanged
        if (su != null) {
            su.setParam(t.mnemo_weight, (Double)weightSpinner.getValue());
        }
    }//GEN-LAST:event_weightSpinnerStateChanged

    public StateUpdate getStateUpdate() {
        return su;
    }

    /**
     * Detaches from the previous StateUpdate (deleteObserver, removeFromUpdate) before attaching
     * the new one. It then adds the observer, registers and lists the keys, hands su to
     * barChartPanel and loads every value. Passing null only detaches. The mnemonic check only
     * prints to stderr, and the steps below still read t's keys.
     */
    public void setStateUpdate(StateUpdate su) {
        if (!allMnemosSet())
            System.err.println("setStateUpdate can only be called AFTER all mnemonics have been set");
        if (this.su != null) {
            this.su.deleteObserver(this);
            removeFromUpdate();
        }
        this.su = su;
        if (this.su != null) {
            this.su.addObserver(this);
            addParameters();
            addToUpdate();

            barChartPanel.setStateUpdate(su);

            updateAll();
        }
    }

    private StateUpdate su;

    /**
     * Registers each of the five keys with su, all with the argument 1, before addToUpdate lists
     * them.
     */
    private void addParameters() {
        su.addParameter(t.mnemo_val, 1);
        su.addParameter(t.mnemo_yel, 1);
        su.addParameter(t.mnemo_red, 1);
        su.addParameter(t.mnemo_bad, 1);
        su.addParameter(t.mnemo_weight, 1);
    }

    private void addToUpdate() {
        su.addToUpdate(t.mnemo_val);
        su.addToUpdate(t.mnemo_yel);
        su.addToUpdate(t.mnemo_red);
        su.addToUpdate(t.mnemo_bad);
        su.addToUpdate(t.mnemo_weight);
    }

    /**
     * Counterpart of addToUpdate, run on the old su before it is replaced.
     */
    private void removeFromUpdate() {
        su.removeFromUpdate(t.mnemo_val);
        su.removeFromUpdate(t.mnemo_yel);
        su.removeFromUpdate(t.mnemo_red);
        su.removeFromUpdate(t.mnemo_bad);
        su.removeFromUpdate(t.mnemo_weight);
    }

    /**
     * True only when a definition is set and all five of its keys are non-null.
     */
    private boolean allMnemosSet() {
        return (t != null && t.mnemo_val != null &&
                t.mnemo_yel != null && t.mnemo_red != null && t.mnemo_bad != null &&
                t.mnemo_weight != null);
    }
    
    /**
     * Reads all five parameters, then rescales, which also repositions the markers and the bar.
     * Without su it only rescales from the stored values.
     */
    private void updateAll() {
        if (su != null) {
            val = su.getDoubleParam(t.mnemo_val);
            yel = su.getDoubleParam(t.mnemo_yel);
            red = su.getDoubleParam(t.mnemo_red);
            bad = su.getDoubleParam(t.mnemo_bad);
            weight = su.getDoubleParam(t.mnemo_weight);
        }
        updateScaling();
    }


    /**
     * Derives a range symmetric around zero from one limit. LT and ABSLT use 1.5 times yel; GT,
     * ABSGT and any other mode use 1.2 times bad. Example in GT mode with bad 4: min -4.8, max
     * 4.8.
     */
    private void updateScaling() {
        double multbad = 1.2;
        double multyel = 1.5;

        boolean rangeChanged = false;

        switch (t.mode) {
            case ThresholdDefinition.LT:
            case ThresholdDefinition.ABSLT:
                min = -multyel * yel;
                max = multyel * yel;
                rangeChanged = true;
                break;
            case ThresholdDefinition.GT:
            case ThresholdDefinition.ABSGT:
            default:
                min = -multbad * bad;
                max = multbad * bad;
                rangeChanged = true;
                break;
        }

        // A negative limit leaves min above max: bad -4 yields min 4.8 and max -4.8. The two are
        // swapped so that max-min stays positive.
        if (min > max) {
            double tmp = min;
            min = max;
            max = tmp;
        }
        
        // The fixed range is sent to the chart only while autoscale is off.
        if (rangeChanged && !barChartAutoScale) {
          barChartPanel.getBarChart().setFixedRange(barChartAutoScale, min, max);
        }
        
        // Markers and bar both depend on min and max, so both are redrawn after every range
        // change.
        updateMarkers();
        updateBar();
    }


    /**
     * Places each limit and zero as a 0..1 fraction of the range. With min -4.8 and max 4.8, yel 1
     * lands at 5.8/9.6, about 0.604, and zero at 0.5.
     */
    private void updateMarkers() {
        barGraph.changeMarkerPos(idYel, scale(yel));
        barGraph.changeMarkerPos(idRed, scale(red));
        barGraph.changeMarkerPos(idBad, scale(bad));
        barGraph.changeMarkerPos(idNul, scale(0));

        if (t.mode == ThresholdDefinition.ABSGT || t.mode == ThresholdDefinition.ABSLT) {
            barGraph.changeMarkerPos(idYel2, scale(-yel));
            barGraph.changeMarkerPos(idRed2, scale(-red));
            barGraph.changeMarkerPos(idBad2, scale(-bad));
        }
        else {
            // Outside the ABS modes the mirrored markers go to -1.0, below anything scale()
            // returns.
            barGraph.changeMarkerPos(idYel2, -1.0);
            barGraph.changeMarkerPos(idRed2, -1.0);
            barGraph.changeMarkerPos(idBad2, -1.0);
        }
    }


    /**
     * Tests from the highest limit down, and the first match wins. With yel 1, red 2 and bad 4,
     * value 3 fails value>4, passes value>2 and gives redColor. A value equal to a limit falls
     * into the lower band.
     */
    private Color thresholdGt(double value) {
        if (value > bad) {
            return badColor;
        }
        else if (value > red) {
            return redColor;
        }
        else if (value > yel) {
            return yelColor;
        }
        else {
            return greenColor;
        }
    }


    /**
     * Counterpart of thresholdGt for falling values, testing bad first. With bad 0.3, red 0.7 and
     * yel 1, value 0.5 fails value<0.3, passes value<0.7 and gives redColor.
     */
    private Color thresholdLt(double value) {
        if (value < bad) {
            return badColor;
        }
        else if (value < red) {
            return redColor;
        }
        else if (value < yel) {
            return yelColor;
        }
        else {
            return greenColor;
        }
    }


    /**
     * The bar spans from the zero position to the value's position, so it can lie on either side
     * of the zero marker.
     */
    private void updateBar() {
        barGraph.changeBarPos(idBar, scale(0), scale(val));

        Color color;
        // A weight of zero or below greys the bar and calls led.setColor(0) instead of setting a
        // threshold colour.
        if (weight > 0) {
            switch (t.mode) {
                case ThresholdDefinition.GT:
                    color = thresholdGt(val);
                    break;
                case ThresholdDefinition.LT:
                    color = thresholdLt(val);
                    break;
                // The ABS modes compare magnitudes, so val -3 in ABSGT with limits 1, 2 and 4 also
                // gives redColor.
                case ThresholdDefinition.ABSLT:
                    color = thresholdLt(Math.abs(val));
                    break;
                case ThresholdDefinition.ABSGT:
                default:
                    color = thresholdGt(Math.abs(val));
            }
            led.setCustomColor(color);
        }
        else {
            color = disableColor;
            led.setColor(0);
        }
        barGraph.changeBarColor(idBar, color);
    }


    /**
     * Normalises as (value-min)/(max-min), then Utils.clip with bounds 0 and 1. For example, val 3
     * with min -4.8 and max 4.8 gives 7.8/9.6 = 0.8125. If the chosen limit is 0, min equals max
     * and the division yields NaN or infinity before clipping.
     */
    private double scale(double value) {
        return Utils.clip((value - min) / (max - min), 0, 1);
    }

    public void showBarChart(boolean show){
      barChartPanel.setVisible(show);
    }
    
    public void showBarGraph(boolean show){
      barGraph.setVisible(show);
    }
    
    /**
     * Refreshes the chart and fills valueField from su only while the field is still empty; later
     * values arrive through update(). It reads su, so a StateUpdate has to be attached.
     */
    public void updateBarChart(){
      barChartPanel.updateAll();
      
      if(valueField == null) {
        return;
      }
      
      if(valueField.getText().isEmpty()){
        val = su.getDoubleParam(t.mnemo_val);
        valueField.setText(String.format("%.3f", val));
      }
      
    }

    public boolean isBarChartAutoScale() {
        return barChartAutoScale;
    }

    /**
     * Passes the new flag and the current range straight to the chart, without waiting for the
     * next updateScaling.
     */
    public void setBarChartAutoScale(boolean barChartAutoScale) {
        this.barChartAutoScale = barChartAutoScale;
        barChartPanel.getBarChart().setFixedRange(barChartAutoScale, min, max);
    }
    
    public void showChartRange(boolean show){
      barChartPanel.getBarChart().setDrawRange(show);
    }
    
    public Dimension getBarChartSize(){
      return barChartPanel.getSize();
    }
    
    public void showInputPanel(boolean show){
      inputPanel.setVisible(show);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Reacts only to notifications from the attached su whose argument is a key String, and
        // keys match case-insensitively. A value or weight change redraws only the bar, while a
        // limit change rescales everything.
        if (o == su && arg != null && arg instanceof String) {
            String mnemo = (String)arg;
            double dval = su.getDoubleParam(mnemo);
            String sval = String.format("%.3f", dval);

            if (mnemo.equalsIgnoreCase(t.mnemo_val)) {
                val = dval;
                valueField.setText(sval);
                updateBar();
            }
            else if (mnemo.equalsIgnoreCase(t.mnemo_yel)) {
                yel = dval;
                // Setting the spinner fires its listener when the number differs, and the listener
                // writes the same value back through su.setParam.
                yelSpinner.setValue(dval);
                updateScaling();
            }
            else if (mnemo.equalsIgnoreCase(t.mnemo_red)) {
                red = dval;
                redSpinner.setValue(dval);
                updateScaling();
            }
            else if (mnemo.equalsIgnoreCase(t.mnemo_bad)) {
                bad = dval;
                badSpinner.setValue(dval);
                updateScaling();
            }
            else if (mnemo.equalsIgnoreCase(t.mnemo_weight)) {
                weight = dval;
                weightSpinner.setValue(dval);
                updateBar();
            }
        }
    }

    /**
     * Swaps the definition. If a StateUpdate was attached, setStateUpdate is re-run with it, so
     * registration and loaded values follow the new keys. Step sizes are applied last and always
     * come from the new t.
     */
    public void setThresholdDefinition(ThresholdDefinition t) {
        boolean restart = su != null;
      
        this.t = t;
        barChartPanel.setThresholdDefinition(t);
        
        if(restart){
          setStateUpdate(su);
          barChartPanel.setStateUpdate(su);
        }
        
        applyStepsize();
    }

    /**
     * Copies the definition's step to the yel, red and bad spinners only; the weight spinner keeps
     * the 0.1 from initComponents.
     */
    private void applyStepsize() {
        ((SpinnerNumberModel)yelSpinner.getModel()).setStepSize(t.stepsize);
        ((SpinnerNumberModel)redSpinner.getModel()).setStepSize(t.stepsize);
        ((SpinnerNumberModel)badSpinner.getModel()).setStepSize(t.stepsize);
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private zennotra.tb2gui.components.BarGraph barGraph;
    private zennotra.tb2gui.panels.autobadeditor.BarChartPanel barChartPanel;
    private javax.swing.JSpinner badSpinner;
    private javax.swing.JPanel inputPanel;
    private zennotra.tb2gui.components.Show_LED led;
    private javax.swing.JSpinner redSpinner;
    private javax.swing.JTextField valueField;
    private javax.swing.JSpinner weightSpinner;
    private javax.swing.JSpinner yelSpinner;
    // End of variables declaration//GEN-END:variables

    // </editor-fold>
}
