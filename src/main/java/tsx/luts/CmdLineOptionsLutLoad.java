/*
 * Supplies usage text for the standalone LUT uploader, which documents only the lut, ignoreErrors,
 * runHeadless, logFile and help options out of those the shared parser accepts. Plain text goes to
 * a stream through usage, and the HTML table is returned when printUsage gets a null stream.
 */
package tsx.luts;

import java.io.PrintStream;

public class CmdLineOptionsLutLoad extends CmdLineOptions {
	
	@Override
	public void printLocalUsage(PrintStream stream) {
		usage(stream);
	}

	/**
	 * Each row holds the option, a dash and its description; unlike the window launcher's version,
	 * no window type list is appended.
	 */
	@Override
	public String printLocalUsage() {
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<table>");
		sb.append("<tr><td><b>Usage:</b></td><td>java -jar LutUploader.jar</td><td></td></tr>")
			.append("<tr><td></td><td>[{-l,--lut} filepath@ipaddress]</td><td> - </td><td>load the specified lut file to spc</td></tr>")
			.append("<tr><td></td><td>[{-i,--ignoreErrors} true or false]</td><td> - </td><td>avoids user input requests,<br>return value of JVM not equal zero indicates error,<br>default is <b>false</b></td></tr>")
			.append("<tr><td></td><td>[{-r,--runHeadless}]</td><td> - </td><td>run the application without any user interface</td></tr>")
			.append("<tr><td></td><td>[{-f,--logFile} path]</td><td> - </td><td>file path that is used to log messages to</td></tr>")
			.append("<tr><td></td><td>[{-h,--help}]</td><td> - </td><td>print this help</td></tr>")
			.append("</table>")
			.append("</html>");
		return sb.toString();
	}
	
    /**
     * Static so callers can print it without an instance; each option takes one line, with its
     * description aligned in a column, and the output ends with an empty line.
     */
    public static void usage(PrintStream stream) {
	    stream.println("Usage: java -jar LutUploader.jar ");
	    stream.println("       [{-l,--lut} filepath@ipaddress]   - load the specified lut file to spc");
	    stream.println("       [{-i,--ignoreErrors}]             - avoids user input requests, return value of JVM not equal zero indicates error, default is false");
	    stream.println("       [{-r,--runHeadless}]              - run the application without any user interface");
	    stream.println("       [{-f,--logFile} path]             - file path that is used to log messages to");
	    stream.println("       [{-h,--help}]                     - print this help");
	    stream.println("");
	}
  }
