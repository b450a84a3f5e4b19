/*
 * Passes one bucket website configuration record to the website mapper and logs its awsGenId
 * before and after. A missing awsGenId throws before mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class BucketWebsiteProcessor extends AwsResourceProcessor {
    /**
     * Resolved once, at class initialization, and shared by every call.
     */
    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(S3Mappers.BUCKETWEBSITE);

    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        MAPPER.map(jsonObject);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
