package com.j3d.filetype.logfile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Class for saving xml log files
 */
public class LogSavingToXml extends LogStringList {

    /** output stream */
    private FileWriter fos;
    /** writer class */
    private BufferedWriter pw;

    /** length of the tail actualClose writes: "\t</Clip>", line separator, "</report>" */
    private static final int CLOSING_TAGS_LENGTH =
            ("\t</Clip>" + System.lineSeparator() + "</report>").length();

    private final String deviceName;

    private final XmlLogTagConfig tagConfig; 

    /**
     * constructor
     *
     * @param filename absolute path of file
     * @param devicename name written into the Clip tag
     * @param tagConfig configurable interface
     */
    public LogSavingToXml(String filename, String devicename, XmlLogTagConfig tagConfig) {
        super(filename);
        fos = null;
        pw = null;
        deviceName = devicename;
        this.tagConfig = tagConfig;
    }
    
    @Override
    /**
     * check file appendability
     * @return true if appendable
     */
    public boolean isAppendableLogFile() {
        if (! new File(getFileName()).exists())
            return false;
        try {
                RandomAccessFile ra = new RandomAccessFile(getFileName(), "r"); 
                // The file must end with "</report>" and no newline; 9 is its length. A file under
                // 9 bytes makes seek fail and returns false.
                ra.seek(ra.length()-9);
                if ( ! ra.readLine().equalsIgnoreCase("</report>") ) { ra.close(); return false; }
                // The tail is "\t</Clip>", the platform line separator and "</report>", as
                // actualClose writes it.
                ra.seek(ra.length()-CLOSING_TAGS_LENGTH);
                if ( ! ra.readLine().endsWith("</Clip>") ) { ra.close(); return false; }
                ra.close(); 
                return true; 
        } 
        catch (Exception ex) { 
            ex.printStackTrace(System.err); 
            return false; 
        }
    }
    
    @Override
    /**
     * create {@link FileWriter} to save packets
     * @param append true if appending is needed
     * @return true on success
     * @throws IOException if file operation fails
     */
    synchronized protected boolean actualOpen(boolean append) throws IOException {
        if (append) {
            // strip the closing Clip and report tags so new frames can be added
            RandomAccessFile ra = new RandomAccessFile(getFileName(), "rw"); 
            // The same tail check as isAppendableLogFile is repeated before anything is cut.
            ra.seek(ra.length()-9);
            if ( ! ra.readLine().equalsIgnoreCase("</report>") ) { ra.close(); return false; }
            ra.seek(ra.length()-CLOSING_TAGS_LENGTH);
            if ( ! ra.readLine().endsWith("</Clip>") ) { ra.close(); return false; }
            // Removing the tail strips the closing tags so new frames are written inside
            // the Clip; actualClose writes them back.
            ra.setLength(ra.length()-CLOSING_TAGS_LENGTH);
            ra.close(); 
        }
        fos = new FileWriter(getFileName(), append);
        pw = new BufferedWriter( fos );
        if (! append) {
            pw.write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
            pw.newLine();
            pw.write("<report>");
            pw.newLine();
            // deviceName is inserted without escaping.
            pw.write("\t<Clip name=\""+deviceName+ "\">");
            pw.newLine();
            pw.flush();
        }
        return true;
    }
    
    @Override
    /**
     * writes a list of "order=value" strings into the file as one xml frame,
     * the first element holds the timecode in brackets
     * @param saveList List of Strings to be saved
     * @return true on success, false otherwise
     * @throws IOException thrown if file operation fails
     */
    synchronized protected boolean actualAppend(List<String> saveList) throws IOException {
        LinkedList<String> copy = new LinkedList<>();
        copy.addAll(saveList);
        // The first entry must be the bracketed timecode such as "[123]"; an empty list throws.
        String temp = copy.getFirst(); 
        // remove(Object) drops the first equal element, which is that head entry.
        copy.remove(temp);
        String timecode = temp.substring( 1, temp.indexOf("]") ); 
        HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> frame = new HashMap<>();
        HashMap<String, HashMap<String, HashMap<String, String>>> output = new HashMap<>();
        for (String attribute : copy) {
            // Every later entry needs an '=', otherwise substring throws.
            String order = attribute.substring(0, attribute.indexOf("="));
            String value = attribute.substring(attribute.indexOf("=")+1);
            final String valueTagName = tagConfig.getValueTagName(order);
            final String groupTagName = tagConfig.getGroupTagName(order);
            final String outputTagName = tagConfig.getOutputTagName(groupTagName);
            
            // The values go into a three-level map (output tag, group tag, value tag); a repeated
            // value tag in one group keeps the last value.
            if (output.containsKey(outputTagName)) {
                if (output.get(outputTagName).containsKey(groupTagName)) {
                    output.get(outputTagName).get(groupTagName).put(valueTagName, value);
                }
                else {
                    HashMap<String, String> values = new HashMap<>(); 
                    values.put(valueTagName, value); 
                    output.get(outputTagName).put(groupTagName, values); 
                }
            }
            else {
                HashMap<String, String> values = new HashMap<>(); 
                values.put(valueTagName, value); 
                HashMap<String, HashMap<String, String>> group_ = new HashMap<>(); 
                group_.put(groupTagName, values);
                output.put(outputTagName, group_); 
            }
        }
        // A frame always holds one timecode; HashMap order means tags come out in no fixed order.
        frame.put(timecode, output);
        return hashToXmlConverter( frame ); 
    }

