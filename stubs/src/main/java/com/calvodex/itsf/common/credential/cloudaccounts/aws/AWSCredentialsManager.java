// Stands in for com.calvodex.itsf.common.credential.cloudaccounts.aws.AWSCredentialsManager (outside code): only the members that the callers in src/main/java use.
package com.calvodex.itsf.common.credential.cloudaccounts.aws;

public class AWSCredentialsManager {
}
