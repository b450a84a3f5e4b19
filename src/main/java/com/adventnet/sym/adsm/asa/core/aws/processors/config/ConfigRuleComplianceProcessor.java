/*
 * Passes each Config rule compliance object to the rule compliance mapper, logging its awsGenId
 * before and after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.config;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ConfigRuleComplianceProcessor extends AwsResourceProcessor {

    /**
     * Resolved once when the class loads and shared by every instance.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(ConfigMappers.CONFIG_RULE_COMPLIANCE);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        // Any exception from the mapper reaches the caller and skips the finish message.
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }
}
