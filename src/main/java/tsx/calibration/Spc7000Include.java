/*
 * Collects named 16-bit arrays and writes them as C-style byte-array declarations placed at a
 * given code address. addUint16Array queues entries in call order, and save writes every queued
 * entry to one file in that order. Each entry formats itself through the IncludeEntry interface.
 */
package tsx.calibration;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class Spc7000Include
{
	private class IncludeEntryUint16Array implements IncludeEntry
	{
		String name;
		String address;
		int data[];
		public void appendToFile(BufferedWriter w) throws IOException
		{
			// The declared size counts bytes, so each 16-bit value counts twice: 20 values give
			// [40].
			w.append("code at " + address + " uint8_t " + name + "["+String.valueOf(2*data.length)+"] =");
			w.newLine();
			w.append("  {");
			w.newLine();

			int total = data.length;			
			int pos = 0;
			int line,linelength = 16;
			while(total>0)
			{
				// Each output line holds at most 16 values, which is 32 bytes.
				line = Math.min(total,linelength);
				w.append("    ");				
				while(line>0)
				{
           			int val = data[pos];
           			// Each value is written high byte first, so 0x1234 gives 0x12,0x34, and the
           			// masks drop any bits above 16.
           			w.append(String.format("0x%02X,0x%02X", (val>>8)&0xff, (val>>0)&0xff));
					// total counts the values still to write across the whole array, so only the
					// final value has no trailing comma.
					if (total>1) { w.append(","); }
					line--; total--; pos++;
				}
				w.newLine();
			}			
			w.append("  };");
			w.newLine();
			w.newLine();
		}
	}
				
	private interface IncludeEntry
	{
		public void appendToFile(BufferedWriter w) throws IOException;
	}
	
	private Vector<IncludeEntry> entries = new Vector<IncludeEntry>(); 
	
	public void addUint16Array(String name, String address, int data[])
	{
		IncludeEntryUint16Array entry = new IncludeEntryUint16Array();
		entry.name = name;
		entry.address = address;
		entry.data = data;
		entries.add(entry);
	}
	
	public void save(String path) throws IOException
	{
		BufferedWriter bw = new BufferedWriter(new FileWriter(path));
		for(IncludeEntry o : entries)
		{
			o.appendToFile(bw);
		}
		bw.close();
	}

}
