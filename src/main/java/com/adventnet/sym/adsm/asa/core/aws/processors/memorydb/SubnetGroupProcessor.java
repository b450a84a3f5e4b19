/*
 * Saves one MemoryDB subnet group record through the subnet group mapper, with a debug line before
 * and after that shows the record's ARN.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.memorydb;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SubnetGroupProcessor extends AwsResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(MemorydbMappers.SUBNET_GROUP);

    @Override
    public void processResource(JSONObject resource) throws Exception {

        logger.debug("Started Processing: " + resource.getString("ARN"));

        // If map throws, the exception reaches the caller and the "Finished" debug line is not
        // written.
        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("ARN"));
    }
}
