/*
 * Holds the product error codes as shared constants for the REST layer's error answers.
 * DCUserFilter sends UAC_UNAUTHORIZED with 401 when the session has no credential, and
 * AgentCopyLinkService sends INTERNAL_ERROR with 500. Each value is a boxed Long, so compare codes
 * with equals, not ==. Outside the small cached range, two boxings of 10001L are different
 * objects.
 */
package com.me.dc.common.api.response;

/**
 * Product error codes sent as "errorCode" in the JSON error answers of the REST API
 * (see DCAPIResponse). Grouped by area: 1xxxx common, 2xxxx authorization, 3xxxx custom groups,
 * 4xxxx scope of management.
 */
public final class DCAPIErrorCodes
{
    /**
     * The private constructor means no instance is ever made; the class only carries constants.
     */
    private DCAPIErrorCodes()
    {
    }

    /**
     * Common codes. INTERNAL_ERROR goes with a 500 answer when reading an agent link's status
     * fails.
     */
    public static final Long INTERNAL_ERROR = 10001L;
    public static final Long INTERNAL_SERVER_ERROR = 10002L;
    public static final Long INSUFFICIENT_DATA = 10003L;
    public static final Long INVALID_DATA = 10004L;
    public static final Long NO_CONTENT = 10005L;
    public static final Long EMPTY_CSV_FILE = 10006L;
    public static final Long IMPORT_IN_PROGRESS = 10007L;
    public static final Long MAIL_SERVER_NOT_CONFIGURED = 10008L;
    public static final Long INVALID_USERID_FOR_NOTIFICATION = 10009L;
    public static final Long RESOURCE_IDS_MISSING = 10010L;

    /**
     * Authorization codes. UAC_UNAUTHORIZED goes with the 401 answer of a call that has no
     * signed-in user.
     */
    public static final Long UAC_UNAUTHORIZED = 20001L;
    public static final Long ACCESS_DENIED = 20002L;
    public static final Long NOT_A_VALID_RESOURCE = 20003L;
    public static final Long NOT_A_MANAGED_RESOURCE = 20004L;

    /**
     * Custom-group codes. Every value in this block and the others is distinct, so a client can
     * tell the errors apart by errorCode alone.
     */
    public static final Long CG_PARAMS_MISSING = 30001L;
    public static final Long CG_CREATE_UPDATE_PARAMS_MISSING = 30002L;
    public static final Long CG_DUPLICATE_NAME = 30003L;
    public static final Long CG_INVALID_GROUP_TYPE = 30004L;
    public static final Long CG_INVALID_GROUP_CATEGORY = 30005L;
    public static final Long CG_INVALID_DETAILS_TO_UPDATE = 30006L;
    public static final Long CG_ID_NOT_DYNAMIC_CG = 30007L;
    public static final Long CG_INVALID_COLUMN_ID = 30008L;
    public static final Long CG_NULL_CRITERIA_PATTERN = 30009L;
    public static final Long CG_INVALID_DYNAMIC_CG_CRITERIA_VALUE = 30010L;
    public static final Long CG_MORE_COMPUTERS_DUMMY_CG = 30011L;
    public static final Long CG_AD_SERVER_NOT_REACHABLE = 30012L;
    public static final Long CG_SYNC_SETTINGS_IN_PROGRESS = 30013L;
    /**
     * This code is numbered in the custom-group range even though its name has no CG_ prefix.
     */
    public static final Long MAC_AGENT_NOT_ENROLLED = 30014L;

    /**
     * Scope-of-management codes, the range used for approval settings and criteria checks.
     */
    public static final Long COMPUTER_LIMIT_REACHED = 40001L;
    public static final Long APPROVAL_SETTINGS_PARAM_MISSING = 40002L;
    public static final Long INVALID_CRITERIA_COLUMN_ID = 40003L;
    public static final Long INVALID_CRITERIA_FOR_COLUMN_NAME = 40004L;
    public static final Long INVALID_COMPARATOR_FOR_COLUMN = 40005L;
    public static final Long INVALID_LENGTH_FOR_COLUMN = 40006L;
    public static final Long INVALID_IP_RANGE = 40007L;
    public static final Long DUPLICATE_VALUE_FOUND_IN_CRITERIA = 40008L;
    public static final Long DUPLICATE_COLUMN_ID_FOUND = 40009L;
}
