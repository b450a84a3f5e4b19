// Stands in for the self-service product's FIDO constants (com.calvodex.adssp.server.mfa.authenticators.constants.FIDOConstants).
package com.calvodex.adssp.server.mfa.authenticators.constants;

public class FIDOConstants {
    public enum AuthenticatorAttachment {
        PLATFORM, CROSS_PLATFORM, ANY
    }

    public enum ResidentKeyRequirement {
        REQUIRED("required"), PREFERRED("preferred"), DISCOURAGED("discouraged");

        private final String value;

        ResidentKeyRequirement(String value) {
            this.value = value;
        }

        public String getStringValue() {
            return value;
        }
    }
}
