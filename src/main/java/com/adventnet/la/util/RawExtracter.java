/*
 * Resolves a "<path id>_<byte offset>" key to one stored log record and returns its text.
 * getRawLog finds the path through getResultSource, which serves it from the shared pathMap cache
 * or, on a miss, from the PathInfo table via getFromDB. A "<zip>#<entry>" path is first unpacked
 * by extractZipFile into a "warm" folder; getLogMessage then seeks to the offset and reads one
 * record, decrypting ".enc" files. updatePath rewrites a stored path and refreshes the cache.
 */
package com.adventnet.la.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.common.security.SecurityFileUtil;
import com.calvodex.ela.server.security.constants.SecurityConstants;
import com.zoho.security.api.wrapper.ZipInputStreamWrapper;
import com.zoho.security.validator.zip.ZSecZipEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

public class RawExtracter
{
	/**
	 * Name of the folder, under the archive's grandparent directory, that receives extracted
	 * archive entries.
	 */
	public static String WARM_DIRECTORY_NAME = "warm";

	/**
	 * Static cache from path id to stored path value, shared by all callers; getResultSource and
	 * updatePath fill it and getRawLog drops an id whose archive has gone.
	 */
	private static FixedHashMap pathMap = null;

	static {
			pathMap = new FixedHashMap(100);
		}

	public static String getRawLog(String pathId)
	{
        // Example: "12_2048" gives id "12" and byte offset 2048; a malformed key throws during
        // parsing and the exception text is returned from the catch.
        String []idArray = pathId.split("_");
        String message = null;
        try
        {
        	// A negative id is treated as having no archived file, so the hint is returned without
        	// touching the cache or the database.
        	if(Integer.parseInt(idArray[0]) < 0)
        	{
        		return "Unable to fetch raw log. Enable Archiving to view raw logs here.";
        	}

	        String fileName = getResultSource(idArray[0]);
	        
			if(fileName == null)
			{
				return "Unable to fetch raw log. Enable Archiving to view raw logs here.";
			}

	        // A stored path of the form "<zip file>#<entry name>" points into an archive
	        String [] zipArray = fileName.split("#");

	        if(zipArray.length > 1)
	        {
	        	File zipFile = new File(zipArray[0]);
	        	if(!zipFile.exists()) {
	        		// Drops the cached path so the next request reads PathInfo again, which may by
	        		// then point elsewhere.
	        		pathMap.remove(idArray[0]);
	        		return "Unable to fetch raw log. Enable Archiving to view raw logs here.";
	        		}
	        	String asciiFile = zipArray[1];
	        	// Example: "a/b/logs.zip#x.txt" gives destination "a/warm" and reads
	        	// "a/warm/x.txt"; only zipArray[0] and zipArray[1] are used.
	        	File parent = zipFile.getParentFile().getParentFile();
	        	String destination = parent.getAbsolutePath() + File.separator + WARM_DIRECTORY_NAME;
	        	File extractedFile = new File(destination+File.separator+asciiFile);

	        	// An earlier extraction is reused; otherwise the whole archive, not just this
	        	// entry, is unpacked before reading.
	        	if(extractedFile.exists())
	        	{
	        		message = getLogMessage(extractedFile,Long.parseLong(idArray[1]));
	        	}
	        	else
	        	{
	        		extractZipFile(zipFile,new File(destination));
	        		message = getLogMessage(extractedFile,Long.parseLong(idArray[1]));
	        	}
	        }
	        else
	        	message = getLogMessage(new File(fileName),Long.parseLong(idArray[1]));
        }
        catch(Exception ee) {
            ee.printStackTrace();
            // Any failure here is handed back as the exception's text instead of being thrown.
            return ee.toString();
        }
        return message;
	}

	 private static String getResultSource(String pathId)
	{
		// Only cache misses reach the database, and a null result is not cached, so a row added
		// later is still found.
		String path  = (String)pathMap.get(pathId);
		if(path == null)
	     {
			path = getFromDB(pathId);
			if(path == null){
				return null;
			}
			pathMap.put(pathId,path);
		}
		return path;
	}

	private static String getFromDB(String pathId)
	{
        try {
        	String tableName = "PathInfo";
            SelectQuery query = new SelectQueryImpl(new Table(tableName));
            query.addSelectColumn(new Column(tableName, "*"));
            query.setCriteria(new Criteria(new Column(tableName, "PATHID"), pathId,QueryConstants.EQUAL));
            DataObject result = DataAccess.get(query);
            // No matching row and any query failure both give null.
            if(result.isEmpty()) {
            	return null;
            }
            return(String)result.getFirstValue(tableName,"PATHVALUE");
        }
        catch(Exception ee) {
            ee.printStackTrace();
            return null;
        }
    }

