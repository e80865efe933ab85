/*
 * Builds a Swing configuration dialog from an XML description. The root configdialog element is
 * parsed with JDOM. Its tab, group and param children become nested tabbed panes, scrollable group
 * panels and controls, and script elements are run in the supplied script engine. Loading runs on
 * the caller's thread inside the constructor, while a background thread animates a "Loading"
 * banner in the container until the shared loading flag drops. Value controls are appended to the
 * caller's controlList under their mnemonic and report changes either to the outer listener
 * (instant groups) or to their group panel's listener. A visibility bitmask can hide any tab,
 * group or param, and the parsed document is kept so reload() can rebuild without fetching again.
 */
package cylavel.basics;

import com.j3d.generics.utils.GuiUtils;
import com.j3d.generics.utils.MapUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;

import cylavel.containers.WebConfigGroupPanel;
import cylavel.containers.WebConfigMultiPanel;
import cylavel.containers.WebConfigTabBackPanel;
import cylavel.containers.WebConfigTabbedPane;
import cylavel.controls.WebConfigButton;
import cylavel.controls.WebConfigButtonGroup;
import cylavel.controls.WebConfigCheckBox;
import cylavel.controls.WebConfigCheckBoxArray;
import cylavel.controls.WebConfigComboBox;
import cylavel.controls.WebConfigComboBoxArray;
import cylavel.controls.WebConfigFormattedTextField;
import cylavel.controls.WebConfigHidden;
import cylavel.controls.WebConfigIPpanel;
import cylavel.controls.WebConfigLabel;
import cylavel.controls.WebConfigRadioBtn;
import cylavel.controls.WebConfigRadioBtnAndControlPanel;
import cylavel.controls.WebConfigSlider;
import cylavel.controls.WebConfigSpinner;
import cylavel.controls.WebConfigTextArea;
import cylavel.controls.WebConfigTextField;

/**
 * Class for manual loading of the config.xml
 *
 * Consider moving out the XML parsing and leave only GUI handling here
 */
public class WebConfigLoad   {

	/**
	 * Set to true only at the end of a load that built the tabs without throwing, and read through
	 * isLoadSuccess.
	 */
	private boolean loadSuccess = false;
        /**
         * True while loadWithJDOM runs. The banner thread polls it and removes the banner once it
         * is false. It is cleared in a finally block, so failed or aborted loads also stop the
         * animation.
         */
        private boolean loading = false;
        /**
         * Holds the root's onLoad attribute from the last load that got past building the tabs, or
         * null when the attribute is absent. A later failed load leaves it unchanged.
         */
        private String onLoad = null;
        /**
         * Holds the parsed document from the most recent successful load. reload() passes a null
         * URL so that loadWithJDOM reuses this document instead of fetching again.
         */
        private Document lastDoc = null;

	/**
	 * Maps each mnemonic to a list of controls. The caller supplies the map and addControl fills
	 * it in place, so one mnemonic can collect several controls. The map is also handed to every
	 * radio-and-combo panel.
	 */
	private HashMap<String,List<Object> > controlList;
	/**
	 * Receives the banner at NORTH and the tabbed pane at CENTER, so it is expected to use a
	 * BorderLayout.
	 */
	private JPanel back;
	/**
	 * Attached to tab panes, tab panels and apply/change groups, and in instant groups directly to
	 * each control.
	 */
	private PropertyChangeListener propChanger;
	/**
	 * Shared by every button that createElementButton builds.
	 */
	private ActionListener actionListener;

	/**
	 * Receives the text of each script element, evaluated in document order as the tabs are built.
	 */
	private ScriptEngine engine ;

        /**
         * Lets elements carrying the VISIBILITY_EXPERT bit pass isVisible. Visibility is decided
         * while building, so setExpert affects only later loads.
         */
        private boolean expert = false;

        /*
        * Consolidated tag and attribute names
         */
        private static final String ELEMENT_ROOT = "configdialog";
        /**
         * Element names are compared ignoring case. The exception is param, which extractGroup
         * compares with equals, so only the lowercase spelling is accepted there.
         */
        private static final String ELEMENT_TAB = "tab";
        private static final String ELEMENT_SCRIPT = "script";
        private static final String ELEMENT_GROUP = "group";
        private static final String ELEMENT_PARAM = "param";
        private static final String ELEMENT_ENTRY = "entry";

        /**
         * JDOM attribute lookups are case-sensitive, so these names must match the file exactly,
         * including the camel-case onChange and onLoad.
         */
        private static final String ATTR_NAME = "name";
        private static final String ATTR_TYPE = "type";
        private static final String ATTR_VALUE_TYPE = "valuetype";
        private static final String ATTR_MNEMO = "mnemo";
        private static final String ATTR_OPTIONS = "options";
        private static final String ATTR_SELCHAR = "selchar";
        private static final String ATTR_UNSELCHAR = "unselchar";
        private static final String ATTR_VALUE = "value";
        private static final String ATTR_WIDTH = "width";
        private static final String ATTR_HEIGHT = "height";
        private static final String ATTR_SELECTED = "selected";
        private static final String ATTR_ENABLED = "enabled";
        private static final String ATTR_FILL = "fill";
        private static final String ATTR_STEPSIZE = "stepsize";
        private static final String ATTR_RANGE = "range";
        private static final String ATTR_RADIOMNEMO = "radiomnemo";
        private static final String ATTR_BTNNUM = "btnnum";
        private static final String ATTR_COLOR = "color";
        private static final String ATTR_URL = "url";
        private static final String ATTR_FORCE = "force";
        private static final String ATTR_TOOLTIP = "tooltip";
        private static final String ATTR_FONT = "font";
        private static final String ATTR_LAYOUT = "layout";
        private static final String ATTR_COLUMNS = "columns";
        private static final String ATTR_ONCHANGE = "onChange";
        private static final String ATTR_ONLOAD = "onLoad";
        private static final String ATTR_VISIBILITY = "visibility";

        /**
         * These are values of the type attribute and are matched ignoring case. A param without a
         * type is treated as a label.
         */
        private static final String CTRL_COMBOBOX = "combobox";
        private static final String CTRL_BUTTONGRP = "buttongrp";
        private static final String CTRL_CHECKBOX = "checkbox";
        private static final String CTRL_BOXARRAY = "boxarray";
        private static final String CTRL_COMBOARRAY = "comboarray";
        private static final String CTRL_IP = "ip";
        private static final String CTRL_TEXT = "text";
        private static final String CTRL_SPINNER = "spinner";
        private static final String CTRL_SLIDER = "slider";
        private static final String CTRL_BUTTON = "button";
        private static final String CTRL_MULTI = "multi";
        private static final String CTRL_RADIOCOMBO = "radiocombo";
        private static final String CTRL_LABEL = "label";
        private static final String CTRL_RADIO = "radio";
        private static final String CTRL_HIDDEN = "hidden";
        private static final String CTRL_TEXTAREA = "textarea";

        /**
         * Read by getValueType, which maps int, double, string and bool to formats 0, 1, 2 and 3.
         * Slider and text fields compare their own literals instead.
         */
        private static final String  VALUE_TYPE_INT = "int";
        private static final String  VALUE_TYPE_DOUBLE = "double";
        private static final String  VALUE_TYPE_STRING = "string";

        private static final String VALUE_TYPE_BOOL = "bool";

        /**
         * Bit flags for the visibility attribute that can be combined. An element is shown only if
         * every set bit is allowed; for example 0x0005 needs both expert mode and manufacturing
         * mode.
         */
        public final static int VISIBILITY_EXPERT = 0x0001;
        public final static int VISIBILITY_DEVELOPER = 0x0002;
        public final static int VISIBILITY_MANUFACTURING = 0x0004;

