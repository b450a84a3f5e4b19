/*
 * Hands each rule straight to its mapper, with no id read and no logging. LoadBalancerProcessor
 * calls it after adding loadBalancerId.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class InboundNatRulesProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureInboundNatRulesMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        MAPPER.map(resource);
    }
}
