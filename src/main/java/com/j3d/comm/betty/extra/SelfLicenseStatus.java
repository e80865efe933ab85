/*
 * Turns the activation status extra into one Message. The text is split on semicolons, each part
 * becomes a LicensePackageState, and every active package with fewer remaining hours than the
 * threshold raises a warning. The warning code combines the warning severity code with one bit per
 * expiring package id, and the texts name the soonest expiry and list every expiring package as
 * HTML. Set the threshold before calling decode, since it is read only there.
 */
package com.j3d.comm.betty.extra;

import com.j3d.activation.LicensePackageState;
import com.j3d.generics.message.Message;

import java.util.LinkedList;
import java.util.List;

/**
 * Specific implementation for selflicense status.
 * This is decoded from the activation status string.
 * 
 */
public class SelfLicenseStatus implements Message, ExtraDecoder {
    @Override
    public String getExtraName() {
        return "selflic";
    }
    
    /**
     * Refilled on each non-empty decode; null or empty input leaves it as it was.
     */
    private final List<LicensePackageState> states=new LinkedList<LicensePackageState>();
    private int minRemainingHours=DEFAULT_MIN_REMAINING_HOURS;
    private int code;
    private SeverityEnum severity=Message.SeverityEnum.None;
    private String message;
    private String detailedMessage;
    
    /**
     * Ten days expressed in hours, which is 240.
     */
    private static final int DEFAULT_MIN_REMAINING_HOURS=10*24;

    /**
     * Starts with no severity and null texts, matching the result of an empty decode.
     */
    public SelfLicenseStatus() {
        code=severity.code();
        message=null;
        detailedMessage=null;
    }

    public int getMinRemainingHours() {
        return minRemainingHours;
    }

    public void setMinRemainingHours(int minRemainingHours) {
        this.minRemainingHours=minRemainingHours;
    }
    
    @Override
    public void decode(String extra) {
        // Null or empty input resets the message to no severity and skips parsing.
        if (extra==null || extra.isEmpty()
                ) {
            severity=Message.SeverityEnum.None;
            code=severity.code();
            message=null;
            detailedMessage=null;
            return;
        }
        
        String [] extras=extra.split(";");
        
        states.clear();
        for (String pkg_extra:extras) {
            states.add(new LicensePackageState(pkg_extra));
        }
        
        boolean error=false;
        int errpos=0;
        boolean warning=false;
        int warnpos=0;
        String warnString="";
        // Starts at the threshold, so the first expiring package always beats it and sets
        // minString.
        int minHours=minRemainingHours;
        String minString="";
        
        for (LicensePackageState state:states) {
            int remainingHours=state.getRemainingHours();
            switch(state.getState()) {
                case ACTIVE :
                    if (remainingHours < minRemainingHours) {
                        int hours=remainingHours;
                        int days=remainingHours/24;
                        int id =(int)state.getPkg().val;
                        // More than 24 hours is shown in whole days, rounded down: 50 hours gives
                        // 2 days, while exactly 24 stays 24 hours.
                        String timeString=hours>24?days+" days":hours+" hours";
                        warning=true;
                        // Sets one bit per package id; for example, id 3 sets 8. Java uses only
                        // the low five bits of the shift distance, so ids 32 and above reuse bits
                        // 0 to 31.
                        warnpos|= ((int)1)<<id;
                        warnString+="  "+state.getPkg().fullname+" ("+timeString+")<br>";
                        if (hours < minHours) {
                            minHours=hours;
                            minString=timeString;
                        }
                    }
                    break;
                default :
                    break;
            }
            
        }
        
        if (error) {
            severity=SeverityEnum.Error;
            code = severity.code() | errpos;
            message = "License Clock Error";
            detailedMessage= "<html><body><b>"+message+"</b><br>"
                    +"Advanced Feature Packs not available";
                    
        } else if (warning) {
            severity=SeverityEnum.Warning;
            code = severity.code() | warnpos;
            message = "Activation expiring in "+minString;
            detailedMessage= "<html><body><b>"+message+"</b><br>"
                    +"The following advanced feature packages are about to expire<br><br>"
                    + warnString
                    + "<br>"
                    + "Go to the Web Interface to request new activation key";
        } else {
            severity=Message.SeverityEnum.None;
            code = severity.code();
            message = null;
            detailedMessage= null;
        }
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
    public Message.SeverityEnum getSeverity() {
        return severity;
    }
 
}
