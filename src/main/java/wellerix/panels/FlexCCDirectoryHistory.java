/*
 * Keeps an ordered, case-insensitive list of directory paths in a Swing list. The item flagged as
 * default sits at index 0, and later additions go in right behind it. The public add, remove and
 * set-default calls wrap a path in a list item and pass it through a shared private removal step,
 * so re-adding a path moves it instead of duplicating it. Each access to the list model is wrapped
 * in a fair reentrant lock. Selecting a different entry notifies the registered Observers with
 * this panel, which can then read the path through getSelectedItem; the 'Add as default' button
 * only fires an addAsDefault property change and leaves the adding to listeners.
 */
package wellerix.panels;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import wellerix.basics.FlexCCDirectoryListCellRenderer;
import wellerix.basics.FlexCCDirectoryListItem;

/**
 * This panel shows the directory history in a list.
 * Directories can be added, removed, cleared and set as default directory.
 */
public class FlexCCDirectoryHistory extends javax.swing.JPanel {

    private JScrollPane directoryListScrollPane;
    private JList directoryList;
    private DefaultListModel listModel;
    /**
     * Fair lock guarding the reads and writes of listModel in this class; being reentrant, a
     * method holding it may call another method that locks it again.
     */
    private ReentrantLock modelLock = new ReentrantLock(true);
    /**
     * Last entry reported to observers; a selection event for an equal item is dropped, so
     * observers hear of each change once.
     */
    private FlexCCDirectoryListItem lastSelectedItem;
    /**
     * Observable wrapper through which selection changes reach the Observers registered via
     * addObserver.
     */
    private ObserveMe observe= new ObserveMe();

    private JPanel btnPanel;
    private JButton clearDirList;
    private JLabel clearFillLabel;
    private JButton setActDirAsDefault;
    private JButton setListSelectionAsDefault;
    private JLabel titleLabel;

    public FlexCCDirectoryHistory() {
        initListView();
        initComponents();

        // Added only after initComponents has switched the panel to BorderLayout, so the CENTER
        // constraint places the list between the title and the button bar.
        add(directoryListScrollPane, BorderLayout.CENTER);

        // Seeds the list with a single item flagged as default, so it occupies index 0 as the
        // other methods expect.
        FlexCCDirectoryListItem t= new FlexCCDirectoryListItem();
        t.setItemPath("wwwwwwwwwww");
        t.setAsDefault(true);
        listModel.addElement(t);
    }

