/*
 * Handles a listener record by logging its awsGenId, handing the JSON object unchanged to the
 * LISTENER mapper, and logging again once mapping returns.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class LBListenerV2Processor extends AwsResourceProcessor {
  public static final DBMapper MAPPER = DBMapper.Manager.getMapper(ElbV2Mappers.LISTENER);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // getString throws if awsGenId is absent, so such a record never reaches the mapper.
    logger.debug("Started Processing: " + resource.getString("awsGenId"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("awsGenId"));
  }
}
