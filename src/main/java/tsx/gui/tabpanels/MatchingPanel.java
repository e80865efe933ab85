/*
 * Lays out two MatchingComponent widgets, titled Focus and Iris, one above the other. setTsxInfo
 * registers the panel as an Observer on the collection's motor, metric, combined and calibration
 * objects, and as a property listener on its SPC-5000 I/O object. Those callbacks arrive through
 * update and propertyChange.
 */
package tsx.gui.tabpanels;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import tsx.control.TsxInfoCollection;
import tsx.gui.components.MatchingComponent;

public class MatchingPanel extends JPanel implements Observer, PropertyChangeListener {

    private TsxInfoCollection tsxInfo;
    private MatchingComponent matchingComponent1;
    private MatchingComponent matchingComponent2;

    /**
     * Creates new form MatchingPanel
     */
    public MatchingPanel() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        matchingComponent1 = new MatchingComponent();
        matchingComponent2 = new MatchingComponent();

        setLayout(new GridBagLayout());

        // The Focus widget uses default constraints and lands in the first cell. The Iris widget
        // is placed explicitly at column 0, row 1, directly below it.
        matchingComponent1.setBorder(BorderFactory.createTitledBorder("Focus"));
        add(matchingComponent1, new GridBagConstraints());

        matchingComponent2.setBorder(BorderFactory.createTitledBorder("Iris"));
        matchingComponent2.setMainSliderMaxFont(new Font("Arial", 0, 10));
        // On the Iris slider the maximum end is labelled "Open" and the minimum end "Close".
        matchingComponent2.setMainSliderMaxText("Open");
        matchingComponent2.setMainSliderMinText("Close");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(matchingComponent2, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    public void setTsxInfo(final TsxInfoCollection tsxInfo) {
        // The same collection returns early, so no listener is added twice.
        if (tsxInfo.equals(this.tsxInfo)) {
            return;
        }
        // Registrations on the previous collection are removed before new ones are added, so the
        // panel never receives callbacks from two collections at once.
        if (this.tsxInfo != null) {
            this.tsxInfo.getTsxMotor().deleteObserver(this);
            this.tsxInfo.getTsxMetric().deleteObserver(this);
            this.tsxInfo.getTsxCombined().deleteObserver(this);
            this.tsxInfo.getTsxCalib().deleteObserver(this);
            this.tsxInfo.getJ3dioSpc5000().removePropertyChangeListener(this);
        }
        tsxInfo.getTsxMotor().addObserver(this);
        tsxInfo.getTsxMetric().addObserver(this);
        tsxInfo.getTsxCombined().addObserver(this);
        tsxInfo.getTsxCalib().addObserver(this);
        tsxInfo.getJ3dioSpc5000().addPropertyChangeListener(this);
        // The field is assigned only after registration, so the next call detaches from this
        // collection.
        this.tsxInfo = tsxInfo;
    }

    /**
     * Implements the Observer interface.
     *
     * @param o the source
     * @param arg the data
     */
    @Override
    public void update(Observable o, Object arg) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }
}
