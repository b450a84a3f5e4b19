/*
 * Handles one load balancer attribute record: logs its awsGenId, passes the whole JSON object to
 * the mapper under the LB_ATTRIBUTES key, then logs that it finished.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class LBAttributeV2Processor extends AwsResourceProcessor {

  /**
   * Looked up once when the class is initialized and shared by all instances.
   */
  public static final DBMapper MAPPER = DBMapper.Manager.getMapper(ElbV2Mappers.LB_ATTRIBUTES);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    logger.debug("Started Processing: " + resource.getString("awsGenId"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("awsGenId"));

  }
}
