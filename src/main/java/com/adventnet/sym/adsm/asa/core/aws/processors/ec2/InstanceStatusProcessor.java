/*
 * Maps an EC2 instance-status JSON through the INSTANCE_EVENT mapper, logging the record's
 * awsGenId on entry and again after mapping returns.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ec2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class InstanceStatusProcessor extends AwsResourceProcessor {
    /**
     * The mapper is resolved under INSTANCE_EVENT, not under a status-named constant, and is
     * looked up once at class load.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.INSTANCE_EVENT);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
