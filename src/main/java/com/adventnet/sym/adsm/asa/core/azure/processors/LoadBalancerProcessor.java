/*
 * Maps the load balancer first, then each inbound NAT rule and each load balancing rule. Every
 * rule is tagged with loadBalancerId before it is passed to a shared sub-processor. Both rule
 * arrays are required. If one is missing, getJSONArray throws after the parent, and possibly the
 * NAT rules, have already been passed to their mappers.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadBalancerProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureLoadBalancerMapper");
    /**
     * These sub-processors are static, so every LoadBalancerProcessor instance shares them.
     */
    private static final InboundNatRulesProcessor INBOUND_NAT_RULES_PROCESSOR = new InboundNatRulesProcessor();
    private static final LoadBalancingRulesProcessor LOAD_BALANCING_RULES_PROCESSOR = new LoadBalancingRulesProcessor();

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        final String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
        final JSONArray inboundRules = resource.getJSONObject("properties").getJSONArray("inboundNatRules");
        for (int i = 0;i < inboundRules.length();i++) {
            final JSONObject rule = inboundRules.getJSONObject(i);
            // The parent id is written into the rule object in place, so the caller's resource
            // JSON also changes.
            rule.put("loadBalancerId", resourceId);
            INBOUND_NAT_RULES_PROCESSOR.processResource(rule);
        }

        final JSONArray loadBalancingRules = resource.getJSONObject("properties").getJSONArray("loadBalancingRules");
        for (int i = 0;i < loadBalancingRules.length();i++) {
            final JSONObject rule = loadBalancingRules.getJSONObject(i);
            rule.put("loadBalancerId", resourceId);
            LOAD_BALANCING_RULES_PROCESSOR.processResource(rule);
        }
    }

}