    private void initListView() {
        listModel= new DefaultListModel<>();
        directoryListScrollPane= new JScrollPane();
        directoryListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Anonymous JList subclass that anchors each tooltip 2 pixels inside the top-left corner
        // of the hovered cell; a cell whose bounds start at (0, 60) gets its tooltip at (2, 62).
        directoryList= new JList() {
            @Override
            public Point getToolTipLocation(MouseEvent event) {
                if (directoryList.getCellRenderer() instanceof FlexCCDirectoryListCellRenderer) {
                    int index= directoryList.locationToIndex(event.getPoint());
                    Rectangle r= directoryList.getCellBounds(index, index);
                    // On an empty list locationToIndex gives -1 and no cell bounds exist, so null
                    // lets Swing place the tooltip itself.
                    if (r == null) {
                        return null; // use default location
                    }
                    return new Point((int) r.getX() + 2, (int) r.getY() + 2);
                }
                return null; // use default location
            }

        };
        directoryList.setBackground(new java.awt.Color(242, 242, 242));
        directoryList.setFont(new java.awt.Font("Dialog", 0, 11));
        directoryList.setModel(listModel);
        directoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        directoryList.setCellRenderer(new FlexCCDirectoryListCellRenderer());
        directoryList.setDoubleBuffered(true);
        directoryList.setDragEnabled(true);
        // With a fixed 30x220 cell size, the list does not ask the renderer to measure each item.
        directoryList.setFixedCellHeight(30);
        directoryList.setFixedCellWidth(220);
        directoryList.setLayoutOrientation(JList.VERTICAL);
        directoryList.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                directoryListMousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                directoryListMouseReleased(evt);
            }
        });
        directoryList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                directoryListValueChanged(evt);
            }
        });
        directoryListScrollPane.setViewportView(directoryList);
    }

    /**
     * Wraps the path in a new item and hands it to the private overload; trimToSize only shrinks
     * the model's spare capacity and leaves its contents and order unchanged.
     */
    public void addDirectory(String dir) {
        FlexCCDirectoryListItem item= new FlexCCDirectoryListItem();
        item.setItemPath(dir);
        modelLock.lock();
        listModel.trimToSize();
        modelLock.unlock();
        addDirectory(item);
    }

    /**
     * Skips a path equal, ignoring case, to the default's. Otherwise any existing copy is removed
     * first, so re-adding moves the path to index 1, just behind the default. Example: [A*, B, C]
     * plus "b" gives [A*, b, C]. On an empty list the item becomes the default instead.
     */
    private void addDirectory(FlexCCDirectoryListItem dirItem) {
        if (isItemDefault(dirItem)) {
            return;
        }
        // Selection is read before the removal so it can be restored on the re-inserted item.
        boolean wasSelected= isSelectedItem(dirItem);
        removeDirectoryItem(dirItem);
        modelLock.lock();
        listModel.trimToSize();
        if (listModel.getSize() > 0) {
            listModel.add(1, dirItem);
        } else {
            // The lock is released before delegating, so the isLocked check below only has to
            // unlock in the insertion branch.
            modelLock.unlock();
            setDefaultDirectory(dirItem);
        }
        if (modelLock.isLocked()) modelLock.unlock();
        if (wasSelected) directoryList.setSelectedValue(dirItem, true);
    }

    /**
     * Compares the path, ignoring case, with the current default item's path; with no default,
     * every item counts as non-default.
     */
    private boolean isItemDefault(FlexCCDirectoryListItem item) {
        FlexCCDirectoryListItem def= getDefaultDirectoryItem();
        if (def != null && def.getItemPath().equalsIgnoreCase(item.getItemPath())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports whether the selected entry has the same path as item, ignoring case; returns false
     * when nothing is selected (index -1).
     */
    private boolean isSelectedItem(FlexCCDirectoryListItem item) {
        int index= directoryList.getSelectedIndex();
        if (index < 0) {
            return false;
        }
        return ((FlexCCDirectoryListItem) listModel.get(directoryList.getSelectedIndex())).getItemPath().equalsIgnoreCase(item.getItemPath());
    }

    public void setDefaultDirectory(String dir) {
        FlexCCDirectoryListItem item= new FlexCCDirectoryListItem();
        item.setItemPath(dir);
        setDefaultDirectory(item);
    }

    /**
     * Makes the item the default. It returns early if the item already is the default; otherwise
     * it drops any copy of the path, clears the old default's flag and inserts the item at index
     * 0. Example: [A*, B, C] with "c" ends as [c*, A, B].
     */
    private void setDefaultDirectory(FlexCCDirectoryListItem dirItem) {
        if (isItemDefault(dirItem)) {
            return;
        }
        boolean wasSelected= isSelectedItem(dirItem);
        // While the list is adjusting, directoryListValueChanged returns at once, so observers are
        // not told about the interim selections caused by removing and re-inserting.
        directoryList.setValueIsAdjusting(true);

        removeDirectoryItem(dirItem);
        // Unflagged so that only the newly inserted item carries the default flag.
        FlexCCDirectoryListItem tmp= getDefaultDirectoryItem();
        if (tmp != null) {
            tmp.setAsDefault(false);
        }

        modelLock.lock();
        dirItem.setAsDefault(true);
        listModel.add(0, dirItem);
        modelLock.unlock();

        if (wasSelected) directoryList.setSelectedValue(dirItem, true);
        directoryList.setValueIsAdjusting(false);
    }

    public void removeDirectory(String dir) {
        FlexCCDirectoryListItem rem= new FlexCCDirectoryListItem();
        rem.setItemPath(dir);
        removeDirectoryItem(rem);
    }

    /**
     * Removes the entries whose path matches dirItem's, ignoring case. If no flagged default
     * remains, the first remaining entry is flagged, so removing default A from [A*, B, C] leaves
     * [B*, C].
     */
    private void removeDirectoryItem(FlexCCDirectoryListItem dirItem) {
        modelLock.lock();

        for (int i= 0; i < listModel.getSize(); i++) {
            FlexCCDirectoryListItem item= dirItem;
            if (item.getItemPath().equalsIgnoreCase(((FlexCCDirectoryListItem) listModel.getElementAt(i)).getItemPath())) {
                listModel.removeElementAt(i);
            }
        }
        modelLock.unlock();
        dirItem= null;

        dirItem= getDefaultDirectoryItem();
        if (dirItem == null) {
            modelLock.lock();
            listModel.trimToSize();
            if (listModel.getSize() > 0) {
                ((FlexCCDirectoryListItem) listModel.getElementAt(0)).setAsDefault(true);
            }
            modelLock.unlock();
        }
    }

    /**
     * Linear scan for the first item flagged as default; it returns null when there is none. The
     * lock is released on both exits. The caller gets the model's own item, so changing its flag
     * changes the list.
     */
    private FlexCCDirectoryListItem getDefaultDirectoryItem() {
        modelLock.lock();
        for (int i= 0; i < listModel.getSize(); i++) {
            if (((FlexCCDirectoryListItem) listModel.getElementAt(i)).getIsDefault()) {
                modelLock.unlock();
                return (FlexCCDirectoryListItem) listModel.getElementAt(i);
            }
        }
        modelLock.unlock();
        return null;
    }

    public void addMultipleDirectories(Vector<String> dirs) {

    }

    private void maybeShowPopup(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
        }
    }

    /** This method is called from within the constructor to initialize the form. */
    private void initComponents() {// GEN-BEGIN:initComponents
        titleLabel= new javax.swing.JLabel();
        btnPanel= new javax.swing.JPanel();
        clearDirList= new javax.swing.JButton();
        setActDirAsDefault= new javax.swing.JButton();
        setListSelectionAsDefault= new javax.swing.JButton();
        clearFillLabel= new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // Width stays at 250 while the height may grow without limit.
        setMaximumSize(new java.awt.Dimension(250, 2147483647));
        setMinimumSize(new java.awt.Dimension(250, 350));
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(250, 350));
        setLayout(new java.awt.BorderLayout());

        titleLabel.setBackground(new java.awt.Color(153, 153, 153));
        titleLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        titleLabel.setForeground(new java.awt.Color(255, 255, 255));
        titleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        titleLabel.setText("Directory History");
        titleLabel.setMaximumSize(new java.awt.Dimension(92, 25));
        titleLabel.setMinimumSize(new java.awt.Dimension(92, 25));
        titleLabel.setOpaque(true);
        titleLabel.setPreferredSize(new java.awt.Dimension(92, 25));
        add(titleLabel, java.awt.BorderLayout.PAGE_START);

        btnPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(127, 157, 185)));
        btnPanel.setLayout(new java.awt.GridBagLayout());

        clearDirList.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/edit-clear.png")));
        clearDirList.setToolTipText("Removes all elements from the list permanently");
        clearDirList.setContentAreaFilled(false);
        clearDirList.setDoubleBuffered(true);
        clearDirList.setMargin(new java.awt.Insets(2, 5, 2, 5));
        clearDirList.setName("clearDirList");
        clearDirList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                clearDirListMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                clearDirListMouseExited(evt);
            }
        });
        clearDirList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearDirListActionPerformed(evt);
            }
        });
        // The clear button keeps the default grid position, landing in column 0 to the left of the
        // filler label.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
        btnPanel.add(clearDirList, gridBagConstraints);

        setActDirAsDefault.setFont(new java.awt.Font("Dialog", 0, 11));
        setActDirAsDefault.setText("Add as default");
        setActDirAsDefault.setToolTipText("Adds the actual path as default to the Directory History");
        setActDirAsDefault.setContentAreaFilled(false);
        setActDirAsDefault.setMargin(new java.awt.Insets(2, 5, 2, 5));
        setActDirAsDefault.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                setActDirAsDefaultMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                setActDirAsDefaultMouseExited(evt);
            }
        });
        setActDirAsDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setActDirAsDefaultActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 6);
        btnPanel.add(setActDirAsDefault, gridBagConstraints);

        setListSelectionAsDefault.setFont(new java.awt.Font("Dialog", 1, 11));
        setListSelectionAsDefault.setForeground(new java.awt.Color(0, 0, 255));
        setListSelectionAsDefault.setText("Set as default");
        setListSelectionAsDefault.setToolTipText("Sets the selected directory as default");
        setListSelectionAsDefault.setContentAreaFilled(false);
        setListSelectionAsDefault.setMargin(new java.awt.Insets(2, 5, 2, 5));
        setListSelectionAsDefault.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                setListSelectionAsDefaultMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                setListSelectionAsDefaultMouseExited(evt);
            }
        });
        setListSelectionAsDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setListSelectionAsDefaultActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        btnPanel.add(setListSelectionAsDefault, gridBagConstraints);

        clearFillLabel.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The filler label takes all spare width (weightx 1.0), pushing the clear button to the
        // left edge and the two text buttons to the right.
        gridBagConstraints.weightx = 1.0;
        btnPanel.add(clearFillLabel, gridBagConstraints);

        add(btnPanel, java.awt.BorderLayout.PAGE_END);

    }// GEN-END:initComponents

    /**
     * Each of the three buttons paints its background only while the mouse is over it, which acts
     * as a hover highlight.
     */
    private void setListSelectionAsDefaultMouseEntered(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_setListSelectionAsDefaultMouseEntered
        setListSelectionAsDefault.setContentAreaFilled(true);
    }// GEN-LAST:event_setListSelectionAsDefaultMouseEntered

    private void setListSelectionAsDefaultMouseExited(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_setListSelectionAsDefaultMouseExited
        setListSelectionAsDefault.setContentAreaFilled(false);
    }// GEN-LAST:event_setListSelectionAsDefaultMouseExited

    private void setListSelectionAsDefaultActionPerformed(java.awt.event.ActionEvent evt) {// NOPMD //GEN-FIRST:event_setListSelectionAsDefaultActionPerformed
        // Without a selection the button does nothing.
        if (directoryList.getSelectedIndex() < 0) {
            return;
        }
        // Passes the model's own item, which setDefaultDirectory removes and re-inserts at index
        // 0.
        setDefaultDirectory((FlexCCDirectoryListItem) listModel.get(directoryList.getSelectedIndex()));
    }// GEN-LAST:event_setListSelectionAsDefaultActionPerformed

    private void setActDirAsDefaultMouseEntered(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_setActDirAsDefaultMouseEntered
        setActDirAsDefault.setContentAreaFilled(true);
    }// GEN-LAST:event_setActDirAsDefaultMouseEntered

    private void setActDirAsDefaultMouseExited(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_setActDirAsDefaultMouseExited
        setActDirAsDefault.setContentAreaFilled(false);
    }// GEN-LAST:event_setActDirAsDefaultMouseExited

    private void setActDirAsDefaultActionPerformed(java.awt.event.ActionEvent evt) {// NOPMD //GEN-FIRST:event_setActDirAsDefaultActionPerformed
        // Only announces the request through a property change with new value true; listeners on
        // this panel decide which path to add as default.
        firePropertyChange("addAsDefault", null, true);
    }// GEN-LAST:event_setActDirAsDefaultActionPerformed

    private void clearDirListMouseEntered(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_clearDirListMouseEntered
        clearDirList.setContentAreaFilled(true);
    }// GEN-LAST:event_clearDirListMouseEntered

    private void clearDirListMouseExited(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_clearDirListMouseExited
        clearDirList.setContentAreaFilled(false);
    }// GEN-LAST:event_clearDirListMouseExited

    private void clearDirListActionPerformed(java.awt.event.ActionEvent evt) {// NOPMD //GEN-FIRST:event_clearDirListActionPerformed
        // Clearing removes the default entry too, so the next addDirectory finds an empty list and
        // makes its path the default.
        modelLock.lock();

        listModel.clear(); // Clear List
        modelLock.unlock();
    }// GEN-LAST:event_clearDirListActionPerformed

    /**
     * Reports a selection to observers only once it has settled, exists and differs from
     * lastSelectedItem; observers receive this panel as the argument.
     */
    private void directoryListValueChanged(ListSelectionEvent evt) {// NOPMD
        if (directoryList.getValueIsAdjusting()) {
            return;
        }
        // nothing selected, e.g. after the list was cleared
        if (directoryList.getSelectedIndex() < 0) {
            return;
        }
        if (lastSelectedItem != null && lastSelectedItem.equals((FlexCCDirectoryListItem) listModel.get(directoryList.getSelectedIndex()))) {
            return;
        }
        lastSelectedItem= (FlexCCDirectoryListItem) listModel.get(directoryList.getSelectedIndex());
        observe.fireChange(this);
    }

    private void directoryListMouseReleased(MouseEvent evt) {// NOPMD
        maybeShowPopup(evt);
    }

    private void directoryListMousePressed(MouseEvent evt) {// NOPMD
        maybeShowPopup(evt);
    }

    /**
     * Observers registered here receive this panel as the argument whenever the selection changes.
     */
    public void addObserver(Observer o) {
        observe.addObserver(o);
    }
    public void deleteObserver(Observer o) {
        observe.deleteObserver(o);
    }
    /**
     * Observable's setChanged is protected, so this subclass exposes fireChange; notifyObservers
     * does nothing unless setChanged was called first.
     */
    class ObserveMe extends Observable {
        public ObserveMe(){
            
        }
        public void fireChange(Object arg){
            setChanged();
            notifyObservers(arg);
        }
    }

    /**
     * Needs a selection: with none, index -1 reaches the model's get, which throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getSelectedItem() {
        return ((FlexCCDirectoryListItem) listModel.get(directoryList.getSelectedIndex())).getItemPath();
    }

    /**
     * Copies the paths in list order, so the default, when flagged at index 0, comes first. The
     * copy is taken under the lock, and later list changes do not affect it.
     */
    public Vector<String> getAllDirectories() {
        Vector<String> ret= new Vector<String>();
        modelLock.lock();
        for (Object o : listModel.toArray()) {
            ret.add(((FlexCCDirectoryListItem) o).getItemPath());
        }
        modelLock.unlock();
        return ret;
    }
}
