/*
 * Raises the JVM heap limit after a previous run ran out of memory, which is signalled by a
 * logs/memOut.txt file under the product.home directory. checkMemoryConfg computes a new size from
 * the native RAM query, the MAX_MEM_SIZE property and the current wrapper.java.maxmemory value. It
 * then rewrites wrapper.conf and run.bat through changeMemConfg, which backs each file up first.
 * Afterwards it copies memOut.txt to a timestamped name and deletes it, and restarts the JVM
 * through WrapperManager when an edit succeeded. The native library loaded in the static block is
 * needed before getSystemRamSizeinMB is called.
 */
package com.adventnet.start;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.tanukisoftware.wrapper.WrapperManager;

public class MemoryConfg {
	protected static Logger logger = Logger.getLogger("StartLog");

	// Implemented in the ADSMStarter native library
	private static native long GetSystemRAMSizeInBytes();
	
	/**
	 * An UnsatisfiedLinkError is an Error, not an Exception, so Throwable is caught here to keep
	 * class initialisation from failing.
	 */
	static
	{
		try
		{
			System.out.println("loading library ADSMStarter");
			System.loadLibrary("ADSMStarter");
		} catch (Throwable e)
		{
			System.out.println("Exception.....");
			e.printStackTrace();
		}
	}
	
	/**
	 * A restart happens only after memOut.txt existed, the size grew by 50MB or more, and at least
	 * one file edit succeeded.
	 */
	public static void checkMemoryConfg() {
		boolean out = isOutOfMemory();
		if (out) 
		{
			long ramSizeMb = getSystemRamSizeinMB();
			logger.log(Level.INFO,"Out of Memory Exception Occurs,going to increase java heap space");
			logger.log(Level.INFO,"System RAM size: " + ramSizeMb + "MB");

			String productHome = System.getProperty("product.home");
			long configuredMaxMemSize = getMaxMemSizeFromConfig();
			logger.log(Level.INFO,"Configured max mem size: " + configuredMaxMemSize + "MB");
		    long currentSize=getCurrentMemSize();
		    // Grow by at most 500MB, capped by the configured maximum and a third of the RAM
		    long newSize=Math.min(Math.min(configuredMaxMemSize,(ramSizeMb/3)),currentSize+500);
			// With 8192MB RAM, MAX_MEM_SIZE 2048 and a current size of 1024, newSize is
			// min(min(2048, 2730), 1524) = 1524, so a rewrite follows. With a current size of 2048
			// it gives 2048, and the settings count as OK.
			if(!isCurrentMemorySettingsOk(currentSize,newSize)) {
				String memValueStr = Long.toString(newSize);
				logger.log(Level.INFO,"Setting memory to " + memValueStr + "MB");

				String processFileStr1 = productHome + File.separator + "conf" + File.separator + "wrapper.conf";
				logger.log(Level.INFO,"wrapper.conf: " +processFileStr1);
				
				String containsStr1 = "wrapper.java.maxmemory";
				String replaceStr1 = "wrapper.java.maxmemory = " + memValueStr;
				
				boolean mem=changeMemConfg(processFileStr1, containsStr1, replaceStr1);
				// confMem keeps the wrapper.conf outcome because mem is reused for run.bat.
				boolean confMem=mem;
				
				if(mem) {
					logger.log(Level.INFO,"wrapper.conf configuration successful");
				}
				else {
					logger.log(Level.INFO,"wrapper.conf configuration failed");
				}
				
				String processFileStr2 = productHome + File.separator + "bin" + File.separator + "run.bat";
				logger.log(Level.INFO,"run.bat: " +processFileStr2);
				
				String containsStr2 = "set JAVA_OPTS=%JAVA_OPTS% -Xmx";
				// A run.bat line containing the prefix, such as "set JAVA_OPTS=%JAVA_OPTS%
				// -Xmx1024m", becomes "...-Xmx1524m" for a new size of 1524.
				String replaceStr2 = "set JAVA_OPTS=%JAVA_OPTS% -Xmx" + memValueStr + "m";
				
				mem=changeMemConfg(processFileStr2, containsStr2, replaceStr2);
				
				if(mem) {
					logger.log(Level.INFO,"run.bat configuration successful");
				}
				else {
					logger.log(Level.INFO,"run.bat configuration failed");
				}
				
				Path memOut = Paths.get(productHome, "logs", "memOut.txt");
				// The millisecond timestamp gives each backup a distinct name across repeated
				// restarts.
				Path memOutBackup = Paths.get(productHome, "logs", String.format("memOut-%s.txt", System.currentTimeMillis()));
				try {
					Files.copy(memOut, memOutBackup);
					logger.log(Level.INFO,String.format("Copying up %s to %s successful", memOut, memOutBackup));
				     // Removing memOut.txt stops isOutOfMemory from reporting the condition again
				     // on the next start.
				     if (Files.exists(memOut)) {
				    	 Files.deleteIfExists(memOut);
				    	 logger.log(Level.INFO,"Deleting memOut.txt successful");
				    }
				} catch (IOException e) {
					logger.log(Level.SEVERE,"Backing up memOut.txt failed." +e.getMessage());
					e.printStackTrace();
				}
				
				// The restart follows when either the wrapper.conf or the run.bat update
				// succeeded.
				if(confMem || mem) {
					logger.log(Level.INFO,"To affect the changed memory configurations,forcing new wrapper to restart the JVM ");
					WrapperManager.restart();
				}
			}
			else {
				logger.log(Level.INFO, "Current Memory Settings are OK");
			}
		} 
		else {
			logger.log(Level.INFO,"Out of Memory Exception Not occurred");
		}
	}
	
