/*
 * Turns one IAM policy JSON into database rows through two mappers. Each audit log type under
 * "auditConfigs" becomes one row keyed by foreign link, service and log type. Each member of each
 * role binding becomes one row. The binding rows share a base object built by formJSONObject,
 * which picks the resource name from the first id key it finds.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * bindings       -> Role Mapping
 * role			  -> role
 * members  	  -> selfLink(Generated using name, role and member)
 */
public class GCPIamProcessor extends GoogleResourceProcessor {

	@Override
	public void processResource(JSONObject members) {

		try {
			logger.debug("Started Processing: GCP Cloud IAM Processor");
			//Forming JSONObject for Audit Log data
			if (members.has("auditConfigs")) {
				// getString("foreignLink") throws if the key is absent, and the outer catch then
				// skips the bindings too.
				addAuditLogConfig(members.getJSONArray("auditConfigs"), members.getString("foreignLink"), members.optString("projectId"), members.optLong("accountUID"));
			}

			//Forming JSONObject for IAM Policy data
			if (members.has("bindings")) {

				//To form RoleMapping DBMapper
				JSONObject mapperData = formJSONObject(members.optInt("version"), members.optString("etag"), members.optString("projectId"), members);

				JSONArray bindings = members.optJSONArray("bindings");

				//Members
				for (int itr = 0; itr < bindings.length(); itr++) {
					// The same mapperData object goes to every binding, and its role, member and
					// selfLink fields are overwritten on each call.
					addMembersToDB(bindings.getJSONObject(itr), mapperData);
				}
			}
		}
		catch(Exception e){e.printStackTrace();}
	}

	/***
	 * Maps every member of the given role binding
	 * @param serviceIam
	 * @param mapperData
	 */
	public void addMembersToDB(JSONObject serviceIam, JSONObject mapperData) {
		try{
			mapperData.put("role", serviceIam.optString("role"));

			//Mapping members using Self Link via Every role
			JSONArray members = serviceIam.optJSONArray("members");
			// If "members" is missing, optJSONArray gives null and the NullPointerException is
			// caught, so that binding adds no rows.
			for (int index = 0; index < members.length(); index++) {

				mapperData.put("member", members.getString(index));
				// For name "b1", role "roles/viewer" and member "user:x", selfLink is
				// "b1/roles/viewer/user:x".
				mapperData.put("selfLink", mapperData.getString("name")+"/"+mapperData.optString("role")+"/"+ members.getString(index));
				DBMapper mapper = DBMapper.Manager.getMapper("gcpAllIamInfo");
				mapper.map(mapperData);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * common Information Map
	 * @param version
	 * @param etag
	 * @param projectId
	 * @param members
	 * @return
	 */
	public JSONObject formJSONObject(int version, String etag, String projectId, JSONObject members) {

		JSONObject jsonData = new JSONObject();
		jsonData.put("etag", etag);
		jsonData.put("version", version);
		jsonData.put("projectId", projectId);
		jsonData.put("accountUID", members.optLong("accountUID"));

		// The checks run in order, so an input with both bucketId and functionId is named after
		// the bucket.
		if (members.has("bucketId")) {//Bucket IAM
			jsonData.put("bucketId", members.getString("bucketId"));
			jsonData.put("name", members.getString("bucketId"));
		} else if (members.has("functionId")) {//Function IAM
			jsonData.put("functionId", members.getString("functionId"));
			jsonData.put("name", members.getString("functionId"));
		}
		else if (members.has("runId")) {//Run IAM
			jsonData.put("runId", members.getString("runId"));
			jsonData.put("name", members.getString("runId"));
		}
		else if (members.has("topicId")) {//PubSub IAM
			jsonData.put("topicId", members.getString("topicId"));
			jsonData.put("name", members.getString("topicId"));
		}
		else{//Organization,Project IAM
			// If no id key matches and foreignLink is absent, getString throws to the caller.
			jsonData.put("foreignLink", members.getString("foreignLink"));
			jsonData.put("name", members.getString("foreignLink"));
		}

		return jsonData;
	}


	private void addAuditLogConfig(JSONArray auditLogInfo,String foreignLink, String projectId, Long accountId) {
		// The caller passes getJSONArray, which throws rather than returning null, so this check
		// never fails on that path.
		if (auditLogInfo != null) {
			try {
				for (int index = 0; index < auditLogInfo.length(); index++) {
					JSONObject auditLogData = auditLogInfo.getJSONObject(index);
					String resourceName = auditLogData.getString("service");
					JSONArray auditLogConfigs = auditLogData.getJSONArray("auditLogConfigs");

					for (int itr = 0; itr < auditLogConfigs.length(); itr++) {

						JSONObject logTypes = auditLogConfigs.getJSONObject(itr);
						String logType = logTypes.getString("logType");
						logTypes.put("service", resourceName);
						// For foreignLink "p1", service "allServices" and logType "DATA_READ", id
						// is "p1/allServices/DATA_READ".
						logTypes.put("id", foreignLink+"/"+resourceName+"/"+logType);
						logTypes.put("name", foreignLink);
						logTypes.put("projectId", projectId);
						logTypes.put("accountUID",accountId);
						DBMapper mapper = DBMapper.Manager.getMapper("gcpAllIAMAuditConfig");
						mapper.map(logTypes);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
