/*
 * Shows a list of error definitions either as a three-column read-only table or as plain text in a
 * scroll pane, with the choice made once at construction. The constructor builds both views
 * through initComponents, then drops the one not wanted and fills the other from the data list.
 * The list is read only at that point, so later changes to it do not reach the display.
 */
package RenleVel.ErrorPanels;

import RenleVel.Interfaces.ErrorDefinition;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class ErrorSummaryPanel extends JPanel
{

	/**
	 * These are the table headers and also the field labels in the text view, in the same order as
	 * the values written in both views.
	 */
	private static final String[] COLOUMN_NAMES =
	{
		"ErrorType", "Error Message", "Info"
	};
	private final List<ErrorDefinition> data;
	private final boolean tableView;
	private JScrollPane sumTableScrollPane;
	private JScrollPane sumTextPaneScrollPane;
	private JTable summaryTable;
	private JTextPane summaryTextPane;

	public ErrorSummaryPanel()
	{
		// Starts with an empty, modifiable list and the table view.
		this(new ArrayList<ErrorDefinition>(), true);
	}

	/**
	 * Creates new form ErrorSummaryPanel
	 */
	public ErrorSummaryPanel(List<ErrorDefinition> data, boolean tableView)
	{
		this.data = data;
		this.tableView = tableView;
		// initComponents must run first, because both branches below use the components it
		// creates. It also adds the table scroll pane, which the text branch has to remove before
		// adding its own.
		initComponents();
		if(tableView)
		{
			summaryTextPane = null;
			sumTextPaneScrollPane = null;
			initTable();
		}
		else
		{
			remove(sumTableScrollPane);
			summaryTable = null;
			sumTableScrollPane = null;
			initTextArea();
		}
	}

	private void initTable()
	{
		DefaultTableModel model = (DefaultTableModel) summaryTable.getModel();
		int rowCount = data.size();
		if (model == null)
		{
			model = new DefaultTableModel(COLOUMN_NAMES, rowCount);
			summaryTable.setModel(model);
		}
		else
		{
                        // Resizes the model to one row per error, so an empty list also clears the
                        // placeholder row created in initComponents.
                        setTableRowCount(rowCount);
		}
		int row = 0;
		for (ErrorDefinition err : data)
		{
			model.setValueAt(err.getErrorTypeDescription(), row, 0);
			model.setValueAt(err.getDescription(), row, 1);
			model.setValueAt(err.getInfo(), row, 2);
			row++;
		}
		if (row < rowCount)
		{
			model.setRowCount(row);
		}

		summaryTable.validate();
		// Fits the height to every row plus the header and a 5-pixel margin and keeps the width.
		// For example, 3 rows of 16 pixels and a 20-pixel header give 48 + 20 + 5 = 73.
		setPreferredSize(new Dimension(
			getPreferredSize().width,
			(rowCount
			* summaryTable.getCellRect(0, 0, true).height)
			+ summaryTable.getTableHeader().getPreferredSize().height + 5));
		this.setSize(getPreferredSize());
	}

	private void initTextArea()
	{
		String txt = "";
		String sep = "----------------------";
		for (ErrorDefinition err : data)
		{
			// Each error becomes three label lines, each followed by its tab-indented value, and
			// then a dashed separator line.
			txt = txt.concat(COLOUMN_NAMES[0]).concat(":\n\t").concat(err.getErrorTypeDescription()).concat("\n");
			txt = txt.concat(COLOUMN_NAMES[1]).concat(":\n\t").concat(err.getDescription()).concat("\n");
			txt = txt.concat(COLOUMN_NAMES[2]).concat(":\n\t").concat(err.getInfo()).concat("\n")
                            .concat(sep).concat("\n");
		}
		// Replaces the fixed grey set in initComponents so the text area matches the panel.
		summaryTextPane.setBackground(getBackground());
		summaryTextPane.setText(txt);
		add(sumTextPaneScrollPane, BorderLayout.CENTER);
	}

        private void setTableRowCount(int rows)
        {
            ((DefaultTableModel)summaryTable.getModel()).setRowCount(rows);
        }

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents()
	{
		sumTextPaneScrollPane = new JScrollPane();
		summaryTextPane = new JTextPane();
		sumTableScrollPane = new JScrollPane();
		summaryTable = new JTable();

		summaryTextPane.setBackground(new java.awt.Color(223, 224, 227));
		summaryTextPane.setEditable(false);
		summaryTextPane.setFont(summaryTextPane.getFont().deriveFont(summaryTextPane.getFont().getSize() - 2f));
		sumTextPaneScrollPane.setViewportView(summaryTextPane);

		setPreferredSize(new java.awt.Dimension(550, 200));
		setLayout(new BorderLayout());

		summaryTable.setModel(new DefaultTableModel(
			new Object[][]
			{
				{null, null, null}
			},
			new String[]
			{
				"ErrorType", "Error Message", "Info"
			})
		{
			// Every entry is false, so no cell in any column can be edited.
			boolean[] canEdit = new boolean[]
			{
				false, false, false
			};

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				return canEdit[columnIndex];
			}
		});
		summaryTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		summaryTable.getTableHeader().setReorderingAllowed(false);
		sumTableScrollPane.setViewportView(summaryTable);
		// Limits column selection to one contiguous range.
		summaryTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		add(sumTableScrollPane, BorderLayout.CENTER);
	}// </editor-fold>

	public void setData(List<ErrorDefinition> data)
	{
		// Appends to the list given at construction, but no view is rebuilt here, so the added
		// errors do not appear on this panel.
		this.data.addAll(data);
	}
}
