/*
 * Lays out the auto-nuller view for six analog inputs as a two-row header above six
 * RecalibrateSpeedComponent rows, one per ScaleIncPortEnum input from ANALOG1 to ANALOG6. The
 * header captions the expected null position, the calibration tolerance and the controller dead
 * zone, then an empty spacer, then the current null position and the current dead zone. A second
 * spacer closes the header. Each data row spans all seven header columns. setEnabled is overridden
 * to pass the enabled state to every row, because a Swing container's setEnabled does not reach
 * its children.
 */
package tsx.gui.spcconfig;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import tsx.gui.components.RecalibrateSpeedComponent;

public class Spc7000ConfigAnalogPortsAutoNullerPanel extends JPanel {

    /**
     * Builds every component and constraint through initComponents; the six recalibration fields
     * exist only after this returns, and setEnabled dereferences them.
     */
    public Spc7000ConfigAnalogPortsAutoNullerPanel() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Twelve header labels: ten captions split over two rows and two blank spacers. They are
        // locals because only the recalibration rows are touched after layout.
        JLabel jLabelDefNulp1 = new JLabel();
        JLabel jLabelDefNulp2 = new JLabel();
        JLabel jLabelDefDead1 = new JLabel();
        JLabel jLabelDefDead2 = new JLabel();
        JLabel jLabelUseDead1 = new JLabel();
        JLabel jLabelUseDead2 = new JLabel();
        JLabel jLabelSpacer1 = new JLabel();
        JLabel jLabelNulp1 = new JLabel();
        JLabel jLabelNulp2 = new JLabel();
        JLabel jLabelDead1 = new JLabel();
        JLabel jLabelDead2 = new JLabel();
        JLabel jLabelSpacer2 = new JLabel();
        // One RecalibrateSpeedComponent per input, each bound to its ScaleIncPortEnum constant.
        // The constant, not the field name or the grid row, decides which input a row serves.
        recalibrateSpeedComponentAnalog1 = new RecalibrateSpeedComponent(RecalibrateSpeedComponent.ScaleIncPortEnum.ANALOG1);
        recalibrateSpeedComponentAnalog2 = new RecalibrateSpeedComponent(RecalibrateSpeedComponent.ScaleIncPortEnum.ANALOG2);
        recalibrateSpeedComponentAnalog3 = new RecalibrateSpeedComponent(RecalibrateSpeedComponent.ScaleIncPortEnum.ANALOG3);
        recalibrateSpeedComponentAnalog4 = new RecalibrateSpeedComponent(RecalibrateSpeedComponent.ScaleIncPortEnum.ANALOG4);
        recalibrateSpeedComponentAnalog5 = new RecalibrateSpeedComponent(RecalibrateSpeedComponent.ScaleIncPortEnum.ANALOG5);
        recalibrateSpeedComponentAnalog6 = new RecalibrateSpeedComponent(RecalibrateSpeedComponent.ScaleIncPortEnum.ANALOG6);

        setLayout(new GridBagLayout());

        // Every header label gets the same sizing: 65 by 14 pixels as minimum and preferred size
        // and 32767 as maximum, with fill BOTH letting it stretch to fill its cell.
        jLabelDefNulp1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelDefNulp1.setText("Expected");
        jLabelDefNulp1.setMaximumSize(new Dimension(32767, 32767));
        jLabelDefNulp1.setMinimumSize(new Dimension(65, 14));
        jLabelDefNulp1.setPreferredSize(new Dimension(65, 14));
        // No gridx or gridy is set, so both keep GridBagConstraints.RELATIVE and the cell follows
        // from the previously added component; as the first component, this caption starts the
        // grid.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelDefNulp1, gridBagConstraints);

