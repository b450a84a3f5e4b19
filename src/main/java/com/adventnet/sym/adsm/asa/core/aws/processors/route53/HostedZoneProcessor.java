/*
 * Passes one Route53 hosted zone record, as parsed JSON, to the hosted zone mapper and logs its
 * awsGenId before and after. A missing awsGenId throws before the mapper is reached.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.route53;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class HostedZoneProcessor extends AwsResourceProcessor {
    /**
     * Resolved once, at class initialization, and reused for every record.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Route53Mappers.HOSTED_ZONES);

    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        MAPPER.map(jsonObject);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
