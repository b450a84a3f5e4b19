/*
 * Checks and collects data from a HANA database for a custom data-collection framework. callMain
 * and CheckAuthentication both go through getConnection, which builds a JDBC URL and credentials
 * from the supplied properties, opens the shared con field and reports availability, response time
 * or a translated error. For on-demand instances getConnection first calls openDBtunnel, which
 * runs an external SDK script and caches the returned URL and credentials per host_instance key
 * for one hour in two static maps. After an unclassified SQL failure, removeTunnelCache drops that
 * entry so the caller's single retry opens a fresh tunnel. callMain then passes the open
 * connection to SapHanaEUMDataCollector and turns its map into key=value result lines, and both
 * callers close con when done.
 */
package com.me.apm.server.hana.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.hana.datacollection.SapHanaEUMDataCollector;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class SapHanaDataCollector implements CustomDCInf {
	
	 /**
	  * Assigned by each getConnection call and then used and closed by the calling method, so one
	  * instance carries connection state between these calls.
	  */
	 Connection con = null;
	 /**
	  * Keyed by host + "_" + instance; the value is the time in milliseconds up to which a cached
	  * tunnel is reused, set to open time plus 3,600,000 ms. It is static, so every instance
	  * shares it.
	  */
	 static Map<String, Long> nextTunnelOpenTime = new HashMap<String, Long>();
	 /**
	  * Tunnel connection settings (jdbcUrl, dbUser, dbUserPassword, dbSchema) under the same key
	  * as nextTunnelOpenTime; an entry is only added after a successful tunnel open.
	  */
	 static Map<String, Properties> dbTunnelProps = new HashMap<String, Properties>();
	 /**
	  * host_instance for on-demand or host_port_instance for on-premise, used only in log and
	  * error text.
	  */
	 String nameToPrint = "";
	 boolean isOndemand = false;
	 /**
	  * Set true only when an on-demand connect fails with an SQL message that matches none of the
	  * known patterns; it tells the callers to try getConnection a second time.
	  */
	 boolean isTunnelIssue = false;
	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties toreturn = new Properties();
		try {
			toreturn = getConnection(props);
			// retry once after the cached tunnel was dropped
			if(isOndemand && isTunnelIssue) {
			toreturn = getConnection(props);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(con!= null) {
				con.close();
				}
			}catch(Exception ex) {
				AMLog.debug("SAPHANA: CheckAuthentication: Error while closing public connection instance for "+nameToPrint);
				ex.printStackTrace();
			}
		}
		return toreturn;
	}

	@Override
	public String callMain(Properties props) {
		StringBuilder hanaData = new StringBuilder();
		HashMap hanadataMap = new HashMap();
		try {
			Properties authProps=getConnection(props);
			// retry once after the cached tunnel was dropped
			if(isOndemand && isTunnelIssue) {
			authProps = getConnection(props);
			}
			hanaData.append("\n").append("script_availability=").append(authProps.getProperty("script_availability")).append("\n");
			hanaData.append("\n").append("script_responsetime=").append(authProps.getProperty("script_responsetime")).append("\n");
			
			String error = authProps.getProperty("error");
			// An empty error, a null error and the literal string "null" all count as no error.
			if(error!= null && !"".equals(error) && !"null".equals(error)) {
				hanaData.append("script_message=").append(error).append("\n");
				hanaData.append("script_code=error\n");
			} else if((con == null || con.isClosed()) ){
				AMLog.debug("SAPHANA: Connection is closed after checkAuthentication for "+nameToPrint);
				return hanaData.toString();
			}else if(con!= null){
				int resourceid = Integer.parseInt(props.getProperty("resourceid"));
				// The last collection time and the display name reach the EUM collector through
				// props, together with the open connection.
				long lastPollTime = getLastpolledTime(resourceid);
				props.setProperty("lastPolledTime", String.valueOf(lastPollTime));
				props.setProperty("nameToPrint", nameToPrint);
				SapHanaEUMDataCollector hanadc = new SapHanaEUMDataCollector();
				hanadataMap = hanadc.startDataCollection(props, con);
				String changePassword = "";
				// When the collected result carries isPasswordChangeRequired=true, only the health
				// lines are written and the collected metrics are left out.
				Properties attributes = AgentUtil.getInstance().getDiscoveryResultAsProps(hanadataMap);
				if (attributes.containsKey("isPasswordChangeRequired")) {
					changePassword =(String) attributes.get("isPasswordChangeRequired");
				}
				if("true".equalsIgnoreCase(changePassword)) {
					error = FormatUtil.getString("am.saphana.error.changeuserpassword");
					hanaData.append("script_health=1\n");
					hanaData.append("script_health_message=").append(error).append("\n");
				} else {
				hanaData.append(AgentUtil.getInstance().getResultString(hanadataMap));
				hanaData.append("script_code=information\n");
				hanaData.append("script_message=am.datacollection.success\n");
				}
			}
		} catch (Exception ex) {
			// Exceptions are printed, and whatever text was built up to that point is still
			// returned.
			ex.printStackTrace();
		}finally {
			try {
				if(con!= null) {
				con.close();
				}
			}catch(Exception ex) {
				AMLog.debug("SAPHANA: callMain: Error while closing public connection instance "+nameToPrint);
				ex.printStackTrace();
			}
		}
		AMLog.info("SAPHANA: hanaData for "+nameToPrint+":\n"+hanaData);
		return hanaData.toString();
	}
	
	/**
	 * Reads the latest COLLECTIONTIME stored for the resource. It returns 0 when there is no row
	 * or the query fails, and JDBC getLong also gives 0 for an SQL NULL, so a resource with no
	 * data yet yields 0.
	 */
	public long getLastpolledTime(int resourceid) {
		long time = 0L;
		 String query = "select max(COLLECTIONTIME) as TIME from AM_ManagedObjectData where RESID="+resourceid;
		 ResultSet rs = null;
		 try {
			 rs = AMConnectionPool.executeQueryStmt(query);
			 if(rs.next()) {
				 time = rs.getLong("TIME");
			 }
		 }catch(Exception ex) {
			 ex.printStackTrace();
		 }finally {
			 AMConnectionPool.closeResultSet(rs);
		 }
		return time;
		
	}
	
	/**
	 * On success it returns script_availability=0, availability=1, authentication=passed and
	 * script_responsetime. On every failure path it returns returnAuthFailed with a message. The
	 * connection itself is left in con.
	 */
	public Properties getConnection(Properties props) {
		
		Driver d = null;
		Properties toreturn = new Properties();
		DBSocketConnection dbCon = new DBSocketConnection();
		long starttime = System.currentTimeMillis();
		long connectiontime = 0l;
		String drivername = "com.sap.db.jdbc.Driver";
		try {
			// The driver is loaded by reflection. If that fails, the message names
			// user.dir/classes as the place where the driver jar is expected.
			d=(Driver)Class.forName(drivername).newInstance();
		}catch(Exception e) {
			e.printStackTrace();
			String location = System.getProperty("user.dir")+File.separator+"classes";
			return returnAuthFailed(FormatUtil.getString("am.saphana.error.driverNotFound",new String[]{location}));
		}
		try {
			String host = props.getProperty("host");
			String instance = props.getProperty("instance");
			String url = "";
			if(instance.equals("SYSTEMDB")) {
				url = "jdbc:sap://"+host+":"+props.getProperty("port");
			}else {
			 url = "jdbc:sap://"+host+":"+props.getProperty("port")+"/?databaseName="+instance;
			}
			String userName = (props.getProperty("dbUser")!= null)?props.getProperty("dbUser"):"";
			String password = (props.getProperty("dbPassword") != null)?props.getProperty("dbPassword"):"";
			// Defaults are a 20 connect timeout and SSL off.
			String timeout = (props.getProperty("timeout")!= null)?props.getProperty("timeout"):"20";
			String ssl = (props.getProperty("SSL") !=null)?props.getProperty("SSL"):"false";
			isOndemand = Boolean.valueOf(props.getProperty("isOndemand"));
			if(isOndemand) {
				nameToPrint = new StringBuilder(host).append("_").append(instance).toString();
				AMLog.debug("SAPHANA: GetConnection:HanaOndemand for Host_Instance: "+nameToPrint);
			// A tunnel error ends the attempt before any connect. Otherwise each tunnel value
			// overrides the configured URL, schema, user or password only when it is present and
			// not "null".
			Properties onDemandProps = openDBtunnel(props);
			String error = (onDemandProps != null)?onDemandProps.getProperty("error"):"";
			if(error != null && !"".equals(error) && !"null".equals(error)) {
				AMLog.debug("SAPHANA: Error: OpenTunnel for : "+nameToPrint+" errormsg: "+error);
				return returnAuthFailed(error);
			} else {
				url = (onDemandProps.getProperty("jdbcUrl")!= null && !"null".equals(onDemandProps.getProperty("jdbcUrl")))?onDemandProps.getProperty("jdbcUrl"):url;
				instance = (onDemandProps.getProperty("dbSchema")!= null && !"null".equals(onDemandProps.getProperty("dbSchema")))?onDemandProps.getProperty("dbSchema"):instance;
				userName = (onDemandProps.getProperty("dbUser")!= null && !"null".equals(onDemandProps.getProperty("dbUser")))?onDemandProps.getProperty("dbUser"):userName;
				password = (onDemandProps.getProperty("dbUserPassword")!= null && !"null".equals(onDemandProps.getProperty("dbUserPassword")))?onDemandProps.getProperty("dbUserPassword"):password;
			}
			}else {
				nameToPrint = new StringBuilder(host).append("_").append(props.getProperty("port")).append("_").append(instance).toString();
				AMLog.debug("SAPHANA: GetConnection: HanaOnpremise: for Host_port_Instance: "+nameToPrint);
			}
		Properties dbConn = new Properties();
		// currentschema is the instance name, or the tunnel's dbSchema when one was returned.
		dbConn.setProperty("currentschema", instance);
		dbConn.setProperty("url", url);
		dbConn.setProperty("userName", userName);
		dbConn.setProperty("passWord", password);
		dbConn.setProperty("driverName", drivername);
		dbConn.setProperty("connectTimeout", timeout);
		dbConn.setProperty("ssl", ssl);
		if(props.getProperty("hostnameinCertificate")!= null) {
		dbConn.setProperty("hostnameinCertificate", props.getProperty("hostnameinCertificate"));
		}
		try {
			AMLog.debug("SAPHANA: Trying to connect with Host_DB: "+nameToPrint+", using url: "+url);
			con = dbCon.connect(dbConn);
			// If connect returns null and the stored exception does not mention trustAnchors,
			// toreturn ends up holding only script_responsetime. callMain then finds no error,
			// sees con is null and returns early.
			if(con != null) {
				toreturn.setProperty("script_availability", "0");
				toreturn.setProperty("availability", "1");
				toreturn.setProperty("authentication", "passed");
				AMLog.debug("SAPHANA: Connection Successful:"+nameToPrint);
			} else if(SecurityUtil.isValid(dbCon.exception)) {
				String exception = String.valueOf(dbCon.exception);
				if(exception.indexOf("java.security.InvalidAlgorithmParameterException: the trustAnchors parameter must be non-empty") !=-1) {
				return returnAuthFailed(FormatUtil.getString("am.saphana.ssl.cert.fail.message"));
				}
				
			}
		}catch(SQLException e) {
			e.printStackTrace();
			String error = e.getMessage();
			AMLog.debug("SAPHANA:SQLException while connecting with :"+nameToPrint+" Error:"+error);
			// Known driver messages are mapped to localized text by substring checks, and the
			// first match wins. An unmatched message is returned unchanged; for on-demand it also
			// clears the tunnel cache so the retry opens a new tunnel.
			if(error.indexOf("authentication failed")!=-1) {
				error = FormatUtil.getString("am.saphana.error.authenticationFailed");
			} else if(error.indexOf("No suitable driver found")!=-1) {
				String location = System.getProperty("user.dir")+File.separator+"classes";
				error = FormatUtil.getString("am.saphana.error.driverNotFound",new String[]{location});
			}else if(error.indexOf("unable to find valid certification path") != -1){
				 error = FormatUtil.getString("am.saphana.ssl.cert.fail.message");
			}else if(error.indexOf("general error : SYSTEMDB not connected") !=-1){
				error = FormatUtil.getString("am.saphana.tenantport.err.message");
			}else if(error.indexOf("HANA Database instance is stopped") !=-1){
				error = FormatUtil.getString("am.saphana.instance.down.err.message");
			}else if(error.contains("general error: database '"+instance+"' not connected") || error.contains("general error: database '"+instance+"' does not exists")) {
				error = FormatUtil.getString("am.saphana.dbconnect.exception.err.message",new String[]{instance});
			}else if(error.contains("Object is closed: com.sap.db.jdbc.SecureChannelSession")) {
				error = FormatUtil.getString("am.saphana.ipaddress.restricted.err.message");
			}else if(error.contains("java.net.ConnectException") || error.contains("Connection refused")
					|| error.contains("Cannot connect to host") || error.contains("Unknown host")) {
				error = FormatUtil.getString("am.saphana.connect.exception.err.message");
			}else if(isOndemand){
				isTunnelIssue = true;
				removeTunnelCache(props);
			}
			return returnAuthFailed(error);
		}catch(Exception ex) {
			ex.printStackTrace();
			String error = ex.getMessage();
			AMLog.debug("SAPHANA:Error while connecting with :"+nameToPrint+" Error:"+error);
			return returnAuthFailed(error);
		}
		// The measured time covers driver loading, any tunnel opening and the connect itself.
		connectiontime = System.currentTimeMillis() - starttime;
		toreturn.setProperty("script_responsetime", String.valueOf(connectiontime));
		
		}catch(Exception ex) {
			ex.printStackTrace();
			String error = FormatUtil.getString("am.saphana.error.couldnotConnect")+nameToPrint;
			return returnAuthFailed(error);
			
		}
		return toreturn;
	}
	/**
	 * Builds the key the same way openDBtunnel does, so both maps lose the entry; any exception
	 * here is ignored.
	 */
	private void removeTunnelCache(Properties props) {
		try {
			String key = props.getProperty("host")+"_"+props.getProperty("instance");
			AMLog.debug("SAPHANA:Remove Tunnel cache:"+key);
			nextTunnelOpenTime.remove(key);
			dbTunnelProps.remove(key);
		}catch(Exception e) {
			
		}
		
	}

