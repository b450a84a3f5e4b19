/*
 * Passes the account password policy JSON to the ACCOUNT_PASSWORD_POLICY mapper, with fixed start
 * and finish log lines.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AccountPasswordPolicyProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.ACCOUNT_PASSWORD_POLICY);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // The log text is a literal rather than a field, so the resource needs no identifying key for
    // this step to succeed.
    logger.debug("Started Processing: " + "PasswordPolicy");
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + "PasswordPolicy");
  }
}
