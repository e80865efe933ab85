package com.j3d.comm.cmdPort.helpers;

import com.j3d.comm.cmdPort.interfaces.PatternResponse;

import java.util.Arrays;
import java.util.List;

/**
 *
 * Klasse um mögliche Antworten in Listen einfach speichern zu können.
 *
 * Die Antworten sollen das PatternResponse Interface implementieren.
 *
 * @param <R>
 */
public class PossibleResponses<R extends PatternResponse>
{

    /**
     * The caller's array is stored without a copy, so changes to it show up here.
     */
    public final R[] responses;

    /**
     * Konstruktor für die möglichen Antworten.
     *
     * @param responses
     */
    public PossibleResponses(R[] responses)
    {
        this.responses = responses;
    }

    /**
     * Gets all possible responses from the device as an array.
     *
     * @return
     */
    public R[] getPossibleResponses()
    {
        return responses;
    }

    /**
     * Gets all possible responses from the device as an List.
     *
     * @return
     */
    public List<R> getPossibleResponsesAsList()
    {
        // The list is backed by the array, so a set writes through and add or remove throws.
        return Arrays.asList(responses);
    }

    /**
     * Extracts a possible response from the given String and returns the
     * first found matching Response.
     *
     * @param s String from which the response shall be extracted.
     * @return Possible response, otherwise null if no
     * response was found.
     */
    public R extractResponseFromString(String s)
    {
        // The first pattern in array order that matches anywhere in s is returned, so the order of
        // the array sets the precedence. A null s will throw here.
        for(R response : responses)
        {
            if(response.pattern().matcher(s).find())
            {
                return response;
            }
        }

        return null;
    }

    /**
     * Default method for checking if the given String s contains a response
     * from the response pattern List.
     *
     * @param s String
     * @return true if the String s matches any response on the response List.
     */
    public boolean doesStringContainResponse(String s)
    {
        // A null input simply reports no match.
        if(s == null)
        {
            return false;
        }

        // find matches anywhere in the string, not the whole string.
        for(R response : responses)
        {
            if(response.pattern().matcher(s).find())
            {
                return true;
            }
        }

        return false;
    }

}
