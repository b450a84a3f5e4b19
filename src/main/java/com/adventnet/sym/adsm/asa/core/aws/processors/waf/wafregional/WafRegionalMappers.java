/*
 * Names the DBMapper that WebACLRegionalProcessor fetches for regional web ACL records.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.waf.wafregional;

public class WafRegionalMappers {
    public static final String WEB_ACL = "AwsWAFRegionalWebACLMapper";
}
