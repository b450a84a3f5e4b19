/*
 * Maps a recovery vault resource. Each entry of properties.privateEndpointConnections goes to
 * AzurePvtEndpointConnectionMapper and is logged by its own id. The vault itself is mapped last
 * with AzureRecoveryVaultMapper.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecoveryVaultProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureRecoveryVaultMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        // This one-entry table, from mapper name to array, has the same shape as the tables in the
        // multi-collection processors, so further child groups would be added as extra entries.
        HashMap<String, JSONArray> ServerMap = new HashMap<String, JSONArray>();
        ServerMap.put("AzurePvtEndpointConnectionMapper", resource.optJSONObject("properties").optJSONArray("privateEndpointConnections"));

        for (Map.Entry<String, JSONArray> entry : ServerMap.entrySet()) {

            // A vault without privateEndpointConnections gets null from optJSONArray here, and
            // only the vault itself is mapped.
            if(entry.getValue()==null) {
                continue;
            }
            DBMapper ruleMapper = DBMapper.Manager.getMapper(entry.getKey());
            for (int i = 0; i < entry.getValue().length(); i++) {
                // Each connection must be an object with a string id, or the exception ends the
                // method before the vault is mapped.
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
