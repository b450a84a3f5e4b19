/*
 * Maps a PostgreSQL server resource and five child collections. Each child array is stored under
 * the name of the mapper that handles it, and every element is then mapped by that mapper. An
 * element without a name gets one derived from its id. The server itself is mapped last with
 * AzurePostgreSQLMapper.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostgreSqlProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzurePostgreSQLMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        HashMap<String, JSONArray> PostgreSQLMap = new HashMap<String, JSONArray>();
        // Server_Admin, Configurations and FirewallRules are required, since getJSONArray throws
        // when one is missing; keys and privateEndpointConnections may be absent.
        PostgreSQLMap.put("AzurePostgreSQLAdminMapper", resource.getJSONArray("Server_Admin"));
        PostgreSQLMap.put("AzurePostgreSQLConfigMapper", resource.getJSONArray("Configurations"));
        PostgreSQLMap.put("AzurePostgreSQLFirewallMapper", resource.getJSONArray("FirewallRules"));
        PostgreSQLMap.put("AzurePostgreSQLKeysMapper", resource.optJSONArray("keys"));
        PostgreSQLMap.put("AzurePvtEndpointConnectionMapper", resource.optJSONObject("properties").optJSONArray("privateEndpointConnections"));
        
        // HashMap iteration order is unspecified, so groups do not run in the order of the puts.
        for (Map.Entry<String, JSONArray> entry : PostgreSQLMap.entrySet()) {
        	// An optional array that is absent was stored as null, and its group is skipped.
        	if(entry.getValue()==null) {
        		continue;
        	}
            DBMapper ruleMapper = DBMapper.Manager.getMapper(entry.getKey());
            for (int i = 0; i < entry.getValue().length(); i++) {
                JSONObject rule = entry.getValue().optJSONObject(i);
                String ruleId = rule.getString("id");
                // Without a name, use the last segment of the id
                if(rule.has("name")==false){
                    StringBuilder stringBuilder = new StringBuilder(ruleId);
                    // For the id /a/b/fw1, lastIndexOf gives 4 and delete(0, 5) leaves fw1; an id
                    // with no slash keeps its whole value. The element is changed in place.
                    StringBuilder builder = stringBuilder.delete(0, ruleId.lastIndexOf("/")+1);
                    rule.put("name", builder);
                }
                baseLogger.info("Handling resource {}", ruleId);
                ruleMapper.map(rule);
                baseLogger.info("Handling {} finished", ruleId);
            }
        }
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }
}
