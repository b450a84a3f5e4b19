/*
 * Maps an application gateway WAF policy, then walks properties.managedRules.managedRuleSets.
 * Inside each set it walks ruleGroupOverrides, and inside each group it walks rules. Each rule
 * gets the policy id and a derived id, and is passed to the WAF rules processor. The policy is
 * mapped before any of its rules.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationGatewayWAFProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureAppGatewayWAFMapper");
    private static final ApplicationGatewayWAFRulesProcessor WAF_RULES_PROCESSOR = new ApplicationGatewayWAFRulesProcessor();

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);
        
        // The path requires properties and managedRules to exist; getJSONObject throws if either
        // key is missing.
        JSONArray managedRules = resource.getJSONObject("properties").getJSONObject("managedRules").optJSONArray("managedRuleSets");
        for (int i = 0; i < managedRules.length(); i++) {
            JSONObject managedRule = managedRules.getJSONObject(i);
            JSONArray ruleGroups = managedRule.optJSONArray("ruleGroupOverrides");          
        for (int j = 0; j < ruleGroups.length(); j++) {
            JSONObject ruleGroup = ruleGroups.getJSONObject(j);
            JSONArray rules = ruleGroup.optJSONArray("rules");              
        for (int k = 0; k < rules.length(); k++) {
            JSONObject rule = rules.getJSONObject(k);
            rule.put("applicationGatewaysWAFId", resourceId);
            // A rule id is built from the policy id and the rule's ruleId alone, e.g. policy /p
            // with ruleId 942100 gives /p/rules/942100. The same ruleId in two groups of one
            // policy therefore gives the same id.
            rule.put("id", resourceId+"/rules/"+ rule.getString("ruleId"));
            WAF_RULES_PROCESSOR.processResource(rule);
        }    
        }
        }
        baseLogger.info("Handling {} finished", resourceId);
    }
}
