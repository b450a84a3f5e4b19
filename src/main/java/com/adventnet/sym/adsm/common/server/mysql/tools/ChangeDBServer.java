/*
 * Configures which database server the program uses (MySQL, PostgreSQL or SQL Server), checks it
 * and prepares it. Connection details are read back from database_params.conf through
 * getPropertyValue and getDBDetails. A candidate server is probed with isDBServerRunning,
 * checkGivenPortAvailable and the access checks, and then updateDBConfigFile rewrites that file
 * and the persistence configuration. Several methods build connection URLs by the same scheme, and
 * every SQL Server URL gets the shared mssql_ssl_require suffix. Other helpers check the bcp tool
 * and SQL Server keys, switch startup files from MySQL to PostgreSQL, and back up configuration
 * files, mostly reporting outcomes as strings or booleans and printing exceptions instead of
 * throwing.
 */
package com.adventnet.sym.adsm.common.server.mysql.tools;

import com.adventnet.db.migration.util.DBMigrationUtil;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.persistence.ConfigurationParser;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.FileConstants;
import com.zoho.framework.utils.crypto.CryptoUtil;
import com.zoho.net.handshake.HandShakeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChangeDBServer {

    /**
     * Prefix for SQL Server JDBC URLs; every SQL Server URL built below starts with it, followed
     * by the host and then either ":port" or ";instance=name".
     */
    public static final String MSSQL_CONNECTION_STRING = "jdbc:sqlserver://";
    public static final String MSSQL_DRIVER_NAME = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    /**
     * Appended verbatim to each SQL Server URL built by getConnectionURL, isDBServerRunning,
     * updateDBConfigFile and getUpdatedDBParams, before any integratedSecurity flag. Empty adds
     * nothing, and a non-empty value must carry its own leading ';' because it follows the host,
     * port or instance directly.
     */
    public static String mssql_ssl_require = "";
    /**
     * Filled by every getConfigurationProps call; putAll means a later read overwrites an earlier
     * value of the same name. updateXMLFile declares a local map with this name, so its writes
     * never reach this field.
     */
    private static HashMap<String,String> confNameVsValue = new HashMap<>();
    
    /**
     * Delegates to ChangeDBServerGUI.main; nothing else runs here.
     */
    public static void main(String [] args) throws Exception {
        ChangeDBServerGUI.main(args);
    }
    
    /**
     * Runs CREATE DATABASE on the given connection and reports the outcome as a string rather than
     * throwing: "Successfully Executed" on success, otherwise the SQLException message. dbName is
     * concatenated unquoted, so it must already be a plain identifier, such as one accepted by
     * isValidDBName. The connection stays open for the caller.
     */
    public static String createDB(Connection conn, String dbName) throws Exception {
    	String retVal = "Successfully Executed";
    	Statement stmt = null;
    	try {
    		stmt = conn.createStatement();
    		String query = "CREATE DATABASE "+dbName;
    		stmt.execute(query);
    	} catch(SQLException ex) {
    		ex.printStackTrace();
        	retVal = ex.getMessage();
        } finally {
        	try{
        		if(stmt != null) {
        			stmt.close();
        		}
        	} catch(Exception ex) {
        		ex.printStackTrace();
        	}
        }
    	return retVal;
    }

    /**
     * Builds the URL through getConnectionURL, which also loads the driver class, and opens a
     * connection. With Windows authentication the user and password are ignored, and credentials
     * come from integratedSecurity in the URL.
     */
    public static Connection getConnection(String stype, String server, String port, String domain, String instanceName, String user, String password, boolean isWinAuthType) throws Exception {
        Connection conn = null;
    	String conUrl = getConnectionURL(stype, server, port, isWinAuthType, domain, instanceName);
        if(isWinAuthType) {
        	conn = DriverManager.getConnection(conUrl);
        } else {
        	conn = DriverManager.getConnection(conUrl, user, password);
        }
        return conn;
    }
    
    /**
     * Maps the drivername property to a type key: the MySQL driver gives "mysql", the PostgreSQL
     * driver gives "postgres", and any other value falls back to "mssql". A missing drivername
     * makes equals throw a NullPointerException.
     */
    public static String getActiveDB() throws Exception {
        String stype = "mssql";
        String driverName =  getPropertyValue("drivername"); 
        if(driverName.equals("org.gjt.mm.mysql.Driver")) {
            stype = "mysql";
        }else if(driverName.equals("org.postgresql.Driver")) {
            stype = "postgres";
        }     
        return stype;
    }
    
    public static String getPropertyValue(String key) throws Exception{
    	// Reads from server.home/conf, whereas updateDBConfigFile writes under the SERVER_HOME
    	// property; both must name the same folder for reads here to see what was written there.
    	String dbfile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "database_params.conf";
    	return getPropertyValue(key, dbfile);
    }
    /**
     * Loads the whole properties file on every call. A missing file throws. A load error is
     * printed and swallowed, which leaves the Properties empty, so null is returned for any key; a
     * key absent from the file also gives null.
     */
    public static String getPropertyValue(String key, String dbfile) throws Exception{
    	FileInputStream fis= null;
    	if(! new File(dbfile).isFile()) {
    		throw new Exception("datasource file not found ["+dbfile+"]");
    	}
		Properties pro = new Properties();		
		try {
		   fis = new FileInputStream(new File(dbfile));
		   pro.load(fis);
		} catch (Exception e) {
		   e.printStackTrace();
		} finally {
		    if(fis != null) {
		        fis.close();
		    }
		}
		return pro.getProperty(key);
    }
    /**
     * Treats a missing username key as Windows authentication. updateDBConfigFile writes no
     * username for SQL Server with integrated security, so this reads that mode back.
     */
    public static boolean isWinAuthType() throws Exception{
    	String userName = getPropertyValue("username");
		if(userName == null) {
			return true;
		}	
		return false;
    }
    
    /**
     * Parses the stored url property into HOST, PORT, DATABASE and INSTANCENAME and adds USERNAME;
     * DOMAINNAME and the decrypted PASSWORD are added only for SQL Server. Values are parsed only
     * when the selected server matches the active one; otherwise HOST is "localhost" and the rest
     * stay empty, apart from the stored username. LinkedHashMap keeps insertion order, so
     * DOMAINNAME and PASSWORD, when present, come before HOST.
     */
    public static HashMap getDBDetails(String selectedServer)throws Exception{
         HashMap hash = new LinkedHashMap();            
         String activeDB = ChangeDBServer.getActiveDB();
         String connectionURL = ChangeDBServer.getPropertyValue("url").trim();
         String userName = ChangeDBServer.getPropertyValue("username");
         String dbName = "";
         String dbServer = "localhost";
         String port = "";
         String instanceName = "";
         if(("mysql".equals(activeDB) && selectedServer.equals("mysql")) || ("postgres".equals(activeDB) && selectedServer.equals("postgres"))) {
        	 	dbServer = connectionURL.substring(connectionURL.indexOf("://") + 3, connectionURL.lastIndexOf(":")); // No I18N
                port = connectionURL.substring(connectionURL.indexOf(dbServer)+dbServer.length()+1,connectionURL.lastIndexOf("/")); // No I18N
                if("mysql".equals(activeDB) && selectedServer.equals("mysql")) {
                    dbName = connectionURL.substring(connectionURL.indexOf(port)+port.length()+1,connectionURL.indexOf("?")); // No I18N
                } else {
                    dbName = connectionURL.substring(connectionURL.indexOf(port)+port.length()+1,connectionURL.length());
                }
         } else if("mssql".equals(activeDB) && selectedServer.equals("mssql")) {
        	 	String [] splitURL=connectionURL.split(";");
                dbServer = splitURL[0].split("//")[1]; // No I18N
                if(dbServer.indexOf(":") != -1) {
                    port = dbServer.substring((dbServer.indexOf(":")+1),dbServer.length());
                    dbServer = dbServer.substring(0,dbServer.indexOf(":"));
                }
                for(int size=1;size<splitURL.length;size++)
                {
                    String temp[] = splitURL[size].split("=");
                    String paramName = temp[0];
                    if(paramName.equalsIgnoreCase("instance")){
                           instanceName = temp[1];
                    }
                    else if(paramName.equalsIgnoreCase("Domain")){
                        hash.put("DOMAINNAME", temp[1]);
                    }
                    else if(paramName.equalsIgnoreCase("databaseName")){
                        dbName = temp[1];
                    }  
                }
                // The SQL Server password is stored encrypted with CryptoUtil mode 2, matching the
                // encrypt call in updateDBConfigFile.
                String password = ChangeDBServer.getPropertyValue("password");
                if(password != null) {
                	hash.put("PASSWORD",CryptoUtil.decrypt(password, 2)); // No I18N
                }
         }
         hash.put("HOST", dbServer);
         hash.put("PORT", port);
         hash.put("DATABASE", dbName);
         hash.put("USERNAME", userName);
         hash.put("INSTANCENAME",instanceName);
         return hash;
    }

    public static String getConnectionURL(String stype, String server, String port, boolean isWinAuthType, String domain, String instanceName) throws Exception {
    	String dbUrl = ""; // No I18N
    	if("mssql".equals(stype)) {
    		if((port!= null) && (!port.equals(""))) {		
    			dbUrl = MSSQL_CONNECTION_STRING+server+":"+port; // No I18N
    		} else if((instanceName != null) && (!instanceName.equals(""))) {		
    			dbUrl = MSSQL_CONNECTION_STRING+server+";instance="+instanceName;  // No I18N      				
    		} 
                dbUrl = dbUrl + mssql_ssl_require;
    		if(isWinAuthType) {
    			dbUrl = dbUrl + ";integratedSecurity=true";
    		}
    		Class.forName(MSSQL_DRIVER_NAME);
    	} else if("mysql".equals(stype)){
    		dbUrl = "jdbc:mysql://"+server+":"+port+"/"; // No I18N
    		Class.forName("org.gjt.mm.mysql.Driver"); // No I18N 
    	} else if("postgres".equals(stype)){
    		dbUrl = "jdbc:postgresql://"+server+":"+port+"/"; // No I18N
    		Class.forName("org.postgresql.Driver"); // No I18N 
    	}
		return dbUrl;
    }
    
    /**
     * Opens its own connection, runs the statement with executeUpdate and closes everything,
     * returning "Successfully Executed !!!" or the exception message instead of throwing. JDBC's
     * executeUpdate throws for a statement that returns a result set, and that message is what
     * comes back.
     */
    public static String executeQuery(String conUrl, String user, String pword, String query, boolean isWinAuthType) throws Exception {
    	String message = "Successfully Executed !!!";
    	String dbUrl = null;
    	Connection conn = null;
    	Statement stmt = null;
        try {
        	if(isWinAuthType) {
    			conn = DriverManager.getConnection(conUrl);
    		} else {
    			conn = DriverManager.getConnection(conUrl,user,pword);
    		}
                stmt = conn.createStatement();
            stmt.executeUpdate(query);                    
        } catch(Exception e) {
            message = e.getMessage();
        } finally {
        	try {
        		if(conn != null && !conn.isClosed()) {
            		conn.close();
            	}
        	} catch(Exception conE) {
        		conE.printStackTrace();
        	}
        	
        	try {
        		if(stmt != null) {
        			stmt.close();
        		}
        	} catch(Exception stE) {
        		stE.printStackTrace();
        	}
        }
        return message;
    }
    
    /**
     * Tries a real connection and returns "yes" if it opens, otherwise a message chosen from the
     * exception text. The URL is built as in getConnectionURL, except that the PostgreSQL URL has
     * no trailing '/'. For PostgreSQL the caller's user and password are replaced by the fixed
     * superuser credentials. Any opened connection is closed at once.
     */
    public static String isDBServerRunning(String stype, String server, String port, boolean isWinAuthType, String domain, String user, String pword, String instanceName, Logger logger)throws Exception
    {
        String isRunning = "yes";
        String dbUrl = null;
                
        if ("mssql".equals(stype)) {
        	if( (port!= null) && (!port.equals(""))) {				
                dbUrl = MSSQL_CONNECTION_STRING+server+":"+port; // No I18N
        	} else if ((instanceName != null) && (!instanceName.equals(""))) {				
    			dbUrl = MSSQL_CONNECTION_STRING+server+";instance="+instanceName;  // No I18N     				
    		}
                dbUrl = dbUrl + mssql_ssl_require;
        	if(isWinAuthType) {
        		dbUrl = dbUrl + ";integratedSecurity=true"; // No I18N
        	} 
        	Class.forName(MSSQL_DRIVER_NAME); 
        } else if ("mysql".equals(stype)) {
            dbUrl = "jdbc:mysql://"+server+":"+port+"/"; // No I18N
            Class.forName("org.gjt.mm.mysql.Driver"); // No I18N
        } else if("postgres".equals(stype)) {
        	dbUrl = "jdbc:postgresql://"+server+":"+port; // No I18N
        	user = "postgres";
        	pword = "<POSTGRES_SUPERUSER_PASSWORD>";
        	Class.forName("org.postgresql.Driver"); // No I18N
        }
        logger.info("The Connection Url is " + dbUrl);
        logger.info("Windows Auth Used " + isWinAuthType);
        Connection conn = null;
        try {
        	if(isWinAuthType) {
            	conn = DriverManager.getConnection(dbUrl);
            } else {
            	conn = DriverManager.getConnection(dbUrl, user, pword);
            }
        } catch(Exception e) {
        	if(e.getMessage().indexOf("refused") > 0) {
        		// SQL Server gets its own checklist; MySQL and PostgreSQL share one.
        		if("mssql".equals(stype)) {
        			isRunning = "Connection refused  exception is thrown by SQL server when it is unable to connect to the server. \nThere may be a number of reasons why this could happen:\n\n"; // No I18N
        			isRunning = isRunning + "1)  The server name is misspelled or the port number is incorrect. \n";  // No I18N
        			isRunning = isRunning + "2)  SQL Server is not configured to use TCP/IP. Enable TCP/IP from SQL Server's Network Utility app. \n";  // No I18N
        			isRunning = isRunning + "3)  There is a firewall blocking port 1433 on the server. To check whether TCP/IP is enabled and \nthe port is not blocked you can use \"telnet <server_host> <portnumber>\"\n";  // No I18N
        		} else {
        			isRunning = "Please verify the following\n\n"; // No I18N
        			isRunning = isRunning + "1)  Please check the MySQL (or) PostgreSQL server is running.\n"; // No I18N
        			isRunning = isRunning + "2)  Whether the server name is misspelled or the port number is incorrect.\n"; // No I18N
        			isRunning = isRunning + "3)  If the MySQL (or) PostgreSQL server is running in a remote computer check for firewall blocking the port number configured.\n"; // No I18N
                                isRunning = isRunning + "4)  If none of the above mentioned matches please contact 'support@vendor.example'"; // No I18N
                        }
        	} else if(e.getMessage().toLowerCase().indexOf("access denied") > 0) {
        		isRunning = "Access denied :-( please check the User name and password"; // No I18N
        	} else if(e.getMessage().toLowerCase().indexOf("port out of range") > 0) {
        		isRunning = "Out of range :-( Invalid port number"; // No I18N
        	} else if(e.getMessage().toLowerCase().indexOf("unknownhost") > 0) {
        		isRunning = "Unknown Host "+server+" : Please check the server name you have entered"; // No I18N
        	} else {
        		isRunning = e.getMessage();
        	}
           
        } finally {
        	if(conn != null && !conn.isClosed()) {
        		conn.close();
        	}
        }
     
        return isRunning;
    }
    
    /**
     * Rewrites the whole of database_params.conf for the chosen server type and updates the
     * persistence configuration through updateXMLFile. The file is replaced, not merged, so any
     * key not set here is lost. MySQL stores the password as given, while SQL Server and
     * PostgreSQL store it encrypted with CryptoUtil mode 2. An empty password writes no password
     * key for MySQL and PostgreSQL.
     */
    public void updateDBConfigFile(String server, String host, String port, String dbName,  boolean isWinAuthType, String domain, String user, String pwd, String serverdir, String instanceName, boolean isDBMigrationDone) throws Exception
    {
		Properties updatedDBConfig = new Properties();
		String connectionUrl =  null;
                String driverName =  null;
                String userName = user;
                String passWord = pwd;
                String dbAdapter = null;
                String sqlGenerator = null;
		String portNumber = port;
		String dbParmasFile = System.getProperty("SERVER_HOME") + File.separator + "conf" + File.separator + "database_params.conf"; // No I18N
		String dbPersistenceConfFile = System.getProperty("SERVER_HOME") + File.separator + "conf" + File.separator + "Persistence" + File.separator + "persistence-configurations.xml";
                
		if ("mysql".equals(server)) {
			// MySQL URLs carry Unicode and UTF-8 flags; jdbcCompliantTruncation=false is added
			// here but not in getUpdatedDBParams.
			connectionUrl = "jdbc:mysql://"+host+":"+portNumber+"/"+dbName+"?useUnicode=true&characterEncoding=UTF-8&jdbcCompliantTruncation=false"; // No I18N;
                        driverName = "org.gjt.mm.mysql.Driver"; // No I18N
                        dbAdapter = "com.adventnet.db.adapter.mysql.MysqlDBAdapter"; // No I18N
                        sqlGenerator = "com.adventnet.db.adapter.mysql.MysqlSQLGenerator"; // No I18N
                        if((pwd != null) && (!pwd.equals(""))) {
                            updatedDBConfig.setProperty("password", passWord); // No I18N
                        }
                        updatedDBConfig.setProperty("username", userName); // No I18N
			updatedDBConfig.setProperty("exceptionsorterclassname", "com.adventnet.db.adapter.mysql.MysqlExceptionSorter"); // No I18N
		} else if ("mssql".equals(server)) {
			connectionUrl = MSSQL_CONNECTION_STRING+host;
			if (!instanceName.equalsIgnoreCase("")) {
				connectionUrl = connectionUrl + ";instance="+instanceName;
			} else if ((port != null) && (! port.equalsIgnoreCase(""))) {
				connectionUrl = connectionUrl + ":"+port;
			} 
			connectionUrl = connectionUrl + ";databaseName="+dbName; // No I18N;
                        connectionUrl = connectionUrl + mssql_ssl_require;
                        if(isWinAuthType) {
                            connectionUrl = connectionUrl + ";integratedSecurity=true";
                        }
                        driverName = MSSQL_DRIVER_NAME; // No I18N
                        dbAdapter = "com.adventnet.db.adapter.mssql.MssqlDBAdapter"; // No I18N
                        sqlGenerator = "com.adventnet.db.adapter.mssql.MssqlSQLGenerator"; // No I18N			
			// With Windows authentication neither username nor password is written; isWinAuthType
			// later reads the missing username as that mode.
			if (!isWinAuthType) {
				updatedDBConfig.setProperty("password", CryptoUtil.encrypt(passWord, 2)); // No I18N
				updatedDBConfig.setProperty("username", userName); // No I18N
			}	
			updatedDBConfig.setProperty("exceptionsorterclassname", "com.adventnet.db.adapter.mssql.MssqlExceptionSorter"); // No I18N
		} else if ("postgres".equals(server)) {
			connectionUrl = "jdbc:postgresql://"+host+":"+portNumber+"/"+dbName; // No I18N
			driverName = "org.postgresql.Driver"; // No I18N
			dbAdapter = "com.adventnet.db.adapter.postgres.PostgresDBAdapter"; // No I18N
        	sqlGenerator = "com.adventnet.db.adapter.postgres.PostgresSQLGenerator"; // No I18N
        	if((pwd != null) && (!pwd.equals(""))) {
        		updatedDBConfig.setProperty("password", CryptoUtil.encrypt(passWord, 2)); // No I18N
        	}
        	updatedDBConfig.setProperty("username", userName); // No I18N
            updatedDBConfig.setProperty("exceptionsorterclassname", "com.adventnet.db.adapter.postgres.PostgresExceptionSorter"); // No I18N
            // Only PostgreSQL also gets a superuser_pass entry, the same fixed credential that
            // isDBServerRunning connects with.
            updatedDBConfig.setProperty("superuser_pass", "<POSTGRES_SUPERUSER_PASSWORD>"); // No I18N
		}
		// Runs before database_params.conf is opened, so if the persistence update throws, the
		// properties file is left as it was.
		updateXMLFile(server, dbPersistenceConfFile, host);
		// Settings shared by every server type: a pool of 1 to 20 connections at READ COMMITTED,
		// plus a second data source "asasource" with the same URL and pool size.
		updatedDBConfig.setProperty("minsize", "1"); // No I18N
		updatedDBConfig.setProperty("maxsize", "20"); // No I18N
		updatedDBConfig.setProperty("transaction_isolation", "TRANSACTION_READ_COMMITTED"); // No I18N
		updatedDBConfig.setProperty("url", connectionUrl); // No I18N
        updatedDBConfig.setProperty("drivername", driverName); // No I18N
        updatedDBConfig.setProperty("dbadapter",dbAdapter); // No I18N
        updatedDBConfig.setProperty("sqlgenerator",sqlGenerator); // No I18N
        updatedDBConfig.setProperty("trace.connections","true"); // No I18N
        
        updatedDBConfig.setProperty("sqlexceptionhandler","com.zoho.mickey.db.DefaultConnectExceptionHandler"); // No I18N
        updatedDBConfig.setProperty("dstypes","additional"); // No I18N
		updatedDBConfig.setProperty("additional.datasources","asasource"); // No I18N
		updatedDBConfig.setProperty("asasource.minsize","1"); // No I18N
		updatedDBConfig.setProperty("asasource.maxsize","20"); // No I18N
		updatedDBConfig.setProperty("asasource.url",connectionUrl); // No I18N
		updatedDBConfig.setProperty("asasource.transaction_isolation","TRANSACTION_READ_COMMITTED"); // No I18N
        
        // Written by hand instead of through Properties.store. Keys therefore come out in the
        // Properties hash order, as "key = value" lines in the platform default charset, and no
        // characters in values are escaped.
        OutputStream out = new FileOutputStream( dbParmasFile );
        Enumeration e = updatedDBConfig.keys();
        while(e.hasMoreElements()) 
        {
        	String key = (String) e.nextElement(); 
        	String configLine = key + " = " + updatedDBConfig.getProperty(key) + "\n"; // No I18N
             byte[] buf = configLine.getBytes();
             out.write( buf );
        }
        out.close();
    }
    
    private void updateXMLFile(String newDBServer, String serverdir, String host) throws Exception{
        HashMap<String, String> confNameVsValue = new HashMap<>();
        String startDBServer = "true";
        if (newDBServer.equals("mssql") || (newDBServer.equals("postgres")) && !(host.equals("localhost") || host.equals("127.0.0.1"))) {  // No I18N
            startDBServer = "false"; 
        }
        confNameVsValue.put("DBName", newDBServer); // No I18N
        confNameVsValue.put("StartDBServer", startDBServer); // No I18N
        confNameVsValue.put("DSAdapter", newDBServer); // No I18N
        ConfigurationParser.writeExtendedPersistenceConfFile(confNameVsValue, null, null, null);
    }
        
        
    /**
     * Requires both bcp.exe and bcp.rll in SERVER_HOME/bin, then runs "bcp.exe -?" through cmd and
     * treats no output at all as a missing native client. Returns "BCP OK" when both checks pass,
     * and also when starting the process throws, because that exception is only printed. Only
     * standard output is read.
     */
    public static String checkBCPFiles() {
    	String bcpError = "BCP OK";
        String binDir = System.getProperty("SERVER_HOME") + File.separator + "bin" + File.separator; 
    	File bcpexe = new File(binDir+"bcp.exe"); // No I18N
    	File bcprll = new File(binDir+"bcp.rll"); // No I18N
    	
    	BufferedReader in = null;
    	if(bcpexe.exists() && bcprll.exists()) {
    		try  {              
    			Process p = Runtime.getRuntime().exec("cmd /c bcp.exe -?"); // No I18N      
    			in = new BufferedReader(
    			new InputStreamReader(p.getInputStream())   
    		);     
    		String bcpOut = in.readLine();   
    		if(bcpOut == null) {
    			bcpError = "You are trying to configure SQL Server 2005 or above version,\n to support the same please download and install the SQL Native Client.\n Cick on OK for further information"; // No I18N
    		}   
    		} catch(Exception ex) {
    			ex.printStackTrace();
    		} finally {
    			if(in != null) {
    				try {
    					in.close();
    				} catch (Exception ee) {
    					ee.printStackTrace();
    				}
    			}
    		}
    	} else {
    		bcpError = "Please copy bcp.exe & bcp.rll from your SQL server to ADAudit Plus <installation folder>\\bin. If not, certain features would not work properly";
    	}
    	return bcpError;
    }
    
    /**
     * Runs bcp with an argument array, so the query travels as one argument without shell parsing.
     * The server is given as "server\instance". Windows authentication uses -T; otherwise -U and
     * -P carry the credentials. Output lines are joined with no separators, and an error leaves
     * whatever was read, possibly "".
     */
    private static String executeBCPQuery(String serverName, boolean isWinAuthType, String userName, String pwd, String query, String instanceName) {
    	String output = "";
    	String[] commandToExecute = isWinAuthType
    			? new String[] {"bcp.exe", query, "queryout", "query.out", "-S", serverName+"\\"+instanceName, "-c", "-T"} // No I18N
    			: new String[] {"bcp.exe", query, "queryout", "query.out", "-S", serverName+"\\"+instanceName, "-c", "-U", userName, "-P", pwd}; // No I18N
    	BufferedReader in = null;
    	try {
    		Process p = Runtime.getRuntime().exec(commandToExecute);
    		in = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		String line = ""; // No I18N
            while((line = in.readLine()) != null) {
            	output = output + line;
            }  
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		if(in != null) {
    			try {
    				in.close();
    			} catch (Exception ee) {
    				ee.printStackTrace();
    			}
    		}
    	}
    	return output;
    }
    
    /**
     * Runs a test query against INFORMATION_SCHEMA.Tables. If bcp's output mentions "Named Pipes",
     * the remote connection settings are reported as the cause. Otherwise the result is "BCP OK",
     * including when bcp failed for another reason or printed nothing.
     */
    public static String checkBCPQuery(String serverName, boolean isWinAuthType, String userName, String pwd, String instanceName) {
    	String queryOut = executeBCPQuery(serverName, isWinAuthType, userName, pwd, "select * from INFORMATION_SCHEMA.Tables", instanceName);
		return queryOut.indexOf("Named Pipes")  != -1 ? "Please enable the option Using both TCP/IP and named pipes in Remote Connections.\n For more information click on OK" : "BCP OK";
    }
    
    /**
     * Reads LicenseType from the first UserInfo element of the license XML. For "Registered" it
     * appends "-" and the Type of the first Product element, giving "Registered-X" for Type "X".
     * An error before LicenseType is read returns ""; one during the Product lookup returns the
     * bare "Registered".
     */
    public static String getLicenseType() {
    	String productType = "Standard Edition"; // No I18N
        String userType = "Evaluation"; // No I18N
        String licenseType = new String();
        try{
    		String separator = File.separator;
            String license_path = System.getProperty("server.home") + separator + "lib" + separator + "AdventNetLicense.xml"; // No I18N
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the license file
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(new FileInputStream(license_path));
            licenseType = ((Element)doc.getElementsByTagName("UserInfo").item(0)).getAttribute("LicenseType");
            if(licenseType.equals("Registered")) {
    			licenseType = licenseType + "-" + ((Element)doc.getElementsByTagName("Product").item(0)).getAttribute("Type");
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return licenseType;
    }
    
    /**
     * Resolves the type through getActiveDB, which gives "mssql" for any driver other than MySQL
     * or PostgreSQL.
     */
    public static HashMap getInbuildDBDetails() throws Exception {
    	String activeDBName = getActiveDB();
    	return getInbuildDBDetails(activeDBName);
    }
    
    /**
     * Describes the bundled database. A SQL Server type is first replaced by whichever bundled
     * server getDBName finds; then "mysql" gets user "root" and anything else is treated as
     * PostgreSQL with user "postgres". Database, host and port are fixed as "adap", "localhost"
     * and 33307 (a Long) for both types. The map is also printed to standard output.
     */
    public static HashMap getInbuildDBDetails(String dbServer) throws Exception {
    	HashMap dbDetMap = new HashMap();
    	if (dbServer.equalsIgnoreCase("mssql")) {
			dbServer = getDBName();  
		}   	
    	if (dbServer.equals("mysql")) {
    		dbDetMap.put("DB_SERVER_TYPE", "MySQL Server"); // No I18N
    		dbDetMap.put("USERNAME", "root"); // No I18N    	
    	} else {
    		dbDetMap.put("DB_SERVER_TYPE", "PostgreSQL Server"); // No I18N
    		dbDetMap.put("USERNAME", "postgres");
    	}
    	dbDetMap.put("DB_SERVER_NAME", dbServer);
    	dbDetMap.put("DB_NAME","adap");
    	dbDetMap.put("HOST_NAME","localhost");
    	dbDetMap.put("PORT", new Long(33307));
    	System.out.println(dbDetMap);
    	return dbDetMap;
    }
    

    
    /**
     * Returns "mysql" when server.home/mysql/bin exists and "postgres" otherwise; only the
     * existence of that path is checked.
     */
    private static String getDBName() {
    	String dbName = "postgres";
    	String dbHome = System.getProperty("server.home") + File.separator + "mysql" + File.separator + "bin";   	
    	File file = new File(dbHome);  
    	if(file.exists()) {
    		dbName = "mysql";
    	} 	
    	return dbName;
    }
    
    /**
     * Checks HAS_DBACCESS for the database first and falls back to IS_ROLEMEMBER('db_owner')
     * inside it; the result is true if either returns true. The fallback calls setCatalog, so the
     * caller's connection stays switched to dbName afterwards. An error is printed and the result
     * so far is returned.
     */
    public static boolean hasDBAccess(Connection conn, String dbName) {
    	ConsoleOut.println("Going to check Whether given user has enough Permission or not.");
    	boolean hasAccess = false;
    	PreparedStatement ps = null;
    	Statement stmt = null;
    	ResultSet rs = null;
        try {
        	ps = conn.prepareStatement("SELECT HAS_DBACCESS(?)");
        	ps.setString(1, dbName);
        	rs =  ps.executeQuery();
        	if(rs.next()) {
        		hasAccess = rs.getBoolean(1);
        		ConsoleOut.println("User has enough permission");
        	}
        	if(!hasAccess) {
        		ConsoleOut.println("User has not enough permission, going to check the db_owner privileges");
        		conn.setCatalog(dbName);
        		stmt = conn.createStatement();
        		rs = stmt.executeQuery("SELECT IS_ROLEMEMBER('db_owner')");
        		if(rs.next()) {
        			hasAccess = rs.getBoolean(1);
        			ConsoleOut.println("User has DB Owner Permission");
        		}
        		if(!hasAccess) {
        			ConsoleOut.println("User has not DB Owner Permission");
        		}
        	}
        } catch(Exception ex) {
        	ex.printStackTrace();
        } finally {
        	try{
        		if(rs != null) {
        			rs.close();
        		}
        		if(ps != null) {
        			ps.close();
        		}
        		if(stmt != null) {
        			stmt.close();
        		}
        	} catch(Exception ex) {
        		ex.printStackTrace();
        	}
        }
    	return hasAccess;
    }
    
    /**
     * Switches the connection's catalog to dbName and counts the tables in
     * INFORMATION_SCHEMA.TABLES; for PostgreSQL only schemas whose name contains "public" are
     * counted. Returns true only for a count of 0. A failed query or an empty result returns
     * false, so an unreachable database never counts as fresh.
     */
    public static boolean isFreshDB(Connection conn, String dbName, boolean isPostgresDB, Logger logger) {
    	ConsoleOut.println("Check the given database is empty.");
    	ResultSet rs = null;
    	Statement  stmt = null;
    	try {
    		String query = "SELECT COUNT(TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES";
    		if(isPostgresDB) {
    			query = query + " WHERE TABLE_SCHEMA LIKE '%public%'";
    		}
    		conn.setCatalog(dbName);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			if(rs.next()) {
				int tablesCount = rs.getInt(1);
				String msg = "Table count in DB: "+dbName+" ==>  "+tablesCount;
				logger.log(Level.INFO, msg);
				ConsoleOut.println(msg);
				return tablesCount == 0;
			}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		try{
    			if(rs != null) {
    				rs.close();
    			}
    			if(stmt != null) {
    				stmt.close();
    			}
    		} catch(Exception ex) {
    			ex.printStackTrace();
    		} 
    	}
    	return false;
    }
    
    /**
     * Builds the same core connection properties as updateDBConfigFile but only returns them: it
     * writes no file, skips the persistence update and adds no second data source. SQL Server
     * ignores the instance name and always uses the port. MySQL gets no exception sorter and no
     * truncation flag. PostgreSQL stores the password unencrypted and has the Unicode flags on its
     * URL.
     */
    public static Properties getUpdatedDBParams(String server, String host, String port, String dbName,  boolean isWinAuthType, String user, String pwd, String instanceName) throws Exception {
                Properties updatedDBConfig = new Properties();
		String connectionUrl =  null;
                String driverName =  null;
                String userName = user;
                String passWord = pwd;
                String dbAdapter = null;
                String sqlGenerator = null;
		String portNumber = port;
		String dbParamsFile = System.getProperty("SERVER_HOME") + File.separator + "conf" + File.separator + "database_params.conf"; // NO I18N
		String dbPersistenceConfFile = System.getProperty("SERVER_HOME") + File.separator + "conf" + File.separator + "Persistence" + File.separator + "persistence-configurations.xml";
                
		if ("mysql".equals(server)) {
			connectionUrl = "jdbc:mysql://"+host+":"+portNumber+"/"+dbName+"?useUnicode=true&characterEncoding=UTF-8"; // NO I18N
                        driverName = "org.gjt.mm.mysql.Driver"; // NO I18N
                        dbAdapter = "com.adventnet.db.adapter.mysql.MysqlDBAdapter"; // NO I18N
                        sqlGenerator = "com.adventnet.db.adapter.mysql.MysqlSQLGenerator"; // NO I18N
                        if((pwd != null) && (!pwd.equals(""))) {
                            updatedDBConfig.setProperty("password", passWord); // NO I18N
                        }
                        updatedDBConfig.setProperty("username", userName); // NO I18N
                        
		} else if ("mssql".equals(server)) {
			connectionUrl = MSSQL_CONNECTION_STRING+host;
			if ((port != null) && (!port.equalsIgnoreCase(""))) {
				connectionUrl = connectionUrl + ":"+port;
			} 
			connectionUrl = connectionUrl + ";databaseName="+dbName; // NO I18N;
                        connectionUrl = connectionUrl + mssql_ssl_require;
                        driverName = MSSQL_DRIVER_NAME; // NO I18N
                        dbAdapter = "com.adventnet.db.adapter.mssql.MssqlDBAdapter"; // NO I18N
                        sqlGenerator = "com.adventnet.db.adapter.mssql.MssqlSQLGenerator"; // NO I18N			
			if (!isWinAuthType) {
				updatedDBConfig.setProperty("password", CryptoUtil.encrypt(passWord, 2)); // NO I18N
				updatedDBConfig.setProperty("username", userName); // NO I18N
			} else {
				connectionUrl = connectionUrl + ";integratedSecurity=true";
			}
			updatedDBConfig.setProperty("exceptionsorterclassname", "com.adventnet.db.adapter.mssql.MssqlExceptionSorter"); // NO I18N
		} else if ("postgres".equals(server)) {
			connectionUrl = "jdbc:postgresql://"+host+":"+portNumber+"/"+dbName+"?useUnicode=true&characterEncoding=UTF-8"; // NO I18N
			driverName = "org.postgresql.Driver"; // NO I18N
			dbAdapter = "com.adventnet.db.adapter.postgres.PostgresDBAdapter"; // NO I18N
        	sqlGenerator = "com.adventnet.db.adapter.postgres.PostgresSQLGenerator"; // NO I18N
        	if((pwd != null) && (!pwd.equals(""))) {
        		updatedDBConfig.setProperty("password", passWord); // NO I18N
        	}
        	updatedDBConfig.setProperty("username", userName); // NO I18N
        	updatedDBConfig.setProperty("superuser_pass", "<POSTGRES_SUPERUSER_PASSWORD>"); // NO I18N
                updatedDBConfig.setProperty("exceptionsorterclassname", "com.adventnet.db.adapter.postgres.PostgresExceptionSorter"); // No I18N
		}
		updatedDBConfig.setProperty("minsize", "1"); // NO I18N
		updatedDBConfig.setProperty("maxsize", "20"); // NO I18N
		updatedDBConfig.setProperty("transaction_isolation", "TRANSACTION_READ_COMMITTED"); // NO I18N
		updatedDBConfig.setProperty("url", connectionUrl); // NO I18N
                updatedDBConfig.setProperty("drivername", driverName); // NO I18N
                updatedDBConfig.setProperty("dbadapter",dbAdapter); // NO I18N
                updatedDBConfig.setProperty("sqlgenerator",sqlGenerator); // NO I18N
                return updatedDBConfig;
   }
    
    /**
     * After migration, sets TABLE_SIZE to '-' in every row of AUDMetaTable and AUDBackUpMetaTable
     * on the destination connection from DBMigrationUtil. If the first update fails the second is
     * skipped. Failures are only printed, and the statement and connection are closed either way.
     */
    public void postMigrationTask(){
        Connection connection = null;
        Statement statement = null;
        try{
            connection = DBMigrationUtil.getDestConnection();
            statement = connection.createStatement();
            statement.executeUpdate("UPDATE AUDMetaTable SET TABLE_SIZE='-'"); // No I18N
            statement.executeUpdate("UPDATE AUDBackUpMetaTable SET TABLE_SIZE='-'"); // No I18N
        } catch(SQLException e){
            e.printStackTrace();
        } finally {
        	QueryUtil.close(null, statement, connection);
        }        
       
    }
    /**
     * True only when pgsql/bin/postgres.exe exists under server.home and pgsql/data there is a
     * directory.
     */
    public static boolean isPostgreSQLAvailable() {
	    boolean isPostgreSQLAvailable = false;
        String serverHome = System.getProperty("server.home");
        String postgresBin = serverHome+File.separator+"pgsql"+File.separator+"bin"+File.separator+"postgres.exe";
        File postgres = new File(postgresBin);
        if(postgres.exists()) {
        	String postgresData = serverHome+File.separator+"pgsql"+File.separator+"data";
        	postgres = new File(postgresData);
        	if(postgres.isDirectory()) {
        		isPostgreSQLAvailable = true;
        	} 	
        } 
        return isPostgreSQLAvailable;
	}
   
   /**
    * Returns "Proceed Further" when the port can be used, otherwise a message. Port 33307 is
    * refused without probing while MySQL is active. Any other value is parsed and probed on the
    * bindaddress property, which defaults to "localhost". A non-numeric port reaches the catch,
    * and its NumberFormatException message is returned.
    */
   public static String checkGivenPortAvailable(String sport) {
	   String retValue = "Proceed Further";
	   try {
		   String activeDB = getActiveDB();
		   if(sport.equals("33307") && activeDB.equalsIgnoreCase("mysql")) {
			   retValue = "Please Use Different Port. MySQL already use this Port. Please change the port";  //No I18N
		   } else {
			   int port = Integer.parseInt(sport);
			   if(HandShakeUtil.isServerListening(System.getProperty("bindaddress", "localhost"),	port)) {
				   retValue = "Some other application use given port ["+sport+"], Please Change the port" ; //No I18N
			   }
		   }
	   } catch(Exception ex) {
		  retValue = ex.getMessage();
		  ex.printStackTrace();
	   }
	   return retValue;
   }
   
   /**
    * Switches the startup files from MySQL to PostgreSQL. In setCommonEnv.bat and wrapper.conf,
    * lines containing the DB_HOME or db.home marker have "mysql" replaced by "pgsql". Then
    * startDB.bat and stopDB.bat are copied from tools/postgres/bin into bin. Errors are logged and
    * not rethrown.
    */
   public static void updateConfigFile(String dbName, Logger logger) {
	   try {
		   String serverHome = System.getProperty("server.home");
		   String setCommEnvPath = serverHome+File.separator+"bin"+File.separator+"setCommonEnv.bat";
		   String wrapperConfPath = serverHome+File.separator+"conf"+File.separator+"wrapper.conf";
		   rewriteFile(setCommEnvPath, "set DB_HOME", "mysql", "pgsql");
		   rewriteFile(wrapperConfPath, "-Ddb.home", "mysql", "pgsql");
		   String toolPgsqlBin = serverHome+File.separator+"tools"+File.separator+"postgres"+File.separator+"bin";
		   String serverBin = serverHome+File.separator+"bin";
		   String[] fileNames = {"startDB.bat","stopDB.bat" };
		   moveFiles(toolPgsqlBin, serverBin, fileNames , logger); 
	   } catch(Exception ex) {
		   ex.printStackTrace();
		   logger.info("Had Issue to update the Config File. Error is "+ex.getMessage());
	   }
   }
   
   /**
    * Copies each named file line by line from sourcePath to dstnPath, overwriting the destination
    * and leaving the source in place. Line endings become the platform separator, and every line
    * is logged. An error ends the loop, so the remaining files are not copied.
    */
   public static void moveFiles(String sourcePath, String dstnPath, String[] fileNames, Logger logger) {
	   File oldFile = null;
	   FileReader fr = null;
	   BufferedReader br = null;
	   File newFile = null;
	   FileWriter fw = null;
	   BufferedWriter bw = null;
	   try {
		   for(int i=0;i<fileNames.length;i++) {
			   logger.info("Start to copy the content in file "+fileNames[i]);
			   oldFile = new File(sourcePath+File.separator+fileNames[i]);
			   fr = new FileReader(oldFile);
			   br = new BufferedReader(fr);
			   String line = br.readLine();
			   newFile = new File(dstnPath+File.separator+fileNames[i]);
			   fw = new FileWriter(newFile);
			   bw = new BufferedWriter(fw);
			   while(line != null) {
				   bw.write(line);
				   bw.newLine();
				   logger.info("Line :: "+line);
				   line = br.readLine();
			   }
			   bw.flush();
			   bw.close();
			   logger.info("Copied content Successfully in file "+fileNames[i]);
		   }
	   } catch(Exception ex) {
		   ex.printStackTrace();
		   logger.info("Problem while copying the content . Error is :: "+ex.getMessage());
	   }		   
   }
   
   /**
    * Reads the whole file into memory, then truncates it and writes the new text. Only lines
    * containing condition change, and String.replace replaces every occurrence on such a line:
    * "set DB_HOME=..\mysql" becomes "set DB_HOME=..\pgsql". A read error happens before the writer
    * opens, which leaves the file untouched. Errors are printed, not thrown, but close failures
    * propagate.
    */
   public static void rewriteFile(String filePath, String condition, String strToBeReplaced, String replaceString) throws Exception {
	    FileInputStream fstream = null;
		BufferedReader br = null;
		FileWriter write = null;
		try{
			fstream = new FileInputStream(filePath);
			br = new BufferedReader(new InputStreamReader(fstream));
			StringBuilder sb = new StringBuilder();
			String strLine;
			while ((strLine = br.readLine()) != null)   {
				if(strLine.indexOf(condition) != -1) {
					strLine = strLine.replace(strToBeReplaced, replaceString);
				}
				sb.append(strLine).append(System.getProperty("line.separator")); // No I18N
			}
			write = new FileWriter(filePath, false);
			write.write(sb.toString());
			write.flush();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if(write != null) {
				write.close();
			}
			if(br != null) {
				br.close();
			}
			if(fstream != null) {
				fstream.close();
			}
		}
   }
   
   /**
    * Rejects a name that contains any of the listed sequences; Pattern.quote makes each one match
    * literally, and ignoring case matters only for "\l" and "\g". "my_db" passes, "my-db" and "my
    * db" fail, and "" passes because nothing matches. A null name throws inside the loop, and the
    * catch answers false.
    */
   public static boolean isValidDBName(String dbName) {
	   try {
		   String[] invalidStrings = {"--", "**", "/*", "*/", "//", "\\", "!!", "\\l", "\\g", ";"," ", "-"}; // No I18N
		   for(String checkString : invalidStrings) {
				Pattern p = Pattern.compile(Pattern.quote(checkString), Pattern.CASE_INSENSITIVE);
				if(p.matcher(dbName).find() == true) {
					return false;
				}
		   }
		   return true;
	   } catch(Exception ex) {
		   ex.printStackTrace();
	   }
	   return false;
   }
   
   /**
    * True only when sys.symmetric_keys in the connection's current database holds the database
    * master key row; an error also gives false.
    */
   public static boolean isMasterKeyExists(Connection conn) {
	   	ConsoleOut.println("Check Whether DB Master Key already created or not");
	   	ResultSet rs = null;
	   	boolean result = false;
	   	Statement stmt = null;
	   	try {
			String query = "select name from sys.symmetric_keys where name = '##MS_DatabaseMasterKey##'";
			stmt  = conn.createStatement();
			rs = stmt.executeQuery(query);
			if(rs.next()) {
				result = true;
				ConsoleOut.println("Already DB Master Key created.");
			}
	   	} catch(Exception ex) {
	   		ex.printStackTrace();
	   		ConsoleOut.println("Error While checking the Master key available ."+ ex.getMessage());
	   	} finally {
	   		try{
	   			if(rs != null) {
	   				rs.close();
	   			}
	   			if(stmt != null)  {
	   				stmt.close();
	   			}
	   		} catch (Exception ex) {
	   			ex.printStackTrace();
	   		}
	   	}
	   	return result;
   }
   
   /**
    * Tests the key by opening it with the certificate and closing it again. The result is true
    * only if both statements succeed; any exception gives false.
    */
   public static boolean isSymmetricKeyAssociated(Connection conn, String symmetrickey, String certificateName)
   {
	    ConsoleOut.println("Check Symmetric key already avail or not.");
	   	boolean result = false;
	   	Statement stmt = null;
	   	try {
                    stmt  = conn.createStatement();
                    String query = "OPEN SYMMETRIC KEY "+symmetrickey.replaceAll("'", "''")+" DECRYPTION BY CERTIFICATE "+certificateName.replaceAll("'", "''");
                    stmt.execute(query);
                    stmt.execute("CLOSE SYMMETRIC KEY " +symmetrickey.replaceAll("'", "''"));
                    result = true;
	   	} catch(Exception ex) {
	   		ex.printStackTrace();
	   		ConsoleOut.println("Exception while checking Symmetric Key. Error : "+ex.getMessage());
	   	} finally {
	   		try{
	   			if(stmt != null) {
	   				stmt.close();
	   			}
	   		} catch(Exception ex) {
	   			ex.printStackTrace();
	   		}
	   	}
	   	return result;
   }
   
   /**
    * Returns 0 when the password opens the master key, the SQL Server error code when opening
    * fails with an SQLException, and -1 for a null password or any other exception. Single quotes
    * are doubled so the password stays inside the SQL string literal. On success the key is closed
    * again at once.
    */
   public static int testMasterKey(Connection conn, String masterKeyPassword) {
	   	int errorCode = 0;
	   	Statement stmt = null;
	   	try {
	   		stmt  = conn.createStatement();
	   		if(masterKeyPassword == null) {
	   			return -1;
	   		}
	   		String query = "OPEN MASTER KEY DECRYPTION BY PASSWORD = '"+masterKeyPassword.replaceAll("'", "''")+"'";
                        stmt.execute(query);
                        stmt.execute("CLOSE MASTER KEY");
	   	} catch(SQLException ex) {
	   		errorCode = ex.getErrorCode();
	   		ConsoleOut.println("Error While Open the Master Key with given Password. Error Code is "+errorCode);	   		
	   	} catch(Exception ex) {
	   		ex.printStackTrace();
	   		return -1;
	   	} finally {
	   		try{
	   			if(stmt != null) {
	   				stmt.close();
	   			}
	   		} catch(Exception ex) {
	   			ex.printStackTrace();
	   		}
	   	}
	   	return errorCode;
   }
   
   /**
    * True only when the migrate_legacy_conf_status key in the xnode conf file reads "success",
    * ignoring case. A missing file, a missing key or any other value gives false.
    */
   public static boolean checkDEMigrationStatus(Logger logger) {
	   boolean status = true;
	   try {
		   String confFile = System.getProperty("server.home")+File.separator+"conf"+File.separator+"DataEngine"+File.separator+"engines"+File.separator+"xnode"+File.separator+"dataengine-xnodes.conf";
		   String value = getPropertyValue("1.xnode.dr.migrate_legacy_conf_status", confFile);
		   logger.info("DE Data Migration Status - "+value);
		   if(value == null || !value.toLowerCase().equals("success")) {
			   status = false;
		   }
	   } catch(Exception ex) {
		   status = false;
		   ex.printStackTrace();
	   }
	   return status;
   }
   
   /**
    * Builds a 15-character password from a 90-character table in which "$#%" appears six times and
    * the digits twice, so those characters come up more often than any letter. nextDouble lies in
    * [0,1), so rnd runs from 0 to 89 and always falls inside the table. If anything throws, a
    * fixed password is returned instead.
    */
   public static String getMasterKeyPwd(Logger logger){
	   String passwd = "";
	   try {
		   String matrix = "ABCDEFGHIJKLM$#%NOPQRSTUVWXYZ$#%0123456789$#%abcdefghijklmn$#%opqrstuvwxyz$#%0123456789$#%";
		   int count = 15;
		   for(int i=0 ; i< count; i++)
		   {
			   SecureRandom generator = new SecureRandom();
			   long range = 90;				
			   int rnd = (int) (range * generator.nextDouble() );
			   passwd =  passwd + matrix.substring(rnd,(rnd+1));
		    }
	   } catch (Exception ex) {
		   ex.printStackTrace();
		   logger.info("We cant get the password from hash. So, we set the default password");
		   passwd = "Password@123456789";
	   }
	   return passwd;
   }
   
   /**
    * Decrypts masterkey.password from the mssql section of the persistence configuration. If it
    * equals the literal default, ignoring case, a new password from getMasterKeyPwd replaces it in
    * the configuration. Returns the password now in use, or null when the section or key is absent
    * or an error occurs. No SQL runs here, so only the stored value changes.
    */
   public static  String updateDBMkPwd(Logger logger){
		String dbMKPwd = null;
		try {
			HashMap hmap = getConfigurationProps(FileConstants.PERSISTANCE_CONFIGURATION_XML);
			if(hmap != null && hmap.get("mssql") != null) {
				Properties propVal = (Properties)hmap.get("mssql");
				if(propVal.getProperty("masterkey.password") != null) {
					dbMKPwd = CryptoUtil.decrypt(propVal.getProperty("masterkey.password"),2);
					if(dbMKPwd.equalsIgnoreCase("Password123")) {
						logger.info("Using Default Master key , So, we need to change it for complaince");
						dbMKPwd = getMasterKeyPwd(logger);
						updateDBMkPwd(dbMKPwd, logger);
					} 
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return dbMKPwd;
	}
   
   /**
    * Wraps ConfigurationParser: returns its configuration properties and merges its configuration
    * values into the static confNameVsValue. Any error returns null, which callers must check.
    */
   public static HashMap getConfigurationProps(String persPath){
		try{			
			ConfigurationParser confPars = new ConfigurationParser(persPath);
			HashMap hmap = confPars.getConfigurationProps();
			confNameVsValue.putAll(confPars.getConfigurationValues());			
			return hmap;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
   
   /**
    * Encrypts the password with CryptoUtil mode 2, the mode updateDBMkPwd(Logger) decrypts with,
    * and writes it as masterkey.password in the mssql section. Errors are logged, not thrown.
    */
   public static void updateDBMkPwd(String pwd, Logger logger) {
		logger.info("Going to update the Master Key Password\n"); // No I18N
		ConsoleOut.println("Going to update the Master Key Password\n"); // No I18N
		try {
			pwd = CryptoUtil.encrypt(pwd, 2);
			HashMap<String, Properties> confNameVsProps = new HashMap<>();  
			Properties prop = new Properties();
			prop.put("masterkey.password", pwd); // No I18N
			confNameVsProps.put("mssql", prop); // No I18N	
			ConfigurationParser.writeExtendedPersistenceConfFile(null, confNameVsProps, null, null);
			logger.info("Successfully updated the Master key password.\n"); // No I18N
			ConsoleOut.println("Successfully updated the Master key password.\n"); // No I18N
		} catch(Exception ex) {
			ex.printStackTrace();
			logger.info("Error updating the Master Key Password"+ex.getMessage()+"\n"); 
		}
   }
   
   /**
    * Copies database_params.conf and customer-config.xml into a new backup/conf_backup_<millis>
    * folder; the timestamp keeps each backup separate. A missing source is skipped, and failures
    * are only printed.
    */
   public static void backupConfFiles(Logger logger) {
	   try {
		   String confBackupDir = System.getProperty("server.home")+File.separator+"backup"+File.separator+"conf_backup_"+System.currentTimeMillis();
		   makeDirectory(confBackupDir);
		   String confFolder = System.getProperty("server.home")+File.separator+"conf";
		   copyFile(confFolder+File.separator+"database_params.conf", confBackupDir+File.separator+"database_params.conf", logger);
		   copyFile(confFolder+File.separator+"customer-config.xml", confBackupDir+File.separator+"customer-config.xml", logger);
	   }
	   catch(Exception ex) {
		   ex.printStackTrace();
	   }
   }
   
   private static boolean copyFile(String in, String out, Logger logger) {
   	return copyFile(new File(in), new File(out), logger);
   }
   
   /**
    * Streams the file in 10240-byte chunks, overwriting out. Returns false only when an exception
    * occurs; a missing source copies nothing and still returns true.
    */
   private static boolean copyFile(File in, File out, Logger logger) {
		FileInputStream input = null;
		FileOutputStream output = null;
		BufferedInputStream binput = null;
		try{
			final int BUFFER = 10240;
			byte data[] = new byte[BUFFER];
			int count;
			if(in.exists()) {
				input = new FileInputStream(in);
				output = new FileOutputStream(out);
				binput = new BufferedInputStream(input, BUFFER);
				while((count = binput.read(data, 0, BUFFER)) != -1) {
					output.write(data, 0, count);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		} finally{
			try{
				if(output != null) output.close(); 
				if(binput != null) binput.close();
				if(input != null) input.close();
			} catch(Exception e) {
                        	logger.log(Level.INFO,"Exception has occured while closing the streams :"+e); // NO NLS
                        }
		}
		return true;
	}
   
   /**
    * Creates the directory, with any missing parents, when nothing exists at the path; an existing
    * directory is left alone. Errors are only printed.
    */
   private static void makeDirectory(String filePath) {
		try	{
			File file = new File(filePath);
			if(file.exists() && file.isDirectory() == false) {
				file.mkdirs();
			} else if(file.exists() == false) {
				file.mkdirs();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
   
   
}