	/**
	 * A growth under 50MB is not worth a rewrite and restart. A negative difference, when the caps
	 * fall below the current size, also counts as OK, for example current 2048 against a new size
	 * of 1024.
	 */
	private static boolean isCurrentMemorySettingsOk(long configuredSize,long newSize) {
		if(newSize-configuredSize<50) {
			return true;
		}		
	  return false;	
	}
	
	
	/**
	 * Parses the text after the first '=' on the last line containing wrapper.java.maxmemory, so
	 * "wrapper.java.maxmemory = 1024" gives 1024. An IOException yields a default of 1024.
	 */
	private static long getCurrentMemSize() {
		logger.log(Level.INFO,"Getting current memory settings");
		String productHome = System.getProperty("product.home");
		String processFileStr = productHome + File.separator + "conf" + File.separator + "wrapper.conf";
			try (BufferedReader reader = new BufferedReader(new FileReader(processFileStr))) {
				String containsStr = "wrapper.java.maxmemory";
				String line, processStr = "";
				// The last matching line wins
				while ((line = reader.readLine()) != null) {
					if (line.contains(containsStr)) {
						processStr = line;
					}
				}
				String confSizeStr = processStr.substring(processStr.indexOf('=') + 1).trim();
				long confSize = Long.parseLong(confSizeStr);

				logger.log(Level.INFO,"Current size: " + confSize);
				return confSize;
			} catch (IOException e) {
				logger.log(Level.SEVERE,"Error while reading wrapper conf: " +e.getMessage());
				e.printStackTrace();
				return 1024;
			}
		}

