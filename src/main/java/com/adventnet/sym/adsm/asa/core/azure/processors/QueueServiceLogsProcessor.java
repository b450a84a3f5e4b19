/*
 * Hands each queue service logs resource JSON to AzureQueueLogsMapper, with info log lines keyed
 * on its id around the call.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class QueueServiceLogsProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureQueueLogsMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString throws when id is missing, so such a resource is neither logged nor mapped.
        String id = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));
        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", id);
    }
}
