/*
 * Turns a batch of JSON audit log entries into AsaActivityLog rows. Each entry whose insertId does
 * not start with "-" gets one row, filled by processLogs and the add helpers, each of which sets a
 * few columns from one sub-object. The whole batch is written in one dumpRows call, and the last
 * kept entry's timestamp is then recorded for the project.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.logging.logcollections;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaConstants;
import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPClientContext;
import com.adventnet.sym.adsm.common.server.sql.FileWriterObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLogProcessor extends GoogleResourceProcessor implements LogProcessor {

	/**
	 * Holds the timestamp of the last kept entry for updateRecentEventTime; being a field, a call
	 * that keeps no entry passes whatever an earlier call left, or null.
	 */
	private String timeStamp = null;

	@Override
	public void processLogs(JSONArray logEntries, GCPClientContext context, String uri) {
		try {
			logger.debug("Started Processing: GCP Cloud ActiveLog Processor :: Project ID :: " + context.getProjectId());
			ArrayList<Row> rowList = new ArrayList<>(logEntries.length());
			for (int i = 0; i < logEntries.length(); i++) {
				JSONObject entryData = logEntries.getJSONObject(i);
				// Entries lacking insertId are kept; only an insertId beginning with "-" skips the
				// entry.
				if (!entryData.has("insertId") || !entryData.getString("insertId").startsWith("-")) {
					Row row = new Row("AsaActivityLog");
					row.set("ACCOUNT_NAME", context.getProjectId());
					row.set("ACCOUNT_UID", context.getAccountId());
					JSONObject protoPayload = entryData.optJSONObject("protoPayload");
					timeStamp = entryData.getString("timestamp");
					row.set("TIME_GENERATED", convertZuluToEpoch(entryData.optString("timestamp")));
					addRequestMetaData(protoPayload.optJSONObject("requestMetadata"), row);
					addAuthenticationInfo(protoPayload.optJSONObject("authenticationInfo"), row);
					if (protoPayload.has("serviceData")){
						addServiceData(protoPayload.getJSONObject("serviceData"), row);
					}
					addResourceData(entryData.optJSONObject("resource"), row);
					row.set("OPERATION", protoPayload.optString("methodName"));
					row.set("ERROR_CODE_TEXT", entryData.optString("severity"));
					row.set("EVENT_GUID", entryData.optString("insertId"));
					String targetObj = protoPayload.optString("resourceName");
					String method = protoPayload.optString("methodName");
					// For dns.policies methods the project id is prefixed, so "policies/x" in
					// project p1 becomes "p1/policies/x". Methods ending in XpnHost or XpnResource
					// then get "sharedVPC/" in front, and both prefixes can apply.
					if (method.startsWith("dns.policies")) {
						targetObj = context.getProjectId() + "/" + targetObj;
					}
					if (method.endsWith("XpnHost") || method.endsWith("XpnResource")) {
						targetObj = "sharedVPC/" + targetObj;
					}
					row.set("TARGET_OBJECT_NAME", targetObj);
					// "projects/p1/zones/us-central1-a/instances/vm" has "zones" at nodes[2], so
					// "us-central1-a" is stored as the region; any other shape leaves REGION_CODE
					// unset.
					String[] nodes = targetObj.split("/");
					if (nodes.length >= 4 && nodes[2].equalsIgnoreCase("zones")) {
						row.set("REGION_CODE", nodes[3]);
					}
					rowList.add(row);
				}

			}
			// Rows are written only after the loop, so an exception on any entry leaves the whole
			// batch unwritten and the recent event time unchanged.
			FileWriterObject.getInstance().dumpRows("AsaActivityLog", rowList,System.currentTimeMillis());
			updateRecentEventTime(timeStamp, context.getProjectId(),AsaConstants.ACTIVITYLOG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addAuthenticationInfo(JSONObject authenticationInfo, Row row) {
		try {
			if (authenticationInfo != null) {
				// principalEmail wins over principalSubject, and CALLER_NAME becomes null when
				// neither exists; a null object leaves the column untouched.
				String callerName =
								authenticationInfo.has("principalEmail")
												? authenticationInfo.getString("principalEmail")
												: authenticationInfo.has("principalSubject")
																? authenticationInfo.getString("principalSubject")
																: null;
				row.set("CALLER_NAME", callerName);
			}
		} catch (Exception ex) {
			logger.error("Exception Occurred :: {} ", ex);
		}
	}

	private void addResourceData(JSONObject resourceList, Row row) {
		try {
			row.set("TARGET_OBJECT_TYPE", resourceList.optString("type"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addRequestMetaData(JSONObject reqObj, Row row) {
		try {
			if (reqObj != null) {
				row.set("CLIENT_MACHINE_IPADDRESS",reqObj.optString("callerIp"));
				row.set("CLIENT_MACHINE_INFO",reqObj.optString("callerSuppliedUserAgent"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addServiceData(JSONObject serviceData,Row row){
		try{
			if(serviceData.has("policyDelta")){
				JSONObject policyDelta = serviceData.getJSONObject("policyDelta");
				JSONArray bindingDeltas = (policyDelta.has("bindingDeltas")) ? policyDelta.getJSONArray("bindingDeltas") : new JSONArray();
				// Each binding delta overwrites EVENT_SOURCE, so the last member is kept;
				// "user:someone" is stored as "user/someone".
				for (int i = 0; i < bindingDeltas.length(); i++) {
					JSONObject bind = bindingDeltas.getJSONObject(i);
					row.set("EVENT_SOURCE",bind.getString("member").replace(":", "/"));
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void processResource(JSONObject resourceData) {
	}
}
