/*
 * Stores a WAF V2 web ACL JSON record in two steps: its nested WebACLDetails object, if present,
 * goes to the description mapper, and then the record itself goes to the main mapper.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.waf.wafv2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class WebACLV2Processor extends AwsResourceProcessor {

    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(WafV2Mappers.WEB_ACL);
    /**
     * Resolved once at class load, like MAPPER, and used only for the nested details object.
     */
    public static final DBMapper DESCRIPTION = DBMapper.Manager.getMapper(WafV2Mappers.WEB_ACL_DESC);

    @Override
    public void processResource(JSONObject data) throws Exception {
        logger.debug("Started Processing: " + data.getString("ARN"));
        JSONObject webACLDesc = data.optJSONObject("WebACLDetails");
        // A missing or empty details object is skipped, so only the main record is stored.
        if(webACLDesc != null && !webACLDesc.isEmpty()) {
            setAccountIdInChild(data, webACLDesc);
            DESCRIPTION.map(webACLDesc);
        }
        MAPPER.map(data);
        logger.debug("Finished Processing: " + data.getString("ARN"));
    }
}
