package com.j3d.filetype.logfile;

/**
 * interface to store XML tag names
 */
public interface XmlLogTagConfig {

    /**
     * gets the name of the value tag (tag which contains the value)
     * @param orderOfAttribute the order of the attribute in the input string list
     * @return name of the tag (constant)
     */
    public String getValueTagName(String orderOfAttribute);

    /**
     * gets the name of the group's tag (tag which contains the constant named tags)
     * @param orderOfAttribute the order of the attribute in the input string list
     * @return name of the tag (constant)
     */
    public String getGroupTagName(String orderOfAttribute);

    /**
     * gets the name of the output tag (daisystudio tag in the xml)
     * @param groupTagName the name of the group's tag, e.g.: <tt>"inTopic0"</tt>
     * @return name of the tag (constant)
     */
    public String getOutputTagName(String groupTagName);

}
