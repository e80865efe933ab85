/*
 * Builds a fixed Swing grid that shows one recalibration row for each of six analog ports under a
 * header row labelled Min, Max, Cur. Min and Cur. Max. The constructor lays everything out once
 * through initComponents, and the six row components are kept in fields so that setEnabled can
 * later pass the enabled state on to them. The header labels sit directly in this panel, while the
 * six rows are stacked in a nested panel placed below the headers.
 */
package tsx.gui.spcconfig;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import tsx.gui.components.RecalibratePositionComponent;

/**
 * This panel represents the automatically scaled ports.<br>
 * It shows the min., max., current min. and current max. of each analog port.
 */
public class Spc7000ConfigAnalogPortsAutoScalerPanel extends JPanel {

    /**
     * Each field holds the row for one port. They are fields rather than locals only because
     * setEnabled has to reach them after construction.
     */
    private RecalibratePositionComponent recalibratePositionComponentAnalog1;
    private RecalibratePositionComponent recalibratePositionComponentAnalog2;
    private RecalibratePositionComponent recalibratePositionComponentAnalog3;
    private RecalibratePositionComponent recalibratePositionComponentAnalog4;
    private RecalibratePositionComponent recalibratePositionComponentAnalog5;
    private RecalibratePositionComponent recalibratePositionComponentAnalog6;

    /**
     * Creates new form Spc7000ConfigAnalogPortsAutoScalerPanel
     */
    public Spc7000ConfigAnalogPortsAutoScalerPanel() {
        // All child components are created and placed here, so the six fields are non-null once
        // the constructor returns.
        initComponents();
    }

