/*
 * Passes each Config resource counts object to the resource counts mapper, logging its awsGenId
 * before and after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.config;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ResourceCountsProcessor extends AwsResourceProcessor{

    /**
     * Looked up once at class load and shared by all instances.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(ConfigMappers.RESOURCE_COUNTS);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }
}
