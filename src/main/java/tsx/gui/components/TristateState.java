package tsx.gui.components;

/**
 * The three states of a TristateCheckBox.
 */
public enum TristateState {
    /**
     * next() compares constants by identity, so their order here has no effect.
     */
    SELECTED,
    DESELECTED,
    INDETERMINATE;

    /**
     * The state a mouse press leads to: a selected or indeterminate box gets
     * deselected, a deselected box gets selected.
     */
    public TristateState next() {
        return (this == DESELECTED) ? SELECTED : DESELECTED;
    }
}
