/*
 * Passes each CloudFront distribution JSON object to the distribution mapper, logging it by its
 * ARN rather than by awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.cloudfront;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DistributionProcessor extends AwsResourceProcessor {
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(CloudFrontMappers.DISTRIBUTION);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // The object must carry a string ARN, or getString throws before the mapping starts.
        logger.debug("Started Processing: "+ resource.getString("ARN"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("ARN"));
    }
}
