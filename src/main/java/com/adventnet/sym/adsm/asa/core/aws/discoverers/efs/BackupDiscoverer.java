/*
 * Fetches the backup policy of one EFS file system with a single blocking GET;
 * FileSystemsDiscoverer calls it for each file system it parses. Every failure path returns an
 * empty JSONObject, so callers detect failure by its emptiness rather than by an exception.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.efs;

import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.Objects;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupDiscoverer {
  private static final Logger LOGGER = LoggerFactory.getLogger(BackupDiscoverer.class);

  /**
   * The URL is ENDPOINT with the region filled in, followed by the BACKUP path with the file
   * system id filled in, signed with the EFS signing name.
   */
  private static AwsHttpRequest buildRequest(
          AwsDiscovererContext context, String region, String fileSystemId) throws URISyntaxException {
    String endpoint = EfsConstants.ENDPOINT.replace("${REGION}", region);
    String backup = EfsConstants.BACKUP.replace("${FILE_SYSTEM_ID}", fileSystemId);
    AwsHttpRequest request = new AwsHttpRequest(endpoint + backup, "GET");

    request.setAuthorizationPolicy(
            new AwsAuthorizationPolicy(
                    EfsConstants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));

    return request;
  }

  public JSONObject discoverResources(AwsDiscovererContext context,String region,String fileSystemId) {
    try {
      AwsHttpRequest request = buildRequest(context,region,fileSystemId);
      try {
        JSONObject result;
        result = context.getHttpClient().execute(request);
        // A null response becomes a NullPointerException here and is handled like any runtime
        // failure: it is logged with region and action, then an empty object is returned.
        Objects.requireNonNull(result);
        return result;
      } catch (InterruptedException | RuntimeException e) {
        ErrorUtil.printExceptionMessage(
                e, EfsConstants.SERVICE_SIGNING_NAME,region, EfsConstants.Actions.DescribeBackupPolicy.name());
        return new JSONObject();
      }
    } catch (Exception e) {
      LOGGER.error("Failure while discovering ElasticFileSystem Backup resources.", e);
      return new JSONObject();
    }
  }

}
