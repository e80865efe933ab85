/*
 * Holds one activation key read from an activation file: its id, the target device id, the
 * activation code, a start date with a validity in days, and the package names it unlocks. String
 * setters let a parser pass raw text, with device ids in dashed hex and dates as day.month.year.
 * isExpired and the applied flag work with the device checks in ApplicableActivation to decide
 * whether the key can still be sent, and getReasonForBeingInapplicable reports the first reason
 * that blocks it.
 */
package com.j3d.activation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Activation
{
    private final long activationId;
    private long deviceId;
    private String description;
    private final List<String> packages;
    private Date startDate;
    private int days;
    private String activationCode;
    /**
     * Set by ApplicableActivation when a device already holds this key or a later one; nothing in
     * this class clears it.
     */
    private boolean applied = false;
    
    public Activation ( long activationId )
    {
        this.activationId   = activationId;
        this.packages       = new LinkedList<String>();
    }

    public String getActivationCode()
    {
        return activationCode;
    }

    public long getActivationId()
    {
        return activationId;
    }

    public int getDays()
    {
        return days;
    }

    public String getDescription()
    {
        return description;
    }

    public long getDeviceId()
    {
        return deviceId;
    }

    public List<String> getPackages()
    {
        return Collections.<String>unmodifiableList(packages);
    }

    public Date getStartDate()
    {
        return startDate;
    }
    
    public void addPackage ( final String pkg )
    {
        this.packages.add(pkg);
    }
    
    public void setActivationCode ( final String activationCode )
    {
        this.activationCode = activationCode;
    }

    public void setDays ( final int days )
    {
        this.days = days;
    }

    public void setDays ( final String days )
    throws NumberFormatException
    {
        // Throws on an empty or non-numeric string, so a key without a usable day count cannot be
        // built from text.
        this.days = Integer.valueOf(days);
    }

    public void setDescription ( final String description )
    {
        this.description = description;
    }

    public void setDeviceId ( final long deviceId )
    {
        this.deviceId = deviceId;
    }

    public void setDeviceId ( final String deviceId )
    throws NumberFormatException
    {
        // Accepts the dashed hex form made by getDeviceIdString, e.g. "0A-0B-0C-0D" gives
        // 168496141.
        this.deviceId = ActivationUtils.getDeviceIdValue(deviceId);
    }
    
    public String getDeviceIdString ()
    {
        return ActivationUtils.getDeviceIdString(this.deviceId);
    }

    public void setStartDate ( final Date startDate )
    {
        this.startDate = startDate;
    }

    public void setStartDate ( final String startDate )
    throws ParseException
    {
        // Text that does not fit the day.month.year pattern raises ParseException; startDate must
        // be set before isExpired is called.
        this.startDate = new SimpleDateFormat("dd.MM.yyyy").parse(startDate);
    }
    
    /**
     * Checks if this key is expired, i.e. the specified days after the start date are already over
     * @return True if the key is expired
     */
    boolean isExpired ()
    {
        Calendar now = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.setTime(startDate);
        // The end is the start plus the day count; with 0 days the key counts as expired as soon
        // as its start time is in the past.
        end.add(Calendar.DAY_OF_MONTH, days);
        return end.before(now);
    }
    
    @Override
    public String toString()
    {
        return "Activation{" + "activationId=" + activationId + ", deviceId=" + deviceId + ", description=" + description + ", packages=" + packages + ", startDate=" + startDate + ", days=" + days + ", activationCode=" + activationCode + '}';
    }

    public void setApplied(final boolean applied)
    {
        this.applied = applied;
    }

    public boolean isApplied()
    {
        return applied;
    }
    
    public String getReasonForBeingInapplicable ()
    {
        // Checks run in the same order as ApplicableActivation.isApplicable; any other case,
        // including a device id mismatch, is reported as the device not being found.
        if (isExpired())
            return "Expired";
        else if (isApplied())
            return "Already Applied";
        else
            return "Device not found";
    }
}
