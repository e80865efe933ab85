/*
 * Base for text loggers that builds each final log line. getFullText puts a timestamp first (on by
 * default), then the current thread's name (off by default), then the raw text. Subclasses
 * implement addText and call getFullText on each message. clear does nothing, and getPrintStream
 * returns null unless a subclass overrides it.
 */
package com.j3d.generics.utils.logger;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public abstract class AbstractTextLogger implements TextLogger
{
	private boolean showThread = false;
	private boolean showTime = true;

    public void clear() {};
	
	public PrintStream getPrintStream()
	{
		return null;
	}
    
    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by every logger, so
     * every use of it is synchronized on the instance.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd - HH:mm:ss]");
    
    /**
     * With both flags on, "hi" logged on thread main becomes "[yyyy/MM/dd - HH:mm:ss] [main] hi",
     * with the bracketed pattern filled in from the current time.
     */
    public String getFullText(String rawtxt)
    {
	StringBuilder fullText = new StringBuilder();
	
	if (showTime)
	{
	    GregorianCalendar cal = new GregorianCalendar();
	    synchronized (sdf)
	    {
		fullText.append(sdf.format(cal.getTime())).append(" ");
	    }
	}
	
	if (showThread)
	{
	    fullText.append("[")
		    .append(Thread.currentThread().getName())
		    .append("] ");
	}
	
	fullText.append(rawtxt);
	
	return fullText.toString();
    }

    public boolean isShowThread() {
        return showThread;
    }

    public void setShowThread(boolean showThread) {
        this.showThread = showThread;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}
