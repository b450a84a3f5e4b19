/*
 * Holds one stored policy read from a database row. Identity, severity, type, cloud provider and
 * query text are fixed at construction, while the last-run time, failure reason and success flag
 * can change after a run. The runner builds a policy through fromRow, sets the run outcome on it,
 * then copies those three values back onto the row.
 */
package com.adventnet.sym.adsm.asa.policyengine;

import com.adventnet.persistence.Row;

import java.util.Objects;

public class Policy {
    private final long policyId;
    private final String policyName;
    private final long severity;
    private final long policyType;
    private final long cloudProvider;
    private final String sqlQuery;
    private final String jsonQuery;
    /**
     * These three fields are the run outcome: they start with the row's stored values and are
     * overwritten once the policy has been executed.
     */
    private Long lastRunTime;
    private String failureReason;
    private Boolean isLastRunSuccess;

    /**
     * Private, so instances come only from fromRow.
     */
    private Policy(
        long policyId,
        String policyName,
        long severity,
        long policyType,
        long cloudProvider,
        String sqlQuery,
        String jsonQuery,
        Long lastRunTime,
        String failureReason,
        Boolean isLastRunSuccess) {
        this.policyId = policyId;
        this.policyName = policyName;
        this.severity = severity;
        this.policyType = policyType;
        this.cloudProvider = cloudProvider;
        this.jsonQuery = jsonQuery;
        this.sqlQuery = sqlQuery;
        this.failureReason = failureReason;
        this.lastRunTime = lastRunTime;
        this.isLastRunSuccess = isLastRunSuccess;
    }

    /**
     * Reads each column by name, so the row must carry all ten; the policy-fetch query selects
     * exactly these. The three run-outcome values go into boxed fields and so can hold null.
     */
    public static Policy fromRow(Row row) {
        return new Policy(
            row.getLong("POLICY_ID"),
            row.getString("POLICY_NAME"),
            row.getLong("POLICY_SEVERITY"),
            row.getLong("POLICY_TYPE"),
            row.getLong("CLOUD_PROVIDER_ID"),
            row.getString("SQL_QUERY"),
            row.getString("JSON_QUERY"),
            row.getLong("LAST_RUN_TIME"),
            row.getString("FAILURE_REASON"),
            row.getBoolean("IS_LAST_RUN_SUCCESS")
        );
    }

    public long getPolicyId() {
        return policyId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public long getSeverity() {
        return severity;
    }

    public long getPolicyType() {
        return policyType;
    }

    public long getCloudProvider() {
        return cloudProvider;
    }

    public String getSqlQuery() {
        return sqlQuery;
    }

    public String getJsonQuery() {
        return jsonQuery;
    }

    public Long getLastRunTime() {
        return lastRunTime;
    }

    public void setLastRunTime(Long lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public Boolean getIsLastRunSuccess() {
        return isLastRunSuccess;
    }

    public void setIsLastRunSuccess(Boolean lastRunSuccess) {
        isLastRunSuccess = lastRunSuccess;
    }

    @Override
    public String toString() {
        return "Policy{" +
            "policyId=" + policyId +
            ", policyName='" + policyName + '\'' +
            ", severity=" + severity +
            ", policyType=" + policyType +
            ", cloudProvider=" + cloudProvider +
            ", sqlQuery='" + sqlQuery + '\'' +
            ", jsonQuery='" + jsonQuery + '\'' +
            ", lastRunTime=" + lastRunTime +
            ", failureReason='" + failureReason + '\'' +
            ", isLastRunSuccess=" + isLastRunSuccess +
            '}';
    }

    /**
     * Only policyId, severity, policyName and cloudProvider are compared, and hashCode hashes the
     * same four, so the two stay consistent. Queries and run outcome are ignored, so changing the
     * outcome through the setters does not change the equality or hash of a policy held in a hash
     * set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Policy policy = (Policy) o;
        return Objects.equals(policyId, policy.policyId) && Objects.equals(severity, policy.severity) && Objects.equals(policyName, policy.policyName) && Objects.equals(cloudProvider, policy.cloudProvider);
    }

    @Override
    public int hashCode() {
        return Objects.hash(policyId, severity, policyName, cloudProvider);
    }
}
