/*
 * Maps an API Management service resource through its named mapper, logging its id at info level
 * before and after. The resource must have an id key with a string value, or getString throws
 * before anything is mapped.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ApiManagementServiceProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureApiManagementServiceMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }
}
