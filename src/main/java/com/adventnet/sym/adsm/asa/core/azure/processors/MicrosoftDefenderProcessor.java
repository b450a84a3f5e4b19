/*
 * Maps five required top-level arrays, each through its own mapper: Settings, Pricing,
 * AutoProvisioning, SecurityContacts and PolicyAssignment. It then maps every entry under each
 * policy assignment's properties.parameters, and finally the resource itself. A missing array, or
 * an assignment without properties.parameters, throws a JSONException. Mapper calls already made
 * before that point are not undone here. No names are derived, so each entry must already be an
 * object carrying an id.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicrosoftDefenderProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureMicrosoftDefenderMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        final String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        HashMap<String,JSONArray> ServerMap = new HashMap<String,JSONArray>();
        // getJSONArray throws if any of these keys is absent, and all five are read before any
        // mapping begins.
        ServerMap.put("AzureDefenderSettingsMapper",resource.getJSONArray("Settings"));
        ServerMap.put("AzureDefenderPricingMapper",resource.getJSONArray("Pricing"));
        ServerMap.put("AzureDefenderAutoProvisioningMapper",resource.getJSONArray("AutoProvisioning"));
        ServerMap.put("AzureDefenderSecurityContactsMapper",resource.getJSONArray("SecurityContacts"));
        ServerMap.put("AzureDefenderPolicyAssignmentsMapper",resource.getJSONArray("PolicyAssignment"));
        // HashMap order decides which of the five groups is mapped first.
        for(final Map.Entry<String,JSONArray> entry : ServerMap.entrySet()){
            DBMapper entryMapper = DBMapper.Manager.getMapper(entry.getKey());
            for(int i = 0;i<entry.getValue().length();i++){
                JSONObject rule = entry.getValue().getJSONObject(i);
                String ruleId = rule.getString("id");
                baseLogger.info("Handling resource {}", ruleId);
                entryMapper.map(rule);
                baseLogger.info("Handling {} finished", ruleId);
            }
        }
        // This mapper is looked up on every call instead of being held in a static field.
        DBMapper MAPPER2 = DBMapper.Manager.getMapper("AzureDefenderPolicyParametersMapper");
        // PolicyAssignment is read again, so all assignments are mapped in the loop above before
        // any of their parameters.
        for(int i = 0;i<resource.getJSONArray("PolicyAssignment").length();i++){
            JSONObject policyAssignment = resource.getJSONArray("PolicyAssignment").getJSONObject(i);
            // Each assignment must have properties.parameters as an array, and every parameter
            // must be an object with an id.
            for(int j = 0; j<policyAssignment.getJSONObject("properties").getJSONArray("parameters").length();j++){
                JSONObject rule = policyAssignment.getJSONObject("properties").getJSONArray("parameters").getJSONObject(j);
                String ruleId = rule.getString("id");
                baseLogger.info("Handling resource {}", ruleId);
                MAPPER2.map(rule);
                baseLogger.info("Handling {} finished", ruleId);
            }
        }
        // The resource is mapped last, after all five groups and every parameter.
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }

}
