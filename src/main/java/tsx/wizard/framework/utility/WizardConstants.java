/*
 * Collects the calibration wizard's shared constants (page and wizard-type codes, event and
 * command strings, section and attribute keys of the saved settings file, file extensions, status
 * codes and tree-panel styling) plus static helpers that use them. GET_STATUS_MESSAGE turns a
 * status code into display text and hands codes from -999 to -500 to TsxConstants. The wizard
 * history lives in the GlobalSettings section "[wizardhistory]". initiateWizardHistory reads and
 * prunes it, and saveWizardHistoryItems moves or adds a path at the front; both write it back
 * through wizardHistoryToMap. Two helpers walk the anchors of an HTMLDocument in a JEditorPane,
 * one to scroll to an anchor and one to read its action type.
 */
package tsx.wizard.framework.utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import zennotra.tb2basics.GlobalSettings;

import tsx.utility.TsxConstants;
import tsx.wizard.framework.panels.WizardIntroductionPanel;

/**
 * Holds only static members; the helpers keep no state of their own and write shared state only
 * through GlobalSettings and the editor pane they are given.
 */
public class WizardConstants
{

    /**
     * version-number of all flexWizard files ->
     * wizard can only load files with up-to-date version!!
     */
    public static final String LOADABLE_VERSION = "1.000";
    /**
     * wizard type code
     */
    public static final int WIZTYPE_CALIBRATION = 1000;
    /**
     * pageNames for HTML pages
     * DONT mix up with wiz page names!
     */
    public static final String WIZTYPE_NAME_CALIBRATION = "<html><body><p style=\"font-family:Tahoma\"><span style=\"color:silver\">TS-x</span> Calibration Wizard</p></body></html>";
    /**
     * wizard page codes
     */
    public static final int WIZ_PAGE_FLATNESS = 1;
    /**
     * Page codes 1 to 3 double as positive status codes, which GET_STATUS_MESSAGE maps to a
     * "wizard recognized" message.
     */
    public static final int WIZ_PAGE_TRACKING = 2;
    public static final int WIZ_PAGE_TWOWAY = 3;
    /**
     * wizard panel names
     */
    public static final String WIZ_NAME_FLATNESS = "Flatness";
    public static final String WIZ_NAME_TRACKING = "Tracking";
    public static final String WIZ_NAME_TWOWAY = "TwoWay";
    /**
     * wizard button actions/events
     */
    public static final String WIZ_CANCEL = "cancel";
    public static final String WIZ_START = "start";
    public static final String WIZ_LOAD_FROM_FILE = "loadFromFile";
    public static final String SHOW_WIZ_INTRO = "showWizIntro";
    public static final String WIZ_STEP_DONE_EVENT = "stepDoneEvent";
    public static final String HELP_HIDE_EVENT = "Hide help";
    public static final String HELP_SHOW_EVENT = "Show help";
    public static final String HELP_AVAILABLE = "helpAvailable";
    /**
     * load files events
     */
    public static final String VALID_FILES = "valid";
    public static final String ERROR_OPEN_FILE = "openFileError";
    /**
     * htmldisplayer actions
     */
    public static final String HTML_ACTION = "htmlAction";
    /**
     * mainframe properties
     */
    public static final java.lang.String PROPERTY_ENABLE_MENUITEMS = "enableItems";
    public static final String PROPERTY_BETTY_BROWSER = "setBettyBrowser";
    /**
     * mainframe menu commands
     */
    public static final String COMMAND_SAVE = "Save";
    public static final String COMMAND_SAVE_AS = "Save as";
    public static final String COMMAND_SHOW_NETCONFIG = "Configure network interfaces";
    public static final String COMMAND_QUIT = "Quit";
    /**
     * HTML action types
     */
    public static final String HTML_ACTION_SENDCMD = "sendCMD";
    public static final String HTML_ACTION_PRESSBUTTON = "pressBtn";
    public static final String HTML_ACTION_REHIGHLIGHT = "reHighlight";
    public static final String HTML_ACTION_SETVALUE = "setValue";
    /**
     * attribute string constants for wizard loading
     */
    //sections of loadable file
    public static final String SECTION_GENERAL = "[general]";
    //general attributes
    public static final String ATTR_VERSION = "version";
    /**
     * Attribute keys appear in lines of the form key=value inside a section, and EXTRACT_VALUE
     * returns the part after the first '='.
     */
    public static final String ATTR_CURRENT_WIZ_PAGE = "current";
    public static final String ATTR_SHOW_HELP = "showHelp";
    public static final String ATTR_IP = "ip";
    //rig attributes
    public static final String SECTION_RIG = "[rig]";
    public static final String ATTR_RIG_TYPE = "rigtype";
    public static final String ATTR_LENS_TYPE = "lenstype";
    public static final String ATTR_LAST_VISITED = "lastvisited";
    public static final String ATTR_DONE = "done";
    //netinterfaces attributes
    public static final String SECTION_NETINTERFACES = "[netinterfaces]";
    public static final String ATTR_NETINTERFACES = "interfaces";
    /**
     * misc strings
     */
    public static final String EXTENSION_WIZ_SETTINGS = ".flexWiz";
    /**
     * FILEFILTER_LUT_AND_ADDITIONAL compares these with endsWith against the lower-cased file name
     * without lower-casing the constants, so they must stay in lower case to match.
     */
    public static final String EXTENSION_FLATNESS_LUT = ".flut";
    public static final String EXTENSION_FLATNESS_ADDITIONAL_INFO = ".fgui";
    public static final String EXTENSION_TRACKING_LUT = ".tlut";
    public static final String EXTENSION_TRACKING_ADDITIONAL_INFO = ".tgui";
    public static final String EXTENSION_TWOWAY_LUT = "mzlut";
    public static final String EXTENSION_TWOWAY_ADDITIONAL_INFO = "mzgui";
    /**
     * file status and error codes
     */
    public static final int FILES_OK = 0;
    /**
     * Codes 100 and 101 reset the status line to instruction text, and only the standalone text
     * asks for an IP address; they lie above the page codes 1 to 3, so the two ranges never
     * collide.
     */
    public static final int RESET_3FCC_STATUS_MESSAGE = 100;
    public static final int RESET_STANDALONE_STATUS_MESSAGE = 101;
    /**
     * Error codes are negative and above -500, the range GET_STATUS_MESSAGE resolves itself; codes
     * from -999 to -500 go to TsxConstants instead.
     */
    public static final int ERROR_NO_FLEX_WIZ_FILE = -10;
    public static final int ERROR_WRONG_LOADABLE_VERSION = -20;
    public static final int ERROR_TOO_MANY_FLEXWIZ_FILES_IN_SAME_DIRECTORY = -30;
    public static final int ERROR_SECTION_NOT_FOUND = -40;
    public static final int ERROR_EXCEPTION = -50;
    public static final int ERROR_NO_LUT_FILE_FOUND = -60;
    public static final int ERROR_NO_GUI_SETTINGS_FILE_FOUND = -65;
    public static final int ERROR_NO_GUI_AND_LUT_FILE_FOUND = -70;
    public static final int ERROR_FILE_NOT_FOUND = -80;
    public static final int ERROR_WRONG_WIZTYPE = -90;
    public static final String TREE_SELECTION_CHANGE = "treeselchange";
    /**
     * step status values
     */
    public static final int STATUS_TODO = 0;
    public static final int STATUS_DONE = 1;
    
