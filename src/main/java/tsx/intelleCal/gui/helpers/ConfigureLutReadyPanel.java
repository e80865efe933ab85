/*
 * Holds the settings for what to do with calibrated LUTs: four action checkboxes (load to rig,
 * open Rig Control and load, open Rig Control and show, store to file) and a "remember" checkbox.
 * Each checkbox's component name equals an enum constant name, and that name is the key used in
 * the "[intelleCalPreferences]" section of GlobalSettings and in LutFileReadySelection.
 * applyGlobalSettings reads the stored section into the checkboxes, applySelection writes the
 * checkbox states back and returns them as a LutFileReadySelection, and getSelection returns them
 * without writing. The three rig options are kept mutually exclusive, both when the user clicks a
 * box and when settings are loaded.
 */
package tsx.intelleCal.gui.helpers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import zennotra.tb2basics.GlobalSettings;

/**
 * This panel provides all controls needed to configure what to do with calibrated LUTs.
 */
public class ConfigureLutReadyPanel extends JPanel
{

    /**
     * Each constant name is also a checkbox's component name and a settings key, so renaming a
     * constant breaks lookups of stored settings and of the checkboxes.
     */
    public static enum LutAction
    {

        showLutsInRigControl,
        showLutsInRigControlAndLoad,
        loadLuts,
        storeLuts;

        /**
         * finds a matching lutaction for a given string identifier
         * @param name must match name() of a {@link LutAction}, ignoring case
         * @return the matching action, or null if there is none
         */
        public static LutAction getLutActionForString( String name )
        {
            // Linear scan with a case-insensitive match, so "LOADLUTS" finds loadLuts; a null name
            // matches nothing because equalsIgnoreCase(null) is false, and the method returns
            // null.
            for ( LutAction l : LutAction.values() )
            {
                if ( l.name().equalsIgnoreCase( name ) )
                {
                    return l;
                }
            }
            return null;
        }
    }

    /**
     * Kept apart from LutAction so the remember option is never treated as an action; the single
     * constant's name is the settings key "remember".
     */
    public static enum AskAction
    {
        remember;

        public static AskAction getAskActionForString( String name )
        {
            for ( AskAction a : AskAction.values() )
            {
                if ( a.name().equalsIgnoreCase( name ) )
                {
                    return a;
                }
            }
            return null;
        }
    }

    /**
     * Creates new form ConfigureLutReadyPanel
     */
    public ConfigureLutReadyPanel()
    {
        initComponents();
    }

    /**
     * validates the state of all checkboxes.
     * A selected rig option deselects the other two rig options.
     * @param src the triggering checkbox (using actionPerformed)
     */
    private void validateSelection( AbstractButton src )
    {
        // The checkbox name is the lookup key; the remember box and any name that is not a
        // LutAction return null and are left untouched.
        LutAction la = LutAction.getLutActionForString( src.getName() );
        if ( la == null )
        {
            return;
        }
        // srcSelected holds the inverse of the source's state, so each "srcSelected == false"
        // branch below runs only when the source has just been selected, and it passes false to
        // the other two rig boxes. Example: checking loadToRigCheckBox clears both Rig Control
        // boxes, while unchecking it changes nothing.
        final boolean srcSelected = src.isSelected() == false;

        // storeLuts has no case here, so storing to file can be combined with any rig option.
        switch ( la )
        {

            case loadLuts:
                if ( srcSelected == false )
                {
                    openRigCtrlAndLoadToRigCheckBox.setSelected( srcSelected );
                    openRigCtrlAndShowCheckBox.setSelected( srcSelected );
                    break;
                }
                break;
            case showLutsInRigControlAndLoad:
                if ( srcSelected == false )
                {
                    openRigCtrlAndShowCheckBox.setSelected( srcSelected );
                    loadToRigCheckBox.setSelected( srcSelected );
                    break;
                }
                break;
            case showLutsInRigControl:
                if ( srcSelected == false )
                {
                    openRigCtrlAndLoadToRigCheckBox.setSelected( srcSelected );
                    loadToRigCheckBox.setSelected( srcSelected );
                    break;
                }
                break;
        }
    }

    /**
     * Maps a settings key back to its checkbox; keys that are neither LutAction nor AskAction
     * names give null, which applyGlobalSettings uses to skip unrelated entries.
     */
    private AbstractButton getComponentByName( String name )
    {
        LutAction la = LutAction.getLutActionForString( name );
        if ( la != null )
        {
            switch ( la )
            {
                case storeLuts:
                    return storeToFileCheckBox;
                case loadLuts:
                    return loadToRigCheckBox;
                case showLutsInRigControlAndLoad:
                    return openRigCtrlAndLoadToRigCheckBox;
                case showLutsInRigControl:
                    return openRigCtrlAndShowCheckBox;
            }
        }
        else
        {
            AskAction ask = AskAction.getAskActionForString( name );
            if ( ask != null )
            {
                switch ( ask )
                {
                    case remember:
                        return rememberCheckBox;
                }
            }
        }
        return null;
    }

