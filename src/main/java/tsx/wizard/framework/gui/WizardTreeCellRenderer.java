package tsx.wizard.framework.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import tsx.wizard.framework.utility.TreeStep;
import tsx.wizard.framework.utility.WizardConstants;
import tsx.wizard.framework.utility.WizardContent;

/**
 * The customized TreeCellRenderer which is used to
 * create the JPanel for every Node of the JTree in
 * the WizardFrame.
 *
 */
public class WizardTreeCellRenderer extends JPanel implements TreeCellRenderer {

    // Central GUI Elements
    private JLabel nameLabel, iconLabel, fillLabel;

    // Constraints for the GUI Elements
    private GridBagConstraints nameCons, iconCons, fillCons;

    // The TreeElement or MainElement for further spetialised highlighting
    private String highlightElement = "", rootForHighlight = "";

    // The Icons to be displayed for done, not done and other Elements
    private ImageIcon doneIcon, todoIcon, emptyIcon;

    // The WizardFrame's WizardContent
    private WizardContent wizCon;

    // With this we store the first known size of a JLabel's Text
    // for every TreeStep so that the width of a TreeStep Node
    // does always stay the same if the Text changes
    private HashMap<TreeStep, Dimension> tStepToDim;

    // boolean for checking early enough that everything
    // is cached and the Cell has not to be drawed several times
    private boolean allDimsCached;


    /**
     * The normal constructor which will create a new
     * renderer for the WizardTree according to the
     * WizardContent it gets as parameter.
     * 
     * @param con The parent wizards WizardContent
     */
    public WizardTreeCellRenderer(WizardContent con) {
        // Init instance variables
        allDimsCached = false;
        // Every known TreeStep starts with a null size; allDimsCached stays false until all of
        // them have one.
        tStepToDim = new HashMap<TreeStep, Dimension>();
        wizCon = con;
        // Init all known TreeSteps
        for (TreeStep ts : wizCon.getTreeStepList()) {
            tStepToDim.put(ts, null);
        }
        setLayout(new GridBagLayout());
        setOpaque(false);
        fillLabel = new JLabel();
        fillLabel.setOpaque(false);
        nameLabel = new JLabel();
        nameLabel.setOpaque(false);
        nameLabel.setFont(WizardConstants.LABEL_NORMAL_FONT);
        nameLabel.setForeground(WizardConstants.COLOR_HIGHLIGHT);
        nameLabel.setBorder(WizardConstants.BORDER_DEFAULT);
        iconLabel = new JLabel();
        iconLabel.setOpaque(false);
        // Set GridBagConstraints
        // Create the dummy JLabel for filling the root of the tree
        fillCons = new GridBagConstraints();
        fillCons.gridx = 0;
        fillCons.gridy = 0;
        fillCons.gridwidth = 2;
        fillCons.weightx = 1;
        fillCons.weighty = 1;
        fillCons.fill = GridBagConstraints.BOTH;
        // Create the name and icon JLabels
        nameCons = new GridBagConstraints();
        nameCons.gridx = 0;
        nameCons.gridy = 1;
        nameCons.weightx = 1;
        iconCons = new GridBagConstraints();
        iconCons.gridx = 1;
        iconCons.gridy = 1;
        // Two pixels of space on the left of the icon and three on the right.
        iconCons.insets = new Insets(0, 2, 0, 3);
        // Load the icons for done and not done Elements
        doneIcon = new ImageIcon(getClass().getResource("/tsx/gui/icons/ok_10.png"));
        emptyIcon = new ImageIcon(getClass().getResource("/tsx/gui/icons/emptyIcon_10.png"));
        // Steps that are not done show the same empty icon as other elements, so only done steps
        // carry a visible mark.
        todoIcon = emptyIcon;
        // Add the three JLabels
        add(fillLabel, fillCons);
        add(nameLabel, nameCons);
        add(iconLabel, iconCons);
    }


    /**
     * This method checks if all TreeSteps inside
     * the WizardContent are at least cached once.
     * 
     * (This method is used by getTreeCellRendererComponent(...))
     */
    private void checkAllDimsCached() {
        // This returns at the first null, so adding a step to the map after construction would
        // delay caching until that step is measured.
        for (Dimension d : tStepToDim.values()) {
            // If one Dimension is not known the 
            // allDimsCached variable is not set
            // and the method will be called again
            if (d == null) {
                // Returning here leaves allDimsCached false, and the next render call checks
                // again.
                return;
            }
        }
        allDimsCached = true;
    }


