/*
 * Maps an inline policy detail record through the INLINE_POLICY_DETAIL mapper, logging its
 * PolicyName before and after.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class InlinePolicyDetailProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.INLINE_POLICY_DETAIL);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    logger.debug("Started Processing: " + resource.getString("PolicyName"));
    // The JSON object is passed as received; this processor adds or removes no fields first.
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("PolicyName"));
  }
}
