/*
 * Maps one load balancer record through the LOAD_BALANCER mapper, logging its awsGenId before and
 * after the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class LoadBalancerV2Processor extends AwsResourceProcessor {
  /**
   * Looked up by its string key when the class is initialized, not on each processResource call.
   */
  public static final DBMapper MAPPER = DBMapper.Manager.getMapper(ElbV2Mappers.LOAD_BALANCER);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    logger.debug("Started Processing: " + resource.getString("awsGenId"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("awsGenId"));
  }
}
