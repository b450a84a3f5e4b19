/*
 * Passes one Route53 resource record set, as parsed JSON, to its mapper and logs the awsGenId
 * before and after. A missing awsGenId throws before any mapping takes place.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.route53;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ResourceRecordSetProcessor extends AwsResourceProcessor {
    /**
     * Resolved once, at class initialization, and shared by all calls.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Route53Mappers.RESOURCE_RECORD_SET);

    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        MAPPER.map(jsonObject);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
