/*
 * Maps each private endpoint connection under properties through the endpoint mapper, then maps
 * the server resource. The map has one entry, so the outer loop runs at most once.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MariaDBProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureMariaDBServerMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        final String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        HashMap<String,JSONArray> ServerMap = new HashMap<String,JSONArray>();
        // optJSONObject gives null when properties is missing, and the chained optJSONArray call
        // then throws NullPointerException. So properties is required even though the list itself
        // is optional.
        ServerMap.put("AzurePvtEndpointConnectionMapper",resource.optJSONObject("properties").optJSONArray("privateEndpointConnections"));
        for(final Map.Entry<String,JSONArray> entry : ServerMap.entrySet()){
            // A missing endpoint list leaves a null value, and mapping moves straight to the
            // server.
            if(entry.getValue() == null){
                continue;
            }
            DBMapper entryMapper = DBMapper.Manager.getMapper(entry.getKey());
            for(int i = 0;i<entry.getValue().length();i++){
                // Unlike the similar processors, no name is derived here. Each entry must be an
                // object with an id and is mapped as given.
                JSONObject rule = entry.getValue().getJSONObject(i);
                String ruleId = rule.getString("id");
                baseLogger.info("Handling resource {}", ruleId);
                entryMapper.map(rule);
                baseLogger.info("Handling {} finished", ruleId);
            }
        }
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }

}
