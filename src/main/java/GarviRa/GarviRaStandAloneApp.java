package GarviRa;

import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniFileWriter;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import helpers.DefaultLookAndFeel;

import tsx.wizard.framework.WizardStandAloneApp;
import tsx.wizard.framework.panels.WizardContentPane;

/** Stand alone application.<br>
 * Starts up the {@link tsx.wizard.framework.WizardStandAloneApp WizardStandAloneApp} for Calibration Wizard and loads in system settings from a .txt file and saves settings changed during session.
 * @see tsx.wizard.framework.WizardStandAloneApp
 */
public class GarviRaStandAloneApp extends WizardStandAloneApp
{
	
	/** String to be showed during "splash" */
	public static final String versionSplash = "Loading Calibration Wizard...";
	private static final String SETTINGS_FILENAME = "GarviRaSettings.txt";
	private static final String SETTINGS_DIRECTORYNAME = "Config";
	/**
	 * Relative path, so the settings file is looked up in a Config folder under the working
	 * directory the process was started from.
	 */
	private static final String SETTINGS_FILEPATH = SETTINGS_DIRECTORYNAME + "/" + SETTINGS_FILENAME;
	private WizardContentPane contentPane;

	/**
	 * Constructor passing along the splash string to the superclass.
	 */
	public GarviRaStandAloneApp()
	{
		super(versionSplash);
	}

	/** Creates and initiates the {@code WizardContentPane} used by the application.<br>
	 * It also loads and reads in the user settings for default network interface and tables data used and parses it to {@code WizardContentPane}.
	 * A failure to read the settings is printed and otherwise ignored.
	 */
	@Override
	protected WizardContentPane initiateWizardContentPane()
	{
		contentPane = new WizardContentPane(this, 1000);
		try
		{
			// Section names are stored with their square brackets, so lookups must use
			// "[netinterfaces]" rather than the bare name.
			Map<String, Map<String, String>> data = IniFileReader.GET_PARSED_CONTENT(SETTINGS_FILEPATH);
			// A settings file without this section, or saved with no interface in use (the reader
			// drops the empty "interfaces=" line), leaves the net interface selection at whatever
			// the superclass starts with.
			if (data.containsKey("[netinterfaces]") && data.get("[netinterfaces]").containsKey("interfaces"))
				this.setUsedNetInterfaces(data.get("[netinterfaces]"));
			// The full map is handed on, including the net interface section, so the content pane
			// sees every section that was read.
			contentPane.setLoadedSettingsData(data);
		}
		catch (IOException ex)
		{
			System.out.println("IOException while trying to load " + SETTINGS_FILENAME + "." + "\nCause: " + ex.getCause() + "\nMessage: " + ex.getMessage());
		}
		// The pane is returned even when reading failed, so startup never depends on the settings
		// file existing.
		return contentPane;
	}

	@Override
	protected void quitSubclass()
	{
		try
		{
			// A null result is replaced by an empty sorted map so the net interface section is
			// still written.
			Map<String, Map<String, String>> data = contentPane.getSettingsDataToSave();
			if (data == null)
				data = Collections.synchronizedSortedMap(new TreeMap<String, Map<String, String>>());
			TreeMap<String, String> interfaces = new TreeMap<String, String>();
			interfaces.put("interfaces", this.getUsedNetInterfaces());
			// This overwrites any "[netinterfaces]" section the content pane returned, so the
			// interfaces held by the app always win.
			data.put("[netinterfaces]", interfaces);
			IniFileWriter.WRITE_CONTENT(SETTINGS_FILEPATH, data);
		}
		catch (IOException ex)
		{
			System.out.println("IOException while trying to write " + SETTINGS_FILENAME + "." + "\nCause: " + ex.getCause() + "\nMessage: " + ex.getMessage());
		}
	}

	public static void main(String[] args)
	{
		DefaultLookAndFeel.set();

		// The window is built and shown on the event dispatch thread, after the look and feel is
		// set, so components pick it up.
		EventQueue.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				new GarviRaStandAloneApp().setVisible(true);
			}
		});

	}

}
