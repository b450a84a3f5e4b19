package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MSSQLQueryConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class SelfHelpDBToolUtil {

	public int timeout = 60;
	public boolean useJTDSJDBC = true;

	/**
	 * Method to get all the monitors host details
	 * This method sets the host details in {resource-name:displayname(resource-host)} key value
	 * resource-name: Managed Object name value of the resource. ex., NMS_17
	 * displayname: Display name of the resource ex., MssqlDatabaseMonitor
	 * resource-host: Host of the resource ex., 203.0.113.2
	 */
	public static JSONObject getAllDbHostList() {
		JSONObject allDbHostList = new JSONObject();
		try {
			allDbHostList.put("MS SQL", getMssqlHostList());
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getAllDbHostList :: Exception while getting all the DB host details :: Error: "+e.getMessage());
            e.printStackTrace();
		}
		return allDbHostList;
	}
	
	/**
	 * Method to get all the Credentials saved in the Credential manager
	 * This method sets the credentials in {Credential-ID:Credential-Name} key value
	 * Credential-ID: Credential ID (key) ex., 1000180015
	 * Credential-Name: Credential name ex., MSSQL Credential 1
	 */
	public static JSONObject getDbCredentials() {
		JSONObject dbCredentials = new JSONObject();
		try {
			dbCredentials.put("MS SQL",getCredentialsFromCredManager("MSSQLDB:1433"));
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getDbCredentials :: Exception while all the credential details :: Error: "+e.getMessage());
            e.printStackTrace();
		}
		return dbCredentials;
	}
	
	/**
	 * Method to get the metrics list (key value pair) to be listed in the UI for all the database monitors
	 * The value set in this method will be listed over the checkboxes as metric names
	 */	
	public static JSONObject getMetricsList() {
		JSONObject metricsList = new JSONObject();
		try {
			metricsList.put("MS SQL", MSSQLQueryConstants.mssqlGroups);
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getMetricsList :: Exception while getting the metrics list to be listed in UI :: Error: "+e.getMessage());
            e.printStackTrace();
		}
		return metricsList;
	}
	
	/**
	 * Method to fetch all the MSSQL monitors details
	 * This method sets the host details in {resource-name:displayname(resource-host)} key value
	 * resource-name: Managed Object name value of the resource. ex., NMS_17
	 * displayname: Display name of the resource ex., MssqlDatabaseMonitor
	 * resource-host: Host of the resource ex., 203.0.113.2
	 */
	private static JSONObject getMssqlHostList() {
		JSONObject mssqlHostListJson = new JSONObject();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String query = "SELECT RESOURCENAME,DISPLAYNAME FROM AM_ManagedObject JOIN InetService ON NAME=RESOURCENAME WHERE TYPE='MSSQL-DB-server' ORDER BY DISPLAYNAME";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				String resourceName = rs.getString("RESOURCENAME");
				String displayName = rs.getString("DISPLAYNAME");
				mssqlHostListJson.put(resourceName, displayName+" ("+resourceName+")");
			}
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getMssqlHostList :: Exception while getting the host list for MSSQL monitors :: Error: "+e.getMessage());
            e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return mssqlHostListJson;
	}
	
	/**
	 * Method to get all the Credential Details saved in the Credential manager for the given type
	 * This method sets the credentials in {Credential-ID:Credential-Name} key value
	 * Credential-ID: Credential ID (key) ex., 1000180015
	 * Credential-Name: Credential name ex., MSSQL Credential 1
	 */
	public static JSONObject getCredentialsFromCredManager(String type) {
		JSONObject dbCredentials = new JSONObject();
		String credQuery = "select credentialid, Name from CREDENTIALMANAGER where type =?";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(credQuery);
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				long credentialID = rs.getLong(1);
				String credentialName = rs.getString(2);
				dbCredentials.put(String.valueOf(credentialID), credentialName);
			}
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getCredentialsFromCredManager :: Exception while getting the credentials list for the given type:"+type+" :: Error: "+e.getMessage());
            e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return dbCredentials;
	}
	
	/**
	 * Method to get all the arguments of the selected MSSQL monitor
	 * Pass the MSSQL resource/monitor name to get all the url arguments
	 * resource-name: Managed Object name value of the resource. ex., NMS_17
	 */
	public static JSONObject getMssqlMonitorArgs(String resourceName) {
		JSONObject monitorArgs = new JSONObject();
		long resourceId = 0;
		String host = "", userName = "", databaseName = "", kerberos = "", sslEncryption = "", driverType = "";
		int port = 1433;
		try {
			ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
			ResourceConfig res = (ResourceConfig)api.getCollectData(resourceName, "MSSQL");
			resourceId = res.getresourceID();
			host = res.getHostName();
		    port = res.getApplnDiscPort();
		    userName = res.getUserName();
		    databaseName = res.getDatabaseName();
		    kerberos = AMResourceConfigUtil.getKerberosAuthValue(resourceId);
		    sslEncryption = AMResourceConfigUtil.getSSLEncryptionValue(resourceId);
		    driverType = AMResourceConfigUtil.getDriverType(resourceId);
			
			monitorArgs.put("resourceId", resourceId);
			monitorArgs.put("host", host.isEmpty() ? "" : host);
			monitorArgs.put("port", port);
			monitorArgs.put("authType", userName.contains("\\") ? "Windows" : "SQL");
			monitorArgs.put("userName", userName.isEmpty() ? "" : userName);
			monitorArgs.put("namedInstance", !databaseName.isEmpty());
			monitorArgs.put("databaseName", databaseName.isEmpty() ? "" : databaseName);
			monitorArgs.put("kerberos", "true".equalsIgnoreCase(kerberos));
			monitorArgs.put("sslEncryption", "true".equalsIgnoreCase(sslEncryption));
			monitorArgs.put("driverType", driverType.isEmpty()  ? "" : driverType);
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getMssqlMonitorArgs :: Exception while getting and setting the arguments of the selected MSSQL monitor :: Error: "+e.getMessage());
            e.printStackTrace();
		} 
		return monitorArgs;
	}
	
	/**
	 * This method is to get the full query output from the given database and query
	 * This method returns the result set in a JSONArray which contains JSONObjects as rows
	 * columnname1:columnvalue11, columnname2:columnvalue12, ...
	 * columnname1:columnvalue21, columnname2:columnvalue22, ...
	 */
	public JSONArray getQueryOutput(Properties props, Connection con, String query) {
		JSONArray fullOutput = new JSONArray();
		String error = "";
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = con.prepareStatement(query);
			if (useJTDSJDBC) {
				ps.setQueryTimeout(timeout); // Query timeout is set only for the jTDS driver
			}

			rs = ps.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			int columncount = metaData.getColumnCount();

			String[] columnNames = new String[columncount];
    		int[] columnTypes = new int[columncount];

    		for(int i=1;i<=columnNames.length;i++) {
    			columnNames[i-1] = metaData.getColumnName(i);
    			columnTypes[i-1] = metaData.getColumnType(i);
    		}

    		while(rs.next()) {
    			JSONObject rowOutput = new JSONObject(); // contains single row output.
    			for(int i = 0;i < columncount;i++) {
    				String value;
    				int columnType = columnTypes[i];
    				if(columnType == Types.BIGINT || columnType == Types.TINYINT || columnType == Types.SMALLINT || columnType == Types.INTEGER) {
						long value1 = rs.getLong(i+1);
						rowOutput.put(columnNames[i], rs.wasNull() ? (Object) "" : (Object) value1);
    				} else {
						value = rs.getString(i+1);
						if(value == null) {
	    					value = "";
	    				} else {
	    					value = value.trim();
	    				}
	    				rowOutput.put(columnNames[i], value); // update the result set with new column name and that particular value
					}
    			}
    			fullOutput.put(rowOutput);
    		}
			
		} catch(SQLException e) {
			AMLog.debug("SelfHelpDBToolUtil :: getQueryOutput :: Exception while getting query output for Query : "+query+" :: Error: " + e.getMessage());
            e.printStackTrace();
            error = e.getMessage();
            if(error.contains("SELECT permission denied") || error.contains("SELECT permission was denied")){
                error = FormatUtil.getString("am.mssql.databaseuser.permissions", new String[]{"", DBUtil.getHelpLink()})+"<br>"+FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
            }
		} catch(Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getQueryOutput :: Exception while getting query output for Query : "+query+" :: Error: "+e.getMessage());
            e.printStackTrace();
            error = e.getMessage();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		props.setProperty("Error", error != null ? error : "");
		return fullOutput;
	}
	
	/**
	 * This method fetch and sets the query output for a single query
	 */
	public JSONObject getSingleQueryOutput(Connection con, String query) {
		JSONObject queryOutput = new JSONObject();
		
		try {
			Date queryStartDate = new Date();
			Properties errorProps = new Properties();
			JSONArray output = getQueryOutput(errorProps,con, query);
			String error = errorProps.getProperty("Error", "");
			if(!error.isEmpty()) {
				queryOutput.put("Result", "Failed");
				queryOutput.put("Error", error);
			} else {
				queryOutput.put("Result", "Passed");
				queryOutput.put("Output", output); // Query output will be set as an array contains rows as JSONObjects
			}
			Date queryEndDate = new Date();
			queryOutput.put("Query", query);
			queryOutput.put("StartDate", queryStartDate);
			queryOutput.put("EndDate", queryEndDate);
			queryOutput.put("ExecutionTime", ((queryEndDate.getTime() - queryStartDate.getTime()))+" ms");
			
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getSingleQueryOutput :: Exception while fetching and setting the output for query : "+query+" :: Error: "+e.getMessage());
            e.printStackTrace();
		}
		
		return queryOutput;
	}
	
	public Properties checkAuth(Connection con) {
		Properties authProps = new Properties();

		String authentication = "Failed";
		String error = "";
		String output = "";
		String query = "select auth_scheme from sys.dm_exec_connections where session_id=@@spid"; // DB test query

		try {
			
			JSONArray testOutput = getQueryOutput(authProps, con, query);
			error = authProps.getProperty("Error", "");
			if(!testOutput.isEmpty()) {
				authentication = "Passed";
				JSONObject row = testOutput.optJSONObject(0);
				output = row.optString("auth_scheme");
			}
			
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: checkAuth :: Exception while running basic query for the selected MSSQL host :: Error: "+e.getMessage());
            e.printStackTrace();
		}

		authProps.setProperty("Authentication", authentication);
		authProps.setProperty("Output", output);
		authProps.setProperty("Query", query);
		authProps.setProperty("Error", error);
		
		return authProps;
	}

	public JSONObject getOutput(Connection con, String[] metrics, String query) {
		JSONObject outputJSON = new JSONObject();
		try {
			String error = "";
			if(query != null) { // Direct query has highest preference over supported metrics
				String queryLowerCase = query.trim().toLowerCase();
				if(queryLowerCase.startsWith("select") || queryLowerCase.startsWith("exec") || queryLowerCase.startsWith("dbcc")) {
					JSONObject eachQueryOutput = getSingleQueryOutput(con, query);
					JSONArray queryOutput = new JSONArray();
					queryOutput.put(eachQueryOutput);
					outputJSON.put("DirectQuery", queryOutput);
				} else {
					error = "Invalid query";
					outputJSON.put("Error", error);
					outputJSON.put("Result", "Failed");
				}
			} else if(metrics != null) {
				int mssqlVersionNumber = getMssqlVersionNumber(con);
				for(String eachMetric: metrics) {
					String replacableTagKey = null;
					if(MSSQLQueryConstants.replacableKeys.containsKey(eachMetric)) {
						replacableTagKey = (String) MSSQLQueryConstants.replacableKeys.get(eachMetric);
					}
					JSONArray metricOutput = new JSONArray();
					ArrayList<String> queries = MSSQLQueryConstants.getMssqlQueries(eachMetric, mssqlVersionNumber);
					if(!queries.isEmpty()) {
						String replacableTagValue = null;
						for(String eachQuery : queries) {
							if(replacableTagValue != null && eachQuery.contains("#####")) {
								if(replacableTagValue.isEmpty()) {
									break; // No need to run further steps if replacable tag value is empty
								}
								eachQuery = eachQuery.replaceAll("#####", replacableTagValue);
							}
							JSONObject eachQueryOutput = getSingleQueryOutput(con, eachQuery);
							metricOutput.put(eachQueryOutput);
							if(replacableTagKey != null && replacableTagValue == null) {
								replacableTagValue = ""; // This is to tell the loop that there is no need to find the tag value for more that one time. 
								JSONArray queryOutput = eachQueryOutput.optJSONArray("Output");
								if(queryOutput != null && !queryOutput.isEmpty()) {
									JSONObject firstRow = queryOutput.getJSONObject(0);
									replacableTagValue = firstRow.optString(replacableTagKey);
								}
							}
						}
					}
					outputJSON.put(eachMetric, metricOutput);
				}
			} else {
				error = "No query or metrics provided";
				outputJSON.put("Error", error);
				outputJSON.put("Result", "Failed");
			}
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getOutput :: Exception while the output for all the selected metrics or given query :: Error: "+e.getMessage());
            e.printStackTrace();
		}
		return outputJSON;
	}
	
	public int getMssqlVersionNumber(Connection con) {
		int versionPrefix = 11; // By default, resource version 11 is assumed when the version can't be read

		String query = "select SERVERPROPERTY('ResourceVersion') as ResourceVersion";
		try {
			Properties errorProps = new Properties();
			JSONArray output = getQueryOutput(errorProps, con, query);
			if(!output.isEmpty()) {
				JSONObject row = output.optJSONObject(0);
				String version = row.optString("ResourceVersion");
				versionPrefix = Integer.parseInt((version.split("\\."))[0]);
			} else {
				AMLog.debug("SelfHelpDBToolUtil :: getMssqlVersionNumber :: Unable to get MSSQL version number :: Error: "+errorProps.getProperty("Error"));
			}
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getMssqlVersionNumber :: Exception while getting MSSQL version number :: Error: "+e.getMessage());
            e.printStackTrace();
		} 
		return versionPrefix;
	}
	
	/**
	 * 
	 * @param request - Request carrying all the parameter values of the DB tool
	 * @return The result of the following steps in a JSON Object :
	 * 		   Host Details, Ping Status, Port Status, Check Auth (Test the authentication using select query), Direct Queries (if given) or Selected Metrics
	 */
	public JSONObject getMsSqlDebugResult(HttpServletRequest request) {
		
		String type = request.getParameter("type");
		
		String resourceName = request.getParameter("resourceName");
		String host = request.getParameter("host");
		String resolveIP = request.getParameter("resolveIP");
		String port = request.getParameter("port");
		String credentialsFrom = request.getParameter("credentialsFrom");
		String credID = request.getParameter("credID");
		String isKerberos = request.getParameter("kerberos");
		String authType = request.getParameter("authType"); // No need to use this now
		String username =  request.getParameter("userName");
		String password = request.getParameter("password");
		String isPasswordModified = request.getParameter("isPasswordModified");
		String namedInstance = request.getParameter("namedInstance");
		String databaseName = request.getParameter("databaseName");
		String sslEncryption = request.getParameter("sslEncryption");
		String driverType = request.getParameter("driverType");
		String metricsOrQuery = request.getParameter("metricsOrQuery");
		String metrics[] = request.getParameterValues("metrics[]");
		String query = request.getParameter("query");
		String useJdbcUrl = request.getParameter("useJdbcUrl");
		String jdbcURL = request.getParameter("jdbcURL");
		String timeout = request.getParameter("timeOut");
		int timeoutInt = 60;
		
		Properties resourceProperties = new Properties();
		JSONObject dbResObj = new JSONObject();
		JSONObject hostJsonObj = null;

        Date startDate = new Date();
        
        boolean useJTDSJDBC = true;
        String driverName = "net.sourceforge.jtds.jdbc.Driver";
        String dbName = "master";
		boolean isAuthPassed = true;

		try {
			boolean vaid_hostname = SecurityUtil.matchPattern(host, "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]]{1,1024}$");	//To validate the hostname
			  if(!vaid_hostname) {
				  AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Exception while validating the hostname :: "+host);
				  return null;
		      }
			timeoutInt = Integer.parseInt(timeout);
			this.timeout = timeoutInt; // Used as the query timeout
			if("credManager".equals(credentialsFrom)) { // For getting the credential details in the edit page
				long credIDLong = Long.parseLong(credID);
				CredentialManagerUtil credManagerUtil = new CredentialManagerUtil();
				Properties credProperties = credManagerUtil.rowNameVsValue(credIDLong);
				username = credProperties.getProperty("username", credProperties.getProperty("UserName"));
				password = credProperties.getProperty("password", credProperties.getProperty("Password"));
				sslEncryption = credProperties.getProperty("encryption");
				isKerberos = credProperties.getProperty("kerberos");
				driverType = credProperties.getProperty("driverType");
				authType = credProperties.getProperty("authType");
			} else if(!"true".equalsIgnoreCase(isPasswordModified)) { // For getting the password from resource config in the edit page
				ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
				ResourceConfig res = (ResourceConfig)api.getCollectData(resourceName, "MSSQL");
				password = res.getPassword();
			}
			
			/* Setting the resource properties to be used for all the tools
			* Host, Resource type, TIMEOUT and userName properties are mandatory to proceed
			*/
			resourceProperties.put("targetAddress", host);
			resourceProperties.put("resourceType", type);
			resourceProperties.put("MODE", ""); // Mode is not used for MSSQL debug tool, so adding as empty
			resourceProperties.put("TIMEOUT", timeoutInt);
			resourceProperties.put("userName", username);
			
			// Named instance - If the named instance is not selected, we are setting the value for database name as blank
			if(!"true".equalsIgnoreCase(namedInstance)) {
				databaseName = "";
			}
			
			// Consider only metrics or query based on the preference set in the UI
			if("metrics".equals(metricsOrQuery)) {
				query = null;
			} else {
				metrics = null;
			}
			
			if("microsoftjdbcdriver".equalsIgnoreCase(driverType)) {
				useJTDSJDBC = false;
				driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			}
			
			this.useJTDSJDBC = useJTDSJDBC; // Is the selected driver is JTDS type or not
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Exception while parsing the input :: Error "+e.getMessage());
            e.printStackTrace();
			return null;
		}
		
		try {
			// Step 1: Host Details
			hostJsonObj = SelfHelpToolsUtil.getHostDetails(resourceProperties); // Calling Host Details method
			hostJsonObj.remove("Mode"); // For MSSQL Mode will not be used, so removing it from the output
			
			if ("true".equalsIgnoreCase(useJdbcUrl) && !StringUtils.isBlank(jdbcURL)) {
			    hostJsonObj.put("Kerberos", "-");
			    hostJsonObj.put("SSLEncryption", "-");
            } else {
                hostJsonObj.put("Kerberos", Boolean.parseBoolean(isKerberos) ? "Enabled" : "Disabled");
                hostJsonObj.put("SSLEncryption", Boolean.parseBoolean(sslEncryption) ? "Enabled" : "Disabled");
            }
			dbResObj.put("Host Details", hostJsonObj);
			//host - Resolve to IP
			if("true".equalsIgnoreCase(resolveIP)){
	            String ip = hostJsonObj.optString("IpAddress");
	            if(!StringUtils.isBlank(ip)){
	                host = ip;
	            }
			}
			
			// Step 2: Ping Tool
			JSONObject pingJsonObj = SelfHelpToolsUtil.getPingResult(host, timeoutInt);
			dbResObj.put("Ping Tool", pingJsonObj);
			
			// Step 3: Port Tool
			JSONObject portJsonObj = SelfHelpToolsUtil.getOverallPortResult(host, Integer.parseInt(port), timeoutInt); // Calling the port tool for checking the default DBs port
			dbResObj.put("Port Tool", portJsonObj);
			JSONArray portTestResult = portJsonObj.getJSONArray("Result");
			if("Failed".equals(portTestResult.getString(0))) {
				// Authentication should not proceed if port test failed.
				isAuthPassed = false;
				dbResObj.put("Result", "Failed");
				String toReturnErrMsg = FormatUtil.getString("am.webclient.selfhelp.port.test.failed.anyone", new String[]{port});
                dbResObj.put("Error", toReturnErrMsg);
			}
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Exception while setting the Host Details/Ping/Port Tool result :: Error: "+e.getMessage());
            e.printStackTrace();
		}
		
		// Step 4: Check Auth
		/* If the authentication check preceding step is failed while previous tool test, then this step can't be executed. 
		 * This is the mandatory (key) step to proceed with the test.
		 * Only if this check is passed, query tool can execute queries
		 */
		JSONObject jdbcConnection = new JSONObject();
		String jdbcConResult = "Failed";
		Date jdbcConCheckStartDate = new Date();
		Connection con = null;
		Driver d = null;
		String error = "-";
		try {
			if(isAuthPassed) {
				try {
					d = (Driver)Class.forName(driverName).newInstance();
				} catch (Exception e) {
					isAuthPassed = false;
					dbResObj.put("Result", "Failed");
					error = FormatUtil.getString("am.webclient.discovery.mssql.nodriver.text", new String[]{DBUtil.getHelpLink()});
					dbResObj.put("Error", error);
					AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Authentication check Failed as MS SQL Driver is not present :: Error: "+e.getMessage());
                    e.printStackTrace();
				}
			} 
			if(isAuthPassed){    // Proceed for jdbc connection only if Driver for connection is present in classpath 
				try {
					if("true".equalsIgnoreCase(useJdbcUrl) && !StringUtils.isBlank(jdbcURL)){ // UI has a option to provide direct JDBC Url
						Properties directConProp = new Properties();
						directConProp.put("password", password);
						if(username.contains("\\")){
							username = username.substring(username.indexOf("\\")+1);
						}
						if(useJTDSJDBC){
							directConProp.put("user", username);
						}else{
							directConProp.put("userName", username);
						}
						con = d.connect(jdbcURL, directConProp);
					}else{
						DBSocketConnection dbCon = new DBSocketConnection();
	
						// Check alternate JDBC driver  
						JSONObject alternateConnection = new JSONObject();
				        String altConResult = "Failed";
				        Properties alternateConProp = new Properties();
				        Date altConCheckStartDate = new Date();
	
				        try{					                        
					        // Constructing the properties required for the connection using the driver
					        MSSQLUtil.constructMssqlDBProps(host,Integer.parseInt(port),dbName,databaseName,username,password,Boolean.parseBoolean(sslEncryption), Boolean.parseBoolean(isKerberos), alternateConProp, !useJTDSJDBC);	//Setting useJTDSJDBC to true if the selected jdbc driver is microsoftjdbcdriver, so that this method will set Alternate driver props 
				
					        // Creating the connection using alternate driver
					        con = dbCon.connect(alternateConProp);
					        altConResult = "Passed"; // Success will be reached immediately after connect is called, if No exception thrown. So set passed as result.
					        // The alternate connection is only a test, so it is closed here
					        if(con != null) {
					        	con.close();
					        	con = null;
					        }
				        }catch(Exception e){
				        	AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Exception while checking alternate connection :: Error: "+e.getMessage());
	                        error = e.getMessage();
	                        e.printStackTrace();
				        }
				        Date altConCheckEndDate = new Date(); // Note it as end date for alternate JDBC driver test
				        alternateConnection.put("StartDate", altConCheckStartDate);
				        alternateConnection.put("EndDate", altConCheckEndDate);
			            alternateConnection.put("ExecutionTime", ((altConCheckEndDate.getTime() - altConCheckStartDate.getTime()))+" ms");
				        alternateConnection.put("Result", altConResult);
				        alternateConnection.put("Error", error);
				        alternateConnection.put("JdbcUrl", alternateConProp.getProperty("url",""));
				        dbResObj.put(!useJTDSJDBC ? "jTDS JDBC Connection" : "Microsoft JDBC Connection", alternateConnection);
	
				        error = "-";
				        // Constructing properties for actual DB connection
				        Properties dbConProp = new Properties();
				        MSSQLUtil.constructMssqlDBProps(host,Integer.parseInt(port),dbName,databaseName,username,password,Boolean.parseBoolean(sslEncryption), Boolean.parseBoolean(isKerberos), dbConProp, useJTDSJDBC);
				        jdbcURL = dbConProp.getProperty("url",""); // To set in the tool result
	
				        jdbcConCheckStartDate = new Date(); 	// Note it as start date for actual connection test
						con = dbCon.connect(dbConProp);			// Creating the connection using actual DB connection
					}
		            if(con != null) { // If no Exception was seen, but connection is null, then this needs to be shown as error
		                jdbcConResult = "Passed";
		            }else{
		            	isAuthPassed = false;
						error = FormatUtil.getString("am.webclient.selfhelpdb.connection.null.error.msg");
		            }
				} catch (SQLException e) {
					isAuthPassed = false;
					AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Exception while creating connection object :: Error: "+e.getMessage());
                    e.printStackTrace();
					error = e.getMessage();
					if(error.contains("Cannot open database")) {
						error = FormatUtil.getString("am.mysql.databasename.wrong")+"<br>"+ FormatUtil.getString("am.webclient.mssql.error.message",new String[]{error});
					} else if(error.contains("Network error IOException")) {
						if(error.contains("Connection refused")) {
							error = FormatUtil.getString("am.mssql.databaseserver.config", new String[]{host, port})+"<br>"+ FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
						} else if(error.contains("Connection timed out")) {
							error = FormatUtil.getString("am.mssql.database.timeout", new String[]{host, port})+"<br>"+ FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
						} else {
							error = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text")+"<br>"+FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
						}
					} else if(error.contains("Login failed")) {
						if("true".equalsIgnoreCase(isKerberos)) {
							error = FormatUtil.getString("am.db2.authentication.wrong")+". "+FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication")+"<br>"+FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
						} else if("microsoftjdbcdriver".equalsIgnoreCase(driverType) && jdbcURL.contains("domain=")) {
							error = FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.loginfailed.error2")+"<br>"+FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
						} else {
							error = FormatUtil.getString("am.db2.authentication.wrong")+"<br>"+FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
						}
					} else if(error.contains("I/O Error")) {
						if(error.contains("I/O Error: DB server closed connection")) {
							error = FormatUtil.getString("am.mssql.connection.encryption.error")+"<br>"+FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
						} else {
							error = FormatUtil.getString("am.mssql.databaseserver.notrunning", new String[]{port})+"<br>"+FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
						}
					} else if(error.contains("Connection refused")) {
						error = FormatUtil.getString("am.webclient.mssql.connection.error", new String[]{host, port});
					} else if("true".equalsIgnoreCase(isKerberos)) {
						error = FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error})+"<br>"+FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication");
					}
					dbResObj.put("Result", "Failed");
					dbResObj.put("Error", error);
				} catch (Exception e) {
					isAuthPassed = false;
					AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Exception while creating connection object :: Error: "+e.getMessage());
                    error = e.getMessage();
                    e.printStackTrace();
                    // A missing message or a NullPointerException is reported as an encryption error
                    if(error == null || error.contains("NullPointerException")){
                        error = FormatUtil.getString("am.mssql.connection.encryption.error");
                    }
					dbResObj.put("Result", "Failed");
					dbResObj.put("Error", error);
				} 
	
				Date jdbcConCheckEndDate = new Date();	// End date for final jdbc driver select/Connection test	
				jdbcConnection.put("StartDate", jdbcConCheckStartDate);
				jdbcConnection.put("EndDate", jdbcConCheckEndDate);
				jdbcConnection.put("ExecutionTime",((jdbcConCheckEndDate.getTime() - jdbcConCheckStartDate.getTime()))+" ms");
				jdbcConnection.put("Result", jdbcConResult);
				jdbcConnection.put("Error", error);
				jdbcConnection.put("JdbcUrl", jdbcURL);
				dbResObj.put(useJTDSJDBC ? "jTDS JDBC Connection" : "Microsoft JDBC Connection", jdbcConnection);

	            if(!isAuthPassed) { // Authentication will fail if driver is not present in the classpath OR If connection is not created using the JDBC driver.
	                dbResObj.put("Result", "Failed");
	                dbResObj.put("Error", error);
	            }
			}
			if(isAuthPassed) {
				// Check basic query to test the authentication
				JSONObject checkAuthObj = new JSONObject();
				Date checkAuthStartDate = new Date(); // Setting start time for Check Auth
				Properties authResult = checkAuth(con);
				Date checkAuthEndDate = new Date(); // Setting end time for Check Auth
				try {
					if("Failed".equals(authResult.getProperty("Authentication"))) {
						isAuthPassed = false;
						checkAuthObj.put("Result", "Failed");
						dbResObj.put("Result", "Failed"); // Overall result follows the Check Auth result
						dbResObj.put("Error", authResult.getProperty("Error"));
					} else {
						checkAuthObj.put("Result", "Passed");
						dbResObj.put("Result", "Passed");
					}
					checkAuthObj.put("Query", authResult.getProperty("Query"));
					checkAuthObj.put("Output", authResult.getProperty("Output"));
					checkAuthObj.put("StartDate", checkAuthStartDate);
					checkAuthObj.put("EndDate", checkAuthEndDate);
		            checkAuthObj.put("ExecutionTime", ((checkAuthEndDate.getTime() - checkAuthStartDate.getTime()))+" ms");
					checkAuthObj.put("SelectedDriver", useJTDSJDBC ? FormatUtil.getString("am.webclient.mssql.drivertype.jtdsdriver") : FormatUtil.getString("am.webclient.mssql.drivertype.microsoftjdbcdriver"));
		            dbResObj.put("Check Auth", checkAuthObj);
				} catch (JSONException e) {
					AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: JSONException while setting the authentication result :: Error: "+e.getMessage());
                    e.printStackTrace();
				}
	
				if(isAuthPassed) {
					// This step will be executed only Auth is passed (Driver is present and con object was able to get it)
					JSONObject queryResultObj = getOutput(con, metrics, query);
					dbResObj.put("QueryResult", queryResultObj);
				}
			}
		}catch(Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Exception while setting the Host Details/Ping/Port Tool result :: Error: "+e.getMessage());
			e.printStackTrace();
		}finally {
			// Closing connection
			if(con != null){
				try {
					con.close();
				} catch (SQLException e) {
					AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: Exception while closing the connection object :: Error: "+e.getMessage());
                    e.printStackTrace();
				}
			}
		}
		
		// Keep them in session as object. If session value exceed max value, reset it as '1'
        HttpSession session = request.getSession();
        Integer sessLastIndex =(Integer) session.getAttribute("DBToolResultIndex");
        String sessionMaxValue = DBUtil.getGlobalConfigValue("am.selfhelp.wmitool.maxsession").trim();
        if(sessLastIndex == null || (!"".equals(sessionMaxValue) && sessLastIndex > Integer.parseInt(sessionMaxValue))){
            sessLastIndex = 0;
        }
        session.setAttribute("SelfHelpDBToolResult_"+(++sessLastIndex), dbResObj);
        session.setAttribute("DBToolResultIndex", sessLastIndex);
        try {
			Date endDate = new Date();
			dbResObj.put("StartDate", startDate);
			dbResObj.put("EndDate", endDate);
	        dbResObj.put("ExecutionTime", ((endDate.getTime() - startDate.getTime()))+" ms");
	        dbResObj.put("DBToolResultIndex", sessLastIndex);
		} catch (JSONException e) {
			AMLog.debug("SelfHelpDBToolUtil :: getMsSqlDebugResult :: Host: "+host+" :: JSONException while setting the request Time details :: Error: "+e.getMessage());
            e.printStackTrace();
		}
		return dbResObj;
	}
	
	public static File generatePDFFile(JSONObject responseObj, String fileName) {
		GeneratePDF genPdf = new GeneratePDF();
		Map map = new HashMap();
		map.put("data", responseObj);
		map.put("ReportName", fileName);
		File reportFile = new File(Constants.SCREENSHOT_TEMP_PATH+File.separator+fileName+".pdf");
		try {
		    byte[] reportBytes = genPdf.generatePDFReportSelfHelpDBTool(map, null, true);
		    FileUtils.writeByteArrayToFile(reportFile, reportBytes);
		} catch (Exception e) {
			AMLog.debug("SelfHelpDBToolUtil :: generatePDFFile :: IOException occured while writing the Query response to PDF file :: Error - "+e.getMessage());
			e.printStackTrace();
		}
		return reportFile;
	}
	
}
