/*
 * Defines the name of the ADSMDomainTrustDetails table and its five columns as String constants,
 * with int _IDX positions from 1 to 5. DOMAIN_NAME comes first, followed by four TRUST_ columns
 * whose plural names, in this code, say nothing about how their values are laid out.
 */
package com.adventnet.adap;

public final class ADSMDOMAINTRUSTDETAILS {
    private ADSMDOMAINTRUSTDETAILS() {
    }

    public static final String TABLE = "ADSMDomainTrustDetails";

    public static final String DOMAIN_NAME = "DOMAIN_NAME";
    public static final int DOMAIN_NAME_IDX = 1;

    public static final String TRUST_DOMAIN_NAMES = "TRUST_DOMAIN_NAMES";
    public static final int TRUST_DOMAIN_NAMES_IDX = 2;

    public static final String TRUST_OBJECT_GUIDS = "TRUST_OBJECT_GUIDS";
    public static final int TRUST_OBJECT_GUIDS_IDX = 3;

    public static final String TRUST_SID_STRINGS = "TRUST_SID_STRINGS";
    public static final int TRUST_SID_STRINGS_IDX = 4;

    public static final String TRUST_RID_STRINGS = "TRUST_RID_STRINGS";
    public static final int TRUST_RID_STRINGS_IDX = 5;
}
