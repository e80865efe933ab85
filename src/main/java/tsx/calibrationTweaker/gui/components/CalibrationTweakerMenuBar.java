/*
 * Builds the tweaker's menu bar on top of FlexMenuBarBetty: a file menu holding Load and Store
 * items, a separator and the inherited exit item. The bar is the action listener of its own items
 * and dispatches on the action command. Load and Store go to the tweak panel's loadStore, while
 * "exit" is passed on as an "exit" property change, which CalibrationTweakerFrame listens for to
 * quit.
 */
package tsx.calibrationTweaker.gui.components;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2gui.components.FlexMenuBarBetty;

public class CalibrationTweakerMenuBar extends FlexMenuBarBetty<TeeBeeTwoDeviceDescriptor> {

   /**
    * Each string is used as both the item label and its action command, which actionPerformed
    * matches case-insensitively.
    */
   private final static String actionLoad = "Load";
   private final static String actionStore = "Store";

   private final TweakMainPanel panel;

   public CalibrationTweakerMenuBar (final TweakMainPanel panel) {
      super(null, "sip", 20);

      this.panel = panel;

      init();
   }

   private void init() {

      createFileMenu(false);
      addLoadStore();
   }

   private void addLoadStore() {

      JMenuItem item = FlexCCUtilities.createMenu(actionLoad, actionLoad, null,
                      new ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png")),
                      this);
      // Load uses Ctrl+O and Store uses Ctrl+S.
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
      addItemToFileMenu(item);

      item = FlexCCUtilities.createMenu(actionStore, actionStore, null,
                      new ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png")),
                      this);
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
      addItemToFileMenu(item);

      addSeparatorToFileMenu();

      addExitItem();
   }

   @Override
   public void actionPerformed(ActionEvent e) {

      if (e.getActionCommand().equalsIgnoreCase("exit")){

         // The old value is a Long timestamp and the new value is a String, so they never compare
         // equal and every exit click fires the event.
         firePropertyChange(e.getActionCommand(), e.getWhen(), e.getActionCommand());
      }
      else if (e.getActionCommand().equalsIgnoreCase(actionLoad)){

         // true asks the panel to load a setup, and false in the next branch asks it to store one.
         panel.loadStore(true);
      }
      else if (e.getActionCommand().equalsIgnoreCase(actionStore)){

         panel.loadStore(false);
      }
   }

   /**
    * Observer updates are ignored, and so are global settings updates below.
    */
   @Override
   public void update(Observable o, Object arg) {
   }

   @Override
   public void applyGlobalSettingsUpdate(String msg) {
   }
}
