/*
 * Maps a network security group together with its rules. Both the securityRules and
 * defaultSecurityRules arrays under properties are walked, and each rule goes to one shared
 * SecurityRulesProcessor. Only after every rule has been handled is the group itself passed to
 * AzureNSGMapper, so rules are mapped before their parent and custom rules before default ones.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;
import com.adventnet.sym.adsm.asa.orm.JSONTraverser;
import com.adventnet.sym.adsm.asa.orm.PropertyType;

import org.json.JSONArray;
import org.json.JSONObject;

public class NSGProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureNSGMapper");

    /**
     * A single static instance handles the rules of every group this class processes.
     */
    private static final SecurityRulesProcessor SEC_RULES_PROCESSOR = new SecurityRulesProcessor();

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resourceId);

        JSONTraverser traverser = new JSONTraverser();

        // Both arrays are fetched before any rule is mapped, so a failed lookup stops the group
        // before any mapper is called.
        JSONArray securityRules = (JSONArray) traverser.getValue(resource, "$.properties.securityRules", PropertyType.ARRAY);
        JSONArray defaultSecurityRules = (JSONArray) traverser.getValue(resource, "$.properties.defaultSecurityRules", PropertyType.ARRAY);

        for (int i = 0; i < securityRules.length(); i++) {
            JSONObject rule = securityRules.getJSONObject(i);

            SEC_RULES_PROCESSOR.processResource(rule);
        }

        for (int i = 0; i < defaultSecurityRules.length(); i++) {
            JSONObject rule = defaultSecurityRules.getJSONObject(i);

            SEC_RULES_PROCESSOR.processResource(rule);
        }

        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", resourceId);
    }
}
