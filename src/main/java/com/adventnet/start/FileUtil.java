/*
 * Provides static helpers that check whether a path is usable and copy a text file. copy first
 * runs isEveryThingOk on the source and redirects the target into a directory when the target is
 * one. It then reads the whole source into memory and writes it out with CRLF line endings,
 * returning false rather than throwing on any failure.
 */
package com.adventnet.start;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtil 
{
	/**
	 * Named StartLog, the same logger name MemoryConfg uses, so both classes write to one log.
	 */
	protected static Logger logger=Logger.getLogger("StartLog"); 

	/**
	 * Returns false at the first failing check, in this order: exists, is a file or directory,
	 * readable, writable. A directory passes, which lets callers check backup folders with it.
	 */
	public static boolean isEveryThingOk(File file)
	{
		if(!file.exists()) 
		{
			logger.log(Level.INFO,"The File: "+ file + " does not exist");
			return false;
		}
		else if(!file.isFile() && !file.isDirectory()) 
		{
			logger.log(Level.INFO,file+" : is not a file");
			return false;
		}
		else if(!file.canRead()) 
		{
			logger.log(Level.INFO,"The File: "+ file + " does not have read permission");
			return false;
		}
		else if(!file.canWrite()) 
		{
			logger.log(Level.INFO,"The File: "+ file + " does not have write permission");
			return false;
		}
		return true;
	}
	
	
	public static boolean copy(String fromFileName,String toFileName) 
	{
		boolean ret = false;
		File fromFile = new File(fromFileName);
		File toFile = new File(toFileName);
		FileReader inputFileReader = null;
		FileWriter outFileWriter = null;
		if(isEveryThingOk(fromFile))
		{
			try
			{
				if(toFile.isDirectory())
				{
					// A directory target becomes dir/sourceName, so copying conf/wrapper.conf to
					// backUp writes backUp/wrapper.conf.
					toFile=new File(toFile, fromFile.getName());
				}
				
				// Copies line by line, writing CRLF line endings
				inputFileReader=new FileReader(fromFile);
				BufferedReader bufferedReader=new BufferedReader(inputFileReader);
				String line=null;
				String wholefile="";
				while((line= bufferedReader.readLine())!=null)
				{
					wholefile=wholefile+line+"\r\n";
				}
				outFileWriter=new FileWriter(toFile);
				outFileWriter.write(wholefile);
				ret = true;
			}
			catch(Exception ex) 
			{
				// Any failure, including one while opening either file, leaves ret false.
				ex.printStackTrace();
			}
			finally 
			{
				try 
				{
					if(inputFileReader != null) 
					{
						inputFileReader.close();
					}
					
					if(outFileWriter != null) 
					{
						outFileWriter.close();
					}
				} 
				catch(Exception e) 
			    {					
				}
			}
		}
		return ret;
	}
}
