/*
 * Drives one Huawei storage device through its REST interface and then reads the audit logs it
 * produces from a network share. Request templates are loaded once per class into a map keyed by
 * device version and API name, and every call fills their placeholders from the current HuaweiObj
 * fields by reflection. For version V5, run opens a session, asks the device to generate an audit
 * log file, polls until it is complete, reads the share and closes the session. The other public
 * methods discover shares, vstores and logical IPs and publish them on HuaweiObj and its static
 * vstoreMap. A static list of server names keeps log generation for any one server to one instance
 * at a time.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.FetchHuaweiLogFiles;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.impersonation.Impersonatable;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.NetworkUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchHuaweiData implements Impersonatable, Runnable{
	/**
	 * Maps each device version to an object that maps each API name to its URL, HTTP method,
	 * header and parameter templates. It is declared above the static block so it already exists
	 * when fetchAPIDetails fills it.
	 */
	static JSONObject restApiMap = new JSONObject();
	static {
		// Runs once when the class loads; if the table read fails, the map stays empty and each
		// later lookup by version fails.
		fetchAPIDetails();
	}
	/**
	 * Server names whose audit log generation is in progress, shared by every instance. An entry
	 * must be removed on every exit path, or later runs for that server wait forever in
	 * generateEvents.
	 */
	static List<String> runningClusters = new ArrayList<>();
	/**
	 * Holds the device address, credentials, session tokens and time range that the placeholders
	 * read, and receives every result this class produces.
	 */
	HuaweiObj dataFetchObj = null;
	public FetchHuaweiData(HuaweiObj dataFetchObject) {
		this.dataFetchObj = dataFetchObject;
	}
	private static void fetchAPIDetails() {
		try {
			// Reads every row of AUDRESTCLIENTAPI with no criteria. If two rows share a version
			// and API name, the later one overwrites the earlier.
			DataObject restObj = CommonUtil.getPersistence().get("AUDRESTCLIENTAPI", (Criteria) null);
			if (!restObj.isEmpty()) {
				Row row = null;
				for (Iterator<Row> iterator = restObj.getRows("AUDRESTCLIENTAPI"); iterator.hasNext();) {
					row = iterator.next();
					JSONObject dataMap = new JSONObject();
					JSONObject columnMap = new JSONObject();
					String version = (String) row.get("VERSION");
					String apiName = (String) row.get("API_NAME");
					dataMap.put("API_NAME", (String) row.get("API_NAME"));
					dataMap.put("API_URL", (String) row.get("API_URL"));
					dataMap.put("HEADERS", (String) row.get("HEADERS"));
					dataMap.put("HTTP_METHOD", (String) row.get("HTTP_METHOD"));
					dataMap.put("PARAMETERS", (String) row.get("PARAMETERS"));					
					columnMap.put(apiName, dataMap);
					// The first row of a version creates that version's map; later rows add their
					// API to the existing map.
					if (restApiMap.has(version)) {
						JSONObject tempMap = (JSONObject) restApiMap.getJSONObject(version);
						tempMap.put(apiName, dataMap);
						restApiMap.put(version, tempMap);
					}
					else
						restApiMap.put(version, columnMap);
				}
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void createSession() throws Exception {
		// With no credentials there is no session to open, so no token or cookie is set.
		if(actWithoutCred())
			return;
		JSONObject dataMap = (JSONObject) restApiMap.get(dataFetchObj.getVersion());
		JSONObject tokenMap = (JSONObject) dataMap.getJSONObject("ACCESS_AUTHENTICATION"); 

		try {
		NetworkUtil tokenObj = new NetworkUtil(replaceVariables(tokenMap.getString("API_URL")),
				tokenMap.getString("HTTP_METHOD"),
				replaceVariables(new JSONObject(tokenMap.getString("HEADERS"))),
				replaceVariables(new JSONObject(tokenMap.getString("PARAMETERS"))));
		JSONObject response = tokenObj.execute();
		JSONObject data = (JSONObject) response.getJSONObject("data");
		// The data object is read before the error check, so a response without data fails with a
		// JSONException, which the catch below treats like any other error.
		if(response.getJSONObject("error").getInt("code") != 0) {
			String message = response.getJSONObject("error").getString("description");
			message += "\n" + response.getJSONObject("error").getString("suggestion");
			throw new Exception(message);
		}
		dataFetchObj.setiBaseToken(data.getString("iBaseToken"));
		dataFetchObj.setDeviceId(data.getString("deviceid"));
		dataFetchObj.setCookie(response.getString("cookie"));
		// Only V6 sessions can carry a vstore ID; getHuaweiv6Shares later uses it to limit which
		// vstores get a domain-joined name lookup.
		if(dataFetchObj.getVersion().equalsIgnoreCase(HuaweiNASType.V6.versionCode) && data.has("vstoreId"))
			dataFetchObj.setVstoreId(data.getString("vstoreId"));
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// V5 failures go to the caller, which stops run before any log is read; other versions
			// only record the message on HuaweiObj and return normally.
			if(dataFetchObj.getVersion().equalsIgnoreCase(HuaweiNASType.V5.versionCode))
				throw e;
			dataFetchObj.setLastError("Unable to find host: " + e.getMessage());
		}catch(Exception e) {
			e.printStackTrace();
			if(dataFetchObj.getVersion().equalsIgnoreCase(HuaweiNASType.V5.versionCode))
				throw e;
			dataFetchObj.setLastError(e.getMessage());
		}
		
	}
	// Replaces "$field" values with the matching HuaweiObj field values; removes entries whose field is null
	private JSONObject replaceVariables(JSONObject jsonObject)
			throws IllegalArgumentException, IllegalAccessException, JSONException {
		// Each value in the object must be a string, because getString throws otherwise. Only a
		// value equal to "$" followed by a declared field name is replaced, so "$x/y" is left
		// alone while "$x" becomes the text of field x. The private fields are read with forced
		// access.
		Field[] fld = HuaweiObj.class.getDeclaredFields();
		for (int i = 0; i < fld.length; i++) {
			String varName = fld[i].getName();
			for (int j = 0; j < jsonObject.length(); j++) {
				if (jsonObject.getString(jsonObject.names().getString(j)).contentEquals("$" + varName)) {
					String value = jsonObject.getString(jsonObject.names().getString(j));
					if (FieldUtils.readField(fld[i], dataFetchObj, true) != null) {
						value = value.replace("$" + varName, FieldUtils.readField(fld[i], dataFetchObj, true).toString());
						jsonObject.put(jsonObject.names().getString(j), value);
					} else {
						jsonObject.remove(varName);
					}
				}

			}
		}
		return jsonObject;
	}
	// Replaces "${field}" placeholders with the matching non-null String fields of HuaweiObj
	private String replaceVariables(String data)
			throws IllegalArgumentException, IllegalAccessException, JSONException {
		Field[] fld = HuaweiObj.class.getDeclaredFields();
		for (int i = 0; i < fld.length; i++) {
			String varName = fld[i].getName();
			// Only String-typed fields can fill a placeholder; a placeholder whose field is null
			// stays in the text unchanged.
			if (fld[i].getType().toString().equals("class java.lang.String")) {
				// The contains check is only a cheap pre-filter on the bare name; the replace
				// itself needs the "${name}" form.
				if(data.contains(varName)) {
					
					if (FieldUtils.readField(fld[i], dataFetchObj, true) != null) {
						data = data.replace("${" + varName + "}", FieldUtils.readField(fld[i], dataFetchObj, true).toString());
					}
				}
				
			}

		}
		return data;
	}
	

	public void generateEvents() throws Exception{
		// Waits in 2-second steps until no other instance is generating a log for the same server
		// name.
		while(runningClusters.contains(dataFetchObj.getServerName())) {
			Thread.sleep(2000);		
		}
		
		runningClusters.add(dataFetchObj.getServerName());
		// If createAuditFile or the polling throws, those methods remove the server name
		// themselves before rethrowing; the remove below runs only on success.
		createAuditFile();
		// poll until the audit log generation has finished
        Boolean isRunning = true ;
		while(isRunning) {
		    // Each poll sleeps 2 seconds inside isAuditFileGenerated while progress is below 100,
		    // which paces this loop.
		    isRunning = !this.isAuditFileGenerated();
        }
		runningClusters.remove(dataFetchObj.getServerName());
	}
	private boolean isAuditFileGenerated() throws Exception
	{
		JSONObject dataMap = (JSONObject) restApiMap.get(dataFetchObj.getVersion());
		JSONObject tokenMap = (JSONObject) dataMap.getJSONObject("QUERY_GENERATION_OF_LOG"); 
		try { 
		 NetworkUtil auditObj = new NetworkUtil(replaceVariables(tokenMap.getString("API_URL")),
				tokenMap.getString("HTTP_METHOD"),
				replaceVariables(new JSONObject(tokenMap.getString("HEADERS"))),
				replaceVariables(new JSONObject(tokenMap.getString("PARAMETERS"))));
		  JSONObject response = auditObj.execute();
		
		// Progress is first compared as the text "100" and only then read as a number, so a value
		// that is neither "100" nor below 100 falls to the error check.
		if (response.getJSONObject("data").getString("progress").equals("100"))
		 {
			
					 return true;
		 }
			
		else if (response.getJSONObject("data").getInt("progress") < 100)
		{
			Thread.sleep(2000);
				return false ;
		}
			
		else   {
			
			if (response.getJSONObject("error").getInt("code") != 0)
			{
			
			     	 throw new Exception(response.getJSONObject("error").getString("description") );
			}
			// Returning false with no error lets the caller poll again, and on this path there is
			// no sleep.
			return false ;
	     }
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Removing the server name here stops later runs for this server from waiting forever.
			runningClusters.remove(dataFetchObj.getServerName());
			throw e;
		}
	}
	

	private void createAuditFile() throws Exception{
		JSONObject dataMap = (JSONObject) restApiMap.get(dataFetchObj.getVersion());
		JSONObject tokenMap = (JSONObject) dataMap.getJSONObject("CREATE_AUDIT_LOG"); 

		
		// The start is set 600 below the most recent event time so the requested range overlaps
		// the last fetch. These fields must be set before the request is built, because
		// replaceVariables reads them then.
		dataFetchObj.setAuditLogDateRange(String.valueOf(dataFetchObj.getRecentEventTime() - 600));
		long currentTimestamp = System.currentTimeMillis();
		 long oneDayInMillis = 24 * 60 * 60 * 1000; 
		 // The end is one day ahead in epoch seconds: with a current time of 1,700,000,000,000 ms
		 // the end is (1,700,000,000,000 + 86,400,000) / 1000 = 1,700,086,400.
		 dataFetchObj.setAuditLogDateRangeEnd(String.valueOf((currentTimestamp + oneDayInMillis)/1000 ));
		try { 
		NetworkUtil auditObj = new NetworkUtil(replaceVariables(tokenMap.getString("API_URL")),
				tokenMap.getString("HTTP_METHOD"),
				replaceVariables(new JSONObject(tokenMap.getString("HEADERS"))),
				replaceVariables(new JSONObject(tokenMap.getString("PARAMETERS"))));
		JSONObject response = auditObj.execute();
		JSONObject error = response.getJSONObject("error");
		if ((int) error.get("code") != 0)
		{
			// retry with a start time of six days ago
			dataFetchObj.setAuditLogDateRange(String.valueOf((System.currentTimeMillis() - 6 * 24 * 60 * 60 * 1000)/1000));
	 // The request is built again because its placeholders were filled from the old start time
	 // when the first request was built.
	 auditObj =new NetworkUtil(replaceVariables(tokenMap.getString("API_URL")),
		                tokenMap.getString("HTTP_METHOD"),
		                replaceVariables(new JSONObject(tokenMap.getString("HEADERS"))),
	                	replaceVariables(new JSONObject(tokenMap.getString("PARAMETERS"))));
			response = auditObj.execute();
		    error = response.getJSONObject("error");
		    if ((int) error.get("code") != 0) 
		    	 throw new Exception (error.getString("description") );
		     
		}

		
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			runningClusters.remove(dataFetchObj.getServerName());
		    throw e;
		}
	}

		  /**
		   * Must run before getShareInfo, which matches shares against the file system name and ID
		   * stored here.
		   */
		  public void getAuditInfo() throws JSONException {
			JSONObject dataMap = (JSONObject) restApiMap.get(dataFetchObj.getVersion());
			JSONObject tokenMap = (JSONObject) dataMap.getJSONObject("QUERY_AUDIT_LOGS");
			try { 
			NetworkUtil auditObj = new NetworkUtil(replaceVariables(tokenMap.getString("API_URL")),
					tokenMap.getString("HTTP_METHOD"),
					replaceVariables(new JSONObject(tokenMap.getString("HEADERS"))),
					replaceVariables(new JSONObject(tokenMap.getString("PARAMETERS"))));
			JSONObject response = auditObj.execute();
			JSONArray dataArray = (JSONArray) response.getJSONArray("data");
			// Only the first entry of the data array is used.
			JSONObject dataObject = (JSONObject) dataArray.getJSONObject(0);
			dataFetchObj.setAuditFileSystem((String) dataObject.get("CMO_AUDIT_FILESYSTM_NAME"));
			dataFetchObj.setAuditFileSystemID(Integer.parseInt(dataObject.getString("CMO_AUDIT_FILESYSTM_ID")));
			}
			catch(Exception e)
			{
				// Failures are only logged, so the audit file system fields keep their earlier
				// values.
				e.printStackTrace();
			}
		}
		  public void getShareInfo() throws JSONException {
			JSONObject dataMap = (JSONObject) restApiMap.get(dataFetchObj.getVersion());
			JSONObject tokenMap = (JSONObject) dataMap.getJSONObject("QUERY_CIFS_SHARES"); 
			try { 
			NetworkUtil auditObj = new NetworkUtil(replaceVariables(tokenMap.getString("API_URL")),
					tokenMap.getString("HTTP_METHOD"),
					replaceVariables(new JSONObject(tokenMap.getString("HEADERS"))),
					replaceVariables(new JSONObject(tokenMap.getString("PARAMETERS"))));
			JSONObject response = auditObj.execute();
			JSONArray dataArray = (JSONArray) response.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject shareObj = dataArray.getJSONObject(i);
				// A share matches when its path is the file system name between slashes, such as
				// "/audit/" for "audit", and its FSID equals the stored ID; if several match, the
				// last one stays.
				if( ("/" + dataFetchObj.getAuditFileSystem() + "/").equals(shareObj.get("SHAREPATH")) && (dataFetchObj.getAuditFileSystemID() == shareObj.getInt("FSID")))
					dataFetchObj.setSharePath((JSONObject) shareObj);
			}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		  public void getVstoreShares() throws Exception {
			  // Passes this instance to the impersonation helper; doAction and getDomainName below
			  // are the Impersonatable methods it works with.
			  ADHandler.impersonateAndCalldoAction(this);

				}

		@Override
			public void doAction() throws Exception {
			  HashMap<String, HashMap<String, String>> vstoreMap = new HashMap<>();
			try {		
			// For V6, getSharePath holds shares keyed "0", "1" and so on, as getHuaweiv6Shares
			// builds them; other versions hold a single share object.
			if (dataFetchObj.getVersion().equalsIgnoreCase(HuaweiNASType.V6.versionCode)) {
			for (int i = 0; i < dataFetchObj.getSharePath().length(); i++) {
				String path = "\\\\" + dataFetchObj.getServerName() + "\\"+ dataFetchObj.getSharePath().getJSONObject(String.valueOf(i)).getString("NAME");
				File sharepath = new File(path);
				if (!sharepath.canRead())
					throw new JSONException("User " + dataFetchObj.getUserName() + " does not have read permission to " + sharepath + " or does not exist");
				String id = dataFetchObj.getSharePath().getJSONObject(String.valueOf(i)).getString("vstoreId");
				HashMap<String, String> shareMap = new HashMap<>();
				shareMap.put("LOG_PATH", path);
				vstoreMap.put(id, shareMap);
				}
			}
			else {
				String path = "\\\\" + dataFetchObj.getServerName() + "\\"+ dataFetchObj.getSharePath().getString("NAME") + "\\audit_log\\NAS\\";
				File sharepath = new File(path);
				if (!sharepath.canRead())
				throw new JSONException("User " + dataFetchObj.getUserName() + " doesnot have read permission to " + sharepath + " or doesnot exist");
				File[] listFile = sharepath.listFiles();
				for (File files : listFile) {
			    // Each vstore has a folder named "vstore_" plus its ID; for "vstore_12" the
			    // substring after "vstore_" (7 characters) gives the key "12".
			    if (files.isDirectory() && files.getName().startsWith("vstore_")) {
			        String vStoreLogName = files.getName();
			        String id = vStoreLogName.substring(vStoreLogName.lastIndexOf("vstore_") + 7);
					HashMap<String, String> shareMap = new HashMap<>();
			        shareMap.put("LOG_PATH", files.getAbsolutePath());
					vstoreMap.put(id, shareMap);
			          }             
			    }
			}
			// The static map is replaced only after the whole scan succeeds.
			HuaweiObj.vstoreMap = vstoreMap;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		@Override
	    public String getDomainName() {
	        return dataFetchObj.getDomainName();
	  
	    }
		/**
		 * Reads HuaweiObj.vstoreMap before replacing it, so paths found by getVstoreShares take
		 * precedence over the built default path.
		 */
		public void getVstoreNames() throws Exception {
			JSONObject dataMap = (JSONObject) restApiMap.get(dataFetchObj.getVersion());
			JSONObject tokenMap = (JSONObject) dataMap.getJSONObject("QUERY_VSTORES"); 
			ArrayList<HashMap<String, String>> vstoreList = new ArrayList<HashMap<String, String>>();
			HashMap<String, HashMap<String, String>> vstoreMap = new HashMap<>();
			HashMap<String, String> defaultStore = new HashMap<>();
			String path = "\\\\" + dataFetchObj.getServerName() + "\\"+ dataFetchObj.getSharePath().getString("NAME") + "\\audit_log\\NAS\\";
			// Vstore "0" always gets an entry named after the server in upper case, even if the
			// REST call below fails.
			String key = "0";
			defaultStore.put("VSTORE_ID", key);
			defaultStore.put("VSTORE_NAME", dataFetchObj.getServerName().toUpperCase());
			defaultStore.put("LOG_PATH", (HuaweiObj.vstoreMap != null && HuaweiObj.vstoreMap.containsKey(key)) ? HuaweiObj.vstoreMap.get(key).get("LOG_PATH").toString() : path + "vstore_" + key);
			vstoreMap.put(key, defaultStore);
			vstoreList.add(defaultStore);
			try {
			NetworkUtil auditObj = new NetworkUtil(replaceVariables(tokenMap.getString("API_URL")),
					tokenMap.getString("HTTP_METHOD"),
					replaceVariables(new JSONObject(tokenMap.getString("HEADERS"))),
					replaceVariables(new JSONObject(tokenMap.getString("PARAMETERS"))));
			JSONObject response = auditObj.execute();
			JSONArray data = response.getJSONArray("data");
			for(int i=0;i<data.length();i++) {
				JSONObject stMap = (JSONObject) data.getJSONObject(i);
				key = stMap.getString("ID");
				// The vstore ID must be set before getDomainJoinedName, because that request's
				// placeholders read it.
				dataFetchObj.setVstoreId(stMap.getString("ID"));
				String vstoreName = getDomainJoinedName();
			HashMap<String, String> newVstore = new HashMap<>();
		   	newVstore.put("VSTORE_ID", key);
		   	newVstore.put("VSTORE_NAME", vstoreName.toUpperCase());
		   	newVstore.put("LOG_PATH", (HuaweiObj.vstoreMap != null && HuaweiObj.vstoreMap.containsKey(key)) ? HuaweiObj.vstoreMap.get(key).get("LOG_PATH").toString() : path + "vstore_" + key);
		   	vstoreMap.put(key, newVstore);
		   	vstoreList.add(newVstore);
			}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				// Publishes whatever was collected, so a failed call still leaves the default
				// vstore in the list.
				HuaweiObj.vstoreMap = vstoreMap;
				dataFetchObj.setVstoreList(vstoreList);
			}
		}
		private String getDomainJoinedName() throws Exception {
			JSONObject dataMap = (JSONObject) restApiMap.get(dataFetchObj.getVersion());
			JSONObject tokenMap = (JSONObject) dataMap.getJSONObject("GET_AD_NAME"); 

			try {
			NetworkUtil tokenObj = new NetworkUtil(replaceVariables(tokenMap.getString("API_URL")),
					tokenMap.getString("HTTP_METHOD"),
					replaceVariables(new JSONObject(tokenMap.getString("HEADERS"))),
					replaceVariables(new JSONObject(tokenMap.getString("PARAMETERS"))));
			JSONObject response = tokenObj.execute();
			JSONObject data = (JSONObject) response.getJSONObject("data");
			if(response.getJSONObject("error").getInt("code") != 0) {
				String message = response.getJSONObject("error").getString("description");
				message += "\n" + response.getJSONObject("error").getString("suggestion");
				throw new Exception(message);
			}
			// The name comes from the SYSTEMNAME field of the response for the vstore whose ID is
			// currently set.
			return data.getString("SYSTEMNAME");
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}

		/**
		 * Builds the V6 vstore list: each vstore gets a display name and, when audit logging is
		 * enabled, the UNC path of its audit share. The matching shares are stored on HuaweiObj
		 * for doAction.
		 */
		public void getHuaweiv6Shares() throws Exception {

		    JSONObject dataMap = (JSONObject) restApiMap.get(dataFetchObj.getVersion());
			JSONObject tokenMap = (JSONObject) dataMap.getJSONObject("QUERY_VSTORES"); 
			JSONObject tokenMap_QCS = (JSONObject) dataMap.getJSONObject("QUERY_CIFS_SHARES");
			JSONObject tokenMap_QAL = (JSONObject) dataMap.getJSONObject("QUERY_AUDIT_LOGS"); 
			JSONObject countMap = (JSONObject) dataMap.getJSONObject("GET_VSTORES_COUNT"); 
			ArrayList<HashMap<String, String>> vstoreList = new ArrayList<HashMap<String, String>>();
			HashMap<String, HashMap<String, String>> vstoreMap = new HashMap<>();
			String path ="";
			String key ="";
			int shareNum = 0 ;
			JSONObject shareData = new JSONObject ();
			String accessiblevStoreId = "";
			// The session's vstore ID is saved before the loop, because the loop overwrites it
			// with each vstore's ID; after the loop HuaweiObj holds the last vstore's ID.
			if(dataFetchObj.getVstoreId()!=null)
			accessiblevStoreId = dataFetchObj.getVstoreId();
			NetworkUtil auditObj ;
			try {
			if (actWithoutCred())
				throw new Exception("No credentials given for accessing Huawei OceanStor Device.");
			    auditObj = new NetworkUtil(replaceVariables(countMap.getString("API_URL")),
						countMap.getString("HTTP_METHOD"),
						replaceVariables(new JSONObject(countMap.getString("HEADERS"))),
						replaceVariables(new JSONObject(countMap.getString("PARAMETERS"))));
			    JSONObject getCountRes = auditObj.execute();
			    Integer totalCount = Integer.parseInt(getCountRes.getJSONObject("data").getString("COUNT"));
			    dataFetchObj.setTotalVStoreCount(totalCount);
			    auditObj = new NetworkUtil(replaceVariables(tokenMap.getString("API_URL")),
						tokenMap.getString("HTTP_METHOD"),
						replaceVariables(new JSONObject(tokenMap.getString("HEADERS"))),
						replaceVariables(new JSONObject(tokenMap.getString("PARAMETERS"))));
					    JSONObject response = auditObj.execute();
					       JSONArray data = response.getJSONArray("data");
					      
						for(int i=0;i<data.length();i++) {
							JSONObject stMap = (JSONObject) data.getJSONObject(i);
							key = stMap.getString("ID");
							String vstoreName = stMap.getString("NAME");
							dataFetchObj.setVstoreId(key);
							try {
							// With no session vstore ID every vstore is looked up; otherwise only
							// the matching one is. A failed lookup keeps the NAME from the list.
							if(accessiblevStoreId.equalsIgnoreCase("") || accessiblevStoreId.equalsIgnoreCase(key)) 
							    vstoreName = getDomainJoinedName().toUpperCase();
							}catch(Exception e) {
								e.printStackTrace();
							}
							HashMap<String, String> newVstore = new HashMap<>();
						   	newVstore.put("VSTORE_ID", key);
						   	newVstore.put("VSTORE_NAME", vstoreName.toUpperCase());
                                // A vstore with audit logging disabled gets an empty log path and
                                // no share or audit log queries.
                                if(stMap.getBoolean("auditLogStrategyEnabled") == false) {
                                    newVstore.put("LOG_PATH", "");
                                }
                                else
                                {
                                	auditObj = new NetworkUtil(replaceVariables(tokenMap_QCS.getString("API_URL")),
                        					tokenMap_QCS.getString("HTTP_METHOD"),
                        					replaceVariables(new JSONObject(tokenMap_QCS.getString("HEADERS"))),
                        					replaceVariables(new JSONObject(tokenMap_QCS.getString("PARAMETERS"))));
                                	
                                	JSONObject shareResponse = auditObj.execute();
                        			 JSONArray dataArray = (JSONArray) shareResponse.getJSONArray("data");
                        		     auditObj = new NetworkUtil(replaceVariables(tokenMap_QAL.getString("API_URL")),
                        							tokenMap_QAL.getString("HTTP_METHOD"),
                        							replaceVariables(new JSONObject(tokenMap_QAL.getString("HEADERS"))),
                        							replaceVariables(new JSONObject(tokenMap_QAL.getString("PARAMETERS"))));
                        							JSONObject logResponse = auditObj.execute();
                        					 JSONObject logData = logResponse.getJSONObject("data");
                        			 if(logData.has("auditFileSystemId"))
                        			 {
                          			for (int j = 0;j< dataArray.length();j++) {
                                           JSONObject shareObj = dataArray.getJSONObject(j);
                        					if(shareObj.getString("FSID").equalsIgnoreCase(logData.getString("auditFileSystemId"))){
                       						 // The share path is turned into a UNC path under the
                       						 // vstore name: for vstore "NAS1" and share path
                       						 // "/audit/" the result is "\\NAS1\audit\".
                       						 path  = "\\\\" + vstoreName + shareObj.getString("SHAREPATH").replace("/", "\\") ;
                       						 newVstore.put("LOG_PATH", path);
                       						// Every matching share is kept under the next index,
                       						// but LOG_PATH keeps only the last match for this
                       						// vstore.
                       						shareData.put(String.valueOf(shareNum),dataArray.getJSONObject(j));
                       						shareNum++;
                      	
                       					}
                        			 }
                        			}
                        			 else
                                      newVstore.put("LOG_PATH", "");            								
                                }

                                vstoreMap.put(key, newVstore);
                                vstoreList.add(newVstore);							
					}
					// Reached only if the loop completes; on failure HuaweiObj keeps its old share
					// data.
					dataFetchObj.setSharePath(shareData);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					// When nothing was collected, a single entry with vstore "0" and the server's
					// AuditLog share is added to the list, though not to the map.
					if(vstoreList.size()==0) {
						HashMap<String, String> newVstore = new HashMap<>();
					   	newVstore.put("VSTORE_ID", "0");
					   	newVstore.put("VSTORE_NAME", dataFetchObj.getServerName());
					   	newVstore.put("LOG_PATH", "\\\\" + dataFetchObj.getServerName() + "\\AuditLog\\");
					   	vstoreList.add(newVstore);
					}
					HuaweiObj.vstoreMap = vstoreMap;
					dataFetchObj.setVstoreList(vstoreList);
				}
				
			
		}
		/**
		 * Failures are only logged, so closing a session never breaks the caller.
		 */
		public void exitSesssion() {
			if(actWithoutCred())
				return;
			JSONObject dataMap = (JSONObject) restApiMap.get(dataFetchObj.getVersion());
			JSONObject tokenMap = (JSONObject) dataMap.getJSONObject("EXIT_SESSION"); 

			try {
				NetworkUtil tokenObj = new NetworkUtil(replaceVariables(tokenMap.getString("API_URL")),
						tokenMap.getString("HTTP_METHOD"),
						replaceVariables(new JSONObject(tokenMap.getString("HEADERS"))),
						replaceVariables(new JSONObject(tokenMap.getString("PARAMETERS"))));
				JSONObject response = tokenObj.execute();
				JSONObject error = response.getJSONObject("error");
				if ((int) error.get("code") != 0)
					throw new Exception(error.getString("description"));
			}
			catch(Exception e) {
				e.printStackTrace();
			}			
		}
		private void generateEvent() throws Exception {
			// The session must be open first, because its token, device ID and cookie fill the
			// placeholders of the log generation requests.
			createSession();
			generateEvents();
		}
		@Override
		public void run() {
			// Captured before the try so the finally block can clear the status entry under the
			// same key.
			String vStoreName=dataFetchObj.getvStoreName();
			try {
				EventDataUtil.updateEventLogMessage("adap.common.text.status_msg.running", dataFetchObj.getvStoreName(), dataFetchObj.getDomainName());
				// Only V5 asks the device to generate the log file; other versions go straight to
				// reading the share.
				if(dataFetchObj.getVersion().equals(HuaweiNASType.V5.versionCode))
					generateEvent();
				// The long cast applies to 16 before the multiplications, so the product
				// 17,179,869,184 is computed in long arithmetic and does not overflow int.
				FetchHuaweiLogFiles se = new FetchHuaweiLogFiles(dataFetchObj.getServerName(), dataFetchObj.getvStoreName(), dataFetchObj.getLogSharePath(), dataFetchObj.getDomainName(), (long) 16*1024*1024*1024, dataFetchObj.getRecentEventTime(), HuaweiObj.getEventList(), dataFetchObj.getVersion() );
				se.readShare();
				if(dataFetchObj.getHyperMetroMap().size()>0) {
					EventDataUtil.updateEventLogMessage("adap.common.text.status_msg.hypermetro_started", dataFetchObj.getvStoreName(), dataFetchObj.getDomainName());
					int i =1;
					AdventNetResourceBundle rb = AdventNetResourceBundle.getInstance();
					// Each HyperMetro entry is read from its own log path starting at its own
					// recent event time. A failure is recorded on that entry's row and does not
					// stop the others.
					for(HashMap<String, String> hashMap : dataFetchObj.getHyperMetroMap()) {
						try {
							String msg = "adap.common.text.status_msg.running";
							updateHyperMetroStatus(hashMap.get("UNIQUE_ID"), new String[] {"STATUS", "LAST_REQ_TIME"}, new Object[] {msg, System.currentTimeMillis()});
							FetchHuaweiLogFiles huaweiHM = new FetchHuaweiLogFiles(dataFetchObj.getServerName(), dataFetchObj.getvStoreName(), hashMap.get("LOG_PATH"), dataFetchObj.getDomainName(), (long) 16*1024*1024*1024, Long.valueOf(hashMap.get("RECENT_EVENT_TIME")), HuaweiObj.getEventList(), dataFetchObj.getVersion() );
							huaweiHM.setHyperMetroId(Long.valueOf(hashMap.get("UNIQUE_ID")));
							huaweiHM.readShare();
							msg = "adap.common.text.status_msg.success";
							updateHyperMetroStatus(hashMap.get("UNIQUE_ID"), new String[] {"STATUS"}, new Object[] {msg});
						}catch(Exception e) {
							e.printStackTrace();
							String messageH = e.getMessage();
							// Messages over 499 characters keep their first 493 characters with
							// newlines removed, plus "...", so at most 496 characters are stored.
							messageH = messageH.length() > 499 ? messageH.substring(0, 493).replaceAll("\n", "") + "..." : messageH;
							updateHyperMetroStatus(hashMap.get("UNIQUE_ID"), new String[] {"STATUS"}, new Object[] {messageH});
						}
						// Progress is rounded per entry: with 3 entries it reports 33, 67 and 100
						// (100/3 = 33.3 and 200/3 = 66.7).
						int percent = Math.round((i++ * 100f)/dataFetchObj.getHyperMetroMap().size());
						EventDataUtil.updateEventLogMessage(rb.getString("Fetched "+percent+"% of HyperMetro Logs"), dataFetchObj.getvStoreName(), dataFetchObj.getDomainName());
					}

				}
				
				EventDataUtil.updateEventLogMessage("adap.common.text.status_msg.success", dataFetchObj.getvStoreName(), dataFetchObj.getDomainName());

			} catch (Exception e) {
				EventDataUtil.updateEventLogMessage(e.getMessage(), dataFetchObj.getvStoreName(), dataFetchObj.getDomainName());
				AlertMe.updateThreshold(dataFetchObj.getDomainName(), dataFetchObj.getServerName(),
						e.getMessage(), (long) 16 * 1024 * 1024 * 1024, false);
				e.printStackTrace();
			}
			finally
			{
				// The status entry is reset to 0 whether the run succeeded or failed.
				EventDataHandler.getInstance().dcStatusP.put(vStoreName+"_Huawei", 0);
				try {
				// Any error while closing the session is ignored so that run ends normally.
				if(dataFetchObj.getVersion().equals(HuaweiNASType.V5.versionCode))
					exitSesssion();
				}catch(Exception e) {}
			}
		}
		public boolean actWithoutCred() {
			// Returns true only when scope is "0" and both the user name and the password are null
			// or empty.
			if(dataFetchObj.getScope().equalsIgnoreCase("0") && (dataFetchObj.getUserName()==null || dataFetchObj.getUserName().equals("")) && (dataFetchObj.getPassword()==null || dataFetchObj.getPassword().equals("")))
					return true;
			else
				return false;
					
		}
		/**
		 * Writes the values into the named columns of the row with this UNIQUE_ID, matching them
		 * by index, so value needs at least as many entries as columnName. If no row matches,
		 * nothing changes.
		 */
		public static void updateHyperMetroStatus(String uniqueId, String[] columnName, Object[] value) throws DataAccessException {
            Criteria criteria = new Criteria(Column.getColumn("AUDHuaweiHyperMetroDetails", "UNIQUE_ID"), uniqueId, 0);
            DataObject dataObj = CommonUtil.getPersistence().get("AUDHuaweiHyperMetroDetails", criteria);
            Iterator rows = dataObj.getRows("AUDHuaweiHyperMetroDetails");
            if(rows.hasNext()) {
                    Row row = (Row)rows.next();
                    for(int i=0;i<columnName.length;i++)
                            row.set(columnName[i], value[i]);
                    dataObj.updateRow(row);
                    CommonUtil.getPersistence().update(dataObj);
            }

    }
		public List<String> getAllLogicalIps() throws Exception {	
			List<String> logicalIps = new ArrayList<String>();
			// The host name is resolved first so its own address can be recognised among the
			// logical IPs.
			InetAddress ipAddress = InetAddress.getByName(dataFetchObj.getServerName());
			String currentIP = ipAddress.getHostAddress();
			JSONObject dataMap = (JSONObject) restApiMap.get(dataFetchObj.getVersion());
			JSONObject tokenMap = (JSONObject) dataMap.getJSONObject("GET_LOGICAL_IP");
			NetworkUtil tokenObj = new NetworkUtil(replaceVariables(tokenMap.getString("API_URL")),
					tokenMap.getString("HTTP_METHOD"),
					replaceVariables(new JSONObject(tokenMap.getString("HEADERS"))),
					replaceVariables(new JSONObject(tokenMap.getString("PARAMETERS"))));
			JSONObject response = tokenObj.execute();
			JSONObject error = response.getJSONObject("error");
			if ((int) error.get("code") != 0)
				throw new Exception(error.getString("description"));
			
			
			JSONArray data = (JSONArray) response.getJSONArray("data");
			for (Object obj : data) {
					JSONObject r = (JSONObject) obj;
					String ip = r.getString("IPV4ADDR");
					// The logical IP equal to the resolved address is listed as the server name;
					// every other IP is listed as it is.
					if (ip.equals(currentIP))
						logicalIps.add(dataFetchObj.getServerName());
					else
						logicalIps.add(ip);

			}
			return logicalIps;
		}
}
