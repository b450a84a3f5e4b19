/*
 * Fixed values for the regional WAFv2 JSON API: signing name, version string, an endpoint template
 * whose ${REGION} placeholder callers replace, the content type and the action names sent.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.waf.wafv2;

public class WafV2Constants {

  public static final String SERVICE_SIGNING_NAME = "wafv2";
  public static final String API_VERSION = "AWSWAF_20190729";
  public static final String SELF = "self";

  /*
   * #####################################################################################################
   * ############################## REQUEST CONSTANTS ######################################################
   * #####################################################################################################
   */

  public static final String ENDPOINT = "https://wafv2.${REGION}.amazonaws.com";
  public static final String CONTENT_TYPE = "application/x-amz-json-1.1";

  /**
   * Each name follows the version string and a dot to form X-Amz-Target, for example
   * AWSWAF_20190729.ListResourcesForWebACL.
   */
  public enum Actions {
    ListWebACLs,
    ListResourcesForWebACL,
    GetWebACL;
  };
}
