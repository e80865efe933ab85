package tsx.gui.components;

import javax.swing.JPanel;

import tsx.utility.DaisyDeviceCopyData;

/**
 * Base of the compare step shown when the user's copy selection is not fully covered by the
 * loaded copy data. A subclass builds its components in init() and compares the user's controls
 * with the found data.
 */
public abstract class DaisyCopySelectionComparePanel extends JPanel {

    /**
     * This constructor does not call init, so a panel made this way has no components and no
     * selection until a subclass sets them itself.
     */
    public DaisyCopySelectionComparePanel() {
        super();
    }

    /**
     * Builds the components, then takes the user's selection and narrows it to the found data.
     *
     * @param userSelection the controls holding the user's selection
     * @param foundData the data that was found
     */
    public DaisyCopySelectionComparePanel(CopyControls userSelection, DaisyDeviceCopyData foundData) {
        super();
        // These abstract calls run inside the base constructor, before the subclass's field
        // initializers and constructor body, so init and the two setters must not rely on anything
        // those would set.
        init();
        setUserSelection(userSelection);
        setFoundSelection(foundData);
    }

    /**
     * Takes over the user's selection; it is restored by reApplyUserSelection.
     */
    public abstract void setUserSelection(CopyControls ctrls);

    /**
     * Narrows the selection to what the found data offers; called after setUserSelection.
     */
    public abstract void setFoundSelection(DaisyDeviceCopyData foundData);

    /**
     * Restores the user's controls to the selection given to setUserSelection.
     */
    public abstract void reApplyUserSelection();

    /**
     * Builds the components of the panel.
     */
    protected abstract void init();
}
