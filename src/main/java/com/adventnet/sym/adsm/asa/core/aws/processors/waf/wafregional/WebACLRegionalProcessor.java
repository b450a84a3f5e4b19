/*
 * Stores one regional WAF web ACL JSON record through a DBMapper that is looked up by name at
 * class load and shared by all instances; awsGenId is read only for logging.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.waf.wafregional;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class WebACLRegionalProcessor extends AwsResourceProcessor {

    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(WafRegionalMappers.WEB_ACL);

    @Override
    public void processResource(JSONObject data) throws Exception {
        // If awsGenId is missing, getString throws before mapping starts.
        logger.debug("Started Processing: " + data.getString("awsGenId"));
        MAPPER.map(data);
        logger.debug("Finished Processing: " + data.getString("awsGenId"));
    }
}
