/*
 * Sends each message to every logger held in this list, in list order; an empty list drops the
 * message.
 */
package com.j3d.generics.utils.logger;

import java.util.LinkedList;

public class MultiLogger extends LinkedList<TextLogger> implements TextLogger
{
    @Override
    public void addText(String txt)
    {
        for (TextLogger logger : this)
        {
            logger.addText(txt);
        }

    }
    
}
