/*
 * Saves one MemoryDB cluster record by passing the JSON object to the cluster mapper, with a debug
 * line before and after that shows its ARN.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.memorydb;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ClusterProcessor extends AwsResourceProcessor {


    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(MemorydbMappers.CLUSTER);

    @Override
    public void processResource(JSONObject resource) throws Exception {

        // The key is the upper-case "ARN", and the lookup is case-sensitive, so a record that only
        // has "Arn" makes getString throw.
        logger.debug("Started Processing: " + resource.getString("ARN"));

        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("ARN"));
    }
}
