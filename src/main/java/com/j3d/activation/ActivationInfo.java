/*
 * Parses activation status text from two parallel strings, one of numbers and one of display
 * texts, into ActivationInfo objects, each holding an id and a list of ActivationState entries.
 * Entries are separated by "##" and fields within an entry by ";"; the first field is the id and
 * the rest are states that ActivationState.resolve merges into one resolved state. The static list
 * builder sorts results by that state, and the getters hand out the resolved values directly.
 */
package com.j3d.activation;

import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ActivationInfo
{
    private int id;
    private String idString;
    private ActivationState resolvedstate;
    private List<ActivationState> states;
    
    public static List<ActivationInfo> getActivationInfoList(String lai, String lat)
    throws ParseException
    {
        // Entries are paired by position and the shorter list sets the count; one malformed entry
        // throws and aborts the whole list.
        String[] actinfo = lai.split("##");
        String[] acttext = lat.split("##");
        List<ActivationInfo> result = new LinkedList<ActivationInfo>();
        for(int i=0; i<actinfo.length && i<acttext.length; i++)
        {
            result.add ( new ActivationInfo(actinfo[i], acttext[i]));
        }
        Collections.sort(result, compareByState);
        return result;
    }
    
    /**
     * Orders by resolved state value, higher first, then by id, higher first; e.g. state 2 comes
     * before state 1, and on equal states id 9 comes before id 4. A null entry sorts to the front.
     */
    private static final Comparator<ActivationInfo> compareByState = new Comparator<ActivationInfo>()
    {
        @Override
        public int compare ( final ActivationInfo o1, final ActivationInfo o2 )
        {
            if(o1==null && o2==null) return 0;
            else if(o1!=null && o2==null) return 1;
            else if(o1==null && o2!=null) return -1;
            else
            {
                int s1 = o1.resolvedstate.getState().val;
                int s2 = o2.resolvedstate.getState().val;
                
                if(s1 > s2) return -1;
                else if(s1 < s2) return 1;
                else // Higher ID first
                {
                    int i1 = o1.getId();
                    int i2 = o2.getId();
                    if(i1 > i2)
                        return -1;
                    else if(i1 < i2)
                        return 1;
                    else
                        return 0;
                }
            }
        }        
    };
    
    private ActivationInfo()
    {
        id = 0;
        resolvedstate = new ActivationState();
        idString = "";
        states = new LinkedList<ActivationState>();
    }
    
    public ActivationInfo(String info, String text)
    throws ParseException, NumberFormatException
    {
        this();
        String[] infos = info.split(";");
        String[] texts = text.split(";");
        // Both sides need the id plus at least one state field and the same field count; e.g. info
        // "5;1:2:30:0" with text "Key;PkgA:extra" gives id 5, id text "Key" and one state.
        if(infos.length >= 2 && texts.length >= 2 &&texts.length == infos.length)
        {
            // Integer.decode accepts decimal, "0x" hex or leading-zero octal.
            id = Integer.decode(infos[0]);
            idString = texts[0];
            for(int i=1; i<texts.length; i++)
            {
                // Empty number fields are skipped; if all are empty the list stays empty and
                // resolve returns null.
                if(!infos[i].isEmpty())
                    states.add(new ActivationState(infos[i], texts[i]));
            }
            resolvedstate = ActivationState.resolve(states);
        }
        else
        {
            throw new ParseException("Invalid size", 0);
        }            
    }
    
    public String getIdString()
    {
        return idString;
    }
    
    public int getId()
    {
        return id;
    }
    
    public ActivationState getResolvedstate()
    {
        return resolvedstate;
    }
    
    public List<ActivationState> getStates()
    {
        // Returns the live list, not a copy.
        return states;
    }
    
    public LicenseStateEnum getState()
    {
        return resolvedstate.getState();
    }
    
    public String getPkgname()
    {
        return resolvedstate.getPkgname();
    }
    
    public String getPkginfo()
    {
        return resolvedstate.getPkginfo();
    }
    
    public int getPkg()
    {
        return resolvedstate.getPkg();
    }
    
    public int getHours()
    {
        return resolvedstate.getHours();
    }
    
    public int getDays()
    {
        return resolvedstate.getDays();
    }

    
    @Override
    public String toString()
    {
        return "Activation #" + id + ": "+ resolvedstate.getPkgname() + " " + resolvedstate.getPkginfo();
    }
}
