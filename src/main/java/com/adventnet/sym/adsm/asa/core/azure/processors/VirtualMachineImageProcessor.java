/*
 * Hands each virtual machine image resource JSON to AzureVMImageMapper, logging its id at info
 * level before and after the call.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VirtualMachineImageProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureVMImageMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // A missing or non-string id throws here, before the mapper is reached.
        String id = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", id);
    }
}
