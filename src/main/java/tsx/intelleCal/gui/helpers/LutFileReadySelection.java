/*
 * Turns a map of settings keys to "true"/"false" text, as built by ConfigureLutReadyPanel, into
 * boolean fields. Keys are matched to LutAction and AskAction names ignoring case, and unknown
 * keys are ignored. Keys that are absent leave their fields false.
 */
package tsx.intelleCal.gui.helpers;

import java.util.Map;

/**
 * This class is used by {@link ConfigureLutReadyPanel}
 * mainly as a format change interface object.
 */
public class LutFileReadySelection
{

    /**
     * The flags below are computed once in the constructor; no code shown here updates them later.
     */
    public boolean donothing = false;
    public boolean load = false, show = false, showandload = false, storetofile = false;
    public boolean dontask = false, alwaysask = false;

    public LutFileReadySelection( Map<String, String> data )
    {
        for ( Map.Entry<String, String> entry : data.entrySet() )
        {
            // Example: {"loadLuts"="true", "remember"="false"} gives load true, dontask false,
            // alwaysask true and donothing false.
            ConfigureLutReadyPanel.LutAction la = ConfigureLutReadyPanel.LutAction.getLutActionForString( entry.getKey() );
            if ( la != null )
            {
                switch ( la )
                {
                    case loadLuts:
                        load = decode( entry.getValue() );
                        break;
                    case showLutsInRigControlAndLoad:
                        showandload = decode( entry.getValue() );
                        break;
                    case showLutsInRigControl:
                        show = decode( entry.getValue() );
                        break;
                    case storeLuts:
                        storetofile = decode( entry.getValue() );
                        break;
                }
            }
            else
            {
                ConfigureLutReadyPanel.AskAction ask = ConfigureLutReadyPanel.AskAction.getAskActionForString( entry.getKey() );
                if ( ask != null )
                {
                    switch ( ask )
                    {
                        case remember:
                            // The remember checkbox sets dontask, so a checked "remember" means
                            // the choice should not be asked again.
                            dontask = decode( entry.getValue() );
                            break;
                    }
                }
            }

        }
        // alwaysask is always the inverse of dontask, including when "remember" is absent and both
        // start as false.
        alwaysask = !dontask;
        // donothing is true only when none of the four actions is set, for example with an empty
        // map.
        donothing = !( load || show || showandload || storetofile );
    }

    private boolean decode( String val )
    {
        boolean bool = false;
        // A null or empty value stays false; any other text is parsed by Boolean.valueOf, so
        // "TRUE" gives true and "yes" gives false.
        if ( val != null && val.isEmpty() == false )
        {
            try
            {
                bool = Boolean.valueOf( val );
            }
            catch ( Exception e )
            {
            }
            catch ( Throwable e )
            {
            }
        }

        return bool;
    }
}
