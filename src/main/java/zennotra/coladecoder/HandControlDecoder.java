/*
 * Turns one parameter string into a table of hand control configurations keyed by address. run
 * splits the string into space-separated units of the form "#address|24 hex digits", and cuts the
 * digits into six 4-digit registers, each turned into an InputSource. The whole table is rebuilt
 * on every run and then swapped in. getHandControlConfig only reads that table, so it returns
 * nothing useful until run has been called with at least one valid unit.
 */
package zennotra.coladecoder;

import com.j3d.comm.paramaccess.spc7k.InputSource;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zennotra.tb2basics.parameters.AbstractParameterFunction;

public class HandControlDecoder extends AbstractParameterFunction {		
	/**
	 * Holds the six sources decoded from one unit, in register order F, I1, Z, A, C, I2. Each
	 * starts as a fresh InputSource, so toString works even before any are assigned.
	 */
	public class HandControlConfig {
		public InputSource F = new InputSource();
		public InputSource I1 = new InputSource();
		public InputSource Z = new InputSource();
		public InputSource A = new InputSource();
		public InputSource C = new InputSource();
		public InputSource I2 = new InputSource();
		
		@Override
		public String toString() {
			return 
				"F=" + F + 
				" I1=" + I1 +
				" Z=" + Z +
				" A=" + A +
				" C=" + C +
				" I2=" + I2;				
		}
		
	}
	
	/**
	 * Keyed by the decimal address of each unit and kept ordered by address. run replaces it as a
	 * whole and never edits it in place.
	 */
	private Map<Integer, HandControlConfig> map = new TreeMap<Integer, HandControlConfig>();
	
	@Override
	public void run(String param) {
		// Entries are collected here first, and the field is only pointed at the map once it is
		// fully built.
		Map<Integer, HandControlConfig> tmp = new TreeMap<Integer, HandControlConfig>();
		// Splits on single spaces, so doubled spaces give empty units; these fail the match below
		// and are skipped.
		String[] units = param.trim().split(" ");		
		for(String unit : units) {
			// Only whole-unit matches count. For example, "#12|000100020003000400050006" gives
			// address 12 and registers 0x0001 to 0x0006. Text that does not match is ignored
			// without a message.
			Matcher m = Pattern.compile("#(\\d+)\\|([a-f|A-F|\\d]{24})").matcher(unit);
			if(m.matches()) {
				try {
					HandControlConfig hcc = new HandControlConfig();
					int addr = Integer.parseInt(m.group(1));
					String c = m.group(2);
					hcc.F = InputSource.fromRegister(Integer.parseInt(c.substring(0, 4),16));
					hcc.I1= InputSource.fromRegister(Integer.parseInt(c.substring(4, 8), 16));
					hcc.Z = InputSource.fromRegister(Integer.parseInt(c.substring(8, 12), 16));
					hcc.A = InputSource.fromRegister(Integer.parseInt(c.substring(12, 16), 16));
					hcc.C = InputSource.fromRegister(Integer.parseInt(c.substring(16, 20), 16));
					hcc.I2 = InputSource.fromRegister(Integer.parseInt(c.substring(20, 24), 16));
					
					// A repeated address keeps the unit that appears last.
					tmp.put(addr, hcc);
					
					System.out.println(addr + "..." + hcc);
				} catch(NumberFormatException nfe) {
					System.err.println("HandControlDecoder: Number format exception parsing " + unit);
				}
			}
		}
		// If no unit is valid, the table ends up empty and every lookup returns null.
		map = tmp;
	}
	
	/**
	 * 
	 * @param globalAddr
	 * @return Hand control configuration or null if none could be found for this address
	 */
	public HandControlConfig getHandControlConfig(int globalAddr) {
		return map.get(globalAddr);
	}
}
