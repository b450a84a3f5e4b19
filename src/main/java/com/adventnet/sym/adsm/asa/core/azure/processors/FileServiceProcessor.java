/*
 * Passes one resource JSON unchanged to the file storage mapper and logs its id at debug level. If
 * the id is missing, getString throws and nothing is mapped.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class FileServiceProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureFileStorageMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        final String id = resource.getString("id");
        baseLogger.debug("Handling resource {}", resource.getString("id"));
        MAPPER.map(resource);
        baseLogger.debug("Handling {} finished", id);
    }
}
