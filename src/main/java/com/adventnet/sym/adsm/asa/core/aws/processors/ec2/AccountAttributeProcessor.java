/*
 * Maps one EC2 account-attribute JSON through the ACCOUNT_ATTRIBUTE mapper and writes debug lines
 * with its awsGenId around the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ec2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AccountAttributeProcessor extends AwsResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.ACCOUNT_ATTRIBUTE);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString fails on a missing awsGenId, which stops processing before the mapper is
        // called.
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
