/*
 * Passes one bucket encryption record to the encryption mapper and logs its awsGenId before and
 * after. A missing awsGenId throws before mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class EncryptionProcessor extends AwsResourceProcessor {
    /**
     * Resolved once, at class initialization, and shared by all calls.
     */
    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(S3Mappers.ENCRYPTION);

    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        MAPPER.map(jsonObject);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
