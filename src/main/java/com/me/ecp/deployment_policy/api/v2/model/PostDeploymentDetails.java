/*
 * Holds one post-deployment action of a deployment policy, which Jackson reads from and writes to
 * JSON. The action is either a custom script run, through the CustomScript accessors, or a reboot
 * or shutdown task with its own notification, window and postpone settings. configName picks which
 * of these groups counts, and isValid checks only that group, throwing DCAPIException with a
 * message for the first missing or out-of-range field. Every field is a nullable wrapper, so an
 * absent JSON property stays null and is left out again on output. Callers fill the fields,
 * through Jackson or the setters, before calling isValid.
 */
package com.me.ecp.deployment_policy.api.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.ecp.deployment_policy.util.DeploymentPolicyUtil;

import java.util.List;
import java.util.Objects;

/**
 * Unknown JSON properties are skipped instead of failing the read, so a payload may carry fields
 * this class does not model. Null fields are omitted when writing, which keeps the unused reboot
 * or shutdown group out of the serialized form.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PostDeploymentDetails implements CustomScript {

	/**
	 * Chooses which checks isValid runs: CUSTOM_SCRIPT or POST_REBOOT_SHUTDOWN, compared without
	 * regard to case. Any other value, including null, passes isValid with no checks at all.
	 */
	private String configName;
	private String arguments;
	private String scriptName;
	private String  scriptDescription;
	private String exitCodes;
	/**
	 * The only custom-script field isValid requires; it must be non-null when configName is
	 * CUSTOM_SCRIPT, while arguments, exitCodes and the rest may stay null.
	 */
	private Long scriptID;
	private Integer platformID;
	/**
	 * The setter stores the caller's list object itself, so later changes made through that list
	 * also show up here.
	 */
	private List<CSDependencyFiles> dependencyFiles;
	/**
	 * Not read by isValid, so null, true and false are all accepted.
	 */
	private Boolean proceedOnFailure;
	
	/*
	 * Reboot/Shutdown task
	 */
	private Boolean performNoDeploymentSuccess;
	/*
	 * 1- REBOOT
	 * 2- SHUTDOWN
	 */
	private Integer rebootPreference;
	/**
	 * Applicable only when {@link PostDeploymentDetails#rebootPreference} is '1'
	 * 10- FORCE_REBOOT
	 * 11- POSTPONE_REBOOT
	 */
	private Integer rebootMethod;
	
	//Applicable if rebootMethod==RebootShutdownConstants.FORCE_REBOOT
	/**
	 * 12- REBOOT_IMMEDIATELY
	 * 13- REBOOT_WINDOW_SPECIFIED
	 */
	private Integer forceRebootOption;
	/**
	 * Applicable if rebootMethod==RebootShutdownConstants.FORCE_REBOOT
	 */
	private String rebootNotificationTitle;
	/**
	 * Must be non-null for rebootMethod 10, like the title and timeout; isValid checks only for
	 * null, so an empty message passes.
	 */
	private String rebootNotificationMessage;
	
	/**
	 * Applicable if rebootMethod==RebootShutdownConstants.FORCE_REBOOT
	 */
	private Integer rebootNotificationTimeout;//time for which notification will be shown before rebooting
	
	//Applicable if rebootMethod==RebootShutdownConstants.FORCE_REBOOT
	private List<RebootWindowBean> rebootWindowSchedule;
	/**
	 * Must be non-null, true or false, when forceRebootOption is 13. For option 12, or for
	 * rebootMethod 11, it is not checked.
	 */
	private Boolean rebootDuringAwakeEnabled;
	
	//Applicable if rebootMethod==RebootShutdownConstants.POSTPONE_REBOOT
	private Boolean showRebootPrompt;
	/*
	 * List of Days in String.
	 */
	private List<String> rebootPreferredDays;
	/**
	 * Checked against the time pattern in isValid only when rebootMethod is 11 and
	 * showRebootPrompt is true. A single-digit hour such as 7:30 passes as well as 07:30.
	 */
	private String rebootPreferredTime;//Time in HH:mm format
	/**
	 * isValid reads neither this flag nor rebootPromptTimeout, so any pair of values passes
	 * validation.
	 */
	private Boolean enableRebootPromptTimeout;
	private Integer rebootPromptTimeout;
	/**
	 * Must hold at least one entry when rebootMethod is 11; the entries themselves are not
	 * inspected.
	 */
	private List<String> rebootPostponeIntervals;
	
	/**
	 * May not be true together with performNoDeploymentSuccess when rebootPreference is 1. Null on
	 * either side counts as unset and passes.
	 */
	private Boolean skipRebootIfNotRequired;
	/**
	 * Not read by isValid.
	 */
	private Boolean excludeRebootForServers;
	/**
	 * When true and rebootMethod is 11, forceRebootWindowTime must be set and lie from 1 to 720
	 * inclusive: 1 and 720 pass, 0 and 721 fail.
	 */
	private Boolean showForceRebootWindow;
	private Integer forceRebootWindowTime;//Range 1-720
	/**
	 * When true and rebootMethod is 11, forceRebootWindowTimeout must be set and above 0. No upper
	 * bound is applied.
	 */
	private Boolean enableForceRebootWindowTimeout;
	private Integer forceRebootWindowTimeout;
	/**
	 * The title and message are both required whenever rebootMethod is 11. They are checked before
	 * any prompt or window setting, so a missing title is reported ahead of other problems.
	 */
	private String postponeRebootNotificationTitle;
	private String postponeRebootNotificationMessage;
	
	/**
	 * 20- FORCE_SHUTDOWN
	 * 21- POSTPONE_SHUTDOWN
	 */
	private Integer shutdownMethod;
	
	//Applicable if shutdownMethod==RebootShutdownConstants.FORCE_SHUTDOWN
	/**
	 * 22- SHUTDOWN_IMMEDIATELY
	 * 23- SHUTDOWN_WINDOW_SPECIFIED
	 */
	private Integer forceShutdownOption;
	/**
	 * Applicable if shutdownMethod==RebootShutdownConstants.FORCE_SHUTDOWN
	 */
	private String shutdownNotificationTitle;
	/**
	 * Must be non-null for shutdownMethod 20 whether the shutdown is immediate (22) or windowed
	 * (23). Only null is rejected; an empty string passes.
	 */
	private String shutdownNotificationMessage;
	/**
	 * Applicable if shutdownMethod==RebootShutdownConstants.FORCE_SHUTDOWN
	 */
	private Integer shutdownNotificationTimeout;//time for which notification will be shown before shutdown
	//Applicable if shutdownMethod==RebootShutdownConstants.FORCE_SHUTDOWN
	private List<RebootWindowBean> shutdownWindowSchedule;
	/**
	 * Required, true or false, only when forceShutdownOption is 23.
	 */
	private Boolean shutdownDuringAwakeEnabled;
	//Applicable if shutdownMethod==RebootShutdownConstants.POSTPONE_SHUTDOWN
	private Boolean showShutdownPrompt;
	/*
	 * List of Days in String.
	 */
	private List<String> shutdownPreferredDays;
	/**
	 * Validated only when shutdownMethod is 21 and showShutdownPrompt is true, with the same
	 * pattern as rebootPreferredTime.
	 */
	private String shutdownPreferredTime;//Time in HH:mm format
	/**
	 * isValid reads neither this flag nor shutdownPromptTimeout.
	 */
	private Boolean enableShutdownPromptTimeout;
	private Integer shutdownPromptTimeout;
	/**
	 * Must be non-empty when shutdownMethod is 21, whatever the prompt and window flags say.
	 */
	private List<String> shutdownPostponeIntervals;
	
	/**
	 * Rejected only when it and performNoDeploymentSuccess are both true while rebootPreference is
	 * 2.
	 */
	private Boolean skipShutdownIfNotRequired;
	private Boolean excludeShutdownForServers;
	/**
	 * When true and shutdownMethod is 21, forceShutdownWindowTime must be set and within the
	 * inclusive range 1 to 720.
	 */
	private Boolean showForceShutdownWindow;
	private Integer forceShutdownWindowTime;//Range 1-720
	/**
	 * When true and shutdownMethod is 21, forceShutdownWindowTimeout must be set and greater than
	 * 0.
	 */
	private Boolean enableForceShutdownWindowTimeout;
	private Integer forceShutdownWindowTimeout;
	/**
	 * Not read by isValid. rebootPreference alone decides which group is checked, so each call
	 * validates at most one of the reboot or shutdown groups.
	 */
	private Boolean enableRebootAndShutDown;
	/**
	 * The title and message are required whenever shutdownMethod is 21, and they are checked
	 * before the prompt, timeout, interval and window settings.
	 */
	private String postponeShutdownNotificationTitle;
	private String postponeShutdownNotificationMessage;
	
	public Boolean getPerformNoDeploymentSuccess() {
		return performNoDeploymentSuccess;
	}
	public void setPerformNoDeploymentSuccess(Boolean performNoDeploymentSuccess) {
		this.performNoDeploymentSuccess = performNoDeploymentSuccess;
	}
	/**
	 * The accessors marked as overrides implement CustomScript, so code that holds only the
	 * interface can read and set the script fields.
	 */
	@Override
	public Integer getPlatformID() {
		return platformID;
	}
	@Override
	public void setPlatformID(Integer platformID) {
		this.platformID = platformID;
	}
	public Boolean getProceedOnFailure() {
		return proceedOnFailure;
	}
	public void setProceedOnFailure(Boolean proceedOnFailure) {
		this.proceedOnFailure = proceedOnFailure;
	}
	public String getConfigName() {
		return configName;
	}
	public void setConfigName(String configName) {
		this.configName = configName;
	}
	@Override
	public String getArguments() {
		return arguments;
	}
	@Override
	public void setArguments(String arguments) {
		this.arguments = arguments;
	}
	@Override
	public String getScriptName() {
		return scriptName;
	}
	@Override
	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}
	@Override
	public String getScriptDescription() {
		return scriptDescription;
	}
	@Override
	public void setScriptDescription(String scriptDescription) {
		this.scriptDescription = scriptDescription;
	}
	@Override
	public String getExitCodes() {
		return exitCodes;
	}
	@Override
	public void setExitCodes(String exitCodes) {
		this.exitCodes = exitCodes;
	}
	@Override
	public Long getScriptID() {
		return scriptID;
	}
	@Override
	public void setScriptID(Long scriptID) {
		this.scriptID = scriptID;
	}
	/**
	 * Returns the stored list itself, not a copy, so a caller that changes it changes this object.
	 */
	@Override
	public List<CSDependencyFiles> getDependencyFiles() {
		return dependencyFiles;
	}
	@Override
	public void setDependencyFiles(List<CSDependencyFiles> dependencyFiles) {
		this.dependencyFiles = dependencyFiles;
	}
	public Integer getRebootPreference() {
		return rebootPreference;
	}
	public void setRebootPreference(Integer rebootPreference) {
		this.rebootPreference = rebootPreference;
	}
	public Integer getRebootMethod() {
		return rebootMethod;
	}
	public void setRebootMethod(Integer rebootMethod) {
		this.rebootMethod = rebootMethod;
	}
	public Integer getForceRebootOption() {
		return forceRebootOption;
	}
	public void setForceRebootOption(Integer forceRebootOption) {
		this.forceRebootOption = forceRebootOption;
	}
	public String getRebootNotificationTitle() {
		return rebootNotificationTitle;
	}
	public void setRebootNotificationTitle(String rebootNotificationTitle) {
		this.rebootNotificationTitle = rebootNotificationTitle;
	}
	public String getRebootNotificationMessage() {
		return rebootNotificationMessage;
	}
	public void setRebootNotificationMessage(String rebootNotificationMessage) {
		this.rebootNotificationMessage = rebootNotificationMessage;
	}
	public Integer getRebootNotificationTimeout() {
		return rebootNotificationTimeout;
	}
	public void setRebootNotificationTimeout(Integer rebootNotificationTimeout) {
		this.rebootNotificationTimeout = rebootNotificationTimeout;
	}
	/**
	 * Returns the stored list object, which isValid walks entry by entry when forceRebootOption is
	 * 13.
	 */
	public List<RebootWindowBean> getRebootWindowSchedule() {
		return rebootWindowSchedule;
	}
	public void setRebootWindowSchedule(List<RebootWindowBean> rebootWindowSchedule) {
		this.rebootWindowSchedule = rebootWindowSchedule;
	}
	public Boolean getRebootDuringAwakeEnabled() {
		return rebootDuringAwakeEnabled;
	}
	public void setRebootDuringAwakeEnabled(Boolean rebootDuringAwakeEnabled) {
		this.rebootDuringAwakeEnabled = rebootDuringAwakeEnabled;
	}
	public Boolean getShowRebootPrompt() {
		return showRebootPrompt;
	}
	public void setShowRebootPrompt(Boolean showRebootPrompt) {
		this.showRebootPrompt = showRebootPrompt;
	}
	public List<String> getRebootPreferredDays() {
		return rebootPreferredDays;
	}
	public void setRebootPreferredDays(List<String> rebootPreferredDays) {
		this.rebootPreferredDays = rebootPreferredDays;
	}
	public String getRebootPreferredTime() {
		return rebootPreferredTime;
	}
	public void setRebootPreferredTime(String rebootPreferredTime) {
		this.rebootPreferredTime = rebootPreferredTime;
	}
	public Boolean getEnableRebootPromptTimeout() {
		return enableRebootPromptTimeout;
	}
	public void setEnableRebootPromptTimeout(Boolean enableRebootPromptTimeout) {
		this.enableRebootPromptTimeout = enableRebootPromptTimeout;
	}
	public Integer getRebootPromptTimeout() {
		return rebootPromptTimeout;
	}
	public void setRebootPromptTimeout(Integer rebootPromptTimeout) {
		this.rebootPromptTimeout = rebootPromptTimeout;
	}
	public List<String> getRebootPostponeIntervals() {
		return rebootPostponeIntervals;
	}
	public void setRebootPostponeIntervals(List<String> rebootPostponeIntervals) {
		this.rebootPostponeIntervals = rebootPostponeIntervals;
	}
	public Boolean getSkipRebootIfNotRequired() {
		return skipRebootIfNotRequired;
	}
	public void setSkipRebootIfNotRequired(Boolean skipRebootIfNotRequired) {
		this.skipRebootIfNotRequired = skipRebootIfNotRequired;
	}
	public Boolean getExcludeRebootForServers() {
		return excludeRebootForServers;
	}
	public void setExcludeRebootForServers(Boolean excludeRebootForServers) {
		this.excludeRebootForServers = excludeRebootForServers;
	}
	public Boolean getShowForceRebootWindow() {
		return showForceRebootWindow;
	}
	public void setShowForceRebootWindow(Boolean showForceRebootWindow) {
		this.showForceRebootWindow = showForceRebootWindow;
	}
	public Integer getForceRebootWindowTime() {
		return forceRebootWindowTime;
	}
	public void setForceRebootWindowTime(Integer forceRebootWindowTime) {
		this.forceRebootWindowTime = forceRebootWindowTime;
	}
	public Boolean getEnableForceRebootWindowTimeout() {
		return enableForceRebootWindowTimeout;
	}
	public void setEnableForceRebootWindowTimeout(Boolean enableForceRebootWindowTimeout) {
		this.enableForceRebootWindowTimeout = enableForceRebootWindowTimeout;
	}
	public Integer getForceRebootWindowTimeout() {
		return forceRebootWindowTimeout;
	}
	public void setForceRebootWindowTimeout(Integer forceRebootWindowTimeout) {
		this.forceRebootWindowTimeout = forceRebootWindowTimeout;
	}
	public String getPostponeRebootNotificationTitle() {
		return postponeRebootNotificationTitle;
	}
	public void setPostponeRebootNotificationTitle(String postponeRebootNotificationTitle) {
		this.postponeRebootNotificationTitle = postponeRebootNotificationTitle;
	}
	public String getPostponeRebootNotificationMessage() {
		return postponeRebootNotificationMessage;
	}
	public void setPostponeRebootNotificationMessage(String postponeRebootNotificationMessage) {
		this.postponeRebootNotificationMessage = postponeRebootNotificationMessage;
	}
	public Integer getShutdownMethod() {
		return shutdownMethod;
	}
	public void setShutdownMethod(Integer shutdownMethod) {
		this.shutdownMethod = shutdownMethod;
	}
	public Integer getForceShutdownOption() {
		return forceShutdownOption;
	}
	public void setForceShutdownOption(Integer forceShutdownOption) {
		this.forceShutdownOption = forceShutdownOption;
	}
	public String getShutdownNotificationTitle() {
		return shutdownNotificationTitle;
	}
	public void setShutdownNotificationTitle(String shutdownNotificationTitle) {
		this.shutdownNotificationTitle = shutdownNotificationTitle;
	}
	public String getShutdownNotificationMessage() {
		return shutdownNotificationMessage;
	}
	public void setShutdownNotificationMessage(String shutdownNotificationMessage) {
		this.shutdownNotificationMessage = shutdownNotificationMessage;
	}
	public Integer getShutdownNotificationTimeout() {
		return shutdownNotificationTimeout;
	}
	public void setShutdownNotificationTimeout(Integer shutdownNotificationTimeout) {
		this.shutdownNotificationTimeout = shutdownNotificationTimeout;
	}
	public List<RebootWindowBean> getShutdownWindowSchedule() {
		return shutdownWindowSchedule;
	}
	public void setShutdownWindowSchedule(List<RebootWindowBean> shutdownWindowSchedule) {
		this.shutdownWindowSchedule = shutdownWindowSchedule;
	}
	public Boolean getShutdownDuringAwakeEnabled() {
		return shutdownDuringAwakeEnabled;
	}
	public void setShutdownDuringAwakeEnabled(Boolean shutdownDuringAwakeEnabled) {
		this.shutdownDuringAwakeEnabled = shutdownDuringAwakeEnabled;
	}
	public Boolean getShowShutdownPrompt() {
		return showShutdownPrompt;
	}
	public void setShowShutdownPrompt(Boolean showShutdownPrompt) {
		this.showShutdownPrompt = showShutdownPrompt;
	}
	public List<String> getShutdownPreferredDays() {
		return shutdownPreferredDays;
	}
	public void setShutdownPreferredDays(List<String> shutdownPreferredDays) {
		this.shutdownPreferredDays = shutdownPreferredDays;
	}
	public String getShutdownPreferredTime() {
		return shutdownPreferredTime;
	}
	public void setShutdownPreferredTime(String shutdownPreferredTime) {
		this.shutdownPreferredTime = shutdownPreferredTime;
	}
	public Boolean getEnableShutdownPromptTimeout() {
		return enableShutdownPromptTimeout;
	}
	public void setEnableShutdownPromptTimeout(Boolean enableShutdownPromptTimeout) {
		this.enableShutdownPromptTimeout = enableShutdownPromptTimeout;
	}
	public Integer getShutdownPromptTimeout() {
		return shutdownPromptTimeout;
	}
	public void setShutdownPromptTimeout(Integer shutdownPromptTimeout) {
		this.shutdownPromptTimeout = shutdownPromptTimeout;
	}
	public List<String> getShutdownPostponeIntervals() {
		return shutdownPostponeIntervals;
	}
	public void setShutdownPostponeIntervals(List<String> shutdownPostponeIntervals) {
		this.shutdownPostponeIntervals = shutdownPostponeIntervals;
	}
	public Boolean getSkipShutdownIfNotRequired() {
		return skipShutdownIfNotRequired;
	}
	public void setSkipShutdownIfNotRequired(Boolean skipShutdownIfNotRequired) {
		this.skipShutdownIfNotRequired = skipShutdownIfNotRequired;
	}
	public Boolean getExcludeShutdownForServers() {
		return excludeShutdownForServers;
	}
	public void setExcludeShutdownForServers(Boolean excludeShutdownForServers) {
		this.excludeShutdownForServers = excludeShutdownForServers;
	}
	public Boolean getShowForceShutdownWindow() {
		return showForceShutdownWindow;
	}
	public void setShowForceShutdownWindow(Boolean showForceShutdownWindow) {
		this.showForceShutdownWindow = showForceShutdownWindow;
	}
	public Integer getForceShutdownWindowTime() {
		return forceShutdownWindowTime;
	}
	public void setForceShutdownWindowTime(Integer forceShutdownWindowTime) {
		this.forceShutdownWindowTime = forceShutdownWindowTime;
	}
	public Boolean getEnableForceShutdownWindowTimeout() {
		return enableForceShutdownWindowTimeout;
	}
	public void setEnableForceShutdownWindowTimeout(Boolean enableForceShutdownWindowTimeout) {
		this.enableForceShutdownWindowTimeout = enableForceShutdownWindowTimeout;
	}
	public Integer getForceShutdownWindowTimeout() {
		return forceShutdownWindowTimeout;
	}
	public void setForceShutdownWindowTimeout(Integer forceShutdownWindowTimeout) {
		this.forceShutdownWindowTimeout = forceShutdownWindowTimeout;
	}
	
	public Boolean getEnableRebootAndShutDown() {
		return enableRebootAndShutDown;
	}
	public void setEnableRebootAndShutDown(Boolean enableRebootAndShutDown) {
		this.enableRebootAndShutDown = enableRebootAndShutDown;
	}
	
	public String getPostponeShutdownNotificationTitle() {
		return postponeShutdownNotificationTitle;
	}
	public void setPostponeShutdownNotificationTitle(String postponeShutdownNotificationTitle) {
		this.postponeShutdownNotificationTitle = postponeShutdownNotificationTitle;
	}
	public String getPostponeShutdownNotificationMessage() {
		return postponeShutdownNotificationMessage;
	}
	public void setPostponeShutdownNotificationMessage(String postponeShutdownNotificationMessage) {
		this.postponeShutdownNotificationMessage = postponeShutdownNotificationMessage;
	}
	/**
	 * Returns true or throws; it never returns false. Checks run in a fixed order and stop at the
	 * first failure, so the message names one problem even when several fields are wrong. Missing
	 * values mostly raise NO_CONTENT and out-of-range values INTERNAL_ERROR. The annotation stops
	 * Jackson from treating this boolean method as a "valid" property, which would make
	 * serialization call it and possibly throw.
	 */
	@JsonIgnore
	public boolean isValid() throws DCAPIException {
		// A null configName makes both equalsIgnoreCase calls false, so control falls through to
		// return true.
		if ("CUSTOM_SCRIPT".equalsIgnoreCase(this.configName)) {
			if(Objects.isNull(this.getScriptID())) {
				throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"invalid Custom Script id");
			}
		}else if ("POST_REBOOT_SHUTDOWN".equalsIgnoreCase(this.configName)) {
			// The pattern takes an hour from 0 to 23, with an optional leading zero below 10, then
			// a colon and two minute digits from 00 to 59. For example 9:05, 09:05 and 23:59 pass,
			// while 24:00 and 9:5 fail.
			final String hoursMinutesRegex = "^([0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$";//HH:mm
			// Code 1 selects the reboot checks and code 2 the shutdown checks. Any other value
			// skips both, and the method returns true.
			if(this.getRebootPreference() == 1) {
				if(Objects.isNull(this.getRebootMethod())) {
					throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for rebootMethod");
				}
				// The null check above has to come first because these comparisons unbox the
				// Integer, and a null would end in NullPointerException rather than a
				// DCAPIException with a message.
				if(this.getRebootMethod()!=10 && this.getRebootMethod()!=11) {
					throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"rebootMethod value should be either "+10+" (FORCE_REBOOT) or "+11+" (POSTPONE_REBOOT)");
				}
				// Both wrappers are null-checked before they are unboxed. The pair true and true
				// is rejected; true with false, or either one null, passes.
				if(this.getPerformNoDeploymentSuccess()!=null && this.getSkipRebootIfNotRequired()!=null && this.getPerformNoDeploymentSuccess() && this.getSkipRebootIfNotRequired()) {
					throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"Perform no deployment success and skip reboot if machine not required cannot true at same time. Either one need to false");
				}
				// Past the range check rebootMethod is 10 or 11, so exactly one of the two
				// branches below runs.
				if(this.getRebootMethod()==10) {
					if(Objects.isNull(this.getForceRebootOption())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for forceRebootOption");
					}
					// Option 12 needs only the notification fields after this point; option 13
					// also needs a non-empty window schedule and the awake flag.
					if(this.getForceRebootOption()!=12 && this.getForceRebootOption()!=13) {
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"forceRebootOption value should be either "+12+" (REBOOT_IMMEDIATELY) or "+13+" (REBOOT_WINDOW_SPECIFIED)");
					}
					if(this.getForceRebootOption()==13) {
						if(Objects.isNull(this.getRebootWindowSchedule()) || this.getRebootWindowSchedule().isEmpty()) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for rebootWindowSchedule");
						}
						// Each window judges itself through its own isValid. The first entry that
						// reports false stops the loop, and the message does not say which entry
						// it was.
						for (RebootWindowBean rebootWindowSchedule : this.getRebootWindowSchedule()) {
							if(!rebootWindowSchedule.isValid()) {
								throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"invalid reboot window");
							}
						}
						// Checked after the windows, so a bad window is reported ahead of a
						// missing rebootDuringAwakeEnabled.
						if(Objects.isNull(this.getRebootDuringAwakeEnabled())) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for rebootDuringAwakeEnabled");
						}
					}
					//required even if a reboot window is specified
					if(Objects.isNull(this.getRebootNotificationTitle())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for rebootNotificationTitle");
					}
					if(Objects.isNull(this.getRebootNotificationMessage())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for rebootNotificationMessage");
					}
					if(Objects.isNull(this.getRebootNotificationTimeout())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for rebootNotificationTimeout");
					}
					// Zero is rejected along with negative values, so the smallest accepted
					// timeout is 1; no upper limit applies.
					if(this.getRebootNotificationTimeout() <=0) {
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"invalid value for rebootNotificationTimeout");
					}
				}else if(this.getRebootMethod()==11) {
					if(Objects.isNull(this.getPostponeRebootNotificationTitle())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for postponeRebootNotificationTitle");
					}
					if(Objects.isNull(this.getPostponeRebootNotificationMessage())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for postponeRebootNotificationMessage");
					}
					// A null or false showRebootPrompt skips the preferred day and time checks
					// entirely.
					if(this.getShowRebootPrompt() == Boolean.TRUE) {
						if(Objects.isNull(this.getRebootPreferredDays()) || this.getRebootPreferredDays().isEmpty()) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for rebootPreferredDays");
						}
						if(Objects.isNull(this.getRebootPreferredTime())) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for rebootPreferredTime");
						}else {
							// Only the format of the time is checked. The preferred days list must
							// be non-empty, but its strings are never compared with day names.
							if(!DeploymentPolicyUtil.isMatched(this.getRebootPreferredTime(), hoursMinutesRegex)) {
								throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"invalid value for rebootPreferredTime");
							}
						}
					}
					// Runs before the postpone-interval check, so when both are wrong the timeout
					// problem is the one reported.
					if(this.getEnableForceRebootWindowTimeout() == Boolean.TRUE) {
						if(Objects.isNull(this.getForceRebootWindowTimeout())) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for forceRebootWindowTimeout");
						}
						if(this.getForceRebootWindowTimeout() <= 0){
							throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"forceRebootWindowTimeout should be greater than 0");
						}
					}
					// Required even when every optional prompt and window feature is off: a
					// postpone reboot with no intervals is always rejected.
					if(Objects.isNull(this.getRebootPostponeIntervals()) || this.getRebootPostponeIntervals().isEmpty()) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for rebootPostponeIntervals");
					}
					if(this.getShowForceRebootWindow() == Boolean.TRUE) {
						if(Objects.isNull(this.getForceRebootWindowTime())) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for forceRebootWindowTime");
						}
						if(this.getForceRebootWindowTime() < 1 || this.getForceRebootWindowTime() > 720){
							throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"forceRebootWindowTime should between 1-720");
						}
					}
				}
			}else if(this.getRebootPreference() == 2) {
				// The shutdown branch mirrors the reboot branch step for step, with codes 20 and
				// 21 for the method and 22 and 23 for the forced option, and it reads only the
				// shutdown-named fields.
				if(Objects.isNull(this.getShutdownMethod())) {
					throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for ShutdownMethod");
				}
				if(this.getShutdownMethod()!=20 && this.getShutdownMethod()!=21) {
					throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"shutdownMethod value should be either "+20+" (FORCE_SHUTDOWN) or "+21+" (POSTPONE_SHUTDOWN)");
				}
				// Only skipShutdownIfNotRequired is compared here. A payload with rebootPreference
				// 2 that sets skipRebootIfNotRequired and performNoDeploymentSuccess both to true
				// therefore passes.
				if(this.getPerformNoDeploymentSuccess()!=null && this.getSkipShutdownIfNotRequired()!=null && this.getPerformNoDeploymentSuccess() && this.getSkipShutdownIfNotRequired()) {
					throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"Perform no deployment success and skip shutdown if machine not required cannot true at same time. Either one need to false");
				}
				if(this.getShutdownMethod()==20) {
					if(Objects.isNull(this.getForceShutdownOption())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for forceShutdownOption");
					}
					if(this.getForceShutdownOption()!=22 && this.getForceShutdownOption()!=23) {
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"forceShutdownOption value should be either "+22+" (SHUTDOWN_IMMEDIATELY) or "+23+" (SHUTDOWN_WINDOW_SPECIFIED)");
					}
					if(this.getForceShutdownOption()==23) {
						if(Objects.isNull(this.getShutdownWindowSchedule()) || this.getShutdownWindowSchedule().isEmpty()) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for shutdownWindowSchedule");
						}
						// Shutdown windows reuse RebootWindowBean and its isValid, so both
						// schedules obey the same per-window rules.
						for (RebootWindowBean shutdownWindowSchedule : this.getShutdownWindowSchedule()) {
							if(!shutdownWindowSchedule.isValid()) {
								throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"invalid shutdown window");
							}
						}
						if(Objects.isNull(this.getShutdownDuringAwakeEnabled())) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for shutdownDuringAwakeEnabled");
						}
					}
					//required even if a shutdown window is specified
					if(Objects.isNull(this.getShutdownNotificationTitle())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for shutdownNotificationTitle");
					}
					if(Objects.isNull(this.getShutdownNotificationMessage())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for shutdownNotificationMessage");
					}
					if(Objects.isNull(this.getShutdownNotificationTimeout())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for shutdownNotificationTimeout");
					}
					// As with the reboot timeout, 0 fails and 1 is the smallest value accepted.
					if(this.getShutdownNotificationTimeout() <=0) {
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"invalid value for shutdownNotificationTimeout");
					}
				}else if(this.getShutdownMethod()==21) {
					if(Objects.isNull(this.getPostponeShutdownNotificationTitle())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for postponeShutdownNotificationTitle");
					}
					if(Objects.isNull(this.getPostponeShutdownNotificationMessage())) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for postponeShutdownNotificationMessage");
					}
					if(this.getShowShutdownPrompt() == Boolean.TRUE) {
						if(Objects.isNull(this.getShutdownPreferredDays()) || this.getShutdownPreferredDays().isEmpty()) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for ShutdownPreferredDays");
						}
						if(Objects.isNull(this.getShutdownPreferredTime())) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for ShutdownPreferredTime");
						}else {
							// Same pattern as the reboot time: 0:00 and 18:30 pass, 24:00 fails.
							if(!DeploymentPolicyUtil.isMatched(this.getShutdownPreferredTime(), hoursMinutesRegex)) {
								throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"invalid value for ShutdownPreferredTime");
							}
						}
					}
					if(this.getEnableForceShutdownWindowTimeout() == Boolean.TRUE) {
						if(Objects.isNull(this.getForceShutdownWindowTimeout())) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for forceShutdownWindowTimeout");
						}
						if(this.getForceShutdownWindowTimeout() <= 0){
							throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"forceShutdownWindowTimeout should be greater than 0");
						}
					}
					// Checked whatever the prompt and timeout flags hold, so an empty list fails
					// even with every option off.
					if(Objects.isNull(this.getShutdownPostponeIntervals()) || this.getShutdownPostponeIntervals().isEmpty()) {
						throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for shutdownPostponeIntervals");
					}
					if(this.getShowForceShutdownWindow() == Boolean.TRUE) {
						if(Objects.isNull(this.getForceShutdownWindowTime())) {
							throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT,"provide value for forceShutdownWindowTime");
						}
						// Both bounds are inclusive: 1 and 720 pass, 0 and 721 fail.
						if(this.getForceShutdownWindowTime() < 1 || this.getForceShutdownWindowTime() > 720){
							throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"forceShutdownWindowTime should between 1-720");
						}
					}
				}
			}
		}
		// Reached when every check on the chosen path passed, or when configName or
		// rebootPreference chose no path at all.
		return true;
	}
	/**
	 * The text comes entirely from DeploymentPolicyUtil.getStringFromObject; this class adds no
	 * formatting of its own.
	 */
	@Override
	public String toString() {
		return DeploymentPolicyUtil.getStringFromObject(this);
	}
}
