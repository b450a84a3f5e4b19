/*
 * Maps one EFS file system JSON resource through a single DBMapper, which is looked up by name
 * once when the class initializes, and logs the resource's awsGenId before and after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.efs;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class FileSystemsProcessor extends AwsResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(EfsMappers.FILESYSTEMS);

    @Override
    public void processResource(JSONObject resource) throws Exception {

        // getString throws when awsGenId is absent, so such a resource fails here before any
        // mapping happens.
        logger.debug("Started Processing: " + resource.getString("awsGenId"));

        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("awsGenId"));
    }
}
