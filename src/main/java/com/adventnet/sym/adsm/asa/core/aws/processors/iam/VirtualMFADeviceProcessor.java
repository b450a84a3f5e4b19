/*
 * Passes a virtual MFA device record to the VIRTUAL_MFA_DEVICE mapper, logging its SerialNumber
 * before and after the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VirtualMFADeviceProcessor extends AwsResourceProcessor {

  private static final DBMapper MAPPER = DBMapper.Manager.getMapper(IamMappers.VIRTUAL_MFA_DEVICE);
  @Override
  public void processResource(JSONObject resource) throws Exception {
    // Only the start line carries the MFA prefix: a SerialNumber of abc logs Started Processing:
    // MFA abc, then Finished Processing: abc.
    logger.debug("Started Processing: " + "MFA " + resource.getString("SerialNumber"));
    MAPPER.map(resource);
    logger.debug("Finished Processing: " + resource.getString("SerialNumber"));
  }
}