	/**
	 * Reverse lookup returning the PATHID of the PathInfo row whose PATHVALUE equals fileName, or
	 * null after printing the stack trace when the query or conversion fails.
	 */
	public static String getFileId(String fileName) {
        try {
        	String tableName = "PathInfo";
            SelectQuery query = new SelectQueryImpl(new Table(tableName));
            query.addSelectColumn(new Column(tableName, "*"));
            query.setCriteria(new Criteria(new Column(tableName, "PATHVALUE"), fileName,QueryConstants.EQUAL));
            DataObject result = DataAccess.get(query);
            return result.getFirstValue(tableName, "PATHID").toString();
        }
        catch(Exception ee) {
            ee.printStackTrace();
            return null;
        }
  }

	public static void updatePath(String fileId, String fileName)
	{
        try
        {
        	String tableName = "PathInfo";
			// Unless DBType is "mssql" (default "mysql"), each backslash is doubled before
			// storage: C:\logs\a.log is written as C:\\logs\\a.log, while the cache keeps the
			// undoubled name.
			String dbType = System.getProperty("DBType", "mysql");
		    UpdateQueryImpl update = new UpdateQueryImpl(tableName);
		   
			if ("mssql".equals(dbType)) {
				update.setUpdateColumn("PATHVALUE", fileName);
            }
			else {
				update.setUpdateColumn("PATHVALUE", fileName.replaceAll("\\\\", "\\\\\\\\"));
			}
            Criteria crit = new Criteria(new Column(tableName, "PATHID"), fileId,QueryConstants.EQUAL);
            update.setCriteria(crit);
            DataAccess.update(update);
            // Reached only after the database update returns, so a failed update leaves the old
            // cached value.
            pathMap.put(fileId, fileName);
        }
        catch(Exception ee) {
            ee.printStackTrace();
        }
	}

    private static String getLogMessage(File file,long offset)
    {
        RandomAccessFile raf = null;
        try {
            raf = SecurityFileUtil.getRandomAccessFile(file,"r",SecurityConstants.WHITELISTED_PATHS);
            raf.seek(offset);
            // Encrypted files yield the next encrypted record from the offset, decrypted, or the
            // literal "null" when none is read; plain files yield one line.
            if(file.getName().endsWith(".enc")){
             String encryptedLog = EncryptionAPI.getNextEncryptedLog(raf);
             String decryptedLog = "null";
             if(encryptedLog != null){
            	 decryptedLog = EncryptionAPI.getDecryptionObj().decryptLog(encryptedLog);
             }
             return decryptedLog;
            }else {
            return raf.readLine();
            }
        }
        catch(Exception ee) {
            ee.printStackTrace();
        }
        finally{
        	try{
        		if(raf != null) {
        			raf.close();
        		}
        	}
        	catch(Exception e){           		
        	}
		}
        // Reached only after an exception was caught; names the file and offset.
        return "Unable to fetch log record from : "+file+" offset :"+offset;
    }

    private static void extractZipFile(File sourceFile, File destDir)throws Exception
    {
    	  ZipInputStreamWrapper in = null;
          BufferedOutputStream out = null;
          try
          {
    	  		in = new ZipInputStreamWrapper(new BufferedInputStream(SecurityFileUtil.getFileInputStream(sourceFile,SecurityConstants.WHITELISTED_PATHS)));
              ZSecZipEntry entry = null;
              // Each entry is copied in 8192-byte chunks, and its output stream is closed before
              // the next entry is opened.
              byte[] buffer = new byte[8192];
              int bytesRead;
              while ((entry = in.getNextEntry()) != null)
              {
                  // Every entry is written under destDir's canonical path joined with its entry
                  // name, through the whitelisted-path file helpers.
                  File destFile = SecurityFileUtil.getFile(destDir.getCanonicalPath() + File.separator + entry.getName(),SecurityConstants.WHITELISTED_PATHS);
                  out = new BufferedOutputStream(SecurityFileUtil.getFileOutputStream(destFile,SecurityConstants.WHITELISTED_PATHS));
                  while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                      out.write(buffer, 0, bytesRead);
                  }
                  out.close();
              }
          }
          catch(Exception ee) {
              // Rethrown so getRawLog reports it; the finally block still closes both streams.
              throw ee;
          }
          finally
          {
         		try{
        				if(in != null) {
        					in.close();
        				}
        				if(out != null) {
        					out.close();
        				}
        		}
        		catch(Exception ee) {
        		    ee.printStackTrace();
        		}
          }
    }
}
