/*
 * Passes one resource JSON unchanged to the host pool mapper and logs its id before and after. If
 * the id is missing, getString throws and nothing is mapped.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class HostPoolProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureHostPoolMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        final String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }
}
