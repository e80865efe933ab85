package com.j3d.filetype.inifile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class IniFileWriter {
	
	
		//call like this with data as returned by IniFileReader.GET_PARSED_CONTENT(<filename>); - Map<String, String> data.get(<section>).get(<key>);
		//data.keySet() Returns a Set of sections
		//data.get(<section>);					-	Returns the Map element.get(<section>) specified in NEXT argument
		//data.get(<section>).keySet() 			- 	Gets the KeySet of the second Map (Mapped to section)
		//data.get(<section>).get(<key>) - 		Values of the set.get(<section>).get(the key String) - used to write key and value in the file.

		public static void WRITE_CONTENT(File file, Map <String, Map<String,String>> data) throws IOException
		{
			WRITE(file, data, false);
		}
		
		public static void WRITE_CONTENT(String fileName, Map <String, Map<String,String>> data) throws IOException
		{
			WRITE(new File(fileName), data, false);
		}
		
		
		public static void APPEND_CONTENT(File file, Map <String, Map<String,String>> data) throws IOException
		{
			WRITE(file, data, true);
		}
		
		public static void APPEND_CONTENT(String fileName, Map <String, Map<String,String>> data) throws IOException
		{
			WRITE(new File(fileName), data, true);
		}
		

		
		private static void WRITE(File file, Map<String, Map<String,String>> data, boolean append) throws IOException
		{
			if(!file.exists()){
				// mkdirs on a missing path creates a directory in its place; the code below then
				// deletes it and creates a file.
				file.mkdirs();
			}
		
			if(!append){
				if(file.exists() && file.canWrite()){
					file.delete();
				}
				// Without append the file is replaced.
				file.createNewFile();
				
			}else if(file.isDirectory()){
				file.delete();				
				file.createNewFile();
			}
		
			
			FileWriter fos = null;
			BufferedWriter pw = null;
			try{
				// Always opens in append mode; truncation already happened above when append is
				// false.
				fos = new FileWriter(file,true);
				pw = new BufferedWriter(fos);
				
				for(String section : data.keySet()){
					// Section names are written as stored, so they need their brackets for the
					// reader to recognise them.
					pw.write(section);
					pw.newLine();
					pw.newLine();
					for(String dataKey : data.get(section).keySet()){						
						pw.write(dataKey+"="+data.get(section).get(dataKey));
						pw.newLine();
					}
					pw.newLine();
				}
				pw.flush();
				
			}catch(Exception e){
				System.err.println("Error while trying to write to " + file.getName() + "." + "\nCause: " + String.valueOf(e.getCause()) + "\nMessage: " +e.getMessage());
				if(e instanceof IOException){
					throw (IOException) e;
				}
				throw new IOException(e);
			
			}finally{				
				try{
					if(pw != null){
						pw.flush();
						pw.close();
					}
					if(fos != null){
						fos.close();
					}
				}catch(IOException e){
					System.err.println("IOException while trying to close streams in IniFileWriter.WRITE.\nCause: " + String.valueOf(e.getCause()) + "\nMessage: " + e.getMessage());
				}
			}
		}


}
