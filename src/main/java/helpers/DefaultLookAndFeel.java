package helpers;

/**
 * Helpers for default look & feel for our application
 */
public class DefaultLookAndFeel
{
    
    /**
     * Sets the default Locale for our application, 
     * sets the system Look & Feel,
     * and changes some default fonts for the user interface.
     * 
     * This call affects all frames within this Java executable!
     */
    public static void set()
    {
        javax.swing.UIDefaults uiDefaults;
        
        // set default locale for our whole application
        java.util.Locale.setDefault(java.util.Locale.US);

        // A failure is only logged. The current look and feel stays, and the font overrides below
        // are still applied.
        try {
            // set System L&F
            javax.swing.UIManager.setLookAndFeel(
                    javax.swing.UIManager.getSystemLookAndFeelClassName());
        }
        catch (ClassNotFoundException cnfe) {
            System.err.println(
                    "ClassNotFoundException: could not set default look and feel");
        }
        catch (InstantiationException ie) {
            System.err.println(
                    "InstantiationException: could not set default look and feel");
        }
        catch (javax.swing.UnsupportedLookAndFeelException ulafe) {
            System.err.println(
                    "UnsupportedLookAndFeelException: could not set default look and feel");
        }
        catch (IllegalAccessException iae) {
            System.err.println(
                    "IllegalAccessException: could not set default look and feel");
        }

        // set the default font(s)
        uiDefaults = javax.swing.UIManager.getDefaults();
        uiDefaults.put("Label.font", new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        uiDefaults.put("Menu.font", new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        uiDefaults.put("MenuItem.font", new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        uiDefaults.put("ComboBox.font", new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        uiDefaults.put("FormattedTextField.font", new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        // Inactive formatted text fields draw their text in black instead of the look and feel's
        // inactive colour.
        uiDefaults.put("FormattedTextField.inactiveForeground", new java.awt.Color(0, 0, 0));
        uiDefaults.put("Spinner.font", new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        uiDefaults.put("CheckBox.font", new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        uiDefaults.put("TabbedPane.font", new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        uiDefaults.put("TextArea.font", new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        
        // Matches the JVM default set above, so Swing lookups use the same locale.
        uiDefaults.setDefaultLocale(java.util.Locale.US);
    }
}
