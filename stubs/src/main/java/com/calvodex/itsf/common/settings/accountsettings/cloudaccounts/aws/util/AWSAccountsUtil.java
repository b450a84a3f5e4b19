// Stands in for com.calvodex.itsf.common.settings.accountsettings.cloudaccounts.aws.util.AWSAccountsUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.itsf.common.settings.accountsettings.cloudaccounts.aws.util;

public class AWSAccountsUtil {
}
