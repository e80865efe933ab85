/*
 * Holds, in final fields, the start date, day count and package number that SelectionFile writes
 * as StartDate, Days and Package.
 */
package com.j3d.activation;

import java.util.Date;

public class Request
{
    public final Date startDate;
    public final int days;
    public final int pkg;
    
    public Request(Date startDate, int days, int pkg)
    {
        this.startDate = startDate;
        this.days = days;
        this.pkg = pkg;
    }
    
}
