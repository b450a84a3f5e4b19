// Stands in for com.calvodex.adssp.server.login.validators.AccountValidator (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.login.validators;

public class AccountValidator {
}
