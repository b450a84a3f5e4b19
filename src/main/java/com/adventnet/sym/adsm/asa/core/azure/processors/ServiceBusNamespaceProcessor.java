/*
 * Hands each Service Bus namespace resource JSON to AzureServiceBusNamespaceMapper, logging its id
 * at info level before and after the call.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ServiceBusNamespaceProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureServiceBusNamespaceMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // A resource without a string id throws here, so it is neither logged nor mapped.
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", resourceId);
    }
}