    /**
     * returns a map containing the current panel's settings
     * @return current map of settings
     */
    private Map<String, String> settingsToMap()
    {
        // Anonymous HashMap subclass filled in its instance initialiser, reading this panel's
        // sub-panels. Keys are component names and values are "true" or "false". Checkboxes hidden
        // by removeChoiceByName are still returned by getComponents, so they still appear in the
        // map.
        return new HashMap<String, String>()
        {
            {
                for ( Component c : lutReadySettingsPanel.getComponents() )
                {
                    if ( c instanceof AbstractButton )
                    {
                        put( c.getName(), String.valueOf( ( ( AbstractButton ) c ).isSelected() ) );
                    }
                }
                for ( Component c : storeSettingsPanel.getComponents() )
                {
                    if ( c instanceof AbstractButton )
                    {
                        put( c.getName(), String.valueOf( ( ( AbstractButton ) c ).isSelected() ) );
                    }
                }
            }
        };
    }

    private void applySelectionToGlobalSettings()
    {
        // Stores the current checkbox states under the same section name that applyGlobalSettings
        // reads.
        GlobalSettings.setSection( "[intelleCalPreferences]", settingsToMap() );
    }

    private void applyResetToGlobalSettings()
    {
        // Writes "false" for every LutAction name and for "remember", the same keys that
        // settingsToMap produces.
        GlobalSettings.setSection( "[intelleCalPreferences]", new HashMap<String, String>()
        {
            {
                for ( LutAction la : LutAction.values() )
                {
                    put( la.name(), String.valueOf( false ) );
                }
                put( AskAction.remember.name(), String.valueOf( false ) );
            }
        } );
    }

    /**
     * Only hides the checkbox; it keeps its selection and is still reported by settingsToMap and
     * getSelection. Names that are not LutAction names, including "remember", are ignored.
     */
    public void removeChoiceByName( String name )
    {
        LutAction la = LutAction.getLutActionForString( name );
        if ( la != null )
        {
            switch ( la )
            {
                case storeLuts:
                    storeToFileCheckBox.setVisible( false );
                    break;
                case loadLuts:
                    loadToRigCheckBox.setVisible( false );
                    break;
                case showLutsInRigControlAndLoad:
                    openRigCtrlAndLoadToRigCheckBox.setVisible( false );
                    break;
                case showLutsInRigControl:
                    openRigCtrlAndShowCheckBox.setVisible( false );
                    break;
            }
        }
    }

    /**
     * loads current global option settings and applies them to the panel
     */
    public final void applyGlobalSettings()
    {
        // With no stored section the checkboxes keep their current states.
        Map<String, String> section = GlobalSettings.getSection( "[intelleCalPreferences]" );
        if ( section == null )
        {
            return;
        }

        for ( Map.Entry<String, String> entry : section.entrySet() )
        {
            // Entries whose keys match no checkbox are skipped.
            AbstractButton ab = getComponentByName( entry.getKey() );
            if ( ab == null )
            {
                continue;
            }

            // A null or empty value deselects the checkbox instead of parsing it.
            if ( entry.getValue() != null && entry.getValue().isEmpty() == false )
            {
                try
                {
                    // Boolean.valueOf gives true only for "true" ignoring case; any other text,
                    // such as "1" or "yes", gives false.
                    boolean val = Boolean.valueOf( entry.getValue() );
                    ab.setSelected( val );
                    // setSelected fires no ActionEvent, so the click handler does not run; this
                    // call keeps the rig options exclusive. Because each selected rig option
                    // clears the other two, when several are stored as true, the one met last in
                    // the map's iteration order stays selected.
                    validateSelection( ab );

                }
                catch ( Exception e )
                {
                    System.out.println( "Exception in ConfigureLutReadyPanel while trying to load "
                                        + entry.getKey() + "=" + entry.getValue()
                                        + "from GlobalSettings.\nDetails follow now:\n" + e.getCause() + "\n" + e.getMessage() );
                }
            }
            else
            {
                ab.setSelected( false );
            }
        }
    }

    /**
     * apply current panel settings and retrieve a {@link LutFileReadySelection} representing current settings,
     * ready to be read by other "clients".
     * @return current settings
     */
    public LutFileReadySelection applySelection()
    {
        // The settings are written first, then getSelection builds a fresh map from the same
        // checkbox states for the returned object.
        applySelectionToGlobalSettings();
        return getSelection();
    }

