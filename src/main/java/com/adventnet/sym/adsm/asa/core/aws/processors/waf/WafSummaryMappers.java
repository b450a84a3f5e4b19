/*
 * Names the DBMapper that WafSummaryProcessor fetches for WAF summary records.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.waf;

public class WafSummaryMappers {
    public static final String SUMMARY = "AwsWAFSummaryMapper";
}
