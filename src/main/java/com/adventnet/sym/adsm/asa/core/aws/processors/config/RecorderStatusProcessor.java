/*
 * Passes each Config recorder status object to the recorder status mapper, logging its awsGenId
 * before and after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.config;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class RecorderStatusProcessor extends AwsResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(ConfigMappers.RECORDER_STATUS);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        // An exception here reaches the caller and the finish message is skipped.
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }
}
