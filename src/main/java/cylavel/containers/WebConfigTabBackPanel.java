package cylavel.containers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WebConfigTabBackPanel extends JPanel {

    private JPanel[] columnPanels;


    // The layout manager of the background panel for the web-tabbed pane.
    // This panel is used as the background panel of the tabbed panes and is 
    // implemented as a GridBagLayout layout-manager.
    // <p>This panel contains the <code>JPanel</code> instances as columns of the
    // panels to arrange their content in due columns.
    // <p>This panel is added to tabbed panes of the web-tabbed pane class and
    // contains the attribute information (<code>WebConfignGroupPanel</code>s)
    // to manage the SIP parameters in the attribute view. Web-components added
    // to this panel typically implements the interface <code>PropertyChangeListener</code>
    // so that for each change to deliver back the changed values to SIP.
    //
    // @param [columns] The number of columns for this tab panel
    //
    public WebConfigTabBackPanel(int columns) {
        // At least one column is required; a trailing filler with full weight takes the spare
        // space so the columns stay packed to the left.
        if (columns < 1) throw new IllegalArgumentException("Invalid Number of columns");
        columnPanels = new JPanel[columns];
        setLayout(new GridBagLayout());
        int x = 0;
        int y = 0;
        GridBagConstraints gb = new GridBagConstraints();
        gb.anchor = GridBagConstraints.CENTER;
        gb.fill = GridBagConstraints.BOTH;
        gb.gridy = y;
        for (int i = 0; i < columns; i++) {
            columnPanels[i] = new JPanel();
            columnPanels[i].setLayout(new GridBagLayout());
            gb.gridx = x;
            add(columnPanels[i],gb);
            x++;
        }
        JPanel filler = new JPanel();
        gb.weightx = 1;
        gb.weighty = 1;
        gb.gridx = x;
        add(filler,gb);
    }

    // Adds the web group components to columns of this panel.
    //
    public void addWebComp (List<WebConfigGroupPanel> panels, int totalLineCount) {
        GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = 0;
        gb.fill = GridBagConstraints.HORIZONTAL;
        gb.anchor = GridBagConstraints.NORTH;
        GridBagConstraints fc = new GridBagConstraints();
        fc.gridx = 0;
        fc.fill = GridBagConstraints.HORIZONTAL;
        fc.anchor = GridBagConstraints.NORTH;
        fc.weighty = 1;
        int currentLineCount = 0;
        int numColumns = columnPanels.length;
        int x = 0;
        int y = 0;
        // Target lines per column, e.g. 30 lines over 3 columns gives 10.0.
        double linesPerColumn = (double) totalLineCount / numColumns;    
        for (WebConfigGroupPanel wcg:panels) {

            // The last column takes all remaining groups without balancing.
            if (x < numColumns - 1 ) {
                int h = wcg.getLineCount();
                // A group stays in the current column only if adding it brings the count closer to
                // the target. E.g. with target 10, count 8 and a group of 4 gives |8-10|=2 against
                // |12-10|=2, so it starts a new column.
                if (Math.abs(currentLineCount - linesPerColumn) 
                    > Math.abs(currentLineCount + h - linesPerColumn)) {
                    currentLineCount += h;
                } else {
                    // New column, need a filler for the previous one.
                    fc.gridy = y;
                    // An empty label with weighty 1 below the groups pushes them to the top of the
                    // column.
                    columnPanels[x].add(new JLabel(),fc);

                    currentLineCount = h;
                    x++;
                    y = 0;
                }
            }
            gb.gridy = y;
            columnPanels[x].add(wcg,gb);
            y++;
        }
        // Need a filler for the last column.
        fc.gridy = y;
        columnPanels[x].add(new JLabel(),fc);
    }
}
