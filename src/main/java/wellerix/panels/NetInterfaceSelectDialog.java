/*
 * Shows a modal Swing dialog where the user ticks which network interfaces a BettyBrowser scan
 * found, and toggles a separate USB checkbox. The constructor takes the caller's earlier NetInfo
 * map, and createTable merges those selections with any from the previous scan into allnets. It
 * then rescans, replacing nets, and builds one table row per interface, with its Use flag taken
 * from allnets. OK copies the checkbox states into the used flags of nets through applyTable,
 * stores the dialog size and sets closeMode; Cancel, Escape and closing the window skip
 * applyTable. After the modal dialog returns, callers read getCloseMode, getNets and
 * getUsbEnabled.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.generics.utils.logger.StdOutLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import zennotra.tb2gui.lookandfeel.GuiDefaults;

/**
 * Modal dialog for configuring the network interfaces to monitor
 */
public class NetInterfaceSelectDialog extends JDialog {

   /**
    * The oldnets map is not modified here: createTable copies its entries into allnets.
    */
   public NetInterfaceSelectDialog(JFrame parent, boolean modal, HashMap<String, NetInfo> oldnets) {

      super(parent, modal);

      // Uses the size saved by storeDefault when the dialog was last closed, or 550x400 if none
      // has been stored. The stored Dimension is copied, so later changes to this dialog's
      // preferred size cannot alter the saved one.
      Object defdimobj = GuiDefaults.get(DEFAULT_DIMENSION_KEY);
      Dimension defdim;
      if( defdimobj instanceof Dimension )
         defdim = new Dimension( (Dimension)defdimobj );
      else
         defdim = new Dimension(550, 400);
      setPreferredSize(defdim);

      // Closing the window goes through the cancel handler, so the size is stored and closeMode is
      // CANCEL_OPTION before DISPOSE_ON_CLOSE takes effect.
      addWindowListener(new WindowAdapter() {

         public void windowClosing(WindowEvent e) {

            cancelBtnActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "cancel"));
         }
      });

      Action actionListener = new AbstractAction() {

         public void actionPerformed(ActionEvent actionEvent) {

            cancelBtnActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "cancel"));
         }
      };
      // Binds Escape anywhere in the dialog to the same cancel path as the window close.
      rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
      rootPane.getActionMap().put("ESCAPE", actionListener);


      // x + w - w/2 - w/4 is roughly x + w/4, so the dialog starts a quarter of the way into the
      // parent. For example, a parent at x=100 and 800 wide gives 100+800-400-200 = 300.
      if (parent != null)
         setLocation(parent.getX() + parent.getWidth() - parent.getWidth() / 2 - parent.getWidth() / 4,
                 parent.getY() + parent.getHeight() - parent.getHeight() / 2 - parent.getHeight() / 4);

      // Must run before createTable and testSelection, because both use listScrollPane,
      // warningLabel and other components created there.
      initComponents();

      defaultLabelColor = netOptionsPanel.getBackground();

      this.oldnets = oldnets;
      // With nets null, the first createTable merges only oldnets. Later calls from refresh also
      // merge the previous scan.
      nets = null;
      allnets = new HashMap<String, NetInfo>();

      createTable();

      // Sets the initial warning text; after this, the table model listener keeps it current.
      testSelection();

   }//end Constructor

   /**
    * Creates or updates the JTable for interface selection
    */
   public void createTable() {

      // add old info; copies, so that the used flags set below leave the caller's map untouched
      if (oldnets != null) {

         // Keys already in allnets are skipped, so an earlier entry wins over an old one with the
         // same name.
         for (String net : oldnets.keySet()) {

            NetInfo old = oldnets.get(net);
            if (!allnets.containsKey(net))
               allnets.put(net, new NetInfo(old.netInterface, old.interfaceInfo, old.sipCount, old.used));
         }
      }

      // (only) update in use information with new info
      if (nets != null) {

         // Here nets still holds the previous scan with flags written by applyTable. Known names
         // take only its used flag; unknown names are added as the same NetInfo object, not a
         // copy.
         for (String net : nets.keySet()) {

            if (allnets.containsKey(net))
               allnets.get(net).used = nets.get(net).used;
            else
               allnets.put(net, nets.get(net));
         }
      }

      // A new browser is created and the interfaces are rescanned on every call, including each
      // refresh.
      browser = new BettyBrowser(new StdOutLogger());
      browser.updateInterfacesList();

      // From here on nets is the fresh scan. The previous scan's choices survive only through
      // allnets.
      nets = browser.getInterfaceList();

      // set parameters
      Vector<Object> cols = new Vector<Object>();
      cols.add("Use?");
      cols.add("Net");
      cols.add("Network Info");
      cols.add("Devices");

      Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

      // An empty scan still gets one unticked "--" placeholder row, so the table and the warning
      // have something to show. applyTable ignores this row because "--" is not a key in the empty
      // nets.
      if (nets.isEmpty()) {
         Vector<Object> v = new Vector<Object>();
         v.add(Boolean.valueOf(false));
         v.add("--");
         v.add("--");
         v.add(Integer.valueOf(0));
         rows.add(v);
      } else {

         NetInfo current;

         // Row order follows the map's iteration order, not any sort.
         for (String net : nets.keySet()) {

            current = nets.get(net);

            Vector<Object> rowData = new Vector<Object>();

            // Interfaces never seen before, in oldnets or an earlier scan, start unticked.
            boolean useNet = false;
            if (allnets.containsKey(net))
               useNet = allnets.get(net).used;

            rowData.add(Boolean.valueOf(useNet));
            rowData.add(current.netInterface.getName());
            rowData.add(current.interfaceInfo);
            rowData.add(Integer.valueOf(current.sipCount));

            rows.add(rowData);
         }
      }

      // create table
      netSelectionTable = new JTable();
      // Sorting changes only the view. testSelection, applyTable and select-all all read by view
      // row, and each pairs the name and the flag from the same row, so they stay consistent.
      netSelectionTable.setAutoCreateRowSorter(true);
      netSelectionTable.setFont(new java.awt.Font("Tahoma", 1, 11));
      netSelectionTable.setModel(new DefaultTableModel(rows, cols) {

         // The Boolean class makes JTable render and edit column 0 as a checkbox. The order must
         // match the cols vector above and the column constants.
         Class[] types = new Class[]{
            Boolean.class, String.class, String.class, Integer.class
         };
         // Only the Use checkbox is editable; name, info and device count are read-only.
         boolean[] canEdit = new boolean[]{
           true, false, false, false
         };

         @SuppressWarnings("unchecked")
         public Class getColumnClass(int columnIndex) {
            return types[columnIndex];
         }

         public boolean isCellEditable(int rowIndex, int columnIndex) {
            return canEdit[columnIndex];
         }
      });

      // warn when no net interface is selected
      netSelectionTable.getModel().addTableModelListener(new TableModelListener() {

         // Fires on every model change, including each setValueAt from select-all, so the warning
         // tracks every toggle.
         public void tableChanged(TableModelEvent e) {

            testSelection();
         }
      });

      // formatting / setup
      netSelectionTable.setDoubleBuffered(true);
      netSelectionTable.setFillsViewportHeight(true);
      netSelectionTable.setIntercellSpacing(new Dimension(2, 3));
      netSelectionTable.setRowHeight(26);
      netSelectionTable.getTableHeader().setReorderingAllowed(false);

      // setup columns
      netSelectionTable.getColumnModel().getColumn(USE_COLUMN).setMinWidth(50);
      netSelectionTable.getColumnModel().getColumn(USE_COLUMN).setMaxWidth(6000);
      netSelectionTable.getColumnModel().getColumn(USE_COLUMN).setPreferredWidth(50);
      netSelectionTable.getColumnModel().getColumn(NAME_COLUMN).setMinWidth(40);
      netSelectionTable.getColumnModel().getColumn(NAME_COLUMN).setMaxWidth(6000);
      netSelectionTable.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(40);
      netSelectionTable.getColumnModel().getColumn(COUNT_COLUMN).setMinWidth(60);
      netSelectionTable.getColumnModel().getColumn(COUNT_COLUMN).setMaxWidth(6000);
      netSelectionTable.getColumnModel().getColumn(COUNT_COLUMN).setPreferredWidth(60);

      // set header font
      netSelectionTable.getTableHeader().setFont(new java.awt.Font("Dialog", 1, 12));

      // add to scrollpane
      netSelectionTable.setBackground(listScrollPane.getBackground());
      // Replaces the table shown in the scroll pane, so after a refresh the old table and its
      // listener are no longer displayed.
      listScrollPane.setViewportView(netSelectionTable);

   }//end createTable()

   /**
    * Tests and warns if no net interface is selected
    */
   private void testSelection() {

      boolean noneSelected = true;

      // Stops at the first ticked row. A table that holds only the unticked placeholder therefore
      // shows the warning.
      for (int i = 0; i < netSelectionTable.getRowCount(); i++) {

         if ((Boolean) netSelectionTable.getValueAt(i, 0)) {

            noneSelected = false;
            break;
         }
      }

      // initComponents set the foreground equal to the panel background, which hid the label. From
      // the first call on, the text is red.
      warningLabel.setForeground(new Color(204, 0, 51));

      if (noneSelected)
         warningLabel.setText("No network interface selected");
      else {

         warningLabel.setText("");
      }

   }//end testSelection()

   /**
    * This method is called from within the constructor to
    * initialize the form.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      centerPanel = new JPanel();
      netsPanel = new JPanel();
      listScrollPane = new JScrollPane();
      netOptionsPanel = new JPanel();
      refreshButton = new JButton();
      selectAllCheckBox = new JCheckBox();
      warningLabel = new JLabel();
      usbPanel = new JPanel();
      usbOptionsPanel = new JPanel();
      usbEnableCheckBox = new JCheckBox();
      bottomButtonPanel = new JPanel();
      okBtn = new JButton();
      cancelBtn = new JButton();
      topFillPanel = new JPanel();
      rightFillPanel = new JPanel();
      leftFillPanel = new JPanel();

      // Runs only after the windowClosing listener has routed to the cancel handler.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Network interface configuration");
      setMinimumSize(new java.awt.Dimension(550, 210));
      setModal(true);

      centerPanel.setLayout(new GridBagLayout());

      netsPanel.setBorder(BorderFactory.createTitledBorder("Network Interfaces"));
      netsPanel.setLayout(new java.awt.BorderLayout());

      listScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      listScrollPane.setDoubleBuffered(true);
      netsPanel.add(listScrollPane, BorderLayout.CENTER);

      netOptionsPanel.setLayout(new java.awt.BorderLayout());

      refreshButton.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/view-refresh.png"))); // NOI18N
      refreshButton.setMargin(new Insets(2, 2, 2, 2));
      refreshButton.addActionListener(new ActionListener() {

         public void actionPerformed(java.awt.event.ActionEvent evt) {
            refreshButtonActionPerformed(evt);
         }
      });
      netOptionsPanel.add(refreshButton, BorderLayout.EAST);

      selectAllCheckBox.setText("Select all");
      selectAllCheckBox.addItemListener(new ItemListener() {

         public void itemStateChanged(ItemEvent evt) {
            selectAllCheckBoxItemStateChanged(evt);
         }
      });
      netOptionsPanel.add(selectAllCheckBox, BorderLayout.WEST);

      warningLabel.setFont(new Font("Dialog", 1, 12));
      // Makes the label invisible until testSelection gives it its red colour.
      warningLabel.setForeground(netOptionsPanel.getBackground());
      warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
      warningLabel.setHorizontalTextPosition(SwingConstants.CENTER);
      warningLabel.setOpaque(true);
      netOptionsPanel.add(warningLabel, BorderLayout.CENTER);

      netsPanel.add(netOptionsPanel, BorderLayout.SOUTH);

      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      // The interface table takes all spare width and height. The USB panel below, in row 1, grows
      // only horizontally.
      centerPanel.add(netsPanel, gridBagConstraints);

      usbPanel.setBorder(BorderFactory.createTitledBorder("USB Device Browser"));
      usbPanel.setLayout(new java.awt.BorderLayout());

      usbOptionsPanel.setLayout(new java.awt.BorderLayout());

      usbEnableCheckBox.setText("Enabled");
      usbOptionsPanel.add(usbEnableCheckBox, BorderLayout.WEST);

      usbPanel.add(usbOptionsPanel, BorderLayout.SOUTH);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      centerPanel.add(usbPanel, gridBagConstraints);

      getContentPane().add(centerPanel, BorderLayout.CENTER);

      bottomButtonPanel.setLayout(new GridBagLayout());

      okBtn.setText("OK");
      okBtn.setMaximumSize(new java.awt.Dimension(75, 23));
      okBtn.setMinimumSize(new java.awt.Dimension(75, 23));
      okBtn.setPreferredSize(new java.awt.Dimension(75, 23));
      okBtn.addActionListener(new ActionListener() {

         public void actionPerformed(java.awt.event.ActionEvent evt) {
            okBtnActionPerformed(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(3, 0, 3, 5);
      bottomButtonPanel.add(okBtn, gridBagConstraints);

      cancelBtn.setText("Cancel");
      cancelBtn.setMaximumSize(new java.awt.Dimension(75, 23));
      cancelBtn.setMinimumSize(new java.awt.Dimension(75, 23));
      cancelBtn.setPreferredSize(new java.awt.Dimension(75, 23));
      cancelBtn.addActionListener(new ActionListener() {

         public void actionPerformed(java.awt.event.ActionEvent evt) {
            cancelBtnActionPerformed(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(3, 5, 3, 0);
      bottomButtonPanel.add(cancelBtn, gridBagConstraints);

      getContentPane().add(bottomButtonPanel, BorderLayout.SOUTH);

      // The top, left and right fill panels add 5-pixel margins around the centre content.
      topFillPanel.setMaximumSize(new java.awt.Dimension(32767, 5));
      topFillPanel.setMinimumSize(new java.awt.Dimension(100, 5));
      topFillPanel.setPreferredSize(new java.awt.Dimension(100, 5));

      GroupLayout topFillPanelLayout = new GroupLayout(topFillPanel);
      topFillPanel.setLayout(topFillPanelLayout);
      topFillPanelLayout.setHorizontalGroup(
         topFillPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 539, Short.MAX_VALUE));
      topFillPanelLayout.setVerticalGroup(
         topFillPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 5, Short.MAX_VALUE));

      getContentPane().add(topFillPanel, BorderLayout.PAGE_START);

      rightFillPanel.setMaximumSize(new java.awt.Dimension(5, 32767));
      rightFillPanel.setMinimumSize(new java.awt.Dimension(5, 100));
      rightFillPanel.setPreferredSize(new java.awt.Dimension(5, 100));

      GroupLayout rightFillPanelLayout = new GroupLayout(rightFillPanel);
      rightFillPanel.setLayout(rightFillPanelLayout);
      rightFillPanelLayout.setHorizontalGroup(
         rightFillPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 5, Short.MAX_VALUE));
      rightFillPanelLayout.setVerticalGroup(
         rightFillPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 322, Short.MAX_VALUE));

      getContentPane().add(rightFillPanel, BorderLayout.LINE_END);

      leftFillPanel.setMaximumSize(new java.awt.Dimension(5, 32767));
      leftFillPanel.setMinimumSize(new java.awt.Dimension(5, 100));
      leftFillPanel.setPreferredSize(new java.awt.Dimension(5, 100));

      GroupLayout leftFillPanelLayout = new GroupLayout(leftFillPanel);
      leftFillPanel.setLayout(leftFillPanelLayout);
      leftFillPanelLayout.setHorizontalGroup(
         leftFillPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 5, Short.MAX_VALUE));
      leftFillPanelLayout.setVerticalGroup(
         leftFillPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 322, Short.MAX_VALUE));

      getContentPane().add(leftFillPanel, BorderLayout.LINE_START);

      // Sizes the dialog from the preferred size the constructor set before this call.
      pack();
   }// </editor-fold>//GEN-END:initComponents

   /**
    * Prefix for this dialog's keys in the shared GuiDefaults store.
    */
   private final static String DEFAULT_PREFIX = "NetInterfaceSelectDialog_";
   private final static String DEFAULT_DIMENSION_KEY = DEFAULT_PREFIX + "Dimension";

   /**
    * Saves the current size, which the constructor reads back the next time the dialog is built.
    */
   private void storeDefault() {

      // store size for next start
      GuiDefaults.set(DEFAULT_DIMENSION_KEY, getSize());      
   }

   /**
    * applyTable must run before dispose so that getNets reflects the checkboxes once the modal
    * call returns.
    */
   private void okBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okBtnActionPerformed

      applyTable();

      storeDefault();

      closeMode = JOptionPane.OK_OPTION;

      dispose();

   }//GEN-LAST:event_okBtnActionPerformed

   /**
    * Does not call applyTable, so the table's ticks are not written into the used flags of nets.
    * Only the size is stored.
    */
   private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed

      storeDefault();

      closeMode = JOptionPane.CANCEL_OPTION;

      dispose();
   }//GEN-LAST:event_cancelBtnActionPerformed

   /**
    * applyTable writes the current ticks into nets first, and createTable then merges them into
    * allnets before rescanning. This is what lets selections survive a refresh.
    */
   private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refreshButtonActionPerformed

      applyTable();

      createTable();
   }//GEN-LAST:event_refreshButtonActionPerformed
   Lock selectLock = new ReentrantLock();
   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JPanel bottomButtonPanel;
   private JButton cancelBtn;
   private JPanel centerPanel;
   private JPanel leftFillPanel;
   private JScrollPane listScrollPane;
   private JPanel netOptionsPanel;
   private JPanel netsPanel;
   private JButton okBtn;
   private JButton refreshButton;
   private JPanel rightFillPanel;
   private JCheckBox selectAllCheckBox;
   private JPanel topFillPanel;
   private JCheckBox usbEnableCheckBox;
   private JPanel usbOptionsPanel;
   private JPanel usbPanel;
   private JLabel warningLabel;

   // End of variables declaration//GEN-END:variables

   private void selectAllCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_selectAllCheckBoxItemStateChanged

      // The target state comes from the rows, not from the checkbox: if any row is unticked, every
      // row is ticked; otherwise every row is unticked. For example, with 3 rows and 2 ticked, all
      // 3 become ticked.
      int i = 0, rc = netSelectionTable.getRowCount();
      boolean selectAll = false;
      for (; i < rc; i++) {
         if (!(Boolean) netSelectionTable.getValueAt(i, 0)) {
            selectAll = true;
            break;
         }
      }
      // Forces the checkbox to show the action just taken. If its state changes, setSelected fires
      // this handler again.
      selectAllCheckBox.setSelected(selectAll);

      for (i = 0; i < rc; i++)
         netSelectionTable.setValueAt(selectAll, i, 0);
   }//GEN-LAST:event_selectAllCheckBoxItemStateChanged

   /**
    * Just applies the currently used net interfaces selected in the GUI to the logic
    * notice: the interfacelist will ONLY be adjusted and NOT replaced
    */
   private void applyTable() {

      for (int i = 0; i < netSelectionTable.getRowCount(); i++) {

         // Column 1 is the interface name and the key into nets.
         String name = (String) netSelectionTable.getValueAt(i, 1);
         boolean used = (Boolean) netSelectionTable.getValueAt(i, 0);

         // Only the used flag of an existing entry is changed. Names missing from nets, such as
         // the "--" placeholder, are skipped and nothing is added.
         if (nets.containsKey(name))
            nets.get(name).used = used;
      }//endfor
   }

   /**
    * Holds JOptionPane.OK_OPTION only after OK; otherwise it keeps the CANCEL_OPTION default.
    */
   public int getCloseMode() {

      return closeMode;
   }

   /**
    * Returns the dialog's own map, the latest scan, not a copy.
    */
   public HashMap<String, NetInfo> getNets() {

      return nets;
   }

   public boolean getUsbEnabled() {

      return usbEnableCheckBox.isSelected();
   }

   public void setUsbEnabled(boolean enabled) {

      usbEnableCheckBox.setSelected(enabled);
   }

   /**
    * Takes the USB section out of the layout. The checkbox still exists, so getUsbEnabled and
    * setUsbEnabled keep working.
    */
   public void hideUSBPanel() {

      usbPanel.setVisible(false);
      centerPanel.remove(usbPanel);
      usbPanel = null;
   }
   /**
    * Indices into the table model; they must follow the order of the cols vector in createTable.
    */
   private static final int USE_COLUMN = 0, NAME_COLUMN = 1, INFO_COLUMN = 2, COUNT_COLUMN = 3;
   private JTable netSelectionTable;
   /**
    * nets holds the latest scan, oldnets the caller's input, and allnets the merged selections
    * that decide the initial ticks.
    */
   private HashMap<String, NetInfo> nets, oldnets, allnets;
   private BettyBrowser browser;
   /**
    * Defaults to cancel, so a dialog that closes without the OK path reports CANCEL_OPTION.
    */
   private int closeMode = JOptionPane.CANCEL_OPTION;
   private Color defaultLabelColor;
}//end NetInterfaceSelectDialog class
