/*
 * Passes one security-group JSON to the SECURITY_GROUP mapper, with its awsGenId logged before
 * mapping and after mapping succeeds.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ec2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SecurityGroupProcessor extends AwsResourceProcessor{
    /**
     * Rules are handled separately, by SecurityGroupRuleProcessor with its own mapper; this
     * processor maps only the group record.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.SECURITY_GROUP);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
