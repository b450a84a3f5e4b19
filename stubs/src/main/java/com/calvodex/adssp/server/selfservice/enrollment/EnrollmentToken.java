// Stands in for the self-service product's enrollment token (com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken):
// a login's MFA enrollment state under its policy.
package com.calvodex.adssp.server.selfservice.enrollment;

import java.util.ArrayList;
import java.util.List;

public class EnrollmentToken {
    private final Long loginId;
    private final Long policyId;
    private final String loginName;
    private final String domainName;
    private final List<Long> enabledAuths;
    private final List<Long> mandatoryAuths;
    private final List<Long> enrolledAuths;
    private final int noOfFactors;
    private boolean enrollAllowed = true;
    private boolean supportEnrollmentAckNotification;

    public EnrollmentToken(Long loginId, Long policyId, String loginName, String domainName, List<Long> enabledAuths,
                           List<Long> mandatoryAuths, List<Long> enrolledAuths, int noOfFactors) {
        this.loginId = loginId;
        this.policyId = policyId;
        this.loginName = loginName;
        this.domainName = domainName;
        this.enabledAuths = new ArrayList<>(enabledAuths);
        this.mandatoryAuths = new ArrayList<>(mandatoryAuths);
        this.enrolledAuths = new ArrayList<>(enrolledAuths);
        this.noOfFactors = noOfFactors;
    }

    public Long getLoginId() {
        return loginId;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getDomainName() {
        return domainName;
    }

    public List<Long> getEnabledAuths() {
        return enabledAuths;
    }

    public List<Long> getMandatoryAuths() {
        return mandatoryAuths;
    }

    public List<Long> getEnrolledAuths() {
        return enrolledAuths;
    }

    public List<Long> getMandatoryEnrolledAuths() {
        List<Long> l = new ArrayList<>(mandatoryAuths);
        l.retainAll(enrolledAuths);
        return l;
    }

    public int getNoOfFactors() {
        return noOfFactors;
    }

    /** Enrolled in all mandatory authenticators and in at least as many as the policy's number of factors. */
    public boolean isEnrolled() {
        return enrolledAuths.containsAll(mandatoryAuths) && enrolledAuths.size() >= noOfFactors;
    }

    public boolean isPartiallyEnrolled() {
        return !enrolledAuths.isEmpty() && !isEnrolled();
    }

    /** Some enabled authenticator is not yet enrolled. */
    public boolean containsEnrollableAuths() {
        return !enrolledAuths.containsAll(enabledAuths);
    }

    public boolean isAbleToEnroll() {
        return enrollAllowed && containsEnrollableAuths();
    }

    public boolean isEnrollAllowed() {
        return enrollAllowed;
    }

    public void setEnrollAllowed(boolean enrollAllowed) {
        this.enrollAllowed = enrollAllowed;
    }

    public boolean isSupportEnrollmentAckNotification() {
        return supportEnrollmentAckNotification;
    }

    public void setSupportEnrollmentAckNotification(boolean support) {
        this.supportEnrollmentAckNotification = support;
    }

    public void addEnrolledAuths(Long authId) {
        if (!enrolledAuths.contains(authId)) {
            enrolledAuths.add(authId);
        }
    }

    public boolean isEnrolled(Long authId) {
        return enrolledAuths.contains(authId);
    }
}
