/*
 * Passes each CloudTrail trail status object to the status mapper, logging its awsGenId before and
 * after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.cloudtrail;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class TrailStatusProcessor extends AwsResourceProcessor {

    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(CloudtrailMappers.TRAIL_STATUS);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString throws if awsGenId is missing, so the record is rejected before mapping.
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }

}
