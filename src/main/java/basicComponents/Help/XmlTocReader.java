package basicComponents.Help;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import tsx.calibration.XmlData;

/**
 * Reader for the table of contents XML file that creates a JTree respresentation
 * of the file.
 *
 */
public class XmlTocReader extends XmlData {

    public static final String HTML_DIRECTORY_PATH = "/basicComponents/Help/HelpSetMaker/hs/";
    public static final String HTML_FILE_ENDING = ".html";
    private static final String ATTRIBUTE_TEXT = "text";
    private static final String ATTRIBUTE_TARGET = "target";
    private JTree fileTree;
    // One entry per open element: true when its start tag added a level to the tree.
    private final Deque<Boolean> createdNodes = new ArrayDeque<Boolean>();

    public XmlTocReader() throws Exception {
    }

    @Override
    public void load() throws Exception {
        // The path comes from setFile, so that must be called before load.
        InputStream in = new FileInputStream(getFile());

        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // External entities are turned off so parsing the file pulls in nothing from outside it.
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLEventReader reader = inputFactory.createXMLEventReader(in);

        parseDTDInfo(getFile());

        DefaultMutableTreeNode topNode = new DefaultMutableTreeNode("Help");
        createdNodes.clear();
        try {
            buildTree(reader, topNode);
        } catch (Exception e) {
            System.err.println(e.getCause() + e.getMessage());
            throw e;
        } finally {
            reader.close();
            in.close();

            reader = null;
            inputFactory = null;
            in = null;
        }

        // The tree is only set after a successful parse; on failure getTree stays null.
        fileTree = new JTree(topNode);
    }

    @Override
    public void save() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * <p>
     * Recursive procedure to build the tree. It iterates through the file and
     * the given node is the father of all the following created nodes.</p>
     *
     * @param reader reader for the file which provides an iterator over all
     * elements in it
     * @param node just the father for non-recursive calls
     */
    private void buildTree(XMLEventReader reader, DefaultMutableTreeNode node) throws Exception {
        if (false == reader.hasNext()) {
            return;
        }

        DefaultMutableTreeNode newNode = node;

        XMLEvent event = reader.nextEvent();

        if (event.getEventType() == XMLEvent.START_ELEMENT) {
            Map<String, String> attributes = parseAttributes(event.asStartElement().getAttributes());
            // only create leaves when all required attributes are present
            if (attributes.containsKey(ATTRIBUTE_TEXT)
                    && attributes.containsKey(ATTRIBUTE_TARGET)) {
                TocItem item = new TocItem();
                item.text = attributes.get(ATTRIBUTE_TEXT);
                // For example, target "intro" resolves to the resource HTML_DIRECTORY_PATH +
                // "intro.html".
                item.target = getClass().getResource(
                        HTML_DIRECTORY_PATH
                        + attributes.get(ATTRIBUTE_TARGET)
                        + HTML_FILE_ENDING);
                newNode = new DefaultMutableTreeNode(item);
                node.add(newNode);
            }
            createdNodes.push(newNode != node);
        }

        if (event.getEventType() == XMLEvent.END_ELEMENT && createdNodes.pop()) {
            buildTree(reader, (DefaultMutableTreeNode) (node.getParent()));
        }

        buildTree(reader, newNode);

    }

    private Map<String, String> parseAttributes(Iterator<?> attributes) {
        Map<String, String> tmp = new HashMap<String, String>();
        while (attributes.hasNext()) {
            Attribute attribute = (Attribute) (attributes.next());
            // Duplicate attribute names keep the last value.
            tmp.put(attribute.getName().toString(), attribute.getValue());
        }

        return tmp;
    }

    public JTree getTree() {
        return fileTree;
    }

    public class TocItem {

        public String text;
        public URL target;
    }
}
