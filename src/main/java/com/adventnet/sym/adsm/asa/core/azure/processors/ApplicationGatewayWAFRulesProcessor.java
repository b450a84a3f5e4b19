/*
 * Maps a single WAF rule, with no logging, after the WAF policy processor has added the policy id
 * and a composite id to it.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ApplicationGatewayWAFRulesProcessor extends AzureResourceProcessor {
    
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureAppGatewayWAFRulesMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {

        MAPPER.map(resource);
    }
}
