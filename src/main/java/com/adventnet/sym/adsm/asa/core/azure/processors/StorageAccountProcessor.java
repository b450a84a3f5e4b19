/*
 * Hands each storage account resource JSON to AzureStorageAccountMapper, logging its id at info
 * level before and after the call.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class StorageAccountProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureStorageAccountMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // A missing or non-string id throws here, so the account is neither logged nor mapped.
        String id = resource.getString("id");

        baseLogger.info("Handling resource {}", id);
        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", id);
    }
}
