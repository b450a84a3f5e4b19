/*
 * Maps one credential report row through the CREDENTIAL_REPORT mapper, logging the value under its
 * user key.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class CredentialReportProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.CREDENTIAL_REPORT);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // Keys are case sensitive in org.json: the row must carry a lowercase user field, and a field
    // named User would not satisfy this lookup.
    logger.debug("Started Processing: " + resource.getString("user"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("user"));
  }
}
