/*
 * Same flow for roles: log PolicyName, pass the JSON to the ATTACHED_ROLE_POLICY mapper, then log
 * again.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AttachedRolePolicyProcessor extends AwsResourceProcessor {

  /**
   * Private here, unlike the ELB processors, so the mapper is reachable only through
   * processResource.
   */
  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.ATTACHED_ROLE_POLICY);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    logger.debug("Started Processing: " + resource.getString("PolicyName"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("PolicyName"));
  }
}
