/*
 * Names WebACLV2Processor's two DBMappers: one for web ACL records and one for their nested
 * details.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.waf.wafv2;

public class WafV2Mappers {

    public static final String WEB_ACL = "AwsWAFV2WebACLMapper";
    public static final String WEB_ACL_DESC = "AwsWAFV2WebACLDescMapper";
}
