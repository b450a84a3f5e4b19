/*
 * Maps an Azure Front Door WAF policy as a three-level tree. The levels are managedRuleSets under
 * properties.managedRules, then ruleGroupOverrides in each set, then rules in each group. Sets and
 * groups get ids derived from their parent and their index, and rules take their ruleId as id.
 * Each level is mapped after everything below it, so rules come first, then their group, then the
 * set, and finally the policy.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzureFrontDoorWAFPoliciesProcessor extends AzureResourceProcessor {
    
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureFrontDoorWAFPoliciesMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {

        // All three child mappers are looked up again on every call.
        DBMapper managedRuleSetsMapper = DBMapper.Manager.getMapper("AzureFrontDoorWAFManagedRuleSetsMapper");
        DBMapper ruleGroupOverridesMapper = DBMapper.Manager.getMapper("AzureFrontDoorRuleGroupOverridesMapper");
        DBMapper rulesMapper = DBMapper.Manager.getMapper("AzureFrontDoorWAFRulesMapper");

        String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));

        JSONArray managedRuleSets = resource.getJSONObject("properties").optJSONObject("managedRules").optJSONArray("managedRuleSets");

        for(int i=0; i<managedRuleSets.length();i++){
            JSONObject managedRuleSet = managedRuleSets.getJSONObject(i);

            // The set id is the policy id, a fixed path and the set's index with no separator,
            // e.g. /p and index 0 give /p/properties/managedRules/managedRuleSets0.
            managedRuleSet.put("id", resourceId+"/properties/managedRules/managedRuleSets"+i);
            // The set's name is set to the same string as its id.
            managedRuleSet.put("name", resourceId+"/properties/managedRules/managedRuleSets"+i);

            String managedRuleSetId = managedRuleSet.getString("id");
            baseLogger.info("Handling resource {}", managedRuleSetId);

            JSONArray ruleGroupOverrides = managedRuleSet.optJSONArray("ruleGroupOverrides");

            for(int j=0; j<ruleGroupOverrides.length();j++){
                JSONObject ruleGroupOverride = ruleGroupOverrides.getJSONObject(j);

                // The group id adds the group's index to the set id, e.g.
                // /p/properties/managedRules/managedRuleSets0/ruleGroupOverride1.
                ruleGroupOverride.put("id", managedRuleSetId+"/ruleGroupOverride"+j );
                // The name also appends the group's ruleGroupName, which must be a string, or
                // getString throws.
                ruleGroupOverride.put("name", managedRuleSetId+"/ruleGroupOverride"+j+"/"+ ruleGroupOverride.getString("ruleGroupName"));

                String ruleGroupOverrideId = ruleGroupOverride.getString("id");
                baseLogger.info("Handling resource {}", ruleGroupOverrideId);

                JSONArray rules = ruleGroupOverride.optJSONArray("rules");

                for (int k=0; k<rules.length(); k++){
                    JSONObject rule = rules.getJSONObject(k);

                    // A rule's id is its ruleId alone with no parent prefix, so equal ruleIds in
                    // different groups or policies give equal ids.
                    rule.put("id", rule.getString("ruleId") );

                    String ruleId = rule.getString("id");
                    baseLogger.info("Handling resource {}", ruleId);
                    rulesMapper.map(rule);
                    baseLogger.info("Handling {} finished", ruleId);
                }
                // A group is mapped only after every rule inside it has been mapped.
                ruleGroupOverridesMapper.map(ruleGroupOverride);
                baseLogger.info("Handling {} finished", ruleGroupOverrideId);
            }
            // A set is mapped only after all of its groups.
            managedRuleSetsMapper.map(managedRuleSet);
            baseLogger.info("Handling {} finished", managedRuleSetId);
        }
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }
}