    /**
     * retrieve a {@link LutFileReadySelection} representing current settings,
     * ready to be read by other "clients".
     * @return current settings
     */
    public LutFileReadySelection getSelection()
    {
        // Reads the checkbox states only; nothing is written to GlobalSettings.
        return new LutFileReadySelection( settingsToMap() );
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings( "unchecked" )
  // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
  private void initComponents()
  {

    storeSettingsPanel = new JPanel();
    rememberCheckBox = new JCheckBox();
    lutReadySettingsPanel = new JPanel();
    loadToRigCheckBox = new JCheckBox();
    openRigCtrlAndLoadToRigCheckBox = new JCheckBox();
    openRigCtrlAndShowCheckBox = new JCheckBox();
    storeToFileCheckBox = new JCheckBox();

    setLayout(new BorderLayout());

    storeSettingsPanel.setLayout(new GridBagLayout());

    rememberCheckBox.setText("Remember");
    // This name must equal AskAction.remember.name(), or the box is neither saved under nor
    // restored from the "remember" key.
    rememberCheckBox.setName("remember"); // NOI18N
    storeSettingsPanel.add(rememberCheckBox, new GridBagConstraints());

    // The remember box sits below the action options, which fill the centre.
    add(storeSettingsPanel, BorderLayout.SOUTH);

    lutReadySettingsPanel.setBorder(BorderFactory.createTitledBorder("After calibration ..."));
    lutReadySettingsPanel.setLayout(new GridBagLayout());

    loadToRigCheckBox.setText("Load Luts to rig");
    loadToRigCheckBox.setToolTipText("Simply load the Luts produced by IntelleCal to the rig");
    // Component names of the four action boxes must equal the LutAction constant names;
    // validateSelection, getComponentByName and the saved keys all depend on them.
    loadToRigCheckBox.setName("loadLuts"); // NOI18N
    // All four action boxes share one handler; the ActionEvent fires on user clicks, not on
    // setSelected.
    loadToRigCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        handleLutSelectionActionPerformed(evt);
      }
    });
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    lutReadySettingsPanel.add(loadToRigCheckBox, gridBagConstraints);

    openRigCtrlAndLoadToRigCheckBox.setText("Open Rig Control and load Luts to rig");
    openRigCtrlAndLoadToRigCheckBox.setToolTipText("Load the Luts produced by IntelleCal both to Rig Control and the rig");
    openRigCtrlAndLoadToRigCheckBox.setName("showLutsInRigControlAndLoad"); // NOI18N
    openRigCtrlAndLoadToRigCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        handleLutSelectionActionPerformed(evt);
      }
    });
    // The four action boxes occupy rows 0 to 3 of a single column, with 3 pixels above each row
    // after the first.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.insets = new Insets(3, 0, 0, 0);
    lutReadySettingsPanel.add(openRigCtrlAndLoadToRigCheckBox, gridBagConstraints);

    openRigCtrlAndShowCheckBox.setText("Open Rig Control and show Luts");
    openRigCtrlAndShowCheckBox.setToolTipText("Load the Luts produced by IntelleCal to Rig Control");
    openRigCtrlAndShowCheckBox.setName("showLutsInRigControl"); // NOI18N
    openRigCtrlAndShowCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        handleLutSelectionActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.insets = new Insets(3, 0, 0, 0);
    lutReadySettingsPanel.add(openRigCtrlAndShowCheckBox, gridBagConstraints);

    storeToFileCheckBox.setText("Store Luts to file");
    storeToFileCheckBox.setToolTipText("Store the Luts produced by IntelleCal to file");
    storeToFileCheckBox.setName("storeLuts"); // NOI18N
    storeToFileCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        handleLutSelectionActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(3, 0, 0, 0);
    lutReadySettingsPanel.add(storeToFileCheckBox, gridBagConstraints);

    add(lutReadySettingsPanel, BorderLayout.CENTER);
  }// </editor-fold>                        

  private void handleLutSelectionActionPerformed(ActionEvent evt)
  {                                                   
      // Only the four action checkboxes register this handler, so the event source is always a
      // JCheckBox.
      validateSelection( ( JCheckBox ) evt.getSource() );
  }                                                  

    /**
     * Created in initComponents; their component names, not these field names, link them to the
     * settings keys.
     */
    private JCheckBox loadToRigCheckBox;
    private JPanel lutReadySettingsPanel;
    private JCheckBox openRigCtrlAndLoadToRigCheckBox;
    private JCheckBox openRigCtrlAndShowCheckBox;
    private JCheckBox rememberCheckBox;
    private JPanel storeSettingsPanel;
    private JCheckBox storeToFileCheckBox;
}
