// Stands in for the self-service product's MFA audit constants (com.calvodex.adssp.server.mfa.audit.MFAAuditConstants).
package com.calvodex.adssp.server.mfa.audit;

public class MFAAuditConstants {
    public enum MigrationProcessStatus {
        NOT_STARTED("not_started"), STARTED("started"), COMPLETED("completed"), FAILED("failed");

        private final String statusMessage;

        MigrationProcessStatus(String statusMessage) {
            this.statusMessage = statusMessage;
        }

        public String getStatusMessage() {
            return statusMessage;
        }
    }
}
