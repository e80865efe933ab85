package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** Editing a register cell: decimal and 0x hex are taken, other text keeps the old value. */
class RegisterTablePanelTest {

    @Test
    void editedCellGivesTheValueToWriteAndRejectsText() throws Exception {
        RegisterTablePanel panel = new RegisterTablePanel();
        JTable table = ParamGetSetDebugToolPanelTest.find(panel, JTable.class);
        SwingUtilities.invokeAndWait(() -> {
            edit(table, 1, 3, "0x1F");          // address 0x12
            assertEquals(31, panel.getValueAt(0x12));
            edit(table, 1, 4, "300");           // address 0x13
            assertEquals(300, panel.getValueAt(0x13));
            table.editCellAt(1, 3);
            ((JTextField) table.getEditorComponent()).setText("abc");
            assertFalse(table.getCellEditor().stopCellEditing());
            table.getCellEditor().cancelCellEditing();
            assertEquals(31, panel.getValueAt(0x12));
        });
    }

    private static void edit(JTable table, int row, int column, String text) {
        table.editCellAt(row, column);
        ((JTextField) table.getEditorComponent()).setText(text);
        table.getCellEditor().stopCellEditing();
    }
}
