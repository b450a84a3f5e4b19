/*
 * Maps a single DocumentDB parameter JSON through the parameter mapper and logs the record's
 * awsGenId on entry and again after a successful map.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.documentdb;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ParameterProcessor extends AwsResourceProcessor {
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(DocumentDBMappers.DOCDB_PARAMETER);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // A record without awsGenId throws at this log call, so mapping never starts for it.
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
