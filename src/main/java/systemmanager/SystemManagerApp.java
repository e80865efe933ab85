package systemmanager;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import zennotra.tb2basics.GlobalSettings;

/**
 * The main class of the application.
 */
public class SystemManagerApp extends SingleFrameApplication {
	
    /**
     * Base filename for the settings, as written to disk.
     */
    private static final String FILENAME_SETTINGS = "3flexSystemManager.ini";
    
    /**
     * Intentionally empty; the window needs no extra configuration.
     * 
     */
	protected void configureWindow(final Window root) {
	};

    /**
     * Loads the settings and shows the main view.
     * 
     */
    @Override
    protected void startup() {
    	// Settings must be loaded before the view is built, because the view's constructor reads
    	// the firmware pack history from the global settings.
    	GlobalSettings.loadSettings(FILENAME_SETTINGS);
    	show(new SystemManagerView(this));
    }

    /**
     * Settings are written back on exit, so the recent firmware pack list survives between runs.
     */
    @Override
    protected void shutdown() {
    	GlobalSettings.saveSettings(FILENAME_SETTINGS);
    }
    
    /**
     * Convenient function to access the application.
     * 
     * @return The application instance.
     */
    public static SystemManagerApp getApplication() {
        // Returns the single instance the framework created in launch; before launch there is none
        // to return.
        return Application.getInstance(SystemManagerApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(final String[] args) {
        launch(SystemManagerApp.class, args);
    }
}
