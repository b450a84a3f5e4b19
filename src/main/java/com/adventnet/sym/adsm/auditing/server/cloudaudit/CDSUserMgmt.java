/*
 * Fetches a user count for each configured cloud directory tenant and stores it on that tenant's
 * AUDCDSConfiguration row. getUserCount walks every configuration row, gets an OAuth token from
 * AzureAPI and passes it to getUserCountForSpecificTenant. That method picks either the Microsoft
 * Graph $count endpoint or the Azure AD Graph users listing. It calls executeUserCountUrl, which
 * performs the HTTPS GET and returns the body and status in a map. When the final response is 200,
 * updateUserCount writes the total back to the database.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDSUserMgmt {
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private static Logger eventLogger = Logger.getLogger("EventLogger");

	private static CDSUserMgmt instance = null;

	/**
	 * The instance is created lazily under the class lock, so concurrent first callers share one
	 * object.
	 */
	public static CDSUserMgmt getInstance() {
		synchronized (CDSUserMgmt.class) {
			if (instance == null) {
				instance = new CDSUserMgmt();
			}
		}
		return instance;
	}

	public void getUserCount() {
		// One try wraps the whole loop, so an exception for one row stops processing of the rows
		// after it, and the exception is only printed.
		try {
			DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", (Criteria) null);
			Iterator<?> it = listObj.getRows("AUDCDSConfiguration");
			Row rw = null;
			while (it.hasNext()) {
				rw = (Row) it.next();
				Long cdsType = (Long) rw.get("CDSTYPE_ID");
				Long planType = (Long) rw.get("PLAN_ID");

				// Rows of the o365CDSTypeId type are skipped entirely.
				if (!cdsType.equals(CDSConstants.o365CDSTypeId)) {
					String tenant = (String) rw.get("CDS_NAME");
					// The o365API type ID is swapped for the microsoftAPI ID before the token
					// request, so the later type check sees the Microsoft API ID.
					if (cdsType.equals(CDSConstants.o365APICDSTypeId)) {
						cdsType = CDSConstants.microsoftAPICDSTypeId;
					}
					String access_token = AzureAPI.getInstance().getOauthToken(tenant, cdsType, planType.longValue());
					getUserCountForSpecificTenant(access_token, tenant, cdsType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a map with "responseString" and "responseCode". For a non-200 status it reads the
	 * error stream and reduces a JSON body to its message text.
	 */
	public HashMap<String, Object> executeUserCountUrl(String access_token, String logUrl) throws Exception {
		HashMap<String, Object> ret = new HashMap<>();
		URL url = new URL(logUrl);
		HttpsURLConnection conn = null;
		int responseCode;
		BufferedReader inReader;
		StringBuffer response;
		String inputLine = null, resString = null;
		try {
			if (CDSConstants.isProxyConfigured) {
				conn = (HttpsURLConnection) url.openConnection(AzureAPI.proxy);
			} else {
				conn = (HttpsURLConnection) url.openConnection();
			}

			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "*/*");
			// Microsoft Graph requires ConsistencyLevel: eventual for $count queries.
			conn.setRequestProperty("ConsistencyLevel", "eventual");
			String AuthToken = "Bearer " + access_token;
			conn.setRequestProperty("Authorization", AuthToken);
			conn.setReadTimeout(CDSConstants.readTimeout);

			responseCode = conn.getResponseCode();

			if (responseCode != 200) {
				eventLogger.info("Problem While Executing  :" + logUrl);
				eventLogger.info("Response code is :" + responseCode);
				inReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
			} else {
				inReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			}

			response = new StringBuffer();

			// Lines are joined without separators, which is harmless for JSON or a bare number.
			while ((inputLine = inReader.readLine()) != null) {
				response.append(inputLine);
			}

			resString = response.toString();
			inReader.close();
			if (responseCode != 200) {
				eventLogger.info("Response is :" + resString);
				// Only bodies that look like a JSON object are parsed. The odata.error shape is
				// checked first, then the error shape; any other body stays as raw text.
				if (resString.startsWith("{") && resString.endsWith("}")) {
					JSONObject errorObj = new JSONObject(resString);
					if (errorObj.has("odata.error")) {
						resString = errorObj.getJSONObject("odata.error").getJSONObject("message").optString("value");
					} else if (errorObj.has("error")) {
						resString = errorObj.getJSONObject("error").optString("message");
					}
				} else if (responseCode == 400) {
					resString = "Bad Request";
				}
			}
		} catch (Exception e) {
			throw e;
		}
		ret.put("responseString", resString);
		ret.put("responseCode", responseCode);
		return ret;
	}

	public void getUserCountForSpecificTenant(String access_token, String cdsName, Long cdsType) throws Exception {
		HashMap<String, Object> responseMap = new HashMap<>();
		int responseCode;
		int count = 0;
		String responseString;
		eventLogger.info("Started fetching user count for tenant  :" + cdsName);
		// The Graph $count endpoint returns the count as plain text. For the Azure AD type, the
		// tenant name is substituted into the v1.6 users URL.
		String logUrl = "https://graph.microsoft.com/v1.0/users/$count";
		if (cdsType.equals(CDSConstants.azureADCDSTypeId)) {
			logUrl = "https://graph.windows.net/${CDS_NAME}/users?api-version=1.6".replace("${CDS_NAME}", cdsName);
		}
		eventLogger.info("User count fetch Url :" + logUrl);
		if (cdsType.equals(CDSConstants.microsoftAPICDSTypeId) || cdsType.equals(CDSConstants.o365APICDSTypeId)) {
			responseMap = executeUserCountUrl(access_token, logUrl);
			responseString = (String) responseMap.get("responseString");
			responseCode = (int) responseMap.get("responseCode");
			// On any status other than 200 the count stays 0, and the final check skips the
			// update.
			if (responseCode == 200) {
				// Throws NumberFormatException if the body is not a plain integer.
				count = Integer.valueOf(responseString);
			}
		} else {
			String logurl = logUrl, SKIPTOKEN = null;
			JSONObject users;
			JSONArray userData;
			boolean isNextLink, retry;
			String retString = "";
			// Repeats while a page carries odata.nextLink or a token refresh asks for a retry. A
			// retry reissues the same logurl with the new token.
			do {
				isNextLink = false;
				retry = false;
				responseMap = executeUserCountUrl(access_token, logurl);
				responseString = (String) responseMap.get("responseString");
				responseCode = (int) responseMap.get("responseCode");
				if (responseCode == 200) {
					users = new JSONObject(responseString);
					if (users.has("odata.nextLink")) {
						SKIPTOKEN = (String) users.get("odata.nextLink");
						SKIPTOKEN = SKIPTOKEN.replace("directoryObjects/$/Microsoft.DirectoryServices.User?", logUrl.concat("&"));
						logurl = SKIPTOKEN;
						isNextLink = true;
					}
					userData = users.getJSONArray("value");
					// The count accumulates across pages, so pages of 100 and 37 users give 137.
					count = count + userData.length();
				} else {
					if (!responseString.equals("")) {
						retString = responseString;
					} else {
						retString = rb.getString("adap.CloudAuditConfigHandler.Failed_Event_Collection");
					}

					// The token is refreshed with the Azure AD type and the default plan, whatever
					// plan the row has.
					if (retString.contains("token is either invalid or expired") || retString.contains("Access token has expired")) {
						access_token = AzureAPI.getInstance().getOauthToken(cdsName, CDSConstants.azureADCDSTypeId, CDSConstants.DEFAULT_PLAN.longValue());
						retry = true;
					}
				}

			} while (isNextLink || retry);
		}

		// responseCode is the last response's code. A non-token error on a later page ends the
		// loop and discards the pages counted so far.
		if (responseCode == 200) {
			eventLogger.info("User count :" + count);
			updateUserCount(cdsName, count);
		}
	}

	/**
	 * If no row matches cdsName, nothing is written.
	 */
	private void updateUserCount(String cdsName, int count) throws Exception {
		Criteria crit = new Criteria(Column.getColumn("AUDCDSConfiguration", "CDS_NAME"), cdsName, 0);
		DataObject dataObject = DataAccess.get("AUDCDSConfiguration", crit);
		if (!dataObject.isEmpty()) {
			//CDS Configuration object available. Update AUDCDSConfiguration
			//select the row and update the user count
			Row row = dataObject.getRow("AUDCDSConfiguration");
			row.set("USER_COUNT", Integer.valueOf(count));
			dataObject.updateRow(row);
			DataAccess.update(dataObject);
		}
	}

}
