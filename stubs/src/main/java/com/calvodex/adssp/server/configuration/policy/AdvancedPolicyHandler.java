// Stands in for com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.configuration.policy;

public class AdvancedPolicyHandler {
}
