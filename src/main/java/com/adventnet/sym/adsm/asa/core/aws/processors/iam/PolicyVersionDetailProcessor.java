/*
 * Hands a policy version detail record to the POLICY_VERSION_DETAILS mapper, logging its PolicyArn
 * before and after.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class PolicyVersionDetailProcessor extends AwsResourceProcessor{

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.POLICY_VERSION_DETAILS);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // Logs PolicyArn rather than a version id, so every version of one policy logs the same text.
    logger.debug("Started Processing: " + resource.getString("PolicyArn"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("PolicyArn"));
  }
}
