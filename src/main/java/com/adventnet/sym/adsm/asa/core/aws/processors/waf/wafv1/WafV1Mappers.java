/*
 * Names the DBMapper that WebACLV1Processor fetches for V1 web ACL records.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.waf.wafv1;

public class WafV1Mappers {
    public static final String WEB_ACL = "AwsWAFV1WebACLMapper";
}
