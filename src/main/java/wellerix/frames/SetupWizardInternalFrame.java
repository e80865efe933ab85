/*
 * Base for internal frames that host a setup wizard: a subclass supplies the panel through
 * createWizardPanel, and this class installs it as the content pane. The frame disposes itself
 * when the panel fires WIZARD_DONE, and close requests are routed to the wizard's askToCancel.
 * There is no menu bar, and configuration and save info are no-ops. Two nested subclasses build
 * their wizard panels from getSip() and return the type string that getFrameTypeName resolves
 * through WindowTypes.
 */
package wellerix.frames;

import seltevan.oop.SelteVanSetupWizardPanel;
import seltevan.oop.MetadataWizardPanel;
import seltevan.oop.SetupWizardPanel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import wellerix.basics.TB2FrameDefinition;

import zennotra.tb2basics.WindowTypes;
import zennotra.tb2gui.components.FlexMenuBar;

public abstract class SetupWizardInternalFrame extends SIPInternalFrame
{
   public static final int DEFAULT_WIDTH = 800;
   public static final int DEFAULT_HEIGHT = 600;
   private SetupWizardPanel wiz;

   public SetupWizardInternalFrame(TB2FrameDefinition def)
   {
      super(def);
      // The frame is not closed directly; the wizard is asked to cancel. This needs wiz to be set
      // by createContentPane.
      setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
      addInternalFrameListener(new InternalFrameAdapter()
      {

         @Override
         public void internalFrameClosing(InternalFrameEvent e)
         {
            wiz.askToCancel(true);
         }
      });
   }

   @Override
   protected void initComponents()
   {
      setContentPane(createContentPane());
   }

   protected abstract SetupWizardPanel createWizardPanel();

   protected SetupWizardPanel createContentPane()
   {
      try
      {
         wiz = createWizardPanel();
         // Only the WIZARD_DONE property triggers disposal; other property changes from the panel
         // are not heard here.
         wiz.addPropertyChangeListener("WIZARD_DONE", new PropertyChangeListener()
         {
            public void propertyChange(PropertyChangeEvent evt)
            {
               dispose();
            }
         });
      }
      catch (Throwable e)
      {
         System.err.println("error");
         e.printStackTrace();
      }
      return wiz;
   }

   @Override
   protected FlexMenuBar createMenuBar()
   {
      // Wizards have no menu bar.
      return null;
   }

   @Override
   public int getDefaultHeight()
   {
      return DEFAULT_HEIGHT;
   }

   @Override
   public int getDefaultWidth()
   {
      return DEFAULT_WIDTH;
   }

   @Override
   public void updateSaveInfo()
   {
   }

   @Override
   public String getFrameTypeName()
   {
      // Looks up the display name by getType, so each subclass's type string must be known to
      // WindowTypes.
      return WindowTypes.WindowType.getWindowTypeForType(getType()).name;
   }

   @Override
   protected void handlePropertyChanges(PropertyChangeEvent evt)
   {
      if (evt.getPropertyName().contains("open"))
      {
         fireOpenWindow(evt.getPropertyName(), "");
      }
   }

   @Override
   protected void quitSubclass()
   {
   }

   @Override
   public void applyConfiguration(TB2FrameDefinition def)
   {
   }

   public static class SelteVanSetup extends SetupWizardInternalFrame
   {

      public SelteVanSetup(TB2FrameDefinition def)
      {
         super(def);
      }

      public String getType()
      {
         return "icamsetupwizard";
      }

      @Override
      protected SetupWizardPanel createWizardPanel()
      {
         return new SelteVanSetupWizardPanel(getSip());
      }
   }

   public static class MetadataWizard extends SetupWizardInternalFrame
   {

      public MetadataWizard(TB2FrameDefinition def)
      {
         super(def);
      }

      public String getType()
      {
         return "icammetawizard";
      }

      @Override
      protected SetupWizardPanel createWizardPanel()
      {
         return new MetadataWizardPanel(getSip());
      }
   }

   public void actionPerformed(ActionEvent e)
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }
}
