/*
 * Maps one security rule object with AzureNSGSecurityRulesMapper, without reading its id or
 * logging; NSGProcessor calls it once for each rule of a group.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SecurityRulesProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureNSGSecurityRulesMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        MAPPER.map(resource);
    }
}
