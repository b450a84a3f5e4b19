/*
 * Passes one Route53 domain record, as parsed JSON, to the domain mapper and logs its awsGenId
 * before and after. A missing awsGenId makes getString throw before any mapping happens.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.route53;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DomainProcessor extends AwsResourceProcessor {
    /**
     * Looked up once, when the class is initialized, and shared by every call.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Route53Mappers.DOMAIN);

    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        MAPPER.map(jsonObject);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
