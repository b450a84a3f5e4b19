/*
 * Passes one virtual machine extension object straight to AzureVMExtensionMapper, with no id
 * lookup or logging, so it needs no id field.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VirtualMachineExtensionProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureVMExtensionMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        MAPPER.map(resource);
    }
}
