/*
 * Shows 256 registers as a 16 × 16 grid in a JTable, with a hex row label in column 0 and a
 * RegisterTableEntry in each of the other cells. A register address maps to row addr / 16 and
 * column 1 + addr % 16, so callers work only with addresses through setValueAt and getValueAt. A
 * custom editor and renderer draw and edit the entry cells, and setRange hands a range to the
 * renderer.
 */
package panels;

import helpers.RegisterTableEditor;
import helpers.RegisterTableEntry;
import helpers.RegisterTableRenderer;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class RegisterTablePanel extends javax.swing.JPanel {

	/**
	 * Row r gets the label r × columns in two-digit hex (row 3 of 16 columns gives "30"), followed
	 * by a fresh entry in each of the other cells.
	 */
	static Object[][] createTable(int rows, int columns) {
		Object[][] table = new Object[rows][columns + 1];

		for (int r = 0; r < rows; r++) {
			table[r][0] = String.format("%02X",
			                            r * columns);
			for (int c = 0; c < columns; c++) {
				table[r][c + 1] = new RegisterTableEntry();
			}
		}
		return table;
	}

	private String[] names = { "", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
	private Object[][] registers = createTable(16, 16);
	private TableCellEditor editor = new RegisterTableEditor();
	private TableModel model = new DefaultTableModel(registers, names) {
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex > 0) {
				return RegisterTableEntry.class;
			}
			return String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Column 0 holds the row label and cannot be edited; only register cells can.
			return column > 0;
		}

	};
	private RegisterTableRenderer renderer = new RegisterTableRenderer();

	/**
	 * Creates new form RegisterTablePanel
	 */
	public RegisterTablePanel() {
		initComponents();

		regsTable.setDefaultEditor(RegisterTableEntry.class,
		                           editor);
		regsTable.setDefaultRenderer(RegisterTableEntry.class,
		                             renderer);
		regsTable.setDefaultRenderer(String.class,
		                             renderer);
		regsTable.setDragEnabled(false);

	}

	private void initComponents() {

		regsScroll = new javax.swing.JScrollPane();
		regsTable = new javax.swing.JTable();

		setLayout(new java.awt.BorderLayout());

		regsScroll.setPreferredSize(new java.awt.Dimension(100,
		                                                   100));

		regsTable.setModel(model
		);
		regsTable.setShowHorizontalLines(false);
		regsScroll.setViewportView(regsTable);

		add(regsScroll,
		    java.awt.BorderLayout.CENTER);

	}

	/**
	 * Stores a new entry rather than changing the old one; for example, address 0x2B = 43 lands in
	 * row 2, column 12 (header "B").
	 */
	public void setValueAt(int value, int addr) {
		model.setValueAt(new RegisterTableEntry(value),
		                 addr / 16,
		                 1 + (addr % 16));
	}

	public void invalidateEntries() {
		for (int row = 0; row < model.getRowCount(); row++) {
			for (int col = 0; col < model.getColumnCount(); col++) {
				Object val = model.getValueAt(row,
				                              col);
				if (val instanceof RegisterTableEntry) {
					((RegisterTableEntry) val).invalidate();
					// Setting the same object back makes the model report a change, so the table
					// repaints the invalidated entries.
					model.setValueAt(val,
					                 row,
					                 col);
				}
			}
		}
	}


	public int getValueAt(int addr) {
		Object val = model.getValueAt(addr / 16,
		                              1 + (addr % 16));
		if (val != null) {
			if (val instanceof RegisterTableEntry) {
				// Returns the entry's edited value, so edits the user has not yet sent are what
				// callers read.
				return ((RegisterTableEntry) val).editedvalue;
			}
			if (val instanceof Integer) {
				return (int) val;
			}
		}
		// Empty cells and values of other types read as 0.
		return 0;
	}


	private javax.swing.JScrollPane regsScroll;
	private javax.swing.JTable regsTable;

	/**
	 * Forwards both bounds to the renderer, then relays out and repaints the table so the cells
	 * redraw with the new range.
	 */
	public void setRange(int rangeFirst, int rangeLast) {
		renderer.setRangeFirst(rangeFirst);
		renderer.setRangeLast(rangeLast);
		regsTable.invalidate();
		regsTable.validate();
		regsTable.repaint();
	}
}
