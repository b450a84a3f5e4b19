/*
 * Passes one EC2 instance JSON to the INSTANCE mapper and logs its awsGenId before and after the
 * call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ec2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class InstanceProcessor extends AwsResourceProcessor {
    /**
     * Looked up from Ec2Mappers.INSTANCE once at class load and then shared.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.INSTANCE);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
