/*
 * Immutable settings for one activity-log collection run: the account, region, start and end
 * times, SDK client configuration and CloudTrail lookup attributes, plus resume data from an
 * earlier run. Every field is set once in a constructor and read through getters. The attributes
 * list is stored as passed, so later changes to it remain visible through getAttributes.
 */
package com.adventnet.sym.adsm.asa.core.aws.activitylogs;

import com.adventnet.sym.adsm.asa.core.aws.AwsAccount;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.services.cloudtrail.model.LookupAttribute;

import java.util.List;

public class CollectorConfig {
    private final String region;
    private final long startTime;
    private final long endTime;
    private final AwsAccount account;
    private final ClientConfiguration sdkConfig; 
    private final List<LookupAttribute> attributes;
	private final long lastSeenEventTime;
	private final boolean isLastRunIncomplete;
    
    /**
     * Starts a run with no resume data: lastSeenEventTime is 0 and isLastRunIncomplete is false.
     */
    public CollectorConfig(AwsAccount account, String region, long startTime, long endTime, ClientConfiguration sdkConfig, List<LookupAttribute> attributes) {
    	this(account, region, startTime, endTime, sdkConfig, attributes, 0, false);
    }

	public CollectorConfig(AwsAccount account, String region, long startTime, long endTime, ClientConfiguration sdkConfig, List<LookupAttribute> attributes, long lastSeenEventTime, boolean isLastRunIncomplete) {
		this.account = account;
    	this.region = region;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sdkConfig = sdkConfig; 
		this.attributes = attributes;
		this.lastSeenEventTime = lastSeenEventTime;
		this.isLastRunIncomplete = isLastRunIncomplete;
	}
	
	public String getRegion() {
		return region;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public AwsAccount getAccount() {
		return account;
	}

	public ClientConfiguration getSdkConfig() {
		return sdkConfig;
	}

	public List<LookupAttribute> getAttributes() {
		return attributes;
	}

	public long getLastSeenEventTime() {
		return lastSeenEventTime;
	}

	public boolean isLastRunIncomplete() {
		return isLastRunIncomplete;
	}

	/**
	 * Reads account.getAccountId(), so account must be non-null here; sdkConfig is left out of the
	 * text.
	 */
	@Override
    public String toString() {
        return "CollectorConfig{" +
                "accountId='" + account.getAccountId() + '\'' +
                ", region='" + region + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", attributes=" + attributes +
                ", lastSeenEventTime=" + lastSeenEventTime +
                ", isLastRunIncomplete=" + isLastRunIncomplete +
                '}';
    }
}
