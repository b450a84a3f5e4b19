// Stands in for the IT-service framework's AWS account credentials (com.calvodex.itsf.common.credential.cloudaccounts.aws.AWSCredentialsManager):
// an account is its row of AWSCloudAccounts (CLOUD_ACCOUNT_ID, ACCESS_KEY, SECRET_KEY, IS_GOV_CLOUD, IS_CHINA_CLOUD).
package com.calvodex.itsf.common.credential.cloudaccounts.aws;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;

public class AWSCredentialsManager {
    private final Row account;

    public AWSCredentialsManager(String cloudAccountId) throws Exception {
        DataObject d = DataAccess.get("AWSCloudAccounts", new Criteria(Column.getColumn("AWSCloudAccounts", "CLOUD_ACCOUNT_ID"), Long.valueOf(cloudAccountId), 0));
        if (d.isEmpty()) {
            throw new Exception("No AWS account " + cloudAccountId);
        }
        account = d.getFirstRow("AWSCloudAccounts");
    }

    public AWSCredentials getAWSCredentials() {
        return new BasicAWSCredentials((String) account.get("ACCESS_KEY"), (String) account.get("SECRET_KEY"));
    }

    public boolean isGovCloud() {
        return Boolean.TRUE.equals(account.get("IS_GOV_CLOUD"));
    }

    public boolean isChinaCloud() {
        return Boolean.TRUE.equals(account.get("IS_CHINA_CLOUD"));
    }
}
