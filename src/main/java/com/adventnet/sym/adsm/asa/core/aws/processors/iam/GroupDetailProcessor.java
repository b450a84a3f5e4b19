/*
 * Handles a group detail record by passing it to the mapper registered under IamMappers.GROUP,
 * logging its awsGenId before and after the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class GroupDetailProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.GROUP);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // Logs awsGenId rather than a group name, so the resource must include that generated id.
    logger.debug("Started Processing: " + resource.getString("awsGenId"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("awsGenId"));
  }
}
