/*
 * Maps one security-group rule JSON through the SECURITY_GROUP_RULE mapper and logs the rule's
 * awsGenId before and after the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ec2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SecurityGroupRuleProcessor extends AwsResourceProcessor {
    /**
     * Fetched once at class load; a distinct mapper from the one SecurityGroupProcessor uses for
     * the groups themselves.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.SECURITY_GROUP_RULE);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