        /**
         * Constructor of the loader
         * 
         * @param controls reference to the controls list
         * @param container container for the new items
         * @param prop object that listens for changes
         * @param act object that acts if some action is performed
         * @param url source of the config.xml
         * @param jsengine the javascript engine that will run the user code
         */
         public WebConfigLoad(HashMap<String,List<Object> > controls,
                JPanel container, PropertyChangeListener prop,
                ActionListener act, java.net.URL url,
                ScriptEngine jsengine, StateUpdate sipcomm, boolean expert){

            // Stored by reference, so controls registered during loading appear in the caller's
            // own map.
            this.controlList = controls;
            this.back = container;

            this.propChanger = prop;
            this.actionListener = act;
            this.engine = jsengine;

            this.expert = expert;

            // url must be non-null here, because toString is called on it before loading starts.
            String connString = "Loading " + url.toString();
            // Adds the banner and starts its animation thread before the load begins.
            showConnectInfoWin(connString,new Dimension(300, 20),back);

            // Runs synchronously, so by the time the constructor returns, isLoadSuccess already
            // reports the outcome.
            loadWithJDOM(url);
        }

         /**
          * Query if the loading was success
          *
          * @return true if loaded fine without errors.
          */
        public boolean isLoadSuccess(){
            // False after any exception, a missing document or a wrong root tag.
            return loadSuccess;
        }

        /**
         * Parses from url, or reuses lastDoc when url is null, checks the root tag, and adds a
         * freshly built tabbed pane to the container. Every failure is caught and printed, leaving
         * loadSuccess false, so no exception reaches the caller.
         */
        private void loadWithJDOM(java.net.URL url) {
            // Reset first, so a failed reload does not keep reporting an earlier success.
            loadSuccess = false;
            loading = true;
            try {
                Document doc;
                // A non-null url always triggers a new parse through the builder, which sets the
                // two entity features below.
                if (url != null) {
                    /* We have a new document */
                    doc = createSAXBuilder().build(url);
                } else {
                    /* Reloading last document. */
                    doc = lastDoc;
                }
                // Reachable only with a null url before any successful load. The return still runs
                // the finally block, so the banner thread stops.
                if (doc == null) {
                    System.err.println ("No Document. URL = " + url);
                    return;
                }
                Element root = doc.getRootElement();
                // The check ignores case, so ConfigDialog is also accepted. Any other root raises
                // a JDOMException, which the first catch prints.
                if (! ELEMENT_ROOT.equalsIgnoreCase(root.getName())) {
                    throw new JDOMException("Unexpected xml tag: " + root.getName() + ", expecting " + ELEMENT_ROOT);
                }
                // Root children are tab and script elements, and scripts among them are evaluated
                // during this call.
                back.add(extractTabs(root.getChildren()), BorderLayout.CENTER);
                // getAttributeValue returns null when the attribute is missing, so getOnLoad then
                // reports null.
                onLoad = root.getAttributeValue(ATTR_ONLOAD);
                // Stored only after the tabs were built, so reload never reuses a document that
                // failed to build.
                lastDoc = doc;
                loadSuccess = true;
            } catch (JDOMException ex) {
                ex.printStackTrace(System.err);
            } catch (IOException ex) {
                System.err.println("IOException --> java.net.ConnectException in loadWithJDOM()");
            } catch (Throwable t) {
                // Catches everything else, including a NumberFormatException from Integer.decode
                // on a bad visibility, columns or btnnum value, so loading never propagates an
                // error.
                t.printStackTrace(System.err);
            } finally {
                // Runs on every path, including the early return, so the banner thread's loop
                // always ends.
                loading = false;
            }
        }

    /**
     * Manual reload
     */
    public void reload() {
        // Rebuilds from lastDoc with no network access. If no load has succeeded yet, it prints
        // "No Document" and leaves loadSuccess false.
        loadWithJDOM(null);
    }

	/**
	 * Builder factory, external entities in the document are not resolved
	 */
	private SAXBuilder createSAXBuilder() {
            // Turning off both features means the parser does not pull in content referenced by
            // external general or parameter entities.
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return builder;
        }

        /**
         * Shows connString in a black banner at the top of owner. A thread then adds one to three
         * dots every 250 ms while loading is true, and finally removes the banner on the Swing
         * event thread.
         */
        private void showConnectInfoWin(final String connString, Dimension dim, JPanel owner) {
            Panel infoPanel = new Panel();
            infoPanel.setLayout(new BorderLayout());

            // All four size hints are set so that any layout, whichever hint it honours, gives the
            // banner the same fixed size.
            infoPanel.setMinimumSize(dim);
            infoPanel.setMaximumSize(dim);
            infoPanel.setSize(dim);
            infoPanel.setPreferredSize(dim);

            infoPanel.setBackground(new Color(0,0,0));
            infoPanel.setFocusable(true);
            infoPanel.setForeground(new Color(255,255,255));

            //posisjoner vinduet midt i vindauget
            int x = owner.getX() + owner.getWidth()/2 - infoPanel.getPreferredSize().width/2;
            int y = owner.getY() + 30;

            final Label info = createInfoLabel(dim);
            info.setText(connString);
            infoPanel.add(info,BorderLayout.CENTER);

            // Assumes owner uses BorderLayout: the banner takes NORTH and the tabbed pane later
            // takes CENTER.
            owner.add(infoPanel, BorderLayout.NORTH);
	    owner.setVisible(true);
	    // validate lays the banner out now, so it appears before the synchronous load occupies the
	    // calling thread.
	    owner.validate();
            //start trad for aa vente til config.xml er lastet
            Thread infoThread = new Thread(new Runnable(){
                // Dot state kept between ticks. Values 1, 2 and 3 show one, two and three dots; 4
                // shows the plain text and resets to 1. The text therefore cycles every four
                // ticks, about one second.
                int count = 1;
                Runnable updateInfo = new Runnable() {
                    public void run() {
                        switch(count){
                            case 1:
                                info.setText(connString + " .");
                                info.repaint();
                                count++;
                                break;
                            case 2:
                                info.setText(connString + " . .");
                                info.repaint();
                                count++;
                                break;
                            case 3:
                                info.setText(connString + " . . .");
                                info.repaint();
                                count++;
                                break;
                            case 4:
                                info.setText(connString);
                                info.repaint();
                                count = 1;
                                break;
                        }
                    }
                };
                // Removes and hides the banner. It is scheduled through invokeLater, so the
                // container changes on the event thread.
                Runnable removeInfo = new Runnable() {
                    public void run() {
                        owner.remove(infoPanel);
                        infoPanel.setVisible(false);
                        owner.validate();
                    }
                };
                public void run(){
                    try{
                        while(loading){
                            // wait must hold the monitor of the object it is called on. With its
                            // 250 ms timeout it acts as the tick between dot updates.
                            synchronized(WebConfigLoad.this){
                                WebConfigLoad.this.wait(250);
                            }
                            updateInfo.run();
                        }
                        // Reached once loading is false. If the thread is interrupted, the catch
                        // prints a message and this removal is skipped.
                        SwingUtilities.invokeLater(removeInfo);
                    }catch(InterruptedException ex){
                        System.err.println("InterruptedException while "+
                                " trying to load config.xml");
                    }
                }
            });
            infoThread.start();
        }

        /**
         * Creates a white bold label sized like the banner, so the text fills the whole strip.
         */
        private Label createInfoLabel(Dimension dim) {
            Label info = new Label();
            info.setForeground(Color.WHITE);
            info.setMinimumSize(dim);
            info.setMaximumSize(dim);
            info.setPreferredSize(dim);
            info.setSize(dim);
            info.setFont(new Font("Tahoma", Font.BOLD, 12));
            return info;
        }