    /**
     * Creates the header labels and port rows and places them in a two-level GridBagLayout.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The header labels are locals because nothing changes their text or state after layout.
        JLabel jLabelSpacer1             = new JLabel();
        JLabel jLabelScaleAbsMin         = new JLabel();
        JLabel jLabelScaleAbsMax         = new JLabel();
        JLabel jLabelSpacer2             = new JLabel();
        JLabel jLabelScaleAbsCurMin      = new JLabel();
        JLabel jLabelScaleAbsCurMax      = new JLabel();
        JLabel jLabelSpacer3             = new JLabel();

        // The port rows go into this inner panel so they can occupy a single cell of the outer
        // grid, spanning several header columns.
        JPanel jPanelPorts             = new JPanel();

        // The enum constant passed in ties each component to its port, and the order here puts
        // ANALOG1 to ANALOG6 into rows 0 to 5 below.
        recalibratePositionComponentAnalog1 = new RecalibratePositionComponent(RecalibratePositionComponent.ScaleAbsPortEnum.ANALOG1);
        recalibratePositionComponentAnalog2 = new RecalibratePositionComponent(RecalibratePositionComponent.ScaleAbsPortEnum.ANALOG2);
        recalibratePositionComponentAnalog3 = new RecalibratePositionComponent(RecalibratePositionComponent.ScaleAbsPortEnum.ANALOG3);
        recalibratePositionComponentAnalog4 = new RecalibratePositionComponent(RecalibratePositionComponent.ScaleAbsPortEnum.ANALOG4);
        recalibratePositionComponentAnalog5 = new RecalibratePositionComponent(RecalibratePositionComponent.ScaleAbsPortEnum.ANALOG5);
        recalibratePositionComponentAnalog6 = new RecalibratePositionComponent(RecalibratePositionComponent.ScaleAbsPortEnum.ANALOG6);

        setLayout(new GridBagLayout());

        // A large maximum lets the spacer stretch, while the 65 by 14 minimum and preferred sizes
        // match the headings so every header column starts at the same width.
        jLabelSpacer1.setMaximumSize(new Dimension(32767, 32767));
        jLabelSpacer1.setMinimumSize(new Dimension(65, 14));
        jLabelSpacer1.setPreferredSize(new Dimension(65, 14));
        // A new constraints object is made for each component so settings such as the insets added
        // below cannot carry over to later components.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelSpacer1, gridBagConstraints);

        jLabelScaleAbsMin.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelScaleAbsMin.setText("Min");
        jLabelScaleAbsMin.setMaximumSize(new Dimension(32767, 32767));
        jLabelScaleAbsMin.setMinimumSize(new Dimension(65, 14));
        jLabelScaleAbsMin.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelScaleAbsMin, gridBagConstraints);

        jLabelScaleAbsMax.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelScaleAbsMax.setText("Max");
        jLabelScaleAbsMax.setMaximumSize(new Dimension(32767, 32767));
        jLabelScaleAbsMax.setMinimumSize(new Dimension(65, 14));
        jLabelScaleAbsMax.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelScaleAbsMax, gridBagConstraints);

        jLabelSpacer2.setMaximumSize(new Dimension(32767, 32767));
        jLabelSpacer2.setMinimumSize(new Dimension(65, 14));
        jLabelSpacer2.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Only this spacer gets 5 pixels of padding on each side, which widens the gap between the
        // Min/Max pair and the Cur. Min/Cur. Max pair. Its cell's preferred width becomes 65 + 5 +
        // 5 = 75.
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(jLabelSpacer2, gridBagConstraints);

        jLabelScaleAbsCurMin.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelScaleAbsCurMin.setText("Cur. Min");
        jLabelScaleAbsCurMin.setMaximumSize(new Dimension(32767, 32767));
        jLabelScaleAbsCurMin.setMinimumSize(new Dimension(65, 14));
        jLabelScaleAbsCurMin.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelScaleAbsCurMin, gridBagConstraints);

        jLabelScaleAbsCurMax.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelScaleAbsCurMax.setText("Cur. Max");
        jLabelScaleAbsCurMax.setMaximumSize(new Dimension(32767, 32767));
        jLabelScaleAbsCurMax.setMinimumSize(new Dimension(65, 14));
        jLabelScaleAbsCurMax.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelScaleAbsCurMax, gridBagConstraints);

        // The trailing spacer in column 6 mirrors the leading one in column 0.
        jLabelSpacer3.setMaximumSize(new Dimension(32767, 32767));
        jLabelSpacer3.setMinimumSize(new Dimension(65, 14));
        jLabelSpacer3.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelSpacer3, gridBagConstraints);

        jPanelPorts.setLayout(new GridBagLayout());

        // Default constraints use relative placement; because this is the first component added to
        // the empty panel, it lands at column 0, row 0, just above the explicitly placed rows 1 to
        // 5.
        jPanelPorts.add(recalibratePositionComponentAnalog1, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        jPanelPorts.add(recalibratePositionComponentAnalog2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        jPanelPorts.add(recalibratePositionComponentAnalog3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        jPanelPorts.add(recalibratePositionComponentAnalog4, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        jPanelPorts.add(recalibratePositionComponentAnalog5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        jPanelPorts.add(recalibratePositionComponentAnalog6, gridBagConstraints);

        // The inner panel sits in row 1 and spans columns 1 to 6 (gridwidth 6), so it lies under
        // the Min heading through to the trailing spacer. Column 0 stays empty in this row,
        // keeping the left spacer's width as an indent.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jPanelPorts, gridBagConstraints);
    }

    /**
     * In Swing, calling setEnabled on a container does not change its children, so this override
     * forwards the state to each of the six port rows.
     */
    @Override
    public void setEnabled(boolean enabled) {

        // The panel's own enabled flag is updated first, then the same value is copied to each
        // row, so isEnabled on the panel matches the rows after the call.
        super.setEnabled(enabled);

        recalibratePositionComponentAnalog1.setEnabled(enabled);
        recalibratePositionComponentAnalog2.setEnabled(enabled);
        recalibratePositionComponentAnalog3.setEnabled(enabled);
        recalibratePositionComponentAnalog4.setEnabled(enabled);
        recalibratePositionComponentAnalog5.setEnabled(enabled);
        recalibratePositionComponentAnalog6.setEnabled(enabled);
    }

}