	/**
	 * Backs processFile up into product.home/backUp, creating that folder if absent, and edits the
	 * file only when the backup copy succeeded. Returns true only when the rewritten file was
	 * written.
	 */
	private static boolean changeMemConfg(String processFileStr, String containsStr, String replaceStr) {
		
		boolean ret = false;
		boolean backUp=false;
		File processFile=new File(processFileStr);
		FileReader inputFileReader = null;
		String productHome = System.getProperty("product.home");
		String backUpDirStr = productHome + File.separator + "backUp";
		File backUpDir=new File(backUpDirStr);
		if(!backUpDir.exists()) 
		{
			backUpDir.mkdir();
		}
		if(FileUtil.isEveryThingOk(backUpDir) && FileUtil.isEveryThingOk(processFile)
				&& FileUtil.copy(processFileStr, backUpDirStr)) 
		{
			backUp=true;
		}
		
	   	if(backUp) 
		{
		  if(FileUtil.isEveryThingOk(processFile)) 
		  {
			  try 
			  	{
				inputFileReader=new FileReader(processFile);
				BufferedReader bufferedReader=new BufferedReader(inputFileReader);
				String line=null;
				String wholefile="";
				while((line= bufferedReader.readLine())!=null)
				{
					if(line.contains(containsStr)) 
					{
						// The whole line is replaced, so any trailing text on it is dropped, and
						// every matching line receives the same text.
						line=replaceStr;
					}
					// Lines are rejoined with CRLF whatever ending the file had before.
					wholefile=wholefile+line+"\r\n";
				}
				inputFileReader.close();
				FileWriter outFileWriter=new FileWriter(processFile);
				outFileWriter.write(wholefile);
				outFileWriter.close();
				ret = true;
			  	 } catch (Exception ex) {
				 logger.log(Level.INFO,"Exception:");
				   ex.printStackTrace();
				   logger.log(Level.INFO,"Restore the backup file:");
				   // On a read or write failure the backup is copied back. Since dest is the
				   // parent directory, copy resolves it to parent/name and overwrites the
				   // original.
				   String source=backUpDirStr+File.separator+processFile.getName();
				   String dest=processFile.getParent();
				   if(FileUtil.copy(source, dest)) {
					   logger.log(Level.INFO,"Sucessfully Restored");
				   }
				 } finally {
				   try {
					   if (inputFileReader != null) {
						   inputFileReader.close();
					   }
				   } catch (Exception e) {
					 }
			   }
		   }
		}
	   
	  return ret;
 }
	
	/**
	 * Converts the native byte count to whole MB by integer division, so 8589934592 bytes gives
	 * 8192. A zero from the native call is returned unchanged as 0.
	 */
	public static long getSystemRamSizeinMB()
	{
		logger.log(Level.INFO,"getSystemRAMSizeInBytes");
		long ramSize=GetSystemRAMSizeInBytes();
	    logger.log(Level.INFO,"GetSystemRAMSizeInBytes: "+ ramSize);
	    if(ramSize!=0) {
	    	ramSize=ramSize/(1024*1024);
		}
	    
	    return ramSize;
	}
	
	/**
	 * Only the existence of memOut.txt is checked, not its contents.
	 */
	public static boolean isOutOfMemory() {
		boolean ret = false;
		String productHome = System.getProperty("product.home");
		logger.log(Level.INFO,"productHome: "+ productHome);
		
		String processFileStr1=productHome+File.separator+"logs"+File.separator+"memOut.txt";
		logger.log(Level.INFO,"processFileStr1: "+ processFileStr1);
		
		File processFile1=new File(processFileStr1);
		if(processFile1.exists()) {
			logger.log(Level.INFO,"Out of memory file exist,so java heap exceed the limit on previous start");
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Returns MAX_MEM_SIZE in MB, or 1024 when it is unset. On a 32-bit JVM the value is capped at
	 * 1024, so 3000 becomes 1024, and a non-numeric value throws NumberFormatException.
	 */
	private static int getMaxMemSizeFromConfig() {
	    String maxMemSize = System.getProperty("MAX_MEM_SIZE");
	    if (maxMemSize == null) {
	       return 1024;
	     }
	     int maxHeapSize = Integer.parseInt(maxMemSize);
	     return is64bit() ? maxHeapSize : Math.min(1024, maxHeapSize);
	}
	
	/**
	 * Prefers sun.arch.data.model. If that property is absent, any os.arch not containing "x86"
	 * counts as 64-bit, and a missing os.arch counts as 32-bit.
	 */
	private static boolean is64bit() {
	     String model = System.getProperty("sun.arch.data.model");
	     if (model == null) {
	         String arch = System.getProperty("os.arch");
	         return arch != null && !arch.contains("x86");
	     }
	     return "64".equalsIgnoreCase(model);
	}  
}
