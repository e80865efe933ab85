package com.j3d.firmware.update.defs;

import com.j3d.comm.betty.browser.BettyUnitDescriptor;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.check.FirmwareJobsForUnit;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Stores a list of firmware updates to be done for a single physical device.
 * The device can have multiple units that need update. 
 * 
 */
public class FirmwareUpdateJobsForDevice {
    
    /**
     * Device the jobs run through; it may differ from the devices the target units belong to.
     */
    private final DeviceDescriptor viaDevice;
    private List<FirmwareJobsForUnit> jobs;
    /**
     * Index of the next job to hand out, so the current job is the one at this index minus one.
     */
    private int upcomingJobIndex;
    
    /**
     * Creates an empty job list; jobs are added with {@link #addJob}.
     * @param viaDevice the device through which the jobs are performed
     */
    public FirmwareUpdateJobsForDevice(DeviceDescriptor viaDevice) {
	this.viaDevice = viaDevice;
	// Kept synchronized because jobs may be added while another thread iterates; the list passed
	// to the other constructor is used as given.
	this.jobs = Collections.synchronizedList(new LinkedList<FirmwareJobsForUnit>());
	this.upcomingJobIndex = 0;
    }
    
    
    public FirmwareUpdateJobsForDevice(DeviceDescriptor viaDevice, List<FirmwareJobsForUnit> jobs) {
	this.viaDevice = viaDevice;
	this.jobs = jobs;
	this.upcomingJobIndex = 0;
    }

    
    @Override
    public String toString() {
	if (jobs.isEmpty()) {
	    return "(Empty list of unit update jobs)";
	}
	FirmwareJobsForUnit fcr = jobs.get(0);
	// Names the device of the first job only and takes that to stand for the whole list.
	return fcr.getUnitDescriptor().getDevice().toString() + " (" + jobs.size() + " update jobs)";
    }


    @Override
    public boolean equals(Object o) {
	if (o instanceof FirmwareUpdateJobsForDevice) {
	    // Equality is decided only by equal hash codes, so two different lists that collide
	    // compare as equal.
	    return this.hashCode() == o.hashCode();
	}
	return false;
    }


    @Override
    public int hashCode() {
	int hash = 7;
	// Throws if viaDevice is null.
	hash = 89 * hash +  this.viaDevice.hashCode();
	hash = 89 * hash + (this.jobs != null ? this.jobs.hashCode() : 0);
	return hash;
    }

    /**
     * Resets the iteration to the first job.
     */
    public final void restart() {
	this.upcomingJobIndex = 0;
    }

    // MODIFICATOR
    /**
     * Adds a job to the list.
     * 
     * @param firmwareResult 
     */
    public void addJob(FirmwareJobsForUnit firmwareResult) {
	this.jobs.add(firmwareResult);
    }
    
    
    /**
     * Returns the current job (or null).
     * @return 
     */
    public FirmwareJobsForUnit getCurrentUploadJob() {
	// Before the first next() this is -1, so null is returned.
	int index = this.upcomingJobIndex - 1;
	if (index >= 0 && index < this.jobs.size()) {
	    return this.jobs.get(index);
	}
	return null;
    }

    /**
     * Returns null once the list is used up; restart() rewinds to the first job.
     */
    public FirmwareJobsForUnit next() {
	if (hasNext()) {
	    FirmwareJobsForUnit result = jobs.get(upcomingJobIndex);
	    upcomingJobIndex++;
	    return result;
	}
	return null;

    }

    public boolean hasNext() {
	return upcomingJobIndex < this.jobs.size();
    }

    /**
     * Looks only at jobs not yet handed out, from the upcoming index to the end.
     */
    public boolean hasMoreJobsForDevice(DeviceDescriptor device) {
	for (int idx = this.upcomingJobIndex; idx < jobs.size(); idx++) {
	    FirmwareJobsForUnit fwr = this.jobs.get(idx);
	    DeviceDescriptor jobDevice = fwr.getUnitDescriptor().getDevice();
	    if (device.equals(jobDevice)) {
		return true;
	    }
	}
	return false;
    }

    public int getTotal() {
	return jobs.size();
    }
    
    // BUSINESS LOGIC
    public Set<UnitDescriptor> getTargetUnits() {
	Set<UnitDescriptor> result = new HashSet<>();
	for(FirmwareJobsForUnit fwr : jobs) {
	    result.add(fwr.getUnitDescriptor());
	}
	return Collections.unmodifiableSet(result);
    }

