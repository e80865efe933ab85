/*
 * Shows one speed-controller gain per port, one Canon digital and six analog, as percentage
 * spinners and keeps them in step with an observed Spc7000InpParams object. Stored gains run up to
 * 32768 for the digital port and 4096 for analog ports. updateParameterPage converts stored values
 * to percentages on the way in, and fillParameterPage converts them back on the way out. Every
 * spinner carries one shared change listener, so each edit writes the whole panel back to params.
 * updateDisabled keeps the load into the spinners from firing a write-back, and a red warning
 * strip appears when params are invalid or report an incompatible page version.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.daisy.level2.L2ParamPacket;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpParams;
import com.j3d.generics.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tsx.gui.components.SpeedCtrlGainAdjustmentComponent;

/**
 * This panel represents the gain of the speed ctls for each of the ports of HD-SPC7000.
 *
 */
public class Spc7000ConfigSpeedCtlrGainPanel extends AbstractConfigPanel
{

    /**
     * Upper bounds of the stored gain for the digital and analog ports; both percentage
     * conversions use 0 as the lower bound.
     */
    private static final int GAIN_MAX_DIGITAL = 32768;
    private static final int GAIN_MAX_ANALOG = 4096;

    private Spc7000InpParams params;
    /**
     * Set while a copy is running. While it is set, the spinner listener's call to
     * fillParameterPage returns at once, so loading values into the spinners does not write them
     * straight back into params.
     */
    private boolean updateDisabled = false;

    /**
     * Shared by every spinner in the panel: any single spinner change writes all spinners' values
     * to params, not only the one that changed.
     */
    private ChangeListener changeListener = new ChangeListener()
    {
        @Override
        public void stateChanged(ChangeEvent e)
        {
            fillParameterPage();
        }

    };

    // Variables declaration - do not modify
    private javax.swing.JLabel jLabelGain;
    private javax.swing.JLabel jLabelSpacer;
    private javax.swing.JPanel portsPanel;
    private SpeedCtrlGainAdjustmentComponent speedCtrlGainAdjustmentComponentAnalog1;
    private SpeedCtrlGainAdjustmentComponent speedCtrlGainAdjustmentComponentAnalog2;
    private SpeedCtrlGainAdjustmentComponent speedCtrlGainAdjustmentComponentAnalog3;
    private SpeedCtrlGainAdjustmentComponent speedCtrlGainAdjustmentComponentAnalog4;
    private SpeedCtrlGainAdjustmentComponent speedCtrlGainAdjustmentComponentAnalog5;
    private SpeedCtrlGainAdjustmentComponent speedCtrlGainAdjustmentComponentAnalog6;
    private SpeedCtrlGainAdjustmentComponent speedCtrlGainAdjustmentComponentDigitalCanon;
    private javax.swing.JLabel warnLabel;
    private javax.swing.JPanel warnPanel;
    // End of variables declaration

    /**
     * Creates new form Spc7000ConfigSpeedCtlrGainPanel
     */
    public Spc7000ConfigSpeedCtlrGainPanel()
    {
        initComponents();

        // Must run after initComponents, because the listener walk only finds spinners that have
        // already been added.
        initThis();

        // Hidden until updateWarning finds an invalid or incompatible params object; it stays
        // hidden while no params are set.
        warnPanel.setVisible(false);
    }

