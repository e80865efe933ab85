/*
 * Decodes a hex status extra into a 2-bit state per flag position and, depending on the two
 * constructor flags, into one Message built from the red and yellow positions. decode rebuilds the
 * TreeMap of positions and a WorstMessage together, then copies the aggregate code, severity and
 * texts into fields. The getters return those fields until the next decode. Subclasses give the
 * name, error text and description for each position, plus the extra name.
 */
package com.j3d.comm.betty.extra;

import com.j3d.generics.message.Message;
import com.j3d.generics.message.impl.MultiMessage;
import com.j3d.generics.message.impl.StaticMessage;
import com.j3d.generics.message.impl.WorstMessage;

import java.util.Map;
import java.util.TreeMap;

public abstract class StatusDecoder implements Message,ExtraDecoder {
    private static final boolean DEBUG=false;
    public static final int STATE_OFF=0;
    public static final int STATE_GREEN=1;
    public static final int STATE_RED=2;
    public static final int STATE_YELLOW=3;
    
    public static class Status {
        public final String name;
        public final String errmsg;
        public final String info;
        public final int state;

        public Status(String name, String errmsg, String info, int state) {
            this.name = name;
            this.errmsg = errmsg;
            this.info = info;
            this.state = state;
        }
        
        /**
         * Returned by getStatus for positions missing from the map, such as any position before
         * the first decode.
         */
        public final static Status UNKNOWN=new Status("Unknown","Unknown","",0);
    }
    
    private final Map<Integer,Status> states=new TreeMap<>();
    public Status getStatus(int flagposition) {
        Status result=states.get(flagposition);
        if (result==null) result=Status.UNKNOWN;
        return result;
    }
    
    private boolean generateMessageFromErrors=false;
    private boolean generateMessageFromWarnings=false;
    
    private MultiMessage tempMessage;
    private int code;
    private SeverityEnum severity=Message.SeverityEnum.None;
    private String message;
    private String detailedMessage;
    

    public StatusDecoder(boolean generateMessageFromErrors,boolean generateMesssageFromWarnings
            ) {
        this.code=severity.code();
        this.message=null;
        this.detailedMessage=null;
        this.generateMessageFromErrors = generateMessageFromErrors;
        this.generateMessageFromWarnings = generateMesssageFromWarnings;
    }
       @Override
    public void decode(String extra) {
        // Null keeps the previous result. Every 0X is stripped after upper-casing, and a character
        // that is not a hex digit makes Integer.valueOf throw NumberFormatException.
        if (extra==null) return;
        String clean=extra.toUpperCase().replace("0X", "");
        int len=clean.length();
        // States and the temporary message are rebuilt under this object's lock so that two
        // decodes do not interleave their entries.
        synchronized(this) {
            resetTempMessage();
            states.clear();
            // each hex digit carries two 2-bit states, lowest positions at the end of the string
            for(int i=0;i<len;i++) {
                int nibble=Integer.valueOf(clean.substring(i,i+1),16);
                int val0= nibble & 3;
                int val1=(nibble >>2) & 3;
                // Example for 0x1B: clean is 1B and len is 2. Digit 1 gives positions 2 and 3 the
                // states 1 and 0, and digit B (11) gives positions 0 and 1 the states 3 and 2.
                int pos0=2*len-2*i-2;
                int pos1=pos0+1;
                this.setStatus(pos0,val0);
                this.setStatus(pos1,val1);
            }
            acceptTempMessage();
        }
    }
    
    public abstract String getStatusName(int pos);
    public abstract String getStatusError(int pos);
    public abstract String getStatusDescription(int pos);
    
    
    /**
     * From setStatus, only red and yellow reach this, giving Error and Warning; other values map
     * to Info.
     */
    private static SeverityEnum severity(int val) {
        switch(val) {
            case STATE_RED : return SeverityEnum.Error;
            case STATE_YELLOW : return SeverityEnum.Warning;
            default : return SeverityEnum.Info;
        }
    }
    
    private void setStatus(int pos,int val) {
        states.put(pos,new Status(getStatusName(pos),getStatusError(pos),getStatusDescription(pos),val));
        if (tempMessage!=null) {
            if ((generateMessageFromWarnings && val==STATE_YELLOW)
                ||(generateMessageFromErrors && val==STATE_RED)) {
                // The description serves as both the short and the detailed text, with code 0.
                tempMessage.add(new StaticMessage(severity(val),0,getStatusDescription(pos),getStatusDescription(pos)));
            }
        }
    }
    
    private void resetTempMessage() {
        tempMessage=new WorstMessage();
    }
    
    /**
     * Publishes the WorstMessage's aggregate, which is what the getters return.
     */
    private void acceptTempMessage() {
        code=tempMessage.getCode();
        severity=tempMessage.getSeverity();
        message=tempMessage.getMessage();
        detailedMessage=tempMessage.getDetailedMessage();
    }
    
    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDetailedMessage() {
       return detailedMessage;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public SeverityEnum getSeverity() {
        return severity;
    }

    @Override
    public String toString() {
        StringBuilder result=new StringBuilder();
        boolean first=true;
        result.append("[").append(this.getExtraName()).append("](").append(states.size()).append(") ");
        for(Map.Entry<Integer,Status> state:states.entrySet()) {
            int pos=state.getKey();
            Status val =state.getValue();
            // Entries in state 0 are left out unless DEBUG is set, but the count in parentheses
            // still includes them, as in [functionstatus](4) 0: name=3; 1: name=2.
            if ((val.state!=0) || DEBUG) {
                if (!first) result.append("; ");
                first=false;
                result.append(pos).append(": ").append(val.name)
                    .append("=").append(val.state)
                    ;
            }
        }
        return result.toString();
    }
    
}
