package helpers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Cell editor for a RegisterTableEntry. The text field starts with the edited value; the typed
 * number (decimal, or hex with 0x or #) becomes the new edited value, while the loaded value is
 * kept. Text that is no number keeps the editor open with a red border.
 */
public class RegisterTableEditor extends DefaultCellEditor {

    /**
     * Kept so the result can carry the loadedvalue of the entry being edited forward.
     */
    private RegisterTableEntry entry;
    private int value;

    public RegisterTableEditor() {
        super(new JTextField());
        ((JTextField) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object cellValue, boolean isSelected,
            int row, int column) {
        entry = (RegisterTableEntry) cellValue;
        JTextField field = (JTextField) super.getTableCellEditorComponent(table, String.valueOf(entry.editedvalue),
                isSelected, row, column);
        // Resets the border on each new edit, so the red of an earlier rejected entry does not
        // carry over.
        field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        return field;
    }

    @Override
    public boolean stopCellEditing() {
        try {
            // Integer.decode reads a leading 0 as octal, so "010" gives 8; empty text or a number
            // beyond the int range also throws.
            value = Integer.decode(((String) super.getCellEditorValue()).trim());
        } catch (NumberFormatException ex) {
            ((JTextField) getComponent()).setBorder(BorderFactory.createLineBorder(Color.RED));
            return false;
        }
        return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        return new RegisterTableEntry(entry.loadedvalue, value);
    }
}
