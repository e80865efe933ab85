/*
 * Reads and writes an XML file of threshold settings held in two maps: one map per named indicator
 * from three-character mnemonic to value, and one map of parameters. load replaces both maps with
 * new empty ones and fills them by walking the root element's children with JDOM. save needs both
 * maps to be non-null and rebuilds the whole document: a "thresholdSettings" root, one "indicator"
 * element per map entry, then a separator comment and a single "parameters" element, each holding
 * "attribute" elements with name and value. The getters return the stored maps themselves, so
 * callers can edit them in place before saving.
 */
package zennotra.tb2gui.panels.autobadeditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class AutoBadEditorFile {

    private static final String TAG_THRESHOLD_SETTINGS = "thresholdSettings";
    private static final String TAG_INDICATOR = "indicator";
    private static final String TAG_PARAMETERS = "parameters";
    private static final String TAG_ATTRIBUTE = "attribute";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";
    private static final String SEPARATOR_INDICATOR =
            "___________________________________________________________";
    /**
     * Written as an XML comment just before the parameters element; on load it is passed over
     * because the loops skip children that are not Elements.
     */
    private static final String SEPARATOR_PARAM =
            "===========================================================";
    /*
     * (Indicator name, (mnemonic, value)
     */
    private Map<String, Map<String, String>> indicators;
    /**
     * Maps mnemonic to value for the single parameters block; stays null until load or
     * setParameters is called.
     */
    private Map<String, String> parameters;

    public AutoBadEditorFile() {
    }

    public Map<String, Map<String, String>> getIndicators() {
        return indicators;
    }

    public void setIndicators(Map<String, Map<String, String>> indicators) {
        this.indicators = indicators;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * load data file from fileName
     * @param fileName 
     */
    public void load(String fileName) {
        // Any earlier contents are dropped before parsing. If the file cannot be read or parsed,
        // the error is printed and both maps stay empty rather than null, so a later save still
        // succeeds.
        indicators = new HashMap<String, Map<String, String>>();
        parameters = new HashMap<String, String>();
        loadWithJDOM(fileName);
    }

    /**
     * @return false when there is nothing to save or the file cannot be written
     */
    public boolean save(String fileName) {
        // Both maps are null until load or a setter runs, and saving needs both of them.
        if (indicators == null) {
            System.err.println("No Indicators");
            return false;
        }
        if (parameters == null) {
            System.err.println("No Indicators");
            return false;
        }
        return saveWithJDOM(fileName);
    }

    private static boolean checkElementName(Element e, String name) {
        // Names match without regard to case, so "Indicator" and "INDICATOR" both count when
        // loading; saving always writes the constants exactly as declared.
        if (!name.equalsIgnoreCase(e.getName())) {
            return false;
        } else {
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private void loadWithJDOM(String fileName) {
        try {

            SAXBuilder builder = new SAXBuilder();
            //do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(new File(fileName));

            //iterate all child tags of the root element
            Element root = doc.getRootElement();

            // Only direct children of the root are examined, and the root's own name is not
            // checked, so a file with any root element is accepted.
            List tags = root.getChildren();

            for (Object o : tags) {
                if (!(o instanceof Element)) {
                    continue;
                }

                Element e = (Element) o;


                // Elements with unknown tags are ignored, and an indicator without a name
                // attribute is skipped here without any message.
                if (checkElementName(e, TAG_INDICATOR)) {
                    String name = e.getAttributeValue(ATTR_NAME);
                    if (name == null) {
                        continue;
                    }

                    loadIndicator(e);

                } else if (checkElementName(e, TAG_PARAMETERS)) {
                    // If there are several parameters elements, they all merge into the one map,
                    // and a later mnemonic overwrites an earlier one with the same name.
                    loadParameters(e);
                }
            }

        } catch (JDOMException ex) {
            System.err.println("JDOMException; ");
            ex.printStackTrace();
        } catch (IOException ex) {
            System.err.println("IOException: ");
            ex.printStackTrace();
        }
    }

    private void loadIndicator(Element e) {
        String name = e.getAttributeValue(ATTR_NAME);
        if (name == null) {
            System.err.println("(indicator loading) Indicator has no name attribute");
            return;
        }
        List children = e.getChildren();
        Map<String, String> attributes = new HashMap<String, String>();
        for (Object o : children) {
            if (!(o instanceof Element)) {
                continue;
            }

            Element child = (Element) o;
            if (checkElementName(child, TAG_ATTRIBUTE)) {
                String mnemo = child.getAttributeValue(ATTR_NAME);
                String val = child.getAttributeValue(ATTR_VALUE);
                // An attribute is kept only if its mnemonic is exactly three characters and it has
                // a value; for example "gmr" is stored, while "gm" or "gmrx" is reported and
                // skipped.
                if (val == null || mnemo == null || mnemo.length() != 3) {
                    System.err.println("(indicators->" +
                            TAG_ATTRIBUTE + ") invalid attributes");
                    continue;
                }

                attributes.put(mnemo, val);
            }
        }

        // A repeated indicator name replaces the earlier indicator's whole map, and inside one
        // indicator a repeated mnemonic keeps the last value.
        indicators.put(name, attributes);
    }

    private void loadParameters(Element e) {
        List attributes = e.getChildren();
        for (Object o : attributes) {
            if (!(o instanceof Element)) {
                continue;
            }

            Element child = (Element) o;
            if (checkElementName(child, TAG_ATTRIBUTE)) {
                String mnemo = child.getAttributeValue(ATTR_NAME);
                String val = child.getAttributeValue(ATTR_VALUE);
                if (val == null || mnemo == null || mnemo.length() != 3) {
                    System.err.println("(parameters>" +
                            TAG_ATTRIBUTE + ") invalid attributes");
                    continue;
                }
                parameters.put(mnemo, val);
            }
        }
    }

    private boolean saveWithJDOM(String fileName) {
        try {

            File f = new File(fileName);
            if (!f.exists()) {
                f.createNewFile();
                f = null;
            }

            Document newdoc = new Document();
            // Indicators and attributes are written in the maps' iteration order; for the HashMaps
            // that load creates, this order is unspecified and may differ from the file's original
            // order.
            newdoc.setRootElement(new Element(TAG_THRESHOLD_SETTINGS));

            for (Map.Entry<String, Map<String, String>> td : indicators.entrySet()) {
                Element indicator = new Element(TAG_INDICATOR);
                indicator.setAttribute(ATTR_NAME, td.getKey());
                generateAttributes(indicator, td.getValue());
                newdoc.getRootElement().addContent(indicator);
            }

            newdoc.getRootElement().addContent(new Comment(SEPARATOR_PARAM));
            Element params = new Element(TAG_PARAMETERS);
            generateAttributes(params, parameters);
            newdoc.getRootElement().addContent(params);

            XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
            // The stream replaces the file's contents and is closed by try-with-resources even if
            // output fails.
            try (FileOutputStream stream = new FileOutputStream(new File(fileName))) {
                out.output(newdoc, stream);
            }
            return true;

        } catch (IOException ex) {
            // Save failures go to standard output, not standard error as load failures do, and
            // the caller gets false.
            System.out.println("IOException: ");
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * Shared by indicator and parameter elements. It writes every entry without the
     * three-character check, so a mnemonic of any other length is saved but then dropped on the
     * next load.
     */
    private static void generateAttributes(Element indicator, Map<String, String> td) {
        for (Map.Entry<String, String> entry : td.entrySet()) {
            Element attribute = new Element(TAG_ATTRIBUTE);
            attribute.setAttribute(ATTR_NAME, entry.getKey());
            attribute.setAttribute(ATTR_VALUE, entry.getValue());
            indicator.addContent(attribute);
        }
    }
}
