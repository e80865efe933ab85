/*
 * Builds a panel whose only content is one label, centred and filling the panel, with its text
 * read from this class's resource map.
 */
package systemmanager.dashboard;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import systemmanager.SystemManagerApp;

public class DashBoardPanel extends JPanel {
    private JLabel dashBoardPlaceholder;

    public DashBoardPanel() {
        initComponents();
    }

    private void initComponents() {
        dashBoardPlaceholder = new JLabel();

        setName("Form");
        setLayout(new BorderLayout());

        dashBoardPlaceholder.setHorizontalAlignment(SwingConstants.CENTER);
        // The text comes from the resource map tied to DashBoardPanel, so changing the placeholder
        // means editing the dashBoardPlaceholder.text entry in that class's resources.
        ResourceMap resourceMap = Application.getInstance(SystemManagerApp.class).getContext().getResourceMap(DashBoardPanel.class);
        dashBoardPlaceholder.setText(resourceMap.getString("dashBoardPlaceholder.text")); // NOI18N
        dashBoardPlaceholder.setName("dashBoardPlaceholder"); // NOI18N
        add(dashBoardPlaceholder, BorderLayout.CENTER);
    }

}
