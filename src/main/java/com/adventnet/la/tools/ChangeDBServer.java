/*
 * Configures the application's database connection: it checks that a MySQL, PostgreSQL or SQL
 * Server instance can be reached, creates the database, and rewrites the database_params conf file
 * with the new URL and credentials. All of this works from the public static fields, so a caller
 * first fills them (as createELAPluginDB does from a map) and then calls isDBServerRunning,
 * updateDBConfigFile and createDB. After the conf file is updated, updateEventLogXmlConfFiles
 * swaps in the per-database run, startDB, stopDB and report-configuration files. getDBDetails
 * works the other way: it parses a stored conf file back into host, port, database and
 * credentials.
 */
package com.adventnet.la.tools;

import com.adventnet.la.util.DBServerStatusUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class ChangeDBServer
{
    /**
     * Shared connection settings read by every connecting and config-writing method. dbType is
     * compared against the lowercase values "mssql", "mysql" and "postgres".
     */
    public static String dbType ;
    public static String dbServerName ;
    public static String dbInstanceName;
    public static String dbPort;
    public static String dbName ;
    public static boolean isWindowsAuthentication;
    public static String domainName;
    public static String dbUserName ;
    public static String dbPassword ;
    public static boolean isPlugin = false;
    public static boolean isMssqlSSO = false;
    
    
    /**
     * A name containing "indows" selects ".bat" scripts; any other OS selects ".sh". The result is
     * used as the extension of the run, startDB and stopDB scripts.
     */
    private static String osName = System.getProperty("os.name");
    private static String fileExt = osName.contains("indows")? ".bat" : ".sh";

    public static final String SERVER_HOME = System.getProperty("server.home");
    /**
     * Defaults to "fw" when the Context system property is unset. It picks the URL parameters, the
     * fallback port and whether bulk copy is enabled.
     */
    public static final String CONTEXT = System.getProperty("Context","fw");
	private static String separator = File.separator;

	private static final Logger LOGGER = Logger.getLogger(ChangeDBServer.class.getName());


	public static String createDB() throws Exception
    {
       // executeQuery returns its fixed "Database successfully created !!!" text on success, where
       // "success" sits at index 9, so indexOf > 0 is true. A failure returns the driver's
       // exception message instead.
       String dbCreateResult = executeQuery("create database "+quoteIdentifier(dbName));
	   if(dbCreateResult.indexOf("success") > 0 && "fw".equals(CONTEXT)){
		   enableBulkCopyDBParameter();
	   }
       return dbCreateResult;

	}

	/**
	 * The name is embedded as a string literal with single quotes doubled, e.g. O'Brien becomes
	 * 'O''Brien'. Failures are only printed, and the message returned by executeQuery is ignored.
	 */
	private static void enableBulkCopyDBParameter(){
		try{
			String bulkCopyQuery = "EXEC sp_dboption '"+String.valueOf(dbName).replace("'", "''")+"', 'select into/bulkcopy', 'TRUE'";
			executeQuery(bulkCopyQuery);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Wraps the name in the dialect's identifier quotes and doubles any embedded closing quote,
     * e.g. a]b becomes [a]]b] on mssql. A null name becomes the text "null"; any dbType other than
     * mssql and mysql gets ANSI double quotes.
     */
    private static String quoteIdentifier(String name)
    {
        String value = String.valueOf(name);
        if ("mssql".equals(dbType)) {
            return "[" + value.replace("]", "]]") + "]";
        }
        if ("mysql".equals(dbType)) {
            return "`" + value.replace("`", "``") + "`";
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * Opens a server-level connection with no database in the URL, runs one update statement and
     * reports the outcome as a string rather than throwing. Any failure, including an unrecognised
     * dbType or a missing driver class, is caught and its message returned.
     */
    private static String executeQuery(String query) throws Exception
    {
        String message = "Database successfully created !!!";
        String dbUrl = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            if ("mssql".equals(dbType)) {
                dbUrl = "jdbc:jtds:sqlserver://" + dbServerName + ":" + dbPort;
               // Domain is added only for Windows authentication without SSO. In SSO mode the
               // connection is opened without a user or password.
               if(isWindowsAuthentication && !isMssqlSSO)
                dbUrl = dbUrl + ";Domain="+domainName;
                // An empty instance name omits the instance parameter. The instance name must not
                // be null, since it is compared with the empty string.
                if(!"".equals(dbInstanceName))
                dbUrl = dbUrl + ";instance="+dbInstanceName;
				dbUrl = dbUrl + ";ssl=request";
                Class.forName("net.sourceforge.jtds.jdbc.Driver");

            }
            else if ("mysql".equals(dbType)) {
                dbUrl = "jdbc:mysql://"+dbServerName+":"+dbPort+"/";
                Class.forName("org.gjt.mm.mysql.Driver");
            }
            else if ("postgres".equals(dbType)) {
                dbUrl = "jdbc:postgresql://"+dbServerName+":"+dbPort+"/";
                Class.forName("org.postgresql.Driver");
            }
			 if("mssql".equals(dbType) && isWindowsAuthentication && isMssqlSSO){
				conn = DriverManager.getConnection(dbUrl);
			 }else{
				conn = DriverManager.getConnection(dbUrl, dbUserName, dbPassword);
			 }
            stmt = conn.createStatement();
            stmt.executeUpdate(query);
        }
        catch(Exception e) {
            message = e.getMessage();
        }
        finally {
            if(conn != null && !conn.isClosed())
            {
                stmt.close();
                conn.close();
            }
        }
        return message ;
    }

    /**
     * Returns "yes" when a connection succeeds; otherwise it returns a user-facing explanation
     * chosen by matching text in the driver's exception message. Unlike executeQuery, a missing
     * driver class is thrown to the caller, because Class.forName runs outside the try block.
     */
    public static String isDBServerRunning() throws Exception
    {
        String isRunning = "yes";
        String dbUrl = null;

        if ("mssql".equals(dbType)) {

            dbUrl = "jdbc:jtds:sqlserver://" + dbServerName + ":" + dbPort;
           	if(isWindowsAuthentication && !isMssqlSSO)
			dbUrl = dbUrl + ";Domain="+domainName;
			if(!"".equals(dbInstanceName))
			dbUrl = dbUrl + ";instance="+dbInstanceName;
			dbUrl = dbUrl + ";ssl=request";
                Class.forName("net.sourceforge.jtds.jdbc.Driver");

        }
        else if ("mysql".equals(dbType)) {
            dbUrl = "jdbc:mysql://"+dbServerName+":"+dbPort+"/";
            Class.forName("org.gjt.mm.mysql.Driver");
        }
        else if ("postgres".equals(dbType)) {
            dbUrl = "jdbc:postgresql://"+dbServerName+":"+dbPort+"/";
            Class.forName("org.postgresql.Driver");
        }

        Connection conn = null;
        try {
            if("mssql".equals(dbType) && isWindowsAuthentication && isMssqlSSO){
				conn = DriverManager.getConnection(dbUrl);
			 }
			 else{
				conn = DriverManager.getConnection(dbUrl, dbUserName, dbPassword);
			 }
        }
        catch(Exception e) {
            System.out.println("--------------------------------------------------" );
            System.out.println(e.getMessage());
            System.out.println("--------------------------------------------------" );
            // The matches use indexOf > 0, so the phrase must appear after the first character of
            // the message. The checks go in order: refused, access denied, port out of range,
            // unknown host, and otherwise the raw message.
            if(e.getMessage().indexOf("refused") > 0) {
				if("mssql".equals(dbType)){
                isRunning = "Connection refused  exception is thrown by SQL server when it is unable to connect to the server. \n" +
                                      "There may be a number of reasons why this could happen:\n\n" +
                                      "1)  The server name is misspelled or the port number is incorrect. \n" +
                                      "2)  SQL Server is not configured to use TCP/IP. Either enable TCP/IP from SQL Server's Network Utility app. \n" +
                                      "3)  There is a firewall blocking port 1433 on the server. To check whether TCP/IP is enabled and \n" +
                                      "the port is not blocked you can use \"telnet <server_host> 1433\"\n";
				}
				else{
					isRunning ="Please verify the following\n\n" +
						"1)  Please check the "+dbType+" server is running or not\n"+
						"2)  The server name is misspelled or the port number is incorrect.\n" +
                        "3)  If the "+dbType+ " server is remote machine may be the firewall blocking the port number you have entered\n" +
                        "4)  If none of the root causes matches please contact your system administrator";
				}
            }
            else if(e.getMessage().toLowerCase().indexOf("access denied") > 0) {
                isRunning = "Access denied :-( please check the User name and password";
            }
			else if(e.getMessage().toLowerCase().indexOf("port out of range") > 0) {
				isRunning = "Out of range :-( Invalid port number";
			}
            else if(e.getMessage().toLowerCase().indexOf("unknownhost") > 0) {
                isRunning = "Unknown Host "+dbServerName+" : Please check the server name you have entered";
            }
            else
            {
                isRunning = e.getMessage();
            }
        }
        finally {
            if(conn != null && !conn.isClosed()) { conn.close(); }
        }
        return isRunning;

    }

    /**
     * Chooses which conf file to load: database_params.conf when serverType is the active
     * database, else database_params_<serverType>.conf if it exists, else
     * database_params_backup.conf. A path that is not a regular file throws; a load error is only
     * printed, and the Properties then come back empty or partly filled.
     */
    public static Properties database_paramsToFile(String serverType) throws Exception
	{
		Properties dbParamsProp = new Properties();
		FileInputStream fi = null;
		String dbfile = SERVER_HOME+separator+"conf"+separator+"database_params";

		String activeDB = DBServerStatusUtil.getActiveDatabaseName();
		if(activeDB.equals(serverType)) {
		    dbfile = dbfile+".conf";
		}
		else {
		    String dbparam = dbfile+"_"+serverType+".conf";
		    if(new java.io.File(dbparam).exists()) {
		        dbfile = dbparam;
            }
            else {
                dbfile = dbfile+"_backup.conf";
            }
		}
		if(! new java.io.File(dbfile).isFile()) {
			throw new Exception("database configuration file not found ["+dbfile+"]");
		}
		try
		{
			fi = new FileInputStream( new File(dbfile));
			dbParamsProp.load(fi);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(fi != null) {fi.close();}
			}
			catch(Exception ee) { ee.printStackTrace();}
		}

		return dbParamsProp;
	}

	/**
	 * Parses the url property of the chosen conf file into ordered keys (HOST, PORT, DATABASE, and
	 * for mssql optionally DOMAIN_NAME and INSTANCE), then adds USER and PASSWORD. A missing
	 * username or password becomes an empty string, and the stored password is decrypted.
	 */
	public static HashMap getDBDetails(String serverType) throws Exception
	{
		HashMap<String,String> hash = new LinkedHashMap<>();

		Properties dbParamsProp = database_paramsToFile(serverType);
		String connectionUrl = dbParamsProp.getProperty("url");
		if("mysql".equals(serverType) ||
			"postgres".equals(serverType))
		{
			String[] tmp = connectionUrl.split(":");
			hash.put("HOST",tmp[2].substring(2));
			tmp = tmp[3].split("/");
			hash.put("PORT",tmp[0]);
			String dbname = tmp[1];
			int ques = dbname.indexOf("?");
			if(ques>0)
			{
			   dbname = dbname.substring(0,ques);
			}
			hash.put("DATABASE",dbname);
		}
		else
		if("mssql".equals(serverType))
		{
			String tmp[] = connectionUrl.replaceAll("\\\\","").split(":");
			hash.put("HOST",tmp[3].substring(2));
			tmp = tmp[4].split(";");
			if(tmp[0].contains("/"))
			{
			  String tmp1[] = tmp[0].split("/");
			  String dbname = tmp1[1];
			  int ques = dbname.indexOf(';');
			  if(ques>0)
			  {
				dbname = dbname.substring(0,ques);
			  }
			  hash.put("PORT",tmp1[0]);
			  hash.put("DATABASE",dbname);
			}
			else
			hash.put("PORT",tmp[0]);
			// Parameters other than databaseName, Domain and instance, such as ssl, are ignored.
			for(int i=1;i<tmp.length;i++)
			{
				String tmp1[] = tmp[i].split("=");
				if("databaseName".equals(tmp1[0]))
				hash.put("DATABASE",tmp1[1]);
				else
				if("Domain".equals(tmp1[0]))
				hash.put("DOMAIN_NAME",tmp1[1]);
				else
				if("instance".equals(tmp1[0]))
				hash.put("INSTANCE",tmp1[1]);
			}

		}
		hash.put("USER",!dbParamsProp.containsKey("username") ? "" :dbParamsProp.getProperty("username"));
		hash.put("PASSWORD",!dbParamsProp.containsKey("password") ? "" :CryptoUtil.decrypt(dbParamsProp.getProperty("password"),2));

		return hash;
	}

    /**
     * Requires a non-blank dbServerName, otherwise it throws "Invalid host name!!!". It writes to
     * database_params.conf when dbType is already the active database, otherwise to
     * database_params_backup.conf, and throws if that file is missing. After the write it switches
     * the per-database script and report files.
     */
    public static void updateDBConfigFile() throws Exception
    {
	    String activeDB = DBServerStatusUtil.getActiveDatabaseName();
	    LOGGER.info("activeDB Name:::"+activeDB);
        if(dbServerName!=null && !dbServerName.trim().equals("")) {
            Properties updateDBprams = null;
            int port_number = getPort();
			String separator = File.separator;
            String dbfile = SERVER_HOME+separator+"conf"+separator+"database_params";
			// Unlike database_paramsToFile, this never picks database_params_<type>.conf.
			if(activeDB.equals(dbType)) {
			 dbfile = dbfile+".conf";
			}
			else{
			  dbfile = dbfile+"_backup.conf";
			}
			if(! new java.io.File(dbfile).isFile()){
			 throw new Exception("database configuration file not found ["+dbfile+"]");
			}
            String connection_url = null;
            if ("mysql".equals(dbType)) {
            	// The fw context appends these MySQL parameters; other contexts use convertToNull
            	// date handling instead.
            	String extraParams = "?useUnicode=false&characterEncoding=ISO-8859-1&jdbcCompliantTruncation=false&zeroDateTimeBehavior=round";
                connection_url = "jdbc:mysql://"+dbServerName+":"+ port_number+"/"+dbName;
				if("fw".equals(CONTEXT))
				connection_url = connection_url+extraParams;
				else
				connection_url = connection_url+"?useUnicode=false&characterEncoding=ISO-8859-1&zeroDateTimeBehavior=convertToNull";
            }
            else if ("postgres".equals(dbType)) {
                connection_url = "jdbc:postgresql://"+dbServerName+":"+ port_number+"/"+dbName;
				if("fw".equals(CONTEXT))
				connection_url = connection_url+"?charSet=UTF-8&stringtype=unspecified";
				else
				connection_url = connection_url+"?stringtype=unspecified";
            }
            else if ("mssql".equals(dbType)) {
                // For SQL Server the whole file is regenerated from getDBParams. MySQL and
                // PostgreSQL only have their url, username and password lines edited in place.
                updateDBprams = ChangeDBServer.getDBParams(dbType, dbServerName, port_number, dbUserName, dbPassword,dbInstanceName);
            }
            handleDatabase_parmFile(dbfile, connection_url, dbUserName, dbPassword, updateDBprams);

			LOGGER.info("activeDB Name:::"+activeDB+"actual DB type:::"+dbType);
         	LOGGER.info("context::"+CONTEXT);
			ChangeDBServer.updateEventLogXmlConfFiles(null);
        }
        else {
            throw new Exception("Invalid host name!!!");
        }

    }

    /**
     * A non-empty Properties replaces the entire file. Otherwise the existing text is read and its
     * url, username and password lines are substituted, with the password encrypted first. It
     * always returns true; failures surface as IOException.
     */
    private static boolean handleDatabase_parmFile(String dbfile, String connection_url, String dbUserName, String dbPassword, Properties parms) throws IOException
	{

		if(parms != null && !parms.isEmpty())
		writeDBProperties(dbfile, parms);
		else
		{
			FileOutputStream dbOutFile = null;
			try{
					String dbParams = ChangeDBServer.readPropertyFile(dbfile);
					// replaceFirst edits the first match of each key. '.' stops at the line end,
					// so only the rest of that line is replaced. The encrypted password is passed
					// through quoteReplacement so any '$' or '\' in it stays literal. Errors are
					// printed and rethrown as an IOException.
					dbParams = dbParams.replaceFirst("url=.*", "url="+connection_url);
					dbParams = dbParams.replaceFirst("username=.*", Matcher.quoteReplacement("username="+dbUserName));
					dbPassword = CryptoUtil.encrypt(dbPassword,2);
					dbParams = dbParams.replaceFirst("password=.*", Matcher.quoteReplacement("password="+dbPassword));
					dbOutFile = new FileOutputStream(new File(dbfile)); 
					dbOutFile.write(dbParams.getBytes());
					dbOutFile.close();
				}
				catch(Exception e)
				{
					System.out.println("Exception while updating database params file "+e);
					e.printStackTrace();
					throw new IOException("Exception while updating database params file", e);
				}
				finally{
					if(dbOutFile != null) dbOutFile.close();
				}
		}
		return true;
	}

    /**
     * Overwrites the file with one key=value line per property, so any key not in params is
     * dropped. Lines follow Properties key enumeration order, and values are written unescaped.
     * Write errors are logged rather than thrown; only an error from close propagates.
     */
    private static void writeDBProperties(String file, Properties params) throws IOException{
        OutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			for(Enumeration<?> e = params.keys(); e.hasMoreElements();)
			{
				String key = (String)e.nextElement();
				String config_line = key+"="+params.getProperty(key)+"\n";
				byte buf[] = config_line.getBytes();
				out.write(buf);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception occured while writing DB properties in files: ",e);
		}
		finally
		{
			if(out != null)
            { 
                out.close(); 
            }
		}
	}

    private static Properties getDBParams(String dbtype, String dbServerName, int portno, String dbUserName, String dbPassword,String dbInstanceName)
	{
		String driverName = "";
		String dbAdapter = "";
		String sqlGenerator = "";
		String connectionUrl = "";
		Properties updatedDBConfig = new Properties();
		if("MSSQL".equalsIgnoreCase(dbtype))
		{
			connectionUrl = "jdbc:jtds:sqlserver://"+dbServerName+":"+portno;
            connectionUrl = connectionUrl+";databaseName="+dbName;
            if(isWindowsAuthentication && !isMssqlSSO){
            connectionUrl = connectionUrl + ";Domain="+domainName;
            }
			if(!"".equals(dbInstanceName)){
            connectionUrl = connectionUrl + ";instance="+dbInstanceName;
			}
			connectionUrl = connectionUrl+";ssl=request";
			driverName = "net.sourceforge.jtds.jdbc.Driver";
			dbAdapter = "com.adventnet.db.adapter.mssql.MssqlDBAdapter";
			sqlGenerator = "com.adventnet.db.adapter.mssql.MssqlSQLGenerator";
            // Credentials are stored except when Windows authentication and SSO are both on. In
            // that case the file has no username or password lines, because writeDBProperties
            // replaces the whole file.
            if(!isWindowsAuthentication || !isMssqlSSO) {
			try {
                dbPassword = CryptoUtil.encrypt(dbPassword, 2);
            } catch(Exception e) {
                LOGGER.log(Level.INFO,"Error occurred while encrypting dbPassword");
            }
			updatedDBConfig.setProperty("password", dbPassword);
			updatedDBConfig.setProperty("username", dbUserName);
            }
	    }

		updatedDBConfig.setProperty("exceptionsorterclassname", "com.adventnet.db.adapter.mssql.MssqlExceptionSorter");
		updatedDBConfig.setProperty("minsize", "1");
		updatedDBConfig.setProperty("maxsize", "20");
		updatedDBConfig.setProperty("transaction_isolation", "TRANSACTION_READ_COMMITTED");
		updatedDBConfig.setProperty("url", connectionUrl);
		updatedDBConfig.setProperty("drivername", driverName);
		updatedDBConfig.setProperty("dbadapter", dbAdapter);
		updatedDBConfig.setProperty("sqlgenerator", sqlGenerator);
		return updatedDBConfig;
	}

    /**
     * Reads the file line by line while available() reports remaining bytes, and ends every line
     * with "\n". Returns null if reading fails, since the error is only printed.
     */
    public static String readPropertyFile(String propertyFile) throws Exception
	{
		DataInputStream infile = null;
		String params = null;
		try
		{
			infile = new DataInputStream( new BufferedInputStream( new FileInputStream(new File(propertyFile))));
			StringBuffer paramsBuffer = new StringBuffer();
			while(infile.available() !=0 )
			{
				paramsBuffer.append( infile.readLine()+"\n");
			}
			infile.close();
			params = paramsBuffer.toString();
		}
		catch(Exception e)
		{
			System.out.println("Exception while reading the propert file "+e);
			e.printStackTrace();
		}
		finally
		{
			if(infile != null) infile.close();
		}

		return params;
	}

	/**
	 * A parse failure of dbPort (null, empty or non-numeric) falls back to 1433 for mssql,
	 * otherwise 33336 in the fw context or 33335 elsewhere. Example: postgres with dbPort "abc" in
	 * context fw gives 33336.
	 */
	private static int getPort() throws Exception
	{
		int port = "fw".equals(CONTEXT)? 33336 : 33335;
		try{
			port = Integer.parseInt(dbPort);
		}
		catch(Exception p){
			LOGGER.warning(p.getMessage());
			if("mssql".equals(dbType))
			port = 1433;
			else
			port = "fw".equals(CONTEXT)? 33336 : 33335;
		}
		return port;
	}

	/**
	 * newDB overrides dbType as the target when not null. Nothing happens if the target equals the
	 * currently active database. Exceptions are logged and never reach the caller.
	 */
	public static void updateEventLogXmlConfFiles(String newDB)
	{
		try
		{
			String newDBServer = dbType;
			if(newDB != null)newDBServer = newDB;
			String oldDBServer=DBServerStatusUtil.getActiveDatabaseName();
			LOGGER.info("oldDB:"+oldDBServer+",newDB:"+newDBServer);
			if(!oldDBServer.equals(newDBServer))
			{
				String bin_path = SERVER_HOME+separator+"bin"+separator;
				String la_path = SERVER_HOME+separator+"conf"+separator+"LogAnalyzer"+separator;
				String sa_path = SERVER_HOME+separator+"conf"+separator+"EventLogAnalyzer"+separator;


				// Each active file is first parked under its _<old> name, then the _<new> copy
				// takes the active name. Example: old mysql, new mssql turns run.bat into
				// run_mysql.bat and run_mssql.bat into run.bat.
				renameFile(oldDBServer,newDBServer,bin_path+"run",fileExt);
				renameFile(oldDBServer,newDBServer,la_path+"report-configuration",".xml");
				renameFile(oldDBServer,newDBServer,sa_path+"report-configuration",".xml");


				// The two parking calls (true) must run before the two promoting calls (false), so
				// the active startDB and stopDB names are free when the new copies are renamed
				// onto them.
				swapFile(oldDBServer,bin_path+"startDB",fileExt,true);
				swapFile(oldDBServer,bin_path+"stopDB",fileExt,true);
				swapFile(newDBServer,bin_path+"startDB",fileExt,false);
				swapFile(newDBServer,bin_path+"stopDB",fileExt,false);

			}


		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while updating xml and conf files: ", e);
		}
	}

	/**
	 * Both renames are skipped silently when the source file is absent, and the boolean results of
	 * renameTo are not checked. Parking before promoting keeps the active name free for the second
	 * rename.
	 */
	private static void renameFile(String oldDBServer, String newDBServer, String filePath, String fileExt) throws Exception
	{
		File fileObj = new File(filePath+fileExt);
		LOGGER.info("renaming("+fileObj.exists()+") file:"+fileObj);
		if(fileObj.exists())
		  fileObj.renameTo(new File(filePath+"_"+oldDBServer+fileExt));

		 fileObj = new File(filePath+"_"+newDBServer+fileExt);
		 LOGGER.info("renaming("+fileObj.exists()+") file:"+fileObj);
		 if(fileObj.exists())
		  fileObj.renameTo(new File(filePath+fileExt));
	}

	/**
	 * With newDB true, the active file is moved aside to _<dbServer>; with false, the _<dbServer>
	 * copy is moved onto the active name.
	 */
	private static void swapFile(String dbServer, String filePath, String fileExt, boolean newDB) throws Exception
	{
		if(newDB)
		{
			File fileObj = new File(filePath+fileExt);
			LOGGER.info("swapping("+fileObj.exists()+") file:"+fileObj);
			if(fileObj.exists())
			fileObj.renameTo(new File(filePath+"_"+dbServer+fileExt));
		}
		else
		{
			File fileObj = new File(filePath+"_"+dbServer+fileExt);
			LOGGER.info("swapping("+fileObj.exists()+") file:"+fileObj);
			if(fileObj.exists())
			fileObj.renameTo(new File(filePath+fileExt));
		}
	}

    /**
     * Fills the shared static fields from the map, then updates the conf file and creates the
     * database, writing progress to out. It returns true whenever no exception is thrown, even if
     * createDB reported an error or SQL Server was unreachable. Any exception, including a missing
     * isPlugin entry when it is unboxed, returns false.
     */
    public static boolean createELAPluginDB(HashMap dbparams, BufferedWriter out) {
         try {
             out.write("\n dbparams:::::"+dbparams);
             dbType = (String) dbparams.get("DBSERVER");
             out.write("\n dbType:::::"+dbType);
             dbServerName = (String) dbparams.get("HOST");
             dbPort=(String) dbparams.get("PORT");
             isWindowsAuthentication=false;
             domainName=(String) dbparams.get("DOMAIN");  
             dbUserName=(String) dbparams.get("USERNAME");
             dbPassword=(String) dbparams.get("PASSWORD");
             // A missing INSTANCENAME becomes an empty string, because the URL builders compare
             // the instance name with "" and add the instance parameter whenever it differs.
             dbInstanceName=(String) dbparams.get("INSTANCENAME") == null ? "":(String)dbparams.get("INSTANCENAME");
             dbName=(String) dbparams.get("DBNAME");
             isPlugin=(boolean) dbparams.get("isPlugin");

             String createDBMsg = "";
             // Only SQL Server is checked for reachability before the conf file is changed; other
             // types go straight to updateDBConfigFile and createDB.
             if ("mssql".equalsIgnoreCase(dbType)) {
                out.write("\n isdbRunning::test");
                String dbRunning = ChangeDBServer.isDBServerRunning();
                out.write("\n isdbRunning::"+dbRunning);
                if ("yes".equalsIgnoreCase(dbRunning)) {
                  ChangeDBServer.updateDBConfigFile();
                  createDBMsg = ChangeDBServer.createDB();
                  out.write("\n createDB value:"+createDBMsg);
                } else {
                    out.write("\n MS SQL server Not running.");
                }
             } else {
                 ChangeDBServer.updateDBConfigFile();
                 createDBMsg = createDB();
                 out.write(dbType+" server configured successfully.");
            }
            
            return true;
         }  catch (Exception ex) {
            try {
                out.write("\n Trying to create the database but failed");
            } catch (IOException ioex) {
               ioex.printStackTrace();
            }
            ex.printStackTrace();
            return false;
        }
        
    }
}
