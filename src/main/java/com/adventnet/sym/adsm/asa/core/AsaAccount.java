/*
 * Holds one cloud account as read from a persistence Row: its names, client credentials, provider,
 * Azure-only details and three flags. Instances come only from from(Row). It reads
 * CLOUD_PROVIDER_ID first, resolves it through AsaCloudProvider.get and then picks which columns
 * to read for that provider. Every field is final and set once, so an account never changes after
 * it is built. equals and hashCode let accounts be compared and used as map keys.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.azure.AzureCloudLocation;

import java.util.Objects;

public class AsaAccount {
    private final long accountId;
    private final String accountName;
    private final String displayName;
    /**
     * Only filled for Azure accounts; AWS and GCP accounts hold null here.
     */
    private final String subscriptionId;
    private final String clientId;
    private final String clientSecret;
    private final AsaCloudProvider cloudProvider;
    /**
     * Resolved from CLOUD_LOCATION_ID for Azure accounts only, null otherwise.
     */
    private final AzureCloudLocation cloudLocation;
    private final boolean isDefault;
    private final boolean isLicensed;
    private final boolean isAuditLogEnabled;

    /**
     * Private so that from(Row) stays the only way to build an account and the per-provider null
     * rules hold.
     */
    private AsaAccount(long accountId, String accountName, String displayName, String subscriptionId, String clientId, String clientSecret, AsaCloudProvider cloudProvider, AzureCloudLocation cloudLocation, boolean isDefault, boolean isLicensed, boolean isAuditLogEnabled) {
        this.accountId = accountId;
        this.accountName = accountName;
        this.displayName = displayName;
        this.subscriptionId = subscriptionId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.cloudProvider = cloudProvider;
        this.cloudLocation = cloudLocation;
        this.isDefault = isDefault;
        this.isLicensed = isLicensed;
        this.isAuditLogEnabled = isAuditLogEnabled;
    }

    public static AsaAccount from(Row row) {
        // AsaCloudProvider.get falls back to ALL when the id matches no loaded constant, which
        // sends such rows to the default branch below; for example, an id absent from the
        // AsaCloudProvider table yields ALL and then an exception naming the account.
        AsaCloudProvider cloudProvider = AsaCloudProvider.get(row.getLong("CLOUD_PROVIDER_ID"));

        switch (cloudProvider) {
            case AZURE: {
                return new AsaAccount(
                        row.getLong("ACCOUNT_ID"),
                        row.getString("ACCOUNT_NAME"),
                        row.getString("ACCOUNT_DISPLAY_NAME"),
                        row.getString("SUBSCRIPTION_ID"),
                        row.getString("CLIENT_ID"),
                        row.getString("CLIENT_SECRET"),
                        cloudProvider,
                        AzureCloudLocation.from(row.getLong("CLOUD_LOCATION_ID")),
                        row.getBoolean("IS_DEFAULT"),
                        row.getBoolean("IS_LICENSED"),
                        row.getBoolean("IS_AUDITLOG_ENABLED")
                );
            }
            case AWS:
            // AWS and GCP rows skip SUBSCRIPTION_ID and CLOUD_LOCATION_ID entirely, so those
            // columns are never read for them.
            case GCP: {
                return new AsaAccount(
                        row.getLong("ACCOUNT_ID"),
                        row.getString("ACCOUNT_NAME"),
                        row.getString("ACCOUNT_DISPLAY_NAME"),
                        null,
                        row.getString("CLIENT_ID"),
                        row.getString("CLIENT_SECRET"),
                        cloudProvider,
                        null,
                        row.getBoolean("IS_DEFAULT"),
                        row.getBoolean("IS_LICENSED"),
                        row.getBoolean("IS_AUDITLOG_ENABLED")
                );
            }
            default: {
                // Reached for ALL, the fallback for unknown ids; the account name is read only so
                // the message identifies the row.
                String accountName = row.getString("ACCOUNT_NAME");
                throw new RuntimeException("unknown cloud provider " + cloudProvider + " for account " + accountName);
            }
        }
    }

    public long getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public AsaCloudProvider getCloudProvider() {
        return cloudProvider;
    }

    public AzureCloudLocation getCloudLocation() {
        return cloudLocation;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isLicensed() {
        return isLicensed;
    }

    public boolean isAuditLogEnabled() {
        return isAuditLogEnabled;
    }

    @Override
    public String toString() {
        // Client id, secret, subscription id and cloud location are left out, so the string
        // carries no credentials.
        return "AsaAccount{" +
                "accountId=" + accountId +
                ", accountName='" + accountName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", cloudProvider=" + cloudProvider +
                ", isDefault=" + isDefault +
                ", isLicensed=" + isLicensed +
                ", isAuditLogEnabled=" + isAuditLogEnabled +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        AsaAccount account = (AsaAccount) o;
        // Equality rests on the id, both names, client id and secret, provider and the three
        // flags; subscriptionId and cloudLocation take no part.
        return accountId == account.accountId && isDefault == account.isDefault && isLicensed == account.isLicensed
            && isAuditLogEnabled == account.isAuditLogEnabled
            && Objects.equals(accountName, account.accountName) && Objects
            .equals(displayName, account.displayName) && Objects.equals(clientId, account.clientId)
            && Objects.equals(clientSecret, account.clientSecret) && cloudProvider == account.cloudProvider;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal accounts always share a hash code.
        return Objects.hash(accountId, accountName, displayName, clientId, clientSecret, cloudProvider, isDefault, isLicensed, isAuditLogEnabled);
    }
}
