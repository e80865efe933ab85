/*
 * Callback set for firmware update progress; each method receives a FirmwareUpdateEvent describing
 * the stage reached, from start through each unit and device to completion.
 */
package com.j3d.firmware.update.defs;

import java.util.EventListener;

/**
 * Firmware upload progress listener.
 * 
 */
public interface FirmwareUpdateEventListener extends EventListener {

    public void progressChanged(FirmwareUpdateEvent ev);
    public void overallProgressChanged(FirmwareUpdateEvent ev);
    public void started(FirmwareUpdateEvent ev);
    public void unitFinished(FirmwareUpdateEvent ev);
    public void deviceFinished(FirmwareUpdateEvent ev);
    public void everythingFinished(FirmwareUpdateEvent ev);
    
}
