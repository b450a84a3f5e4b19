// Stands in for com.calvodex.adssp.server.login.validators.ADAccountValidator (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.login.validators;

public class ADAccountValidator {
}