    /**
     * This method gives out the wizType name
     * which is relevant for displaying HTML pages
     */
    public static final String GET_WIZTYPE_NAME(int wizTypeCode)
    {
        // Any code other than WIZTYPE_CALIBRATION yields the empty string, never null.
        String ret = "";
        if (wizTypeCode == WIZTYPE_CALIBRATION)
        {
            ret = WIZTYPE_NAME_CALIBRATION;
        }
        return ret;
    }
    
    /**
     * This method will return the displayed messageBelowIP in the mainpanel to show the status of the connected 3FCC
     * or additionally the status of the selected files
     */
    public static final String GET_STATUS_MESSAGE(int code)
    {
        // The empty string stays the result for any code without a message, e.g. 4, 102, -45, or
        // anything at or below -1000.
        String ret = "";
        if (code == FILES_OK)
        {
            ret = "File is valid.";
        }
        else if (code > 0)
        {
            if (code == WIZ_PAGE_FLATNESS)
            {
                ret = "Calibrate Flatness-Wizard recognized";
            }
            else if (code == WIZ_PAGE_TRACKING)
            {
                ret = "Calibrate Tracking-Wizard recognized";
            }
            else if (code == WIZ_PAGE_TWOWAY)
            {
                ret = "Calibrate TwoWay-Wizard recognized";
            }
            else if (code == RESET_3FCC_STATUS_MESSAGE)
            {
                ret = "Either click the new button to start right from the beginning, drag in a *.flexWiz file or choose a file by clicking the load button.";
            }
            else if (code == RESET_STANDALONE_STATUS_MESSAGE)
            {
                ret = "Either choose an IP address and click the new button to start right from the beginning, drag in a *.flexWiz file or choose a file by clicking the load button.";
            }
        }
        else if (code > -500)
        {
            if (code == ERROR_NO_FLEX_WIZ_FILE)
            {
                ret = "Could not find *.flexWiz file.";
            }
            else if (code == ERROR_WRONG_LOADABLE_VERSION)
            {
                ret = "Could not load file. The files version is out of sync with the wizards version.";
            }
            else if (code == ERROR_TOO_MANY_FLEXWIZ_FILES_IN_SAME_DIRECTORY)
            {
                ret = "There exists more than one flexWiz file in the chosen directory. Please select one specific file.";
            }
            else if (code == ERROR_SECTION_NOT_FOUND)
            {
                ret = "Could not load file due to missing data(section could not be found).";
            }
            else if (code == ERROR_EXCEPTION)
            {
                ret = "An error occured while trying to read the chosen file(IOException).";
            }
            else if (code == ERROR_NO_LUT_FILE_FOUND)
            {
                ret = "Could not find lut file.";
            }
            else if (code == ERROR_NO_GUI_SETTINGS_FILE_FOUND)
            {
                ret = "Could not find gui settings file";
            }
            else if (code == ERROR_NO_GUI_AND_LUT_FILE_FOUND)
            {
                ret = "Could not find gui settings and lut file";
            }
            else if (code == ERROR_FILE_NOT_FOUND)
            {
                ret = "A needed file could not be found.";
            }
            else if (code == ERROR_WRONG_WIZTYPE)
            {
                ret = "The wizard type of the file has changed.";
            }
        }
        else if (code > -1000)
        {
            // Codes from -999 to -500 end up here; e.g. -600 is neither zero, positive nor above
            // -500, so it falls through to this branch.
            ret = TsxConstants.GET_STATUS_MESSAGE(code);
        }
        return ret;
    }
    