        /**
         * Returns false if any bit in the visibility attribute is not currently allowed. A missing
         * attribute decodes "0" and is always visible. For example, "0x2" is hidden unless
         * GlobalSettings reports developer mode. Integer.decode also accepts decimal and
         * leading-zero octal.
         */
        private boolean isVisible(Element element) {
            int visibility = Integer.decode(element.getAttributeValue(ATTR_VISIBILITY, "0"));
            if(0 != (visibility & VISIBILITY_EXPERT) && ! expert) {
                return false;
            }
            if(0 != (visibility & VISIBILITY_DEVELOPER) && ! GlobalSettings.isDeveloperMode()) {
                return false;
            }
            if(0 != (visibility & VISIBILITY_MANUFACTURING) && ! GlobalSettings.isManufacturingMode()) {
                return false;
            }

            return true;
        }

    /**
     * Builds one tabbed pane from sibling tab and script elements. A tab's first child alone
     * decides its content: a tab child recurses into a nested tabbed pane, a group child gives a
     * scrollable panel. A later sibling of the other kind makes the inner call print an error and
     * return null. Any other top-level tag returns null at once.
     */
    private WebConfigTabbedPane extractTabs(List tabs) throws JDOMException, IOException {
        WebConfigTabbedPane tabpane = new WebConfigTabbedPane();
	tabpane.addPropertyChangeListener(propChanger);

	for( Object o : tabs) {
            Element tab = (Element) o;
            // Checked before the tag name, so a script element can also be skipped through its
            // visibility attribute.
            if(! isVisible(tab)) {
                // The tab is not processed if it is not visible.
                continue;
            }
            if (ELEMENT_TAB.equalsIgnoreCase(tab.getName())) {
                // Column count handed to the tab panel, defaulting to 2. Integer.decode also
                // accepts hex such as 0x3.
                int columns = Integer.decode(tab.getAttributeValue(ATTR_COLUMNS, "2"));
                String tabname = tab.getAttributeValue(ATTR_NAME, "<undefined>");

                List children = tab.getChildren();

                // A tab with no children adds no page at all.
                if (children.size() > 0) {
                    Element firstChild = (Element)children.get(0);

                    if(ELEMENT_TAB.equalsIgnoreCase(firstChild.getName())) {
                        // Recursion: the same visibility, script and error rules apply at every
                        // nesting depth.
                        tabpane.addTab(tabname, extractTabs(tab.getChildren()));
                    } else if (ELEMENT_GROUP.equalsIgnoreCase(firstChild.getName())) {
                        tabpane.addTab(tabname, extractTabPanel(tab.getChildren(),columns));
                    } else {
                        System.err.println("unexpected xml tag: " + firstChild.getName() + ", expecting " + ELEMENT_TAB + " or " + ELEMENT_GROUP);
                        return null;
                    }
                }
            }else if(ELEMENT_SCRIPT.equalsIgnoreCase(tab.getName())){
                //legg til code i javascript engine
                try{
                    // Evaluated as soon as its element is reached. A ScriptException is printed
                    // and building continues with the next sibling.
                    engine.eval(tab.getText());
                }catch(javax.script.ScriptException ex){
                    System.err.println(ex.getMessage());
                }
            } else {
                    System.err.println("unexpected xml tag: "+ tab.getName() +", expecting " + ELEMENT_TAB);
                    return null;
            }
        }
        return tabpane;

    }

