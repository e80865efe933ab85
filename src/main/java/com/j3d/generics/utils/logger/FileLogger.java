/*
 * Writes log lines to a file through a background thread. addText formats each message and puts it
 * on a shared queue. Under a lock on the file object, it also starts a writer thread whenever none
 * is alive. The writer opens the file in append mode and writes queued lines in arrival order. It
 * ends after three seconds without a message and closes the file, so the next addText starts a
 * fresh writer. The constructor prepares the file before any writing, truncating or creating it as
 * append requires.
 */
package com.j3d.generics.utils.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FileLogger extends AbstractTextLogger
{
    private final File file;
    private final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();
    private Thread fileWriter = null;

    public FileLogger(File file, boolean append)
        throws IOException
    {
	this.file = file;
	
	// Without append an existing file is truncated and a missing one is created; later writes
	// append to it.
	if ( !append || !file.exists() )
	    new FileWriter(file, false).close();
		
	// Construction fails early when the file exists but cannot be written, such as a read-only
	// file with append set to true.
	if ( !file.canWrite() )
	    throw new IOException("Cannot write to file " + file);
    }
	
    public FileLogger(String path, boolean append)
        throws IOException
    {
	this(new File(path), append);
    }
	
    @Override
    public void addText(String txt)
    {
        synchronized ( file )
        {
            messages.offer(getFullText(txt));

            // A writer that ended after its idle timeout is replaced here, and holding the file
            // lock stops two callers from both starting one.
            if ( fileWriter == null || !fileWriter.isAlive() )
            {
                    fileWriter = new Thread(fileWriterRunnable);
                    fileWriter.setName("File Logger Thread " + file);
                    fileWriter.start();
            }
        }
    }

    private final Runnable fileWriterRunnable = new Runnable() {
        // Lines end with CRLF whatever the platform.
        private static final String newline = "\r\n";

        @Override
        public void run()
        {
            FileWriter fw = null;
            try {
                    fw = new FileWriter(file, true);
                    String txt;
                    // writes queued messages until none arrives for 3 seconds
                    do
                    {
                        txt = null;
                        // Waits up to three seconds, and a null result means the wait timed out
                        // and ends the loop.
                        txt = messages.poll(3, TimeUnit.SECONDS);
                        if ( txt != null )
                                fw.append(txt).append(newline);
                    }
                    while ( txt != null );
                    System.out.println("FileWriter Thread: no more work");
            }
            catch ( InterruptedException ex )
            {
                    System.err.println("FileLogger interrupted: " + ex);
            }
            catch ( IOException ex )
            {
                    System.err.println("writing failed: " + ex);
            }
            finally
            {
                    if ( fw != null )
                            try
                    {
                            fw.close();
                    }
                    catch ( IOException ex )
                    {
                            System.err.println("closing failed: " + ex);
                    }
            }
        }
    };
    
}
