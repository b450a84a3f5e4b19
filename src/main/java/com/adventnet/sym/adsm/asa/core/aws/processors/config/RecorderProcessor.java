/*
 * Passes each Config recorder object to the recorder mapper, logging its awsGenId before and after
 * mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.config;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class RecorderProcessor extends AwsResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(ConfigMappers.RECORDER);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString throws if awsGenId is missing, so such a record is rejected before mapping.
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }
}
