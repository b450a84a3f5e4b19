/*
 * Stores one IAM policy response as database rows through DBMapper: a main IAM row, then for each
 * binding a role row and one row per member, and, when audit configs are present, an audit row
 * plus one row per service and log type. processResource builds the main records and drives the
 * helpers. addIAMSubToDB calls addRolesToDB before mapping members, and both reuse the shared iam
 * and mapperData objects, overwriting their keys on each pass. Exceptions are printed and
 * swallowed at each level, so a failure skips only the rest of that level's work.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.iam;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAMProcessor extends GoogleResourceProcessor {

	@Override
	public void processResource(JSONObject response) {
		try {
			// Two separate records with the same fields are built because iam is later altered by
			// the binding helpers, while audit must keep the original values. A missing accountUID
			// or CLOUD_TYPE throws here, and nothing is stored.
			JSONObject iam=formIAMMainData(response.optString("projectId"),response.optString("id"),response.optString("name"),response.optString("region"),response.getLong("accountUID"),response.getString("CLOUD_TYPE"));
			JSONObject audit=formIAMMainData(response.optString("projectId"),response.optString("id"),response.optString("name"),response.optString("region"),response.getLong("accountUID"),response.getString("CLOUD_TYPE"));
			DBMapper mapper = DBMapper.Manager.getMapper("gcpIAMInfo");
			mapper.map(iam);
			// foreignLink is added only after the main row is mapped, and addIAMSubToDB reads it
			// back to derive each role id. addRolesToDB later overwrites name, id and region on
			// this same object but never foreignLink.
			iam.put("foreignLink", iam.get("id"));
			if (response.has("bindings")) {
				// This is one shared template for every binding and member. The response itself
				// must carry foreignLink and id, or getString throws and no binding is stored.
				JSONObject mapperData=formJSONObject(response.optInt("version"),response.optString("etag"),response.getString("foreignLink"),response.optString("projectId"),response.getString("id"),response.getString("name"));
				JSONArray bindings = response.optJSONArray("bindings");	
				for(int itr=0;itr<bindings.length();itr++) {
					addIAMSubToDB(bindings.getJSONObject(itr),mapperData,iam,response.getLong("accountUID"));
				}
			}
			if (response.has("auditConfigs")) {
				// String.replace swaps every occurrence, so an id such as x-iam becomes x-audit,
				// giving the audit row a key distinct from the IAM row.
				audit.put("id", audit.getString("id").replace("iam", "audit"));
				DBMapper mapper1 = DBMapper.Manager.getMapper("gcpAuditInfo");
				mapper1.map(audit);
				addAuditLogConfig(response.getJSONArray("auditConfigs"),response.getString("foreignLink"),response.optString("projectId"),audit.getString("id"),response.getLong("accountUID"));
				}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private JSONObject formIAMMainData(String projectId,String iamId, String name, String region, Long accountId, String cloudType) {

		JSONObject iamData = new JSONObject();
		iamData.put("name", name);
		iamData.put("id", iamId);
		iamData.put("projectId", projectId);
		iamData.put("region", region);
		iamData.put("accountUID", accountId);
		iamData.put("CLOUD_TYPE", cloudType);
		return iamData;
	}
	public void addIAMSubToDB(JSONObject serviceIam,JSONObject mapperData,JSONObject iam,Long accountId) {
		try {
			String role=serviceIam.optString("role");
			// Every "iam" is removed from foreignLink before the role is appended, so foreignLink
			// x-iam with role roles/viewer yields x-roles/viewer.
			String roleId=iam.getString("foreignLink").replace("iam", "")+role;
			mapperData.put("role", role);
			mapperData.put("roleId",roleId);
			addRolesToDB(iam,role,roleId);
			JSONArray members=serviceIam.optJSONArray("members");
			// A missing members array throws here after the role row is already stored. The
			// exception is caught below, so processResource moves on to the next binding.
			for(int index=0;index<members.length();index++) {
			mapperData.put("member", members.getString(index));
			// The selfLink joins the policy name, role and member with slashes, so name p, role r
			// and member m give p/r/m.
			mapperData.put("selfLink", mapperData.getString("name")+"/"+mapperData.optString("role")+"/"+members.getString(index));
			mapperData.put("accountUID",accountId);
			DBMapper mapper = DBMapper.Manager.getMapper("gcpSubIAMInfo");
			mapper.map(mapperData);
			}
		} catch(Exception e) {
		e.printStackTrace();	
		}
	}
	public void addRolesToDB(JSONObject roleData,String role,String roleId) {
		try {
		// The roles/ prefix is stripped for the stored name, so roles/viewer is stored as viewer.
		roleData.put("name", role.replace("roles/",""));
		roleData.put("id", roleId);
		roleData.put("region", "global");
		DBMapper mapper = DBMapper.Manager.getMapper("gcpIAMRoleInfo");
		mapper.map(roleData);
		}catch(Exception e) {
			e.printStackTrace();	
		}
	}
	public org.json.JSONObject formJSONObject(int version,String etag,String foreignLink,String projectId,String iamId,String name) {
		
		JSONObject jsonData=new JSONObject();
		jsonData.put("etag",etag);
		jsonData.put("version",version);
		jsonData.put("name",name);
		jsonData.put("foreignLink",foreignLink);
		jsonData.put("IAMId",iamId);
		jsonData.put("projectId",projectId);
		return jsonData;
	}
	private void addAuditLogConfig(JSONArray auditLogInfo,String foreignLink,String projectId,String auditId,Long accountId) {
		if(auditLogInfo!=null) {
			try {
					for (int index=0;index <auditLogInfo.length(); index++) {
						JSONObject auditLogData = auditLogInfo.getJSONObject(index);
						// A service entry without service or auditLogConfigs throws. Because the
						// catch sits outside both loops, the remaining entries are skipped.
						String resourceName=auditLogData.getString("service");
						JSONArray auditLogConfigs=auditLogData.getJSONArray("auditLogConfigs");
						for(int itr=0;itr<auditLogConfigs.length();itr++) {
							JSONObject logTypes = auditLogConfigs.getJSONObject(itr);
							String logType=logTypes.getString("logType");
							logTypes.put("service",resourceName);
							// The id joins foreignLink, service and log type with slashes, so each
							// service and log type pair gets its own key. The config entry itself
							// is modified and mapped.
							logTypes.put("id",foreignLink+"/"+resourceName+"/"+logType);
							logTypes.put("name",foreignLink);
							logTypes.put("projectId",projectId);
							logTypes.put("auditId",auditId);
							logTypes.put("accountUID",accountId);
							DBMapper mapper = DBMapper.Manager.getMapper("gcpAuditSubInfo");
							mapper.map(logTypes);
						}
						
					}	
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
