/*
 * Maps a policy attached to a group through the ATTACHED_GROUP_POLICY mapper, logging the
 * PolicyName before and after.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AttachedGroupPolicyProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.ATTACHED_GROUP_POLICY);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // PolicyName must be present; getString throws otherwise, before the mapper sees the record.
    logger.debug("Started Processing: " + resource.getString("PolicyName"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("PolicyName"));
  }
}
