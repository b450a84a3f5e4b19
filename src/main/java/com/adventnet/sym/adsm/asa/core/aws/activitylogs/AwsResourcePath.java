/*
 * Immutable holder for one configured lookup path of an event, with a flag marking its value as an
 * ARN, and two parallel comma-separated type lists that validateAndGetType pairs by position.
 */
package com.adventnet.sym.adsm.asa.core.aws.activitylogs;

public class AwsResourcePath {
    private final String path;
    private final boolean isArn;
    private final String resourceTypes;
    private final String resourceTypesToCheck;

    public AwsResourcePath(String path, boolean isArn, String resourceTypes, String resourceTypesToCheck) {
        this.path = path;
        this.isArn = isArn;
        this.resourceTypes = resourceTypes;
        this.resourceTypesToCheck = resourceTypesToCheck;
    }

    public String getPath() {
        return path;
    }

    public boolean isArn() {
        return isArn;
    }

	public String getResourceTypes() {
		return resourceTypes;
	}

	public String getResourceTypesToCheck() {
		return resourceTypesToCheck;
	}
}