    private void initComponents()
    {
        portsPanel = new javax.swing.JPanel();
        speedCtrlGainAdjustmentComponentDigitalCanon = new tsx.gui.components.SpeedCtrlGainAdjustmentComponent(SpeedCtrlGainAdjustmentComponent.ScaleIncCtlrEnum.DIG_CANON);
        speedCtrlGainAdjustmentComponentAnalog1 = new tsx.gui.components.SpeedCtrlGainAdjustmentComponent(SpeedCtrlGainAdjustmentComponent.ScaleIncCtlrEnum.ANALOG1);
        speedCtrlGainAdjustmentComponentAnalog2 = new tsx.gui.components.SpeedCtrlGainAdjustmentComponent(SpeedCtrlGainAdjustmentComponent.ScaleIncCtlrEnum.ANALOG2);
        speedCtrlGainAdjustmentComponentAnalog3 = new tsx.gui.components.SpeedCtrlGainAdjustmentComponent(SpeedCtrlGainAdjustmentComponent.ScaleIncCtlrEnum.ANALOG3);
        speedCtrlGainAdjustmentComponentAnalog4 = new tsx.gui.components.SpeedCtrlGainAdjustmentComponent(SpeedCtrlGainAdjustmentComponent.ScaleIncCtlrEnum.ANALOG4);
        speedCtrlGainAdjustmentComponentAnalog5 = new tsx.gui.components.SpeedCtrlGainAdjustmentComponent(SpeedCtrlGainAdjustmentComponent.ScaleIncCtlrEnum.ANALOG5);
        speedCtrlGainAdjustmentComponentAnalog6 = new tsx.gui.components.SpeedCtrlGainAdjustmentComponent(SpeedCtrlGainAdjustmentComponent.ScaleIncCtlrEnum.ANALOG6);
        jLabelGain = new javax.swing.JLabel();
        jLabelSpacer = new javax.swing.JLabel();
        warnPanel = new javax.swing.JPanel();
        warnLabel = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        portsPanel.setLayout(new java.awt.GridBagLayout());

        // portsPanel rows: row 0 holds a blank spacer in column 0 and the Gain header in column 1.
        // The Canon component sits in row 1, row 2 is left empty, and analog ports 1 to 6 fill
        // rows 3 to 8, each spanning three columns and filling its cell.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        portsPanel.add(speedCtrlGainAdjustmentComponentDigitalCanon, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        portsPanel.add(speedCtrlGainAdjustmentComponentAnalog1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        portsPanel.add(speedCtrlGainAdjustmentComponentAnalog2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        portsPanel.add(speedCtrlGainAdjustmentComponentAnalog3, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        portsPanel.add(speedCtrlGainAdjustmentComponentAnalog4, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        portsPanel.add(speedCtrlGainAdjustmentComponentAnalog5, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        portsPanel.add(speedCtrlGainAdjustmentComponentAnalog6, gridBagConstraints);

        jLabelGain.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelGain.setText("Gain");
        jLabelGain.setPreferredSize(new java.awt.Dimension(75, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        portsPanel.add(jLabelGain, gridBagConstraints);

        jLabelSpacer.setText(" ");
        jLabelSpacer.setPreferredSize(new java.awt.Dimension(75, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        portsPanel.add(jLabelSpacer, gridBagConstraints);

        // The port rows fill the centre, and the warning strip sits above them.
        add(portsPanel, java.awt.BorderLayout.CENTER);

        // A red 2-pixel line inside a 2-pixel empty margin.
        warnPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(2, 2, 2, 2),
            BorderFactory.createLineBorder(Color.red, 2)));

        warnLabel.setForeground(java.awt.Color.red);
        warnLabel.setText("Not Supported. Please update SPC Firmware");
        warnPanel.add(warnLabel);

        add(warnPanel, BorderLayout.NORTH);
    }

    @Override
    protected void updateParameterPage()
    {
        // Avoid multiple observers to fill me in.
        if (updateDisabled) {
            return;
        }
        // The saved value is always false here, because the guard above returned otherwise.
        boolean tempUpdateDisabled = updateDisabled;
        updateDisabled = true;

        // Model to view, starting at portsPanel with isAnalog false; each gain component then
        // supplies its own analog flag for its spinners.
        getParameters(portsPanel, params, false);
        // Warning visibility is checked again on every refresh, so it follows changes to VERSION
        // and validity in params.
        updateWarning();

        updateDisabled = tempUpdateDisabled;
    }

    @Override
    protected void fillParameterPage()
    {

        // Avoid multiple observers to fill me in.
        if (updateDisabled) {
            return;
        }
        boolean tempUpdateDisabled = updateDisabled;
        updateDisabled = true;

        // The walk starts at portsPanel. It descends only into
        // SpeedCtrlGainAdjustmentComponent children, and only spinners it actually reaches are
        // written.
        setParameters(portsPanel, params, false);

        updateDisabled = tempUpdateDisabled;
    }

    @Override
    protected void removeObservers()
    {
        if (params != null) {
            params.deleteObserver(this);
        }
    }

    @Override
    protected void addObservers()
    {
        if (params != null) {
            params.addObserver(this);
            // Loads the new object's values into the spinners and updates the warning immediately
            // after registering.
            updateParameterPage();
        }
    }

    public Spc7000InpParams getParams()
    {
        return params;
    }

    /**
     * It is used to set the <code>Spc7000InpParams</code> that will be represented by this panel.
     *
     * @param params the parameters that will be represented by this panel.
     */
    public void setParams(Spc7000InpParams params)
    {
        // The same object, including null after null, is a no-op, so the observer is never
        // registered twice.
        if (this.params == params) {
            return;
        }

        // Detach from the old object before swapping the reference, then attach to and refresh
        // from the new one.
        removeObservers();
        this.params = params;
        addObservers();
    }

    private void initThis()
    {
        params = null;

        // Add the change listener to every spinner inside this panel
        addChangeListenerToSpinners(this, changeListener);
    }

    /**
     * It is used to obtain the parameters of an specific panel that are represented by components
     * inside it.
     *
     * @param jPanel
     * @param inpParams
     * @param isAnalog
     */
    private static void getParameters(JPanel jPanel, Spc7000InpParams inpParams, boolean isAnalog)
    {

        // Only SpeedCtrlGainAdjustmentComponent children are descended into, each with its own
        // isAnalog flag. Other nested panels are skipped, and the flag passed in applies only to
        // spinners found directly in jPanel.
        for (Component comp: jPanel.getComponents()) {
            if (comp instanceof SpeedCtrlGainAdjustmentComponent) {
                SpeedCtrlGainAdjustmentComponent speedCtlrJPan = (SpeedCtrlGainAdjustmentComponent) comp;
                getParameters(speedCtlrJPan, inpParams, speedCtlrJPan.isAnalog());
            }
            else if (comp instanceof JSpinner) {
                JSpinner compJSpin = (JSpinner) comp;
                Object objVal = compJSpin.getValue();
                // The stored value becomes a percentage of the 0-to-max range for the port's type;
                // Integer spinners receive it truncated, so 49.9 shows as 49.
                double paramD = inpParams.getValue(compJSpin.getName());
                double parPct = Utils.getValueInPercentage(
                    paramD, 0.0, isAnalog ? GAIN_MAX_ANALOG : GAIN_MAX_DIGITAL);
                if (objVal instanceof Integer) {
                    compJSpin.setValue((int) parPct);
                }
                else if (objVal instanceof Double) {
                    compJSpin.setValue(parPct);
                }
            }
        }
    }

    /**
     * It is used to set the <code>Spc7000InpParams</code> that are represented by this panel.
     *
     * @param jPanel
     * @param inpParams
     * @param isAnalog
     */
    private static void setParameters(JPanel jPanel, Spc7000InpParams inpParams,
        boolean isAnalog)
    {
        // Reverse path: each spinner reached has its percentage converted back to the stored
        // 0-to-max scale and written to params under the spinner's name.
        for (Component comp: jPanel.getComponents()) {
            if (comp instanceof SpeedCtrlGainAdjustmentComponent) {
                SpeedCtrlGainAdjustmentComponent speedCtlrJPan = (SpeedCtrlGainAdjustmentComponent) comp;
                setParameters(speedCtlrJPan, inpParams, speedCtlrJPan.isAnalog());
            }
            else if (comp instanceof JSpinner) {
                JSpinner compJSpin = (JSpinner) comp;
                Object objVal = compJSpin.getValue();
                // A spinner holding neither an Integer nor a Double counts as 0 percent, so zero
                // is written for it.
                double valPct = 0.0;
                double valSpc = 0.0;
                if (objVal instanceof Integer) {
                    int intVal = (Integer) objVal;
                    valPct = intVal;
                }
                else if (objVal instanceof Double) {
                    valPct = (Double) objVal;
                }

                valSpc = Utils.getValueFromPercentage(valPct, 0.0,
                    isAnalog ? GAIN_MAX_ANALOG : GAIN_MAX_DIGITAL);
                inpParams.setValue(compJSpin.getName(), valSpc);
            }
        }
    }

    /**
     * It is used to show/hide the warning indicating that your firmware is not the one that
     * supports this feature.
     */
    private void updateWarning()
    {
        // With no params set, the warning keeps whatever visibility it already had.
        if (params != null) {
            int fwVersion = (int) params.getValue(Spc7000Config.VERSION);
            // The required page version is packed from the two parts 0 and 2, then compared with
            // the VERSION value read as an int.
            int expectedFwVersion = L2ParamPacket.packRegisterPageVersion(0, 2);

            // The panel counts as compatible only when params are valid and the board page check
            // passes; if either fails, the warning is shown.
            boolean compatible = params.isValid() &&
                L2ParamPacket.isBoardPageNewerCompatible(
                    fwVersion, expectedFwVersion);

            warnPanel.setVisible(!compatible);
        }
    }

    /**
     * It is used to add a change listener to all the JSpinners inside the specified component
     * (including other components).
     *
     * @param panel
     * @param cListener
     */
    private static void addChangeListenerToSpinners(Container panel, ChangeListener cListener)
    {
        // Unlike the gain walks, this descends into every JPanel at any depth, so spinners inside
        // any nested panel, including the gain components, get the listener.
        for (Component component: panel.getComponents()) {
            if (component instanceof JSpinner) {
                JSpinner speedCtlr = (JSpinner) component;
                speedCtlr.addChangeListener(cListener);
            }
            else if (component instanceof JPanel) {
                addChangeListenerToSpinners((JPanel) component, cListener);
            }
        }
    }

}