    /**
     * Places the visible groups of one tab on a WebConfigTabBackPanel with the given column count,
     * inside a scroll pane. The group line counts are summed and passed to addWebComp; for
     * example, groups of 3 and 5 lines give 8. Any non-group child makes the whole tab return
     * null.
     */
    private JScrollPane extractTabPanel(List groups,int columns) {

        WebConfigTabBackPanel tabpanel = new WebConfigTabBackPanel(columns);
	tabpanel.addPropertyChangeListener(propChanger);

        List<WebConfigGroupPanel> panels = new ArrayList();
        int totalLineCount = 0;        
	for( Object o : groups) {
            Element group = (Element)o;
            if(! isVisible(group)) {
                // The group is not processed if it is not visible.
                continue;
            }
		if (ELEMENT_GROUP.equalsIgnoreCase(group.getName())) {
                    WebConfigGroupPanel wcg = extractGroup(group);
                    totalLineCount += wcg.getLineCount();
                    panels.add(wcg);
                } else {
                    System.err.println("unexpected xml tag: " + group.getName() + ", expecting " + ELEMENT_GROUP);
                    return null;
                }
	}
        // Called once with every panel and the total, after all groups are built.
        tabpanel.addWebComp(panels, totalLineCount);
        JScrollPane jsp = new JScrollPane(tabpanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Scrolls 20 pixels per arrow click or wheel step, instead of the scroll bar's default
        // unit of 1.
        jsp.getVerticalScrollBar().setUnitIncrement(20);
        return jsp;
        
    }

	/**
	 * Turns one group element into a WebConfigGroupPanel with one grid row per visible param: a
	 * label in one column and a control in the other, or one item spanning both. bgs maps
	 * mnemonics to ButtonGroups and lives only for this group, so radio buttons sharing a mnemonic
	 * are exclusive only within it.
	 */
	private WebConfigGroupPanel extractGroup(Element group) {

		String groupName = group.getAttributeValue(ATTR_NAME,"noname");
                // TODO:  Get rid of these MAGIC numbers
		String groupType = group.getAttributeValue(ATTR_TYPE,"Instant");
                // Boolean.parseBoolean gives true only for "true" in any case; a missing attribute
                // uses the default "false".
                String groupForce = group.getAttributeValue(ATTR_FORCE,"false");

                HashMap<String,ButtonGroup> bgs = new HashMap<String,ButtonGroup>();

                int mode;

                // 1 = instant, 2 = apply, 3 = change
                if("Instant".equalsIgnoreCase(groupType)) {
                    mode = 1;
                } else if("Apply".equalsIgnoreCase(groupType)) {
                    mode = 2;
                } else if ("Change".equalsIgnoreCase(groupType)) {
                    mode = 3;
                } else {
                    mode = 1;
                }

                boolean force = Boolean.parseBoolean(groupForce);
                WebConfigGroupPanel grouppanel = new WebConfigGroupPanel(groupName,mode,force);

                // Only apply and change groups listen through propChanger themselves and carry
                // their own onChange script.
                if (mode != 1) {
                    grouppanel.addPropertyChangeListener(propChanger);
                    addEvents(grouppanel, group);
                }

                // gridY vil til slutt inneholde hoeyden i grid-layouten
                int gridY = 0;
                PropertyChangeListener pc;

                // Check if we should fire instant change events or not,
                // it we dont fire we will track the change
                if (mode == 1) {
                    // In instant mode all the controls think that they are on their own
                    pc = propChanger;
                } else {
                    pc = grouppanel.getGroupPropChanger();
                }

		// All children are read. Non-param elements are printed and skipped without using a row.
		List paramList = group.getChildren();

		for( Object parameter : paramList) {
                    Element param = (Element) parameter;
                    if(! isVisible(param)) {
                        // The param is not processed if it is not visible.
                        continue;
                    }
                    // Compared with equals, so only the lowercase tag param is accepted here.
                    if (ELEMENT_PARAM.equals(param.getName())) {
                            // Taken for each row and then adjusted for that row's control type and
                            // layout below.
                            GridBagConstraints ctrlCons = WebConfigGuiDefaults.CONTROL_CONS();
                            GridBagConstraints labelCons = WebConfigGuiDefaults.LABEL_CONS();

                            String ctrlType = param.getAttributeValue(ATTR_TYPE, CTRL_LABEL);
                            Component ctrl = null;
                            boolean hasLabel = true;

                            // TODO: This may need some refactoring
                            if(ctrlType.equalsIgnoreCase(CTRL_LABEL)){
                                // Label gets an extra treatement because
                                // of the different constraints
                                String mnemo = param.getAttributeValue(ATTR_MNEMO);
                                // Without a mnemo, the row is plain text spanning both columns.
                                // With one, the control slot holds a label showing %mnemo% and a
                                // second label shows the name; for example name "Status" with
                                // mnemo "abc" gives "Status" beside "%abc%".
                                if (mnemo == null) {
                                    ctrl = null;
                                    labelCons.fill = GridBagConstraints.BOTH;
                                    labelCons.insets = WebConfigGuiDefaults.LABEL_INSETS2;
                                } else {
                                    ctrl = createElementLabel(param, null);
                                }
                            } else if(ctrlType.equalsIgnoreCase(CTRL_MULTI)) {
                                // CTRL_MULTI can contain other controls
                                ctrl = createElementMulti(param, pc, bgs);
                                // Each branch sets the fill that suits its control type, and a
                                // fill attribute may override it later.
                                ctrlCons.fill = GridBagConstraints.HORIZONTAL;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_RADIOCOMBO)){
                                    ctrl = createElementRadioCombo(param, pc, bgs);
                                    ctrlCons.fill = GridBagConstraints.HORIZONTAL;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_IP)){
                                    ctrl = createElementIpPanel(param, pc);
                                    ctrlCons.fill = GridBagConstraints.NONE;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_SPINNER)){
                                    ctrl = createElementSpinner(param, pc);
                                    ctrlCons.fill = GridBagConstraints.NONE;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_SLIDER)){
                                    ctrl = createElementSlider(param, pc);
                                    ctrlCons.fill = GridBagConstraints.HORIZONTAL;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_COMBOBOX)){
                                    ctrl = createElementComboBox(param, pc);
                                    ctrlCons.fill = GridBagConstraints.NONE;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_RADIO)){
                                    ctrl = createElementRadio(param, pc, bgs);
                                    ctrlCons.fill = GridBagConstraints.NONE;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_BUTTONGRP)){
                                    ctrl = createElementButtonGroup(param, pc);
                                    ctrlCons.fill = GridBagConstraints.NONE;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_CHECKBOX)){
                                    ctrl = createElementCheckBox(param, pc);
                                    ctrlCons.fill = GridBagConstraints.NONE;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_BOXARRAY)){
                                    ctrl = createElementCheckBoxArray(param, pc);
                                    ctrlCons.fill = GridBagConstraints.HORIZONTAL;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_COMBOARRAY)){
                                    ctrl = createElementComboBoxArray(param, pc);
                                    ctrlCons.fill = GridBagConstraints.HORIZONTAL;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_TEXT)){
                                    ctrl = createElementText(param, pc);
                                    ctrlCons.fill = GridBagConstraints.HORIZONTAL;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_TEXTAREA)){
                                    ctrl = createTextArea(param, pc);
                                    ctrlCons.fill = GridBagConstraints.BOTH;
                            } else if(ctrlType.equalsIgnoreCase(CTRL_BUTTON)){
                                    // Buttons ignore pc and report through the shared
                                    // ActionListener. They read no mnemonic, so they are never
                                    // registered in controlList.
                                    ctrl = createElementButton(param,actionListener);
                                    ctrlCons.fill = GridBagConstraints.NONE;
                            }else if(ctrlType.equalsIgnoreCase(CTRL_HIDDEN)){
                                    // A hidden param has no component and no label. Both stay
                                    // null, but the row index still advances.
                                    createElementHidden(param, pc);
                                    hasLabel = false;
                            }else {
                                // An unsupported type leaves ctrl null, so only the name label is
                                // shown, spanning both columns.
                                System.err.println("Unsupported control type in this context (" + ctrlType + ")");
                            }

                            // Create label
                            Component lab = hasLabel ? createElementLabel(param, ctrl):null;

                            // Apply common constraints
                            if(ctrl != null) {
                                // Applied after the type-specific fill, so a fill attribute
                                // overrides it. Error labels returned for a missing mnemo also
                                // receive these attributes.
                                applyCommonAttributes(param, ctrl);
                                applyCommonAttributes(param, ctrlCons);
                            }

                            // Add listeners
                            if (ctrl instanceof WebConfigChangeSupport) {
                                // Attaches the param's onChange script only to controls
                                // implementing WebConfigChangeSupport. Error JLabels never receive
                                // it.
                                addEvents((WebConfigChangeSupport) ctrl, param);
                            }

                            // gridY is the row index within this group, and every param that
                            // reaches here takes one row.
                            ctrlCons.gridy = gridY;
                            labelCons.gridy = gridY;
                            // Let the label span both columns if there is no control
                            if (ctrl == null) {
                                // With no control, the label starts at column 0, spans both
                                // columns and stretches horizontally.
                                labelCons.gridx = 0;
                                labelCons.gridwidth = 2;
                                labelCons.fill = GridBagConstraints.HORIZONTAL;
                                labelCons.weightx = 1.0;
                            }

                            // With no label, as for a hidden param, the control takes both
                            // columns.
                            if (lab == null) {
                                ctrlCons.gridx = 0;
                                ctrlCons.gridwidth = 2;
                            }

                            grouppanel.addLine(ctrl,ctrlCons,lab,labelCons);

                            gridY++;
                    } else {
                            System.err.println("Unexpected xml tag: " + param.getName());
                    }
                }

		// Called once, after every row of the group has been added.
		grouppanel.storeOldValues();

		return grouppanel;
	}

    /**
     * Maps a fill attribute of horizontal, vertical or both (any case) onto the constraints. Other
     * values, or a missing attribute, keep the fill chosen for the control type, and NONE cannot
     * be requested here.
     */
    private void applyCommonAttributes(Element param, GridBagConstraints cons) {
        String fill = param.getAttributeValue(ATTR_FILL);
        if(fill != null) {
            if("horizontal".equalsIgnoreCase(fill)) {
                cons.fill = GridBagConstraints.HORIZONTAL;
            } else if("vertical".equalsIgnoreCase(fill)) {
                cons.fill = GridBagConstraints.VERTICAL;
            } else if("both".equalsIgnoreCase(fill)) {
                cons.fill = GridBagConstraints.BOTH;
            }
        }
    }

    /**
     * Applies enabled, width, height, tooltip and font when they are present. Width and height go
     * through Integer.decode, so "120" and "0x78" both give 120; unparsable numbers are printed
     * and ignored. Tooltips need a JComponent, so plain AWT components skip them.
     */
    private void applyCommonAttributes(Element param, Component ctrl) {
        String enabled = param.getAttributeValue(ATTR_ENABLED);
        if (enabled != null) {
            // parseBoolean treats anything other than "true" (any case) as false, which disables
            // the control.
            ctrl.setEnabled(Boolean.parseBoolean(enabled));
        }

        String width = param.getAttributeValue(ATTR_WIDTH);
        if (width != null) {
            try {
                GuiUtils.setFixedWidth(ctrl, Integer.decode(width));
            } catch (NumberFormatException nfe) {
                System.err.println("NumberFormatException: " + width);
            }
        }
        String height = param.getAttributeValue(ATTR_HEIGHT);
        if (height != null) {
            try {
                GuiUtils.setFixedHeight(ctrl, Integer.decode(height));
            } catch (NumberFormatException nfe) {
                System.err.println("NumberFormatException: " + height);
            }
        }

        String tooltip = param.getAttributeValue(ATTR_TOOLTIP);
        if (tooltip != null && ctrl instanceof JComponent) {
            ((JComponent) ctrl).setToolTipText(tooltip);
        }
        String font = param.getAttributeValue(ATTR_FONT);
        if (font != null) {
            applyFont(ctrl, font);
        }
    }

    /**
     * Derives the new font from the component's current font. Style changes only when a bold or
     * italic key is present, so italic:false alone derives style 0, which clears an existing bold.
     * Size changes only when a size key is present; hasSize guards it, so the default 10 is never
     * applied when the key is absent.
     */
    private void applyFont(Component ctrl, String font) {
        // Parsed by MapUtils.fromString with ";" and ":" as the separators.
        Map<String,String> options = MapUtils.fromString(font, ";", ":");

        int size = MapUtils.failSafeLoad(options, "size", 10);
        boolean hasSize = options.containsKey("size");

        boolean bold = MapUtils.failSafeLoad(options, "bold", false);
        boolean italic = MapUtils.failSafeLoad(options, "italic", false);
        boolean hasStyle = options.containsKey("bold")|options.containsKey("italic");

        Font f = ctrl.getFont();
        if(hasStyle) {
            int style = 0;
            if(bold) {
                style |= Font.BOLD;
            }
            if(italic) {
                style |= Font.ITALIC;
            }
            f = f.deriveFont(style);
        }
        if(hasSize) {
            // The cast selects the float size overload of deriveFont; an int argument would select
            // the style overload instead.
            f = f.deriveFont((float) size);
        }
        ctrl.setFont(f);
    }

    /**
     * This and the other create* helpers build one control and register it under its mnemonic
     * through addControl. Listeners and layout are left to the createElement* callers.
     */
    private WebConfigIPpanel createIPpanel(String mnemo) {
		WebConfigIPpanel ipp = new WebConfigIPpanel(mnemo);

		addControl(mnemo,ipp);

		return ipp;

	}
	
	private WebConfigFormattedTextField createFormattedTextField(String format, String mnemo) {
		WebConfigFormattedTextField ftf = new WebConfigFormattedTextField(format, mnemo);

		addControl(mnemo,ftf);

		return ftf;

	}
	
	private WebConfigTextField createTextField(String format, String mnemo) {
		WebConfigTextField ftf = new WebConfigTextField(format, mnemo);

		addControl(mnemo,ftf);
		
		return ftf;

	}
        
        private WebConfigTextArea createTextArea(String mnemo) {
		WebConfigTextArea area = new WebConfigTextArea(mnemo);

		addControl(mnemo,area);

		return area;
	}
	
	private WebConfigSpinner createSpinner(int format,String mnemo) {
		WebConfigSpinner spin = new WebConfigSpinner(format,mnemo);
		
		addControl(mnemo,spin);
		
		return spin;

	}
	
	private WebConfigSlider createSlider(int format,String mnemo) {
		WebConfigSlider slider = new WebConfigSlider(format,mnemo);
	
		addControl(mnemo,slider);
		
		return slider;

	}
	
	/**
	 * Keeps, in document order, only entry children that have both a name and a value, and prints
	 * the rest. If several are marked selected, the last one wins. With none marked,
	 * setControlValue is not called.
	 */
	private WebConfigComboBox createComboBox(List entryList,String mnemo) {
		List<String> values = new ArrayList();
		List<String> names = new ArrayList();
                String selected = null;

		for( Object entries : entryList) {
                    Element entry = (Element)entries;
			if (ELEMENT_ENTRY.equalsIgnoreCase(entry.getName())) {
				String name = entry.getAttributeValue(ATTR_NAME);    
				String value = entry.getAttributeValue(ATTR_VALUE);
                                String sel = entry.getAttributeValue(ATTR_SELECTED);

				if (name != null && value != null) {
                                        names.add(name);
					values.add(value);
					// equalsIgnoreCase, so selected="true" matches as well.
					if ("TRUE".equalsIgnoreCase(sel)) {
						selected = value;
					}
				} else {
					System.err.println("<" + ELEMENT_ENTRY + "> requires value and name attributes");
				}
			} else {
				System.err.println("<" + ELEMENT_ENTRY + "> expected: createCombobox");
			}
		}
		
		// Keeps the control non-empty. For example, entries that all lack a value leave one item
		// named "Error: No entries" with value "0".
		if (values.isEmpty()) {
			System.err.println("ComboBox requires at least one entry");
			values.add("0");
			names.add("Error: No entries");
		}
		WebConfigComboBox cbo = new WebConfigComboBox(values,names,mnemo);

		if (selected != null) {
			cbo.setControlValue(selected);
		}

		addControl(mnemo,cbo);

		return cbo;
	}
        
        /**
         * Uses the same entry parsing, selection rule and empty fallback as createComboBox, but
         * produces a WebConfigButtonGroup.
         */
        private WebConfigButtonGroup createButtonGroup(List entryList,String mnemo) {
		List<String> values = new ArrayList();
		List<String> names = new ArrayList();
                String selected = null;

		for( Object entries : entryList) {
                    Element entry = (Element) entries;
			if (ELEMENT_ENTRY.equalsIgnoreCase(entry.getName())) {
				String name = entry.getAttributeValue(ATTR_NAME);
				String value = entry.getAttributeValue(ATTR_VALUE);
                                String sel = entry.getAttributeValue(ATTR_SELECTED);

				if (name != null && value != null) {
                                        names.add(name);
					values.add(value);
					if ("TRUE".equalsIgnoreCase(sel)) {
						selected = value;
					}
				} else {
					System.err.println("<" + ELEMENT_ENTRY + "> requires value and name attributes");
				}
			} else {
				System.err.println("<" + ELEMENT_ENTRY + "> expected: createCombobox");
			}
		}
		
		if (values.isEmpty()) {
			System.err.println("ComboBox requires at least one entry");
			values.add("0");
			names.add("Error: No entries");
		}
		WebConfigButtonGroup cbo = new WebConfigButtonGroup(values,names,mnemo);

		if (selected != null) {
			cbo.setControlValue(selected);
		}

		addControl(mnemo,cbo);

		return cbo;
	}
	
	private WebConfigCheckBox createCheckbox(boolean selected,String mnemo) {
		WebConfigCheckBox chbo = new WebConfigCheckBox(mnemo);

		// The initial state is set before registration, so the control enters controlList already
		// holding it.
		chbo.setControlValue(selected);
		
		addControl(mnemo,chbo);

		return chbo;
	}
	
	/**
	 * Builds and registers the combo for mnemo, then wraps it with a radio button identified by
	 * btnmnemo and btnnum in the shared ButtonGroup bg. The panel also receives controlList and is
	 * registered under btnmnemo.
	 */
	private WebConfigRadioBtnAndControlPanel createRadiobuttonPanel(List entries,String btnmnemo,int btnnum,
			String mnemo,ButtonGroup bg,boolean isSelected, PropertyChangeListener prop) {
		WebConfigComboBox wbc = createComboBox(entries,mnemo);
		addControl(mnemo,wbc);
		WebConfigRadioBtnAndControlPanel rbtnp = new WebConfigRadioBtnAndControlPanel(wbc,btnmnemo,btnnum,bg,isSelected,prop,controlList);
		addControl(btnmnemo,rbtnp);
		return rbtnp;
	}
        
        /**
         * Adds dynamic label by listening to changes on a particular
         * controlMnemonic
         * @param wcl WebConfigLabel of the label containing the mnemonic
         */
        private void addDynamicLabel(WebConfigLabel wcl) {
            // Finds a mnemonic embedded in the text as %xyz%, with exactly three characters
            // between the percent signs, and registers the label under it. For "%abc%", firstOcc
            // is 0, the length 5 exceeds 4 and charAt(4) is '%', so "abc" is used. "%ab%" and
            // "%abcd%" fail the check, and only the first percent sign is examined.
            String text = wcl.getText();
            int firstOcc = text.indexOf("%");
            if ( firstOcc >= 0 && text.length() >  firstOcc + 4
                    && text.charAt(firstOcc + 4) == '%' ) {
                addControl(text.substring(firstOcc + 1, firstOcc + 4), wcl);
            }
        }
	
	
	/**
	 * Appends c to the list for mnemo, creating the list on first use. Duplicates are kept, so one
	 * mnemonic can drive several controls. A null mnemonic registers nothing.
	 */
	private void addControl(String mnemo ,Object c) {
            
                    if (mnemo == null) {
                            System.err.println("shit!");
                            return;
                    }
                if (!controlList.containsKey(mnemo)) {
                    List<Object> jc = new ArrayList<Object>();
                    jc.add(c);
                    controlList.put(mnemo, jc);
                } else {
                    controlList.get(mnemo).add(c);
                }
	}

	/**
	 * Creates a label that shows the name attribute (default "noname"). A color attribute of
	 * warning or info changes the font and colours; any other value except default is printed and
	 * left unstyled.
	 */
	private Component createElementLabel(Element param,Object labelFor) {
                    String mnemo = param.getAttributeValue(ATTR_MNEMO);
                    String name = param.getAttributeValue(ATTR_NAME, "noname");
                    String color = param.getAttributeValue(ATTR_COLOR, "default");

                    // The label will display a name, or a value from a mnemo
                    // The mnemo is used only if the label is not attached to a control
                    if(labelFor == null && mnemo != null) {
                        // For example, mnemo "abc" gives the text "%abc%", which addDynamicLabel
                        // then registers under "abc".
                        name = "%"+ mnemo + "%";
                    }
                    
                    // Create the label
                    WebConfigLabel label = new WebConfigLabel(name, labelFor);
                    if ("warning".equalsIgnoreCase(color)) {
                            label.setFont(WebConfigGuiDefaults.LABEL_WARN_FONT);
                            label.setForeground(WebConfigGuiDefaults.WARNING_FOREGROUND_COLOR);
                    } else if ("info".equalsIgnoreCase(color)) {
                            label.setFont(WebConfigGuiDefaults.LABEL_INFO_FONT);
                            label.setHorizontalAlignment(JLabel.CENTER);
                            label.setBackground(WebConfigGuiDefaults.INFO_BACKGROUND_COLOR);
                            label.setOpaque(true);
                    } else if(! "default".equalsIgnoreCase(color)) {
                        System.err.println("Unsupported color attribute: " + color);
                    }

                    // Labels attached to a control use the name as text, so they register only if
                    // the name itself contains a %xyz% pattern.
                    addDynamicLabel(label);
                    return label;
    }

    /**
     * Builds a WebConfigMultiPanel from the children of a multi param, using the layout attribute
     * (default grid). Children share this group's pc and bgs, so radio buttons inside join button
     * groups with those outside. Unlike extractGroup, it adds no side labels, sets no constraints
     * and has no multi case, so a nested multi is printed as unsupported.
     */
    private Component createElementMulti(Element multi, PropertyChangeListener pc, HashMap<String, ButtonGroup> bgs) {
                    List paramList = multi.getChildren();

                    List<Component> controls = new ArrayList<Component>();
                    String layout = multi.getAttributeValue(ATTR_LAYOUT, "grid");
                    
                    for(Object parameter : paramList) {
                        Element param = (Element) parameter;
                        Component ctrl = null;
                        
                        if(! isVisible(param)) {
                            // The param is not processed if it is not visible.
                            continue;
                        }
                        
                        if (ELEMENT_PARAM.equals(param.getName())) {
                            // Pass
                        }
                        
			// Every visible child is handled through its type attribute, whatever its element
			// name, and defaults to a label.
			String ctrlType = param.getAttributeValue(ATTR_TYPE,CTRL_LABEL);

                        if(ctrlType.equalsIgnoreCase(CTRL_LABEL)){
				// A standalone label here shows %mnemo% when it has a mnemo, and is centred within
				// its cell.
				ctrl = createElementLabel(param, null);
                                ((WebConfigLabel) ctrl).setHorizontalAlignment(JLabel.CENTER);
			} else if(ctrlType.equalsIgnoreCase(CTRL_RADIOCOMBO)){
				ctrl = createElementRadioCombo(param, pc, bgs);
			} else if(ctrlType.equalsIgnoreCase(CTRL_IP)){
				ctrl = createElementIpPanel(param, pc);
			} else if(ctrlType.equalsIgnoreCase(CTRL_SPINNER)){
				ctrl = createElementSpinner(param, pc);
			} else if(ctrlType.equalsIgnoreCase(CTRL_SLIDER)){
				ctrl = createElementSlider(param, pc);
			} else if(ctrlType.equalsIgnoreCase(CTRL_COMBOBOX)){
				ctrl = createElementComboBox(param, pc);
			} else if(ctrlType.equalsIgnoreCase(CTRL_RADIO)){
                            ctrl = createElementRadio(param, pc, bgs);
			} else if(ctrlType.equalsIgnoreCase(CTRL_BUTTONGRP)){
				ctrl = createElementButtonGroup(param, pc);
			} else if(ctrlType.equalsIgnoreCase(CTRL_CHECKBOX)){
				ctrl = createElementCheckBox(param, pc);
			} else if(ctrlType.equalsIgnoreCase(CTRL_BOXARRAY)){
				ctrl = createElementCheckBoxArray(param, pc);
			} else if(ctrlType.equalsIgnoreCase(CTRL_COMBOARRAY)){
				ctrl = createElementComboBoxArray(param, pc);
			} else if(ctrlType.equalsIgnoreCase(CTRL_TEXT)){
				ctrl = createElementText(param, pc);
			} else if(ctrlType.equalsIgnoreCase(CTRL_TEXTAREA)){
				ctrl = createTextArea(param, pc);
			} else if(ctrlType.equalsIgnoreCase(CTRL_BUTTON)){
				ctrl = createElementButton(param,actionListener);
			}else if(ctrlType.equalsIgnoreCase(CTRL_HIDDEN)){
				// Hidden children add no component to the panel.
				createElementHidden(param, pc);
			}else {
				System.err.println("Unsupported control type in this context (" + ctrlType + ")");
                        }

                        if(ctrl != null) {
                            applyCommonAttributes(param, ctrl);
                        }

                        // Error labels from a missing mnemo are still added to the panel.
                        if (ctrl != null) {
                            controls.add(ctrl);
                            if (ctrl instanceof WebConfigChangeSupport) {
                                addEvents((WebConfigChangeSupport) ctrl, param);
                            }
                        }
                    }

                    return new WebConfigMultiPanel(controls, layout);
    }

    private void addEvents(WebConfigChangeSupport ctrl, Element param) {
        // Stores the onChange script text on the control or group panel. The value is null when
        // the attribute is absent.
        ctrl.setOnChange(param.getAttributeValue(ATTR_ONCHANGE));
    }

    /**
     * Checks mnemo and radiomnemo, then uses one ButtonGroup per radiomnemo within bgs; the first
     * radiocombo for a radiomnemo starts selected. btnnum must be present and numeric, otherwise
     * Integer.decode throws and loadWithJDOM's catch-all ends the load.
     */
    private Component createElementRadioCombo(Element param, PropertyChangeListener pc, HashMap<String,ButtonGroup> bgs) {
                    if (param.getAttributeValue(ATTR_MNEMO) == null) {
                            System.err.println("Missing attribute 'mnemo': " + param.getText());
                            return new JLabel("error");
                    }
                    if (param.getAttributeValue(ATTR_RADIOMNEMO) == null) {
                            System.err.println("Missing attribute 'radiomnemo': " + param.getText());
                            return new JLabel("error");
                    }

                    List entryList = param.getChildren();

                    String rmnemo = param.getAttributeValue(ATTR_RADIOMNEMO);
                    String cmnemo = param.getAttributeValue(ATTR_MNEMO);
                    ButtonGroup bg = bgs.get(rmnemo);
                    boolean rdbtnSelect;
                    // The first radio button of a group is selected
                    if(bg == null) {
                        bg = new ButtonGroup();
                        bgs.put(rmnemo, bg);
                        rdbtnSelect = true;
                    } else {
                        rdbtnSelect = false;
                    }
                    return createRadiobuttonPanel(entryList,
                                rmnemo, Integer.decode(param.getAttributeValue(ATTR_BTNNUM)),
                                cmnemo, bg, rdbtnSelect, pc);
    }
    /**
     * For example, three radio params with mnemo "mod" and values 0, 1 and 2 share one
     * ButtonGroup, and only the one with value 0 starts selected. All three are registered under
     * "mod".
     */
    private Component createElementRadio(Element param, PropertyChangeListener pc, HashMap<String, ButtonGroup> bgs) {
                    if (param.getAttributeValue(ATTR_MNEMO) == null) {
                            System.err.println("Missing attribute 'mnemo': " + param.getText());
                            return new JLabel("error");
                    }
                    if (param.getAttributeValue(ATTR_VALUE) == null) {
                            System.err.println("Missing attribute 'value': " + param.getText());
                            return new JLabel("error");
                    }

                    String mnemo = param.getAttributeValue(ATTR_MNEMO);
                    ButtonGroup bg = bgs.get(mnemo);
                    boolean rdbtnSelect;
                    // The first radio button of a group is selected
                    if(bg == null) {
                        bg = new ButtonGroup();
                        bgs.put(mnemo, bg);
                        rdbtnSelect = true;
                    } else {
                        rdbtnSelect = false;
                    }
                    String value = param.getAttributeValue(ATTR_VALUE);
                    WebConfigRadioBtn btn = new WebConfigRadioBtn(mnemo, value, bg);
                    btn.setSelected(rdbtnSelect);
                    btn.addPropertyChangeListener(pc);
                    
                    addControl(mnemo, btn);
                    return btn;
    }

    private Component createElementIpPanel(Element param, PropertyChangeListener pc) {
                    String mnemo = param.getAttributeValue(ATTR_MNEMO);
                    if (mnemo == null) {
                            System.err.println("Missing attribute 'mnemo': " + param.getText());
                            return new JLabel("error");
                    }
                    // The IP panel is registered before the listener is attached, so it sits in
                    // controlList even if later steps change.
                    WebConfigIPpanel ipp = createIPpanel(mnemo);
                    ipp.addPropertyChangeListener(pc);
                    return ipp;
    }

    private Component createElementSpinner(Element param, PropertyChangeListener pc) {
                    String mnemo = param.getAttributeValue(ATTR_MNEMO);
                    if (mnemo == null) {
                            System.err.println("Missing attribute 'mnemo': " + param.getText());
                            return new JLabel("error");
                    }

                    // Defaults to 0 when valuetype is absent. The values string (2) and bool (3)
                    // reach the default branch and produce an error label.
                    int format = getValueType(param, 0);

                // 0 = integer, 1 = double
                switch(format) {
                    case 0:
                    case 1:
                        WebConfigSpinner spin = createSpinner(format, mnemo);
                        spin.addPropertyChangeListener(pc);
                        // Step size and range are passed as raw strings, and WebConfigSpinner
                        // parses them.
                        if(param.getAttribute(ATTR_STEPSIZE)!=null) {
                            spin.setSpinStepSize(param.getAttributeValue(ATTR_STEPSIZE));
                        }
                        if (param.getAttribute(ATTR_RANGE) != null) {
                            spin.setSpinRange(param.getAttributeValue(ATTR_RANGE));
                        }
                        return spin;
                    default:
                        System.err.println("Invalid attribute '" + ATTR_VALUE_TYPE + "'");
                        return new JLabel("error");
                }
    }

    private Component createElementSlider(Element param, PropertyChangeListener pc) {
                    if (param.getAttributeValue(ATTR_MNEMO) == null) {
                            System.err.println("Missing attribute 'mnemo': " + param.getText());
                            return new JLabel("error");
                    }
                    // Parses valuetype itself rather than through getValueType. It accepts only
                    // int and double, in any case, and defaults to int.
                    String type = param.getAttributeValue(ATTR_VALUE_TYPE,"int");
                    int format;
                    if ("int".equalsIgnoreCase(type)) {
                        format = 0;
                    } else if ("double".equalsIgnoreCase(type)) {
                        format = 1;
                    } else {
                        System.err.println("Invalid attribute '" + ATTR_VALUE_TYPE + "': " + type);
                        return new JLabel("error");
                    }
                    WebConfigSlider spin = createSlider(format, param.getAttributeValue(ATTR_MNEMO));
                    spin.addPropertyChangeListener(pc);
                    String range = param.getAttributeValue(ATTR_RANGE);
                    if (range != null) {
                        spin.setSliderRange(range);
                    }
                    return spin;
    }

    private Component createElementComboBox(Element param, PropertyChangeListener pc) {
                    if (param.getAttributeValue(ATTR_MNEMO) == null) {
                            System.err.println("Missing attribute 'mnemo': " + param.getText());
                            return new JLabel("error");
                    }
                    List entryList = param.getChildren();
                    WebConfigComboBox wbc = createComboBox(entryList, param.getAttributeValue(ATTR_MNEMO));

                    // Unlike the spinner, the combo box gets the raw valuetype text.
                    if(param.getAttributeValue(ATTR_VALUE_TYPE)!=null){
                        wbc.setValueType(param.getAttributeValue(ATTR_VALUE_TYPE));
                    }
                    
                    wbc.addPropertyChangeListener(pc);
                    return wbc;
    }

    /**
     * Maps the valuetype attribute to a format:
     * 0 = integer, 1 = double, 2 = string, 3 = boolean
     */
    private static int getValueType(Element param, int defvalue) {
        // The comparisons below ignore case, and an unrecognised value returns defvalue just as a
        // missing one does.
        String attr = param.getAttributeValue(ATTR_VALUE_TYPE);

        if(attr == null) {
            return defvalue;
        }

        if(VALUE_TYPE_DOUBLE.equalsIgnoreCase(attr)) {
            return 1;
        }

        if(VALUE_TYPE_BOOL.equalsIgnoreCase(attr)) {
            return 3;
        }

        if(VALUE_TYPE_INT.equalsIgnoreCase(attr)) {
            return 0;
        }

        if(VALUE_TYPE_STRING.equalsIgnoreCase(attr)) {
            return 2;
        }

        return defvalue;
    }

    /**
     * A hidden value has no component. The WebConfigHidden is only registered in controlList under
     * its mnemo, with a value type that defaults to 0 (int).
     */
    private void createElementHidden(Element param, PropertyChangeListener pc) {
                    String mnemo = param.getAttributeValue(ATTR_MNEMO);
                    if (mnemo == null) {
                            System.err.println("Missing attribute 'mnemo': " + param.getText());
                            return;
                    }

                    int type = getValueType(param, 0);

                    WebConfigHidden wch = new WebConfigHidden(mnemo, type);
                    addControl(mnemo, wch);
    }

    private Component createElementButtonGroup(Element param, PropertyChangeListener pc) {
                    if (param.getAttributeValue(ATTR_MNEMO) == null) {
                            System.err.println("Missing attribute 'mnemo': " + param.getText());
                            return new JLabel("error");
                    }
                    List entryList = param.getChildren();
                    // Uses the same entry rules as the combo box, and the raw valuetype text is
                    // forwarded in the same way.
                    WebConfigButtonGroup wbc = createButtonGroup(entryList, param.getAttributeValue(ATTR_MNEMO));
                    if(param.getAttributeValue(ATTR_VALUE_TYPE)!=null){
                        wbc.setValueType(param.getAttributeValue(ATTR_VALUE_TYPE));
                    }
                    wbc.addPropertyChangeListener(pc);
                    return wbc;
    }

    private Component createElementCheckBox(Element param, PropertyChangeListener pc) {
                    String mnemo = param.getAttributeValue(ATTR_MNEMO);
                    if(mnemo == null) {
                        System.err.println("Missing attribute 'mnemo': " + param.getText());
                        return new JLabel("error");
                    }

                    boolean selected = false;
                    // Boolean.valueOf gives true only for "true" in any case, so other values
                    // leave the box unchecked.
                    if ( param.getAttributeValue(ATTR_SELECTED) != null ) {
                            selected = Boolean.valueOf(
                                            param.getAttributeValue(ATTR_SELECTED)).booleanValue();
                    }
                    WebConfigCheckBox chbox = createCheckbox(selected,
                            param.getAttributeValue(ATTR_MNEMO));
                    chbox.addPropertyChangeListener(pc);
                    return chbox;
    }

    private Component createElementCheckBoxArray(Element param, PropertyChangeListener pc) {
                    String mnemo = param.getAttributeValue(ATTR_MNEMO);
                    if(mnemo == null) {
                            System.err.println("Missing attribute 'mnemo': " + param.getText());
                            return new JLabel("error");
                    }
                    String selchar = param.getAttributeValue(ATTR_SELCHAR);
                    if(selchar == null) {
                        System.err.println("Missing attribute 'selchar': " + param.getText());
                        return new JLabel("error");
                    }
                    String unselchar = param.getAttributeValue(ATTR_UNSELCHAR);
                    if(unselchar == null) {
                        System.err.println("Missing attribute 'unselchar': " + param.getText());
                        return new JLabel("error");
                    }
                    // Only the first character of each attribute is used; for example, selchar
                    // "XY" gives 'X'.
                    WebConfigCheckBoxArray chbox = createCheckBoxArray(param.getAttributeValue(ATTR_MNEMO),
                                    selchar.charAt(0),
                                    unselchar.charAt(0));

                    chbox.addPropertyChangeListener(pc);
                    return chbox;
    }
	
	private WebConfigCheckBoxArray createCheckBoxArray(String mnemo,char char1,char char2) {
		WebConfigCheckBoxArray chbo = new WebConfigCheckBoxArray(mnemo,char1,char2);

		addControl(mnemo,chbo);

		return chbo;
	}

    private Component createElementComboBoxArray(Element param, PropertyChangeListener pc) {
                    String mnemo = param.getAttributeValue(ATTR_MNEMO);
                    if(mnemo == null) {
                            System.err.println("Missing attribute 'mnemo': " + param.getText());
                            return new JLabel("error");
                    }
                    // The options text is passed through unparsed to WebConfigComboBoxArray.
                    String options = param.getAttributeValue(ATTR_OPTIONS);
                    if(options == null) {
                        System.err.println("Missing attribute 'options': " + param.getText());
                        return new JLabel("error");
                    }

                    WebConfigComboBoxArray chbox = createComboBoxArray(param.getAttributeValue(ATTR_MNEMO),
                            options);

                    chbox.addPropertyChangeListener(pc);
                    return chbox;
    }
	private WebConfigComboBoxArray createComboBoxArray(String mnemo, String options) {
		WebConfigComboBoxArray chbo = new WebConfigComboBoxArray(mnemo,options);

		addControl(mnemo,chbo);

		return chbo;
	}

    /**
     * A valuetype of "string" (the default, any case) gives a plain WebConfigTextField. Any other
     * value, such as int or double, gives a WebConfigFormattedTextField that receives that text as
     * its format. Both fields are right-aligned.
     */
    private Component createElementText(Element param, PropertyChangeListener pc) {
                    Component txt;
                    String type = param.getAttributeValue(ATTR_VALUE_TYPE,"string");

                    String mnemo = param.getAttributeValue(ATTR_MNEMO);
                    if(mnemo == null) {
                        System.err.println("Missing attribute 'mnemo': " + param.getText());
                        return new JLabel("error");
                    }
                    
                    if ("string".equalsIgnoreCase(type)) {
                            WebConfigTextField itxt = createTextField(type,
                                            param.getAttributeValue(ATTR_MNEMO));
                            itxt.setHorizontalAlignment(JTextField.RIGHT);
                            itxt.addPropertyChangeListener(pc);
                            txt = itxt;
                    } else {
                            WebConfigFormattedTextField itxt = createFormattedTextField(type,
                                            param.getAttributeValue(ATTR_MNEMO));
                            itxt.setHorizontalAlignment(JTextField.RIGHT);
                            itxt.addPropertyChangeListener(pc);
                            txt = itxt;
                    }
                    return txt;
    }
        /**
         * Accepts only the string valuetype; any other value is printed and returns an error
         * label.
         */
        private Component createTextArea(Element param, PropertyChangeListener pc) {
                    Component txt;
                    String type = param.getAttributeValue(ATTR_VALUE_TYPE,"string");

                    String mnemo = param.getAttributeValue(ATTR_MNEMO);
                    if(mnemo == null) {
                        System.err.println("Missing attribute 'mnemo': " + param.getText());
                        return new JLabel("error");
                    }

                    if ("string".equalsIgnoreCase(type)) {
                            WebConfigTextArea itxt = createTextArea(param.getAttributeValue(ATTR_MNEMO));
                            itxt.addPropertyChangeListener(pc);
                            txt = itxt;
                    } else {
                            System.err.println("Invalid value type for textarea: '" + type + "'");
                            return new JLabel("error");
                    }
                    return txt;
    }

	/**
	 * The button text comes from the name attribute, but a valuetype attribute replaces it when
	 * present. The url attribute is stored as is, so it may be null.
	 */
	private Component createElementButton(Element param,ActionListener al) {
		
		String btnName = param.getAttributeValue(ATTR_NAME);
		
		if (param.getAttributeValue(ATTR_VALUE_TYPE) != null) {
			btnName = param.getAttributeValue(ATTR_VALUE_TYPE);
		}
		
		WebConfigButton wcb = new WebConfigButton(btnName);
		
		wcb.setUrl(param.getAttributeValue(ATTR_URL));
		
		wcb.addActionListener(al);
		
		return wcb;
	}
	
        public String getOnLoad() {
            // Returns null if the root had no onLoad attribute, or if no load has yet got past
            // building the tabs.
            return onLoad;
        }

        public void setOnLoad(String onLoad) {
            this.onLoad = onLoad;
        }

        public boolean isExpert() {
            return expert;
        }

        public void setExpert(boolean expert) {
            // Takes effect only on the next load or reload, because visibility is read only while
            // building.
            this.expert = expert;
        }

}
