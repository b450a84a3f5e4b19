/*
 * Maps an Azure Front Door profile. Each entry of properties.frontendEndpoints, which must carry
 * its own string id, is mapped through the endpoints mapper and logged before and after. The
 * profile itself is mapped after all of its endpoints.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzureFrontDoorProfilesProcessor extends AzureResourceProcessor {
    
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureFrontDoorProfilesMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));

        DBMapper endpointsMapper = DBMapper.Manager.getMapper("AzureFrontDoorEndpointsMapper");

        JSONArray frontendEndpoints = resource.getJSONObject("properties").optJSONArray("frontendEndpoints");
        for (int i = 0; i < frontendEndpoints.length(); i++) {
            JSONObject endpoint = frontendEndpoints.getJSONObject(i);
            String endpointId = endpoint.getString("id");
            baseLogger.info("Handling resource {}", endpointId);

            // Endpoints are mapped unchanged; no parent id is added to them here.
            endpointsMapper.map(endpoint);

            baseLogger.info("Handling {} finished", endpointId);
        }

        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }
}
