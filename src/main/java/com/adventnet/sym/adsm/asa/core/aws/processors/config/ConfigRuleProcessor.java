/*
 * Passes each Config rule object to the rule mapper, logging it by its ConfigRuleArn rather than
 * by awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.config;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ConfigRuleProcessor extends AwsResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(ConfigMappers.CONFIG_RULE);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // The object must hold a string ConfigRuleArn, or getString throws before mapping.
        logger.debug("Started Processing: "+ resource.getString("ConfigRuleArn"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("ConfigRuleArn"));
    }
}
