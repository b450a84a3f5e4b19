/*
 * Maps firewall entries from the top-level CosmosDBPGSQLFIREWALL array and private endpoint
 * connections from properties. Each group is mapped through the mapper whose name is its map key,
 * and the resource itself is mapped last. The firewall array is required, since getJSONArray
 * throws when it is absent. The endpoint list is optional and is skipped when null. HashMap
 * iteration order is unspecified, so either child group may be mapped first.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CosmosPGSqlProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureCosmosDBPGSQLMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        final String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        HashMap<String,JSONArray> PGSQLMap = new HashMap<String,JSONArray>();
        PGSQLMap.put("AzureCosmosPGSQLFirewallMapper",resource.getJSONArray("CosmosDBPGSQLFIREWALL"));
        PGSQLMap.put("AzurePvtEndpointConnectionMapper",resource.getJSONObject("properties").optJSONArray("privateEndpointConnections"));
        for(final Map.Entry<String,JSONArray> entry : PGSQLMap.entrySet()){
            // optJSONArray gives null for a missing or non-array key, and that group is then
            // skipped.
            if(entry.getValue() == null){
                continue;
            }
            // Child mappers are looked up by name on every call rather than cached.
            DBMapper entryMapper = DBMapper.Manager.getMapper(entry.getKey());
            for(int i = 0;i<entry.getValue().length();i++){
                JSONObject rule = entry.getValue().getJSONObject(i);
                String ruleId = rule.getString("id");
                // With no name present, the name becomes the id after its last slash. For
                // "x/y/fw1" the slash is at 3, so delete(0,4) leaves "fw1". The value stored is
                // the StringBuilder object itself.
                if(!rule.has("name")){
                    StringBuilder stringBuilder = new StringBuilder(ruleId);
                    StringBuilder builder = stringBuilder.delete(0,(ruleId.lastIndexOf("/")+1));
                    rule.put("name",builder);
                }
                baseLogger.info("Handling resource {}", ruleId);
                entryMapper.map(rule);
                baseLogger.info("Handling {} finished", ruleId);
            }
        }
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }

}
