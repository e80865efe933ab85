/*
 * Builds a single header row of captions (Current, Yellow, Red, Bad, Weight) next to a
 * DynamicScale. The 60-pixel caption widths and the 15x15 spacer repeat the spinner widths and LED
 * size used in ThresholdEditor. Every public method either forwards to dynamicScale (ticks, draw
 * width, update time, visibility) or toggles the caption panel, so the header holds no state of
 * its own.
 */
package zennotra.tb2gui.panels.autobadeditor;

public class ThresholdEditorTitle extends javax.swing.JPanel {

    /**
     * Delegates to the scale; this panel keeps no tick state itself.
     */
    public void addTick(){
      dynamicScale.addTick();
    }
    
    /**
     * Shows or hides only the scale, leaving the captions in place.
     */
    public void showDynamicScale(boolean barChartVisible){
      dynamicScale.setVisible(barChartVisible);
    }

    /**
     * Creates new form ThresholdEditorTitle
     */
    public ThresholdEditorTitle() {
        // Every child is created here, and the public methods rely on dynamicScale and
        // valueLabelPanel already existing.
        initComponents();
    }

    
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        leftFillerLabel = new javax.swing.JLabel();
        currentLabel = new javax.swing.JLabel();
        ledFillLabel = new javax.swing.JLabel();
        dynamicScale = new zennotra.tb2gui.panels.autobadeditor.DynamicScale();
        valueLabelPanel = new javax.swing.JPanel();
        yellowLabel = new javax.swing.JLabel();
        redLabel = new javax.swing.JLabel();
        badLabel = new javax.swing.JLabel();
        weightLabel = new javax.swing.JLabel();

        // Columns: dynamicScale 0, which takes the spare width via weightx 1.0; currentLabel 1;
        // valueLabelPanel 2; ledFillLabel 3.
        setLayout(new java.awt.GridBagLayout());

        currentLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        currentLabel.setText("Current");
        currentLabel.setMinimumSize(new java.awt.Dimension(50, 18));
        currentLabel.setPreferredSize(new java.awt.Dimension(55, 18));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(currentLabel, gridBagConstraints);

        // An empty label fixed at 15x15 with 2-pixel side insets, the same size and side insets as
        // the LED in ThresholdEditor, so the column keeps that width.
        ledFillLabel.setMinimumSize(new java.awt.Dimension(15, 15));
        ledFillLabel.setPreferredSize(new java.awt.Dimension(15, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(ledFillLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(dynamicScale, gridBagConstraints);

        // Groups the four 60-pixel captions in their own GridBag row so enableLabelPanel can hide
        // them together.
        valueLabelPanel.setLayout(new java.awt.GridBagLayout());

        yellowLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        yellowLabel.setText("Yellow");
        yellowLabel.setMinimumSize(new java.awt.Dimension(60, 18));
        yellowLabel.setPreferredSize(new java.awt.Dimension(60, 18));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        valueLabelPanel.add(yellowLabel, gridBagConstraints);

        redLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        redLabel.setText("Red");
        redLabel.setMinimumSize(new java.awt.Dimension(60, 18));
        redLabel.setPreferredSize(new java.awt.Dimension(60, 18));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        valueLabelPanel.add(redLabel, gridBagConstraints);

        badLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        badLabel.setText("Bad");
        badLabel.setMinimumSize(new java.awt.Dimension(60, 18));
        badLabel.setPreferredSize(new java.awt.Dimension(60, 18));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        valueLabelPanel.add(badLabel, gridBagConstraints);

        weightLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        weightLabel.setText("Weight");
        weightLabel.setMinimumSize(new java.awt.Dimension(60, 18));
        weightLabel.setPreferredSize(new java.awt.Dimension(60, 18));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        valueLabelPanel.add(weightLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        add(valueLabelPanel, gridBagConstraints);

    }// </editor-fold>                        

    
    // Variables declaration - do not modify                     
    private javax.swing.JLabel badLabel;
    private javax.swing.JLabel currentLabel;
    private zennotra.tb2gui.panels.autobadeditor.DynamicScale dynamicScale;
    private javax.swing.JLabel ledFillLabel;
    private javax.swing.JLabel leftFillerLabel;
    private javax.swing.JLabel redLabel;
    private javax.swing.JPanel valueLabelPanel;
    private javax.swing.JLabel weightLabel;
    private javax.swing.JLabel yellowLabel;
    // End of variables declaration   

    public void setScaleWidth(int width){
      dynamicScale.setDrawWidth(width);
    }

    /**
     * Forwards the refresh rate unchanged to dynamicScale.setUpdateTime.
     */
    public void setUpdateTime(int refreshRate) {
        dynamicScale.setUpdateTime(refreshRate);
    }

    /**
     * Hides or shows all four captions as one panel; Current and the scale stay visible.
     */
    public void enableLabelPanel(boolean enable) {
        valueLabelPanel.setVisible(enable);
    }
}
