/*
 * Holds string constants and the action names for regional WAF requests; callers join an action
 * name onto the API prefix to form the X-Amz-Target header.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.waf.wafregional;

public class WafRegionalConstants {

  public static final String SERVICE_SIGNING_NAME = "waf-regional";
  public static final String API_VERSION = "AWSWAF_Regional_20161128";
  public static final String SELF = "self";
  public static final String ENDPOINT = "https://waf-regional.${REGION}.amazonaws.com";
  public static final String CONTENT_TYPE = "application/x-amz-json-1.1";

  public enum Actions {
    ListWebACLs,
    ListResourcesForWebACL
  }
}
