/*
 * Hands each table service logs resource JSON to AzureTableLogsMapper, logging its id at info
 * level around the call.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class TableServiceLogsProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureTableLogsMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // A resource without a string id throws here and is never mapped.
        String id = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));
        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", id);
    }
}
