/*
 * Builds a modal, non-resizable dialog that shows the application's title, version, vendor and
 * description, read from the resource map of this class, with one button that closes it. The
 * constructor runs initComponents, which creates and lays out the labels, binds the button to the
 * closeAboutBox action through the application's action map and packs the dialog. The constructor
 * then makes that button the dialog's default button.
 */
package systemmanager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Shows the application's title, version, vendor and description, as given by the application's
 * resources.
 */
public class SystemManagerAboutBox extends JDialog {

    /**
     * The parent frame becomes the dialog's owner; the default button can only be set after
     * initComponents, since closeButton is created there.
     */
    public SystemManagerAboutBox(final JFrame parent) {
        super(parent);
        initComponents();
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * The action map looked up in initComponents finds this method under the name "closeAboutBox";
     * dispose releases the dialog's window resources.
     */
    @Action
    public void closeAboutBox() {
        dispose();
    }

    private void initComponents() {
        JPanel labelPanel = new JPanel();
        JLabel appTitleLabel = new JLabel();
        JLabel versionLabel = new JLabel();
        JLabel appVersionLabel = new JLabel();
        JLabel vendorLabel = new JLabel();
        JLabel appVendorLabel = new JLabel();
        JLabel appDescLabel = new JLabel();
        JPanel buttonPanel = new JPanel();
        closeButton = new JButton();

        // Every label text below comes from this map by key, so renaming a key here needs the same
        // change in the resources.
        ResourceMap resourceMap = Application.getInstance(systemmanager.SystemManagerApp.class).getContext().getResourceMap(SystemManagerAboutBox.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        setModal(true);
        setName("aboutBox"); // NOI18N
        setResizable(false);

        // The title font keeps its current style, adds bold and grows by 4 points, e.g. from 12 to
        // 16.
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(appTitleLabel.getFont().getStyle() | Font.BOLD, appTitleLabel.getFont().getSize() + 4));
        appTitleLabel.setText(resourceMap.getString("Application.title")); // NOI18N
        appTitleLabel.setName("appTitleLabel"); // NOI18N

        versionLabel.setFont(versionLabel.getFont().deriveFont(versionLabel.getFont().getStyle() | Font.BOLD));
        versionLabel.setText(resourceMap.getString("versionLabel.text")); // NOI18N
        versionLabel.setName("versionLabel"); // NOI18N
        appVersionLabel.setText(resourceMap.getString("Application.version")); // NOI18N
        appVersionLabel.setName("appVersionLabel"); // NOI18N

        vendorLabel.setFont(vendorLabel.getFont().deriveFont(vendorLabel.getFont().getStyle() | Font.BOLD));
        vendorLabel.setText(resourceMap.getString("vendorLabel.text")); // NOI18N
        vendorLabel.setName("vendorLabel"); // NOI18N
        appVendorLabel.setText(resourceMap.getString("Application.vendor")); // NOI18N
        appVendorLabel.setName("appVendorLabel"); // NOI18N

        appDescLabel.setText(resourceMap.getString("appDescLabel.text")); // NOI18N
        appDescLabel.setName("appDescLabel"); // NOI18N

        labelPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // Zero rows with two columns lets GridLayout add rows as needed: the six components fill
        // three rows of caption and value, with 12 pixel horizontal and 4 pixel vertical gaps.
        labelPanel.setLayout(new GridLayout(0, 2, 12, 4));
        labelPanel.add(appTitleLabel);
        // This empty cell fills the title row, so the version and vendor captions each start a new
        // row in the left column.
        labelPanel.add(new JLabel());
        labelPanel.add(versionLabel);
        labelPanel.add(appVersionLabel);
        labelPanel.add(vendorLabel);
        labelPanel.add(appVendorLabel);
        getContentPane().add(labelPanel, BorderLayout.NORTH);

        appDescLabel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        getContentPane().add(appDescLabel, BorderLayout.CENTER);

        // The map is built for this instance, so its closeAboutBox action runs the method on this
        // dialog.
        ActionMap actionMap = Application.getInstance(systemmanager.SystemManagerApp.class).getContext().getActionMap(SystemManagerAboutBox.class, this);
        closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Sizes the dialog to its components' preferred sizes, which stays its size since it is
        // not resizable.
        pack();
    }

    /**
     * Assigned in initComponents; the constructor reads it afterwards.
     */
    private JButton closeButton;
}
