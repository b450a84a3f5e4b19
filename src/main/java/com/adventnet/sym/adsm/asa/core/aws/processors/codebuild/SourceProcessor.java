/*
 * Passes each CodeBuild source JSON object to the source mapper, logging its awsGenId before and
 * after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.codebuild;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SourceProcessor extends AwsResourceProcessor{

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(CodeBuildMappers.CODEBUILD_SOURCE);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString throws if awsGenId is absent, so such a record fails before mapping.
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }
}
