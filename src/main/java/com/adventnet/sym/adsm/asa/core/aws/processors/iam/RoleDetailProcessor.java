/*
 * Maps a role detail record through the ROLE_DETAIL mapper, logging its RoleName before and after
 * the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class RoleDetailProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.ROLE_DETAIL);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // The prefix has no separator, so a RoleName of Admin logs as Started Processing: Role
    // DetailAdmin, while the finish line shows just Admin.
    logger.debug("Started Processing: " + "Role Detail" + resource.getString("RoleName"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("RoleName"));
  }
}
