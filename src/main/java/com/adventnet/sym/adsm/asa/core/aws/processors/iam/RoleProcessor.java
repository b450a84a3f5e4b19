/*
 * Passes a role record to the ROLE mapper, logging its RoleName before and after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class RoleProcessor extends AwsResourceProcessor {

  /**
   * Distinct from the ROLE_DETAIL mapper used by RoleDetailProcessor, though both processors log
   * RoleName.
   */
  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.ROLE);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    logger.debug("Started Processing: " + resource.getString("RoleName"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("RoleName"));
  }
}
