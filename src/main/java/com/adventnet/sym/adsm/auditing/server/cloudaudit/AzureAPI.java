/*
 * Keeps the HTTP proxy setting used for cloud audit calls, obtains OAuth 2.0 client-credential
 * tokens, and reads domain names and the tenant ID for a tenant. A proxy change is first tested
 * and saved through ProxyHandler. It is then held in the static proxy field, which getOauthToken
 * reads, and can also be written to the Windows per-user Internet Settings registry keys, after
 * which every Azure collector is stopped and recreated. The token methods read the tenant's stored
 * credentials and login URL from database tables, send either a resource or a scope parameter
 * depending on the CDS type, and post a form to the login URL. The domain and tenant-ID methods
 * pass a token to CDSEventFetch.executeRestAPI and parse the JSON reply.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.AzureCollectorManager;
import com.adventnet.sym.adsm.common.server.ManagedADHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.ads.fw.proxy.ProxyHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AzureAPI {
	private static Logger logger = Logger.getLogger(AzureAPI.class.getName());
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Lazily created singleton. The static proxy methods don't need it, but getAccessToken reaches
	 * the token methods through it.
	 */
	private static AzureAPI instance = null;

	public static AzureAPI getInstance() {
		synchronized (AzureAPI.class) {
			if (instance == null) {
				instance = new AzureAPI();
			}
		}
		return instance;
	}

	/**
	 * Used by getOauthToken only while CDSConstants.isProxyConfigured is true. It stays null until
	 * settings carrying both SERVER_NAME and PORT have been applied.
	 */
	public static Proxy proxy = null;
	/**
	 * A null argument falls back to the stored settings. The proxy is rebuilt only when both
	 * SERVER_NAME and PORT are present, so otherwise the previous value is kept. A non-numeric
	 * PORT throws NumberFormatException, which is caught and printed, and that also leaves the old
	 * proxy in place. Only the static proxy field is set here; no JVM system property is touched.
	 */
	public static void setProxySystemProperties (JSONObject proxySettings){
		try {
			if(proxySettings == null){
				proxySettings = ProxyHandler.getProxySettings();
			}
			if (proxySettings != null && proxySettings.has("SERVER_NAME") && proxySettings.has("PORT")) {
				final int portNumber = Integer.parseInt(proxySettings.optString("PORT"));
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySettings.optString("SERVER_NAME"), portNumber));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The connection test runs first, so settings that fail throw before anything is saved or
	 * changed. After that come the optional save, the in-memory proxy, the registry writes, the
	 * configured flag, and finally the collector restart.
	 */
	public static void updateProxySettings(JSONObject proxySettings, boolean isSave) throws Exception {
		
		ProxyHandler.testConnection(proxySettings);
		
		if (isSave) {
			ProxyHandler.setProxySettings(proxySettings, new boolean[0]);
		}
		setProxySystemProperties(proxySettings);
		
		// Registry values are written only when saving and when the managed native library is
		// loaded. AutoDetect is turned off, ProxyEnable is turned on, and credentials are written
		// only when both USER_NAME and PASSWORD are non-empty.
		if(isSave && ManagedADHandler.manageddllLoaded){
			runProxyCommand("AutoDetect", "REG_DWORD","0");
			runProxyCommand("ProxyEnable", "REG_DWORD","1");
			runProxyCommand("ProxyServer", "REG_SZ",proxySettings.optString("SERVER_NAME"));
			if(proxySettings.has("USER_NAME") && !proxySettings.optString("USER_NAME").isEmpty() && proxySettings.has("PASSWORD") && !proxySettings.optString("PASSWORD").isEmpty()){
				runProxyCommand("ProxyUser", "REG_SZ",proxySettings.optString("USER_NAME"));
				runProxyCommand("ProxyPass", "REG_SZ",proxySettings.optString("PASSWORD"));
			}
		}
		// From here on getOauthToken opens its connections through the proxy field.
		CDSConstants.isProxyConfigured = true;
		logger.info("Initialized proxy settings");
		// The collectors are stopped and recreated last, after the flag and the proxy field
		// already hold the new state.
		AzureCollectorManager.stopAllCollectors();
		AzureCollectorManager.createAndStartAllCollectors();
	}
	
	/**
	 * Runs REG ADD for one value under the HKCU Internet Settings key, using the given key name,
	 * registry type and data. Standard output is read one byte at a time so an overwrite prompt
	 * can be answered. Standard error is read only after standard output has ended.
	 */
	private static void runProxyCommand(String key, String type, String value) throws IOException{
		String proxySetPath = "\"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\"";
		String[] commands = {"REG","ADD",proxySetPath,"/v",key,"/t",type,"/d",value};
		ProcessBuilder pb = new ProcessBuilder(commands);
		Process process = pb.start();
		InputStream is = process.getInputStream();
		int i = 0;
		StringWriter sw = new StringWriter();
		// Reads until the overwrite prompt appears or the stream ends. After the prompt is
		// answered with "yes" and stdin is closed, the buffer is reset, so only output that
		// follows the prompt gets logged.
		while ((i = is.read()) != -1) {
			sw.write(i);
			// REG ADD asks before overwriting an existing value; answer it
			if(sw.toString().contains("overwrite(Yes/No)?")){
				BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
				bufWriter.write("yes\n");
				bufWriter.flush();
				if(bufWriter != null){
					bufWriter.close();
				}
				sw = new StringWriter();
				break;
			}
		}
		// Drains the rest of standard output. If the first loop already reached end of stream,
		// this returns -1 at once.
		while ((i = is.read()) != -1) {
			sw.write(i);
		}
		
		String result = sw.toString();
		logger.info(result);
		BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		String line;
		while ((line = stdError.readLine()) != null) {
			logger.info(line);
		}
	}
	/**
	 * Returns the stored settings with PASSWORD set to an empty string, so callers never receive
	 * the saved password. The key itself stays in the object.
	 */
	public static JSONObject getProxySetting()throws Exception{
		JSONObject proxySettings = ProxyHandler.getProxySettings();
		if(proxySettings.has("PASSWORD")){
			proxySettings.put("PASSWORD", "");
		}
		return proxySettings;
	}
	public static void testProxySettings(JSONObject proxySettings)throws Exception {
		ProxyHandler.testConnection(proxySettings);
	}
	/**
	 * Builds one PowerShell command that sets ProxyEnable to 0 and removes ProxyServer, ProxyUser
	 * and ProxyPass wherever they exist. The command runs only when the managed library is loaded.
	 * Either way, the stored settings are then replaced by an empty JSON object, the JVM proxy
	 * properties are cleared, the flag is set to false, and the collectors are restarted.
	 */
	public static void resetProxySettings() throws Exception {
		 String disableProxy = "reg add 'HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings' /f /v ProxyEnable /t REG_DWORD /d 0;";
		 String deleteConfigurations = "$settings=Get-ItemProperty 'HKCU:Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings'; if($settings.ProxyServer -ne $null){Remove-ItemProperty -path 'HKCU:Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings' -name ProxyServer -force } if($settings.ProxyUser -ne $null){Remove-ItemProperty -path 'HKCU:Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings' -name ProxyUser -force } if($settings.ProxyPass -ne $null){Remove-ItemProperty -path 'HKCU:Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings' -name ProxyPass -force }";
		 // disableProxy ends with a semicolon, so the joined string is two separate PowerShell
		 // statements.
		 String proxyCommand = disableProxy + deleteConfigurations;
		 if(ManagedADHandler.manageddllLoaded){
			 ManagedADHandler.executePSCommand(proxyCommand);
		 }
		 ProxyHandler.setProxySettings(new JSONObject(), new boolean[0]);
		 resetProxySystemProperties ();
		 CDSConstants.isProxyConfigured = false;
		 AzureCollectorManager.stopAllCollectors();
		 AzureCollectorManager.createAndStartAllCollectors();
	}
	/**
	 * True when the stored settings hold any key at all; a blanked PASSWORD still counts as a key.
	 * Any exception thrown while reading the settings yields false.
	 */
	public static boolean isProxyConfigured (){
		boolean isProxyConfigured = false;
		try{
			isProxyConfigured = getProxySetting().length() > 0;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return isProxyConfigured;
	}

	/**
	 * Clears the standard JVM proxy host, port, user and password properties for both http and
	 * https. Any exception, such as a SecurityException, is caught and printed.
	 */
	public static void resetProxySystemProperties()  {
		try {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			System.clearProperty("http.proxyUser");
			System.clearProperty("http.proxyPassword");
			System.clearProperty("https.proxyUser");
			System.clearProperty("https.proxyPassword");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * The plan type picks the lookup column. DEFAULT_PLAN matches AUDCDSTypes on CDSTYPE_ID, and
	 * any other plan matches on PLAN_ID. The login URL comes from the first matching row.
	 */
	public String getOauthUrl(Long cdsTypeId, long planType) throws Exception {
		Criteria crit;
		if(planType == CDSConstants.DEFAULT_PLAN){
			crit = DataObjectUtill.generateCriteria("AUDCDSTypes", "CDSTYPE_ID", cdsTypeId, QueryConstants.EQUAL);
		}else{
			crit = DataObjectUtill.generateCriteria("AUDCDSTypes", "PLAN_ID", planType, QueryConstants.EQUAL);
		}
		DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSTypes", crit);
		Row rw = listObj.getRow("AUDCDSTypes");
		String oAuthUrl = (String) rw.get("CDS_LOGIN_URL");
		return oAuthUrl;
	}
	
	/**
	 * Looks up the tenant's AUDCDSConfiguration row by CDS_NAME, then uses USERNAME as the client
	 * id and PASSWORD as the client secret. The Azure AD type sends CDSConstants.azureAPI as the
	 * resource. The Microsoft API type sends its "default" CDS URL as the scope. Every other type
	 * sends CDSConstants.o365API as the scope.
	 */
	public String getOauthToken(String tenantName, Long cdsTypeId, long planType) throws Exception{
		String oauthObject;
		Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_NAME", tenantName, QueryConstants.EQUAL);
		DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
		Row rw2 = listObj.getRow("AUDCDSConfiguration");
		String username = (String) rw2.get("USERNAME");
		String password = (String) rw2.get("PASSWORD");
		String oauthurl = getOauthUrl(cdsTypeId, planType);
		JSONObject jsonobj;
		if(cdsTypeId.equals(CDSConstants.azureADCDSTypeId)){
			jsonobj = getOauthToken(oauthurl,tenantName,username,password,CDSConstants.azureAPI, null);
		}
		else{
			String scope = cdsTypeId.equals(CDSConstants.microsoftAPICDSTypeId)
					?(CDSManager.getInstance()
							.getCdsUrl(CDSConstants.microsoftAPICDSTypeId.longValue(), planType,"default"))
					:CDSConstants.o365API;
			jsonobj = getOauthToken(oauthurl,tenantName,username,password, null, scope);
		}
		// optString gives an empty string when the reply has no access_token.
		oauthObject = jsonobj.optString("access_token");			
		return oauthObject;
	}
	

	public String getManagementScope(long planType) throws Exception {
		String scope;

		Criteria crit = DataObjectUtill.generateCriteria("AUDCdsUrlDetails", "PLAN_ID", planType, QueryConstants.EQUAL);
		crit = crit.and(DataObjectUtill.generateCriteria("AUDCdsUrlDetails", "URL_NAME", "GetSubscriptions", Integer.valueOf(QueryConstants.EQUAL)));
		
		DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCdsUrlDetails", crit);
		Row row = listObj.getRow("AUDCdsUrlDetails");
		String url = (String) row.getString("URL");
		String[] parts = url.split("subscriptions");
		scope = parts[0]+".default";
		return scope;
	}

	/**
	 * Like getOauthToken, except the plan comes from the tenant's own PLAN_ID and the login URL
	 * always comes from the Microsoft API CDS type.
	 */
	public String getOauthTokenForManagementScope(String tenantName) throws Exception {
		String oauthObject;
		Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_NAME", tenantName, QueryConstants.EQUAL);
		DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
		Row rw2 = listObj.getRow("AUDCDSConfiguration");
		String username = (String) rw2.get("USERNAME");
		String password = (String) rw2.get("PASSWORD");
		long planType = (Long) rw2.get("PLAN_ID");
		
		String scope = getManagementScope(planType);
		
		String oauthurl = getOauthUrl(CDSConstants.microsoftAPICDSTypeId, planType);
		JSONObject jsonobj = getOauthToken(oauthurl,tenantName,username,password, null, scope);
		oauthObject = jsonobj.optString("access_token");			
		return oauthObject;
	}
	/**
	 * Replaces the ${CDS_NAME} placeholder in the login URL with the tenant. The form fields keep
	 * a fixed order: resource or scope, then grant_type, client_id and client_secret. An example
	 * body is scope=...&grant_type=client_credentials&client_id=...&client_secret=... (all
	 * URL-encoded).
	 */
	public JSONObject getOauthToken(String oauthUrl, String tenant, String clientId, String clientSecret, String resource,
			String scope) throws Exception {
		logger.info("Getting OAuth2.0 Token for " + scope + ", Started for the Tenant : " + tenant);
		oauthUrl = oauthUrl.replace("${CDS_NAME}", tenant);
		URL url = new URL(oauthUrl);
		
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// A non-null resource wins, and scope is then left out entirely.
		if (resource != null)
			params.put("resource", resource);
		else
			params.put("scope", scope);
		params.put("grant_type", "client_credentials");
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		
		StringBuilder postData = new StringBuilder();
	    for (Map.Entry<String, Object> param : params.entrySet()) {
	        if (postData.length() != 0) postData.append('&');
	        postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
	        postData.append('=');
	        // String.valueOf turns a null value into the text "null" instead of throwing.
	        postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
	    }
	    byte[] postDataBytes = postData.toString().getBytes("UTF-8");
	    
		HttpsURLConnection conn = null;
		JSONObject OAuthTokenJson = null;
		try {
			// The cast means a URL that does not open an HTTPS connection throws
			// ClassCastException.
			if (CDSConstants.isProxyConfigured) {
				conn = (HttpsURLConnection) url.openConnection(proxy);
			} else {
					conn = (HttpsURLConnection) url.openConnection();
			}
			conn.setRequestMethod("POST");
	        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
	        conn.setDoOutput(true);
	        conn.getOutputStream().write(postDataBytes);

			// The read timeout is set after the body is written but before getResponseCode, so it
			// limits the wait for the reply.
			conn.setReadTimeout(CDSConstants.readTimeout);
			InputStreamReader inputStreamReader;
			int reponseCode = conn.getResponseCode();
			logger.info("OAuth2.0 Response Code is : " + reponseCode);

			// On any status other than 200, the error stream is read, so the server's error body
			// can still be parsed.
			if (reponseCode != HttpURLConnection.HTTP_OK) {
				inputStreamReader = new InputStreamReader(conn.getErrorStream(), "UTF-8");
			} else {
				inputStreamReader = new InputStreamReader(conn.getInputStream(), "UTF-8");
			}
			
			BufferedReader inReader = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = inReader.read()) >= 0) {
				sb.append((char) c);
			}
			inReader.close();
			inputStreamReader.close();

			String response = sb.toString();
			// A body that is not JSON, such as an HTML page, is thrown as the exception message
			// unchanged.
			if (!response.startsWith("{")) {
				throw new Exception(response);
			}
			OAuthTokenJson = new JSONObject(response);

			// For a JSON error reply, the message is taken from its "error" field; if that field
			// is missing, getString throws a JSONException. A successful reply also gets
			// responseCode added before it is returned.
			if (reponseCode != HttpURLConnection.HTTP_OK) {
				logger.info("Getting OAuth2.0 Failed for the tenant  :" + tenant);
				throw new Exception(OAuthTokenJson.getString("error"));
			} else {
				OAuthTokenJson.put("responseCode", reponseCode);
				logger.info("Getting OAuth2.0 Token Finished for the tenant  :" + tenant);
			}
			return OAuthTokenJson;
		} catch (UnknownHostException e) {
			logger.severe("Unable to connect server: " + e.toString());
			e.printStackTrace();
			throw new Exception(rb.getString("adap.CloudAuditConfigHandler.Unable_Connect_Server"));
		} catch (Exception e) {
			logger.info("oauth token failed :" + e.toString());
			if (e.toString().contains("PKIX path building failed")
					|| e.toString().contains("IMPORT_URL_CERTIFICATE_NOT_TRUSTED")) {
				// Install Cert
				String resString = CDSEventFetch.getInstance().installCertificate(oauthUrl, e);
				throw new Exception(resString);
			} else {
				throw e;
			}
		}
	}

	/**
	 * Uses the type's "default" CDS URL as the scope, except for the Azure AD type, which sends it
	 * as the resource. The Microsoft API branch and the final else branch make the same call.
	 */
	public String getAccessToken(String cdsName, String username, String password, Long cdsType, long planType)
				throws Exception {
			String oauthURL = getInstance().getOauthUrl(cdsType, planType);
			String scope = CDSManager.getInstance()
					.getCdsUrl(cdsType, planType,"default");
			JSONObject OAuthTokenJson;
			if (cdsType.equals(CDSConstants.microsoftAPICDSTypeId)) {
				OAuthTokenJson = getInstance().getOauthToken(oauthURL, cdsName, username, password, null, scope);
			}else if(cdsType.equals(CDSConstants.azureADCDSTypeId)){
				OAuthTokenJson = getInstance().getOauthToken(oauthURL,cdsName, username, password,scope, null);
			} else {
				OAuthTokenJson = getInstance().getOauthToken(oauthURL,cdsName, username, password, null, scope);
			}
			return OAuthTokenJson.optString("access_token");
		}

	

	/**
	 * Gets the "domains" URL for either the Microsoft API type or the Azure AD type. Any status
	 * other than 200 throws the response body, and parsing a successful reply is left to
	 * CDSUtil.getDomainsFromJson.
	 */
	public String getDomainNamesViaAzure(String access_token , boolean isMicrosoftAPI, long planType) throws Exception {
		String logurl = CDSManager.getInstance()
				.getCdsUrl(isMicrosoftAPI ? CDSConstants.microsoftAPICDSTypeId : CDSConstants.azureADCDSTypeId, planType,
						"domains");
		HashMap responseMap = CDSEventFetch.getInstance().executeRestAPI(logurl, access_token);
		String responseString = (String)responseMap.get("responseString");
		String domainNames = "";
		if ((Integer) responseMap.get("responseCode") != HttpURLConnection.HTTP_OK) {
			logger.info("Getting Domain Names failed");
			throw new Exception(responseString);
		}
		 domainNames = CDSUtil.getInstance().getDomainsFromJson(new JSONObject(responseString), isMicrosoftAPI);
		return domainNames;
	}

	/**
	 * Loads the managed library and checks the credentials. If the check fails, success=false and
	 * the returned message are written into resultantJson, and the method returns null.
	 */
	public String getDomainNamesViaO365(String cdsName, String username, String password, JSONObject resultantJson)
			throws Exception {
		String domainNames = "";
		ManagedADHandler.loadManagedDll();
		Properties tenantDetails = new Properties();
		tenantDetails.put("USERNAME", username);
		tenantDetails.put("PASSWORD", password);
		tenantDetails.put("TENANT_NAME", cdsName);
		String retString = ManagedADHandler.isValidCredential(tenantDetails);
		ArrayList<Hashtable<String, Object>> domainList;
		if (retString.equals("valid")) {
			// Without the Azure AD module, a valid credential returns an empty string. Otherwise
			// the Name values are joined with no separator, so "a.com" and "b.com" become
			// "a.comb.com".
			if(ManagedADHandler.isAzureADInstalled){
			domainList = ManagedADHandler.runAzureADCmdlet(tenantDetails, "Get-AzureADDomain",
					CDSConstants.AZUREADDOMAIN_COLUMNS);
				for (int i = 0; domainList != null && i < domainList.size(); i++) {
					Hashtable<String, Object> ht = domainList.get(i);
					domainNames = domainNames.concat((String) ht.get("Name"));
				}
			}
		} else {
			resultantJson.put("success", false);
			resultantJson.put("message", retString);
			return null;
		}
		return domainNames;
	}

	/**
	 * Returns the id of the first entry in the reply's "value" array, or null when the reply has
	 * no "value" key. An empty array makes getJSONObject(0) throw a JSONException.
	 */
	public String getTenantId(String access_token, long planType) throws Exception {
		String logurl = CDSManager.getInstance()
				.getCdsUrl(CDSConstants.microsoftAPICDSTypeId, planType, "tenantDetails");
		HashMap responseMap = CDSEventFetch.getInstance().executeRestAPI(logurl, access_token);
		String responseString = (String)responseMap.get("responseString");
		String tenantId = null;
		if ((Integer) responseMap.get("responseCode") != HttpURLConnection.HTTP_OK) {
			logger.info("Getting Tenant information failed");
			throw new Exception(responseString);
		}
		JSONObject responseObj = new JSONObject(responseString);
		if (responseObj.has("value")) {
			tenantId = responseObj.getJSONArray("value").getJSONObject(0).getString("id");
		}
		return tenantId;
	}
}