    /**
     * Overrides the default TreeCellRenderer
     * with the methodes functionality.
     * 
     * (This method gets called for every Node
     * of the JTree and returns the component
     * which will be displayed)
     */
    @Override
    public synchronized Component getTreeCellRendererComponent(JTree tree, Object value,
                                                               boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Component c = null;
        // If the value is valid...
        if (value != null && value instanceof DefaultMutableTreeNode) {
            // ...and the value is the root of the tree, leave it unchanged
            if (value.equals(tree.getModel().getRoot())) {
                // The hidden root is returned without changing the label state, so it keeps
                // whatever the previous node left behind.
                return this;
            }
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            if (userObject instanceof TreeStep) {
                TreeStep ts = (TreeStep) userObject;
                // Remove the fillLabel from this CellRenderer
                remove(fillLabel);
                // If all Dimensions for every TreeStep are not yet know
                // and the parent JLabel name was already rendered...
                if (!allDimsCached && nameLabel.getSize().width > 0) {
                    // The label still holds the text of the previously rendered node. Its current
                    // size is the size laid out for that node, and that is the size cached under
                    // the step of that name.
                    String txt = nameLabel.getText();
                    TreeStep tmp;
                    // ...look for the matching TreeStep to Dimension pare in the
                    // tStepToDim HashMap
                    for (Iterator<?> keys = tStepToDim.keySet().iterator(); keys.hasNext();) {
                        tmp = ((TreeStep) keys.next());
                        if (tmp.getStepName().equalsIgnoreCase(txt)) {
                            // ...and add the Dimension of this JLabel if none
                            // is stored yet
                            if (tStepToDim.get(tmp) == null) {
                                // Only the first measured size is kept, so a node's width stays
                                // fixed even when the label text or highlighting changes later.
                                tStepToDim.put(tmp, nameLabel.getSize());
                                checkAllDimsCached();
                            }
                            break;
                        }
                    }
                }
                // If every Dimension is cached..
                if (allDimsCached) {
                    // ...set this size to the parent JLabel
                    Dimension d = tStepToDim.get(ts);
                    // This runs only after every step has a size, so d is never null here.
                    nameLabel.setSize(d);
                    nameLabel.setPreferredSize(d);
                    nameLabel.setMinimumSize(d);
                }
                // Set the Text of the parent JLabel
                nameLabel.setText(ts.getStepName());
                // Set the default color and border for the parent JLabel
                nameLabel.setForeground(WizardConstants.COLOR_DEFAULT);
                nameLabel.setBorder(WizardConstants.BORDER_DEFAULT);
                // Set the corresponing icon (done oder not done)
                iconLabel.setIcon(chooseIcon(ts));
                // With no current step, every node is drawn in the highlight color with the
                // default border.
                if (wizCon.getActualTreeStep() != null) {
                    // Check if it is the actual TreeStep and set the highlighted color and border
                    if (ts.getStepID() == wizCon.getActualStepID()) {
                        nameLabel.setForeground(WizardConstants.COLOR_HIGHLIGHT);
                        nameLabel.setBorder(WizardConstants.BORDER_HIGHLIGHT);
                        // Or if a the actual TreeStep is subset of this MainStep
                    } else if (ts.isMainStep() && checkMainStepForHighlight(ts)) {
                        nameLabel.setBorder(WizardConstants.BORDER_ROOT);
                        nameLabel.setForeground(WizardConstants.COLOR_HIGHLIGHT);
                        // Otherwise set the default border and color
                    } else {
                        nameLabel.setForeground(WizardConstants.COLOR_DEFAULT);
                        nameLabel.setBorder(WizardConstants.BORDER_DEFAULT);
                    }
                } else {
                    nameLabel.setForeground(WizardConstants.COLOR_HIGHLIGHT);
                    nameLabel.setBorder(WizardConstants.BORDER_DEFAULT);
                }
                // If it is a MainStep to render..
                if (ts.isMainStep()) {
                    // ...add the fillLabel
                    fillLabel.setText(" ");
                    // The fill label is removed for every TreeStep and added back only for
                    // MainSteps, because one panel is reused for all rows.
                    add(fillLabel, fillCons);
                }
                // Add the parent JLabel and the icon
                add(nameLabel, nameCons);
                // Adding a component that is already in this panel moves it and applies the new
                // constraints, so the order of the labels stays the same.
                add(iconLabel, iconCons);
            }
        }
        // Set the return value to this JPanel 
        c = this;
        // Return the JPanel
        return c;
    }


    /*
     * Checks whether the given MainStep has to be highlighted,
     * i.e. it is the actual TreeStep or the MainStep of it.
     * 
     * @return true if the MainStep has to be highlighted
     */
    private boolean checkMainStepForHighlight(TreeStep ts) {
        if (wizCon.getActualTreeStep().isMainStep()) {
            // If the current step is itself a MainStep, only that MainStep is marked.
            return wizCon.getActualStepID() == ts.getStepID();
        } else {
            // For a current SubStep, its MainStep is found by name, ignoring case.
            return ts.getStepName().equalsIgnoreCase(wizCon.getActualTreeStep().getMainStep());
        }
    }


    /*
     * This method chooses to correct Icon according to the
     * Done state of the TreeStep (Done step -> Done-Icon;
     * Not Done Step -> NOT done-icon)
     * 
     * @return The corresponding icon (done or not done)
     */
    private ImageIcon chooseIcon(TreeStep ts) {
        // A MainStep shows the done icon only when it is complete. A SubStep of a completed
        // MainStep falls through to the empty icon.
        if (wizCon.checkIsMainStep(ts.getStepID()) && wizCon.checkMainStepDone(ts.getStepID())) {
            return doneIcon;
        } else if (!wizCon.checkIsMainStep(ts.getStepID()) && !wizCon.checkMainStepDone(wizCon.getMainStepToStepID(ts.getStepID()).getStepName())) {
            if (wizCon.checkStepDone(ts.getStepID())) {
                return doneIcon;
            } else {
                return todoIcon;
            }
        } else {
            return emptyIcon;
        }
    }


    /**
     * (used for manuell highlighting of a certain Node
     * in the WizardTree)
     * 
     * @param element The element to be higlighted
     */
    public void setHighlightElement(String element) {
        highlightElement = element;
    }


    /**
     * (used for manuell highlighting of a certain Node
     * in the WizardTree)
     * 
     * Returns the element which is highlighted
     * 
     * @return The higlighted Node (manual only)
     */
    public String getHighlightElement() {
        return highlightElement;
    }


    /**
     * (used for manuell highlighting of a certain Node
     * in the WizardTree)
     * 
     * @param element The element of the parent
     */
    public void setRootForHighlight(String element) {
        rootForHighlight = element;
    }


    /**
     * (used for manuell highlighting of a certain Node
     * in the WizardTree)
     * 
     * Returns the element which is highlighted
     * 
     * @return The higlighted Node (manual only)
     */
    public String getRootForHighlight() {
        return rootForHighlight;
    }
}
