/*
 * Maps a container registry resource and its child arrays. Each child array is keyed in a table by
 * the name of the mapper that should handle it. Every element of a non-null array is mapped
 * through that mapper and logged by its id, and the registry itself is mapped last.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerRegistryProcessor extends AzureResourceProcessor {
    
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureContainerRegistryMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));

        // The table pairs a mapper name with the array it handles. Adding a child type takes one
        // more put, with no change to the loop.
        HashMap<String, JSONArray> serverMap = new HashMap<>();

        // At present the table has a single entry: private endpoint connections go to the
        // AzurePvtEndpointConnectionMapper.
        serverMap.put("AzurePvtEndpointConnectionMapper", resource.optJSONObject("properties").optJSONArray("privateEndpointConnections"));


        for (Map.Entry<String,JSONArray> entry : serverMap.entrySet()){
            // A registry without that array gives null here, and the entry is skipped.
            if(entry.getValue() == null){
                continue;
            }
            DBMapper connectionMapper = DBMapper.Manager.getMapper(entry.getKey());

            for (int i=0; i<entry.getValue().length(); i++){
                JSONObject connection = entry.getValue().getJSONObject(i);
                // Each connection must carry its own string id, or getString throws partway
                // through the array.
                String connectionId = connection.getString("id");
                baseLogger.info("Handling resource {}", connectionId); 
                connectionMapper.map(connection);
                baseLogger.info("Handling {} finished", connectionId);
            }
        }

        // The registry is mapped only after all of its connections.
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }
}
