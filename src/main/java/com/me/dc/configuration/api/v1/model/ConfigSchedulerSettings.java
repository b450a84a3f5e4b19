/*
 * Holds optional install-after and expiry date-times as plain strings, each paired with a flag
 * that defaults to off.
 */
package com.me.dc.configuration.api.v1.model;

public class ConfigSchedulerSettings {
    public boolean enableInstallAfter = false;
    public String installAfterDateTime = "";
    public boolean enableExpiry = false;
    public String expiryDateTime = "";
}
