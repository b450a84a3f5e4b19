// Stands in for com.calvodex.idmf.fw.mfa.backupcode.BackupVerificationCodeAPI (outside code): only the members that the callers in src/main/java use.
package com.calvodex.idmf.fw.mfa.backupcode;

public class BackupVerificationCodeAPI {
}
