/*
 * Passes one workflow resource JSON unchanged to its mapper and logs its id before and after. If
 * the id is missing, getString throws and nothing is mapped.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class LogicAppsWorkflowProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureLogicAppsWorkflowMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        final String id = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", id);
    }
}
