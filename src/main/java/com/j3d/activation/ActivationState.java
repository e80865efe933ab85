/*
 * Describes one package's licence state, parsed from a colon-separated number field and a matching
 * text field. resolve folds a list of states into one, which ActivationInfo keeps as its summary.
 */
package com.j3d.activation;

import java.text.ParseException;
import java.util.List;

public class ActivationState
{
    private int pkg;
    private LicenseStateEnum state;
    private int days, hours;
    private boolean merged;
    private String pkgname, pkginfo;
    
    public ActivationState()
    {
        this.pkg = 0;
        this.state = LicenseStateEnum.INVALID;
        this.days = 0;
        this.hours = 0;
        this.merged = false;
        this.pkgname = "";
        this.pkginfo = "";
    }
    
    public ActivationState ( final ActivationState rhs )
    {
        this.pkg = rhs.pkg;
        this.state = rhs.state;
        this.days = rhs.days;
        this.hours = rhs.hours;
        this.merged = rhs.merged;
        this.pkgname = rhs.pkgname;
        this.pkginfo = rhs.pkginfo;
    }
    
    public ActivationState( String info, String text)
    throws ParseException, NumberFormatException
    {
        this();
        
        String[] infos = info.split(":");
        String[] texts = text.split(":");
        // Numbers are package, state code, days and hours; texts are name and info. E.g.
        // "1:2:30:0" with "PkgA:extra" gives package 1, the state LicenseStateEnum.fromInt maps 2
        // to, 30 days and 0 hours. Fewer fields throw ParseException; extra fields are ignored.
        if(infos.length >= 4 && texts.length >= 2)
        {
            this.pkg = Integer.decode(infos[0]);
            this.state = LicenseStateEnum.fromInt(Integer.decode(infos[1]));
            this.days = Integer.decode(infos[2]);
            this.hours = Integer.decode(infos[3]);
            this.merged = false;
            
            this.pkgname = texts[0];
            this.pkginfo = texts[1];
        }
        else
        {
            throw new ParseException ( "ActivationState: Invalid sizes", 0 );
        }
    }
    
    public static ActivationState resolve( List<ActivationState> states )
    {
        // Returns null for an empty list.
        ActivationState resolved = null;
        for(ActivationState state : states)
        {
            if(resolved == null)
                resolved = new ActivationState(state);
            else
                resolved.pkgname += " +" + state.pkgname;
        }
        return resolved;
    }

    public int getDays()
    {
        return days;
    }

    public int getHours()
    {
        return hours;
    }

    public boolean isMerged()
    {
        return merged;
    }

    public int getPkg()
    {
        return pkg;
    }

    public String getPkginfo()
    {
        return pkginfo;
    }

    public String getPkgname()
    {
        return pkgname;
    }

    public LicenseStateEnum getState()
    {
        return state;
    }   

    @Override
    public String toString()
    {
        return "ActivationState{" + "pkg=" + pkg + ", state=" + state + ", days=" + days + ", hours=" + hours + ", merged=" + merged + ", pkgname=" + pkgname + ", pkginfo=" + pkginfo + '}';
    }
}
