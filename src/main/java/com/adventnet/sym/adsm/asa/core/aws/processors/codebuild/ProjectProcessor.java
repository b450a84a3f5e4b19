/*
 * Passes each CodeBuild project JSON object to the project mapper, logging its awsGenId before and
 * after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.codebuild;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ProjectProcessor extends AwsResourceProcessor{

    /**
     * Looked up once at class load and shared by all instances.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(CodeBuildMappers.CODEBUILD_PROJECT);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        // Exceptions from map propagate, so the finish message is logged only on success.
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }
}
