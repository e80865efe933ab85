/*
 * Shows a BarChart that gains one coloured bar each time updateAll runs, coloured by comparing a
 * value against three threshold levels. A ThresholdDefinition supplies five mnemonics (value,
 * yellow, red, bad, weight) and a mode, and setThresholdDefinition and setStateUpdate register
 * those mnemonics with the StateUpdate as parameters and update entries. updateAll pulls the five
 * numbers when both the StateUpdate and the definition are set; otherwise it reuses the last
 * values, which start as the defaults below. The constructor installs a default definition, and no
 * StateUpdate is used until setStateUpdate is called.
 */
package zennotra.tb2gui.panels.autobadeditor;

import java.awt.Color;

import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.BarChart;

public class BarChartPanel extends JPanel {

    /**
     * Null until setStateUpdate; every method that uses it checks for null first.
     */
    private StateUpdate su;
    private ThresholdDefinition t;

    //defaults
    private double val = 3.0;
    /**
     * With these defaults in greater mode, val 3.0 is above red 2.0 but not above bad 4.0, so the
     * bar is RED.
     */
    private double yel = 1.0;
    private double red = 2.0;
    private double bad = 4.0;
    /**
     * A weight of zero or less draws the bar as DISABLE whatever the value.
     */
    private double weight = 1.0;

    private BarChart barChart;

    /** Creates new form BarChartPanel */
    public BarChartPanel() {
        initComponents();
        t = new ThresholdDefinition("Geo Rotation", 2,
                "gmr", "grw", "gre", "grb", "grm", 0.1);
    }

    /////////////////////
    ////su
    private void addParameters() {
        if (su == null || t == null) {
            return;
        }
        // Called again each time the StateUpdate or the definition changes, and always for all
        // five mnemonics together.
        su.addParameter(t.mnemo_val, 1);
        su.addParameter(t.mnemo_yel, 1);
        su.addParameter(t.mnemo_red, 1);
        su.addParameter(t.mnemo_bad, 1);
        su.addParameter(t.mnemo_weight, 1);
    }

    private void addToUpdate() {
        if (su == null || t == null) {
            return;
        }
        su.addToUpdate(t.mnemo_val);
        su.addToUpdate(t.mnemo_yel);
        su.addToUpdate(t.mnemo_red);
        su.addToUpdate(t.mnemo_bad);
        su.addToUpdate(t.mnemo_weight);
    }

    /**
     * Uses the current su and t, which is why setStateUpdate calls it before replacing su.
     */
    private void removeFromUpdate() {
        if (su == null || t == null) {
            return;
        }
        su.removeFromUpdate(t.mnemo_val);
        su.removeFromUpdate(t.mnemo_yel);
        su.removeFromUpdate(t.mnemo_red);
        su.removeFromUpdate(t.mnemo_bad);
        su.removeFromUpdate(t.mnemo_weight);
    }

    private boolean allMnemosSet() {
        return (t != null && t.mnemo_val != null && t.mnemo_yel != null &&
                t.mnemo_red != null && t.mnemo_bad != null &&
                t.mnemo_weight != null);
    }
    ///////////////////
    ////to fire updates

    private Color thresholdGt(double value) {
        /*
         * Greater Threshold
         * green : value <= yel
         * yellow: value <= red
         * red   : value <= bad
         * bad   : value > bad
         */
        if (value > bad) {
            return BarChart.BAD;
        }
        // The comparisons are strict, so a value equal to a level stays in the lower band; for
        // example, val 2.0 with red 2.0 and yel 1.0 gives YELLOW.
        if (value > red) {
            return BarChart.RED;
        }
        if (value > yel) {
            return BarChart.YELLOW;
        }
        return BarChart.GREEN;
    }

    /**
     * Lower Threshold
     * green : value >= yel
     * yellow: value >= red
     * red   : value >= bad
     * bad   : value < bad
     */
    private Color thresholdLt(double value) {
        // Mirror of thresholdGt for levels that fall from yel through red to bad. For example,
        // with yel 5, red 3 and bad 1, val 4 gives YELLOW and val 0.5 gives BAD.
        if (value < bad) {
            return BarChart.BAD;
        }
        if (value < red) {
            return BarChart.RED;
        }
        if (value < yel) {
            return BarChart.YELLOW;
        }
        return BarChart.GREEN;
    }

    private void updateBar() {
        Color color;

        if (weight > 0.0) {
            // Mode 0 compares the raw value upward and mode 1 downward, and mode 3 compares the
            // absolute value downward; any other mode compares the absolute value upward, so val
            // -3 with the defaults gives RED.
            switch(t.mode) {
                case 0: //greater threshold
                    color = thresholdGt(val);
                    break;
                case 1: //lower threshold
                    color = thresholdLt(val);
                    break;
                case 3: //lower threshold on the absolute value
                    color = thresholdLt(Math.abs(val));
                    break;
                default:
                    color = thresholdGt(Math.abs(val));
                    
            }
        } else {
            color = BarChart.DISABLE;
        }

        // The bar's height is the signed value; only its colour depends on the threshold result.
        barChart.addBar(color, val);
    }

    ////////////////////
    //// events

    public void updateAll() {
        // If either su or t is missing, the previous numbers are reused and a bar is still added.
        if (su != null && t != null) {
            val = su.getDoubleParam(t.mnemo_val);
            yel = su.getDoubleParam(t.mnemo_yel);
            red = su.getDoubleParam(t.mnemo_red);
            bad = su.getDoubleParam(t.mnemo_bad);
            weight = su.getDoubleParam(t.mnemo_weight);
        }
        updateBar();
    }

    public void quit() {
    }

    ////////////////////
    //// init swing

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        barChart = new zennotra.tb2gui.components.BarChart();

        setPreferredSize(new java.awt.Dimension(420, 60));
        setLayout(new java.awt.GridBagLayout());

        barChart.setMinimumSize(new java.awt.Dimension(50, 16));
        barChart.setPreferredSize(new java.awt.Dimension(401, 16));

        javax.swing.GroupLayout barChartLayout = new javax.swing.GroupLayout(barChart);
        barChart.setLayout(barChartLayout);
        barChartLayout.setHorizontalGroup(
            barChartLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 401, Short.MAX_VALUE)
        );
        barChartLayout.setVerticalGroup(
            barChartLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 31, Short.MAX_VALUE)
        );

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(barChart, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents
    ////////////////////
    //// Properties
    public boolean isDrawRange() {
        return barChart.isDrawRange();
    }

    public void setDrawRange(boolean drawRange) {
        barChart.setDrawRange(drawRange);
    }

    public zennotra.tb2basics.StateUpdate getStateUpdate() {
        return su;
    }

    /**
     * MUST be called when all mnemos are set
     * @param su
     */
    public void setStateUpdate(zennotra.tb2basics.StateUpdate su) {
        // This check only prints a message; the mnemonics that are set are still registered after
        // it.
        if (!this.allMnemosSet()) {
            System.err.println("setStateUpdate can only be called " +
                    "AFTER all mnemonics have been set");
        }
        // Takes the mnemonics off the previous StateUpdate's update list; on the first call su is
        // null and nothing is removed.
        removeFromUpdate();
        this.su = su;
        addParameters();
        addToUpdate();
    }

    public ThresholdDefinition getThresholdDefinition() {
        return t;
    }

    public void setThresholdDefinition(ThresholdDefinition td) {
        this.t = td;
        // The mnemonics are registered only if a StateUpdate is already set; otherwise
        // setStateUpdate registers them later.
        addParameters();
        addToUpdate();
    }

    public BarChart getBarChart() {
        return barChart;
    }
}
