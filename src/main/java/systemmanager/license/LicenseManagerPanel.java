/*
 * Builds a license management panel from Swing components: a server address row, a status line, a
 * split area with a grant tree and a license table above a read-only log, and a row of file
 * buttons. All setup happens once in initComponents, which fills the tree and table with fixed
 * entries and takes texts, titles and a color from the application's resource map. Two lazily
 * created renderers color the content: the tree strips a leading '!' and paints that node red, and
 * the table colors each row by words in its expiry column.
 */
package systemmanager.license;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import systemmanager.SystemManagerApp;

public class LicenseManagerPanel extends JPanel {

	private JButton licExportButton,licLoadButton,licImportButton,
	licRequestButton;
	
	private JPanel licFilePanel,licGrantListPanel,licGrantPanel,
	licListPanel,licLogPanel,licServPanel,licStatPanel;
	
	private JScrollPane licGrantScroll,licListScroll,licLogScroll;
	private JTree licGrantTree;
	
	private JTable licListTable;

	private JSplitPane licLicLogSplit;
	
	private JComboBox licServAddrCombo;
	private JTextArea licLogText;
	private JButton licServConnBtn;
	private JLabel licServAddrLabel;
	private JLabel licStatLabel;


	/**
	 * Each getter creates its renderer on first request and then shares it; the table renderer
	 * serves both columns.
	 */
	private TreeCellRenderer LicGrantRenderer;
	private TableCellRenderer LicenseTableRenderer;
	
	
	/** Creates new form LicenseManagerPanel */
	public LicenseManagerPanel() {
		initComponents();
	}

