/*
 * Maps a user record through the USER mapper, logging its UserName before and after the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class UserProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.USER);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // UserName is read twice; a missing name stops the call before map runs.
    logger.debug("Started Processing: " + resource.getString("UserName"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("UserName"));
  }
}
