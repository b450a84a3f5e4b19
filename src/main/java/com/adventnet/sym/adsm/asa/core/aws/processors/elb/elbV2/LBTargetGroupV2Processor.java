/*
 * Sends a target group record to the TARGET_GROUP mapper, logging its awsGenId before and after.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class LBTargetGroupV2Processor extends AwsResourceProcessor {
  /**
   * Public and static, so other code can reach this same mapper instance through the class.
   */
  public static final DBMapper MAPPER = DBMapper.Manager.getMapper(ElbV2Mappers.TARGET_GROUP);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    logger.debug("Started Processing: " + resource.getString("awsGenId"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("awsGenId"));
  }
}
