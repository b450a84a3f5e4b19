/*
 * Maps one EC2 region JSON with the REGION mapper, writing debug lines with the region's awsGenId
 * around the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ec2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class RegionProcessor extends AwsResourceProcessor {
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.REGION);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // Requires awsGenId, because getString throws on a missing key, which stops the region
        // before it is mapped.
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
