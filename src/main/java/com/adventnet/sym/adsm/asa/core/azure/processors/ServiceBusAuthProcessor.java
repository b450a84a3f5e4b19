package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

/**
 * Hands each Service Bus authorization resource JSON to AzureServiceBusAuthMapper, logging its id
 * at info level before and after the call.
 */
public class ServiceBusAuthProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureServiceBusAuthMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString throws on a missing or non-string id, before any logging or mapping.
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", resourceId);
    }
}
