/*
 * Holds one alert profile's settings, built in two steps. The nested Builder fills the scalar
 * settings; the policy list, filters and notifications are attached afterwards through setters,
 * because the constructor leaves them null. ASAAlertProcessManager reads the enabled flag and
 * account to decide whether the profile runs, the policy list to build its query, the filters and
 * pattern to screen resources, and the notifications to decide whether actions fire.
 */
package com.adventnet.sym.adsm.asa.alerts;

import java.util.ArrayList;

public class ASAAlertProfile {

    private Long alertId;
    private boolean isEnabled;
    private Long severity;
    private Long loginId;
    /**
     * Null until setPolicyList is called; getSelectQuery and updateAlertPolicyMap both need it
     * set.
     */
    private ArrayList<Long> policyId;
    private String alertMessage;
    private String filterPattern;
    private Long accountId;
    private String alertName;
    private String description;
    private boolean isCustomAlert;
    /**
     * Null or empty means every violating resource gets an alert without filtering.
     */
    private ArrayList<ASAAlertFilter> alertFilters;
    private ArrayList<AlertNotification> alertNotification = null;

    /**
     * isEnabled and isCustomAlert are unboxed from the builder's Boolean fields, so
     * setAlertEnabledFlag and setAlertIsCustomAlert must both have been called with non-null
     * values before build(), or construction throws.
     */
    public ASAAlertProfile(Builder builder) {
        this.alertId = builder.alertId;
        this.isEnabled = builder.isEnabled;
        this.severity = builder.severity;
        this.loginId = builder.loginId;
        this.alertMessage = builder.alertMessage;
        this.filterPattern = builder.filterPattern;
        this.alertName = builder.alertName;
        this.accountId = builder.accountId;
        this.description = builder.description;
        this.isCustomAlert = builder.isCustomAlert;
    }

    /**
     * Boxes the primitive flag, so it never returns null.
     */
    public Boolean isEnabled() {
        return this.isEnabled;
    }

    public String getAlertName() {
        return this.alertName;
    }

    public Long getSeverity() {
        return this.severity;
    }

    public Boolean getIsCustomAlert() {
        return this.isCustomAlert;
    }

    public String getFilterPattern() {
        return this.filterPattern;
    }

    public Long getAccountId() {
        return this.accountId;
    }

    public Long getLoginId(Long alertId) {
        return this.loginId;
    }

    public String getAlertMessage() {
        return this.alertMessage;
    }

    public ArrayList<Long> getPolicyId() {
        return this.policyId;
    }

    public void setPolicyList(ArrayList<Long> policyId) {
        this.policyId = policyId;
    }

    /**
     * The argument is unboxed into the primitive field, so passing null throws.
     */
    public void setIsEnabledFlag(final Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void serAlertFilter(ArrayList<ASAAlertFilter> alertFilters) {
        this.alertFilters = alertFilters;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it affect this profile.
     */
    public ArrayList<ASAAlertFilter> getAlertFilters() {
        return this.alertFilters;
    }

    public ArrayList<AlertNotification> getAlertNotification() {
        return this.alertNotification;
    }
    
    public void setAlertNotification(final ArrayList<AlertNotification> alertNotification) {
        this.alertNotification = alertNotification;
    }
    
    public Long getAlertProfileId() {
        return this.alertId;
    }
    
    public String getAlertDescription() {
        return this.description;
    }

    public static class Builder {

        /**
         * These fields stay null until their setters run, and the profile constructor reads them
         * directly.
         */
        Long alertId;
        String alertName;
        Long loginId;
        String filterPattern;
        Long severity;
        Boolean isEnabled;
        String alertMessage;
        Long accountId;
        String description;
        Boolean isCustomAlert;

        public Builder(Long alertId, String alertProfileName) {
            this.alertId = alertId;
            this.alertName = alertProfileName;
        }
        
        public Builder setAccountId(final Long accountId) {
            this.accountId = accountId;
            return this;
        }
        
        public Builder setSeverity(final Long severity) {
            this.severity = severity;
            return this;
        }
        
        public Builder setAlertEnabledFlag(final Boolean isEnabled) {
            this.isEnabled = isEnabled;
            return this;
        }
        
        public Builder setLoginId(final Long loginId) {
            this.loginId = loginId;
            return this;
        }
        
        public Builder setAlertDescription(final String description) {
            this.description = description;
            return this;
        }
        
        public Builder setAlertIsCustomAlert(final boolean isCustomAlert) {
            this.isCustomAlert = isCustomAlert;
            return this;
        }
        
        public Builder setFilterPattern(final String filterPattern) {
            this.filterPattern = filterPattern;
            return this;
        }
        
        public Builder setAlertMessage(final String message) {
            this.alertMessage = message;
            return this;
        }
        
        public ASAAlertProfile build() {
            return new ASAAlertProfile(this);
        }
    }

}
