/*
 * Hands each session host resource JSON to AzureSessionHostMapper, logging its id at info level
 * before and after the call.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SessionHostProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureSessionHostMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // A missing or non-string id throws here, before the mapper runs.
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", resourceId);
    }
}
