/*
 * Parses the launcher command line with jargs into public fields that callers read after
 * parseCommandline returns, and sends developer and manufacturing mode straight into
 * GlobalSettings. Subclasses supply only the usage text, either as plain lines for a stream or as
 * an HTML string, and printUsage picks between the two. The open and lut values are checked entry
 * by entry and stored only when every entry passes. Any parse or check failure prints the message
 * and usage to standard error and is rethrown, while the help option ends the JVM before any field
 * or global setting changes.
 */
package tsx.luts;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.WindowTypes;

import tsx.utility.TsxConstants;

public abstract class CmdLineOptions {

	/**
	 * Stays null when -o is not given; otherwise holds every accepted "type@address" string.
	 */
	public List<String> open = null;
    public List<String> lut = null;
  	public boolean upload;
  	public boolean ignoreErrors;
  	public boolean runHeadless;
  	public String logFile;
  	public boolean close;
  	public boolean minimized;
  	public boolean maximized;
  	
  	protected abstract void printLocalUsage(PrintStream stream);
  	protected abstract String printLocalUsage();
  	
	/**
	 * With a null stream the subclass's HTML text is returned; with a stream the plain text is
	 * printed there and null is returned.
	 */
	public String printUsage(PrintStream stream) {
	    if (stream == null) {
	    	return printLocalUsage();
	    } else {
		    printLocalUsage(stream);
		    return null;
	    }
	}

  	/**
  	 * Boolean options that are not given are set to false, but logFile, open and lut are left
  	 * untouched when absent, so a second call on the same instance keeps their earlier values.
  	 */
  	public void parseCommandline(String[] args) throws Throwable {    
	    /*
	     * Process Command Line Arguments
	     */
	    CmdLineParser parser = new CmdLineParser();
	    CmdLineParser.Option openOpt = parser.addStringOption('o', "open");
	    CmdLineParser.Option lutOpt = parser.addStringOption('l', "lut");
	    CmdLineParser.Option uploadOpt  = parser.addBooleanOption('u', "upload");
	    CmdLineParser.Option upIgErrOpt  = parser.addBooleanOption('i', "ignoreErrors");
	    CmdLineParser.Option upRunHeadlessOpt  = parser.addBooleanOption('r', "runHeadless");
	    CmdLineParser.Option logFileOpt  = parser.addStringOption('f', "logFile");
	    CmdLineParser.Option helpOpt    = parser.addBooleanOption('h', "help");
	    CmdLineParser.Option closeOpt    = parser.addBooleanOption('c', "close");
	    CmdLineParser.Option miniOpt    = parser.addBooleanOption('m', "minimized");
	    CmdLineParser.Option maxiOpt    = parser.addBooleanOption('M', "maximized");
	    CmdLineParser.Option manuOpt    = parser.addBooleanOption("manufacturingmode");
	    CmdLineParser.Option devOpt = parser.addBooleanOption("developermode");
	    
	    try
	    {
	    	parser.parse(args);
	    
		    // Checked before any setter, so -h prints help and exits with status 0 even when other
		    // options are also present.
		    if ( (Boolean)parser.getOptionValue(helpOpt, false) ) 
		    {
		      	printUsage(System.out);
		      	System.exit(0);
		    }
			
			// These two go to shared global state rather than to fields of this object, so they
			// take effect for the whole program as soon as parsing reaches here.
			GlobalSettings.setDeveloperMode( (Boolean)parser.getOptionValue(devOpt, false) ) ;
			GlobalSettings.setManufacturingMode( (Boolean)parser.getOptionValue(manuOpt, false) ) ;
   
		    setLogFile(parser.getOptionValue(logFileOpt));
		    setIgnore( (Boolean)parser.getOptionValue(upIgErrOpt, false) );
		    setHeadless( (Boolean)parser.getOptionValue(upRunHeadlessOpt, false) );

		    setOpen(parser.getOptionValues(openOpt));
		    setLut(parser.getOptionValues(lutOpt));
		    setUpload( (Boolean)parser.getOptionValue(uploadOpt, false) );
		    setClose( (Boolean)parser.getOptionValue(closeOpt, false) );
		    setMinimized( (Boolean)parser.getOptionValue(miniOpt, false) );
		    setMaximized( (Boolean)parser.getOptionValue(maxiOpt, false) );
		    
		} catch(Exception e)  {
			System.err.println(e.getMessage());
			printUsage(System.err);
			throw e;
		}
	    
	  }
  	
	  private void setIgnore(boolean ignoreErrors) {
		  this.ignoreErrors = ignoreErrors;
	  }
	  
