/*
 * Passes each resource JSON unchanged to the AzureLogProfileMapper mapper, with one info log line
 * before and one after, both keyed on the resource id.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class MonitorLogProfileProcessor extends AzureResourceProcessor {

    /**
     * Looked up by name once, when the class is initialised, and shared by every instance.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureLogProfileMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", resourceId);
    }
}
