/*
 * Status decoder for the function status extra, using the function tables in StatusStrings for
 * each flag position.
 */
package com.j3d.comm.betty.extra;

public class FunctionStatusDecoder extends StatusDecoder {

    public FunctionStatusDecoder() {
        // Both flags are false, so decoding fills the per-position states but adds no red or
        // yellow message.
        super(false,false);
    }

    @Override
    public String getStatusError(int pos) {
        return StatusStrings.getFunctionErrorString(pos);
    }

    @Override
    public String getStatusDescription(int pos) {
        return StatusStrings.getFunctionDescriptionString(pos);
    }

    @Override
    public String getStatusName(int pos) {
        return StatusStrings.getFunctionNameString(pos);
    }

    @Override
    public String getExtraName() {
        return BettyExtras.EXTRA_FUNCTIONSTATUS;
    }
    
    @Override
    public void decode(String extra) {
        super.decode(extra);
    }
}
