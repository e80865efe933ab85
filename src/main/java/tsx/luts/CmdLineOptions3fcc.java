/*
 * Supplies the usage text for the launcher that opens windows and uploads LUT files, either
 * printed to a stream or returned as HTML. Both forms list the same option lines and end with the
 * window type names from WindowTypes.SIP_FRAME_TYPES. Each form lays out those names by its own
 * rule.
 */
package tsx.luts;

import java.io.PrintStream;

import zennotra.tb2basics.WindowTypes;

public class CmdLineOptions3fcc extends CmdLineOptions {
	
	@Override
	public void printLocalUsage(PrintStream stream) {
		usage(stream);
	}

	/**
	 * Returned from printUsage(null). The table rows mirror the lines printed by usage, and the
	 * names come from the private string helper rather than from the inherited stream printer.
	 */
	@Override
	public String printLocalUsage() {
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<table>");
		sb.append("<tr><td><b>Usage: </b></td><td>java -jar ControlCenter.jar</td><td></td></tr>")
			.append("<tr><td></td><td>[{-o,--open} windowtype@ipaddress]</td><td> - </td><td>open a window for the specified ip address</td></tr>")
			.append("<tr><td></td><td>[{-l,--lut} filepath@ipaddress]</td><td> - </td><td>load the specified lut file to spc</td></tr>")
			.append("<tr><td></td><td>[{-m,--minimized}]</td><td> - </td><td>start the program iconified</td></tr>")
			.append("<tr><td></td><td>[{-M,--maximized}]</td><td> - </td><td>start the program maximized</td></tr>")
			.append("<tr><td></td><td>[{-u,--upload}</td><td> - </td><td>upload the specified luts</td></tr>")
			.append("<tr><td></td><td>[{-c,--close}]</td><td> - </td><td>closes the program after lut upload finishes</td></tr>")
			.append("<tr><td></td><td>[{-h,--help}]</td><td> - </td><td>print this help</td></tr>")
			.append("</table>")
			.append("<br<br>Where windowtype is one of the following:")
			.append("<blockquote>")
			.append(printWindowTypes())
			.append("</blockquote>")		
			.append("</html>");
		return sb.toString();
	}
	
	/**
	 * Joins names with ", " and puts ",<br>" before indexes 4, 9, 14 and so on, so the first row
	 * shows four names and each later row five. For example, six names give "n0, n1, n2,
	 * n3,<br>n4, n5", and an empty array gives "".
	 */
	private static String printWindowTypes() {
	    int optnum = 0;
		String types = "";
		
		for(int i = 0; i < WindowTypes.SIP_FRAME_TYPES.length; i++) {
			if(optnum < 4) {
				if(i != 0)
					types = types.concat(", ");
				
				types = types.concat(WindowTypes.SIP_FRAME_TYPES[i]);

				optnum++;
			} else {
				optnum = 0;
				types = types.concat(",<br>").concat(WindowTypes.SIP_FRAME_TYPES[i]);
			}
		}
		
		return types;	  
	}
  
	/**
	 * Static so it can print without an instance; the window names come from the inherited stream
	 * printer, five per line.
	 */
	public static void usage(PrintStream stream) {
	    stream.println("Usage: java -jar ControlCenter.jar ");
	    stream.println("       [{-o,--open} windowtype@ipaddress]- open a window for the specified ip address");
	    stream.println("       [{-l,--lut} filepath@ipaddress]   - load the specified lut file into rigcontrol");
	    stream.println("       [{-m,--minimized}]                - start the program iconified");
	    stream.println("       [{-M,--maximized}]                - start the program maximized");
	    stream.println("       [{-u,--upload}]                   - upload the specified luts");
	    stream.println("       [{-c,--close}]                    - closes the program after lut upload finishes");
	    stream.println("       [{-h,--help}]                     - print this help");
	    stream.println("");
	    stream.println("Where windowtype is one of the following:");
	    
	    printWindowTypes(stream);
  }
}
