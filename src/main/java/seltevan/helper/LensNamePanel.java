/*
 * Builds a one-row panel for naming a lens: a label, then a spinner for the target lens number
 * beside a text field for its new name. The constructor first creates the widgets, then connects
 * the spinner to the lens manager's target number model and the text field to its target name
 * model, so edits feed straight into the values the upload worker reads.
 */
package seltevan.helper;

import com.j3d.gui.connectedcomponents.ConnectedSpinner;
import com.j3d.gui.connectedcomponents.ConnectedTextEdit;
import com.j3d.model.Model;
import com.j3d.model.StringModel;

import seltevan.SelteVanSetupData;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LensNamePanel extends JPanel
{
    private final SelteVanSetupData data;

    public LensNamePanel(SelteVanSetupData data)
    {
        this.data=data;
        // Must run before the connections below, since it creates the components they are set on.
        initComponents();

        StringModel targetName = data.getLensManager().getTargetName();
        lensTargetName.setConnectedModel(targetName);

        Model model = data.getLensManager().getTargetNumber();
        lensTargetNumber.setConnectedModel(model);

    }

    private void initComponents()
    {
        lensTargetLabel = new javax.swing.JLabel();
        lensTargetPanel = new javax.swing.JPanel();
        lensTargetNumber = new ConnectedSpinner();
        lensTargetName = new ConnectedTextEdit();

        setLayout(new java.awt.GridBagLayout());

        lensTargetLabel.setText("Lens Name");
        // Label goes in grid column 0, right-aligned, and the spinner-and-field panel in column 1,
        // left-aligned, each with a 2-pixel inset.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(lensTargetLabel, gridBagConstraints);

        // Zero gaps keep the spinner and text field flush against each other.
        lensTargetPanel.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER,0,0));

        // Spinner limited to 0 through 15 in steps of 1.
        lensTargetNumber.setModel(new javax.swing.SpinnerNumberModel(0, 0, 15, 1));
        lensTargetPanel.add(lensTargetNumber);

        lensTargetName.setColumns(15);
        lensTargetName.setShowEdit(true);
        lensTargetName.setShowRevert(false);
        lensTargetPanel.add(lensTargetName);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(lensTargetPanel, gridBagConstraints);
    }

    private JLabel lensTargetLabel;
    private ConnectedTextEdit lensTargetName;
    private ConnectedSpinner lensTargetNumber;
    private JPanel lensTargetPanel;
}