	private void initComponents() {

		licServPanel = new JPanel();
		licServAddrCombo = new JComboBox();
		licServAddrLabel = new JLabel();
		licServConnBtn = new JButton();
		licStatPanel = new JPanel();
		licStatLabel = new JLabel();
		licFilePanel = new JPanel();
		licRequestButton = new JButton();
		licLoadButton = new JButton();
		licImportButton = new JButton();
		licExportButton = new JButton();
		licLicLogSplit = new JSplitPane();
		licLogPanel = new JPanel();
		licLogScroll = new JScrollPane();
		licLogText = new JTextArea();
		licGrantListPanel = new JPanel();
		licGrantPanel = new JPanel();
		licGrantScroll = new JScrollPane();
		licGrantTree = new JTree();
		licListPanel = new JPanel();
		licListScroll = new JScrollPane();
		licListTable = new JTable();

		setName("Form"); // NOI18N
		// The panel's own grid stacks four rows in column 0: server row at gridy 0, status at 1,
		// split area at 2 and file buttons at 3, even though they are added in a different order.
		setLayout(new GridBagLayout());

		licServPanel.setName("licServPanel"); // NOI18N
		licServPanel.setLayout(new GridBagLayout());

		licServAddrCombo.setModel(new DefaultComboBoxModel(new String[] { "10.100.10.99" }));
		licServAddrCombo.setName("licServAddrCombo"); // NOI18N
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		licServPanel.add(licServAddrCombo, gridBagConstraints);

		// Label texts, border titles, table headers and the table selection color are all looked
		// up by key in this class's resource map, so changing a label means editing resources
		// rather than this code.
		ResourceMap resourceMap = ((SystemManagerApp) Application.getInstance(SystemManagerApp.class)).getContext().getResourceMap(LicenseManagerPanel.class);
		licServAddrLabel.setText(resourceMap.getString("licServAddrLabel.text")); // NOI18N
		licServAddrLabel.setName("licServAddrLabel"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		licServPanel.add(licServAddrLabel, gridBagConstraints);

		licServConnBtn.setText(resourceMap.getString("licServConnBtn.text")); // NOI18N
		licServConnBtn.setName("licServConnBtn"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		// Only the connect button has weightx 1.0 in its row, so it takes the spare width and,
		// anchored EAST, sits at the right edge while the combo and label stay packed on the left.
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		licServPanel.add(licServConnBtn, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// HORIZONTAL fill with weightx 1.0 makes the server row span the full panel width.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		add(licServPanel, gridBagConstraints);

		licStatPanel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("licStatPanel.border.title"))); // NOI18N
		licStatPanel.setName("licStatPanel"); // NOI18N
		licStatPanel.setLayout(new BorderLayout());

		// The status label starts with an error icon, looked up on the classpath at this path,
		// next to its resource text.
		licStatLabel.setIcon(new ImageIcon(getClass().getResource("/systemmanager/resources/err_16x16.png"))); // NOI18N
		licStatLabel.setText(resourceMap.getString("licStatLabel.text")); // NOI18N
		licStatLabel.setName("licStatLabel"); // NOI18N
		licStatPanel.add(licStatLabel, BorderLayout.CENTER);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(licStatPanel, gridBagConstraints);

		// licFilePanel keeps JPanel's default FlowLayout, so the four buttons sit side by side in
		// the order they are added.
		licFilePanel.setName("licFilePanel"); // NOI18N

		licRequestButton.setText(resourceMap.getString("licRequestButton.text")); // NOI18N
		licRequestButton.setName("licRequestButton"); // NOI18N
		licFilePanel.add(licRequestButton);

		licLoadButton.setText(resourceMap.getString("licLoadButton.text")); // NOI18N
		licLoadButton.setName("licLoadButton"); // NOI18N
		licFilePanel.add(licLoadButton);

		licImportButton.setText(resourceMap.getString("licImportButton.text")); // NOI18N
		licImportButton.setName("licImportButton"); // NOI18N
		licFilePanel.add(licImportButton);

		licExportButton.setText(resourceMap.getString("licExportButton.text")); // NOI18N
		licExportButton.setName("licExportButton"); // NOI18N
		licFilePanel.add(licExportButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(licFilePanel, gridBagConstraints);

		// The vertical split puts the grant tree and license list on top and the log at the
		// bottom.
		licLicLogSplit.setBorder(null);
		licLicLogSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
		licLicLogSplit.setName("licLicLogSplit"); // NOI18N

		licLogPanel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("licLogPanel.border.title"))); // NOI18N
		licLogPanel.setName("licLogPanel"); // NOI18N
		licLogPanel.setLayout(new BorderLayout());

		// The vertical scrollbar is always shown, so the log's width does not jump when text
		// starts to overflow.
		licLogScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		licLogScroll.setName("licLogScroll"); // NOI18N

		licLogText.setColumns(20);
		// The log is read-only; 5 rows by 20 columns only set its preferred size inside the scroll
		// pane.
		licLogText.setEditable(false);
		licLogText.setRows(5);
		licLogText.setText(resourceMap.getString("licLogText.text")); // NOI18N
		licLogText.setName("licLogText"); // NOI18N
		licLogScroll.setViewportView(licLogText);

		licLogPanel.add(licLogScroll, BorderLayout.CENTER);

		licLicLogSplit.setBottomComponent(licLogPanel);

		licGrantListPanel.setName("licGrantListPanel"); // NOI18N
		// GridLayout(1, 0) puts the grant panel and the license list in one row of equal-width
		// cells.
		licGrantListPanel.setLayout(new GridLayout(1, 0));

		licGrantPanel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("licGrantPanel.border.title"))); // NOI18N
		licGrantPanel.setName("licGrantPanel"); // NOI18N
		licGrantPanel.setLayout(new BorderLayout());

		licGrantScroll.setName("licGrantScroll"); // NOI18N

		// The tree holds fixed nodes in three levels below a hidden root: group, feature, then
		// entry. A leading '!' in a node's text is a flag for the renderer and is not displayed.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode("!SIP Feature Packages (3/4)");
		DefaultMutableTreeNode featureNode = new DefaultMutableTreeNode("Testpattern Generator (1/2)");
		DefaultMutableTreeNode entryNode = new DefaultMutableTreeNode("10.100.10.33 (CAM1)");
		featureNode.add(entryNode);
		groupNode.add(featureNode);
		// featureNode and entryNode are reused as variables; each new node is attached to its
		// parent before the variable is reassigned.
		featureNode = new DefaultMutableTreeNode("!Color Correction(1/0)");
		entryNode = new DefaultMutableTreeNode("!10.100.10.22 (EVS1) no license");
		featureNode.add(entryNode);
		groupNode.add(featureNode);
		featureNode = new DefaultMutableTreeNode("Stereo Color Scopes (2/2)");
		entryNode = new DefaultMutableTreeNode("10.100.10.33 (CAM1)");
		featureNode.add(entryNode);
		entryNode = new DefaultMutableTreeNode("10.100.10.34 (CAM2)");
		featureNode.add(entryNode);
		groupNode.add(featureNode);
		rootNode.add(groupNode);
		groupNode = new DefaultMutableTreeNode("SPC Feature Packages (1/1)");
		featureNode = new DefaultMutableTreeNode("AutoDestruction (1/1)");
		entryNode = new DefaultMutableTreeNode("10.100.10.33 (CAM1)");
		featureNode.add(entryNode);
		groupNode.add(featureNode);
		rootNode.add(groupNode);
		licGrantTree.setModel(new DefaultTreeModel(rootNode));
		licGrantTree.setCellRenderer(getLicGrantRenderer());
		licGrantTree.setName("licGrantTree"); // NOI18N
		licGrantTree.setRootVisible(false);
		licGrantTree.setShowsRootHandles(true);
		licGrantScroll.setViewportView(licGrantTree);

		licGrantPanel.add(licGrantScroll, BorderLayout.CENTER);

		licGrantListPanel.add(licGrantPanel);

		licListPanel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("licListPanel.border.title"))); // NOI18N
		licListPanel.setName("licListPanel"); // NOI18N
		licListPanel.setLayout(new BorderLayout());

		licListScroll.setName("licListScroll"); // NOI18N

		// The model holds fixed rows of package name and expiry text; the words in the second
		// column decide each row's color in the table renderer.
		licListTable.setModel(new DefaultTableModel(new Object[][] { { "SIP Color Correction", "2009-01-01 (expired)" }, { "SIP Testpattern Generator", "2010-01-20 (1 week)" }, { "SIP Stereo Color Scopes", "2010-01-20 (1 week)" }, { "SIP Stereo Color Scopes", "2010-05-11 (4 months)" }, { "SIP Testpattern Generator", "2010-11-14 (10 months)" }, { "SPC AutoDestruction", "never" } }, new String[] { "Package Names", "Expiry Date" }));
		licListTable.setName("licListTable"); // NOI18N
		licListTable.setSelectionBackground(resourceMap.getColor("licListTable.selectionBackground")); // NOI18N
		licListTable.getTableHeader().setReorderingAllowed(false);
		licListScroll.setViewportView(licListTable);
		// Headers given in the model are replaced by resource texts, and both columns share one
		// renderer, so a whole row takes the same color.
		licListTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("licListTable.columnModel.title0")); // NOI18N
		licListTable.getColumnModel().getColumn(0).setCellRenderer(getLicenseTableRenderer());
		licListTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("licListTable.columnModel.title1")); // NOI18N
		licListTable.getColumnModel().getColumn(1).setCellRenderer(getLicenseTableRenderer());

		licListPanel.add(licListScroll, BorderLayout.CENTER);

		licGrantListPanel.add(licListPanel);

		licLicLogSplit.setTopComponent(licGrantListPanel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// Only the split area has weighty 1.0, so it takes all extra height when the panel grows.
		gridBagConstraints.weighty = 1.0;
		add(licLicLogSplit, gridBagConstraints);
	}

	private TreeCellRenderer getLicGrantRenderer() {
		if (LicGrantRenderer == null) {
			LicGrantRenderer = new DefaultTreeCellRenderer() {

				@Override
				public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
					String txt = value.toString();
					// The color starts from the tree's foreground on every call, because the same
					// renderer component draws every node and a red node must not leave the next
					// one red.
					Color foreground = tree.getForeground();
					// a leading '!' marks an entry to be shown in red
					if (txt.startsWith("!")) {
						// The '!' is stripped before the text reaches the default renderer, so
						// "!Color Correction(1/0)" shows as "Color Correction(1/0)" in red.
						txt = txt.substring(1);
						foreground = new Color(0xff0000);
					}
					Component scr = super.getTreeCellRendererComponent(tree, txt, sel, expanded, leaf, row, hasFocus);
					// Foreground is set after the super call, which would otherwise replace it
					// with its own selected or unselected text color.
					scr.setForeground(foreground);
					return scr;
				}

			};
		}

		return LicGrantRenderer;
	}

	private TableCellRenderer getLicenseTableRenderer() {
		if (LicenseTableRenderer == null) {
			LicenseTableRenderer = new DefaultTableCellRenderer() {

				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component scr = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					// The color comes from the expiry text in model column 1, read with the view
					// row; this lines up only while the table has no sorter or filter.
					String expiry = table.getModel().getValueAt(row, 1).toString();
					// Checks run in order: "expired" gives red, else "week" or "day" gives orange,
					// else green, so a "(1 week)" row is orange and "never" is green.
					if (expiry != null && expiry.contains("expired")) {
						scr.setForeground(new Color(0xff0000));
					} else if ((expiry != null && expiry.contains("week")) || (expiry != null && expiry.contains("day"))) {
						scr.setForeground(new Color(0xff7400));
					} else {
						// Every branch sets a color, so nothing is left over from the previous
						// cell drawn with this shared component.
						scr.setForeground(new Color(0x267f00));
					}
					return scr;
				}

			};
		}

		return LicenseTableRenderer;
	}
	
}
