package tsx.gui.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This Class represents a Component that indicates if the Daisy-Data is available in the Data-Pool
 *
 */
public class DaisyDeviceCopyDataAvailableIndicator extends JPanel
{

    /**
     * Builds the label and the two icon labels; both icons start out visible, because the
     * visibility switch only runs on the first setAvailable call.
     */
    public DaisyDeviceCopyDataAvailableIndicator()
    {
        initComponents();
    }

    private boolean available = false;
    private JLabel txtLabel;
    private JLabel availableLabel;
    private JLabel emptyLabel;

    // both icons share one grid cell, only one of them is visible
    private void switchAvailableIcon()
    {
        // Keeps exactly one icon shown, so the shared cell never paints both icons stacked.
        emptyLabel.setVisible(!available);
        availableLabel.setVisible(available);
    }

    private void initComponents()
    {
        txtLabel = new JLabel();
        availableLabel = new JLabel();
        emptyLabel = new JLabel();

        // settings of the panel
        this.setLayout(new GridBagLayout());

        // settings of the text-label
        txtLabel.setText("Text");
        GridBagConstraints gbc_labelText = new GridBagConstraints();
        gbc_labelText.gridx = 1;
        gbc_labelText.gridy = 0;
        gbc_labelText.anchor = GridBagConstraints.NORTHWEST;
        // Only the text column takes the extra width, so the icon column stays at icon size and
        // the text stays left aligned.
        gbc_labelText.weightx = 1.0;
        gbc_labelText.insets = new Insets(3, 5, 3, 5);
        this.add(txtLabel, gbc_labelText);

        // settings of the data-available icon
        availableLabel.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/ok_10.png")));
        // Same cell (0,0) as the empty icon. The two icons overlap in the layout and only their
        // visibility decides which one is seen.
        gbc_labelText = new GridBagConstraints();
        gbc_labelText.gridx = 0;
        gbc_labelText.gridy = 0;
        gbc_labelText.insets = new Insets(3, 5, 3, 0);
        this.add(availableLabel, gbc_labelText);

        // settings of the data-empty icon
        emptyLabel.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/emptyIcon_10.png")));
        gbc_labelText = new GridBagConstraints();
        gbc_labelText.gridx = 0;
        gbc_labelText.gridy = 0;
        gbc_labelText.insets = new Insets(3, 5, 3, 0);
        this.add(emptyLabel, gbc_labelText);

    }

    /**
     * Setter for available-property
     */
    public void setAvailable(boolean available)
    {
        // Store the flag first; switchAvailableIcon reads the field, not the argument.
        this.available = available;
        switchAvailableIcon();
    }

    /**
     * Getter for available-property
     */
    public boolean isAvailable()
    {
        return available;
    }
}
