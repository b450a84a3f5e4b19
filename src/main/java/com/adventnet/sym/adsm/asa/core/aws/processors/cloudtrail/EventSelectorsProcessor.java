/*
 * Passes each CloudTrail event selectors object to the event selector mapper, logging its awsGenId
 * before and after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.cloudtrail;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class EventSelectorsProcessor extends AwsResourceProcessor {

    /**
     * Resolved once when the class loads and shared by all instances.
     */
    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(CloudtrailMappers.EVENT_SELECTOR);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        // Exceptions from the mapper propagate, so the finish message appears only on success.
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }

}
