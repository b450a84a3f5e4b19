/*
 * Maps a container instance resource through its named mapper, logging its id at info level before
 * and after. The resource must have a string id.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ContainerInstanceProcessor extends AzureResourceProcessor {
    
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureContainerInstanceMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }
}
