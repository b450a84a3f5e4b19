/*
 * Hands each resource JSON to AzureNetworkWatcherMapper, logging its id before and after the call;
 * unlike most sibling processors, it logs at debug rather than info.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class NetworkWatcherProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureNetworkWatcherMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // A missing or non-string id throws here, before the mapper is reached.
        String id = resource.getString("id");

        baseLogger.debug("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);

        baseLogger.debug("Handling {} finished", id);
    }
}
