/*
 * Reconfigures which database server the application uses: it probes a candidate MySQL, SQL Server
 * or PostgreSQL server, creates the target database, checks the server version and rewrites the
 * stored connection settings. Most readers go through getPropertyValue, which rereads
 * conf/database_params.conf under the SERVER_HOME system property on every call, so that property
 * must be set first. Server-level URLs without a database come from getConnectionURL and
 * isDBServerRunning, while updateDBConfigFile, constructConnectionURL and getUpdatedDBParams each
 * build full URLs with their own segment order. updateDBConfigFile updates the persistence
 * configuration through updateXMLFile and then overwrites the properties file. The bcp helpers run
 * bcp.exe through cmd and inspect its console output.
 */
package com.adventnet.sym.adsm.common.server.mysql;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.mfw.Starter;
import com.adventnet.persistence.ConfigurationParser;
import com.adventnet.persistence.PersistenceInitializer;
import com.calvodex.adssp.server.db.adapter.ADSSPPostgresDBAdapter;
import com.calvodex.adssp.server.util.CommonUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChangeDBServer {
	/**
	 * PostgreSQL database used as the connection target when no application database can be
	 * assumed; createDB and isDBServerRunning append it to a server-level URL.
	 */
	private static final String DEFAULT_PGSQL_DATABASE = "template1";
	
	/**
	 * With no arguments, or with one argument other than --console, the GUI is started; with
	 * --console or two or more arguments only the jars are loaded.
	 */
	public static void main(String[] args) throws Exception {
		// Runs before the argument checks, so it happens even when no GUI is started.
		Starter.LoadJars();
		if (args.length == 1) {
			if (!"--console".equals(args[0].trim())) {
				ChangeDBServerGUI.main(args);
			}
		} else if (args.length == 0) {
			ChangeDBServerGUI.main(args);
		}
	}

	/**
	 * Opens a server-level connection and issues CREATE DATABASE with the name quoted in each
	 * dialect's identifier syntax, doubling any closing quote character inside it. Any stype other
	 * than mysql or mssql takes the PostgreSQL path. SQL errors are not thrown; the caller gets
	 * executeQuery's message text.
	 */
	public static String createDB(String stype, String server, String port, String dbName, boolean isWinAuthType, String domain, String user, String pword, Boolean sslConnection) throws Exception {
		String conUrl = getConnectionURL(stype, server, port, isWinAuthType, domain, sslConnection);

		if (stype.equalsIgnoreCase("mysql")) {
			// Example: the name a`b becomes `a``b`; the database defaults to the utf8 character
			// set and utf8_general_ci collation.
			return executeQuery(conUrl, user, pword, "create database `" + dbName.replace("`", "``") + "` DEFAULT CHARACTER SET utf8 DEFAULT COLLATE utf8_general_ci");
		} else if (stype.equalsIgnoreCase("mssql")) {
			// Example: the name a]b becomes [a]]b].
			return executeQuery(conUrl, user, pword, "create database [" + dbName.replace("]", "]]") + "]");
		} else {
			return executeQuery(conUrl+DEFAULT_PGSQL_DATABASE, user, pword, "create database \"" + dbName.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\"");
		}
	}
	
	/**
	 * Maps the stored driver class to a server type; any driver name other than the MySQL and
	 * PostgreSQL ones yields mssql.
	 */
	public static String getActiveDB() throws Exception {
		String stype = "mssql";
		String driverName = getPropertyValue("drivername");
		if( driverName.equals("org.gjt.mm.mysql.Driver") ) {
			stype = "mysql";	
		} else if( driverName.equals("org.postgresql.Driver") ) {
			stype = "postgres";	
		}
		return stype;
	}
	
	/**
	 * Returns null when the key is absent. A missing file raises an exception, but a read failure
	 * is only printed and then yields null from the empty Properties.
	 */
	public static String getPropertyValue(String key) throws Exception {
		FileInputStream fis = null;
		String dbfile = System.getProperty("SERVER_HOME") + File.separator + "conf" + File.separator + "database_params.conf";
		if(!new File(dbfile).isFile()) {
			throw new Exception("datasource file not found ["+dbfile+"]");
		}
		Properties pro = new Properties();
		try {
			fis = new FileInputStream(new File(dbfile));
			pro.load(fis);
		} catch(Exception e) {	
			e.printStackTrace();
		} finally {
			if (fis != null) {	
				fis.close();
			}
		}
		return pro.getProperty(key);
	}
	
	/**
	 * Compares a proposed configuration with the stored one: the user name case-insensitively, the
	 * password against the decrypted stored value, then the URL from constructConnectionURL
	 * against the stored url. Any exception, including a null stored url or an unknown server
	 * type, ends in false.
	 */
	public static boolean isSameDBConfiguration(String serverType, String host, String port, String dbName, String username, String password, boolean isWinAuthType, String domain, Boolean sslConnection)
	{
		try {
			String oldUserName = getPropertyValue("username");
			if(oldUserName == null || !oldUserName.equalsIgnoreCase(username))
			{
				return false;
			}
			String oldpassword = getPropertyValue("password");
			if(oldpassword == null){
				oldpassword = "";
			}
			// An empty stored password is compared as empty rather than decrypted; non-empty
			// values use the same CryptoUtil mode 2 that updateDBConfigFile encrypts with.
			if(!oldpassword.equals(""))
			{
				oldpassword = CryptoUtil.decrypt(oldpassword, 2);
			}
			if(!password.equalsIgnoreCase(oldpassword))
			{
				return false;
			}
			String newConnectURL = constructConnectionURL(serverType, host, port, dbName, isWinAuthType, domain, sslConnection);
			String oldConnectURL = getPropertyValue("url");
			if(newConnectURL.equals(oldConnectURL)){
				return true;
			} else if(serverType.equals("postgres") && oldConnectURL.equals(newConnectURL + "?useUnicode=true&characterEncoding=UTF-8")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Windows authentication is inferred from the stored URL alone; updateDBConfigFile writes
	 * Domain= only for SQL Server with integrated authentication.
	 */
	public static boolean isWinAuthType() throws Exception
	{
		boolean isWinAuthType = false;
		String connectionURL = getPropertyValue("url");
		if(connectionURL.indexOf("Domain=") != -1)
		{
			isWinAuthType = true;
		}
		return isWinAuthType;
	}
	
	/**
	 * updateDBConfigFile writes encrypt= only into SQL Server URLs, so this is true only for an
	 * SSL SQL Server configuration.
	 */
	public static boolean isSSLEnabled() throws Exception
	{
		boolean isSSLEnabled = false;
		String connectionURL = getPropertyValue("url");
		if(connectionURL.indexOf("encrypt=") != -1)
		{
			isSSLEnabled = true;
		}
		return isSSLEnabled;
	}
	
	/**
	 * Parses the stored URL into HOST, PORT, DATABASE and USERNAME, plus DOMAINNAME for SQL Server
	 * with a domain, only when selectedServer matches the active type; otherwise host stays
	 * localhost and port and database stay empty. Because a LinkedHashMap keeps first-insertion
	 * order, SQL Server results list DOMAINNAME and DATABASE before HOST.
	 */
	public static HashMap<String, String> getDBDetails(String selectedServer) throws Exception{
		HashMap<String, String> hash = new LinkedHashMap<String, String>();
		String activeDB = getActiveDB();
		String connectionURL = getPropertyValue("url");
		String userName = getPropertyValue("username");
		String dbName = "";
		String dbServer = "localhost";
		String port = "";
		
		if ("mysql".equals(activeDB) && selectedServer.equals("mysql")) {
			dbServer = connectionURL.substring(connectionURL.indexOf("://") + 3, connectionURL.lastIndexOf(":"));
			port = connectionURL.substring(connectionURL.indexOf(dbServer) + dbServer.length() + 1, connectionURL.lastIndexOf("/"));
			dbName = connectionURL.substring(connectionURL.indexOf(port) + port.length() + 1, connectionURL.indexOf("?"));
		} else if ( "mssql".equals(activeDB) && selectedServer.equals("mssql")  ) {
			dbServer = connectionURL.substring(connectionURL.indexOf("://") + 3, connectionURL.lastIndexOf(":"));
			port = connectionURL.substring(connectionURL.indexOf(dbServer) + dbServer.length() + 1, connectionURL.indexOf(";"));
			if(connectionURL.indexOf("Domain=") != -1)
			{
				dbName = connectionURL.substring(connectionURL.indexOf("DatabaseName=") + 13, connectionURL
						.indexOf(";Domain="));

				// The domain ends at ;useNTLMv2= when that segment exists, otherwise at
				// ;integratedSecurity=; the offset 7 skips "Domain=".
				String domainName = connectionURL.substring(
						connectionURL.indexOf("Domain") + 7,
						connectionURL.indexOf(";useNTLMv2=") >= 0 ? connectionURL.indexOf(";useNTLMv2=") : connectionURL.indexOf(";integratedSecurity="));
				hash.put("DOMAINNAME", domainName);
			}
			else
			{
				// Without a domain, everything after DatabaseName= to the end of the URL is taken
				// as the name.
				dbName = connectionURL.substring(connectionURL.indexOf("DatabaseName=") + 13, connectionURL.length());
			}
			hash.put("DATABASE", dbName);
		} else if ( "postgres".equals(activeDB) && selectedServer.equals("postgres")  ) {
			dbServer = connectionURL.substring(connectionURL.indexOf("://") + 3, connectionURL.lastIndexOf(":"));
			port = connectionURL.substring(connectionURL.indexOf(dbServer) + dbServer.length() + 1, connectionURL.lastIndexOf("/"));
			dbName = connectionURL.substring(connectionURL.indexOf(port) + port.length() + 1, ((connectionURL.indexOf("?") != -1) ? connectionURL.indexOf("?") : connectionURL.length() ) );
		}
		
		hash.put("HOST", dbServer);
		hash.put("PORT", port);
		// For SQL Server this stores the same value again and keeps the key's earlier position in
		// the map.
		hash.put("DATABASE", dbName);
		hash.put("USERNAME", userName);
		return hash;
	}

	/**
	 * Builds a URL that names only host and port, with no database, and loads the matching driver
	 * class so DriverManager can find it. Unknown types return an empty string and load nothing.
	 * isWinAuthType, domain and sslConnection only affect SQL Server.
	 */
	public static String getConnectionURL(String stype, String server, String port, boolean isWinAuthType, String domain, Boolean sslConnection) throws Exception {
		String dbUrl = "";
		if ("mssql".equals(stype)) {
			if(isWinAuthType)
			{
				dbUrl = "jdbc:sqlserver://" + server + ":" + port + ";Domain="+domain+";integratedSecurity=true";
			}
			else
			{
				dbUrl = "jdbc:sqlserver://" + server + ":" + port;
			}
			if(sslConnection){
				dbUrl = dbUrl + ";encrypt=true";
			}
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		} else if ("mysql".equals(stype)) {
			dbUrl = "jdbc:mysql://" + server + ":" + port + "/";
			Class.forName("org.gjt.mm.mysql.Driver");
		}else if ("postgres".equals(stype)) {
			dbUrl = "jdbc:postgresql://" + server + ":" + port + "/";
			Class.forName("org.postgresql.Driver");
		}
		return dbUrl;
	}
	
	/**
	 * Runs one update statement on a fresh connection. It returns either the fixed success text or
	 * the exception message, so callers must compare against that text to detect failure. The
	 * statement is closed before the connection, and errors while closing are only printed.
	 */
	public static String executeQuery(String conUrl, String user, String pword, String query) throws Exception {
		String message = "Successfully Executed !!!";
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = DriverManager.getConnection(conUrl, user, pword);
			stmt = conn.createStatement();
			stmt.executeUpdate(query);
		} catch (Exception e) {
			message = e.getMessage();
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception descve) {
					descve.printStackTrace();
				}
			}
		}
		return message;
	}

	/**
	 * Returns "yes" when a connection can be opened, otherwise a message for the user. The URL is
	 * built as in getConnectionURL, except that PostgreSQL targets template1, so the probe does
	 * not depend on the application database existing.
	 */
	public static String isDBServerRunning(String stype, String server, String port, boolean isWinAuthType, String domain, String user, String pword, Boolean sslConnection) throws Exception {
		String isRunning = "yes";
		String dbUrl = null;
		if ("mssql".equals(stype)) {
			if(isWinAuthType)
			{
				dbUrl = "jdbc:sqlserver://" + server + ":" + port + ";Domain="+domain+";integratedSecurity=true";
			}
			else
			{
				dbUrl = "jdbc:sqlserver://" + server + ":" + port;
			}
			if(sslConnection){
				dbUrl = dbUrl + ";encrypt=true";
			}
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		} else if ("mysql".equals(stype)) {
			dbUrl = "jdbc:mysql://" + server + ":" + port + "/";
			Class.forName("org.gjt.mm.mysql.Driver");
		} else if ("postgres".equals(stype)) {
			dbUrl = "jdbc:postgresql://" + server + ":" + port + "/" + DEFAULT_PGSQL_DATABASE;
			Class.forName("org.postgresql.Driver");
		}
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(dbUrl, user, pword);
		} catch (Exception e) {
			// The first matching phrase decides the message; "refused" is matched against the raw
			// message, the later phrases against the lowercased message.
			if (e.getMessage().indexOf("refused") > 0) {
				if("mssql".equals(stype)){
					isRunning = "Unable to connect to the MSSQL server. Please verify the following:\n\n1)  Check whether the MSSQL server is running.\n2)  Check for correct Server Name and Port number.\n3)  Check if a firewall blocks the port "+port+", on the server. \n4)  MSSQL Server is not configured to use TCP/IP. Enable TCP/IP for Remote Connections. \nNote: To check whether TCP/IP is enabled or the port is blocked, use \"telnet <server_host> <portnumber>\"\n";
				}
				else if("mysql".equals(stype)){
					isRunning = "Unable to connect to the MySQL server. Please verify the following:\n\n1)  Check whether the MySQL server is running.\n2)  Check for correct Server Name and Port number.\n3)  If the MySQL server is running on remote machine, check if a firewall blocks the port "+port+", on the server.";
				}
				else {
					isRunning = "Unable to connect to the PgSQL server. Please verify the following:\n\n1)  Check whether the PgSQL server is running.\n2)  Check for correct Server Name and Port number.\n3)  If the PgSQL server is running on remote machine, check if a firewall blocks the port "+port+", on the server.";
				}
			} else if (e.getMessage().toLowerCase().indexOf("access denied") > 0) {
				isRunning = "Access denied :-( please check the User name and password";
			} else if (e.getMessage().toLowerCase().indexOf("port out of range") > 0) {
				isRunning = "Out of range :-( Invalid port number";
			} else if (e.getMessage().toLowerCase().indexOf("unknownhost") > 0) {
				isRunning = "Unknown Host " + server + " : Please check the server name you have entered";
			} else if (e.getMessage().toLowerCase().indexOf("unable to find valid certification path") > 0) {
				isRunning = "Please add the MS SQL SSL certificate in ADSelfService Plus' Java KeyStore";
			} else {
				// Any error matching none of the phrases is passed through as its own message.
				isRunning = e.getMessage();
			}
		} finally {
			// Closes only a connection that was opened and is still open.
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		}
		return isRunning;
	}
	
	/**
	 * Encrypts the password with CryptoUtil mode 2, builds the URL and adapter, generator and
	 * exception sorter class names for the chosen server, updates the persistence configuration,
	 * then replaces database_params.conf. A null or empty pwd means no password key is written.
	 */
	public void updateDBConfigFile(String server, String host, String port, String dbName, boolean isWinAuthType, String domain, String user, String pwd, String serverdir, Boolean sslConnection) throws Exception {
		Properties updatedDBConfig = new Properties();
		String connectionUrl = null;
		String driverName = null;
		String userName = user;
		String passWord = null;
		String dbAdapter = null;
		String sqlGenerator = null;
		String portNumber = port;
		String exceptionSorter = null;
		String dbParmasFile = System.getProperty("SERVER_HOME") + File.separator + "conf" + File.separator + "database_params.conf";
		String dbPersistenceConfFile = System.getProperty("SERVER_HOME") + File.separator + "conf" + File.separator + "Persistence" + File.separator + "persistence-configurations.xml";

		if(pwd != null && !pwd.equals("")){
			passWord = CryptoUtil.encrypt(pwd,2);
		}

		if("mysql".equals(server))
		{
			// The MySQL URL carries jdbcCompliantTruncation=false in addition to the Unicode
			// options.
			connectionUrl = "jdbc:mysql://" + host + ":" + portNumber + "/" + dbName + "?useUnicode=true&characterEncoding=UTF-8&jdbcCompliantTruncation=false";
			driverName = "org.gjt.mm.mysql.Driver";
			dbAdapter = "com.adventnet.db.adapter.mysql.MysqlDBAdapter";
			sqlGenerator = "com.adventnet.db.adapter.mysql.MysqlSQLGenerator";
			exceptionSorter = "com.adventnet.db.adapter.mysql.MysqlExceptionSorter";
			if(passWord!= null)
			{
				updatedDBConfig.setProperty("password", passWord);	
			}
		}
		else if("mssql".equals(server))
		{
			// Segment order is host:port, optional ;encrypt=true, ;DatabaseName=, then optional
			// ;Domain=...;integratedSecurity=true; getDBDetails relies on the port ending at the
			// first semicolon and the domain following the database name.
			connectionUrl = "jdbc:sqlserver://" + host + ":" + portNumber;
			if(sslConnection){
				connectionUrl += ";encrypt=true";
			}
			connectionUrl += ";DatabaseName="+dbName;
			if(isWinAuthType){
				connectionUrl += ";Domain="+domain+";integratedSecurity=true";
			}
			driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			dbAdapter = "com.adventnet.db.adapter.mssql.MssqlDBAdapter";
			sqlGenerator = "com.adventnet.db.adapter.mssql.MssqlSQLGenerator";
			exceptionSorter = "com.adventnet.db.adapter.mssql.MssqlExceptionSorter";
			if(passWord!= null)
			{
				updatedDBConfig.setProperty("password", passWord);	
			}
		}
		else if("postgres".equals(server))
		{
			connectionUrl = "jdbc:postgresql" + "://" + host + ":" + portNumber + "/" + dbName + "?charSet=UTF-8";
			driverName = "org.postgresql.Driver";
			dbAdapter = "com.adventnet.db.adapter.postgres.PostgresDBAdapter";
			sqlGenerator = "com.adventnet.db.adapter.postgres.PostgresSQLGenerator";
			exceptionSorter = "com.adventnet.db.adapter.postgres.PostgresExceptionSorter";
			if(passWord!= null)
			{
				updatedDBConfig.setProperty("password", passWord);	
			}
		}
		
		// The persistence configuration is written before the properties file, so an exception
		// there leaves database_params.conf unchanged.
		updateXMLFile(server, dbPersistenceConfFile);
		updatedDBConfig.setProperty("minsize", "1");
		updatedDBConfig.setProperty("maxsize", "20");
		updatedDBConfig.setProperty("transaction_isolation", "TRANSACTION_READ_COMMITTED");
		updatedDBConfig.setProperty("url", connectionUrl);
		updatedDBConfig.setProperty("drivername", driverName);
		updatedDBConfig.setProperty("username", userName);
		updatedDBConfig.setProperty("dbadapter", dbAdapter);
		updatedDBConfig.setProperty("sqlgenerator", sqlGenerator);
		updatedDBConfig.setProperty("exceptionsorterclassname", exceptionSorter);
		
		// The whole file is replaced, so keys not set above are dropped. Lines are written as raw
		// key = value text with no escaping, in Hashtable enumeration order rather than insertion
		// order, encoded with the platform default charset.
		OutputStream out = new FileOutputStream(dbParmasFile);
		for (Enumeration e = updatedDBConfig.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String configLine = key + " = " + updatedDBConfig.getProperty(key) + "\n";
			byte[] buf = configLine.getBytes();
			out.write(buf);
		}
		out.close();
	}

	/**
	 * serverdir is the path of persistence-configurations.xml. When product-config.xml exists
	 * under the product home, the values go through ConfigurationParser. Otherwise the XML file is
	 * edited in place. StartDBServer is always set to false. The crash handler is the PostgreSQL
	 * or SQL Server sorter for those types and the MySQL sorter for anything else.
	 */
	private void updateXMLFile(String newDBServer, String serverdir) throws Exception{
		String value = "false";
		String dbCrachHandler = "postgres".equals(newDBServer) ? "com.adventnet.db.adapter.postgres.PostgresExceptionSorter": "com.adventnet.db.adapter.mysql.MysqlExceptionSorter";
		if("mssql".equals(newDBServer)){
			dbCrachHandler = "com.adventnet.db.adapter.mssql.MssqlExceptionSorter";
		}

		String xml_path = serverdir;
		// The product home falls back from SERVER_HOME to server.home and then product.home.
		String productHome = System.getProperty("SERVER_HOME");
		if (productHome == null) {
			productHome = System.getProperty("server.home") != null ? System.getProperty("server.home") : System.getProperty("product.home");
		}

		String productConfigFile = productHome + File.separator + "conf"+ File.separator + "product-config.xml";
		if (new File(productConfigFile).exists()) {
			HashMap<String, String> confNameVsValue = new HashMap<String, String>();
			confNameVsValue.put("DBName",newDBServer);
			confNameVsValue.put("StartDBServer",value);
			confNameVsValue.put("DSAdapter",newDBServer);
			// DBCrashHandler is written only when the loaded persistence configuration already has
			// a value for it.
			if (PersistenceInitializer.getConfigurationValue("DBCrashHandler") != null) {
				confNameVsValue.put("DBCrashHandler", dbCrachHandler);
			}		
			ConfigurationParser.writeExtendedPersistenceConfFile(confNameVsValue, null, null, null);

		} else {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new FileInputStream(xml_path));
			NodeList attributes = doc.getElementsByTagName("configuration");
			// Only existing configuration elements whose name is one of the four keys are changed;
			// missing ones are not added.
			for (int i = 0; i < attributes.getLength(); i++) {
				Element ele = (Element) attributes.item(i);
				String attributeName = ele.getAttribute("name");
				if ("DBName".equals(attributeName)) {
					ele.setAttribute("value", newDBServer);
				}
				if ("StartDBServer".equals(attributeName)) {
					ele.setAttribute("value", value);
				}
				if ("DSAdapter".equals(attributeName)) {
					ele.setAttribute("value", newDBServer);
				}
				if ("DBCrashHandler".equals(attributeName)) {
					ele.setAttribute("value", dbCrachHandler);
				}
			}
			// Writes the edited document back over the same file with indentation turned on.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new File(xml_path));
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);
		}
	}
	
	/**
	 * Returns "BCP OK" when bcp.exe and bcp.rll both exist under SERVER_HOME/bin and running bcp
	 * -? prints at least one line. It returns "SQL Native Client" when bcp prints nothing. If
	 * starting the process throws, the result stays "BCP OK".
	 */
	public static String  checkBCPFiles() {
		String bcpError = "BCP OK";
		String mysqlDir = System.getProperty("SERVER_HOME") + File.separator + "bin" + File.separator;
		File bcpexe = new File(mysqlDir+"bcp.exe");
		File bcprll = new File(mysqlDir+"bcp.rll");
		
		if(bcpexe.exists() && bcprll.exists()){
			BufferedReader in = null;
			try {
				// The command uses the relative path ..\bin\bcp.exe, resolved from the process
				// working directory rather than from SERVER_HOME.
				Process p = new ProcessBuilder("cmd","/c","..\\bin\\bcp.exe","-?").start();
				in = new BufferedReader(new InputStreamReader(p.getInputStream())); 
				String bcpOut = in.readLine();
				if(bcpOut == null){
					bcpError = "SQL Native Client";
				}
			} catch( Exception ex ) {
				ex.printStackTrace();
			} finally {
				if(in != null){
					try {
						in.close();
					} catch(Exception ee) { 	
						ee.printStackTrace();
					} 
				}
			}		
		} else {
			// If either file is missing, this fixed string is returned and nothing is run.
			bcpError = "adssp.system.dbconfig.copy_paste_bcp_files";
		}
		return bcpError;
	}
	
	/**
	 * Runs a bcp queryout export with each argument as its own list element, adding -T for a
	 * trusted connection or -U and -P otherwise. It returns the standard output lines joined with
	 * no separator; on failure it returns whatever was read so far, possibly empty. The export
	 * file query.out is relative to the working directory.
	 */
	private static String executeBCPQuery(String serverName, boolean isWinAuthType, String userName, String pwd, String query ) {
		String output = "";
		List<String> commandToExecute = new ArrayList<>(Arrays.asList("cmd", "/c", "..\\bin\\bcp.exe", query, "queryout", "query.out", "-S", serverName, "-c"));
		if (isWinAuthType) {
			commandToExecute.add("-T");
		} else {
			commandToExecute.add("-U");
			commandToExecute.add(userName);
			commandToExecute.add("-P");
			commandToExecute.add(pwd);
		}
		BufferedReader in = null;
		try {
			Process p = new ProcessBuilder(commandToExecute).start();
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			for (String line = ""; (line = in.readLine()) != null;) {
				output += line;
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		} finally {
			if(in != null){
				try {
					in.close();
				} catch(Exception ee) {
					ee.printStackTrace();
				}
			}
		}
		return output;
	}
	
	public static String checkBCPQuery( String serverName, boolean isWinAuthType, String userName, String pwd ) {
		String queryOut = executeBCPQuery(serverName, isWinAuthType, userName, pwd, "select * from INFORMATION_SCHEMA.Tables");
		// Only the presence of "Named Pipes" in bcp's output is checked; any other output,
		// including none, counts as "BCP OK".
		return queryOut.indexOf("Named Pipes") != -1 ? "Please enable the option Using both TCP/IP and named pipes in Remote Connections.\n For more information click on OK" : "BCP OK";
	}
	
	/**
	 * Returns the LicenseType attribute of the first UserInfo element, and for "Registered"
	 * appends a hyphen and the first Product element's Type. Any error is printed: the result is
	 * then empty, or just "Registered" if only the Product lookup failed.
	 */
	public static String getLicenseType()
	{
		String licenseType = new String();
		try
		{
			String separator = File.separator;
			String license_path = System.getProperty("SERVER_HOME") + separator + "lib" + separator + "AdventNetLicense.xml";
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new FileInputStream(license_path));
			licenseType = ((Element) (doc.getElementsByTagName("UserInfo")).item(0)).getAttribute("LicenseType");
			if (licenseType.equals("Registered"))
			{
				licenseType = licenseType + "-"+((Element) (doc.getElementsByTagName("Product")).item(0)).getAttribute("Type");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return licenseType;
	}
	
	/**
	 * Builds the URL that isSameDBConfiguration compares with the stored one. An unknown type
	 * yields null, which that caller turns into false through its catch.
	 */
	private static String constructConnectionURL(String serverType, String host, String port, String dbName, boolean isWinAuthType, String domain, Boolean sslConnection)
	{
		String connectionUrl = null;
		if ("mysql".equals(serverType)) {
			connectionUrl = "jdbc:mysql://" + host + ":" + port + "/" + dbName + "?useUnicode=true&characterEncoding=UTF-8";
		} else if("mssql".equals(serverType)) {
			connectionUrl = "jdbc:sqlserver://" + host;
			if(port != null && !port.equalsIgnoreCase("")){
				connectionUrl += ":" + port;
			}
			// With Windows authentication and a non-null domain the database goes in a
			// DatabaseName segment with the domain; otherwise it is appended after a slash.
			// ;encrypt=true always comes last.
			if(isWinAuthType && domain!= null){
				connectionUrl += ";DatabaseName="+dbName+";Domain="+domain+";integratedSecurity=true";
			} else{
				connectionUrl += "/" + dbName;
			}
			if(sslConnection){
				connectionUrl += ";encrypt=true";
			}
		} else if("postgres".equals(serverType)) {
			connectionUrl = "jdbc:postgresql" + "://" + host + ":" + port + "/" + dbName;
		}
		return connectionUrl;
	}
	
	/**
	 * Unpacks the destination settings by key. IS_WIN_AUTH and SSL_CONNECTION must be non-null
	 * Booleans, because they are unboxed into the private overload's boolean parameters.
	 */
	public static Properties getUpdatedDBParams( Hashtable destDBProps ) throws Exception {
		String userName = (String)destDBProps.get("USERNAME");
		String passWord = (String)destDBProps.get("PASSWORD");
		String host =(String)destDBProps.get("HOST");
		String port = (String)destDBProps.get("PORT");
		String destDB = (String)destDBProps.get("DESTINATION_DB");
		String dbName = (String)destDBProps.get("DB_NAME");
		Boolean isWinAuthType =(Boolean)destDBProps.get("IS_WIN_AUTH");
		Boolean sslConnection =(Boolean)destDBProps.get("SSL_CONNECTION");
		
		return getUpdatedDBParams( destDB,  host, port, dbName,  userName,  passWord, isWinAuthType, sslConnection );
	}
	
	/**
	 * Builds, without writing, the properties for a destination server. MySQL and PostgreSQL keep
	 * the password as given. SQL Server encrypts it with the one-argument CryptoUtil.encrypt and,
	 * under Windows authentication, sets no user name or password and no Domain segment.
	 */
	private static Properties getUpdatedDBParams(String destDB, String host, String port, String dbName, String userName, String passWord, boolean isWinAuthType, boolean sslConnection) throws Exception {
		Properties updatedDBConfig = new Properties();
		String connectionUrl = null;
		String driverName = null;;
		String dbAdapter = null;
		String sqlGenerator = null;
		if("mysql".equals(destDB)){
			updatedDBConfig.setProperty("username", userName);
			connectionUrl = "jdbc:mysql://" + host + ":" + port + "/" + dbName + "?useUnicode=true&characterEncoding=UTF-8";
			driverName = "org.gjt.mm.mysql.Driver";
			dbAdapter = "com.adventnet.db.adapter.mysql.MysqlDBAdapter";
			sqlGenerator = "com.adventnet.db.adapter.mysql.MysqlSQLGenerator";
			if(passWord!= null && !"".equals(passWord)){
				updatedDBConfig.setProperty("password", passWord);
			}
		} else if("mssql".equals(destDB)){
			connectionUrl = "jdbc:sqlserver://" + host;
			if(port != null && !port.equalsIgnoreCase("")){
				connectionUrl += ":" + port;
			}
			// Here DatabaseName precedes ;integratedSecurity=true and ;encrypt=true, unlike the
			// order written by updateDBConfigFile.
			connectionUrl += ";DatabaseName=" + dbName;
			if(isWinAuthType){
				connectionUrl += ";integratedSecurity=true";
			}
			if(!isWinAuthType){
				updatedDBConfig.setProperty("username", userName);
				if(passWord!= null && !"".equals(passWord)){
					updatedDBConfig.setProperty("password", CryptoUtil.encrypt(passWord));
				}
			}
			if(sslConnection){
				connectionUrl += ";encrypt=true";
			}
			driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			dbAdapter = "com.adventnet.db.adapter.mssql.MssqlDBAdapter";
			sqlGenerator = "com.adventnet.db.adapter.mssql.MssqlSQLGenerator";
			updatedDBConfig.setProperty("exceptionsorterclassname", "com.adventnet.db.adapter.mssql.MssqlExceptionSorter");
		} else if("postgres".equals(destDB)){
			updatedDBConfig.setProperty("username", userName);
			connectionUrl = "jdbc:postgresql" + "://" + host + ":" + port + "/" + dbName + "?useUnicode=true&characterEncoding=UTF-8";
			driverName = "org.postgresql.Driver";
			dbAdapter = "com.adventnet.db.adapter.postgres.PostgresDBAdapter";
			sqlGenerator = "com.adventnet.db.adapter.postgres.PostgresSQLGenerator";
			if(passWord!= null && !"".equals(passWord)){
				updatedDBConfig.setProperty("password", passWord);
			}
			updatedDBConfig.setProperty("exceptionsorterclassname", "com.adventnet.db.adapter.postgres.PostgresExceptionSorter");
		}
		updatedDBConfig.setProperty("minsize", "1");
		updatedDBConfig.setProperty("maxsize", "20");
		updatedDBConfig.setProperty("transaction_isolation", "TRANSACTION_READ_COMMITTED");
		updatedDBConfig.setProperty("url", connectionUrl);
		updatedDBConfig.setProperty("drivername", driverName);
		updatedDBConfig.setProperty("dbadapter", dbAdapter);
		updatedDBConfig.setProperty("sqlgenerator", sqlGenerator);
		return updatedDBConfig;
	}
	
	/*
	 * Validates the specified database version against the ones supported by the product.
	 *
	 * Returns true for a supported version, false for an incompatible one.
	 */
	
	public static boolean validateVersion(String serverType, String host, String port, String dbName, String domain, String user, String password, boolean isWinAuthType, boolean sslConnection) {
		// The connection is opened at server level through getConnectionURL. The adapter is
		// created and initialized from getUpdatedDBParams. Any exception is printed, and the
		// method then returns true, as it does for a server type matched by no case.
		Connection conn = null;
		boolean isVersionCompatible = true;
		try {
			String conUrl = getConnectionURL(serverType, host, port, isWinAuthType, domain, sslConnection);
			conn = DriverManager.getConnection(conUrl, user, password);
			Properties dbProps = getUpdatedDBParams(serverType, host, port, dbName, user, password, isWinAuthType, sslConnection);
			DBAdapter dbAdapter = PersistenceInitializer.createDBAdapter(dbProps);
			dbAdapter.initialize(dbProps);
			switch(serverType){
				case "postgres":
					// Versions at or above the adapter's exclusive maximum are rejected without asking the adapter
					DatabaseMetaData dbm = conn.getMetaData();
					// The version is formed as major.minor text and parsed, e.g. major 15 and
					// minor 2 give 15.2.
					Float dbVer = new Float((dbm.getDatabaseMajorVersion()+"."+dbm.getDatabaseMinorVersion()));
					if(dbVer >= ADSSPPostgresDBAdapter.MAX_DB_VERSION_EXCLUSIVE){
						isVersionCompatible = false;
						break;
					}
				// PostgreSQL versions below the limit fall through to here, so each recognized
				// type ends with the adapter's own check on the open connection.
				case "mssql":
				case "mysql":
					isVersionCompatible = dbAdapter.validateVersion(conn);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Only the connection is handed to CommonUtil for closing, whether or not an exception
			// occurred.
			CommonUtil.closeResources(new Object[]{conn});
		}
		return isVersionCompatible;
	}

}
