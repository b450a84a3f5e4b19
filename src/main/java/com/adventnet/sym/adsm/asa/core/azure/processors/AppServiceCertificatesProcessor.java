/*
 * Maps an App Service certificate resource through the web apps certificates mapper, logging its
 * id at info level before and after. The resource must have a string id, or getString throws
 * before mapping.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AppServiceCertificatesProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureWebAppsCertificatesMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String id = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", id);
    }
}
