/*
 * Hands one EC2 key-pair JSON to the KEY_PAIR mapper, bracketed by debug lines that carry its
 * awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ec2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class KeyPairProcessor extends AwsResourceProcessor {
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.KEY_PAIR);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // Here getString requires awsGenId, so a key pair lacking it throws before mapping begins.
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
