/*
 * Adapts a core account for AWS use: the constructor rejects a null account and builds SDK
 * credentials once from its client id and secret, while regions are filled in later by the caller
 * through setRegions. Identifiers are read from the wrapped account on each call.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.amazonaws.auth.BasicAWSCredentials;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AwsAccount {

    private final AsaAccount account;

    private final BasicAWSCredentials credentials;

    /**
     * Starts empty, and getRegions returns this same list, so callers see it change and can change
     * it themselves.
     */
    private final List<String> configuredRegions = new ArrayList<>();

    public AwsAccount(AsaAccount account) {

        this.account = Objects.requireNonNull(account, "account cannot be null");
        this.credentials = new BasicAWSCredentials(account.getClientId(), account.getClientSecret());
    }

    public long getId() {

        return account.getAccountId();
    }

    public String getAccountId() {

        return account.getAccountName();
    }

    public BasicAWSCredentials getCredential() {

        return credentials;
    }

    public List<String> getRegions() {

        return this.configuredRegions;
    }

    public void setRegions(List<String> regions) {

        // Appends rather than replaces, so a second call adds its regions after the ones already
        // present.
        this.configuredRegions.addAll(regions);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AwsAccount that = (AwsAccount) o;
        return Objects.equals(account, that.account) &&
                Objects.equals(credentials, that.credentials) &&
                Objects.equals(configuredRegions, that.configuredRegions);
    }

    @Override
    public int hashCode() {

        return Objects.hash(account, credentials, configuredRegions);
    }
}
