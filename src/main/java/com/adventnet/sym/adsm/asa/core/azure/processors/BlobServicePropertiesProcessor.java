/*
 * Maps blob service properties through the AzureBlobGetServiceMapper. It does no logging and does
 * not read an id itself.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class BlobServicePropertiesProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureBlobGetServiceMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {

        MAPPER.map(resource);
    }
}
