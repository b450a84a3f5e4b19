/*
 * Maps one Elastic IP JSON with the EIP mapper, logging the address's awsGenId before mapping and
 * after a successful map.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ec2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ElasticAddressProcessor extends AwsResourceProcessor {

    /**
     * The EIP mapper is fetched once at class initialisation and reused across all instances.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.EIP);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
