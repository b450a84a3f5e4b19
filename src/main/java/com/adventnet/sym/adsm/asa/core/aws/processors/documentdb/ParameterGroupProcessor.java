/*
 * Sends one DocumentDB parameter group's JSON to its mapper, with debug lines before and after
 * that carry the record's awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.documentdb;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ParameterGroupProcessor extends AwsResourceProcessor {
    /**
     * The mapper is looked up by name once, when the class initialises, and every instance of this
     * processor shares it.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(DocumentDBMappers.DOCDB_PARAMETER_GROUP);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString throws if awsGenId is missing, so such a record fails here, before the mapper
        // sees it.
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
