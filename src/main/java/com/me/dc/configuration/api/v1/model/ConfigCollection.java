/*
 * Plain data holder for a configuration collection with public fields and defaults. Nested objects
 * carry scheduler settings, the list of single configurations and two OldDeploymentSettings
 * objects. Fields without an initializer start as null, or 0 for int.
 */
package com.me.dc.configuration.api.v1.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigCollection {
    public String label = "";
    public String description = "";
    public String configType = "";
    public int platform = 1;
    public Boolean isSingleConfig = Boolean.valueOf(false);
    public Boolean isConfigCollection = Boolean.valueOf(true);
    public Boolean iSTools = Boolean.valueOf(false);
    public Boolean isRepwindowEnabled = Boolean.valueOf(false);
    public Boolean isUserDefTemplate = Boolean.valueOf(false);
    public Boolean clonedConfig = Boolean.valueOf(false);
    public Boolean isTemplateClone = Boolean.valueOf(false);
    public Boolean enableRefreshMinRetry = Boolean.valueOf(false);
    public Boolean enableLogonStartupMinRetry = Boolean.valueOf(false);
    /**
     * This field and oldPatchConfigCollObj have the same type but start null and are set
     * independently.
     */
    public OldDeploymentSettings oldDeploymentSettingsObj;
    public int collectionType;
    public int applyAlways = 1;
    public Long customerId;
    public int applyAtStartupLogon = 0;
    public int applyAtRefresh = 0;
    public Boolean enableRetry = Boolean.valueOf(false);
    public int noOfRetries = 2;
    public int refreshMinRetry = 1;
    public int logonStartupMinRetry = 1;
    /**
     * Stays null until set, so code reading it must handle a missing array.
     */
    public SingleConfiguration[] configurationArray;
    public int targetType = 1;
    public String targetData = "";
    public Boolean enableEmailNotify = Boolean.valueOf(false);
    public String email = "";
    public int emailDuration = 1;
    public int emailEnabledDays = 1;
    public ArrayList enableMobNotifyForUserIds;
    /**
     * Starts at -1 rather than null, unlike customerId and templateId.
     */
    public Long deploymentPolicyId = -1L;
    public int deploymentType = 0;
    public Boolean forceDownload;
    public HashMap deadlineSettings;
    public ConfigSchedulerSettings schedulerSettings;
    public Integer continueDeployment = Integer.valueOf(1);
    public OldDeploymentSettings oldPatchConfigCollObj;
    public Long templateId;
}
