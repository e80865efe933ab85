/*
 * Editable combo box that keeps a newest-first history backed by itemList, which mirrors the model
 * with an empty entry at index 0 and the newest item at index 1. addItem moves or inserts an entry
 * at index 1, trims the list and rebuilds the model through updateItems. toMap turns the history
 * into a file00, file01, ... map, and initializeHistoryItems and saveItems use it to exchange the
 * history with the GlobalSettings section named by historyType. Methods that touch itemList take
 * itemListLock, often one inside another.
 */
package zennotra.tb2basics;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class TFCCFileHistoryComboBox extends JComboBox {

   private List itemList;
   private String historyType;
   /**
    * History entries kept besides the empty one, so the list holds at most 11 items and the popup
    * shows 11 rows.
    */
   private final static int MAX_ITEM_COUNT = 10;
   /**
    * Must be reentrant, because addItem calls updateItems and initializeHistoryItems calls toMap
    * while already holding it.
    */
   private ReentrantLock itemListLock;

   public TFCCFileHistoryComboBox() {
      itemList = Collections.synchronizedList(new LinkedList());
      itemListLock = new ReentrantLock(true);
      initComboBoxParams();
   }

   public TFCCFileHistoryComboBox(String historyType_) {
      itemList = Collections.synchronizedList(new LinkedList());
      itemListLock = new ReentrantLock(true);
      repaint();
      initComboBoxParams();
      // Set before initializeHistoryItems, which reads the section of this name.
      historyType = historyType_;

      initializeHistoryItems();
   }

   private void initComboBoxParams() {
      addPopupMenuListener();
      ((JComponent) getEditor().getEditorComponent()).setOpaque(true);
      setFont(getFont().deriveFont(Font.PLAIN, 11));
      setMaximumRowCount(MAX_ITEM_COUNT + 1);
      setEditable(true);

      // index 0 always holds an empty entry
      itemList.add(0,"");
      super.addItem("");
   }

   /**
    * Appends the stored paths after the entries already present; with no stored section it writes
    * the current list as a new one instead.
    */
   private void initializeHistoryItems() {
      itemListLock.lock();
      
      if (itemList.isEmpty()) {
         itemList.add(0,"");
         super.addItem("");
      }

      if(GlobalSettings.getSection(historyType) != null) {
         Iterator allPaths = GlobalSettings.getSection(historyType).values().iterator();
         while (allPaths.hasNext()) {
            String path = (String) allPaths.next();
            itemList.add(path);
            super.addItem(path);
         }
      } else {
         GlobalSettings.setSection(historyType, this.toMap());
      }
      
      setSelectedIndex(0);
      
      itemListLock.unlock();
   }

   private void forceHistoryLength() {
      itemListLock.lock();
      
      // Drops one entry, the one at index 11, once the list has grown past 11.
      if (itemList.size() > MAX_ITEM_COUNT + 1) {
         itemList.remove(MAX_ITEM_COUNT + 1);
      }
      
      itemListLock.unlock();
   }

   private void updateItems() {
      // While the popup is open the model is left as it is, so it can lag behind itemList.
      if (this.isPopupVisible()) {
         return;
      }
      
      itemListLock.lock();
      
      this.removeAllItems();
      for (int i = 0; i < itemList.size(); i++) {
         // super.addItem fills the model without the reordering that the overridden addItem does.
         super.addItem(itemList.get(i));
      }

      // Needs at least two items, or get(1) throws.
      this.getModel().setSelectedItem(itemList.get(1));
      itemListLock.unlock();
   }

   public void removeSelection() {
      this.getEditor().setItem("");
      this.setSelectedIndex(0);
   }

   public SortedMap<String, String> toMap() {
      SortedMap<String, String> map = Collections.synchronizedSortedMap(new TreeMap<String, String>());
      int i = 0;
      itemListLock.lock();
      
      // Removes the empty entry so only history is mapped, then puts it back. Zero padding keeps
      // the TreeMap ordered by position: ["", /a, /b] gives {file00=/a, file01=/b}.
      itemList.remove(0);
      Iterator it = itemList.iterator();
      while (it.hasNext()) {
         Object s = it.next();
         map.put(String.format("file%02d", i++), String.valueOf(s));
      }
      itemList.add(0,"");
      itemListLock.unlock();
      return map;
   }

   public void addItem(Object item_) {
      itemListLock.lock();
      
      // With ["", a, b], addItem(b) yields ["", b, a]; addItem(a) only refreshes the model or the
      // selection, since a is already the newest.
      if (itemList.contains(item_)) {
         if (itemList.indexOf(item_) <= 1) {
            if (itemList.size() < 2) {
               itemListLock.unlock();
               return;
            }
            if (!itemList.get(1).equals(getItemAt(1))) {
               updateItems();
            } else {
               this.getModel().setSelectedItem(itemList.get(1));
               this.getEditor().setItem(this.getModel().getSelectedItem());
               deselectEditorComponent();
            }
            itemListLock.unlock();
            return;
         }
         itemList.remove(item_);
      }
      
      // Empty entries go to index 0; any other entry becomes the newest at index 1.
      if (String.valueOf(item_).isEmpty()) {
         itemList.add(0, item_);
      } else {
         itemList.add(1, item_);
      }
      itemListLock.unlock();
      
      forceHistoryLength();
      updateItems();
      deselectEditorComponent();
   }
   
   private void deselectEditorComponent(){
      // Assumes the editor is a JTextField; select(0, 0) clears any text highlight.
      JTextField txt = (JTextField) this.getEditor().getEditorComponent();
      txt.select(0, 0);
   }

   public void saveItems() {
      GlobalSettings.clearSection(historyType);
      GlobalSettings.setSection(historyType, this.toMap());
   }

   private void addPopupMenuListener() {
      // Makes the popup's list viewport opaque white, but only when the UI exposes a JPopupMenu
      // whose first child is a JScrollPane.
      this.addPopupMenuListener(new PopupMenuListener() {

         @Override
         public void popupMenuWillBecomeVisible(PopupMenuEvent e_) {
            final JComboBox cb = (JComboBox) e_.getSource();
            Object comp = cb.getUI().getAccessibleChild(cb, 0);
            if (!(comp instanceof JPopupMenu)){
               return;
            }
            if (!(((JPopupMenu) comp).getComponent(0) instanceof JScrollPane)) {
               return;
            }
            JScrollPane scrollPane = (JScrollPane) ((JPopupMenu) comp).getComponent(0);
            scrollPane.setOpaque(true);
            scrollPane.getViewport().setBackground(Color.WHITE);
         }

         @Override
         public void popupMenuWillBecomeInvisible(PopupMenuEvent e_) {
         }

         @Override
         public void popupMenuCanceled(PopupMenuEvent e_) {
         }
      });
   }

   @Override
   public ComboBoxEditor getEditor() {
      return super.getEditor();
   }

   @Override
   public void setBackground(Color col_) {
      // Colours only the editor, not the combo itself, and does nothing when there is no editor
      // component.
      if( this.getEditor() != null && this.getEditor().getEditorComponent() != null ) {
         this.getEditor().getEditorComponent().setBackground(col_);
      }
   }
   
   public void setHistoryType(String section) {
      historyType = section;
      initializeHistoryItems();
   }
   
   public String getHistoryType() {
      return historyType;
   }
}
