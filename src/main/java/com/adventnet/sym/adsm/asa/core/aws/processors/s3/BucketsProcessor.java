/*
 * Hands each bucket record unchanged to the buckets mapper, with awsGenId logged around the call.
 * A missing awsGenId fails before anything is mapped.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

/**
 * Processor to process aws s3 buckets resource
 */

public class BucketsProcessor extends AwsResourceProcessor {
    /**
     * Resolved once, at class initialization, and reused for every bucket.
     */
    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(S3Mappers.BUCKETS);

    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        MAPPER.map(jsonObject);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
