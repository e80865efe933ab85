/*
 * Holds an unpluggable frame, a repluggable frame and a content handler as private fields, with no
 * behavior defined here.
 */
package wellerix.UnplugSipFrames;

import wellerix.UnplugSipFrames.SipFrameContent.AbstractSipFrameContentHandler;
import wellerix.UnplugSipFrames.SipFrameContentInterfaces.RepluggableFrame;
import wellerix.UnplugSipFrames.SipFrameContentInterfaces.UnpluggableFrame;

public class SipFrameController {

    private UnpluggableFrame internalFrame;
    private RepluggableFrame externalFrame;
    private AbstractSipFrameContentHandler frameContentHandler;
}
