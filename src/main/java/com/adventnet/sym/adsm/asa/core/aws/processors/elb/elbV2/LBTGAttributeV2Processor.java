/*
 * Passes each target group attribute record to the TG_ATTRIBUTE mapper, with debug lines before
 * and after that name its awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class LBTGAttributeV2Processor extends AwsResourceProcessor {
  public static final DBMapper MAPPER = DBMapper.Manager.getMapper(ElbV2Mappers.TG_ATTRIBUTE);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    logger.debug("Started Processing: " + resource.getString("awsGenId"));
    // Any exception from map leaves processResource, and the finishing log line is then skipped.
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("awsGenId"));
  }
}
