/*
 * Carries one update notification from a FirmwareUpdateProcess: the unit's job list, a text
 * message, and two progress numbers. Listeners receive it through FirmwareUpdateEventListener
 * callbacks.
 */
package com.j3d.firmware.update.defs;

import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.update.FirmwareUpdateProcess;

import java.util.EventObject;

/**
 * Firmware upload progress event.
 * 
 */
public class FirmwareUpdateEvent extends EventObject {
    
    FirmwareJobsForUnit firmwareJobs;
    String msg;
    int progress;
    int overallProgress;

    /**
     * Gives a null job list, zero for both progress values and an empty message.
     */
    public FirmwareUpdateEvent(FirmwareUpdateProcess source) {
	this(source, null, 0, 0, "");
    }

    /**
     * Overall progress comes before unit progress here, while the field order is different, so
     * calls that swap them compile silently.
     */
    public FirmwareUpdateEvent(FirmwareUpdateProcess source, FirmwareJobsForUnit firmwareResult, int overallProgress, int progress, String msg) {
	super(source);
	this.overallProgress = overallProgress;
	this.progress = progress;
	this.firmwareJobs = firmwareResult;
	this.msg = msg;
    }

    public FirmwareJobsForUnit getFirmwareResult() {
	return firmwareJobs;
    }

    public String getMsg() {
	return msg;
    }

    public int getProgress() {
	return progress;
    }

    public int getOverallProgress() {
	return overallProgress;
    }
}