    // GETTERS
    public DeviceDescriptor getViaDevice() {
	return viaDevice;
    }

    public List<DeviceDescriptor> getTargetDevices() {
	List<DeviceDescriptor> allDevices = new LinkedList<>();

	for (FirmwareJobsForUnit result : jobs) {
	    DeviceDescriptor jobDevice = result.getUnitDescriptor().getDevice();
	    // Linear contains keeps the first-seen order without duplicates, at quadratic cost for
	    // long lists.
	    if (!allDevices.contains(jobDevice)) {
		allDevices.add(jobDevice);
	    }
	}
	return Collections.unmodifiableList(allDevices);
    }

    public void sort() {
	// Sorting after iteration has started leaves upcomingJobIndex pointing into the reordered
	// list.
	Collections.sort(jobs, new JobComparator());
    }

    /**
     * Comparator to sort firmware jobs for the update process. Rules:
     * - first betty, then daisy, then unknown units
     * - sortable daisy units: ascending global part, then descending local part
     */
    private static class JobComparator<T extends FirmwareJobsForUnit> implements Comparator<T> {

	@Override
	public int compare(T o1, T o2) {
	    int o1prio = getDeviceTypePriority(o1);
	    int o2prio = getDeviceTypePriority(o2);
	    if (o1prio < o2prio) {
		return -1;
	    }
	    if (o1prio > o2prio) {
		return 1;
	    }
	    // sort for o1prio == o2prio
	    // could be betty or daisy
	    boolean o1daisy = o1.getUnitDescriptor() instanceof DaisyUnitDescriptor;
	    boolean o2daisy = o2.getUnitDescriptor() instanceof DaisyUnitDescriptor;
	    // we have only rules for daisy components
	    if (o1daisy && o2daisy) {
		return compareDaisy((DaisyUnitDescriptor)o1.getUnitDescriptor(), (DaisyUnitDescriptor)o2.getUnitDescriptor());
	    }
	    // Two units of the same priority that are not both daisy are treated as equal, so the sort
	    // keeps their order.
	    return 0; // generic betty or unknown routines, we cannot tell and do not care
	}

	/**
	 * The lower number means more important.
	 * @param job
	 * @return
	 */
	private int getDeviceTypePriority(T job) {
	    UnitDescriptor unit = job.getUnitDescriptor();
	    int prio = 0;
	    if (unit instanceof BettyUnitDescriptor) {
		// Priorities are 0 for betty, 1 for daisy and 2 for any other unit.
		return prio; // betty first
	    }
	    prio++;
	    if (unit instanceof DaisyUnitDescriptor) {
		return prio; // daisy next
	    }
	    prio++;
	    return prio; // unknown unit, lowest priority
	}

	private int compareDaisy(DaisyUnitDescriptor unit1, DaisyUnitDescriptor unit2) {

	    int local1 = unit1.getDaisyAddress().getLocalPart();
	    int local2 = unit2.getDaisyAddress().getLocalPart();
	    int global1 = unit1.getDaisyAddress().getGlobalPart();
	    int global2 = unit2.getDaisyAddress().getGlobalPart();
	    boolean sortable1 = isStandardSortable(unit1);
	    boolean sortable2 = isStandardSortable(unit2);

	    // If either unit is outside the supported kind and model list, sortable units come first
	    // and two non-sortable units are treated as equal.
	    if (!sortable1 || !sortable2) {
		System.err.println(this.getClass().getName() + ": Unit pair does not support standard sorting");
		return Boolean.compare(!sortable1, !sortable2);
	    }

	    if (global1 == global2) {
		// With equal global parts, locals 5 and 2 give -3, so local 5 sorts first.
		return local2 - local1; // high local address first, low local address last
	    }
	    return global1 - global2; // low global part first, high global part last
	}

	// list of unit kinds and models that are sorted during upload of firmware
	private boolean isStandardSortable(DaisyUnitDescriptor unit) {
	    // Only kind 1 with models 0-6 and 13, and kind 2 with models 1-3, take part in address
	    // ordering.
	    switch (unit.getDeviceKind()) {
		case 1: {
		    switch (unit.getDeviceModel()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 13:return true;
			default:return false;
		    }
		}
		case 2: {
		    switch (unit.getDeviceModel()) {
			case 1:
			case 2:
			case 3:return true;
			default:return false;
		    }
		}

		default: return false; // cannot sort, order does not matter
	    }
	}
    }
}
