/*
 * Holds the Route 53 names the discoverers share: operation names, signing service names, the API
 * version, and the endpoint templates whose placeholders the buildRequest methods replace.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.route53;

public class Route53Constants {

    /**
     * Constants are used through name(), so hostedzone is also the URL path segment; renaming one
     * changes the requests.
     */
    public enum Actions {
        hostedzone,
        ListDomains,
        GetDomainDetail,
        ResourceRecordSet
    }

    public static final String SERVICE_SIGNING_NAME = "route53";
    public static final String DOMAIN_SERVICE_SIGNING_NAME = "route53domains";
    public static final String API_VERSION = "2013-04-01";
    public static final String ENDPOINT = "https://route53.amazonaws.com/${VERSION}/${METHOD}";
    public static final String DOMAIN_ENDPOINT = "https://route53domains.${REGION}.amazonaws.com";
}
