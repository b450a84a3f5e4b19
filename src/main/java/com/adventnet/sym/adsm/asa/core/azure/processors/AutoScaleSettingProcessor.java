/*
 * Maps an autoscale setting resource through its named mapper. It logs the resource id at debug
 * level rather than info, so these lines appear only when debug logging is on.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AutoScaleSettingProcessor extends AzureResourceProcessor {
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureAutoScaleMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");
        baseLogger.debug("Handling resource {}", resource.getString("id"));
        MAPPER.map(resource);
        baseLogger.debug("Handling {} finished", resourceId);
    }
}