    /**
     * filter for open and drag and drop
     */
    public static final FileFilter FILEFILTER_LUT_AND_ADDITIONAL()
    {
        // A new filter object is created on each call, and it accepts by name suffix alone, so a
        // directory whose name ends in one of these extensions also passes.
        return new FileFilter() {
            
            public boolean accept(java.io.File pathname)
            {
                String s = pathname.getName().toLowerCase();
                return s.endsWith(EXTENSION_FLATNESS_LUT)
                        || s.endsWith(EXTENSION_FLATNESS_ADDITIONAL_INFO)
                        || s.endsWith(EXTENSION_TRACKING_LUT)
                        || s.endsWith(EXTENSION_TRACKING_ADDITIONAL_INFO)
                        || s.endsWith(EXTENSION_TWOWAY_LUT)
                        || s.endsWith(EXTENSION_TWOWAY_ADDITIONAL_INFO);
                
            }
        };
    }
    
    /**
     * FileFilter for flexWiz files
     */
    public static final FileFilter FILEFILTER_FLEX_WIZARD()
    {
        return new FileFilter() {
            
            public boolean accept(java.io.File pathname)
            {
                // Both the name and the extension are lower-cased, so "Run.FLEXWIZ" and
                // "run.flexwiz" both match ".flexWiz".
                return pathname.getName().toLowerCase().endsWith(EXTENSION_WIZ_SETTINGS.toLowerCase());
            }
        };
    }
    
    public static final String EXTRACT_VALUE(String line)
    {
        if (line.contains("="))
        {
            return line.split("=", 2)[1];
        }
        else
        {
            return line;
        }
    }
    /**
     * saveWizardHistoryItems drops the last entry when the list holds exactly this many before a
     * new path is added.
     */
    public static final int MAX_WIZARD_HISTORY_ITEMS = 10;

