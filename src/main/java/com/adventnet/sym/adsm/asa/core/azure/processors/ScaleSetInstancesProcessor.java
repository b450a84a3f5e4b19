/*
 * Hands each scale set instance resource JSON to AzureScaleSetInstanceMapper, with info log lines
 * keyed on its id around the call.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ScaleSetInstancesProcessor extends AzureResourceProcessor {

    /**
     * Resolved by name once, at class initialisation, and shared by all instances.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureScaleSetInstanceMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", resourceId);
    }
}