        jLabelDefNulp2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelDefNulp2.setText("Null Position");
        jLabelDefNulp2.setMaximumSize(new Dimension(32767, 32767));
        jLabelDefNulp2.setMinimumSize(new Dimension(65, 14));
        jLabelDefNulp2.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelDefNulp2, gridBagConstraints);

        jLabelDefDead1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelDefDead1.setText("Calibration");
        jLabelDefDead1.setMaximumSize(new Dimension(32767, 32767));
        jLabelDefDead1.setMinimumSize(new Dimension(65, 14));
        jLabelDefDead1.setPreferredSize(new Dimension(65, 14));
        // Only RELATIVE defaults again, so this caption's cell depends on jLabelDefNulp2 having
        // been added just before. Reordering these add calls moves this caption, while "Tolerance"
        // stays fixed at column 1, row 1.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelDefDead1, gridBagConstraints);

        jLabelDefDead2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelDefDead2.setText("Tolerance");
        jLabelDefDead2.setMaximumSize(new Dimension(32767, 32767));
        jLabelDefDead2.setMinimumSize(new Dimension(65, 14));
        jLabelDefDead2.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelDefDead2, gridBagConstraints);

        jLabelUseDead1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelUseDead1.setText("Controller");
        jLabelUseDead1.setMaximumSize(new Dimension(32767, 32767));
        jLabelUseDead1.setMinimumSize(new Dimension(65, 14));
        jLabelUseDead1.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelUseDead1, gridBagConstraints);

        jLabelUseDead2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelUseDead2.setText("Dead Zone");
        jLabelUseDead2.setMaximumSize(new Dimension(32767, 32767));
        jLabelUseDead2.setMinimumSize(new Dimension(65, 14));
        jLabelUseDead2.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelUseDead2, gridBagConstraints);

        jLabelSpacer1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelSpacer1.setMaximumSize(new Dimension(32767, 32767));
        jLabelSpacer1.setMinimumSize(new Dimension(65, 14));
        jLabelSpacer1.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Five pixels of inset on the left and right make the spacer column at least 65 + 5 + 5 =
        // 75 pixels wide, separating the expected-value captions from the current-value ones.
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(jLabelSpacer1, gridBagConstraints);

        jLabelNulp1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelNulp1.setText("Current");
        jLabelNulp1.setMaximumSize(new Dimension(32767, 32767));
        jLabelNulp1.setMinimumSize(new Dimension(65, 14));
        jLabelNulp1.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelNulp1, gridBagConstraints);

        jLabelNulp2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelNulp2.setText("Null Position");
        jLabelNulp2.setMaximumSize(new Dimension(32767, 32767));
        jLabelNulp2.setMinimumSize(new Dimension(65, 14));
        jLabelNulp2.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelNulp2, gridBagConstraints);

        jLabelDead1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelDead1.setText("Current");
        jLabelDead1.setMaximumSize(new Dimension(32767, 32767));
        jLabelDead1.setMinimumSize(new Dimension(65, 14));
        jLabelDead1.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelDead1, gridBagConstraints);

        jLabelDead2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelDead2.setText("Dead Zone");
        jLabelDead2.setMaximumSize(new Dimension(32767, 32767));
        jLabelDead2.setMinimumSize(new Dimension(65, 14));
        jLabelDead2.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelDead2, gridBagConstraints);

        jLabelSpacer2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelSpacer2.setMaximumSize(new Dimension(32767, 32767));
        jLabelSpacer2.setMinimumSize(new Dimension(65, 14));
        jLabelSpacer2.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        // The second spacer sits in row 1 of column 6. As an empty label it still reserves its 65
        // by 14 preferred size, so column 6 exists for the data rows to span.
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jLabelSpacer2, gridBagConstraints);

        // Data rows start at gridy 2, below both header rows, so input N lands on row N + 1.
        // Gridwidth 7 covers columns 0 to 6, the full header width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(recalibrateSpeedComponentAnalog1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(recalibrateSpeedComponentAnalog2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(recalibrateSpeedComponentAnalog3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(recalibrateSpeedComponentAnalog4, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(recalibrateSpeedComponentAnalog5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(recalibrateSpeedComponentAnalog6, gridBagConstraints);
    }

    /**
     * A JPanel's setEnabled changes only the panel itself, so the state is forwarded to each of
     * the six rows. What disabling does inside a row is up to RecalibrateSpeedComponent.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        recalibrateSpeedComponentAnalog1.setEnabled(enabled);
        recalibrateSpeedComponentAnalog2.setEnabled(enabled);
        recalibrateSpeedComponentAnalog3.setEnabled(enabled);
        recalibrateSpeedComponentAnalog4.setEnabled(enabled);
        recalibrateSpeedComponentAnalog5.setEnabled(enabled);
        recalibrateSpeedComponentAnalog6.setEnabled(enabled);
    }
    /**
     * Assigned only in initComponents. setEnabled dereferences all six, so it must not run before
     * construction has finished.
     */
    private RecalibrateSpeedComponent recalibrateSpeedComponentAnalog1;
    private RecalibrateSpeedComponent recalibrateSpeedComponentAnalog2;
    private RecalibrateSpeedComponent recalibrateSpeedComponentAnalog3;
    private RecalibrateSpeedComponent recalibrateSpeedComponentAnalog4;
    private RecalibrateSpeedComponent recalibrateSpeedComponentAnalog5;
    private RecalibrateSpeedComponent recalibrateSpeedComponentAnalog6;


}
