/*
 * Maps each loggable mnemo to the group tag and value tag of the XML log, and each group to its
 * output element, in two lookups through enums. getGroupTagName and getValueTagName look up a
 * mnemo by enum constant name, and getOutputTagName takes the group returned by the first lookup.
 * For example, trqLimitB gives group param and value tag trqLimitB, and param then gives output
 * rigValues.
 */
package helpers;

import com.j3d.filetype.logfile.XmlLogTagConfig;

import java.util.Vector;

/**
 * Maps mnemos to XML tags for MRCU logging.
 */
public class MrcuXmlLogTagConfig implements XmlLogTagConfig {
    
    /**
     * Groups param and status both go to rigValues, and smStatus goes to smValues; the field named
     * order holds the output tag name.
     */
    private enum MrcuXmlLogOutputTagNames {
        param("rigValues"),
        status("rigValues"),
        smStatus("smValues");
        
        private String order;
        
        MrcuXmlLogOutputTagNames(String order) {
            this.order = order;
        }
        public String getOutputTagName() {
            return order;
        }
    }
    
    /**
     * The constant names are the accepted mnemos, so renaming a constant changes what input is
     * accepted; each value tag here equals its constant's name.
     */
    private enum MrcuXmlLogGroupTagNames {
        pGainA( "param", "pGainA" ),
        pGainB( "param", "pGainB" ),
        pGainC( "param", "pGainC" ),
        pGainD( "param", "pGainD" ),
        trqLimitA( "param", "trqLimitA" ),
        trqLimitB( "param", "trqLimitB" ),
        trqLimitC( "param", "trqLimitC" ),
        trqLimitD( "param", "trqLimitD" ),
        pwmA( "param", "pwmA" ),
        pwmB( "param", "pwmB" ),
        pwmC( "param", "pwmC" ),
        pwmD( "param", "pwmD" ),
        diffA( "param", "diffA" ),
        diffB( "param", "diffB" ),
        diffC( "param", "diffC" ),
        diffD( "param", "diffD" ),
        posA( "param", "posA" ),
        posB( "param", "posB" ),
        posC( "param", "posC" ),
        posD( "param", "posD" ),
        motorStatusA( "status", "motorStatusA" ),
        motorStatusB( "status", "motorStatusB" ),
        motorStatusC( "status", "motorStatusC" ),
        motorStatusD( "status", "motorStatusD" ),
        motorStateA( "smStatus", "motorStateA" ),
        motorStateB( "smStatus", "motorStateB" ),
        motorStateC( "smStatus", "motorStateC" ),
        motorStateD( "smStatus", "motorStateD" ),
        globalState( "smStatus", "globalState" );
        
        private String groupTag;
        private String valueTag;

        MrcuXmlLogGroupTagNames( String group, String tag ) {
            groupTag = group;
            valueTag = tag;
        }
        public String getGroupTagName() {
            return groupTag;
        }
        public String getValueTagName() {
            return valueTag;
        }
   }

    /**
     * Get list of Loggable mnemos
     */
    public static Vector<String> getLoggableMnemos(){
        
        // Builds a new vector on each call holding all 29 constant names in declaration order.
        Vector<String> s = new Vector<String>();
        for ( MrcuXmlLogGroupTagNames n : MrcuXmlLogGroupTagNames.values() ) {
            s.add(n.name());
        }
        return s;
    }
    
    /**
     * Enum valueOf throws IllegalArgumentException for an unknown mnemo and NullPointerException
     * for null; the other two lookups behave the same way.
     */
    public String getGroupTagName(String order) {
        return MrcuXmlLogGroupTagNames.valueOf(order).getGroupTagName();
    }

    public String getValueTagName(String order) {
        return MrcuXmlLogGroupTagNames.valueOf(order).getValueTagName();
    }
    
    /**
     * The group must be exactly param, status or smStatus.
     */
    public String getOutputTagName(String group) {
        return MrcuXmlLogOutputTagNames.valueOf(group).getOutputTagName();
    }
}
