/*
 * Passes each CloudTrail trail object to the trails mapper, logging its awsGenId before and after
 * mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.cloudtrail;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class TrailsProcessor extends AwsResourceProcessor {

    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(CloudtrailMappers.TRAILS);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        // Any exception from map reaches the caller and skips the finish log line.
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }

}
