/*
 * Splits a web app config resource into its IP restriction rules and SCM IP restriction rules,
 * stamps each rule with the owning app id and a positional id, and hands it to its own child
 * processor before mapping the config itself.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;
import com.adventnet.sym.adsm.asa.orm.JSONTraverser;
import com.adventnet.sym.adsm.asa.orm.PropertyType;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebAppsConfigProcessor extends AzureResourceProcessor {
	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureWebAppsConfigMapper");
	WebAppsIpRestrictionsProcessor webAppsIpRestrictionsProcessor = new WebAppsIpRestrictionsProcessor();
	WebAppsScmIpRestrictionsProcessor webAppsScmIpRestrictionsProcessor = new WebAppsScmIpRestrictionsProcessor();
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		String id = resource.getString("id");
		baseLogger.info("Handling resource {}", resource.getString("id"));
		
		JSONTraverser traverser = new JSONTraverser();
		// The loops below call length() on both results, so each path has to resolve to an array.
		JSONArray ipRestrictions = (JSONArray)traverser.getValue(resource, "$.properties.ipSecurityRestrictions", PropertyType.ARRAY);
		JSONArray scmIpRestrictions = (JSONArray)traverser.getValue(resource, "$.properties.scmIpSecurityRestrictions", PropertyType.ARRAY);
		// The config JSON must already carry "webAppId"; getString throws when it is absent,
		// before any rule is processed.
		String appId = resource.getString("webAppId");
		
		for(int i = 0; i<ipRestrictions.length(); i++) {
			JSONObject ipRestrictionRule = ipRestrictions.getJSONObject(i);
			ipRestrictionRule.put("webAppId", appId);
			// The id comes from the app id and the array index, e.g. app "x" and its third rule
			// give "x/ip/2", so the same rule gets a new id if its position changes.
			ipRestrictionRule.put("id", appId+"/ip/"+i);
			webAppsIpRestrictionsProcessor.processResource(ipRestrictionRule);
		}
		
		for(int i = 0; i<scmIpRestrictions.length(); i++) {
			JSONObject scmIpRestrictionRule = scmIpRestrictions.getJSONObject(i);
			scmIpRestrictionRule.put("webAppId", appId);
			scmIpRestrictionRule.put("id", appId+"/scm/"+i);
			webAppsScmIpRestrictionsProcessor.processResource(scmIpRestrictionRule);
		}
		
		
		// The config is mapped only after every rule, and the put calls above change the rule
		// objects held inside resource, so the mapper sees the rules with their added fields.
		MAPPER.map(resource);
		baseLogger.info("Handling {} finished", id);
	}

}
