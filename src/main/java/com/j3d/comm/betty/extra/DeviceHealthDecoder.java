/*
 * Status decoder for the device health extra, taking flag names, errors and descriptions from the
 * health tables in StatusStrings.
 */
package com.j3d.comm.betty.extra;

public class DeviceHealthDecoder extends StatusDecoder {

    public DeviceHealthDecoder() {
        // Both flags are true, so red and yellow positions each add a message to the decoded
        // result.
        super(true,true);
    }

    @Override
    public String getStatusError(int pos) {
        return StatusStrings.getHealthErrorString(pos);
    }

    @Override
    public String getStatusDescription(int pos) {
        return StatusStrings.getHealthDescriptionString(pos);
    }

    @Override
    public String getStatusName(int pos) {
        return StatusStrings.getHealthNameString(pos);
    }

    @Override
    public String getExtraName() {
        return BettyExtras.EXTRA_DEVICEHEALTH;
    }

}
