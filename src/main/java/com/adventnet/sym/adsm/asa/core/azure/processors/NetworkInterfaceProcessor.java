/*
 * Hands each network interface resource JSON to the AzureNICMapper mapper, logging its id at info
 * level before and after the call.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class NetworkInterfaceProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureNICMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString throws JSONException when id is missing or not a string, so such a resource is
        // neither logged nor mapped.
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", resourceId);
    }
}
