/*
 * Builds Windows command lines that run the bcp.exe bulk-copy tool against a SQL Server database,
 * and streams query results into delimited text files over a JDBC connection. Connection details,
 * the bcp directory, the Windows-authentication flag and the bcp-needed flag live in static fields
 * that the constructor fills, so getInstance should run before any command builder reads them;
 * until then they hold null or their defaults. Each builder appends the host, then the instance
 * name or else the port, then -T or -U, then format switches. The archiveTablesForSQLServer
 * overloads funnel into one writer that joins columns with |**| and ends rows with a chosen
 * terminator.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.sym.adsm.common.server.mysql.tools.ChangeDBServer;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.calvodex.dataengine.commons.file.GuessEncoding;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Properties;

public class MssqlUtil {

	/**
	 * Connection settings shared by every command builder; the constructor fills them from
	 * ChangeDBServer's mssql details, so they stay null until getInstance or new MssqlUtil runs.
	 */
	public static String dbServer=null;
	public static String dbPort=null;
	public static String dbUser=null;
	public static String dbPass=null;
	public static String dbName=null;
	public static String instanceName=null;
	public static String bcpDir=null;
	/**
	 * When true, builders pass -T for a trusted connection instead of -U with dbUser.
	 */
	public static Boolean isWinAuth=false;

	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
	 * threads.
	 */
	private static volatile MssqlUtil mssqlUtil =null;

	/**
	 * bcp format switch used by the .txt branch of getInsertQuery; setCharSet sets it to -w.
	 */
	private static String charSet = "-w";

	/**
	 * Charset name returned by getEncoding, which the shorter archive overloads pass down.
	 */
	private static String encoding= "UTF-16LE";
	
	/**
	 * Cleared by setIsBCPNeeded when the configured driver is Microsoft's JDBC driver; read
	 * through getIsBCPNeeded.
	 */
	private static boolean isBCPNeeded = true;

	/**
	 * setBCPDir runs first so bcpDir is set even if the database lookup throws; an exception is
	 * printed and every field after the failing step keeps its previous value.
	 */
	public MssqlUtil(){
		try{
			setBCPDir();
			isWinAuth=ChangeDBServer.isWinAuthType();
			HashMap dbparams = ChangeDBServer.getDBDetails("mssql");
			dbServer= (String) dbparams.get("HOST");
			dbName= (String) dbparams.get("DATABASE");
			dbUser=(String) dbparams.get("USERNAME");
			dbPass=(String) dbparams.get("PASSWORD");
			instanceName=(String) dbparams.get("INSTANCENAME");
			dbPort=(String) dbparams.get("PORT");
			setCharSet();
			setIsBCPNeeded();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * The outer check skips the lock once the instance exists; the inner check stops two threads
	 * that both saw null from each building one.
	 */
	public static MssqlUtil getInstance(){
		if (mssqlUtil == null){
			synchronized(MssqlUtil.class){
				if(mssqlUtil == null){
					mssqlUtil = new MssqlUtil();
				}
			}
		}
		return mssqlUtil;
	}

	/**
	 * Loads database_params.conf from the conf folder under the server.home system property;
	 * returns null if loading throws.
	 */
	public static Properties getDBProps() {
		Properties dbprop = null;
		try{
			String dbFilePath = System.getProperty("server.home")+File.separator+"conf" + File.separator + "database_params.conf";
			dbprop = PersistenceInitializer.getDBProps(dbFilePath);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return dbprop;
	}
	/**
	 * Only ever sets isBCPNeeded to false; a null driver name throws inside the try, is printed,
	 * and leaves the flag unchanged.
	 */
	private static void setIsBCPNeeded() {
		try{
			String driverName=ChangeDBServer.getPropertyValue("drivername");

			if(driverName.equalsIgnoreCase("com.microsoft.sqlserver.jdbc.SQLServerDriver")){
				isBCPNeeded = false;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static boolean getIsBCPNeeded() {
		return isBCPNeeded;
	}

	/**
	 * The utf8 argument is overwritten: the file's guessed encoding decides it, UTF-16LE giving
	 * false and anything else true. Returns null if any step throws, for example when encoding
	 * detection fails.
	 */
	public static String getLoadQuery(String lookupTableName,String csvName,Boolean utf8,int addnTableStatus) {

		String loadDataQuery=null;

		try{

			Charset encoding = GuessEncoding.getArchiveFileEncoding(new File(csvName));
			if(encoding.toString().equalsIgnoreCase("UTF-16LE")){
				utf8 = false;
			}
			else{
				utf8 =true;
			}

			loadDataQuery ="cmd /c \"\""+bcpDir+"\\bcp.exe\"  \""+dbName+"\".dbo."+lookupTableName+" in \""+csvName+"\" -S "+dbServer ;	

			if(instanceName!=null && !instanceName.equals("")){
				loadDataQuery = loadDataQuery+"\\"+instanceName;
			}
			else if(dbPort!=null && !dbPort.equals("")){
				loadDataQuery = loadDataQuery+","+dbPort;
			}
			if(isWinAuth){
				loadDataQuery = loadDataQuery+" -T ";
			}
			else{
				loadDataQuery = loadDataQuery+" -U "+dbUser;
			}

			String charType = charSet;	//-w for unicode support
			if(utf8){
				charType = "-c";
			}

			// Fields end with |**| and rows with |**|**| followed by the two characters backslash
			// and n, which bcp reads as a newline; errors go to datainerr_restore.txt relative to
			// the working directory, -w reads Unicode, -E keeps identity values from the file, and
			// the final quote closes the one opened after cmd /c.
			loadDataQuery = loadDataQuery+" -t \"|**|\" -r \"|**|**|"+"\\n"+"\" -e ..\\logs\\datainerr_restore.txt -w -E -q\"";

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return loadDataQuery;

	}


	/**
	 * Exports with queryout over a SELECT * on the bracketed database name; bcpDir already holds
	 * doubled backslashes from setBCPDir, and this builder adds two more before bcp.exe where the
	 * others add one.
	 */
	public static String getBackupQuery(String tableName,String fileName) {

		String backupQuery=null;

		try{

			backupQuery = "cmd /c \"\""+bcpDir+"\\\\bcp.exe\"  \"SELECT * FROM ["+dbName+"].dbo."+tableName+"\" queryout \""+fileName+ "\" -S "+dbServer ;	

			if(instanceName!=null && !instanceName.equals("")){
				backupQuery = backupQuery+"\\"+instanceName;
			}
			else if(dbPort!=null && !dbPort.equals("")){
				backupQuery = backupQuery+","+dbPort;
			}

			if(isWinAuth){
				backupQuery = backupQuery+" -T ";
			}
			else{
				backupQuery = backupQuery+" -U "+dbUser;
			}

			backupQuery = backupQuery+" -t \"|**|\" -r \"|**|**|"+"\\n"+"\" -e ..\\logs\\datainerr_archive.txt -w -E -q\"";

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return backupQuery;

	}

	/**
	 * Synchronized on the instance, unlike its static siblings. The switches depend on the
	 * extension: .csv gets a ^ field terminator with -w, .txt gets |**| fields, newline rows and
	 * the charSet switch, and any other extension gets no format switches.
	 */
	public synchronized String getInsertQuery(String tableName,String filePath) {

		String insertQuery=null;

		try{

			insertQuery = "cmd /c \"\""+bcpDir+"\\bcp.exe\"  \""+dbName+"\".dbo."+tableName+" in \""+filePath+"\" -S "+dbServer;
			if(instanceName!=null && !instanceName.equals("")){
				insertQuery = insertQuery+"\\"+instanceName;
			}
			else if(dbPort!=null && !dbPort.equals("")){
				insertQuery = insertQuery+","+dbPort;
			}

			if(isWinAuth){
				insertQuery = insertQuery+" -T ";
			}
			else{
				insertQuery = insertQuery+" -U "+dbUser;
			}

			if(filePath.endsWith(".csv")){
				insertQuery = insertQuery+" -t \"^\" -q -e ..\\logs\\datainerr.txt -w \"";
			}
			else if(filePath.endsWith(".txt")){
				insertQuery = insertQuery+" -t \"|**|\" -r \"\\n\" -e ..\\logs\\datainerr.txt "+charSet+" -E -q\"";
			}

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return insertQuery;

	}

	/**
	 * Static synchronized, so it locks on the class; rows end with |**| plus newline and are read
	 * as character data with -c, with errors logged to datainerr_objUpd.txt.
	 */
	public static synchronized String getRecordWriterQuery(String tableName,String filePath) {

		String recordWriterQuery=null;

		try{
			recordWriterQuery = "cmd /c \"\""+bcpDir+"\\bcp.exe\"  "+dbName+".dbo."+tableName+" in \""+filePath+"\" -S "+dbServer;
			if(instanceName!=null && !instanceName.equals("")){
				recordWriterQuery = recordWriterQuery+"\\"+instanceName;
			}
			else if(dbPort!=null && !dbPort.equals("")){
				recordWriterQuery = recordWriterQuery+","+dbPort;
			}

			if(isWinAuth){
				recordWriterQuery = recordWriterQuery+" -T ";
			}
			else{
				recordWriterQuery = recordWriterQuery+" -U "+dbUser;
			}
			recordWriterQuery = recordWriterQuery+" -t \"|**|\" -r \"|**|"+"\\n"+"\" -e ..\\logs\\datainerr_objUpd.txt -c -E -q\"";

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return recordWriterQuery;

	}	

	/**
	 * Doubles every backslash of the server.dir system property and appends two backslashes and
	 * bin, so C:\App becomes C:\\App\\bin; a missing property throws inside the try, is printed,
	 * and leaves bcpDir unchanged.
	 */
	public static void setBCPDir(){
		try{
			bcpDir=System.getProperty("server.dir").replace("\\", "\\\\")+"\\\\bin";
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}	

	/**
	 * Exports the whole table through a plain SELECT * on the given name.
	 */
	public static int archiveTablesForSQLServer(String tableName, String fileName, int fetchSize){
		String query = "SELECT * FROM "+tableName;
		return archiveTablesForSQLServer(tableName, query, fileName, fetchSize);
	}

	/**
	 * Calls getInstance first so the encoding field has gone through setCharSet, then ends each
	 * row with |**|**|.
	 */
	public static int archiveTablesForSQLServer(final String tableName, String query, final String fileName,final int fetchSize){
		getInstance();
		return archiveTablesForSQLServer(tableName,query,fileName,fetchSize,getEncoding(),"|**|**|");
	}

	public static int archiveTablesForSQLServer(final String tableName, String query, final String fileName,final int fetchSize, String encoding, String lineTerminator ){
		return archiveTablesForSQLServer(tableName, query, fileName, fetchSize,encoding,lineTerminator, false); 
	}
	
	/**
	 * Returns the number of rows written, or -1 if any step throws; the file is opened with append
	 * off, so any earlier content is replaced.
	 */
	public static int archiveTablesForSQLServer(final String tableName, String query, final String fileName,final int fetchSize, String encoding, String lineTerminator, boolean nullAsHyphen){

		Connection connection=null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;		
		Writer writer = null;
		FileOutputStream fStream = null;
		OutputStreamWriter oStreamWriter = null;
		BufferedWriter bw = null;		
		RelationalAPI relAPI;
		StringBuilder sb;

		int noOfCols;
		int retVal = 0;


		try{
			relAPI = RelationalAPI.getInstance();
			connection = relAPI.getConnection();
			// A forward-only, read-only cursor together with the fetch size lets the driver fetch
			// rows in batches of fetchSize.
			statement = connection.prepareStatement(query,ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);

			statement.setFetchSize(fetchSize);

			statement.execute();
			resultSet = statement.getResultSet();

			ResultSetMetaData rsmd = resultSet.getMetaData();
			noOfCols = rsmd.getColumnCount();

			fStream = new FileOutputStream(fileName,false);
			oStreamWriter = new OutputStreamWriter(fStream,encoding);
			// 4 MB buffer with autoflush off, so text reaches the file on the explicit flush or on
			// close.
			bw = new BufferedWriter(oStreamWriter,4*1024*1024);
			writer = new PrintWriter(bw, false);
			int position = -1;
			int rowCount=0;
			while(resultSet.next()){

				sb = new StringBuilder();

				// Columns are 1-based and |**| goes before every column but the first, so a, null,
				// c gives a|**||**|c, or a|**|-|**|c when nullAsHyphen is set.
				for(position=1;position<=noOfCols;position++){
					if(position!=1){
						sb.append("|**|");
					}					
					if(nullAsHyphen){
						// Occurrences of the platform line separator inside a value are stripped
						// so one value cannot split a row.
						sb.append((resultSet.getObject(position)!=null?resultSet.getObject(position).toString().replaceAll(System.getProperty("line.separator"), ""):"-"));
					}
					else{
						sb.append((resultSet.getObject(position)!=null?resultSet.getObject(position).toString().replaceAll(System.getProperty("line.separator"), ""):""));
					}
				}
				// println adds the platform line separator after the terminator, so with the
				// default each row ends |**|**| and a newline, matching the row terminator given
				// to bcp.
				sb.append(lineTerminator);
				((PrintWriter)writer).println(sb.toString());
				rowCount++;


			}
			retVal=rowCount;
			((PrintWriter)writer).flush();


		}
		catch(Exception e){
			retVal=-1;
			e.printStackTrace();
		}
		finally{


			// Each resource closes in its own try so a failure on one still lets the rest close:
			// writer, then buffer and stream writer, then file stream, then result set, statement
			// and connection.
			try{
				if(writer!=null){
					((PrintWriter)writer).close();		
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				if(bw!=null){
					bw.close();
				}

				if(oStreamWriter!=null){
					oStreamWriter.close();
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				if(fStream!=null){
					fStream.close();
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}

			try{
				if(resultSet!=null){
					resultSet.close();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				if(statement!=null){
					statement.close();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				if(connection!=null){
					connection.close();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return retVal;

	}

	/**
	 * Sets -w and UTF-16LE once the OS version lookup returns; if that lookup throws, both keep
	 * their initial values, which are the same.
	 */
	private static void setCharSet() {

		try{
			String osVersion = ADAPSQLQueryAPI.getInstance().getOSVersion();

			charSet="-w";
			encoding = "UTF-16LE";
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

	}
	public static String getEncoding() {

		return encoding;
	}	


}
