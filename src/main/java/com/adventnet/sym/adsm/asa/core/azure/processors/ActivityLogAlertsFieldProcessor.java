/*
 * Maps one activity log alert condition entry through its own mapper, with no logging, after the
 * alert processor has added the parent alert id and a composite id.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ActivityLogAlertsFieldProcessor extends AzureResourceProcessor {
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureActivityLogAlertsFieldMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        MAPPER.map(resource);
    }
}