	  private void setHeadless(boolean runHeadless) {
		  this.runHeadless = runHeadless;
	  }	  
	  
	  /**
	   * Takes Object because getOptionValue returns Object; a missing option leaves the field as
	   * it was.
	   */
	  private void setLogFile(Object logFile) {
		  if(logFile == null) return;
		  
		  this.logFile = (String)logFile;
	  }

  	
	  @SuppressWarnings("unchecked")
	  private void setOpen(List options) throws CmdLineParser.OptionException {
	    if (options == null || options.isEmpty()) 
	      return;
	    
	    List<String> openList = new ArrayList<String> ();
	    
	    // Non-String entries are skipped; if every entry is skipped the list stays empty and the
	    // size-0 error below is thrown.
	    for (Object val: options) {
	      if (val instanceof String) {
	        String sval = (String)val;
	        String[] strs = sval.split("@");
	        
	        if(strs.length != 2) {
	        	throw new IllegalArgumentException("open: invalid option: " + sval);
	        }
	        
	        String type = strs[0];
	        
	        if(!isKnownWindowType(type)){
	        	throw new IllegalArgumentException("open: unknown window type: " + type);
	        }
	        
	        openList.add(sval);
	      }
	    }
	    
	    if(openList.isEmpty()) {
	    	throw new IllegalArgumentException("open: invalid number of parameters: " + openList.size());
	    } else {
	    	// Assigned only after the whole list has passed, so a failing entry leaves open
	    	// unchanged.
	    	open = openList;
	    }
	  }
	  
	  @SuppressWarnings("unchecked")
	  private void setLut(List options) throws CmdLineParser.OptionException {
	      if (options == null || options.isEmpty()) 
	          return;
	      
	      List<String> lutList = new ArrayList<String> ();
	      for (Object val: options) {
	        if (val instanceof String) {
	        	String sval = (String)val;
	        	String[] strs = sval.split("@");

	        	if(strs.length != 2) {
	        		throw new  IllegalArgumentException("lut: invalid option: " + sval);
	        	}
	        	
	        	String filename = strs[0];
	        	
	        	File file = new File(filename);
	        	
	        	if(!file.exists()) {
	        		throw new IllegalArgumentException("lut: file not found: " + filename);
	        	}
	        	
	        	String extension = FlexCCUtilities.getExtension(filename);
	        	
	        	if(!isValidLutExtension(extension)) {
	        		throw new IllegalArgumentException("lut: unknown lut type: " + extension);
	        	}
            
	        	lutList.add(sval);
	        }
	      }
            
	      if(lutList.isEmpty()) {
	    	  throw new IllegalArgumentException("lut: invalid number of parameters: " + lutList.size());
	      } else {
	    	  lut = lutList;
	      }
	  }
	  
	  public void setUpload(boolean upload) {
	      this.upload = upload;
	  }
	  
	  public void setMaximized (boolean maximized) {
		      this.maximized = maximized;
	  }

      public void setMinimized (boolean minimized) { 
              this.minimized = minimized;
      }
      
      public void setClose (boolean close)	{
    	  this.close = close;
      }
	  
	  /*
	   * Validation Method(s)
	   */
	  
	  // every window type is currently accepted
	  private static boolean isKnownWindowType(String type){
		  return true;
	  }
	  
	  /**
	   * Prints names five to a line, each line indented four spaces with single spaces between
	   * names. With twelve names the lines hold five, five and two, and the final newline is added
	   * only when the last line is partial. An empty array prints nothing.
	   */
	  protected static void printWindowTypes(PrintStream stream) {
		    String[] windows = WindowTypes.SIP_FRAME_TYPES;
		    
		    int optnum = 0;
		    
		    for(String wt : windows) {
		    	if( optnum == 0 )
		    		stream.print("    ");
		    	else
		    		stream.print(" ");
		    		
		    	stream.print(wt);
		    		
		    	if(optnum < 4) {
		    		optnum++;
		    	} else {
		    		optnum = 0;
		    		stream.print("\n");
		    	}
		    }
		    
		    if(optnum > 0)
		    	stream.print("\n");		    	
	  }
	  
	  /**
	   * The comparison ignores case, so an upper-case extension matches a lower-case entry; a null
	   * extension matches nothing and gives false.
	   */
	  public static boolean isValidLutExtension(String extension) {
		  
		  for(String compare : TsxConstants.LUT_EXTENSIONS) {
			  if(compare.equalsIgnoreCase(extension))
				  return true;
		  }
		  
		  return false;
	  }
}
