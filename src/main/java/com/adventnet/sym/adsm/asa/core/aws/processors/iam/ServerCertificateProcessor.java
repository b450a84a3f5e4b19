/*
 * Passes a server certificate record to the SERVER_CERTIFICATE mapper, with debug lines that name
 * its ServerCertificateName.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ServerCertificateProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.SERVER_CERTIFICATE);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // Throws before mapping if ServerCertificateName is absent; the exception leaves
    // processResource through its throws clause.
    logger.debug("Started Processing: " + resource.getString("ServerCertificateName"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("ServerCertificateName"));
  }
}