    @Override
    /**
     * closes the text file
     * @return true on success, false otherwise
     * @throws IOException thrown if file operation fails
     */
    synchronized protected boolean actualClose() throws IOException {
        // Closing writes the end tags before closing the stream, so a file closed this way passes
        // the append check again.
        pw.write("\t</Clip>");
        pw.newLine();
        pw.write("</report>");
        pw.flush();
        if (pw != null) pw.close();
        if (fos != null) fos.close();
        pw = null;
        fos = null;
        return true;
    }
    
   
    /**
     * function for converting hashmap of incoming information to a formatted
     * xml structure and writing the latter into a file
     *
     * @param frame: hashmap structure containing incoming information
     */
    synchronized private boolean hashToXmlConverter(HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> frame){
        String timest, outputName;
        try {
            Iterator<String> timestamp = frame.keySet().iterator(); 
            while ( timestamp.hasNext() ) {
                timest = timestamp.next();
                // Values and names are written as they are, without XML escaping.
                pw.write("\t\t<frame timecode=\""+timest+"\">");
                pw.newLine();
                pw.flush();
                HashMap<String, HashMap<String, HashMap<String, String>>> outputType = frame.get(timest); 
                Iterator<String> outputNames =  outputType.keySet().iterator(); 
                while (outputNames.hasNext()) {
                    outputName = outputNames.next();
                    pw.write("\t\t\t<"+outputName+">");
                    pw.newLine();
                    pw.flush();
                    HashMap<String, HashMap<String, String>> group = outputType.get(outputName);
                    Iterator<String> groupNames = group.keySet().iterator(); 
                    while (groupNames.hasNext()) {
                        String grName_ = groupNames.next(); 
                        pw.write("\t\t\t\t<"+grName_+">");
                        pw.newLine();
                        pw.flush();
                        HashMap<String, String> valName = group.get(grName_);
                        Iterator<String> valueNames = valName.keySet().iterator(); 
                        while (valueNames.hasNext()) {
                            String attName_ = valueNames.next(); 
                            pw.write("\t\t\t\t\t<"+attName_+">"+valName.get(attName_)+"</"+attName_+">");
                            pw.newLine();
                            pw.flush();
                        }
                        pw.write("\t\t\t\t</"+grName_+">");
                        pw.newLine();
                        pw.flush();
                    }
                    pw.write("\t\t\t</"+outputName+">");
                    pw.newLine();
                    pw.flush();
                }
                pw.write("\t\t</frame>");
                pw.newLine();
                pw.flush();
            }
            return true;
        }
        catch (Exception ex) {
            System.err.println("Exception at hashToXmlConverter:\n");
            ex.printStackTrace(System.err);
            return false;
        }
    }
    
    /* private function for parsing XML log files (JDOM library)
     * enable, if needed */
    private void load_withJDOM(){
        try {
            final SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities of the parsed file
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final Document doc = builder.build(new File(getFileName()));
            final Element root = doc.getRootElement();
            final List clipList = root.getChildren();
            HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> frames;
            frames = new HashMap<>();
            for (Object clip : clipList ) {
                final List frameList = ((Element) clip).getChildren();
                for (Object fl : frameList) {
                    final List outputTypeList = ((Element) fl).getChildren();
                    HashMap<String, HashMap<String, HashMap<String, String>>> outputTypes;
                    outputTypes = new HashMap<>();
                    for (Object out : outputTypeList) {
                        final List groupList = ((Element) out).getChildren();
                        HashMap<String, HashMap<String, String>> groups; 
                        groups = new HashMap<>();
                        for (Object gr : groupList) {
                            final List attList = ((Element) gr).getChildren();
                            HashMap<String, String> values;
                            values = new HashMap<>();
                            for (Object att : attList) {
                                values.put(((Element) att).getName(), ((Element) att).getTextTrim());
                            }
                            groups.put(((Element) gr).getName(), values);
                        }
                        outputTypes.put(((Element) out).getName(), groups);
                    }
                    // Frames are keyed by timecode, so duplicates overwrite earlier ones; the
                    // result is built but not returned.
                    frames.put(((Element) fl).getAttributeValue("timecode"), outputTypes);
                }
            }
        }
        catch (JDOMException ex) { 
            System.err.println("JDOMException; "); 
            ex.printStackTrace(System.err); 
        }
        catch (IOException ex) {
            System.err.println("IOException: ");
            ex.printStackTrace(System.err);
        }
    }

}
