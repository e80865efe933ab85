/*
 * Builds SIP frames from a frame definition, choosing by its "type" window default. Only "state"
 * yields a frame. The internal path also creates a SipStateContentHandler, gives it the "state"
 * frame type with sizes 345 and 600, and attaches it, while the external path returns the bare
 * frame. Unknown types, a missing type key and any failure all return null.
 */
package wellerix.UnplugSipFrames.SipFrameContent;

import java.net.MalformedURLException;

import wellerix.UnplugInternalFrames.Handler.SipInternalStateFrame;
import wellerix.UnplugSipFrames.SipFrameContent.SipFrameContentHandler.SipStateContentHandler;
import wellerix.UnplugSipFrames.SipFrameHelpers.FrameType;
import wellerix.UnplugSipFrames.SipFrames.SipInternalFrame;
import wellerix.basics.TB2FrameDefinition;

public class SipFrameContentFactory {

    /**
     * Dispatches on the internal flag; either branch may return null, so callers must check.
     */
    public static SipInternalFrame createSipFrameForType(boolean internal, TB2FrameDefinition def) {
        if (internal) {
            return createSipInternalFrameForType(def);
        } else {
            return createSipExternalFrameForType(def);
        }
    }

    /**
     * A missing "type" key makes contentEquals throw, and the inner catch logs that before null is
     * returned. The outer catch swallows anything the inner handlers throw themselves.
     */
    private static SipInternalFrame createSipInternalFrameForType(TB2FrameDefinition def) {
        SipInternalFrame retObj = null;
        try {
            try {
            String type = def.windefaults.get("type");
            SipInternalFrame tmp;
            if (type.contentEquals("state")) {
                tmp = new SipInternalStateFrame();
                SipStateContentHandler ssc = new SipStateContentHandler(tmp,def);
                ssc.setFrameType(new FrameType("state","State Monitor", 345, 600));
                tmp.setSipFrameHandler(ssc);
            } else {
                tmp = null;
            }
            if (tmp != null) {
                retObj = tmp;
            }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (Throwable t) {
                System.err.println("initiateSIPFrameType: unhandled Exception " + t);
                t.printStackTrace();
            }
        } catch (Throwable e) {
            //nop
        }
        return retObj;
    }

    /**
     * Same type check as the internal path, but no content handler is created or attached to the
     * frame.
     */
    private static SipInternalFrame createSipExternalFrameForType(TB2FrameDefinition def) {
        SipInternalFrame retObj = null;
        try {
            try {
            String type = def.windefaults.get("type");
            SipInternalFrame tmp;
            if (type.contentEquals("state")) {
                tmp = new SipInternalStateFrame();
            } else {
                tmp = null;
            }
            if (tmp != null) {
                retObj = tmp;
            }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (Throwable t) {
                System.err.println("initiateSIPFrameType: unhandled Exception " + t);
                t.printStackTrace();
            }
        } catch (Throwable e) {
            //nop
        }
        return retObj;
    }
}
