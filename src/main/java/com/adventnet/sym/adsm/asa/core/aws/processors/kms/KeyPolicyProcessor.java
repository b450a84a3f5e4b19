/*
 * Saves one KMS key policy record by giving the JSON object to the key policy mapper, with a debug
 * line before and after that shows its Arn.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.kms;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class KeyPolicyProcessor extends AwsResourceProcessor {


    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(KMSMappers.KEY_POLICY);

    @Override
    public void processResource(JSONObject resource) throws Exception {

        logger.debug("Started Processing: " + resource.getString("Arn"));

        // The "Finished" line is logged only if map returns normally; any exception goes straight
        // to the caller, because nothing is caught here.
        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("Arn"));
    }
}