    /**
     * Builds the history from the stored section, keeping only non-null paths that still exist on
     * disk. It then rewrites the section at once, so vanished files drop out of the settings too.
     * The list is synchronized and follows the iteration order of the returned map's values; a
     * missing section gives an empty list and an emptied section.
     */
    public static final List<String> initiateWizardHistory()
    {
        List<String> wizHistory = Collections.synchronizedList(new LinkedList<String>());
        Map<String, String> tmp = GlobalSettings.getSection("[wizardhistory]");
        if (tmp != null)
        {
            for (String path : tmp.values())
            {
                if (path != null && new File(path).exists())
                {
                    wizHistory.add(path);
                }
            }
        }
        // The section is cleared before it is set again, here and in saveWizardHistoryItems, so it
        // is rebuilt from the pruned list with freshly numbered keys.
        GlobalSettings.clearSection("[wizardhistory]");
        GlobalSettings.setSection("[wizardhistory]", WizardConstants.wizardHistoryToMap(wizHistory));
        return wizHistory;
    }

    /**
     *
     * @param newPath
     */
    public static final void saveWizardHistoryItems(String newPath)
    {
        // Loading through initiateWizardHistory prunes stale paths and writes them back before the
        // new path is placed.
        List<String> wizHistory = WizardConstants.initiateWizardHistory();
        // check for doubles
        if (wizHistory.contains(newPath))
        {
            // A path already present moves to the front without changing the size, so nothing is
            // evicted; e.g. saving B into [A, B, C] gives [B, A, C].
            wizHistory.remove(newPath);// remove path
            wizHistory.add(0, newPath);//put path at top
        }
        else
        {
            //check size
            if (wizHistory.size() == MAX_WIZARD_HISTORY_ITEMS)
            {
                //remove last item in list
                wizHistory.remove(wizHistory.size() - 1);
            }
            // With ten entries the last one is dropped first, so adding K to [A..J] gives [K,
            // A..I].
            wizHistory.add(0, newPath);
        }
        // The front of the list becomes key file00, so the newest path is stored first.
        GlobalSettings.clearSection("[wizardhistory]");
        GlobalSettings.setSection("[wizardhistory]", wizardHistoryToMap(wizHistory));
    }

