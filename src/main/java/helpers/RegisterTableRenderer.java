package helpers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of a register table: the String label column like a header, and each
 * RegisterTableEntry with its edited value. Entries not loaded from the device are grey, edited
 * entries that differ from the loaded value are red, and the registers of the current range
 * (rangeFirst..rangeLast) get a highlighted background.
 */
public class RegisterTableRenderer extends DefaultTableCellRenderer {

    private static final Color RANGE_BACKGROUND = new Color(0xd8e8ff);

    private int rangeFirst = 0;
    /**
     * Last below first means no register is highlighted until both bounds are set; the range
     * includes both ends.
     */
    private int rangeLast = -1;

    public RegisterTableRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof RegisterTableEntry) {
            RegisterTableEntry entry = (RegisterTableEntry) value;
            // Column 0 holds the row label, so a row covers getColumnCount() - 1 registers.
            int addr = row * (table.getColumnCount() - 1) + table.convertColumnIndexToModel(column) - 1;
            // DefaultTableCellRenderer keeps colors given to setForeground and setBackground as
            // its unselected colors, so every unselected cell must set both or it shows the
            // previous cell's.
            if (!isSelected) {
                // A loadedvalue of -1 marks a register not read from the device; grey wins over
                // the red edited mark.
                setForeground(-1 == entry.loadedvalue ? Color.GRAY
                        : (entry.editedvalue != entry.loadedvalue ? Color.RED : table.getForeground()));
                // With 9 columns, model column 3 of row 2 is register 2 * 8 + 3 - 1 = 18.
                setBackground((addr >= rangeFirst && addr <= rangeLast) ? RANGE_BACKGROUND : table.getBackground());
            }
        } else if (!isSelected) {
            setForeground(UIManager.getColor("TableHeader.foreground"));
            setBackground(UIManager.getColor("TableHeader.background"));
        }
        return this;
    }

    public void setRangeFirst(int rangeFirst) {
        this.rangeFirst = rangeFirst;
    }

    public void setRangeLast(int rangeLast) {
        this.rangeLast = rangeLast;
    }
}
