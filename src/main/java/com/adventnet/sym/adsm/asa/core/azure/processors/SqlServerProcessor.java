/*
 * Maps a SQL server resource with ten child collections, from administrators and firewall rules to
 * vulnerability assessments and private endpoint connections. Each array is paired with its
 * mapper's name, and every element is mapped and logged by its own id. The server itself is mapped
 * last with AzureServerMapper.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlServerProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureServerMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        HashMap<String,  JSONArray> ServerMap = new HashMap<String,  JSONArray>();
        // Every array is required. The table is filled before the loop, so a missing key makes
        // getJSONArray throw before anything is mapped.
        ServerMap.put("AzureAdminServerMapper", resource.getJSONArray("ServerAdministrator"));
        ServerMap.put("AzureAutoTuningServerMapper", resource.getJSONArray("ServerAutomaticTuning"));
        ServerMap.put("AzureATPServerMapper", resource.getJSONArray("ServerAdvancedThreatProtectionSettings"));
        ServerMap.put("AzureBlobServerMapper", resource.getJSONArray("ServerAuditSettings"));
        ServerMap.put("AzureEncryptionServerMapper", resource.getJSONArray("ServerEncryptionProtector"));
        ServerMap.put("AzureFailoverServerMapper", resource.getJSONArray("ServerFailoverGroups"));
        ServerMap.put("AzureFirewallServerMapper", resource.getJSONArray("ServerFirewallRules"));
        ServerMap.put("AzureSAPServerMapper", resource.getJSONArray("ServerSecurityAlertPolicies"));
        ServerMap.put("AzureVulnerabilityServerMapper", resource.getJSONArray("ServerVulnerabilityAssessments"));
        // AzurePvtEndpointConnectionMapper is also used by the PostgreSQL and recovery vault
        // processors, but here the array is a required top-level field rather than read from
        // properties.
        ServerMap.put("AzurePvtEndpointConnectionMapper", resource.getJSONArray("ServerPrivateEndpointConnection"));

        // Groups run in HashMap order. An element without a string id throws and skips every later
        // element and the server.
        for (Map.Entry<String,  JSONArray> entry : ServerMap.entrySet()) {
            DBMapper ruleMapper = DBMapper.Manager.getMapper(entry.getKey());
            for (int i = 0; i <entry.getValue().length() ; i++) {
                JSONObject rule = entry.getValue().getJSONObject(i);
                String ruleId = rule.getString("id");
                baseLogger.info("Handling resource {}", ruleId);
                ruleMapper.map(rule);
                baseLogger.info("Handling {} finished", ruleId);
            }
        }
        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", resourceId);
    }
}
