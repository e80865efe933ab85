/*
 * Shows one field map as a two-column table of field names and current/original value pairs,
 * filtered by a text box. setMap builds a fresh table for a new map and fills it; typing in the
 * filter or pressing the clear button re-runs update, which refills the rows from the map's fields
 * that match the filter. The table model is made on the first update after each new table and
 * afterwards resized in place.
 */
package com.j3d.generics.utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class AbstractFieldMapEditor extends JPanel
{

	/** Edited map */
	private AbstractFieldMap map;
	private JTable table;
	private DefaultTableModel model;

	public AbstractFieldMapEditor()
	{
		initComponents();
		// map is still null here, so setMap returns at its identity check and the centre pane
		// keeps no view until a non-null map is set.
		setMap(null);
	}

	public AbstractFieldMap getMap()
	{ return map; }

	public void setMap(AbstractFieldMap map)
	{
		// Setting the same map again does nothing, so call update to refresh its values.
		if ( this.map == map ) return;
		this.map = map;
		createTable();
		update();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")

	private void initComponents()
	{

		topPanel = new javax.swing.JPanel();
		filterLabel = new javax.swing.JLabel();
		filterText = new javax.swing.JTextField();
		clearButton = new javax.swing.JButton();
		mainPane = new javax.swing.JScrollPane();

		setLayout(new java.awt.BorderLayout());

		topPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

		filterLabel.setText("Filter");
		topPanel.add(filterLabel);

		filterText.setColumns(25);
		filterText.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent evt)
			{
				filterTextKeyTyped(evt);
			}
		});

		topPanel.add(filterText);

		clearButton.setText(" X ");
		clearButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				clearButtonActionPerformed(evt);
			}
		});

		topPanel.add(clearButton);

		add(topPanel, BorderLayout.NORTH);
		add(mainPane, BorderLayout.CENTER);
	}

	//-----  E V E N T   H A N D L E R  -----

	private void filterTextKeyTyped(KeyEvent evt)
	{
		// keyTyped fires before the typed character is in the field's text, so the refresh is
		// queued to read the filter afterwards.
		SwingUtilities.invokeLater(updateRun);
	}

	private void clearButtonActionPerformed(ActionEvent evt)
	{
		filterText.setText("");
		update();
	}

	private Runnable updateRun = new Runnable()
	{
		public void run()
		{ update(); }
	};

	//-----  U P D A T E  -----

	public void update()
	{
		if ( table != null && map != null )
		{ updateTable(); }
	}

	private javax.swing.JButton clearButton;
	private javax.swing.JLabel filterLabel;
	private javax.swing.JTextField filterText;
	private javax.swing.JScrollPane mainPane;
	private javax.swing.JPanel topPanel;

	//-----  F I L T E R  ------------------------------------------------------

	private boolean matches ( String key, String filter )
	{
		if ( filter == null || filter.isEmpty() ) return true;

		// Each space-separated term becomes a regex with '*' turned into a lazy wildcard; other
		// regex characters pass through unescaped, and a bad pattern makes the key not match.
		String[] filters = filter.replaceAll("\\*", ".*?").toLowerCase().split(" ");
		try
		{ 
			boolean matchAll = true;
			boolean matchOne = false;
			String lkey = key.toLowerCase();
			boolean matches;
			for ( String f : filters )
			{
				String regex = ".*?" + f + ".*?";
				matches = Pattern.matches(regex, lkey);
				matchAll &= matches;
				matchOne |= matches;
			}
			// Every term must occur somewhere in the lowercased key; e.g. filter "gain *left"
			// gives terms "gain" and ".*?left", both found in "gain_left_max", so that key is
			// shown.
			return matchAll; 
		}
		catch ( PatternSyntaxException pex )
		{ return false; }
	}

	//-----  T A B L E -----------------------------------------------------------

	private void createTable()
	{
		if ( map != null )
		{
			table = new JTable();
			table.setDefaultRenderer(DualValue.class, new FieldMapTableRenderer());
			mainPane.setViewportView(table);
		}
		else
		{
			table = null;
			mainPane.setViewportView(new JLabel("No Configuration"));
		}
		// Cleared so the next updateTable builds a model for the new table.
		model = null;
	}

	//-----  F I L T E R   A C C E S S

	public String getFilter()
	{
		return filterText.getText();
	}

	public void setFilter(String filter)
	{
		filterText.setText(filter);
		update();
	}

	//-----  T A B L E   U P D A T E

	private synchronized void updateTable()
	{
		int row = 0;
		String filter = filterText.getText();

		String[] columnNames = {"Parameter", "Value"};
		if (model == null)
		{
			// Starts with one row; further rows are added as matching fields are found.
			model = new DefaultTableModel(columnNames, 1)
			{
				@Override
				public Class<?> getColumnClass(int columnIndex)
				{
					if (columnIndex > 0) return DualValue.class;
					return String.class;
				}
				@Override
				public boolean isCellEditable(int row, int column)
				{ return false; }
			};
			table.setModel(model);
		}
		/** Get current state of model row count */
		int modelrows = model.getRowCount();

		for (Map.Entry<String, FieldDef> key : map.getFields().entrySet())
		{
			if ( matches( key.getKey(), filter ) )
			{
				// Grows the model one row at a time only when matching fields outnumber its rows,
				// otherwise reusing existing rows.
				if ( row >= modelrows ) { model.setRowCount(row+1); modelrows++; }
				FieldDef val = key.getValue();
				// Reads the map's current and original arrays directly, pairing both values for
				// the DualValue renderer.
				DualValue dv = new DualValue(FieldDef.getObject(map.current, val), FieldDef.getObject(map.original, val));
				model.setValueAt(key.getKey(), row, 0);
				model.setValueAt(dv, row, 1);
				row++;				
			}
		}
		if( row < modelrows )
		{
			// Drops leftover rows from an earlier, less selective filter; e.g. 10 rows before and
			// 4 matches now leaves 4.
			model.setRowCount( row );
		}

	}
}
