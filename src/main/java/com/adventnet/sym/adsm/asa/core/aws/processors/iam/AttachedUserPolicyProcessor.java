/*
 * Sends a user's attached policy record to the ATTACHED_USER_POLICY mapper, between two debug
 * lines that name its PolicyName.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AttachedUserPolicyProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.ATTACHED_USER_POLICY);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    logger.debug("Started Processing: " + resource.getString("PolicyName"));
    // Only the PolicyName is logged, so two attachments of one policy to different users produce
    // identical log lines.
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("PolicyName"));
  }
}
