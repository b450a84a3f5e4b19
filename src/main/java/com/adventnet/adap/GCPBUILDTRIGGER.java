/*
 * Names the GcpBuildTrigger table and its thirty-six columns as string constants, each followed by
 * an int position numbered 1 through 36 in declaration order. The class holds no state and has a
 * private constructor, so it serves only as a set of compile-time constants that callers copy in
 * when they are compiled.
 */
package com.adventnet.adap;

public final class GCPBUILDTRIGGER
{
	private GCPBUILDTRIGGER()
	{
	}
	/**
	 * The table string is spelled in mixed case as GcpBuildTrigger, unlike the GCPBucket tables,
	 * so any case-sensitive comparison must use this exact spelling.
	 */
	public static final String TABLE = "GcpBuildTrigger";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 2;
	public static final String DISPLAY_NAME = "DISPLAY_NAME";
	public static final int DISPLAY_NAME_IDX = 3;
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 4;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 5;
	public static final String CREATE_TIME = "CREATE_TIME";
	public static final int CREATE_TIME_IDX = 6;
	/**
	 * RESOURCE_ID is at 7 here but at 3 in GCPBUCKETINFO and 5 in GCPBUCKETLIFECYCLE, so each
	 * index belongs only to its own table.
	 */
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 7;
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 8;
	public static final String TAGS = "TAGS";
	public static final int TAGS_IDX = 9;
	public static final String DISABLED = "DISABLED";
	public static final int DISABLED_IDX = 10;
	/**
	 * The GITHUB_ columns occupy positions 11 to 19 and the GITLAB_ columns 24 to 31; the GitHub
	 * group has one more leading column, so matching fields sit 12 apart, for example
	 * GITHUB_PUSH_BRANCH at 18 and GITLAB_PUSH_BRANCH at 30.
	 */
	public static final String GITHUB_OWNER = "GITHUB_OWNER";
	public static final int GITHUB_OWNER_IDX = 11;
	public static final String GITHUB_NAME = "GITHUB_NAME";
	public static final int GITHUB_NAME_IDX = 12;
	public static final String GITHUB_ENTERPRISE_CONFIG_RESOURCE_NAME = "GITHUB_ENTERPRISE_CONFIG_RESOURCE_NAME";
	public static final int GITHUB_ENTERPRISE_CONFIG_RESOURCE_NAME_IDX = 13;
	public static final String GITHUB_PULL_REQUEST_COMMENT_CONTROL = "GITHUB_PULL_REQUEST_COMMENT_CONTROL";
	public static final int GITHUB_PULL_REQUEST_COMMENT_CONTROL_IDX = 14;
	public static final String GITHUB_PULL_REQUEST_INVERT_REGEX = "GITHUB_PULL_REQUEST_INVERT_REGEX";
	public static final int GITHUB_PULL_REQUEST_INVERT_REGEX_IDX = 15;
	public static final String GITHUB_PULL_REQUEST_BRANCH = "GITHUB_PULL_REQUEST_BRANCH";
	public static final int GITHUB_PULL_REQUEST_BRANCH_IDX = 16;
	public static final String GITHUB_PUSH_INVERT_REGEX = "GITHUB_PUSH_INVERT_REGEX";
	public static final int GITHUB_PUSH_INVERT_REGEX_IDX = 17;
	public static final String GITHUB_PUSH_BRANCH = "GITHUB_PUSH_BRANCH";
	public static final int GITHUB_PUSH_BRANCH_IDX = 18;
	public static final String GITHUB_PUSH_TAG = "GITHUB_PUSH_TAG";
	public static final int GITHUB_PUSH_TAG_IDX = 19;
	/**
	 * The four PUBSUB_CONFIG_ columns take positions 20 to 23, between the GITHUB_ and GITLAB_
	 * groups.
	 */
	public static final String PUBSUB_CONFIG_SUBSCRIPTION = "PUBSUB_CONFIG_SUBSCRIPTION";
	public static final int PUBSUB_CONFIG_SUBSCRIPTION_IDX = 20;
	public static final String PUBSUB_CONFIG_TOPIC = "PUBSUB_CONFIG_TOPIC";
	public static final int PUBSUB_CONFIG_TOPIC_IDX = 21;
	public static final String PUBSUB_CONFIG_SERVICE_ACCOUNT_EMAIL = "PUBSUB_CONFIG_SERVICE_ACCOUNT_EMAIL";
	public static final int PUBSUB_CONFIG_SERVICE_ACCOUNT_EMAIL_IDX = 22;
	public static final String PUBSUB_CONFIG_STATE = "PUBSUB_CONFIG_STATE";
	public static final int PUBSUB_CONFIG_STATE_IDX = 23;
	public static final String GITLAB_PROJECTNAMESPACE = "GITLAB_PROJECTNAMESPACE";
	public static final int GITLAB_PROJECTNAMESPACE_IDX = 24;
	public static final String GITLAB_CONFIG_RESOURCE = "GITLAB_CONFIG_RESOURCE";
	public static final int GITLAB_CONFIG_RESOURCE_IDX = 25;
	public static final String GITLAB_PULL_REQUEST_COMMENT_CONTROL = "GITLAB_PULL_REQUEST_COMMENT_CONTROL";
	public static final int GITLAB_PULL_REQUEST_COMMENT_CONTROL_IDX = 26;
	public static final String GITLAB_PULL_REQUEST_INVERT_REGEX = "GITLAB_PULL_REQUEST_INVERT_REGEX";
	public static final int GITLAB_PULL_REQUEST_INVERT_REGEX_IDX = 27;
	public static final String GITLAB_PULL_REQUEST_BRANCH = "GITLAB_PULL_REQUEST_BRANCH";
	public static final int GITLAB_PULL_REQUEST_BRANCH_IDX = 28;
	public static final String GITLAB_PUSH_INVERT_REGEX = "GITLAB_PUSH_INVERT_REGEX";
	public static final int GITLAB_PUSH_INVERT_REGEX_IDX = 29;
	public static final String GITLAB_PUSH_BRANCH = "GITLAB_PUSH_BRANCH";
	public static final int GITLAB_PUSH_BRANCH_IDX = 30;
	public static final String GITLAB_PUSH_TAG = "GITLAB_PUSH_TAG";
	public static final int GITLAB_PUSH_TAG_IDX = 31;
	/**
	 * FILTER, at 32, starts the columns that follow the GITLAB_ group.
	 */
	public static final String FILTER = "FILTER";
	public static final int FILTER_IDX = 32;
	public static final String SERVICE_ACCOUNT = "SERVICE_ACCOUNT";
	public static final int SERVICE_ACCOUNT_IDX = 33;
	public static final String EVENT_TYPE = "EVENT_TYPE";
	public static final int EVENT_TYPE_IDX = 34;
	public static final String AUTO_DETECT = "AUTO_DETECT";
	public static final int AUTO_DETECT_IDX = 35;
	/**
	 * APPROVAL_REQUIRED ends the sequence at 36, so the highest index equals the column count; a
	 * column appended after it would take 37.
	 */
	public static final String APPROVAL_REQUIRED = "APPROVAL_REQUIRED";
	public static final int APPROVAL_REQUIRED_IDX = 36;
}
