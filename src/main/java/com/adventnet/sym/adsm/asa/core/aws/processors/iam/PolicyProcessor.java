/*
 * Passes a policy record to the POLICY mapper, logging its Arn before and after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class PolicyProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.POLICY);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // Arn is required here; a record without it fails with a JSONException before mapping.
    logger.debug("Started Processing: " + resource.getString("Arn"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("Arn"));
  }
}