/**
 * The availability encoding is the reverse of the success case: script_availability=1 and
 * availability=0.
 */
private Properties returnAuthFailed(String error) {
	Properties toreturn = new Properties();
	toreturn.setProperty("script_availability", "1");
	toreturn.setProperty("availability", "0");
	toreturn.setProperty("error", error);
	toreturn.setProperty("authentication", "failed");
		return toreturn;
	}

/**
 * Reuses cached tunnel settings while they are unexpired. Otherwise it runs the SDK open-db-tunnel
 * command and parses its JSON output. The returned Properties always carries an "error" entry,
 * which is empty on success.
 */
private Properties openDBtunnel(Properties props) {
	Properties conProps = new Properties();
	String error = "";
	try {
		long currentTime = System.currentTimeMillis();
		String key = props.getProperty("host")+"_"+props.getProperty("instance");
		long previousTime = -1l;
		if(nextTunnelOpenTime.containsKey(key)) {
			previousTime = nextTunnelOpenTime.get(key);
		}
		Properties tunnelProps = new Properties();
		if(dbTunnelProps.containsKey(key)) {
			tunnelProps = dbTunnelProps.get(key);
		}
		
		AMLog.debug("SAPHANA: openDBtunnel:"+nameToPrint+" nextTunnelOpenTime: "+previousTime+" dbTunnelProps is Empty: "+tunnelProps.isEmpty());
		
		// Example: a tunnel opened at time T is stored with expiry T+3,600,000, so a call ten
		// minutes later reuses it and a call after an hour opens a new one.
		if(previousTime != -1L && currentTime <= previousTime && tunnelProps != null && !tunnelProps.isEmpty()) {
			AMLog.debug("SAPHANA: Tunnel is already opened for "+nameToPrint);
			conProps = (dbTunnelProps.containsKey(key))?dbTunnelProps.get(key):new Properties();
		} else {
			AMLog.debug("SAPHANA: Opening DB Tunnel."+nameToPrint);
			tunnelProps = new Properties();
			int exitCode = -1;
			String os = System.getProperty("os.name").toLowerCase();
			String command = "";
			int timeout = 300;
			// The script path is relative to the working directory: a .bat run through cmd on
			// Windows, otherwise a .sh run through sh.
			String filename = "hanacloud"+File.separator+"tools"+File.separator;
			if(AMAutomaticPortChanger.isWindows()) {
				filename = filename+"neo.bat";
				command = "cmd /c "+filename;
			}else {
				filename = filename+"neo.sh";
				command = "sh "+filename;	
			}
			File neoScript = new File(filename);
			// If the script file is missing, the SDK-not-found error is returned without running
			// anything.
			if(!neoScript.isFile()){
				error = FormatUtil.getString("am.saphana.error.sdkNotExists");
				conProps.setProperty("error", error);
			return conProps;
			}
			AMLog.debug("SAPHANA: Cloud Platform SDK exists");
			List arglist = new ArrayList();
			arglist.add("open-db-tunnel");
			arglist.add("--background");
			arglist.add("--output");
			arglist.add("json -h");
			arglist.add(props.getProperty("host"));
			arglist.add("-a");
			arglist.add(props.getProperty("accountName"));
			arglist.add("-u");
			arglist.add(props.getProperty("username"));
			arglist.add("--id");
			arglist.add(props.getProperty("instance"));
			arglist.add("-p");
			arglist.add(props.getProperty("password"));
			ProcessBuilderUtil pbu = new ProcessBuilderUtil(command, arglist, null, timeout);
			pbu.runProcess();
			// Any output on the process error stream sets the open-tunnel error, and getConnection
			// treats that as a failure.
			if(pbu.getErrorMsg()!= null && !pbu.getErrorMsg().isEmpty()) {
				error = FormatUtil.getString("am.saphana.error.openTunnel",new String[]{nameToPrint});
				AMLog.debug("SaphanadataCollector.opnDBtunnel :: Error : host::::"+props.getProperty("host")+" errorMsg::::"+pbu.getErrorMsg());
			}
			StringBuffer output = pbu.getOutputBuff();
			// The last argument is the password, so it is removed before the command is logged.
			arglist.remove(arglist.size()-1);
			AMLog.debug("SAPHANA: Command to open db tunnel( Password is hidden here) "+command+arglist);
			AMLog.debug("SAPHANA: Output From open db tunnel for "+nameToPrint+": (credentials hidden) error "+pbu.getErrorMsg());
			try {
			// The expected JSON has exitCode, errorMsg and a result object. Only exit code 0 with
			// an empty or "null" errorMsg is cached. A parse failure is just printed, so without
			// jdbcUrl getConnection falls back to the configured URL.
			JSONObject outputjson = new JSONObject(output.toString());
			exitCode = outputjson.getInt("exitCode");
			String errorMsg = outputjson.getString("errorMsg");
			if(exitCode == 0 && (errorMsg == null || "".equals(errorMsg) || "null".equals(errorMsg))){
			JSONObject result = outputjson.getJSONObject("result");
			conProps.setProperty("jdbcUrl", result.getString("jdbcUrl"));
			conProps.setProperty("dbUser", result.getString("dbUser"));
			conProps.setProperty("dbUserPassword", result.getString("dbUserPassword"));
			conProps.setProperty("dbSchema", result.getString("dbSchema"));
			AMLog.debug("SAP HANA Opened db tunnel successfully.");
			dbTunnelProps.put(key, conProps);
			nextTunnelOpenTime.put(key, currentTime+3600000);
			} else {
				error = FormatUtil.getString("am.saphana.error.errorFromCloud",new String[]{nameToPrint,errorMsg});
			}
			}catch(Exception e) {
				e.printStackTrace();
			}
		
		
	}
		
		}catch(Exception ex) {
			error = FormatUtil.getString("am.saphana.error.openTunnel",new String[]{nameToPrint});
			ex.printStackTrace();
		}
	AMLog.debug("SAPHANA:"+nameToPrint+" OpenTunnel Error is "+error);
	// An empty string here means success to getConnection, because it checks for empty, null and
	// "null".
	conProps.setProperty("error", error);
	return conProps;
	}
}
