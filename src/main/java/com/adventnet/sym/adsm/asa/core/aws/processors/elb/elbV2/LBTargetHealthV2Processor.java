/*
 * Hands a target health record to the TARGET_HEALTH mapper, with start and finish debug lines that
 * name its awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class LBTargetHealthV2Processor extends AwsResourceProcessor {
  public static final DBMapper MAPPER = DBMapper.Manager.getMapper(ElbV2Mappers.TARGET_HEALTH);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    logger.debug("Started Processing: " + resource.getString("awsGenId"));
    // Reached only when map returns normally; the key is read again rather than kept from the
    // first log.
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("awsGenId"));
  }
}
