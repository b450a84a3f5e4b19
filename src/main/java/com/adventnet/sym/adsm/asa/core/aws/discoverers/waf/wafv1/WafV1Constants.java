/*
 * Fixed values for calling the WAF API through a single global endpoint: signing name, version
 * string, endpoint and the one action sent.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.waf.wafv1;

public class WafV1Constants {

  public static final String SERVICE_SIGNING_NAME = "waf";
  public static final String API_VERSION = "AWSWAF_20150824";
  public static final String SELF = "self";
  public static final String ENDPOINT = "https://waf.amazonaws.com";

  public enum Actions {
    ListWebACLs;
  }
}
