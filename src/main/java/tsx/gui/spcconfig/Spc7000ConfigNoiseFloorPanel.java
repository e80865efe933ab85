/*
 * Groups four channel noise-floor sub-panels in a 2x2 grid and keeps their spinners and check
 * boxes in step with one observed Spc7000InpParams object. Each input component's name is its key
 * into the params. updateParameterPage copies params values into the components, and
 * fillParameterPage copies component values back into params; both walk the whole component tree
 * recursively. setParams swaps the observed object by detaching from the old one, then attaching
 * to and refreshing from the new one. A shared updateDisabled flag stops either copy from starting
 * while one is already running.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.paramaccess.spc7k.Spc7000InpParams;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * Panel to configure the noise floor for different types of ports/cards.
 *
 */
public class Spc7000ConfigNoiseFloorPanel extends AbstractConfigPanel
{

    /**
     * Null until setParams supplies an object; addObservers and removeObservers skip registration
     * while it is null.
     */
    private Spc7000InpParams params;
    /**
     * True only while a copy between params and components is running; both page methods return at
     * once when it is set, so a change raised during that copy cannot start another one.
     */
    private boolean updateDisabled = false;
    /**
     * One sub-panel per channel type; the spinners and check boxes inside them are what the
     * recursive walks read and write.
     */
    private Spc7000ConfigNoiseFloorChannelPanel analogPanel;
    private Spc7000ConfigNoiseFloorChannelPanel canonPanel;
    private Spc7000ConfigNoiseFloorChannelPanel fujinonPanel;
    private Spc7000ConfigNoiseFloorChannelPanel prestonPanel;

    /**
     * Creates a new form Spc7000ConfigNoiseFloorPanel
     */
    public Spc7000ConfigNoiseFloorPanel()
    {
        initComponents();

        // Starts detached: nothing is observed until setParams receives a non-null object.
        params = null;
    }

    private void initComponents()
    {
        // Instantiate the individual panels for the noise floor values
        canonPanel = new Spc7000ConfigNoiseFloorChannelPanel(Spc7000ConfigNoiseFloorChannelPanel.FilterChannelTypeEnum.CANON_DIG);
        prestonPanel = new Spc7000ConfigNoiseFloorChannelPanel(Spc7000ConfigNoiseFloorChannelPanel.FilterChannelTypeEnum.PRESTON_DIG);
        fujinonPanel = new Spc7000ConfigNoiseFloorChannelPanel(Spc7000ConfigNoiseFloorChannelPanel.FilterChannelTypeEnum.FUJINON_DIG);
        analogPanel = new Spc7000ConfigNoiseFloorChannelPanel(Spc7000ConfigNoiseFloorChannelPanel.FilterChannelTypeEnum.FUJINON_ANA);

        // Main layout for this panel
        setLayout(new GridBagLayout());

        // Canon Panel
        canonPanel.setBorder(BorderFactory.createTitledBorder("Canon Digital"));
        // Preston, Fujinon and Analog get explicit cells (1,0), (0,1) and (1,1); Canon gets column
        // 0 with gridy left at its default. Each panel gets a 5-pixel inset, and a fresh
        // constraints object per panel keeps settings from carrying over to the next add.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(canonPanel, gridBagConstraints);

        // Preston Panel
        prestonPanel.setBorder(BorderFactory.createTitledBorder("Preston Digital"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(prestonPanel, gridBagConstraints);

        // Fujinon Panel
        fujinonPanel.setBorder(BorderFactory.createTitledBorder("Fujinon Digital"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(fujinonPanel, gridBagConstraints);

        // Analog Panel
        analogPanel.setBorder(BorderFactory.createTitledBorder("Analog Ports"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(analogPanel, gridBagConstraints);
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
        // Passing the same object again, including null after null, does nothing, so the observer
        // is never registered twice.
        if (this.params == params) {
            return;
        }

        // Order matters: detach from the old object before replacing the reference, then attach to
        // the new one, which also refreshes the components from it.
        removeObservers();
        this.params = params;
        addObservers();
    }

    /**
     * It is used to obtain the parameters of an specific panel that are represented by components
     * inside it.
     *
     * @param jPanel
     * @param inpParams
     */
    private static void getParameters(JPanel jPanel, Spc7000InpParams inpParams)
    {
        // Copies values from inpParams into the components, looking each one up by the component's
        // name. It descends into every nested JPanel, so components at any depth are reached.
        for (Component comp: jPanel.getComponents()) {
            if (comp instanceof JPanel) {
                JPanel compJPan = (JPanel) comp;
                getParameters(compJPan, inpParams);
            }
            else if (comp instanceof JSpinner) {
                JSpinner compJSpin = (JSpinner) comp;
                Object objVal = compJSpin.getValue();
                // Integer spinners get the value truncated toward zero, so 12.9 becomes 12; a
                // spinner holding any other Number type is left unchanged.
                double param = inpParams.getValue(compJSpin.getName());
                if (objVal instanceof Integer) {
                    compJSpin.setValue((int) param);
                }
                else if (objVal instanceof Double) {
                    compJSpin.setValue(param);
                }
            }
            else if (comp instanceof JCheckBox) {
                JCheckBox compJChk = (JCheckBox) comp;
                double param = inpParams.getValue(compJChk.getName());
                // Any non-zero value checks the box, such as 1.0 or 0.5; only exactly 0.0 clears
                // it.
                compJChk.setSelected(0.0 != param);
            }
        }
    }

    /**
     * It is used to set the <code>Spc7000InpParams</code> that are represented by this panel.
     *
     * @param jPanel
     * @param inpParams
     */
    private static void setParameters(JPanel jPanel, Spc7000InpParams inpParams)
    {
        // Mirror of getParameters: it walks the same tree and writes each component's current
        // value into inpParams under that component's name.
        for (Component comp: jPanel.getComponents()) {
            if (comp instanceof JPanel) {
                JPanel compJPan = (JPanel) comp;
                setParameters(compJPan, inpParams);
            }
            else if (comp instanceof JSpinner) {
                JSpinner compJSpin = (JSpinner) comp;
                Object objVal = compJSpin.getValue();
                // Stays 0.0 when the spinner holds neither an Integer nor a Double, so such a
                // spinner writes zero.
                double dblValue = 0.0;
                if (objVal instanceof Integer) {
                    int intVal = (Integer) objVal;
                    dblValue = intVal;
                }
                else if (objVal instanceof Double) {
                    dblValue = (Double) objVal;
                }
                inpParams.setValue(compJSpin.getName(), dblValue);
            }
            else if (comp instanceof JCheckBox) {
                JCheckBox compJChk = (JCheckBox) comp;
                // A selected box is stored as 1.0 and a cleared one as 0.0, which matches the
                // non-zero test used when reading.
                double dblValue = (compJChk.isSelected() ? 1.0 : 0.0);
                inpParams.setValue(compJChk.getName(), dblValue);
            }
        }
    }

    @Override
    protected void updateParameterPage()
    {
        // Avoid multiple observers to fill me in.
        if (updateDisabled) {
            return;
        }
        // The saved value is always false here, because the guard above returned otherwise;
        // restoring it reopens the page for the next notification.
        boolean tempUpdateDisabled = updateDisabled;
        updateDisabled = true;

        // Model to view, starting at this panel so that all four sub-panels are covered.
        getParameters(this, params);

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

        // View to model: every component reached writes its value into params.
        setParameters(this, params);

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
            // Refreshes right after registering, so the components show the new object's values
            // before any change notification arrives.
            updateParameterPage();
        }
    }

}
