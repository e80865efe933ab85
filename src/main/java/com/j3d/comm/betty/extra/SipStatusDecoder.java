/*
 * Status decoder for the status extra, labelling each flag position through SipStatusStrings.
 */
package com.j3d.comm.betty.extra;

public class SipStatusDecoder extends StatusDecoder {

    public SipStatusDecoder() {
        // Neither errors nor warnings produce a message; only the per-position states are kept.
        super(false,false);
    }

    @Override
    public String getStatusError(int pos) {
        return SipStatusStrings.getFunctionErrorString(pos);
    }

    @Override
    public String getStatusDescription(int pos) {
        return SipStatusStrings.getFunctionDescriptionString(pos);
    }

    @Override
    public String getStatusName(int pos) {
        return SipStatusStrings.getFunctionNameString(pos);
    }

    @Override
    public String getExtraName() {
        return BettyExtras.EXTRA_STATUS;
    }

}
