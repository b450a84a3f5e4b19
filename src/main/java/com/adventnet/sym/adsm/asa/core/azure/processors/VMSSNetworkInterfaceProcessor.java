/*
 * Hands each scale set network interface resource JSON to AzureScaleSetNICMapper, logging its id
 * at info level before and after the call.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VMSSNetworkInterfaceProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureScaleSetNICMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString throws on a missing or non-string id, so nothing is mapped.
        String id = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", id);
    }
}
