/*
 * Hands each Service Bus network rules resource JSON to AzureServiceBusNetworkRulesMapper, logging
 * its id at info level around the call.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ServiceBusNetworkRulesProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureServiceBusNetworkRulesMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString throws when id is absent or not a string, so nothing reaches the mapper.
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", resourceId);
    }
}
