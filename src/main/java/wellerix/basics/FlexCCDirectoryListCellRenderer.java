package wellerix.basics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.BevelBorder;

/**
 * The cell renderer for a FlexCCDirectoryHistory list element.
 *
 */
public class FlexCCDirectoryListCellRenderer extends JPanel implements ListCellRenderer {

    private static final Color COLOR_SELECTED_BACKGROUND = new Color(206, 206, 147);
    private static final Color COLOR_BACKGROUND = new Color(224, 223, 227);
    private static final Color COLOR_DEFAULT_FORE = Color.BLACK;
    /**
     * Default directories are drawn in semi-transparent blue (alpha 200), all others in black.
     */
    private static final Color COLOR_DEFAULT_SET = new Color(0, 0, 255, 200);
    private static final String COLOR_DEFAULT_TOOLTIP = "#000000";
    /**
     * Hex versions of the two foreground colors, placed into the HTML tooltip markup.
     */
    private static final String COLOR_DEFAULT_SET_TOOLTIP = "#0000FF";
    private JLabel directoryLabel = null;

    /**
     * Default constructor adding the components and layout to the panel.
     */
    public FlexCCDirectoryListCellRenderer() {
        setOpaque(true);
        setLayout(new GridBagLayout());
        // The outer border has the same color as the unselected background, so the labels look
        // spaced apart.
        setBorder(BorderFactory.createMatteBorder(3, 3, 3, 3, COLOR_BACKGROUND));
        this.directoryLabel = new JLabel();
        this.directoryLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        // Style 1 is Font.BOLD.
        this.directoryLabel.setFont(new java.awt.Font("Dialog", 1, 11));
        this.directoryLabel.setText("empty");
        this.directoryLabel.setToolTipText("None added so far");
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        this.add(this.directoryLabel, gc);
    }

    /**
     * Sets the color of the item, depending on its default state.
     *
     * @param isDefault Should be {@code true} if the item is a default
     * directory, {@code false} otherwise.
     */
    private void setForeColor(boolean isDefault) {
        if (isDefault == true) {
            this.directoryLabel.setForeground(COLOR_DEFAULT_SET);
        } else {
            this.directoryLabel.setForeground(COLOR_DEFAULT_FORE);
        }
    }

    /**
     * Get the tooltip location of the item's tooltip (specifically the
     * component's tooltip, not the item's tooltip).
     *
     * @param event The mouse to where the tooltip is to be placed.
     * @return A 2D point with the new location.
     */
    @Override
    public Point getToolTipLocation(MouseEvent event) {
        // modify the tooltip location in the super component
        return new Point(this.directoryLabel.getX(), this.directoryLabel.getY());
    }

    /**
     * This method is required to implement the ListCellRenderer interface. It
     * handles the rendering of the list items in the FlexCCDirectoryHistory
     * list component.
     *
     * @param list The FlexCCDirectoryHistory list component
     * @param value The value of the item to be rendered
     * @param index The index position of the item
     * @param isSelected {@code true} if the item is currently selected
     * @param cellHasFocus {@code true} if the item currently has focus
     * @return The panel of the FlexCCDirectoryListCellRenderer
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        // For any other kind of value, the text and tooltip from the previously rendered cell stay
        // in place; only the background is updated below.
        if (value instanceof FlexCCDirectoryListItem) {
            // Cleared first, so no tooltip from an earlier cell is left if generating the new one
            // fails.
            this.setToolTipText(null);
            FlexCCDirectoryListItem listItem = (FlexCCDirectoryListItem) value;
            boolean isDef = listItem.getIsDefault();
            this.setForeColor(isDef);
            // The list index starts at 0, so the first item is shown as "1. <path>".
            this.directoryLabel.setText((index + 1) + ". "
                    + listItem.getItemPath());
            this.setToolTipText(listItem.generateItemTooltip(isDef
                    ? COLOR_DEFAULT_SET_TOOLTIP : COLOR_DEFAULT_TOOLTIP));
        }
        if (isSelected) {
            this.setBackground(COLOR_SELECTED_BACKGROUND);
        } else {
            this.setBackground(COLOR_BACKGROUND);
        }
        return this; // return the cell renderer complete
    }
}
