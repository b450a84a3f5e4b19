/*
 * Maps one SSH public key record through the SSH_PUBLIC_KEY mapper, logging its SSHPublicKeyId
 * before and after.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SSHPublicKeyProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.SSH_PUBLIC_KEY);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // The key id, not a user name, names the record in the logs, and it must be present for
    // mapping to start.
    logger.debug("Started Processing: " + resource.getString("SSHPublicKeyId"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("SSHPublicKeyId"));
  }
}