    /**
     * Numbers the entries in list order as file00, file01 and so on. Zero padding keeps the
     * TreeMap's string order equal to list order for up to 100 entries. The loop runs over a
     * toArray snapshot, and a null entry becomes the string "null".
     */
    public static Map<String, String> wizardHistoryToMap(List<String> wizHistory)
    {
        Map<String, String> map = Collections.synchronizedSortedMap(new TreeMap<String, String>());
        int i = 0;
        for (Object s : wizHistory.toArray())
        {
            map.put(String.format("file%02d", i++), String.valueOf(s));
        }
        return map;
    }
    /**
     * some visual stuff for Tree-Structure
     */
    public static final Font LABEL_NORMAL_FONT = new JLabel().getFont().deriveFont(new JLabel().getFont().getStyle() | Font.BOLD, 11);
    public static final Color COLOR_HIGHLIGHT = java.awt.Color.BLACK;
    public static final Color COLOR_DEFAULT = java.awt.Color.GRAY;
    // custom android-panel colors for the left-tree-panel
    private static final Color COLOR_BORDER_HIGHLIGHT = new Color(0, 194, 255);
    private static final Color COLOR_BORDER_HIGHLIGHT_SHADOW = new Color(0, 147, 124);
    // default panel colors for standard components
    private static final Color COLOR_BORDER_DEFAULT = new JPanel().getBackground();
    private static final Color COLOR_BORDER_ROOT_HIGHLIGHT = COLOR_BORDER_DEFAULT.darker();
    private static final Color COLOR_BORDER_ROOT_HIGHLIGHT_SHADOW = COLOR_BORDER_ROOT_HIGHLIGHT.darker();
    // border definition to mimic android-panel borders for the left-tree-panel
    public static final Border BORDER_HIGHLIGHT = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_BORDER_HIGHLIGHT), BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_BORDER_HIGHLIGHT_SHADOW));
    public static final Border BORDER_ROOT = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_BORDER_ROOT_HIGHLIGHT), BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_BORDER_ROOT_HIGHLIGHT_SHADOW));
    // standard border which is uses as the left-tree-panels default border for non-selected components
    public static final Border BORDER_DEFAULT = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_BORDER_DEFAULT), BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_BORDER_DEFAULT));

    /**
     * this method scrolls the given JEditorPane to the given html-anchor
     * @param view the JVcontrol-name
     * @param editorPane
     */
    public static final void ScrollVisibleToLastLink(final String view, final JEditorPane editorPane)
    {
        // Only an HTMLDocument is searched; with any other document type the call does nothing.
        Document d = editorPane.getDocument();
        if (d instanceof HTMLDocument)
        {
            HTMLDocument hd = (HTMLDocument) d;
            HTMLDocument.Iterator iter = hd.getIterator(HTML.Tag.A);
            while (iter.isValid())
            {
                String nameVal = (String) iter.getAttributes().getAttribute(HTML.Attribute.NAME);
                if (nameVal != null)
                {
                    // Matches when the view name ends with the anchor's name, e.g. view
                    // "intro#step2" matches anchor "step2". The method returns right after
                    // starting the thread, so the first such anchor in document order wins.
                    if (view.endsWith(nameVal))
                    {
                        // Found the matching anchor
                        final int iterOff = iter.getStartOffset();
                        // Create thread that will display the position
                        Thread b = new Thread(new Runnable()
                        {
                            
                            // After a 10 ms pause the anchor offset is turned into a rectangle,
                            // and a null rectangle skips scrolling.
                            public void run()
                            {
                                try
                                {
                                    Thread.sleep(10);
                                    Rectangle r = editorPane.modelToView(iterOff);
                                    if (r != null)
                                    {
                                        // The pane's parent must be a JViewport, or the cast
                                        // throws ClassCastException on this thread. The rectangle
                                        // is shifted by the view position because the viewport's
                                        // scrollRectToVisible takes coordinates relative to the
                                        // viewport, not to the pane.
                                        JViewport viewport = (JViewport) editorPane.getParent();
                                        Point pt = viewport.getViewPosition();
                                        r.setLocation(r.x - pt.x, r.y - pt.y);
                                        viewport.scrollRectToVisible(r);
                                    }
                                }
                                catch (InterruptedException ex)
                                {
                                    // Logged under WizardIntroductionPanel's logger name, not this
                                    // class's.
                                    Logger.getLogger(WizardIntroductionPanel.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                catch (BadLocationException ble)
                                {
                                    System.err.println("BadLocationException while trying to scroll to visible");
                                }
                            }
                        },"ScrollToVisibleThread");
                        b.start();
                        return;
                    }
                }
                iter.next();
            }
        }
    }

    /**
     * This method will return the "HTMLTypeAction" of a given link-name
     * e.g. HTMLTypeAction autostart "sendCMD@autoStart"
     * then the returned HTMLTypeAction of this link name would return sendCMD@autoStart
     * or null, if the typeAction('HTMLTYpeAction') is not defines
     * @param linkName
     * @param editorPane
     * @return HTMLTypeAction or null
     */
    public static synchronized String GetHTMLTypeAction(String linkName, final JEditorPane editorPane)
    {
        // Synchronized on the WizardConstants class, so concurrent callers of this method run one
        // at a time.
        Document d = editorPane.getDocument();
        if (d instanceof HTMLDocument)
        {
            HTMLDocument hd = (HTMLDocument) d;
            HTMLDocument.Iterator iter = hd.getIterator(HTML.Tag.A);
            while (iter.isValid())
            {
                String nameVal = (String) iter.getAttributes().getAttribute(HTML.Attribute.NAME);
                if (nameVal != null)
                {
                    // Uses the same suffix match on the anchor name as the scroll helper, but only
                    // anchors that define a type attribute count.
                    if (linkName.endsWith(nameVal) && iter.getAttributes().isDefined(HTML.Attribute.TYPE))
                    {
                        String typeVal = (String) iter.getAttributes().getAttribute(HTML.Attribute.TYPE);
                        if (typeVal != null)
                        {
                            // Checked by prefix, so "sendCMD@autoStart" is returned whole. An
                            // anchor whose type starts with none of the four prefixes is skipped,
                            // and the search goes on to later anchors.
                            if (typeVal.startsWith(HTML_ACTION_SENDCMD) || typeVal.startsWith(HTML_ACTION_PRESSBUTTON)
                                    || typeVal.startsWith(HTML_ACTION_REHIGHLIGHT) || typeVal.startsWith(HTML_ACTION_SETVALUE))
                            {
                                return typeVal;
                            }
                        }
                    }
                }
                iter.next();
            }
        }
        // Null when the document is not HTML or no anchor qualifies.
        return null;
    }
}
