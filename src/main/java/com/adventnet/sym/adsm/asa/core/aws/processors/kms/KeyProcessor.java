/*
 * Saves one KMS key record by passing the JSON object to the key mapper, with a debug line before
 * and after that shows the key's Arn.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.kms;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class KeyProcessor extends AwsResourceProcessor {

    /**
     * Resolved once, when the class initializes, from the KMSMappers.KEY name; every
     * processResource call reuses this same mapper.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(KMSMappers.KEY);

    @Override
    public void processResource(JSONObject resource) throws Exception {

        logger.debug("Started Processing: " + resource.getString("Arn"));

        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("Arn"));
    }
}
