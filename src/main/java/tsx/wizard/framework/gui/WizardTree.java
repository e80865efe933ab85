package tsx.wizard.framework.gui;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import tsx.wizard.framework.utility.TreeStep;
import tsx.wizard.framework.utility.WizardContent;

/**
 * This is the tree which is displayed on the left side of 
 * the combined Wizard Frame.
 *
 */
public class WizardTree extends JTree {

    // The root Node for the whole tree
    private DefaultMutableTreeNode root;
    // The wizard's WizardContent
    private WizardContent wizCon;


    /**
     * Normal Constructor for creating a new WizardTree.
     * 
     * @param wizCon The WizardContent of a certain wizard 
     */
    public WizardTree(WizardContent wizCon) {
        // The WizardContent must be set before applyTreeSettings, because the cell renderer is
        // built from it there.
        this.wizCon = wizCon;
        // Create Root
        root = new DefaultMutableTreeNode("root");

        // Apply the settings on this tree to make it look and feel
        // like it should.
        applyTreeSettings();

        // The model is installed by applyTreeSettings, so it is told of the nodes added to root.
        buildTree();
        ((DefaultTreeModel) getModel()).reload();

        // updateUI makes the tree recompute its rows so that getRowCount reflects the nodes just
        // built.
        updateUI();
        // Expand all rows of the JTree
        for (int i = getRowCount() - 1; i >= 0; i--) {
            // Rows are expanded from the last to the first, so each expansion adds rows only below
            // the indexes still to be visited.
            expandRow(i);
        }

        // Make the Nodes react on a selection change
        addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                treeValueChanged(evt);
            }
        });

        // Make a selected node expand itself
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                // Only a single click with the first mouse button expands the selection; double
                // clicks and other buttons are ignored.
                if (evt.getClickCount() == 1 && evt.getButton() == 1) {
                    handleMouseClick(evt);
                }
            }
        });
    }


    /**
     * Sets the needed tree settings
     */
    private void applyTreeSettings() {
        // Sets the model before anything else, because the row settings below apply to this model.
        this.setModel(new DefaultTreeModel(root));
        this.setEnabled(true);
        this.setEditable(false);
        this.setExpandsSelectedPaths(false);
        this.setFocusable(false);
        this.setLargeModel(true);
        this.setMaximumSize(new Dimension(150, 3000));
        this.setMinimumSize(new Dimension(86, 300));
        this.setPreferredSize(new Dimension(86, 300));
        this.setRequestFocusEnabled(false);
        this.setScrollsOnExpand(false);
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.setVerifyInputWhenFocusTarget(false);
        this.setShowsRootHandles(false);
        this.setRootVisible(false);
        // A row height of zero makes each row take its height from the renderer, so a MainStep row
        // with its fill label is taller than a SubStep row.
        this.setRowHeight(0);
        // Use a customized WizardTreeCellRenderer
        this.setCellRenderer(new WizardTreeCellRenderer(wizCon));
    }


    /**
     * Builds the Tree
     */
    private void buildTree() {
        // Loop over all TreeSteps of the whole Wizard
        // and create matching DefaultMutableTreeNode
        for (TreeStep ts : this.wizCon.getTreeStepList()) {
            // Check if it is a MainStep
            if (ts.isMainStep()) {
                DefaultMutableTreeNode parent = new DefaultMutableTreeNode(ts);
                // Look for all SubSteps which belongs to this MainStep
                for (TreeStep sub : this.wizCon.getTreeStepList()) {
                    // SubSteps are matched to their MainStep by name, ignoring case. A SubStep
                    // whose main step name matches no MainStep gets no node, and the list is
                    // scanned once for every MainStep.
                    if (!sub.isMainStep() && sub.getMainStep().equalsIgnoreCase(ts.getStepName())) {
                        // Add this TreeStep to the DefaultMutableTreeNode as child
                        parent.add(new DefaultMutableTreeNode(sub));
                    }
                }

                // Only MainSteps become direct children of the hidden root, so the tree is always
                // two levels deep.
                root.add(parent);
            }
        }
    }


    /**
     * This method is called when the mouse is clicked
     * and expands the selected path.
     * 
     * @param evt The MouseEvent
     */
    private void handleMouseClick(MouseEvent evt) {
        // With no selection, getSelectionPath returns null.
        expandPath(getSelectionPath());
    }


    /*
     * This method takes the new TreeStep and itterates over
     * the tree to find the node for the new ActualTreeStep.
     * 
     * @param step The new actual TreeStep
     */
    public void nodeChange(TreeStep step) {
        Enumeration<?> rootEnum = root.preorderEnumeration();
        while (rootEnum.hasMoreElements()) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) rootEnum.nextElement();
            if (dmt.getUserObject() instanceof TreeStep) {
                // Every matching node gets selected. Under single selection mode the last match in
                // preorder wins.
                if (step.equals((TreeStep) dmt.getUserObject())) {
                    setSelectionPath(new TreePath(dmt.getPath()));
                }
            }
        }
    }


    /**
     * Returns the customized CellRenderer
     * 
     * @return The customized TreeCellRenderer
     */
    public WizardTreeCellRenderer getWizardCellRenderer() {
        // The cast holds only while the renderer set in applyTreeSettings has not been replaced.
        return (WizardTreeCellRenderer) getCellRenderer();
    }


    /**
     * Handles a selection change of this JTree.
     * SubSteps get deselected, MainSteps get expanded
     * and a Propertychange is fired.
     * 
     * @param evt The TreeSelectionEvent
     */
    private synchronized void treeValueChanged(TreeSelectionEvent evt) {
        TreePath tps = getSelectionPath();
        if (tps == null) {
            return;
        } else {
            DefaultMutableTreeNode tmp = (DefaultMutableTreeNode) tps.getLastPathComponent();
            boolean decided = false;
            TreeStep ts = null;
            while (!decided) {
                // decided is set to true before any check, so the loop body always runs exactly
                // once.
                decided = true;
                if (tmp.getUserObject() instanceof TreeStep) {
                    ts = (TreeStep) tmp.getUserObject();
                    // Clicking a SubStep is rejected by deselecting it, which fires this listener
                    // again with a null path.
                    if (!ts.isMainStep()) {
                        // If it is a SubStep it will be ignored
                        removeSelectionPath(tps);
                    } else {
                        // Otherwise expand
                        expandPath(tps);
                        // Fire a property change
                        firePropertyChange("treeselchange", tps, ts);
                    }
                }
            }
        }
    }
}
