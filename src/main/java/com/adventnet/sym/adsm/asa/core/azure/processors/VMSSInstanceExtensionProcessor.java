/*
 * Passes one scale set instance extension object straight to AzureVMSSInstanceExtensionMapper,
 * with no id lookup or logging, so it needs no id field.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VMSSInstanceExtensionProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureVMSSInstanceExtensionMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        MAPPER.map(resource);
    }
}
